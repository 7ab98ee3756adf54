// Stand-in for com.wang.avi.AVLoadingIndicatorView (the AVLoadingIndicatorView library, not served by any registry): three pulsing balls only.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * Draws three balls side by side in the indicator color; each grows and shrinks in turn.
 * Redraws itself while attached to a window.
 */
public class AVLoadingIndicatorView extends View {
    /** Length of one pulse, in milliseconds. */
    static final long PERIOD = 750;
    /** Delay between the pulses of two neighbouring balls. */
    static final long BALL_DELAY = 120;
    static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only this constructor exists here, so unlike the library the view cannot be inflated from a
     * layout.
     */
    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Only the ball pulse is drawn, whatever the name.
     */
    public void setIndicator(String indicatorName) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = 4;
        float radius = (Math.min(getWidth(), getHeight()) - spacing * 2) / 6f;
        if (radius <= 0) {
            return;
        }
        float x = getWidth() / 2f - 2 * radius - spacing;
        float y = getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            float phase = ((now + PERIOD - i * BALL_DELAY) % PERIOD) / (float) PERIOD;
            // 1 at the start of a pulse, down to 0.3 in the middle, back to 1
            float scale = 0.3f + 0.7f * Math.abs(1f - 2f * phase);
            canvas.drawCircle(x + i * (2 * radius + spacing), y, radius * scale, paint);
        }
        postInvalidateDelayed(FRAME_DELAY);
    }
}
