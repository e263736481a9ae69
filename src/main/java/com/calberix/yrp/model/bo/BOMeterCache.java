/*
 * Serializable record for one cached meter entry: record ID, previous reading, type, current
 * reading, stall names, start and end times, a list index and an upload-selection flag. Identity
 * rests on recordId alone, because equals and hashCode both read only that field, so two caches
 * with the same recordId but different readings count as one in a HashSet or as one HashMap key.
 * The no-argument constructor leaves every field at its default.
 */
package com.calberix.yrp.model.bo;

import java.io.Serializable;

public class BOMeterCache implements Serializable {

    private int recordId; //记录表ID号
    private int lastNum; //前次表码
    private int type;
    private int reading;
    private String stallsNameArr; //档口名
    private String stallsName;
    private String startTime;
    private String endTime;

    private int index;
    //是否选中上传
    private boolean confirm;

    public BOMeterCache() {
    }

    /**
     * Sets every field except confirm, so a new entry starts unselected until setConfirm(true) is
     * called.
     */
    public BOMeterCache(int recordId, int lastNum, int type, int reading, String stallsNameArr, String stallsName, String startTime, String endTime, int index) {
        this.recordId = recordId;
        this.lastNum = lastNum;
        this.type = type;
        this.reading = reading;
        this.stallsNameArr = stallsNameArr;
        this.stallsName = stallsName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.index = index;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getLastNum() {
        return lastNum;
    }

    public void setLastNum(int lastNum) {
        this.lastNum = lastNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStallsNameArr() {
        return stallsNameArr;
    }

    public void setStallsNameArr(String stallsNameArr) {
        this.stallsNameArr = stallsNameArr;
    }

    public int getReading() {
        return reading;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public String getStallsName() {
        return stallsName;
    }

    public void setStallsName(String stallsName) {
        this.stallsName = stallsName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    @Override
    public int hashCode() {
        // Multiplying by 37 can wrap for very large ids, but equal recordIds still give equal
        // hashes, which keeps it consistent with equals; for example recordId 3 yields 111.
        return getRecordId() * 37;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a BOMeterCache, null included, is unequal; between caches only
        // recordId is compared, so reading, times and confirm are ignored.
        if (obj instanceof BOMeterCache) {
            BOMeterCache that = (BOMeterCache) obj;
            return this.recordId == that.getRecordId();
        }
        return false;
    }

    @Override
    public String toString() {
        return "BOMeterCache{" +
                "recordId=" + recordId +
                ", lastNum=" + lastNum +
                ", type=" + type +
                ", reading=" + reading +
                ", stallsNameArr='" + stallsNameArr + '\'' +
                ", stallsName='" + stallsName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", index=" + index +
                ", confirm=" + confirm +
                '}';
    }
}
