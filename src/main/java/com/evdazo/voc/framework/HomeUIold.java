/*
 * An ActivityGroup that takes on the IActivtyManager navigation contract and click listening
 * without acting on either: the click switch has only a default branch, the start, home and back
 * methods have empty bodies, and getContext returns null, so no call here opens a window or
 * changes any state.
 */
package com.evdazo.voc.framework;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class HomeUIold extends ActivityGroup implements IActivtyManager, View.OnClickListener {
    

    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        
    }
    
    
   
    
    @Override
    public Context getContext() {
        return null;
    }





    @Override
    public void startNewActivity(Class<?> _classname, Intent _intent) {
        
    }

    @Override
    public void startNewActivity(Class<?> _classname, Intent _intent, int _flag) {
        
    }

    @Override
    public void startForwardActivity(IActivityForwarder forword, Intent intent, int flag) {
        
    }

    @Override
    public void startTopActivity(Class<?> _classname, Intent _intent) {
        
    }


    @Override
    public void goHome() {
        
    }


    @Override
    public void goBack() {
        
    }
    
}
