/*
 * Maps world coordinates onto a grid of 270000-unit cells. It draws the tiles in view, scans the
 * cells a sprite covers for a wall, and loads each level. The constructor fixes the grid offsets
 * and stores itself as the instance getInstance returns. loadLevel must run before any tile query,
 * because tiles stays null until then. Level data comes from the static per-level tables, indexed
 * by level.
 */
import javax.microedition.lcdui.Graphics;

public final class TileMap {
	public static final int[] tileImageIds = new int[]{11, 31, 37, 15, 16, 17, 18};
	public static int[] levelTimes;
	public static int[] levelLimits;
	public static int[][][] cellData;
	public static byte[][][] layers;
	private byte[][] tiles;
	private static TileMap instance;
	private int originX;
	private int originY;
	private int offsetColumn;
	private int offsetRow;
	private int cellWidth;
	private int cellHeight;

	// One map cell spans 270000 world units.
	public TileMap() {
		// The origin is rounded down to whole cells so that positive sums divide cleanly. For
		// example, if toWorld returns 600000, doubling gives 1200000, which rounds to 1080000, and
		// offsetColumn becomes 4.
		originX = Game.game.toWorld(Game.screenWidth) * 2 / 270000 * 270000;
		originY = Game.game.toWorld(Game.screenHeight) * 2 / 270000 * 270000;
		offsetColumn = originX / 270000;
		offsetRow = originY / 270000;
		cellWidth = Game.game.toScreenSize(270000);
		cellHeight = Game.game.toScreenSize(270000);
		instance = this;
	}

	public final int getColumns() {
		// This uses row 0 only, so every row is assumed to have the same length.
		return tiles[0].length;
	}

	public final int getRows() {
		return tiles.length;
	}

	public final int getLayerCount() {
		return layers.length;
	}

	public final int getTile(int column, int row) {
		// An off-map cell returns 0, which isWall accepts, so the map edge blocks movement.
		return column >= 0 && column < getColumns() && row >= 0 && row < getRows() ? tiles[row][column] : 0;
	}

	private int getCellCount(int level) {
		return cellData[level].length;
	}

	private int getCellSprite(int level, int cell) {
		return cellData[level][cell][2];
	}

	private int getCellY(int level, int cell) {
		return cellData[level][cell][1];
	}

	private int getCellX(int level, int cell) {
		return cellData[level][cell][0];
	}

	public final void drawMap(Graphics graphics) {
		int minX = Game.game.viewX(0);
		int minY = Game.game.viewY(0);
		// One extra cell is added so that a cell cut off at the right or bottom edge is still
		// drawn.
		int maxX = Game.game.viewX(Game.screenWidth - 1) + 270000;
		int maxY = Game.game.viewY(Game.screenHeight - 1) + 270000;
		int startColumn = toColumn(minX);
		int startRow = toRow(minY);
		int endColumn = toColumn(maxX);
		int endRow = toRow(maxY);
		int startX = Game.game.screenX(startColumn * 270000);
		int startY = Game.game.screenY(startRow * 270000);

		for (int col = startColumn, x = startX; col <= endColumn; x += cellWidth) {
			for (int row = startRow, y = startY; row < endRow; y += cellHeight) {
				drawTile(graphics, getTile(col, row), x, y);
				++row;
			}
			++col;
		}
	}

	private void drawTile(Graphics graphics, int tile, int x, int y) {
		GameSystem.drawImage(graphics, tileImageIds[tile], x, y, 0);
	}

	public final int toColumn(int pixelX) {
		// Adding originX before dividing avoids the truncation toward zero. With originX 1080000,
		// x = -1 gives 1079999 / 270000 = 3, minus 4 = -1. Without it, -1 / 270000 would give 0
		// and merge cells -1 and 0.
		return (pixelX + originX) / 270000 - offsetColumn;
	}

	public final int toRow(int pixelY) {
		return (pixelY + originY) / 270000 - offsetRow;
	}

	/**
	 * Scans every cell the sprite's edges overlap, column by column, and returns the first tile
	 * isWall accepts, else -1. Off-map cells count as tile 0.
	 */
	public final int findTile(MovingSprite sprite) {
		int startColumn = toColumn(sprite.getLeft());
		int endColumn = toColumn(sprite.getRight());
		int startRow = toRow(sprite.getTop());
		int endRow = toRow(sprite.getBottom());

		for (int col = startColumn; col <= endColumn; ++col) {
			for (int row = startRow; row <= endRow; ++row) {
				int tile = getTile(col, row);
				if (isWall(tile)) {
					return tile;
				}
			}
		}

		return -1;
	}

	public final boolean isWall(int tile) {
		return tile == 0;
	}

	public static final TileMap getInstance() {
		return instance;
	}

	public final void loadLevel(int level) {
		// The level's array is shared, not copied, so changing tiles changes layers[level].
		tiles = layers[level];
		Rotor.turnRate = levelLimits[level];
		// The cast to long comes before the multiplication, so a long level time cannot overflow
		// int.
		Game.levelTimeMillis = (long) levelTimes[level] * 1000L;

		// Each cell entry is {x, y, sprite}: sprite selects a sprite, and the other two go to
		// setPosition. A placed sprite is in play.
		for (int i = 0; i < getCellCount(level); ++i) {
			MovingSprite sprite = Game.game.spriteAt(getCellSprite(level, i));
			sprite.setPosition(getCellX(level, i), getCellY(level, i));
			sprite.unfreeze();
		}

	}
}
