package com.health.wxapp.personal.adapter;

import androidx.fragment.app.FragmentManager;

import com.health.zc.commonlibrary.adapter.ComPagerAdapter;

/**
 * @描述 问诊页面适配器: the pages added with addFragment, only the shown one resumed.
 **/
public class InquiryPagerAdapter extends ComPagerAdapter {

    public InquiryPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
