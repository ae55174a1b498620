package cn.com.fentara.android.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host mend: under Robolectric on SDK 35 LocalActivityManager.startActivity (the content of a
 * TabActivity or ActivityGroup) throws in this check. No intent of this app is an SDK sandbox
 * one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so LocalActivityManager goes on to start the tab or group content.
        return false;
    }
}
