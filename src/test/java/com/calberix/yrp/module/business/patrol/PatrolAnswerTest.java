/*
 * Exercises answering a patrol point: from the missions tab through the mission details and the
 * point's check items to the card pager, choosing options, attaching photos, writing remarks and
 * submitting, then reading back what the backend saved. A TestScheduler replaces RxJava's
 * computation scheduler for each test and is removed afterwards, so finish() can move time one
 * second before each submit tap. A stub MediaStore provider is registered so media calls made
 * while picking a photo get an answer. The helpers chain: points() opens a point's check items,
 * cards() opens the cards from one item, and option(), choose() and photo() act on a card's option
 * rows.
 */
package com.calberix.yrp.module.business.patrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.R;
import com.calberix.yrp.model.bo.BOPatrolDetails;
import com.calberix.yrp.model.bo.BOTransPatrol;
import com.calberix.yrp.model.patrol.PatrolRecordList;
import com.calberix.yrp.module.main.MainActivity;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering a point. */
public class PatrolAnswerTest extends AppTestBase {

    /**
     * Virtual clock handed to RxJava for computation work; its time moves only when advanceTimeBy
     * is called.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Token from the login in points(), reused by saved() to query the backend.
     */
    private String token;
    /**
     * Missions tab opened by points(), kept so tests can wait for its counts to refresh after a
     * submit.
     */
    private PatrolFragment tab;

