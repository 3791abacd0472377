/*
 * Shows the outpatient appointment screen as five swipeable pages, one AppointFragment per status
 * tab, with a MagicIndicator title strip above them. initView first builds the ViewPager and its
 * adapter, then the indicator. The indicator reads the same labels and is bound to that pager, so
 * taps on titles and swipes on pages stay in step. The labels in CHANNELS set both the number of
 * fragments and the number of titles, so pages and titles line up by index.
 */
package com.health.wxapp.personal.aty;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.fragment.AppointFragment;
import com.health.zc.commonlibrary.adapter.ComPagerAdapter;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.widget.ScaleTransitionPagerTitleView;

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

public class MakeAppointActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;

    private ViewPager mViewPager;
    private ComPagerAdapter viewPagerAdapter;

    /**
     * Tab labels. The array index of each label is also the argument passed to
     * AppointFragment.newInstance and the pager position, so reordering or adding a label changes
     * which fragment each title selects.
     */
    private static final String[] CHANNELS = {"全部", "待支付", "待就诊", "待评价","待随访"};
    private List<String> mDataList = Arrays.asList(CHANNELS);

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_remote_clinic;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("门诊预约");

        mViewPager = findViewById(R.id.view_pager);
        mViewPager = findViewById(R.id.view_pager);
        // The pager is set up first so that mViewPager is assigned before the indicator's click
        // listeners and ViewPagerHelper.bind use it.
        setupViewPager(mViewPager);

        initMagicIndicator();

    }

    @Override
    protected void doBusiness(Bundle bundle) {
        if (getIntent().getExtras() != null) {
            getIntent().getIntExtra("type", 0);
        }
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.white));

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Sets the scroll pivot as a fraction of the navigator's width; it is used when the strip
        // scrolls to keep the selected title in view.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against null only; mDataList is built from CHANNELS, so this returns 5.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.font_555));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                simplePagerTitleView.setTextSize(17);
                // Each title is at least 75dp wide, converted to pixels for the screen density.
                // Five tabs give 375dp, so the strip may be wider than the screen and then
                // scrolls.
                simplePagerTitleView.setMinWidth(UIUtil.dip2px(context, 75));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is captured per title view, so a tap moves the pager to that
                        // title's page.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 29dp width set below rather than
                // at the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 29));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                // The line's start accelerates and its end decelerates, so the line stretches and
                // then catches up while a page is swiped.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.main_green));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator, so the line and the
        // title colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state; neighbouring pages kept alive by the pager stay started.
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < CHANNELS.length; i++) {
            viewPagerAdapter.addFragment(AppointFragment.newInstance(i));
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
