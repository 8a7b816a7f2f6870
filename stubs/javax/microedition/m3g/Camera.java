// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class Camera extends Node {
	float[] perspective = new float[4];

	/**
	 * Unchecked here, unlike JSR 184.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		perspective = new float[] { fovy, aspectRatio, near, far };
	}
}
