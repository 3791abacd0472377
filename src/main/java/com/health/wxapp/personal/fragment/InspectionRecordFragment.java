/*
 * Shows a paged list of inspection appointments for one member and runs the actions on each entry:
 * delete, reschedule, refund and cancel. Each server call builds a ComJsonBean with an endpoint
 * URI and an optional body or params. The bean is serialized, passed through EncryptUtils.enData
 * and posted with the stored token as the Authorization header. Replies with code 1 succeed, and
 * 401 calls AppUtils.reLogin. List results are stored in fields and then handed to
 * handlerForRefresh, which updates the adapter, stops the refresh animations and opens the
 * reschedule popups. Rescheduling runs in a fixed order: pick an appointment, fetch its open
 * dates, pick a date in a calendar popup, fetch that date's slots, pick a slot in a second popup,
 * and submit.
 */
package com.health.wxapp.personal.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.DateDetailRcyAdapter;
import com.health.wxapp.personal.adapter.DateGvAdapter;
import com.health.wxapp.personal.adapter.InsRecordRcyAdapter;
import com.health.wxapp.personal.bean.InsAppoint;
import com.health.wxapp.personal.bean.InsDate;
import com.health.wxapp.personal.bean.InsDateDetail;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.CommonPopWindow;
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Also acts as the CommonPopWindow.ViewClickListener for both reschedule popups, so getChildView
 * receives each inflated popup and fills it by its layout id.
 */
public class InspectionRecordFragment extends BaseFragment implements CommonPopWindow.ViewClickListener {

    /**
     * Bundle key under which newInstance stores the int that onCreate reads back into mParam.
     */
    private static final String ARG_PARAM1 = "type";
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private InsRecordRcyAdapter adapter;
    /**
     * One-based page number of the last page requested. Pull-to-refresh, onResume, setMemberId and
     * every successful action reset it to 1, and load-more advances it.
     */
    private int page = 1;
    /**
     * Page size, sent as pageSize and also used with count to decide whether another page exists.
     */
    private int size = 10;
    /**
     * Total record count reported by the server in the last successful list reply, compared
     * against page * size on load-more.
     */
    private int count;
    /**
     * Member whose appointments are listed, sent as params.memberId. It stays 0 until setMemberId
     * is called.
     */
    private long memberId;

    /**
     * Only the newest page returned by getData, written in the network callback just before a
     * message is sent. The handler then either replaces the adapter data with it or appends it.
     */
    private List<InsAppoint> mList;
    /**
     * Open dates for the appointment being rescheduled, filled by getDate and read by requestData
     * when the calendar popup is built.
     */
    private List<InsDate> insDate;
    /**
     * Slot groups for the chosen date, filled by getDateDetail. The detail popup uses index 0 for
     * the upper list and index 1 for the lower list, so it needs at least two entries.
     */
    private List<InsDateDetail> insDateDetail;
    /**
     * Appointment chosen for rescheduling. It is set before getDate runs and is read later by both
     * popups for the item id, appointment id and member id.
     */
    private InsAppoint insAppoint;
    private ImageView iv_no_data;

    /**
     * Message codes for handlerForRefresh. The network callbacks send them after storing their
     * result in a field, and the handler reads that field; the list messages carry their page.
     */
    private static final int refreshSuccess = 0X001;
    private static final int loadMorSuccess = 0X002;
    private static final int Fail = 0X003;
    private static final int DateSuccess = 0X004;
    private static final int DetailSuccess = 0X005;


    /**
     * Built with only a Callback, so it handles messages on the looper of the thread that created
     * the fragment. All adapter, view and popup work from the network replies is therefore done
     * there.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // First page or a reload: replaces the whole list. Both refresh and load-more are
                // finished because either gesture may have started the request.
                case refreshSuccess:
                    adapter.setData((List<InsAppoint>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();

                    break;
                // Next page: appends the message's page to the rows already shown instead of replacing them.
                case loadMorSuccess:
                    adapter.addData((List<InsAppoint>) msg.obj);
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    break;
                // Covers error codes other than 1 and 401 from the list call, and parse
                // exceptions; it only stops the animations and shows a toast.
                case Fail:
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                // Sent once getDateDetail has stored insDateDetail. The popup is filled in
                // getChildView under R.layout.date_detail_popup.
                case DetailSuccess:
                    CommonPopWindow.newBuilder()
                            .setView(R.layout.date_detail_popup)
                            .setAnimationStyle(R.style.popup_style)
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(InspectionRecordFragment.this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(getContext())
                            .showAsBottom(getView());
                    break;
                // Sent once getDate has stored insDate. getChildView builds the calendar grid from
                // it under R.layout.date_popup.
                case DateSuccess:
                    CommonPopWindow.newBuilder()
                            .setView(R.layout.date_popup)
                            .setAnimationStyle(R.style.popup_style)
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(InspectionRecordFragment.this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(getContext())
                            .showAsBottom(getView());
                    break;
            }
            // Runs after every message, the popup ones included, so the empty-state image always
            // matches the adapter's current row count.
            if (adapter.getItemCount() == 0) {
                iv_no_data.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                iv_no_data.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });
    /**
     * Value of the "type" argument, or -1 when no arguments were given; initView passes mParam + 1
     * to the adapter.
     */
    private int mParam = -1;


