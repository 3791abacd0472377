/*
 * Shows a grid of images, one cell per url in the list set by setData, loading each with Glide.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.health.wxapp.personal.R;
import com.health.zc.commonlibrary.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 图片网格适配器: the pictures at the given urls, one cell each.
 **/
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> list = new ArrayList<>();

    public GridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wxpersonal_pic_item_gridview, parent, false);
        }
        ImageView iv_pic = convertView.findViewById(R.id.iv_pic);
        // The url goes through AppUtils.loadUrl before loading. The same shape drawable shows
        // while loading and on failure, so a bad url leaves a placeholder rather than an empty
        // cell.
        Glide.with(context).load(AppUtils.loadUrl(list.get(position))).placeholder(R.drawable.wxpersonal_pic_shape)
                .error(R.drawable.wxpersonal_pic_shape).into(iv_pic);
        return convertView;
    }

    /**
     * 刷新数据
     */
    public void setData(List<String> urls) {
        // Copies the given urls into a new list, so later changes to the caller's list reach the
        // grid only through another setData call.
        list = new ArrayList<>(urls);
        notifyDataSetChanged();
    }
}
