/*
 * Shows a booking confirmation screen for one doctor's time slot, lets the user pick a member from
 * a grid and submits the booking. Slot data arrives as intent extras in doBusiness, which also
 * requests the doctor's profile, while onResume refetches the member list each time the screen
 * comes back to the front. All four requests post an EncryptUtils-encrypted ComJsonBean with the
 * stored token and differ only by URI constant and body. Each reply is read by code: 1 is success,
 * 401 calls reLogin, anything else shows the server message or a failure toast. Results land in
 * docInfo or members, and handler messages update the views from them.
 */
package com.health.wxapp.home.aty;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.JZRGvAdapter;
import com.health.wxapp.home.bean.GHDoc;
import com.health.wxapp.home.bean.Members;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.SoftHideKeyBoardUtil;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.health.zc.commonlibrary.widget.GridViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约挂号 - 订单确认
 * 挂号信息
 * 就诊人信息
 * 发布
 */
public class YYGHDocActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private GridViewForScroll gv_jzr;
    /**
     * Shows the members plus one trailing add cell; the click handler treats position
     * members.size() as that cell.
     */
    private JZRGvAdapter adapter;
    private Button btn_yuyue;

    /**
     * 医生
     */
    private RoundedImageView iv_doc_header;
    private TextView tv_doc_name;
    private TextView tv_doc_position;
    private TextView tv_doc_hospital;
    private TextView tv_doc_dept;
    private TextView tv_address;
    private TextView tv_cost;
    private TextView tv_date;
    private TextView tv_time;

    private EditText et_disc;
    private TextView tv_has;

    private String pbmxid;//排班明细的编号
    /**
     * date, stime and etime come from the intent unchanged; they are shown in the slot card and
     * sent as is by create.
     */
    private String date;
    private String stime;
    private String etime;
    /**
     * A non-empty deptName overrides the department name from docInfo on screen, and it is always
     * the department sent by create.
     */
    private String deptName;
    private String deptId;
    /**
     * A non-empty fee takes precedence over docInfo's cost on screen; create sends this field even
     * when it is empty.
     */
    private String fee;
    private String visitPosition;
    /**
     * Set to 0L when the extra is missing, but stays null when the intent has no extras bundle at
     * all.
     */
    private Long doctorId;

    /**
     * Index into members; it starts at 0 and only takes positions below members.size(), so the add
     * cell is never the selection.
     */
    private int checkPos;//就诊人位置
    /**
     * Message codes for handler: Success refreshes the grid, Fail shows a toast, Success2 fills
     * the doctor card from docInfo.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int Success2 = 3;
    /**
     * Null until getInfo succeeds; both the Success2 branch and create read it.
     */
    private GHDoc docInfo;
    /**
     * Every view update from a network reply goes through this callback, which reports each
     * message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // getMembers replaces the members reference, so the adapter is handed the new
                    // list on every refresh.
                    adapter.setData(members);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case Success2:
                    tv_doc_name.setText(FormatUtils.checkEmpty(docInfo.getDoctorName()));
                    tv_doc_hospital.setText(FormatUtils.checkEmpty(docInfo.getOrgName()));
                    // With deptName "Cardiology" from the intent the label reads "Cardiology"
                    // whatever docInfo's dict name is.
                    tv_doc_dept.setText(TextUtils.isEmpty(deptName) ? FormatUtils.checkEmpty(docInfo.getDictName()) : deptName);
                    tv_address.setText(FormatUtils.checkEmpty(visitPosition));

                    // With fee "15" the label reads "¥15"; an empty fee falls back to docInfo's
                    // cost.
                    if (!TextUtils.isEmpty(fee)) {
                        tv_cost.setText("¥" + fee);
                    } else {
                        tv_cost.setText("¥" + FormatUtils.checkEmpty(docInfo.getCost()));
                    }

                    // The same drawable is used as placeholder and error image, so a missing or
                    // failing icon leaves the default avatar.
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_doc_h_d)
                            .error(R.drawable.ic_doc_h_d)
                            .centerCrop();

                    Glide.with(YYGHDocActivity.this)
                            .load(docInfo.getDoctorIcon())
                            .apply(options)
                            .into(iv_doc_header);

                    break;
            }
            return true;
        }
    });
    /**
     * Starts empty, so before the first reply every size check sees 0 and the booking button does
     * nothing.
     */
    private List<Members> members = new ArrayList<>();


    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_y_y_g_h_doc;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    protected void initView() {
        //加载view的时候
        SoftHideKeyBoardUtil.assistActivity(this);

        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("预约挂号");
        gv_jzr = $(R.id.gv_jzr);
        btn_yuyue = $(R.id.btn_yuyue);

        iv_doc_header = $(R.id.iv_doc_header);
        tv_doc_name = $(R.id.tv_doc_name);
        tv_doc_position = $(R.id.tv_doc_position);
        tv_doc_hospital = $(R.id.tv_doc_hospital);
        tv_doc_dept = $(R.id.tv_doc_dept);
        tv_address = $(R.id.tv_address);
        tv_cost = $(R.id.tv_cost);
        tv_date = $(R.id.tv_date);
        tv_time = $(R.id.tv_time);

        et_disc = $(R.id.et_disc);
        tv_has = $(R.id.tv_has);

        // gotoJzr opens the same new-member route as tapping the add cell.
        adapter = new JZRGvAdapter(this) {
            @Override
            public void gotoJzr() {
                ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
            }
        };
        gv_jzr.setAdapter(adapter);
        gv_jzr.setOnItemClickListener((parent, view, position, id) -> {
            // setCheck runs for every position, the add cell included.
            adapter.setCheck(position);
            // With two members, positions 0 and 1 are members and position 2 opens the new-member
            // screen.
            if (position == members.size()) {
                //新增就诊人
                ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
            }

            if (position < members.size()) {
                checkPos = position;
            }
        });
        //预约
        btn_yuyue.setOnClickListener(v -> {
            //没有可选的就诊人
            if (checkPos >= members.size()) {
                // Returns quietly when there is no member to book for, including after a reload
                // that shrank the list, since get(checkPos) would throw.
                return;
            }
            // An empty patid means the member has no card yet; confirming calls addCard for that
            // member and cancelling only closes the dialog.
            if (TextUtils.isEmpty(members.get(checkPos).getPatid())) {
                CommonDialog dialog = new CommonDialog(this, "您选定的就诊人尚未在我院进行过操作，是否同步数据？", "确认", "取消", CommonDialog.CONFIRM_TYPE);
                dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        dialog.cancel();
                        //为就诊人办理就诊卡
                        addCard(members.get(checkPos).getId());
                    }

                    @Override
                    public void doCancel() {
                        dialog.cancel();
                    }
                });
                dialog.show();
            } else {
                // A member with a patid goes straight to submitting the booking.
                create();
            }


        });

        final ColorStateList defHasColor = tv_has.getTextColors();
        et_disc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters after each edit for the tv_has label.
                String str = s.toString();
                int len = str.length();
                // Up to 140 characters the count is shown; past that it keeps its last shown value
                // and turns red.
                if (len <= 140) {
                    tv_has.setText("" + str.length());
                    tv_has.setTextColor(defHasColor);
                } else {
                    tv_has.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                }
            }
        });


    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Extras are read only when a bundle exists; missing string keys leave the fields null.
        if (getIntent().getExtras() != null) {
            doctorId = getIntent().getLongExtra("doctorId", 0L);
            date = getIntent().getStringExtra("date");
            stime = getIntent().getStringExtra("stime");
            etime = getIntent().getStringExtra("etime");
            pbmxid = getIntent().getStringExtra("pbmxid");
            fee = getIntent().getStringExtra("fee");
            visitPosition = getIntent().getStringExtra("visitPosition");
            deptName = getIntent().getStringExtra("deptName");
            deptId= getIntent().getStringExtra("deptId");
        }

        tv_date.setText(FormatUtils.checkEmpty(date));
        // For example "08:00" and "08:30" display as "08:00-08:30".
        tv_time.setText(stime + "-" + etime);
        // The doctor profile is fetched once per creation, unlike the member list.
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetching on resume makes a member added on the new-member screen appear on return;
        // checkPos is kept as it was.
        getMembers();
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    /**
     * Loads the doctor profile by doctorId into docInfo and triggers Success2 to draw the doctor
     * card.
     */
    private void getInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);


        // The URI constant selects the server operation; the body object carries its parameters.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findByDoctorId).setBody(jsonObject);

        // The whole bean string is encrypted before upload, and the stored token goes in the
        // Authorization header.
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "docInfo");
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    switch (code) {
                        case 1:
                            //正确
                            JsonObject deObject = EncryptUtils.deObject(root, "object");
                            root.add("object", deObject);
                            docInfo = GsonUtils.toBean(root, "object", GHDoc.class);
                            handler.sendEmptyMessage(Success2);
                            break;
                        case 401:
                            //token过期
                            AppUtils.reLogin();
                            break;
                        default:
                            // Other codes show the server's message field as a toast.
                            ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(root, "message").getAsString());
                            break;
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, so the doctor card keeps its layout
                    // defaults.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the members for the stored hospital id and sends Success or Fail to handler.
     */
    private void getMembers() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());

        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList).setBody(jsonObject);

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "members");
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    switch (code) {
                        case 1:
                            //正确
                            JsonArray deArray = EncryptUtils.deArray(root, "object");
                            // Replaces the whole list, so checkPos may now point past its end,
                            // which the booking button checks.
                            members = GsonUtils.JsonArrayToListBean(deArray, Members.class);
                            handler.sendEmptyMessage(Success);
                            break;
                        case 401:
                            //token过期
                            AppUtils.reLogin();
                            break;
                        default:
                            // Any non-401 error code shows the generic failure toast.
                            handler.sendEmptyMessage(Fail);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is reported the same way as an error code.
                    handler.sendEmptyMessage(Fail);
                }
            }
        });
    }

    /**
     * Opens a card for the member at the stored hospital, then reloads the members on success.
     */
    private void addCard(long memberId) {

        // The loading dialog is closed in onFinish, so it is dismissed whatever the outcome.
        showLoadingDialog();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", memberId);
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());

        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.addMemerCard);

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    switch (code) {
                        case 1:
                            //正确
                            getMembers();
                            break;
                        case 401:
                            //token过期
                            AppUtils.reLogin();
                            break;
                        default:
                            ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(root, "message").getAsString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, keeping showLoadingDialog and closeLoadingDialog
                // paired.
                closeLoadingDialog();
            }
        });
    }

    /**
     * Submits the booking from docInfo, the intent extras, the selected member and the
     * description, then opens the success screen with the new order id.
     */
    private void create() {
        if (docInfo == null) {
            getInfo();
            return;
        }
        showLoadingDialog();


        JsonObject jsonObject = new JsonObject();
        // Requires getInfo to have succeeded, since doctor, hospital and address fields are read
        // from docInfo.
        jsonObject.addProperty("doctorId", docInfo.getDoctorId());
        jsonObject.addProperty("doctorName", docInfo.getDoctorName());
        jsonObject.addProperty("hospitalId", docInfo.getHospitalId());
        jsonObject.addProperty("hospitalName", docInfo.getOrgName());
        // Department id and name come from the intent, not from docInfo.
        jsonObject.addProperty("departmentId", deptId);
        jsonObject.addProperty("department", deptName);
        jsonObject.addProperty("appointmentTime", date);
        jsonObject.addProperty("timeStart", stime);
        jsonObject.addProperty("timeEnd", etime);
        // checkPos was checked against members.size() in the click handler before this call.
        jsonObject.addProperty("memberId", members.get(checkPos).getId());
        jsonObject.addProperty("memberName", members.get(checkPos).getName());
        // The description is trimmed; its length is not limited here beyond what the counter
        // shows.
        jsonObject.addProperty("description", et_disc.getText().toString().trim());
        // The server receives docInfo's address here, while the screen shows visitPosition from
        // the intent.
        jsonObject.addProperty("sectionArea", docInfo.getAddress());
        // The server field yyxh carries the pbmxid from the intent.
        jsonObject.addProperty("yyxh", pbmxid);
        jsonObject.addProperty("registrationFee", fee);
        // Always sends day as 1.
        jsonObject.addProperty("day", 1);

        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.insertRegister).setBody(jsonObject);

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "members");
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    switch (code) {
                        case 1:
                            //正确
                            JsonObject deObject = EncryptUtils.deObject(root, "object");
                            GsonUtils.getKeyValue(deObject, "orderNumber").getAsString();
                            // The new order's id is passed to YYGHSucInfoActivity under the key
                            // "id".
                            Long orderId = GsonUtils.getKeyValue(deObject, "id").getAsLong();

                            Intent intent = new Intent();
                            intent.putExtra("id", orderId);
                            intent.setClass(YYGHDocActivity.this, YYGHSucInfoActivity.class);
                            startActivity(intent);
                            // Finishing removes the confirmation from the back stack, so back from
                            // the success screen does not return here.
                            finish();
                            break;
                        case 401:
                            //token过期
                            AppUtils.reLogin();
                            break;
                        default:
                            ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(root, "message").getAsString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed shows the generic failure toast through
                    // handler.
                    handler.sendEmptyMessage(Fail);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog on every outcome, including the success path that
                // already finished the activity.
                closeLoadingDialog();
            }
        });
    }
}
