package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text until it fits the width. The smallest size any
 * instance needed is kept in TEXT_SIZE, so the rows of a list can share one size.
 */
public class SingleLineTextView extends TextView {

    /**
     * In pixels; -1f until some instance has had to shrink its text.
     */
    public static float TEXT_SIZE = -1f;

    private static final float MIN_TEXT_SIZE_SP = 8f;

    public SingleLineTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        CharSequence text = getTransformationMethod() != null
                ? getTransformationMethod().getTransformation(getText(), this) : getText();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        while (size > minSize && paint.measureText(text, 0, text.length()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        if (size < getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            TEXT_SIZE = TEXT_SIZE == -1f ? size : Math.min(TEXT_SIZE, size);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
