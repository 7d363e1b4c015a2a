import javax.microedition.lcdui.Graphics;

/**
 * Keeps game objects in five intrusive, doubly linked lists and drives them through each frame.
 * Each list has a head in the static listHeads array, and each object stores its own next and
 * previous links and a membership flag per list. setup reads a stats row into 8-bit fixed-point
 * position and flags and builds the sprite. activate places the object in list 3, ordered by
 * updateOrder. updateActors then turns each active object's speeds and accelerations into per-frame
 * displacements, resolves collisions, and calls applyMotion and update. finish takes the object
 * back out of the active list.
 */
class GameObject implements Updatable, FrameTable, Renderable {
    /**
     * Key that identifies this object: queued collision entries carry it in their high 16 bits,
     * resolveQueuedCollisions looks it up again through GameCanvas.findObjectByKey, and
     * applyCollision stores the other object's key in contactKey and groundKey.
     */
    int key;
    /**
     * Current state code; each update routine switches on it, and state 0 is the entry case that
     * moves the object into its routine's first working state through applyAction.
     */
    int state;
    /**
     * Index 7 selects the shape used for segment collisions: the same value indexes
     * GameCanvas.shapePoints (points as x,y pairs), shapeTypes (type bits) and segmentAngles
     * (per-segment angles).
     */
    short[] stats;
    /**
     * World coordinates are fixed point with 8 fractional bits, because setup shifts the table's
     * pixel values left by 8.
     */
    int posX;
    /** World Y position */
    int posY;
    private int offsetX;
    private int offsetY;
    /**
     * moveX and moveY hold this frame's X and Y displacements, which updateActors computes
     * before applyMotion runs.
     */
    public int moveX;
    /**
     * Pending Y displacement, the counterpart of moveX in every collision calculation.
     */
    public int moveY;
    /**
     * speedX and speedY are set together by setVelocityFromHeading, each as a cosine lookup scaled
     * by the speed and shifted right by 8.
     */
    public int speedX;
    public int speedY;
    /**
     * accelX and accelY receive the X and Y thrust components computed by setThrust, with the
     * same scaling as speedX and speedY.
     */
    public int accelX;
    public int accelY;
    /**
     * Holds the last speed given to setVelocityFromHeading, or the negative value stored directly
     * by applyThrottle.
     */
    int speed;
    /**
     * A value of -1 means none, for this field and the two below.
     */
    int queuedAction = -1;
    /**
     * Receives the previous state each time setCurrentAction switches states.
     */
    int prevState = -1;
    /** Movement angle (-1 if unset) */
    int angle = -1;
    /**
     * updateOrder is the sort key for list 3. updateActors compares it with 200, 10000 and 10001 to
     * decide which steps an object still takes.
     */
    private int updateOrder;
    public GameObject parent;
    /**
     * List heads, one per list index; index n of nextInList and prevInList links an object
     * within list n.
     */
    static GameObject[] listHeads = new GameObject[5];
    int age;
    int animSetIndex = -1;
    /**
     * Row index into actionTables[animSetIndex] for the current state, or -1 when the state has no
     * row.
     */
    private int actionRow = -1;
    /**
     * Every findAttackTarget call in this class is immediately preceded by an assignment to this
     * static (updateGrabber uses a different value), so keep each pair together when moving either.
     */
    public static long targetKinds = 0L;
    /**
     * Same role for kinds 64..127, using bit kind-64.
     */
    public static long targetKindsHigh = 0L;
    public static GameObject focusActor = null;
    /**
     * Scratch rectangle shared by all instances: updateLaunch fills it with computeFrameRect and
     * offsetRectInPlace, then uses entries 0 and 1 as the spawn point.
     */
    static int[] scratchRect = new int[4];
    public static GameObject lastTarget = null;
    private static int frontZoneLeft;
    private static int frontZoneRight;
    private static int frontZoneTop;
    private static int frontZoneBottom;
    public static int letterSteps;
    private static int letterStringId;
    public static int[] letterOffsets;
    public static boolean forceMode;
    public static GameObject warpEffect;
    /**
     * Set when updateLaunch starts a launch and cleared only when updateRockfall reaches the end of
     * state 271, so at most one launch sequence runs at a time across all objects.
     */
    public static boolean launchActive;
    private static int[] columnVariants = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1};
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
    private static int columnSpeed;
    /**
     * Scratch pair that holds the orbit target point for kind 53 while updateActors computes it.
     */
    private static int[] orbitPoint = new int[2];
    /** Per-corner X offsets used after a slope collision */
    private static int[] cornerOffsetsX = {128, -128, 128, -128};
    /** Per-corner Y offsets used after a slope collision */
    private static int[] cornerOffsetsY = {-128, -128, 128, 128};
    /** Per-side adjustment added when pushing an object out of a box */
    private static final short[] DIR_SIGNS = {1, 1, -1, -1};
    /** Object found by findConnectedShape */
    public static GameObject connectedShape;
    /** Segment index found by findConnectedShape */
    private static int connectedSegment;
    /**
     * Shared scratch result holding the shape object most recently looked up by tryNextSegment or
     * findConnectedShape. Both methods overwrite it, together with the five fields below.
     */
    public static GameObject segmentShape;
    /**
     * Shape index (stats[7]) of segmentShape.
     */
    private static int segmentShapeIndex;
    /**
     * Point list of that shape from shapePoints, laid out as consecutive x,y pairs relative to the
     * shape's position.
     */
    private static int[] segmentPoints;
    /**
     * Array index of the x value of the current segment's first point, which is the segment index
     * times 2.
     */
    private static int segmentPoint;
    /**
     * The current segment's two end points, in the shape's local coordinates.
     */
    private static int segmentX1;
    private static int segmentY1;
    private static int segmentX2;
    private static int segmentY2;
    /**
     * Local hit box relative to the position, filled by computeBoundsByType; offsetRect turns it
     * into a world box.
     */
    int[] bounds = new int[4];
    /** Bounding box in world coordinates, stretched by the current displacement */
    int[] sweptBounds = new int[4];
    /**
     * Static and shared by every object, so a result from computeBounds stays valid only until the
     * next object calls it.
     */
    static int[] scratchBounds = new int[4];
    /** Scratch box used by isOutOfView */
    private static int[] tmpBounds = new int[4];
    /**
     * Scratch box reused by offsetRect, so each call overwrites the box that the previous call
     * returned.
     */
    int[] worldBox = new int[4];
    /**
     * Contact results of the current pass; saveState copies them into the prev fields below and
     * then clears them.
     */
    int contactFlags;
    /**
     * Key of the object last passed to applyCollision. tryBounds still reports a segment hit
     * against an object with this key but does not queue it again.
     */
    int contactKey = -1;
    /**
     * Key recorded when a collision with contact bit 8 is applied. While it is positive,
     * applyCollision only ORs in the low four contact bits.
     */
    int groundKey = -1;
    /**
     * Key of the shape that tryNextSegment follows; a negative value means none. A non-negative value
     * also lets one-sided shapes reach the surface branch of tryCollisionSlot.
     */
    int prevGroundKey = -1;
    int prevContactFlags;
    int prevContactKey = -1;
    /**
     * Segment index, within the shape named by prevGroundKey, from which tryNextSegment looks for a
     * neighbouring segment.
     */
    int prevSegment;
    /**
     * Set of distinct keys filled by addUnique; contactKeyCount is its length and saveState resets
     * it to 0.
     */
    private static int[] contactKeys = new int[20];
    /** Current number of entries in the collision buffer */
    private static int contactKeyCount = 0;
    /**
     * When this exceeds 4, updateExtremes never grows the extent box and always returns false.
     */
    static int iterations = 0;
    /**
     * Shared static holding the actor most recently created or found by any object; every spawn
     * overwrites it, so read it straight after the call that set it.
     */
    public static GameObject lastActor = null;
    public static int scratchStep;
    /**
     * Next link for each list index; see listHeads.
     */
    GameObject[] nextInList = new GameObject[5];
    /**
     * Previous links of the five lists, kept in step with nextInList by insertIntoList and
     * removeFromList.
     */
    private GameObject[] prevInList = new GameObject[5];
    /**
     * Records which lists this object is linked into, so removeFromAllLists unlinks only those.
     */
    private boolean[] inList = new boolean[5];
    /**
     * Type code. Values 1, 29, 30, 36, 53 and 54 get special handling in the collision code here.
     */
    int kind;
    int flags;
    private int flags2;
    /**
     * Per-state working values whose meaning depends on the routine: countdown timers reduced by
     * elapsedMs, spawn offsets, wave counters and recorded frames.
     */
    int[] stateData;
    /**
     * When its index is non-negative, isOutOfView first passes the extent box through
     * computeHitBox and offsetRectInPlace.
     */
    Layer animator;

    static void updateSprites(int i) {
        try {
            GameObject next;
            // The next link is read before the call, so the current object can unlink itself
            // without breaking the walk.
            for (GameObject current = GameObject.listHeads[3]; current != null; current = next) {
                next = current.nextInList[3];
                if (current.animator != null)
                    current.updateAnimation();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void updateActors(int i) {
        try {
            // While GameCanvas.loaded is false, the player's status is cleared before any actor
            // runs.
            if (!GameCanvas.loaded)
                GameCanvas.player.clearStatus();
            GameObject next;
            for (GameObject current = GameObject.listHeads[3]; current != null; current = next) {
                next = current.nextInList[3];
                // Only objects with bit 0x2000000 set (the bit activate sets) and bit 0x40000000
                // clear are processed.
                if ((current.flags & 0x40000000) == 0 && (current.flags & 0x2000000) != 0) {
                    if (current.updateOrder < 10000) {
                        if (!current.hasFlag(2048)) {
                            int accelY = Drawable.fallAccel;
                            // With flag 4096, accelY is reset to the base speed and later used
                            // as the Y acceleration. Kind 1 gets five times that during a speed
                            // boost during a dive (Player.diveDown), kind 58 variant 6 gets two thirds, and kind 61
                            // on the listed sheets gets half.
                            if (current.hasFlag(4096)) {
                                switch (current.kind) {
                                case 1:
                                    if (GameCanvas.isSpeedBoostActive() && Player.diveDown)
                                        accelY *= 5;
                                    current.clearFlags(8192);
                                    break;

                                case 58:
                                    if (current.animator.index == 6)
                                        accelY = (accelY << 1) / 3;
                                    break;

                                case 61:
                                    if (current.animator.sheet == GameCanvas.sprites[17] || current.animator.sheet == GameCanvas.sprites[26] || current.animator.sheet == GameCanvas.sprites[14] && current.animator.index == 7)
                                        accelY >>= 1;
                                    break;

                                default:
                                    break;
                                }
                                current.accelY = accelY;
                            }
                            if (current.kind == 1)
                                GameCanvas.player.computeDisplacement();
                            else {
                                if (current.accelX != 0) {
                                    current.accelerateX(current.accelX);
                                    // Displacement is speed times the frame factor plus a·t²/2,
                                    // with t in milliseconds scaled down by 1000 twice. For
                                    // example, accelX 100000 over 20 ms gives 100000·400/2/10⁶ = 20.
                                    current.moveX = GameCanvas.mulFixed(current.speedX, GameCanvas.frameTime) + (current.accelX * GameCanvas.elapsedMs * GameCanvas.elapsedMs >> 1) / 1000 / 1000;
                                } else
                                    current.moveX = GameCanvas.mulFixed(current.speedX, GameCanvas.frameTime);
                                if (current.accelY != 0) {
                                    current.accelerateY(current.accelY);
                                    // The same kinematic formula on the Y axis, with accelY as
                                    // the acceleration.
                                    current.moveY = GameCanvas.mulFixed(current.speedY, GameCanvas.frameTime) + (current.accelY * GameCanvas.elapsedMs * GameCanvas.elapsedMs >> 1) / 1000 / 1000;
                                } else
                                    current.moveY = GameCanvas.mulFixed(current.speedY, GameCanvas.frameTime);
                            }
                            if (current.kind == 53 || current.kind == 54) {
                                if (current.kind == 53) {
                                    if (current.state != 300) {
                                        // The angle is first normalised into [0, fullAngle) and
                                        // then advanced by stats[8] per frame. previousAngle
                                        // keeps the pre-step angle so a crossing can be detected.
                                        while (current.stateData[0] < 0)
                                            current.stateData[0] += GameCanvas.fullAngle;
                                        current.stateData[0] %= GameCanvas.fullAngle;
                                        int previousAngle = current.stateData[0];
                                        current.stateData[0] += current.stats[8];
                                        // In state 299 the angle stops exactly at the parent's
                                        // limit when a step moves it from at or above the limit to
                                        // at or below it. The motion therefore snaps onto
                                        // Boss.rightStop or Boss.leftStop instead of overshooting.
                                        if (current.state == 299)
                                            if (current.parent.stateData[2] == Boss.rightStop) {
                                                if (previousAngle >= Boss.rightStop && current.stateData[0] <= Boss.rightStop)
                                                    current.stateData[0] = Boss.rightStop;
                                            } else
                                            if (current.parent.stateData[2] == Boss.leftStop && previousAngle >= Boss.leftStop && current.stateData[0] <= Boss.leftStop)
                                                current.stateData[0] = Boss.leftStop;
                                        // The radius is stats[7] converted to fixed point. The
                                        // centre is (stateData[1], stateData[2]).
                                        int radius = current.stats[7] << Updatable.scaleShift;
                                        int orbitAngle = current.stateData[0];
                                        int centreX = current.stateData[1];
                                        int centreY = current.stateData[2];
                                        // point on the circle of that radius around the centre
                                        orbitPoint[0] = centreX + GameCanvas.mulFixed(radius, GameCanvas.cosLookup(orbitAngle));
                                        orbitPoint[1] = centreY + GameCanvas.mulFixed(radius, GameCanvas.cosLookup(GameCanvas.quarterAngle - orbitAngle));
                                        // The displacement is the gap between the orbit point and
                                        // the current position, so applyMotion lands the object on
                                        // the circle.
                                        current.moveX = orbitPoint[0] - current.posX;
                                        current.moveY = orbitPoint[1] - current.posY;
                                    }
                                } else
                                if (current.kind == 54) {
                                    int bob = 0;
                                    int phase;
                                    // A vertical bob with a 4100-unit period. The first 1600 units
                                    // trace half a cosine with amplitude factor 40, units
                                    // 1600–3600 trace half a cosine with factor 10, and the
                                    // remainder adds no offset.
                                    if ((phase = current.stateData[0] % 4100) < 1600)
                                        bob = (-256 * 40 * GameCanvas.cosDegrees((180 * phase) / 1600)) >> 8;
                                    else
                                    if (phase >= 1600 && phase <= 3600)
                                        bob = (256 * 10 * GameCanvas.cosDegrees((180 * (phase - 1600)) / 2000)) >> 8;
                                    // The Y displacement moves the object to base Y plus the bob
                                    // offset.
                                    current.moveY = (bob + current.stateData[1]) - current.posY;
                                }
                            }
                            if (current.hasFlag(256)) {
                                // With flag 256, the displacement also includes the difference
                                // between getOffsetX/getOffsetY, scaled into fixed point, and the
                                // stored offset.
                                current.moveX += (current.getOffsetX() << Updatable.scaleShift) - current.offsetX;
                                current.moveY += (current.getOffsetY() << Updatable.scaleShift) - current.offsetY;
                            }
                            current.refreshBounds();
                        }
                    }
                    // 17408 is 0x4400, so the collision pass runs if either flag 0x4000 or flag
                    // 0x400 is set. It is skipped for objects with flag 2048 or updateOrder 200 or
                    // more.
                    if (current.hasFlag(17408) && !current.hasFlag(2048) && current.updateOrder < 200) {
                        // Bounds are copied to scratchBounds and the state is saved before collisions
                        // run, giving the resolution step a pre-collision reference.
                        System.arraycopy(current.sweptBounds, 0, GameObject.scratchBounds, 0, current.sweptBounds.length);
                        current.saveState();
                        GameObject.iterations = 0;
                        boolean again;
                        // Collision queuing and resolution repeat until
                        // resolveQueuedCollisions reports that nothing is left to redo.
                        do {
                            current.queueCollisions();
                            again = current.resolveQueuedCollisions();
                            GameObject.iterations++;
                        } while (again);
                    }
                    // Motion stops at an updateOrder of 10000, while update still runs for one of
                    // exactly 10000.
                    if (current.updateOrder < 10000)
                        current.applyMotion();
                    if (current.updateOrder < 10001)
                        current.update();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void renderAll(int i) {
        try {
            // Walks list 4 in its stored order, which is ascending draw priority, and renders each
            // object.
            for (GameObject current = GameObject.listHeads[4]; current != null; current = current.nextInList[4])
                current.render();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void clearLists() {
        try {
            // Empties all five lists in turn.
            for (int list = 0; list < 5; list++)
                clearList(list);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void clearList(int list) {
        try {
            // Repeatedly unlinks the head until the list is empty. Each removal advances
            // listHeads[list] to the next object.
            for (; GameObject.listHeads[list] != null; GameObject.listHeads[list].removeFromList(list));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static boolean isBefore(GameObject added, GameObject node, int list) {
        try {
            // List 4 is ordered by draw priority, list 3 by updateOrder. For any other list isBefore
            // always returns true, so new objects go to the tail.
            if (list == 4) {
                if (added.getDrawPriority() > node.getDrawPriority())
                    return true;
                else
                    return false;
            }
            if (list == 3) {
                if (added.updateOrder > node.updateOrder)
                    return true;
                else
                    return false;
            } else {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only after an exception, and it stops the insertion walk at that point.
        return false;
    }

    static void insertIntoList(GameObject added, int list) {
        try {
            added.inList[list] = true;
            GameObject prev = null;
            GameObject next = GameObject.listHeads[list];
            // Walks past nodes that sort before the new one, so the object goes in ahead of the
            // first node with an equal or greater key. Among equal keys the newest object comes
            // first.
            while (next != null && isBefore(added, next, list)) {
                prev = next;
                next = next.nextInList[list];
            }
            // The links are rewired on both sides. A null predecessor means the object becomes the
            // new head.
            added.prevInList[list] = prev;
            added.nextInList[list] = next;
            if (prev == null)
                GameObject.listHeads[list] = added;
            else
                prev.nextInList[list] = added;
            if (next != null)
                next.prevInList[list] = added;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void removeFromList(int list) {
        try {
            // Removing the head has no predecessor, so the bucket head advances instead.
            if (prevInList[list] != null)
                prevInList[list].nextInList[list] = nextInList[list];
            else
                GameObject.listHeads[list] = nextInList[list];
            if (nextInList[list] != null)
                nextInList[list].prevInList[list] = prevInList[list];
            inList[list] = false;
            // Clearing the links prevents stale neighbours from being reached if the object is
            // inserted again later.
            nextInList[list] = null;
            prevInList[list] = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    final void removeFromAllLists() {
        try {
            for (int list = 0; list < inList.length; list++)
                if (inList[list])
                    removeFromList(list);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static GameObject findByKey(int key, int i) {
        try {
            // Returns the first object in list 1 with this key, or null if none
            // matches. Parameter i is not read.
            for (GameObject current = GameObject.listHeads[1]; current != null; current = current.nextInList[1])
                if (current.key == key)
                    return current;

            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public final void setup(int kind, short[] tableRow) {
        this.kind = kind;
        stats = tableRow;
        // Row layout used here: [1] is the key, [2] and [3] are the pixel position, [4] and [5]
        // are the flag words, and [6] is an optional starting animation frame.
        key = stats[1];
        posX = stats[2] << Updatable.scaleShift;
        posY = stats[3] << Updatable.scaleShift;
        flags = stats[4];
        flags2 = stats[5];
        // Offsets start at zero, so flag-256 adjustments in updateActors begin from the object's
        // own position.
        offsetX = 0;
        offsetY = 0;
        createSprite();
        switch (kind) {
        case 1:
        case 14:
            // Kinds 1 and 14 become follow targets on setup.
            GameCanvas.setFollowTarget(this, true);
            break;
        default:
            break;
        }
    }

    final Sprite createSprite() {
        Sprite sprite = null;
        // A negative table index means the kind has no sprite. In that case animator stays null
        // and updateSprites skips the object.
        int index = GameCanvas.spriteSetOfKind(kind, 0);
        if (index >= 0) {
            sprite = GameCanvas.sprites[index];
            // Sets the sprite's bit in a 64-bit mask. Java masks long shift counts to six bits.
            GameCanvas.spriteSetsUsed |= 1L << index;
        }
        if (sprite != null) {
            animator = new Layer(sprite, GameCanvas.fixedToInt(posX), GameCanvas.fixedToInt(posY));
            // The low two bits of the flag word give the layer's flip value.
            animator.flags = stats[4] & 3;
            if (stats.length > 6 && animator != null)
                animator.setAnim(stats[6], -1);
        }
        return sprite;
    }

    final void finish(boolean terminate) {
        // An active object fires event 7 and leaves list 3. Kind 51, and kind 5 with stats[8]
        // equal to 0 or 2, stay listed.
        if ((flags & 0x2000000) != 0) {
            onEvent(this, 7, 0, 0, 0);
            if ((kind != 5 || stats[8] != 2 && stats[8] != 0 || (flags & 0x2000000) == 0) && kind != 51)
                removeFromList(3);
        }
        if (terminate) {
            // A final finish marks bit 0x4000000 and fires event 8. If the sign-bit flag is set,
            // the object is also removed from the canvas.
            flags |= 0x4000000;
            onEvent(this, 8, 0, 0, 0);
            if ((flags & 0x80000000) != 0)
                GameCanvas.removeObject(this);
        }
        // The same exempt kinds keep the active bit, so updateActors continues to process them.
        if ((kind != 5 || stats[8] != 2 && stats[8] != 0 || (flags & 0x2000000) == 0) && kind != 51)
            flags &= 0xfdffffff;
    }

    private void updateDepthScreenPosition() {
        // posX is scaled by 220/500 and offset by 160 to form an angle in degrees.
        int scaledX = (220 * posX) / 500;
        int degrees = 160 + GameCanvas.fixedToInt(scaledX);
        int depth = GameCanvas.fixedToInt(posY - GameCanvas.viewBounds[1]);
        // The radius grows with the square of the distance below viewBounds[1]. For example, 320
        // gives 110 and 160 gives 27.
        int radius = (110 * depth * depth) / 320 / 320;
        int dx = radius * GameCanvas.sinDegrees(degrees);
        int dy = radius * GameCanvas.cosDegrees(degrees);
        // Polar coordinates around the point (120, 140). Y is subtracted so that a positive cosine
        // points up.
        animator.x = 120 + GameCanvas.fixedToInt(dx);
        animator.y = 140 - GameCanvas.fixedToInt(dy);
    }

    private void updateScreenPosition() {
        // Screen position is the world position in pixels minus the camera. With flag 256 the
        // stored offset is also subtracted, and Y is shifted by the current shake amount.
        int screenX = GameCanvas.fixedToInt(posX) - GameCanvas.cameraX;
        int screenY = GameCanvas.fixedToInt(posY) - GameCanvas.cameraY;
        if (hasFlag(256)) {
            screenX -= GameCanvas.fixedToInt(offsetX);
            screenY -= GameCanvas.fixedToInt(offsetY);
        }
        screenY -= GameCanvas.shakeAmount;
        animator.x = screenX;
        animator.y = screenY;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void attachTo(GameObject other, boolean raise, boolean flag1) {
        // Places the object on the other object's bounds[3] edge. With raise set, it is raised by
        // its own bounds[1] and centred horizontally on the midpoint of its bounds[0] and
        // bounds[2]. flag1 is not read.
        int dy = other.bounds[3];
        if (raise)
            dy -= bounds[1];
        posX = other.posX + (bounds[0] + bounds[2] >> 1);
        posY = other.posY + dy;
    }

    final void activate() {
        // Runs only if neither bit 0x2000000 (active) nor bit 0x8000000 is set, so calling it
        // twice does not insert the object twice.
        if ((flags & 0xa000000) == 0) {
            flags |= 0x2000000;
            // Clears the bit that finish(true) sets, then links the object into list 3 in update
            // order.
            flags &= 0xfbffffff;
            insertIntoList(this, 3);
            if ((flags & 0x400) != 0)
                flags &= 0xffffffdf;
            // Event 6 fires after the object is listed and flagged active.
            onEvent(this, 6, 0, 0, 0);
        }
    }

    /*
     * Game entity whose update() runs one behaviour per frame, chosen by kind: trigger zones,
     * switches, movers, lifts, pickups, warps, carriers, debris, effects and shots. Objects talk to
     * each other mostly through GameCanvas lookups by key or id, through parent links and through
     * their stats and stateData arrays. They also share static state: the attack masks read by
     * findAttackTarget, the active warp effect, the camera boundary and the flying-letter text.
     * Positions are fixed point: stored stats coordinates are shifted left by 8 before they are
     * compared with posX and posY. Each object can belong to up to five intrusive lists, whose heads
     * are in listHeads.
     */

	/**
	 * Runs only for objects carrying flag 0x2000000, calls tick, then dispatches on kind.
	 * Any exception from an object's logic is caught and printed, so it never reaches the caller
	 * and the object simply skips the rest of that frame.
	 */
	void update() {
		try {
			// Objects without this bit do nothing at all this frame, not even tick.
			if ((flags & 0x2000000) == 0) {
				return;
			}
			tick();
			switch (kind) {
				case 5:
					// trigger zones
					switch (stats[8]) {
						case 0:
							// On level 13 this zone ends the stage on its first update: it chooses
							// next state 30 or 6 from Dialog.isHard and shows screen 4.
							if (GameCanvas.level == 13) {
								GameCanvas.loadPhase = 2;
								if (Dialog.isHard()) {
									GameCanvas.nextState = 30;
								} else {
									GameCanvas.nextState = 6;
								}
								GameCanvas.showScreen(4);
								return;
							}
							// Because && binds tighter than ||, this reads as (highRes and
							// altPlayer at or above bounds[3]) or (not highRes, player inside, and
							// player on ground or level 12). A -2 action is the same one every
							// one-shot path in this method applies once its work is done.
							if (GameCanvas.highRes && GameCanvas.altPlayer.posY <= sweptBounds[3]
									|| !GameCanvas.highRes && isFollowTargetInside()
									&& (GameCanvas.player.isOnGround() || GameCanvas.level == 12)) {
								GameCanvas.player.applyAction(136);
								GameCanvas.player.setFlipped(false);
								applyAction(-2);
								return;
							}
							break;
						case 1:
							// Flag 0x8000000 (134217728) is the flag a warp sets on the player and
							// clears once the arrival effect ends, so this zone cannot fire
							// mid-warp.
							if (isFollowTargetInside() && (GameCanvas.player.flags & 0x8000000) == 0) {
								finish(true);
								GameCanvas.writeProgress(key);
								return;
							}
							break;
						case 2:
							// stats[9] == 0 chooses both the overlap mode and which horizontal
							// edge of worldBox, [0] or [2], is passed with event 30.
							if (GameCanvas.player.overlapsRegion(offsetRect(bounds), stats[9] == 0, true)) {
								GameCanvas.player.onEvent(this, 30, worldBox[stats[9] == 0 ? 0 : 2], worldBox[1], 0);
								return;
							}
							break;
						case 3:
							if (pointInBox(GameCanvas.player.posX, GameCanvas.player.posY, offsetRect(bounds))) {
								GameCanvas.player.onEvent(this, 31, 0, 0, 0);
								return;
							}
							break;
						case 4:
							if (pointInBox(GameCanvas.player.posX, GameCanvas.player.posY, offsetRect(bounds))) {
								GameCanvas.player.onEvent(this, 33, 0, worldBox[1], 0);
								return;
							}
							break;
						case 5:
							// stateData holds the key and value of two linked objects in [0]/[1]
							// and [2]/[3], plus a latch in [4]. The latch is set on a swap and
							// reset only when the player leaves the box, so one visit produces at
							// most one swap.
							if (overlaps(GameCanvas.player.offsetRect(GameCanvas.player.bounds), offsetRect(bounds))) {
								if (stateData[4] != 1) {
									GameObject first = findByKey(stateData[0], 1);
									if (first != null && first.key == GameCanvas.player.groundKey && GameCanvas.player.state == 1
											&& GameCanvas.player.speedX != 0) {
										stateData[4] = 1;
										// swap the two linked objects and their values
										GameObject bottom = findByKey(stateData[0], 1);
										GameObject top = findByKey(stateData[2], 1);
										int firstValue = stateData[1];
										int secondValue = stateData[3];
										if (bottom != null && top != null) {
											bottom.setFlags(131072);
											top.clearFlags(131072);
											// The ids and values trade places; for example
											// [0]=A,[1]=10,[2]=B,[3]=20 becomes
											// [0]=B,[1]=20,[2]=A,[3]=10, and the player's velocity
											// is then set from the new pair in [0]/[1].
											stateData[2] = bottom.key;
											stateData[0] = top.key;
											stateData[3] = firstValue;
											stateData[1] = secondValue;
											GameCanvas.player.snapToSegment(stateData[0], stateData[1]);
										}
										// This return is reached with the latch already set even
										// when a lookup failed, so a failed swap is not retried
										// until the player leaves and re-enters.
										return;
									}
								}
								break;
							}
							stateData[4] = 0;
							return;
						case 6:
							if (overlaps(GameCanvas.player.sweptBounds, sweptBounds)) {
								// The fixed-point bounds are converted once into the shared
								// boundary fields. Every zone of this type rewrites behindTiles
								// each frame, so with several such zones the last one updated
								// decides the value.
								frontZoneLeft = GameCanvas.fixedToInt(sweptBounds[0]);
								frontZoneRight = GameCanvas.fixedToInt(sweptBounds[2]);
								frontZoneTop = GameCanvas.fixedToInt(sweptBounds[1]);
								frontZoneBottom = GameCanvas.fixedToInt(sweptBounds[3]);
								Player.behindTiles = true;
								return;
							}
							Player.behindTiles = false;
							return;
						case 7:
							// State 0 waits for the player's position to enter bounds. State 1
							// then acts as a wall, pushing the player's x back to bounds[2]
							// whenever it passes it.
							if (state == 0) {
								if (pointInBox(GameCanvas.player.posX, GameCanvas.player.posY, offsetRect(bounds))) {
									applyAction(1);
									return;
								}
								break;
							}
							if (state == 1 && GameCanvas.player.posX > sweptBounds[2]) {
								GameCanvas.player.posX = sweptBounds[2];
								return;
							}
							break;
						case 8:
							// Only sets cameraLocked; nothing in this method clears it again.
							if (isFollowTargetInside()) {
								GameCanvas.cameraLocked = true;
								return;
							}
							break;
						case 9:
							if (overlaps(GameCanvas.player.offsetRect(GameCanvas.player.bounds), offsetRect(bounds))) {
								GameCanvas.player.onEvent(this, 38, 0, 0, 0);
								return;
							}
							break;
						case 10:
							// The focus actor must overlap and also lie strictly inside this
							// zone's horizontal worldBox span, checked on both edges.
							if (GameCanvas.focusActor != null
									&& overlaps(GameCanvas.focusActor.offsetRect(GameCanvas.focusActor.bounds), offsetRect(bounds))
									&& GameCanvas.focusActor.worldBox[0] > worldBox[0]
									&& GameCanvas.focusActor.worldBox[2] < worldBox[2]) {
								GameCanvas.focusActor.applyAction(159);
								return;
							}
							break;
						case 11:
							// Only a kind 5 zone of type 5 (the swap zone) found by key stats[9]
							// is triggered; lastActor is assigned inside the condition.
							if (overlaps(GameCanvas.player.offsetRect(GameCanvas.player.bounds), offsetRect(bounds))
									&& (lastActor = GameCanvas.findObjectByKey(stats[9])) != null
									&& lastActor.kind == 5 && lastActor.stats[8] == 5) {
								lastActor.findTracks();
								return;
							}
							break;
						case 12:
							// scrolling text with the version number
							if (state == 0) {
								// The message text is string 81 formatted with the MIDlet-Version
								// application property. It is laid out 220 wide, and its scroll
								// distance is the line count times the line height plus one.
								GameCanvas.creditsText = GameCanvas.formatMessage(GameCanvas.creditsText = GameCanvas.getString(81),
										GameCanvas.midlet.getAppProperty("MIDlet-Version"));
								GameCanvas.fonts[1].setStyle(0);
								GameCanvas.textLayout = GameCanvas.fonts[1].layoutText(GameCanvas.creditsText, 220);
								GameCanvas.creditsY = 288;
								GameCanvas.scrollLimit = GameCanvas.textLayout[0] * (GameCanvas.fonts[1].getLineHeight() + 1);
								applyAction(1);
								return;
							}
							if (state == 1) {
								// The text moves up 2 per update until creditsY reaches
								// -scrollLimit. For example, with scrollLimit 130 it takes (288 +
								// 130) / 2 = 209 updates, after which track stats[9] is swapped
								// for stats[10].
								if (GameCanvas.creditsY > -GameCanvas.scrollLimit) {
									GameCanvas.creditsY -= 2;
									return;
								}
								applyAction(-2);
								GameCanvas.stopTrack(stats[9]);
								GameCanvas.startTrack(stats[10]);
								return;
							}
							break;
						case 13:
							// At difficulty 2 the message is dropped. Otherwise message stats[9] +
							// 102 is shown once, and the zone then removes itself.
							if (GameCanvas.difficulty == 2) {
								applyAction(-2);
								return;
							}
							if (state == 0) {
								GameCanvas.messageId = stats[9] + 102;
								forceMode = stats[10] == 1;
								GameCanvas.showScreen(26);
								applyAction(-2);
								return;
							}
							break;
						case 14:
							// letters of a message flying in
							if (state == 0) {
								// State 0 picks string stats[9] + 129 and gives each character its
								// own random offset from randomRange(5, 10).
								letterSteps = 0;
								int stringId = stats[9] + 129;
								letterStringId = stringId;
								int length;
								letterOffsets = new int[length = GameCanvas.getString(stringId).length()];
								for (int k = 0; k < length; k++) {
									letterOffsets[k] = GameCanvas.randomRange(5, 10);
								}
								applyAction(1);
							}
							// State 1 only waits for letterSteps to pass 10, then resets it and
							// starts the outgoing phase.
							if (state == 1 && letterSteps > 10) {
								letterSteps = 0;
								applyAction(3);
							}
							if (state == 3) {
								for (int k = 0; k < letterOffsets.length; k++) {
									letterOffsets[k]++;
								}
								// Each outgoing update pushes every letter one step further. After
								// 11 updates the zone is removed and letterOffsets is nulled, so
								// it is non-null only from state 0 until here.
								if (++letterSteps > 10) {
									applyAction(-2);
									letterOffsets = null;
								}
							}
							break;
						default:
							break;
					}
					break;
				case 6: {
					// debris shaft
					GameObject player = GameCanvas.player;
					// The ledge region is a trapezoid from y stateData[1] to stateData[2], with
					// outer edges stateData[5] and stateData[6].
					if (player.posX > stateData[5] && player.posX < stateData[6] && player.posY > stateData[1]
							&& player.posY - Drawable.SHAFT_BOTTOM_MARGIN < stateData[2]) {
						// The inset grows from 0 at y stateData[2] to stateData[3] - stateData[5]
						// at y stateData[1]. For example, with [1]=0, [2]=100, [5]=0, [3]=20 and
						// the player at y 50, the inset is 10. Equal [1] and [2] would divide by
						// zero, and the throw would end up in the catch below.
						int inset = (stateData[2] - player.posY) * (stateData[3] - stateData[5]) / (stateData[2] - stateData[1]);
						if (player.posX - stateData[5] > inset && stateData[6] - player.posX > inset) {
							player.onEvent(this, 33, 0, stateData[1], 0);
							if (player.sweptBounds[1] < stateData[1] && player.speedY < 0) {
								player.speedY = 0;
							}
						}
					}
					// age is wrapped here, so one debris spawns on each update where age is 0: at
					// the start and whenever age has reached 2000.
					if (age >= 2000) {
						age = 0;
					}
					if (age == 0) {
						GameObject debris;
						(debris = GameCanvas.createActor(58, 8, 0, 0)).animator.setAnim(GameCanvas.randomRange(0, 6), -1);
						debris.setPosition(GameCanvas.randomRange(stateData[3], stateData[4]), stateData[1] + Drawable.DEBRIS_OFFSET_Y);
						debris.speedY = Drawable.DEBRIS_START_SPEED;
						debris.setFlags(1024);
						debris.parent = this;
						debris.computeBoundsByType();
					}
					break;
				}
				case 7: {
					if (GameCanvas.player.parent != this && state != 174) {
						GameObject player = GameCanvas.player;
						int[] box = offsetRect(bounds);
						boolean touched = false;
						// test both lower corners of the player, along its movement if it moves
						for (int side = 0; side < 2; side++) {
							int cornerX = player.posX + player.bounds[side == 0 ? 0 : 2];
							int cornerY = player.posY + player.bounds[1];
							// When the player moves on both axes, the swept segment of the corner
							// is tested against a strip one unit tall at the bottom edge of the
							// box (scratchBounds[1] = scratchBounds[3] - 1). This catches fast movement that
							// would skip over the box between frames.
							if (player.moveX != 0 && player.moveY != 0) {
								int endX = cornerX + player.moveX;
								int endY = cornerY + player.moveY;
								scratchBounds[0] = box[0];
								scratchBounds[2] = box[2];
								scratchBounds[1] = box[1];
								scratchBounds[3] = box[3];
								scratchBounds[1] = scratchBounds[3] - 1;
								if (boxOverlapsRect(scratchBounds, cornerX, cornerY, endX, endY)) {
									touched = true;
									break;
								}
							} else if (pointInBox(cornerX, cornerY, box)) {
								touched = true;
								break;
							}
						}
						if (touched) {
							GameCanvas.player.onEvent(this, 34, 0, 0, 0);
							// A nonzero stateData[4] makes the mover start travelling (172) when
							// touched; with 0 it only reports the contact.
							if (stateData[4] != 0 && state != 172) {
								applyAction(172);
							}
						}
					}
					// Resting non-travelling movers more than 40 px out of view are snapped back to
					// their home, stats[2] and stats[3] shifted by 8.
					if (stateData[4] == 0 && state == 171 && isOutOfView(40)) {
						posX = stats[2] << Updatable.scaleShift;
						posY = stats[3] << Updatable.scaleShift;
					}
					// The states are: 171 resting, 172 travelling from stateData[0] toward
					// stateData[2], 173 coming back, 174 waiting until it is 80 px out of view
					// before returning home.
					switch (state) {
						case 171:
							return;
						case 172:
							interpolateY();
							clampVelocity(Drawable.MOVER_MAX_SPEED, angle);
							// Both travel directions are handled. If stateData[2] equals
							// stateData[0], neither test can pass, and the mover never leaves 172
							// this way.
							if (stateData[2] > stateData[0] && posX >= stateData[2]
									|| stateData[2] < stateData[0] && posX <= stateData[2]) {
								applyAction(174);
								return;
							}
							break;
						case 173:
							interpolateY();
							clampVelocity(Drawable.MOVER_MAX_SPEED, angle);
							// Coming back ends when the velocity no longer points along direction.
							// Leaving the span between stateData[0] and stateData[2] sends the
							// mover to 174 instead.
							if (angle == Renderable.LEFT && speedX <= 0 || angle == Renderable.RIGHT && speedX >= 0) {
								applyAction(171);
								reset();
							}
							if (!GameCanvas.isBetween(stateData[0], stateData[2], posX)) {
								applyAction(174);
								return;
							}
							break;
						case 174:
							if (isOutOfView(80)) {
								posX = stats[2] << Updatable.scaleShift;
								posY = stats[3] << Updatable.scaleShift;
								clearFlags(4096);
								applyAction(171);
								reset();
							}
							break;
						default:
							break;
					}
					break;
				}
				case 10: {
					// switch that runs or releases up to three other objects
					if ((flags & 0x2000000) != 0) {
						boolean triggered = false;
						// stats[8] is the switch mode, stats[9] a countdown, stats[10..12] the
						// keys of watched objects, stats[13..15] the keys of targets and stats[16]
						// the action applied to them.
						switch (stats[8]) {
							case 0:
								if ((GameCanvas.followTarget.flags & 0x40000000) == 0 && isFollowTargetInside()) {
									triggered = true;
									finish(true);
								}
								break;
							case 1: {
								boolean found = false;
								for (int k = 0; k < 3; k++) {
									GameObject other;
									// An object of kind 1 counts only while GameCanvas.player has
									// health above 0. A watched object inside bounds on this
									// update counts toward the countdown.
									if ((other = GameCanvas.findObjectByKey(stats[k + 10])) != null
											&& (other.kind != 1 || GameCanvas.player.energy > 0)
											&& pointInBox(other.posX, other.posY, offsetRect(bounds))) {
										found = true;
										break;
									}
								}
								// The countdown is pre-decremented and fires once it drops below
								// 0. With stats[9] = 2 the switch fires on the third qualifying
								// update.
								if (found && --stats[9] < 0) {
									triggered = true;
									finish(true);
								}
								break;
							}
							case 4: {
								boolean allGone = true;
								for (int k = 0; k < 3; k++) {
									short key;
									GameObject other;
									// Keys of 0 or less are ignored, so with no positive keys
									// allGone stays true. Objects count as gone when missing or
									// flagged 0x80000000 or 0x4000000.
									if ((key = stats[k + 10]) > 0 && (other = GameCanvas.findObjectByKey(key)) != null
											&& (other.flags & 0x80000000) == 0 && (other.flags & 0x4000000) == 0) {
										allGone = false;
									}
								}
								if (allGone && --stats[9] < 0) {
									triggered = true;
									finish(true);
								}
								break;
							}
							case 7:
								if ((GameCanvas.followTarget.flags & 0x40000000) == 0 && isFollowTargetInside()
										&& GameCanvas.player.isOnGround()) {
									triggered = true;
									finish(true);
								}
								break;
							default:
								break;
						}
						// Action 0 runs each target and action 5 does nothing. Any other action
						// releases the target, passing whether the action is 2, and marks a
						// released target with flag 0x20.
						if (triggered) {
							short action = stats[16];
							for (int k = 0; k < 3; k++) {
								short targetKey = stats[k + 13];
								if (action == 0) {
									GameCanvas.getActorAndRun(targetKey);
								} else {
									GameObject target;
									if (action != 5 && (target = GameCanvas.getActorAndRelease(targetKey, action == 2)) != null) {
										target.flags |= 0x20;
									}
								}
							}
						}
					}
					break;
				}
				case 11:
					updateRoom();
					break;
				case 12: {
					// pickup that homes in on the player
					if ((speedX != 0 || speedY != 0) && !hasFlag(4096)) {
						if (GameCanvas.player.posX > posX) {
							speedX += Drawable.HOMING_ACCEL;
						} else {
							speedX -= Drawable.HOMING_ACCEL;
						}
						if (GameCanvas.player.posY > posY) {
							speedY += Drawable.HOMING_ACCEL;
						} else {
							speedY -= Drawable.HOMING_ACCEL;
						}
						if (speedX > Drawable.HOMING_MAX_SPEED) {
							speedX = Drawable.HOMING_MAX_SPEED;
						}
						if (speedY > Drawable.HOMING_MAX_SPEED) {
							speedY = Drawable.HOMING_MAX_SPEED;
						}
						if (speedX < -Drawable.HOMING_MAX_SPEED) {
							speedX = -Drawable.HOMING_MAX_SPEED;
						}
						if (speedY < -Drawable.HOMING_MAX_SPEED) {
							speedY = -Drawable.HOMING_MAX_SPEED;
						}
					}
					switch (state) {
						case 0:
							// Collection happens only in state 0, and animator.index selects the
							// reward. Index 3 also clears Player.spareSprite when it points to
							// this pickup.
							if (overlaps(GameCanvas.player.sweptBounds, sweptBounds)) {
								switch (animator.index) {
									case 0:
										Player.lives++;
										GameCanvas.scoreData[3] += 1000;
										GameCanvas.queueSound(11);
										break;
									case 1:
										GameCanvas.player.addEnergy(4);
										GameCanvas.scoreData[3] += 20;
										GameCanvas.queueSound(10);
										break;
									case 2:
										GameCanvas.player.energy = GameCanvas.player.maxEnergy;
										GameCanvas.scoreData[3] += 1000;
										GameCanvas.queueSound(11);
										break;
									case 3:
										Player.bonus += 250;
										GameCanvas.scoreData[3] += 50;
										GameCanvas.queueSound(11);
										if (Player.spareSprite == this) {
											Player.spareSprite = null;
										}
										break;
									case 4:
										GameCanvas.scoreData[3] += 300;
										Player.specialAmmo++;
										GameCanvas.queueSound(11);
										break;
									default:
										break;
								}
								applyAction(20);
							}
							break;
						default:
							break;
					}
					break;
				}
				case 13:
					// Thanks to short-circuiting, the timer only counts while a sound is pending.
					// The sound plays on the 21st counted update, and the timer then starts again
					// from 0.
					if (GameCanvas.delayedSoundPending && ++GameCanvas.delayedSoundTimer > 20) {
						GameCanvas.playSound(0, 23);
						GameCanvas.delayedSoundTimer = 0;
						GameCanvas.delayedSoundPending = false;
					}
					break;
				case 17:
					targetKinds = 1152921504606846978L;
					if (findAttackTarget(0) != null) {
						applyAction(1);
					}
					break;
				case 18: {
					// warp point
					boolean overlapping = overlaps(GameCanvas.player.sweptBounds, sweptBounds);
					short targetKey = stats[11];
					int destX = stats[15] << Updatable.scaleShift;
					int destY = stats[16] << Updatable.scaleShift;
					short exitId = stats[18];
					// Unless stateData[0] forces the warp, it is skipped while the player is not
					// overlapping, while the warp is marked with 0x20000000, or while it has no
					// target key, no usable destination coordinates and an exitId other than -1.
					// The mark is cleared as soon as the player is off it.
					if (stateData[0] == 0
							&& (targetKey <= 0 && (destX <= 0 || destY <= 0) && exitId != -1 || (flags & 0x20000000) != 0 || !overlapping)) {
						if (!overlapping) {
							flags &= 0xdfffffff;
						}
						break;
					}
					if (stats[13] == 0) {
						if (warpEffect == null) {
							// An unforced warp starts only with the player in the air and speedY
							// above 0. Starting creates the shared warpEffect and blocks the player
							// with flag 134217728 until the kind 61 branch clears it.
							if (stateData[0] == 0 && (GameCanvas.player.isOnGround() || GameCanvas.player.speedY <= 0)) {
								break;
							}
							(warpEffect = GameCanvas.createActor(61, 14, GameCanvas.player.posX, GameCanvas.player.posY)).animator.setAnim(3, 1);
							warpEffect.setFlags(128);
							GameCanvas.player.setFlags(134217728);
							GameCanvas.queueSound(24);
							return;
						}
						// warpEffect is a single static, so this warp waits for the departure
						// animation. exitId 0 or more ends the level instead of teleporting.
						if (warpEffect.animator.isComplete()) {
							if (exitId >= 0) {
								GameCanvas.levelExitRequested = true;
								GameCanvas.showScreen(19);
								setFlags(8);
								return;
							}
							short fromRoom = stats[12];
							short toRoom = -1;
							GameObject target;
							// A target found by key overrides the coordinates and the room. The
							// target is also marked 0x20000000, so the player arriving on it is
							// not warped straight back.
							if ((target = GameCanvas.findObjectByKey(targetKey)) != null) {
								toRoom = target.stats[12];
								destX = target.posX;
								destY = target.posY;
								target.flags |= 0x20000000;
							}
							warpEffect.setPosition(destX, destY);
							warpEffect.animator.setAnim(4, 1);
							GameCanvas.player.setPosition(destX, destY);
							if (stats[14] == 1) {
								GameCanvas.player.setFast(true);
							}
							GameCanvas.player.applyAction(0);
							// The current room is finished if it is not the destination. The
							// source room is finished, and the destination room is reactivated and
							// updated at once, so its state is ready before the camera refresh.
							if (GameCanvas.currentRoom != null && GameCanvas.currentRoom.key != toRoom) {
								GameCanvas.currentRoom.finish(false);
							}
							if (fromRoom != toRoom) {
								if (fromRoom > 0) {
									GameCanvas.findObjectByKey(fromRoom).finish(false);
								}
								if (toRoom > 0) {
									GameObject room;
									(room = GameCanvas.findObjectByKey(toRoom)).activate();
									room.update();
								}
							}
							GameCanvas.roomChanged = true;
							GameCanvas.refreshRoom();
							GameCanvas.updateCamera();
							// A forced warp is used once: its flag goes back to 0 and it gets flag
							// 134217728.
							if (stateData[0] == 1) {
								stateData[0] = 0;
								setFlags(134217728);
								return;
							}
						}
					}
					break;
				}
				case 19: {
					// Bits 0x4000 and 0x200000 of this mask are dropped while
					// altPlayer.stateData[2] or altPartner.stateData[0] is positive. Those are the
					// counters the kind 20 pickup sets to 3000, so those two kinds are not
					// targeted meanwhile.
					targetKinds = 2113536L;
					if (GameCanvas.altPlayer.stateData[2] > 0) {
						targetKinds &= ~0x4000L;
					}
					if (GameCanvas.altPartner.stateData[0] > 0) {
						targetKinds &= ~0x200000L;
					}
					// The amount passed scales with difficulty, for example 10 at difficulty 2.
					// Only a hit on altPlayer destroys this object.
					if ((lastTarget = findAttackTarget(5 * GameCanvas.difficulty)) != null && lastTarget == GameCanvas.altPlayer) {
						applyAction(-2);
						GameCanvas.queueSound(12);
						for (int k = 0; k < 3; k++) {
							(lastActor = GameCanvas.createActor(61, 14, posX, posY)).animator.setAnim(8, -1);
							lastActor.speedX = GameCanvas.randomRange(Drawable.SPARK_SPEED >> 1, Drawable.SPARK_SPEED);
							// nextInt() % 2 is 0 for even values and 1 or -1 for odd ones, so
							// about half the sparks are flipped to move the other way.
							if (GameCanvas.random.nextInt() % 2 == 0) {
								lastActor.speedX = -lastActor.speedX;
							}
						}
						(lastActor = GameCanvas.createActor(61, 14, posX, posY)).animator.setAnim(0, 1);
						lastActor.computeBoundsByType();
					}
					break;
				}
				case 20: {
					if (overlaps(GameCanvas.altPlayer.sweptBounds, sweptBounds)) {
						switch (animator.index) {
							case 0:
								GameCanvas.altPlayer.stateData[0]++;
								GameCanvas.scoreData[3] += 50;
								// The test uses ==, so the extra life is granted once, on the 50th
								// collect.
								if (GameCanvas.altPlayer.stateData[0] == 50) {
									Player.lives++;
								}
								GameCanvas.queueSound(13);
								break;
							case 1:
								GameCanvas.altPlayer.stateData[2] = 3000;
								GameCanvas.scoreData[3] += 1000;
								GameCanvas.queueSound(11);
								break;
							case 2:
								GameCanvas.scoreData[3] += 300;
								GameCanvas.altPlayer.stateData[1]++;
								GameCanvas.queueSound(14);
								break;
							default:
								break;
						}
						applyAction(-2);
						return;
					}
					// The partner can only take index 1; other indices are left for altPlayer.
					if (overlaps(GameCanvas.altPartner.sweptBounds, sweptBounds)) {
						switch (animator.index) {
							case 1:
								GameCanvas.altPartner.stateData[0] = 3000;
								applyAction(-2);
								break;
							default:
								break;
						}
					}
					break;
				}
				case 22: {
					// At difficulty 2, animation indices 6 to 13 are removed.
					if (GameCanvas.difficulty == 2 && animator.index >= 6 && animator.index <= 13) {
						applyAction(-2);
					}
					if (animator.index == 0) {
						computeBounds();
						if (isPlayerInside()) {
							GameCanvas.playSound(0, 14);
							animator.setAnim(1, -1);
						}
					}
					break;
				}
				case 24:
					updateEmitter();
					break;
				case 29: {
					// lever and lift platforms
					switch (state) {
						case 0:
							// Mode 0 holds its target, found by key stats[9], with flags 134217736
							// (134217728 plus 8) until the lever completes in state 247.
							if (stats[8] == 0) {
								(lastActor = GameCanvas.findObjectByKey(stats[9])).setFlags(134217736);
							}
							// Modes 0 and 1 become levers (244) and mode 2 an elevator (248); any
							// other mode stays in state 0.
							if (stats[8] != 0 && stats[8] != 1) {
								if (stats[8] == 2) {
									applyAction(248);
									return;
								}
								break;
							}
							applyAction(244);
							return;
						case 244:
							// A player carrying flag 134217728, as during a warp, does not count
							// as standing on the lever.
							if (GameCanvas.player.groundKey == key && !GameCanvas.player.hasFlag(134217728)) {
								applyAction(245);
								// The sign of the starting tilt comes from isFlipped. State 245 then
								// grows it by scaleRate(LEVER_STEP) per update toward plus or
								// minus LEVER_LIMIT, where it is clamped.
								stateData[0] = isFlipped() ? Drawable.LEVER_START_SPEED : -Drawable.LEVER_START_SPEED;
								return;
							}
							setVelocityY(Drawable.LIFT_RETURN_SPEED);
							if (posY >= stats[3] << Updatable.scaleShift) {
								setVelocityY(0);
								return;
							}
							break;
						case 245: {
							boolean finished = false;
							if (!isFlipped()) {
								// When the tilt reaches its limit, mode 0 goes to 247 and mode 1
								// to 246, while other modes keep tilting at the limit. Stepping
								// off before the limit drops back to 244.
								stateData[0] -= scaleRate(Drawable.LEVER_STEP);
								if (stateData[0] <= -Drawable.LEVER_LIMIT) {
									stateData[0] = -Drawable.LEVER_LIMIT;
									finished = true;
								}
							} else {
								stateData[0] += scaleRate(Drawable.LEVER_STEP);
								if (stateData[0] >= Drawable.LEVER_LIMIT) {
									stateData[0] = Drawable.LEVER_LIMIT;
									finished = true;
								}
							}
							if (finished) {
								if (stats[8] == 0) {
									applyAction(247);
									return;
								}
								if (stats[8] == 1) {
									applyAction(246);
									return;
								}
								break;
							}
							if (GameCanvas.player.groundKey == key && !GameCanvas.player.hasFlag(134217728)) {
								break;
							}
							applyAction(244);
							return;
						}
						case 246:
							setVelocityY(Drawable.LIFT_RISE_SPEED);
							// The top of travel is stats[3] + stats[7], shifted by 8; the home
							// position is stats[3] shifted by 8.
							if (posY <= (stats[3] + stats[7]) << Updatable.scaleShift) {
								setVelocityY(0);
							}
							if (GameCanvas.player.groundKey != key) {
								applyAction(244);
								return;
							}
							break;
						case 247:
							// The lever must hold the player for age 1000 before its target loses
							// flag 134217728 and gets stateData[0] = 1.
							if (age >= 1000) {
								(lastActor = GameCanvas.findObjectByKey(stats[9])).clearFlags(134217728);
								lastActor.stateData[0] = 1;
								applyAction(244);
								return;
							}
							if (GameCanvas.player.groundKey != key) {
								applyAction(244);
								return;
							}
							break;
						case 248:
							// The linked elevator stats[9] starts too, but only if it is idle in
							// 248, so a pair moves together.
							if (GameCanvas.player.groundKey == key) {
								applyAction(249);
								if ((lastActor = GameCanvas.findObjectByKey(stats[9])) != null && lastActor.state == 248) {
									lastActor.applyAction(249);
									return;
								}
							}
							break;
						case 249:
							// Elevators set speedY directly and go up to the top (249), down to
							// home (250), then wait in 248 again.
							speedY = Drawable.ELEVATOR_UP_SPEED;
							if (posY <= (stats[3] + stats[7]) << Updatable.scaleShift) {
								applyAction(250);
								return;
							}
							break;
						case 250:
							speedY = Drawable.ELEVATOR_DOWN_SPEED;
							if (posY >= stats[3] << Updatable.scaleShift) {
								applyAction(248);
							}
							break;
						default:
							break;
					}
					break;
				}
				case 30: {
					if (stats[7] == 0) {
						switch (state) {
							case 0:
								parent = GameCanvas.findObjectByKey(stats[8]);
								applyAction(255);
								break;
							case 255:
								break;
							case 256:
								// The rise speed switches once the parent's animation progress
								// passes half of parent.stateData[1]. For example, with a stored
								// duration of 600 it switches at progress above 300.
								if (parent.animator.progress <= parent.stateData[1] >> 1) {
									setVelocityY(Drawable.RISE_SPEED_FIRST);
								} else {
									setVelocityY(Drawable.RISE_SPEED_SECOND);
								}
								if (posY <= (stats[3] << Updatable.scaleShift) - Drawable.RISE_HEIGHT) {
									reset();
									break;
								}
								return;
							case 257:
								setVelocityY(Drawable.SINK_SPEED);
								if (posY >= stats[3] << Updatable.scaleShift) {
									reset();
								}
								return;
							default:
								return;
						}
						break;
					}
					switch (state) {
						case 0:
							parent = GameCanvas.findObjectByKey(stats[8]);
							applyAction(253);
							// The duration of animation 1 stored here is what the followers'
							// halfway test above reads.
							stateData[1] = animator.sheet.getDuration(1);
							break;
						default:
							break;
					}
					break;
				}
				case 34:
					// Only a player falling onto it (in the air, speedY above 0) is caught. The
					// player is snapped to this position and this object is removed.
					if (overlaps(GameCanvas.player.sweptBounds, sweptBounds) && !GameCanvas.player.isOnGround() && GameCanvas.player.speedY > 0) {
						GameCanvas.player.setFast(false);
						GameCanvas.player.applyAction(0);
						GameCanvas.queueSound(13);
						GameCanvas.player.setPosition(posX, posY);
						applyAction(-2);
					}
					break;
				case 35:
					updateLaunch();
					break;
				case 39:
					switch (state) {
						case 0:
							applyAction(282);
							break;
						default:
							break;
					}
					break;
				case 40:
					updateRefuelPad();
					break;
				case 42:
					updateGrabber();
					break;
				case 43:
					updateDroppingWall();
					break;
				case 53:
					updateOrbitingPlatform();
					break;
				case 54:
					stateData[0] += GameCanvas.elapsedMs;
					// columnSpeed is static, so all objects of this kind move left at one shared
					// speed. Each is removed once it is 80 units left of scrollX; for example,
					// with scrollX 100 that is posX below 20 << 8.
					setVelocityX(-columnSpeed);
					if (posX < (GameCanvas.scrollX - 80) << Updatable.scaleShift) {
						applyAction(-2);
					}
					break;
				case 55:
					spawnColumns();
					return;
				case 58: {
					targetKinds = 2147483650L;
					lastTarget = findAttackTarget(5 * GameCanvas.difficulty);
					// Debris is removed once it is 120 px out of view, or 480 while it has a parent.
					if (isOutOfView(parent == null ? 120 : 480)) {
						applyAction(-2);
					}
					// Below the ledge's stateData[2] the debris is cut loose and gets flags 4096
					// and 1024. Between stateData[1] and stateData[2] it loses 4096 and falls at
					// DEBRIS_FALL_SPEED.
					if (parent != null && parent.kind == 6) {
						if (posY > parent.stateData[2]) {
							setFlags(4096);
							setFlags(1024);
							parent = null;
						} else if (posY > parent.stateData[1]) {
							clearFlags(4096);
							speedY = Drawable.DEBRIS_FALL_SPEED;
						}
					}
					// Flag 1024 is cleared on landing, so the dust effect at the bottom centre,
					// (bounds[0] + bounds[2]) >> 1, plays once per landing.
					if (isOnGround()) {
						if (hasFlag(1024)) {
							GameCanvas.createActor(61, 14, sweptBounds[0] + sweptBounds[2] >> 1, sweptBounds[3]).animator.setAnim(2, 1);
							speedY = 0;
						}
						clearFlags(1024);
					}
					break;
				}
				case 59: {
					// carrier that brings in an object and drops it
					if (speedX == 0) {
						// speedX == 0 is the signal to pick up a new load. The first load is a
						// kind 60 object; later loads are kind 58 with animation 6. The load hangs
						// below this object, gets it as parent, and this object then moves left.
						if (stateData[0] == 0) {
							parent = GameCanvas.createActor(60, 12, posX, sweptBounds[3]);
							parent.animator.setAnim(8, -1);
							stateData[0]++;
						} else {
							parent = GameCanvas.createActor(58, 8, posX, sweptBounds[3]);
							parent.animator.setAnim(6, -1);
							parent.clearFlags(4096);
						}
						parent.computeBoundsByType();
						parent.setPosition(posX, sweptBounds[3] + (parent.bounds[3] - parent.bounds[1]) - Drawable.CARRIER_DROP_OFFSET);
						parent.parent = this;
						speedX = -Drawable.CARRIER_SPEED;
						return;
					}
					if (parent != null) {
						parent.attachTo(this, true, false);
						// A kind 60 load is released past the horizontal middle of the current
						// room; a kind 58 load is dropped near the player's x, with a random
						// spread of DROP_SPREAD. Either way the carrier turns right.
						if (parent.kind == 60 && posX < GameCanvas.currentRoom.sweptBounds[0] + GameCanvas.currentRoom.sweptBounds[2] >> 1) {
							speedX = Drawable.CARRIER_SPEED;
							parent.applyAction(12);
							parent.setFlags(1024);
							parent.setFlags(4096);
							parent = null;
							return;
						}
						if (parent.kind == 58 && posX <= GameCanvas.player.posX + GameCanvas.randomRange(-Drawable.DROP_SPREAD, Drawable.DROP_SPREAD)) {
							speedX = Drawable.CARRIER_SPEED;
							parent.setFlags(4096);
							parent = null;
							return;
						}
						break;
					}
					// After passing the room's right edge the carrier stops. speedX == 0 then
					// makes it fetch the next load on a following update.
					if (speedX > 0 && sweptBounds[0] > GameCanvas.currentRoom.sweptBounds[2]) {
						speedX = 0;
					}
					break;
				}
				case 60: {
					switch (state) {
						case 4:
							targetKinds = 65536L;
							// The kind 60 load reports a hit by decrementing its carrier's
							// stateData[0], the count the carrier raised when it created that
							// load.
							if (findAttackTarget(50) != null) {
								parent.stateData[0]--;
								speedX = 0;
								applyAction(20);
								GameCanvas.queueSound(12);
								GameCanvas.playSound(0, 29);
							}
							break;
						default:
							break;
					}
					// prevGroundKey below 0 with isOnGround true means this is the first update
					// after landing, so the landing effect plays once.
					if (isOnGround() && prevGroundKey < 0) {
						GameCanvas.createActor(61, 14, sweptBounds[0] + sweptBounds[2] >> 1, sweptBounds[3]).animator.setAnim(2, 1);
					}
					// Leaving the room vertically also decrements the carrier's count and removes
					// the load.
					if (sweptBounds[1] <= GameCanvas.currentRoom.sweptBounds[3] && sweptBounds[3] >= GameCanvas.currentRoom.sweptBounds[1]) {
						break;
					}
					parent.stateData[0]--;
					applyAction(-2);
					break;
				}
				case 61: {
					// effects and shots
					if (warpEffect == this) {
						// The warp's arrival animation (index 4) ending removes the effect, frees
						// warpEffect for the next warp and unblocks the player.
						if (animator.index == 4 && animator.isComplete()) {
							GameCanvas.queueSound(24);
							applyAction(-2);
							warpEffect = null;
							GameCanvas.player.clearFlags(134217728);
						}
						return;
					}
					// This labelled block checks the sprite set in turn. break spriteChecks skips
					// the left and right drift code that follows the sprite-set-14 switch.
					spriteChecks: {
						if (animator.sheet == GameCanvas.sprites[0]) {
							// Sprite set 0 effects turn into a splash once they reach the water
							// line minus SPLASH_OFFSET.
							if (GameCanvas.hasWater() && posY >= (GameCanvas.waterLevel << Updatable.scaleShift) - Drawable.SPLASH_OFFSET) {
								(lastActor = GameCanvas.createActor(61, 43, posX, posY)).animator.setAnim(2, 1);
								lastActor.clearFlags(4096);
								GameCanvas.queueSound(13);
								applyAction(-2);
							}
						} else if (animator.sheet == GameCanvas.sprites[51]) {
							// These effects hit targets only while stateData[0] is 0.
							if (stateData[0] == 0) {
								targetKinds = 2147483650L;
								findAttackTarget(5);
							}
							if (animator.isComplete()) {
								applyAction(-2);
							} else if (isOnGround()) {
								speedX = 0;
								animator.setAnim(3, 1);
							}
						} else if (animator.sheet == GameCanvas.sprites[50]) {
							if (stateData[0] == 0) {
								targetKinds = 2147483650L;
								findAttackTarget(5);
							}
							if (animator.isComplete()) {
								applyAction(-2);
							}
						} else if (animator.sheet == GameCanvas.sprites[14]) {
							switch (animator.index) {
								case 7:
									if (isOnGround()) {
										clearFlags(1024);
										// On landing, this index bounces back against its facing
										// with a random horizontal speed and an upward speed twice
										// BOUNCE_SPEED.
										speedX = -applyFlip(Drawable.BOUNCE_SPEED + GameCanvas.randomRange(-Drawable.BOUNCE_SPEED, Drawable.BOUNCE_SPEED));
										speedY = -Drawable.BOUNCE_SPEED << 1;
									}
									break spriteChecks;
								case 8:
									if (age >= 200) {
										speedX = 0;
									}
									break spriteChecks;
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
									if (age >= 400) {
										animator.setAnim(animator.index + 1, -1);
										age = 0;
									}
									break;
								case 18:
									break;
								default:
									break spriteChecks;
							}
							// drift left and right in turns
							int phase;
							// The drift repeats every 400 of age: phases 0 and 3 move right, 1 and
							// 2 move left. For example, age 150 gives phase 1, so the effect moves
							// left.
							if ((phase = age / 100 % 4) != 1 && phase != 2) {
								speedX = Drawable.DRIFT_SPEED;
							} else {
								speedX = -Drawable.DRIFT_SPEED;
							}
						} else if (animator.sheet == GameCanvas.sprites[26]) {
							if (animator.index == 8) {
								targetKinds = 2147483650L;
								if (state == 0) {
									// A hit bursts into 8 shards and removes this effect. Without
									// a hit it sheds one shard per update while age is between 200
									// and 600.
									if (findAttackTarget(5 * GameCanvas.difficulty) != null) {
										for (int k = 0; k < 8; k++) {
											(lastActor = GameCanvas.createActor(61, 26, posX, posY)).animator.setAnim(5 + GameCanvas.randomRange(0, 3), -1);
											lastActor.speedX = GameCanvas.randomRange(-Drawable.SHARD_SPEED_X, Drawable.SHARD_SPEED_X);
											lastActor.speedY = GameCanvas.randomRange(Drawable.SHARD_SPEED_Y_MIN, Drawable.SHARD_SPEED_Y_MAX);
											lastActor.setFlags(4096);
										}
										applyAction(-2);
									} else if (age > 200 && age < 600) {
										(lastActor = GameCanvas.createActor(61, 26, posX, posY)).animator.setAnim(5 + GameCanvas.randomRange(0, 3), -1);
										lastActor.speedX = GameCanvas.randomRange(-Drawable.SHARD_SPEED_X, Drawable.SHARD_SPEED_X);
										lastActor.speedY = GameCanvas.randomRange(Drawable.SHARD_SPEED_Y_MIN, Drawable.SHARD_SPEED_Y_MAX);
										lastActor.setFlags(4096);
									}
								}
							} else if (age >= 200) {
								speedX = 0;
							}
						} else if (animator.sheet == GameCanvas.sprites[24] && animator.index == 6) {
							targetKinds = 2147483650L;
							findAttackTarget(5 * GameCanvas.difficulty);
							// When its parent is kind 28 and it lands, the effect is replaced by a
							// blast placed 5120 (20 << 8) above it.
							if (parent.kind == 28 && isOnGround()) {
								applyAction(-2);
								(lastActor = GameCanvas.createBlast(posX, posY - 5120, 1, 0, 3, 200, 0)).initState();
								lastActor.applyAction(233);
							}
						}
					}
					// In high resolution an effect is removed once its draw box leaves the view
					// vertically, or when its animation completes. In low resolution it is also
					// removed once it is 120 px out of view.
					removal: {
						offscreen: {
							if (GameCanvas.highRes) {
								if (animator != null && animator.index >= 0) {
									offsetRectInPlace(computeHitBox(scratchBounds));
								}
								if (!(scratchBounds[3] >= GameCanvas.viewBounds[1] && scratchBounds[1] <= GameCanvas.viewBounds[3])) {
									break offscreen;
								}
							}
							// Reaching break removal keeps the effect alive. Falling through to
							// the removal code also clears any Player shot reference to it, so the
							// player never holds a removed shot.
							if ((GameCanvas.highRes || !isOutOfView(120)) && !animator.isComplete()) {
								break removal;
							}
						}
						applyAction(-2);
						if (Player.shotSprite == this) {
							Player.shotSprite = null;
						} else if (Player.effectSprite == this) {
							Player.effectSprite = null;
						}
					}
					// Shots other than indices 1 and 3 hit through findAttackTarget with 300.
					// Indices 1 and 3 walk list 4 themselves to hit every target along a curve.
					if (Player.shotSprite == this) {
						if (animator.index != 3 && animator.index != 1) {
							targetKinds = 1450108919333585680L;
							targetKindsHigh = 2L;
							findAttackTarget(300);
							break;
						}
						// curved shot: hit every target on the arc in front of the player
						boolean inRange = false;
						GameObject candidate = listHeads[4];
						targetKinds = 1450108919333585680L;
						targetKindsHigh = 2L;
						GameObject following;
						for (; candidate != null; candidate = following) {
							// The next link is read before onEvent, so a candidate that leaves the
							// list during its event does not break the walk.
							following = candidate.nextInList[4];
							// Kinds below 64 are tested against targetKinds and the rest against
							// targetKindsHigh at bit kind - 64. Only candidates on the side the shot
							// faces, relative to the player, are measured.
							if ((candidate.kind < 64 && (1L << candidate.kind & targetKinds) != 0L
									|| candidate.kind >= 64 && (1L << candidate.kind - 64 & targetKindsHigh) != 0L) && candidate != this) {
								int reach = -1;
								if (!isFlipped() && candidate.posX > GameCanvas.player.posX) {
									// third is two thirds of the distance to the candidate's
									// centre; for example, 300 gives 200. reach is then measured
									// from a point third ahead of the shot and third above it for
									// index 1, or below it for index 3.
									int third = (approxDistance(candidate.posX - posX, (candidate.sweptBounds[1] + candidate.sweptBounds[3] >> 1) - posY) << 1)
											/ 3;
									reach = approxDistance(candidate.posX - posX - third,
											(candidate.sweptBounds[1] + candidate.sweptBounds[3] >> 1) - posY
											+ (animator.index == 1 ? third : -third));
								} else if (isFlipped() && candidate.posX < GameCanvas.player.posX) {
									int third = (approxDistance(candidate.posX - posX, (candidate.sweptBounds[1] + candidate.sweptBounds[3] >> 1) - posY) << 1)
											/ 3;
									reach = approxDistance(candidate.posX - posX + third,
											(candidate.sweptBounds[1] + candidate.sweptBounds[3] >> 1) - posY
											+ (animator.index == 1 ? third : -third));
								}
								// The candidate counts as hit when reach is at most twice its own
								// height, since << binds looser than -.
								if (reach >= 0 && reach <= candidate.sweptBounds[3] - candidate.sweptBounds[1] << 1) {
									inRange = true;
								}
								if (inRange) {
									// Kind 32 takes 50 from this shot and every other kind 300.
									if (candidate.kind == 32) {
										candidate.onEvent(this, 0, posX, posY, 50);
									} else {
										candidate.onEvent(this, 0, posX, posY, 300);
									}
								}
								inRange = false;
							}
						}
					}
					break;
				}
				case 62:
					updateDescend();
					break;
				case 63:
					updateRockfall();
					break;
				case 64:
					updateFallingRock();
					break;
				default:
					return;
			}
		} catch (Exception exception) {
			// The exception is only printed; the object keeps its current state and runs again
			// next frame.
			exception.printStackTrace();
		}
	}

    /*
     * Runs one game entity through a table-driven action state machine, chooses the animation its
     * Layer plays, and searches shared object lists for hits and aiming. tick adds the frame time to
     * age. When the current row's duration or the animation runs out, it calls applyAction, which
     * finds the new row in GameCanvas.actionTables through setCurrentAction and then picks the animation
     * through applyFrame. The target searches walk five static singly linked lists whose heads are in
     * listHeads and whose links are in each object's nextInList array, filtered by two 64-bit kind masks.
     * Hit boxes are built in the static scratchRect array, so calls share that scratch and must not
     * interleave.
     */

    public final void tick() {
        boolean done = false;
        // age counts milliseconds since the last setCurrentAction, which resets it to 0.
        age += GameCanvas.elapsedMs;
        // Column 2 of the row is a duration; when it is 0 or there is no row, the end of the
        // animation is used instead. Example: with duration 400 and 150 ms ticks, the third tick
        // reaches age 450 and ends the state.
        if (this.actionRow != -1 && getParam(2) != 0) {
            if (this.age >= getParam(2)) {
                done = true;
            }
        } else if (this.animator != null && this.animator.isComplete()) {
            done = true;
        }
        // A queued queuedAction wins over the row's column 4 successor; a successor of -1 leaves the
        // object in its current state.
        if (done && this.queuedAction != -1) {
            applyAction(this.queuedAction);
        } else if (done && this.actionRow != -1 && getParam(4) != -1) {
            applyAction(getParam(4));
        }
    }

    /**
     * Columns as used here: 0 action id, 1 animation index, 2 duration, 3 throttle, 4 next action.
     * actionRow and animSetIndex must not be -1, or the array lookup throws.
     */
    final int getParam(int index) {
        return GameCanvas.actionTables[this.animSetIndex][this.actionRow][index];
    }

    final void applyAction(int action) {
        // Cleared before setCurrentAction, so that method's queuedAction substitution never applies
        // on this path and the queued action is consumed.
        this.queuedAction = -1;
        setCurrentAction(action);
        if (this.actionRow != -1) {
            int animIndex = getParam(1);
            int loopFlag = 1;
            // Example traces: duration 400 gives -1; duration 0 with successor 7 gives 1; duration
            // 0 with no successor gives -1; a negative duration gives 1.
            if ((getParam(2) != 0 || getParam(4) == -1) && getParam(2) >= 0) {
                loopFlag = -1;
            }
            // Special animation indices: -2 only sets flag bit 8 and keeps the current animation.
            // While bit 8 is set, every other index goes to applyFrame; while it is clear, -3 and
            // -4 keep the current animation.
            if (animIndex == -2) {
                this.flags |= 8;
            } else if ((this.flags & 8) != 0 && animIndex != -1) {
                applyFrame(animIndex, loopFlag);
            } else if (animIndex != -3) {
                if (animIndex != -4) {
                    applyFrame(animIndex, loopFlag);
                }
            } else {
                this.flags &= -9;
            }
        }
        // State -2 ends the object through finish(true). Without a table row, bit 8 is set first,
        // which also makes findAttackTarget skip the object.
        if (this.state == -2) {
            if (this.actionRow == -1) {
                this.flags |= 8;
            }
            finish(true);
        }
    }

    public final void applyFrame(int animIndex, int loopFlag) {
        // With flag 256, the Layer's current offsets are kept in 8.8 fixed point when the same
        // animation restarts, and reset to zero when the animation changes.
        if (hasFlag(256)) {
            if (animIndex != this.animator.index) {
                this.offsetX = 0;
                this.offsetY = 0;
            } else {
                int x = getOffsetX();
                int y = getOffsetY();
                this.offsetX = x << Updatable.scaleShift;
                this.offsetY = y << Updatable.scaleShift;
            }
        }
        // Kind 1 picks weapon-dependent animations. Each weapon level owns two consecutive ids, so
        // with aimIndex 2, state 113 plays 34 and state 114 plays 35; the animIndex argument is
        // ignored in these states.
        if (this.kind == 1) {
            if (this.state == 113) {
                this.animator.setAnim((Player.aimIndex << 1) + 30, loopFlag);
            } else if (this.state == 114) {
                this.animator.setAnim((Player.aimIndex << 1) + 31, loopFlag);
            } else if (this.state == 115 || this.state == 117) {
                this.animator.setAnim((Player.aimIndex << 1) + 11, loopFlag);
            } else if (this.state == 116 || this.state == 118) {
                this.animator.setAnim((Player.aimIndex << 1) + 12, loopFlag);
            } else if (this.state == 108) {
                // Level 4 is clamped to 3 in the shared Player.aimIndex itself, so the change
                // outlasts this call.
                if (Player.aimIndex == 4) {
                    Player.aimIndex = 3;
                }
                this.animator.setAnim(Player.aimIndex + 45, loopFlag);
            } else {
                this.animator.setAnim(animIndex, loopFlag);
            }
        } else if (this.kind == 14) {
            if (animIndex == 0) {
                // dist counts sixths of rangeUnit between posX and rangeUnit. Example: rangeUnit
                // 600 and posX 300 give dist 3 and animation 3, or 14 while key 2 is held.
                int dist = (Math.abs(this.posX - Updatable.rangeUnit) * 6) / Updatable.rangeUnit;
                this.animator.setAnim((GameCanvas.isKeyDown(2) ? 11 : 0) + 6 - dist, loopFlag);
            } else if (animIndex == 9) {
                // Integer division: animation 10 within one rangeUnit, 9 between one and two units
                // away.
                this.animator.setAnim(10 - (Math.abs(this.posX - Updatable.rangeUnit) / Updatable.rangeUnit), loopFlag);
            } else {
                this.animator.setAnim(animIndex, loopFlag);
            }
        } else if (this.kind != 21) {
            this.animator.setAnim(animIndex, loopFlag);
        } else if (animIndex == 0) {
            if (this.posX <= Drawable.leftLimit || this.posX >= Drawable.rightLimit) {
                this.animator.setAnim(0, -1);
            } else {
                this.animator.setAnim(1, -1);
            }
        } else {
            this.animator.setAnim(animIndex, loopFlag);
        }
    }

    private void setCurrentAction(int stateId) {
        // Message 18 carries the state being left and is sent before age and state change; message
        // 10 at the end carries the new state.
        onMessage(18, this.state);
        this.age = 0;
        // When queuedAction is set, it overrides the requested state id.
        if (this.queuedAction != -1) {
            stateId = this.queuedAction;
        }
        int found = -1;
        if (this.animSetIndex != -1) {
            int i = 0;
            while (true) {
                // Linear search: the first row whose column 0 equals the id wins, so later
                // duplicate ids are never reached. With animSetIndex -1 no search runs and
                // actionRow becomes -1.
                if (i >= GameCanvas.actionTables[this.animSetIndex].length) {
                    break;
                } else if (GameCanvas.actionTables[this.animSetIndex][i][0] == stateId) {
                    found = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        this.actionRow = found;
        if (this.actionRow != -1) {
            // Column 3 is scaled by 256 before applyThrottle; states without a row get throttle 0.
            applyThrottle(getParam(3) << 8);
        } else {
            applyThrottle(0);
        }
        this.prevState = this.state;
        this.state = stateId;
        onMessage(10, stateId);
    }

    public final void updateHeading() {
        // With non-negative speed, the object turns by angle: halfAngle when the player is left
        // of posX, otherwise 0. Negative speed instead turns the sign of speedX toward the
        // player.
        if (this.speed >= 0) {
            if (GameCanvas.player.posX < this.posX) {
                this.angle = GameCanvas.halfAngle;
            } else {
                this.angle = 0;
            }
            // Flipped only when the wrapped angle lies between quarterAngle and threeQuarterAngle inclusive.
            int wrapped = this.angle % GameCanvas.fullAngle;
            if (wrapped <= GameCanvas.threeQuarterAngle && wrapped >= GameCanvas.quarterAngle) {
                setFlipped(true);
                return;
            } else {
                setFlipped(false);
                return;
            }
        }
        // A player at the same posX counts as being on the right, so the object gets positive
        // speed and stays unflipped.
        if (GameCanvas.player.posX < this.posX) {
            this.speedX = -Math.abs(this.speedX);
            setFlipped(true);
            return;
        }
        this.speedX = Math.abs(this.speedX);
        setFlipped(false);
    }

    public final void faceTarget(GameObject target) {
        // Ties leave the object unflipped; target must be non-null.
        if (target.posX < this.posX) {
            setFlipped(true);
        } else {
            setFlipped(false);
        }
    }

    public void setAngle(int deg) {
        // Degrees are converted to angleScale units per turn with truncation; e.g. angleScale 256
        // and 90 degrees give 64. The angle is not wrapped here, unlike in updateHeading.
        this.angle = (deg * GameCanvas.angleScale) / 360;
        if (this.angle <= GameCanvas.threeQuarterAngle && this.angle >= GameCanvas.quarterAngle) {
            setFlipped(true);
        } else {
            setFlipped(false);
        }
    }

    public final GameObject findAttackTarget(int power) {
        // Holds the last object hit, not the nearest. Every accepted object receives onEvent, so
        // one call can hit several.
        GameObject lastHit = null;
        // Loads this object's box into scratchRect; candidate boxes come from offsetRect on their
        // bounds.
        prepareHitBox();
        GameObject current = listHeads[3];
        while (current != null) {
            // The next link is read before onEvent runs, so the walk follows the list as it stood
            // when this object was reached.
            GameObject next = current.nextInList[3];
            // kinds 0..63 are selected by targetKinds, kinds 64 and up by targetKindsHigh
            if (((current.kind < 64 && (targetKinds & (1L << current.kind)) != 0L) || (current.kind >= 64 && (targetKindsHigh & (1L << (current.kind - 64))) != 0L)) && current != this && overlaps(current.offsetRect(current.bounds), scratchRect)) {
                // Skipped: jump states 20–22, ending objects (state -2), flag bit 8, kind 58
                // showing animation 8, kind 1 in states 122–124 when the attacker is kind 8, and
                // kind 48 in state 0.
                if (!current.isDying() && current.state != -2 && !current.hasFlag(8)) {
                    if (current.kind != 58 || current.animator.index != 8) {
                        if (this.kind != 8 || current.kind != 1 || current.state < 122 || current.state > 124) {
                            if (current.kind != 48 || current.state != 0) {
                                // Once a kind 32 object lowers power from 300 to 50, every later
                                // object in the same walk also receives 50.
                                if (current.kind == 32 && power == 300) {
                                    power = 50;
                                }
                                current.onEvent(this, 0, this.posX, this.posY, power);
                                lastHit = current;
                            }
                        }
                    }
                }
            }
            current = next;
        }
        // Both kind masks are cleared, so callers must set them again before every call.
        targetKindsHigh = 0L;
        targetKinds = 0L;
        return lastHit;
    }

    /**
     * Each array holds left, top, right, bottom in that order, as computeHitBox writes them.
     */
    static boolean overlaps(int[] rect1, int[] rect2) {
        return GameCanvas.overlaps(rect1[0], rect1[1], rect1[2], rect1[3], rect2[0], rect2[1], rect2[2], rect2[3]);
    }

    public final boolean isDying() {
        switch (this.state) {
            case 20:
            case 21:
            case 22:
                return true;
            default:
                return false;
        }
    }

    // Approximate length of the vector (dx, dy) using shifts only.
    public static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int min = dx < dy ? dx : dy;
        int max = dx < dy ? dy : dx;
        // The shifts compute (246*max + 102*min) >> 8, about 0.96*max + 0.40*min; for dx 3 and dy
        // 4 that is (984 + 306) >> 8 = 5.
        return (((((max << 8) + (max << 3)) - (max << 4)) - (max << 1)) + ((min << 7) - (min << 5)) + (min << 3) - (min << 1)) >> 8;
    }

    public final GameObject findFirstTarget() {
        // Returns the first list-4 object that passes, in list order, not the nearest one; the
        // kind masks are left unchanged.
        GameObject found = null;
        GameObject current = listHeads[4];
        while (current != null) {
            // Objects whose bit is clear in the mask for their kind range are skipped.
            if ((current.kind >= 64 || (targetKinds & (1L << current.kind)) == 0L) && (current.kind < 64 || (targetKindsHigh & (1L << (current.kind - 64))) == 0L)) {
                current = current.nextInList[4];
                continue;
            }
            // Aim filters apply only when this object is kind 1; other kinds take the first masked
            // object.
            if (this.kind == 1) {
                if (GameCanvas.player.isSpecialAttack()) {
                    if (current.kind == 58 && current.parent != null && current.parent.kind == 59) {
                        current = current.nextInList[4];
                        continue;
                    }
                    if (current.kind == 16) {
                        current = current.nextInList[4];
                        continue;
                    }
                    if (current.kind == 1) {
                        current = current.nextInList[4];
                        continue;
                    }
                    if (current.kind == 60 && !current.isOnGround()) {
                        current = current.nextInList[4];
                        continue;
                    }
                    if (current.kind == 58 && current.animator.index == 8) {
                        current = current.nextInList[4];
                        continue;
                    }
                    if (current.kind == 48 && current.state == 0) {
                        current = current.nextInList[4];
                        continue;
                    }
                    // With no aim set, the cone centres on the facing: 180 when flipped, 0
                    // otherwise.
                    int aim = Player.aimAngle;
                    if (aim == -1) {
                        if (isFlipped()) {
                            aim = 180;
                        } else {
                            aim = 0;
                        }
                    }
                    // Converts the lookup's 256-step angle to degrees, with y taken as this.posY -
                    // current.posY; the result is also left in Player.candidateAngle.
                    Player.candidateAngle = (GameCanvas.atan2Lookup(current.posX - this.posX, this.posY - current.posY) * 360) >> 8;
                    // For aim 0 the cone wraps, keeping 0..40 and 320..359; other aims use a plain
                    // ±40 band without wrapping.
                    if (aim == 0) {
                        if (Player.candidateAngle > 40 && Player.candidateAngle < 320) {
                            current = current.nextInList[4];
                            continue;
                        }
                    } else if (Player.candidateAngle > aim + 40 || Player.candidateAngle < aim - 40) {
                        current = current.nextInList[4];
                        continue;
                    }
                }
                // In special mode, targets whose vertical centre differs from this object's by
                // hitTolerance or more are dropped; halving the difference of the top-plus-bottom
                // sums gives the centre distance.
                if (GameCanvas.isSpecialMode() && Math.abs(current.sweptBounds[3] + current.sweptBounds[1] - (this.sweptBounds[1] + this.sweptBounds[3])) >> 1 >= Drawable.hitTolerance) {
                    current = current.nextInList[4];
                    continue;
                }
            }
            found = current;
            break;
        }
        return found;
    }

    public final GameObject findClosestTarget() {
        int minDist = 0;
        GameObject closest = null;
        GameObject current = listHeads[4];
        while (current != null) {
            if ((current.kind < 64 && (targetKinds & (1L << current.kind)) != 0L) || (current.kind >= 64 && (targetKindsHigh & (1L << (current.kind - 64))) != 0L)) {
                if (this.kind == 1) {
                    // Same filters as findFirstTarget, except kind 1 is not excluded and kind 23
                    // in states 20 or -2 is; the ±22 degree cone applies only when Player.aimAngle
                    // is set.
                    if (GameCanvas.player.isSpecialAttack()) {
                        if (current.kind == 58 && current.parent != null && current.parent.kind == 59) {
                            current = current.nextInList[4];
                            continue;
                        }
                        if (current.kind == 16) {
                            current = current.nextInList[4];
                            continue;
                        }
                        if (current.kind == 23 && (current.state == 20 || current.state == -2)) {
                            current = current.nextInList[4];
                            continue;
                        }
                        if (current.kind == 60 && !current.isOnGround()) {
                            current = current.nextInList[4];
                            continue;
                        }
                        if (current.kind == 58 && current.animator.index == 8) {
                            current = current.nextInList[4];
                            continue;
                        }
                        if (current.kind == 48 && current.state == 0) {
                            current = current.nextInList[4];
                            continue;
                        }
                        if (Player.aimAngle != -1) {
                            Player.candidateAngle = (GameCanvas.atan2Lookup(current.posX - this.posX, this.posY - current.posY) * 360) >> 8;
                            if (Player.aimAngle == 0) {
                                if (Player.candidateAngle > 22 && Player.candidateAngle < 338) {
                                    current = current.nextInList[4];
                                    continue;
                                }
                            } else if (Player.candidateAngle > Player.aimAngle + 22 || Player.candidateAngle < Player.aimAngle - 22) {
                                current = current.nextInList[4];
                                continue;
                            }
                        }
                    }
                    if (GameCanvas.isSpecialMode() && Math.abs(current.sweptBounds[3] + current.sweptBounds[1] - (this.sweptBounds[1] + this.sweptBounds[3])) >> 1 >= Drawable.hitTolerance) {
                        current = current.nextInList[4];
                        continue;
                    }
                }
                // Distance is measured from GameCanvas.followTarget, not from this object. For
                // kind 1 while the player is airborne, hangFeetOffset is added to the follow target's
                // y first.
                int dist = (this.kind != 1 || !GameCanvas.player.isOnTargetState()) ? approxDistance(GameCanvas.followTarget.posX - current.posX, GameCanvas.followTarget.posY - current.posY) : approxDistance(GameCanvas.followTarget.posX - current.posX, (GameCanvas.followTarget.posY + Drawable.hangFeetOffset) - current.posY);
                if (closest == null) {
                    closest = current;
                    minDist = dist;
                } else if (current.getTargetPriority() >= closest.getTargetPriority() && (dist < minDist || current.getTargetPriority() > closest.getTargetPriority())) {
                    minDist = dist;
                    closest = current;
                }
            }
            current = current.nextInList[4];
        }
        return closest;
    }

    public final GameObject findNearestAbove() {
        int minDist = 0;
        GameObject closest = null;
        GameObject current = listHeads[4];
        while (current != null) {
            if ((current.kind < 64 && (targetKinds & (1L << current.kind)) != 0L) || (current.kind >= 64 && (targetKindsHigh & (1L << (current.kind - 64))) != 0L)) {
                // Only objects at or above this one and less than maxSideDist away horizontally
                // count.
                if (current.posY > this.posY || Math.abs(current.posX - this.posX) >= Drawable.maxSideDist) {
                    current = current.nextInList[4];
                    continue;
                }
                int dist = this.posY - current.posY;
                if (closest == null) {
                    closest = current;
                    minDist = dist;
                } else if (dist < minDist) {
                    minDist = dist;
                    closest = current;
                }
            }
            current = current.nextInList[4];
        }
        return closest;
    }

    void prepareHitBox() {
        // Recreates scratchRect if it was set to null.
        if (scratchRect == null) {
            scratchRect = new int[4];
        }
        switch (this.kind) {
            case 9:
            case 37:
            case 38:
            case 44:
                // offsetRect's result is not used; these kinds report worldBox as their box.
                offsetRect(this.bounds);
                System.arraycopy(this.worldBox, 0, scratchRect, 0, 4);
                return;
            case 17:
                applyBoxOffset();
                // Kind 17 widens the box by boxPadding on both left and right.
                scratchRect[0] -= Drawable.boxPadding;
                scratchRect[2] += Drawable.boxPadding;
                return;
            case 36:
                computeBodyRect(0, 0, 1, scratchRect);
                offsetRectInPlace(scratchRect);
                return;
            case 51:
                computeFrameRect(0, scratchRect);
                offsetRectInPlace(scratchRect);
                return;
            case 61:
                applyBoxOffset();
                if (Player.shotSprite == this) {
                    // When this is the player's shot, the box grows by half its height above and
                    // below; e.g. top 0 and bottom 1000 become -500 and 1500. scratchStep keeps
                    // that half height.
                    scratchStep = (scratchRect[3] - scratchRect[1]) >> 1;
                    scratchRect[1] -= scratchStep;
                    scratchRect[3] += scratchStep;
                    return;
                }
                return;
            default:
                applyBoxOffset();
                return;
        }
    }

    private void applyBoxOffset() {
        // Without an animator or rectCounts, scratchRect keeps whatever the previous caller wrote.
        if (this.animator != null && this.animator.sheet.rectCounts != null) {
            offsetRectInPlace(computeHitBox(scratchRect));
        }
    }

    final int[] computeHitBox(int[] dest) {
        // Returns null with dest untouched when there is no animator or no animation is selected;
        // otherwise dest needs four slots.
        if (this.animator == null || this.animator.index < 0) {
            return null;
        }
        // The tile entry for the current frame is the animation's row start plus the frame offset.
        int tileIdx = this.animator.sheet.animStarts[this.animator.index] + this.animator.currentFrame;
        int rawTile = this.animator.sheet.entryFrames[tileIdx] & 255;
        // Bits 6–7 of the tile flags become bits 8–9 of the tile number, allowing up to 1024
        // tiles. Each tile owns four entries: x offset, y offset, width, height.
        int encTile = rawTile | ((this.animator.sheet.entryFlags[tileIdx] & 192) << 2);
        int index = encTile << 2;
        int offX;
        int offY;
        int width;
        int height;
        // Without format bit 1024, sizes are read as 8-bit values from byteRects; with it, as
        // 16-bit values from shortRects.
        if ((this.animator.sheet.formatFlags & 1024) == 0) {
            offX = this.animator.sheet.byteRects[index++];
            offY = this.animator.sheet.byteRects[index++];
            width = this.animator.sheet.byteRects[index++] & 255;
            height = this.animator.sheet.byteRects[index] & 255;
        } else {
            offX = this.animator.sheet.shortRects[index++];
            offY = this.animator.sheet.shortRects[index++];
            width = this.animator.sheet.shortRects[index++] & 65535;
            height = this.animator.sheet.shortRects[index] & 65535;
        }
        int yBase = offY + this.animator.sheet.deltaY[tileIdx];
        int xBase = offX + this.animator.sheet.deltaX[tileIdx];
        int x0;
        int y0;
        // the layer's flip flags combined with the tile's own flip bits decide the mirrored side
        if (((this.animator.flags & 1) ^ (this.animator.sheet.entryFlags[tileIdx] & 1)) != 0) {
            // Flipping mirrors the box around 0: with xBase 3 and width 10, the box spans 3..13
            // unflipped and -13..-3 flipped.
            x0 = xBase + width;
        } else {
            x0 = -xBase;
        }
        if (((this.animator.flags & 2) ^ (this.animator.sheet.entryFlags[tileIdx] & 2)) != 0) {
            y0 = yBase + height;
        } else {
            y0 = -yBase;
        }
        // scratchBounds keeps the unscaled box, and the results are shifted left 8 into fixed point;
        // scratchBounds is static, so all objects share it.
        scratchBounds[0] = -x0;
        scratchBounds[1] = -y0;
        scratchBounds[2] = scratchBounds[0] + width;
        scratchBounds[3] = scratchBounds[1] + height;
        dest[0] = scratchBounds[0] << Updatable.scaleShift;
        dest[1] = scratchBounds[1] << Updatable.scaleShift;
        dest[2] = scratchBounds[2] << Updatable.scaleShift;
        dest[3] = scratchBounds[3] << Updatable.scaleShift;
        return dest;
    }

    private boolean hasTypeFlag(int selector) {
        long mask = 0L;
        // Selectors 0 and 2 choose fixed kind masks; any other selector gives an empty mask and
        // returns false.
        switch (selector) {
            case 0:
                mask = 288232856562434816L;
                break;
            case 2:
                mask = 288232856696652546L;
                break;
            default:
                break;
        }
        // Kinds from 64 up test bit kind-64 of the same mask, so kind k and kind k+64 get the same
        // answer.
        if (this.kind < 64) {
            if ((mask & (1L << this.kind)) != 0L) {
                return true;
            }
        } else if ((mask & (1L << (this.kind - 64))) != 0L) {
            return true;
        }
        return false;
    }

    /*
     * Sets up, reacts to and draws one level actor whose behaviour is chosen by its kind code.
     * initState runs once per object: it sets flag bits, sizes stateData for the kind, starts the
     * animator, sends message 3 so onMessage can pick animSetIndex, then loads updateOrder and
     * recomputes bounds. onMessage and onEvent are numeric dispatchers that change flags, speeds,
     * parents and shared GameCanvas or Player values. render and updateRoom run per frame and rely on the
     * stateData and flags that initState prepared. The static fields are shared by every instance, so
     * lookups in one object overwrite lastActor and the cached sizes for all others.
     */

  /**
   * Must run before the per-frame methods, because later code reads the stateData slots it
   * allocates and the flags it sets here.
   */
  public final void initState() {
    if (hasTypeFlag(0)) {
      setFlags(4096);
    }

    if (hasTypeFlag(2)) {
      setFlags(1024);
    }

    switch (kind) {
      case 1:
        // Stage 17 keeps the player's carried-over values. Stage 15 resets everything except the
        // starting lives. With difficulty 1 the player starts with 4 lives; with difficulty 3 it
        // starts with 2.
        if (GameCanvas.stage != 17) {
          if (GameCanvas.stage != 15) {
            Player.lives = 4 - (GameCanvas.difficulty - 1);
          }

          Player.specialCharge = (GameCanvas.difficulty == 1 ? 1500 : 1000);

          Player.specialAmmo = 0;
          Player.savedEnergy = 100;
        }
        GameCanvas.player.maxEnergy = 100;

        // On levels 9 and 11 energy is refilled to the maximum just set, and the saved copy gets
        // the same value.
        if (GameCanvas.level == 9 || GameCanvas.level == 11) {
          Player.savedEnergy = GameCanvas.player.energy = GameCanvas.player.maxEnergy;
        }

        setFlags (8388608);
        break;
      case 5:
        if (stats[8] == 5) {
          stateData = new int[5];
          findTracks();
        } else if (stats[8] == 2) {
          stateData = new int[2];

          computeBoundsByType ();

          // For each flagged object on list 1, its point list is taken relative to its own
          // position. The search looks for a point inside this object's box whose adjoining
          // segment points in the accepted direction.
          for (GameObject shape = listHeads [1]; shape != null; shape = shape.nextInList [1]) {
            if (shape.isShape (2)) {
              short shapeIndex = shape.stats [7];
              int[] points = GameCanvas.shapePoints[shapeIndex];
              if (points.length < 4)
                continue;
              int mask = GameCanvas.shapeTypes[shapeIndex];

              // find the segment of the point list that touches this object's box
              for (int j = 0; j < points.length; j+=2) {
                int x = points [j] + shape.posX;
                int y = points [j + 1] + shape.posY;

                // Point lists whose shapeTypes entry has bit 0x200 set are never matched.
                if ((mask&0x200) == 0 && pointInBox(x , y, offsetRect(bounds))) {

                  // (j + j + 2) >> 2 equals j / 2 for even j, so the delta tested is for the
                  // segment leaving this point; for example j = 4 gives 10 >> 2 = 2. The delta is
                  // wrapped with angleScale - 1 before the range check.
                  if (j != points.length - 2 && isNearHorizontal (GameCanvas.segmentAngles [shape.stats [7]][j + j + 2 >> 2] & GameCanvas.angleScale - 1, 30)) {
                    stateData[0] = shape.key;
                    // stateData keeps the owner's key and the index of the segment's first
                    // point. The break only leaves the point loop, so a later matching object
                    // overwrites these values.
                    stateData[1] = j >> 1;
                    break;
                  }

                  // When the outgoing segment fails, the incoming one is tried: (j + j - 2) >> 2
                  // is j / 2 - 1, so j = 4 tests delta 1 and stores point index 1.
                  if (j != 0 && isNearHorizontal (GameCanvas.segmentAngles [shape.stats [7]][j + j - 2 >> 2] & GameCanvas.angleScale - 1, 30)) {
                    stateData[0] = shape.key;
                    stateData[1] = j - 2 >> 1;
                    break;
                  }
                }
              }
            }
          }
        }
        break;
      case 6:
        stateData = new int[7];
        // Each value is a stats sum shifted left by 8, the same form used for posX and posY. Slot
        // 0 is left at zero.
        stateData[1] = (stats[3] + stats[8]) << Updatable.scaleShift;
        stateData[2] = (stats[3] + stats[12]) << Updatable.scaleShift;
        stateData[3] = (stats[2] + stats[7]) << Updatable.scaleShift;
        stateData[4] = (stats[2] + stats[9]) << Updatable.scaleShift;
        stateData[5] = (stats[2] + stats[11]) << Updatable.scaleShift;
        stateData[6] = (stats[2] + stats[13]) << Updatable.scaleShift;
        setFlags(16777216);
        break;
      case 7:
        // The angle points from the first stats offset pair to the second. Slots 0 to 3 hold both
        // endpoints as absolute positions.
        angle = GameCanvas.atan2Lookup(stats[9] - stats[7], stats[10] - stats[8]);
        stateData = new int[5];
        stateData[0] = posX + (stats[7] << Updatable.scaleShift);
        stateData[1] = posY + (stats[8] << Updatable.scaleShift);
        stateData[2] = posX + (stats[9] << Updatable.scaleShift);
        stateData[3] = posY + (stats[10] << Updatable.scaleShift);
        // Slot 4 is 0 when both endpoints share a y offset and 1 otherwise; events 100 to 102 in
        // onEvent test this value.
        stateData[4] = stats[8] == stats[10]? 0:1;
        break;
      case 9:
        stateData = new int[2];
        break;
      case 13:
        setFlags(16777216);
        break;
      case 14:
        if (GameCanvas.stage != 17) {
          if (GameCanvas.stage != 15) {
            Player.lives = 4 - (GameCanvas.difficulty - 1);
          }

          Player.specialCharge = (GameCanvas.difficulty == 1 ? 1500 : 1000);

          Player.savedEnergy = 100;
        }
        stateData = new int[4];
        break;
      case 16:
        stateData = new int[2];
        break;
      case 18:
        stateData = new int[1];
        break;
      case 21:
        stateData = new int[1];
        setFlags(128);
        break;
      case 24:
        // Runs only when stats exists; stats[9] picks the variant, and any other value leaves
        // stateData null.
        if (stats != null && (!hasFlag(Integer.MIN_VALUE) || stats != null)) {
          if (stats[9] == 0) {
            stateData = new int[1];
          } else if ((stats[9] == 1)||(stats[9] == 2)) {
            stateData = new int[2];
            setFlags(8);
          } else if (stats[9] == 3) {
            stateData = new int[1];
            setFlags(8);
            setFlags(4096);
            setFlags(1024);
          }else if(stats[9] == 4){
            stateData = new int[2];
            setFlags(8);
          }
        }
        break;
      case 25:
        stateData = new int[2];
        break;
      case 27:
        setFlags(8);
        break;
      case 28:
        setFlipped(true);
        stateData = new int[1];
        break;
      case 29:
        stateData = new int[1];
        setFlags(16384);
        setFlags(262144);
        break;
      case 30:
        stateData = new int[2];
        if (stats[7] == 0) {
          setFlags(16384);
        }
        break;
      case 32:
        stateData = new int[2];
        setFlags(8);
        break;
      case 35:
        stateData = new int[1];
        break;
      case 37:
        // The random angle is averaged with quarterAngle or threeQuarterAngle, since + binds before >>. For
        // example, 10 averaged with 100 gives (10 + 100) >> 1 = 55.
        angle = GameCanvas.randomRange(0, GameCanvas.fullAngle);
        if (angle < GameCanvas.halfAngle) {
          angle = angle + GameCanvas.quarterAngle >> 1;
        } else {
          angle = angle + GameCanvas.threeQuarterAngle >> 1;
        }
        break;
      case 43:
        setFlags(16384);
        break;
      case 44:
        // Resets the score and the shared target row, and marks slot 2 empty with -1, before
        // taking kind 45's flag too.
        Player.score = 100;
        GameCanvas.targetY = -1;
        stateData = new int[3];
        stateData[2] = -1;
        // falls through
      case 45:
        setFlags(128);
        break;
      case 47:
        if (stats[11] == 1) {
          setFlags (8);
        }
        break;
      case 51:
        stateData = new int[8];
        break;
      case 53:
        stateData = new int[3];
        // The start position is saved before posY moves down by stats[7] whole units, so slots 1
        // and 2 keep the spot from before the shift.
        stateData[1] = this.posX;
        stateData[2] = this.posY;
        stateData[0] = stats[9];
        this.posY += stats[7] << Updatable.scaleShift;
        setFlags(16384);
        setFlags(128);
        setFlags(262144);
        break;
      case 54:
        setFlags(16384);
        setFlags(262144);
        computeBoundsByType ();
        stateData = new int[3];
        // The width is stored in a static the first time it is nonzero, and every later kind-54
        // object then shares that value.
        if (columnSpacing == 0) {
          columnSpacing = bounds[2]-bounds[0];
        }
        break;
      case 55:
        stateData = new int[4];
        stateData[0] = this.posX + (stats[7] << Updatable.scaleShift);
        stateData[1] = this.posY + (stats[8] << Updatable.scaleShift);
        break;
      case 59:
        stateData = new int[1];
        break;
      case 61:
        stateData = new int[1];
        break;
      case 62:
        setFlags (4096);
        setFlags (1024);
        break;
      case 64:
        setFlags (4096);
        setFlags (1024);
        break;
      case 65:
        stateData = new int[1];
        break;
    }


    // Objects without an animator skip all animation setup. Message 3 must come before
    // setCurrentAction so that animSetIndex is already chosen.
    if (animator != null) {
      animator.setFrame(0);
      animator.frameTime = 0;
      onMessage(3, kind);
      setCurrentAction(state);
    }

    // default updateOrder unless the kind has its own entry
    updateOrder = 50;
    // The pairs array is flat, as kind then time; the first pair whose kind matches sets the
    // updateOrder.
    int count = ActionTimes.pairs.length;
    for (int i = 0; i < count; i+=2) {
      if (ActionTimes.pairs[i] != kind) {
        continue;
      }

      updateOrder = ActionTimes.pairs [i + 1];
      break;
    }

    // Bounds are recomputed last, so they reflect all flags set above, including for kinds that
    // computed them earlier.
    computeBoundsByType();
  }

  /**
   * Code 10 carries an action number, code 3 picks the animation set for the kind, and code 18
   * relays to the parent; other codes do nothing.
   */
  public void onMessage(int type, int param) {
    if (type == 10) {
      switch (param) {
        case -2:
          if (kind == 20) {
            // A kind-20 object creates a kind-61 actor at its own position and keeps it in the
            // shared lastActor.
            lastActor = GameCanvas.createActor(61, 18, posX, posY);
            lastActor.animator.setAnim (3, 1);
            lastActor.computeBoundsByType();
          }
          break;

        case 254:
          // Needs a non-null parent, which onEvent kind 40 links in pairs.
          parent.applyAction(256);
          break;
        case 256:
          // Starts rising only below the stats[3] row, in position units, less riseStartMargin.
          if (posY > (stats[3]<<8)-Drawable.riseStartMargin) {
            setVelocityY(Drawable.riseStartSpeed);
          }
          break;
        case 172:
          return;

        case 174:
          // After the reset, a player whose parent is this object is sent event 35.
          reset ();
          if (GameCanvas.player.parent == this) {
            GameCanvas.player.onEvent(this, 35, 0, 0, 3);
          }
          setFlags (4096);
          break;
        case 260:
          // Actions 260 and 261 set and clear the same bit 8 that initState gives several kinds.
          setFlags ((1<<3));
          break;
        case 261:
          clearFlags ((1<<3));
          break;
        case 287:
          setFlags((1<<12));
          clearFlags((1<<14));
          break;
        case 229:
          // Needs stateData, so the kind must be one that initState allocates it for.
          stateData[0] = GameCanvas.randomRange(stats[10], stats[11]);
          break;
      }
    } else if (type == 3)
      switch (kind) {
        // Kinds not listed keep their previous animSetIndex, which starts at -1.
        case 7:
          animSetIndex = 4;
          break;
        case 12:
          animSetIndex = 5;
          break;
        case 17:
          animSetIndex = 8;
          break;
        case 60:
          animSetIndex = 7;
          break;
        case 24:
          animSetIndex = 12;
          break;
        case 30:
          animSetIndex = 18;
          break;
        case 29:
          animSetIndex = 19;
          break;
        case 35:
          animSetIndex = 20;
          break;
        case 36:
          animSetIndex = 24;
          break;
        case 39:
          animSetIndex = 25;
          break;
        case 42:
          animSetIndex = 26;
          break;
      }
      else if (type == 18)
        switch (param) {
          case 254:
            parent.applyAction(257);
            break;
        }
  }

  public void onEvent(GameObject sender, int type, int x, int y, int dmg) {
    if (type == 0) {
      switch (kind) {
        case 15:
          GameCanvas.player.onEvent(this, 36, 0, 0, 0);
          break;
        case 30:
          // Only variant 1 reacts; initState gives flag 16384 to the stats[7] == 0 variant
          // instead.
          if (stats[7] == 1) {
            animator.setAnim(2,1);
            applyAction(254);
            break;
          }
          break;
        case 39:
          // State 283 marks this as already triggered, so repeated touches do nothing. The objects
          // keyed by stats[7] to stats[9] then get action 287, and the one keyed by stats[10] gets
          // 291.
          if (state == 283) {
            return;
          }

          applyAction(283);
          for (int k = 0; k < 3; k++) {
            if (stats[7+k]>0) {
              // Each nonzero key is expected to resolve to an object, since the result is used
              // without a null check.
              lastActor = GameCanvas.findObjectByKey (stats[7+k]);
              lastActor.applyAction(287);
            }
          }

          if (stats[10]>0) {
            lastActor = GameCanvas.findObjectByKey (stats[10]);
            lastActor.applyAction(291);
          }


          break;
        case 40:
          if (state == 277) {
            applyAction(278);
            // The two objects become each other's parent. The countdown in milliseconds drops by
            // 10 units per difficulty step above 1; for example, stats[7] = 60 at difficulty 2
            // gives 50 * 1000 = 50000.
            this.parent = sender;
            sender.parent = this;
            Ship.flightTimeMax = (stats[7]-10*(GameCanvas.difficulty-1))*1000;
          }
          break;
        case 58:
          // release a carried kind-59 object when the player touches it
          if (sender == GameCanvas.player && this.parent != null && this.parent.kind == 59) {
            this.parent.speedX = Drawable.releaseSpeedX;
            this.parent.parent = null;
            this.parent = null;
            setFlags(1024);
          }
          if (hasFlag(1024)) {
            // The speed is doubled and turned by the sender's facing, and only while flag 1024 is
            // still set; the flag is cleared right after.
            speedX = sender.applyFlip(Drawable.knockbackSpeedX << 1);
            speedY = Drawable.knockbackSpeedY << 1;
          }
          animator.flags |= 2;
          clearFlags(1024);
          setFlags(4096);
          break;
        case 60:
          if (sender != null && hasFlag(1024)) {
            if (sender.kind == 1) {
              // A player on the right knocks it left and plays animation 5. Otherwise action 1
              // bounces it away. A kind-17 sender sends notification 21 and lifts it instead.
              if (sender.posX > posX) {
                clearFlags(1024);
                speedX = -Drawable.knockbackSpeedX;
                speedY = Drawable.knockbackSpeedY;
                animator.setAnim(5, -1);
              } else {
                applyAction(1);
                speedX = Drawable.bounceSpeedX;
              }
            } else if (sender.kind == 17) {
              GameCanvas.playSound(0, 21);
              applyAction(4);
              speedY = Drawable.bounceSpeedY;
              clearFlags(1024);
            }
          }
          break;
        default:
          break;
      }
    }else if (type == 7) {
      if (kind == 11) {
        applyAction(0);

        // Focus is released only if this object holds it, and the camera goes back to mode 2.
        if (GameCanvas.focusTarget == this) {
          onEvent(this, 20, 0, 0, 0);
          GameCanvas.focusTarget = null;
          GameCanvas.cameraMode = 2;
        }
      } else if (kind == 5) {
        return;
      }
    } else if (type == 4) {
      // collisions are ignored here
    }else if (type == 100) {
      // Thrust runs only for a kind-7 path whose endpoints differ in y; event 101 keeps the same
      // angle with a limit of 0.
      if (stateData[4] == 1) {
        setThrust(Drawable.pathSpeed,Drawable.pathAccel,angle);
      }
    }else if (type == 101) {
      if (stateData[4] == 1) {
        setThrust(Drawable.pathSpeed,0,angle);
      }
    }else if (type == 102) {
      // Applies only to level paths, and only while no target is locked. The launch uses the
      // player's facing for the speeds and the sender's facing for the angle.
      if (stateData[4] == 0 && Player.lockedTarget == null) {
        applyAction(173);
        angle = sender.isFlipped() ? Renderable.LAUNCH_ANGLE_FLIPPED : Renderable.LAUNCH_ANGLE;
        speedX = -GameCanvas.player.applyFlip(Drawable.launchSpeedX);
        accelX = GameCanvas.player.applyFlip(Drawable.launchAccelX);
      }
    }
    else if (type == 8 && kind == 55) {
      GameObject other = listHeads [1];

      clearList (2);

      // the next link is read before the current object may change its list
      for (; other != null; other = lastActor) {
        lastActor = other.nextInList [1];

        // Only kind-54 objects with the sign bit set get action -2.
        if (other.kind == 54 && (other.flags & (1 << 31)) != 0) {
          other.applyAction(-2);
        }
      }
    }
  }

  /**
   * In high-res mode the depth-scaled path is used. Otherwise objects are drawn at their screen
   * position, with text for kind 5 and the front tiles while the player is behind them.
   */
  public void render() {
    if (GameCanvas.highRes) {
      if (animator != null) {
        switch (kind) {
          case 14:
            if (state == 215 || state == 212 || state == 214 || state == 213) {
              // States 212 to 215 of kind 14 follow the screen position; all other states move by
              // velocity.
              updateScreenPosition();
            }else{
              updateDepthScreenPosition();
            }
            animator.draw();
            break;
          case 61:
            updateDepthScreenPosition();
            animator.draw();
            break;
          default:
            updateDepthScreenPosition();

            // depth-based scale, 256 means full size
            int zoom;
            // The scale is the distance below the view top divided by 320. A result below 1 draws
            // nothing, and 256 or more draws normally. For example, a distance of 32000 gives 100,
            // drawn at 100 / 256 size.
            if ((zoom = (posY - GameCanvas.viewBounds [1]) / 320) >= 1) {
              if(zoom >= 256){
                animator.draw();
              }else{

                // scratchBounds gets the frame's offsets, which are scaled by the same factor so the
                // scaled image stays anchored where the full-size one would be.
                animator.sheet.animBounds(scratchBounds, animator.index, 0, 0, 0);

                GameCanvas.renderScaledSprite(kind, animator.sheet, animator.index, animator.currentFrame, animator.x, animator.y, animator.flags, zoom);

                if (GameCanvas.scaledSize[0] != 0 && GameCanvas.scaledSize[1] != 0) {
                  int imgScaledX = scratchBounds[0] * zoom / 256;
                  int imgScaledY = scratchBounds[1] * zoom / 256;

                  // When animator flag bit 1 is set the image is mirrored, so the scaled offset is
                  // subtracted and the width taken off to keep the right edge in place.
                  if ((animator.flags & 1) == 0) {
                    GameCanvas.drawRgbPixels(GameCanvas.graphics, GameCanvas.scaledPixels, 0, GameCanvas.scaledSize[0], animator.x + imgScaledX, animator.y + imgScaledY, GameCanvas.scaledSize[0], GameCanvas.scaledSize[1], true, true, 0);
                  } else {
                    GameCanvas.drawRgbPixels(GameCanvas.graphics, GameCanvas.scaledPixels, 0, GameCanvas.scaledSize[0], animator.x - imgScaledX - GameCanvas.scaledSize[0], animator.y + imgScaledY, GameCanvas.scaledSize[0], GameCanvas.scaledSize[1], true, true, 0);
                  }
                }
              }
            }
            break;
        }
      }
    } else {
      if (kind == 5) {
        if (stats[8] == 12 && state == 1) {
          GameCanvas.fonts [1].drawText (GameCanvas.graphics, GameCanvas.creditsText, GameCanvas.textLayout, 120, GameCanvas.creditsY, 0, 999, 17, -1);
        }
        if (stats[8] == 14) {
          if (state==1) {
            // blinking text
            if (GameCanvas.frameCounter % 10 < 5) {
              GameCanvas.drawCenteredText(GameCanvas.getString(letterStringId).toUpperCase(), 0, 120, 160, state);
              letterSteps++;
            }
          }else if (state==3) {
            GameCanvas.drawCenteredText(GameCanvas.getString(letterStringId).toUpperCase(), 0, 120, 160, state);
          }
        }
        return;
      }
      if (kind == 61&&animator.sheet==GameCanvas.sprites[45]) {
        if (GameCanvas.level == 2 || GameCanvas.level == 3) {
          animator.sheet.setSpriteState(1);
        }else if (GameCanvas.level == 5 || GameCanvas.level == 6) {
          animator.sheet.setSpriteState(2);
        }
      }
      // Flag 8 hides the object: the player's blink, hidden emitters, objects ended by -2.
      if (animator != null && (flags & 8) == 0) {
        updateScreenPosition();
        animator.draw();
        if (kind == 1&&Player.behindTiles) {
          drawFrontTiles (GameCanvas.graphics);
        }
        if (animator.sheet==GameCanvas.sprites[45]&&Player.behindTiles) {
          drawFrontTiles (GameCanvas.graphics);
        }
      }
    }
  }

  private void drawFrontTiles(Graphics graphics) {
    animator.sheet.getFrameBounds (scratchBounds, animator.index, animator.currentFrame, GameCanvas.fixedToInt (this.posX), GameCanvas.fixedToInt (this.posY), animator.flags);

    scratchBounds[2] = frontZoneRight;
    scratchBounds[0] = frontZoneLeft;
    scratchBounds[1] = frontZoneTop;
    scratchBounds[3] = frontZoneBottom;

    // bounds snapped to the 20 pixel tile grid
    int startX = scratchBounds[0] - scratchBounds[0] % 20;
    int startY = scratchBounds[1] - scratchBounds[1] % 20;
    int endX = (scratchBounds[2] + 20) - (scratchBounds[2] + 20) % 20;
    int endY = (scratchBounds[3] + 20) - (scratchBounds[3] + 20) % 20;
    int tileIndex = -1;

    for (int x = startX; x < endX; x+=20) {
      for (int y = startY; y < endY; y+=20) {
        tileIndex = GameCanvas.tileIndexAt (x, y);

        // Layers 2 and 3 are redrawn only over tiles whose index is above 0.
        if (tileIndex > 0) {
          GameCanvas.drawTile(graphics, 2, x, y);
          GameCanvas.drawTile(graphics, 3, x, y);
        }
      }
    }
  }


  /**
   * High-res mode orders by depth. Otherwise flag 8388608, which initState sets for kind 1, puts
   * the object on top at 100, and flag 16777216 (kinds 6 and 13) puts it at the bottom at 0.
   */
  private int getDrawPriority() {
    if (GameCanvas.highRes) {
      return posY;
    }

    if (hasFlag (8388608)) {
      return 100;
    } else if (hasFlag (16777216)) {
      return 0;
    } else if (kind == 33 && animator.currentFrame == 0) {
      return 49;
    } else if (kind == 30) {
      return 49;
    } else if (kind == 29) {
      return 48;
    } else if (kind == 53) {
      return 48;
    }else if (kind == 36) {
      return 101;
    }
    return 50;
  }

  /**
   * Kind 47 returns 48 or 49 depending on stats[11], the same value that decides its flag 8 in
   * initState.
   */
  private int getTargetPriority() {
    if (kind == 41) {
      return 49;
    } else if (kind == 47) {
      if (stats[11] == 0) {
        return 48;
      }else{
        return 49;
      }
    }
    return 50;
  }

  public final void updateRoom() {
    // Only objects with flag 0x2000000 take part. followTarget must be a Player for the cast in
    // state 0.
    if ((flags & 0x2000000) == 0) {
      return;
    }

    short actorType = stats[8];

    switch (state) {
      case 0:
        if ((((Player) GameCanvas.followTarget).flags & (1 << 30)) == 0 && isFollowTargetInside() && GameCanvas.followTarget.posY >= worldBox[1]) {

          // Any earlier focus holder is sent action 0 and released before this object takes over
          // and enters state 209.
          if (GameCanvas.focusTarget != null) {
            GameCanvas.focusTarget.applyAction(0);
            GameCanvas.focusTarget = null;
            GameCanvas.cameraMode = 2;
          }

          GameCanvas.focusTarget = this;
          state = 209;
          onEvent(this, 19, 0, 0, 0);
        }
        break;
      case 209:
        // Subtype 4 keeps the focus even when isFollowTargetInside fails.
        if (actorType == 4 || isFollowTargetInside()) {
          // scroll the camera, clamped to the sides selected in scrollFlags
          short scrollFlags = stats[12];
          int[] objectBounds = offsetRect(bounds);
          GameCanvas.updateCameraTarget();
          // After the camera update, the scroll moves each frame by the stats[9] and stats[10]
          // step. Each scrollFlags bit then clamps one side to this object's bounds.
          GameCanvas.scrollX += stats[9];
          GameCanvas.scrollY += stats[10];

          if ((scrollFlags & 1) != 0 && GameCanvas.scrollX < GameCanvas.fixedToInt(objectBounds[0])) {
            GameCanvas.scrollX = GameCanvas.fixedToInt(objectBounds[0]);
          }

          // The right clamp keeps scrollX + 240 at or below the right bound; for example, a bound
          // of 1000 caps scrollX at 760.
          if ((scrollFlags & 4) != 0 && GameCanvas.scrollX > GameCanvas.fixedToInt(objectBounds[2]) - 240) {
            GameCanvas.scrollX = GameCanvas.fixedToInt(objectBounds[2]) - 240;
          }

          if ((scrollFlags & 2) != 0 && GameCanvas.scrollY < GameCanvas.fixedToInt(objectBounds[1])) {
            GameCanvas.scrollY = GameCanvas.fixedToInt(objectBounds[1]);
          }

          if ((scrollFlags & 8) != 0 && GameCanvas.scrollY > GameCanvas.fixedToInt(objectBounds[3]) - 320) {
            GameCanvas.scrollY = GameCanvas.fixedToInt(objectBounds[3]) - 320;

          }
        }else{
          // When the condition fails, the focus is given up only if this object held it, and
          // action 0 then returns it to waiting.
          if (GameCanvas.focusTarget == this) {
            GameCanvas.focusTarget = null;
            GameCanvas.cameraMode = 2;
            onEvent(this, 20, 0, 0, 0);
          }
          applyAction(0);
        }
        break;
    }
  }

    // Per-state update routines of a game object (enemy and boss behaviour), plus the helpers they call.

    /**
     * Returns true when the horizontal distance to the player is at most range, in posX units and
     * inclusive, so a range of 0 matches only the exact same posX.
     */
    public final boolean isNearPlayerX(int range) {
        if (Math.abs(posX - GameCanvas.player.posX) <= range) {
            return true;
        }
        return false;
    }

    private void updateEmitter() {
        // Objects carrying the top flag bit but no stats take a short path: outside state 241, and
        // in states 239 or -2 only after the animator age passes half the current frame step, they
        // look for a target and apply action -2 when the target has kind 31.
        if (hasFlag(Integer.MIN_VALUE) && stats == null) {
            if (state != 241) {
                if ((state == 239 || state == -2) && this.animator.progress > this.animator.sheet.durationOf(this.animator.startedAnim) / 2) {
                    return;
                }
                targetKinds = 2147483650L;
                if ((lastActor = findAttackTarget(5 * GameCanvas.difficulty)) != null && lastActor.kind == 31) {
                    // A parent of kind 24 gets action -2 along with this object.
                    if (parent != null && parent.kind == 24) {
                        parent.applyAction(-2);
                    }
                    applyAction(-2);
                }
            }
            return;
        }
        // A child of a kind-32 parent applies action -2 once isOutOfView(40) holds, then still
        // runs its stats[9] pattern this frame.
        if (parent != null && parent.kind == 32 && isOutOfView(40)) {
            applyAction(-2);
        }
        // stats[9] selects one of five timed patterns; any other value does nothing.
        switch (stats[9]) {
            case 0:
                {
                    // Pattern 0 searches for a target every frame, then waits in state 229 until
                    // stateData[0], which must already hold the delay, counts down to zero and
                    // moves to 230.
                    targetKinds = 2147483650L;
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
                    (lastActor = GameCanvas.createActor(24, 24, this.posX + (stateData[1] << Updatable.scaleShift), this.posY)).applyAction(239);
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
                    int edgeX = (stats[7] << Updatable.scaleShift) + this.posX;
                    if (playerX > Math.min(edgeX, this.posX)) {
                        if (playerX < Math.max(edgeX, this.posX) && GameCanvas.player.posY < this.posY && GameCanvas.player.posY > this.posY - Drawable.triggerHeight) {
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
                        (lastActor = GameCanvas.createActor(24, 24, this.posX + ((stats[7] >> 1) << Updatable.scaleShift) - Drawable.volleyOffsetX, this.posY + (stateData[1] << Updatable.scaleShift)))
                                .applyAction(239);
                        stateData[0] = stats[10];
                        (lastActor = GameCanvas.createActor(24, 24, this.posX + ((stats[7] >> 1) << Updatable.scaleShift) + Drawable.volleyOffsetX, this.posY + (stateData[1] << Updatable.scaleShift)))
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
                    int edgeX = (stats[7] << Updatable.scaleShift) + this.posX;
                    check: {
                        if (playerX > Math.min(edgeX, this.posX)) {
                            if (playerX < Math.max(edgeX, this.posX)) {
                                int playerY = GameCanvas.player.posY;
                                int edgeY = (stats[8] << Updatable.scaleShift) + this.posY;
                                if (playerY > Math.min(edgeY, this.posY)) {
                                    if (playerY < Math.max(edgeY, this.posY)) {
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
                    (lastActor = GameCanvas.createActor(24, 24, this.posX, this.posY)).applyAction(241);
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
                        (lastActor = GameCanvas.createActor(24, 24, this.posX, this.posY)).applyAction(239);
                        lastActor.parent = this;
                        stateData[0] = stats[10];
                    }
                    // The charge ends when isOnGround and tryNextSegment both return false; flag 1024
                    // stays cleared until the reset in 236.
                    if (!isOnGround() && !tryNextSegment()) {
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
                        (lastActor = GameCanvas.createActor(24, 24, this.posX, this.posY)).applyAction(239);
                        lastActor.parent = this;
                        stateData[0] = stats[10];
                    }
                    // Once isOutOfView(0) holds, the object goes back to its stats[2], stats[3]
                    // start and to waiting state 233.
                    if (isOutOfView(0)) {
                        applyAction(233);
                        this.posX = stats[2] << Updatable.scaleShift;
                        this.posY = stats[3] << Updatable.scaleShift;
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
                        (lastActor = GameCanvas.createActor(24, 24, this.posX, this.posY - (stateData[1] % 2 == 1 ? Drawable.shotOffsetY : 0))).setFlipped(flipped);
                        lastActor.applyAction(heavy != 0 ? 240 : 239);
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
                    // Launch starts only while no other launch holds launchActive and isPlayerInside
                    // succeeds; stateData[0] then acts as a spawned-once marker.
                    if (!launchActive && isPlayerInside()) {
                        applyAction(261);
                        stateData[0] = 0;
                        launchActive = true;
                        return;
                    }
                    break;
                }
            case 261:
                {
                    computeFrameRect(0, scratchRect);
                    offsetRectInPlace(scratchRect);
                    // Spawns a single descending actor at the transformed rectangle's corner,
                    // retrying on later frames while the rectangle has scratchRect[0] equal to
                    // scratchRect[2].
                    if (stateData[0] == 0 && scratchRect[0] != scratchRect[2]) {
                        (lastActor = GameCanvas.createActor(62, 34, scratchRect[0], scratchRect[1])).animator.setAnim(3, -1);
                        lastActor.applyAction(264);
                        lastActor.speedY = Drawable.launchSpeedY;
                        lastActor.computeBoundsByType();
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
                if (isOnGround()) {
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
                (lastActor = GameCanvas.createActor(61, 14, posX, posY - (bounds[3] - bounds[1] >> 1))).animator.setAnim(0, 1);
                applyAction(-2);
                (lastActor = GameCanvas.createActor(63, -1, posX, posY)).setFlags(128);
                lastActor.stateData = new int[4];
                lastActor.applyAction(270);
                GameCanvas.queueSound(12);
                break;
            default:
                break;
        }
    }

    private void updateRockfall() {
        switch (state) {
            case 269:
                // stateData[1] gathers elapsed milliseconds and is zeroed after each spawn, so
                // time past 150 ms is dropped; stateData[2] is the column X and stateData[3] its
                // height so far.
                stateData[1] += GameCanvas.elapsedMs;
                if (stateData[1] > 150) {
                    (lastActor = GameCanvas.createActor(64, 34, stateData[2], GameCanvas.viewTop << Updatable.scaleShift)).animator.setAnim(2, -1);
                    lastActor.computeBoundsByType();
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
                    // Even waves start 240 << 8 to the right of viewLeft << 8 and move left, while
                    // odd waves start at viewLeft << 8 and move right.
                    stateData[2] = GameCanvas.viewLeft << Updatable.scaleShift;
                    if (stateData[0] % 2 == 0) {
                        stateData[2] += 240 << Updatable.scaleShift;
                    }
                    stateData[3] = 0;
                    applyAction(269);
                    return;
                }
            case 271:
                if (age >= 3000) {
                    applyAction(-2);
                    // Clearing launchActive here lets a waiting updateLaunch object in state 260 start
                    // the next launch.
                    launchActive = false;
                }
                break;
            default:
                break;
        }
    }

    private void updateFallingRock() {
        switch (state) {
            case 0:
                {
                    // State 0 only searches for a target; the move to 274 comes from outside this
                    // routine.
                    targetKinds = 2147483650L;
                    findAttackTarget(5 * GameCanvas.difficulty);
                    return;
                }
            case 274:
                (lastActor = GameCanvas.createActor(61, 14, posX, posY)).animator.setAnim(0, 1);
                applyAction(-2);
                GameCanvas.queueSound(12);
                break;
            default:
                break;
        }
    }

    private void updateRefuelPad() {
        switch (state) {
            case 0:
                applyAction(277);
                break;
            case 278:
                {
                    this.parent.applyAction(158);
                    // The cast throws ClassCastException unless the parent is a Ship.
                    GameObject ship = (Ship) this.parent;
                    // Aligns the parent's transformed rectangle centre with the centre of this
                    // object's bounds; for bounds -10, -20, 10, 0 the target is posX and posY -
                    // 10.
                    int centerX = posX + (bounds[0] + bounds[2] >> 1);
                    int centerY = posY + (bounds[1] + bounds[3] >> 1);
                    ship.computeBodyRect(0, 0, 1, scratchBounds);
                    ship.setPosition(centerX - (scratchBounds[0] + scratchBounds[2] >> 1), centerY - (scratchBounds[1] + scratchBounds[3] >> 1));
                    break;
                }
            case 279:
                (lastActor = GameCanvas.createActor(61, 14, posX, posY)).animator.setAnim(0, 1);
                applyAction(-2);
                GameCanvas.queueSound(12);
                break;
            default:
                break;
        }
        // Runs every frame whatever the state, including the frame on which 279 applies action -2.
        Ship.spawnEffect(posX + Drawable.dockTrailOffsetX, posY + Drawable.dockTrailOffsetY);
    }

    private void updateDroppingWall() {
        switch (state) {
            case 0:
                applyAction(286);
                return;
            case 287:
                // Leaves through action -2 once isOutOfView(0) holds; the step from 286 to 287 is
                // made outside this routine.
                if (isOutOfView(0)) {
                    applyAction(-2);
                }
                break;
            default:
                break;
        }
    }

    private void updateGrabber() {
        switch (state) {
            case 0:
                applyAction(290);
                setFlags(4096);
                setFlags(1024);
                snapToGround();
                break;
            case 291:
                applyAction(292);
                // Moves left at Drawable.conveyorSpeed until it reaches the stop column stats[2] +
                // stats[7] while isOnGround holds.
                speedX = -Drawable.conveyorSpeed;
                break;
            case 292:
                {
                    if (isOnGround() && posX <= (stats[2] + stats[7]) << Updatable.scaleShift) {
                        applyAction(293);
                        (lastActor = GameCanvas.createActor(61, 20, posX, posY + (bounds[1] << 1))).animator.setAnim(8, -1);
                        lastActor.clearFlags(4096);
                        parent = lastActor;
                        reset();
                    }
                    break;
                }
            case 293:
                // The player is caught only when the rectangles meet, the player has no target and
                // speedY is positive; the helper gets action -2 and the player and this object
                // then become each other's parent.
                if (overlaps(GameCanvas.player.sweptBounds, sweptBounds) && !GameCanvas.player.isOnGround() && GameCanvas.player.speedY > 0) {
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
                    if (posX <= (stats[2] + stats[8]) << Updatable.scaleShift) {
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
                if (isOutOfView(0)) {
                    applyAction(291);
                    setFlipped(false);
                    posX = stats[2] << Updatable.scaleShift;
                    posY = stats[3] << Updatable.scaleShift;
                    snapToGround();
                }
                break;
            case 296:
                if (isOutOfView(0)) {
                    applyAction(291);
                    setFlipped(false);
                    posX = stats[2] << Updatable.scaleShift;
                    posY = stats[3] << Updatable.scaleShift;
                    snapToGround();
                }
                break;
            default:
                break;
        }
        if (state == 295) {
            // While in 295 the object searches with a fixed radius of 50 after its own targetKinds
            // preset.
            targetKinds = 2199023255552L;
            findAttackTarget(50);
        }
    }

    private void updateOrbitingPlatform() {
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
                // Boss.leftFacingStop.
                if (parent.state != 181 && parent.state != 182 && parent.stateData[7] == 0) {
                    parent.applyAction(181);
                    parent.setFlipped(parent.stateData[2] == Boss.leftFacingStop);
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
            columnSpeed = Drawable.scrollStartSpeed;
            for (int x = stateData[0] - (240 << Updatable.scaleShift); x < stateData[0]; x += columnSpacing) {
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
        if ((columnSpeed += 15) > Drawable.scrollMaxSpeed) {
            columnSpeed = Drawable.scrollMaxSpeed;
        }
    }

    private void spawnAt(int x, int y, boolean initialFill) {
        int variant;
        // The first columnVariants.length columns take their variant from it; later ones alternate
        // in pairs through stateData[2] / 2 % 2, so 10 and 11 give 1 and 12 gives 0.
        if (stateData[2] < columnVariants.length) {
            variant = columnVariants[stateData[2]];
        } else {
            variant = stateData[2] / 2 % 2;
        }
        (lastActor = GameCanvas.createActor(54, 47, x, y)).animator.setAnim(variant == 0 ? 1 : 2, 1);
        lastActor.setVelocityX(-columnSpeed);
        lastActor.computeBoundsByType();
        lastActor.parent = this;
        lastActor.stateData = new int[3];
        lastActor.stateData[1] = y;
        lastActor.stateData[2] = variant;
        // Phase stateData[0] starts at age % 4100 for the first column; a column made during the
        // initial fill gets the previous column's phase plus 150, and a later one gets that phase
        // plus that column's age.
        lastActor.stateData[0] = age % 4100;
        if (parent != null) {
            if (initialFill) {
                lastActor.stateData[0] = parent.stateData[0] + 150;
            } else {
                lastActor.stateData[0] = parent.stateData[0] + parent.age;
            }
        }
        if (lastActor != null) {
            parent = lastActor;
        }
        stateData[2]++;
    }

    final void queueCollisions() {
        GameObject target;
        int contactSides;
        // First tests the object found by prevGroundKey with this object's prevSegment value, then every
        // member of list 3 with -1; a zero contact-sides value means no collision test.
        if (prevGroundKey > 0 && (target = GameCanvas.findObjectByKey(prevGroundKey)) != null && (contactSides = getContactSides(target)) != 0 && target != this) {
            tryCollideWith(target, contactSides, prevSegment);
        }
        for (GameObject other = listHeads[3]; other != null; other = other.nextInList[3]) {
            int otherCode;
            if ((otherCode = getContactSides(other)) != 0 && other != this) {
                tryCollideWith(other, otherCode, -1);
            }
        }
    }

    private static boolean isNearHorizontal(int angle, int unused) {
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

    private void findTracks() {
        computeBoundsByType();
        for (GameObject platform = listHeads[1]; platform != null; platform = platform.nextInList[1]) {
            if (platform.isShape(2)) {
                short shapeIndex = platform.stats[7];
                int[] points;
                // Shape points are x, y pairs; a table with fewer than four entries is skipped.
                if ((points = GameCanvas.shapePoints[shapeIndex]).length < 4) {
                    continue;
                }
                int typeBits;
                if (((typeBits = GameCanvas.shapeTypes[shapeIndex]) & 0x60) != 0) {
                    for (int point = 0; point < points.length; point += 2) {
                        // The first point inside this object's offset bounds is recorded as the
                        // platform key and segment index max(0, point / 2 - 1), so point 4 gives
                        // 1 and points 0 or 2 give 0.
                        if (pointInBox(points[point] + platform.posX, points[point + 1] + platform.posY, offsetRect(bounds))) {
                            // With bit 0x20 set the hit goes to stateData[0] and [1] and clears
                            // platform flag 131072; with only bit 0x40 set it goes to stateData[2]
                            // and [3] and sets the flag.
                            if ((typeBits & 0x20) != 0) {
                                stateData[0] = platform.key;
                                stateData[1] = Math.max(0, (point >> 1) - 1);
                                platform.clearFlags(131072);
                                break;
                            }
                            stateData[2] = platform.key;
                            stateData[3] = Math.max(0, (point >> 1) - 1);
                            platform.setFlags(131072);
                            break;
                        }
                    }
                }
            }
        }
    }

    public final void snapToSegment(int shapeKey, int slot) {
        GameObject target;
        if ((target = findByKey(shapeKey, 1)) == null) {
            return;
        }
        short shapeIndex = target.stats[7];
        // Drops the low four bits of the shapeTypes entry and adds 0x8000 and 8; an entry of
        // 0x63 gives 0x8068.
        int collisionFlags = (0x8000 | GameCanvas.shapeTypes[shapeIndex] & ~0xf) | 8;
        applyCollision(target.key, collisionFlags, slot);
        // Position and displacement change before refreshBounds, so tryCollisionSlot sees the updated
        // bounds.
        posY -= 10240;
        moveX = 0;
        moveY += 20480;
        refreshBounds();
        tryCollisionSlot(this, target, slot);
        applyMotion();
    }

    private int getContactSides(GameObject other) {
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
        // Any object with flag 1024 gets code 13 against shape objects unless the kind-1
        // flag-16384 rule has already returned 0.
        if (hasFlag(1024) && other.isShape(2)) {
            return 13;
        }
        return 0;
    }

    /*
     * Game entity with position, displacement and collision box handling.
     */

    /**
     * Resolves all queued collisions for this entity, walking the queue
     * forwards and then backwards.
     *
     * @return true if a slot collision ended the resolution
     */
    final boolean resolveQueuedCollisions() {
        // The first pass walks forward from 0 and ends with idx equal to contactKeyCount. The
        // decrement then moves idx to the last entry, and the negated step walks back down to 0,
        // so every entry is visited twice. With 3 entries the order is 0, 1, 2, 2, 1, 0, and the
        // loop ends at -1.
        int step = 1;
        int idx = 0;
        for (int pass = 0; pass < 2; pass++) {
            while (idx >= 0 && idx < contactKeyCount) {
                // The arithmetic shift yields the key. The low 16 bits hold the flags, and for
                // 0x8000 entries their low five bits also hold the segment slot.
                int objId = contactKeys[idx] >> 16;
                int entryFlags = contactKeys[idx] & 0xFFFF;
                GameObject target;
                // Entries whose object can no longer be found are skipped but left in the buffer.
                if ((target = GameCanvas.findObjectByKey(objId)) == null) {
                    idx += step;
                    continue;
                }
                // Both boxes are the stretched world boxes, so an entry is handled only if the
                // pair still overlaps after the resolutions earlier in the walk.
                if (nonEmptyBoxesOverlap(sweptBounds, target.sweptBounds)) {
                    // Bit 0x8000 marks shape-segment entries queued by tryBounds. The first slot
                    // that resolves ends the whole resolution with true.
                    if ((entryFlags & 0x8000) != 0) {
                        if (tryCollisionSlot(this, target, contactKeys[idx] & 0x1F)) {
                            return true;
                        }
                    } else if ((entryFlags & 0x2000) != 0) {
                        // Relative displacement of this object against the target: dx compares the
                        // X displacements and dy the Y displacements.
                        int dx = this.moveX - target.moveX;
                        int dy = this.moveY - target.moveY;
                        int xHit = 0;
                        int yHit = 0;
                        int contactBits = 0;
                        // xDir selects this object's leading X edge: index 2 (maxX) when moving
                        // right relative to the target, otherwise 0 (minX). yDir does the same for
                        // Y, using 3 (maxY) or 1 (minY).
                        int xDir = ((dx >= 0) ? 2 : 0);
                        int yDir = ((dy >= 0) ? 3 : 1);
                        if (dy != 0 && (entryFlags & 0xA | 0x600) != 0) {
                            // Gap from this object's leading Y edge to the facing edge of the
                            // target's box (4 - yDir turns 3 into 1 and 1 into 3), minus one unit.
                            // For example, moving down with a target top of 1000 and a bottom of
                            // 990 gives 10 + DIR_SIGNS[3] = 9, so this object stops one unit
                            // short.
                            yHit = target.sweptBounds[4 - yDir]
                                    - (this.posY + this.bounds[yDir])
                                    + DIR_SIGNS[yDir];
                            // A vertical contact is chosen when the relative move, or the target's
                            // own Y displacement, reaches at least the gap. 0x202 is used for
                            // moving down and 0x408 for moving up.
                            if (Math.abs(dy) >= Math.abs(yHit) || Math.abs(target.moveY) >= Math.abs(yHit)) {
                                contactBits = (dy >= 0) ? 0x202 : 0x408;
                            }
                        }
                        if (dx != 0 && (entryFlags & 0x5 | 0x1800) != 0) {
                            // Same gap for X, where 2 - xDir picks the opposite edge. Moving right
                            // with a target minX of 500 and a maxX of 480 gives 20 + DIR_SIGNS[2]
                            // = 19.
                            xHit = target.sweptBounds[2 - xDir]
                                    - (this.posX + this.bounds[xDir])
                                    + DIR_SIGNS[xDir];
                            int sideContact = 0;
                            // A move shorter than the gap records a side contact only when no
                            // vertical contact was chosen and this object lies on the side the gap
                            // points to. A move that reaches the gap always records it.
                            if (Math.abs(dx) < Math.abs(xHit) && Math.abs(target.moveX) < Math.abs(xHit)) {
                                if ((contactBits & 0xA) == 0 && GameCanvas.sameSign(this.posX - target.posX, xHit)) {
                                    sideContact = 1;
                                }
                            } else {
                                sideContact = 1;
                            }
                            if (sideContact != 0) {
                                // The target's flag 1 decides which edge direction counts as
                                // contact 0x1001 and which as 0x804.
                                if (target.hasFlag(1) ? xDir == 0 : xDir == 2) {
                                    contactBits |= 0x1001;
                                } else {
                                    contactBits |= 0x804;
                                }
                            }
                        }
                        // Only contacts allowed by the queued flags count. A vertical clamp takes
                        // priority, and only one axis is ever clamped.
                        int combined = entryFlags & contactBits;
                        int newX = this.moveX;
                        int newY = this.moveY;
                        if ((combined & 0xA) != 0)
                            newY = yHit;
                        else if ((combined & 0x5) != 0)
                            newX = xHit;
                        // The box is rebuilt with the candidate displacement before
                        // respondToContact, so the interaction sees the clamped position.
                        computeBounds(newX, newY, false);
                        // For reporting, the side bits are rewritten relative to this object's flip
                        // state. 0xFFFFFFFA clears bits 0 and 2, then bit 1 is set for a move
                        // toward minX (toward maxX when flipped) and bit 4 otherwise.
                        if ((combined & 0x5) != 0) {
                            int masked = combined & 0xFFFFFFFA;
                            if (isFlipped()) {
                                if (xDir == 2) {
                                    combined = masked | 0x1;
                                } else {
                                    combined = masked | 0x4;
                                }
                            } else if (xDir == 0) {
                                combined = masked | 0x1;
                            } else {
                                combined = masked | 0x4;
                            }
                        }
                        int result;
                        // A result of 4 vetoes the clamp: the displacement is left as it was and
                        // only the box is refreshed.
                        if ((result = respondToContact(target, 1, 0x2000 | combined, 0, 0, true)) != 4) {
                            // Against kind 30 targets only the X clamp is kept, and the Y
                            // displacement stays unchanged.
                            if (target.kind != 30) {
                                this.moveX = newX;
                                this.moveY = newY;
                            } else {
                                this.moveX = newX;
                            }
                            // Contact bit 8 (moving up against the target) zeroes the Y velocity
                            // unless respondToContact returned 3.
                            if (result != 3 && (combined & 0x8) != 0)
                                setVelocityY(0);
                            // Contact bit 2 (moving down onto the target) adds the target's
                            // displacement through addPlatformMotion.
                            if ((combined & 0x2) != 0) {
                                addPlatformMotion(target);
                                refreshBounds();
                            }
                            applyCollision(target.key, 0x2000 | combined, 0);
                        }
                        // Refreshing here makes later entries in the walk test against the final
                        // displacement.
                        refreshBounds();
                    }
                }
                idx += step;
            }
            idx--;
            step = -step;
        }
        return false;
    }

    /**
     * Attempts collision with a specific slot of the target object.
     *
     * @param actor  moving object
     * @param other target object
     * @param slot   collision slot index
     * @return true if collision resolved
     */
    boolean tryCollisionSlot(GameObject actor, GameObject other, int slot) {
        // Shape index of the target. A shapePoints row with fewer than 4 ints has no segment, so
        // the slot cannot collide.
        short shape = other.stats[7];
        int[] shapeData;
        if ((shapeData = GameCanvas.shapePoints[shape]).length < 4)
            return false;
        int shapeType = GameCanvas.shapeTypes[shape];
        // Keeps the shape's type bits above the low four. The low four bits are filled in later
        // with the contact side.
        int slotFlags = 0x8000 | shapeType & 0xFFFFFFF0;
        // A slot's segment runs from point slot to point slot+1, which are ints 2*slot to
        // 2*slot+3. Slot 2, for example, reads ints 4 to 7.
        int pointIdx = slot << 1;
        int x1 = shapeData[pointIdx];
        int y1 = shapeData[pointIdx + 1];
        int x2 = shapeData[pointIdx + 2];
        int y2 = shapeData[pointIdx + 3];
        // Relative Y displacement. For one-sided shapes (type bit 0x10) it gates the surface
        // branch below.
        int deltaY = moveY - other.moveY;
        // Tests the four box corners. cornerX = (point&1)<<1 gives bounds index 0 or 2, and
        // cornerY = 3-(point&2) gives 3 or 1. Points 0 and 1 are the maxY corners ("front") and
        // points 2 and 3 are the minY corners.
        for (int point = 0; point < 4; point++) {
            int outer;
            boolean front = (outer = point >= 2 ? 1 : 0) == 0;
            boolean sideSegment = false;
            int cornerX = (point & 0x1) << 1;
            int cornerY = 3 - (point & 0x2);
            boolean xIsZero;
            boolean xNotZero = (xIsZero = cornerX == 0) != true;
            // Shapes with type bit 0x10 test only the two maxY corners.
            if (outer == 0 || (shapeType & 0x10) == 0) {
                int px = actor.posX + actor.bounds[cornerX];
                int py = actor.posY + actor.bounds[cornerY];
                // The corner's path for this step runs from its current world point to that point
                // plus the displacement.
                int qx = px + actor.moveX;
                int qy = py + actor.moveY;
                int moved;
                // When the shape itself moves, the start of the path is shifted by the shape's
                // displacement while the end is not.
                if ((moved = other.moveX == 0 && other.moveY == 0 ? 0 : 1) != 0) {
                    px += other.moveX;
                    py += other.moveY;
                }
                // A result of 1 means the path crosses the segment. The crossing point is then
                // read back from GameCanvas.intersectX and intersectY.
                if (GameCanvas.segmentIntersect(x1 + other.posX, y1 + other.posY,
                        x2 + other.posX, y2 + other.posY, px, py, qx, qy) == 1) {
                    // (4*slot+2)>>2 equals slot, so this reads the slot's own angle, masked with
                    // angleScale-1.
                    int segmentAngle = GameCanvas.segmentAngles[other.stats[7]][pointIdx + pointIdx + 2 >> 2]
                            & GameCanvas.angleScale - 1;
                    // Converts 20 degrees (40 for the minY corners) into angle units. With an
                    // angleScale of 1024 this gives 56, or 113 for the minY corners.
                    int spread = 20 * GameCanvas.angleScale / 360;
                    if (outer != 0)
                        spread = 40 * GameCanvas.angleScale / 360;
                    // Segments whose angle lies within the spread of quarterAngle or threeQuarterAngle take
                    // the side branch, which sets bit 1 or 4. All other segments take the surface
                    // branch, which sets bit 8 or 2. Type bit 0x100 forces the surface branch.
                    if (segmentAngle > GameCanvas.quarterAngle - spread && segmentAngle < GameCanvas.quarterAngle + spread)
                        sideSegment = true;
                    else if (segmentAngle > GameCanvas.threeQuarterAngle - spread && segmentAngle < GameCanvas.threeQuarterAngle + spread)
                        sideSegment = true;
                    if ((shapeType & 0x100) != 0)
                        sideSegment = false;
                    if (sideSegment) {
                        // How far the corner's end point lies past the crossing in Y. This
                        // distance becomes the length of the push along the adjusted angle.
                        int offset = py + actor.moveY - GameCanvas.intersectY;
                        int targetAngle = adjustAngle(segmentAngle, 0, offset);
                        if (actor.isFlipped() ? xNotZero : xIsZero) {
                            slotFlags |= 1;
                        } else {
                            slotFlags |= 4;
                        }
                        actor.refreshBounds();
                        int resultCode;
                        // Result 6 places the corner at the crossing and then 256 units along the
                        // adjusted angle. Any other result except 4 pushes by the offset instead.
                        // cornerOffsetsX then nudges X by +128 for minX corners and -128 for maxX corners.
                        if ((resultCode = actor.respondToContact(other, 5, slotFlags, x2 - x1, y2 - y1, true)) == 6) {
                            actor.moveX = GameCanvas.intersectX - px
                                    + GameCanvas.mulFixed(256, GameCanvas.cosLookup(targetAngle));
                            actor.moveY = GameCanvas.intersectY - py
                                    + GameCanvas.mulFixed(256, GameCanvas.cosLookup(GameCanvas.quarterAngle - targetAngle));
                            actor.moveX += cornerOffsetsX[point];
                        } else if (resultCode != 4) {
                            actor.moveX = GameCanvas.intersectX - px
                                    + GameCanvas.mulFixed(offset, GameCanvas.cosLookup(targetAngle));
                            actor.moveY = GameCanvas.intersectY - py
                                    + GameCanvas.mulFixed(offset, GameCanvas.cosLookup(GameCanvas.quarterAngle - targetAngle));
                            actor.moveX += cornerOffsetsX[point];
                        }
                        // Any growth of the extent box ends the test with true; kind 36 also drops
                        // its displacement.
                        if (updateExtremes()) {
                            if (kind == 36) {
                                moveX = 0;
                                moveY = 0;
                            }
                            return true;
                        }
                        actor.refreshBounds();
                    } else {
                        // Normal shapes always take the surface branch. One-sided shapes take it
                        // only when the relative Y displacement is non-negative or prevGroundKey is set.
                        if ((shapeType & 0x10) == 0 || (deltaY >= 0 ? 1 : 0) != 0 || prevGroundKey >= 0) {
                            // X distance past the crossing. It selects the push direction in
                            // adjustAngle and is zeroed for the minY corners, so those are placed
                            // exactly at the crossing.
                            int offset = px + actor.moveX - GameCanvas.intersectX;
                            int targetAngle = adjustAngle(segmentAngle, offset, 0);
                            if (!front)
                                offset = 0;
                            int newX = GameCanvas.intersectX - px
                                    + GameCanvas.mulFixed(offset, GameCanvas.cosLookup(targetAngle));
                            int newY = GameCanvas.intersectY - py
                                    + GameCanvas.mulFixed(offset, GameCanvas.cosLookup(GameCanvas.quarterAngle - targetAngle));
                            if (front) {
                                slotFlags |= 8;
                            } else {
                                slotFlags |= 2;
                            }
                            // cornerOffsetsY moves Y by -128 for the maxY corners and by +128 for the minY
                            // corners.
                            int yTarget = newY + cornerOffsetsY[point];
                            actor.computeBounds(newX, yTarget, false);
                            int resultCode;
                            // Result 6 recomputes the placement with a fixed 256-unit push and can
                            // end the test early for kind 36.
                            if ((resultCode = actor.respondToContact(other, 5, slotFlags, x2 - x1, y2 - y1, true)) == 6) {
                                newX = GameCanvas.intersectX - px
                                        + GameCanvas.mulFixed(256, GameCanvas.cosLookup(targetAngle));
                                yTarget = GameCanvas.intersectY - py
                                        + GameCanvas.mulFixed(256, GameCanvas
                                                .cosLookup(GameCanvas.quarterAngle - targetAngle))
                                        + cornerOffsetsY[point];
                                actor.computeBounds(newX, yTarget, false);
                                if (updateExtremes() && kind == 36) {
                                    moveX = 0;
                                    moveY = 0;
                                    return true;
                                }
                            } else if (resultCode != 3 && resultCode != 4) {
                                if (front) {
                                    if (speedY > 0)
                                        actor.setVelocityY(0);
                                } else if (speedY < 0)
                                    actor.setVelocityY(0);
                            }
                            // Result 4 vetoes the placement. Any other result commits the
                            // displacement, and result 5 additionally skips applyCollision.
                            if (resultCode != 4) {
                                actor.moveX = newX;
                                actor.moveY = yTarget;
                                actor.refreshBounds();
                                if (resultCode != 5)
                                    actor.applyCollision(other.key, slotFlags, slot);
                                // The stored angle is folded so that it never lies strictly
                                // between quarterAngle and threeQuarterAngle: angles in that range lose
                                // halfAngle.
                                if (segmentAngle < GameCanvas.quarterAngle || segmentAngle > GameCanvas.threeQuarterAngle) {
                                    actor.angle = segmentAngle;
                                } else
                                    actor.angle = segmentAngle - GameCanvas.halfAngle;
                                if (updateExtremes() && kind == 36) {
                                    moveX = 0;
                                    moveY = 0;
                                    return true;
                                }
                            }
                            // The box is refreshed so the next corner starts from the committed
                            // displacement.
                            actor.refreshBounds();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds the slope component of the horizontal speed to the vertical speed.
     */
    public void accelerate() {
        // The slope term is speedX times the tangent, shifted right by 8, and it is added only
        // when positive and only while isOnGround holds. For example, speedX 512 with a tangent of
        // 128 adds 256.
        if (isOnGround() && speedX * GameCanvas.tangentLookup(angle) >> 8 > 0)
            speedY += speedX * GameCanvas.tangentLookup(angle) >> 8;
    }

    /**
     * Moves on to the neighbouring segment of the attached shape, or to a
     * connected shape, when the current segment ends.
     */
    public final boolean tryNextSegment() {
        // Runs only when detached (isOnGround is false) but still linked to a shape through
        // prevGroundKey, starting from segment prevSegment.
        if (!isOnGround() && prevGroundKey >= 0) {
            int bestIdx = -1;
            // The lookup result goes into the shared segmentShape. target may later be replaced by
            // a connected shape found by findConnectedShape.
            GameObject target = segmentShape = findByKey(prevGroundKey, 1);
            if (segmentShape == null)
                return false;
            if (segmentShape.isShape(2)) {
                segmentShapeIndex = segmentShape.stats[7];
                if ((segmentPoints = GameCanvas.shapePoints[segmentShapeIndex]).length < 4)
                    return false;
                segmentPoint = prevSegment << 1;
                segmentX1 = segmentPoints[segmentPoint];
                segmentY1 = segmentPoints[segmentPoint + 1];
                segmentX2 = segmentPoints[segmentPoint + 2];
                segmentY2 = segmentPoints[segmentPoint + 3];
                int prevX = 0;
                int nextX = 0;
                // A previous segment exists from index 1 upward. A next segment exists when a
                // point follows the current end point.
                boolean hasPrev = (prevSegment >= 1);
                boolean hasNext = (segmentPoint + 4 < segmentPoints.length);
                if (hasPrev)
                    prevX = segmentPoints[segmentPoint - 2];
                if (hasNext)
                    nextX = segmentPoints[segmentPoint + 4];
                // Moving right on a segment that runs left to right leads to the next segment if
                // it continues rightward, or to a connected shape that starts at this end. On a
                // right-to-left segment the move leads to the previous segment or to a shape
                // ending at its start. For example, with points at x = 0, 100, 200 and prevSegment 1,
                // there is no next point, so a shape starting at x 200 is searched for.
                if (this.moveX > 0) {
                    if (segmentX1 < segmentX2) {
                        if (!hasNext) {
                            if (findConnectedShape(segmentShape.key, segmentShape.posX + segmentX2,
                                    segmentShape.posY + segmentY2, true)) {
                                target = connectedShape;
                                bestIdx = connectedSegment;
                            }
                        } else if (segmentX2 < nextX) {
                            bestIdx = prevSegment + 1;
                        }
                    } else if (segmentX1 > segmentX2) {
                        if (!hasPrev) {
                            if (findConnectedShape(segmentShape.key, segmentShape.posX + segmentX1,
                                    segmentShape.posY + segmentY1, false)) {
                                target = connectedShape;
                                bestIdx = connectedSegment;
                            }
                        } else if (prevX > segmentX1) {
                            bestIdx = prevSegment - 1;
                        }
                    }
                } else if (this.moveX < 0) {
                    if (segmentX1 > segmentX2) {
                        if (!hasNext) {
                            if (findConnectedShape(segmentShape.key, segmentShape.posX + segmentX2,
                                    segmentShape.posY + segmentY2, true)) {
                                target = connectedShape;
                                bestIdx = connectedSegment;
                            }
                        } else if (segmentX2 > nextX) {
                            bestIdx = prevSegment + 1;
                        }
                    } else if (segmentX1 < segmentX2) {
                        if (!hasPrev) {
                            if (findConnectedShape(segmentShape.key, segmentShape.posX + segmentX1,
                                    segmentShape.posY + segmentY1, false)) {
                                target = connectedShape;
                                bestIdx = connectedSegment;
                            }
                        } else if (prevX < segmentX1) {
                            bestIdx = prevSegment - 1;
                        }
                    }
                }
                // Probe: lift the object by 10240 and set a downward displacement of 20480, so the
                // maxY corners' paths span from 10240 above to 10240 below the old position, then
                // retry the chosen segment. If no attachment results, the saved position and
                // displacement are restored.
                if (bestIdx != -1) {
                    int savedMoveX = this.moveX;
                    int savedMoveY = this.moveY;
                    int savedPosY = this.posY;
                    this.posY -= 10240;
                    this.moveX = 0;
                    this.moveY = 20480;
                    refreshBounds();
                    tryCollisionSlot(this, target, bestIdx);
                    if (isOnGround()) {
                        applyMotion();
                        return true;
                    }
                    this.posY = savedPosY;
                    this.moveX = savedMoveX;
                    this.moveY = savedMoveY;
                }
            }
        }
        return false;
    }

    /**
     * Finds another shape whose first or last point lies at the given coordinates.
     */
    private boolean findConnectedShape(int excludeKey, int targetX, int targetY, boolean fromStart) {
        // Skips objects that are not shapes, the excluded key and shapes of fewer than 4 ints.
        // Returns false at once if a lookup fails.
        for (int idx = 0; idx < GameCanvas.actorCount; idx++) {
            if (!GameCanvas.actors[idx].isShape(2) || excludeKey == GameCanvas.actors[idx].key)
                continue;
            if ((segmentShape = findByKey(GameCanvas.actors[idx].key, 1)) == null)
                return false;
            segmentShapeIndex = segmentShape.stats[7];
            if ((segmentPoints = GameCanvas.shapePoints[segmentShapeIndex]).length < 4)
                continue;
            int startIdx;
            if (fromStart) {
                startIdx = 0;
                segmentPoint = 0;
                segmentX1 = segmentPoints[segmentPoint];
                segmentY1 = segmentPoints[segmentPoint + 1];
            } else {
                // Last segment of the shape. With 8 ints (4 points), startIdx is 2 and ints 6 and
                // 7 give the last point.
                startIdx = (segmentPoints.length >> 1) - 2;
                segmentPoint = startIdx << 1;
                segmentX1 = segmentPoints[segmentPoint + 2];
                segmentY1 = segmentPoints[segmentPoint + 3];
            }
            if (segmentShape.posX + segmentX1 == targetX && segmentShape.posY + segmentY1 == targetY) {
                connectedShape = segmentShape;
                connectedSegment = startIdx;
                return true;
            }
        }
        return false;
    }

    /**
     * Grows the extent box by the first side of this object's box that lies outside it.
     */
    private boolean updateExtremes() {
        // Grows at most one side per call, checked in the order minX, maxX, minY, maxY. Callers
        // treat true as a reason to stop.
        if (iterations > 4)
            return false;
        if (sweptBounds[0] < scratchBounds[0]) {
            scratchBounds[0] = sweptBounds[0];
            return true;
        } else if (sweptBounds[2] > scratchBounds[2]) {
            scratchBounds[2] = sweptBounds[2];
            return true;
        } else if (sweptBounds[1] < scratchBounds[1]) {
            scratchBounds[1] = sweptBounds[1];
            return true;
        } else if (sweptBounds[3] > scratchBounds[3]) {
            scratchBounds[3] = sweptBounds[3];
            return true;
        }
        return false;
    }

    /**
     * Adds the displacement of the object stood on, depending on its kind.
     */
    private void addPlatformMotion(GameObject other) {
        // Kind 29 passes on only its Y displacement. Kinds 53 and 54 pass on X and pass on Y only
        // when that displacement is non-negative.
        if (other.kind == 29) {
            moveY += other.moveY;
        } else if (other.kind == 53 && kind == 1) {
            // For kind 53 the X displacement is added only while Player.carriedThisFrame is false, and
            // setting the flag makes later calls skip it.
            if (!Player.carriedThisFrame) {
                Player.carriedThisFrame = true;
                moveX += other.moveX;
            }
            if (other.moveY >= 0)
                moveY += other.moveY;
        } else if (other.kind == 54) {
            moveX += other.moveX;
            if (other.moveY >= 0)
                moveY += other.moveY;
        }
        // setFlags(8192) is called for every kind, including kinds that add no displacement.
        setFlags(8192);
    }

    /**
     * Adjusts an angle based on collision direction.
     *
     * @param angle   input angle
     * @param dirX    collision X direction
     * @param dirY    collision Y direction
     * @return adjusted angle
     */
    private static int adjustAngle(int angle, int dirX, int dirY) {
        // With dirY 0 and dirX > 0, angles strictly inside (quarterAngle, threeQuarterAngle) gain halfAngle.
        // With dirX < 0, those same angles lose halfAngle and the rest are unchanged. With dirX 0,
        // dirY > 0 adds halfAngle to results of at least halfAngle, and dirY < 0 subtracts it from
        // them. fullAngle is always added at the end, including when both directions are 0.
        int result = angle;
        if (dirY == 0) {
            if (dirX > 0) {
                if (angle > GameCanvas.quarterAngle && angle < GameCanvas.threeQuarterAngle)
                    result = angle + GameCanvas.halfAngle;
            } else if (dirX < 0) {
                if (angle < GameCanvas.quarterAngle || angle > GameCanvas.threeQuarterAngle)
                    result = angle + GameCanvas.halfAngle;
                result -= GameCanvas.halfAngle;
            }
        }
        if (dirX == 0) {
            if (dirY > 0) {
                if (result >= GameCanvas.halfAngle)
                    result += GameCanvas.halfAngle;
            } else if (dirY < 0) {
                if (result < GameCanvas.halfAngle)
                    result += GameCanvas.halfAngle;
                result -= GameCanvas.halfAngle;
            }
        }
        return result + GameCanvas.fullAngle;
    }

    /**
     * Sets the speed along the current angle, or stores a negative value as is.
     */
    private void applyThrottle(int speedOffset) {
        // A negative value only sets speed and leaves the velocity untouched.
        if (speedOffset >= 0) {
            setVelocityFromHeading(speedOffset, this.angle);
            return;
        }
        this.speed = speedOffset;
    }

    /**
     * Sets velocity from speed and angle.
     */
    public final void setVelocityFromHeading(int speed, int angle) {
        this.speed = speed;
        // Each component is the cosine lookup times the speed, shifted right by 8. For example,
        // speed 512 with a lookup of 128 gives 256. Y uses the lookup of quarterAngle minus the
        // angle.
        this.speedX = speed * GameCanvas.cosLookup(angle) >> 8;
        this.speedY = speed * GameCanvas.cosLookup(GameCanvas.quarterAngle - angle) >> 8;
    }

    /**
     * Sets velocity and thrust from speed, thrust, and angle.
     */
    private void setThrust(int speed, int thrust, int angle) {
        setVelocityFromHeading(speed, angle);
        // The thrust components use the same scaling and angle split as setVelocityFromHeading.
        accelX = thrust * GameCanvas.cosLookup(angle) >> 8;
        accelY = thrust * GameCanvas.cosLookup(GameCanvas.quarterAngle - angle) >> 8;
    }

    /**
     * Returns true if the extent box lies outside the view box widened vertically.
     *
     * @param margin amount to widen the view box by
     */
    public final boolean isOutOfView(int margin) {
        if (this.animator != null && this.animator.index >= 0)
            offsetRectInPlace(computeHitBox(scratchBounds));
        for (int i = 0; i < 4; i++) {
            // (i/2<<1)-1 is -1 for the min sides and +1 for the max sides, so the view box grows
            // outward by margin*256 on all four sides. A margin of 2 widens each side by 512.
            tmpBounds[i] = GameCanvas.viewBounds[i] + ((i / 2 << 1) - 1) * (margin << Updatable.scaleShift);
        }
        return !overlaps(tmpBounds, scratchBounds);
    }

    /**
     * Queues a collision with another object, or tests shape segments when
     * one of the two is a shape.
     */
    private boolean tryCollideWith(GameObject other, int contactSides, int slot) {
        // Shapes (flag 2) are tested segment by segment. first is the shape, and it is this object
        // when both are shapes.
        if (nonEmptyBoxesOverlap(this.sweptBounds, other.sweptBounds)) {
            if (other.isShape(2)) {
                GameObject first, second;
                if (isShape(2)) {
                    first = this;
                    second = other;
                } else {
                    second = this;
                    first = other;
                }
                if (slot == -1) {
                    int[] box = second.sweptBounds;
                    boolean hit = false;
                    short shape = first.stats[7];
                    // Number of segments, which is one less than the number of points. 8 ints give
                    // 3 segments. hit is ORed so that every segment is tested and queued, not just
                    // the first.
                    int count = (GameCanvas.shapePoints[shape].length - 2 >> 1);
                    for (int i = 0; i < count; i++) {
                        hit |= tryBounds(box, first, i);
                    }
                    return hit;
                }
                return tryBounds(second.sweptBounds, first, slot);
            }
            // A box-against-box entry carries the other object's key in the high 16 bits, bit
            // 0x2000 and the caller's contact sides.
            addUnique(0x2000 | other.key << 16 | contactSides);
            return true;
        }
        return false;
    }

    /**
     * Tests a box against one segment of the target's shape, stretched by the
     * target's displacement.
     */
    private boolean tryBounds(int[] box, GameObject target, int slot) {
        boolean hit = false;
        short shape = target.stats[7];
        int[] shapeData = GameCanvas.shapePoints[shape];
        int offset;
        boolean hitsBox;
        // A slot without a complete segment cannot hit.
        if ((offset = slot << 1) + 4 > shapeData.length) {
            hitsBox = false;
        } else {
            int x1 = target.posX + shapeData[offset];
            int y1 = target.posY + shapeData[offset + 1];
            int x2 = target.posX + shapeData[offset + 2];
            int y2 = target.posY + shapeData[offset + 3];
            // The segment's bounding rectangle is stretched by the target's displacement on the
            // side it points to, then sorted into min and max. For example, x 100 to 50 moved by
            // -20 becomes 80 and 50, then 50 to 80.
            if (target.moveX >= 0) {
                x2 += target.moveX;
            } else {
                x1 += target.moveX;
            }
            if (target.moveY >= 0) {
                y2 += target.moveY;
            } else {
                y1 += target.moveY;
            }
            if (x1 > x2) {
                int tmp = x2;
                x2 = x1;
                x1 = tmp;
            }
            if (y1 > y2) {
                int tmp = y2;
                y2 = y1;
                y1 = tmp;
            }
            hitsBox = boxOverlapsRect(box, x1, y1, x2, y2);
        }
        if (hitsBox) {
            int entry = 0x8000 | target.key << 16 | slot;
            hit = true;
            // When the target is the object last applied (contactKey), the hit is still reported but
            // no entry is queued.
            if (this.contactKey != target.key) {
                addUnique(entry);
                return true;
            }
        }
        return hit;
    }

    /**
     * Tests if two boxes overlap, rejecting boxes of zero width.
     */
    private static boolean nonEmptyBoxesOverlap(int[] box, int[] other) {
        // Zero-width boxes, such as those computeBounds produces for an empty frame, never
        // overlap. Touching edges count as overlapping.
        if (box[2] - box[0] == 0)
            return false;
        if (other[2] - other[0] == 0)
            return false;
        if (box[2] < other[0])
            return false;
        if (box[0] > other[2])
            return false;
        if (box[3] < other[1])
            return false;
        if (box[1] > other[3])
            return false;
        return true;
    }

    /**
     * Tests if a box overlaps with a raw rectangle.
     */
    static boolean boxOverlapsRect(int[] box, int minX, int minY, int maxX, int maxY) {
        // All comparisons are inclusive, so shared edges count as overlap.
        if (box[2] < minX)
            return false;
        if (box[0] > maxX)
            return false;
        if (box[3] < minY)
            return false;
        if (box[1] > maxY)
            return false;
        return true;
    }

    /**
     * Tests if a point lies within a box.
     */
    static boolean pointInBox(int x, int y, int[] box) {
        // Inclusive on all four edges.
        if (x < box[0])
            return false;
        if (x > box[2])
            return false;
        if (y < box[1])
            return false;
        if (y > box[3])
            return false;
        return true;
    }

    /**
     * Recomputes the world box from the position and current displacement.
     */
    final void refreshBounds() {
        computeBounds(moveX, moveY, false);
    }

    private void computeBounds(int dx, int dy, boolean flag) {
        // An empty local box yields an all-zero world box, which nonEmptyBoxesOverlap rejects.
        if (bounds[2] - bounds[0] == 0 || bounds[3] - bounds[1] == 0) {
            sweptBounds[0] = 0;
            sweptBounds[1] = 0;
            sweptBounds[2] = 0;
            sweptBounds[3] = 0;
        } else {
            sweptBounds[0] = bounds[0] + posX;
            sweptBounds[1] = bounds[1] + posY;
            sweptBounds[2] = bounds[2] + posX;
            sweptBounds[3] = bounds[3] + posY;
            // stretch the side the displacement points to
            int xEdge = 0;
            int yEdge = 1;
            // Only the edge in the direction of motion is stretched. For bounds [-8,-16,8,0] at
            // (100,200) with dx -5 and dy 3, the result is [87,184,108,203].
            if (dx >= 0) {
                xEdge = 2;
            }
            if (dy >= 0) {
                yEdge = 3;
            }
            sweptBounds[xEdge] += dx;
            sweptBounds[yEdge] += dy;
        }
    }

    /**
     * Sets the high 16 bits of contactFlags.
     */
    private void setHighBits(int high) {
        // The old high half is cleared before the OR, and only the low 16 bits of high survive the
        // shift.
        this.contactFlags &= 0xFFFF;
        this.contactFlags |= high << 16;
    }

    /**
     * Gets the high 16 bits of contactFlags.
     */
    final int getHighBits() {
        // The arithmetic shift makes stored values of 0x8000 and above read back as negative.
        return this.contactFlags >> 16;
    }

    /**
     * Adds flags to contactFlags.
     *
     * @param flags flags to set
     */
    private void addContactFlags(int flags) {
        // Only sets bits and never clears them.
        this.contactFlags |= flags;
    }

    /**
     * Applies collision result to the object state.
     */
    final void applyCollision(int anchor, int flags, int high) {
        int bits = flags;
        int extra = 0;
        // For box entries the bits 0x1E00 are cleared and bits 2 and 8 are swapped. For example,
        // 0x2202 becomes 0x2008.
        if ((bits & 0x2000) != 0) {
            // swap the 2 and 8 bits
            int masked;
            if (((masked = bits & 0xFFFFE1FF) & 2) != 0) {
                masked &= 0xFFFFFFFD;
                extra = 8;
            }
            if ((masked & 8) != 0) {
                masked &= 0xFFFFFFF7;
                extra |= 2;
            }
            bits = (masked & 0xFFFFE1FF) | extra;
        }
        // An entry from any source (0x8000, 0x4000 or 0x2000) carrying contact bit 8 records the
        // anchor key in groundKey and stores all its bits and the high value.
        if ((bits & 0xE000) != 0 && (bits & 8) != 0) {
            this.groundKey = anchor;
            addContactFlags(bits);
            setHighBits(high);
        }
        // While groundKey is not positive (it starts at -1), every bit and the high value are
        // stored. After that, only the low four contact bits are added.
        if (this.groundKey <= 0) {
            addContactFlags(bits);
            setHighBits(high);
        } else {
            addContactFlags(bits & 15);
        }
        // contactKey is always updated to the last object applied, which tryBounds uses to avoid
        // queueing that object's segments again.
        contactKey = anchor;
    }

    /*
     * Holds the state of one game object: position and speeds, kept 256 times finer than the stats and
     * frame coordinates, two flag words, kind-specific stats and stateData, and an animator Layer that
     * supplies frame offsets. Objects are chained into five static intrusive lists headed by listHeads
     * and linked through nextInList and prevInList, and create always adds a new object to list 1,
     * which snapToGround scans. A collision pass calls saveState first, then queues and tries
     * contacts, then resolves them, after which isOnGround tells whether a contact was recorded.
     * respondToContact picks an integer result code from this object's kind, the contact type and the
     * hit bits. computeBoundsByType builds the local hit box, and serialize and deserialize write and
     * read a fixed record of the state.
     */

	/**
	 * Needs flag 0x400 and a recorded contact; straight after saveState groundKey is -1, so
	 * this is false until a contact sets it.
	 */
	public final boolean isOnGround() {
		if (hasFlag(0x400))
			if (groundKey >= 0)
				return true;
		return false;
	}

	// probes downward against kind-2 objects; the motion is kept only if something is found to stand on
	public final void snapToGround() {

		// Kept so the object's own motion can be restored when the probe finds nothing.
		int savedMoveX = moveX;
		int savedMoveY = moveY;

		moveX = 0;
		// Probe straight down by a fixed step, with no sideways motion.
		moveY += 20480;

		// Bounds are refreshed and contact state cleared first, so isOnGround afterwards reflects
		// only this probe.
		refreshBounds();
		saveState();

		GameObject other = listHeads[1];
		while (other != null) {
			if (other.kind != 2) {
				other = other.nextInList[1];
			} else {
				int code = getContactSides(other);
				// getContactSides returning 0 means no contact, and the object itself is skipped
				// in case it sits in list 1.
				if (code != 0 && other != this) {
					tryCollideWith(other, code, -1);
				}
				other = other.nextInList[1];
			}
		}
		resolveQueuedCollisions();

		// On a hit, the probe step itself becomes the move, unless flag 0x800 blocks motion.
		if (isOnGround())
			applyMotion();
		else {
			moveX = savedMoveX;
			moveY = savedMoveY;
		}
	}

	public final void saveState() {
		contactKeyCount = 0;
		prevContactKey = contactKey;
		// Keeps the upper 16 bits of the flags from the pass that is ending.
		prevSegment = contactFlags >> 16;
		prevContactFlags = contactFlags;
		prevGroundKey = groundKey;
		contactFlags = 0;
		contactKey = -1;
		groundKey = -1;
	}

	/**
	 * Scans from newest to oldest and drops duplicates; it stores at most length - 1 (19) keys,
	 * and further new keys are ignored.
	 */
	private static void addUnique(int key) {
		for (int i = contactKeyCount - 1; i >= 0; i--)
			if (contactKeys[i] == key)
				return;
		if (contactKeyCount < contactKeys.length - 1)
			contactKeys[contactKeyCount++] = key;
	}

	/**
	 * The hit bits decode as 8 bottom, 2 top and 1 or 4 side; the result codes 1, 3, 4, 5 and 6 go
	 * back to the caller.
	 */
	public final int respondToContact(GameObject other, int contactType, int hitFlags, int runX, int runY, boolean flag) {
		boolean bottomHit = (hitFlags & 8) != 0;
		boolean topHit = (hitFlags & 2) != 0;
		boolean sideHit = (hitFlags & 5) != 0;
		switch (kind) {
		case 1:
			// In states 20 to 22 every contact gets the plain result 1.
			if (state >= 20 && state <= 22)
				return 1;
			switch (contactType) {
			case 1: {
				int result = 1;
				boolean selfIsKind1 = kind == 1;
				if (other.kind == 54 && sideHit) {
					// Only when falling or still: the object is placed one unit above the other,
					// vertical speed is zeroed, and it links to the other's key if it is not
					// already linked there.
					if (speedY >= 0) {
						posY = other.posY - 1;
						setVelocityY(0);
						if ((isOnGround() || state == 1) && other.key != groundKey) {
							applyCollision(other.key, 8202, 0);
							addPlatformMotion(other);
						}
					}
					result = 4;
				}
				if (selfIsKind1 && topHit && other.hasFlag(262144)) {
					// Outside states 3, 105, 111 and 112, a kind-54 object with stateData[2] == 1
					// hurts and knocks back; inside those states, the same object still hurts, and
					// anything else moves to state 101.
					if (state != 3 && state != 111 && state != 105 && state != 112) {
						if (state != 5 && other.kind == 54 && other.stateData[2] == 1 && state != 5) {
							onEvent(other, 0, 0, 0, 10);
							applyAction(5);
							setVelocityY(Drawable.knockbackSpeed);
						}
						return result;
					}
					if (other.kind == 54 && other.stateData[2] == 1) {
						if (state != 5) {
							onEvent(other, 0, 0, 0, 10);
							applyAction(5);
							setVelocityY(Drawable.knockbackSpeed);
						}
					} else {
						applyAction(101);
					}
					return 1;
				}
				// Kind 30 hurts this object from above, and from below only while kind 30 is in
				// state 257; only the hit from above also knocks it back.
				if (other.kind == 30) {
					if (selfIsKind1 && topHit) {
						onEvent(this, 0, posX, posY, 5 * GameCanvas.damageUnit);
						setVelocityY(Drawable.knockbackSpeed);
					} else if (selfIsKind1 && bottomHit && other.state == 257) {
						onEvent(this, 0, posX, posY, 5 * GameCanvas.damageUnit);
					}
				}
				return result;
			}
			case 5:
				if (other.hasFlag(131072))
					return 4;
				// Static, and null when no object matches groundKey, so the uses below check
				// it first.
				lastActor = GameCanvas.findObjectByKey(groundKey);
				if ((hitFlags & 0x100) != 0) {
					if (bottomHit && speedY >= 0)
						GameCanvas.player.bounceOffEdge(runX, runY);
					if (topHit)
						return 4;
					return 5;
				}
				if ((hitFlags & 0x200) != 0) {
					if (lastActor != null && lastActor.kind == 29)
						return 4;
					// Landing on top while not rising moves to state 120 and makes the other
					// object the player's parent.
					if (topHit && speedY >= 0) {
						applyAction(120);
						GameCanvas.player.parent = other;
						return 1;
					}
					return 4;
				}
				// The whole test is false only for a side hit moving into a blocking side, e.g.
				// moveX = -3 against bit 0x800, or +3 against bit 0x400; that case
				// returns 4 below.
				if ((hitFlags & 0x400) == 0 && (hitFlags & 0x800) == 0 || !sideHit
						|| (moveX >= 0 || (hitFlags & 0x800) == 0)
								&& (moveX <= 0 || (hitFlags & 0x400) == 0)) {
					if ((hitFlags & 0x80) != 0) {
						if (bottomHit) {
							onEvent(other, 0, 0, 0, 10);
							if (state != 5) {
								// A protected player still takes damage and knockback but keeps
								// its state; the side-hit knockback is skipped entirely and is cut
								// to a quarter in low-recoil mode.
								if (!GameCanvas.isProtected())
									applyAction(5);
								setVelocityY(Drawable.knockbackSpeed);
							}
						} else if (sideHit) {
							onEvent(other, 0, 0, 0, 10);
							if (state != 5) {
								if (!GameCanvas.isProtected())
									applyAction(5);
								if (!GameCanvas.isProtected()) {
									if (GameCanvas.isLowRecoil())
										setVelocityY(Drawable.knockbackSpeed >> 2);
									else
										setVelocityY(Drawable.knockbackSpeed);
								}
							}
						}
						return 5;
					}
					if ((hitFlags & 0x1000) != 0) {
						if (!bottomHit) {
							onEvent(other, 0, 0, 0, 10);
							applyAction(5);
							// Knocked back with the opposite sign, then the player is pushed sideways
							// away from the contact segment.
							setVelocityY(-Drawable.knockbackSpeed);
							GameCanvas.player.pushOffEdge(runX, runY);
						}
						return 4;
					}
					if (lastActor != null && lastActor.kind == 29 && (topHit || bottomHit && lastActor.speedY < 0))
						return 4;
					if (bottomHit) {
						if (state != 3 && state != 111 && state != 105 && state != 112) {
							// Keeps the landing speed for the slide only on a fresh landing, when
							// the previous pass had no contact.
							if (hasFlag(32768) && prevGroundKey < 0)
								GameCanvas.player.pendingSlideSpeed = speedY;
							return 1;
						}
						applyAction(101);
						return 1;
					}
					if (sideHit) {
						if (state == 1 || state == 132)
							Events.hitReported = true;
						if (isOnGround() && lastActor.isShape(2) && moveY < 0)
							return 6;
					}
					return 1;
				}
				return 4;
			default:
				return 1;
			}
		case 36:
			switch (contactType) {
			case 5:
				// Hands the segment's run to the ship's bounce (Ship.update) and stops this
				// frame's move.
				Ship.colliding = true;
				Ship.surfaceX = runX;
				Ship.surfaceY = runY;
				moveX = 0;
				moveY = 0;
				return 4;
			default:
				return 1;
			}
		case 62:
			switch (contactType) {
			case 5:
				// Moving down onto it gives 3; any other kind-5 contact gives 4.
				if (bottomHit && speedY > 0)
					return 3;
				return 4;
			default:
				break;
			}
			break;
		case 64:
			break;
		default:
			return 1;
		}
		switch (contactType) {
		case 5:
			// Shared by kinds 62 and 64: a bottom hit with none of the 0x80, 0x100 or 0x200 bits
			// moves to state 274.
			if (bottomHit && (hitFlags & 0x380) == 0) {
				applyAction(274);
				return 1;
			}
			return 4;
		default:
			break;
		}
		return 1;
	}

	public static GameObject create(int kind, int height, short[] properties) {
		GameObject created;
		(created = new GameObject()).setup(kind, properties);
		insertIntoList(created, 1);
		return created;

	}

	public final boolean keepInsideRoom() {
		if (GameCanvas.focusTarget == null)
			return false;
		// Works only when the frame context's stats[8] is 4; stats[12] bits 1, 4, 2 and 8 enable
		// the left, right, top and bottom walls.
		if (GameCanvas.focusTarget.stats[8] != 4) {
			return false;
		} else {
			// E.g. the context's left edge is 1000 and this object's is 900, so posX grows by
			// 100 and true comes back at once, before any vertical check; sweptBounds itself is not
			// updated.
			if ((GameCanvas.focusTarget.stats[12] & 1) != 0 && sweptBounds[0] < GameCanvas.focusTarget.sweptBounds[0]) {
				posX += GameCanvas.focusTarget.sweptBounds[0] - sweptBounds[0];
				return true;
			}
			if ((GameCanvas.focusTarget.stats[12] & 4) != 0 && sweptBounds[2] > GameCanvas.focusTarget.sweptBounds[2]) {
				posX += GameCanvas.focusTarget.sweptBounds[2] - sweptBounds[2];
				return true;
			}
			// Vertical pushes may both apply, but they still end with a false result.
			if ((GameCanvas.focusTarget.stats[12] & 2) != 0 && sweptBounds[1] < GameCanvas.focusTarget.sweptBounds[1])
				posY += GameCanvas.focusTarget.sweptBounds[1] - sweptBounds[1];
			if ((GameCanvas.focusTarget.stats[12] & 8) != 0 && sweptBounds[3] > GameCanvas.focusTarget.sweptBounds[3])
				posY += GameCanvas.focusTarget.sweptBounds[3] - sweptBounds[3];
		}
		return false;
	}

	private boolean isFollowTargetInside() {
		// The result lives in worldBox, which the next offsetRect call overwrites.
		return pointInBox(GameCanvas.followTarget.posX, GameCanvas.followTarget.posY,
				offsetRect(bounds));
	}

	static boolean isPlayerInside() {
		// Reads whatever computeBounds last wrote into the shared box, so computeBounds must run
		// just before.
		return pointInBox(GameCanvas.player.posX, GameCanvas.player.posY, scratchBounds);
	}

	final int[] computeBounds() {
		// Addition binds tighter than the shift: with stats[7] 10, stats[2] 5 and stats[9] 20, the
		// left edge is 15 << 8 = 3840 and the right edge 3840 + 5120 = 8960.
		scratchBounds[0] = stats[7] + stats[2] << Updatable.scaleShift;
		scratchBounds[1] = stats[8] + stats[3] << Updatable.scaleShift;
		scratchBounds[2] = scratchBounds[0] + (stats[9] << Updatable.scaleShift);
		scratchBounds[3] = scratchBounds[1] + (stats[10] << Updatable.scaleShift);
		return scratchBounds;
	}

	private void interpolateY() {
		// Places the Y coordinate on the line through the stateData points (0,1) and (2,3) at the
		// current X.
		posY = stateData[1]
				+ ((posX - stateData[0]) * GameCanvas.fixedToInt(stateData[3] - stateData[1]) / GameCanvas
						.fixedToInt(stateData[2] - stateData[0]));
	}

	public final int serialize(byte[] buffer, int start) {

		// Objects with the top flag bit write nothing, and start comes back unchanged.
		if ((flags & 0x80000000) != 0)
			return start;

		int pos = start;
		// The record holds flags, flags2, posX and posY as 4 bytes each and action as 2
		// bytes, plus 2 more for the animator index when there is an animator, so 18 or 20 bytes.
		GameCanvas.writeInt(buffer, pos, flags);
		pos += 4;
		GameCanvas.writeInt(buffer, pos, flags2);
		pos += 4;
		GameCanvas.writeInt(buffer, pos, posX);
		pos += 4;
		GameCanvas.writeInt(buffer, pos, posY);
		pos += 4;
		GameCanvas.writeShort(buffer, pos, (short) angle);
		pos += 2;

		if (animator != null) {
			GameCanvas.writeShort(buffer, pos, (short) animator.index);
			pos += 2;
		}
		return pos;
	}

	public final int deserialize(byte[] buffer, int start) {
		// Tested on the current flags before they are restored, so the reader and writer must
		// agree on this bit for the offsets to line up.
		if ((flags & 0x80000000) != 0)
			return start;

		int pos = start;

		int savedFlags = GameCanvas.readInt(buffer, start);
		pos += 4;
		flags2 = GameCanvas.readInt(buffer, pos);
		pos += 4;
		posX = GameCanvas.readInt(buffer, pos);
		pos += 4;
		posY = GameCanvas.readInt(buffer, pos);
		pos += 4;
		angle = GameCanvas.readShort(buffer, pos);
		pos += 2;

		// The stored animator index is skipped; the animator gets the low two bits of the saved
		// flags instead.
		if (animator != null) {
			try {
				animator.flags = savedFlags & 3;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			pos += 2;
		}
		// With bit 0x4000000 clear and bit 0x2000000 set, activate runs while flags hold the saved
		// value minus 0x2000000; afterwards flags take the full saved value in every case.
		if ((savedFlags & 0x4000000) == 0) {
			flags = savedFlags;
			if ((flags & 0x2000000) != 0) {
				flags &= 0xfdffffff;
				activate();
			}
		}
		flags = savedFlags;
		return pos;
	}

	final void updateAnimation() {
		// Flag 0x100 caches the current frame offset, scaled up by 256.
		if (hasFlag(0x100)) {
			offsetX = getOffsetX() << Updatable.scaleShift;
			offsetY = getOffsetY() << Updatable.scaleShift;
		}
		animator.advanceBy(GameCanvas.elapsedMs);
	}

	final void computeFrameRect(int rectIndex, int[] frameParams) {
		// frameRect yields x, y, width and height; adding the frame offset and then the origin
		// turns this into an edge box, and the shift scales it to position units.
		animator.sheet.frameRect(animator.index, animator.currentFrame, rectIndex, frameParams,
				animator.flags);
		frameParams[0] += getOffsetX();
		frameParams[1] += getOffsetY();
		frameParams[2] += frameParams[0];
		frameParams[3] += frameParams[1];
		for (int i = 0; i < 4; i++)
			frameParams[i] = frameParams[i] << Updatable.scaleShift;

	}

	final void computeBodyRect(int frameindex, int startOffset, int srcFlags, int[] frameParams) {
		// The three middle parameters are not used; frame 1 at index 0, offset 0 is always
		// transformed.
		animator.sheet.frameRect(0, 0, 1, frameParams, animator.flags);
		frameParams[0] += getOffsetX();
		frameParams[1] += getOffsetY();
		frameParams[2] += frameParams[0];
		frameParams[3] += frameParams[1];
		for (int i = 0; i < 4; i++)
			frameParams[i] = frameParams[i] << Updatable.scaleShift;

	}

	public void reset() {
		accelY = 0;
		accelX = 0;
		// Only the scaled speeds are cleared; the _noscale speeds are kept.
		speedY = speedX = 0;
	}

	private void applyMotion() {
		if (!hasFlag(0x800)) {
			posX += moveX; // momentum x
			posY += moveY; // momentum y.
		}
	}

	final boolean hasFlag(int mask) {
		if ((flags & mask) != 0)
			return true;
		return false;
	}

	final boolean isShape(int mask) {
		// Tests bit 2 of flags2, whatever the argument is.
		if ((flags2 & 2) != 0)
			return true;
		return false;
	}

	final void setFlags(int mask) {
		flags |= mask;
	}

	final void clearFlags(int mask) {
		flags &= ~mask;
	}

	public final boolean isFlipped() {
		if ((animator.flags & 1) != 0)
			return true;
		return false;
	}

	public final void setFlipped(boolean flipped) {
		if (flipped)
			animator.flags |= 1;
		else
			animator.flags &= -2;
	}

	final void setVelocityX(int speed) {
		if (speedX != speed)
			speedX = speed;
	}

	final void setVelocityY(int speed) {
		if (speedY != speed)
			speedY = speed;
	}

	final void accelerateX(int rate) {
		// Rate is per second and time in ms; e.g. rate 1000 over 33 ms adds 33, while rate 20 adds
		// nothing after truncation.
		speedX += rate * GameCanvas.elapsedMs / 1000;
	}

	final void accelerateY(int rate) {
		speedY += rate * GameCanvas.elapsedMs / 1000;
	}

	/**
	 * t = current frame dt. v = current velocity a = acceleration s = distance
	 *
	 * acceleration is specified per second per second, time in ms, so the
	 * elapsed time is applied twice and both divisions are done at the end.
	 */
	static int computeDistance(int velocity, int acceleration) {
		// s = vt + at^2/2
		return GameCanvas.mulFixed(velocity, GameCanvas.frameTime) +
				((acceleration * GameCanvas.elapsedMs * GameCanvas.elapsedMs >> 1) / 1000) / 1000;
	}

	/**
	 * Scales a per-second rate to this frame through the fixed-point time step.
	 */
	static int scaleRate(int rate) {
		return GameCanvas.mulFixed(rate, GameCanvas.frameTime);
	}

	/**
	 * Expects maxabs >= 0; e.g. (500, 300) gives 300, (-500, 300) gives -300 and (200, 300) stays
	 * 200.
	 */
	private static int clampMagnitude(int value, int maxabs) {
		if (value > 0 && value > maxabs)
			return maxabs;
		if (value < 0 && value < -maxabs)
			return -maxabs;
		else
			return value;
	}

	private void clampVelocity(int limit, int heading) {
		// Splits the limit along the heading: X is capped by the cosine of the heading and Y by the
		// cosine of the complementary angle.
		int maxX = Math.abs(limit * GameCanvas.cosLookup(heading) >> 8);
		int maxY = Math.abs(limit * GameCanvas.cosLookup(GameCanvas.quarterAngle - heading) >> 8);
		speedX = clampMagnitude(speedX, maxX);
		speedY = clampMagnitude(speedY, maxY);
	}

	public final void toggleFlipped() {
		if (isFlipped())
			setFlipped(false);
		else
			setFlipped(true);
	}

	public final int applyFlip(int value) {
		if ((animator.flags & 1) != 0)
			return -value;
		else
			return value;
	}

	public final void clampVelocityX(int limit) {
		// Caps speed only in the facing direction: right when unflipped, left when flipped;
		// backward motion is left alone.
		if ((animator.flags & 1) == 0 && speedX > limit) {
			speedX = limit;
			return;
		}
		if ((animator.flags & 1) != 0 && speedX < -limit) {
			speedX = -limit;
			return;
		} else {
			return;
		}
	}

	private int getOffsetX() {
		// With no sheet or no frame chosen there is no offset.
		if (animator.sheet == null || animator.index == -1) {
			return 0;
		} else {

			int entry = animator.sheet.animStarts[animator.index] + animator.currentFrame;
			// X offsets mirror when flipped, while getOffsetY never does.
			if (isFlipped()) {
				return -animator.sheet.xOffsetAt(entry);
			} else {
				return animator.sheet.xOffsetAt(entry);
			}
		}
	}

	private int getOffsetY() {
		if (animator.sheet == null || animator.index == -1) {
			return 0;
		} else {
			int entry = animator.sheet.animStarts[animator.index] + animator.currentFrame;
			return animator.sheet.yOffsetAt(entry);
		}
	}

	final int[] offsetRect(int[] bounds) {
		worldBox[0] = posX + bounds[0];
		worldBox[1] = posY + bounds[1];
		worldBox[2] = posX + bounds[2];
		worldBox[3] = posY + bounds[3];
		return worldBox;
	}

	/**
	 * Works in place, so a second call on the same array adds the position twice.
	 */
	final int[] offsetRectInPlace(int[] bounds) {
		bounds[0] = posX + bounds[0];
		bounds[1] = posY + bounds[1];
		bounds[2] = posX + bounds[2];
		bounds[3] = posY + bounds[3];
		return bounds;
	}

	void computeBoundsByType() {
		// Boxes are relative to the position; most kinds use fixed sizes, and the rest come from
		// stats, stateData, the hit box or the animation frame.
		if (kind == 2) {
			bounds[0] = stats[8] << Updatable.scaleShift;
			bounds[1] = stats[9] << Updatable.scaleShift;
			bounds[2] = (stats[8] + stats[10]) << Updatable.scaleShift;
			bounds[3] = (stats[9] + stats[11]) << Updatable.scaleShift;
		} else if (kind == 18) {
			bounds[0] = stats[7] << Updatable.scaleShift;
			bounds[1] = stats[8] << Updatable.scaleShift;
			bounds[2] = (stats[7] + stats[9]) << Updatable.scaleShift;
			bounds[3] = (stats[8] + stats[10]) << Updatable.scaleShift;
		} else if (kind == 6) {
			// Kind 6 takes its box from stateData slots 5, 1, 6 and 2 as left, top, right and
			// bottom.
			bounds[0] = stateData[5];
			bounds[1] = stateData[1];
			bounds[2] = stateData[6];
			bounds[3] = stateData[2];
		} else if (kind == 44) {
			bounds[0] = -40 << Updatable.scaleShift;
			bounds[1] = -30 << Updatable.scaleShift;
			bounds[2] = 40 << Updatable.scaleShift;
			bounds[3] = 30 << Updatable.scaleShift;
		} else if (kind == 38) {
			bounds[0] = (-30 << Updatable.scaleShift) * 20 / 20;
			bounds[1] = (-50 << Updatable.scaleShift) * 20 / 20;
			bounds[2] = (30 << Updatable.scaleShift) * 20 / 20;
			bounds[3] = (0 << Updatable.scaleShift) * 20 / 20;
		} else if (kind == 31) {
			bounds[0] = -2560;
			bounds[1] = -17920;
			bounds[2] = 2560;
			bounds[3] = 0;
		} else if (kind == 8) {
			bounds[0] = -20 << Updatable.scaleShift;
			bounds[1] = -25 << Updatable.scaleShift;
			bounds[2] = 20 << Updatable.scaleShift;
			bounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 9) {
			bounds[0] = -18 << Updatable.scaleShift;
			bounds[1] = -60 << Updatable.scaleShift;
			bounds[2] = 18 << Updatable.scaleShift;
			bounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 16) {
			bounds[0] = -20 << Updatable.scaleShift;
			bounds[1] = 0 << Updatable.scaleShift;
			bounds[2] = 25 << Updatable.scaleShift;
			bounds[3] = 60 << Updatable.scaleShift;
		}

		else if (kind == 32)

		{
			bounds[0] = -20 << Updatable.scaleShift;
			bounds[1] = -60 << Updatable.scaleShift;
			bounds[2] = 20 << Updatable.scaleShift;
			bounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 59) {
			computeHitBox(bounds);
			// Raises the bottom edge by the push-back amount.
			bounds[3] -= Drawable.boxBottomTrim;
		} else if (kind == 60) {
			bounds[0] = -10 << Updatable.scaleShift;
			bounds[1] = -26 << Updatable.scaleShift;
			bounds[2] = 10 << Updatable.scaleShift;
			bounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 37) {
			bounds[0] = -10 << Updatable.scaleShift;
			bounds[1] = -10 << Updatable.scaleShift;
			bounds[2] = 10 << Updatable.scaleShift;
			bounds[3] = 10 << Updatable.scaleShift;
		} else if (kind == 26) {
			bounds[0] = -20 << Updatable.scaleShift;
			bounds[1] = -50 << Updatable.scaleShift;
			bounds[2] = 20 << Updatable.scaleShift;
			bounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 27) {
			bounds[0] = -18 << Updatable.scaleShift;
			bounds[1] = -60 << Updatable.scaleShift;
			bounds[2] = 18 << Updatable.scaleShift;
			bounds[3] = 0 << Updatable.scaleShift;
		} else if (kind == 5 || kind == 10 || kind == 11) {
			// Anchored at the position as its top-left corner, with the size taken from stats[6]
			// and stats[7].
			bounds[0] = 0 << Updatable.scaleShift;
			bounds[1] = 0 << Updatable.scaleShift;
			bounds[2] = stats[6] << Updatable.scaleShift;
			bounds[3] = stats[7] << Updatable.scaleShift;
		} else if (kind == 15) {
			bounds[0] = -2560;
			bounds[1] = -2560;
			bounds[2] = 2560;
			bounds[3] = 2560;
		} else if (kind == 7) {
			computeHitBox(bounds);
		} else if (kind == 24) {
			bounds[0] = -2560;
			bounds[1] = -5120;
			bounds[2] = 2560;
			bounds[3] = 0;
		} else if (kind == 29) {
			{
				// Variant 2 has a narrower right side.
				if (stats[8] == 2) {
					bounds[0] = -5120;
					bounds[1] = -10240;
					bounds[2] = 3840;
					bounds[3] = 0;
				} else {
					bounds[0] = -5120;
					bounds[1] = -10240;
					bounds[2] = 5120;
					bounds[3] = 0;
				}
			}
		} else if (kind == 43) {
			computeHitBox(bounds);
			// Widens the hit box upward and downward by the two recoil amounts.
			bounds[1] -= Drawable.boxGrowUp;
			bounds[3] += Drawable.boxGrowDown;
		} else if (kind == 30) {
			computeHitBox(bounds);
		} else if (kind == 36) {
			computeFrameRect(0, bounds);
		} else if (kind == 40) {
			computeFrameRect(0, bounds);
		} else if (kind == 53) {
			computeHitBox(bounds);
		} else if (kind == 54) {
			computeHitBox(bounds);
		} else {
			computeHitBox(bounds);
		}

		// Runs after bounds is set, so the derived bounds reflect the new box.
		refreshBounds();
	}
}
