/*
 * Upload payload for one meter reading: record id, previous reading and new reading, all fixed at
 * construction and with no getters.
 */
package com.calberix.yrp.model.bo;

/**
 * 上传的抄表数据（saveJson）
 */
public class BOUploadMeter {
    private int recordId;
    private int lastNum;
    private int reading;

    public BOUploadMeter(int recordId, int lastNum, int reading) {
        this.recordId = recordId;
        this.lastNum = lastNum;
        this.reading = reading;
    }
}
