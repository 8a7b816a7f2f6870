// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	Image2D image;

	/**
	 * No power-of-two size check, unlike JSR 184.
	 */
	public Texture2D(Image2D image) {
		if (image == null) {
			throw new NullPointerException();
		}
		this.image = image;
	}
}
