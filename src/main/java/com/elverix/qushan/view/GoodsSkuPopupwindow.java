/*
 * Shows a goods-detail choice sheet whose prices, stock and picture start from a previously chosen
 * option or from the goods itself, and change as the user picks items. Picks arrive as
 * UPDATE_SPECT_STATE messages on the inner handler, which is handed to GoodsDetailSpecAdapter.
 * Each pick rewrites the check flags held in the shared GoodsDetailAllInfo, so the selection lives
 * in the data model rather than in the views. Both the handler and the confirm button build a key
 * from the checked item ids and look for the option whose specs string equals it. The quantity
 * lives only as text in mCountTv and is parsed back whenever it is needed.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GoodsDetailActivity;
import com.elverix.qushan.adapter.GoodsDetailSpecAdapter;
import com.elverix.qushan.info.goodsDetail.GoodsDetailAllInfo;
import com.elverix.qushan.info.goodsDetail.GoodsDetailSpecInfo;
import com.elverix.qushan.info.goodsDetail.ItemGoodsSpecInfo;
import com.elverix.qushan.info.goodsDetail.OptionsInfo;
import com.elverix.qushan.util.LogUtil;

/**
 * Bottom popup for picking one item per spec group and a quantity. It reports the chosen option to
 * GoodsDetailHandler: GoodsDetailActivity.CHECK_SKU_SUCCESS on confirm, CHECK_SKU_NOSUCCESS after each
 * spec selection.
 */
public class GoodsSkuPopupwindow extends PopupWindow {
	private Context context;
	private View contentView;
	private TextView mGoodsNewPriceTv, mGoodsOldPriceTv,mOldPriceHintTv, mRepertoryTv;// 新老价格
	private ImageView mCloseIv;
	private ListViewForScrollView mSpecListview;// 规格
	private ImageView mMinusIv, mPlusIv;// 减 加
	private TextView mCountTv;// 购买数量
	private CircalImageView mGoodsIv;// 商品图片
	private Button mSureBt;
	/**
	 * Message code for a spec pick; arg1 carries the group index and arg2 the item index within
	 * that group.
	 */
	public final static int UPDATE_SPECT_STATE = 2;
	private GoodsDetailSpecAdapter mGoodsDetailSpecAdapter;
	/**
	 * Counts spec groups during a scan; in the confirm handler it ends equal to the group count
	 * only when no group was left without a checked item.
	 */
	private int skuNum = 0;

	private GoodsDetailAllInfo mGoodsDetailAllInfo;
	/**
	 * Option chosen earlier, or null; when present it supplies the starting prices, stock and
	 * quantity.
	 */
	private OptionsInfo mGoodsSkuInfoMoment;

	/**
	 * URL last given to the image loader, so that going back to the first goods picture skips the
	 * reload when that picture is already shown.
	 */
	private String imgUrl = "";
	private LayoutInflater inflater;
	private Handler GoodsDetailHandler;
	

	public GoodsSkuPopupwindow(final Context context,
			GoodsDetailAllInfo mGoodsDetailAllInfo, Handler GoodsDetailHandler,OptionsInfo mGoodsSkuInfoMoment) {
		super(context);
		this.context = context;
		this.mGoodsDetailAllInfo = mGoodsDetailAllInfo;
		this.GoodsDetailHandler = GoodsDetailHandler;
		this.mGoodsSkuInfoMoment = mGoodsSkuInfoMoment;

		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.item_goods_sku_popupwindow,
				null);

