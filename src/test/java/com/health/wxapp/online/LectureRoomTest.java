/*
 * Exercises HealthClassInfoActivity, the lecture room, for recorded lectures (lectureType 0) and a
 * live one (lectureType 1), and follows its share button to ShareLBActivity. Each test opens the
 * room through open, which builds it from the extras a lecture row passes and waits for loading to
 * end. Assertions then read views, private fields through ReflectionHelpers, and records that the
 * room writes to the StandIn server store. The main looper is advanced with idle and idleFor, so
 * player time and delayed updates are checked at known moments. Lecture 1 is bought and recorded,
 * lecture 2 is recorded but not bought, and lecture 3 is live.
 */
package com.health.wxapp.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.wxapp.online.aty.HealthClassInfoActivity;
import com.health.wxapp.online.aty.ShareLBActivity;
import com.netease.neliveplayer.playerkit.sdk.LivePlayer;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LectureRoomTest {
    /**
     * JUnit builds a new test instance, and so a new rule, for each test method, so store changes
     * made by one test are not seen by another.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void grantPermissions() {
        // With these granted, the room's permission checks succeed without a prompt and its setup
        // is not halted waiting for an answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * opens the lecture room with the extras a lecture row passes, and waits for the lecture, 购买 /
     * 已购买 and the favourite state (the loading dialog closes)
     */
    private ActivityController<HealthClassInfoActivity> open(long id, int lectureType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthClassInfoActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("doctorId", 1L);
        intent.putExtra("lectureType", lectureType);
        // Only a live lecture carries liveForm; recorded ones are opened without it.
        if (lectureType == 1) intent.putExtra("liveForm", 1);
        ActivityController<HealthClassInfoActivity> controller = Robolectric.buildActivity(HealthClassInfoActivity.class, intent).setup();
        HealthClassInfoActivity room = controller.get();
        // The condition reads the latest dialog, so it depends on the room having shown its
        // loading dialog by the end of setup.
        StandIn.await(() -> text(room, R.id.btn_go).length() > 0 && text(room, R.id.tv_tit).length() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    private static String text(HealthClassInfoActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private static int rows(HealthClassInfoActivity room, int list) {
        // Counts adapter items, not laid-out children, so rows that are off screen are counted
        // too.
        return ((RecyclerView) room.findViewById(list)).getAdapter().getItemCount();
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs everything posted for that span,
        // which is how player time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** the input dialog (评论 or the chat box): types the text and sends it */
    private static Dialog send(String text) {
        // Takes the most recent dialog, so it must be called right after the room opens one. The
        // dialog is returned so a caller can check whether it stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.btn_send).performClick();
        return dialog;
    }

    @Test
    public void openingShowsLectureDoctorAndComments() {
        HealthClassInfoActivity room = open(1, 0).get();
        StandIn.await(() -> text(room, R.id.tv_doc_name).length() > 0 && rows(room, R.id.mRecyclerView) > 0);
        assertEquals("讲堂详情", text(room, R.id.tv_title));
        assertEquals("高血压的日常管理", text(room, R.id.tv_tit));
        assertNotNull(((ImageView) room.findViewById(R.id.iv_headImg)).getDrawable());
        // The lecture body is loaded into the WebView as HTML data; the check looks for its text
        // and a full-width attribute in that HTML.
        String page = shadowOf((WebView) room.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("血压怎么量") && page.contains("width=\"100%\""));
        assertEquals("李建国  主任医师", text(room, R.id.tv_doc_name));
        assertEquals("健康医院 心血管内科", text(room, R.id.tv_hospital));
        assertEquals("擅长：冠心病、高血压、心律失常、胸闷、心悸的诊治", text(room, R.id.tv_doctorGood));

        room.findViewById(R.id.ll_menu_right).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_right).getVisibility());
        // The header counts all 7 comments, but the first page lists 5. The first tv_more tap
        // loads the other 2, and a second tap with nothing left shows the toast.
        assertEquals("互动评论(7)", text(room, R.id.tv_pinglun));
        assertEquals(5, rows(room, R.id.mRecyclerView));
        room.findViewById(R.id.tv_more).performClick();
        StandIn.await(() -> rows(room, R.id.mRecyclerView) == 7);
        room.findViewById(R.id.tv_more).performClick();
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingCreatesAnUnpaidOrderAndAPaidLecturePlays() {
        ActivityController<HealthClassInfoActivity> controller = open(2, 0);
        HealthClassInfoActivity room = controller.get();
        Button go = room.findViewById(R.id.btn_go);
        assertEquals("购买", go.getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_preview).getVisibility());

        go.performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] pay = new Intent[1];
        StandIn.await(() -> (pay[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.health.wxapp.personal.aty.PayActivity", pay[0].getComponent().getClassName());
        JsonObject order = standIn.server.store.all("lectureOrders").get(0).getAsJsonObject();
        assertEquals(2, order.get("opsId").getAsLong());
        // The order number the room creates is the same code it passes to the pay page.
        assertEquals("JT00000001", order.get("orderNumber").getAsString());
        assertEquals("JT00000001", pay[0].getStringExtra("code"));
        assertEquals(0, order.get("payStatus").getAsInt());

        // paid on the pay page (only a test may mark an order paid); back in the room it plays
        order.addProperty("payStatus", 1);
        // Stopping and resuming the room makes it fetch the purchase state again, which now reads
        // as paid.
        controller.pause().stop().restart().start().resume();
        StandIn.await(() -> "已购买".equals(go.getText().toString()));
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_play).getVisibility());
        // The room keeps its player in a private field named player, read here through reflection.
        VodPlayer player = ReflectionHelpers.getField(room, "player");
        assertTrue(player.isPlaying());
    }

    @Test
    public void recordedLecturePlaysPausesSeeksMutesAndFillsTheScreen() {
        HealthClassInfoActivity room = open(1, 0).get();
        assertEquals("已购买", text(room, R.id.btn_go));
        VodPlayer player = ReflectionHelpers.getField(room, "player");
        assertTrue(player.isPlaying());
        idle(5000);
        String played = text(room, R.id.mediacontroller_time_current);
        // After 5 seconds of looper time the clock may show 4 or 5 seconds, so both are accepted.
        assertTrue(played, played.matches("00:00:0[45]"));
        assertEquals("00:10:00", text(room, R.id.mediacontroller_time_total));

        // While paused, 3 more seconds pass, and the clock must stay where it stopped.
        room.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(player.isPlaying());
        idle(3000);
        assertTrue(text(room, R.id.mediacontroller_time_current).matches("00:00:0[45]"));
        room.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertTrue(player.isPlaying());

        SeekBar seekBar = room.findViewById(R.id.mediacontroller_seekbar);
        // A drag is replayed by calling the start-tracking callback, setting the progress, then
        // the stop-tracking callback. The expected time after 50 is half of the ten-minute total,
        // which fits a bar of 100 steps.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1000);
        assertTrue(text(room, R.id.mediacontroller_time_current).matches("00:05:0[01]"));
        assertEquals(50, seekBar.getProgress());

        room.findViewById(R.id.video_player_mute).performClick();
        assertTrue(player.isMute());
        room.findViewById(R.id.video_player_mute).performClick();
        assertFalse(player.isMute());

        // The scale button toggles full screen: landscape with the title bar gone and FILL
        // scaling, then portrait with FIT.
        room.findViewById(R.id.video_player_scale).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        assertEquals(View.GONE, room.findViewById(R.id.ll_title).getVisibility());
        assertEquals(VideoScaleMode.FILL, player.getScaleMode());
        room.findViewById(R.id.video_player_scale).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
        assertEquals(VideoScaleMode.FIT, player.getScaleMode());
    }

    @Test
    public void aPhoneCallStopsThePlayerAndTheEndOfTheCallStartsIt() {
        HealthClassInfoActivity room = open(1, 0).get();
        VodPlayer player = ReflectionHelpers.getField(room, "player");
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The shadow TelephonyManager reports the call state to registered listeners; idling the
        // looper delivers that report before the player is checked.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void liveLectureStreamsAndChats() {
        ActivityController<HealthClassInfoActivity> controller = open(3, 1);
        HealthClassInfoActivity room = controller.get();
        View chatTab = room.findViewById(R.id.ll_menu_im);
        // The chat tab is shown only once the live lecture has loaded.
        StandIn.await(() -> chatTab.getVisibility() == View.VISIBLE);
        LivePlayer stream = ReflectionHelpers.getField(room, "playerLive");
        assertTrue(stream.isPlaying());
        // A live stream cannot be paused, so its play/pause control is made invisible.
        assertEquals(View.INVISIBLE, room.findViewById(R.id.mediacontroller_play_pause).getVisibility());
        // The snapshot needs the stream's media info, so the test waits for that field before
        // tapping.
        StandIn.await(() -> ReflectionHelpers.getField(room, "mediaInfo") != null);
        room.findViewById(R.id.snapShot).performClick(); // the stream's frame; the host has no /sdcard
        // Either toast is accepted, since saving the frame depends on the host's storage.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("截图(不)?成功"));

        // the comments (4) outnumber the history (3): the history's own count picks its last id
        StandIn.await(() -> rows(room, R.id.mRecyclerView) == 4);
        chatTab.performClick();
        StandIn.await(() -> rows(room, R.id.recyclerView) == 3);
        // The history holds 3 messages, so the last id is 3 and not the comment count of 4.
        assertEquals(3L, (long) ReflectionHelpers.getField(room, "lastId"));
        // Idling lets the chat list lay out its rows before a child is read.
        idle(300);
        RecyclerView chat = room.findViewById(R.id.recyclerView);
        assertEquals("大家好，直播马上开始", ((TextView) chat.getChildAt(0).findViewById(R.id.tv_chat_receive_message)).getText().toString());

        room.findViewById(R.id.et_input).performClick();
        send("硝酸甘油怎么含服？");
        // The store starts with 3 room words, so a fourth record shows the typed message was sent.
        StandIn.await(() -> standIn.server.store.all("roomWords").size() == 4);
        JsonObject words = standIn.server.store.all("roomWords").get(3).getAsJsonObject();
        assertEquals(301, words.get("chatRoomId").getAsLong());
        assertTrue(words.get("body").getAsString().contains("硝酸甘油怎么含服？"));

        // An incoming message whose content is JSON with message type 0 and the reply text is
        // handed to the receive observers as if it had arrived from the room.
        IMMessage message = new IMMessage(forSending -> "{\"msgType\":0,\"msg\":\"舌下含服，不要吞\",\"memberType\":3}", MsgDirectionEnum.In);
        NIMClient.getService(MsgServiceObserve.class).deliverReceiveMessage(Collections.singletonList(message));
        idle(300);
        assertEquals(4, rows(room, R.id.recyclerView));
        // The view holder is found by adapter position because child indexes can shift once the
        // list scrolls to the new message.
        TextView last = chat.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_chat_receive_message);
        assertEquals("舌下含服，不要吞", last.getText().toString());

        // a resume joins the room again but keeps the one stream player
        Object joined = ReflectionHelpers.getField(room, "chatRoom");
        controller.pause().stop().restart().start().resume();
        // The wait holds until the resume has replaced the chatRoom object, and the next checks
        // confirm that the live player object was kept.
        StandIn.await(() -> ReflectionHelpers.getField(room, "chatRoom") != joined);
        assertSame(stream, ReflectionHelpers.getField(room, "playerLive"));
        assertTrue(stream.isPlaying());
    }

    @Test
    public void chatAndCommentDraftsStayInTheirOwnBox() {
        HealthClassInfoActivity room = open(3, 1).get();
        // A draft is typed into the chat box and the dialog is closed without sending.
        room.findViewById(R.id.et_input).performClick();
        EditText box = ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
        box.setText("还没想好");
        ShadowDialog.getLatestDialog().dismiss();

        room.findViewById(R.id.tv_right).performClick();
        // The comment dialog opens empty, so the chat draft does not leak into it.
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        room.findViewById(R.id.et_input).performClick();
        assertEquals("还没想好", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
        send("直播几点开始？");
        // The room clears its sendStr field once a chat message is sent; the wait on that field
        // marks the end of the send.
        StandIn.await(() -> "".equals(ReflectionHelpers.getField(room, "sendStr")));
        // One new room word joins the 3 in the store.
        assertEquals(4, standIn.server.store.all("roomWords").size());
        room.findViewById(R.id.et_input).performClick();
        // After a send the chat box reopens empty, not with the old draft.
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void aCommentIsPostedAndHeadsTheListButBlankTextIsIgnored() {
        HealthClassInfoActivity room = open(1, 0).get();
        StandIn.await(() -> rows(room, R.id.mRecyclerView) == 5);
        room.findViewById(R.id.tv_right).performClick();
        // Text of spaces only is ignored: the dialog stays open and the store keeps its 11
        // comments.
        Dialog dialog = send("   ");
        assertTrue(dialog.isShowing());
        assertEquals(11, standIn.server.store.all("lectureComments").size());

        send("讲得很清楚，谢谢");
        assertFalse(dialog.isShowing());
        // Posting raises the header count from 7 to 8.
        StandIn.await(() -> text(room, R.id.tv_pinglun).equals("互动评论(8)"));
        // The new comment is appended to the store at index 11.
        JsonObject stored = standIn.server.store.all("lectureComments").get(11).getAsJsonObject();
        assertEquals(1, stored.get("lectureDemandId").getAsLong());
        assertEquals("张晓明", stored.get("memberName").getAsString());
        room.findViewById(R.id.ll_menu_right).performClick();
        idle(300);
        RecyclerView comments = room.findViewById(R.id.mRecyclerView);
        // The new comment heads the list at adapter position 0.
        View first = comments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("讲得很清楚，谢谢", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("张晓明", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theStarKeepsTheLectureInFavourites() {
        HealthClassInfoActivity room = open(2, 0).get();
        ImageView star = room.findViewById(R.id.iv_shoucang);
        // The drawable's source resource shows the star's state: ic_shoucang when not kept,
        // ic_shoucang_p when kept.
        assertEquals(R.mipmap.ic_shoucang, shadowOf(star.getDrawable()).getCreatedFromResId());
        room.findViewById(R.id.ll_shoucang).performClick();
        StandIn.await(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.ic_shoucang_p);
        JsonObject kept = standIn.server.store.all("lectureCollections").get(0).getAsJsonObject();
        assertEquals(2, kept.get("opsId").getAsLong());

        // A second room opened on the same lecture reads the kept state back from the store, and
        // tapping its star removes the record.
        HealthClassInfoActivity again = open(2, 0).get();
        ImageView star2 = again.findViewById(R.id.iv_shoucang);
        StandIn.await(() -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.mipmap.ic_shoucang_p);
        again.findViewById(R.id.ll_shoucang).performClick();
        StandIn.await(() -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.mipmap.ic_shoucang);
        assertEquals(0, standIn.server.store.all("lectureCollections").size());
    }

    @Test
    public void shareOpensTheShareSheetWithTitleAndLink() {
        HealthClassInfoActivity room = open(3, 1).get();
        StandIn.await(() -> text(room, R.id.tv_tit).length() > 0);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_share).getVisibility());
        room.findViewById(R.id.ll_share).performClick();
        // The share button starts ShareLBActivity; Robolectric only records that intent, so the
        // sheet is built from it next.
        Intent share = shadowOf(room).getNextStartedActivity();
        assertEquals(ShareLBActivity.class.getName(), share.getComponent().getClassName());

        ShareLBActivity sheet = Robolectric.buildActivity(ShareLBActivity.class, share).setup().get();
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text is the lecture title and its link on
        // separate lines.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals("直播：心梗急救那些事\nhttps://h5.example/lecture/3", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
