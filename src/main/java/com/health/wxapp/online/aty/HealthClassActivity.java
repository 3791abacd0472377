/*
 * Hosts a tabbed lecture-room screen: five channel titles drive both a MagicIndicator tab strip
 * and a ViewPager of HealthClassFragment pages. initView reads the optional ilive extra, then
 * builds one fragment per channel, passing the channel index and ilive. doBusiness then builds the
 * tab strip, which needs the pager already set up. It binds the strip to the pager so swipes and
 * tab taps stay in step. The search field opens HealthSearchAty.
 */
package com.health.wxapp.online.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.health.wxapp.online.R;
import com.health.wxapp.online.fragment.HealthClassFragment;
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

public class HealthClassActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView et_search;
    /**
     * Tab titles; their count also sets how many fragments are created, so tab i and page i always
     * refer to the same channel.
     */
    private static final String[] CHANNELS = new String[]{"限时一元", "热播生活", "幼儿保健", "生活健康", "慢病讲堂"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private ComPagerAdapter viewPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Stays -1 when the intent carries no extras or no ilive key; passed unchanged to every
     * fragment.
     */
    private int ilive = -1;

    @Override
    protected int bindLayout() {
        return R.layout.wxonline_aty_lecture_room;
    }

    @Override
    protected void initView() {
        // Must run before setupViewPager below, since the fragments take ilive at creation.
        if (getIntent().getExtras() != null) {
            ilive = getIntent().getIntExtra("ilive", -1);
        }
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        et_search = findViewById(R.id.et_search);
        tv_title.setText("健康讲堂");
        mViewPager = findViewById(R.id.view_pager);
        // Runs in initView so the pager has its adapter before initMagicIndicator binds to it in
        // doBusiness.
        setupViewPager(mViewPager);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        initMagicIndicator();
        et_search.setOnClickListener(v -> startActivity(new Intent(HealthClassActivity.this, HealthSearchAty.class)));
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Sets where a selected tab settles horizontally when the strip scrolls, as a fraction of
        // the strip width.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 on a null list so the strip shows no tabs rather than failing.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.font_555));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                colorTransitionPagerTitleView.setTextSize(17);
                colorTransitionPagerTitleView.setMinWidth(UIUtil.dip2px(context, 85));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab tap moves the pager; the bind call below keeps the strip following
                        // pager swipes.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY keeps the underline at the fixed 39dp width instead of the title's
                // width.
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
        // Links pager scroll and page changes to the strip so the selected tab and underline
        // follow the pager.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), 1);
        for (int i = 0; i < CHANNELS.length; i++) {
            // The index i is the channel position, so each fragment matches the tab with the same
            // index.
            HealthClassFragment fragment = HealthClassFragment.newInstance(i,ilive);
            viewPagerAdapter.addFragment(fragment);
        }
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }
}
