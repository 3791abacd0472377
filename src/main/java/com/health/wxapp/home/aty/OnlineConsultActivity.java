/*
 * Collects a consultation request (a family member, a symptom description and optional photos) and
 * drives it through a chain of server calls: photo upload, complaint creation, then either a
 * doctor search or order creation, payment and the chat screen. Each network callback stores its
 * result in a field (members, serviceId, orderNumber) and posts a message code to handler, whose
 * switch performs the next step or shows a toast. btn_next starts the chain and handler continues
 * it. onResume refreshes the member list and, once an order number exists, checks payment status
 * so the flow can move on to chat. Most requests wrap a JSON body in ComJsonBean, pass it through
 * EncryptUtils.enData and send the stored token; a 401 code in any callback calls
 * AppUtils.reLogin.
 */
package com.health.wxapp.home.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.GridViewAdapter;
import com.health.wxapp.home.adapter.JZRGvAdapter;
import com.health.wxapp.home.bean.DefaultPerson;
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
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.GridViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineConsultActivity extends BaseStatusAty {

    private GridViewForScroll gv_pic, gv_jzr;
    private TextView tv_title;
    private ImageView iv_back;
    /**
     * Message codes for handler. showImage has the same value as PICK_IMAGE, but one is a
     * Message.what and the other an activity request code, so they never meet in the same switch
     * or comparison.
     */
    private static final int showImage = 0x0010;
    private final static int Success = 1;
    private final static int Fail = 2;
    private final static int createSuccess = 3;
    private final static int orderPay = 4;
    private final static int gotoMsgPage = 5;
    private final static int orderFail = 6;
    private final static int findFail = 7;
    private final static int memberSuccess = 8;
    private final static int memberFail = 9;
    private DefaultPerson defaultPerson;
    private EditText et_mainSuit;
    private Button btn_next;
    private JZRGvAdapter adapter_jzr;
    /**
     * Patients returned by getMembers; null until the first successful response. checkPos indexes
     * into this list.
     */
    private List<Members> members;
    private GridViewAdapter adapter;
    private String message;
    /**
     * Read from the extras. Zero, which is also what an absent extra gives, means no doctor is
     * chosen yet: it selects the health-consult title and sends createSuccess to
     * FindDoctorActivity instead of createOrder.
     */
    private long doctorId;
    /**
     * Taken from the createInqCon response and carried into the order request, the doctor search
     * and the chat extras.
     */
    private long serviceId;
    /**
     * Set by createOrder; while non-empty, every onResume queries its payment status, and nothing
     * in this class clears it.
     */
    private String orderNumber;

    private static final int PICK_IMAGE = 0x0010;
    /**
     * Intent extra key under which the picker returns the selected file paths.
     */
    private static final String EXTRA_RESULT_ITEMS_PATH = "extra_result_items_path";
    /**
     * Index of the selected member; it starts at 0, so the first member is used if the user never
     * taps one.
     */
    private int checkPos;
    private int inquiryType;

   /**
    * Service type from the extras; it picks the upload code in btn_next and is sent as type and
    * serviceType to the server and the chat screen.
    */
   private int type;

    /**
     * Created on the thread that constructs the activity, the main thread, so every case below
     * runs there and may touch views or start activities; network callbacks only set fields and
     * post a code here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case showImage:
                    adapter.setData(images);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("创建主诉失败");
                    break;
                case createSuccess:
                    // No doctor yet: hand the new service and the chosen member to the doctor
                    // search; otherwise bill the known doctor directly.
                    if (doctorId == 0) {
                        Intent intent = new Intent();
                        // members.get(checkPos) is safe to reach only because btn_next refused to
                        // start the upload with an empty member list.
                        intent.putExtra("memberId", members.get(checkPos).getId());
                        intent.putExtra("serviceId", serviceId);
                        intent.setClass(OnlineConsultActivity.this, FindDoctorActivity.class);
                        startActivity(intent);
                    } else {
                        createOrder(serviceId);
                    }
                    break;
                case findFail:
                    ToastUtils.showShortToastSafe(FormatUtils.checkEmpty(message, "查询默认问诊人失败"));
                    break;
                // The order number travels to PayActivity under the key "code"; when the user
                // comes back, onResume uses the same number to check payment.
                case orderPay:
                    Bundle bundle = new Bundle();
                    bundle.putString("code", orderNumber);
                    ARouterUtils.navigation("/wxpersonal/PayActivity", bundle);
                    break;
                case memberSuccess:
                    adapter_jzr.setData(members);
                    break;
                case memberFail:
                    ToastUtils.showShortToastSafe("查询问诊人失败");
                    break;
                case orderFail:
                    ToastUtils.showShortToastSafe("创建订单失败");
                    break;
                // Opens chat with service, member, doctor and type, then finishes so Back does not
                // return to this form; getPayInfo builds the same bundle.
                case gotoMsgPage:
                    Bundle bundle1 = new Bundle();
                    bundle1.putLong("serviceId", serviceId);
                    bundle1.putLong("memberId", members.get(checkPos).getId());
                    bundle1.putLong("doctorId", doctorId);
                    bundle1.putInt("serviceType", type);
                    ARouterUtils.navigation("/nim/P2PImActivity", bundle1);
                    finish();
                    break;
            }
            return true;
        }
    });

    private ArrayList<String> images = new ArrayList<>();

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_online_consult;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> {
            finish();
        });
        tv_title = $(R.id.tv_title);
        // Placeholder only; doBusiness replaces it based on doctorId, so it depends on tv_title
        // being bound here first.
        tv_title.setText("在线咨询");

        gv_jzr = $(R.id.gv_jzr);

        et_mainSuit = $(R.id.et_mainSuit);
        gv_pic = $(R.id.gv_pic);
        gv_pic.setVisibility(View.VISIBLE);

        btn_next = $(R.id.btn_next);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Bundle getters return 0 for absent keys, so a missing extra behaves like doctorId 0 or
        // type 0.
        if (getIntent().getExtras() != null) {
            doctorId = getIntent().getExtras().getLong("doctorId");
            inquiryType = getIntent().getExtras().getInt("inquiryType");
            type = getIntent().getExtras().getInt("type");
        }

        if (doctorId == 0) {
            tv_title.setText("健康咨询");
        } else {
            tv_title.setText("在线问诊");
        }

        // The adapter's own add entry leads to the same new-member screen as the trailing cell
        // below.
        adapter_jzr = new JZRGvAdapter(this) {
            @Override
            public void gotoJzr() {
                ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
            }
        };
        gv_jzr.setAdapter(adapter_jzr);
        gv_jzr.setOnItemClickListener((parent, view, position, id) -> {
            // setCheck runs for every tapped cell, including the trailing add cell at index
            // members.size(); that tap opens the new-member screen and leaves checkPos unchanged.
            // With members still null, any tap navigates.
            adapter_jzr.setCheck(position);
            if (members == null || position == members.size()) {
                ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
            }
            if (members != null && position < members.size()) {
                checkPos = position;
            }

        });

        adapter = new GridViewAdapter(this) {
            @Override
            public void del(int position) {
                // Deleting removes the path from the shared images list, so the next upload leaves
                // that photo out.
                images.remove(position);
                adapter.setData(images);
            }
        };
        gv_pic.setAdapter(adapter);
        gv_pic.setOnItemClickListener((parent, view1, position1, id1) -> {
            // Only the last cell opens the picker, allowing up to 9 images, multi-select and no
            // camera; the result returns through onActivityResult with PICK_IMAGE.
            if (position1 == adapter.getCount() - 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("selectMax", 9);
                bundle.putBoolean("showCamera", false);
                bundle.putBoolean("multiSelect", true);
                ARouterUtils.navigation("/uiKit/ImageGridActivity", bundle, OnlineConsultActivity.this, PICK_IMAGE);
            }
        });

        btn_next.setOnClickListener(v -> {
            // Both checks must pass before any request starts; the text is trimmed, so whitespace
            // alone counts as empty.
            if (members == null || members.size() == 0) {
                ToastUtils.showShortToastSafe("请选择问诊人");
                return;
            }

            if (TextUtils.isEmpty(et_mainSuit.getText().toString().trim())) {
                ToastUtils.showShortToastSafe("请填写病情描述");
                return;
            }

            // Paths become File objects; with no photos the list is empty, but the chain still
            // begins with getUpPic.
            List<File> files = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                files.add(new File(images.get(i)));
            }
            // upload code depends on the service type
            if (type == 0) {
                // For example type 1 gives "31", and any value other than 0, 1 or 2 falls through
                // to "33".
                getUpPic(files, "30");
            } else if (type == 1) {
                getUpPic(files, "31");
            } else if (type == 2) {
                getUpPic(files, "32");
            } else {
                getUpPic(files, "33");
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a member added in NewFmemberActivity shows up after returning.
        getMembers();
        // A non-empty orderNumber means an order was created earlier, typically before PayActivity
        // opened.
        if (!TextUtils.isEmpty(orderNumber)) {
            getPayInfo(orderNumber);
        }


    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            onPickImageActivityResult(requestCode, data);
        }

    }

    /**
     * A null intent leaves the current photos in place; otherwise the returned list replaces
     * images outright, so picking again discards the earlier selection rather than adding to it.
     */
    private void onPickImageActivityResult(int requestCode, Intent data) {
        if (data == null) {
            return;
        }

        ArrayList<String> picked = data.getStringArrayListExtra(EXTRA_RESULT_ITEMS_PATH);

        // When the extra is missing, the grid is not refreshed.
        if (picked == null) {
            ToastUtils.showShortToastSafe("获取图片出错");
            return;
        }
        images = picked;

        // The grid refresh goes through handler, where showImage hands the new list to the
        // adapter.
        handler.sendEmptyMessage(showImage);

    }

    private void darkenBackground(Float bgColor) {
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = bgColor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    private void getDefaultPerson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        OkGo.<String>post(NetConstants.findDefaultPerson)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonObject.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "defaultPerson");

                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                                defaultPerson = GsonUtils.toBean(jsonObject, "object", DefaultPerson.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();
                                handler.sendEmptyMessage(findFail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(findFail);
                        }
                    }
                });
    }


    /**
     * Creates the consultation record from the uploaded file references. The complaint is prefixed
     * with the hospital name in 【】 brackets: hospital "X" and input " cough " give "【X】cough".
     */
    private void createInqCon(JsonArray jsonArray) {
        showLoadingDialog();
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.append("mainsuit", "【" + PrefUtils.getInstance().getHospitalName() + "】" + et_mainSuit.getText().toString().trim());
        // Sends the checked member's id under the key meberId.
        builder.append("meberId", members.get(checkPos).getId());
        builder.append("type", type);


        builder.append("inquiryType", inquiryType);//问询类型
        builder.append("fileUrls", jsonArray);//图片集合
        builder.append("hospitalId", PrefUtils.getInstance().getHospitalId());//医院代码

        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.createInqCon)
                .setBody(builder.get());
        OkGo.<String>post("https://api.clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "创建主诉");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // The object field is replaced by its decrypted form before
                                // serviceId is read; a missing or malformed field throws into the
                                // catch, which reports Fail.
                                jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));

                                serviceId = GsonUtils.getKeyValue(GsonUtils.getJsonObject(jsonObject, "object"), "serviceId").getAsLong();

                                handler.sendEmptyMessage(createSuccess);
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

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the dialog opened at the start of this request whether it
                        // succeeded or not; createOrder opens its own.
                        closeLoadingDialog();
                    }
                });
    }

    /**
     * Result codes decide the path: 1 leads to payment, 2 or 3 go straight to chat, 401 to
     * re-login, and anything else shows the server's message.
     */
    private void createOrder(long serviceId) {
        showLoadingDialog();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serviceId", serviceId);
        jsonObject.addProperty("doctorId", doctorId);
        jsonObject.addProperty("serviceType", type);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.createOreder);
        OkGo.<String>post("https://api.clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "创建订单");

                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // Success without an object means no order number to pay from
                                // here, so the user is told to finish payment on the order page
                                // and the form closes.
                                if (jsonObject.has("object")) {
                                    jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                                    JsonObject jsonObject1 = GsonUtils.getJsonObject(jsonObject, "object");

                                    orderNumber = GsonUtils.getKeyValue(jsonObject1, "orderNumber").getAsString();
                                    handler.sendEmptyMessage(orderPay);
                                } else {
                                    ToastUtils.showShortToastSafe("请到订单页完成支付");
                                    finish();
                                }

                            } else if (code == 2 || code == 3) {
                                handler.sendEmptyMessage(gotoMsgPage);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            // Parse errors, such as a missing orderNumber, end here and show the
                            // generic order-failure toast.
                            e.printStackTrace();
                            handler.sendEmptyMessage(orderFail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }
                });
    }

    /**
     * Loads the account's member list, decrypting the object array before turning it into Members
     * beans.
     */
    private void getMembers() {
        showLoadingDialog();
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList);
        OkGo.<String>post("https://api.clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {

                            LogUtils.printJson("-->", response.body(), "members");

                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonArray jsonArray = EncryptUtils.deArray(jsonObject, "object");
                                members = GsonUtils.JsonArrayToListBean(jsonArray, Members.class);
                                // The grid update happens on the main thread through
                                // memberSuccess.
                                handler.sendEmptyMessage(memberSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(memberFail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(memberFail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }
                });
    }

    /**
     * Multipart upload: "api" carries the ComJsonBean string without enData, "json" carries the
     * urlCode chosen from type, and every file goes under the key "file".
     */
    private void getUpPic(List<File> files, String uCode) {
        showLoadingDialog();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urlCode", uCode);


        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.uploadOperateFiles);
        Log.i("-->", comJsonBean.toString());
        OkGo.<String>post("https://api.clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .headers("WXAPP-USER", null)
                .headers("FORM-ENCODE", "")
                .params("api", comJsonBean.toString())
                .addFileParams("file", files)
                .params("json", jsonObject.toString())
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // The object is read as a plain array, without the deObject step
                                // the other responses use, and passed to createInqCon as fileUrls.
                                JsonArray jsonArray=GsonUtils.getKeyValue(jsonObject,"object").getAsJsonArray();
                                createInqCon(jsonArray);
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

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }
                });


    }

    /**
     * Asks whether the order has been paid, without a loading dialog. It runs from onResume after
     * PayActivity returns, and on code 1 opens chat with the same extras as gotoMsgPage.
     */
    private void getPayInfo(String orderNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderNumber", orderNumber);
        OkGo.<String>post("https://pay.example/api/order/findNotifyPayment")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .headers("WXAPP-USER", null)
                .headers("FORM-ENCODE", "")
                .upJson(EncryptUtils.enData(jsonObject.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "notifyPayment");

                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                ToastUtils.showShortToastSafe("正在跳转");
                                Bundle bundle1 = new Bundle();
                                bundle1.putLong("serviceId", serviceId);
                                // Relies on members still being loaded and checkPos still pointing
                                // at the member used for the order.
                                bundle1.putLong("memberId", members.get(checkPos).getId());
                                bundle1.putLong("doctorId", doctorId);
                                bundle1.putInt("serviceType", type);
                                ARouterUtils.navigation("/nim/P2PImActivity", bundle1);
                                finish();
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
