/*
 * Settings for one home-screen widget, saved as a Gson JSON list by AppPrefs.saveWidgets and read
 * back by loadWidgets. The @SerializedName keys are what is stored, so renaming a key leaves older
 * saved data unread for that field. Because a no-argument constructor exists, Gson runs it and the
 * field initializers on load, so keys missing from stored JSON keep those defaults. The
 * collections start as null and are created on first use by the list getters, the setters and
 * putColor or getColor.
 */
package com.obveza.colorwidgets.iwidget.model;

import com.google.gson.annotations.SerializedName;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.icon.model.IconPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class WidgetConfig {

   @SerializedName("idWidget")
   private int idWidget;
   @SerializedName("time")
   private long time;
   @SerializedName("quoteIndex")
   private int quoteIndex = -1;
   @SerializedName("watchColorId")
   private int watchColorId = -1;
   @SerializedName("watchUiId")
   private int watchUiId = 0;
   @SerializedName("colorText")
   private int colorText;
   @SerializedName("colorBgClockTop")
   private int colorBgTop;
   @SerializedName("colorBgClockCen")
   private int colorBgCenter;
   @SerializedName("colorBgClockBot")
   private int colorBgBottom;
   @SerializedName("colorClockStyle")
   private int clockStyle;
   @SerializedName("bgImage")
   private String bgImage;
   @SerializedName("fontTvDay")
   private String fontTvDay;
   @SerializedName("font")
   private String font;
   @SerializedName("type")
   private int type = 0;
   @SerializedName("content")
   private String content;
   @SerializedName("title")
   private String title;
   @SerializedName("quote")
   private String quote;
   @SerializedName("avatar")
   private String avatar;
   @SerializedName("author")
   private String author;
   @SerializedName("arrPhoto")
   private ArrayList<String> photoPaths;
   @SerializedName("arrClock")
   private ArrayList<City> clockItems;
   @SerializedName("arrIcon")
   private ArrayList<IconPath> iconItems;
   @SerializedName("mapColor")
   private HashMap<String, Integer> mapColor;
   @SerializedName("size")
   private int size = 1;
   @SerializedName("count")
   private int count = 0;

   public WidgetConfig() {
      idWidget = 0;
   }

   /**
    * Sets the size from the argument instead of the default 1.
    */
   public WidgetConfig(int sizeItem) {
      this.size = sizeItem;
      idWidget = 0;
   }

   public ArrayList<IconPath> getIconItems() {
      return iconItems;
   }

   public String getQuoteValue() {
      return quote;
   }

   public String getAuthorValue() {
      return author;
   }

   public String getAvatar() {
      return avatar;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setTime(long time) {
      this.time = time;
   }

   /**
    * Replaces the whole list with just this one city. An existing list is cleared rather than
    * swapped, so a list obtained earlier from getClockItemList sees the change.
    */
   public void setClockItem(City city) {
      if (clockItems == null) {
         clockItems = new ArrayList<>();
      }
      else {
         clockItems.clear();
      }
      clockItems.add(city);
   }

   public void setAvatar(String avatar) {
      this.avatar = avatar;
   }

   public void putColor(String key, int value) {
      if (mapColor == null) {
         mapColor = new HashMap<>();
      }
      // A repeated key overwrites the earlier colour.
      mapColor.put(key, value);
   }

   public void setIconItems(ArrayList<IconPath> icons) {
      this.iconItems = icons;
   }

   /**
    * Clears and refills the same list, skipping null entries. For example, [a, null, b] leaves a
    * list of a and b.
    */
   public void setClockItems(City[] wiClocks) {
      if (clockItems == null) {
         clockItems = new ArrayList<>();
      }
      else {
         clockItems.clear();
      }

      for (City city : wiClocks) {
         if (city != null) {
            clockItems.add(city);
         }
      }
   }

   public void setPhotoPaths(String[] photoPaths) {
      if (this.photoPaths == null) {
         this.photoPaths = new ArrayList<>();
      }
      else {
         this.photoPaths.clear();
      }

      // Copies every array entry in order, including any nulls.
      Collections.addAll(this.photoPaths, photoPaths);
   }

   /**
    * Returns defaultValue when the key is absent; creating the map here means later putColor calls
    * never see null.
    */
   public int getColor(String key, int defaultValue) {
      if (mapColor == null) {
         mapColor = new HashMap<>();
      }
      Integer value = mapColor.get(key);
      return value == null ? defaultValue : value;
   }

   public String getFont() {
      return font;
   }

   public void setSize(int size) {
      this.size = size;
   }

   public void setFont(String font) {
      this.font = font;
   }

   public int getType() {
      return type;
   }

   public void setIdWidget(int idWidget) {
      this.idWidget = idWidget;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public int getSize() {
      return size;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public int getIdWidget() {
      return idWidget;
   }

   public void removePhotoAt(int positionPhoto) {
      // An index at or past the end is ignored. For example, with 3 photos, position 3 does
      // nothing.
      if (photoPaths != null && photoPaths.size() > positionPhoto) {
         photoPaths.remove(positionPhoto);
      }
   }

   public void setQuote(String quote) {
      this.quote = quote;
   }

   public City getClockItem() {
      // Returns the first city, or null when the list is absent or empty.
      if (clockItems != null && clockItems.size() > 0) {
         return clockItems.get(0);
      }
      return null;
   }

   public void setQuoteIndex(int quoteIndex) {
      this.quoteIndex = quoteIndex;
   }

   public void setAuthor(String author) {
      this.author = author;
   }
   public ArrayList<City> getClockItemList() {
      if (clockItems == null)
         clockItems = new ArrayList<>();

      // Returns the live list, so adding to or removing from it changes this config directly.
      return clockItems;
   }

   public void setWatchColorId(int watchColorId) {
      this.watchColorId = watchColorId;
   }

   public void setBgImage(String path) {
      this.bgImage = path;
   }

   public void setWatchUiId(int watchUiId) {
      this.watchUiId = watchUiId;
   }

   public void setFontTvDay(String fontTvDay) {
      this.fontTvDay = fontTvDay;
   }

   public City[] getClockItems() {
      if (clockItems == null)
         clockItems = new ArrayList<>();

      // Builds a new array, so resizing it does not affect the stored list. The City objects
      // themselves are still shared.
      City[] list = new City[clockItems.size()];
      for (int i = 0; i < clockItems.size(); i++) {
         list[i] = clockItems.get(i);
      }
      return list;
   }

   /**
    * Returns the current cursor without advancing it, and wraps it to 0 once it reaches the list
    * size. For example, with 3 photos and count 3, the result is 0. The photo list must already
    * exist through setPhotoPaths or getPhotoPaths, because the list is read directly here.
    */
   public int nextPhotoIndex() {
      if (count >= photoPaths.size()) {
         this.count = 0;
      }
      return this.count;
   }

   public void setClockStyle(int clockStyle) {
      this.clockStyle = clockStyle;
   }

   /**
    * Writes the same field as setQuote. Likewise, setAuthorName writes the same field as
    * setAuthor.
    */
   public void setQuoteText(String quote) {
      this.quote = quote;
   }

   public ArrayList<String> getPhotoPaths() {
      if (photoPaths == null)
         photoPaths = new ArrayList<>();

      return photoPaths;
   }

   public void setColorBgTop(int colorBgTop) {
      this.colorBgTop = colorBgTop;
   }

   public void setAuthorName(String author) {
      this.author = author;
   }

   public String getTitle() {
      // Maps null to an empty string. Use getRawTitle to tell an unset title from an empty one.
      if (title == null) {
         return "";
      } else {
         return title;
      }
   }

   public void setColorBgBottom(int colorBgBottom) {
      this.colorBgBottom = colorBgBottom;
   }

   public String getRawTitle() {
      return title;
   }

   public void setColorText(int colorText) {
      this.colorText = colorText;
   }

   public String getContent() {
      // Maps a null content to an empty string, so the result can be shown without a null check.
      if (content == null) {
         return "";
      } else {
         return content;
      }
   }

   public void setColorBgCenter(int colorBgCenter) {
      this.colorBgCenter = colorBgCenter;
   }

   public long getTime() {
      return time;
   }

   public String getQuote() {
      // Same field as getQuoteValue, and null when unset.
      return quote;
   }

   public String getAuthor() {
      return author;
   }

   public int getQuoteIndex() {
      return quoteIndex;
   }

   public int getWatchColorId() {
      return watchColorId;
   }

   public int getWatchUiId() {
      return watchUiId;
   }

   public String getBgImage() {
      return bgImage;
   }

   public int getClockStyle() {
      return clockStyle;
   }

   public int getColorBgTop() {
      return colorBgTop;
   }

   public int getColorBgBottom() {
      return colorBgBottom;
   }

   public int getColorText() {
      return colorText;
   }

   public int getColorBgCenter() {
      return colorBgCenter;
   }

   public String getFontTvDay() {
      return fontTvDay;
   }
}
