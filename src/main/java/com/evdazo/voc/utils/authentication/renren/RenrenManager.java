/*
 * Wraps the Renren SDK for login, link sharing and status publishing. share and publicStatus each
 * call login first, and only on success send their request through AsyncRenren. Every SDK callback
 * is re-posted through a Handler on the main looper, so caller listeners and the loading-indicator
 * calls run on the UI thread. One Renren instance is cached statically and shared by all managers.
 * Caller listeners may be null, in which case results are dropped.
 */
package com.evdazo.voc.utils.authentication.renren;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.AuthorizationHelper;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.share.ShareShareRequestParam;
import com.renren.api.connect.android.share.ShareShareResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;

public class RenrenManager {
	private static final String API_KEY = "YOUR_RENREN_API_KEY";
	private static final String SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
	private static final String APP_ID = "YOUR_RENREN_APP_ID";
	/**
	 * This permission is requested on every login check, and both share and status publishing rely
	 * on it.
	 */
	private static final String[] PERMISSONS = { "publish_share" };

	/**
	 * Created lazily on the first getRenren call from that caller's application context, then
	 * reused for the rest of the process.
	 */
	private static Renren renren;

	private Context context;

	/**
	 * Bound to the main looper in the constructor. Every SDK callback below is routed through it.
	 */
	private Handler handler;

	public static Renren getRenren(Context context) {
		if (renren == null)
			renren = new Renren(API_KEY, SECRET_KEY, APP_ID,
					context.getApplicationContext());
		return renren;
	}

	public static interface LoginListener {
		void onSuccess();

		void onFailure(String errorMessge);

		void onCancel();
	}

	public static interface ShareListener {
		void onSuccess(ShareShareResponseBean response);

		void onFailure(String errorMessge);

		void onCancel();
	}

	public static interface PublishStatusListener {
		void onSuccess(StatusSetResponseBean response);

		void onFailure(String errorMessge);

		void onCancel();
	}

	public void publicStatus(final BaseActivity activity,
			final String text, final PublishStatusListener listener) {
		// Empty or null text only shows a toast and never calls the listener, so callers get no
		// callback in that case.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(context, R.string.renren_sdk_status_error_no_content,
					Toast.LENGTH_SHORT).show();
		} else {
			login(activity, new LoginListener() {
				@Override
				public void onSuccess() {
					// Publishing starts only after authorization succeeds. Login failure or cancel
					// is forwarded to the caller's listener instead.
					publishStatusAfterLogin(activity, text, listener);
				}

				@Override
				public void onFailure(String errorMessge) {
					if (listener != null) {
						listener.onFailure(errorMessge);
					}
				}

				@Override
				public void onCancel() {
					if (listener != null) {
						listener.onCancel();
					}
				}

			});
		}
	}

	/**
	 * type, url and comment go to the request unchecked. Unlike publicStatus, there is no
	 * empty-input guard here.
	 */
	public void share(final BaseActivity activity, final int type,
			final String url, final String comment, final ShareListener listener) {
		login(activity, new LoginListener() {
			@Override
			public void onSuccess() {
				shareAfterLogin(activity, type, url, comment, listener);
			}

			@Override
			public void onFailure(String errorMessge) {
				if (listener != null) {
					listener.onFailure(errorMessge);
				}
			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
			}

		});
	}

	public void login(BaseActivity activity, final LoginListener listener) {
		Renren renren = getRenren(activity);
		// Runs the SDK authorization check for PERMISSONS. Each outcome is re-posted to the main
		// looper before it reaches the listener.
		AuthorizationHelper.check(renren, activity, PERMISSONS,
				new RenrenAuthListener() {

					@Override
					public void onComplete(Bundle values) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess();
								}
							}
						});
					}

					@Override
					public void onRenrenAuthError(
							final RenrenAuthError renrenAuthError) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									// The error is reduced to its message, or null when the SDK
									// passes no error object.
									listener.onFailure(renrenAuthError != null ? renrenAuthError
											.getMessage() : null);
								}
							}
						});
					}

					@Override
					public void onCancelLogin() {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onCancel();
								}
							}
						});
					}

					@Override
					public void onCancelAuth(Bundle values) {
						// Cancelling the login and cancelling the authorization both map to
						// onCancel, so callers cannot tell the two apart.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onCancel();
								}
							}
						});
					}

				});
	}

	private void shareAfterLogin(final BaseActivity activity, int type, final String url,
			final String comment, final ShareListener listener) {
		// The loading indicator is shown before the request. Each of the three callbacks hides it
		// after notifying the listener, so it closes on whichever outcome the SDK reports.
		activity.showOperationLoading(R.string.please_wait);
		AsyncRenren asyncRenren = new AsyncRenren(getRenren(activity));
		asyncRenren.shareShare(new ShareShareRequestParam(type, url, comment),
				new AbstractRequestListener<ShareShareResponseBean>() {

					@Override
					public void onRenrenError(final RenrenError renrenError) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(renrenError != null ? renrenError
											.getMessage() : null);
								}
								activity.hideOperationLoading();
							}
						});
					}

					@Override
					public void onFault(Throwable fault) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									// A fault carries no message to the caller; the Throwable
									// itself is dropped.
									listener.onFailure(null);
								}
								activity.hideOperationLoading();
							}
						});
					}

					@Override
					public void onComplete(final ShareShareResponseBean bean) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(bean);
								}
								activity.hideOperationLoading();
							}
						});
					}
				});
	}

	private void publishStatusAfterLogin(final BaseActivity activity, final String text,
			final PublishStatusListener listener) {
		// Same pattern as shareAfterLogin: show the loading indicator, send asynchronously, then
		// notify and hide on the main thread.
		activity.showOperationLoading(R.string.please_wait);
		AsyncRenren asyncRenren = new AsyncRenren(getRenren(activity));
		asyncRenren.publishStatus(new StatusSetRequestParam(text),
				new AbstractRequestListener<StatusSetResponseBean>() {
					@Override
					public void onRenrenError(final RenrenError renrenError) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(renrenError != null ? renrenError
											.getMessage() : null);
								}
								activity.hideOperationLoading();
							}
						});
					}

					@Override
					public void onFault(Throwable fault) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onFailure(null);
								}
								activity.hideOperationLoading();
							}
						});
					}

					@Override
					public void onComplete(final StatusSetResponseBean bean) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (listener != null) {
									listener.onSuccess(bean);
								}
								activity.hideOperationLoading();
							}
						});
					}

				}, true);
	}

	public RenrenManager(Context context) {
		// Only the application context is kept, so the manager does not hold an activity. Toasts
		// therefore use the application context.
		this.context = context.getApplicationContext();
		// Using the main looper explicitly lets the manager be built on any thread while callbacks
		// still land on the UI thread.
		handler = new Handler(this.context.getMainLooper());
	}
}
