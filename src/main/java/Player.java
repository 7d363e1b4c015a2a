/**
 * The player-controlled hero: input handling, movement states, attacks,
 * collision responses and the energy and blink timers.
 */
public final class Player extends GameObject implements Updatable {

    /** Current energy (life). */
    int energy;

    int maxEnergy;

    /** Charge drained while the special attack is active. */
    public static int shieldTime = 1500;

    /** Special-weapon ammo. */
    public static int specialAmmo;

    public static int bonus;

    public static int startLives = 4;

    /** Energy remembered each frame and restored on event 3/1. */
    public static int savedEnergy;

    public static int score;

    // ── Internal fields
    // ────────────────────────────────────────────────────────────

    /** Position restored when released from a hook; resumeY also limits floating. */
    private int resumeX;
    private int resumeY;

    /** Dynamic velocity for slides/recoil (fixed-point). */
    private int velocityX;
    private int accelerationX;
    public int pendingKick;

    public static boolean fastMode;
    public static boolean turnedThisFrame;

    public static boolean running = false;

    /** Cheat mode: free movement with the arrow keys. */
    private static boolean cheatMode = false;

    /** God mode: no damage. */
    public static boolean godMode = false;

    public static boolean ready;

    public static GameObject spareSprite = null;

    /** Weapon shot sprite. */
    public static GameObject shotSprite = null;

    /** Effect sprite spawned at the locked target. */
    public static GameObject pickupSprite = null;

    private static boolean comboReady = true;

    /** Target locked for aiming. */
    public static GameObject lockedTarget = null;

    /** Current aim angle (degrees). */
    public static int aimAngle;

    public static int spareAngle;

    /** Aim sector used to pick the shot animation. */
    public static int aimIndex;

    public int blinkTimer = -1;

    private static int comboTimer;

    private static int idleTimer;

    private static int tapCount;

    private static int pressedKey;

    private static boolean throwing;

    private static int cooldown;

    private static boolean pendingSwitch;
    public static boolean frozen = false;

    // ── Public API
    // ────────────────────────────────────────────────────────────────

    /**
     * Resets the per-frame contact flags.
     */
    final void clearStatus() {
        // Message 33 only ever lowers resumeY, keeping the smallest y + gravity seen. Resetting it
        // to the largest int each frame while floating lets this frame's float regions set the
        // limit afresh, instead of a stale value from an earlier region.
        if (hasFlag(0x10000))
            resumeY = 0x7FFFFFFF;

        // The mask is exactly the three bits raised by messages 31 (0x8000), 33 (0x10000) and 38
        // (0x100000). This makes those contacts last for one frame and be re-raised by the next
        // frame's collisions.
        setFlags(0x118000);
        ready = false;
    }

    /**
     * Computes the horizontal and vertical displacement for this frame, including
     * the slide velocity and the motion of the object stood on.
     */
    public final void updatePosition() {
        // The slide/recoil displacement is computed first from the fixed-point velocity and its
        // acceleration, and added to shiftX after the input motion has been settled.
        int fix = GameObject.scaleBy(velocityX, accelerationX);

        if (accelX != 0) {
            moveHorizontal(accelX);
            shiftX = GameObject.scaleBy(speedX, accelX);
        } else
            shiftX = GameObject.toFixed(speedX);

        shiftX += fix;

        if (dy != 0) {
            moveVertical(dy);
            dx = GameObject.scaleBy(speedY, dy);
        } else
            dx = GameObject.toFixed(speedY);

        // Carried along by the object below
        if (isOnGround() && (tmpObj = Canvas.findObjectByKey(targetKey)) != null) {
            int type = tmpObj.type;
            // Type 29 carries the player horizontally by its spriteBox[0] as well as vertically.
            // Types 53 and 54 carry vertical motion only.
            if (type == 29) {
                shiftX += GameObject.toFixed(tmpObj.spriteBox[0]);
                dx += tmpObj.dx;
            } else if (type == 53) {
                dx += tmpObj.dx;
            } else if (type == 54) {
                dx += tmpObj.dx;
            }
        }
    }

    // ── Collision box per state ───────────────────────────────────────

    /**
     * Sets the collision box for the current state and, when the box grows upward,
     * checks whether there is room for it; otherwise the old top is kept.
     */
    final void simulateStep() {
        int f3 = bounds[1]; // save original top
        bounds[0] = -Drawable.sideOffset;
        bounds[2] = Drawable.sideOffset;

        if (isAirborneState()) {
            if (state != 122 && state != 123 && state != 124) {
                bounds[1] = 0;
                bounds[3] = Drawable.jumpVelocity;
            } else {
                bounds[1] = 0;
                bounds[3] = Drawable.crouchJumpVelocity;
            }
        } else if (state == 102 || state == 103 || state == 104) {
            bounds[1] = -Drawable.crouchFall;
            bounds[3] = 0;
        } else if (state != 2 && state != 3 && state != 105) {
            if (state == 106 && animator.kind == 40)
                loadBox(0, bounds);
            else {
                bounds[1] = -Drawable.gravity;
                bounds[3] = 0;
            }
        } else {
            bounds[1] = -Drawable.jumpVelocity;
            bounds[3] = 0;
        }

        int newTop = bounds[1];
        int shift = shiftX;
        int oldDy = dx;
        // The probe only runs when the new box reaches higher than the old one, with a smaller
        // top. The hold state 106 is excluded because its box comes from the animation frame.
        if (state != 106 && newTop < f3) {
            bounds[1] = f3;
            // dx holds this frame's vertical displacement, so setting it to the negative growth
            // moves the box upward by exactly the amount it would extend.
            dx = newTop - f3; // probe upward by the growth
            boolean hit = false;

            // Save state for retraction
            refreshBox();
            // moveStep and the contact search overwrite worldBox, the cache fields and targetKey.
            // These copies let a successful probe put everything back as if no move happened.
            System.arraycopy(worldBox, 0, tempBox, 0, worldBox.length);
            int saveX = cacheW;
            int saveY = cacheX;
            int saveVelX = cacheV;
            int saveVelY = cacheU;
            int saveAccelX = cacheR;
            int saveAccelY = cacheS;
            int saveSpeedY = targetKey;
            saveState();
            boolean hasCollision;
            do {
                moveStep();
                hasCollision = hasMoreSteps();
                ++tickCount;
            } while (hasCollision);
            // The step loop shortens dx when something is hit. Any difference from the requested
            // growth therefore means the taller box would overlap solid ground.
            if (dx != newTop - f3) {
                hit = true;
            }

            // A top of 0 (the airborne boxes) is accepted even after a hit. Otherwise the old top
            // stays in place and the method returns with the probe's movement values left as they
            // are.
            if (hit && bounds[1] != 0) {
                // Blocked – keep the old top
                bounds[1] = f3;
                return;
            }
            // Room enough – restore all moved fields.
            bounds[1] = newTop;
            shiftX = shift;
            dx = oldDy;
            cacheW = saveX;
            cacheX = saveY;
            cacheV = saveVelX;
            cacheU = saveVelY;
            cacheR = saveAccelX;
            cacheS = saveAccelY;
            targetKey = saveSpeedY;
        }
    }

    // ── Per‑frame update ──────────────────────────────────────────────

