final class ActionTimes { static int[] pairs = {}; }
