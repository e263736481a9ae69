/*
 * Feeds a card-style ViewPager with one CardPatrolFragment per patrol check item, and while doing
 * so seeds a cache entry of BOTransPatrol records for the current mission item. The mission id,
 * mission item id and record type come from CacheUtils, so those keys must be set before the
 * adapter is built. instantiateItem keeps the fragment list in step with the instances the
 * FragmentManager actually attaches, and getCardViewAt and getFragment both read from that list.
 */
package com.calberix.yrp.module.business.patrol.patrolview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import com.calberix.yrp.model.bo.BOTransPatrol;
import com.calberix.yrp.model.patrol.CheckObject;
import com.calberix.yrp.wrapper.cache.CacheUtils;
import com.calberix.yrp.wrapper.viewpagercards.StatedFragment;
import com.calberix.yrp.wrapper.viewpagercards.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardPatrolFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

    private List<CardPatrolFragment> fragments;
    private float baseElevation;

    public CardPatrolFragmentPagerAdapter(FragmentManager fm, float baseElevation, List<CheckObject.DataEntity.ListEntity> list) {
        super(fm);

        fragments = new ArrayList<CardPatrolFragment>();

        this.baseElevation = baseElevation;

        int dataListSize = list.size();

        List<BOTransPatrol> dataList = new ArrayList<>();
        int missionId = 0;
        int missItemId = 0;
        // With an empty list no pages are made and both ids stay 0, so the cache key becomes
        // "0-0".
        for (int j = 0; j < list.size(); j++) {
            CheckObject.DataEntity.ListEntity item = list.get(j);
            CardPatrolFragment fragment = new CardPatrolFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", item);
            bundle.putInt("dataListSize", dataListSize);
            fragment.setArguments(bundle);
            fragments.add(fragment);

            BOTransPatrol boTransPatrol = new BOTransPatrol();
            boTransPatrol.setItemId(item.getItemId());
            // Each cached value must be a decimal integer string, or parseInt throws
            // NumberFormatException and construction fails; the last pass decides the ids used in
            // the key.
            missItemId = Integer.parseInt(CacheUtils.get("patrol_check_missItemId"));
            missionId = Integer.parseInt(CacheUtils.get("patrol_check_missionId"));
            int recordType = Integer.parseInt(CacheUtils.get("patrol_check_type"));
            boTransPatrol.setMissItemId(missItemId);
            boTransPatrol.setMissionId(missionId);
            boTransPatrol.setTitle(item.getTitle());
            boTransPatrol.setType(recordType);
            dataList.add(boTransPatrol);
        }

        // 初始化巡防记录暂存器
        List cachedList = (List) CacheUtils.getObject(missionId + "-" + missItemId);
        // The key joins the two ids, e.g. missionId 12 and missItemId 5 give "12-5"; an entry
        // already stored under that key is kept, not replaced by the fresh list.
        if (cachedList == null) {
            CacheUtils.put(missionId + "-" + missItemId, dataList);
        }
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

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

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // A fragment restored from saved state may differ from the one getItem built, so the list
        // takes the attached instance that later card view lookups must use.
        fragments.set(position, (CardPatrolFragment) fragment);
        return fragment;
    }

    public StatedFragment getFragment(int position) {
        return fragments.get(position);
    }

}
