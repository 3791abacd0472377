/*
 * Lists hospitals or pharmacies with name, level, address and an image. The image is loaded with
 * Glide, using a default picture while loading and on error. Tapping the address opens driving
 * directions in the first installed map client; clients are checked in a fixed order by package
 * name, and each one is reached through its own URI scheme. Tapping the row hands the entry to
 * OnItemClick, which must be registered first. LatLng is a plain coordinate pair, and GCJ2BD
 * shifts it before it is sent to the third map client.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.HosBean;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PharmacyRcyAdapter extends RecyclerView.Adapter<PharmacyRcyAdapter.ViewHolder> {

    /**
     * The two-argument constructor swaps in the caller's list, so addData, setData and clear then
     * modify the caller's list too.
     */
    private List<HosBean> data = new ArrayList<HosBean>();
    private Context context;
    private OnItemClick onItemClick;

    public PharmacyRcyAdapter(Context context) {
        this.context = context;
    }

    public PharmacyRcyAdapter(Context context, List<HosBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_pharmacy_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_hosName.setText(FormatUtils.checkEmpty(data.get(position).getOrgName()));
        holder.tv_jibie.setText(FormatUtils.checkEmpty(data.get(position).getClassificationLevel()));
        holder.tv_address.setText(FormatUtils.checkEmpty(data.get(position).getHosAddr()));
        // The same default image serves as placeholder and error fallback. centerCrop fills the
        // view while keeping the image's aspect ratio.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_default_item)
                .error(R.mipmap.ic_default_item).centerCrop();
        Glide.with(context).load(AppUtils.loadUrl(data.get(position).getHosIcon())).apply(options).into(holder.iv_hos);

        holder.tv_address.setOnClickListener(v->{
            // Any exception, including one from startActivity when no app handles the URI,
            // produces the same install-a-map-client toast.
            try{
                // The clients are tried in this fixed order, and only the first one found
                // installed is used.
                if(AppUtils.isInstalled(context,"com.tencent.map")){
                    goToTencentMap(data.get(position).getLatitude(),data.get(position).getLongitude(),data.get(position).getHosAddr());
                }else if(AppUtils.isInstalled(context,"com.autonavi.minimap")){
                    goToGaodeMap(data.get(position).getLatitude(),data.get(position).getLongitude(),data.get(position).getHosAddr());
                }else if(AppUtils.isInstalled(context,"com.baidu.BaiduMap")){
                    goToBaiduMap(data.get(position).getLatitude(),data.get(position).getLongitude(),data.get(position).getHosAddr());
                }else{
                    Toast.makeText(context,"请先安装地图客户端！",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context,"请先安装地图客户端！",Toast.LENGTH_SHORT).show();
            }
        });

        holder.itemView.setOnClickListener(view -> {
                onItemClick.OnClick(data.get(position));
        });
    }

    private void goToBaiduMap(double lat,double lng,String address){
        // Only this client receives shifted coordinates; the other two get the raw latitude and
        // longitude.
        LatLng bd = GCJ2BD(new LatLng(lat,lng));

        Intent intent = new Intent();
        // The destination is given as "lat,lng" plus a name, with driving mode and this app's
        // package name as the source parameter.
        intent.setData(Uri.parse("baidumap://map/direction?" + "destination=latlng:" + bd.latitude + "," + bd.longitude +
                "|name:" + Uri.encode(address) + "&mode=driving&src=" + context.getPackageName()));
        context.startActivity(intent);
    }

    private void goToGaodeMap(double lat,double lng,String address){
        LatLng tar = new LatLng(lat,lng);

        // The query carries the destination latitude, longitude and name.
        StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan/?did=")
                .append("&dlat=").append(tar.latitude)
                .append("&dlon=").append(tar.longitude)
                .append("&dname="+Uri.encode(address))
                .append("&dev=").append(0)
                .append("&t=").append(0);

        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
        intent.addCategory("android.intent.category.DEFAULT");
        // Limiting the intent to that client's package means only it can answer the view intent,
        // even if other apps register the same scheme.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    private void goToTencentMap(double lat,double lng,String address){
        LatLng tar = new LatLng(lat,lng);
        // Requests a drive route with the destination as "lat,lng" and the address as its label.
        // No package is set, so any app that handles the scheme may open it.
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive")
                .append("&tocoord=").append(tar.latitude).append(",").append(tar.longitude).append("&to="+Uri.encode(address));
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        context.startActivity(intent);
    }

    /**
     * Its fields are private but still readable from the enclosing adapter, because Java allows an
     * outer class to reach the private members of its inner classes.
     */
    public class LatLng{
        private double latitude;
        private double longitude;

        public LatLng(double latitude,double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
    /**
     * Treats longitude as x and latitude as y and converts the point to polar form. The radius z
     * and the angle theta are each nudged by a small sine or cosine term, and then fixed offsets
     * are added to both axes. Tracing (0,0): z = 0 and theta = 0.000003, so the result is latitude
     * 0.006 and longitude 0.0065. A new pair is returned and the input is left unchanged.
     */
    public LatLng GCJ2BD(LatLng tar) {
        double g_lon = tar.longitude;
        double g_lat = tar.latitude;
        double x = g_lon;
        double y = g_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);

        double b_lon = z * Math.cos(theta) + 0.0065;
        double b_lat = z * Math.sin(theta) + 0.006;

        return new LatLng(b_lat,b_lon);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_hosName;
        private TextView tv_jibie;
        private TextView tv_address;
        private TextView tv_distanceUm;
        private ImageView iv_hos;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_hosName = itemView.findViewById(R.id.tv_hosName);
            tv_jibie = itemView.findViewById(R.id.tv_jibie);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_distanceUm = itemView.findViewById(R.id.tv_distanceUm);
            iv_hos = itemView.findViewById(R.id.iv_hos);
        }
    }

    /**
     * Appends a further page of entries; setData instead replaces everything.
     */
    public void addData(List<HosBean> mData) {
        data.addAll(mData);
        this.notifyDataSetChanged();
    }

    public void setData(List<HosBean> mData) {
        data.clear();
        data.addAll(mData);
        this.notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        this.notifyDataSetChanged();
    }

    public interface OnItemClick{
        void OnClick(HosBean hosBean);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }
}
