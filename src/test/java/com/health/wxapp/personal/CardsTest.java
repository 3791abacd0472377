/*
 * Opens the 就诊卡管理 and 我的健康卡 screens with intents from Screens.fromPersonal and checks their lists
 * against the memberCards store of the StandIn rule's server. The clinic test sets the hospital in
 * PrefUtils before building ClinicCardAty, then binds, unbinds and creates cards and opens a
 * card's code dialog. The health card test unbinds a card, takes HealthCardActivity's form through
 * its checks, then pauses and resumes MyHCardAty to see the new card. card picks one card line out
 * of a member row, and stored finds the stored card with an id, so each change on screen is
 * matched with the stored status.
 */
package com.health.wxapp.personal;

import static com.health.wxapp.personal.Screens.next;
import static com.health.wxapp.personal.Screens.row;
import static com.health.wxapp.personal.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.aty.ClinicCardAty;
import com.health.wxapp.personal.aty.HealthCardActivity;
import com.health.wxapp.personal.aty.MyHCardAty;
import com.health.zc.commonlibrary.config.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 就诊卡管理 and 我的健康卡 from 我的: the cards per member, binding, unbinding, new cards, applying. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** the line of the card at the index in the member's row */
    private static View card(RecyclerView list, int member, int index) {
        // ll_cards holds one child per card of the member, in order; getChildAt gives null for an
        // index past the last card.
        return ((ViewGroup) row(list, member).findViewById(R.id.ll_cards)).getChildAt(index);
    }

    private JsonObject stored(int id) {
        // Linear scan of memberCards by numeric id, returning null when no card has that id.
        for (JsonElement card : standIn.server.store.all("memberCards")) {
            if (card.getAsJsonObject().get("id").getAsInt() == id) return card.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void clinicCardsOfThePickedHospitalAreBoundUnboundCreatedAndShown() {
        // the hospital as the picker (/wxhome/HomeHosActivity) leaves it
        PrefUtils.getInstance().setHospitalId("1");
        PrefUtils.getInstance().setHospitalName("健康医院总院");
        // The hospital must be in PrefUtils before setup, since tv_hospital already shows its name
        // right after setup.
        ClinicCardAty cards = Robolectric.buildActivity(ClinicCardAty.class, Screens.fromPersonal("就诊卡管理")).setup().get();
        assertEquals("健康医院总院", text(cards, R.id.tv_hospital));
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        // One row per member; the first member's first card starts bound.
        StandIn.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("张晓明", text(row(list, 0), R.id.tv_member));
        assertEquals("880001", text(card(list, 0, 0), R.id.tv_card_no));
        assertEquals("已绑定", text(card(list, 0, 0), R.id.tv_status));

        // tv_bind toggles. On the bound card it unbinds and stored status becomes 1; on the second
        // member's unbound card it binds, the label turns to 解绑 and status becomes 0. So 0 is
        // bound and 1 unbound in the store.
        card(list, 0, 0).findViewById(R.id.tv_bind).performClick();
        StandIn.await(() -> "未绑定".equals(text(card(list, 0, 0), R.id.tv_status)));
        assertEquals(1, stored(1).get("status").getAsInt());
        card(list, 1, 0).findViewById(R.id.tv_bind).performClick();
        StandIn.await(() -> "解绑".equals(text(card(list, 1, 0), R.id.tv_bind)));
        assertEquals(0, stored(2).get("status").getAsInt());

        // tv_create adds a card for that row's member. The new card is the last stored entry with
        // memberId 2, shown as the row's second line.
        row(list, 1).findViewById(R.id.tv_create).performClick();
        StandIn.await(() -> ((ViewGroup) row(list, 1).findViewById(R.id.ll_cards)).getChildCount() == 2);
        JsonArray all = standIn.server.store.all("memberCards");
        JsonObject created = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(2, created.get("memberId").getAsInt());
        assertEquals(created.get("medicalCard").getAsString(), text(card(list, 1, 1), R.id.tv_card_no));

        // tv_code opens a dialog titled 院内ID号. Its image must hold a BitmapDrawable, or the cast
        // fails.
        card(list, 0, 0).findViewById(R.id.tv_code).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        assertEquals("院内ID号", text(code.getWindow().getDecorView(), R.id.tv_dialog_title));
        assertNotNull(((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_content)).getDrawable()).getBitmap());
    }

    @Test
    public void healthCardsAreUnboundAndAppliedFor() {
        // The controller is kept so the page can be paused and resumed at the end.
        ActivityController<MyHCardAty> page = Robolectric.buildActivity(MyHCardAty.class, Screens.fromPersonal("我的健康卡")).setup();
        MyHCardAty cards = page.get();
        RecyclerView list = cards.findViewById(R.id.recyclerView);
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("JKK33000003", text(card(list, 0, 0), R.id.tv_card_no));
        card(list, 0, 0).findViewById(R.id.tv_bind).performClick();
        StandIn.await(() -> "未绑定".equals(text(card(list, 0, 0), R.id.tv_status)));
        // Card id 3 is the listed health card; unbinding stores status 1, as for clinic cards.
        assertEquals(1, stored(3).get("status").getAsInt());

        cards.findViewById(R.id.btn_add).performClick();
        HealthCardActivity apply = next(cards, HealthCardActivity.class);
        // Each submit stops at the first failing check, in order: empty name, then the ID number
        // (the two numbers differ only in the last character and the first is rejected), then
        // empty phone.
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) apply.findViewById(R.id.et_idCard)).setText("110101198001010011");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("证件号格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_idCard)).setText("110101198001010010");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_tel)).setText("13700002222");
        // rb_woman is stored as gender 2. birth is the ID number's characters 7 to 14 written with
        // dashes, as the assertion below shows.
        apply.findViewById(R.id.rb_woman).performClick();
        apply.findViewById(R.id.btn_submit).performClick();
        // The form finishes only after a successful submit, so its finishing is awaited before the
        // toast and the last stored card are read.
        StandIn.await(apply::isFinishing);
        assertEquals("申领成功", ShadowToast.getTextOfLatestToast());
        JsonArray all = standIn.server.store.all("memberCards");
        JsonObject applied = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("王芳", applied.get("memberName").getAsString());
        assertEquals(2, applied.get("gender").getAsInt());
        assertEquals("1980-01-01", applied.get("birth").getAsString());

        // Pausing and resuming the kept controller makes MyHCardAty load its list again, now with
        // a second row for the new applicant.
        page.pause().resume();
        StandIn.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("王芳", text(row(list, 1), R.id.tv_member));
    }
}
