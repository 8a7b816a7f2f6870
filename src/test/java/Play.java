/**
 * Plays a level through the keys, reading the game's state where a player would look at the
 * screen.
 */
public class Play {
	public static Object game(String name) {
		return Phone.field(EGame.class, name);
	}

	public static float number(String name) {
		// Works for any boxed numeric field; a field of another type throws ClassCastException.
		return ((Number) game(name)).floatValue();
	}

	/** From the main menu: opens the level menu, chooses the item and starts the loaded level. */
	public static void start(int item) {
		Phone.press(Phone.FIRE);
		Phone.waitForUi(1);
		Phone.moveTo(item);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(6);
		waitForLoaded();
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> EUi.getUiId() == -1 && (Boolean) Phone.field(E.class, "game"));
		// the first point's enemies are set up, then its text opens
		Phone.waitFor(() -> (Byte) game("enAliveCount") > 0);
		closeDialog();
	}

	/**
	 * Waits until the loading screen's progress is full and the load has ended: its last step,
	 * after the progress, sets pCurrent to -1.
	 */
	public static void waitForLoaded() {
		Phone.waitFor(() -> Phone.field(EUi.class, "lCurrent").equals(Phone.field(EUi.class, "lLength")) && (Byte) game("pCurrent") == -1);
	}

	/** Closes the point's dialog, if one opens, and waits until the game runs. */
	public static void closeDialog() {
		Phone.sleep(100);
		Phone.waitFor(() -> {
			if ((Boolean) game("dialog") && !(Boolean) game("active")) {
				Phone.press(Phone.FIRE);
			}
			return EGame.isActive();
		});
	}

	/** Types digits as a cheat code. */
	public static void type(String digits) {
		for (char c : digits.toCharArray()) {
			Phone.press(c);
		}
	}

	/** Closes the point dialogs that open, until the enemies of the point show. */
	public static void waitForEnemy() {
		Phone.waitFor(() -> {
			if ((Boolean) game("dialog")) {
				Phone.press(Phone.FIRE);
			}
			return (Boolean) game("enShow") && !(Boolean) game("enDieing");
		});
	}

	/** Turns towards the enemy on show and fires until the point's alive count drops. */
	public static void killEnemy() {
		waitForEnemy();
		// The count at the start; the loop ends on any change to it, not only a drop.
		int alive = (Byte) game("enAliveCount");
		// Caps the loop at 30 seconds so an enemy that is never hit cannot hang the test.
		long end = System.currentTimeMillis() + 30000;
		while ((Byte) game("enAliveCount") == alive && System.currentTimeMillis() < end) {
			if (!(Boolean) game("enShow") || (Boolean) game("enDieing")) {
				Phone.sleep(20);
				continue;
			}
			// A positive difference turns left and a negative one right; under 2 apart it fires.
			// For example, enAngleLR 10 and plRotLR 7 give 3, so LEFT.
			float diff = number("enAngleLR") - number("plRotLR");
			if (Math.abs(diff) >= 2) {
				int key = diff > 0 ? Phone.LEFT : Phone.RIGHT;
				// Held for 25 ms and then released, so each pass turns a little before the angles
				// are read again.
				E.instance.keyPressed(key);
				Phone.sleep(25);
				E.instance.keyReleased(key);
				Phone.sleep(25);
			} else {
				Phone.press(Phone.FIRE);
			}
		}
	}
}
