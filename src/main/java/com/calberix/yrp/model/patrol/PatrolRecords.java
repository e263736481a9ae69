/*
 * Server reply listing patrol records. Each entry has the mission id, project name, checkTime and
 * actualTime (both in seconds), target and project counts, and a type.
 */
package com.calberix.yrp.model.patrol;

import com.calberix.yrp.model.Base;

import java.io.Serializable;
import java.util.List;

/**
 * 巡防记录列表
 */
public class PatrolRecords extends Base {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Only this entry level implements Serializable; the outer wrappers do not.
         */
        public static class ListEntity implements Serializable {
            private int missionId;
            private String projectName;
            private long checkTime;     // 秒
            /**
             * Same unit as checkTime, so the two compare directly; e.g. a difference of 600 means
             * ten minutes.
             */
            private long actualTime;    // 秒
            private int targetNum;
            private int projectNum;
            private int type;

            public int getMissionId() {
                return missionId;
            }

            public String getProjectName() {
                return projectName;
            }

            public long getCheckTime() {
                return checkTime;
            }

            public long getActualTime() {
                return actualTime;
            }

            public int getTargetNum() {
                return targetNum;
            }

            public int getProjectNum() {
                return projectNum;
            }

            public int getType() {
                return type;
            }
        }
    }
}
