import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sound effects, one media player per sound file.
 */
public class ESound {
	/**
	 * Empty arrays at first, so pause, resume and deInit before init loop over nothing.
	 */
	private static Player[]		players		= new Player[0];
	private static boolean[]	paused		= new boolean[0];
	private static int[]		loops;
	private static int			last		= -1;

	/**
	 * Makes a player for each file with its loop count; a player that cannot be made stays null and
	 * is passed over.
	 */
	public static final void init( String[] files, int[] loopCounts ) {
		players = new Player[files.length];
		paused = new boolean[files.length];
		// The caller's array is kept, not copied: later changes to it change the loop counts of
		// later plays.
		loops = loopCounts;
		for( int i = 0 ; i < files.length ; ++i ) {
			try {
				// This uses EIo's shared read state and closes it for each file, so no other EIo
				// read may be open during init.
				EIo.initRead( files[i] );
				byte[] data = new byte[EIo.getInputSize()];
				EIo.read( data );
				EIo.closeRead();
				// A file shorter than four bytes throws here, and its player stays null.
				String type = getContentType( new String( data, 0, 4, "ISO-8859-1" ) );
				players[i] = Manager.createPlayer( new ByteArrayInputStream( data ), type );
				players[i].realize();
				players[i].prefetch();
			} catch( Exception e ) {
				players[i] = null;
			}
		}
	}

	private static final String getContentType( String head ) {
		if( head.equals( "RIFF" ) ) {
			return "audio/x-wav";
		} else if( head.equals( "MThd" ) ) {
			return "audio/midi";
		} else if( head.equals( ".snd" ) ) {
			return "audio/basic";
		}
		// Any other header is taken as MPEG audio.
		return "audio/mpeg";
	}

	/**
	 * Starts the sound from its beginning, with its loop count, while sound is on in the
	 * settings.
	 */
	public static final void play( int id ) {
		if( EData.onSound && players[id] != null ) {
			try {
				// A sound that is already playing is not restarted, but it still becomes the last
				// one.
				if( players[id].getState() != Player.STARTED ) {
					// MMAPI refuses setLoopCount on a started player, so the count and the rewind
					// come before start.
					players[id].setLoopCount( loops[id] );
					players[id].setMediaTime( 0 );
					players[id].start();
				}
				last = id;
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	public static final void stop( int id ) {
		// Cleared so that resume does not start a sound that was stopped on purpose.
		paused[id] = false;
		if( players[id] != null ) {
			try {
				players[id].stop();
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	public static final void stopLast() {
		if( last != -1 ) {
			stop( last );
		}
	}

	/**
	 * Stops what is playing and marks it, so that resume starts it again.
	 */
	public static final void pause() {
		for( int i = 0 ; i < players.length ; ++i ) {
			if( players[i] != null && players[i].getState() == Player.STARTED ) {
				stop( i );
				// Set after stop, because stop clears it.
				paused[i] = true;
			}
		}
	}

	public static final void resume() {
		for( int i = 0 ; i < players.length ; ++i ) {
			if( paused[i] && EData.onSound && players[i] != null ) {
				try {
					// stop keeps the media time, so the sound goes on from where pause left it.
					players[i].start();
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
			// Cleared either way: a sound that was turned off while paused is not started later.
			paused[i] = false;
		}
	}

	public static final void deInit() {
		for( int i = 0 ; i < players.length ; ++i ) {
			if( players[i] != null ) {
				players[i].close();
				players[i] = null;
			}
		}
	}
}
