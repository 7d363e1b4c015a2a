import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas: runs the frame loop on its own thread, samples the keys once a frame, loads
 * the game data and the levels from src/main/resources/data, builds the level's objects, moves the
 * camera, draws the level, and switches between play, the message box, the death restart, the
 * next level and the end of the game. Everything the objects ask of it is static.
 */
class GameCanvas extends Canvas implements Runnable {

    // ── Lifecycle and flow ──────────────────────────────────────────
    static MIDlet midlet;
    static Display display;
    /** -1 tells the loop that the MIDlet is being destroyed. */
    static int errorCode;
    static boolean loaded;
    static int loadPhase;
    static int nextState;
    static boolean levelExitRequested;
    static boolean paused;
    static boolean debugMode;
    /** The level number; a level with no data file ends the game. */
    static int level = 1;
    /** The state the level was (re)loaded for: 17 keeps the player's values, 15 all but the lives. */
    static int stage;
    static int difficulty = 1;
    /** Screen asked for by showScreen, handled after the frame; -1 none. */
    private static int pendingScreen = -1;
    /** Screen on show: 0 play, 26 message box, 4 end of the game, 15 game over. */
    static int screen;
    private Thread thread;
    private static boolean running;

    // ── Time and input ──────────────────────────────────────────────
    static int elapsedMs;
    /** The frame time in 8.8 fixed seconds. */
    static int frameTime;
    static int frameCounter;
    private static long lastTime;
    private static int keysHeld;
    private static int keysLatched;
    private static int keysNow;
    private static int keysBefore;

    // ── Math ────────────────────────────────────────────────────────
    static int fullAngle = 256;
    static int angleScale = 256;
    static int halfAngle = 128;
    /** A quarter turn. */
    static int quarterAngle = 64;
    static int threeQuarterAngle = 192;
    static int angleOffset = 256;
    static int intersectX;
    static int intersectY;
    static Random random = new Random();
    private static int[] cosTable = new int[fullAngle];

    // ── Camera ──────────────────────────────────────────────────────
    static GameObject followTarget;
    static GameObject focusTarget;
    static int cameraMode = 2;
    static boolean cameraLocked;
    static int[] viewBounds = new int[4];
    static int cameraX;
    static int cameraY;
    static int scrollX;
    static int scrollY;
    static int shakeAmount;
    private static int shakePower;
    private static int shakeTime;
    /** The camera's last vertical move, px: the player's steering band is tested against cameraY + cameraMoveY. */
    static int cameraMoveY;
    /** Px the player has steered down (up, negative) in blocked play; the camera leaves them out. */
    static int steerOffset;
    /** The level's width and height in px. */
    static int levelWidth;
    static int levelHeight;
    /** The view's left and top in px, where the boss's waves start. */
    static int viewLeft;
    static int viewTop;

    // ── Objects ─────────────────────────────────────────────────────
    static Player player;
    static GameObject altPlayer;
    static GameObject altPartner;
    static GameObject focusActor;
    static GameObject currentRoom;
    static boolean roomChanged;
    static GameObject[] actors = new GameObject[64];
    static int actorCount;
    /** Objects built from the level's rows, in row order: the checkpoint record follows it. */
    private static int levelObjectCount;
    private static int nextKey = 1000;
    static int bitsDecoded;
    static int damageUnit = 1;

    // ── Level and tables ────────────────────────────────────────────
    static Sprite[] sprites = new Sprite[64];
    static long spriteSetsUsed;
    private static int[] kindSprites = new int[128];
    static int[][][] actionTables = new int[32][][];
    static int[][] shapePoints;
    static int[] shapeTypes;
    static int[][] segmentAngles;
    static int waterLevel = -1;
    static int[] scoreData = new int[4];
    static int targetY = -1;
    /** Mode bits of the level: 1 blocked, 2 speed boost, 4 special, 8 muted, 16 protected, 32 low recoil. */
    private static int modes;
    private static int[][] tiles;
    /** The checkpoint's object records, kept for the restart after a death. */
    private static byte[] checkpoint;
    private static int checkpointLevel = -1;

    // ── Drawing ─────────────────────────────────────────────────────
    static Graphics graphics;
    private static ScreenGraphics screenGraphics = new ScreenGraphics();
    static boolean highRes;
    static int[] scaledSize = new int[2];
    static int[] scaledPixels = new int[240 * 320];

    // ── Text ────────────────────────────────────────────────────────
    static String[] strings = new String[0];
    static TextFont[] fonts = new TextFont[2];
    static int[] textLayout;
    static String creditsText;
    static int creditsY;
    static int scrollLimit;
    static int messageId;

    // ── Sound ───────────────────────────────────────────────────────
    static int delayedSoundTimer;
    static boolean delayedSoundPending;
    private static int[] soundQueue = new int[16];
    private static int soundCount;
    private static int track = -1;

