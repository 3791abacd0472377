/*
 * Shows one doctor's profile and lets the user follow them, read recent evaluations, pick a
 * department and time slot, or start a text, phone or video consultation. doBusiness reads the
 * intent extras and starts two independent requests: getDetail and findAmt. A successful detail
 * response triggers getAppoint and getTips. onResume reloads evaluations and, once an order number
 * exists, checks whether payment has completed. Every network callback stores its parsed result in
 * a field and posts a message code to handlerForRefresh, which is the only place those fields are
 * applied to the views.
 */
package com.health.wxapp.home.aty;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.DateDetailRcyAdapter;
import com.health.wxapp.home.adapter.DateGridViewAdapter;
import com.health.wxapp.home.adapter.DateGvAdapter;
import com.health.wxapp.home.adapter.EvaluateRcyAdapter;
import com.health.wxapp.home.adapter.OtherDeptAdapter;
import com.health.wxapp.home.bean.Amt;
import com.health.wxapp.home.bean.DoctorAppoint;
import com.health.wxapp.home.bean.DoctorDetail;
import com.health.wxapp.home.bean.Evaluation;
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
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @summary 医生详情
 **/
public class DoctorInfoActivity extends BaseStatusAty implements CommonPopWindow.ViewClickListener {

    /**
     * Message codes that the network callbacks post to handlerForRefresh; each value selects one
     * case in its switch, so the codes must stay distinct. FROM is the only one posted with a
     * delay, and it is sent after the schedule grid has been filled.
     */
    private static final int refreshSuccess = 1;
    private static final int detailSuccess = 2;
    private static final int Fail = 3;
    private static final int RelationSuccess = 4;
    private static final int unRelationSuccess = 5;
    private static final int amtSuccess = 6;
    private static final int amtFail = 7;
    private static final int orderPay = 8;
    private static final int gotoMsgPage = 9;
    private static final int orderFail = 16;
    private static final int PLSuccess = 17;
    private static final int FROM = 18;

    /**
     * The tabs, scroll view and view1..view4 section anchors work together: picking a radio button
     * scrolls scroll_view to the top of the matching anchor view.
     */
    private ImageView iv_back, iv_doc_header, iv_follow, iv_tw, iv_tel, iv_video;
    private TextView tv_title, tv_more_pl, tv_all_pb, tv_description, tv_price_tw
            , tv_price_tel, tv_price_video, tv_name, tv_pingfen, tv_doc_position, tv_no_appoint
            , tv_doc_hospital, tv_doc_dept, tv_nianxian, tv_cishu, tv_goods;
    /**
     * The three consultation panels. findAmt's handler case sets a panel's tag to "0" when that
     * service is off, and the click handlers refuse to continue while the tag is "0".
     */
    private LinearLayout ll_tuwen, ll_tel, ll_video;
    private RecycleViewForScroll rcy_pj, rey_other_dept;
    private RadioGroup rg_tab;
    private RadioButton rb_0, rb_1, rb_2, rb_3;
    /**
     * Horizontal strip of scheduled days, backed by appoints through dateGridViewAdapter; its size
     * is fixed in initView by setHorizontalGridView.
     */
    private GridView gv_data;
    private DateGridViewAdapter dateGridViewAdapter;
    private EvaluateRcyAdapter adapter;
    private OtherDeptAdapter other_adapter;
    /**
     * Filled by getDetail before detailSuccess is handled. getTips reads it, so getTips must not
     * run before the detail response arrives.
     */
    private DoctorDetail doctorDetail;
    /**
     * The day the next time-slot popup will show. It is set by a tap on the strip or on the month
     * calendar, and getChildView reads it when it fills date_detail_popup.
     */
    private DoctorAppoint appoint;
    private ScrollView scroll_view;
    private View view1, view2, view3, view4;

