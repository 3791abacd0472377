/*
 * 用药提醒: the user's medication reminders (findMRemindDtoByUid), read again each time the screen
 * shows. A row opens AddMedRemindAty with its id to edit it, its switch turns it on or off
 * (updateStatus) and 删除 removes it (delMedicineRemind); 添加 opens AddMedRemindAty for a new one.
 */
package com.health.wxapp.online.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.online.R;
import com.health.wxapp.online.adapter.MedRemindRcyAdapter;
import com.health.wxapp.online.bean.RemindMember;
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

import java.util.List;

/**
 * Shows the user's medication reminders, sends each change a row asks for, and then reads the list
 * again. onResume calls getData, so the list is fetched when the screen first shows and again on
 * each return from AddMedRemindAty. getData stores the parsed reminders in the reminds field and
 * posts Success, and handler copies that field into the adapter. The adapter's OnItemClick
 * callbacks send toggles and deletions through post. Any reply post parses, except a 401, is
 * followed by getData, so the rows show the server's state rather than the switch's.
 */
public class MedicationReminderActivity extends BaseStatusAty {
    private static final int Success = 1;
    private static final int Fail = 2;

    private RecyclerView recyclerView;
    private ImageView iv_no_data;
    private MedRemindRcyAdapter adapter;
    /**
     * Written by getData's callback and read by handler on Success; the message itself carries no
     * list.
     */
    private List<RemindMember> reminds;

    /**
     * Bound to the activity's thread, so adapter and visibility changes run there, whatever thread
     * parsed the reply.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                adapter.setData(reminds);
                break;
            case Fail:
                ToastUtils.showShortToastSafe("获取数据失败");
                break;
        }
        // Runs after either outcome: when the adapter holds no reminders, the placeholder shows
        // and the list hides.
        iv_no_data.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        return true;
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxonline_aty_medication_reminder;
    }

    @Override
    protected void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("用药提醒");
        recyclerView = $(R.id.recyclerView);
        iv_no_data = $(R.id.iv_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MedRemindRcyAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        Button btn_add = $(R.id.btn_add);
        // Starts AddMedRemindAty with no id extra, unlike the row's open callback; the list is
        // read again through onResume when it returns.
        btn_add.setOnClickListener(v -> startActivity(new Intent(this, AddMedRemindAty.class)));
        adapter.setOnItemClick(new MedRemindRcyAdapter.OnItemClick() {
            @Override
            public void open(RemindMember remind) {
                startActivity(new Intent(MedicationReminderActivity.this, AddMedRemindAty.class).putExtra("id", remind.getId()));
            }

            @Override
            public void setStatus(RemindMember remind, int status) {
                // Sends only the id and the status the adapter passes in; the row is redrawn from
                // the list read after the change.
                JsonObject object = new JsonObject();
                object.addProperty("id", remind.getId());
                object.addProperty("status", status);
                post(NetConstants.updateStatus, object);
            }

            @Override
            public void del(RemindMember remind) {
                JsonObject object = new JsonObject();
                object.addProperty("id", remind.getId());
                // Sends only the id; whether the row stays depends on the list read after the
                // request.
                post(NetConstants.delMedicineRemind, object);
            }
        });
    }

    @Override
    protected void onResume() {
        // Calling getData here rather than in doBusiness makes every return to this screen fetch
        // the list again.
        super.onResume();
        getData();
    }

    private void getData() {
        // The body is an empty object; the only per-user value sent is the stored token in
        // Authorization.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findMRemindDtoByUid).setBody(new JsonObject());
        OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "reminds");
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            if (code == 1) {
                                // Here object decodes to a plain array of reminders, not to a
                                // paged object with count and list as on the paged screens.
                                JsonArray array = EncryptUtils.deArray(root, "object");
                                reminds = GsonUtils.JsonArrayToListBean(array, RemindMember.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                // A 401 goes to AppUtils.reLogin and leaves the list untouched.
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure posts Fail, which shows a toast and keeps the
                            // previous list in the adapter.
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }

    /** a change of one reminder; the list is read again after it, so it shows what is stored */
    private void post(String uri, JsonObject body) {
        // Uses the same envelope as getData: the endpoint plus the body, encrypted, with the token
        // header.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(uri).setBody(body);
        OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            // Returns before getData, so no reload starts while AppUtils.reLogin
                            // runs.
                            if (code == 401) {
                                AppUtils.reLogin();
                                return;
                            } else if (code != 1) {
                                // Any other code than 1 shows the server's message field as a
                                // toast; the reload below still runs, so the rows show the stored
                                // state again.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(root, "message").getAsString());
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed skips the toast but still reaches
                            // getData.
                            e.printStackTrace();
                        }
                        getData();
                    }
                });
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
