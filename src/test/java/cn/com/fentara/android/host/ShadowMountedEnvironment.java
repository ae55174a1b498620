package cn.com.fentara.android.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Host: the device has its SD card mounted, as the app expects of the phones it runs on (its
 * download, offline and cache folders live there). Robolectric's environment has none.
 */
@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        // Always mounted, so code that checks the storage state before using the SD card takes the
        // mounted path.
        return Environment.MEDIA_MOUNTED;
    }
}
