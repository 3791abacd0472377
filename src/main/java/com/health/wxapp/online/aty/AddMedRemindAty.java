/*
 * Builds or edits a medication reminder made of a patient (family member), a start and end date,
 * an on/off switch, and a list of drug entries that each carry a list of dose times. doBusiness
 * wires the clicks, and an "id" extra above zero makes getReminds load a stored reminder. The
 * handler's GetRemindSuc branch then copies that reminder into the fields and into plan. Drugs
 * join plan from a prescription record (request 101) or a single added drug (request 102), and the
 * adapter edits times in place. Network callbacks only store results in fields and post a message
 * code to handler, which does the UI work, while save converts plan back into RemindBean items and
 * posts an insert or an update.
 */
package com.health.wxapp.online.aty;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.bean.Members;
import com.health.wxapp.online.R;
import com.health.wxapp.online.adapter.DrugUMRcyAdapter;
import com.health.wxapp.online.bean.PrescriptionRec;
import com.health.wxapp.online.bean.PrescriptionRec.RpListBean;
import com.health.wxapp.online.bean.RemindBean;
import com.health.wxapp.online.bean.RemindMember;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.TimeUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.utils.Utils;
import com.health.zc.commonlibrary.widget.CommonPopWindow;
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.health.zc.commonlibrary.widget.datepicker.CustomDatePicker;
import com.health.zc.commonlibrary.widget.datepicker.DateFormatUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用药提醒
 */
public class AddMedRemindAty extends BaseStatusAty implements CommonPopWindow.ViewClickListener {
    private ImageView iv_back;

    private TextView tv_title;

    /**
     * Message codes that the network callbacks post to handler: members loaded, any failure, and
     * stored reminder loaded.
     */
    private static final int Success = 1;

    private static final int Fail = 2;
    private static final int GetRemindSuc = 3;

    private TextView tv_clinic;
    private EditText et_patient;
    private EditText et_startTime;
    private EditText et_endTime;
    private RecycleViewForScroll mRecyclerView;
    private TextView tv_add;
    private SwitchCompat switchCompat;
    private Button btn_submit;

    private PrescriptionRec prescriptionRec;
    /**
     * Sent as memberid on save. It is set from a popup pick or from a loaded reminder and stays
     * null until one of those happens.
     */
    private Long memberId;
    /**
     * Reminder id read from the launching intent. A value above zero puts the screen in edit mode,
     * so the reminder is loaded on open and saved through the update endpoint.
     */
    private Long remindId;
    /**
     * Filled by getMembers. Its order matches list, so one popup position indexes both.
     */
    private List<Members> members;
    private List<RemindBean> remindList;
    private RemindMember remindMember;
    private DrugUMRcyAdapter adapter;


