/**
 * Events the objects report to the game.
 */
final class Events {
    /** Set on a side hit while the player is in state 1 or 132. */
    static boolean hitReported;
}
