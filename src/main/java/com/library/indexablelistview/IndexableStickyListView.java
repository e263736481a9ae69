/*
 * Shows IndexableEntity rows grouped by the upper-case initial of their index names, with a header
 * row per group and a floating header naming the group of the topmost visible row. bindData copies
 * and sorts the data, then filter rebuilds the shared rows list, which holds section strings and
 * entities in display order and is indexed by position in RowAdapter, the click handler and
 * updateSticky alike. setAdapter must come before bindData, because RowAdapter asks the
 * IndexableAdapter for every view it shows.
 */
package com.library.indexablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按首字母分组的列表，当前分组标题吸顶
 */
public class IndexableStickyListView extends FrameLayout {

    private ListView listView;
    private TextView stickyView;
    private View emptyView;
    private IndexableAdapter adapter;
    private OnItemContentClickListener listener;
    private List<IndexableEntity> entities = new ArrayList<>();
    // 行：String 为分组标题，IndexableEntity 为内容
    private List<Object> rows = new ArrayList<>();
    /**
     * Reads rows from the enclosing view; every change to rows must be followed by
     * notifyDataSetChanged, as filter does.
     */
    private RowAdapter rowAdapter = new RowAdapter();

    public IndexableStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        // Added first, so the floating header and empty view added later are drawn above it in the
        // FrameLayout.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setAdapter(rowAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index rows directly; header rows are disabled in RowAdapter, and the
                // instanceof check also keeps them from reaching the listener.
                Object row = rows.get(position);
                if (listener != null && row instanceof IndexableEntity) {
                    listener.onItemClick(view, (IndexableEntity) row);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateSticky(firstVisibleItem);
            }
        });
    }

    public void setAdapter(IndexableAdapter adapter) {
        this.adapter = adapter;
        if (stickyView != null) {
            removeView(stickyView);
        }
        stickyView = adapter.createSectionView(this);
        addView(stickyView);
        rowAdapter.notifyDataSetChanged();
        // Sets the new floating header's text for the current scroll position.
        updateSticky(listView.getFirstVisiblePosition());
    }

    public <T extends IndexableEntity> void bindData(List<T> data, IndexHeaderEntity... headers) {
        // Copied, so sorting and filtering never reorder the caller's list.
        entities = new ArrayList<IndexableEntity>(data);
        Collections.sort(entities, new Comparator<IndexableEntity>() {
            @Override
            public int compare(IndexableEntity a, IndexableEntity b) {
                // Sorts by section, then by full index name in String.compareTo order; '#' sorts
                // below 'A', so the "#" group comes first, e.g. "Bob", "1st", "Ann" become 1st,
                // Ann, Bob.
                int result = section(a).compareTo(section(b));
                return result != 0 ? result : a.getIndexName().compareTo(b.getIndexName());
            }
        });
        filter(null);
    }

    public void filter(String text) {
        rows.clear();
        String lastSection = null;
        for (IndexableEntity entity : entities) {
            // Null or empty text keeps every entity; otherwise only a case-sensitive substring
            // match on the index name is kept.
            if (text != null && text.length() > 0 && !entity.getIndexName().contains(text)) {
                continue;
            }
            String section = section(entity);
            // Entities arrive sorted by section, so each section string is emitted once, right
            // before its first matching entity, and sections without matches get no header.
            if (!section.equals(lastSection)) {
                rows.add(section);
                lastSection = section;
            }
            rows.add(entity);
        }
        rowAdapter.notifyDataSetChanged();
        // The rows were rebuilt, so the list is moved back to the top and the floating header is
        // set to match row 0.
        listView.setSelection(0);
        updateSticky(0);
        updateEmpty();
    }

    public void setEmptyView(View view) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            addView(view);
        }
        updateEmpty();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        this.listener = listener;
    }

    // 首字母（汉字取拼音首字母）分组，非字母归到 "#"
    private static String section(IndexableEntity entity) {
        String name = entity.getIndexName();
        char initial = name.isEmpty() ? '#' : name.charAt(0);
        // PinyinHelper returns null for characters with no Hanyu Pinyin reading, so only Chinese
        // characters are replaced by their pinyin's first letter: a leading 中 gives a reading
        // starting with z, hence "Z"; "apple" gives "A"; "9 lives" or an empty name give "#".
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(initial);
        initial = Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : initial);
        return initial >= 'A' && initial <= 'Z' ? String.valueOf(initial) : "#";
    }

    private void updateSticky(int firstVisibleItem) {
        if (stickyView == null) {
            return;
        }
        String section = null;
        // Walks back from the first visible row to the nearest section string; clamping to size −
        // 1 covers a position left over from a longer list, and an empty list starts at −1 so the
        // loop never runs and the header is hidden.
        for (int i = Math.min(firstVisibleItem, rows.size() - 1); i >= 0 && section == null; i--) {
            if (rows.get(i) instanceof String) {
                section = (String) rows.get(i);
            }
        }
        stickyView.setVisibility(section == null ? GONE : VISIBLE);
        stickyView.setText(section);
    }

    private void updateEmpty() {
        boolean empty = rows.isEmpty();
        // The list is hidden only when there are no rows and an empty view exists to take its
        // place.
        listView.setVisibility(empty && emptyView != null ? GONE : VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep header views and item views in separate recycling pools, so the
            // convertView casts in getView always match the row kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so they cannot be clicked or selected.
            return getItemViewType(position) == 1;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof String) {
                TextView sectionView = convertView != null ? (TextView) convertView : adapter.createSectionView(parent);
                sectionView.setText((String) row);
                return sectionView;
            }
            IndexableViewHolder holder = convertView != null
                    ? (IndexableViewHolder) convertView.getTag()
                    : adapter.createItemViewHolder(parent);
            // Storing the holder in the view's tag is what lets a recycled convertView be turned
            // back into its holder above.
            holder.itemView.setTag(holder);
            adapter.bindItem(holder, (IndexableEntity) row);
            return holder.itemView;
        }
    }
}
