/**
 * Values of the movement angle (256 units a turn).
 */
interface Renderable {
    int RIGHT = 0;
    /** Half a turn. */
    int LEFT = 128;
    /**
     * Angle given to a level path pushed by an unflipped sender; the flipped one is its mirror
     * image. Both are horizontal, so state 173 stops once the speed turns toward this angle.
     */
    int LAUNCH_ANGLE = RIGHT;
    int LAUNCH_ANGLE_FLIPPED = LEFT;
}
