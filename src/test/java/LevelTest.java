/*
 * Drives whole levels through Phone and Play. The tests cover the level menu's locks and starting
 * row, the loading screen, looking, shooting, reloading, changing aim and healing. They also cover
 * enemy moves and damage by difficulty, finishing a level, which unlocks the next and saves, and
 * the training level's own rules. Cheat codes are typed where a test must not die or must kill
 * quickly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {
	@Test
	public void levelMenuLocksLevelsAndStartsOnTheLastPlayed() {
		Phone.mainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitForUi(1);
		// All 8 levels are listed; only the first two are free of the lock symbol.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, (int[]) Phone.field(EUi.class, "mItemVisible"));
		for (int i = 0; i < 8; i++) {
			int symbol = Phone.itemParam(i, EUi.ITEM_TEXT_APPEND);
			assertEquals(i < 2 ? 0 : EData.SYMBOL_LOCK, symbol);
		}
		assertEquals(1, Phone.current());
		Phone.moveTo(2);
		Phone.press(Phone.FIRE);
		// Nothing should happen, so the test waits a fixed time and checks that the level menu is
		// still open.
		Phone.sleep(200);
		assertEquals(1, EUi.getUiId());
		Phone.press(Phone.SOFT2);
		Phone.waitForUi(0);
		// Raising the maximum to 4 and the last played level to 2 moves the starting row to 3,
		// which is now unlocked.
		EData.gameLevelMax = 4;
		EData.gameLevel = 2;
		Phone.press(Phone.FIRE);
		Phone.waitForUi(1);
		assertEquals(3, Phone.current());
		assertEquals(0, Phone.itemParam(3, EUi.ITEM_TEXT_APPEND));
	}

	@Test
	public void loadingShowsCaptionBriefingAndProgressThenFireStarts() {
		Phone.mainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitForUi(1);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(6);
		// The caption is the level word followed by the number 1.
		assertEquals(EData.T_LEVEL, EUi.uData[EUi.LOAD_TXT_CAPTION]);
		assertEquals(1, EUi.uData[EUi.LOAD_TXT_CAPTION_APPEND]);
		Play.waitForLoaded();
		assertEquals(EData.T_LEVEL_01_BRIEFING, EUi.uData[EUi.LOAD_TXT_TEXT]);
		// one step for each of the three points and one when all is loaded
		assertEquals(4, (int) (Integer) Phone.field(EUi.class, "lLength"));
		// The full progress bar ends at the width rounded down to a multiple of 4: a width of 250
		// gives 248.
		assertEquals(EData.w / 4 * 4, (int) (Integer) Phone.field(EUi.class, "lLoadXRight"));
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> (Boolean) Phone.field(E.class, "game"));
		// Once the level is playing, no ui screen is current.
		assertEquals(-1, EUi.getUiId());
	}

	@Test
	public void lookShootReloadChangeAimAndHeal() {
		Phone.mainMenu();
		Play.start(1);
		Play.type("0179");
		assertTrue((Boolean) Play.game("plModeBuddha"));
		// an enemy place left of the way the player faces is turned to with the left key
		float[] angles = (float[]) Play.game("pEnAngleLR");
		assertTrue(angles[0] > 0);
		assertTrue(angles[3] < 0);
		assertEquals(-angles[0], angles[3], 0.001f);

		// Holding UP for 2.5 s ends at exactly 40, so looking up stops there; RIGHT likewise stops
		// at -60.
		E.instance.keyPressed(Phone.UP);
		Phone.sleep(2500);
		E.instance.keyReleased(Phone.UP);
		assertEquals(40f, Play.number("plRotUD"), 0);
		E.instance.keyPressed(Phone.RIGHT);
		Phone.sleep(2500);
		E.instance.keyReleased(Phone.RIGHT);
		assertEquals(-60f, Play.number("plRotLR"), 0);

		// the level's weapon is the AKM: 30 bullets, two aims
		assertEquals(1, (int) (Integer) Play.game("plWeaponId"));
		int bullets = (Integer) Play.game("plBulletCount");
		Phone.press(Phone.FIRE);
		// Each shot uses one bullet.
		assertEquals(bullets - 1, (int) (Integer) Play.game("plBulletCount"));
		Phone.sleep(500);
		// Firing the last bullet empties the weapon, and it then refills to 30 without another
		// key.
		Phone.set(EGame.class, "plBulletCount", 1);
		Phone.press(Phone.FIRE);
		assertEquals(0, (int) (Integer) Play.game("plBulletCount"));
		Phone.waitFor(() -> (Integer) Play.game("plBulletCount") == 30);

		// SOFT2 switches between the two aims, each with its own parameters, and back again.
		Phone.press(Phone.SOFT2);
		assertEquals(1, (int) (Integer) Play.game("plAimId"));
		assertFalse((Boolean) Play.game("plAimNorm"));
		assertArrayEquals(new int[] { 1, 5, 16 }, (int[]) Play.game("plAimParam"));
		Phone.press(Phone.SOFT2);
		assertEquals(0, (int) (Integer) Play.game("plAimId"));
		assertArrayEquals(new int[] { 0, 2, 10 }, (int[]) Play.game("plAimParam"));

		// '#' raises health from 1 to the maximum and uses one pack, leaving 2.
		Phone.set(EGame.class, "plHealth", 1);
		Phone.press('#');
		assertEquals(Play.game("plHealthMax"), Play.game("plHealth"));
		assertEquals(2, (int) (Integer) Play.game("plHealthpackCount"));
	}

	@Test
	public void enemiesWalkFireHurtByDifficultyAndDieWhenHit() {
		Phone.mainMenu();
		// At difficulty 0, health must drop in steps of 4.
		EData.gameDifficulty = 0;
		Play.start(1);
		Play.waitForEnemy();
		Phone.waitFor(() -> (Integer) Play.game("enState") == 1);
		float[] pos = (float[]) Play.game("enCurrentPos");
		float[] to = (float[]) Play.game("enCurrentMoveTo");
		// A walking enemy ends within 0.5 of its {x, z} target, taken from position indexes 0 and
		// 2.
		assertEquals(to[0], pos[0], 0.5f);
		assertEquals(to[1], pos[2], 0.5f);
		int max = (Integer) Play.game("plHealthMax");
		Phone.waitFor(() -> (Integer) Play.game("plHealth") < max);
		assertEquals(0, (max - (Integer) Play.game("plHealth")) % 4);

		// These codes stop further damage and make the next hit kill.
		Play.type("0179");
		Play.type("0460");
		long bloodEnd = (Long) Play.game("enBloodEnd");
		Play.killEnemy();
		assertTrue("the headshot text", EGr3D.gOnText);
		assertTrue("blood", (Long) Play.game("enBloodEnd") > bloodEnd);
		// the point's only enemy is down: the player walks on and the next point's text opens
		Phone.waitFor(() -> (Boolean) Play.game("plMoving"));
		assertEquals(1, (int) (Byte) Play.game("pCurrent"));
		Phone.waitFor(() -> (Boolean) Play.game("dialog"));
		Play.closeDialog();
		assertFalse((Boolean) Play.game("dialog"));
	}

	@Test
	public void finishingALevelUnlocksTheNextAndSaves() {
		Phone.mainMenu();
		Play.start(1);
		Play.type("0179");
		Play.type("0460");
		// Kills all five enemies of the level.
		for (int enemies = 0; enemies < 5; enemies++) {
			Play.killEnemy();
		}
		// The level may end straight away or first open a text, which is closed.
		Phone.waitFor(() -> (Boolean) Play.game("levelEnd") || (Boolean) Play.game("dialog"));
		Play.closeDialog();
		Phone.waitFor(() -> (Boolean) Play.game("levelEnd"));
		Phone.waitForUi(1);
		assertEquals(3, EData.gameLevelMax);
		assertEquals(0, Phone.itemParam(2, EUi.ITEM_TEXT_APPEND));
		// the game saves after it opens the level menu
		Phone.waitFor(() -> EIo.getRsData(Phone.RECORD) != null);
		// Byte 5 of the save is gameLevelMax, after the four-byte int and gameLevel, so it now
		// reads 3.
		assertEquals(3, EIo.getRsData(Phone.RECORD)[5]);
	}

	@Test
	public void trainingKeepsItsRulesAndEachLevelHasItsWeapon() {
		Phone.mainMenu();
		Play.start(0);
		// The training level uses weapon 0.
		assertEquals(0, (int) (Integer) Play.game("plWeaponId"));
		Play.waitForEnemy();
		// a target jumps to its place
		float[] pos = (float[]) Play.game("enCurrentPos");
		float[] to = (float[]) Play.game("enCurrentMoveTo");
		// A target stands exactly on its place, where a walking enemy only comes within 0.5.
		assertEquals(to[0], pos[0], 0);
		assertEquals(to[1], pos[2], 0);
		Phone.sleep(3000);
		// After 3 s the player has taken no damage.
		assertEquals(Play.game("plHealthMax"), Play.game("plHealth"));
		Play.type("0460");
		// Waits until the code's own text is gone, so that any text after the kill would come from
		// the kill.
		Phone.waitFor(() -> !EGr3D.gOnText);
		long bloodEnd = (Long) Play.game("enBloodEnd");
		Play.killEnemy();
		assertEquals("no blood", bloodEnd, (long) (Long) Play.game("enBloodEnd"));
		assertFalse("no headshot text", EGr3D.gOnText);

		// Unlocks every level, then leaves through pause menu item 4 to start level 6, which uses
		// weapon 2.
		EData.gameLevelMax = 8;
		Phone.press(Phone.SOFT1);
		Phone.waitForUi(2);
		Phone.moveTo(4);
		Phone.press(Phone.FIRE);
		Phone.waitForUi(0);
		Play.start(6);
		assertEquals(2, (int) (Integer) Play.game("plWeaponId"));
	}
}
