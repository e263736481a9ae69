/*
 * Serializable record of one stall's reading, listed by the finish-meter dialog before submitting.
 * Only one of water or electric is shown per entry: type 4 shows water, and any other type shows
 * electric.
 */
package com.calberix.yrp.model.bo;

import java.io.Serializable;

/**
 * 提交前确认的抄表数据
 */
public class BOMeter implements Serializable {
    private String stallsName;
    private int water;      // 水表读数
    private int electric;   // 电表读数
    private int type;       // 4 水表 5 电表

    public String getStallsName() {
        return stallsName;
    }

    public void setStallsName(String stallsName) {
        this.stallsName = stallsName;
    }

    public int getWater() {
        return water;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
