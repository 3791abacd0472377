/*
 * Covers the 体检 and 检查 booking flow, checked against the StandIn rule's store:
 * InspectionActivity's member records and item list, InsAppointInfoAty's package page,
 * OptionPkgAdditionAty's add-ons, a calendar popup and a slot popup, InsSelectInfoActivity's form
 * and InsAppointSucInfoAty's result. Each screen is built with Robolectric from the intent the
 * previous screen started, so the flow runs without real navigation. Popups come from the
 * application shadow's latest PopupWindow. awaitPopup compares against the popup seen before a
 * tap, and pickFirstOpenDay moves from the calendar to the day's slots. Rows come from row, which
 * forces a fixed 1080 by 4000 layout so holders exist without a window.
 */
package com.health.wxapp.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.adapter.DateGvAdapter;
import com.health.wxapp.personal.aty.InsAppointInfoAty;
import com.health.wxapp.personal.aty.InsAppointSucInfoAty;
import com.health.wxapp.personal.aty.InsSelectInfoActivity;
import com.health.wxapp.personal.aty.InspectionActivity;
import com.health.wxapp.personal.aty.NewFmemberActivity;
import com.health.wxapp.personal.aty.OptionPkgAdditionAty;
import com.health.wxapp.personal.aty.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** 我的 → the entry with the title → InspectionActivity, with the default member's records shown */
    private InspectionActivity open(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.health.wxapp.R.id.rb_personal).performClick();
        // After switching to 我的, ll_entry is found through this module's R, and every child whose
        // text equals the title is clicked.
        LinearLayout entries = main.findViewById(R.id.ll_entry);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) entries.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent started from 我的 is handed to a fresh InspectionActivity, so the entry's
        // extras reach it.
        InspectionActivity inspection = Robolectric.buildActivity(InspectionActivity.class, intent).setup().get();
        TextView patient = inspection.findViewById(R.id.tv_patient);
        // Waits for both the patient name and at least one record, so tests start with the default
        // member's list loaded.
        StandIn.await(() -> patient.getText().length() > 0 && records(inspection).getAdapter().getItemCount() > 0);
        return inspection;
    }

    private static RecyclerView records(Activity activity) {
        // ViewPager's child order need not match page order, so whichever of the first two
        // children holds a recyclerView is taken.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return pager.getChildAt(0).findViewById(R.id.recyclerView) != null
                ? pager.getChildAt(0).findViewById(R.id.recyclerView) : pager.getChildAt(1).findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 × 4000 px lets the list bind holders without a
        // window. A position below that height still yields null and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static PopupWindow popup() {
        // Only the most recent popup is returned, so each new popup replaces the previous one
        // here.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** waits for a new popup holding the view, returns that view */
    private static <T extends View> T awaitPopup(PopupWindow before, int id) {
        // Comparing by identity with the popup from before the tap skips one left over from an
        // earlier step. The view id confirms the new popup is the expected kind.
        StandIn.await(() -> popup() != before && popup().getContentView().findViewById(id) != null);
        return popup().getContentView().findViewById(id);
    }

    /** in the open calendar, taps the first day that can be booked and returns the day's slot popup */
    private static PopupWindow pickFirstOpenDay() {
        PopupWindow calendar = popup();
        GridView days = calendar.getContentView().findViewById(R.id.gv_data);
        DateGvAdapter adapter = (DateGvAdapter) days.getAdapter();
        int open = 0;
        while (adapter.getItem(open).getStatus() != 1) open++;
        // The first bookable day must be today, which is why the bookings asserted later carry
        // today's date.
        assertEquals(LocalDate.now().getDayOfMonth(), adapter.getItem(open).getDay());
        // With a null view, the position serves as both position and id.
        days.performItemClick(null, open, open);
        awaitPopup(calendar, R.id.rcy_am);
        // The whole slot popup is returned so callers can reach rcy_am, rcy_pm and tv_am.
        return popup();
    }

    private static void clickItem(AdapterView<?> view, int position) {
        // The item view is built fresh from the adapter with no recycled view, since the
        // AdapterView may not be laid out; the position doubles as the id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void inspectionShowsItemsAndTheChosenMembersBookings() {
        InspectionActivity inspection = open("体检");
        assertEquals("体检预约", ((TextView) inspection.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("张晓明", ((TextView) inspection.findViewById(R.id.tv_patient)).getText().toString());
        RecyclerView records = records(inspection);
        // 体检 opens on the records page (item 1) with three records for the default member.
        assertEquals(3, records.getAdapter().getItemCount());
        assertEquals(1, ((ViewPager) inspection.findViewById(R.id.view_pager)).getCurrentItem());

        // the member popup switches the records
        PopupWindow before = popup();
        inspection.findViewById(R.id.tv_patient).performClick();
        ListView names = awaitPopup(before, R.id.selectorView);
        // Two members are listed; picking the second reloads the records to that member's single
        // booking.
        assertEquals(2, names.getAdapter().getCount());
        clickItem(names, 1);
        StandIn.await(() -> records.getAdapter().getItemCount() == 1);
        assertEquals("李小雨", ((TextView) inspection.findViewById(R.id.tv_patient)).getText().toString());
        assertEquals("入职体检套餐", ((TextView) row(records, 0).findViewById(R.id.tv_itemName)).getText().toString());

        // 添加 opens the new member screen
        inspection.findViewById(R.id.tv_patient).performClick();
        // Awaited against the popup just used, so a new instance must appear.
        View add = awaitPopup(popup(), R.id.btn_addPt);
        add.performClick();
        assertEquals(NewFmemberActivity.class.getName(), shadowOf(inspection).getNextStartedActivity().getComponent().getClassName());

        // 预约 lists the items of the type
        ((ViewPager) inspection.findViewById(R.id.view_pager)).setCurrentItem(0);
        ListView items = inspection.findViewById(R.id.lv_item);
        StandIn.await(() -> items.getAdapter().getCount() > 0);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("入职体检套餐    ¥ 260.00", items.getAdapter().getItem(0));
        // The item's id goes to InsAppointInfoAty as a long extra, 4 here, which the next test
        // uses directly.
        clickItem(items, 0);
        Intent item = shadowOf(inspection).getNextStartedActivity();
        assertEquals(InsAppointInfoAty.class.getName(), item.getComponent().getClassName());
        assertEquals(4, item.getLongExtra("id", 0));
    }

    @Test
    public void bookingAPackageWithAddOnsOnAPickedDayAndSlot() {
        // The id is put as a long (4L), as the item list sends it.
        InsAppointInfoAty info = Robolectric.buildActivity(InsAppointInfoAty.class, new Intent().putExtra("id", 4L)).setup().get();
        TextView name = info.findViewById(R.id.tv_itemName);
        StandIn.await(() -> name.getText().length() > 0);
        assertEquals("入职体检套餐", name.getText().toString());
        assertEquals("¥ 260.00", ((TextView) info.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("新入职员工", ((TextView) info.findViewById(R.id.tv_suitableCrowd)).getText().toString());
        info.findViewById(R.id.rb_3).performClick();
        // Picking rb_3 is checked through its text size: 18 once divided by scaledDensity, within
        // 0.01.
        assertEquals(18f, ((TextView) info.findViewById(R.id.rb_3)).getTextSize() / info.getResources().getDisplayMetrics().scaledDensity, 0.01);

        // 预约 → add-ons: a category's projects, the count and total follow the ticks
        info.findViewById(R.id.btn_appoint).performClick();
        // btn_appoint starts the add-on screen for a result, passing the same item id.
        ShadowActivity.IntentForResult forResult = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(4, forResult.intent.getLongExtra("id", 0));
        OptionPkgAdditionAty option = Robolectric.buildActivity(OptionPkgAdditionAty.class, forResult.intent).setup().get();
        RecyclerView projects = option.findViewById(R.id.rcy_pj);
        StandIn.await(() -> projects.getAdapter().getItemCount() > 0);
        assertEquals(2, projects.getAdapter().getItemCount());
        // The first project is ticked, the menu's second category opened, and its first project,
        // 骨密度测定, ticked too. That makes two picks.
        row(projects, 0).performClick();
        row(option.findViewById(R.id.rcy_menu), 1).performClick();
        assertEquals("骨密度测定", ((TextView) row(projects, 0).findViewById(R.id.tv_name)).getText().toString());
        row(projects, 0).performClick();
        assertEquals("+2", ((TextView) option.findViewById(R.id.tv_num)).getText().toString());
        // The count shows as "+2" and the total as 200.0, the picks' prices summed without the ¥
        // format the item page uses.
        assertEquals("200.0", ((TextView) option.findViewById(R.id.tv_total_price)).getText().toString());
        assertEquals(View.GONE, option.findViewById(R.id.btn_skip).getVisibility());

        // 确定 → the month's dates → the day's slots → the booking form
        PopupWindow before = popup();
        // Here btn_submit opens the calendar on the add-on screen itself, so the form is later
        // started by option, with size 2 for the picks.
        option.findViewById(R.id.btn_submit).performClick();
        awaitPopup(before, R.id.gv_data);
        PopupWindow slots = pickFirstOpenDay();
        RecyclerView am = slots.getContentView().findViewById(R.id.rcy_am);
        assertTrue(((TextView) slots.getContentView().findViewById(R.id.tv_am)).getText().toString().endsWith("上午"));
        // The first morning slot of today, 07:30-09:00, as the form shows below.
        row(am, 0).performClick();
        Intent form = shadowOf(option).getNextStartedActivity();
        assertEquals(InsSelectInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, form.getIntExtra("size", 0));

        // pick a member, book
        InsSelectInfoActivity select = Robolectric.buildActivity(InsSelectInfoActivity.class, form).setup().get();
        GridView members = select.findViewById(R.id.gv_jzr);
        // Three members and the item name are awaited; the form then shows today, the picked
        // slot's time and 2项 from size.
        StandIn.await(() -> members.getAdapter().getCount() == 3 && ((TextView) select.findViewById(R.id.tv_itemName)).getText().length() > 0);
        assertEquals(LocalDate.now().toString(), ((TextView) select.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("07:30-09:00", ((TextView) select.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("2项", ((TextView) select.findViewById(R.id.tv_size)).getText().toString());
        // Grid position 1 books memberId 2.
        clickItem(members, 1);
        ((EditText) select.findViewById(R.id.et_disc)).setText("入职需要");
        select.findViewById(R.id.btn_yuyue).performClick();
        StandIn.await(() -> select.isFinishing());
        // The booking is read at index 4 of itemRegistrations, after the entries already stored.
        // Its itemResourceId is a string, "6" for the slot picked.
        JsonObject booked = standIn.server.store.all("itemRegistrations").get(4).getAsJsonObject();
        assertEquals(LocalDate.now().toString(), booked.get("date").getAsString());
        assertEquals(2, booked.get("memberId").getAsLong());
        assertEquals("6", booked.get("itemResourceId").getAsString());
        assertEquals("入职需要", booked.get("diseaseDescription").getAsString());
        JsonObject order = standIn.server.store.all("orders").get(0).getAsJsonObject();
        // The order is created with the booking code as orderNumber and payStatus 0, unpaid.
        assertEquals(booked.get("code").getAsString(), order.get("orderNumber").getAsString());
        assertEquals(0, order.get("payStatus").getAsInt());

        // the booking: its code, QR code and state; 支付 opens the checkout with the code
        Intent done = shadowOf(select).getNextStartedActivity();
        // The form's next started screen is the result page, which loads the booking.
        assertEquals(InsAppointSucInfoAty.class.getName(), done.getComponent().getClassName());
        InsAppointSucInfoAty success = Robolectric.buildActivity(InsAppointSucInfoAty.class, done).setup().get();
        TextView state = success.findViewById(R.id.tv_pay_status);
        StandIn.await(() -> state.getText().length() > 0);
        // 未支付 matches the order's payStatus 0.
        assertEquals("未支付", state.getText().toString());
        assertEquals(booked.get("code").getAsString(), ((TextView) success.findViewById(R.id.tv_yym)).getText().toString());
        // Same birthday arithmetic as in the 门诊 test; the member line joins name, gender and age
        // with " | ".
        int age = Period.between(LocalDate.parse("1995-08-12"), LocalDate.now()).getYears();
        assertEquals("李小雨 | 女 | " + age + "岁", ((TextView) success.findViewById(R.id.tv_member)).getText().toString());
        assertNotNull(((ImageView) success.findViewById(R.id.iv_qrCode)).getDrawable());
        Button pay = success.findViewById(R.id.btn_pay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        Intent checkout = shadowOf(success).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), checkout.getComponent().getClassName());
        // 支付 passes the booking code to PayActivity as the code extra.
        assertEquals(booked.get("code").getAsString(), checkout.getStringExtra("code"));
    }

    @Test
    public void skippingTheAddOnsGoesStraightToTheCalendar() {
        // Item 1 this time. Skipping finishes the add-on screen at once with RESULT_OK and no
        // picks.
        InsAppointInfoAty info = Robolectric.buildActivity(InsAppointInfoAty.class, new Intent().putExtra("id", 1L)).setup().get();
        info.findViewById(R.id.btn_appoint).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(info).getNextStartedActivityForResult();
        OptionPkgAdditionAty option = Robolectric.buildActivity(OptionPkgAdditionAty.class, forResult.intent).setup().get();
        option.findViewById(R.id.btn_skip).performClick();
        assertTrue(option.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(option).getResultCode());

        PopupWindow before = popup();
        // The result is delivered back to info by hand with the original request intent, so its
        // request code matches. The calendar then opens on info itself.
        shadowOf(info).receiveResult(forResult.intent, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
        awaitPopup(before, R.id.gv_data);
        PopupWindow slots = pickFirstOpenDay();
        RecyclerView am = slots.getContentView().findViewById(R.id.rcy_am);
        // Today has two morning slots and one afternoon slot, and the second morning slot starts
        // at 09:00.
        assertEquals(2, am.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) slots.getContentView().findViewById(R.id.rcy_pm)).getAdapter().getItemCount());
        row(am, 1).performClick();
        Intent form = shadowOf(info).getNextStartedActivity();
        // With nothing picked, size is 0; info starts the form and stays open.
        assertEquals(0, form.getIntExtra("size", -1));
        assertEquals("09:00", form.getStringExtra("stime"));
        assertFalse(info.isFinishing());
    }

    @Test
    public void aBookingIsRescheduledRefundedCancelledAndDeleted() {
        InspectionActivity inspection = open("检查");
        RecyclerView records = records(inspection);
        // The stored bookings 2 and 3 are fetched up front so later checks read their fields from
        // the store.
        JsonObject booked = standIn.server.store.byId("itemRegistrations", "2");
        JsonObject unpaid = standIn.server.store.byId("itemRegistrations", "3");

        // 改期: dates, then slots, then the new slot is kept
        View row = row(records, 1);
        // Row 1 is booking 2. 改期 (tv_change) opens the calendar, and today's first afternoon slot
        // becomes its new slot.
        assertEquals("预约成功", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        PopupWindow before = popup();
        row.findViewById(R.id.tv_change).performClick();
        awaitPopup(before, R.id.gv_data);
        PopupWindow slots = pickFirstOpenDay();
        row(slots.getContentView().findViewById(R.id.rcy_pm), 0).performClick();
        String today = LocalDate.now().toString();
        // The row is looked up again inside the condition because the refreshed list rebinds its
        // holders. The new slot is stored as resource 5 at 14:30-15:30.
        StandIn.await(() -> ((TextView) row(records, 1).findViewById(R.id.tv_time)).getText().toString().equals(today + " 14:30-15:30"));
        assertEquals(today, booked.get("date").getAsString());
        assertEquals("5", booked.get("itemResourceId").getAsString());

        // 申请退款 and 取消预约 end the booking
        row(records, 1).findViewById(R.id.tv_refund).performClick();
        StandIn.await(() -> "已取消".contentEquals(((TextView) row(records, 1).findViewById(R.id.tv_status)).getText()));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, booked.get("curStatus").getAsInt());
        assertEquals("未支付", ((TextView) row(records, 2).findViewById(R.id.tv_status)).getText().toString());
        row(records, 2).findViewById(R.id.tv_cancel).performClick();
        StandIn.await(() -> "已取消".contentEquals(((TextView) row(records, 2).findViewById(R.id.tv_status)).getText()));
        assertEquals(0, unpaid.get("curStatus").getAsInt());

        // 删除 an ended booking
        assertEquals(View.VISIBLE, row(records, 0).findViewById(R.id.tv_del).getVisibility());
        row(records, 0).findViewById(R.id.tv_del).performClick();
        StandIn.await(() -> records.getAdapter().getItemCount() == 2);
        assertNull(standIn.server.store.byId("itemRegistrations", "1"));
    }
}
