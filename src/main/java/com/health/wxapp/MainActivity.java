/*
 * Shows five bottom tabs in one container and swaps their fragments by hiding and showing them,
 * never replacing them. initView links the radio group so that each checked button id is matched
 * to its index in TAB_IDS and passed to showTab. doBusiness then checks the first button, which
 * goes down the same path. showTab first looks up fragments the manager already holds under their
 * "tab"+index tag, so they are reused and not added twice. It creates the missing fragment only
 * when that tab is first shown, and records current so a repeated check does nothing.
 */
package com.health.wxapp;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.health.wxapp.home.HomeFragment;
import com.health.wxapp.hos.HosFragment;
import com.health.wxapp.online.OnlineFragment;
import com.health.wxapp.opd.OutPdFragment;
import com.health.wxapp.personal.PersonalFragment;
import com.health.zc.commonlibrary.base.BaseStatusAty;

/** The launcher: bottom tabs 首页 在线 门诊 住院 我的, each showing its fragment. */
public class MainActivity extends BaseStatusAty {

    private static final int[] TAB_IDS = {R.id.rb_home, R.id.rb_online, R.id.rb_opd, R.id.rb_hos, R.id.rb_personal};
    /**
     * Index i holds the fragment for TAB_IDS[i]; showTab fills it when needed, either from the
     * manager by tag or from createTab.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private RadioGroup rg_tab;
    /**
     * -1 means no tab is shown yet, so the first showTab call never returns early.
     */
    private int current = -1;

    @Override
    protected int bindLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        rg_tab = $(R.id.rg_main);
        // A checked id that is not in TAB_IDS matches no index and leaves the shown tab unchanged.
        rg_tab.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == checkedId) showTab(i);
            }
        });
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Checking the home button fires the listener set in initView, so the first fragment is
        // added through showTab; the listener has to be in place before this call.
        rg_tab.check(R.id.rb_home);
    }

    /** the tab's fragment, or null while its module is not in the app */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new OnlineFragment();
            case 2:
                return OutPdFragment.newInstance();
            case 3:
                return HosFragment.newInstance();
            case 4:
                return new PersonalFragment();
            default:
                return null;
        }
    }

    private void showTab(int index) {
        if (index == current) return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Picks up fragments the manager already holds, e.g. after the activity is recreated,
            // so they are hidden here and don't stay visible under the new tab.
            if (fragments[i] == null) fragments[i] = manager.findFragmentByTag("tab" + i);
            if (i != index && fragments[i] != null) transaction.hide(fragments[i]);
        }
        if (fragments[index] == null) {
            // When createTab returns null nothing is added and the slot stays null, so the next
            // selection of this tab calls createTab again.
            fragments[index] = createTab(index);
            if (fragments[index] != null) transaction.add(R.id.fl_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // commitNow applies the hides and the add at once, so the tag lookups in the next call
        // already find this fragment.
        transaction.commitNow();
        current = index;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
