/**
 * Update orders by kind, as flat (kind, order) pairs; kinds not listed get 50. updateOrder is the
 * order in list 3 (lowest first): below 200 an object moves and collides, below 10000 it moves,
 * at 10000 only update runs, and above that nothing runs.
 */
final class ActionTimes {
    static int[] pairs = {
        // Zones that message the player run before it: clearStatus drops the flags they raise
        // at the start of each frame.
        5, 10,
        6, 10,
        // Platforms and paths run before the player, which adds their displacement to its own.
        7, 20,
        29, 20,
        30, 20,
        53, 20,
        54, 20,
        // Switches, camera zones, warps, spawners and still scenery: update only.
        10, 10000,
        11, 10000,
        13, 10000,
        18, 10000,
        21, 10000,
        22, 10000,
        39, 10000,
        55, 10000,
        // Collision shape owners: no update and no motion.
        2, 10001
    };
}
