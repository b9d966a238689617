package com.elverix.qushan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elverix.qushan.R;
import com.elverix.qushan.info.goodsDetail.ItemGoodsSpecInfo;
import com.elverix.qushan.view.taglistview.Tag;
import com.elverix.qushan.view.taglistview.TagListView;
import com.elverix.qushan.view.taglistview.TagView;

/**
 * The options of one goods spec group as tags. One option of a group is chosen at a time: the
 * chosen one is drawn checked (ItemGoodsSpecInfo.isCheck), and a tap first draws every option
 * unchecked before the listener marks the tapped one.
 */
public class GoodsSkuTagListView extends TagListView {

    public GoodsSkuTagListView(Context context) {
        super(context);
    }

    public GoodsSkuTagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void styleTag(TagView tagView, Tag tag) {
        boolean checked = tag instanceof ItemGoodsSpecInfo ? ((ItemGoodsSpecInfo) tag).isCheck() : tag.isChecked();
        if (checked) {
            tagView.setTextColor(getResources().getColor(R.color.color_white));
            tagView.setBackgroundResource(R.drawable.bg_goods_spec_t);
        } else {
            tagView.setTextColor(getResources().getColor(R.color.main_tab_color_false));
            tagView.setBackgroundResource(R.drawable.bg_goods_spec_f);
        }
    }

    @Override
    protected void onTagClicked(TagView tagView, Tag tag, int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getTagView(i).setTextColor(getResources().getColor(R.color.main_tab_color_false));
            getTagView(i).setBackgroundResource(R.drawable.bg_goods_spec_f);
        }
        super.onTagClicked(tagView, tag, position);
    }
}
