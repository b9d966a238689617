/*
 * Shows one row per spec group of a product, each with the group title and a tag list of its
 * options. Tapping a tag highlights it and posts a message to the handler given to the
 * constructor. The message carries the group's row position and the tag's child position, so the
 * handler's owner can track the chosen combination.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.info.goodsDetail.GoodsDetailSpecInfo;
import com.elverix.qushan.view.GoodsSkuPopupwindow;
import com.elverix.qushan.view.GoodsSkuTagListView;
import com.elverix.qushan.view.taglistview.Tag;
import com.elverix.qushan.view.taglistview.TagView;

import java.util.List;

public class GoodsDetailSpecAdapter extends BaseAdapter
{
	private List<GoodsDetailSpecInfo> specsList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Receives UPDATE_SPECT_STATE messages, with arg1 set to the spec group's row position and
	 * arg2 to the tapped tag's child position.
	 */
	private Handler handler;
	

	public GoodsDetailSpecAdapter(Context context, List<GoodsDetailSpecInfo> specsList, Handler handler)
	{
		this.context = context;
		this.specsList = specsList;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount()
	{
		return specsList != null ? specsList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return specsList != null ? specsList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		GoodsDetailSpecInfo mGoodsDetailSpecInfo = specsList.get(position);
		
		convertView = inflater.inflate(R.layout.item_goods_gridview_spec, parent, false);
		
		TextView mSpecNameTv  = (TextView)convertView.findViewById(R.id.spec_name_tv);
		
		final GoodsSkuTagListView mTagListView = (GoodsSkuTagListView) convertView.findViewById(R.id.spec_detail_gridview);
		mSpecNameTv.setText(mGoodsDetailSpecInfo.getTitle());
		// Tags are set only when the group has at least one item; a null or empty item list leaves
		// the tag view as inflated.
		if (mGoodsDetailSpecInfo.getItems() != null&& mGoodsDetailSpecInfo.getItems().size() != 0)
		{
			mTagListView.setTags(mGoodsDetailSpecInfo.getItems());
		}
		
		mTagListView.setOnTagClickListener(new GoodsSkuTagListView.OnTagClickListener()
		{
			
			@Override
			public void onTagClick(TagView tagView, Tag tag,final int childPosition)
			{
				// Only the tapped tag is recoloured; this listener resets no other tag in the
				// group, even one highlighted earlier.
				tagView.setTextColor(context.getResources().getColor(R.color.color_white));
            	tagView.setBackgroundResource(R.drawable.bg_goods_spec_t);
            	// For a tag with childPosition 2 in the row at position 1, the message carries
            	// arg1 = 1 and arg2 = 2.
            	handler.obtainMessage(GoodsSkuPopupwindow.UPDATE_SPECT_STATE, position, childPosition).sendToTarget();
            	
            	
			}
		});
		
		
		
		
		
		
		
		return convertView;
	}
	
	


}
