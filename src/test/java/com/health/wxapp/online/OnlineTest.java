/*
 * Covers the 在线 tab of MainActivity and the screens it leads to: the lecture lists, the lecture
 * channels and search, the follow-up visits with their member switch, and medication reminders
 * from list to form and back. Helpers find the tab's fragment view, scroll a RecyclerView to a
 * position before reading a row, and follow a started intent by building its activity, since
 * Robolectric does not start activities itself. Results from picker screens are passed back by
 * hand with receiveResult. Outcomes are checked on views, toasts and records in the StandIn server
 * store.
 */
package com.health.wxapp.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.online.aty.AddDrugMed;
import com.health.wxapp.online.aty.AddMedRemindAty;
import com.health.wxapp.online.aty.FurtherConsultationAty;
import com.health.wxapp.online.aty.HealthClassActivity;
import com.health.wxapp.online.aty.HealthClassInfoActivity;
import com.health.wxapp.online.aty.HealthSearchAty;
import com.health.wxapp.online.aty.MedicationReminderActivity;
import com.health.wxapp.online.aty.PrescriptionRecordsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** on a tall screen, so that 在线's three sections all show */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OnlineTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** MainActivity with 在线 shown and its lectures arrived */
    private MainActivity openOnline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rb_online belongs to the app module, so its id is taken from com.health.wxapp.R; the
        // unqualified R in this file is this package's.
        main.findViewById(com.health.wxapp.R.id.rb_online).performClick();
        // laid out at once: the unread count finds its dot only on a row already made
        row(tab(main).findViewById(R.id.recyclerView), 0);
        // Section 2, the recorded lectures, is the last to fill, so waiting on it means the tab
        // has loaded.
        StandIn.await(() -> count(section(main, 2)) > 0);
        return main;
    }

    /** 在线's page (the other tabs hold views with the same ids) */
    private static View tab(MainActivity main) {
        // The page is found by its fragment tag, tab1, so ids are searched only inside 在线.
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    /** the list of one of 在线's sections: 1 the live strip, 2 the recorded lectures */
    private static RecyclerView section(MainActivity main, int position) {
        // Each section is a row of the tab's outer list that holds its own inner list with the
        // same id.
        return row(tab(main).findViewById(R.id.recyclerView), position).findViewById(R.id.recyclerView);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks that the intent names the expected screen before building it, so a wrong target
        // fails here rather than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next recorded intent from the queue and returns null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the row at the position, scrolled to */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling for 50 ms lets the list lay out the row. If it is still not
        // laid out, findViewHolderForAdapterPosition returns null and the call fails.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** a route path was followed: its screen started, or, while it is not in the app, the router's toast */
    private static Intent routed(String path) {
        // Routed screens are started through the application, not the activity, so the
        // application's queue is read. For /wxhome/FindDoctorActivity, a started intent must name
        // a class ending in FindDoctorActivity, or a toast must contain the path; null is returned
        // in the toast case.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            assertTrue(ShadowToast.getTextOfLatestToast().contains(path));
        } else {
            assertTrue(started.getComponent().getClassName().endsWith(path.substring(path.lastIndexOf('/') + 1)));
        }
        return started;
    }

    private static void pickInPopup(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView names = popup.getContentView().findViewById(R.id.selectorView);
        // The position doubles as the item id, and the child index matches it only while all popup
        // rows are laid out from the top.
        names.performItemClick(names.getChildAt(position), position, position);
    }

    private static View withText(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches; an empty result throws.
        return found.get(0);
    }

    /** confirms the date picker at the date it opened on (today) */
    private static void confirmDate() {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    private static void addTime(RecyclerView drugs, int position, int hour, int minute) {
        row(drugs, position).findViewById(R.id.et_time).performClick();
        // The latest dialog is expected to be the time picker the row's time field opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the picker to close so the chosen time is on the row before another one is
        // added.
        StandIn.await(() -> !picker.isShowing());
    }

    private static List<String> times(RecyclerView drugs, int position) {
        ViewGroup tags = row(drugs, position).findViewById(R.id.tag_flowLayout);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) times.add(text(tags.getChildAt(i), R.id.tv_text));
        return times;
    }

    private List<JsonObject> drugsOf(long remindId) {
        List<JsonObject> drugs = new ArrayList<>();
        for (JsonElement drug : standIn.server.store.all("remindDrugs")) {
            // Keeps only the drug records linked to the given reminder, in store order.
            if (drug.getAsJsonObject().get("remindId").getAsLong() == remindId) drugs.add(drug.getAsJsonObject());
        }
        return drugs;
    }

    @Test
    public void onlineShowsTheLecturesAndTheMessageDotAndOpensEachService() {
        MainActivity main = openOnline();
        RecyclerView recorded = section(main, 2);
        assertEquals(6, count(recorded));
        assertEquals("高血压的日常管理", text(row(recorded, 0), R.id.tv_title));
        RecyclerView live = section(main, 1);
        // The live strip shows 3 lectures; its first row opens the live lecture room with lecture
        // id 3, doctor 1 and lectureType 1.
        assertEquals(3, count(live));
        assertEquals("直播：心梗急救那些事", text(row(live, 0), R.id.tv_title));
        row(live, 0).performClick();
        Intent room = next(main);
        assertEquals(HealthClassInfoActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(3L, room.getLongExtra("id", 0));
        assertEquals(1L, room.getLongExtra("doctorId", 0));
        assertEquals(1, room.getIntExtra("lectureType", 0));

        // The red dot appears once the unread count has arrived; it is set on a row already made.
        StandIn.await(() -> tab(main).findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE);
        // These two services start their screens from the activity, so next(main) sees them; the
        // ones after go through the router and are checked with routed.
        tab(main).findViewById(R.id.fzxf).performClick();
        assertEquals(FurtherConsultationAty.class.getName(), next(main).getComponent().getClassName());
        tab(main).findViewById(R.id.ll_yytx).performClick();
        assertEquals(MedicationReminderActivity.class.getName(), next(main).getComponent().getClassName());
        tab(main).findViewById(R.id.et_search).performClick();
        routed("/wxhome/FindDoctorActivity");
        tab(main).findViewById(R.id.ll_jkwz).performClick();
        Intent consult = routed("/wxhome/OnlineConsultActivity");
        // The extras are checked only when a screen was started, since a toast carries none.
        if (consult != null) assertEquals(0, consult.getIntExtra("inquiryType", -1));
        tab(main).findViewById(R.id.ll_zxwz).performClick();
        Intent hospitals = routed("/wxhome/HomeHosActivity");
        if (hospitals != null) assertEquals(2, hospitals.getIntExtra("type", -1));
        tab(main).findViewById(R.id.ll_dzcf).performClick();
        routed("/wxpersonal/MyPrescriptionActivity");
        tab(main).findViewById(R.id.iv_msg).performClick();
        routed("/wxpersonal/MsgBoxActivity");
    }

    @Test
    public void lectureRoomPagesItsChannelsInStepWithTheTabsAndSearches() {
        MainActivity main = openOnline();
        // The third outer row's more link opens the lecture channels with ilive 0.
        row(tab(main).findViewById(R.id.recyclerView), 2).findViewById(R.id.tv_more).performClick();
        Intent intent = next(main);
        assertEquals(0, intent.getIntExtra("ilive", -1));
        HealthClassActivity room = open(HealthClassActivity.class, intent);
        ViewPager pager = room.findViewById(R.id.view_pager);
        Fragment first = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = first.getView().findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = first.getView().findViewById(R.id.swipe_refresh_layout);
        // The first channel shows 10 lectures on its first page. Loading more adds the 11th, a
        // second load finds nothing and toasts, and a refresh goes back to the first page.
        StandIn.await(() -> count(list) == 10);
        refresh.autoLoadMore();
        StandIn.await(() -> count(list) == 11);
        refresh.autoLoadMore();
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        refresh.autoRefresh();
        StandIn.await(() -> count(list) == 10);

        View tab2 = withText(room.findViewById(R.id.magic_indicator), "幼儿保健");
        tab2.performClick();
        // The 幼儿保健 tab is the third, so tapping it moves the pager to index 2.
        assertEquals(2, pager.getCurrentItem());
        RecyclerView second = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.recyclerView);
        StandIn.await(() -> count(second) == 3);
        pager.setCurrentItem(4);
        // The selected tab's title is drawn at full scale while the others are shrunk.
        assertEquals(1f, withText(room.findViewById(R.id.magic_indicator), "慢病讲堂").getScaleX(), 0.001);
        assertTrue(tab2.getScaleX() < 1f);

        room.findViewById(R.id.et_search).performClick();
        HealthSearchAty search = open(HealthSearchAty.class, next(room));
        ((EditText) search.findViewById(R.id.et_search)).setText("糖尿病");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = search.findViewById(R.id.recyclerView);
        // Searching 糖尿病 matches one lecture.
        StandIn.await(() -> count(found) == 1);
        assertEquals("一元听懂糖尿病", text(row(found, 0), R.id.tv_title));
    }

    @Test
    public void furtherConsultationPagesTheDefaultMembersVisitsAndSwitchesMember() {
        MainActivity main = openOnline();
        tab(main).findViewById(R.id.fzxf).performClick();
        FurtherConsultationAty visits = open(FurtherConsultationAty.class, next(main));
        TextView patient = visits.findViewById(R.id.tv_patient);
        RecyclerView list = visits.findViewById(R.id.recyclerView);
        // The default member has 8 visits on the first page, and loading more brings the total to
        // 10.
        StandIn.await(() -> count(list) == 8);
        assertEquals("张晓明", patient.getText().toString());
        ((SmartRefreshLayout) visits.findViewById(R.id.smart_refresh_layout)).autoLoadMore();
        StandIn.await(() -> count(list) == 10);

        patient.performClick();
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The second member in the popup has a single visit, which replaces the list.
        pickInPopup(1);
        StandIn.await(() -> count(list) == 1);
        assertEquals("李小雨", patient.getText().toString());
        assertEquals("诊断：上呼吸道感染", text(row(list, 0), R.id.tv_zd));
    }

    @Test
    public void aNewReminderWithDrugsFromAPrescriptionAndTypedInIsSavedAndListed() {
        MainActivity main = openOnline();
        tab(main).findViewById(R.id.ll_yytx).performClick();
        // The controller is kept so the list can be paused and resumed after the new reminder is
        // saved.
        ActivityController<MedicationReminderActivity> listController = Robolectric.buildActivity(MedicationReminderActivity.class, next(main)).setup();
        MedicationReminderActivity reminders = listController.get();
        RecyclerView rows = reminders.findViewById(R.id.recyclerView);
        StandIn.await(() -> count(rows) == 1);

        reminders.findViewById(R.id.btn_add).performClick();
        AddMedRemindAty form = open(AddMedRemindAty.class, next(reminders));
        form.findViewById(R.id.et_patient).performClick();
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The second member in the popup is chosen as the patient.
        pickInPopup(1);
        form.findViewById(R.id.et_startTime).performClick();
        // Start and end dates are both confirmed at the day the picker opened on.
        confirmDate();
        form.findViewById(R.id.et_endTime).performClick();
        confirmDate();

        form.findViewById(R.id.tv_clinic).performClick();
        Intent pick = next(form);
        PrescriptionRecordsActivity records = open(PrescriptionRecordsActivity.class, pick);
        RecyclerView prescriptions = records.findViewById(R.id.recyclerView);
        StandIn.await(() -> count(prescriptions) == 2);
        // Adding from the second prescription finishes the records screen with a result, which
        // receiveResult then hands to the form as if it had returned.
        row(prescriptions, 1).findViewById(R.id.btn_add).performClick();
        assertTrue(records.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());

        form.findViewById(R.id.tv_add).performClick();
        Intent type = next(form);
        AddDrugMed drug = open(AddDrugMed.class, type);
        ((EditText) drug.findViewById(R.id.et_drugName)).setText("维生素D滴剂");
        ((EditText) drug.findViewById(R.id.et_fyff)).setText("口服");
        ((EditText) drug.findViewById(R.id.et_dcyl)).setText("1粒");
        ((EditText) drug.findViewById(R.id.et_yypl)).setText("每日一次");
        drug.findViewById(R.id.btn_submit).performClick();
        // The typed drug comes back the same way, so the form lists two drugs: the prescription's
        // first, then the typed one.
        shadowOf(form).receiveResult(type, shadowOf(drug).getResultCode(), shadowOf(drug).getResultIntent());

        RecyclerView drugs = form.findViewById(R.id.mRecyclerView);
        assertEquals(2, count(drugs));
        assertEquals("复方氨酚烷胺胶囊", text(row(drugs, 0), R.id.et_drugName));
        assertEquals("1粒", text(row(drugs, 0), R.id.et_dcyl));
        // Three times are added and the middle one, 12:05, is deleted, leaving 08:00 and 20:00.
        addTime(drugs, 0, 8, 0);
        addTime(drugs, 0, 12, 5);
        addTime(drugs, 0, 20, 0);
        ((ViewGroup) row(drugs, 0).findViewById(R.id.tag_flowLayout)).getChildAt(1).findViewById(R.id.iv_delete).performClick();
        assertEquals(List.of("08:00", "20:00"), times(drugs, 0));
        addTime(drugs, 1, 9, 30);

        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after the save, so waiting on isFinishing marks the end of the
        // submit.
        StandIn.await(form::isFinishing);
        // One reminder already exists, so the new one is stored under id 2.
        JsonObject stored = standIn.server.store.byId("reminds", "2");
        assertEquals(2, stored.get("memberid").getAsLong());
        assertEquals(1, stored.get("status").getAsInt());
        assertFalse(stored.get("startdate").getAsString().isEmpty());
        List<JsonObject> saved = drugsOf(2);
        assertEquals(2, saved.size());
        // A drug's times are stored as one comma-joined string in the order shown.
        assertEquals("08:00,20:00", saved.get(0).get("medicineTime").getAsString());
        // The clinic id comes from the chosen second prescription.
        assertEquals(2, saved.get(0).get("clinicId").getAsLong());
        assertEquals("维生素D滴剂", saved.get(1).get("itemname").getAsString());
        assertEquals("09:30", saved.get(1).get("medicineTime").getAsString());

        // Pausing and resuming the list makes it load again, now with the new reminder in the
        // second row.
        listController.pause().resume();
        StandIn.await(() -> count(rows) == 2);
        assertEquals("李小雨", text(row(rows, 1), R.id.tv_name));
    }

    @Test
    public void openingAReminderEditsIt() {
        MainActivity main = openOnline();
        tab(main).findViewById(R.id.ll_yytx).performClick();
        MedicationReminderActivity reminders = open(MedicationReminderActivity.class, next(main));
        RecyclerView rows = reminders.findViewById(R.id.recyclerView);
        StandIn.await(() -> count(rows) == 1);
        row(rows, 0).performClick();
        Intent intent = next(reminders);
        // Tapping a row passes the reminder's id to the form, which loads the saved reminder and
        // its one drug.
        assertEquals(1L, intent.getLongExtra("id", 0));
        AddMedRemindAty form = open(AddMedRemindAty.class, intent);
        RecyclerView drugs = form.findViewById(R.id.mRecyclerView);
        StandIn.await(() -> count(drugs) == 1);
        assertEquals("张晓明", ((EditText) form.findViewById(R.id.et_patient)).getText().toString());
        assertEquals("2025-12-10", ((EditText) form.findViewById(R.id.et_endTime)).getText().toString());
        assertEquals(List.of("08:00"), times(drugs, 0));

        // A new 21:00 time joins the saved 08:00, and turning the switch off saves status 0.
        addTime(drugs, 0, 21, 0);
        ((SwitchCompat) form.findViewById(R.id.switchCompat)).setChecked(false);
        form.findViewById(R.id.btn_submit).performClick();
        StandIn.await(form::isFinishing);
        JsonObject stored = standIn.server.store.byId("reminds", "1");
        assertEquals(0, stored.get("status").getAsInt());
        assertEquals("2025-12-10", stored.get("enddate").getAsString());
        // Editing changes the existing record and adds no new reminder.
        assertEquals(1, standIn.server.store.all("reminds").size());
        List<JsonObject> saved = drugsOf(1);
        assertEquals(1, saved.size());
        assertEquals("08:00,21:00", saved.get(0).get("medicineTime").getAsString());
    }

    @Test
    public void aRemindersSwitchAndDeleteChangeTheStore() {
        MainActivity main = openOnline();
        tab(main).findViewById(R.id.ll_yytx).performClick();
        MedicationReminderActivity reminders = open(MedicationReminderActivity.class, next(main));
        RecyclerView rows = reminders.findViewById(R.id.recyclerView);
        StandIn.await(() -> count(rows) == 1);
        JsonObject stored = standIn.server.store.byId("reminds", "1");
        row(rows, 0).findViewById(R.id.switchCompat).performClick();
        // The row's switch alone writes the new status to the store.
        StandIn.await(() -> stored.get("status").getAsInt() == 0);
        row(rows, 0).findViewById(R.id.tv_del).performClick();
        StandIn.await(() -> count(rows) == 0);
        assertNull(standIn.server.store.byId("reminds", "1"));
        // Deleting a reminder also removes its drug records and shows the no-data image.
        assertTrue(drugsOf(1).isEmpty());
        assertEquals(View.VISIBLE, reminders.findViewById(R.id.iv_no_data).getVisibility());
        // Neither tap on the row's controls started the edit form.
        assertNull(next(reminders));
    }

    @Test
    public void aReminderWithoutAMemberIsRefusedAndTheFormStays() {
        // The form is built without an intent, so no member is chosen.
        AddMedRemindAty form = Robolectric.buildActivity(AddMedRemindAty.class).setup().get();
        form.findViewById(R.id.btn_submit).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The refused submit leaves the store with its single reminder.
        assertEquals(1, standIn.server.store.all("reminds").size());
    }
}
