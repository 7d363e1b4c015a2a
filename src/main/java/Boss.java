final class Boss { static int limitA; static int limitB; static int invincible; static boolean active; }
