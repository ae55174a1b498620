package cn.com.fentara.android.start;

import android.app.Activity;
import android.content.Intent;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.URIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): launches the app, prints the screen it reaches and its texts, and writes
 * target/start.png. -Dstart.link=LINK then opens one of the app's links the way the app routes
 * it; -Dstart.appID=N starts another flavour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String appId = System.getProperty("start.appID");
        if (appId != null) {
            // A value that is not a number throws NumberFormatException and ends the run. The
            // flavour is set before launch so the app starts as that flavour.
            Env.appID = Integer.parseInt(appId);
        }
        Activity main = AppRun.launch();
        report(main, new File("target/start.png"));
        String link = System.getProperty("start.link");
        if (link != null) {
            // False for a link the app does not route. Nothing is started then, so there is
            // nothing to wait for.
            if (!URIUtils.gotoURI(link, main)) {
                System.out.println("Not a link of the app: " + link);
                return;
            }
            // Waits up to 5000 ms for the intent the link started. show() then builds that screen
            // from it.
            Intent intent = AppRun.nextStarted(5000);
            report(AppRun.show(intent), new File("target/start-link.png"));
        }
    }

    private static void report(Activity activity, File screenshot) throws Exception {
        // Gives loads 1500 ms to finish before the texts and screenshot are taken.
        AppRun.settle(1500);
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Texts: " + AppRun.texts(activity.getWindow().getDecorView()));
        AppRun.screenshot(activity, screenshot);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
