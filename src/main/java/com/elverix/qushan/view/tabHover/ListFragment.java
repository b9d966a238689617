/*
 * Shows a list of knowledge items for the category and sort order given in the fragment arguments,
 * loading them from the server when the view is created and again on lazyLoad. The GET response is
 * parsed into mDieticianTypeInfo, and a message to handler then builds the adapter inside
 * handleMessage. The adapter receives that same handler, and a ZAN_REQUEST_SUCCESS message sends a
 * like toggle request whose success flips the item's like state locally. Tapping a row opens the
 * item's detail screen when the member is logged in, or the login screen otherwise.
 */
package com.elverix.qushan.view.tabHover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elverix.qushan.BaseFragment;
import com.elverix.qushan.QushanApplication;
import com.elverix.qushan.R;
import com.elverix.qushan.activity.KnowledgeDetailActivity;
import com.elverix.qushan.activity.LoginActivity;
import com.elverix.qushan.adapter.DieticianAdapter;
import com.elverix.qushan.info.mainDietician.DieticianTypeInfo;
import com.elverix.qushan.info.mainDietician.ItemDieticianTypeInfo;
import com.elverix.qushan.util.DialogUtil;
import com.elverix.qushan.util.GsonUtil;
import com.elverix.qushan.util.HttpUtil;
import com.elverix.qushan.util.LogUtil;
import com.elverix.qushan.util.MemberUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ListFragment extends BaseFragment {
    private View view;
    @ViewInject(R.id.id_listview)
    private ListView listView;
    private TextView empty_tv;
    private Context context;
    /**
     * Parsed list response; it stays null until a list request succeeds, and both row clicks and
     * like updates index its list by adapter position.
     */
    private DieticianTypeInfo mDieticianTypeInfo;
    private DieticianAdapter mDieticianAdapter;
    /**
     * Message codes for handler: initListData posts INIT_DATA_SUCCESS, and ZAN_REQUEST_SUCCESS is
     * public so that code outside this class holding handler can post it.
     */
    private static final int INIT_DATA_SUCCESS = 0;
    public static final int ZAN_REQUEST_SUCCESS = 1;
    /**
     * Query values sent with the list request; they stay empty when no arguments were set, and
     * become null if the arguments lack the key.
     */
    private String pid = "";
    private String order_by = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();//从activity传过来的Bundle
        if (bundle != null) {
            pid = bundle.getString("pid");
            order_by = bundle.getString("order_by");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.layout_fragment, null);
        // The empty view is looked up directly because it has no injection annotation, while
        // listView is only filled in by the inject call, so setEmptyView must come after that
        // call.
        empty_tv = (TextView) view.findViewById(R.id.empty_tv);
        ViewUtils.inject(this, view);
        listView.setEmptyView(empty_tv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDieticianTypeInfo's list directly, so it relies on the
                // adapter showing that same list in the same order.
                if (MemberUtil.isLogined(context)) {
                    Intent intent = new Intent(context, KnowledgeDetailActivity.class);
                    intent.putExtra("id", mDieticianTypeInfo.getList().get(position).getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("login_from", "otherActivity");//后面对应LoginActivity里面intent参数的key和value
                    startActivity(intent);
                }
            }
        });
        // Detaches the view if it already has a parent, so returning it from onCreateView does not
        // fail when the fragment attaches it.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Starts the list request as soon as the view exists; the result arrives later through
        // handler.
        initListData();
        return view;
    }

    /**
     * 列表初始化
     */
    private void initListData() {
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                params.put("pid", pid);
                params.put("order_by", order_by);
                // The headers are added to the shared application client, so they also go out with
                // later requests made through it, such as the like request; both values come from
                // the stored member info.
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                // The wait dialog is hidden in every callback path below, including parse errors.
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.get(context, "https://api.example/knowledge/list", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A response carrying a message field is treated as an error and
                            // dropped without feedback; otherwise the whole body is mapped onto
                            // DieticianTypeInfo.
                            if (!obj.has("message")) {
                                mDieticianTypeInfo = new DieticianTypeInfo();
                                mDieticianTypeInfo = GsonUtil.stringToClass(DieticianTypeInfo.class, content);
                                // The adapter is built in handler rather than here, which keeps
                                // all list view changes inside handleMessage.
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
                // Without a network connection only a toast is shown, and the list keeps its
                // current content.
                LogUtil.showTost(R.string.http_no_net);
            }

        } catch (Exception error) {
            LogUtil.showTost(error.toString());
        }
    }

    /**
     * 列表初始化等操作
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DATA_SUCCESS:
                    // The adapter gets handler so it can post ZAN_REQUEST_SUCCESS back to this
                    // fragment.
                    mDieticianAdapter = new DieticianAdapter(context, mDieticianTypeInfo.getList(), handler);
                    listView.setAdapter(mDieticianAdapter);
                    break;
                case ZAN_REQUEST_SUCCESS:
                    // arg1 carries the item id as an int and arg2 its list position; the id is
                    // turned back into a string for the request, so arg1 42 becomes "42".
                    String commentid = String.valueOf(msg.arg1);
                    int position = msg.arg2;
                    setCommentLike(commentid, position);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户点赞，再次点击取消点赞
     */
    private void setCommentLike(String id, final int position) {
        // Posts the like toggle for one item; the server response only confirms the toggle, and
        // the new like state is worked out here.
        try {
            if (HttpUtil.haveInternet(context)) {
                RequestParams params = new RequestParams();
                params.put("id", id);
                QushanApplication.client.addHeader("User-ID", MemberUtil.getMemberInfo(context).getUserId().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getUserId());
                QushanApplication.client.addHeader("Authorization", MemberUtil.getMemberInfo(context).getToken().isEmpty() ? "" : MemberUtil.getMemberInfo(context).getToken());
                DialogUtil.showHubWaitDialog(context, "加载中...");
                QushanApplication.client.post(context, "https://api.example/knowledge/like", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            DialogUtil.hideHubWaitDialog();
                            JSONObject obj = new JSONObject(content);
                            // A message field means the server refused the toggle, so its text is
                            // shown and the item is left unchanged.
                            if (obj.has("message")) {
                                LogUtil.showToast(obj.getString("message"));
                            } else {
                                ItemDieticianTypeInfo item = mDieticianTypeInfo.getList().get(position);
                                // The count is stored as a string, so it is parsed, moved by one
                                // and written back: islike 1 with count "5" becomes islike 0 with
                                // "4", and islike 0 with "5" becomes islike 1 with "6". A
                                // non-numeric count throws, the catch below handles it, and the
                                // item stays as it was.
                                int num = Integer.valueOf(item.getLikecount());
                                if (item.getIslike() == 1) {
                                    item.setIslike(0);
                                    item.setLikecount(String.valueOf(num - 1));
                                } else {
                                    item.setIslike(1);
                                    item.setLikecount(String.valueOf(num + 1));
                                }
                                // The adapter holds these same item objects, so redrawing shows
                                // the changed like state without reloading the list.
                                mDieticianAdapter.notifyDataSetChanged();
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

    @Override
    protected void lazyLoad() {
        // Re-runs the same list request, and a success replaces the adapter.
        initListData();
    }
}
