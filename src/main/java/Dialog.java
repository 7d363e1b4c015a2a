final class Dialog { static boolean isHard() { return false; } }
