/*
 * Hosts one fragment chosen by the int extra "type": 1 shows feedback, 2 shows the mailing-address
 * list, and 3 shows the agreement text for the "protocolId" extra. The screen title is set to
 * match the chosen page. A missing "type" or an unknown value closes the activity. The fragment
 * goes into R.id.fragment_container in a single transaction.
 */
package com.health.wxapp.personal.aty;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.fragment.AddressFragment;
import com.health.wxapp.personal.fragment.AffirmingFragment;
import com.health.wxapp.personal.fragment.FeedbackFragment;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.base.BaseStatusAty;

public class SetFragmentActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        iv_back.setOnClickListener(view -> finish());
    }

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_fragment_set;
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Without a "type" key there is no page to pick, so the activity finishes instead of
        // staying empty.
        if (bundle != null && bundle.containsKey("type")) {
            FragmentManager manager = this.getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = manager.beginTransaction();
            BaseFragment mFragment = null;
            int type = bundle.getInt("type");
            switch (type) {
                case 1:
                    tv_title.setText("意见反馈");
                    mFragment = new FeedbackFragment();
                    mFragmentTransaction.replace(R.id.fragment_container, mFragment);
                    break;
                case 2:
                    tv_title.setText("邮寄地址");
                    // Only newInstance sets arguments, so the plain constructor leaves
                    // AddressFragment's type at -1, while a "from" extra is passed on as that
                    // type.
                    if(bundle.containsKey("from")){
                        mFragment = AddressFragment.newInstance(bundle.getInt("from"));
                    }else  mFragment = new AddressFragment();
                    mFragmentTransaction.replace(R.id.fragment_container, mFragment);
                    break;
                case 3:
                    // getLong returns 0 when the key is missing, and the value is auto-boxed to
                    // Long here.
                    Long protocolId = bundle.getLong("protocolId");
                    tv_title.setText("注册协议");
                    mFragment = new AffirmingFragment();
                    ((AffirmingFragment)mFragment).setProtocolId(protocolId);
                    mFragmentTransaction.replace(R.id.fragment_container, mFragment);
                    break;
                default:
                    // The default branch adds nothing, so the commit below runs an empty
                    // transaction while the activity finishes.
                    finish();
                    break;
            }
            // One commit covers whichever fragment the switch placed.
            mFragmentTransaction.commit();
        } else {
            finish();
        }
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
    public boolean isSetStatusBar() {
        return true;
    }
}
