/*
 * Collects a star rating, text and up to five camera photos for each item of one order, then posts
 * them as comments. onCreate reads the order id from the intent and fetches the order's items. The
 * handler then seeds one CommentGoodsInfo per item, rated five bars, into the static
 * commentInfoList and binds a CommentAdapter. Row edits come back as handler messages whose arg1
 * is the row index. A photo request stores that index in extendPosition, so the camera result and
 * its upload go to that row. Send turns every row into a SendContentInfo and posts them all as one
 * JSON string; success broadcasts "fresh_layout" and closes the screen.
 */
package com.elverix.qushan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elverix.qushan.BaseActivity;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.adapter.CommentAdapter;
import com.elverix.qushan.info.goodsComment.CommentGoodsInfo;
import com.elverix.qushan.info.goodsComment.CommentInfo;
import com.elverix.qushan.info.goodsComment.SendContentInfo;
import com.elverix.qushan.util.Bimp;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.elverix.qushan.view.MyEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mSendCommentTv;
    /**
     * Static, so it outlives the activity object until onDestroy clears it. Rows are appended on
     * each INTI_COMMENT message and never replaced.
     */
    public static List<CommentGoodsInfo> commentInfoList = new ArrayList<>();
    private CommentAdapter mCommentAdapter;
    private ListView mGoodsListview;

    /**
     * Row index waiting for a camera result. The upload callback reads it again when the server
     * answers, so the returned URL goes to whichever row it names at that moment.
     */
    private int extendPosition = 0;
    /**
     * Request code for the camera. It shares the value 0 with INTI_COMMENT, but one is a request
     * code and the other a message code, so they never meet.
     */
    private static final int TAKE_PICTURE = 0;
    public static final int INTI_COMMENT = 0;
    public static final int TAKE_PHOTO = 1;
    public static final int COMMENT_CONTENT = 2;
    public static final int COMMENT_BARS = 3;
    private String path = "";

    private CommentInfo mCommentInfo;//服务端返回的商品信息

    private String orderId = "";//订单编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mGoodsListview = (ListView) findViewById(R.id.goods_listview);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mSendCommentTv = (TextView) findViewById(R.id.send_comment_tv);
        // Requires an "order_id" extra. An intent without extras makes getExtras return null here.
        orderId = getIntent().getExtras().getString("order_id");
        mBackIv.setOnClickListener(this);
        mSendCommentTv.setOnClickListener(this);
        mGoodsListview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Lets the selected row's children take focus so its comment field can receive
                // input.
                mGoodsListview.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                MyEditText editText = (MyEditText) view.findViewById(R.id.conten_tv);
                editText.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mGoodsListview.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });

        // The items are fetched once. onResume only redraws the rows that are already loaded.
        initComment(orderId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return to the screen, for example after the camera.
        if (mCommentAdapter != null) mCommentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared list so a later screen starts with no leftover rows.
        commentInfoList.clear();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INTI_COMMENT:
                    // Builds one row per item in the server response, each starting at five bars
                    // with the item's thumbnail and goods id.
                    for (int i = 0; i < mCommentInfo.getGoods().size(); i++) {
                        CommentGoodsInfo commentInfo = new CommentGoodsInfo();
                        commentInfo.setBars(5);
                        commentInfo.setThumb(mCommentInfo.getGoods().get(i).getThumb());
                        commentInfo.setGoodsid(mCommentInfo.getGoods().get(i).getGoodsid());
                        commentInfoList.add(commentInfo);
                    }
                    // The adapter gets handler so it can send TAKE_PHOTO, COMMENT_CONTENT and
                    // COMMENT_BARS messages back.
                    mCommentAdapter = new CommentAdapter(context, commentInfoList, handler);
                    mGoodsListview.setAdapter(mCommentAdapter);
                    break;
                case TAKE_PHOTO:
                    // Remembers which row asked for a photo before the camera opens.
                    extendPosition = msg.arg1;
                    photo();
                    break;
                case COMMENT_CONTENT:
                    int position = msg.arg1;
                    String comment = (String) msg.obj;
                    commentInfoList.get(position).setComment(comment);
                    break;
                case COMMENT_BARS:
                    int etdPosition = msg.arg1;
                    // arg2 carries the new bar count for the row in arg1.
                    int bars = msg.arg2;
                    commentInfoList.get(etdPosition).setBars(bars);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.send_comment_tv:
                // Builds the payload from every row, including rows the user left untouched, which
                // still carry five bars.
                final List<SendContentInfo> sendContentInfoList = new ArrayList<>();
                for (int i = 0; i < commentInfoList.size(); i++) {
                    SendContentInfo sendContentInfo = new SendContentInfo();

                    sendContentInfo.setContent(commentInfoList.get(i).getComment());
                    // The goods id is parsed as an integer. An id that is not a number throws
                    // here, before any request is made.
                    sendContentInfo.setGoodsid(Integer.valueOf(commentInfoList.get(i).getGoodsid()));
                    sendContentInfo.setLevel(commentInfoList.get(i).getBars());
                    // Sends the server URLs of uploaded photos only, not the local bitmaps.
                    sendContentInfo.setImages(commentInfoList.get(i).getPostImgUrl());
                    sendContentInfoList.add(sendContentInfo);

                }
                sendComment(sendContentInfoList);
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // Accepts a photo only while the row has fewer than five, and only when the
                // capture was not cancelled.
                if (commentInfoList.get(extendPosition).getBmpUrlList().size() < 5 && resultCode == RESULT_OK) {
                    commentInfoList.get(extendPosition).getBmpUrlList().add(path);
                    // With no output URI given, the capture intent returns its picture as the
                    // "data" extra bitmap.
                    Bitmap photo = data.getParcelableExtra("data");
                    // Passes the bitmap through Bimp.ratio with 200 by 200 arguments before it is
                    // shown and uploaded.
                    photo = Bimp.ratio(photo,200.0F,200.0F);
                    commentInfoList.get(extendPosition).getBitmapList().add(photo);
                    mCommentAdapter.notifyDataSetChanged();

                    // The upload's returned URL is added to the row's post list, which is what
                    // send reads as images.
                    postImg(photo);
                }
                break;
            default:
                break;
        }
    }

    public void photo() {
        // No output location is given, so the camera returns only the bitmap in "data".
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * 初始化数据
     */
    private void initComment(String orderid) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("orderid", orderid);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.shop.example/Order/comment", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A "status" key marks an error reply, and its message is shown. Any
                            // other body is the order's item data.
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // Rows are built in the handler on the activity's thread rather
                                // than in this callback.
                                mCommentInfo = GsonUtil.stringToClass(CommentInfo.class, content);
                                handler.obtainMessage(INTI_COMMENT).sendToTarget();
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
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }

    // 上传图片
    private void postImg(Bitmap bitmap) {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams requestParams = new RequestParams();
                // The photo is sent as a Base64 string in the "FImg" form field.
                requestParams.put("FImg", Bimp.Bitmap2StrByBase64(bitmap)); //设置参数和值

                QushanApplication.client.addHeader("User-ID", com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getToken());

                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Util/upload", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            if (obj.has("status")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                // The URL is appended to the row that extendPosition names when
                                // this reply arrives.
                                String url = obj.getString("url");
                                commentInfoList.get(extendPosition).getPostImgUrl().add(url);
                            }
                        } catch (Exception e) {
                            // A failed parse only hides the dialog, so no URL is recorded for this
                            // photo.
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
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }


    /**
     * 发送评论
     */
    private void sendComment(final List<SendContentInfo> sendContentInfoList) {
        try {
            if (HttpUtil.haveInternet(context)) {

                Gson gson = new Gson();
                RequestParams requestParams = new RequestParams();
                requestParams.put("orderid", orderId);
                // All rows go as a single JSON array in the "comments" field.
                requestParams.put("comments", gson.toJson(sendContentInfoList));

                QushanApplication.client.addHeader("User-ID", com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : com.elverix.qushan.util.MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.shop.example/Order/comment", requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // On status 200 the "fresh_layout" broadcast lets listening screens
                            // reload, and then this screen closes.
                            if (obj.getInt("status") == 200) {
                                Intent intent=new Intent();
                                intent.setAction("fresh_layout");
                                sendBroadcast(intent);
                                LogUtil.showToast("评论成功!");
                                finish();
                            } else {
                                LogUtil.showToast(obj.getString("message"));
                            }
                        } catch (Exception e) {
                            // A parse failure hides the dialog and keeps the screen open, so the
                            // user can send again.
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
        } catch (Exception e) {
            LogUtil.showTost(e.toString());
        }
    }
}
