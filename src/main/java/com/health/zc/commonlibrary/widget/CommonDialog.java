/*
 * Builds one Android dialog whose look is picked by an int type, all from a single shared layout.
 * The constructors only store texts, the type and options. onCreate inflates the layout, shows the
 * block for that type and hides the others, fills its texts, wires its buttons to the inner
 * ClickListener, and then sizes the window. ClickListener routes each tap by view id to one of two
 * callback interfaces. Register the interface that matches the type with setOnClickListener before
 * the user can tap a button.
 */
package com.health.zc.commonlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.health.zc.commonlibrary.R;

/**
 * Texts and options are fixed at construction and applied once in onCreate. Changing fields after
 * the dialog has been created does not refresh the views.
 */
public class CommonDialog extends Dialog {

    /**
     * Each constant picks one branch in onCreate. A type that matches none of them, for example 0,
     * leaves the layout's default visibility and wires no buttons, but setDialogWidth still runs.
     */
    public static final int CONFIRM_TYPE = 1;
    public static final int HINT_TYPE = 2;
    public static final int CONFIRM_WITH_CONTENT_TYPE = 3;
    public static final int REFUSE_TO_SIGN = 4;
    public static final int AGREE_TO_SIGN = 5;
    public static final int EDU = 6;
    public static final int Performance = 7;
    public static final int JUST_ONLY_SHOW_CONFIRM_BUTTON = 8;
    public static final int hasEdit = 9;

    /**
     * Kept separately from the Dialog's own context because onCreate uses it to inflate the layout
     * and setDialogWidth uses it to read display metrics.
     */
    private Context context;
    private String content;
    private String title;
    private String content1;
    private String content2;

    /**
     * Button labels are applied only by the types that have relabelled buttons (1, 3, 4, 5, 9).
     * Constructors that don't take them leave them null.
     */
    private String confirmButtonText;
    private String cancelButtonText;
    /**
     * Only one of these two listeners is used for a given type. Types 1, 3, 6, 7 and 8 call the
     * first one, and types 4, 5 and 9 call the second.
     */
    private ClickListenerInterface clickListenerInterface;
    private ClickListenerInterface2 clickListenerInterface2;

    /**
     * Only the last constructor sets the hint. onCreate applies it to et_reason for AGREE_TO_SIGN
     * and hasEdit.
     */
    private String hint;
    /**
     * Controls whether et_reason is shown for AGREE_TO_SIGN and REFUSE_TO_SIGN. It is false unless
     * the boolean constructor is used.
     */
    private boolean hasReason;

    private int type;

