/*
 * Holds one int assigned in a static block rather than inline, so it is not a compile-time
 * constant and other classes read it at run time.
 */
package com.library.datepicker;

public final class LayoutIds {

    public static final int content_datepicker;

    static {
        content_datepicker = 2130968608;
    }
}
