/*
 * 处方记录: the user's prescriptions (findClinicPage), paged with pull and load-more, to take the
 * drugs of one into a medication reminder; PrescriptRecRcyAdapter's 添加 hands the picked one back
 * to AddMedRemindAty as the "data" extra.
 */
package com.health.wxapp.online.aty;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.online.R;
import com.health.wxapp.online.adapter.PrescriptRecRcyAdapter;
import com.health.wxapp.online.bean.PrescriptionRec;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's prescriptions ten at a time: a pull reloads the first page and load-more
 * fetches the next. doBusiness sets up both gestures and asks for page 1 at once. getData posts
 * the request, and its callback stores the parsed page in records and count before it posts a
 * message to handler. handler replaces or appends the adapter's data from records and stops
 * whichever of the refresh and load-more animations was running. page and count hold the paging
 * position between calls, and page steps back when a load-more fails.
 */
public class PrescriptionRecordsActivity extends BaseStatusAty {
    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ImageView iv_no_data;
    private PrescriptRecRcyAdapter adapter;
    /**
     * Holds only the page last parsed; handler reads it when the message arrives, because the
     * message does not carry it.
     */
    private List<PrescriptionRec> records;
    /**
     * page is 1-based; count is the total from the last reply and bounds load-more.
     */
    private int page = 1, size = 10, count;

    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case refreshSuccess:
                adapter.setData(records);
                break;
            case loadMorSuccess:
                adapter.addData(records);
                break;
            case Fail:
                ToastUtils.showShortToastSafe("获取数据失败");
                break;
        }
        // Both animations are finished because one handler serves pull and load-more alike.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        iv_no_data.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        return true;
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxonline_aty_prescription_records;
    }

    @Override
    protected void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("处方记录");
        smartRefreshLayout = $(R.id.smart_refresh_layout);
        recyclerView = $(R.id.recyclerView);
        iv_no_data = $(R.id.iv_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrescriptRecRcyAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // A pull starts again at page 1, and refreshSuccess replaces what was shown.
            page = 1;
            getData(false);
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // With count 12 and size 10, the first load-more asks for page 2 because 12 > 10.
            // After that, 12 > 20 fails and the toast says there is no more.
            if (count > page * size) {
                page++;
                getData(true);
            } else {
                refreshLayout.finishLoadMore();
                ToastUtils.showShortToast("暂无更多数据");
            }
        });
        // Loads page 1 as soon as the listeners are set, without waiting for a pull.
        getData(false);
    }

    private void getData(boolean isLoadingMore) {
        JsonObject object = new JsonObject();
        // Only the paging fields are sent; nothing from this screen narrows which prescriptions
        // come back.
        object.addProperty("pageNo", page);
        object.addProperty("pageSize", size);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findClinicPage).setBody(object);
        OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "prescriptions");
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            if (code == 1) {
                                JsonObject jo = EncryptUtils.deObject(root, "object");
                                count = GsonUtils.getKeyValue(jo, "count").getAsInt();
                                // A reply without list gives an empty page, so a pull on an
                                // account with no prescriptions clears the list and shows
                                // iv_no_data.
                                records = jo.has("list") ? GsonUtils.JsonArrayToListBean(GsonUtils.getJsonArray(jo, "list"), PrescriptionRec.class) : new ArrayList<>();
                                handler.sendEmptyMessage(isLoadingMore ? loadMorSuccess : refreshSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Rolls back the load-more's page++ so that the same page is asked
                                // for again; a pull never changed page, so page is left alone.
                                if (isLoadingMore) page--;
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isLoadingMore) page--;
                            handler.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network errors take the same path as a bad code.
                        if (isLoadingMore) page--;
                        handler.sendEmptyMessage(Fail);
                    }
                });
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
