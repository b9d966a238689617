/*
 * Runs the shop's home screen: five bottom radio buttons swap fragments into the content frame,
 * with CheckTag recording which tab is shown and toFragment which tab was last asked for. The
 * cart, check-goods and personal tabs need a logged-in member; otherwise they detour through the
 * login screen and return via onActivityResult. Other screens steer the tabs and the cart badge by
 * broadcasting the GO_, BACK_ and cart actions, which the receiver turns into radio checks or
 * handler messages. The same main-thread handler drives the update flow: a version check on every
 * resume, an update dialog, a storage permission, a background APK download reporting percent, and
 * the installer launch.
 */
package com.elverix.qushan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.fragment.BuyFragment;
import com.elverix.qushan.fragment.CartFragment;
import com.elverix.qushan.fragment.CheckGoodsFragment;
import com.elverix.qushan.fragment.MainFragment;
import com.elverix.qushan.fragment.PersonalFragment;
import com.elverix.qushan.info.CheckVersionInfo;
import com.elverix.qushan.info.H5InitBean;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.dialog.UpdateAppDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 *
 * @fileName MainActivity.java
 * @packageName com.elverix.qushan
 * @TODO 主页
 */

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Broadcast actions registered in onCreate. A GO_ action checks the radio button and posts a
     * handler message that replaces the fragment; a BACK_ action only checks the button.
     */
    public static final String GO_MAIN = "go_main";
    public static final String GO_BUY = "go_buy";
    public static final String GO_CART = "go_cart";
    public static final String GO_PERSONAL = "go_personal";
    public static final String UPDATE_CART_NUM_ADD = "cart_num_add";
    public static final String UPDATE_CART_COUNT = "cart_update_count";
    /**
     * The BACK_ values double as tab tags held in CheckTag and toFragment, so changing one changes
     * both the broadcast action and every tag comparison.
     */
    public static final String BACK_MAIN = "back_main";
    public static final String BACK_BUY = "back_buy";
    public static final String BACK_CART = "back_cart";
    public static final String BACK_CHECK_GOODS = "back_check_goods";
    public static final String BACK_PERSONAL = "back_personal";
    /**
     * Makes the receiver post UPDATE_CART_STATUS, which re-reads the cart count from the server.
     */
    public static final String UPDATE_CART = "cart_update";
    // 刷新购物车数量
    public static final int UPDATE_CART_NUM_UP = 2;
    // 检测底部tab选中状态
    public static final int CHECK_MAIN = 0;
    /**
     * The tab codes, UPDATE_CART_NUM_UP and the codes from 5 to 9 all share the handler's msg.what
     * space, so every value must stay distinct.
     */
    public static final int CHECK_PERSONAL = 1;
    public static final int CHECK_BUY = 3;
    public static final int CHECK_CART = 4;

    // 是否退出标识
    private boolean isExit = false;
    // 请求SD权限
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 0;
    // 请求登录
    public static final int REQUEST_LOGIN = 1;
    /**
     * Request code for the login screen; onActivityResult acts only on this code together with
     * result code 1.
     */
    private static final int TO_LOGIN = 0;
    //检测版本成功
    public static final int CHECK_VERSION_SUCCESS = 5;
    //确定更新
    public static final int UPDATE_SURE = 6;
    // 下载进度
    public static final int DOWNLOAD_RATE = 7;
    // 更新购物车购买状态
    public static final int UPDATE_CART_STATUS = 8;
    // 下载失败
    public static final int DOWNLOAD_FAIL = 9;

    /**
     * Bottom tab buttons; each onClick case reads its own button's checked state before swapping
     * fragments.
     */
    private RadioButton mMainRb;
    private RadioButton mPersonalRb;
    private RadioButton mBuyRb;
    private RadioButton mCartRb;
    private RadioButton mCheckGoodsRb;
    /**
     * Container the cart badge is drawn on.
     */
    private FrameLayout mBottomFl;

    /**
     * Last version-check reply, read by the update dialog, the download thread and the installer
     * step, so it must be set before UPDATE_SURE arrives.
     */
    private CheckVersionInfo mCheckVersionInfo;
    /**
     * Progress dialog built just before each download thread starts; DOWNLOAD_RATE and
     * DOWNLOAD_FAIL update or dismiss it.
     */
    private ProgressDialog downloadProcessing = null;

    private FragmentManager fragmentManager;

    private Context context;
    /**
     * Kept so a repeat version check on a later resume does not stack a second dialog while one is
     * showing.
     */
    private UpdateAppDialog mUpdateAppDialog;

    /**
     * Cart count bubble; getCartNum shows it only for a nonzero count, and it is hidden when
     * logged out or when the cart tab opens through the handler.
     */
    private BadgeView badgeView;

    // 购物车商品个数
    private String cartcount = "0";
    /**
     * Tag of the tab whose fragment sits in the content frame; a tap replaces the fragment only
     * when the tapped tag differs, so tapping the active tab does nothing.
     */
    private String CheckTag = BACK_MAIN;
    /**
     * Tab most recently tapped, kept across the login detour so onActivityResult knows which
     * fragment to show once login succeeds.
     */
    private String toFragment = BACK_MAIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        mMainRb = (RadioButton) findViewById(R.id.main_rb);
        mBuyRb = (RadioButton) findViewById(R.id.buy_rb);
        mCartRb = (RadioButton) findViewById(R.id.cart_rb);
        mCheckGoodsRb = (RadioButton) findViewById(R.id.check_goods_rb);
        mPersonalRb = (RadioButton) findViewById(R.id.personal_rb);
        mBottomFl = (FrameLayout) findViewById(R.id.bottom_fl);


        mMainRb.setOnClickListener(this);
        mBuyRb.setOnClickListener(this);
        mCartRb.setOnClickListener(this);
        mCheckGoodsRb.setOnClickListener(this);
        mPersonalRb.setOnClickListener(this);

        // Only the first fragment is added; every later switch uses replace on the same container,
        // so one tab fragment sits there at a time.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.id_content, new MainFragment());
        transaction.commit();

        // Registered for the whole activity lifetime and released in onDestroy, so broadcasts are
        // handled even while paused, which is why the handler commits allowing state loss.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BACK_MAIN);
        filter.addAction(BACK_BUY);
        filter.addAction(BACK_CART);
        filter.addAction(BACK_CHECK_GOODS);
        filter.addAction(BACK_PERSONAL);
        filter.addAction(GO_MAIN);
        filter.addAction(GO_BUY);
        filter.addAction(GO_CART);
        filter.addAction(GO_PERSONAL);
        filter.addAction(UPDATE_CART_NUM_ADD);
        filter.addAction(UPDATE_CART_COUNT);
        filter.addAction(UPDATE_CART);

        registerReceiver(receiver, filter);

        badgeView = new BadgeView(context, mBottomFl);
        badgeView.setTextSize(12);
        badgeView.setTextColor(context.getResources().getColor(R.color.color_white));
        badgeView.setBackgroundResource(R.drawable.bg_yellow_circle);
        badgeView.setGravity(Gravity.CENTER);
        // The horizontal margin is a third of the screen width less 100 px, e.g. a width of 1080
        // px gives 260; the vertical margin is 10 px.
        badgeView.setBadgeMargin(QushanApplication.screenWidth / 3 - 100, 10);
        badgeView.setWidth(HelpUtil.calculateDpToPx(20));
        badgeView.setHeight(HelpUtil.calculateDpToPx(20));
        // Shown once to attach it to the layout, then hidden until getCartNum finds a nonzero
        // count.
        badgeView.show();
        badgeView.setVisibility(View.GONE);
        // Fetched once per creation; the returned page addresses replace defaults in UrlConstant
        // for later screens.
        getH5url();
    }

    /**
     * 回调,根据条件替换Fragment
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A transaction is opened and committed on every result, left empty unless a login for one
        // of the three protected tabs succeeded.
        super.onActivityResult(requestCode, resultCode, data);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (requestCode) {
            case TO_LOGIN:
                // Result code 1 counts as a successful login; any other code leaves the previous
                // tab and fragment in place.
                if (resultCode == 1) {
                    if (toFragment.equals(BACK_CART)) {
                        CheckTag = BACK_CART;
                        mCartRb.setChecked(true);
                        transaction.replace(R.id.id_content, new CartFragment());
                    } else if (toFragment.equals(BACK_PERSONAL)) {
                        CheckTag = BACK_PERSONAL;
                        mPersonalRb.setChecked(true);
                        transaction.replace(R.id.id_content, new PersonalFragment());
                    } else if (toFragment.equals(BACK_CHECK_GOODS)) {
                        CheckTag = BACK_CHECK_GOODS;
                        mCheckGoodsRb.setChecked(true);
                        transaction.replace(R.id.id_content, new CheckGoodsFragment());
                    }
                }

                break;

            default:
                break;
        }

        transaction.commit();
    }

    //页面信息统计接入
    protected void onResume() {
        super.onResume();
        // Page statistics for the analytics agent, paired with the call in onPause.
        MobclickAgent.onResume(this);
        // Runs on every resume, not just at launch, so coming back from the background can raise
        // the update dialog again.
        checkVersion();
        // Only the main and buy tabs are re-checked here; the other tags rely on their buttons
        // keeping the checked state.
        if (CheckTag.equals(BACK_MAIN)) {
            mMainRb.setChecked(true);
        } else if (CheckTag.equals(BACK_BUY)) {
            mBuyRb.setChecked(true);
        }


        // The badge follows the login state on each resume: refreshed from the server for a
        // member, hidden otherwise.
        if (MemberUtil.isLogined(context)) {
            getCartNum();
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 连按返回键退出程序

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press while the toast is still attached finishes the activity.
            if (isExit) {
                finish();
                return true;
            }
            // isExit goes back to false when the toast view detaches, so the two presses must fall
            // within the short toast duration.
            isExit = true;
            toastTimer("再按一次退出程序");

            // The first press and every other key return false without calling the superclass.
            return false;
        }
        return false;
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        // Each case records toFragment first, then replaces the fragment only when the button is
        // checked and its tag differs from CheckTag; the transaction is committed even when
        // nothing was added to it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.main_rb:
                toFragment = BACK_MAIN;
                if (mMainRb.isChecked() && !CheckTag.equals(BACK_MAIN)) {
                    CheckTag = BACK_MAIN;
                    transaction.replace(R.id.id_content, new MainFragment());
                    if (MemberUtil.isLogined(context)) {
                        getCartNum();
                    }

                }
                break;
            case R.id.buy_rb:
                toFragment = BACK_BUY;
                if (mBuyRb.isChecked() && !CheckTag.equals(BACK_BUY)) {
                    CheckTag = BACK_BUY;
                    transaction.replace(R.id.id_content, new BuyFragment());
                    if (MemberUtil.isLogined(context)) {
                        getCartNum();
                    }
                }
                break;
            case R.id.check_goods_rb:
                toFragment = BACK_CHECK_GOODS;
                // Check-goods, cart and personal require a member; otherwise the login screen
                // starts with the current tab tag as login_from, and CheckTag stays unchanged
                // until login returns.
                if (MemberUtil.isLogined(context)) {
                    if (mCheckGoodsRb.isChecked() && !CheckTag.equals(BACK_CHECK_GOODS)) {
                        CheckTag = BACK_CHECK_GOODS;
                        transaction.replace(R.id.id_content, new CheckGoodsFragment());
                        getCartNum();
                    }
                } else {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    intentLogin.putExtra("login_from", CheckTag);
                    startActivityForResult(intentLogin, TO_LOGIN);
                }

                break;
            case R.id.cart_rb:
                toFragment = BACK_CART;
                if (MemberUtil.isLogined(context)) {
                    if (mCartRb.isChecked() && !CheckTag.equals(BACK_CART)) {
                        CheckTag = BACK_CART;
                        transaction.replace(R.id.id_content, new CartFragment());
                        if (MemberUtil.isLogined(context)) {
                            getCartNum();
                        }
                    }
                } else {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    intentLogin.putExtra("login_from", CheckTag);
                    startActivityForResult(intentLogin, TO_LOGIN);
                }

                break;
            case R.id.personal_rb:
                toFragment = BACK_PERSONAL;
                if (MemberUtil.isLogined(context)) {
                    if (mPersonalRb.isChecked() && !CheckTag.equals(BACK_PERSONAL)) {
                        CheckTag = BACK_PERSONAL;
                        transaction.replace(R.id.id_content, new PersonalFragment());
                        getCartNum();
                    }
                } else {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    intentLogin.putExtra("login_from", CheckTag);
                    startActivityForResult(intentLogin, TO_LOGIN);
                }

                break;

        }
        transaction.commit();
    }

    /**
     * Runs on the main thread. BACK_ actions only check a radio button and leave CheckTag and the
     * fragment alone; GO_ actions also post a tab code so the handler swaps the fragment.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (intent.getAction().equals(BACK_MAIN)) {
                mMainRb.setChecked(true);
            } else if (intent.getAction().equals(BACK_BUY)) {
                mBuyRb.setChecked(true);
            } else if (intent.getAction().equals(BACK_CART)) {
                mCartRb.setChecked(true);
            } else if (intent.getAction().equals(BACK_CHECK_GOODS)) {
                mCheckGoodsRb.setChecked(true);
            } else if (intent.getAction().equals(BACK_PERSONAL)) {
                mPersonalRb.setChecked(true);
            } else if (intent.getAction().equals(GO_MAIN)) {
                mMainRb.setChecked(true);
                handler.obtainMessage(CHECK_MAIN).sendToTarget();
            } else if (intent.getAction().equals(GO_BUY)) {
                mBuyRb.setChecked(true);
                handler.obtainMessage(CHECK_BUY).sendToTarget();
            } else if (intent.getAction().equals(GO_CART)) {
                mCartRb.setChecked(true);
                handler.obtainMessage(CHECK_CART).sendToTarget();
            } else if (intent.getAction().equals(GO_PERSONAL)) {
                mPersonalRb.setChecked(true);
                handler.obtainMessage(CHECK_PERSONAL).sendToTarget();
            } else if (intent.getAction().equals(UPDATE_CART_NUM_ADD)) {
                handler.obtainMessage(UPDATE_CART_NUM_UP).sendToTarget();
            } else if (intent.getAction().equals(UPDATE_CART_COUNT)) {
                // Takes the count from the cartcount extra. Three or more characters show an
                // ellipsis, e.g. 120 shows ...; zero hides the badge; other values replace the
                // text without changing visibility.
                cartcount = intent.getExtras().getString("cartcount");
                if (cartcount.length() >= 3) {
                    badgeView.setText("...");
                } else {
                    if (cartcount.equals("0")) {
                        badgeView.setVisibility(View.GONE);
                    } else {
                        badgeView.setText(cartcount);
                    }
                }
            } else if (intent.getAction().equals(UPDATE_CART)) {
                handler.obtainMessage(UPDATE_CART_STATUS).sendToTarget();
            }
        }
    };

    /**
     * Created on the main thread, so messages from the download thread and the receiver are
     * handled where views and fragments may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message opens a transaction, but only the four tab codes add a replace;
            // commitAllowingStateLoss keeps a broadcast-driven switch from throwing after the
            // state was saved.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (msg.what) {
                case CHECK_MAIN:
                    CheckTag = BACK_MAIN;
                    transaction.replace(R.id.id_content, new MainFragment());
                    break;
                case CHECK_BUY:
                    CheckTag = BACK_BUY;
                    transaction.replace(R.id.id_content, new BuyFragment());
                    break;
                case CHECK_PERSONAL:
                    CheckTag = BACK_PERSONAL;
                    transaction.replace(R.id.id_content, new PersonalFragment());
                    break;
                case CHECK_CART:
                    // Opening the cart through a broadcast also hides the badge.
                    badgeView.setVisibility(View.GONE);
                    CheckTag = BACK_CART;
                    transaction.replace(R.id.id_content, new CartFragment());
                    break;
                case UPDATE_CART_NUM_UP:
                    // A local increment with no server call, e.g. 99 becomes 100 and then shows
                    // ...; the badge's visibility is left as it is.
                    cartcount = String.valueOf(Integer.valueOf(cartcount) + 1);
                    if (cartcount.length() >= 3) {
                        badgeView.setText("...");
                    } else {
                        badgeView.setText(cartcount);
                    }
                    break;
                case CHECK_VERSION_SUCCESS:
                    // A negative comparison result raises the dialog, and only when none is
                    // already showing; is_must_update equal to 1 is passed as the dialog's forced
                    // flag, and the dialog cannot be dismissed by back or outside touches.
                    if (mCheckVersionInfo.getBody().getVersion_compare_result() < 0
                            && (mUpdateAppDialog == null || !mUpdateAppDialog.isShowing())) {
                        // The dialog is given this handler; an UPDATE_SURE message on it starts
                        // the download.
                        mUpdateAppDialog = new UpdateAppDialog(context, mCheckVersionInfo.getBody().getLatest_version_message(), handler,
                                mCheckVersionInfo.getBody().getIs_must_update() == 1);

                        mUpdateAppDialog.setCanceledOnTouchOutside(false);
                        mUpdateAppDialog.setCancelable(false);
                        mUpdateAppDialog.show();
                    }
                    break;
                case UPDATE_SURE:
                    // From API 23 writing to storage needs a runtime grant, so the download waits
                    // on requestExternalStoragePermission; older versions start it at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestExternalStoragePermission();
                    } else {
                        downloadProcessing = new ProgressDialog(MainActivity.this);
                        downloadProcessing.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadProcessing.setCanceledOnTouchOutside(false);
                        downloadProcessing.setCancelable(false);
                        downloadProcessing.setMax(100);
                        downloadProcessing.show();
                        new DownloadApkThread().start();
                    }
                    break;
                case DOWNLOAD_RATE:
                    int rate = msg.arg1;
                    // Progress below 100 only moves the bar; 100 means the file is complete.
                    if (rate < 100) {
                        downloadProcessing.setProgress(rate);
                    } else {
                        downloadProcessing.dismiss();
                        // 安装新版本
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File fileExist;
                        try {
                            // The same version-named file the download thread wrote; if the path
                            // check fails, the install is skipped.
                            fileExist = resolveApkFile(mCheckVersionInfo.getBody().getLatest_version());
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }

                        intent.setDataAndType(Uri.fromFile(fileExist),
                                "application/vnd.android.package-archive"); /* 输出文件类型 */

                        // The new-task flag lets the installer start as its own task; finishing
                        // right after leaves the install screen in front.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                    }
                    break;
                case UPDATE_CART_STATUS:
                    getCartNum();
                    break;
                case DOWNLOAD_FAIL:
                    // Posted by the download thread on any exception, including a 404 reply.
                    downloadProcessing.dismiss();
                    LogUtil.showTost(R.string.http_error);
                    break;
            }
            transaction.commitAllowingStateLoss();
        }
    };

    /**
     * 请求SD读写权限
     */
    private void requestExternalStoragePermission() {
        // Without a grant the system prompt opens, and the answer arrives in
        // onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE_PERMISSION; with a grant, the
        // download starts as on older versions.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_PERMISSION);
        } else {
            downloadProcessing = new ProgressDialog(MainActivity.this);
            downloadProcessing.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProcessing.setCanceledOnTouchOutside(false);
            downloadProcessing.setCancelable(false);
            downloadProcessing.setMax(100);
            downloadProcessing.show();
            new DownloadApkThread().start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_PERMISSION:
                // An empty grant array, which the platform can return when the request is
                // interrupted, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadProcessing = new ProgressDialog(MainActivity.this);
                    downloadProcessing.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadProcessing.setCanceledOnTouchOutside(false);
                    downloadProcessing.setCancelable(false);
                    downloadProcessing.setMax(100);
                    downloadProcessing.show();
                    new DownloadApkThread().start();
                } else {
                    LogUtil.showToast("请开启SD卡存储权限!");
                }
                break;
        }
    }

    /**
     * Downloads the APK off the main thread into the version-named file and reports progress as
     * DOWNLOAD_RATE messages carrying a whole percent in arg1, or DOWNLOAD_FAIL on any exception.
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            InputStream is = null;
            try {
                URL url = null;
                // The download runs only when external storage is mounted; otherwise the thread
                // ends without posting a message.
                if (android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
                    long downloadSize = 0;
                    int rate = 0;
                    try {
                        url = new URL(mCheckVersionInfo.getBody().getDownload_url());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // A 404 reply is turned into an exception so it reaches the DOWNLOAD_FAIL
                        // path.
                        if (conn.getResponseCode() == 404) {
                            throw new Exception("fail!");
                        }
                        // The content length is -1 when the server sends none.
                        long total = conn.getContentLength();
                        is = conn.getInputStream();
                        File file = resolveApkFile(mCheckVersionInfo.getBody().getLatest_version());
                        file.createNewFile();  //创建文件
                        fos = new FileOutputStream(file);
                        bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);//将下载的内容循环写入文件
                            downloadSize += len;
                            // rate rises by at most one per read and only while the true percent
                            // is above it, so it never passes the real percent; the first read
                            // always reports 1. E.g. with 10240 bytes arriving in ten full
                            // 1024-byte reads, the reports run from 1 to 10 and the end step then
                            // sends 100. With length -1 the percent is negative, so only 1 is
                            // reported.
                            if (rate == 0 || (int) (downloadSize * 100 / total) > rate) { //计算百分比，防止133%这样的情况
                                rate++; //递增
                                Message msg = handler.obtainMessage();  //获取Handler的消息对象
                                msg.what = DOWNLOAD_RATE;
                                msg.arg1 = rate;
                                handler.sendMessage(msg);  //发送消息
                            }
                        }
                        // Guarantees a final 100, which is what triggers the install in the
                        // handler.
                        if (rate < 100) { //长度未知或不足100块时，下载完也发送100
                            handler.obtainMessage(DOWNLOAD_RATE, 100, 0).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
                    }
                }
            } finally {
                // Closed in the finally block so a failed download still releases the file and
                // connection streams.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Places the file named by the version string in the external storage root and rejects any
     * name whose canonical path leaves that root, e.g. ../x, with an IOException. The separator is
     * appended first so a sibling such as /sdcard2 cannot pass a prefix test against /sdcard.
     */
    private File resolveApkFile(String name) throws IOException {
        File baseDir = Environment.getExternalStorageDirectory();
        File file = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("invalid file name: " + name);
        }
        return file;
    }

    /**
     * Shows the exit hint and clears isExit when the toast view is detached, tying the
     * double-press window to the toast's display time.
     */
    private void toastTimer(String messg) {
        Toast toast = Toast.makeText(this, messg, Toast.LENGTH_SHORT);
        View view = toast.getView();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isExit = false;
            }

        });
        toast.show();
    }

    /**
     * 获取购物车商品数量
     */
    private void getCartNum() {
        // Sends the member id and token as headers, shows a waiting hub, and updates cartcount and
        // the badge from the reply; any exception while building the request becomes a toast of
        // its text.
        try {
            if (HttpUtil.haveInternet(context)) {
                // An empty id or token is sent as an empty header; either way the header is added
                // to the shared client, not to this request alone.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Shop/cart_goods_count", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A status field marks an error reply whose message is toasted;
                            // otherwise cartcount holds the count as a string.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                cartcount = obj.getString("cartcount");
                                if (!cartcount.equals("0")) {
                                    // Counts of three or more characters show as an ellipsis, e.g.
                                    // 150 shows ...; zero hides the badge.
                                    if (cartcount.length() >= 3) {
                                        badgeView.setText("...");
                                    } else {
                                        badgeView.setText(cartcount);
                                    }
                                    badgeView.setVisibility(View.VISIBLE);
                                } else {
                                    badgeView.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON or lacks cartcount only hides the
                            // waiting hub.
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
     * 获取H5页面地址
     */
    private void getH5url() {
        // Without a network the request is skipped silently and the defaults stay.
        if (HttpUtil.haveInternet(context)) {
            QushanApplication.client.get(context, "https://api.shop.example/Util/h5init", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        H5InitBean h5InitBean = GsonUtil.stringToClass(H5InitBean.class, content);

                        if (h5InitBean != null) {
                            // Each address replaces its UrlConstant default only when present and
                            // non-empty, so a partial reply keeps the remaining defaults.
                            if (h5InitBean.getCreditRuleUrl() != null && !h5InitBean.getCreditRuleUrl().equals("")) {
                                UrlConstant.CREDIT_RULE_URL = h5InitBean.getCreditRuleUrl();
                            }
                            if (h5InitBean.getDishesDetailUrl() != null && !h5InitBean.getDishesDetailUrl().equals("")) {
                                UrlConstant.DISHES_DETIAL_URL = h5InitBean.getDishesDetailUrl();
                            }
                            if (h5InitBean.getGameGrowUrl() != null && !h5InitBean.getGameGrowUrl().equals("")) {
                                UrlConstant.GAME_GROW_URL = h5InitBean.getGameGrowUrl();
                            }
                            if (h5InitBean.getKnowledgeContentUrl() != null && !h5InitBean.getKnowledgeContentUrl().equals("")) {
                                UrlConstant.KNOWLEDGE_CONTENT_URL = h5InitBean.getKnowledgeContentUrl();
                            }
                            if (h5InitBean.getKnowledgeDetailFeeUrl() != null && !h5InitBean.getKnowledgeDetailFeeUrl().equals("")) {
                                UrlConstant.KNOWLEDGEDETIAL_URL = h5InitBean.getKnowledgeDetailFeeUrl();
                            }
                            if (h5InitBean.getLevelRuleUrl() != null && !h5InitBean.getLevelRuleUrl().equals("")) {
                                UrlConstant.LEVEL_RULE_URL = h5InitBean.getLevelRuleUrl();
                            }
                            if (h5InitBean.getTermsOfServiceUrl() != null && !h5InitBean.getTermsOfServiceUrl().equals("")) {
                                UrlConstant.TERMS_OF_SERVICE_URL = h5InitBean.getTermsOfServiceUrl();
                            }
                            if (h5InitBean.getShopDetailUrl() != null && !h5InitBean.getShopDetailUrl().equals("")) {
                                UrlConstant.SHOP_DETAIL_URL = h5InitBean.getShopDetailUrl();
                            }

                        }

                    } catch (Exception e) {
                        // A reply that fails to parse keeps every default.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Failures are ignored; no waiting hub was shown, so there is nothing to hide.
                    super.onFailure(error, content);
                }
            });
        }
    }

    // 版本检测
    private void checkVersion() {
        // Reports the installed version name, the platform and the OS release; a 200 status posts
        // CHECK_VERSION_SUCCESS so the dialog is built on the handler.
        if (HttpUtil.haveInternet(context)) {
            String url = "https://api.shop.example/Util/version_checking";
            RequestParams mRequestParams = new RequestParams();
            mRequestParams.put("cur_version", HelpUtil.getVersionName(context));
            mRequestParams.put("platform_type", "android");
            mRequestParams.put("platform_version", android.os.Build.VERSION.RELEASE);
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.get(context, url, mRequestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        // The hub is hidden before parsing, so a reply that fails to parse leaves
                        // no hub behind even though the exception is swallowed.
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // Stored before the status test, so any readable reply replaces the
                        // previous version info.
                        mCheckVersionInfo = GsonUtil.stringToClass(CheckVersionInfo.class, content);
                        if (mCheckVersionInfo.getStatus() == 200) {
                            handler.obtainMessage(CHECK_VERSION_SUCCESS).sendToTarget();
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
            // With no network a toast shows, and since this runs on every resume the toast can
            // repeat.
            LogUtil.showTost(R.string.http_no_net);
        }
    }


}
