/*
 * Shows a booking confirmation for one item and time slot passed in by the launching screen, lets
 * the user pick a family member from a grid, and submits the booking. doBusiness reads the intent
 * extras and requests the item details once, while onResume refetches the member list each time
 * the screen returns to the foreground. Both network callbacks store their result in a field and
 * post a message to the handler, which fills the views or the grid. create depends on those
 * fields: it sends nothing until the item details have arrived and checkPos points inside the
 * current member list, then opens the success screen with the returned id and closes itself.
 */
package com.health.wxapp.personal.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.home.adapter.JZRGvAdapter;
import com.health.wxapp.home.bean.Members;
import com.health.wxapp.personal.bean.InsAppoint;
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
import com.health.zc.commonlibrary.widget.GridViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request goes to API_URL with the encrypted ComJsonBean as the JSON body, so the endpoint
 * is chosen by the uri set on the bean; the response code decides the outcome, where 1 is success,
 * 401 forces a new login and anything else is a failure.
 */
public class InsSelectInfoActivity extends BaseStatusAty {
    private static final String API_URL = "https://app-server.example/api";

    private ImageView iv_back;
    private TextView tv_title;

    private GridViewForScroll gv_jzr;
    private JZRGvAdapter adapter;

    private Button btn_yuyue;

    private TextView tv_pay_status, tv_itemName, tv_dept, tv_suitableCrowd, tv_address, tv_price,
            tv_member, tv_date, tv_time, tv_description;

    /**
     * Item id from the "id" extra; it is used both to load the details and as the itemId sent on
     * create, and stays 0 when the activity starts without extras.
     */
    private long itemId;

    private String ItemResourceId;

    private EditText et_disc;

    /**
     * Slot values from the intent; stime and etime are shown joined by a dash and sent as
     * startTime and endTime, and date is shown and sent as the booking's date.
     */
    private String date, stime, etime;

    private LinearLayout ll_fjx, ll_zixuan;
    private TextView tv_size;

    /**
     * Message codes for handler: Success fills the member grid, Fail shows a toast, Success2 fills
     * the item detail views.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int Success2 = 3;

    /**
     * Count from the "size" extra; 0 hides the ll_zixuan row, otherwise a value such as 3 is shown
     * as "3项".
     */
    private int size;

    @Override
    protected void initView() {
        SoftHideKeyBoardUtil.assistActivity(this);

        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());

        tv_title = $(R.id.tv_title);
        tv_title.setText("预约信息");

        gv_jzr = $(R.id.gv_jzr);
        btn_yuyue = $(R.id.btn_yuyue);

        tv_pay_status = $(R.id.tv_pay_status);
        tv_itemName = $(R.id.tv_itemName);
        tv_dept = $(R.id.tv_dept);
        tv_suitableCrowd = $(R.id.tv_suitableCrowd);
        tv_address = $(R.id.tv_address);
        tv_price = $(R.id.tv_price);

        tv_date = $(R.id.tv_date);
        tv_time = $(R.id.tv_time);

        rl_info = $(R.id.rl_info);

        et_disc = $(R.id.et_disc);

        ll_zixuan = $(R.id.ll_zixuan);
        tv_size = $(R.id.tv_size);
        ll_fjx = $(R.id.ll_fjx);

        // The adapter's own add-member callback opens the same route as tapping the last grid
        // cell.
        adapter = new JZRGvAdapter(this) {
            @Override
            public void gotoJzr() {
                ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
            }
        };
        gv_jzr.setAdapter(adapter);

        // The last grid cell (position == members.size()) adds a new member
        gv_jzr.setOnItemClickListener((adapterView, view, i, l) -> {
            // setCheck receives every position, including the add cell, but checkPos changes only
            // for a real member; with two members, positions 0 and 1 select a member, while
            // position 2 opens the add screen and leaves the earlier choice in checkPos.
            adapter.setCheck(i);
            if (i == members.size()) {
                ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
            }
            if (i < members.size()) {
                checkPos = i;
            }
        });

        btn_yuyue.setOnClickListener(view -> create());

        // Tapping the optional-items row toggles ll_fjx between visible and gone.
        ll_zixuan.setOnClickListener(view -> ll_fjx.setVisibility(ll_fjx.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    /**
     * Index into members of the chosen member; it starts at 0, so create uses the first member
     * unless another is tapped, and it is checked against the list size because a refetch can
     * shorten the list.
     */
    private int checkPos;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_ins_sel_info;
    }

    @Override
    protected void doBusiness(Bundle mBundle) {

        // Without extras every field keeps its default: itemId and size are 0 and the slot strings
        // stay null.
        if (getIntent().getExtras() != null) {
            itemId = getIntent().getLongExtra("id", 0);
            ItemResourceId = getIntent().getStringExtra("ItemResourceId");

            date = getIntent().getStringExtra("date");
            stime = getIntent().getStringExtra("stime");
            etime = getIntent().getStringExtra("etime");

            size = getIntent().getIntExtra("size", 0);
        }
        if (size == 0) {
            ll_zixuan.setVisibility(View.GONE);
        } else {
            ll_zixuan.setVisibility(View.VISIBLE);
            tv_size.setText(size + "项");
        }

        tv_date.setText(date);
        tv_time.setText(stime + "-" + etime);

        // Tapping the item summary opens the detail screen for the same item id.
        rl_info.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("id", itemId);
            intent.setClass(InsSelectInfoActivity.this, InsAppointInfoAty.class);
            startActivity(intent);
        });


