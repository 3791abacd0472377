package com.health.zc.commonlibrary.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain base screen: sets the layout of {@link #bindLayout()} and calls
 * {@link #doBusiness(Bundle)}; the subclass calls {@link #initView()} itself when it needs it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());
        doBusiness(savedInstanceState);
    }

    protected abstract int bindLayout();

    protected abstract void initView();

    protected abstract void doBusiness(Bundle savedInstanceState);
}
