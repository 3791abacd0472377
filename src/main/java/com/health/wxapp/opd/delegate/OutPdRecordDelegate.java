/*
 * The record row of 门诊 and 住院: the user's default member (findDefaultPerson), asked for each
 * time the row is bound, with the member's card number.
 */
package com.health.wxapp.opd.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.wxapp.home.bean.DefaultPerson;
import com.health.wxapp.opd.R;
import com.health.wxapp.opd.bean.RecordBean;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * Claims RecordBean rows. The delegate keeps no member of its own, so the row shows whatever the
 * latest findDefaultPerson reply put into the holder.
 */
public class OutPdRecordDelegate extends AdapterDelegate<IData> {
    private Context context;

    public OutPdRecordDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        // RecordBean carries no fields, so this type check is the only thing that ties a list item
        // to this row.
        return items.get(position) instanceof RecordBean;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opd_item_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // items, position and payloads are not read. Each bind, including a rebind after scrolling
        // back, sends one more request and fills the holder when its reply arrives.
        getDefaultPerson((ViewHolder) holder);
    }

    private void getDefaultPerson(ViewHolder holder) {
        // The request body names only the hospital kept in PrefUtils. ComJsonBean adds the
        // findDefaultPerson uri, and the whole JSON string goes through EncryptUtils.enData before
        // upload.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findDefaultPerson).setBody(jsonObject);
        // The token from PrefUtils goes in the Authorization header. Only onSuccess is overridden,
        // so a failed request leaves the row's text untouched.
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "defaultPerson");
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            // Code 1 shows the member. Code 401 sends the user to log in again
                            // without touching the row. Any other code shows the no-member hint
                            // plus the server's message.
                            if (code == 1) {
                                JsonObject object = EncryptUtils.deObject(root, "object");
                                // A null 'object' is shown as the hint rather than as an empty
                                // member.
                                holder.show(object == null ? null : GsonUtils.JsonObjectToBean(object, DefaultPerson.class));
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // e.g. the user has no default member yet
                                holder.show(null);
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(root, "message").getAsString());
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply is only printed, and the row
                            // keeps its previous text.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_info, tv_card;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_info = itemView.findViewById(R.id.tv_info);
            tv_card = itemView.findViewById(R.id.tv_card);
        }

        /** the member, or a hint when the user has no default member yet */
        void show(DefaultPerson person) {
            // Holders are reused, so the card line must be cleared; otherwise a row that earlier
            // showed a member would keep that card number.
            if (person == null) {
                tv_name.setText("暂无就诊人");
                tv_info.setText("请先添加就诊人");
                tv_card.setText("");
                return;
            }
            tv_name.setText(person.getName());
            // The gender text and the age are joined by two spaces; an age of 30 ends the line
            // with 30岁.
            tv_info.setText(AppUtils.getGender(person.getGender()) + "  " + person.getAge() + "岁");
            // TextUtils.isEmpty treats a null Patid and an empty one alike; a Patid of 123 gives
            // 就诊卡号：123.
            tv_card.setText(TextUtils.isEmpty(person.getPatid()) ? "未绑定就诊卡" : "就诊卡号：" + person.getPatid());
        }
    }
}
