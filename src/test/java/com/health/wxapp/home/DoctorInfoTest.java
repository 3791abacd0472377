/*
 * Drives the doctor detail and appointment screens end to end under Robolectric, reaching them
 * from the home screen's doctor search and checking what they show and send against the records
 * kept by the StandIn rule's server. The static helpers imported from FindDoctorTest start screens
 * and turn rows into text. doctor() yields the intent for a named doctor. open() builds the detail
 * activity and waits until the schedule strip, the reviews and every running OkGo call have
 * finished. slot() walks through the registration notice to the booking intent of a slot. The
 * tests then tap views, wait with StandIn.await for replies to arrive, and compare the screens
 * with the server's stored collections.
 */
package com.health.wxapp.home;

import static com.health.wxapp.home.FindDoctorTest.doctors;
import static com.health.wxapp.home.FindDoctorTest.fromHome;
import static com.health.wxapp.home.FindDoctorTest.row;
import static com.health.wxapp.home.FindDoctorTest.rows;
import static com.health.wxapp.home.FindDoctorTest.start;
import static com.health.wxapp.home.FindDoctorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.wxapp.home.bean.DoctorAppoint;
import com.health.wxapp.home.aty.DoctorInfoActivity;
import com.health.wxapp.home.aty.EvaluateActivity;
import com.health.wxapp.home.aty.FindDoctorActivity;
import com.health.wxapp.home.aty.GHTipsAty;
import com.health.wxapp.home.aty.OnlineConsultActivity;
import com.health.wxapp.home.aty.YYGHDocActivity;
import com.health.wxapp.home.aty.YYGHSucInfoActivity;
import com.health.wxapp.personal.aty.NewFmemberActivity;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.lzy.okgo.OkGo;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;


