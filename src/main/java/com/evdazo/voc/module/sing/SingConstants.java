/*
 * Holds the sing module's fixed strings: server endpoint URLs, file-name suffixes and broadcast
 * action names. Each endpoint is built by appending a relative path, such as "ktv/addworks", to
 * the prefix returned by Constants.getModuleInterfaceServer(null). That prefix is evaluated once,
 * when this class is first initialized. A later change in what that method returns therefore does
 * not reach these fields.
 */
package com.evdazo.voc.module.sing;

import com.evdazo.voc.Constants;

/**
 * All members are static final strings that other classes read directly. For example,
 * VoteToWorksWithLoginTask posts to FREE_VOTE_CHECK, VoteWithGoldIconToWorksTask posts to
 * PAY_VOTE, and VoteToWorksWithoutLoginTask posts to GET_SMS_VOTE_INFO.
 */
public class SingConstants {
	
	// 直通车歌曲列表获取接口
	public static final String GET_ACCOMPANY_LIST = Constants.getModuleInterfaceServer(null) + "ktv/getaccompanylist";

	// 搜索伴奏列表接口
	public static final String SEARCH_ACCOMPANY_LIST = Constants.getModuleInterfaceServer(null) + "ktv/SearchAccompanyList";

	// 获取正在录制和等待上传文件伙伴列表
	public static final String GET_UPLOAD_PARTNER = Constants.getModuleInterfaceServer(null) + "ktv/getpartnerlist";

	// 直通车歌曲录制成功后添加录音接口
	public static final String UPLOAD_WORK = Constants.getModuleInterfaceServer(null) + "ktv/addworks";

	// 免费投票验证
	public static final String FREE_VOTE_CHECK = Constants.getModuleInterfaceServer(null) + "ktv/addfreevote";
	
	// 付费投票验证
	public static final String PAY_VOTE = Constants.getModuleInterfaceServer(null) + "ktv/addpayvote";

	// 设置作品或伙伴状态接口
	public static final String SET_WORK = Constants.getModuleInterfaceServer(null) + "ktv/setworksaction";

	// 关注操作接口
	public static final String ADD_ATTENTION = Constants.getModuleInterfaceServer(null) +"ktv/setattention";
	
	// 评论接口
	public static final String ADD_COMMENT = Constants.getModuleInterfaceServer(null) + "ktv/addworkscomment";
	
	// 获取评论列表接口
	public static final String GET_COMMENT_LIST = Constants.getModuleInterfaceServer(null) + "ktv/getworkscommentlist";
	
	// 获取上传音频信息
	public static final String GET_HTTP_FILE_INFO = Constants.getModuleInterfaceServer(null) + "ktv/getuploaddatainfo";
	
	// 获取投票列表
	public static final String INTERFACE_GET_VOTEDUSERLIST = Constants.getModuleInterfaceServer(null) + "ktv/getvoteduserlist";
	
	// 网络录音文件上传
	public static final String UPLOAD_FILE = Constants.getModuleInterfaceServer(null) + "ktv/uploaddata";
	
	// 获取我和伙伴的作品
	public static final String GET_USER_WORKS = Constants.getModuleInterfaceServer(null) + "user/getuserworkslist";
	
	// 增加点击数接口
	public static final String ADD_CLICK_COUNT = Constants.getModuleInterfaceServer(null) + "ktv/addclickcount";
	
	//获取录音信息
	public static final String GET_WORK_INFO = Constants.getModuleInterfaceServer(null) + "ktv/getworksbyid";
	
	//提交从网络上传的文件
	public static final String UPLOAD_STRAIT_FILE = Constants.getModuleInterfaceServer(null) + "ktv/uploadfile";
	
	//获取短信投票信息。
	public static final String GET_SMS_VOTE_INFO = Constants.getModuleInterfaceServer(null) + "ktv/getsmsvotemessage";
	
	// 我的作品或伙伴状态接口
	public static final String SET_FAVORITE = Constants.getModuleInterfaceServer(null) + "ktv/setfavorite";
	
	// 充值提示金币
	public static final String RECHARGE_GOLD_ICON = "http://recharge.example/wap/m?";
	
	/**
	 * Both suffixes include the leading dot, so a caller appends them straight to a base name:
	 * "abc" + MP3_SUFFIX gives "abc.mp3", and "abc" + LRC_SUFFIX gives "abc.lrc".
	 */
	public static final String MP3_SUFFIX = ".mp3";
	public static final String LRC_SUFFIX = ".lrc";
	
	/** 刷新录制作品广播 */
	public static final String REFRESH_WORK_LIST_ACTION = "com.shidian.voiceofchina.worklist";
	/** 刷新伴奏列表广播 */
	public static final String REFRESH_ACCOM_LIST_ACTION = "com.shidian.voiceofchina.accomlist";
	/** 刷新进度listview广播 */
	public static final String REFRESH_UPLOAD_LIST_ACTION = "com.shidian.voiceofchina.uploadlist";
	
	/** 设置参与广播 */
	public static final String PARTY_ACTION = "com.shidian.voiceofchina.takepartin";
	
}
