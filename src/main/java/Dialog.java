/**
 * Game settings asked for by the objects.
 */
final class Dialog {
    /** Difficulty 3 is the hard setting. */
    static boolean isHard() {
        return GameCanvas.difficulty == 3;
    }
}
