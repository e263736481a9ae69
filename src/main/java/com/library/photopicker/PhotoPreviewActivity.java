/*
 * Shows image paths full screen in a ViewPager, with a "current/total" label and a delete button
 * that an intent flag can hide. The path list is the shared state: the adapter reads it, delete
 * edits it, it is saved across recreation, and it goes back as the "preview_result" extra on every
 * back press. Paths starting with "http" load through Picasso from the network; all others load as
 * local files.
 */
package com.library.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.library.photopicker.intent.PhotoPreviewIntent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览：左右滑动查看，可删除当前图片 (只预览时不显示删除)，返回时带回剩下的图片
 */
public class PhotoPreviewActivity extends Activity {

    private ArrayList<String> paths;
    private ViewPager viewPager;
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // A saved list wins over the intent's, so deletions survive recreation.
        paths = savedInstanceState != null ? savedInstanceState.getStringArrayList(PhotoPreviewIntent.EXTRA_PHOTO_PATHS)
                : getIntent().getStringArrayListExtra(PhotoPreviewIntent.EXTRA_PHOTO_PATHS);
        indexText = (TextView) findViewById(R.id.photo_index);
        viewPager = (ViewPager) findViewById(R.id.photo_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoPreviewActivity.this);
                String path = paths.get(position);
                // 网络图片或本地文件
                RequestCreator request = path.startsWith("http")
                        ? Picasso.with(PhotoPreviewActivity.this).load(path)
                        : Picasso.with(PhotoPreviewActivity.this).load(new File(path));
                // fit() scales the bitmap down to the ImageView's measured size, and centerInside
                // keeps the whole image visible.
                request.fit().centerInside().into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // 删除图片后重新创建页面
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // The starting page always comes from the intent, defaulting to 0.
        viewPager.setCurrentItem(getIntent().getIntExtra(PhotoPreviewIntent.EXTRA_CURRENT_ITEM, 0));
        // Called directly because setCurrentItem reports no selection when the page is already
        // current, as with item 0.
        updateIndex();

        Button deleteButton = (Button) findViewById(R.id.photo_delete);
        // The button shows when the flag is absent.
        deleteButton.setVisibility(getIntent().getBooleanExtra(PhotoPreviewIntent.EXTRA_PREVIEW_ONLY, false) ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the only path ends the screen with an empty result. Otherwise the pager
                // rebuilds, and deleting page 5 of 5 falls back to the last page, showing 4/4.
                paths.remove(viewPager.getCurrentItem());
                if (paths.isEmpty()) {
                    onBackPressed();
                } else {
                    viewPager.getAdapter().notifyDataSetChanged();
                    updateIndex();
                }
            }
        });
    }

    private void updateIndex() {
        // Shown one-based: item 2 of 5 paths reads 3/5.
        indexText.setText((viewPager.getCurrentItem() + 1) + "/" + paths.size());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(PhotoPreviewIntent.EXTRA_PHOTO_PATHS, paths);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putStringArrayListExtra("preview_result", paths);
        // RESULT_OK is sent even when nothing was deleted.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
