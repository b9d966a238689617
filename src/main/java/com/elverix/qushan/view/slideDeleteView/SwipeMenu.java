package com.elverix.qushan.view.slideDeleteView;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a row is swiped aside; a SwipeMenuCreator fills it through
 * addMenuItem.
 */
public class SwipeMenu {
    private Context mContext;
    private List<View> mItems = new ArrayList<View>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(View item) {
        mItems.add(item);
    }

    public List<View> getMenuItems() {
        return mItems;
    }
}
