import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ship extends GameObject implements Updatable {

    static int flightTime;
    static boolean colliding;
    private int thrust;
    private int heading;
    private int moveAngle;
    static int surfaceX;
    static int surfaceY;
    static int flightTimeMax;
    private int health;

    private static int exhaustTime;
    private static int exhaustFrame;

    /**
     * Builds a ship and registers it in group 1; the second argument is not used.
     */
    public static GameObject create(int kind, int ignored, short[] tableRow) {
        // Create new ship instance
        Ship ship = new Ship();
        ship.setup(kind, tableRow);

        GameObject.insertIntoList(ship, 1);
        return ship;
    }

    // per-frame update of the ship's state machine
    @Override
    public final void update() {
        try {
            // Reset each frame so only a frame with the thrust key down shows the thrust
            // animation.
            thrust = 0;
            tick();

            switch(state) {

                case 0: {
                    // State 0 runs once: full health of 20 and a heading of threeQuarterAngle, then the
                    // ship waits to be boarded.
                    applyAction(156);
                    health = 20;
                    heading = GameCanvas.threeQuarterAngle;

                    break;
                }
                case 156: {

                    // Boarding happens when the player's hit box overlaps the ship's; the player
                    // is attached and the game is paused with the camera focused on the ship.
                    if(GameObject.overlaps(GameCanvas.player.offsetRect(GameCanvas.player.bounds), offsetRect(bounds)))
                    {
                        GameCanvas.player.onEvent(this, 39, 0, 0, 0);
                        GameCanvas.player.setPosition(posX, posY);

                        applyAction(157);
                        setFlags(1024);
                        
                        // Flight time in milliseconds, counted down each frame unless god mode is
                        // on.
                        flightTime = 30000;
                        health = 20;
                        heading = GameCanvas.threeQuarterAngle;

                        GameCanvas.paused = true;
                        GameCanvas.focusActor = this;
                    }

                    break;
                }
                case 157: {

                    //collision
                    if(colliding) {
                        
                        // Angle of the surface hit, whose direction respondToContact and
                        // tryCollisionSlot set to (100,0) or (0,100).
                        int surfaceAngle = GameCanvas.atan2Lookup(surfaceX, surfaceY);
                        
                        // Angles between quarterAngle and threeQuarterAngle are shifted by halfAngle to fold the
                        // surface direction into the opposite half.
                        if(surfaceAngle >= GameCanvas.quarterAngle && surfaceAngle <= GameCanvas.threeQuarterAngle)
                            surfaceAngle -= GameCanvas.halfAngle;  

                        // Speed times the sine of the angle between the surface and the motion
                        // gives the impact force in 8.8 fixed point.
                        int bounceForce = speed * GameCanvas.cosLookup(GameCanvas.quarterAngle - (surfaceAngle - moveAngle));
                        
                        // Only hits whose force, shifted down by 8 bits, reaches impactSpeed cost
                        // health; at 0 health the ship goes to state 161.
                        if((Math.abs(bounceForce) >> 8) >= Drawable.impactSpeed) {
                            if(!Player.godMode) {
                                health--;
                            }

                            if(health <= 0) {
                                applyAction(161);
                            }
                        }

                        // Reflects the motion angle about the surface: new angle = 2 * surface -
                        // old.
                        moveAngle = surfaceAngle + surfaceAngle - moveAngle;
                        updateVelocity();
                    }

                    //Input for move
                    if(GameCanvas.isKeyDown(3)) {
                        turnLeft(10);
                    }
                    else if(GameCanvas.isKeyDown(4)) {
                        turnRight(10);
                    }

                    //Accelerate & Decelerate
                    if(GameCanvas.isKeyDown(5)) {

                        // Thrust scales with elapsed milliseconds, so 100 ms gives a tenth of
                        // accelStep.
                        thrust = Drawable.accelStep * GameCanvas.elapsedMs / 1000;

                        // x and y hold velocity here; thrust is added as a vector along the
                        // heading and speed and angle are rebuilt from it.
                        int thrustX = thrust * GameCanvas.cosLookup(heading) >> 8;
                        int thrustY = thrust * GameCanvas.cosLookup(GameCanvas.quarterAngle - heading) >> 8;
                        speedX += thrustX;
                        speedY += thrustY;

                        speed = GameObject.approxDistance(speedX, speedY);
                        moveAngle = GameCanvas.atan2Lookup(speedX, speedY);

                        if(speed > Drawable.maxSpeed) {
                            speed = Drawable.maxSpeed;
                        }
                    }

                    // Deceleration is added each frame, scaled by elapsed time; speed is clamped
                    // at zero afterwards.
                    speed += Drawable.deceleration * GameCanvas.elapsedMs / 1000;

                    if(speed < 0) {
                        speed = 0;
                    }

                    updateVelocity();

                    // The lock mask must be set before findAttackTarget reads it.
                    GameObject.targetKinds = 0x10000000000L;
                    findAttackTarget(0);
                    // Keeps the attached player at the ship's position after it moves.
                    GameCanvas.player.setPosition(posX, posY);
                    
                    if(!Player.godMode) {
                        flightTime -= GameCanvas.elapsedMs;
                    }

                    //stop once the timer has run out
                    if(flightTime <= 0) {
                        applyAction(161);
                    }

                    break;
                }
                case 158: {

                    reset();

                    GameCanvas.player.setPosition(posX, posY);

                    //Input for move
                    if(GameCanvas.isKeyDown(3)) {
                        turnLeft(10);
                    }
                    else if(GameCanvas.isKeyDown(4)) {
                        turnRight(10);
                    }

                    // State 158 refills the timer five times faster than real time, capped at
                    // flightTimeMax, then returns to flight at startSpeed.
                    if (flightTime < flightTimeMax) {
                        flightTime += GameCanvas.elapsedMs * 5;

                        if(flightTime > flightTimeMax) {
                            flightTime = flightTimeMax;
                        }
                    } else {
                        flightTime = flightTimeMax;

                        applyAction(157);    
                        parent.applyAction(279);

                        speed = Drawable.startSpeed;
                        moveAngle = GameCanvas.fullAngle;
                    }                    
                    break;
                }
                case 159: {

                    reset();

                    // Releases the pause and camera focus and hands control back to the player,
                    // then moves on to state 160.
                    GameCanvas.paused = false;
                    GameCanvas.focusActor = null;
                    GameCanvas.player.applyAction(0);
                    GameCanvas.player.setFlags(1024);
                    GameCanvas.player.setFlags(4096); 

                    applyAction(160);
                    break;
                }
                case 161: {
                    reset();
                    GameCanvas.player.setPosition(posX, posY);
                    break;
                }
                case 162: {
                    GameCanvas.player.applyAction(20);

                    break;
                }
            }

            // The collision flag lasts one frame only; collide sets it again if contact goes on.
            if(colliding) {
                colliding = false;
            }

            spawnEffect(posX + Drawable.shipTrailOffsetX, posY + Drawable.shipTrailOffsetY);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void spawnEffect(int x, int y) {

        // Spawn an effect actor every 15th frame
        if(GameCanvas.frameCounter % 15 == 0) {
            GameObject.lastActor = GameCanvas.createActor(61, 14, x, y);
            GameObject.lastActor.animator.setAnim(12, -1);
            GameObject.lastActor.speedY = Drawable.trailSpeedY;
            GameObject.lastActor.speedX = Drawable.trailSpeedX;
            // Effect gets a random lifetime between 0 and 400.
            GameObject.lastActor.age = GameCanvas.randomRange(0, 400);
            GameObject.lastActor.computeBoundsByType();
        }
    }

    @Override
    public final void reset() {
        super.reset();
        thrust = 0;
        speed = 0;
    }

    private void updateVelocity() {

        // Velocity from speed and angle in 8.8 fixed point; the cosine of the angle gives
        // the x part, the cosine of quarterAngle minus the angle the y part.
        speedX = speed * GameCanvas.cosLookup(moveAngle) >> 8;
        speedY = speed * GameCanvas.cosLookup(GameCanvas.quarterAngle - moveAngle) >> 8;
    }

    @Override
    public final void render() {

        if(state != 161 && state != 162 && health < 20) {
            // Damage frame grows as health drops: at health 10 it is 2 + 4 = 6, plus 1 gives 7.
            int frame = 2 + ((20 - health) * 8) / 20;
            ++frame;
            animator.setAnim(frame, -1);
        }

        super.render();
        // Draws the exhaust at both horizontal edges of the hit box, in screen coordinates with
        // shake applied.
        drawRotated(GameCanvas.fixedToInt(posX + bounds[0]) - GameCanvas.cameraX, GameCanvas.fixedToInt(posY) - GameCanvas.cameraY - GameCanvas.shakeAmount);
        drawRotated(GameCanvas.fixedToInt(posX + bounds[2]) - GameCanvas.cameraX, GameCanvas.fixedToInt(posY) - GameCanvas.cameraY - GameCanvas.shakeAmount);
    }

    private void drawRotated(final int x, final int y) {

        // Sequence 12 while thrusting, 11 when idle.
        final int animSequence = thrust != 0 ? 12 : 11;
        final int mask = -65281;
        exhaustTime += GameCanvas.elapsedMs;

        if(thrust == 0) {
            exhaustFrame = 0;
        }
        else {
            // Frame duration is given in 40 ms ticks; the leftover time carries into the next
            // frame.
            int frameMax = 40 * animator.sheet.frameDuration(animSequence, exhaustFrame);

            if(exhaustTime >= frameMax) {
                exhaustTime -= frameMax;

                if(exhaustFrame < animator.sheet.getFrameCount(animSequence) - 1) {
                    ++exhaustFrame;
                }
                else {
                    exhaustFrame = 0;
                    exhaustTime = 0;
                }
            }
        }

        // draw the frame onto an image filled with the mask colour
        int frameId = animator.sheet.frameId(animSequence, exhaustFrame);
        int frameWidth = animator.sheet.frameWidth(frameId);
        int frameHeight = animator.sheet.frameHeight(frameId);
        // The frame is drawn onto a fresh image filled with a mask colour, because the image
        // starts opaque and cannot be drawn on transparently.
        Image maskedSprite = Image.createImage(frameWidth, frameHeight);
        Graphics frameGraphics = maskedSprite.getGraphics();
        frameGraphics.setColor(mask);
        frameGraphics.fillRect(0, 0, frameWidth, frameHeight);
        int[] frameBounds = new int[4];
        animator.sheet.getFrameBounds(frameBounds, animSequence, exhaustFrame, 0, 0, flags & 3);
        animator.sheet.drawFrame(frameGraphics, animSequence, exhaustFrame, -frameBounds[0], -frameBounds[1], flags & 3, 0, 0);

        final int[] frameBox = new int[4];
        animator.sheet.getFrameBounds(frameBox, animSequence, exhaustFrame, 0, 0, flags & 0x3);

        final int imageWidth = maskedSprite.getWidth();
        final int imageHeight = maskedSprite.getHeight();
        final int maxSide = Math.max(imageWidth, imageHeight);
        // Square buffer sized to the longer side, so the rotated frame fits.
        final int[] pixels = new int[maxSide * maxSide];

        maskedSprite.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);


        // make mask-coloured pixels transparent
        for(int column = 0; column < imageWidth; ++column) {
            for(int row = 0; row < imageHeight; ++row) {
                // Compares with the colour the display really stores for the mask, with full
                // alpha, because the device may round the colour.
                if(pixels[column + row * imageWidth] == (0xFF << 24 | GameCanvas.graphics.getDisplayColor(mask))) {
                    pixels[column + row * imageWidth] = 0;
                }
            }
        }

        // set transform metrics
        final int[] placement = new int[4];

        final int centerX = frameBox[2] + frameBox[0] >> 1;
        final int centerY = -imageHeight;
        // Rotation angle is measured from halfAngle, so the sprite turns with the heading.
        final int angle = GameCanvas.halfAngle - heading;

        // calculate new bounds
        final int[] rotatedPixels = GameCanvas.rotateImage(pixels, maxSide, maxSide, -frameBox[0], -frameBox[1], angle, placement);

        int drawX = x + centerX + (placement[0] + frameBox[0]);
        int drawY = y + centerY + (placement[1] + frameBox[1]);

        GameCanvas.drawRgbPixels(GameCanvas.graphics, rotatedPixels, 0, placement[2], drawX, drawY, placement[2], placement[3], true, true, 0);
    }

    @Override
    public final void setAngle(int newHeading) {

        heading = newHeading;

        // Brings the heading into the range 0 up to fullAngle; e.g. -10 becomes fullAngle - 10.
        while(heading < 0) {
            heading += GameCanvas.fullAngle;
        }

        heading %= GameCanvas.fullAngle;
    }

    private void turnRight(int step) {
        // The step is always 10; the argument is not used.
        setAngle(heading + 10);
    }

    private void turnLeft(int step) {
        setAngle(heading - 10);
    }

    @Override
    final boolean tryCollisionSlot(GameObject actor, GameObject other, int slot) {

        boolean collisionDetected = super.tryCollisionSlot(actor, other, slot);

        // Entry 7 of the target's stats picks the sprite table row holding the target's edge
        // segments.
        int[] entry = GameCanvas.shapePoints[other.stats[7]];

        // Rows with fewer than 4 values have no edges, so only the base collision result is used.
        if(entry.length >= 4) {
            // end points of the edge segment, relative to the target
            int edgeX1 = entry[(slot << 1)];
            int edgeY1 = entry[1 + (slot << 1)];
            int edgeX2 = entry[2 + (slot << 1)];
            int edgeY2 = entry[3 + (slot << 1)];

            // setup comparison segment
            int startY = 0;
            int moving = 0;
            int hitX = 0;
            int hitY = 0;
            int found = 0;
            int endY = 0;
            int startX = sweptBounds[0];
            int endX = sweptBounds[2];

            // leading side of the bounds along moveY
            if(moveY < 0) {
                startY = endY = sweptBounds[1];
                moving = 1;
            }
            else if(moveY > 0) {
                startY = endY = sweptBounds[3];
                moving = 1;
            }

            // test intersect between the leading side and the collision edge
            if(moving != 0 && GameCanvas.segmentIntersect(other.posX + edgeX1, other.posY + edgeY1,
            other.posX + edgeX2, other.posY + edgeY2, startX, startY, endX, endY) == 1) {
                // test if an edge end point lies inside the ship's bounds
                if (GameObject.pointInBox(other.posX + edgeX1, other.posY + edgeY1, sweptBounds)) {
                    hitX = other.posX + edgeX1;
                    hitY = other.posY + edgeY1;
                    found = 1;
                }
                else if (GameObject.pointInBox(other.posX + edgeX2, other.posY + edgeY2, sweptBounds)) {
                    hitX = other.posX + edgeX2;
                    hitY = other.posY + edgeY2;
                    found = 1;
                }

                // push back out of the edge
                if (found != 0) {
                    // Pushes the ship back by the depth of the edge end point that lies inside its
                    // bounds.
                    moveY += hitY - startY;
                    refreshBounds();
                    
                    colliding = true;
                    surfaceX = 100;
                    surfaceY = 0;
                }
            }

            // setup segment for comparison
            int topY = sweptBounds[1];
            int bottomY = sweptBounds[3];
            moving = 0;
            found = 0;

            // leading side of the bounds along moveX
            if(moveX < 0) {
                startX = endX = sweptBounds[0];
                moving = 1;
            }
            else if(moveX > 0) {
                startX = endX = sweptBounds[2];
                moving = 1;
            }

            // test intersect between the leading side and the collision edge
            if(moving != 0 && GameCanvas.segmentIntersect(other.posX + edgeX1, other.posY + edgeY1, other.posX + edgeX2, other.posY + edgeY2, startX, topY, endX, bottomY) == 1)
            {
                if(GameObject.pointInBox(other.posX + edgeX1, other.posY + edgeY1, sweptBounds))
                {
                    hitX = other.posX + edgeX1;
                    found = 1;
                }
                else
                {
                    if(GameObject.pointInBox(other.posX + edgeX2, other.posY + edgeY2, sweptBounds))
                    {
                        hitX = other.posX + edgeX2;
                        found = 1;
                    }
                }
                if(found != 0)
                {
                    // Same push-back on the other axis, using the x depth of the end point.
                    moveX += hitX - startX;
                    refreshBounds();
                    
                    colliding = true;
                    surfaceX = 0;
                    surfaceY = 100;
                }
            }
        }
        // Returns the base collision result; the edge tests only change motion and the collision
        // flag.
        return collisionDetected;
    }
}
