/*
 * Adapts MeterEntity items to an indexable list. Each section header is the title TextView from
 * the sticky layout, and each row is inflated and wrapped in a MeterViewHolder. bindItem then
 * fills that holder's name and count views from the entity.
 */
package com.calberix.yrp.module.business.meter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.library.indexablelistview.IndexableAdapter;
import com.library.indexablelistview.IndexableViewHolder;

public class MeterIndexAdapter extends IndexableAdapter<MeterEntity> {

    private Context context;

    public MeterIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected TextView createSectionView(ViewGroup parent) {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.item_meter_sticky, parent, false).findViewById(R.id.tv_title);
    }

    @Override
    protected IndexableViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meter_content, parent, false);
        return new MeterViewHolder(this, view);
    }

    @Override
    protected void bindItem(IndexableViewHolder viewHolder, MeterEntity item) {
        MeterViewHolder holder = (MeterViewHolder) viewHolder;
        holder.nameView.setText(item.getIndexName());
        // The count is turned into a string so setText shows it as text instead of looking it up
        // as a resource id.
        holder.countView.setText(item.getMeterCount()+"");
    }
}
