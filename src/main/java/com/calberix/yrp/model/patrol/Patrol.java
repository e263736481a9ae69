/*
 * Server reply listing patrol missions. Each entry has the mission id, project name, checkTime,
 * target and project counts, a type and an isBegin flag.
 */
package com.calberix.yrp.model.patrol;

import com.calberix.yrp.model.Base;

import java.io.Serializable;
import java.util.List;

/**
 * 巡防任务列表
 */
public class Patrol extends Base {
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
            private int missionId;
            private String projectName;
            private long checkTime;     // 秒
            private int targetNum;
            private int projectNum;
            private int type;           // 1 巡防任务 2 跟进任务
            /**
             * Raw int as received; no constants for its values are defined here.
             */
            private int isBegin;

            public int getMissionId() {
                return missionId;
            }

            public String getProjectName() {
                return projectName;
            }

            /**
             * Seconds, not milliseconds: multiply by 1000 before giving it to java.util.Date or
             * similar APIs, e.g. 60 becomes 60000.
             */
            public long getCheckTime() {
                return checkTime;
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

            public int getIsBegin() {
                return isBegin;
            }
        }
    }
}
