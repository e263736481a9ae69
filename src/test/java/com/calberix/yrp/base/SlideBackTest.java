/*
 * Drives the slide-back layout that wraps an activity's content with synthetic touches and checks
 * which slides finish the screen. open starts the about screen and takes the decor view's first
 * child as the layout. slide sends one four-event gesture across it, with positions given as
 * fractions of its width. The tests compare a long slide from the left edge with a short one and
 * with one that starts mid-screen.
 */
package com.calberix.yrp.base;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.module.business.personalcenter.AboutYRPActivity;
import com.library.slideback.widget.SlideBackLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sliding from the left edge finishes the screen. */
public class SlideBackTest extends AppTestBase {

    private AboutYRPActivity screen;
    private SlideBackLayout layout;

    private void open() {
        screen = start(AboutYRPActivity.class, null);
        // The cast relies on the slide-back layout being the decor view's first child; without
        // that wrapping it throws.
        layout = (SlideBackLayout) ((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
    }

    private void slide(float from, float to) {
        int w = layout.getWidth();
        float y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // For slide(0.02f, 0.6f) the x fractions are 0.02, 0.31, 0.6 and 0.6, so the last move
        // repeats the end point before the up event.
        float[] xs = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Every event shares the down time t and comes 10 ms after the one before, so the four
            // events form one timed gesture.
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i] * w, y, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void slidingFromTheEdgePastTheSlideOutRangeFinishes() {
        open();
        assertTrue(layout.getWidth() > 0);
        slide(0.02f, 0.6f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShortSlideOrOneAwayFromTheEdgeStays() {
        open();
        slide(0.02f, 0.2f);
        assertFalse(screen.isFinishing());
        // After a short slide the content must be back at translation zero, not left partly
        // shifted.
        assertEquals(0f, layout.getChildAt(0).getTranslationX(), 0f);
        slide(0.6f, 0.98f);
        assertFalse(screen.isFinishing());
    }
}
