/*
 * Fetches the recommended doctors once, in doBusiness, and shows them in a DoctorRcyAdapter list.
 * getData posts the encrypted request with the stored token. On a code of 1 it parses the
 * decrypted "object" array into doctors and messages handler, which hands the list to the adapter.
 * Every message, whether success or failure, also sets the empty-data image from the adapter's
 * current item count.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * @summary 严选专家: the recommended doctors (findHomeRecommendDoctor); a row opens the doctor.
 */
public class ExpertDoctorActivity extends BaseStatusAty {

    /**
     * Message codes sent from the network callback to handler.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private ImageView iv_no_data;
    private DoctorRcyAdapter adapter;
    /**
     * Written by the network callback and read only when handler processes Success, so the list
     * reaches the adapter on the handler's thread.
     */
    private List<DoctorBean> doctors;

    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                adapter.setData(doctors);
                break;
            case Fail:
                ToastUtils.showShortToast("获取数据失败");
                break;
        }
        // Runs for both outcomes after the switch; e.g. after a Fail on this single load the
        // adapter still has zero rows, so the empty image shows.
        iv_no_data.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        return true;
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_expert_doctor;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("严选专家");
        recyclerView = $(R.id.recyclerView);
        iv_no_data = $(R.id.iv_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // The adapter is attached before the request starts, so handler always finds it set.
        adapter = new DoctorRcyAdapter(this);
        recyclerView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        // Only the uri is set on the bean here; no body is added for this request.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findHomeRecommendDoctor);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            if (code == 1) {
                                // Here "object" is an array, decoded by EncryptUtils.deArray, with
                                // one DoctorBean per element.
                                JsonArray array = EncryptUtils.deArray(j, "object");
                                doctors = GsonUtils.JsonArrayToListBean(array, DoctorBean.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                // On 401 no message is sent, so the list and the empty image stay
                                // as they were.
                                AppUtils.reLogin();
                            } else {
                                // Any other code counts as a failure, and the server's message is
                                // not shown.
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }
}
