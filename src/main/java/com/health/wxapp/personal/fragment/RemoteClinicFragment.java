/*
 * Shows the user's remote clinic bookings of one type as a paged list. A pull and every resume
 * reload page 1, and load-more appends the next page while the server's total says more rows
 * exist. getData posts the type and page numbers, decodes the reply, stores the total in count and
 * sends the page's list to the handler. The handler replaces the rows or appends to them, ends
 * both refresh animations and toggles the empty-data views. page is shared between the listeners
 * and the callback: it is raised before a load-more request and lowered again when that request
 * fails.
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
import com.health.wxapp.personal.adapter.RemoteClinicRcyAdapter;
import com.health.wxapp.personal.bean.RemoteClinic;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程门诊: the user's remote clinic bookings, type 0 booked, 1 done, paged, with pull-to-refresh
 * and load-more; a row opens the application.
 */
public class RemoteClinicFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "type";
    /**
     * refreshSuccess replaces the rows and loadMorSuccess appends to them. Both carry the page's
     * list in msg.obj.
     */
    private static final int refreshSuccess = 1, loadMorSuccess = 2, Fail = 3;

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView iv_no_data;
    private TextView tv_no_data;
    private RemoteClinicRcyAdapter adapter;
    private List<RemoteClinic> mList;
    private int mParam = -1;
    /**
     * page is the last page asked for, counting from 1. size is the page length, and count is the
     * total the server last reported.
     */
    private int page = 1;
    private int size = 10;
    private int count;

    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshSuccess:
                    // msg.obj is the list built in onSuccess. The unchecked cast holds because
                    // only that list is sent with these codes.
                    adapter.setData((List<RemoteClinic>) msg.obj);
                    break;
                case loadMorSuccess:
                    adapter.addData((List<RemoteClinic>) msg.obj);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // One handler serves refresh, load-more and failure alike, so both animations are
            // ended on every message.
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadMore();
            // After a failed load-more the earlier rows stay, so the empty views appear only when
            // nothing at all is listed.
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

    public RemoteClinicFragment() {
        // Required empty public constructor
    }

    public static RemoteClinicFragment newInstance(int param) {
        RemoteClinicFragment fragment = new RemoteClinicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_doctor;
    }

    @Override
    public void initView(View view) {
        swipeRefreshLayout = $(view, R.id.swipe_refresh_layout);
        mRecyclerView = $(view, R.id.recyclerView);
        iv_no_data = $(view, R.id.iv_no_data);
        tv_no_data = $(view, R.id.tv_no_data);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setShowBezierWave(false));
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Load-more is not offered while the rows do not fill the screen, so a short first page
        // never asks for page 2 by scrolling.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        adapter = new RemoteClinicRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        swipeRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // A pull always restarts at page 1, so the next load-more asks for page 2.
            page = 1;
            getData(page, size, false);
        });
        swipeRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // More is asked for only while the total exceeds the rows asked for so far. With count
            // 25 and size 10, page 1 gives 25 > 10 and loads page 2, and page 2 gives 25 > 20 and
            // loads page 3. At page 3 the check 25 > 30 fails and the no-more toast shows.
            if (count > page * size) {
                // page is raised before the request, so the request names the new page.
                getData(++page, size, true);
            } else {
                refreshLayout.finishLoadMore();
                ToastUtils.showShortToastSafe("暂无更多数据");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page, which drops the rows of later pages.
        page = 1;
        getData(page, size, false);
    }

    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject body = new JsonObject();
        body.addProperty("type", mParam);
        body.addProperty("pageNo", Page);
        body.addProperty("pageSize", Size);
        // The body is posted straight to the findPageRemoteClinicList address, with no ComJsonBean
        // envelope around it.
        OkGo.<String>post(NetConstants.findPageRemoteClinicList)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(body.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                // count is taken from every good reply, load-more replies
                                // included, so the next load-more check uses the latest total.
                                count = GsonUtils.getKeyValue(object, "count").getAsInt();
                                // A reply without a list counts as an empty page, so a refresh
                                // then shows the empty views.
                                if (object.has("list")) {
                                    JsonArray list = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                                    mList = GsonUtils.JsonArrayToListBean(list, RemoteClinic.class);
                                } else {
                                    mList = new ArrayList<>();
                                }
                                handlerForRefresh.obtainMessage(isLoadingMore ? loadMorSuccess : refreshSuccess, mList).sendToTarget();
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Undoing the raise made by the load-more listener keeps page at
                                // the last page that loaded, so the next scroll asks for the same
                                // page again. onError and the catch block do the same.
                                if (isLoadingMore) page--;
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isLoadingMore) page--;
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (isLoadingMore) page--;
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                });
    }
}
