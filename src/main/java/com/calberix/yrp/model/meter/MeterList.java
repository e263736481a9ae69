/*
 * Server reply listing tenants for meter reading. Each entry carries the company id and name, the
 * counts of meters and stalls, and a contact name and phone, while status and msg come from Base.
 * There are no setters, so values reach these fields only by reflection-based parsing, as Gson
 * does for Base in LoginActivity.
 */
package com.calberix.yrp.model.meter;

import com.calberix.yrp.model.Base;

import java.util.List;

/**
 * 抄表租户列表
 */
public class MeterList extends Base {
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
            private int companyId;
            private String companyName;
            private int items;          // 表数量
            private int stallsNum;      // 铺位数量
            private String contactName;
            private String contactPhone;

            public int getCompanyId() {
                return companyId;
            }

            public String getCompanyName() {
                return companyName;
            }

            public int getItems() {
                return items;
            }

            public int getStallsNum() {
                return stallsNum;
            }

            public String getContactName() {
                return contactName;
            }

            public String getContactPhone() {
                return contactPhone;
            }
        }
    }
}
