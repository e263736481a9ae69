package com.calberix.yrp.wrapper.countdown;

/**
 * 倒计时显示配置，由 CountdownConfigBuilder 创建
 * type: 1 = 带中文单位 (时分秒)，其他 = 冒号格式 (HH:mm:ss)
 * flag: 是否单独显示天数，否则小时累计
 */
public class CountdownConfig {

    private int type;
    private boolean flag;

    CountdownConfig(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public boolean isFlag() {
        return flag;
    }
}
