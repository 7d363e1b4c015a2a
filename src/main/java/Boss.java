/**
 * Boss state shared by its parts.
 */
final class Boss {
    /** Stop angles of the kind-53 orbit (256 units a turn): right and left of the centre. */
    static int rightStop = 0;
    static int leftStop = 128;
    /** The stop angle at which the parent faces left. */
    static int leftFacingStop = 128;
    /** True while a kind-32 boss fights; its target then gets no special-attack hit effect. */
    static boolean active;
}
