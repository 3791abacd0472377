/*
 * Shows two ReportFragment pages, one per report kind, under a tab indicator, and lets the user
 * choose which family member's reports they show. On start it asks the server for the default
 * person and pushes that person into both fragments. Tapping the patient label fetches the member
 * list and opens a bottom popup whose content getChildView wires up. Network callbacks only store
 * results in the members and defaultPerson fields and post a message code to handler, which does
 * the UI work; list mirrors member names by position, so a tapped row index also indexes members.
 */
package com.health.wxapp.home.aty;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.DefaultPerson;
import com.health.wxapp.home.bean.Members;
import com.health.wxapp.home.fragment.ReportFragment;
import com.health.zc.commonlibrary.adapter.ComPagerAdapter;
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
import com.health.zc.commonlibrary.widget.CommonDialog;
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
 * Implements CommonPopWindow.ViewClickListener so the popup built in handler can hand its inflated
 * view back to getChildView.
 */
public class ReportActivity extends BaseStatusAty implements CommonPopWindow.ViewClickListener {

    /**
     * Tab titles; their order must match the fragment order in setupViewPager, since entry i of
     * mDataList labels page i.
     */
    private static final String[] CHANNELS = new String[]{
            "检验报告单", "检查报告单"
    };
    /**
     * Report type codes passed to ReportFragment.newInstance: key[0] goes to the first page and
     * key[1] to the second.
     */
    private static final int[] key = new int[]{0, 1};
    /**
     * Last member list from getMembers; replaced wholesale on each successful response and read by
     * position from the popup's item clicks.
     */
    private List<Members> members;
    /**
     * Message codes posted to handler by the network callbacks; each one maps to exactly one case
     * in handleMessage.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int defaultSuccess = 3;
    /**
     * Assigned by getDefaultPerson before defaultSuccess is posted, so the handler case reads the
     * fresh value.
     */
    private DefaultPerson defaultPerson;
    /**
     * Created during field initialisation on the main thread, so the Handler binds to the main
     * Looper and handleMessage runs its view updates there, while the OkGo callbacks only set data
     * and post codes. Returning true marks every message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case Success:
                    // A reply that lands after the screen is gone opens no popup on its window.
                    if (isDestroyed()) break;
                    // Rebuilds the name list from members so popup row positions match indexes
                    // into members; clearing first keeps names from an earlier fetch from piling
                    // up. An empty member list still opens the popup, showing only the add button.
                    list.clear();
                    for (int i = 0; i < members.size(); i++) {
                        list.add(members.get(i).getName());
                    }
                    // Every Success builds a new popup shown at the bottom relative to tv_patient;
                    // passing this activity as the view listener is how getChildView receives the
                    // inflated sb_popup view.
                    CommonPopWindow.newBuilder()
                            .setView(R.layout.sb_popup)
                            .setAnimationStyle(R.style.popup_style)
                            .setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(ReportActivity.this)
                            .setBackgroundDarkEnable(true)
                            .setBackgroundAlpha(0.7f)
                            .setBackgroundDrawable(new ColorDrawable(999999))
                            .build(ReportActivity.this)
                            .showAsBottom(tv_patient);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case defaultSuccess:
                    // Both fragments get the same member so the two tabs always show reports for
                    // the person named in tv_patient.
                    tv_patient.setText(FormatUtils.checkEmpty(defaultPerson.getName()));
                    fragment1.setMemberId(defaultPerson.getId(), defaultPerson.getName(), defaultPerson.getGender(), defaultPerson.getAge());
                    fragment2.setMemberId(defaultPerson.getId(), defaultPerson.getName(), defaultPerson.getGender(), defaultPerson.getAge());
                    break;
            }
            return true;
        }
    });
    private ImageView iv_back;
    private TextView tv_patient, tv_title;
    private ViewPager mViewPager;
    private ComPagerAdapter viewPagerAdapter;
    private ReportFragment fragment1, fragment2;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_aty_report;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("报告查询");
        tv_patient = findViewById(R.id.tv_patient);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager = findViewById(R.id.view_pager);
        setupViewPager(mViewPager);
        initMagicIndicator();
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        tv_patient.setOnClickListener(v -> getMembers());
        getDefaultPerson();
    }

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

    @Override
    public void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId) {
        ImageView iv_close = view.findViewById(R.id.iv_close);
        Button btn_addPt = view.findViewById(R.id.btn_addPt);
        ListView selectorView = view.findViewById(R.id.selectorView);
        selectorView.setDivider(new ColorDrawable(getResources().getColor(R.color.green_26c)));
        selectorView.setDividerHeight(1);
        // The adapter reads list directly, which handler filled just before building this popup.
        selectorView.setAdapter(new ArrayAdapter(this, R.layout.simple_list_itme, list));

        // pos indexes both list and members because list was built in the same order; picking a
        // row updates the label and both fragments, then closes the popup.
        selectorView.setOnItemClickListener((parent, view1, pos, id) -> {
            tv_patient.setText(list.get(pos));
            fragment1.setMemberId(members.get(pos).getId(), members.get(pos).getName(), members.get(pos).getGender(), members.get(pos).getAge());
            fragment2.setMemberId(members.get(pos).getId(), members.get(pos).getName(), members.get(pos).getGender(), members.get(pos).getAge());
            mPopupWindow.dismiss();
            // A member with an empty patid gets a confirm dialog; confirming calls addCard for
            // that member, whose success path refetches members and reopens the popup.
            if (TextUtils.isEmpty(members.get(pos).getPatid())) {
                CommonDialog dialog = new CommonDialog(this, "您选定的就诊人尚未在我院进行过操作，是否同步数据？", "确认", "取消", CommonDialog.CONFIRM_TYPE);
                dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        dialog.cancel();
                        addCard(members.get(pos).getId());
                    }

                    @Override
                    public void doCancel() {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        iv_close.setOnClickListener(v -> {
            mPopupWindow.dismiss();
        });
        // Hides the add-member button once six or more names are listed, e.g. 6 members hides it
        // while 5 leaves it visible; its click listener is attached either way.
        if (list.size() >= 6) {
            btn_addPt.setVisibility(View.GONE);
        }
        // Closes the popup before routing to the new-member screen; the list is refreshed only
        // when the user taps tv_patient again.
        btn_addPt.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");
        });
    }

    private List<String> mDataList = Arrays.asList(CHANNELS);
    private ArrayList<String> list = new ArrayList<>();

    /**
     * Builds the tab strip: one scaling title per entry of mDataList, plus a fixed-width rounded
     * line under the selected one.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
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
                // index is final, so each title's click jumps to its own page.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY makes the line use the 39 dp set by setLineWidth instead of the
                // title width; the accelerate and decelerate interpolators move the line's two
                // ends at different rates during a swipe.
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
        // Binding lets page swipes drive the indicator's selection and scrolling.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the other fragment
        // stays started but not resumed.
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The instances are kept in fields so setMemberId can reach them directly without going
        // through the adapter.
        fragment1 = ReportFragment.newInstance(key[0]);
        fragment2 = ReportFragment.newInstance(key[1]);
        viewPagerAdapter.addFragment(fragment1);
        viewPagerAdapter.addFragment(fragment2);
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Asks the server to link memberId to the stored hospital; the body is wrapped in ComJsonBean
     * with the endpoint uri and encrypted before posting, the same envelope getMembers and
     * getDefaultPerson use.
     */
    private void addCard(long memberId) {
        showLoadingDialog();
        JsonObject object = new JsonObject();
        object.addProperty("memberId", memberId);
        object.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean json = ComJsonBean.getInstance().setBody(object).setUri(NetConstants.addMemerCard);
        OkGo.<String>post("https://health-service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            // Code 1 means success, 401 forces a fresh login, and any other code
                            // shows the server's message; on success getMembers runs again, which
                            // reopens the popup with the updated members. A parse exception is
                            // only printed.
                            if (code == 1) {
                                getMembers();
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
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
     * Fetches the members for the stored hospital; results reach the UI through handler rather
     * than being applied in the callback.
     */
    private void getMembers() {
        JsonObject object = new JsonObject();
        object.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean json = ComJsonBean.getInstance().setUri(NetConstants.findMemberList).setBody(object);
        OkGo.<String>post("https://health-service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "members");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // The object field is decrypted into an array before mapping to
                                // Members; members is assigned before Success is posted, so the
                                // handler reads the new list.
                                JsonArray jsonElements = EncryptUtils.deArray(jsonObject, "object");
                                members = GsonUtils.JsonArrayToListBean(jsonElements, Members.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Both an unexpected code and any parse exception post Fail, which
                                // shows a generic toast; a 401 posts nothing.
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
     * Loads the preselected person once at startup; unlike getMembers, failures show the server's
     * message or are only printed, and Fail is never posted.
     */
    private void getDefaultPerson() {
        JsonObject o = new JsonObject();
        o.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean json = ComJsonBean.getInstance().setUri(NetConstants.findDefaultPerson).setBody(o);
        OkGo.<String>post("https://health-service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(json.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "defaultPerson");
                            JsonObject jsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonObject, "code").getAsInt();
                            if (code == 1) {
                                // Replaces the encrypted object field with its decrypted form in
                                // place so toBean can read it under the same key.
                                jsonObject.add("object", EncryptUtils.deObject(jsonObject, "object"));
                                defaultPerson = GsonUtils.toBean(jsonObject, "object", DefaultPerson.class);
                                handler.sendEmptyMessage(defaultSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
