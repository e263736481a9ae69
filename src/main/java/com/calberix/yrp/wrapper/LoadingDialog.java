/*
 * A loading dialog built in code rather than from a layout: a spinning ProgressBar and a message
 * TextView in one vertically centred row.
 */
package com.calberix.yrp.wrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：一个转圈的进度条加一行提示文字
 */
public class LoadingDialog extends AlertDialog {

    private String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16dp to pixels; at density 2.0 this gives 32px. The value is used for the outer
        // padding and for the gap before the text.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        TextView textView = new TextView(getContext());
        textView.setText(message);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        // Set in onCreate after super, so it replaces AlertDialog's default content. The message
        // is fixed at construction.
        setContentView(layout);
    }
}
