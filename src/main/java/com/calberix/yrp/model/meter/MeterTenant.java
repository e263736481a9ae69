/*
 * Server reply listing a tenant's meter registrations per stall. Each entry has a start and end
 * time, the counts of water and electric meters, and a recordIds string, while status and msg come
 * from Base.
 */
package com.calberix.yrp.model.meter;

import com.calberix.yrp.model.Base;

import java.util.List;

/**
 * 租户的抄表登记
 */
public class MeterTenant extends Base {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            private String stallsName;
            /**
             * No unit is stated for either time here, unlike the checkTime fields of Patrol, which
             * are commented as seconds.
             */
            private long startTime;
            private long endTime;
            private int meterSchedule;      // 水表数
            private int ammeterSchedule;    // 电表数
            /**
             * Kept as one raw string; nothing in this class splits it into separate ids.
             */
            private String recordIds;

            public String getStallsName() {
                return stallsName;
            }

            public long getStartTime() {
                return startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public int getMeterSchedule() {
                return meterSchedule;
            }

            public int getAmmeterSchedule() {
                return ammeterSchedule;
            }

            public String getRecordIds() {
                return recordIds;
            }
        }
    }
}
