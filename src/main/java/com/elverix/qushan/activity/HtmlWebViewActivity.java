/*
 * Shows a web page in a WebView under a title bar and gives the page a JsObj, so scripts can open
 * native screens through WebviewUtil. The back key first steps back through the page history and
 * leaves only when there is none; the title-bar arrow always finishes the activity.
 */
package com.elverix.qushan.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.R;
import com.elverix.qushan.info.mainFragment.ParamInfo;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.WebviewUtil;

/**
 * 网页: 标题来自 html_title, 地址来自 html_string; 页面经 jsObj 打开应用内页面
 */
public class HtmlWebViewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mTitleTv;
    private WebView mHtmlWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_webview);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mHtmlWebview = (WebView) findViewById(R.id.html_webview);
        mBackIv.setOnClickListener(this);

        mTitleTv.setText(getIntent().getStringExtra("html_title"));
        // Both extras are read straight from the intent; a missing html_title leaves the title
        // empty.
        WebviewUtil.urlWebView(getIntent().getStringExtra("html_string"), mHtmlWebview, context, new JsObj());
    }

    /** 页面调用 jsObj.intentNative(type) 或 jsObj.intentNative(type, 链接参数的JSON) */
    public class JsObj {
        /**
         * The annotation is what exposes each method to page scripts; WebView calls them on its
         * own thread, not the UI thread.
         */
        @JavascriptInterface
        public void intentNative(String type) {
            WebviewUtil.intentNative(context, type);
        }

        @JavascriptInterface
        public void intentNative(String type, String param) {
            // The second argument is a JSON string, parsed into ParamInfo before the jump.
            WebviewUtil.intentNative(context, type, GsonUtil.stringToClass(ParamInfo.class, param));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 网页内可后退时先后退
        if (keyCode == KeyEvent.KEYCODE_BACK && mHtmlWebview.canGoBack()) {
            mHtmlWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
}
