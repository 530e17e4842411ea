/*
 * Drives the running game through key presses and direct calls on its sprites. It checks level
 * completion, loss on time-out with records saved, walls, balloon and rival hits, painting and
 * vibration. The two rotors are taken once from sprite slots 0 and 1 and shared by every test.
 * Tests change shared static game state, and some restore parts of it themselves.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class PlayTest extends Phone {
	static Rotor yellow;
	static Rotor red;

	@BeforeClass
	public static void startPhone() {
		start();
		yellow = (Rotor) Game.game.spriteAt(0);
		red = (Rotor) Game.game.spriteAt(1);
	}

	/**
	 * Integer Euclidean distance, truncated: dx 3000 and dy 4000 give 5000. The squares are summed
	 * as long.
	 */
	static long distance(MovingSprite a, MovingSprite b) {
		long dx = a.posX - b.posX;
		long dy = a.posY - b.posY;
		return (long) Math.sqrt(dx * dx + dy * dy);
	}

	// Flips whenever the swinging rotor has passed its nearest point to the nearest balloon.
	@Test
	public void levelPlayedWithKeysUntilItsBalloonsPopAndTheNextStarts() {
		newGame();
		// A 50 s deadline keeps a level that never ends from hanging the test.
		long end = System.currentTimeMillis() + 50000;
		// Starting at Long.MAX_VALUE makes the first real reading count as nearing.
		long last = Long.MAX_VALUE;
		boolean nearing = false;
		while (Game.game.level == 0) {
			assertTrue("level 1 still played after 50 s", System.currentTimeMillis() < end);
			// The rotor that is not leading is the one swinging.
			Rotor swinging = yellow.leading ? red : yellow;
			long nearest = Long.MAX_VALUE;
			// Slots 8 to 13 are read as the level's balloons.
			for (int i = 8; i < 14; i++) {
				Vehicle balloon = (Vehicle) Game.game.spriteAt(i);
				// Frozen or wrecked balloons are skipped, so nearest stays Long.MAX_VALUE once
				// none remain.
				if (!balloon.frozen && !balloon.wrecked) nearest = Math.min(nearest, distance(swinging, balloon));
			}
			if (nearest < last) {
				nearing = true;
			} else if (nearing && nearest > last && nearest != Long.MAX_VALUE) {
				press(javax.microedition.lcdui.Canvas.KEY_NUM5);
				nearing = false;
				// Resetting nearest makes the next reading start a new approach after the key
				// press.
				nearest = Long.MAX_VALUE;
			}
			last = nearest;
			sleep(20);
		}
		// The loop leaves level 0 once the balloons are popped. Stage 1 and at least 30 points are
		// then expected.
		assertEquals(1, Game.game.stage);
		assertTrue(screen().contains("Level 2\n"));
		assertTrue(Game.game.score >= 30);
	}

	@Test
	public void timeOutLosesAndTheScoreTakesItsPlaceInTheRecords() {
		// Three descending records. A score of 250 must land between 300 and 200 and push 100 out.
		GameData.records = new int[] { 300, 200, 100 };
		newGame();
		Game.game.score = 250;
		// A 500 ms level time forces the time-out quickly.
		Game.levelTimeMillis = 500;
		waitUntil(() -> screen().contains("You lose!\n"));
		waitUntil(() -> Game.state == Game.MENU);
		assertArrayEquals(new int[] { 300, 250, 200 }, GameData.records);
		// A lost game leaves savedLevel at -1.
		assertEquals(-1, Game.game.savedLevel);
		// Clearing the records and then loading them shows the new table was written to storage.
		GameData.records = new int[3];
		GameSystem.loadParameters();
		assertArrayEquals(new int[] { 300, 250, 200 }, GameData.records);
	}

	@Test
	public void wallsStopTheRotors() {
		newGame();
		Rotor leader = (Rotor) Game.game.focus;
		// Moves the leader left at -3000 until the wall stops it at left 270001.
		leader.setSharedVelocity(-3000, 0);
		sleep(1500);
		assertEquals("against the wall of column 0", 270001, leader.getLeft());
		assertTrue(TileMap.getInstance().findTile(yellow) < 0);
		assertTrue(TileMap.getInstance().findTile(red) < 0);
	}

	// On the menu the loop moves no sprite: the rotors are driven here.
	@Test
	public void balloonPopsOnlyAfterItsPowerHitsAndTheRotorTurnsAway() {
		// With yellow leading, red is the rotor that hits.
		yellow.setLeading(true);
		Vehicle balloon = (Vehicle) Game.game.spriteAt(12);
		balloon.reset();
		int score = Game.game.score;
		for (int hit = 1; hit <= 2; hit++) {
			// Each round puts the balloon 100000 units right of red, on red's row.
			balloon.setPosition(red.posX + 100000, red.posY);
			assertTrue(red.hitBy(balloon) && red.collidesWith(balloon));
			// A distinct time value per hit, (1L << 40) + hit, with 40 as the last argument.
			red.onHit(balloon, (1L << 40) + hit, 40);
			assertTrue(balloon.crashed);
			// The first hit only crashes the balloon; the second wrecks it and adds 10 to the
			// score.
			assertEquals(hit == 2, balloon.wrecked);
			assertEquals("a balloon still whole turns the rotor away", hit == 2, red.collidesWith(balloon));
		}
		assertEquals(score + 10, Game.game.score);
		assertFalse("a popped balloon is not hit", red.hitBy(balloon));
	}

	// A frame shows for its own duration, and the line joins the rotors where they are drawn.
	@Test
	public void spritesPaintTheirFrameAndTheRotorLine() {
		// Records images and line endpoints in draw order.
		final Vector drawn = new Vector();
		Graphics graphics = new Graphics() {
			public void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
				drawn.add(image);
			}
			public void setColor(int rgb) {
			}
			public void drawLine(int x1, int y1, int x2, int y2) {
				drawn.add(x1 + "," + y1 + " " + x2 + "," + y2);
			}
		};
		Vehicle balloon = new Vehicle(25, 1, 5);
		balloon.setFrames(new int[] { 20, 21 }, new int[] { 50, 200 });
		// At 100 the first frame's 50 has run out, so frame 21, lasting 200, is drawn.
		balloon.animTime = 100;
		balloon.paint(graphics, 0, 0);
		assertEquals(GameData.images[21], drawn.lastElement());
		yellow.paint(graphics, -1, 0);
		Game game = Game.game;
		// Entry 0 is the balloon's image; entry 1 must be the line between the two rotors' screen
		// positions.
		assertEquals(game.screenX(yellow.posX) + "," + game.screenY(yellow.posY) + " " + game.screenX(red.posX) + "," + game.screenY(red.posY), drawn.get(1));
	}

	@Test
	public void rivalKnocksTheRotorBack() {
		yellow.setLeading(true);
		Rival rival = (Rival) Game.game.spriteAt(14);
		yellow.setPosition(1000000, 1000000);
		// The rival sits 100000 left of yellow on the same row, so the push should only raise
		// posX.
		rival.setPosition(900000, 1000000);
		assertTrue(yellow.hitBy(rival) && yellow.collidesWith(rival));
		yellow.onHit(rival, 1L << 41, 40);
		assertTrue(rival.crashed);
		assertFalse(rival.wrecked);
		yellow.update((1L << 41) + 40, 40);
		assertTrue("pushed away from the rival", yellow.posX > 1000000);
		assertEquals(1000000, yellow.posY);
	}

	@Test
	public void crashVibratesOnlyWhileTheVibratorIsOn() {
		final Device device = DeviceFactory.getDevice();
		final Vector vibrations = new Vector();
		// The proxy logs only positive vibrate durations and forwards every call to the real
		// device.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, (proxy, method, args) -> {
			if (method.getName().equals("vibrate") && ((Integer) args[0]).intValue() > 0) vibrations.add(args[0]);
			return method.invoke(device, args);
		}));
		try {
			newGame();
			Rival rival = (Rival) Game.game.spriteAt(14);
			for (int on = 1; on >= 0; on--) {
				GameData.vibrator = on == 1;
				vibrations.clear();
				// Clearing crashed lets waitUntil see the new crash.
				rival.crashed = false;
				rival.setPosition(Game.game.focus.posX, Game.game.focus.posY);
				rival.unfreeze();
				waitUntil(() -> rival.crashed);
				// Leaves time for the vibrate call after the crash flag is set.
				sleep(100);
				assertEquals(on == 1, !vibrations.isEmpty());
			}
		} finally {
			// Puts back the real device and turns the vibrator off even if an assertion fails.
			DeviceFactory.setDevice(device);
			GameData.vibrator = false;
		}
	}
}
