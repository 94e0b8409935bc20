package com.obveza.colorwidgets.iwidget.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import com.obveza.colorwidgets.iwidget.icon.model.IconPath;
import com.obveza.colorwidgets.iwidget.icon.model.IconSet;

import java.util.ArrayList;

/**
 * Builds tinted drawables from the SVG path data of icon.json, for the icon tab and the
 * countdown and day-counter widgets.
 */
public class DrawableFactory {

    // A five-pointed star in a 24 x 24 viewport, shown when a widget has no icon of its own.
    private static final String DEFAULT_ICON = "M12,2L14.9,8.6L22,9.3L16.6,14L18.2,21L12,17.3L5.8,21L7.4,14L2,9.3L9.1,8.6Z";

    /**
     * Returns null when there are no paths or none of them can be parsed. The stored icon keeps
     * only its paths, so the viewport is the bounds of the paths themselves.
     */
    public static Drawable createIcon(Context context, ArrayList<IconPath> iconPaths, int color) {
        IconDrawable drawable = parse(iconPaths, color);
        if (drawable == null) {
            return null;
        }
        RectF bounds = new RectF();
        RectF one = new RectF();
        // The viewport is the union of every path's bounds. A path spanning 2..10 and one spanning
        // 8..20 give 2..20, so the icon fills the drawable without its source padding.
        for (int i = 0; i < drawable.paths.size(); i++) {
            drawable.paths.get(i).computeBounds(one, true);
            if (i == 0) bounds.set(one);
            else bounds.union(one);
        }
        // A lone straight line has zero width or height. draw divides by both, so such an icon is
        // refused here.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return null;
        }
        drawable.viewport = bounds;
        return drawable;
    }

    public static Drawable createDefaultIcon(Context context, int color) {
        IconPath star = new IconPath();
        star.data = DEFAULT_ICON;
        ArrayList<IconPath> paths = new ArrayList<>();
        paths.add(star);
        IconDrawable drawable = parse(paths, color);
        // DEFAULT_ICON must stay valid path data. Otherwise parse returns null and this line
        // throws.
        drawable.viewport = new RectF(0, 0, 24, 24);
        return drawable;
    }

    /**
     * The icon in its own size viewport, white, with an intrinsic size of px for the icon tab.
     */
    public static Drawable createIconDrawable(Context context, IconSet iconSet, int px) {
        IconDrawable drawable = parse(iconSet.paths, Color.WHITE);
        if (drawable == null) {
            return null;
        }
        // A size of 0 or less falls back to the same 24 x 24 viewport as DEFAULT_ICON.
        int size = iconSet.size > 0 ? iconSet.size : 24;
        drawable.viewport = new RectF(0, 0, size, size);
        drawable.intrinsicSize = px;
        return drawable;
    }

    private static IconDrawable parse(ArrayList<IconPath> iconPaths, int color) {
        if (iconPaths == null) {
            return null;
        }
        IconDrawable drawable = new IconDrawable(color);
        for (IconPath iconPath : iconPaths) {
            if (iconPath == null || iconPath.data == null || iconPath.data.isEmpty()) continue;
            Path path;
            try {
                path = PathParser.createPathFromPathData(iconPath.data);
            } catch (RuntimeException e) {
                continue;
            }
            float opacity = 1f;
            if (iconPath.opacity != null && !iconPath.opacity.isEmpty()) {
                opacity = Float.parseFloat(iconPath.opacity);
            }
            // paths and opacities grow together, so index i of one always belongs to index i of
            // the other.
            drawable.paths.add(path);
            // Opacity is clamped to 0..1, so "1.5" draws fully opaque and "-0.2" draws nothing.
            drawable.opacities.add(Math.max(0f, Math.min(1f, opacity)));
        }
        return drawable.paths.isEmpty() ? null : drawable;
    }

    /**
     * Draws its paths filled in one colour, the viewport scaled to fit the bounds and centred.
     */
    private static class IconDrawable extends Drawable {
        final ArrayList<Path> paths = new ArrayList<>();
        final ArrayList<Float> opacities = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int color;
        RectF viewport;
        /**
         * -1 is Drawable's "no intrinsic size". Only createIconDrawable sets a real one.
         */
        int intrinsicSize = -1;
        int alpha = 255;

        IconDrawable(int color) {
            this.color = color;
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (b.isEmpty()) return;
            // The scale fits the viewport inside the bounds. A 24 x 24 viewport in 96 x 48 bounds
            // scales by 2 and leaves 24 px free on each side.
            float scale = Math.min(b.width() / viewport.width(), b.height() / viewport.height());
            canvas.save();
            // Read these calls bottom up. The viewport centre moves to the origin, is scaled, then
            // lands on the centre of the bounds.
            canvas.translate(b.exactCenterX(), b.exactCenterY());
            canvas.scale(scale, scale);
            canvas.translate(-viewport.centerX(), -viewport.centerY());
            for (int i = 0; i < paths.size(); i++) {
                // setColor also resets the alpha, so it must come before setAlpha for every path.
                paint.setColor(color);
                // Colour alpha, path opacity and setAlpha multiply. For example, 255 x 0.5 x 128 /
                // 255 gives 64.
                paint.setAlpha(Math.round(Color.alpha(color) * opacities.get(i) * alpha / 255f));
                canvas.drawPath(paths.get(i), paint);
            }
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return intrinsicSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return intrinsicSize;
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter sits on the one shared paint, so it tints every path.
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Always translucent, since the area around the paths stays clear and opacities can be
            // partial.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
