// Per-state update routines of a game object (enemy and boss behaviour), plus the helpers they call.
class GameObject implements Updatable, FrameTable, Renderable {
    int frame;
    /**
     * Current state code; each update routine switches on it, and state 0 is the entry case that
     * moves the object into its routine's first working state through applyAction.
     */
    int state;
    /**
     * Per-object parameters: stats[2] and stats[3] hold the start position before the 8-bit shift,
     * stats[7] and stats[8] hold signed range or stop offsets, stats[9] selects the updateAi
     * pattern, and stats[10] and stats[11] hold delays counted against GameCanvas.elapsedMs.
     */
    short[] stats;
    /**
     * posX and posY are scaled by 256 relative to stats and stateData offsets, which are always
     * shifted left by 8 before being added to or compared with them.
     */
    int posX;
    int posY;
    private int offsetX;
    public int momentumX;
    public int facing;
    public int speedX;
    public int speedY;
    public int animFrame;
    int lastFrame = -1;
    int colIndex = -1;
    private int timer;
    public GameObject parent;
    /**
     * Heads of linked lists, with list i chained through each member's contacts[i]; damageNearby
     * walks list 3 and scanTargets walks list 1.
     */
    static GameObject[] buckets = new GameObject[5];
    int age;
    /**
     * Every findAttackTarget call in this class is immediately preceded by an assignment to this
     * static (updateAttack uses a different value), so keep each pair together when moving either.
     */
    public static long elapsedTime = 0L;
    public static long frameStamp = 0L;
    /**
     * Scratch rectangle shared by all instances: updateLaunch fills it with applyTransform and
     * offsetRectInPlace, then uses entries 0 and 1 as the spawn point.
     */
    static int[] counters = new int[4];
    public static int counter;
    public static GameObject bossSprite;
    /**
     * Set when updateLaunch starts a launch and cleared only when updateWander reaches the end of
     * state 271, so at most one launch sequence runs at a time across all objects.
     */
    public static boolean dirty;
    /**
     * Horizontal step between the columns spawnColumns creates, both when it fills the initial
     * span and when it adds a column behind the last one.
     */
    private static int columnSpacing;
    /**
     * Set to Drawable.scrollStartSpeed when spawnColumns has no column yet, raised by 15 per call
     * up to Drawable.scrollMaxSpeed, and given negated to each new column as its horizontal
     * velocity.
     */
    private static int scrollSpeed;
    private static int[] dirDy = {-128, -128, 128, 128};
    public static GameObject cameraTarget;
    private static int[] heightMap;
    int[] bounds = new int[4];
    int[] bounds2 = new int[4];
    /**
     * Scratch rectangle that updateGrab passes to the parent ship's applyTransformAt before
     * centring it.
     */
    static int[] bounds3 = new int[4];
    int anchorX = -1;
    int lastEventId = -1;
    int hostile;
    static int activeCount = 0;
    /**
     * Shared static holding the actor most recently created or found by any object; every spawn
     * overwrites it, so read it straight after the call that set it.
     */
    public static GameObject cursor = null;
    public static int actionCount;
    GameObject[] contacts = new GameObject[5];
    private GameObject[] bucketPrev = new GameObject[5];
    int kind;
    int flags;
    /**
     * Per-state working values whose meaning depends on the routine: countdown timers reduced by
     * elapsedMs, spawn offsets, wave counters and recorded frames.
     */
    int[] stateData;
    Layer animator;

    /**
     * Returns true when the horizontal distance to the player is at most range, in posX units and
     * inclusive, so a range of 0 matches only the exact same posX.
     */
    public final boolean isNearPlayerX(int range) {
        int dx;
        if (Math.abs(dx = posX - GameCanvas.player.posX) <= range) {
            return true;
        }
        return false;
    }

