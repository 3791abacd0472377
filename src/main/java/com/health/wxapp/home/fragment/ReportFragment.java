/*
 * Shows a paged, pull-to-refresh list of Report records for one member, filtered by a type taken
 * from the fragment arguments and by a time window chosen with three text tabs. Every fetch goes
 * through getData, which posts an encrypted request. Its network callback stores the parsed page
 * in mList and the server total in count, then sends a message to handlerForRefresh. The handler
 * either replaces or appends the adapter data, stops both the refresh and load-more animations,
 * and switches between the list and the empty image. onResume fetches nothing until setMemberId
 * has supplied a positive memberId.
 */
package com.health.wxapp.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.ReportRcyAdapter;
import com.health.wxapp.home.bean.Report;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.TimeUtils;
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

public class ReportFragment extends BaseFragment {

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ReportRcyAdapter adapter;
    private List<Report> mList;
    private static final String ARG_PARAM1 = "type";
    /**
     * Stays -1 when the fragment was built without arguments; the value is sent as the request's
     * "type" and handed to the adapter through setType.
     */
    private int mParam = -1;
    /**
     * The three message codes tell the handler what to do: 1 replaces the adapter data, 2 appends
     * to it, 3 only stops the indicators and shows a toast.
     */
    private static final int refreshSuccess = 1;
    private static final int Fail = 3;
    private static final int loadMorSuccess = 2;

    private ImageView iv_no_data;
    private TextView tv_1,tv_2,tv_3;

