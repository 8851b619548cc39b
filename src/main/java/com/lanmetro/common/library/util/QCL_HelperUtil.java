package com.lanmetro.common.library.util;

import java.util.Locale;

public class QCL_HelperUtil {
    /** The device language as a web page's "lang" parameter, e.g. "en" or "zh-TW". */
    public static String getLanguageString() {
        Locale locale = Locale.getDefault();
        // A locale with no country, such as plain "en", gives the language alone.
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
