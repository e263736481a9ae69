/*
 * Server reply for a tenant's meter details: data holds a list of stalls, and each stall's row
 * lists its meters with a type, a record id and the previous reading. It extends Base, so status
 * and msg come from the same reply. Only the stall and row entries implement Serializable; the
 * outer wrappers do not.
 */
package com.calberix.yrp.model.meter;

import com.calberix.yrp.model.Base;

import java.io.Serializable;
import java.util.List;

/**
 * 抄表详情（每个铺位的水电表）
 */
public class Meter extends Base {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity implements Serializable {
            private String stallsName;
            private List<RowEntity> row;

            public String getStallsName() {
                return stallsName;
            }

            public List<RowEntity> getRow() {
                return row;
            }

            public static class RowEntity implements Serializable {
                private int type;       // 4 水表 5 电表
                private int recordId;
                private int lastNum;    // 上次读数

                public int getType() {
                    return type;
                }

                public int getRecordId() {
                    return recordId;
                }

                public int getLastNum() {
                    return lastNum;
                }
            }
        }
    }
}
