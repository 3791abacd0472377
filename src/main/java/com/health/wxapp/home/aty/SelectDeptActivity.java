/*
 * Lets the user pick a hospital department and then opens the screen that matches the entry mode
 * passed in the "from" extra. Three requests fill the screen at different times: the hospital
 * header, a first-level department list on the left, and a second-level list on the right that
 * reloads whenever a left item is chosen. Typing in the search box switches the lists to a tag
 * cloud of matching departments. Each request callback stores its parsed result in a field and
 * sends a message code, and the shared Handler then applies that field to the adapters and views.
 * Picking a right-list item or a tag builds the launch intent and closes this screen.
 */
package com.health.wxapp.home.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.DeptAdapter;
import com.health.wxapp.home.bean.Dept;
import com.health.wxapp.home.bean.HosBean;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SelectDeptActivity extends BaseStatusAty implements View.OnClickListener {

    /**
     * Message codes sent by the request callbacks: Success when the first-level list arrives,
     * subDeptSuccess for the second-level list, hosInfoSuccess for hospital info and
     * searchSuccess for search results.
     */
    private static final int Success = 1;
    private static final int subDeptSuccess = 2;
    private static final int hosInfoSuccess = 3;
    private static final int searchSuccess = 4;

    private ImageView iv_back;
    private TextView tv_title;

    private TextView tv_hospital;
    private TextView tv_address;
    private RoundedImageView riv_hosIco;
    private TextView tv_info;
    private LinearLayout ll_list;

    private ListView lv_left;
    private ListView lv_right;
    private DeptAdapter adapter_left;
    private DeptAdapter adapter_right;
    private EditText et_search;
    private TagFlowLayout tag_flowLayout;

    /**
     * Left column, right column and search-tag data in that order; each list is replaced as a
     * whole on every successful response and read by the Handler and the click listeners.
     */
    private List<Dept> hospitalDept;
    private List<Dept> subDepts;
    private int deptRequest;
    private List<Dept> searchDepts;
    private HosBean hosBean;

    private String from;
    /**
     * One intent shared by the right-list and tag click handlers; each handler sets id and
     * dictType on it, picks a target class, starts it and then finishes this activity.
     */
    private Intent intent = new Intent();
    /**
     * Defaults to 1; only getHospital sends this value, and only when from is not "zxwz".
     */
    private int kstype = 1;
    private TagAdapter<Dept> adapter;

    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there;
     * all adapter and view updates from the network results pass through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    adapter_left.setData(hospitalDept);
                    // Right after the left column is shown, the second level for its first entry
                    // is loaded so the right column is not blank; an empty first-level list leaves
                    // the right column as it was.
                    if (hospitalDept.size() > 0) {
                        getSubDepts(hospitalDept.get(0).getDictType());
                    }
                    break;
                case subDeptSuccess:
                    adapter_right.setData(subDepts);
                    break;
                case hosInfoSuccess:
                    tv_hospital.setText(FormatUtils.checkEmpty(hosBean.getHospitalName()));
                    tv_address.setText(FormatUtils.checkEmpty(hosBean.getHosAddr()));
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.ic_hos_logo)
                            .error(R.mipmap.ic_hos_logo)
                            .centerCrop();
                    Glide.with(SelectDeptActivity.this).load(AppUtils.loadSmallUrl(hosBean.getHosLogo())).apply(options).into(riv_hosIco);
                    break;
                case searchSuccess:
                    // A new TagAdapter wrapping searchDepts is built for every search result,
                    // and each tag inflates wxhome_dept_tag_item and shows the department's
                    // dictName.
                    adapter = new TagAdapter<Dept>(searchDepts) {
                        @Override
                        public View getView(FlowLayout parent, int position, Dept bean) {
                            TextView flowView = (TextView) LayoutInflater.from(SelectDeptActivity.this).inflate(R.layout.wxhome_dept_tag_item, parent, false);
                            flowView.setText(bean.getDictName());
                            return flowView;
                        }
                    };
                    tag_flowLayout.setAdapter(adapter);
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean darkTheme() {
        return true;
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
    protected int bindLayout() {
        return R.layout.wxhome_activity_find_sel_dept;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        // Default title, which doBusiness replaces when from is "zxwz" or "tsks".
        tv_title.setText("预约挂号");
        tv_hospital = findViewById(R.id.tv_hospital);
        tv_address = findViewById(R.id.tv_address);
        riv_hosIco = findViewById(R.id.riv_hosIco);
        tv_info = findViewById(R.id.tv_info);
        lv_left = findViewById(R.id.lv_left);
        lv_right = findViewById(R.id.lv_right);
        et_search = findViewById(R.id.et_search);
        tag_flowLayout = findViewById(R.id.tag_flowLayout);
        ll_list = findViewById(R.id.ll_list);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // from and kstype are read only when the intent carries extras; otherwise from stays null,
        // which picks the default title, endpoints and destination everywhere, and kstype keeps
        // its initial 1.
        if (getIntent().getExtras() != null) {
            from = getIntent().getStringExtra("from");
            kstype = getIntent().getIntExtra("kstype", 1);
        }
        if ("zxwz".equals(from)) {
            tv_title.setText("在线问诊");
        } else if ("tsks".equals(from)) {
            tv_title.setText("特色科室");
        }

        // Adapters are attached before any request starts, because the Handler writes into them as
        // soon as the responses arrive.
        adapter_left = new DeptAdapter(this, 0);
        adapter_right = new DeptAdapter(this, 1);
        lv_left.setAdapter(adapter_left);
        lv_right.setAdapter(adapter_right);

        // Both requests run at once: getHosInfo fills the header and getHospital fills the left
        // column, which in turn triggers the first second-level load.
        getHosInfo();
        getHospital();

        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A left click reloads the right column for that item's dictType and moves the
                // right-hand highlight back to row 0.
                getSubDepts(hospitalDept.get(position).getDictType());
                adapter_left.setCheck(position);
                adapter_right.setCheck(0);
            }
        });

        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter_right.setCheck(position);
                // Routing example: from "zxwz" adds type 1 and opens DeptDoctorActivity, "tsks"
                // opens CharacteristicDeptInfoAcy, and any other value, null included, opens
                // DoctorRecommendActivity; finish then removes this screen so Back skips it.
                intent.putExtra("id", adapter_right.getItem(position).getId());
                intent.putExtra("dictType", adapter_right.getItem(position).getDictType());
                if ("zxwz".equals(from)) {
                    intent.putExtra("type", 1);
                    intent.setClass(SelectDeptActivity.this, DeptDoctorActivity.class);
                } else if ("tsks".equals(from)) {
                    intent.setClass(SelectDeptActivity.this, CharacteristicDeptInfoAcy.class);
                } else {
                    intent.setClass(SelectDeptActivity.this, DoctorRecommendActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });

        // Opens the hospital detail screen with the hospitalId taken from hosBean, which
        // getHosInfo fills.
        tv_info.setOnClickListener(v -> {
            if (hosBean == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, HospitalInfoAcy.class);
            intent.putExtra("id", hosBean.getHospitalId());
            startActivity(intent);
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
                // The trimmed text decides the mode, so input of only spaces counts as empty and
                // brings the lists back; the tag layout keeps its last results while hidden behind
                // the lists.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    ll_list.setVisibility(View.GONE);
                    searchHospital(s.toString().trim());
                } else {
                    ll_list.setVisibility(View.VISIBLE);
                }
            }
        });
        tag_flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tag position indexes searchDepts, the same list the current TagAdapter was
                // built from; routing matches the right-list handler.
                intent.putExtra("id", searchDepts.get(position).getId());
                intent.putExtra("dictType", searchDepts.get(position).getDictType());
                if ("zxwz".equals(from)) {
                    intent.putExtra("type", 1);
                    intent.setClass(SelectDeptActivity.this, DeptDoctorActivity.class);
                } else if ("tsks".equals(from)) {
                    intent.setClass(SelectDeptActivity.this, CharacteristicDeptInfoAcy.class);
                } else {
                    intent.setClass(SelectDeptActivity.this, DoctorRecommendActivity.class);
                }
                startActivity(intent);
                finish();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 获取医院信息
     */
    private void getHosInfo() {
        // The loading dialog opened here is closed in onFinish once this request completes.
        showLoadingDialog();
        // The body holds only hospitalId; ComJsonBean wraps it with the target uri, the serialized
        // envelope is passed through EncryptUtils.enData, and the result is posted to a single
        // endpoint with the stored token in the Authorization header. The other three requests use
        // the same envelope.
        JsonObject body = new JsonObject();
        body.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance()
                .setBody(body)
                .setUri(NetConstants.findHosInfo);
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "hos");
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            // Code 1 decrypts "object" into hosBean and updates the header; 401
                            // starts re-login; any other code shows the server's message. Parse
                            // errors are printed and dropped, so the header then keeps its layout
                            // defaults.
                            if (code == 1) {
                                JsonObject object = EncryptUtils.deObject(root, "object");
                                hosBean = GsonUtils.JsonObjectToBean(object, HosBean.class);
                                handler.sendEmptyMessage(hosInfoSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String message = GsonUtils.getKeyValue(root, "message").getAsString();
                                ToastUtils.showShortToastSafe(message);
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
     * 获取一级科室列表
     */
    private void getHospital() {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        ComJsonBean comJsonBean = ComJsonBean.getInstance();
        builder.append("hospitalId", PrefUtils.getInstance().getHospitalId());
        // In "zxwz" mode the Appid variant is called without kstype; every other mode calls
        // findLevelOneDepartment and adds the kstype from the intent.
        if ("zxwz".equals(from)) {
            comJsonBean.setUri(NetConstants.findLevelOneDepartmentByAppid).setBody(builder.get());
        } else {
            builder.append("kstype", kstype);
            comJsonBean.setUri(NetConstants.findLevelOneDepartment).setBody(builder.get());
        }
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            // Only codes 1 and 401 are handled here, so any other code leaves the
                            // left column unchanged with no message.
                            if (code == 1) {
                                JsonArray jsonArray = EncryptUtils.deArray(root, "object");
                                hospitalDept = GsonUtils.JsonArrayToListBean(jsonArray, Dept.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取二级科室列表
     */
    private void getSubDepts(String deptType) {
        final int request = ++deptRequest;
        JsonObjectBuilder builder = new JsonObjectBuilder();
        ComJsonBean comJsonBean = ComJsonBean
                .getInstance();
        builder.append("deptType", deptType);
        builder.append("hospitalId", PrefUtils.getInstance().getHospitalId());
        // In "zxwz" mode findDictionByDictTypeAndAppid is used; otherwise findKbawDictionDto is
        // sent with kstype fixed at 1, not the field value.
        if ("zxwz".equals(from)) {
            comJsonBean.setUri(NetConstants.findDictionByDictTypeAndAppid).setBody(builder.get());
        } else {
            builder.append("kstype", 1);
            comJsonBean.setUri(NetConstants.findKbawDictionDto).setBody(builder.get());
        }
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            if (code == 1 && request == deptRequest) {
                                JsonArray jsonArray = EncryptUtils.deArray(root, "object");
                                // Replaces the right column's data; the Handler shows it with
                                // subDeptSuccess.
                                subDepts = GsonUtils.JsonArrayToListBean(jsonArray, Dept.class);

                                handler.sendEmptyMessage(subDeptSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 搜索科室
     */
    private void searchHospital(String deptName) {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        ComJsonBean comJsonBean = ComJsonBean
                .getInstance();
        builder.append("deptName", deptName);
        builder.append("hospitalId", PrefUtils.getInstance().getHospitalId());
        // Uses the same endpoints as getSubDepts but sends deptName instead of deptType, and the
        // results go to the tag layout, not the right list.
        if ("zxwz".equals(from)) {
            comJsonBean.setUri(NetConstants.findDictionByDictTypeAndAppid).setBody(builder.get());
        } else {
            builder.append("kstype", 1);
            comJsonBean.setUri(NetConstants.findKbawDictionDto).setBody(builder.get());
        }
        OkGo.<String>post("https://server.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            if (code == 1) {
                                if (!deptName.equals(et_search.getText().toString().trim())) {
                                    return;
                                }
                                JsonArray jsonArray = EncryptUtils.deArray(root, "object");
                                searchDepts = GsonUtils.JsonArrayToListBean(jsonArray, Dept.class);
                                // Every non-empty text change sends one such request, and each
                                // successful reply that still matches the search text rebuilds
                                // the tags on the main thread.
                                handler.sendEmptyMessage(searchSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
