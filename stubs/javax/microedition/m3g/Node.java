// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	public static final int NONE = 144;
	public static final int ORIGIN = 145;
	public static final int X_AXIS = 146;
	public static final int Y_AXIS = 147;
	public static final int Z_AXIS = 148;

	Node parent;
	boolean rendering = true;

	public void setRenderingEnable(boolean enable) {
		rendering = enable;
	}

	public boolean isRenderingEnabled() {
		return rendering;
	}

	void copied() {
		parent = null;
	}

	/**
	 * The transform from this node to an ancestor; false when the target is not an ancestor, the
	 * only case that this stand-in does not work out.
	 */
	public boolean getTransformTo(Node target, Transform transform) {
		float[] m = Transform.identity();
		for (Node n = this; n != target; n = n.parent) {
			if (n == null) {
				return false;
			}
			m = Transform.mul(n.composite(), m);
		}
		transform.matrix = m;
		return true;
	}

	/**
	 * The arguments are dropped; JSR 184 stores them for align.
	 */
	public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
	}

	/** Alignment only matters when drawing, which this stand-in does not do. */
	public void align(Node reference) {
	}
}
