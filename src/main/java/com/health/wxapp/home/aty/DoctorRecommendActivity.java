/*
 * Shows doctors available for appointment in one department, filtered by a date the user picks
 * from a horizontal strip. getDate runs first and fetches the selectable dates. When it succeeds,
 * the first date is checked and getDoctor loads page one. Pull-to-refresh, load-more and date taps
 * all go back through getDoctor. Network callbacks only store results in fields (dateModelList,
 * doctors, count) and post a message code. The handler then updates the adapters and the
 * empty-state views, so results are applied through the main looper.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.DateRcyAdapter;
import com.health.wxapp.home.adapter.DoctorRcyAdapter;
import com.health.wxapp.home.bean.DateModel;
import com.health.wxapp.home.bean.DoctorBean;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.StringUtils;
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
 * Relies on BaseStatusAty to call bindLayout and initView before doBusiness, since doBusiness uses
 * the views that initView looks up.
 */
public class DoctorRecommendActivity extends BaseStatusAty {

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    /**
     * Message codes that the network callbacks send to handlerForRefresh; each code picks one
     * branch of the handler's switch.
     */
    private static final int refreshSuccess = 1, loadMorSuccess = 2, Fail = 3,getDateSuccess=4;

    private ImageView iv_back;
    private TextView tv_title, tv_no_data;
    private ImageView iv_no_data;

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView mRecyclerView, recyclerView_date;

    /**
     * Date string of the checked DateModel, sent as reservationDate; it stays null until the date
     * list arrives.
     */
    private String selectDate;

    /**
     * Built with no explicit Looper, so it binds to the thread that constructs the activity, which
     * is the UI thread; that is why view and adapter updates are funnelled through it.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A first page replaces the list with the fetched doctors; the empty image and
                // text show only when the adapter then holds zero items.
                case refreshSuccess:
                    adapter.setData(doctors);
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    if (adapter.getItemCount() == 0) {
                        iv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        iv_no_data.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                // A later page is appended to the rows already shown, so the empty state can
                // appear only if both old and new rows are empty.
                case loadMorSuccess:
                    adapter.addData(doctors);
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    if (adapter.getItemCount() == 0) {
                        iv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        iv_no_data.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Both refresh and load-more indicators are stopped here so neither spinner stays
                // running after an error; the rows already shown are kept.
                case Fail:
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    Toast.makeText(DoctorRecommendActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    if (adapter.getItemCount() == 0) {
                        iv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        iv_no_data.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                // With an empty date list no doctor request is made, so the doctor list stays in
                // its initial state.
                case getDateSuccess:
                    if(dateModelList.size()>0){
                        dateModelList.get(0).setCheck(true);
                        selectDate=dateModelList.get(0).getDate();
                        // The first date is checked to match selectPosition's initial value of 0,
                        // so tapping the first item does not start a duplicate request.
                        page=1;
                        showLoadingDialog();
                        getDoctor(page,size,false);
                    }
                    // Runs in both branches so that the date strip reflects whatever list the
                    // server returned, even an empty one.
                    adapter_date.setData(dateModelList);
                    break;
            }
            return true;
        }
    });

    private String beAdeptAt, dictType;
    private Long id;
    /**
     * count is the server's total number of doctors for the current query. page is 1-based, and
     * together with size it decides whether more pages exist.
     */
    private int count, page = 1, size = 8,selectPosition=0;
    private List<DoctorBean> doctors;
    private DoctorRcyAdapter adapter;

