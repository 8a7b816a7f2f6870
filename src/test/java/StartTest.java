import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartRunsThroughLanguageAndSoundToMainMenu() {
		Phone.start();
		Phone.waitForUi(7);
		Phone.waitForUi(4);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(8);
		Phone.press(Phone.SOFT1);
		Phone.waitForUi(0);
		assertEquals(0, EUi.getUiId());
	}
}
