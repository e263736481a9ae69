// Stand-in for me.shaohui.advancedluban.Luban (image compression library): decodes each image with
// inSampleSize, then lowers the JPEG quality (and halves the size) until it fits maxSize KB; writes into the cache dir.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public class Luban {

    public static final int CUSTOM_GEAR = 4;
    private static final int MAX_SIDE = 1280;

    private final File cacheDir;
    private List<File> files = new ArrayList<File>();
    private int maxSize;
    private int gear;

    private Luban(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban"));
    }

    public Luban load(List<File> files) {
        this.files = files;
        return this;
    }

    /** 最大文件大小，单位KB（CUSTOM_GEAR下有效） */
    public Luban setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Observable<List<File>> asListObservable() {
        return Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                cacheDir.mkdirs();
                List<File> result = new ArrayList<File>();
                for (int i = 0; i < files.size(); i++) {
                    result.add(compress(files.get(i), new File(cacheDir, System.currentTimeMillis() + "_" + i + ".jpg")));
                }
                return result;
            }
        }).subscribeOn(Schedulers.io());
    }

    private File compress(File src, File dest) throws IOException {
        byte[] data = new byte[(int) src.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(src));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + src);
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // In this stub, any gear other than CUSTOM_GEAR skips this size loop, so such images are
        // only sampled down until each side is at most 1280 px and saved at JPEG quality 90,
        // unlike the library, whose first and third gears apply their own compression rules.
        while (gear == CUSTOM_GEAR && maxSize > 0 && out.size() > maxSize * 1024
                && (quality > 10 || bitmap.getWidth() > 1 || bitmap.getHeight() > 1)) {
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fos = new FileOutputStream(dest);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return dest;
    }
}
