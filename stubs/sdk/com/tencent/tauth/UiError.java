/* Stand-in for com.tencent.tauth.UiError of the Tencent QQ Open SDK (old; never raised here). */
package com.tencent.tauth;

public class UiError {
}
