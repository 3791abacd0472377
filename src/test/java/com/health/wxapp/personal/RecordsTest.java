/*
 * Drives the message box and four record screens reached from 我的 through Robolectric, against the
 * server store held by the StandIn rule. That store is both the seeded data the screens load and
 * the place where their writes are checked. Each test starts its screen from the intent that the
 * launcher's own entry produces, either the bell through messages() or Screens.fromPersonal. It
 * then waits for the lists to fill, taps rows, buttons and tab labels, and asserts the started
 * intents' extras and the changed store records. Tab pages are read through PrescriptionTest.page
 * by index, in the order their labels appear.
 */
package com.health.wxapp.personal;

import static com.health.wxapp.personal.PrescriptionTest.page;
import static com.health.wxapp.personal.PrescriptionTest.tap;
import static com.health.wxapp.personal.Screens.next;
import static com.health.wxapp.personal.Screens.row;
import static com.health.wxapp.personal.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.aty.EPrescribingActivity;
import com.health.wxapp.home.aty.HealthLectureInfoActivity;
import com.health.wxapp.online.aty.HealthClassInfoActivity;
import com.health.wxapp.personal.aty.MakeAppointActivity;
import com.health.wxapp.personal.aty.MsgBoxActivity;
import com.health.wxapp.personal.aty.MyCollectionActivity;
import com.health.wxapp.personal.aty.MyInquisitionActivity;
import com.health.wxapp.personal.aty.RemoteClinicActivity;
import com.health.wxapp.personal.aty.RemoteClinicInfoActivity;
import com.health.zc.nim.aty.ImActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 消息通知 from 首页's bell, and from 我的: 我的收藏, 我的问诊, 远程门诊, 门诊预约. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** the screen a route started (from the app's context) */
    private static Intent routed(Class<? extends Activity> type) {
        // The application's shadow is used, not an activity's, because routed screens are started
        // from the app context. getNextStartedActivity consumes one intent per call, so successive
        // calls return the routes in the order the taps started them. It returns null when nothing
        // was started, which fails here with an exception rather than an assertion.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int rows(Activity screen, int page) {
        // Counts the items in the adapter of the page-th list, the one PrescriptionTest.page finds
        // on the screen.
        return page(screen, page).getAdapter().getItemCount();
    }

    private JsonObject record(String collection, long id) {
        // The store is keyed by string ids, so the numeric id is converted first; a deleted record
        // comes back null, which the deletion asserts rely on.
        return standIn.server.store.byId(collection, String.valueOf(id));
    }

    /**
     * Repeats the launcher's own path to the message box: the bell view is waited for before it is
     * clicked, and the box is then built from the intent the click routed.
     */
    private MsgBoxActivity messages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> main.findViewById(R.id.rl_msg) != null);
        main.findViewById(R.id.rl_msg).performClick();
        return Robolectric.buildActivity(MsgBoxActivity.class, routed(MsgBoxActivity.class)).setup().get();
    }

    @Test
    public void aMessageIsMarkedReadOpensWhatItIsAboutAndIsDeleted() {
        MsgBoxActivity box = messages();
        RecyclerView list = box.findViewById(R.id.recyclerView);
        // Six seeded messages; row 0 is unread, so its red dot shows, and row 5 shows its content
        // in brackets.
        StandIn.await(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_red_dot).getVisibility());
        assertEquals("[复诊建议]", text(row(list, 5), R.id.tv_msg_content));

        // Row 0 routes a screen from the app context with id 901; opening the message also sets
        // iread to 1 on the store's message 1, and that write is waited for.
        row(list, 0).performClick();
        assertEquals(901, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("id", 0));
        StandIn.await(() -> record("msgBoxes", 1).get("iread").getAsInt() == 1);
        row(list, 1).performClick();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("memberId", 0));
        // Unlike the other rows, row 3 starts its screen from the box itself, so next(box, …)
        // reads it from the activity's shadow rather than from the app's.
        row(list, 3).performClick();
        assertEquals(1, next(box, EPrescribingActivity.class).getIntent().getLongExtra("clinicId", 0));
        row(list, 4).performClick();
        Intent chat = routed(ImActivity.class);
        assertEquals(1, chat.getLongExtra("serviceId", 0));
        assertEquals(1, chat.getLongExtra("doctorId", 0));

        // Deleting position 3 removes message 4, and message 5 then moves up into position 3.
        // Tapping the same position again therefore deletes message 5, and each deletion is
        // checked by both the row count and the store.
        row(list, 3).findViewById(R.id.iv_del).performClick();
        StandIn.await(() -> list.getAdapter().getItemCount() == 5);
        assertNull(record("msgBoxes", 4));
        row(list, 3).findViewById(R.id.iv_del).performClick();
        StandIn.await(() -> list.getAdapter().getItemCount() == 4);
        assertNull(record("msgBoxes", 5));
    }

    @Test
    public void messagesAreLoadedPageByPage() {
        // Twenty copies of message 3, stripped of their id, bring the store to 26 messages.
        // Loading shows 20, one load-more reaches 26 (20 + 6), and a further load only toasts that
        // there is no more. A refresh then drops back to the first 20.
        for (int i = 0; i < 20; i++) {
            JsonObject message = record("msgBoxes", 3).deepCopy();
            message.remove("id");
            standIn.server.store.insert("msgBoxes", message);
        }
        MsgBoxActivity box = messages();
        RecyclerView list = box.findViewById(R.id.recyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() == 20);
        SmartRefreshLayout refresh = box.findViewById(R.id.swipe_refresh_layout);
        refresh.autoLoadMore();
        StandIn.await(() -> list.getAdapter().getItemCount() == 26);
        refresh.autoLoadMore();
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        refresh.autoRefresh();
        StandIn.await(() -> list.getAdapter().getItemCount() == 20);
    }

    /**
     * Builds a favourite holding only the id field. follows get nothing else, lectureCollections
     * (the opsId field) also get lectureType 1, and every other collection gets type 1. For
     * example, favour("concerns", "articleId", 2) stores {articleId: 2, type: 1}.
     */
    private void favour(String favourites, String field, long id) {
        JsonObject favourite = new JsonObject();
        favourite.addProperty(field, id);
        if (!favourites.equals("follows")) favourite.addProperty(field.equals("opsId") ? "lectureType" : "type", 1);
        standIn.server.store.insert(favourites, favourite);
    }

    @Test
    public void favouredLecturesDoctorsAndArticlesOpenTheirScreens() {
        // what the lecture room, the doctor's page and an article keep when starred
        favour("lectureCollections", "opsId", 3);
        // One favourite of each kind, so each of the three tabs is expected to show exactly one
        // row.
        favour("follows", "doctorId", 2);
        favour("concerns", "articleId", 2);

        // Page 0 lists lectures, page 1 doctors and page 2 articles; the later pages are only
        // expected to load after their tab label is tapped.
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class, Screens.fromPersonal("我的收藏")).setup().get();
        StandIn.await(() -> rows(screen, 0) == 1);
        assertEquals(record("lectures", 3).get("title").getAsString(), text(row(page(screen, 0), 0), R.id.tv_title));
        row(page(screen, 0), 0).performClick();
        assertEquals(3, next(screen, HealthClassInfoActivity.class).getIntent().getLongExtra("id", 0));

        tap(screen.getWindow().getDecorView(), "医生");
        StandIn.await(() -> rows(screen, 1) == 1);
        assertEquals(record("doctors", 2).get("doctorName").getAsString(), text(row(page(screen, 1), 0), R.id.tv_doc_name));
        row(page(screen, 1), 0).performClick();
        // The doctor row's screen is read from the collection screen's shadow, and only its id
        // extra is checked.
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getLongExtra("id", 0));

        tap(screen.getWindow().getDecorView(), "文章");
        StandIn.await(() -> rows(screen, 2) == 1);
        assertEquals(record("articles", 2).get("title").getAsString(), text(row(page(screen, 2), 0), R.id.tv_title));
        row(page(screen, 2), 0).performClick();
        assertEquals(2, next(screen, HealthLectureInfoActivity.class).getIntent().getLongExtra("id", 0));
    }

    @Test
    public void consultationsByStateOpenTheirChat() {
        MyInquisitionActivity screen = Robolectric.buildActivity(MyInquisitionActivity.class, Screens.fromPersonal("我的问诊")).setup().get();
        // Page 0 shows the doctor's name and department joined by a space. The 就诊中 tab is page 2,
        // and tapping its single row routes ImActivity from the app context.
        StandIn.await(() -> rows(screen, 0) == 1);
        assertEquals("赵磊 骨科", text(row(page(screen, 0), 0), R.id.tv_doctor));
        tap(screen.getWindow().getDecorView(), "就诊中");
        StandIn.await(() -> rows(screen, 2) == 1);
        row(page(screen, 2), 0).performClick();
        Intent chat = routed(ImActivity.class);
        assertEquals(1, chat.getLongExtra("serviceId", 0));
        assertEquals("张晓明", chat.getStringExtra("memberName"));
        // the chat opens as the consultation stands: under way, with its patient and the input
        ImActivity im = Robolectric.buildActivity(ImActivity.class, chat).setup().get();
        assertEquals("问诊中", text(im, com.health.zc.nim.R.id.tv_status));
        assertEquals("张晓明  男  36岁", text(im, com.health.zc.nim.R.id.tv_title));
        assertEquals(View.VISIBLE, im.findViewById(com.health.zc.nim.R.id.messageActivityBottomLayout).getVisibility());
    }

    @Test
    public void remoteClinicsBookedAndDoneAndOneApplication() {
        RemoteClinicActivity screen = Robolectric.buildActivity(RemoteClinicActivity.class, Screens.fromPersonal("远程门诊")).setup().get();
        // Page 0 holds the two booked clinics, with the first still awaiting confirmation; page 1,
        // the completed tab, holds one row showing the remote doctor and hospital.
        StandIn.await(() -> rows(screen, 0) == 2);
        assertEquals("待确认", text(row(page(screen, 0), 0), R.id.tv_status));
        tap(screen.getWindow().getDecorView(), "已完成");
        StandIn.await(() -> rows(screen, 1) == 1);
        assertEquals("吴强 / 省人民医院", text(row(page(screen, 1), 0), R.id.tv_remote_doctor));

        // The detail screen fills its fields after loading, so the member name is waited for
        // before the date, height and the two picture paths of the grid are read.
        row(page(screen, 0), 0).performClick();
        RemoteClinicInfoActivity info = next(screen, RemoteClinicInfoActivity.class);
        StandIn.await(() -> text(info, R.id.tv_memberName).equals("张晓明"));
        assertEquals("2026-06-16 09:00-09:30", text(info, R.id.tv_remoteDateTime));
        assertEquals("175cm", text(info, R.id.tv_height));
        GridView pictures = info.findViewById(R.id.gv_pic);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals("remote/ecg.png", pictures.getAdapter().getItem(0));
    }

    @Test
    public void bookingsAreHandedBackAfterAskingOrCancelled() {
        MakeAppointActivity screen = Robolectric.buildActivity(MakeAppointActivity.class, Screens.fromPersonal("门诊预约")).setup().get();
        // Page 0 holds three bookings, the first awaiting its visit. Its btn_th asks through a
        // dialog before anything happens, and confirming turns the row to 已退号 and sets
        // registration 901's status to 5.
        StandIn.await(() -> rows(screen, 0) == 3);
        View waiting = row(page(screen, 0), 0);
        assertEquals("待就诊", text(waiting, R.id.tv_status));
        waiting.findViewById(R.id.btn_th).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text_view).performClick();
        StandIn.await(() -> text(row(page(screen, 0), 0), R.id.tv_status).equals("已退号"));
        assertEquals(5, record("registrations", 901).get("status").getAsInt());

        // On the 待支付 tab, btn_cancel acts without a dialog: the row disappears and registration
        // 902's status becomes 4.
        tap(screen.getWindow().getDecorView(), "待支付");
        StandIn.await(() -> rows(screen, 1) == 1);
        row(page(screen, 1), 0).findViewById(R.id.btn_cancel).performClick();
        StandIn.await(() -> rows(screen, 1) == 0);
        assertEquals(4, record("registrations", 902).get("status").getAsInt());
    }
}
