/*
 * Finishes a patrol point after asking for a remark; the title comes from the arguments. Confirm
 * posts EventFinishPatrol with true, the "from" argument and the trimmed remark. Both confirm and
 * cancel dismiss the dialog.
 */
package com.calberix.yrp.module.business.patrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.event.EventFinishPatrol;

import org.greenrobot.eventbus.EventBus;

/**
 * 完成巡查点：填写备注后提交
 */
public class DialogFragmentFinishPatrol extends DialogFragment implements View.OnClickListener {

    private EditText remarkEdit;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_finish_patrol, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        // Kept in a field so that onClick can read the typed text after onCreateDialog has built
        // the view.
        remarkEdit = (EditText) view.findViewById(R.id.et_remark);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        titleView.setText(getArguments().getString("title"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // Trimmed, so a remark made only of spaces is sent as an empty string.
            String remark = remarkEdit.getText().toString().trim();
            // getInt returns 0 when the "from" argument is absent.
            EventBus.getDefault().post(new EventFinishPatrol(true, getArguments().getInt("from"), remark));
        }
        // Cancel reaches this line without posting anything.
        dismiss();
    }
}
