/*
 * Draws a white circle and, on top of it, a green tick whose length follows progress from 0 (no
 * tick) to 1 (complete). setChecked either jumps progress straight to its end value or animates it
 * over ANIMATION_DURATION milliseconds, redrawing on each frame. The tick is two strokes: the
 * short leg grows with progress, and the long leg is added only after progress passes 0.5.
 */
package io.pelradex.sdk.utils.views.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check box whose tick is drawn in, optionally animated.
 */
public class SmoothCheckBox extends View {

    private static final long ANIMATION_DURATION = 300;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    /**
     * 0 means no tick and 1 a full tick. Values in between come only from the animator.
     */
    private float progress;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        circlePaint.setColor(Color.WHITE);
        tickPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;

        if (!animate) {
            progress = checked ? 1 : 0;
            invalidate();

            return;
        }

        // Animating from the current progress means a toggle made during an animation continues
        // from wherever the tick is.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, checked ? 1 : 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side is used so the circle and tick fit a view that is not square; drawing
        // stays centred in both axes.
        float size = Math.min(getWidth(), getHeight());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, circlePaint);

        if (progress <= 0) {
            return;
        }

        // The stroke width scales with the view: a 96 px box gives a 12 px stroke.
        tickPaint.setStrokeWidth(size / 8f);
        tick.reset();
        tick.moveTo(getWidth() / 2f - size * 0.25f, getHeight() / 2f);
        // In units of a 100 px box, the short leg starts 25 left of centre and reaches 8 left and
        // 17 below it at progress 1. At progress 0.5 it has reached 16.5 left and 8.5 below.
        tick.lineTo(getWidth() / 2f - size * 0.25f + size * 0.17f * progress, getHeight() / 2f + size * 0.17f * progress);

        if (progress > 0.5f) {
            // In 100 px units, the long leg's end moves from 8 left and 17 below centre at
            // progress 0.5 to 26 right and 17 above centre at progress 1.
            tick.lineTo(getWidth() / 2f - size * 0.08f + size * 0.34f * (progress - 0.5f) * 2, getHeight() / 2f + size * 0.17f - size * 0.34f * (progress - 0.5f) * 2);
        }

        canvas.drawPath(tick, tickPaint);
    }
}
