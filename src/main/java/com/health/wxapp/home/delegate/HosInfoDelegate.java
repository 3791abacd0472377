/*
 * Renders the hospital-introduction card: a hospital image, HTML-formatted introduction text and a
 * "more" link to HospitalInfoAcy. setData copies three fields from the given bean into the
 * delegate's own HosBean, and onBindViewHolder reads that copy at bind time. setData triggers no
 * redraw, so new data appears only when the host list rebinds this row.
 */
package com.health.wxapp.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.health.wxapp.home.R;
import com.health.wxapp.home.aty.HospitalInfoAcy;
import com.health.wxapp.home.bean.HosBean;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.List;

/**
 * @description 医院简介
 */
public class HosInfoDelegate extends AdapterDelegate<IData> {

    /**
     * Created once and updated in place, never replaced, so the click handler below always reads
     * current values.
     */
    private HosBean hosBean = new HosBean();
    private View view;
    private Context context;

    public HosInfoDelegate(Context activity) {
        this.context = activity;
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof HosBean;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_hos_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The same default image is used while loading and on failure, center-cropped.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_default_item)
                .error(R.mipmap.ic_default_item)
                .centerCrop();
        Glide.with(context)
                .load(AppUtils.loadUrl(hosBean.getHosIcon()))
                .apply(options)
                .into(viewHolder.iv_hos);
        // The introduction passes through FormatUtils.checkEmpty and is then parsed as HTML, so
        // markup in it is rendered rather than shown as text.
        viewHolder.tv_content.setText(Html.fromHtml(FormatUtils.checkEmpty(hosBean.getHosIntroduction())));
        viewHolder.tv_more.setOnClickListener(v -> {
            // Taps are ignored until a hospital id has been set. The id is read at click time, so
            // a setData after binding still takes effect here.
            if (hosBean.getHospitalId() == null)
                return;
            Intent intent = new Intent();
            intent.setClass(context, HospitalInfoAcy.class);
            intent.putExtra("id", hosBean.getHospitalId());
            context.startActivity(intent);
        });

    }

    /**
     * Copies fields instead of keeping bean; a null bean throws on the first getter.
     */
    public void setData(HosBean bean) {
        hosBean.setHospitalId(bean.getHospitalId());
        hosBean.setHosIcon(bean.getHosIcon());
        hosBean.setHosIntroduction(bean.getHosIntroduction());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_hos;
        private TextView tv_content;
        private TextView tv_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_hos = view.findViewById(R.id.iv_hos);
            tv_content = view.findViewById(R.id.tv_content);
            tv_more = view.findViewById(R.id.tv_more);
        }
    }

}
