/*
 * Drives the meter tab of the main screen through Robolectric against the backend that AppTestBase
 * runs, checking the tenant list, its search filter, the retry panel and the tenant page a row
 * opens. Each test logs in first; openTab then starts MainActivity, clicks the tab and takes the
 * MeterFragment from the fragment manager. The helpers read rows through the adapter rather than
 * the on-screen children, so group headers (plain strings) and tenants (MeterEntity) both appear,
 * in adapter order.
 */
package com.calberix.yrp.module.business.meter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.main.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meter tenants tab. */
public class MeterTenantsTest extends AppTestBase {

    /**
     * Returns the first MeterFragment the fragment manager holds after the tab click, and fails
     * the test with an AssertionError if none is attached.
     */
    private MeterFragment openTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.rl_meter_tab).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeterFragment) {
                return (MeterFragment) f;
            }
        }
        throw new AssertionError("no meter tab");
    }

    /**
     * The fragment's listView is a container whose first child is the ListView itself; every row
     * and click helper goes through this one.
     */
    private static ListView list(MeterFragment tab) {
        return (ListView) tab.listView.getChildAt(0);
    }

    /**
     * Walks adapter positions, not visible views, so rows scrolled off screen still count; a
     * MeterEntity contributes getIndexName() and any other item is cast to String, which is how
     * the single-letter headers come through, e.g. "B" then "Bright Bakery".
     */
    private static List<String> rows(MeterFragment tab) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(tab).getCount(); i++) {
            Object row = list(tab).getItemAtPosition(i);
            rows.add(row instanceof MeterEntity ? ((MeterEntity) row).getIndexName() : (String) row);
        }
        return rows;
    }

    /**
     * The last child of the container is read as the sticky header; the tests expect it to show
     * the letter of the first group left in the list.
     */
    private static String sticky(MeterFragment tab) {
        return ((TextView) tab.listView.getChildAt(tab.listView.getChildCount() - 1)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tenantsAreIndexedFilteredAndOpenTheirPage() throws Exception {
        login();
        MeterFragment tab = openTab();
        // The tab loads asynchronously, so await polls until the first rows exist.
        await(() -> rows(tab).size() > 0);
        assertEquals(Arrays.asList("B", "Bright Bakery", "L", "李氏茶餐厅", "Z", "张记便利店"), rows(tab));
        assertEquals("B", sticky(tab));
        // Position 5 is the last tenant in the list above; the view the adapter builds for it must
        // show 4 in item_count.
        assertEquals("4", text(list(tab).getAdapter().getView(5, null, list(tab)), R.id.item_count));
        // Setting the query without submitting filters at once: headers with no matching tenant
        // drop out and the sticky header follows the first remaining group.
        tab.searchView.setQuery("李氏", false);
        assertEquals(Arrays.asList("L", "李氏茶餐厅"), rows(tab));
        assertEquals("L", sticky(tab));
        // Position 1 is the only tenant left after filtering; next() then returns the activity
        // that click started.
        list(tab).performItemClick(list(tab).getAdapter().getView(1, null, list(tab)), 1, 1);
        MeterTenantActivity tenant = next(MeterTenantActivity.class);
        assertEquals("李氏茶餐厅", text(tenant.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void noNetworkAndServerErrorShowTheRetryPanelAndRetryLoads() throws Exception {
        // The active network is saved before the shadow clears it, so it can be put back later in
        // the test.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        login();
        shadowOf(cm).setActiveNetworkInfo(null);
        MeterFragment tab = openTab();
        View retry = tab.getView().findViewById(R.id.button_retry);
        assertTrue(retry.isShown());
        // The first child of the retry button's parent holds the panel message, here the
        // no-network text.
        assertEquals("网络连接失败，请检查网络", childText((ViewGroup) retry.getParent(), 0));
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back but the backend stopped, retry fails at the server: a toast
        // appears and the panel keeps showing, with a different message.
        stopBackend();
        retry.performClick();
        awaitToast("系统繁忙，请稍后再试");
        assertTrue(retry.isShown());
        assertEquals("加载失败，请稍后重试", childText((ViewGroup) retry.getParent(), 0));
        // After restarting the backend the test logs in again; the next retry loads all six rows
        // and hides the panel.
        startBackend();
        login();
        retry.performClick();
        await(() -> rows(tab).size() == 6);
        assertFalse(retry.isShown());
    }

    /**
     * Reads the text of the panel child at index; the tests use index 0, the message line.
     */
    private static String childText(ViewGroup panel, int index) {
        return ((TextView) panel.getChildAt(index)).getText().toString();
    }

    @Test
    public void searchWithoutMatchShowsNoRowsNorTheReloadView() throws Exception {
        login();
        MeterFragment tab = openTab();
        await(() -> rows(tab).size() > 0);
        // A query that matches nothing leaves zero rows, and no reload view is put into the
        // fragment's layout for that case.
        tab.searchView.setQuery("王记", false);
        assertTrue(rows(tab).isEmpty());
        assertNull(tab.getView().findViewById(R.id.button_reload));
        // Clearing the query restores all six rows, headers included.
        tab.searchView.setQuery("", false);
        assertEquals(6, rows(tab).size());
    }
}
