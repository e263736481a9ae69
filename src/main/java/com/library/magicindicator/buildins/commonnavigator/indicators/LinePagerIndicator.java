/*
 * Draws a bar along the bottom edge whose ends are interpolated between the current title and the
 * next as the pager scrolls. onPositionDataProvide hands over the title views, onPageScrolled
 * stores position and offset and invalidates, and onDraw reads the titles' bounds on every draw.
 * getLeft and getRight are used as-is, so the titles' parent and this view must share the same
 * horizontal origin.
 */
package com.library.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.library.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * 画在选中标题下面的一条线，滑动时移到下一个标题
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** 线和标题一样宽 */
    public static final int MODE_MATCH_EDGE = 0;
    /** 线宽为 lineWidth，居中 */
    public static final int MODE_EXACTLY = 2;

    /**
     * Any value other than MODE_EXACTLY behaves like MODE_MATCH_EDGE in lineLeft and lineRight.
     */
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    /**
     * Separate interpolators for the left and right ends let them move at different rates,
     * stretching the bar mid-swipe.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors;
    private List<View> titleViews;
    private int position;
    private float positionOffset;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF lineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        // At density 3 these defaults give a bar 9 px tall and 30 px wide.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        this.titleViews = titleViews;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleViews == null || titleViews.isEmpty()) {
            return;
        }
        // Both indices are clamped to the last title, so on the last page next equals current and
        // the bar stays put.
        View current = titleViews.get(Math.min(position, titleViews.size() - 1));
        View next = titleViews.get(Math.min(position + 1, titleViews.size() - 1));
        float currentLeft = lineLeft(current);
        float nextLeft = lineLeft(next);
        float currentRight = lineRight(current, currentLeft);
        float nextRight = lineRight(next, nextLeft);
        // In match-edge mode, with the current title spanning 0–100, the next 100–220, offset 0.5
        // and linear interpolators, the bar spans 50 to 160.
        lineRect.left = currentLeft + (nextLeft - currentLeft) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = currentRight + (nextRight - currentRight) * endInterpolator.getInterpolation(positionOffset);
        lineRect.top = getHeight() - lineHeight;
        lineRect.bottom = getHeight();
        if (colors != null && !colors.isEmpty()) {
            // Colours cycle by page index: with three colours page 4 uses colors.get(1); without
            // colours the paint keeps its default black.
            paint.setColor(colors.get(position % colors.size()));
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float lineLeft(View title) {
        // Exactly mode centres a lineWidth bar on the title: left 0, width 100 and lineWidth 20
        // give 40 to 60.
        return mode == MODE_EXACTLY ? title.getLeft() + (title.getWidth() - lineWidth) / 2 : title.getLeft();
    }

    private float lineRight(View title, float left) {
        return mode == MODE_EXACTLY ? left + lineWidth : title.getRight();
    }

    /**
     * The setters do not call invalidate, so changes appear on the next redraw.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public void setColors(Integer... colors) {
        // Arrays.asList wraps the varargs array as a fixed-size list.
        this.colors = Arrays.asList(colors);
    }
}
