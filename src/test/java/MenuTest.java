/*
 * Checks the main menu. Items 2 and 3 are hidden, the cursor stops at the ends and skips hidden
 * items, each item opens its screen and SOFT2 returns to the item, and taps choose rows, scroll
 * and press the soft key labels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

	@Test
	public void mainMenuMovesWithoutWrappingAndHidesOrderAndMoreGames() {
		Phone.mainMenu();
		assertArrayEquals(new int[] { 0, 1, 4, 5, 6 }, (int[]) Phone.field(EUi.class, "mItemVisible"));
		// UP on the first item stays there.
		Phone.press(Phone.UP);
		assertEquals(0, Phone.current());
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.current());
		// From item 1, the DOWN presses reach 4, 5 and 6 and then stop on the last item.
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(6, Phone.current());
	}

	@Test
	public void itemsOpenTheirScreensAndTheRightSoftKeyLeads() {
		Phone.mainMenu();
		// Each pair is a menu item and the ui it opens.
		int[][] itemUi = { { 0, 1 }, { 1, 3 }, { 4, 10 }, { 5, 9 }, { 6, 11 } };
		for (int[] pair : itemUi) {
			Phone.select(pair[0]);
			Phone.waitForUi(pair[1]);
			Phone.press(Phone.SOFT2);
			Phone.waitForUi(0);
			// the cursor comes back to the item that was chosen
			assertEquals(pair[0], Phone.current());
		}
		// SOFT2 on the main menu itself opens the exit dialog.
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(11);
	}

	@Test
	public void tapsChooseRowsScrollAndPressLabels() {
		Phone.mainMenu();
		int x = EData.w2;
		int y = (Integer) Phone.field(EUi.class, "mItemY");
		int rowH = (Integer) Phone.field(EUi.class, "mItemH");
		int[] down = (int[]) Phone.field(EUi.class, "mSymbolRcD");
		// A tap just inside the down-arrow rectangle moves the cursor down one row.
		Phone.tap(down[0] + 1, down[1] + 1);
		assertEquals(1, Phone.current());
		// the second row is Settings
		Phone.tap(x, y + rowH);
		Phone.waitForUi(3);
		// the right label is Back
		Phone.tap(EData.w - 1, EData.h - 1);
		Phone.waitForUi(0);
		// the left label is Select, on the current item
		Phone.tap(1, EData.h - 1);
		Phone.waitForUi(3);
	}
}
