/**
 * Shows an animated marker whose mode, from 50 to 55, picks a row from three parallel tables that
 * give its size, frames and frame durations. setPosition records an anchor. update then moves the
 * sprite around that anchor by an oscillating offset, and the mode decides the direction: mode 51
 * stays still and instead moves the game's focus onto itself. Only setMode fills the size and
 * frames, so it should run before the sprite is shown.
 */
public final class Indicator extends MovingSprite {
    
    /**
     * Rows are indexed by mode minus 50: mode 50 is 210000 by 140000, mode 51 is 210000 square and
     * the rest are 180000 square.
     */
    private static final int[][] sizes = new int[][] {{210000, 140000}, 
                                                      {210000, 210000}, 
                                                      {180000, 180000},
                                                      {180000, 180000},
                                                      {180000, 180000},
                                                      {180000, 180000}};
    
    /**
     * Mode 51 loops through eight frames; every other mode shows a single frame.
     */
    private static final int[][] modeFrames =  new int[][] {{2}, 
                                                           {68, 67, 66, 65, 64, 63, 62, 61},
                                                           {4}, 
                                                           {1}, 
                                                           {3}, 
                                                           {0}};

    /**
     * Each entry gives the duration of the matching modeFrames entry, so mode 51 runs 8 × 100 =
     * 800 per cycle.
     */
    private static final int[][] modeDurations =  new int[][] {{1000}, 
                                                               {100, 
                                                                100, 
                                                                100, 
                                                                100,
                                                                100, 
                                                                100, 
                                                                100, 
                                                                100},
                                                                {1000},
                                                                {1000},
                                                                {1000},
                                                                {1000}};

    int mode;
    int sizeIndex;
            
    /**
     * update rebuilds the position from this anchor each time instead of adding to posX, so the
     * offsets never accumulate.
     */
    int anchorX;	
    int anchorY;

    public final void setMode(int mode) {
        this.mode = mode;
        sizeIndex = mode - 50;
        // Only the upper bound is checked; a mode below 50 makes the index negative, and the array
        // access throws ArrayIndexOutOfBoundsException.
        if (sizeIndex >= sizes.length) {
            throw new RuntimeException("SIZES array in Indicator class too small : " + sizeIndex + "/" + sizes.length); 
        }
        width  = sizes[sizeIndex][0];
        height = sizes[sizeIndex][1];
        setFrames(modeFrames[sizeIndex], modeDurations[sizeIndex]);
        layer = 0;
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        
        this.anchorX = x;
        this.anchorY = y;

        switch (mode) {            
        case 51:
            // This runs after the superclass call, so the focus receives the position just set.
            Game.game.focus.setPosition(posX, posY);
            break;
        }
    }

    public final void update(long time, long dt) {
        super.update(time, dt);

        // The offset is the same value for both axes, so the modes that change both axes move
        // along a 45-degree diagonal.
        int offset = Game.oscillate(time, 500L, -25000, 25000);

        // Mode 50 swings horizontally. Modes 52 and 55 share one diagonal in opposite phase, and
        // 53 and 54 share the other. Mode 51 and any unlisted mode keep the superclass position.
        switch (mode) {            
        case 51:
            break;
        case 50:
            posX = this.anchorX + offset;
            break;
        case 52:
            posX = this.anchorX + offset;
            posY = this.anchorY - offset;
            break;
        case 53:
            posX = this.anchorX + offset;
            posY = this.anchorY + offset;
            break;
        case 54:
            posX = this.anchorX - offset;
            posY = this.anchorY - offset;
            break;
        case 55:
            posX = this.anchorX - offset;
            posY = this.anchorY + offset;
            break;
        }
    }
}
