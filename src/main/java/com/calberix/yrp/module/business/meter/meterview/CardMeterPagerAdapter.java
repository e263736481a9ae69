/*
 * Supplies a fixed set of 100 card pages to a view pager, inflating each page's card layout on
 * demand and keeping a reference to its CardView by position so getCardViewAt can return it. The
 * pager creates and destroys pages, and the adapter sets and clears those references to match.
 */
package com.calberix.yrp.module.business.meter.meterview;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calberix.yrp.R;
import com.calberix.yrp.wrapper.viewpagercards.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardMeterPagerAdapter extends PagerAdapter implements CardAdapter {

    /**
     * Only its size matters here: the 100 empty entries set the page count returned by getCount.
     */
    private List<String> titles;
    /**
     * Holds null for any position that is not currently instantiated, so callers of getCardViewAt
     * must allow for null.
     */
    private List<CardView> cardViews;

    private float elevation;

    public CardMeterPagerAdapter() {
        titles = new ArrayList<>();
        cardViews = new ArrayList<>();
        // Pre-fill a fixed number of pages; card views are set when a page is instantiated
        for (int i = 0; i < 100; i++) {
            titles.add("");
            cardViews.add(null);
        }
    }

    @Override
    public float getBaseElevation() {
        return elevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return cardViews.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_meter_card, container, false);
        container.addView(view);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);

        // The base elevation is taken once, from the first card inflated, and later pages reuse
        // it; e.g. a card elevation of 2 gives every card a maximum elevation of 16.
        if (elevation == 0) {
            elevation = cardView.getCardElevation();
        }

        cardView.setMaxCardElevation(elevation * 8);
        cardViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot keeps getCardViewAt from handing out a view that has left the pager.
        cardViews.set(position, null);
    }

}
