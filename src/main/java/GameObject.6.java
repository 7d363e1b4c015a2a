/**
 * Game entity with position, displacement and collision box handling.
 */
class GameObject implements Updatable, FrameTable, Renderable {
    /**
     * Key that identifies this object: queued collision entries carry it in their high 16 bits,
     * resolveQueuedCollisions looks it up again through GameCanvas.findObjectByKey, and
     * applyCollision stores the other object's key in anchorX and anchorY.
     */
    int frame;
    int state;
    /**
     * Index 7 selects the shape used for segment collisions: the same value indexes
     * GameCanvas.colorTable (points as x,y pairs), paletteTable (type bits) and polyDeltas
     * (per-segment angles).
     */
    short[] stats;
    /** World X position */
    int posX;
    /** World Y position */
    int posY;
    /**
     * Pending X displacement for the current step. computeBounds stretches the world box by it,
     * and the collision code overwrites it with the movement that is allowed.
     */
    public int momentumX;
    /**
     * Pending Y displacement, the counterpart of momentumX in every collision calculation.
     */
    public int facing;
    /**
     * speedX and speedY are set together by setVelocityFromHeading, each as a sine lookup scaled
     * by the speed and shifted right by 8.
     */
    public int speedX;
    public int speedY;
    /**
     * ammo and animFrame receive the X and Y thrust components computed by setThrust, with the
     * same scaling as speedX and speedY.
     */
    public int ammo;
    public int animFrame;
    /**
     * Holds the last speed given to setVelocityFromHeading, or the negative value stored directly
     * by applyThrottle.
     */
    int lifeTime;
    int lastFrame = -1;
    int colIndex = -1;
    /** Movement angle (-1 if unset) */
    int angle = -1;
    private int timer;
    public static long frameStamp = 0L;
    public static int counter;
    private static int textIndex;
    public static GameObject bossSprite;
    public static boolean dirty;
    private static int cachedP;
    private static int cachedQ;
    /** Per-corner X offsets used after a slope collision */
    private static int[] dirDx = {128, -128, 128, -128};
    /** Per-corner Y offsets used after a slope collision */
    private static int[] dirDy = {-128, -128, 128, 128};
    /** Per-side adjustment added when pushing an object out of a box */
    private static final short[] DIR_SIGNS = { 1, 1, -1, -1 };
    /** Object found by findAngleOverlap */
    public static GameObject focusActor2;
    /** Segment index found by findAngleOverlap */
    private static int focusIndex;
    /**
     * Shared scratch result holding the shape object most recently looked up by tryOvertake or
     * findAngleOverlap. Both methods overwrite it, together with the five fields below.
     */
    public static GameObject cameraTarget;
    /**
     * Shape index (stats[7]) of cameraTarget.
     */
    private static int scale;
    /**
     * Point list of that shape from colorTable, laid out as consecutive x,y pairs relative to the
     * shape's position.
     */
    private static int[] heightMap;
    /**
     * Array index of the x value of the current segment's first point, which is the segment index
     * times 2.
     */
    private static int targetPointIdx;
    /**
     * The current segment's two end points, in the shape's local coordinates.
     */
    private static int pointX1;
    private static int pointY1;
    private static int pointX2;
    private static int pointY2;
    /** Collision bounding box: [minX, minY, maxX, maxY] relative to object origin */
    int[] bounds = new int[4];
    /** Bounding box in world coordinates, stretched by the current displacement */
    int[] bounds2 = new int[4];
    /** Extent box grown by updateExtremes */
    static int[] bounds3 = new int[4];
    /** Scratch box used by isClearPath */
    private static int[] tmpBounds = new int[4];
    /** Packed state: bits 0-15 = flags, bits 16-31 = value set by setHighBits */
    int packedState;
    /**
     * Key of the object last passed to applyCollision. tryBounds still reports a segment hit
     * against an object with this key but does not queue it again.
     */
    int anchorX = -1;
    /**
     * Key recorded when a collision with contact bit 8 is applied. While it is positive,
     * applyCollision only ORs in the low four contact bits.
     */
    int anchorY = -1;
    /**
     * Key of the shape that tryOvertake follows; a negative value means none. A non-negative value
     * also lets one-sided shapes reach the surface branch of tryCollisionSlot.
     */
    int anchorZ = -1;
    /**
     * Segment index, within the shape named by anchorZ, from which tryOvertake looks for a
     * neighbouring segment.
     */
    int hostile;

