/*
 * Shows a two-tab payment screen, one PaymentClinicFragment per tab, plus a patient label that
 * decides whose data both tabs show. On every onResume the screen loads one of two things: the
 * default person, or, once a member id is known from the intent or a pick, the full member list.
 * Network callbacks store their results in fields and post a message code to the main-thread
 * handler. The handler updates the label and passes the id and name to both fragments. Tapping the
 * label fetches the list again and shows it in a bottom popup whose rows map by index onto
 * members. A member with no patid gets a confirm dialog; confirming calls addCard, and when that
 * succeeds the list is fetched again through the same member-id path.
 */
package com.health.wxapp.home.aty;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.DefaultPerson;
import com.health.wxapp.home.bean.Members;
import com.health.wxapp.home.fragment.PaymentClinicFragment;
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

/**
 * 诊间缴费
 * 付款查询：待缴费查询，已缴费查询
 */
public class PaymentClinicActivity extends BaseStatusAty implements CommonPopWindow.ViewClickListener {

    /**
     * Same view as the local viewPager in initView. It is kept as a field so the tab titles,
     * onResume and the indicator binding can switch pages.
     */
    private ViewPager mViewPager;
    private ComPagerAdapter viewPagerAdapter;

    /**
     * Tab titles in page order: index 0 matches fragment1 and index 1 matches fragment2. The
     * navigator's tab count comes from mDataList.
     */
    private static final String[] CHANNELS = new String[]{"待缴费用", "缴费记录"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    /**
     * Passed to PaymentClinicFragment.newInstance so each page gets its own value: 0 for the first
     * page and 1 for the second.
     */
    private static final int[] key = new int[]{0, 1};
    private PaymentClinicFragment fragment1;
    private PaymentClinicFragment fragment2;
    private TextView tv_patient;
    /**
     * 0 means no member has been chosen, and onResume then asks for the default person instead. It
     * is set from the intent extra or by a pick in the popup, and after that every resume reloads
     * the member list.
     */
    private long memberId;
    /**
     * Replaced as a whole by each successful getMembers response and read on the main thread by
     * the handler and the popup. The popup relies on its order matching list.
     */
    private List<Members> members;
    private DefaultPerson defaultPerson;

    /**
     * Message codes posted by the network callbacks to handler; each value selects one branch in
     * handleMessage.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int defaultSuccess = 3;
    private static final int MemberIntent = 4;
    /**
     * Names copied from members in the same order, so a row position in the popup is also an index
     * into members.
     */
    private ArrayList<String> list = new ArrayList<String>();

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_aty_payment_clinic;
    }

    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("诊间缴费");
        tv_patient = findViewById(R.id.tv_patient);
        mViewPager = findViewById(R.id.view_pager);

