// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class Material extends Object3D {
	public static final int AMBIENT = 1024;
	public static final int DIFFUSE = 2048;
	public static final int EMISSIVE = 4096;
	public static final int SPECULAR = 8192;

	int[] colors = { 0x333333, 0xFFCCCCCC, 0, 0 };

	/**
	 * Invalid targets go unchecked here, unlike JSR 184.
	 */
	public void setColor(int target, int argb) {
		for (int i = 0; i < 4; i++) {
			if ((target & (AMBIENT << i)) != 0) {
				colors[i] = argb;
			}
		}
	}
}
