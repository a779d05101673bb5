/*
 * An upload progress dialog with a percentage label, a bar and optional bottom text. The
 * constructors set the label prefix, bottom text and cancelability, and onCreate binds the views
 * and resets progress to 0, so setProgress works only after onCreate.
 */
package com.evdazo.voc.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.voc.R;

/**
 * 上传进度对话框
 */
public class ProgressView extends Dialog {

    ProgressBar progressBar;
    TextView progressTV;
    TextView tvMsgBottom;
    /**
     * Label prefix kept by the one-argument constructor.
     */
    String msg = "上传中";
    String bMsg = "";

    public ProgressView(Context context) {
        super(context, R.style.dialog);
        this.setCancelable(false);
    }

    public ProgressView(Context context, String str, String bottomMsg, boolean isCancel) {
        super(context, R.style.dialog);
        msg = str;
        bMsg = bottomMsg;
        this.setCancelable(isCancel);
    }

    public ProgressView(Context context, String str, boolean isCancel) {
        super(context, R.style.dialog);
        msg = str;
        this.setCancelable(isCancel);
    }

    public void setProgress(int i) {
        // No separator is added: prefix "Uploading" and i = 45 give "Uploading45%".
        progressTV.setText(msg + i + "%");
        progressBar.setProgress(i);
        // Bottom text is set only when bMsg is non-empty.
        if(!"".equalsIgnoreCase(bMsg)) {
            tvMsgBottom.setText(bMsg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.framework_progress);
        progressTV = (TextView) findViewById(R.id.framework_progress_txt);
        progressBar = (ProgressBar) findViewById(R.id.framework_progress_bar);
        tvMsgBottom = (TextView) findViewById(R.id.framework_progress_txtbottom);
        // A maximum of 100 lets the same value drive both the bar and the percent label.
        progressBar.setMax(100);
        setProgress(0);
    }
}
