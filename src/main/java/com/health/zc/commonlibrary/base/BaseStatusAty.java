package com.health.zc.commonlibrary.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.health.zc.commonlibrary.utils.StatusBarUtil;

/**
 * Base of the app's screens: sets up the status bar as the subclass asks, sets the layout of
 * {@link #bindLayout()}, then calls {@link #initView()} and {@link #doBusiness(Bundle)}.
 */
public abstract class BaseStatusAty extends AppCompatActivity {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSetStatusBar()) {
            StatusBarUtil.setTranslucentStatus(this);
        }
        setContentView(bindLayout());
        StatusBarUtil.setRootViewFitsSystemWindows(this, fitSystem());
        StatusBarUtil.setStatusBarDarkTheme(this, darkTheme());
        initView();
        doBusiness(savedInstanceState);
    }

    protected abstract int bindLayout();

    protected abstract void initView();

    protected abstract void doBusiness(Bundle savedInstanceState);

    /** whether the status bar is made translucent over the screen */
    public boolean isSetStatusBar() {
        return false;
    }

    /** whether the root view leaves room for the status bar */
    public boolean fitSystem() {
        return true;
    }

    /** whether the status bar draws dark icons */
    public boolean darkTheme() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public void showLoadingDialog() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        closeLoadingDialog();
        super.onDestroy();
    }
}
