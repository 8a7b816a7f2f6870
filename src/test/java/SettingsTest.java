/*
 * Drives the settings menu (UI 3) through its switches, its difficulty and language lists, and its
 * progress reset. Each test checks the saved EData value and what the menu then shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

	private static void openSettings() {
		Phone.mainMenu();
		Phone.select(1);
		Phone.waitForUi(3);
	}

	@Test
	public void soundAndVibrationSwitchesFlipTheirTextAndSetting() {
		openSettings();
		assertTrue(EData.onSound);
		// The item's init parameter is -3 while the switch is on and -2 while it is off.
		assertEquals(-3, Phone.itemParam(0, EUi.ITEM_INIT));
		Phone.select(0);
		Phone.waitFor(() -> !EData.onSound);
		assertEquals(-2, Phone.itemParam(0, EUi.ITEM_INIT));
		Phone.select(0);
		Phone.waitFor(() -> EData.onSound);
		assertEquals(-3, Phone.itemParam(0, EUi.ITEM_INIT));
		// Vibrating with the switch on records one vibration. After it is turned off, a second
		// call leaves the count at 1.
		M.vibrate(100);
		assertEquals(1, Phone.vibrations.size());
		Phone.select(1);
		Phone.waitFor(() -> !EData.onVibra);
		assertEquals(-2, Phone.itemParam(1, EUi.ITEM_INIT));
		M.vibrate(100);
		assertEquals(1, Phone.vibrations.size());
		assertEquals(3, EUi.getUiId());
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(0);
	}

	@Test
	public void difficultyIsChosenAndTheMenuReturns() {
		openSettings();
		assertEquals(1, EData.gameDifficulty);
		Phone.select(2);
		Phone.waitForUi(5);
		// The difficulty list (UI 5) opens on the difficulty in use, here 1.
		assertEquals(1, Phone.current());
		Phone.select(2);
		Phone.waitForUi(3);
		assertEquals(2, EData.gameDifficulty);
		Phone.select(2);
		Phone.waitForUi(5);
		Phone.select(0);
		Phone.waitForUi(3);
		assertEquals(0, EData.gameDifficulty);
	}

	@Test
	public void languageIsChosenAndTheMenuWidthsFollowIt() {
		openSettings();
		int englishWidth = EData.uiMenuWidth;
		Phone.select(3);
		Phone.waitForUi(4);
		// The language list has one item per language and opens on the current one.
		assertEquals(EData.langCount, EUi.uData[EUi.MENU_ITEM_COUNT]);
		assertEquals(0, Phone.current());
		Phone.select(1);
		Phone.waitForUi(3);
		assertEquals(1, EData.gameLang);
		assertNotEquals(englishWidth, EData.uiMenuWidth);
		Phone.select(3);
		Phone.waitForUi(4);
		assertEquals(1, Phone.current());
		Phone.select(0);
		Phone.waitForUi(3);
		assertEquals(0, EData.gameLang);
		assertEquals(englishWidth, EData.uiMenuWidth);
	}

	@Test
	public void resetSetsTheLevelProgressBack() {
		openSettings();
		EData.gameLevelMax = 5;
		EData.gameLevel = 4;
		Phone.select(4);
		// the reset sets gameLevel after gameLevelMax
		Phone.waitFor(() -> EData.gameLevel != 4);
		// Reset leaves gameLevelMax at 2 when levelSchool is set, else 1, with gameLevel one below
		// it.
		assertEquals(EData.levelSchool ? 2 : 1, EData.gameLevelMax);
		assertEquals(EData.gameLevelMax - 1, EData.gameLevel);
	}
}
