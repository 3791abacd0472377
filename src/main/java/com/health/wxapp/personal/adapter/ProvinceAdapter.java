/*
 * Lists provinces in a list view, highlighting one position as selected. The selected row gets a
 * white background, dark text and a visible flag icon; the others get a grey background, lighter
 * text and no flag. check starts at Java's default of 0, so the first row shows as selected until
 * setCheck picks another.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 省适配器
 **/

public class ProvinceAdapter extends BaseAdapter {

    private List<Province> list = new ArrayList<>();
    private Context context;
    /**
     * Position of the selected row, not a province id; it defaults to 0.
     */
    private int check;

    public ProvinceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Province getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no recycled view. The Holder stored in the
        // view's tag then saves the findViewById lookups on later reuse.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wxpersonal_province_item, null);
            holder.iv_flag = convertView.findViewById(R.id.iv_flag);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        updataView(holder, position);

        return convertView;
    }

    private class Holder {
        private TextView tv_name;
        private ImageView iv_flag;
    }

    public void updataView(Holder holder, final int position) {
        holder.tv_name.setText(list.get(position).getName());
        // Compares positions only. After setData loads a new list, whichever province lands at the
        // same index appears selected.
        if (check == position) {
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_333));
            holder.iv_flag.setVisibility(View.VISIBLE);
        } else {
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.gery_f5));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_666));
            holder.iv_flag.setVisibility(View.GONE);
        }
    }

    /**
     * 数据加载
     */
    public void setData(List<Province> provinces) {
        list.clear();
        list.addAll(provinces);
        notifyDataSetChanged();
    }

    /**
     * 选择功能
     */
    public void setCheck(int select) {
        // Redraws only when the selection actually changes. For example, calling setCheck(3) twice
        // redraws once.
        if (select != check) {
            check = select;
            notifyDataSetChanged();
        }
    }

}