    /**
     * Per-frame update: input, state behaviour, attacks, energy and timers.
     */
    @Override
    public final void updateFrame() {
        // Any exception ends this frame's update after printing its trace, and the next frame
        // starts over.
        try {
            // Level 13 runs no player logic.
            if (Canvas.level == 13)
                return;

            if (Canvas.checkCheat()) {
                Canvas.busyFlag = true;
                Canvas.triggerEvent(19);
            }

            // The debug toggles act on key release and only when debug mode 2 is on.
            if (Canvas.isKeyJustReleased(16) && Canvas.debugMode2)
                godMode = !godMode;
            else if (Canvas.isKeyJustReleased(16)) {
            }
            if (Canvas.isKeyJustReleased(17) && Canvas.debugMode2) {
                cheatMode = !cheatMode;
                System.out.println("cheat");

                if (cheatMode && Canvas.focusActor == null) {
                    setState(0);
                    setFlags(0x1000);
                }
            } else if (Canvas.isKeyJustReleased(17))
                ;
            if (cheatMode) {
                resetObject();
                if (Canvas.isKeyDown(3)) {
                    // 5119 fixed-point units is just under 20 pixels a frame of free movement.
                    posX -= 5119;
                } else if (Canvas.isKeyDown(4)) {
                    posX += 5119;
                } else if (Canvas.isKeyDown(1)) {
                    posY -= 5119;
                } else if (Canvas.isKeyDown(2)) {
                    posY += 5119;
                }
                if (Canvas.focusActor != null) {
                    Canvas.focusActor.moveTo(posX, posY);
                }
                // Cheat movement skips all physics, states and damage for this frame.
                return;
            }

            addFlags(0x1000);
            // Snapshot used by event 3/1 to put energy back to its value at the start of this
            // frame.
            savedEnergy = energy;

            updateTimers();

            // ── State‑specific behaviour ──────────────
            boolean checkRescue = false;
            switch (state) {
                case 0 :
                    if (Canvas.isBlocked()) {
                        setState(139);
                        break;
                    }
                    handleMoveInput();
                    break;

                case 1 :
                    speedX = rollSpeed(Player.fastMode ? Drawable.runSpeedFast : Drawable.runSpeed);

                    handleMoveInput();

                    walkAt(Player.fastMode ? Drawable.runSpeedFast : Drawable.runSpeed);

                    if (Player.frozen)
                        break;
                    final Layer animlayer = animator;
                    // Dust is spawned on the last frame and on the frame before the middle of the
                    // run cycle, which are the two foot-down frames.
                    if (animlayer.index == animator.sheet.getFrameCount(2) - 1
                            || animlayer.index == (animator.sheet.getFrameCount(2) >> 1) - 1) {
                        tmpObj = Canvas.createActor(61, 45, posX, posY);
                        tmpObj.animator.setAnim(0, 1);
                        tmpObj.setFacing(isFacingLeft());
                    }
                    break;
                case 2 :
                    if (speedY >= 0)
                        setState(3);
                    tryMoveInput(true, false);
                    updateAirControl();
                    break;
                case 3 :
                    tryMoveInput(true, false);
                    updateAirControl();
                    // Pressing up while falling arms a switch to state 105 once the player is
                    // unsupported.
                    if (!Player.fastMode && (Canvas.isKeyJustPressed(1) || Canvas.isKeyJustPressed(7)
                            || Canvas.isKeyJustPressed(9)))
                        pendingSwitch = true;
                    break;
                case 5 :
                    if (!isOnGround()) {
                        tryMoveInput(true, false);
                        updateAirControl();
                    } else
                        setDirection(0);
                    break;
                case 20 :
                    Canvas.triggerEvent(15);
                    break;
                case 21 :
                    // After 2000 ms in state 21, the remaining energy is removed and the death
                    // state follows.
                    if (clock >= 2000) {
                        addEnergy(-energy);
                        setState(20);
                    }
                    break;
                case 101 :
                    handleMoveInput();
                    break;
                case 102 :
                case 104 :
                    tryMoveInput(false, true);
                    handleMoveInput();
                    break;
                case 105 :
                    if (tryMoveInput(true, false))
                        setDirection(rollSpeed(Drawable.walkSpeed));
                    else
                        setDirection(0);
                    if (Canvas.isKeyDown(2))
                        running = true;
                    if (Canvas.isKeyUp(2))
                        running = false;
                    break;
                case 106 :
                    simulateStep();
                    break;

                case 108 :
                case 111 :
                    seedA = 1450109470163174160L;
                    chosenFrame = pickFrame(50);

                    if (Player.pickupSprite == null) {
                        loadBox(1, tempBox);
                        if (tempBox[0] == tempBox[2])
                            break;

                        pickupSprite = Canvas.createActor(61, 14, tempBox[0] + posX, tempBox[1] + posY);

                        pickupSprite.animator.setAnim(1, 1);
                    }
                    break;

                case 117 :
                case 134 :
                case 135 :
                    // Hanging on the target – follow it
                    if (target != null) {
                        alignTo(target, false, false);
                        posX += isFacingLeft() ? Drawable.stepLeft : Drawable.stepRight;
                        posX += target.isFacingLeft() ? Drawable.stepBonus : 0;
                    }
                    tryMoveInput(true, false);

                    if (isUpPressed()) {
                        if (Canvas.isKeyDown(7) || Canvas.isKeyDown(9))
                            setDirection(rollSpeed(Drawable.walkSpeed));
                        // Climbing off the target: the target is told 101, then the player is
                        // released into state 2 through message 35.
                        target.onCollision(this, 101, 0, 0, 0);
                        onCollision(this, 35, 0, 0, 2);
                        break;
                    }
                    if (Canvas.isKeyDown(2)) {
                        target.onCollision(this, 101, 0, 0, 0);
                        onCollision(this, 35, 0, 0, 3);
                        // Dropping down off the target moves the player one pixel lower so the
                        // target is cleared at once.
                        posY += 256;
                        break;
                    }
                    if (state == 117)
                        target.onCollision(this, 102, 0, 0, 0);
                    break;
                case 118 :
                    if (target != null) {
                        alignTo(target, false, false);
                    }
                    break;
                case 119 :
                case 120 :
                case 121 :
                case 122 :
                case 123 :
                case 124 :
                    // On top of the target – left/right move, leave past its edges
                    if (worldBounds(bounds)[2] < target.worldBounds(target.bounds)[0]) {
                        posX = target.worldBounds(target.bounds)[0] - Drawable.sideOffset;
                        setState(3);
                    } else if (worldBounds(bounds)[0] > target.worldBounds(target.bounds)[2]) {
                        posX = target.worldBounds(target.bounds)[2] + Drawable.sideOffset;
                        setState(3);
                    } else if (Canvas.isKeyDown(3)) {
                        if (isFacingLeft()) {
                            if (state != 121)
                                setState(121);
                        } else
                            setFacing(true);
                    } else if (Canvas.isKeyDown(4)) {
                        if (!isFacingLeft()) {
                            if (state != 121)
                                setState(121);
                        } else
                            setFacing(false);
                    } else if (Canvas.isKeyDown(2)) {
                        setState(3);
                    } else if (Canvas.isKeyDown(1)) {
                        if (state != 122)
                            setState(123);
                    } else {
                        if (state == 120 || state == 123 || state == 124)
                            ;
                        else if (state == 122)
                            setState(124);
                        else
                            setState(119);
                    }
                    break;
                case 125 :
                case 126 :
                case 127 :
                case 128 :
                case 129 :
                    // During the push-back states, the rest of the frame is skipped while the
                    // cooldown runs.
                    if (cooldown >= 0) {
                        cooldown -= Canvas.elapsedMs;
                        return;
                    }
                    setDirection(0);
                    break;

                case 133 :
                    if (tryMoveInput(true, false))
                        setDirection(rollSpeed(Drawable.runSpeed));
                    if (speedX != 0) {
                        // Face the direction of current movement
                        setFacing(speedX <= 0);
                    }
                    break;
                case 137 :
                    setFlags(0x1000);
                    tryMoveInput(false, false);
                    return;
                case 138 :
                    if (target != null && Canvas.isKeyDown(5)) {
                        target.setState(295);
                        Canvas.queueSound(25);
                    }
                    break;
                case 139 :
                    applyVertical(1);
                    break;
                case 140 :
                    applyVertical(-1);
                    break;
                case 141 :
                    if (speedY < 0) {
                        dy = Drawable.moveSpeed << 2;
                    } else {
                        dy = 0;
                        speedY = 0;
                    }
                    break;

                case 142 :
                    if (speedY >= Drawable.moveSpeed)
                        speedY = Drawable.moveSpeed >> 1;
                    if (speedY > 0) {
                        dy = -Drawable.moveSpeed << 2;
                    } else {
                        dy = 0;
                        speedY = 0;
                    }
                    break;
                case 147 :
                    if (clock >= 500) {
                        if (speedY > 0 || prevState == 139) {
                            setState(139);
                        } else if (speedY < 0 || prevState == 140) {
                            setState(140);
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
                    if (speedY < Drawable.maxMove)
                        dy = Drawable.moveSpeed;
                    else {
                        dy = 0;
                        speedY = Drawable.maxMove;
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
                // Within spawnMargin of the level bottom, a carrier object is created once and
                // held as the target. Later frames mark the player with flag 8 instead of creating
                // another.
                if (target == null && posY >= (Canvas.screenHeight2 << 8) - Drawable.spawnMargin) {
                    tmpObj = Canvas.createActor(61, 43, posX, posY);
                    tmpObj.animator.setAnim(2, 1);
                    tmpObj.setFlags(0x1000);
                    target = tmpObj;
                    Canvas.queueSound(13);
                } else if (target != null) {
                    addFlags(8);
                }
            }

            if (state >= 20 && state <= 22)
                return;

            if (!Player.fastMode) {
                // ── Floating ──────────────
                if (!hasFlag(0x10000)) {
                    // Leaving a float region returns the float states to standing.
                    if (state == 132 || state == 133)
                        setState(0);
                } else if (!isUpPressed()
                        && (!Player.turnedThisFrame || (!Canvas.isKeyDown(3) && !Canvas.isKeyDown(4)))) {
                    if ((state == 132 || state == 0 || state == 3 || state == 133) && speedY >= 0) {
                        setState(133);
                        if (tryMoveInput(true, false))
                            setDirection(rollSpeed(Drawable.walkSpeed));
                        else
                            setDirection(0);
                        if (isOnGround()) {
                            // On the ground the facing follows the slope direction, using the same
                            // test as directionalSign.
                            setFacing((slopeAngle + Canvas.angleOffset) % Canvas.halfAngle > Canvas.angleFull);
                            if (tryMoveInput(true, false))
                                setState(1);
                        }
                    }
                } else {
                    // The float state is (re)entered unless it is already active, still blinking,
                    // and moving against the pending acceleration.
                    if (state != 132 || blinkTimer <= 0
                            || (blinkTimer >= 0 && Canvas.sameSign(speedY, dy))) {
                        setState(132);
                    }
                    setFlags(0x1000);
                    if (tryMoveInput(true, false))
                        setDirection(rollSpeed(Drawable.climbSpeed));
                    else
                        setDirection(0);
                    // Float ceiling: once the player's top reaches resumeY, both vertical speeds
                    // are zeroed and the player is pinned there, so floating never carries them
                    // above the region's limit.
                    if (posY + Drawable.gravity <= resumeY) {
                        dx = 0;
                        dy = 0;
                        speedY = 0;
                        posY = resumeY - Drawable.gravity;
                    }
                }

                // ── Forced X acceleration ────────
                if (pendingKick != 0) {
                    Player pl = Canvas.player;
                    // A kick is applied at three quarters of its strength, signed by the slope;
                    // for example, pendingKick 400 gives 300. It is stored on the registered
                    // player and consumed at once.
                    pl.velocityX = pl.directionalSign((pendingKick * 3) >> 2);
                    pendingKick = 0;
                }
                if (hasFlag(0x8000)) {
                    if (state == 0 || state == 133 || state == 107 || state == 108 || state == 109
                            || state == 113 || state == 114) {
                        accelerationX = directionalSign(Drawable.airFriction);
                        // Acceleration is per second and scaled by the frame's milliseconds. For
                        // example, 2000 * 16 / 1000 = 32 per frame. Integer division drops any
                        // product below 1000.
                        velocityX += (accelerationX * Canvas.elapsedMs / 1000);
                    } else {
                        velocityX = 0;
                        accelerationX = 0;
                    }
                } else {
                    // Friction back to zero velocity
                    if (velocityX > 0)
                        accelerationX = -Drawable.maxFriction;
                    else if (velocityX < 0)
                        accelerationX = Drawable.maxFriction;

                    velocityX += (accelerationX * Canvas.elapsedMs / 1000);

                    // Stop once the velocity has passed zero
                    if (Canvas.sameSign(velocityX, accelerationX)) {
                        accelerationX = 0;
                        velocityX = 0;
                    }
                }
            }
            Player.turnedThisFrame = false;

            // Message 38 (0x100000) plays the hurt animation this frame and breaks a hold.
            if (hasFlag(0x100000)) {
                setFlags(0x1000);
                playAnim(Drawable.hurtAnim);
                if (state == 106)
                    setState(3);
            }

            if (Canvas.isBlocked()) {
                setFlags(0x1000);
            } else {
                // ── Falling when nothing supports the player ───────────────────────────
                if (!isAirborneState() && state != 131 && state != 106 && state != 138 && state != 129
                        && state != 128 && state != 130 && state != 8) {
                    if (!isOnGround() && state != 133 && state != 132 && state != 2 && state != 110
                            && state != 111 && state != 112 && (state != 5 || speedY >= 0) && state != 127
                            && state != 129 && state != 128) {
                        // Unsupported ground states fall into 105 when up was pressed in the air,
                        // or when the input is held. Otherwise they fall into the ordinary state
                        // 3, except under a ceiling.
                        if (pendingSwitch) {
                            if (state != 105)
                                setState(105);
                        } else if (!hasCeiling()) {
                            if (Canvas.isHeld()) {
                                if (state != 105)
                                    setState(105);
                            } else {
                                if (state != 3)
                                    setState(3);
                                if (state == 3 && throwing)
                                    animator.setAnim(7, -1);
                            }
                        }
                    }
                } else {
                    setFlags(0x1000);
                    dy = 0;
                    speedY = 0;
                }

                // ── Vertical clamps by state
                if (state == 105) {
                    // Fall speed is capped per state: 105 has its own higher cap, and the hit
                    // state 5 has none.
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
                    && !Canvas.isBlocked()) {
                if (isOnGround()) {
                    if (Canvas.isKeyDown(5)) {
                        comboTimer += Canvas.elapsedMs;
                        // Held long enough – special attack
                        if (comboReady && !(state >= 107 && state <= 112) && comboTimer > 200
                                && (shieldTime > 0 || specialAmmo > 0)) {
                            setState(113);
                            tryMoveInput(true, true);
                            // comboReady blocks a new special attack until fire is released, which
                            // sets it back in the release branch.
                            if (specialAmmo >= 0 && shotSprite != null)
                                comboReady = false;
                        }
                    } else {
                        if (state == 113)
                            setState(114);
                        else if (comboTimer > 0 && comboReady && state != 107 && state != 108 && state != 109) {
                            // Short press – normal attack
                            setState(108);
                            Canvas.playSound(0, 20);
                        }
                        comboTimer = 0;
                        comboReady = true;
                    }
                } else if (isSlashState(state)) {
                    if (comboReady) {
                        if (Canvas.isKeyDown(5) && (shieldTime > 0 || specialAmmo > 0)) {
                            setState(115);
                            tryMoveInput(true, true);
                            if (specialAmmo > 0)
                                comboReady = false;
                        } else if (state == 115)
                            setState(116);
                    }
                    if (!Canvas.isKeyDown(5))
                        comboReady = true;
                } else if (isSpecialState(state)) {
                    if (comboReady) {
                        if (Canvas.isKeyDown(5) && (shieldTime > 0 || specialAmmo > 0)) {
                            setState(117);
                            if (specialAmmo > 0)
                                comboReady = false;
                        } else if (state == 117)
                            setState(118);
                    }
                    if (!Canvas.isKeyDown(5))
                        comboReady = true;
                } else {
                    // Air attack
                    if (Canvas.isKeyDown(5) && (idleTimer += Canvas.elapsedMs) < 200 && state != 110
                            && state != 111) {
                        setState(111);
                        Canvas.playSound(0, 20);
                    }
                    if (Canvas.isKeyUp(5))
                        idleTimer = 0;
                }
            }

            // ── Repeated jump key launches a jump
            // ────────────────────────────
            if (state == 0 || state == 1 || state == 101 || state == 102 || state == 103 || state == 104
                    || state == 107 || state == 108 || state == 109) {
                int key;
                // Just-pressed and held both count. The last key is remembered so the release can
                // be tested after the key changes.
                if (Canvas.isKeyJustPressed(1) || Canvas.isKeyDown(1)) {
                    pressedKey = 1;
                    key = 1;
                } else if (Canvas.isKeyJustPressed(7) || Canvas.isKeyDown(7)) {
                    pressedKey = 7;
                    key = 7;
                } else if (Canvas.isKeyJustPressed(9) || Canvas.isKeyDown(9)) {
                    pressedKey = 9;
                    key = 9;
                } else {
                    key = -1;
                }
                // tapCount counts the frames in a grounded state with an up key held, and is -1
                // outside those states. Holding a key for two or more frames jumps with hitDelay.
                // Releasing after zero or one frame jumps with hitLimit, so a tap and a hold give
                // different jump speeds.
                if (tapCount >= 2) {
                    if (key != -1) {
                        applyDirectionDash(key);
                        speedY = Drawable.hitDelay;
                    }
                } else if (tapCount >= 0 && Canvas.isKeyUp(pressedKey)) {
                    applyDirectionDash(pressedKey);
                    speedY = Drawable.hitLimit;
                }
                if (key != -1)
                    tapCount++;
            } else {
                // -1 blocks both jump branches until the player is back in a grounded state, where
                // counting restarts from the first held frame.
                tapCount = -1;
            }
            handleMoveRate();

            if (isAttacking()) {
                if (shotSprite != null) {
                    if (animator.index == 0) {
                        // Keep the shot sprite at the current frame's anchor
                        loadBox(0, tempBox);
                        shotSprite.moveTo(tempBox[0] + posX, tempBox[1] + posY);
                    } else if (animator.index > 1) {
                        // After the first shot frames the state is replaced by the one
                        // sortObjectsKey chooses.
                        setState(sortObjectsKey(4));
                    }
                }
                // Without ammo, the special attack drains 1..3 of shield charge per frame, never
                // below 0, and damages the locked target with 30 each frame.
                if (specialAmmo <= 0 && comboReady) {
                    int dmg = Canvas.randomRange(1, 3);
                    shieldTime -= dmg;
                    if (shieldTime < 0)
                        shieldTime = 0;
                    if (lockedTarget != null && (lockedTarget.type != 58 || lockedTarget.animator.kind != 8)) {
                        lockedTarget.onCollision(this, 0, posX, posY, 30);
                        if (pickupSprite == null && lockedTarget != null && lockedTarget.worldBox != null
                                && (lockedTarget.type != 32 || !Boss.active)) {
                            // Precedence makes each coordinate (min + max) >> 1. The effect
                            // appears at the centre of the target's box.
                            pickupSprite = Canvas.createActor(61, 14,
                                    lockedTarget.worldBox[0] + lockedTarget.worldBox[2] >> 1,
                                    lockedTarget.worldBox[1] + lockedTarget.worldBox[3] >> 1);
                            pickupSprite.animator.setAnim(0, 1);
                        }
                    }
                    // A spark is emitted every tenth frame with a random backward speed of 0 to 2
                    // * sparkRange.
                    if (Canvas.frameCounter % 10 == 0) {
                        tmpObj = Canvas.createActor(61, 14, posX, worldBox[3] - Drawable.dropOffset);
                        tmpObj.animator.setAnim(7, -1);
                        tmpObj.speedX = -rollSpeed(Drawable.sparkRange
                                + Canvas.randomRange(-Drawable.sparkRange, Drawable.sparkRange));
                        tmpObj.speedY = -Drawable.sparkRange;
                        tmpObj.simulateStep();
                        tmpObj.addFlags(0x1000);
                        tmpObj.addFlags(0x400);
                        tmpObj.setFacing(isFacingLeft());
                    }
                }
            }

            // ── Trail while floating (levels 2 and 3)
            if (hasFlag(0x10000) && Canvas.frameCounter % 8 == 0 && (Canvas.level == 2 || Canvas.level == 3)) {
                tmpObj = Canvas.createActor(61, 14, posX, worldBox[3] - Drawable.dropOffset);
                tmpObj.animator.setAnim(Canvas.randomRange(9, 12), -1);
                tmpObj.simulateStep();
                tmpObj.addFlags(0x1000);
                tmpObj.setFacing(isFacingLeft());
            }

            // ── Steering while blocked ────
            if (Canvas.isBlocked() && state != 20 && state != 148 && state != 149) {
                if (state != 146 && state != 145 && state != 147 && state != 143 && state != 144) {
                    if (Canvas.isKeyDown(3)) {
                        setFacing(true);
                        speedX = rollSpeed(Drawable.pushSpeed);
                    } else if (Canvas.isKeyDown(4)) {
                        setFacing(false);
                        speedX = rollSpeed(Drawable.pushSpeed);
                    } else
                        speedX = 0;
                }
                if (state == 139 || state == 140) {
                    // Vertical steering is limited to between 100 and 170 pixels below the camera.
                    // Positions are fixed-point with 8 fraction bits, so they are converted to
                    // pixels before the comparison.
                    if (Canvas.isKeyDown(2) && Canvas.fixedToInt(posY) - (Canvas.cameraY + Canvas.velY) < 170) {
                        GameObject.tmpDelta = GameObject.toFixed(Drawable.shakeStep);
                        posY += GameObject.tmpDelta;
                        Canvas.activeScene += Canvas.fixedToInt(GameObject.tmpDelta);
                    } else if (Canvas.isKeyDown(1)
                            && Canvas.fixedToInt(posY) - (Canvas.cameraY + Canvas.velY) > 100) {
                        GameObject.tmpDelta = GameObject.toFixed(Drawable.shakeStep);
                        posY -= GameObject.tmpDelta;
                        Canvas.activeScene -= Canvas.fixedToInt(GameObject.tmpDelta);
                    }
                }
                if (Canvas.isKeyDown(5)) {
                    if (state == 140)
                        setState(152);
                    else if (state == 139)
                        setState(150);
                }

                if (Canvas.isBlocked() && speedY < -Drawable.maxMove)
                    speedY = -Drawable.maxMove;
                // Touching either horizontal edge of the area costs 10 energy and starts one
                // second of blinking, once per blink period. It also forces the bounce-back state
                // 147, which event 147 turns away from the edge.
                if (posX <= Drawable.edgeMargin || posX >= (Canvas.cameraBase << 8) - Drawable.edgeMargin) {
                    if (blinkTimer < 0) {
                        addEnergy(-10);
                        blinkTimer = 1000;
                    }
                    setState(147);
                    Canvas.queueSound(15 + Canvas.randomRange(0, 2));
                }
                if (speedY > 0 && posY >= (Canvas.screenHeight2 - 320) << 8)
                    setState(142);
                if (speedY < 0 && Canvas.cameraY <= 160)
                    setState(141);

                // Running out of energy while blocked switches to state 148, which sinks and then
                // triggers the carrier rescue above.
                if (energy <= 0) {
                    energy = 0;
                    speedX = 0;
                    setState(148);
                }
            }
            updateStatus();

            // ── Death fall threshold
            // ───────────────────────────────────────────────
            if (Canvas.focusTarget == null && worldBox[1] > (Canvas.screenHeight2 << 8) + 80) {
                setState(20);
            }

            // ── Blinking while invulnerable
            // ─────────
            if (blinkTimer >= 0 && !isStandingState(state)) {
                blinkTimer -= Canvas.elapsedMs;
                if (blinkTimer > 0 && Canvas.frameCounter % 2 == 0 && !Canvas.isBlocked()) {
                    flags |= 8;
                } else {
                    flags &= ~8;
                }
            } else if (!isMoving() && state != 149 && state != 148)
                flags &= ~8;

            // ── Out of energy ─────────────────────────
            if (energy > 0)
                return;
            // While blocked, the death state is deferred through nextState instead of being set
            // directly.
            if (!Canvas.isBlocked()) {
                setState(20);
                return;
            }
            super.nextState = 20;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies vertical thrust in the given direction (−1 or 1), capped at the
     * maximum speed.
     */
    private void applyVertical(int dir) {
        if (dir == -1) {
            if (speedY > -Drawable.maxMove)
                dy = -Drawable.moveSpeed << 2;
            else {
                dy = 0;
                speedY = -Drawable.maxMove;
            }
        } else if (dir == 1) {
            if (speedY < Drawable.maxMove)
                dy = Drawable.moveSpeed;
            else {
                dy = 0;
                speedY = Drawable.maxMove;
            }
        }
    }

    // ── Misc helpers ──────────────────────────────────────────────────

    /**
     * Handles left/right and down input while standing or walking.
     */
    private boolean handleMoveInput() {
        if (Canvas.isKeyDown(3)) {
            if (isFacingLeft())
                return resumeWalk();
            setFacing(true);
        } else if (Canvas.isKeyDown(4)) {
            if (!isFacingLeft())
                return resumeWalk();
            setFacing(false);
        }

        if (isOnGround()) {
            if (state == 102) {
                if (!Canvas.isKeyDown(2))
                    setState(103);
            } else if (!Player.fastMode && Canvas.isKeyDown(2)) {
                tryMoveInput(false, true);
                setState(104);
            } else if (state != 0 && state != 101)
                setState(0);
            return true;
        }
        return false;
    }

    /**
     * Switches to walking when on the ground.
     */
    private boolean resumeWalk() {
        if (isOnGround() && state != 1)
            setState(1);
        return true;
    }

    /**
     * Energy is kept within 0..maxEnergy, so large heals or hits saturate.
     */
    public final void addEnergy(int amt) {
        energy += amt;
        if (energy < 0)
            energy = 0;
        else if (energy > maxEnergy)
            energy = maxEnergy;
    }

    /**
     * Horizontal control in the air, after the push-back cooldown has run out.
     */
    private void updateAirControl() {
        // A positive cooldown, set by the tap pushes, keeps air control off until it has counted
        // down below 0.
        if (cooldown >= 0) {
            cooldown -= Canvas.elapsedMs;
            return;
        }
        if (!Canvas.isKeyDown(3) && !Canvas.isKeyDown(4)
                && !Canvas.isKeyDown(7) && !Canvas.isKeyDown(9)) {
            setDirection(0);
        } else {
            setDirection(rollSpeed(throwing ? Drawable.dashSpeed : Drawable.walkSpeed));
        }
        if (state == 3 && throwing && !Player.fastMode)
            animator.setAnim(7, -1);
    }

    /**
     * Starts a jump for the up or diagonal-up key; diagonals also set facing and
     * horizontal speed.
     */
    private void applyDirectionDash(int key) {
        if (key == 1 || key == 7 || key == 9) {
            setState(2);
            throwing = false;

            if (key == 7) {
                setFacing(true);
                if (!Player.fastMode) {
                    speedX = rollSpeed(Drawable.dashSpeed);
                    animator.setAnim(6, -1);
                    throwing = true;
                } else
                    speedX = rollSpeed(Drawable.walkSpeed);
            } else if (key == 9) {
                setFacing(false);
                if (!Player.fastMode) {
                    speedX = rollSpeed(Drawable.dashSpeed);
                    animator.setAnim(6, -1);
                    throwing = true;
                } else
                    speedX = rollSpeed(Drawable.walkSpeed);
            }
        }
    }

    private static boolean isUpPressed() {
        if (Canvas.isKeyDown(1) || Canvas.isKeyDown(7) || Canvas.isKeyDown(9))
            return true;
        return false;
    }

    /**
     * Sets facing from the left/right keys, optionally also from the diagonal-up
     * and diagonal-down keys. Returns whether such a key is held.
     */
    private boolean tryMoveInput(boolean all, boolean allDiag) {
        if (Canvas.isKeyDown(3) || (all && Canvas.isKeyDown(7)) || (allDiag && Canvas.isKeyDown(13))) {
            setFacing(true);
            return true;
        } else if (Canvas.isKeyDown(4) || (all && Canvas.isKeyDown(9)) || (allDiag && Canvas.isKeyDown(15))) {
            setFacing(false);
            return true;
        }
        return false;
    }

    /**
     * Tests the player's bottom edge, shifted by this frame's horizontal move,
     * against the given region when facing it; stops horizontal speed in the air.
     *
     * @param arr
     *            region box
     * @param all
     *            true when the region lies to the left
     * @param allDiag
     *            unused
     */
    public final boolean overlapsRegion(int[] arr, boolean all, boolean allDiag) {
        // Only a region on the side the player faces is tested.
        if (all && !isFacingLeft() || !all && isFacingLeft())
            return false;
        if (!GameObject.boxesOverlap(worldBox, arr))
            return false;
        int minX = posX + bounds[0];
        int maxX = posX + bounds[2];
        int minY = posY + bounds[1];
        // The probe is a one-unit strip at the top of the box, shifted by this frame's horizontal
        // move.
        int maxY = posY + bounds[1] + 1;

        minX += shiftX;
        maxX += shiftX;

        boolean hit = GameObject.segmentHits(arr, minX, minY, maxX, maxY);
        // In the air, reaching into the region stops horizontal speed even if the strip misses it.
        if (all && worldBox[0] < arr[2] && !isOnGround())
            speedX = 0;
        else if (!all && worldBox[2] > arr[0] && !isOnGround())
            speedX = 0;
        return hit;
    }

    /**
     * Sets a brief sideways push depending on the direction of (tapX, tapY).
     */
    public final void onTapLeft(int tapX, int tapY) {
        // Only the half-circle remainder of the tap angle is used, so opposite directions behave
        // alike.
        int relAngle = Canvas.atan2Lookup(tapX, tapY) % Canvas.halfAngle;
        // The threshold here is always 0, so the first range starts right at angle 0 with no dead
        // zone.
        int angle = 0 * Canvas.angleScale / 360;

        if (relAngle >= angle && relAngle < Canvas.angleFull) {
            cooldown = 200;
            setDirection(-Drawable.jumpCell);
        } else if (relAngle >= Canvas.angleFull && relAngle <= Canvas.halfAngle - angle) {
            cooldown = 200;
            setDirection(Drawable.jumpCell);
        }
    }

    /**
     * Knocks the player into a jump, pushed sideways depending on the direction of
     * (tapX, tapY), and spawns a few particles.
     */
    public final void onTapRight(int tapX, int tapY) {
        final int SPREAD = 20; // angular spread ± degrees

        int relAngle = Canvas.atan2Lookup(tapX, tapY) % Canvas.halfAngle;
        // Angles use angleScale units per full turn. With 256 units, the 20-degree spread becomes
        // 20 * 256 / 360 = 14 units, trimmed from both ends of the half-circle.
        int threshold = SPREAD * Canvas.angleScale / 360;

        setState(2);
        Canvas.queueSound(21);

        // Directions in the first quarter of the half-circle push one way and those in the second
        // quarter push the other way. The 200 ms cooldown then keeps updateAirControl from
        // overriding the push.
        if (relAngle >= threshold && relAngle < Canvas.angleFull) {
            cooldown = 200;
            setDirection(Drawable.jumpCell);
        } else if (relAngle >= Canvas.angleFull && relAngle <= Canvas.halfAngle - threshold) {
            cooldown = 200;
            setDirection(-Drawable.jumpCell);
        }

        if (tryMoveInput(true, false))
            speedX += rollSpeed(Drawable.walkSpeed);

        // Holding up when knocked into the air gives the larger jump speed.
        if (isUpPressed())
            speedY = Drawable.runCapFast;
        else
            speedY = Drawable.runCap;

        // 1 to 4 particles are spawned.
        int num = Canvas.randomRange(1, 4);
        for (int i = 0; i < num; i++) {
            tmpObj = Canvas.createActor(61, 17, posX, posY);
            tmpObj.animator.setAnim(0, -1);
            tmpObj.speedX = Canvas.randomRange(-Drawable.sparkSpread, Drawable.sparkSpread);
            tmpObj.speedY = Drawable.sparkSpeed;
            tmpObj.addFlags(0x1000);
        }
    }

    private static boolean isUpOrDiagonalHeld() {
        return isUpPressed();
    }

    /**
     * Creates a player and registers it in object list 1.
     */
    public static GameObject create(int x, int y, short[] attrs) {
        // Object list 1 is the one the release code above walks through links[1].
        final Player player = new Player();
        player.init(x, attrs);
        GameObject.addObject(player, 1);
        return player;
    }

    /**
     * Switches fast mode and the matching sprite set.
     */
    public final void setFast(boolean flag) {
        // The sprite set follows the mode: set 21 for fast, set 0 otherwise.
        Player.fastMode = flag;
        if (flag)
            spriteRef = GameObject.loadSprite(21);
        else
            spriteRef = GameObject.loadSprite(0);
    }

    public final boolean isAttacking() {
        int m = state;
        if (m == 117 || m == 115 || m == 113)
            return true;
        return false;
    }

    public final boolean isIdleState() {
        return isStandingState(state);
    }

    private static boolean isStandingState(int s) {
        if (s == 5 || s == 126 || s == 125 || s == 127 || s == 129 || s == 128
                || s == 8 || s == 149)
            return true;
        return false;
    }

    // ── State‑check helpers ───────────────────────────────────────────

    public final boolean isAirborneState() {
        if (isSlashState(state) || isSpecialState(state))
            return true;
        return false;
    }

    private static boolean isSpecialState(int m) {
        if (m == 134 || m == 135 || m == 117 || m == 118)
            return true;
        return false;
    }

    private static boolean isSlashState(int m) {
        if ((m >= 119 && m <= 124) || m == 115 || m == 116 || m == 125)
            return true;
        return false;
    }

    public final boolean isSlashOnly() {
        return isSlashState(state);
    }

    /**
     * Returns {@code value} or {@code -value} depending on the slope angle.
     */
    private int directionalSign(int value) {
        if ((slopeAngle + Canvas.angleOffset) % Canvas.halfAngle <= Canvas.angleFull)
            return value;
        return -value;
    }

    public final void onEvent(int type, int param) {
        // Type 10 is sent on entering a state, with the new state as param.
        if (type == 10) {
            switch (param) {
                case 1 :
                    setSlopeSpeed(rollSpeed(Player.fastMode ? Drawable.runSpeedFast : Drawable.runSpeed),
                            slopeAngle);
                    break;
                case 2 :
                    speedY = Drawable.hitDelay;
                    cooldown = 0;
                    break;
                case 21 :
                    addFlags(8);
                    break;

                // Attack states: aim from the keys or at the nearest target and spawn
                // the shot sprite.
                case 108 :
                case 113 :
                case 115 :
                case 117 : {
                    aimAngle = -1;
                    // The ground attack ignores the diagonal-down keys.
                    boolean downLocked = param == 108;
                    chooseAimAngle(downLocked);
                    // chooseAimAngle leaves -1 untouched when no direction key is held, which
                    // marks the case where the aim comes from a found target instead.
                    if (Player.aimAngle == -1) {
                        // No aim key held – aim at a target
                        if (state == 108) {
                            seedA = 1450109470163174160L;
                            seedB = 2L;
                        } else {
                            seedA = 1450108919333585680L;
                            seedB = 2L;
                        }
                        Player.lockedTarget = findTarget();
                        if (Player.lockedTarget != null) {
                            if (Player.lockedTarget.type != 30 || Player.lockedTarget.attrs[7] != 0) {
                                setAttach(Player.lockedTarget);
                                if (state == 108) {
                                    // For the ground attack (108), the aim runs from the midpoint
                                    // of the player's top and bottom to the target's vertical
                                    // centre. The precedence of >> 1 halves the whole difference.
                                    int angle = Canvas.atan2Lookup(Player.lockedTarget.posX - posX,
                                            worldBox[1] + worldBox[3]
                                                    - (Player.lockedTarget.worldBox[1] + Player.lockedTarget.worldBox[3]) >> 1);
                                    // atan2Lookup returns a 0..255 angle. Scaling by 360 >> 8
                                    // converts it to degrees; for example, 64 gives 90.
                                    Player.aimAngle = (angle * 360) >> 8;
                                } else {
                                    // For the other attacks, the aim runs from the player's top
                                    // edge to the target's vertical centre.
                                    int angle = Canvas.atan2Lookup(Player.lockedTarget.posX - posX,
                                            worldBox[1] - (Player.lockedTarget.worldBox[1] + Player.lockedTarget.worldBox[3] >> 1));
                                    Player.aimAngle = (angle * 360) >> 8;
                                }
                            }
                        } else {
                            // With no key held and no target, the shot goes straight out, at 0
                            // degrees.
                            Player.aimAngle = 0;
                        }
                    } else if (param == 113 || param == 115 || param == 117) {
                        seedA = 1450108919333585680L;
                        seedB = 2L;
                        chooseAimAngle(false);
                        Player.lockedTarget = findNearestTarget();
                    }
                    // Maps the aim angle in degrees to a sector index from 0 to 4. Up (90) gives
                    // |180 - 180| = 0, then (0 + 22) / 45 = 0. Level (0) gives (90 + 22) / 45 = 2.
                    // Down (270) gives |180 - 0| = 180, then 202 / 45 = 4. Left and right aims
                    // share the same index, and the sprite's facing tells them apart.
                    Player.aimIndex = (Math.abs(180 - (Player.aimAngle + 90) % 360) + 22) / 45;
                    // A shot sprite is spawned only in the three attack states and only while
                    // special ammo remains, and each spawn uses one round.
                    if (isAttacking() && specialAmmo > 0) {
                        Canvas.queueSound(17);
                        Player.shotSprite = Canvas.createActor(61, 16, posX, posY);

                        if (Player.lockedTarget == null)
                            Player.shotSprite.animator.setAnim(2, 1);
                        else {
                            isFacingLeft();
                            Player.shotSprite.animator.setAnim(0 + Player.aimIndex, 1);
                        }
                        Player.shotSprite.setFacing(isFacingLeft());
                        specialAmmo--;
                    } else if (Player.lockedTarget != null) {
                        if (isAttacking())
                            Canvas.playSound(0, 18);
                    } else if (Player.lockedTarget == null && isAttacking()) {
                        Canvas.playSound(0, 18);
                    }
                }
                    break;
                case 120 :
                    resetObject();
                    posY += bounds[1];
                    break;
                case 121 :
                    addFlags(0x100);
                    break;
                case 128 :
                case 129 :
                    setFlags(0x400);
                    break;
                case 130 :
                    if (prevState == 129)
                        posX += rollSpeed(Drawable.bumpX);
                    speedX = rollSpeed(Drawable.kickPower);
                    break;
                case 131 :
                    setFlags(0x1000);
                    break;
                case 132 :
                    setFlags(0x1000);
                    resetObject();
                    speedY = Drawable.recoilY;
                    break;
                case 134 :
                    setFlags(0x400);
                    break;
                case 135 :
                    posY += bounds[1];
                    setFlags(0x400);
                    break;
                case 137 :
                    setFlags(0x400);
                    setFlags(0x1000);
                    break;
                case 141 :
                case 142 :
                    speedX = 0;
                    break;
                case 145 :
                case 146 :
                case 150 :
                case 152 :
                    speedX = rollSpeed(Drawable.slideSpeed);
                    break;
                case 147 :
                    // Turn away from the level edge
                    if (posX <= Drawable.edgeMargin)
                        setFacing(false);
                    else if (posX >= (Canvas.cameraBase << 8) - Drawable.edgeMargin) {
                        setFacing(true);
                    }
                    speedX = rollSpeed(Drawable.edgeSpeed);
                    break;
                default :
                    break;
            }

            // Leaving a hanging/standing-on state
            int m = prevState;
            // Leaving a hanging or standing-on state for any other state shifts the player down by
            // the airborne box height, so the feet stay where they were.
            if (isSlashState(m) || isSpecialState(m)) {
                if (!isAirborneState())
                    posY += Drawable.jumpVelocity;
            }

            if (state != 2
                    && state != 3
                    && state != 110
                    && state != 111
                    && state != 112
                    && state != 132
                    && state != 133
                    && state != 130
                    && !Canvas.isBlocked())
                resetObject();

            // Every state entry re-derives the collision box, probing for room when it grows
            // upward.
            simulateStep();
        } else if (type == 3) {
            switch (param) {
                case 1 :
                    // Undoes this frame's energy change; blocked play uses sprite set 27.
                    energy = savedEnergy;
                    if (Canvas.isBlocked()) {
                        spriteRef = GameObject.loadSprite(27);
                        return;
                    }
                    spriteRef = GameObject.loadSprite(0);
                    break;
                default :
                    break;
            }
        } else if (type == 18) {
            switch (param) {
                case 105 :
                    pendingSwitch = false;
                    return;
                case 106 : {
                    // Released from a hold: put the player down, clear of walls
                    target = null;
                    int plX = Canvas.player.posX;
                    int plY = Canvas.player.posY;
                    computeBounds();
                    // Precedence makes this (left + right) >> 1, the box centre. The drop point is
                    // the centre of the bottom edge.
                    int startX = lastBox[0] + lastBox[2] >> 1;
                    int startY = lastBox[3];
                    GameObject platform = null;
                    // Walks object list 1 through links[1], looking for wall-like platforms whose
                    // edge lies between the player and the drop point. If none is found, the
                    // player is put at the drop point.
                    while (true) {
                        if (platform == null) {
                            platform = objectTable[1];
                        } else {
                            platform = platform.links[1];
                        }
                        if (platform == null) {
                            posX = startX;
                            posY = startY;
                            break;
                        }
                        if (!platform.testFlag(2))
                            continue;
                        short defIdx = platform.attrs[7];
                        int dir;
                        // Bit 0x2000 marks a wall to be cleared to the left (dir 1), and bit
                        // 0x4000 one to the right. Platforms with neither bit are ignored.
                        if ((Canvas.paletteTable[defIdx] & 0x2000) != 0)
                            dir = 1;
                        else if ((Canvas.paletteTable[defIdx] & 0x4000) != 0)
                            dir = 2;
                        else
                            continue;
                        int[] arr = Canvas.colorTable[defIdx];
                        int idx = currentFrame() << 1;
                        int x0 = arr[idx], y0 = arr[idx + 1];
                        int x1 = arr[idx + 2], y1 = arr[idx + 3];
                        // Moves the candidate point out by half the box width toward the wall
                        // side, so the whole box, not just its centre, is checked.
                        startX += dir == 1 ? lastBox[2] - lastBox[0] >> 1 : -(lastBox[2] - lastBox[0]) >> 1;
                        if (Canvas.segmentIntersect(plX, plY, startX, startY, x0 + platform.posX, y0 + platform.posY,
                                x1 + platform.posX, y1 + platform.posY) != 1)
                            continue;
                        int testX = startX;
                        do {
                            // Steps one pixel (256 fixed-point units) at a time away from the wall
                            // until the path from the player no longer crosses the edge.
                            testX += dir == 1 ? -256 : 256;
                        } while (Canvas.segmentIntersect(plX, plY, testX, startY, x0 + platform.posX,
                                y0 + platform.posY, x1 + platform.posX, y1 + platform.posY) == 1);
                        // Converts the clear point back to a centre position by half the box
                        // width, on the side away from the wall.
                        posX = testX + (dir == 1 ? -(lastBox[2] - lastBox[0] >> 1) : lastBox[2] - lastBox[0] >> 1);
                        posY = startY;
                        break;
                    }
                    speedY = Drawable.releaseSpeed;
                    return;
                }
                case 113 :
                case 115 :
                case 117 :
                    lockedTarget = null;
                    return;
                case 121 :
                    setFlags(0x100);
                    break;
                case 130 :
                    addFlags(0x400);
                    // 5120 fixed-point units is 20 pixels up before momentum is applied.
                    posY -= 5120;
                    applyMomentum();
                    return;
                case 131 :
                    // Leaving the hook returns the player to where they were caught, which was
                    // stored by message 30.
                    posX = resumeX;
                    posY = resumeY;
                    collideWith(target.spriteBox[0], target.spriteBox[1]);
                    target = null;
                    return;
                case 134 :
                case 135 :
                    addFlags(0x400);
                    return;
                case 136 :
                    Canvas.busyFlag = true;
                    Canvas.triggerEvent(19);
                    addFlags(8);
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
    public final void onCollision(GameObject other, int type, int x, int y, int dmg) {
        if (cheatMode)
            return;
        if (type == 0) {
            if (godMode)
                return;

            if (state == 106)
                return;

            // ── Bounce
            if (other != null && other.type == 17) {
                Canvas.playSound(0, 21);

                setState(2);
                speedY = Drawable.bounceSpeed;

                if (tryMoveInput(true, false))
                    speedX += rollSpeed(Drawable.walkSpeed);

                if (isUpPressed())
                    speedY = Drawable.bounceSpeedHigh;

                addEnergy(-dmg);
                return;
            }
            // Type 2 hits only while not blinking, and always into the hit state 5.
            if (other != null && other.type == 2) {
                if (blinkTimer < 0) {
                    setState(5);
                    Canvas.queueSound(15 + Canvas.randomRange(0, 2));

                    if (Canvas.difficulty == 1) {
                        // On difficulty 1 with sound muted, damage is halved by an arithmetic
                        // shift, which rounds toward more damage. For example, dmg 5 gives -5 >> 1
                        // = -3.
                        addEnergy(Canvas.isMuted() ? -dmg >> 1 : -dmg);
                    } else {
                        // On other difficulty levels the damage is multiplied by the difficulty
                        // number, so difficulty 2 doubles it.
                        addEnergy(-dmg * Canvas.difficulty);
                    }
                    blinkTimer = 1000;
                }
                return;
            }
            // In state 138 the held target is told it has lost the player before damage applies.
            if (state == 138)
                this.target.target = null;

            if (other != null && (other.type == 41 || other.type == 38))
                blinkTimer = -1;
            // Damage is taken only outside the death states 20..22, and either when not blinking
            // or while floating (132/133) with less than 500 ms of blinking left.
            if ((state < 20 || state > 22)
                    && (blinkTimer < 0 || (state == 132 || state == 133) && blinkTimer < 500)) {
                // While bits are being decoded, an object carrying flag 0x40000000 cannot hurt the
                // player.
                if (Canvas.bitsDecoded > 0 && (flags & 0x40000000) != 0)
                    return;
                if (!godMode) {
                    addEnergy(-dmg);
                    if (dmg > 0)
                        Canvas.queueSound(15 + Canvas.randomRange(0, 2));
                }
                // 1-second invincibility
                blinkTimer = 1000;

                if (other.type == 8 && (state >= 119 && state <= 124 || state == 115 || state == 116)) {
                    setState(125);
                    return;
                }
                if (other != null && other.type == 32) {
                    setState(127);
                    return;
                }
                if (other.type == 38) {
                    setFacing(true);
                    setState(129);
                    moveTo(other.posX, other.posY);
                    // -1 means no invulnerability, so the grab into state 129 does not make the
                    // player blink.
                    blinkTimer = -1;
                    return;
                }
                if (other.type == 45) {
                    setState(149);
                    speedX = -Drawable.knockX;
                    speedY = Drawable.knockY;
                    dy = Drawable.knockZ;
                    setFacing(false);

                    (tmpObj = Canvas.createActor(61, 0, posX, posY)).animator.setAnim(88, -1);
                    tmpObj.setFlags(4096);
                    tmpObj.speedX = Drawable.knockX;
                    tmpObj.speedY = Drawable.knockY;
                    tmpObj.dy = Drawable.knockZ;

                    // 0 means blinking is just running out, so the next countdown step ends it.
                    blinkTimer = 0;
                    return;
                }
                if (other.type == 48) {
                    setState(21);
                    energy = 0;

                    (tmpObj = Canvas.createActor(61, 0, posX, posY)).animator.setAnim(87, -1);
                    tmpObj.setFlags(4096);
                    tmpObj.speedX = -Drawable.knockX;
                    tmpObj.speedY = Drawable.knockY;
                    tmpObj.dy = Drawable.knockZ;
                    (tmpObj = Canvas.createActor(61, 0, posX, posY)).animator.setAnim(88, -1);
                    tmpObj.setFlags(4096);
                    tmpObj.speedX = Drawable.knockX;
                    tmpObj.speedY = Drawable.knockY;
                    tmpObj.dy = Drawable.knockZ;

                    blinkTimer = -1;
                    return;
                }
                if (other.type == 41) {
                    setFacing(false);
                    setState(128);
                    moveTo(other.posX, other.posY);
                    blinkTimer = -1;
                    return;
                }
                if (other.type == 44) {
                    if (other.state != 222 && other.state != 223) {
                        if (state != 153 && state != 151 && state != 145 && state != 146
                                || other.state != 218 && other.state != 219) {
                            if (state != 141 && state != 142) {
                                if (speedY > 0)
                                    setState(143);
                                else if (speedY < 0)
                                    setState(144);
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
                                setState(151);
                            else if (speedY < 0)
                                setState(153);
                        }
                    } else {
                        setState(147);
                        if (other.posX > posX)
                            speedX = -Drawable.edgeSpeed;
                        else
                            speedX = Drawable.edgeSpeed;
                    }
                    blinkTimer = 0;
                    return;
                }
                if (state == 138) {
                    setState(5);
                    return;
                }
                if (state == 130) {
                    setState(5);
                    return;
                }
                if (isOnGround()) {
                    if (other == null) {
                        setState(5);
                        return;
                    }
                    if (other.type == 4 && other.attrs[11] == 1 && other.state == 165) {
                        setState(126);
                        blinkTimer = 0;
                        return;
                    }
                    if (other.type == 32) {
                        setState(127);
                        return;
                    }
                    if (other.type == 47) {
                        setState(5);
                        // Knock away from the other object
                        if (other.posX > posX)
                            speedX = -Drawable.kickSpeed;
                        else
                            speedX = Drawable.kickSpeed;
                        return;
                    }
                    if (other.type != 61 || other.animator.kind != 6) {
                        setState(5);
                        return;
                    }
                } else if ((state == 132 || state == 133) && other.type == 58 && posY <= other.posY) {
                    playAnim(Drawable.jumpAnim);
                    return;
                }
            }
        } else if (type != 4) {
            if (type == 30) {
                // Caught by a hook
                if (state != 131 && speedY >= 0
                        && ((tmpObj = Canvas.findObjectByKey(targetKey)) == null || tmpObj.type != 29)) {
                    setState(131);
                    posX = other.posX + (other.bounds[0] + other.bounds[2] >> 1);
                    posY = other.posY - bounds[1];
                    resumeX = x;
                    resumeY = y;
                    this.target = other;
                    return;
                }
            } else if (type == 34) {
                if (speedY >= 0) {
                    alignTo(other, false, false);
                    setState(135);
                    this.target = other;
                    this.target.onCollision(Canvas.player, 100, 0, 0, 0);
                    return;
                }
            } else if (type == 35) {
                // Released by the target into the given state
                this.target = null;
                // dmg carries the state to switch to; state 2 also plays the drop animation.
                setState(dmg);
                if (dmg == 2)
                    playAnim(Drawable.dropAnim);
            } else if (type == 36) {
                if (state == 108 || state == 111) {
                    this.target = other;
                    alignTo(other, false, false);
                    setState(106);
                    return;
                }
            } else if (type == 37) {
                // Knocked back away from the other object
                setState(5);
                Canvas.queueSound(15 + Canvas.randomRange(0, 2));
                // Recoil pushes away from the other object, with friction set opposite to slow it
                // back to rest.
                setDirection(posX <= other.posX ? -Drawable.hitSpeed : Drawable.hitSpeed);

                accelerationX = posX <= other.posX ? Drawable.airFriction : (-Drawable.airFriction);
                velocityX = posX <= other.posX ? (-Drawable.hitSpeed) : Drawable.hitSpeed;
                playAnim(Drawable.hitAnim);
                return;
            } else if (type == 31) {
                addFlags(0x8000);
            } else if (type == 33) {
                addFlags(0x10000);
                // Keeps the highest float limit, the smallest y, among all float regions touched
                // this frame. The per-frame update then stops the player from rising above resumeY
                // - gravity.
                if (resumeY > y + Drawable.gravity) {
                    resumeY = y + Drawable.gravity;
                }
                return;
            } else if (type == 38) {
                addFlags(0x100000);
            } else if (type == 39) {
                setState(137);
            }
        }
    }

    /**
     * Compute the bounding box used for collision checks in the current state.
     */
    final void computeBounds() {

        // A shared buffer, allocated on first use; every call overwrites it.
        if (GameObject.lastBox == null) {
            GameObject.lastBox = new int[4];
        }

        if (state == 108 || state == 111 || state == 106) {
            loadBox(0, GameObject.lastBox);
            fillBox(GameObject.lastBox);
            return;
        }

        // Attacks extend the box from the player to the view edge on the side faced. Other states
        // keep the previous horizontal span.
        if (isAttacking()) {
            if (isFacingLeft()) {
                GameObject.lastBox[0] = Canvas.viewBounds[0];
                GameObject.lastBox[2] = posX;
            } else {
                GameObject.lastBox[0] = posX;
                GameObject.lastBox[2] = Canvas.viewBounds[2];
            }
        }

        GameObject.lastBox[1] = Canvas.viewBounds[1];
        GameObject.lastBox[3] = Canvas.viewBounds[3];
    }

    final boolean resolveHits(GameObject mover, GameObject platform, int edge) {
        boolean found = super.resolveHits(mover, platform, edge);

        // ── Landing on the end point of a sloped edge
        int[] data = Canvas.colorTable[platform.attrs[7]];
        if (data.length >= 4) {
            int edgeDef = Canvas.paletteTable[platform.attrs[7]];
            // Low four bits of the edge definition are cleared and contact bit 0x8000 is added.
            // Bit 8 is added below for the end-point landing contact.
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
            int left = worldBox[0];
            int right = worldBox[2];
            // Landing on an end point is only checked while moving down this frame, where dx > 0
            // means downward. The probe segment is the bottom line of the player's box.
            if (dx > 0) {
                bottom = lineBottom = worldBox[3];
                falling = true;
            }
            // The index expression reduces to the edge number: (offset + offset + 2) >> 2 equals
            // (4 * edge + 2) >> 2, which is edge. For example, edge 3 gives offset 6 and (12 + 2)
            // >> 2 = 3. The mask keeps the slope angle within 0..angleScale-1.
            int slope = Canvas.polyDeltas[platform.attrs[7]][offset + offset + 2 >> 2] & Canvas.angleScale - 1;
            // 20 degrees in angle units. Edges within this margin of vertical (angleFull or
            // angleRight) are treated as walls, not landing points.
            int margin = 20 * Canvas.angleScale / 360;
            // Near-vertical edges are not landed on
            if (slope > Canvas.angleFull - margin && slope < Canvas.angleFull + margin) {
                falling = false;
            } else if (slope > Canvas.angleRight - margin && slope < Canvas.angleRight + margin) {
                falling = false;
            }
            // Edges flagged 0x100 never produce an end-point landing.
            if ((edgeDef & 0x100) != 0)
                falling = false;
            if (falling && Canvas.segmentIntersect(x0 + platform.posX, y0 + platform.posY, x1 + platform.posX,
                    y1 + platform.posY, left, bottom, right, lineBottom) == 1) {
                if (GameObject.pointInBox(x0 + platform.posX, y0 + platform.posY, worldBox)) {
                    contactY = y0 + platform.posY;
                    touching = true;
                } else if (GameObject.pointInBox(x1 + platform.posX, y1 + platform.posY, worldBox)) {
                    contactY = y1 + platform.posY;
                    touching = true;
                }
                if (touching) {
                    int edgeFlags = contactFlags | 8;
                    int result = mover.collide(platform, 5, edgeFlags, x1 - x0, y1 - y0, true);
                    // Lowers this frame's vertical move so the player's bottom meets the end
                    // point's y, then rebuilds the world box from the corrected move.
                    dx += contactY - bottom;
                    refreshBox();
                    if (result != 5) {
                        mover.addContact(platform.contactKey, edgeFlags, edge);
                    }
                }
            }
        }

        // ── Edge end points against the vertical and horizontal move
        if (Canvas.isMuted() || Canvas.level == 5 || Canvas.level == 3) {
            int[] points = Canvas.colorTable[platform.attrs[7]];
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
                int left = worldBox[0];
                int right = worldBox[2];
                // The leading edge follows the vertical direction: the top edge when rising, the
                // bottom edge when falling. With no vertical move, that check is skipped.
                if (dx < 0) {
                    edgeY = edgeY2 = worldBox[1];
                    moving = true;
                } else if (dx > 0) {
                    edgeY = edgeY2 = worldBox[3];
                    moving = true;
                }
                if (moving && Canvas.segmentIntersect(x0 + platform.posX, y0 + platform.posY, x1 + platform.posX,
                        y1 + platform.posY, left, edgeY, right, edgeY2) == 1) {
                    if (GameObject.pointInBox(x0 + platform.posX, y0 + platform.posY, worldBox)) {
                        hitX = x0 + platform.posX;
                        hitY = y0 + platform.posY;
                        touching = true;
                    } else if (GameObject.pointInBox(x1 + platform.posX, y1 + platform.posY, worldBox)) {
                        hitX = x1 + platform.posX;
                        hitY = y1 + platform.posY;
                        touching = true;
                    }
                    if (touching) {
                        dx += hitY - edgeY;
                        refreshBox();
                    }
                }

                int top = worldBox[1];
                int bottom = worldBox[3];
                // The same clamp for horizontal motion, using the left or right side as a vertical
                // probe line. Note that `moving` can still be true from the vertical test.
                if (shiftX < 0) {
                    left = right = worldBox[0];
                    moving = true;
                } else if (shiftX > 0) {
                    left = right = worldBox[2];
                    moving = true;
                }
                if (moving && Canvas.segmentIntersect(x0 + platform.posX, y0 + platform.posY, x1 + platform.posX,
                        y1 + platform.posY, left, top, right, bottom) == 1) {
                    if (GameObject.pointInBox(x0 + platform.posX, y0 + platform.posY, worldBox)) {
                        hitX = x0 + platform.posX;
                        touching = true;
                    } else if (GameObject.pointInBox(x1 + platform.posX, y1 + platform.posY, worldBox)) {
                        hitX = x1 + platform.posX;
                        touching = true;
                    }
                    if (touching) {
                        // Shortens the horizontal move so the leading side stops at the end
                        // point's x.
                        shiftX += hitX - left;
                        refreshBox();
                    }
                }
            }
        }
        return found;
    }

    /**
     * Choose the aim angle from the held direction keys; leaves it unchanged when
     * none is held. The diagonal-down keys are ignored when {@code flag} is set.
     */
    private static void chooseAimAngle(boolean flag) {
        if (Canvas.isKeyDown(7))
            aimAngle = 135;
        else if (Canvas.isKeyDown(9))
            aimAngle = 45;
        else if (Canvas.isKeyDown(1))
            aimAngle = 90;
        else if (Canvas.isKeyDown(3))
            aimAngle = 180;
        else if (Canvas.isKeyDown(4))
            aimAngle = 0;
        else if (Canvas.isKeyDown(13) && !flag)
            aimAngle = 225;
        else if (Canvas.isKeyDown(2))
            aimAngle = 270;
        else if (Canvas.isKeyDown(15) && !flag)
            aimAngle = 315;
    }

    /**
     * Adds the slope component of the horizontal speeds to the vertical speed
     * while on the ground.
     */
    public final void handleMoveRate() {
        if (isOnGround() && state != 2 && state != 132) {
            // Only the downhill part of the slope is added, so movement never pushes the player
            // upward through the ground.
            if ((speedX * Canvas.tangentLookup(slopeAngle)) >> 8 > 0) {
                speedY += (speedX * Canvas.tangentLookup(slopeAngle)) >> 8;
            }
            if ((velocityX * Canvas.tangentLookup(slopeAngle)) >> 8 > 0) {
                speedY += (velocityX * Canvas.tangentLookup(slopeAngle)) >> 8;
            }
        }
    }
}
