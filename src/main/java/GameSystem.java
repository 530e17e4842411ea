/*
 * Static helpers for the game's platform services: reading bundled resources in order, saving and
 * loading settings in a record store, random numbers, localized strings, outlined text, clipped
 * image drawing, MIDI playback and vibration. Resource reading keeps state. openResource sets the
 * shared resourceStream and reads a 4-byte length header. The read methods then consume that
 * stream and add to bytesRead, and closeResource must follow. loadSound uses the same stream, so
 * it overwrites any resource that is still open. Most failures are logged through
 * GameData.addMessage and not thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

final class GameSystem {
	/**
	 * Backing color for drawText's outline or shadow, set through setColor and kept until the next
	 * call.
	 */
	public static int colorR;
	public static int colorG;
	public static int colorB;
	/**
	 * The one open resource shared by all read methods; null after closeResource.
	 */
	public static InputStream resourceStream;
	/**
	 * Payload bytes consumed since openResource; the 4-byte header is not counted.
	 */
	public static int bytesRead;
	public static int headerValue;
	public static RecordStore recordStore;
	/**
	 * Seeded from the clock, so each run produces a different sequence.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	/**
	 * MIDI bytes for the current player, kept until releaseSound clears them.
	 */
	public static byte[] soundData;

	public static final void setColor(int r, int g, int b) {
		colorR = r;
		colorG = g;
		colorB = b;
	}

	// Reads until length bytes have arrived or the stream ends.
	public static final void readFully(InputStream input, byte[] destination, int offset, int length) throws IOException {
		try {
			int totalRead = 0;

			int bytesRead;
			do {
				// A short read only advances totalRead, and the next request asks for the
				// remainder. A result of 0 or -1 ends the loop without error, so the tail of
				// destination can stay unfilled.
				bytesRead = input.read(destination, totalRead + offset, length - totalRead);
			} while (bytesRead > 0 && (totalRead += bytesRead) < length);

		} catch (IOException e) {
			GameData.addMessage("DBG WHERE: I_API - myInputStreamRead()");
			GameData.addMessage("**** DESC: " + e.toString());
			throw e;
		}
	}

	public static final int openResource(int resourceIndex) throws IOException {
		// Replaces any stream already held in resourceStream without closing it.
		resourceStream = new DataInputStream(Game.game.getClass().getResourceAsStream("/" + GameData.resourceNames[resourceIndex]));
		byte[] header = new byte[4];
		readFully(resourceStream, header, 0, 4);
		headerValue = GameData.readInt(header, 0);
		// Resetting here makes bytesRead count only the payload that follows the header.
		bytesRead = 0;
		return headerValue;
	}

	public static final void closeResource() {
		try {
			resourceStream.close();
		} catch (Exception ignored) {
		}
		resourceStream = null;
	}

	public static final byte readByte() throws IOException {
		byte[] buffer = new byte[1];
		readFully(resourceStream, buffer, 0, 1);
		++bytesRead;
		return buffer[0];
	}

	public static final int readInt() throws IOException {
		byte[] buffer = new byte[4];
		readFully(resourceStream, buffer, 0, 4);
		bytesRead += 4;
		return GameData.readInt(buffer, 0);
	}

	public static final void readBytes(byte[] buffer, int offset, int length) throws IOException {
		readFully(resourceStream, buffer, offset, length);
		bytesRead += length;
	}

	public static final int[] readIntArray() throws IOException {
		// Every array reader expects a 4-byte count, then the elements. For example, the count 2
		// followed by two ints yields a 2-element array. A negative count throws
		// NegativeArraySizeException.
		int[] result = new int[readInt()];

		for (int i = 0; i < result.length; ++i) {
			result[i] = readInt();
		}

		return result;
	}

	public static final int[][] readIntMatrix() throws IOException {
		// Each nesting level adds its own count, so a matrix is a row count followed by that many
		// length-prefixed int arrays.
		int[][] result = new int[readInt()][];

		for (int i = 0; i < result.length; ++i) {
			result[i] = readIntArray();
		}

		return result;
	}

	public static final int[][][] readIntCube() throws IOException {
		int[][][] result = new int[readInt()][][];

		for (int i = 0; i < result.length; ++i) {
			result[i] = readIntMatrix();
		}

		return result;
	}

	public static final int[][][][] readIntArray4() throws IOException {
		int[][][][] result = new int[readInt()][][][];

		for (int i = 0; i < result.length; ++i) {
			result[i] = readIntCube();
		}

		return result;
	}

	public static final boolean[] readBooleanArray() throws IOException {
		boolean[] result = new boolean[readInt()];

		for (int i = 0; i < result.length; ++i) {
			// Only the byte value 1 reads as true; 0, 2 and every other value read as false.
			result[i] = readByte() == 1;
		}

		return result;
	}

	public static final byte[] readByteArray() throws IOException {
		byte[] result = new byte[readInt()];

		for (int i = 0; i < result.length; ++i) {
			result[i] = readByte();
		}

		return result;
	}

	public static final byte[][] readByteMatrix() throws IOException {
		byte[][] result = new byte[readInt()][];

		for (int i = 0; i < result.length; ++i) {
			result[i] = readByteArray();
		}

		return result;
	}

	public static final byte[][][] readByteCube() throws IOException {
		byte[][][] result = new byte[readInt()][][];

		for (int i = 0; i < result.length; ++i) {
			result[i] = readByteMatrix();
		}

		return result;
	}

	public static final boolean loadParameters() {
		boolean error = false;

		try {
			// Opening with create false makes a missing store throw RecordStoreException, which is
			// treated as a load failure.
			recordStore = RecordStore.openRecordStore("GameTest", false);
			byte[] record;
			try {
				record = recordStore.getRecord(1);
			} finally {
				recordStore.closeRecordStore();
			}
			// The first 15 bytes belong to GameData.load; Game.applyRecord reads from offset 15
			// onward.
			if (record.length >= 15) {
				GameData.load(record);
				Game.game.applyRecord(record, 15);
			} else {
				error = true;
				GameData.addMessage("DBG WHERE: I_API - loadParameters()");
				GameData.addMessage("**** DESC: Invalid RMS size");
			}
		} catch (RecordStoreException e) {
			error = true;
			GameData.addMessage("DBG WHERE: I_API - loadParameters()");
			GameData.addMessage("**** DESC: " + e.toString());
		}

		// Both the short record and the store error end here, so the game falls back to reset
		// settings.
		if (error) {
			Game.game.onLoadFailed();
			GameData.resetRecord();
		}

		return !error;
	}

	public static final boolean saveParameters() {
		// Its result is ignored. If the store does not exist, this only logs, and the save goes
		// on.
		deleteParameters();
		byte[] data = Game.game.buildRecord();
		int dataLength = data.length;
		// The layout matches loadParameters: 15 bytes from GameData.save, then the game data.
		byte[] buffer = new byte[15 + dataLength];
		GameData.save(buffer);
		if (dataLength != 0) {
			System.arraycopy(data, 0, buffer, 15, dataLength);
		}

		try {
			recordStore = RecordStore.openRecordStore("GameTest", true);
			try {
				// The store was deleted first, so reopening it with create true usually finds no
				// records, and the buffer becomes record 1.
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(buffer, 0, buffer.length);
				} else {
					recordStore.setRecord(1, buffer, 0, buffer.length);
				}
			} finally {
				recordStore.closeRecordStore();
			}
			return true;
		} catch (RecordStoreFullException e) {
			Game.memoryFull = true;
			Game.memoryHint = pickString(GameData.memoryHints);
			return false;
		} catch (RecordStoreException e) {
			GameData.addMessage("DBG WHERE: I_API - saveParameters()");
			GameData.addMessage("**** DESC: " + e.toString());
			return false;
		}
	}

	public static boolean deleteParameters() {
		try {
			RecordStore.deleteRecordStore("GameTest");
			return true;
		} catch (RecordStoreException e) {
			GameData.addMessage("DBG WHERE: I_API - deleteParameters()");
			GameData.addMessage("**** DESC: " + e.toString());
			return false;
		}
	}

	public static final int nextRandom() {
		// The mask clears the top four bits, so the result lies in 0 to 268435455 and is never
		// negative, which keeps a modulo of it usable as an index.
		return random.nextInt() & 268435455;
	}

	public static final String pickString(String[] strings) {
		// The array needs an entry for every value GameData.language can hold.
		return strings[GameData.language];
	}

	public static final int stringWidth(Font font, String text) {
		return font.stringWidth(text);
	}

	public static final int fontHeight(Font font) {
		return font.getHeight();
	}

	// Flag 1 draws a backing in the set color: a full outline with flag 2, otherwise a drop shadow.
	public static final void drawText(Graphics graphics, String text, int x, int y, int r, int g, int b, int flags) {
		boolean outline = (flags & 1) != 0;
		boolean bold = (flags & 2) != 0;
		if (outline) {
			graphics.setColor(colorR, colorG, colorB);
			if (bold) {
				// Four copies offset by one pixel in each direction surround the glyphs.
				graphics.drawString(text, x - 1, y, 0);
				graphics.drawString(text, x, y - 1, 0);
				graphics.drawString(text, x + 1, y, 0);
				graphics.drawString(text, x, y + 1, 0);
			} else {
				graphics.drawString(text, x - 1, y - 1, 0);
			}
		}

		graphics.setColor(r, g, b);
		graphics.drawString(text, x, y, 0);
	}

	public static final void drawTextCentered(Graphics graphics, String text, int y, int r, int g, int b, int flags) {
		// The width comes from the font currently set on graphics, so set the font before calling.
		int width = stringWidth(graphics.getFont(), text);
		// Halving the width centers the text on Game.centerX: a 41-pixel string starts at centerX
		// - 20.
		drawText(graphics, text, Game.centerX - (width >> 1), y, r, g, b, flags);
	}

	public static final void loadImage(int imageIndex) {
		try {
			// On failure the slot keeps whatever it held before.
			GameData.images[imageIndex] = Image.createImage("/" + GameData.resourceNames[imageIndex]);
		} catch (IOException e) {
			GameData.addMessage("DBG WHERE: I_API - loadImage()");
			GameData.addMessage("**** DESC: " + e.toString());
		}

		if (Game.dirty) {
			Game.refresh();
		}

	}

	public static final void releaseImage(int imageIndex) {
		GameData.images[imageIndex] = null;
	}

	public static final void drawImage(Graphics graphics, int imageIndex, int screenX, int screenY, int anchor) {
		drawImageRegion(graphics, imageIndex, screenX, screenY, 0, 0, imageWidth(imageIndex), imageHeight(imageIndex), anchor);
	}

	public static final int imageWidth(int imageIndex) {
		Image img = GameData.images[imageIndex];
		// An unloaded slot reports size 0, so drawImage on it draws nothing.
		return img == null ? 0 : img.getWidth();
	}

	public static final int imageHeight(int imageIndex) {
		Image img = GameData.images[imageIndex];
		return img == null ? 0 : img.getHeight();
	}

	public static final void drawImageRegion(Graphics graphics, int imageIndex, int screenX, int screenY, int srcX, int srcY, int width, int height, int anchor) {
		Image img = GameData.images[imageIndex];
		if (img != null) {
			// Bit 1 mirrors horizontally. Bit 2 uses mirror with 180° rotation, which flips
			// vertically. Bit 1 wins when both are set, and drawRegion always gets anchor 0
			// (top-left).
			if ((anchor & 1) != 0) {
				drawRegionClipped(graphics, img, srcX, srcY, width, height, Sprite.TRANS_MIRROR, screenX, screenY, 0);
			} else if ((anchor & 2) != 0) {
				drawRegionClipped(graphics, img, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, screenX, screenY, 0);
			} else {
				drawRegionClipped(graphics, img, srcX, srcY, width, height, 0, screenX, screenY, 0);
			}

		}
	}

	private static void drawRegionClipped(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int screenX, int screenY, int anchor) {
		// A draw is skipped only when the region lies wholly off screen. For example, screenX -10
		// with width 10 gives a right edge of 0, which is not below 0, so it is still drawn.
		if (!(screenX > Game.screenWidth) && !(screenY > Game.screenHeight) && !(screenX + width < 0) && !(screenY + height < 0)) {
			graphics.drawRegion(image, srcX, srcY, width, height, transform, screenX, screenY, anchor);
		}
	}

	public static void fillRectClipped(Graphics graphics, int x, int y, int width, int height) {
		if (!(x > Game.screenWidth) && !(y > Game.screenHeight) && !(x + width < 0) && !(y + height < 0)) {
			graphics.fillRect(x, y, width, height);
		}
	}

	public static final void loadSound(int soundIndex) {
		// GameData.soundSetting 0 turns sound off. A failed read below sets it to 0, so later loads
		// and plays return at once.
		if (GameData.soundSetting == 0) {
			return;
		}
		if (Game.midiPlayer != null) {
			// Releasing first frees the previous player and its data before the new MIDI bytes are
			// loaded.
			releaseSound();
		}

		try {
			// The header value is the MIDI length, so the whole payload is read into one array.
			int length = openResource(soundIndex);
			soundData = new byte[length];
			readBytes(soundData, 0, length);
		} catch (Exception ex) {
			GameData.soundSetting = 0;
			return;
		} finally {
			// This runs on the early return as well, so the stream is closed after a failed read.
			closeResource();
		}

		try {
			Game.midiPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData), "audio/midi");
			// State 300 is PREFETCHED. Deallocating drops it back, so playSound prefetches again
			// when play starts.
			if (Game.midiPlayer.getState() == Player.PREFETCHED) {
				Game.midiPlayer.deallocate();
			}

			// Game.game receives the player's events until releaseSound removes it.
			Game.midiPlayer.addPlayerListener(Game.game);
		} catch (Exception ex) {
			GameData.addMessage("DBG WHERE: I_API - loadSound(" + soundIndex + ")");
			GameData.addMessage("**** DESC: " + ex.toString());
		}

		Game.currentSound = soundIndex;
	}

	public static final void releaseSound() {
		Game.soundActive = false;
		if (Game.midiPlayer != null) {
			try {
				// An exception in any step skips the remaining ones, but the fields below are
				// still cleared.
				Game.midiPlayer.stop();
				Game.midiPlayer.deallocate();
				Game.midiPlayer.removePlayerListener(Game.game);
				Game.midiPlayer.close();
			} catch (Exception ex) {
				GameData.addMessage("DBG WHERE: I_API - releaseSound()");
				GameData.addMessage("**** DESC: " + ex.toString());
			}
		}

		soundData = null;
		Game.midiPlayer = null;
	}

	public static final void playSound(boolean soundEnabled) {
		if (GameData.soundSetting == 0) {
			return;
		}
		Game.soundEnabled = soundEnabled;
		Game.soundActive = soundEnabled;

		try {
			// The cases fall through on purpose. UNREALIZED realizes, then prefetches, then
			// starts; REALIZED skips the first step. A player that is already started reaches
			// default and is left alone.
			switch (Game.midiPlayer.getState()) {
				case Player.UNREALIZED:
					Game.midiPlayer.realize();
				case Player.REALIZED:
					Game.midiPlayer.prefetch();
				case Player.PREFETCHED:
					Game.midiPlayer.start();
					VolumeControl volumeControl = (VolumeControl) Game.midiPlayer.getControl("VolumeControl");
					// GameData.soundSetting 1 plays at half volume; other nonzero values play at full.
					volumeControl.setLevel(GameData.soundSetting == 1 ? 50 : 100);
				default:
			}
		} catch (Exception ex) {
			GameData.addMessage("DBG WHERE: I_API - playSound(" + soundEnabled + ")");
			GameData.addMessage("**** DESC: " + ex.toString());
		}
	}

	public static final void vibrate(int duration, int frequency) {
		// Any running vibration is cancelled first; a new one starts only while the Vibrator option
		// is on. Exceptions from the platform are ignored.
		stopVibrate();
		if (!GameData.vibrator) {
			return;
		}

		try {
			// The frequency argument is passed to Display.vibrate as a length in milliseconds.
			Display.getDisplay(Game.midlet).vibrate(frequency);
		} catch (Exception ignored) {
		}
	}

	public static final void stopVibrate() {
		try {
			// A length of 0 stops any vibration in progress.
			Display.getDisplay(Game.midlet).vibrate(0);
		} catch (Exception ignored) {
		}
	}
}
