import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

/** Level 2's mechanisms, played through the game's frames, a group each. */
public class MechanismsTest {

    @Before
    public void loadLevel2() throws Exception {
        GameHarness.newGame();
        GameHarness.loadLevel(2);
        GameHarness.frames(20);
    }

    private static Player p() {
        return GameCanvas.player;
    }

    private static GameObject key(int key) {
        return GameCanvas.findObjectByKey(key);
    }

    private static String s() {
        return px(p().posX) + "," + px(p().posY) + " st " + p().state + " e " + p().energy + " link " + p().groundKey;
    }

    private static int px(int fixed) {
        return GameHarness.px(fixed);
    }

    private static void place(int x, int y) {
        p().setPosition(x << 8, y << 8);
        GameHarness.frames(3);
    }

    private static void tap(int keyCode) {
        GameHarness.press(keyCode);
        GameHarness.frames(1);
        GameHarness.release(keyCode);
    }

    private static void jump() {
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(2);
        GameHarness.release(GameHarness.UP);
    }

    /** Steps up to n frames until the player is in the state. */
    private static void until(int state, int n) {
        for (int i = 0; i < n && p().state != state; i++)
            GameHarness.frames(1);
        assertEquals(s(), state, p().state);
    }

    @Test
    public void railsAndGrabPoints() {
        // the zip line: a jump from the step grabs it; it carries the player over the pit and drops it
        place(2130, 379);
        jump();
        until(134, 30);
        GameObject zip = key(51);
        until(0, 80);
        assertEquals(174, zip.state);
        assertTrue(s(), px(p().posX) > 2440 && p().isOnGround());
        // the level rail over the spike pit: hang, then hop off to the far side
        place(1880, 399);
        GameHarness.press(GameHarness.RIGHT);
        jump();
        GameHarness.frames(10);
        GameHarness.release(GameHarness.RIGHT);
        until(134, 30);
        GameHarness.press(Canvas.KEY_NUM3);
        GameHarness.frames(12);
        GameHarness.release(Canvas.KEY_NUM3);
        GameHarness.frames(10);
        assertTrue(s(), px(p().posX) > 1990 && p().isOnGround() && p().energy == 100);
        // an air strike at the grab point right of the pillar holds the player; the release
        // clears the pillar's right face (0x4000), the second such wall in the level
        place(2825, 399);
        tap(GameHarness.LEFT);
        jump();
        GameHarness.frames(6);
        tap(GameHarness.FIRE);
        until(106, 5);
        until(3, 30);
        assertEquals(2809, px(p().posX));
    }

    @Test
    public void bouncersAndSpringyGround() {
        GameObject carrier = key(44);
        GameObject load = null;
        // jumping onto the bouncer with up held throws the player onto ledge L2 and its life
        int lives = Player.lives;
        place(540, 399);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(60);
        assertEquals(lives + 1, Player.lives);
        // the springy patch with up held throws the player onto ledge L1 and its energy pickup
        int score = GameCanvas.scoreData[3];
        place(250, 399);
        GameHarness.frames(40);
        GameHarness.release(GameHarness.RIGHT);
        GameHarness.release(GameHarness.UP);
        assertEquals(score + 20, GameCanvas.scoreData[3]);
        // the carrier lets its kind-60 load go over the bouncer, which throws it up
        for (int i = 0; i < 300 && (load == null || load.state != 4); i++) {
            GameHarness.frames(1);
            if (carrier.parent != null)
                load = carrier.parent;
        }
        assertEquals(60, load.kind);
        assertEquals(4, load.state);
        assertTrue(s(), load.speedY < 0);
    }

    @Test
    public void strikeSwitchConveyorAndDroppingWall() {
        // the gate's switch raises the gate for the player to pass under
        place(3240, 399);
        tap(GameHarness.FIRE);
        GameHarness.frames(10);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(30);
        GameHarness.release(GameHarness.RIGHT);
        assertTrue(s(), px(p().posX) > 3330);
        // the strike switch drops the wall and brings the grabber, which carries the player left
        GameObject wall = key(59), grabber = key(60);
        place(3420, 399);
        tap(GameHarness.FIRE);
        GameHarness.frames(100);
        assertTrue(s(), (wall.flags & 0x4000000) != 0);
        assertEquals(293, grabber.state);
        place(3520, 360);
        until(138, 20);
        until(0, 100);
        assertEquals(3400, px(p().posX));
    }

    @Test
    public void columns() {
        // the plate starts the spawner, which keeps the player on its right
        place(4990, 439);
        GameHarness.frames(40);
        GameObject spawner = key(74);
        assertTrue(s(), (spawner.flags & 0x2000000) != 0);
        p().setPosition(4980 << 8, 439 << 8);
        GameHarness.frames(2);
        assertTrue(s(), px(p().posX) >= 4990);
        // a column's jump pushes the player standing on it up through the target bar (0x200)
        // (it jumps 40 px at the end of its 4.1 s bob: take one under the bar that is about to)
        GameObject column = null;
        for (int t = 0; t < 400 && column == null; t++) {
            GameHarness.frames(1);
            for (int k = 0; k < GameCanvas.actorCount; k++) {
                GameObject o = GameCanvas.actors[k];
                if (o.kind == 54 && px(o.posX) > 5180 && px(o.posX) < 5250 && o.stateData[0] % 4100 > 3700)
                    column = o;
            }
        }
        for (int i = 0; i < 3; i++) {
            p().setPosition(column.posX, column.posY + column.bounds[1] - 256);
            GameHarness.frames(1);
        }
        for (int i = 0; i < 20 && p().state != 119; i++)
            GameHarness.frames(1);
        assertEquals(119, p().state);
        assertSame(key(117), p().parent);
        // the columns it is then carried on keep it on their tops, which never sink below y 480
        GameHarness.frames(45);
        assertTrue(s(), px(p().posY) <= 480);
    }