    /**
     * Created during activity construction, so it runs on that thread's looper. The request
     * callbacks only post codes, and all view changes happen here.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // A reply that lands after the screen is gone opens no popup on its window.
                    if (isDestroyed()) break;
                    // list is rebuilt on every fetch so that the popup's ArrayAdapter shows names
                    // in the same order as members.
                    list.clear();
                    for (int i = 0; i < members.size(); i++) {
                        list.add(members.get(i).getName());
                    }

                    // This activity is passed as the ViewClickListener, so getChildView fills in
                    // the inflated sb_popup view.
                    CommonPopWindow.newBuilder().setView(R.layout.sb_popup).setAnimationStyle(R.style.popup_style).setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(AddMedRemindAty.this).setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f).setBackgroundDrawable(new ColorDrawable(999999))
                            .build(AddMedRemindAty.this).showAsBottom(et_patient);

                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case GetRemindSuc:
                    // Guarded so that a missing dto leaves the header fields as they are, while
                    // the drug list below is still rebuilt.
                    if (remindMember != null) {
                        et_patient.setText(FormatUtils.checkEmpty(remindMember.getMemberName()));
                        et_startTime.setText(FormatUtils.checkEmpty(remindMember.getStartdate()));
                        et_endTime.setText(FormatUtils.checkEmpty(remindMember.getEnddate()));
                        memberId = remindMember.getMemberid();

                        // Status 1 turns the switch on and any other value turns it off, which
                        // mirrors save sending 1 or 0.
                        if (remindMember.getStatus() == 1) {
                            switchCompat.setChecked(true);
                        } else {
                            switchCompat.setChecked(false);
                        }
                    }

                    // plan is cleared first so that a reload replaces the entries instead of
                    // appending to them.
                    plan.clear();

                    if (remindList != null && remindList.size() > 0) {

                        // Each stored RemindBean is copied field by field into an RpListBean, the
                        // type the adapter and save work with. save performs the reverse copy.
                        for (int i = 0; i < remindList.size(); i++) {
                            RemindBean remindBean = remindList.get(i);
                            RpListBean rpListBean = new RpListBean();
                            rpListBean.setClinicId(remindBean.getClinicId());
                            rpListBean.setId(remindBean.getId());
                            rpListBean.setRemindId(remindBean.getRemindId());
                            rpListBean.setItemfrequency(remindBean.getItemfrequency());
                            rpListBean.setItemperiod(remindBean.getItemperiod());
                            rpListBean.setItemname(remindBean.getItemname());
                            rpListBean.setItemroute(remindBean.getItemroute());
                            rpListBean.setItemsingledose(remindBean.getItemsingledose());

                            String medicineTime = remindBean.getMedicineTime();

                            // medicineTime holds the times joined by commas, so "08:00,20:00"
                            // becomes a two-item list. The new ArrayList matters because
                            // Arrays.asList is fixed-size, and the adapter callbacks later add and
                            // remove times.
                            String[] split = FormatUtils.checkEmpty(medicineTime).split(",");
                            List<String> ymtime = TextUtils.isEmpty(medicineTime) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(split));

                            rpListBean.setTimes(ymtime);
                            plan.add(rpListBean);
                        }
                    }

                    adapter.setData(plan);
                    break;
            }
            return true;
        }
    });

    /**
     * Member names shown in the popup list, index-aligned with members.
     */
    private ArrayList<String> list = new ArrayList<>();

    /**
     * Working set of drug entries shown by adapter. Every edit changes it in place and then hands
     * it back through setData.
     */
    private List<RpListBean> plan = new ArrayList<>();
    /**
     * Rebuilt by initTimerPicker on each date-field tap, so its callback writes into the field
     * that was tapped.
     */
    private CustomDatePicker mTimerPicker;


    @Override
    protected int bindLayout() {
        return R.layout.wxonline_add_med_remind_aty;
    }


    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("用药提醒");

        tv_clinic = $(R.id.tv_clinic);
        et_patient = $(R.id.et_patient);
        et_startTime = $(R.id.et_startTime);


