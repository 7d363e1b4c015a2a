/**
 * Runs one game entity through a table-driven action state machine, chooses the animation its
 * Layer plays, and searches shared object lists for hits and aiming. tick adds the frame time to
 * age. When the current row's duration or the animation runs out, it calls applyAction, which
 * finds the new row in GameCanvas.mapData2 through setCurrentAction and then picks the animation
 * through applyFrame. The target searches walk five static singly linked lists whose heads are in
 * buckets and whose links are in each object's contacts array, filtered by two 64-bit kind masks.
 * Hit boxes are built in the static counters array, so calls share that scratch and must not
 * interleave.
 */
class GameObject implements Updatable, FrameTable, Renderable {
    int state;
    short[] stats;
    int posX;
    int posY;
    private int offsetX;
    private int offsetY;
    public int facing;
    public int speedX;
    public int animFrame;
    int lifeTime;
    /**
     * Action queued to replace the row's successor when the current state ends; -1 means none, and
     * applyAction clears it.
     */
    int lastFrame = -1;
    /**
     * Receives the previous state each time setCurrentAction switches states.
     */
    int colIndex = -1;
    int angle = -1;
    public GameObject parent;
    /**
     * Heads of five object lists; contacts[n] of each member points to the next member of list n.
     * findAttackTarget walks list 3 and the aim searches walk list 4.
     */
    static GameObject[] buckets = new GameObject[5];
    int age;
    int animSetIndex = -1;
    /**
     * Row index into mapData2[animSetIndex] for the current state, or -1 when the state has no
     * row.
     */
    private int animState = -1;
    /**
     * Bit k selects kind k (0..63) for the target searches; findAttackTarget resets it to 0 after
     * each walk.
     */
    public static long elapsedTime = 0L;
    /**
     * Same role for kinds 64..127, using bit kind-64.
     */
    public static long frameStamp = 0L;
    /**
     * Four-slot scratch box shared by all objects: prepareHitBox writes the caller's box here, and
     * findAttackTarget compares each candidate against it.
     */
    static int[] counters = new int[4];
    public static GameObject lastTarget = null;
    public static boolean forceMode;
    public static GameObject bossSprite;
    public static boolean dirty;
    private static int angle90;
    private static int angle180;
    private static int[] dirDx = {128, -128, 128, -128};
    private static final short[] DIR_SIGNS = {1, 1, -1, -1};
    public static GameObject focusActor2;
    int[] bounds = new int[4];
    int[] bounds2 = new int[4];
    /**
     * Shared scratch holding the unscaled box from the latest computeHitBox call.
     */
    static int[] bounds3 = new int[4];
    int[] attackBox = new int[4];
    int anchorX = -1;
    int prevPacked;
    public static GameObject cursor = null;
    public static int actionCount;
    /**
     * Next link for each list index; see buckets.
     */
    GameObject[] contacts = new GameObject[5];
    private GameObject[] bucketPrev = new GameObject[5];
    private boolean[] inList = new boolean[5];
    int kind;
    int flags;
    Layer animator;

    public final void tick() {
        boolean done = false;
        // age counts milliseconds since the last setCurrentAction, which resets it to 0.
        age += GameCanvas.elapsedMs;
        // Column 2 of the row is a duration; when it is 0 or there is no row, the end of the
        // animation is used instead. Example: with duration 400 and 150 ms ticks, the third tick
        // reaches age 450 and ends the state.
        if (this.animState != -1 && getParam(2) != 0) {
            if (this.age >= getParam(2)) {
                done = true;
            }
        } else if (this.animator != null && this.animator.isFinished()) {
            done = true;
        }
        // A queued lastFrame wins over the row's column 4 successor; a successor of -1 leaves the
        // object in its current state.
        if (done && this.lastFrame != -1) {
            applyAction(this.lastFrame);
        } else if (done && this.animState != -1 && getParam(4) != -1) {
            applyAction(getParam(4));
        }
    }

    /**
     * Columns as used here: 0 action id, 1 animation index, 2 duration, 3 throttle, 4 next action.
     * animState and animSetIndex must not be -1, or the array lookup throws.
     */
    final int getParam(int index) {
        return GameCanvas.mapData2[this.animSetIndex][this.animState][index];
    }

