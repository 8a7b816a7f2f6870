import org.microemu.app.Headless;

/**
 * Starts the MIDlet M once per test JVM the way the host does (MicroEmulator headless, with the
 * system class loader so that the tests see the game's static state) and presses its keys.
 */
public class Phone {
	// key codes of MicroEmulator's default device
	public static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static boolean started = false;

	public interface Condition {
		boolean holds();
	}

	public static synchronized void start() {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--usesystemclassloader", "M" });
			waitFor(() -> E.instance != null);
		}
	}

	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; ui is " + EUi.getUiId());
			}
			sleep(10);
		}
	}

	public static void waitForUi(int ui) {
		waitFor(() -> EUi.getUiId() == ui);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses and releases a key, giving the game loop a few frames to see it. */
	public static void press(int code) {
		E.instance.keyPressed(code);
		sleep(150);
		E.instance.keyReleased(code);
		sleep(50);
	}
}
