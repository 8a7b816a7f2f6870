/*
 * Checks the sound question at first start, where No turns sound off, and the exit dialog, where
 * No goes back to the main menu and Yes saves and ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void soundDialogNoTurnsSoundOff() {
		Phone.launch(true);
		Phone.waitForUi(4);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(8);
		// SOFT2 answers No; mainMenu answers with SOFT1.
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(0);
		assertFalse(EData.onSound);
	}

	@Test
	public void exitNoReturnsAndYesSavesAndEndsTheMidlet() {
		Phone.mainMenu();
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(11);
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(0);
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(11);
		// After a fresh launch, nothing is saved before the exit is confirmed.
		assertEquals(null, EIo.getRsData(Phone.RECORD));
		Phone.press(Phone.SOFT1);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof M));
		byte[] saved = EIo.getRsData(Phone.RECORD);
		assertTrue(saved != null);
		// The first four bytes read as the big-endian int 1, followed by gameLevel, gameLevelMax
		// and uiMenuWidth less 128.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, EData.gameLevel, EData.gameLevelMax, (byte) (EData.uiMenuWidth - 128) }, saved);
	}
}
