package com.zendavel.mobile.oceanktv.utils;

/**
 * A dotted version such as "2.0.10", compared part by part as numbers.
 */
public class Version {
    private final String mVersion;

    public Version(String version) {
        mVersion = version;
    }

    /** True when this version is the same as or newer than the required one. */
    public boolean isValidVersion(String required) {
        // split takes a regex, so the dot is escaped.
        String[] have = mVersion.split("\\.");
        String[] need = required.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            // A missing part counts as 0, so "2.0" equals "2.0.0".
            int h = i < have.length ? leadingNumber(have[i]) : 0;
            int n = i < need.length ? leadingNumber(need[i]) : 0;
            if (h != n) {
                // The first differing part decides. "2.0.10" against "2.0.9" compares 10 with 9
                // and returns true, where a string comparison would say false.
                return h > n;
            }
        }
        // All parts are equal, so the versions are the same.
        return true;
    }

    private static int leadingNumber(String part) {
        int value = 0;
        // Only leading digits count, so "3b" gives 3 and "beta" gives 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }
}
