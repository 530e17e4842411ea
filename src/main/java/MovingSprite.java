/*
 * Base for game objects with a position, a velocity, a timed frame animation and collision tests.
 * update saves the previous position before moving by velocity times elapsed time, and wrapMove
 * uses that saved position to test each axis against the tile map, passing a signed overlap to
 * onMove. collidesWith chooses its test from both noCollide flags and leaves signed centre offsets
 * in dx and dy of both sprites.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MovingSprite {

	protected int[] frames;
	protected int[] frameDurations;
	private int cycleLength;

	protected long animTime;
	protected boolean animLoop;

	protected boolean noCollide = true;

	public int posX, posY;
	protected int prevX, prevY;
	public int layer;
	protected int velX, velY;
	public boolean frozen;

	/**
	 * Sizes in world units; the edge getters and collision code use half of each, so the default
	 * box spans 100000 either side of the centre.
	 */
	protected int width = 200000;
	protected int height = 200000;

	public final void setFrames(int[] frames, int[] frameDuration) {
		this.frames = frames;
		this.frameDurations = frameDuration;

		this.cycleLength = 0;
		// The sum of all durations, which paint uses to wrap animTime; an empty or all-zero
		// duration array makes paint's modulo divide by zero.
		for (int i = 0; i < frameDuration.length; i++) cycleLength += frameDuration[i];

		this.animLoop = false;
	}

	public final void setFramesLooping(int[] frames, int[] frameDuration, boolean continueAnm) {
		this.animTime = 0;
		setFrames(frames,frameDuration);
		this.animLoop = continueAnm;
	}

	public void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final int getLeft() {
		return posX-width/2;
	}

	public final int getRight() {
		return posX+width/2;
	}

	public final int getTop() {
		return posY-height/2;
	}

	public final int getBottom() {
		return posY+height/2;
	}

	public final void moveX(int distance, long elapsedTime) {
		this.posX += distance*elapsedTime;
	}

	public final void moveY(int distance, long elapsedTime) {
		this.posY += distance*elapsedTime;
	}

	public final void setVelocity(int velX, int velY) {
		this.velX = velX;
		this.velY = velY;
	}

	public final void freeze() {
		this.frozen = true;
	}

	public final void unfreeze() {
		this.frozen = false;
	}

	public void update(long gameTime, long elapsedTime) {
		prevX = posX;
		prevY = posY;
		moveX(velX, elapsedTime);
		moveY(velY, elapsedTime);
	}

	public void paint(Graphics g, long gametime, long elapsedTime) {
		animTime %= cycleLength;	//keep looping animation

		int frameIndex = 0;
		int off = (int) animTime;
		int end = frameDurations[0];
		// Walks the cumulative end times of the frames: with durations 100 and 200 and animTime
		// 150, it stops at frame 1, since 150 is past the first end of 100 but not past 300.
		while ((frameIndex < frameDurations.length ) && (off >= end)) {
			++frameIndex;
			end += frameDurations[frameIndex];
		}

		int w = GameSystem.imageWidth(frames[frameIndex]);
		int h = GameSystem.imageHeight(frames[frameIndex]);

		int x = Game.game.screenX(this.posX) - (w >> 1);
		int y = Game.game.screenY(this.posY) - (h >> 1);

		GameSystem.drawImage(g, frames[frameIndex], x, y, 0); // draw animation frame

		animTime += elapsedTime;

		// Only looping animations call onAnimationEnd; non-looping ones still wrap through the
		// modulo at the top of paint.
		if (animTime>cycleLength && animLoop) onAnimationEnd();	// call onAnimationEnd() when an animation completes

	}

	protected void onAnimationEnd() {

	}

	public boolean hitBy(MovingSprite shot)
	{
		return false;
	}

	public boolean isExpired() {
		return false;
	}

	public boolean isSolid() {
		return false;
	}

	public void onHit(MovingSprite sprite, long gameTime, long elapsedTime) {
	}

	// others variables used temporarly in the next methods
	// (avoid to allocate/deallocate them too often)
	long dx;
	long dy;
	long distSq;

	public final boolean collidesWith(MovingSprite sprite) {
		if (!noCollide && !sprite.noCollide) {
			/// distance collision ///
			dx = this.posX - sprite.posX;
			sprite.dx = -dx;
			dy = this.posY - sprite.posY;
			sprite.dy = -dy;
			// Compares the squared centre distance with the product of the combined half-extents;
			// two default 200000-unit sprites collide when their centres are less than 200000
			// apart.
			long sizeX = (sprite.width + width) / 2;
			long sizeY = (sprite.height + height) / 2;
			sprite.distSq = distSq = dx * dx + dy * dy;
			if (distSq < sizeX * sizeY) return true;
			return false;
		}
		if (!sprite.noCollide) return sprite.hitBy(this);

		/// X axis collision ///
		// this sprite is tested as a point against the other sprite's box
		int leftTop  	= this.posX;
		int rightTop 	= this.posX;
		int topTop	  	= this.posY;
		int bottomTop 	= this.posY;
		int leftBottom  = sprite.posX	-sprite.width/2;
		int rightBottom = sprite.posX	+sprite.width/2;
		int topBottom  	= sprite.posY	-sprite.height/2;
		int bottomBottom= sprite.posY	+sprite.height/2;

		boolean xAxisIntersect = rangesOverlap(leftTop, rightTop, leftBottom, rightBottom);

		/// Y axis collision ///
		boolean yAxisIntersect = rangesOverlap(topTop, bottomTop, topBottom, bottomBottom);

		/// Collide-slide (to know about which axis to cancel moves) ///
		dx = this.posX - sprite.posX;
		sprite.dx = -dx;
		dy = this.posY - sprite.posY;
		sprite.dy = -dy;

		// Keeps the offset on the axis with the smaller overlap and zeroes the other: overlaps of
		// 50 on x and 10 on y zero dx and keep dy.
		if ((width + sprite.width) / 2 - Math.abs(dx) > (height + sprite.height) / 2 - Math.abs(dy)) {
			dx = 0; sprite.dx = 0;
		} else {
			dy = 0; sprite.dy = 0;
		}

		if (xAxisIntersect && yAxisIntersect) {
			return true;
		} else return false;
	}

	private final boolean rangesOverlap(int e1, int e2, int s1, int s2) {
		if (inRange(e1, s1, s2)) 	return true;
		if (inRange(e2, s1, s2)) 	return true;
		if (inRange(s1, e1, e2)) 	return true;
		if (inRange(s2, e1, e2)) 	return true;
		return false;
	}

	public static final boolean inRange(int point, int min, int max) {
		if (point < min) 		return false;
		if (point > max) 		return false;
		return true;
	}

	public final void wrapMove(long gametime, long elapsedTime) {

		/// X axis collision ///
		int tile = 0;
		int oY = posY;
		// Restoring the old Y makes this lookup see only the horizontal move; posY is put back
		// after the X pass.
		posY = prevY; // test the new X position at the previous Y
		if ((tile=TileMap.getInstance().findTile(this))>=0) {
			int dir = posX - prevX < 0 ? -1 : 1;
			int edge;
			int blockStart;
			// one unit past the sprite's border, in the direction of the move
			if ((edge = posX + dir * (width / 2 + 1)) > 0) {
				blockStart = edge / 270000 * 270000;
			} else {
				// Java division truncates toward zero, so negative edges take this branch to round
				// down: an edge of -1 gives blockStart -270000.
				blockStart = (edge - 270000 + 1) / 270000 * 270000;
			}
			// The last offset is edge minus the block's near side: moving right with edge 300000
			// gives 30000, and moving left with edge 500000 gives 500000 - 540000 = -40000.
			onMove(tile, gametime, elapsedTime, edge - (blockStart + 135000 - dir * 270000 / 2), 0);
		}
		posY = oY;

		/// Y axis collision ///
		if ((tile=TileMap.getInstance().findTile(this))>=0) {
			int dir = posY - prevY < 0 ? -1 : 1;
			int edge;
			int blockStart;
			if ((edge = posY + dir * (height / 2 + 1)) > 0) {
				blockStart = edge / 270000 * 270000;
			} else {
				blockStart = (edge - 270000 + 1) / 270000 * 270000;
			}
			onMove(tile, gametime, elapsedTime, 0, edge - (blockStart + 135000 - dir * 270000 / 2));
		}
	}

	public void onMove(int tile, long gametime, long elapsedTime, int dx, int dy) {

	}

	public boolean isTouchable() {
		return false;
	}
}
