/*
 * Lists doctors in a paged, pull-to-refresh list, choosing one of three server queries from the
 * long extras the launching Intent carries: a keyword search, a query by serviceId, or a query by
 * clinicId. Every request wraps a JSON body in ComJsonBean with an endpoint URI, encrypts it, and
 * posts it with the stored token. Each callback decrypts the "object" field, stores the total in
 * count and the page in doctors, then messages handlerForRefresh, which replaces or appends the
 * adapter data and toggles the empty-state image. In clinic mode, getFirstDoctor must finish
 * before getDataByClinic runs, so the single first doctor heads the list.
 */
package com.health.wxapp.home.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.DoctorRcyAdapter;
import com.health.wxapp.home.bean.DoctorBean;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity state is shared between the refresh, load-more and text listeners and the network
 * callbacks, which all read and write page, count and doctors.
 */
public class FindDoctorActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_search;
    private ImageView iv_no_data;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView mRecyclerView;
    private DoctorRcyAdapter adapter;
    /**
     * Message codes for handlerForRefresh: refreshSuccess replaces the list, loadMorSuccess
     * appends to it, and Fail only shows a toast.
     */
    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;
    /**
     * Holds the latest page parsed by a callback; the handler reads it right after the message is
     * sent, so each response overwrites the previous one.
     */
    private List<DoctorBean> doctors;
    /**
     * Total number of matching doctors as reported by the last successful response; the load-more
     * listener compares it with page * size to decide whether to ask for another page.
     */
    private int count;
    private LinearLayout ll_find_by_positionType, ll_find_by_hospital, ll_find_by_dept;
    private TextView tv_count, tv_more_doctor;
    private LinearLayout ll_count;
    /**
     * A value of zero means the extra was absent; doBusiness tests these values against zero to
     * pick the query mode.
     */
    private long serviceId;
    private long clinicId;
    private long memberId;

    /**
     * Built as a field initializer, so it is bound to the looper of the thread constructing the
     * activity. Every branch ends both the refresh and the load-more animations, whichever one
     * started the request.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshSuccess:
                    adapter.setData(doctors);
                    // Shows the number of rows the adapter now holds, not the server's count.
                    tv_count.setText(FormatUtils.checkEmpty(adapter.getItemCount()));
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    break;
                case loadMorSuccess:
                    adapter.addData(doctors);
                    tv_count.setText(FormatUtils.checkEmpty(adapter.getItemCount()));
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    break;
                case Fail:
                    ToastUtils.showShortToast("获取数据失败");
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    break;
            }
            // Runs after every message, Fail included, so a failed first load with an empty
            // adapter shows the no-data image and hides the list.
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
     * page is the 1-based page number sent as pageNo; size is the fixed page size of 8 rows per
     * request.
     */
    private int page = 1;
    private int size = 8;
    private int searchSeq;
    /**
     * Set in clinic mode, where createInqCon later gives serviceId a value too.
     */
    private boolean byClinic;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_find_doctor;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("找医生");
        et_search = findViewById(R.id.et_search);
        iv_no_data = findViewById(R.id.iv_no_data);
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        ll_find_by_positionType = findViewById(R.id.ll_find_by_positionType);
        ll_find_by_hospital = findViewById(R.id.ll_find_by_hospital);
        ll_find_by_dept = findViewById(R.id.ll_find_by_dept);
        tv_count = findViewById(R.id.tv_count);
        ll_count = findViewById(R.id.ll_count);
        tv_more_doctor = findViewById(R.id.tv_more_doctor);
        mRecyclerView = findViewById(R.id.recyclerView);

        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // Load more is disabled while the rows do not fill the screen, so a short first page never
        // triggers a second request by itself.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Only extras that are present overwrite the ids; missing ones keep their zero default.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("serviceId"))
                serviceId = getIntent().getLongExtra("serviceId", 0);
            if (getIntent().hasExtra("memberId"))
                memberId = getIntent().getLongExtra("memberId", 0);
            if (getIntent().hasExtra("clinicId"))
                clinicId = getIntent().getLongExtra("clinicId", 0);
        }

        // Pull-to-refresh goes back to page 1 of the screen's own query; in clinic mode the first
        // doctor heads the list again.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                if (byClinic) {
                    adapter.setData(new ArrayList<>());
                    getFirstDoctor();
                } else getPage(false);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The test uses the page already loaded. With count 10 and size 8, load more fires
                // at page 1 (8 < 10), then stops at page 2 (16 ≥ 10).
                if (count > page * size) {
                    page++;
                    getPage(true);
                } else {
                    refreshlayout.finishLoadMore();
                    ToastUtils.showShortToast("暂无更多数据");
                }
            }
        });
        adapter = new DoctorRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // serviceId wins over clinicId when both are given; with neither, the screen stays in
        // plain search mode with the search box visible.
        if (serviceId != 0) {
            et_search.setVisibility(View.GONE);
            ll_count.setVisibility(View.VISIBLE);
            tv_title.setText("推荐医生");
            // The adapter receives the member and service ids and a type (0 here, 2 in clinic
            // mode) before any data arrives.
            adapter.setMemberId(memberId);
            adapter.setServiceId(serviceId);
            adapter.setType(0);
            // The first service-mode page goes through getDataByService with isLoadingMore false, so it
            // replaces the list.
            getDataByService(page, size, false);
        } else if (clinicId != 0) {
            et_search.setVisibility(View.GONE);
            ll_count.setVisibility(View.VISIBLE);
            tv_title.setText("推荐医生");
            byClinic = true;
            adapter.setMemberId(memberId);
            adapter.setType(2);
            // Both requests start together. createInqCon later supplies the adapter's serviceId,
            // while getFirstDoctor fills the list and then chains getDataByClinic.
            getFirstDoctor();
            createInqCon();
        } else getData(page, size, false);

        // Every edit, including clearing the box, resets to page 0 and sends a new search; no
        // debounce is applied, so each keystroke is a request.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                page = 1;
                getData(page, size, false);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the unspecified or search IME actions that also carry a key event trigger a
                // search and are consumed; every other action returns false so the system handles
                // it.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (null != event) {
                        page = 1;
                        getData(page, size, false);
                        return true;
                    }
                } else {
                    return false;
                }
                return false;
            }
        });
        // These rows only open other screens and pass no extras; the hospital row gets no click
        // handler here.
        tv_more_doctor.setOnClickListener(v -> startActivity(new Intent(this, DoctorRecommendActivity.class)));
        ll_find_by_positionType.setOnClickListener(v -> startActivity(new Intent(this, SelectPositionActivity.class)));
        ll_find_by_dept.setOnClickListener(v -> startActivity(new Intent(this, SelectDeptActivity.class)));
    }

    /**
     * Asks for page in the screen's mode: the clinic's doctors, the consultation's doctors or the
     * keyword search.
     */
    private void getPage(boolean isLoadingMore) {
        if (byClinic) getDataByClinic(page, size, isLoadingMore);
        else if (serviceId != 0) getDataByService(page, size, isLoadingMore);
        else getData(page, size, isLoadingMore);
    }

    /**
     * Builds the search body. keyWord is added only when the trimmed search text is non-empty, so
     * a blank box asks the server for all doctors.
     */
    private void getData(int Page, int Size, final boolean isLoadingMore) {
        JsonObject datas = new JsonObject();
        datas.addProperty("pageNo", Page);
        datas.addProperty("pageSize", Size);
        // The trimmed text is read twice: once for the emptiness test and once for the value.
        if (!"".equals(et_search.getText().toString().trim()))
            datas.addProperty("keyWord", et_search.getText().toString().trim());
        ComJsonBean bean = ComJsonBean.getInstance().
                setUri(NetConstants.findDoctorByKbawFindDoctorVo).
                setBody(datas);
        final int seq = ++searchSeq;
        // The token from PrefUtils goes in the Authorization header, and the whole ComJsonBean
        // string is encrypted before being sent as the JSON body.
        OkGo.<String>post("https://service.example/api").
                headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(bean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != searchSeq) return;
                try {
                    LogUtils.printJson("-->", response.body(), "search");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    // Code 1 means success. Code 401 calls AppUtils.reLogin and posts no handler
                    // message. Any other code goes to the failure branch.
                    if (code == 1) {
                        // The payload under "object" arrives encrypted and must be decrypted
                        // before count and list can be read.
                        JsonObject datas = EncryptUtils.deObject(jsonObject, "object");
                        count = GsonUtils.getKeyValue(datas, "count").getAsInt();
                        // A response without "list" still counts as success, and an empty list is
                        // delivered to the handler.
                        if (datas.has("list")) {
                            JsonArray doctorArray = GsonUtils.getKeyValue(datas, "list").getAsJsonArray();
                            doctors = GsonUtils.JsonArrayToListBean(doctorArray, DoctorBean.class);
                        } else {
                            doctors = new ArrayList<>();
                        }

                        // isLoadingMore decides whether the handler replaces the rows (refresh or
                        // new search) or appends them (load more).
                        if (!isLoadingMore) {
                            handlerForRefresh.sendEmptyMessage(refreshSuccess);
                        } else {
                            handlerForRefresh.sendEmptyMessage(loadMorSuccess);
                        }
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        // On a server error after a load more, page is stepped back by one, so
                        // the next load more asks for the same page number again.
                        if (isLoadingMore) page--;
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isLoadingMore) page--;
                    handlerForRefresh.sendEmptyMessage(Fail);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (seq != searchSeq) return;
                if (isLoadingMore) page--;
                handlerForRefresh.sendEmptyMessage(Fail);
            }
        });
    }

    /**
     * Same response handling as getData, but it queries by serviceId plus the hospital id stored
     * in PrefUtils and sends no keyword.
     */
    private void getDataByService(int Page, int Size, final boolean isLoadingMore) {
        JsonObject datas = new JsonObject();
        datas.addProperty("pageNo", Page);
        datas.addProperty("pageSize", Size);
        datas.addProperty("serviceId", serviceId);
        datas.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean bean = ComJsonBean.getInstance().
                setUri(NetConstants.findDoctorByMainSuit).
                setBody(datas);
        OkGo.<String>post("https://service.example/api").
                headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(bean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "search");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {
                        JsonObject datas = EncryptUtils.deObject(jsonObject, "object");
                        count = GsonUtils.getKeyValue(datas, "count").getAsInt();
                        if (datas.has("list")) {
                            JsonArray doctorArray = GsonUtils.getKeyValue(datas, "list").getAsJsonArray();
                            doctors = GsonUtils.JsonArrayToListBean(doctorArray, DoctorBean.class);
                        } else {
                            doctors = new ArrayList<>();
                        }
                        if (!isLoadingMore) {
                            handlerForRefresh.sendEmptyMessage(refreshSuccess);
                        } else {
                            handlerForRefresh.sendEmptyMessage(loadMorSuccess);
                        }
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        if (isLoadingMore) page--;
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Queries by clinicId and the stored hospital id. Its only caller is getFirstDoctor's
     * onFinish, which passes isLoadingMore true so these rows append after the first doctor.
     */
    private void getDataByClinic(int Page, int Size, final boolean isLoadingMore) {
        JsonObject datas = new JsonObject();
        datas.addProperty("pageNo", Page);
        datas.addProperty("pageSize", Size);
        datas.addProperty("clinicId", clinicId);
        datas.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean bean = ComJsonBean.getInstance().
                setUri(NetConstants.findDoctorByClinicId).
                setBody(datas);
        OkGo.<String>post("https://service.example/api").
                headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(bean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "search");
                    JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                    if (code == 1) {
                        JsonObject datas = EncryptUtils.deObject(jsonObject, "object");
                        count = GsonUtils.getKeyValue(datas, "count").getAsInt();
                        if (datas.has("list")) {
                            JsonArray doctorArray = GsonUtils.getKeyValue(datas, "list").getAsJsonArray();
                            doctors = GsonUtils.JsonArrayToListBean(doctorArray, DoctorBean.class);
                        } else {
                            doctors = new ArrayList<>();
                        }
                        if (!isLoadingMore) {
                            handlerForRefresh.sendEmptyMessage(refreshSuccess);
                        } else {
                            handlerForRefresh.sendEmptyMessage(loadMorSuccess);
                        }
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        if (isLoadingMore) page--;
                        handlerForRefresh.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Sends the clinic, member and a fixed type of 2 to the createInqCon endpoint, then stores the
     * serviceId from the reply in the field and the adapter. A loading dialog stays up until
     * onFinish.
     */
    private void createInqCon() {
        showLoadingDialog();
        JsonObject datas = new JsonObject();
        // The key spellings here differ from the clinicId key used elsewhere and are sent exactly
        // as written.
        datas.addProperty("clinicid", clinicId);
        datas.addProperty("meberId", memberId);
        datas.addProperty("type", 2);
        ComJsonBean bean = ComJsonBean.getInstance()
                .setUri(NetConstants.createInqCon)
                .setBody(datas);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "创建主诉");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            // Replaces the encrypted "object" with its decrypted form in place, so
                            // getJsonObject below reads plain fields.
                            jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            // message is read before the code check, so a reply without "message"
                            // fails even on success and skips the serviceId update.
                            String message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();
                            if (code == 1) {
                                JsonObject jsonObject_Obj = GsonUtils.getJsonObject(jsonObject, "object");
                                serviceId = GsonUtils.getKeyValue(jsonObject_Obj, "serviceId").getAsLong();
                                adapter.setServiceId(serviceId);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else ToastUtils.showShortToastSafe(message);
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
     * Fetches one doctor for the clinic and appends it as a single bean through the adapter's
     * addData overload.
     */
    private void getFirstDoctor() { //根据科室获取首位医生
        showLoadingDialog();
        JsonObject datas = new JsonObject();
        datas.addProperty("clinicId", clinicId);
        datas.addProperty("service", 2);
        ComJsonBean bean = ComJsonBean.getInstance()
                .setUri(NetConstants.findDoctorDtoByClinicId)
                .setBody(datas);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(bean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "创建主诉");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            String message = GsonUtils.getKeyValue(jsonObject, "message").getAsString();
                            if (code == 1) {
                                // The decrypted object is mapped directly to one DoctorBean rather
                                // than to a list.
                                JsonObject jsonObject_object = EncryptUtils.deObject(jsonObject, "object");
                                DoctorBean doctorBean = GsonUtils.JsonObjectToBean(jsonObject_object, DoctorBean.class);
                                adapter.addData(doctorBean);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // onFinish runs after both success and failure, so getDataByClinic is always
                    // requested, even when no first doctor was added.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        getDataByClinic(page, size, true);
                        closeLoadingDialog();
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
