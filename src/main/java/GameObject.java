/**
 * Keeps game objects in five intrusive, doubly linked lists and drives them through each frame.
 * Each list has a head in the static buckets array, and each object stores its own next and
 * previous links and a membership flag per list. setup reads a stats row into 8-bit fixed-point
 * position and flags and builds the sprite. activate places the object in list 3, ordered by
 * timer. updateActors then turns each active object's speeds and accelerations into per-frame
 * displacements, resolves collisions, and calls applyMotion and update. finish takes the object
 * back out of the active list.
 */
class GameObject implements Updatable, FrameTable, Renderable {
    int frame;
    int state;
    short[] stats;
    /**
     * World coordinates are fixed point with 8 fractional bits, because setup shifts the table's
     * pixel values left by 8.
     */
    int posX;
    int posY;
    private int offsetX;
    private int offsetY;
    /**
     * momentumX and facing hold this frame's X and Y displacements, which updateActors computes
     * before applyMotion runs.
     */
    public int momentumX;
    public int facing;
    public int speedX;
    public int speedY;
    public int ammo;
    public int animFrame;
    int subType;
    int lastFrame = -1;
    int colIndex = -1;
    int angle = -1;
    /**
     * timer is the sort key for list 3. updateActors compares it with 200, 10000 and 10001 to
     * decide which steps an object still takes.
     */
    private int timer;
    public GameObject parent;
    // heads of the five object lists
    static GameObject[] buckets = new GameObject[5];
    int age;
    int animSetIndex = -1;
    private int animState = -1;
    public static long elapsedTime = 0L;
    public static long frameStamp = 0L;
    public static GameObject focusActor = null;
    static int[] counters = new int[4];
    public static GameObject lastTarget = null;
    private static int workX;
    private static int workY;
    private static int workWidth;
    private static int workHeight;
    public static int counter;
    private static int workIndex;
    public static int[] charOffsets;
    public static boolean forceMode;
    public static GameObject bossSprite;
    public static boolean dirty;
    private static int[] flagTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1};
    private static int cachedCount;
    private static int cachedQ;
    /**
     * Scratch pair that holds the orbit target point for kind 53 while updateActors computes it.
     */
    private static int[] drawOffsets = new int[2];
    private static int[] cornerOffsetsX = {128, -128, 128, -128};
    private static int[] cornerOffsetsY = {-128, -128, 128, 128};
    private static final short[] DIR_SIGNS = {1, 1, -1, -1};
    public static GameObject focusActor2;
    private static int pendingCount;
    public static GameObject cameraTarget;
    private static int stepCount;
    private static int[] workBuffer;
    private static int rangeLeft;
    private static int rangeTop;
    private static int rangeRight;
    private static int rangeBottom;
    private static int rangeDepth;
    int[] bounds = new int[4];
    int[] bounds2 = new int[4];
    static int[] bounds3 = new int[4];
    private static int[] tmpBounds = new int[4];
    int[] attackBox = new int[4];
    int eventCount;
    int lastEventId = -1;
    int linkedId = -1;
    int targetId = -1;
    int eventValue;
    int triggerId = -1;
    int triggerValue;
    private static int[] bufferPool = new int[20];
    private static int poolSize = 0;
    /**
     * Counts the passes of the collision loop for the object currently being processed.
     */
    static int iterations = 0;
    public static GameObject cursor = null;
    public static int actionCount;
    // next links of the five object lists
    GameObject[] contacts = new GameObject[5];
    /**
     * Previous links of the five lists, kept in step with contacts by insertIntoList and
     * removeFromList.
     */
    private GameObject[] bucketPrev = new GameObject[5];
    /**
     * Records which lists this object is linked into, so removeFlagged unlinks only those.
     */
    private boolean[] inList = new boolean[5];
    int kind;
    int flags;
    private int flags2;
    /**
     * Per-kind working values: the orbit angle and centre for kind 53, and the phase and base Y
     * for kind 54.
     */
    int[] stateData;
    Layer animator;

    static void updateSprites(int i) {
        try {
            GameObject next;
            // The next link is read before the call, so the current object can unlink itself
            // without breaking the walk.
            for (GameObject current = GameObject.buckets[3]; current != null; current = next) {
                next = current.contacts[3];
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
            for (GameObject current = GameObject.buckets[3]; current != null; current = next) {
                next = current.contacts[3];
                // Only objects with bit 0x2000000 set (the bit activate sets) and bit 0x40000000
                // clear are processed.
                if ((current.flags & 0x40000000) == 0 && (current.flags & 0x2000000) != 0) {
                    if (current.timer < 10000) {
                        GameObject gameobject = current;
                        if (!current.hasFlag(2048)) {
                            int j = Drawable.baseSpeed;
                            // With flag 4096, animFrame is reset to the base speed and later used
                            // as the Y acceleration. Kind 1 gets five times that during a speed
                            // boost while running, kind 58 variant 6 gets two thirds, and kind 61
                            // on the listed tile maps gets half.
                            if (gameobject.hasFlag(4096)) {
                                switch (gameobject.kind) {
                                case 1:
                                    if (GameCanvas.isSpeedBoostActive() && Player.running)
                                        j *= 5;
                                    gameobject.clearFlags(8192);
                                    break;

                                case 58:
                                    if (gameobject.animator.variant == 6)
                                        j = (j << 1) / 3;
                                    break;

                                case 61:
                                    if (gameobject.animator.tileMap == GameCanvas.sprites[17] || gameobject.animator.tileMap == GameCanvas.sprites[26] || gameobject.animator.tileMap == GameCanvas.sprites[14] && gameobject.animator.variant == 7)
                                        j >>= 1;
                                    break;

                                default:
                                    break;
                                }
                                gameobject.animFrame = j;
                            }
                            if (gameobject.kind == 1)
                                GameCanvas.player.updatePosition();
                            else {
                                if (gameobject.ammo != 0) {
                                    gameobject.accelerateX(gameobject.ammo);
                                    // Displacement is speed times the frame factor plus a·t²/2,
                                    // with t in milliseconds scaled down by 1000 twice. For
                                    // example, ammo 100000 over 20 ms gives 100000·400/2/10⁶ = 20.
                                    gameobject.momentumX = GameCanvas.mulFixed(gameobject.speedX, GameCanvas.velocityX) + (gameobject.ammo * GameCanvas.elapsedMs * GameCanvas.elapsedMs >> 1) / 1000 / 1000;
                                } else
                                    gameobject.momentumX = GameCanvas.mulFixed(gameobject.speedX, GameCanvas.velocityX);
                                if (gameobject.animFrame != 0) {
                                    gameobject.accelerateY(gameobject.animFrame);
                                    // The same kinematic formula on the Y axis, with animFrame as
                                    // the acceleration.
                                    gameobject.facing = GameCanvas.mulFixed(gameobject.speedY, GameCanvas.velocityX) + (gameobject.animFrame * GameCanvas.elapsedMs * GameCanvas.elapsedMs >> 1) / 1000 / 1000;
                                } else
                                    gameobject.facing = GameCanvas.mulFixed(gameobject.speedY, GameCanvas.velocityX);
                            }
                            if (gameobject.kind == 53 || gameobject.kind == 54) {
                                GameObject gameobject1 = gameobject;
                                if (gameobject.kind == 53) {
                                    if (gameobject1.state != 300) {
                                        // The angle is first normalised into [0, fullAngle) and
                                        // then advanced by stats[8] per frame. k1 keeps the
                                        // pre-step angle so a crossing can be detected.
                                        while (gameobject1.stateData[0] < 0)
                                            gameobject1.stateData[0] += GameCanvas.fullAngle;
                                        gameobject1.stateData[0] %= GameCanvas.fullAngle;
                                        int k1 = gameobject1.stateData[0];
                                        gameobject1.stateData[0] += gameobject1.stats[8];
                                        // In state 299 the angle stops exactly at the parent's
                                        // limit when a step moves it from at or above the limit to
                                        // at or below it. The motion therefore snaps onto
                                        // Boss.limitA or Boss.limitB instead of overshooting.
                                        if (gameobject1.state == 299)
                                            if (gameobject1.parent.stateData[2] == Boss.limitA) {
                                                if (k1 >= Boss.limitA && gameobject1.stateData[0] <= Boss.limitA)
                                                    gameobject1.stateData[0] = Boss.limitA;
                                            } else
                                            if (gameobject1.parent.stateData[2] == Boss.limitB && k1 >= Boss.limitB && gameobject1.stateData[0] <= Boss.limitB)
                                                gameobject1.stateData[0] = Boss.limitB;
                                        short word0 = gameobject1.stats[7];
                                        // The radius is stats[7] converted to fixed point. The
                                        // centre is (stateData[1], stateData[2]).
                                        int k2 = word0 << 8;
                                        int l2 = gameobject1.stateData[0];
                                        int j4 = gameobject1.stateData[1];
                                        int k5 = gameobject1.stateData[2];
                                        // point on a circle of radius k2 around (j4, k5)
                                        drawOffsets[0] = j4 + GameCanvas.mulFixed(k2, GameCanvas.sinLookup(l2));
                                        drawOffsets[1] = k5 + GameCanvas.mulFixed(k2, GameCanvas.sinLookup(GameCanvas.angleAdjustment - l2));
                                        // The displacement is the gap between the orbit point and
                                        // the current position, so applyMotion lands the object on
                                        // the circle.
                                        gameobject1.momentumX = drawOffsets[0] - gameobject1.posX;
                                        gameobject1.facing = drawOffsets[1] - gameobject1.posY;
                                    }
                                } else
                                if (gameobject1.kind == 54) {
                                    int i2 = gameobject1.stateData[0];
                                    int l3 = 0;
                                    int i4;
                                    // A vertical bob with a 4100-unit period. The first 1600 units
                                    // trace half a cosine with amplitude factor 40, units
                                    // 1600–3600 trace half a cosine with factor 10, and the
                                    // remainder adds no offset.
                                    if ((i4 = i2 % 4100) < 1600)
                                        l3 = (-256 * 40 * GameCanvas.cosDegrees((180 * i4) / 1600)) >> 8;
                                    else
                                    if (i4 >= 1600 && i4 <= 3600)
                                        l3 = (256 * 10 * GameCanvas.cosDegrees((180 * (i4 - 1600)) / 2000)) >> 8;
                                    // The Y displacement moves the object to base Y plus the bob
                                    // offset.
                                    gameobject1.facing = (l3 + gameobject1.stateData[1]) - gameobject1.posY;
                                }
                            }
                            if (gameobject.hasFlag(256)) {
                                // With flag 256, the displacement also includes the difference
                                // between getOffsetX/getOffsetY, scaled into fixed point, and the
                                // stored offset.
                                gameobject.momentumX += (gameobject.getOffsetX() << 8) - gameobject.offsetX;
                                gameobject.facing += (gameobject.getOffsetY() << 8) - gameobject.offsetY;
                                (new StringBuffer()).append(gameobject.offsetX >> 8).append(", ").append(gameobject.getOffsetX());
                            }
                            gameobject.refreshBounds();
                        }
                    }
                    // 17408 is 0x4400, so the collision pass runs if either flag 0x4000 or flag
                    // 0x400 is set. It is skipped for objects with flag 2048 or a timer of 200 or
                    // more.
                    if (current.hasFlag(17408) && !current.hasFlag(2048) && current.timer < 200) {
                        // Bounds are copied to bounds3 and the state is saved before collisions
                        // run, giving the resolution step a pre-collision reference.
                        System.arraycopy(current.bounds2, 0, GameObject.bounds3, 0, current.bounds2.length);
                        current.saveState();
                        GameObject.iterations = 0;
                        boolean again;
                        // Damage and queued collision resolution repeat until
                        // resolveQueuedCollisions reports that nothing is left to redo.
                        do {
                            current.damageNearby();
                            again = current.resolveQueuedCollisions();
                            GameObject.iterations++;
                        } while (again);
                    }
                    // Motion stops at a timer of 10000, while update still runs for a timer of
                    // exactly 10000.
                    if (current.timer < 10000)
                        current.applyMotion();
                    if (current.timer < 10001)
                        current.update();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void updateAnimations(int i) {
        try {
            // Walks list 4 in its stored order, which is ascending draw priority, and renders each
            // object.
            for (GameObject current = GameObject.buckets[4]; current != null; current = current.contacts[4])
                current.render();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void updateAll() {
        try {
            // Empties all five lists in turn.
            for (int dx = 0; dx < 5; dx++)
                updateList(dx);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static void updateList(int i) {
        try {
            // Repeatedly unlinks the head until list i is empty. Each removal advances buckets[i]
            // to the next object.
            for (; GameObject.buckets[i] != null; GameObject.buckets[i].removeFromList(i));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static boolean isBefore(GameObject gameobject, GameObject collager, int dy) {
        try {
            // List 4 is ordered by draw priority and list 3 by timer. For any other list isBefore
            // always returns true, so new objects go to the tail.
            if (dy == 4) {
                if (gameobject.getDrawPriority() > collager.getDrawPriority())
                    return true;
                else
                    return false;
            }
            if (dy == 3) {
                if (gameobject.timer > collager.timer)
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

    static void insertIntoList(GameObject gameobject, int dy) {
        try {
            gameobject.inList[dy] = true;
            GameObject gameobject1 = null;
            GameObject gameobject2 = GameObject.buckets[dy];
            // Walks past nodes that sort before the new one, so the object goes in ahead of the
            // first node with an equal or greater key. Among equal keys the newest object comes
            // first.
            while (gameobject2 != null && isBefore(gameobject, gameobject2, dy)) {
                gameobject1 = gameobject2;
                gameobject2 = gameobject2.contacts[dy];
            }
            // The links are rewired on both sides. A null predecessor means the object becomes the
            // new head.
            gameobject.bucketPrev[dy] = gameobject1;
            gameobject.contacts[dy] = gameobject2;
            if (gameobject1 == null)
                GameObject.buckets[dy] = gameobject;
            else
                gameobject1.contacts[dy] = gameobject;
            if (gameobject2 != null)
                gameobject2.bucketPrev[dy] = gameobject;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void removeFromList(int dy) {
        try {
            // Removing the head has no predecessor, so the bucket head advances instead.
            if (bucketPrev[dy] != null)
                bucketPrev[dy].contacts[dy] = contacts[dy];
            else
                GameObject.buckets[dy] = contacts[dy];
            if (contacts[dy] != null)
                contacts[dy].bucketPrev[dy] = bucketPrev[dy];
            inList[dy] = false;
            // Clearing the links prevents stale neighbours from being reached if the object is
            // inserted again later.
            contacts[dy] = null;
            bucketPrev[dy] = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    final void removeFlagged() {
        try {
            for (int dx = 0; dx < inList.length; dx++)
                if (inList[dx])
                    removeFromList(dx);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static GameObject findById(int frameId, int i) {
        try {
            // Returns the first object in list 1 whose frame equals frameId, or null if none
            // matches. Parameter i is not read.
            for (GameObject gameobject = GameObject.buckets[1]; gameobject != null; gameobject = gameobject.contacts[1])
                if (gameobject.frame == frameId)
                    return gameobject;

            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public final void setup(int kind, short[] tableRow) {
        this.kind = kind;
        stats = tableRow;
        // Row layout used here: [1] is the frame, [2] and [3] are the pixel position, [4] and [5]
        // are the flag words, and [6] is an optional starting animation frame.
        frame = stats[1];
        posX = stats[2] << 8;
        posY = stats[3] << 8;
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
        int index = GameCanvas.lookupTableValue(kind, 0);
        if (index >= 0) {
            sprite = GameCanvas.sprites[index];
            // Sets the sprite's bit in a 64-bit mask. Java masks long shift counts to six bits.
            GameCanvas.lastClipTime |= 1L << index;
        }
        if (sprite != null) {
            animator = new Layer(sprite, GameCanvas.fixedToInt(posX), GameCanvas.fixedToInt(posY));
            // The low two bits of the flag word give the layer's flip value.
            animator.flip = stats[4] & 3;
            if (stats.length > 6 && animator != null)
                animator.setFrame(stats[6], -1);
        }
        return sprite;
    }

    final void finish(boolean flag) {
        // An active object fires event 7 and leaves list 3. Kind 51, and kind 5 with stats[8]
        // equal to 0 or 2, stay listed.
        if ((flags & 0x2000000) != 0) {
            onEvent(this, 7, 0, 0, 0);
            if ((kind != 5 || stats[8] != 2 && stats[8] != 0 || (flags & 0x2000000) == 0) && kind != 51)
                removeFromList(3);
        }
        if (flag) {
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

    private void updateOrbit() {
        // posX is scaled by 220/500 and offset by 160 to form an angle in degrees.
        int screenX = (220 * posX) / 500;
        int l = 160 + GameCanvas.fixedToInt(screenX);
        int i = GameCanvas.fixedToInt(posY - GameCanvas.viewBounds[1]);
        // The radius grows with the square of the distance below viewBounds[1]. For example, 320
        // gives 110 and 160 gives 27.
        int j = (110 * i * i) / 320 / 320;
        int k = j * GameCanvas.sinDegrees(l);
        int i1 = j * GameCanvas.cosDegrees(l);
        // Polar coordinates around the point (120, 140). Y is subtracted so that a positive cosine
        // points up.
        animator.x = 120 + GameCanvas.fixedToInt(k);
        animator.y = 140 - GameCanvas.fixedToInt(i1);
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

    public final void setPosition(int j, int k) {
        posX = j;
        posY = k;
    }

    public final void attachTo(GameObject gameobject, boolean flag, boolean flag1) {
        // Places the object on the other object's bounds[3] edge. With flag set, it is raised by
        // its own bounds[1] and centred horizontally on the midpoint of its bounds[0] and
        // bounds[2]. flag1 is not read.
        int dy = gameobject.bounds[3];
        if (flag)
            dy -= bounds[1];
        posX = gameobject.posX + (bounds[0] + bounds[2] >> 1);
        posY = gameobject.posY + dy;
    }

    final void activate() {
        // Runs only if neither bit 0x2000000 (active) nor bit 0x8000000 is set, so calling it
        // twice does not insert the object twice.
        if ((flags & 0xa000000) == 0) {
            flags |= 0x2000000;
            // Clears the bit that finish(true) sets, then links the object into list 3 in timer
            // order.
            flags &= 0xfbffffff;
            insertIntoList(this, 3);
            if ((flags & 0x400) != 0 && (this instanceof GameObject))
                flags &= 0xffffffdf;
            // Event 6 fires after the object is listed and flagged active.
            onEvent(this, 6, 0, 0, 0);
        }
    }
}
