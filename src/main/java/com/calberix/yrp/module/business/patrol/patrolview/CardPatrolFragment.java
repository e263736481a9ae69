/*
 * Shows one patrol check item as a card with a title, a progress label and a list of options the
 * user can select. The options come from the "data" argument and are merged with a cached list of
 * BOTransPatrol stored under a key built from the cached mission and item ids. The adapter renders
 * each row and, on every bind of the selected row, writes the chosen option, photo path and remark
 * back into that cache. Photos are taken, picked or previewed through startActivityForResult with
 * request codes 1, 10 and 20. pendingOptionId ties each result to an option and survives
 * recreation together with the capture path.
 */
package com.calberix.yrp.module.business.patrol.patrolview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberix.yrp.R;
import com.calberix.yrp.model.bo.BOPatrol;
import com.calberix.yrp.model.bo.BOTransPatrol;
import com.calberix.yrp.model.patrol.CheckObject;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.widget.MyListView;
import com.calberix.yrp.widget.RoundedImageView;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.calberix.yrp.wrapper.viewpagercards.StatedFragment;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;
import com.library.photopicker.PhotoCaptureHelper;
import com.library.photopicker.SelectMode;
import com.library.photopicker.intent.PhotoPickerIntent;
import com.library.photopicker.intent.PhotoPreviewIntent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * StatedFragment supplies the onSaveState and onRestoreState hooks used below to carry
 * pendingOptionId and the capture path across recreation.
 */
public class CardPatrolFragment extends StatedFragment {
    /**
     * Read from the "data" argument. It stays null when there are no arguments or no such entry,
     * and then onCreateView returns the bare layout without a title, adapter or image loader.
     */
    CheckObject.DataEntity.ListEntity patrolData;

    private CardView cardView;
    private TextView progressView;
    private TextView titleView;
    /**
     * Comes from the "dataListSize" argument and is the denominator of the progress label.
     */
    private int totalCount;
    private MyListView listView;

    /**
     * Holds one BOPatrol per row of patrolData, in row order. It backs the adapter.
     */
    private List<BOPatrol> patrolList;

    /**
     * Taken from patrolData. An option whose id equals it gets true as the last constructor
     * argument when its BOPatrol is built.
     */
    private int selectOptionsId;
    /**
     * Options currently counted as chosen. Clicks and default handling clear the set before
     * adding, so those paths leave a single entry. The cache restore adds every option that
     * matches a cached row. Most later lookups scan this set by option id or item id.
     */
    Set<BOPatrol> selectedPatrols = new HashSet<>();
    CommonAdapter<BOPatrol> adapter;

    /**
     * Built on the first showPopup call and reused for every later one.
     */
    PopupWindow popupWindow;

    /**
     * A new helper is created on each take-photo tap. It is null after the fragment is recreated,
     * which is why savedPhotoPath is kept as a fallback.
     */
    PhotoCaptureHelper photoPicker;

    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;

