/*
 * Shows the user's prescriptions on three tabbed pages, each a PrescriptionFragment built with its
 * own key, and lets the user choose which patient the pages show. On resume, while no patient is
 * chosen, it asks the server for the default patient. Tapping the patient label fetches the member
 * list instead. Both network callbacks store their result in a field and post a message to the
 * handler, which updates the label and pushes the member id into all three fragments. The member
 * list is shown in a popup that calls back into getChildView, where picking a name sets the id the
 * same way.
 */
package com.health.wxapp.personal.aty;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.bean.DefaultPerson;
import com.health.wxapp.personal.R;
import com.health.wxapp.home.bean.Members;
import com.health.wxapp.personal.fragment.PrescriptionFragment;
import com.health.zc.commonlibrary.adapter.ComPagerAdapter;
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
import com.health.zc.commonlibrary.widget.ScaleTransitionPagerTitleView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Implementing CommonPopWindow.ViewClickListener lets the popup built in the handler hand its
 * inflated view back to getChildView on this activity for binding.
 */
public class MyPrescriptionActivity extends BaseStatusAty implements CommonPopWindow.ViewClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_patient;
    private ViewPager mViewPager;

    /**
     * All three pages are kept as fields so a chosen member id can be pushed into every page at
     * once. They are only set in setupViewPager, so they are null until initView has run.
     */
    private PrescriptionFragment fragment;
    private PrescriptionFragment fragment2;
    private PrescriptionFragment fragment3;

    private ComPagerAdapter viewPagerAdapter;


    /**
     * Filled from the network callback before Success is posted, so the handler can read it. Its
     * order matches the names copied into list.
     */
    private List<Members> members;//就诊人列表

    /**
     * Zero means no patient is known yet: onResume then queries the default patient, whose id the
     * handler keeps here, as a pick from the popup does.
     */
    private long memberId;//就诊人id

    private TextView tv_status;

    /**
     * Tab titles in the same order as the fragments added in setupViewPager, so tab i always
     * selects page i.
     */
    private static final String[] CHANNELS = new String[]{"待支付", "待收货", "已完成"};
    private List<String> mDataList = Arrays.asList(CHANNELS);

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_my_prescription;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的处方");
        tv_patient = findViewById(R.id.tv_patient);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager = findViewById(R.id.view_pager);
        setupViewPager(mViewPager);
        // With three pages, a limit of 2 keeps every page in memory whichever one is current.
        mViewPager.setOffscreenPageLimit(2);
        // Runs after setupViewPager so that ViewPagerHelper.bind attaches the indicator to a pager
        // that already has its adapter.
        initMagicIndicator();

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Every tap sends a new request. The popup opens only when the handler later receives
        // Success.
        tv_patient.setOnClickListener(v -> {
            //选择就诊人
            getMembers();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (memberId == 0) {
            //查询默认就诊人
            getDefaultPerson();
        }
    }

    /**
     * Names shown in the popup, rebuilt on each Success. Position i corresponds to members.get(i).
     */
    private ArrayList<String> list = new ArrayList<>();

    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        ImageView iv_close = view.findViewById(R.id.iv_close);
        Button btn_addPt = view.findViewById(R.id.btn_addPt);
        ListView listView = view.findViewById(R.id.selectorView);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.green_26c))); // 设置分割线的颜色
        listView.setDividerHeight(1);    // 设置分割线的高度
        // The adapter wraps this same list instance, so it shows whatever the most recent Success
        // filled in.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_list_itme, list);
        listView.setAdapter(adapter);
        // The position indexes both list and members, which come from the same response, so the
        // name shown and the id applied belong to the same person. Setting memberId here stops
        // onResume from querying the default patient again.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            tv_patient.setText(list.get(position));
            fragment.setMemberId(members.get(position).getId());
            fragment2.setMemberId(members.get(position).getId());
            fragment3.setMemberId(members.get(position).getId());
            memberId = members.get(position).getId();
            mPopupWindow.dismiss();
        });
        iv_close.setOnClickListener(v -> {
            mPopupWindow.dismiss();
        });
        // Hides the add button once six or more names are listed. For example, 6 members hides it
        // and 5 leaves it visible.
        if (list.size() >= 6) {//不超过6个
            btn_addPt.setVisibility(View.GONE);
        }
        // The list is not refreshed when the user returns from NewFmemberActivity. A new member
        // appears only after the next tap on tv_patient.
        btn_addPt.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            startActivity(new Intent(this, NewFmemberActivity.class));
        });
    }

    /**
     * 头部tabView初始化
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list, although mDataList is always assigned at
                // construction.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.font_555));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setMinWidth(UIUtil.dip2px(context, 75));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per title, so each title selects its own page.
                        // ViewPagerHelper.bind keeps the indicator in step when the user swipes
                        // instead.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed 39dp line under the selected title, whatever the
                // width of the title text.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 39));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.main_green));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Arguments passed to PrescriptionFragment.newInstance, one per page in tab order.
     */
    private static final int[] key = {0, 1, 2};


    private void setupViewPager(ViewPager viewPager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the RESUMED
        // state. The other pages stop at STARTED.
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragment = PrescriptionFragment.newInstance(key[0]);
        fragment2 = PrescriptionFragment.newInstance(key[1]);
        fragment3 = PrescriptionFragment.newInstance(key[2]);
        viewPagerAdapter.addFragment(fragment);
        viewPagerAdapter.addFragment(fragment2);
        viewPagerAdapter.addFragment(fragment3);
        viewPager.setAdapter(viewPagerAdapter);
    }


    /**
     * Message codes posted by the network callbacks to the handler.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int defaultSuccess = 3;

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity.
     * All UI updates triggered by network results run through here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // A reply that lands after the screen is gone opens no popup on its window.
                    if (isDestroyed()) break;
                    // Cleared first so repeated taps on the patient label don't append duplicate
                    // names.
                    list.clear();
                    for (int i = 0; i < members.size(); i++) {
                        list.add(members.get(i).getName());
                    }
                    // A new popup is built and shown on every Success. Its sb_popup view is bound
                    // in getChildView.
                    CommonPopWindow.newBuilder()
                            .setView(R.layout.sb_popup)
                            .setAnimationStyle(R.style.popup_style)
                            .setSize(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(MyPrescriptionActivity.this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(MyPrescriptionActivity.this)
                            .showAsBottom(tv_patient);
                    break;

                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case defaultSuccess:
                    // Reads defaultPerson, which the callback assigns before posting
                    // defaultSuccess.
                    tv_patient.setText(FormatUtils.checkEmpty(defaultPerson.getName()));
                    memberId = defaultPerson.getId();
                    fragment.setMemberId(defaultPerson.getId());
                    fragment2.setMemberId(defaultPerson.getId());
                    fragment3.setMemberId(defaultPerson.getId());
                    // The ids are set before switching to the second tab. Under the
                    // resume-only-current behaviour, that page is the one that resumes after the
                    // switch.
                    mViewPager.setCurrentItem(1);//刷新数据
                    break;
            }
            return true;
        }
    });

    /**
     * Written by the getDefaultPerson callback and read only in the defaultSuccess branch of the
     * handler.
     */
    private DefaultPerson defaultPerson;

    /**
     * 查找就诊人
     */
    private void getMembers() {
        // The request body is this bean's JSON text encrypted by EncryptUtils.enData. The stored
        // token is sent as the Authorization header.
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList);
        OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "members");
                            JsonObject object = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                            // Code 1 decrypts the "object" array into members. Code 401 calls
                            // AppUtils.reLogin and posts nothing. Any other code, or any exception
                            // while parsing, posts Fail, which shows a toast.
                            if (code == 1) {
                                JsonArray jsonElements = EncryptUtils.deArray(object, "object");
                                members = GsonUtils.JsonArrayToListBean(jsonElements, Members.class);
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
     * 查看默认就诊
     */
    private void getDefaultPerson() {
        JsonObject param = new JsonObject();
        // The stored hospital id is the only body parameter of this query.
        param.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findDefaultPerson)
                .setBody(param);
        OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "defaultPerson");
                            JsonObject object = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                            if (code == 1) {
                                // Replaces the encrypted "object" value with its decrypted form so
                                // that GsonUtils.toBean reads plain fields.
                                object.add("object", EncryptUtils.deObject(object, "object"));
                                defaultPerson = GsonUtils.toBean(object, "object", DefaultPerson.class);
                                handler.sendEmptyMessage(defaultSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Other codes show the server's message. An exception is only
                                // printed and posts nothing, so the label stays unchanged and
                                // memberId stays 0.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(object, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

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
