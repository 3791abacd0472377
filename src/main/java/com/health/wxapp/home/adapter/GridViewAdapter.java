/*
 * Backs a picture grid of local file paths followed by one add cell, so the count is always one
 * more than the number of paths and the last position is always the add cell. A picture cell loads
 * its file through Glide and shows a delete icon, and a tap on that icon passes the position to
 * the subclass. The subclass has to remove the path and call setData for the grid to change.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.health.wxapp.home.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 图片: the picked pictures, each with a delete mark handed to del, then one cell
 * that adds more.
 */
public abstract class GridViewAdapter extends BaseAdapter {

    private List<String> list = new ArrayList<>();
    private Context context;

    public GridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item; e.g. with 2 paths, position 2 returns null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so a cell never carries
        // the other kind's image or delete icon.
        convertView = LayoutInflater.from(context).inflate(R.layout.wxhome_pic_item_gridview, parent, false);
        ImageView iv_pic = convertView.findViewById(R.id.iv_pic);
        ImageView iv_del = convertView.findViewById(R.id.iv_del);
        if (position < list.size()) {
            Glide.with(context).load(new File(list.get(position))).into(iv_pic);
            iv_del.setVisibility(View.VISIBLE);
            // position indexes list as it was at bind time.
            iv_del.setOnClickListener(v -> del(position));
        } else {
            iv_pic.setImageResource(R.mipmap.ic_add_pic);
            iv_del.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setData(List<String> images) {
        list.clear();
        // images must not be null.
        list.addAll(images);
        notifyDataSetChanged();
    }

    public abstract void del(int position);
}
