package com.health.wxapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.home.aty.ExpertDoctorActivity;
import com.health.wxapp.home.aty.FindDoctorActivity;
import com.health.wxapp.home.aty.HealthLectureActivity;
import com.health.wxapp.home.aty.HealthLectureInfoActivity;
import com.health.wxapp.home.aty.HomeHosActivity;
import com.health.wxapp.home.aty.NoticeActivity;
import com.health.wxapp.home.aty.PhysicalExaminationAcy;
import com.health.zc.commonlibrary.widget.CustomTextSwitcher;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.bgabanner.BGABanner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public StandIn standIn = new StandIn();

    private ActivityController<MainActivity> controller;

    /** the app's start, its first tab 首页, once the unread messages have arrived */
    private MainActivity openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        StandIn.await(() -> main.findViewById(R.id.tv_red_dot) != null && main.findViewById(R.id.tv_red_dot).getVisibility() == View.VISIBLE);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerView);
    }

    /** the home list's row at position (3 严选专家, 4 健康资讯), scrolled to the top */
    private static View row(MainActivity main, int position) {
        ((LinearLayoutManager) list(main).getLayoutManager()).scrollToPositionWithOffset(position, 0);
        StandIn.await(() -> list(main).getLayoutManager().findViewByPosition(position) != null);
        return list(main).getLayoutManager().findViewByPosition(position);
    }

    /** the section's own list once it holds count rows */
    private static RecyclerView section(MainActivity main, int position, int count) {
        StandIn.await(() -> ((RecyclerView) row(main, position).findViewById(R.id.recyclerView)).getAdapter().getItemCount() == count);
        RecyclerView section = row(main, position).findViewById(R.id.recyclerView);
        StandIn.await(() -> section.getChildCount() > 0);
        return section;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheStandInsData() {
        MainActivity main = openHome();
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_red_dot)).getText().toString());
        CustomTextSwitcher ticker = main.findViewById(R.id.customTextSwitcher);
        assertEquals("预约成功：您已预约李建国医生周三上午的门诊", ((TextView) ticker.getCurrentView()).getText().toString());
        StandIn.await(() -> main.findViewById(R.id.ll_healthInq).getVisibility() == View.VISIBLE);
        BGABanner banner = main.findViewById(R.id.banner_guide);
        StandIn.await(() -> ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 2);

        RecyclerView doctors = section(main, 3, 2);
        assertEquals("李建国", text(doctors.getChildAt(0), R.id.tv_doc_name));
        assertEquals("健康医院  心血管内科", text(doctors.getChildAt(0), R.id.tv_doc_hospital));
        doctors.getChildAt(1).performClick();
        Intent doctor = shadowOf(main).getNextStartedActivity();
        assertEquals("com.health.wxapp.home.aty.DoctorInfoActivity", doctor.getComponent().getClassName());
        assertEquals(2L, doctor.getLongExtra("id", 0));
        RecyclerView articles = section(main, 4, 5);
        assertEquals("春季如何预防过敏性鼻炎", text(articles.getChildAt(0), R.id.tv_title));
        assertEquals("健康医院耳鼻喉科", text(articles.getChildAt(0), R.id.tv_source));
    }

    /** drags the list up by dy pixels as a finger would, slowly enough not to fling */
    private static void drag(RecyclerView list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, y - dy, 0));
        StandIn.await(() -> true);
    }

    private static int firstVisible(MainActivity main) {
        StandIn.await(() -> !list(main).isLayoutRequested());
        return ((LinearLayoutManager) list(main).getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void tabsScrollToTheirSection() {
        MainActivity main = openHome();
        section(main, 4, 5);
        View strip = main.findViewById(R.id.rl_tabTit);
        ((RadioButton) row(main, 2).findViewById(R.id.rb_4)).performClick();
        assertEquals(4, firstVisible(main));
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(((RadioButton) strip.findViewById(R.id.rb_4)).isChecked());

        strip.findViewById(R.id.rb_0).performClick();
        assertEquals(3, firstVisible(main));

        ((RadioButton) row(main, 2).findViewById(R.id.rb_0)).performClick();
        assertEquals(3, firstVisible(main));
    }

    @Test
    public void scrollingSetsTheTabAndShowsTheStrip() {
        MainActivity main = openHome();
        section(main, 4, 5);
        row(main, 0);
        View strip = main.findViewById(R.id.rl_tabTit);
        assertEquals(View.GONE, strip.getVisibility());
        for (int i = 0; i < 20 && firstVisible(main) < 4; i++) drag(list(main), 200);
        assertEquals(4, firstVisible(main));
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(((RadioButton) strip.findViewById(R.id.rb_4)).isChecked());
        assertEquals(0f, main.findViewById(R.id.tv_title).getAlpha(), 0f);
    }

    @Test
    public void tilesSearchAndBellOpenTheirScreens() {
        MainActivity main = openHome();
        StandIn.await(() -> main.findViewById(R.id.ll_healthInq).getVisibility() == View.VISIBLE);
        int[][] tiles = {{R.id.ll_appointment, 1}, {R.id.ll_payment_clinic, 3}, {R.id.ll_report, 4}, {R.id.ll_healthInq, 5}};
        for (int[] tile : tiles) {
            main.findViewById(tile[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(HomeHosActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tile[1], intent.getIntExtra("type", 0));
        }
        HomeHosActivity picker = Robolectric.buildActivity(HomeHosActivity.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals("选择机构", text(picker.getWindow().getDecorView(), R.id.tv_title));

        main.findViewById(R.id.et_search).performClick();
        assertEquals(FindDoctorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rl_msg).performClick();
        assertEquals("There's no route matched!\n Path = [/wxpersonal/MsgBoxActivity]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensNewsExpertsAndArticles() {
        MainActivity main = openHome();
        main.findViewById(R.id.iv_more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
        ListView news = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get().findViewById(R.id.listView);
        StandIn.await(() -> news.getAdapter() != null && news.getChildCount() == 2);
        assertEquals("门诊楼端午节期间正常开诊", text(news.getChildAt(0), R.id.tv_title));

        section(main, 3, 2);
        row(main, 3).findViewById(R.id.iv_more).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpertDoctorActivity.class.getName(), intent.getComponent().getClassName());
        RecyclerView experts = Robolectric.buildActivity(ExpertDoctorActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        StandIn.await(() -> experts.getChildCount() == 2);
        assertEquals("王芳", text(experts.getChildAt(1), R.id.tv_doc_name));

        for (int i = 7; i <= 16; i++) {
            JsonObject article = new JsonObject();
            article.addProperty("title", "健康小知识" + i);
            standIn.server.store.insert("articles", article);
        }
        section(main, 4, 5);
        row(main, 4).findViewById(R.id.tv_more).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthLectureActivity.class.getName(), intent.getComponent().getClassName());
        HealthLectureActivity lectures = Robolectric.buildActivity(HealthLectureActivity.class, intent).setup().get();
        RecyclerView articles = lectures.findViewById(R.id.recyclerView);
        StandIn.await(() -> articles.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) lectures.findViewById(R.id.smart_refresh_layout)).autoLoadMore();
        StandIn.await(() -> articles.getAdapter().getItemCount() == 16);
    }

    @Test
    public void bannerPageWithUrlOpensItsPage() {
        MainActivity main = openHome();
        BGABanner banner = main.findViewById(R.id.banner_guide);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        StandIn.await(() -> pages.getAdapter().getCount() == 2 && pages.getChildCount() == 2);
        pages.getChildAt(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        pages.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhysicalExaminationAcy.class.getName(), intent.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(PhysicalExaminationAcy.class, intent).setup().get().findViewById(R.id.webView);
        assertEquals("https://hospital.example/h5/checkup.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void articleShowsAndIsFavoured() {
        MainActivity main = openHome();
        RecyclerView articles = section(main, 4, 5);
        articles.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthLectureInfoActivity.class.getName(), intent.getComponent().getClassName());
        HealthLectureInfoActivity info = Robolectric.buildActivity(HealthLectureInfoActivity.class, intent).setup().get();
        View root = info.getWindow().getDecorView();
        StandIn.await(() -> text(root, R.id.tv_newsTitle).length() > 0);
        assertEquals("春季如何预防过敏性鼻炎", text(root, R.id.tv_newsTitle));
        assertEquals("来源：健康医院耳鼻喉科", text(root, R.id.tv_source));
        assertEquals("2026-06-01", text(root, R.id.tv_time));
        assertTrue(shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("花粉季节外出请佩戴口罩"));

        ImageView star = info.findViewById(R.id.iv_shoucang);
        star.performClick();
        StandIn.await(() -> standIn.server.store.all("concerns").size() == 1);
        assertEquals(1, standIn.server.store.all("concerns").get(0).getAsJsonObject().get("articleId").getAsInt());
        StandIn.await(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.ic_shoucang_p);
        star.performClick();
        StandIn.await(() -> standIn.server.store.all("concerns").size() == 0);
    }

    @Test
    public void healthInquiryTileOnlyWithMenu7() {
        MainActivity main = openHome();
        View healthInq = main.findViewById(R.id.ll_healthInq);
        StandIn.await(() -> healthInq.getVisibility() == View.VISIBLE);
        standIn.server.store.delete("hospitalMenus", "7");
        controller.pause().resume();
        StandIn.await(() -> healthInq.getVisibility() == View.GONE);
    }

    @Test
    public void aFailedReplyShowsTheServersMessage() {
        standIn.server.store.all("banners").add(new JsonPrimitive("broken"));
        openHome();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("服务异常"));
    }
}
