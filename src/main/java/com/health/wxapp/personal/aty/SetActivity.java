/*
 * Shows the settings screen: it reads the avatar URL, phone number and protocol id from the
 * launching intent, displays the first two, and sends three rows to SetFragmentActivity. Each row
 * passes an int "type" of 1, 2 or 3, which picks the page shown there. initView must run before
 * doBusiness, because the text and click handlers are set on views that initView looks up. The
 * account-cancel row asks for confirmation and then runs a shell command that clears the app
 * package's data.
 */
package com.health.wxapp.personal.aty;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.health.wxapp.personal.R;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;

public class SetActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设置");
        // The back arrow closes only this screen and returns to whatever launched it.
        iv_back.setOnClickListener(view -> finish());
        riv_header = findViewById(R.id.riv_header);
        tv_tel = findViewById(R.id.tv_tel);
        ll_feedback = findViewById(R.id.ll_feedback);
        ll_address = findViewById(R.id.ll_address);
        ll_agreement = findViewById(R.id.ll_agreement);
        tv_zhuxiao = findViewById(R.id.tv_zhuxiao);
    }

    private RoundedImageView riv_header;

    private String headUrl;
    private String telephone;
    private long protocolId;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_set;
    }

    private LinearLayout ll_feedback;
    private LinearLayout ll_address;
    private LinearLayout ll_agreement;
    private TextView tv_zhuxiao;
    private TextView tv_tel;

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // When the activity is started with no extras at all, headUrl and telephone stay null and
        // protocolId stays 0, which makes the agreement row below do nothing.
        if (getIntent().getExtras() != null) {
            headUrl = getIntent().getStringExtra("headUrl");
            telephone = getIntent().getStringExtra("telephone");
            // 0 is the fallback when the "protocolId" extra is absent, and the agreement click
            // handler treats it as no protocol.
            protocolId=getIntent().getLongExtra("protocolId",0);
        }
        tv_tel.setText(FormatUtils.mobileEncrypt(telephone));
        // The same drawable is used as placeholder and as error image, so a null or failing
        // headUrl still shows a default avatar; circleCrop runs after centerCrop to give a round
        // image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_doc_h_d)
                .error(R.drawable.ic_doc_h_d)
                .centerCrop()
                .circleCrop();
        Glide.with(this).load(headUrl)
                .apply(options)
                .into(riv_header);

        ll_feedback.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.setClass(this, SetFragmentActivity.class);
            startActivity(intent);
        });
        ll_address.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("type", 2);
            intent.setClass(this, SetFragmentActivity.class);
            startActivity(intent);
        });
        ll_agreement.setOnClickListener(v -> {
            // A protocol id of 0 means none was passed in, so the tap is ignored rather than
            // opening an agreement page with no id.
            if(protocolId==0l){
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("type", 3);
            // SetFragmentActivity reads this back with getLong and hands it to AffirmingFragment
            // before the fragment loads its content.
            intent.putExtra("protocolId", protocolId);
            intent.setClass(this, SetFragmentActivity.class);
            startActivity(intent);
        });
        tv_zhuxiao.setOnClickListener(v -> {
            CommonDialog dialog = new CommonDialog(this, "注销审核期间禁止登录账号,请确认是否提交注销流程？", "确认", "取消", CommonDialog.CONFIRM_TYPE);
            dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    dialog.cancel();
                    // The package name is written out here, not taken from the context, so the
                    // command always targets "com.health.wxapp".
                    clearAppUserData("com.health.wxapp");
                }

                @Override
                public void doCancel() {
                    dialog.cancel();
                }
            });
            dialog.show();
        });
    }

    /**
     * Builds the command "pm clear " plus the package name, e.g. "pm clear com.health.wxapp", and
     * returns the started Process without waiting for it to finish.
     */
    public static Process clearAppUserData(String pkgName) {
        return execRuntimeProcess("pm clear " + pkgName);
    }

    /**
     * Returns null when exec throws IOException, after printing the stack trace; the caller in
     * this class ignores the returned value either way.
     */
    public static Process execRuntimeProcess(String cmd) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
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
