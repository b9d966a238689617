/*
 * Shows one knowledge article picked by the "id" intent extra. The body loads into a WebView from
 * that id. The title, time, like count and comment count come from a detail request, whose parsed
 * result is posted to the main-thread Handler to fill the views. The same Handler drives sharing:
 * the share dialog is given it, a share-type message chooses chat or timeline and ShareWeixin
 * checks and registers the client. A background thread then loads the thumbnail and posts it back
 * so the SDK request can be built. A text watcher switches the comment bar between opening the
 * comment list and posting the typed comment, and the like button toggles against the counts from
 * the first load.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.info.mainDietician.DieticianKnowledgeInfo;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.WebviewUtil;
import com.elverix.qushan.view.MyEditText;
import com.elverix.qushan.view.dialog.DieticianShareDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Every click on the back, share, comment bar and like views goes to the onClick below, which
 * branches on view id.
 */
public class KnowledgeDetailActivity extends BaseActivity  implements View.OnClickListener {
    private ImageView mBackIv;
    private RelativeLayout mAllRl;
    private TextView mKnowledgeTitleTv;
    private TextView mTimeTv;
    private WebView mContentWebview;
    private TextView mZanTv;
    private TextView mCommentNumTv;
    private Drawable mZanDrawableTrue;
    private Drawable mZanDrawableFalse;
    private Drawable mCommentDrawableFalse;
    private RelativeLayout mCommentRl;
    private MyEditText mCommentContentEt;
    /**
     * Article id read from the intent extras; it is sent with every request and is the fallback id
     * in the share link.
     */
    private String id;
    /**
     * True while the comment field holds text; decides whether tapping the comment bar posts a
     * comment or opens the comment list.
     */
    private boolean isSend = false;
    /**
     * Message code for the detail load; it must differ from SHARE_WX and SHARE_WX_SEND because all
     * three share one Handler switch.
     */
    private static final int INIT_REQUEST_SUCCESS=0;
    /**
     * Current like state as shown on screen, seeded from the server's islike and flipped on each
     * successful like request.
     */
    private boolean isZan = false;
    private DieticianKnowledgeInfo mDieticianKnowledgeInfo;
    /**
     * Message code for a share-type choice; msg.obj must then carry the String "wx" or "pengyou".
     */
    public static final int SHARE_WX = 101;
    /**
     * Message code for the thumbnail-ready step; ShareWeixin passes the literal 102 to sendReq so
     * it lands here.
     */
    public static final int SHARE_WX_SEND = 102;
    private Thread thread;
    private DieticianShareDialog mDieticianShareDialog;
    private ImageView share_iv;
    /**
     * Static, so the last chat-or-timeline choice outlives this activity instance and is used
     * again if a later SHARE_WX message carries neither known value.
     */
    private static boolean isWeiXinFriend = false;
    /**
     * Created in ShareWeixin and used in the SHARE_WX_SEND case, so a send step only works after
     * ShareWeixin has run.
     */
    private static IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_detail);
        // getExtras() is dereferenced directly, so the caller must start this activity with a
        // Bundle containing "id".
        id = getIntent().getExtras().getString("id");
        // setCompoundDrawables draws with each drawable's existing bounds, so each icon gets
        // explicit bounds here from its minimum size before any swap.
        mZanDrawableFalse = getResources().getDrawable(R.mipmap.dietician_zan_f_36);
        mZanDrawableFalse.setBounds(0,0,mZanDrawableFalse.getMinimumWidth(),mZanDrawableFalse.getMinimumHeight());
        mZanDrawableTrue = getResources().getDrawable(R.mipmap.dietician_zan_t_36);
        mZanDrawableTrue.setBounds(0,0,mZanDrawableTrue.getMinimumWidth(),mZanDrawableTrue.getMinimumHeight());
        mCommentDrawableFalse = getResources().getDrawable(R.mipmap.dietician_comment);
        mCommentDrawableFalse.setBounds(0,0,mCommentDrawableFalse.getMinimumWidth(),mCommentDrawableFalse.getMinimumHeight());
        // initView must run before initData, since the detail response handler writes into the
        // views it looks up.
        initView();
        initData();
        // The body comes straight from the content page for this id, separately from the detail
        // JSON that fills the header fields.
        WebviewUtil.urlWebView(UrlConstant.KNOWLEDGE_CONTENT_URL+"?id="+id,mContentWebview,context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.share_iv:

                mDieticianShareDialog = new DieticianShareDialog(context, handler);
                mDieticianShareDialog.setCanceledOnTouchOutside(false);
                mDieticianShareDialog.show();
                break;
            case R.id.comment_rl:
                // isSend is kept by the text watcher: non-empty text posts the comment, an empty
                // field opens the full comment list for the same article.
                if(isSend){
                    sendComment();
                }else{
                    Intent intent = new Intent(this,CommentListActivity.class);
                    intent.putExtra("id",id);
                    startActivity(intent);
                }
                break;
            case R.id.zan_tv:
                setCommentLike();
                break;
        }
    }
    /**
     * Binds the layout views and wires listeners; textWatcher is an instance-field initializer, so
     * it already exists when registered here.
     */
    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        share_iv = (ImageView) findViewById(R.id.share_iv);
        mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
        mCommentRl = (RelativeLayout) findViewById(R.id.comment_rl);
        mCommentContentEt = (MyEditText) findViewById(R.id.comment_content_et);
        mContentWebview = (WebView) findViewById(R.id.content_webview);
        mKnowledgeTitleTv = (TextView) findViewById(R.id.knowledge_title_tv);
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mZanTv = (TextView) findViewById(R.id.zan_tv);
        mCommentNumTv = (TextView) findViewById(R.id.comment_num_tv);
        mBackIv.setOnClickListener(this);
        mZanTv.setOnClickListener(this);
        mCommentRl.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        mCommentContentEt.addTextChangedListener(textWatcher);
    }

    //微信分享
    private void ShareWeixin() {
        // A fresh API object is created on each share and stored in the static field that the send
        // step reads later.
        api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
        if (api.isWXAppInstalled()) { //判断是否安装微信客户端
            if (api.registerApp("WX_APP_ID_PLACEHOLDER")) { //注册应用ID
                // 102 equals SHARE_WX_SEND, so the loaded thumbnail comes back to that case;
                // before the detail load finishes, an empty image URL is passed.
                sendReq(102,mDieticianKnowledgeInfo!=null?mDieticianKnowledgeInfo.getKnowledge().getThumb():"");
            } else {
                LogUtil.showTost("注册失败！");
            }
        } else {
            LogUtil.showTost("请先安装微信客户端！");
        }

    }
    /*
            后台加载微信分享缩略图，完成后交给handler发送
        */
    public void sendReq(final int num, final String imageUrl) {

        // The thumbnail is fetched over the network, so the download runs off the main thread and
        // only the finished result is handed back.
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loaded Bitmap travels in the Message's data Bundle under "bitmap", the key
                // the send case reads.
                Bitmap bmp = Bimp.returnBitMap(imageUrl);
                final Bundle bundle = new Bundle();
                final Message message = new Message();
                bundle.putParcelable("bitmap", bmp);
                message.what = num;
                message.setData(bundle);
                // Posts to the main-thread Handler so the share request and any view work happen
                // on the UI thread.
                handler.sendMessage(message);


            }
        });
        thread.start();
    }

    /*
  定义处理接收方法
*/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One switch serves three flows: filling the page after the detail load, recording the
            // share target, and building the share request once the thumbnail arrives.
            switch (msg.what) {
                case INIT_REQUEST_SUCCESS:
                    mAllRl.setVisibility(View.VISIBLE);
                    mKnowledgeTitleTv.setText(mDieticianKnowledgeInfo.getKnowledge().getTitle());
                    // createtime is in seconds, so appending "000" turns it into a millisecond
                    // string, for example 1500000000 becomes "1500000000000".
                    mTimeTv.setText(TimeUtil.long2DateMin(mDieticianKnowledgeInfo.getKnowledge().getCreatetime() + "000"));
                    mZanTv.setText(String.valueOf(mDieticianKnowledgeInfo.getLikecount()));
                    mCommentNumTv.setText(String.valueOf(mDieticianKnowledgeInfo.getCommentcount()));
                    // An islike of 0 means not liked; any other value is shown as liked and sets
                    // the starting isZan.
                    if(mDieticianKnowledgeInfo.getIslike()==0){
                        isZan = false;
                        mZanTv.setCompoundDrawables(null,mZanDrawableFalse,null,null);
                    }else{
                        isZan = true;
                        mZanTv.setCompoundDrawables(null,mZanDrawableTrue,null,null);
                    }
                    break;
                case SHARE_WX:
                    String type = (String) msg.obj;
                    // "wx" selects a chat share and "pengyou" the timeline; any other string
                    // leaves the previous choice in place.
                    if (type.equals("wx")) {
                        isWeiXinFriend = false;
                    } else if (type.equals("pengyou")) {
                        isWeiXinFriend = true;
                    }
                    ShareWeixin();
                    break;
                case SHARE_WX_SEND:
                    Bundle bundle = new Bundle();
                    Bitmap bitmap = (Bitmap) msg.getData().getParcelable("bitmap");
                    // Uses the loaded article's own id when the detail has arrived, otherwise
                    // falls back to the id from the intent.
                    String url = UrlConstant.KNOWLEDGEDETIAL_URL + "?id=" + (mDieticianKnowledgeInfo != null ? mDieticianKnowledgeInfo.getKnowledge().getId() : id);
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                    mediaMessage.title = mDieticianKnowledgeInfo != null ? mDieticianKnowledgeInfo.getKnowledge().getTitle() : "营养师资讯";
                    mediaMessage.description = mDieticianKnowledgeInfo != null ? mDieticianKnowledgeInfo.getKnowledge().getDescription() : "营养师资讯";
                    mediaMessage.thumbData = Bimp.getBitmapBytes(bitmap, false);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Tags the request with the current time in milliseconds as its transaction
                    // identifier.
                    req.transaction = System.currentTimeMillis() + "";
                    req.message = mediaMessage;
                    // The scene follows the flag set by the last SHARE_WX message.
                    if (isWeiXinFriend) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline; //分享到朋友圈
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession; //分享给朋友
                    }
                    api.sendReq(req);

                    break;
            }

        }
    };
    /**
     * Fetches the article detail with the stored member's user id and token set as headers on the
     * shared client, under a wait dialog that every outcome of the call closes.
     */
    private void initData() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id",id);
                QushanApplication.client.addHeader("User-ID",
                        MemberUtil.getMemberInfo(context).getUserId().isEmpty() ?"":MemberUtil.getMemberInfo(context)
                                .getUserId());
                QushanApplication.client.addHeader("Authorization",
                        MemberUtil.getMemberInfo(context).getToken().isEmpty() ?"":MemberUtil.getMemberInfo(context)
                                .getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/knowledge/detail", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    DialogUtil.hideHubWaitDialog();
                                    JSONObject obj = new JSONObject(content);
                                    // A body with a "message" key is an error reply and is only
                                    // shown as a toast, so the page stays in its initial state.
                                    if(obj.has("message")){
                                        LogUtil.showToast(obj.getString("message"));
                                    }else{
                                        // The model must be stored before the message is posted,
                                        // because the Handler reads it to fill the views.
                                        mDieticianKnowledgeInfo =GsonUtil.stringToClass(DieticianKnowledgeInfo.class, content);
                                        handler.obtainMessage(INIT_REQUEST_SUCCESS).sendToTarget();
                                    }
                                } catch (Exception e) {
                                    // A parse failure only closes the wait dialog; nothing is
                                    // shown to the user.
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
     * Sends a like toggle for this article and, on success, flips the icon and count on screen
     * without reloading the detail.
     */
    private void setCommentLike() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id",id);
                QushanApplication.client.addHeader("User-ID",
                        MemberUtil.getMemberInfo(context).getUserId().isEmpty() ?"":MemberUtil.getMemberInfo(context)
                                .getUserId());
                QushanApplication.client.addHeader("Authorization",
                        MemberUtil.getMemberInfo(context).getToken().isEmpty() ?"":MemberUtil.getMemberInfo(context)
                                .getToken());
                QushanApplication.client.post(context, "https://api.example/knowledge/like", requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {


                                    // A reply containing "status" is read as an error whose
                                    // message is toasted; any other reply counts as a successful
                                    // toggle.
                                    if(content.contains("status")) {
                                        JSONObject obj = new JSONObject(content);
                                            LogUtil.showToast(obj.getString("message"));

                                    }else {
                                            // The shown count is always derived from the
                                            // first-load likecount and islike, never accumulated.
                                            // With likecount 5 and islike 1, unliking shows 4 and
                                            // liking again shows 5.
                                            if (isZan) {
                                                isZan = false;
                                                mZanTv.setCompoundDrawables(null, mZanDrawableFalse, null, null);
                                                if (mDieticianKnowledgeInfo.getIslike() == 1) {
                                                    mZanTv.setText(String.valueOf(mDieticianKnowledgeInfo.getLikecount() - 1));
                                                } else {
                                                    mZanTv.setText(String.valueOf(mDieticianKnowledgeInfo.getLikecount()));
                                                }
                                            } else {
                                                isZan = true;
                                                mZanTv.setCompoundDrawables(null, mZanDrawableTrue, null, null);
                                                // Already liked at load: the server count includes
                                                // this user, so it is shown as is. Not liked at
                                                // load: likecount plus one, for example 5 becomes 6.
                                                if (mDieticianKnowledgeInfo.getIslike() == 1) {
                                                    mZanTv.setText(String.valueOf(mDieticianKnowledgeInfo.getLikecount()));
                                                } else {
                                                    mZanTv.setText(String.valueOf(mDieticianKnowledgeInfo.getLikecount() + 1));
                                                }
                                            }
                                        }
                                }catch (Exception e){

                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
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
     * Posts the trimmed text of the comment field against this article id with the member headers.
     */
    private void sendComment() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("knowledgeid",id);
                requestParams.put("comment_content",mCommentContentEt.getText().toString().trim());
                QushanApplication.client.addHeader("User-ID",
                        MemberUtil.getMemberInfo(context).getUserId().isEmpty() ?"":MemberUtil.getMemberInfo(context)
                                .getUserId());
                QushanApplication.client.addHeader("Authorization",
                        MemberUtil.getMemberInfo(context).getToken().isEmpty() ?"":MemberUtil.getMemberInfo(context)
                                .getToken());
                QushanApplication.client.post(context, "https://api.example/knowledge/comment", requestParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                try {
                                    JSONObject obj = new JSONObject(content);
                                    // Only status 200 counts as success; any other status shows
                                    // the server's message.
                                    if(obj.getInt("status") == 200){
                                        LogUtil.showToast("发表成功");
                                        // Only the model's count is raised; the label shows it the
                                        // next time the field becomes empty, since a non-empty
                                        // field shows the send label instead.
                                        int num = mDieticianKnowledgeInfo.getCommentcount();
                                        mDieticianKnowledgeInfo.setCommentcount(num+1);
                                    }else {
                                        LogUtil.showToast(obj.getString("message"));
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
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
     * Switches the comment bar between count mode and send mode as the text changes.
     */
    TextWatcher textWatcher = new TextWatcher() {
        String content ="";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Captures the new text here so afterTextChanged can test it.
            content = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field restores the comment icon and the model's current comment count, or
            // "0" before the detail has loaded.
            if(content.isEmpty()){
                isSend = false;
                mCommentNumTv.setCompoundDrawables(mCommentDrawableFalse,null,null,null);
                mCommentNumTv.setText(mDieticianKnowledgeInfo!=null?String.valueOf(mDieticianKnowledgeInfo.getCommentcount()):"0");
            }else{
                isSend = true;
                mCommentNumTv.setCompoundDrawables(null,null,null,null);
                mCommentNumTv.setText("发布");
            }
        }
    };

}
