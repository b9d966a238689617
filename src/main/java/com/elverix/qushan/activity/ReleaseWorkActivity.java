/*
 * Publishes a dish entry made of a photo, a name and a description. Tapping the photo opens a
 * popup that is given the handler. A TAKE_PHOTO message starts the camera writing to mOutputFile,
 * whose result goes to the system crop screen and then to upload. An IMAGE_LIST message opens the
 * gallery, and the picked image is compressed and uploaded directly. Each successful upload stores
 * the returned URL in thumb, and the release button posts only when thumb, the name and the
 * description are all non-empty.
 */
package com.elverix.qushan.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.MyEditText;
import com.elverix.qushan.view.photoview.SendWorkPopupwindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 发布作品页面
 * */
public class ReleaseWorkActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackIv;

	private ImageView mPhotoIv;

	private MyEditText mGoodsNameEt;

	private MyEditText mReleaseContentEt;

	private Button mReleaseBt;

	private FileInputStream is = null;

	/**
	 * Request code for the camera result. It shares the value 0 with TAKE_PHOTO, but that constant
	 * is a handler message type, while this one is matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;

	public static final int TAKE_PHOTO = 0;

	public static final int IMAGE_LIST = 1;

	private final String IMAGE_TYPE = "image/*";

	private final int IMAGE_CODE = 1;

	private final int IMAGE_CROP = 2;

	/**
	 * Server URL of the last uploaded image; it stays empty until an upload reply carries a url,
	 * and the release check depends on it.
	 */
	private String thumb = "";

	private String title = "";

	private String description = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_work);
		if (savedInstanceState != null) {
			mOutputFile = (File) savedInstanceState.getSerializable("output_file");
		}

		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mPhotoIv = (ImageView) findViewById(R.id.photo_iv);
		mGoodsNameEt = (MyEditText) findViewById(R.id.goods_name_et);
		mReleaseContentEt = (MyEditText) findViewById(R.id.release_content_et);
		mReleaseBt = (Button) findViewById(R.id.release_bt);

		mBackIv.setOnClickListener(this);
		mPhotoIv.setOnClickListener(this);
		mReleaseBt.setOnClickListener(this);

		// Height is width × 360 / 600, matching the crop aspect: a 1080-pixel-wide screen gives
		// 648.
		ViewHelpUtil.setViewLayoutParams(mPhotoIv, QushanApplication.screenWidth, QushanApplication.screenWidth * 360
				/ 600);

	}

	/**
	 * Set only when a camera shot is started; the camera and crop results both read it. It is kept
	 * through a recreation of this activity while the camera or crop app is in front.
	 */
	private File mOutputFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("output_file", mOutputFile);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TAKE_PHOTO:
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				// The name is the current time in milliseconds plus .tmp, placed in the external
				// storage root; the crop step derives its own output name from it.
				mOutputFile = new File(sdPath, System.currentTimeMillis() + ".tmp");
				Uri uri = Uri.fromFile(mOutputFile);
				Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(newIntent, TAKE_PICTURE);
				break;
			case IMAGE_LIST:
				setImage();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			onTakePhotoFinished(resultCode, data);
			break;
		case IMAGE_CODE:
			if (resultCode == RESULT_OK) {
				ContentResolver resolver = getContentResolver();
				if (requestCode == IMAGE_CODE) {
					try {
						Uri originalUri = data.getData(); // 获得图片的uri
						// Gallery images skip the crop step and are compressed by Bimp.comp before
						// display and upload.
						Bitmap bm = Bimp
								.comp(MediaStore.Images.Media.getBitmap(resolver,
										originalUri));
						mPhotoIv.setImageBitmap(bm);
						postImg(bm);
					} catch (IOException e) {
					}
				}
			}
			break;
		case IMAGE_CROP:
			onClipPhotoFinished(resultCode, data);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.release_bt:
			title = mGoodsNameEt.getText().toString().trim();
			description = mReleaseContentEt.getText().toString().trim();
			// Checked first, so a missing image is reported before empty text fields; thumb only
			// fills after an upload reply, not when the photo is merely shown.
			if (thumb.isEmpty()) {
				LogUtil.showToast("请先拍摄图片");
				break;
			}
			if (title.isEmpty()) {
				LogUtil.showToast("请填写菜名");
				break;
			}
			if (description.isEmpty()) {
				LogUtil.showToast("请填写简介");
				break;
			}
			releaseWork();
			break;
		case R.id.photo_iv:
			// The popup receives the handler, and the messages handled in handleMessage choose
			// between camera and gallery.
			new SendWorkPopupwindow(context, mPhotoIv, handler);
			break;

		default:
			break;
		}
	}

	private void setImage() {
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);
		startActivityForResult(getAlbum, IMAGE_CODE);
	}

	/** 拍照完成后，通知裁剪图片 */
	private void onTakePhotoFinished(int resultCode, Intent data) {

		// Cancelled and other non-OK results both return before mOutputFile is read.
		if (resultCode == RESULT_CANCELED) {
			LogUtil.showToast("取消拍照");
			return;
		}

		if (resultCode != RESULT_OK) {
			LogUtil.showToast("拍照失败");
			return;
		}

		// mOutputFile must be set here; it is only assigned when the camera is started through the
		// handler or restored in onCreate.
		clipPhoto(Uri.fromFile(mOutputFile));
	}

	/** 调用系统的裁剪功能 */
	private void clipPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The 600:360 ratio and 600×360 output size match the height ratio given to the photo view
		// in onCreate.
		intent.putExtra("aspectX", 600);
		intent.putExtra("aspectY", 360);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 360);

		// Crop output goes to the camera path with tmp appended, so 123.tmp becomes 123.tmptmp.
		// onClipPhotoFinished rebuilds the same name, so the two must stay in step.
		File outputFile = new File(mOutputFile.getAbsoluteFile() + "tmp");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
		startActivityForResult(intent, IMAGE_CROP);
	}

	/** 接收裁剪结果 */
	private void onClipPhotoFinished(int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			LogUtil.showToast("裁剪取消");
			return;
		}

		if (resultCode != RESULT_OK) {
			LogUtil.showToast("裁剪失败");
			return;
		}
		Bitmap bm = BitmapFactory.decodeFile(mOutputFile.getAbsolutePath() + "tmp");
		// The preview is set before the upload starts, so it shows even if the upload fails and
		// thumb keeps its earlier value.
		mPhotoIv.setImageBitmap(bm);
		postImg(bm);
	}
	
	/***
	 * 上传照片
	 */
	private void postImg(Bitmap bitmap) {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				// The image travels as a Base64 string in the FImg form field rather than as a
				// file part.
				String imgStr = Bimp.Bitmap2StrByBase64(bitmap);
				requestParams.put("FImg", imgStr);
				// 添加数据头
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getUserId());
				// Both headers are set on the shared client rather than on this request alone, and
				// they carry whatever MemberUtil holds, empty strings included.
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				QushanApplication.client.post(context, "https://api.service.example/Util/upload", requestParams,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									// Any reply with a status key is treated as an error and its
									// message shown; otherwise the url field becomes thumb. A
									// reply with neither throws, and the catch only hides the
									// dialog.
									if (obj.has("status")) {
										String message = obj.getString("message");
										LogUtil.showToast(message);
									} else {
										thumb = obj.getString("url");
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
						});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			LogUtil.showTost(error.toString());
		}
		
	}

	/**
	 * 发布
	 */
	private void releaseWork() {
		try {
			if (HttpUtil.haveInternet(context)) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("thumb", thumb);
				requestParams.put("title", title);
				requestParams.put("description", description);
				// 添加数据头
				QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getUserId());
				QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? ""
						: MemberUtil.getMemberInfo(context).getToken());
				DialogUtil.showHubWaitDialog(context, "加载中...");
				// Sends the stored thumb URL, not the image itself.
				QushanApplication.client.post(context, "https://api.service.example/Member/dishes", requestParams,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									DialogUtil.hideHubWaitDialog();
									JSONObject obj = new JSONObject(content);
									// Same convention as the upload: a status key means failure,
									// and its absence means the dish was posted and the screen
									// closes.
									if (obj.has("status")) {
										String message = obj.getString("message");
										LogUtil.showToast(message);
									} else {
										LogUtil.showToast("发布成功");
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
						});
			} else {
				LogUtil.showTost(R.string.http_no_net);
			}
		} catch (Exception error) {
			// Catches only exceptions raised while preparing and sending the request; reply
			// failures are handled in the callbacks.
			LogUtil.showTost(error.toString());
		}

	}

}
