/*
 * Mutable holder for one boolean normal flag, set when built and readable or replaceable later
 * through its getter and setter.
 */
package com.calberix.yrp.event;

public class EventNormalMeter {

    private boolean normal;

    public EventNormalMeter(boolean normal) {
        this.normal = normal;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }
}
