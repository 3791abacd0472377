/*
 * Shows a two-tab pager for appointments and records, with a patient picker above it. initView
 * reads the launch extras, builds the two fragments and binds a tab strip to the pager. doBusiness
 * then sets the title, picks the starting tab and requests the default person. Every network reply
 * is posted to a Handler as a message code, so widgets are only touched from the main thread.
 * Choosing a patient, whether the default one or one from the popup list, updates the label and
 * passes that member's id to the record fragment. The popup fills its list from the shared members
 * and list fields.
 */
package com.health.wxapp.personal.aty;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import com.health.wxapp.personal.fragment.InspectionAppointmentFragment;
import com.health.wxapp.personal.fragment.InspectionRecordFragment;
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

public class InspectionActivity extends BaseStatusAty implements CommonPopWindow.ViewClickListener {
    private ViewPager mViewPager;
    /**
     * The indicator uses a title's index directly as the pager item. This order must therefore
     * match the order in which setupViewPager adds the fragments: index 0 is the appointment
     * fragment and index 1 is the record fragment.
     */
    private static final String[] CHANNELS = new String[]{"预约", "记录"};
    private static final int[] key = new int[]{0, 1};

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_patient;
    /**
     * Filled by the getMembers callback. The Success case copies the names into list in the same
     * order, so popup row i and members.get(i) refer to the same member.
     */
    private List<Members> members;
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int defaultSuccess = 3;
    private ComPagerAdapter viewPagerAdapter;
    private String type;
    /**
     * Created while the activity is constructed, so it runs on the main thread. The network
     * callbacks only store their result in a field and send one of the three codes; all widget
     * updates happen here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case Success:
                    // A reply that lands after the screen is gone opens no popup on its window.
                    if (isDestroyed()) break;
                    // Clearing first keeps repeated taps from piling up rows. For example, two
                    // members fetched twice still give two rows rather than four.
                    list.clear();
                    for (int i = 0; i < members.size(); i++) {
                        list.add(members.get(i).getName());
                    }
                    // A new popup is built on every successful fetch. This activity is passed as
                    // its view listener, and getChildView wires the inflated layout to list and
                    // members.
                    CommonPopWindow.newBuilder()
                            .setView(R.layout.sb_popup)
                            .setAnimationStyle(R.style.popup_style)
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(InspectionActivity.this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(InspectionActivity.this)
                            .showAsBottom(tv_patient);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case defaultSuccess:
                    // checkEmpty wraps the name before it is shown. The record fragment gets the
                    // default person's id, so both tabs start out on the same patient.
                    tv_patient.setText(FormatUtils.checkEmpty(defaultPerson.getName()));
                    fragment2.setMemberId(defaultPerson.getId());
                    break;
            }
            return true;
        }
    });
    private DefaultPerson defaultPerson;
    private InspectionAppointmentFragment fragment1;
    private InspectionRecordFragment fragment2;
    private int home;
    /**
     * A fixed-size view over CHANNELS. getCount returns its size, which is 2.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    /**
     * Holds the display names behind the popup ListView. It is refilled in place, so the adapter
     * built in getChildView reads the current names.
     */
    private ArrayList<String> list = new ArrayList<>();

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_my_prescription;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    protected void initView() {
        // Without extras, type stays null and home keeps its field default of 0, so the
        // appointment tab opens. With extras but no "home" key, home becomes 1 and the record tab
        // opens.
        if (getIntent().getExtras() != null) {
            type = getIntent().getStringExtra("type");
            home = getIntent().getIntExtra("home", 1);
        }
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_patient = findViewById(R.id.tv_patient);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager = findViewById(R.id.view_pager);
        // type must be read before this call because fragment1 is created from it. The pager needs
        // its adapter before initMagicIndicator binds the tab strip to it. This call also creates
        // fragment2, which the handler later uses.
        setupViewPager(mViewPager);
        initMagicIndicator();
    }