    @Before
    public void stepClock() {
        // Every request for the computation scheduler returns the same clock, so timed Rx
        // operators wait on virtual time.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // Registers the provider below under the MediaStore authority for this test's content
        // resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Minimal provider: call answers with an empty Bundle, query, getType and insert yield null,
     * and delete and update report zero rows.
     */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void realClock() {
        // Passing null removes the hook so later tests get RxJava's own computation scheduler
        // again.
        RxJavaHooks.setOnComputationScheduler(null);
    }

    /**
     * Logs in, waits for the four missions, opens the first, waits for its details, then opens the
     * point at the given position and waits for its check items. idle() after each click runs the
     * main looper so the started activity is recorded for next().
     */
    private PatrolListActivity points(int point) throws Exception {
        token = login();
        tab = fragment(start(MainActivity.class, null), PatrolFragment.class);
        await(() -> tab.adapter.getCount() == 4);
        tab.adapter.getView(0, null, (ViewGroup) tab.getView().findViewById(R.id.list_view)).performClick();
        idle();
        PatrolDetailsActivity details = next(PatrolDetailsActivity.class);
        await(() -> details.detailsList != null);
        ListView list = (ListView) details.findViewById(R.id.my_list_view);
        // point is a position in the details list; position 0 leads to the answers saved() reads
        // for 9001 and position 1 to those for 9002.
        list.getAdapter().getView(point, null, list).performClick();
        idle();
        PatrolListActivity points = next(PatrolListActivity.class);
        await(() -> points.checkItems != null);
        return points;
    }

    /**
     * Builds a fresh row view from the adapter each call, so it reflects the current state rather
     * than a view already on screen.
     */
    private View item(PatrolListActivity points, int item) {
        ListView list = (ListView) points.findViewById(R.id.checkListView);
        return list.getAdapter().getView(item, null, list);
    }

    /**
     * After the tap opens the cards, 300 ms of main-looper time lets the pager settle on the
     * tapped card, which the first test checks as current item 1.
     */
    private PatrolActivity cards(PatrolListActivity points, int item) {
        item(points, item).performClick();
        idle();
        PatrolActivity cards = next(PatrolActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return cards;
    }

    /**
     * getChildAt works on laid-out children, so option is the index of a child of the option list
     * inside the card fragment at page card.
     */
    private static View option(PatrolActivity cards, int card, int option) {
        ListView list = (ListView) cards.fragmentPagerAdapter.getFragment(card).getView().findViewById(R.id.list_options);
        return list.getChildAt(option);
    }

    private static void choose(PatrolActivity cards, int card, int option) {
        tap(option(cards, card, option).findViewById(R.id.list_option));
        idle();
    }

    /**
     * Taps the option's photo slot; a nonzero source taps that entry in the popup that follows,
     * while 0 skips the popup. The started intent's EXTRA_OUTPUT, when present, names the file to
     * write, otherwise the cache file photo.jpg is used. A 500x500 JPEG of random pixels is
     * written there and returned under select_result, with left as preview_result.
     */
    private void photo(PatrolActivity cards, int card, int option, int source, String... left) throws Exception {
        tap(option(cards, card, option).findViewById(R.id.img_patrol));
        if (source != 0) {
            tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(source));
        }
        Intent asked = shadowOf(app).getNextStartedActivity();
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File jpeg = output != null ? new File(output.getPath()) : new File(app.getCacheDir(), "photo.jpg");
        BufferedImage image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        // Seed 1 gives the same pixels on every run; noise like this keeps the JPEG from shrinking
        // much on its own.
        Random random = new Random(1);
        for (int i = 0; i < 500 * 500; i++) {
            image.setRGB(i % 500, i / 500, random.nextInt());
        }
        ImageIO.write(image, "jpg", jpeg);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpeg.getPath());
        ArrayList<String> kept = new ArrayList<>(Arrays.asList(left));
        shadowOf(cards).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths).putStringArrayListExtra("preview_result", kept));
        idle();
    }

    /**
     * Moves the virtual clock one second before the tap, since computation-scheduler time
     * otherwise stands still during the test; idle() then runs what the tap posted.
     */
    private void finish(Activity activity, int finishButton) {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        activity.findViewById(finishButton).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The finish dialog must already be attached to the given activity; its remark is set, then
     * confirmed.
     */
    private static void confirm(FragmentActivity activity, String remark) {
        Dialog dialog = fragment(activity, DialogFragmentFinishPatrol.class).getDialog();
        ((EditText) dialog.findViewById(R.id.et_remark)).setText(remark);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Fetches the saved answers of a point with type=1 and returns the entry at index, parsed by
     * Gson into the record-list model.
     */
    private PatrolRecordList.DataEntity.ListEntity saved(int point, int index) throws Exception {
        String body = call("/Patrol/itemDetail", "token=" + token + "&type=1&detailId=" + point);
        return new Gson().fromJson(body, PatrolRecordList.class).getData().getList().get(index);
    }

    @Test
    public void answersOnTheCardsUploadWithTheCompressedPhotoFromTheLastCard() throws Exception {
        PatrolListActivity points = points(0);
        PatrolActivity cards = cards(points, 1);
        // Tapping item 1 opens the pager on its card; as the last of two cards it shows 2/2 and
        // the finish button.
        assertEquals(1, cards.viewPager.getCurrentItem());
        assertEquals("2/2", ((TextView) cards.fragmentPagerAdapter.getFragment(1).getView().findViewById(R.id.text_progress)).getText().toString());
        assertEquals(View.VISIBLE, cards.finishButton.getVisibility());
        choose(cards, 0, 1);
        photo(cards, 0, 1, R.id.text_from_album);
        // An option with a photo then shows its reason field.
        assertTrue(option(cards, 0, 1).findViewById(R.id.edit_reason).isShown());
        ((EditText) option(cards, 0, 1).findViewById(R.id.edit_reason)).setText("阀门漏水");
        // After the four-character remark the counter reports 46 left, consistent with a
        // 50-character limit: 50 - 4 = 46.
        assertEquals("还能输入46个字", ((TextView) option(cards, 0, 1).findViewById(R.id.tv_laveReason)).getText().toString());
        choose(cards, 1, 0);
        finish(cards, R.id.finish_button);
        confirm(cards, "已报修");
        awaitToast("提交成功");
        assertTrue(cards.isFinishing());
        assertTrue(points.isFinishing());
        // After a successful submit the cached answers under the key built from mission 301 and
        // point 9001 are gone.
        assertNull(CacheUtils.get("301-9001"));
        PatrolRecordList.DataEntity.ListEntity answer = saved(9001, 0);
        assertEquals(502, answer.getSelectOptions());
        assertEquals("阀门漏水", answer.getSelectRemark());
        // The stored image URL is fetched: the served file must be at most 100 * 1024 bytes and
        // still decode as an image.
        URLConnection served = new URL(answer.getSelectImage()).openConnection();
        assertTrue(served.getContentLength() <= 100 * 1024);
        assertNotNull(ImageIO.read(served.getInputStream()));
        assertEquals(503, saved(9001, 1).getSelectOptions());
        // The missions tab refreshes after the submit, so its first mission's target count reaches
        // 1.
        await(() -> tab.adapter.getItem(0).getTargetNum() == 1);
    }

    @Test
    public void theLastCardRefusesToFinishUntilEachChosenOptionHasItsPhotoAndRemark() throws Exception {
        PatrolActivity cards = cards(points(0), 1);
        // Finishing with nothing chosen is refused with the first toast.
        finish(cards, R.id.finish_button);
        assertEquals("请补全选项再提交", toast());
        choose(cards, 1, 0);
        choose(cards, 0, 1);
        // An album pick followed by a result with source 0 and an empty preview list removes the
        // photo again, so the next finish reports the missing image.
        photo(cards, 0, 1, R.id.text_from_album);
        photo(cards, 0, 1, 0);
        finish(cards, R.id.finish_button);
        assertEquals("您有图片未选择，请选择后再提交", toast());
        // A photo through the camera entry fills the slot; finish then reports the missing remark,
        // and once it is set the confirmation dialog opens.
        photo(cards, 0, 1, R.id.text_take_photo);
        finish(cards, R.id.finish_button);
        assertEquals("您有备注未填写，请填写后再提交", toast());
        ((EditText) option(cards, 0, 1).findViewById(R.id.edit_reason)).setText("阀门漏水");
        finish(cards, R.id.finish_button);
        assertNotNull(fragment(cards, DialogFragmentFinishPatrol.class));
    }

    @Test
    public void answersAreKeptPerPointAndTheListFinishesThemWithThePhoto() throws Exception {
        PatrolListActivity points = points(1);
        PatrolActivity cards = cards(points, 0);
        choose(cards, 0, 1);
        // Answering on the card and going back leaves the answer stored for the point without
        // submitting it.
        cards.findViewById(R.id.back_layout).performClick();
        // onResume is called by hand so the list rebuilds its rows; item 0 then shows the expected
        // status text and the missing-photo marker.
        points.onResume();
        await(() -> "异常".equals(((TextView) item(points, 0).findViewById(R.id.statusText)).getText().toString()));
        assertEquals(View.VISIBLE, item(points, 0).findViewById(R.id.noImage).getVisibility());
        // The list's own submit button refuses while the chosen option still lacks its photo.
        finish(points, R.id.rightBtn);
        assertEquals("您有图片未选择，请选择后再提交", toast());
        cards = cards(points, 0);
        // Reopening the cards restores the checked option from what was stored.
        assertTrue(((CheckBox) option(cards, 0, 1).findViewById(R.id.button_select_option)).isChecked());
        photo(cards, 0, 1, R.id.text_from_album);
        // For this option the reason field stays hidden after a photo is added.
        assertFalse(option(cards, 0, 1).findViewById(R.id.edit_reason).isShown());
        cards.findViewById(R.id.back_layout).performClick();
        finish(points, R.id.rightBtn);
        // The list submits the point with an empty remark and closes on success.
        confirm(points, "");
        awaitToast("提交成功");
        assertTrue(points.isFinishing());
        PatrolRecordList.DataEntity.ListEntity answer = saved(9002, 0);
        assertEquals(506, answer.getSelectOptions());
        assertNotNull(ImageIO.read(new URL(answer.getSelectImage())));
        await(() -> tab.adapter.getItem(0).getTargetNum() == 1);
    }

    @Test
    public void aPhotoGoneBeforeTheUploadIsToldAndTheProgressCloses() throws Exception {
        PatrolListActivity points = points(1);
        PatrolActivity cards = cards(points, 0);
        choose(cards, 0, 1);
        photo(cards, 0, 1, R.id.text_from_album);
        // The album photo was written to cache/photo.jpg and is deleted after being picked, so
        // processing it at upload fails; the cards report this and hide their loading dialog.
        assertTrue(new File(app.getCacheDir(), "photo.jpg").delete());
        finish(cards, R.id.finish_button);
        confirm(cards, "");
        awaitToast("图片处理失败，请重新选择后再提交");
        assertFalse(cards.loadingDialog.isShowing());
        // Clearing the toast lets awaitToast below see only the list's own attempt, which also
        // fails, hides its progress dialog and keeps the list open.
        ShadowToast.reset();
        cards.findViewById(R.id.back_layout).performClick();
        finish(points, R.id.rightBtn);
        confirm(points, "");
        awaitToast("图片处理失败，请重新选择后再提交");
        assertFalse(points.progressDialog.isShowing());
        assertFalse(points.isFinishing());
    }

    @Test
    public void aPhotoTakenWhileTheCardsWereRecreatedIsKept() throws Exception {
        PatrolActivity cards = cards(points(1), 0);
        choose(cards, 0, 1);
        tap(option(cards, 0, 1).findViewById(R.id.img_patrol));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_take_photo));
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The camera intent has been started; the files in the external Pictures directory are
        // listed before the activity is recreated, and the result then reaches the new instance
        // with an empty Intent.
        File[] taken = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        cards = recreate(cards);
        shadowOf(cards).receiveResult(asked, Activity.RESULT_OK, new Intent());
        idle();
        // The cached answer for mission 301, point 9002, must hold the path of the file listed
        // before recreation, so the photo target survives it.
        assertEquals(taken[0].getPath(), ((List<BOTransPatrol>) CacheUtils.getObject("301-9002")).get(0).getSelectImage());
    }

    @Test
    public void aChangedMissionOnTheCheckItemsClosesThePatrolScreens() throws Exception {
        login();
        // The point is built by hand with type 2 and sent as data, while the mission from
        // mission(303) moves to the change extra; the list then shows the change dialog, whose
        // cancel finishes the list.
        BOPatrolDetails point = new BOPatrolDetails();
        point.setMissionId(303);
        point.setMissItemId(9004);
        point.setType(2);
        Intent intent = mission(303);
        intent.putExtra("change", intent.getSerializableExtra("data")).putExtra("data", point);
        PatrolListActivity points = start(PatrolListActivity.class, intent);
        await(() -> !points.getSupportFragmentManager().getFragments().isEmpty());
        fragment(points, DialogFragmentOpenPatrolChange.class).getDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(points.isFinishing());
    }
}
