/*
 * Intent that targets PhotoPreviewActivity, carrying the starting index and the photo paths as
 * extras under the public key constants.
 */
package com.library.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.library.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * 打开图片预览页 (可删除)，剩下的图片在 "preview_result" 中返回
 */
public class PhotoPreviewIntent extends Intent {

    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String EXTRA_PHOTO_PATHS = "photo_paths";
    public static final String EXTRA_PREVIEW_ONLY = "preview_only";

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int currentItem) {
        putExtra(EXTRA_CURRENT_ITEM, currentItem);
    }

    public void setPhotoPaths(ArrayList<String> photoPaths) {
        // Stored as a string ArrayList extra, so the receiver reads it with
        // getStringArrayListExtra.
        putStringArrayListExtra(EXTRA_PHOTO_PATHS, photoPaths);
    }
}
