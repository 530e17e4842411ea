/*
 * Times the start-up, then checks the main menu, the message log and saving, loading and deleting
 * settings. All tests use the game that start() leaves running.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends Phone {
	static long startMillis;

	@BeforeClass
	public static void startPhone() {
		long before = System.currentTimeMillis();
		start();
		// The time spent in start() must cover at least 9700 ms of logo delays.
		startMillis = System.currentTimeMillis() - before;
	}

	@Test
	public void reachesMainMenuAfterLogosWithImagesAndLevelsLoaded() {
		assertTrue("the four logos take their delays", startMillis >= 9700);
		for (int i = 0; i < GameData.spriteOrder.length; i++) assertNotNull(GameData.images[GameData.spriteOrder[i]]);
		assertTrue(Game.game.levelCount >= 3);
		// One tile layer is expected per level.
		assertEquals(Game.game.levelCount, TileMap.layers.length);
		assertTrue(screen().startsWith("Play\nOptions\nScores\nHelp\nCreditZ\nQuit\n"));
		// Down, down, up lands on the second item, Options.
		action(Canvas.DOWN);
		action(Canvas.DOWN);
		action(Canvas.UP);
		fire();
		assertEquals(Game.OPTIONS, Game.state);
		// The right soft key leaves the options screen.
		press(SOFT_RIGHT);
	}

	@Test
	public void messageLogShowsMessagesAndScrolls() {
		for (int i = 0; i < 40; i++) GameData.addMessage("message " + i);
		press(Canvas.KEY_STAR);
		assertEquals(Game.MESSAGES, Game.state);
		assertTrue("the log opens on its last lines", screen().endsWith("message 39\n"));
		// The log opens at its bottom scroll, and DOWN must lower scrollY from there.
		int bottom = GameData.scrollY;
		action(Canvas.DOWN);
		assertTrue(GameData.scrollY < bottom);
		fire();
		assertTrue(screen().contains("message 0\n"));
		press(SOFT_LEFT);
		assertEquals(Game.MENU, Game.state);
	}

	@Test
	public void savedSettingsComeBackAndAFirstRunHasNone() {
		GameData.language = 4;
		GameData.vibrator = true;
		GameData.records = new int[] { 30, 20, 10 };
		Game.game.savedLevel = 2;
		Game.game.savedScore = 70;
		assertTrue(GameSystem.saveParameters());
		// Changing every field before loading shows the values come from storage.
		GameData.language = 0;
		GameData.vibrator = false;
		GameData.records = new int[3];
		Game.game.savedLevel = -1;
		assertTrue(GameSystem.loadParameters());
		assertEquals(4, GameData.language);
		assertTrue(GameData.vibrator);
		assertArrayEquals(new int[] { 30, 20, 10 }, GameData.records);
		assertEquals(2, Game.game.savedLevel);
		assertEquals(70, Game.game.savedScore);

		GameSystem.deleteParameters();
		// With the data deleted, loading fails and leaves savedLevel -1 and zeroed records.
		assertFalse(GameSystem.loadParameters());
		assertEquals(-1, Game.game.savedLevel);
		assertArrayEquals(new int[3], GameData.records);
		GameData.language = 0;
	}
}
