package com.library.slideback.callback;

/**
 * 侧滑回调，子类可重写
 */
public class SlideListener {

    /**
     * @param percent 已滑动的宽度比例 0~1
     */
    public void onSlide(float percent) {
    }
}
