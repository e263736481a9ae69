/*
 * Lazily builds and caches one static list holding months 1 to 12 for each year from 2016 through
 * the current year, with labels such as "2016.1". Later calls return the same list instance
 * without checking the year again.
 */
package com.library.datepicker.month;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthProvider {

    private static List<MonthItem> months;

    public static List<MonthItem> getMonths() {
        if (months == null) {
            months = new ArrayList<>();
            int currentYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
            for (int year = 2016; year < currentYear; year++) {
                for (int i = 1; i < 13; i++) {
                    MonthItem m = new MonthItem(i, year, year + "." + i);
                    months.add(m);
                }
            }
        }
        return months;
    }
}
