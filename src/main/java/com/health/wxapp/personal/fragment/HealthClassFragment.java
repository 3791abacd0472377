/*
 * Lists HealthClass items from the findAtention request as a paged, refreshable list.
 * Pull-to-refresh and onResume request page 1, and load-more requests the next page while count
 * says more remain; all of them call getData. The network callback saves the decoded page into
 * mList and the total into count. It then sends handlerForRefresh a message that replaces or
 * appends the adapter's items, stops both refresh animations and shows either the list or the
 * empty placeholder. The handler reads the page carried by the message, so count and page are
 * state shared by the listeners and the callback.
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
import com.health.wxapp.online.adapter.HealthClassRcyAdapter;
import com.health.wxapp.online.bean.HealthClass;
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

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link HealthClassFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HealthClassFragment extends BaseFragment {

    /**
     * Argument key written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM1 = "type";

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout swipeRefreshLayout;

    private ImageView iv_no_data;
    private TextView tv_no_data;

    /**
     * Server-side total from the latest successful response; compared with page * size to decide
     * whether load-more may fetch more.
     */
    private int count;
    /**
     * Only the page just received; the adapter owns the accumulated list.
     */
    private List<HealthClass> mList;
    private HealthClassRcyAdapter adapter;

    /**
     * What the callback tells the handler: replace, append, or report failure.
     */
    private static final int refreshSuccess = 0x0001, loadMorSuccess = 0x0002, Fail = 0x0003;
    /**
     * Handler(Callback) binds to the Looper of the thread that creates the fragment, so the
     * results are applied to the views on that thread.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshSuccess:
                    // Page 1 results discard the previous contents.
                    adapter.setData((List<HealthClass>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    // Later pages are added after the current items.
                    adapter.addData((List<HealthClass>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                // On failure the adapter keeps whatever it already showed.
                case Fail:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // Evaluated after every message, so a failed first load with nothing shown leaves the
            // placeholder visible instead of a blank list.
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
     * Remains -1 if no arguments were supplied.
     */
    private int mParam = -1;
    /**
     * page is one-based and counts the pages already requested; size is the page length sent as
     * pageSize.
     */
    private int page = 1;
    private int size = 10;


    public HealthClassFragment() {
        // Required empty public constructor
    }

    /**
     * Puts param in the fragment's arguments bundle, which the system keeps across recreation,
     * rather than in a field.
     */
    public static HealthClassFragment newInstance(int param) {
        HealthClassFragment fragment = new HealthClassFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        // Uses the same layout as the doctor list, so that layout must provide the
        // swipe_refresh_layout, recyclerView, iv_no_data and tv_no_data ids looked up in initView.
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
        // Load-more stays disabled while the items do not fill the screen.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        adapter = new HealthClassRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(final Context mContext) {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to page 1 makes the handler replace the list.
                page = 1;
                getData(page, size, false);
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With count 12 and size 10, the first load-more sees 12 > 10 and asks for page 2.
                // The next sees 12 > 20 is false, so the footer is closed and a no-more-data toast
                // appears without a request.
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
        // Reloads page 1 whenever the fragment becomes visible again, replacing the items shown.
        page = 1;
        getData(page, size, false);
    }

    /**
     * Wraps pageNo and pageSize in a ComJsonBean for findAtention, encrypts its string form with
     * EncryptUtils.enData and posts it with the saved token as Authorization; isLoadingMore decides
     * between the replace and append messages and whether a failure steps page back.
     */
    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject body = new JsonObject();
        body.addProperty("pageNo", Page);
        body.addProperty("pageSize", Size);
        final ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.findAtention);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            // Code 1 is success; 401 calls AppUtils.reLogin and posts nothing, so
                            // this callback does not end the refresh animation; other codes are
                            // failures.
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                // The "object" field is decrypted by EncryptUtils.deObject before
                                // count and list are read.
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                count = GsonUtils.getKeyValue(object, "count").getAsInt();
                                // Without a list the page is treated as empty, so the handler
                                // still gets a non-null mList.
                                if (object.has("list")) {
                                    JsonArray list = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                                    mList = GsonUtils.JsonArrayToListBean(list, HealthClass.class);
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
                                // Undoes the load-more increment, so a failed request for page 2
                                // leaves page at 1 and the next load-more retries page 2.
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
