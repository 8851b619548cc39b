/*
 * Static helpers that classify and normalize server host addresses, compare a saved server with
 * discovery results, and pick a device icon from a model name. A host with no dot is treated as a
 * bare device name, and getFullHostName completes it with MYQNAPCLOUD_FULL_PATH. checkIsSameNAS
 * and getVlinkHostName build on that completed host. checkIsSameNAS also uses checkIsMyQNAPcloud,
 * checkIPTheSame and checkTwoAddressIsTheSame to produce a localized mismatch message.
 * getImageIdFromModelName parses the series prefix and bay count out of the model string to choose
 * a drawable. No state is shared between calls.
 */
package com.zendavel.common.qtshttpapi.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zendavel.common.R;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.util.QCL_FirmwareParserUtil;
import com.zendavel.common.qtshttpapi.loginmanager.Server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QNAPCommonResource {

    public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
    /**
     * The leading dot makes substring checks match only a subdomain, so "box.myqnapcloud.com"
     * matches while a bare "myqnapcloud.com" does not.
     */
    public static final String MYQNAPCLOUD_FULL_PATH = ".myqnapcloud.com";

    /**
     * Prefers the external cache directory and falls back to the internal one. The result is ""
     * when the context is null or neither directory is available, so callers must handle an empty
     * path.
     */
    public static String getAvailableCacheDirPath(Context applicationContext) {
        String OfflineFileCache = "";
        if (applicationContext != null) {
            if (applicationContext.getExternalCacheDir() != null) {
                OfflineFileCache = applicationContext.getExternalCacheDir().toString();
            } else if (applicationContext.getCacheDir() != null) {
                OfflineFileCache = applicationContext.getCacheDir().toString();
            }
        }
        return OfflineFileCache;
    }

    public static String getFullHostName(Server mServer) {
        String FullHostName = "";
        if (mServer != null) {
            if (!mServer.getHost().isEmpty()) {
                FullHostName = mServer.getHost();
                if (!FullHostName.isEmpty() && (FullHostName.indexOf(".") == -1)) {
                    FullHostName = mServer.getHost() + MYQNAPCLOUD_FULL_PATH;
                }
            }
        }
        return FullHostName;
    }

    /**
     * Uses the same dot test as getFullHostName, so it returns true exactly when that method would
     * append the cloud suffix.
     */
    public static boolean checkHostIsDeviceName(Server mServer) {
        boolean HostIsDeviceName = false;
        if (mServer != null) {
            if (!mServer.getHost().isEmpty()) {
                String FullHostName = mServer.getHost();
                if (!FullHostName.isEmpty() && (FullHostName.indexOf(".") == -1)) {
                    HostIsDeviceName = true;
                }
            }
        }
        return HostIsDeviceName;
    }

    public static boolean checkIsDDNS(String HostName) {
        boolean IsDDNS = false;
        if (HostName != null && (!HostName.isEmpty())) {
            if (checkIsMyQNAPcloud(HostName)) {
                IsDDNS = false;
            } else if (HostName.charAt(0) == '.' || HostName.charAt(HostName.length() - 1) == '.') {
                IsDDNS = false;
            } else if (HostName.indexOf(".") != -1) {
                IsDDNS = false;
                // A single letter anywhere is enough; strings made only of digits and dots are
                // left to be treated as IP addresses.
                for (int z = 0; z < HostName.length(); z++) {
                    if ((HostName.charAt(z) >= 'A' && HostName.charAt(z) <= 'Z') || (HostName.charAt(z) >= 'a' && HostName.charAt(z) <= 'z')) {
                        IsDDNS = true;
                        break;
                    }
                }
            } else {
                IsDDNS = false;
            }
        }
        return IsDDNS;
    }

    public static boolean checkIsLanExternalIP(String LanExternalIP) {
        boolean IsLanExternalIP = false;
        if (LanExternalIP != null && (!LanExternalIP.isEmpty())) {
            if (countOccurrences(LanExternalIP, ".") == 3) {
                if (LanExternalIP.charAt(0) != ' ' && LanExternalIP.charAt(LanExternalIP.length() - 1) != ' ') {
                    for (int z = 0; z < LanExternalIP.length(); z++) {
                        // Any character other than a digit or a dot rejects the string
                        // immediately.
                        if ((LanExternalIP.charAt(z) < '0' || LanExternalIP.charAt(z) > '9') && LanExternalIP.charAt(z) != '.') {
                            return false;
                        }
                    }
                    IsLanExternalIP = true;
                }
            }
        }
        return IsLanExternalIP;
    }

    /**
     * Counts non-overlapping matches by jumping past each hit, so "aaaa" with needle "aa" gives 2.
     */
    public static int countOccurrences(String haystack, String needle) {
        int count = 0;
        int lastIndex = 0;
        while (lastIndex != -1) {
            lastIndex = haystack.indexOf(needle, lastIndex);
            if (lastIndex != -1) {
                count++;
                lastIndex += needle.length();
            }
        }
        return count;
    }

    /**
     * Case-insensitive substring test against MYQNAPCLOUD_FULL_PATH; a null or empty string gives
     * false.
     */
    public static boolean checkIsMyQNAPcloud(String AddressString) {
        boolean IsMyQNAPcloud = false;
        if (AddressString != null && (!AddressString.isEmpty())) {
            if (AddressString.toLowerCase().contains(QNAPCommonResource.MYQNAPCLOUD_FULL_PATH)) {
                IsMyQNAPcloud = true;
            } else {
                IsMyQNAPcloud = false;
            }
        }
        return IsMyQNAPcloud;
    }

    /**
     * Two empty strings count as the same, while one empty and one non-empty count as different.
     * Null on either side is always different, and two non-empty values are compared ignoring
     * case.
     */
    @SuppressLint("DefaultLocale")
    public static boolean checkIPTheSame(String Server1, String Server2) {
        boolean IPTheSame = false;
        if ((Server1 != null) && (Server2 != null)) {
            if ((Server1.isEmpty()) && (Server2.isEmpty())) {
                IPTheSame = true;
            } else if ((!Server1.isEmpty()) && (!Server2.isEmpty())) {
                if (Server1.toLowerCase().equals(Server2.toLowerCase())) {
                    IPTheSame = true;
                }
            } else {
                IPTheSame = false;
            }
        } else {
            IPTheSame = false;
        }
        return IPTheSame;
    }

    /**
     * Unlike checkIPTheSame, an empty value on either side leaves the result true, so an unknown
     * address never counts as a change. Only a null or a case-insensitive difference between two
     * non-empty values gives false: ("", "x") is true, ("A", "a") is true, and (null, "") is
     * false.
     */
    public static boolean checkTwoAddressIsTheSame(String OldAddress, String NewAddress) {
        boolean IsTheSame = true;
        if ((OldAddress != null) && (NewAddress != null)) {
            if ((!OldAddress.isEmpty()) && (!NewAddress.isEmpty())) {
                if (!OldAddress.toLowerCase().equals(NewAddress.toLowerCase())) {
                    IsTheSame = false;
                }
            }
        } else {
            IsTheSame = false;
        }
        return IsTheSame;
    }

    /**
     * Index 1 of discoveryIP is compared with the server's cloud address and index 2 with its
     * DDNS, so the array needs at least three entries. The result is "" when nothing differs;
     * otherwise it is login_wrong_nas formatted with the differing labels.
     */
    public static String checkIsSameNAS(Context ct, Server mServer, String[] discoveryIP) {
        String isSameNASReturn = "";
        String messageResult = "";
        if (mServer != null) {
            // The cloud check needs firmware accepted by validNASFWversion against "4.0.0" and a
            // non-null discovered value. It then runs if the same-NAS check was confirmed before
            // or the discovered value is non-empty.
            if ((QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mServer.getFWversion())) && (discoveryIP[1] != null)) {
                if ((mServer.isSameNasConfirmSuccess()) || (!discoveryIP[1].isEmpty())) {
                    // Without a stored mycloudnas, the completed host is compared only when it is
                    // a cloud address, so a plain IP host skips this check.
                    if (mServer.getMycloudnas().isEmpty()) {
                        String fullHostName = getFullHostName(mServer);
                        if ((QNAPCommonResource.checkIsMyQNAPcloud(fullHostName)) && (!checkIPTheSame(fullHostName, discoveryIP[1]))) {
                            isSameNASReturn = "myQNAPcloud";
                        }
                    } else if (!checkIPTheSame(mServer.getMycloudnas(), discoveryIP[1])) {
                        isSameNASReturn = "myQNAPcloud";
                    }
                }
            }

            //check DDNS
            if (!mServer.isUnknownDomainIP()) {
                // Skipped when the server reports its domain IP as unknown. Because
                // checkTwoAddressIsTheSame tolerates empty values, a missing stored or discovered
                // DDNS does not raise a mismatch.
                if ((discoveryIP[2] != null) && (!checkTwoAddressIsTheSame(mServer.getDDNS(), discoveryIP[2]))) {
                    if (!isSameNASReturn.isEmpty()) {
                        // The newline lets both labels appear together, as in "myQNAPcloud\nDDNS".
                        isSameNASReturn += "\n";
                    }
                    isSameNASReturn += "DDNS";
                }
            }

            if (!isSameNASReturn.isEmpty()) {
                messageResult = ct.getResources().getString(R.string.login_wrong_nas, isSameNASReturn);
            }
        }
        return messageResult;
    }

    /**
     * Returns the completed host if it contains MYQNAPCLOUD_LOWER_CASE, otherwise mycloudnas if
     * that contains it, otherwise "". A host of "mynas" yields "mynas.myqnapcloud.com".
     */
    public static String getVlinkHostName(Server mServer) {
        String mVlinkHostName = "";
        if (mServer != null) {
            if ((!mServer.getHost().isEmpty()) || (!mServer.getMycloudnas().isEmpty())) {
                String fullHostName = getFullHostName(mServer);
                if ((fullHostName != null) && (!fullHostName.isEmpty()) && (fullHostName.toLowerCase().contains(QNAPCommonResource.MYQNAPCLOUD_LOWER_CASE))) {
                    mVlinkHostName = fullHostName;
                } else {
                    if ((mServer.getMycloudnas() != null) && (!mServer.getMycloudnas().isEmpty())
                            && (mServer.getMycloudnas().toLowerCase().contains(QNAPCommonResource.MYQNAPCLOUD_LOWER_CASE))) {
                        mVlinkHostName = mServer.getMycloudnas();
                    }
                }
            }
        }
        return mVlinkHostName;
    }

    /**
     * Builds a new Server from the argument and clears its device-identity fields, the same-NAS
     * confirmation and both connect lists on that new object before returning it.
     */
    public static Server cleanSever(Server mServer) {
        Server newServer = new Server(mServer);
        newServer.setMAC0("");
        newServer.setModelName("");
        newServer.setFWversoin("");
        newServer.setInternalModelName("");
        newServer.setDisplayModelName("");
        newServer.setIsQGenie(false);
        newServer.setSameNasConfirmSuccess(false);
        newServer.CleanAlreadyConnectList();
        newServer.CleanConnectList();
        return newServer;
    }

    /**
     * Returns ic_nas_unknown for null, empty, unparseable or unmatched names. Otherwise the
     * lowercase name is split on "-": the first part selects the series and the second part gives
     * the bay count and the rack-mount flag.
     */
    public static int getImageIdFromModelName(String modelName) {

        int imgRes = R.drawable.ic_nas_unknown;

        DebugLog.log("Input NAS Model Name: " + (modelName != null ? modelName.trim() : null));

        if (modelName != null && !modelName.equals("")) {
            try {
                String modelNameLowercase = modelName.toLowerCase();
                // Tested on the whole name before splitting, since these names are recognized by
                // prefix alone.
                if (modelNameLowercase.startsWith("tgb") || modelNameLowercase.startsWith("qgenie")) {
                    final int resId = R.drawable.ic_qgenie;
                    DebugLog.log("NAS Model: Qgenie");
                    imgRes = resId;
                } else {
                    String[] splitString = modelNameLowercase.split("-");
                    if (splitString != null && splitString.length > 0) {
                        String seriesString = splitString[0];
                        if (seriesString.startsWith("is")) {
                            DebugLog.log("NAS Model: IS Series");
                            imgRes = R.drawable.ic_nas_is;
                        } else if (seriesString.startsWith("hs")) {
                            DebugLog.log("NAS Model: HS Series");
                            imgRes = R.drawable.ic_nas_hs;
                        } else {
                            if (splitString.length > 1) {
                                if (splitString[1] != null && !splitString[1].toString().equals("")) {
                                    String bayString = splitString[1];
                                    boolean isUseries = false;

                                    // Any "u" in the second part, as in "1279u", selects the
                                    // rack-mount icons.
                                    if (bayString.contains("u")) {
                                        isUseries = true;
                                    }

                                    Pattern p = Pattern.compile("[^0-9]");
                                    Matcher m = p.matcher(bayString);
                                    String itemStr = m.replaceAll("").trim();
                                    int bayNum = 0;

                                    // the hundreds digit of the model number is the bay count
                                    if (seriesString.startsWith("ts") || seriesString.startsWith("gs")
                                            || seriesString.startsWith("cs") || seriesString.startsWith("ss")) {
                                        // For "ts-1279u-rp", the digits "1279" give 12, which with
                                        // the "u" maps to ic_nas_3u; "ts-453d" gives 4 and maps to
                                        // ic_nas_4. If no digits remain, parseInt throws
                                        // NumberFormatException, which the catch below turns into
                                        // the unknown icon.
                                        bayNum = Integer.parseInt(itemStr) / 100;
                                        if (isUseries) {
                                            if (bayNum > 0 && bayNum <= 4) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS U-Series 1~4 bay");
                                                imgRes = R.drawable.ic_nas_1u;
                                            } else if (bayNum > 4 && bayNum <= 8) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS U-Series 5~8 bay");
                                                imgRes = R.drawable.ic_nas_2u;
                                            } else if (bayNum > 8 && bayNum <= 12) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS U-Series 9~12 bay");
                                                imgRes = R.drawable.ic_nas_3u;
                                            } else if (bayNum > 12) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS U-Series 12 bay above");
                                                imgRes = R.drawable.ic_nas_4u;
                                            }
                                        } else {
                                            // Bay counts of 0, 3, 7 and 9 match no branch and keep
                                            // ic_nas_unknown.
                                            if (bayNum == 1) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS Series 1 bay");
                                                imgRes = R.drawable.ic_nas_1;
                                            } else if (bayNum == 2) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS Series 2 bay");
                                                imgRes = R.drawable.ic_nas_2;
                                            } else if (bayNum == 4) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS Series 4 bay");
                                                imgRes = R.drawable.ic_nas_4;
                                            } else if (bayNum == 5) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS Series 5 bay");
                                                imgRes = R.drawable.ic_nas_5;
                                            } else if (bayNum == 6) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS Series 6 bay");
                                                imgRes = R.drawable.ic_nas_6;
                                            } else if (bayNum == 8) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS Series 8 bay");
                                                imgRes = R.drawable.ic_nas_8;
                                            } else if (bayNum >= 10) {
                                                DebugLog.log("NAS Model: TS, GS, CS, SS Series 10 bay");
                                                imgRes = R.drawable.ic_nas_10;
                                            }
                                        }
                                    } else if (seriesString.startsWith("tvs")) {
                                        // Same mapping as the branch above; "tvs" does not start
                                        // with "ts", so it reaches this branch.
                                        bayNum = Integer.parseInt(itemStr) / 100;
                                        if (isUseries) {
                                            if (bayNum > 0 && bayNum <= 4) {
                                                DebugLog.log("NAS Model: VS U-Series 1~4 bay");
                                                imgRes = R.drawable.ic_nas_1u;
                                            } else if (bayNum > 4 && bayNum <= 8) {
                                                DebugLog.log("NAS Model: VS U-Series 5~8 bay");
                                                imgRes = R.drawable.ic_nas_2u;
                                            } else if (bayNum > 8 && bayNum <= 12) {
                                                DebugLog.log("NAS Model: VS U-Series 9~12 bay");
                                                imgRes = R.drawable.ic_nas_3u;
                                            } else if (bayNum > 12) {
                                                DebugLog.log("NAS Model: VS U-Series 12 bay above");
                                                imgRes = R.drawable.ic_nas_4u;
                                            }
                                        } else {
                                            if (bayNum == 1) {
                                                DebugLog.log("NAS Model: VS Series 1 bay");
                                                imgRes = R.drawable.ic_nas_1;
                                            } else if (bayNum == 2) {
                                                DebugLog.log("NAS Model: VS Series 2 bay");
                                                imgRes = R.drawable.ic_nas_2;
                                            } else if (bayNum == 4) {
                                                DebugLog.log("NAS Model: VS Series 4 bay");
                                                imgRes = R.drawable.ic_nas_4;
                                            } else if (bayNum == 5) {
                                                DebugLog.log("NAS Model: VS Series 5 bay");
                                                imgRes = R.drawable.ic_nas_5;
                                            } else if (bayNum == 6) {
                                                DebugLog.log("NAS Model: VS Series 6 bay");
                                                imgRes = R.drawable.ic_nas_6;
                                            } else if (bayNum == 8) {
                                                DebugLog.log("NAS Model: VS Series 8 bay");
                                                imgRes = R.drawable.ic_nas_8;
                                            } else if (bayNum >= 10) {
                                                DebugLog.log("NAS Model: VS Series 10 bay");
                                                imgRes = R.drawable.ic_nas_10;
                                            }
                                        }
                                    } else if (seriesString.startsWith("tds")) {
                                        // Chooses ic_nas_4u only when the second part contains
                                        // "u", without reading any number.
                                        if (isUseries) {
                                            DebugLog.log("NAS Model: TDS Series 16 bay");
                                            imgRes = R.drawable.ic_nas_4u;
                                        }
                                    } else if (seriesString.startsWith("tas")) {
                                        // Only bay counts of 1 or 2 map to an icon; others keep
                                        // the unknown icon.
                                        bayNum = Integer.parseInt(itemStr) / 100;
                                        if (bayNum == 1) {
                                            DebugLog.log("TAS Model: TAS Series 1 bay");
                                            imgRes = R.drawable.ic_tas_168;
                                        } else if (bayNum == 2) {
                                            DebugLog.log("TAS Model: TAS Series 2 bay");
                                            imgRes = R.drawable.ic_tas_268;
                                        }
                                    } else if (seriesString.startsWith("tbs")) {
                                        // No number is parsed for this prefix, so any model with
                                        // it gets the same icon.
                                        imgRes = R.drawable.ic_nas_6view;
                                    }
                                }
                            }
                        }
                    } else {
                        DebugLog.log("NAS Model: Unknown");
                        imgRes = R.drawable.ic_nas_unknown;
                    }
                }
            } catch (NumberFormatException e) {
                // A parse failure or any other runtime error resolves to the unknown icon instead
                // of reaching the caller.
                DebugLog.log("NAS Model: " + modelName + "Unknown");
                imgRes = R.drawable.ic_nas_unknown;
            } catch (Exception e) {
                DebugLog.log("NAS Model: " + modelName + "Unknown");
                imgRes = R.drawable.ic_nas_unknown;
            }
        }
        return imgRes;
    }
}
