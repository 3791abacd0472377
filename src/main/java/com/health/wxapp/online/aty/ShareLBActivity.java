/*
 * Shares a lecture (the "demand" extra) through the system share sheet: its title and its link.
 */
package com.health.wxapp.online.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.health.wxapp.online.bean.LectureRoom;
import com.health.zc.commonlibrary.utils.FormatUtils;

/**
 * Opens the system chooser with a plain-text message and then closes at once, so it shows no
 * screen of its own. The subject is the lecture's title, and the text is the title and the share
 * link on two lines. FormatUtils.checkEmpty wraps each field before it goes in. With no demand
 * extra, the activity only finishes.
 */
public class ShareLBActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LectureRoom demand = (LectureRoom) getIntent().getSerializableExtra("demand");
        if (demand != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, FormatUtils.checkEmpty(demand.getTitle()));
            send.putExtra(Intent.EXTRA_TEXT, FormatUtils.checkEmpty(demand.getTitle()) + "\n" + FormatUtils.checkEmpty(demand.getShareUrl()));
            startActivity(Intent.createChooser(send, "分享"));
        }
        finish();
    }
}
