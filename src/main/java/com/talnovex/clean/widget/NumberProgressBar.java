/*
 * Custom View that sizes its height to fit the bar or the text, whichever is taller. On every draw
 * it splits the width into the reached bar, the percent label and the unreached bar. The setters
 * clamp or store values and invalidate, so onDraw always works from max > 0 and 0 <= progress <=
 * max.
 */
package com.talnovex.clean.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress bar that draws the reached part, the percentage as text and the unreached
 * part on one line.
 */
public class NumberProgressBar extends View {

    /**
     * setMax keeps this above zero, so onDraw can divide by it.
     */
    private int max = 100;
    private int progress = 0;
    /**
     * These are ARGB colours; the label starts in the reached colour.
     */
    private int reachedBarColor = 0xFF3498DB;
    private int unreachedBarColor = 0xFFCCCCCC;
    private int progressTextColor = 0xFF3498DB;

    /**
     * 2dp and 3dp, fixed at construction; textOffset is the gap on each side of the label.
     */
    private final float barHeight;
    private final float textOffset;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = dp(2f);
        textOffset = dp(3f);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero or a negative value is ignored. Example: with progress at 80, setMax(50) gives max
        // 50 and progress 50.
        if (max > 0) {
            this.max = max;
            if (progress > max) {
                progress = max;
            }
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are clamped.
     */
    public void setProgress(int progress) {
        // Example: with max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressTextColor(int color) {
        this.progressTextColor = color;
        invalidate();
    }

    public void setReachedBarColor(int color) {
        this.reachedBarColor = color;
        invalidate();
    }

    public void setUnreachedBarColor(int color) {
        this.unreachedBarColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the taller of the bar and the text line, rounded up, plus vertical
        // padding. resolveSize then honours an EXACTLY or AT_MOST spec from the parent.
        int wanted = (int) Math.ceil(Math.max(barHeight, textPaint.descent() - textPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float width = right - left;
        if (width <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // The percent is an integer, rounded down: progress 33 of max 200 gives 3300 / 200 = 16,
        // so the label is "16%".
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        // This is the bar length left once the label and its two gaps are taken off; it is never
        // negative.
        float barSpace = Math.max(0f, width - textWidth - 2 * textOffset);
        // Example: with width 300, a label 30 wide and gaps of 3, barSpace is 264, so progress 50
        // of 100 ends the reached part 132 past left.
        float reachedEnd = left + barSpace * progress / max;

        if (reachedEnd > left) {
            barPaint.setColor(reachedBarColor);
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2,
                    barPaint);
        }
        // At progress 0 there is no reached bar, so the label starts right at left with no gap.
        float textStart = reachedEnd + (progress > 0 ? textOffset : 0);
        textPaint.setColor(progressTextColor);
        canvas.drawText(text, textStart,
                centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // At 100%, textStart + textWidth + textOffset works out to exactly right, so no unreached
        // bar is drawn.
        if (unreachedStart < right) {
            barPaint.setColor(unreachedBarColor);
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right,
                    centerY + barHeight / 2, barPaint);
        }
    }
}
