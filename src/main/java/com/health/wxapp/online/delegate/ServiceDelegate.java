/*
 * Supplies the service header row for a delegate-based RecyclerView: positions holding a
 * ServiceBean get a card of entry points, each wired at bind time to either an ARouter route or an
 * explicit activity Intent. The delegate keeps the last inflated row in view so refRedDot can
 * later reach the message badge outside of binding. setData only maintains a local list; the row's
 * listeners do not depend on the bound item.
 */
package com.health.wxapp.online.delegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.online.R;
import com.health.wxapp.online.aty.FurtherConsultationAty;
import com.health.wxapp.online.aty.MedicationReminderActivity;
import com.health.wxapp.online.bean.ServiceBean;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.ArrayList;
import java.util.List;

public class ServiceDelegate extends AdapterDelegate<IData> {
    private Context context;
    /**
     * Overwritten on every onCreateViewHolder, so it refers to the newest row this delegate
     * inflated.
     */
    private View view;
private List<ServiceBean> list = new ArrayList<>();
    public ServiceDelegate(Context activity) {
        this.context = activity;

    }

    @Override
    protected boolean isForViewType(List<IData> items, int position) {
        return items.get(position) instanceof ServiceBean;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxonline_item_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<IData> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder holder1 = (ViewHolder) holder;

        //设置监听
        //搜索
        holder1.et_search.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            ARouterUtils.navigation("/wxhome/FindDoctorActivity",bundle);
        });
        holder1.iv_yizhen.setOnClickListener(v -> {
        });
        holder1.ll_jkwz.setOnClickListener(v -> {
            // inquiryType 0 and type 0 are the extras the consult route receives for this entry;
            // the other consult entry below sends only type 2.
            Bundle bundle = new Bundle();
            bundle.putInt("inquiryType",0);
            bundle.putInt("type",0);
            ARouterUtils.navigation("/wxhome/OnlineConsultActivity",bundle);
        });
        holder1.ll_zxwz.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type",2);
            ARouterUtils.navigation("/wxhome/HomeHosActivity",bundle);
        });
        //复诊续方
        holder1.fzxf.setOnClickListener(v -> {
            // Follow-up consultation and medication reminder open activities of this module
            // directly by class, while the other entries go through route strings.
            Intent intent = new Intent(context, FurtherConsultationAty.class);
            context.startActivity(intent);
        });
        holder1.ll_zxyf.setOnClickListener(v -> {
        });

        //电子处方
        holder1.ll_dzcf.setOnClickListener(v -> {
           ARouterUtils.navigation("/wxpersonal/MyPrescriptionActivity");//我的处方
        });
        //用药提醒
        holder1.ll_yytx.setOnClickListener(v -> {
            Intent intent = new Intent(context, MedicationReminderActivity.class);
            context.startActivity(intent);
        });
        holder1.iv_msg.setOnClickListener(v -> ARouterUtils.navigation("/wxpersonal/MsgBoxActivity"));
    }
    /**
     * A non-empty batch replaces the list; null or empty input appends one default ServiceBean
     * instead.
     */
    public void setData(List<ServiceBean> beans ) {
        if (beans != null && beans.size() > 0) {
            list.clear();
            list.addAll(beans);

        } else{
          list.add(new ServiceBean());
        }

    }

    /**
     * Any positive count, such as 3, shows the red dot, and zero or a negative count hides it;
     * onCreateViewHolder must have run first, because the fresh ViewHolder is built around the
     * stored view only to look up iv_red_dot on that row.
     */
    public void refRedDot(int s) {
        if (s > 0){
            new ViewHolder(view).iv_red_dot.setVisibility(View.VISIBLE);
        }else {
            new ViewHolder(view).iv_red_dot.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every clickable area once per inflated row so binding only has to attach listeners.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_yizhen;
        private EditText et_search;
        private  ImageView iv_msg,iv_red_dot;
        private LinearLayout ll_jkwz,ll_zxwz,fzxf,ll_zxyf,ll_dzcf,ll_yytx;
        public ViewHolder(View itemView) {
            super(itemView);
           iv_yizhen = itemView.findViewById(R.id.iv_yizhen);
            et_search = itemView.findViewById(R.id.et_search);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            iv_red_dot = itemView.findViewById(R.id.iv_red_dot);
             ll_jkwz = itemView.findViewById(R.id.ll_jkwz);
              ll_zxwz = itemView.findViewById(R.id.ll_zxwz);
            fzxf = itemView.findViewById(R.id.fzxf);
            ll_zxyf = itemView.findViewById(R.id.ll_zxyf);
            ll_dzcf = itemView.findViewById(R.id.ll_dzcf);
            ll_yytx = itemView.findViewById(R.id.ll_yytx);
        }
    }
}
