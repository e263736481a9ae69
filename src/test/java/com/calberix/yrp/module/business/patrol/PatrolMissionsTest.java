/*
 * Covers the patrol missions tab of MainActivity: four missions load, a begun mission opens its
 * details, one not yet begun opens a countdown dialog, a pull on the header reloads the list, and
 * the error panel reports lost network and server failure before a retry loads. tab() logs in,
 * keeps the token and the activity in fields for the tests, and returns the fragment.
 */
package com.calberix.yrp.module.business.patrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patrol missions tab. */
public class PatrolMissionsTest extends AppTestBase {

    private MainActivity main;
    private String token;

    private PatrolFragment tab() throws Exception {
        token = login();
        main = start(MainActivity.class, null);
        return fragment(main, PatrolFragment.class);
    }

    /**
     * Builds the row at position through the adapter, clicks it and runs the looper so the started
     * activity or dialog can be picked up.
     */
    private void click(PatrolFragment tab, int position) {
        ListView list = (ListView) tab.getView().findViewById(R.id.list_view);
        tab.adapter.getView(position, null, list).performClick();
        idle();
    }

    /**
     * Reads the message beside the retry button, the first child of its parent, or an empty string
     * while the button is hidden, which lets await loop until the expected text appears.
     */
    private static String error(View retry) {
        return retry.isShown() ? ((TextView) ((ViewGroup) retry.getParent()).getChildAt(0)).getText().toString() : "";
    }

    /**
     * Sends one synthetic touch at x 100 and the given y with no meta state, then recycles the
     * event once dispatched.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void missionsLoadAndABegunMissionOpensItsDetails() throws Exception {
        PatrolFragment tab = tab();
        await(() -> tab.adapter.getCount() == 4);
        assertEquals("1号楼夜间巡防", tab.adapter.getItem(0).getProjectName());
        click(tab, 0);
        assertEquals(301, next(PatrolDetailsActivity.class).patrolItem.getMissionId());
    }

    @Test
    public void aMissionNotBegunOpensTheCountdownWhoseDetailsButtonOpensTheDetails() throws Exception {
        PatrolFragment tab = tab();
        await(() -> tab.adapter.getCount() == 4);
        click(tab, 1);
        // Mission 1 has not begun, so the tap shows the countdown dialog on the main activity.
        DialogFragmentOpenPatrol dialog = fragment(main, DialogFragmentOpenPatrol.class);
        assertEquals("地下车库巡防", ((TextView) dialog.getDialog().findViewById(R.id.tv_project_name)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn_open_details).performClick();
        idle();
        PatrolDetailsActivity details = next(PatrolDetailsActivity.class);
        assertEquals(302, details.patrolItem.getMissionId());
        // The details intent carries from=1, and afterwards the tab reports the mission as begun.
        assertEquals(1, details.getIntent().getIntExtra("from", 0));
        await(() -> tab.adapter.getItem(1).getIsBegin() == 1);
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        PatrolFragment tab = tab();
        await(() -> tab.adapter.getCount() == 4);
        // The mission's point is answered on the backend first, so a reload shows as the count
        // falling from 4 to 3.
        call("/Patrol/itemSave", "token=" + token + "&missionId=302&missItemId=9003&saveJson=[{\"itemId\":80,\"optionsId\":507}]");
        // A downward pull on the header from y 10 to 600 and release, which the test expects to
        // trigger a reload.
        touch(tab.headerView, MotionEvent.ACTION_DOWN, 10);
        touch(tab.headerView, MotionEvent.ACTION_MOVE, 60);
        touch(tab.headerView, MotionEvent.ACTION_MOVE, 600);
        touch(tab.headerView, MotionEvent.ACTION_UP, 600);
        await(() -> tab.adapter.getCount() == 3);
    }

    @Test
    public void noNetworkAndErrorStatesRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Network is cleared before tab() so the first load already runs offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PatrolFragment tab = tab();
        View retry = tab.getView().findViewById(R.id.btn_reload);
        assertEquals("网络连接失败，请检查网络", error(retry));
        shadowOf(cm).setActiveNetworkInfo(network);
        stopBackend();
        retry.performClick();
        await(() -> "加载失败，请稍后重试".equals(error(retry)));
        startBackend();
        login();
        retry.performClick();
        await(() -> tab.adapter.getCount() == 4);
        assertTrue(tab.getView().findViewById(R.id.list_view).isShown());
    }
}