    /** Queued collision entries: object key in the high 16 bits, flags and slot below */
    private static int[] bufferPool = new int[20];
    /** Current number of entries in the collision buffer */
    private static int collisionCount = 0;
    /**
     * When this exceeds 4, updateExtremes never grows the extent box and always returns false.
     */
    static int activeCount = 0;
    public static GameObject cursor = null;
    public static int actionCount;
    GameObject[] contacts = new GameObject[5];
    private GameObject[] bucketPrev = new GameObject[5];
    /**
     * Type code. Values 1, 29, 30, 36, 53 and 54 get special handling in the collision code here.
     */
    int kind;
    /**
     * When its index is non-negative, isClearPath first passes the extent box through
     * computeHitBox and offsetRectInPlace.
     */
    Layer animator;

    /**
     * Resolves all queued collisions for this entity, walking the queue
     * forwards and then backwards.
     *
     * @return true if a slot collision ended the resolution
     */
    final boolean resolveQueuedCollisions() {
        // The first pass walks forward from 0 and ends with idx equal to collisionCount. The
        // decrement then moves idx to the last entry, and the negated step walks back down to 0,
        // so every entry is visited twice. With 3 entries the order is 0, 1, 2, 2, 1, 0, and the
        // loop ends at -1.
        int step = 1;
        int idx = 0;
        for (int pass = 0; pass < 2; pass++) {
            while (idx >= 0 && idx < collisionCount) {
                // The arithmetic shift yields the key. The low 16 bits hold the flags, and for
                // 0x8000 entries their low five bits also hold the segment slot.
                int objId = bufferPool[idx] >> 16;
                int flags = bufferPool[idx] & 0xFFFF;
                GameObject other;
                // Entries whose object can no longer be found are skipped but left in the buffer.
                if ((other = GameCanvas.findObjectByKey(objId)) == null) {
                    idx += step;
                    continue;
                }
                boolean overlaps;
                // Both boxes are the stretched world boxes, so an entry is handled only if the
                // pair still overlaps after the resolutions earlier in the walk.
                if (overlaps = boxesOverlap2(bounds2, other.bounds2)) {
                    // Bit 0x8000 marks shape-segment entries queued by tryBounds. The first slot
                    // that resolves ends the whole resolution with true.
                    if ((flags & 0x8000) != 0) {
                        if (tryCollisionSlot(this, other, bufferPool[idx] & 0x1F)) {
                            return true;
                        }
                    } else if ((flags & 0x2000) != 0) {
                        int stepA = 1;
                        int stepB = 1;
                        int mask = flags;
                        GameObject target = other;
                        GameObject mover = this;
                        // Relative displacement of this object against the target: dx compares the
                        // X displacements and dy the Y displacements.
                        int dx = this.momentumX - target.momentumX;
                        int dy = mover.facing - target.facing;
                        int xHit = 0;
                        int yHit = 0;
                        int resultDir = 0;
                        // xDir selects this object's leading X edge: index 2 (maxX) when moving
                        // right relative to the target, otherwise 0 (minX). yDir does the same for
                        // Y, using 3 (maxY) or 1 (minY).
                        int xDir = ((dx >= 0) ? 2 : 0);
                        int yDir = ((dy >= 0) ? 3 : 1);
                        if (dy != 0 && (mask & 0xA | 0x600) != 0) {
                            // Gap from the mover's leading Y edge to the facing edge of the
                            // target's box (4 - yDir turns 3 into 1 and 1 into 3), minus one unit.
                            // For example, moving down with a target top of 1000 and a mover
                            // bottom of 990 gives 10 + DIR_SIGNS[3] = 9, so the mover stops one
                            // unit short.
                            yHit = target.bounds2[4 - yDir]
                                    - (mover.posY + mover.bounds[yDir])
                                    + stepA * DIR_SIGNS[yDir];
                            // A vertical contact is chosen when the relative move, or the target's
                            // own Y displacement, reaches at least the gap. 0x202 is used for
                            // moving down and 0x408 for moving up.
                            if (Math.abs(dy) >= Math.abs(yHit) || Math.abs(target.facing) >= Math.abs(yHit)) {
                                resultDir = (dy >= 0) ? 0x202 : 0x408;
                            }
                        }
                        if (dx != 0 && (mask & 0x5 | 0x1800) != 0) {
                            // Same gap for X, where 2 - xDir picks the opposite edge. Moving right
                            // with a target minX of 500 and a mover maxX of 480 gives 20 +
                            // DIR_SIGNS[2] = 19.
                            xHit = target.bounds2[2 - xDir]
                                    - (mover.posX + mover.bounds[xDir])
                                    + stepB * DIR_SIGNS[xDir];
                            int direction = 0;
                            // A move shorter than the gap records a side contact only when no
                            // vertical contact was chosen and the mover lies on the side the gap
                            // points to. A move that reaches the gap always records it.
                            if (Math.abs(dx) < Math.abs(xHit) && Math.abs(target.momentumX) < Math.abs(xHit)) {
                                if ((resultDir & 0xA) == 0 && GameCanvas.sameSign(mover.posX - target.posX, xHit)) {
                                    direction = 1;
                                }
                            } else {
                                direction = 1;
                            }
                            if (direction != 0) {
                                // The target's flag 1 decides which edge direction counts as
                                // contact 0x1001 and which as 0x804.
                                if (target.hasFlag(1) ? xDir == 0 : xDir == 2) {
                                    resultDir |= 0x1001;
                                } else {
                                    resultDir |= 0x804;
                                }
                            }
                        }
                        // Only contacts allowed by the queued flags count. A vertical clamp takes
                        // priority, and only one axis is ever clamped.
                        int combined = mask & resultDir;
                        int newX = mover.momentumX;
                        int newY = mover.facing;
                        if ((combined & 0xA) != 0)
                            newY = yHit;
                        else if ((combined & 0x5) != 0)
                            newX = xHit;
                        // The box is rebuilt with the candidate displacement before
                        // checkInteraction, so the interaction sees the clamped position.
                        mover.computeBounds(newX, newY, false);
                        // For reporting, the side bits are rewritten relative to the mover's flip
                        // state. 0xFFFFFFFA clears bits 0 and 2, then bit 1 is set for a move
                        // toward minX (toward maxX when flipped) and bit 4 otherwise.
                        if ((combined & 0x5) != 0) {
                            int masked = combined & 0xFFFFFFFA;
                            if (mover.isFlipped()) {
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
                        if ((result = mover.checkInteraction(target, 1, 0x2000 | combined, 0, 0, true)) != 4) {
                            // Against kind 30 targets only the X clamp is kept, and the Y
                            // displacement stays unchanged.
                            if (target.kind != 30) {
                                mover.momentumX = newX;
                                mover.facing = newY;
                            } else {
                                mover.momentumX = newX;
                            }
                            // Contact bit 8 (moving up against the target) zeroes the Y velocity
                            // unless checkInteraction returned 3.
                            if (result != 3 && (combined & 0x8) != 0)
                                mover.setVelocityY(0);
                            // Contact bit 2 (moving down onto the target) adds the target's
                            // displacement through applyHit.
                            if ((combined & 0x2) != 0) {
                                mover.applyHit(target);
                                mover.refreshBounds();
                            }
                            mover.applyCollision(target.frame, 0x2000 | combined, 0);
                        }
                        // Refreshing here makes later entries in the walk test against the final
                        // displacement.
                        mover.refreshBounds();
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
        // Shape index of the target. A colorTable row with fewer than 4 ints has no segment, so
        // the slot cannot collide.
        short shape = other.stats[7];
        int[] shapeData;
        if ((shapeData = GameCanvas.colorTable[shape]).length < 4)
            return false;
        int shapeType = GameCanvas.paletteTable[shape];
        // Keeps the shape's type bits above the low four. The low four bits are filled in later
        // with the contact side.
        int slotFlags = 0x8000 | shapeType & 0xFFFFFFF0;
        // A slot's segment runs from point slot to point slot+1, which are ints 2*slot to
        // 2*slot+3. Slot 2, for example, reads ints 4 to 7.
        int angleIdx = slot << 1;
        int x1 = shapeData[angleIdx];
        int y1 = shapeData[angleIdx + 1];
        int x2 = shapeData[angleIdx + 2];
        int y2 = shapeData[angleIdx + 3];
        // Relative Y displacement. For one-sided shapes (type bit 0x10) it gates the surface
        // branch below.
        int dirDelta = facing - other.facing;
        // Tests the four box corners. cornerX = (point&1)<<1 gives bounds index 0 or 2, and
        // cornerY = 3-(point&2) gives 3 or 1. Points 0 and 1 are the maxY corners ("front") and
        // points 2 and 3 are the minY corners.
        for (int point = 0; point < 4; point++) {
            int outer;
            boolean front = (outer = point >= 2 ? 1 : 0) == 0;
            boolean hitFlag = false;
            boolean pressed = false;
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
                int qx = px + actor.momentumX;
                int qy = py + actor.facing;
                int moved;
                // When the shape itself moves, the start of the path is shifted by the shape's
                // displacement while the end is not.
                if ((moved = other.momentumX == 0 && other.facing == 0 ? 0 : 1) != 0) {
                    px += other.momentumX;
                    py += other.facing;
                }
                int hitCode;
                // A result of 1 means the path crosses the segment. The crossing point is then
                // read back from GameCanvas.intersectX and intersectY.
                if ((hitCode = GameCanvas.segmentIntersect(x1 + other.posX, y1 + other.posY,
                        x2 + other.posX, y2 + other.posY, px, py, qx, qy)) == 1) {
                    // (4*slot+2)>>2 equals slot, so this reads the slot's own angle, masked with
                    // angleScale-1.
                    int angle24 = GameCanvas.polyDeltas[other.stats[7]][angleIdx + angleIdx + 2 >> 2]
                            & GameCanvas.angleScale - 1;
                    // Converts 20 degrees (40 for the minY corners) into angle units. With an
                    // angleScale of 1024 this gives 56, or 113 for the minY corners.
                    int spread = 20 * GameCanvas.angleScale / 360;
                    if (outer != 0)
                        spread = 40 * GameCanvas.angleScale / 360;
                    // Segments whose angle lies within the spread of angleFull or angle270 take
                    // the side branch, which sets bit 1 or 4. All other segments take the surface
                    // branch, which sets bit 8 or 2. Type bit 0x100 forces the surface branch.
                    if (angle24 > GameCanvas.angleFull - spread && angle24 < GameCanvas.angleFull + spread)
                        hitFlag = true;
                    else if (angle24 > GameCanvas.angle270 - spread && angle24 < GameCanvas.angle270 + spread)
                        hitFlag = true;
                    if ((shapeType & 0x100) != 0)
                        hitFlag = false;
                    if (hasFlag(32768))
                        pressed = true;
                    if (hitFlag) {
                        // How far the corner's end point lies past the crossing in Y. This
                        // distance becomes the length of the push along the adjusted angle.
                        int offset = py + actor.facing - GameCanvas.intersectY;
                        int targetAngle = adjustAngle(angle24, 0, offset);
                        if (actor.isFlipped() ? xNotZero : xIsZero) {
                            slotFlags |= 1;
                        } else {
                            slotFlags |= 4;
                        }
                        actor.refreshBounds();
                        int resultCode;
                        // Result 6 places the corner at the crossing and then 256 units along the
                        // adjusted angle. Any other result except 4 pushes by the offset instead.
                        // dirDx then nudges X by +128 for minX corners and -128 for maxX corners.
                        if ((resultCode = actor.checkInteraction(other, 5, slotFlags, x2 - x1, y2 - y1, true)) == 6) {
                            actor.momentumX = GameCanvas.intersectX - px
                                    + GameCanvas.mulFixed(256, GameCanvas.sineLookup(targetAngle));
                            actor.facing = GameCanvas.intersectY - py
                                    + GameCanvas.mulFixed(256, GameCanvas.sineLookup(GameCanvas.angleFull - targetAngle));
                            actor.momentumX += dirDx[point];
                        } else if (resultCode != 4) {
                            actor.momentumX = GameCanvas.intersectX - px
                                    + GameCanvas.mulFixed(offset, GameCanvas.sineLookup(targetAngle));
                            actor.facing = GameCanvas.intersectY - py
                                    + GameCanvas.mulFixed(offset, GameCanvas.sineLookup(GameCanvas.angleFull - targetAngle));
                            actor.momentumX += dirDx[point];
                        }
                        // Any growth of the extent box ends the test with true; kind 36 also drops
                        // its displacement.
                        if (updateExtremes()) {
                            if (kind == 36) {
                                momentumX = 0;
                                facing = 0;
                            }
                            return true;
                        }
                        actor.refreshBounds();
                    } else {
                        // Normal shapes always take the surface branch. One-sided shapes take it
                        // only when the relative Y displacement is non-negative or anchorZ is set.
                        if ((shapeType & 0x10) == 0 || (dirDelta >= 0 ? 1 : 0) != 0 || anchorZ >= 0) {
                            // X distance past the crossing. It selects the push direction in
                            // adjustAngle and is zeroed for the minY corners, so those are placed
                            // exactly at the crossing.
                            int offset = px + actor.momentumX - GameCanvas.intersectX;
                            int targetAngle = adjustAngle(angle24, offset, 0);
                            if (!front)
                                offset = 0;
                            int newX = GameCanvas.intersectX - px
                                    + GameCanvas.mulFixed(offset, GameCanvas.sineLookup(targetAngle));
                            int newY = GameCanvas.intersectY - py
                                    + GameCanvas.mulFixed(offset, GameCanvas.sineLookup(GameCanvas.angleFull - targetAngle));
                            if (front) {
                                slotFlags |= 8;
                            } else {
                                slotFlags |= 2;
                            }
                            // dirDy moves Y by -128 for the maxY corners and by +128 for the minY
                            // corners.
                            int yTarget = newY + dirDy[point];
                            actor.computeBounds(newX, yTarget, false);
                            int resultCode;
                            // Result 6 recomputes the placement with a fixed 256-unit push and can
                            // end the test early for kind 36.
                            if ((resultCode = actor.checkInteraction(other, 5, slotFlags, x2 - x1, y2 - y1, true)) == 6) {
                                newX = GameCanvas.intersectX - px
                                        + GameCanvas.mulFixed(256, GameCanvas.sineLookup(targetAngle));
                                int yTemp;
                                yTarget = (yTemp = GameCanvas.intersectY - py
                                        + GameCanvas.mulFixed(256, GameCanvas
                                                .sineLookup(GameCanvas.angleFull - targetAngle)))
                                        + dirDy[point];
                                actor.computeBounds(newX, yTarget, false);
                                if (updateExtremes() && kind == 36) {
                                    momentumX = 0;
                                    facing = 0;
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
                                actor.momentumX = newX;
                                actor.facing = yTarget;
                                actor.refreshBounds();
                                if (resultCode != 5)
                                    actor.applyCollision(other.frame, slotFlags, slot);
                                // The stored angle is folded so that it never lies strictly
                                // between angleFull and angle270: angles in that range lose
                                // halfAngle.
                                if (angle24 < GameCanvas.angleFull || angle24 > GameCanvas.angle270) {
                                    actor.angle = angle24;
                                } else
                                    actor.angle = angle24 - GameCanvas.halfAngle;
                                if (updateExtremes() && kind == 36) {
                                    momentumX = 0;
                                    facing = 0;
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
        // when positive and only while hasTarget holds. For example, speedX 512 with a tangent of
        // 128 adds 256.
        if (hasTarget() && speedX * GameCanvas.tangentLookup(angle) >> 8 > 0)
            speedY += speedX * GameCanvas.tangentLookup(angle) >> 8;
    }

    /**
     * Moves on to the neighbouring segment of the attached shape, or to a
     * connected shape, when the current segment ends.
     */
    public final boolean tryOvertake() {
        // Runs only when detached (hasTarget is false) but still linked to a shape through
        // anchorZ, starting from segment hostile.
        if (!hasTarget() && anchorZ >= 0) {
            int bestIdx = -1;
            // The lookup result goes into the shared cameraTarget. target may later be replaced by
            // a connected shape found by findAngleOverlap.
            GameObject target = cameraTarget = findById(anchorZ, 1);
            if (cameraTarget == null)
                return false;
            if (cameraTarget.isFlagged(2)) {
                scale = cameraTarget.stats[7];
                if ((heightMap = GameCanvas.colorTable[scale]).length < 4)
                    return false;
                targetPointIdx = hostile << 1;
                pointX1 = heightMap[targetPointIdx];
                pointY1 = heightMap[targetPointIdx + 1];
                pointX2 = heightMap[targetPointIdx + 2];
                pointY2 = heightMap[targetPointIdx + 3];
                int prevX = 0;
                int nextX = 0;
                // A previous segment exists from index 1 upward. A next segment exists when a
                // point follows the current end point.
                boolean hasPrev = (hostile >= 1);
                boolean hasNext = (targetPointIdx + 4 < heightMap.length);
                if (hasPrev)
                    prevX = heightMap[targetPointIdx - 2];
                if (hasNext)
                    nextX = heightMap[targetPointIdx + 4];
                // Moving right on a segment that runs left to right leads to the next segment if
                // it continues rightward, or to a connected shape that starts at this end. On a
                // right-to-left segment the move leads to the previous segment or to a shape
                // ending at its start. For example, with points at x = 0, 100, 200 and hostile 1,
                // there is no next point, so a shape starting at x 200 is searched for.
                if (this.momentumX > 0) {
                    if (pointX1 < pointX2) {
                        if (!hasNext) {
                            if (findAngleOverlap(cameraTarget.frame, cameraTarget.posX + pointX2,
                                    cameraTarget.posY + pointY2, true)) {
                                target = focusActor2;
                                bestIdx = focusIndex;
                            }
                        } else if (pointX2 < nextX) {
                            bestIdx = hostile + 1;
                        }
                    } else if (pointX1 > pointX2) {
                        if (!hasPrev) {
                            if (findAngleOverlap(cameraTarget.frame, cameraTarget.posX + pointX1,
                                    cameraTarget.posY + pointY1, false)) {
                                target = focusActor2;
                                bestIdx = focusIndex;
                            }
                        } else if (prevX > pointX1) {
                            bestIdx = hostile - 1;
                        }
                    }
                } else if (this.momentumX < 0) {
                    if (pointX1 > pointX2 && pointX2 > nextX) {
                        if (!hasNext) {
                            if (findAngleOverlap(cameraTarget.frame, cameraTarget.posX + pointX2,
                                    cameraTarget.posY + pointY2, true)) {
                                target = focusActor2;
                                bestIdx = focusIndex;
                            }
                        } else if (pointX2 > nextX) {
                            bestIdx = hostile + 1;
                        }
                    } else if (pointX1 < pointX2) {
                        if (!hasPrev) {
                            if (findAngleOverlap(cameraTarget.frame, cameraTarget.posX + pointX1,
                                    cameraTarget.posY + pointY1, false)) {
                                target = focusActor2;
                                bestIdx = focusIndex;
                            }
                        } else if (prevX < pointX1) {
                            bestIdx = hostile - 1;
                        }
                    }
                }
                // Probe: lift the object by 10240 and set a downward displacement of 20480, so the
                // maxY corners' paths span from 10240 above to 10240 below the old position, then
                // retry the chosen segment. If no attachment results, the saved position and
                // displacement are restored.
                if (bestIdx != -1) {
                    int savedMomentumX = this.momentumX;
                    int savedFacing = this.facing;
                    int savedPosY = this.posY;
                    this.posY -= 10240;
                    this.momentumX = 0;
                    this.facing += 20480;
                    refreshBounds();
                    tryCollisionSlot(this, target, bestIdx);
                    if (hasTarget()) {
                        applyMotion();
                        return true;
                    }
                    this.posY = savedPosY;
                    this.momentumX = savedMomentumX;
                    this.facing = savedFacing;
                }
            }
        }
        return false;
    }

    /**
     * Finds another shape whose first or last point lies at the given coordinates.
     */
    private boolean findAngleOverlap(int excludeFrame, int targetX, int targetY, boolean fromStart) {
        // Skips objects that are not shapes and the excluded key. Returns false at once if a
        // lookup fails or a shape has fewer than 4 ints.
        for (int idx = 0; idx < GameCanvas.actorCount - 1; idx++) {
            if (!GameCanvas.actors[idx].isFlagged(2) || excludeFrame == GameCanvas.actors[idx].frame)
                continue;
            if ((cameraTarget = findById(GameCanvas.actors[idx].frame, 1)) == null)
                return false;
            scale = cameraTarget.stats[7];
            if ((heightMap = GameCanvas.colorTable[scale]).length < 4)
                return false;
            int startIdx;
            if (fromStart) {
                startIdx = 0;
                targetPointIdx = 0;
                pointX1 = heightMap[targetPointIdx];
                pointY1 = heightMap[targetPointIdx + 1];
            } else {
                // Last segment of the shape. With 8 ints (4 points), startIdx is 2 and ints 6 and
                // 7 give the last point.
                startIdx = (heightMap.length >> 1) - 2;
                targetPointIdx = startIdx << 1;
                pointX1 = heightMap[targetPointIdx + 2];
                pointY1 = heightMap[targetPointIdx + 3];
            }
            if (cameraTarget.posX + pointX1 == targetX && cameraTarget.posY + pointY1 == targetY) {
                focusActor2 = cameraTarget;
                focusIndex = startIdx;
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
        if (activeCount > 4)
            return false;
        if (bounds2[0] < bounds3[0]) {
            bounds3[0] = bounds2[0];
            return true;
        } else if (bounds2[2] > bounds3[2]) {
            bounds3[2] = bounds2[2];
            return true;
        } else if (bounds2[1] < bounds3[1]) {
            bounds3[1] = bounds2[1];
            return true;
        } else if (bounds2[3] > bounds3[3]) {
            bounds3[3] = bounds2[3];
            return true;
        }
        return false;
    }

    /**
     * Adds the displacement of the object stood on, depending on its kind.
     */
    private void applyHit(GameObject other) {
        // Kind 29 passes on only its Y displacement. Kinds 53 and 54 pass on X and pass on Y only
        // when that displacement is non-negative.
        if (other.kind == 29) {
            facing += other.facing;
        } else if (other.kind == 53 && kind == 1) {
            // For kind 53 the X displacement is added only while Player.ready is false, and
            // setting the flag makes later calls skip it.
            if (!Player.ready) {
                Player.ready = true;
                momentumX += other.momentumX;
            }
            if (other.facing >= 0)
                facing += other.facing;
        } else if (other.kind == 54) {
            momentumX += other.momentumX;
            if (other.facing >= 0)
                facing += other.facing;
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
        // With dirY 0 and dirX > 0, angles strictly inside (angleFull, angle270) gain halfAngle.
        // With dirX < 0, those same angles lose halfAngle and the rest are unchanged. With dirX 0,
        // dirY > 0 adds halfAngle to results of at least halfAngle, and dirY < 0 subtracts it from
        // them. fullAngle is always added at the end, including when both directions are 0.
        int result = angle;
        if (dirY == 0) {
            if (dirX > 0) {
                if (angle > GameCanvas.angleFull && angle < GameCanvas.angle270)
                    result = angle + GameCanvas.halfAngle;
            } else if (dirX < 0) {
                if (angle < GameCanvas.angleFull || angle > GameCanvas.angle270)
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
        // A negative value only sets lifeTime and leaves the velocity untouched.
        if (speedOffset >= 0) {
            setVelocityFromHeading(speedOffset, this.angle);
            return;
        }
        this.lifeTime = speedOffset;
    }

    /**
     * Sets velocity from speed and angle.
     */
    public final void setVelocityFromHeading(int speed, int angle) {
        this.lifeTime = speed;
        // Each component is the sine lookup times the speed, shifted right by 8. For example,
        // speed 512 with a lookup of 128 gives 256. Y uses the lookup of angleFull minus the
        // angle.
        this.speedX = speed * GameCanvas.sineLookup(angle) >> 8;
        this.speedY = speed * GameCanvas.sineLookup(GameCanvas.angleFull - angle) >> 8;
    }

    /**
     * Sets velocity and thrust from speed, thrust, and angle.
     */
    private void setThrust(int speed, int thrust, int angle) {
        setVelocityFromHeading(speed, angle);
        int heading = angle;
        int m = thrust;
        GameObject self = this;
        // The thrust components use the same scaling and angle split as setVelocityFromHeading.
        ammo = m * GameCanvas.sineLookup(heading) >> 8;
        self.animFrame = m * GameCanvas.sineLookup(GameCanvas.angleFull - heading) >> 8;
    }

    /**
     * Returns true if the extent box lies outside the view box widened vertically.
     *
     * @param velY amount to widen the view box by
     */
    public final boolean isClearPath(int velY) {
        Layer layer;
        if (this.animator != null && (layer = this.animator).index >= 0)
            offsetRectInPlace(computeHitBox(bounds3));
        for (int i = 0; i < 4; i++) {
            // (i/2<<1)-1 is -1 for the min sides and +1 for the max sides, so the view box grows
            // outward by velY*256 on all four sides. A velY of 2 widens each side by 512.
            tmpBounds[i] = GameCanvas.viewBounds[i] + ((i / 2 << 1) - 1) * (velY << 8);
        }
        return !boxesOverlap(tmpBounds, bounds3);
    }

    /**
     * Queues a collision with another object, or tests shape segments when
     * one of the two is a shape.
     */
    private boolean tryCollideWith(GameObject other, int flags, int slot) {
        boolean overlaps;
        // Shapes (flag 2) are tested segment by segment. first is the shape, and it is this object
        // when both are shapes.
        if (overlaps = boxesOverlap2(this.bounds2, other.bounds2)) {
            if (other.isFlagged(2)) {
                GameObject first, second;
                if (isFlagged(2)) {
                    first = this;
                    second = other;
                } else {
                    second = this;
                    first = other;
                }
                if (slot == -1) {
                    int[] box = second.bounds2;
                    GameObject firstCopy = first;
                    int[] boxCopy = box;
                    GameObject selfRef = this;
                    boolean hit = false;
                    short shape = firstCopy.stats[7];
                    int[] shapeData;
                    // Number of segments, which is one less than the number of points. 8 ints give
                    // 3 segments. hit is ORed so that every segment is tested and queued, not just
                    // the first.
                    int count = ((shapeData = GameCanvas.colorTable[shape]).length - 2 >> 1);
                    for (int i = 0; i < count; i++) {
                        hit |= selfRef.tryBounds(boxCopy, firstCopy, i);
                    }
                    return hit;
                }
                return tryBounds(second.bounds2, first, slot);
            }
            // A box-against-box entry carries the other object's key in the high 16 bits, bit
            // 0x2000 and the caller's flags.
            addUnique(0x2000 | other.frame << 16 | flags);
            return true;
        }
        return false;
    }

    /**
     * Tests a box against one segment of the target's shape, stretched by the
     * target's displacement.
     */
    private boolean tryBounds(int[] box, GameObject other, int index) {
        boolean hit = false;
        int slotCopy = index;
        GameObject target = other;
        int[] boxCopy = box;
        GameObject self = this;
        short shape = target.stats[7];
        int[] shapeData = GameCanvas.colorTable[shape];
        int offset;
        boolean hitsBox;
        // A slot without a complete segment cannot hit.
        if ((offset = slotCopy << 1) + 4 > shapeData.length) {
            hitsBox = false;
        } else {
            int x1 = target.posX + shapeData[offset];
            int y1 = target.posY + shapeData[offset + 1];
            int x2 = target.posX + shapeData[offset + 2];
            int y2 = target.posY + shapeData[offset + 3];
            // The segment's bounding rectangle is stretched by the target's displacement on the
            // side it points to, then sorted into min and max. For example, x 100 to 50 moved by
            // -20 becomes 80 and 50, then 50 to 80.
            if (target.momentumX >= 0) {
                x2 += target.momentumX;
            } else {
                x1 += target.momentumX;
            }
            if (target.facing >= 0) {
                y2 += target.facing;
            } else {
                y1 += target.facing;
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
            hitsBox = boxOverlapsRect(boxCopy, x1, y1, x2, y2);
        }
        if (hitsBox) {
            int flags = 0x8000 | other.frame << 16 | index;
            hit = true;
            GameObject selfRef = this;
            // When the target is the object last applied (anchorX), the hit is still reported but
            // no entry is queued.
            if (this.anchorX != other.frame) {
                addUnique(flags);
                return true;
            }
        }
        return hit;
    }

    /**
     * Tests if two boxes overlap, rejecting boxes of zero width.
     */
    private static boolean boxesOverlap2(int[] box, int[] other) {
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
        computeBounds(momentumX, facing, false);
    }

    private void computeBounds(int dx, int dy, boolean flag) {
        // An empty local box yields an all-zero world box, which boxesOverlap2 rejects.
        if (bounds[2] - bounds[0] == 0 || bounds[3] - bounds[1] == 0) {
            bounds2[0] = 0;
            bounds2[1] = 0;
            bounds2[2] = 0;
            bounds2[3] = 0;
        } else {
            bounds2[0] = bounds[0] + posX;
            bounds2[1] = bounds[1] + posY;
            bounds2[2] = bounds[2] + posX;
            bounds2[3] = bounds[3] + posY;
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
            bounds2[xEdge] += dx;
            bounds2[yEdge] += dy;
        }
    }

    /**
     * Sets the high bits of packed state.
     */
    private void setHighBits(int high) {
        // The old high half is cleared before the OR, and only the low 16 bits of high survive the
        // shift.
        this.packedState &= 0xFFFF;
        this.packedState |= high << 16;
    }

    /**
     * Gets the high bits from packed state.
     */
    final int getHighBits() {
        // The arithmetic shift makes stored values of 0x8000 and above read back as negative.
        return this.packedState >> 16;
    }

    /**
     * Adds flags to the packed state.
     *
     * @param flags flags to set
     */
    private void addFlags(int flags) {
        // Only sets bits and never clears them.
        this.packedState |= flags;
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
            int combined;
            bits = (combined = masked & 0xFFFFE1FF) | extra;
        }
        int resolved = bits;
        // An entry from any source (0x8000, 0x4000 or 0x2000) carrying contact bit 8 records the
        // anchor key in anchorY and stores all its bits and the high value.
        if ((bits & 0xE000) != 0 && (resolved & 8) != 0) {
            this.anchorY = anchor;
            addFlags(resolved);
            setHighBits(high);
        }
        // While anchorY is not positive (it starts at -1), every bit and the high value are
        // stored. After that, only the low four contact bits are added.
        if (this.anchorY <= 0) {
            addFlags(resolved);
            setHighBits(high);
        } else {
            addFlags(resolved & 15);
        }
        int anchorCopy = anchor;
        GameObject self = this;
        // anchorX is always updated to the last object applied, which tryBounds uses to avoid
        // queueing that object's segments again.
        anchorX = anchorCopy;
    }
}
