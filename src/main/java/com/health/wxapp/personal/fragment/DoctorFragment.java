/*
 * Shows a paged list of DoctorBean entries fetched with the findConcernDoctorListByUid request,
 * with pull-to-refresh and load-more. Both gestures and onResume go through getData. getData posts
 * an encrypted page request and, on success, stores the decoded page in mList and the server total
 * in count, then posts a message to handlerForRefresh. The handler either replaces or appends the
 * adapter's data, ends both refresh animations, and shows either the list or the empty
 * placeholder. The listeners and the network callback share page and count, and each message
 * carries the page that its callback stored.
 */
package com.health.wxapp.personal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.adapter.DoctorRcyAdapter;
import com.health.wxapp.home.bean.DoctorBean;
import com.health.wxapp.personal.R;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DoctorFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores its int argument and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "type";

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout swipeRefreshLayout;

    private ImageView iv_no_data;
    private TextView tv_no_data;

    /**
     * Total item count reported by the server in the last successful response; load-more compares
     * it with page * size to decide whether another page exists.
     */
    private int count;
    /**
     * Holds only the most recently received page, not the whole list; the adapter keeps the
     * accumulated items.
     */
    private List<DoctorBean> mList;
    private DoctorRcyAdapter adapter;

    /**
     * Message codes posted by getData's callback; each one selects how the handler updates the
     * adapter.
     */
    private static final int refreshSuccess = 0x0001, loadMorSuccess = 0x0002, Fail = 0x0003;
    /**
     * Every message ends both the header and the footer animation, so whichever gesture started
     * the request is stopped whatever its kind.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshSuccess:
                    // A fresh first page replaces whatever the adapter showed.
                    adapter.setData((List<DoctorBean>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    // A later page is appended after the items already shown.
                    adapter.addData((List<DoctorBean>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case Fail:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // Runs after every message, including failures, so the placeholder follows the
            // adapter's current contents rather than the last response.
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

    /**
     * Stays -1 when the fragment is created without arguments.
     */
    private int mParam = -1;
    /**
     * One-based number of the last requested page; size is the fixed page length of 10 items.
     */
    private int page = 1;
    private int size = 10;

    public DoctorFragment() {
    }

    /**
     * Stores param in the arguments bundle, which the system keeps across fragment recreation, and
     * onCreate reads it back.
     */
    public static DoctorFragment newInstance(int param) {
        DoctorFragment fragment = new DoctorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_doctor;
    }

    @Override
    public void initView(View self) {
        swipeRefreshLayout = $(self, R.id.swipe_refresh_layout);
        mRecyclerView = $(self, R.id.recyclerView);
        iv_no_data = $(self, R.id.iv_no_data);
        tv_no_data = $(self, R.id.tv_no_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setShowBezierWave(false));
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext())
                .setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // With this off, the load-more gesture is not offered while the items do not fill the
        // screen.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        adapter = new DoctorRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(final Context mContext) {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh always restarts at the first page, so the handler will replace the list
                // rather than append to it.
                page = 1;
                getData(page, size, false);
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Another page exists only while the total exceeds what has been requested so far.
                // With count 25 and size 10, pages 1 and 2 pass (25 > 10, 25 > 20). Page 3 stops
                // (25 > 30 is false), which ends the footer and shows a no-more-data toast.
                if (count > page * size) {
                    page++;
                    getData(page, size, true);
                } else {
                    refreshlayout.finishLoadMore();
                    Toast.makeText(getContext(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from page 1, which replaces the adapter's contents.
        page = 1;
        getData(page, size, false);
    }

    /**
     * Puts pageNo and pageSize into a ComJsonBean with the request uri, encrypts its string form
     * and posts it with the stored token as the Authorization header; isLoadingMore chooses which
     * success message is sent and whether a failure steps page back.
     */
    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject body = new JsonObject();
        body.addProperty("pageNo", Page);
        body.addProperty("pageSize", Size);
        final ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findConcernDoctorListByUid)
                .setBody(body);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            // Code 1 means success; 401 calls AppUtils.reLogin without posting any
                            // message; any other code counts as a failure.
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                // The payload under "object" is decrypted before count and list
                                // are read from it.
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                count = GsonUtils.getKeyValue(object, "count").getAsInt();
                                // A missing list yields an empty page instead of an exception, so
                                // the handler still runs with a non-null mList.
                                if (object.has("list")) {
                                    JsonArray list = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                                    mList = GsonUtils.JsonArrayToListBean(list, DoctorBean.class);
                                } else {
                                    mList = new ArrayList<>();
                                }
                                if (!isLoadingMore) {
                                    handlerForRefresh.obtainMessage(refreshSuccess, mList).sendToTarget();
                                } else {
                                    handlerForRefresh.obtainMessage(loadMorSuccess, mList).sendToTarget();
                                }
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // A failed load-more steps page back by one, so a failure on page 3
                                // leaves page at 2 and the next attempt asks for page 3 again.
                                if (isLoadingMore) {
                                    page = page - 1;
                                }
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isLoadingMore) {
                                page = page - 1;
                            }
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        if (isLoadingMore) {
                            page = page - 1;
                        }
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                });
    }
}
