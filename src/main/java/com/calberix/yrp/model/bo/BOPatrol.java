/*
 * Models one selectable option of a patrol check item: its follow, image and remark requirement
 * flags, option id, name and score, plus the user's current choice, remark, image url and paths,
 * and cached copies of an earlier selection. The constructor fills in the option definition and
 * its default selection, while the user-entered and cache fields start empty and are filled later
 * through setters. equals and hashCode use optionsId only, so hashed collections deduplicate and
 * look up options by that id, whatever their checked state or remark.
 */
package com.calberix.yrp.model.bo;

import java.util.ArrayList;

public class BOPatrol {

    private int isFollow; //是否需要跟进
    private int isImg;    //是否需要图片
    private int isRemark; //是否需要记录

    private int optionsId;  //选项id
    private String optionsName; //选项名称
    private int score; //分数

    /**
     * Current selection state, kept apart from defaultChecked, which holds the initial state
     * passed to the constructor.
     */
    private boolean checked;
    private boolean defaultChecked;

    private String remark;
    private String url;
    /**
     * Null until setImagePaths runs; the setter stores the caller's list and the getter returns
     * that same object, so changes made through either reference show up here.
     */
    private ArrayList<String> imagePaths;

    private int cacheOptionsId;  //缓存使用的选项id
    private String cacheSelectedImg; //缓存使用的已选照片信息
    private String cacheRemark; //缓存使用的保存的备注

    private int itemId; //巡检单点检项ID

    /**
     * The checked argument is stored in defaultChecked, not in checked, so checked starts false;
     * remark, url, imagePaths, the cache fields and itemId stay null or zero until their setters
     * run.
     */
    public BOPatrol(int isFollow, int isImg, int isRemark, int optionsId, String optionsName, int score, boolean checked) {
        this.isFollow = isFollow;
        this.isImg = isImg;
        this.isRemark = isRemark;

        this.optionsId = optionsId;
        this.optionsName = optionsName;
        this.score = score;
        this.defaultChecked = checked;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public int getCacheOptionsId() {
        return cacheOptionsId;
    }

    public void setCacheOptionsId(int cacheOptionsId) {
        this.cacheOptionsId = cacheOptionsId;
    }

    public String getCacheSelectedImg() {
        return cacheSelectedImg;
    }

    public void setCacheSelectedImg(String cacheSelectedImg) {
        this.cacheSelectedImg = cacheSelectedImg;
    }

    public String getCacheRemark() {
        return cacheRemark;
    }

    public void setCacheRemark(String cacheRemark) {
        this.cacheRemark = cacheRemark;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean isDefaultChecked() {
        return defaultChecked;
    }

    public void setDefaultChecked(boolean defaultChecked) {
        this.defaultChecked = defaultChecked;
    }

    @Override
    public int hashCode() {
        // Returns optionsId directly, matching equals; two instances with optionsId 7 both hash to
        // 7 and compare equal even if only one of them is checked.
        return optionsId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BOPatrol) {
            BOPatrol that = (BOPatrol) obj;
            return this.getOptionsId() == that.getOptionsId();
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists every field except defaultChecked.
        return "BOPatrol{" +
                "isFollow=" + isFollow +
                ", isImg=" + isImg +
                ", isRemark=" + isRemark +
                ", optionsId=" + optionsId +
                ", optionsName='" + optionsName + '\'' +
                ", score=" + score +
                ", checked=" + checked +
                ", remark='" + remark + '\'' +
                ", url='" + url + '\'' +
                ", imagePaths=" + imagePaths +
                ", cacheOptionsId=" + cacheOptionsId +
                ", cacheSelectedImg='" + cacheSelectedImg + '\'' +
                ", cacheRemark='" + cacheRemark + '\'' +
                ", itemId=" + itemId +
                '}';
    }
}
