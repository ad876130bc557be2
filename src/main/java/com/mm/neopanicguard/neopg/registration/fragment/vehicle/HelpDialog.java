package com.mm.neopanicguard.neopg.registration.fragment.vehicle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A help tip shown just below an anchor view, over a full-screen tinted backdrop. Built fluently:
 * each setter returns the dialog, and show() lays it out.
 */
public class HelpDialog extends Dialog {

    private int layoutResourceId;
    private int backgroundColor = Color.WHITE;
    private int outsideColor = Color.TRANSPARENT;
    private View attachedView;
    private int gravity = Gravity.CENTER_HORIZONTAL;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = false;
    private int marginLeft;
    private int marginRight;

    public HelpDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public HelpDialog setLayoutResourceId(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
        return this;
    }

    public HelpDialog setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public HelpDialog setLocationByAttachedView(View attachedView) {
        this.attachedView = attachedView;
        return this;
    }

    public HelpDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public HelpDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        this.touchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    public HelpDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /**
     * Margins in dp between the tip and the screen edges.
     */
    public HelpDialog setMarginLeftAndRight(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
        return this;
    }

    public HelpDialog setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
        return this;
    }

    @Override
    public void show() {
        float density = getContext().getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(outsideColor);
        View tip = LayoutInflater.from(getContext()).inflate(layoutResourceId, root, false);
        tip.setBackgroundColor(backgroundColor);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                gravity | Gravity.TOP);
        params.leftMargin = Math.round(marginLeft * density);
        params.rightMargin = Math.round(marginRight * density);
        root.addView(tip, params);
        root.setOnClickListener(v -> {
            if (touchOutsideDismiss) {
                dismiss();
            }
        });
        setContentView(root);
        setCanceledOnTouchOutside(touchOutsideDismiss);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.show();
        // The tip's top edge goes just under the anchor, measured in the backdrop's own coordinates.
        if (attachedView != null) {
            root.post(() -> {
                int[] anchor = new int[2];
                int[] origin = new int[2];
                attachedView.getLocationOnScreen(anchor);
                root.getLocationOnScreen(origin);
                params.topMargin = Math.max(0, anchor[1] - origin[1] + attachedView.getHeight());
                tip.setLayoutParams(params);
            });
        }
    }
}
