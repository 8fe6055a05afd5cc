package launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Host setting, not app code: on a device, BitmapFactory.decodeFile answers null for a file it can't read (an image
 * still being written to the cache); Robolectric's shadow throws instead. This shadow answers null as the device
 * does. Named in src/test/resources/robolectric.properties.
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeFile(String pathName) {
		return decodeFile(pathName, null);
	}

	@Implementation
	protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
		try {
			return ShadowBitmapFactory.decodeFile(pathName, options);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
