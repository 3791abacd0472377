/*
 * Checks the 设置 screen opened from 我的 and the pages it leads to, against the server store of the
 * StandIn rule. The feedback, address and agreement pages are all instances of
 * SetFragmentActivity, told apart by their title or content. Each page is built from the intent
 * its entry started, and saves are confirmed by waiting for the page to finish and then reading
 * the store. The address test also drives the region picker through a result intent and reloads
 * the list by pausing and resuming its page.
 */
package com.health.wxapp.personal;

import static com.health.wxapp.personal.Screens.next;
import static com.health.wxapp.personal.Screens.row;
import static com.health.wxapp.personal.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.wxapp.personal.aty.AddEmailActivity;
import com.health.wxapp.personal.aty.ProvinceCityActivity;
import com.health.wxapp.personal.aty.SetActivity;
import com.health.wxapp.personal.aty.SetFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置, opened from 我的: feedback, the mailing addresses, the agreement and cancelling the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Opens 设置 through the launcher's entry, so the screen sees the user that the 我的 tab loaded.
     */
    private SetActivity settings() {
        return Robolectric.buildActivity(SetActivity.class, Screens.fromPersonal("设置")).setup().get();
    }

    @Test
    public void settingsShowTheUserAndSendFeedback() {
        SetActivity set = settings();
        // The phone number appears with its middle four digits masked, and the header image has a
        // drawable set.
        assertEquals("138****5678", text(set, R.id.tv_tel));
        assertNotNull(((ImageView) set.findViewById(R.id.riv_header)).getDrawable());

        set.findViewById(R.id.ll_feedback).performClick();
        SetFragmentActivity feedback = next(set, SetFragmentActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.tv_title));
        // An empty submission only toasts and stays open. The typed text has surrounding spaces,
        // so the value stored in feedbacks being the bare text shows it is trimmed before sending.
        feedback.findViewById(R.id.btn_save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("  希望增加夜间门诊  ");
        feedback.findViewById(R.id.btn_save).performClick();
        StandIn.await(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("希望增加夜间门诊", standIn.server.store.all("feedbacks").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() {
        SetActivity set = settings();
        set.findViewById(R.id.ll_address).performClick();
        // The controller is kept rather than just the activity, so that pause().resume() can later
        // make the page reload its list.
        ActivityController<SetFragmentActivity> page = Robolectric.buildActivity(SetFragmentActivity.class, shadowOf(set).getNextStartedActivity()).setup();
        SetFragmentActivity addresses = page.get();
        RecyclerView list = addresses.findViewById(R.id.recyclerView);
        // One seeded address, shown as province, city, district and detail separated by spaces.
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("浙江省 杭州市 西湖区 文三路90号", text(row(list, 0), R.id.tv_addr));

        // a new address, its region picked from city2.json
        addresses.findViewById(R.id.btn_add).performClick();
        AddEmailActivity add = next(addresses, AddEmailActivity.class);
        // Submitting the blank form only toasts 请填写完整 and does not send anything.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.et_addr).performClick();
        // Tapping the address field starts ProvinceCityActivity, which loads city2.json. The three
        // item clicks pick the fourth province, then the second city and the third district, each
        // list refilled by the previous choice. The picker finishes on the district, and its
        // result is handed back with the same intent, which Robolectric needs in order to match
        // the request.
        Intent pick = shadowOf(add).getNextStartedActivity();
        ProvinceCityActivity region = Robolectric.buildActivity(ProvinceCityActivity.class, pick).setup().get();
        ((ListView) region.findViewById(R.id.lv_province)).performItemClick(null, 3, 3);
        ((ListView) region.findViewById(R.id.lv_city)).performItemClick(null, 1, 1);
        ((ListView) region.findViewById(R.id.lv_area)).performItemClick(null, 2, 2);
        assertTrue(region.isFinishing());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        // The picked region is written into the field as three names joined by spaces.
        assertEquals("广东省 深圳市 南山区", text(add, R.id.et_addr));
        ((EditText) add.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) add.findViewById(R.id.et_tel)).setText("13700002222");
        ((EditText) add.findViewById(R.id.et_xxdz)).setText("科技园南路8号");
        add.findViewById(R.id.btn_submit).performClick();
        StandIn.await(add::isFinishing);
        // The new address is the store's second entry; it carries the picked district's code as
        // areaId and the city by name.
        JsonObject added = standIn.server.store.all("addresses").get(1).getAsJsonObject();
        assertEquals("440305", added.get("areaId").getAsString());
        assertEquals("深圳市", added.get("city").getAsString());

        // back on the list a tap on it edits it; its region stays
        page.pause().resume();
        StandIn.await(() -> list.getAdapter().getItemCount() == 2);
        // Tapping a row opens the same form in edit mode, filled in from the record, so the detail
        // field is waited for before it is changed.
        row(list, 1).performClick();
        AddEmailActivity edit = next(addresses, AddEmailActivity.class);
        EditText detail = edit.findViewById(R.id.et_xxdz);
        StandIn.await(() -> detail.getText().length() > 0);
        assertEquals("王芳", text(edit, R.id.et_name));
        detail.setText("科技园南路10号");
        edit.findViewById(R.id.btn_submit).performClick();
        StandIn.await(edit::isFinishing);
        // added is the object read from the store before the edit, so these asserts rely on the
        // update changing that stored record. The area the form was loaded with is sent back
        // unchanged.
        assertEquals("科技园南路10号", added.get("detail").getAsString());
        assertEquals("南山区", added.get("area").getAsString());

        // 删除 the first one
        row(list, 0).findViewById(R.id.tv_del).performClick();
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("王芳", standIn.server.store.all("addresses").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void agreementShowsTheProtocol() {
        SetActivity set = settings();
        set.findViewById(R.id.ll_agreement).performClick();
        SetFragmentActivity agreement = next(set, SetFragmentActivity.class);
        assertEquals("注册协议", text(agreement, R.id.tv_title));
        WebView web = agreement.findViewById(R.id.webView);
        // The agreement is loaded as HTML data with a base URL rather than from a URL. The assert
        // on width="100%" checks that the markup is sized to the view's width.
        StandIn.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("用户注册协议"));
        assertTrue(html.contains("width=\"100%\""));
    }

    @Test
    public void cancellingTheAccountAsksFirst() {
        SetActivity set = settings();
        // Cancelling the account first shows a dialog with the review warning; confirming it only
        // dismisses the dialog, and nothing is read from the store afterwards.
        set.findViewById(R.id.tv_zhuxiao).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("注销审核期间禁止登录账号,请确认是否提交注销流程？", text(ask.getWindow().getDecorView(), R.id.ensure_title_text_view));
        ask.findViewById(R.id.confirm_text_view).performClick();
        assertFalse(ask.isShowing());
    }
}
