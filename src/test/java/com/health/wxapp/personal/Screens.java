package com.health.wxapp.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.MainActivity;
import com.health.wxapp.StandIn;

import org.robolectric.Robolectric;

/** The way into the personal screens from the launcher's 我的 tab, and the rows of their lists. */
final class Screens {
    private Screens() {
    }

    /** opens 我的, waits for the user from findUser and taps the entry; the intent it starts */
    static Intent fromPersonal(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.health.wxapp.R.id.rb_personal).performClick();
        TextView name = main.findViewById(R.id.tv_name);
        StandIn.await(() -> name.getText().length() > 0);
        LinearLayout entries = main.findViewById(R.id.ll_entry);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(title)) entries.getChildAt(i).performClick();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** the screen that from started last, checked to be of the type, set up */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** the list's row at the position, laid out */
    static View row(RecyclerView list, int position) {
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
