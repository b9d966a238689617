/*
 * Shows one shared cooking post, picked by the "id" extra: it loads the post details and a paged
 * comment list from the service, lets the user like the post or single comments, write a comment,
 * start a new post, and share the post to WeChat. Network callbacks, the thumbnail download thread
 * and the dialogs and adapter handed the handler all post messages to the single handler field.
 * That handler fills views on the main thread and routes detail rendering, comment list setup,
 * comment likes and the two share steps. page and total drive paging, isZan tracks the post's like
 * state, and mDishesCommentInfo's list backs the adapter and is changed in place.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.DishesCommentAdapter;
import com.elverix.qushan.constant.UrlConstant;
import com.elverix.qushan.info.mainShowWork.DishesCommentInfo;
import com.elverix.qushan.info.mainShowWork.DishesDetailInfo;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HelpUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.util.TimeUtil;
import com.elverix.qushan.util.ViewHelpUtil;
import com.elverix.qushan.view.ListViewForScrollView;
import com.elverix.qushan.view.SendCommentPopupwindow;
import com.elverix.qushan.view.dialog.DieticianShareDialog;
import com.elverix.qushan.view.pulltorefreshview.PullToRefreshLayout;
import com.elverix.qushan.view.pulltorefreshview.PullableScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 晒厨艺详情页
 *
 */
