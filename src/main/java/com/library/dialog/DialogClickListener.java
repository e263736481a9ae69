/*
 * Button callback that receives the dialog and the platform button constant that was clicked.
 */
package com.library.dialog;

import android.app.Dialog;

/**
 * 对话框按钮点击
 */
public interface DialogClickListener {
    void onClick(Dialog dialog, int which);
}
