/*
 * Renders the featured-department row: a four-column grid of department icons and names plus a
 * "more" button. One inner Adapter instance is created with the delegate and attached to the grid
 * on every bind. Department data is therefore supplied through the public adapter field's setData
 * and survives row rebinding. Tapping a grid cell opens HomeHosDeptActivity for that department,
 * and tapping "more" opens SelectDeptActivity.
 */
package com.health.wxapp.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.health.wxapp.home.R;
import com.health.wxapp.home.aty.HomeHosDeptActivity;
import com.health.wxapp.home.aty.SelectDeptActivity;
import com.health.wxapp.home.bean.Menu;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 特色科室
 */
public class CharacteristicDeptDelegate extends AdapterDelegate<IData> {

    private List<Menu> list = new ArrayList<>();
    private View view;
    private Context context;
    /**
     * Shared by every bind; callers fill it directly through adapter.setData, which works before
     * or after the row exists.
     */
    public Adapter adapter;

    public CharacteristicDeptDelegate(Context activity) {
        this.context = activity;
        adapter = new Adapter();
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof Menu;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Re-attaching the same adapter keeps any items loaded before this row was created.
        viewHolder.recyclerView.setAdapter(adapter);

        viewHolder.iv_more.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Unlike a grid cell, "more" passes no department, only the fixed extras from="tsks"
            // and kstype=2.
            intent.putExtra("from", "tsks");
            intent.putExtra("kstype", 2);
            intent.setClass(context, SelectDeptActivity.class);
            context.startActivity(intent);
        });

    }

    /**
     * @description 适配器
     */
    public class Adapter extends RecyclerView.Adapter {

        /**
         * Backing list for the grid; the no-arg constructor starts it empty.
         */
        private List<Menu> list = new ArrayList<>();

        public Adapter() {

        }

        public Adapter(List<Menu> list) {
            // Held by reference, so a later setData clears and refills the caller's list.
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.wxhome_menu_item_layout, parent, false);
            AdapterViewHolder adapterViewHolder = new AdapterViewHolder(view);
            return adapterViewHolder;
        }

        /**
         * Replaces the contents and redraws every cell. Passing the adapter's own list back
         * empties it, because clear runs before addAll; null input throws from addAll.
         */
        public void setData(List<Menu> menus) {
            list.clear();
            list.addAll(menus);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AdapterViewHolder adapterViewHolder = (AdapterViewHolder) holder;
            // Each cell's listener captures the Menu bound at that moment, so a recycled cell
            // opens the department it currently shows.
            final Menu menu = list.get(position);
            // The icon path goes through AppUtils.loadSmallUrl before Glide loads it; no
            // placeholder or error image is set.
            Glide.with(context).load(AppUtils.loadSmallUrl(menu.getDepartmenticon())).into(adapterViewHolder.picImageView);
            adapterViewHolder.nameTextView.setText(menu.getDeptName());
            adapterViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // dictType and deptName identify the chosen department to HomeHosDeptActivity.
                    intent.putExtra("dictType", menu.getDictType());
                    intent.putExtra("deptName", menu.getDeptName());
                    intent.setClass(context, HomeHosDeptActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list.
            if (list != null && list.size() > 0) {
                return list.size();
            }

            return 0;
        }

        private class AdapterViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private TextView nameTextView;
            private ImageView picImageView;
            private TextView showBadgeTextView;

            public AdapterViewHolder(View view) {
                super(view);

                // Casts the row root, so wxhome_menu_item_layout must have a RelativeLayout at its
                // root; the whole cell is the tap target.
                itemLayout = (RelativeLayout) view;
                nameTextView = view.findViewById(R.id.name_text_view);
                picImageView = view.findViewById(R.id.pic_image_view);
                showBadgeTextView = view.findViewById(R.id.show_badge_text_view);
            }
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private ImageView iv_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);

            // Done in the holder constructor, so the layout manager and decoration are added once
            // per inflated row rather than on every bind. The grid span 4 matches the first
            // argument of SpaceItemDecoration, and spacing is 10dp converted to pixels.
            GridLayoutManager manager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(new SpaceItemDecoration(4, AppUtils.dip2px(context, 10)));
            iv_more = itemView.findViewById(R.id.iv_more);
        }
    }

}
