final class Events { static boolean hitReported; }
