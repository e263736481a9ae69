/*
 * Receives the compressed image files from the Luban observable started in
 * PatrolActivity.submitPatrol. It logs each file's size, the total size and the seconds since
 * CompressStartAction set activity.startTime. It then names every record that carries an image and
 * hands files and records to activity.uploadPatrolData.
 */
package com.calberix.yrp.module.business.patrol;

import rx.functions.Action1;

import android.text.format.Formatter;
import android.util.Log;

import com.calberix.yrp.model.bo.BOUploadPatrol;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class CompressResultAction implements Action1<List<File>> {
    final PatrolActivity activity;
    final List<BOUploadPatrol> patrols;

    CompressResultAction(PatrolActivity activity, List<BOUploadPatrol> list) {
        this.activity = activity;
        this.patrols = list;
    }

    @Override
    public void call(List<File> compressedFiles) {
        onFilesCompressed(compressedFiles);
    }

    /**
     * 处理压缩后的图片
     */
    public void onFilesCompressed(List<File> compressedFiles) {
        String str = "";
        Iterator iterator;
        long total = 0;
        // The path string and byte total are used only for logging; e.g. files of 40000 and 60000
        // bytes log each size and then their sum of 100000 bytes, formatted by Formatter.
        for (iterator = compressedFiles.iterator(); iterator.hasNext(); ) {
            File file = (File) iterator.next();
            str = str + file.getPath() + "\n";
            total += file.length();
            Log.i("TAG:result", Formatter.formatFileSize(activity, file.length()));
        }
        Log.i("TAG:result", Formatter.formatFileSize(activity, total));
        // Elapsed milliseconds are divided by 1000.0F to get seconds, so 2500 ms logs as 2.5s.
        Log.i("TAG:result", "运行时间:" + (System.currentTimeMillis() - activity.startTime) / 1000.0F + "s");
        for (iterator = patrols.iterator(); iterator.hasNext(); ) {
            BOUploadPatrol patrol = (BOUploadPatrol) iterator.next();
            if (1 == patrol.getIsImg()) {
                // A record with isImg 1 gets its itemId, a dash and the current millisecond time
                // as its image name, which uploadPatrolData later collects into the multipart file
                // keys.
                patrol.setImageName(patrol.getItemId() + "-" + System.currentTimeMillis());
            }
        }
        activity.uploadPatrolData(compressedFiles, patrols);
    }
}
