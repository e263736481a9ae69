/*
 * Collects slide-back settings and copies them into a new SlideConfig on each build; unset values
 * stay false or 0.
 */
package com.library.slideback;

public class SlideConfigBuilder {

    private boolean edgeOnly;
    private boolean locked;
    private float edgePercent;
    private float slideOutPercent;

    public SlideConfigBuilder setRotateScreen(boolean rotateScreen) {
        return this;
    }

    public SlideConfigBuilder setEdgeOnly(boolean edgeOnly) {
        this.edgeOnly = edgeOnly;
        return this;
    }

    public SlideConfigBuilder setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /**
     * Fraction of the layout width, measured from the left, in which an edge-only drag may start,
     * e.g. 0.1 on 1080 px allows x up to 108.
     */
    public SlideConfigBuilder setEdgePercent(float edgePercent) {
        this.edgePercent = edgePercent;
        return this;
    }

    public SlideConfigBuilder setSlideOutPercent(float slideOutPercent) {
        this.slideOutPercent = slideOutPercent;
        return this;
    }

    public SlideConfig build() {
        return new SlideConfig(edgeOnly, locked, edgePercent, slideOutPercent);
    }
}
