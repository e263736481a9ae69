/*
 * Event carrying one int index; the exception-meter dialog posts it with the page to return to.
 */
package com.calberix.yrp.event;

public class EventJumpIndex {

    private int index;

    public EventJumpIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
