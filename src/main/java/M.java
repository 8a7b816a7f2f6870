import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas once and shows it.
 */
public class M extends MIDlet {
	private static M	instance;

	private E			canvas;

	public M() {
		// vibrate reaches the Display through this instance.
		instance = this;
	}

	public static final M getInstance() {
		return instance;
	}

	protected void startApp() {
		// startApp runs again after a pause; the canvas is kept so that the game state survives.
		if( canvas == null ) {
			canvas = new E();
		}
		Display.getDisplay( this ).setCurrent( canvas );
	}

	protected void pauseApp() {
	}

	protected void destroyApp( boolean unconditional ) {
		notifyDestroyed();
	}

	/**
	 * Vibrates for ms milliseconds while vibration is on in the settings.
	 */
	public static final void vibrate( int ms ) {
		if( EData.onVibra ) {
			Display.getDisplay( instance ).vibrate( ms );
		}
	}
}
