/*
 * Shares a plain-text message through the WeChat SDK. share2Weixin checks, in order, that the
 * message is non-empty, that the app is installed, that its API is supported, that registration
 * succeeds and, for scene 1, that the client's API level is high enough; at the first failure it
 * shows a message on the activity and stops. Only when every check passes does it start an
 * AsyncTask whose background step calls share. share builds a text request and sends it through
 * the api field, which share2Weixin must have set first.
 */
package com.evdazo.voc.utils.authentication.weixin;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogUtil;

public class WeiXinManager {

	private final String TAG = WeiXinManager.class.getSimpleName();
	private final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;
	/**
	 * Minimum getWXAppSupportAPI value required before scene 1 is allowed; other scenes are not
	 * checked against it.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	BaseActivity activity;

	public void share2Weixin(BaseActivity activity, String msg,
			final int scene) {
		this.activity = activity;
		LogUtil.d(TAG, "share2Winxin " + msg);
		if (TextUtils.isEmpty(msg)){
			LogUtil.d(TAG, "分享内容不能为空");
			activity.showMsg(R.string.share_weixin_no_content);
		} else{
			// A new api is created on every call and kept in the field, so the background share
			// call uses this same instance.
			api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
			if (!api.isWXAppInstalled()) {
				LogUtil.d(TAG, "没有安装微信");
					activity.showMsg(R.string.share_weixin_not_installed);
			} else if (!api.isWXAppSupportAPI()) {
				LogUtil.d(TAG, "您的微信不支持此功能");
					activity.showMsg(R.string.share_weixin_not_supported);
			} else if (!api.registerApp(APP_ID)) {
				LogUtil.d(TAG, "注册失败");
					activity.showMsg(R.string.share_weixin_register_failed);
			} else if (scene == 1 && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION){
						activity.showMsg("您的微信不支持此功能");
			} else{	
					// The message is passed to execute and arrives as params[0]. Exceptions from
					// share are printed, and doInBackground returns null, so onPostExecute logs
					// null rather than the send result.
					new AsyncTask<String, String, Object>() {
						@Override
						protected Boolean doInBackground(String... params) {
							try {
								share(params[0], scene);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							try {
								LogUtil.d(TAG, "onPostExecute:" + result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							LogUtil.d(TAG, "onPreExecute");
						}

						@Override
						protected void onProgressUpdate(String... values) {
							super.onProgressUpdate(values);
						}

					}.execute(msg);
			}
		}
	}

	private boolean share(String string, final int scene) {
		// Stays false if building or sending throws, so the caller gets false instead of an
		// exception.
		boolean sendFlag = false;
		try {
			LogUtil.d(TAG, "share " + string);
			WXTextObject textObj = new WXTextObject();
			textObj.text = string;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = string;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "text" followed by the current time in milliseconds, for
			// example "text12345".
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = scene;
			sendFlag = api.sendReq(req);
			LogUtil.d(TAG, "sendFlag is " + sendFlag);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendFlag;

	}

	/**
	 * A null type gives the bare millisecond count, so two calls within the same millisecond
	 * produce the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
