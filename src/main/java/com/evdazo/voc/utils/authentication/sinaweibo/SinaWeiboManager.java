/*
 * Wraps the Sina Weibo SDK and HTTP API for login, sharing, following, posting and user lookups.
 * The OAuth token is kept by AccessTokenKeeper and the account's uid is cached in
 * PreferencesManager, so clearUserInfo resets both. share2Weibo shortens the message, then either
 * uploads it with a picture through share or, when there is no valid login, starts authorization;
 * LoginListener then saves the new token and resumes the same share. getUserId and getUserInfo
 * wait for HttpManager.openUrl to return, while the follow, relation and post calls go through
 * AsyncWeiboRunner and answer through listeners. The URL helpers convert between parameter lists,
 * query strings and Bundles.
 */
package com.evdazo.voc.utils.authentication.sinaweibo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.shared.ShareActivity;
import com.evdazo.voc.module.user.ORegisterUser;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SinaWeiboManager {

	/**
	 * Instance field, so only instance code such as LoginListener can use it as its log tag.
	 */
	private final String TAG = SinaWeiboManager.class.getSimpleName();
	
	/** V客户端在新浪微博应用的ID */
	private final static String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	/** V客户端在新浪微博的回调地址 */
	private final static String REDIRECT_URL = "http://app.example/oauth/login/sina";
	/** 是否已经关注V客户端*/
	private static boolean isAttentionFlag;
	/** 新浪微博允许的最大内容长度*/
	private final int MAX_WEIBO_LEGNTH = 140; 
	
	/**
	 * 清除Sina用户的相关信息
	 * @param context
	 */
	public static void clearUserInfo(Context context){
		// Both the token and the cached uid must go, otherwise getUserId would keep returning the
		// previous account's uid after a new login.
		AccessTokenKeeper.clear(context);
		new PreferencesManager(context).setSinaUserId("");
	}
	
	/**
	 * 获取分享到新浪微博内容的长度 
	 * @param msg 需要分享的内容的字符串
	 * @return 当分享内容超过140时 需要在前面137个字的末尾添加... 后作为分享内容
	 */
	public String getLengthLimitedString(String msg){
		// Keeps 137 characters plus three dots, so the result is at most 140: a 150-character
		// message becomes its first 137 characters plus "...", while one of exactly 140 is
		// returned unchanged. A null message would throw here; share2Weibo checks for null or
		// empty first.
		return msg.length() > MAX_WEIBO_LEGNTH ? msg.substring(0, MAX_WEIBO_LEGNTH-3) + "..." : msg;
	}
	
	/**
	 * 获取授权用户的Sina uid
	 * @param context
	 * @param accessToken
	 * @return 用户的Sina uid
	 */
	public static String getUserId(Context context, Oauth2AccessToken accessToken){
		String userId = "";
		try{
			PreferencesManager pre = new PreferencesManager(context);
			/**
			 * 判断是否已存有sina_user_id，如果没有，需要调用API获取，后保存至sp
			 */
			String sina_user_id = pre.getSinaUserId();
			// The cached uid is reused without checking it against the given token, which is why
			// clearUserInfo also empties it.
			if (TextUtils.isEmpty(sina_user_id)){
				/**
				 * 调用获取授权用户的sina uid的API
				 */
				WeiboParameters params = new WeiboParameters();
				params.add("access_token", accessToken.getToken());
				// openUrl returns the reply body, so this call waits for the network in the
				// calling thread.
				String reslult = HttpManager.openUrl("https://api.weibo.com/2/account/get_uid.json", "GET", params, "");
				JSONObject jobj = new JSONObject(reslult);
				userId = jobj.getString("uid");
				/**
				 * 保存用户信息！
				 */
				pre.setSinaUserId(userId);
			}else {
				userId = sina_user_id;
			}
		}catch (Exception e) {
			// Any failure, such as a network error or a reply without "uid", is only printed: the
			// method returns "" and nothing is saved, so the next call asks the API again.
			e.printStackTrace();
		}
		return userId;
	}
	
	/**
	 * 根据Sina的用户Id'获取用户的相关信息
	 * @param context 上下文对象
	 * @param sina_user_id  用户Sina的uid
	 * @return 返回用户的相关信息！
	 */
	public static ORegisterUser getUserInfo(Context context, String sina_user_id){
		ORegisterUser user = new ORegisterUser();
		try{
			// The profile request always uses the stored token, not one passed in, so it needs a
			// saved login.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
			/**
			 * 调用获取用户资料的API
			 */
			WeiboParameters params = new WeiboParameters();
			params.add("access_token", accessToken.getToken());
			params.add("uid", sina_user_id);
			String reslult = HttpManager.openUrl("https://api.weibo.com/2/users/show.json", "GET", params, "");
			JSONObject jobj = new JSONObject(reslult);
			user.setThirdId(sina_user_id);
			user.setuName(jobj.optString("name"));
			// Any gender other than "m" in any case, including a missing field, is mapped to the
			// female label.
			if ("m".equalsIgnoreCase(jobj.optString("gender"))){
				user.setuGender("男");
			}else {
				user.setuGender("女");
			}
			user.setuIconUrl(jobj.optString("avatar_large"));
		}catch (Exception e) {
			// On failure the partly filled user is still returned, with only the fields set before
			// the error.
			e.printStackTrace();
		}
		return user;
	}
	
	
	/**
	 * 将{@link WeiboParameters}编码为URL参数字符串
	 * @param parameters
	 * @return
	 */
	public static String encodeUrl(WeiboParameters parameters) {
		if (parameters == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Pairs are joined in index order with "&" and no leading separator; for a=1 and b="x y"
		// the result is "a=1&b=x+y", since URLEncoder turns spaces into "+".
		for (int loc = 0; loc < parameters.size(); loc++) {
			if (first)
				first = false;
			else
				sb.append("&");
			sb.append(URLEncoder.encode(parameters.getKey(loc)) + "="
					+ URLEncoder.encode(parameters.getValue(loc)));
		}
		return sb.toString();
	}

	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				// A pair without a value gets an empty one, and a value containing "=" keeps only
				// the text before its first "=". A null string yields an empty Bundle.
				params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
		}
		return params;
	}

	public static Bundle parseUrl(String url) {
		// hack to prevent MalformedURLException
		url = url.replace("weiboconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			// An unparsable URL gives an empty Bundle instead of an exception.
			return new Bundle();
		}
	}
	
	/**
	 * 获取新浪微博实例对象
	 * @return weibo 新浪微博实例对象
	 */
	public static Weibo getWeiboInstance(){
		return Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
	}
	
	/**
	 * 分享内容至新浪微博
	 * @param activity BaseActivity实例对象
	 * @param shareMsg 分享的内容
	 */
	public void share2Weibo(BaseActivity activity, String shareMsg, String picUrl){
		if(StringUtil.isNullOrEmpty(shareMsg)){
			activity.showMsg(R.string.share_sina_weibo_no_content);
		}else {
			/**
			 * 首先要检测分享内容的长度是否大于新浪微博限制的最大内容
			 */
			shareMsg = getLengthLimitedString(shareMsg);
			Weibo weibo  = getWeiboInstance();
			if (isLoginValid(activity)){
				// A token that exists but has expired fails isLoginValid and goes through
				// authorization again.
				share(activity, shareMsg, picUrl);
			}else {
				// The listener keeps the message and picture so the share resumes on its own after
				// a successful login.
				weibo.authorize(activity, new LoginListener(activity, shareMsg, picUrl));
			}
		}
	}
	
	public static void attentionToVOCCLient(BaseActivity activity){
		try{
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
			/**
			 * 调用关注用户的API
			 */
			WeiboParameters params = new WeiboParameters();
			params.add("access_token", accessToken.getToken());
			params.add("source", "YOUR_WEIBO_APP_KEY");
			params.add("screen_name", "中国好声音灿星客户端");
			String url = "https://api.weibo.com/2/friendships/create.json";
			// The call returns at once; success or failure is only logged and nothing is reported
			// back to the caller.
			AsyncWeiboRunner.request(url, params, "POST", new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					LogUtil.ex(e);
				}
				
				@Override
				public void onError(WeiboException e) {
					LogUtil.d("关注失败" + e.toString());
				}
				
				@Override
				public void onComplete(String response) {
					LogUtil.d("关注成功" + response);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean checkRelationClient(BaseActivity activity){
		try{
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
			/**
			 * 调用获取两个用户之间关系的API
			 */
			WeiboParameters params = new WeiboParameters();
			params.add("access_token", accessToken.getToken());
			params.add("source", "YOUR_WEIBO_APP_KEY");
			// getUserId may make a blocking request here, in the calling thread, before the
			// asynchronous query starts.
			params.add("source_id", getUserId(activity, accessToken));
			params.add("target_screen_name", "中国好声音灿星客户端");
			String url = "https://api.weibo.com/2/friendships/show.json";
			AsyncWeiboRunner.request(url, params, "GET", new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					LogUtil.ex(e);
				}
				
				@Override
				public void onError(WeiboException e) {
					LogUtil.d("获取两者之间的关系失败 " + e.toString());
				}
				
				@Override
				public void onComplete(String response) {
					LogUtil.d("获取两者之间的关系成功");
					try {
						JSONObject jobj = new JSONObject(response);
						// The follow state is read from the followed_by object's own followed_by
						// field; a reply without it throws, is logged, and leaves the flag
						// unchanged.
						JSONObject relation = jobj.getJSONObject("followed_by");
						boolean isAttentionFlag1 = relation.getBoolean("followed_by");
						if (isAttentionFlag1){
							isAttentionFlag = true;
						}else {
							isAttentionFlag = false;
						}
					} catch (Exception e) {
						LogUtil.ex(e);
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		// This is the shared flag's value at the moment of return; the request above updates it
		// whenever its reply arrives.
		return isAttentionFlag;
	}
	
	public static void sendWeibo(BaseActivity activity, String text){
		// With a null listener the post's outcome is only logged.
		sendWeibo(activity, text, null);
	}

	/** As sendWeibo(activity, text); the reply is handed on to listener too, when one is given. */
	public static void sendWeibo(BaseActivity activity, String text, final RequestListener listener){
		try{
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
			/**
			 * 调用发布微博的API
			 */
			WeiboParameters params = new WeiboParameters();
			params.add("access_token", accessToken.getToken());
			params.add("source", "YOUR_WEIBO_APP_KEY");
			params.add("status", text);
			String url = "https://api.weibo.com/2/statuses/update.json";
			AsyncWeiboRunner.request(url, params, "POST", new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					LogUtil.ex(e);
					// The null checks let the same handler serve callers with and without a
					// listener.
					if (listener != null) listener.onIOException(e);
				}
				
				@Override
				public void onError(WeiboException e) {
					LogUtil.d("失败了" + e);
					if (listener != null) listener.onError(e);
				}
				
				@Override
				public void onComplete(String response) {
					LogUtil.d("发布成功 " + response);
					if (listener != null) listener.onComplete(response);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享内容至新浪微博
	 * @param activity BaseActivity实例对象
	 * @param shareMsg 分享的内容
	 * @param picUrl 图片的网址地址
	 */
	private void share(final BaseActivity activity, final String shareMsg, final String picUrl){
		// Every callback below hides this indicator, so each outcome removes it.
		activity.showOperationLoading(R.string.please_wait_a_moment);
		// The picture is read from the local cache file named by the MD5 of its URL; it is not
		// downloaded here.
		final String imgPath = Constants.STORE_CACHE+ StringUtil.toMD5(picUrl);
		StatusesAPI api = new StatusesAPI(AccessTokenKeeper.readAccessToken(activity));
		api.upload(shareMsg, imgPath, null, null, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				e.printStackTrace();
				// The UI calls are posted with runOnUiThread because they are made from the
				// request callback.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.hideLoading();
						activity.showMsg(R.string.share_sina_weibo_failed);
					}
				});
			}
			
			@Override
			public void onError(final WeiboException e) {
				e.printStackTrace();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.hideLoading();
						String errorMsg = null;
						JSONObject errorObj = null;
						try {
							// The exception message is parsed as JSON; with a code the switch
							// picks the text, without one the "error" field is used, and if
							// neither gives text or parsing fails the generic failure message is
							// shown; for example {"error":"x"} with no code shows "x".
							errorObj = new JSONObject(e.getMessage());
							if(!errorObj.isNull("error_code")){
								int errorCode =errorObj.getInt("error_code");
								switch (errorCode) {
								//检测到了重复内容
								case 20019:
									errorMsg = activity.getString(R.string.share_sina_weibo_repeat_content);
									break;
								//Token过期 发送微博失败
								case 21314:
								case 21315:
								case 21316:
								case 21317:
								case 21327:
									// These codes are handled as an expired token: the stored
									// token is cleared and the token-timeout message asks the
									// user to log in again; the next share logs in first.
									AccessTokenKeeper.clear(activity);
									errorMsg = activity.getString(R.string.share_sina_weibo_token_timeout_please_login_gaint);
									break;
								// Codes not listed show the reply's own "error" text when there is
								// one.
								default:
									if(!errorObj.isNull("error")){
										errorMsg = errorObj.getString("error");
									}
									break;
								}
							}else {
								if(!errorObj.isNull("error")){
									errorMsg = errorObj.getString("error");
								}
							}
						} catch (Exception e3) {
							e3.printStackTrace();
						}
						errorMsg = (errorMsg == null)? activity.getString(R.string.share_sina_weibo_failed) : errorMsg;
						activity.showMsg(errorMsg);
					}
				});
			}
			
			@Override
			public void onComplete(final String response) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.hideLoading();
						//到这里的话表示已经分享成功
						ShareActivity.addShareToServer(activity, "1");
					}
				});
				
			}
		});
	}
		
		
	/**
	 * 用户登录的监听类
	 */
	private class LoginListener implements WeiboAuthListener{
		private BaseActivity activity;
		private String shareMsg;
		private String picUrl;
		
		public LoginListener(BaseActivity activity, String shareMsg, String picUrl) {
			this.activity = activity;
			this.shareMsg = shareMsg;
			this.picUrl = picUrl;
		}

		//授权出现异常时的回调
		@Override
		public void onWeiboException(WeiboException e) {
			// Authorization errors, like onError and onCancel, are only logged, and the pending
			// share is dropped.
			LogUtil.d(TAG, "onWeiboException:");
			e.printStackTrace();
		}
		
		//授权出错时的回调
		@Override
		public void onError(WeiboDialogError e) {
			LogUtil.d(TAG, "onError");
			e.printStackTrace();
		}
		
		//授权成功时的回调
		@Override
		public void onComplete(Bundle values) {
			LogUtil.d(TAG, "onComplete");
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Built from the raw strings of the authorization Bundle; the SDK token object handles
			// the expiry value.
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			//保存Token
			AccessTokenKeeper.keepAccessToken(activity, accessToken, "");
			
			// The token is saved first so that share, which reads it back from AccessTokenKeeper,
			// uploads with the new login.
			if (activity != null && !TextUtils.isEmpty(shareMsg)){
				share(activity, shareMsg, picUrl);
			}
		}
		
		//授权取消时的回调
		@Override
		public void onCancel() {
			LogUtil.d(TAG, "onCancle");
		}
	}
	
	/**
	 * 用户是否已经登录
	 * @param context 上下文对象
	 * @return true 已登录 false 未登录
	 */
	public static boolean hasLogin(Context context){
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		// Only checks that a token string exists, whether or not it has expired; isLoginValid also
		// checks expiry.
		return !TextUtils.isEmpty(accessToken.getToken());
	}
	
	/**
	 * 用户登录是否仍然有效
	 * @param context 上下文对象
	 * @return true 有效 false 无效或已超时
	 */
	public static boolean isLoginValid(Context context){
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		// An empty token counts as not logged in before the session check runs.
		return 	TextUtils.isEmpty(accessToken.getToken())?false:accessToken.isSessionValid();
	}
	
}
