/*
 * Shows a two-tab screen of remote clinic appointments, one tab for booked visits and one for
 * completed ones. All setup happens in initView, and doBusiness does nothing. setupViewPager adds
 * one RemoteClinicFragment per entry of CHANNELS, passing its index. initMagicIndicator builds a
 * tab strip whose titles come from the same array, so tab i always matches page i.
 * ViewPagerHelper.bind keeps the strip's selection in step with the pager, and tapping a title
 * moves the pager.
 */
package com.health.wxapp.personal.aty;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.InquiryPagerAdapter;
import com.health.wxapp.personal.fragment.RemoteClinicFragment;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.widget.ColorFlipPagerTitleView;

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

public class RemoteClinicActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private ViewPager mViewPager;
    private InquiryPagerAdapter viewPagerAdapter;
    /**
     * Tab titles. Their order also sets the index passed to each fragment, so reordering or adding
     * entries changes both the tabs and which fragment index goes with each one.
     */
    private static final String[] CHANNELS = new String[]{"已预约","已完成"};
    /**
     * List view over CHANNELS, used by the navigator adapter; Arrays.asList gives a fixed-size
     * list backed by the array.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_remote_clinic;
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener((View v) -> {
            finish();
        });

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("远程门诊预约信息");

        // The pager must be found and given its adapter before the indicator is built, because
        // ViewPagerHelper.bind and the title clicks act on mViewPager.
        mViewPager = findViewById(R.id.view_pager);
        setupViewPager(mViewPager);
        initMagicIndicator();

    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // A pivot of 0.65 places the selected title at 65% of the strip width when the strip has
        // to scroll.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list gives no tabs; with the two channels the count is 2.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.font_666));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.main_blue));
                simplePagerTitleView.setTextSize(14);
                // Each title is at least 65 dp wide, converted to pixels for the current screen
                // density.
                simplePagerTitleView.setMinWidth(UIUtil.dip2px(context, 65));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured separately for each title, so tapping title 1 shows
                        // page 1.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 22 dp width set below, not at the
                // title's width. The 2 dp corner radius is half of the 4 dp height, which gives
                // fully rounded ends.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 4));
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 22));
                linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 2));
                // The start and end interpolators differ, so the line's two edges move at
                // different rates while a page is dragged.
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                linePagerIndicator.setColors(getResources().getColor(R.color.main_blue));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in CHANNELS order, each created with its tab index: 0 for booked, 1
        // for completed.
        viewPagerAdapter = new InquiryPagerAdapter(getSupportFragmentManager());
        for(int i = 0; i < CHANNELS.length; i++){
            viewPagerAdapter.addFragment(RemoteClinicFragment.newInstance(i));
        }
        viewPager.setAdapter(viewPagerAdapter);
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
}
