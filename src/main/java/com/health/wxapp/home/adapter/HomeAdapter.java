/*
 * Drives the home page list through an AdapterDelegatesManager, which picks the delegate that
 * creates and binds each row from the IData item at that position. The delegates for notice,
 * banner, doctor, health lecture, featured department, hospital info and map are kept as fields,
 * so the refresh methods can push server data to them. Data for the notice and banner rows is
 * stored here and only handed over in onBindViewHolder, after refreshRow has asked for a rebind.
 * The other refresh methods write straight into their delegates.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.bean.Banner;
import com.health.wxapp.home.bean.DoctorBean;
import com.health.wxapp.home.bean.HealthLecture;
import com.health.wxapp.home.bean.HosBean;
import com.health.wxapp.home.bean.Menu;
import com.health.wxapp.personal.bean.MsgBox;
import com.health.wxapp.home.bean.Notice;
import com.health.wxapp.home.delegate.BannerDelegate;
import com.health.wxapp.home.delegate.CharacteristicDeptDelegate;
import com.health.wxapp.home.delegate.DoctorDelegate;
import com.health.wxapp.home.delegate.HealthLectureDelegate;
import com.health.wxapp.home.delegate.HosInfoDelegate;
import com.health.wxapp.home.delegate.IndicatorDelegate;
import com.health.wxapp.home.delegate.MapDelegate;
import com.health.wxapp.home.delegate.NoticeDelegate;
import com.health.zc.commonlibrary.delegate.AdapterDelegatesManager;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 首页: one row per section, each drawn by its delegate; the refresh methods hand
 * the server's data to the delegate of that section.
 */
public abstract class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<IData> list = new ArrayList<>();
    private final AdapterDelegatesManager<IData> manager = new AdapterDelegatesManager<>();
    private final NoticeDelegate noticeDelegate;
    private final BannerDelegate bannerDelegate;
    private final DoctorDelegate doctorDelegate;
    private final HealthLectureDelegate healthLectureDelegate;
    private final CharacteristicDeptDelegate deptDelegate;
    private final HosInfoDelegate hosInfoDelegate;
    private final MapDelegate mapDelegate;
    /**
     * The notice and banner delegates draw on the row they inflated, so what arrives for them is
     * kept here and handed over when that row is bound: the lists once, the counts every time.
     */
    private List<MsgBox> msgBoxes;
    private List<Banner> banners;
    /**
     * Integer so that null can mean nothing has arrived yet.
     */
    private Integer redDot, hosMenu;

    public HomeAdapter(Context context) {
        noticeDelegate = new NoticeDelegate(context);
        bannerDelegate = new BannerDelegate(context);
        doctorDelegate = new DoctorDelegate(context);
        healthLectureDelegate = new HealthLectureDelegate(context);
        deptDelegate = new CharacteristicDeptDelegate(context);
        hosInfoDelegate = new HosInfoDelegate(context);
        mapDelegate = new MapDelegate(context);
        // The indicator delegate is registered without a field; its only override, ScrollClick,
        // forwards the tapped id to setPos.
        manager.addDelegate(noticeDelegate)
                .addDelegate(bannerDelegate)
                .addDelegate(new IndicatorDelegate(context) {
                    @Override
                    public void ScrollClick(int id) {
                        setPos(id);
                    }
                })
                .addDelegate(doctorDelegate)
                .addDelegate(healthLectureDelegate)
                .addDelegate(deptDelegate)
                .addDelegate(hosInfoDelegate)
                .addDelegate(mapDelegate);
    }

    /**
     * 标签栏点击: the id of the tab tapped in the list's tab row
     */
    public abstract void setPos(int pos);

    public void setDate(List<IData> data) {
        // Keeps the caller's list itself, not a copy, so later changes to it show on the next
        // bind; it must not be null, because getItemCount reads its size.
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return manager.getItemViewType(list, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return manager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The delegate binds first, so the stored data below reaches a row whose views already
        // exist.
        manager.onBindViewHolder(list, position, holder);
        IData item = list.get(position);
        if (item instanceof Notice) {
            if (msgBoxes != null) noticeDelegate.setData(msgBoxes);
            // If refreshNotice and refreshRedDot(3) both arrive before the row is rebound, one
            // bind delivers both; later binds find msgBoxes null and only pass the 3 again.
            msgBoxes = null;
            if (redDot != null) noticeDelegate.refRedDot(redDot);
            if (hosMenu != null) noticeDelegate.setMenu(hosMenu);
        } else if (item instanceof Banner && banners != null) {
            bannerDelegate.setData(banners);
            banners = null;
        }
    }

    /** rebinds the row of that type, keeping its view */
    private void refreshRow(Class<? extends IData> type) {
        // Every matching row is rebound; if the list holds no item of that type, nothing happens
        // and the stored data waits for a later bind.
        for (int i = 0; i < list.size(); i++) {
            // The non-null payload makes the default item animator reuse the same holder rather
            // than cross-fade it; the three-argument onBindViewHolder is not overridden, so the
            // full bind above runs.
            if (type.isInstance(list.get(i))) notifyItemChanged(i, type);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void refreshNotice(List<MsgBox> msgBoxes) {
        this.msgBoxes = msgBoxes;
        refreshRow(Notice.class);
    }

    public void refreshRedDot(int num) {
        redDot = num;
        refreshRow(Notice.class);
    }

    public void refreshHosMenu(int status) {
        hosMenu = status;
        refreshRow(Notice.class);
    }

    public void refreshBanner(List<Banner> banners) {
        this.banners = banners;
        refreshRow(Banner.class);
    }

    /**
     * Doctor, lecture, department, hospital and map data go straight into their delegates, with no
     * rebind of their rows from here.
     */
    public void refreshDoctor(List<DoctorBean> doctors) {
        doctorDelegate.setData(doctors);
    }

    public void refreshHealthLecture(List<HealthLecture> lectures) {
        healthLectureDelegate.setData(lectures);
    }

    public void refreshMenu(List<Menu> menus) {
        // Writes into the department delegate's adapter field directly, not through a delegate
        // method.
        deptDelegate.adapter.setData(menus);
    }

    public void refreshHos(HosBean hosBean) {
        hosInfoDelegate.setData(hosBean);
    }

    public void refreshMap(HosBean hosBean) {
        // hosBean must not be null; its coordinates, address and hospital name reach the map
        // delegate in one call.
        mapDelegate.setMap(hosBean.getLatitude(), hosBean.getLongitude(), hosBean.getHosAddr(), hosBean.getHospitalName());
    }
}
