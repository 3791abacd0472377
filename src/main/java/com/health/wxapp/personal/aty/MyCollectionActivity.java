/*
 * Shows the user's saved items as three swipeable pages (classes, doctors and articles) with a
 * MagicIndicator title strip above them. initView builds the pager with one fragment per tab, then
 * builds the indicator. The indicator takes its titles from CHANNELS and is bound to the same
 * pager, so taps and swipes stay in step. Positions line up by index: label i in CHANNELS, key[i]
 * and the i-th added fragment all describe the same page.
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
import com.health.wxapp.personal.fragment.ArticleFragment;
import com.health.wxapp.personal.fragment.DoctorFragment;
import com.health.wxapp.personal.fragment.HealthClassFragment;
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

public class MyCollectionActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_status;
    private ImageView iv_add;
    private ImageView iv_more;

    private ComPagerAdapter viewPagerAdapter;

    private ViewPager mViewPager;

    private static final String[] CHANNELS = {"课堂", "医生", "文章"};
    /**
     * Values passed to each fragment's newInstance, one per tab in CHANNELS order.
     */
    private static final int[] key = {0, 1, 2};
    private List<String> mDataList = Arrays.asList(CHANNELS);

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_my_collection;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的收藏");

        mViewPager = findViewById(R.id.view_pager);
        mViewPager = findViewById(R.id.view_pager);
        // The pager is set up first so that mViewPager is assigned before the indicator's click
        // listeners and ViewPagerHelper.bind use it.
        setupViewPager(mViewPager);

        initMagicIndicator();
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against null only; with three labels this returns 3.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.font_555));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                simplePagerTitleView.setTextSize(17);
                // Each title is at least 105dp wide, converted to pixels for the screen density,
                // so the three tabs take at least 315dp.
                simplePagerTitleView.setMinWidth(UIUtil.dip2px(context, 105));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects the page at the same index, which the title view
                        // captures when it is built.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 39dp width set below rather than
                // at the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 39));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                // The line's start moves with acceleration and its end with deceleration, so it
                // stretches and then settles while a page is swiped.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.main_green));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator, so the underline and
        // the title colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Only the visible page's fragment is resumed; the other pages kept by the pager stay
        // started.
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Fragments must be added in CHANNELS order, because each fragment's pager position is the
        // index of its title.
        viewPagerAdapter.addFragment(HealthClassFragment.newInstance(key[0]));
        viewPagerAdapter.addFragment(DoctorFragment.newInstance(key[1]));
        viewPagerAdapter.addFragment(ArticleFragment.newInstance(key[2]));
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

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }
}
