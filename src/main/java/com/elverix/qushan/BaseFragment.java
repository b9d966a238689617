package com.elverix.qushan;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data once it becomes visible to the user.
 */
public class BaseFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }
}
