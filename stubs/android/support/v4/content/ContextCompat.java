// Bridge stand-in: hands the old support class on to androidx, as jetifier would.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {}
