/*
 * Checks start-up as a whole. The launcher intent must resolve to the login activity. Once that
 * activity runs, the activity stack, the stored device id, the image loader, the cache and the
 * mission files must all be in place, and the router must be able to open the password screen.
 * These checks read app-wide singletons, so they come after the start.
 */
package com.calberix.yrp.app;

import android.content.Intent;
import android.os.Environment;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.calberix.yrp.module.business.personalcenter.UpdatePasswordActivity;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.library.prefs.PreferenceStore;
import com.library.router.Router;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app starts whole and the launcher shows login. */
public class StartTest extends AppTestBase {

    @Test
    public void theAppStartsWholeAndTheLauncherShowsLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving through the package manager proves the manifest marks login as the launcher
        // entry, apart from which class the test then starts.
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        LoginActivity login = start(LoginActivity.class, launcher);
        assertSame(login, MainApplication.getActivityStack().getCurrentActivity());
        assertFalse(PreferenceStore.getString("device_id", "").isEmpty());
        // The stored id must equal the id the push service reports, not merely be non-empty.
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), PreferenceStore.getString("device_id", ""));
        assertTrue(ImageLoader.getInstance().isInited());
        File missions = new File(Environment.getExternalStorageDirectory(), "Acmeco-yrp/mission");
        // A value put before a refresh must still be returned after it.
        CacheUtils.put("start", "kept");
        CacheUtils.refresh();
        assertEquals("kept", CacheUtils.get("start"));
        // The mission directory under external storage must already hold at least one entry after
        // start.
        assertTrue(missions.list().length > 0);
        Router.build("activity://update_password").open();
        next(UpdatePasswordActivity.class);
    }
}
