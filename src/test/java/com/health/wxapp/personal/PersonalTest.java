/*
 * Checks the 我的 tab of the main screen and its satisfaction survey against the StandIn rule's
 * server. It covers the stored user's name and masked phone, and a survey that is answered, saved,
 * shown again read-only, and reports a failed query when no server answers. entry must run after
 * openPersonal, since it looks for the entries on the tab that openPersonal selects.
 */
package com.health.wxapp.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.wxapp.App;
import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.aty.SatisfactionSurveyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds the main screen and switches to the 我的 tab, whose views are then found through the
     * main activity.
     */
    private MainActivity openPersonal() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.health.wxapp.R.id.rb_personal).performClick();
        return main;
    }

    /** opens the 我的 entry with the given title and returns the screen it starts */
    private Intent entry(MainActivity main, String title) {
        LinearLayout entries = main.findViewById(R.id.ll_entry);
        // Clicks every child whose text equals title; each child is cast to TextView, so a child
        // of another kind would throw ClassCastException.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) entries.getChildAt(i).performClick();
        }
        // Returns null when nothing was started, for instance if no entry has that title.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void personalShowsTheStoredUser() {
        MainActivity main = openPersonal();
        TextView name = main.findViewById(R.id.tv_name);
        // The name arrives after the user's request, so it is awaited before being compared.
        StandIn.await(() -> name.getText().length() > 0);
        assertEquals("张晓明", name.getText().toString());
        // The phone is masked to its first three and last four digits.
        assertEquals("138****5678", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void surveyAnswersAreStoredAndShownAgain() {
        Intent intent = entry(openPersonal(), "满意度问卷");
        SatisfactionSurveyActivity survey = Robolectric.buildActivity(SatisfactionSurveyActivity.class, intent).setup().get();
        Button submit = survey.findViewById(R.id.btn_submit);
        // The submit button is awaited before anything is answered.
        StandIn.await(() -> submit.getVisibility() == View.VISIBLE);
        int[] groups = {R.id.rg_1, R.id.rg_2, R.id.rg_3, R.id.rg_4, R.id.rg_5, R.id.rg_6, R.id.rg_7, R.id.rg_8, R.id.rg_9, R.id.rg_10};
        // Group i gets option i % 4, so the answers run A, B, C, D and repeat: subject1 is A,
        // subject2 is B and subject4 is D.
        for (int i = 0; i < groups.length; i++) {
            RadioGroup group = survey.findViewById(groups[i]);
            ((RadioButton) group.getChildAt(i % 4)).performClick();
        }
        ((EditText) survey.findViewById(R.id.et_opinion)).setText("挂号很方便");
        submit.performClick();
        // The save is done once the submit button is hidden.
        StandIn.await(() -> submit.getVisibility() == View.GONE);
        JsonObject stored = standIn.server.store.all("satisfactions").get(0).getAsJsonObject();
        assertEquals("A", stored.get("subject1").getAsString());
        assertEquals("D", stored.get("subject4").getAsString());
        assertEquals("挂号很方便", stored.get("opinion").getAsString());

        // A second screen built from the same Intent reloads the saved answers: rg_2 has its
        // second option checked, the opinion is filled and submit is hidden.
        SatisfactionSurveyActivity again = Robolectric.buildActivity(SatisfactionSurveyActivity.class, intent).setup().get();
        EditText opinion = again.findViewById(R.id.et_opinion);
        StandIn.await(() -> opinion.getText().length() > 0);
        assertEquals("挂号很方便", opinion.getText().toString());
        RadioGroup second = again.findViewById(R.id.rg_2);
        assertEquals(second.getChildAt(1).getId(), second.getCheckedRadioButtonId());
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());

        // no reply at all is a failed query too
        App.useServer("http://127.0.0.1:1");
        // With the server switched to an address nothing listens on, the query gets no reply and
        // the screen shows 查询失败.
        Robolectric.buildActivity(SatisfactionSurveyActivity.class, intent).setup();
        StandIn.await(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