    static {
        for (int a = 0; a < fullAngle; a++)
            cosTable[a] = (int) Math.floor(Math.cos(a * Math.PI / halfAngle) * 256 + 0.5);
    }

    GameCanvas(GloftEWJI midlet, Display display) {
        GameCanvas.midlet = midlet;
        GameCanvas.display = display;
    }

    /** Runs on the first startApp: the screen, the game data, the saved progress and the level. */
    void initGame() {
        setFullScreenMode(true);
        display.setCurrent(this);
        ScreenInit.setupScreen();
        fonts[0] = new TextFont();
        fonts[1] = new TextFont();
        difficulty = propertyValue("Difficulty", 1);
        debugMode = propertyValue("Debug-Mode", 0) == 1;
        damageUnit = difficulty;
        loadData();
        stage = 0;
        level = 1;
        if (readProgress()) {
            stage = 15;
        }
        loadLevel();
    }

    void onResume() {
        if (thread == null) {
            running = true;
            lastTime = System.currentTimeMillis();
            thread = new Thread(this);
            thread.start();
        }
    }

    void onPause() {
        running = false;
        thread = null;
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (running && thread == me && errorCode != -1) {
            long start = System.currentTimeMillis();
            step((int) (start - lastTime));
            lastTime = start;
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - start;
            try {
                Thread.sleep(Math.max(5, 50 - spent));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame of the game: time, keys, objects, sounds, camera, then the screen asked for. */
    static void step(int ms) {
        elapsedMs = Math.max(1, Math.min(ms, 50));
        frameTime = elapsedMs * 256 / 1000;
        frameCounter++;
        keysBefore = keysNow;
        keysNow = keysHeld | keysLatched;
        keysLatched = 0;
        if (screen != 0) {
            // Any key closes the message box; the other screens start the game again.
            if ((keysNow & ~keysBefore) != 0) {
                if (screen == 26) {
                    screen = 0;
                } else {
                    screen = 0;
                    level = 1;
                    stage = 0;
                    deleteProgress();
                    loadLevel();
                }
            }
            return;
        }
        GameObject.updateActors(0);
        GameObject.updateSprites(0);
        playQueuedSounds();
        if (focusTarget == null && !cameraLocked)
            updateCameraTarget();
        updateCamera();
        if (pendingScreen != -1) {
            int n = pendingScreen;
            pendingScreen = -1;
            changeScreen(n);
        }
    }

    // ── Flow ────────────────────────────────────────────────────────

    /** Asks for screen n; it is switched to after the frame, outside the objects' loop. */
    static void showScreen(int n) {
        if (n == 26) {
            // The message box stops the game at once, until a key closes it.
            screen = 26;
            return;
        }
        pendingScreen = n;
    }

    private static void changeScreen(int n) {
        switch (n) {
        case 15:
            // Death: a life is lost, and the level starts again from the last checkpoint.
            Player.lives--;
            if (Player.lives <= 0) {
                deleteProgress();
                screen = 15;
                return;
            }
            stage = 15;
            loadLevel();
            // The saved record keeps the lives on show, so that a new start resumes with them.
            try {
                RecordStore rs = RecordStore.openRecordStore("progress", false);
                byte[] record = rs.getRecord(1);
                writeInt(record, 8, Player.lives);
                rs.setRecord(1, record, 0, record.length);
                rs.closeRecordStore();
            } catch (Exception e) {
            }
            break;
        case 19:
            // Level exit: the next level keeps the player's values, and a new start begins there.
            levelExitRequested = false;
            level++;
            stage = 17;
            if (loadLevel()) {
                writeProgress(0);
            } else {
                deleteProgress();
                screen = 4;
            }
            break;
        case 4:
            deleteProgress();
            screen = 4;
            break;
        default:
            break;
        }
    }

    static boolean checkCheat() {
        // Key 0 finishes the level, in debug mode only.
        return debugMode && isKeyJustPressed(0);
    }

    // ── Input ───────────────────────────────────────────────────────

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keysHeld |= bit;
        keysLatched |= bit;
    }

    protected void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    /** Maps a MIDP key code to the bit of the game's key number. */
    private int keyBit(int keyCode) {
        int n = -1;
        switch (keyCode) {
        case KEY_NUM2: n = 1; break;
        case KEY_NUM8: n = 2; break;
        case KEY_NUM4: n = 3; break;
        case KEY_NUM6: n = 4; break;
        case KEY_NUM5: n = 5; break;
        case KEY_NUM1: n = 7; break;
        case KEY_NUM3: n = 9; break;
        case KEY_NUM7: n = 13; break;
        case KEY_NUM9: n = 15; break;
        case KEY_STAR: n = 16; break;
        case KEY_POUND: n = 17; break;
        case KEY_NUM0: n = 0; break;
        default:
            int action = 0;
            try {
                action = getGameAction(keyCode);
            } catch (Exception e) {
            }
            switch (action) {
            case UP: n = 1; break;
            case DOWN: n = 2; break;
            case LEFT: n = 3; break;
            case RIGHT: n = 4; break;
            case FIRE: n = 5; break;
            default: break;
            }
        }
        return n < 0 ? 0 : 1 << n;
    }

    static boolean isKeyDown(int key) {
        return (keysNow & (1 << key)) != 0;
    }

    static boolean isKeyUp(int key) {
        return !isKeyDown(key);
    }

    static boolean isKeyJustPressed(int key) {
        return isKeyDown(key) && (keysBefore & (1 << key)) == 0;
    }

    static boolean isKeyJustReleased(int key) {
        return !isKeyDown(key) && (keysBefore & (1 << key)) != 0;
    }

    /** Up, or one of the up diagonals, is held. */
    static boolean isUpHeld() {
        return isKeyDown(1) || isKeyDown(7) || isKeyDown(9);
    }

    // ── Modes ───────────────────────────────────────────────────────

    static boolean isBlocked() {
        return (modes & 1) != 0;
    }

    static boolean isSpeedBoostActive() {
        return (modes & 2) != 0;
    }

    static boolean isSpecialMode() {
        return (modes & 4) != 0;
    }

    static boolean isMuted() {
        return (modes & 8) != 0;
    }

    static boolean isProtected() {
        return (modes & 16) != 0;
    }

    static boolean isLowRecoil() {
        return (modes & 32) != 0;
    }

    static boolean hasWater() {
        return waterLevel >= 0;
    }

    // ── Math ────────────────────────────────────────────────────────

    static int fixedToInt(int v) {
        return v >> Updatable.scaleShift;
    }

    static int mulFixed(int a, int b) {
        return (int) ((long) a * b >> Updatable.scaleShift);
    }

    /**
     * 256 is 1.0. The x part of a heading; cosLookup(quarterAngle - a) is its y part, so that
     * atan2Lookup(cosLookup(a), cosLookup(quarterAngle - a)) gives a again.
     */
    static int cosLookup(int angle) {
        return cosTable[angle & 255];
    }

    static int tangentLookup(int angle) {
        int c = cosLookup(angle);
        int s = cosLookup(quarterAngle - angle);
        if (c == 0)
            return s > 0 ? 0x7fff : -0x7fff;
        return (s << Updatable.scaleShift) / c;
    }

    /** Angle 0..255 of the vector (x, y): 0 along +x, 64 along +y. */
    static int atan2Lookup(int x, int y) {
        if (x == 0 && y == 0)
            return 0;
        int a = (int) Math.floor(Math.atan2(y, x) * halfAngle / Math.PI + 0.5);
        return a & 255;
    }

    static int sinDegrees(int deg) {
        return (int) Math.floor(Math.sin(deg * Math.PI / 180) * 256 + 0.5);
    }

    static int cosDegrees(int deg) {
        return (int) Math.floor(Math.cos(deg * Math.PI / 180) * 256 + 0.5);
    }

    /** Both ends included. */
    static int randomRange(int lo, int hi) {
        if (hi < lo)
            return lo;
        return lo + (random.nextInt() & 0x7fffffff) % (hi - lo + 1);
    }

    static boolean isBetween(int a, int b, int v) {
        return a <= b ? v >= a && v <= b : v >= b && v <= a;
    }

    static boolean overlaps(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return l1 <= r2 && l2 <= r1 && t1 <= b2 && t2 <= b1;
    }

    static boolean sameSign(int a, int b) {
        return a > 0 && b > 0 || a < 0 && b < 0;
    }

    /**
     * Returns 1 when segment (x1,y1)-(x2,y2) crosses segment (x3,y3)-(x4,y4), and leaves the
     * crossing point in intersectX and intersectY; 0 otherwise.
     */
    static int segmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        long dx1 = x2 - x1, dy1 = y2 - y1, dx2 = x4 - x3, dy2 = y4 - y3;
        long d = dx1 * dy2 - dy1 * dx2;
        if (d == 0)
            return 0;
        long t = (x3 - x1) * dy2 - (y3 - y1) * dx2;
        long u = (x3 - x1) * dy1 - (y3 - y1) * dx1;
        if (d < 0) {
            d = -d;
            t = -t;
            u = -u;
        }
        if (t < 0 || t > d || u < 0 || u > d)
            return 0;
        intersectX = x1 + (int) (dx1 * t / d);
        intersectY = y1 + (int) (dy1 * t / d);
        return 1;
    }

    // ── Camera ──────────────────────────────────────────────────────

    static void setFollowTarget(GameObject o, boolean b) {
        followTarget = o;
    }

    /** Puts the scroll on the followed object (or the piloted vehicle), inside the map. */
    static void updateCameraTarget() {
        GameObject target = focusActor != null ? focusActor : followTarget;
        if (target == null)
            return;
        scrollX = fixedToInt(target.posX) - 120;
        // In blocked play the view follows the player's course less its steering (steerOffset),
        // which keeps the course in the middle of the steering band, 135 px below the camera.
        scrollY = fixedToInt(target.posY) - (isBlocked() ? 135 + steerOffset : 200);
    }

    /** The camera takes the scroll, kept inside the map, and the view box follows it. */
    static void updateCamera() {
        if (!cameraLocked) {
            scrollX = Math.max(0, Math.min(scrollX, levelWidth - 240));
            scrollY = Math.max(0, Math.min(scrollY, levelHeight - 320));
            cameraX = scrollX;
            cameraMoveY = scrollY - cameraY;
            cameraY = scrollY;
        }
        viewLeft = cameraX;
        viewTop = cameraY;
        viewBounds[0] = cameraX << Updatable.scaleShift;
        viewBounds[1] = cameraY << Updatable.scaleShift;
        viewBounds[2] = (cameraX + 240) << Updatable.scaleShift;
        viewBounds[3] = (cameraY + 320) << Updatable.scaleShift;
        if (shakePower > 0) {
            shakeAmount = (frameCounter & 1) == 0 ? shakePower : -shakePower;
            if (shakeTime > 0)
                shakeTime -= elapsedMs;
            else
                shakePower--;
        } else {
            shakeAmount = 0;
        }
    }

    /** Shakes the screen by amplitude px for duration ms, then dies down a pixel a frame. */
    static void startShake(int amplitude, int duration) {
        shakePower = amplitude;
        shakeTime = duration;
    }

    // ── Objects ─────────────────────────────────────────────────────

    /** Builds one object from its stats row through its class's factory. */
    private static GameObject build(short[] row) {
        int kind = row[0];
        GameObject o;
        if (kind == 1) {
            o = Player.create(kind, 0, row);
            player = (Player) o;
        } else if (kind == 36) {
            o = Ship.create(kind, 0, row);
        } else {
            o = GameObject.create(kind, 0, row);
        }
        addActor(o);
        return o;
    }

    private static void addActor(GameObject o) {
        if (actorCount == actors.length) {
            GameObject[] larger = new GameObject[actorCount * 2];
            System.arraycopy(actors, 0, larger, 0, actorCount);
            actors = larger;
        }
        actors[actorCount++] = o;
    }

    /** A new object at fixed-point x, y with sprite set spriteSet (-1 none); it starts active. */
    static GameObject createActor(int kind, int spriteSet, int x, int y) {
        GameObject o = build(runtimeRow(kind, x, y, 6));
        // Objects made at run time have no stats row of their own.
        o.stats = null;
        o.animator = spriteSet < 0 || sprites[spriteSet] == null ? null
                : new Layer(sprites[spriteSet], fixedToInt(x) - cameraX, fixedToInt(y) - cameraY);
        // Like a level row's stats[6], animation 0 plays from the start: initState takes boxes from it.
        if (o.animator != null)
            o.animator.setAnim(0, -1);
        o.initState();
        return start(o, x, y);
    }

    /** A kind-24 object whose row holds the five values from stats[7] on; the caller starts it. */
    static GameObject createBlast(int x, int y, int stat7, int stat8, int stat9, int stat10, int stat11) {
        short[] row = runtimeRow(24, x, y, 12);
        row[7] = (short) stat7;
        row[8] = (short) stat8;
        row[9] = (short) stat9;
        row[10] = (short) stat10;
        row[11] = (short) stat11;
        return start(build(row), x, y);
    }

    private static short[] runtimeRow(int kind, int x, int y, int length) {
        if (++nextKey > 30000)
            nextKey = 1000;
        short[] row = new short[length];
        row[0] = (short) kind;
        row[1] = (short) nextKey;
        row[2] = (short) (x >> Updatable.scaleShift);
        row[3] = (short) (y >> Updatable.scaleShift);
        return row;
    }

    /** A run-time object goes at its exact position, active and drawn, and is removed when finished. */
    private static GameObject start(GameObject o, int x, int y) {
        o.setPosition(x, y);
        o.flags |= 0x80000000;
        o.activate();
        GameObject.insertIntoList(o, 4);
        return o;
    }

    static GameObject findObjectByKey(int key) {
        for (int i = 0; i < actorCount; i++)
            if (actors[i].key == key)
                return actors[i];
        return null;
    }

    static void removeObject(GameObject o) {
        o.removeFromAllLists();
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] == o) {
                System.arraycopy(actors, i + 1, actors, i, actorCount - i - 1);
                actors[--actorCount] = null;
                return;
            }
        }
    }

    /** Switch action 0: the object of that key starts. */
    static void getActorAndRun(int key) {
        GameObject o = findObjectByKey(key);
        if (o != null)
            o.activate();
    }

    /** The other switch actions: the object stops, and with action 2 it is finished for good. */
    static GameObject getActorAndRelease(int key, boolean isAction2) {
        GameObject o = findObjectByKey(key);
        if (o != null)
            o.finish(isAction2);
        return o;
    }

    /** After a warp: the current room is the active kind-11 room that holds the player. */
    static void refreshRoom() {
        roomChanged = false;
        for (int i = 0; i < actorCount; i++) {
            GameObject o = actors[i];
            if (o.kind == 11 && (o.flags & 0x2000000) != 0 && player != null
                    && GameObject.pointInBox(player.posX, player.posY, o.sweptBounds)) {
                currentRoom = o;
                return;
            }
        }
    }

    // ── Data ────────────────────────────────────────────────────────

    /** Lines of a data file as rows of tokens, comments and blank lines left out; null if none. */
    static Vector readLines(String name) {
        InputStream in = GameCanvas.class.getResourceAsStream(name);
        if (in == null)
            return null;
        Vector lines = new Vector();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
                bytes.write(buf, 0, n);
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0)
                    end = text.length();
                String line = text.substring(start, end);
                start = end + 1;
                int hash = line.indexOf('#');
                if (hash >= 0)
                    line = line.substring(0, hash);
                Vector tokens = new Vector();
                int i = 0;
                while (i < line.length()) {
                    while (i < line.length() && line.charAt(i) <= ' ')
                        i++;
                    int j = i;
                    while (j < line.length() && line.charAt(j) > ' ')
                        j++;
                    if (j > i)
                        tokens.addElement(line.substring(i, j));
                    i = j;
                }
                if (tokens.size() > 0) {
                    String[] row = new String[tokens.size()];
                    tokens.copyInto(row);
                    lines.addElement(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    static int parse(String s) {
        if (s.startsWith("0x"))
            return (int) Long.parseLong(s.substring(2), 16);
        return Integer.parseInt(s);
    }

    private static int[] ints(String[] row, int from) {
        int[] v = new int[row.length - from];
        for (int i = 0; i < v.length; i++)
            v[i] = parse(row[from + i]);
        return v;
    }

    /** The per-kind table, the action tables, the sprite sets and the strings. */
    static void loadData() {
        for (int k = 0; k < kindSprites.length; k++)
            kindSprites[k] = -1;
        Vector lines = readLines("/data/kinds.txt");
        for (int i = 0; lines != null && i < lines.size(); i++) {
            int[] v = ints((String[]) lines.elementAt(i), 0);
            kindSprites[v[0]] = v[1];
        }
        Vector[] sets = readSets("/data/actions.txt", actionTables.length);
        for (int n = 0; n < sets.length; n++) {
            if (sets[n] == null)
                continue;
            actionTables[n] = new int[sets[n].size()][];
            for (int i = 0; i < sets[n].size(); i++)
                actionTables[n][i] = ints((String[]) sets[n].elementAt(i), 0);
        }
        sets = readSets("/data/sprites.txt", sprites.length);
        for (int n = 0; n < sets.length; n++)
            sprites[n] = sets[n] == null ? null : Sprite.load(sets[n]);
        lines = readLines("/data/strings.txt");
        int max = -1;
        for (int i = 0; lines != null && i < lines.size(); i++)
            max = Math.max(max, parse(((String[]) lines.elementAt(i))[0]));
        strings = new String[max + 1];
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String[] row = (String[]) lines.elementAt(i);
            StringBuffer s = new StringBuffer();
            for (int j = 1; j < row.length; j++)
                s.append(j > 1 ? " " : "").append(row[j]);
            strings[parse(row[0])] = s.toString();
        }
    }

    /** The lines of a file of `set N` sections, by N; null for a set the file does not hold. */
    private static Vector[] readSets(String name, int count) {
        Vector[] sets = new Vector[count];
        Vector lines = readLines(name);
        Vector current = null;
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String[] row = (String[]) lines.elementAt(i);
            if (row[0].equals("set"))
                current = sets[parse(row[1])] = new Vector();
            else if (current != null)
                current.addElement(row);
        }
        return sets;
    }

    static int spriteSetOfKind(int kind, int col) {
        return kindSprites[kind];
    }

    /**
     * Loads level `level` for `stage`: its map, shapes and objects, then the checkpoint's records
     * when the player restarts on this level. False when the level has no data.
     */
    static boolean loadLevel() {
        Vector lines = readLines("/data/level" + level + ".txt");
        if (lines == null)
            return false;
        GameObject.clearLists();
        for (int i = 0; i < actorCount; i++)
            actors[i] = null;
        actorCount = 0;
        player = null;
        followTarget = focusTarget = focusActor = currentRoom = null;
        cameraLocked = paused = levelExitRequested = false;
        // Shared references to the old level's effects and launches go with it: a warp, a shot or
        // a launch still marked as running would never start again.
        GameObject.warpEffect = null;
        GameObject.launchActive = false;
        Player.shotSprite = Player.effectSprite = null;
        cameraMode = 2;
        modes = steerOffset = 0;
        waterLevel = -1;
        tiles = new int[0][];
        soundCount = 0;
        Vector shapes = new Vector();
        Vector rows = new Vector();
        int shapeCount = 0;
        for (int i = 0; i < lines.size(); i++) {
            String[] row = (String[]) lines.elementAt(i);
            String word = row[0];
            if (word.equals("map")) {
                levelWidth = parse(row[1]);
                levelHeight = parse(row[2]);
            } else if (word.equals("water")) {
                waterLevel = parse(row[1]);
            } else if (word.equals("modes")) {
                modes = parse(row[1]);
            } else if (word.equals("tiles")) {
                tiles = new int[parse(row[2])][];
            } else if (word.equals("row")) {
                for (int r = 0; r < tiles.length; r++)
                    if (tiles[r] == null) {
                        tiles[r] = ints(row, 1);
                        break;
                    }
            } else if (word.equals("shape")) {
                shapes.addElement(row);
                shapeCount = Math.max(shapeCount, parse(row[1]) + 1);
            } else if (word.equals("obj")) {
                rows.addElement(row);
            }
        }
        shapePoints = new int[shapeCount][];
        shapeTypes = new int[shapeCount];
        segmentAngles = new int[shapeCount][];
        for (int i = 0; i < shapeCount; i++) {
            shapePoints[i] = new int[0];
            segmentAngles[i] = new int[0];
        }
        for (int i = 0; i < shapes.size(); i++) {
            String[] row = (String[]) shapes.elementAt(i);
            int index = parse(row[1]);
            shapeTypes[index] = parse(row[2]);
            int[] points = ints(row, 3);
            int[] deltas = new int[Math.max(0, points.length / 2 - 1)];
            for (int p = 0; p < points.length; p++)
                points[p] <<= Updatable.scaleShift;
            for (int s = 0; s < deltas.length; s++)
                deltas[s] = atan2Lookup(points[2 * s + 2] - points[2 * s], points[2 * s + 3] - points[2 * s + 1]);
            shapePoints[index] = points;
            segmentAngles[index] = deltas;
        }
        // As with the player's values, the score goes on after a death or into the next level.
        if (stage != 15 && stage != 17)
            scoreData[3] = 0;
        boolean restore = checkpoint != null && checkpointLevel == level;
        for (int i = 0; i < rows.size(); i++) {
            int[] v = ints((String[]) rows.elementAt(i), 1);
            short[] stats = new short[v.length];
            for (int j = 0; j < v.length; j++)
                stats[j] = (short) v[j];
            GameObject o = build(stats);
            o.initState();
            GameObject.insertIntoList(o, 4);
        }
        levelObjectCount = actorCount;
        if (restore) {
            int pos = 0;
            for (int i = 0; i < levelObjectCount; i++)
                pos = actors[i].deserialize(checkpoint, pos);
        } else {
            for (int i = 0; i < levelObjectCount; i++)
                if ((actors[i].stats[4] & 0x40) == 0)
                    actors[i].activate();
        }
        refreshRoom();
        updateCameraTarget();
        updateCamera();
        cameraMoveY = 0;
        return true;
    }

    // ── Save ────────────────────────────────────────────────────────

    /** The checkpoint: the level's object records, kept for a restart and saved with the level. */
    static void writeProgress(int id) {
        // The record: level, checkpoint id, lives, length, then the objects' records.
        byte[] record = new byte[16 + levelObjectCount * 20];
        int pos = 16;
        for (int i = 0; i < levelObjectCount; i++)
            pos = actors[i].serialize(record, pos);
        writeInt(record, 0, level);
        writeInt(record, 4, id);
        writeInt(record, 8, Player.lives);
        writeInt(record, 12, pos - 16);
        checkpoint = new byte[pos - 16];
        System.arraycopy(record, 16, checkpoint, 0, pos - 16);
        checkpointLevel = level;
        try {
            RecordStore rs = RecordStore.openRecordStore("progress", true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(record, 0, pos);
            else
                rs.setRecord(1, record, 0, pos);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the saved level, lives and checkpoint back; false when nothing was saved. */
    private static boolean readProgress() {
        try {
            RecordStore rs = RecordStore.openRecordStore("progress", true);
            byte[] record = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            if (record == null || record.length < 16)
                return false;
            level = readInt(record, 0);
            Player.lives = readInt(record, 8);
            int length = readInt(record, 12);
            checkpoint = new byte[length];
            System.arraycopy(record, 16, checkpoint, 0, length);
            checkpointLevel = level;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void deleteProgress() {
        checkpoint = null;
        checkpointLevel = -1;
        try {
            RecordStore.deleteRecordStore("progress");
        } catch (Exception e) {
        }
    }

    static void writeInt(byte[] b, int pos, int v) {
        b[pos] = (byte) (v >> 24);
        b[pos + 1] = (byte) (v >> 16);
        b[pos + 2] = (byte) (v >> 8);
        b[pos + 3] = (byte) v;
    }

    static void writeShort(byte[] b, int pos, short v) {
        b[pos] = (byte) (v >> 8);
        b[pos + 1] = (byte) v;
    }

    static int readInt(byte[] b, int pos) {
        return (b[pos] << 24) | ((b[pos + 1] & 255) << 16) | ((b[pos + 2] & 255) << 8) | (b[pos + 3] & 255);
    }

    static short readShort(byte[] b, int pos) {
        return (short) ((b[pos] << 8) | (b[pos + 1] & 255));
    }

    private static int propertyValue(String name, int fallback) {
        try {
            return Integer.parseInt(midlet.getAppProperty(name).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // ── Drawing ─────────────────────────────────────────────────────

    protected void paint(Graphics g) {
        screenGraphics.target = g;
        graphics = screenGraphics;
        g = screenGraphics;
        setClipRect(0, 0, 240, 320);
        g.setColor(0x203048);
        g.fillRect(0, 0, 240, 320);
        if (tiles != null) {
            for (int y = cameraY - cameraY % 20; y < cameraY + 320; y += 20)
                for (int x = cameraX - cameraX % 20; x < cameraX + 240; x += 20)
                    if (tileIndexAt(x, y) > 0)
                        drawTile(g, 1, x, y);
        }
        GameObject.renderAll(0);
        drawStatus(g);
        if (screen != 0)
            drawScreen(g);
    }

    private static void drawStatus(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 14);
        if (player != null) {
            g.setColor(0xd02020);
            g.fillRect(2, 3, Math.max(0, player.energy) * 60 / Math.max(1, player.maxEnergy), 8);
            g.setColor(0xffffff);
            g.drawRect(2, 3, 60, 8);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        g.drawString("x" + Player.lives, 70, 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + scoreData[3], 238, 1, Graphics.TOP | Graphics.RIGHT);
    }

    private static void drawScreen(Graphics g) {
        String text = screen == 26 ? getString(messageId) : screen == 15 ? getString(1) : getString(2);
        g.setColor(0x000000);
        g.fillRect(10, 110, 220, 100);
        g.setColor(0xffffff);
        g.drawRect(10, 110, 220, 100);
        fonts[1].setStyle(0);
        int[] layout = fonts[1].layoutText(text, 200);
        fonts[1].drawText(g, text, layout, 120, 120, 0, 5, Graphics.HCENTER | Graphics.TOP, -1);
    }

    static void setClipRect(int x, int y, int w, int h) {
        if (graphics != null)
            graphics.setClip(x, y, w, h);
    }

    /** The background tile at world pixel px, py: 0 is empty. */
    static int tileIndexAt(int px, int py) {
        int r = py / 20, c = px / 20;
        if (tiles == null || py < 0 || px < 0 || r >= tiles.length || tiles[r] == null || c >= tiles[r].length)
            return 0;
        return tiles[r][c];
    }

    /** Draws the tile at world pixel x, y; layer 1 is the ground, 2 and 3 the parts drawn over. */
    static void drawTile(Graphics g, int layer, int x, int y) {
        int tile = tileIndexAt(x, y);
        if (tile <= 0)
            return;
        int sx = x - x % 20 - cameraX, sy = y - y % 20 - cameraY - shakeAmount;
        int color = 0x405060 + tile * 0x0c0804;
        g.setColor(layer == 1 ? color : (color & 0xfefefe) >> 1);
        if (layer == 3)
            g.drawRect(sx, sy, 19, 19);
        else
            g.fillRect(sx, sy, 20, 20);
    }

    static void drawRgbPixels(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha, boolean b, int i) {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }

    /**
     * Turns a w x h ARGB picture back by angle (anticlockwise on the screen) about pivotX, pivotY
     * into a square that holds all of it; out gets the offset of the turned picture from the
     * unturned one (the pivot keeps its place), the stride and the height to draw the result with.
     */
    static int[] rotateImage(int[] argb, int w, int h, int pivotX, int pivotY, int angle, int[] out) {
        int r = Math.abs(pivotX) + Math.abs(pivotY) + w + h, size = 2 * r;
        int[] result = new int[size * size];
        int c = cosLookup(angle), s = cosLookup(quarterAngle - angle);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = x - r, dy = y - r;
                int sx = pivotX + ((dx * c - dy * s) >> Updatable.scaleShift);
                int sy = pivotY + ((dy * c + dx * s) >> Updatable.scaleShift);
                if (sx >= 0 && sy >= 0 && sx < w && sy < h)
                    result[y * size + x] = argb[sy * w + sx];
            }
        }
        out[0] = pivotX - r;
        out[1] = pivotY - r;
        out[2] = size;
        out[3] = size;
        return result;
    }

    /** Draws a frame scaled by zoom/256 into scaledPixels; scaledSize gets its size. */
    static void renderScaledSprite(int kind, Sprite s, int anim, int frame, int x, int y, int flags, int zoom) {
        int[] box = new int[4];
        s.frameRect(anim, frame, 0, box, flags);
        int w = box[2] * zoom >> Updatable.scaleShift, h = box[3] * zoom >> Updatable.scaleShift;
        if (w * h > scaledPixels.length)
            w = h = 0;
        scaledSize[0] = w;
        scaledSize[1] = h;
        for (int i = 0; i < w * h; i++)
            scaledPixels[i] = 0xff808080;
    }

    // ── Text ────────────────────────────────────────────────────────

    static String getString(int id) {
        return id >= 0 && id < strings.length && strings[id] != null ? strings[id] : "";
    }

    /** The template with %s replaced by arg. */
    static String formatMessage(String template, String arg) {
        int at = template.indexOf("%s");
        if (at < 0)
            return template;
        return template.substring(0, at) + (arg == null ? "" : arg) + template.substring(at + 2);
    }

    /**
     * The flying letters: each letter sits in its place in a line centred on x, pushed up or down
     * by its offset from GameObject.letterOffsets, coming in while state is 1 and leaving in 3.
     */
    static void drawCenteredText(String s, int a, int x, int y, int state) {
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        graphics.setFont(f);
        graphics.setColor(0xffff40);
        int left = x - f.stringWidth(s) / 2;
        for (int k = 0; k < s.length(); k++) {
            int off = 0;
            if (GameObject.letterOffsets != null && k < GameObject.letterOffsets.length)
                off = GameObject.letterOffsets[k] * (state == 1 ? Math.max(0, 10 - GameObject.letterSteps) : GameObject.letterSteps) * 2;
            graphics.drawChar(s.charAt(k), left, y + ((k & 1) == 0 ? -off : off), Graphics.TOP | Graphics.LEFT);
            left += f.charWidth(s.charAt(k));
        }
    }

    // ── Sound ───────────────────────────────────────────────────────

    /** Sounds asked for in a frame are played after it, once each and in order. */
    static void queueSound(int id) {
        for (int i = 0; i < soundCount; i++)
            if (soundQueue[i] == id)
                return;
        if (soundCount < soundQueue.length)
            soundQueue[soundCount++] = id;
    }

    private static void playQueuedSounds() {
        for (int i = 0; i < soundCount; i++)
            playSound(0, soundQueue[i]);
        soundCount = 0;
    }

    /** No sound data ships: each sound plays a placeholder tone of its own pitch. */
    static void playSound(int channel, int id) {
        try {
            Manager.playTone(60 + id % 40, 80, 60);
        } catch (Throwable t) {
        }
    }

    static void startTrack(int t) {
        track = t;
        try {
            Manager.playTone(48 + t % 24, 200, 40);
        } catch (Throwable e) {
        }
    }

    static void stopTrack(int t) {
        if (track == t)
            track = -1;
    }

    /**
     * The screen's Graphics as the game draws on it. The emulator's own leaves out three things the
     * game needs: getDisplayColor, and drawRGB's clipping at the screen's edges and its alpha (it
     * writes the pixels as they are, so drawRGB with alpha draws them as an image).
     */
    static final class ScreenGraphics extends Graphics {
        Graphics target;

        public int getDisplayColor(int color) {
            // The emulated display shows 24-bit colour as it is.
            return color & 0xffffff;
        }

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
            int left = Math.max(x, target.getClipX()), top = Math.max(y, target.getClipY());
            int right = Math.min(x + w, target.getClipX() + target.getClipWidth());
            int bottom = Math.min(y + h, target.getClipY() + target.getClipHeight());
            offset += (top - y) * scan + left - x;
            w = right - left;
            h = bottom - top;
            if (w <= 0 || h <= 0)
                return;
            if (!alpha) {
                target.drawRGB(rgb, offset, scan, left, top, w, h, false);
                return;
            }
            int[] box = new int[w * h];
            for (int row = 0; row < h; row++)
                System.arraycopy(rgb, offset + row * scan, box, row * w, w);
            target.drawImage(Image.createRGBImage(box, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
        }

        public void setColor(int color) {
            target.setColor(color);
        }

        public void setFont(Font font) {
            target.setFont(font);
        }

        public void setClip(int x, int y, int w, int h) {
            target.setClip(x, y, w, h);
        }

        public void fillRect(int x, int y, int w, int h) {
            target.fillRect(x, y, w, h);
        }

        public void drawRect(int x, int y, int w, int h) {
            target.drawRect(x, y, w, h);
        }

        public void drawString(String s, int x, int y, int anchor) {
            target.drawString(s, x, y, anchor);
        }

        public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
            target.drawSubstring(s, offset, length, x, y, anchor);
        }

        public void drawChar(char c, int x, int y, int anchor) {
            target.drawChar(c, x, y, anchor);
        }
    }
}
