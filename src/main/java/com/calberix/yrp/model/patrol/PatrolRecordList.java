/*
 * Server reply with the check items already recorded at one point. Each item has a title, the
 * selected option id, a remark, an image url and the option list it was chosen from. Options have
 * the same six fields as CheckObject's options, and the item and option levels implement
 * Serializable.
 */
package com.calberix.yrp.model.patrol;

import com.calberix.yrp.model.Base;

import java.io.Serializable;
import java.util.List;

/**
 * 巡查点已记录的检查项
 */
public class PatrolRecordList extends Base {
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
            private String title;
            private int selectOptions;      // 选中的选项id
            private String selectRemark;
            private String selectImage;     // 图片url
            private List<RowEntity> row;

            public String getTitle() {
                return title;
            }

            /**
             * The selected option is the row entry whose optionsId equals this value; nothing in
             * this class guarantees that such an entry exists.
             */
            public int getSelectOptions() {
                return selectOptions;
            }

            public String getSelectRemark() {
                return selectRemark;
            }

            public String getSelectImage() {
                return selectImage;
            }

            public List<RowEntity> getRow() {
                return row;
            }

            /**
             * The option fields match those of CheckObject.DataEntity.ListEntity.RowEntity; the
             * three flags are raw ints that are not interpreted here.
             */
            public static class RowEntity implements Serializable {
                private int optionsId;
                private String optionsName;
                private int score;
                private int isFollow;
                private int isImg;
                private int isRemark;

                public int getOptionsId() {
                    return optionsId;
                }

                public String getOptionsName() {
                    return optionsName;
                }

                public int getScore() {
                    return score;
                }

                public int getIsFollow() {
                    return isFollow;
                }

                public int getIsImg() {
                    return isImg;
                }

                public int getIsRemark() {
                    return isRemark;
                }
            }
        }
    }
}
