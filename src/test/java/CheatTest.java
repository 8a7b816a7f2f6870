/*
 * Checks the number codes. Typed in a level, each code flips one mode flag and shows its caption
 * followed by On or Off. Typed on the level menu, one code unlocks all levels and another opens a
 * secret level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {
	/**
	 * The effect text must be the cheat's caption joined directly to the On or Off text in the
	 * game's language, with gOnText set so it shows.
	 */
	private static void assertTextEffect(int text, int onOff) {
		short[] expected = EUtill.arrConcat(EGr2D.getText(EData.gameLang, text), EGr2D.getText(EData.gameLang, onOff));
		assertArrayEquals(expected, (short[]) Phone.field(EGr3D.class, "gEfText"));
		assertTrue(EGr3D.gOnText);
	}

	@Test
	public void inLevelCheatsToggleTheirModes() {
		Phone.mainMenu();
		Play.start(1);
		Play.type("0179");
		assertTrue((Boolean) Play.game("plModeBuddha"));
		assertTextEffect(EData.T_CHEAT_GOD, EData.T_OPTION_ON);
		Play.type("0460");
		assertTrue((Boolean) Play.game("plModeCowboy"));
		assertTextEffect(EData.T_CHEAT_FAST_KILL, EData.T_OPTION_ON);
		Play.type("0666");
		assertTrue((Boolean) Phone.field(E.class, "fpsShow"));
		assertTextEffect(EData.T_CHEAT_FPS, EData.T_OPTION_ON);
		// Typing the same code again flips the flag back and shows Off.
		Play.type("0179");
		assertFalse((Boolean) Play.game("plModeBuddha"));
		assertTextEffect(EData.T_CHEAT_GOD, EData.T_OPTION_OFF);
		// another key between the digits breaks the code
		Play.type("04");
		Phone.press('#');
		Play.type("60");
		// plModeCowboy has been on since 0460 above; it stays on, which shows that "04", '#', "60"
		// did not count as 0460.
		assertTrue((Boolean) Play.game("plModeCowboy"));
	}

	@Test
	public void levelMenuCheatsUnlockAllAndOpenTheSecretLevel() {
		Phone.mainMenu();
		// On the main menu the code does nothing: the first-start maximum of 2 stays.
		Play.type("0379");
		assertEquals(2, EData.gameLevelMax);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(1);
		Play.type("0379");
		// On the level menu it raises the maximum to every level and takes the lock symbol off all
		// 8 rows.
		assertEquals(EData.levelCount, EData.gameLevelMax);
		for (int i = 0; i < 8; i++) {
			assertEquals(0, Phone.itemParam(i, EUi.ITEM_TEXT_APPEND));
		}
		// This code goes straight to the loading screen (ui 6) with the secret level's caption.
		Play.type("0119");
		Phone.waitForUi(6);
		assertEquals(EData.T_SECRET_LEVEL_INFO, EUi.uData[EUi.LOAD_TXT_CAPTION]);
		Play.waitForLoaded();
		// the secret level has two points
		assertEquals(3, (int) (Integer) Phone.field(EUi.class, "lLength"));
		Phone.press(Phone.FIRE);
		// the level is active before its weapon is set; game is set last
		Phone.waitFor(() -> (Boolean) Phone.field(E.class, "game"));
		assertEquals(1, (int) (Integer) Play.game("plWeaponId"));
		// From the pause menu, item 4 leaves to the main menu; the level menu then opens with its
		// cursor on item 0.
		Phone.press(Phone.SOFT1);
		Phone.waitForUi(2);
		Phone.select(4);
		Phone.waitForUi(0);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(1);
		assertEquals(0, Phone.current());
	}
}
