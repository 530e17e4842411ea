/*
 * Runs the midlet in a headless emulator inside the test's JVM, then feeds it key presses and
 * reads its screen. It waits for the game thread by polling state, with a 60 s limit, so each step
 * sees the frame that handled it. backToMenu returns to the main menu after every case, and
 * restart resets the statics so a fresh start reads the saved settings.
 */
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.microemu.app.Headless;

/**
 * Starts I_Midlet in MicroEmulator's headless runner, in this JVM, presses its keys and reads what
 * its screen shows. Record stores are files under a new home folder, so they outlive a restart.
 */
public abstract class Phone {
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;

	static void start() {
		// The temporary folder's name contains "phone", so a restart keeps the same home and its
		// record stores.
		if (!System.getProperty("user.home").contains("phone")) {
			try {
				System.setProperty("user.home", Files.createTempDirectory("phone").toString());
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "I_Midlet" });
		waitUntil(() -> Game.state == Game.MENU);
	}

	// What a new VM would start with: no game, no screen, and the settings not yet read.
	static void restart() {
		// The game is destroyed only if it is still running.
		if (!I_Midlet.destroyed) Game.midlet.destroyApp(true);
		// These statics outlive the midlet in this JVM, so they are reset by hand before the next
		// start.
		Game.game = null;
		Game.state = Game.LOGO;
		I_Midlet.destroyed = false;
		GameData.language = 0;
		start();
	}

	// Waits until the game's loop has read the key.
	static void press(int keyCode) {
		// The key is held for 50 ms, longer than a frame.
		Game.game.keyPressed(keyCode);
		sleep(50);
		Game.game.keyReleased(keyCode);
		// The game loop has consumed the press once inputFlags is 0; the extra 100 ms lets the
		// screen change settle.
		waitUntil(() -> Game.inputFlags == 0);
		sleep(100);
	}

	static void action(int gameAction) {
		press(Game.game.getKeyCode(gameAction));
	}

	static void fire() {
		action(Canvas.FIRE);
	}

	static void newGame() {
		fire();
		fire();
		// This waits until stage 1, about 2 s of game time, is over.
		waitUntil(() -> Game.game.stage == 2);
	}

	// A game left in play is left through Pause, with Yes; other screens with Back.
	@After
	public void backToMenu() {
		// Play goes to Pause, and Pause to its question.
		if (Game.state == Game.PLAY) press(SOFT_LEFT);
		if (Game.state == Game.PAUSE) press(SOFT_LEFT);
		// Yes after Pause leaves the game; on every other screen the right soft key is Back.
		press(Game.state == Game.CONFIRM && Game.previousState == Game.PAUSE ? SOFT_LEFT : SOFT_RIGHT);
		waitUntil(() -> Game.state == Game.MENU);
	}

	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// The lines of text that a paint of the current screen draws.
	static String screen() {
		final StringBuffer text = new StringBuffer();
		// The paint here runs on the test's thread and keeps only drawString calls, one text per
		// line, in drawing order.
		GameData.dirty = true;
		Game.game.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
			}
			public Font getFont() {
				return GameData.font;
			}
			public void setFont(Font font) {
			}
			public void setColor(int rgb) {
			}
			public void setColor(int r, int g, int b) {
			}
			public void fillRect(int x, int y, int width, int height) {
			}
			public void drawLine(int x1, int y1, int x2, int y2) {
			}
			public void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
			}
		});
		return text.toString();
	}
}
