package cn.com.fentara.android.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host mend: Robolectric's ShadowActivity answers getParent() (and getCurrentFocus()) from a field of its own, so a
 * screen embedded in an ActivityGroup (a tab, a forum home tab) has no parent. This answers the
 * parent the group gave the activity, as on a device; the rest of ShadowActivity stays.
 */
@Implements(Activity.class)
public class ShadowRealParentActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        // mParent is set when an ActivityGroup starts the child. An activity started alone has
        // none, and the shadow's own answer is used then.
        Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
        return parent != null ? parent : super.getParent();
    }

    /** The window's focused view, as on a device (the host answers it from a field of its own). */
    @Implementation
    @Override
    protected android.view.View getCurrentFocus() {
        // The window can be null, and then this answers null instead of throwing.
        return realActivity.getWindow() == null ? null : realActivity.getWindow().getCurrentFocus();
    }
}
