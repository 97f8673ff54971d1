/*
 * Writes SDK log lines to logcat and appends them, time-stamped, to one file in the app's files
 * dir; it can also zip that folder and hand the zip to the native core for upload. Every level
 * method ends in write, which drops lines below sLogLevel before doing anything else. File appends
 * and packLog both lock on the class, so a zip is never built while a line is being appended.
 * Before GarsadexCore has a context, lines reach logcat only and uploadLogs reports failure.
 */
package com.garsadex.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.SFAuthErrorCode;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFUploadLogListner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * SDK log: each line goes to android.util.Log and to sdk.log in getSDKLogDir(), unless its level
 * is below the one set by setLogLevelNative.
 */
public final class SFLogN {

    private static final String LOG_DIR = "sdklog";
    private static final String LOG_FILE = "sdk.log";

    /**
     * Volatile, so a change made by setLogLevelNative is seen at once by logging threads. At the
     * default of Log.INFO, debug lines are dropped.
     */
    private static volatile int sLogLevel = Log.INFO;

    /**
     * 交给native层上传日志包, 结果回调给listener
     */
    private static native void uploadLogNative(String zipPath, Object listener);

    public static void setLogLevelNative(int level) {
        sLogLevel = level;
    }

    public static void debug(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, format(fmt, args), null);
    }

    public static void info(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, format(fmt, args), null);
    }

    public static void warn(String tag, String fmt, Object... args) {
        write(Log.WARN, tag, format(fmt, args), null);
    }

    /**
     * The error overloads skip format, so msg is written as is, even if it contains a % sign.
     */
    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    /**
     * For example, what "onAuthFailed code:7" with reason "timeout" logs "onAuthFailed code:7,
     * reason: timeout"; a null reason prints as "null".
     */
    public static void error2(String tag, String what, String reason) {
        write(Log.ERROR, tag, what + ", reason: " + reason, null);
    }

    /**
     * The log folder in the app's files dir, or null before the SDK has a context.
     */
    public static String getSDKLogDir() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), LOG_DIR).getAbsolutePath();
    }

    /**
     * Zips the files of the log folder to path; returns path, or null on failure.
     */
    public static synchronized String packLog(String path) {
        String dir = getSDKLogDir();
        // listFiles gives null when the folder does not exist yet, so a missing folder and an
        // empty one both fail.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null || files.length == 0) {
            Log.e("SFLogN", "packLog failed, no log in " + dir);
            return null;
        }
        ZipOutputStream zip = null;
        try {
            // Opening the target truncates any zip already at path.
            zip = new ZipOutputStream(new FileOutputStream(path));
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    StreamUtils.copy(in, zip);
                } finally {
                    StreamUtils.closeQuietly(in);
                }
                zip.closeEntry();
            }
            // Closing here writes the zip's central directory, and a failure at this point is
            // reported as null. Setting zip to null afterwards makes the finally block do nothing.
            zip.close();
            zip = null;
            return path;
        } catch (IOException e) {
            Log.e("SFLogN", "packLog failed", e);
            return null;
        } finally {
            StreamUtils.closeQuietly(zip);
        }
    }

    /**
     * Packs the logs into the cache dir and hands the zip to the native core, which reports the
     * result to the listener.
     */
    public static void uploadLogs(SFUploadLogListner listener) {
        Context context = GarsadexCore.getContext();
        String zipPath = context == null ? null
                : packLog(new File(context.getCacheDir(), "sdklog_upload.zip").getAbsolutePath());
        // Null covers both a missing context and a failed pack; the listener then gets
        // AUTH_ERROR_OTHER_ERROR with the log folder path as detail, which is null without a
        // context.
        if (zipPath == null) {
            error2("SFLogN", "uploadLogs failed", "pack log failed");
            if (listener != null) {
                listener.onUploadLogResult(new SFBaseMessage(SFAuthErrorCode.AUTH_ERROR_OTHER_ERROR.intValue(),
                        "pack log failed", getSDKLogDir()));
            }
            return;
        }
        uploadLogNative(zipPath, listener);
    }

    private static String format(String fmt, Object... args) {
        // Without args, fmt is returned untouched, so a message such as "50% done" is not parsed
        // as a format string.
        if (args == null || args.length == 0) {
            return fmt;
        }
        // Locale.US keeps number formatting the same on every device: %.1f of 1.5 gives "1.5", not
        // "1,5".
        return String.format(Locale.US, fmt, args);
    }

    private static void write(int level, String tag, String msg, Throwable tr) {
        // For example, with sLogLevel at Log.INFO (4), a debug line (3) returns here while an info
        // line (4) goes on.
        if (level < sLogLevel) {
            return;
        }
        if (tr != null) {
            StringWriter trace = new StringWriter();
            tr.printStackTrace(new PrintWriter(trace));
            msg = msg + "\n" + trace;
        }
        Log.println(level, tag, String.valueOf(msg));
        String dir = getSDKLogDir();
        if (dir == null) {
            return;
        }
        synchronized (SFLogN.class) {
            File logDir = new File(dir);
            // mkdirs runs only when the folder is missing; if it cannot be made, the line stays in
            // logcat only.
            if (!logDir.isDirectory() && !logDir.mkdirs()) {
                return;
            }
            FileWriter writer = null;
            try {
                // The true argument opens in append mode, so sdk.log keeps growing across calls.
                writer = new FileWriter(new File(logDir, LOG_FILE), true);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                // The letter comes from the level's offset from Log.VERBOSE (2), clamped to 0..4:
                // DEBUG (3) gives 'D', ERROR (6) gives 'E', and ASSERT (7) is clamped to 'E' as
                // well.
                writer.write(time + " " + "VDIWE".charAt(Math.max(0, Math.min(4, level - Log.VERBOSE)))
                        + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.e("SFLogN", "write log failed", e);
            } finally {
                StreamUtils.closeQuietly(writer);
            }
        }
    }
}
