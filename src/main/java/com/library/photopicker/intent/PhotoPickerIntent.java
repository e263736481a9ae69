/*
 * Intent that targets PhotoPickerActivity and stores the picker options as extras under the public
 * key constants.
 */
package com.library.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.library.photopicker.PhotoPickerActivity;
import com.library.photopicker.SelectMode;

/**
 * 打开图片选择页，结果在 "select_result" 中 (ArrayList<String>)
 */
public class PhotoPickerIntent extends Intent {

    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_total";

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectMode(SelectMode selectMode) {
        // SelectMode is an enum and so Serializable, so this goes through the Serializable
        // overload of putExtra.
        putExtra(EXTRA_SELECT_MODE, selectMode);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra(EXTRA_SHOW_CAMERA, showCamera);
    }

    public void setMaxTotal(int maxTotal) {
        putExtra(EXTRA_MAX_TOTAL, maxTotal);
    }
}
