/*
 * Pairs an image string with a default ColorStyle. The ColorStyle is nested in the JSON under the
 * key "itemColorDefault".
 */
package com.obveza.colorwidgets.iwidget.model;

import com.google.gson.annotations.SerializedName;

public class ItemStyle {

   @SerializedName("image")
   private String image;

   @SerializedName("itemColorDefault")
   private ColorStyle colorDefault;

   public ItemStyle(ColorStyle color, String img) {
      this.colorDefault = color;
      this.image = img;
   }

   public String getImage() {
      return image;
   }

   public ColorStyle getColorDefault() {
      return colorDefault;
   }
}
