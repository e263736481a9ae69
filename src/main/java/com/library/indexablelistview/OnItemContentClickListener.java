/*
 * Callback for a tap on a content row, with its view and entity.
 */
package com.library.indexablelistview;

import android.view.View;

/**
 * 点击内容行
 */
public interface OnItemContentClickListener {
    void onItemClick(View itemView, IndexableEntity entity);
}
