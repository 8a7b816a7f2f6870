import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
	private static int current() {
		return (Integer) Phone.field(EUi.class, "mItemCurrent");
	}


	private static void openSettings() {
		Phone.mainMenu();
		Phone.select(1);
		Phone.waitForUi(3);
	}

	/** ITEM_INIT of a settings switch: -3 shows the on text, -2 the off text. */
	private static int switchState(int item) {
		return EUi.uData[EUi.MENU_ITEM_PARAM + item * EUi.ITEM_OFFSET + EUi.ITEM_INIT];
	}

	@Test
	public void soundAndVibrationSwitchesFlipTheirTextAndSetting() {
		openSettings();
		assertTrue(EData.onSound);
		assertEquals(-3, switchState(0));
		Phone.select(0);
		Phone.waitFor(() -> !EData.onSound);
		assertEquals(-2, switchState(0));
		Phone.select(0);
		Phone.waitFor(() -> EData.onSound);
		assertEquals(-3, switchState(0));
		M.vibrate(100);
		assertEquals(1, Phone.vibrations.size());
		Phone.select(1);
		Phone.waitFor(() -> !EData.onVibra);
		assertEquals(-2, switchState(1));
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
		assertEquals(1, current());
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
		assertEquals(EData.langCount, EUi.uData[EUi.MENU_ITEM_COUNT]);
		assertEquals(0, current());
		Phone.select(1);
		Phone.waitForUi(3);
		assertEquals(1, EData.gameLang);
		assertNotEquals(englishWidth, EData.uiMenuWidth);
		Phone.select(3);
		Phone.waitForUi(4);
		assertEquals(1, current());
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
		Phone.waitFor(() -> EData.gameLevelMax != 5);
		assertEquals(EData.levelSchool ? 2 : 1, EData.gameLevelMax);
		assertEquals(EData.gameLevelMax - 1, EData.gameLevel);
		assertFalse(EData.gameLevel == 4);
	}
}
