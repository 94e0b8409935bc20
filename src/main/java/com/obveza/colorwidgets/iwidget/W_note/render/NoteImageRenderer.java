/*
 * Draws a note widget as a bitmap in three sizes: 512x512, 1087x512 and 800x800. Each render
 * method fills the canvas white and has drawBackground paint the header band and avatar and set
 * the font. It then draws a dotted divider at y 147, the title, the content and a relative date,
 * and clips the corners to a 60-px radius. Content goes on one line, or is wrapped by
 * drawWrappedText once it passes a length limit. One Paint carries through all steps, so typeface,
 * style and color persist from step to step, and shader, path effect and xfermode are cleared
 * after use.
 */
package com.obveza.colorwidgets.iwidget.W_note.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_pin.render.PinWidgetRenderer;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.util.ArrayList;

public class NoteImageRenderer {
    public static Bitmap renderSmall(Context context, WidgetConfig config) {
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // drawBackground may set the typeface on this paint, and that typeface stays in effect for
        // all text drawn afterwards.
        drawBackground(context, canvas, paint, config, 512);

        // 画线
        paint.setColor(Color.parseColor("#e2e2e3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        // Dashes of 2 px on and 13 px off; with 6-px round caps, each dash shows as a dot about 8
        // px long, one every 15 px.
        paint.setPathEffect(new DashPathEffect(new float[]{2, 13}, 0));
        Path path = new Path();
        path.moveTo(8, 147);
        path.lineTo(512 - 8, 147);
        canvas.drawPath(path, paint);
        // Cleared so that later drawing with this paint is not dashed.
        paint.setPathEffect(null);

        // 画标题
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);
        String title = config.getTitle();
        // A title over 20 chars keeps its first 18 plus "...", 21 chars in all; the limit counts
        // UTF-16 chars, not pixels.
        if (title.length() > 20) {
            title = title.substring(0, 18) + "...";
        }
        // Title baseline at y 247, 100 px below the divider.
        canvas.drawText(title, 55, 100 + 147, paint);

        // 画正文
        paint.setColor(Color.parseColor("#858589"));
        // Content over 20 chars is wrapped into at most 2 rows starting at y 310; shorter content
        // goes on one line at y 307.
        if (config.getContent().length() > 20) {
            drawWrappedText(canvas, paint, 2, 512, config.getContent());
        } else {
            canvas.drawText(config.getContent(), 55, 160 + 147, paint);
        }

        // 画时间
        canvas.drawText(WidgetUtils.formatRelativeDate(context, config.getTime()), 55, 306 + 147, paint);

        // The mask bitmap starts fully transparent, and the rounded rectangle drawn into it marks
        // the pixels to keep.
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(rounded);
        // Forces full alpha so that the mask is opaque inside the rectangle.
        paint.setAlpha(255);
        maskCanvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), 60, 60, paint);
        // DST_IN keeps the note's pixels only where the mask is opaque, so the corners outside the
        // 60-px radius become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(rounded, 0, 0, paint);
        paint.setXfermode(null);
        return bitmap;
    }

    /**
     * Sets the font on the shared paint, then draws the 135-px header band and the avatar over the
     * white canvas.
     */
    private static void drawBackground(Context context, Canvas canvas, Paint paint, WidgetConfig config, int width) {
        if (config.getFont() != null && !config.getFont().isEmpty()) {
            // The font value is a file name under assets/fonts; Typeface.createFromAsset throws if
            // that asset is absent.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + config.getFont());
            paint.setTypeface(typeface);
        }
        // The header color is read under the key named by the bg_color string resource and
        // defaults to white; white, whether stored or defaulted, selects the yellow gradient
        // instead of a white band.
        int bg = config.getColor(context.getString(R.string.bg_color), Color.WHITE);
        if (bg == Color.WHITE) {
            int[] colors = new int[]{Color.parseColor("#f8d849"), Color.parseColor("#f0be41")};
            float[] positions = new float[]{0.0f, 1.0f};
            LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, 132.0f, colors, positions, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            canvas.drawRect(new Rect(0, 0, width, 132), paint);

            int[] stripColors = new int[]{Color.parseColor("#f0bd40"), Color.parseColor("#d6a02b")};
            // The gradient spans y 0 to 3, but the strip lies at y 132 to 135, so CLAMP fills the
            // whole strip with the second color.
            gradient = new LinearGradient(0.0f, 0.0f, 0.0f, 3.0f, stripColors, positions, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            canvas.drawRect(new Rect(0, 132, width, 135), paint);
            paint.setShader(null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bg);
            canvas.drawRect(new Rect(0, 0, width, 135), paint);
        }
        Bitmap avatar = null;
        if (config.getAvatar() != null && !config.getAvatar().isEmpty()) {
            // The avatar value is an image file path; the file is decoded at full size and passed
            // through PinWidgetRenderer.cropCircle.
            avatar = PinWidgetRenderer.cropCircle(BitmapFactory.decodeFile(config.getAvatar()));
        }
        if (avatar != null) {
            // Scaled into a 100x100 box at (40, 17), inside the header band.
            canvas.drawBitmap(avatar, null, new Rect(40, 17, 140, 117), null);
        }
    }

    /**
     * Draws the content from x 55 in rows 50 px apart, starting at baseline y 310. It fills each
     * row with whole words up to lineWidth - 80 px, and ends the last allowed row with "..." when
     * words remain.
     */
    private static void drawWrappedText(Canvas canvas, Paint paint, int maxLines, int lineWidth, String content) {
        ArrayList<String> pieces = new ArrayList<>();
        for (String word : content.split("\\s+")) {
            // A word wider than a row, as in text written without spaces, is cut into pieces that
            // leave room for the ellipsis
            int fit;
            // breakText returns how many leading chars fit; Math.max forces at least one, so each
            // pass shortens the word and the loop ends even when a single char is wider than the
            // space.
            while ((fit = Math.max(1, paint.breakText(word, true, lineWidth - 80 - paint.measureText(" ..."), null))) < word.length()) {
                pieces.add(word.substring(0, fit));
                word = word.substring(fit);
            }
            pieces.add(word);
        }
        String[] words = pieces.toArray(new String[0]);
        Rect rect = new Rect();
        StringBuilder builder = new StringBuilder();
        int row = 0;
        // Example: with maxLines 2 and lineWidth 512, rows sit at y 310 and 360, and each row may
        // be up to 432 px wide.
        for (int j = 0; j < words.length; j++) {
            StringBuilder candidate = new StringBuilder(builder);
            candidate.append(words[j]);
            paint.getTextBounds(candidate.toString(), 0, candidate.length(), rect);
            if (rect.width() > lineWidth - 80) {
                // On the last allowed row, what already fits is drawn followed by "...", and the
                // remaining words are dropped.
                if (row >= maxLines - 1) {
                    canvas.drawText(builder.toString() + "...", 55, row * 50 + 310, paint);
                    break;
                } else {
                    canvas.drawText(builder.toString(), 55, row * 50 + 310, paint);
                    row += 1;
                    builder.delete(0, builder.length());
                    // the last word moved to a new line is drawn there
                    if (j == words.length - 1) {
                        canvas.drawText(words[j], 55, row * 50 + 310, paint);
                    }
                }
            } else if (j == words.length - 1) {
                // The final word is appended and its row drawn here, because no later pass would
                // draw it.
                builder.append(words[j]);
                canvas.drawText(builder.toString(), 55, row * 50 + 310, paint);
            }
            // Each word, including one just moved to a fresh row, joins the builder with a
            // trailing space, so later measurements include the spaces between words.
            builder.append(words[j]);
            builder.append(" ");
        }
    }

    /**
     * Same steps as renderSmall on a 1087-px-wide canvas, with text size 39 and a 45-char limit: a
     * longer title is cut to 44 chars plus "...", and longer content wraps into 2 rows of up to
     * 1007 px.
     */
    public static Bitmap renderWide(Context context, WidgetConfig config) {
        Bitmap bitmap = Bitmap.createBitmap(1087, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawBackground(context, canvas, paint, config, 1087);

        // 画线
        paint.setColor(Color.parseColor("#e2e2e3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setPathEffect(new DashPathEffect(new float[]{2, 13}, 0));
        Path path = new Path();
        path.moveTo(8, 147);
        path.lineTo(1087 - 8, 147);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);

        // 画标题
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(39);
        paint.setColor(Color.BLACK);
        String title = config.getTitle();
        if (title.length() > 45) {
            title = title.substring(0, 44) + "...";
        }
        canvas.drawText(title, 55, 100 + 147, paint);

        // 画正文
        paint.setColor(Color.parseColor("#858589"));
        if (config.getContent().length() > 45) {
            drawWrappedText(canvas, paint, 2, 1087, config.getContent());
        } else {
            canvas.drawText(config.getContent(), 55, 160 + 147, paint);
        }

        // 画时间
        canvas.drawText(WidgetUtils.formatRelativeDate(context, config.getTime()), 55, 306 + 147, paint);

        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(rounded);
        paint.setAlpha(255);
        maskCanvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), 60, 60, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(rounded, 0, 0, paint);
        paint.setXfermode(null);
        return bitmap;
    }

    /**
     * Same steps on an 800x800 canvas with a 33-char limit: a longer title is cut to 31 chars plus
     * "...", and longer content wraps into up to 8 rows at y 310 to 660.
     */
    public static Bitmap renderSquare(Context context, WidgetConfig config) {
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawBackground(context, canvas, paint, config, 800);

        // 画线
        paint.setColor(Color.parseColor("#e2e2e3"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setPathEffect(new DashPathEffect(new float[]{2, 13}, 0));
        Path path = new Path();
        path.moveTo(8, 147);
        path.lineTo(800 - 8, 147);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);

        // 画标题
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(39);
        paint.setColor(Color.BLACK);
        String title = config.getTitle();
        if (title.length() > 33) {
            title = title.substring(0, 31) + "...";
        }
        canvas.drawText(title, 55, 100 + 147, paint);

        // 画正文
        paint.setColor(Color.parseColor("#858589"));
        if (config.getContent().length() > 33) {
            // Eight rows end at baseline 660, which is why the date below sits 288 px lower than
            // in the other sizes, at y 741.
            drawWrappedText(canvas, paint, 8, 800, config.getContent());
        } else {
            canvas.drawText(config.getContent(), 55, 160 + 147, paint);
        }

        // 画时间
        canvas.drawText(WidgetUtils.formatRelativeDate(context, config.getTime()), 55, 306 + 147 + 288, paint);

        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(rounded);
        paint.setAlpha(255);
        maskCanvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), 60, 60, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(rounded, 0, 0, paint);
        paint.setXfermode(null);
        return bitmap;
    }

}
