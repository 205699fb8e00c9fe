// Bridge stand-in: hands the old support class on to androidx, as jetifier would.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {
  private DrawableCompat() {}

  public static void setTint(Drawable drawable, int tint) {
    androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
  }
}
