/*
 * Server reply listing the patrol points of one mission. Each entry has mission, item and project
 * ids, a project number, the point name and a type. BOPatrolDetails has the same six fields and
 * adds a local progress count. None of these types implements Serializable.
 */
package com.calberix.yrp.model.patrol;

import com.calberix.yrp.model.Base;

import java.util.List;

/**
 * 巡防任务的巡查点
 */
public class PatrolDetails extends Base {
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
            private int missionId;
            private int missItemId;
            private int projectId;
            private int projectNum;
            private String targetName;
            private int type;

            public int getMissionId() {
                return missionId;
            }

            public int getMissItemId() {
                return missItemId;
            }

            public int getProjectId() {
                return projectId;
            }

            public int getProjectNum() {
                return projectNum;
            }

            public String getTargetName() {
                return targetName;
            }

            public int getType() {
                return type;
            }
        }
    }
}
