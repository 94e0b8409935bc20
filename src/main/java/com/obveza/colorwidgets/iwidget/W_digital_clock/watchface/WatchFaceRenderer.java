/*
 * Renders a digital watch face into a new bitmap. createWatchFace picks a background image and
 * canvas size from the config's color id, then passes one canvas and one Paint to one of four
 * layout methods, chosen by the config's UI id. Each layout picks one of three hard-coded pixel
 * coordinate sets to match the background size, then draws the time, the date, the battery
 * percentage and several icons, reading the clock and the battery at call time. When the step
 * preference is on, each layout also draws a step count and a calorie figure. The Paint is changed
 * in place, so any colour, size, typeface or alignment left by one draw call carries into the
 * next.
 */
package com.obveza.colorwidgets.iwidget.W_digital_clock.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.StepRecord;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.service.CountStepService;

import java.util.Calendar;

public class WatchFaceRenderer {
    /**
     * Rasterises a resource drawable at its intrinsic pixel size into a new ARGB_8888 bitmap, so
     * it can be drawn with Canvas.drawBitmap and scaled into a target Rect like the asset bitmaps.
     * The bounds must be set before draw, because a drawable paints only inside its bounds.
     */
    private static Bitmap drawableToBitmap(Context context, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Builds a fresh bitmap on every call; nothing is cached between calls. The step counter is
     * read from a static field on CountStepService, not from the config. stepRecord is
     * dereferenced only when the step preference is on.
     */
    public static Bitmap createWatchFace(Context context, WidgetConfig config, StepRecord stepRecord) {
        int watchColorId = config.getWatchColorId();
        // Read once here and passed down, so each layout draws the step and calorie rows only when
        // this preference is true.
        boolean showSteps = AppPrefs.loadBoolean(context, "key_step_service");

        int bgWidth, bgHeight;
        String bgPath;

        // Ids 0 to 2 select backgrounds that differ in width by at most two pixels, and all three
        // share one coordinate set in every layout (the colorId <= 2 branch). Id 3 selects a
        // mid-size background. Every other id falls to the smallest one, which matches the final
        // else branch of the layouts for ids 4 and above.
        switch (watchColorId) {
            case 0:
                bgWidth = 448;
                bgHeight = 800;
                bgPath = "watch/apple_watch_type_1.png";
                break;
            case 1:
                bgWidth = 449;
                bgHeight = 800;
                bgPath = "watch/apple_watch_type_2.png";
                break;
            case 2:
                bgWidth = 450;
                bgHeight = 800;
                bgPath = "watch/apple_watch_type_3.png";
                break;
            case 3:
                bgWidth = 322;
                bgHeight = 572;
                bgPath = "watch/apple_watch_type_4.png";
                break;
            default:
                bgWidth = 260;
                bgHeight = 464;
                bgPath = "watch/apple_watch_type_5.png";
        }

        // The output bitmap has exactly the background's pixel size, so every coordinate in the
        // layout methods is an absolute pixel in this space.
        Bitmap faceBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(faceBitmap);

        // This one Paint is shared by the background step and the layout method; later setters
        // overwrite earlier ones instead of starting fresh.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap backgroundBitmap = WidgetUtils.loadAssetBitmap(context, bgPath);
        // A null source rect draws the whole asset, scaled to fill the destination, so the asset's
        // real pixel size does not have to match bgWidth and bgHeight.
        canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, bgWidth, bgHeight), null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(40f);
        // These defaults remain in effect for the first texts of a layout unless it sets its own.
        // A new Paint also starts with left text alignment, which drawTimeLayout relies on because
        // it never sets alignment.
        paint.setColor(Color.WHITE);

        // UI ids 0, 1 and 2 map to the date, time and battery layouts; any other value, including
        // a negative one, draws the earth layout.
        if(config.getWatchUiId() == 0) {
            drawDateLayout(context, canvas, watchColorId, paint, showSteps, stepRecord);
        } else if( config.getWatchUiId() == 1) {
            drawTimeLayout(context, canvas, watchColorId, paint, showSteps, stepRecord);
        } else if(config.getWatchUiId() == 2) {
            drawBatteryLayout(context, canvas, watchColorId, paint, showSteps, stepRecord);
        } else {
            drawEarthLayout(context, canvas, watchColorId, paint, showSteps, stepRecord);
        }

        return faceBitmap;
    }

