/*
 * Login screen that collects a phone number and password and posts them to the login url through
 * HttpClient. On a reply with status 200 it stores the token, role name and phone in preferences,
 * opens the main screen and closes itself. With no network the request is skipped and a toast is
 * shown. Other statuses show the server's message, while parse or transport failures show a
 * generic busy message.
 */
package com.calberix.yrp.module.authentication;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.base.BaseActivity;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.Base;
import com.calberix.yrp.util.NetworkUtils;
import com.calberix.yrp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
    }

    @Override
    protected void initListener() {
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, but empty input is still sent; this screen does no validation.
        final String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        // Passes the inherited context field; onBefore below also uses that field rather than its
        // ctx argument.
        HttpClient.post(ApiUrls.loginUrl, params, new HttpCallback<String>() {
            @Override
            public boolean onBefore(Request request, Context ctx) {
                // Returning false makes HttpClient drop the request without calling onResponse or
                // onError.
                boolean isAvailable = NetworkUtils.isNetworkAvailable(context);
                if (!isAvailable) {
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isAvailable;
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    // The reply is parsed twice: first into Base for status and msg, then as a
                    // generic JsonObject to read data.
                    Base base = gson.fromJson(response, Base.class);
                    if (200 == base.getStatus()) {
                        // A missing data, token or roleName throws a NullPointerException inside
                        // the try, which ends in the generic error toast.
                        JsonObject data = gson.fromJson(response, JsonObject.class).getAsJsonObject("data");
                        PreferenceStore.putString("login_token", data.get("token").getAsString());
                        PreferenceStore.putString("login_roleName", data.get("roleName").getAsString());
                        // phone is the trimmed value captured when the button was pressed, which
                        // is why it is final.
                        PreferenceStore.putString("login_phone", phone);
                        Router.build("activity://main").open();
                        // Called after routing, which removes the login screen from the back
                        // stack.
                        finish();
                    } else {
                        ToastUtil.showToast(context, base.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Reached on a network failure or a non-2xx status; both show the same message.
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }
        }, context);
    }
}
