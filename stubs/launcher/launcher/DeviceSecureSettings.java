package launcher;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Host setting, not app code: a device has an ANDROID_ID from its first boot (the app keys a guest's cart,
 * favourites and orders by it); Robolectric's device has none. This shadow gives the device one, in place before
 * the Application starts, unless one was put. Named in src/test/resources/robolectric.properties.
 */
@Implements(Settings.Secure.class)
public class DeviceSecureSettings extends ShadowSettings.ShadowSecure {

	public static final String DEVICE_ANDROID_ID = "3f1c9a7e5b2d4068";

	@Implementation
	protected static String getString(ContentResolver resolver, String name) {
		String value = ShadowSettings.ShadowSecure.getString(resolver, name);
		return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ANDROID_ID : value;
	}
}