    @Override
    protected void doBusiness(Bundle bundle) {
        // Each tap fetches the member list again before the popup is shown, so members added
        // elsewhere appear.
        tv_patient.setOnClickListener(view -> getMembers());
        // The literal is compared against type, so a null type safely falls through to the generic
        // title.
        if ("1".equals(type)) {
            tv_title.setText("检验预约");
        } else if ("2".equals(type)) {
            tv_title.setText("检查预约");
        } else if ("3".equals(type)) {
            tv_title.setText("体检预约");
        } else {
            tv_title.setText("检查检验预约");
        }
        // Only 0 selects the appointment tab. Any other value, including the default 1, selects
        // the record tab.
        if (home == 0) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }
        // Asynchronous. The patient label and the record fragment's member id are set later, in
        // the defaultSuccess case.
        getDefaultPerson();
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        ImageView iv_close = view.findViewById(R.id.iv_close);
        Button btn_addPt = view.findViewById(R.id.btn_addPt);
        ListView selectorView = view.findViewById(R.id.selectorView);
        selectorView.setDivider(new ColorDrawable(getResources().getColor(R.color.green_26c)));
        selectorView.setDividerHeight(1);
        // Uses the same list instance the Success case just refilled.
        selectorView.setAdapter(new ArrayAdapter(this, R.layout.simple_list_itme, list));
        // Position i indexes both list and members. This relies on both having the same order and
        // length, which the Success case sets up.
        selectorView.setOnItemClickListener((adapterView, view1, i, l) -> {
            tv_patient.setText(list.get(i));
            fragment2.setMemberId(members.get(i).getId());
            mPopupWindow.dismiss();
        });
        iv_close.setOnClickListener(view13 -> mPopupWindow.dismiss());
        // at most six members can be added
        if (list.size() >= 6) {
            btn_addPt.setVisibility(View.GONE);
        }
        // The popup is dismissed before the member-creation screen opens, so it is not left
        // showing when the user returns.
        btn_addPt.setOnClickListener(view12 -> {
            mPopupWindow.dismiss();
            startActivity(new Intent(this, NewFmemberActivity.class));
        });
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Sets where the selected title settles when the strip scrolls, as a fraction of the
        // navigator width.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 if the list is missing. Otherwise it returns 2, one title per
                // fragment.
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
                // A tap on a title moves the pager to that index. ViewPagerHelper.bind keeps the
                // strip in step when the user swipes instead.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 39dp width set below, whatever the
                // title's width.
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
        // Must run after the pager has its adapter, which setupViewPager provided.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // With this behaviour, only the visible fragment reaches the resumed state. The other
        // fragment stays at most started.
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragment1 = InspectionAppointmentFragment.newInstance(type);
        // key[1] is 1, the index of the record tab.
        fragment2 = InspectionRecordFragment.newInstance(key[1]);
        viewPagerAdapter.addFragment(fragment1);
        viewPagerAdapter.addFragment(fragment2);
        viewPager.setAdapter(viewPagerAdapter);
    }

    private void getMembers() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        // The request wraps the endpoint uri and body in a ComJsonBean. It is then serialized,
        // encrypted with enData and posted as JSON with the stored token in the Authorization
        // header.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList).setBody(jsonObject);
        OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "members");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            // Code 1 means success and 401 sends the user to log in again. Any
                            // other code shows the failure toast.
                            int s = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (s == 1) {
                                // The payload under "object" is encrypted, so it is decrypted as
                                // an array before being mapped to Members. members is assigned
                                // before Success is sent, so the handler sees the new list.
                                JsonArray object = EncryptUtils.deArray(rootJsonObject, "object");
                                members = GsonUtils.JsonArrayToListBean(object, Members.class);
                                handler.sendEmptyMessage(Success);
                            } else if (s == 401) {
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

    private void getDefaultPerson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findDefaultPerson).setBody(jsonObject);
        OkGo.<String>post("https://api.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "defaultPerson");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int s = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (s == 1) {
                                JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                                // toBean reads the "object" key of the root, so the encrypted
                                // value is replaced with the decrypted object first.
                                rootJsonObject.add("object", object);
                                defaultPerson = GsonUtils.toBean(rootJsonObject, "object", DefaultPerson.class);
                                handler.sendEmptyMessage(defaultSuccess);
                            } else if (s == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Other codes show the server's own message. The patient label
                                // keeps its previous text.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            // An exception is only logged, so the label stays unchanged and no
                            // toast appears.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
