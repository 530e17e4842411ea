/*
 * Models a pair of linked rotors, in which the leading one turns and drags along and the trailing
 * one sits 200000 away at the leader's angle. Angles are measured in 1/100000 of a turn and
 * converted through a cosine table. Both rotors share static velocity, direction and timestamps,
 * so the per-frame work in update and paint runs only once per time value even though both
 * instances are called. A flip swaps which rotor leads. Vehicle hits push the pair, and a trailer
 * that collides is turned until it is free.
 */
import javax.microedition.lcdui.Graphics;

public final class Rotor extends MovingSprite {    
    // Cosine of 0..90 degrees in thousandths, one entry per quarter-turn step
    private static final int[] cosTable = {
        1000, 999, 998, 996,
        993,  989, 984, 979,
        973,  965, 957, 949,
        939,  929, 918, 906,
        893,  880, 866, 851,
        835,  819, 802, 784,
        766,  747, 727, 707,
        686,  664, 642, 620,
        597,  573, 549, 524,
        500,  474, 448, 422,
        396,  369, 342, 314,
        286,  258, 230, 202,
        173,  144, 116, 87,
        58,   29,  0
    };
    
    /**
     * The table index for 90 degrees is 54, so half, three quarters and a full turn are 108, 162
     * and 216.
     */
    private static final int quarterIndex = cosTable.length - 1;
    private static final int halfIndex = quarterIndex * 2;
    private static final int threeQuarterIndex = quarterIndex * 3;
    private static final int fullIndex = quarterIndex * 4;
    
    private static long lastTurnTime;
    
    /**
     * These are static, so the second rotor updated or painted with the same time skips the shared
     * block.
     */
    private static long lastUpdateTime;
    private static long lastPaintTime;
    
    /**
     * The table is indexed [color][side]: for example, color 0 leading uses frame 75 and color 0
     * trailing uses frame 71, each held for the 1000 in tiltStepTable.
     */
    private static final int[][][] tiltTable = new int[][][] {
        {
            {75},
            {71}            
        },
        {
            {51},
            {47}
        }
    };
    
    private static final int[] tiltStepTable  = {1000};
    
    /**
     * The start and end tables are indexed by color and played by tiltForward and tiltBack with a
     * 400 duration.
     */
    private static final int[][] tiltStartTable = {
        {73},
        {49}
    };
            
    private static final int[] tiltStepDuration = {400};
    
    private static final int[][] tiltEndTable = {
        {74},
        {50}
    };
    
    private static final int[] tiltEndDuration = {400};    
    
    public static int turnRate = 4347;

    int color;
    /**
     * The direction is shared by both rotors; because rotate treats it as its backward flag, true
     * decreases the angle.
     */
    static boolean clockwise;

    /**
     * The partner must be set before setLeading, update or paint, because these dereference it
     * without a check.
     */
    Rotor partner;
    // Angle in 1/100000 of a full turn
    private int angle;    
    boolean leading;
    /**
     * The side is 0 when leading and 1 when trailing, and it selects the tilt row.
     */
    private int side;

    /**
     * onHit sets the shared velocity, setPosition and onMove clear it, and update applies it to
     * the leader.
     */
    private static int velocityX;
    private static int velocityY;
    
    /**
     * color indexes the two-row tilt tables, so only 0 and 1 can be tilted.
     */
    public Rotor(int color) {
        noCollide = false;
        setDefaults();
        
        this.layer = 1;
        this.color = color;
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        
        if (leading && partner != null) {
            partner.updatePartner();
        }
        
        velocityX = 0;
        velocityY = 0;
    }

    public final void updatePartner() {
        if (leading) return;
        
        // Example: with a partner angle of 0, cos is 1000 and sin is 0, so the trailer sits 200000
        // to the right; at 25000 it sits 200000 along +y. Multiplying before dividing keeps
        // precision, and 200000 × 1000 still fits in an int.
        posX = partner.posX + 200000 * cosFromAngle(partner.angle) / 1000;
        posY = partner.posY + 200000 * sinFromAngle(partner.angle) / 1000;
        setVelocity(0, 0);
    }
    
    public final void setDefaults() {
        width = 80000;
        height = 80000;
    }

    public final void setLeading(boolean leading) {
        Game.game.focus = leading ? this : partner;
        
        this.leading = leading;
        partner.leading = !leading;

        side = (leading ? 0 : 1);
        partner.side = 1 - side;

        setDefaults();
        partner.setDefaults();

        // Both calls are made so neither side needs to know its role; updatePartner returns at
        // once on the leader.
        updatePartner();
        partner.updatePartner();

        applyTilt();
        partner.applyTilt();        
    }            
    
