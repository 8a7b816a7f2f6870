/*
 * Checks the help and about dialogs. The help text is wrapped to uiTextW and split into pages,
 * which the left and right keys or taps beside the page counter step through without wrapping
 * around. The about text must end with the version string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogTest {
	/**
	 * Pages are counted from 1.
	 */
	private static int page() {
		return (Integer) Phone.field(EUi.class, "dlgPageCur");
	}

	private static void open(int item, int ui) {
		Phone.select(item);
		Phone.waitForUi(ui);
	}

	@Test
	public void helpIsWrappedToTheScreenAndPaged() {
		Phone.mainMenu();
		// Main menu item 4 opens the help dialog, ui 10.
		open(4, 10);
		int lines = EGr2D.getTextLinesCount(EData.gameLang, EData.T_DIALOG_HELP, EData.uiTextW);
		int perPage = (Integer) Phone.field(EUi.class, "dlgPageLineCount");
		assertTrue("the help text is longer than a page", lines > perPage);
		// Pages round up: 25 lines at 12 per page give 1 + 24/12 = 3.
		assertEquals(1 + (lines - 1) / perPage, (int) (Integer) Phone.field(EUi.class, "dlgPageCount"));
		// LEFT on the first page and RIGHT on the last page do nothing.
		Phone.press(Phone.LEFT);
		assertEquals(1, page());
		Phone.press(Phone.RIGHT);
		assertEquals(2, page());
		// The test expects exactly two pages, so the last page holds what the first one does not.
		assertEquals(lines - perPage, (int) (Integer) Phone.field(EUi.class, "dlgPageCurLineCount"));
		Phone.press(Phone.RIGHT);
		assertEquals(2, page());
		Phone.press(Phone.LEFT);
		assertEquals(1, page());
		// the arrows beside the page counter, in the text row above the bottom band, take taps
		int row = EData.h - EData.uiImageH[EUi.dlgData[EUi.DLG_BACK_LIGHT]] - EGr2D.getFontHeight() / 2;
		// A tap right of centre goes forward a page, and a tap left of centre goes back.
		Phone.tap(EData.w2 + 5, row);
		Phone.waitFor(() -> page() == 2);
		Phone.tap(EData.w2 - 5, row);
		Phone.waitFor(() -> page() == 1);
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(0);
	}

	@Test
	public void aboutShowsTheVersionWhereItsTextHasTheMark() {
		Phone.mainMenu();
		open(5, 9);
		short[] about = EGr2D.getText(EData.gameLang, EData.T_DIALOG_ABOUT);
		short[] version = EGr2D.stringToShort("1.1.0");
		short[] end = new short[version.length];
		// Takes the last version.length characters of the about text for the comparison.
		System.arraycopy(about, about.length - version.length, end, 0, version.length);
		assertArrayEquals(version, end);
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(0);
	}
}
