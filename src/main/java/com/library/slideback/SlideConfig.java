/*
 * Immutable slide-back settings; the package-private constructor means SlideConfigBuilder creates
 * them and SlideBackInstaller reads the fields.
 */
package com.library.slideback;

/**
 * 侧滑返回配置
 */
public class SlideConfig {

    final boolean edgeOnly;
    final boolean locked;
    final float edgePercent;
    final float slideOutPercent;

    SlideConfig(boolean edgeOnly, boolean locked, float edgePercent, float slideOutPercent) {
        this.edgeOnly = edgeOnly;
        this.locked = locked;
        this.edgePercent = edgePercent;
        this.slideOutPercent = slideOutPercent;
    }
}
