/*
 * Builds the dietician category tabs, each showing its category name. A category whose isCheck is
 * true shows its underline view and the main text colour, while the others hide the underline and
 * use grey. A new view is inflated on each call and convertView is ignored, so the selection
 * styling is worked out from isCheck every time.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.mainDietician.DieticianCategoryInfo;
import com.elverix.qushan.util.ViewHelpUtil;

import java.util.List;

/**
 * @description 营养师tab项adapter
 */
public class DieticianTabAdapter extends BaseAdapter {
	private List<DieticianCategoryInfo> typeInfoList;
	private LayoutInflater inflater;
	private Context context;
	
	public DieticianTabAdapter(Context context, List<DieticianCategoryInfo> typeInfoList) {
		this.context = context;
		this.typeInfoList = typeInfoList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields no tabs, and getItem then returns null.
		return typeInfoList != null ? typeInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return typeInfoList != null ? typeInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DieticianCategoryInfo mTypeInfo = typeInfoList.get(position);
	
		// Inflated fresh on every call, so any tab view the list hands back for reuse is
		// discarded.
		View tabView = inflater.inflate(R.layout.item_dietician_tab,
				parent, false);
		RelativeLayout mTypeRelativeLayout = (RelativeLayout) tabView
				.findViewById(R.id.type_rl);
		TextView mTypeValueTv = (TextView) tabView
				.findViewById(R.id.type_value_tv);
		View beauty_rb_line = tabView.findViewById(R.id.beauty_rb_line);
		mTypeValueTv.setText(mTypeInfo.getName());
		// Tab width is a sixth of the screen width in integer math, e.g. 720 / 6 = 120 px.
		ViewHelpUtil.setViewLayoutParams(mTypeRelativeLayout,
				QushanApplication.screenWidth / 6, 0);
		
		// Several categories may carry isCheck at once; each one that does is styled as selected.
		if (mTypeInfo.isCheck()) {
			beauty_rb_line.setVisibility(View.VISIBLE);
			mTypeValueTv.setTextColor(context.getResources().getColor(R.color.color_text));
		} else {
			beauty_rb_line.setVisibility(View.GONE);
			mTypeValueTv.setTextColor(context.getResources().getColor(R.color.personal_gray));
		}

		return tabView;
	}
}
