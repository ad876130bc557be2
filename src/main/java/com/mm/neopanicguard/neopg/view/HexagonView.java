/*
 * Fills a hexagon with the remotely configured main colour. onMeasure sizes a full-view rectangle
 * and builds the hexagon path, and onDraw clips the canvas to that path before filling the
 * rectangle, so only the hexagon shows. The colour is read again on every draw.
 */
package com.mm.neopanicguard.neopg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mm.neopanicguard.neopg.RemoteConfig_;

public class HexagonView extends View {

  private Paint mPaint;
  private Path mHexagonPath;
  private int mRadius;
  private Rect mRect;

  public HexagonView(Context context) {
    super(context);
    init();
  }

  public HexagonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HexagonView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    mPaint = new Paint();
    mHexagonPath = new Path();
    mRect = new Rect();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    mRect.set(0, 0, width, height);
    // The radius is half the height, with the centre at (mRadius, mRadius), so the hexagon fits a
    // square whose side is the height.
    mRadius = height / 2;
    calculatePath();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setColor(Color.TRANSPARENT);
    canvas.drawPaint(mPaint);
    // The clip limits the rectangle fill below to the hexagon's interior.
    canvas.clipPath(mHexagonPath);
    canvas.save();

    mPaint.setColor(RemoteConfig_.getInstance_(getContext()).getMainColor());
    canvas.drawRect(mRect, mPaint);
  }

  /**
   * Six vertices are placed at 60-degree steps, starting at angle 0, the rightmost point, which
   * gives flat top and bottom edges. For a height of 100 they are (100, 50), (75, 93.3), (25,
   * 93.3), (0, 50), (25, 6.7) and (75, 6.7). Filling closes the contour back to the first vertex.
   */
  private void calculatePath() {
    double angle = 0d;
    mHexagonPath.reset();
    for (int i = 0; i < 6; i++) {
      float x = (float) Math.cos(angle) * mRadius + mRadius;
      float y = (float) Math.sin(angle) * mRadius + mRadius;
      if (i == 0) {
        mHexagonPath.moveTo(x, y);
      } else {
        mHexagonPath.lineTo(x, y);
      }
      angle += Math.PI / 3;
    }
  }
}