    private DateRcyAdapter adapter_date;
    /**
     * This list is replaced whole by each getDate response, and the date adapter is given this
     * same list on every selection change.
     */
    private List<DateModel> dateModelList=new ArrayList<>();

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_doctor_recommend;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    protected void initView() {
        // Each extra is read only if present, so a missing key leaves the field null rather than
        // setting a default; id is boxed Long for the same reason.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("beAdeptAt")) {
                beAdeptAt = getIntent().getStringExtra("beAdeptAt");
            }
            if (getIntent().getExtras().containsKey("dictType")) {
                dictType = getIntent().getStringExtra("dictType");
            }
            if (getIntent().getExtras().containsKey("id")) {
                id = getIntent().getLongExtra("id", 0L);
            }
        }

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("预约挂号");

        iv_no_data = findViewById(R.id.iv_no_data);
        tv_no_data = findViewById(R.id.tv_no_data);

        smartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        mRecyclerView = findViewById(R.id.recyclerView);
        recyclerView_date = findViewById(R.id.recyclerView_date);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView_date.setLayoutManager(manager1);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this).setShowBezierWave(false));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(getResources().getColor(R.color.main_blue)));
        // With this off, load-more cannot fire while fewer rows than fill the screen are shown,
        // for example a short first page.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh always restarts at page one and replaces the list; the selected date and
                // filters are kept.
                page = 1;
                getDoctor(page, size, false);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Another page is requested only while the total exceeds the rows covered so far.
                // With count 20 and size 8, page 2 covers 16 rows, so page 3 is fetched. At page
                // 3, 24 is not below 20, so the footer closes and a toast shows instead.
                if (count > page * size) {
                    page++;
                    getDoctor(page, size, true);
                } else {
                    refreshLayout.finishLoadMore();
                    ToastUtils.showShortToast("暂无更多数据");
                }
            }
        });
        // The date adapter is built here rather than in initView because its click handler needs
        // dateModelList, selectPosition and getDoctor.
        adapter_date = new DateRcyAdapter(this) {
            @Override
            public void itemClick(int i) {
                // Tapping the date that is already selected is ignored, which avoids reloading the
                // same page.
                if(selectPosition==i){
                    return;
                }
                selectPosition=i;
                // Exactly one DateModel is left checked, the tapped one, before the adapter is
                // refreshed.
                for(int j=0;j<dateModelList.size();j++){
                    if(j==i){
                        dateModelList.get(j).setCheck(true);
                    }else{
                        dateModelList.get(j).setCheck(false);
                    }
                }
                adapter_date.setData(dateModelList);
                // The new date resets paging to 1 and sends false for load-more, so the result
                // replaces the current doctor rows.
                selectDate=dateModelList.get(i).getDate();
                page=1;
                showLoadingDialog();
                getDoctor(page,size,false);
            }
        };

        adapter = new DoctorRcyAdapter(this);
        adapter.setType(1);
        adapter.setFrom("yygh");
        adapter.setDeptId(id);
        mRecyclerView.setAdapter(adapter);
        recyclerView_date.setAdapter(adapter_date);
        // Only dates are requested here; the first doctor request waits until the getDateSuccess
        // message arrives.
        getDate();
    }

    /**
     * Requests the dates on which the department given by id accepts appointments; the loading
     * dialog closes in onFinish whatever the outcome.
     */
    private void getDate() {
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deptId", id);
        jsonObject.addProperty("type", 1);
        // The request body is wrapped with its endpoint in a ComJsonBean, serialised, encrypted
        // with EncryptUtils.enData, then posted with the stored token as Authorization.
        ComJsonBean bean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.findDate);
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken())
          .upJson(EncryptUtils.enData(bean.toString()))
          .execute(new StringCallback() {
              @Override
              public void onSuccess(Response<String> response) {
                  try {
                      LogUtils.printJson("-->", response.body(), "date");
                      JsonObject obj = GsonUtils.getRootJsonObject(response.body());
                      int code = GsonUtils.getKeyValue(obj, "code").getAsInt();
                      // Code 1 means success. If the response has no object key, the previous
                      // dateModelList is kept and still posted.
                      if (code == 1) {
                          if (obj.has("object")) {
                              JsonArray array = EncryptUtils.deArray(obj, "object");
                              // The object field is decrypted as a JSON array before being mapped
                              // into DateModel beans.
                              dateModelList = GsonUtils.JsonArrayToListBean(array, DateModel.class);
                          }
                          handlerForRefresh.sendEmptyMessage(getDateSuccess);
                      } else if (code == 401) {
                          AppUtils.reLogin();
                      } else {
                          page--;
                          handlerForRefresh.sendEmptyMessage(Fail);
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                      handlerForRefresh.sendEmptyMessage(Fail);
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
     * The page parameter shadows the field of the same name. The isLoadingMor flag selects which
     * success message is posted, replace or append, and whether a failure steps the page back.
     */
    private void getDoctor(int page, int size, boolean isLoadingMor) {
        JsonObject jsonObject = new JsonObject();
        // beAdeptAt takes precedence: when both extras are set, only beAdeptAt is sent and
        // dictType is ignored; dictType goes out under the key deptType.
        if (!StringUtils.isEmpty(beAdeptAt)) {
            jsonObject.addProperty("beAdeptAt", beAdeptAt);
        } else if (!StringUtils.isEmpty(dictType)) {
            jsonObject.addProperty("deptType", dictType);
        }
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        // Doctors are filtered by the currently selected date and department together with the
        // stored hospital id.
        jsonObject.addProperty("reservationDate", selectDate);
        jsonObject.addProperty("deptId", id);
        jsonObject.addProperty("pageNo", page);
        jsonObject.addProperty("pageSize", size);
        // Same envelope as getDate: an encrypted ComJsonBean naming the doctor-page endpoint and
        // carrying the stored token.
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findDoctorPage).setBody(jsonObject);
        final String reqDate = selectDate;
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken())
          .upJson(EncryptUtils.enData(bean.toString()))
          .execute(new StringCallback() {
              @Override
              public void onSuccess(Response<String> response) {
                  if (!TextUtils.equals(reqDate, selectDate)) {
                      return;
                  }
                  try {
                      LogUtils.printJson("-->", response.body(), "doctor");
                      JsonObject obj = GsonUtils.getRootJsonObject(response.body());
                      int code = GsonUtils.getKeyValue(obj, "code").getAsInt();
                      if (code == 1) {
                          if (obj.has("object")) {
                              // Unlike the date response, object is decrypted as a single JSON
                              // object holding count and an optional list array.
                              JsonObject object = EncryptUtils.deObject(obj, "object");
                              // count is stored before the list is parsed, and the load-more
                              // listener later reads it to decide whether more pages remain.
                              count = GsonUtils.getKeyValue(object, "count").getAsInt();
                              if (object.has("list")) {
                                  JsonArray array = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                                  doctors = GsonUtils.JsonArrayToListBean(array, DoctorBean.class);
                              } else {
                                  doctors = new ArrayList<>();
                              }
                          } else {
                              doctors = new ArrayList<>();
                          }
                          // doctors is always replaced before the message is sent, with an empty
                          // list when none came back, so the handler never adds a stale page.
                          if (!isLoadingMor) {
                              handlerForRefresh.sendEmptyMessage(refreshSuccess);
                          } else {
                              handlerForRefresh.sendEmptyMessage(loadMorSuccess);
                          }
                      } else if (code == 401) {
                          AppUtils.reLogin();
                      } else {
                          // This decrements the field rather than the parameter, undoing the
                          // page++ from load-more so the same page can be asked for again.
                          if (isLoadingMor) {
                              DoctorRecommendActivity.this.page--;
                          }
                          handlerForRefresh.sendEmptyMessage(Fail);
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                      if (isLoadingMor) {
                          DoctorRecommendActivity.this.page--;
                      }
                      handlerForRefresh.sendEmptyMessage(Fail);
                  }
              }

              @Override
              public void onError(Response<String> response) {
                  super.onError(response);
                  if (!TextUtils.equals(reqDate, selectDate)) {
                      return;
                  }
                  if (isLoadingMor) {
                      DoctorRecommendActivity.this.page--;
                  }
                  handlerForRefresh.sendEmptyMessage(Fail);
              }

              // onFinish runs after every outcome, so the loading dialog opened by a date tap or
              // the first load always closes.
              @Override
              public void onFinish() {
                  super.onFinish();
                  closeLoadingDialog();
              }
          });
    }
}
