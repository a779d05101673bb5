/* Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the old WeChat SDK (libammsdk). */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public Object mediaObject;
	public String description;
}
