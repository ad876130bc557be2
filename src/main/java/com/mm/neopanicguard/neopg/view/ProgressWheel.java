package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mm.neopanicguard.neopg.R;

/**
 * A ring with a bar of progress degrees (0 to 360) and a text in the middle. progress and the
 * text may be changed from any thread; a message to spinHandler redraws on the main thread.
 * While isSpinning, each redraw moves the bar on by SPIN_STEP degrees.
 */
public class ProgressWheel extends View {

    private static final int SPIN_STEP = 10;
    private static final int SPIN_DELAY_MS = 20;

    int progress = 0;
    boolean isSpinning = false;
    private String text = "";

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    Handler spinHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            if (isSpinning) {
                progress = (progress + SPIN_STEP) % 360;
                sendEmptyMessageDelayed(0, SPIN_DELAY_MS);
            }
        }
    };

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(ContextCompat.getColor(context, R.color.light_gray));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(ContextCompat.getColor(context, R.color.red_alert));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setColor(ContextCompat.getColor(context, R.color.dark_gray));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * Empties the wheel and redraws it.
     */
    public void resetCount() {
        progress = 0;
        setText("0%");
        spinHandler.removeMessages(0);
        spinHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getPaddingLeft() + size - inset, getPaddingTop() + size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        float textY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), textY, textPaint);
    }
}
