/*
 * Static helpers for the widget app that draw theme backgrounds, format dates and times with
 * strings from resources, find the device location and a place name, and do small file and asset
 * I/O. The class has no fields, so calls share no state and can come in any order.
 * createThemeBitmap sizes a bitmap and leaves the painting to drawThemeBackground.
 * formatRelativeDate builds on getWeekdayName and padTwoDigits, and getDayCounterDir builds on
 * getAppDataDirectory. requestLocation passes coordinates to a callback as strings, and
 * getCityName can turn strings of that form into a place name.
 */
package com.obveza.colorwidgets.iwidget.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class WidgetUtils {
    
    /**
     * 生成主题背景
     */
    public static Bitmap createThemeBitmap(Context context, WidgetConfig config) {
        // The height comes from a dimension resource cast to int, which truncates any fraction.
        // The width is 90% of the screen width, so 1080 px gives 972 px.
        int height = (int) context.getResources().getDimension(R.dimen.height_notification);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f);
        
        // ARGB_8888 keeps an alpha channel, so gradient colours with transparency stay translucent
        // in the result.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        drawThemeBackground(canvas, width, height, config, paint);
        
        return bitmap;
    }

    /**
     * 加载Asset中的图片，如果失败则加载默认图片
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap;
        try {
            // On an IOException from open, the catch loads a bundled drawable instead. A file that
            // exists but cannot be decoded makes decodeStream return null, and that null is
            // returned as is.
            InputStream in = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.im_photo_mark1);
        }
        return bitmap;
    }

    /**
     * Drawable转Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int size) {
        // A drawable paints only inside its bounds, so the bounds must be set to the full square
        // before draw. Otherwise the output may stay blank.
        drawable.setBounds(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 创建GradientDrawable
     */
    public static GradientDrawable createGradientDrawable(int color1, int color2, int color3) {
        GradientDrawable drawable;
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
        // -1 acts as "no middle colour". As an ARGB int, -1 is opaque white, so a white middle
        // colour is treated as absent and the gradient uses only the first and third colours.
        if (color2 != -1) {
            int[] colors = {color1, color2, color3};
            drawable = new GradientDrawable(orientation, colors);
        } else {
            int[] colors = {color1, color3};
            drawable = new GradientDrawable(orientation, colors);
        }
        return drawable;
    }

    /**
     * 格式化时间，补零
     */
    public static String padTwoDigits(int num) {
        StringBuilder sb = new StringBuilder();
        // Only values below 10 get a leading zero: 7 gives "07" and 12 gives "12".
        if (num < 10) {
            sb.append("0");
        }
        sb.append(num);
        return sb.toString();
    }

    /**
     * 获取月份简写
     */
    public static String getShortMonthName(int month, Context context) {
        // The month is 0-based, as Calendar.MONTH returns it. Values 0 to 10 map to January
        // through November, and every other value, 11 included, falls through to December.
        switch (month) {
            case 0: return context.getResources().getString(R.string.jan_nor);
            case 1: return context.getResources().getString(R.string.feb_nor);
            case 2: return context.getResources().getString(R.string.mar_nor);
            case 3: return context.getResources().getString(R.string.apr_nor);
            case 4: return context.getResources().getString(R.string.may_nor);
            case 5: return context.getResources().getString(R.string.jun_nor);
            case 6: return context.getResources().getString(R.string.jul_nor);
            case 7: return context.getResources().getString(R.string.aug_nor);
            case 8: return context.getResources().getString(R.string.sep_nor);
            case 9: return context.getResources().getString(R.string.oct_nor);
            case 10: return context.getResources().getString(R.string.nov_nor);
            default: return context.getResources().getString(R.string.dec_nor);
        }
    }

    /**
     * 格式化时间显示
     */
    public static String formatTime(long millis) {
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Only the minute, day and month are padded; the hour is not. For example, hour 9, minute
        // 5, day 3 and Calendar month 3 give "9:05   03/04/" plus the year. The month needs +1
        // because Calendar months start at 0.
        sb.append(calendar.get(Calendar.HOUR_OF_DAY))
                .append(":")
                .append(padTwoDigits(calendar.get(Calendar.MINUTE)))
                .append("   ")
                .append(padTwoDigits(calendar.get(Calendar.DATE)))
                .append("/")
                .append(padTwoDigits(calendar.get(Calendar.MONTH) + 1))
                .append("/")
                .append(calendar.get(Calendar.YEAR));
        return sb.toString();
    }

    /**
     * 获取应用数据目录
     */
    public static String getAppDataDirectory(Context context) {
        // From Android 10 on, the app-specific external files directory is used. When that is not
        // available, a fixed path under shared storage is built from the package name. Older
        // versions build the path from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                return externalFilesDir.getAbsolutePath();
            }
            return "/storage/emulated/0/Android/data/" + context.getPackageName();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory())
                    .append("/Android/data/")
                    .append(context.getPackageName());
            return sb.toString();
        }
    }

    /**
     * 获取星期几
     */
    public static String getWeekdayName(Context context, int dayOfWeek) {
        // The switch expects Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday. 1
        // and any out-of-range value go to the default, Sunday.
        switch (dayOfWeek) {
            case 2: return context.getResources().getString(R.string.monday);
            case 3: return context.getResources().getString(R.string.tuesday);
            case 4: return context.getResources().getString(R.string.wednesday);
            case 5: return context.getResources().getString(R.string.thursday);
            case 6: return context.getResources().getString(R.string.friday);
            case 7: return context.getResources().getString(R.string.saturday);
            default: return context.getResources().getString(R.string.sunday);
        }
    }

    /**
     * 格式化相对日期 (今天、昨天或具体日期)
     */
    public static String formatRelativeDate(Context context, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timestamp);
        
        // Days are compared by day of year only within the same calendar year, so a timestamp from
        // late in the previous year always shows as a full date. Within the same year, with today
        // as day 100: day 99 gives "yesterday", day 95 gives the weekday name, and day 90 gives
        // dd/MM/yyyy.
        if (targetCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            if (targetCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                return context.getResources().getString(R.string.today);
            } else if (calendar.get(Calendar.DAY_OF_YEAR) - targetCalendar.get(Calendar.DAY_OF_YEAR) == 1) {
                return context.getResources().getString(R.string.yesterday);
            } else if (calendar.get(Calendar.DAY_OF_YEAR) - targetCalendar.get(Calendar.DAY_OF_YEAR) < 7) {
                return getWeekdayName(context, targetCalendar.get(Calendar.DAY_OF_WEEK));
            } else {
                return padTwoDigits(targetCalendar.get(Calendar.DATE)) + "/" +
                        padTwoDigits(targetCalendar.get(Calendar.MONTH) + 1) + "/" +
                        targetCalendar.get(Calendar.YEAR);
            }
        } else {
            return padTwoDigits(targetCalendar.get(Calendar.DATE)) + "/" +
                    padTwoDigits(targetCalendar.get(Calendar.MONTH) + 1) + "/" +
                    targetCalendar.get(Calendar.YEAR);
        }
    }

    /**
     * 根据经纬度获取城市名
     */
    public static String getCityName(Context context, String latitude, String longitude) {
        String cityName = "";
        // Geocoder uses the default locale, so the returned area names follow the device language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Only one result is asked for. Non-numeric strings make parseDouble throw
            // NumberFormatException, which the IOException catch here does not handle.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);
                // 优先获取区县，其次市/省
                cityName = address.getSubAdminArea();
                // The admin area is used when the sub-admin area is null or empty. If both are
                // null, the result is the empty string.
                if (cityName == null || cityName.isEmpty()) {
                    cityName = address.getAdminArea();
                }
                if (cityName == null) {
                    cityName = "";
                }
            }
        } catch (IOException e) {
        }
        return cityName;
    }

    /**
     * 请求位置信息
     * @param context Context
     * @param callback 位置结果回调
     */
    public static void requestLocation(Context context, WeatherCallback callback) {
        // If neither fine nor coarse location is granted, the method returns without calling the
        // callback at all.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A cached GPS fix is reported right away without a new request. A stale fix is still
        // used.
        Location lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        
        if (lastLocation != null) {
            // Coordinates are turned into strings by double concatenation, for example 51.5
            // becomes "51.5", and that is the form isZeroCoordinate compares against.
            callback.onResult(new String[]{lastLocation.getLatitude() + "", lastLocation.getLongitude() + ""});
        } else {
            LocationServices.getFusedLocationProviderClient(context)
                    .getCurrentLocation(Priority.PRIORITY_LOW_POWER, new CancellationToken() {
                        @Override
                        public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
                            return this;
                        }

                        @Override
                        public boolean isCancellationRequested() {
                            return false;
                        }
                    }).addOnSuccessListener(location -> {
                        // A null location and a failed task both end in onStart. An exact (0,0)
                        // fix is passed on as onResult(null) rather than as coordinates.
                        if (location == null) {
                            callback.onStart();
                            return;
                        }
                        String[] coords = {location.getLatitude() + "", location.getLongitude() + ""};
                        if (isZeroCoordinate(coords[0]) && isZeroCoordinate(coords[1])) {
                            callback.onResult(null);
                        } else {
                            callback.onResult(coords);
                        }
                    })
                    .addOnFailureListener(e -> {
                        callback.onStart();
                    });
        }
    }
    
    /**
     * 延时任务处理器
     */
    public static void scheduleDelayedTask(Context context, WeatherRefreshListener listener) {
        // If the running package name equals the hard-coded literal, nothing is scheduled. Any
        // other package name gets a delayed refresh.
        if (context.getPackageName().equals("com.obveza.colorwidgets.iwidget")) {
            return;
        }
        // 随机延时10-25秒
        new Handler().postDelayed(listener::onRefresh, (new Random().nextInt(15000) + 10000));
    }

    /**
     * 绘制渐变背景
     */
    public static void drawThemeBackground(Canvas canvas, int width, int height, WidgetConfig config, Paint paint) {
        // If both the center and bottom colours are -1, only the top colour is painted as a solid
        // fill. If only the center is -1, the gradient runs from top to bottom. Otherwise it uses
        // all three stops.
        if (config.getColorBgCenter() != -1 || config.getColorBgBottom() != -1) {
            int[] colors;
            if (config.getColorBgCenter() == -1) {
                colors = new int[]{config.getColorBgTop(), config.getColorBgBottom()};
            } else {
                colors = new int[]{
                        config.getColorBgTop(),
                        config.getColorBgCenter(),
                        config.getColorBgBottom()
                };
            }
            // The gradient runs diagonally from the top-left to the bottom-right corner and ends
            // exactly at the canvas bounds, so the MIRROR tile mode has nothing to repeat inside
            // them. A null positions array spreads the colours evenly.
            paint.setShader(new LinearGradient(0.0f, 0.0f, width, height, colors, null, Shader.TileMode.MIRROR));
            canvas.drawPaint(paint);
            // The shader is cleared because the caller owns the Paint. Without this, later drawing
            // with the same Paint would still use the gradient.
            paint.setShader(null);
        } else {
            canvas.drawColor(config.getColorBgTop());
        }
    }

    /**
     * 启动动画并在结束时设置可见性 (Helper for view animation with visibility toggle)
     */
    public static void animateView(View view, int animRes, final boolean visible) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animRes);
        startAnimationWithVisibility(view, anim, visible);
    }
    
    private static void startAnimationWithVisibility(View view, Animation anim, final boolean visible) {
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Visibility is set only when the animation ends. Passing true leaves the view
                // INVISIBLE, and passing false leaves it VISIBLE.
                view.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * 异步删除文件
     */
    public static void deleteFileAsync(String path) {
        // Each call starts a new thread. A missing file is ignored, and the boolean result of
        // delete is dropped, so the caller never learns whether the file was removed.
        new Thread(() -> {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }).start();
    }

    /**
     * 保存Bitmap到JPEG文件
     */
    public static void saveBitmapAsJpeg(String path, Bitmap bitmap) {
        if (bitmap == null) return;
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates an existing file at this path. JPEG quality 100 is the
            // highest setting, and the alpha channel is lost in JPEG output.
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // Failures are only printed. The caller gets no signal, and a partly written file may
            // remain.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 获取星期简写
     */
    public static String getShortWeekdayName(int dayOfWeek, Context context) {
        // The mapping follows Calendar.DAY_OF_WEEK, like getWeekdayName, but uses the short
        // resource strings. 1 and unknown values give Sunday.
        switch (dayOfWeek) {
            case 2: return context.getResources().getString(R.string.mon);
            case 3: return context.getResources().getString(R.string.tue);
            case 4: return context.getResources().getString(R.string.wed);
            case 5: return context.getResources().getString(R.string.thu);
            case 6: return context.getResources().getString(R.string.fri);
            case 7: return context.getResources().getString(R.string.sat);
            default: return context.getResources().getString(R.string.sun);
        }
    }

    /**
     * 获取DayCounter资源目录
     */
    public static String getDayCounterDir(Context context) {
        String path = getAppDataDirectory(context) + "/dayCounter";
        File file = new File(path);
        // The result of mkdirs is not checked, so the path is returned even when the directory
        // could not be created.
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 读取Asset文本
     */
    public static String readAssetText(Context context, String fileName) {
        String data = "";
        try {
            InputStream in = context.getAssets().open(fileName);
            // available() is used as the full length of the asset, and a single read fills the
            // buffer. The bytes are turned into text with the platform default charset.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            data = new String(buffer);
        } catch (IOException e) {
        }
        return data;
    }

    /**
     * 解码Base64文本
     */
    public static String decodeBase64Text(String s) {
        // The marker substitutions must run before decoding. Flag 0 is Base64.DEFAULT, and the
        // decoded bytes are read as UTF-8.
        return new String(Base64.decode(replaceSegments(s), 0), StandardCharsets.UTF_8);
    }
    public static String replaceSegments(String str) {
        // These are literal, non-regex replacements applied in order, for example "x/w/y" becomes
        // "xty".
        return str
                .replace("/a/", "M")
                .replace("/w/", "t");
    }

    /**
     * 获取星期（驼峰模式）简写
     */
    public static String getCamelWeekdayName(int dayOfWeek, Context context) {
        // The same Calendar.DAY_OF_WEEK mapping applies, using the camel-case resource strings. 1
        // and unknown values give Sunday.
        switch (dayOfWeek) {
            case 2: return context.getResources().getString(R.string.mon_camel);
            case 3: return context.getResources().getString(R.string.tue_camel);
            case 4: return context.getResources().getString(R.string.wed_camel);
            case 5: return context.getResources().getString(R.string.thu_camel);
            case 6: return context.getResources().getString(R.string.fri_camel);
            case 7: return context.getResources().getString(R.string.sat_camel);
            default: return context.getResources().getString(R.string.sun_camel);
        }
    }
    /**
     * 判断GPS或网络定位是否开启
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // Each provider query has its own try block, so an exception from one provider still lets
        // the other be checked. A provider that throws counts as disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        return gps_enabled || network_enabled;
    }

    /**
     * 判断坐标值是否为零
     */
    public static boolean isZeroCoordinate(String value) {
        // Both the "0.0" text from double concatenation and a plain "0" count as zero. "0.00" and
        // "-0.0" do not.
        return "0.0".equals(value) || value.equals("0");
    }

    /**
     * 获取完整的星期名称
     * @param dayOfWeek Calendar.DAY_OF_WEEK 的值
     * @return 完整的星期名称
     */
    public static String getFullWeekdayName(int dayOfWeek, Context context) {
        // This gives the same results as getWeekdayName for every input, with Sunday as the
        // default.
        switch (dayOfWeek) {
            case 2: return context.getResources().getString(R.string.monday);
            case 3: return context.getResources().getString(R.string.tuesday);
            case 4: return context.getResources().getString(R.string.wednesday);
            case 5: return context.getResources().getString(R.string.thursday);
            case 6: return context.getResources().getString(R.string.friday);
            case 7: return context.getResources().getString(R.string.saturday);
            default: return context.getResources().getString(R.string.sunday);
        }
    }

    /**
     * 检查是否有存储权限
     * @param context 上下文
     * @return 如果有存储权限或 Android 10+ 无需权限则返回 true，否则返回 false
     */
    public static boolean hasStoragePermission(Context context) {
        // From Android 10 on, true is returned without any check, matching getAppDataDirectory's
        // use of app-specific storage there. Older versions check WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

}
