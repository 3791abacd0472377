/*
 * Lists a member's clinic items and lets the user pay for or refund them. There are two modes:
 * mode 0 loads every payable item in one request, and any other mode loads records a page at a
 * time within a chosen date range. Each network callback posts a message code to
 * handlerForRefresh, which updates the adapter and the refresh layout on the handler's thread and
 * then shows or hides the empty-state image. The checkIndex and checkOrder maps hold the current
 * selection; totalPrice, ids and orderNums are always rebuilt from them. The pay button sends the
 * selected order numbers to createOrder and opens the payment page with the order number returned.
 */
package com.health.wxapp.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.PaymentClinicRcyAdapter;
import com.health.wxapp.home.bean.PaymentClinic;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseFragment;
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
import com.health.zc.commonlibrary.utils.TimeUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门诊缴费及检查预约记录
 */
public class PaymentClinicFragment extends BaseFragment {

    /**
     * Message codes that the network callbacks post to handlerForRefresh; each one selects a
     * single branch of its switch.
     */
    private static final int refreshSuccess = 0x001;
    private static final int loadMorSuccess = 0x002;
    private static final int Fail = 0x003;
    private static final int orderPay = 0x004;

    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PaymentClinicRcyAdapter adapter;
    private ImageView iv_no_data;
    private CheckBox cbx_all; //全选
    private TextView tv_money;
    private Button btn_pay;
    /**
     * Bottom bar with the select-all box, total and pay button; it is shown only in mode 0.
     */
    private LinearLayout ll_total;
    /**
     * Date-range tabs tv_1 to tv_3; they are shown only when mParam is not 0.
     */
    private LinearLayout ll_date;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;

