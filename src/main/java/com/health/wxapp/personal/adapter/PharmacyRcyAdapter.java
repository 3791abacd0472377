/*
 * Shows one row per Pharmacy with its name, address, distance and drug total, and passes the
 * tapped row's pharmacy to the OnItemClick set through setOnItemClick. The constructor keeps a
 * reference to the caller's list rather than a copy. Changes to that list therefore appear only
 * after the caller notifies the adapter. The listener must be set before any row is tapped,
 * because the click handler calls it directly.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Pharmacy;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 药店Rcy适配器: the pharmacies near by, each with its address, distance and the drugs'
 * total there; a tap hands the pharmacy to OnItemClick.
 **/
public class PharmacyRcyAdapter extends RecyclerView.Adapter<PharmacyRcyAdapter.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so the initial value is
     * never used.
     */
    private List<Pharmacy> data = new ArrayList<>();
    private OnItemClick onItemClick;

    public PharmacyRcyAdapter(Context context, List<Pharmacy> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_pharmacy_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Pharmacy pharmacy = data.get(position);
        // checkEmpty wraps the name and address so that missing values go through the shared
        // formatter rather than straight into setText.
        holder.tv_name.setText(FormatUtils.checkEmpty(pharmacy.getOrgName()));
        holder.tv_address.setText(FormatUtils.checkEmpty(pharmacy.getAddress()));
        // Distance is a double joined into a string, so it prints in Java's double form: 1.5
        // becomes "1.5km" and 2.0 becomes "2.0km".
        holder.tv_distance.setText(pharmacy.getDistance() + "km");
        holder.tv_price.setText(FormatUtils.money_CN(pharmacy.getDrugTotalPrices()));
        // Each bind sets a new listener that captures this position's pharmacy, so a recycled view
        // always reports the row it currently shows.
        holder.itemView.setOnClickListener(v -> onItemClick.OnClick(pharmacy));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void OnClick(Pharmacy pharmacy);
    }

    /**
     * Looks up the four TextViews once per inflated view, so binding a recycled row only sets
     * text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;       //药店名称
        private TextView tv_address;    //地址
        private TextView tv_distance;   //距离
        private TextView tv_price;      //药品总价

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
