/*
 * Runs Weibo single sign-on through SsoHandler and reports the outcome to a Listener, which may be
 * null. AuthDialogListener takes a valid SSO token straight to getUid and falls back to
 * weibo.authorize with Oauth2Listener when the token is invalid; Oauth2Listener saves the token
 * with an empty uid and then calls getUid too. getUid fetches the uid, saves it with the token,
 * reports onSuccess and starts checkFollow. checkFollow calls follow only when the user does not
 * already follow a fixed id. Failures before onSuccess become onFailure and cancels become
 * onCanceled.
 */
package com.evdazo.voc.utils.authentication.sinaweibo;

import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.utils.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboLoginTask {
	private final String TAG = SinaWeiboLoginTask.class.getSimpleName();
	private BaseActivity activity;
	/**
	 * Used only for the standard-authorization fallback; startLogin gets its own instance from the
	 * same method.
	 */
	private Weibo weibo = SinaWeiboManager.getWeiboInstance();
	private Listener listener;
	
	public SinaWeiboLoginTask(BaseActivity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	

	/**
	 * Authorization completes asynchronously through AuthDialogListener; the SsoHandler is
	 * returned so the caller can keep hold of it.
	 */
	public SsoHandler startLogin() {

		Weibo weibo = SinaWeiboManager.getWeiboInstance();

		SsoHandler mSsoHandler = new SsoHandler(activity, weibo);

		mSsoHandler.authorize(new AuthDialogListener());

		return mSsoHandler;
	}

	/**
	 * The response must be JSON with a "uid" key; bad JSON or a missing key is a JSONException and
	 * becomes onFailure. onSuccess fires before checkFollow, so follow results never reach the
	 * listener.
	 */
	private void getUid(final Oauth2AccessToken token) {
		AccountAPI accountAPI = new AccountAPI(token);
		accountAPI.getUid(new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				if (listener != null)
					listener.onFailure();
			}

			@Override
			public void onError(WeiboException e) {
				if (listener != null)
					listener.onFailure();
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String uid = object.getString("uid");
					// Overwrites the empty-uid token saved by Oauth2Listener with the same token
					// plus the real uid.
					AccessTokenKeeper.keepAccessToken(activity, token, uid);

					if (listener != null)
						listener.onSuccess(uid);
					checkFollow(token, uid);
				} catch (JSONException e) {
					e.printStackTrace();

					if (listener != null)
						listener.onFailure();
				}
			}
		});
	}

	private void checkFollow(final Oauth2AccessToken token, String uid) {
		FriendshipsAPI api = new FriendshipsAPI(token);
		// Queries the relationship with the user's uid as source and the fixed id as target; IO
		// and API errors here are silently ignored.
		api.show(Long.valueOf(uid), 3202801460L, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {
			}

			@Override
			public void onComplete(String response) {
				LogUtil.d("relation is " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject sourceObject = jsonObject.getJSONObject("source");
					// Only an explicit following=false leads to follow; a parse error is printed
					// and no follow is attempted.
					boolean result = sourceObject.getBoolean("following");
					if (!result) {
						follow(token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void follow(final Oauth2AccessToken token) {
		FriendshipsAPI api = new FriendshipsAPI(token);
		// Follows the same fixed id used in checkFollow; the outcome is only logged.
		api.create(3202801460L, null, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				LogUtil.d("follow failed");
			}

			@Override
			public void onError(WeiboException e) {
				LogUtil.d("follow failed");
			}

			@Override
			public void onComplete(String response) {
				LogUtil.d("follow succeed");
			}
		});
	}

	/**
	 * SSO 授权回调类。授权成功且 token 有效时获取 uid，否则改走标准授权流程。
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			LogUtil.d(TAG, "onComplete:" + values);
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				getUid(accessToken);
			} else {
				// 如果上面取回来的token 是无效的
				// 那就走标准授权流程
				weibo.authorize(activity, new Oauth2Listener(activity));
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			LogUtil.d(TAG, "onError:" + e);
			// A dialog error and a Weibo exception are both reported as onFailure; only a cancel
			// maps to onCanceled.
			if (listener != null)
				listener.onFailure();
		}

		@Override
		public void onCancel() {
			LogUtil.d(TAG, "onCancel");
			if (listener != null)
				listener.onCanceled();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.d(TAG, "onWeiboException:" + e);

			if (listener != null)
				listener.onFailure();
		}

	}

	/**
	 * 标准授权流程的回调类。授权成功后保存 token 并获取 uid。
	 */
	private class Oauth2Listener implements WeiboAuthListener {
		private BaseActivity activity;

		public Oauth2Listener(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.d(TAG, "onWeiboException:");
			e.printStackTrace();

			if (listener != null)
				listener.onFailure();
		}

		@Override
		public void onError(WeiboDialogError e) {
			LogUtil.d(TAG, "onError");

			e.printStackTrace();
			if (listener != null)
				listener.onFailure();
		}

		@Override
		public void onComplete(Bundle values) {
			LogUtil.d(TAG, "onComplete");

			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			// Saves the token at once with an empty uid, so a token is stored even if the later
			// uid lookup fails.
			AccessTokenKeeper.keepAccessToken(activity, accessToken, "");
			getUid(accessToken);
		}

		@Override
		public void onCancel() {
			LogUtil.d(TAG, "onCancle");
			if (listener != null)
				listener.onCanceled();
		}

	}

	/**
	 * onSuccess receives the uid string parsed in getUid.
	 */
	public interface Listener {
		public void onSuccess(String uid);

		public void onFailure();

		public void onCanceled();
	}
}
