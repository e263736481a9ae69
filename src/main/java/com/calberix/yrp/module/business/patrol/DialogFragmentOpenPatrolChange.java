/*
 * Builds a dialog that shows a patrol's project name and check date and time from the "data"
 * argument, and keeps the "from" code for later, with a single cancel button. If the arguments or
 * the entity are missing, it shows an error toast and dismisses. Pressing cancel dismisses the
 * dialog and then posts close events and a refresh event on the default EventBus for other screens
 * to handle. Which close events are posted depends on the from code.
 */
package com.calberix.yrp.module.business.patrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.util.DateUtil;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.model.patrol.Patrol;

import org.greenrobot.eventbus.EventBus;

public class DialogFragmentOpenPatrolChange extends DialogFragment
        implements View.OnClickListener {

    /**
     * Read only when the entity is present. getInt returns 0 when the key is absent, and 0 matches
     * no case, so cancel then posts no events.
     */
    private int openFrom;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_pop_patrol_change, null);
        bindViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void bindViews(View view) {

        TextView projectNameTv = (TextView) view.findViewById(R.id.tv_project_name);
        TextView dateTv = (TextView) view.findViewById(R.id.tv_date);
        TextView timeTv = (TextView) view.findViewById(R.id.tv_time);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);

        cancelBtn.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments == null) {
            ToastUtil.showToast(getActivity(), "数据异常，请稍后再试");
            dismiss();
        } else {
            Patrol.DataEntity.ListEntity patrolEntity = (Patrol.DataEntity.ListEntity) arguments.getSerializable("data");
            if (patrolEntity == null) {
                ToastUtil.showToast(getActivity(), "数据异常，请稍后再试");
                dismiss();
            } else {
                openFrom = arguments.getInt("from");
                projectNameTv.setText(patrolEntity.getProjectName());
                String dateTimeStr = DateUtil.formatDateTime(patrolEntity.getCheckTime() + "");
                // The formatted string must contain a space between the date and the time, or the
                // read of index 1 throws.
                String[] dateTimeArr = dateTimeStr.split(" ");
                dateTv.setText(dateTimeArr[0]);
                timeTv.setText(dateTimeArr[1]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The dialog is dismissed before any event is posted.
                dismiss();
                // Close the screens opened along the way, depending on where the dialog came from
                switch (openFrom) {
                    // Code 4000 posts the most closes, for 1100, 1102 and 1104, and then the
                    // refresh for 2101.
                    case 4000:
                        EventBus.getDefault().post(new EventClose(1100));
                        EventBus.getDefault().post(new EventClose(1102));
                        EventBus.getDefault().post(new EventClose(1104));
                        EventBus.getDefault().post(new EventRefresh(2101));
                        break;
                    // Code 4001 posts only the close for 1100 before the same refresh.
                    case 4001:
                        EventBus.getDefault().post(new EventClose(1100));
                        EventBus.getDefault().post(new EventRefresh(2101));
                        break;
                    // Code 4002 posts closes for 1100 and 1102. Each matched code ends with
                    // refresh 2101, and any other code falls out of the switch with nothing
                    // posted.
                    case 4002:
                        EventBus.getDefault().post(new EventClose(1100));
                        EventBus.getDefault().post(new EventClose(1102));
                        EventBus.getDefault().post(new EventRefresh(2101));
                        break;
                }
                break;
        }
    }
}
