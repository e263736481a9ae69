/*
 * Checks the personal center tab reached through the main screen. meTab logs in, starts the main
 * screen and taps the personal center tab. confirm presses the positive button of the latest alert
 * dialog, which the clear-cache and logout actions raise before acting. The tests cover the role
 * and cache-size labels, clearing the image cache, the about pages and their web view, changing
 * the password against the backend, and logging out with and without a network.
 */
package com.calberix.yrp.module;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.calberix.yrp.module.business.personalcenter.AboutUSActivity;
import com.calberix.yrp.module.business.personalcenter.AboutYRPActivity;
import com.calberix.yrp.module.business.personalcenter.ServicesActivity;
import com.calberix.yrp.module.business.personalcenter.UpdatePasswordActivity;
import com.calberix.yrp.module.main.MainActivity;
import com.library.prefs.PreferenceStore;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab. */
public class PersonalCenterTest extends AppTestBase {

    private MainActivity meTab() throws Exception {
        login();
        idle();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.rl_personal_center_tab).performClick();
        idle();
        return main;
    }

    private static void confirm() {
        // Only the most recent dialog is pressed, so each call must come right after the action
        // that raised it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRoleAndClearsTheImageCache() throws Exception {
        // Write permission and mounted storage are set so the image cache directory can resolve to
        // external storage, which the last assertion checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(StorageUtils.getOwnCacheDirectory(app, "Acmeco-yrp-employee/Cache"), "photo");
        Files.write(image.toPath(), new byte[4096]);
        // After clearing, the label must read 0KB even though this 2 MB file lies in the app's
        // external cache directory.
        Files.write(new File(app.getExternalCacheDir(), "other").toPath(), new byte[2 * 1024 * 1024]);
        MainActivity main = meTab();
        assertEquals("巡检员", text(main, R.id.tv_role_name));
        // Before clearing, the label must show some size other than 0KB.
        assertFalse("0KB".equals(text(main, R.id.tv_cache_size)));
        main.findViewById(R.id.rl_clear_cache).performClick();
        confirm();
        assertEquals("0KB", text(main, R.id.tv_cache_size));
        assertFalse(image.exists());
        // The image must have been stored under external storage, so the cache directory did
        // resolve there.
        assertTrue(image.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
    }

    @Test
    public void noCacheOnlyToasts() throws Exception {
        MainActivity main = meTab();
        assertEquals("0KB", text(main, R.id.tv_cache_size));
        main.findViewById(R.id.rl_clear_cache).performClick();
        idle();
        assertEquals("暂无缓存可清理", ShadowToast.getTextOfLatestToast());
        // With nothing to clear, no confirmation dialog may be raised.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutOpensItsPagesAndBackStepsBackInThePage() throws Exception {
        meTab().findViewById(R.id.rl_about).performClick();
        AboutYRPActivity about = next(AboutYRPActivity.class);
        about.findViewById(R.id.tv_about_us).performClick();
        AboutUSActivity us = next(AboutUSActivity.class);
        // The web view is the first child of the container with that id, not the container itself.
        WebView web = (WebView) ((android.view.ViewGroup) us.findViewById(R.id.webView)).getChildAt(0);
        assertEquals("http://m.app.example/about-content", shadowOf(web).getLastLoadedUrl());
        // With activity checking on, starting an intent that nothing resolves throws, so handling
        // the mailto link must not fail that way.
        shadowOf(app).checkActivities(true);
        // Returning true means the page's client handles the mailto link itself instead of loading
        // it in the web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:service@example.com"));
        shadowOf(web).pushEntryToHistory("http://m.app.example/about-content");
        shadowOf(web).pushEntryToHistory("http://m.app.example/more");
        // With two history entries, the first back must go back inside the web view and keep the
        // screen open; the second must finish it.
        us.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(us.isFinishing());
        us.onBackPressed();
        assertTrue(us.isFinishing());
        about.findViewById(R.id.tv_services).performClick();
        next(ServicesActivity.class);
    }

    private static UpdatePasswordActivity changePassword(UpdatePasswordActivity update, String old) {
        ((EditText) update.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) update.findViewById(R.id.et_new_password)).setText("778899");
        update.findViewById(R.id.btn_submit).performClick();
        return update;
    }

    @Test
    public void changePasswordTakesTheNewOneAndRefusesAWrongOldOne() throws Exception {
        MainActivity main = meTab();
        // The wrong old password is tried on a separately started screen, which must stay open
        // after the error toast.
        UpdatePasswordActivity wrong = changePassword(start(UpdatePasswordActivity.class, null), "000000");
        awaitToast("原密码错误");
        assertFalse(wrong.isFinishing());
        main.findViewById(R.id.rl_update_password).performClick();
        UpdatePasswordActivity update = changePassword(next(UpdatePasswordActivity.class), "123456");
        awaitToast("密码修改成功");
        assertTrue(update.isFinishing());
        // The backend must now accept the new password for the same phone, so the change reached
        // the server.
        assertTrue(call("/User/goLogin", "phone=13800000000&password=778899").contains("\"status\":200"));
    }

    @Test
    public void logoutClearsTheTokenAndOpensLogin() throws Exception {
        MainActivity main = meTab();
        String token = PreferenceStore.getString("login_token", "");
        main.findViewById(R.id.tv_logout).performClick();
        confirm();
        await(main::isFinishing);
        assertEquals("", PreferenceStore.getString("login_token", ""));
        next(LoginActivity.class);
        // The backend must now refuse the old token with status 10000, so the logout was sent to
        // the server and not only cleared locally.
        assertTrue(call("/Count/appStart", "token=" + token).contains("\"status\":10000"));
    }

    @Test
    public void logoutWithoutNetworkStays() throws Exception {
        MainActivity main = meTab();
        // With no network reported, the confirmed logout must only show a toast and leave both the
        // screen and the token in place.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.tv_logout).performClick();
        confirm();
        assertEquals("网络连接失败，请检查一下网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertFalse(PreferenceStore.getString("login_token", "").isEmpty());
    }
}
