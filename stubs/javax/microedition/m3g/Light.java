// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class Light extends Node {
	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;
	public static final int OMNI = 130;
	public static final int SPOT = 131;

	int color = 0xFFFFFF;
	float intensity = 1;
	int mode = DIRECTIONAL;

	public void setColor(int rgb) {
		color = rgb;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	/**
	 * The mode goes unchecked here, unlike JSR 184.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
