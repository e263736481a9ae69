/*
 * Server reply listing the patrol points of a record. Each entry has a point name, a finished
 * count, a detail id and a type, while status and msg come from Base.
 */
package com.calberix.yrp.model.patrol;

import com.calberix.yrp.model.Base;

import java.util.List;

/**
 * 巡防记录的巡查点
 */
public class PatrolRecordDetails extends Base {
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
            private String targetName;
            /**
             * Count as reported by the server; nothing here checks it against a total.
             */
            private int finishNum;
            private int detailId;
            private int type;

            public String getTargetName() {
                return targetName;
            }

            public int getFinishNum() {
                return finishNum;
            }

            public int getDetailId() {
                return detailId;
            }

            public int getType() {
                return type;
            }
        }
    }
}
