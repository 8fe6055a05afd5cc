/*
 * Stands in for the device camera behind the scan screen (CaptureActivity): it has no camera, it
 * reads an image file whose path is the Java system property "glasses.camera.frame" and returns it
 * as a Bitmap, one "frame" per call. With the property unset or the file unreadable, there is no
 * frame (null), as when the camera shows nothing yet.
 */
package camera.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FrameSource {

	public static final String FRAME_PROPERTY = "glasses.camera.frame";

	/** The current frame, or null when there is none. */
	public Bitmap nextFrame() {
		String path = System.getProperty(FRAME_PROPERTY);
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
