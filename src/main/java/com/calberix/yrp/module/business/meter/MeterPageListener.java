/*
 * Checks a meter card when the user swipes away from it, and advances the page positions held in
 * MeterActivity's static fields. onPageSelected stores the new page in pendingPosition. Unless a
 * dialog is open or a jump back is under way, it then checks the cached entries of the card in
 * currentPosition with the same rules as the Finish handler, and either confirms them in the cache
 * or opens the exception dialog. onPageScrollStateChanged copies pendingPosition into
 * currentPosition, and onPageScrolled copies currentPosition into previousPosition, so the three
 * values advance in that order.
 */
package com.calberix.yrp.module.business.meter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.calberix.yrp.model.bo.BOMeterCache;
import com.calberix.yrp.wrapper.cache.CacheUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All screen state is reached through parent.activity, so the listener works on whichever activity
 * the given MeterLoadCallback holds.
 */
class MeterPageListener implements ViewPager.OnPageChangeListener {

    final MeterLoadCallback parent;

    MeterPageListener(MeterLoadCallback parent)
    {
        this.parent = parent;
    }

    //viewPager虽然是左右滑动,但是可以认为垂直于x轴的方向是另一个坐标轴.这个position是一个非负的整数，
    //在第一次拖拽之后会有position的更新，并且就终止拖拽不会有新的更新为止。所以position可以认为是你拖拽就列的页坐标。
    @Override
    public void onPageSelected(final int position) {
        parent.activity.firstPage = false;
        // Only pendingPosition takes the new page here. currentPosition still names the card being
        // left until the next scroll-state change, and that card is the one validated below.
        parent.activity.pendingPosition = position;

        /*
         * 基于抄表数据界面判断记录提交的电表和用水数据是否异常（前端判断）
         */
        //抄表的界面条目数据异常验证
        if(!parent.activity.firstPage && !parent.activity.exceptionDialogShown && !parent.activity.scrollBack){

            // The cache set is used without a null check, so it must exist for this stall and
            // period before any page change is validated.
            Set<BOMeterCache> boMeterSet = CacheUtils.get(parent.activity.startTime + parent.activity.endTime + parent.activity.stallsName);
            List<BOMeterCache> boMeterCaches = new ArrayList<>();

            Iterator<BOMeterCache> iterator = boMeterSet.iterator();
            while (iterator.hasNext()){
                BOMeterCache boMeterCache = iterator.next();
                // Only the entries of the card in currentPosition are gathered.
                if(boMeterCache.getIndex() == MeterActivity.currentPosition){
                    boMeterCaches.add(boMeterCache);
                }
            }

            boolean isException = false;
            boolean isEnd = false;
            Iterator<BOMeterCache> iterator2 = boMeterCaches.iterator();
            while (iterator2.hasNext()){
                BOMeterCache boMeterCache = iterator2.next();
                // Together these two tests flag a filled reading at or below its last value.
                // Unlike the Finish handler, confirmed entries are flagged as well, and the
                // confirm state is weighed afterwards. Example: lastNum 80 flags readings 79 and
                // 80, but not 81 or -1.
                if(boMeterCache.getReading() < boMeterCache.getLastNum() && boMeterCache.getReading() != -1){
                    isException = true;
                    break;
                }else if(boMeterCache.getReading() == boMeterCache.getLastNum() && boMeterCache.getReading() != -1){
                    isException = true;
                    break;
                }
            }
            // isEnd holds only for a single-entry card with no flag or an already confirmed entry.
            if(boMeterCaches.size() == 1){
                if(!isException || boMeterCaches.get(0).isConfirm()){
                    isEnd = true;
                }
            }
            // The dialog gets last_position as the newly selected page and next_position as the
            // card being checked. Example: swiping from card 2 to card 3 with a low reading on
            // card 2 passes 3 and 2.
            if(boMeterCaches.size() == 1 && !isEnd && !boMeterCaches.get(0).isConfirm()){
                DialogFragmentExceptionMeter fragmentExceptionMeter = new DialogFragmentExceptionMeter();
                Bundle bundle = new Bundle();
                // Entries reach the dialog through the cache under a fixed key, replacing any
                // earlier exception data.
                CacheUtils.put("meter_exception_data", boMeterCaches);
                bundle.putString("companyName",boMeterCaches.get(0).getStallsName());
                bundle.putInt("last_position",position);
                bundle.putInt("next_position",MeterActivity.currentPosition);
                fragmentExceptionMeter.setArguments(bundle);
                fragmentExceptionMeter.setCancelable(false);        //使 Dialog 不可取消
                fragmentExceptionMeter.show(parent.activity.getSupportFragmentManager(),null);
                parent.activity.exceptionDialogShown = true;
            }else {

                // A single entry that passed has its reading, if present, marked confirmed and
                // written back under the same key.
                if(boMeterCaches.size() == 1){
                    List<BOMeterCache> normalList = new ArrayList<>();
                    Iterator<BOMeterCache> iterator6 = boMeterCaches.iterator();
                    while (iterator6.hasNext()){
                        BOMeterCache boMeterCache = iterator6.next();
                        if(boMeterCache.getReading() != -1){
                            normalList.add(boMeterCache);
                        }
                    }
                    // Removed before the flag changes and re-added after, matching the activity's
                    // handling of the set.
                    boMeterSet.removeAll(normalList);
                    Iterator<BOMeterCache> iterator7 = normalList.iterator();
                    while (iterator7.hasNext()) {
                        BOMeterCache boMeterCache = iterator7.next();
                        boMeterCache.setConfirm(true);
                    }
                    boMeterSet.addAll(normalList);
                    CacheUtils.put(parent.activity.startTime + parent.activity.endTime + parent.activity.stallsName, boMeterSet);
                }else{
                    // Cards with several entries, or none, are decided by the confirmed count; two
                    // or more confirmed entries match no case and leave the cache unchanged.
                    int confirmCount = 0;
                    Iterator<BOMeterCache> iterator8 = boMeterCaches.iterator();
                    while (iterator8.hasNext()){
                        BOMeterCache boMeterCache = iterator8.next();
                        if(boMeterCache.isConfirm()){
                            confirmCount++;
                        }
                    }
                    switch (confirmCount){
                        case 0:
                            // With nothing confirmed, any flagged entry opens the dialog;
                            // otherwise every filled entry is confirmed.
                            if (!isException){
                                List<BOMeterCache> normalList = new ArrayList<>();
                                Iterator<BOMeterCache> iterator9 = boMeterCaches.iterator();
                                while (iterator9.hasNext()){
                                    BOMeterCache boMeterCache = iterator9.next();
                                    if(boMeterCache.getReading() != -1){
                                        normalList.add(boMeterCache);
                                    }
                                }
                                boMeterSet.removeAll(normalList);
                                Iterator<BOMeterCache> iterator10 = normalList.iterator();
                                while (iterator10.hasNext()){
                                    BOMeterCache boMeterCache = iterator10.next();
                                    boMeterCache.setConfirm(true);
                                }
                                boMeterSet.addAll(normalList);
                                CacheUtils.put(parent.activity.startTime + parent.activity.endTime + parent.activity.stallsName, boMeterSet);
                            }else{
                                DialogFragmentExceptionMeter fragmentExceptionMeter = new DialogFragmentExceptionMeter();
                                Bundle bundle = new Bundle();
                                CacheUtils.put("meter_exception_data", boMeterCaches);
                                bundle.putString("companyName",boMeterCaches.get(0).getStallsName());
                                bundle.putInt("last_position",position);
                                bundle.putInt("next_position",MeterActivity.currentPosition);
                                fragmentExceptionMeter.setArguments(bundle);
                                fragmentExceptionMeter.setCancelable(false);        //使 Dialog 不可取消
                                fragmentExceptionMeter.show(parent.activity.getSupportFragmentManager(),null);
                                parent.activity.exceptionDialogShown = true;
                            }
                            break;
                        case 1:
                            // 取最后一条未确认的数据
                            BOMeterCache boMeterCache = null;
                            // With one entry confirmed, the last unconfirmed entry in iteration
                            // order is taken.
                            Iterator<BOMeterCache> iterator11 = boMeterCaches.iterator();
                            while (iterator11.hasNext()){
                                BOMeterCache boMeterCache1 = iterator11.next();
                                if(!boMeterCache1.isConfirm()){
                                    boMeterCache = boMeterCache1;
                                }
                            }
                            if (boMeterCache != null){
                                // Confirms the filled entries when no entry was flagged or the
                                // unconfirmed one has no reading. A flag on the confirmed entry
                                // alone still opens the dialog when the unconfirmed one is filled.
                                if(!isException || boMeterCache.getReading() == -1){
                                    List<BOMeterCache> normalList = new ArrayList<>();
                                    Iterator<BOMeterCache> iterator12 = boMeterCaches.iterator();
                                    while (iterator12.hasNext()) {
                                        BOMeterCache boMeterCache2 = iterator12.next();
                                        if (boMeterCache2.getReading() != -1) {
                                            normalList.add(boMeterCache2);
                                        }
                                    }
                                    boMeterSet.removeAll(normalList);
                                    Iterator<BOMeterCache> iterator13 = normalList.iterator();
                                    while (iterator13.hasNext()) {
                                        BOMeterCache boMeterCache2 = iterator13.next();
                                        boMeterCache2.setConfirm(true);
                                    }
                                    boMeterSet.addAll(normalList);
                                    CacheUtils.put(parent.activity.startTime + parent.activity.endTime + parent.activity.stallsName, boMeterSet);
                                }else{
                                    DialogFragmentExceptionMeter fragmentExceptionMeter = new DialogFragmentExceptionMeter();
                                    Bundle bundle = new Bundle();
                                    CacheUtils.put("meter_exception_data", boMeterCaches);
                                    bundle.putString("companyName",boMeterCaches.get(0).getStallsName());
                                    bundle.putInt("last_position",position);
                                    bundle.putInt("next_position",MeterActivity.currentPosition);
                                    fragmentExceptionMeter.setArguments(bundle);
                                    fragmentExceptionMeter.setCancelable(false);        //使 Dialog 不可取消
                                    fragmentExceptionMeter.show(parent.activity.getSupportFragmentManager(),null);
                                    parent.activity.exceptionDialogShown = true;
                                }
                                break;
                            }
                            return;
                    }
                }
            }

        }
        //条目验证结束
        parent.activity.scrollBack = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Runs on every state change, including the change to settling that follows a swipe, which
        // is when currentPosition catches up with the selected page.
        MeterActivity.scrollState = state;
        MeterActivity.currentPosition = parent.activity.pendingPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // previousPosition takes currentPosition's value on every scroll callback, so it follows
        // currentPosition once the pager moves.
        MeterActivity.previousPosition = MeterActivity.currentPosition;
        if (positionOffsetPixels != 0 && MeterActivity.scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
            if(MeterActivity.scrollState == ViewPager.SCROLL_STATE_SETTLING){//如果是滑到下一个
                if(MeterActivity.currentPosition == position){//如果滑到1/2处position就意味着是当前页，否则则相反）
                }
            }

        }
        if (parent.activity.lastScrollOffset > positionOffset){

            // 往右拉了
        }else {
            // 往左拉了

        }
    }

}