    @Test
    public void zones() {
        // trigger, slippery floor, tiles in front
        place(130, 399);
        GameHarness.frames(2);
        assertEquals(1, key(40).animator.index);
        place(850, 399);
        GameHarness.frames(20);
        assertTrue(s(), px(p().posX) > 900);
        place(1080, 399);
        assertTrue(s(), Player.behindTiles);
        // the pool: up floats the player to its top
        place(1340, 599);
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(80);
        GameHarness.release(GameHarness.UP);
        assertEquals(390, px(p().posY));
        // track swap: running on track A through zone 54 puts the player on track B
        place(3020, 399);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(16);
        GameHarness.release(GameHarness.RIGHT);
        assertEquals(114, p().groundKey);
        // ledge catch, then the pad that starts the updraft
        place(3870, 399);
        GameHarness.press(GameHarness.RIGHT);
        jump();
        until(131, 20);
        GameHarness.frames(10);
        GameHarness.release(GameHarness.RIGHT);
        assertEquals(329, px(p().posY));
        place(4060, 399);
        GameHarness.frames(140);
        assertTrue(s(), px(p().posY) < 330);
        // the barrier holds the player until the three pickups are taken
        place(4940, 439);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(10);
        assertTrue(s(), px(p().posX) <= 4966);
        place(4740, 439);
        GameHarness.frames(60);
        GameHarness.release(GameHarness.RIGHT);
        assertTrue(s(), px(p().posX) > 4970);
        // the camera lock in the last room
        place(5960, 439);
        GameHarness.frames(10);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(30);
        GameHarness.release(GameHarness.RIGHT);
        assertTrue(s(), GameCanvas.cameraLocked);
        assertEquals(5950, GameCanvas.cameraX);
    }

    @Test
    public void oneWayAndHarmfulGround() {
        place(2860, 399);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(30);
        GameHarness.release(GameHarness.RIGHT);
        // through the 0x400 wall going right, stopped by the 0x800 wall
        assertEquals(2991, px(p().posX));
        GameHarness.press(GameHarness.LEFT);
        GameHarness.frames(30);
        GameHarness.release(GameHarness.LEFT);
        assertEquals(2908, px(p().posX));
        // harmful ground: half of 10 energy (muted, difficulty 1) and the hurt state
        place(1945, 420);
        for (int i = 0; i < 10 && p().energy == 100; i++)
            GameHarness.frames(1);
        assertEquals(95, p().energy);
        // the pushing fence takes energy too
        place(2600, 399);
        GameHarness.frames(20);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(20);
        GameHarness.release(GameHarness.RIGHT);
        assertTrue(s(), p().energy < 95);
        // a player who falls into the spike pit walks out up its sloped side
        place(1945, 419);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.frames(40);
        GameHarness.release(GameHarness.LEFT);
        assertTrue(s(), px(p().posX) < 1900 && p().isOnGround());
    }

    @Test
    public void leverAndWarps() {
        // the fast warp to the runway, and the net that ends fast mode
        place(5380, 439);
        GameHarness.press(GameHarness.RIGHT);
        jump();
        GameHarness.frames(3);
        GameHarness.release(GameHarness.RIGHT);
        GameHarness.frames(30);
        assertTrue(s(), Player.fastMode);
        assertEquals(21, p().animSetIndex);
        assertEquals(5600, px(p().posX));
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(60);
        GameHarness.release(GameHarness.RIGHT);
        assertFalse(Player.fastMode);
        // the lever, tilted under the player and held, fires the exit warp
        place(6130, 399);
        for (int i = 0; i < 80 && GameCanvas.level == 2; i++)
            GameHarness.frames(1);
        assertEquals(3, GameCanvas.level);
    }

    @Test
    public void modesAndWater() {
        assertEquals(400, GameCanvas.waterLevel);
        assertTrue(s(), GameCanvas.isSpecialMode() && GameCanvas.isMuted()
                && GameCanvas.isLowRecoil() && !GameCanvas.isProtected());
        // muted: the end point where two shapes meet stops a falling player, who stays where it lands
        place(3060, 399);
        assertEquals(3060, px(p().posX));
        // low recoil: a side hit on the spike pit's wall knocks up a quarter as far
        place(1975, 419);
        GameHarness.press(GameHarness.RIGHT);
        for (int i = 0; i < 10 && p().speedY != -10240; i++)
            GameHarness.frames(1);
        GameHarness.release(GameHarness.RIGHT);
        assertEquals(-10240, p().speedY);
        // protected, on level 4: harmful ground takes energy without the hurt state
        GameHarness.loadLevel(4);
        place(320, 285);
        assertTrue(s(), GameCanvas.isProtected() && p().energy < 100 && p().state != 5);
        // speed boost, on level 4 too: a dive (up held in the air) with down held falls five times faster
        place(200, 100);
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(1);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.frames(2);
        int v = p().speedY;
        GameHarness.frames(1);
        assertEquals(105, p().state);
        assertTrue(s(), p().speedY - v > 30000);
        // down let go in the dive ends the boost
        GameHarness.release(GameHarness.DOWN);
        GameHarness.frames(1);
        GameHarness.release(GameHarness.UP);
        assertFalse(Player.diveDown);
    }
}
