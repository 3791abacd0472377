/*
 * Lists the drug lines of a prescription as editable rows: name, route, single dose with its unit,
 * frequency, and a flow of time tags. Row and tag clicks are not handled here. They are forwarded
 * through OnItemClick with the row position (and the tag index), so the owner edits the backing
 * list and then calls setData or otherwise notifies the adapter.
 */
package com.health.wxapp.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.online.R;
import com.health.wxapp.online.bean.PrescriptionRec;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class DrugUMRcyAdapter extends RecyclerView.Adapter<DrugUMRcyAdapter.ViewHolder> {

    /**
     * Row data. The two-argument constructor keeps the caller's list itself, so setData, addData
     * and clear also change that list.
     */
    private List<PrescriptionRec.RpListBean> data = new ArrayList<>();
    private Context context;
    private TagAdapter<String> adapter;
    /**
     * Must be set with setOnItemClick before any row button or tag delete is tapped, because the
     * click lambdas call it without a null check.
     */
    private OnItemClick onItemClick;
    public DrugUMRcyAdapter(Context context) {
        this.context = context;
    }

    public DrugUMRcyAdapter(Context context, List<PrescriptionRec.RpListBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_drug_um_item_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.et_drugName.setText(FormatUtils.checkEmpty(data.get(position).getItemname()));
        holder.et_fyff.setText(FormatUtils.checkEmpty(data.get(position).getItemroute()));
        // Dose and unit are joined without a space, so "0.5" and "g" show as "0.5g".
        holder.et_dcyl.setText(FormatUtils.checkEmpty(data.get(position).getItemsingledose()) + FormatUtils.checkEmpty(data.get(position).getItemsingledoseunit()));
        holder.et_yypl.setText(FormatUtils.checkEmpty(data.get(position).getItemfrequency()));

        // The lambdas capture the position passed to this bind, so they report the row index the
        // row had when it was last bound.
        holder.iv_img.setOnClickListener(view -> onItemClick.del(position));
        holder.et_time.setOnClickListener(view -> onItemClick.setTime(position));

        // A new TagAdapter is built on every bind from this row's times list. The field only ever
        // holds the adapter of the most recently bound row.
        adapter = new TagAdapter<String>(data.get(position).getTimes()) {
            @Override
            public View getView(FlowLayout parent, int tagIndex, String t) {
                View root = LayoutInflater.from(context).inflate(R.layout.wxonline_form_tag_item, holder.tag_flowLayout, false);
                TextView tagView = root.findViewById(R.id.tv_text);
                ImageView deleteIV = root.findViewById(R.id.iv_delete);
                tagView.setText(t);

                // Empty strings still take a tag slot but are hidden. Because of this, the tag
                // index passed to delTime still matches the position in the times list.
                if (TextUtils.isEmpty(t)) {
                    root.setVisibility(View.GONE);
                } else {
                    root.setVisibility(View.VISIBLE);
                }
                deleteIV.setVisibility(View.VISIBLE);
                // The first argument is the row position, and the second is the tag index within
                // that row's times.
                deleteIV.setOnClickListener(view -> onItemClick.delTime(position, tagIndex));
                return root;
            }
        };

        // Setting the adapter is what makes the flow layout build its tag views for this row.
        holder.tag_flowLayout.setAdapter(adapter); //不能不执行，否则标签出不来 .
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addData(List<PrescriptionRec.RpListBean> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Replaces every row and redraws the whole list.
     */
    public void setData(List<PrescriptionRec.RpListBean> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private EditText et_drugName;
        private EditText et_fyff;
        private EditText et_dcyl;
        private EditText et_yypl;
        private EditText et_time;
        private ImageView iv_img;
        private TagFlowLayout tag_flowLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            et_drugName = itemView.findViewById(R.id.et_drugName);
            et_fyff = itemView.findViewById(R.id.et_fyff);
            et_dcyl = itemView.findViewById(R.id.et_dcyl);
            et_yypl = itemView.findViewById(R.id.et_yypl);
            et_time = itemView.findViewById(R.id.et_time);
            iv_img = itemView.findViewById(R.id.iv_img);
            tag_flowLayout = itemView.findViewById(R.id.tag_flowLayout);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Callbacks the host implements: setTime for a row's time field, delTime for a single tag, and
     * del for the whole row.
     */
    public interface OnItemClick{
        void setTime(int index);

        void delTime(int index, int position);

        void del(int position);
    }
}
