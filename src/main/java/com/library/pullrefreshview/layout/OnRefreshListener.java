/*
 * Fired on release past threshold; finish by calling stopRefresh on the passed view.
 */
package com.library.pullrefreshview.layout;

/**
 * 下拉刷新回调
 */
public interface OnRefreshListener {
    void onRefresh(BaseHeaderView headerView);
}
