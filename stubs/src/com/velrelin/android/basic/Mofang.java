/*
 * Stand-in for the maker's analytics and crash-collector SDK (Mofang), which no registry serves.
 * It records page visits, events and notification events in the log, and writes an
 * uncaught crash's stack trace to the app's files folder before the process dies.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Mofang {

    private static final String TAG = "Mofang";

    private static boolean debug;

    private static void record(String line) {
        if (debug) {
            Log.d(TAG, line);
        }
    }

    public static void debug() {
        debug = true;
    }

    public static void enableCrashCollector(Context context) {
        final File dir = context.getApplicationContext().getFilesDir();
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
                    e.printStackTrace(out);
                    out.close();
                } catch (Exception ignored) {
                }
                if (next != null) {
                    next.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void onResume(Context context, String page) {
        record("resume|" + page);
    }

    public static void onPause(Context context) {
        record("pause|" + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        record("event|" + event);
    }

    public static void onEvent(Context context, String event, String label) {
        record("event|" + event + "|" + label);
    }

    public static void onNotificationReceive(Context context, String msgId) {
        record("notification-receive|" + msgId);
    }

    public static void onNotificationClick(Context context, String msgId) {
        record("notification-click|" + msgId);
    }
}
