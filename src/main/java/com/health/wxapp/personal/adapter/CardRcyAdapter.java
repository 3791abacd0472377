/*
 * Shows clinic cards grouped by family member in a RecyclerView. Each member row holds a container
 * that is filled at bind time with one inflated line per card. Taps never act here: they go to the
 * ItemClick set through setItemClick, which gets the card and, for bind and unbind, the owning
 * member's id. setData replaces the list and redraws everything.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.ClinicCard;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 卡Rcy适配器: one row per member with a line per card (number, 已绑定/未绑定, 解绑 or 绑定,
 * 条形码) and 新建卡; each tap goes to the ItemClick with the card and the member's id.
 **/
public class CardRcyAdapter extends RecyclerView.Adapter<CardRcyAdapter.ViewHolder> {

    private Context context;
    private List<ClinicCard> data = new ArrayList<>();
    private ItemClick itemClick;

    public CardRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wxpersonal_item_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ClinicCard clinicCard = data.get(position);
        holder.tv_member.setText(FormatUtils.checkEmpty(clinicCard.getMemberName()));
        // A recycled holder still carries the card lines of its previous member, so the container
        // is emptied before this member's lines are added.
        holder.ll_cards.removeAllViews();
        // A member with a null card list gets no lines but still gets its 新建卡 action.
        if (clinicCard.getCards() != null) {
            for (ClinicCard.CardsBean card : clinicCard.getCards()) {
                View line = LayoutInflater.from(context).inflate(R.layout.wxpersonal_item_card_no, holder.ll_cards, false);
                ((TextView) line.findViewById(R.id.tv_card_no)).setText(FormatUtils.checkEmpty(card.getMedicalCard()));
                // Status 0 counts as bound and any other value as unbound. The same flag picks
                // both the status label and which callback the button fires.
                boolean bound = card.getStatus() == 0;
                ((TextView) line.findViewById(R.id.tv_status)).setText(bound ? "已绑定" : "未绑定");
                TextView tv_bind = line.findViewById(R.id.tv_bind);
                tv_bind.setText(bound ? "解绑" : "绑定");
                // bound and card are captured per line, so each button keeps calling the right
                // method for its own card after later lines are built.
                tv_bind.setOnClickListener(v -> {
                    if (bound) {
                        itemClick.cancel(card, clinicCard.getMemberId());
                    } else {
                        itemClick.bind(card, clinicCard.getMemberId());
                    }
                });
                // The barcode tap passes only the card, without the member id.
                line.findViewById(R.id.tv_code).setOnClickListener(v -> itemClick.show(card));
                holder.ll_cards.addView(line);
            }
        }
        holder.tv_create.setOnClickListener(v -> itemClick.create(clinicCard));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<ClinicCard> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void bind(ClinicCard.CardsBean cardsBean, Long memberId);

        void cancel(ClinicCard.CardsBean cardsBean, Long memberId);

        void create(ClinicCard clinicCard);

        void show(ClinicCard.CardsBean cardsBean);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_member, tv_create;
        private LinearLayout ll_cards;

        ViewHolder(View itemView) {
            super(itemView);
            tv_member = itemView.findViewById(R.id.tv_member);
            tv_create = itemView.findViewById(R.id.tv_create);
            ll_cards = itemView.findViewById(R.id.ll_cards);
        }
    }
}
