/*
 * Shows the installed version name and, on request, queries a version-check endpoint; when the
 * server reports an older installed version, it shows an update dialog that is given the handler,
 * and an UPDATE_SURE message to that handler opens a progress dialog and starts a background APK
 * download. The download thread posts DOWNLOAD_RATE messages with a percentage in arg1, ending
 * with 100, which makes the handler launch the package installer; any exception posts
 * DOWNLOAD_FAIL instead. mCheckVersionInfo is shared state: the version check sets it, and the
 * download thread and getApkFile read it, so a check must succeed before a download starts.
 */
package com.elverix.qushan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.info.CheckVersionInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.view.dialog.SureDialog;
import com.elverix.qushan.view.dialog.UpdateAppDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackTv;
	private TextView version_tv;
	private Button lookfor_bt;
	private CheckVersionInfo mCheckVersionInfo;
	
	private UpdateAppDialog mUpdateAppDialog;
	private SureDialog mSureDialog;
	
	/**
	 * Message codes dispatched in handleMessage: UPDATE_SURE starts the download, and the worker
	 * thread sends DOWNLOAD_RATE and DOWNLOAD_FAIL.
	 */
	public static final int UPDATE_SURE = 6;
	public static final int DOWNLOAD_RATE = 7;
	public static final int DOWNLOAD_FAIL = 8;
	private ProgressDialog downloadProcessing = null;
	/**
	 * Created on the UI thread, so messages posted from DownloadApkThread are handled there, where
	 * dialogs can be changed and activities started.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_SURE:
				// A fresh non-cancelable dialog is built for each download; the DOWNLOAD_RATE and
				// DOWNLOAD_FAIL cases use it, so they must only arrive after this case has run.
				downloadProcessing = new ProgressDialog(AboutUsActivity.this);
				downloadProcessing.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadProcessing.setCanceledOnTouchOutside(false);
				downloadProcessing.setCancelable(false);
				downloadProcessing.setMax(100);// 设置下载进度条最大值
				downloadProcessing.show();// 显示
				DownloadApkThread downloadApkThread = new DownloadApkThread();
				// 启动下载线程
				downloadApkThread.start();
				break;

			case DOWNLOAD_RATE:
				int rate = msg.arg1;
				// Values below 100 only move the bar; 100 means the file is complete, so the
				// dialog closes and the installer is opened on the saved file.
				if (rate < 100) {
					downloadProcessing.setProgress(rate);
				} else {
					downloadProcessing.dismiss();
					// 安装新版本
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File fileExist;
					// Repeats the path check used while downloading; if it throws, nothing is
					// installed.
					try {
						fileExist = getApkFile();
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					intent.setDataAndType(Uri.fromFile(fileExist), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				break;

			// Also reached when the download thread throws, including on a rejected file path.
			case DOWNLOAD_FAIL:
				downloadProcessing.dismiss();
				LogUtil.showTost(R.string.http_error);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mBackTv = (ImageView) findViewById(R.id.back_iv);
		version_tv = (TextView) findViewById(R.id.version_tv);
		lookfor_bt = (Button) findViewById(R.id.lookfor_bt);
		
		mBackTv.setOnClickListener(this);
		version_tv.setText("版本号:" + HelpUtil.getVersionName(context));
		lookfor_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the APK path from the external storage root plus the server's latest_version string,
	 * and throws IOException when the canonical path falls outside that root; for example, a name
	 * such as ../x resolves above the root and is rejected.
	 */
	private File getApkFile() throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		File file = new File(dir, mCheckVersionInfo.getBody().getLatest_version());
		String dirPath = dir.getCanonicalPath();
		// Appending the separator keeps a sibling directory whose name merely begins with the
		// root's name from passing the prefix test.
		if (!file.getCanonicalPath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
			throw new IOException("invalid file name");
		}
		return file;
	}
	
	private void checkVersion(){
		if (HttpUtil.haveInternet(context)) {
			String url = "https://api.example/Util/version_checking";
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.put("cur_version", HelpUtil.getVersionName(context));
			mRequestParams.put("platform_type", "android");
			mRequestParams.put("platform_version", Build.VERSION.RELEASE);

			DialogUtil.showHubWaitDialog(context, "加载中...");
			// The wait dialog shown above is hidden in both the success and the failure callback.
			QushanApplication.client.get(context, url, mRequestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						DialogUtil.hideHubWaitDialog();
						// Parsed separately so the server's message field can be toasted when
						// status is not 200; a parse failure in either step lands in the empty
						// catch, and nothing further is shown.
						JSONObject obj = new JSONObject(content);
						mCheckVersionInfo = GsonUtil.stringToClass(CheckVersionInfo.class, content);
						if (mCheckVersionInfo.getStatus() == 200) {
							// A negative compare result means the installed version is older; the
							// last constructor argument is true only when is_must_update equals 1.
							if(mCheckVersionInfo.getBody().getVersion_compare_result() < 0){
								// Skips creating a new dialog while one is still showing, so
								// repeated taps don't stack update dialogs.
								if(mUpdateAppDialog == null || !mUpdateAppDialog.isShowing()){
									mUpdateAppDialog = new UpdateAppDialog(context, mCheckVersionInfo.getBody().getLatest_version_message(), handler, mCheckVersionInfo.getBody().getIs_must_update() == 1);
									mUpdateAppDialog.setCanceledOnTouchOutside(false);
									mUpdateAppDialog.setCancelable(false);
									mUpdateAppDialog.show();
								}
							}else{
								mSureDialog = new SureDialog(context, "当前已是最新版本!", false, 101);
								mSureDialog.setCanceledOnTouchOutside(false);
								mSureDialog.show();
							}
						} else {
							LogUtil.showToast(obj.getString("message"));
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					DialogUtil.hideHubWaitDialog();
					LogUtil.showTost(R.string.http_error);
				}
			});

		} else {
			LogUtil.showTost(R.string.http_no_net);
		}
	}
	
	/**
	 * DownloadApkThread 类,本类为下载线程，用于下载APK文件，并回调handler接口，更新进度
	 */
	private class DownloadApkThread extends Thread {
		
		@Override
		public void run() {
			URL url;
			HttpURLConnection connection;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			int totalSize;
			long downloadSize = 0;
			int updaterate = 0;
			try {
				// Without mounted external storage, the whole download is skipped and no message
				// is sent.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					url = new URL(mCheckVersionInfo.getBody().getDownload_url());
					connection = (HttpURLConnection) url.openConnection();
					// Only 404 is treated as a failure here; the thrown exception reaches the
					// catch, which posts DOWNLOAD_FAIL.
					if (connection.getResponseCode() == 404) {
						throw new Exception("fail!");
					}
					// Can be -1 when the server sends no length; the percentage below is then
					// negative, so after the first chunk nothing more is posted until the final
					// 100.
					totalSize = connection.getContentLength();
					is = connection.getInputStream();
					File file = getApkFile();
					file.createNewFile();
					fos = new FileOutputStream(file);
					bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int readsize = 0;
					while ((readsize = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, readsize);
						downloadSize += readsize;
						// updaterate rises by at most one per chunk. With full 1024-byte reads of
						// a 10240-byte file, it goes 1, 2, … 10 (each percentage 20, 30, … exceeds
						// it), and the final 100 is sent after the loop. With 100 or more chunks
						// it can reach 100 inside the loop, which already triggers installation
						// and skips the extra message.
						if (updaterate == 0 || (int) (downloadSize * 100 / totalSize) > updaterate) {
							updaterate++;
							Message msg = handler.obtainMessage();
							msg.what = DOWNLOAD_RATE;
							msg.arg1 = updaterate;
							handler.sendMessage(msg);
						}
					}
					// 长度未知或不足100块时，下载完也发送100
					if (updaterate < 100) {
						handler.obtainMessage(DOWNLOAD_RATE, 100, 0).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
			} finally {
				// Streams are closed writer first; an IOException from one close skips the closes
				// after it.
				try {
					if (fos != null)
						fos.close();
					if (bis != null)
						bis.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
