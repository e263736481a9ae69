/*
 * Flips an arrow icon by half a turn around its centre over 300 ms: from 180 to 360 degrees when
 * isExpanded is true, and from 0 to 180 otherwise.
 */
package com.calberix.yrp.util;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimationUtil {
    public static void rotateArrow(ImageView view, boolean isExpanded) {
        float pivotX = view.getWidth() / 2.0f;
        float pivotY = view.getHeight() / 2.0f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (isExpanded) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        rotate.setDuration(300);
        // Keeps the final angle after the animation ends instead of snapping back.
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }
}
