interface Renderable { int LEFT = 128; int RIGHT = 0; int LAUNCH_ANGLE = 0; int LAUNCH_ANGLE_FLIPPED = 0; }
