import java.util.Random;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

class GameCanvas extends Canvas implements Runnable {
    GameCanvas(GloftEWJI m, Display d) {}
    public void run() {}
    protected void paint(Graphics g) {}
    static GameObject altPartner;
    static GameObject altPlayer;
    static GameObject createActor(int kind, int spriteSet, int x, int y) { return null; }
    static GameObject createBlast(int x, int y, int a, int b, int c, int d, int e) { return null; }
    static GameObject currentRoom;
    static GameObject findObjectByKey(int key) { return null; }
    static GameObject focusActor;
    static GameObject focusTarget;
    static GameObject followTarget;
    static GameObject getActorAndRelease(int key, boolean isAction2) { return null; }
    static GameObject[] actors;
    static Graphics graphics;
    static MIDlet midlet;
    static Player player;
    static Random random;
    static Sprite[] sprites;
    static String dialogText;
    static String formatMessage(String template, String arg) { return null; }
    static String getString(int id) { return null; }
    static TextFont[] fonts;
    static boolean cameraLocked;
    static boolean checkCheat() { return false; }
    static boolean debugMode2;
    static boolean delayedSoundPending;
    static boolean hasWater() { return false; }
    static boolean highRes;
    static boolean isBetween(int a, int b, int v) { return false; }
    static boolean isBlocked() { return false; }
    static boolean isHeld() { return false; }
    static boolean isKeyDown(int key) { return false; }
    static boolean isKeyJustPressed(int key) { return false; }
    static boolean isKeyJustReleased(int key) { return false; }
    static boolean isKeyUp(int key) { return false; }
    static boolean isLowRecoil() { return false; }
    static boolean isMuted() { return false; }
    static boolean isProtected() { return false; }
    static boolean isSpecialMode() { return false; }
    static boolean isSpeedBoostActive() { return false; }
    static boolean levelExitRequested;
    static boolean loaded;
    static boolean overlaps(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) { return false; }
    static boolean paused;
    static boolean roomChanged;
    static boolean sameSign(int a, int b) { return false; }
    static int activeScene;
    static int actorCount;
    static int angle270;
    static int angleFull;
    static int angleOffset;
    static int angleScale;
    static int atan2Lookup(int x, int y) { return 0; }
    static int bitsDecoded;
    static int cameraBase;
    static int cameraMode;
    static int cameraX;
    static int cameraY;
    static int cosDegrees(int deg) { return 0; }
    static int creditsY;
    static int damageUnit;
    static int delayedSoundTimer;
    static int difficulty;
    static int elapsedMs;
    static int errorCode;
    static int fixedToInt(int v) { return 0; }
    static int frameCounter;
    static int fullAngle;
    static int halfAngle;
    static int intersectX;
    static int intersectY;
    static int level;
    static int loadPhase;
    static int lookupTableValue(int kind, int col) { return 0; }
    static int mapHeight;
    static int mapWidth;
    static int messageId;
    static int mulFixed(int a, int b) { return 0; }
    static int nextState;
    static int randomRange(int lo, int hi) { return 0; }
    static int readInt(byte[] b, int pos) { return 0; }
    static int screenHeight2;
    static int scrollLimit;
    static int scrollX;
    static int scrollY;
    static int segmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) { return 0; }
    static int shakeAmount;
    static int sinDegrees(int deg) { return 0; }
    static int sineLookup(int angle) { return 0; }
    static int stage;
    static int tangentLookup(int angle) { return 0; }
    static int targetY;
    static int tileIndexAt(int px, int py) { return 0; }
    static int velY;
    static int velocityX;
    static int waterLevel;
    static int[] paletteTable;
    static int[] rotateImage(int[] argb, int w, int h, int pivotX, int pivotY, int angle, int[] outMetrics) { return null; }
    static int[] scaledSize;
    static int[] scoreData;
    static int[] screenPixels;
    static int[] textLayout;
    static int[] viewBounds;
    static int[][] colorTable;
    static int[][] polyDeltas;
    static int[][][] mapData2;
    static long lastClipTime;
    static short readShort(byte[] b, int pos) { return 0; }
    static void drawCenteredText(String s, int a, int x, int y, int state) {  }
    static void drawRgbPixels(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha, boolean b, int i) {  }
    static void drawTile(Graphics g, int layer, int x, int y) {  }
    static void getActorAndRun(int key) {  }
    static void playSound(int channel, int id) {  }
    static void queueSound(int id) {  }
    static void refreshRoom() {  }
    static void removeObject(GameObject o) {  }
    static void renderScaledSprite(int kind, Sprite s, int anim, int frame, int x, int y, int flags, int zoom) {  }
    static void setClipRect(int x, int y, int w, int h) {  }
    static void setFollowTarget(GameObject o, boolean b) {  }
    static void showScreen(int screen) {  }
    static void startShake(int amplitude, int duration) {  }
    static void startTrack(int track) {  }
    static void stopTrack(int track) {  }
    static void updateCamera() {  }
    static void updateCameraTarget() {  }
    static void writeInt(byte[] b, int pos, int v) {  }
    static void writeProgress(int id) {  }
    static void writeShort(byte[] b, int pos, short v) {  }
    void initGame() {  }
    void onPause() {  }
    void onResume() {  }
}
