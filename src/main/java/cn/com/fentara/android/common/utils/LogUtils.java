/*
 * Appends each message, with the time of day in front, to the file named after today's date in the
 * pattern yyyy-MM-dd.log in Env.logDir. Logging is off while Env.logDir is null, and a failed
 * write only prints its stack trace.
 */
package cn.com.fentara.android.common.utils;

import cn.com.fentara.android.common.config.Env;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's log file, a file a day in Env.logDir.
 */
public class LogUtils {

    /**
     * The class lock keeps lines from two threads from interleaving in one file.
     */
    public static synchronized void writeLog(String message) {
        if (Env.logDir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(Env.logDir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
        try {
            Env.logDir.mkdirs();
            FileWriter out = new FileWriter(file, true);
            out.write(new SimpleDateFormat("HH:mm:ss").format(now) + " " + message + "\n");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
