/*
 * Lets the user submit free-text feedback. The button handler rejects blank input with a toast;
 * otherwise saveData builds a request carrying the client type, the stored hospital id and the
 * trimmed text, then encrypts and posts it. The network callback only posts Success or Fail to
 * handlerForRefresh. The handler shows the matching toast and, on success, closes the host
 * activity.
 */
package com.health.wxapp.personal.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

public class FeedbackFragment extends BaseFragment {
    private EditText et_content;
    private Button btn_save;

    /**
     * Message codes passed from the network callback to the handler.
     */
    private static final int Success = 0x0001, Fail = 0x0002;
    private Handler handlerForRefresh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // The fragment may be detached when the message arrives, in which case
                    // getActivity() returns null and there is nothing left to close.
                    if (getActivity() == null) {
                        break;
                    }
                    Toast.makeText(getContext(), "反馈成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case Fail:
                    Toast.makeText(getContext(), "提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_feedback;
    }

    @Override
    public void initView(View view) {
        et_content=view.findViewById(R.id.et_content);
        btn_save=view.findViewById(R.id.btn_save);
    }

    @Override
    public void doBusiness(Context mContext) {
        btn_save.setOnClickListener(view -> {
            // Trimming first means text made only of spaces or newlines is rejected as empty.
            if("".equals(et_content.getText().toString().trim())){
                ToastUtils.showShortToastSafe("内容不能为空");
            }else {
                saveData();
            }
        });
    }

    /**
     * Content is read from the EditText again here and trimmed the same way as in the check, so
     * surrounding whitespace is never sent.
     */
    private void saveData() {
        JsonObject body = new JsonObject();
        body.addProperty("clientType", 2);
        body.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        body.addProperty("content", et_content.getText().toString().trim());
        final ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(body).setUri(NetConstants.feedback);
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            // Code 1 is success; 401 posts nothing, leaving the screen open with
                            // no toast; every other code, and any parse error below, shows the
                            // failure toast.
                            if (code == 1) {
                                handlerForRefresh.sendEmptyMessage(Success);
                            } else if (code != 401) {
                                handlerForRefresh.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handlerForRefresh.sendEmptyMessage(Fail);
                        }
                    }
                });
    }
}
