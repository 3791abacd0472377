/*
 * Shows the follow-up consultation and renewal records of one family member in a paged,
 * pull-to-refresh list, and lets the user switch which member is shown. On start it fetches the
 * default person, whose id becomes memberId and triggers loading of page 0. Tapping the patient
 * label fetches all members and opens a bottom popup to pick another. Each request is posted with
 * the stored token and an encrypted body. Each callback only stores parsed results in fields and
 * sends a message code to the handler, which updates the adapter, the refresh layout and the
 * empty-state image. The page, size and count fields decide when load-more may ask for another
 * page.
 */
package com.health.wxapp.online.aty;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.bean.DefaultPerson;
import com.health.wxapp.home.bean.Members;
import com.health.wxapp.online.R;
import com.health.wxapp.online.adapter.FurtherConsultRcyAdapter;
import com.health.wxapp.online.bean.MemberClinic;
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
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.CommonPopWindow;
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
import java.util.List;

/**
 * @Description:   复诊续方列表
 */
public class FurtherConsultationAty extends BaseStatusAty implements CommonPopWindow.ViewClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_patient;
    /**
     * Holds every record shown; a refresh replaces its data, while a load-more appends to it.
     */
    private FurtherConsultRcyAdapter adapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private ImageView iv_no_data;

    /**
     * Id of the member whose records are requested; set first from the default person, then from
     * the popup selection.
     */
    private long memberId;
    private DefaultPerson defaultPerson;
    /**
     * Filled by getMembers before the Success message; its order must match list so a popup
     * position maps to the same member.
     */
    private List<Members> members;
    /**
     * Only the page parsed by the latest getData response, not the whole list shown.
     */
    private List<MemberClinic> memberClinics;
    /**
     * Message codes shared by the network callbacks and the handler; the handler's switch picks
     * the UI step by these values.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int defaultSuccess = 3;
    private static final int refreshSuccess = 4;
    private static final int loadMorSuccess = 5;
    private static final int refFail = 7;
    /**
     * Created as a field during construction, so messages are handled on that thread's looper and
     * UI changes stay on that thread. Callbacks only write fields and send a code; this callback
     * reads those fields.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case Success:
                    // A reply that lands after the screen is gone opens no popup on its window.
                    if (isDestroyed()) break;
                    // Rebuilds the popup's names from members in the same order, so popup position
                    // i is members.get(i).
                    list.clear();
                    for (int i = 0; i < members.size(); i++) {
                        list.add(members.get(i).getName());
                    }
                    // The popup's content is built later in getChildView, the ViewClickListener
                    // callback this activity supplies, which reads the list filled just above.
                    CommonPopWindow.newBuilder().setView(R.layout.sb_popup).setAnimationStyle(R.style.popup_style).setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setViewOnClickListener(FurtherConsultationAty.this).setBackgroundDarkEnable(true).setBackgroundAlpha(0.7f).setBackgroundDrawable(new ColorDrawable(999999)).build(FurtherConsultationAty.this).showAsBottom(tv_patient);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case defaultSuccess:
                    // The default person's id must be stored before getData, because getData sends
                    // memberId in its body.
                    memberId = defaultPerson.getId();
                    tv_patient.setText(FormatUtils.checkEmpty(defaultPerson.getName()));
                    page = 0;
                    getData(page, size, false);
                    break;
                case refreshSuccess:
                    // A refresh replaces the adapter's data; both finish calls run so whichever
                    // gesture started the request stops its animation.
                    adapter.setData(memberClinics);
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    // Load-more appends the newly fetched page to what is already shown.
                    adapter.addData(memberClinics);
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    break;
                case refFail:
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    Toast.makeText(FurtherConsultationAty.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after every message code, including Fail, so the empty image shows exactly when
            // the adapter has no items.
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
     * Names shown in the popup; shared between the handler, which fills it, and getChildView,
     * which binds it.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Page index sent as pageNo; set to 0 for a fresh load and raised by load-more.
     */
    private int page = 0;
    /**
     * Records per page; also used with page in the load-more check.
     */
    private int size = 8;
    /**
     * Total record count reported by the last successful getData response.
     */
    private int count;

    @Override
    protected int bindLayout() {
        return R.layout.wxonline_aty_further_consultion;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("复诊续方");

        tv_patient = findViewById(R.id.tv_patient);
        mRecyclerView = findViewById(R.id.recyclerView);
        iv_no_data = findViewById(R.id.iv_no_data);
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Stops load-more from starting when the items do not fill the screen.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Created here, before any request can answer, because the handler calls adapter methods
        // and getItemCount.
        adapter = new FurtherConsultRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts from page 0 and replaces the list.
                page = 0;
                getData(page, size, false);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Asks for another page only while the server's total exceeds the records covered
                // so far. With count 20 and size 8 the check passes at page 0 and 1 (20 > 8, 16),
                // raising page to 2; at page 2 it fails, since 20 is not above 24.
                if (count > (page + 1) * size) {
                    page++;
                    getData(page, size, true);
                } else {
                    refreshlayout.finishLoadMore();
                    ToastUtils.showShortToast("暂无更多数据");
                }
            }
        });

        // Fetches the member list anew on each tap; the popup opens only after it arrives.
        tv_patient.setOnClickListener(v -> getMembers());

        // Starts the chain: default person, then the first page of that person's records.
        getDefaultPerson();
    }

    /*定制某些弹出窗口*/
    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        ImageView iv_close = view.findViewById(R.id.iv_close);
        Button btn_addPt = view.findViewById(R.id.btn_addPt);
        ListView selectorView = view.findViewById(R.id.selectorView);
        selectorView.setDivider(new ColorDrawable(getResources().getColor(R.color.green_26c)));
        selectorView.setDividerHeight(1);
        // Binds the names built by the Success branch; position here equals the index into
        // members.
        selectorView.setAdapter(new ArrayAdapter(this, R.layout.simple_list_itme, list));
        selectorView.setOnItemClickListener((parent, view1, position, id) -> {
            tv_patient.setText(list.get(position));
            // Switching member resets paging and reloads from page 0 as a refresh, replacing the
            // old member's records.
            memberId = members.get(position).getId();
            page = 0;
            getData(page, size, false);
            mPopupWindow.dismiss();
        });

        iv_close.setOnClickListener(v -> mPopupWindow.dismiss());
        // With six or more names the add-member button is hidden, so the popup then offers only
        // selection.
        if (list.size() >= 6) {
            btn_addPt.setVisibility(View.GONE);
        }
        btn_addPt.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
        });
    }

    /**
     * Sends memberId, page and size; isLoadingMore decides whether the handler replaces or
     * appends. On code 1 it stores count and the parsed page, using an empty list when the
     * response has no list key.
     */
    private void getData(final int Page, final int Size, final boolean isLoadingMore) {
        JsonObject paramsInfo = new JsonObject();
        paramsInfo.addProperty("memberId", memberId);
        paramsInfo.addProperty("pageNo", Page);
        paramsInfo.addProperty("pageSize", Size);
        // The request body is the shared bean's string, encrypted, and sent as JSON with the
        // stored token as Authorization.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findWxMemberClinicByMap).setBody(paramsInfo);
        PostRequest request = OkGo.<String>post("https://clinic-app.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "doctor");
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    // Code 1 means success; 401 sends the user to log in again and no message is
                    // sent to the handler.
                    if (code == 1) {
                        JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                        count = GsonUtils.getKeyValue(object, "count").getAsInt();
                        // A missing list key yields an empty page rather than keeping the previous
                        // page's records.
                        if (object.has("list")) {
                            JsonArray data = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                            memberClinics = GsonUtils.JsonArrayToListBean(data, MemberClinic.class);
                        } else {
                            memberClinics = new ArrayList<>();
                        }
                        if (!isLoadingMore) {
                            handler.sendEmptyMessage(refreshSuccess);
                        } else {
                            handler.sendEmptyMessage(loadMorSuccess);
                        }
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        if (isLoadingMore) {
                            page--;
                        }
                        handler.sendEmptyMessage(refFail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isLoadingMore) {
                        page--;
                    }
                    handler.sendEmptyMessage(refFail);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (isLoadingMore) {
                    page--;
                }
                handler.sendEmptyMessage(refFail);
            }

            // onFinish runs after success or error, so the loading dialog is closed either way.
            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }
        });
    }

    /**
     * Loads all members without a body; on success the handler builds the name list and shows the
     * popup, on other codes or exceptions it shows a failure toast.
     */
    private void getMembers() {
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList);
        PostRequest request = OkGo.<String>post("https://clinic-app.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "members");
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        JsonArray deArray = EncryptUtils.deArray(rootJsonObject, "object");
                        members = GsonUtils.JsonArrayToListBean(deArray, Members.class);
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
     * 获得默认就诊人
     */
    private void getDefaultPerson() {
        JsonObject paramsInfo = new JsonObject();
        paramsInfo.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findDefaultPerson).setBody(paramsInfo);
        PostRequest request = OkGo.<String>post("https://clinic-app.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "defaultPerson");
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                        // The decrypted object replaces the encrypted one in the root so toBean
                        // can read it under the same key.
                        rootJsonObject.add("object", object);
                        defaultPerson = GsonUtils.toBean(rootJsonObject, "object", DefaultPerson.class);
                        handler.sendEmptyMessage(defaultSuccess);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        // On other codes the server's own message is shown; no default person is
                        // set, so no records load.
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Fail);
                }
            }
        });
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }
}
