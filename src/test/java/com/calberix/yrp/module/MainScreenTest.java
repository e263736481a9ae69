/*
 * Checks the main screen's three tabs and its refresh events. The three arrays are indexed by tab
 * position: 0 patrol, 1 meter, 2 personal center. assertTab uses them to require that only the
 * selected tab shows blue text and its selected icon while the view pager sits on that page. open
 * logs in and lets pending work run before starting the screen, so the screen starts with a
 * session.
 */
package com.calberix.yrp.module;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.event.EventNotify;
import com.calberix.yrp.event.EventRefresh;
import com.calberix.yrp.module.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen. */
public class MainScreenTest extends AppTestBase {

    /**
     * Kept in the same tab order as TAB_ICONS and TAB_TEXTS, so index i in all three refers to the
     * same tab.
     */
    private static final int[] SELECTED_ICONS = {R.drawable.iv_patrol_select_iv, R.drawable.iv_meter_select_iv, R.drawable.iv_user_select_iv};
    private static final int[] TAB_ICONS = {R.id.vp_main_tab_patrol_iv, R.id.vp_main_tab_meter_iv, R.id.vp_main_tab_personal_center_iv};
    private static final int[] TAB_TEXTS = {R.id.vp_main_tab_patrol_tv, R.id.vp_main_tab_meter_tv, R.id.vp_main_tab_personal_center_tv};

    private MainActivity open(Intent intent) throws Exception {
        login();
        idle();
        return start(MainActivity.class, intent);
    }

    private void assertTab(MainActivity main, int selected) {
        assertEquals(selected, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        int blue = ContextCompat.getColor(main, R.color.app_color_blue);
        for (int i = 0; i < 3; i++) {
            // Comparing booleans checks both ways: the selected tab must be blue, and every other
            // tab must not be.
            assertEquals(i == selected, blue == ((TextView) main.findViewById(TAB_TEXTS[i])).getCurrentTextColor());
            // The drawable is identified by the resource it was created from, because the image
            // view exposes only the drawable.
            int icon = shadowOf(((ImageView) main.findViewById(TAB_ICONS[i])).getDrawable()).getCreatedFromResId();
            assertEquals(i == selected, icon == SELECTED_ICONS[i]);
        }
    }

    @Test
    public void tabsFollowTapAndSwipeAndTheStartIsReported() throws Exception {
        List<String> paths = recordRequests();
        MainActivity main = open(null);
        // Starting the main screen must report the start and bind the device; the order of the two
        // requests does not matter.
        await(() -> paths.containsAll(Arrays.asList("/Count/appStart", "/User/deviceBind")));
        main.findViewById(R.id.rl_meter_tab).performClick();
        idle();
        assertTab(main, 1);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2);
        idle();
        assertTab(main, 2);
        main.findViewById(R.id.rl_patrol_tab).performClick();
        idle();
        assertTab(main, 0);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = open(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press must only show the warning toast; the second, sent straight after,
        // falls within the window and exits.
        assertFalse(exits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(exits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void typeThreeOpensTheMeterTab() throws Exception {
        // An intent extra type of 3 must open the screen on the meter tab, index 1.
        assertTab(open(new Intent().putExtra("type", 3)), 1);
    }

    @Test
    public void refreshEventsReloadTheirTabs() throws Exception {
        List<String> paths = recordRequests();
        open(null);
        // Start-up makes four requests; the list is cleared once they are in, so only requests
        // caused by the events are counted.
        await(() -> paths.size() == 4);
        paths.clear();
        EventBus.getDefault().post(new EventRefresh(2100));
        await(() -> paths.contains("/Meter/companyList"));
        EventBus.getDefault().post(new EventRefresh(2101));
        await(() -> paths.contains("/Patrol/missionList"));
        // The test expects EventRefresh 2100 to reload the meter list, 2101 the patrol missions,
        // and this notify event the missions again, giving exactly three requests in that order.
        EventBus.getDefault().post(new EventNotify(true, 3100));
        await(() -> paths.size() == 3);
        assertEquals(Arrays.asList("/Meter/companyList", "/Patrol/missionList", "/Patrol/missionList"), paths);
    }
}
