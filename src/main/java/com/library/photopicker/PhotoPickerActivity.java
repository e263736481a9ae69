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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calberix.yrp.R;
import com.library.photopicker.intent.PhotoPickerIntent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 从系统相册选择图片，单选时点一下就返回，多选时点"完成"返回
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    private ArrayList<String> photos = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private boolean multiMode;
    private int maxTotal;
    private PhotoCaptureHelper captureHelper;
    private Button doneButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        multiMode = getIntent().getSerializableExtra(PhotoPickerIntent.EXTRA_SELECT_MODE) == SelectMode.MULTI;
        maxTotal = getIntent().getIntExtra(PhotoPickerIntent.EXTRA_MAX_TOTAL, 9);
        loadPhotos();

        doneButton = (Button) findViewById(R.id.photo_done);
        doneButton.setVisibility(multiMode ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        Button cameraButton = (Button) findViewById(R.id.photo_camera);
        cameraButton.setVisibility(getIntent().getBooleanExtra(PhotoPickerIntent.EXTRA_SHOW_CAMERA, false) ? View.VISIBLE : View.GONE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureHelper = new PhotoCaptureHelper(PhotoPickerActivity.this);
                try {
                    startActivityForResult(captureHelper.createCaptureIntent(), REQUEST_CAMERA);
                } catch (IOException e) {
                    Toast.makeText(PhotoPickerActivity.this, "创建图片文件失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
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
                if (imageView == null) {
                    imageView = new ImageView(PhotoPickerActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                String path = photos.get(position);
                imageView.setAlpha(selected.contains(path) ? 0.5f : 1f);
                Picasso.with(PhotoPickerActivity.this).load(new File(path)).resize(size, size).centerCrop().into(imageView);
                return imageView;
            }
        };
        GridView gridView = (GridView) findViewById(R.id.photo_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPhoto(photos.get(position));
            }
        });
    }

    /** 查询系统相册中的图片，新的在前 */
    private void loadPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    private void selectPhoto(String path) {
        if (!multiMode) {
            selected.add(path);
            finishWithResult();
            return;
        }
        if (!selected.remove(path) && selected.size() < maxTotal) {
            selected.add(path);
        }
        doneButton.setText("完成(" + selected.size() + "/" + maxTotal + ")");
        adapter.notifyDataSetChanged();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            captureHelper.handleCaptureResult();
            selected.add(captureHelper.getPhotoPath());
            finishWithResult();
        }
    }
}
