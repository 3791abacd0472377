/*
 * Lists clinic payment entries in one of two modes, chosen by setType. Type 0 shows pending orders
 * with a checkbox per entry, the amount, the order number and one line per item. Any other
 * type shows settled records with a settlement number, a status name, a charge date and a detail
 * link. In mode 0 a row tap toggles the entry's check and reports it through onClick.checkItem. In
 * the other mode, row taps and the detail link open PaymentRecordsActivity, passing the entry's
 * ids and amount plus the member id and name. Call setType, setMemberId, setMemberName and
 * setOnClick before rows are bound or tapped, since binding and the click handlers read these
 * fields directly.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.aty.PaymentRecordsActivity;
import com.health.wxapp.home.bean.PaymentClinic;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.widget.TextViewBorder;

import java.util.ArrayList;
import java.util.List;

public class PaymentClinicRcyAdapter extends RecyclerView.Adapter<PaymentClinicRcyAdapter.ViewHolder> {

    /**
     * The two-argument constructor swaps in the caller's list object. After that, addData, setData
     * and clear modify the caller's list as well.
     */
    private List<PaymentClinic> data = new ArrayList<PaymentClinic>();
    /**
     * -1 means no row is selected, so every checkbox shows unchecked until a row is tapped in mode
     * 0.
     */
    private int check = -1;
    private Context context;
    private onClick onclick;
    /**
     * 0 selects the pending-order mode; any other value selects the records mode.
     */
    private int type;
    private long memberId;
    private String memberName;

    public PaymentClinicRcyAdapter(Context context) {
        this.context = context;
    }

    public PaymentClinicRcyAdapter(Context context, List<PaymentClinic> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_payment_clinic_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The checkbox image is shown only in mode 0, but its checked/unchecked state is still set
        // in every mode.
        holder.image.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        if(data.get(position).getCheck()){
            holder.image.setImageResource(R.mipmap.ic_cbx_f);
        }else{
            holder.image.setImageResource(R.mipmap.ic_cbx_n);
        }
        // Binding always hides the refund button.
        holder.tvb_tuifei.setVisibility(View.GONE);
        if (type == 0) {
            holder.tv_amt.setText(FormatUtils.money_CN(data.get(position).getAmt()));
            holder.tv_orderNum.setText("流水号：" + FormatUtils.checkEmpty(data.get(position).getOrderNum()));
            holder.tv_detail.setVisibility(View.GONE);
            // Only order state 0 shows status text and colour in this mode; other states clear it.
            if (data.get(position).getOrderStart() == 0) {
                holder.tv_status.setText("待支付");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.rating_color2));
            } else {
                holder.tv_status.setText("");
            }
            List<PaymentClinic.ListBean> list = data.get(position).getList();
            // Clearing first is needed because holders are recycled; otherwise item lines from a
            // previously bound row would pile up under this one.
            holder.ll_2.removeAllViews();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    TextView tv = new TextView(context);
                    // Each line is the item name, three spaces, then the unit price formatted by
                    // money_CN.
                    String str = FormatUtils.checkEmpty(list.get(i).getName()) + "   " + FormatUtils.money_CN(list.get(i).getUnitPrice());
                    tv.setText(str);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv.setTextColor(context.getResources().getColor(R.color.font_666));
                    tv.setPadding(10, 5, 5, 10);
                    holder.ll_2.addView(tv);
                }
            }
        } else {
            holder.tv_amt.setText(FormatUtils.money_CN(data.get(position).getCfje()));
            holder.tv_orderNum.setText("结算号：" + FormatUtils.checkEmpty(data.get(position).getSjh()));
            holder.tv_status.setText(FormatUtils.checkEmpty(data.get(position).getCheckTypeName()));
            holder.tv_detail.setVisibility(View.VISIBLE);
            // Cleared for the same recycling reason, then filled with a single charge-date line.
            holder.ll_2.removeAllViews();
            TextView tv = new TextView(context);
            tv.setText("收费日期："+FormatUtils.checkEmpty(data.get(position).getSfrq()));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(context.getResources().getColor(R.color.font_333));
            tv.setPadding(10, 5, 5, 10);
            holder.ll_2.addView(tv);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type == 0){
                    // The tap toggles this entry's check flag and rebinds its row. The technology
                    // id is turned into a String by concatenating it with an empty string before it
                    // is passed on with the amount and order number.
                    data.get(position).setCheck(!data.get(position).getCheck());
                    notifyItemChanged(position);
                    onclick.checkItem(data.get(position).getTechnologyId() + "",data.get(position).getAmt(),data.get(position).getOrderNum());
                }else{
                    // Carries the record's id, reimbursement status, pay id, settlement number and
                    // amount, plus the member id and name stored on this adapter.
                    Intent intent = new Intent(context, PaymentRecordsActivity.class);
                    intent.putExtra("id", data.get(position).getTechnologyId());
                    if (type == 0) {
                        intent.putExtra("status", data.get(position).getOrderStart());
                    } else {
                        intent.putExtra("status", data.get(position).getReipsStatus());
                        intent.putExtra("payId", data.get(position).getPayId());
                        intent.putExtra("sjh", data.get(position).getSjh());
                        intent.putExtra("memberId",memberId);
                        intent.putExtra("je",data.get(position).getCfje());
                        intent.putExtra("jzr",memberName);
                    }
                    context.startActivity(intent);
                }


            }
        });

        // The detail link is visible only outside mode 0, so in practice this builds the same
        // records intent as a row tap in that mode.
        holder.tv_detail.setOnClickListener(v -> {
            Intent intent = new Intent(context, PaymentRecordsActivity.class);
            intent.putExtra("id", data.get(position).getTechnologyId());
            if (type == 0) {
                intent.putExtra("status", data.get(position).getOrderStart());
            } else {
                intent.putExtra("status", data.get(position).getReipsStatus());
                intent.putExtra("payId", data.get(position).getPayId());
                intent.putExtra("sjh", data.get(position).getSjh());
                intent.putExtra("memberId",memberId);
                intent.putExtra("je",data.get(position).getCfje());
                intent.putExtra("jzr",memberName);
            }
            context.startActivity(intent);
        });

        holder.tvb_tuifei.setOnClickListener(v -> {
            onclick.RefundItem(data.get(position).getReipsId(), data.get(position).getOrderNumber());
        });

        holder.tv_apply.setOnClickListener(v->{

        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_detail;
        private ImageView image;
        private TextView tv_orderNum;
        private TextView tv_amt;
        private LinearLayout ll_2;
        private TextView tv_status;
        private TextViewBorder tvb_tuifei;
        private TextView tv_apply;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            image = itemView.findViewById(R.id.image);
            tv_orderNum = itemView.findViewById(R.id.tv_orderNum);
            tv_amt = itemView.findViewById(R.id.tv_amt);
            ll_2 = itemView.findViewById(R.id.ll_2);
            tv_status = itemView.findViewById(R.id.tv_status);
            tvb_tuifei = itemView.findViewById(R.id.tvb_tuifei);
            tv_apply = itemView.findViewById(R.id.tv_apply);
        }
    }

    /**
     * Appends a further page of entries; setData instead replaces everything.
     */
    public void addData(List<PaymentClinic> mData) {
        data.addAll(mData);
        this.notifyDataSetChanged();
    }

    public void setData(List<PaymentClinic> mData) {
        data.clear();
        data.addAll(mData);
        this.notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        this.notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMemberId(long id){
        this.memberId = id;
    }

    public void setMemberName(String name){
        this.memberName = name;
    }

    /**
     * Sets the per-entry check flag, which binding shows, on every entry. The redraw is posted to
     * the calling thread's looper, so it runs after the current work rather than immediately.
     */
    public void checkAll() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setCheck(true);
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PaymentClinicRcyAdapter.this.notifyDataSetChanged();
            }
        });

    }

    public void unCheckAll() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setCheck(false);
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                PaymentClinicRcyAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setOnClick(onClick onclick) {
        this.onclick = onclick;
    }

    /**
     * Returns the live backing list, so changes a caller makes to it appear in the adapter on the
     * next redraw.
     */
    public List<PaymentClinic> getData() {
        return this.data;
    }

    /**
     * Redraws only when the selected index changes; tapping the same row again does nothing here.
     */
    public void setCheck(int select){
        if(select != check){
            check = select;
            notifyDataSetChanged();
        }
    }

    /**
     * RefundItem receives the reimbursement id and order number. checkItem receives the
     * stringified technology id, the amount and the order number.
     */
    public interface onClick{
        void RefundItem(Long reipsId,String orderNum);
        void checkItem(String technologyId,double amt,String orderNum);
    }
}
