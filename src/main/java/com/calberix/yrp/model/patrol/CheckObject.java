/*
 * Server reply with the check items of one patrol point. data carries the mission and point ids
 * and a type, followed by a list of items, each with a title, a default option id and its options.
 * Each option has an id, a name, a score and three int flags. The item and option levels implement
 * Serializable, and the option fields match BOTransPatrol.RowEntity one for one.
 */
package com.calberix.yrp.model.patrol;

import com.calberix.yrp.model.Base;

import java.io.Serializable;
import java.util.List;

/**
 * 巡查点的检查项
 */
public class CheckObject extends Base {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int missionId;
        private int missItemId;
        private int type;
        private List<ListEntity> list;

        public int getMissionId() {
            return missionId;
        }

        public int getMissItemId() {
            return missItemId;
        }

        public int getType() {
            return type;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity implements Serializable {
            private int itemId;
            private String title;
            private int selectOptions;  // 默认选项id
            private List<RowEntity> row;

            public int getItemId() {
                return itemId;
            }

            public String getTitle() {
                return title;
            }

            public int getSelectOptions() {
                return selectOptions;
            }

            public List<RowEntity> getRow() {
                return row;
            }

            /**
             * isFollow, isImg and isRemark are raw ints from the reply; this class does not
             * interpret them.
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
