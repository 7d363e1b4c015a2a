/**
 * Tuning constants of the objects' motion and boxes; the trailing notes add what the names leave
 * out.
 */
final class Drawable {
    // Player box sizes, positions in 8.8 fixed point (px << 8)
    static int boxHalfWidth = 8 << 8;
    static int standBoxHeight = 32 << 8;      // also the float-ceiling offset
    static int jumpBoxHeight = 32 << 8;       // also the hanging box height
    static int shortHangBoxHeight = 20 << 8;  // hanging states 122 to 124
    static int crouchBoxHeight = 20 << 8;

    // Player offsets and margins, 8.8 fixed point
    static int bumpX = 8 << 8;
    static int hangOffsetLeft = 4 << 8;
    static int hangOffsetRight = -4 << 8;
    static int hangOffsetParentLeft = 0;
    static int edgeMargin = 16 << 8;
    static int spawnMargin = 48 << 8;
    static int footEffectOffset = 4 << 8;

    // Other objects' offsets, margins and box extensions, 8.8 fixed point
    static int hitTolerance = 16 << 8;
    static int hangFeetOffset = 32 << 8;      // hanging box bottom
    static int maxSideDist = 32 << 8;
    static int boxPadding = 4 << 8;
    static int leftLimit = 0;                 // kind 21: the lane that Updatable.rangeUnit centres
    static int rightLimit = 2 * Updatable.rangeUnit;
    static int SHAFT_BOTTOM_MARGIN = 4 << 8;
    static int DEBRIS_OFFSET_Y = 4 << 8;
    static int RISE_HEIGHT = 48 << 8;
    static int CARRIER_DROP_OFFSET = 4 << 8;
    static int DROP_SPREAD = 16 << 8;
    static int SPLASH_OFFSET = 8 << 8;
    static int riseStartMargin = 8 << 8;
    static int triggerHeight = 96 << 8;
    static int volleyOffsetX = 16 << 8;
    static int shotOffsetY = 8 << 8;
    static int columnStep = 16 << 8;
    static int columnMaxHeight = 128 << 8;
    static int dockTrailOffsetX = 0;
    static int dockTrailOffsetY = -16 << 8;
    static int shipTrailOffsetX = 0;
    static int shipTrailOffsetY = 8 << 8;
    static int boxBottomTrim = 4 << 8;
    static int boxGrowUp = 8 << 8;            // kind 43
    static int boxGrowDown = 8 << 8;

    // Player horizontal speeds, fixed point per second (25600 = 100 px/s)
    static int walkSpeed = 25600;
    static int runSpeed = 28160;
    static int runSpeedFast = 40960;
    static int dashSpeed = 30720;
    static int floatSpeed = 16384;
    static int pushSpeed = 20480;
    static int sideSpeed = 20480;
    static int kickSpeed = 25600;
    static int kickPower = 30720;
    static int edgeSpeed = 20480;
    static int slideSpeed = 30720;
    static int hitSpeed = 20480;
    static int tapPushSpeed = 20480;
    static int steerSpeedY = 20480;           // through scaleRate
    static int sparkRange = 12288;
    static int sparkSpread = 10240;
    static int knockX = 16384;

    // Player vertical speeds, fixed point per second, upward negative
    static int tapJumpSpeed = -69632;         // about 45 px high, 0.8 s long
    static int holdJumpSpeed = -72192;        // also on entering state 2: about 50 px
    static int knockJumpSpeed = -76800;
    static int knockJumpSpeedHigh = -89600;
    static int bounceSpeed = -89600;
    static int bounceSpeedHigh = -102400;
    static int floatRiseSpeed = -15360;
    static int releaseSpeed = -25600;
    static int hurtSpeedY = -16384;
    static int hopSpeedY = -32768;
    static int releaseJumpSpeed = -40960;
    static int hitSpeedY = -32768;
    static int knockY = -49152;
    static int sparkSpeed = -24576;

    // Player speed caps, fixed point per second
    static int fallCap = 81920;
    static int fallCapHigh = 122880;
    static int maxSpeedY = 25600;

    // Other objects' horizontal speeds and caps, fixed point per second
    static int MOVER_MAX_SPEED = 40960;
    static int HOMING_MAX_SPEED = 25600;
    static int SPARK_SPEED = 25600;
    static int CARRIER_SPEED = 15360;
    static int BOUNCE_SPEED = 10240;          // kind 61 bounce: x up to 2x this, y -2x this
    static int DRIFT_SPEED = 5120;
    static int SHARD_SPEED_X = 20480;
    static int releaseSpeedX = 15360;
    static int knockbackSpeedX = 10240;
    static int bounceSpeedX = 10240;
    static int pathSpeed = 10240;
    static int launchSpeedX = 15360;
    static int chargeSpeed = 20480;
    static int conveyorSpeed = 10240;
    static int returnSpeed = 15360;
    static int scrollStartSpeed = 10240;
    static int scrollMaxSpeed = 20480;
    static int maxSpeed = 25600;
    static int startSpeed = 7680;
    static int impactSpeed = 15360;           // costs the ship health
    static int trailSpeedX = -2560;
    static int LEVER_START_SPEED = 1024;      // tilt, the sideways speed given to a rider
    static int LEVER_LIMIT = 6144;

    // Other objects' vertical speeds and thresholds, fixed point per second, upward negative
    static int knockbackSpeed = -40960;
    static int knockbackSpeedY = -20480;
    static int bounceSpeedY = -89600;
    static int DEBRIS_START_SPEED = 8192;
    static int DEBRIS_FALL_SPEED = 8192;
    static int LIFT_RETURN_SPEED = 8192;
    static int LIFT_RISE_SPEED = -12288;
    static int ELEVATOR_UP_SPEED = -12288;
    static int ELEVATOR_DOWN_SPEED = 12288;
    static int RISE_SPEED_FIRST = -8192;
    static int RISE_SPEED_SECOND = -24576;
    static int SINK_SPEED = 12288;
    static int SHARD_SPEED_Y_MIN = -51200;
    static int SHARD_SPEED_Y_MAX = -20480;
    static int riseStartSpeed = -8192;
    static int launchSpeedY = 16384;
    static int landingSpeedY = -16384;        // a bounce slower than this settles
    static int trailSpeedY = -6144;

    // Accelerations, fixed point per second squared
    static int fallAccel = 160000;            // 625 px/s^2
    static int knockAccelY = 160000;
    static int slideAccel = 51200;
    static int maxFriction = 102400;
    static int verticalAccel = 20480;         // also compared with speedY in state 142
    static int pathAccel = 40960;
    static int launchAccelX = 30720;
    static int accelStep = 51200;
    static int deceleration = -10240;
    static int LEVER_STEP = 10240;            // tilt change per second, through scaleRate

    // Speed change per update, not scaled by time, fixed point per second
    static int HOMING_ACCEL = 1280;
}
