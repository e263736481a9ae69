package com.library.photopicker;

/**
 * 图片选择模式：单选 / 多选
 */
public enum SelectMode {
    SINGLE, MULTI
}
