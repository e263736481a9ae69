/*
 * Event bundling a boolean flag, an int and a remark string. All three are fixed in the
 * constructor and exposed only through getters, since there are no setters.
 */
package com.calberix.yrp.event;

public class EventFinishPatrol {

    private boolean finish;
    private int from;
    private String remark;

    public EventFinishPatrol(boolean finish, int from, String remark) {
        this.finish = finish;
        this.from = from;
        this.remark = remark;
    }

    public boolean isFinish() {
        return finish;
    }

    public int getFrom() {
        return from;
    }

    public String getRemark() {
        return remark;
    }
}
