package com.evdazo.voc.utils.async_http;

/**
 * loopj 的同步客户端
 */
public abstract class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {
}
