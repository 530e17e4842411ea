/*
 * Drives the main menu and the Options screen on a running emulated phone through key presses.
 * Each case starts on the main menu and leaves through Phone's backToMenu, and settings written to
 * the record store carry over from one case to the next.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class OptionsTest extends Phone {

	@BeforeClass
	public static void startPhone() {
		start();
	}

	// Opens Options from the main menu and moves to its item.
	static void option(int item) {
		action(Canvas.DOWN);
		fire();
		for (int i = 0; i < item; i++) action(Canvas.DOWN);
	}

	@Test
	public void newLanguageShowsAtOnceAndStaysAfterRestart() {
		option(0);
		fire();
		// One press moves the language from 0 to 1, which the menu then shows in French.
		assertTrue(screen().startsWith("Langue: Fran\u00e7ais\n"));
		press(SOFT_RIGHT);
		assertTrue(screen().startsWith("Jouer\nOptions\nScores\nAide\n"));
		restart();
		assertEquals(1, GameData.language);
		assertTrue(screen().startsWith("Jouer\n"));
		// English is saved again so later cases read English text.
		GameData.language = 0;
		GameSystem.saveParameters();
	}

	@Test
	public void resetGameEmptiesRecordsAndSavedGame() {
		GameData.records = new int[] { 30, 20, 10 };
		Game.game.savedLevel = 1;
		option(3);
		fire();
		assertTrue(screen().startsWith("Do you really want"));
		// No goes back to Options on item 0, so three Downs are needed to reach the reset item
		// again.
		press(SOFT_RIGHT);
		assertEquals(Game.OPTIONS, Game.state);
		for (int i = 0; i < 3; i++) action(Canvas.DOWN);
		fire();
		press(SOFT_LEFT);
		assertEquals(Game.OPTIONS, Game.state);
		assertArrayEquals(new int[3], GameData.records);
		assertEquals(-1, Game.game.savedLevel);
		// After the delete there are no settings left to read.
		assertFalse(GameSystem.loadParameters());
		press(SOFT_RIGHT);
	}

	@Test
	public void soundFollowsItsSetting() {
		assertEquals(0, GameData.soundSetting);
		assertNull("sound off makes no player", Game.midiPlayer);
		option(1);
		fire();
		assertEquals(1, GameData.soundSetting);
		waitUntil(() -> Game.midiPlayer != null);
		assertEquals(Game.THEME, Game.currentSound);
		// Two more presses take the sound setting from 1 to 2 and back to 0, which leaves no
		// player.
		fire();
		fire();
		waitUntil(() -> Game.midiPlayer == null);
		assertEquals(0, GameData.soundSetting);
		press(SOFT_RIGHT);
	}

	@Test
	public void scoresHelpAndCreditsOpenAndGoBack() {
		GameData.records = new int[] { 30, 20, 10 };
		for (int item = 2; item <= 4; item++) {
			for (int i = 0; i < item; i++) action(Canvas.DOWN);
			fire();
			String shown = screen();
			// Item 2 opens screen 5 + 2 + 1 = 8, SCORES.
			assertEquals(Game.MENU + item + 1, Game.state);
			if (item == 2) assertTrue(shown.startsWith("Scores\n1st  30\n2nd  20\n3rd  10\n"));
			if (item == 3) assertTrue(shown.startsWith("Press any key to move."));
			if (item == 4) assertTrue(shown.startsWith("CreditZ\n"));
			press(SOFT_RIGHT);
			assertEquals(Game.MENU, Game.state);
		}
	}

	@Test
	public void quitAsksThenEndsTheMidlet() {
		// Up from item 0 wraps around to Quit, the last item.
		action(Canvas.UP);
		fire();
		assertTrue(screen().startsWith("Do you want to quit ?\n"));
		press(SOFT_RIGHT);
		assertEquals(Game.MENU, Game.state);
		action(Canvas.UP);
		fire();
		press(SOFT_LEFT);
		waitUntil(() -> I_Midlet.destroyed);
		restart();
	}
}
