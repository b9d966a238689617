/*
 * Lists guess-price items, each with a product image, a price field and a confirm button, and
 * posts the typed guess when the button is pressed. postGuessPrice sends the item id and price
 * along with the member's user id and token as headers, shows a wait dialog, and parses the JSON
 * reply in the response callback. Status 501 opens a GuessLuzhuDialog from the result's state and
 * countdown, or toasts the message when there is no result. Status 200 reports credit1 to the
 * handler and opens the reward dialogs. Any other status toasts the message.
 */
package com.elverix.qushan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.GetMoneyActivity;
import com.elverix.qushan.info.mainGetMoney.GuessPrice;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.DoubleUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.dialog.GuessLuzhuDialog;
import com.elverix.qushan.view.dialog.UpdateAppDialog;
import com.elverix.qushan.view.dialog.WaterLuzhuDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class GuessPriceAdapter extends BaseAdapter
{
	private List<GuessPrice> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Text for the money reward dialog; it is reset to empty on every confirm tap, so a later
	 * reply does not repeat an earlier reward line.
	 */
	private String contentDialog = "";
	/**
	 * Receives ADD_LUZHU with the credit1 amount in arg1, and is also passed on to
	 * WaterLuzhuDialog.
	 */
	private Handler handler;
	

	public GuessPriceAdapter(Context context, List<GuessPrice> list, Handler handler)
	{
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final GuessPrice mGuessPrice = list.get(position);

		convertView = inflater.inflate(R.layout.item_guess_price, parent, false);
		ImageView mGuessGoodsIv = (ImageView) convertView.findViewById(R.id.guess_goods_iv);
		final EditText mGuessPriceEt = (EditText) convertView.findViewById(R.id.guess_price_et);
		Button mSureBt = (Button)convertView.findViewById(R.id.sure_bt);
		
		
		// The image spans the screen width at half that height; on a 1080 px screen the integer
		// math gives 1080*300/600 = 540.
		ViewHelpUtil.setViewLayoutParams(mGuessGoodsIv, QushanApplication.screenWidth, QushanApplication.screenWidth*300/600);
		QushanApplication.imageLoader.displayImage(mGuessPrice.getThumb(), mGuessGoodsIv, QushanApplication.options);
		mSureBt.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				contentDialog = "";
				// The guess is trimmed, so input made only of spaces counts as empty and is not
				// posted.
				String guessPrice = mGuessPriceEt.getText().toString().trim();
				if (guessPrice.isEmpty())
				{
					LogUtil.showToast("请填写猜价");
				}
				else
				{
					postGuessPrice(mGuessPrice.getId(),guessPrice);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * The price is sent as the trimmed text from the field, exactly as typed.
	 */
	private void postGuessPrice(String id, String price)
    {

        try
        {
            // Without a connection nothing is posted and the no-network string is toasted.
            if (HttpUtil.haveInternet(context))
            {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", id);
                requestParams.put("price", price);

                // The headers are added to the shared application client, so they also go out with
                // its later requests until they are replaced.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
                        : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
                        : MemberUtil.getMemberInfo(context).getToken());
                // Every path out of the callbacks hides this wait dialog: success, a parse error
                // and a failure.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Gifts/guess_price", requestParams,
                        new AsyncHttpResponseHandler()
                        {

                            @Override
                            public void onSuccess(String content)
                            {
                            	super.onSuccess(content);
                            	
                            	try
                                {
                            		DialogUtil.hideHubWaitDialog();
                            		JSONObject obj = new JSONObject(content);
                					if (obj.getInt("status") == 501)
                            		{
                            			if (obj.has("result"))
                                        {
                        					// state and countdown are read as ints; if either key
                        					// is missing, the catch below swallows the exception
                        					// and no dialog appears.
                        					int state = obj.getJSONObject("result").getInt("state");
                        					int countdown = obj.getJSONObject("result").getInt("countdown");
                        					GuessLuzhuDialog mGuessLuzhuDialog = new GuessLuzhuDialog(context, state, countdown);
                        					mGuessLuzhuDialog.setCanceledOnTouchOutside(false);
                        					mGuessLuzhuDialog.show();
                                        }
            							else 
                						{
                							//具体的提示
                							LogUtil.showToast(obj.getString("message"));
                						}
                            		}
            						else if (obj.getInt("status") == 200)
            						{
                                        // The two rewards are handled on their own. A credit1
                                        // above zero updates the handler and opens the water
                                        // dialog with goodsprice as text, and a credit2 above zero
                                        // opens a money dialog. A reply with both opens both
                                        // dialogs.
                                        if (obj.getInt("credit1") > 0)
                                        {
                                        	handler.obtainMessage(GetMoneyActivity.ADD_LUZHU, obj.getInt("credit1"), 0).sendToTarget();
                                        	WaterLuzhuDialog mWaterLuzhuDialog = new WaterLuzhuDialog(context, handler,obj.getInt("credit1"),String.valueOf(obj.getDouble("goodsprice")),"guess");
                                		 	mWaterLuzhuDialog.setCanceledOnTouchOutside(false);
                                		 	mWaterLuzhuDialog.show();
                                        }
                                        if (obj.getDouble("credit2") > 0)
                                        {// 金钱
                                            // For credit2 = 3.5, the value is formatted by
                                            // DoubleUtil.convert2dot and appended after a newline
                                            // to the text cleared at the tap.
                                            contentDialog = contentDialog
                                                    + "\n" + "获取金额:" + "¥"
                                                    + DoubleUtil.convert2dot(obj.getDouble("credit2"));
                                            UpdateAppDialog mUpdateAppDialog = new UpdateAppDialog(
                                                    context, "猜价奖励", contentDialog, true);
                                            mUpdateAppDialog.setCanceledOnTouchOutside(false);
                                            // This dialog ignores both the back key and outside
                                            // touches, while the other dialogs here only block
                                            // outside touches.
                                            mUpdateAppDialog.setCancelable(false);
                                            mUpdateAppDialog.show();
                                        }
            						
                                    }
                            		else 
            						{
            							//具体的提示
            							LogUtil.showToast(obj.getString("message"));
            						}
                                }
                                catch (Exception e)
                                {
                                	// Any JSON error ends here after the dialog is hidden, with
                                	// nothing shown to the user. This includes a status-200 reply
                                	// without credit1 or credit2, or without goodsprice when
                                	// credit1 is positive.
                                	DialogUtil.hideHubWaitDialog();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error)
                            {
                                super.onFailure(error);
                                DialogUtil.hideHubWaitDialog();
                            }

                        });
            }
            else
            {
                LogUtil.showTost(R.string.http_no_net);
            }

        }
        catch (Exception error)
        {
            // Exceptions thrown while building the request are shown as a toast of the exception
            // text.
            LogUtil.showTost(error.toString());
        }
    }

	


}
