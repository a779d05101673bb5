package com.evdazo.voc.utils.async_http;

import android.content.ContentValues;

import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.XmlUtil;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 以 XML（&lt;Request&gt;&lt;key&gt;value&lt;/key&gt;&lt;/Request&gt;）作为请求体的参数
 */
public class XmlRequestParams extends RequestParams {

	@Override
	public HttpEntity getEntity() {
		try {
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, String> m : urlParams.entrySet()) {
				cv.put(m.getKey(), m.getValue());
			}
			StringEntity entity = new StringEntity(XmlUtil.initPostXML(cv), "UTF-8");
			entity.setContentType("text/xml; charset=utf-8");
			return entity;
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		}
	}
}
