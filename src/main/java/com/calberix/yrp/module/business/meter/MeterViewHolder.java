/*
 * Holds the name and count TextViews of a meter row, looked up once when the row is created so
 * MeterIndexAdapter.bindItem can fill them directly. It also keeps the adapter it was built for.
 */
package com.calberix.yrp.module.business.meter;

import android.view.View;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.library.indexablelistview.IndexableViewHolder;

class MeterViewHolder extends IndexableViewHolder {

    final MeterIndexAdapter adapter;

    TextView nameView,countView;

    public MeterViewHolder(MeterIndexAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter = adapter;

        countView = (TextView) itemView.findViewById(R.id.item_count);
        nameView = (TextView) itemView.findViewById(R.id.index_complainant);
    }
}
