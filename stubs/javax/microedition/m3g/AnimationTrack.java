// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
	public static final int CROP = 259;

	KeyframeSequence sequence;
	int property;
	AnimationController controller;

	/**
	 * Unlike JSR 184, null or mismatched arguments pass unchecked.
	 */
	public AnimationTrack(KeyframeSequence sequence, int property) {
		this.sequence = sequence;
		this.property = property;
	}

	public void setController(AnimationController controller) {
		this.controller = controller;
	}
}
