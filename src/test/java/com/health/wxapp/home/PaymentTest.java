/*
 * Robolectric tests for the outpatient payment screens: the pending-fee and payment-record pages
 * inside PaymentClinicActivity, the member popup, the record detail and PayActivity's check on
 * return. The static helpers work together: until advances the main looper in 500 ms steps while
 * waiting, page finds a pager fragment by its "type" argument (0 pending, 1 records), rows waits
 * for a list to fill, and row finds a laid-out row by its text. Tests seed and read the StandIn
 * rule's server store, for example the order created by paying. Follow-on screens are built from
 * the Intents that the taps record.
 */
package com.health.wxapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.home.aty.PaymentClinicActivity;
import com.health.wxapp.home.aty.PaymentRecordsActivity;
import com.health.wxapp.home.fragment.PaymentClinicFragment;
import com.health.wxapp.personal.aty.PayActivity;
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
import java.util.function.BooleanSupplier;

/**
 * The 1200dp height lets more rows lay out at once; row searches only the children that exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PaymentTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** idles the main looper, letting time pass, until the condition holds */
    static void until(BooleanSupplier condition) {
        // Each check first advances the main looper's clock by 500 ms, so work posted with a delay
        // can run before the condition is read.
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** the screen the app started last, from an activity or through the router */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Some starts are recorded on the activity and others on the application, so the activity
        // is checked first. This assumes only one of them holds a pending start.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View page(Activity activity, int type) {
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // The default of -1 means a fragment without a "type" argument never matches page 0 or
            // 1.
            if (f.getArguments() != null && f.getArguments().getInt("type", -1) == type) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    static RecyclerView rows(View page, int count) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Requires at most three laid-out rows, since a long list may not lay out every item. For
        // example, a count of 10 needs 3 children and a count of 1 needs 1.
        until(() -> list.getAdapter().getItemCount() == count && list.getChildCount() >= Math.min(count, 3));
        return list;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** the first row of the list whose texts include the text */
    static View row(RecyclerView list, int id, String text) {
        // Only laid-out children are searched, so a row scrolled off screen raises the
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), id).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    static boolean checked(View row) {
        // Idling first lets a row rebound after a click update its image. The filled ic_cbx_f
        // drawable marks a selected row.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_cbx_f;
    }

    /** picks the named member in the patient popup */
    static void pickMember(Activity activity, String name) {
        activity.findViewById(R.id.tv_patient).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView members = popup.getContentView().findViewById(R.id.selectorView);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            // Items are compared with equals to the name, so the adapter must hold plain strings;
            // the view argument may be null because only the position is used.
            if (name.equals(members.getAdapter().getItem(i))) members.performItemClick(null, i, i);
        }
        // Choosing a member must close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void pendingFeesSelectedArePaidThroughAnOrder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> main.findViewById(R.id.ll_payment_clinic) != null);
        main.findViewById(R.id.ll_payment_clinic).performClick();
        Intent picker = started(main);
        assertEquals("com.health.wxapp.home.aty.HomeHosActivity", picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("type", 0));

        // what the picker opens for type 3
        PaymentClinicActivity clinic = Robolectric.buildActivity(PaymentClinicActivity.class, new Intent()).setup().get();
        // Waits for the default member to be loaded before the fee list is read.
        until(() -> text(clinic.getWindow().getDecorView(), R.id.tv_patient).equals("张晓明"));
        View pending = page(clinic, 0);
        RecyclerView fees = rows(pending, 3);
        View xray = row(fees, R.id.tv_orderNum, "CF240102");
        assertEquals("胸部X线摄影   ¥120.00", ((TextView) ((LinearLayout) xray.findViewById(R.id.ll_2)).getChildAt(0)).getText().toString());

        // Each tap toggles a fee. Amounts, derived from the totals below: CF240101 = 206.50 −
        // 120.00 = 86.50, CF240102 = 120.00, and CF240103 = 239.30 − 206.50 = 32.80.
        row(fees, R.id.tv_orderNum, "CF240101").performClick();
        row(fees, R.id.tv_orderNum, "CF240102").performClick();
        assertEquals("206.50", text(pending, R.id.tv_money));
        row(fees, R.id.tv_orderNum, "CF240101").performClick();
        assertEquals("120.00", text(pending, R.id.tv_money));
        assertFalse(checked(row(fees, R.id.tv_orderNum, "CF240101")));
        assertTrue(checked(row(fees, R.id.tv_orderNum, "CF240102")));
        CheckBox all = pending.findViewById(R.id.cbx_all);
        // Select-all checks every row (total 239.30), and a second tap clears them all (0.00).
        all.performClick();
        assertEquals("239.30", text(pending, R.id.tv_money));
        assertTrue(checked(row(fees, R.id.tv_orderNum, "CF240101")));
        all.performClick();
        assertEquals("0.00", text(pending, R.id.tv_money));
        assertFalse(checked(row(fees, R.id.tv_orderNum, "CF240102")));
        row(fees, R.id.tv_orderNum, "CF240103").performClick();
        row(fees, R.id.tv_orderNum, "CF240101").performClick();
        // CF240103 + CF240101 = 32.80 + 86.50 = 119.30.
        assertEquals("119.30", text(pending, R.id.tv_money));

        // Paying creates exactly one order whose amt is the selected total.
        pending.findViewById(R.id.btn_pay).performClick();
        until(() -> standIn.server.store.all("orders").size() == 1);
        JsonObject order = standIn.server.store.all("orders").get(0).getAsJsonObject();
        assertEquals(119.3, order.get("amt").getAsDouble(), 0.001);
        // A one-element array because the lambda can only capture effectively final locals. The
        // assignment inside the condition keeps the intent that ended the wait.
        Intent[] pay = new Intent[1];
        until(() -> (pay[0] = started(clinic)) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        // The pay screen is keyed by the new order's orderNumber, passed as the "code" extra.
        assertEquals(order.get("orderNumber").getAsString(), pay[0].getStringExtra("code"));
    }

    @Test
    public void nothingSelectedIsNotPaid() {
        PaymentClinicActivity clinic = Robolectric.buildActivity(PaymentClinicActivity.class, new Intent()).setup().get();
        View pending = page(clinic, 0);
        rows(pending, 3);
        // With nothing selected, a toast appears and no order is stored.
        pending.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择待缴费项目", ShadowToast.getTextOfLatestToast());
        assertEquals(0, standIn.server.store.all("orders").size());
    }

    @Test
    public void memberPassedWithoutACardIsOfferedOneAndAnotherMemberReloadsBothTabs() {
        // Member 2 is preselected and has no card, so the screen offers to sync.
        Intent intent = new Intent().putExtra("memberId", 2L);
        PaymentClinicActivity clinic = Robolectric.buildActivity(PaymentClinicActivity.class, intent).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("李小雨", text(clinic.getWindow().getDecorView(), R.id.tv_patient));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("您选定的就诊人尚未在我院进行过操作，是否同步数据？", text(offer.getWindow().getDecorView(), R.id.ensure_title_text_view));
        offer.findViewById(R.id.confirm_text_view).performClick();
        // Confirming stores a card for member 2; the store held three before, so the new card is
        // at index 3.
        until(() -> standIn.server.store.all("memberCards").size() == 4);
        JsonObject card = standIn.server.store.all("memberCards").get(3).getAsJsonObject();
        assertEquals(2, card.get("memberId").getAsLong());
        // After the sync, both pages reload for member 2: one pending fee and one record.
        assertEquals("¥45.00", text(rows(page(clinic, 0), 1).getChildAt(0), R.id.tv_amt));
        assertEquals("结算号：SJ0013", text(rows(page(clinic, 1), 1).getChildAt(0), R.id.tv_orderNum));

        // Switching member reloads both pages, with 3 pending fees and 2 records.
        pickMember(clinic, "张晓明");
        assertEquals("张晓明", text(clinic.getWindow().getDecorView(), R.id.tv_patient));
        rows(page(clinic, 0), 3);
        rows(page(clinic, 1), 2);

        // left before the member list has come: neither the offer nor the popup is shown
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ActivityController<PaymentClinicActivity> left = Robolectric.buildActivity(PaymentClinicActivity.class, intent).setup();
        left.get().findViewById(R.id.tv_patient).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Destroyed before the member reply arrives. The assertSame checks below prove that no new
        // dialog or popup appeared afterwards.
        left.pause().stop().destroy();
        until(() -> true);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void paymentRecordsPageByDateRangeAndShowTheirDetails() throws InterruptedException {
        PaymentClinicActivity clinic = Robolectric.buildActivity(PaymentClinicActivity.class, new Intent()).setup().get();
        ((androidx.viewpager.widget.ViewPager) clinic.findViewById(R.id.view_pager)).setCurrentItem(1);
        View records = page(clinic, 1);
        until(() -> text(clinic.getWindow().getDecorView(), R.id.tv_patient).equals("张晓明"));
        // The default date range holds 2 records.
        rows(records, 2);
        Thread.sleep(600); // the date tabs drop taps closer than 500 ms
        records.findViewById(R.id.tv_3).performClick();
        // The tv_3 range fills the first page with 10 records; one load-more adds 2, and the next
        // finds none and keeps 12.
        RecyclerView list = rows(records, 10);
        SmartRefreshLayout refresh = records.findViewById(R.id.swipe_refresh_layout);
        refresh.autoLoadMore();
        until(() -> list.getAdapter().getItemCount() == 12);
        refresh.autoLoadMore();
        until(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getItemCount());

        // Scrolls back up so the SJ0001 row is laid out for row to find.
        list.scrollToPosition(0);
        until(() -> list.getChildCount() > 0);
        row(list, R.id.tv_orderNum, "SJ0001").performClick();
        Intent detail = started(clinic);
        PaymentRecordsActivity records2 = Robolectric.buildActivity(PaymentRecordsActivity.class, detail).setup().get();
        RecyclerView lines = records2.findViewById(R.id.recyclerView);
        // The detail for SJ0001 lists three charge lines, the second being 肝功能 at ¥96.00.
        until(() -> lines.getChildCount() == 3);
        assertEquals("就诊人：张晓明", text(records2.getWindow().getDecorView(), R.id.tv_jzr));
        assertEquals("¥156.00", text(records2.getWindow().getDecorView(), R.id.tv_money));
        assertEquals("肝功能", text(lines.getChildAt(1), R.id.tv_name));
        assertEquals("¥96.00", text(lines.getChildAt(1), R.id.tv_amt));
    }

    @Test
    public void checkoutWaitsWhileUnpaidAndClosesOncePaid() {
        JsonObject order = new JsonObject();
        order.addProperty("orderNumber", "202401010001");
        order.addProperty("payStatus", 0);
        // An unpaid order (payStatus 0) that PayActivity checks when it resumes.
        standIn.server.store.insert("orders", order);

        Intent intent = new Intent().putExtra("code", "202401010001");
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        // The WebView must open the payment page for the order number taken from the "code" extra.
        assertEquals("https://hospital.example/paytwo/index.html?orderNumber=202401010001",
                shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // back from the payment app: the order is still unpaid, polled until the screen asks for patience
        controller.pause().resume();
        // While the order stays unpaid, the screen keeps checking until it asks the user to wait,
        // and it does not finish.
        until(() -> "请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(controller.get().isFinishing());

        // paid (by the test: the stand-in never takes a payment), the screen, opened again, closes on return
        standIn.server.store.all("orders").get(0).getAsJsonObject().addProperty("payStatus", 1);
        ActivityController<PayActivity> again = Robolectric.buildActivity(PayActivity.class, intent).setup();
        // Pause then resume acts as a return from the payment app; with payStatus 1 the screen
        // shows 支付成功 and finishes.
        again.pause().resume();
        until(() -> again.get().isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