public class ShowWorkDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIv, mShareIv, mPersonalHeadIv, mShowImageIv;// 返回、分享、头像
    private TextView mNameTv, mTimeTv, mWorkTitleTv, mContentTv, mZanTv, mGoSendDishesTv, mGoCommentTv;// 名字、时间、作品标题、内容、赞
    private View mPopView;// 占位view
    private LinearLayout mCommentContentLy;// 最新评论内容层
    private RelativeLayout mAllRl;
    private PullToRefreshLayout mFreshLy;
    private PullableScrollView mContentList;
    /**
     * Holds the first page of comments. Later pages are appended to its list, and the adapter is
     * built on that same list, so notifyDataSetChanged is enough to show appended or updated rows.
     */
    private DishesCommentInfo mDishesCommentInfo;// 评论内容
    private ListViewForScrollView comment_listview;
    private DishesCommentAdapter mDishesCommentAdapter;
    /**
     * Set only on initData's success path. The handler, share and like code read it, and the share
     * paths check it for null.
     */
    private DishesDetailInfo mDishesDetailInfo;// 作品详情信息
    private DieticianShareDialog mDieticianShareDialog;// 小营养分享dialog
    /**
     * Both get bounds in onCreate because setCompoundDrawables, unlike the intrinsic-bounds
     * variant, draws nothing for a drawable whose bounds are empty.
     */
    private Drawable mZanDrawableFalse, mZanDrawableTrue;
    private SendCommentPopupwindow mSendCommentPopupwindow;

    /**
     * 1-based page of comments last requested. Pull-to-refresh resets it to 1 and load-more raises
     * it.
     */
    private int page = 1;
    /**
     * Page count from the latest comment response. It stays 0 until that response arrives, so a
     * load-more before then only shows the "all loaded" toast.
     */
    private int total = 0;
    /**
     * Local liked state of the post. It is seeded from the detail response's islike and flipped by
     * each successful like request.
     */
    private boolean isZan = false;
    private String id = "";

    /**
     * 加载详细内容
     */
    private static final int INIT_DATA_SUCCESS = 0;
    /**
     * 加载评论内容
     */
    private static final int INIT_COMMENT_SUCCESS = 1;
    /**
     * 点赞评论内容
     */
    public static final int LIKE_COMMENT = 2;
    /**
     * The share codes lie outside 0 to 2 so one handler can route share and data messages without
     * a clash.
     */
    public static final int SHARE_WX = 0x65;
    public static final int SHARE_WX_SEND = 0x66;

    //微信相关
    private static boolean isWeiXinFriend = false;// 是否分享到朋友圈
    /**
     * Static, so SHARE_WX_SEND sends through whichever object ShareWeixin created last.
     * isWeiXinFriend is static too and keeps the last chosen target across instances of this
     * activity.
     */
    private static IWXAPI api;// 要发送的api
    private Thread thread;//异步线程


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_work_detail);
        // The launching intent must carry extras with "id". It keys the detail, comment and
        // comment-popup requests.
        id = getIntent().getExtras().getString("id");
        mZanDrawableFalse = getResources().getDrawable(R.mipmap.dietician_zan_f_36);//没点赞样式
        mZanDrawableFalse.setBounds(0, 0, mZanDrawableFalse.getMinimumWidth(), mZanDrawableFalse.getMinimumHeight());
        mZanDrawableTrue = getResources().getDrawable(R.mipmap.dietician_zan_t_36);//以点赞样式
        mZanDrawableTrue.setBounds(0, 0, mZanDrawableTrue.getMinimumWidth(), mZanDrawableTrue.getMinimumHeight());
        // Views are bound before the two requests start because their results are drawn into these
        // views through the handler. The detail and comment requests run side by side and can
        // finish in either order.
        initView();
        initData();
        commentList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:// 返回
                finish();
                break;
            case R.id.share_iv:// 分享
                // A new dialog is made on each tap and receives the handler. SHARE_WX messages
                // that arrive there choose the share target.
                mDieticianShareDialog = new DieticianShareDialog(context, handler);
                mDieticianShareDialog.setCanceledOnTouchOutside(false);
                mDieticianShareDialog.show();
                break;
            case R.id.zan_tv:// 点赞
                setDishesLike();
                break;
            case R.id.go_comment_tv:// 去评论
                // The popup gets the handler and the post id. ADJUST_RESIZE lets its window resize
                // for the soft keyboard, and it is anchored below the placeholder view.
                mSendCommentPopupwindow = new SendCommentPopupwindow(context, handler, id);
                mSendCommentPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                mSendCommentPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mSendCommentPopupwindow.showAsDropDown(mPopView);
                break;
            case R.id.go_send_dishes_tv:// 去发菜谱
                Intent intent = new Intent(this, ReleaseWorkActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up every view once and routes all clicks to onClick. The refresh listener ties
     * pull-down to a page-1 reload and pull-up to the next page.
     */
    private void initView() {
        mAllRl = (RelativeLayout) findViewById(R.id.all_rl);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mShareIv = (ImageView) findViewById(R.id.share_iv);
        mPersonalHeadIv = (ImageView) findViewById(R.id.personal_head_iv);
        mShowImageIv = (ImageView) findViewById(R.id.show_image_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mTimeTv = (TextView) findViewById(R.id.time_hint_tv);
        mWorkTitleTv = (TextView) findViewById(R.id.work_title_tv);
        mContentTv = (TextView) findViewById(R.id.content_tv);
        mZanTv = (TextView) findViewById(R.id.zan_tv);
        mGoSendDishesTv = (TextView) findViewById(R.id.go_send_dishes_tv);
        mGoCommentTv = (TextView) findViewById(R.id.go_comment_tv);
        mPopView = findViewById(R.id.pop_view);
        mFreshLy = (PullToRefreshLayout) findViewById(R.id.fresh_ly);
        mContentList = (PullableScrollView) findViewById(R.id.content_scrollview);
        comment_listview = (ListViewForScrollView) findViewById(R.id.comment_listview);
        mCommentContentLy = (LinearLayout) findViewById(R.id.comment_content_ly);
        mBackIv.setOnClickListener(this);
        mZanTv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mGoSendDishesTv.setOnClickListener(this);
        mGoCommentTv.setOnClickListener(this);
        mFreshLy.setOnRefreshListener(new MyrefreshListner());
    }

    /**
     * 微信分享
     */
    private void ShareWeixin() {
        // Share step one. Only when the client app is installed and registration succeeds does it
        // start downloading the post thumbnail; with no details loaded, the thumbnail URL is an
        // empty string.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        // 注册
        if (api.isWXAppInstalled()) {
            if (api.registerApp("YOUR_WX_APP_ID")) {
                sendReq(SHARE_WX_SEND, mDishesDetailInfo != null ? mDishesDetailInfo.getDishes().getThumb() : "");
            } else {
                LogUtil.showTost("注册失败！");
            }
        } else {
            LogUtil.showTost("请先安装微信客户端！");
        }
    }

    /**
     * 微信发送图片消息
     *
     * @param num
     * @param imageUrl
     */
    public void sendReq(final int num, final String imageUrl) {
        // Bimp.returnBitMap runs on a worker thread because it fetches an image by URL. The bitmap
        // goes back in a Bundle under "bitmap" with what set to num, and the main-thread handler
        // builds the share message from it.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = Bimp.returnBitMap(imageUrl);
                Bundle bundle = new Bundle();
                Message message = new Message();
                bundle.putParcelable("bitmap", bmp);
                message.what = num;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * 获取详细信息
     */
    private void initData() {
        // The request runs only with a connection; otherwise a no-network toast appears and the
        // page is left as it is.
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", id);
            // Headers are added again on the shared client before every request so the current
            // user ID and token go with it. An empty value is sent as an empty string.
            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
            QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.get(context, "https://api.service.example/Dishes/detail", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        // A body with a "status" key is treated as an error, and its "message" is
                        // toasted. Any other body is parsed as the detail payload and drawn
                        // through INIT_DATA_SUCCESS.
                        if (obj.has("status")) {
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        } else {
                            mDishesDetailInfo = GsonUtil.stringToClass(DishesDetailInfo.class, content);
                            handler.obtainMessage(INIT_DATA_SUCCESS).sendToTarget();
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
    }

    /**
     * 获取评论列表
     */
    private void commentList() {
        // Both reload and load-more call this, and the current value of page decides whether the
        // response replaces or extends the list.
        if (HttpUtil.haveInternet(context)) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", id);
            requestParams.put("page", String.valueOf(page));
            QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
            QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
            DialogUtil.showHubWaitDialog(context, "加载中...");
            QushanApplication.client.get(context, "https://api.service.example/Dishes/comment", requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        DialogUtil.hideHubWaitDialog();
                        JSONObject obj = new JSONObject(content);
                        if (obj.has("status")) {
                            String message = obj.getString("message");
                            LogUtil.showToast(message);
                        } else {
                            // Page 1 replaces mDishesCommentInfo outright and lets the handler
                            // build a new adapter. A later page appends its items to the existing
                            // list and refreshes the current adapter, so page 1 must have loaded
                            // first.
                            if (page == 1) {
                                mDishesCommentInfo = GsonUtil.stringToClass(DishesCommentInfo.class, content);
                                //总页数
                                total = HelpUtil.getPage(Integer.valueOf(mDishesCommentInfo.getTotal()), mDishesCommentInfo.getPagesize());
                                handler.obtainMessage(INIT_COMMENT_SUCCESS).sendToTarget();
                            } else {
                                DishesCommentInfo itemDishesCommentInfo = new DishesCommentInfo();
                                itemDishesCommentInfo = GsonUtil.stringToClass(DishesCommentInfo.class, content);
                                total = HelpUtil.getPage(Integer.valueOf(itemDishesCommentInfo.getTotal()), itemDishesCommentInfo.getPagesize());
                                mDishesCommentInfo.getList().addAll(itemDishesCommentInfo.getList());
                                mDishesCommentAdapter.notifyDataSetChanged();
                            }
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
    }

    /**
     * 点赞
     */
    private void setDishesLike() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", id);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                QushanApplication.client.post(context, "https://api.service.example/Dishes/like", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            // Here the error test is a substring match on the raw body, not a key
                            // check, so any body containing that word is shown as a message.
                            if (content.contains("status")) {
                                LogUtil.showToast((new JSONObject(content)).getString("message"));
                            } else {
                                // The shown count comes from the server's original likecount and
                                // islike, which stay fixed, compared with the local isZan.
                                // Example: with islike 1 and 10 likes, one tap shows 9 and the
                                // unliked icon, and a second shows 10 again. With islike 0 and 10
                                // likes, a tap shows 11.
                                if (isZan) {
                                    isZan = false;
                                    mZanTv.setCompoundDrawables(null, mZanDrawableFalse, null, null);
                                    if (mDishesDetailInfo.getIslike() == 1) {
                                        mZanTv.setText(String.valueOf(mDishesDetailInfo.getLikecount() - 1));
                                    } else {
                                        mZanTv.setText(String.valueOf(mDishesDetailInfo.getLikecount()));
                                    }
                                } else {
                                    isZan = true;
                                    mZanTv.setCompoundDrawables(null, mZanDrawableTrue, null, null);
                                    if (mDishesDetailInfo.getIslike() == 1) {
                                        mZanTv.setText(String.valueOf(mDishesDetailInfo.getLikecount()));
                                    } else {
                                        mZanTv.setText(String.valueOf(mDishesDetailInfo.getLikecount() + 1));
                                    }
                                }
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
     * 评论点赞
     */
    private void setCommentLike(String commentid, final int position) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("commentid", commentid);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                QushanApplication.client.post(context, "https://api.service.example/Dishes/comment_like", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            if (content.contains("status")) {
                                LogUtil.showToast((new JSONObject(content)).getString("message"));
                            } else {
                                // The row's own islike and likecount are toggled in the shared
                                // list, for example islike 0 with 4 likes becomes islike 1 with 5.
                                // The adapter then redraws.
                                int zanNum = mDishesCommentInfo.getList().get(position).getLikecount();
                                int isLike = mDishesCommentInfo.getList().get(position).getIslike();
                                if (isLike == 1) {// 已赞 取消点赞
                                    mDishesCommentInfo.getList().get(position).setIslike(0);
                                    mDishesCommentInfo.getList().get(position).setLikecount(zanNum - 1);
                                } else {// 未赞点赞
                                    mDishesCommentInfo.getList().get(position).setIslike(1);
                                    mDishesCommentInfo.getList().get(position).setLikecount(zanNum + 1);
                                }
                                mDishesCommentAdapter.notifyDataSetChanged();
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
     * 刷新方法
     */
    class MyrefreshListner implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The worker thread hands straight back to the UI thread, so the page reset, the
            // request and refreshFinish all run on the main thread. refreshFinish is called once
            // the request is queued, not when its response arrives.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            page = 1;
                            commentList();
                            pullToRefreshLayout.refreshFinish();
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // Example: with total 3, pulls at page 1 and page 2 load the next page, and at page 3
            // only the "all loaded" toast shows. The footer is closed as succeeded either way.
            if (page < total) {
                page++;
                commentList();
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                LogUtil.showTost(R.string.refresh_all);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }

    }

    /**
     * Created as a field on the main thread, so every message runs on the main looper, whether it
     * comes from network callbacks, the download thread, or the adapter, dialog and popup that
     * were given it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DATA_SUCCESS:
                    mAllRl.setVisibility(View.VISIBLE);
                    // The image height is 360/600 of the screen width in integer math, for example
                    // 1080 px wide gives 648 px high.
                    ViewHelpUtil.setViewLayoutParams(mShowImageIv, QushanApplication.screenWidth, QushanApplication.screenWidth * 360 / 600);
                    QushanApplication.imageLoader.displayImage(mDishesDetailInfo.getDishes().getThumb(), mShowImageIv, QushanApplication.options);
                    QushanApplication.imageLoader.displayImage(mDishesDetailInfo.getDishes().getMember_avatar(), mPersonalHeadIv, QushanApplication.options);
                    mWorkTitleTv.setText(mDishesDetailInfo.getDishes().getTitle());
                    mNameTv.setText(mDishesDetailInfo.getDishes().getMember_nickname());
                    // Appending three zeros multiplies the createtime string by 1000 before
                    // TimeUtil.getYMD formats it.
                    mTimeTv.setText(TimeUtil.getYMD(mDishesDetailInfo.getDishes().getCreatetime() + "000"));
                    mContentTv.setText(mDishesDetailInfo.getDishes().getDescription());
                    mZanTv.setText(String.valueOf(mDishesDetailInfo.getLikecount()));
                    // islike 0 means not liked; any other value shows the liked icon and sets
                    // isZan.
                    if (mDishesDetailInfo.getIslike() == 0) {
                        isZan = false;
                        mZanTv.setCompoundDrawables(null, mZanDrawableFalse, null, null);
                    } else {
                        isZan = true;
                        mZanTv.setCompoundDrawables(null, mZanDrawableTrue, null, null);
                    }
                    break;
                case INIT_COMMENT_SUCCESS:
                    // The comment section is hidden when the list is null or empty. The adapter is
                    // built either way, on the same list that later pages append to.
                    if (mDishesCommentInfo.getList() != null && mDishesCommentInfo.getList().size() > 0) {
                        mCommentContentLy.setVisibility(View.VISIBLE);
                    } else {
                        mCommentContentLy.setVisibility(View.GONE);
                    }
                    mDishesCommentAdapter = new DishesCommentAdapter(context, mDishesCommentInfo.getList(), handler);
                    comment_listview.setAdapter(mDishesCommentAdapter);
                    break;
                case LIKE_COMMENT:
                    // arg1 carries the row position in mDishesCommentInfo's list. That row's id is
                    // sent, and the position is used to update the row once the server confirms.
                    int position = msg.arg1;
                    setCommentLike(mDishesCommentInfo.getList().get(position).getId(), position);
                    break;
                case SHARE_WX:
                    // obj must be a String. "wx" selects the chat session and "pengyou" the
                    // timeline; any other value keeps the previous static choice.
                    String type = (String) msg.obj;
                    if (type.equals("wx")) {
                        isWeiXinFriend = false;
                    } else if (type.equals("pengyou")) {
                        isWeiXinFriend = true;
                    }
                    ShareWeixin();
                    break;
                case SHARE_WX_SEND:
                    Bundle data = new Bundle();
                    // Share step two. The bitmap comes from sendReq's thread. The link is
                    // DISHES_DETIAL_URL plus "?id=" and the post id, or empty when no details have
                    // loaded. Title and description fall back to a fixed label.
                    Bitmap bitmap = msg.getData().getParcelable("bitmap");
                    String url = "";
                    if (mDishesDetailInfo != null) {
                        url = UrlConstant.DISHES_DETIAL_URL + "?id=" + mDishesDetailInfo.getDishes().getId();
                    }
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = url;
                    WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
                    mediaMessage.title = mDishesDetailInfo != null ? mDishesDetailInfo.getDishes().getTitle() : "晒厨艺";
                    mediaMessage.description = mDishesDetailInfo != null ? mDishesDetailInfo.getDishes().getDescription() : "晒厨艺";
                    mediaMessage.thumbData = Bimp.getBitmapBytes(bitmap, false);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction string that names
                    // this request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = mediaMessage;
                    if (isWeiXinFriend) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;// 好友
                    }
                    api.sendReq(req);
                    break;
            }
        }
    };
}
