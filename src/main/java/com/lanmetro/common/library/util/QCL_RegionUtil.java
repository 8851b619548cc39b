package com.lanmetro.common.library.util;

import android.content.Context;

/**
 * The selected region (0 global, 1 China), kept in the app's preferences so it outlives a restart.
 */
public class QCL_RegionUtil {
    private static final String PREFERENCES = "qcl_region";
    private static final String KEY_REGION = "current_select_region";

    public static int getCurrenttSelectRegionFromDB(Context context) {
        // 0, global, when nothing has been stored yet.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_REGION, 0);
    }

    public static void setCurrentSelectRegionToDB(Context context, int region) {
        // apply() writes in the background, but a read right after already sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(KEY_REGION, region).apply();
    }

    public static boolean isChinaByRegionNumber(int region) {
        return region == 1;
    }
}
