/*
 * Simulates incoming push messages by broadcasting the push SDK's receive action with a JSON
 * content extra that carries a task type and a work time in epoch seconds. The tests check the
 * resulting notification, the spoken text, which lists get reloaded, and which page the
 * notification opens. recordRequests collects request paths, and the main screen's own startup
 * requests are cleared first so that only push-triggered reloads are counted. A push whose task
 * time has already passed, or one that arrives after the login token is emptied, must post
 * nothing.
 */
package com.calberix.yrp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.main.MainActivity;
import com.library.prefs.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push message. */
public class PushMessageTest extends AppTestBase {

    private void push(int type, long workTime) {
        // setPackage limits delivery to receivers in the app's own package. idle then runs the
        // receiver and anything it posts.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("content", "{\"msg\":{\"type\":" + type + ",\"work_time\":" + workTime + "}}"));
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fails unless exactly one notification exists, which is why the first test cancels all
     * notifications before its second push.
     */
    private Notification only() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void aNewTaskIsSpokenNotifiedAndReloadsItsList() throws Exception {
        login();
        idle();
        List<String> paths = recordRequests();
        start(MainActivity.class, null);
        // The main screen makes four requests on startup. Waiting for them and then clearing the
        // list keeps them from counting as reloads caused by the push.
        await(() -> paths.size() == 4);
        paths.clear();
        // Type 1 with a work time one hour in the future.
        push(1, System.currentTimeMillis() / 1000 + 3600);
        // The TTS shadow does not complete initialisation by itself, so the test calls the
        // listener with SUCCESS.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String text = only().extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text.startsWith("您有一项新的巡防任务，即将在"));
        assertEquals(text, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        await(() -> paths.contains("/Patrol/missionList"));
        notifications().cancelAll();
        // Type 3 with work time 0 is still notified, so a zero time does not block it. It must
        // reload both the patrol mission list and the meter company list.
        push(3, 0);
        assertEquals("您有一项新的水电抄表任务", only().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("您有一项新的水电抄表任务", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        await(() -> paths.size() == 2);
        assertEquals(Arrays.asList("/Patrol/missionList", "/Meter/companyList"), paths);
        // Opens the notification's saved pending intent on a new main screen, which must land on
        // pager page 1.
        Intent open = shadowOf(only().contentIntent).getSavedIntent();
        MainActivity main = start(MainActivity.class, open);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void aPastTaskOrNoLoginIsIgnored() throws Exception {
        login();
        // A type 2 task whose time passed a minute ago. This push, and the type 3 push sent after
        // the token is emptied, must both leave no notification.
        push(2, System.currentTimeMillis() / 1000 - 60);
        PreferenceStore.putString("login_token", "");
        push(3, 0);
        assertEquals(0, shadowOf(notifications()).size());
    }
}
