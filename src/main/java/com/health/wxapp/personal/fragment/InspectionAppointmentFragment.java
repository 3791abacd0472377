/*
 * Loads the bookable items of one type once, when the view is built, and opens the detail screen
 * for a tapped item. newInstance stores the type in the arguments, and initView reads it back and
 * binds an ArrayAdapter to rows. doBusiness posts a request for the first page. A good reply
 * replaces items and signals the handler, which rebuilds rows from items in the same order, so a
 * row's position is also its index in items.
 */
package com.health.wxapp.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.aty.InsAppointInfoAty;
import com.health.wxapp.personal.bean.InsAppoint;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约: the bookable items of one type (1 检验, 2 检查, 3 体检) with their prices, from the
 * appointment page; an item opens InsAppointInfoAty with its id.
 */
public class InspectionAppointmentFragment extends BaseFragment {
    private static final String ARG_TYPE = "type";
    private static final int Success = 1;

    private ListView lv_item;
    private String type;
    /**
     * Holds the items of the latest good reply, in server order. It is replaced as a whole on each
     * success and read by position on a tap.
     */
    private List<InsAppoint> items = new ArrayList<>();
    /**
     * The adapter is built on this list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Runs on the thread that created the fragment. On Success it rebuilds every row from items: a
     * name of Blood test and a price of 35 give "Blood test    ¥ 35" once each part has passed
     * FormatUtils.checkEmpty. It then refreshes the list.
     */
    private Handler handler = new Handler(msg -> {
        if (msg.what == Success) {
            rows.clear();
            for (InsAppoint item : items) {
                rows.add(FormatUtils.checkEmpty(item.getItemName()) + "    ¥ " + FormatUtils.checkEmpty(item.getUnitPrice()));
            }
            adapter.notifyDataSetChanged();
        }
        return true;
    });

    public static InspectionAppointmentFragment newInstance(String type) {
        InspectionAppointmentFragment fragment = new InspectionAppointmentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_ins_appointment;
    }

    @Override
    public void initView(View view) {
        // If no arguments were given, type stays null and the request is sent with a null type.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
        lv_item = $(view, R.id.lv_item);
        adapter = new ArrayAdapter<>(getContext(), R.layout.simple_list_itme, rows);
        lv_item.setAdapter(adapter);
        lv_item.setOnItemClickListener((parent, v, position, id) -> {
            Intent intent = new Intent(getContext(), InsAppointInfoAty.class);
            // The id comes from the item at the tapped position, read from items when the tap
            // happens.
            intent.putExtra("id", items.get(position).getId());
            startActivity(intent);
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        JsonObjectBuilder builder = new JsonObjectBuilder();
        // Asks for page 1 with up to 100 items, so a longer list shows only its first 100. The
        // type sits inside params, and the whole builder becomes the body of the envelope for
        // NetConstants.appointment.
        builder.append("pageNo", 1);
        builder.append("pageSize", 100);
        builder.append("params", params);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.appointment).setBody(builder.get());
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "appointment");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            // Code 1 is success. Code 401 starts a new login. Any other code shows
                            // the server's message. Any exception while reading the reply shows
                            // the generic failure toast instead.
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonObject data = EncryptUtils.deObject(rootJsonObject, "object");
                                items = GsonUtils.JsonArrayToListBean(GsonUtils.getKeyValue(data, "list").getAsJsonArray(), InsAppoint.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShortToastSafe("获取数据失败");
                        }
                    }
                });
    }
}