    private int age, gender;
    private long memberId;
    private String name;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; the network callback posts here instead of touching the adapter and views
     * itself. It applies the page that each message carries.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case refreshSuccess:
                    adapter.setData((List<Report>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    adapter.addData((List<Report>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                case Fail:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // Runs after every message, failure included, so a first load that fails leaves the
            // no-data image showing instead of a blank list.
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
    /**
     * page is 1-based and counts how many pages are currently shown; count holds the total number
     * of records the server last reported.
     */
    private int page = 1, size = 10;
    private int count;
    /**
     * The default window starts six days before today, the same range the tv_1 tab sets. The
     * string format comes from TimeUtils and is sent unchanged as fromTime.
     */
    private String fromTime=TimeUtils.dateAfterNum(TimeUtils.getDataNow(),-6);

    public ReportFragment() {

    }

    /**
     * The type is stored in the arguments Bundle and read back in onCreate. onCreate runs before
     * the view exists, so mParam is already set when initView passes it to the adapter.
     */
    public static ReportFragment newInstance(int param) {
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.wxhome_fragment_report;
    }

    @Override
    public void initView(View view) {
        swipeRefreshLayout = $(view, R.id.swipe_refresh_layout);
        mRecyclerView = $(view,R.id.recyclerView);
        iv_no_data=$(view,R.id.iv_no_data);
        tv_1=$(view,R.id.tv_1);
        tv_2=$(view,R.id.tv_2);
        tv_3=$(view,R.id.tv_3);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setShowBezierWave(false));//切换样式
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Stops the footer from offering load-more when the first page does not fill the screen.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        adapter = new ReportRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        adapter.setType(mParam);
    }

    @Override
    public void doBusiness(Context mContext) {
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-to-refresh always restarts at page 1 and asks the handler to replace the
                // list rather than append to it.
                page = 1;
                getData(page, size, false);
            }
        });

        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // A further page is requested only while the pages already shown cover fewer rows
                // than the total. For example, with count 25 and size 10, page 2 gives 25 > 20, so
                // page 3 is fetched; at page 3 the check is 25 > 30, so the footer stops and the
                // no-more-data toast appears.
                if (count > (page * size)) {
                    page = page + 1;
                    getData(page, size, true);
                } else {
                    refreshlayout.finishLoadMore();
                    Toast.makeText(getContext(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each tab highlights itself, resets the other two, moves fromTime back (6, 30 or 90 days
        // for tv_1, tv_2 and tv_3) and reloads from page 1 in replace mode. isFastClick drops
        // rapid repeat taps so no duplicate requests are sent.
        tv_1.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) return;
            tv_1.setTextColor(getResources().getColor(R.color.green_26c));
            tv_2.setTextColor(getResources().getColor(R.color.font_333));
            tv_3.setTextColor(getResources().getColor(R.color.font_333));
            fromTime=TimeUtils.dateAfterNum(TimeUtils.getDataNow(),-6);
            page = 1;
            getData(page, size, false);
        });

        tv_2.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) return;
            tv_1.setTextColor(getResources().getColor(R.color.font_333));
            tv_2.setTextColor(getResources().getColor(R.color.green_26c));
            tv_3.setTextColor(getResources().getColor(R.color.font_333));
            fromTime=TimeUtils.dateAfterNum(TimeUtils.getDataNow(),-30);
            page = 1;
            getData(page, size, false);
        });

        tv_3.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) return;
            tv_1.setTextColor(getResources().getColor(R.color.font_333));
            tv_2.setTextColor(getResources().getColor(R.color.font_333));
            tv_3.setTextColor(getResources().getColor(R.color.green_26c));
            fromTime=TimeUtils.dateAfterNum(TimeUtils.getDataNow(),-90);
            page = 1;
            getData(page, size, false);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // memberId starts at 0, so the list is reloaded on resume only after setMemberId has been
        // called with a positive id.
        if (memberId > 0) {
            page=1;
            getData(page, size, false);
        }
    }

    /**
     * isLoadingMore picks the handler message, append or replace, and whether a failure steps
     * page back by one. The page number sent is always the caller's Page argument.
     */
    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        jsonObject.addProperty("type", mParam);
        jsonObject.addProperty("pageNo", Page);
        jsonObject.addProperty("pageSize", Size);
        jsonObject.addProperty("memberId", memberId);
        jsonObject.addProperty("fromTime", fromTime);
        jsonObject.addProperty("endTime", TimeUtils.getDataNow());
        // The body is wrapped together with the endpoint uri, and the whole string is encrypted by
        // EncryptUtils.enData; the saved token goes in the Authorization header.
        ComJsonBean str = ComJsonBean.getInstance().setUri(NetConstants.findMapByMemberIdAndType).setBody(jsonObject);
        OkGo.<String>post("https://health-portal.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(str.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                // On code 1 the payload is read from the encrypted "object" field.
                                // Its nested "list" object carries both the total count and the
                                // page's record array.
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                if (object.has("list")) {
                                    JsonObject listObject = GsonUtils.getKeyValue(object, "list").getAsJsonObject();
                                    count = GsonUtils.getKeyValue(listObject, "count").getAsInt();
                                    JsonArray jsonArray = GsonUtils.getKeyValue(listObject, "list").getAsJsonArray();
                                    mList = GsonUtils.JsonArrayToListBean(jsonArray, Report.class);
                                    if (!isLoadingMore) {
                                        handlerForRefresh.obtainMessage(refreshSuccess, mList).sendToTarget();
                                    } else {
                                        handlerForRefresh.obtainMessage(loadMorSuccess, mList).sendToTarget();
                                    }
                                } else {
                                    // Without a "list" key the reply counts as an empty result and
                                    // is always sent as a replace, even during load-more, which
                                    // clears the adapter.
                                    mList = new ArrayList<>();
                                    handlerForRefresh.obtainMessage(refreshSuccess, mList).sendToTarget();
                                }
                            } else if (code == 401) {
                                // A 401 hands off to AppUtils.reLogin and sends no handler
                                // message, so the indicator and empty-state updates do not run for
                                // this reply.
                                AppUtils.reLogin();
                            } else {
                                // Any other code during load-more steps page back by one, so the
                                // next load-more asks for the same page again.
                                if (isLoadingMore) {
                                    page = page - 1;
                                }
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            // A parse or decryption exception reports a failure and, during
                            // load-more, steps page back by one.
                            e.printStackTrace();
                            if (isLoadingMore) {
                                page = page - 1;
                            }
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (isLoadingMore) {
                            page = page - 1;
                        }
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                });
    }

    /**
     * Uses adapter, so it must be called after initView. Passing a null memberId throws during
     * unboxing into the long field. The member is stored, the list reloads from page 1, and the
     * same member is passed to the adapter.
     */
    public void setMemberId(Long memberId, String name, int gender, int age) {
        this.memberId = memberId;
        this.name = name;
        this.gender = gender;
        this.age = age;
        page = 1;
        getData(page, size, false);
        adapter.setMember(name, age, gender, memberId);
    }
}
