// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class Sprite3D extends Node {
	boolean scaled;
	Image2D image;
	Appearance appearance;
	int[] crop = new int[4];

	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
		if (image == null) {
			throw new NullPointerException();
		}
		this.scaled = scaled;
		this.image = image;
		this.appearance = appearance;
		setCrop(0, 0, image.width, image.height);
	}

	public void setCrop(int x, int y, int width, int height) {
		crop = new int[] { x, y, width, height };
	}

	void apply(int property, float[] value) {
		// Only crop tracks act here; JSR 184 also animates the transform and other properties.
		if (property == AnimationTrack.CROP) {
			setCrop((int) value[0], (int) value[1], (int) value[2], (int) value[3]);
		}
	}
}
