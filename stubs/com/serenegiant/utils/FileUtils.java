package com.serenegiant.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the UVC camera library's file helpers: the file name of the current moment. */
public class FileUtils {

    public static String getDateTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
    }
}
