/* Stand-in for the Renren Connect SDK's common.ResponseBean, the base of the response beans. */
package com.renren.api.connect.android.common;

public class ResponseBean {
	public ResponseBean(String response) {
	}
}
