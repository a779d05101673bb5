package com.evdazo.voc.utils.async_http;

/**
 * loopj 的请求参数，getParamString 公开：ResponseJsonClient.getCache 用它算缓存文件名。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	@Override
	public String getParamString() {
		return super.getParamString();
	}
}
