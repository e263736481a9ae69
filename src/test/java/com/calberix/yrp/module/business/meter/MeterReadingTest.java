/*
 * Checks the meter reading screen against the backend: loading its records, keeping entered
 * readings across screen instances, checking them on finish and uploading them. Most tests reach
 * the screen the way a user does, through the first or second row of the tenant page, and wait
 * until the screen's meter field is set. Finishing follows a fixed order: a missing reading jumps
 * to its card, a reading not above the last one raises the exception dialog, and only after that
 * does the summary dialog offer the upload. lastNum reads the stored reading for one record back
 * from the backend, using the token saved from login.
 */
package com.calberix.yrp.module.business.meter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.calberix.yrp.module.main.MainActivity;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meter reading. */
public class MeterReadingTest extends AppTestBase {

    /**
     * Filled from login by the tests that later call lastNum or log the token out on the backend.
     */
    private String token;

    /** As in a new app process: MeterActivity keeps its page positions in static fields. */
    @Before
    public void newProcess() {
        // Without this reset, a page position left by an earlier test would change which card the
        // screen opens on.
        MeterActivity.previousPosition = 0;
        MeterActivity.currentPosition = 0;
    }

    private Intent row(int row) throws Exception {
        MeterTenantActivity tenant = start(MeterTenantActivity.class, new Intent().putExtra("obj_meter_tenant",
                new MeterEntity(7, "张记便利店", 4, 3, "张三", "13800000001")));
        ListView list = (ListView) tenant.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // The row's layout is clicked, and the started intent is returned instead of being
        // launched, so callers can start the meter screen themselves, more than once if needed.
        list.getAdapter().getView(row, null, list).findViewById(R.id.layout).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static MeterActivity loaded(MeterActivity meter) throws Exception {
        // The meter field becomes non-null once the records have loaded; idle then lets the pages
        // lay out before their fields are read.
        await(() -> meter.meter != null);
        idle();
        return meter;
    }

    private MeterActivity open(int row) throws Exception {
        return loaded(start(MeterActivity.class, row(row)));
    }

    private MeterActivity openWithReadings(String water, String elec, String elec2) throws Exception {
        token = login();
        MeterActivity meter = open(0);
        type(meter, 0, R.id.meter_adapter_last_edit_water, water);
        type(meter, 0, R.id.meter_adapter_last_edit_elec, elec);
        type(meter, 1, R.id.meter_adapter_last_edit_elec, elec2);
        return meter;
    }

    private static EditText field(MeterActivity meter, int page, int id) {
        // This reads from the page fragment's view directly, so that view must already exist, or
        // getView returns null and the lookup throws.
        return (EditText) meter.fragmentPagerAdapter.getItem(page).getView().findViewById(id);
    }

    private static void type(MeterActivity meter, int page, int id, String text) {
        field(meter, page, id).setText(text);
    }

    private static void finish(MeterActivity meter) {
        // The left button is the finish step; the tests follow it by looking for the exception
        // dialog, the summary dialog or a toast.
        meter.findViewById(R.id.btn_left).performClick();
        idle();
    }

    private static <T extends DialogFragment> T shown(MeterActivity meter, Class<T> cls) {
        // Returns the first added fragment of the class, or null when none is shown; the tests use
        // null to assert that a dialog is absent.
        for (Fragment f : meter.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static void click(DialogFragment dialog, int id) {
        tap(dialog.getDialog().findViewById(id));
        idle();
    }

    private static String sorted(String lines) {
        // Sorting makes the comparison independent of the order in which the dialog lists the
        // meters.
        String[] sorted = lines.split("\n");
        Arrays.sort(sorted);
        return String.join("\n", sorted);
    }

    /** 完成 raises the exception dialog with that content; 确认, then 完成 and 提交 upload. */
    private static void confirmExceptionAndSubmit(MeterActivity meter, String content) throws Exception {
        finish(meter);
        // The summary must not appear while any reading is at or below its last one.
        assertNull(shown(meter, DialogFragmentFinishMeter.class));
        DialogFragmentExceptionMeter exception = shown(meter, DialogFragmentExceptionMeter.class);
        assertEquals(content, text(exception, R.id.tv_content));
        click(exception, R.id.btn_confirm);
        // After the confirmation, finishing again must lead straight to the summary, so the
        // accepted reading is not flagged a second time.
        finish(meter);
        click(shown(meter, DialogFragmentFinishMeter.class), R.id.btn_confirm);
        awaitToast("提交成功");
    }

    private int lastNum(int recordId) throws Exception {
        // Takes lastNum from the first row of the first list entry for the record; for record 11
        // after 130 is submitted on water, it returns 130.
        return JsonParser.parseString(call("/Meter/recordDetail", "recordIds=" + recordId + "&token=" + token)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject()
                .getAsJsonArray("row").get(0).getAsJsonObject().get("lastNum").getAsInt();
    }

    @Test
    public void readingsAreKeptRestoredUploadedAndTheListRefreshed() throws Exception {
        token = login();
        MainActivity main = start(MainActivity.class, null);
        MeterFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last MeterFragment found among the main screen's fragments, or null if
            // there is none.
            tab = f instanceof MeterFragment ? (MeterFragment) f : tab;
        }
        // Copied into an effectively final variable so the lambdas below can read it.
        MeterFragment meterTab = tab;
        await(() -> meterTab.meterEntities.size() == 3);
        Intent row = row(0);
        // Built by hand so this first instance can be paused, stopped and destroyed after saving,
        // before the second instance opens.
        ActivityController<MeterActivity> first = Robolectric.buildActivity(MeterActivity.class, row).setup();
        MeterActivity meter = loaded(first.get());
        // The last reading from the backend, 120, is shown before anything is typed.
        assertEquals("120", ((TextView) meter.fragmentPagerAdapter.getItem(0).getView().findViewById(R.id.meter_adapter_last_read_water)).getText().toString());
        type(meter, 0, R.id.meter_adapter_last_edit_water, "130");
        // The right button stores the typed reading on the device without uploading; it must come
        // back in a new instance after this one is destroyed and the cache is refreshed.
        meter.findViewById(R.id.btn_right).performClick();
        first.pause().stop().destroy();
        CacheUtils.refresh();
        meter = loaded(start(MeterActivity.class, row));
        assertEquals("130", field(meter, 0, R.id.meter_adapter_last_edit_water).getText().toString());
        type(meter, 0, R.id.meter_adapter_last_edit_elec, "3500");
        type(meter, 1, R.id.meter_adapter_last_edit_elec, "2200");
        finish(meter);
        DialogFragmentFinishMeter summary = shown(meter, DialogFragmentFinishMeter.class);
        // The summary lists every typed reading, including the one restored from the device.
        assertEquals("A101 水表：130\nA101 电表：3500\nA102 电表：2200", sorted(text(summary, R.id.tv_content)));
        click(summary, R.id.btn_confirm);
        awaitToast("提交成功");
        assertTrue(meter.isFinishing());
        assertFalse(meter.dialog.isShowing());
        assertEquals(130, lastNum(11));
        assertEquals(2200, lastNum(13));
        // The meter tab must have reloaded its three entries, with the first entry now counting
        // one meter.
        await(() -> meterTab.meterEntities.size() == 3 && meterTab.meterEntities.get(0).getMeterCount() == 1);
    }

    @Test
    public void missingReadingJumpsToItsCardWithAToast() throws Exception {
        MeterActivity meter = openWithReadings("130", "3500", "");
        // Card 1 lacks its reading while card 0 is shown, so finishing must move the pager to card
        // 1.
        assertEquals(0, meter.viewPager.getCurrentItem());
        finish(meter);
        assertEquals("请完善抄表数据", ShadowToast.getTextOfLatestToast());
        assertEquals(1, meter.viewPager.getCurrentItem());
        assertNull(shown(meter, DialogFragmentFinishMeter.class));
    }

    @Test
    public void readingNotAboveTheLastOneIsKeptWhenConfirmed() throws Exception {
        MeterActivity meter = openWithReadings("100", "3500", "2200");
        // 100 is below the water meter's last reading of 120, so the dialog names that meter and
        // both numbers.
        confirmExceptionAndSubmit(meter, "水表：上次读数 120，本次读数 100");
        assertEquals(100, lastNum(11));
    }

    @Test
    public void readingNotAboveTheLastOneOnTheLastCardIsKeptWhenConfirmed() throws Exception {
        token = login();
        MeterActivity meter = open(0);
        type(meter, 0, R.id.meter_adapter_last_edit_water, "126");
        type(meter, 0, R.id.meter_adapter_last_edit_elec, "3401");
        meter.viewPager.setCurrentItem(1);
        idle();
        type(meter, 1, R.id.meter_adapter_last_edit_elec, "2100");
        // 2100 on card 1 equals its last reading of 2100, and an equal reading counts as not above
        // the last one, so it raises the dialog too.
        confirmExceptionAndSubmit(meter, "电表：上次读数 2100，本次读数 2100");
        assertEquals(Arrays.asList(126, 3401, 2100), Arrays.asList(lastNum(11), lastNum(12), lastNum(13)));
    }

    @Test
    public void readingNotAboveTheLastOneGoesBackToItsCardToReenter() throws Exception {
        // Water 120 equals its last reading, and card 1 is left empty.
        MeterActivity meter = openWithReadings("120", "3500", "");
        // Leaving card 0 must by itself raise the exception dialog for it; reentering must return
        // the pager to card 0 and dismiss the dialog.
        meter.viewPager.setCurrentItem(1);
        idle();
        click(shown(meter, DialogFragmentExceptionMeter.class), R.id.btn_reenter);
        assertEquals(0, meter.viewPager.getCurrentItem());
        assertNull(shown(meter, DialogFragmentExceptionMeter.class));
    }

    @Test
    public void overlongReadingOnATwoOrOneMeterCardIsRecordedAsZero() throws Exception {
        MeterActivity meter = openWithReadings("99999999999", "3500", "99999999999");
        finish(meter);
        // The dialog names the electric meter with last reading 2100, so the overlong value
        // entered there is taken as 0.
        assertEquals("电表：上次读数 2100，本次读数 0", text(shown(meter, DialogFragmentExceptionMeter.class), R.id.tv_content));
    }

    @Test
    public void unknownRecordsToastTheServersMessageAndOfferRetry() throws Exception {
        login();
        // The backend does not know this record id; the screen must show the server's message and
        // keep its retry button visible.
        MeterActivity meter = start(MeterActivity.class, new Intent().putExtra("recordIds", "99"));
        awaitToast("抄表记录不存在");
        assertTrue(meter.findViewById(R.id.button_retry).isShown());
    }

    @Test
    public void closedPeriodShowsTheDialogThatClosesTheScreen() throws Exception {
        token = login();
        MeterActivity meter = open(1);
        // Row 1 leads to the closed period; the dialog names meter A103, and confirming it closes
        // the screen.
        DialogFragmentOpenMeter closed = shown(meter, DialogFragmentOpenMeter.class);
        assertEquals("A103", text(closed, R.id.tv_name));
        assertFalse(meter.isFinishing());
        click(closed, R.id.btn_confirm);
        assertTrue(meter.isFinishing());
    }

    @Test
    public void uploadWithoutNetworkKeepsTheReadingsForLater() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        MeterActivity meter = openWithReadings("130", "3500", "2200");
        shadowOf(cm).setActiveNetworkInfo(null);
        finish(meter);
        click(shown(meter, DialogFragmentFinishMeter.class), R.id.btn_confirm);
        // Without a network the upload only shows a toast, and the screen stays open with its
        // readings.
        assertEquals("网络连接失败，请检查一下网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(meter.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        finish(meter);
        click(shown(meter, DialogFragmentFinishMeter.class), R.id.btn_confirm);
        awaitToast("提交成功");
        // Once the network is back, the second attempt uploads the readings typed before the
        // failure.
        assertEquals(3500, lastNum(12));
    }

    @Test
    public void uploadWithAnExpiredLoginOpensLogin() throws Exception {
        MeterActivity meter = openWithReadings("130", "3500", "2200");
        // Logging the token out on the backend makes the upload the request that meets the dropped
        // login.
        call("/User/logout", "token=" + token);
        finish(meter);
        click(shown(meter, DialogFragmentFinishMeter.class), R.id.btn_confirm);
        awaitToast("登录失效，请重新登录");
        assertTrue(meter.isFinishing());
        next(LoginActivity.class);
    }
}
