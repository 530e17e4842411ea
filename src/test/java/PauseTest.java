/*
 * Plays through Pause on the emulated phone: pausing and resuming play, pausing the midlet, and
 * leaving a game with Yes so that it is saved. After a restart, the saved level and score are
 * resumed from the record store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest extends Phone {

	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Test
	public void gameLeftFromPauseIsSavedAndResumedAfterRestart() {
		newGame();
		Game.game.level = 1;
		Game.game.score = 150;
		press(SOFT_RIGHT);
		assertEquals(Game.PAUSE, Game.state);
		assertTrue(screen().contains("Pause\n"));
		fire();
		assertEquals(Game.PLAY, Game.state);

		// pauseApp turns play into Pause, and startApp leaves it there.
		Game.midlet.pauseApp();
		assertEquals(Game.PAUSE, Game.state);
		Game.midlet.startApp();
		sleep(200);
		assertEquals("the game waits in Pause", Game.PAUSE, Game.state);

		press(SOFT_LEFT);
		String question = screen();
		assertTrue(question.startsWith("Do you want to go back to the"));
		assertTrue(question.contains("100 points.\n"));
		assertTrue(question.contains("saved.\n"));
		press(SOFT_RIGHT);
		assertEquals(Game.PAUSE, Game.state);
		// The first press opens the question, and the second answers Yes.
		press(SOFT_LEFT);
		press(SOFT_LEFT);
		assertEquals(Game.MENU, Game.state);

		restart();
		fire();
		assertTrue(screen().startsWith("New game\nSaved game\n"));
		action(Canvas.DOWN);
		fire();
		assertEquals(1, Game.game.level);
		// The 100-point cost of leaving: 150 - 100 = 50.
		assertEquals(50, Game.game.score);
	}

	@Test
	public void newGameStartsAtLevelOneWithScoreZero() {
		Game.game.score = 500;
		newGame();
		assertEquals(0, Game.game.level);
		assertEquals(0, Game.game.score);
		assertTrue(screen().contains("Score 0\n"));
	}
}
