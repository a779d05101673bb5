/*
 * Reads values from parsed DOM documents and builds the XML body of outgoing requests.
 * getNodeValueByTagName finds the first element with a given tag and passes it to getNodeValue for
 * the value of its first child. handlerDefaultNode uses that lookup to copy the Result and
 * ResultDesc elements into a Response. initPostXML turns each ContentValues entry into a child
 * element under a Request root.
 */
package com.evdazo.voc.utils;

import android.content.ContentValues;
import android.util.Xml;

import com.evdazo.voc.utils.net.Response;

import java.io.StringWriter;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/*
 * 对xml解析的基类
 */
public class XmlUtil {

	private static final String RESPONSE_RESULT = "Result";// 服务器是否返回默认的结点
	private static final String RESPONSE_NOTICE = "ResultDesc";

	/**
	 * 根据类型，获取结点的值
	 * 
	 * */
	public static String getNodeValueByTagName(org.w3c.dom.Document xmlDoc,
			String parName) {
		String parValue = "";
		try {
			NodeList dataList = xmlDoc.getElementsByTagName(parName);
			if (dataList != null && dataList.getLength() > 0) {
				Node data = dataList.item(0);
				// Only the first match is used, and a missing tag or any exception leaves the
				// result as "".
				parValue = getNodeValue(data, "");
			}
		} catch (Exception e) {
			LogUtil.ex(e);
		}
		return parValue;
	}

	/**
	 * 获取结点的值
	 * 
	 * */
	public static String getNodeValue(Node n, String def) {
		String value = def;
		if (n != null) {
			try {
				// The value comes from the first child only. Under DOM rules an element child has
				// a null node value, so this returns null rather than def in that case.
				if (n.hasChildNodes())
					value = n.getFirstChild().getNodeValue();
			} catch (DOMException e) {
				LogUtil.ex(e);
			}
		}
		return value;
	}


	/**
	 * 获取节点的属性值
	 */
	public static String getNodeAttributesValue(Node node,String parName, String def)
	{
		String value = def ;
		if(node != null){
			try{
				// A missing attribute makes getNamedItem return null, and a node without
				// attributes makes getAttributes return null; the resulting exception is caught
				// and def is returned.
				value = node.getAttributes().getNamedItem(parName).getNodeValue();
			} catch(Exception e){
				com.evdazo.voc.utils.LogUtil.ex(e);
			}
		}
		return value;
	}
	
	/** 初始化 上传的数据 */
	public static String initPostXML(ContentValues cv) {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");

			// The key becomes the tag name and toString of the value becomes the text, so a null
			// value throws and the call ends in the RuntimeException below.
			for (Map.Entry<String, Object> m : cv.valueSet()) {
				serializer.startTag("", m.getKey());
				serializer.text(m.getValue().toString());
				serializer.endTag("", m.getKey());
			}

			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Serializer failures are rethrown unchecked, so callers never get a partial document.
			throw new RuntimeException(e);
		}

	}

	/** 处理默认结点 result和notice */
	public static void handlerDefaultNode(Document document, Response response) {

		final String resultStr = getNodeValueByTagName(document, RESPONSE_RESULT);
		// Only "1" or "true", ignoring case and surrounding spaces, counts as success; a missing
		// Result element gives "" and so false.
		if (resultStr.trim().equalsIgnoreCase("1") || resultStr.trim().equalsIgnoreCase("true")) {
			response.setResult(true);
		} else {
			response.setResult(false);
		}

		String notice = getNodeValueByTagName(document, RESPONSE_NOTICE);

		response.setNotice(notice);

	}

}
