/*
 * Adapts a list of MonthItem values to a GridView, showing each month number as black, centered
 * text inside a LinearLayout cell. The cell's tag holds its MonthItem, which MonthLayout's click
 * listener reads to get the label. Each getView call builds a new cell and ignores the recycled
 * view passed in.
 */
package com.library.datepicker.month;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MonthGridAdapter extends BaseAdapter {

    private List<MonthItem> months;
    private Context context;

    public MonthGridAdapter(Context context, List<MonthItem> months) {
        this.months = months;
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(months.get(position).getMonth() + "");
        textView.setGravity(Gravity.CENTER);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        // The tag lets the grid's item click listener recover which MonthItem was tapped from the
        // clicked view alone.
        linearLayout.setTag(months.get(position));
        linearLayout.addView(textView, dpToPx(40), dpToPx(48));
        return linearLayout;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int position) {
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 40 dp at density 1.33 gives
     * 53.2 + 0.5 = 53.7, stored as 53.
     */
    public int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
