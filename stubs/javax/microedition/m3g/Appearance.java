// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D {
	Texture2D[] textures = new Texture2D[2];
	Material material;
	CompositingMode compositingMode;
	int layer;

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Material getMaterial() {
		return material;
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositingMode = mode;
	}

	/**
	 * No -63..63 range check here, which JSR 184 makes.
	 */
	public void setLayer(int layer) {
		this.layer = layer;
	}

	Vector refs() {
		Vector refs = new Vector();
		Object3D[] held = { material, compositingMode, textures[0], textures[1] };
		for (int i = 0; i < held.length; i++) {
			if (held[i] != null) {
				refs.addElement(held[i]);
			}
		}
		return refs;
	}
}
