/*
 * Stand-in for the Renren Connect SDK's AsyncRenren: answers at once, on the caller's thread, for the
 * signed-in account, and adds the share's comment or the status text to Renren.posted.
 */
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.share.ShareShareRequestParam;
import com.renren.api.connect.android.share.ShareShareResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRenren {
	private Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	public void shareShare(ShareShareRequestParam param, AbstractRequestListener<ShareShareResponseBean> listener) {
		Renren.posted.add(param.getComment());
		try {
			listener.onComplete(new ShareShareResponseBean("{\"id\":" + Renren.posted.size() + ",\"user_id\":"
					+ renren.getCurrentUid() + ",\"url\":" + JSONObject.quote(param.getUrl()) + "}"));
		} catch (JSONException e) {
			listener.onFault(e);
		}
	}

	public void publishStatus(StatusSetRequestParam param, AbstractRequestListener<StatusSetResponseBean> listener,
			boolean truncOption) {
		Renren.posted.add(param.getStatus());
		listener.onComplete(new StatusSetResponseBean("{\"result\":1}"));
	}
}
