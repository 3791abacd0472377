package com.health.zc.nim.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.nim.R;

/**
 * The reason for refusing a consultation: a tap on a listed reason, or a typed one and 提交,
 * returns it as "reason" with result code 100 (what ImActivity waits for).
 */
public class ReasonListActivity extends BaseStatusAty {
    public static final int RESULT_REASON = 100;
    private EditText et_reason;

    @Override
    protected int bindLayout() {
        return R.layout.nim_activity_reason_list;
    }

    @Override
    protected void initView() {
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText("退诊原因");
        $(R.id.iv_back).setOnClickListener(v -> finish());
        et_reason = $(R.id.et_reason);

        String[] reasons = getResources().getStringArray(R.array.nim_refuse_reasons);
        ListView lv_reason = $(R.id.lv_reason);
        lv_reason.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, reasons));
        lv_reason.setOnItemClickListener((parent, view, position, id) -> back(reasons[position]));

        $(R.id.tv_submit).setOnClickListener(v -> {
            String reason = et_reason.getText().toString().trim();
            if (reason.isEmpty()) {
                ToastUtils.showShortToast("请选择或填写退诊原因");
            } else {
                back(reason);
            }
        });
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
    }

    private void back(String reason) {
        setResult(RESULT_REASON, new Intent().putExtra("reason", reason));
        finish();
    }
}
