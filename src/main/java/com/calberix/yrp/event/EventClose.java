/*
 * Event holding one int, set in the constructor and only readable afterwards.
 */
package com.calberix.yrp.event;

public class EventClose {

    private int which;

    public EventClose(int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }
}
