/*
 * Mutable event object that pairs an ok flag with an int named which; both come from the
 * constructor and can be read or overwritten afterwards, with no checks on either value.
 */
package com.calberix.yrp.event;

public class EventNotify {

    private boolean ok;
    private int which;

    public EventNotify(boolean ok, int which) {
        this.ok = ok;
        this.which = which;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getWhich() {
        return which;
    }

    public void setWhich(int which) {
        this.which = which;
    }
}
