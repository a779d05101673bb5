/*
 * BaseActivity subclass whose only override passes UI resource setup straight to BaseActivity.
 */
package com.evdazo.voc.framework;

import com.evdazo.voc.BaseActivity;

public class SlideBaseActivity extends BaseActivity {

    @Override
    protected void initUIResource() {
        super.initUIResource();
    }
}
