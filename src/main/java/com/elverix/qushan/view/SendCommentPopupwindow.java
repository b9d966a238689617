/*
 * A full-screen, dimmed popup for writing a comment on the item whose id is passed in. The close
 * icon, or a touch released above the content_rl panel, dismisses it. The send button trims the
 * text and shows a prompt if it is empty. Otherwise it posts dishesid and comment_content, with
 * User-ID and Authorization headers, through the shared QushanApplication.client. A wait dialog
 * covers the request. Status 200 shows a success toast and dismisses; any other status shows the
 * server's message.
 */
package com.elverix.qushan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SendCommentPopupwindow extends PopupWindow{
	private ImageView mCloseIv;
	private Button mSureBt;
	private MyEditText content_et;
	private Context context;
	private View contentView;
	private LayoutInflater inflater;
	private String id = "";
	private Handler handler;

	public SendCommentPopupwindow(Context context,Handler handler,String id) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.id = id;
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.item_dishes_comment_popupwindow, null);
		mCloseIv = (ImageView) contentView.findViewById(R.id.close_iv);
		mSureBt = (Button) contentView.findViewById(R.id.sure_bt);
		content_et = (MyEditText) contentView.findViewById(R.id.content_et);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 激活点back键后就销毁
		// Semi-transparent black backdrop dims the screen behind the dialog.
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		
		// A release with y above the panel's top edge dismisses. Returning true consumes every
		// event that reaches the root view.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = contentView.findViewById(R.id.content_rl).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//取消按钮事件
				dismiss();
			}
		});
		
		mSureBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//发送按钮事件
				String content = content_et.getText().toString().trim();
				// Text made only of whitespace counts as empty after trim.
				if (content.isEmpty()) {
					LogUtil.showTost("请填写评价内容");
				}else {
					SendDishesComment(content);
				}
			}
		});
		
	}
	
	  private void  SendDishesComment(String content) {
			// Without a network only a toast appears and no request is sent.
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("dishesid", id);
				requestParams.put("comment_content", content);
				// The headers are added on the shared client, so they also go with its later
				// requests.
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty()?"":MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty()?"":MemberUtil.getMemberInfo(context).getToken());
				// Every callback path below hides this dialog again.
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context, "https://api.shop.example/Dishes/comment", requestParams,new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Hidden before parsing, and the catch hides it too, so a malformed
							// body or a missing status or message never leaves the dialog up.
							DialogUtil.hideHubWaitDialog();
							JSONObject obj = new JSONObject(content);
							int status = obj.getInt("status");
							// On any status other than 200 the popup stays open with the text
							// intact, so the user can send again.
							if (status != 200) {
								 String message = obj.getString("message");
								 LogUtil.showToast(message);
							}else {
								 LogUtil.showTost("评价成功");
								 dismiss();
							}
						} catch (Exception e) {
							DialogUtil.hideHubWaitDialog();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// A failed request only hides the dialog; no message is shown.
						DialogUtil.hideHubWaitDialog();
					}
					
				});
				
			}else {
				LogUtil.showTost(R.string.http_no_net);
			}
			
			
	  }


	
}
