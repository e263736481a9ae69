/*
 * Holds one tenant company (id, name, meter count, stall count, contact text, phone) for an
 * indexed list, and carries it between components as a Parcelable. getIndexName hands the company
 * name to the index library as the key. The Parcel constructor and writeToParcel must use the same
 * field order.
 */
package com.calberix.yrp.module.business.meter;

import android.os.Parcel;
import android.os.Parcelable;

import com.library.indexablelistview.IndexableEntity;

/**
 * 抄表租户（按公司名索引）
 */
public class MeterEntity implements IndexableEntity, Parcelable {

    private int companyId;
    private String companyName;
    private int meterCount;     // 表数量
    private int count;          // 铺位数量
    private String address;     // 联系人（contactName），显示在地址一栏
    private String phone;       // 联系电话

    public MeterEntity(int companyId, String companyName, int meterCount, int count, String address, String phone) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.meterCount = meterCount;
        this.count = count;
        this.address = address;
        this.phone = phone;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, string, int, int,
     * string, string). Reordering either side without the other would shift values into the wrong
     * fields.
     */
    protected MeterEntity(Parcel in) {
        this(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
    }

    @Override
    public String getIndexName() {
        return companyName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getMeterCount() {
        return meterCount;
    }

    public int getCount() {
        return count;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(companyId);
        dest.writeString(companyName);
        dest.writeInt(meterCount);
        dest.writeInt(count);
        dest.writeString(address);
        dest.writeString(phone);
    }

    /**
     * CREATOR is the factory Parcel uses to rebuild instances. newArray supplies typed arrays for
     * array unparceling.
     */
    public static final Creator<MeterEntity> CREATOR = new Creator<MeterEntity>() {
        @Override
        public MeterEntity createFromParcel(Parcel in) {
            return new MeterEntity(in);
        }

        @Override
        public MeterEntity[] newArray(int size) {
            return new MeterEntity[size];
        }
    };
}
