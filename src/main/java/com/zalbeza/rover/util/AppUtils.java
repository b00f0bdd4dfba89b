package com.zalbeza.rover.util;

import android.content.Context;
import android.os.Environment;

/**
 * External storage and language helpers.
 */
public class AppUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The language of the context's current configuration, e.g. "en" or "zh". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The code of the introduction page: "zh" for Chinese, "en" for every other language. */
    public static String getLanguageCode(Context context) {
        return "zh".equals(getLanguage(context)) ? "zh" : "en";
    }
}
