/*
 * Expands or collapses a LinearLayout by switching between VISIBLE and GONE, so a collapsed layout
 * takes no space.
 */
package com.library.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可展开/收起的 LinearLayout（收起时隐藏，高度为 0）
 */
public class ExpandableLinearLayout extends LinearLayout {

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is expanded.
     */
    public void toggle() {
        if (getVisibility() == VISIBLE) {
            collapse();
        } else {
            expand();
        }
    }
}
