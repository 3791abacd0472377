/*
 * Shows a fee record for one visit. On start it reads identifiers and display values from the
 * launching Intent, posts an encrypted query, and fills a list plus a header of labels. Each
 * network callback only stores its parsed result in a field and sends a message code. The Handler
 * then updates the views, so paymentRecord and records are the state shared between the two. A
 * second, detailed query fills the same views from a single PaymentRecord and adds a discount
 * line. Tapping the pay button creates an order from recordId; when an order number comes back, it
 * opens the payment screen and closes this one.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.PayDetailRcyAdapter;
import com.health.wxapp.home.bean.PaymentRecord;
import com.health.wxapp.home.bean.PaymentRecord2;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.Arith;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用明细
 */
public class PaymentRecordsActivity extends BaseStatusAty {
    private ImageView iv_back;
    private RecycleViewForScroll recyclerView;
    /**
     * Both the Success and recordsSuccess branches fill tv_jzr, tv_money and tv_orderNum, but only
     * Success fills tv_doc, tv_time and tv_discount.
     */
    private TextView tv_title, tv_jzr, tv_money, tv_doc, tv_orderNum, tv_time, tv_discount;
    private Button btn_pay;
    private String recordId;
    private int status;
    /**
     * Success shows ll_ys and ll_time and recordsSuccess hides them, so whichever query answered
     * last decides whether the doctor and time rows appear.
     */
    private LinearLayout ll_time, ll_ys;
    private PayDetailRcyAdapter adapter;
    private PaymentRecord paymentRecord;
    /**
     * Set by the getRecords callback just before recordsSuccess is sent, and read only inside the
     * Handler.
     */
    private List<PaymentRecord2> records;
    private String sjh, jzr;
    /**
     * Defaults to 0 when the Intent has no "je" extra, so the amount label then shows a formatted
     * zero.
     */
    private double je;
    private String payId;// 订单id
    /**
     * Defaults to 0 when absent and is sent unchanged in the getRecords query body.
     */
    private long memberId;
    private String orderNumber;// 创建订单返回的

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_payment_records;
    }

    /**
     * These are the message codes the Handler switches on. Each network callback sends exactly one
     * of them, or none when it calls reLogin or, outside getRecords, throws.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int orderPay = 3;
    private static final int recordsSuccess = 4;

    /**
     * After a request, this Handler is the only place that touches the views. Codes outside the
     * four cases fall through the switch and are still reported as handled by returning true.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // 费用明细
                    tv_jzr.setText("就诊人：" + FormatUtils.checkEmpty(paymentRecord.getMemberName()));
                    tv_money.setText(FormatUtils.money_CN(paymentRecord.getAmt()));
                    tv_orderNum.setText("交易流水号：" + FormatUtils.checkEmpty(paymentRecord.getOrderNum()));
                    tv_doc.setText(FormatUtils.checkEmpty(paymentRecord.getDoctorName()) + "（" + FormatUtils.checkEmpty(paymentRecord.getDepartments()) + "）");
                    tv_time.setText(FormatUtils.checkEmpty(paymentRecord.getCreateTime()));


                    // The discount line is set only when the detail has items; otherwise
                    // tv_discount keeps its earlier text.
                    if (paymentRecord.getList() != null && paymentRecord.getList().size() > 0) {
                        // 优惠金额 = 明细合计 - 实付金额
                        double zje = 0;
                        for (int i = 0; i < paymentRecord.getList().size(); i++) {
                            zje = Arith.add(zje, paymentRecord.getList().get(i).getAmt());
                        }
                        // Example: items of 30 and 20 add up to 50, and with a paid amount of 45
                        // the label reads 5.0元, because the double is joined into the string
                        // without money formatting.
                        double yhje = Arith.sub(zje, paymentRecord.getAmt());
                        tv_discount.setText("平台优惠：" + yhje + "元");
                    }

                    // setData receives the list even when it is null or empty, since only the
                    // discount step above is guarded.
                    adapter.setData(paymentRecord.getList());
                    ll_ys.setVisibility(View.VISIBLE);
                    ll_time.setVisibility(View.VISIBLE);

                    break;

                // recordsSuccess hides btn_pay and Success never shows it again, so once records
                // have loaded the pay button stays hidden.
                case recordsSuccess:
                    // 费用记录
                    adapter.setRecords(records);
                    tv_jzr.setText("就诊人：" + FormatUtils.checkEmpty(jzr));
                    tv_money.setText(FormatUtils.money_CN(je));
                    tv_orderNum.setText("交易流水号：" + FormatUtils.checkEmpty(sjh));

                    ll_ys.setVisibility(View.GONE);
                    ll_time.setVisibility(View.GONE);
                    btn_pay.setVisibility(View.GONE);

                    break;

                // Fail is sent for response codes other than 1 and 401, and for parse exceptions
                // in getRecords; other parse exceptions are just printed and produce no toast.
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;

                // The order number saved by createOrder is passed under the key "code", and
                // finish() removes this screen so going back skips it.
                case orderPay:
                    Bundle bundle = new Bundle();
                    bundle.putString("code", orderNumber);
                    ARouterUtils.navigation("/wxpersonal/PayActivity", bundle);
                    finish();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void initView() {
        // Finds every view that the Handler and doBusiness use later; a view missing from the
        // layout would leave its field null.
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener((View v) -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("费用记录");
        recyclerView = $(R.id.recyclerView);
        tv_jzr = $(R.id.tv_jzr);
        tv_money = $(R.id.tv_money);
        tv_orderNum = $(R.id.tv_orderNum);
        tv_doc = $(R.id.tv_doc);
        tv_time = $(R.id.tv_time);
        btn_pay = $(R.id.btn_pay);
        tv_discount = $(R.id.tv_discount);
        ll_time = $(R.id.ll_time);
        ll_ys = $(R.id.ll_ys);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // String extras are null when absent; recordId is used only to build the order id list.
        recordId = getIntent().getStringExtra("id");
        status = getIntent().getIntExtra("status", -1);
        memberId = getIntent().getLongExtra("memberId", 0);
        sjh = getIntent().getStringExtra("sjh");
        payId = getIntent().getStringExtra("payId");
        jzr = getIntent().getStringExtra("jzr");
        je = getIntent().getDoubleExtra("je", 0);


        // 设置管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
        recyclerView.setLayoutManager(layoutManager);
        // 初始化适配器
        adapter = new PayDetailRcyAdapter(this);
        recyclerView.setAdapter(adapter);
        // Only getRecords is started here, so on opening the screen is filled through the
        // recordsSuccess branch.
        getRecords();

        btn_pay.setOnClickListener((View v) -> {
            // The click does nothing until the detail query has set paymentRecord.
            if (paymentRecord == null) return;
            List<String> ids = new ArrayList<>();
            // Joining with "" turns a missing id into the text "null", so the list always holds
            // exactly one string.
            ids.add("" + recordId);
            createOrder(ids);
        });

    }

    // 查询费用明细
    private void getData(long technologyId) {

        JsonObject data = new JsonObject();
        data.addProperty("technologyId", technologyId);
        // Here hospitalId is the fixed string "1", while getRecords reads it from PrefUtils.
        data.addProperty("hospitalId", "1");

        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(data).setUri(NetConstants.findMtByTechnologyId);

        // The body and endpoint are wrapped in ComJsonBean, serialized, and passed through
        // EncryptUtils.enData before upload; the token travels in the Authorization header.
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject result = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(result, "code").getAsInt();
                            // Code 1 means the "object" field holds encrypted data that deObject
                            // turns back into JSON, and 401 starts a new login without sending any
                            // message to the Handler.
                            if (code == 1) {
                                JsonObject data = EncryptUtils.deObject(result, "object");

                                // The field is written before the message is queued, so the
                                // Handler always reads the newly parsed record.
                                paymentRecord = GsonUtils.JsonObjectToBean(data, PaymentRecord.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {// 无权限,重登录
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });
    }



    // 查询费用记录
    private void getRecords() {

        // Every filter comes from the Intent extras read in doBusiness, so a missing string extra
        // is sent as JSON null.
        JsonObject data = new JsonObject();
        data.addProperty("sjh", sjh);
        data.addProperty("memberId", memberId);
        data.addProperty("payId", payId);
        data.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());

        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(data).setUri(NetConstants.findPaymentDetail);

        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject result = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(result, "code").getAsInt();
                            if (code == 1) {
                                // Unlike getData, this response carries an array, which deArray
                                // decodes and which is then mapped to PaymentRecord2 items.
                                JsonArray array = EncryptUtils.deArray(result, "object");

                                records = GsonUtils.JsonArrayToListBean(array, PaymentRecord2.class);
                                handler.sendEmptyMessage(recordsSuccess);
                            } else if (code == 401) {// 无权限,重登录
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

    // 创建订单
    private void createOrder(List<String> ids) {
        // The dialog opened here is closed in onFinish, which OkGo calls after both success and
        // error, so every exit path dismisses it.
        showLoadingDialog();

        JsonObjectBuilder builder = new JsonObjectBuilder();
        // The ids end up as a JSON array under the "ids" key of the request body.
        builder.append("ids", GsonUtils.ListToJsonArray(ids));


        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(builder.get()).setUri(NetConstants.reipeCreateOrder);

        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "创建订单");
                            JsonObject result = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(result, "code").getAsInt();
                            // The message is read before the code is checked because every branch
                            // other than success shows it.
                            String msg = GsonUtils.getKeyValue(result, "message").getAsString();
                            if (code == 1) {
                                // A success without an "object" field sends no message, so the
                                // screen stays open once the dialog closes.
                                if (result.has("object")) {
                                    JsonObject data = EncryptUtils.deObject(result, "object");
                                    orderNumber = GsonUtils.getKeyValue(data, "orderNumber").getAsString();
                                    handler.sendEmptyMessage(orderPay);

                                }
                            } else if (code == 2 || code == 3) {
                                ToastUtils.showShortToastSafe(msg);
                            } else if (code == 401) {// 无权限,重登录
                                AppUtils.reLogin();
                            } else {
                                // 其他情况提示
                                ToastUtils.showShortToastSafe(msg);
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
     * These give fixed answers to the base class's status-bar hooks, so the screen's bar handling
     * changes only if these return values change.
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
