/*
 * Checks that, once the login screen is up, the process-wide default uncaught exception handler
 * shows the closing toast, ends the process as seen through exits, and finishes the open activity.
 */
package com.calberix.yrp.app;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.module.authentication.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An uncaught exception toasts and exits. */
public class CrashTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionToastsAndExits() {
        LoginActivity login = start(LoginActivity.class, null);
        // The handler is called directly on the current thread instead of throwing, so the test
        // keeps running and can check the effects.
        assertTrue(exits(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("crash"))));
        assertEquals("抱歉，应用即将关闭！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }
}
