/*
 * Serializable payload for one patrol answer: the check item id, the chosen option id, the follow,
 * remark and image requirement flags, the remark text and an image name. Every field comes from
 * the single constructor, which accepts null for remark and imageName without checks, and setters
 * can replace any value afterwards.
 */
package com.calberix.yrp.model.bo;

import java.io.Serializable;

public class BOUploadPatrol implements Serializable {

    private int itemId;
    private int optionsId;
    private int isFollow;
    private int isRemark;
    private int isImg;
    private String remark;
    private String imageName;

    /**
     * There is no no-argument constructor, so code that creates an instance must supply all seven
     * values.
     */
    public BOUploadPatrol(int itemId, int optionsId, int isFollow, int isRemark, int isImg, String remark, String imageName) {
        this.itemId = itemId;
        this.optionsId = optionsId;
        this.isFollow = isFollow;
        this.isRemark = isRemark;
        this.isImg = isImg;
        this.remark = remark;
        this.imageName = imageName;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getOptionsId() {
        return optionsId;
    }

    public void setOptionsId(int optionsId) {
        this.optionsId = optionsId;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsRemark() {
        return isRemark;
    }

    public void setIsRemark(int isRemark) {
        this.isRemark = isRemark;
    }

    public int getIsImg() {
        return isImg;
    }

    public void setIsImg(int isImg) {
        this.isImg = isImg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public String toString() {
        // Wraps even the int fields in single quotes, so itemId 5 prints as itemId='5', and a null
        // remark or imageName prints as 'null'.
        return "BOUploadPatrol{" +
                "itemId='" + itemId + '\'' +
                ", optionsId='" + optionsId + '\'' +
                ", isFollow='" + isFollow + '\'' +
                ", isRemark='" + isRemark + '\'' +
                ", isImg='" + isImg + '\'' +
                ", remark='" + remark + '\'' +
                ", imageName='" + imageName + '\'' +
                '}';
    }
}
