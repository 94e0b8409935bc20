/*
 * Draws a clock face made of a thin gray circular track, a gradient arc over the minutes elapsed
 * in the hour, and hour and minute hands drawn from the view center. All paints and the arc bounds
 * are built once, on the first layout. onDraw draws nothing until gradientPaint exists, so nothing
 * appears before that first layout. setTime stores the hour and minute and calls invalidate, so
 * the next onDraw uses the new values.
 */
package com.obveza.colorwidgets.iwidget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ClockView extends View {

    private Path progressPath;
    private Path trackPath;
    private Paint gradientPaint;
    private Paint trackPaint;
    private RectF bounds;

    private int hour;
    private int minute;
    private Paint hourHandPaint;
    private Paint minuteHandPaint;

    public ClockView(Context context) {
        super(context);
        initPaths();
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaths();
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths();
    }

    private void initPaths() {
        progressPath = new Path();
        trackPath = new Path();
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gradientPaint != null) {
            progressPath.reset();
            trackPath.reset();
            // Angle 0 points to three o'clock and angles grow clockwise, so starting at -90 starts
            // the arc at twelve. At minute 15 the sweep is 90 degrees and the arc ends at three
            // o'clock.
            progressPath.arcTo(bounds, -90, minute * 6, true);
            // The track covers only the rest of the circle. At minute 15 it starts at 0 and sweeps
            // 270 degrees. At minute 0 the progress arc is empty and the track is a full 360
            // degrees.
            trackPath.arcTo(bounds, minute * 6 - 90, 360 - minute * 6, true);
            canvas.drawPath(trackPath, trackPaint);
            canvas.drawPath(progressPath, gradientPaint);

            // getWidth()/4 is integer division, done before the result becomes a float.
            float hourRadius = getWidth()/4;
            // The hour hand turns half a degree per minute, so 720 minutes make one turn and hours
            // past 12 wrap around. For 3:30, (180+30)/2 gives 105 degrees from twelve, which is 15
            // degrees past three o'clock. The integer division drops the half degree when the
            // minute total is odd.
            canvas.drawLine(getWidth()/2, getHeight()/2, getWidth()/2 + (float)(hourRadius * Math.cos(Math.toRadians((hour*60 + minute)/2 - 90))), getHeight()/2 + (float)(hourRadius * Math.sin(Math.toRadians((hour*60 + minute)/2 - 90))), hourHandPaint);
            float minuteRadius = getWidth()/3;
            // The minute hand uses the same minute*6 angle as the arc, so it points at the arc's
            // leading end.
            canvas.drawLine(getWidth()/2, getHeight()/2, getWidth()/2 + (float)(minuteRadius * Math.cos(Math.toRadians(minute * 6 - 90))), getHeight()/2 + (float)(minuteRadius * Math.sin(Math.toRadians(minute * 6 - 90))), minuteHandPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs only once, so a later size change does not rebuild the gradient or the bounds.
        if (gradientPaint == null) {
            gradientPaint = createPaint();
            // The gradient runs top to bottom over the height at first layout. MIRROR reflects it
            // beyond that range.
            Shader shader = new LinearGradient(0, 0, 0, getHeight(), Color.parseColor("#0fc5a5"), Color.parseColor("#0b98d9"), Shader.TileMode.MIRROR);
            gradientPaint.setShader(shader);
            gradientPaint.setStrokeWidth(4);

            trackPaint = createPaint();
            trackPaint.setColor(Color.parseColor("#EDEDED"));
            trackPaint.setStrokeWidth(1);

            hourHandPaint = createPaint();
            hourHandPaint.setColor(Color.parseColor("#0fc5a5"));
            hourHandPaint.setStrokeWidth(6);

            minuteHandPaint = createPaint();
            minuteHandPaint.setColor(Color.parseColor("#CECECE"));
            minuteHandPaint.setStrokeWidth(4);

            // Both sides come from the width, so the arc stays circular: a square inset 20 px from
            // the left and top, even when the height differs.
            bounds = new RectF(20, 20, getWidth() - 20, getWidth() - 20);
        }
    }

    public void setTime(int hours, int minutes) {
        minute = minutes;
        hour = hours;
        invalidate();
    }
}
