/*
 * Checks the patrol details screen of a mission and, for one error case, the check-item list: the
 * points shown and the fold control, progress counted from answers stored on the device, and how
 * finished, closed, changed or unknown missions, an expired token, lost network and a stopped
 * backend are handled. Backend state is set through call() to /Patrol/itemSave before a screen
 * starts, so the screen loads those answers as already submitted. details() logs in, opens mission
 * 301 and waits until its list is loaded.
 */
package com.calberix.yrp.module.business.patrol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.model.bo.BOPatrolDetails;
import com.calberix.yrp.model.patrol.Patrol;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.calberix.yrp.module.main.MainActivity;
import com.google.gson.Gson;
import com.library.prefs.PreferenceStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patrol details. */
public class PatrolDetailsTest extends AppTestBase {

    /**
     * detailsList stays null until the load completes, so waiting on it marks the screen as ready.
     */
    private PatrolDetailsActivity details() throws Exception {
        login();
        PatrolDetailsActivity details = start(PatrolDetailsActivity.class, mission(301));
        await(() -> details.detailsList != null);
        return details;
    }

    /**
     * Builds the row through the adapter so it can be clicked even when not laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pointsShowFoldAndAPointOpensItsCheckItems() throws Exception {
        PatrolDetailsActivity details = details();
        ListView list = (ListView) details.findViewById(R.id.my_list_view);
        // Mission 301 has two points; the second row names its place and opens the check items of
        // point 9002.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1号楼西门", ((TextView) row(list, 1).findViewById(R.id.patrol_object_text)).getText().toString());
        // The collapse and expand texts switch the fold layout between GONE and VISIBLE.
        View fold = details.findViewById(R.id.expand_layout);
        details.findViewById(R.id.collapse_text).performClick();
        assertEquals(View.GONE, fold.getVisibility());
        details.findViewById(R.id.expand_text).performClick();
        assertEquals(View.VISIBLE, fold.getVisibility());
        row(list, 1).performClick();
        idle();
        assertEquals(9002, next(PatrolListActivity.class).patrolDetails.getMissItemId());
    }

    @Test
    public void progressIsCountedFromTheAnswersCachedOnTheDevice() throws Exception {
        PatrolDetailsActivity details = details();
        // One option is chosen on card 1 of the first point without submitting; a new details
        // screen started with the same intent then shows progress 2 for that point and 0 for the
        // second.
        row((ListView) details.findViewById(R.id.my_list_view), 0).performClick();
        idle();
        PatrolListActivity points = next(PatrolListActivity.class);
        await(() -> points.checkItems != null);
        ListView items = (ListView) points.findViewById(R.id.checkListView);
        row(items, 1).performClick();
        idle();
        PatrolActivity cards = next(PatrolActivity.class);
        ListView options = (ListView) cards.fragmentPagerAdapter.getFragment(1).getView().findViewById(R.id.list_options);
        options.getChildAt(0).findViewById(R.id.list_option).performClick();
        idle();
        PatrolDetailsActivity again = start(PatrolDetailsActivity.class, details.getIntent());
        await(() -> again.detailsList != null);
        assertEquals(2, again.detailsList.get(0).getProgress());
        assertEquals(0, again.detailsList.get(1).getProgress());
        // Choosing option 1 on card 0 as well brings the first point down to 1, so progress is not
        // a plain count of answered cards.
        options = (ListView) cards.fragmentPagerAdapter.getFragment(0).getView().findViewById(R.id.list_options);
        options.getChildAt(1).findViewById(R.id.list_option).performClick();
        idle();
        PatrolDetailsActivity third = start(PatrolDetailsActivity.class, details.getIntent());
        await(() -> third.detailsList != null);
        assertEquals(1, third.detailsList.get(0).getProgress());
    }

    @Test
    public void aClosedMissionClosesTheScreen() throws Exception {
        login();
        // Mission 304 makes the screen finish by itself; await polls isFinishing.
        PatrolDetailsActivity details = start(PatrolDetailsActivity.class, mission(304));
        await(details::isFinishing);
    }

    @Test
    public void aFinishedMissionToastsAndCloses() throws Exception {
        String token = login();
        Intent intent = mission(301);
        // Both points of mission 301 are submitted through the backend first, so the screen toasts
        // that the mission is done and closes.
        call("/Patrol/itemSave", "token=" + token + "&missionId=301&missItemId=9001&saveJson=[{\"itemId\":77,\"optionsId\":501},{\"itemId\":78,\"optionsId\":503}]");
        call("/Patrol/itemSave", "token=" + token + "&missionId=301&missItemId=9002&saveJson=[{\"itemId\":79,\"optionsId\":505}]");
        PatrolDetailsActivity details = start(PatrolDetailsActivity.class, intent);
        awaitToast("该项巡防任务已巡防完毕");
        assertTrue(details.isFinishing());
    }

    @Test
    public void aChangedMissionShowsTheDialogWhoseCancelClosesTheDetailsAndRefreshesTheMissions() throws Exception {
        String token = login();
        PatrolFragment tab = fragment(start(MainActivity.class, null), PatrolFragment.class);
        await(() -> tab.adapter.getCount() == 4);
        // The mission at position 2 opens details that show the change dialog with its project
        // name.
        tab.adapter.getView(2, null, (ViewGroup) tab.getView().findViewById(R.id.list_view)).performClick();
        idle();
        PatrolDetailsActivity details = next(PatrolDetailsActivity.class);
        await(() -> !details.getSupportFragmentManager().getFragments().isEmpty());
        DialogFragmentOpenPatrolChange dialog = fragment(details, DialogFragmentOpenPatrolChange.class);
        assertEquals("消防通道跟进", ((TextView) dialog.getDialog().findViewById(R.id.tv_project_name)).getText().toString());
        // Its point is answered through the backend before cancel, so the refreshed tab lists one
        // mission fewer, 3 instead of 4.
        call("/Patrol/itemSave", "token=" + token + "&missionId=302&missItemId=9003&saveJson=[{\"itemId\":80,\"optionsId\":507}]");
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(details.isFinishing());
        await(() -> tab.adapter.getCount() == 3);
    }

    @Test
    public void anUnknownMissionOrPointShowsTheErrorWithItsRetry() throws Exception {
        login();
        // Parsed from JSON, the mission has only missionId and type set; id 999 gives the
        // not-found toast and a retry button, and point 9999 under mission 301 gives the point
        // toast and the round hint on the list.
        PatrolDetailsActivity details = start(PatrolDetailsActivity.class, new Intent().putExtra("data",
                new Gson().fromJson("{\"missionId\":999,\"type\":1}", Patrol.DataEntity.ListEntity.class)));
        awaitToast("任务不存在");
        assertTrue(details.findViewById(R.id.button_retry).isShown());
        BOPatrolDetails point = new BOPatrolDetails();
        point.setMissionId(301);
        point.setMissItemId(9999);
        PatrolListActivity points = start(PatrolListActivity.class, new Intent().putExtra("data", point));
        awaitToast("巡防点不存在");
        assertTrue(points.findViewById(R.id.roundHint).isShown());
    }

    @Test
    public void anUnknownTokenClosesTheScreenAndOpensLogin() throws Exception {
        login();
        Intent intent = mission(301);
        // The stored token is replaced before the screen starts; the rejection makes the screen
        // toast, finish, reset the stored token to empty and open LoginActivity.
        PreferenceStore.putString("login_token", "expired");
        PatrolDetailsActivity details = start(PatrolDetailsActivity.class, intent);
        awaitToast("登录失效，请重新登录");
        assertTrue(details.isFinishing());
        assertEquals("", PreferenceStore.getString("login_token", ""));
        next(LoginActivity.class);
    }

    @Test
    public void noNetworkAndErrorStatesRetry() throws Exception {
        login();
        Intent intent = mission(301);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No network shows retry at once; with network back and the backend stopped, retry toasts
        // and keeps the button; after restart and a new login, retry loads the list and hides it.
        shadowOf(cm).setActiveNetworkInfo(null);
        PatrolDetailsActivity details = start(PatrolDetailsActivity.class, intent);
        View retry = details.findViewById(R.id.button_retry);
        assertTrue(retry.isShown());
        shadowOf(cm).setActiveNetworkInfo(network);
        stopBackend();
        retry.performClick();
        awaitToast("系统繁忙，请稍后再试");
        assertTrue(retry.isShown());
        startBackend();
        login();
        retry.performClick();
        await(() -> details.detailsList != null);
        assertFalse(retry.isShown());
    }
}