    /**
     * Items from the latest response only; each response replaces this list, so after a load-more
     * it holds just the newest page.
     */
    private List<PaymentClinic> mList;
    /**
     * Stays 0 until setMemberId is called and is sent with every list and order request.
     */
    private long memberId;
    private int count;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the fragment, so the view
     * updates below run there and not on the network callback's thread.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A refresh replaces the whole list, so every selection map, list and total is
                // reset as well; otherwise items from the old list could still be paid for.
                case refreshSuccess:
                    adapter.setCheck(-1);
                    adapter.setData((List<PaymentClinic>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    cbx_all.setChecked(false);
                    totalPrice = 0;
                    ids.clear();
                    checkIndex.clear();
                    orderNums.clear();
                    checkOrder.clear();
                    tv_money.setText("0");
                    break;
                case Fail:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                // A load-more appends to the adapter and leaves the existing selection and total
                // as they are.
                case loadMorSuccess:
                    adapter.setCheck(-1);
                    adapter.addData((List<PaymentClinic>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                // orderNumber was set by createOrder just before this message was posted, and it
                // is passed under the key "code".
                case orderPay:
                    Bundle bundle = new Bundle();
                    bundle.putString("code", orderNumber);
                    ARouterUtils.navigation("/wxpersonal/PayActivity", bundle);
                    break;
            }

            //设置无数据
            if (adapter.getItemCount() == 0) {
                // This runs after every message, including Fail and orderPay: an empty adapter
                // hides the list and, in mode 0, the total bar as well.
                if (mParam == 0) {
                    ll_total.setVisibility(View.GONE);
                }
                iv_no_data.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                if (mParam == 0) {
                    ll_total.setVisibility(View.VISIBLE);
                }
                iv_no_data.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });

    /**
     * Argument key read in onCreate; mParam stays -1 when no arguments are given, and -1 counts as
     * records mode because only 0 selects payment mode.
     */
    private static final String ARG_PARAM1 = "type";
    private int mParam = -1;

    /**
     * Pages are numbered from 1; with size 10, page 3 asks for items 21 to 30.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Both maps are keyed by the item's technologyId as a string, so selecting the same item twice
     * overwrites its entry and the total does not count it twice.
     */
    private Map<String, Double> checkIndex = new HashMap<>();
    private Map<String, String> checkOrder = new HashMap<>();
    /**
     * Totals are never updated one step at a time; they are summed again from checkIndex after
     * every change.
     */
    private double totalPrice = 0.00;
    private List<String> ids = new ArrayList<>();
    /**
     * Filled from checkOrder's values; createOrder sends this list to the server as cfxhs.
     */
    private List<String> orderNums = new ArrayList<>();
    /**
     * Starts six days before today, which matches the tv_1 tab; it is sent as ksrq.
     */
    private String fromTime = TimeUtils.dateAfterNum(TimeUtils.getDataNow(), -6);

    /**
     * The mode travels in the arguments bundle so that it survives when the fragment is recreated;
     * onCreate reads it back.
     */
    public static PaymentClinicFragment newInstance(int param) {
        PaymentClinicFragment fragment = new PaymentClinicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.wxhome_fragment_payment_clinic;
    }

    /**
     * adapter.setType and the mode-dependent visibility rely on mParam having already been read in
     * onCreate.
     */
    @Override
    public void initView(View mViews) {
        swipeRefreshLayout = $(mViews, R.id.swipe_refresh_layout);
        mRecyclerView = $(mViews, R.id.recyclerView);
        iv_no_data = $(mViews, R.id.iv_no_data);
        ll_total = $(mViews, R.id.ll_total);
        cbx_all = $(mViews, R.id.cbx_all);
        tv_money = $(mViews, R.id.tv_money);
        btn_pay = $(mViews, R.id.btn_pay);
        tv_1 = $(mViews, R.id.tv_1);
        tv_2 = $(mViews, R.id.tv_2);
        tv_3 = $(mViews, R.id.tv_3);
        ll_date = $(mViews, R.id.ll_date);

        tv_money.setText("0");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        MaterialHeader header = new MaterialHeader(getContext()).setShowBezierWave(false);
        swipeRefreshLayout.setRefreshHeader(header);
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Load-more stays off while the list does not fill the screen.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        adapter = new PaymentClinicRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        adapter.setType(mParam);
        // In mode 0 all items come in one request, so pull-to-refresh, load-more and the date tabs
        // are switched off.
        if (mParam == 0) {
            ll_total.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnableRefresh(false);
            swipeRefreshLayout.setEnableLoadMore(false);
            ll_date.setVisibility(View.GONE);
        } else {
            ll_total.setVisibility(View.GONE);
            swipeRefreshLayout.setEnableRefresh(true);
            swipeRefreshLayout.setEnableLoadMore(true);
            ll_date.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doBusiness(Context mContext) {

        // A pull refresh always goes back to page 1 and replaces the list.
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                getData(page, size, false);
            }
        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // This compares count (set by getData) with the rows already loaded; for example,
                // with count 25 and page 2, 25 > 20 loads page 3, and then 25 > 30 is false, so a
                // "no more data" toast is shown.
                if (count > (page * size)) {
                    getData(++page, size, true);
                } else {
                    refreshlayout.finishLoadMore();
                    Toast.makeText(getContext(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cbx_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        // A click listener is used here and not the checked-change one, because setChecked called
        // from checkItem or the handler does not fire a click, so only user taps select or clear
        // everything.
        cbx_all.setOnClickListener(v -> {
            if (cbx_all.isChecked()) {

                adapter.checkAll();
                {
                    // Adds every adapter row to the maps, using technologyId as the key; rows that
                    // share a technologyId end up as a single entry.
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        checkIndex.put("" + adapter.getData().get(i).getTechnologyId(), adapter.getData().get(i).getAmt());
                        checkOrder.put("" + adapter.getData().get(i).getTechnologyId(), adapter.getData().get(i).getOrderNum());
                    }
                    totalPrice = 0.0;
                    ids.clear();
                    orderNums.clear();
                    // The total is summed with Arith.add; for example, amounts 12.5 and 30 give
                    // 42.5, and each key is added to ids at the same time.
                    for (Map.Entry<String, Double> entry : checkIndex.entrySet()) {
                        totalPrice = Arith.add(totalPrice, entry.getValue());
                        ids.add(entry.getKey());
                    }
                    for (Map.Entry<String, String> entry : checkOrder.entrySet()) {
                        orderNums.add(entry.getValue());
                    }
                    // The text shows only the number, so the currency sign that money_CN produces
                    // is removed.
                    tv_money.setText(FormatUtils.money_CN(totalPrice).replace("¥", ""));
                }
            } else {
                // Unchecking clears the selection completely and sets the shown total back to 0.
                adapter.unCheckAll();
                checkIndex.clear();
                checkOrder.clear();
                totalPrice = 0.00;
                ids.clear();
                orderNums.clear();
                tv_money.setText(FormatUtils.money_CN(totalPrice).replace("¥", ""));
            }
        });

        adapter.setOnClick(new PaymentClinicRcyAdapter.onClick() {
            @Override
            public void checkItem(String id, double amt, String orderNum) {
                if (checkIndex.containsKey(id)) {
                    checkIndex.remove(id);
                    checkOrder.remove(id);
                } else {
                    checkIndex.put(id, amt);
                    checkOrder.put(id, orderNum);
                }
                // The select-all box is ticked only when the selection is not empty and the number
                // of entries equals the size of mList.
                if (checkIndex.size() > 0 && checkIndex.size() == mList.size()) {
                    cbx_all.setChecked(true);
                } else {
                    cbx_all.setChecked(false);
                }
                // Rebuilt the same way as in select-all, so the total, ids and orderNums always
                // match the maps.
                totalPrice = 0.0;
                ids.clear();
                orderNums.clear();
                for (Map.Entry<String, Double> entry : checkIndex.entrySet()) {
                    totalPrice = Arith.add(totalPrice, entry.getValue());
                    ids.add(entry.getKey());
                }
                for (Map.Entry<String, String> entry : checkOrder.entrySet()) {
                    orderNums.add(entry.getValue());
                }
                tv_money.setText(FormatUtils.money_CN(totalPrice).replace("¥", ""));
            }

            @Override
            public void RefundItem(Long id, String order) {
                // The refund request is sent only from the confirm button; id and order come
                // straight from the adapter callback.
                CommonDialog dialog=new CommonDialog(getContext(),"您是否申请退费？","确认","取消", CommonDialog.CONFIRM_TYPE);
                dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        dialog.cancel();
                        requestRefund(id, order);
                    }
                    @Override
                    public void doCancel() {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        btn_pay.setOnClickListener(v -> {
            // An empty ids list means nothing is selected, so no order request is made.
            if (ids.size() == 0) {
                ToastUtils.showShortToastSafe("请选择待缴费项目");
                return;
            }
            createOrder(ids);
        });

        // isFastClick drops repeated taps so that one tab press does not start several loads; each
        // tab marks itself green, resets the other two and reloads from page 1.
        tv_1.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            tv_1.setTextColor(getResources().getColor(R.color.green_26c));
            tv_2.setTextColor(getResources().getColor(R.color.font_333));
            tv_3.setTextColor(getResources().getColor(R.color.font_333));
            //从今日开始倒数6天
            fromTime = TimeUtils.dateAfterNum(TimeUtils.getDataNow(), -6);
            page = 1;
            getData(page, size, false);
        });
        tv_2.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            tv_1.setTextColor(getResources().getColor(R.color.font_333));
            tv_2.setTextColor(getResources().getColor(R.color.green_26c));
            tv_3.setTextColor(getResources().getColor(R.color.font_333));
            //从今日开始倒数一个月
            fromTime = TimeUtils.dateAfterNum(TimeUtils.getDataNow(), -30);
            page = 1;
            getData(page, size, false);
        });
        tv_3.setOnClickListener(v -> {
            if (AppUtils.isFastClick()) {
                return;
            }
            tv_1.setTextColor(getResources().getColor(R.color.font_333));
            tv_2.setTextColor(getResources().getColor(R.color.font_333));
            tv_3.setTextColor(getResources().getColor(R.color.green_26c));
            //从今日开始倒数三个月
            fromTime = TimeUtils.dateAfterNum(TimeUtils.getDataNow(), -90);
            page = 1;
            getData(page, size, false);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the mode here happens before initView uses it to configure the adapter and
        // layout.
        if (getArguments() != null) {
            mParam = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on resume only when nothing is selected, because a successful refresh
        // clears the selection and would throw away items the user had picked before leaving the
        // screen; and, as in ReportFragment, only once setMemberId has given a member, so an
        // empty reply for member 0 can't arrive after the member's own list and replace it.
        if (checkIndex.size() == 0 && memberId > 0) {
            page = 1;
            getData(1, size, false);
        }
    }


    //page、size、起始日期（参数：fromTime），判断type来请求接口（type==0调缴费接口，其余调检查检测接口）
    private void getData(int Page, int Size, boolean isLoadingMore) {
        ((BaseStatusAty) getActivity()).showLoadingDialog();
        // memberId and hospitalId are always sent; paging and the date range (ksrq to today as
        // jsrq) are added only in records mode.
        JsonObject object = new JsonObject();
        object.addProperty("memberId", memberId);
        object.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        if (mParam!=0) {
            object.addProperty("pageNo", Page);
            object.addProperty("pageSize", Size);
            object.addProperty("ksrq", fromTime);
            object.addProperty("jsrq", TimeUtils.getDataNow());
        }
        // Mode 0 calls the payment endpoint and every other mode calls the paged record endpoint.
        ComJsonBean bean = ComJsonBean.getInstance().setBody(object).setUri(mParam==0 ? NetConstants.findOfficePaymnt : NetConstants.findWxReipPage);
        // The request body is the ComJsonBean text passed through EncryptUtils.enData, and the
        // stored token goes in the Authorization header.
        OkGo.<String>post("https://backend.example/gateway").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(bean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        // Mode 0 expects "object" in every success; records mode treats a missing
                        // "object" as an empty page, so the empty-state image appears.
                        if (mParam == 0) {
                            JsonArray jsonArray = EncryptUtils.deArray(rootJsonObject, "object");
                            mList = GsonUtils.JsonArrayToListBean(jsonArray, PaymentClinic.class);
                        } else {
                            if (rootJsonObject.has("object")) {
                                JsonArray jsonArray = EncryptUtils.deArray(rootJsonObject, "object");
                                mList = GsonUtils.JsonArrayToListBean(jsonArray, PaymentClinic.class);
                            } else {
                                mList = new ArrayList<>();
                            }
                            // The reply is one page with no total: a full page may have more after it.
                            count = (Page - 1) * Size + mList.size() + (mList.size() == Size ? 1 : 0);
                        }
                        // isLoadingMore decides whether the handler replaces the list or appends
                        // to it.
                        if (!isLoadingMore) {
                            handlerForRefresh.obtainMessage(refreshSuccess, mList).sendToTarget();
                        } else {
                            handlerForRefresh.obtainMessage(loadMorSuccess, mList).sendToTarget();
                        }

                    } else if (code == 401) {
                        // On 401 the user is sent to log in again and no handler message is
                        // posted.
                        AppUtils.reLogin();

                    } else {
                        if (isLoadingMore) {
                            --page;
                        }
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    // Parse errors are handled like a server failure: the spinners stop and a
                    // toast is shown.
                    e.printStackTrace();
                    if (isLoadingMore) {
                        --page;
                    }
                    handlerForRefresh.sendEmptyMessage(Fail);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (isLoadingMore) {
                    --page;
                }
                handlerForRefresh.sendEmptyMessage(Fail);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // the fragment may have been detached while the request ran
                if (getActivity() != null) ((BaseStatusAty) getActivity()).closeLoadingDialog();
            }
        });
    }

    /**
     * Set only by a successful createOrder, and read by the orderPay branch and getOrderNumber.
     */
    private String orderNumber;  //订单号
    private void createOrder(List<String> id) {
        ((BaseStatusAty) getHoldingActivity()).showLoadingDialog();
        JsonObjectBuilder builder1 = new JsonObjectBuilder();
        // Only the order numbers are sent; reipsType is fixed at 0, and memberId and hospitalId
        // match the list request.
        builder1.append("cfxhs", GsonUtils.ListToJsonArray(orderNums));
        builder1.append("reipsType", 0);
        builder1.append("memberId", memberId);
        builder1.append("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean bean = ComJsonBean.getInstance().setBody(builder1.get()).setUri(NetConstants.reipeCreateOrder);
        OkGo.<String>post("https://backend.example/gateway").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(bean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "创建订单");
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    String message = GsonUtils.getKeyValue(rootJsonObject, "message").getAsString();
                    // The payment page opens only when the reply carries "object" with an
                    // orderNumber; a bare success does nothing visible.
                    if (code == 1) {
                        if (rootJsonObject.has("object")) {
                            JsonObject jsonObj = EncryptUtils.deObject(rootJsonObject, "object");
                            orderNumber = GsonUtils.getKeyValue(jsonObj, "orderNumber").getAsString();
                            handlerForRefresh.sendEmptyMessage(orderPay);
                        }
                    } else if (code == 2 || code == 3) {
                        ToastUtils.showShortToastSafe(message);
                    } else if (code == 401) {
                        AppUtils.reLogin();

                    } else {
                        ToastUtils.showShortToastSafe(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getHoldingActivity() != null) ((BaseStatusAty) getHoldingActivity()).closeLoadingDialog();
            }
        });
    }

    /**
     * Uses adapter, so it must be called after initView; it reloads page 1 for the new member, and
     * the old selection stays until that refresh succeeds.
     */
    public void setMemberId(long id,String name) {
        this.memberId = id;
        page = 1;
        adapter.setMemberId(id);
        adapter.setMemberName(name);
        getData(page,size,false);
    }

    /**
     * 申请退款接口
     */
    private void requestRefund(long id,String order){
        ((BaseStatusAty) getHoldingActivity()).showLoadingDialog();
        // businessId is the id from the adapter and orderNumber is its order string, both passed
        // on from RefundItem.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("businessId",id);
        jsonObject.addProperty("orderNumber",order);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.applyRefund).setBody(jsonObject);
        OkGo.<String>post("https://backend.example/gateway").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(bean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    String message = GsonUtils.getKeyValue(rootJsonObject, "message").getAsString();
                    // Success and failure both just show the server's message; the list is not
                    // reloaded here.
                    if (code == 1) {
                        ToastUtils.showShortToastSafe(message);
                    }else if (code == 401) {
                        AppUtils.reLogin();
                    }else {
                        ToastUtils.showShortToastSafe(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getHoldingActivity() != null) ((BaseStatusAty) getHoldingActivity()).closeLoadingDialog();
            }
        });
    }

    /**
     * Returns the last order number created here, or null if no order has been created yet.
     */
    public String getOrderNumber() {
        return orderNumber;
    }
}
