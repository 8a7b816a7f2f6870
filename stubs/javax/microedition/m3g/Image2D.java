// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	public static final int ALPHA = 96;
	public static final int LUMINANCE = 97;
	public static final int LUMINANCE_ALPHA = 98;
	public static final int RGB = 99;
	public static final int RGBA = 100;

	int format;
	int width, height;

	/** image is an lcdui Image; null throws, as on a phone. */
	public Image2D(int format, Object image) {
		// The format goes unchecked; JSR 184 throws IllegalArgumentException.
		Image img = (Image) image;
		this.format = format;
		width = img.getWidth();
		height = img.getHeight();
	}
}
