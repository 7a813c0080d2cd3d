/*
 * Horizontal progress bar that draws a translucent pill-shaped track, then over it a filled pill
 * whose width is progress times the view width. setProgress stores any float without clamping and
 * schedules a redraw on the next animation frame, which postInvalidateOnAnimation allows from any
 * thread.
 */
package com.renroro.paper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private int bgColor = Color.parseColor("#33000000");
    private int progressColor = Color.parseColor("#FF8178D1");

    private final Paint paint = new Paint();
    private float progress = 0;
    private final RectF bounds = new RectF();

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A radius of half the height makes both ends fully round.
        float r = getHeight() / 2f;
        paint.setColor(bgColor);
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, r, r, paint);

        // Progress 0.4 on a 500 px view fills 200 px; values outside 0 to 1 are drawn as given.
        float width = getWidth() * progress;
        bounds.set(0, 0, width, getHeight());
        paint.setColor(progressColor);
        canvas.drawRoundRect(bounds, r, r, paint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidateOnAnimation();
    }
}