    /**
     * Draws, from top to bottom, a weather icon, a centred date line, a centred bold time, a
     * battery icon with its percentage and, optionally, the step and calorie rows. In each size
     * branch, most vertical positions are derived from dateY, so moving dateY shifts the time,
     * step, fire and battery rows together.
     */
    private static void drawDateLayout(Context context, Canvas canvas, int colorId, Paint paint, boolean showSteps, StepRecord stepRecord) {
        // The same fixed asset is drawn each time; this method reads no weather data.
        Bitmap weatherIcon = WidgetUtils.loadAssetBitmap(context,"watch/stuff/partlycloudy_day.png");

        int weatherLeft, weatherTop, weatherRight, weatherBottom;
        int stepsLeft, stepsTop,stepsRight, stepsBottom;
        int fireLeft, fireTop, fireRight, fireBottom;

        int batteryIconLeft, batteryIconTop, batteryIconRight, batteryIconBottom;
        int batterySize;


        int dateX, dateY , timeY, timeSize, dateSize;
        int batteryTextX;

        int stepsTextX;
        int stepsTextSize;
        int calTextX;

        // Ids 0 to 2 share the largest coordinate set, id 3 the middle one, and ids 4 and above
        // the smallest, matching the background chosen in createWatchFace.
        if( colorId <= 2){
            weatherLeft = 192;
            weatherTop = 260;
            weatherRight = 256;
            weatherBottom = weatherTop + 64;

            dateX = 224;
            dateY = 378;
            // The time baseline sits a fixed gap below the date baseline. For example, dateY 378
            // puts the time at 448, the step row at 522 to 570 and the fire row at 570 to 618.
            timeY = dateY + 70;
            timeSize = 60;
            dateSize = 46;
            batterySize = 43;
            batteryTextX = 228;

            stepsLeft = 120;
            stepsTop = timeY + 74;
            stepsRight = 168;
            stepsBottom = stepsTop + 48;
            fireLeft = stepsLeft;
            // The fire row starts exactly where the step row ends, so its icon sits directly below
            // with no gap.
            fireTop = stepsBottom;
            fireRight = 168;
            fireBottom = fireTop + 48;

            // The battery icon is placed relative to the battery text and the fire row. With ids 0
            // to 2, it spans x 184 to 224 and y 570 − 94 = 476 to 618 − 102 = 516, giving a 40 by
            // 40 square just left of the text at x 228.
            batteryIconLeft = batteryTextX - 44;
            batteryIconTop = fireTop - 94;
            batteryIconRight = batteryTextX - 4;
            batteryIconBottom = fireBottom - 102;

            stepsTextSize = 36;
            stepsTextX = 172;
            calTextX = 172;

        }else if( colorId == 3){
            weatherLeft = 138;
            weatherTop = 190;
            weatherRight = weatherLeft + 46;
            weatherBottom = weatherTop + 46;

            dateX = 161;
            dateY = 273;
            timeY = dateY + 52;
            timeSize = 42;
            dateSize = 32;
            batterySize = 31;
            batteryTextX = 164;

            stepsLeft = 86;
            stepsTop = timeY + 48;
            stepsRight = 120;
            stepsBottom = stepsTop + 34;
            fireLeft = stepsLeft;
            fireTop = stepsBottom;
            fireRight = 120;
            fireBottom = fireTop + 34;

            // For id 3, the same rules give a 30 by 30 icon: x 131 to 161, y 407 − 64 = 343 to 441
            // − 68 = 373.
            batteryIconLeft = batteryTextX - 33;
            batteryIconTop = fireTop - 64;
            batteryIconRight = batteryTextX - 3;
            batteryIconBottom = fireBottom - 68;

            stepsTextSize = 26;
            stepsTextX = 123;
            calTextX = 123;


        }else{

            weatherLeft = 112;
            weatherTop = 155;
            weatherRight = weatherLeft + 37;
            weatherBottom = weatherTop + 37;

            dateX = 130;
            dateY = 221;
            timeY = dateY + 42;
            timeSize = 33;
            dateSize = 24;
            batterySize = 25;
            batteryTextX = 132;

            stepsLeft = 70;
            stepsTop = timeY + 40;
            stepsRight = 98;
            stepsBottom = stepsTop + 28;
            fireLeft = stepsLeft;
            fireTop = stepsBottom;
            fireRight = 98;
            fireBottom = fireTop + 28;

            // For the smallest set, the icon spans x 106 to 130 and y 331 − 53 = 278 to 359 − 57 =
            // 302, a 24 by 24 square.
            batteryIconLeft = batteryTextX - 26;
            batteryIconTop = fireTop - 53;
            batteryIconRight = batteryTextX - 2;
            batteryIconBottom = fireBottom - 57;

            stepsTextSize = 21;
            stepsTextX = 100;
            calTextX = 100;

        }

        canvas.drawBitmap(weatherIcon, null, new Rect(weatherLeft, weatherTop, weatherRight, weatherBottom), null);

        // The time and date come from the device's default time zone and locale at render time, so
        // the bitmap is only current until the next render.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Pads the 24-hour value and the minute to two digits each; for example, hour 9 and minute
        // 5 give "09:05", and hour 14 and minute 30 give "14:30".
        String timeText = (hour < 10 ? "0" + hour : "" + hour) + ":";
        timeText += (minute < 10) ? "0" + minute : "" + minute;
        // Calendar.MONTH is zero-based and DAY_OF_WEEK starts at 1 for Sunday; both raw values go
        // straight to the WidgetUtils name helpers.
        String dateText = WidgetUtils.getShortWeekdayName(dayOfWeek, context)+ " " +day + " " + WidgetUtils.getShortMonthName(month, context);

        // Centre alignment makes dateX the horizontal midpoint of the text, and the same x is
        // reused for the time line below so both stay centred on the face.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dateSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        canvas.drawText(dateText,dateX, dateY, paint);

        paint.setTextSize(timeSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        canvas.drawText(timeText,dateX, timeY, paint);

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The battery percentage is read from BatteryManager at every render.
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        Bitmap batteryIcon = WidgetUtils.loadAssetBitmap(context,  "watch/stuff/ic_battery_vertical_64px.png");
        canvas.drawBitmap(batteryIcon, null, new Rect(batteryIconLeft, batteryIconTop, batteryIconRight, batteryIconBottom), null);

        paint.setTextSize(batterySize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.LEFT);
        // The text baseline is three pixels above the icon's bottom edge, so the digits line up
        // with the icon. Alignment is switched to LEFT so batteryTextX marks where the text
        // starts, just right of the icon.
        canvas.drawText(batLevel +  "%",batteryTextX, batteryIconBottom - 3, paint);
        // Returning here skips every use of stepRecord, so a null record is tolerated when steps
        // are hidden.
        if(!showSteps){
            return;
        }
        long mTotalSteps = CountStepService.steps;
        long mWatchSteps = stepRecord.getTotalStep();
        // The count shown is the static service total minus the record's total. If the record's
        // total exceeds the service total, the result is negative, and it is still drawn as is.
        long mSteps = mTotalSteps - mWatchSteps;
        // Calories are 0.04 per step, truncated toward zero by the int cast; for example, 2500
        // steps give 100 and 24 steps give 0.
        int mCal = (int) (0.04 * mSteps);
        Bitmap stepIcon;

        // The thresholds choose both the icon and the text colour: 999 steps (or any negative
        // count) takes the first branch, 1000 to 5999 the second, and 6000 and above the third.
        if (mSteps < 1000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24);
            paint.setColor(Color.parseColor("#ffffff"));
        } else if (mSteps < 6000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_yellow);
            paint.setColor(Color.parseColor("#FFE601"));
        } else {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_health);
            paint.setColor(Color.parseColor("#53FF62"));
        }
        canvas.drawBitmap(stepIcon, null, new Rect(stepsLeft, stepsTop, stepsRight, stepsBottom), null);

        paint.setTextSize(stepsTextSize);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // Uses the colour set by the threshold branch above. The baseline is five pixels above the
        // step icon's bottom edge, to sit beside the icon.
        canvas.drawText((mSteps  + " steps"),stepsTextX, stepsBottom - 5, paint);

        Bitmap fireIcon = WidgetUtils.loadAssetBitmap(context,  "watch/stuff/ic_fire.png");
        canvas.drawBitmap(fireIcon, null, new Rect(fireLeft, fireTop, fireRight, fireBottom), null);

        // The calorie text overrides the step colour but keeps the step text size, typeface and
        // left alignment.
        paint.setColor(Color.parseColor("#F44336"));
        canvas.drawText((mCal  + " Cal"),calTextX, fireBottom - 5, paint);

    }

    /**
     * Draws a bold time and full weekday name, a date line, a battery icon with its percentage, a
     * weather icon and, optionally, the step and calorie rows. Every coordinate here is a literal,
     * not derived from another value. No text alignment is set until the step section, so all text
     * here uses the Paint's left alignment, and each x is the text's starting edge.
     */
    private static void drawTimeLayout(Context context, Canvas canvas, int colorId, Paint paint, boolean showSteps, StepRecord stepRecord) {

        Bitmap weatherIcon = WidgetUtils.loadAssetBitmap(context,"watch/stuff/partlycloudy_day.png");

        int weatherLeft, weatherTop, weatherRight, weatherBottom;
        int stepsLeft, stepsTop,stepsRight, stepsBottom;
        int fireLeft, fireTop, fireRight, fireBottom;

        int batteryIconLeft, batteryIconTop, batteryIconRight, batteryIconBottom;
        int timeSize, weekDaySize, dateSize;
        int timeX, timeY, weekDayY, weekDayX, dateX, dateY;
        int batteryTextX;
        int batteryTextSize;

        int stepsTextX;
        int stepsTextSize;
        int calTextX;

        // The branch rules match drawDateLayout: ids 0 to 2, id 3, then ids 4 and above.
        if( colorId <= 2){

            weatherLeft = 280;
            weatherTop = 452;
            weatherRight = 336;
            weatherBottom = 508;

            timeX = 208;
            timeY = 290;
            timeSize = 66;

            weekDayX = 60;
            weekDayY = 362;
            weekDaySize = 41;

            dateX = 60;
            dateY = 430;
            dateSize = 72;

            batteryIconLeft = 120;
            batteryIconTop = 450;
            batteryIconRight = 172;
            batteryIconBottom = 502;

            batteryTextX = 176;
            batteryTextSize = 43;

            stepsLeft = 110;
            stepsTop = 518;
            stepsRight = 158;
            stepsBottom = 566;

            fireLeft = 110;
            fireTop = 574;
            fireRight = 154;
            fireBottom = 618;

            stepsTextX = 162;
            calTextX = 160;
            stepsTextSize = 40;

        }else if( colorId == 3){
            weatherLeft = 200;
            weatherTop = 323;
            weatherRight = 240;
            weatherBottom = 363;

            timeX = 148;
            timeY = 207;
            timeSize = 48;

            weekDayX = 43;
            weekDayY = 259;
            weekDaySize = 29;

            dateX = 43;
            dateY = 307;
            dateSize = 51;

            batteryTextSize = 31;
            batteryTextX = 126;

            batteryIconLeft = 86;
            batteryIconTop = 321;
            batteryIconRight = 123;
            batteryIconBottom = 358;

            stepsLeft = 76;
            stepsTop = 370;
            stepsRight = 113;
            stepsBottom = 404;

            fireLeft = 79;
            fireTop = 410;
            fireRight = 110;
            fireBottom = 441;

            calTextX = 114;

            stepsTextX = 116;
            stepsTextSize = 29;



        }else{
            weatherLeft = 163;
            weatherTop = 262;
            weatherRight = 195;
            weatherBottom = 295;

            timeX = 121;
            timeY = 169;
            timeSize = 38;

            weekDayX = 35;
            weekDayY = 210;
            weekDaySize = 24;

            dateX = 35;
            dateY = 250;
            dateSize = 42;

            batteryTextSize = 25;
            batteryTextX = 102;

            batteryIconLeft = 70;
            batteryIconTop = 261;
            batteryIconRight = 100;
            batteryIconBottom = 291;

            stepsLeft = 64;
            stepsTop = 301;
            stepsRight = 92;
            stepsBottom = 329;

            fireLeft = 64;
            fireTop = 334;
            fireRight = 90;
            fireBottom = 359;

            calTextX = 93;

            stepsTextX = 94;
            stepsTextSize = 23;
        }

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        String mTimeText = (hour < 10 ? "0" + hour : "" + hour) + ":";
        mTimeText += (minute < 10) ? "0" + minute : "" + minute;
        String mWeekDay = WidgetUtils.getFullWeekdayName(dayOfWeek, context);
        String mDate = WidgetUtils.getShortMonthName(month, context)+ " " +day;

        // The time and weekday share this colour and bold typeface; only the size changes between
        // them.
        paint.setColor(Color.parseColor("#03DAC5"));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(timeSize);
        canvas.drawText(mTimeText, timeX, timeY, paint);

        paint.setTextSize(weekDaySize);
        canvas.drawText(mWeekDay,weekDayX,  weekDayY, paint);

        // The date line goes back to white but keeps the bold typeface set above.
        paint.setColor(Color.WHITE);
        paint.setTextSize(dateSize);
        canvas.drawText(mDate,dateX,  dateY, paint);

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        // Uses a resource drawable instead of the asset icon the date layout uses.
        Bitmap batteryIcon = drawableToBitmap(context, R.drawable.ic_baseline_battery_blue);
        canvas.drawBitmap(batteryIcon, null, new Rect(batteryIconLeft, batteryIconTop, batteryIconRight, batteryIconBottom), null);

        // The colour and bold typeface are reset here because the date line changed the colour.
        // The baseline below sits six pixels above the icon's bottom edge.
        paint.setColor(Color.parseColor("#03DAC5"));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(batteryTextSize);

        canvas.drawText(batLevel +  "%",batteryTextX, batteryIconBottom - 6, paint);

        // The weather icon is drawn after the battery text, so if the rectangles overlapped, the
        // icon would cover the text.
        canvas.drawBitmap(weatherIcon, null, new Rect(weatherLeft, weatherTop, weatherRight, weatherBottom), null);

        // As in the other layouts, stepRecord is read only past this return.
        if(!showSteps){
            return;
        }
        long mTotalSteps = CountStepService.steps;
        long mWatchSteps = stepRecord.getTotalStep();
        // Same difference as in drawDateLayout: the service's static total minus the record's
        // total, which can be negative.
        long mSteps = mTotalSteps - mWatchSteps;
        int mCal = (int) (0.04 * mSteps);
        Bitmap stepIcon;

        if (mSteps < 1000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24);
            paint.setColor(Color.parseColor("#ffffff"));
        } else if (mSteps < 6000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_yellow);
            paint.setColor(Color.parseColor("#FFE601"));
        } else {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_health);
            paint.setColor(Color.parseColor("#53FF62"));
        }
        canvas.drawBitmap(stepIcon, null, new Rect(stepsLeft, stepsTop, stepsRight, stepsBottom), null);

        paint.setTextSize(stepsTextSize);

        // The typeface is set to normal here because the battery text above left it bold; left
        // alignment still comes from the Paint default.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // The baseline is three pixels above the step icon's bottom edge, and the calorie line
        // below uses four, unlike the five used in the other layouts.
        canvas.drawText((mSteps  + " steps"),stepsTextX, stepsBottom - 3, paint);

        Bitmap fireIcon = WidgetUtils.loadAssetBitmap(context,  "watch/stuff/ic_fire.png");
        canvas.drawBitmap(fireIcon, null, new Rect(fireLeft, fireTop, fireRight, fireBottom), null);

        paint.setColor(Color.parseColor("#F44336"));
        canvas.drawText((mCal  + " Cal"),calTextX, fireBottom - 4, paint);
    }

    /**
     * Draws a weather icon and a charging icon with a bold percentage across the top, a large
     * centred time, a centred date line and, optionally, the step and calorie rows. The text stays
     * white from createWatchFace until the step section changes the colour.
     */
    private static void drawBatteryLayout( Context context,Canvas canvas, int colorId, Paint paint, boolean showSteps, StepRecord stepRecord) {
        Bitmap weatherIcon = WidgetUtils.loadAssetBitmap(context,"watch/stuff/partlycloudy_day.png");
        int weatherLeft, weatherTop, weatherRight, weatherBottom;
        int stepsLeft, stepsTop,stepsRight, stepsBottom;
        int fireLeft, fireTop, fireRight, fireBottom;

        int chargeIconLeft, chargeIconTop, chargeIconRight, chargeIconBottom;
        int batterySize;
        int timeSize,  dateSize;
        int timeX, timeY,  dateX, dateY;
        int batteryTextX, batteryLevelY;

        int stepsTextSize;
        int stepsTextX;
        int calTextX;

        if( colorId <= 2){

            weatherLeft = 170;
            weatherTop = 242;
            weatherRight = 226;
            weatherBottom = 298;

            timeX = 224;
            timeY = 430;
            timeSize = 105;

            batterySize = 44;

            batteryTextX = 285;
            batteryLevelY = 294;

            chargeIconLeft = 232;
            chargeIconTop = 238;
            chargeIconRight = 284;
            // The icon's bottom edge is tied to batteryLevelY, so the percentage baseline
            // (batteryLevelY − 6) always stays level with the icon when one of them is moved.
            chargeIconBottom = batteryLevelY;

            stepsLeft = 120;
            stepsTop = 522;
            stepsRight = 168;
            stepsBottom = 570;

            fireLeft = 120;
            fireTop = 570;
            fireRight = 168;
            fireBottom = 618;

            stepsTextSize = 36;
            stepsTextX = 172;
            calTextX = 172;

            dateY = 505;
            dateX = 224;
            dateSize = 44;

        }else if( colorId == 3){
            weatherLeft = 121;
            weatherTop = 173;
            weatherRight = 161;
            weatherBottom = 213;

            timeX = 160;
            timeY = 307;
            timeSize = 75;

            batterySize = 31;

            batteryTextX = 204;
            batteryLevelY = 210;

            chargeIconLeft = 166;
            chargeIconTop =  170;
            chargeIconRight = 203;
            chargeIconBottom = batteryLevelY;

            stepsLeft = 86;
            stepsTop = 373;
            stepsRight = 120;
            stepsBottom = 407;

            fireLeft = 86;
            fireTop = 407;
            fireRight = 120;
            fireBottom = 441;

            stepsTextSize = 26;
            stepsTextX = 123;
            calTextX = 123;

            dateX = 160;
            dateY = 361;
            // For id 3, the date shares the battery text size, 31; the other two sets give it its
            // own value.
            dateSize = batterySize;

        }else{
            weatherLeft = 99;
            weatherTop = 141;
            weatherRight = 131;
            weatherBottom = 173;

            timeX = 130;
            timeY = 250;
            timeSize = 61;

            batterySize = 26;

            batteryTextX = 166;
            batteryLevelY = 171;

            chargeIconLeft = 135;
            chargeIconTop =  138;
            chargeIconRight = 165;
            chargeIconBottom = batteryLevelY;

            stepsLeft = 70;
            stepsTop = 303;
            stepsRight = 98;
            stepsBottom = 331;

            fireLeft = 70;
            fireTop = 331;
            fireRight = 98;
            fireBottom = 359;

            stepsTextSize = 21;
            stepsTextX = 100;
            calTextX = 100;

            dateX = 130;
            dateY = 294;
            dateSize = 26;
        }

        canvas.drawBitmap(weatherIcon, null, new Rect(weatherLeft, weatherTop, weatherRight, weatherBottom), null);
        // The charging icon's rectangle is set by the coordinate branch; the percentage text
        // starts one pixel to its right in the larger sets and two in the smallest one.
        Bitmap chargeIcon = drawableToBitmap(context, R.drawable.ic_baseline_battery_charging_full_16);
        canvas.drawBitmap(chargeIcon, null, new Rect(chargeIconLeft, chargeIconTop, chargeIconRight, chargeIconBottom), null);

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        paint.setTextSize(batterySize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.LEFT);

        // Left alignment, set just above, makes batteryTextX the start of the text, placed right
        // after the charging icon.
        canvas.drawText(batLevel +  "%",batteryTextX, batteryLevelY - 6, paint);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        String mTimeText = (hour < 10 ? "0" + hour : "" + hour) + ":";
        mTimeText += (minute < 10) ? "0" + minute : "" + minute;

        paint.setTextSize(timeSize);
        // Switches to centre alignment so the time and the date below are both centred on their x.
        // For ids 0 to 2, timeX and dateX are both 224, half the canvas width.
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(mTimeText, timeX,timeY, paint);

        String mDate = WidgetUtils.getShortWeekdayName(dayOfWeek, context)+ " " +day + " " + WidgetUtils.getShortMonthName(month, context);

        paint.setTextSize(dateSize);

        // Normal weight applies to the date and stays in effect for the step text later, which
        // sets no typeface of its own.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        canvas.drawText(mDate,dateX,  dateY, paint);

        if(!showSteps){
            return;
        }

        long mTotalSteps = CountStepService.steps;
        long mWatchSteps = stepRecord.getTotalStep();
        // Steps are derived the same way as in the other layouts: the static service total minus
        // the record's total.
        long mSteps = mTotalSteps - mWatchSteps;
        int mCal = (int) (0.04 * mSteps);
        Bitmap stepIcon;

        if (mSteps < 1000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24);
            paint.setColor(Color.parseColor("#ffffff"));
        } else if (mSteps < 6000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_yellow);
            paint.setColor(Color.parseColor("#FFE601"));
        } else {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_health);
            paint.setColor(Color.parseColor("#53FF62"));
        }
        canvas.drawBitmap(stepIcon, null, new Rect(stepsLeft, stepsTop, stepsRight, stepsBottom), null);

        paint.setTextSize(stepsTextSize);

        // Alignment has to go back to LEFT here, because the time and date left it CENTER, and
        // stepsTextX is the starting edge of the text.
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText((mSteps  + " steps"),stepsTextX, stepsBottom - 5, paint);

        Bitmap fireIcon = WidgetUtils.loadAssetBitmap(context,  "watch/stuff/ic_fire.png");
        canvas.drawBitmap(fireIcon, null, new Rect(fireLeft, fireTop, fireRight, fireBottom), null);

        paint.setColor(Color.parseColor("#F44336"));
        canvas.drawText((mCal  + " Cal"),calTextX, fireBottom - 5, paint);
    }

    /**
     * Draws a bold weekday and day number, an earth image, a right-aligned time, a weather icon, a
     * charging icon with the battery percentage and, optionally, the step and calorie rows. The
     * drawing order matters: the earth image is drawn after the date text and before the time, so
     * the time is painted over the image wherever the two overlap.
     */
    private static void drawEarthLayout(Context context, Canvas canvas, int colorId, Paint paint, boolean showSteps, StepRecord stepRecord) {

        Bitmap weatherIcon = WidgetUtils.loadAssetBitmap(context,"watch/stuff/partlycloudy_day.png");

        int weatherLeft, weatherTop, weatherRight, weatherBottom;
        int stepsLeft, stepsTop,stepsRight, stepsBottom;
        int fireLeft, fireTop, fireRight, fireBottom;

        int earthLeft, earthTop, earthRight, earthBottom;
        int batteryLeft, batteryTop, batteryRight, batteryBottom;
        int dateSize, timeSize ;
        int timeX, timeY, dateX, dateY;
        int batteryTextSize, batteryTextX;

        int stepsTextSize;
        int stepsTextX;
        int calTextX;

        // For ids 0 to 2, the earth image fills a 256 by 256 square, from (96, 286) to (352, 542).
        // For id 3, it is 182 by 183, and for the smallest set 148 by 149.
        if( colorId <= 2){

            weatherLeft = 286;
            weatherTop = 456;
            weatherRight = 342;
            weatherBottom = 512;

            timeX = 356;
            timeY = 370;
            timeSize = 76;

            earthLeft = 96;
            earthTop = 286;
            earthRight = 352;
            earthBottom = 542;

            dateX = 70;
            dateY = 270;
            dateSize = 44;

            batteryLeft = 130;
            batteryTop = 450;
            batteryRight = 182;
            batteryBottom = 502;

            batteryTextSize = 44;
            batteryTextX = 184;

            stepsLeft = 120;
            stepsTop = 522;
            stepsRight = 168;
            stepsBottom = 570;

            fireLeft = 120;
            fireTop = 570;
            fireRight = 168;
            fireBottom = 618;

            stepsTextSize = 36;
            stepsTextX = 172;
            calTextX = 172;

        }else if( colorId == 3){
            weatherLeft = 204;
            weatherTop = 326;
            weatherRight = 244;
            weatherBottom = 366;

            timeX = 254;
            timeY = 264;
            timeSize = 54;

            earthLeft = 69;
            earthTop = 204;
            earthRight = 251;
            earthBottom = 387;

            dateX = 50;
            dateY = 193;
            dateSize = 31;

            batteryLeft = 93;
            batteryTop = 321;
            batteryRight = 130;
            batteryBottom = 359;

            batteryTextSize = 31;
            batteryTextX = 131;

            stepsLeft = 86;
            stepsTop = 373;
            stepsRight = 120;
            stepsBottom = 407;

            fireLeft = 86;
            fireTop = 407;
            fireRight = 120;
            fireBottom = 441;

            stepsTextSize = 26;
            stepsTextX = 123;
            calTextX = 123;



        }else{
            weatherLeft = 166;
            weatherTop = 265;
            weatherRight = 199;
            weatherBottom = 298;

            timeX = 207;
            timeY = 215;
            timeSize = 44;

            earthLeft = 56;
            earthTop = 166;
            earthRight = 204;
            earthBottom = 315;

            dateX = 41;
            dateY = 157;
            dateSize = 26;

            batteryLeft = 76;
            batteryTop = 262;
            batteryRight = 106;
            batteryBottom = 292;

            batteryTextSize = 26;
            batteryTextX = 107;

            stepsLeft = 70;
            stepsTop = 303;
            stepsRight = 98;
            stepsBottom = 331;

            fireLeft = 70;
            fireTop = 331;
            fireRight = 98;
            fireBottom = 359;

            stepsTextSize = 21;
            stepsTextX = 100;
            calTextX = 100;



        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        String mTimeText = (hour < 10 ? "0" + hour : "" + hour) + ":";
        mTimeText += (minute < 10) ? "0" + minute : "" + minute;
        // This gives the short weekday name followed by the day of the month. No month is shown,
        // so the month is never read here.
        String mWeekDay = WidgetUtils.getShortWeekdayName(dayOfWeek, context)+ " " + day;

        // No alignment has been set yet, so the weekday text uses the Paint's default left
        // alignment and starts at dateX.
        paint.setTextSize(dateSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(mWeekDay, dateX, dateY, paint);

        Bitmap earth = WidgetUtils.loadAssetBitmap(context,"watch/stuff/earth_crop.png");
        canvas.drawBitmap(earth, null, new Rect(earthLeft, earthTop, earthRight, earthBottom), null);

        // Right alignment makes timeX the right edge of the time text; for ids 0 to 2, the text
        // ends at x 356 and grows leftward over the earth image.
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(timeSize);
        canvas.drawText(mTimeText, timeX, timeY, paint);

        canvas.drawBitmap(weatherIcon, null, new Rect(weatherLeft, weatherTop, weatherRight, weatherBottom), null);
        // The charging icon and the percentage text use the battery* coordinates; the text starts
        // one pixel past the icon's right edge in every set.
        Bitmap chargeIcon = drawableToBitmap(context, R.drawable.ic_baseline_battery_charging_full_16);
        canvas.drawBitmap(chargeIcon, null, new Rect(batteryLeft, batteryTop, batteryRight, batteryBottom), null);

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        paint.setTextSize(batteryTextSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Alignment returns to LEFT after the right-aligned time, so the percentage and the step
        // rows start at their x values.
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.drawText(batLevel +  "%",batteryTextX, batteryBottom - 6, paint);

        if(!showSteps){
            return;
        }
        long mTotalSteps = CountStepService.steps;
        long mWatchSteps = stepRecord.getTotalStep();
        // Same rule as the other layouts: the static service total minus the record's total, then
        // the same colour thresholds of 1000 and 6000.
        long mSteps = mTotalSteps - mWatchSteps;
        int mCal = (int) (0.04 * mSteps);
        Bitmap stepIcon;

        if (mSteps < 1000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24);
            paint.setColor(Color.parseColor("#ffffff"));
        } else if (mSteps < 6000) {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_yellow);
            paint.setColor(Color.parseColor("#FFE601"));
        } else {
            stepIcon = drawableToBitmap(context, R.drawable.ic_baseline_directions_run_24_health);
            paint.setColor(Color.parseColor("#53FF62"));
        }
        canvas.drawBitmap(stepIcon, null, new Rect(stepsLeft, stepsTop, stepsRight, stepsBottom), null);

        paint.setTextSize(stepsTextSize);

        paint.setTextAlign(Paint.Align.LEFT);
        // The typeface is reset to normal because the battery percentage left it bold.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        canvas.drawText((mSteps  + " steps"),stepsTextX, stepsBottom - 5, paint);

        Bitmap fireIcon = WidgetUtils.loadAssetBitmap(context,  "watch/stuff/ic_fire.png");
        canvas.drawBitmap(fireIcon, null, new Rect(fireLeft, fireTop, fireRight, fireBottom), null);

        // The calorie line uses its own colour, drawn five pixels above the fire icon's bottom
        // edge.
        paint.setColor(Color.parseColor("#F44336"));
        canvas.drawText((mCal  + " Cal"),calTextX, fireBottom - 5, paint);


    }
}
