/* Stand-in for the Renren Connect SDK's AuthorizationHelper: signs in Renren's test account at once, or cancels. */
package com.renren.api.connect.android;

import android.app.Activity;
import android.os.Bundle;

import com.renren.api.connect.android.view.RenrenAuthListener;

public class AuthorizationHelper {
	public static void check(Renren renren, Activity activity, String[] permissions, RenrenAuthListener listener) {
		if (Renren.account == 0) {
			listener.onCancelLogin();
			return;
		}
		Renren.session = Renren.account;
		listener.onComplete(new Bundle());
	}
}
