/*
 * Immutable triple of int values for type, text and image. Gson serializes it under those key
 * names, and only getters expose it.
 */
package com.obveza.colorwidgets.iwidget.model;

import com.google.gson.annotations.SerializedName;

public class ItemLayout {
   @SerializedName("type")
   private int type;
   @SerializedName("image")
   private int image;
   @SerializedName("text")
   private int text;
   public ItemLayout(int type, int text, int image) {
      this.text = text;
      this.image = image;
      this.type = type;
   }

   public int getType() {
      return type;
   }

   public int getImage() {
      return image;
   }

   public int getText() {
      return text;
   }
}
