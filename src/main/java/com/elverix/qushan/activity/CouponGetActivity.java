/*
 * Shows a screen with a back button and a coupon list view whose empty_rl layout takes the list's
 * place whenever the list has no rows; tapping back closes the activity.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.R;

public class CouponGetActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBackIv;
	private ListView mCouponListview;
	private RelativeLayout mEmptyRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coupon_get);


		mBackIv = (ImageView)findViewById(R.id.back_iv);
		mEmptyRl = (RelativeLayout)findViewById(R.id.empty_rl);
		mCouponListview = (ListView)findViewById(R.id.coupon_listview);
		// setEmptyView makes the list hide itself and show empty_rl whenever its adapter reports
		// no rows.
		mCouponListview.setEmptyView(mEmptyRl);
		
		mBackIv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.back_iv:
			finish();
			break;
		}
	}
}
