/* Stand-in for com.tencent.mm.sdk.openapi.WXTextObject of the old WeChat SDK (libammsdk). */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
