package cn.com.fentara.android.browser;

/**
 * The manifest's application: FentaraBrowser with the app's link schema and SD-card folder set
 * before it starts.
 */
public class FentaraApplication extends FentaraBrowser {

    @Override
    public void onCreate() {
        // Set both before super.onCreate() so the base start-up already has them.
        setSchema(getString(R.string.fentara_app_schema));
        setSdName("fentara");
        super.onCreate();
    }
}
