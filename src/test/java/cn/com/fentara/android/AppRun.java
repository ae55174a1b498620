package cn.com.fentara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.fentara.android.browser.module.launcher.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app under Robolectric the way a device does: the stand-in server up, the manifest's
 * application, the launcher until it forwards, and each screen an intent starts.
 */
public class AppRun {

    /**
     * Runs the main looper until the condition holds, letting the app's threads work and the
     * looper's clock follow the real one (frames, delayed messages); false after the timeout.
     */
    public static boolean waitFor(long timeoutMs, Callable<Boolean> condition) {
        // The condition is checked after each 20 ms of looper time, so it runs at least once, even
        // with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                // Advancing the paused looper runs the tasks that fall due. The real sleep below
                // keeps the two clocks roughly together.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, or an interrupt, surfaces unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's threads and the main looper run for a while. */
    public static void settle(long ms) {
        final long end = System.currentTimeMillis() + ms;
        // Running until the timeout is the point here, so the result is not needed.
        waitFor(ms, new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** The next screen the app started, or null when it started none in time. */
    public static Intent nextStarted(long timeoutMs) {
        // The array lets the anonymous class hand back the intent it found.
        final Intent[] next = new Intent[1];
        waitFor(timeoutMs, new Callable<Boolean>() {
            public Boolean call() {
                // Each call takes the intent off the queue, so a started screen is returned only
                // once.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Shows the screen of the intent: created, started, resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T show(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as a phone
            // setup runs create, start, postCreate, resume and makes the screen visible.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start: the server, then the launcher until the screen it forwards to shows. */
    public static Activity launch() throws Exception {
        // The server is up before any screen is built.
        StandInServer.start();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher gets up to 15 seconds to start its next screen.
        Intent next = nextStarted(15000);
        if (next == null) {
            throw new IllegalStateException("the launcher forwarded to no screen");
        }
        // The launcher is finished before the next screen is shown.
        launcher.finish();
        return show(next);
    }

    /** Brings the tab to the front and returns its screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(Activity frame, String tag) {
        ((android.widget.TabHost) frame.findViewById(cn.com.fentara.android.browser.R.id.tabhost)).setCurrentTabByTag(tag);
        settle(500);
        // Null when the tab's screen has not been started.
        return (T) ((android.app.ActivityGroup) frame).getLocalActivityManager().getActivity(tag);
    }

    /** The screen a group shows under the tag (a group's child is not reachable by findViewById). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T child(Activity group, String tag) {
        return (T) ((android.app.ActivityGroup) group).getLocalActivityManager().getActivity(tag);
    }

    /** Clicks the view as a finger does, which needs it shown, with a size, inside its window; lets the app work. */
    public static void click(View view) {
        reachable(view);
        view.performClick();
        settle(300);
    }

    /** Fails unless a finger can reach the view: shown, with a size, and some of it inside its window. */
    public static void reachable(View view) {
        if (view == null) {
            throw new AssertionError("a finger can't reach a row that is not on the screen");
        }
        // getGlobalVisibleRect is false when the view is clipped entirely out of its window.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            // Ids above 0x7f000000 are the app's own resources and have entry names. Other ids may
            // have none, so the class name is used for them.
            String name = view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            throw new AssertionError("a finger can't reach " + name + " " + texts(view) + ": shown " + view.isShown() + ", "
                    + view.getWidth() + "x" + view.getHeight() + " px");
        }
    }

    /**
     * The soft keyboard opens (or closes) over the lower part of the screen: the screen's content
     * is resized for it, as the window is on a phone.
     */
    public static void keyboard(Activity screen, boolean open) {
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // Example: content 800 px high leaves 480 px for the screen and 320 px under the keyboard.
        params.height = open ? content.getHeight() * 3 / 5 : ViewGroup.LayoutParams.MATCH_PARENT;
        root.setLayoutParams(params);
        settle(300);
    }

    /** Brings the row of the list into view. */
    public static void scrollTo(android.widget.AbsListView list, int position) {
        list.setSelection(position);
        // The list is measured and laid out at once at its current size, so the selected row has a
        // child view before settling.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        settle(300);
    }

    /** Scrolls the list to its end and lets it come to rest, as a fling that reaches the end does. */
    public static void scrollToEnd(android.widget.AbsListView list) {
        // Example: 20 rows selects position 18.
        scrollTo(list, list.getAdapter().getCount() - 2);
        // The list's own scroll listener reports the idle state, so a list without one fails here
        // with a null.
        android.widget.AbsListView.OnScrollListener listener = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(1500);
    }

    /** Pulls the list or page down past the threshold and lets go. */
    public static void pull(View view) {
        reachable(view);
        // The events are down at y 0, moves to 200 and 400 px, and up at 400, all at x 10: a 400
        // px pull held still before release.
        float[] ys = {0, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
        }
        settle(300);
    }

    /** The texts of a screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown on the screen, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Recursion stops at an INVISIBLE or GONE view, so nothing inside it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the view, as the screen's frame does, into a bitmap. */
    public static Bitmap draw(View root) {
        // A view not yet laid out is drawn at 480x800.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the screen into a PNG (needs the native graphics mode). */
    public static void screenshot(Activity activity, File file) throws Exception {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Signs in on the platform's page as its form does and returns where the page sends the browser. */
    public static String snsSignIn(String platform) throws Exception {
        // NO_PROXY sends the request directly, whatever proxy is set.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(com.velrelin.android.develop.sns.MFSnsConfig.API_BASE + platform + "/oauth2/login").openConnection(java.net.Proxy.NO_PROXY);
        post.setDoOutput(true);
        post.getOutputStream().write(("username=fentara&password=123456&redirect_uri="
                + java.net.URLEncoder.encode(com.velrelin.android.develop.sns.MFSnsConfig.REDIRECT_URL, "UTF-8")).getBytes("UTF-8"));
        // The \A delimiter makes the whole stream one token.
        java.util.Scanner page = new java.util.Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A");
        String html = page.next();
        page.close();
        // The address runs from just after the first "url=" to the last single quote, e.g.
        // "url=X'>" gives X.
        return html.substring(html.indexOf("url=") + 4, html.lastIndexOf("'"));
    }

    /** Shows the screen the app asked for last, checked to be of the type, once it has loaded. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStarted(3000);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = show(intent);
        settle(1500);
        return screen;
    }

    /** Taps the row of the list or grid. */
    public static void tap(android.widget.AdapterView<?> list, int position) {
        // Only rows in view have child views, and their index is the position minus the first
        // visible one. A row out of view gives null and fails.
        reachable(list.getChildAt(position - list.getFirstVisiblePosition()));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        settle(300);
    }

    /** Signs in as fentara on the login screen the app just asked for, and hands its result back to the screen. */
    public static void logIn(Activity screen) {
        Intent loginIntent = nextStarted(3000);
        org.junit.Assert.assertEquals(cn.com.fentara.android.common.activity.LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        final Activity login = show(loginIntent);
        ((android.widget.EditText) login.findViewById(cn.com.fentara.android.browser.R.id.common_login_username)).setText("fentara");
        ((android.widget.EditText) login.findViewById(cn.com.fentara.android.browser.R.id.common_login_password)).setText("123456");
        click(login.findViewById(cn.com.fentara.android.browser.R.id.common_login_button));
        // This waits up to 5 seconds for the login screen to finish.
        waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The result is handed back as the platform would after the login finishes, with no data
        // intent.
        shadowOf(screen).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
    }
}