    private void updateAi() {
        // Objects carrying the top flag bit but no stats take a short path: outside state 241, and
        // in states 239 or -2 only after the animator age passes half the current frame step, they
        // look for a target and apply action -2 when the target has kind 31.
        if (hasFlag(Integer.MIN_VALUE) && stats == null) {
            if (state != 241) {
                Layer layer;
                Layer layer2;
                if ((state == 239 || state == -2) && (layer = this.animator).age > this.animator.tileMap.getStep((layer2 = this.animator).frameStep) / 2) {
                    return;
                }
                elapsedTime = 2147483650L;
                if ((cursor = findAttackTarget(5 * GameCanvas.difficulty)) != null && cursor.kind == 31) {
                    // A parent of kind 24 gets action -2 along with this object.
                    if (parent != null && parent.kind == 24) {
                        parent.applyAction(-2);
                    }
                    applyAction(-2);
                }
            }
            return;
        }
        // A child of a kind-32 parent applies action -2 once isClearPath(40) holds, then still
        // runs its stats[9] pattern this frame.
        if (parent != null && parent.kind == 32 && isClearPath(40)) {
            applyAction(-2);
        }
        // stats[9] selects one of five timed patterns; any other value does nothing.
        switch (stats[9]) {
            case 0:
                {
                    // Pattern 0 searches for a target every frame, then waits in state 229 until
                    // stateData[0], which must already hold the delay, counts down to zero and
                    // moves to 230.
                    elapsedTime = 2147483650L;
                    findAttackTarget(5 * GameCanvas.difficulty);
                    if (state == 0) {
                        applyAction(229);
                        return;
                    }
                    if (state == 229) {
                        stateData[0] -= GameCanvas.elapsedMs;
                        if (stateData[0] <= 0) {
                            applyAction(230);
                            return;
                        }
                    }
                    break;
                }
            case 1:
                // Pattern 1 fires on each timer expiry at an offset stateData[1] that steps by 20
                // toward stats[7]. With stats[7] = 60 it fires at offsets 0, 20 and 40, then
                // resets and waits stats[11].
                stateData[0] -= GameCanvas.elapsedMs;
                if (stateData[0] <= 0) {
                    int index;
                    (cursor = GameCanvas.createActor(24, 24, this.posX + ((index = stateData[1]) << 8), this.posY)).applyAction(239);
                    // Between shots within a sweep the delay is stats[10]; the end of a sweep
                    // replaces it with stats[11].
                    stateData[0] = stats[10];
                    if (stats[7] > 0) {
                        stateData[1] += 20;
                        if (stateData[1] >= stats[7]) {
                            stateData[1] = 0;
                            stateData[0] = stats[11];
                            return;
                        }
                        break;
                    }
                    // When stats[7] is zero or negative the offset steps down instead; with zero
                    // it goes to -20, which is at or below 0, so every shot is at offset 0 with
                    // delay stats[11].
                    stateData[1] -= 20;
                    if (stateData[1] <= stats[7]) {
                        stateData[1] = 0;
                        stateData[0] = stats[11];
                        return;
                    }
                }
                break;
            case 2:
                if (state == 0) {
                    applyAction(231);
                    return;
                }
                if (state == 231) {
                    // Triggers when the player is strictly between posX and posX + (stats[7] <<
                    // 8), taken in either order through min and max, and has a smaller posY than
                    // this object but lies within Drawable.triggerHeight of it.
                    int playerX = GameCanvas.player.posX;
                    short rangeX;
                    int edgeX = ((rangeX = stats[7]) << 8) + this.posX;
                    int selfX = this.posX;
                    int edgeXCopy = edgeX;
                    if (playerX > Math.min(edgeX, selfX)) {
                        int playerX2 = GameCanvas.player.posX;
                        short rangeX2;
                        int edgeX2 = ((rangeX2 = stats[7]) << 8) + this.posX;
                        int selfX2 = this.posX;
                        int edgeX2Copy = edgeX2;
                        if (playerX2 < Math.max(edgeX2, selfX2) && GameCanvas.player.posY < this.posY && GameCanvas.player.posY > this.posY - Drawable.triggerHeight) {
                            applyAction(232);
                            stateData[0] = stats[11];
                            return;
                        }
                    }
                    break;
                }
                if (state == 232) {
                    // Each expiry fires a pair placed Drawable.volleyOffsetX either side of the
                    // range midpoint, stats[7] >> 1 (arithmetic shift, rounding down), at row
                    // offset stateData[1].
                    stateData[0] -= GameCanvas.elapsedMs;
                    if (stateData[0] <= 0) {
                        int halfRange;
                        int rowOffset;
                        (cursor = GameCanvas.createActor(24, 24, this.posX + ((halfRange = stats[7] >> 1) << 8) - Drawable.volleyOffsetX, this.posY + ((rowOffset = stateData[1]) << 8)))
                                .applyAction(239);
                        stateData[0] = stats[10];
                        int halfRange2;
                        int rowOffset2;
                        (cursor = GameCanvas.createActor(24, 24, this.posX + ((halfRange2 = stats[7] >> 1) << 8) + Drawable.volleyOffsetX, this.posY + ((rowOffset2 = stateData[1]) << 8)))
                                .applyAction(239);
                        stateData[0] = stats[10];
                        // The row moves by -20 per pair until it reaches stats[8]; with stats[8] =
                        // -60 the pairs fire at rows 0, -20 and -40, then the pattern returns to
                        // waiting in 231.
                        stateData[1] -= 20;
                        if (stateData[1] <= stats[8]) {
                            stateData[1] = 0;
                            applyAction(231);
                            return;
                        }
                    }
                }
                break;
            case 3:
                if (state == 0) {
                    applyAction(233);
                    return;
                }
                if (state == 233) {
                    // Pattern 3 triggers when the player lies inside the box spanned by stats[7]
                    // horizontally and stats[8] vertically from this object's position; the
                    // labelled block exits to the trigger on a hit.
                    int playerX = GameCanvas.player.posX;
                    short rangeX;
                    int edgeX = ((rangeX = stats[7]) << 8) + this.posX;
                    int selfX = this.posX;
                    int edgeXCopy = edgeX;
                    check: {
                        if (playerX > Math.min(edgeX, selfX)) {
                            int playerX2 = GameCanvas.player.posX;
                            short rangeX2;
                            int edgeX2 = ((rangeX2 = stats[7]) << 8) + this.posX;
                            int selfX2 = this.posX;
                            int edgeX2Copy = edgeX2;
                            if (playerX2 < Math.max(edgeX2, selfX2)) {
                                int playerY = GameCanvas.player.posY;
                                short rangeY;
                                int edgeY = ((rangeY = stats[8]) << 8) + this.posY;
                                int selfY = this.posY;
                                int edgeYCopy = edgeY;
                                if (playerY > Math.min(edgeY, selfY)) {
                                    int playerY2 = GameCanvas.player.posY;
                                    short rangeY2;
                                    int edgeY2 = ((rangeY2 = stats[8]) << 8) + this.posY;
                                    int selfY2 = this.posY;
                                    int edgeY2Copy = edgeY2;
                                    if (playerY2 < Math.max(edgeY2, selfY2)) {
                                        break check;
                                    }
                                }
                            }
                        }
                        // Outside the box the switch ends unless the top flag bit is set, in which
                        // case the trigger fires every frame spent in 233.
                        if (!hasFlag(Integer.MIN_VALUE)) {
                            break;
                        }
                    }
                    applyAction(234);
                    (cursor = GameCanvas.createActor(24, 24, this.posX, this.posY)).applyAction(241);
                    // Flag 128 is set for the whole run and cleared again when state 236 returns
                    // the object to its start.
                    stateData[0] = stats[11];
                    setFlags(128);
                    return;
                }
                if (state == 234) {
                    stateData[0] -= GameCanvas.elapsedMs;
                    if (stateData[0] <= 0) {
                        // Moving to 235 leaves stateData[0] at zero or below, so the first 235
                        // frame spawns a shot at once and then reloads stats[10].
                        applyAction(235);
                        // The sign of stats[7] picks the charge direction.
                        setVelocityX(stats[7] > 0 ? Drawable.chargeSpeed : -Drawable.chargeSpeed);
                        accelerate();
                        return;
                    }
                    break;
                }
                if (state == 235) {
                    accelerate();
                    stateData[0] -= GameCanvas.elapsedMs;
                    if (stateData[0] <= 0) {
                        (cursor = GameCanvas.createActor(24, 24, this.posX, this.posY)).applyAction(239);
                        cursor.parent = this;
                        stateData[0] = stats[10];
                    }
                    // The charge ends when hasTarget and tryOvertake both return false; flag 1024
                    // stays cleared until the reset in 236.
                    if (!hasTarget() && !tryOvertake()) {
                        applyAction(236);
                        setVelocityX(stats[7] > 0 ? Drawable.chargeSpeed : -Drawable.chargeSpeed);
                        clearFlags(1024);
                        return;
                    }
                    break;
                }
                if (state == 236) {
                    stateData[0] -= GameCanvas.elapsedMs;
                    if (stateData[0] <= 0) {
                        (cursor = GameCanvas.createActor(24, 24, this.posX, this.posY)).applyAction(239);
                        cursor.parent = this;
                        stateData[0] = stats[10];
                    }
                    // Once isClearPath(0) holds, the object goes back to its stats[2], stats[3]
                    // start and to waiting state 233.
                    if (isClearPath(0)) {
                        applyAction(233);
                        short startX;
                        this.posX = (startX = stats[2]) << 8;
                        short startY;
                        this.posY = (startY = stats[3]) << 8;
                        setFlags(1024);
                        clearFlags(128);
                        return;
                    }
                }
                break;
            case 4:
                if (state == 0) {
                    applyAction(237);
                    return;
                }
                if (state == 237) {
                    stateData[0] -= GameCanvas.elapsedMs;
                    if (stateData[0] <= 0) {
                        // Pattern 4 chooses flip, shot type and burst on each expiry by comparing
                        // randomRange(0, 100) rolls against 50, 70 and 30; odd stateData[1] shots
                        // are raised by Drawable.shotOffsetY.
                        boolean flipped = GameCanvas.randomRange(0, 100) <= 50;
                        int heavy = GameCanvas.randomRange(0, 100) <= 70 ? 1 : 0;
                        int burst = GameCanvas.randomRange(0, 100) <= 30 ? 1 : 0;
                        (cursor = GameCanvas.createActor(24, 24, this.posX, this.posY - (stateData[1] % 2 == 1 ? Drawable.shotOffsetY : 0))).setFlipped(flipped);
                        cursor.applyAction(heavy != 0 ? 240 : 239);
                        // During a burst stateData[1] counts the shots and the next delay is 800
                        // after an action-240 shot or 300 after a 239 shot; otherwise the count
                        // resets and the delay is drawn between stats[10] and stats[11].
                        if (burst != 0) {
                            stateData[1]++;
                            stateData[0] = heavy != 0 ? 800 : 300;
                            return;
                        }
                        stateData[1] = 0;
                        stateData[0] = GameCanvas.randomRange(stats[10], stats[11]);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateLaunch() {
        switch (state) {
            case 0:
                applyAction(260);
                return;
            case 260:
                {
                    computeBounds();
                    // Launch starts only while no other launch holds dirty and canFitAtCursor
                    // succeeds; stateData[0] then acts as a spawned-once marker.
                    if (!dirty && canFitAtCursor()) {
                        applyAction(261);
                        stateData[0] = 0;
                        dirty = true;
                        return;
                    }
                    break;
                }
            case 261:
                {
                    applyTransform(0, counters);
                    offsetRectInPlace(counters);
                    // Spawns a single descending actor at the transformed rectangle's corner,
                    // retrying on later frames while the rectangle has counters[0] equal to
                    // counters[2].
                    if (stateData[0] == 0 && counters[0] != counters[2]) {
                        (cursor = GameCanvas.createActor(62, 34, counters[0], counters[1])).animator.setAnimation(3, -1);
                        cursor.applyAction(264);
                        cursor.speedY = Drawable.launchSpeedY;
                        cursor.computeBoundsByType();
                        stateData[0] = 1;
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void updateDescend() {
        switch (state) {
            case 264:
                if (hasTarget()) {
                    // On each contact the halved, negated speed goes to setVelocityY (speedY 600
                    // gives -300); once speedY exceeds Drawable.landingSpeedY the object settles
                    // into 265.
                    setVelocityY(-(speedY >> 1));
                    if (speedY > Drawable.landingSpeedY) {
                        applyAction(265);
                        clearFlags(4096);
                        clearFlags(1024);
                        reset();
                        return;
                    }
                }
                break;
            case 265:
                if (age >= 500) {
                    applyAction(266);
                    GameCanvas.startShake(4, 0);
                    return;
                }
                break;
            case 266:
                (cursor = GameCanvas.createActor(61, 14, posX, posY - (bounds[3] - bounds[1] >> 1))).animator.setAnimation(0, 1);
                applyAction(-2);
                (cursor = GameCanvas.createActor(63, -1, posX, posY)).setFlags(128);
                cursor.stateData = new int[4];
                cursor.applyAction(270);
                GameCanvas.queueSound(12);
                break;
            default:
                break;
        }
    }

    private void updateWander() {
        switch (state) {
            case 269:
                // stateData[1] gathers elapsed milliseconds and is zeroed after each spawn, so
                // time past 150 ms is dropped; stateData[2] is the column X and stateData[3] its
                // height so far.
                stateData[1] += GameCanvas.elapsedMs;
                if (stateData[1] > 150) {
                    int mapHeight;
                    (cursor = GameCanvas.createActor(64, 34, stateData[2], (mapHeight = GameCanvas.mapHeight) << 8)).animator.setAnimation(2, -1);
                    cursor.computeBoundsByType();
                    stateData[1] = 0;
                    stateData[3] += Drawable.columnStep;
                    // Even waves step left and odd waves step right; once the height passes
                    // Drawable.columnMaxHeight the wave count in stateData[0] rises, and six waves
                    // lead to 271.
                    stateData[2] += stateData[0] % 2 == 0 ? -Drawable.columnStep : Drawable.columnStep;
                    if (stateData[3] > Drawable.columnMaxHeight) {
                        stateData[0]++;
                        if (stateData[0] >= 6) {
                            applyAction(271);
                            return;
                        }
                        applyAction(270);
                        return;
                    }
                }
                break;
            case 270:
                {
                    // The first wave starts at once; later waves wait until age reaches 700.
                    if (age < 700 && stateData[0] != 0) {
                        break;
                    }
                    stateData[1] = 0;
                    int mapWidth;
                    // Even waves start 240 << 8 to the right of mapWidth << 8 and move left, while
                    // odd waves start at mapWidth << 8 and move right.
                    stateData[2] = (mapWidth = GameCanvas.mapWidth) << 8;
                    if (stateData[0] % 2 == 0) {
                        stateData[2] += 240 << 8;
                    }
                    stateData[3] = 0;
                    applyAction(269);
                    return;
                }
            case 271:
                if (age >= 3000) {
                    applyAction(-2);
                    // Clearing dirty here lets a waiting updateLaunch object in state 260 start
                    // the next launch.
                    dirty = false;
                }
                break;
            default:
                break;
        }
    }

    private void updateIntro() {
        switch (state) {
            case 0:
                {
                    // State 0 only searches for a target; the move to 274 comes from outside this
                    // routine.
                    elapsedTime = 2147483650L;
                    findAttackTarget(5 * GameCanvas.difficulty);
                    return;
                }
            case 274:
                (cursor = GameCanvas.createActor(61, 14, posX, posY)).animator.setAnimation(0, 1);
                applyAction(-2);
                GameCanvas.queueSound(12);
                break;
            default:
                break;
        }
    }

    private void updateGrab() {
        switch (state) {
            case 0:
                applyAction(277);
                break;
            case 278:
                {
                    this.parent.applyAction(158);
                    // The cast throws ClassCastException unless the parent is a Ship.
                    GameObject parent = (Ship) this.parent;
                    // Aligns the parent's transformed rectangle centre with the centre of this
                    // object's bounds; for bounds -10, -20, 10, 0 the target is posX and posY -
                    // 10.
                    int centerX = posX + (bounds[0] + bounds[2] >> 1);
                    int centerY = posY + (bounds[1] + bounds[3] >> 1);
                    int targetX = centerX;
                    GameObject ship = parent;
                    parent.applyTransformAt(0, 0, 1, bounds3);
                    ship.setPosition(targetX - (bounds3[0] + bounds3[2] >> 1), centerY - (bounds3[1] + bounds3[3] >> 1));
                    break;
                }
            case 279:
                (cursor = GameCanvas.createActor(61, 14, posX, posY)).animator.setAnimation(0, 1);
                applyAction(-2);
                GameCanvas.queueSound(12);
                break;
            default:
                break;
        }
        // Runs every frame whatever the state, including the frame on which 279 applies action -2.
        Ship.setAnchor(posX + Drawable.anchorOffsetX, posY + Drawable.anchorOffsetY);
    }

    private void updateDelay() {
        switch (state) {
            case 0:
                applyAction(286);
                return;
            case 287:
                // Leaves through action -2 once isClearPath(0) holds; the step from 286 to 287 is
                // made outside this routine.
                if (isClearPath(0)) {
                    applyAction(-2);
                }
                break;
            default:
                break;
        }
    }

    private void updateAttack() {
        switch (state) {
            case 0:
                applyAction(290);
                setFlags(4096);
                setFlags(1024);
                resetMotion();
                break;
            case 291:
                applyAction(292);
                // Moves left at Drawable.conveyorSpeed until it reaches the stop column stats[2] +
                // stats[7] while hasTarget holds.
                speedX = -Drawable.conveyorSpeed;
                break;
            case 292:
                {
                    int stopX;
                    if (hasTarget() && posX <= (stopX = stats[2] + stats[7]) << 8) {
                        applyAction(293);
                        (cursor = GameCanvas.createActor(61, 20, posX, posY + (bounds[1] << 1))).animator.setAnimation(8, -1);
                        cursor.clearFlags(4096);
                        parent = cursor;
                        reset();
                    }
                    break;
                }
            case 293:
                // The player is caught only when the rectangles meet, the player has no target and
                // speedY is positive; the helper gets action -2 and the player and this object
                // then become each other's parent.
                if (attachTo(GameCanvas.player.bounds2, bounds2) && !GameCanvas.player.hasTarget() && GameCanvas.player.speedY > 0) {
                    applyAction(294);
                    parent.applyAction(-2);
                    parent = null;
                    speedX = -Drawable.conveyorSpeed;
                    parent = GameCanvas.player;
                    parent.applyAction(138);
                    parent.setFlipped(true);
                    GameCanvas.player.parent = this;
                }
                break;
            case 294:
            case 295:
                if (parent != null) {
                    // Carries the player at its own position until posX reaches the release column
                    // stats[2] + stats[8], then turns, moves right at Drawable.returnSpeed and
                    // releases the player with action 0.
                    parent.setPosition(posX, posY);
                    int releaseX;
                    if (posX <= (releaseX = stats[2] + stats[8]) << 8) {
                        applyAction(296);
                        setFlipped(true);
                        speedX = Drawable.returnSpeed;
                        if (parent != null) {
                            parent.setFlipped(false);
                            parent.applyAction(0);
                            parent = null;
                        }
                    }
                    break;
                }
                // Without a carried parent, 294 and 295 fall into the same respawn as 296.
                if (isClearPath(0)) {
                    applyAction(291);
                    setFlipped(false);
                    short startX;
                    posX = (startX = stats[2]) << 8;
                    short startY;
                    posY = (startY = stats[3]) << 8;
                    resetMotion();
                }
                break;
            case 296:
                if (isClearPath(0)) {
                    applyAction(291);
                    setFlipped(false);
                    short startX;
                    posX = (startX = stats[2]) << 8;
                    short startY;
                    posY = (startY = stats[3]) << 8;
                    resetMotion();
                }
                break;
            default:
                break;
        }
        if (state == 295) {
            // While in 295 the object searches with a fixed radius of 50 after its own elapsedTime
            // preset.
            elapsedTime = 2199023255552L;
            findAttackTarget(50);
        }
    }

    private void updateFollow() {
        switch (state) {
            case 0:
                return;
            case 299:
                // Needs a non-null parent in 299 and 300; it waits until stateData[0] equals the
                // parent's stateData[2].
                if (stateData[0] == parent.stateData[2]) {
                    applyAction(300);
                    return;
                }
                break;
            case 300:
                // Starts action 181 on the parent only when the parent is not already in 181 or
                // 182 and its stateData[7] is zero, flipping it when its stateData[2] equals
                // Boss.invincible.
                if (parent.state != 181 && parent.state != 182 && parent.stateData[7] == 0) {
                    parent.applyAction(181);
                    parent.setFlipped(parent.stateData[2] == Boss.invincible);
                }
                break;
            default:
                break;
        }
    }

    private void spawnColumns() {
        // parent tracks the newest column, because spawnAt replaces it with each spawn. Without
        // one, the span from stateData[0] - (240 << 8) up to stateData[0] is filled at
        // columnSpacing steps.
        if (parent == null) {
            scrollSpeed = Drawable.scrollStartSpeed;
            for (int x = stateData[0] - (240 << 8); x < stateData[0]; x += columnSpacing) {
                spawnAt(x, stateData[1], true);
            }
        } else {
            parent.offsetRect(parent.bounds);
            // A new column is added one spacing right of the newest column once that column has
            // drifted left to stateData[0] - columnSpacing or less.
            if (parent.posX <= stateData[0] - columnSpacing) {
                spawnAt(parent.posX + columnSpacing, stateData[1], false);
            }
        }
        // Keeps the player from being left of this object.
        if (GameCanvas.player.posX < posX) {
            GameCanvas.player.posX = posX;
        }
        if ((scrollSpeed += 15) > Drawable.scrollMaxSpeed) {
            scrollSpeed = Drawable.scrollMaxSpeed;
        }
    }

    private void spawnAt(int x, int y, boolean fromParent) {
        int kindValue;
        // The first flagTable.length columns take their kind from flagTable; later ones alternate
        // in pairs through stateData[2] / 2 % 2, so 10 and 11 give 1 and 12 gives 0.
        if (stateData[2] < flagTable.length) {
            kindValue = flagTable[stateData[2]];
        } else {
            kindValue = stateData[2] / 2 % 2;
        }
        (cursor = GameCanvas.createActor(54, 47, x, y)).animator.setAnimation(kindValue == 0 ? 1 : 2, 1);
        cursor.setVelocityX(-scrollSpeed);
        cursor.computeBoundsByType();
        cursor.parent = this;
        cursor.stateData = new int[3];
        cursor.stateData[1] = y;
        cursor.stateData[2] = kindValue;
        // Phase stateData[0] starts at age % 4100 for the first column; a column made during the
        // initial fill gets the previous column's phase plus 150, and a later one gets that phase
        // plus that column's age.
        cursor.stateData[0] = age % 4100;
        if (parent != null) {
            if (fromParent) {
                cursor.stateData[0] = parent.stateData[0] + 150;
            } else {
                cursor.stateData[0] = parent.stateData[0] + parent.age;
            }
        }
        if (cursor != null) {
            parent = cursor;
        }
        stateData[2]++;
    }

    final void damageNearby() {
        GameObject target;
        int attackCode;
        // First tests the object found by lastEventId with this object's hostile value, then every
        // member of list 3 with -1; a zero attack code means no collision test.
        if (lastEventId > 0 && (target = GameCanvas.findObjectByKey(lastEventId)) != null && (attackCode = getAttackCode(target)) != 0 && target != this) {
            tryCollideWith(target, attackCode, hostile);
        }
        for (GameObject other = buckets[3]; other != null; other = other.contacts[3]) {
            int otherCode;
            if ((otherCode = getAttackCode(other)) != 0 && other != this) {
                tryCollideWith(other, otherCode, -1);
            }
        }
    }

    private static boolean isInDirectionRange(int angle, int unused) {
        // half is 30 degrees in angle units: with angleScale 256 it is 21. The mask reduces the
        // angle modulo angleScale only when angleScale is a power of two.
        int half = 30 * GameCanvas.angleScale / 360;
        int normalized;
        // Returns true within half of 0 or of halfAngle, near fullAngle, or exactly on a boundary;
        // the second argument is not read.
        if ((normalized = angle & GameCanvas.angleScale - 1) > half && normalized < GameCanvas.halfAngle - half || normalized > GameCanvas.halfAngle + half && normalized < GameCanvas.fullAngle - half) {
            return false;
        }
        return true;
    }

    private void scanTargets() {
        computeBoundsByType();
        for (GameObject platform = buckets[1]; platform != null; platform = platform.contacts[1]) {
            if (platform.isFlagged(2)) {
                short shapeIndex = platform.stats[7];
                int[] hitBox;
                // Shape points are x, y pairs; a table with fewer than four entries ends the whole
                // scan, not just this platform.
                if ((hitBox = GameCanvas.colorTable[shapeIndex]).length < 4) {
                    return;
                }
                int flagsValue;
                if (((flagsValue = GameCanvas.paletteTable[shapeIndex]) & 0x60) != 0) {
                    for (int point = 0; point < hitBox.length; point += 2) {
                        // The first point inside this object's offset bounds is recorded as the
                        // platform frame and segment index max(0, point / 2 - 1), so point 4 gives
                        // 1 and points 0 or 2 give 0.
                        if (pointInBox(hitBox[point] + platform.posX, hitBox[point + 1] + platform.posY, offsetRect(bounds))) {
                            // With bit 0x20 set the hit goes to stateData[0] and [1] and clears
                            // platform flag 131072; with only bit 0x40 set it goes to stateData[2]
                            // and [3] and sets the flag.
                            if ((flagsValue & 0x20) != 0) {
                                stateData[0] = platform.frame;
                                stateData[1] = Math.max(0, (point >> 1) - 1);
                                platform.clearFlags(131072);
                                break;
                            }
                            stateData[2] = platform.frame;
                            stateData[3] = Math.max(0, (point >> 1) - 1);
                            platform.setFlags(131072);
                            break;
                        }
                    }
                }
            }
        }
    }

    public final void launchTowards(int x, int y) {
        GameObject target;
        if ((target = findById(x, 1)) == null) {
            return;
        }
        short shapeIndex = target.stats[7];
        int baseFlags;
        // Drops the low four bits of the palette entry and adds 0x8000 and 8; a palette entry of
        // 0x63 gives 0x8068.
        int collisionFlags = (baseFlags = 0x8000 | GameCanvas.paletteTable[shapeIndex] & ~0xf) | 8;
        applyCollision(target.frame, collisionFlags, y);
        // Position and facing change before refreshBounds, so tryCollisionSlot sees the updated
        // bounds.
        posY -= 10240;
        momentumX = 0;
        facing += 20480;
        refreshBounds();
        tryCollisionSlot(this, target, y);
        applyMotion();
    }

    private int getAttackCode(GameObject other) {
        // Only kind 1 has codes per target kind: 29 and 53 give 2, 54 gives 7, 43 gives 5, and 30
        // gives 15 only when its stats[7] is zero, otherwise falling through to the checks below.
        if (kind == 1) {
            if (other.kind == 29) {
                return 2;
            }
            if (other.kind == 53) {
                return 2;
            }
            if (other.kind == 54) {
                return 7;
            }
            if (other.kind == 30) {
                if (other.stats[7] == 0) {
                    return 15;
                }
            } else if (other.kind == 43) {
                return 5;
            }
        }
        if (kind == 1 && other.hasFlag(16384)) {
            return 0;
        }
        // Any object with flag 1024 gets code 13 against flagged-2 objects unless the kind-1
        // flag-16384 rule has already returned 0.
        if (hasFlag(1024) && other.isFlagged(2)) {
            return 13;
        }
        return 0;
    }
}
