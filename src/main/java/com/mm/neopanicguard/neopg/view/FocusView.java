/*
 * Tutorial overlay that paints a gradient over the whole view and then redraws a snapshot of one
 * target view at its on-screen spot, framed by a nine-patch highlight. setFocusView records the
 * target's position and drawing-cache bitmap and triggers a redraw, and onDraw consumes that
 * state. The bounds of both drawables are set lazily on first use, detected by a bottom of 0, and
 * never recomputed. A later setFocusView with a different target therefore keeps the first
 * highlight frame and background size.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.mm.neopanicguard.neopg.R;

public class FocusView extends View {

    private int statusBarHeight;
    private GradientDrawable bgDrawable;
    private NinePatchDrawable highLightDrawable;
    private Bitmap viewCache;
    private Paint viewCachePaint;
    private Rect focusRect;
    private Rect innerNinePatchRect;

    public FocusView(final Context context) {
        super(context);
        init();
    }


    public FocusView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public FocusView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public FocusView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        // Clears the will-not-draw flag, so onDraw is called for this view.
        setWillNotDraw(false);

        bgDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.tutorial_bg_gradient);
        highLightDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.tutorial_highlight);

        viewCachePaint = new Paint();
        focusRect = new Rect();
        innerNinePatchRect = new Rect();

        statusBarHeight = 0;
        // The platform's status-bar height dimension is looked up by name. If it is not found, the
        // offset stays 0 and focus rectangles are used unshifted.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    public void setFocusView(View view) {
        // The global visible rect includes the status bar, so both edges are shifted up by its
        // height. This lines the rect up with this view's coordinates when the overlay begins just
        // below the status bar.
        view.getGlobalVisibleRect(focusRect);
        focusRect.top = focusRect.top - statusBarHeight;
        focusRect.bottom = focusRect.bottom - statusBarHeight;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The drawing-cache bitmap belongs to the target view, which must be built before this
        // call returns. It is drawn as-is on every onDraw.
        viewCache = view.getDrawingCache();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bgBounds = bgDrawable.getBounds();
        // A bottom of 0 means the bounds were never set, so the gradient is sized to the current
        // view once. After that it keeps those bounds even if the view resizes.
        if (bgBounds.bottom == 0) {
            bgDrawable.mutate().setBounds(0, 0, getWidth(), getHeight());
        }
        bgDrawable.draw(canvas);

        if (viewCache != null) {
            Rect highLightBounds = highLightDrawable.getBounds();
            if (highLightBounds.bottom == 0) {
                highLightDrawable.mutate();
                // The nine-patch padding is its inner content inset, so the bounds grow outward by
                // it, leaving the content area exactly over focusRect. For example, padding of 10
                // on each side with focusRect (50, 100, 250, 180) gives bounds (40, 90, 260, 190).
                highLightDrawable.getPadding(innerNinePatchRect);
                highLightDrawable.setBounds(
                        focusRect.left - innerNinePatchRect.left,
                        focusRect.top - innerNinePatchRect.top,
                        focusRect.right + innerNinePatchRect.right,
                        focusRect.bottom + innerNinePatchRect.bottom
                );
            }
            // The snapshot is drawn before the highlight, so the frame lies on top of the copied
            // view.
            canvas.drawBitmap(viewCache, focusRect.left, focusRect.top, viewCachePaint);
            highLightDrawable.draw(canvas);
        }
    }
}