    public final void applyTilt() {
        setFrames(tiltTable[color][side], tiltStepTable);
    }

    public final void update(long time, long dt) {

        // Only the leader moves by velocity and rotation; the trailer follows through
        // updatePartner.
        Rotor target = leading ? this : partner;
        
        if (time != lastUpdateTime) {
            target.setVelocity(velocityX, velocityY);
            
            // Damp the shared velocity without letting it change sign
            int n = velocityX < 0 ? -1 : 1;
            // Example: with dt 20 the velocity loses 4% per frame, so 1000 × 20 × 20 / 10000 = 40
            // and 1000 becomes 960. A large dt would overshoot zero, so the sign check clamps the
            // result to 0.
            velocityX -= velocityX * dt * 20 / 10000; 
            if (velocityX * n < 0) velocityX = 0; 
            
            n = velocityY < 0 ? - 1: 1;
            velocityY -= velocityY * dt * 20 / 10000; 
            if (velocityY * n < 0) velocityY = 0;
        } 

        super.update(time, dt);
        
        // This restores the rule that one of the pair leads.
        if (!leading && !partner.leading) {
            setLeading(true);
        }

        if (time != lastUpdateTime) {

            if (!Game.game.isPaused()) {
                // During PLAY a flip is allowed only at stage 2. Clearing inputFlags stops the
                // same press from being seen again.
                if (isFlipPressed() && (Game.state != Game.PLAY || Game.game.stage == 2)) {                                    
                    target.flip(time);
                    Game.inputFlags = 0;
                }
                target.rotate(dt, clockwise);
            } else if (Game.state == Game.PAUSE) {
                target.rotate(dt, clockwise);                
            }
            
            // The trailer is placed after the leader turns, so both end the frame consistent.
            target.partner.updatePartner();
            lastUpdateTime = time;
        }                    
    }
    
    private final boolean isFlipPressed() {
        // Any input bit except the two soft keys counts as a flip.
        if ((Game.inputFlags & ~Game.SOFT_RIGHT 
                         & ~Game.SOFT_LEFT) != 0) {
            return true;
        }
        
        return false;
    }

    public final void flip(long now) {
        if (now - lastTurnTime > 100) {

            lastTurnTime = now;

            // Example: with an angle of 30000 the partner gets 80000. After the leader swaps, this
            // rotor's computed position equals its old one, so the pivot changes ends without a
            // jump.
            partner.angle = (angle + 50000) % 100000;
            setLeading(false);
            clockwise = !clockwise;
            
            Game.game.needsRedraw = true;
        }
    }

    /**
     * The cast happens before %, so the stored angle can lie anywhere from -99999 to 99999.
     */
    public final void rotate(long dt, boolean backward) {
        // turnRate 4347 with dt 20 adds 869, under 1% of a turn. The result can be negative;
        // cosFromAngle wraps it.
        angle = (int) (angle + (backward ? -1 : 1) * turnRate * dt / 100) % 100000;
    }
    
    public final void paint(Graphics graphics, long now, long dt) {
        
        // Only the first rotor painted at a given time draws the black link, and sprites then
        // paint over it.
        if (now != lastPaintTime) {
            int x1 = Game.game.screenX(posX);
            int y1 = Game.game.screenY(posY);
            int x2 = Game.game.screenX(partner.posX);
            int y2 = Game.game.screenY(partner.posY);
            
            graphics.setColor(0x000000);
            graphics.drawLine(x1, y1, x2, y2);
            lastPaintTime = now;
        }        

        super.paint(graphics, now, dt);
    }

    /**
     * Any Rival hits the rotor, a Vehicle hits only while its power is positive, and anything else
     * never does.
     */
    public final boolean hitBy(MovingSprite other) {        
        if (other instanceof Rival) {
            return true;
        }
        
        if (!(other instanceof Vehicle)) {
            return false;
        }        

        if (((Vehicle) other).power > 0) {
            return true;
        }
        
        return false;
    }
    
    public final boolean isExpired() {        
        return true;
    }

    public final boolean isSolid() {
        return true;
    }

