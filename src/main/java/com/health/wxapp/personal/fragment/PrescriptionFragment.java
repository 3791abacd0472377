/*
 * Lists the member's prescriptions in one state and toggles an empty-data view. The state comes
 * from the arguments in onCreate, and the member comes from setMemberId. Loading starts from
 * setMemberId once the view exists, from onResume once a member is set, and from a pull. getData
 * posts the member and state. Its callback stores the decoded list in mList and sends Success or
 * Fail to the handler, which updates the adapter, ends the pull animation and picks the list or
 * the empty views.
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
import com.health.wxapp.personal.adapter.PrescriptionRcyAdapter;
import com.health.wxapp.personal.bean.Prescription;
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

import java.util.List;

/**
 * 我的处方: the member's prescriptions in one state (type 0 待支付, 1 待收货, 2 已完成), loaded
 * once the member is known (setMemberId), on each resume and on a pull.
 */
public class PrescriptionFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "type";
    private static final int Success = 1;
    private static final int Fail = 2;

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView iv_no_data;
    private TextView tv_no_data;
    private PrescriptionRcyAdapter adapter;
    private List<Prescription> mList;
    /**
     * Holds the state type from the arguments. It stays -1 when no arguments were given and is
     * sent as is.
     */
    private int mParam = -1;
    /**
     * Stays 0 until setMemberId runs. onResume skips loading while it is 0 or less, but a pull
     * still loads with 0.
     */
    private long memberId;//就诊人id

    /**
     * Success hands mList to the adapter and Fail shows a toast. Both then run the same tail,
     * which ends the refresh and sets the empty views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    adapter.setData(mList);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }
            // The pull animation ends after either outcome. After a failure the adapter keeps its
            // earlier rows, so the empty views follow whatever the list still shows.
            swipeRefreshLayout.finishRefresh();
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

    public PrescriptionFragment() {
        // Required empty public constructor
    }

    public static PrescriptionFragment newInstance(int param) {
        PrescriptionFragment fragment = new PrescriptionFragment();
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
        swipeRefreshLayout.setEnableLoadMore(false);
        adapter = new PrescriptionRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Only the pull listener is set here. Loading waits for onResume or setMemberId, because
        // the request needs memberId.
        swipeRefreshLayout.setOnRefreshListener(refreshLayout -> getData());
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloads on coming back from a prescription, once the member is known
        if (memberId > 0) {
            getData();
        }
    }

    /**
     * 切换就诊人: keeps the member and reloads the list when it is shown already
     */
    public void setMemberId(long memberId) {
        this.memberId = memberId;
        // adapter is set in initView. Before the view exists, the id is only stored, and the next
        // onResume with a positive id loads it.
        if (adapter != null) {
            getData();
        }
    }

    /**
     * Posts memberId and the state type under findOrderExamineList. Code 1 replaces mList with the
     * decoded object array and sends Success. Code 401 starts a new login. Any other code, any
     * exception and any transport error send Fail.
     */
    private void getData() {
        JsonObject body = new JsonObject();
        body.addProperty("memberId", memberId);
        body.addProperty("type", mParam);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findOrderExamineList).setBody(body);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonArray jsonArray = EncryptUtils.deArray(rootJsonObject, "object");
                                // Each reply replaces the whole list. The handler reads mList when
                                // its message runs.
                                mList = GsonUtils.JsonArrayToListBean(jsonArray, Prescription.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Sends Fail when the request itself fails, so the spinner ends and the
                        // toast shows in that case too.
                        handler.sendEmptyMessage(Fail);
                    }
                });
    }
}
