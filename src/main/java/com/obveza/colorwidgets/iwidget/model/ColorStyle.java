/*
 * Gradient colour spec with start, centre and end colours and an angle. These are stored as JSON
 * under the short keys cS, cC, cE and angle.
 */
package com.obveza.colorwidgets.iwidget.model;

import com.google.gson.annotations.SerializedName;

public class ColorStyle {

   @SerializedName("cS")
   public int colorStart;
   @SerializedName("cC")
   public int colorCenter;
   @SerializedName("cE")
   public int colorEnd;
   @SerializedName("angle")
   public int angle;

   public ColorStyle(int start, int center, int end) {
      this.colorStart = start;
      this.colorCenter = center;
      this.colorEnd = end;
   }

   /**
    * Single-colour form: colorCenter and colorEnd are set to -1, and angle stays 0.
    */
   public ColorStyle(int color) {
      colorStart = color;
      colorEnd = colorCenter = -1;
   }
}
