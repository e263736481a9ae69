/*
 * Supplies a fixed set of 100 blank card pages, each inflated from the adapter layout only when
 * the pager asks for it, and records each live CardView by position for the CardAdapter lookups.
 * The base elevation is taken from the first card inflated.
 */
package com.calberix.yrp.module.business.patrol.patrolview;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calberix.yrp.R;
import com.calberix.yrp.wrapper.viewpagercards.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardPatrolPagerAdapter extends PagerAdapter implements CardAdapter {

    private List<String> mData;
    private float cardElevation;
    private List<CardView> mViews;

    public CardPatrolPagerAdapter() {
        mData = new ArrayList<String>();
        mViews = new ArrayList<CardView>();

        // Both lists are pre-filled to 100 entries so set(position, ...) in instantiateItem and
        // destroyItem stays in range for every page position.
        for (int i = 0; i < 100; i++) {
            mData.add("");
            mViews.add(null);
        }
    }

    @Override
    public float getBaseElevation() {
        return cardElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.adapter, container, false);

        container.addView(view);

        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // Captured once from the first card; until a page is inflated getBaseElevation returns 0.
        if (cardElevation == 0) {
            cardElevation = cardView.getCardElevation();
        }

        // Max elevation is eight times the base, e.g. a base of 2.0 gives 16.0.
        cardView.setMaxCardElevation(cardElevation * 8.0F);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Cleared so getCardViewAt returns null for pages that are not attached.
        mViews.set(position, null);
    }
}
