/*
 * Holds a month, a year and a display label, set once in the constructor and exposed only through
 * getters.
 */
package com.library.datepicker.month;

public class MonthItem {

    private int month;
    private int year;
    private String label;

    public MonthItem(int month, int year, String label) {
        this.month = month;
        this.year = year;
        this.label = label;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getLabel() {
        return label;
    }
}
