/*
 * A full-screen canvas that runs the whole game on its own thread: run() shows the logos, loads
 * images, levels and settings, builds the fixed sprite table, and then loops, stepping and
 * repainting every 40 ms. Key events from the UI thread only OR bits into keyState and inputFlags,
 * and step() reads and clears those bits once per frame before dispatching on the static state
 * byte. setScreen changes that byte and resets selection and scroll. Play runs in three stages
 * timed against stageTime on the game's own clock. Sprites reach this object through the static
 * game field, and the view converts between world units and pixels around the focus sprite.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The game's canvas and the game itself: the start, the screens, the sprite table, the view that
 * follows the focus and the loop that runs a frame every 40 ms in the game's thread. Keys only set
 * bits here; the loop reads them.
 */
public final class Game extends Canvas implements Runnable, PlayerListener {

	// ------------------------------------------------------------------------
	// DECLARATIONS
	// ------------------------------------------------------------------------

	// world units per pixel: a map cell of 270000 units is 18 pixels wide
	public static final int SCALE = 15000;

	// logo images of the start, shown again under the credits
	public static final int[] LOGOS = { 24, 33, 43, 55 };

	// resources
	public static final int FIN = 76;
	public static final int GAGNE = 77;
	public static final int PERDU = 78;
	public static final int THEME = 79;
	public static final int LEVELS = 80;

	// screens; the main menu's items open NEW_GAME to CONFIRM in their order
	public static final byte LOGO = 0;
	public static final byte MESSAGES = 1;
	public static final byte PAUSE = 2;
	public static final byte PLAY = 3;
	public static final byte LOADING = 4;
	public static final byte MENU = 5;
	public static final byte NEW_GAME = 6;
	public static final byte OPTIONS = 7;
	public static final byte SCORES = 8;
	public static final byte HELP = 9;
	public static final byte CREDITS = 10;
	public static final byte CONFIRM = 11;

	// key bits of keyState and inputFlags
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int FIRE = 0x10;
	public static final int SOFT_LEFT = 0x20;
	public static final int SOFT_RIGHT = 0x40;
	public static final int STAR = 0x80;
	public static final int OTHER = 0x100;

	/**
	 * There is one label for each screen from NEW_GAME to CONFIRM, because choose() opens NEW_GAME
	 * + selection; adding or reordering a label changes which screen an item opens.
	 */
	public static final String[][] menuLabels = { GameData.PLAY, GameData.optionsLabels, GameData.SCORES, GameData.HELP, GameData.CREDITS, GameData.QUIT };
	/**
	 * Indexed by GameData.soundSetting, which the Options item cycles as 0, 1, 2, 0.
	 */
	public static final String[][] soundLabels = { GameData.OFF, GameData.LOW, GameData.NORMAL };

	// ------------------------------------------------------------------------
	// VARIABLES
	// ------------------------------------------------------------------------

	public static Game game;
	public static I_Midlet midlet;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;

	/**
	 * memoryFull makes the menus show memoryHint in red; dirty is true only while the sprite
	 * images load.
	 */
	public static boolean memoryFull;
	public static String memoryHint;
	public static boolean dirty;

	// sound
	public static Player midiPlayer;
	/**
	 * -1 matches no sound, so the first call to music() always loads.
	 */
	public static int currentSound = -1;
	public static boolean soundActive;
	public static boolean soundEnabled;

	// input
	public static int keyState;
	public static int inputFlags;

	// screens
	public static byte state;
	/**
	 * Only one level deep: setScreen overwrites it and restoreScreen goes back a single step.
	 */
	public static byte previousState;
	private static int selection;
	/**
	 * Help's vertical offset in pixels; it is 0 at the top and negative once scrolled down.
	 */
	private static int scroll;

	/**
	 * The clock's limit in ms; levelTime counts up toward it, and the whole seconds left become
	 * points.
	 */
	public static long levelTimeMillis;

