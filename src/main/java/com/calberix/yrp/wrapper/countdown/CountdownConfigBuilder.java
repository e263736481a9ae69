/*
 * Builds a CountdownConfig, whose constructor is package-private. Unset fields stay at type 0 and
 * flag false, which means colon format with hours accumulated past 24.
 */
package com.calberix.yrp.wrapper.countdown;

public class CountdownConfigBuilder {

    private int type;
    private boolean flag;

    public CountdownConfigBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public CountdownConfigBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public CountdownConfig build() {
        return new CountdownConfig(type, flag);
    }
}
