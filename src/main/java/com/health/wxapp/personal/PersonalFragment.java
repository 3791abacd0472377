/*
 * Builds the 我的 tab: initView inflates a fixed column of entries, each starting its own prebuilt
 * Intent, and doBusiness asks findUser for the signed-in user. The reply's object is kept in user,
 * and a Success message makes the handler fill the header and put the avatar, phone and protocol
 * id onto the 设置 Intent. The 设置 entry holds that same Intent object, so the extras reach
 * SetActivity only if it is tapped after the reply. The handler writes to the views and to
 * setIntent, so initView must have run before a reply arrives.
 */
package com.health.wxapp.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.aty.ClinicCardAty;
import com.health.wxapp.personal.aty.FamilyMemberActivity;
import com.health.wxapp.personal.aty.InspectionActivity;
import com.health.wxapp.personal.aty.MyHCardAty;
import com.health.wxapp.personal.aty.MakeAppointActivity;
import com.health.wxapp.personal.aty.MyCollectionActivity;
import com.health.wxapp.personal.aty.MyInquisitionActivity;
import com.health.wxapp.personal.aty.RemoteClinicActivity;
import com.health.wxapp.personal.aty.SatisfactionSurveyActivity;
import com.health.wxapp.personal.aty.SetActivity;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 我的: the signed-in user (avatar, name, phone) from findUser, and one entry for each personal
 * screen that no other screen opens.
 */
public class PersonalFragment extends BaseFragment {
    /**
     * The only message what the handler acts on; any other message is consumed with no effect.
     */
    private static final int Success = 1;

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_phone;
    private LinearLayout ll_entry;
    /**
     * Written by the request callback just before the Success message is sent, and read by the
     * handler.
     */
    private JsonObject user;
    /** 设置: given the user's avatar, phone and protocol id once findUser answers */
    private Intent setIntent;

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_personal;
    }

    @Override
    public void initView(View view) {
        iv_head = $(view, R.id.iv_head);
        tv_name = $(view, R.id.tv_name);
        tv_phone = $(view, R.id.tv_phone);
        ll_entry = $(view, R.id.ll_entry);
        // Entries appear in the order they are added. Each Intent is built once, so the same
        // Intent object, with any extras put on it, is started on every tap.
        addEntry("满意度问卷", new Intent(getActivity(), SatisfactionSurveyActivity.class));
        // InspectionActivity receives its kind as the strings 1, 2 and 3, for 检验, 检查 and 体检.
        addEntry("检验", new Intent(getActivity(), InspectionActivity.class).putExtra("type", "1"));
        addEntry("检查", new Intent(getActivity(), InspectionActivity.class).putExtra("type", "2"));
        addEntry("体检", new Intent(getActivity(), InspectionActivity.class).putExtra("type", "3"));
        addEntry("就诊人管理", new Intent(getActivity(), FamilyMemberActivity.class));
        addEntry("我的收藏", new Intent(getActivity(), MyCollectionActivity.class));
        addEntry("我的问诊", new Intent(getActivity(), MyInquisitionActivity.class));
        addEntry("远程门诊", new Intent(getActivity(), RemoteClinicActivity.class));
        addEntry("门诊预约", new Intent(getActivity(), MakeAppointActivity.class));
        addEntry("就诊卡管理", new Intent(getActivity(), ClinicCardAty.class));
        addEntry("我的健康卡", new Intent(getActivity(), MyHCardAty.class));
        // Kept in a field so the handler can later add extras to the very Intent that the 设置 entry
        // starts.
        setIntent = new Intent(getActivity(), SetActivity.class);
        addEntry("设置", setIntent);
    }

    @Override
    public void doBusiness(Context mContext) {
        getUser();
    }

    private void addEntry(String title, Intent intent) {
        TextView entry = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.wxpersonal_item_entry, ll_entry, false);
        entry.setText(title);
        entry.setOnClickListener(v -> startActivity(intent));
        ll_entry.addView(entry);
    }

    /**
     * Handler(Callback) runs this on the looper of the thread that built the fragment; returning
     * true marks the message as handled.
     */
    private Handler handler = new Handler(msg -> {
        if (msg.what == Success) {
            // A JSON null value for name, telephone or headUrl becomes an empty string.
            String name = GsonUtils.getKeyValue(user, "name").isJsonNull() ? "" : GsonUtils.getKeyValue(user, "name").getAsString();
            String telephone = GsonUtils.getKeyValue(user, "telephone").isJsonNull() ? "" : GsonUtils.getKeyValue(user, "telephone").getAsString();
            String headUrl = GsonUtils.getKeyValue(user, "headUrl").isJsonNull() ? "" : GsonUtils.getKeyValue(user, "headUrl").getAsString();
            // When the name is empty after FormatUtils.checkEmpty, the name line shows the
            // telephone instead.
            tv_name.setText(FormatUtils.checkEmpty(name).isEmpty() ? telephone : name);
            tv_phone.setText(FormatUtils.mobileEncrypt(telephone));
            Glide.with(this).load(AppUtils.loadUrl(headUrl)).into(iv_head);
            setIntent.putExtra("headUrl", AppUtils.loadUrl(headUrl)).putExtra("telephone", telephone);
            // protocolId is added only when it is present and not JSON null, and it is read as a
            // long.
            if (user.has("protocolId") && !user.get("protocolId").isJsonNull()) setIntent.putExtra("protocolId", user.get("protocolId").getAsLong());
        }
        return true;
    });

    private void getUser() {
        // findUser is sent with an empty JSON body, encrypted through EncryptUtils.enData like the
        // body of findDefaultPerson.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findUser).setBody(new JsonObject());
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "user");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // user is set before the message is sent, because the handler
                                // reads the field rather than the message.
                                user = EncryptUtils.deObject(jsonObject, "object");
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                // 401 sends the user to log in again. Any other code only shows
                                // the server's message, and the header keeps its layout text.
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply is printed, and nothing is
                            // shown.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
