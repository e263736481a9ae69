/*
 * Preview intent whose constructor always sets EXTRA_PREVIEW_ONLY to true.
 */
package com.library.photopicker.intent;

import android.content.Context;

/**
 * 只查看图片，不显示删除按钮
 */
public class PhotoPreviewOnlyIntent extends PhotoPreviewIntent {

    public PhotoPreviewOnlyIntent(Context context) {
        super(context);
        putExtra(EXTRA_PREVIEW_ONLY, true);
    }
}
