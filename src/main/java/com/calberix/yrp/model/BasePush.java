/*
 * Data holder for a push payload: the outer object wraps a nested msg entity that carries an int
 * type and an int work_time, and msg stays null until setMsg is called.
 */
package com.calberix.yrp.model;

public class BasePush {
    private MsgEntity msg;

    public MsgEntity getMsg() {
        return msg;
    }

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    /**
     * Static nested class, so it can be created without a BasePush instance.
     */
    public static class MsgEntity {
        private int type;
        private int work_time;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getWork_time() {
            return work_time;
        }

        public void setWork_time(int work_time) {
            this.work_time = work_time;
        }
    }
}
