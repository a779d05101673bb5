/*
 * Single-method listener through which the async tasks return their results.
 */
package com.evdazo.voc.module.news;

public abstract class CallBack {

    public abstract void doCallBack(Object object);

}
