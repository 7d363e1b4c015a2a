interface Updatable { int scaleShift = 8; int rangeUnit = 0; }
