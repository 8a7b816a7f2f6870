// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {
	int userID;
	Vector tracks = new Vector();

	/** The objects this one holds, searched by find and animated by animate. */
	Vector refs() {
		return new Vector();
	}

	public Object3D find(int id) {
		if (userID == id) {
			return this;
		}
		Vector refs = refs();
		for (int i = 0; i < refs.size(); i++) {
			Object3D found = ((Object3D) refs.elementAt(i)).find(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A copy of the same class; a node's copy has no parent and a group copies its children. */
	public Object3D duplicate() {
		try {
			Object3D copy = (Object3D) clone();
			copy.tracks = (Vector) tracks.clone();
			copy.copied();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException();
		}
	}

	void copied() {
	}

	public void addAnimationTrack(AnimationTrack track) {
		tracks.addElement(track);
	}

	/** Applies the animation tracks at the given time, then animates what this object holds. */
	public int animate(int time) {
		// Controllers are ignored: JSR 184 maps time through them and skips tracks without an
		// active one.
		for (int i = 0; i < tracks.size(); i++) {
			AnimationTrack track = (AnimationTrack) tracks.elementAt(i);
			apply(track.property, track.sequence.sample(time));
		}
		Vector refs = refs();
		for (int i = 0; i < refs.size(); i++) {
			((Object3D) refs.elementAt(i)).animate(time);
		}
		return 0;
	}

	void apply(int property, float[] value) {
	}
}
