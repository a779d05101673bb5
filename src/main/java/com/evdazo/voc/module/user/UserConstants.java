package com.evdazo.voc.module.user;

import com.evdazo.voc.Constants;

/**
 * 用户模块常量类
 */
public class UserConstants {
	/** 第一次初次加载和按作品分类加载数据 */
	public static final int GET_USERWORKS_MSG = 1;
	/** 获取更多 */
	public static final String IS_LOAD_MORE = "IS_LOAD_MORE";
	/** 无更多 */
	public static final String NO_LOAD_MORE = "NO_LOAD_MORE";
	/** 获取更多 */
	public static final int GET_MORE_USERWORKS_MSG = 2;
	/** 用户资料更新成功回调码 */
	public static final int SET_USERINFO_SUCCESS = 3;
	/** 用户资料更新失败回调码 */
	public static final int SET_USERINFO_FAILURE = 4;
	/** 获取用户信息回调码 **/
	public static final int FLAG_USER_INFO = 5;

	/** 收藏作品成功回调码 */
	public static final int ADD_FAVORITES_WORKS_SUCCESS = 6;
	/** 收藏作品失败回调码 */
	public static final int ADD_FAVORITES_WORKS_FAIL = 7;

	/** 取消收藏作品回调码 */
	public static final int CANCLE_FAVORITES_WORKS = 8;
	/** 删除作品成功回调码 */
	public static final int DELETE_WORKS_SUCCESS = 9;
	/** 删除作品失败回调码 */
	public static final int DELETE_WORKS_FAIL = 10;

	/** 默认推荐点击 */
	public static final int RECOMMEND_ON_CLICK = 11;

	/** 模块接口地址 */
	public static final String MODULE_USER_INTERFACE_SERVER = Constants.getModuleInterfaceServer(null) + "user/";

	/** 获取用户资料 **/
	public static final String INTERFACE_GET_USERINFO = MODULE_USER_INTERFACE_SERVER + "GetUserInfo";
	/** 根据用户ID获取用户资料 **/
	public static final String INTERFACE_GET_USRINFO_BY_ID = MODULE_USER_INTERFACE_SERVER + "GetUserInfoByID";

	/** 设置用户资料接口 **/
	public static final String INTERFACE_SET_USERINFO = MODULE_USER_INTERFACE_SERVER + "setuserinfo";

	/** 获取用户作品接口 **/
	public static final String INTERFACE_GET_USERWORKS = MODULE_USER_INTERFACE_SERVER + "GetUserWorksList";

	/** 获取收藏作品 **/
	public static final String INTERFACE_GET_FAVORITESWORKSLIST = MODULE_USER_INTERFACE_SERVER + "getfavoriteworkslist";
	/** 获取关注 **/
	public static final String INTERFACE_GET_GETUSERATTENTION = MODULE_USER_INTERFACE_SERVER + "getuserattentionlist";

	/** 上传用户写真 **/
	public static final String INTERFACE_GET_ADDUSERPHONTO = MODULE_USER_INTERFACE_SERVER + "AddUserPhoto";

	/** 获取用户的个人图片列表 */
	public static final String INTERFACE_GET_USER_PHOTOLIST = MODULE_USER_INTERFACE_SERVER + "getuserphotolist";

	/** 获取用推荐列表 **/
	public static final String INTERFACE_USER_RECOMMEND = MODULE_USER_INTERFACE_SERVER + "userrecommend";

	/** 获取所在城市 **/
	public static final String INTERFACE_GET_CITYLIST = MODULE_USER_INTERFACE_SERVER + "getcitylist";

	/** 排行接口 **/
	public static final String INTERFACE_USER_RANKING = MODULE_USER_INTERFACE_SERVER + "getuserranking";

	/** 设置用户图片 **/
	public static final String INTERFACE_SET_USER_PHOTO = MODULE_USER_INTERFACE_SERVER + "setuserphoto";

	/** 上传文件接口 **/
	public static final String INTERFACE_UPLOAD_UPLOADFILE = MODULE_USER_INTERFACE_SERVER + "uploadfile";

	/** 按昵称搜索 **/
	public static final String INTERFACE_SEARCH_USER = MODULE_USER_INTERFACE_SERVER + "SearchUserList";

	/** 添加分享接口 **/
	public static final String INTERFACE_ADD_SHARE = MODULE_USER_INTERFACE_SERVER + "AddShare";

	/** 金币明细地址 **/
	public static final String INTERFACE_GOLD_NOTE_URL = Constants.getModuleInterfaceServer(null) + "wap/pay/r";

	/** 充值地址 **/
	public static final String INTERFACE_RECHARGE_URL = Constants.getModuleInterfaceServer(null) + "wap/pay/m";

	/** PK首页 **/
	public static final String INTERFACE_PK_INDEX_URL = Constants.getModuleInterfaceServer(null) + "PK/index";

	/** PK详情 **/
	public static final String INTERFACE_PK_DETAIL_URL = Constants.getModuleInterfaceServer(null) + "PK/pkroom";
}