    /**
     * doctorId, serviceId, memberId and deptId come from intent extras. A missing key leaves 0,
     * and a 0 doctorId is still sent to every request.
     */
    private long doctorId;
    /**
     * A value of 0 makes the consultation panels open OnlineConsultActivity. Any other value makes
     * them create an order directly through createOrder.
     */
    private long serviceId;
    private long memberId;
    private long deptId;
    /**
     * Integer from the "type" extra, sent to createOrder as serviceType and to the chat and
     * consult screens.
     */
    private int type;
    /**
     * from equal to "yygh" makes the page auto-select the first tab once the schedule loads.
     * content is the tips text from getTips, passed to GHTipsAty. orderNumber is set by
     * createOrder and checked in onResume.
     */
    private String from,content,orderNumber;
    /**
     * Becomes true only after GHTipsAty returns RESULT_OK. It stays true for the rest of this
     * activity, so the tips screen is shown at most once per successful acknowledgement.
     */
    private boolean iKnow;
    /**
     * Stays null until the first getAppoint response. The strip click handler reads it without a
     * null check.
     */
    private List<DoctorAppoint> appoints;
    /**
     * Price and enablement entries from findAmt, keyed by consultationForm 0, 1 or 2.
     */
    private List<Amt> amts;
    /**
     * At most three items, because getEvaluation asks for page 1 with a page size of 3.
     */
    private List<Evaluation> evaluations;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_doctor_info;
    }

    @Override
    protected void initView() {
        // Binds every view used later by doBusiness and handlerForRefresh. A layout missing any of
        // these ids would fail later, when that field is first used.
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("医生详情");
        rcy_pj = $(R.id.rcy_pj);
        iv_doc_header = $(R.id.iv_doc_header);
        tv_name = $(R.id.tv_doc_name);
        tv_doc_position = $(R.id.tv_doc_position);
        tv_doc_hospital = $(R.id.tv_doc_hospital);
        tv_doc_dept = $(R.id.tv_doc_dept);
        tv_nianxian = $(R.id.tv_nianxian);
        tv_cishu = $(R.id.tv_cishu);
        tv_pingfen = $(R.id.tv_pingfen);
        tv_goods = $(R.id.tv_goods);
        iv_follow = $(R.id.iv_follow);
        scroll_view = $(R.id.scroll_view);
        rg_tab = $(R.id.rg_tab);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);
        view3 = $(R.id.view3);
        view4 = $(R.id.view4);
        rb_0 = $(R.id.rb_0);
        rb_1 = $(R.id.rb_1);
        rb_2 = $(R.id.rb_2);
        rb_3 = $(R.id.rb_3);
        tv_more_pl = $(R.id.tv_more_pl);
        tv_all_pb = $(R.id.tv_all_pb);
        gv_data = $(R.id.gv_data);
        tv_description = $(R.id.tv_description);
        ll_tuwen = $(R.id.ll_tuwen);
        ll_tel = $(R.id.ll_tel);
        ll_video = $(R.id.ll_video);
        tv_price_tw = $(R.id.tv_price_tw);
        tv_price_tel = $(R.id.tv_price_tel);
        tv_price_video = $(R.id.tv_price_video);
        // tv_yygh is declared further down, near getTips, but is bound here with the other views.
        // detailSuccess toggles it against the department list.
        tv_yygh = $(R.id.tv_yygh);
        rey_other_dept = $(R.id.rey_other_dept);
        tv_no_appoint = $(R.id.tv_no_appoint);
        iv_tw = $(R.id.iv_tw);
        iv_tel = $(R.id.iv_tel);
        iv_video = $(R.id.iv_video);

        // Sizes the strip for 10 columns with five visible per screen width; see
        // setHorizontalGridView for the arithmetic.
        setHorizontalGridView(10, gv_data);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Each extra is read only when present, so absent keys keep the field defaults (0 or null)
        // instead of overwriting them.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("id")) {
                doctorId = getIntent().getExtras().getLong("id");
            }
            if (getIntent().getExtras().containsKey("serviceId")) {
                serviceId = getIntent().getExtras().getLong("serviceId");
            }
            if (getIntent().getExtras().containsKey("memberId")) {
                memberId = getIntent().getExtras().getLong("memberId");
            }
            if (getIntent().getExtras().containsKey("deptId")) {
                deptId = getIntent().getExtras().getLong("deptId");
            }
            if (getIntent().getExtras().containsKey("type")) {
                type = getIntent().getExtras().getInt("type");
            }
            if (getIntent().getExtras().containsKey("from")) {
                from = getIntent().getExtras().getString("from");
            }
        }
        // The adapters are created here empty and filled later by handlerForRefresh, so they must
        // exist before any response can arrive.
        dateGridViewAdapter = new DateGridViewAdapter(this);
        gv_data.setAdapter(dateGridViewAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy_pj.setLayoutManager(manager);
        adapter = new EvaluateRcyAdapter(this);
        rcy_pj.setAdapter(adapter);

        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rey_other_dept.setLayoutManager(manager2);
        other_adapter = new OtherDeptAdapter(this);
        rey_other_dept.setAdapter(other_adapter);

        // Choosing another department reloads the schedule for that department, highlights it, and
        // stores its id in tv_doc_dept's tag. The slot popup later passes that tag on to its
        // adapters.
        other_adapter.setOnItemClick(new OtherDeptAdapter.OnItemClick() {
            @Override
            public void OnClick(DoctorDetail.Department department, int pos) {
                getAppoint(doctorId, department.getDepartmentId());
                other_adapter.setCheck(pos);
                tv_doc_dept.setText(department.getDepartment());
                tv_doc_dept.setTag(department.getDepartmentId());
            }
        });

        // Starts the main request chain: detail, then schedule and tips. findAmt at the end of
        // this method runs in parallel with it.
        getDetail(doctorId);
        // One endpoint toggles following. The icon changes according to the response code, not
        // according to the current icon.
        iv_follow.setOnClickListener(v -> setMemberRelation(doctorId));

        // Restyles the four tabs and scrolls the page to the chosen section. The four branches
        // differ only in which button and anchor view they treat as selected.
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Bounds are set explicitly because setCompoundDrawables draws nothing for a
                // drawable without bounds. The underline is dp_38 wide and dp_3 high.
                Drawable drawable = getResources().getDrawable(
                        R.mipmap.ic_indicator);
                drawable.setBounds(0, 0,
                        (int) getResources().getDimension(R.dimen.dp_38),
                        (int) getResources().getDimension(R.dimen.dp_3));
                // The selected tab gets 17sp bold text in font_444 and the underline; the other
                // three are reset to 15sp normal text in font_555 with no drawable.
                if (checkedId == R.id.rb_0) {

                    rb_0.setChecked(true);
                    rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
                    rb_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));

                    rb_0.setTextColor(getResources().getColor(R.color.font_444));
                    rb_1.setTextColor(getResources().getColor(R.color.font_555));
                    rb_2.setTextColor(getResources().getColor(R.color.font_555));
                    rb_3.setTextColor(getResources().getColor(R.color.font_555));

                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                    rb_0.setCompoundDrawables(null, null, null, drawable);
                    rb_1.setCompoundDrawables(null, null, null, null);
                    rb_2.setCompoundDrawables(null, null, null, null);
                    rb_3.setCompoundDrawables(null, null, null, null);

                    // view1.getTop() is measured relative to the scroll content, so the anchor
                    // must be a direct child of that content for the scroll to land on the
                    // section.
                    scroll_view.smoothScrollTo(0, view1.getTop());
                } else if (checkedId == R.id.rb_1) {
                    rb_1.setChecked(true);
                    rb_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
                    rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));

                    rb_1.setTextColor(getResources().getColor(R.color.font_444));
                    rb_0.setTextColor(getResources().getColor(R.color.font_555));
                    rb_2.setTextColor(getResources().getColor(R.color.font_555));
                    rb_3.setTextColor(getResources().getColor(R.color.font_555));

                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                    rb_1.setCompoundDrawables(null, null, null, drawable);
                    rb_0.setCompoundDrawables(null, null, null, null);
                    rb_2.setCompoundDrawables(null, null, null, null);
                    rb_3.setCompoundDrawables(null, null, null, null);

                    scroll_view.smoothScrollTo(0, view2.getTop());
                } else if (checkedId == R.id.rb_2) {
                    rb_2.setChecked(true);
                    rb_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
                    rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));

                    rb_2.setTextColor(getResources().getColor(R.color.font_444));
                    rb_0.setTextColor(getResources().getColor(R.color.font_555));
                    rb_1.setTextColor(getResources().getColor(R.color.font_555));
                    rb_3.setTextColor(getResources().getColor(R.color.font_555));

                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                    rb_2.setCompoundDrawables(null, null, null, drawable);
                    rb_0.setCompoundDrawables(null, null, null, null);
                    rb_1.setCompoundDrawables(null, null, null, null);
                    rb_3.setCompoundDrawables(null, null, null, null);

                    scroll_view.smoothScrollTo(0, view3.getTop());
                } else if (checkedId == R.id.rb_3) {
                    rb_3.setChecked(true);
                    rb_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_17));
                    rb_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));
                    rb_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_15));

                    rb_3.setTextColor(getResources().getColor(R.color.font_444));
                    rb_0.setTextColor(getResources().getColor(R.color.font_555));
                    rb_1.setTextColor(getResources().getColor(R.color.font_555));
                    rb_2.setTextColor(getResources().getColor(R.color.font_555));

                    rb_3.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    rb_0.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_1.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    rb_2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                    rb_3.setCompoundDrawables(null, null, null, drawable);
                    rb_0.setCompoundDrawables(null, null, null, null);
                    rb_1.setCompoundDrawables(null, null, null, null);
                    rb_2.setCompoundDrawables(null, null, null, null);

                    scroll_view.smoothScrollTo(0, view4.getTop());
                }
            }
        });
        // A tag of "0" is set only by the amtSuccess case, for a service that is off or when no
        // prices came back. A panel whose form never appeared in the price list has no tag and
        // stays clickable.
        ll_tuwen.setOnClickListener(v -> {
            if (ll_tuwen.getTag() != null && "0".equals(ll_tuwen.getTag().toString())) {
                ToastUtils.showShortToastSafe("医生未开通服务或暂无排班");
                return;
            }
            // Without a serviceId the user goes on to OnlineConsultActivity with inquiryType 0.
            // The same 0/1/2 values are used for the phone and video panels below.
            if (serviceId == 0) {
                Intent intent = new Intent();
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("inquiryType", 0);
                intent.putExtra("type", type);
                intent.setClass(this, OnlineConsultActivity.class);
                startActivity(intent);
            } else {
                // With an existing serviceId an order is created at once. Its outcome arrives as
                // orderPay, gotoMsgPage or orderFail.
                createOrder(0);
            }
        });
        // Same flow as the text panel, with inquiryType 1.
        ll_tel.setOnClickListener(v -> {
            if (ll_tel.getTag() != null && "0".equals(ll_tel.getTag().toString())) {
                ToastUtils.showShortToastSafe("医生未开通服务或暂无排班");
                return;
            }
            if (serviceId == 0) {
                Intent intent = new Intent();
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("inquiryType", 1);
                intent.putExtra("type", type);
                intent.setClass(this, OnlineConsultActivity.class);
                startActivity(intent);
            } else {
                createOrder(1);
            }
        });
        // Same flow as the text panel, with inquiryType 2.
        ll_video.setOnClickListener(v -> {
            if (ll_video.getTag() != null && "0".equals(ll_video.getTag().toString())) {
                ToastUtils.showShortToastSafe("医生未开通服务或暂无排班");
                return;
            }
            if (serviceId == 0) {
                Intent intent = new Intent();
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("inquiryType", 2);
                intent.putExtra("type", type);
                intent.setClass(this, OnlineConsultActivity.class);
                startActivity(intent);
            } else {
                createOrder(2);
            }
        });
        // The page shows only three evaluations; this opens the full list for the same doctor.
        tv_more_pl.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("doctorId", doctorId);
            intent.setClass(this, EvaluateActivity.class);
            startActivity(intent);
        });
        // Opens the whole-month calendar. Its contents are built in getChildView, because this
        // activity is registered as the popup's ViewClickListener.
        tv_all_pb.setOnClickListener(v -> {
            CommonPopWindow.newBuilder()
                    .setView(R.layout.date_popup)
                    .setAnimationStyle(R.style.popup_style)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnClickListener(this)
                    .setBackgroundDarkEnable(true)
                    .setBackgroundAlpha(0.7f)
                    .setBackgroundDrawable(new ColorDrawable(999999))
                    .build(this)
                    .showAsBottom(tv_all_pb);
        });

        // appoints has to be loaded before any tap, because position indexes straight into it. The
        // strip's data comes from the same list, so the indexes match.
        gv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                appoint = appoints.get(position);
                // A day with no morning and no afternoon slots does nothing when tapped.
                if ((appoint.getAms() == null || appoint.getAms().size() == 0) && (appoint.getPms() == null || appoint.getPms().size() == 0)) {

                } else {
                    // The first tap on a bookable day shows the tips screen with the text fetched
                    // by getTips. The slot popup then opens from onActivityResult, not here.
                    if (!iKnow) {
                        Intent intent = new Intent(DoctorInfoActivity.this, GHTipsAty.class);
                        intent.putExtra("content",content);
                        startActivityForResult(intent,101);
                    }else {
                        // Once the tips are acknowledged, taps go straight to the slot popup,
                        // anchored at the tapped cell. getChildView fills it from appoint.
                        CommonPopWindow.newBuilder()
                                .setView(R.layout.date_detail_popup)
                                .setAnimationStyle(R.style.popup_style)
                                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setViewOnClickListener(DoctorInfoActivity.this)
                                .setBackgroundDarkEnable(true)
                                .setBackgroundAlpha(0.7f)
                                .setBackgroundDrawable(new ColorDrawable(999999))
                                .build(DoctorInfoActivity.this)
                                .showAsBottom(view);
                    }
                }
            }
        });
        // Price loading does not depend on the detail response, so it runs alongside getDetail.
        findAmt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads evaluations on every resume, so a review written in EvaluateActivity shows up on
        // return.
        getEvaluation(doctorId);
        // orderNumber is set only after createOrder gets a paid-order response. Resuming from the
        // payment screen then asks the server whether payment finished.
        if (!TextUtils.isEmpty(orderNumber)){
            getPayInfo(orderNumber);
        }
    }

    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        // Fills whichever popup was just built: the month calendar (date_popup) or the slot list
        // for appoint (any other layout, in practice date_detail_popup).
        if (mLayoutResId == R.layout.date_popup) {
            ImageView iv_close = view.findViewById(R.id.iv_close);
            TextView textView = view.findViewById(R.id.textview);
            // A local grid inside the popup that hides the gv_data field; the strip on the page is
            // not touched here.
            GridView gv_data = view.findViewById(R.id.gv_data);
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so 1 is added for display. The heading always shows
            // the current month.
            textView.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
            DateGvAdapter dateGvAdapter = new DateGvAdapter(this);
            gv_data.setAdapter(dateGvAdapter);
            // Builds the current month's cells, padded for weekday alignment, with schedule data
            // copied from appoints.
            dateGvAdapter.setData(requestData());
            gv_data.setOnItemClickListener((parent, view1, position, id) -> {
                mPopupWindow.dismiss();
                // The popup is dismissed before this check, so a rapid second tap closes the
                // calendar without opening anything.
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Padding cells and unscheduled days leave both lists null and are ignored. A day
                // whose lists are present but empty passes this check, unlike the stricter check
                // on the strip.
                if (dateGvAdapter.getItem(position).getAms() == null && dateGvAdapter.getItem(position).getPms() == null) {
                } else {
                    appoint = dateGvAdapter.getItem(position);
                    CommonPopWindow.newBuilder()
                            .setView(R.layout.date_detail_popup)
                            .setAnimationStyle(R.style.popup_style)
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(this)
                            .showAsBottom(view);
                }
            });
            iv_close.setOnClickListener(view1 -> mPopupWindow.dismiss());
        } else {
            // Slot popup branch. It builds separate morning and afternoon lists, each with its own
            // layout manager and adapter, because one RecyclerView cannot share a layout manager.
            mPopupWindow.dismiss();
            ImageView iv_close = view.findViewById(R.id.iv_close);
            TextView textview = view.findViewById(R.id.textview);
            TextView tv_am = view.findViewById(R.id.tv_am);
            TextView tv_pm = view.findViewById(R.id.tv_pm);
            RecycleViewForScroll rcy_am = view.findViewById(R.id.rcy_am);
            RecycleViewForScroll rcy_pm = view.findViewById(R.id.rcy_pm);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            LinearLayoutManager manager1 = new LinearLayoutManager(this);
            manager1.setOrientation(LinearLayoutManager.VERTICAL);
            rcy_am.setLayoutManager(manager);
            rcy_pm.setLayoutManager(manager1);
            DateDetailRcyAdapter adapter_am = new DateDetailRcyAdapter(this);
            DateDetailRcyAdapter adapter_pm = new DateDetailRcyAdapter(this);
            rcy_am.setAdapter(adapter_am);
            rcy_pm.setAdapter(adapter_pm);
            // Reads the appoint field, so the caller must have set it before building this popup.
            adapter_am.setData(appoint.getAms());
            adapter_pm.setData(appoint.getPms());
            adapter_am.setDate(appoint.getDate());
            adapter_pm.setDate(appoint.getDate());
            adapter_am.setDocId(doctorId);
            adapter_pm.setDocId(doctorId);
            // The tag is either "" or a department id. It is set in detailSuccess before
            // getAppoint can run, and slots are reachable only after getAppoint returns, so it is
            // not null here.
            adapter_am.setDeptName(tv_doc_dept.getText().toString(), tv_doc_dept.getTag().toString());
            adapter_pm.setDeptName(tv_doc_dept.getText().toString(), tv_doc_dept.getTag().toString());
            adapter_am.setVisitPosition(appoint.getVisitPosition());
            adapter_pm.setVisitPosition(appoint.getVisitPosition());
            iv_close.setOnClickListener(view1 -> mPopupWindow.dismiss());
            textview.setText("预约时段");
            // Both headings use the same date and weekday; only the morning/afternoon suffix
            // differs.
            tv_am.setText(appoint.getDate() + "  " + appoint.getWeek() + "  上午");
            tv_pm.setText(appoint.getDate() + "  " + appoint.getWeek() + "  下午");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the tips screen. Only RESULT_OK unlocks the slot popup; backing out
        // leaves iKnow false, so the next tap shows the tips again.
        if (resultCode == RESULT_OK && requestCode == 101) {
            iKnow = true;
            // The tapped cell is not kept, so the popup is anchored to the strip as a whole. It
            // still uses the appoint chosen before the tips screen opened.
            CommonPopWindow.newBuilder()
                    .setView(R.layout.date_detail_popup)
                    .setAnimationStyle(R.style.popup_style)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnClickListener(DoctorInfoActivity.this)
                    .setBackgroundDarkEnable(true)
                    .setBackgroundAlpha(0.7f)
                    .setBackgroundDrawable(new ColorDrawable(999999))
                    .build(DoctorInfoActivity.this)
                    .showAsBottom(gv_data);
        }
    }

    /**
     * Status bar flags read by BaseStatusAty: a custom status bar, dark theme, and content not
     * fitted to system windows.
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

    //生成当月日历数据，并填入已有的排班
    public ArrayList<DoctorAppoint> requestData() {
        // Returns cells for the current month only, each created through DoctorAppoint's int
        // constructor. Leading cells get 0 and day cells get 1 to the month length, so the grid
        // lines up with its weekday columns.
        ArrayList<DoctorAppoint> pps = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int weekday;
        // Day 0 of a month normalizes to the last day of the previous month. Its DAY_OF_WEEK is
        // therefore the weekday one before the 1st.
        c.set(year, month - 1, 0);
        weekday = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Mapping Saturday to 0 makes this equal the
        // 1st's column with Sunday as column 0. Example: a month starting on Wednesday has a
        // Tuesday before it, giving 3 blank cells.
        if (weekday > 6) {
            weekday = 0;
        }
        // The blank cells have no schedule lists, which is why both calendar click checks ignore
        // them.
        for (int j = 0; j < weekday; j++) {
            DoctorAppoint appoint = new DoctorAppoint(0);
            pps.add(appoint);
        }
        // One cell per day. For a 30-day month starting on Wednesday the list holds 3 + 30 = 33
        // entries.
        for (int i = 0; i < getMonthLastDay(year, month); i++) {
            DoctorAppoint doctorAppoint = new DoctorAppoint(i + 1);
            // Linear search for an entry matching this month and day. Schedule entries for other
            // months never appear in this calendar, and only the first match is copied.
            for (int j = 0; appoints != null && j < appoints.size(); j++) {
                if (appoints.get(j).getMonth() == month && appoints.get(j).getDay() == (i + 1)) {
                    doctorAppoint.setDate(appoints.get(j).getDate());
                    doctorAppoint.setWeek(appoints.get(j).getWeek());
                    doctorAppoint.setMonth(appoints.get(j).getMonth());
                    doctorAppoint.setAms(appoints.get(j).getAms());
                    doctorAppoint.setPms(appoints.get(j).getPms());
                    doctorAppoint.setAm(appoints.get(j).getAm());
                    doctorAppoint.setPm(appoints.get(j).getPm());
                    break;
                }
            }
            pps.add(doctorAppoint);
        }
        return pps;
    }

    /**
     * 获得某月天数
     */
    private int getMonthLastDay(int year, int month) {
        // Returns the number of days in the given month, with month 1-based as the caller passes
        // it.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);
        // roll changes DATE without carrying into MONTH, so stepping back from day 1 wraps to the
        // last day of the same month. For a 30-day month the result is 30.
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DATE);
    }

    //获取医生详情
    private void getDetail(Long doctorId) {
        // The doctor id is always sent; a department is added only when the caller supplied a
        // positive deptId.
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);
        if (deptId > 0)
            jsonObject.addProperty("departmentId", deptId);
        ComJsonBean json = ComJsonBean.getInstance()
                .setBody(jsonObject)
                .setUri(NetConstants.findDoctorById);
        // Every request in this class follows the same pattern: the session token goes in the
        // Authorization header, and the JSON envelope with its endpoint uri is encrypted by
        // EncryptUtils before upload.
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "detail");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            // Code 1 carries an encrypted object that is decrypted into
                            // doctorDetail. 401 forces a new login. Any other code, or any parse
                            // exception, shows the generic failure toast.
                            if (val == 1) {
                                JsonObject object = EncryptUtils.deObject(jsonObject, "object");
                                doctorDetail = GsonUtils.JsonObjectToBean(object, DoctorDetail.class);
                                handlerForRefresh.sendEmptyMessage(detailSuccess);
                            } else if (val == 401) {
                                AppUtils.reLogin();
                            } else {
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }
                });
    }

    //关注与取消关注
    private void setMemberRelation(Long doctorId) {
        // No follow state is sent; the server decides the direction and reports it through the
        // response code.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);
        ComJsonBean json = ComJsonBean.getInstance()
                .setUri(NetConstants.doctorMemberRelation)
                .setBody(jsonObject);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "relation");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            // Code 1 means the doctor is now followed and code 2 means no longer
                            // followed; the handler only swaps the icon.
                            if (val == 1) {
                                handlerForRefresh.sendEmptyMessage(RelationSuccess);
                            } else if (val == 2) {
                                handlerForRefresh.sendEmptyMessage(unRelationSuccess);
                            } else if (val == 401) {
                                AppUtils.reLogin();
                            } else {
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }
                });
    }

    //获取预约时段
    private void getAppoint(Long doctorId, Long deptId) {
        // deptId may be null; Gson then stores a JSON null under "deptId" instead of leaving the
        // key out.
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);
        jsonObject.addProperty("deptId", deptId);
        ComJsonBean json = ComJsonBean.getInstance()
                .setBody(jsonObject)
                .setUri(NetConstants.findDoctorAppointment);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "appoint");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (val == 1) {
                                // A success without "object" becomes an empty list, not null.
                                // refreshSuccess can then show the no-schedule text, and later
                                // taps still find a non-null list.
                                if (jsonObject.has("object")) {
                                    JsonArray array = EncryptUtils.deArray(jsonObject, "object");
                                    appoints = GsonUtils.JsonArrayToListBean(array, DoctorAppoint.class);
                                } else {
                                    appoints = new ArrayList<>();
                                }
                                handlerForRefresh.sendEmptyMessage(refreshSuccess);
                            } else if (val == 401) {
                                AppUtils.reLogin();
                            } else {
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }

                    // onFinish runs after the success or error callback, so the loading dialog
                    // closes even when the request fails.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }
                });
    }

    //获取问诊价格列表
    private void findAmt() {
        // Asks for this doctor's consultation prices with serviceType fixed at 1, whatever the
        // type extra holds.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);
        jsonObject.addProperty("serviceType", 1);
        ComJsonBean json = ComJsonBean.getInstance()
                .setUri(NetConstants.findAmtByDoctorId)
                .setBody(jsonObject);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "amt");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (val == 1) {
                                JsonArray array = EncryptUtils.deArray(jsonObject, "object");
                                amts = GsonUtils.JsonArrayToListBean(array, Amt.class);
                                handlerForRefresh.sendEmptyMessage(amtSuccess);
                            } else if (val == 401) {
                                AppUtils.reLogin();
                            } else {
                                handlerForRefresh.sendEmptyMessage(amtFail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handlerForRefresh.sendEmptyMessage(amtFail);
                        }
                    }
                });
    }

    //创建订单并提交支付
    private void createOrder(int inquiryType) {
        // Creates an order for this serviceId, doctor and inquiryType (0 text, 1 phone, 2 video),
        // using type as the serviceType.
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("serviceId", serviceId);
        jsonObject.addProperty("doctorId", doctorId);
        jsonObject.addProperty("serviceType", type);
        jsonObject.addProperty("inquiryType", inquiryType);
        ComJsonBean json = ComJsonBean.getInstance()
                .setBody(jsonObject)
                .setUri(NetConstants.createOreder);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "创建订单");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (val == 1) {
                                // A response with an object carries an orderNumber that has to be
                                // paid. A response without one sends the user to the orders page
                                // with a toast and closes this screen.
                                if (jsonObject.has("object")){
                                    JsonObject object = EncryptUtils.deObject(jsonObject, "object");
                                    orderNumber = GsonUtils.getKeyValue(object, "orderNumber").getAsString();
                                    handlerForRefresh.sendEmptyMessage(orderPay);
                                }else {
                                    ToastUtils.showShortToastSafe("请到订单页完成支付");
                                    finish();
                                }
                            } else if (val == 2 || val == 3) {
                                handlerForRefresh.sendEmptyMessage(gotoMsgPage);
                            } else if (val == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Other codes show the server's own message. Only an exception,
                                // such as a missing field, leads to the generic order-failure
                                // toast.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handlerForRefresh.sendEmptyMessage(orderFail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }
                });
    }

    //获取评论
    private void getEvaluation(Long doctorId) {
        // Fetches only the first page of three evaluations for the preview list.
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("doctorId", doctorId);
        jsonObject.addProperty("pageNo", 1);
        jsonObject.addProperty("pageSize", 3);
        ComJsonBean json = ComJsonBean.getInstance()
                .setBody(jsonObject)
                .setUri(NetConstants.findEvaluateList);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "doctorDate");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (val == 1) {
                                JsonObject object = EncryptUtils.deObject(jsonObject, "object");
                                // A response without "list" yields an empty list, so the adapter
                                // is cleared instead of keeping stale entries.
                                if (object.has("list")) {
                                    JsonArray array = GsonUtils.getKeyValue(object, "list").getAsJsonArray();
                                    evaluations = GsonUtils.JsonArrayToListBean(array, Evaluation.class);
                                } else {
                                    evaluations = new ArrayList<>();
                                }
                                handlerForRefresh.sendEmptyMessage(PLSuccess);
                            } else if (val == 401) {
                                AppUtils.reLogin();
                            } else {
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

    //获取支付状态
    private void getPayInfo(String code) {
        // Checks whether the order created by createOrder has been paid. It runs from onResume,
        // typically after returning from the payment screen.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderNumber", code);
        // This call goes to a dedicated order path, built by dropping the gateway path segment
        // from the base address. It also encrypts the bare JSON instead of a ComJsonBean envelope.
        OkGo.<String>post("https://service.example/api".replace("/api", "") + "/weixinapi/zchealth/order/findNotifyPayment")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .headers("WXAPP-USER", null)
                .headers("FORM-ENCODE", "")
                .upJson(EncryptUtils.enData(jsonObject.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "notifyPayment");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            // A confirmed payment opens the chat screen with the same ids that
                            // gotoMsgPage uses, then closes this page.
                            if (val == 1) {
                                ToastUtils.showShortToastSafe("正在跳转");
                                Bundle bundle = new Bundle();
                                bundle.putLong("serviceId", serviceId);
                                bundle.putLong("memberId", memberId);
                                bundle.putLong("doctorId", doctorId);
                                bundle.putInt("serviceType", type);
                                ARouterUtils.navigation("/nim/P2PImActivity", bundle);
                                finish();
                            } else if (val == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows when the doctor has at most one department; detailSuccess hides it when the horizontal
     * department list appears.
     */
    private TextView tv_yygh;

    //获取预约挂号温馨提示
    private void getTips() {
        // Reads doctorDetail, so it runs only from the detailSuccess case, after that field is
        // filled.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", doctorDetail.getHospitalId());
        jsonObject.addProperty("agreementType", 3);
        ComJsonBean json = ComJsonBean.getInstance()
                .setBody(jsonObject)
                .setUri(NetConstants.findAgreement);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .headers("WXAPP-USER", null)
                .headers("FORM-ENCODE", "")
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "notifyPayment");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int val = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (val == 1) {
                                JsonObject object = EncryptUtils.deObject(jsonObject, "object");
                                // Stores the tips text for GHTipsAty. If this request fails,
                                // content stays null and the tips screen gets a null extra.
                                content = GsonUtils.getKeyValue(object, "content").getAsString();

                            } else if (val == 401) {
                                AppUtils.reLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * The field initializer runs on the thread constructing the activity, so this handler posts to
     * that thread's looper. All view updates from network results go through this switch.
     */
    private Handler handlerForRefresh = new Handler(msg -> {
        switch (msg.what) {
            case refreshSuccess:
                // The no-schedule text shows only for an empty list, and the strip is refreshed
                // either way.
                if (appoints.size() > 0) {
                    tv_no_appoint.setVisibility(View.GONE);
                } else {
                    tv_no_appoint.setVisibility(View.VISIBLE);
                }
                dateGridViewAdapter.setData(appoints);
                // The 500 ms delay gives the strip and sections time to lay out, so the
                // auto-scroll in FROM sees real anchor positions.
                DoctorInfoActivity.this.handlerForRefresh.sendEmptyMessageDelayed(FROM,500);
                break;
            case FROM:
                // Only entry from the "yygh" source auto-selects the first tab, and through the
                // tab listener scrolls to view1.
                if ("yygh".equals(from)) {
                    rg_tab.check(R.id.rb_0);
                }
                break;
            case detailSuccess:
                // Header image shows ic_doc_h_d while loading and on error, center-cropped into
                // the avatar view.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_doc_h_d)
                        .error(R.drawable.ic_doc_h_d)
                        .centerCrop();
                Glide.with(this).load(AppUtils.loadUrl(doctorDetail.getDoctorIcon())).apply(options).into(iv_doc_header);
                tv_name.setText(FormatUtils.checkEmpty(doctorDetail.getDoctorName()));
                tv_doc_position.setText(FormatUtils.checkEmpty(doctorDetail.getTitle()));
                tv_description.setText(FormatUtils.checkEmpty(doctorDetail.getPersonalIntroduction()));
                tv_doc_hospital.setText(FormatUtils.checkEmpty(doctorDetail.getHospitalName()));
                tv_doc_dept.setText(FormatUtils.checkEmpty(doctorDetail.getDeptType()));
                // tv_doc_dept's tag always ends up a String "" or the first department's id. With
                // departments present, the first one's name also replaces getDeptType's text.
                if (doctorDetail.getOtherDepartments() == null || doctorDetail.getOtherDepartments().size() == 0) {
                    tv_doc_dept.setTag("");
                } else {
                    tv_doc_dept.setTag(doctorDetail.getOtherDepartments().get(0).getDepartmentId());
                    tv_doc_dept.setText(FormatUtils.checkEmpty(doctorDetail.getOtherDepartments().get(0).getDepartment()));
                }

                // Fewer than one working year shows "--" instead of 0.
                if (doctorDetail.getWorkingYears() < 1) {
                    tv_nianxian.setText("--");
                } else {
                    tv_nianxian.setText(FormatUtils.checkEmpty(doctorDetail.getWorkingYears()));
                }
                tv_cishu.setText(FormatUtils.checkEmpty(doctorDetail.getAnswerNumbers()));
                tv_pingfen.setText(FormatUtils.checkEmpty(doctorDetail.getAverageStart()));
                tv_goods.setText(FormatUtils.checkEmpty(doctorDetail.getDoctorGood()));
                // Reuses the follow-icon cases so the initial state and later toggles render the
                // same way.
                if (doctorDetail.getFollow() == 1) {
                    DoctorInfoActivity.this.handlerForRefresh.sendEmptyMessage(RelationSuccess);
                } else {
                    DoctorInfoActivity.this.handlerForRefresh.sendEmptyMessage(unRelationSuccess);
                }
                // The department picker appears only for more than one department; with one or
                // none the static tv_yygh shows instead.
                if (doctorDetail.getOtherDepartments() != null && doctorDetail.getOtherDepartments().size() > 1) {
                    tv_yygh.setVisibility(View.GONE);
                    rey_other_dept.setVisibility(View.VISIBLE);
                } else {
                    tv_yygh.setVisibility(View.VISIBLE);
                    rey_other_dept.setVisibility(View.GONE);
                }
                other_adapter.setData(doctorDetail.getOtherDepartments());
                other_adapter.setCheck(0);
                // The schedule request uses the first department, matching the tag and adapter
                // check set just above; with no departments it sends a null department.
                if (doctorDetail.getOtherDepartments() == null || doctorDetail.getOtherDepartments().size() == 0) {
                    getAppoint(doctorId, null);
                } else {
                    getAppoint(doctorId, doctorDetail.getOtherDepartments().get(0).getDepartmentId());
                }
                // Tips are fetched here because they need the hospital id from doctorDetail.
                getTips();
                break;
            case Fail:
                Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
                break;
            case RelationSuccess:
                iv_follow.setImageResource(R.mipmap.ic_shoucang_p);
                break;
            case unRelationSuccess:
                iv_follow.setImageResource(R.mipmap.ic_yygh_shoucang);
                break;
            case PLSuccess:
                adapter.setData(evaluations);
                break;
            // An empty or missing price list greys out and tags all three panels as unavailable,
            // shows placeholder prices, and breaks out of the case before the loop.
            case amtSuccess:
                if (amts == null || amts.size() <= 0) {
                    iv_tw.setImageResource(R.mipmap.ic_wz_tw_g);
                    ll_tuwen.setTag("0");
                    iv_tel.setImageResource(R.mipmap.ic_wz_dh_g);
                    ll_tel.setTag("0");
                    iv_video.setImageResource(R.mipmap.ic_wz_sp_g);
                    ll_video.setTag("0");
                    tv_price_tw.setText(FormatUtils.checkEmpty("*", "0") + "元/次");
                    tv_price_tel.setText(FormatUtils.checkEmpty("*", "0") + "元/次");
                    tv_price_video.setText(FormatUtils.checkEmpty("*", "0") + "元/次");
                    break;
                }
                // consultationForm 0, 1 and 2 map to the text, phone and video panels. Entries
                // with other forms are skipped. A form listed more than once shows the price of
                // the last entry.
                for (int i = 0; i < amts.size(); i++) {
                    if (amts.get(i).getConsultationForm() == 0) {
                        // Only inUsed == 0 disables a panel. Nothing here re-enables one, so a
                        // disabled state lasts until the activity is recreated.
                        if (amts.get(i).getInUsed() == 0) {
                            iv_tw.setImageResource(R.mipmap.ic_wz_tw_g);
                            ll_tuwen.setTag("0");
                        }
                        tv_price_tw.setText(FormatUtils.checkEmpty(amts.get(i).getItemFeePrice(), "0") + "元/次");
                    } else if (amts.get(i).getConsultationForm() == 1) {
                        if (amts.get(i).getInUsed() == 0) {
                            iv_tel.setImageResource(R.mipmap.ic_wz_dh_g);
                            ll_tel.setTag("0");
                        }
                        tv_price_tel.setText(FormatUtils.checkEmpty(amts.get(i).getItemFeePrice(), "0") + "元/次");
                    } else if (amts.get(i).getConsultationForm() == 2) {
                        if (amts.get(i).getInUsed() == 0) {
                            iv_video.setImageResource(R.mipmap.ic_wz_sp_g);
                            ll_video.setTag("0");
                        }
                        tv_price_video.setText(FormatUtils.checkEmpty(amts.get(i).getItemFeePrice(), "0") + "元/次");
                    }
                }
                break;
            case amtFail:
                ToastUtils.showShortToastSafe("获取问诊价格失败");
                break;
            // Opens the payment screen with the new order number. onResume later uses the same
            // number to check the payment.
            case orderPay:
                Bundle bundle = new Bundle();
                bundle.putString("code",orderNumber);
                ARouterUtils.navigation("/wxpersonal/PayActivity", bundle);
                break;
            // Opens the chat screen with the service, member, doctor and service type, and closes
            // this page so that back returns past it.
            case gotoMsgPage:
                Bundle bundle1 = new Bundle();
                bundle1.putLong("serviceId", serviceId);
                bundle1.putLong("memberId", memberId);
                bundle1.putLong("doctorId", doctorId);
                bundle1.putInt("serviceType", type);
                ARouterUtils.navigation("/nim/P2PImActivity", bundle1);
                finish();
                break;
            case orderFail:
                ToastUtils.showShortToastSafe("创建订单失败");
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, including unknown codes that fall to
        // default.
        return true;
    });

    //联动GridView设置属性
    private void setHorizontalGridView(int listCount, GridView gridView) {
        // Despite its name, this holds the screen width in pixels, not a density.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;//手机屏幕分辨率宽度
        //每个Item显示的宽度
        int nItemWidth = (int) (screenWidth - 40) / 5;
        int nSpacing = 10;//每个Item之间的间距
        //Gridview宽度
        int nGridViewWidth = listCount * nItemWidth + nSpacing * (listCount - 1);

        //动态设置gridView的属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nGridViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(nItemWidth);
        //设置每个Item之间的间距
        gridView.setHorizontalSpacing(nSpacing);
        //Item不拉伸
        gridView.setStretchMode(GridView.NO_STRETCH);
        // One row holding listCount fixed-width columns, with no stretching, keeps every item at
        // nItemWidth whatever the parent's width.
        gridView.setNumColumns(listCount);
    }
}
