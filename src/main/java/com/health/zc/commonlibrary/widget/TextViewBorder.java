/*
 * Draws the normal text first, then strokes a rounded rectangle along the view's edges in the
 * current text colour, so a colour state list on the text changes the border too.
 */
package com.health.zc.commonlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text with a thin rounded border in its own text colour, used as a small outlined button. */
public class TextViewBorder extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TextViewBorder(Context context) {
        this(context, null);
    }

    public TextViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp wide, that is, density pixels.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is 4 dp.
        float half = paint.getStrokeWidth() / 2, radius = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(getCurrentTextColor());
        // A stroke is centred on its path, so the rectangle is inset by half the stroke width;
        // without the inset, half the line would fall outside the view and be cut off.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
