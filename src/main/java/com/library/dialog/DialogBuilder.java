/*
 * Collects a title, a message and up to two button labels with listeners through chained setters,
 * then show() turns them into a platform AlertDialog built on the given context. Each button is
 * added only when its label was set, and its click goes through wrap, which adapts the platform
 * callback to DialogClickListener.
 */
package com.library.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class DialogBuilder {

    private Context context;
    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private DialogClickListener negativeListener;
    private DialogClickListener positiveListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setStyle(int style) {
        return this;
    }

    public DialogBuilder setNegativeButton(String text, DialogClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Builds a fresh AlertDialog on every call, so calling show() twice shows two dialogs with the
     * same settings.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, wrap(negativeListener));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, wrap(positiveListener));
        }
        builder.show();
    }

    /**
     * A null listener still yields a click handler that does nothing, so the button then only
     * closes the dialog, as AlertDialog buttons dismiss after onClick.
     */
    private DialogInterface.OnClickListener wrap(final DialogClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick((Dialog) dialog, which);
                }
            }
        };
    }
}