    /**
     * Callback for the layouts without a text field. The listener calls it directly and never
     * dismisses the dialog, so the implementation must close it if needed.
     */
    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();
    }

    /**
     * Callback for the shared "_2" button pair. doConfirm gets the et_reason EditText so the
     * caller can read what was typed.
     */
    public interface ClickListenerInterface2 {

        public void doConfirm(EditText et);

        public void doCancel();
    }

    /**
     * Sets only title and content, which fits HINT_TYPE, EDU, Performance and
     * JUST_ONLY_SHOW_CONFIRM_BUTTON. Any button labels stay null.
     */
    public CommonDialog(Context context, String title, String content, int type) {
        super(context);
        this.context = context;
        this.type = type;
        this.title = title;
        this.content = content;
    }

    /**
     * Has no content. This suits CONFIRM_TYPE, whose branch shows only the title and the two
     * labels.
     */
    public CommonDialog(Context context, String title, String confirmButtonText, String cancelButtonText, int type) {
        super(context);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
        this.type = type;
    }

    public CommonDialog(Context context, String title, String content, String confirmButtonText, String cancelButtonText, int type) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
        this.type = type;
    }

    /**
     * The only constructor that sets hasReason, for the sign types that may show the reason field.
     */
    public CommonDialog(Context context, String title, String confirmButtonText, String cancelButtonText, int type, boolean hasReason) {
        super(context);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
        this.type = type;
        this.hasReason = hasReason;
    }


    /**
     * The only constructor that sets hint. It is used with hasEdit, where the field is always
     * shown, or with AGREE_TO_SIGN.
     */
    public CommonDialog(Context context, String title, String confirmButtonText, String cancelButtonText, int type, String hint) {
        super(context);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
        this.type = type;
        this.hint = hint;
    }

    /**
     * Needed for every type whose buttons call clickListenerInterface. Without it, a tap on those
     * buttons dereferences a null field.
     */
    public void setOnClickListener(ClickListenerInterface clickListener) {
        this.clickListenerInterface = clickListener;
    }

    /**
     * Needed for AGREE_TO_SIGN, REFUSE_TO_SIGN and hasEdit, whose confirm and cancel buttons call
     * clickListenerInterface2.
     */
    public void setOnClickListener(ClickListenerInterface2 clickListener2) {
        this.clickListenerInterface2 = clickListener2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds every variant at once. Each branch below sets all eight top-level
        // blocks so that exactly one of them is visible.
        setContentView(LayoutInflater.from(context).inflate(R.layout.common_ensure_dialog_layout, null));
        if (type == CONFIRM_TYPE) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            // Each button gets its own ClickListener instance. The instances hold no state and
            // tell buttons apart only by view id, so sharing one would behave the same.
            findViewById(R.id.cancel_text_view).setOnClickListener(new ClickListener());
            findViewById(R.id.confirm_text_view).setOnClickListener(new ClickListener());
            ((TextView) findViewById(R.id.ensure_title_text_view)).setText(title);
            TextView cancelTextView = findViewById(R.id.cancel_text_view);
            TextView confirmTextView = findViewById(R.id.confirm_text_view);
            cancelTextView.setText(cancelButtonText);
            confirmTextView.setText(confirmButtonText);
        } else if (type == HINT_TYPE) {
            findViewById(R.id.hint_title_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.content_text_view).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.hint_title_text_view)).setText(title);
            ((TextView) findViewById(R.id.content_text_view)).setText(content);
            // The hint variant has no confirm or cancel buttons. Its close icon cancels the dialog
            // directly, so no listener interface is needed for this type.
            findViewById(R.id.cancel_image_view).setOnClickListener(v -> {
                CommonDialog.this.cancel();
            });
        } else if (type == CONFIRM_WITH_CONTENT_TYPE) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            // Uses its own title, content and button views, separate from CONFIRM_TYPE, so that
            // the content text can appear between the title and the buttons.
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.ensure_title_with_content_text_view)).setText(title);
            ((TextView) findViewById(R.id.confirm_with_content_content_text_view)).setText(content);
            TextView cancelTextView = findViewById(R.id.cancel_with_content_text_view);
            TextView confirmTextView = findViewById(R.id.confirm_with_content_text_view);
            cancelTextView.setOnClickListener(new ClickListener());
            confirmTextView.setOnClickListener(new ClickListener());
            cancelTextView.setText(cancelButtonText);
            confirmTextView.setText(confirmButtonText);
        } else if (type == AGREE_TO_SIGN) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            // AGREE_TO_SIGN, REFUSE_TO_SIGN and hasEdit share confirm_layout_2 and its buttons.
            // They differ only in how et_reason is set up.
            findViewById(R.id.confirm_layout_2).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            findViewById(R.id.cancel_text_view_2).setOnClickListener(new ClickListener());
            findViewById(R.id.confirm_text_view_2).setOnClickListener(new ClickListener());
            ((TextView) findViewById(R.id.tv_ensure_title)).setText(title);
            EditText editText = findViewById(R.id.et_reason);
            // The reason field is shown only when the boolean constructor passed true. Otherwise
            // it is removed from the layout entirely.
            editText.setVisibility(hasReason == true ? View.VISIBLE : View.GONE);
            editText.setHint(hint);
            TextView cancelTextView = findViewById(R.id.cancel_text_view_2);
            TextView confirmTextView = findViewById(R.id.confirm_text_view_2);
            cancelTextView.setText(cancelButtonText);
            confirmTextView.setText(confirmButtonText);
        } else if (type == REFUSE_TO_SIGN) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            findViewById(R.id.cancel_text_view_2).setOnClickListener(new ClickListener());
            findViewById(R.id.confirm_text_view_2).setOnClickListener(new ClickListener());
            ((TextView) findViewById(R.id.tv_ensure_title)).setText(title);
            EditText editText = findViewById(R.id.et_reason);
            // Only visibility is set here. The hint field is not applied to et_reason in this
            // branch.
            editText.setVisibility(hasReason == true ? View.VISIBLE : View.GONE);
            TextView cancelTextView = findViewById(R.id.cancel_text_view_2);
            TextView confirmTextView = findViewById(R.id.confirm_text_view_2);
            cancelTextView.setText(cancelButtonText);
            confirmTextView.setText(confirmButtonText);
        } else if (type == EDU) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout3).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            findViewById(R.id.cancel_text_view3).setOnClickListener(new ClickListener());
            findViewById(R.id.confirm_text_view3).setOnClickListener(new ClickListener());
            // The title text goes into tv_person and the content into tv_content. The buttons keep
            // the labels defined in the layout.
            TextView tv_content1 = findViewById(R.id.tv_person);
            TextView tv_content2 = findViewById(R.id.tv_content);
            tv_content1.setText(title);
            tv_content2.setText(content);
        } else if (type == Performance) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            findViewById(R.id.cancel_text_view4).setOnClickListener(new ClickListener());
            findViewById(R.id.confirm_text_view4).setOnClickListener(new ClickListener());
            ((TextView) findViewById(R.id.tv_content4)).setText(content);
        } else if (type == JUST_ONLY_SHOW_CONFIRM_BUTTON) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.VISIBLE);
            TextView confirmView = findViewById(R.id.confirm_text_view5);
            confirmView.setOnClickListener(new ClickListener());
            // A fixed label replaces confirmButtonText for this type. There is no cancel button,
            // only confirm.
            confirmView.setText("知道了");
            ((TextView) findViewById(R.id.tv_content_5)).setText(content);
        } else if (type == hasEdit) {
            findViewById(R.id.hint_title_layout).setVisibility(View.GONE);
            findViewById(R.id.content_text_view).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout_2).setVisibility(View.VISIBLE);
            findViewById(R.id.confirm_layout3).setVisibility(View.GONE);
            findViewById(R.id.confirm_layout4).setVisibility(View.GONE);
            findViewById(R.id.confirm_with_content_layout).setVisibility(View.GONE);
            findViewById(R.id.only_show_confirm_button_layout4).setVisibility(View.GONE);
            findViewById(R.id.cancel_text_view_2).setOnClickListener(new ClickListener());
            findViewById(R.id.confirm_text_view_2).setOnClickListener(new ClickListener());
            ((TextView) findViewById(R.id.tv_ensure_title)).setText(title);
            EditText editText = findViewById(R.id.et_reason);
            // Unlike the sign types, the field is shown here regardless of hasReason.
            editText.setVisibility(View.VISIBLE);
            editText.setHint(hint);
            TextView cancelTextView = findViewById(R.id.cancel_text_view_2);
            TextView confirmTextView = findViewById(R.id.confirm_text_view_2);
            cancelTextView.setText(cancelButtonText);
            confirmTextView.setText(confirmButtonText);
        }
        // Runs after setContentView, so the window exists and its attributes can be changed before
        // the dialog is first drawn.
        setDialogWidth();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The six if chains are independent, but each id matches at most one of them, so a tap
            // fires exactly one callback. Types 1, 3, 6, 7 and 8 go to clickListenerInterface, and
            // the "_2" pair goes to clickListenerInterface2.
            int id = v.getId();
            if (id == R.id.cancel_text_view) {
                clickListenerInterface.doCancel();
            } else if (id == R.id.confirm_text_view) {
                clickListenerInterface.doConfirm();
            }
            if (id == R.id.cancel_with_content_text_view) {
                clickListenerInterface.doCancel();
            } else if (id == R.id.confirm_with_content_text_view) {
                clickListenerInterface.doConfirm();
            }
            if (id == R.id.cancel_text_view_2) {
                clickListenerInterface2.doCancel();
            } else if (id == R.id.confirm_text_view_2) {
                // Passes et_reason even when it is hidden, for example REFUSE_TO_SIGN with
                // hasReason false. In that case the caller receives a field the user could not
                // type into.
                clickListenerInterface2.doConfirm(findViewById(R.id.et_reason));
            }
            if (id == R.id.cancel_text_view3) {
                clickListenerInterface.doCancel();
            } else if (id == R.id.confirm_text_view3) {
                clickListenerInterface.doConfirm();
            }
            if (id == R.id.cancel_text_view4) {
                clickListenerInterface.doCancel();
            } else if (id == R.id.confirm_text_view4) {
                clickListenerInterface.doConfirm();
            }
            // The single-button variant has no cancel path, so only doConfirm can be reached for
            // this type.
            if (id == R.id.confirm_text_view5) {
                clickListenerInterface.doConfirm();
            }
        }
    }

    /**
     * Makes the window background transparent so that only the inflated layout's own drawing
     * shows. Then it sets the width to 90 percent of the screen and leaves the height as the
     * window already has it.
     */
    private void setDialogWidth() {
        Window win = this.getWindow();
        win.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = win.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The result is truncated toward zero. For example, a screen 1080 pixels wide gives 972.0,
        // so the width is 972 pixels, and 1081 pixels gives 972.9, which becomes 972.
        lp.width = (int) (screenWidth * 0.9); // 设置宽度
        win.setAttributes(lp);
    }
}
