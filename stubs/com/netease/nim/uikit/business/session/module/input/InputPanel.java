/*
 * Stand-in for NIM UIKit's chat input panel (an IM kit, not rebuilt). It fills the screen's
 * messageActivityBottomLayout with a text box, a "+" that shows the actions and a send button.
 * Send wraps the text, with the consultation's ids and the sender's role, as a message attachment,
 * hands it to ModuleProxy.sendMessage and, when that takes it, delivers it to the message
 * observers as the IM server does with a sent message.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.List;

/**
 * Builds its text box, "+" and send buttons in code inside the screen's bottom layout, shows the
 * actions in a plain four-column grid, and turns Send into an outgoing message for the screen's
 * proxy, without the emoji and voice controls of the kit's panel.
 */
public class InputPanel {
    /** the attachment's message type of a typed text */
    public static final int MSG_TYPE_TEXT = 1;

    private Container container;
    private final List<BaseAction> actions;
    private final EditText messageEditText;
    private final GridLayout actionsLayout;
    private long serviceId;
    private long memberId;
    private String doctorId;
    private int rose;

    public InputPanel(Container container, View view, List<BaseAction> actions) {
        this.container = container;
        this.actions = actions;
        Context context = view.getContext();
        ViewGroup bottom = view.findViewById(context.getResources().getIdentifier("messageActivityBottomLayout", "id", context.getPackageName()));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        messageEditText = new EditText(context);
        messageEditText.setHint("输入消息");
        row.addView(messageEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(v -> toggleActions());
        row.addView(more);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        row.addView(send);
        panel.addView(row);

        actionsLayout = new GridLayout(context);
        actionsLayout.setColumnCount(4);
        actionsLayout.setVisibility(View.GONE);
        for (BaseAction action : actions) {
            action.setContainer(container);
            TextView item = new TextView(context);
            item.setText(action.getTitle());
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            item.setPadding(16, 16, 16, 16);
            item.setOnClickListener(v -> action.onClick());
            actionsLayout.addView(item);
        }
        panel.addView(actionsLayout);
        bottom.addView(panel);
    }

    public void setCustomization(SessionCustomization customization) {
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setRose(int rose) {
        this.rose = rose;
    }

    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        for (BaseAction action : actions) action.setContainer(container);
    }

    private void toggleActions() {
        if (actionsLayout.getVisibility() == View.VISIBLE) {
            collapse(false);
        } else {
            actionsLayout.setVisibility(View.VISIBLE);
            container.proxy.onInputPanelExpand();
        }
    }

    private void send() {
        String text = messageEditText.getText().toString().trim();
        if (text.isEmpty()) return;
        JsonObject body = new JsonObject();
        body.addProperty("serviceId", serviceId);
        body.addProperty("memberId", memberId);
        body.addProperty("doctorId", doctorId);
        body.addProperty("rose", rose);
        body.addProperty("msgType", MSG_TYPE_TEXT);
        body.addProperty("content", text);
        String json = body.toString();
        IMMessage message = new IMMessage(send -> json, MsgDirectionEnum.Out);
        if (container.proxy.sendMessage(message)) {
            messageEditText.setText("");
            NIMClient.getService(MsgServiceObserve.class).deliverReceiveMessage(Collections.singletonList(message));
        }
    }

    /** hides the actions and the keyboard */
    public void collapse(boolean immediately) {
        // The flag is ignored, so the actions and keyboard always hide at once, whereas the kit's
        // panel delays the hide unless it is asked to hide immediately.
        actionsLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) messageEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    /** the picker and camera that would answer here are not rebuilt: no result reaches the panel */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This does nothing here because this panel holds no voice recorder or pending callbacks,
     * which the kit's panel releases when it is destroyed.
     */
    public void onDestroy() {
    }
}
