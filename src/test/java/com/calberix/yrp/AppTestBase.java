package com.calberix.yrp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calberix.yrp.model.patrol.Patrol;
import com.calberix.yrp.stub.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.library.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it starts from its manifest (MainApplication), against a fresh backend replacement
 * from stubs/ on 127.0.0.1 for every test; the "host" preference points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so the next test can restart the server on the same port.
     */
    private static BackendServer server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // Every test gets a fresh server on the previous port, so the URL in "host" stays the same
        // across tests. Port 0 lets the first start pick any free port. The old server is stopped
        // first to free the port.
        int port = server == null ? 0 : server.getPort();
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(new File("stubs/backend/seed.json"), port);
        app = RuntimeEnvironment.getApplication();
        PreferenceStore.putString("host", server.getUrl());
    }

    @After
    public void closeActivities() {
        // Tears down every activity built by start(). Ones the app already finished throw here and
        // are skipped.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    /** Logs in on the backend replacement the way LoginActivity does, keeping the token. */
    protected String login() throws Exception {
        // Uses the fixed seed credentials. The token is read from data.token and stored with the
        // role name in the same preferences the app reads.
        String body = call("/User/goLogin", "phone=13800000000&password=123456");
        String token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        PreferenceStore.putString("login_token", token);
        PreferenceStore.putString("login_roleName", "巡检员");
        return token;
    }

    /** A plain form POST to the backend replacement, for setting up and checking its state. */
    protected static String call(String path, String form) throws Exception {
        // setDoOutput turns the request into a POST of the form body. A non-2xx answer makes
        // getInputStream throw.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // "\\A" matches only at the start of input, so next() returns the whole body.
            return scanner.useDelimiter("\\A").next();
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs through resume. idle() then runs what the activity posted, before the test
        // looks at it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Builds the activity that the app started last, checking it is the one expected. */
    protected <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Clicks the view as a user can: only while it is on screen. */
    protected static void tap(View view) {
        // isShown() needs the view and every ancestor to be visible.
        assertTrue("not on screen", view.isShown());
        view.performClick();
    }

    /** Destroys the activity and builds it again from its saved state, as the system does on a rotation; answers the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // After recreate() the controller answers the new instance, which is returned in
                // place of the old one.
                controller.recreate();
                idle();
                return (T) controller.get();
            }
        }
        throw new AssertionError("not started by start()");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the HTTP answers arrive on the main looper until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s. It runs the main looper, checks the condition, then sleeps 20 ms
        // so the HTTP threads can deliver their answers.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static void awaitToast(String text) throws Exception {
        // Only the latest toast counts. A matching toast followed by another one does not satisfy
        // it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Stops the backend replacement (calls fail as on a lost server); startBackend() brings a fresh one back. */
    protected static void stopBackend() {
        // Only the next @Before startBackend brings a server back, on the same port.
        server.stop();
    }

    /** A patrol mission as /Patrol/missionList gives it, in the "data" extra the missions tab hands on. */
    protected static Intent mission(int missionId) throws Exception {
        // Uses the stored token, so login() must have run first. The mission entity itself goes
        // into the "data" extra.
        String body = call("/Patrol/missionList", "token=" + PreferenceStore.getString("login_token", ""));
        for (Patrol.DataEntity.ListEntity m : new Gson().fromJson(body, Patrol.class).getData().getList()) {
            if (m.getMissionId() == missionId) {
                return new Intent().putExtra("data", m);
            }
        }
        throw new AssertionError("no mission " + missionId);
    }

    /** The fragment (tab, card or dialog) of that class that the activity shows. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // First fragment of that class or a subclass in the support manager. Child fragments are
        // not searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Records the path of each request the app's HttpClient sends from now on. */
    protected static List<String> recordRequests() throws Exception {
        // Reaches the private "client" of the HttpClient singleton. All interceptors it had are
        // removed, so it runs without them from here on.
        java.lang.reflect.Field field = com.calberix.yrp.http.HttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        List<com.squareup.okhttp.Interceptor> interceptors =
                ((com.squareup.okhttp.OkHttpClient) field.get(com.calberix.yrp.http.HttpClient.getInstance())).interceptors();
        // A copy-on-write list, because the interceptor adds from HTTP threads while the test
        // reads on the main thread.
        List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>();
        interceptors.clear();
        interceptors.add(chain -> {
            // Only the encoded path is kept, with no host or query.
            paths.add(chain.request().httpUrl().encodedPath());
            return chain.proceed(chain.request());
        });
        return paths;
    }

    /** Runs the action with System.exit intercepted; answers whether it was called. */
    protected static boolean exits(Runnable action) {
        // An array so the anonymous SecurityManager can set it.
        boolean[] exited = {false};
        SecurityManager old = System.getSecurityManager();
        // Every other permission passes. checkExit throws so the JVM keeps running, and the throw
        // ends the action early. The old manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException ignored) {
            // the exit
        } finally {
            System.setSecurityManager(old);
        }
        return exited[0];
    }
}
