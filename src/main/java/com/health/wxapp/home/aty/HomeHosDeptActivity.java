/*
 * Shows a vertical list of departments for the dict type passed in the launching intent, and opens
 * a department detail screen when one is tapped. initView reads the intent extras and wires the
 * views, and doBusiness creates the adapter that the network callbacks later fill. Every onResume
 * refetches the list through getMenu. getMenu posts an encrypted request, hands the decoded
 * departments to the adapter and then signals handlerForRefresh. handlerForRefresh swaps between
 * the no-data image and the list according to how many items the adapter holds.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.HosDeptRcyAdapter;
import com.health.wxapp.home.bean.HosBean;
import com.health.wxapp.home.bean.HosDept;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 科室选择界面
 */
public class HomeHosDeptActivity extends BaseStatusAty {
    /**
     * Created in doBusiness; the response callbacks and handlerForRefresh both read it, so they
     * assume doBusiness has already run.
     */
    private HosDeptRcyAdapter adapter;
    private ImageView iv_back;
    private ImageView iv_no_data;
    private TextView tv_title;
    private EditText et_search;
    private LinearLayout ll_count;
    private TextView tv_count;
    private RecyclerView mRecyclerView;
    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;
    private List<HosBean> hospitals;
    /**
     * Built during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity, which for an Android activity is the main thread; view visibility
     * changes therefore happen there.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only a Fail message shows the toast; every other what value falls straight through
            // to the visibility check below.
            if (msg.what == Fail) {
                ToastUtils.showShortToast("获取数据失败");
            }
            // Item count is the single source for the empty state. For example, an empty
            // department array from the server leaves zero items, so the placeholder image is
            // shown and the list is hidden.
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
     * Extras from the launching intent; either may be null when the caller did not supply it.
     */
    private String deptName;
    private String dictType;
    private int page = 0, size = 10;
    private int count;
    private double longitude, latitude;
    private int type;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_hos_dept;
    }

    @Override
    protected void initView() {
        // Read before any view is set up because the title below depends on deptName.
        deptName = getIntent().getStringExtra("deptName");
        dictType = getIntent().getStringExtra("dictType");

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener((v) -> {
            finish();
        });
        tv_title = findViewById(R.id.tv_title);
        // Falls back to the fixed label when deptName is null or empty, according to how
        // FormatUtils.checkEmpty treats its input.
        tv_title.setText(FormatUtils.checkEmpty(deptName, "选择机构"));
        et_search = findViewById(R.id.et_search);
        iv_no_data = findViewById(R.id.iv_no_data);
        tv_count = findViewById(R.id.tv_count);
        ll_count = findViewById(R.id.ll_count);
        mRecyclerView = findViewById(R.id.recyclerView);
        // A plain vertical linear layout gives a single-column scrolling list of departments.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);


    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // The adapter is attached here rather than in initView, so the list has no adapter until
        // doBusiness runs.
        adapter = new HosDeptRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // A tap starts the detail screen with a new intent; this activity stays on the back stack,
        // so returning re-enters onResume and refetches the list.
        adapter.setOnItemClick(new HosDeptRcyAdapter.OnItemClick() {
            @Override
            public void OnClick(HosDept bean) {
                Intent intent = new Intent();
                // The detail screen receives only the tapped department's id under the key "id";
                // it does not receive the rest of the bean.
                intent.putExtra("id", bean.getDeptId());
                intent.setClass(HomeHosDeptActivity.this, CharacteristicDeptInfoAcy.class);
                startActivity(intent);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH)
                        && event != null;
            }
        });

    }

    /**
     * The list is reloaded on every resume, not only on first creation, so the data is refreshed
     * after returning from the detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMenu();
    }

    /**
     * These three flags are read by BaseStatusAty to configure the status bar for this screen.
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

    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject body = new JsonObject();
        body.addProperty("pageNo", Page);
        body.addProperty("pageSize", Size);
        if (!"".equals(et_search.getText().toString().trim())) {
            body.addProperty("keyWord", et_search.getText().toString().trim());

        }
        body.addProperty("longitude", longitude);
        body.addProperty("latitude", latitude);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findAllHospitalPage).setBody(body);

        OkGo.<String>post("https://app.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "search");
                            JsonObject object = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                            if (code == 1) {
                                JsonObject object1 = EncryptUtils.deObject(object, "object");
                                count = GsonUtils.getKeyValue(object1, "count").getAsInt();
                                if (object1.has("list")) {
                                    JsonArray array = GsonUtils.getKeyValue(object1, "list").getAsJsonArray();
                                    HomeHosDeptActivity.this.hospitals = GsonUtils.JsonArrayToListBean(array, HosBean.class);
                                } else {
                                    hospitals = new ArrayList<>();
                                }
                                if (!isLoadingMore) {
                                    handlerForRefresh.sendEmptyMessage(refreshSuccess);
                                } else {
                                    handlerForRefresh.sendEmptyMessage(loadMorSuccess);
                                }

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
                });
    }

    /**
     * Sends the dict type wrapped in a ComJsonBean, encrypted as a whole with EncryptUtils.enData,
     * with the stored token as the Authorization header. The reply's "code" field selects the
     * branch: 1 fills the list, 401 forces a new login, and anything else shows the server
     * message.
     */
    private void getMenu() {
        JsonObject body = new JsonObject();
        // If dictType was missing from the intent, the property is added as a JSON null rather
        // than omitted.
        body.addProperty("dictType", dictType);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(body)
                .setUri(NetConstants.findSpecialDeptList);
        OkGo.<String>post("https://app.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "menu");
                            JsonObject object = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                            if (code == 1) {
                                // On success the "object" field holds an encrypted array that
                                // deArray decodes before it is mapped to HosDept beans.
                                JsonArray jsonArray = EncryptUtils.deArray(object, "object");
                                List<HosDept> hosDepts = GsonUtils.JsonArrayToListBean(jsonArray, HosDept.class);
                                adapter.setData(hosDepts);
                                // What value 0 matches neither Fail nor any other case, so the
                                // handler only updates the empty/list visibility for the new data.
                                handlerForRefresh.sendEmptyMessage(0x0);

                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // For any other code the server's "message" string is shown. If
                                // that field is absent or not a string, the exception is caught
                                // below and only the stack trace is printed.
                                String msg = GsonUtils.getKeyValue(object, "message").getAsString();
                                ToastUtils.showShortToastSafe(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
