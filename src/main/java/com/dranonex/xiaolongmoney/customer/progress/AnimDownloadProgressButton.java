/*
 * Each setter stores its value and calls invalidate, so the next frame repaints the background,
 * the optional fill and the label from the current state. setProgressText sets the progress and
 * the label in one call.
 */
package com.dranonex.xiaolongmoney.customer.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Download button: a rounded background, in DOWNLOADING state the progress fill over it, and
 * its current text centred.
 */
public class AnimDownloadProgressButton extends View {
    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;

    private static final int COLOR_MAIN = 0xFFFF9000;
    private static final int COLOR_BACK = 0xFFFFE0B2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = NORMAL;
    private float progress;
    private int maxProgress = 100;
    private CharSequence currentText = "";

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamps into 0..maxProgress; with a max of 100, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public void setProgressText(String text, float progress) {
        setProgress(progress);
        // Uses the clamped value, so the text and the fill agree; with progress 45 of 200, the
        // label is the prefix followed by 22.5%.
        setCurrentText(text + String.format(Locale.US, "%.1f%%", this.progress * 100f / maxProgress));
    }

    public void setCurrentText(CharSequence text) {
        currentText = text;
        invalidate();
    }

    public CharSequence getCurrentText() {
        return currentText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(state == DOWNLOADING ? COLOR_BACK : COLOR_MAIN);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (state == DOWNLOADING) {
            canvas.save();
            // Clipping a second full-size round rect, rather than drawing a narrower one, keeps
            // the left end rounded and leaves the right edge straight at the progress point; at
            // width 300 and 40 of 100, it fills 120 px.
            canvas.clipRect(0, 0, getWidth() * progress / maxProgress, getHeight());
            paint.setColor(COLOR_MAIN);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        paint.setColor(state == DOWNLOADING ? 0xFF333333 : 0xFFFFFFFF);
        // Baseline that centres the text vertically: ascent is negative, so subtracting the
        // average of descent and ascent moves the baseline below the middle by half the glyph
        // height.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(currentText.toString(), getWidth() / 2f, y, paint);
    }
}
