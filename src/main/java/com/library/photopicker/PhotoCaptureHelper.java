/*
 * Builds a camera capture intent aimed at a new empty JPEG file in the app's external pictures
 * directory and remembers its path. createCaptureIntent must run first, because it is the only
 * place photoPath is set; getPhotoPath and handleCaptureResult use that path afterwards.
 */
package com.library.photopicker;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * 调用系统相机拍照，照片保存到应用的图片目录
 */
public class PhotoCaptureHelper {

    private Context context;
    private String photoPath;

    public PhotoCaptureHelper(Context context) {
        this.context = context;
    }

    public Intent createCaptureIntent() throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds its own unique digits after the prefix, so names stay distinct even
        // within one millisecond.
        File photo = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        photoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        return intent;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /** 拍照完成后把照片加入系统相册 */
    public void handleCaptureResult() {
        MediaScannerConnection.scanFile(context, new String[]{photoPath}, null, null);
    }
}
