// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;
	public static final int MODULATE = 66;
	public static final int MODULATE_X2 = 67;
	public static final int REPLACE = 68;

	int blending = REPLACE;
	float alphaThreshold;

	/**
	 * Values go unchecked here; JSR 184 throws IllegalArgumentException.
	 */
	public void setBlending(int mode) {
		blending = mode;
	}

	public void setAlphaThreshold(float threshold) {
		alphaThreshold = threshold;
	}
}
