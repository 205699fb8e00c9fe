// Bridge stand-in: hands the old support class on to androidx, as jetifier would.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {
  public AppCompatDialog(Context context) { super(context); }
}
