/*
 * Runs the advance-payment screen for one prescription, identified by the clinicId intent extra.
 * It loads the prescription and, from the device position, a list of nearby pharmacies. The user
 * picks a pharmacy, then either store pickup or delivery; delivery loads an address and its fees.
 * Paying creates an order and opens the pay screen; when the screen resumes it checks the payment
 * and closes once it is paid. Each network callback stores its result in a field and posts a
 * message to the handler, which does the UI work. The fields drugPrice, transPrice, hospitalId,
 * paymentId, receiverId and orderNumber carry state between steps, so a pharmacy must be chosen
 * before the pickup mode, and an address before a fee request.
 */
package com.health.wxapp.personal.aty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.ElectronicPrescriptionAdapter;
import com.health.wxapp.personal.adapter.PharmacyRcyAdapter;
import com.health.wxapp.personal.bean.Address;
import com.health.wxapp.personal.bean.DistributionFee;
import com.health.wxapp.personal.bean.Pharmacy;
import com.health.wxapp.personal.bean.Prescription;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.Arith;
import com.health.zc.commonlibrary.utils.DialogUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LocationUtil;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.utils.Utils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.health.zc.commonlibrary.widget.CommonPopWindow;
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CommonPopWindow.ViewClickListener so that getChildView can fill in the pharmacy popup
 * opened from et_yaodian.
 */
