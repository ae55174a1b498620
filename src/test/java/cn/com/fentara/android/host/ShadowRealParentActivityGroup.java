package cn.com.fentara.android.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host mend: as ShadowRealParentActivity, for screens that are groups themselves (a tab that
 * holds its own screens).
 */
@Implements(ActivityGroup.class)
public class ShadowRealParentActivityGroup extends ShadowActivityGroup {

    @RealObject
    private ActivityGroup realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        return parent != null ? parent : super.getParent();
    }
}
