package cn.com.fentara.android.host;

import org.robolectric.annotation.Implements;

/**
 * Host mend: Robolectric's ShadowTabSpec keeps the indicator and content to itself.
 * This shadow has no methods, so the real class runs: the tabs and their child activities
 * work as on a device.
 */
@Implements(android.widget.TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
