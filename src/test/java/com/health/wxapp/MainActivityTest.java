package com.health.wxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RadioGroup tabs = activity.findViewById(R.id.rg_main);
            assertEquals(R.id.rb_home, tabs.getCheckedRadioButtonId());
            assertEquals("首页", ((RadioButton) activity.findViewById(R.id.rb_home)).getText().toString());
            activity.findViewById(R.id.rb_personal).performClick();
            assertEquals(R.id.rb_personal, tabs.getCheckedRadioButtonId());
            assertTrue(((RadioButton) activity.findViewById(R.id.rb_personal)).isChecked());

            // recreated (a rotation): the restored tabs are reused, one of them shown
            controller.recreate();
            List<String> shown = new ArrayList<>();
            for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
                if (tab.getTag() != null && tab.getTag().startsWith("tab") && !tab.isHidden()) shown.add(tab.getTag());
            }
            assertEquals(1, shown.size());
        }
    }
}
