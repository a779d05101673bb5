/* Stand-in for com.tencent.tauth.IUiListener of the Tencent QQ Open SDK (old). */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject result);

	void onError(UiError e);

	void onCancel();
}
