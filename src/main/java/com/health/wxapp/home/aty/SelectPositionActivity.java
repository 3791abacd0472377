/*
 * Two-column picker in which the left list shows body positions and the right list shows the
 * symptoms for the selected position. getPositionEnum fills the left list, and the Handler then
 * requests symptoms for the first entry so both columns show data. A left click reloads the
 * symptoms, and a right click passes the chosen symptom to DoctorRecommendActivity and closes this
 * screen. The requests post plain JSON straight to their own URLs, with the token in the
 * Authorization header.
 */
package com.health.wxapp.home.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.PositionAdapter;
import com.health.wxapp.home.adapter.SymptomAdapter;
import com.health.wxapp.home.bean.PositionEnum;
import com.health.wxapp.home.bean.Symptom;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

@Deprecated
public class SelectPositionActivity extends BaseStatusAty implements View.OnClickListener {

    /**
     * Success is sent when the position list arrives and Success2 when a symptom list arrives.
     */
    private static final int Success = 1;
    private static final int Success2 = 2;

    private ImageView iv_back;
    private TextView tv_title;

    private ListView lv_left;
    private ListView lv_right;
    private PositionAdapter adapter_left;
    private SymptomAdapter adapter_right;

    private List<PositionEnum> positionEnums;
    private List<Symptom> symptoms;
    private int symptomRequest;

    private Intent intent = new Intent();

    /**
     * Runs on the main thread that created the activity; Success fills the left list and chains
     * the symptom request for its first entry, and an empty list skips that request.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    adapter_left.setData(positionEnums);
                    if (positionEnums.size() > 0) {
                        getSymptom(positionEnums.get(0).getCode());
                    }
                    break;
                case Success2:
                    adapter_right.setData(symptoms);
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_aty_sel_position;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("按疾病找");

        lv_left = findViewById(R.id.lv_left);
        lv_right = findViewById(R.id.lv_right);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Adapters are attached before the request starts, because the Handler writes into them
        // when the reply arrives.
        adapter_left = new PositionAdapter(this, 0);
        adapter_right = new SymptomAdapter(this, 1);
        lv_left.setAdapter(adapter_left);
        lv_right.setAdapter(adapter_right);

        getPositionEnum();

        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads the symptoms for the clicked position's code and moves the right-hand
                // highlight back to row 0.
                getSymptom(positionEnums.get(position).getCode());
                adapter_left.setCheck(position);
                adapter_right.setCheck(0);
            }
        });

        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter_right.setCheck(position);
                // The symptom text travels as the "beAdeptAt" extra, and finish removes this
                // screen so Back returns to the caller.
                intent.putExtra("beAdeptAt", adapter_right.getItem(position).getSymptom());
                intent.setClass(SelectPositionActivity.this, DoctorRecommendActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 获取部位枚举
     */
    private void getPositionEnum() {
        // keyWord is sent as an empty string, and the body is serialized and posted without any
        // envelope or encryption.
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.append("keyWord", "");
        OkGo.<String>post(NetConstants.findPositionEnum)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(builder.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            // Code 1 reads "object" directly as a JSON array; 401 routes to the
                            // login screen; other codes and parse errors are printed or ignored,
                            // leaving the list unchanged.
                            if (code == 1) {
                                JsonArray jsonArray = GsonUtils.getKeyValue(root, "object").getAsJsonArray();
                                positionEnums = GsonUtils.JsonArrayToListBean(jsonArray, PositionEnum.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                ARouterUtils.navigation("/login/LoginActivity");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取症状
     */
    private void getSymptom(String postionType) {
        final int request = ++symptomRequest;
        JsonObjectBuilder builder = new JsonObjectBuilder();
        // The position code is sent under the key "postionType", spelled exactly this way.
        builder.append("postionType", postionType);
        OkGo.<String>post(NetConstants.findSymptom)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(builder.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            if (code == 1 && request == symptomRequest) {
                                JsonArray jsonArray = GsonUtils.getKeyValue(root, "object").getAsJsonArray();
                                // Replaces the right column's data, which the Handler shows when
                                // it gets Success2.
                                symptoms = GsonUtils.JsonArrayToListBean(jsonArray, Symptom.class);
                                handler.sendEmptyMessage(Success2);
                            } else if (code == 401) {
                                ARouterUtils.navigation("/login/LoginActivity");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
