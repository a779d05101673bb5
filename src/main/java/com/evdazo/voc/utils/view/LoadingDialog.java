/*
 * A themed dialog that shows a loading message, which is passed to the constructor and put into
 * the layout's text view once onCreate inflates it; setMessage can replace the text later.
 */
package com.evdazo.voc.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.StringUtil;

/**
 * Dialog for showing a generic loading message
 *
 */
public class LoadingDialog extends Dialog {

    TextView tvContent;
    String prompt = "";
    String content = "";
    Context context;
    public LoadingDialog(Context context, String title, String message) {
        super(context, R.style.MsgDialog);
        this.context = context;
        prompt = title;
        content = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.framework_loading);
        tvContent = (TextView) findViewById(R.id.loading_message);
        // The message view is only made visible when the message is non-empty; otherwise it keeps
        // the visibility set in the layout.
        if (!StringUtil.isNullOrEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
    }

    /**
     * tvContent is bound only in onCreate, so an earlier call fails on the null view and the
     * exception is printed, not thrown; visibility is left unchanged.
     */
    public void setMessage(String msg) {
        try {
            tvContent.setText(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
