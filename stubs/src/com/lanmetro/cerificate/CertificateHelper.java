// Stands in for the certificate helper library: keeps the IDs of the servers whose certificate the
// user accepted (the white list), stored in the app's preferences and loaded again at start.
package com.lanmetro.cerificate;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public class CertificateHelper {
    private static final String PREFS = "certificate_white_list";
    private static final String KEY = "server_ids";
    private static Context context;
    private static final Set<String> whiteList = new HashSet<String>();

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Loads the stored white list into memory. */
    public static synchronized void loadCertificateFromDB(Context ctx) {
        whiteList.clear();
        whiteList.addAll(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY, new HashSet<String>()));
    }

    /** Trusts the certificate of the server with this ID from now on, and stores it. */
    public static synchronized void addWhiteList(String serverId) {
        if (whiteList.add(serverId) && context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY, new HashSet<String>(whiteList)).apply();
        }
    }
}
