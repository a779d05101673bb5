/*
 * Abstract hook whose doCallBack receives a JSONObject.
 */
package com.evdazo.voc.module.sing;

import org.json.JSONObject;

public abstract class CallBack {
    /**
     * 做回调的方法
     */
    public abstract void doCallBack(JSONObject obj);
}
