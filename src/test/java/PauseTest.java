/*
 * Checks the pause menu during a level, its death and restart handling, and hiding the app. Item 0
 * continues, 1 restarts at point 0, 2 and 3 switch sound and vibration off, and 4 leaves to the
 * main menu. After a death item 0 is hidden and SOFT2 does not close the menu. Hiding clears
 * input, pauses the level and releases the 3D target.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.m3g.Graphics3D;

import org.junit.Test;

public class PauseTest {
	@Test
	public void pauseMenuContinuesRestartsSwitchesAndLeaves() {
		Phone.mainMenu();
		Play.start(1);
		Play.type("0179");
		Phone.press(Phone.SOFT1);
		Phone.waitForUi(2);
		// Opening the pause menu stops the level.
		assertFalse(EGame.isActive());
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4 }, (int[]) Phone.field(EUi.class, "mItemVisible"));
		Phone.select(0);
		// Continue resumes the level, then closes the menu
		Phone.waitFor(() -> EUi.getUiId() == -1);
		assertTrue(EGame.isActive());

		// a tap on the avatar opens it too
		Phone.tap(10, 10);
		Phone.waitForUi(2);
		Phone.select(2);
		Phone.waitFor(() -> !EData.onSound);
		// A switch turned off shows -2 as its ITEM_INIT.
		assertEquals(-2, Phone.itemParam(2, EUi.ITEM_INIT));
		Phone.select(3);
		Phone.waitFor(() -> !EData.onVibra);
		assertEquals(-2, Phone.itemParam(3, EUi.ITEM_INIT));
		Phone.select(0);

		// Reaches point 1, then restarts with item 1; closing the restart's text shows point 0.
		Play.killEnemy();
		Phone.waitFor(() -> (Byte) Play.game("pCurrent") == 1);
		Phone.press(Phone.SOFT1);
		Phone.waitForUi(2);
		Phone.select(1);
		Play.closeDialog();
		assertEquals(0, (int) (Byte) Play.game("pCurrent"));

		Phone.press(Phone.SOFT1);
		Phone.waitForUi(2);
		Phone.select(4);
		Phone.waitForUi(0);
		// Leaving ends the game.
		assertFalse((Boolean) Phone.field(E.class, "game"));
	}

	@Test
	public void deathTurnsFallsVibratesAndOffersRestart() {
		Phone.mainMenu();
		Play.start(1);
		int vibrated = Phone.vibrations.size();
		Phone.set(EGame.class, "plHealth", 1);
		// the vibration is the last that a death sets off
		Phone.waitFor(() -> Phone.vibrations.size() > vibrated);
		assertEquals(0, (int) (Integer) Play.game("plHealth"));
		// Right after death plStand is -1; it rises above 0 before the game-over text.
		assertEquals(-1f, Play.number("plStand"), 0);
		// The death asks the device for a 500 ms vibration.
		assertEquals(Integer.valueOf(500), Phone.vibrations.get(vibrated));
		Phone.waitFor(() -> Play.number("plStand") > 0);
		Phone.waitFor(() -> EGr3D.gOnText);
		assertArrayEquals(EGr2D.getText(EData.gameLang, EData.T_TEXT_GAME_OVER), (short[]) Phone.field(EGr3D.class, "gEfText"));
		Phone.waitForUi(2);
		// Continue is hidden and so is the right soft key's resume
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, (int[]) Phone.field(EUi.class, "mItemVisible"));
		// The cursor opens on the first visible item, Restart.
		assertEquals(1, Phone.current());
		Phone.press(Phone.SOFT2);
		// SOFT2 leaves the menu open.
		assertEquals(2, EUi.getUiId());
		// A bullet count other than 30 shows that the restart refills it.
		Phone.set(EGame.class, "plBulletCount", 3);
		Phone.press(Phone.FIRE);
		Play.closeDialog();
		assertEquals(0, (int) (Byte) Play.game("pCurrent"));
		assertEquals(Play.game("plHealthMax"), Play.game("plHealth"));
		assertEquals(30, (int) (Integer) Play.game("plBulletCount"));
		assertTrue(EGame.isPlayerAlive());
	}

	/** Goes on to point 1, whose text opens on arrival, and hides the game there: the pause menu opens. */
	private static void hideAtTheSecondPointsText() {
		// a restart sets the point's enemies up again before its text opens
		Phone.waitFor(() -> (Byte) Play.game("enAliveCount") > 0);
		Play.waitForEnemy();
		// no damage, which a restart turns off
		Play.type("0179");
		Play.killEnemy();
		Phone.waitFor(() -> (Byte) Play.game("pCurrent") == 1 && (Boolean) Play.game("dialog"));
		// Hiding while the point's text is open brings the pause menu up on showing.
		E.instance.hideNotify();
		E.instance.showNotify();
		Phone.waitForUi(2);
	}

	@Test
	public void aLevelRestartedOrLeftWhileAPointsTextIsOpenStartsAtItsFirstPoint() {
		Phone.mainMenu();
		Play.start(1);
		hideAtTheSecondPointsText();
		Phone.select(1);
		Play.closeDialog();
		// A restart from there begins at point 0.
		assertEquals(0, (int) (Byte) Play.game("pCurrent"));

		hideAtTheSecondPointsText();
		Phone.select(4);
		Phone.waitForUi(0);
		Play.start(1);
		// Leaving and starting the level again also begins at point 0.
		assertEquals(0, (int) (Byte) Play.game("pCurrent"));
	}

	@Test
	public void hidingClearsInputPausesTheLevelAndReleasesTheTarget() throws Exception {
		Phone.mainMenu();
		// On the main menu, hiding only sets paused, and showing returns to the same screen.
		E.instance.hideNotify();
		assertTrue((Boolean) Phone.field(E.class, "paused"));
		E.instance.showNotify();
		assertFalse((Boolean) Phone.field(E.class, "paused"));
		assertEquals(0, EUi.getUiId());

		Play.start(1);
		E.instance.keyPressed(Phone.LEFT);
		E.instance.pointerPressed(50, 50);
		E.instance.hideNotify();
		// Hiding releases the held key and resets the pointer position to -1.
		assertFalse(E.kStates[E.K_LEFT]);
		assertEquals(-1, E.pPos[0]);
		assertEquals(2, EUi.getUiId());
		assertFalse(EGame.isActive());
		Field target = Graphics3D.class.getDeclaredField("target");
		target.setAccessible(true);
		// M3G's Graphics3D holds no render target while hidden.
		assertNull(target.get(Graphics3D.getInstance()));
		E.instance.showNotify();
		assertFalse((Boolean) Phone.field(E.class, "paused"));
		// Showing again keeps the pause menu open until Continue is chosen.
		assertEquals(2, EUi.getUiId());
		Phone.select(0);
		Phone.waitFor(EGame::isActive);
	}
}
