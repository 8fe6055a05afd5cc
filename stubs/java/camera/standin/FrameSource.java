/*
 * Stands in for the device camera behind the scan screen (CaptureActivity): it has no camera, it
 * reads an image file whose path is the Java system property "glasses.camera.frame" and returns it
 * as a Bitmap, one "frame" per call. With the property unset or the file unreadable, there is no
 * frame (null), as when the camera shows nothing yet. The file's pixels are read with the JVM's
 * javax.imageio (the host runs on a JVM), so the Bitmap holds the real pixels in any graphics mode.
 */
package camera.standin;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FrameSource {

	public static final String FRAME_PROPERTY = "glasses.camera.frame";

	/** The current frame, or null when there is none. */
	public Bitmap nextFrame() {
		String path = System.getProperty(FRAME_PROPERTY);
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BufferedImage image = ImageIO.read(new File(path));
			if (image == null) {
				return null;
			}
			int w = image.getWidth(), h = image.getHeight();
			return Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			return null;
		}
	}
}
