/**
 * The gray ball that roams the level and bounces off its walls. It has no power: every touch
 * crashes a rotor and knocks it back, and it is never wrecked.
 */
public final class Rival extends Vehicle {

	public Rival() {
		// With power 0 and speed 10, its 160000-unit square is drawn about 10 pixels wide.
		super(5, 0, 10);
		width = 160000;
		height = 160000;
		airborne = true;
		setVelocity(60, 40);
	}

	public final void onHit(MovingSprite sprite, long time, long dt) {
		crashed = true;
	}

	public final boolean isSolid() {
		return true;
	}

	// Steps back out of the wall and turns back along the axis that met it.
	public final void onMove(int tile, long time, long dt, int dx, int dy) {
		posX -= dx;
		// Example: a move of dx 4000 and dy 0 is undone and reverses velX only.
		posY -= dy;
		if (dx != 0) velX = -velX;
		if (dy != 0) velY = -velY;
	}
}
