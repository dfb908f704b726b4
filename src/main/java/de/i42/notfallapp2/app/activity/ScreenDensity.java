package de.i42.notfallapp2.app.activity;

import android.content.Context;

public enum ScreenDensity {

   /**
    * Enum with different screen density (dpi)
    *
    * @param value Screen density value, that is returned from displayMetrics.density
    */
   ldpi(0.75f), mdpi(1f), hdpi(1.5f), xhdpi(2f), xxhdpi(3f), xxxhdpi(4f), unknown(0f);

   private final float value;

   ScreenDensity(final float newValue) {
      value = newValue;
   }

   public float getValue() { return value; }

   public static ScreenDensity getScreenDensity(Context context) {
      float screenDensityValue = context.getResources().getDisplayMetrics().density;

      for (ScreenDensity screenDensity : ScreenDensity.values()) {
         // This is an exact float match, so a density such as 2.625 returns unknown. unknown (0)
         // matches only a density of 0.
         if (screenDensity.getValue() == screenDensityValue)
            return screenDensity;
      }

      return ScreenDensity.unknown;
   }

}
