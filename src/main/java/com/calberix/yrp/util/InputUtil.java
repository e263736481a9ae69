/*
 * Soft-keyboard helpers: one asks the input method service to show the keyboard for a field, and
 * the other reports whether a touch lands outside a given EditText.
 */
package com.calberix.yrp.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtil {

    public static void showKeyboard(EditText editText) {
        Context context = editText.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static boolean isTouchOutside(View v, MotionEvent event) {
        // 如果v存在，并且是EditText的一个实例
        // 判断事件点是不是在editText上方，是，则返回false，反之，则返回true。
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Strict inequalities make a touch exactly on an edge count as outside; the event's x
            // and y are compared directly with the view's position in its window.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // A null view or any view that is not an EditText gives false.
        return false;
    }
}
