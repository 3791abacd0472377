/*
 * Drives the consultation chat, ImActivity, through the route the app uses to open it. NIMClient's
 * message observer delivers incoming messages, and the StandIn rule's store holds the
 * consultations (imServices) that the screen reads and updates. start() routes the chat and
 * returns an uncreated controller, so one test can act before the activity's lifecycle runs;
 * open() sets it up and waits for history and the input panel. The remaining tests cover the
 * waiting and under-way states, accepting, refusing with a reason, and ending only once advice
 * exists.
 */
package com.health.zc.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.widget.CommonDialog;
import com.health.zc.nim.aty.ImActivity;
import com.health.zc.nim.aty.ReasonListActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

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
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** the chat of a consultation as the app opens it, through its route, before its creation */
    private ActivityController<ImActivity> start(long serviceId, int singleStatus) {
        // memberId is given the same value as serviceId. The screen is reached through
        // ARouterUtils.navigation, and the resulting intent is taken from the application's shadow
        // because the route starts it from there.
        Bundle bundle = new Bundle();
        bundle.putInt("serviceType", 1);
        bundle.putLong("serviceId", serviceId);
        bundle.putLong("memberId", serviceId);
        bundle.putString("memberName", "张晓明");
        bundle.putInt("gender", 1);
        bundle.putInt("age", 35);
        bundle.putInt("singleStatus", singleStatus);
        ARouterUtils.navigation("/nim/P2PImActivity", bundle);
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ImActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** the chat, once its history and input panel are there */
    private ActivityController<ImActivity> open(long serviceId, int singleStatus) {
        // The history and the panel fill after setup, so both are waited for; the caller owns the
        // controller and its teardown.
        ActivityController<ImActivity> controller = start(serviceId, singleStatus).setup();
        ImActivity im = controller.get();
        StandIn.await(() -> list(im).getAdapter().getItemCount() > 0 && panel(im).getChildCount() > 0);
        return controller;
    }

    private static RecyclerView list(ImActivity im) {
        return im.findViewById(R.id.messageListView);
    }

    private static ViewGroup panel(ImActivity im) {
        return im.findViewById(R.id.messageActivityBottomLayout);
    }

    private static String text(ImActivity im, int id) {
        return ((TextView) im.findViewById(id)).getText().toString();
    }

    /** the text the list shows at the position, after "左 " or "右 " for the bubble's side */
    @SuppressWarnings("unchecked")
    private static String message(ImActivity im, int position) {
        // Binds a fresh holder instead of reading a laid-out row, so any position can be read
        // whether or not it is on screen. A row whose layout has tv_name is the patient's bubble,
        // marked "左 "; any other row is marked "右 ".
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list(im).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(im), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        TextView content = holder.itemView.findViewById(R.id.tv_content);
        return (holder.itemView.findViewById(R.id.tv_name) != null ? "左 " : "右 ") + content.getText();
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // found.get(0) throws when no view carries the text, so calling this without using the
        // result still asserts that the text exists.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * Searches depth first and returns the first EditText under the group, or null when there is
     * none.
     */
    private static EditText editText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
            if (child instanceof ViewGroup && editText((ViewGroup) child) != null) return editText((ViewGroup) child);
        }
        return null;
    }

    private static IMMessage received(long serviceId, String content) {
        // An incoming message whose payload is this JSON for the given consultation; the lambda
        // ignores its argument. Only serviceId and content vary between calls.
        String json = "{\"serviceId\":" + serviceId + ",\"memberId\":1,\"doctorId\":\"5\",\"msgType\":1,\"content\":\"" + content + "\"}";
        return new IMMessage(send -> json, MsgDirectionEnum.In);
    }

    private JsonObject service(int serviceId) {
        // Relies on imServices holding the consultations in id order starting at 1. The returned
        // object is the stored one, and tests edit it before opening the chat so that the screen
        // sees their changes.
        return standIn.server.store.all("imServices").get(serviceId - 1).getAsJsonObject();
    }

    private static void confirm(String title) {
        // Fails unless the newest dialog is a CommonDialog with the expected title, then presses
        // its confirm view.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.ensure_title_text_view)).getText().toString());
        dialog.findViewById(R.id.confirm_text_view).performClick();
    }

    @Test
    public void opensWithTitleStateHistoryOlderPagesAndPanel() {
        // try-with-resources closes the controller once the test ends.
        try (ActivityController<ImActivity> controller = open(1, 1)) {
            ImActivity im = controller.get();
            // The title joins name, gender and age with two spaces; gender 1 from the route's
            // extras shows as 男.
            assertEquals("张晓明  男  35岁", text(im, R.id.tv_title));
            assertEquals("问诊中", text(im, R.id.tv_status));
            assertEquals(View.VISIBLE, panel(im).getVisibility());
            assertEquals(View.GONE, im.findViewById(R.id.ll_jz).getVisibility());
            // When the consultation is under way, tv_time counts down to its end.
            StandIn.await(() -> text(im, R.id.tv_time).endsWith("后问诊将结束"));

            // the newest page, oldest first, the patient on the left and the doctor on the right
            assertEquals(10, list(im).getAdapter().getItemCount());
            assertEquals("左 三天了，主要是两边太阳穴", message(im, 0));
            assertEquals("右 先调整作息，少喝咖啡，一周后把血压记录发给我", message(im, 9));

            ((SmartRefreshLayout) im.findViewById(R.id.refreshLayout)).autoRefresh();
            StandIn.await(() -> list(im).getAdapter().getItemCount() == 12);
            assertEquals("左 医生您好，我这几天总是头疼", message(im, 0));
            assertEquals("左 三天了，主要是两边太阳穴", message(im, 2));

            // "+" opens the action grid, and each action label must be present. Two actions are
            // checked by their toasts: 问诊建议 names the route it would open, and 开处方 reports that
            // prescribing is not part of this app.
            withText(panel(im), "+").performClick();
            for (String action : new String[]{"图片", "拍照", "语音通话", "视频通话", "问诊建议", "转诊专科", "开处方", "健康宣教", "病历"}) {
                withText(panel(im), action);
            }
            withText(panel(im), "问诊建议").performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("/home/ConsultSuggestActivity"));
            withText(panel(im), "开处方").performClick();
            assertEquals("开处方在医生端进行，本应用未包含", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sentAndReceivedMessagesShowForThisConsultationOnly() {
        try (ActivityController<ImActivity> controller = open(1, 1)) {
            ImActivity im = controller.get();
            StandIn.await(() -> list(im).getAdapter().getItemCount() == 10);
            // A sent message is appended at the end as the doctor's bubble, and the input is
            // cleared afterwards.
            editText(panel(im)).setText("好的，记得按时测血压");
            withText(panel(im), "发送").performClick();
            StandIn.await(() -> list(im).getAdapter().getItemCount() == 11);
            assertEquals("右 好的，记得按时测血压", message(im, 10));
            assertEquals("", editText(panel(im)).getText().toString());

            MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
            // A message for consultation 2 is delivered first, but the count only rises by one.
            // The single message added is the one for consultation 1, which lands at position 11.
            observe.deliverReceiveMessage(Collections.singletonList(received(2, "别的咨询")));
            observe.deliverReceiveMessage(Collections.singletonList(received(1, "血压今天130/85")));
            StandIn.await(() -> list(im).getAdapter().getItemCount() == 12);
            assertEquals("左 血压今天130/85", message(im, 11));

            // each message of a batch
            observe.deliverReceiveMessage(Arrays.asList(received(1, "头不疼了"), received(1, "谢谢医生")));
            StandIn.await(() -> list(im).getAdapter().getItemCount() == 14);
            assertEquals("左 谢谢医生", message(im, 13));
        }
    }

    @Test
    public void theListIsDraggedBeforeThePanelIsThereAndImagesLoadOnceItRests() {
        // Only create() has run when the list is dragged, so scrolling happens before the history
        // or the panel exist. The remaining lifecycle steps follow afterwards. After scrolling
        // back and idling one second, the list must be at rest and Glide's requests must not be
        // paused.
        try (ActivityController<ImActivity> controller = start(1, 1).create()) {
            ImActivity im = controller.get();
            list(im).smoothScrollBy(0, 100);
            controller.start().postCreate(null).resume().visible();
            StandIn.await(() -> list(im).getAdapter().getItemCount() > 0 && panel(im).getChildCount() > 0);
            list(im).smoothScrollBy(0, -100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(RecyclerView.SCROLL_STATE_IDLE, list(im).getScrollState());
            assertFalse(Glide.with(im.getApplicationContext()).isPaused());
        }
    }

    @Test
    public void leavingAWaitingConsultationStopsItsTimer() {
        // singleStatus 0 opens the waiting state, whose timer fills tv_s. After destroy and two
        // idle seconds, a next scheduled time of zero means nothing remains queued on the main
        // looper.
        ActivityController<ImActivity> controller = open(2, 0);
        StandIn.await(() -> text(controller.get(), R.id.tv_s).length() > 0);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void waitingConsultationIsAccepted() {
        // Starting 3,725,000 ms ago means 3,725 s, which is 1 h 2 min 5 s, so the waiting timer
        // shows 01 hours and 02 minutes.
        service(2).addProperty("time", System.currentTimeMillis() - 3_725_000);
        try (ActivityController<ImActivity> controller = open(2, 0)) {
            ImActivity im = controller.get();
            assertEquals("待接诊", text(im, R.id.tv_status));
            // While waiting, the input panel and the end button are hidden. Accepting switches the
            // status to 问诊中, shows both, and sets singleStatus to 1 in the store.
            assertEquals(View.GONE, panel(im).getVisibility());
            assertEquals(View.GONE, im.findViewById(R.id.tv_right).getVisibility());
            StandIn.await(() -> text(im, R.id.tv_h).equals("01"));
            assertEquals("02", text(im, R.id.tv_m));

            im.findViewById(R.id.tv_accept).performClick();
            StandIn.await(() -> text(im, R.id.tv_status).equals("问诊中"));
            assertEquals(View.VISIBLE, panel(im).getVisibility());
            assertEquals(View.GONE, im.findViewById(R.id.ll_jz).getVisibility());
            assertEquals(View.VISIBLE, im.findViewById(R.id.tv_right).getVisibility());
            assertEquals(1, service(2).get("singleStatus").getAsInt());
        }
    }

    @Test
    public void waitingConsultationIsRefusedWithAPickedOrTypedReason() {
        try (ActivityController<ImActivity> controller = open(2, 0)) {
            ImActivity im = controller.get();
            // tv_cancel opens ReasonListActivity. The same intent builds two instances, so both
            // the typed path and the picked path are checked.
            im.findViewById(R.id.tv_cancel).performClick();
            Intent toReasons = shadowOf(im).getNextStartedActivity();
            assertEquals(ReasonListActivity.class.getName(), toReasons.getComponent().getClassName());

            ReasonListActivity typed = Robolectric.buildActivity(ReasonListActivity.class, toReasons).setup().get();
            // An empty submission only toasts and keeps the screen open; a typed reason is
            // returned in the reason extra.
            typed.findViewById(R.id.tv_submit).performClick();
            assertEquals("请选择或填写退诊原因", ShadowToast.getTextOfLatestToast());
            assertFalse(typed.isFinishing());
            ((EditText) typed.findViewById(R.id.et_reason)).setText("近期停诊");
            typed.findViewById(R.id.tv_submit).performClick();
            assertEquals("近期停诊", shadowOf(typed).getResultIntent().getStringExtra("reason"));

            ReasonListActivity picked = Robolectric.buildActivity(ReasonListActivity.class, toReasons).setup().get();
            ListView reasons = picked.findViewById(R.id.lv_reason);
            // Picking list item 1 finishes at once with RESULT_REASON. Handing that result back
            // makes the chat send the refusal and close, with singleStatus 2 and the picked reason
            // text stored.
            reasons.performItemClick(null, 1, 1);
            assertTrue(picked.isFinishing());
            assertEquals(ReasonListActivity.RESULT_REASON, shadowOf(picked).getResultCode());

            shadowOf(im).receiveResult(toReasons, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
            StandIn.await(im::isFinishing);
            assertEquals(2, service(2).get("singleStatus").getAsInt());
            assertEquals("病情不适合线上问诊，请到医院就诊", service(2).get("reason").getAsString());
        }
    }

    @Test
    public void endingAsksForAdviceUntilGivenThenCloses() {
        // The seeded advice is removed and kept, so the first end attempt finds none and the
        // advice can be restored for the second attempt.
        JsonElement seeded = service(1).remove("suggest");
        try (ActivityController<ImActivity> controller = open(1, 1)) {
            ImActivity im = controller.get();
            im.findViewById(R.id.tv_right).performClick();
            confirm("确认结束本次问诊？");
            // The advice prompt is waited for because it is only expected to appear after the end
            // confirmation has been handled. Confirming it only toasts the advice route, and the
            // chat stays open with complete unset.
            StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
            confirm("请给出问诊建议");
            assertTrue(ShadowToast.getTextOfLatestToast().contains("/home/ConsultSuggestActivity"));
            assertFalse(im.isFinishing());
            assertNull(service(1).get("complete"));

            // With the advice restored, confirming the end closes the chat and sets complete to 1
            // in the store.
            service(1).add("suggest", seeded);
            im.findViewById(R.id.tv_right).performClick();
            confirm("确认结束本次问诊？");
            StandIn.await(im::isFinishing);
            assertEquals(1, service(1).get("complete").getAsInt());
        }
    }
}
