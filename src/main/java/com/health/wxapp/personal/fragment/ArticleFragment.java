/*
 * Shows the articles the user follows in a paged, pull-to-refresh list. getData posts an encrypted
 * request, stores the fetched page in mList and the total in count, then messages
 * handlerForRefresh. The handler replaces or appends adapter rows, stops the refresh animations
 * and toggles the empty-state views. The refresh and load-more listeners and onResume share page,
 * size and count, and page is reset to 1 before every full reload. No loading dialog is involved.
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
import com.health.wxapp.home.adapter.HealthLectureRcyAdapter;
import com.health.wxapp.home.bean.HealthLecture;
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
 * 我关注的文章
 * Use the {@link ArticleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticleFragment extends BaseFragment {
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private HealthLectureRcyAdapter adapter;
    private ImageView iv_no_data;
    private TextView tv_no_data;
    private static final int refreshSuccess = 1;//刷新成功标志
    private static final int loadMorSuccess = 2;//加载成功标志
    private static final int Fail = 3;//接口异常或者失败
    /**
     * Created in a field initializer, so it runs on the looper of the thread that builds the
     * fragment. It applies the page that the network callback sends with the message.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshSuccess:
                    // A refresh replaces all rows; the load-more case below appends instead.
                    adapter.setData((List<HealthLecture>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    adapter.addData((List<HealthLecture>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case Fail:
                    swipeRefreshLayout.finishRefresh();//失败结束刷新
                    swipeRefreshLayout.finishLoadMore();//失败结束加载
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // Checked after every outcome, failure included, so the empty-state views appear
            // exactly when the adapter has no rows.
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
     * Read from the arguments in onCreate; stays -1 when no argument was given.
     */
    private int mParam = -1;
    /**
     * One-based number of the last page requested; size is the page length sent as pageSize.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Total article count from the server, compared against page * size to decide whether
     * load-more may fetch again.
     */
    private int count;
    /**
     * Holds only the most recently fetched page, not the adapter's full contents.
     */
    private List<HealthLecture> mList;
    private boolean isGetData = false;

    public ArticleFragment() {
        // Required empty public constructor
    }

    /**
     * @param param list type, stored under "type"
     * @return A new instance of fragment ArticleFragment.
     */
    public static ArticleFragment newInstance(int param) {
        // Stores the type in the arguments Bundle so it survives recreation of the fragment.
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_article;
    }

    @Override
    public void initView(View view) {
        swipeRefreshLayout = $(view, R.id.swipe_refresh_layout);
        mRecyclerView = $(view, R.id.recyclerView);
        iv_no_data = $(view, R.id.iv_no_data);
        tv_no_data = $(view, R.id.tv_no_data);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setShowBezierWave(false));
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Load-more is disabled while the rows do not fill the screen, so a short first page never
        // asks for a second.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        adapter = new HealthLectureRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down restarts from page one and later replaces the whole list.
                page = 1;
                getData(page, size, false);
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With count 25 and size 10, page 2 gives 25 > 20 and fetches page 3; at page 3,
                // 25 > 30 is false, so the footer stops and the no-more-data toast shows.
                if (count > page * size) {
                    // page is incremented before the request; a non-success reply steps it back in
                    // getData.
                    getData(++page, size, true);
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
        // Each resume reloads the first page, so paging restarts from the top.
        page = 1;
        getData(1, size, false);
    }

    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject object = new JsonObject();
        // The request always sends type 1 together with the page number and page length.
        object.addProperty("type", 1);
        object.addProperty("pageNo", Page);
        object.addProperty("pageSize", Size);
        // The body is wrapped with the endpoint URI, then serialized and encrypted before upload,
        // with the stored token as the Authorization header.
        ComJsonBean bean = ComJsonBean.getInstance().setBody(object).setUri(NetConstants.findArticleByFollow);
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            final int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            // Code 1 is success. Code 401 triggers a fresh login and sends no
                            // handler message.
                            if (code == 1) {
                                // The payload is decrypted first. A missing list becomes an empty
                                // page, so the handler still updates the empty state.
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                count = GsonUtils.getKeyValue(object, "count").getAsInt();
                                if (object.has("list")) {
                                    JsonArray jsonArray = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                                    mList = GsonUtils.JsonArrayToListBean(jsonArray, HealthLecture.class);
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
                                // After a load-more, steps page back by one so a later load-more
                                // retries the same page.
                                if (isLoadingMore) {
                                    page--;
                                }
                                handlerForRefresh.sendEmptyMessage(Fail);//接口异常或者失败
                            }
                        } catch (Exception e) {
                            // Parse or decryption errors send the Fail message; after a load-more
                            // page is stepped back so the same page is retried.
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
                });
    }
}
