/*
 * Event holding one boolean flag; DialogFragmentFinishMeter posts it with true when the user
 * confirms.
 */
package com.calberix.yrp.event;

public class EventFinishMeter {

    private boolean finish;

    public EventFinishMeter(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }
}
