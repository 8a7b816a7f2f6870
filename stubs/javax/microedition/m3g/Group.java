// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	Vector children = new Vector();

	/**
	 * Adding a World or the group itself does not throw here, unlike JSR 184.
	 */
	public void addChild(Node child) {
		if (child.parent != null && child.parent != this) {
			throw new IllegalArgumentException("node already has a parent");
		}
		if (child.parent == null) {
			children.addElement(child);
			child.parent = this;
		}
	}

	/** A node that is not a child is passed over. */
	public void removeChild(Node child) {
		if (child != null && children.removeElement(child)) {
			child.parent = null;
		}
	}

	Vector refs() {
		return children;
	}

	void copied() {
		super.copied();
		Vector old = children;
		children = new Vector();
		for (int i = 0; i < old.size(); i++) {
			addChild((Node) ((Node) old.elementAt(i)).duplicate());
		}
	}
}
