/*
 * initImmersionBar may run more than once per fragment, once for each way the fragment becomes
 * visible.
 */
package com.gyf.barlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;

// Stand-in for ImmersionBar's SimpleImmersionFragment: calls initImmersionBar() whenever the fragment
// becomes visible (created while shown, shown again after hide, or made the visible ViewPager page).
public abstract class SimpleImmersionFragment extends Fragment {

    public abstract void initImmersionBar();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isHidden() && getUserVisibleHint()) initImmersionBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() != null) initImmersionBar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && !isHidden()) initImmersionBar();
    }
}
