/*
 * Shows a paged, pull-to-refresh list of health classes or lectures fetched from the server.
 * Arguments type and ilive, read in onCreate, shape the request body; onResume and pull-to-refresh
 * reload page 1, and load-more requests the next page while the total count says more exist. Each
 * response is decrypted and parsed in the network callback, which stores the batch in mList and
 * posts a message; the Handler then replaces or appends the adapter data, stops both spinners and
 * switches between the list and the empty image.
 */
package com.health.wxapp.online.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.online.R;
import com.health.wxapp.online.adapter.HealthClassRcyAdapter;
import com.health.wxapp.online.bean.HealthClass;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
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

public class HealthClassFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "type";
    private static final String ARG_PARAM2 = "ilive";
    /**
     * Message codes posted to handlerForRefresh: replace the data, append it, or report failure.
     */
    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;
    private HealthClassRcyAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView iv_no_data;
    /**
     * Holds only the most recent response page, not the whole list shown.
     */
    private List<HealthClass> mList;
    /**
     * count is the server's total number of records, used by load-more to decide whether another
     * page exists.
     */
    private int  ilive,mParam,count ;

    /**
     * Created with the looper of the thread that constructs the fragment, so adapter and view
     * updates run there whatever thread the response arrived on.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case refreshSuccess:
                    // A refresh replaces everything shown with page 1; a load-more below appends
                    // the page to what is already shown.
                    adapter.setData((List<HealthClass>) message.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    adapter.addData((List<HealthClass>) message.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case Fail:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Checked after every outcome, including failure, so an empty adapter always shows the
            // placeholder image instead of the list.
            if (adapter.getItemCount() == 0) {
                iv_no_data.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                iv_no_data.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });

    public HealthClassFragment() {
    }

    /**
     * param1 becomes the service type sent as serviceType, with 0 meaning the oneArea query
     * instead; param2 becomes ilive, with -1 meaning the field is omitted.
     */
    public static HealthClassFragment newInstance(int param1, int param2) {
        HealthClassFragment fragment = new HealthClassFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values stay 0, which requests oneArea and sends ilive 0.
        if (getArguments() != null) {
            mParam = getArguments().getInt(ARG_PARAM1);
            ilive  = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.wxonline_fragment_health_class;
    }

    @Override
    public void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        iv_no_data = view.findViewById(R.id.iv_no_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setShowBezierWave(false));
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(getResources().getColor(R.color.green_26c)));
        // Load-more is disabled while the items do not fill the screen, so a short first page
        // cannot trigger a second request.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        adapter = new HealthClassRcyAdapter(getActivity());

        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                getData(page, size, false);
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With count 25 and size 10, page 2 passes since 25 > 20 and page 3 is fetched; on
                // page 3, 25 > 30 fails and only the no-more-data toast shows.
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
    public void onResume() {
        super.onResume();
        // Every return to the fragment resets paging and reloads the first page, replacing
        // whatever was appended earlier.
        page = 1;
        getData(1, size, false);
    }

    private int page = 1, size = 10;

    /**
     * @param Page
     * @param Size
     * @param isLoadingMore （是否是加载更多）
     */
    private void getData(int Page, int Size, boolean isLoadingMore) {

        // Request body: either oneArea 1 or serviceType, optionally ilive, plus the page number
        // and size.
        JsonObject jsonParam = new JsonObject();
        if (mParam == 0){
            jsonParam.addProperty("oneArea", 1);
        }else {
            jsonParam.addProperty("serviceType", mParam);//类型
        }

        if(ilive != -1){
            jsonParam.addProperty("ilive", ilive);//类型

        }
        jsonParam.addProperty("pageNo", Page);
        jsonParam.addProperty("pageSize", Size);
        // The endpoint is chosen by the URI inside the body; the whole bean is encrypted before
        // being posted together with the stored token.
        ComJsonBean bean = ComJsonBean.getInstance().setBody(jsonParam).setUri(NetConstants.findLectureDemandPage);//健康课列表

        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject baseJO = GsonUtils.getRootJsonObject(response.body());
                            // Code 1 means success; the object field must then be decrypted before
                            // count and list can be read.
                            if (GsonUtils.getKeyValue(baseJO, "code").getAsInt() == 1) {
                                JsonObject jo = EncryptUtils.deObject(baseJO, "object");
                                count = GsonUtils.getKeyValue(jo, "count").getAsInt();
                                if (jo.has("list")) {
                                    JsonArray jsonArray = GsonUtils.getKeyValue(jo, "list").getAsJsonArray();
                                    mList = GsonUtils.JsonArrayToListBean(jsonArray, HealthClass.class);
                                } else {
                                    // A success without a list yields an empty page, so a refresh
                                    // clears the adapter and a load-more leaves it unchanged.
                                    mList = new ArrayList<HealthClass>();
                                }
                                if (!isLoadingMore) {
                                    handlerForRefresh.obtainMessage(refreshSuccess, mList).sendToTarget();
                                } else {
                                    handlerForRefresh.obtainMessage(loadMorSuccess, mList).sendToTarget();
                                }
                            } else if (GsonUtils.getKeyValue(baseJO, "code").getAsInt() == 401) {
                                //重新登录
                                AppUtils.reLogin();
                            } else {
                                // Decrementing page lets a retried load-more request the same page
                                // again.
                                if (isLoadingMore) {
                                    page--;
                                }
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing, such as a missing code or count key,
                            // ends in the same failure message so the spinners still stop.
                            e.printStackTrace();
                            if (isLoadingMore) {
                                page--;
                            }
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (isLoadingMore) {
                            page--;
                        }
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                });


    }
}
