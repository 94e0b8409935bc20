/*
 * Persists app settings, weather data, step totals and widget configurations in one private
 * SharedPreferences file named "share". Primitive values are stored directly. Objects and lists
 * are turned into JSON strings with Gson and parsed back with a TypeToken on load. Every save uses
 * apply(), so the in-memory value changes at once and the disk write happens later. Loads fall
 * back to a fixed default, null or an empty object when a key is absent.
 */
package com.obveza.colorwidgets.iwidget.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.model.StepRecord;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppPrefs {

   /**
    * Every accessor opens the same "share" file, so all keys share one namespace. saveBoolean and
    * saveFlag therefore write the same entry for the same key, and loadBoolean and loadFlag read
    * it back the same way.
    */
   private static SharedPreferences getPrefs(Context context) {
      return context.getSharedPreferences("share", Context.MODE_PRIVATE);
   }

   public static void saveBoolean(Context context, String key, boolean value) {
      getPrefs(context).edit().putBoolean(key, value).apply();
   }

   public static boolean loadBoolean(Context context, String key) {
      return getPrefs(context).getBoolean(key, false);
   }

   public static void incrementCount(Context context) {
      // Reads the current value and then writes it plus one. On a fresh file the default is 1, so
      // the first call stores 2.
      getPrefs(context).edit().putInt("count", getCount(context) + 1).apply();
   }

   public static void saveTimeUpdate(Context context, int value) {
      getPrefs(context).edit().putInt("time_update", value).apply();
   }

   public static void saveFlag(Context context, String key, boolean value) {
      getPrefs(context).edit().putBoolean(key, value).apply();
   }

   public static int getCount(Context context) {
      // The default is 1, not 0, so a count that was never saved reads as 1.
      return getPrefs(context).getInt("count", 1);
   }

   public static void saveTempValue(Context context, boolean value) {
      getPrefs(context).edit().putBoolean("temp_value", value).apply();
   }

   /**
    * Shares the "city_weather" key with saveCityWeatherJson; that JSON must parse as CityInfo
    * for loadCityWeather.
    */
   public static void saveCityWeather(Context context, CityInfo cityInfo) {
      getPrefs(context).edit().putString("city_weather", new Gson().toJson(cityInfo)).apply();
   }

   public static void saveCityWeatherJson(Context context, String json) {
      // Stores the string exactly as given. It must be a CityInfo JSON string, or null, for
      // loadCityWeather to parse it.
      getPrefs(context).edit().putString("city_weather", json).apply();
   }

   public static int getTimeUpdate(Context context) {
      return getPrefs(context).getInt("time_update", 1);
   }

   public static boolean loadFlag(Context context, String key) {
      return getPrefs(context).getBoolean(key, false);
   }

   public static void saveTimeWeather(Context context, long value) {
      getPrefs(context).edit().putLong("time_weather", value).apply();
   }

   public static long getTimeWeather(Context context) {
      // -1 means no weather payload has ever been saved, because saveWeatherData is what writes
      // this key.
      return getPrefs(context).getLong("time_weather", -1);
   }

   public static void saveTimeFormat24h(Context context, boolean value) {
      getPrefs(context).edit().putBoolean("time_format_24h", value).apply();
   }

   public static boolean getTimeFormat24h(Context context) {
      // Defaults to true, so the 24-hour format is on until it is explicitly turned off.
      return getPrefs(context).getBoolean("time_format_24h", true);
   }

   public static void saveStepTotal(Context context, StepRecord stepRecord) {
      getPrefs(context).edit().putString("step_total", new Gson().toJson(stepRecord)).apply();
   }

   public static StepRecord loadStepTotal(Context context) {
      // An empty string stands for "never saved", so a stored empty string is treated the same
      // way.
      String json = getPrefs(context).getString("step_total", "");
      if (!json.isEmpty()) {
         Type type = new TypeToken<StepRecord>() {
         }.getType();
         return new Gson().fromJson(json, type);
      }
      // Returns a zeroed record instead of null, so callers can read the total and the day without
      // a null check.
      return new StepRecord(0, 0);
   }

   public static CityInfo loadCityWeather(Context context) {
      String json = getPrefs(context).getString("city_weather", "");
      if (!json.isEmpty()) {
         Type type = new TypeToken<CityInfo>() {
         }.getType();
         return new Gson().fromJson(json, type);
      }
      // Unlike loadStepTotal, this returns null when nothing is stored, so callers must check for
      // it.
      return null;
   }

   public static boolean getTempValue(Context context) {
      // Defaults to true, while getNotificationValue defaults to false.
      return getPrefs(context).getBoolean("temp_value", true);
   }

   public static void saveNotificationValue(Context context, boolean value) {
      getPrefs(context).edit().putBoolean("notification_value", value).apply();
   }

   public static boolean getNotificationValue(Context context) {
      return getPrefs(context).getBoolean("notification_value", false);
   }

   public static void saveWeatherData(Context context, WeatherResponse weather) {
      // Writes the current epoch milliseconds to "time_weather" in its own edit, before the JSON
      // payload. getTimeWeather then reports when the latest data was stored.
      saveTimeWeather(context, System.currentTimeMillis());
      getPrefs(context).edit().putString("data_weather", new Gson().toJson(weather)).apply();
   }

   public static WeatherResponse loadWeatherData(Context context) {
      String json = getPrefs(context).getString("data_weather", "");
      if (!json.isEmpty()) {
         Type type = new TypeToken<WeatherResponse>() {
         }.getType();
         return new Gson().fromJson(json, type);
      }
      return null;
   }

   public static void saveWidgets(Context context, ArrayList<WidgetConfig> widgetConfigList) {
      getPrefs(context).edit().putString("arr_widget", new Gson().toJson(widgetConfigList)).apply();
   }

   public static ArrayList<WidgetConfig> loadWidgets(Context context) {
      String json = getPrefs(context).getString("arr_widget", "");

      if (!json.isEmpty()) {
         Type type = new TypeToken<ArrayList<WidgetConfig>>() {
         }.getType();
         ArrayList<WidgetConfig> list = new Gson().fromJson(json, type);
         // Gson gives null for stored JSON such as "null". The check makes that case fall through
         // to an empty list, so this method never returns null.
         if (list != null) {
            return list;
         }
      }

      return new ArrayList<>();
   }
}