		mGoodsNewPriceTv = (TextView) contentView
				.findViewById(R.id.goods_new_price_tv);
		mGoodsOldPriceTv = (TextView) contentView
				.findViewById(R.id.goods_old_price_tv);
		mOldPriceHintTv = (TextView) contentView
				.findViewById(R.id.old_price_hint_tv);
		mRepertoryTv = (TextView) contentView.findViewById(R.id.repertory_tv);
		mCloseIv = (ImageView) contentView.findViewById(R.id.close_iv);
		mSpecListview = (ListViewForScrollView) contentView
				.findViewById(R.id.spec_listview);
		mMinusIv = (ImageView) contentView.findViewById(R.id.minus_rl);
		mPlusIv = (ImageView) contentView.findViewById(R.id.plus_rl);
		mCountTv = (TextView) contentView.findViewById(R.id.count_tv);
		mGoodsIv = (CircalImageView) contentView.findViewById(R.id.goods_iv);
		mSureBt = (Button) contentView.findViewById(R.id.sure_bt);
		

		mGoodsIv.setType(CircalImageView.TYPE_ROUND);
		// With a prior option the quantity text is restored from it; without one, mCountTv keeps
		// its layout text, which the plus, minus and confirm handlers parse as an integer.
		if (mGoodsSkuInfoMoment!=null) {
			mGoodsOldPriceTv.setText(context.getResources().getString(R.string.rmb)
					+ mGoodsSkuInfoMoment.getProductprice());
			mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)
					+ mGoodsSkuInfoMoment.getMarketprice());
			// The struck-through original price and its hint are hidden when it equals the market
			// price or is exactly the string "0.00"; both are string comparisons, so "10" and
			// "10.00" count as different.
			if (mGoodsSkuInfoMoment.getProductprice().equals(
					mGoodsSkuInfoMoment.getMarketprice())
					|| mGoodsSkuInfoMoment.getProductprice().equals("0.00")) {
				mGoodsOldPriceTv.setVisibility(View.GONE);
				mOldPriceHintTv.setVisibility(View.GONE);
			} else {
				mGoodsOldPriceTv.setVisibility(View.VISIBLE);
				mOldPriceHintTv.setVisibility(View.VISIBLE);
			}
			mGoodsOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			mRepertoryTv.setText("库存:" + mGoodsSkuInfoMoment.getStock());
			
			mCountTv.setText(String.valueOf(mGoodsSkuInfoMoment.getNum()));
		} else {
			mGoodsOldPriceTv.setText(context.getResources().getString(R.string.rmb)
					+ mGoodsDetailAllInfo.getGoods().getProductprice());
			mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)
					+ mGoodsDetailAllInfo.getGoods().getMarketprice());
			if (mGoodsDetailAllInfo.getGoods().getProductprice()
					.equals(mGoodsDetailAllInfo.getGoods().getMarketprice())
					|| mGoodsDetailAllInfo.getGoods().getProductprice()
							.equals("0.00")) {
				mGoodsOldPriceTv.setVisibility(View.GONE);
				mOldPriceHintTv.setVisibility(View.GONE);
			} else {
				mGoodsOldPriceTv.setVisibility(View.VISIBLE);
				mOldPriceHintTv.setVisibility(View.VISIBLE);
			}
			mGoodsOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			mRepertoryTv.setText("库存:" + mGoodsDetailAllInfo.getGoods().getTotal());
		}

		// 默认加载商品图片
		
		imgUrl = mGoodsDetailAllInfo.getPics().get(0);
		// getPics() must hold at least one entry, since index 0 is read unconditionally; the pick
		// handler falls back to this picture when an item has no thumbnail.
		QushanApplication.imageLoader.displayImage(
				mGoodsDetailAllInfo.getPics().get(0), mGoodsIv,QushanApplication.options);

		// Without spec groups no adapter is set, the list stays empty, and confirm takes the
		// no-spec path that sends an option built from the goods id.
		if (mGoodsDetailAllInfo.getSpecs() != null
				&& mGoodsDetailAllInfo.getSpecs().size() != 0) {
			mGoodsDetailSpecAdapter = new GoodsDetailSpecAdapter(context,
					mGoodsDetailAllInfo.getSpecs(), handler);
			mSpecListview.setAdapter(mGoodsDetailSpecAdapter);
		}

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));
		// Every touch on the root is consumed; only an ACTION_UP whose y is less than the top of
		// content_frame closes the sheet.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int top = contentView.findViewById(R.id.content_frame)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});

		// 点击关闭 
		mCloseIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset before closing here; confirm and the outside-touch dismissal leave this
				// flag untouched.
				GoodsDetailActivity.isClickAddcart = false;
				dismiss();
			}
		});

		// 点击 减
		mMinusIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int numMinus = Integer.valueOf(mCountTv.getText().toString()
						.trim());
				// The quantity never drops below 1; at 1 a toast is shown and the text stays
				// unchanged.
				if (numMinus > 1) {
					mCountTv.setText(String.valueOf(numMinus - 1));
				} else {
					LogUtil.showToast("购买数量不能小于1");
				}
			}
		});

		// 点击 加
		mPlusIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int numPlus = Integer.valueOf(mCountTv.getText().toString()
						.trim());
				mCountTv.setText(String.valueOf(numPlus + 1));
			}
		});

		// 点击 确定
		mSureBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isHaveCheck = false;
				String specs = "";
				// Groups are scanned in order; at the first group with nothing checked a toast
				// names it, skuNum is pulled back one below the group count and the scan stops, so
				// nothing is sent.
				skuNum = 0;
				for (int j = 0; j < mGoodsDetailAllInfo.getSpecs().size(); j++) {

					skuNum = skuNum + 1;
					isHaveCheck = false;
					for (int q = 0; q < mGoodsDetailAllInfo.getSpecs().get(j)
							.getItems().size(); q++) {
						if (mGoodsDetailAllInfo.getSpecs().get(j).getItems()
								.get(q).isCheck()) {
							isHaveCheck = true;
							// Ids are joined in group order, for example item 12 in group 0 and
							// item 7 in group 1 give "12_7_", trimmed to "12_7" before matching.
							specs = specs
									+ mGoodsDetailAllInfo.getSpecs().get(j)
											.getItems().get(q).getId() + "_";
						}
					}
					if (!isHaveCheck) {
						LogUtil.showToast("请选择  "
								+ mGoodsDetailAllInfo.getSpecs().get(j)
										.getTitle());
						skuNum = skuNum - 1;
						break;
					}
				}

				// With zero groups, skuNum and the size are both 0 and specs stays empty, so the
				// else branch sends an option carrying only the goods id and the quantity.
				if (skuNum == mGoodsDetailAllInfo.getSpecs().size()) {
					int num = Integer.valueOf(mCountTv.getText()
							.toString().trim());
						if (!specs.isEmpty()&&specs.length()>0) {
							specs = specs.substring(0, specs.length() - 1);
							// If no option's specs string equals the key, nothing is sent and the
							// sheet stays open.
							for (int i = 0; i < mGoodsDetailAllInfo.getOptions()
									.size(); i++) {
								if (specs.equals(mGoodsDetailAllInfo.getOptions()
										.get(i).getSpecs())) {
									// The quantity is written onto the shared option object that
									// is then sent, so the receiver reads it from that object.
									mGoodsDetailAllInfo.getOptions().get(i).setNum(num);
									GoodsDetailHandler
									.obtainMessage(GoodsDetailActivity.CHECK_SKU_SUCCESS,
											mGoodsDetailAllInfo.getOptions().get(i))
									.sendToTarget();
							dismiss();
								return;
									
								}
							}
						}else{
							OptionsInfo mOptionsInfo = new OptionsInfo();
							mOptionsInfo.setNum(num);
							mOptionsInfo.setId(mGoodsDetailAllInfo.getGoods().getId());
							GoodsDetailHandler.obtainMessage(GoodsDetailActivity.CHECK_SKU_SUCCESS, mOptionsInfo)
							.sendToTarget();
					dismiss();
						}
				}
			}
		});

	}

	/**
	 * Field initialisers run before the constructor body, so this handler already exists when the
	 * constructor passes it to the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_SPECT_STATE:
				// Clearing every item in the group before checking the picked one keeps at most
				// one checked item per group, while other groups keep their picks.
				int extendsPosition = msg.arg1;
				int childPosition = msg.arg2;
				// 更新规格选项打钩状态
				for (int i = 0; i < mGoodsDetailAllInfo.getSpecs()
						.get(extendsPosition).getItems().size(); i++) {
					mGoodsDetailAllInfo.getSpecs().get(extendsPosition)
							.getItems().get(i).setIsCheck(false);
				}
				mGoodsDetailAllInfo.getSpecs().get(extendsPosition).getItems()
						.get(childPosition).setIsCheck(true);

				// 选择不同规格加载不同图片
				if (!mGoodsDetailAllInfo.getSpecs().get(extendsPosition).getItems()
						.get(childPosition).getThumb().isEmpty()) {
					imgUrl = mGoodsDetailAllInfo.getSpecs()
							.get(extendsPosition).getItems().get(childPosition)
							.getThumb();
					QushanApplication.imageLoader
							.displayImage(imgUrl, mGoodsIv,QushanApplication.options);
				} else {
					// An item without a thumbnail switches back to the first goods picture, and
					// the load is skipped when imgUrl already points at it.
					if (!imgUrl.equals(mGoodsDetailAllInfo.getPics().get(0))) {
						imgUrl = mGoodsDetailAllInfo.getPics().get(0);
						QushanApplication.imageLoader.displayImage(mGoodsDetailAllInfo
								.getPics().get(0), mGoodsIv,QushanApplication.options);
					}
				}

				// The key is rebuilt the same way as on confirm, but a group with nothing checked
				// is simply skipped, so a partial pick gives a shorter key that matches only an
				// option whose specs string is exactly that.
				String specs = "";
				skuNum = 0;
				for (int j = 0; j < mGoodsDetailAllInfo.getSpecs().size(); j++) {

					skuNum = skuNum + 1;

					for (int q = 0; q < mGoodsDetailAllInfo.getSpecs().get(j)
							.getItems().size(); q++) {
						if (mGoodsDetailAllInfo.getSpecs().get(j).getItems()
								.get(q).isCheck()) {
							specs = specs
									+ mGoodsDetailAllInfo.getSpecs().get(j)
											.getItems().get(q).getId() + "_";
						}
					}

				}

				// 选择不同规格设置不同的原价 ，市场价（促销价），库存
				if (!specs.isEmpty() && specs.length() > 0) {
					specs = specs.substring(0, specs.length() - 1);
				}
				// Only the first matching option updates the display; with no match the shown
				// prices and stock stay as they were and no message is sent. The old-price
				// visibility is set only in the constructor.
				for (int i = 0; i < mGoodsDetailAllInfo.getOptions().size(); i++) {
					if (specs.equals(mGoodsDetailAllInfo.getOptions()
							.get(i).getSpecs())) {
						mGoodsOldPriceTv.setText(context.getResources().getString(R.string.rmb)
								+ mGoodsDetailAllInfo.getOptions().get(i)
										.getProductprice());
						mGoodsNewPriceTv.setText(context.getResources().getString(R.string.rmb)
								+ mGoodsDetailAllInfo.getOptions().get(i)
										.getMarketprice());
						mGoodsOldPriceTv.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
						mRepertoryTv.setText("库存:"
								+ mGoodsDetailAllInfo.getOptions().get(i)
										.getStock());
						// The current count is stored on the matched option before sending CHECK_SKU_NOSUCCESS.
						int num = Integer.valueOf(mCountTv.getText()
								.toString().trim());
						mGoodsDetailAllInfo.getOptions().get(i)
								.setNum(num);
						GoodsDetailHandler
								.obtainMessage(GoodsDetailActivity.CHECK_SKU_NOSUCCESS,
										mGoodsDetailAllInfo.getOptions().get(i))
								.sendToTarget();
						break;
					}
				}

				break;
			default:
				break;
			}
		}
	};
}
