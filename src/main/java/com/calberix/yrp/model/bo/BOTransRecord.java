/*
 * Mutable record of one option as the user chose it: the option's follow, image and remark
 * requirement flags, its id, name and score, and the selected image, remark and selected flag.
 * Only the implicit no-argument constructor exists, so every int starts at 0, both strings at null
 * and selected at false until the setters run. Neither equals nor hashCode is overridden, so two
 * instances compare by object identity even when all their fields match.
 */
package com.calberix.yrp.model.bo;

public class BOTransRecord {

    private String selectImage;
    private String selectRemark;
    private boolean selected;

    private int isRemark; //是否需要记录

    private int optionsId;  //选项id
    private String optionsName; //选项名称
    private int score; //分数

    @Override
    public String toString() {
        // Reads isFollow and isImg, which are declared further down; the order in which fields are
        // declared in a class does not matter for this.
        return "BOTransRecord{" +
                "isFollow=" + isFollow +
                ", isImg=" + isImg +
                ", isRemark=" + isRemark +
                ", optionsId=" + optionsId +
                ", optionsName='" + optionsName + '\'' +
                ", score=" + score +
                ", selectImage='" + selectImage + '\'' +
                ", selectRemark='" + selectRemark + '\'' +
                ", selected=" + selected +
                '}';
    }

    private int isFollow;
    private int isImg;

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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
