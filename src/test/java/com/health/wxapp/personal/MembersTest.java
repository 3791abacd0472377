/*
 * Drives the member-management screens in Robolectric against the StandIn rule's server. Each test
 * reads, seeds or checks that server's store of members, SMS codes and member cards. Each test
 * opens the list through members, which returns only once the list shows the expected number of
 * rows. Adding and editing go through the form: fill and then typeCode must run before submit,
 * since typeCode reads the code the server recorded after the tap. The store starts with two
 * members, and the list's free-slot label is six minus the member count, so 2 members show 4名 and
 * 6 show 0名.
 */
package com.health.wxapp.personal;

import static com.health.wxapp.personal.Screens.next;
import static com.health.wxapp.personal.Screens.row;
import static com.health.wxapp.personal.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.aty.CardMangerActivity;
import com.health.wxapp.personal.aty.FamilyMemberActivity;
import com.health.wxapp.personal.aty.NewFmemberActivity;
import com.health.wxapp.personal.aty.ProvinceCityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** 就诊人管理 from 我的: the members and their slots, adding, editing and deleting one, binding a card. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    /**
     * JUnit builds a new test instance, and so a new rule, for each test method; the tests reach
     * the server's store through this field.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Opens the list from 我的 and returns its controller only once the recycler's adapter holds
     * exactly count rows, so callers never read a list the server's reply has not filled yet; the
     * controller is returned so a test can pause and resume the list.
     */
    private ActivityController<FamilyMemberActivity> members(int count) {
        ActivityController<FamilyMemberActivity> page = Robolectric.buildActivity(FamilyMemberActivity.class, Screens.fromPersonal("就诊人管理")).setup();
        RecyclerView rows = page.get().findViewById(R.id.recyclerView);
        StandIn.await(() -> rows.getAdapter().getItemCount() == count);
        return page;
    }

    /** taps the field and the dialog's item */
    private static void choose(View field, int item) {
        field.performClick();
        // Reads the latest AlertDialog, so this relies on the field's click opening the dialog at
        // once; item is a zero-based position in its list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** taps the view under root that shows the text */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is clicked; with no match get(0) throws IndexOutOfBoundsException
        // and the test fails.
        found.get(0).performClick();
    }

    /** waits for the nationalities, then fills the form but the phone and code */
    private static void fill(NewFmemberActivity form, int nation, int cardType, String name, String idCard) {
        // The nationality dialog opens only once its list has arrived, so the field is clicked
        // again on each poll until a dialog exists.
        StandIn.await(() -> {
            form.findViewById(R.id.et_nation).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        // nation is a zero-based position: the first test's 2 shows as 回族 and is stored as 03.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(nation);
        choose(form.findViewById(R.id.et_cardType), cardType);
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_idCard)).setText(idCard);
        ((EditText) form.findViewById(R.id.et_jiedao)).setText("科技园南路8号");
        form.findViewById(R.id.et_city).performClick();
        // The city field starts ProvinceCityActivity; this Intent both builds the region screen
        // and is the request that receiveResult answers below.
        Intent pick = shadowOf(form).getNextStartedActivity();
        // Each list is filled by the click on the one before it, so the clicks must go province,
        // city, district; positions 3, 1 and 2 give 广东省 深圳市 南山区, as the first test checks.
        ProvinceCityActivity region = Robolectric.buildActivity(ProvinceCityActivity.class, pick).setup().get();
        ((ListView) region.findViewById(R.id.lv_province)).performItemClick(null, 3, 3);
        ((ListView) region.findViewById(R.id.lv_city)).performItemClick(null, 1, 1);
        ((ListView) region.findViewById(R.id.lv_area)).performItemClick(null, 2, 2);
        // Hands the region screen's result back to the form as RESULT_OK, which is what fills
        // et_city.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(region).getResultIntent());
    }

    /** asks for the SMS code and types the one the stand-in sent to the phone */
    private void typeCode(NewFmemberActivity form, String phone) {
        JsonArray sent = standIn.server.store.all("smsCodes");
        // Counts the codes sent so far, so the entry at index before is the code for this request,
        // not an earlier one.
        int before = sent.size();
        ((EditText) form.findViewById(R.id.et_tel)).setText(phone);
        form.findViewById(R.id.tv_get_code).performClick();
        StandIn.await(() -> sent.size() > before);
        // Checked right after the code arrives, so the countdown label still reads 60s.
        assertEquals("已发送(60s)", text(form, R.id.tv_get_code));
        ((EditText) form.findViewById(R.id.et_code)).setText(sent.get(before).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void aMemberIsAddedWithTheChosenGenderAndCardType() {
        ActivityController<FamilyMemberActivity> page = members(2);
        FamilyMemberActivity list = page.get();
        // Two stored members leave 4 of the six slots free.
        assertEquals("2", text(list, R.id.tv_total));
        assertEquals("4名", text(list, R.id.tv_has));
        // The ID number is masked to its first four and last four characters, with ten stars
        // between them.
        assertEquals("3301**********1236", text(row(list.findViewById(R.id.recyclerView), 0), R.id.tv_idCard));

        list.findViewById(R.id.tv_add_member).performClick();
        NewFmemberActivity form = next(list, NewFmemberActivity.class);
        // Card type item 1 is 护照, under which a passport-style number is accepted, unlike the bad
        // ID number refused under type 0 in the next test.
        fill(form, 2, 1, "王芳", "E12345678");
        assertEquals("回族", text(form, R.id.et_nation));
        assertEquals("护照", text(form, R.id.et_cardType));
        assertEquals("广东省 深圳市 南山区", text(form, R.id.et_city));
        form.findViewById(R.id.rb_woman).performClick();
        form.findViewById(R.id.et_birthday).performClick();
        // The date picker's 确定 button is found by its text in the dialog's window; the default
        // date is kept, so only the yyyy-MM-dd shape is checked.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(text(form, R.id.et_birthday).matches("\\d{4}-\\d{2}-\\d{2}"));
        ((EditText) form.findViewById(R.id.et_tel)).setText("1370000");
        // Seven digits are refused with a toast before typeCode asks for a real code.
        form.findViewById(R.id.tv_get_code).performClick();
        assertEquals("无效的手机号", ShadowToast.getTextOfLatestToast());
        typeCode(form, "13700002222");
        form.findViewById(R.id.btn_submit).performClick();
        // The form closes only after the server accepts the member, so the toast is read after the
        // wait.
        StandIn.await(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new member is the third entry: rb_woman stores gender 2, card type item 1 stores 02
        // and nationality item 2 stores 03.
        JsonObject added = standIn.server.store.all("members").get(2).getAsJsonObject();
        assertEquals("王芳", added.get("name").getAsString());
        assertEquals(2, added.get("gender").getAsInt());
        assertEquals("02", added.get("cardType").getAsString());
        assertEquals("03", added.get("nationality").getAsString());
        assertEquals("南山区", added.get("districtName").getAsString());

        // Pausing and resuming the list makes it query again, so three members leave 3名.
        page.pause().resume();
        StandIn.await(() -> "3名".equals(text(list, R.id.tv_has)));
    }

    @Test
    public void incompleteFormsAndBadIdNumbersAreRefused() {
        FamilyMemberActivity list = members(2).get();
        list.findViewById(R.id.tv_add_member).performClick();
        NewFmemberActivity form = next(list, NewFmemberActivity.class);
        // An empty form is refused with a toast.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        // Card type 0 is 居民身份证, and its number check refuses this 18-digit number even with every
        // other field filled.
        fill(form, 0, 0, "王芳", "330106199003071230");
        ((EditText) form.findViewById(R.id.et_tel)).setText("13700002222");
        ((EditText) form.findViewById(R.id.et_code)).setText("123456");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("证件号不合法", ShadowToast.getTextOfLatestToast());
        // The form stays open, so the bad number stops the submission.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aMemberIsEditedThenDeleted() {
        FamilyMemberActivity list = members(2).get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The first row's edit opens the same form in edit mode, filled from the stored member.
        row(rows, 0).findViewById(R.id.tv_edit).performClick();
        NewFmemberActivity form = next(list, NewFmemberActivity.class);
        EditText name = form.findViewById(R.id.et_name);
        // The form fills after its own request, so the name is awaited before anything is read.
        StandIn.await(() -> name.getText().length() > 0);
        assertEquals("修改就诊人", text(form, R.id.tv_title));
        assertEquals("张晓明", name.getText().toString());
        // The name cannot be changed when editing.
        assertFalse(name.isEnabled());
        assertEquals("汉族", text(form, R.id.et_nation));
        assertEquals("居民身份证", text(form, R.id.et_cardType));
        assertTrue(((RadioButton) form.findViewById(R.id.rb_man)).isChecked());
        assertEquals("浙江省 杭州市 西湖区", text(form, R.id.et_city));
        ((EditText) form.findViewById(R.id.et_jiedao)).setText("文一路100号");
        // Saving an edit still needs a fresh SMS code.
        typeCode(form, "13812345678");
        form.findViewById(R.id.btn_submit).performClick();
        StandIn.await(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit updates entry 0 in place: the address changes, while gender 1 and the district
        // stay as stored.
        JsonObject edited = standIn.server.store.all("members").get(0).getAsJsonObject();
        assertEquals("文一路100号", edited.get("idcardAddress").getAsString());
        assertEquals(1, edited.get("gender").getAsInt());
        assertEquals("西湖区", edited.get("districtName").getAsString());

        // Deleting the second row leaves one member, so 5 slots are free and the store holds one
        // entry.
        row(rows, 1).findViewById(R.id.tv_del).performClick();
        StandIn.await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("5名", text(list, R.id.tv_has));
        assertEquals(1, standIn.server.store.all("members").size());
    }

    @Test
    public void sixMembersLeaveNoSlot() {
        JsonArray stored = standIn.server.store.all("members");
        // Copies of the second member with ids 3 to 6 make six in all; this seeding has to happen
        // before the list opens and queries.
        for (int i = 3; i <= 6; i++) {
            JsonObject member = stored.get(1).getAsJsonObject().deepCopy();
            member.addProperty("id", i);
            stored.add(member);
        }
        FamilyMemberActivity list = members(6).get();
        assertEquals("0名", text(list, R.id.tv_has));
        // With no slot left, the add button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tv_add_member).getVisibility());
    }

    @Test
    public void aCardNumberIsBoundToAMember() {
        FamilyMemberActivity list = members(2).get();
        // Binds for the second row, whose member id is 2.
        row(list.findViewById(R.id.recyclerView), 1).findViewById(R.id.tv_bind).performClick();
        CardMangerActivity bind = next(list, CardMangerActivity.class);
        StandIn.await(() -> text(bind, R.id.tv_member).length() > 0);
        // The member line joins the name, gender and an age in years with " | ".
        assertTrue(text(bind, R.id.tv_member).matches("李小雨 \\| 女 \\| \\d+岁"));
        assertEquals("3301**********0026", text(bind, R.id.tv_idCard));
        // The phone is masked to its first three and last four digits.
        assertEquals("139****1111", text(bind, R.id.tv_tel));
        bind.findViewById(R.id.btn_submit).performClick();
        // An empty card number is refused with a toast.
        assertEquals("请输入就诊卡号进行绑定", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_CardNo)).setText("880099");
        bind.findViewById(R.id.btn_submit).performClick();
        StandIn.await(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        JsonArray cards = standIn.server.store.all("memberCards");
        // The newest card is the last entry; it links member id 2 with the typed number.
        JsonObject card = cards.get(cards.size() - 1).getAsJsonObject();
        assertEquals(2, card.get("memberId").getAsInt());
        assertEquals("880099", card.get("medicalCard").getAsString());
    }
}
