/*
 * Enum of picker selection modes, with single selection as its only value.
 */
package com.library.photopicker;

/**
 * 图片选择模式
 */
public enum SelectMode {
    SINGLE
}
