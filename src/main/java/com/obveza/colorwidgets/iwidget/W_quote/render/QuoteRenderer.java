package com.obveza.colorwidgets.iwidget.W_quote.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

/**
 * Renders the quote widget into fixed-size bitmaps: 512x512, 1087x512 and 800x800, each clipped to
 * corners of radius 60.
 */
public class QuoteRenderer {
    /**
     * A null config gives white, so text falls back to white rather than failing.
     */
    private static int getConfigInt(WidgetConfig config, String key) {
        if (config == null) return Color.WHITE;
        return config.getColor(key , Color.WHITE);
    }
    /**
     * Creates a bitmap for a quote widget
     * @param context Context used for resources and assets
     * @param config Widget configuration
     * @return Bitmap containing the quote widget UI
     */
    public static Bitmap createQuoteBitmap(Context context, WidgetConfig config) {
        // Create bitmap for drawing
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // Each call draws into a new ARGB_8888 bitmap, so the paint state set below never leaks
        // between calls.
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Set font if specified
        String fontName = config.getFont();
        // An empty or null font name keeps the default typeface; a name is resolved under the
        // assets "fonts/" folder.
        if (fontName != null && !fontName.isEmpty()) {
            mPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        }

        // Draw background
        drawBackground(context, canvas, 512, 512, mPaint, 1, config);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(40);
        // This paint is copied into a TextPaint inside drawQuoteText, so colour and size must be
        // set before that call.
        mPaint.setColor(getConfigInt(config, context.getString( R.string.tv_color)));

        drawQuoteText(canvas, mPaint, config . getQuote(), config . getAuthor(), 512, 512);

        // Clip the result to rounded corners
        mPaint.setColor(Color.BLACK);
        // The mask only needs alpha: black opaque inside the rounded rectangle, transparent at the
        // corners.
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(mask);
        // Alpha is reset to 255 so the mask is fully opaque whatever alpha the text colour left on
        // the paint.
        mPaint.setAlpha(255);
        maskCanvas.drawRoundRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), 60f, 60f, mPaint);
        // DST_IN keeps the drawn pixels only where the mask is opaque, cutting the four corners to
        // transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0f, 0f, mPaint);
        // The xfermode is cleared so the paint does not keep compositing with DST_IN.
        mPaint.setXfermode(null);
        
        return bitmap;
    }
    
    /**
     * layout is the layout number: 1 square-small, 2 wide, 3 large.
     */
    private static void drawBackground(Context context, Canvas canvas, int width, int height, Paint mPaint, int layout, WidgetConfig config) {
        if (config != null) {
            // Get background color from config
            int bgColor = config.getColor(context.getString(R.string.bg_color), Color.WHITE);
            
            // Try to load background image if it exists
            Bitmap bgImage = null;
            if (config.getBgImage() != null && !config.getBgImage().isEmpty()) {
                // Check if image is for this widget layout
                String imagePath = config.getBgImage();
                String widgetColorKey = context.getString(R.string.bg_color);
                
                // A stored image is used only when its path contains the bg colour key followed by
                // this layout number, e.g. key + "2" for the wide layout.
                if (imagePath.contains(widgetColorKey + layout)) {
                    bgImage = BitmapFactory.decodeFile(imagePath);
                }
            }
            
            // Draw background image or gradient
            if (bgImage != null) {
                // Draw image background
                canvas.drawBitmap(bgImage, null, new Rect(0, 0, width, height), null);
            } else if (bgColor != Color.WHITE) { // Use WHITE as default/unset color
                // Draw solid color background
                canvas.drawColor(bgColor);
            } else {
                // White counts as "no colour chosen", so a user who picks pure white gets the
                // theme background instead.
                WidgetUtils.drawThemeBackground(canvas,  width,  height,  config, mPaint) ;
 
            }
        } else {
            // Default white background if no config
            canvas.drawColor(Color.WHITE);
        }
    }
    
    private static void drawQuoteText(Canvas canvas, Paint mPaint, String quote, String author, int width, int height) {
        TextPaint textPaint = new TextPaint(mPaint);
        textPaint.setShadowLayer(1f, 0f, 1f, Color.GRAY);
        // The text block is 40px narrower than the bitmap, which with the centring below leaves
        // 20px on each side.
        int textWidth = canvas.getWidth() - 40; // Margin

        // Create quote text with author
        String fullQuoteText = quote + "\n\n" + author;
        // A null quote or author is concatenated as the text "null".
        StaticLayout textLayout = new StaticLayout(
                fullQuoteText,
                textPaint,
                textWidth,
                Layout.Alignment.ALIGN_CENTER,
                1f,
                0f,
                false
        );

        int textHeight = textLayout.getHeight();
        int x = (width - textWidth) / 2;
        // The block is centred vertically and then pushed 30px down; text taller than the bitmap
        // starts above the top edge and is clipped.
        int y = (height - textHeight) / 2 + 30;

        // Draw the quote text
        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();
        
        mPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public static Bitmap createQuoteBitmapWide(Context context, WidgetConfig config) {
        // Create bitmap for drawing
        Bitmap bitmap = Bitmap.createBitmap(1087, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only logs; the wide layout renders the same whether or not a widget id is set.
        if (config.getIdWidget() > 0)
            Log.i("TAG", "Exist");
        // Set font if specified
        String fontName = config.getFont();
        if (fontName != null && !fontName.isEmpty()) {
            mPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        }

        // Draw background
        drawBackground(context, canvas, 1087, 512, mPaint, 2, config);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(40);
        mPaint.setColor(getConfigInt(config, context.getString( R.string.tv_color)));

        drawQuoteText(canvas, mPaint, config . getQuote(), config . getAuthor(), 1087, 512);

        // Clip the result to rounded corners
        mPaint.setColor(Color.BLACK);
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(mask);
        mPaint.setAlpha(255);
        maskCanvas.drawRoundRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), 60f, 60f, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0f, 0f, mPaint);
        mPaint.setXfermode(null);
        
        return bitmap;
    }
    
    public static Bitmap createQuoteBitmapSquare(Context context, WidgetConfig config) {
        // Create bitmap for drawing
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Set font if specified
        String fontName = config.getFont();
        if (fontName != null && !fontName.isEmpty()) {
            mPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        }

        // Draw background
        drawBackground(context, canvas, 800, 800, mPaint, 3, config);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(45);
        mPaint.setColor(getConfigInt(config, context.getString( R.string.tv_color)));

        drawQuoteText(canvas, mPaint, config . getQuote(), config . getAuthor(), 800, 800);

        // Clip the result to rounded corners
        mPaint.setColor(Color.BLACK);
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(mask);
        mPaint.setAlpha(255);
        maskCanvas.drawRoundRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), 60f, 60f, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0f, 0f, mPaint);
        mPaint.setXfermode(null);
        
        return bitmap;
    }
}
