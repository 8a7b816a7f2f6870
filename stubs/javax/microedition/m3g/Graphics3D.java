// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;

	Graphics target;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
		if (this.target != null) {
			throw new IllegalStateException("a target is bound already");
		}
		// An Image2D target, which JSR 184 accepts, throws ClassCastException here.
		this.target = (Graphics) target;
	}

	/** Nothing happens when no target is bound. */
	public void releaseTarget() {
		target = null;
	}

	/** Fills the bound target with the background colour (black without one). */
	public void clear(Background background) {
		if (target == null) {
			throw new IllegalStateException("no target bound");
		}
		target.setColor(background == null ? 0 : background.color);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
	}

	/** Draws nothing: the stand-in has no renderer. */
	public void render(World world) {
		if (target == null) {
			throw new IllegalStateException("no target bound");
		}
	}

	public void resetLights() {
	}
}
