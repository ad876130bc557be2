/*
 * Draws a partial white hexagon outline whose traced length follows a fractional progress value,
 * where each whole unit is one side. setProgress rebuilds the path and requests a redraw, and
 * onDraw only strokes the stored path. Its geometry depends on mRadius from onMeasure, so a
 * progress set before the first measure is built with radius 0.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AnimatedHexagonView extends View {

    private Paint mPaint;
    private Path mHexagonPath;
    private int mWidth;
    private int mHeight;
    private int mRadius;
    private static final int RING_WIDTH = 30;
    private static final int SIDE_COUNT = 6;

    public AnimatedHexagonView(Context context) {
        super(context);
        init();
    }

    public AnimatedHexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedHexagonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mHexagonPath = new Path();
    }

    /**
     * The whole part of progress is the number of complete sides, traced from the upper-left
     * vertex through 60-degree steps. The fraction then extends the line partway along the next
     * side. For example, 2.5 joins the vertices at -120, -60 and 0 degrees, then runs halfway
     * toward the one at 60 degrees. Values past 6 wrap around, because the angles are periodic.
     */
    private void calculatePath(float progress) {
        mHexagonPath.reset();
        int intProgress = (int) progress;
        float quotProgress = progress - intProgress;
        double angle;
        double sideAngle = 2 * Math.PI / SIDE_COUNT;
        // The vertex circle is inset by RING_WIDTH, so the 30-pixel stroke, centred on the path,
        // stays inside the circle of radius mRadius. With mRadius 100, vertices lie 70 pixels from
        // the centre (100, 100), and the first is at about (65, 39.4).
        float radiusToBand = mRadius - RING_WIDTH;
        // first vertex sits at -120 degrees (upper left)
        double startAngle = -2 * Math.PI / 3;
        for (int i = 0; i <= intProgress; i++) {
            angle = startAngle + sideAngle * i;
            float x = (float) Math.cos(angle) * radiusToBand + mRadius;
            float y = (float) Math.sin(angle) * radiusToBand + mRadius;
            if (i == 0) {
                mHexagonPath.moveTo(x, y);
            } else {
                mHexagonPath.lineTo(x, y);
            }
        }
        double angleOfProgress = startAngle + sideAngle * intProgress;
        float xCurProgress = (float) Math.cos(angleOfProgress) * radiusToBand + mRadius;
        float yCurProgress = (float) Math.sin(angleOfProgress) * radiusToBand + mRadius;

        double angleOfProgressNext = startAngle + sideAngle * (intProgress + 1);
        float xNextProgress = (float) Math.cos(angleOfProgressNext) * radiusToBand + mRadius;
        float yNextProgress = (float) Math.sin(angleOfProgressNext) * radiusToBand + mRadius;
        // Linear interpolation between the current and next vertex. A fraction of 0 adds a
        // zero-length segment, and 0.5 ends at the side's midpoint.
        float x = xCurProgress + quotProgress * (xNextProgress - xCurProgress);
        float y = yCurProgress + quotProgress * (yNextProgress - yCurProgress);
        mHexagonPath.lineTo(x,
                y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(RING_WIDTH);
        canvas.drawPath(mHexagonPath, mPaint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The radius comes from the height alone, and the centre is (mRadius, mRadius). The
        // hexagon is therefore placed as if the view were a square whose side is the height.
        mRadius = mHeight / 2;
    }

    public void setProgress(float progress) {
        calculatePath(progress);
        Log.d("ANIMATED", "Countdown = " + progress);
        invalidate();
    }
}
