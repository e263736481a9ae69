/*
 * Shows a month picker inside a PopupWindow: a ViewPager holds one GridView page per year, and a
 * MagicIndicator tab strip above it lists the years. show() has to run before the view is used. It
 * loads the month list from MonthProvider, derives the tab years and the page count, inflates the
 * layout, attaches the pager adapter and binds the indicator. Tapping a month cell writes that
 * item's label into the given TextView and dismisses the popup.
 */
package com.library.datepicker.month;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.datepicker.ColorChangeTitleView;
import com.library.datepicker.DimenIds;
import com.library.datepicker.LayoutIds;
import com.library.datepicker.ViewIds;
import com.library.magicindicator.MagicIndicator;
import com.library.magicindicator.ViewPagerHelper;
import com.library.magicindicator.buildins.UIUtil;
import com.library.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.library.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.library.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.library.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.library.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.library.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthLayout extends RelativeLayout {

    /*
     * Attribute
     */
    /** context for layout */
    Context context;
    /**
     * Assigned in show(); getViewPager returns null before that.
     */
    ViewPager viewPager;

    /** table size */
    int gridHeight = getResources().getDimensionPixelOffset(DimenIds.board_height); // dimension table calendar
    /** grid rows and columns per page */
    int rowCount = 2;
    /**
     * With 2 rows and 6 columns, a page holds 12 items, which is one year of MonthProvider's list,
     * so page p shows items 12p through 12p + 11.
     */
    int columnCount = 6;
    int itemCount;// size month list
    int yearCount; // number of years since 2016
    List<MonthItem> monthItems;
    /**
     * Holds one MonthItem per distinct year, sorted by year; it supplies the count and titles of
     * the indicator tabs.
     */
    List<MonthItem> uniqueMonths;

    /**
     * Keyed by the year as a string, it keeps the first MonthItem seen for each year.
     */
    private Map<String, MonthItem> monthMap = new HashMap<>();
    PopupWindow popupWindow;
    /** show date */
    TextView dateText;

    /*
     * Listener
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // MonthGridAdapter set the cell's tag to its MonthItem. dateText and popupWindow are
        // assigned in show(), so that call has to come first.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String date = ((MonthItem) view.getTag()).getLabel();
            dateText.setText(date);
            popupWindow.dismiss();
        }
    };

    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        /**
         * Create page view with position
         */
        public View createPage(ViewGroup container, int position) {
            // create data for page
            List<MonthItem> displayList = new ArrayList<>();
            // Takes indices 12 * position through 12 * position + 11, so position 1 covers items
            // 12 to 23. The check below drops indices past the end of the list, which leaves a
            // last page partly filled or empty.
            for (int i = rowCount * columnCount * position; i <= rowCount * columnCount * (position + 1) - 1; i++) {
                if (i < itemCount) {
                    displayList.add(monthItems.get(i));
                }
            }
            // add page to container
            final GridView gridView = new GridView(getContext());
            gridView.setNumColumns(columnCount);// set column
            gridView.setAdapter(new MonthGridAdapter(getContext(), displayList));// add adpater
            gridView.setOnItemClickListener(itemClickListener);
            // Each page is added gridHeight pixels tall, taken from the board_height dimension,
            // rather than matching the container's height.
            container.addView(gridView, LayoutParams.MATCH_PARENT, gridHeight);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the GridView that createPage added for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the GridView itself, so an identity comparison matches a view to
            // its page.
            return view == object;
        }

        @Override
        public int getCount() {
            // One page per year, and MonthProvider supplies 12 items for each year from 2016 on,
            // so every page index has a full 12-item slice.
            return yearCount;
        }
    };

    public MonthLayout(Context context) {
        super(context);
    }

    public MonthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set up the month table
     */
    public void show(TextView textView, PopupWindow popupWindow, Context context) {
        // setup data
        this.context = context;
        this.popupWindow = popupWindow;
        monthItems = MonthProvider.getMonths();
        itemCount = monthItems.size();

        // A year is put only when its key is absent, so the map keeps the first item of each year,
        // which is month 1 given MonthProvider's order.
        for (MonthItem monthItem : monthItems) {
            if (monthMap.isEmpty()) {
                monthMap.put(monthItem.getYear() + "", monthItem);
            }
            else {
                if (!monthMap.containsKey(monthItem.getYear() + "")) {
                    monthMap.put(monthItem.getYear() + "", monthItem);
                }
            }
        }
        uniqueMonths = new ArrayList<>(monthMap.values());
        // HashMap values come out in no set order, so they are sorted by year to make tab i name
        // the same year as pager page i.
        Collections.sort(uniqueMonths, new Comparator<MonthItem>() {
            @Override
            public int compare(MonthItem lhs, MonthItem rhs) {
                return lhs.getYear() - rhs.getYear();
            }
        });


        // Counts the years from 2016 through the current one inclusive, the same bounds
        // MonthProvider uses, so the page count matches the number of 12-month slices.
        yearCount = Calendar.getInstance().get(Calendar.YEAR) + 1 - 2016;
        dateText = textView;

        // setup layout
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Inflates with this layout as the parent, so the findViewById calls below can reach the
        // pager and the indicator.
        LayoutInflater.from(getContext()).inflate(LayoutIds.content_datepicker, this);
        viewPager = (ViewPager) findViewById(ViewIds.viewpager);
        // This replaces the inflated id, so later lookups by ViewIds.viewpager no longer find this
        // pager.
        viewPager.setId("vp".hashCode());
        viewPager.setAdapter(pagerAdapter);

        // A limit of yearCount keeps every year's page alive, so grids are not rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(yearCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setupIndicator reads uniqueMonths and viewPager, so it has to run after both are set
        // above.
        setupIndicator();
        // show the current year's page
        viewPager.setCurrentItem(yearCount);
    }

    private void setupIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(ViewIds.magic_indicator);
        magicIndicator.setBackgroundColor(Color.parseColor("#FFFFFF"));
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 if the adapter is asked for its count before show() has filled
                // uniqueMonths.
                return uniqueMonths == null ? 0 : uniqueMonths.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title uses the context saved in show() rather than the context parameter
                // passed to this method.
                SimplePagerTitleView simplePagerTitleView = new ColorChangeTitleView(MonthLayout.this.context);
                simplePagerTitleView.setText(uniqueMonths.get(index).getYear() + "");
                simplePagerTitleView.setNormalColor(Color.parseColor("#9e9e9e"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FF5D3D"));
                simplePagerTitleView.setGravity(Gravity.CENTER);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tab index equals the page index because uniqueMonths is sorted by
                        // year and each page holds one year.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below, 10 dp wide and 6 dp
                // tall with 3 dp rounded ends, instead of sizing it to the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#FF5D3D"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, which drives
        // the onEnter and onLeave color switches in ColorChangeTitleView.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
