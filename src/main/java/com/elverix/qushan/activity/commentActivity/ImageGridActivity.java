/*
 * Shows a grid of photos to pick from and, when the user confirms, adds the picks to the comment
 * entry at Extendposition in CommentActivity.commentInfoList and uploads them. The confirm button
 * copies the values of the static HashMapList into list and into the entry's URL list, then starts
 * one loading thread per path and schedules message 1 on mHandler. Each loading thread decodes its
 * path, appends the bitmap to the entry's bitmap list and bumps decoded. Message 1 re-posts itself
 * every 100 ms until decoded reaches list.size(), then calls postImg for the newest bitmaps. The
 * upload flagged as last closes the screen on success.
 */
package com.elverix.qushan.activity.commentActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.CommentActivity;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.photoview.AlbumHelper;
import com.elverix.qushan.view.photoview.FileUtils;
import com.elverix.qushan.view.photoview.ImageGridAdapter;
import com.elverix.qushan.view.photoview.ImageItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ImageGridActivity extends Activity {

	/**
	 * Intent extra key for the serialized List of ImageItem shown in the grid.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	/**
	 * Static and shared; onCreate clears it, and the confirm button reads its values as the chosen
	 * file paths.
	 */
	public static HashMap<String, String> HashMapList = new HashMap<String, String>();
	Button bt;
	private Context context;
	private TextView mCancelTv;
	/**
	 * Paths picked in the current confirm press; rebuilt on every press, and the handler compares
	 * decoded against its size.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	// How many of list's paths the loader threads have finished decoding.
	private final AtomicInteger decoded = new AtomicInteger();
	/**
	 * Index of the comment entry in CommentActivity.commentInfoList that receives the pictures;
	 * static, so every instance shares the last value read from the "position" extra.
	 */
	private static int Extendposition=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		// The map is static, so without this clear, picks from an earlier visit would be uploaded
		// again.
		HashMapList.clear();
		// Precondition: the starting intent must carry extras holding a "position" int.
		Extendposition = getIntent().getExtras().getInt("position");
		context=this;
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		initView();
		mCancelTv = (TextView)findViewById(R.id.cancel_tv);
		bt = (Button)findViewById(R.id.bt);
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resetting both here makes the handler wait only for this press's decodes.
				list.clear();
				decoded.set(0);
				Collection<String> c = ImageGridActivity.HashMapList.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
					// Each path is also appended to the entry's URL list, in the map's iteration
					// order.
					CommentActivity.commentInfoList.get(Extendposition).getBmpUrlList().add(list.get(list.size() - 1));
				}
				for (int i = 0; i < list.size(); i++) {
					try {
						// loading returns at once; the decode runs on its own thread.
						loading(list.get(i));
					}
					catch(Exception e){
						LogUtil.showToast("报错啦");
					}
					// 图片在后台线程中加载，延迟后再上传
					if(i==list.size()-1){
						if(list.size()>3){
							mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 1000);
						}
						else{
							mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 900);
						}
					}
				}
			}
		});
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList,
				mHandler,Extendposition);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				bt.setText("完成"+"("+count+")");
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.notifyDataSetChanged();
			}

		});

	}


	/**
	 * Shared with the adapter: what 0 shows the five-picture limit toast, and what 1 drives the
	 * upload.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridActivity.this, "最多选择5张图片", Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// The upload waits until every picked photo has been decoded and appended.
				if (decoded.get() < list.size()) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 100);
					break;
				}
				try {
					// Takes the newest list.size() bitmaps from the end. With 7 bitmaps and 3
					// picks, i = 0, 1, 2 reads indices 6, 5, 4, and only index 4 is posted with
					// isclose true. Threads append in the order they finish, so this order need
					// not match list.
					for (int i = 0; i < list.size();i++) {
						int size=CommentActivity.commentInfoList.get(Extendposition).getBitmapList().size();
						if(i==list.size()-1){
							postImg(CommentActivity.commentInfoList.get(Extendposition).getBitmapList().get(size-i-1),true);
						}
						else{
							postImg(CommentActivity.commentInfoList.get(Extendposition).getBitmapList().get(size-i-1),false);
						}
					}
				}
				catch(Exception error){
					LogUtil.showToast(error.toString());
				}
				break;
			}
		}
	};

	/**
	 * Decodes the path through Bimp.revitionImageSize, appends the bitmap to the entry and saves
	 * it under the file's base name, so "/a/b/c.jpg" is saved as "c". The finally block counts
	 * every thread, even one that throws, so the handler's wait can end.
	 */
	public void loading(final String path){
		new Thread(new Runnable() {
			public void run(){
				{
					try {
						System.out.println(path);
						Bitmap bm = Bimp.revitionImageSize(path);
						CommentActivity.commentInfoList.get(Extendposition).getBitmapList().add(bm);
						String newStr = path.substring(path.lastIndexOf("/") + 1,
								path.lastIndexOf("."));
						FileUtils.saveBitmap(bm, "" + newStr);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						decoded.incrementAndGet();
					}
				}
			}
		}).start();
	}

	/**
	 * Sends the bitmap as a Base64 "FImg" field. On a reply without "status", the returned "url"
	 * is added to the entry's PostImgUrl list. A reply with "status" only toasts its message.
	 */
	private void postImg(Bitmap bitmap, final boolean isclose) {
		try {
			if(HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("FImg", Bimp.Bitmap2StrByBase64(bitmap));//bitmap转换为Base64字符串
				// addHeader on the shared client keeps these headers for later requests made
				// through it.
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
				// Every call shows the dialog, and every reply path hides it.
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context, "https://api.example/Util/upload", requestParams,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
                                    DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									if (obj.has("status")) {
										LogUtil.showToast(obj.getString("message"));
									} else {
										final String url = obj.getString("url");
										CommentActivity.commentInfoList.get(Extendposition).getPostImgUrl().add(url);
										// Only the call flagged last closes the screen, when its
										// own upload succeeds, whether or not the other uploads
										// have returned.
										if(isclose)
											finish();
									}
								} catch (Exception e) {
									DialogUtil.hideHubWaitDialog();
								}
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								DialogUtil.hideHubWaitDialog();
							}
						}
				);
			}
			else{
				// Without a network, nothing is sent, and the screen stays open.
				LogUtil.showTost(R.string.http_no_net);
			}
		}
		catch(Exception error){
			LogUtil.showTost(error.toString());
		}
	}
}