        getInfo(itemId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after creation, so this is the first load as well, and a member
        // added on the add-member screen appears once the user comes back.
        getMembers();
    }

    private RelativeLayout rl_info;

    /**
     * Item details from getInfo; null until that request succeeds, which keeps create from sending
     * anything.
     */
    private InsAppoint insAppoint;

    private void getInfo(long id) {
        ComJsonBean bean = ComJsonBean.getInstance();
        bean.setUri(NetConstants.appointInfo + id);
        PostRequest request = OkGo.post(API_URL)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "appointInfo");
                    JsonObject object = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                    if (code == 1) {
                        // The object field arrives encrypted and is replaced in place with its
                        // decrypted form, so toBean can read it from the same root object.
                        object.add("object", EncryptUtils.deObject(object, "object"));

                        insAppoint = GsonUtils.toBean(object, "object", InsAppoint.class);
                        // The views are filled when the handler processes Success2 rather than
                        // inside this callback.
                        handler.sendEmptyMessage(Success2);
                    } else if (code == 401) {
                        // On 401 the user is sent to log in again and no message is shown.
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(object, "message").getAsString());
                    }

                } catch (Exception e) {
                    // Parse or decrypt errors are only printed here, so the detail views stay
                    // empty and no toast appears, unlike in getMembers.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Replaced as a whole by each successful getMembers; both the add-cell position and the create
     * guard are measured against it.
     */
    private List<Members> members = new ArrayList<>();

    private void getMembers() {
        ComJsonBean bean = ComJsonBean.getInstance();
        bean.setUri(NetConstants.findMemberList);
        PostRequest request = OkGo.post(API_URL)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "members");
                    JsonObject object = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                    if (code == 1) {
                        JsonArray array = EncryptUtils.deArray(object, "object");

                        // members is reassigned here, but the grid only receives the new list when
                        // the Success message is handled.
                        members = GsonUtils.JsonArrayToListBean(array, Members.class);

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

    private void create() {
        // Item info or the selected member is not available yet
        if (insAppoint == null || checkPos >= members.size()) {
            return;
        }
        // The booking body copies the item fields from insAppoint, the date and times from the
        // intent, and the chosen member's id, name, gender and age.
        JsonObject object = new JsonObject();
        object.addProperty("itemId", itemId);
        object.addProperty("itemName", insAppoint.getItemName());
        object.addProperty("deptName", insAppoint.getDeptName());

        object.addProperty("suitableCrowd", insAppoint.getSuitableCrowd());
        // examFee is sent, while the screen displays unitPrice.
        object.addProperty("examFee", insAppoint.getExamFee());
        object.addProperty("examAddress", insAppoint.getExamAddress());

        object.addProperty("date", date);
        object.addProperty("startTime", stime);
        object.addProperty("endTime", etime);

        // The guard above ensures checkPos is a valid index for every get here.
        object.addProperty("memberId", members.get(checkPos).getId());
        object.addProperty("memberName", members.get(checkPos).getName());
        object.addProperty("memberGender", members.get(checkPos).getGender());
        object.addProperty("memberAge", members.get(checkPos).getAge());

        // The description is trimmed, so an empty or blank field is sent as an empty string.
        object.addProperty("diseaseDescription", et_disc.getText().toString().trim());
        object.addProperty("itemResourceId", ItemResourceId);

        ComJsonBean bean = ComJsonBean.getInstance();
        bean.setUri(NetConstants.appointCreate);
        // The booking is attached to the bean so the encrypted payload carries both the uri and
        // the body.
        bean.setBody(object);
        PostRequest request = OkGo.post(API_URL)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "appointCreate");
                    JsonObject object = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                    if (code == 1) {
                        JsonObject object1 = EncryptUtils.deObject(object, "object");
                        String orderNumber = GsonUtils.getKeyValue(object1, "orderNumber").getAsString();
                        // Only the new booking's id is passed to the success screen; finishing
                        // this activity removes it from the back stack, so going back does not
                        // return to this form.
                        Long id = GsonUtils.getKeyValue(object1, "id").getAsLong();

                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.setClass(InsSelectInfoActivity.this, InsAppointSucInfoAty.class);
                        startActivity(intent);
                        finish();
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        // Any other code shows the same generic failure toast as a failed member
                        // load.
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
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * activity, and all view updates from the network callbacks pass through it.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                adapter.setData(members);
                break;
            case Fail:
                ToastUtils.showShortToastSafe("获取数据失败");
                break;
            case Success2:
                // Each value goes through FormatUtils.checkEmpty before display, and the price
                // gets a yen sign prefix.
                tv_itemName.setText(FormatUtils.checkEmpty(insAppoint.getItemName()));
                tv_price.setText("¥ " + FormatUtils.checkEmpty(insAppoint.getUnitPrice()));
                tv_suitableCrowd.setText(FormatUtils.checkEmpty(insAppoint.getSuitableCrowd()));
                tv_address.setText(FormatUtils.checkEmpty(insAppoint.getExamAddress()));
                tv_dept.setText(FormatUtils.checkEmpty(insAppoint.getDeptName()));

                break;
        }
        // Returning true marks every message as handled, including codes that match no case.
        return true;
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

}