	/**
	 * The sprite the view centres on; it must be non-null whenever the view methods or paintBoard
	 * run.
	 */
	public MovingSprite focus;
	public boolean needsRedraw;
	public int stage;
	public int level;
	public int score;
	public int levelCount;
	/**
	 * -1 means no saved game: menuItems then offers only New game and buildRecord writes nothing.
	 */
	public int savedLevel = -1;
	public int savedScore;

	private MovingSprite[] sprites;
	private TileMap tileMap;
	/**
	 * destroy() clears this; the loop tests it once per frame.
	 */
	private boolean running = true;
	private boolean flash;
	/**
	 * The game clock, a sum of clamped dt values rather than wall time.
	 */
	private long time;
	private long dt = 1;
	private long stageTime;
	/**
	 * Milliseconds played in stage 2 of the current level; pauses and stage 1 do not count.
	 */
	private long levelTime;
	/**
	 * At stage 3 a null banner means the level was won and another follows; otherwise it holds the
	 * win or loss text and the game ends.
	 */
	private String[] banner;
	private int logo;
	/**
	 * The number of sprite images loaded so far; paint draws the loading bar from it.
	 */
	private int loaded;

	public Game(I_Midlet midlet) {
		game = this;
		Game.midlet = midlet;
		// Full-screen mode is set before the size is read, so the width and height cover the whole
		// display.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
	}

	// ------------------------------------------------------------------------
	// LIFE CYCLE
	// ------------------------------------------------------------------------

	public final void start() {
		// run() executes on this new thread, not on the UI thread that delivers keys and paints.
		new Thread(this).start();
	}

	public final void pause() {
		// Only play turns into Pause; any other screen stays as it is, and the sound is released
		// either way.
		if (state == PLAY) setScreen(PAUSE);
		GameSystem.releaseSound();
	}

	public final void resume() {
		// The screen is left in Pause, so the player has to resume the game.
		if (soundEnabled) music(currentSound, true);
	}

	public final void destroy() {
		// The loop exits after its current frame; the start-up phase in run() is not interrupted.
		running = false;
	}

