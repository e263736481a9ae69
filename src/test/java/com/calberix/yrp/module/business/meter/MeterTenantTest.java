/*
 * Checks the tenant page that lists a company's reading rows. open builds the page's tenant object
 * from a company id plus a fixed name, counts and contact, so the id alone picks the backend data
 * the page loads. row builds a fresh row view from the adapter on each call, so a later call
 * reflects the current state. The tests cover the header and rows, the call confirmation, opening
 * the meter screen, counting readings typed on the device, and the responses to a finished tenant,
 * an unknown tenant, a stale token and a missing network.
 */
package com.calberix.yrp.module.business.meter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.library.prefs.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A meter tenant's page. */
public class MeterTenantTest extends AppTestBase {

    private MeterTenantActivity open(int companyId) {
        Intent intent = new Intent().putExtra("obj_meter_tenant", new MeterEntity(companyId, "张记便利店", 4, 3, "张三", "13800000001"));
        return start(MeterTenantActivity.class, intent);
    }

    private static ListView list(MeterTenantActivity tenant) {
        return (ListView) tenant.findViewById(R.id.list);
    }

    private static View row(MeterTenantActivity tenant, int position) {
        return list(tenant).getAdapter().getView(position, null, list(tenant));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTenantCallsAfterAskingAndOpensAReadingRow() throws Exception {
        login();
        MeterTenantActivity tenant = open(7);
        await(() -> list(tenant).getAdapter() != null);
        View page = tenant.getWindow().getDecorView();
        assertEquals("张记便利店", text(page, R.id.name));
        assertEquals("3", text(page, R.id.count));
        assertEquals("张三", text(page, R.id.address));
        // Tenant 7 has two rows; the first covers A101 and A102, with one water meter and two
        // electric meters.
        assertEquals(2, list(tenant).getAdapter().getCount());
        View row = row(tenant, 0);
        assertEquals("登记对象A101,A102", text(row, R.id.stalls_name));
        assertEquals("1", text(row, R.id.meter_count));
        assertEquals("2", text(row, R.id.ammeter_count));

        tenant.findViewById(R.id.image).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定拨打电话给13800000001吗？", shadowOf(ask).getMessage().toString());
        // No activity may start before the dialog is confirmed.
        assertNull(shadowOf(app).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Confirming starts a direct call to the phone number from the tenant object passed in.
        assertEquals("tel:13800000001", call.getDataString());

        row.findViewById(R.id.layout).performClick();
        MeterActivity meter = next(MeterActivity.class);
        assertEquals("张记便利店", text(meter.getWindow().getDecorView(), R.id.tv_name));
        // The row passes its three record ids to the meter screen, joined by commas.
        assertEquals("11,12,13", meter.getIntent().getStringExtra("recordIds"));
    }

    @Test
    public void rowCountsTheReadingsEnteredOnTheDeviceAndFlagsDone() throws Exception {
        login();
        MeterTenantActivity tenant = open(7);
        await(() -> list(tenant).getAdapter() != null);
        // Before anything is typed, the row counts no water readings entered on the device.
        assertEquals("0", text(row(tenant, 0), R.id.meter_emergency));
        row(tenant, 0).findViewById(R.id.layout).performClick();
        MeterActivity meter = next(MeterActivity.class);
        await(() -> meter.fragmentPagerAdapter != null);
        idle();
        type(meter, 0, R.id.meter_adapter_last_edit_water, "130");
        type(meter, 0, R.id.meter_adapter_last_edit_elec, "3500");
        // The row is rebuilt after typing, so its counts reflect readings held on the device
        // before any save: one water and one electric. The done flag stays hidden while card 1 is
        // empty.
        View row = row(tenant, 0);
        assertEquals("1", text(row, R.id.meter_emergency));
        assertEquals("1", text(row, R.id.ammeter_emergency));
        assertFalse(row.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        type(meter, 1, R.id.meter_adapter_last_edit_elec, "2200");
        // Saving on the device finishes the meter screen; the rebuilt row then counts both
        // electric readings and shows the done flag.
        meter.findViewById(R.id.btn_right).performClick();
        assertTrue(meter.isFinishing());
        row = row(tenant, 0);
        assertEquals("2", text(row, R.id.ammeter_emergency));
        assertEquals(View.VISIBLE, row.findViewById(R.id.status).getVisibility());
    }

    private static void type(MeterActivity meter, int page, int id, String text) {
        ((EditText) meter.fragmentPagerAdapter.getItem(page).getView().findViewById(id)).setText(text);
    }

    @Test
    public void tenantWithNothingLeftToReadToastsAndCloses() throws Exception {
        String token = login();
        // Readings for records 21 and 22 are uploaded straight to the backend, leaving tenant 8
        // nothing to read, so opening its page must show a toast and close.
        call("/Meter/meterSave", "token=" + token + "&saveJson="
                + URLEncoder.encode("[{\"recordId\":21,\"reading\":60},{\"recordId\":22,\"reading\":990}]", "UTF-8"));
        MeterTenantActivity tenant = open(8);
        awaitToast("您所访问的数据已不存在");
        assertTrue(tenant.isFinishing());
    }

    @Test
    public void unknownTenantToastsTheServersMessageAndStaysOnTheRetryPanel() throws Exception {
        login();
        MeterTenantActivity tenant = open(99);
        awaitToast("租户不存在");
        assertFalse(tenant.isFinishing());
        assertTrue(tenant.findViewById(R.id.retry_button).isShown());
    }

    @Test
    public void invalidTokenClosesTheScreenAndOpensLogin() throws Exception {
        // The backend does not know this stored token; the page must clear it and hand over to
        // login.
        PreferenceStore.putString("login_token", "stale");
        MeterTenantActivity tenant = open(7);
        awaitToast("登录失效，请重新登录");
        assertTrue(tenant.isFinishing());
        assertEquals("", PreferenceStore.getString("login_token", "x"));
        next(LoginActivity.class);
    }

    @Test
    public void noNetworkShowsTheRetryPanelAndRetryLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        login();
        // The network is dropped after login, so only the page's own load meets the missing
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        MeterTenantActivity tenant = open(7);
        assertEquals("网络连接失败，请检查一下网络设置", ShadowToast.getTextOfLatestToast());
        View retry = tenant.findViewById(R.id.retry_button);
        assertTrue(retry.isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network restored, retry must load the list and hide the retry panel.
        retry.performClick();
        await(() -> list(tenant).getAdapter() != null);
        assertFalse(retry.isShown());
    }
}
