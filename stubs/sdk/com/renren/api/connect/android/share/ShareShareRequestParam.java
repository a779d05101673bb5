/* Stand-in for the Renren Connect SDK's share.ShareShareRequestParam. */
package com.renren.api.connect.android.share;

public class ShareShareRequestParam {
	private String url;
	private String comment;

	public ShareShareRequestParam(int type, String url, String comment) {
		this.url = url;
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public String getComment() {
		return comment;
	}
}
