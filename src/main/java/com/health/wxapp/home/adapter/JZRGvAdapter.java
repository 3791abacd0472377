/*
 * Feeds a grid of family members to an AdapterView, followed by one extra "add" cell. setData
 * replaces the member list and setCheck moves the highlight; both trigger a redraw. getView builds
 * each cell from scratch. It picks the background from the highlighted index and shows the add
 * panel only on the cell one past the last member. For real members it fills in the name and a
 * gender/age line. Subclasses must implement gotoJzr.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.Members;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public  abstract  class JZRGvAdapter extends BaseAdapter {
    /**
     * The add cell has no entry in this list, while getItem indexes the list directly by position.
     */
    private List<Members> list = new ArrayList<Members>();
    /**
     * Index of the highlighted cell. It starts at 0, so the first member is highlighted until
     * setCheck chooses another.
     */
    private int check;
    private Context mContext;
    private int from;
    private LayoutInflater mInflater;

    public JZRGvAdapter() {
    }

    public JZRGvAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // With six or more members the add cell is dropped. With fewer, one extra position is
        // reserved for it: for example, 4 members give 5 cells, and position 4 is the add cell.
        if(list.size() >=6){
            return list.size();
        }else if (list != null) {
            return list.size()+1;
        } else {
            // 没有数据时只显示一个添加按钮
            return 1;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is always replaced by a fresh inflation, so views are not reused. The holder
        // tag is set but never read back here.
        ViewHolder holder = new ViewHolder();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.wxhome_jzr_item_gridview, parent,false);
        holder.squareLayout = convertView.findViewById(R.id.squareLayout);
        holder.tv_jzrName = convertView.findViewById(R.id.tv_jzrName);
        holder.tv_sex = convertView.findViewById(R.id.tv_sex);
        holder.ll_add = convertView.findViewById(R.id.ll_add);
        convertView.setTag(holder);
        // The add cell always gets the plain background, even when check equals list.size().
        if(position == list.size() || position != check ){
            holder.squareLayout.setBackgroundResource(R.drawable.wxhome_white_rect_shape);
        }else{
            holder.squareLayout.setBackgroundResource(R.drawable.ic_wz_check);
        }

        if (position == list.size()) {
            holder.ll_add.setVisibility(View.VISIBLE);
        }else{
            holder.ll_add.setVisibility(View.GONE);
        }

        if(position < list.size()){
            holder.tv_jzrName.setText(FormatUtils.checkEmpty(list.get(position).getName()));
            // Produces text in the form gender, a bar separator, then the age followed by the
            // years suffix; empty-name and empty-age handling is left to the FormatUtils helper.
            holder.tv_sex.setText(AppUtils.getGender(list.get(position).getGender())+" ｜ "+FormatUtils.checkEmpty(list.get(position).getAge())+"岁");
        }


        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout squareLayout;
        private TextView tv_jzrName;
        private TextView tv_sex;
        private LinearLayout ll_add;
    }


    public void setData(List<Members> data) {
        list.clear();
        list.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Redraws only when the index actually changes, so tapping the already highlighted cell costs
     * nothing.
     */
    public void setCheck(int select){
        if(select != check){
            check = select;
            this.notifyDataSetChanged();
        }
    }

    public abstract void gotoJzr();
}
