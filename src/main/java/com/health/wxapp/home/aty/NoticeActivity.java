/*
 * Fetches the first 20 news items for the stored hospital and shows them in a plain ListView.
 * getData posts the encrypted request and, on a code of 1, parses the decrypted list into notices
 * and messages handler. The handler turns each Notice into a map of three display strings and
 * binds the maps through a SimpleAdapter, whose from keys and to ids pair up by position.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.Notice;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @summary 医院资讯: the hospital's news (findNewsEntityPage), title, time and text of each.
 */
public class NoticeActivity extends BaseStatusAty {

    private static final int Success = 1;
    private static final int Fail = 2;
    private ImageView iv_back;
    private TextView tv_title;
    private ListView listView;
    private ImageView iv_no_data;
    /**
     * Set by the network callback before Success is sent; the handler reads it only in that case.
     */
    private List<Notice> notices;

    /**
     * Unlike the other screens, rows are built here, on the handler's thread, and each success
     * binds a new SimpleAdapter.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                // Each row maps the keys title, time and content to display strings, and
                // SimpleAdapter looks up the values by these keys.
                List<Map<String, String>> rows = new ArrayList<>();
                for (Notice notice : notices) {
                    Map<String, String> row = new HashMap<>();
                    row.put("title", FormatUtils.checkEmpty(notice.getTitle()));
                    row.put("time", FormatUtils.checkEmpty(notice.getCreateTime()));
                    row.put("content", FormatUtils.checkEmpty(notice.getContent()));
                    rows.add(row);
                }
                // The from and to arrays match by index: "title" fills R.id.tv_title, "time" fills
                // R.id.tv_time and "content" fills R.id.tv_content. Reordering one array without
                // the other mixes up the fields.
                listView.setAdapter(new SimpleAdapter(this, rows, R.layout.wxhome_notice_item_layout,
                        new String[]{"title", "time", "content"}, new int[]{R.id.tv_title, R.id.tv_time, R.id.tv_content}));
                // The empty image is set only on success; a Fail message leaves it as it was.
                iv_no_data.setVisibility(notices.size() == 0 ? View.VISIBLE : View.GONE);
                break;
            case Fail:
                ToastUtils.showShortToast("获取数据失败");
                break;
        }
        return true;
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_notice;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("医院资讯");
        listView = $(R.id.listView);
        iv_no_data = $(R.id.iv_no_data);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", 1);
        jsonObject.addProperty("pageSize", 20);
        // The request carries the hospital id stored in PrefUtils; only page 1 of 20 items is
        // asked for, so later items are not fetched.
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findNewsEntityPage).setBody(jsonObject);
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
                                // "object" is decoded as an object, and its "list" array holds the
                                // notices.
                                JsonObject obj = EncryptUtils.deObject(j, "object");
                                notices = GsonUtils.JsonArrayToListBean(GsonUtils.getJsonArray(obj, "list"), Notice.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                // On 401 the user is sent to re-login and no message reaches
                                // handler.
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            // Any parse or decode error ends in Fail, and the list keeps whatever
                            // it showed before.
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }
}
