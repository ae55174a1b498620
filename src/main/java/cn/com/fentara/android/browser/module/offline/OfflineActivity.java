/*
 * Handles the offline download screen. If OfflineDownload.switcher is set, it shows dialog 0
 * asking whether to cancel, and the confirm button sends OfflineService an intent carrying a
 * "cancel" extra. Otherwise it clears notification 0, records in preferences that the offline run
 * finished, and opens either the launcher or the main tab screen. The activity does not stay on
 * screen: it finishes on pause, on any window focus change, and after either dialog choice.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.utils.PreferencesUtils;

import com.velrelin.android.basic.Mofang;

/**
 * 离线下载
 *
 */
public class OfflineActivity extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OfflineDownload.switcher) {
            showDialog(0);
        } else {
            // The notification manager is a static field shared with OfflineDownload; it is
            // fetched here only when nothing has set it yet.
            if (null == OfflineDownload.downloadNotificationManager) {
                OfflineDownload.downloadNotificationManager = (NotificationManager) OfflineActivity.this
                        .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            }
            OfflineDownload.downloadNotificationManager.cancel(0);
            Intent mainIntent = new Intent(OfflineActivity.this, MainTabFrameActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            PreferencesUtils.setPreferences(OfflineActivity.this, "offline", "finish", true);
            // The "app"/"exit" preference, true by default, selects the launcher; only when it is
            // false does the main tab screen open, flagged to stay out of history.
            startActivity(PreferencesUtils.getPreference(OfflineActivity.this, "app", "exit", true) ? new Intent(
                    OfflineActivity.this, LauncherActivity.class) : mainIntent);
            onBackPressed();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {

        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("确定取消离线文章下载?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(OfflineActivity.this, OfflineService.class);
                        intent.putExtra("cancel", true);
                        startService(intent);
                        onBackPressed();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the negative choice is reported to Mofang; confirming the cancel
                        // sends no event.
                        Mofang.onEvent(OfflineActivity.this, "离线下载统计", "取消");
                        dialog.cancel();
                        onBackPressed();
                    }
                }).create();
    }

    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
        finish();
    }

    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "离线下载");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        finish();
    }
}
