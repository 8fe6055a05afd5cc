package launcher;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting, not app code: Robolectric's own TabHost shadow keeps tabs in a list of its own and finds the
 * TabWidget through the Activity only, which fails for tabs built inside a fragment's view. This empty shadow
 * lets the real TabHost code run, as on a device. Named in src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** With the real TabHost, the real TabSpec too. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