/** 医生详情 and 预约挂号, from 首页's doctor search against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoctorInfoTest {
    /**
     * JUnit runs each test on a new instance of this class, so every test gets a newly built
     * StandIn. Tests read `server.store.all(name)` to see what the screens sent, sometimes
     * counting a collection first so they can check its growth afterwards.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** 首页 → 找医生 → the doctor's row: the intent of his page */
    private static Intent doctor(String name) {
        // Typing in the home search bar opens the doctor search. Its first page must load before
        // the name is looked up: on an empty list indexOf gives -1, and row() would then find no
        // holder and fail.
        FindDoctorActivity find = start(FindDoctorActivity.class, fromHome(R.id.et_search));
        RecyclerView list = find.findViewById(R.id.recyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        row(list, doctors(list).indexOf(name)).performClick();
        // Returns the intent the click recorded without starting it, so each caller chooses how to
        // build the detail activity.
        return shadowOf(find).getNextStartedActivity();
    }

    private static ActivityController<DoctorInfoActivity> open(Intent intent) {
        // Fails at once if the intent targets any screen other than the detail screen.
        assertEquals(DoctorInfoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DoctorInfoActivity> controller = Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup();
        GridView days = controller.get().findViewById(R.id.gv_data);
        // The schedule strip and the reviews are filled by separate replies. Waiting for both lets
        // tests count days and read rows immediately after open() returns.
        StandIn.await(() -> days.getAdapter().getCount() > 0 && ((RecyclerView) controller.get().findViewById(R.id.rcy_pj)).getAdapter().getItemCount() > 0);
        // the registration notice and the prices come in their own replies
        StandIn.await(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        return controller;
    }

    /** the days of the schedule strip that have slots */
    private static int daysWithSlots(DoctorInfoActivity info) {
        return daysWithSlots((GridView) info.findViewById(R.id.gv_data));
    }

    private static int daysWithSlots(GridView days) {
        // Counts by rendering every cell with a fresh view and searching its joined text for the
        // "有号" marker, so the count follows the adapter's data, not whichever cells are laid out.
        // For example, a department seeing patients on every day of a seven-day strip gives 7, and
        // one seeing patients only on Saturdays gives 1.
        int with = 0;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            if (text(days.getAdapter().getView(i, null, days)).contains("有号")) with++;
        }
        return with;
    }

    /** taps a day of the schedule strip, after a layout pass */
    private static void tapDay(DoctorInfoActivity info, int day) {
        GridView days = info.findViewById(R.id.gv_data);
        // A GridView has no child views until it has been measured and laid out. The width is
        // taken from the grid's own layout params as an exact size, and the height is fixed at
        // 400, so that getChildAt can return the tapped cell.
        days.measure(View.MeasureSpec.makeMeasureSpec(days.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, days.getMeasuredWidth(), days.getMeasuredHeight());
        // performItemClick delivers the tap to the activity's item listener as a user's tap would,
        // with the position also passed as the id.
        days.performItemClick(days.getChildAt(day), day, day);
    }

    private static int resourceOf(ImageView image) {
        // Reads the resource id the image's current drawable was created from, so the follow
        // icon's state can be compared by resource.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static View latestPopup() {
        // The slot lists and the month calendar open in PopupWindows rather than dialogs, so they
        // are reached through the application shadow's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void doctorPageShowsTheDoctorDepartmentsFollowAndReviews() {
        ActivityController<DoctorInfoActivity> controller = open(doctor("李建国"));
        DoctorInfoActivity info = controller.get();
        assertEquals("李建国", ((TextView) info.findViewById(R.id.tv_doc_name)).getText().toString());
        assertEquals("冠心病、高血压、心律失常、胸闷、心悸的诊治", ((TextView) info.findViewById(R.id.tv_goods)).getText().toString());
        RecyclerView reviews = info.findViewById(R.id.rcy_pj);
        // The detail page lists three reviews; the first and third are checked by a phrase from
        // each.
        assertEquals(3, reviews.getAdapter().getItemCount());
        assertTrue(text(row(reviews, 0)).contains("药开得很对症"));
        assertTrue(text(row(reviews, 2)).contains("挂号方便"));

        // follow, then stop following
        ImageView follow = info.findViewById(R.id.iv_follow);
        // Each tap on the icon sends a request, and the icon changes only when the reply arrives.
        // The test therefore waits for the resource before counting follow records: one after the
        // first tap, none after the second.
        follow.performClick();
        StandIn.await(() -> resourceOf(follow) == R.mipmap.ic_shoucang_p);
        assertEquals(1, standIn.server.store.all("follows").size());
        follow.performClick();
        StandIn.await(() -> resourceOf(follow) == R.mipmap.ic_yygh_shoucang);
        assertEquals(0, standIn.server.store.all("follows").size());

        // his other department has its own schedule: only on Saturdays
        assertEquals(7, daysWithSlots(info));
        RecyclerView depts = info.findViewById(R.id.rey_other_dept);
        assertEquals("心血管内科 中医针灸科", String.join(" ", rows(depts)));
        row(depts, 1).performClick();
        StandIn.await(() -> daysWithSlots(info) == 1);
        assertEquals("中医针灸科", ((TextView) info.findViewById(R.id.tv_doc_dept)).getText().toString());

        // a review written on 更多 shows first on return
        info.findViewById(R.id.tv_more_pl).performClick();
        // The more-reviews link records an intent on the detail screen, and start() checks that it
        // targets the review screen before building it.
        EvaluateActivity evaluate = start(EvaluateActivity.class, shadowOf(info).getNextStartedActivity());
        TagFlowLayout labels = evaluate.findViewById(R.id.tag_flowLayout);
        // The label tags come from a reply, so the test waits for them before tapping the first
        // one. The stored review's labels field then holds that tag's text.
        StandIn.await(() -> labels.getChildCount() > 0);
        ((RatingBar) evaluate.findViewById(R.id.ratingBar)).setRating(4);
        labels.getChildAt(0).performClick();
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("问得很仔细，建议很实用");
        evaluate.findViewById(R.id.btn_submit).performClick();
        // The test waits until the store holds five evaluations, so the new review sits at index
        // 4. It carries doctor id 1 and the chosen rating of 4.
        StandIn.await(() -> standIn.server.store.all("evaluations").size() == 5);
        JsonObject review = standIn.server.store.all("evaluations").get(4).getAsJsonObject();
        assertEquals(1, review.get("doctorId").getAsInt());
        assertEquals(4, review.get("score").getAsInt());
        assertEquals("态度好", review.get("labels").getAsString());
        // A pause and resume of the detail screen makes it load the reviews again, and the new
        // review becomes the first row.
        controller.pause().resume();
        StandIn.await(() -> text(row(reviews, 0)).contains("问得很仔细"));
    }

    @Test
    public void theMonthCalendarOpensBeforeTheScheduleAndMarksOnlyDaysWithSlots() {
        // Built without open(), so the calendar link is tapped before any schedule has arrived.
        // The test expects that early tap to leave the later calendar working.
        DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, doctor("李建国")).setup().get();
        info.findViewById(R.id.tv_all_pb).performClick();
        RecyclerView depts = info.findViewById(R.id.rey_other_dept);
        // Waits for both departments and the full seven-day strip of the first department before
        // switching to the second.
        StandIn.await(() -> depts.getAdapter().getItemCount() == 2 && daysWithSlots(info) == 7);

        // 中医针灸科 works on Saturdays only: the month marks the strip's days with slots, no others
        row(depts, 1).performClick();
        StandIn.await(() -> daysWithSlots(info) == 1);
        GridView strip = info.findViewById(R.id.gv_data);
        // Calendar.MONTH counts from zero, so 1 is added before comparing it with
        // DoctorAppoint.getMonth(). In March, for example, MONTH is 2 and thisMonth is 3.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int inThisMonth = 0;
        // Only days of the strip that fall in the current month and show slots are counted,
        // because the strip can run into the next month while the calendar popup shows only this
        // one.
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            DoctorAppoint day = (DoctorAppoint) strip.getAdapter().getItem(i);
            if (day.getMonth() == thisMonth && text(strip.getAdapter().getView(i, null, strip)).contains("有号")) inThisMonth++;
        }
        // This tap opens the month calendar, whose own gv_data grid must mark exactly the counted
        // days.
        info.findViewById(R.id.tv_all_pb).performClick();
        assertEquals(inThisMonth, daysWithSlots((GridView) latestPopup().findViewById(R.id.gv_data)));
    }

    @Test
    public void consultationPanelsRefuseAnOffServiceOpenTheConsultationOrOrder() {
        DoctorInfoActivity info = open(doctor("李建国")).get();
        // The video panel's tag is waited on until it reads "0". In that state a tap is refused
        // with a toast and starts no screen.
        StandIn.await(() -> "0".equals(info.findViewById(R.id.ll_video).getTag()));
        assertEquals("30元/次", ((TextView) info.findViewById(R.id.tv_price_tw)).getText().toString());
        info.findViewById(R.id.ll_video).performClick();
        assertEquals("医生未开通服务或暂无排班", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        // The picture-and-text panel starts the online consultation screen with doctor id 1 and
        // inquiryType 0.
        info.findViewById(R.id.ll_tuwen).performClick();
        Intent consult = shadowOf(info).getNextStartedActivity();
        assertEquals(OnlineConsultActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals(1, consult.getLongExtra("doctorId", 0));
        assertEquals(0, consult.getIntExtra("inquiryType", -1));

        // within a consultation (serviceId, from 推荐医生) a panel orders the doctor at once
        Intent intent = new Intent(info, DoctorInfoActivity.class).putExtra("id", 1L).putExtra("serviceId", 7L).putExtra("memberId", 1L);
        // With a serviceId in the intent, the detail screen belongs to a running consultation. A
        // panel tap then places an order directly instead of opening a screen: the phone panel
        // stores an order with serviceId 7, inquiryType 1 and payStatus 0.
        DoctorInfoActivity inConsultation = open(intent).get();
        StandIn.await(() -> ((TextView) inConsultation.findViewById(R.id.tv_price_tel)).length() > 0);
        inConsultation.findViewById(R.id.ll_tel).performClick();
        StandIn.await(() -> standIn.server.store.all("orders").size() == 1);
        JsonObject order = standIn.server.store.all("orders").get(0).getAsJsonObject();
        assertEquals(7, order.get("serviceId").getAsInt());
        assertEquals(1, order.get("inquiryType").getAsInt());
        assertEquals(0, order.get("payStatus").getAsInt());
    }

    /** taps the strip's first day with slots; the notice comes first, once */
    private static Intent slot(DoctorInfoActivity info) {
        // Day 0 has slots for the first department. The first tap on a day with slots starts the
        // notice screen, not the slot popup.
        tapDay(info, 0);
        Intent tips = shadowOf(info).getNextStartedActivity();
        GHTipsAty notice = start(GHTipsAty.class, tips);
        // Ticking the checkbox enables the OK button; OK then sets the notice screen's result.
        notice.findViewById(R.id.cbx).performClick();
        notice.findViewById(R.id.btn_ok).performClick();
        // The two activities are built separately, so the notice's result code is delivered to the
        // detail screen by hand. The detail screen then opens the slot popup, and the first
        // morning slot's tap yields the booking intent.
        shadowOf(info).receiveResult(tips, shadowOf(notice).getResultCode(), null);
        RecyclerView am = latestPopup().findViewById(R.id.rcy_am);
        row(am, 0).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void aDayWithSlotsShowsTheNoticeOnceThenItsSlots() {
        DoctorInfoActivity info = open(doctor("李建国")).get();
        tapDay(info, 0);
        Intent tips = shadowOf(info).getNextStartedActivity();
        GHTipsAty notice = start(GHTipsAty.class, tips);
        // The notice screen loads its HTML with loadDataWithBaseURL, and that page contains the
        // registration-notice heading.
        assertTrue(shadowOf((android.webkit.WebView) notice.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("挂号须知"));
        Button ok = notice.findViewById(R.id.btn_ok);
        // OK stays disabled until the checkbox is ticked.
        assertFalse(ok.isEnabled());
        notice.findViewById(R.id.cbx).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        shadowOf(info).receiveResult(tips, Activity.RESULT_OK, null);

        View popup = latestPopup();
        // The popup titles its first list as the morning. It shows two morning slots and one
        // afternoon slot for this day.
        assertTrue(((TextView) popup.findViewById(R.id.tv_am)).getText().toString().endsWith("上午"));
        RecyclerView am = popup.findViewById(R.id.rcy_am);
        assertEquals(2, am.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) popup.findViewById(R.id.rcy_pm)).getAdapter().getItemCount());
        // The second morning slot starts at 09:00. Its booking intent carries that start time and
        // the department name.
        row(am, 1).performClick();
        Intent booking = shadowOf(info).getNextStartedActivity();
        assertEquals(YYGHDocActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("09:00", booking.getStringExtra("stime"));
        assertEquals("心血管内科", booking.getStringExtra("deptName"));

        // the notice is not shown again: the next day opens its slots at once
        tapDay(info, 1);
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(latestPopup() != popup);
    }

    @Test
    public void bookingOffersACardThenStoresTheVisitAndShowsIt() {
        // Hospital id "1" is set here because the card created later is stored with that hospital
        // id.
        PrefUtils.getInstance().setHospitalId("1");
        int seeded = standIn.server.store.all("registrations").size();
        Intent intent = slot(open(doctor("李建国")).get());
        YYGHDocActivity booking = start(YYGHDocActivity.class, intent);
        GridView members = booking.findViewById(R.id.gv_jzr);
        TextView name = booking.findViewById(R.id.tv_doc_name);
        // The grid shows the two seeded family members plus one extra cell that adds a member, so
        // it has 3 cells. The doctor's name arrives in a separate reply, hence the second
        // condition.
        StandIn.await(() -> members.getAdapter().getCount() == 3 && name.length() > 0);
        assertEquals("李建国", name.getText().toString());
        assertEquals("08:00-09:00", ((TextView) booking.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("¥50", ((TextView) booking.findViewById(R.id.tv_cost)).getText().toString());
        assertTrue(text(members.getAdapter().getView(1, null, members)).contains("李小雨"));

        // the last cell adds a 就诊人
        members.performItemClick(null, 2, 2);
        assertEquals(NewFmemberActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // 李小雨 has no card here: one is offered and made
        members.performItemClick(null, 1, 1);
        booking.findViewById(R.id.btn_yuyue).performClick();
        int[] reloaded = {0};
        // The observer is registered before confirming the dialog. It counts the member grid's
        // change notices, so the wait ends once the list has reloaded after the card reply.
        members.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0]++;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text_view).performClick();
        StandIn.await(() -> reloaded[0] > 0);
        JsonArray cards = standIn.server.store.all("memberCards");
        JsonObject card = cards.get(cards.size() - 1).getAsJsonObject();
        assertEquals(2, card.get("memberId").getAsInt());
        assertEquals("1", card.get("hospitalId").getAsString());
        // Making the card stores no registration; the count is still the seeded one.
        assertEquals(seeded, standIn.server.store.all("registrations").size());

        ((EditText) booking.findViewById(R.id.et_disc)).setText("胸闷两周");
        // The second tap books. The success screen is started only after the reply, so the wait
        // for a started activity also means the registration is stored.
        booking.findViewById(R.id.btn_yuyue).performClick();
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
        JsonObject stored = standIn.server.store.all("registrations").get(seeded).getAsJsonObject();
        assertEquals("李小雨", stored.get("memberName").getAsString());
        assertEquals("胸闷两周", stored.get("description").getAsString());
        // The stored registration's yyxh is the pbmxid extra of the chosen slot's intent.
        assertEquals(intent.getStringExtra("pbmxid"), stored.get("yyxh").getAsString());
        YYGHSucInfoActivity done = start(YYGHSucInfoActivity.class, shadowOf(booking).getNextStartedActivity());
        TextView patient = done.findViewById(R.id.tv_patient);
        StandIn.await(() -> patient.length() > 0);
        assertEquals("就诊人：李小雨", patient.getText().toString());
        assertEquals("订单号：" + stored.get("orderNumber").getAsString(), ((TextView) done.findViewById(R.id.tv_orderNum)).getText().toString());
    }

    @Test
    public void bookingWithNoMemberToPickDoesNothing() {
        int seeded = standIn.server.store.all("registrations").size();
        // Index 1 is removed before index 0 so that the first removal does not shift the second.
        // Afterwards only the add-member cell is left, and the grid has 1 cell.
        standIn.server.store.all("members").remove(1);
        standIn.server.store.all("members").remove(0);
        YYGHDocActivity booking = start(YYGHDocActivity.class, slot(open(doctor("李建国")).get()));
        GridView members = booking.findViewById(R.id.gv_jzr);
        StandIn.await(() -> members.getAdapter().getCount() == 1);
        // With no member to pick, the booking tap shows no CommonDialog, stores nothing and starts
        // no screen.
        booking.findViewById(R.id.btn_yuyue).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertEquals(seeded, standIn.server.store.all("registrations").size());
        assertNull(shadowOf(booking).getNextStartedActivity());
    }
}
