/*
 * Holds a step total together with the day of year it belongs to. AppPrefs stores it as JSON under
 * "step_total" and returns StepRecord(0, 0) when nothing is saved.
 */
package com.obveza.colorwidgets.iwidget.model;

import com.google.gson.annotations.SerializedName;

public class StepRecord {

   @SerializedName("totalStep")
   private long totalStep;
   @SerializedName("dayOfYear")
   private int dayOfYear;
   public StepRecord(long totalStep, int dayOfYear) {
      this.totalStep = totalStep;
      this.dayOfYear = dayOfYear;
   }

   public long getTotalStep() {
      return totalStep;
   }

   public void setDayOfYear(int dayOfYear) {
      this.dayOfYear = dayOfYear;
   }

   public void setTotalStep(long totalStep) {
      this.totalStep = totalStep;
   }

   public int getDayOfYear() {
      return dayOfYear;
   }
}
