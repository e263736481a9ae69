/*
 * Confirmation dialog that lists each stall's reading from the cache key meter_finish_data, under
 * the company name from its arguments. Confirm posts EventFinishMeter(true), cancel posts nothing,
 * and both buttons close the dialog; touching outside does not close it.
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
import com.calberix.yrp.event.EventFinishMeter;
import com.calberix.yrp.model.bo.BOMeter;
import com.calberix.yrp.wrapper.cache.CacheUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 提交抄表前确认读数
 */
public class DialogFragmentFinishMeter extends DialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_finish_meter, null);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        nameView.setText(getArguments().getString("companyName"));
        List<BOMeter> meters = CacheUtils.get("meter_finish_data");
        String content = "";
        for (BOMeter meter : meters) {
            // Type 4 shows the water reading and any other type the electric one. For example, a
            // stall with type 5 and electric 320 becomes its name followed by 电表：320.
            if (4 == meter.getType()) {
                content += meter.getStallsName() + " 水表：" + meter.getWater() + "\n";
            } else {
                content += meter.getStallsName() + " 电表：" + meter.getElectric() + "\n";
            }
        }
        // trim drops the newline after the last entry.
        contentView.setText(content.trim());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            EventBus.getDefault().post(new EventFinishMeter(true));
        }
        dismiss();
    }
}
