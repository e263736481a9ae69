/*
 * Mutable event object that carries two ints, position and index, and two flags, confirm and back,
 * all required by the single constructor. Getters and setters expose each field with no
 * validation, so any int, negative values included, passes through unchanged.
 */
package com.calberix.yrp.event;

public class EventPageScrollPosition {

    private int position;
    private boolean confirm;
    private int index; //位置参数
    private boolean back;

    public EventPageScrollPosition(int position, boolean confirm, int index, boolean back) {
        this.position = position;
        this.confirm = confirm;
        this.index = index;
        this.back = back;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isBack() {
        return back;
    }

    public void setBack(boolean back) {
        this.back = back;
    }
}
