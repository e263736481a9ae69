/*
 * Base fragment that keeps one root view for its lifetime and defers data loading until the
 * fragment is both visible and its activity is created. onCreateView builds the root only the
 * first time but runs initView on every call. onDestroyView detaches the root from its parent so
 * the same view can be attached again. onActivityCreated and setUserVisibleHint(true) both call
 * lazyLoad, which runs onLazyLoad only when both flags are set.
 */
package com.calberix.yrp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {


    protected View rootView = null;

    public Context context = null;

    /**
     * 当前 Fragment 是否对用户可见
     */
    private boolean isVisibleToUser = false;

    private boolean isLoaded = false;

    private boolean isViewCreated = false;

    /**
     * 子类布局View
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState);

    public abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (null == context) {
            // Taken before super.onCreate and kept only if context is not already set.
            context = getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        initView();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent; removing it here lets the next onCreateView return the
        // same rootView without an IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null && rootView != null) {
            parent.removeView(rootView);
        }
    }

    /**
     * 在这里实现Fragment数据的缓加载.
     *
     */
    protected void lazyLoad() {
        tryLoad(false);
    }

    /**
     * For example, a visible hint that arrives before the activity is created does nothing, and
     * the later onActivityCreated call then loads. Every later true hint loads again.
     */
    protected void tryLoad(boolean isForce) {
        if (isVisibleToUser && isViewCreated) {
            isLoaded = true;
            onLazyLoad();
        }
    }

    protected void onLazyLoad() {

    }
}
