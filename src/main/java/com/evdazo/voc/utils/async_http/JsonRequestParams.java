package com.evdazo.voc.utils.async_http;

import com.evdazo.voc.utils.LogManager;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 以 JSON 对象作为请求体的参数
 */
public class JsonRequestParams extends RequestParams {

	@Override
	public HttpEntity getEntity() {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, String> m : urlParams.entrySet()) {
				json.put(m.getKey(), m.getValue());
			}
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json; charset=utf-8");
			return entity;
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		}
	}
}
