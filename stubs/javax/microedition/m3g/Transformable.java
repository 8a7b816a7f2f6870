// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	float[] translation = new float[3];
	float[] scaling = { 1, 1, 1 };
	float[] orientation = Transform.identity();

	public void setTranslation(float tx, float ty, float tz) {
		translation = new float[] { tx, ty, tz };
	}

	public void translate(float tx, float ty, float tz) {
		setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
	}

	public void setScale(float sx, float sy, float sz) {
		scaling = new float[] { sx, sy, sz };
	}

	public void scale(float sx, float sy, float sz) {
		setScale(scaling[0] * sx, scaling[1] * sy, scaling[2] * sz);
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		// A zero axis with a non-zero angle gives no rotation here; JSR 184 throws
		// IllegalArgumentException.
		orientation = Transform.rotation(angle, ax, ay, az);
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		orientation = Transform.mul(orientation, Transform.rotation(angle, ax, ay, az));
	}

	public void preRotate(float angle, float ax, float ay, float az) {
		orientation = Transform.mul(Transform.rotation(angle, ax, ay, az), orientation);
	}

	/** Translation, then orientation, then scale: T R S. */
	float[] composite() {
		float[] m = Transform.identity();
		m[3] = translation[0];
		m[7] = translation[1];
		m[11] = translation[2];
		float[] s = Transform.identity();
		s[0] = scaling[0];
		s[5] = scaling[1];
		s[10] = scaling[2];
		return Transform.mul(Transform.mul(m, orientation), s);
	}
}
