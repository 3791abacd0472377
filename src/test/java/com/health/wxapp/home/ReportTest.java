/*
 * Drives the report screens under Robolectric, from MainActivity's report entry through
 * ReportActivity's lab and imaging pages to the InspectionReportActivity detail. Helpers shared
 * from PaymentTest find pages, lists and text and poll with until. The private open method turns a
 * row click into a built detail activity. The tests edit the StandIn server store between steps,
 * so a report changed there is seen the next time it is opened.
 */
package com.health.wxapp.home;

import static com.health.wxapp.home.PaymentTest.page;
import static com.health.wxapp.home.PaymentTest.pickMember;
import static com.health.wxapp.home.PaymentTest.rows;
import static com.health.wxapp.home.PaymentTest.started;
import static com.health.wxapp.home.PaymentTest.text;
import static com.health.wxapp.home.PaymentTest.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.home.aty.InspectionReportActivity;
import com.health.wxapp.home.aty.ReportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.Period;

/**
 * getChildAt reaches only rows that are laid out, and the tall window gives the lists room to lay
 * out the rows these tests index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ReportTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The position is a child index among laid-out rows, not an adapter position. Robolectric only
     * records the intent the click starts, so the detail activity is built from that intent here.
     * The wait on the report name holds until the detail has loaded its data.
     */
    private static InspectionReportActivity open(ReportActivity reports, RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        InspectionReportActivity report = Robolectric.buildActivity(InspectionReportActivity.class, started(reports)).setup().get();
        until(() -> text(report.getWindow().getDecorView(), R.id.tv_reportName).length() > 0);
        return report;
    }

    @Test
    public void labReportsOfTheLastWeekOrMonthShowTheirResultLines() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> main.findViewById(R.id.ll_report) != null);
        main.findViewById(R.id.ll_report).performClick();
        assertEquals(4, started(main).getIntExtra("type", 0));

        // what the picker opens for type 4
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class, new Intent()).setup().get();
        // The patient label filling with the default member shows that the member list has
        // arrived, so the pages can load.
        until(() -> text(reports.getWindow().getDecorView(), R.id.tv_patient).equals("张晓明"));
        View lab = page(reports, 0);
        assertEquals("血常规", text(rows(lab, 1).getChildAt(0), R.id.tv_name));
        Thread.sleep(600); // the date tabs drop taps closer than 500 ms
        lab.findViewById(R.id.tv_2).performClick();
        // The list is read again after the second date tab is tapped; by the test's name this
        // widens the range to the last month, which holds a second row.
        RecyclerView month = rows(lab, 2);
        assertEquals("肝功能", text(month.getChildAt(1), R.id.tv_name));

        View report = open(reports, month, 0).getWindow().getDecorView();
        assertEquals("检验报告单", text(report, R.id.tv_reportName));
        assertEquals("张晓明", text(report, R.id.tv_member));
        // The age is worked out from the member's birth date on the day the test runs, counting
        // whole years only, so the expected text does not go stale.
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears() + "岁", text(report, R.id.tv_age));
        assertEquals("静脉血", text(report, R.id.tv_checkType));
        assertEquals("白细胞偏高，\n请结合临床", text(report, R.id.tv_resultsInterpretation));
        RecyclerView lines = report.findViewById(R.id.rcy_pj);
        // The result list fills separately from the header fields, so the test waits for all three
        // rows before reading the first.
        until(() -> lines.getChildCount() == 3);
        assertEquals("白细胞计数", text(lines.getChildAt(0), R.id.tv_name));
        assertEquals("10.8 10^9/L", text(lines.getChildAt(0), R.id.tv_result));
        assertEquals("3.5-9.5", text(lines.getChildAt(0), R.id.tv_reference));

        // a lab report given without an interpretation shows none
        standIn.server.store.all("reports").get(1).getAsJsonObject().getAsJsonObject("wxMemberLis").remove("resultsInterpretation");
        // The key is removed before the second month row is opened, so the detail's load sees that
        // report without it.
        View liver = open(reports, month, 1).getWindow().getDecorView();
        assertEquals("肝功能", text(liver, R.id.tv_prj));
        assertEquals("", text(liver, R.id.tv_resultsInterpretation));
    }

    @Test
    public void imagingReportShowsItsFindingsAndAnotherMemberHasTheirOwnReports() {
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class, new Intent()).setup().get();
        until(() -> text(reports.getWindow().getDecorView(), R.id.tv_patient).equals("张晓明"));
        View imaging = page(reports, 1);
        View report = open(reports, rows(imaging, 1), 0).getWindow().getDecorView();
        assertEquals("检查报告单", text(report, R.id.tv_reportName));
        // An imaging detail fills the examination fields and shows the examination block while
        // hiding the lab block.
        assertEquals("胸部CT平扫", text(report, R.id.tv_prj));
        assertEquals("右下肺少许炎症", text(report, R.id.tv_assessment));
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_jiancha).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.ll_jianyan).getVisibility());

        // Switching member reloads the pages; the wait holds until the lab list's first row shows
        // the new member's report.
        pickMember(reports, "李小雨");
        View lab = page(reports, 0);
        until(() -> "尿常规".equals(text(rows(lab, 1).getChildAt(0), R.id.tv_name)));
        rows(imaging, 0);
        // The second member has no imaging reports, so the imaging page shows its no-data image.
        assertEquals(View.VISIBLE, imaging.findViewById(R.id.iv_no_data).getVisibility());
    }
}