        //Viewpager填充
        ViewPager viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);

        initMagicIndicator();
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // The memberId extra is optional. When it is missing, memberId stays 0 and onResume falls
        // back to the default person.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("memberId")) {
                memberId = getIntent().getLongExtra("memberId", 0);
            }
        }
        // Passing 0 makes getMembers post Success, which opens the picker popup instead of
        // reselecting memberId.
        tv_patient.setOnClickListener((v) -> {
            getMembers(0);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the add-member page, so the label
        // and both fragments are refreshed each time.
        if (memberId > 0) {
            getMembers(1);
        } else {
            getDefaultPerson();
        }
        // A non-empty order number on the first page switches the pager to the second tab, index
        // 1.
        if (fragment1 != null && !TextUtils.isEmpty(fragment1.getOrderNumber())) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity and
     * handles messages on the main thread. Callbacks write members or defaultPerson before
     * posting, and handleMessage reads those fields here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // A reply that lands after the screen is gone opens no popup on its window.
                    if (isDestroyed()) break;
                    // Rebuilt from the fresh members so the adapter in getChildView shows current
                    // names. The popup calls back into getChildView to wire its views.
                    list.clear();
                    for (int i = 0; i < members.size(); i++) {
                        list.add(members.get(i).getName());
                    }
                    CommonPopWindow.newBuilder()
                            .setView(R.layout.sb_popup)
                            .setAnimationStyle(R.style.popup_style)
                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setViewOnClickListener(PaymentClinicActivity.this)
                            .setBackgroundDarkEnable(true)//背景变暗
                            .setBackgroundAlpha(0.7f)//背景暗度
                            .setBackgroundDrawable(new ColorDrawable(999999))//弹窗背景
                            .build(PaymentClinicActivity.this)
                            .showAsBottom(tv_patient);
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("获取数据失败");
                    break;
                case defaultSuccess:
                    // Both fragments get the same id and name so the two tabs always show the same
                    // patient.
                    tv_patient.setText(FormatUtils.checkEmpty(defaultPerson.getName()));
                    fragment1.setMemberId(defaultPerson.getId(), defaultPerson.getName());
                    fragment2.setMemberId(defaultPerson.getId(), defaultPerson.getName());
                    break;
                case MemberIntent:
                    // Once the screen is gone, no sync prompt and no reload of its pages.
                    if (isDestroyed()) break;
                    // Looks for the entry whose id equals memberId. The inner break stops at the
                    // first match. If none matches, the label and fragments keep their previous
                    // values.
                    for (int i = 0; i < members.size(); i++) {
                        if (memberId == members.get(i).getId()) {
                            tv_patient.setText(FormatUtils.checkEmpty(members.get(i).getName()));
                            fragment1.setMemberId(members.get(i).getId(), members.get(i).getName());
                            fragment2.setMemberId(members.get(i).getId(), members.get(i).getName());
                            if (TextUtils.isEmpty(members.get(i).getPatid())) {
                                // i changes as the loop runs, so the anonymous listener needs an
                                // effectively final copy.
                                int pos = i;
                                CommonDialog dialog = new CommonDialog(PaymentClinicActivity.this, "您选定的就诊人尚未在我院进行过操作，是否同步数据？", "确认", "取消", CommonDialog.CONFIRM_TYPE);
                                dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
                                    @Override
                                    public void doConfirm() {
                                        dialog.cancel();
                                        // When addCard succeeds it fetches the list again with
                                        // typeCode 1, which lands back in this branch. The dialog
                                        // appears again only if the entry still has an empty
                                        // patid.
                                        addCard(members.get(pos).getId());
                                    }

                                    @Override
                                    public void doCancel() {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                            }
                            break;
                        }
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public void getChildView(PopupWindow mPopupWindow, View layoutView, int layoutResId) {
        ImageView ivClose = layoutView.findViewById(R.id.iv_close);
        Button btnAddPt = layoutView.findViewById(R.id.btn_addPt);
        ListView selectorView = layoutView.findViewById(R.id.selectorView);
        selectorView.setDivider(new ColorDrawable(getResources().getColor(R.color.green_26c))); // 设置颜色
        selectorView.setDividerHeight(1); // 设置分割线的高度
        ArrayAdapter myAdapter = new ArrayAdapter<>(this, R.layout.simple_list_itme, list);
        selectorView.setAdapter(myAdapter);
        // pos indexes both list and members because list was built from members in order. For
        // example, picking row 2 sets the label to list.get(2) and memberId to
        // members.get(2).getId().
        selectorView.setOnItemClickListener((adapterView, view, pos, id) -> {
            tv_patient.setText(list.get(pos));
            fragment1.setMemberId(members.get(pos).getId(), members.get(pos).getName());
            fragment2.setMemberId(members.get(pos).getId(), members.get(pos).getName());
            // Storing the pick makes the next onResume reload through the MemberIntent path and
            // keep this patient instead of the default person.
            memberId = members.get(pos).getId();
            mPopupWindow.dismiss();
            // Same sync prompt as the MemberIntent branch, shown after the popup has been
            // dismissed.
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
        ivClose.setOnClickListener((view) -> {
            mPopupWindow.dismiss();
        });
        // Once the list has six or more names the add-member button is hidden; with five names it
        // stays visible.
        if (list.size() >= 6) {
            btnAddPt.setVisibility(View.GONE);
        }
        btnAddPt.setOnClickListener((v) -> {
            mPopupWindow.dismiss();
            // The popup is already dismissed, and when the add-member page closes, onResume
            // fetches the data again.
            ARouterUtils.navigation("/wxpersonal/NewFmemberActivity");

        });

    }

    private void initMagicIndicator() {
        // Builds the tab strip from mDataList and ties it to mViewPager so swipes and title taps
        // stay in step.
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
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(mDataList.get(index));
                titleView.setNormalColor(getResources().getColor(R.color.font_555));
                titleView.setSelectedColor(getResources().getColor(R.color.black));
                titleView.setTextSize(17);
                // Each title is at least 100dp wide, and tapping it moves the pager to that
                // title's index.
                titleView.setMinWidth(UIUtil.dip2px(context, 100));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 39dp width set below rather than at the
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
        // Forwards page scroll and selection events from the pager to the indicator.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state; the other page stays started.
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragment1 = PaymentClinicFragment.newInstance(key[0]);
        fragment2 = PaymentClinicFragment.newInstance(key[1]);
        // The order of adding fixes the page index: fragment1 is page 0 and fragment2 is page 1,
        // matching CHANNELS.
        viewPagerAdapter.addFragment(fragment1);
        viewPagerAdapter.addFragment(fragment2);
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * typeCode 1 posts MemberIntent to reselect memberId; any other value posts Success to show
     * the picker. The request body holds only the hospital id, wrapped with the endpoint uri and
     * encrypted, and the saved token goes in the Authorization header.
     */
    private void getMembers(int typeCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberList).setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "members");
                            JsonObject jsonBean = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonBean, "code").getAsInt();
                            // Code 1 carries an encrypted object array that is decrypted before
                            // mapping. 401 sends the user to log in again and posts no message.
                            // Any other code posts Fail.
                            if (code == 1) {
                                JsonArray object = EncryptUtils.deArray(jsonBean, "object");
                                members = GsonUtils.JsonArrayToListBean(object, Members.class);
                                if (typeCode == 1) {
                                    handler.sendEmptyMessage(MemberIntent);
                                } else {
                                    handler.sendEmptyMessage(Success);
                                }
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            // Parsing and mapping errors also post Fail, so the user sees the same
                            // failure toast.
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }

    private void addCard(long id) {
        // The loading dialog is closed in onFinish, which runs after the request ends whether it
        // succeeded or not.
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", id);
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.addMemerCard);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject jsonBean = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonBean, "code").getAsInt();
                            if (code == 1) {
                                // Reloads with typeCode 1 so the handler reselects memberId and
                                // picks up the new patid.
                                getMembers(1);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Other codes show the server's message. Exceptions are only
                                // logged, leaving the screen as it was.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonBean, "message").getAsString());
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
     * Used when memberId is 0. On code 1 the handler shows this person and passes the id and name
     * to both fragments. memberId itself is not changed, so the next resume asks again.
     */
    private void getDefaultPerson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findDefaultPerson).setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "defaultPerson");
                            JsonObject jsonBean = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(jsonBean, "code").getAsInt();
                            if (code == 1) {
                                // The object field arrives encrypted. It is replaced by its
                                // decrypted form in the same JsonObject so that toBean can map it.
                                jsonBean.add("object", EncryptUtils.deObject(jsonBean, "object"));
                                defaultPerson = GsonUtils.toBean(jsonBean, "object", DefaultPerson.class);
                                handler.sendEmptyMessage(defaultSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // A non-1 code other than 401 shows the server's message.
                                // Exceptions are only logged, so the label keeps its previous
                                // text.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(jsonBean, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fixed answers to three BaseStatusAty hooks for this screen.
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
}
