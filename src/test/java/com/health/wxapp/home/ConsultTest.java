package com.health.wxapp.home;

import static com.health.wxapp.home.PaymentTest.started;
import static com.health.wxapp.home.PaymentTest.text;
import static com.health.wxapp.home.PaymentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.StandIn;
import com.health.wxapp.home.aty.FindDoctorActivity;
import com.health.wxapp.home.aty.OnlineConsultActivity;
import com.health.wxapp.personal.aty.PayActivity;
import com.health.zc.commonlibrary.config.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ConsultTest {
    @Rule
    public StandIn standIn = new StandIn();

    private static OnlineConsultActivity open(Intent intent) {
        OnlineConsultActivity consult = Robolectric.buildActivity(OnlineConsultActivity.class, intent).setup().get();
        GridView members = consult.findViewById(R.id.gv_jzr);
        until(() -> members.getAdapter().getCount() > 1 && members.getChildCount() == members.getAdapter().getCount());
        return consult;
    }

    private static File photo(String name) throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void healthConsultationWithPhotosGoesOnToFindADoctor() throws IOException {
        PrefUtils.getInstance().setHospitalName("示例医院"); // as the hospital picker stores it
        OnlineConsultActivity consult = open(new Intent());
        assertEquals("健康咨询", text(consult.getWindow().getDecorView(), R.id.tv_title));
        GridView members = consult.findViewById(R.id.gv_jzr);
        assertEquals("李小雨", text(members.getChildAt(1), R.id.tv_jzrName));
        members.performItemClick(members.getChildAt(1), 1, 1);
        ((EditText) consult.findViewById(R.id.et_mainSuit)).setText(" 孩子咳嗽一周，夜间加重 ");

        GridView photos = consult.findViewById(R.id.gv_pic);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals("There's no route matched!\n Path = [/uiKit/ImageGridActivity]", ShadowToast.getTextOfLatestToast());
        // what the picker would hand back
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo("throat.jpg").getPath(), photo("chest.jpg").getPath()));
        consult.onActivityResult(0x0010, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_items_path", picked));
        until(() -> photos.getChildCount() == 3);
        photos.getChildAt(0).findViewById(R.id.iv_del).performClick();
        until(() -> photos.getChildCount() == 2);

        consult.findViewById(R.id.btn_next).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = started(consult)) != null);
        JsonArray services = standIn.server.store.all("imServices");
        JsonObject stored = services.get(services.size() - 1).getAsJsonObject();
        assertEquals("【示例医院】孩子咳嗽一周，夜间加重", stored.get("mainsuit").getAsString());
        assertEquals(2, stored.get("memberId").getAsLong());
        JsonArray files = stored.getAsJsonArray("fileUrls");
        assertEquals(1, files.size());
        assertEquals("inqcon/30/chest.jpg", files.get(0).getAsString());
        assertEquals(FindDoctorActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(stored.get("serviceId").getAsLong(), next[0].getLongExtra("serviceId", 0));
        assertEquals(2, next[0].getLongExtra("memberId", 0));
    }

    @Test
    public void consultationWithADoctorIsOrderedAndWaitsForPayment() {
        Intent fromDoctor = new Intent().putExtra("doctorId", 7L).putExtra("inquiryType", 0).putExtra("type", 1);
        ActivityController<OnlineConsultActivity> controller = Robolectric.buildActivity(OnlineConsultActivity.class, fromDoctor).setup();
        OnlineConsultActivity consult = controller.get();
        GridView members = consult.findViewById(R.id.gv_jzr);
        until(() -> members.getChildCount() == 3);
        assertEquals("在线问诊", text(consult.getWindow().getDecorView(), R.id.tv_title));
        ((EditText) consult.findViewById(R.id.et_mainSuit)).setText("头痛三天");
        consult.findViewById(R.id.btn_next).performClick();

        Intent[] pay = new Intent[1];
        until(() -> (pay[0] = started(consult)) != null);
        JsonObject order = standIn.server.store.all("orders").get(0).getAsJsonObject();
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals(order.get("orderNumber").getAsString(), pay[0].getStringExtra("code"));
        assertEquals(7, order.get("doctorId").getAsLong());
        JsonArray services = standIn.server.store.all("imServices");
        assertEquals(services.get(services.size() - 1).getAsJsonObject().get("serviceId"), order.get("serviceId"));

        // back from checkout unpaid: the consultation stays on this screen
        controller.pause().resume();
        until(() -> members.getChildCount() == 3);
        assertFalse(consult.isFinishing());
    }

    @Test
    public void consultationNeedsAMemberAndADescription() {
        OnlineConsultActivity consult = open(new Intent());
        consult.findViewById(R.id.btn_next).performClick();
        assertEquals("请填写病情描述", ShadowToast.getTextOfLatestToast());

        while (standIn.server.store.all("members").size() > 0) standIn.server.store.all("members").remove(0);
        OnlineConsultActivity none = Robolectric.buildActivity(OnlineConsultActivity.class, new Intent()).setup().get();
        GridView members = none.findViewById(R.id.gv_jzr);
        until(() -> members.getChildCount() == 1);
        ((EditText) none.findViewById(R.id.et_mainSuit)).setText("头痛三天");
        none.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择问诊人", ShadowToast.getTextOfLatestToast());
        assertEquals(4, standIn.server.store.all("imServices").size());
    }
}