    final void applyAction(int action) {
        // Cleared before setCurrentAction, so that method's lastFrame substitution never applies
        // on this path and the queued action is consumed.
        this.lastFrame = -1;
        setCurrentAction(action);
        if (this.animState != -1) {
            int frameIdx = getParam(1);
            int loopFlag = 1;
            // Example traces: duration 400 gives -1; duration 0 with successor 7 gives 1; duration
            // 0 with no successor gives -1; a negative duration gives 1.
            if ((getParam(2) != 0 || getParam(4) == -1) && getParam(2) >= 0) {
                loopFlag = -1;
            }
            // Special animation indices: -2 only sets flag bit 8 and keeps the current animation.
            // While bit 8 is set, every other index goes to applyFrame; while it is clear, -3 and
            // -4 keep the current animation.
            if (frameIdx == -2) {
                this.flags |= 8;
            } else if ((this.flags & 8) != 0 && frameIdx != -1) {
                applyFrame(frameIdx, loopFlag);
            } else if (frameIdx != -3) {
                if (frameIdx != -4) {
                    applyFrame(frameIdx, loopFlag);
                }
            } else {
                this.flags &= -9;
            }
        }
        // State -2 ends the object through finish(true). Without a table row, bit 8 is set first,
        // which also makes findAttackTarget skip the object.
        if (this.state == -2) {
            if (this.animState == -1) {
                this.flags |= 8;
            }
            finish(true);
        }
    }

    public final void applyFrame(int frame, int flag) {
        // With flag 256, the Layer's current offsets are kept in 8.8 fixed point when the same
        // animation restarts, and reset to zero when the animation changes.
        if (hasFlag(256)) {
            Layer l = this.animator;
            if (frame != l.animId) {
                this.offsetX = 0;
                this.offsetY = 0;
            } else {
                int x = getOffsetX();
                int y = getOffsetY();
                this.offsetX = x << 8;
                this.offsetY = y << 8;
            }
        }
        // Kind 1 picks weapon-dependent animations. Each weapon level owns two consecutive ids, so
        // with weaponLevel 2, state 113 plays 34 and state 114 plays 35; the frame argument is
        // ignored in these states.
        if (this.kind == 1) {
            if (this.state == 113) {
                this.animator.setAnim((Player.weaponLevel << 1) + 30, flag);
            } else if (this.state == 114) {
                this.animator.setAnim((Player.weaponLevel << 1) + 31, flag);
            } else if (this.state == 115 || this.state == 117) {
                this.animator.setAnim((Player.weaponLevel << 1) + 11, flag);
            } else if (this.state == 116 || this.state == 118) {
                this.animator.setAnim((Player.weaponLevel << 1) + 12, flag);
            } else if (this.state == 108) {
                // Level 4 is clamped to 3 in the shared Player.weaponLevel itself, so the change
                // outlasts this call.
                if (Player.weaponLevel == 4) {
                    Player.weaponLevel = 3;
                }
                this.animator.setAnim(Player.weaponLevel + 45, flag);
            } else {
                this.animator.setAnim(frame, flag);
            }
        } else if (this.kind == 14) {
            if (frame == 0) {
                // dist counts sixths of rangeUnit between posX and rangeUnit. Example: rangeUnit
                // 600 and posX 300 give dist 3 and animation 3, or 14 while key 2 is held.
                int dist = (Math.abs(this.posX - Updatable.rangeUnit) * 6) / Updatable.rangeUnit;
                this.animator.setAnim((GameCanvas.isKeyDown(2) ? 11 : 0) + 6 - dist, flag);
            } else if (frame == 9) {
                // Integer division: animation 10 within one rangeUnit, 9 between one and two units
                // away.
                this.animator.setAnim(10 - (Math.abs(this.posX - Updatable.rangeUnit) / Updatable.rangeUnit), flag);
            } else {
                this.animator.setAnim(frame, flag);
            }
        } else if (this.kind != 21) {
            this.animator.setAnim(frame, flag);
        } else if (frame == 0) {
            if (this.posX <= Drawable.leftLimit || this.posX >= Drawable.rightLimit) {
                this.animator.setAnim(0, -1);
            } else {
                this.animator.setAnim(1, -1);
            }
        } else {
            this.animator.setAnim(frame, flag);
        }
    }

