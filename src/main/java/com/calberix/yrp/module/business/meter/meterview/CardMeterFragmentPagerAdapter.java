/*
 * Supplies meter cards to a pager and lets card-aware code reach each card's CardView. One
 * CardMeterFragment is built per meter entry. Every card gets the same period and stalls name, and
 * each gets its list position as its index.
 */
package com.calberix.yrp.module.business.meter.meterview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import com.calberix.yrp.model.meter.Meter;
import com.calberix.yrp.wrapper.viewpagercards.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardMeterFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

    private List<CardMeterFragment> fragments;
    private float baseElevation;

    /**
     * An empty meterParam gives a pager with no pages.
     */
    public CardMeterFragmentPagerAdapter(FragmentManager fm, float baseElevation, List<Meter.DataEntity.ListEntity> meterParam, String startTime, String endTime, String stallsName) {
        super(fm);
        fragments = new ArrayList<>();
        this.baseElevation = baseElevation;
        for (int i = 0; i < meterParam.size(); i++) {
            CardMeterFragment f = new CardMeterFragment();
            Bundle args = new Bundle();
            args.putSerializable("data", meterParam.get(i));
            args.putString("start_time", startTime);
            args.putString("end_time", endTime);
            args.putString("stallsName", stallsName);
            args.putInt("index", i);
            f.setArguments(args);
            fragments.add(f);
        }
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    /**
     * Returns null for a page whose view has not been created yet.
     */
    @Override
    public CardView getCardViewAt(int position) {
        return fragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The pager may return a fragment restored from saved state instead of the one built here.
     * Storing it keeps getCardViewAt on the instance that is actually shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments.set(position, (CardMeterFragment) fragment);
        return fragment;
    }
}
