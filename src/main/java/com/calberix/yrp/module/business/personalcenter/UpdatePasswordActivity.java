/*
 * Lets a logged-in user change the password: two text fields, a submit button, and a back button
 * that closes the screen. Submitting posts the trimmed old and new passwords with the stored login
 * token, after a network check that shows a toast when offline. The JSON reply is read as a Base.
 * Its message is always toasted. Status 200 closes the screen. Status 10000 is handled as an
 * expired session: it posts events and opens the login route.
 */
package com.calberix.yrp.module.business.personalcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseActivity;
import com.calberix.yrp.event.EventClose;
import com.calberix.yrp.event.EventLoginInvalid;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.Base;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.google.gson.Gson;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.library.router.route.ActivityRoute;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only on submit; bound to the layout's views in initView.
     */
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_password);
    }

    @Override
    protected void initView() {
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("修改密码");
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_submit:
                updatePassword();
                break;
            default:
                break;
        }
    }

    private void updatePassword() {
        // Trimmed, so surrounding spaces are not part of either password; an empty field is sent
        // as an empty string.
        String oldPwd = oldPasswordEdit.getText().toString().trim();
        String newPwd = newPasswordEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        // An empty string goes out when no token has been stored.
        params.put("token", PreferenceStore.getString("login_token", ""));
        HttpClient.post(ApiUrls.changePasswordUrl, params, new HttpCallback<String>() {
            @Override
            public boolean onBefore(Request request, Context ctx) {
                // Uses the activity's context rather than the ctx argument, and answers false
                // after the toast when there is no network.
                boolean isAvailable = NetworkUtils.isNetworkAvailable(context);
                if (!isAvailable) {
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isAvailable;
            }

            @Override
            public void onResponse(String response) {
                try {
                    Base base = new Gson().fromJson(response, Base.class);
                    // Shown for every status that parses, so on 10000 the server's message and the
                    // expiry toast appear one after the other.
                    ToastUtil.showToast(context, base.getMsg());
                    if (200 == base.getStatus()) {
                        finish();
                    } else if (10000 == base.getStatus()) {
                        ToastUtil.showToast(context, "登录失效，请重新登录");
                        // The close event is posted before the login page opens, and the
                        // invalid-login event is posted after it.
                        EventBus.getDefault().post(new EventClose(1000));
                        ActivityRoute nextPage = Router.build("activity://login");
                        nextPage.open();
                        EventBus.getDefault().post(new EventLoginInvalid(true));
                    }
                } catch (Exception e) {
                    // Covers malformed JSON, and also an empty body, where Gson gives a null base
                    // and getMsg throws; the user sees the busy message instead of a crash.
                    e.printStackTrace();
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Same text as a parse failure, so transport errors and bad replies look alike to
                // the user.
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }
        }, context);
    }
}
