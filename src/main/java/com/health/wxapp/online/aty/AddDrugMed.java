/*
 * 添加药品: one drug typed in (name, route, single dose, frequency), handed back to AddMedRemindAty
 * as the "data" extra, an RpListBean with no times yet.
 */
package com.health.wxapp.online.aty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.wxapp.online.R;
import com.health.wxapp.online.bean.PrescriptionRec.RpListBean;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.utils.ToastUtils;

/**
 * Launched for a result. Leaving through the back arrow finishes without setResult, so the caller
 * gets RESULT_CANCELED and no data; only a valid submit returns RESULT_OK with the drug.
 */
public class AddDrugMed extends BaseStatusAty {
    private EditText et_drugName;
    private EditText et_fyff;
    private EditText et_dcyl;
    private EditText et_yypl;

    @Override
    protected int bindLayout() {
        return R.layout.wxonline_aty_add_drug_med;
    }

    @Override
    protected void initView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("添加药品");
        // The submit handler in doBusiness reads these four fields, so they have to be bound
        // before the button can be pressed.
        et_drugName = $(R.id.et_drugName);
        et_fyff = $(R.id.et_fyff);
        et_dcyl = $(R.id.et_dcyl);
        et_yypl = $(R.id.et_yypl);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        Button btn_submit = $(R.id.btn_submit);
        btn_submit.setOnClickListener(v -> {
            String name = et_drugName.getText().toString().trim();
            // Only the name is required. The trimmed text makes blank input such as three spaces
            // count as empty. Route, dose and frequency may be left blank and are stored as empty
            // strings.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShortToast("请输入药品名称");
                return;
            }
            RpListBean drug = new RpListBean();
            drug.setItemname(name);
            drug.setItemroute(et_fyff.getText().toString().trim());
            drug.setItemsingledose(et_dcyl.getText().toString().trim());
            drug.setItemfrequency(et_yypl.getText().toString().trim());
            // setResult comes before finish so the caller's result callback receives RESULT_OK
            // together with the drug.
            setResult(RESULT_OK, new Intent().putExtra("data", drug));
            finish();
        });
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
