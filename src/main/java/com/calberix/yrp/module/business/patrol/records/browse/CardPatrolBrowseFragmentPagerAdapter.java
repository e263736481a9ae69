/*
 * Feeds a ViewPager of card fragments, one per patrol record, all built in the constructor with
 * the record and the total count as arguments. Through CardAdapter it reports the base elevation
 * and each page's CardView. It also keeps its list pointing at the fragment instances the pager
 * actually attaches.
 */
package com.calberix.yrp.module.business.patrol.records.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import com.calberix.yrp.model.patrol.PatrolRecordList;
import com.calberix.yrp.wrapper.viewpagercards.CardAdapter;
import com.calberix.yrp.wrapper.viewpagercards.StatedFragment;

import java.util.ArrayList;
import java.util.List;

public class CardPatrolBrowseFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

    private List<CardPatrolBrowseFragment> fragments;
    private float baseElevation;

    public CardPatrolBrowseFragmentPagerAdapter(FragmentManager fm, float baseElevation,
                                                List<PatrolRecordList.DataEntity.ListEntity> list) {
        super(fm);
        fragments = new ArrayList<>();
        this.baseElevation = baseElevation;

        // Every fragment receives the same total so its indicator can read "k/size".
        int size = list.size();
        for (int i = 0; i < list.size(); i++) {
            PatrolRecordList.DataEntity.ListEntity data = list.get(i);

            CardPatrolBrowseFragment fragment = new CardPatrolBrowseFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            bundle.putInt("dataListSize", size);
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }
    }

    @Override
    public float getBaseElevation() {

        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {

        // Returns null for a page whose view has not been created yet, since the fragment sets its
        // card only in onCreateView.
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

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter may return a fragment restored from saved state rather than
        // the one built in the constructor; storing it keeps getCardViewAt and getFragment
        // pointing at the fragment on screen.
        Object obj = super.instantiateItem(container, position);
        fragments.set(position, (CardPatrolBrowseFragment) obj);
        return obj;
    }

    /**
     * Get the fragment in the position
     *
     * @param position current position of viewpager
     * @return the current fragment
     */
    public StatedFragment getFragment(int position) {
        return fragments.get(position);
    }
}