    public final void onHit(MovingSprite other, long time, long dt) {
        if (!(other instanceof Vehicle)) return;
        
        Vehicle vehicle = (Vehicle) other;
        if (!leading && vehicle.wrecked) return;
        vehicle.onHit(this, time, dt);
        
        if (vehicle.crashed) {
            if (leading || !vehicle.wrecked) {
                if (!Game.game.isPaused()) {
                    Game.game.clear();
                    GameSystem.vibrate(100, 300);
                    tiltBack();
                }
            }
        }
        
        if (!vehicle.wrecked) {        
            // This scales (dx, dy) to length vehicle.speed × 60. Example: dx 30 and dy 40 give d =
            // 55, so the push is v × 30/55 and v × 40/55.
            long v = vehicle.speed * 60;
            long d = combinedMagnitude(dx, dy);
            setSharedVelocity((int)(dx * v / d), (int)(dy * v / d)); 
        }
        
        if (!leading && !vehicle.wrecked) {            
            // Turn the trailing rotor until it no longer touches the vehicle
            if (vehicle.airborne || vehicle.power > 0) {
                searchBestAngle(dt, other);
            } else {
                return;
            }
        }
 
        if (leading) {
            partner.updatePartner();
        }
    }
    
    public final void setSharedVelocity(int vx, int vy) {
        velocityX = vx;
        velocityY = vy;
    }
    
    // Approximates the length of the vector (absA, absB)
    private final long combinedMagnitude(long absA, long absB) {
        long a = Math.abs(absA);
        long b = Math.abs(absB);
        // Example: (3, 4) gives (3 + 4 + 4) / 2 = 5 exactly, while (1, 1) gives 1 against the true
        // 1.41.
        return (a + b + Math.max(a, b)) / 2;
    }
    
    public final boolean isTouchable() {
        return true;
    }

    public final void onMove(int index, long time, long dt, int dx, int dy) {        
        // The leader undoes the move and stops. The trailer cannot move itself, so it turns the
        // leader's angle until it is clear of tiles.
        if (leading) {
            setSharedVelocity(0, 0);
            this.posX -= dx;
            this.posY -= dy;
            partner.updatePartner();
        } else {
            searchBestAngle(dt, null);
        }
    }

    // Tries both turning directions and keeps the one that frees the rotor soonest
    private final void searchBestAngle(long dt, MovingSprite other) {
        // The search changes partner.angle because the trailer's position comes only from the
        // leader's angle. Each trial steps by dt until findTile reports no tile or the collision
        // ends, and it counts the steps.
        int startAngle = partner.angle;
        int[] distances = {0, 0};
        int[] bestAngles = {startAngle, startAngle};
        
        for (int i = 0; i < 2; i++) {
            partner.angle = startAngle;
            boolean searching = true;
            while (searching) {
                partner.rotate(dt, !clockwise);
                updatePartner();
                ++distances[i];
                
                if (other == null) {
                    searching = TileMap.getInstance().findTile(this) >= 0;
                } else {
                    searching = collidesWith(other);
                }
            }
            bestAngles[i] = partner.angle;
            // Toggling after each trial makes the second trial turn the other way and leaves
            // clockwise unchanged after both.
            clockwise = !clockwise;
        }

        // Ties favour the first trial, which turned opposite to the current direction, so
        // clockwise flips to keep turning that way. Otherwise the second trial's angle is already
        // in place.
        if (distances[0] <= distances[1]) {
            clockwise = !clockwise;
            partner.angle = bestAngles[0];
            updatePartner();
        }
    }
    
    /**
     * The loop normalizes the angle to 0..99999, and the index is the rounded angle × 216 /
     * 100000. Example: 12500 gives 27, which returns 707, and 60000 gives 130, which returns
     * -cosTable[22] = -802. Boundary indices match two ranges, and those give the same value.
     */
    public static final int cosFromAngle(int angle) {
        while ((angle %= 100000) < 0) angle += 100000;
        
        int index = (int)(((long)angle * fullIndex + 50000) / 100000);        
        if (index >= 0 && index <= quarterIndex) return cosTable[index];
        if (index >= quarterIndex && index <= halfIndex) return -cosTable[halfIndex - index];
        if (index >= halfIndex && index <= threeQuarterIndex) return -cosTable[index - halfIndex];
        if (index >= threeQuarterIndex && index <= fullIndex) return cosTable[fullIndex - index];
        
        throw new RuntimeException("Angle = " + index);
    }
    
    public static final int sinFromAngle(int angle) {
        // This uses sin(a) = cos(quarter turn − a); a negative argument is wrapped by
        // cosFromAngle.
        return cosFromAngle(25000 - angle);
    }

    protected final void onAnimationEnd() {
        // When a tilt animation finishes, the rotor returns to its resting tilt frame for its
        // current side.
        applyTilt();
    }

    public final void tiltBack() {
        setFramesLooping(tiltEndTable[color], tiltEndDuration, true);
    }

    public final void tiltForward() {
        setFramesLooping(tiltStartTable[color], tiltStepDuration, true);
    }
}