    /**
     * Option id whose photo action is in progress. It is set before the popup or the preview
     * opens, and onActivityResult uses it to find the target in selectedPatrols. While it is 0,
     * the adapter falls back to each option's cached image. It is reset to 0 only on an OK result
     * with an unrecognised request code.
     */
    int pendingOptionId;
    /**
     * Capture path restored from saved state. It is used whenever photoPicker is null.
     */
    String savedPhotoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_view_patrol, container, false);

        cardView = (CardView) view.findViewById(R.id.cardView_patrol);
        // Sets the maximum elevation to eight times the current one, for example 2 becomes a
        // maximum of 16. CardView reserves padding for the maximum, so later elevation changes up
        // to that value fit inside the card.
        cardView.setMaxCardElevation(cardView.getCardElevation() * 8);

        listView = (MyListView) view.findViewById(R.id.list_options);
        progressView = (TextView) view.findViewById(R.id.text_progress);
        titleView = (TextView) view.findViewById(R.id.textView_num_title);

        // 从bundle中读取选项数据
        loadPatrolData();
        // Without item data the image loader fields stay null, and the title and list are left
        // unset.
        if (patrolData == null) {
            return view;
        }

        titleView.setText(patrolData.getTitle());

        // The adapter was already attached inside loadPatrolData, but convert runs during later
        // layout passes, after imageLoader and imageOptions are set here.
        imageLoader = ImageLoader.getInstance();

        // The app logo is shown while loading, for an empty URI and on failure. Results are cached
        // in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_logo)
                .showImageForEmptyUri(R.drawable.app_logo)
                .showImageOnFail(R.drawable.app_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return view;
    }

    @Override
    protected void onSaveState(Bundle savedInstanceState) {
        super.onSaveState(savedInstanceState);
        // Both values are written on every save, so the path restored earlier is saved again and
        // survives more than one recreation.
        savedInstanceState.putInt("pendingOptionId", pendingOptionId);
        // Prefers the live helper's path and otherwise keeps the path restored earlier.
        savedInstanceState.putString("photoPath", photoPicker != null ? photoPicker.getPhotoPath() : savedPhotoPath);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        pendingOptionId = savedInstanceState.getInt("pendingOptionId");
        savedPhotoPath = savedInstanceState.getString("photoPath");
    }

    public CardView getCardView() {
        return cardView;
    }

    public void updateProgress(int progress) {
        // Needs onCreateView to have run so that progressView exists. For example, progress 3 with
        // 10 items shows "3/10".
        progressView.setText(progress + "/" + totalCount);
    }

    /**
     * Called from onCreateView after the views are found, because it writes progressView and
     * attaches the adapter to listView.
     */
    private void loadPatrolData() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Reads the item passed as a Serializable under "data". A missing entry leads to the
            // toast below and no list.
            patrolData = (CheckObject.DataEntity.ListEntity)bundle.getSerializable("data");
            if (patrolData == null) {
                ToastUtil.showToast(getContext(), "数据异常，请稍后再试");
            } else {
                selectOptionsId = patrolData.getSelectOptions();
                totalCount = bundle.getInt("dataListSize");
                // The label starts at the first item. Later positions are set through
                // updateProgress.
                progressView.setText("1" + "/" + totalCount);

                // 获取缓存，进行还原选项状态
                List<BOTransPatrol> listCache = (List<BOTransPatrol>)CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                patrolList = new ArrayList<>();
                for (CheckObject.DataEntity.ListEntity.RowEntity result : patrolData.getRow()) {

                    // The last argument is true only for the option whose id equals
                    // selectOptionsId.
                    BOPatrol patrol = new BOPatrol(
                            result.getIsFollow(),
                            result.getIsImg(),
                            result.getIsRemark(),
                            result.getOptionsId(),
                            result.getOptionsName(),
                            result.getScore(),
                            selectOptionsId == result.getOptionsId()
                    );
                    // For each cached entry with this item's id, if the option id of its first row
                    // equals this option's id, the cached option id, image path and remark are
                    // copied onto the option, which is then checked and added to selectedPatrols.
                    // For example, a cached entry for item 7 whose first row has option 3 restores
                    // option 3 of item 7.
                    for (BOTransPatrol patrol2 : listCache) {
                        if (patrol2.getRow() != null) {
                            if (patrol2.getRow().get(0) != null) {
                                if (patrolData.getItemId() == patrol2.getItemId()) {
                                    if (patrol.getOptionsId() == patrol2.getRow().get(0).getOptionsId()) {
                                        patrol.setCacheOptionsId(patrol2.getRow().get(0).getOptionsId());
                                        patrol.setCacheSelectedImg(patrol2.getSelectImage());
                                        patrol.setCacheRemark(patrol2.getSelectRemark());
                                        patrol.setItemId(patrol2.getItemId());
                                        patrol.setChecked(true);
                                        selectedPatrols.add(patrol);
                                    }
                                }
                            }
                        }
                    }
                    patrolList.add(patrol);
                }
                // Runs only after patrolList is fully built, because the adapter takes that list
                // directly.
                setupAdapter();
            }
        }
    }

    private void setupAdapter() {
        // convert runs for each visible row on every layout and every notifyDataSetChanged call.
        // Besides rendering the row, it rewrites the cache for the selected row.
        adapter = new CommonAdapter<BOPatrol>(getActivity(), R.layout.item_patrol_option, patrolList) {
            @Override
            protected void convert(final ViewHolder holder, final BOPatrol patrol) {

                holder.setText(R.id.text_option_name, patrol.getOptionsName());

                // Starts with the photo and remark block hidden, because a recycled row view would
                // otherwise keep the visibility from its previous option.
                holder.setVisible(R.id.list_patrol_images, false);

                final CheckBox box = holder.getView(R.id.button_select_option);

                // 点击选项选中
                holder.setOnClickListener(R.id.list_option, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        box.setChecked(true);
                        if (box.isChecked()) {
                            patrol.setChecked(true);
                            if (selectedPatrols.size() > 0) {
                                selectedPatrols.clear();
                            }
                            selectedPatrols.add(patrol);
                        }
                        // 刷新UI
                        adapter.notifyDataSetChanged();
                    }
                });

                // 判断默认选中选项
                if (selectedPatrols.size() == 0 && patrol.isDefaultChecked()) {
                    patrol.setChecked(true);
                    if (selectedPatrols.size() > 0) {
                        selectedPatrols.clear();
                    }
                    selectedPatrols.add(patrol);
                    adapter.notifyDataSetChanged();
                }

                // 选项选中后状态
                for (BOPatrol patrol1 : selectedPatrols) {
                    if (patrol1.getOptionsId() != patrol.getOptionsId()) {
                        box.setChecked(false);
                        holder.setTextColor(R.id.text_option_name, Color.parseColor("#666666"));
                        holder.setBackgroundColor(R.id.line_bottom, Color.parseColor("#FFFFFF"));
                    } else {
                        box.setChecked(patrol1.isChecked());
                        if (patrol1.isChecked()) {
                            holder.setTextColor(R.id.text_option_name, Color.parseColor("#48C256"));
                            holder.setBackgroundColor(R.id.line_bottom, Color.parseColor("#F8F8F8"));

                            // 缓存中读取list，遍历，找到item相同的替换row
                            List<BOTransPatrol> listCache =
                                    (List<BOTransPatrol>) CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                            for (BOTransPatrol patrol2 : listCache) {
                                if (patrolData.getItemId() == patrol2.getItemId()) {
                                    BOTransPatrol.RowEntity rowEntity = new BOTransPatrol.RowEntity();
                                    rowEntity.setIsFollow(patrol.getIsFollow());
                                    rowEntity.setIsImg(patrol.getIsImg());
                                    rowEntity.setIsRemark(patrol.getIsRemark());
                                    rowEntity.setOptionsId(patrol.getOptionsId());
                                    rowEntity.setOptionsName(patrol.getOptionsName());
                                    rowEntity.setScore(patrol.getScore());
                                    List<BOTransPatrol.RowEntity> rowEntities = new ArrayList<BOTransPatrol.RowEntity>();
                                    rowEntities.add(rowEntity);
                                    patrol2.setRow(rowEntities);
                                    break;
                                }
                            }
                            // 保存缓存
                            CacheUtils.putObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"), listCache);

                            // 是否拍照
                            if (1 == patrol.getIsImg()) {
                                // 1是，显示上传图片
                                holder.setVisible(R.id.list_patrol_images, true);
                                holder.setVisible(R.id.area_images, true);
                                holder.setVisible(R.id.img_patrol, true);
                                holder.setVisible(R.id.text_img_patrol, true);

                                final RoundedImageView imgPatrolImg = holder.getView(R.id.img_patrol);
                                // While a photo action is pending, only the entry with
                                // pendingOptionId counts. A non-empty url is displayed and stored
                                // as the cached selectImage, and an empty url shows the
                                // placeholder and clears the cached path. With no pending action,
                                // the first entry's cached image decides in the same way. Each
                                // handled case breaks out after the first entry.
                                for (BOPatrol patrol2 : selectedPatrols) {
                                    if (pendingOptionId != 0) {
                                        if (patrol2.getOptionsId() == pendingOptionId) {
                                            if (!TextUtils.isEmpty(patrol2.getUrl())) {
                                                imageLoader.displayImage("file:///" + patrol2.getUrl(), imgPatrolImg, imageOptions);

                                                // 保存图片地址缓存
                                                List<BOTransPatrol> listCache2 =
                                                        (List<BOTransPatrol>) CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                                                for (BOTransPatrol patrol3 : listCache2) {
                                                    if (patrolData.getItemId() == patrol3.getItemId()) {
                                                        patrol3.setSelectImage(patrol2.getUrl());
                                                        break;
                                                    }
                                                }
                                                CacheUtils.putObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"), listCache2);

                                                break;
                                            } else {
                                                imgPatrolImg.setImageResource(R.drawable.icon_patrol_img);

                                                // 删除图片地址缓存
                                                List<BOTransPatrol> listCache2 =
                                                        (List<BOTransPatrol>) CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                                                for (BOTransPatrol patrol3 : listCache2) {
                                                    if (patrolData.getItemId() == patrol3.getItemId()) {
                                                        patrol3.setSelectImage("");
                                                        break;
                                                    }
                                                }
                                                CacheUtils.putObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"), listCache2);

                                                break;
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(patrol2.getCacheSelectedImg())) {
                                            imageLoader.displayImage("file:///" + patrol2.getCacheSelectedImg(), imgPatrolImg, imageOptions);

                                            // 保存图片地址缓存
                                            List<BOTransPatrol> listCache2 =
                                                    (List<BOTransPatrol>) CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                                            for (BOTransPatrol patrol3 : listCache2) {
                                                if (patrolData.getItemId() == patrol3.getItemId()) {
                                                    patrol3.setSelectImage(patrol2.getCacheSelectedImg());
                                                    break;
                                                }
                                            }
                                            CacheUtils.putObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"), listCache2);

                                            break;
                                        } else {
                                            imgPatrolImg.setImageResource(R.drawable.icon_patrol_img);

                                            // 删除图片地址缓存
                                            List<BOTransPatrol> listCache2 =
                                                    (List<BOTransPatrol>) CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                                            for (BOTransPatrol patrol3 : listCache2) {
                                                if (patrolData.getItemId() == patrol3.getItemId()) {
                                                    patrol3.setSelectImage("");
                                                    break;
                                                }
                                            }
                                            CacheUtils.putObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"), listCache2);

                                            break;
                                        }
                                    }
                                }

                                // Tapping the image finds the selected entry for this option. With
                                // no cached image it opens the capture or album popup. Otherwise
                                // it opens a preview of that single path with request code 20.
                                // Both cases set pendingOptionId so that the result reaches this
                                // option.
                                imgPatrolImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (final BOPatrol patrol2 : selectedPatrols) {
                                            if (patrol2.getOptionsId() == patrol.getOptionsId()) {
                                                if (TextUtils.isEmpty(patrol2.getCacheSelectedImg())) {
                                                    // 弹出拍照照片选项
                                                    pendingOptionId = patrol.getOptionsId();
                                                    showPopup(imgPatrolImg, patrol.getOptionsId());
                                                } else {
                                                    // 查看大图
                                                    patrol2.setImagePaths(new ArrayList<String>() {{
                                                        add(patrol2.getCacheSelectedImg());
                                                    }});
                                                    pendingOptionId = patrol.getOptionsId();
                                                    PhotoPreviewIntent intent = new PhotoPreviewIntent(CardPatrolFragment.this.getContext());
                                                    intent.setCurrentItem(0);
                                                    intent.setPhotoPaths(patrol2.getImagePaths());
                                                    CardPatrolFragment.this.startActivityForResult(intent, 20);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                });

                                // Matches by item id, which in this class is assigned to a
                                // BOPatrol only during the cache restore in loadPatrolData.
                                for (BOPatrol patrol2 : selectedPatrols) {
                                    if (patrol.getItemId() == patrol2.getItemId()) {
                                        if (!TextUtils.isEmpty(patrol2.getCacheSelectedImg())) {
                                            imageLoader.displayImage("file:///" + patrol2.getCacheSelectedImg(), imgPatrolImg, imageOptions);
                                        }
                                    }
                                }
                            } else {
                                // 0否,不显示上传图片
                                holder.setVisible(R.id.area_images, false);
                                holder.setVisible(R.id.img_patrol, false);
                                holder.setVisible(R.id.text_img_patrol, false);
                            }

                            // An isRemark value of 1 shows the reason input and its
                            // remaining-character counter.
                            if (1 == patrol.getIsRemark()) {
                                holder.setVisible(R.id.list_patrol_images, true);
                                holder.setVisible(R.id.area_images, true);
                                holder.setVisible(R.id.edit_reason, true);
                                holder.setVisible(R.id.reason, true);
                                final EditText editText = holder.getView(R.id.edit_reason);
                                // The tag holds the watcher attached at the last bind. Removing it
                                // first keeps watchers from stacking on a recycled EditText.
                                if (editText.getTag() instanceof TextWatcher) {
                                    editText.removeTextChangedListener((TextWatcher) editText.getTag());
                                }
                                editText.setTag(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // The trimmed text is both counted and cached. For
                                        // example, "  abc " counts as 3, shows "还能输入47个字" and
                                        // stores "abc".
                                        String msg = s.toString().trim();
                                        int length = msg.length();
                                        holder.setText(R.id.tv_laveReason, "还能输入" + (50 - length) + "个字");

                                        // 保存填写原因缓存
                                        List<BOTransPatrol> listCache =
                                                (List<BOTransPatrol>) CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                                        for (BOTransPatrol patrol2 : listCache) {
                                            if (patrolData.getItemId() == patrol2.getItemId()) {
                                                patrol2.setSelectRemark(msg);
                                                break;
                                            }
                                        }
                                        CacheUtils.putObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"), listCache);
                                    }
                                });
                                // The watcher is attached before the cached remark is filled in
                                // below. Restoring the remark therefore also writes it back into
                                // the cache.
                                editText.addTextChangedListener((TextWatcher) editText.getTag());

                                // The field is filled from the cache only while it is empty, so a
                                // rebind does not overwrite text the user is typing.
                                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    for (BOPatrol patrol2 : selectedPatrols) {
                                        if (patrol.getItemId() == patrol2.getItemId()) {
                                            if (!TextUtils.isEmpty(patrol2.getCacheRemark())) {
                                                editText.setText(patrol2.getCacheRemark());
                                            }
                                        }
                                    }
                                }
                            } else {
                                // 0否，输入原因区隐藏
                                holder.setVisible(R.id.area_images, false);
                                holder.setVisible(R.id.edit_reason, false);
                                holder.setVisible(R.id.reason, false);
                            }
                            // Ends the bind once the selected row is rendered, so no further
                            // selected entries are examined.
                            return;
                        } else {
                            // 存在默认选中，但当前非默认选中
                            // 置位背景，缓存删除
                            if (!patrol.isDefaultChecked()) {
                                holder.setTextColor(R.id.text_option_name, Color.parseColor("#666666"));
                                holder.setBackgroundColor(R.id.line_bottom, Color.parseColor("#FFFFFF"));

                                // 删除缓存
                                List<BOTransPatrol> listCache =
                                        (List<BOTransPatrol>) CacheUtils.getObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"));
                                for (BOTransPatrol patrol2 : listCache) {
                                    if (patrolData.getItemId() == patrol2.getItemId()) {
                                        patrol2.setRow(null);
                                        break;
                                    }
                                }
                                CacheUtils.putObject(CacheUtils.getValue("patrol_check_missionId") + "-" + CacheUtils.getValue("patrol_check_missItemId"), listCache);
                                return;
                            } else {
                                // 默认选中
                                patrol.setChecked(true);
                                if (selectedPatrols.size() > 0) {
                                    selectedPatrols.clear();
                                }
                                selectedPatrols.add(patrol);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        };
        // Attaching the adapter here triggers the first binding pass on the next layout.
        listView.setAdapter(adapter);
    }

    /**
     * The window and its button handlers are created only once. Later calls reapply the window
     * settings and show the same window centred over the given view. The photo results find their
     * option through pendingOptionId.
     */
    private void showPopup(final RoundedImageView imgPatrolImg, int optionId) {
        if (popupWindow == null) {
            // 将布局文件转成View对象，添加到popupwindow中
            View popupView = View.inflate(getActivity(), R.layout.view_popupwindiw_pick_images, null);
            // 创建popupWindow对象，指定宽高
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            // 设置按钮点击事件
            bindPopupButtons(imgPatrolImg, popupView, optionId);
        }
        // 设置窗口动画
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        // 设置窗口获取焦点
        popupWindow.setFocusable(true);
        // 外部可点击
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置软键盘状态
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 以某个控件为参照物显示
        popupWindow.showAtLocation(imgPatrolImg, Gravity.CENTER, 0, 0);
    }

    /**
     * Each button first dismisses the popup. Take photo creates a fresh PhotoCaptureHelper and
     * starts its capture intent with request code 1. Album opens a single-selection picker without
     * a camera tile, capped at one image, with request code 10. Cancel only dismisses.
     */
    public void bindPopupButtons(final RoundedImageView imgPatrolImg, View view, final int optionId) {
        TextView buttonTakeCamera = (TextView) view.findViewById(R.id.text_take_photo);
        TextView buttonPickPhotos = (TextView) view.findViewById(R.id.text_from_album);
        LinearLayout buttonCancel = (LinearLayout) view.findViewById(R.id.button_cancel);
        buttonTakeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent;
                photoPicker = new PhotoCaptureHelper(getContext());
                // If the capture file can't be created, a toast is shown and no activity starts.
                // photoPicker still holds the new helper.
                try {
                    intent = photoPicker.createCaptureIntent();
                    startActivityForResult(intent, 1);
                } catch (IOException e) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.patrol_create_photo_file_failed));
                    e.printStackTrace();
                }
            }
        });
        buttonPickPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                intent.setSelectMode(SelectMode.SINGLE);
                intent.setShowCamera(false);
                intent.setMaxTotal(1);
                startActivityForResult(intent, 10);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is ignored and leaves pendingOptionId and the options
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Uses the live helper's path, or the restored path when the fragment was
                    // recreated while the camera was open. handleCaptureResult runs only when a
                    // helper exists.
                    String photoPath = photoPicker != null ? photoPicker.getPhotoPath() : savedPhotoPath;
                    if (photoPath != null) {
                        if (photoPicker != null) {
                            photoPicker.handleCaptureResult();
                        }

                        // Stores the photo on the first selected entry whose option id matches
                        // pendingOptionId. The refresh then makes convert display the photo and
                        // write it to the cache.
                        for (BOPatrol patrol : selectedPatrols) {
                            if (patrol.getOptionsId() == pendingOptionId) {
                                patrol.setUrl(photoPath);
                                patrol.setCacheSelectedImg(photoPath);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 10:
                    // The picker returns its choices under "select_result". Only the first path is
                    // used, matching the cap of one image.
                    ArrayList<String> selectedImages = data.getStringArrayListExtra("select_result");
                    for (BOPatrol patrol : selectedPatrols) {
                        if (patrol.getOptionsId() == pendingOptionId) {
                            patrol.setUrl(selectedImages.get(0));
                            patrol.setCacheSelectedImg(selectedImages.get(0));
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 20:
                    // 判断删除图片
                    ArrayList<String> result = data.getStringArrayListExtra("preview_result");
                    if (result.size() == 0) {
                        for (BOPatrol patrol : selectedPatrols) {
                            if (patrol.getOptionsId() == pendingOptionId) {
                                patrol.setCacheSelectedImg("");
                                patrol.setUrl("");
                                patrol.setImagePaths(null);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // An OK result with any other request code clears the pending option.
                default:
                    pendingOptionId = 0;
                    break;
            }
        }
    }
}
