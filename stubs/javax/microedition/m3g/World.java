// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class World extends Group {
	Background background;
	Camera activeCamera;

	public void setBackground(Background background) {
		this.background = background;
	}

	public void setActiveCamera(Camera camera) {
		// Null is kept; JSR 184 throws.
		activeCamera = camera;
	}
}
