/*
 * Holds one module entry of the shell (tab name, plug id and parameters, type, setting name, URL
 * and module class) in a form Java serialization can carry. Plain fields go through default
 * serialization. The transient ContentValues parameters are written after them as a marshalled
 * Parcel byte array or null, and readObject reads them back in the same order.
 */
package com.evdazo.voc.framework;

import android.content.ContentValues;
import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * shell持有的module项：tab名称、插件参数、模块类等
 */
public class OShellItem implements Serializable {
    /**
     * Changing this value makes items serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = -409009457152033343L;

    private String tabbarName;

    //plug_module
    private int plugId;

    // not Serializable: writeObject and readObject carry it as its parcelled bytes
    private transient ContentValues cvPlugParam;
    
    private int moduleType;
    
    private String settingName;
    
    private String interfaceUrl;
    
    private Class<?> moduleClass;

    public String getTabbarName() {
        return tabbarName;
    }

    public void setTabbarName(String tabbarName) {
        this.tabbarName = tabbarName;
    }

    public int getPlugId() {
        return plugId;
    }

    public void setPlugId(int plugId) {
        this.plugId = plugId;
    }

    public ContentValues getCvPlugParam() {
        return cvPlugParam;
    }

    public void setCvPlugParam(ContentValues cvPlugParam) {
        this.cvPlugParam = cvPlugParam;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public void setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }

    public Class<?> getModuleClass() {
        return moduleClass;
    }

    public void setModuleClass(Class<?> moduleClass) {
        this.moduleClass = moduleClass;
    }

    /**
     * Writes null rather than skipping the parameters when there are none, so the reader always
     * finds exactly one object after the default fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] plugParam = null;
        if (cvPlugParam != null) {
            Parcel parcel = Parcel.obtain();
            cvPlugParam.writeToParcel(parcel, 0);
            plugParam = parcel.marshall();
            parcel.recycle();
        }
        out.writeObject(plugParam);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] plugParam = (byte[]) in.readObject();
        if (plugParam != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(plugParam, 0, plugParam.length);
            // Rewinding is needed because unmarshall leaves the position at the end of the data,
            // where createFromParcel would find nothing to read. A null array leaves cvPlugParam
            // null.
            parcel.setDataPosition(0);
            cvPlugParam = ContentValues.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
    }
    
    
}
