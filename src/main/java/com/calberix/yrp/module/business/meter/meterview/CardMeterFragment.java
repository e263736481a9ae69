/*
 * Shows one meter card in a pager and records the readings typed into it. The fragment reads its
 * meter entry, period bounds, stalls name and position from its arguments. It shows a water field
 * for a row of type 4 and an electricity field for a row of type 5, and hides the layout that has
 * no row. Each typed reading is kept in two places: as an int in StoreUtils under the period,
 * meter name and type, and as a BOMeterCache entry in a set in CacheUtils under the period and
 * stalls name, a set that all cards given the same period and stalls name share. Saved readings
 * are written back into the fields after their watchers are attached, so restoring them also
 * refreshes the shared set.
 */
package com.calberix.yrp.module.business.meter.meterview;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.model.bo.BOMeterCache;
import com.calberix.yrp.model.meter.Meter;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.calberix.yrp.wrapper.viewpagercards.StatedFragment;
import com.library.util.StoreUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends StatedFragment and overrides its onSaveState and onRestoreState hooks to carry the text
 * of the two edit fields across recreation.
 */
public class CardMeterFragment extends StatedFragment {

    /**
     * Handed to the pager adapter through getCardView; it stays null until onCreateView has run.
     */
    private CardView cardView;

    /**
     * Hidden when the meter has a single row, and left visible when it has both a water row and an
     * electricity row.
     */
    private LinearLayout lastReadLayout;
    private LinearLayout waterLayout;           // 水
    private LinearLayout elecLayout;            // 电

    private TextView stallsNameView;            // 表名
    private TextView waterLastView;             // 上次抄表水
    private EditText waterEdit;                 // 输入本次水数
    private TextView elecLastView;              // 上次抄表电
    private EditText elecEdit;                  // 输入本次电数

    /**
     * Stalls name from the arguments. With the period bounds it forms the CacheUtils key of the
     * shared set, and it is stored on each BOMeterCache next to the meter's own name.
     */
    String stallsName;
    Meter.DataEntity.ListEntity meterData;      // 表实体数据
    String startTime;                           // 计量开始时间
    String endTime;                             // 计量结束时间
    /**
     * Position of this card in the adapter's list, passed into every BOMeterCache this card
     * creates.
     */
    int index;                                  // 角标


    /**
     * Views are bound before showData runs, because showData fills those views and attaches
     * watchers to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meter_adapter, container, false);

        cardView = (CardView) view.findViewById(R.id.meter_cardView);
        // Lets the card rise to eight times its resting elevation; a resting elevation of 2 gives
        // a maximum of 16.
        cardView.setMaxCardElevation(cardView.getCardElevation()
                * 8.0F);

        bindViews(view);
        showData();

        return view;
    }

    /**
     * Looks up the card's layouts, labels and edit fields by id in the inflated meter_adapter
     * layout.
     */
    private void bindViews(View view) {
        lastReadLayout = (LinearLayout) view.findViewById(R.id.meter_adapter_last_read_ll);
        waterLayout = (LinearLayout) view.findViewById(R.id.meter_adapter_water_ll);
        elecLayout = (LinearLayout) view.findViewById(R.id.meter_adapter_elec_ll);
        stallsNameView = (TextView) view.findViewById(R.id.meter_adapter_stalls_name);
        waterLastView = (TextView) view.findViewById(R.id.meter_adapter_last_read_water);
        waterEdit = (EditText) view.findViewById(R.id.meter_adapter_last_edit_water);
        elecLastView = (TextView) view.findViewById(R.id.meter_adapter_last_read_elec);
        elecEdit = (EditText) view.findViewById(R.id.meter_adapter_last_edit_elec);
    }

    /**
     * Returns null if it is called before onCreateView.
     */
    public CardView getCardView() {
        return cardView;
    }