public class AdvancePaymentAty extends BaseStatusAty implements CommonPopWindow.ViewClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_yaodian, et_type;
    private RecycleViewForScroll rcy_drugs;
    private TextView tv_name, tv_phone, tv_address, tv_transportPrice, tv_drugPrice, tv_money;
    private LinearLayout ll_transport, ll_address, ll_add;
    private Button btn_pay;
    /**
     * Read from the intent in doBusiness and 0 when the extra is absent; it is sent in the
     * prescription, pharmacy, fee and order request bodies.
     */
    private long clinicId;
    private Address address;
    private ElectronicPrescriptionAdapter adapter;
    private Prescription prescription;
    private List<DistributionFee> distributionFees;
    private RelativeLayout rl_person;

    /**
     * Message codes for the handler. Each network success writes its field first and then sends
     * one of these, so the view changes happen in handleMessage.
     */
    private static final int Success = 1;
    private static final int getAddress = 2;
    private static final int FailAddress = 3;
    private static final int getTransFeeSuccess = 4;
    private static final int OrderPay = 5;
    /**
     * The handler is built during field initialisation with only a Callback, so it is bound to the
     * looper of the thread that creates the activity. Callbacks are fed through it rather than
     * touching views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // Rebinds the drug list from the loaded prescription. getInfo, and getPharmacy
                    // once the prescription is loaded, send this code.
                    adapter.setData(prescription.getRpList());
                    break;
                case getAddress:
                    // address comes either from the default-address reply or from the address
                    // picker result. Both paths end up here.
                    if (address != null) {
                        ll_add.setVisibility(View.GONE);
                        rl_person.setVisibility(View.VISIBLE);
                        tv_name.setText(address.getName());
                        tv_phone.setText(address.getPhoneNumber());
                        tv_address.setText(FormatUtils.checkEmpty(address.getProvince()) + " " + FormatUtils.checkEmpty(address.getCity()) + " "
                                + FormatUtils.checkEmpty(address.getArea()) + " " + FormatUtils.checkEmpty(address.getDetail()));
                        // receiverId must be set before getFee, because getFee reads it for the
                        // request body.
                        receiverId = address.getId();
                        //获取运费
                        getFee();
                    } else {
                        ll_add.setVisibility(View.VISIBLE);
                        rl_person.setVisibility(View.GONE);
                    }
                    break;
                case FailAddress:
                    ll_add.setVisibility(View.VISIBLE);
                    break;
                case getTransFeeSuccess:
                    // The total is reset before summing, so a second fee reply replaces the first
                    // instead of adding to it. For example, fees 5.0 and 3.5 give transPrice 8.5;
                    // with drugPrice 20.0, money_CN is given 28.5.
                    transPrice = 0.00;
                    if (distributionFees != null && distributionFees.size() > 0) {
                        for (int i = 0; i < distributionFees.size(); i++) {
                            transPrice = Arith.add(transPrice, distributionFees.get(i).getDistributionFee());
                        }
                        // The transport label only changes when the list is non-empty. With an
                        // empty list it keeps its earlier text, while the total uses 0.
                        tv_transportPrice.setText(FormatUtils.money_CN(transPrice));
                    }
                    // The total label shows the amount with the ¥ sign stripped. The drug and
                    // transport labels keep it.
                    tv_money.setText(FormatUtils.money_CN(Arith.add(transPrice, drugPrice)).replace("¥", ""));
                    break;
                case OrderPay:
                    // The order number goes to the pay route under "code". It also stays in
                    // orderNumber so that onResume can ask for the payment state afterwards.
                    Bundle bundle = new Bundle();
                    bundle.putString("code", orderNumber);
                    ARouterUtils.navigation("/wxpersonal/PayActivity", bundle);
                    break;
            }
            return true;
        }
    });
    private List<Pharmacy> pharmacys = new ArrayList<>();
    private PharmacyRcyAdapter pharmacyRcyAdapter;
    private Long paymentId;
    private Long hospitalId;
    private Long receiverId;
    private String orderNumber;
    private double transPrice = 0.00;
    private double drugPrice = 0.00;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_advance_payment_aty;
    }

    @Override
    protected void initView() {
        // Views and the drug adapter are created here, before doBusiness starts any request. The
        // Success message relies on adapter already existing.
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> {
            this.finish();
        });
        tv_title = $(R.id.tv_title);
        tv_title.setText("预支付");
        et_yaodian = $(R.id.et_yaodian);
        et_type = $(R.id.et_type);
        rcy_drugs = $(R.id.rcy_drugs);
        tv_drugPrice = $(R.id.tv_drugPrice);
        tv_money = $(R.id.tv_money);
        ll_transport = $(R.id.ll_transport);
        ll_address = $(R.id.ll_address);
        ll_add = $(R.id.ll_add);
        tv_name = $(R.id.tv_name);
        tv_phone = $(R.id.tv_phone);
        tv_address = $(R.id.tv_address);
        rl_person = $(R.id.rl_person);
        tv_transportPrice = $(R.id.tv_transportPrice);
        btn_pay = $(R.id.btn_pay);
        rcy_drugs.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ElectronicPrescriptionAdapter(this);
        rcy_drugs.setAdapter(adapter);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Without extras clinicId stays 0, and that value is still sent to getInfo.
        if (getIntent().getExtras() != null) {
            clinicId = getIntent().getLongExtra("clinicId", 0);
        }
        //获取解析单
        getInfo(clinicId);

        // Locating at start lets the pharmacy list load before the user opens the picker. A
        // failure only shows the returned message.
        LocationUtil.getCurrentLocation(this, new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(Location location) {
                getPharmacy(location.getLongitude(), location.getLatitude());
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showShortToastSafe(msg);
            }
        });

        //药店选择弹框
        et_yaodian.setOnClickListener(v -> {
            // With the system location service off, only the dialog is shown and the popup is not
            // opened.
            if (!AppUtils.isLocationEnabled(Utils.getContext())) {
                CommonDialog commonDialog = new CommonDialog(AdvancePaymentAty.this, "系统定位服务已关闭", "请打开定位服务，以便准确查看附近药店", CommonDialog.HINT_TYPE);
                commonDialog.show();
            } else {
                // Asks for a fresh position and reloads pharmacies, while the popup opens right
                // away. getPharmacy refills pharmacys in place and refreshes the popup adapter,
                // so an open popup shows the reply.
                LocationUtil.getCurrentLocation(AdvancePaymentAty.this, new LocationUtil.LocationCallBack() {
                    @Override
                    public void onSuccess(Location location) {
                        getPharmacy(location.getLongitude(), location.getLatitude());
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.showShortToastSafe(msg);
                    }
                });
                CommonPopWindow.newBuilder()
                        .setView(R.layout.wxpersonal_address_popup)
                        .setAnimationStyle(R.style.popup_style)
                        .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setViewOnClickListener(this)
                        .setBackgroundDarkEnable(true)
                        .setBackgroundAlpha(0.7f)
                        .setBackgroundDrawable(new ColorDrawable(999999))
                        .build(AdvancePaymentAty.this)
                        .showAsBottom(et_yaodian);
            }
        });
        et_type.setOnClickListener(v -> {
            // The mode can only be chosen after a pharmacy. Choosing a pharmacy clears et_type,
            // and the prices depend on that pharmacy.
            if (TextUtils.isEmpty(et_yaodian.getText().toString())) {
                ToastUtils.showShortToastSafe("请先选择药店");
                return;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("门店自取");
            list.add("物流配送");
            // The option labels are exactly the strings the watcher below compares against, so the
            // chosen label reaching et_type's text drives the delivery or pickup branch.
            DialogUtils.showButtonSelectDialog(this, list, et_type, "取药方式");
        });
        //取药方式
        et_type.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For delivery it shows the address and fee rows and loads the default address.
                // That reply goes through getAddress, which then calls getFee.
                if ("物流配送".equals(s.toString())) {
                    ll_transport.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.VISIBLE);
                    //获取默认收货地址
                    getDefAddress();
                } else {
                    // Any other text, including the empty string set when a new pharmacy is
                    // picked, drops delivery. transPrice becomes 0, receiverId becomes null, and
                    // the total falls back to drugPrice alone.
                    ll_transport.setVisibility(View.GONE);
                    ll_address.setVisibility(View.GONE);
                    transPrice = 0.00;
                    receiverId = null;
                    tv_money.setText(FormatUtils.money_CN(Arith.add(transPrice, drugPrice)).replace("¥", ""));
                }
            }
        });
        //修改地址
        ll_address.setOnClickListener(v -> {
            // Opens the address picker with type 2 and from 1. The chosen Address returns through
            // onActivityResult with request code 101.
            Intent intent = new Intent();
            intent.putExtra("type", 2);
            intent.putExtra("from", 1);
            intent.setClass(this, SetFragmentActivity.class);
            startActivityForResult(intent, 101);
        });
        //去支付
        btn_pay.setOnClickListener(v -> {
            // Pressing pay does nothing unless both the pharmacy and the mode fields have text. No
            // message is shown otherwise.
            if (!TextUtils.isEmpty(et_yaodian.getText().toString().trim())
                    && !TextUtils.isEmpty(et_type.getText().toString().trim())) {
                createOrder();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // orderNumber is only set once createOrder succeeds, so the first resume skips this. Later
        // resumes, such as returning from the pay screen, query the payment state.
        if (!TextUtils.isEmpty(orderNumber))
            getPayInfo(orderNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 101 is handled. The picked address replaces the current
        // one and takes the same getAddress path as the default address, which also refetches the
        // fee.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    address = (Address) data.getSerializableExtra("data");
                    handler.sendEmptyMessage(getAddress);
                    break;
            }
        }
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
    public boolean darkTheme() {
        return true;
    }

    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        // Fills the pharmacy popup from the current pharmacys list. A click on a row records that
        // pharmacy and closes the popup.
        ImageView iv_close = view.findViewById(R.id.iv_close);
        RecyclerView rcy_phy = view.findViewById(R.id.rcy_phy);
        rcy_phy.setLayoutManager(new LinearLayoutManager(this));
        PharmacyRcyAdapter rcyAdapter = new PharmacyRcyAdapter(this, pharmacys);
        rcy_phy.setAdapter(rcyAdapter);
        pharmacyRcyAdapter = rcyAdapter;
        rcyAdapter.setOnItemClick(pharmacy -> {
            // A pick sets the drug price and the hospital and payment ids used later by getFee and
            // createOrder. For example, a pharmacy whose drug total is 20.0 sets drugPrice to 20.0
            // and the total label to that amount without ¥.
            et_yaodian.setText(pharmacy.getOrgName());
            tv_drugPrice.setText(FormatUtils.money_CN(pharmacy.getDrugTotalPrices()));
            hospitalId = pharmacy.getHospitalId();
            tv_money.setText(FormatUtils.money_CN(pharmacy.getDrugTotalPrices()).replace("¥", ""));
            drugPrice = pharmacy.getDrugTotalPrices();
            paymentId = pharmacy.getPaymentId();
            // Clearing the mode fires the watcher's non-delivery branch. Transport and receiver
            // are reset, and the user must choose pickup or delivery again for this pharmacy.
            et_type.setText("");
            mPopupWindow.dismiss();
        });
        iv_close.setOnClickListener(v -> {
            mPopupWindow.dismiss();
        });
    }

    private void getInfo(Long clinicId) {
        // The loading dialog opened here is closed in onFinish, which OkGo calls after both
        // success and error.
        showLoadingDialog();
        JsonObject body = new JsonObject();
        body.addProperty("clinicId", clinicId);
        // All requests except getPayInfo share one pattern. A ComJsonBean holds the uri and body,
        // is serialised, encrypted with EncryptUtils.enData, and posted with the stored token.
        // Code 1 means the encrypted "object" is decoded; 401 triggers re-login; any other code
        // toasts "message". Parse exceptions are printed and otherwise ignored.
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findOrderExamineById).setBody(body);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "OrderExamine");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonObject jsonObject = EncryptUtils.deObject(rootJsonObject, "object");
                                prescription = GsonUtils.JsonObjectToBean(jsonObject, Prescription.class);
                                handler.sendEmptyMessage(Success);
                            } else {
                                if (code == 401) {
                                    AppUtils.reLogin();
                                } else {
                                    ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * The body carries clinicId, the coordinates and an empty cityCode. Longitude is added before
     * latitude, matching the argument order.
     */
    private void getPharmacy(double longitude, double latitude) {
        JsonObject body = new JsonObject();
        body.addProperty("clinicId", clinicId);
        body.addProperty("longitude", longitude);
        body.addProperty("latitude", latitude);
        body.addProperty("cityCode", "");
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findPharmacy).setBody(body);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "OrderExamine");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonArray pharmacyArray = EncryptUtils.deArray(rootJsonObject, "object");
                                // Refills the pharmacy list in place and refreshes the popup
                                // adapter built on it, if any.
                                pharmacys.clear();
                                pharmacys.addAll(GsonUtils.JsonArrayToListBean(pharmacyArray, Pharmacy.class));
                                if (pharmacyRcyAdapter != null) {
                                    pharmacyRcyAdapter.notifyDataSetChanged();
                                }
                                // Success only rebinds the prescription's drug list; it does not
                                // touch the pharmacy views.
                                if (prescription != null) {
                                    handler.sendEmptyMessage(Success);
                                }
                            } else {
                                if (code == 401) {
                                    AppUtils.reLogin();
                                } else {
                                    ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取默认收货地址
    private void getDefAddress() {
        // No body is set on the bean here; only the uri is sent with the token.
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findStatusByUid);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "OrderExamine");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonObject jsonObject = EncryptUtils.deObject(rootJsonObject, "object");
                                address = GsonUtils.JsonObjectToBean(jsonObject, Address.class);
                                // A decoded address goes to getAddress, which fills the receiver
                                // row and starts the fee request.
                                handler.sendEmptyMessage(getAddress);
                            } else {
                                if (code == 401) {
                                    AppUtils.reLogin();
                                } else {
                                    ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                                    // On a server-side failure the add-address row is shown.
                                    // rl_person is left as it was.
                                    handler.sendEmptyMessage(FailAddress);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //创建订单
    private void createOrder() {
        // The order body combines the ids gathered earlier: paymentId and hospitalId from the
        // pharmacy pick, and receiverId from the address.
        JsonObject body = new JsonObject();
        body.addProperty("paymentId", paymentId);//paymentId
        body.addProperty("clinicId", clinicId);//处方单id
        // Needs getInfo to have succeeded first, since prescription is dereferenced here.
        body.addProperty("examineId", prescription.getExamineId());//检查单id
        body.addProperty("hospitalId", hospitalId);//医院id
        // In pickup mode receiverId is null. Gson's addProperty then stores a JSON null rather
        // than leaving the key out.
        body.addProperty("addrId", receiverId);//配送需要地址id
        // The type is read from et_type's tag, not its text, with "0" given to
        // FormatUtils.checkEmpty as the fallback.
        body.addProperty("takeMedicineType", FormatUtils.checkEmpty(et_type.getTag(), "0"));//取药方式类型 1-配送   0-自提
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.toPayment).setBody(body);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "OrderExamine");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonObject jsonObject = EncryptUtils.deObject(rootJsonObject, "object");
                                // Stored for the pay route and for the payment check in onResume.
                                orderNumber = GsonUtils.getKeyValue(jsonObject, "orderNumber").getAsString();
                                handler.sendEmptyMessage(OrderPay);
                            } else {
                                if (code == 401) {
                                    AppUtils.reLogin();
                                } else {
                                    ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The fee depends on both the chosen pharmacy (hospitalId) and the receiver address
     * (receiverId). Both are set before getAddress calls this.
     */
    private void getFee() {
        JsonObject body = new JsonObject();
        body.addProperty("clinicId", clinicId);//处方单id
        body.addProperty("hospitalId", hospitalId);//医院id
        body.addProperty("receiverId", receiverId);//收货地址id
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findDistributionFeeListByVo).setBody(body);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "OrderExamine");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonArray feeArray = EncryptUtils.deArray(rootJsonObject, "object");
                                // The new list replaces the old one and is summed in the
                                // getTransFeeSuccess branch.
                                distributionFees = GsonUtils.JsonArrayToListBean(feeArray, DistributionFee.class);
                                handler.sendEmptyMessage(getTransFeeSuccess);
                            } else {
                                if (code == 401) {
                                    AppUtils.reLogin();
                                } else {
                                    ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Checks whether the order was paid. A code of 1 closes the screen; otherwise it stays open
     * and, for codes other than 401, shows the server message.
     */
    private void getPayInfo(String orderNumber) {
        JsonObject body = new JsonObject();
        body.addProperty("orderNumber", orderNumber);
        // Unlike the other requests, the body is encrypted directly without a ComJsonBean wrapper.
        // It also carries the extra WXAPP-USER and FORM-ENCODE headers.
        OkGo.<String>post("https://pay.example/weixinapi/order/findNotifyPayment")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .headers("WXAPP-USER", null)
                .headers("FORM-ENCODE", "")
                .upJson(EncryptUtils.enData(body.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "notifyPayment");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                AdvancePaymentAty.this.finish();
                            } else {
                                if (code == 401) {
                                    AppUtils.reLogin();
                                } else {
                                    ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Collects whichever of the fine and coarse location permissions are missing. If none are
     * missing it reads the location at once; otherwise it requests them with code 2, which
     * onRequestPermissionsResult handles.
     */
    private void getLocation() {
        List<String> permissionList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //未开启定位权限
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionList.size() == 0) {
            //定位权限已经获取
            getLocationLL();
        } else {
            //未开启定位权限，开启定位
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 2);
            Log.d("*************", "没有定位权限");
        }
    }

    /**
     * Uses the best cached fix to load pharmacies. If no provider has a cached position, it only
     * shows a toast and logs the failure.
     */
    private void getLocationLL() {
        Log.d("*************", "获取定位权限1 - 开始");
        Location location = getLastKnownLocation();
        if (location != null) {
            getPharmacy(location.getLongitude(), location.getLatitude());

            String latAndLot = "纬度：" + location.getLatitude() + "   经度：" + location.getLongitude();
            Log.d("*************", "经纬度：" + latAndLot);
        } else {
            Toast.makeText(this, "位置信息获取失败", Toast.LENGTH_SHORT).show();
            Log.d("*************", "获取定位权限7 - 位置获取失败");
        }
    }

    // 获取最佳定位
    private Location getLastKnownLocation() {
        // Scans enabled providers only and skips those without a cached fix; it returns null when
        // none have one. getAccuracy is a radius in metres, so smaller wins: a 10 m GPS fix beats
        // a 40 m network fix.
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            // The permission lint is suppressed because both callers reach this only after the
            // location permissions are held or have just been granted.
            @SuppressLint("MissingPermission")
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // Only the first result in the array is checked. When both permissions were requested,
            // that is the result for fine location.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("*************", "同意定位权限");
                getLocationLL();
            } else {
                // 用户拒绝权限
                Toast.makeText(this, "未同意获取定位权限", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
