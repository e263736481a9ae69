/*
 * Serializable local copy of a patrol point. It has the same six fields as
 * PatrolDetails.DataEntity.ListEntity, plus a progress count kept on the device.
 */
package com.calberix.yrp.model.bo;

import java.io.Serializable;

/**
 * 巡查点及本地进度
 */
public class BOPatrolDetails implements Serializable {
    private int missionId;
    private int missItemId;
    private int projectId;
    private int projectNum;
    private String targetName;
    private int type;
    private int progress;   // 本地已完成的检查项数

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public int getMissItemId() {
        return missItemId;
    }

    public void setMissItemId(int missItemId) {
        this.missItemId = missItemId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getProjectNum() {
        return projectNum;
    }

    public void setProjectNum(int projectNum) {
        this.projectNum = projectNum;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Accepts any value; nothing in this class caps progress or checks it against other counts.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
