/*
 * Event holding one int, set in the constructor and exposed only by getWhich.
 */
package com.calberix.yrp.event;

public class EventRefresh {

    private int which;

    public EventRefresh(int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }
}
