/*
 * Dialog listing meter readings that are not above the previous reading, letting the user keep
 * them or go back and re-enter them. It reads the list from the cache key meter_exception_data.
 * From its arguments it reads the company name, the page positions and an optional cache key.
 * Confirm marks matching cached readings as confirmed when a key was given, then posts a scroll
 * event. Re-enter posts a scroll event and a jump to the page holding the bad reading. Both
 * buttons dismiss the dialog, and touching outside does not close it.
 */
package com.calberix.yrp.module.business.meter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.event.EventJumpIndex;
import com.calberix.yrp.event.EventPageScrollPosition;
import com.calberix.yrp.model.bo.BOMeterCache;
import com.calberix.yrp.wrapper.cache.CacheUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Set;

/**
 * 抄表读数异常（不大于上次读数）：确认保留或重新录入
 */
public class DialogFragmentExceptionMeter extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateDialog and reused by onClick, so clicks depend on the dialog having been
     * created first.
     */
    private List<BOMeterCache> exceptionList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exception_meter, null);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_reenter).setOnClickListener(this);

        nameView.setText(getArguments().getString("companyName"));
        exceptionList = CacheUtils.get("meter_exception_data");
        String content = "";
        for (BOMeterCache cache : exceptionList) {
            // A reading of -1 is skipped. With lastNum 120, a reading of 95 or 120 is listed, but
            // 121 is not.
            if (cache.getReading() != -1 && cache.getReading() <= cache.getLastNum()) {
                // Type 4 is labelled as water and any other type as electric.
                content += (4 == cache.getType() ? "水表" : "电表") + "：上次读数 " + cache.getLastNum()
                        + "，本次读数 " + cache.getReading() + "\n";
            }
        }
        // trim drops the trailing newline of the last line; if no reading qualifies, the text
        // stays empty.
        contentView.setText(content.trim());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        Bundle args = getArguments();
        int lastPosition = args.getInt("last_position");
        switch (v.getId()) {
            case R.id.btn_confirm:
                // 提交时检查（带key）：异常读数可能不在当前页，直接在缓存中确认
                String key = args.getString("key");
                if (key != null) {
                    Set<BOMeterCache> set = CacheUtils.get(key);
                    for (BOMeterCache cache : set) {
                        // contains uses BOMeterCache equality, so only cached entries equal to a
                        // listed exception get confirmed.
                        if (exceptionList.contains(cache)) {
                            cache.setConfirm(true);
                        }
                    }
                    CacheUtils.put(key, set);
                }
                // Posted whether or not a key was given, with lastPosition in both position
                // arguments.
                EventBus.getDefault().post(new EventPageScrollPosition(lastPosition, true, lastPosition, false));
                break;
            case R.id.btn_reenter:
                // 滑动时异常读数在 next_position 页，否则在 last_position 页，回到该页重新录入
                int position = args.getInt("next_position", lastPosition);
                EventBus.getDefault().post(new EventPageScrollPosition(position, false, position, true));
                EventBus.getDefault().post(new EventJumpIndex(position));
                break;
            default:
                break;
        }
        // Runs after either button, and after any other id as well.
        dismiss();
    }
}
