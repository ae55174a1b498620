package cn.com.fentara.android.browser.module;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.com.fentara.android.common.config.Env;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends Activity {

    /** Set when the user left the app with the Home key; the screens that show the rich-media ad on return clear it. */
    public static boolean isHomeBack;

    /** Hides a view the show flavour (Env.appID 9) has no use for. */
    public static void SetAutoShowViewGone(View view) {
        // A null view is ignored. In every other flavour, nothing is hidden.
        if (Env.appID == 9 && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first screen created fills these fields once, and every later screen shares them.
        if (Env.display == null) {
            Env.display = getWindowManager().getDefaultDisplay();
        }
        if (Env.userAgent == null) {
            // Env.versionName has to be set before the first screen is created, or the agent
            // carries the text "null".
            Env.userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") FentaraBrowser/" + Env.versionName;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The system calls this when the user moves the screen to the background, for example with
        // Home. It is not called when the user presses Back.
        isHomeBack = true;
    }
}
