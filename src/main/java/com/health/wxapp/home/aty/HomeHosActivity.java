/*
 * Lists hospitals and lets the user pick one for the flow named by the "type" extra. onStart
 * checks location permission; once a location arrives, getData posts an encrypted page request
 * with the coordinates and optional keyword. The reply is stored in hospitals, and
 * handlerForRefresh fills the adapter, shows the row count and toggles the empty view. Editing the
 * search box resets page to 0 and reloads. Picking a row saves the hospital id, name and logo in
 * PrefUtils, then opens the screen for that type or just finishes. A denied permission leads to a
 * new request or to the app settings page.
 */
package com.health.wxapp.home.aty;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.PharmacyRcyAdapter;
import com.health.wxapp.home.bean.HosBean;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LocationUtil;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class HomeHosActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_search;
    private ImageView iv_no_data;
    private TextView tv_count;
    private LinearLayout ll_count;
    private RecyclerView mRecyclerView;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_find_org;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("选择机构");
        et_search = findViewById(R.id.et_search);
        iv_no_data = findViewById(R.id.iv_no_data);
        tv_count = findViewById(R.id.tv_count);
        ll_count = findViewById(R.id.ll_count);
        mRecyclerView = findViewById(R.id.recyclerView);
        // Vertical linear layout, one hospital per row.
        RecyclerView.LayoutManager layoutManagers = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManagers).setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManagers);
    }

    /**
     * Chooses the screen opened after a pick. Types 1 and 2 open SelectDeptActivity (2 also adds
     * from "zxwz" and kstype 1), 3 opens PaymentClinicActivity, 4 ReportActivity and 5
     * OnlineConsultActivity. Type 0, the default when the extra is missing, or any other value
     * only saves the choice and finishes.
     */
    private int type;

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            type = getIntent().getIntExtra("type", 0);
        }

        adapter = new PharmacyRcyAdapter(this);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new PharmacyRcyAdapter.OnItemClick() {
            @Override
            public void OnClick(HosBean item) {
                // Every branch writes the same three PrefUtils values before acting. Calling
                // finish() after startActivity removes this list from the back stack, so pressing
                // Back on the next screen skips it.
                if (type == 1) {
                    PrefUtils.getInstance().setHospitalId(item.getHospitalId());
                    PrefUtils.getInstance().setHospitalName(item.getOrgName());
                    PrefUtils.getInstance().setHospitalLogo(item.getHosLogo());
                    startActivity(new Intent(HomeHosActivity.this, SelectDeptActivity.class));
                    finish();
                } else if (type == 3) {
                    PrefUtils.getInstance().setHospitalId(item.getHospitalId());
                    PrefUtils.getInstance().setHospitalName(item.getOrgName());
                    PrefUtils.getInstance().setHospitalLogo(item.getHosLogo());
                    Intent intent = new Intent(HomeHosActivity.this, PaymentClinicActivity.class);
                    startActivity(intent);
                    finish();
                } else if (type == 4) {
                    PrefUtils.getInstance().setHospitalId(item.getHospitalId());
                    PrefUtils.getInstance().setHospitalName(item.getOrgName());
                    PrefUtils.getInstance().setHospitalLogo(item.getHosLogo());
                    Intent intent = new Intent(HomeHosActivity.this, ReportActivity.class);
                    startActivity(intent);
                    finish();
                } else if (type == 2) {
                    PrefUtils.getInstance().setHospitalId(item.getHospitalId());
                    PrefUtils.getInstance().setHospitalName(item.getOrgName());
                    PrefUtils.getInstance().setHospitalLogo(item.getHosLogo());
                    Intent intent = new Intent(HomeHosActivity.this, SelectDeptActivity.class);
                    intent.putExtra("from", "zxwz");
                    intent.putExtra("kstype", 1);
                    startActivity(intent);
                    finish();
                } else if (type == 5) {
                    PrefUtils.getInstance().setHospitalId(item.getHospitalId());
                    PrefUtils.getInstance().setHospitalName(item.getOrgName());
                    PrefUtils.getInstance().setHospitalLogo(item.getHosLogo());
                    Intent intent = new Intent(HomeHosActivity.this, OnlineConsultActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The fallback branch stores the choice and returns to whichever screen
                    // started this one.
                    PrefUtils.getInstance().setHospitalId(item.getHospitalId());
                    PrefUtils.getInstance().setHospitalName(item.getOrgName());
                    PrefUtils.getInstance().setHospitalLogo(item.getHosLogo());
                    finish();
                }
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
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke starts a fresh first-page request, and
                // clearing the box reloads without a keyword.
                page = 0;
                getData(page, size, false);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 3 is IME_ACTION_SEARCH and 0 is IME_ACTION_UNSPECIFIED. The non-null
                // event check means only actions that arrive with a key event reload here, and
                // returning true consumes the action.
                if ((actionId == 0 || actionId == 3) && event != null) {
                    page = 0;
                    getData(page, size, false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The request body holds pageNo, pageSize, the trimmed keyword (only when non-blank) and
     * longitude/latitude, which stay 0.0 until a location arrives. It is wrapped with the
     * findAllHospitalPage uri, encrypted and posted with the Authorization token. isLoadingMore
     * decides whether the result replaces or extends the list.
     */
    private void getData(int Page, int Size, boolean isLoadingMore) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageNo", Page);
        jsonObject.addProperty("pageSize", Size);
        if (!"".equals(et_search.getText().toString().trim())) {
            jsonObject.addProperty("keyWord", et_search.getText().toString().trim());
        }
        jsonObject.addProperty("longitude", longitude);
        jsonObject.addProperty("latitude", latitude);
        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setUri(NetConstants.findAllHospitalPage)
                .setBody(jsonObject);
        final int seq = ++searchSeq;
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken());
        request.upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (seq != searchSeq) return;
                        try {
                            LogUtils.printJson("-->", response.body(), "search");
                            JsonObject body = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(body, "code").getAsInt();
                            // Code 1 decrypts "object". A reply without "list" becomes an empty
                            // ArrayList, so the handler always receives a non-null list.
                            if (code == 1) {
                                JsonObject obj = EncryptUtils.deObject(body, "object");
                                // count keeps the server's total, which is separate from the rows
                                // shown.
                                count = GsonUtils.getKeyValue(obj, "count").getAsInt();
                                if (obj.has("list")) {
                                    JsonArray array = GsonUtils.getKeyValue(obj, "list").getAsJsonArray();
                                    hospitals = GsonUtils.JsonArrayToListBean(array, HosBean.class);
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
                                // Any other code steps a load-more page back by one and reports
                                // Fail. A 401 sends no message, so the view is left unchanged.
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
     * Message codes from getData: replace the list, append to it, or report failure.
     */
    private static final int refreshSuccess = 1;
    private static final int loadMorSuccess = 2;
    private static final int Fail = 3;
    /**
     * Built with the activity, so it runs on the UI thread. It reads hospitals, the latest page
     * stored by getData just before the message was sent.
     */
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case refreshSuccess:
                    adapter.setData(hospitals);
                    // The label shows the rows now held by the adapter, for example 10 after a
                    // first page of 10 and 20 after one appended page.
                    tv_count.setText(FormatUtils.checkEmpty(Integer.valueOf(adapter.getItemCount())));
                    break;
                case loadMorSuccess:
                    adapter.addData(hospitals);
                    tv_count.setText(FormatUtils.checkEmpty(Integer.valueOf(adapter.getItemCount())));
                    break;
                case Fail:
                    ToastUtils.showShortToast("获取数据失败");
                    break;
            }
            // Runs after every message, Fail included, so after each one exactly one of the empty
            // image and the list is visible.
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
    private PharmacyRcyAdapter adapter;
    private List<HosBean> hospitals;
    private int count;
    /**
     * page is sent as pageNo and starts at 0; size fixes 10 rows per request.
     */
    private int page = 0;
    private int size = 10;
    private int searchSeq;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 0x2715;
    private double longitude, latitude;
    /**
     * Both location permissions are requested together in one call.
     */
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Runs each time the activity becomes visible, so the location and a first-page reload are
     * fetched again whenever the user comes back here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkPermissionLocation();
    }

    private void checkPermissionLocation() {
        // Below API 23 the first page is requested without a location.
        if (Build.VERSION.SDK_INT < 23) {
            page = 0;
            getData(page, size, false);
        } else {
            // Only a granted result fetches the location. Its callback stores the coordinates and
            // reloads from page 0 so the results reflect the position.
            int checkPermission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkPermission1 == PackageManager.PERMISSION_GRANTED) {
                LocationUtil.getCurrentLocation(this, new LocationUtil.LocationCallBack() {
                    @Override
                    public void onSuccess(Location location) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                        page = 0;
                        getData(page, size, false);
                    }

                    @Override
                    public void onFail(String message) {
                        ToastUtils.showShortToastSafe(message);
                    }
                });
            } else {
                // The user's answer arrives in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST_LOCATION.
                ActivityCompat.requestPermissions(HomeHosActivity.this, BASIC_PERMISSIONS,
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }


    /**
     * Request code that lets onActivityResult recognise the return from the settings page.
     */
    public static final int REQUEST_PERMISSION_SETTING = 10006;

    /**
     * Opens this app's details page in system settings through a package: URI, so the user can
     * grant location by hand.
     */
    private void openSettingPage() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            //从应用设置界面回来后，再次请求权限
            checkPermissionLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the location request are handled, and grantResults[0] is the first
        // requested permission, coarse location.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // 如果请求被取消，则结果数组为空
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被用户同意
                LocationUtil.getCurrentLocation(this, new LocationUtil.LocationCallBack() {
                    @Override
                    public void onSuccess(Location location) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                        page = 0;
                        getData(page, size, false);
                    }

                    @Override
                    public void onFail(String message) {
                        ToastUtils.showShortToastSafe(message);
                    }
                });
            } else {
                // 权限被用户拒绝
                // 如果用户选择了拒绝并且不再提示，弹窗
                boolean isAlertSetting = ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                // A false rationale after a denial means asking again would show no prompt, so the
                // dialog explains and offers the settings page. It is not cancelable, so the user
                // must press a button.
                if (!isAlertSetting) {
                    new AlertDialog.Builder(HomeHosActivity.this)
                            .setTitle(getString(R.string.permissions_check_warn))
                            .setMessage(getResources().getString(R.string.permission))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.permissions_check_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The settings page returns through onActivityResult
                                            // with REQUEST_PERMISSION_SETTING.
                                            openSettingPage();
                                        }
                                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // 仍可提示时，再次请求权限
                    checkPermissionLocation();
                }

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
}
