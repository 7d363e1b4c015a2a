/**
 * The player-controlled hero: input handling, movement states, attacks,
 * collision responses and the energy and blink timers.
 */
public final class Player extends GameObject implements Updatable {

    /** Current energy (life). */
    int energy;

    /**
     * Upper limit for energy; addEnergy clamps every change into the range 0 to maxEnergy.
     */
    int maxEnergy;

    /** Charge drained while the special attack is active. */
    public static int specialCharge = 1500;

    /** Special-weapon ammo. */
    public static int specialAmmo;

    public static int bonus;

    public static int lives = 4;

    /** Energy remembered each frame and restored on event 3/1. */
    public static int savedEnergy;

    public static int score;

    // ── Internal fields
    // ────────────────────────────────────────────────────────────

    /** Position restored when released from a hook; resumeY also limits floating. */
    private int resumeX;
    /**
     * Serves two uses. onEvent type 30 sets it to the hook point for the later restore in
     * onMessage 18/131. onEvent type 33 lowers it as the float limit, and clearStatus resets it to
     * the largest int while floating. One value therefore means different things depending on the
     * current state.
     */
    private int resumeY;

    /** Dynamic velocity for slides/recoil (fixed-point). */
    private int slideSpeedX;
    /**
     * Slide acceleration in speed units per second. update adds slideAccelX * elapsedMs / 1000 to
     * slideSpeedX each frame. It points along the slope inside a slide region and against the
     * velocity as friction elsewhere.
     */
    private int slideAccelX;
    /**
     * Set from outside this class and consumed by the next update, which turns it into slideSpeedX
     * on the registered player and then zeroes it.
     */
    public int pendingSlideSpeed;

    /**
     * Written by setFast. While set, update skips floating, sliding, friction, the dive latch, the
     * attack routing and dashing, and runs use runSpeedFast.
     */
    public static boolean fastMode;
    /**
     * Read by the floating branch of update and cleared at the end of every update, so it only
     * holds between the code that sets it and the next frame's end.
     */
    public static boolean turnedThisFrame;

    /**
     * Raised while key 2 is held in state 105 and lowered when it is released. It is only written
     * in this class.
     */
    public static boolean diveDown = false;

    /** Cheat mode: free movement with the arrow keys. */
    private static boolean cheatMode = false;

    /** God mode: no damage. */
    public static boolean godMode = false;

    /**
     * Cleared with the contact flags in clearStatus, so it only reports carrying seen since the
     * last reset.
     */
    public static boolean carriedThisFrame;

    public static GameObject spareSprite = null;

    /** Weapon shot sprite. */
    public static GameObject shotSprite = null;

    /** Effect sprite spawned at the locked target. */
    public static GameObject effectSprite = null;

    /**
     * Latch for the fire key. Starting a special attack with ammo clears it, and releasing fire
     * sets it again. This stops one long press from firing repeated ammo-based specials, and it
     * also gates the charge drain in update.
     */
    private static boolean specialReady = true;

    /** Target locked for aiming. */
    public static GameObject lockedTarget = null;

    /** Current aim angle (degrees). */
    public static int aimAngle;

    public static int candidateAngle;

    /** Aim sector used to pick the shot animation. */
    public static int aimIndex;

    /**
     * Milliseconds of post-hit invulnerability left; any negative value means not blinking. A hit
     * sets 1000. Some contacts set -1 so the next hit is taken at once, or 0, which is counted
     * below zero on the next non-hurt frame.
     */
    public int blinkTimer = -1;

    /**
     * Milliseconds fire (key 5) has been held on the ground. Above 200 it starts the special
     * attack. Releasing after any hold time starts a normal attack and resets it to 0.
     */
    private static int fireHoldTime;

    /**
     * Milliseconds fire has been held in the air. An air attack can only start while this is under
     * 200, so holding fire does not retrigger it after that window.
     */
    private static int airFireHoldTime;

    /**
     * Count of grounded frames with an up key seen, or -1 outside the grounded states. It selects
     * the tap or hold jump speed.
     */
    private static int upHoldFrames;

    /**
     * The up key (1, 7 or 9) seen most recently in a grounded state. The tap jump tests this key
     * for release.
     */
    private static int pressedKey;

    /**
     * Set by a diagonal jump outside fast mode and cleared by every jump start. While set, air
     * control uses dashSpeed and state 3 shows animation 7.
     */
    private static boolean dashing;

    /**
     * Milliseconds of push-back left after pushOffEdge or bounceOffEdge. While it is zero or more,
     * updateAirControl and the hurt states 125–129 only count it down and leave the velocity
     * alone.
     */
    private static int cooldown;

    /**
     * Latched when up is pressed again during state 3, and cleared by onMessage 18/105. While set,
     * losing ground support puts the player into state 105 instead of the ordinary fall.
     */
    private static boolean pendingDive;
    /**
     * While set, walking (state 1) spawns no footstep actors.
     */
    public static boolean behindTiles = false;

    // ── Public API
    // ────────────────────────────────────────────────────────────────

    /**
     * Resets the per-frame contact flags.
     */
    final void clearStatus() {
        // Message 33 only ever lowers resumeY, keeping the smallest y + standBoxHeight seen. Resetting it
        // to the largest int each frame while floating lets this frame's float regions set the
        // limit afresh, instead of a stale value from an earlier region.
        if (hasFlag(0x10000))
            resumeY = 0x7FFFFFFF;

        // 0x118000 is the union of 0x8000, 0x10000 and 0x100000: the slide, float and hurt-speed
        // flags raised by onEvent types 31, 33 and 38. Clearing them makes each frame rebuild them
        // from that frame's contacts only.
        clearFlags(0x118000);
        carriedThisFrame = false;
    }

    /**
     * Computes the horizontal and vertical displacement for this frame, including
     * the slide velocity and the motion of the object stood on.
     */
    public final void computeDisplacement() {
        // The slide/recoil displacement is computed first from the fixed-point velocity and its
        // acceleration, and added to moveX after the input motion has been settled.
        int slide = GameObject.computeDistance(slideSpeedX, slideAccelX);

        // With a horizontal acceleration, the speed is advanced first and the distance covers the
        // accelerated step. Without one, the distance is the speed scaled by the frame rate.
        if (accelX != 0) {
            accelerateX(accelX);
            moveX = GameObject.computeDistance(speedX, accelX);
        } else
            moveX = GameObject.scaleRate(speedX);

        // The slide is added after the input motion is chosen, so slide and recoil carry the
        // player on top of walking or standing.
        moveX += slide;

        if (accelY != 0) {
            accelerateY(accelY);
            moveY = GameObject.computeDistance(speedY, accelY);
        } else
            moveY = GameObject.scaleRate(speedY);

        // Carried along by the object below
        if (isOnGround() && (lastActor = GameCanvas.findObjectByKey(groundKey)) != null) {
            // The carrier is looked up by groundKey each frame, so a carrier that no longer exists
            // simply stops carrying.
            int type = lastActor.kind;
            // Type 29 carries the player horizontally by its stateData[0] as well as vertically.
            // Types 53 and 54 carry vertical motion only.
            if (type == 29) {
                // Type 29 moves horizontally by its stored speed in stateData[0], scaled by the
                // frame rate like the player's own speed, and vertically by its actual moveY.
                moveX += GameObject.scaleRate(lastActor.stateData[0]);
                moveY += lastActor.moveY;
            } else if (type == 53) {
                moveY += lastActor.moveY;
            } else if (type == 54) {
                moveY += lastActor.moveY;
            }
        }
    }

    // ── Collision box per state ───────────────────────────────────────

    /**
     * Sets the collision box for the current state and, when the box grows upward,
     * checks whether there is room for it; otherwise the old top is kept.
     */
    @Override
    final void computeBoundsByType() {
        // bounds is relative to posX/posY as [left, top, right, bottom]. Top is negative for boxes
        // standing on the feet and 0 for the target states, whose box hangs below posY.
        int oldTop = bounds[1]; // save original top
        bounds[0] = -Drawable.boxHalfWidth;
        bounds[2] = Drawable.boxHalfWidth;

        // Hanging and standing-on-target states use a box from posY downward. States 122–124 use a
        // shorter one.
        if (isOnTargetState()) {
            if (state != 122 && state != 123 && state != 124) {
                bounds[1] = 0;
                bounds[3] = Drawable.jumpBoxHeight;
            } else {
                bounds[1] = 0;
                bounds[3] = Drawable.shortHangBoxHeight;
            }
        } else if (state == 102 || state == 103 || state == 104) {
            // Crouch states 102–104 use the crouch height above the feet.
            bounds[1] = -Drawable.crouchBoxHeight;
            bounds[3] = 0;
        } else if (state != 2 && state != 3 && state != 105) {
            // State 106 on animation 40 takes its box from frame rectangle 0, so the box follows
            // the held pose.
            if (state == 106 && animator.index == 40)
                computeFrameRect(0, bounds);
            else {
                bounds[1] = -Drawable.standBoxHeight;
                bounds[3] = 0;
            }
        } else {
            // Jump, fall and the dive state 105 use the jump height. Every other state falls to
            // the standing height above.
            bounds[1] = -Drawable.jumpBoxHeight;
            bounds[3] = 0;
        }

        int newTop = bounds[1];
        int savedMoveX = moveX;
        int savedMoveY = moveY;
        // Only a box that grows upward needs a room check. A shrinking or equal top is accepted as
        // it is. State 106 is exempt because its box comes from the animation frame.
        if (state != 106 && newTop < oldTop) {
            bounds[1] = oldTop;
            // moveY holds this frame's vertical displacement, so setting it to the negative growth
            // moves the box upward by exactly the amount it would extend.
            moveY = newTop - oldTop; // probe upward by the growth
            boolean hit = false;

            // Save state for retraction
            refreshBounds();
            // queueCollisions and the contact search overwrite sweptBounds, the cache fields and groundKey.
            // These copies let a successful probe put everything back as if no move happened.
            System.arraycopy(sweptBounds, 0, scratchBounds, 0, sweptBounds.length);
            int savedPrevContactKey = prevContactKey;
            int savedPrevSegment = prevSegment;
            int savedPrevContactFlags = prevContactFlags;
            int savedPrevGroundKey = prevGroundKey;
            int savedContactFlags = contactFlags;
            int savedContactKey = contactKey;
            int savedGroundKey = groundKey;
            // Saved before the probe so the collision pass starts from the same object state as
            // the real move.
            saveState();
            boolean hasCollision;
            // Each pass resolves the queued collisions and may shorten moveY. The loop repeats
            // until a pass finds nothing new.
            do {
                queueCollisions();
                hasCollision = resolveQueuedCollisions();
                // The shared pass counter is advanced here as in any normal collision step.
                ++iterations;
            } while (hasCollision);
            // The step loop shortens moveY when something is hit. Any difference from the
            // requested growth therefore means the taller box would overlap solid ground.
            if (moveY != newTop - oldTop) {
                hit = true;
            }

            // The bounds[1] != 0 test uses the old top stored above. When the player comes from a
            // target state, whose top is 0, the taller box is kept even if the probe was blocked.
            if (hit && bounds[1] != 0) {
                // Blocked – keep the old top
                bounds[1] = oldTop;
                // Returns with the old top; the fields below are only restored when the grown box
                // fits.
                return;
            }
            // Room enough – restore all moved fields.
            bounds[1] = newTop;
            moveX = savedMoveX;
            moveY = savedMoveY;
            refreshBounds();
            prevContactKey = savedPrevContactKey;
            prevSegment = savedPrevSegment;
            prevContactFlags = savedPrevContactFlags;
            prevGroundKey = savedPrevGroundKey;
            contactFlags = savedContactFlags;
            contactKey = savedContactKey;
            groundKey = savedGroundKey;
        }
    }

