package com.health.wxapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.aty.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** lets the checkout's polls (3 s apart) run until the condition holds */
    private static void poll(java.util.function.BooleanSupplier condition) {
        StandIn.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void checkoutWaitsWhileUnpaidAndClosesOncePaid() {
        JsonObject order = new JsonObject();
        order.addProperty("orderNumber", "202401010001");
        order.addProperty("payStatus", 0);
        standIn.server.store.insert("orders", order);

        Intent intent = new Intent().putExtra("code", "202401010001");
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        assertEquals("https://hospital.example/paytwo/index.html?orderNumber=202401010001",
                shadowOf((android.webkit.WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // back from the payment app: the order is still unpaid, polled until the screen asks for patience
        controller.pause().resume();
        poll(() -> "请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!controller.get().isFinishing());

        // paid (by the test: the stand-in never takes a payment), the screen, opened again, closes on return
        standIn.server.store.all("orders").get(0).getAsJsonObject().addProperty("payStatus", 1);
        ActivityController<PayActivity> again = Robolectric.buildActivity(PayActivity.class, intent).setup();
        again.pause().resume();
        poll(() -> again.get().isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
