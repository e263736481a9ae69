/*
 * Checks that a response marking the login invalid logs the user out from whichever screen
 * receives it. assertLoggedOut holds the shared outcome: the toast, the main screen finishing, an
 * emptied stored token and login as the next activity. mainWithExpiredLogin starts the main screen
 * while no network is reported, restores the network, then logs the token out on the backend. The
 * screen opened next is then the one whose request meets the dropped login.
 */
package com.calberix.yrp.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolRecordsActivity;
import com.calberix.yrp.module.business.personalcenter.UpdatePasswordActivity;
import com.calberix.yrp.module.main.MainActivity;
import com.library.prefs.PreferenceStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login invalid (status 10000). */
public class LoginInvalidTest extends AppTestBase {

    private void assertLoggedOut(MainActivity main) throws Exception {
        awaitToast("登录失效，请重新登录");
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceStore.getString("login_token", ""));
        next(LoginActivity.class);
    }

    @Test
    public void anExpiredTokenOnTheMainScreenLeadsToLogin() throws Exception {
        // The backend never issued this token; a role is stored too, so the test can check that it
        // is cleared along with the token.
        PreferenceStore.putString("login_token", "expired");
        PreferenceStore.putString("login_roleName", "巡检员");
        MainActivity main = start(MainActivity.class, null);
        await(main::isFinishing);
        assertLoggedOut(main);
        assertEquals("", PreferenceStore.getString("login_roleName", ""));
    }

    /** The main screen, opened offline, whose login the backend then drops. */
    private MainActivity mainWithExpiredLogin() throws Exception {
        String token = login();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // The main screen starts with no network reported, so it is not the screen that meets the
        // dropped login; the saved network info is restored right after.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class, null);
        shadowOf(manager).setActiveNetworkInfo(connected);
        call("/User/logout", "token=" + token);
        return main;
    }

    @Test
    public void anExpiredTokenOnAScreenClosesItAndTheMainScreen() throws Exception {
        MainActivity main = mainWithExpiredLogin();
        // The records screen must finish itself, and the main screen beneath it must finish as
        // well.
        PatrolRecordsActivity records = start(PatrolRecordsActivity.class, null);
        await(records::isFinishing);
        assertLoggedOut(main);
    }

    @Test
    public void anExpiredTokenOnChangePasswordClosesItAndTheMainScreen() throws Exception {
        MainActivity main = mainWithExpiredLogin();
        UpdatePasswordActivity update = start(UpdatePasswordActivity.class, null);
        ((EditText) update.findViewById(R.id.et_old_password)).setText("123456");
        ((EditText) update.findViewById(R.id.et_new_password)).setText("778899");
        // Submitting the change is the request that meets the dropped login.
        tap(update.findViewById(R.id.btn_submit));
        await(update::isFinishing);
        assertLoggedOut(main);
    }
}
