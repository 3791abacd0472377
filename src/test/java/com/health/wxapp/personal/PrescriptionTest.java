/*
 * Walks the prescription screens against the StandIn rule's server. It covers the list by state
 * for the default member and another one, one prescription's details, paying with a pharmacy found
 * near a simulated position, giving up on a position that never comes, receipt with logistics, and
 * a refund request. prescriptions opens the list from the 在线 tab; prescription opens a row from a
 * chosen state tab and keeps the list's controller in listController, so a test can later resume
 * that list and see a change made on the detail screen. Changes are checked in the server's store,
 * where stored finds a prescription by clinicId, and several steps pause and resume a screen to
 * make it query again.
 */
package com.health.wxapp.personal;

import static com.health.wxapp.personal.Screens.next;
import static com.health.wxapp.personal.Screens.row;
import static com.health.wxapp.personal.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.aty.AdvancePaymentAty;
import com.health.wxapp.personal.aty.EPrescribingActivity;
import com.health.wxapp.personal.aty.LogisticsActivity;
import com.health.wxapp.personal.aty.MyPrescriptionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** 我的处方: the member's prescriptions by state, one prescription, paying for it, its delivery. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Reaches 我的处方 through the 电子处方 entry of the first row on the online fragment tagged tab1, and
     * returns the list only once the default member's name is shown.
     */
    private ActivityController<MyPrescriptionActivity> prescriptions() {
        // 在线's 电子处方
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.health.wxapp.R.id.rb_online).performClick();
        View online = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        row(online.findViewById(R.id.recyclerView), 0).findViewById(R.id.ll_dzcf).performClick();
        // The Intent is taken from the application's record of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MyPrescriptionActivity> page = Robolectric.buildActivity(MyPrescriptionActivity.class, intent).setup();
        StandIn.await(() -> text(page.get(), R.id.tv_patient).equals("张晓明"));
        return page;
    }

    /** the list of the pager's page */
    static RecyclerView page(Activity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Index 0, 1 and 2 are the 待支付, 待收货 and 已完成 pages, matching the titles prescription taps.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.recyclerView);
    }

    /** taps the first view under root that shows the text (a tab's title comes before the rows) */
    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // With no match get(0) throws and the test fails.
        found.get(0).performClick();
    }

    private static int rows(Activity screen, int index) {
        return page(screen, index).getAdapter().getItemCount();
    }

    /** 我的处方, which the last prescription was opened from */
    private ActivityController<MyPrescriptionActivity> listController;

    /**
     * tab picks the state page; clinicId is the value the first row's Intent must carry, 1 for the
     * unpaid and 2 for the delivered prescription in these tests.
     */
    private ActivityController<EPrescribingActivity> prescription(int tab, long clinicId) {
        listController = prescriptions();
        MyPrescriptionActivity list = listController.get();
        tap(list.getWindow().getDecorView(), new String[]{"待支付", "待收货", "已完成"}[tab]);
        StandIn.await(() -> rows(list, tab) > 0);
        row(page(list, tab), 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // getLongExtra defaults to 0, so a missing extra fails against any non-zero clinicId.
        assertEquals(clinicId, intent.getLongExtra("clinicId", 0));
        ActivityController<EPrescribingActivity> screen = Robolectric.buildActivity(EPrescribingActivity.class, intent).setup();
        // The screen is returned once the prescription number is shown, which marks its details as
        // loaded.
        StandIn.await(() -> text(screen.get(), R.id.tv_dzcfh).length() > 0);
        return screen;
    }

    private JsonObject stored(long clinicId) {
        // Returns the first orderExamines entry with this clinicId, or null, on which the caller's
        // get throws.
        for (Object p : standIn.server.store.all("orderExamines")) {
            if (((JsonObject) p).get("clinicId").getAsLong() == clinicId) return (JsonObject) p;
        }
        return null;
    }

    @Test
    public void theDefaultMembersPrescriptionsByStateAndAnotherMembers() {
        ActivityController<MyPrescriptionActivity> controller = prescriptions();
        MyPrescriptionActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Each state page holds one row for the default member, and the pager opens on 待收货, index
        // 1.
        StandIn.await(() -> rows(screen, 0) == 1 && rows(screen, 1) == 1 && rows(screen, 2) == 1);
        assertEquals(1, pager.getCurrentItem());
        tap(screen.getWindow().getDecorView(), "待支付");
        View unpaid = row(page(screen, 0), 0);
        assertEquals("健康医院-李建国", text(unpaid, R.id.tv_hospital_doctor));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_pay).getVisibility());
        assertEquals("待收货", text(row(page(screen, 1), 0), R.id.tv_pre_type));

        // back from another screen the member stays, and the tab too
        controller.pause().resume();
        // After the pause and resume, tapping the patient opens a member popup once the members
        // have arrived.
        screen.findViewById(R.id.tv_patient).performClick();
        StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Still on 待支付, the tab tapped before the pause.
        assertEquals(0, pager.getCurrentItem());
        ListView members = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.selectorView);
        // Choosing the second member renames the patient and reloads the pages: that member has no
        // 待收货 row and one 待支付 row diagnosed 湿疹.
        shadowOf(members).performItemClick(1);
        assertEquals("李小雨", text(screen, R.id.tv_patient));
        StandIn.await(() -> rows(screen, 1) == 0 && rows(screen, 0) == 1
                && text(row(page(screen, 0), 0), R.id.tv_zd).equals("湿疹"));

        // left before the member list has come: no popup
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The screen is destroyed right after the tap, so the member list's reply comes too late
        // and the latest popup must still be the earlier one.
        screen.findViewById(R.id.tv_patient).performClick();
        controller.pause().stop().destroy();
        StandIn.await(() -> true);
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aPrescriptionShowsItsDetailsDrugsAndCode() {
        // Opens the first 待支付 prescription, clinicId 1.
        ActivityController<EPrescribingActivity> controller = prescription(0, 1);
        EPrescribingActivity screen = controller.get();
        assertEquals("订单状态：待支付", text(screen, R.id.tv_status));
        assertEquals("RX20260610001", text(screen, R.id.tv_dzcfh));
        assertEquals("男", text(screen, R.id.tv_gender));
        assertEquals("急性支气管炎", text(screen, R.id.tv_assessment));
        assertEquals("立即支付", text(screen, R.id.btn_go));
        // Two drugs are listed; the first row joins the drug's name and its spec.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rcy_drugs)).getAdapter().getItemCount());
        assertEquals("阿莫西林胶囊 0.25g*24粒", text(row(screen.findViewById(R.id.rcy_drugs), 0), R.id.tv_drugName));
        // The QR code image is set after the details.
        StandIn.await(() -> ((ImageView) screen.findViewById(R.id.iv_qrCode)).getDrawable() != null);
        // shown again (on resume) once the dictionary is there, the pay type by its name
        controller.pause().resume();
        // Resuming shows the details again, now with the pay type shown by its name.
        StandIn.await(() -> text(screen, R.id.tv_payType).equals("城镇职工医保"));

        // left before the prescription has come: its reply draws nothing
        Robolectric.buildActivity(EPrescribingActivity.class, screen.getIntent()).setup().pause().stop().destroy();
        // Nothing is asserted: the step passes as long as the late reply to the destroyed screen
        // throws nothing.
        StandIn.await(() -> true);
    }

    @Test
    public void payingPicksANearbyPharmacyAndDeliveryAndCreatesTheOrder() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The location permission and an enabled GPS provider must be set before the payment
        // screen starts asking for a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EPrescribingActivity prescription = prescription(0, 1).get();
        // 立即支付 starts the payment screen for this prescription.
        prescription.findViewById(R.id.btn_go).performClick();
        ActivityController<AdvancePaymentAty> controller = Robolectric.buildActivity(AdvancePaymentAty.class,
                shadowOf(prescription).getNextStartedActivity()).setup();
        AdvancePaymentAty pay = controller.get();
        // The drugs are awaited first, since the position is asked for only once the prescription
        // is there.
        StandIn.await(() -> ((RecyclerView) pay.findViewById(R.id.rcy_drugs)).getAdapter().getItemCount() == 2);
        // the position is found once the prescription is there
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // This simulated point sets the pharmacies' order: the first row is the nearest.
        here.setLongitude(120.130);
        here.setLatitude(30.280);
        shadowOf(locations).simulateLocation(here);

        // the popup lists the pharmacies it was opened on: opened again until they have arrived
        StandIn.await(() -> {
            // Each poll either finds a popup whose list has all three pharmacies, or taps the
            // pharmacy field to open a fresh one.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView list = popup == null ? null : popup.getContentView().findViewById(R.id.rcy_phy);
            // Both counts must be 3, the adapter's items and the laid-out child views, before any
            // row is read.
            if (list != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3) return true;
            pay.findViewById(R.id.et_yaodian).performClick();
            return false;
        });
        RecyclerView nearest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rcy_phy);
        View first = row(nearest, 0);
        assertEquals("仁和大药房(文二店)", text(first, R.id.tv_name));
        assertEquals("百姓大药房(滨江店)", text(row(nearest, 2), R.id.tv_name));
        first.performClick();
        // Picking the pharmacy shows 52.00, before any delivery fee.
        assertEquals("52.00", text(pay, R.id.tv_money));

        pay.findViewById(R.id.et_type).performClick();
        ListView modes = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Delivery mode item 1 adds the 10.00 fee, 52.00 + 10.00 = 62.00, and fills in the
        // receiver and address.
        shadowOf(modes).performItemClick(1);
        StandIn.await(() -> text(pay, R.id.tv_money).equals("62.00"));
        assertEquals("张晓明", text(pay, R.id.tv_name));
        assertEquals("浙江省 杭州市 西湖区 文三路90号", text(pay, R.id.tv_address));
        assertEquals("¥10.00", text(pay, R.id.tv_transportPrice));

        pay.findViewById(R.id.btn_pay).performClick();
        // Paying creates one order with amt 62, address 1 and takeMedicineType 1.
        StandIn.await(() -> standIn.server.store.all("orders").size() == 1);
        JsonObject order = standIn.server.store.all("orders").get(0).getAsJsonObject();
        assertEquals(62.0, order.get("amt").getAsDouble(), 0.001);
        assertEquals(1, order.get("addrId").getAsInt());
        assertEquals("1", order.get("takeMedicineType").getAsString());
        // the checkout screen with the order number, or while it is not in the app the router's toast
        StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null
                || String.valueOf(ShadowToast.getTextOfLatestToast()).contains("/wxpersonal/PayActivity"));
        // Either outcome passes; the order number is checked only when the checkout screen was
        // started.
        Intent checkout = shadowOf(app).getNextStartedActivity();
        if (checkout != null) assertEquals(order.get("orderNumber").getAsString(), checkout.getStringExtra("code"));

        // back unpaid the screen stays; once the order is paid it closes
        controller.pause().resume();
        // Resumed while unpaid, the screen queries again, shows 支付中 and stays open.
        StandIn.await(() -> "支付中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // Sets payStatus 1 on the order read from the store, so the next resume finds it paid and
        // closes the screen.
        order.addProperty("payStatus", 1);
        controller.pause().resume();
        StandIn.await(pay::isFinishing);
    }

    @Test
    public void aPositionThatNeverComesIsGivenUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EPrescribingActivity prescription = prescription(0, 1).get();
        prescription.findViewById(R.id.btn_go).performClick();
        Robolectric.buildActivity(AdvancePaymentAty.class, shadowOf(prescription).getNextStartedActivity()).setup();
        // Starting the payment screen registers exactly one location listener.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // Advancing the main looper 30 seconds with no position fires the timeout, which shows
        // 定位超时 and removes the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("定位超时", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aDeliveredPrescriptionShowsItsLogisticsAndIsReceived() {
        // Opens the first 待收货 prescription, clinicId 2.
        EPrescribingActivity screen = prescription(1, 2).get();
        assertEquals("订单状态：待收货", text(screen, R.id.tv_status));
        assertEquals("查看物流", text(screen, R.id.btn_go));
        screen.findViewById(R.id.btn_go).performClick();
        LogisticsActivity logistics = next(screen, LogisticsActivity.class);
        StandIn.await(() -> text(logistics, R.id.tv_receiverName).length() > 0);
        // Logistics shows the pharmacy's and the receiver's phones and two tracking rows, and
        // hides the empty view.
        assertEquals("0571-88886666", text(logistics, R.id.tv_pharmacyPhone));
        assertEquals("13812345678", text(logistics, R.id.tv_receiverPhone));
        assertEquals(2, ((RecyclerView) logistics.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, logistics.findViewById(R.id.tv_empty).getVisibility());

        // Confirming receipt sets statusCode 8 in the store, shows 已完成 and hides the button.
        screen.findViewById(R.id.btn_go1).performClick();
        StandIn.await(() -> text(screen, R.id.tv_status).equals("订单状态：已完成"));
        assertEquals(8, stored(2).get("statusCode").getAsInt());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_go1).getVisibility());

        // back on 我的处方 it has left 待收货 for 已完成
        MyPrescriptionActivity list = listController.pause().resume().get();
        // Resuming the list kept in listController refreshes it: 待收货 empties and 已完成 holds two
        // rows, the earlier one and this one.
        StandIn.await(() -> rows(list, 1) == 0);
        tap(list.getWindow().getDecorView(), "已完成");
        StandIn.await(() -> rows(list, 2) == 2);
    }

    @Test
    public void aRefundIsAskedFor() {
        ActivityController<EPrescribingActivity> controller = prescription(1, 2);
        EPrescribingActivity screen = controller.get();
        // btn_go2 asks for a refund, after which the store holds statusCode 99.
        screen.findViewById(R.id.btn_go2).performClick();
        StandIn.await(() -> "退款提交申请成功，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(99, stored(2).get("statusCode").getAsInt());

        // shown again, a refunding prescription offers neither receipt nor refund
        controller.pause().resume();
        // Resumed, status 99 shows as 退费申请中 with both the receipt and the refund buttons hidden.
        StandIn.await(() -> text(screen, R.id.tv_status).equals("订单状态：退费申请中"));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_go1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_go2).getVisibility());
    }
}
