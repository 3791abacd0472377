/*
 * Exercises the home screen's paths to hospitals, departments and doctors under Robolectric, and
 * provides the static helpers that DoctorInfoTest imports. fromHome builds MainActivity and taps a
 * tile in the first home row. row() forces a measure and layout pass so that RecyclerView holders
 * exist, text(), rows() and doctors() flatten views to strings for comparison, and start() checks
 * an intent's target before building it. locate() fakes granted permissions and a known location.
 * Tests chain these: each screen's recorded next intent is started by hand, StandIn.await waits
 * for replies, and PrefUtils carries the picked hospital from one screen to the next.
 */
package com.health.wxapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.home.aty.CharacteristicDeptInfoAcy;
import com.health.wxapp.home.aty.DeptDoctorActivity;
import com.health.wxapp.home.aty.DoctorInfoActivity;
import com.health.wxapp.home.aty.DoctorRecommendActivity;
import com.health.wxapp.home.aty.FindDoctorActivity;
import com.health.wxapp.home.aty.HomeHosActivity;
import com.health.wxapp.home.aty.HomeHosDeptActivity;
import com.health.wxapp.home.aty.HospitalInfoAcy;
import com.health.wxapp.home.aty.SelectDeptActivity;
import com.health.wxapp.home.aty.SelectPositionActivity;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** 选择机构, departments and finding doctors, from the 首页 tab against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorTest {
    /**
     * A new StandIn is built for each test, since JUnit makes a new instance of this class for
     * every test method.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** opens 首页 and taps the view of its first row (the tiles) */
    static Intent fromHome(int tile) {
        // setup() takes MainActivity through create, start and resume. Row 0 of the home list
        // holds the tiles, and the intent its tap records is returned without being started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        row(home, 0).findViewById(tile).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** the row view at position, after a layout pass */
    static View row(RecyclerView list, int position) {
        // Sideways lists get a 20000 AT_MOST width and an exact height of 400. Vertical lists get
        // an exact width of 1080 and a 20000 AT_MOST height, large enough for the short lists
        // these tests load to lay out their rows. A position outside the laid-out rows has no
        // holder, and reading itemView then throws a NullPointerException.
        boolean across = list.getLayoutManager().canScrollHorizontally();
        list.measure(View.MeasureSpec.makeMeasureSpec(across ? 20000 : 1080, across ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(across ? 400 : 20000, across ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** the texts of a view and its children, joined */
    static String text(View view) {
        // Any TextView, including buttons and edit fields, returns its own text without looking
        // further. A ViewGroup joins its children depth first with a space after each and trims
        // only the ends, so an empty child still leaves a double space inside. Other views give an
        // empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return text.toString().trim();
    }

    /** the texts of a list's rows */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Each position is measured and laid out through row() before its text is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(text(row(list, i)));
        return rows;
    }

    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        // Renders each item with getView and no view to reuse, so no layout pass is needed and
        // items off screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(text(list.getAdapter().getView(i, null, (ViewGroup) list)));
        return rows;
    }

    static void click(AdapterView<?> list, int position) {
        // Passes a freshly rendered item view, with the position used as both position and id, to
        // the list's item listener.
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails at once if the intent targets another screen. Otherwise the activity is built
        // through resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, and the network provider is enabled with a last
        // known fix stamped with the current time, so a screen asking that provider gets these
        // coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @Test
    public void pickerListsNearestHospitalsFiltersAndOpensDepartments() {
        locate(39.93, 116.36);
        HomeHosActivity picker = start(HomeHosActivity.class, fromHome(R.id.ll_appointment));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        TextView count = picker.findViewById(R.id.tv_count);
        // The picker shows three hospitals, with the nearest to the faked location first.
        StandIn.await(() -> "3".equals(count.getText().toString()));
        assertTrue(rows(list).get(0).startsWith("健康第二医院"));

        ((EditText) picker.findViewById(R.id.et_search)).setText("上海");
        StandIn.await(() -> "1".equals(count.getText().toString()));
        assertTrue(rows(list).get(0).startsWith("健康中医医院"));
        // Tapping a hospital stores its id "3" and name in PrefUtils, starts the department screen
        // and finishes the picker.
        row(list, 0).performClick();
        assertEquals("3", PrefUtils.getInstance().getHospitalId());
        assertEquals("健康中医医院", PrefUtils.getInstance().getHospitalName());
        assertEquals(SelectDeptActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerWithoutLocationPermissionShowsTheSettingsDialog() {
        // locate() is not called, so no permission is granted and the picker asks for it.
        HomeHosActivity picker = start(HomeHosActivity.class, fromHome(R.id.ll_appointment));
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        shadowOf(picker).getNextStartedActivity(); // the system's permission prompt
        // Both requested permissions are reported as denied, which shows an AlertDialog with the
        // permission message.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(picker.getString(R.string.permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's action runs only once the main looper has been idled; it opens the
        // app's details page in the system settings.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(picker).getNextStartedActivity().getAction());
    }

    /** picks the hospital in the 选择机构 list opened by the 首页 tile and returns the next screen */
    static Intent pick(int tile, String hospital) {
        // Every row whose text starts with the given name is clicked; with no match nothing is
        // clicked. The intent the picker records is returned unstarted.
        locate(39.915, 116.404);
        HomeHosActivity picker = start(HomeHosActivity.class, fromHome(tile));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        List<String> hospitals = rows(list);
        for (int i = 0; i < hospitals.size(); i++) {
            if (hospitals.get(i).startsWith(hospital)) row(list, i).performClick();
        }
        return shadowOf(picker).getNextStartedActivity();
    }

    /** the doctors' names in a doctor list */
    static List<String> doctors(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads only each row's doctor-name view, so the other texts of a row do not matter.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(((TextView) row(list, i).findViewById(R.id.tv_doc_name)).getText().toString());
        return names;
    }

    private static String page(WebView web) {
        // The page is loaded after a reply, so this waits for loadDataWithBaseURL and returns the
        // HTML passed to it.
        StandIn.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void departmentsShowTwoLevelsSearchTagsAndTheHospitalPage() {
        SelectDeptActivity depts = start(SelectDeptActivity.class, pick(R.id.ll_appointment, "健康医院"));
        ListView left = depts.findViewById(R.id.lv_left);
        ListView right = depts.findViewById(R.id.lv_right);
        TextView hospital = depts.findViewById(R.id.tv_hospital);
        // The left list holds the top-level departments and the right list holds the
        // sub-departments of the selected one. The hospital name arrives in its own reply.
        StandIn.await(() -> right.getAdapter().getCount() > 0 && "健康医院".equals(hospital.getText().toString()));
        assertEquals(Arrays.asList("内科", "外科"), rows(left));
        assertEquals(Arrays.asList("心血管内科", "消化内科"), rows(right));
        // Selecting the second top-level department reloads the right list with its own
        // sub-departments.
        click(left, 1);
        StandIn.await(() -> rows(right).contains("骨科"));
        assertEquals(Arrays.asList("骨科", "普外科"), rows(right));

        depts.findViewById(R.id.tv_info).performClick();
        HospitalInfoAcy info = start(HospitalInfoAcy.class, shadowOf(depts).getNextStartedActivity());
        assertTrue(page(info.findViewById(R.id.webView)).contains("始建于1952年"));

        ((EditText) depts.findViewById(R.id.et_search)).setText("内科");
        // Typing a search hides both department lists and shows the matching departments as tags.
        assertEquals(View.GONE, depts.findViewById(R.id.ll_list).getVisibility());
        TagFlowLayout tags = depts.findViewById(R.id.tag_flowLayout);
        StandIn.await(() -> tags.getChildCount() > 0);
        assertEquals("心血管内科 消化内科", text(tags));
        // The second tag opens the doctor recommendations with that department's id 2 and its
        // dictType.
        tags.getChildAt(1).performClick();
        Intent doctors = shadowOf(depts).getNextStartedActivity();
        assertEquals(DoctorRecommendActivity.class.getName(), doctors.getComponent().getClassName());
        assertEquals(2, doctors.getLongExtra("id", 0));
        assertEquals("XHNK", doctors.getStringExtra("dictType"));
    }

    @Test
    public void specialDepartmentsOfATypeOpenTheirPages() {
        // what the 首页 menu of 特色科室 (CharacteristicDeptDelegate) starts for one type
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeHosDeptActivity.class)
                .putExtra("dictType", "ZYZJ").putExtra("deptName", "中医针灸科");
        // A type of special department lists one entry per hospital that has it. The second entry
        // opens that hospital's department page.
        HomeHosDeptActivity type = start(HomeHosDeptActivity.class, intent);
        RecyclerView list = type.findViewById(R.id.recyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("中医针灸科", ((TextView) type.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("中医针灸科 健康医院", "中医针灸科 健康第二医院"), rows(list));
        row(list, 1).performClick();
        CharacteristicDeptInfoAcy dept = start(CharacteristicDeptInfoAcy.class, shadowOf(type).getNextStartedActivity());
        assertTrue(page(dept.findViewById(R.id.webView)).contains("第二医院针灸科"));

        // 特色科室 by hospital: the special groups, then a department's page
        PrefUtils.getInstance().setHospitalId("1");
        // With "tsks" and kstype 2, the department screen lists special groups on the left for the
        // hospital stored in PrefUtils. A tap on the right opens a department page, not doctors.
        SelectDeptActivity depts = start(SelectDeptActivity.class, new Intent(type, SelectDeptActivity.class).putExtra("from", "tsks").putExtra("kstype", 2));
        ListView right = depts.findViewById(R.id.lv_right);
        StandIn.await(() -> right.getAdapter().getCount() > 0);
        assertEquals("特色科室", ((TextView) depts.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("特色专科"), rows((ListView) depts.findViewById(R.id.lv_left)));
        click(right, 0);
        dept = start(CharacteristicDeptInfoAcy.class, shadowOf(depts).getNextStartedActivity());
        assertTrue(page(dept.findViewById(R.id.webView)).contains("擅长针灸、推拿"));
    }

    @Test
    public void onlineConsultationDepartmentListsItsDoctors() {
        // 在线问诊 (the 在线 tab's entry): the hospital's departments, then their doctors
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_online).performClick();
        // The online tab's fragment is found by its tag "tab1". Its first row holds the
        // consultation entry.
        RecyclerView online = main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.recyclerView);
        row(online, 0).findViewById(R.id.ll_zxwz).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry's intent carries type 2. locate() runs before the picker is built so that the
        // picker finds a location.
        assertEquals(2, intent.getIntExtra("type", 0));
        locate(39.915, 116.404);
        HomeHosActivity picker = start(HomeHosActivity.class, intent);
        RecyclerView hospitals = picker.findViewById(R.id.recyclerView);
        StandIn.await(() -> hospitals.getAdapter().getItemCount() > 0);
        row(hospitals, 0).performClick();
        SelectDeptActivity depts = start(SelectDeptActivity.class, shadowOf(picker).getNextStartedActivity());
        ListView right = depts.findViewById(R.id.lv_right);
        StandIn.await(() -> right.getAdapter().getCount() > 0);
        assertEquals("在线问诊", ((TextView) depts.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("内科", "外科"), rows((ListView) depts.findViewById(R.id.lv_left)));
        click(right, 0);
        DeptDoctorActivity doctors = start(DeptDoctorActivity.class, shadowOf(depts).getNextStartedActivity());
        RecyclerView list = doctors.findViewById(R.id.recyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("李建国", "王芳"), doctors(list));
        ((SmartRefreshLayout) doctors.findViewById(R.id.smart_refresh_layout)).autoLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        row(list, 1).performClick();
        Intent info = shadowOf(doctors).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(2, info.getLongExtra("id", 0));
    }

    @Test
    public void findDoctorSearchesAsTypedAndPagesToTheEnd() {
        FindDoctorActivity find = start(FindDoctorActivity.class, fromHome(R.id.et_search));
        RecyclerView list = find.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = find.findViewById(R.id.smart_refresh_layout);
        TextView count = find.findViewById(R.id.tv_count);
        // The first page shows 8 doctors and loading more brings the count to 10. The HashSet
        // check shows the second page repeats none of the first.
        StandIn.await(() -> "8".equals(count.getText().toString()));
        refresh.autoLoadMore();
        StandIn.await(() -> "10".equals(count.getText().toString()));
        assertEquals(10, new HashSet<>(doctors(list)).size());
        // A third load finds nothing more: the toast appears and the list stays at 10 rows.
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(10, list.getAdapter().getItemCount());

        ((EditText) find.findViewById(R.id.et_search)).setText("头痛");
        StandIn.await(() -> "2".equals(count.getText().toString()));
        assertEquals(Arrays.asList("王芳", "陈静"), doctors(list));
        refresh.autoRefresh();
        StandIn.await(() -> "2".equals(count.getText().toString()));
        assertEquals(Arrays.asList("王芳", "陈静"), doctors(list));
        row(list, 1).performClick();
        Intent info = shadowOf(find).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), info.getComponent().getClassName());
        // The second doctor of the filtered list has id 5, and the detail intent carries it.
        assertEquals(5, info.getLongExtra("id", 0));
    }

    /** pulls the list down and waits until the reply is shown (the count is set again) */
    private static void refreshed(FindDoctorActivity find) {
        TextView count = find.findViewById(R.id.tv_count);
        // The count is cleared first because it already holds the old value. The wait then ends
        // only when the refresh's reply sets it again.
        count.setText("");
        ((SmartRefreshLayout) find.findViewById(R.id.smart_refresh_layout)).autoRefresh();
        StandIn.await(() -> count.length() > 0);
    }

    @Test
    public void consultationModesKeepTheirDoctorsOnRefresh() {
        // the doctors for a consultation (serviceId, as OnlineConsultActivity starts it) at the
        // picked hospital: those who take online consultations
        PrefUtils.getInstance().setHospitalId("1");
        // With a serviceId the screen recommends the doctors who take online consultations at
        // hospital "1". A refresh must keep the same mode and not fall back to the plain search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDoctorActivity.class).putExtra("serviceId", 7L).putExtra("memberId", 1L);
        FindDoctorActivity find = start(FindDoctorActivity.class, intent);
        RecyclerView list = find.findViewById(R.id.recyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("推荐医生", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("李建国", "张伟"), doctors(list));
        refreshed(find);
        assertEquals(Arrays.asList("李建国", "张伟"), doctors(list));
        row(list, 0).performClick();
        // Tapping a doctor passes the serviceId on to the detail screen.
        assertEquals(7, shadowOf(find).getNextStartedActivity().getLongExtra("serviceId", 0));

        // by a visit (clinicId): its doctor first, then the others of the department
        find = start(FindDoctorActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindDoctorActivity.class).putExtra("clinicId", 1L).putExtra("memberId", 1L));
        RecyclerView byClinic = find.findViewById(R.id.recyclerView);
        StandIn.await(() -> byClinic.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("李建国", "王芳"), doctors(byClinic));
        refreshed(find);
        assertEquals(Arrays.asList("李建国", "王芳"), doctors(byClinic));
    }

    @Test
    public void symptomsLeadToTheDoctorsOfTheChosenDay() {
        FindDoctorActivity find = start(FindDoctorActivity.class, fromHome(R.id.et_search));
        find.findViewById(R.id.ll_find_by_positionType).performClick();
        SelectPositionActivity positions = start(SelectPositionActivity.class, shadowOf(find).getNextStartedActivity());
        ListView right = positions.findViewById(R.id.lv_right);
        StandIn.await(() -> right.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("头部", "胸部", "腹部"), rows((ListView) positions.findViewById(R.id.lv_left)));
        assertEquals(Arrays.asList("头痛", "失眠"), rows(right));
        // Selecting another body part reloads the symptoms, and going back to the first part
        // restores them.
        click(positions.findViewById(R.id.lv_left), 1);
        StandIn.await(() -> rows(right).contains("胸闷"));
        click(positions.findViewById(R.id.lv_left), 0);
        StandIn.await(() -> rows(right).contains("头痛"));
        click(right, 0);
        DoctorRecommendActivity recommend = start(DoctorRecommendActivity.class, shadowOf(positions).getNextStartedActivity());
        RecyclerView dates = recommend.findViewById(R.id.recyclerView_date);
        RecyclerView list = recommend.findViewById(R.id.recyclerView);
        // The date strip has seven days, so each weekday appears in it exactly once.
        StandIn.await(() -> dates.getAdapter().getItemCount() == 7 && list.getAdapter().getItemCount() > 0);
        // 陈静 sees patients every day, 王芳 on 周一, 周三 and 周五
        List<String> days = rows(dates);
        // For each weekday, the scan finds that weekday's date, taps it, and waits until the
        // doctor list equals the doctors who see patients on that day.
        for (String week : new String[]{"周二", "周三"}) {
            int day = 0;
            while (!days.get(day).startsWith(week)) day++;
            row(dates, day).performClick();
            List<String> expected = week.equals("周三") ? Arrays.asList("王芳", "陈静") : Arrays.asList("陈静");
            StandIn.await(() -> doctors(list).equals(expected));
        }
    }
}