    /**
     * 显示数据
     */
    private void showData() {
        // With no arguments the card shows nothing and adds nothing to the cache; the fields keep
        // their layout defaults.
        Bundle args = getArguments();
        if (args != null) {
            meterData = (Meter.DataEntity.ListEntity) args.getSerializable("data");
            startTime = args.getString("start_time");
            endTime = args.getString("end_time");
            stallsName = args.getString("stallsName");
            // Bundle.getInt returns 0 when the key is absent, so a card without an index is
            // treated as position 0.
            index = args.getInt("index");

            // A null meter entry leaves the card blank and writes nothing to CacheUtils or
            // StoreUtils.
            if (meterData != null) {
                // The card title comes from the meter entry, not from the stallsName argument.
                stallsNameView.setText(meterData.getStallsName());

                List<Meter.DataEntity.ListEntity.RowEntity> rows = meterData.getRow();

                // Only one-row and two-row meters are handled. A null list or any other count
                // shows the title with both input layouts but attaches no watchers and stores
                // nothing.
                if (rows != null) {

                    // 只有水或只有电
                    if (rows.size() == 1) {
                        // Declared final so the watcher below can find this row's cache entry by
                        // its record id.
                        final Meter.DataEntity.ListEntity.RowEntity rowEntity = rows.get(0);

                        // 水
                        if (4 == rowEntity.getType()) {

                            // 初始化数据
                            Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);
                            // The entry starts with reading -1, which this code uses for "no
                            // reading entered". With startTime "a", endTime "b" and stallsName
                            // "c", the shared set lives under the key "abc".
                            final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 4, -1, stallsName, meterData.getStallsName(), startTime, endTime, index);
                            // A missing set, or an empty one below, simply receives this entry and
                            // is put back under the key.
                            if (null == set) {
                                set = new HashSet<BOMeterCache>();
                                set.add(cache);
                                CacheUtils.put(startTime + endTime + stallsName, set);
                            } else {
                                if (set.size() == 0) {
                                    set.add(cache);
                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                } else {
                                    // The flag turns true as soon as any entry fails the match
                                    // below, even if another entry matched. In that case the new
                                    // entry is added as well.
                                    boolean isStallsNameAdd = false;
                                    for (BOMeterCache bometercache : set) {
                                        // An entry matches on type 4, the meter name, the stalls
                                        // name argument and both period bounds. A matching entry
                                        // is changed in place, not replaced.
                                        if (bometercache.getType() == 4 && bometercache.getStallsName().equals(meterData.getStallsName()) && bometercache.getStallsNameArr().equals(stallsName) && bometercache.getStartTime().equals(startTime) && bometercache.getEndTime().equals(endTime)) {
                                            // Resetting to -1 on every showData clears a reading
                                            // already in the set until the restore at the end of
                                            // this branch writes it back through the watcher. If
                                            // nothing was saved, the reading stays -1.
                                            bometercache.setReading(-1);
                                        } else {
                                            isStallsNameAdd = true;
                                        }
                                    }

                                    if (isStallsNameAdd) {
                                        set.add(cache);
                                    }

                                    // Puts the same set back under its key after the in-place
                                    // changes.
                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                }
                            }

                            // 隐藏电
                            lastReadLayout.setVisibility(View.GONE);
                            elecLayout.setVisibility(View.GONE);

                            // Concatenating with an empty string passes a String; setText with a
                            // bare int would be read as a resource id.
                            waterLastView.setText("" + rowEntity.getLastNum());

                            // The watcher is attached before the saved reading is restored below,
                            // so that restore also passes through afterTextChanged and updates the
                            // shared set.
                            waterEdit.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {

                                }

                                // Only afterTextChanged does any work. It runs after every edit
                                // and keeps StoreUtils and the shared set in step with the field.
                                @Override
                                public void afterTextChanged(Editable s) {

                                    if (!TextUtils.isEmpty(s.toString())) {

                                        // With startTime "a", endTime "b" and meter name "M1", the
                                        // water reading is kept under "abM14"; the electricity
                                        // watchers use the suffix "5" instead.
                                        String key = startTime + endTime + meterData.getStallsName() + "4";

                                        try {
                                            // Text that is not a valid int is stored as 0. For
                                            // example, "3000000000" overflows int, parseInt throws
                                            // and 0 is saved, while "0042" is saved as 42.
                                            StoreUtils.putInt(key, Integer.parseInt(s.toString()));
                                        } catch (Exception ex) {
                                            StoreUtils.putInt(key, 0);
                                        }
                                    }
                                    // The set is read again on every edit rather than captured at
                                    // setup, so it reflects whatever any card sharing the key put
                                    // there last.
                                    Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);

                                    if (TextUtils.isEmpty(s.toString())) {
                                        // Clearing the field sets the reading of the entry with
                                        // this row's record id to -1. If no such entry exists, the
                                        // blank BOMeterCache created here is the one given -1 and
                                        // added to the set.
                                        BOMeterCache bometercache = new BOMeterCache();
                                        for (BOMeterCache bCache : set) {
                                            if (rowEntity.getRecordId() == bCache.getRecordId()) {
                                                bometercache = bCache;
                                                break;
                                            }
                                        }
                                        // The entry is taken out before its reading changes and
                                        // added back after, so the HashSet files it under the hash
                                        // it has with the new reading.
                                        set.remove(bometercache);
                                        bometercache.setReading(-1);
                                        set.add(bometercache);
                                        // The stored int is dropped too, so StoreUtils no longer
                                        // holds a water reading for this meter and period.
                                        StoreUtils.remove(startTime + endTime + meterData.getStallsName() + "4");
                                        CacheUtils.put(startTime + endTime + stallsName, set);
                                    } else {
                                        // The new entry reads its value back from StoreUtils, so
                                        // text that failed to parse arrives here as 0.
                                        final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 4, StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "4"), stallsName, meterData.getStallsName(), startTime, endTime, index);

                                        if (null == set) {
                                            set = new HashSet<BOMeterCache>();
                                            set.add(cache);
                                            CacheUtils.put(startTime + endTime + stallsName, set);
                                        } else {
                                            if (set.size() == 0) {
                                                set.add(cache);
                                                CacheUtils.put(startTime + endTime + stallsName, set);
                                            } else {
                                                // This is the same merge as at setup, except that
                                                // matching entries take the stored reading instead
                                                // of -1.
                                                boolean isStallsNameAdd = false;
                                                for (BOMeterCache bometercache : set) {
                                                    if (bometercache.getType() == 4 && bometercache.getStallsName().equals(meterData.getStallsName()) && bometercache.getStallsNameArr().equals(stallsName) && bometercache.getStartTime().equals(startTime) && bometercache.getEndTime().equals(endTime)) {
                                                        // For example, typing "42" stores 42 under the water
                                                        // key, and each matching entry then gets reading 42.
                                                        bometercache.setReading(StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "4"));
                                                    } else {
                                                        isStallsNameAdd = true;
                                                    }
                                                }

                                                if (isStallsNameAdd) {
                                                    set.add(cache);
                                                }

                                                CacheUtils.put(startTime + endTime + stallsName, set);
                                            }
                                        }
                                    }
                                }
                            });

                            // Restores a reading saved earlier for this meter and period. Only
                            // values above -1 are put into the field, and doing so fires the
                            // watcher attached above.
                            int water = StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "4");
                            if (water > -1) {
                                waterEdit.setText("" + water);
                            }
                            // 只有电
                        } else if (5 == rowEntity.getType()) {

                            // 初始化数据
                            Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);
                            // The electricity setup repeats the water branch with type 5 entries
                            // and the store key suffix "5".
                            final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 5, -1, stallsName, meterData.getStallsName(), startTime, endTime, index);
                            if (null == set) {
                                set = new HashSet<BOMeterCache>();
                                set.add(cache);
                                CacheUtils.put(startTime + endTime + stallsName, set);
                            } else {
                                if (set.size() == 0) {
                                    set.add(cache);
                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                } else {
                                    boolean isStallsNameAdd = false;
                                    for (BOMeterCache bometercache : set) {
                                        if (bometercache.getType() == 5 && bometercache.getStallsName().equals(meterData.getStallsName()) && bometercache.getStallsNameArr().equals(stallsName) && bometercache.getStartTime().equals(startTime) && bometercache.getEndTime().equals(endTime)) {
                                            bometercache.setReading(-1);
                                        } else {
                                            isStallsNameAdd = true;
                                        }
                                    }

                                    if (isStallsNameAdd) {
                                        set.add(cache);
                                    }

                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                }
                            }

                            // 隐藏水
                            lastReadLayout.setVisibility(View.GONE);
                            waterLayout.setVisibility(View.GONE);
                            // 改变表名色值
                            stallsNameView
                                    .setTextColor(ContextCompat.getColor(getContext(),
                                            R.color.global_background));

                            // Shows the previous electricity reading as a String, for the same
                            // resource-id reason as the water label.
                            elecLastView.setText("" + rowEntity.getLastNum());

                            // Mirrors the single-row water watcher, with type 5 in the cache match
                            // and "5" at the end of the store key.
                            elecEdit.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    if (!TextUtils.isEmpty(s.toString())) {

                                        String key = startTime + endTime + meterData.getStallsName() + "5";

                                        try {
                                            // A value that cannot be parsed, such as one beyond
                                            // the int range, is stored as 0, as for water.
                                            StoreUtils.putInt(key, Integer.parseInt(s.toString()));
                                        } catch (Exception ex) {
                                            StoreUtils.putInt(key, 0);
                                        }
                                    }
                                    Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);

                                    // Clearing the field marks this row's entry, or a new blank
                                    // entry, with reading -1 and drops the stored int.
                                    if (TextUtils.isEmpty(s.toString())) {
                                        BOMeterCache bometercache = new BOMeterCache();
                                        for (BOMeterCache bCache : set) {
                                            if (rowEntity.getRecordId() == bCache.getRecordId()) {
                                                bometercache = bCache;
                                                break;
                                            }
                                        }
                                        set.remove(bometercache);
                                        bometercache.setReading(-1);
                                        set.add(bometercache);
                                        StoreUtils.remove(startTime + endTime + meterData.getStallsName() + "5");
                                        CacheUtils.put(startTime + endTime + stallsName, set);
                                    } else {
                                        // Non-empty text builds an entry whose reading is the
                                        // value just stored, or 0 if parsing failed.
                                        final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 5, StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "5"), stallsName, meterData.getStallsName(), startTime, endTime, index);

                                        if (null == set) {
                                            set = new HashSet<BOMeterCache>();
                                            set.add(cache);
                                            CacheUtils.put(startTime + endTime + stallsName, set);
                                        } else {
                                            if (set.size() == 0) {
                                                set.add(cache);
                                                CacheUtils.put(startTime + endTime + stallsName, set);
                                            } else {
                                                boolean isStallsNameAdd = false;
                                                for (BOMeterCache bometercache : set) {
                                                    // Matching type 5 entries take the stored reading in
                                                    // place; the new entry is added as well if any entry
                                                    // in the set failed to match.
                                                    if (bometercache.getType() == 5 && bometercache.getStallsName().equals(meterData.getStallsName()) && bometercache.getStallsNameArr().equals(stallsName) && bometercache.getStartTime().equals(startTime) && bometercache.getEndTime().equals(endTime)) {
                                                        bometercache.setReading(StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "5"));
                                                    } else {
                                                        isStallsNameAdd = true;
                                                    }
                                                }

                                                if (isStallsNameAdd) {
                                                    set.add(cache);
                                                }

                                                CacheUtils.put(startTime + endTime + stallsName, set);
                                            }
                                        }
                                    }
                                }
                            });

                            // As in the water branch, a saved value above -1 is put into the
                            // field, which fires the watcher and refreshes the shared set.
                            int elec = StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "5");
                            if (elec > -1) {
                                elecEdit.setText("" + elec);
                            }

                        }
                    }

                    // 有水电
                    if (rows.size() == 2) {
                        // Both rows are handled in list order and neither layout is hidden. If the
                        // same type appears in both rows, a second watcher is attached to the same
                        // field.
                        for (final Meter.DataEntity.ListEntity.RowEntity rowEntity :
                                rows) {

                            if (4 == rowEntity.getType()) {

                                Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);
                                // The initial entry and merge are the same as in the single-row
                                // water branch.
                                final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 4, -1, stallsName, meterData.getStallsName(), startTime, endTime, index);
                                if (null == set) {
                                    set = new HashSet<BOMeterCache>();
                                    set.add(cache);
                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                } else {
                                    if (set.size() == 0) {
                                        set.add(cache);
                                        CacheUtils.put(startTime + endTime + stallsName, set);
                                    } else {
                                        boolean isStallsNameAdd = false;
                                        for (BOMeterCache bometercache : set) {
                                            if (bometercache.getType() == 4 && bometercache.getStallsName().equals(meterData.getStallsName()) && bometercache.getStallsNameArr().equals(stallsName) && bometercache.getStartTime().equals(startTime) && bometercache.getEndTime().equals(endTime)) {
                                                bometercache.setReading(-1);
                                            } else {
                                                isStallsNameAdd = true;
                                            }
                                        }

                                        if (isStallsNameAdd) {
                                            set.add(cache);
                                        }

                                        CacheUtils.put(startTime + endTime + stallsName, set);
                                    }
                                }

                                // Unlike the single-row case, lastReadLayout stays visible here,
                                // so both previous readings are shown together.
                                waterLastView.setText("" + rowEntity.getLastNum());

                                waterEdit.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start,
                                                              int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                        if (!TextUtils.isEmpty(s.toString())) {

                                            String key = startTime + endTime + meterData.getStallsName() + "4";

                                            try {
                                                StoreUtils.putInt(key, Integer.parseInt(s.toString()));
                                            } catch (Exception ex) {
                                                // Unlike the other watchers, this one also prints
                                                // the parse failure before it falls back to 0.
                                                ex.printStackTrace();
                                                StoreUtils.putInt(key, 0);
                                            }
                                        }
                                        Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);

                                        if (TextUtils.isEmpty(s.toString())) {
                                            BOMeterCache bometercache = new BOMeterCache();
                                            for (BOMeterCache bCache : set) {
                                                if (rowEntity.getRecordId() == bCache.getRecordId()) {
                                                    bometercache = bCache;
                                                    break;
                                                }
                                            }
                                            set.remove(bometercache);
                                            bometercache.setReading(-1);
                                            set.add(bometercache);
                                            StoreUtils.remove(startTime + endTime + meterData.getStallsName() + "4");
                                            CacheUtils.put(startTime + endTime + stallsName, set);
                                        } else {

                                            // This watcher replaces instead of merging: the first
                                            // entry found with the same record id is removed and
                                            // the new entry is added, so that row's entry carries
                                            // the stored reading.
                                            final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 4, StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "4"), stallsName, meterData.getStallsName(), startTime, endTime, index);

                                            if (null != set) {
                                                // The search runs over a second read of the same
                                                // key, and the entry it finds is removed from set.
                                                Set<BOMeterCache> localCache = CacheUtils.get(startTime + endTime + stallsName);
                                                boolean isDel = false;
                                                BOMeterCache delCache = null;
                                                for (BOMeterCache bCache : localCache) {
                                                    if (cache.getRecordId() == bCache.getRecordId()) {
                                                        isDel = true;
                                                        delCache = bCache;
                                                        break;
                                                    }
                                                }
                                                // If no entry has this record id, only the add takes
                                                // place.
                                                if (isDel) {
                                                    set.remove(delCache);
                                                }
                                                set.add(cache);
                                                CacheUtils.put(startTime + endTime + stallsName, set);
                                            } else {
                                                set = new HashSet<BOMeterCache>();
                                                set.add(cache);
                                                CacheUtils.put(startTime + endTime + stallsName, set);
                                            }
                                        }
                                    }
                                });

                                // A saved water reading above -1 is put back into the field and
                                // passes through the replacing watcher above.
                                int water = StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "4");
                                if (water > -1) {
                                    waterEdit.setText("" + water);
                                }
                                // 电表
                            } else if (5 == rowEntity.getType()) {

                                Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);
                                // The initial electricity entry and merge are the same as in the
                                // single-row electricity branch.
                                final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 5, -1, stallsName, meterData.getStallsName(), startTime, endTime, index);
                                if (null == set) {
                                    set = new HashSet<BOMeterCache>();
                                    set.add(cache);
                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                } else {
                                    if (set.size() == 0) {
                                        set.add(cache);
                                        CacheUtils.put(startTime + endTime + stallsName, set);
                                    } else {
                                        boolean isStallsNameAdd = false;
                                        for (BOMeterCache bometercache : set) {
                                            if (bometercache.getType() == 5 && bometercache.getStallsName().equals(meterData.getStallsName()) && bometercache.getStallsNameArr().equals(stallsName) && bometercache.getStartTime().equals(startTime) && bometercache.getEndTime().equals(endTime)) {
                                                bometercache.setReading(-1);
                                            } else {
                                                isStallsNameAdd = true;
                                            }
                                        }

                                        if (isStallsNameAdd) {
                                            set.add(cache);
                                        }

                                        CacheUtils.put(startTime + endTime + stallsName, set);
                                    }
                                }

                                elecLastView.setText("" + rowEntity.getLastNum());

                                // Uses the merge logic of the single-row electricity watcher, not
                                // the replace logic of the water watcher just above.
                                elecEdit.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start,
                                                              int before, int count) {

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                        if (!TextUtils.isEmpty(s.toString())) {

                                            // With meter name "M1" and period "a" to "b", this
                                            // reading is kept under "abM15".
                                            String key = startTime + endTime + meterData.getStallsName() + "5";

                                            try {
                                                StoreUtils.putInt(key, Integer.parseInt(s.toString()));
                                            } catch (Exception ex) {
                                                StoreUtils.putInt(key, 0);
                                            }
                                        }
                                        Set<BOMeterCache> set = CacheUtils.get(startTime + endTime + stallsName);

                                        // Clearing the field sets the reading of this row's entry
                                        // to -1 and drops the stored int, as in the other
                                        // watchers.
                                        if (TextUtils.isEmpty(s.toString())) {
                                            BOMeterCache bometercache = new BOMeterCache();
                                            for (BOMeterCache bCache : set) {
                                                if (rowEntity.getRecordId() == bCache.getRecordId()) {
                                                    bometercache = bCache;
                                                    break;
                                                }
                                            }
                                            set.remove(bometercache);
                                            bometercache.setReading(-1);
                                            set.add(bometercache);
                                            StoreUtils.remove(startTime + endTime + meterData.getStallsName() + "5");
                                            CacheUtils.put(startTime + endTime + stallsName, set);
                                        } else {

                                            final BOMeterCache cache = new BOMeterCache(rowEntity.getRecordId(), rowEntity.getLastNum(), 5, StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "5"), stallsName, meterData.getStallsName(), startTime, endTime, index);

                                            if (null == set) {
                                                set = new HashSet<BOMeterCache>();
                                                set.add(cache);
                                                CacheUtils.put(startTime + endTime + stallsName, set);
                                            } else {
                                                if (set.size() == 0) {
                                                    set.add(cache);
                                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                                } else {
                                                    boolean isStallsNameAdd = false;
                                                    if (set.size() > 0) {
                                                        for (BOMeterCache bometercache : set) {
                                                            if (bometercache.getType() == 5 && bometercache.getStallsName().equals(meterData.getStallsName()) && bometercache.getStallsNameArr().equals(stallsName) && bometercache.getStartTime().equals(startTime) && bometercache.getEndTime().equals(endTime)) {
                                                                // Matching entries take the value just stored, or 0
                                                                // if the text could not be parsed.
                                                                bometercache.setReading(StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "5"));
                                                            } else {
                                                                isStallsNameAdd = true;
                                                            }
                                                        }
                                                    }
                                                    if (isStallsNameAdd) {
                                                        set.add(cache);
                                                    }

                                                    CacheUtils.put(startTime + endTime + stallsName, set);
                                                }
                                            }
                                        }
                                    }
                                });

                                // A saved electricity reading above -1 is put back into the field,
                                // firing the watcher above.
                                int elec = StoreUtils.getInt(startTime + endTime + meterData.getStallsName() + "5");
                                if (elec > -1) {
                                    elecEdit.setText("" + elec);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts back the text saved in onSaveState. setText runs any watcher already attached to the
     * field, so a restored reading is also written to StoreUtils and the shared set.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        waterEdit.setText(savedInstanceState.getString("water"));
        elecEdit.setText(savedInstanceState.getString("elec"));
    }

    /**
     * Both fields are saved, including the one hidden on a single-row card.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putString("water", waterEdit.getText().toString());
        outState.putString("elec", elecEdit.getText().toString());
    }
}
