// Stand-in for JSR 184 (javax.microedition.m3g) so that the game runs without a phone: it keeps
// the scene graph as plain objects and draws nothing. Only what the game calls is here.
package javax.microedition.m3g;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.Adler32;

/**
 * Reads the M3G framing: the file identifier, then sections of objects. Worlds, groups, meshes
 * and lights are made with their user IDs; other object types are passed over. Every node
 * becomes a child of the first World, and each mesh gets an Appearance with a Material and a
 * CompositingMode.
 */
public class Loader {
	static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	public static Object3D[] load(byte[] data, int offset) throws IOException {
		for (int i = 0; i < IDENTIFIER.length; i++) {
			if (offset + i >= data.length || data[offset + i] != IDENTIFIER[i]) {
				throw new IOException("not an M3G file");
			}
		}
		Vector objects = new Vector();
		World world = null;
		int pos = offset + IDENTIFIER.length;
		while (pos < data.length) {
			// JSR 184 inflates zlib sections (scheme 1); here any non-zero scheme throws.
			if (data[pos] != 0) {
				throw new IOException("compressed sections are not read");
			}
			int total = readUInt32(data, pos + 1);
			int end = pos + total - 4;
			Adler32 adler = new Adler32();
			adler.update(data, pos, total - 4);
			if (total < 13 || end + 4 > data.length || (int) adler.getValue() != readUInt32(data, end)) {
				throw new IOException("broken section");
			}
			for (int p = pos + 9; p < end; ) {
				int type = data[p] & 0xFF;
				int length = readUInt32(data, p + 1);
				// Only the user ID is read from an object's data; the references and fields that
				// JSR 184 reads are skipped.
				Object3D object = create(type);
				if (object != null) {
					object.userID = readUInt32(data, p + 5);
					if (object instanceof World && world == null) {
						world = (World) object;
					}
					objects.addElement(object);
				}
				p += 5 + length;
			}
			pos = end + 4;
		}
		Vector roots = new Vector();
		for (int i = 0; i < objects.size(); i++) {
			Object3D object = (Object3D) objects.elementAt(i);
			if (world != null && object instanceof Node && object != world) {
				world.addChild((Node) object);
			} else {
				roots.addElement(object);
			}
		}
		Object3D[] result = new Object3D[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private static Object3D create(int type) {
		switch (type) {
		case 9:
			return new Group();
		case 12:
			return new Light();
		case 14:
			Appearance appearance = new Appearance();
			appearance.material = new Material();
			appearance.setCompositingMode(new CompositingMode());
			return new Mesh(new Appearance[] { appearance });
		case 22:
			return new World();
		}
		return null;
	}

	private static int readUInt32(byte[] data, int pos) {
		return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
	}
}
