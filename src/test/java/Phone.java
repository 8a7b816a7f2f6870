import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet M the way the host does (MicroEmulator headless, with the system class loader
 * so that the tests see the game's static state), presses its keys and taps its screen.
 */
public class Phone {
	// key codes of MicroEmulator's default device
	public static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/**
	 * The name of the record store that the game saves to.
	 */
	public static final String RECORD = "howxafganxsemix";

	/** The vibrations that reached the device, in ms. */
	public static final List<Integer> vibrations = new Vector<>();

	public interface Condition {
		boolean holds();
	}

	/**
	 * Ends a running game as its Exit does, then starts M again; fresh removes the saved record
	 * first, so that the start is a first start.
	 */
	public static synchronized void launch(boolean fresh) {
		if (MIDletBridge.getMicroEmulator() != null && MIDletBridge.getCurrentMIDlet() instanceof M) {
			// a phone starts the next run in a new VM: nothing of the last run is left
			set(E.class, "game", false);
			E.updateAction(-2);
			waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof M));
			// This VM keeps statics between runs, so the ones that a run would inherit are reset
			// here.
			EUi.stop();
			set(EUi.class, "mItemActive", new int[0]);
			set(EGame.class, "dialog", false);
		}
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "--usesystemclassloader", "M" });
		} else {
			if (fresh) {
				try {
					RecordStore.deleteRecordStore(RECORD);
				} catch (Exception e) {
					// no record yet
				}
			}
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		// Ui 7 is the first screen after a start.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof M && EUi.getUiId() == 7);
		watchVibration();
	}

	/** Puts a watch on the device: each vibration asked of it is kept in vibrations. */
	private static void watchVibration() {
		Device device = DeviceFactory.getDevice();
		// Wrapped only once: the device outlives a relaunch, and a second wrap would record each
		// vibration twice.
		if (!Proxy.isProxyClass(device.getClass())) {
			DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] { Device.class },
					(proxy, method, args) -> {
						if (method.getName().equals("vibrate")) {
							vibrations.add((Integer) args[0]);
						}
						try {
							return method.invoke(device, args);
						} catch (InvocationTargetException e) {
							// The device's own exception is thrown, not the reflection wrapper.
							throw e.getCause();
						}
					}));
		}
	}

	/** Launches without a saved record and answers the start screens until the main menu shows. */
	public static void mainMenu() {
		launch(true);
		// Ui 4 does not always show; when it does, FIRE passes it.
		waitFor(() -> EUi.getUiId() == 4 || EUi.getUiId() == 8);
		if (EUi.getUiId() == 4) {
			waitForUi(4);
			press(FIRE);
		}
		waitForUi(8);
		press(SOFT1);
		waitForUi(0);
	}

	public static void waitFor(Condition condition) {
		// After 40 s the test fails with the current ui id.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; ui is " + EUi.getUiId());
			}
			sleep(10);
		}
	}

	/**
	 * Waits until the ui shows and the game loop has ended the pass that opened it: a screen is
	 * set up, and the game goes on (it saves, for one), after its id is set.
	 */
	public static void waitForUi(int ui) {
		waitFor(() -> EUi.getUiId() == ui);
		// each pass of the loop starts by setting E.time
		Object pass = field(E.class, "time");
		waitFor(() -> !pass.equals(field(E.class, "time")));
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
		// 120 ms held and 60 ms after, so that the loop sees both the press and the release.
		sleep(120);
		E.instance.keyReleased(code);
		sleep(60);
	}

	/** The menu item under the cursor. */
	public static int current() {
		return (Integer) field(EUi.class, "mItemCurrent");
	}

	/** A parameter of a menu item on show, e.g. EUi.ITEM_INIT, which is -3 or -2 for a switch on or off. */
	public static int itemParam(int item, int param) {
		return EUi.uData[EUi.MENU_ITEM_PARAM + item * EUi.ITEM_OFFSET + param];
	}

	/** Moves the menu cursor to the item. */
	public static void moveTo(int item) {
		// At most 20 presses, so that an item the cursor cannot reach ends in the assertion rather
		// than a loop that never ends.
		for (int i = 0; i < 20 && current() != item; i++) {
			press(current() > item ? UP : DOWN);
		}
		org.junit.Assert.assertEquals(item, current());
	}

	/** Moves the menu cursor to the item and chooses it. */
	public static void select(int item) {
		moveTo(item);
		press(FIRE);
	}

	public static void tap(int x, int y) {
		E.instance.pointerPressed(x, y);
		sleep(120);
		E.instance.pointerReleased(x, y);
		sleep(60);
	}

	/** A private static field of the game, read as the tests cannot otherwise. */
	public static Object field(Class<?> c, String name) {
		try {
			// get(null) works for static fields only.
			return access(c, name).get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Class<?> c, String name, Object value) {
		try {
			access(c, name).set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field access(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
