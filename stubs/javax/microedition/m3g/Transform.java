// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

/** A 4x4 matrix, row-major. */
public class Transform {
	float[] matrix = identity();

	public void get(float[] matrix) {
		// A short array throws ArrayIndexOutOfBoundsException here; JSR 184 throws
		// IllegalArgumentException.
		System.arraycopy(this.matrix, 0, matrix, 0, 16);
	}

	static float[] identity() {
		float[] m = new float[16];
		m[0] = m[5] = m[10] = m[15] = 1;
		return m;
	}

	static float[] mul(float[] a, float[] b) {
		float[] m = new float[16];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				for (int k = 0; k < 4; k++) {
					m[r * 4 + c] += a[r * 4 + k] * b[k * 4 + c];
				}
			}
		}
		return m;
	}

	/** Rotation by angle degrees about the axis (counter-clockwise looking down the axis). */
	static float[] rotation(float angle, float ax, float ay, float az) {
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		float[] m = identity();
		if (angle == 0 || len == 0) {
			return m;
		}
		ax /= len;
		ay /= len;
		az /= len;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1 - c;
		m[0] = t * ax * ax + c;
		m[1] = t * ax * ay - s * az;
		m[2] = t * ax * az + s * ay;
		m[4] = t * ax * ay + s * az;
		m[5] = t * ay * ay + c;
		m[6] = t * ay * az - s * ax;
		m[8] = t * ax * az - s * ay;
		m[9] = t * ay * az + s * ax;
		m[10] = t * az * az + c;
		return m;
	}
}
