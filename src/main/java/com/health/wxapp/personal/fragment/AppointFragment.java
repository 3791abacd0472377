/*
 * Shows the user's appointments in a paged, pull-to-refresh list and lets them ask for a refund or
 * cancellation of one entry. Refresh, load-more and onResume all go through getData. getData posts
 * an encrypted JSON request and, on success, stores the fetched page in mList and the total in
 * count before messaging handlerForRefresh. The handler then replaces or appends adapter rows,
 * stops the refresh animations and toggles the empty-state views. page, size and count are shared
 * by the listeners, the network callback and the handler, so page is reset to 1 before every full
 * reload.
 */
package com.health.wxapp.personal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.AppointRcyAdapter;
import com.health.wxapp.personal.bean.Appointment;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
public class AppointFragment extends BaseFragment implements AppointRcyAdapter.OnInnerItemClickListener {

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AppointRcyAdapter adapter;
    private ImageView iv_no_data;
    private TextView tv_no_data;
    private static final int refreshSuccess = 1;//刷新成功标志
    private static final int loadMorSuccess = 2;//加载成功标志
    private static final int Fail = 3;//接口异常或者失败
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment and does its view work there. Each message carries the page that the network
     * callback stored in mList.
     */
    private Handler handlerForRefresh =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case refreshSuccess:
                    // A refresh replaces every row with the newly fetched first page.
                    adapter.setData((List<Appointment>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    // A load-more appends the fetched page after the rows already shown.
                    adapter.addData((List<Appointment>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case Fail:
                    swipeRefreshLayout.finishRefresh();//失败结束刷新
                    swipeRefreshLayout.finishLoadMore();//失败结束加载
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // Runs after every outcome, failure included: the empty-state image and text are
            // visible exactly when the adapter holds no rows.
            if (adapter.getItemCount() == 0) {
                iv_no_data.setVisibility(View.VISIBLE);
                tv_no_data.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                iv_no_data.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });
    private static final String ARG_PARAM1 = "type";
    /**
     * Stays -1 when no argument was given; -1 and 0 both make getData leave out the status filter.
     */
    private int mParam = -1;
    /**
     * One-based number of the last page requested; size is the page length sent as pageSize.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Total record count reported by the server, used by load-more to decide whether another page
     * exists.
     */
    private int count;
    /**
     * Holds only the most recently fetched page, not everything the adapter shows.
     */
    private List<Appointment> mList;

    public AppointFragment() {
        // Required empty public constructor
    }

    /**
     * @param param list type, stored under "type"
     * @return A new instance of fragment AppointFragment.
     */
    public static AppointFragment newInstance(int param) {
        // The type travels in the arguments Bundle, which the framework restores when it recreates
        // the fragment, so onCreate can read it back.
        AppointFragment fragment = new AppointFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_appoint;
    }

    @Override
    public void initView(View view) {
        // These views must be set before doBusiness registers listeners or any handler message
        // arrives, since both use them without null checks.
        swipeRefreshLayout = $(view, R.id.swipe_refresh_layout);
        mRecyclerView = $(view, R.id.recyclerView);
        iv_no_data = $(view, R.id.iv_no_data);
        tv_no_data = $(view, R.id.tv_no_data);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setShowBezierWave(false));
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(getResources().getColor(R.color.green_26c)));
        // Load-more stays off while the rows do not fill the screen, so a short first page does
        // not trigger a paging request.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        adapter = new AppointRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        // Row actions come back through onItemClickTH and onItemClickCancel below.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down always restarts from page one and later replaces the whole list.
                page = 1;
                getData(page, size, false);
            }
        });

        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Another page exists only if more records remain than the pages fetched so far
                // hold: with count 25 and size 10, page 2 gives 25 > 20 and loads page 3, while
                // page 3 gives 25 > 30, false, so the footer stops.
                if (count > page * size) {
                    // page is incremented before the request is sent; a non-success response steps
                    // it back in getData.
                    getData(++page, size, true);
                } else {
                    refreshlayout.finishLoadMore();
                    ToastUtils.showShortToastSafe("暂无更多数据");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Kept for getData, which turns it into the status filter.
            mParam = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads page one, so paging restarts and changes made
        // elsewhere appear. The host activity must be a BaseStatusAty because the cast is
        // unchecked; the dialog shown here is closed in onFinish below.
        page = 1;
        ((BaseStatusAty) getActivity()).showLoadingDialog();
        getData(page, size, false);
    }

    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject object = new JsonObject();
        // Shifts the type down by one to form the server status: type 2 sends status 1, while 0 or
        // -1 send no status and so list every appointment.
        if (mParam != -1 && mParam != 0) {
            object.addProperty("status", mParam-1);
        }
        object.addProperty("pageNo", Page);
        object.addProperty("pageSize", Size);
        // The body is wrapped with the endpoint URI, serialized and encrypted before upload, and
        // the stored token goes in the Authorization header.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findPage).setBody(object);
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            final int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            // Code 1 means success. Code 401 sends the user to log in again, and
                            // that branch sends no handler message.
                            if (code == 1) {
                                // The payload object is decrypted before count and list are read.
                                // A missing list is treated as an empty page, so the handler still
                                // runs and can show the empty state.
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                count = GsonUtils.getKeyValue(object, "count").getAsInt();
                                if (object.has("list")) {
                                    JsonArray jsonArray = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                                    mList = GsonUtils.JsonArrayToListBean(jsonArray, Appointment.class);
                                } else {
                                    mList = new ArrayList<>();
                                }

                                if (!isLoadingMore) {
                                    handlerForRefresh.obtainMessage(refreshSuccess, mList).sendToTarget();//刷新消息
                                } else {
                                    handlerForRefresh.obtainMessage(loadMorSuccess, mList).sendToTarget();//加载消息
                                }
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Steps page back by one after a rejected load-more, so the next
                                // load-more asks for the same page again.
                                if (isLoadingMore) {
                                    page--;
                                }
                                handlerForRefresh.sendEmptyMessage(Fail);//接口异常或者失败
                            }
                        } catch (Exception e) {
                            // Any parsing or decryption error ends in the same Fail message,
                            // and a load-more page is stepped back.
                            e.printStackTrace();
                            if (isLoadingMore) {
                                page--;
                            }
                            handlerForRefresh.sendEmptyMessage(Fail);//接口异常或者失败
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (isLoadingMore) {
                            page--;
                        }
                        handlerForRefresh.sendEmptyMessage(Fail);//接口异常或者失败
                    }

                    @Override
                    public void onFinish() {
                        // Called once the request has ended, whether it succeeded or failed, so
                        // the dialog opened in onResume is dismissed in both cases.
                        super.onFinish();
                        // the fragment may have been detached while the request ran
                        if (getActivity() != null) {
                            ((BaseStatusAty) getActivity()).closeLoadingDialog();
                        }
                    }
                });
    }

    /**
     * Asks the server to refund the appointment with this order number. On success it reloads page
     * one so the row shows its new state. The server's message is shown for success and for
     * ordinary failure, but not for 401.
     */
    private void refundOrder(String order) {
        JsonObject object = new JsonObject();
        object.addProperty("orderNumber", order);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.applyRefund).setBody(object);
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            final int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            final String message = GsonUtils.getKeyValue(rootJsonObject, "message").getAsString();
                            if (code == 1) {
                                page = 1;
                                getData(page, size, false);
                                ToastUtils.showShortToastSafe(message);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            // Errors are only logged; no toast appears and the list stays as it
                            // is.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the order id in the same encrypted envelope with the token, and handles the reply
     * exactly like refundOrder.
     */
    private void Cancel(Long orderId) {
        JsonObject object = new JsonObject();
        object.addProperty("orderId", orderId);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.applyRefund).setBody(object);
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            final int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            final String message = GsonUtils.getKeyValue(rootJsonObject, "message").getAsString();
                            if (code == 1) {
                                page = 1;
                                getData(page, size, false);
                                ToastUtils.showShortToastSafe(message);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClickTH(String orderNumber) {
        // The refund is requested only after the user confirms; both buttons dismiss the dialog
        // first.
        final CommonDialog dialog = new CommonDialog(getContext(), "您是否退号？", "确认", "取消", CommonDialog.CONFIRM_TYPE);
        dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.cancel();
                refundOrder(orderNumber);
            }

            @Override
            public void doCancel() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClickCancel(Long orderId) {
        // Cancellation is sent at once, with no confirmation dialog.
        Cancel(orderId);
    }
}
