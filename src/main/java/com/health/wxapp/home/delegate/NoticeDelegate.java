/*
 * Binds the home header row for Notice items. The row has quick-entry tiles that open
 * HomeHosActivity with a type extra, a search box, a hospital name and logo, a message badge, and
 * a text switcher that cycles notice lines. setData turns MsgBox entries into "title：body" lines
 * and, once a row view exists, rebinds the switcher. setMenu and refRedDot likewise change the
 * most recently inflated view. All three wrap that stored view in a fresh ViewHolder, so
 * onCreateViewHolder must have run first.
 */
package com.health.wxapp.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.health.wxapp.home.R;
import com.health.wxapp.home.aty.FindDoctorActivity;
import com.health.wxapp.home.aty.HomeHosActivity;
import com.health.wxapp.home.aty.NoticeActivity;
import com.health.wxapp.personal.bean.MsgBox;
import com.health.wxapp.home.bean.Notice;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.widget.CustomTextSwitcher;

import java.util.ArrayList;
import java.util.List;

public class NoticeDelegate extends AdapterDelegate<IData> {
    /**
     * Filled by setData; the switcher's click navigates only when this holds entries.
     */
    private List<MsgBox> list = new ArrayList<>();
    /**
     * Lines for the switcher, rebuilt by setData. It stays empty until setData runs with a view
     * already inflated, so a bind before that shows no lines.
     */
    List<String> stringList= new ArrayList<>();
    private Context context;
    /**
     * Last inflated row. setData, setMenu and refRedDot act on this view, not on the holder passed
     * to onBindViewHolder.
     */
    private View view;
    @Override
    protected boolean isForViewType(List<IData> items, int position) {
        return items.get(position) instanceof Notice;
    }

    public NoticeDelegate(Context context) {
        this.context = context;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_notice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<IData> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder itemHolder = (ViewHolder) holder;
        // Each tile opens HomeHosActivity with its own type extra: 1, 3 and 4 here, and 5 for
        // ll_healthInq below.
        itemHolder.ll_appointment.setOnClickListener(v -> {
            Intent intent = new Intent(context, HomeHosActivity.class);
            intent.putExtra("type", 1);
            context.startActivity(intent);
        });
        itemHolder.ll_payment_clinic.setOnClickListener(v -> {
            Intent intent = new Intent(context, HomeHosActivity.class);
            intent.putExtra("type", 3);
            context.startActivity(intent);
        });
        itemHolder.ll_report.setOnClickListener(v -> {
            Intent intent = new Intent(context, HomeHosActivity.class);
            intent.putExtra("type", 4);
            context.startActivity(intent);
        });


        itemHolder.tv_hospital.setText("示例医疗");
        itemHolder.tv_hospital.setOnClickListener(v -> {

        });

        // Placeholder and error both use the hospital logo, so a failed load still shows it. The
        // image loaded is the launcher icon, cropped to fill.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_hos_logo)
                .error(R.mipmap.ic_hos_logo)
                .centerCrop();
        Glide.with(context).load(R.mipmap.ic_launcher_round).apply(options).into(itemHolder.iv_hosLogo);

        // Rotates through stringList every 6000 ms. setData restarts it with the same period after
        // rebuilding the lines.
        itemHolder.customTextSwitcher.setInAnimation(R.anim.animation_down_up_in_animation)
                .setOutAnimation(R.anim.animation_down_up_out_animation)
                .bindData(stringList)
                .startSwitch(6000);

        itemHolder.et_search.setOnClickListener(v -> context.startActivity(new Intent(context, FindDoctorActivity.class)));

        itemHolder.ll_healthInq.setOnClickListener(v -> {
            Intent intent = new Intent(context, HomeHosActivity.class);
            intent.putExtra("type", 5);
            context.startActivity(intent);
        });


        // Opens the same MsgBoxActivity route as rl_msg, but only when list is non-empty. After
        // any setData call it always is, because an empty input adds a blank MsgBox.
        itemHolder.customTextSwitcher.setOnClickListener(v -> {
            if (list != null && list.size() != 0) {
                int currentIndex = itemHolder.customTextSwitcher.getCurrentIndex();
                int j = currentIndex % list.size();
                ARouterUtils.navigation("/wxpersonal/MsgBoxActivity");
            }

        });

        itemHolder.rl_msg.setOnClickListener(v -> {
            ARouterUtils.navigation("/wxpersonal/MsgBoxActivity");
        });
        itemHolder.iv_more.setOnClickListener(v -> context.startActivity(new Intent(context, NoticeActivity.class)));
    }


    /**
     * A non-empty input replaces list. A null or empty input replaces it with one blank MsgBox.
     */
    public void setData(List<MsgBox> mapBeans) {
        list.clear();
        if (mapBeans != null && mapBeans.size() > 0) {
            list.addAll(mapBeans);
        } else {
            list.add(new MsgBox());
        }
        // Without an inflated view only list changes. The lines are rebuilt from the whole list on
        // the next call that finds a view.
        if (view != null) {
            stringList.clear();
            for (int i = 0; i < list.size(); i++) {
                //判空处理
                String title = FormatUtils.checkEmpty(list.get(i).getTitle());
                // Each line is the title, a full-width colon, then the body, with both parts
                // passed through FormatUtils.checkEmpty first.
                String body = FormatUtils.checkEmpty(list.get(i).getBody());

                stringList.add(title + "："+ body);
            }
            new ViewHolder(view).customTextSwitcher.bindData(stringList).startSwitch(6000);
        }
    }

    /**
     * status goes straight to setVisibility, so callers pass View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public void setMenu(int status) {
        new ViewHolder(view).ll_healthInq.setVisibility(status);
    }

    /**
     * Badge rule: num 5 shows "5", 99 shows "99", 100 or more shows "···", and 0 or a negative
     * number hides the badge.
     */
    public void refRedDot(int num){
        if (num>0){
            new ViewHolder(view).tv_red_dot.setVisibility(View.VISIBLE);
            if (num<100){
                new ViewHolder(view).tv_red_dot.setText(num+"");
            }else {
                new ViewHolder(view).tv_red_dot.setText("···");
            }
        }else {
            new ViewHolder(view).tv_red_dot.setVisibility(View.GONE);
        }

    }

    /**
     * Finds the children the delegate touches. The helper methods build a new one over the same
     * view on each call, which only repeats these lookups.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private CustomTextSwitcher customTextSwitcher;
        private LinearLayout ll_healthInq, ll_report,ll_payment_clinic,ll_appointment;
        private TextView tv_hospital,tv_red_dot;
        private ImageView iv_more,iv_hosLogo, iv_msg;
        private EditText et_search;
        private RelativeLayout rl_msg;

        public ViewHolder(View itemView) {
            super(itemView);
            customTextSwitcher = itemView.findViewById(R.id.customTextSwitcher);
            ll_healthInq = itemView.findViewById(R.id.ll_healthInq);
            ll_report = itemView.findViewById(R.id.ll_report);
            ll_payment_clinic = itemView.findViewById(R.id.ll_payment_clinic);
            ll_appointment = itemView.findViewById(R.id.ll_appointment);
            tv_hospital = itemView.findViewById(R.id.tv_hospital);
            et_search = itemView.findViewById(R.id.et_search);
            rl_msg = itemView.findViewById(R.id.rl_msg);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            tv_red_dot = itemView.findViewById(R.id.tv_red_dot);
            iv_more = itemView.findViewById(R.id.iv_more);
            iv_hosLogo = itemView.findViewById(R.id.iv_hosLogo);
        }
    }


}
