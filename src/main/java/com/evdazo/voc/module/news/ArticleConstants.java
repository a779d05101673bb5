/*
 * Holds the news module's server endpoints. Each is built by appending an action name to
 * MODULE_ARTICLEB_INTERFACE_SERVER, so changing that base moves every endpoint.
 * ArticleContentManager uses the detail endpoint both as its request address and inside its cache
 * key.
 */
package com.evdazo.voc.module.news;

/**
 * 
 * <p><b>ArticleConstants</b></p>
 * <p>资讯模块常量声明类</p>
 */
public class ArticleConstants {
	//模块资讯请求服务器数据接口
	public static final String MODULE_ARTICLEB_INTERFACE_SERVER = "http://news.service.example/news/";
	//资讯图片轮播列表
	public static final String INTERFACE_GET_CAROUSEL_LIST = MODULE_ARTICLEB_INTERFACE_SERVER + "GetNewsCarousel";
	//资讯菜单列表
	public static final String INTERFACE_GET_CATAGORY = MODULE_ARTICLEB_INTERFACE_SERVER + "GetNewsCatagory";
	//资讯列表
	public static final String INTERFACE_GET_INFOB_LIST = MODULE_ARTICLEB_INTERFACE_SERVER + "GetNewsList";
	//资讯详情
	public static final String INTERFACE_GET_MESSAGE_DETAIL = MODULE_ARTICLEB_INTERFACE_SERVER + "GetNewsDetail";
	//收藏列表
	public static final String INTERFACE_GET_FAVORITES = MODULE_ARTICLEB_INTERFACE_SERVER + "GetFavoriteNewsList";
	//收藏状态管理
	public static final String INTERFACE_GET_FAVORITES_MANAGER = MODULE_ARTICLEB_INTERFACE_SERVER + "SetFavoriteNews";
	//评论列表
	public static final String INTERFACE_GET_COMMENT = MODULE_ARTICLEB_INTERFACE_SERVER + "GetNewsCommentList";
	//提交评论
	public static final String INTERFACE_GET_ADD_COMMENT = MODULE_ARTICLEB_INTERFACE_SERVER + "AddNewsComment";
	/**
	 * A plain key, not joined to the base address like the endpoints above.
	 */
	public static final String CHANGE_FONT_SIZE = "change_font_size";
}