    // ── Per‑frame update ──────────────────────────────────────────────

    /**
     * Per-frame update: input, state behaviour, attacks, energy and timers.
     */
    @Override
    public final void update() {
        // Any exception thrown during the frame is printed and the rest of that frame's update is
        // skipped.
        try {
            // Level 13 runs no player logic at all.
            if (GameCanvas.level == 13)
                return;

            // A recognised cheat input leaves the level the same way onMessage 18/136 does: it
            // requests the level exit and shows screen 19.
            if (GameCanvas.checkCheat()) {
                GameCanvas.levelExitRequested = true;
                GameCanvas.showScreen(19);
            }

            // Key 16 toggles god mode only in debug mode. onEvent then ignores damage for as long
            // as it stays on.
            if (GameCanvas.isKeyJustReleased(16) && GameCanvas.debugMode)
                godMode = !godMode;
            else if (GameCanvas.isKeyJustReleased(16)) {
            }
            // Key 17 toggles free-move mode in debug mode. When it is switched on with no focus
            // actor, the player is put into state 0 and loses flag 0x1000.
            if (GameCanvas.isKeyJustReleased(17) && GameCanvas.debugMode) {
                cheatMode = !cheatMode;
                System.out.println("cheat");

                if (cheatMode && GameCanvas.focusActor == null) {
                    applyAction(0);
                    clearFlags(0x1000);
                }
            } else if (GameCanvas.isKeyJustReleased(17))
                ;
            // In free-move mode, each frame calls reset() and moves the position directly by 5119
            // fixed-point units in one direction. The priority is left, right, up, down. A focus
            // actor is moved along, and update returns before any physics, state, attack or energy
            // logic.
            if (cheatMode) {
                reset();
                if (GameCanvas.isKeyDown(3)) {
                    posX -= 5119;
                } else if (GameCanvas.isKeyDown(4)) {
                    posX += 5119;
                } else if (GameCanvas.isKeyDown(1)) {
                    posY -= 5119;
                } else if (GameCanvas.isKeyDown(2)) {
                    posY += 5119;
                }
                if (GameCanvas.focusActor != null) {
                    GameCanvas.focusActor.setPosition(posX, posY);
                }
                return;
            }

            // Flag 0x1000 is set again at the start of every normal frame. The state branches
            // below clear it where it must not apply this frame.
            setFlags(0x1000);
            // Snapshot restored by onMessage 3/1. It is taken before any damage applied during
            // this frame.
            savedEnergy = energy;

            tick();

            // ── State‑specific behaviour ──────────────
            boolean checkRescue = false;
            switch (state) {
                case 0 :
                    // While GameCanvas reports the blocked mode, standing immediately switches to
                    // the downward thrust state 139.
                    if (GameCanvas.isBlocked()) {
                        applyAction(139);
                        break;
                    }
                    handleMoveInput();
                    break;

                case 1 :
                    // The run speed is reapplied in the facing direction every frame.
                    // handleMoveInput may then turn or stop the walk, and clampVelocityX keeps the
                    // result within the run speed.
                    speedX = applyFlip(Player.fastMode ? Drawable.runSpeedFast : Drawable.runSpeed);

                    handleMoveInput();

                    clampVelocityX(Player.fastMode ? Drawable.runSpeedFast : Drawable.runSpeed);

                    if (Player.behindTiles)
                        break;
                    // Spawns a kind 61/45 actor twice per loop of animation 2, on its middle and
                    // last frames. For example, with 12 frames the actor appears on frames 5 and
                    // 11, facing like the player.
                    if (animator.currentFrame == animator.sheet.getFrameCount(2) - 1
                            || animator.currentFrame == (animator.sheet.getFrameCount(2) >> 1) - 1) {
                        lastActor = GameCanvas.createActor(61, 45, posX, posY);
                        lastActor.animator.setAnim(0, 1);
                        lastActor.setFlipped(isFlipped());
                    }
                    break;
                case 2 :
                    // The rise ends once vertical speed is no longer negative, which switches to
                    // the fall state 3.
                    if (speedY >= 0)
                        applyAction(3);
                    tryMoveInput(true, false);
                    updateAirControl();
                    break;
                case 3 :
                    tryMoveInput(true, false);
                    updateAirControl();
                    // A fresh up press while falling arms the dive latch. It only takes effect
                    // when the player later loses ground support.
                    if (!Player.fastMode && (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyJustPressed(7)
                            || GameCanvas.isKeyJustPressed(9)))
                        pendingDive = true;
                    break;
                case 5 :
                    // Knock-back keeps air control while airborne and stops horizontal motion as
                    // soon as the player is on the ground.
                    if (!isOnGround()) {
                        tryMoveInput(true, false);
                        updateAirControl();
                    } else
                        setVelocityX(0);
                    break;
                case 20 :
                    // State 20 shows screen 15 each frame it is active. update then returns early
                    // for states 20–22.
                    GameCanvas.showScreen(15);
                    break;
                case 21 :
                    // State 21 waits 2000 ms of age, then empties energy and moves to state 20.
                    if (age >= 2000) {
                        addEnergy(-energy);
                        applyAction(20);
                    }
                    break;
                case 101 :
                    handleMoveInput();
                    break;
                case 102 :
                case 104 :
                    // Crouch states also accept the diagonal-down keys for facing, through
                    // tryMoveInput(false, true), before the normal move handling.
                    tryMoveInput(false, true);
                    handleMoveInput();
                    break;
                case 105 :
                    // The dive state drifts sideways at walking speed while a left or up-diagonal
                    // key is held, and stops horizontally otherwise.
                    if (tryMoveInput(true, false))
                        setVelocityX(applyFlip(Drawable.walkSpeed));
                    else
                        setVelocityX(0);
                    if (GameCanvas.isKeyDown(2))
                        diveDown = true;
                    if (GameCanvas.isKeyUp(2))
                        diveDown = false;
                    break;
                case 106 :
                    // The hold state recomputes its box every frame because the box comes from the
                    // current animation frame.
                    computeBoundsByType();
                    break;

                case 108 :
                case 111 :
                    // Sets the mask of target kinds before searching for an attack target within
                    // range 50.
                    targetKinds = 1450109470163174160L;
                    lastTarget = findAttackTarget(50);

                    // The effect actor is spawned once per attack. A frame rectangle 1 with equal
                    // left and right means the frame has no such anchor, and nothing is spawned.
                    if (Player.effectSprite == null) {
                        computeFrameRect(1, scratchBounds);
                        if (scratchBounds[0] == scratchBounds[2])
                            break;

                        effectSprite = GameCanvas.createActor(61, 14, scratchBounds[0] + posX, scratchBounds[1] + posY);

                        effectSprite.animator.setAnim(1, 1);
                    }
                    break;

                case 117 :
                case 134 :
                case 135 :
                    // Hanging on the target – follow it
                    if (parent != null) {
                        attachTo(parent, false, false);
                        posX += isFlipped() ? Drawable.hangOffsetLeft : Drawable.hangOffsetRight;
                        posX += parent.isFlipped() ? Drawable.hangOffsetParentLeft : 0;
                    }
                    tryMoveInput(true, false);

                    // Up lets go upward. The target is told with event 101, and the player's own
                    // event 35 with state 2 also sets the release jump speed in onEvent.
                    if (isUpPressed()) {
                        if (GameCanvas.isKeyDown(7) || GameCanvas.isKeyDown(9))
                            setVelocityX(applyFlip(Drawable.walkSpeed));
                        if (parent != null)
                            parent.onEvent(this, 101, 0, 0, 0);
                        onEvent(this, 35, 0, 0, 2);
                        break;
                    }
                    // Down lets go into the fall state. The position moves 256 units lower so the
                    // player starts below the hang point.
                    if (GameCanvas.isKeyDown(2)) {
                        if (parent != null)
                            parent.onEvent(this, 101, 0, 0, 0);
                        onEvent(this, 35, 0, 0, 3);
                        posY += 256;
                        break;
                    }
                    // During the hanging attack 117 the target receives event 102 every frame.
                    if (state == 117 && parent != null)
                        parent.onEvent(this, 102, 0, 0, 0);
                    break;
                case 118 :
                    if (parent != null) {
                        attachTo(parent, false, false);
                    }
                    break;
                case 119 :
                case 120 :
                case 121 :
                case 122 :
                case 123 :
                case 124 :
                    // On top of the target – left/right move, leave past its edges
                    if (offsetRect(bounds)[2] < parent.offsetRect(parent.bounds)[0]) {
                        posX = parent.offsetRect(parent.bounds)[0] - Drawable.boxHalfWidth;
                        applyAction(3);
                    } else if (offsetRect(bounds)[0] > parent.offsetRect(parent.bounds)[2]) {
                        posX = parent.offsetRect(parent.bounds)[2] + Drawable.boxHalfWidth;
                        applyAction(3);
                    } else if (GameCanvas.isKeyDown(3)) {
                        if (isFlipped()) {
                            if (state != 121)
                                applyAction(121);
                        } else
                            setFlipped(true);
                    } else if (GameCanvas.isKeyDown(4)) {
                        if (!isFlipped()) {
                            if (state != 121)
                                applyAction(121);
                        } else
                            setFlipped(false);
                    } else if (GameCanvas.isKeyDown(2)) {
                        applyAction(3);
                    } else if (GameCanvas.isKeyDown(1)) {
                        // Up enters state 123 unless the player is already in state 122.
                        if (state != 122)
                            applyAction(123);
                    } else {
                        // With no key held, states 120, 123 and 124 keep running, 122 moves on to
                        // 124, and all others fall back to 119.
                        if (state == 120 || state == 123 || state == 124)
                            ;
                        else if (state == 122)
                            applyAction(124);
                        else
                            applyAction(119);
                    }
                    break;
                case 125 :
                case 126 :
                case 127 :
                case 128 :
                case 129 :
                    // While the cooldown runs, this returns from update altogether. Floating,
                    // falling, attacks, blinking and the energy check below all wait until it is
                    // used up.
                    if (cooldown >= 0) {
                        cooldown -= GameCanvas.elapsedMs;
                        return;
                    }
                    setVelocityX(0);
                    break;

                case 133 :
                    // Floating walk uses the run speed. Facing follows the sign of the speed, so
                    // zero speed keeps the last facing.
                    if (tryMoveInput(true, false))
                        setVelocityX(applyFlip(Drawable.runSpeed));
                    if (speedX != 0) {
                        // Face the direction of current movement
                        setFlipped(speedX <= 0);
                    }
                    break;
                case 137 :
                    // State 137 only clears flag 0x1000 and turns from the left/right keys, then
                    // ends the frame.
                    clearFlags(0x1000);
                    tryMoveInput(false, false);
                    return;
                case 138 :
                    // In state 138 the fire key makes the parent enter state 295 and plays sound
                    // 25, once per frame while it is held.
                    if (parent != null && GameCanvas.isKeyDown(5)) {
                        parent.applyAction(295);
                        GameCanvas.queueSound(25);
                    }
                    break;
                case 139 :
                    applyVertical(1);
                    break;
                case 140 :
                    applyVertical(-1);
                    break;
                case 141 :
                    // Braking at the top: while rising, a downward acceleration of four times
                    // verticalAccel is applied until the rise stops, and then vertical motion is
                    // held at zero.
                    if (speedY < 0) {
                        accelY = Drawable.verticalAccel << 2;
                    } else {
                        accelY = 0;
                        speedY = 0;
                    }
                    break;

                case 142 :
                    // Braking at the bottom first cuts a fast descent to half of verticalAccel.
                    // For example, with verticalAccel 100, a speedY of 250 becomes 50 and then
                    // decelerates at -400 until it reaches zero.
                    if (speedY >= Drawable.verticalAccel)
                        speedY = Drawable.verticalAccel >> 1;
                    if (speedY > 0) {
                        accelY = -Drawable.verticalAccel << 2;
                    } else {
                        accelY = 0;
                        speedY = 0;
                    }
                    break;
                case 147 :
                    // For the first 500 ms the thrust opposite the previous brake state is kept.
                    // After that, the thrust state matching the current direction, or the one
                    // entered from, resumes.
                    if (age >= 500) {
                        if (speedY > 0 || prevState == 139) {
                            applyAction(139);
                        } else if (speedY < 0 || prevState == 140) {
                            applyAction(140);
                        }
                    } else {
                        if (prevState == 142) {
                            applyVertical(-1);
                        } else if (prevState == 141) {
                            applyVertical(1);
                        }
                    }
                    break;

                case 148 :
                    // Accelerates downward to maxSpeedY and holds that speed, then runs the rescue
                    // check below.
                    if (speedY < Drawable.maxSpeedY)
                        accelY = Drawable.verticalAccel;
                    else {
                        accelY = 0;
                        speedY = Drawable.maxSpeedY;
                    }
                    checkRescue = true;
                    break;

                case 149 :
                    checkRescue = true;
                    break;
                default :
                    break;
            }

            // ── Near the bottom of the level a carrier object becomes the target ──
            if (checkRescue) {
                // The depth test compares fixed-point posY with the level height shifted to the
                // same scale, minus spawnMargin. The spawned kind 61/43 actor becomes the parent.
                // Later frames with a parent set flag 8, the same bit the blink code toggles.
                if (parent == null && posY >= (GameCanvas.levelHeight << Updatable.scaleShift) - Drawable.spawnMargin) {
                    lastActor = GameCanvas.createActor(61, 43, posX, posY);
                    lastActor.animator.setAnim(2, 1);
                    lastActor.clearFlags(0x1000);
                    parent = lastActor;
                    GameCanvas.queueSound(13);
                } else if (parent != null) {
                    setFlags(8);
                }
            }

            // States 20–22 skip all remaining per-frame handling.
            if (state >= 20 && state <= 22)
                return;

            if (!Player.fastMode) {
                // ── Floating ──────────────
                if (!hasFlag(0x10000)) {
                    if (state == 132 || state == 133)
                        applyAction(0);
                } else if (!isUpPressed()
                        && (!Player.turnedThisFrame || (!GameCanvas.isKeyDown(3) && !GameCanvas.isKeyDown(4)))) {
                    if ((state == 132 || state == 0 || state == 3 || state == 133) && speedY >= 0) {
                        applyAction(133);
                        if (tryMoveInput(true, false))
                            setVelocityX(applyFlip(Drawable.walkSpeed));
                        else
                            setVelocityX(0);
                        if (isOnGround()) {
                            // On the ground, facing is taken from the slope angle, using the same
                            // half-angle test as directionalSign. A held key then starts walking.
                            setFlipped((angle + GameCanvas.angleOffset) % GameCanvas.halfAngle > GameCanvas.quarterAngle);
                            if (tryMoveInput(true, false))
                                applyAction(1);
                        }
                    }
                } else {
                    // With up held, state 132 is re-entered when it is not active, when blinkTimer
                    // is zero or negative, or when speed and acceleration point the same way.
                    if (state != 132 || blinkTimer <= 0
                            || (blinkTimer >= 0 && GameCanvas.sameSign(speedY, accelY))) {
                        applyAction(132);
                    }
                    clearFlags(0x1000);
                    if (tryMoveInput(true, false))
                        setVelocityX(applyFlip(Drawable.floatSpeed));
                    else
                        setVelocityX(0);
                    // Example: a float region at y 8000 with standBoxHeight 2000 leaves resumeY at
                    // 10000. Any posY of 8000 or less is pulled back to 8000 and the vertical
                    // motion stops.
                    if (posY + Drawable.standBoxHeight <= resumeY) {
                        moveY = 0;
                        accelY = 0;
                        speedY = 0;
                        posY = resumeY - Drawable.standBoxHeight;
                    }
                }

                // ── Forced X acceleration ────────
                if (pendingSlideSpeed != 0) {
                    // The slide speed is three quarters of the landing speed, signed by the slope;
                    // for example, pendingSlideSpeed 400 gives 300. It is stored on the registered
                    // player and consumed at once.
                    GameCanvas.player.slideSpeedX = GameCanvas.player.directionalSign((pendingSlideSpeed * 3) >> 2);
                    pendingSlideSpeed = 0;
                }
                // Inside a slide region, the listed standing, float and attack states accelerate
                // along the slope direction given by directionalSign. All other states drop the
                // slide completely.
                if (hasFlag(0x8000)) {
                    if (state == 0 || state == 133 || state == 107 || state == 108 || state == 109
                            || state == 113 || state == 114) {
                        slideAccelX = directionalSign(Drawable.slideAccel);
                        // Integer arithmetic truncates toward zero. For example, an acceleration
                        // of 600 over a 16 ms frame adds 9, and products below 1000 add nothing.
                        slideSpeedX += (slideAccelX * GameCanvas.elapsedMs / 1000);
                    } else {
                        slideSpeedX = 0;
                        slideAccelX = 0;
                    }
                } else {
                    // Friction back to zero velocity
                    if (slideSpeedX > 0)
                        slideAccelX = -Drawable.maxFriction;
                    else if (slideSpeedX < 0)
                        slideAccelX = Drawable.maxFriction;

                    slideSpeedX += (slideAccelX * GameCanvas.elapsedMs / 1000);

                    // Stop once the velocity has passed zero
                    if (GameCanvas.sameSign(slideSpeedX, slideAccelX)) {
                        slideAccelX = 0;
                        slideSpeedX = 0;
                    }
                }
            }
            Player.turnedThisFrame = false;

            // Message 38 (0x100000) sets the hurt speed this frame and breaks a hold.
            if (hasFlag(0x100000)) {
                clearFlags(0x1000);
                setVelocityY(Drawable.hurtSpeedY);
                if (state == 106)
                    applyAction(3);
            }

            // In blocked mode, ground support and fall caps are not handled here; the steering
            // block below moves the player instead.
            if (GameCanvas.isBlocked()) {
                clearFlags(0x1000);
            } else {
                // ── Falling when nothing supports the player ───────────────────────────
                if (!isOnTargetState() && state != 131 && state != 106 && state != 138 && state != 129
                        && state != 128 && state != 130 && state != 8) {
                    if (!isOnGround() && state != 133 && state != 132 && state != 2 && state != 110
                            && state != 111 && state != 112 && (state != 5 || speedY >= 0) && state != 127
                            && state != 129 && state != 128) {
                        // Unsupported ground states fall into 105 when up was pressed in the air,
                        // or when the input is held. Otherwise they fall into the ordinary state
                        // 3, unless the player can move on to the next surface (tryNextSegment).
                        if (pendingDive) {
                            if (state != 105)
                                applyAction(105);
                        } else if (!tryNextSegment()) {
                            if (GameCanvas.isUpHeld()) {
                                if (state != 105)
                                    applyAction(105);
                            } else {
                                if (state != 3)
                                    applyAction(3);
                                // A dash jump that falls off an edge keeps the dash fall animation
                                // 7.
                                if (state == 3 && dashing)
                                    animator.setAnim(7, -1);
                            }
                        }
                    }
                } else {
                    // Exempt states have their vertical motion zeroed, so gravity cannot build up
                    // while they last.
                    clearFlags(0x1000);
                    accelY = 0;
                    speedY = 0;
                }

                // ── Vertical clamps by state
                if (state == 105) {
                    if (speedY > Drawable.fallCapHigh) {
                        speedY = Drawable.fallCapHigh;
                    }
                } else if (speedY > Drawable.fallCap && state != 5) {
                    speedY = Drawable.fallCap;
                }
            }

            // ── Attack input routing
            // ────────────────────────────────────────────────
            if (!Player.fastMode && !hasFlag(0x10000) && state != 106 && state != 138 && state != 125
                    && state != 127 && state != 128 && state != 129 && state != 8 && state != 130
                    && !GameCanvas.isBlocked()) {
                if (isOnGround()) {
                    if (GameCanvas.isKeyDown(5)) {
                        // Hold time accumulates in milliseconds while fire is down. For example,
                        // at 16 ms per frame the special attack can start on the thirteenth held
                        // frame, at 208 ms.
                        fireHoldTime += GameCanvas.elapsedMs;
                        // Held long enough – special attack
                        if (specialReady && !(state >= 107 && state <= 112) && fireHoldTime > 200
                                && (specialCharge > 0 || specialAmmo > 0)) {
                            applyAction(113);
                            tryMoveInput(true, true);
                            // specialReady blocks a new special attack until fire is released, which
                            // sets it back in the release branch.
                            if (specialAmmo >= 0 && shotSprite != null)
                                specialReady = false;
                        }
                    } else {
                        // On release, an active ground special 113 ends through state 114.
                        // Otherwise any earlier hold time starts a normal attack 108. This
                        // includes a press longer than 200 ms when no charge or ammo was left.
                        if (state == 113)
                            applyAction(114);
                        else if (fireHoldTime > 0 && specialReady && state != 107 && state != 108 && state != 109) {
                            // Short press – normal attack
                            applyAction(108);
                            GameCanvas.playSound(0, 20);
                        }
                        fireHoldTime = 0;
                        specialReady = true;
                    }
                } else if (isOnTopState(state)) {
                    // Standing on a target, fire starts the special at once (115), with no hold
                    // time. Releasing it while in 115 ends it through 116.
                    if (specialReady) {
                        if (GameCanvas.isKeyDown(5) && (specialCharge > 0 || specialAmmo > 0)) {
                            applyAction(115);
                            tryMoveInput(true, true);
                            if (specialAmmo > 0)
                                specialReady = false;
                        } else if (state == 115)
                            applyAction(116);
                    }
                    // Releasing fire always re-arms the special latch, whatever state was reached.
                    if (!GameCanvas.isKeyDown(5))
                        specialReady = true;
                } else if (isHangingState(state)) {
                    // The hanging special 117 follows the same rule, ending through 118.
                    if (specialReady) {
                        if (GameCanvas.isKeyDown(5) && (specialCharge > 0 || specialAmmo > 0)) {
                            applyAction(117);
                            if (specialAmmo > 0)
                                specialReady = false;
                        } else if (state == 117)
                            applyAction(118);
                    }
                    if (!GameCanvas.isKeyDown(5))
                        specialReady = true;
                } else {
                    // Air attack
                    if (GameCanvas.isKeyDown(5) && (airFireHoldTime += GameCanvas.elapsedMs) < 200 && state != 110
                            && state != 111) {
                        applyAction(111);
                        GameCanvas.playSound(0, 20);
                    }
                    // Releasing fire resets the window, so each new press can start another air
                    // attack.
                    if (GameCanvas.isKeyUp(5))
                        airFireHoldTime = 0;
                }
            }

            // ── Repeated jump key launches a jump
            // ────────────────────────────
            if (state == 0 || state == 1 || state == 101 || state == 102 || state == 103 || state == 104
                    || state == 107 || state == 108 || state == 109) {
                int key;
                // Keys are checked in the order up (1), up-left (7), up-right (9). The first key
                // held or just pressed becomes both key and pressedKey.
                if (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyDown(1)) {
                    pressedKey = 1;
                    key = 1;
                } else if (GameCanvas.isKeyJustPressed(7) || GameCanvas.isKeyDown(7)) {
                    pressedKey = 7;
                    key = 7;
                } else if (GameCanvas.isKeyJustPressed(9) || GameCanvas.isKeyDown(9)) {
                    pressedKey = 9;
                    key = 9;
                } else {
                    key = -1;
                }
                // upHoldFrames counts the frames in a grounded state with an up key held, and is -1
                // outside those states. Holding a key for two or more frames jumps with holdJumpSpeed.
                // Releasing after zero or one frame jumps with tapJumpSpeed, so a tap and a hold give
                // different jump speeds.
                if (upHoldFrames >= 2) {
                    if (key != -1) {
                        startJump(key);
                        speedY = Drawable.holdJumpSpeed;
                    }
                } else if (upHoldFrames >= 0 && GameCanvas.isKeyUp(pressedKey)) {
                    startJump(pressedKey);
                    speedY = Drawable.tapJumpSpeed;
                }
                if (key != -1)
                    upHoldFrames++;
            } else {
                upHoldFrames = -1;
            }
            // Adds the downhill part of the horizontal speeds to the vertical speed while on the
            // ground.
            accelerate();

            if (isSpecialAttack()) {
                if (shotSprite != null) {
                    // On the first frame the shot sprite is kept at frame rectangle 0's anchor.
                    // From frame 2 on, the special is replaced by the state from getParam(4).
                    if (animator.currentFrame == 0) {
                        // Keep the shot sprite at the current frame's anchor
                        computeFrameRect(0, scratchBounds);
                        shotSprite.setPosition(scratchBounds[0] + posX, scratchBounds[1] + posY);
                    } else if (animator.currentFrame > 1) {
                        // After the first shot frames the state is replaced by the one
                        // getParam chooses.
                        applyAction(getParam(4));
                    }
                }
                // Without ammo, the special attack drains 1..3 of special charge per frame, never
                // below 0, and damages the locked target with 30 each frame.
                if (specialAmmo <= 0 && specialReady) {
                    specialCharge -= GameCanvas.randomRange(1, 3);
                    if (specialCharge < 0)
                        specialCharge = 0;
                    // Kind 58 targets showing animation 8 are not damaged. All other locked
                    // targets get event 0 with 30 damage on every frame.
                    if (lockedTarget != null && (lockedTarget.kind != 58 || lockedTarget.animator.index != 8)) {
                        lockedTarget.onEvent(this, 0, posX, posY, 30);
                        // The effect actor appears at the centre of the target's swept box, since
                        // + binds before >>. For example, a box from 100 to 300 gives 200. It is
                        // not spawned for kind 32 while Boss.active is set.
                        if (effectSprite == null && lockedTarget != null && lockedTarget.sweptBounds != null
                                && (lockedTarget.kind != 32 || !Boss.active)) {
                            effectSprite = GameCanvas.createActor(61, 14,
                                    lockedTarget.sweptBounds[0] + lockedTarget.sweptBounds[2] >> 1,
                                    lockedTarget.sweptBounds[1] + lockedTarget.sweptBounds[3] >> 1);
                            effectSprite.animator.setAnim(0, 1);
                        }
                    }
                    // Every tenth frame a kind 61/14 actor is spawned at the feet with animation
                    // 7. Its horizontal speed is sparkRange plus a random offset between
                    // -sparkRange and sparkRange, passed through applyFlip and negated.
                    if (GameCanvas.frameCounter % 10 == 0) {
                        lastActor = GameCanvas.createActor(61, 14, posX, sweptBounds[3] - Drawable.footEffectOffset);
                        lastActor.animator.setAnim(7, -1);
                        lastActor.speedX = -applyFlip(Drawable.sparkRange
                                + GameCanvas.randomRange(-Drawable.sparkRange, Drawable.sparkRange));
                        lastActor.speedY = -Drawable.sparkRange;
                        lastActor.computeBoundsByType();
                        lastActor.setFlags(0x1000);
                        lastActor.setFlags(0x400);
                        lastActor.setFlipped(isFlipped());
                    }
                }
            }

            // ── Trail while floating (levels 2 and 3)
            if (hasFlag(0x10000) && GameCanvas.frameCounter % 8 == 0 && (GameCanvas.level == 2 || GameCanvas.level == 3)) {
                lastActor = GameCanvas.createActor(61, 14, posX, sweptBounds[3] - Drawable.footEffectOffset);
                lastActor.animator.setAnim(GameCanvas.randomRange(9, 12), -1);
                lastActor.computeBoundsByType();
                lastActor.setFlags(0x1000);
                lastActor.setFlipped(isFlipped());
            }

            // ── Steering while blocked ────
            if (GameCanvas.isBlocked() && state != 20 && state != 148 && state != 149) {
                if (state != 146 && state != 145 && state != 147 && state != 143 && state != 144) {
                    if (GameCanvas.isKeyDown(3)) {
                        setFlipped(true);
                        speedX = applyFlip(Drawable.pushSpeed);
                    } else if (GameCanvas.isKeyDown(4)) {
                        setFlipped(false);
                        speedX = applyFlip(Drawable.pushSpeed);
                    } else
                        speedX = 0;
                }
                if (state == 139 || state == 140) {
                    // Vertical steering works on screen position: down is allowed while the player
                    // is less than 170 pixels below the camera top, and up while more than 100.
                    // steerOffset accumulates the same step in whole pixels.
                    if (GameCanvas.isKeyDown(2) && GameCanvas.fixedToInt(posY) - (GameCanvas.cameraY + GameCanvas.cameraMoveY) < 170) {
                        GameObject.scratchStep = GameObject.scaleRate(Drawable.steerSpeedY);
                        posY += GameObject.scratchStep;
                        GameCanvas.steerOffset += GameCanvas.fixedToInt(GameObject.scratchStep);
                    } else if (GameCanvas.isKeyDown(1)
                            && GameCanvas.fixedToInt(posY) - (GameCanvas.cameraY + GameCanvas.cameraMoveY) > 100) {
                        GameObject.scratchStep = GameObject.scaleRate(Drawable.steerSpeedY);
                        posY -= GameObject.scratchStep;
                        GameCanvas.steerOffset -= GameCanvas.fixedToInt(GameObject.scratchStep);
                    }
                }
                // Fire turns upward thrust 140 into state 152 and downward thrust 139 into state
                // 150.
                if (GameCanvas.isKeyDown(5)) {
                    if (state == 140)
                        applyAction(152);
                    else if (state == 139)
                        applyAction(150);
                }

                // Caps upward speed at maxSpeedY in blocked mode.
                if (GameCanvas.isBlocked() && speedY < -Drawable.maxSpeedY)
                    speedY = -Drawable.maxSpeedY;
                // Touching a horizontal level margin costs 10 energy, only while not already
                // blinking. Every touch enters the edge bounce state 147 with a hurt sound.
                if (posX <= Drawable.edgeMargin || posX >= (GameCanvas.levelWidth << Updatable.scaleShift) - Drawable.edgeMargin) {
                    if (blinkTimer < 0) {
                        addEnergy(-10);
                        blinkTimer = 1000;
                    }
                    applyAction(147);
                    GameCanvas.queueSound(15 + GameCanvas.randomRange(0, 2));
                }
                // Moving down within 320 pixels of the level bottom, in fixed-point, starts bottom
                // braking 142. Moving up with the camera at 160 or less starts top braking 141.
                if (speedY > 0 && posY >= (GameCanvas.levelHeight - 320) << Updatable.scaleShift)
                    applyAction(142);
                if (speedY < 0 && GameCanvas.cameraY <= 160)
                    applyAction(141);

                // Running out of energy here enters the falling-out state 148 instead of the death
                // state.
                if (energy <= 0) {
                    energy = 0;
                    speedX = 0;
                    applyAction(148);
                }
            }
            keepInsideRoom();

            // ── Death fall threshold
            // ───────────────────────────────────────────────
            if (GameCanvas.focusTarget == null && sweptBounds[1] > (GameCanvas.levelHeight << Updatable.scaleShift) + 80) {
                applyAction(20);
            }

            // ── Blinking while invulnerable
            // ─────────
            if (blinkTimer >= 0 && !isHurtState(state)) {
                blinkTimer -= GameCanvas.elapsedMs;
                if (blinkTimer > 0 && GameCanvas.frameCounter % 2 == 0 && !GameCanvas.isBlocked()) {
                    flags |= 8;
                } else {
                    flags &= ~8;
                }
            } else if (!isDying() && state != 149 && state != 148)
                flags &= ~8;

            // ── Out of energy ─────────────────────────
            if (energy > 0)
                return;
            // While blocked, the death state is deferred through queuedAction instead of being set
            // directly.
            if (!GameCanvas.isBlocked()) {
                applyAction(20);
                return;
            }
            queuedAction = 20;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies vertical thrust in the given direction (−1 or 1), capped at the
     * maximum speed.
     */
    private void applyVertical(int dir) {
        // dir -1 thrusts upward at four times verticalAccel and dir 1 downward at verticalAccel.
        // Once the speed limit is reached, acceleration stops and the speed is pinned at the cap.
        // Any other dir does nothing.
        if (dir == -1) {
            if (speedY > -Drawable.maxSpeedY)
                accelY = -Drawable.verticalAccel << 2;
            else {
                accelY = 0;
                speedY = -Drawable.maxSpeedY;
            }
        } else if (dir == 1) {
            if (speedY < Drawable.maxSpeedY)
                accelY = Drawable.verticalAccel;
            else {
                accelY = 0;
                speedY = Drawable.maxSpeedY;
            }
        }
    }

    // ── Misc helpers ──────────────────────────────────────────────────

    /**
     * Handles left/right and down input while standing or walking.
     */
    private boolean handleMoveInput() {
        // Pressing toward the current facing returns through resumeWalk and skips the ground
        // checks. Pressing the other way only turns this frame, so walking starts one frame later.
        if (GameCanvas.isKeyDown(3)) {
            if (isFlipped())
                return resumeWalk();
            setFlipped(true);
        } else if (GameCanvas.isKeyDown(4)) {
            if (!isFlipped())
                return resumeWalk();
            setFlipped(false);
        }

        // On the ground: crouch 102 ends through 103 when down is released, down starts crouching
        // 104 outside fast mode, and other states return to standing. The result tells whether the
        // player was on the ground.
        if (isOnGround()) {
            if (state == 102) {
                if (!GameCanvas.isKeyDown(2))
                    applyAction(103);
            } else if (!Player.fastMode && GameCanvas.isKeyDown(2)) {
                tryMoveInput(false, true);
                applyAction(104);
            } else if (state != 0 && state != 101)
                applyAction(0);
            return true;
        }
        return false;
    }

    /**
     * Switches to walking when on the ground.
     */
    private boolean resumeWalk() {
        // Always returns true, so callers see the move as handled even when airborne.
        if (isOnGround() && state != 1)
            applyAction(1);
        return true;
    }

    /**
     * Clamps into 0..maxEnergy. For example, energy 30 with amount -50 gives 0. Positive amounts
     * never go past maxEnergy.
     */
    public final void addEnergy(int amount) {
        energy += amount;
        if (energy < 0)
            energy = 0;
        else if (energy > maxEnergy)
            energy = maxEnergy;
    }

    /**
     * Horizontal control in the air, after the push-back cooldown has run out.
     */
    private void updateAirControl() {
        // A cooldown of 0 still counts as active, so even after onMessage 10/2 one more frame
        // passes before control returns.
        if (cooldown >= 0) {
            cooldown -= GameCanvas.elapsedMs;
            return;
        }
        if (!GameCanvas.isKeyDown(3) && !GameCanvas.isKeyDown(4)
                && !GameCanvas.isKeyDown(7) && !GameCanvas.isKeyDown(9)) {
            setVelocityX(0);
        } else {
            // Any left, right or up-diagonal key keeps full air speed in the facing direction,
            // dash speed after a diagonal jump. With none held, horizontal speed drops to zero at
            // once.
            setVelocityX(applyFlip(dashing ? Drawable.dashSpeed : Drawable.walkSpeed));
        }
        if (state == 3 && dashing && !Player.fastMode)
            animator.setAnim(7, -1);
    }

    /**
     * Starts a jump for the up or diagonal-up key; diagonals also set facing and
     * horizontal speed.
     */
    private void startJump(int key) {
        // Every jump enters state 2 and clears dashing. Only the diagonals 7 and 9 set facing and
        // a horizontal speed: dash speed with animation 6 normally, walk speed in fast mode.
        if (key == 1 || key == 7 || key == 9) {
            applyAction(2);
            dashing = false;

            if (key == 7) {
                setFlipped(true);
                if (!Player.fastMode) {
                    speedX = applyFlip(Drawable.dashSpeed);
                    animator.setAnim(6, -1);
                    dashing = true;
                } else
                    speedX = applyFlip(Drawable.walkSpeed);
            } else if (key == 9) {
                setFlipped(false);
                if (!Player.fastMode) {
                    speedX = applyFlip(Drawable.dashSpeed);
                    animator.setAnim(6, -1);
                    dashing = true;
                } else
                    speedX = applyFlip(Drawable.walkSpeed);
            }
        }
    }

    /**
     * True for up (1) and both up-diagonals (7, 9).
     */
    private static boolean isUpPressed() {
        if (GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(7) || GameCanvas.isKeyDown(9))
            return true;
        return false;
    }

    /**
     * Sets facing from the left/right keys, optionally also from the diagonal-up
     * and diagonal-down keys. Returns whether such a key is held.
     */
    private boolean tryMoveInput(boolean upDiagonals, boolean downDiagonals) {
        // Left-side keys win over right-side keys when both are held. The diagonal groups are only
        // considered when their flag is set.
        if (GameCanvas.isKeyDown(3) || (upDiagonals && GameCanvas.isKeyDown(7)) || (downDiagonals && GameCanvas.isKeyDown(13))) {
            setFlipped(true);
            return true;
        } else if (GameCanvas.isKeyDown(4) || (upDiagonals && GameCanvas.isKeyDown(9)) || (downDiagonals && GameCanvas.isKeyDown(15))) {
            setFlipped(false);
            return true;
        }
        return false;
    }

    /**
     * Tests the player's bottom edge, shifted by this frame's horizontal move,
     * against the given region when facing it; stops horizontal speed in the air.
     *
     * @param region
     *            region box
     * @param toLeft
     *            true when the region lies to the left
     * @param ignored
     *            unused
     */
    public final boolean overlapsRegion(int[] region, boolean toLeft, boolean ignored) {
        // A region on the side the player is not facing never counts.
        if (toLeft && !isFlipped() || !toLeft && isFlipped())
            return false;
        if (!GameObject.overlaps(sweptBounds, region))
            return false;
        int minX = posX + bounds[0];
        int maxX = posX + bounds[2];
        int minY = posY + bounds[1];
        // The probe strip is one unit tall at the box's top edge (bounds[1]), shifted by this
        // frame's horizontal move.
        int maxY = posY + bounds[1] + 1;

        minX += moveX;
        maxX += moveX;

        boolean hit = GameObject.boxOverlapsRect(region, minX, minY, maxX, maxY);
        // In the air, reaching past the region's near edge stops horizontal speed, whether or not
        // the strip test hit.
        if (toLeft && sweptBounds[0] < region[2] && !isOnGround())
            speedX = 0;
        else if (!toLeft && sweptBounds[2] > region[0] && !isOnGround())
            speedX = 0;
        return hit;
    }

    /**
     * Sets a brief sideways push depending on the direction of the edge (edgeX, edgeY).
     */
    public final void pushOffEdge(int edgeX, int edgeY) {
        // Only the half-circle remainder of the edge angle is used, so opposite directions behave
        // alike.
        int relAngle = GameCanvas.atan2Lookup(edgeX, edgeY) % GameCanvas.halfAngle;
        // The threshold is zero, so every angle in the half circle pushes. Angles below a quarter
        // turn push left and the rest push right.
        int threshold = 0 * GameCanvas.angleScale / 360;

        if (relAngle >= threshold && relAngle < GameCanvas.quarterAngle) {
            cooldown = 200;
            setVelocityX(-Drawable.tapPushSpeed);
        } else if (relAngle >= GameCanvas.quarterAngle && relAngle <= GameCanvas.halfAngle - threshold) {
            cooldown = 200;
            setVelocityX(Drawable.tapPushSpeed);
        }
    }

    /**
     * Knocks the player into a jump, pushed sideways depending on the direction of
     * the edge (edgeX, edgeY), and spawns a few particles.
     */
    public final void bounceOffEdge(int edgeX, int edgeY) {
        final int SPREAD = 20; // angular spread ± degrees

        int relAngle = GameCanvas.atan2Lookup(edgeX, edgeY) % GameCanvas.halfAngle;
        // Example: with angleScale 256 the threshold is 5120 / 360 = 14 units. Edges within that
        // margin of either end of the half circle give no sideways push. The push directions are
        // the reverse of pushOffEdge.
        int threshold = SPREAD * GameCanvas.angleScale / 360;

        applyAction(2);
        GameCanvas.queueSound(21);

        if (relAngle >= threshold && relAngle < GameCanvas.quarterAngle) {
            cooldown = 200;
            setVelocityX(Drawable.tapPushSpeed);
        } else if (relAngle >= GameCanvas.quarterAngle && relAngle <= GameCanvas.halfAngle - threshold) {
            cooldown = 200;
            setVelocityX(-Drawable.tapPushSpeed);
        }

        // Held direction input adds walking speed on top of the bounce push.
        if (tryMoveInput(true, false))
            speedX += applyFlip(Drawable.walkSpeed);

        if (isUpPressed())
            speedY = Drawable.knockJumpSpeedHigh;
        else
            speedY = Drawable.knockJumpSpeed;

        // Spawns 1 to 4 kind 61/17 particles with random horizontal speed within sparkSpread and a
        // shared vertical speed.
        int count = GameCanvas.randomRange(1, 4);
        for (int i = 0; i < count; i++) {
            lastActor = GameCanvas.createActor(61, 17, posX, posY);
            lastActor.animator.setAnim(0, -1);
            lastActor.speedX = GameCanvas.randomRange(-Drawable.sparkSpread, Drawable.sparkSpread);
            lastActor.speedY = Drawable.sparkSpeed;
            lastActor.setFlags(0x1000);
        }
    }

    private static boolean isUpOrDiagonalHeld() {
        return isUpPressed();
    }

    /**
     * Creates a player and registers it in object list 1.
     */
    public static GameObject create(int kind, int ignored, short[] tableRow) {
        // Object list 1 is the one the release code in onMessage walks through nextInList[1].
        final Player player = new Player();
        // setup runs before the player is linked into list 1.
        player.setup(kind, tableRow);
        GameObject.insertIntoList(player, 1);
        return player;
    }

    /**
     * Switches fast mode and the matching sprite set.
     */
    public final void setFast(boolean fast) {
        // Animation set 21 is used in fast mode and 0 otherwise. onMessage 3/1 may later set 27 or
        // 0 again.
        Player.fastMode = fast;
        if (fast)
            animSetIndex = 21;
        else
            animSetIndex = 0;
    }

    /**
     * The three special attack states: on the ground (113), on a target (115) and hanging (117).
     */
    public final boolean isSpecialAttack() {
        if (state == 117 || state == 115 || state == 113)
            return true;
        return false;
    }

    public final boolean isHurt() {
        return isHurtState(state);
    }

    /**
     * States treated as hurt pause the blink countdown in update.
     */
    private static boolean isHurtState(int s) {
        if (s == 5 || s == 126 || s == 125 || s == 127 || s == 129 || s == 128
                || s == 8 || s == 149)
            return true;
        return false;
    }

    // ── State‑check helpers ───────────────────────────────────────────

    public final boolean isOnTargetState() {
        // Either standing on a target or hanging from one. computeBoundsByType gives these states
        // the box below posY.
        if (isOnTopState(state) || isHangingState(state))
            return true;
        return false;
    }

    private static boolean isHangingState(int s) {
        if (s == 134 || s == 135 || s == 117 || s == 118)
            return true;
        return false;
    }

    private static boolean isOnTopState(int s) {
        // Includes the hurt state 125, so a hit while on top keeps the target-relative box.
        if ((s >= 119 && s <= 124) || s == 115 || s == 116 || s == 125)
            return true;
        return false;
    }

    public final boolean isOnTop() {
        return isOnTopState(state);
    }

    /**
     * Returns {@code value} or {@code -value} depending on the slope angle.
     */
    private int directionalSign(int value) {
        // Positive while the slope angle, offset and reduced to a half circle, is within the first
        // quarter, and negated beyond it.
        if ((angle + GameCanvas.angleOffset) % GameCanvas.halfAngle <= GameCanvas.quarterAngle)
            return value;
        return -value;
    }

    /**
     * Type 10 messages carry a state number in param. The switch sets up that state's motion or
     * flags, and the shared tail then adjusts position and rebuilds the box.
     */
    @Override
    public final void onMessage(int type, int param) {
        if (type == 10) {
            switch (param) {
                case 1 :
                    // Running starts with its speed along the current heading angle, signed by
                    // facing.
                    setVelocityFromHeading(applyFlip(Player.fastMode ? Drawable.runSpeedFast : Drawable.runSpeed),
                            angle);
                    break;
                case 2 :
                    // A jump gets the hold speed and has its push-back cooldown cut to zero.
                    speedY = Drawable.holdJumpSpeed;
                    cooldown = 0;
                    break;
                case 21 :
                    setFlags(8);
                    break;

                // Attack states: aim from the keys or at the nearest target and spawn
                // the shot sprite.
                case 108 :
                case 113 :
                case 115 :
                case 117 : {
                    // -1 marks that no aim key was found, since chooseAimAngle leaves the angle
                    // unchanged when no key is held.
                    aimAngle = -1;
                    // The ground normal attack (108) ignores the down-diagonal keys when aiming.
                    boolean downLocked = param == 108;
                    chooseAimAngle(downLocked);
                    if (Player.aimAngle == -1) {
                        // No aim key held – aim at a target
                        if (state == 108) {
                            targetKinds = 1450109470163174160L;
                            targetKindsHigh = 2L;
                        } else {
                            targetKinds = 1450108919333585680L;
                            targetKindsHigh = 2L;
                        }
                        Player.lockedTarget = findClosestTarget();
                        if (Player.lockedTarget != null) {
                            // Kind 30 targets with stats[7] equal to 0 are neither faced nor aimed
                            // at, and the angle stays -1 for the index below.
                            if (Player.lockedTarget.kind != 30 || Player.lockedTarget.stats[7] != 0) {
                                faceTarget(Player.lockedTarget);
                                if (state == 108) {
                                    // The vertical term is the difference of the player's and
                                    // target's box centres, because - binds before >>. It is
                                    // positive when the target is higher.
                                    int targetAngle = GameCanvas.atan2Lookup(Player.lockedTarget.posX - posX,
                                            sweptBounds[1] + sweptBounds[3]
                                                    - (Player.lockedTarget.sweptBounds[1] + Player.lockedTarget.sweptBounds[3]) >> 1);
                                    // Scales a lookup angle in 256ths of a turn to degrees. For
                                    // example, 64 gives 90.
                                    Player.aimAngle = (targetAngle * 360) >> 8;
                                } else {
                                    // The special attacks aim from the player's box top, not its
                                    // centre, to the target's centre.
                                    int targetAngle = GameCanvas.atan2Lookup(Player.lockedTarget.posX - posX,
                                            sweptBounds[1] - (Player.lockedTarget.sweptBounds[1] + Player.lockedTarget.sweptBounds[3] >> 1));
                                    Player.aimAngle = (targetAngle * 360) >> 8;
                                }
                            }
                        } else {
                            // Without any target, the shot aims straight ahead at 0 degrees.
                            Player.aimAngle = 0;
                        }
                    } else if (param == 113 || param == 115 || param == 117) {
                        targetKinds = 1450108919333585680L;
                        targetKindsHigh = 2L;
                        chooseAimAngle(false);
                        Player.lockedTarget = findFirstTarget();
                    }
                    // Folds the angle into five sectors, mirrored left and right. For example, 90
                    // gives (0 + 22) / 45 = 0, 45 gives 1, 0 or 180 give 2, and 270 gives (180 +
                    // 22) / 45 = 4.
                    Player.aimIndex = (Math.abs(180 - (Player.aimAngle + 90) % 360) + 22) / 45;
                    // With ammo, the special spawns the shot sprite and spends one unit of ammo.
                    // It uses animation 2 without a target and the aim sector otherwise. Without
                    // ammo, only sound 18 plays, and the charge drain in update does the work.
                    if (isSpecialAttack() && specialAmmo > 0) {
                        GameCanvas.queueSound(17);
                        Player.shotSprite = GameCanvas.createActor(61, 16, posX, posY);

                        if (Player.lockedTarget == null)
                            Player.shotSprite.animator.setAnim(2, 1);
                        else {
                            Player.shotSprite.animator.setAnim(Player.aimIndex, 1);
                        }
                        Player.shotSprite.setFlipped(isFlipped());
                        specialAmmo--;
                    } else if (Player.lockedTarget != null) {
                        if (isSpecialAttack())
                            GameCanvas.playSound(0, 18);
                    } else if (Player.lockedTarget == null && isSpecialAttack()) {
                        GameCanvas.playSound(0, 18);
                    }
                }
                    break;
                case 120 :
                    // bounds still holds the box of the state being left here, since
                    // computeBoundsByType only runs at the end.
                    reset();
                    posY += bounds[1];
                    break;
                case 121 :
                    setFlags(0x100);
                    break;
                case 128 :
                case 129 :
                    clearFlags(0x400);
                    break;
                case 130 :
                    // Coming from state 129, the player is first shifted by bumpX in the facing
                    // direction, then kicked.
                    if (prevState == 129)
                        posX += applyFlip(Drawable.bumpX);
                    speedX = applyFlip(Drawable.kickPower);
                    break;
                case 131 :
                    clearFlags(0x1000);
                    break;
                case 132 :
                    clearFlags(0x1000);
                    // Entering the float rise clears flag 0x1000 and starts with floatRiseSpeed
                    // after reset().
                    reset();
                    speedY = Drawable.floatRiseSpeed;
                    break;
                case 134 :
                    clearFlags(0x400);
                    break;
                case 135 :
                    posY += bounds[1];
                    clearFlags(0x400);
                    break;
                case 137 :
                    clearFlags(0x400);
                    clearFlags(0x1000);
                    break;
                case 141 :
                case 142 :
                    speedX = 0;
                    break;
                case 145 :
                case 146 :
                case 150 :
                case 152 :
                    // These slide and fire states in blocked mode set slideSpeed in the facing
                    // direction.
                    speedX = applyFlip(Drawable.slideSpeed);
                    break;
                case 147 :
                    // Turn away from the level edge
                    if (posX <= Drawable.edgeMargin)
                        setFlipped(false);
                    else if (posX >= (GameCanvas.levelWidth << Updatable.scaleShift) - Drawable.edgeMargin) {
                        setFlipped(true);
                    }
                    speedX = applyFlip(Drawable.edgeSpeed);
                    break;
                default :
                    break;
            }

            // Leaving a hanging/standing-on state
            int previousState = prevState;
            if (isOnTopState(previousState) || isHangingState(previousState)) {
                if (!isOnTargetState())
                    posY += Drawable.jumpBoxHeight;
            }

            // reset() is skipped for the jump, fall, air attack, float and state 130 transitions,
            // and while blocked.
            if (state != 2
                    && state != 3
                    && state != 110
                    && state != 111
                    && state != 112
                    && state != 132
                    && state != 133
                    && state != 130
                    && !GameCanvas.isBlocked())
                reset();

            // Rebuilt after any position change above, so the upward room check in
            // computeBoundsByType uses the final position.
            computeBoundsByType();
        } else if (type == 3) {
            switch (param) {
                case 1 :
                    // Restores the energy saved at the start of this frame's update.
                    energy = savedEnergy;
                    if (GameCanvas.isBlocked()) {
                        animSetIndex = 27;
                        return;
                    }
                    animSetIndex = 0;
                    break;
                default :
                    break;
            }
        } else if (type == 18) {
            switch (param) {
                case 105 :
                    pendingDive = false;
                    return;
                case 106 : {
                    // Released from a hold: put the player down, clear of walls
                    parent = null;
                    // The probe starts at the registered player's position. The drop point is the
                    // bottom centre of the hit box from prepareHitBox.
                    int plX = GameCanvas.player.posX;
                    int plY = GameCanvas.player.posY;
                    prepareHitBox();
                    int startX = scratchRect[0] + scratchRect[2] >> 1;
                    int startY = scratchRect[3];
                    GameObject platform = null;
                    // Walks object list 1 through nextInList[1], looking for wall-like platforms
                    // whose edge lies between the player and the drop point. If none is found,
                    // the player is put at the drop point.
                    while (true) {
                        if (platform == null) {
                            platform = listHeads[1];
                        } else {
                            platform = platform.nextInList[1];
                        }
                        if (platform == null) {
                            posX = startX;
                            posY = startY;
                            break;
                        }
                        // Only shape-2 platforms flagged 0x2000 (direction 1) or 0x4000 (direction
                        // 2) are considered. All others are skipped.
                        if (!platform.isShape(2))
                            continue;
                        short defIdx = platform.stats[7];
                        int dir;
                        if ((GameCanvas.shapeTypes[defIdx] & 0x2000) != 0)
                            dir = 1;
                        else if ((GameCanvas.shapeTypes[defIdx] & 0x4000) != 0)
                            dir = 2;
                        else
                            continue;
                        int[] points = GameCanvas.shapePoints[defIdx];
                        // Reads the edge at index getHighBits() as two points, x then y each.
                        int idx = getHighBits() << 1;
                        int x0 = points[idx], y0 = points[idx + 1];
                        int x1 = points[idx + 2], y1 = points[idx + 3];
                        // endX is the drop point moved half a box width in the platform's
                        // direction.
                        int endX = startX + (dir == 1 ? scratchRect[2] - scratchRect[0] >> 1 : -(scratchRect[2] - scratchRect[0]) >> 1);
                        if (GameCanvas.segmentIntersect(plX, plY, endX, startY, x0 + platform.posX, y0 + platform.posY,
                                x1 + platform.posX, y1 + platform.posY) != 1)
                            continue;
                        // Steps back 256 units at a time until the line no longer crosses the
                        // edge. For example, from endX 10000 in direction 1 it tries 9744, 9488
                        // and so on, then places the player half a box width further back.
                        int testX = endX;
                        do {
                            testX += dir == 1 ? -256 : 256;
                        } while (GameCanvas.segmentIntersect(plX, plY, testX, startY, x0 + platform.posX,
                                y0 + platform.posY, x1 + platform.posX, y1 + platform.posY) == 1);
                        posX = testX + (dir == 1 ? -(scratchRect[2] - scratchRect[0] >> 1) : scratchRect[2] - scratchRect[0] >> 1);
                        posY = startY;
                        break;
                    }
                    speedY = Drawable.releaseSpeed;
                    return;
                }
                case 113 :
                case 115 :
                case 117 :
                    // Ending a special attack drops the locked target.
                    lockedTarget = null;
                    return;
                case 121 :
                    clearFlags(0x100);
                    break;
                case 130 :
                    setFlags(0x400);
                    // Lifts the player 5120 units and lets snapToGround settle it back onto the
                    // surface.
                    posY -= 5120;
                    snapToGround();
                    return;
                case 131 :
                    // Returns to the position stored when the hook caught the player, then snaps
                    // to the segment the hook holds in stateData.
                    posX = resumeX;
                    posY = resumeY;
                    snapToSegment(parent.stateData[0], parent.stateData[1]);
                    parent = null;
                    return;
                case 134 :
                case 135 :
                    setFlags(0x400);
                    return;
                case 136 :
                    // Requests the level exit and shows screen 19.
                    GameCanvas.levelExitRequested = true;
                    GameCanvas.showScreen(19);
                    setFlags(8);
                    return;
                default :
                    break;
            }
        }
    }

    /**
     * Handles a hit or contact message from another object.
     *
     * @param other
     *            the other object
     * @param type
     *            message type
     * @param x
     *            hit point x
     * @param y
     *            hit point y
     * @param dmg
     *            damage, or the state for message 35
     */
    @Override
    public final void onEvent(GameObject other, int type, int x, int y, int dmg) {
        // Free-move mode ignores every event.
        if (cheatMode)
            return;
        if (type == 0) {
            if (godMode)
                return;

            // The hold state 106 takes no damage events.
            if (state == 106)
                return;

            // ── Bounce
            if (other != null && other.kind == 17) {
                GameCanvas.playSound(0, 21);

                applyAction(2);
                speedY = Drawable.bounceSpeed;

                if (tryMoveInput(true, false))
                    speedX += applyFlip(Drawable.walkSpeed);

                if (isUpPressed())
                    speedY = Drawable.bounceSpeedHigh;

                addEnergy(-dmg);
                return;
            }
            // Example for difficulty 1 while muted: damage 5 becomes (-5) >> 1 = -3, because the
            // shift rounds down. Other difficulties multiply damage by the difficulty.
            if (other != null && other.kind == 2) {
                if (blinkTimer < 0) {
                    applyAction(5);
                    GameCanvas.queueSound(15 + GameCanvas.randomRange(0, 2));

                    if (GameCanvas.difficulty == 1) {
                        addEnergy(GameCanvas.isMuted() ? -dmg >> 1 : -dmg);
                    } else {
                        addEnergy(-dmg * GameCanvas.difficulty);
                    }
                    blinkTimer = 1000;
                }
                return;
            }
            // In state 138 the hit detaches the carrier from its own parent.
            if (state == 138)
                this.parent.parent = null;

            // Kinds 41 and 38 cancel blinking, so they always get through the test below.
            if (other != null && (other.kind == 41 || other.kind == 38))
                blinkTimer = -1;
            // Outside states 20–22, a hit lands when not blinking, or in the float states while
            // under 500 ms of blink remain.
            if ((state < 20 || state > 22)
                    && (blinkTimer < 0 || (state == 132 || state == 133) && blinkTimer < 500)) {
                if (GameCanvas.bitsDecoded > 0 && other != null && (other.flags & 0x40000000) != 0)
                    return;
                if (!godMode) {
                    addEnergy(-dmg);
                    if (dmg > 0)
                        GameCanvas.queueSound(15 + GameCanvas.randomRange(0, 2));
                }
                // 1-second invincibility
                blinkTimer = 1000;

                // Kind 8 hitting the player while on top of a target enters the hurt-on-top state
                // 125.
                if (other != null && other.kind == 8 && (state >= 119 && state <= 124 || state == 115 || state == 116)) {
                    applyAction(125);
                    return;
                }
                if (other != null && other.kind == 32) {
                    applyAction(127);
                    return;
                }
                // Kind 38 takes the player to its position in state 129, facing left, with no
                // blinking.
                if (other != null && other.kind == 38) {
                    setFlipped(true);
                    applyAction(129);
                    setPosition(other.posX, other.posY);
                    blinkTimer = -1;
                    return;
                }
                // Kind 45 knocks the player back into state 149 and spawns a kind 61/0 actor with
                // animation 88 that flies in the opposite horizontal direction.
                if (other != null && other.kind == 45) {
                    applyAction(149);
                    speedX = -Drawable.knockX;
                    speedY = Drawable.knockY;
                    accelY = Drawable.knockAccelY;
                    setFlipped(false);

                    (lastActor = GameCanvas.createActor(61, 0, posX, posY)).animator.setAnim(88, -1);
                    lastActor.clearFlags(4096);
                    lastActor.speedX = Drawable.knockX;
                    lastActor.speedY = Drawable.knockY;
                    lastActor.accelY = Drawable.knockAccelY;

                    // A timer of 0 blocks hits for this frame only; the next non-hurt frame counts
                    // it below zero.
                    blinkTimer = 0;
                    return;
                }
                // Kind 48 kills at once through state 21 and spawns two actors, animations 87 and
                // 88, flying apart.
                if (other != null && other.kind == 48) {
                    applyAction(21);
                    energy = 0;

                    (lastActor = GameCanvas.createActor(61, 0, posX, posY)).animator.setAnim(87, -1);
                    lastActor.clearFlags(4096);
                    lastActor.speedX = -Drawable.knockX;
                    lastActor.speedY = Drawable.knockY;
                    lastActor.accelY = Drawable.knockAccelY;
                    (lastActor = GameCanvas.createActor(61, 0, posX, posY)).animator.setAnim(88, -1);
                    lastActor.clearFlags(4096);
                    lastActor.speedX = Drawable.knockX;
                    lastActor.speedY = Drawable.knockY;
                    lastActor.accelY = Drawable.knockAccelY;

                    blinkTimer = -1;
                    return;
                }
                if (other != null && other.kind == 41) {
                    setFlipped(false);
                    applyAction(128);
                    setPosition(other.posX, other.posY);
                    blinkTimer = -1;
                    return;
                }
                // Kind 44 in states 222/223 sends the player into the edge bounce 147. In 218/219
                // it stops the player in states 151/153 when the player is in 145, 146, 151 or
                // 153. Otherwise the player bounces vertically into 143/144 and is pushed away
                // sideways.
                if (other != null && other.kind == 44) {
                    if (other.state != 222 && other.state != 223) {
                        if (state != 153 && state != 151 && state != 145 && state != 146
                                || other.state != 218 && other.state != 219) {
                            if (state != 141 && state != 142) {
                                if (speedY > 0)
                                    applyAction(143);
                                else if (speedY < 0)
                                    applyAction(144);
                            } else if (x > posX)
                                speedX = -Drawable.pushSpeed << 1;
                            else if (x < posX)
                                speedX = Drawable.pushSpeed << 1;
                            if (other.posX > posX)
                                speedX = -Drawable.sideSpeed;
                            else
                                speedX = Drawable.sideSpeed;
                        } else {
                            accelX = 0;
                            speedX = 0;
                            if (speedY > 0)
                                applyAction(151);
                            else if (speedY < 0)
                                applyAction(153);
                        }
                    } else {
                        applyAction(147);
                        if (other.posX > posX)
                            speedX = -Drawable.edgeSpeed;
                        else
                            speedX = Drawable.edgeSpeed;
                    }
                    blinkTimer = 0;
                    return;
                }
                // On a carrier (138) or in state 130 any accepted hit is a plain knock-back.
                if (state == 138) {
                    applyAction(5);
                    return;
                }
                if (state == 130) {
                    applyAction(5);
                    return;
                }
                // On the ground, kind 4 in the listed condition gives state 126, kind 32 gives
                // 127, kind 47 gives a sideways kick, and kind 61 on animation 6 gives no state
                // change. Anything else, including a null source, gives state 5. In the air only
                // damage and blinking apply, apart from the float hop below.
                if (isOnGround()) {
                    if (other == null) {
                        applyAction(5);
                        return;
                    }
                    if (other.kind == 4 && other.stats[11] == 1 && other.state == 165) {
                        applyAction(126);
                        blinkTimer = 0;
                        return;
                    }
                    if (other.kind == 32) {
                        applyAction(127);
                        return;
                    }
                    if (other.kind == 47) {
                        applyAction(5);
                        // Knock away from the other object
                        if (other.posX > posX)
                            speedX = -Drawable.kickSpeed;
                        else
                            speedX = Drawable.kickSpeed;
                        return;
                    }
                    if (other.kind != 61 || other.animator.index != 6) {
                        applyAction(5);
                        return;
                    }
                } else if ((state == 132 || state == 133) && other != null && other.kind == 58 && posY <= other.posY) {
                    setVelocityY(Drawable.hopSpeedY);
                    return;
                }
            }
        } else if (type != 4) {
            if (type == 30) {
                // Caught by a hook
                if (state != 131 && speedY >= 0
                        && ((lastActor = GameCanvas.findObjectByKey(groundKey)) == null || lastActor.kind != 29)) {
                    // Catching needs the player not to be rising and not to stand on a type 29
                    // carrier. posY = other.posY - bounds[1] puts the box top at the hook's y,
                    // horizontally centred on the hook's box.
                    applyAction(131);
                    posX = other.posX + (other.bounds[0] + other.bounds[2] >> 1);
                    posY = other.posY - bounds[1];
                    resumeX = x;
                    resumeY = y;
                    this.parent = other;
                    return;
                }
            } else if (type == 34) {
                // Landing on a type 34 object while not rising attaches to it in hanging state 135
                // and tells it with event 100.
                if (speedY >= 0) {
                    attachTo(other, false, false);
                    applyAction(135);
                    this.parent = other;
                    this.parent.onEvent(GameCanvas.player, 100, 0, 0, 0);
                    return;
                }
            } else if (type == 35) {
                // Released by the target into the given state
                this.parent = null;
                // dmg carries the state to switch to; state 2 also sets the drop speed.
                applyAction(dmg);
                if (dmg == 2)
                    setVelocityY(Drawable.releaseJumpSpeed);
            } else if (type == 36) {
                // Only the attacks 108 and 111 can grab a type 36 object, which puts the player
                // into the hold state 106.
                if (state == 108 || state == 111) {
                    this.parent = other;
                    attachTo(other, false, false);
                    applyAction(106);
                    return;
                }
            } else if (type == 37) {
                // Knocked back away from the other object
                applyAction(5);
                GameCanvas.queueSound(15 + GameCanvas.randomRange(0, 2));
                setVelocityX(posX <= other.posX ? -Drawable.hitSpeed : Drawable.hitSpeed);

                // The slide starts with the same speed as the hit, away from the other object, and
                // its acceleration points the other way. update then decays it.
                slideAccelX = posX <= other.posX ? Drawable.slideAccel : (-Drawable.slideAccel);
                slideSpeedX = posX <= other.posX ? (-Drawable.hitSpeed) : Drawable.hitSpeed;
                setVelocityY(Drawable.hitSpeedY);
                return;
            } else if (type == 31) {
                // The slide and float flags last one frame each, since clearStatus clears them
                // before the next round of contacts.
                setFlags(0x8000);
            } else if (type == 33) {
                setFlags(0x10000);
                // Keeps the highest float limit, the smallest y, among all float regions touched
                // this frame. The per-frame update then stops the player from rising above resumeY
                // - standBoxHeight.
                if (resumeY > y + Drawable.standBoxHeight) {
                    resumeY = y + Drawable.standBoxHeight;
                }
                return;
            } else if (type == 38) {
                setFlags(0x100000);
            } else if (type == 39) {
                // Type 39 moves the player into state 137.
                applyAction(137);
            }
        }
    }

    /**
     * Compute the bounding box used for collision checks in the current state.
     */
    @Override
    final void prepareHitBox() {

        // scratchRect is a single shared array, created on first use and overwritten by every
        // call.
        if (GameObject.scratchRect == null) {
            GameObject.scratchRect = new int[4];
        }

        // Attack and hold states use frame rectangle 0, offset into world coordinates.
        if (state == 108 || state == 111 || state == 106) {
            computeFrameRect(0, GameObject.scratchRect);
            offsetRectInPlace(GameObject.scratchRect);
            return;
        }

        // A special attack covers the view from the player's x to the view edge in the facing
        // direction.
        if (isSpecialAttack()) {
            if (isFlipped()) {
                GameObject.scratchRect[0] = GameCanvas.viewBounds[0];
                GameObject.scratchRect[2] = posX;
            } else {
                GameObject.scratchRect[0] = posX;
                GameObject.scratchRect[2] = GameCanvas.viewBounds[2];
            }
        }

        // Every path except the attack and hold case spans the full view height.
        GameObject.scratchRect[1] = GameCanvas.viewBounds[1];
        GameObject.scratchRect[3] = GameCanvas.viewBounds[3];
    }

    @Override
    final boolean tryCollisionSlot(GameObject mover, GameObject platform, int edge) {
        // The base collision result is returned unchanged. The code below only adjusts this
        // frame's movement.
        boolean found = super.tryCollisionSlot(mover, platform, edge);

        // ── Landing on the end point of a sloped edge
        int[] data = GameCanvas.shapePoints[platform.stats[7]];
        if (data.length >= 4) {
            int edgeDef = GameCanvas.shapeTypes[platform.stats[7]];
            // Contact flags for an end-point landing: 0x8000 plus the edge definition's bits above
            // the low four.
            int contactFlags = 0x8000 | edgeDef & ~0xf;
            int offset = edge << 1;
            int x0 = data[offset];
            int y0 = data[offset + 1];
            int x1 = data[offset + 2];
            int y1 = data[offset + 3];
            int bottom = mover.posY;
            boolean falling = false;
            int contactY = 0;
            boolean touching = false;
            int lineBottom = 0;
            int left = sweptBounds[0];
            int right = sweptBounds[2];
            // Landing on an end point is only checked while moving down this frame, where
            // moveY > 0 means downward. The probe segment is the bottom line of the player's box.
            if (moveY > 0) {
                bottom = lineBottom = sweptBounds[3];
                falling = true;
            }
            // offset + offset + 2 >> 2 reduces to the edge index. For example, edge 3 gives (6 + 6
            // + 2) >> 2 = 3. The mask keeps the angle within one turn.
            int slope = GameCanvas.segmentAngles[platform.stats[7]][offset + offset + 2 >> 2] & GameCanvas.angleScale - 1;
            // 20 degrees in angle units. Edges within this margin of vertical (quarterAngle or
            // threeQuarterAngle) are treated as walls, not landing points.
            int margin = 20 * GameCanvas.angleScale / 360;
            // Near-vertical edges are not landed on
            if (slope > GameCanvas.quarterAngle - margin && slope < GameCanvas.quarterAngle + margin) {
                falling = false;
            } else if (slope > GameCanvas.threeQuarterAngle - margin && slope < GameCanvas.threeQuarterAngle + margin) {
                falling = false;
            }
            // Edges whose definition has bit 0x100 set are never landed on by end point.
            if ((edgeDef & 0x100) != 0)
                falling = false;
            // The probe is the horizontal line along the box bottom. Crossing the edge counts only
            // if one of its end points lies inside the swept box.
            if (falling && GameCanvas.segmentIntersect(x0 + platform.posX, y0 + platform.posY, x1 + platform.posX,
                    y1 + platform.posY, left, bottom, right, lineBottom) == 1) {
                if (GameObject.pointInBox(x0 + platform.posX, y0 + platform.posY, sweptBounds)) {
                    contactY = y0 + platform.posY;
                    touching = true;
                } else if (GameObject.pointInBox(x1 + platform.posX, y1 + platform.posY, sweptBounds)) {
                    contactY = y1 + platform.posY;
                    touching = true;
                }
                if (touching) {
                    int edgeFlags = contactFlags | 8;
                    // The edge direction is passed as x1 - x0, y1 - y0. moveY is then adjusted so
                    // the box bottom meets the end point. A response of 5 skips recording the
                    // collision.
                    int result = mover.respondToContact(platform, 5, edgeFlags, x1 - x0, y1 - y0, true);
                    moveY += contactY - bottom;
                    refreshBounds();
                    if (result != 5) {
                        mover.applyCollision(platform.key, edgeFlags, edge);
                    }
                }
            }
        }

        // ── Edge end points against the vertical and horizontal move
        if (GameCanvas.isMuted() || GameCanvas.level == 5 || GameCanvas.level == 3) {
            int[] points = GameCanvas.shapePoints[platform.stats[7]];
            if (points.length >= 4) {
                int offset = edge << 1;
                int x0 = points[offset];
                int y0 = points[offset + 1];
                int x1 = points[offset + 2];
                int y1 = points[offset + 3];
                int edgeY = 0;
                boolean moving = false;
                int hitX = 0;
                int hitY = 0;
                boolean touching = false;
                int edgeY2 = 0;
                int left = sweptBounds[0];
                int right = sweptBounds[2];
                // Moving up probes along the box top, and moving down along the bottom. Without
                // vertical movement this check does nothing.
                if (moveY < 0) {
                    edgeY = edgeY2 = sweptBounds[1];
                    moving = true;
                } else if (moveY > 0) {
                    edgeY = edgeY2 = sweptBounds[3];
                    moving = true;
                }
                if (moving && GameCanvas.segmentIntersect(x0 + platform.posX, y0 + platform.posY, x1 + platform.posX,
                        y1 + platform.posY, left, edgeY, right, edgeY2) == 1) {
                    if (GameObject.pointInBox(x0 + platform.posX, y0 + platform.posY, sweptBounds)) {
                        hitX = x0 + platform.posX;
                        hitY = y0 + platform.posY;
                        touching = true;
                    } else if (GameObject.pointInBox(x1 + platform.posX, y1 + platform.posY, sweptBounds)) {
                        hitX = x1 + platform.posX;
                        hitY = y1 + platform.posY;
                        touching = true;
                    }
                    if (touching) {
                        // Shortens or extends the vertical move so the probed edge meets the end
                        // point's y.
                        moveY += hitY - edgeY;
                        refreshBounds();
                    }
                }

                int top = sweptBounds[1];
                int bottom = sweptBounds[3];
                // The same clamp for horizontal motion, using the left or right side as a vertical
                // probe line; with no horizontal move, that check is skipped.
                moving = false;
                touching = false;
                if (moveX < 0) {
                    left = right = sweptBounds[0];
                    moving = true;
                } else if (moveX > 0) {
                    left = right = sweptBounds[2];
                    moving = true;
                }
                if (moving && GameCanvas.segmentIntersect(x0 + platform.posX, y0 + platform.posY, x1 + platform.posX,
                        y1 + platform.posY, left, top, right, bottom) == 1) {
                    if (GameObject.pointInBox(x0 + platform.posX, y0 + platform.posY, sweptBounds)) {
                        hitX = x0 + platform.posX;
                        touching = true;
                    } else if (GameObject.pointInBox(x1 + platform.posX, y1 + platform.posY, sweptBounds)) {
                        hitX = x1 + platform.posX;
                        touching = true;
                    }
                    if (touching) {
                        // Adjusts the horizontal move so the leading side meets the end point's x.
                        moveX += hitX - left;
                        refreshBounds();
                    }
                }
            }
        }
        return found;
    }

    /**
     * Choose the aim angle from the held direction keys; leaves it unchanged when
     * none is held. The diagonal-down keys are ignored when {@code downLocked} is set.
     */
    private static void chooseAimAngle(boolean downLocked) {
        // Degrees with 0 to the right and 90 up. Diagonals win over straight keys, and the order
        // decides which angle applies when several keys are held.
        if (GameCanvas.isKeyDown(7))
            aimAngle = 135;
        else if (GameCanvas.isKeyDown(9))
            aimAngle = 45;
        else if (GameCanvas.isKeyDown(1))
            aimAngle = 90;
        else if (GameCanvas.isKeyDown(3))
            aimAngle = 180;
        else if (GameCanvas.isKeyDown(4))
            aimAngle = 0;
        else if (GameCanvas.isKeyDown(13) && !downLocked)
            aimAngle = 225;
        else if (GameCanvas.isKeyDown(2))
            aimAngle = 270;
        else if (GameCanvas.isKeyDown(15) && !downLocked)
            aimAngle = 315;
    }

    /**
     * Adds the slope component of the horizontal speeds to the vertical speed
     * while on the ground.
     */
    @Override
    public final void accelerate() {
        // Only positive products are added, so the slope can pull the player down onto the surface
        // but never lift. The lookup value is treated as 8.8 fixed point: for example, speed 512
        // with tangent 128 adds 256.
        if (isOnGround() && state != 2 && state != 132) {
            if ((speedX * GameCanvas.tangentLookup(angle)) >> 8 > 0) {
                speedY += (speedX * GameCanvas.tangentLookup(angle)) >> 8;
            }
            if ((slideSpeedX * GameCanvas.tangentLookup(angle)) >> 8 > 0) {
                speedY += (slideSpeedX * GameCanvas.tangentLookup(angle)) >> 8;
            }
        }
    }
}
