// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
	public static final int LINEAR = 176;
	public static final int STEP = 180;
	public static final int CONSTANT = 192;
	public static final int LOOP = 193;

	int interpolation;
	int repeatMode = CONSTANT;
	int duration;
	int first, last;
	int[] times;
	float[][] values;

	public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
		this.interpolation = interpolation;
		times = new int[numKeyframes];
		values = new float[numKeyframes][numComponents];
		last = numKeyframes - 1;
	}

	public void setKeyframe(int index, int time, float[] value) {
		times[index] = time;
		System.arraycopy(value, 0, values[index], 0, values[index].length);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setValidRange(int first, int last) {
		this.first = first;
		this.last = last;
	}

	public void setRepeatMode(int mode) {
		repeatMode = mode;
	}

	/** The value at a time: looped into the duration, held at the ends, linear or step between. */
	float[] sample(int time) {
		if (repeatMode == LOOP && duration > 0) {
			time = ((time % duration) + duration) % duration;
		}
		int k = first;
		while (k < last && times[k + 1] <= time) {
			k++;
		}
		float[] value = (float[]) values[k].clone();
		// Every interpolation other than LINEAR holds the earlier keyframe here; JSR 184 also
		// interpolates SLERP and SPLINE.
		if (interpolation == LINEAR && k < last && time > times[k]) {
			float f = (float) (time - times[k]) / (times[k + 1] - times[k]);
			for (int i = 0; i < value.length; i++) {
				value[i] += f * (values[k + 1][i] - value[i]);
			}
		}
		return value;
	}
}
