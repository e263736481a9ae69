/*
 * Checks the month popup from the date picker library. A MonthLayout is hosted in a PopupWindow
 * over the login screen and bound to a TextView target through show. It must offer one pager page
 * and one indicator title per year, from 2016 up to the current year. Tapping the first title
 * moves to the 2016 page, and tapping March in that page's grid must write the year and month into
 * the target and dismiss the popup.
 */
package com.library.datepicker;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberix.yrp.AppTestBase;
import com.calberix.yrp.module.authentication.LoginActivity;
import com.library.datepicker.month.MonthItem;
import com.library.datepicker.month.MonthLayout;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The month picker. */
public class MonthPickerTest extends AppTestBase {

    @Test
    public void aPagePerYearSince2016AndATappedMonthIsWrittenAndCloses() {
        LoginActivity screen = start(LoginActivity.class, null);
        MonthLayout layout = new MonthLayout(screen);
        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView date = new TextView(screen);
        layout.show(date, popup, screen);
        popup.showAtLocation(screen.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        idle();

        // Counts the years since 2015, so both 2016 and the current year are included. For a
        // current year three after 2016 this gives 4 pages, and the pager opens on index 3, the
        // newest year.
        int years = Calendar.getInstance().get(Calendar.YEAR) - 2015;
        ViewPager pager = layout.getViewPager();
        assertEquals(years, pager.getAdapter().getCount());
        assertEquals(years - 1, pager.getCurrentItem());
        // The title views sit three containers deep inside magic_indicator. This path depends on
        // that nesting and fails with a cast or null error if the indicator nests its views
        // differently.
        ViewGroup titles = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) layout.findViewById(ViewIds.magic_indicator))
                .getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(years, titles.getChildCount());
        for (int i = 0; i < years; i++) {
            assertEquals(String.valueOf(2016 + i), ((TextView) titles.getChildAt(i)).getText().toString());
        }
        titles.getChildAt(0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());

        GridView page = null;
        // The pager keeps only some pages as children, and child order need not follow page index,
        // so the 2016 grid is found by the year of its first item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (((MonthItem) grid.getAdapter().getItem(0)).getYear() == 2016) {
                page = grid;
            }
        }
        assertEquals(12, page.getAdapter().getCount());
        View march = page.getAdapter().getView(2, null, page);
        // Position 2 is March because the grid starts at January. performItemClick goes through
        // the grid's item-click listener, which must write the text 2016.3, with no zero padding,
        // and close the popup.
        page.performItemClick(march, 2, 2);
        assertEquals("2016.3", date.getText().toString());
        assertFalse(popup.isShowing());
    }
}
