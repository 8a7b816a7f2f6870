// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class Background extends Object3D {
	int color;

	public void setColor(int argb) {
		color = argb;
	}
}
