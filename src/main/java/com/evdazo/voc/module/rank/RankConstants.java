/*
 * Builds the ranking module's endpoint URLs from the shared server base plus "rank/", and defines
 * integer codes numbered 0 to 3 that the module uses for message and flag values.
 */
package com.evdazo.voc.module.rank;

import com.evdazo.voc.Constants;

public class RankConstants {

	/** 接口地址 */
	public static final String MODULE_RANK_INTERFACE_SERVER = Constants.getModuleInterfaceServer(null) + "rank/"; // 排行帮地址
	/** 获取排行榜列表请求地址 */
	public static final String INTERFACE_GET_RANKLIST = MODULE_RANK_INTERFACE_SERVER + "getranklist";
	/** 获取排行榜中单个榜单内容 */
	public static final String INTERFACE_GET_RANKDETAIL = MODULE_RANK_INTERFACE_SERVER + "getrankdetaillist";
	/** 获取排行榜专区列表 */
	public static final String INTERFACE_GET_RANKZONE=MODULE_RANK_INTERFACE_SERVER+"getrankzonelist";

	/**
	 * Music endpoint, built the same way as the others, by appending to the "rank/" base.
	 */
	public static final String INTERFACE_GET_MUSIC = MODULE_RANK_INTERFACE_SERVER + "getmusic";


	/** 获取排行榜数据 */
	public static final int GET_RANKLIST_MSG = 0;
	/** 获取排行榜详细数据 */
	public static final int GET_RANKDETAIL_MSG = 1;
	/** 获取排行榜详细数据中的更多数据 */
	public static final int GET_MORE_RANKDETAIL_MSG = 2;
	/** 从MODULE_RANK转到DETAIL_RANK */
	public static final int FLAG_RANK_ZONE=3;
	
	
}
