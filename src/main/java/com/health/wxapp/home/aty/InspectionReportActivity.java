/*
 * Shows one medical report for a family member, either a lab test report (type 0) or an
 * examination report (any other type). doBusiness reads the member and report details from the
 * Intent extras, fills the header from them and sets up the result list. Every onResume posts an
 * encrypted request for the report. A successful reply is stored in the report field and signalled
 * to the handler, which fills the views from the matching part of the report. getMember follows
 * the same request and handler path to refresh the name, gender and age from the server.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.InsRcyAdapter;
import com.health.wxapp.home.bean.InspectionReport;
import com.health.wxapp.home.bean.Members;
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
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public class InspectionReportActivity extends BaseStatusAty {
    /**
     * Message codes for handler. When Success arrives, report has already been assigned. When
     * getMember arrives, member has already been assigned. Fail carries no data.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int getMember = 3;

    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Member id taken from the "id" extra, defaulting to 0. getInfo sends it as memberId.
     */
    private long memberId;
    private Members member;
    private String name, mrn;
    private int age;
    private int gender;
    /**
     * 0 selects the lab layout (ll_jianyan) and the getWxMemberLis part of the report; any other
     * value selects the examination layout (ll_jiancha) and getWxMemberPacs. The value is also
     * sent to the server as "type".
     */
    private int type;

    private TextView tv_reportName, tv_type, tv_no, tv_member, tv_gender, tv_age,
            tv_dept, tv_sqys, tv_checkType, tv_prj, tv_observation, tv_assessment, tv_doc_jc,
            tv_doc_sh, tv_time, tv_tit_prj, tv_tit_checkType;
    private RecycleViewForScroll rcy_pj;
    private LinearLayout ll_jiancha, ll_jianyan;
    private TextView tv_resultsInterpretation, tv_jcy_time;

    private InsRcyAdapter adapter;
    private InspectionReport report;

    /**
     * Created while the activity is constructed, so the handler uses that thread's looper, the
     * main thread. This lets the network callbacks hand view updates to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // Each branch reads only its own part of the report and relabels the shared
                    // text views, so one layout serves both report kinds.
                    if (type == 0) {
                        tv_reportName.setText("检验报告单");
                        tv_type.setText("检验单号：");
                        tv_tit_prj.setText("检验项目：");
                        tv_tit_checkType.setText("标本类型：");
                        tv_jcy_time.setText("检验日期：");
                        tv_checkType.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getSpecimen()));
                        // Text containing a newline is shown as plain text so its line breaks stay
                        // visible. Otherwise it is parsed as HTML, so "a<br>b" renders on two
                        // lines instead of showing the tag.
                        if (report.getWxMemberLis().getResultsInterpretation() == null
                                || report.getWxMemberLis().getResultsInterpretation().contains("\n")) {
                            tv_resultsInterpretation.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getResultsInterpretation()));
                        } else {
                            tv_resultsInterpretation.setText(Html.fromHtml(report.getWxMemberLis().getResultsInterpretation()));
                        }
                        tv_no.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getMrn()));
                        tv_dept.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getDeptapplied()));
                        tv_sqys.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getApplier()));
                        tv_prj.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getInspitem()));
                        tv_observation.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getObservation()));
                        tv_assessment.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getAssessment()));
                        tv_doc_jc.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getReporter()));
                        tv_doc_sh.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getReviewer()));
                        tv_time.setText(FormatUtils.checkEmpty(report.getWxMemberLis().getJydate()));

                        // setData is called only with a non-null, non-empty list. With an empty or
                        // missing list, the adapter is left as it was.
                        if (report.getWxMemberLisDataList() != null) {
                            if (report.getWxMemberLisDataList().size() > 0) {
                                adapter.setData(report.getWxMemberLisDataList());
                            }
                        }
                    } else {
                        // Examination reports have no interpretation, so the view is hidden. type
                        // is fixed for the activity's life, so nothing shows it again.
                        tv_resultsInterpretation.setVisibility(View.GONE);
                        tv_reportName.setText("检查报告单");
                        tv_type.setText("检查单号：");
                        tv_tit_prj.setText("检查项目：");
                        tv_tit_checkType.setText("检查类型：");
                        tv_jcy_time.setText("检查日期：");

                        tv_checkType.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getCheckpoint()));
                        tv_prj.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getExamination()));
                        tv_no.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getMrn()));
                        tv_dept.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getDeptapplied()));
                        tv_sqys.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getProvider()));
                        tv_observation.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getObservation()));
                        tv_assessment.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getAssessment()));
                        tv_doc_jc.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getAuditor()));
                        tv_doc_sh.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getSignatory()));
                        tv_time.setText(FormatUtils.checkEmpty(report.getWxMemberPacs().getDatecreated()));
                    }

                    break;
                case Fail:
                    // Reached when either request throws while parsing or decrypting, and when the
                    // member request returns a code other than 1 or 401.
                    ToastUtils.showShortToastSafe("查询失败");
                    break;
                case getMember:

                    // Overwrites the header that doBusiness filled from the Intent extras with the
                    // server's member data.
                    tv_member.setText(FormatUtils.checkEmpty(member.getName()));
                    tv_gender.setText(AppUtils.getGender(member.getGender()));
                    tv_age.setText(FormatUtils.checkEmpty(member.getAge()) + "岁");

                    break;

            }
            return true;
        }
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_inspection_report;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        // The back arrow just closes this screen. No result is returned.
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("报告查询");

        tv_reportName = $(R.id.tv_reportName);
        tv_type = $(R.id.tv_type);
        tv_no = $(R.id.tv_no);
        tv_member = $(R.id.tv_member);
        tv_gender = $(R.id.tv_gender);
        tv_age = $(R.id.tv_age);
        tv_dept = $(R.id.tv_dept);
        tv_sqys = $(R.id.tv_sqys);
        tv_checkType = $(R.id.tv_checkType);
        tv_prj = $(R.id.tv_prj);
        tv_observation = $(R.id.tv_observation);
        tv_assessment = $(R.id.tv_assessment);
        tv_doc_jc = $(R.id.tv_doc_jc);
        tv_doc_sh = $(R.id.tv_doc_sh);
        tv_time = $(R.id.tv_time);
        tv_tit_prj = $(R.id.tv_tit_prj);
        tv_tit_checkType = $(R.id.tv_tit_checkType);
        rcy_pj = $(R.id.rcy_pj);
        ll_jiancha = $(R.id.ll_jiancha);
        ll_jianyan = $(R.id.ll_jianyan);
        tv_resultsInterpretation = $(R.id.tv_resultsInterpretation);
        tv_jcy_time = $(R.id.tv_jcy_time);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Without extras, type stays 0, memberId stays 0 and mrn stays null. The lab layout is then
        // shown and the request is sent with memberId 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = getIntent().getIntExtra("type", 0);
            memberId = getIntent().getLongExtra("id", 0);
            name = getIntent().getStringExtra("name");
            age = getIntent().getIntExtra("age", 0);
            gender = getIntent().getIntExtra("gender", 0);
            mrn = getIntent().getStringExtra("mrn");
        }

        // Only one of the two detail sections is visible, chosen once from the type extra.
        if (type == 0) {
            ll_jiancha.setVisibility(View.GONE);
            ll_jianyan.setVisibility(View.VISIBLE);
        } else {
            ll_jiancha.setVisibility(View.VISIBLE);
            ll_jianyan.setVisibility(View.GONE);
        }

        // The header is shown straight away from the extras, before any network reply arrives.
        tv_member.setText(FormatUtils.checkEmpty(name));
        tv_gender.setText(AppUtils.getGender(gender));
        tv_age.setText(FormatUtils.checkEmpty(age) + "岁");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy_pj.setLayoutManager(manager);
        // The adapter must exist before a Success message is handled, because the lab branch calls
        // adapter.setData without a null check.
        adapter = new InsRcyAdapter(this);
        rcy_pj.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, so returning to this screen reloads the report and shows
        // the loading dialog each time.
        getInfo(memberId);
    }

    /**
     * Builds the request envelope. ComJsonBean wraps the JSON body with the report-lookup URI. The
     * serialized bean is encrypted by EncryptUtils.enData and posted as JSON with the stored token
     * as the Authorization header.
     */
    private void getInfo(Long memberId) {
        showLoadingDialog();
        JsonObject json = new JsonObject();
        json.addProperty("memberId", memberId);
        json.addProperty("type", type);
        json.addProperty("mrn", mrn);
        json.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean body = ComJsonBean.getInstance().setBody(json)
                .setUri(NetConstants.findMapByMemberId);

        OkGo.<String>post("https://hospital.example/api").headers("Authorization",
                PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(body.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "报告单");
                    JsonObject obj = GsonUtils.getRootJsonObject(response.body());
                    // code 1 means success: the "object" field is decrypted and mapped to
                    // InspectionReport. 401 starts a fresh login. Any other code shows the
                    // server's "message" directly from the callback instead of going through Fail.
                    int code = GsonUtils.getKeyValue(obj, "code").getAsInt();
                    if (code == 1) {
                        JsonObject object = EncryptUtils.deObject(obj, "object");
                        report = GsonUtils.JsonObjectToBean(object, InspectionReport.class);
                        handler.sendEmptyMessage(Success);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(obj, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Fail);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or error alike, so the dialog opened in getInfo is
                // always closed.
                closeLoadingDialog();
            }
        });
    }

    /**
     * Looks up one member by id using the same envelope and reply codes as getInfo, but with the
     * member URI. It shows no loading dialog, and unlike getInfo it sends any non-1, non-401 code
     * to Fail.
     */
    private void getMember(Long memberId) {

        JsonObject json = new JsonObject();
        json.addProperty("memberId", memberId);
        ComJsonBean body = ComJsonBean.getInstance().setUri(NetConstants.findMemberById)
                .setBody(json);
        OkGo.<String>post("https://hospital.example/api").headers("Authorization",
                PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(body.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "findMember");
                    JsonObject obj = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(obj, "code").getAsInt();
                    if (code == 1) {
                        JsonObject object = EncryptUtils.deObject(obj, "object");
                        member = GsonUtils.JsonObjectToBean(object, Members.class);
                        handler.sendEmptyMessage(getMember);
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
     * Flags read by BaseStatusAty: set the status bar, do not fit system windows, use the dark
     * theme.
     */
    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
