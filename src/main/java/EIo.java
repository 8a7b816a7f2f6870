/*
 * Loads a class-path resource whole into memory, then hands out big-endian numbers, arrays and
 * text lines from it through one static DataInputStream. It also builds bytes in a static write
 * buffer and keeps a single record in an RMS record store. Reading needs initRead, then the read
 * calls in the order the data was laid out, then closeRead; writing needs initWrite before
 * writeInt, write or toByteArray. All state is static, so a second initRead replaces the first
 * one's buffer and stream.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Reading of class-path resources, a write buffer and the record store.
 */
public class EIo {
	/**
	 * The loaded bytes; getInputSize reports their length until closeRead drops them.
	 */
	private static byte[]					rData;
	/**
	 * Each read advances this stream's position over rData, so the calls must match the data's
	 * layout.
	 */
	private static DataInputStream			rIn;
	private static ByteArrayOutputStream	wBuf;
	private static DataOutputStream			wOut;

	/**
	 * Opens the resource only to test that it is there; a failing close is printed and still
	 * counts as found.
	 */
	public static final boolean fileExist( String name ) {
		InputStream in = EIo.class.getResourceAsStream( name );
		if( in == null ) {
			return false;
		}
		try {
			in.close();
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Reads the whole resource into memory; the read calls then take from it.
	 */
	public static final void initRead( String name ) throws Exception {
		// A missing resource gives null here, and the first read then throws, so callers can test
		// fileExist first.
		InputStream in = EIo.class.getResourceAsStream( name );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Copies 1 KB at a time until read returns -1: a 2500-byte resource comes in as 1024, 1024
		// and 452 bytes.
		while( ( n = in.read( buf ) ) > 0 ) {
			out.write( buf, 0, n );
		}
		in.close();
		rData = out.toByteArray();
		rIn = new DataInputStream( new ByteArrayInputStream( rData ) );
	}

	/**
	 * After this, every read call throws NullPointerException until the next initRead.
	 */
	public static final void closeRead() throws Exception {
		rIn.close();
		rIn = null;
		rData = null;
	}

	public static final int getInputSize() {
		return rData.length;
	}

	/**
	 * ByteArrayInputStream reports exactly the bytes left, so this turns true once all of rData is
	 * used.
	 */
	public static final boolean isEOF() throws Exception {
		return rIn.available() == 0;
	}

	public static final void read( byte[] data ) throws Exception {
		// Fills the whole array or throws EOFException.
		rIn.readFully( data );
	}

	public static final void skip( int n ) throws Exception {
		// Near the end of the data this may skip fewer than n bytes without failing.
		rIn.skipBytes( n );
	}

	public static final byte readByte() throws Exception {
		return rIn.readByte();
	}

	public static final int readUnsignedByte() throws Exception {
		return rIn.readUnsignedByte();
	}

	/**
	 * Big-endian: bytes 0x01 0x02 give 258.
	 */
	public static final short readShort() throws Exception {
		return rIn.readShort();
	}

	/**
	 * Bytes 0xFF 0xFE give 65534 here, where readShort gives -2.
	 */
	public static final int readUnsignedShort() throws Exception {
		return rIn.readUnsignedShort();
	}

	public static final int readInt() throws Exception {
		return rIn.readInt();
	}

	/**
	 * Reads a short count, then that many bytes.
	 */
	public static final byte[] readByteArray() throws Exception {
		// The count is signed, so a stored value of 0x8000 or more gives a negative size and the
		// array allocation throws.
		return readByteArray( rIn.readShort() );
	}

	public static final byte[] readByteArray( int n ) throws Exception {
		byte[] data = new byte[n];
		rIn.readFully( data );
		return data;
	}

	/**
	 * Takes 2n bytes.
	 */
	public static final short[] readShortArray( int n ) throws Exception {
		short[] data = new short[n];
		for( int i = 0 ; i < n ; ++i ) {
			data[i] = rIn.readShort();
		}
		return data;
	}

	public static final int[] readUnsignedByteArray( int n ) throws Exception {
		int[] data = new int[n];
		for( int i = 0 ; i < n ; ++i ) {
			data[i] = rIn.readUnsignedByte();
		}
		return data;
	}

	/**
	 * Reads UTF-8 text up to and including the next '\n'.
	 */
	public static final String readLine() throws Exception {
		// The '\n' stays in the result, and the whole line is decoded at once so that multi-byte
		// UTF-8 characters stay whole. Bytes "ab\ncd" give "ab\n", then "cd"; with nothing left,
		// the result is "".
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b = 0;
		while( b != '\n' && rIn.available() > 0 ) {
			b = rIn.read();
			line.write( b );
		}
		return new String( line.toByteArray(), "UTF-8" );
	}

	/**
	 * Starts a new empty buffer; bytes written before are dropped.
	 */
	public static final void initWrite() {
		wBuf = new ByteArrayOutputStream();
		wOut = new DataOutputStream( wBuf );
	}

	public static final void writeInt( int value ) throws Exception {
		wOut.writeInt( value );
	}

	public static final void write( byte[] data ) throws Exception {
		wOut.write( data );
	}

	public static final byte[] toByteArray() {
		return wBuf.toByteArray();
	}

	/**
	 * Returns the first record of the store, or null when there is none.
	 */
	public static final byte[] getRsData( String name ) {
		byte[] data = null;
		try {
			// With false, a store that does not exist throws, and the catch turns that into null.
			RecordStore rs = RecordStore.openRecordStore( name, false );
			if( rs.getNumRecords() > 0 ) {
				// RMS numbers records from 1, so this is the record that saveRsData adds or
				// overwrites.
				data = rs.getRecord( 1 );
			}
			rs.closeRecordStore();
		} catch( Exception e ) {
			// Any failure, on open or on read, gives the same null as an empty store.
			data = null;
		}
		return data;
	}

	/**
	 * Keeps a single record: it overwrites record 1 when the store has one and adds it otherwise.
	 * Errors are printed, not thrown, so the caller cannot tell whether the save worked.
	 */
	public static final void saveRsData( String name, byte[] data ) {
		try {
			RecordStore rs = RecordStore.openRecordStore( name, true );
			if( rs.getNumRecords() > 0 ) {
				rs.setRecord( 1, data, 0, data.length );
			} else {
				rs.addRecord( data, 0, data.length );
			}
			rs.closeRecordStore();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
