/*
 * Keeps a fragment's view state in its arguments Bundle. State is written when the view is
 * destroyed or the instance state is saved, and read back in onActivityCreated. Subclasses put and
 * read values by overriding onSaveState and onRestoreState. The fragment must have non-null
 * arguments.
 */
package com.calberix.yrp.wrapper.viewpagercards;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 把视图状态保存在 arguments 中，Fragment 视图重建时再还原
 */
public class StatedFragment extends Fragment {

    private static final String KEY_SAVED_STATE = "stated_fragment_saved_state";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restore step is skipped on the first creation, when nothing has been saved yet.
        Bundle savedState = getArguments().getBundle(KEY_SAVED_STATE);
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
    }

    private void saveStateToArguments() {
        // Skipped when there is no view, so the bundle saved earlier is kept instead of being
        // replaced by an empty one.
        if (getView() != null) {
            Bundle state = new Bundle();
            onSaveState(state);
            getArguments().putBundle(KEY_SAVED_STATE, state);
        }
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
