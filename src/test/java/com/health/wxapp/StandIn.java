package com.health.wxapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in backend on a free port for one test and points the app's requests at it. */
public class StandIn extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        App.useServer(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * idles the main looper until the condition holds (a reply has arrived and been shown) and no
     * request is still on its way, so a late reply can't overwrite what the test goes on to do
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() || OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
