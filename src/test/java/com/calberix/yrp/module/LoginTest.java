/*
 * Checks the login form against the backend. fill starts the login screen, enters a phone and a
 * password and presses the button. The tests then compare the stored session after a correct
 * password and after a wrong one.
 */
package com.calberix.yrp.module;

import android.widget.EditText;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.calberix.yrp.module.main.MainActivity;
import com.library.prefs.PreferenceStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Login. */
public class LoginTest extends AppTestBase {

    private LoginActivity fill(String phone, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginSavesTheSessionAndOpensTheMainScreen() throws Exception {
        LoginActivity login = fill("13800000000", "123456");
        // The login screen finishing marks success; only after that are the stored token, role and
        // phone checked.
        await(login::isFinishing);
        assertFalse(PreferenceStore.getString("login_token", "").isEmpty());
        assertEquals("巡检员", PreferenceStore.getString("login_roleName", ""));
        assertEquals("13800000000", PreferenceStore.getString("login_phone", ""));
        next(MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = fill("13800000000", "000000");
        // The toast must carry the server's own message, and no token may be stored.
        awaitToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertEquals("", PreferenceStore.getString("login_token", ""));
    }
}
