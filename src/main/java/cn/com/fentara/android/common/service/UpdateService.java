/*
 * Takes the "url" extra of each start command and downloads that file on a new thread into
 * Env.downloadDir, under the name after the URL's last slash, then stops that start. A missing
 * intent or extra stops at once.
 */
package cn.com.fentara.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;

/**
 * Downloads a new version of the app (the extra "url") into the download folder, then stops.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread() {
            public void run() {
                try {
                    HttpUtils.download(url, new File(Env.downloadDir, url.substring(url.lastIndexOf('/') + 1)), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success or failure; stopSelf with this startId leaves the service
                // running if a later start has come in.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
