// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class AnimationController extends Object3D {
	int start, end;

	/**
	 * No start > end check here; JSR 184 throws IllegalArgumentException.
	 */
	public void setActiveInterval(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
