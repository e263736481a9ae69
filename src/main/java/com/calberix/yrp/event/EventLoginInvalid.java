/*
 * Event holding one boolean flag, fixed at construction with no setter.
 */
package com.calberix.yrp.event;

public class EventLoginInvalid {

    private boolean invalid;

    public EventLoginInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
