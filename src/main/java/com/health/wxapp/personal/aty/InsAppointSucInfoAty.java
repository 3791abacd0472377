/*
 * Shows one health-check appointment: its code, QR image, item, department, place, time, member
 * and status, plus a pickup reminder. The id comes from the launching intent, and on every resume
 * getInfo fetches the record into insAppoint. handler then fills the views from it. The status
 * code decides the label and whether the pay button appears. Tapping the item row opens its detail
 * screen, and the pay button opens PayActivity with the appointment code, so both depend on
 * insAppoint having been loaded.
 */
package com.health.wxapp.personal.aty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.InsAppoint;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.StringDesignUtil;
import com.health.zc.commonlibrary.utils.StringUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 体检预约挂号预约信息
 */
public class InsAppointSucInfoAty extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_qhts;
    private TextView tv_pay_status;
    private TextView tv_yym;
    private ImageView iv_qrCode;
    private RelativeLayout rl_info;
    private TextView tv_itemName;
    private TextView tv_dept;
    private TextView tv_suitableCrowd;
    private TextView tv_address;
    private TextView tv_price;
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_member;
    private TextView tv_description;
    private Button btn_pay;

    /**
     * Set only when the intent has extras; it defaults to 0 if the extras carry no "id".
     */
    private Long appointId;
    /**
     * Replaced by each successful fetch; the handler and both click listeners read it.
     */
    private InsAppoint insAppoint;

    private static final int Success = 1;
    private static final int Fail = 2;
    /**
     * Bound to the creating thread's looper, so all the view filling below happens there and not
     * in the network callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case Success:
                    // The QR code arrives as a string field and is drawn by AppUtils.Base64Img.
                    AppUtils.Base64Img(iv_qrCode,insAppoint.getQrCode());
                    tv_yym.setText(FormatUtils.checkEmpty(insAppoint.getCode()));
                    tv_itemName.setText(FormatUtils.checkEmpty(insAppoint.getItemName()));
                    tv_price.setText("¥ " + FormatUtils.checkEmpty(insAppoint.getCost()));
                    // The department name is rendered through Html.fromHtml, so markup in it is
                    // shown as formatting.
                    tv_dept.setText(Html.fromHtml(FormatUtils.checkEmpty(insAppoint.getDeptName())));
                    tv_suitableCrowd.setText(FormatUtils.checkEmpty(insAppoint.getSuitableCrowd()));
                    tv_address.setText(FormatUtils.checkEmpty(insAppoint.getExamAddress()));
                    tv_date.setText(FormatUtils.checkEmpty(insAppoint.getDate()));
                    // Start and end times are joined with a dash, e.g. 08:00 and 09:00 give
                    // 08:00-09:00.
                    tv_time.setText(FormatUtils.checkEmpty(insAppoint.getStartTime()) + "-" + FormatUtils.checkEmpty(insAppoint.getEndTime()));
                    String memberName = FormatUtils.checkEmpty(insAppoint.getMemberName());
                    String memberGender = AppUtils.getGender(insAppoint.getMemberGender());
                    String memberAge = FormatUtils.checkEmpty(insAppoint.getMemberAge());
                    // Joined as name | gender | age岁, with gender turned into text by
                    // AppUtils.getGender.
                    tv_member.setText(memberName + " | " + memberGender + " | " + memberAge + "岁");
                    tv_description.setText(FormatUtils.checkEmpty(insAppoint.getDiseaseDescription()));

                    // The pickup reminder embeds the appointment date and its end time as the
                    // deadline for collecting the number.
                    String qpts = StringUtils.builder(
                            "取号提示：请于 ",
                            FormatUtils.checkEmpty(insAppoint.getDate()),
                            " ",
                            FormatUtils.checkEmpty(insAppoint.getEndTime()),
                            " 前携带有效身份证或就诊卡按时到医院取号缴费，逾期作废。祝您早日康复。"
                    );

                    // Only characters 0 to 5 are coloured, which covers the five-character 取号提示：
                    // label and leaves the rest plain.
                    tv_qhts.setText(StringDesignUtil.getSpannableStringBuilder(qpts, Color.parseColor("#26c193"), 0, 5));

                    // Status mapping: 0 cancelled, 1 unpaid, 2 booked, 3 attended, 9 missed, and
                    // any other value is shown as failed. Only status 1 shows the pay button; e.g.
                    // status 2 hides it.
                    if (insAppoint.getCurStatus() == 0) {
                        tv_pay_status.setText("已取消");
                        btn_pay.setVisibility(View.GONE);
                    } else if (insAppoint.getCurStatus() == 1) {
                        tv_pay_status.setText("未支付");
                        btn_pay.setVisibility(View.VISIBLE);
                    } else if (insAppoint.getCurStatus() == 2) {
                        tv_pay_status.setText("预约成功");
                        btn_pay.setVisibility(View.GONE);
                    } else if (insAppoint.getCurStatus() == 3) {
                        tv_pay_status.setText("已履约");
                        btn_pay.setVisibility(View.GONE);
                    } else if (insAppoint.getCurStatus() == 9) {
                        tv_pay_status.setText("已爽约");
                        btn_pay.setVisibility(View.GONE);
                    } else {
                        tv_pay_status.setText("预约失败");
                        btn_pay.setVisibility(View.GONE);
                    }

                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
            }


            return true;
        }
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_ins_appoint_suc_info;
    }

    @Override
    protected void initView() {
        iv_back =$(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("预约挂号");
        tv_qhts = $(R.id.tv_qhts);
        tv_pay_status = $(R.id.tv_pay_status);
        tv_yym = $(R.id.tv_yym);
        iv_qrCode = $(R.id.iv_qrCode);
        rl_info = $(R.id.rl_info);
        tv_itemName = $(R.id.tv_itemName);
        tv_dept = $(R.id.tv_dept);
        tv_suitableCrowd = $(R.id.tv_suitableCrowd);
        tv_address = $(R.id.tv_address);
        tv_price = $(R.id.tv_price);
        tv_date = $(R.id.tv_date);
        tv_time = $(R.id.tv_time);
        tv_member = $(R.id.tv_member);
        tv_description = $(R.id.tv_description);
        btn_pay = $(R.id.btn_pay);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

        if (getIntent().getExtras() != null) {
            appointId = getIntent().getLongExtra("id", 0);
        }

        // Opens the item's detail screen using the item id from the loaded appointment, not
        // appointId.
        rl_info.setOnClickListener(view -> {
            if (insAppoint == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("id", insAppoint.getItemId());
            intent.setClass(this, InsAppointInfoAty.class);
            startActivity(intent);
        });

        // Payment is keyed by the appointment code, passed as "code", not by its id.
        btn_pay.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("code",insAppoint.getCode());
            intent.setClass(this,PayActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Refetching on resume means the status and pay button update when the user comes back from
     * PayActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getInfo(appointId);
    }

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


    /**
     * Fetches one appointment, stores it in insAppoint and signals Success. Failures other than a
     * parse error show the server's message, and parse errors are printed and signal Fail.
     */
    private void getInfo(long id) {
        // The id is appended to the uri string, e.g. id 42 gives appointRegistration followed by
        // 42; the request has no body.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.appointRegistration + id);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(
                        EncryptUtils.enData(
                                bean.toString()
                        )
                )
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "appointInfo");

                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();

                            if (code == 1) {

                                // Replaces "object" in place with the result of
                                // EncryptUtils.deObject, so toBean below parses that form and not
                                // the raw field.
                                rootJsonObject.add("object",EncryptUtils.deObject(rootJsonObject,"object"));
                                insAppoint = GsonUtils.toBean(rootJsonObject, "object", InsAppoint.class);

                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // A non-success code leaves insAppoint as it was and only shows
                                // the server's "message".
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }


}
