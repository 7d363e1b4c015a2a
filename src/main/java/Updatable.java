/**
 * Constants shared by the objects and the screen setup.
 */
interface Updatable {
    /** Fraction bits of a fixed-point position. */
    int scaleShift = 8;
    /**
     * Centre and half width of kind 14's lane, fixed point: in the depth-scaled stage, updateDepthScreenPosition
     * turns posX into 160 + 220 * px / 500 degrees, which is 180 (straight down) at this posX.
     */
    int rangeUnit = (20 * 500 << scaleShift) / 220;
}
