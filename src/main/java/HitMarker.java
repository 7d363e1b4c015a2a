final class HitMarker { static boolean active; static int x; static int y; }
