/*
 * Checks both start paths: a fresh start passes the language menu (UI 4) and the sound dialog (UI
 * 8), and a later start reaches the sound dialog directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartRunsThroughLanguageAndSoundToMainMenu() {
		Phone.launch(true);
		assertNull(EIo.getRsData(Phone.RECORD));
		Phone.waitForUi(4);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(8);
		Phone.press(Phone.SOFT1);
		Phone.waitForUi(0);
		assertEquals(0, EUi.getUiId());
	}

	@Test
	public void laterStartSkipsTheLanguageMenu() {
		Phone.mainMenu();
		Phone.launch(false);
		// UI 7 may show first, but the next UI must be 8, not the language menu.
		Phone.waitFor(() -> EUi.getUiId() != 7);
		assertEquals(8, EUi.getUiId());
		Phone.waitForUi(8);
		Phone.press(Phone.SOFT1);
		Phone.waitForUi(0);
	}
}
