/*
 * Builds the personal-centre tab: it shows the stored role name and the size of the app's cache
 * directory, and turns four rows into throttled click handlers. Two rows open other screens
 * through Router routes. The clear-cache row asks for confirmation unless the shown size reduces
 * to the digit 0, and the logout row asks for confirmation, empties the cache directory, then
 * posts the stored token to the logout endpoint. The cacheSize label is the shared state: it is
 * recomputed on creation and resume, read to decide whether clearing is offered, and set to 0KB
 * after clearing. Whether the logout request succeeds or fails, the stored login values are
 * blanked, a close event is posted and the login screen is opened.
 */
package com.calberix.yrp.module.business.personalcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseFragment;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.util.CacheUtil;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.calberix.yrp.wrapper.LoadingDialog;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.library.dialog.DialogBuilder;
import com.library.dialog.DialogClickListener;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.squareup.okhttp.Request;

import rx.functions.Action1;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalCenterFragment extends BaseFragment {
    private TextView roleName;
    private TextView aboutItem;
    private RelativeLayout clearCacheItem;
    /**
     * Package-private, and the only source for the clear-cache decision: when the row is tapped,
     * this text is parsed rather than the directory measured again.
     */
    TextView cacheSize;
    private TextView updatePasswordItem;
    private TextView logoutItem;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
        roleName = (TextView) view.findViewById(R.id.tv_role_name);
        aboutItem = (TextView) view.findViewById(R.id.rl_about);
        clearCacheItem = (RelativeLayout) view.findViewById(R.id.rl_clear_cache);
        cacheSize = (TextView) view.findViewById(R.id.tv_cache_size);

        updatePasswordItem = (TextView) view.findViewById(R.id.rl_update_password);

        logoutItem = (TextView) view.findViewById(R.id.tv_logout);

        // The size is measured on the same relative cache directory that clearCache and the logout
        // handler empty, so the label matches what gets deleted.
        File file = StorageUtils.getOwnCacheDirectory(context, "Acmeco-yrp-employee/Cache");
        String s = CacheUtil.getCacheSizeWithFile(context, file);
        cacheSize.setText(s);

        // An empty string is the default, so a missing preference shows a blank role; logout
        // writes this key back to empty.
        String roleSting = PreferenceStore.getString("login_roleName", "");
        roleName.setText(roleSting);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume so the label reflects files added or removed while another
        // screen was in front.
        File file = StorageUtils.getOwnCacheDirectory(context, "Acmeco-yrp-employee/Cache");
        String s = CacheUtil.getCacheSizeWithFile(context, file);
        cacheSize.setText(s);
    }

    @Override
    public void initView() {
        // throttleFirst passes the first click and drops any further clicks in the following
        // second, so a double tap opens one screen or one dialog; all four rows use the same
        // guard.
        RxView.clicks(aboutItem).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openAbout(aVoid);
            }

            public void openAbout(Void aVoid) {
                Router.build("activity://about").open();
            }
        });

        RxView.clicks(clearCacheItem).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showClearCacheDialog(aVoid);
            }

            public void showClearCacheDialog(Void aVoid) {
                // Worked example: a label of 0KB becomes 0 after the digits-only filter below and
                // produces the toast, while 12MB becomes 12 and opens the confirm dialog.
                String notClearString = cacheSize.getText().toString().trim();

                Pattern p = Pattern.compile("[^0-9]");
                Matcher m = p.matcher(notClearString);

                CacheUtils.refresh();
                // Only the digits of the shown size are compared
                notClearString = m.replaceAll("").trim();
                if ("0".equals(notClearString)) {
                    ToastUtil.showToast(context, "暂无缓存可清理");
                } else {
                    new DialogBuilder(context).setTitle("提示")
                            .setMessage("是否清除缓存？")
                            .setStyle(3)
                            .setNegativeButton("取消", new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    // Clearing runs only from the positive button; cancelling
                                    // leaves both the files and the label untouched.
                                    clearCache();
                                }
                            })
                            .show();

                }
            }
        });

        RxView.clicks(updatePasswordItem).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                openUpdatePassword(aVoid);
            }

            public void openUpdatePassword(Void aVoid) {
                Router.build("activity://update_password").open();
            }
        });

        RxView.clicks(logoutItem).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showLogoutDialog(aVoid);
            }

            public void showLogoutDialog(Void aVoid) {
                new DialogBuilder(context).setTitle("提示")
                        .setMessage("您将退出应用？")
                        .setStyle(3)
                        .setNegativeButton("取消", new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                                // Confirming logout empties the cache directory before the network
                                // call, so the files are gone even if the request later fails.
                                File file = StorageUtils.getOwnCacheDirectory(context, "Acmeco-yrp-employee/Cache");
                                CacheUtil.clearCache(context, file);
                                logout();
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * Reads the label text before deleting so the old size is still at hand, then empties the
     * directory and asks CacheUtil for a fresh total.
     */
    final void clearCache() {
        //清理缓存的逻辑
        String cacheSizes = cacheSize.getText().toString();
        File file = StorageUtils.getOwnCacheDirectory(context, "Acmeco-yrp-employee/Cache");
        CacheUtil.clearCache(context, file);

        String cacheSize1 = CacheUtil.getTotalCacheSize(context);
        int cSize = 0;
        // For a label such as 12MB the split leaves 12, which is parsed as 12; a label containing
        // G has its number multiplied by 1024 to express it in MB.
        if (cacheSizes.contains("MB")) {
            String[] str = cacheSizes.split("MB");
            String mSize = str[0];
            cSize = Integer.parseInt(mSize);

        } else if (cacheSizes.contains("G")) {
            String[] str = cacheSizes.split("G");
            String mSize = str[0];
            cSize = Integer.parseInt(mSize) * 1024;
        } else {
            cacheSize.setText(cacheSize1);
        }

        if (!cacheSize1.contains("KB")) {
            int cSize1 = 0;
            if (cacheSize1.contains("MB")) {
                String[] str = cacheSize1.split("MB");
                String mSize1 = str[0];
                cSize1 = Integer.parseInt(mSize1);
            } else {
                cacheSize.setText(cacheSize1);
            }
        }

        // When the method completes, the label reads 0KB whatever the branches above set, which is
        // also the value that suppresses the dialog on the next tap.
        cacheSize.setText("0KB");
    }

    /**
     * Created only in onBefore when a network is available, so both completion handlers check it
     * for null before dismissing.
     */
    AlertDialog loadingDialog;

    final void logout() {
        Map<String, String> map = new HashMap<>();
        // The stored token is the only parameter; if none is stored, an empty string is sent.
        map.put("token", PreferenceStore.getString("login_token", ""));

        HttpClient.request(ApiUrls.logoutUrl, map, new HttpCallback<String>() {
            @Override
            public void onResponse(String o) {
                // On success the three stored login values are blanked, EventClose(1000) is posted
                // on the default bus and the login route is opened.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                PreferenceStore.putString("login_token", "");
                PreferenceStore.putString("login_phone", "");
                PreferenceStore.putString("login_roleName", "");
                EventBus.getDefault()
                        .post(new EventClose(1000));
                Router.build("activity://login").open();
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // The fragment's field is named in full because this method's parameter called
                // context shadows it.
                boolean netConnected = NetworkUtils.isNetworkAvailable(PersonalCenterFragment.this.context);
                if (netConnected) {
                    loadingDialog = new LoadingDialog(PersonalCenterFragment.this.context, "退出登录中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(PersonalCenterFragment.this.context, "网络连接失败，请检查一下网络设置");
                }
                return netConnected;
            }

            @Override
            public void onError(Request request, Exception e) {
                // Failure takes the same steps as success, so local login state is cleared whether
                // or not the server accepted the request.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                PreferenceStore.putString("login_token", "");
                PreferenceStore.putString("login_phone", "");
                PreferenceStore.putString("login_roleName", "");
                EventBus.getDefault()
                        .post(new EventClose(1000));
                Router.build("activity://login").open();
            }
        }, context);
    }
}
