/*
 * Shows one patrol record as a card: its title, a page indicator, and every option of the record.
 * The chosen option is highlighted and shows its picture and remark. The record and the total
 * record count arrive as fragment arguments set by CardPatrolBrowseFragmentPagerAdapter. initData
 * turns each row into a BOTransRecord, marking the row whose optionsId equals the record's
 * selectOptions, and initAdapter binds those to the list; updatePageIndex rewrites the indicator
 * and getCardView exposes the card to the pager adapter.
 */
package com.calberix.yrp.module.business.patrol.records.browse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.model.bo.BOTransRecord;
import com.calberix.yrp.model.patrol.PatrolRecordList;
import com.calberix.yrp.widget.MyListView;
import com.calberix.yrp.widget.RoundedImageView;
import com.calberix.yrp.wrapper.viewpagercards.StatedFragment;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.photopicker.intent.PhotoPreviewOnlyIntent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：巡防项浏览页面
 */
public class CardPatrolBrowseFragment extends StatedFragment {

    private TextView titleView;
    private PatrolRecordList.DataEntity.ListEntity entity;
    private MyListView listView;
    private CommonAdapter<BOTransRecord> adapter;
    private List<BOTransRecord> records;
    private CardView cardView;
    private TextView pageIndicator;
    private int dataSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_patrol_browse, container, false);

        this.cardView = (CardView) v.findViewById(R.id.cardView);
        // 层次越高，阴影就越重
        this.cardView.setMaxCardElevation(this.cardView.getCardElevation() * 8.0F);

        this.listView = (MyListView) v.findViewById(R.id.lv_browse);
        this.pageIndicator = (TextView) v.findViewById(R.id.tv_indicator);
        this.titleView = (TextView) v.findViewById(R.id.tv_title);

        // Must run after pageIndicator and listView are found, because initData writes the
        // indicator and attaches the adapter.
        initData();

        this.titleView.setText(this.entity.getTitle());

        return v;
    }

    /**
     * Null until onCreateView has run.
     */
    public CardView getCardView() {

        return cardView;
    }

    // 更新viewpager的页码
    public void updatePageIndex(int currentPosition){

        // Takes a 1-based position from the caller, so with 7 records, passing 3 shows "3/7".
        this.pageIndicator.setText(currentPosition + "/" + this.dataSize);
    }

    private void initData() {

        Bundle arguments = getArguments();
        // Without arguments no records are built and no adapter is attached.
        if (arguments == null) {

            return;
        }

        this.entity = (PatrolRecordList.DataEntity.ListEntity) arguments.getSerializable("data");
        // Total number of records in the pager, used only for the indicator text, which starts at
        // "1/N".
        this.dataSize = arguments.getInt("dataListSize");
        this.pageIndicator.setText("1/" + this.dataSize);

        records = new ArrayList<>();
        // One BOTransRecord is made per row, in row order; only the selected row carries the
        // record's image and remark, and only when that row allows them.
        for (PatrolRecordList.DataEntity.ListEntity.RowEntity row : this.entity.getRow()) {

            BOTransRecord record = new BOTransRecord();

            // 选中了哪一条数据
            if (row.getOptionsId() == this.entity.getSelectOptions()) {

                // 图片
                if (1 == row.getIsImg()) {

                    record.setSelectImage(this.entity.getSelectImage());
                }
                // 文字记录
                if (1 == row.getIsRemark()) {

                    record.setSelectRemark(this.entity.getSelectRemark());
                }

                record.setSelected(true);
            } else {

                record.setSelected(false);
            }

            // 可选操作
            record.setIsFollow(row.getIsFollow());
            record.setIsImg(row.getIsImg());
            record.setIsRemark(row.getIsRemark());

            record.setOptionsId(row.getOptionsId());
            record.setOptionsName(row.getOptionsName());
            record.setScore(row.getScore());

            records.add(record);
        }


        initAdapter();
    }


    private void initAdapter() {

        adapter = new CommonAdapter<BOTransRecord>(CardPatrolBrowseFragment.this.getActivity(),
                R.layout.layout_lv_patrol_record, records) {

            @Override
            protected void convert(ViewHolder aViewHolder, final BOTransRecord record) {

                aViewHolder.setText(R.id.tv_option, record.getOptionsName());
                CheckBox box = aViewHolder.getView(R.id.cb_choice);

                // Selected rows get a highlighted background and text color and a checked box,
                // then show a picture and a remark as the option's flags allow; unselected rows
                // get the plain colors and hide the picture container.
                if (record.isSelected()) {// 选项被选中

                    aViewHolder.setBackgroundColor(R.id.rl_body, Color.parseColor("#F8F8F8"));
                    aViewHolder.setTextColor(R.id.tv_option, Color.parseColor("#48C256"));
                    box.setChecked(true);

                    // 需要图片，加载选中的图片
                    if (1 == record.getIsImg()) {
                        // 图片选项
                        aViewHolder.setVisible(R.id.cl_pictures, true);
                        aViewHolder.setVisible(R.id.iv_icon, true);
                        RoundedImageView imageIconView = aViewHolder.getView(R.id.iv_icon);

                        // With an image URL, Picasso loads it scaled to fit a 120 by 120 box and a
                        // tap opens a preview of that image; without one, the placeholder drawable
                        // is shown and no tap handler is set here.
                        if (!TextUtils.isEmpty(record.getSelectImage())) {
                            Picasso.with(CardPatrolBrowseFragment.this.getActivity())
                                    .load(record.getSelectImage())
                                    .placeholder(R.drawable.ic_default_pulltorefresh_listview)
                                    .resize(120, 120)
                                    .centerInside()
                                    .into(imageIconView);

                            imageIconView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    PhotoPreviewOnlyIntent intent =
                                            new PhotoPreviewOnlyIntent(CardPatrolBrowseFragment.this.getContext());
                                    // The preview list holds only the selected image, so starting
                                    // at item 0 shows it.
                                    intent.setCurrentItem(0);
                                    intent.setPhotoPaths(new ArrayList<String>() {
                                        {
                                            add(record.getSelectImage());
                                        }
                                    });
                                    CardPatrolBrowseFragment.this.startActivity(intent);
                                }
                            });
                        } else {
                            imageIconView.setImageResource(R.drawable.ic_default_pulltorefresh_listview);
                        }
                    } else {

                        aViewHolder.setVisible(R.id.iv_icon, false);
                    }

                    // 需要文字
                    if (1 == record.getIsRemark()) {
                        // 文字选项
                        aViewHolder.setVisible(R.id.cl_pictures, true);
                        aViewHolder.setVisible(R.id.rl_result, true);
                        aViewHolder.setVisible(R.id.tv_remark, true);
                        aViewHolder.setText(R.id.tv_remark, record.getSelectRemark());
                    } else {

                        aViewHolder.setVisible(R.id.rl_result, false);
                        aViewHolder.setVisible(R.id.tv_remark, false);
                    }

                } else {// 没有被选中

                    box.setChecked(false);
                    aViewHolder.setBackgroundColor(R.id.rl_body, Color.parseColor("#FFFFFF"));
                    aViewHolder.setTextColor(R.id.tv_option, Color.parseColor("#999999"));
                    aViewHolder.setVisible(R.id.cl_pictures, false);
                }
            }
        };

        this.listView.setAdapter(adapter);
    }


    /**
     * Both state hooks only defer to StatedFragment and store nothing of their own.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    protected void onSaveState(Bundle savedInstanceState) {
        super.onSaveState(savedInstanceState);
    }
}
