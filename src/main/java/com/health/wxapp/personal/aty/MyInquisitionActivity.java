/*
 * Shows the user's consultations as swipeable tabs, one InquiryFragment per tab, with a
 * MagicIndicator title strip bound to the ViewPager. CHANNELS supplies the tab titles and key
 * supplies, by the same index, the value passed to each fragment. setupViewPager builds the pages
 * first and initMagicIndicator then builds the title strip from the same titles, so tab clicks and
 * swipes stay in step.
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
import com.health.wxapp.personal.fragment.InquiryFragment;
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

public class MyInquisitionActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private ComPagerAdapter viewPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Tab titles in display order; their count sets both the number of pages and the number of
     * titles.
     */
    private static final String[] CHANNELS = new String[] { "待支付", "待就诊", "就诊中", "待评价", "待随访", "历史"};
    /**
     * Parallel to CHANNELS and must stay the same length, since setupViewPager indexes it by
     * CHANNELS' positions. The order is not sequential: the third tab gets 4, the fourth 2 and the
     * fifth 3.
     */
    private static final int[] key = new int[] { 0, 1, 4, 2, 3, 5};
    /**
     * A fixed-size list view over CHANNELS that the navigator adapter reads for its count and
     * titles.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);

    @Override
    public boolean fitSystem() {
        return false;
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
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_my_inquisition;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的问诊");
        mViewPager = findViewById(R.id.view_pager);
        mViewPager = findViewById(R.id.view_pager);
        // The pager needs its adapter before the indicator is bound to it, so this call comes
        // before initMagicIndicator.
        setupViewPager((ViewPager) mViewPager);
        initMagicIndicator();
    }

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
                // MODE_EXACTLY keeps the underline at the fixed 29dp width set below rather than
                // the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 29));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.main_green));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links pager scroll and page-selection events to the indicator so the underline and title
        // scaling follow swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Adds one fragment per tab in CHANNELS order. Page i receives key[i], so the third page is
     * created with 4.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPagerAdapter = new ComPagerAdapter(getSupportFragmentManager(), 1);
        for (int i = 0; i < CHANNELS.length; i++) {
            viewPagerAdapter.addFragment(InquiryFragment.newInstance(key[i]));
        }
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }
}
