/*
 * Collects request codes, message codes, action strings and server endpoint URLs for the
 * competition module. The int constants take the values 0 to 19 with no two equal, so a request
 * code and a message code never share a value. Endpoints are built by appending paths to
 * Constants.getModuleInterfaceServer(null): most go under "activity/", two under "user/" and one
 * under "wap/".
 */
package com.evdazo.voc.module.competition;

import com.evdazo.voc.Constants;

public class CompetitionConstants {

	public static final int FLAG_CITY = 12;// 城市列表
	public static final int FLAG_LOGIN = 13;

	public static final int FLAG_ACTIVITY = 14;// 活动列表
	/**
	 * ActivityPage passes this code when opening ZonePage and checks it in onActivityResult.
	 */
	public static final int FLAG_ZONE = 16;// 分区列表
	public static final int FLAG_PARTNER = 15;// 所属机构列表
	public static final int FLAG_WORKS = 17;// 底部返回

	public static final String CITY_CHANGE_ACTION = "com.shidian.voiceofchina.city_change_action";
	public static final String FINISH_ENTRYPAGE_ACTION = "com.shidian.voiceofchina.finish_entrypage_action";

	public static final int ADD_CONTESTANT_SUCCESS = 2;// 添加选手成功
	public static final int ADD_CONTESTANT_FAIL = 3;// 添加选手失败

	public static final int ADD_CONTESTANT_WORKS_SUCCESS = 10;// 上传作品成功
	public static final int ADD_CONTESTANT_WORKS_FAIL = 11;// 上传作品失败

	public static final int GET_WORKSLIST_MSG = 0;// 获得作品列表
	public static final int GET_MORE_WORKSLIST_MSG = 1;// 获得更多作品列表
	public static final int GET_ACTIVITYZONE_MSG = 4;// 获得活动分区列表
	public static final int GET_ACTIVITY_MSG = 5;// 获得活动列表
	public static final int GET_USER_WORKSLIST_MSG = 6;// 获得用户作品列表
	public static final int GET_USER_USERINFO_MSG = 7;
	public static final int GET_CHECK_MSG = 8;
	public static final int GET_WORKS_CHECK_MSG = 9;
	public static final int TIMER_MESSAGE_START = 18;
	public static final int TIMER_MESSAGE_STOP = 19;

	/** 实际 服务器 */
	public static final String MODULE_COMPETITION_INTERFACE_SERVER = Constants
			.getModuleInterfaceServer(null) + "activity/";

	/** 获得城市列表 */
	public static final String INTERFACE_GET_CITYLIST = MODULE_COMPETITION_INTERFACE_SERVER + "getcitylist";
	/** 获得作品列表 */
	public static final String INTERFACE_GET_WORKSLIST = MODULE_COMPETITION_INTERFACE_SERVER + "getworkslist";
	/** 新人报名 */
	public static final String INTERFACE_GET_ADDCONTESTANT = MODULE_COMPETITION_INTERFACE_SERVER + "addcontestant";
	/** 获得活动列表 */
	public static final String INTERFACE_GET_ACTIVITYLIST = MODULE_COMPETITION_INTERFACE_SERVER + "getactivitylist";
	/** 获得活动分区列表 */
	public static final String INTERFACE_GET_ACTIVITYZONE = MODULE_COMPETITION_INTERFACE_SERVER + "getactivityzone";
	/** 获得所属机构列表 */
	public static final String INTERFACE_GET_PARTNERLIST = MODULE_COMPETITION_INTERFACE_SERVER + "getpartnerlist";
	/** 上传作品 */
	public static final String INTERFACE_GET_ADDCONTESTWORKS = MODULE_COMPETITION_INTERFACE_SERVER
			+ "addcontestworks";

	/** 获得用户作品列表 */
	public static final String INTERFACE_GET_USERWORKSLIST = Constants.getModuleInterfaceServer(null) + "user/getuserworkslist";
	/** 获得用户基本信息 */
	public static final String INTERFACE_GET_USERINFO = Constants.getModuleInterfaceServer(null) + "user/getuserinfo";

	/**
	 * Ends with "?", so a query string is meant to follow. Like every URL here, it is computed
	 * once when the class is initialized, so it does not follow any later change to the server
	 * base.
	 */
	public static final String INTERFACE_CONTESTANT_SUCCESS_URL = Constants.getModuleInterfaceServer(null) + "wap/contestantsucess?";

}
