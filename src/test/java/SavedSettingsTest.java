/*
 * Switches sound and vibration, picks difficulty 2 and language 1 in the settings menu, and sets
 * level progress by hand. It then relaunches without clearing storage and checks that each value
 * was read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SavedSettingsTest {

	@Test
	public void settingsAndProgressSurviveARestart() {
		Phone.mainMenu();
		Phone.select(1);
		Phone.waitForUi(3);
		Phone.select(0);
		Phone.select(1);
		// Each select on items 0 and 1 flips its switch, so sound and vibration both end off.
		Phone.select(2);
		Phone.waitForUi(5);
		Phone.select(2);
		Phone.waitForUi(3);
		Phone.select(3);
		Phone.waitForUi(4);
		Phone.select(1);
		Phone.waitForUi(3);
		EData.gameLevelMax = 4;
		EData.gameLevel = 3;
		int width = EData.uiMenuWidth;
		Phone.launch(false);
		// the sound dialog shows what was saved before it is answered
		Phone.waitForUi(8);
		assertFalse(EData.onSound);
		assertFalse(EData.onVibra);
		assertEquals(1, EData.gameLang);
		assertEquals(2, EData.gameDifficulty);
		assertEquals(4, EData.gameLevelMax);
		assertEquals(3, EData.gameLevel);
		assertEquals(width, EData.uiMenuWidth);
	}
}