        et_endTime = $(R.id.et_endTime);
        mRecyclerView = $(R.id.mRecyclerView);
        switchCompat = $(R.id.switchCompat);
        btn_submit = $(R.id.btn_submit);
        tv_add = $(R.id.tv_add);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DrugUMRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);

        // The adapter reports row actions by position. Each handler edits plan and then calls
        // setData to redraw.
        adapter.setOnItemClick(new DrugUMRcyAdapter.OnItemClick() {
            @Override
            public void del(int position) {
                // Positions index plan directly, so they must come from the data set the adapter
                // currently shows.
                plan.remove(position);
                adapter.setData(plan);
            }

            @Override
            public void setTime(int position) {
                // Opens a 24-hour picker that starts at 00:00 and appends the chosen time to that
                // entry's times.
                new TimePickerDialog(AddMedRemindAty.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Log.d("onTimeSet: ", hourOfDay + ":" + minute);
                        // The resulting string becomes one item of the comma-joined medicineTime
                        // that save sends.
                        plan.get(position).getTimes().add(FormatUtils.autoGenericCode("" + hourOfDay, 2
                        ) + ":" + FormatUtils.autoGenericCode("" + minute, 2));
                        adapter.setData(plan);
                    }
                }, 0, 0,
                        true).show();
            }

            @Override
            public void delTime(int position, int pos) {
                // pos indexes the entry's times list. That list must be mutable, which the
                // ArrayList copy in the handler ensures for loaded entries.
                plan.get(position).getTimes().remove(pos);
                adapter.setData(plan);
            }
        });
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

        // The "id" extra is read only when extras exist. A missing key yields 0, which is treated
        // as a new reminder.
        if (getIntent().getExtras() != null) {
            remindId = getIntent().getLongExtra("id", 0);
        }


        // Request code 101 returns a whole prescription record, which onActivityResult handles.
        tv_clinic.setOnClickListener(v -> startActivityForResult(new Intent(AddMedRemindAty.this, PrescriptionRecordsActivity.class), 101));

        et_patient.setOnClickListener(v -> {
            // Rapid repeat taps are ignored so that the members request and popup are not started
            // twice.
            if (AppUtils.isFastClick()) {
                return;
            }
            getMembers();
        });
        et_startTime.setOnClickListener(v -> {
            // The picker opens on the field's current text, or on today's date when the field is
            // empty.
            initTimerPicker(et_startTime);
            if (TextUtils.isEmpty(et_startTime.getText().toString())) {
                mTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
            } else {
                mTimerPicker.show(et_startTime.getText().toString());
            }
        });

        et_endTime.setOnClickListener(v -> {
            initTimerPicker(et_endTime);

            if (TextUtils.isEmpty(et_endTime.getText().toString())) {
                mTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
            } else {
                mTimerPicker.show(et_endTime.getText().toString());
            }
        });


        // Request code 102 returns a single drug entry.
        tv_add.setOnClickListener(v -> startActivityForResult(new Intent(AddMedRemindAty.this, AddDrugMed.class), 102));

        btn_submit.setOnClickListener(v -> {

            save();
        });

        // Only an existing reminder is loaded. Otherwise the form starts empty.
        if (remindId != null && remindId > 0) {
            getReminds();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. Both branches append, so entries from several picks
        // accumulate in plan.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                prescriptionRec = (PrescriptionRec) data.getSerializableExtra("data");
                // All drugs from the chosen prescription are appended at once.
                plan.addAll(prescriptionRec.getRp());
                adapter.setData(plan);
            } else if (requestCode == 102) {
                RpListBean rpListBean = (RpListBean) data.getSerializableExtra("data");
                plan.add(rpListBean);
                adapter.setData(plan);
            }
        }
    }

    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        ImageView iv_close = view.findViewById(R.id.iv_close);
        Button btn_addPt = view.findViewById(R.id.btn_addPt);
        ListView selectorView = view.findViewById(R.id.selectorView);
        selectorView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.green_26c)));
        selectorView.setDividerHeight(1);
        // This local adapter shadows the activity's drug adapter and wraps the shared list of
        // names.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddMedRemindAty.this, R.layout.simple_list_itme, list);
        selectorView.setAdapter(adapter);


        // A pick sets both the shown name and memberId from the same position, which relies on
        // list and members staying aligned.
        selectorView.setOnItemClickListener((parent, view12, position, id) -> {
            et_patient.setText(list.get(position));
            memberId = members.get(position).getId();
            mPopupWindow.dismiss();
        });

        iv_close.setOnClickListener(v -> mPopupWindow.dismiss());

        // With six or more members, the add-member button is hidden.
        if (list.size() >= 6) {
            btn_addPt.setVisibility(View.GONE);
        }

        btn_addPt.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            // Navigates to the new-member screen by route path. The names here are not refreshed,
            // so a new member shows up on the next tap.
            ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
        });
    }

    /**
     * Posts the encrypted findMemberList request with the stored token. Code 1 maps the decrypted
     * array into members and posts Success. Code 401 sends the user to log in again. Any other
     * code or a parse exception posts Fail.
     */
    private void getMembers() {
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList);

        PostRequest<String> postRequest = OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "members");

                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {


                        // The object field is decrypted with deArray before it is mapped to
                        // Members.
                        JsonArray object = EncryptUtils.deArray(jsonObject, "object");

                        members = GsonUtils.JsonArrayToListBean(object, Members.class);

                        handler.sendEmptyMessage(Success);

                    } else if (code == 401) {

                        AppUtils.reLogin();

                    } else {
                        handler.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Fail);
                }
            }
        });
    }


    /**
     * Loads a stored reminder by remindId, sent under the key medicneId as written. The decrypted
     * object holds dto for the header fields and lists for the drug entries. Both are stored
     * before GetRemindSuc is posted so the handler can read them.
     */
    private void getReminds() {
        JsonObject object = new JsonObject();
        object.addProperty("medicneId", remindId);


        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findKbawMedicineRemindDtoById).setBody(object);

        PostRequest<String> postRequest = OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "members");

                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {

                        JsonObject object = EncryptUtils.deObject(jsonObject, "object");

                        remindMember = GsonUtils.JsonObjectToBean(GsonUtils.getJsonObject(object, "dto"), RemindMember.class);

                        JsonArray jsonArray = GsonUtils.getJsonArray(object, "lists");


                        remindList = GsonUtils.JsonArrayToListBean(jsonArray, RemindBean.class);

                        handler.sendEmptyMessage(GetRemindSuc);

                    } else if (code == 401) {

                        AppUtils.reLogin();

                    } else {
                        handler.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Fail);
                }
            }
        });
    }


    /**
     * Sends entity (dates, memberid, status and, when editing, id) together with lists, one
     * RemindBean per plan entry. Nothing is checked locally. A non-success code shows the server's
     * message, and a parse exception shows the fill-in-all-fields toast.
     */
    private void save() {
        JsonObjectBuilder objectBuilder = new JsonObjectBuilder();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("startdate", et_startTime.getText().toString().trim());
        jsonObject.addProperty("enddate", et_endTime.getText().toString().trim());
        jsonObject.addProperty("memberid", memberId);
        jsonObject.addProperty("status", switchCompat.isChecked() ? 1 : 0);

        // The id goes with every edit of a stored reminder, the test that picks the update
        // endpoint below, so the edit refers to the existing record even when its load failed.
        if (remindId != null && remindId > 0) {
            jsonObject.addProperty("id", remindId);
        }

        objectBuilder.append("entity", jsonObject);

        List<RemindBean> beans = new ArrayList<>();

        for (int i = 0; i < plan.size(); i++) {
            RpListBean rpListBean = plan.get(i);
            RemindBean remindBean = new RemindBean();
            remindBean.setClinicId(rpListBean.getClinicId());
            remindBean.setId(rpListBean.getId());
            remindBean.setItemfrequency(rpListBean.getItemfrequency());
            remindBean.setItemperiod(rpListBean.getItemperiod());
            remindBean.setItemname(rpListBean.getItemname());
            remindBean.setItemroute(rpListBean.getItemroute());
            remindBean.setItemsingledose(rpListBean.getItemsingledose());
            remindBean.setRemindId(rpListBean.getRemindId());

            // Entries without times leave medicineTime unset. Two times such as 08:00 and 20:00
            // are joined into "08:00,20:00", the format the handler splits on load.
            if (rpListBean.getTimes().size() > 0) {
                remindBean.setMedicineTime(String.join(",", rpListBean.getTimes()));
            }


            beans.add(remindBean);
        }

        objectBuilder.append("lists", GsonUtils.ListToJsonArray(beans));


        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(objectBuilder.get());

        // The endpoint depends on remindId, not on remindMember: any positive id means update, and
        // anything else means insert.
        if (remindId != null && remindId > 0) {
            comJsonBean.setUri(NetConstants.updateMedicineRemind);
        } else {
            comJsonBean.setUri(NetConstants.insertMedicineRemind);
        }

        PostRequest<String> postRequest = OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "members");

                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {

                        // On success the screen simply closes.
                        finish();

                    } else if (code == 401) {

                        AppUtils.reLogin();

                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToastSafe("请填写完整");
                }
            }
        });
    }


    /**
     * Creates a date-only picker whose range runs from now to the result of
     * TimeUtils.monthAfterNum with 2. The selected timestamp is formatted without the time and
     * written into et_time.
     */
    private void initTimerPicker(EditText et_time) {
        String beginTime = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
        String endTime = TimeUtils.monthAfterNum(beginTime, 2);

        mTimerPicker = new CustomDatePicker(AddMedRemindAty.this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                et_time.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTime, endTime);
        // 允许点击屏幕或物理返回键关闭
        mTimerPicker.setCancelable(true);
        // 不显示时和分
        mTimerPicker.setCanShowPreciseTime(false);
        // 允许循环滚动
        mTimerPicker.setScrollLoop(true);
        // 允许滚动动画
        mTimerPicker.setCanShowAnim(true);
    }

    /**
     * Shows a list dialog of item. Picking position which sets the text to item[which] and the tag
     * to index[which], so both arrays need matching lengths.
     */
    public void dialog(final EditText v, final String[] item, final String[] index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getContext());
        builder.setTitle("请选择");
        //    指定下拉列表的显示数据
        //    设置一个下拉的列表选择项
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                v.setText(item[which]);
                v.setTag(index[which]);
            }
        });
        builder.create().show();
    }

    /**
     * Status-bar options returned to BaseStatusAty.
     */
    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }
}
