package cn.com.fentara.android.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host mend: as ShadowRealParentActivity, for screens that are groups themselves (a tab that
 * holds its own screens). It extends that shadow, as the group extends Activity, so that the
 * Activity methods it mends run on a group too; the group's own methods are the real ones.
 */
@Implements(ActivityGroup.class)
public class ShadowRealParentActivityGroup extends ShadowRealParentActivity {
}
