package cn.com.fentara.android.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host mend: Robolectric's ShadowTabHost records tabs and starts no content.
 * This shadow has no methods, so the real class runs: the tabs and their child activities
 * work as on a device.
 */
@Implements(android.widget.TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
