/*
 * The constructor reads the begin and end times; the setters have to be called before show, which
 * reads them. show builds the dialog in code: a bar with 取消 and 确定 above five NumberPickers.
 * mSelected holds the picked time, and the wheels only display it. Turning any wheel calls
 * onPicked, which rebuilds a time from all the wheels, keeps it within the range and has
 * showSelected reset the range and value of every wheel. 确定 passes mSelected's milliseconds to the
 * Callback.
 */
package com.health.zc.commonlibrary.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.health.zc.commonlibrary.R;

import java.util.Calendar;

/**
 * A bottom dialog of year, month and day wheels (and hour and minute with precise time) kept
 * between the begin and end dates given; 确定 hands the picked time to the Callback.
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context mContext;
    private final Callback mCallback;
    /**
     * The two may come in either order, because clamp and showSelected take the smaller and the
     * larger of them.
     */
    private final long mBeginTime, mEndTime;
    private final Calendar mSelected = Calendar.getInstance();
    /**
     * In order: year, month 1 to 12, day, hour and minute; the last two are hidden when precise
     * time is off.
     */
    private final NumberPicker[] mPickers = new NumberPicker[5];
    private boolean mCancelable = true, mCanShowPreciseTime = true, mScrollLoop = true, mCanShowAnim = true;

    /** Dates as "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; one that can't be read counts as now. */
    public CustomDatePicker(Context context, Callback callback, String beginDateStr, String endDateStr) {
        mContext = context;
        mCallback = callback;
        // str2Long gives null for text it can't read, and orNow turns that into the current time.
        mBeginTime = orNow(DateFormatUtils.str2Long(beginDateStr));
        mEndTime = orNow(DateFormatUtils.str2Long(endDateStr));
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
    }

    /** Whether the wheels run round from their last value to their first. */
    public void setScrollLoop(boolean scrollLoop) {
        mScrollLoop = scrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    /** Opens the dialog on dateStr (kept within the range). */
    public void show(String dateStr) {
        // An opening date outside the range moves to the nearer end of it.
        mSelected.setTimeInMillis(clamp(orNow(DateFormatUtils.str2Long(dateStr))));
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(mContext);
        TextView cancel = new TextView(mContext);
        cancel.setText("取消");
        cancel.setPadding(padding, padding, padding, padding);
        // Cancel closes the dialog without calling the Callback.
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView confirm = new TextView(mContext);
        confirm.setText("确定");
        confirm.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setOnClickListener(v -> {
            // The time passed on has always been through clamp, so it lies within the range.
            mCallback.onTimeSelected(mSelected.getTimeInMillis());
            dialog.dismiss();
        });
        bar.addView(cancel);
        // This empty spacer takes all the spare width and pushes 确定 to the right edge.
        bar.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);

        LinearLayout wheels = new LinearLayout(mContext);
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i] = new NumberPicker(mContext);
            // Blocking descendant focus keeps a wheel's text field from taking focus, so the
            // values can be turned but not typed in.
            mPickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mPickers[i].setOnValueChangedListener((picker, oldVal, newVal) -> onPicked());
            // The year, month and day wheels always show.
            mPickers[i].setVisibility(i < 3 || mCanShowPreciseTime ? View.VISIBLE : View.GONE);
            wheels.addView(mPickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Must run after the loop, because it sets all five pickers.
        showSelected();

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        root.addView(bar);
        root.addView(wheels);
        dialog.setContentView(root);
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCancelable);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mCanShowAnim) window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }

    /** A wheel turned: the day is cut to the month's length and the time kept within the range. */
    private void onPicked() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        // The day is set to 1 first so the month's length can be read before the day goes in;
        // setting 31 with February straight away would roll over into March.
        picked.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1,
                mCanShowPreciseTime ? mPickers[3].getValue() : 0, mCanShowPreciseTime ? mPickers[4].getValue() : 0);
        // For example, with 31 on the day wheel and the month turned to April, the day becomes 30.
        picked.set(Calendar.DAY_OF_MONTH, Math.min(mPickers[2].getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // A time before the begin snaps to the begin, and showSelected then moves the wheels to
        // match.
        mSelected.setTimeInMillis(clamp(picked.getTimeInMillis()));
        showSelected();
    }

    private void showSelected() {
        Calendar begin = Calendar.getInstance(), end = Calendar.getInstance();
        begin.setTimeInMillis(Math.min(mBeginTime, mEndTime));
        end.setTimeInMillis(Math.max(mBeginTime, mEndTime));
        int[] min = {begin.get(Calendar.YEAR), 1, 1, 0, 0};
        // The wheels limit only the year to the range's years, and the day to the length of the
        // selected month; anything finer is held by clamp rather than by the wheel ranges.
        int[] max = {end.get(Calendar.YEAR), 12, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        int[] value = {mSelected.get(Calendar.YEAR), mSelected.get(Calendar.MONTH) + 1,
                mSelected.get(Calendar.DAY_OF_MONTH), mSelected.get(Calendar.HOUR_OF_DAY), mSelected.get(Calendar.MINUTE)};
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i].setMinValue(min[i]);
            mPickers[i].setMaxValue(max[i]);
            mPickers[i].setWrapSelectorWheel(mScrollLoop);
            // setValue does not call the value-changed listener, so resetting the wheels here does
            // not start onPicked again.
            mPickers[i].setValue(value[i]);
        }
    }

    private long clamp(long time) {
        // Takes the smaller and the larger of the two times as the bounds, so a begin given after
        // the end still makes a valid range.
        return Math.max(Math.min(mBeginTime, mEndTime), Math.min(Math.max(mBeginTime, mEndTime), time));
    }

    private static long orNow(Long time) {
        return time == null ? System.currentTimeMillis() : time;
    }
}
