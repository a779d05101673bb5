/*
 * Shows a tip layout named by the starting intent; a tap anywhere records the page name in
 * preferences and closes it.
 */
package com.evdazo.voc.framework;

import android.os.Bundle;
import android.view.View;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.utils.PreferencesManager;

/**
 * 
 * @name TipUI
 */
public class TipUI extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int resId = getIntent().getIntExtra("tip_layout", 0);
        String pagename = getIntent().getStringExtra("tip_pagename");
        // A missing "tip_layout" extra reads as 0, so the activity finishes with no content.
        // super.onCreate still runs after either branch.
        if (resId < 1) {
            finish();
        } else {
            preManager = new PreferencesManager(getApplicationContext());
            View view = View.inflate(this, resId, null);
            setContentView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remember that this page's tip has been shown
                    String tips = preManager.getString("tip_pages", "");
                    // Each name is wrapped in bars and appended. For example, "" with "news" gives
                    // "|news|", and a later "video" gives "|news||video|". A name already present
                    // is appended again.
                    tips += "|" + pagename + "|";
                    
                    preManager.savePreference("tip_pages", tips);
                    TipUI.this.finish();
                }
            });
        }
        super.onCreate(savedInstanceState);
    }
  
    

    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                super.onClick(v);
                break;
        }
        
    }
}
