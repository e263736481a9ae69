/*
 * Builds a dialog that shows a patrol's project name, check date and time, and a countdown to the
 * check time, all read from the "data" argument while the dialog is created. If the arguments or
 * the entity are missing, it shows an error toast and dismisses. The details button opens the
 * patrol details route with the same entity and a from value of 1, and then dismisses. The change
 * and cancel buttons only dismiss. The entity is kept in a field so onClick can pass it on.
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
import com.calberix.yrp.model.patrol.Patrol;
import com.calberix.yrp.wrapper.countdown.CountdownView;
import com.calberix.yrp.wrapper.countdown.CountdownConfig;
import com.calberix.yrp.wrapper.countdown.CountdownConfigBuilder;
import com.library.router.Router;
import com.library.router.route.ActivityRoute;

public class DialogFragmentOpenPatrol extends DialogFragment
        implements View.OnClickListener {

    /**
     * Set in bindViews from the "data" argument and read by onClick when it builds the route to
     * the details screen.
     */
    private Patrol.DataEntity.ListEntity patrolEntity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_pop_bind_success, null);
        bindViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // Touches outside the dialog do not close it, so it closes through its buttons.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void bindViews(View view) {

        TextView projectNameTv = (TextView) view.findViewById(R.id.tv_project_name);
        TextView dateTv = (TextView) view.findViewById(R.id.tv_date);
        TextView timeTv = (TextView) view.findViewById(R.id.tv_time);
        CountdownView countdown = (CountdownView) view.findViewById(R.id.countdown);
        Button detailsBtn = (Button) view.findViewById(R.id.btn_open_details);
        Button changeBtn = (Button) view.findViewById(R.id.btn_open_change);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);

        detailsBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments == null) {
            ToastUtil.showToast(getActivity(), "数据异常，请稍后再试");
            dismiss();
        } else {
            patrolEntity = (Patrol.DataEntity.ListEntity) arguments.getSerializable("data");
            if (patrolEntity == null) {
                ToastUtil.showToast(getActivity(), "数据异常，请稍后再试");
                dismiss();
            } else {
                projectNameTv.setText(patrolEntity.getProjectName());
                String dateTimeStr = DateUtil.formatDateTime(patrolEntity.getCheckTime() + "");
                // The formatted string must hold the date and the time separated by a space;
                // without a space, the read of index 1 throws.
                String[] dateTimeArr = dateTimeStr.split(" ");
                dateTv.setText(dateTimeArr[0]);
                timeTv.setText(dateTimeArr[1]);

                CountdownConfig config = new CountdownConfigBuilder().setType(1).setFlag(false).build();

                // The check time is compared with the current time in seconds, so the difference
                // is the number of seconds left; e.g. a check time of 1000 with a current time of
                // 910 gives 90.
                long subTime = patrolEntity.getCheckTime() - System.currentTimeMillis() / 1000;
                // With 90 seconds left, appending "000" gives "90000", which is 90000 ms; a check
                // time that is now or in the past starts the countdown at zero instead.
                if (subTime > 0) {
                    // remaining seconds converted to milliseconds
                    countdown.start(Long.parseLong(subTime + "" + "000"));
                } else {
                    countdown.start(0);
                }
                // The display config is applied after the countdown has been started.
                countdown.applyConfig(config);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_details:
                ActivityRoute route = Router.build("activity://patrol_details");
                Bundle bundle = new Bundle();
                // The entity goes out under the same "data" key that this dialog reads, together
                // with a from value of 1.
                bundle.putSerializable("data", patrolEntity);
                bundle.putInt("from", 1);
                route.withParams(bundle);
                route.open();
                dismiss();
                break;
            // The change button falls through to cancel, so both only dismiss.
            case R.id.btn_open_change:
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
