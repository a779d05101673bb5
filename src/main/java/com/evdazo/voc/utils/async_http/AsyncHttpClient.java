/*
 * Extends the loopj client with a post that replays a cached reply before the network request.
 */
package com.evdazo.voc.utils.async_http;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.StringUtil;

import java.io.File;

/**
 * loopj 的异步客户端，加上带缓存的 post。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * isCache 为 true 时，先把上次的回复交给 onCache，再发请求；成功的回复存入缓存文件。
	 * The file name is the one ResponseJsonClient.getCache reads: STORE_CACHE + md5(url + "?" + parameters).
	 */
	public void post(String url, RequestParams params, Boolean isCache,
			AsyncHttpResponseHandler responseHandler) {
		// Clears any cache path left from an earlier request, so a reused handler does not write
		// to the wrong file.
		responseHandler.cacheFile = null;
		if (isCache != null && isCache) {
			// The key covers URL and parameters, so different parameters cache separately.
			String cacheFile = Constants.STORE_CACHE + StringUtil.toMD5(url + "?" + params.getParamString());
			responseHandler.cacheFile = cacheFile;
			if (new File(cacheFile).exists()) {
				try {
					// The cached text is queued on the main thread before the request starts, so
					// onCache runs ahead of the network callbacks.
					responseHandler.sendCacheMessage(FileUtils.readFile(cacheFile, "utf-8"));
				} catch (Exception e) {
					LogManager.logEx(e);
				}
			}
		}
		post(url, params, responseHandler);
	}
}
