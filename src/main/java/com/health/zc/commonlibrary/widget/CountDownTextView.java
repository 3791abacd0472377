/*
 * startCountDown replaces any running CountDownTimer, and a non-null timer is how the rest of the
 * class tells that a count is running. Each tick writes prefix, time and suffix into the text.
 * When the count ends, the timer is cleared, the normal text returns and the listener is called.
 * While a count runs, performClick refuses clicks unless countDownClickable is set, and detaching
 * from the window stops the count unless closeKeepCountDown is set. Set the options before
 * startCountDown, because onTick reads them on every tick.
 */
package com.health.zc.commonlibrary.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A "send code" text button: startCountDown shows prefix + seconds left + suffix each second, then
 * the normal text again and calls the finish listener.
 */
public class CountDownTextView extends AppCompatTextView {

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    private String normalText = "", countDownPrefix = "", countDownSuffix = "";
    /**
     * All three are false by default: the count stops on detach, clicks are refused while it runs
     * and the time shows as plain seconds.
     */
    private boolean closeKeepCountDown, countDownClickable, showFormatTime;
    private OnCountDownFinishListener finishListener;
    private CountDownTimer timer;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView setNormalText(String normalText) {
        this.normalText = normalText;
        // During a count the new text is only stored, and it appears when the count ends or is
        // stopped.
        if (timer == null) setText(normalText);
        return this;
    }

    public CountDownTextView setCountDownText(String prefix, String suffix) {
        countDownPrefix = prefix;
        countDownSuffix = suffix;
        return this;
    }

    /** With false the count stops when the view leaves its window (its page closes). */
    public CountDownTextView setCloseKeepCountDown(boolean keep) {
        closeKeepCountDown = keep;
        return this;
    }

    /** With false a click does nothing while the count runs. */
    public CountDownTextView setCountDownClickable(boolean clickable) {
        countDownClickable = clickable;
        return this;
    }

    /** With true the time left shows as mm:ss, else as seconds. */
    public CountDownTextView setShowFormatTime(boolean showFormatTime) {
        this.showFormatTime = showFormatTime;
        return this;
    }

    public CountDownTextView setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        finishListener = listener;
        return this;
    }

    public void startCountDown(long seconds) {
        // Cancelling first keeps a single timer running; the cancelled timer does not reach
        // onFinish, so the listener is not called for it.
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the first tick shows the full count: 59,980 ms left gives (59980 +
                // 999) / 1000 = 60.
                long left = (millisUntilFinished + 999) / 1000;
                // With the mm:ss format, 125 seconds shows as "02:05".
                String time = showFormatTime ? String.format(Locale.CHINA, "%02d:%02d", left / 60, left % 60) : String.valueOf(left);
                setText(countDownPrefix + time + countDownSuffix);
            }

            @Override
            public void onFinish() {
                // The field is cleared before the listener runs, so clicks work again and the
                // listener can start a new count.
                timer = null;
                setText(normalText);
                if (finishListener != null) finishListener.onFinish();
            }
        }.start();
    }

    @Override
    public boolean performClick() {
        // Returning false reports the click as unhandled, and the click listener is not called.
        if (timer != null && !countDownClickable) return false;
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The finish listener is not called when the count stops this way.
        if (timer != null && !closeKeepCountDown) {
            timer.cancel();
            timer = null;
            setText(normalText);
        }
    }
}
