package com.flask.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library's ColorPickerView (not served here): a wheel of colour
 * dots in `density` rings, hue by angle and saturation by ring; a touch selects the nearest dot and
 * tells the listener.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE {FLOWER}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private float selectedX = -1, selectedY = -1;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    /**
     * Calls the visitor with each dot's centre, radius and colour; ring 0 is the white centre.
     */
    private void forEachDot(DotVisitor visitor) {
        float half = getWidth() / 2f;
        float step = half / (density + 0.5f);
        for (int ring = 0; ring <= density; ring++) {
            int count = ring == 0 ? 1 : ring * 6;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                float x = half + (float) (Math.cos(angle) * ring * step);
                float y = half - (float) (Math.sin(angle) * ring * step);
                float hue = (float) Math.toDegrees(angle);
                int color = Color.HSVToColor(new float[]{hue, (float) ring / density, 1f});
                visitor.visit(x, y, step * 0.45f, color);
            }
        }
    }

    private interface DotVisitor {
        void visit(float x, float y, float radius, int color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        forEachDot((x, y, radius, color) -> {
            paint.setColor(color);
            canvas.drawCircle(x, y, radius, paint);
        });
        if (selectedX >= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(selectedX, selectedY, getWidth() / (2f * density), paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float[] best = {Float.MAX_VALUE};
        forEachDot((x, y, radius, color) -> {
            float d = (x - event.getX()) * (x - event.getX()) + (y - event.getY()) * (y - event.getY());
            if (d < best[0]) {
                best[0] = d;
                selectedX = x;
                selectedY = y;
                selectedColor = color;
            }
        });
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
