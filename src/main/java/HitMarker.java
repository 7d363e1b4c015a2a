/**
 * Set when a kind-36 object touches a shape segment. x and y are what respondToContact receives
 * for it: the segment's run from its first point to its second, fixed point.
 */
final class HitMarker {
    static boolean active;
    static int x;
    static int y;
}
