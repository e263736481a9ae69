/*
 * Supplies the views IndexableStickyListView draws: a TextView for each section header, also used
 * for the floating header, and a holder for each entity row.
 */
package com.library.indexablelistview;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * IndexableStickyListView 的适配器：分组标题 View 和内容行
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    protected abstract TextView createSectionView(ViewGroup parent);

    protected abstract IndexableViewHolder createItemViewHolder(ViewGroup parent);

    protected abstract void bindItem(IndexableViewHolder holder, T item);
}
