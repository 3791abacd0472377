/*
 * Inflates each fragment's view and wires it up before returning it. Each fragment also gets one
 * progress dialog, made on first use and closed when the view is destroyed.
 */
package com.health.zc.commonlibrary.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates {@link #bindLayout()}, then calls
 * {@link #initView(View)} and {@link #doBusiness(Context)}.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(bindLayout(), container, false);
        initView(view);
        // Runs after initView, so a subclass can use its bound views inside doBusiness.
        doBusiness(getActivity());
        return view;
    }

    public abstract int bindLayout();

    public abstract void initView(View view);

    public abstract void doBusiness(Context mContext);

    @SuppressWarnings("unchecked")
    public <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    protected Activity getHoldingActivity() {
        return getActivity();
    }

    /**
     * Reuses one dialog per fragment, made on the first call. Nothing is shown when there is no
     * activity or it is finishing.
     */
    public void showLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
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
    public void onDestroyView() {
        closeLoadingDialog();
        super.onDestroyView();
    }
}
