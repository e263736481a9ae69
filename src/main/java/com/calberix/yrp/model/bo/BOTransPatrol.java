/*
 * Serializable local record of one check item's answer, held on the device. It carries the item
 * and mission ids, the chosen options as its own RowEntity list, and an image and a remark string.
 * title and type have setters but no getters in this class, and the same is true of RowEntity's
 * score.
 */
package com.calberix.yrp.model.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 本地暂存的巡防检查结果
 */
public class BOTransPatrol implements Serializable {
    private int itemId;
    private int missionId;
    private int missItemId;
    private String title;
    private int type;
    private List<RowEntity> row;    // 选中的选项
    private String selectImage;
    private String selectRemark;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<RowEntity> getRow() {
        return row;
    }

    /**
     * Stores the list reference it is given, so later changes to that list show up here.
     */
    public void setRow(List<RowEntity> row) {
        this.row = row;
    }

    public String getSelectImage() {
        return selectImage;
    }

    public void setSelectImage(String selectImage) {
        this.selectImage = selectImage;
    }

    public String getSelectRemark() {
        return selectRemark;
    }

    public void setSelectRemark(String selectRemark) {
        this.selectRemark = selectRemark;
    }

    /**
     * Copy of one option with the same six fields as CheckObject.DataEntity.ListEntity.RowEntity,
     * kept in a type that is itself Serializable.
     */
    public static class RowEntity implements Serializable {
        private int optionsId;
        private String optionsName;
        private int score;
        /**
         * The three flags are stored as plain ints; this class attaches no meaning to their
         * values.
         */
        private int isFollow;
        private int isImg;
        private int isRemark;

        public int getOptionsId() {
            return optionsId;
        }

        public void setOptionsId(int optionsId) {
            this.optionsId = optionsId;
        }

        public String getOptionsName() {
            return optionsName;
        }

        public void setOptionsName(String optionsName) {
            this.optionsName = optionsName;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public int getIsImg() {
            return isImg;
        }

        public void setIsImg(int isImg) {
            this.isImg = isImg;
        }

        public int getIsRemark() {
            return isRemark;
        }

        public void setIsRemark(int isRemark) {
            this.isRemark = isRemark;
        }
    }
}
