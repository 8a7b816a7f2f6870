// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node {
	Appearance[] appearances;

	/**
	 * Package-private and without vertex or index buffers, unlike the public JSR 184 constructors.
	 */
	Mesh(Appearance[] appearances) {
		this.appearances = appearances;
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}

	Vector refs() {
		Vector refs = new Vector();
		for (int i = 0; i < appearances.length; i++) {
			if (appearances[i] != null) {
				refs.addElement(appearances[i]);
			}
		}
		return refs;
	}

	void copied() {
		super.copied();
		appearances = (Appearance[]) appearances.clone();
	}
}
