import java.util.Random;

/**
 * Array, random and geometry helpers.
 */
public class EUtill {
	private static final Random	random	= new Random();

	public static final int abs( int a ) {
		// Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
		return a < 0 ? -a : a;
	}

	public static final float abs( float a ) {
		return a < 0 ? -a : a;
	}

	/**
	 * Returns 0..n-1, and 0 when n is not positive.
	 */
	public static final int rnd( int n ) {
		// Random.nextInt throws on a bound that is not positive, hence the guard.
		return n > 0 ? random.nextInt( n ) : 0;
	}

	public static final int[] arrConcat( int[] a, int[] b ) {
		int[] result = new int[a.length + b.length];
		System.arraycopy( a, 0, result, 0, a.length );
		System.arraycopy( b, 0, result, a.length, b.length );
		return result;
	}

	public static final short[] arrConcat( short[] a, short[] b ) {
		short[] result = new short[a.length + b.length];
		System.arraycopy( a, 0, result, 0, a.length );
		System.arraycopy( b, 0, result, a.length, b.length );
		return result;
	}

	public static final byte[] arrConcat( byte[] a, byte[] b ) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy( a, 0, result, 0, a.length );
		System.arraycopy( b, 0, result, a.length, b.length );
		return result;
	}

	public static final int[] arrElemAdd( int[] a, int elem ) {
		return arrConcat( a, new int[] { elem } );
	}

	public static final long[] arrElemAdd( long[] a, long elem ) {
		long[] result = new long[a.length + 1];
		System.arraycopy( a, 0, result, 0, a.length );
		result[a.length] = elem;
		return result;
	}

	public static final int[] arrSeqGet( int[] a, int from, int count ) {
		int[] result = new int[count];
		// System.arraycopy throws when from + count runs past the end of a.
		System.arraycopy( a, from, result, 0, count );
		return result;
	}

	public static final short[] arrSeqGet( short[] a, int from, int count ) {
		short[] result = new short[count];
		System.arraycopy( a, from, result, 0, count );
		return result;
	}

	public static final float[] arrSeqGet( float[] a, int from, int count ) {
		float[] result = new float[count];
		System.arraycopy( a, from, result, 0, count );
		return result;
	}

	/**
	 * Removes count elements starting at from.
	 */
	public static final int[] arrSeqDel( int[] a, int from, int count ) {
		// For example {1, 2, 3, 4, 5} with from 1 and count 2 gives {1, 4, 5}.
		int[] result = new int[a.length - count];
		System.arraycopy( a, 0, result, 0, from );
		System.arraycopy( a, from + count, result, from, a.length - from - count );
		return result;
	}

	/**
	 * Returns the index of the first elem in a, or -1.
	 */
	public static final int arrGetIndex( int[] a, int elem ) {
		for( int i = 0 ; i < a.length ; ++i ) {
			if( a[i] == elem ) {
				return i;
			}
		}
		return -1;
	}

	public static final boolean arrContainsElem( int[] a, int elem ) {
		return arrGetIndex( a, elem ) != -1;
	}

	public static final boolean arrEquals( float[] a, float[] b ) {
		if( a.length != b.length ) {
			return false;
		}
		for( int i = 0 ; i < a.length ; ++i ) {
			// A NaN element never equals anything, so an array holding one is never equal; 0.0 and
			// -0.0 count as equal.
			if( a[i] != b[i] ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * rc is {x1, y1, x2, y2}, point is {x, y}; the edges count as inside.
	 */
	public static final boolean rcContainsPoint( int[] rc, int[] point ) {
		// For example rc {0, 0, 10, 10} contains {10, 5}, but not {11, 5}.
		return point[0] >= rc[0] && point[0] <= rc[2] && point[1] >= rc[1] && point[1] <= rc[3];
	}

	/**
	 * The vector {x, z} from the first point to the second.
	 */
	public static final float[] getVector2D( float x1, float z1, float x2, float z2 ) {
		return new float[] { x2 - x1, z2 - z1 };
	}

	/**
	 * Sign of the y part of the normal a x b of two {x, z} vectors: 1 when b lies left of a (a
	 * turn about +y from a to b is positive), -1 when it lies right.
	 */
	public static final byte getNormalSign( float[] a, float[] b ) {
		// a {1, 0} and b {0, 1} give 0*0 - 1*1 = -1, so the result is -1. Parallel or zero vectors
		// give 0, which counts as 1.
		return ( byte ) ( a[1] * b[0] - a[0] * b[1] < 0 ? -1 : 1 );
	}

	/**
	 * The angle in degrees at p0 between p1 and p2; mode 0 takes {x, z} points, mode 1 {x, y, z}.
	 */
	public static final float get3PointsAngle( float[] p0, float[] p1, float[] p2, int mode ) {
		int n = mode == 0 ? 2 : 3;
		double dot = 0, len1 = 0, len2 = 0;
		for( int i = 0 ; i < n ; ++i ) {
			double a = p1[i] - p0[i];
			double b = p2[i] - p0[i];
			dot += a * b;
			len1 += a * a;
			len2 += b * b;
		}
		// The angle is undefined when an arm has no length, and 0 is returned.
		if( len1 == 0 || len2 == 0 ) {
			return 0;
		}
		// Rounding can put cos just outside [-1, 1]; the search then ends at 0 or 180 degrees.
		double cos = dot / Math.sqrt( len1 * len2 );
		// CLDC has no Math.acos: the angle is found by halving [0, pi], where cos falls steadily.
		double lo = 0, hi = Math.PI;
		// 40 halvings shrink the range to about pi / 2^40, about 3e-12 radians, far below float
		// precision.
		for( int i = 0 ; i < 40 ; ++i ) {
			double mid = ( lo + hi ) / 2;
			if( Math.cos( mid ) > cos ) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		// For example p0 {0, 0}, p1 {1, 0} and p2 {0, 1} give cos 0 and 90 degrees.
		return ( float ) Math.toDegrees( ( lo + hi ) / 2 );
	}
}
