/*
 * Shows a list of MsgBox messages as RecyclerView rows, each with a title, date, preview text,
 * unread dot and avatar, and routes taps on those rows. A tap first posts a mark-as-read request
 * through updateRead. It then opens the chat screen, the prescription screen or another routed
 * screen, chosen from msgType and serviceType. The delete icon only hands the message's ids to the
 * listener given to setOnClick, so setOnClick must be called before rows can be deleted. addData,
 * setData and clear change the one data list that every bind and click reads by position, and then
 * redraw all rows.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.aty.EPrescribingActivity;
import com.health.wxapp.personal.bean.MsgBox;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 消息盒子Rcy适配器
 **/
public class MsgBoxRcyAdapter extends RecyclerView.Adapter<MsgBoxRcyAdapter.ViewHolder> {

    private Context context;
    /**
     * Every bind and click reads this list by position. The two-argument constructor assigns the
     * caller's list reference here, so later addData, setData and clear change that same list
     * object.
     */
    private List<MsgBox> data = new ArrayList<>();
    /**
     * Stays null until setOnClick is called; the delete icon's click uses it directly.
     */
    private onClick click;

    public MsgBoxRcyAdapter(Context context) {
        this.context = context;
    }

    public MsgBoxRcyAdapter(Context context, List<MsgBox> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //加载适配器视图
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_msg_box_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //展示数据
        holder.riv_header.setImageResource(R.mipmap.ic_notice);
        holder.tv_msg_title.setText(data.get(position).getTitle());
        holder.tv_msg_time.setText(data.get(position).getDate());
        // For msgType 5 a fixed label replaces the preview. Every other type shows getBody().
        if (data.get(position).getMsgType() == 5) {
            holder.tv_msg_content.setText("[复诊建议]");
        } else {
            holder.tv_msg_content.setText(data.get(position).getBody());
        }
        // An iread of 0 shows the red dot and any other value hides it. Both branches set
        // visibility because views are reused from other rows.
        if (data.get(position).getIread() == 0) {
            holder.iv_red_dot.setVisibility(View.VISIBLE);
        } else {
            holder.iv_red_dot.setVisibility(View.GONE);
        }

        // Only reports serviceId, serviceType and chatId to the listener, in that order. The
        // adapter never removes the row itself, so the listener's owner must change the data and
        // call setData or clear.
        holder.iv_del.setOnClickListener(view -> {
            click.del(data.get(position).getServiceId(), data.get(position).getServiceType(), data.get(position).getChatId());
        });

        // The same drawable serves as both placeholder and error image, so a missing or failed
        // avatar looks like one still loading.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_doc_h_d)
                .error(R.drawable.ic_doc_h_d).fitCenter();

        // For msgType -1 the avatar URL is a fixed base joined to headUrl. All other types pass
        // headUrl through AppUtils.loadUrl.
        if (data.get(position).getMsgType() == -1) {
            Glide.with(context).load("https://assets.example/"
                    + data.get(position).getHeadUrl()).apply(options).into(holder.riv_header);
        } else {
            Glide.with(context).load(AppUtils.loadUrl(data.get(position).getHeadUrl())).apply(options).into(holder.riv_header);
        }

        //点击item标记已读并跳转
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The read update is sent before any branch runs, even when a branch later returns
                // early for missing parameters. The red dot is not cleared here; it changes only
                // when new data is bound.
                updateRead(data.get(position).getServiceId(), data.get(position).getServiceType());

                // Messages whose msgType is not -1 go straight to the chat, with doctorId read
                // from the message itself.
                if (data.get(position).getMsgType() != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("serviceId", data.get(position).getServiceId());
                    bundle.putLong("memberId", data.get(position).getMemberId());
                    bundle.putLong("doctorId", data.get(position).getDoctorId());
                    bundle.putInt("serviceType", data.get(position).getServiceType());
                    ARouterUtils.navigation("/nim/P2PImActivity", bundle);
                } else {
                    // For msgType -1 the target ids come from the businessParameters JSON string.
                    // An empty string, the literal "null" or unparsable JSON all leave this null.
                    MsgBox.BusinessParameters businessParameters = null;
                    if (!StringUtils.isEmpty(data.get(position).getBusinessParameters()) && !"null".equals(data.get(position).getBusinessParameters())) {
                        try {
                            businessParameters = GsonUtils.JsonObjectToBean(
                                    GsonUtils.getRootJsonObject(data.get(position).getBusinessParameters()),
                                    MsgBox.BusinessParameters.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // serviceTypes 0 to 4 all open the chat, but doctorId comes from the parsed
                    // parameters. If those parameters are missing, the tap does nothing beyond the
                    // read update.
                    if (data.get(position).getServiceType() == 0 || data.get(position).getServiceType() == 1 ||
                            data.get(position).getServiceType() == 2 || data.get(position).getServiceType() == 3 || data.get(position).getServiceType() == 4) {
                        if (businessParameters == null)
                            return;
                        Bundle bundle = new Bundle();
                        bundle.putLong("serviceId", data.get(position).getServiceId());
                        bundle.putLong("memberId", data.get(position).getMemberId());
                        bundle.putLong("doctorId", businessParameters.getDoctorId());
                        bundle.putInt("serviceType", data.get(position).getServiceType());
                        ARouterUtils.navigation("/nim/P2PImActivity", bundle);
                    } else if (data.get(position).getServiceType() == 5) {
                        if (businessParameters == null)
                            return;
                        Intent intent = new Intent(context, EPrescribingActivity.class);
                        intent.putExtra("clinicId", businessParameters.getClinicId());
                        context.startActivity(intent);
                    } else if (data.get(position).getServiceType() == 6) {
                        if (businessParameters == null)
                            return;
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", businessParameters.getId());
                        ARouterUtils.navigation("/wxhome/YYGHSucInfoActivity", bundle);
                    } else if (data.get(position).getServiceType() == 17) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("memberId", data.get(position).getMemberId());
                        ARouterUtils.navigation("/wxhome/PaymentClinicActivity", bundle);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 添加数据
     */
    public void addData(List<MsgBox> mData) {
        // Appends to the end of the list, so it suits loading further pages. The whole list is
        // still redrawn, not only the new range.
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void setData(List<MsgBox> mData) {
        // Empties the list before copying in the new items, so it replaces the old contents.
        List<MsgBox> newData = new ArrayList<>(mData);
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * 点击监听
     */
    public void setOnClick(onClick click) {
        this.click = click;
    }

    /**
     * Receives serviceId as opsId and serviceType as messageType, the same pair that updateRead
     * sends.
     */
    public interface onClick {
        void del(long opsId, int messageType, Long chatId);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView riv_header;   //头像
        private TextView tv_msg_title;      //标题
        private TextView tv_msg_content;    //内容
        private TextView tv_msg_time;        //时间
        private ImageView iv_red_dot;        //小红点
        private ImageView iv_del;            //删除

        public ViewHolder(View itemView) {
            super(itemView);

            //初始化控件
            tv_msg_title = itemView.findViewById(R.id.tv_msg_title);
            tv_msg_content = itemView.findViewById(R.id.tv_msg_content);
            riv_header = itemView.findViewById(R.id.riv_header);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
            iv_red_dot = itemView.findViewById(R.id.iv_red_dot);
            iv_del = itemView.findViewById(R.id.iv_del);
        }
    }

    /**
     * Builds a JSON body with opsId and messageType and wraps it in ComJsonBean with the
     * updateRead uri. It encrypts that string through EncryptUtils.enData and posts it
     * asynchronously, with the saved token in the Authorization header. The caller does not wait
     * for the result.
     */
    private void updateRead(long opsId, int messageType) {

        //更新阅读
        JsonObject json = new JsonObject();
        json.addProperty("opsId", opsId);
        json.addProperty("messageType", messageType);
        ComJsonBean c = ComJsonBean.getInstance().setBody(json).setUri(NetConstants.updateRead);
        PostRequest<String> request = OkGo.<String>post("https://service.example/api").headers("Authorization",
                PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(c.toString()));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    // A code of 1 does nothing and 401 calls AppUtils.reLogin. Any other code, and
                    // any parse exception, is ignored apart from a printed stack trace.
                    switch (code) {
                        case 1:

                            break;
                        case 401:
                            AppUtils.reLogin();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
