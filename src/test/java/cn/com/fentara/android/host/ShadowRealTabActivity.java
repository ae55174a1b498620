package cn.com.fentara.android.host;

import org.robolectric.annotation.Implements;

/**
 * Host mend: Robolectric's ShadowTabActivity stands in for the real tab frame.
 * This shadow has no methods, so the real class runs: the tabs and their child activities
 * work as on a device.
 */
@Implements(android.app.TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealParentActivityGroup {
}
