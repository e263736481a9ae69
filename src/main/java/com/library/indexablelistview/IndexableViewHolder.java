/*
 * Holds the view of one content row; the adapter argument is accepted but not kept.
 */
package com.library.indexablelistview;

import android.view.View;

/**
 * 内容行的 ViewHolder
 */
public class IndexableViewHolder {

    public final View itemView;

    public IndexableViewHolder(IndexableAdapter adapter, View itemView) {
        this.itemView = itemView;
    }
}
