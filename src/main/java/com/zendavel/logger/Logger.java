/*
 * Sends tagged messages to Android logcat at one of four levels and can also append them to a text
 * file on external storage. The verbose, debug, info and error wrappers all call log(). log()
 * reads the caller's class, method and line from the stack, formats the text and passes it to both
 * Log and writeToFile. Nothing is written unless IS_LOGGABLE and IS_DEBUG_BUILD are both true, and
 * IS_DEBUG_BUILD starts false. setToggle either turns file output on under a new timestamped name,
 * or turns it off and offers the last written file by email.
 */
package com.zendavel.logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ToggleButton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class Logger {

    /**
     * Also names the log folder and fills the email subject.
     */
    public static String app_name = "QNAP";
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_DEBUG = 3;
    public static final int LOG_LEVEL_VERBOSE = 4;
    /**
     * Stays null until the first file write; each write sets it, and sendEmail reads it.
     */
    private static File logfile;
    public static String logFileName = "/log.txt";
    public static boolean IS_LOGGABLE = true;
    public static boolean writeLogsToFile = false;
    public static boolean IS_DEBUG_BUILD = false;

    public static void setToggle(ToggleButton toggleLog, Context context) {
        if (toggleLog.isChecked()) {
            writeLogsToFile = true;
            // Colons in the time become hyphens, so a time of 10:15:30 shows as 10-15-30 in the
            // name.
            logFileName = app_name
                    + "_logs_"
                    + new Date(System
                    .currentTimeMillis()).toString().replace(":", "-")
                    + ".txt";
        } else {
            writeLogsToFile = false;
            sendEmail(context);

        }

    }

    private static void sendEmail(Context mContext) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"logs@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, app_name
                + " Logs");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "PFA");

        // If no log has been written or the file can't be read, no chooser appears at all.
        if (logfile != null && logfile.exists() && logfile.canRead()) {
            Uri uri = Uri.fromFile(logfile);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            mContext.startActivity(Intent.createChooser(emailIntent,
                    "Send email..."));
        }
    }

    public static void log(
            String strTag,
            String strMsg, int LogLevel) {
        Thread.currentThread().getId();
        // frame 4 is the caller of the public logging method
        String strCurrentClass = Thread.currentThread().getStackTrace()[4]
                .getClassName();
        // Keeps the text after the last dot, so com.example.Main gives Main; a name without dots
        // has lastIndexOf -1, so the whole name is kept.
        String strClass = strCurrentClass.substring(strCurrentClass
                .lastIndexOf(".") + 1);
        // All three lookups use the same frame index, which counts the wrapper's frame; calling
        // log() directly reports the frame one level further up.
        String strCurrentMethod = Thread.currentThread().getStackTrace()[4]
                .getMethodName();
        int intCurrentLine = Thread.currentThread().getStackTrace()[4]
                .getLineNumber();

        if (IS_LOGGABLE && IS_DEBUG_BUILD) {
            // A level outside 1 to 4 matches no case and produces no output.
            switch (LogLevel) {
                case LOG_LEVEL_VERBOSE:
                    /* Verbose Level */
                    String strLog = strMsg;
                    Log.v(strTag, strLog);
                    writeToFile("VERBOSE", strLog);
                    break;

                // Debug and error put a source location such as "at
                // com.example.Main.run(Main.java:42) :" on its own line before the message;
                // verbose and info pass the message unchanged.
                case LOG_LEVEL_DEBUG:
                    /* Debug Level */
                    strLog = "at " + strCurrentClass + "." + strCurrentMethod
                            + "(" + strClass + ".java:" + intCurrentLine + ") :"
                            + "\n" + strMsg;
                    Log.d(strTag, strLog);
                    writeToFile("DEBUG", strLog);
                    break;

                case LOG_LEVEL_INFO:

                    /* Information Level */
                    strLog = strMsg;
                    Log.i(strTag, strLog);
                    writeToFile("INFO", strLog);
                    break;

                case LOG_LEVEL_ERROR:

                    /* Error Level */
                    strLog = "at " + strCurrentClass + "." + strCurrentMethod
                            + "(" + strClass + ".java:" + intCurrentLine + ") :"
                            + "\n" + strMsg;
                    Log.e(strTag, strLog);
                    writeToFile("ERROR", strLog);
                    break;

            }
        }

    }

    /**
     * Returns at once when writeLogsToFile is false, so logcat output goes on while file output is
     * off.
     */
    private static void writeToFile(String logLevel, String strLog) {
        if (writeLogsToFile) {
            try {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + "/"
                        + app_name.replace(" ", "_") + "_logs");

                // The mkdirs result is ignored; if the folder is missing, opening the writer fails
                // and the catch below handles it.
                dir.mkdirs();
                logfile = new File(dir, logFileName);

                // write the bytes in file
                PrintWriter pw = new PrintWriter(new BufferedWriter(
                        new FileWriter(logfile, true), 8192));
                pw.println(logLevel + " " + new Date().toString() + " : "
                        + strLog);
                pw.flush();
                pw.close();

            } catch (Exception e) {
                // Any failure, such as no storage access, is only printed, so logging never throws
                // to the caller.
                e.printStackTrace();
            }
        }
    }

    /*
     * log to level log.v
     */
    public static void verbose(String strTag, String strMsg) {
        log(strTag, strMsg, LOG_LEVEL_VERBOSE);
    }

    /* log to level log.d */
    public static void debug(String strTag, String strMsg) {
        log(strTag, strMsg, LOG_LEVEL_DEBUG);
    }

    /* log to level log.e */
    public static void error(String strTag, String strMsg) {
        log(strTag, strMsg, LOG_LEVEL_ERROR);
    }

    /* log to level log.i */
    public static void info(String strTag, String strMsg) {
        log(strTag, strMsg, LOG_LEVEL_INFO);
    }

}
