/*
 * Exercises three dialog helpers of the common library on a bare Activity, without the StandIn
 * server. CommonDialog is checked through its listener callbacks, both in the plain variant and in
 * the variant with a reason field. The two DialogUtils helpers are checked through the views they
 * write into. Clicks are simulated on the dialogs' own views, and the main looper is idled
 * wherever a result or a list is produced after the click.
 */
package com.health.zc.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.health.zc.commonlibrary.utils.DialogUtils;
import com.health.zc.commonlibrary.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets its own freshly set-up
     * activity for its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void commonDialogCallsBackFromItsButtons() {
        StringBuilder calls = new StringBuilder();
        // In the CONFIRM_TYPE dialog, each button calls its own listener method. The calls are
        // recorded in click order, so "confirm;cancel;" shows that both buttons fire and that
        // confirming does not block the cancel.
        CommonDialog dialog = new CommonDialog(activity, "确认退出？", "确定", "取消", CommonDialog.CONFIRM_TYPE);
        dialog.setOnClickListener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                calls.append("confirm;");
            }

            @Override
            public void doCancel() {
                calls.append("cancel;");
            }
        });
        dialog.show();
        assertEquals("确认退出？", ((TextView) dialog.findViewById(R.id.ensure_title_text_view)).getText().toString());
        dialog.findViewById(R.id.confirm_text_view).performClick();
        dialog.findViewById(R.id.cancel_text_view).performClick();
        assertEquals("confirm;cancel;", calls.toString());

        // The hasEdit variant takes a hint and has its own confirm view, confirm_text_view_2. It
        // hands the reason EditText to doConfirm, which reads the typed text from it.
        CommonDialog withReason = new CommonDialog(activity, "拒绝原因", "确定", "取消", CommonDialog.hasEdit, "请输入");
        StringBuilder reason = new StringBuilder();
        withReason.setOnClickListener(new CommonDialog.ClickListenerInterface2() {
            @Override
            public void doConfirm(EditText et) {
                reason.append(et.getText());
            }

            @Override
            public void doCancel() {
            }
        });
        withReason.show();
        ((EditText) withReason.findViewById(R.id.et_reason)).setText("时间冲突");
        withReason.findViewById(R.id.confirm_text_view_2).performClick();
        assertEquals("时间冲突", reason.toString());
    }

    @Test
    public void dateDialogWritesThePickedDateAndTheCycleEnd() {
        TextView start = new TextView(activity);
        TextView end = new TextView(activity);
        // The last argument is a cycle in months: start receives the picked date, and end that
        // date moved on three months and back one day, so the 15th yields the 14th.
        DialogUtils.showDateDialog(start, activity, end, 3);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January.
        dialog.updateDate(2024, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets anything posted by the button click run before the two text
        // views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("2024-01-15", start.getText().toString());
        assertEquals("2024-04-14", end.getText().toString());
    }

    @Test
    public void selectDialogWritesThePickedItem() {
        EditText target = new EditText(activity);
        List<String> items = Arrays.asList("身份证", "护照", "港澳通行证");
        // The select dialog's list is filled when the main looper runs, so the looper is idled
        // before an item is clicked. Clicking position 1 writes that item's text into the target
        // and stores its index, 1, as the target's tag.
        DialogUtils.showButtonSelectDialog(activity, items, target, "证件类型");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        assertNotNull(list);
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("护照", target.getText().toString());
        assertEquals(1, target.getTag());
    }
}
