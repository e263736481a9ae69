/*
 * Shows a stall name and settlement text from the fragment arguments in an AlertDialog. Its only
 * button posts EventClose(1101) on the default EventBus and then dismisses the dialog.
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
import com.calberix.yrp.event.EventClose;

import org.greenrobot.eventbus.EventBus;

/**
 * 抄表周期已关闭
 */
public class DialogFragmentOpenMeter extends DialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_open_meter, null);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView settlementView = (TextView) view.findViewById(R.id.tv_settlement);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        // The fragment must be created with an arguments Bundle, since both texts are read from it
        // under "stallsName" and "settlement".
        nameView.setText(getArguments().getString("stallsName"));
        settlementView.setText(getArguments().getString("settlement"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // A tap outside the dialog does not close it, so the confirm button is the intended way
        // out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new EventClose(1101));
        dismiss();
    }
}