    public InspectionRecordFragment() {
    }

    /**
     * Factory that stores param in the arguments Bundle so it survives re-creation, where onCreate
     * reads it back.
     */
    public static InspectionRecordFragment newInstance(int param) {
        InspectionRecordFragment fragment = new InspectionRecordFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        // The layout must contain swipe_refresh_layout, recyclerView and iv_no_data, which
        // initView looks up.
        return R.layout.wxpersonal_fragment_prescription;
    }

    /**
     * Wires the list, the refresh header and footer, and the adapter. Pagination and item
     * listeners are attached later in doBusiness.
     */
    @Override
    public void initView(View mRootView) {
        swipeRefreshLayout = $(mRootView, R.id.swipe_refresh_layout);
        mRecyclerView = $(mRootView, R.id.recyclerView);
        iv_no_data = $(mRootView, R.id.iv_no_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setShowBezierWave(false));
        swipeRefreshLayout.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Load-more cannot be triggered while the rows do not yet fill the screen.
        swipeRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        adapter = new InsRecordRcyAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        // Gives the adapter the type shifted by one: the default -1 becomes 0 and an argument of 0
        // becomes 1.
        adapter.setType(mParam + 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam keeps -1.
        if (getArguments() != null) {
            mParam = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        // Pull-to-refresh always restarts at page 1 and replaces the list.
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
                // Asks for another page only while the total exceeds what has been requested so
                // far. With count 25 and size 10: page 1 gives 10 < 25, so page 2 loads; page 2
                // gives 20 < 25, so page 3 loads; page 3 gives 30, which is not below 25, so the
                // footer stops and a toast is shown.
                if (count > page * size) {
                    page++;
                    getData(page, size, true);
                } else {
                    refreshlayout.finishLoadMore();
                    Toast.makeText(getContext(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Routes the four row buttons to the matching server call. The row passes an appointment
        // id to delete and an order id to refund and cancel.
        adapter.setItemBtnClick(new InsRecordRcyAdapter.ItemBtnClick() {
            @Override
            public void Del(Long id) {
                del(id);
            }

            @Override
            public void Change(InsAppoint appoint) {
                // Remembered before the date query, because the callbacks of both popups read it
                // after the reply arrives.
                insAppoint = appoint;
                getDate(appoint.getItemId());
            }

            @Override
            public void Refund(Long orderId) {
                refund(orderId);
            }

            @Override
            public void Cancel(Long orderId) {
                cancel(orderId);
            }
        });
    }


    /**
     * Reloads page 1 each time the fragment resumes, so the list reflects changes made on other
     * screens; as in ReportFragment, only once setMemberId has given a member, so an empty reply
     * for member 0 can't arrive after the member's own list and replace it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (memberId > 0) {
            page = 1;
            getData(1, size, false);
        }
    }


    /**
     * Called by CommonPopWindow with the inflated popup content. The layout id selects which of
     * the two reschedule popups to populate.
     */
    @Override
    public void getChildView(PopupWindow mPopupWindow, View mContentView, int mLayoutResId) {
        // Calendar popup for the current month. Its title shows the current year and the one-based
        // month.
        if (mLayoutResId == R.layout.date_popup) {
            ImageView iv_close = mContentView.findViewById(R.id.iv_close);
            TextView textView = mContentView.findViewById(R.id.textview);
            GridView gv_data = mContentView.findViewById(R.id.gv_data);
            Calendar calendar = Calendar.getInstance();
            int years = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            textView.setText(years + "年" + month + "月");
            DateGvAdapter dateGvAdapter = new DateGvAdapter(getContext());
            gv_data.setAdapter(dateGvAdapter);
            // requestData reads insDate, so this popup is only built after getDate has stored it.
            dateGvAdapter.setData(requestData());
            gv_data.setOnItemClickListener((parent, view, position, id) -> {
                // Only cells whose status is 1 react to a tap. Blank padding cells and days with
                // no matching server date keep the status InsDate gives them and are ignored.
                if (dateGvAdapter.getItem(position).getStatus() == 1) {
                    getDateDetail(insAppoint.getItemId(), dateGvAdapter.getItem(position).getDate());
                    mPopupWindow.dismiss();
                }
            });
            iv_close.setOnClickListener(v -> mPopupWindow.dismiss());
        } else if (mLayoutResId == R.layout.date_detail_popup) {
            ImageView iv_close = mContentView.findViewById(R.id.iv_close);
            TextView textView = mContentView.findViewById(R.id.textview);
            TextView tv_am = mContentView.findViewById(R.id.tv_am);
            TextView tv_pm = mContentView.findViewById(R.id.tv_pm);
            RecycleViewForScroll rcy_am = mContentView.findViewById(R.id.rcy_am);
            RecycleViewForScroll rcy_pm = mContentView.findViewById(R.id.rcy_pm);
            LinearLayoutManager LinearLayout1 = new LinearLayoutManager(getContext());
            LinearLayout1.setOrientation(RecyclerView.VERTICAL);
            LinearLayoutManager LinearLayout2 = new LinearLayoutManager(getContext());
            LinearLayout2.setOrientation(RecyclerView.VERTICAL);
            rcy_am.setLayoutManager(LinearLayout1);
            rcy_pm.setLayoutManager(LinearLayout2);
            DateDetailRcyAdapter amAdapter = new DateDetailRcyAdapter(getContext());
            DateDetailRcyAdapter pmAdapter = new DateDetailRcyAdapter(getContext());
            rcy_am.setAdapter(amAdapter);
            rcy_pm.setAdapter(pmAdapter);
            // Each adapter gets its group's slots, its date and the appointment's item id.
            amAdapter.setData(insDateDetail.get(0).getDetails());
            pmAdapter.setData(insDateDetail.get(1).getDetails());
            amAdapter.setDate(insDateDetail.get(0).getDate());
            pmAdapter.setDate(insDateDetail.get(1).getDate());
            amAdapter.setId(insAppoint.getItemId());
            pmAdapter.setId(insAppoint.getItemId());
            amAdapter.setType(1);
            pmAdapter.setType(1);
            // Picking a slot in the first group submits that group's date together with the slot's
            // resource id and time range. It then closes the popup; the list reloads when the
            // server accepts.
            amAdapter.setItemClick(new DateDetailRcyAdapter.ItemClick() {
                @Override
                public void Change(InsDateDetail.DetailsBean bean) {
                    JsonObject object = new JsonObject();
                    object.addProperty("date", insDateDetail.get(0).getDate());
                    object.addProperty("ItemResourceId", bean.getItemResourceId());
                    object.addProperty("startTime", bean.getStartTime());
                    object.addProperty("endTime", bean.getEndTime());
                    object.addProperty("memberId", insAppoint.getMemberId());
                    // The appointment id goes into the URI, and the chosen slot goes in the body.
                    change(insAppoint.getId(), object);
                    mPopupWindow.dismiss();
                }
            });
            pmAdapter.setItemClick(new DateDetailRcyAdapter.ItemClick() {
                @Override
                public void Change(InsDateDetail.DetailsBean bean) {
                    JsonObject object = new JsonObject();
                    object.addProperty("date", insDateDetail.get(1).getDate());
                    object.addProperty("ItemResourceId", bean.getItemResourceId());
                    object.addProperty("startTime", bean.getStartTime());
                    object.addProperty("endTime", bean.getEndTime());
                    object.addProperty("memberId", insAppoint.getMemberId());
                    change(insAppoint.getId(), object);
                    mPopupWindow.dismiss();
                }
            });
            iv_close.setOnClickListener(v -> mPopupWindow.dismiss());
            textView.setText("预约时段");
            // Header text joins the group's date, week and apm values with spaces.
            tv_am.setText(insDateDetail.get(0).getDate() + " " + insDateDetail.get(0).getWeek() + " " + insDateDetail.get(0).getApm());
            tv_pm.setText(insDateDetail.get(1).getDate() + " " + insDateDetail.get(1).getWeek() + " " + insDateDetail.get(1).getApm());
        }
    }


    /**
     * 获取数据
     */
    private void getData(int pageNo, int pageSize, boolean isLoadingMore) {

        // Requests one page of the member's appointments. The reply is stored in mList and count,
        // and a message tells the handler whether to replace or append. The body has the form
        // {pageNo, pageSize, params: {memberId}}.
        JsonObjectBuilder builder = new JsonObjectBuilder();
        JsonObject params = new JsonObject();
        params.addProperty("memberId", memberId);
        builder.append("pageNo", pageNo);
        builder.append("pageSize", pageSize);
        builder.append("params", params);

        // The list query sends its JSON through setBody, while the date queries use setParams.
        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setBody(builder.get()).setUri(NetConstants.appointPage);

        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    // Only code 1 carries data, and its "object" is passed through
                    // EncryptUtils.deObject before count and list are read.
                    if (code == 1) {
                        JsonObject data = EncryptUtils.deObject(rootJsonObject, "object");
                        count = GsonUtils.getKeyValue(data, "count").getAsInt();
                        // A reply without "list" yields an empty page rather than an exception, so
                        // the empty-state image shows.
                        if (data.has("list")) {
                            JsonArray jsonArray = GsonUtils.getKeyValue(data, "list").getAsJsonArray();
                            mList = GsonUtils.JsonArrayToListBean(jsonArray, InsAppoint.class);
                        } else {
                            mList = new ArrayList<>();
                        }
                        // The caller's flag picks the message: false replaces the rows and true
                        // appends them.
                        if (!isLoadingMore) {
                            handlerForRefresh.obtainMessage(refreshSuccess, mList).sendToTarget();
                        } else {
                            handlerForRefresh.obtainMessage(loadMorSuccess, mList).sendToTarget();
                        }
                    } else {
                        // 401 goes straight to re-login without a handler message, so any running
                        // refresh animation is not finished here.
                        if (code == 401) {//token过期
                            AppUtils.reLogin();
                        } else {
                            // Rolls back the page advanced by onLoadMore, so the next load-more
                            // asks for the same page again.
                            if (isLoadingMore) page--;
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures finish the animations and show a toast, and step a
                    // load-more page back.
                    if (isLoadingMore) page--;
                    handlerForRefresh.sendEmptyMessage(Fail);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (isLoadingMore) page--;
                handlerForRefresh.sendEmptyMessage(Fail);
            }
        });
    }

    /**
     * 预约删除
     **/
    private void del(long id) {
        ((BaseStatusAty) getHoldingActivity()).showLoadingDialog();
        // The appointment id is appended to the delete URI, and no body is set.
        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.delAppointment + id);
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        ToastUtils.showShortToastSafe("删除成功");
                        // After a delete the list reloads from page 1, so the removed row
                        // disappears and count is updated.
                        page = 1;
                        getData(page, size, false);
                    } else if (code == 401) {//token过期
                        AppUtils.reLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onFinish runs after the request completes, on success or error, so the loading
            // dialog opened at the start always closes.
            @Override
            public void onFinish() {
                super.onFinish();
                // the fragment may have been detached while the request ran
                if (getHoldingActivity() != null) ((BaseStatusAty) getHoldingActivity()).closeLoadingDialog();
            }
        });
    }

    /**
     * 预约改期
     **/
    private void change(long id, JsonObject object) {
        ((BaseStatusAty) getHoldingActivity()).showLoadingDialog();
        // The reschedule URI carries the appointment id, and the body is the slot object built in
        // the popup.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.reschedule + id).setBody(object);
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        // An accepted reschedule reloads page 1. Other codes except 401 are
                        // ignored without a message.
                        page = 1;
                        getData(page, size, false);
                    } else if (code == 401) {//token过期
                        AppUtils.reLogin();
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
     * 申请退款
     **/
    private void refund(long orderId) {
        ((BaseStatusAty) getHoldingActivity()).showLoadingDialog();
        // Refund sends the order id in the JSON body rather than in the URI.
        JsonObject object = new JsonObject();
        object.addProperty("orderId", orderId);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.orapplyRefund).setBody(object);
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        ToastUtils.showShortToastSafe("取消成功");
                        page = 1;
                        getData(page, size, false);
                    } else if (code == 401) {//token过期
                        AppUtils.reLogin();
                    } else {
                        // For refund, cancel and both date queries, any code other than 1 or 401
                        // shows the server's "message" text.
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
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
     * 取消预约
     **/
    private void cancel(long orderId) {
        ((BaseStatusAty) getHoldingActivity()).showLoadingDialog();
        JsonObject object = new JsonObject();
        object.addProperty("orderId", orderId);
        // Cancel appends the order id to the URI and sets no body on the bean.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.orderCancel + orderId);
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        ToastUtils.showShortToastSafe("取消成功");
                        page = 1;
                        getData(page, size, false);
                    } else if (code == 401) {//token过期
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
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
     * Switching members resets to page 1 and reloads at once.
     */
    public void setMemberId(long memberId) {
        this.memberId = memberId;
        page = 1;
        getData(page, size, false);
    }

    /**
     * 查询改期时间
     */
    private void getDate(long id) {
        // The item id is sent as a one-element JSON array of its decimal string, for example 42
        // becomes ["42"].
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.append("itemId", GsonUtils.ListToJsonArray(Arrays.asList(id + "")));
        // The date query passes its JSON through setParams, not setBody.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.appointDate).setParams(builder.get());
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "appointDate");
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        // Stores the dates before the message is sent, because the calendar popup
                        // built on DateSuccess reads insDate.
                        insDate = GsonUtils.toList(rootJsonObject, "object", InsDate.class);
                        handlerForRefresh.sendEmptyMessage(DateSuccess);
                    } else if (code == 401) {//token过期
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询改期时间段
     **/
    private void getDateDetail(long id, String date) {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        // Like getDate, but with a second one-element array holding the date string chosen in the
        // calendar.
        builder.append("itemId", GsonUtils.ListToJsonArray(Arrays.asList(id + "")));
        builder.append("date", GsonUtils.ListToJsonArray(Arrays.asList(date)));
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.appointDateDetails).setParams(builder.get());
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "appointDateDetail");
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        // Stored before DetailSuccess is sent, because the slot popup reads
                        // entries 0 and 1.
                        insDateDetail = GsonUtils.toList(rootJsonObject, "object", InsDateDetail.class);
                        handlerForRefresh.sendEmptyMessage(DetailSuccess);
                    } else if (code == 401) {//token过期
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the cells of the current month's calendar. Leading blank cells, created with
     * InsDate(0), push day 1 under its weekday column when the columns run Sunday to Saturday.
     * Each day then copies status, date, week, weekStr and month from the first insDate entry
     * whose month and day match.
     */
    public ArrayList<InsDate> requestData() {
        //构建当月日历的日期列表，前面用空白日期补齐到对应星期
        ArrayList<InsDate> dayList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Day 0 of the current month normalizes to the last day of the previous month, so
        // DAY_OF_WEEK gives that day's weekday, from 1 for Sunday to 7 for Saturday.
        calendar.set(year, month - 1, 0);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // The weekday of that last day equals the number of blanks needed, except Saturday (7),
        // which means the month starts on Sunday and needs none. For example, a month starting on
        // Wednesday follows a Tuesday (3), giving three blanks.
        if (week > 6) {
            week = 0;
        }
        for (int i = 0; i < week; i++) {
            InsDate dayBean = new InsDate(0);
            dayList.add(dayBean);
        }

        // Adds one cell per day, numbered 1 up to the month's length.
        for (int i = 0; i < getMonthLastDay(year, month); i++) {
            InsDate dayBean = new InsDate(i + 1);

            // Linear scan for each day, and only entries in the current month match. Entries for
            // other months are never shown, and days without a match keep their defaults.
            for (int j = 0; j < insDate.size(); j++) {
                if (insDate.get(j).getMonth() == month && insDate.get(j).getDay() == i + 1) {
                    dayBean.setStatus(insDate.get(j).getStatus());
                    dayBean.setDate(insDate.get(j).getDate());
                    dayBean.setWeek(insDate.get(j).getWeek());
                    dayBean.setWeekStr(insDate.get(j).getWeekStr());
                    dayBean.setMonth(insDate.get(j).getMonth());
                    break;
                }
            }
            dayList.add(dayBean);
        }
        return dayList;
    }

    /**
     * 获取月的最后一天
     */
    private int getMonthLastDay(int year, int month) {
        // Finds the number of days in the month by moving to day 1 and rolling the date back one.
        // roll wraps within the month without changing it, so a 30-day month yields 30 and a
        // 31-day month yields 31.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }

}
