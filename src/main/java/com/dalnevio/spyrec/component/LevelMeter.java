/*
 * Draws a horizontal level meter of 32 px bars on a 34 px pitch, split into green, yellow and red
 * zones. onMeasure fixes the width, then derives the segment count and the zone bounds at 70% and
 * 90% of that count. setLevel and setMax turn level over max into a count of lit segments and
 * invalidate the view, so onDraw paints lit segments in bright colours and the rest in dim ones.
 */
package com.dalnevio.spyrec.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class LevelMeter
  extends View
{
  private int max = 100;
  private int level = 0;
  private int segmentCount = 15;
  private int greenEnd = 30;
  private int yellowEnd = 40;
  /**
   * Number of segments to light. It is computed from segmentCount only when setLevel or setMax
   * runs, so a later onMeasure that changes the count does not update it.
   */
  private int litSegments = 0;
  /**
   * Gap before the first bar. onMeasure recentres it only when the width is exact.
   */
  private int leftMargin = 5;
  private int measuredWidth;
  private int measuredHeight;
  private Paint greenPaint;
  private Paint grayPaint;
  private Paint yellowPaint;
  private Paint darkYellowPaint;
  private Paint redPaint;
  private Paint darkRedPaint;
  
  public LevelMeter(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaints();
  }
  
  public LevelMeter(Context context)
  {
    super(context);
    initPaints();
  }
  
  private void initPaints()
  {
    this.greenPaint = new Paint();
    this.greenPaint.setColor(Color.GREEN);
    
    this.grayPaint = new Paint();
    this.grayPaint.setColor(Color.GRAY);
    
    this.yellowPaint = new Paint();
    this.yellowPaint.setColor(Color.YELLOW);
    
    this.darkYellowPaint = new Paint();
    this.darkYellowPaint.setColor(0xFF808000);
    
    this.redPaint = new Paint();
    this.redPaint.setColor(Color.RED);
    
    this.darkRedPaint = new Paint();
    this.darkRedPaint.setColor(0xFF800000);
  }
  
  public int getLevel()
  {
    return this.level;
  }
  
  public int getMax()
  {
    return this.max;
  }
  
  /**
   * Each zone is painted bright up to litSegments and dim after that, with the split index clamped
   * into the zone. With 10 segments, zone bounds 7 and 9, and 8 lit, this draws seven green, one
   * yellow, one dark yellow and one dark red bar.
   */
  protected void onDraw(Canvas canvas)
  {
    int i;
    if (this.litSegments < this.greenEnd) {
      i = this.litSegments;
    } else {
      i = this.greenEnd;
    }
    for (int j = 0; j < i; j++) {
      canvas.drawRect(this.leftMargin + j * 34, 7.0F, this.leftMargin + j * 34 + 32, 23.0F, this.greenPaint);
    }
    for (int j = i; j < this.greenEnd; j++) {
      canvas.drawRect(this.leftMargin + j * 34, 7.0F, this.leftMargin + j * 34 + 32, 23.0F, this.grayPaint);
    }
    if (this.litSegments < this.yellowEnd) {
      i = this.litSegments;
    } else {
      i = this.yellowEnd;
    }
    // Raising i to the zone start keeps the lit loop empty. The dim loop then covers the whole
    // yellow zone when fewer than greenEnd segments are lit.
    if (i < this.greenEnd) {
      i = this.greenEnd;
    }
    for (int j = this.greenEnd; j < i; j++) {
      canvas.drawRect(this.leftMargin + j * 34, 7.0F, this.leftMargin + j * 34 + 32, 23.0F, this.yellowPaint);
    }
    for (int j = i; j < this.yellowEnd; j++) {
      canvas.drawRect(this.leftMargin + j * 34, 7.0F, this.leftMargin + j * 34 + 32, 23.0F, this.darkYellowPaint);
    }
    if (this.litSegments < this.segmentCount) {
      i = this.litSegments;
    } else {
      i = this.segmentCount;
    }
    if (i < this.yellowEnd) {
      i = this.yellowEnd;
    }
    for (int j = this.yellowEnd; j < i; j++) {
      canvas.drawRect(this.leftMargin + j * 34, 7.0F, this.leftMargin + j * 34 + 32, 23.0F, this.redPaint);
    }
    for (int j = i; j < this.segmentCount; j++) {
      canvas.drawRect(this.leftMargin + j * 34, 7.0F, this.leftMargin + j * 34 + 32, 23.0F, this.darkRedPaint);
    }
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
    // The margin centres whole 34 px cells: width 300 gives (290 % 34) / 2 = 9.
    if (widthMode == View.MeasureSpec.EXACTLY)
    {
      this.leftMargin = ((widthSize - 10) % 34 / 2);
      this.measuredWidth = widthSize;
    }
    else
    {
      this.measuredWidth = (this.leftMargin * 2 + this.segmentCount * 34);
      // The natural width is capped to the parent's limit.
      if (widthMode == View.MeasureSpec.AT_MOST) {
        this.measuredWidth = Math.min(this.measuredWidth, widthSize);
      }
    }
    // The height never exceeds 30 px, which covers the bars drawn from y 7 to 23.
    if (heightMode == View.MeasureSpec.UNSPECIFIED) {
      this.measuredHeight = 30;
    } else {
      this.measuredHeight = Math.min(30, heightSize);
    }
    setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    
    // The segment count and zone bounds follow the measured width. An exact width of 300 gives
    // margin 9, then (300 - 18) / 34 = 8 segments, green up to 5 and yellow up to 7.
    this.segmentCount = ((this.measuredWidth - this.leftMargin * 2) / 34);
    this.greenEnd = (this.segmentCount * 7 / 10);
    this.yellowEnd = (this.segmentCount * 9 / 10);
  }
  
  public void setLevel(int level)
  {
    this.level = level;
    // Integer division truncates, so 15 segments at level 50 of 100 light 7.
    this.litSegments = (this.segmentCount * level / this.max);
    Log.v(getClass().getName(), String.format("Level: %d(%d) of %d(%d)", level, this.litSegments, this.max, this.segmentCount));
    invalidate();
  }
  
  public void setMax(int max)
  {
    // A zero max becomes 1, so neither this division nor the one in setLevel divides by zero.
    if (max == 0) {
      max = 1;
    }
    this.max = max;
    this.litSegments = (this.level * this.segmentCount / max);
    invalidate();
  }
}
