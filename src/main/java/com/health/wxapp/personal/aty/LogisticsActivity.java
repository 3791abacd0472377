/*
 * Shows the delivery details for an order identified by the clinicId and examineId launch extras.
 * doBusiness sets up the list adapter and then posts an encrypted lookup. A successful reply is
 * decrypted into the shared logistics field and handed to a Handler. The handler fills the text
 * views on the main thread. It also parses the tracking text as a JSON array of Logis entries for
 * the list, hiding the empty-state view when there are entries.
 */
package com.health.wxapp.personal.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.LogisticRcyAdapter;
import com.health.wxapp.personal.bean.Logis;
import com.health.wxapp.personal.bean.Logistics;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class LogisticsActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_pharmacyName;
    private TextView tv_doctorFyName;
    private TextView tv_pharmacyPhone;
    private TextView tv_pharmacyAddress;
    private TextView tv_receiverName;
    private TextView tv_receiverPhone;
    private TextView tv_detailAddress;
    private RecyclerView recyclerView;
    private LogisticRcyAdapter adapter;
    /**
     * Stays 0 when the launch has no extras or no matching key. Both ids are sent to the server as
     * they are.
     */
    private long clinicId;
    private long examineId;
    private static final int Success = 1;
    private Logistics logistics;
    private TextView tv_empty;
    /**
     * The message code is ignored, so any message fills the screen. Only the success path sends
     * one, and it assigns logistics first, so the field is non-null here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            tv_pharmacyName.setText(logistics.getPharmacyName());
            tv_doctorFyName.setText(logistics.getDoctorFyName());
            tv_pharmacyPhone.setText(logistics.getPharmacyPhone());
            tv_pharmacyAddress.setText(logistics.getPharmacyAddress());
            tv_receiverName.setText(logistics.getReceiverName());
            tv_receiverPhone.setText(logistics.getReceiverPhone());
            tv_detailAddress.setText(logistics.getDetailAddress());
            // the logistics field holds a JSON array of tracking entries
            if (!TextUtils.isEmpty(logistics.getLogistics()) && logistics.getLogistics().contains("[")) {
                // Starts as an empty list, so a failed parse still leaves something safe to check
                // and pass to the adapter.
                List<Logis> list = new ArrayList<>();
                try {
                    list = GsonUtils.JsonArrayToListBean(GsonUtils.getRootJsonArray(logistics.getLogistics()), Logis.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The empty view is only ever hidden here. If the array parses to zero entries, or
                // the text is empty or has no "[", it stays visible.
                if (list.size() > 0) {
                    tv_empty.setVisibility(View.GONE);
                }
                // The adapter receives the list even when it is empty. When the guard above fails,
                // the adapter is not touched at all.
                adapter.setData(list);
            }
            return true;
        }
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_logistics;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("物流信息");
        tv_pharmacyName = $(R.id.tv_pharmacyName);
        tv_doctorFyName = $(R.id.tv_doctorFyName);
        tv_pharmacyPhone = $(R.id.tv_pharmacyPhone);
        tv_pharmacyAddress = $(R.id.tv_pharmacyAddress);
        tv_receiverName = $(R.id.tv_receiverName);
        tv_receiverPhone = $(R.id.tv_receiverPhone);
        tv_detailAddress = $(R.id.tv_detailAddress);
        recyclerView = $(R.id.recyclerView);
        tv_empty = $(R.id.tv_empty);
    }

    @Override
    protected void doBusiness(Bundle bundle) {
        // Both ids are read here rather than in initView, but still before getDict uses them.
        if (getIntent().getExtras() != null) {
            clinicId = getIntent().getLongExtra("clinicId", 0);
            examineId = getIntent().getLongExtra("examineId", 0);
        }
        // The adapter must exist before getDict, because the handler calls setData on it once the
        // reply arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogisticRcyAdapter(this);
        recyclerView.setAdapter(adapter);
        getDict();
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    private void getDict() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("clinicId", clinicId);
        jsonObject.addProperty("examineId", examineId);
        // The ids are wrapped with the endpoint uri in a ComJsonBean. The result is encrypted and
        // posted with the stored token.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findLogistics).setBody(jsonObject);
        OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int s = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            // Code 1 fills the screen and 401 triggers a new login. Any other
                            // code, or an exception, is silently ignored and leaves the views
                            // empty.
                            if (s == 1) {
                                // The "object" payload is encrypted, so it is decrypted before
                                // being mapped to Logistics.
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                logistics = GsonUtils.JsonObjectToBean(object, Logistics.class);
                                handler.sendEmptyMessage(Success);
                            } else if (s == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
