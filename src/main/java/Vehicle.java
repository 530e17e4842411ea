/**
 * A balloon. power is the hits it still takes: a rotor's hit takes one and marks it crashed, and
 * at 0 it is wrecked, bursts and leaves play. speed is how hard it knocks a rotor back.
 */
public class Vehicle extends MovingSprite {

	/**
	 * When the last balloon hit wrecks it, these four frames of 100 ms each make the burst.
	 */
	private static final int[] explosionFrames = {20, 21, 22, 23};
	private static final int[] explosionDurations = {100, 100, 100, 100};
	private static final int[] holdDuration = {1000};

	// The frame shown is image + power: green_ball_1 to green_ball_5 for a balloon.
	private int image;
	private int strength;

	public int power;
	public int speed;
	public boolean crashed;
	public boolean wrecked;
	public boolean airborne;

	public Vehicle(int image, int strength, int speed) {
		noCollide = false;
		this.image = image;
		this.strength = strength;
		this.speed = speed;
		reset();
	}

	// Whole again, for a new level.
	public final void reset() {
		power = strength;
		crashed = false;
		wrecked = false;
		// The frame shown is image + power, so a power of 3 starts on image + 3.
		setFrames(new int[] {image + power}, holdDuration);
	}

	public void onHit(MovingSprite sprite, long time, long dt) {
		// A hit when power is already 0 clears crashed and changes nothing else.
		crashed = power > 0;
		if (!crashed) return;

		// Example: a strength of 3 shows image + 2, then image + 1, and the third hit wrecks it
		// and adds 10 to the score.
		if (--power > 0) {
			setFrames(new int[] {image + power}, holdDuration);
			return;
		}
		wrecked = true;
		Game.game.score += 10;
		setFramesLooping(explosionFrames, explosionDurations, true);
	}

	// Only the burst loops, so it leaves play when the burst ends.
	protected final void onAnimationEnd() {
		freeze();
	}
}