	/**
	 * Keys pressed before the loop starts only pile up in inputFlags, so the first step() applies
	 * them to the main menu.
	 */
	public final void run() {
		for (int i = 0; i < LOGOS.length; i++) {
			logo = LOGOS[i];
			GameSystem.loadImage(logo);
			refresh();
			// GameData.delays must have at least LOGOS.length entries.
			sleep(GameData.delays[i]);
		}

		setScreen(LOADING);
		dirty = true;
		for (loaded = 0; loaded < GameData.spriteOrder.length; loaded++) {
			GameSystem.loadImage(GameData.spriteOrder[loaded]);
		}
		dirty = false;

		GameSystem.loadParameters();
		loadLevels();
		tileMap = new TileMap();
		buildSprites();
		toMenu();

		// Starting from now makes the first dt about 0, which the clamp raises to 1.
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// Never 0: rotors turn by turnRate * dt. At most 100: their damping overshoots past 500.
			dt = Math.max(1, Math.min(100, now - last));
			last = now;
			// Example: after a 2 s stall dt is 100, so the game clock advances only 100 ms and
			// sprites do not jump.
			time += dt;
			step();
			refresh();
			// The fixed sleep comes after each frame's work, so a frame lasts 40 ms plus step and
			// paint time; dt measures the real gap.
			sleep(40);
		}
	}

	private static void sleep(long millis) {
		try {
			// An interrupt only ends the sleep early.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static final void refresh() {
		game.repaint();
		// serviceRepaints blocks until paint has run, so the game thread never steps while the
		// previous frame is being drawn.
		game.serviceRepaints();
	}

	private void loadLevels() {
		try {
			// Opening the resource returns the level count, and the four tables follow in this
			// fixed order. On an IOException the error is logged as messages and the tables not
			// yet read stay unset; the resource is closed in every case.
			levelCount = GameSystem.openResource(LEVELS);
			TileMap.levelTimes = GameSystem.readIntArray();
			TileMap.levelLimits = GameSystem.readIntArray();
			TileMap.cellData = GameSystem.readIntCube();
			TileMap.layers = GameSystem.readByteCube();
		} catch (IOException e) {
			GameData.addMessage("DBG WHERE: Game - loadLevels()");
			GameData.addMessage("**** DESC: " + e.toString());
		} finally {
			GameSystem.closeResource();
		}
	}

	/**
	 * 0 and 1 the rotors, 2 to 7 the indicators of modes 50 to 55, 8 to 13 the balloons (power 1,
	 * 1, 1, 1, 2 and 3), 14 and 15 the rivals. A level's cellData places them by these indices.
	 */
	private void buildSprites() {
		Rotor yellow = new Rotor(0);
		Rotor red = new Rotor(1);
		// Each rotor holds the other as its partner.
		yellow.partner = red;
		red.partner = yellow;
		sprites = new MovingSprite[] { yellow, red,
			new Indicator(), new Indicator(), new Indicator(), new Indicator(), new Indicator(), new Indicator(),
			new Vehicle(25, 1, 5), new Vehicle(25, 1, 5), new Vehicle(25, 1, 5), new Vehicle(25, 1, 5), new Vehicle(25, 2, 5), new Vehicle(25, 3, 5),
			new Rival(), new Rival() };
		// The indicator at table index 2 + i gets mode 50 + i.
		for (int i = 0; i < 6; i++) {
			((Indicator) sprites[2 + i]).setMode(50 + i);
		}
		// startLevel gives the lead back to the yellow rotor at every level.
		yellow.setLeading(true);
	}

	public final MovingSprite spriteAt(int index) {
		// There is no range check, so an index outside 0 to 15 throws
		// ArrayIndexOutOfBoundsException.
		return sprites[index];
	}

	// ------------------------------------------------------------------------
	// SAVED GAME
	// ------------------------------------------------------------------------

	// The game's bytes after GameData's 15: the saved game's level and score, or none.
	public final void applyRecord(byte[] data, int offset) {
		// Fewer than 8 bytes from offset leave savedLevel as it was, normally -1. For example, a
		// record of only GameData's 15 bytes means no saved game.
		if (data.length >= offset + 8) {
			savedLevel = GameData.readInt(data, offset);
			savedScore = GameData.readInt(data, offset + 4);
		}
	}

	public final byte[] buildRecord() {
		// The empty array pairs with the length check in applyRecord.
		if (savedLevel < 0) return new byte[0];

		byte[] data = new byte[8];
		GameData.writeInt(savedLevel, data, 0);
		GameData.writeInt(savedScore, data, 4);
		return data;
	}

	// A first run: no saved game.
	public final void onLoadFailed() {
		savedLevel = -1;
	}

	// ------------------------------------------------------------------------
	// CONTROL
	// ------------------------------------------------------------------------

	public static final void setScreen(byte screen) {
		// Every screen opens on its first item and at the top of its text.
		previousState = state;
		state = screen;
		selection = 0;
		scroll = 0;
	}

	public static final void restoreScreen() {
		// Neither selection nor previousState is restored. For example, after No on the reset
		// question, Options opens again with item 0 selected.
		state = previousState;
	}

	public final boolean isPaused() {
		// Every screen other than PLAY counts, the menus included.
		return state != PLAY;
	}

	// Plays a sound, loaded first unless it is the one loaded.
	private static void music(int sound, boolean loop) {
		// A new player is loaded when a different sound is asked for or when midiPlayer is null;
		// otherwise the loaded one plays again.
		if (sound != currentSound || midiPlayer == null) GameSystem.loadSound(sound);
		GameSystem.playSound(loop);
	}

	public final void playerUpdate(Player player, String event, Object data) {
		// Non-looping sounds end here too, but they restart only while soundActive is set.
		if (PlayerListener.END_OF_MEDIA.equals(event) && soundActive) GameSystem.playSound(true);
	}

	protected final void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		// This runs on the UI thread; both sets of bits keep the press.
		keyState |= bit;
		inputFlags |= bit;
	}

	protected final void keyReleased(int keyCode) {
		// Only keyState is cleared, so inputFlags keeps the press until step() reads it.
		keyState &= ~keyBit(keyCode);
	}

	private int keyBit(int keyCode) {
		// The soft keys and star are tested before getGameAction. Any key that maps to no bit
		// gives OTHER, so it still counts as a press, for example to scroll the messages.
		if (keyCode == -6) return SOFT_LEFT;
		if (keyCode == -7) return SOFT_RIGHT;
		if (keyCode == KEY_STAR) return STAR;
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				return UP;
			case Canvas.DOWN:
				return DOWN;
			case Canvas.LEFT:
				return LEFT;
			case Canvas.RIGHT:
				return RIGHT;
			case Canvas.FIRE:
				return FIRE;
			default:
				return OTHER;
		}
	}

	private void toMenu() {
		setScreen(MENU);
		music(THEME, true);
	}

	// One frame: the keys pressed since the last one act on the current screen.
	private void step() {
		int keys = inputFlags;
		// In play the rotors read the flags themselves.
		if (state != PLAY) inputFlags = 0;

		switch (state) {
			case MESSAGES:
				if ((keys & (SOFT_LEFT | SOFT_RIGHT)) != 0) GameData.exit();
				else if (keys != 0) GameData.updateScroll();
				break;
			case PAUSE:
				// Only the first two sprites, the rotors, keep moving under the Pause text.
				moveSprites(2);
				if ((keys & (FIRE | SOFT_RIGHT)) != 0) setScreen(PLAY);
				else if ((keys & SOFT_LEFT) != 0) setScreen(CONFIRM);
				break;
			case PLAY:
				play(keys);
				break;
			case MENU:
			case NEW_GAME:
			case OPTIONS:
				int count = menuItems().length;
				// The selection wraps around: with 6 items, Up from 0 gives (0 + 5) % 6 = 5, the
				// last item.
				if ((keys & UP) != 0) selection = (selection + count - 1) % count;
				if ((keys & DOWN) != 0) selection = (selection + 1) % count;
				// On the main menu Back does nothing, because the next branch needs a state other
				// than MENU.
				if (state == MENU && (keys & STAR) != 0) GameData.enter();
				else if (state != MENU && (keys & SOFT_RIGHT) != 0) {
					// Leaving Options saves the settings; leaving New game saves nothing.
					if (state == OPTIONS) GameSystem.saveParameters();
					setScreen(MENU);
				} else if ((keys & (state == OPTIONS ? LEFT | RIGHT | FIRE | SOFT_LEFT : FIRE | SOFT_LEFT)) != 0) choose();
				break;
			case HELP:
				// Up works only while scroll is negative, so the text never moves below its
				// starting place; each press moves one line.
				if ((keys & UP) != 0 && scroll < 0) scroll += GameSystem.fontHeight(GameData.font);
				if ((keys & DOWN) != 0) scroll -= GameSystem.fontHeight(GameData.font);
				// then Back, as on Scores and Credits
			case SCORES:
			case CREDITS:
				if ((keys & (SOFT_LEFT | SOFT_RIGHT)) != 0) setScreen(MENU);
				break;
			case CONFIRM:
				// FIRE or the left soft key means Yes, and the right soft key means No, which goes
				// back to the asking screen.
				if ((keys & (FIRE | SOFT_LEFT)) != 0) confirm();
				else if ((keys & SOFT_RIGHT) != 0) restoreScreen();
				break;
		}
	}

	private void choose() {
		switch (state) {
			case MENU:
				// Selection 1 gives OPTIONS (6 + 1 = 7) and selection 5 gives CONFIRM with MENU as
				// previousState, which confirm() takes as quit.
				setScreen((byte) (NEW_GAME + selection));
				break;
			case NEW_GAME:
				// Item 1 exists only while a game is saved, and it resumes that level and score.
				score = selection == 0 ? 0 : savedScore;
				startLevel(selection == 0 ? 0 : savedLevel);
				break;
			case OPTIONS:
				// With two language codes, language 1 becomes (1 + 1) % 2 = 0.
				if (selection == 0) GameData.language = (byte) ((GameData.language + 1) % GameData.languageCodes.length);
				if (selection == 1) {
					GameData.soundSetting = (byte) ((GameData.soundSetting + 1) % soundLabels.length);
					// The player is rebuilt and the theme restarted, so the new sound setting is
					// heard at once.
					GameSystem.releaseSound();
					music(THEME, true);
				}
				if (selection == 2) GameData.vibrator = !GameData.vibrator;
				// CONFIRM opened from OPTIONS is taken by confirm() as a reset.
				if (selection == 3) setScreen(CONFIRM);
				break;
		}
	}

	// Yes on the question that the screen before asked.
	private void confirm() {
		// Quitting is handled first; the else branch is reached only from Options.
		if (previousState == MENU) {
			midlet.destroyApp(true);
		} else if (previousState == PAUSE) {
			// Leaving a game costs 100 points before the save. For example, a score of 150 is
			// saved as 50.
			score -= 100;
			savedLevel = level;
			savedScore = score;
			GameSystem.saveParameters();
			toMenu();
		} else {
			// Everything is deleted, and the player then goes back to Options.
			GameSystem.deleteParameters();
			GameData.resetRecord();
			savedLevel = -1;
			restoreScreen();
		}
	}

	/**
	 * The items are built again on each call in the current language. step() uses only how many
	 * there are, and paint draws the texts.
	 */
	private String[] menuItems() {
		if (state == MENU) {
			String[] items = new String[menuLabels.length];
			for (int i = 0; i < items.length; i++) items[i] = GameSystem.pickString(menuLabels[i]);
			return items;
		}
		if (state == NEW_GAME) {
			String newGame = GameSystem.pickString(GameData.newGameLabels);
			return savedLevel < 0 ? new String[] { newGame } : new String[] { newGame, GameSystem.pickString(GameData.savedGameLabels) };
		}
		return new String[] {
			GameSystem.pickString(GameData.LANGUAGE) + ": " + GameData.languageNames[GameData.language],
			GameSystem.pickString(GameData.SOUND) + ": " + GameSystem.pickString(soundLabels[GameData.soundSetting]),
			GameSystem.pickString(GameData.VIBRATOR) + ": " + GameSystem.pickString(GameData.vibrator ? GameData.ON : GameData.OFF),
			GameSystem.pickString(GameData.resetLabels) };
	}

	// ------------------------------------------------------------------------
	// PLAY
	// ------------------------------------------------------------------------

	/**
	 * Stage 1 shows "Level N" while the rotors turn, stage 2 is played against the clock, stage 3
	 * shows the end of the level. Sprites that the level does not place stay frozen.
	 */
	private void startLevel(int next) {
		level = next;
		// Every sprite except the rotors is frozen and every balloon made whole; loadLevel then
		// places only the sprites this level uses.
		for (int i = 2; i < sprites.length; i++) {
			sprites[i].freeze();
			if (sprites[i] instanceof Vehicle) ((Vehicle) sprites[i]).reset();
		}
		((Rotor) sprites[0]).setLeading(true);
		tileMap.loadLevel(next);
		levelTime = 0;
		banner = null;
		setStage(1);
		setScreen(PLAY);
		GameSystem.releaseSound();
		// With soundEnabled false, resume() does not restart music during play.
		soundEnabled = false;
	}

	private void setStage(int next) {
		stage = next;
		stageTime = time;
		// Presses made before the new stage do not carry into it.
		inputFlags = 0;
	}

	private void play(int keys) {
		if ((keys & (SOFT_LEFT | SOFT_RIGHT)) != 0) {
			// Without this clearing, the next frame in Pause would still see the same soft key and
			// go straight back to play.
			inputFlags = 0;
			setScreen(PAUSE);
			return;
		}
		if (stage == 3) {
			// The sprites stand still for 3 s; then a won level leads to the next, and a lost or
			// final level ends the game.
			if (time - stageTime > 3000) {
				if (banner == null) startLevel(level + 1);
				else endGame();
			}
			return;
		}
		// Stage 1 lasts 2 s of game time. Sprites already move then, but the clock and the balloon
		// count run only in stage 2.
		if (stage == 1 && time - stageTime > 2000) setStage(2);

		moveSprites(sprites.length);
		if (stage != 2) return;

		levelTime += dt;
		if (balloonsLeft() == 0) {
			// The seconds left are points.
			score += (int) ((levelTimeMillis - levelTime) / 1000);
			((Rotor) sprites[0]).tiltForward();
			((Rotor) sprites[1]).tiltForward();
			// With 5 levels, finishing level 4 shows the win text, plays FIN and ends the game
			// after stage 3.
			boolean last = level + 1 >= levelCount;
			banner = last ? GameData.winLabels : null;
			music(last ? FIN : GAGNE, false);
			setStage(3);
		} else if (levelTime >= levelTimeMillis) {
			banner = GameData.loseLabels;
			music(PERDU, false);
			setStage(3);
		}
	}

	// Moves the first count sprites of the table that are in play, and lets them hit each other.
	private void moveSprites(int count) {
		// There are three passes over the first count sprites: all update, then the solid ones
		// move through wrapMove, then the hits. Each pair is tested from both sides, but onHit
		// goes only to the sprite being touched. A count of 2 limits all of this to the rotors.
		for (int i = 0; i < count; i++) {
			if (!sprites[i].frozen) sprites[i].update(time, dt);
		}
		for (int i = 0; i < count; i++) {
			if (!sprites[i].frozen && sprites[i].isSolid()) sprites[i].wrapMove(time, dt);
		}
		for (int i = 0; i < count; i++) {
			MovingSprite touched = sprites[i];
			if (touched.frozen || !touched.isTouchable()) continue;

			for (int j = 0; j < count; j++) {
				MovingSprite other = sprites[j];
				if (j != i && !other.frozen && touched.hitBy(other) && touched.collidesWith(other)) touched.onHit(other, time, dt);
			}
		}
	}

	public final int balloonsLeft() {
		int left = 0;
		for (int i = 0; i < sprites.length; i++) {
			// A wrecked balloon still bursting no longer counts, so a level can be won during its
			// burst.
			if (sprites[i] instanceof Vehicle && !(sprites[i] instanceof Rival) && !sprites[i].frozen && !((Vehicle) sprites[i]).wrecked) left++;
		}
		return left;
	}

	// The score takes its place among the three records, highest first, and no saved game is left.
	private void endGame() {
		int[] records = GameData.records;
		// Example: records {30, 20, 10} and a score of 25 move 20 down to give {30, 20, 20}, then
		// set index 1, giving {30, 25, 20}. A score equal to a record does not enter, because the
		// test is strict.
		for (int i = 0; i < records.length; i++) {
			if (score > records[i]) {
				System.arraycopy(records, i, records, i + 1, records.length - 1 - i);
				records[i] = score;
				break;
			}
		}
		// The game is over, so no saved game is left to resume.
		savedLevel = -1;
		GameSystem.saveParameters();
		toMenu();
	}

	// A crash: the next frame is one flash of white.
	public final void clear() {
		// paintBoard uses the flag and resets it, so only one frame flashes.
		flash = true;
	}

	public static final int oscillate(long time, long period, int min, int max) {
		// A triangle wave over 2 * period: it rises from min to max, then falls back. Example:
		// period 500, min 0, max 10 and time 750 give a phase of 250 and a result of 5. A period
		// of 0 throws ArithmeticException.
		long phase = time % (2 * period);
		if (phase > period) phase = 2 * period - phase;
		return (int) (min + (max - min) * phase / period);
	}

	// ------------------------------------------------------------------------
	// VIEW: centred on focus
	// ------------------------------------------------------------------------

	public final int toWorld(int pixels) {
		// Example: 18 pixels give 270000 units, one map cell.
		return pixels * SCALE;
	}

	public final int toScreenSize(int units) {
		return units / SCALE;
	}

	/**
	 * The inverse of screenX: the pixel column centerX maps to focus.posX.
	 */
	public final int viewX(int x) {
		return (x - centerX) * SCALE + focus.posX;
	}

	public final int viewY(int y) {
		return (y - screenHeight / 2) * SCALE + focus.posY;
	}

	public final int screenX(int x) {
		// Example: a point 30000 units right of the focus is drawn at centerX + 2; the division
		// truncates toward zero.
		return (x - focus.posX) / SCALE + centerX;
	}

	public final int screenY(int y) {
		return (y - focus.posY) / SCALE + screenHeight / 2;
	}

	// ------------------------------------------------------------------------
	// PAINT
	// ------------------------------------------------------------------------

	protected final void paint(Graphics g) {
		g.setFont(GameData.font);
		// Messages are drawn on their own. Play and Pause draw over the board, and every other
		// screen is drawn on black.
		if (state == MESSAGES) {
			GameData.paintMessages(g);
			return;
		}
		if (state == PLAY || state == PAUSE) paintBoard(g);
		else GameData.clearScreen(g, 0, 0, 0);

		int lineHeight = GameSystem.fontHeight(GameData.font);
		int y = 2 * lineHeight;
		switch (state) {
			case LOGO:
				// The logo is centred on both axes.
				GameSystem.drawImage(g, logo, centerX - GameSystem.imageWidth(logo) / 2, (screenHeight - GameSystem.imageHeight(logo)) / 2, 0);
				break;
			case PAUSE:
				GameSystem.drawTextCentered(g, GameSystem.pickString(GameData.PAUSE), screenHeight / 2, 255, 255, 255, 1);
				paintSoftKeys(g, GameData.BACK, GameData.OK);
				break;
			case LOADING:
				GameSystem.drawTextCentered(g, GameSystem.pickString(GameData.waitLabels), screenHeight / 2 - lineHeight, 255, 255, 255, 0);
				g.setColor(0xffffff);
				// The bar grows with the loading. For example, a 120-pixel screen with 30 of 60
				// images loaded draws 60 pixels.
				g.fillRect(0, screenHeight / 2 + lineHeight, screenWidth * loaded / GameData.spriteOrder.length, 4);
				break;
			case MENU:
			case NEW_GAME:
			case OPTIONS:
				String[] items = menuItems();
				// The items are centred as a block, two lines per item. The selected item is drawn
				// with a blue component of 0, making it yellow.
				y = (screenHeight - items.length * 2 * lineHeight) / 2;
				for (int i = 0; i < items.length; i++) {
					GameSystem.drawTextCentered(g, items[i], y + i * 2 * lineHeight, 255, 255, i == selection ? 0 : 255, 0);
				}
				if (memoryFull) GameSystem.drawTextCentered(g, memoryHint, screenHeight - 3 * lineHeight, 255, 0, 0, 0);
				// OK is on the left, and Back is on the right except on the main menu.
				paintSoftKeys(g, GameData.OK, state == MENU ? null : GameData.BACK);
				break;
			case SCORES:
				String[][] places = { GameData.firstLabels, GameData.secondLabels, GameData.thirdLabels };
				GameSystem.drawTextCentered(g, GameSystem.pickString(GameData.SCORES), 2, 255, 255, 0, 0);
				for (int i = 0; i < places.length; i++) {
					GameSystem.drawTextCentered(g, GameSystem.pickString(places[i]) + "  " + GameData.records[i], y + i * 2 * lineHeight, 255, 255, 255, 0);
				}
				paintSoftKeys(g, null, GameData.BACK);
				break;
			case HELP:
				// The title is drawn after the text, so it covers lines scrolled up under it.
				paintWrapped(g, GameSystem.pickString(GameData.helpText), y + scroll);
				GameSystem.drawTextCentered(g, GameSystem.pickString(GameData.HELP), 2, 255, 255, 0, 1);
				paintSoftKeys(g, null, GameData.BACK);
				break;
			case CREDITS:
				GameSystem.drawTextCentered(g, GameSystem.pickString(GameData.CREDITS), 2, 255, 255, 0, 0);
				for (int i = 0; i < LOGOS.length; i++) {
					// The logos are stacked below the title with 4-pixel gaps.
					GameSystem.drawImage(g, LOGOS[i], centerX - GameSystem.imageWidth(LOGOS[i]) / 2, y, 0);
					y += GameSystem.imageHeight(LOGOS[i]) + 4;
				}
				paintSoftKeys(g, null, GameData.BACK);
				break;
			case CONFIRM:
				// The question depends on the screen that asked it: leaving a game, quitting, or
				// resetting.
				if (previousState == PAUSE) {
					y = paintWrapped(g, GameSystem.pickString(GameData.menuConfirmLabels), y) + lineHeight;
					y = paintWrapped(g, GameSystem.pickString(GameData.unfinishedLegend), y) + lineHeight;
					paintWrapped(g, GameSystem.pickString(GameData.saveNoticeLabels), y);
				} else {
					paintWrapped(g, GameSystem.pickString(previousState == MENU ? GameData.quitConfirmLabels : GameData.deleteSaves), y);
				}
				paintSoftKeys(g, GameData.YES, GameData.NO);
				break;
		}
	}

	// The map, the sprites in play, layer 0 under layer 1, and what the level shows over them.
	private void paintBoard(Graphics g) {
		// The flash frame draws only white, with no map or sprites.
		if (flash) {
			flash = false;
			GameData.clearScreen(g, 255, 255, 255);
			return;
		}
		GameData.clearScreen(g, 0, 0, 0);
		tileMap.drawMap(g);
		// Layer 0 is drawn first, so sprites on layer 1 appear on top.
		for (int layer = 0; layer < 2; layer++) {
			for (int i = 0; i < sprites.length; i++) {
				if (!sprites[i].frozen && sprites[i].layer == layer) sprites[i].paint(g, time, dt);
			}
		}

		GameSystem.drawImage(g, 54, 2, 2, 0);
		// The seconds left are rounded up and never negative: 1001 ms left shows 2, and 0 or less
		// shows 0.
		GameSystem.drawText(g, "" + Math.max(0, (levelTimeMillis - levelTime + 999) / 1000), 16, 2, 255, 255, 255, 1);
		GameSystem.drawImage(g, 34, 44, 2, 0);
		GameSystem.drawText(g, "" + balloonsLeft(), 58, 2, 255, 255, 255, 1);
		String text = GameSystem.pickString(GameData.scoreLabels) + " " + score;
		// The score is right-aligned 2 pixels from the edge.
		GameSystem.drawText(g, text, screenWidth - 2 - GameSystem.stringWidth(GameData.font, text), 2, 255, 255, 255, 1);

		// Stage 1 shows the level counted from 1. Stage 3 shows the banner if one is set, and
		// otherwise nothing is drawn.
		if (stage == 1) text = GameSystem.pickString(GameData.levelLabels) + " " + (level + 1);
		else if (stage == 3 && banner != null) text = GameSystem.pickString(banner);
		else return;
		GameSystem.drawTextCentered(g, text, screenHeight / 3, 255, 255, 0, 1);
	}

	private void paintSoftKeys(Graphics g, String[] left, String[] right) {
		// A null label leaves that side empty.
		int y = screenHeight - GameSystem.fontHeight(GameData.font) - 2;
		if (left != null) GameSystem.drawText(g, GameSystem.pickString(left), 2, y, 255, 255, 255, 1);
		if (right != null) {
			String text = GameSystem.pickString(right);
			GameSystem.drawText(g, text, screenWidth - 2 - GameSystem.stringWidth(GameData.font, text), y, 255, 255, 255, 1);
		}
	}

	// Draws text centred in lines that fit the screen, breaking at spaces; returns the y below it.
	private int paintWrapped(Graphics g, String text, int y) {
		// Words are added to a line while the line fits in screenWidth - 8. The first word is
		// always taken, even when it is wider, so the loop always makes progress.
		int start = 0;
		while (start < text.length()) {
			int end = start;
			do {
				int next = text.indexOf(' ', end + 1);
				if (next < 0) next = text.length();
				if (end > start && GameSystem.stringWidth(GameData.font, text.substring(start, next)) > screenWidth - 8) break;
				end = next;
			} while (end < text.length());
			GameSystem.drawTextCentered(g, text.substring(start, end), y, 255, 255, 255, 0);
			y += GameSystem.fontHeight(GameData.font);
			// Adding 1 skips the space the line broke at.
			start = end + 1;
		}
		return y;
	}
}
