/*
 * Lists every image path the media store reports, newest first, in a grid of square thumbnails,
 * and returns the tapped path with RESULT_OK. loadPhotos fills the photos list once in onCreate
 * before the adapter is built, so the grid shows the store as it was at launch.
 */
package com.library.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calberix.yrp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 从系统相册选择图片，点一下就返回（单选）
 */
public class PhotoPickerActivity extends Activity {

    private ArrayList<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        loadPhotos();

        // Cells are square with a side of one third of the screen width, e.g. 360 px on a 1080 px
        // wide screen.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // Only a newly created view gets the cell size; recycled views already carry it.
                if (imageView == null) {
                    imageView = new ImageView(PhotoPickerActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                // Picasso decodes at cell size and centre-crops, so each thumbnail fills its
                // square; loading into a reused view replaces that view's pending request.
                Picasso.with(PhotoPickerActivity.this).load(new File(photos.get(position))).resize(size, size).centerCrop().into(imageView);
                return imageView;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.photo_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                selected.add(photos.get(position));
                // A list is returned even for one path, the type PhotoPickerIntent documents for
                // this key.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
                finish();
            }
        });
    }

    /** 查询系统相册中的图片，新的在前 */
    private void loadPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query can return null, in which case the grid stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
    }
}
