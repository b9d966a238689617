/*
 * Base list adapter that allows swiping on every row unless a subclass overrides
 * getSwipEnableByPosition.
 */
package com.elverix.qushan.view.slideDeleteView;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position){
		return true;
	}

}
