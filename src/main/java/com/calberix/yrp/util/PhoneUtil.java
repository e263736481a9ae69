/*
 * Asks the user to confirm and then places a phone call. showCallDialog rejects a null or empty
 * number with a toast; otherwise it opens a confirm dialog whose positive button dismisses the
 * dialog and then calls callPhone.
 */
package com.calberix.yrp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.library.dialog.DialogBuilder;
import com.library.dialog.DialogClickListener;

public class PhoneUtil {

    public static void showCallDialog(final Context context, final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(context, "电话号码为空");
            return;
        }
        new DialogBuilder(context)
                .setTitle("提示")
                .setMessage("您确定拨打电话给" + phoneNumber + "吗？")
                .setStyle(3)
                .setNegativeButton("取消", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int witch) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int witch) {
                        dialog.dismiss();
                        callPhone(context, phoneNumber);
                    }
                })
                .show();
    }

    /**
     * Uses ACTION_CALL, which dials straight away and needs the CALL_PHONE permission; any
     * exception, such as a SecurityException, is printed and false is returned, and showCallDialog
     * ignores that result.
     */
    static boolean callPhone(Context context, String tel) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + tel));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
