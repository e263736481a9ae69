/*
 * Drives the patrol-record screens end to end under Robolectric against the backend that
 * AppTestBase runs: a record opens its mission's points, a point opens its saved answers, and an
 * answer opens swipeable browse cards. The browse helper walks that chain from the main screen by
 * clicking the first row at each level and taking each launched activity with next. It keeps the
 * tapped answer row in a field so tests can compare it with the visible card. One test first saves
 * a point with a photo through HttpClient, using the token that login returns. Two tests start
 * screens directly, with unknown ids or with the network cut and the backend stopped, to check
 * error toasts and retry buttons.
 */
package com.calberix.yrp.module.business.patrol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.api.ApiUrls;
import com.calberix.yrp.http.FormParam;
import com.calberix.yrp.http.HttpCallback;
import com.calberix.yrp.http.HttpClient;
import com.calberix.yrp.model.patrol.PatrolRecords;
import com.calberix.yrp.module.business.patrol.records.PatrolBrowseActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolRecordDetailsActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolRecordsActivity;
import com.calberix.yrp.module.business.patrol.records.PatrolRecordsListActivity;
import com.calberix.yrp.module.main.MainActivity;
import com.google.gson.Gson;
import com.library.photopicker.PhotoPreviewActivity;
import com.library.photopicker.intent.PhotoPreviewIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patrol records. */
public class PatrolRecordsTest extends AppTestBase {

    /**
     * The cast to TextView fails if the id names another kind of view in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter holds more than position items, because rows arrive only after the
     * screen has loaded them. It then builds the row directly from the adapter with no
     * convertView, so the view is not attached to the list. performClick on it fires only
     * listeners the adapter set on the view itself, not the ListView's item-click listener.
     */
    private static View row(ListView list, int position) throws Exception {
        await(() -> list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The first answer row seen by the last browse() call; it stays null until browse runs.
     */
    private View answer;

    private ListView browse() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_enter).performClick();
        // Each click is followed by idle so that the posted start of the next screen has run
        // before next looks for it.
        idle();
        PatrolRecordsActivity records = next(PatrolRecordsActivity.class);
        row((ListView) records.findViewById(R.id.list_view), 0).performClick();
        idle();
        PatrolRecordDetailsActivity points = next(PatrolRecordDetailsActivity.class);
        row((ListView) points.findViewById(R.id.list_view), 0).performClick();
        idle();
        PatrolRecordsListActivity answers = next(PatrolRecordsListActivity.class);
        answer = row((ListView) answers.findViewById(R.id.lv_browse), 0);
        answer.performClick();
        idle();
        PatrolBrowseActivity browse = next(PatrolBrowseActivity.class);
        // Moves the main looper's clock ahead by 300 ms, so tasks the browse screen posted with a
        // delay have run before its fragments are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The pager can hold several card fragments at once. The one whose user-visible hint is
        // true is the card on screen, and its lv_browse list holds that card's options.
        for (Fragment card : browse.getSupportFragmentManager().getFragments()) {
            if (card.getUserVisibleHint()) {
                return (ListView) card.getView().findViewById(R.id.lv_browse);
            }
        }
        // Reached when no fragment reports itself visible. It fails the test here instead of
        // returning null.
        throw new AssertionError("no card shown");
    }

    @Test
    public void aRecordOpensItsPointsTheirAnswersAndTheBrowseCards() throws Exception {
        login();
        // The expected strings below come from the answer seeded for the first point of the first
        // record.
        ListView options = browse();
        assertEquals("脏乱", text(answer, R.id.tv_result));
        assertEquals("有积水", text(answer, R.id.et_remark));
        // These are child views, unlike row(), so the card list must already be laid out. Option 0
        // is unchecked, and option 1, the chosen one, also shows the remark given with the answer.
        assertFalse(((CheckBox) options.getChildAt(0).findViewById(R.id.cb_choice)).isChecked());
        assertTrue(((CheckBox) options.getChildAt(1).findViewById(R.id.cb_choice)).isChecked());
        assertEquals("有积水", text(options.getChildAt(1), R.id.tv_remark));
    }

