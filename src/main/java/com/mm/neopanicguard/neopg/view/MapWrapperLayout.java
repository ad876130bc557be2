/*
 * FrameLayout that shows down and move touches to an optional listener before dispatching them
 * normally. The listener cannot consume events: its return value is ignored and children still
 * receive every event.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperLayout extends FrameLayout {

  private OnTouchListener onTouchListener;

  public MapWrapperLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        if (onTouchListener != null) {
          onTouchListener.onTouch(this, event);
        }
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  public void setTouchListener(OnTouchListener onTouchListener) {
    this.onTouchListener = onTouchListener;
  }
}
