/*
 * Drives the 门诊 and 住院 tabs of MainActivity under Robolectric, with data served from the StandIn
 * rule's server store, and checks what the rows show and where taps lead. Each test opens a tab
 * through openTab, then reaches rows through row, which scrolls the RecyclerView and idles the
 * main looper so the holder is bound before text reads it. drag sends a hand-built touch sequence
 * so the list's scroll listeners run as they would for a finger. tapEntry turns a tap into either
 * the started activity's class with its type extra or the latest toast. In both tabs row 0 is the
 * member record, row 1 the tab row and rows 2 to 4 the stage sections.
 */
package com.health.wxapp.opd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 门诊 and 住院: their rows, the tabs kept in step with the scroll, and the sections' entries */
@RunWith(RobolectricTestRunner.class)
public class OpdHosTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** the tab's view, opened from the app's start */
    private static View openTab(int tabId, String tag) {
        // setup() takes the activity through create, start and resume, so the bottom tab buttons
        // exist before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // The fragment is looked up by the tag the tab click uses ("tab2" for 门诊, "tab3" for 住院);
        // idling the looper afterwards runs work the click posted before the view is read.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static RecyclerView list(View tab) {
        // Both tabs use the same R.id.recyclerView; the unqualified R is this package's R, while
        // the tab buttons come from com.health.wxapp.R.
        return tab.findViewById(R.id.recyclerView);
    }

    private static int first(View tab) {
        // The cast holds only while the list uses a LinearLayoutManager; with no row laid out the
        // position is RecyclerView.NO_POSITION (-1).
        return ((LinearLayoutManager) list(tab).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static View row(View tab, int position) {
        // scrollToPosition only requests a layout, and the idle runs it; a position that is still
        // not laid out makes findViewHolderForAdapterPosition return null and the next line throw.
        list(tab).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        // Any view id whose view extends TextView works here, including RadioButtons such as
        // R.id.rb_1.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** a finger drawn down the list by dy pixels (up for a negative dy), let go without a fling */
    private static void drag(View tab, int dy) {
        RecyclerView list = list(tab);
        // RecyclerView swallows the touch slop before it starts dragging, so the slop is added on
        // top of dy to get dy of real scroll.
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        int y = list.getHeight() / 2;
        // Example: dy 100 with a slop of 8 moves the finger from height/2 to height/2 + 108; dy
        // -100 moves it to height/2 - 108.
        int to = y + dy + (dy > 0 ? slop : -slop);
        // All events share down time t at x 50. The move is sent twice, at 100 ms and 1000 ms, to
        // the same place, so the velocity tracker sees the finger at rest before the UP at 2000 ms
        // and no fling follows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, to, 0));
        // Runs anything the scroll listeners posted, so callers check the settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps the section's entry: the screen started, or the route tried when it has no screen yet */
    private static String tapEntry(View tab, int position, String title) {
        // Every child of ll_entry whose text equals the title is clicked; a title with no match
        // clicks nothing.
        LinearLayout entries = row(tab, position).findViewById(R.id.ll_entry);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) entries.getChildAt(i).performClick();
        }
        // getNextStartedActivity removes the intent it returns, so each call in a test sees only
        // the activities started since the last call.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) return ShadowToast.getTextOfLatestToast();
        // Example: an intent for HomeHosActivity with type 3 yields
        // "com.health.wxapp.home.aty.HomeHosActivity type 3"; without a type extra only the class
        // name is returned.
        return started.getComponent().getClassName() + (started.hasExtra("type") ? " type " + started.getIntExtra("type", 0) : "");
    }

    @Test
    public void outpatientShowsTheDefaultMemberAndItsStages() {
        View tab = openTab(com.health.wxapp.R.id.rb_opd, "tab2");
        assertEquals("门诊", text(tab, R.id.tv_title));
        View record = row(tab, 0);
        // The record row fills in after the member data arrives, so the name is awaited before any
        // comparison.
        StandIn.await(() -> text(record, R.id.tv_name).length() > 0);
        assertEquals("张晓明", text(record, R.id.tv_name));
        // The expected age runs from the stored birth date to today with Period, so the text stays
        // right on any run day. A run one day before the birthday expects one year less than a run
        // on it. The expected text puts two spaces between gender and age.
        int age = Period.between(LocalDate.parse("1990-03-07"), LocalDate.now()).getYears();
        assertEquals("男  " + age + "岁", text(record, R.id.tv_info));
        assertEquals("就诊卡号：100001", text(record, R.id.tv_card));
        assertEquals("诊中", text(row(tab, 1), R.id.rb_1));
        assertEquals("诊前", text(row(tab, 2), R.id.tv_stage));
        assertEquals("诊后", text(row(tab, 4), R.id.tv_stage));
    }

    @Test
    public void tabsScrollToTheirSectionAndScrollingChecksTheTab() {
        View tab = openTab(com.health.wxapp.R.id.rb_opd, "tab2");
        LinearLayoutManager rows = (LinearLayoutManager) list(tab).getLayoutManager();
        // ll_tab is a strip outside the list carrying its own rg_tab. It stays GONE while the
        // list's own tab row is on screen at the top.
        View pinned = tab.findViewById(R.id.ll_tab);
        RadioGroup strip = pinned.findViewById(R.id.rg_tab);
        View tabs = row(tab, 1);
        assertEquals(View.GONE, pinned.getVisibility());

        // Tapping 诊中 in the list's tab row scrolls section 3 to the first fully visible slot. That
        // pushes the tab row off screen, so the pinned strip shows with the same tab checked.
        tabs.findViewById(R.id.rb_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows.findFirstCompletelyVisibleItemPosition());
        // isShown also needs every ancestor visible, and the height shows the strip was laid out,
        // not only flagged VISIBLE.
        assertTrue(pinned.isShown() && pinned.getHeight() > 0);
        assertEquals(R.id.rb_1, strip.getCheckedRadioButtonId());

        // back at the top the strip hides and the list's tabs are set back; 诊中 goes there again
        drag(tab, 5000);
        // 5000 px down is far more than the content above, so the list ends at row 0 from any
        // start.
        assertEquals(0, first(tab));
        assertEquals(View.GONE, pinned.getVisibility());
        // A click on an already checked RadioButton fires no check change. Clearing the list's
        // group to NO_ID is what lets the repeated 诊中 tap below scroll again.
        assertEquals(View.NO_ID, ((RadioGroup) tabs.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
        tabs.findViewById(R.id.rb_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows.findFirstCompletelyVisibleItemPosition());

        // drawn from the top until 诊前 is the first row: the strip checks 诊前 and the list stays
        drag(tab, 5000);
        // From the top, scrolling by the tab row's bottom plus 20 px moves rows 0 and 1 fully past
        // the top edge and row 2 20 px under it. Row 2 is then first visible and cut off.
        drag(tab, -(tabs.getBottom() + 20));
        assertEquals(2, first(tab));
        assertEquals(View.VISIBLE, pinned.getVisibility());
        // The strip follows the first visible section (row 2, 诊前, is rb_0) without scrolling the
        // list to it, as row 2's negative top shows.
        assertEquals(R.id.rb_0, strip.getCheckedRadioButtonId());
        assertTrue(rows.findViewByPosition(2).getTop() < 0);
    }

    @Test
    public void entriesOpenTheScreensOfTheirStage() {
        View tab = openTab(com.health.wxapp.R.id.rb_opd, "tab2");
        String hosPicker = "com.health.wxapp.home.aty.HomeHosActivity";
        // Row 2 holds 诊前's entries and row 3 诊中's. The HomeHosActivity entries differ only by
        // their type extra, while row 4's 诊后 entries open their own screens with no type.
        assertEquals(hosPicker + " type 1", tapEntry(tab, 2, "预约挂号"));
        assertEquals(hosPicker + " type 2", tapEntry(tab, 2, "在线问诊"));
        assertEquals(hosPicker + " type 3", tapEntry(tab, 3, "诊间缴费"));
        assertEquals(hosPicker + " type 4", tapEntry(tab, 3, "报告查询"));
        assertEquals("com.health.wxapp.personal.aty.MyPrescriptionActivity", tapEntry(tab, 4, "电子处方"));
        assertEquals("com.health.wxapp.personal.aty.SatisfactionSurveyActivity", tapEntry(tab, 4, "满意度问卷"));
    }

    @Test
    public void inpatientShowsItsStagesAndItsTabsFollowTheScroll() {
        // rb_hos with tag "tab3" opens 住院, whose layout uses the same ids as 门诊, so the same
        // helpers apply.
        View tab = openTab(com.health.wxapp.R.id.rb_hos, "tab3");
        assertEquals("住院", text(tab, R.id.tv_title));
        View record = row(tab, 0);
        StandIn.await(() -> text(record, R.id.tv_name).length() > 0);
        assertEquals("张晓明", text(record, R.id.tv_name));
        assertEquals("院前", text(row(tab, 2), R.id.tv_stage));

        View tabs = row(tab, 1);
        assertEquals("院中", text(tabs, R.id.rb_1));
        // As in 门诊, the second tab brings section 3 (院中) to the first fully visible slot and
        // checks rb_1 in the pinned strip.
        tabs.findViewById(R.id.rb_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutManager rows = (LinearLayoutManager) list(tab).getLayoutManager();
        assertEquals(3, rows.findFirstCompletelyVisibleItemPosition());
        assertEquals("院中", text(rows.findViewByPosition(3), R.id.tv_stage));
        RadioGroup strip = tab.findViewById(R.id.ll_tab).findViewById(R.id.rg_tab);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_tab).getVisibility());
        assertEquals(R.id.rb_1, strip.getCheckedRadioButtonId());

        // Same two drags as the 门诊 test: back to the top, then up past the tab row, leaving 院前 at
        // row 2 first and checked as rb_0.
        drag(tab, 5000);
        drag(tab, -(tabs.getBottom() + 20));
        assertEquals(2, first(tab));
        assertEquals(R.id.rb_0, strip.getCheckedRadioButtonId());
    }

    @Test
    public void inpatientEntriesOpenTheScreensOfTheirStage() {
        View tab = openTab(com.health.wxapp.R.id.rb_hos, "tab3");
        String hosPicker = "com.health.wxapp.home.aty.HomeHosActivity";
        // Entries shared with 门诊 keep their type (预约挂号 1, 诊间缴费 3, 报告查询 4), and 健康咨询 uses type 5.
        assertEquals(hosPicker + " type 1", tapEntry(tab, 2, "预约挂号"));
        assertEquals(hosPicker + " type 5", tapEntry(tab, 2, "健康咨询"));
        assertEquals(hosPicker + " type 4", tapEntry(tab, 3, "报告查询"));
        assertEquals(hosPicker + " type 3", tapEntry(tab, 3, "诊间缴费"));
        assertEquals("com.health.wxapp.online.aty.FurtherConsultationAty", tapEntry(tab, 4, "复诊续方"));
        assertEquals("com.health.wxapp.online.aty.MedicationReminderActivity", tapEntry(tab, 4, "用药提醒"));
        assertEquals("com.health.wxapp.personal.aty.SatisfactionSurveyActivity", tapEntry(tab, 4, "满意度问卷"));
    }

    @Test
    public void withoutADefaultMemberTheRecordRowAsksForOne() {
        // Setting idefault to 0 on every stored member before the tab opens leaves no default
        // member, so the record row shows its prompt texts instead.
        for (JsonElement member : standIn.server.store.all("members")) member.getAsJsonObject().addProperty("idefault", 0);
        View record = row(openTab(com.health.wxapp.R.id.rb_opd, "tab2"), 0);
        StandIn.await(() -> text(record, R.id.tv_name).length() > 0);
        assertEquals("暂无就诊人", text(record, R.id.tv_name));
        assertEquals("请先添加就诊人", text(record, R.id.tv_info));
    }
}