    @Test
    public void aSavedPhotoIsServedBackAndOpensFullSize() throws Exception {
        // Writes a real 64x64 JPEG so that the saved file can later be fetched and decoded as an
        // image.
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        AtomicReference<String> saved = new AtomicReference<>();
        // Saves point 9001 of mission 301 with two answers. Only the first answer names an image,
        // 77-1, which matches the single file sent, and it carries a remark. The token is the one
        // that login returns.
        HttpClient.getInstance().postMultipart(ApiUrls.patrolItemSaveUrl, new String[]{"77-1"}, new File[]{jpeg}, Arrays.asList(
                new FormParam("saveJson", "[{\"itemId\":77,\"optionsId\":502,\"remark\":\"阀门漏水\",\"imageName\":\"77-1\"},{\"itemId\":78,\"optionsId\":503}]"),
                new FormParam("missionId", "301"), new FormParam("missItemId", "9001"), new FormParam("token", login())),
                new HttpCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        saved.set(response);
                    }
                }, "", app);
        // Blocks until the save callback runs; only the arrival of a response is checked, not its
        // text.
        await(() -> saved.get() != null);
        ListView options = browse();
        assertEquals("异常", text(answer, R.id.tv_pictureright));
        // Tapping the image of the second option card must start the photo preview. The test reads
        // it from the shadow's queue of started activities instead of waiting.
        options.getChildAt(1).findViewById(R.id.iv_icon).performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), full.getComponent().getClassName());
        String url = full.getStringArrayListExtra(PhotoPreviewIntent.EXTRA_PHOTO_PATHS).get(0);
        assertTrue(url.startsWith(ApiUrls.host + "/upload/"));
        assertTrue(full.getBooleanExtra(PhotoPreviewIntent.EXTRA_PREVIEW_ONLY, false));
        // Fetching the URL over HTTP must decode as an image, which shows that the bytes saved by
        // the multipart post are served back.
        assertNotNull(ImageIO.read(new URL(url)));
    }

    @Test
    public void anUnknownRecordOrPointShowsTheErrorWithItsRetry() throws Exception {
        login();
        // Starts the points screen directly with a ListEntity parsed from JSON that names mission
        // 999, instead of navigating there from the record list.
        PatrolRecordDetailsActivity points = start(PatrolRecordDetailsActivity.class, new Intent().putExtra("data",
                new Gson().fromJson("{\"missionId\":999,\"type\":1}", PatrolRecords.DataEntity.ListEntity.class)));
        awaitToast("任务不存在");
        assertTrue(points.findViewById(R.id.retry_button).isShown());
        // This screen takes plain string extras, detailId and type, rather than a parsed entity.
        PatrolRecordsListActivity answers = start(PatrolRecordsListActivity.class,
                new Intent().putExtra("detailId", "9999").putExtra("type", "1"));
        awaitToast("巡防记录不存在");
        assertTrue(answers.findViewById(R.id.rbtn_tryagain).isShown());
    }

    @Test
    public void noNetworkAndErrorStatesRetry() throws Exception {
        login();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so that it can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PatrolRecordsActivity records = start(PatrolRecordsActivity.class, null);
        // Asserted right after start, without awaiting, so the screen must show this toast
        // synchronously when it finds no active network.
        assertEquals("网络连接失败，请检查一下网络设置", ShadowToast.getTextOfLatestToast());
        View retry = records.findViewById(R.id.retry_button);
        assertTrue(retry.isShown());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is back but the server is stopped, so the retry now fails on the request and
        // must show the busy toast, leaving the retry button visible.
        stopBackend();
        retry.performClick();
        awaitToast("系统繁忙，请稍后再试");
        assertTrue(retry.isShown());
        startBackend();
        // A new login follows the restart. The retry must then fill the list, which is checked by
        // waiting for its first row.
        login();
        retry.performClick();
        ListView list = (ListView) records.findViewById(R.id.list_view);
        row(list, 0);
        assertTrue(list.isShown());
    }
}
