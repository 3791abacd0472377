/*
 * Supplies the city rows of a picker from a list set by setData. getView draws each city with the
 * shared province row layout and highlights the row whose position equals check, which setCheck
 * moves.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 市适配器: the cities of the picked province, the checked row white with its flag as in ProvinceAdapter.
 **/
public class CityAdapter extends BaseAdapter {

    private List<Province.City> list = new ArrayList<>();
    private Context context;
    /**
     * Index of the highlighted city. It starts at 0 and is not reset when setData loads a new
     * province's cities.
     */
    private int check;

    public CityAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Province.City getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no row is recycled; otherwise text, colors and flag are all set again
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wxpersonal_province_item, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(list.get(position).getCity());
        // One row at most matches check. If check is past the end of the list, no row is
        // highlighted.
        boolean checked = check == position;
        tv_name.setBackgroundColor(context.getResources().getColor(checked ? R.color.white : R.color.gery_f5));
        tv_name.setTextColor(context.getResources().getColor(checked ? R.color.font_333 : R.color.font_666));
        convertView.findViewById(R.id.iv_flag).setVisibility(checked ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void setData(List<Province.City> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setCheck(int select) {
        // An unchanged index causes no redraw.
        if (select != check) {
            check = select;
            notifyDataSetChanged();
        }
    }
}
