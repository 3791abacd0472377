/*
 * Shows a paged list of the doctors in the department named by dictType, with pull-to-refresh and
 * load-more. onResume and a pull-down reset page to 0 and call getDoctor to replace the list,
 * while load-more raises page and calls getDoctor to append. The network callback stores count and
 * doctors and then posts a message to handlerForRefresh. On the main thread, the handler hands
 * doctors to the adapter, stops both refresh animations and switches between the list and the
 * empty image. page, count and doctors are shared between the callback and the handler.
 */
package com.health.wxapp.home.aty;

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
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.DoctorRcyAdapter;
import com.health.wxapp.home.bean.DoctorBean;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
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
 * 科室-医生列表
 */
public class DeptDoctorActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_no_data;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private DoctorRcyAdapter adapter;
    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;
    /**
     * Department key sent with every request; it stays null when the extra is missing.
     */
    private String  dictType;
    /**
     * Total number of doctors reported by the server, updated on each success; load-more uses it
     * to decide whether to ask for another page.
     */
    private int count;
    /**
     * Index (1-based) of the page last requested; load-more raises it and a failed load-more
     * lowers it again.
     */
    private int page = 1;
    private int size = 8;
    /**
     * Passed on to the adapter through setType; it is 0 when the extra is absent.
     */
    private int type;
    /**
     * The latest page of results, handed from the network callback to the handler, which sets or
     * appends it depending on the message.
     */
    private List<DoctorBean> doctors;
    /**
     * Built on the main thread because it is a field of the activity, so its messages let the
     * background callback update views safely.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case refreshSuccess:
                    adapter.setData(doctors);
                    smartRefreshLayout.finishRefresh();
                    // Both animations are stopped whichever one was running, because the message
                    // does not say which gesture started the request.
                    smartRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    adapter.addData(doctors);
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    break;
                case Fail:
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    Toast.makeText(DeptDoctorActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after every message, including Fail, so a failure with nothing loaded still
            // shows the empty image.
            if (adapter.getItemCount()==0){
                iv_no_data.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }else {
                iv_no_data.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });
    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_dept_doctor;
    }

    @Override
    protected void initView() {
        if (getIntent().getExtras()!=null){
            if (getIntent().getExtras().containsKey("dictType")){
                dictType = getIntent().getStringExtra("dictType");
            }
            if (getIntent().getExtras().containsKey("type")){
                type = getIntent().getIntExtra("type",0);
            }
        }
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("科室医生");
        iv_no_data = findViewById(R.id.iv_no_data);
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        mRecyclerView =  findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(DeptDoctorActivity.this).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Load-more stays off while the list is shorter than the screen.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                getDoctor(page,size,false);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for another page while count exceeds page*size. For example, with count 20
                // and size 8, the checks 20>8 and 20>16 pass and pages 2 and 3 are requested. At
                // page 3, 24 is not below 20, so the "no more data" toast shows instead.
                if (count>page*size){
                    page++;
                    getDoctor(page,size,true);
                }else {
                    refreshlayout.finishLoadMore();
                    ToastUtils.showShortToast("暂无更多数据");
                }

            }
        });
        adapter = new DoctorRcyAdapter(this);
        adapter.setType(type);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen starts again from page 1 and replaces the list, so pages
        // loaded beyond the first are dropped.
        page = 1;
        getDoctor(page,size,false);
    }

    /**
     * 获取科室下的医生
     */
    private void getDoctor(int Page, int Size,final boolean isLoadingMore) {
        JsonObject body = new JsonObject();
        body.addProperty("dictType", dictType);
        body.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        body.addProperty("pageNo", Page);
        body.addProperty("pageSize", Size);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findDoctorByKbawFindDoctorVo).setBody(body);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->",response.body(),"doctor");
                            JsonObject repJson = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(repJson, "code").getAsInt();
                            if (code == 1) {
                                JsonObject objectJson = EncryptUtils.deObject(repJson,"object");
                                // count is read before the list so the next load-more check uses
                                // the newest total.
                                count = GsonUtils.getKeyValue(objectJson, "count").getAsInt();
                                if (objectJson.has("list")) {
                                    JsonArray jsonArray = GsonUtils.getKeyValue(objectJson,"list").getAsJsonArray();
                                    doctors = GsonUtils.JsonArrayToListBean(jsonArray, DoctorBean.class);
                                } else {
                                    // A reply without "list" still counts as success: a refresh
                                    // then clears the adapter and a load-more appends nothing.
                                    doctors = new ArrayList<>();
                                }
                                if (!isLoadingMore){
                                    handlerForRefresh.sendEmptyMessage(refreshSuccess);
                                }else {
                                    handlerForRefresh.sendEmptyMessage(loadMorSuccess);
                                }
                            } else if (code == 401){
                                // No handler message is sent on this path, so the refresh
                                // animations and the empty view are left as they were.
                                AppUtils.reLogin();
                            } else {
                                // Steps page back so the next load-more asks for the same page
                                // again.
                                if (isLoadingMore) {
                                    page--;
                                }
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception sends Fail and steps a load-more page back.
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

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }
                });

    }

    @Override
    public boolean isSetStatusBar() {
        return true;

    }
    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