    private void setCurrentAction(int stateId) {
        int action;
        // Message 18 carries the state being left and is sent before age and state change; message
        // 10 at the end carries the new state.
        onMessage(18, this.state);
        this.age = 0;
        // When lastFrame is set, it overrides the requested state id.
        if (this.lastFrame != -1) {
            stateId = this.lastFrame;
        }
        action = stateId;
        int found = -1;
        if (this.animSetIndex != -1) {
            int i = 0;
            while (true) {
                // Linear search: the first row whose column 0 equals the id wins, so later
                // duplicate ids are never reached. With animSetIndex -1 no search runs and
                // animState becomes -1.
                if (i >= GameCanvas.mapData2[this.animSetIndex].length) {
                    break;
                } else if (GameCanvas.mapData2[this.animSetIndex][i][0] == action) {
                    found = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        this.animState = found;
        if (this.animState != -1) {
            // Column 3 is scaled by 256 before applyThrottle; states without a row get throttle 0.
            applyThrottle(getParam(3) << 8);
        } else {
            applyThrottle(0);
        }
        this.colIndex = this.state;
        this.state = stateId;
        onMessage(10, stateId);
    }

    public final void updateHeading() {
        // With non-negative lifeTime, the object turns by angle: halfAngle when the player is left
        // of posX, otherwise 0. Negative lifeTime instead turns the sign of speedX toward the
        // player.
        if (this.lifeTime >= 0) {
            if (GameCanvas.player.posX < this.posX) {
                this.angle = GameCanvas.halfAngle;
            } else {
                this.angle = 0;
            }
            // Flipped only when the wrapped angle lies between angleFull and angleLimit inclusive.
            int wrapped = this.angle % GameCanvas.fullAngle;
            if (wrapped <= GameCanvas.angleLimit && wrapped >= GameCanvas.angleFull) {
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
        if (this.angle <= GameCanvas.angleLimit && this.angle >= GameCanvas.angleFull) {
            setFlipped(true);
        } else {
            setFlipped(false);
        }
    }

    public final GameObject findAttackTarget(int power) {
        // Holds the last object hit, not the nearest. Every accepted object receives onEvent, so
        // one call can hit several.
        GameObject closest = null;
        // Loads this object's box into counters; candidate boxes come from offsetRect on their
        // bounds.
        prepareHitBox();
        GameObject head = buckets[3];
        while (head != null) {
            // The next link is read before onEvent runs, so the walk follows the list as it stood
            // when this object was reached.
            GameObject next = head.contacts[3];
            // kinds 0..63 are selected by elapsedTime, kinds 64 and up by frameStamp
            if (((head.kind < 64 && (elapsedTime & (1L << head.kind)) != 0L) || (head.kind >= 64 && (frameStamp & (1L << (head.kind - 64))) != 0L)) && head != this && overlaps(head.offsetRect(head.bounds), counters)) {
                // Skipped: jump states 20–22, ending objects (state -2), flag bit 8, kind 58
                // showing animation 8, kind 1 in states 122–124 when the attacker is kind 8, and
                // kind 48 in state 0.
                if (!head.isJumping() && head.state != -2 && !head.hasFlag(8)) {
                    if (head.kind != 58 || head.animator.animId != 8) {
                        if (this.kind != 8 || head.kind != 1 || head.state < 122 || head.state > 124) {
                            if (head.kind != 48 || head.state != 0) {
                                // Once a kind 32 object lowers power from 300 to 50, every later
                                // object in the same walk also receives 50.
                                if (head.kind == 32 && power == 300) {
                                    power = 50;
                                }
                                head.onEvent(this, 0, this.posX, this.posY, power);
                                closest = head;
                            }
                        }
                    }
                }
            }
            head = next;
        }
        // Both kind masks are cleared, so callers must set them again before every call.
        frameStamp = 0L;
        elapsedTime = 0L;
        return closest;
    }

    /**
     * Each array holds left, top, right, bottom in that order, as computeHitBox writes them.
     */
    static boolean overlaps(int[] rect1, int[] rect2) {
        return GameCanvas.overlaps(rect1[0], rect1[1], rect1[2], rect1[3], rect2[0], rect2[1], rect2[2], rect2[3]);
    }

    public final boolean isJumping() {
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

    public final GameObject findNearestTarget() {
        // Returns the first list-4 object that passes, in list order, not the nearest one; the
        // kind masks are left unchanged.
        GameObject closest = null;
        GameObject head = buckets[4];
        while (head != null) {
            // Objects whose bit is clear in the mask for their kind range are skipped.
            if ((head.kind >= 64 || (elapsedTime & (1L << head.kind)) == 0L) && (head.kind < 64 || (frameStamp & (1L << (head.kind - 64))) == 0L)) {
                head = head.contacts[4];
                continue;
            }
            // Aim filters apply only when this object is kind 1; other kinds take the first masked
            // object.
            if (this.kind == 1) {
                if (GameCanvas.player.isAttacking()) {
                    if (head.kind == 58 && head.parent != null && head.parent.kind == 59) {
                        head = head.contacts[4];
                        continue;
                    }
                    if (head.kind == 16) {
                        head = head.contacts[4];
                        continue;
                    }
                    if (head.kind == 1) {
                        head = head.contacts[4];
                        continue;
                    }
                    if (head.kind == 60 && !head.hasTarget()) {
                        head = head.contacts[4];
                        continue;
                    }
                    if (head.kind == 58 && head.animator.animId == 8) {
                        head = head.contacts[4];
                        continue;
                    }
                    if (head.kind == 48 && head.state == 0) {
                        head = head.contacts[4];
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
                    // head.posY; the result is also left in Player.spareAngle.
                    Player.spareAngle = (GameCanvas.atan2Lookup(head.posX - this.posX, this.posY - head.posY) * 360) >> 8;
                    // For aim 0 the cone wraps, keeping 0..40 and 320..359; other aims use a plain
                    // ±40 band without wrapping.
                    if (aim == 0) {
                        if (Player.spareAngle > 40 && Player.spareAngle < 320) {
                            head = head.contacts[4];
                            continue;
                        }
                    } else if (Player.spareAngle > aim + 40 || Player.spareAngle < aim - 40) {
                        head = head.contacts[4];
                        continue;
                    }
                }
                // In special mode, targets whose vertical centre differs from this object's by
                // hitTolerance or more are dropped; halving the difference of the top-plus-bottom
                // sums gives the centre distance.
                if (GameCanvas.isSpecialMode() && Math.abs(head.bounds2[3] + head.bounds2[1] - (this.bounds2[1] + this.bounds2[3])) >> 1 >= Drawable.hitTolerance) {
                    head = head.contacts[4];
                    continue;
                }
            }
            closest = head;
            break;
        }
        return closest;
    }

    public final GameObject findClosestTarget() {
        int minDist = 0;
        GameObject closest = null;
        GameObject head = buckets[4];
        while (head != null) {
            if ((head.kind < 64 && (elapsedTime & (1L << head.kind)) != 0L) || (head.kind >= 64 && (frameStamp & (1L << (head.kind - 64))) != 0L)) {
                if (this.kind == 1) {
                    // Same filters as findNearestTarget, except kind 1 is not excluded and kind 23
                    // in states 20 or -2 is; the ±22 degree cone applies only when Player.aimAngle
                    // is set.
                    if (GameCanvas.player.isAttacking()) {
                        if (head.kind == 58 && head.parent != null && head.parent.kind == 59) {
                            head = head.contacts[4];
                            continue;
                        }
                        if (head.kind == 16) {
                            head = head.contacts[4];
                            continue;
                        }
                        if (head.kind == 23 && (head.state == 20 || head.state == -2)) {
                            head = head.contacts[4];
                            continue;
                        }
                        if (head.kind == 60 && !head.hasTarget()) {
                            head = head.contacts[4];
                            continue;
                        }
                        if (head.kind == 58 && head.animator.animId == 8) {
                            head = head.contacts[4];
                            continue;
                        }
                        if (head.kind == 48 && head.state == 0) {
                            head = head.contacts[4];
                            continue;
                        }
                        if (Player.aimAngle != -1) {
                            Player.spareAngle = (GameCanvas.atan2Lookup(head.posX - this.posX, this.posY - head.posY) * 360) >> 8;
                            if (Player.aimAngle == 0) {
                                if (Player.spareAngle > 22 && Player.spareAngle < 338) {
                                    head = head.contacts[4];
                                    continue;
                                }
                            } else if (Player.spareAngle > Player.aimAngle + 22 || Player.spareAngle < Player.aimAngle - 22) {
                                head = head.contacts[4];
                                continue;
                            }
                        }
                    }
                    if (GameCanvas.isSpecialMode() && Math.abs(head.bounds2[3] + head.bounds2[1] - (this.bounds2[1] + this.bounds2[3])) >> 1 >= Drawable.hitTolerance) {
                        head = head.contacts[4];
                        continue;
                    }
                }
                // Distance is measured from GameCanvas.followTarget, not from this object. For
                // kind 1 while the player is airborne, leadOffset is added to the follow target's
                // y first.
                int dist = (this.kind != 1 || !GameCanvas.player.isAirborneState()) ? approxDistance(GameCanvas.followTarget.posX - head.posX, GameCanvas.followTarget.posY - head.posY) : approxDistance(GameCanvas.followTarget.posX - head.posX, (GameCanvas.followTarget.posY + Drawable.leadOffset) - head.posY);
                if (closest == null) {
                    closest = head;
                    minDist = dist;
                } else if (head.getSubtype() >= closest.getSubtype() && (dist < minDist || head.getSubtype() > closest.getSubtype())) {
                    minDist = dist;
                    closest = head;
                }
            }
            head = head.contacts[4];
        }
        return closest;
    }

    public final GameObject findNearestAbove() {
        int minDist = 0;
        GameObject closest = null;
        GameObject head = buckets[4];
        while (head != null) {
            if ((head.kind < 64 && (elapsedTime & (1L << head.kind)) != 0L) || (head.kind >= 64 && (frameStamp & (1L << (head.kind - 64))) != 0L)) {
                // Only objects at or above this one and less than maxSideDist away horizontally
                // count.
                if (head.posY > this.posY || Math.abs(head.posX - this.posX) >= Drawable.maxSideDist) {
                    head = head.contacts[4];
                    continue;
                }
                int dist = this.posY - head.posY;
                if (closest == null) {
                    closest = head;
                    minDist = dist;
                } else if (dist < minDist) {
                    minDist = dist;
                    closest = head;
                }
            }
            head = head.contacts[4];
        }
        return closest;
    }

    void prepareHitBox() {
        int[] snapshot;
        // Recreates counters if it was set to null.
        if (counters == null) {
            counters = new int[4];
        }
        switch (this.kind) {
            case 9:
            case 37:
            case 38:
            case 44:
                // offsetRect's result is not used; these kinds report attackBox as their box.
                offsetRect(this.bounds);
                snapshot = counters;
                System.arraycopy(this.attackBox, 0, snapshot, 0, 4);
                return;
            case 17:
                applyBoxOffset();
                // Kind 17 widens the box by boxPadding on both left and right.
                counters[0] -= Drawable.boxPadding;
                counters[2] += Drawable.boxPadding;
                return;
            case 36:
                applyTransformAt(0, 0, 1, counters);
                offsetRectInPlace(counters);
                return;
            case 51:
                applyTransform(0, counters);
                offsetRectInPlace(counters);
                return;
            case 61:
                applyBoxOffset();
                if (Player.shotSprite == this) {
                    // When this is the player's shot, the box grows by half its height above and
                    // below; e.g. top 0 and bottom 1000 become -500 and 1500. actionCount keeps
                    // that half height.
                    actionCount = (counters[3] - counters[1]) >> 1;
                    counters[1] -= actionCount;
                    counters[3] += actionCount;
                    return;
                }
                return;
            default:
                applyBoxOffset();
                return;
        }
    }

    private void applyBoxOffset() {
        // Without an animator or charOffsets, counters keeps whatever the previous caller wrote.
        if (this.animator != null && this.animator.tileMap.charOffsets != null) {
            offsetRectInPlace(computeHitBox(counters));
        }
    }

    final int[] computeHitBox(int[] dest) {
        // Returns null with dest untouched when there is no animator or no animation is selected;
        // otherwise dest needs four slots.
        if (this.animator == null || this.animator.animId < 0) {
            return null;
        }
        int[] result = dest;
        GameObject gameObject = this;
        // The tile entry for the current frame is the animation's row start plus the frame offset.
        int tileIdx = gameObject.animator.tileMap.rowStarts[gameObject.animator.animId] + gameObject.animator.frameOffset;
        int rawTile = gameObject.animator.tileMap.tileIds[tileIdx] & 255;
        // Bits 6–7 of the tile flags become bits 8–9 of the tile number, allowing up to 1024
        // tiles. Each tile owns four entries: x offset, y offset, width, height.
        int encTile = rawTile | ((gameObject.animator.tileMap.tileFlags[tileIdx] & 192) << 2);
        int index = encTile << 2;
        int offX;
        int offY;
        int hW;
        int hH;
        // Without format bit 1024, sizes are read as 8-bit values from shortData; with it, as
        // 16-bit values from wideData.
        if ((gameObject.animator.tileMap.formatFlags & 1024) == 0) {
            offX = gameObject.animator.tileMap.shortData[index++];
            offY = gameObject.animator.tileMap.shortData[index++];
            hW = gameObject.animator.tileMap.shortData[index++] & 255;
            hH = gameObject.animator.tileMap.shortData[index] & 255;
        } else {
            offX = gameObject.animator.tileMap.wideData[index++];
            offY = gameObject.animator.tileMap.wideData[index++];
            hW = gameObject.animator.tileMap.wideData[index++] & 65535;
            hH = gameObject.animator.tileMap.wideData[index] & 65535;
        }
        int yBase = offY + gameObject.animator.tileMap.deltaY[tileIdx];
        int xBase = offX + gameObject.animator.tileMap.deltaX[tileIdx];
        int x0;
        int y0;
        // the layer's flip flags combined with the tile's own flip bits decide the mirrored side
        if (((gameObject.animator.flipFlags & 1) ^ (gameObject.animator.tileMap.tileFlags[tileIdx] & 1)) != 0) {
            // Flipping mirrors the box around 0: with xBase 3 and hW 10, the box spans 3..13
            // unflipped and -13..-3 flipped.
            x0 = 0 + (xBase + hW);
        } else {
            x0 = 0 - xBase;
        }
        if (((gameObject.animator.flipFlags & 2) ^ (gameObject.animator.tileMap.tileFlags[tileIdx] & 2)) != 0) {
            y0 = 0 + (yBase + hH);
        } else {
            y0 = 0 - yBase;
        }
        // bounds3 keeps the unscaled box, and the results are shifted left 8 into fixed point;
        // bounds3 is static, so all objects share it.
        bounds3[0] = -x0;
        bounds3[1] = -y0;
        bounds3[2] = bounds3[0] + hW;
        bounds3[3] = bounds3[1] + hH;
        result[0] = bounds3[0] << 8;
        result[1] = bounds3[1] << 8;
        result[2] = bounds3[2] << 8;
        result[3] = bounds3[3] << 8;
        return dest;
    }

    private boolean hasTypeFlag(int i) {
        long group = 0L;
        // Selectors 0 and 2 choose fixed kind masks; any other selector gives an empty mask and
        // returns false.
        switch (i) {
            case 0:
                group = 288232856562434816L;
                break;
            case 2:
                group = 288232856696652546L;
                break;
            default:
                break;
        }
        // Kinds from 64 up test bit kind-64 of the same mask, so kind k and kind k+64 get the same
        // answer.
        if (this.kind < 64) {
            if ((group & (1L << this.kind)) != 0L) {
                return true;
            }
        } else if ((group & (1L << (this.kind - 64))) != 0L) {
            return true;
        }
        return false;
    }
}
