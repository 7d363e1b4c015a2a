import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the running game, on the shipped first level, through the headless emulator. */
public class GameTest {

    @Before
    public void newGame() throws Exception {
        GameHarness.newGame();
    }

    private static int px(int fixed) {
        return fixed >> 8;
    }

    /** The player stands on the ground where the level puts it, and a held key walks it. */
    @Test
    public void heldKeyWalksThePlayer() {
        Player p = GameCanvas.player;
        GameHarness.frames(10);
        int x = p.posX;
        assertTrue(p.hasTarget());
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(20);
        GameHarness.release(GameHarness.RIGHT);
        GameHarness.frames(5);
        // 20 frames of 50 ms at about 100 px a second
        assertTrue(px(p.posX - x) > 60 && px(p.posX - x) < 160);
        assertTrue(p.hasTarget());
    }

    /** A jump rises, peaks and lands back on the ground. */
    @Test
    public void jumpRisesPeaksAndLands() {
        Player p = GameCanvas.player;
        GameHarness.frames(10);
        int ground = p.posY;
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(1);
        GameHarness.release(GameHarness.UP);
        int top = ground;
        boolean left = false;
        for (int i = 0; i < 40; i++) {
            GameHarness.frames(1);
            top = Math.min(top, p.posY);
            left |= !p.hasTarget();
        }
        assertTrue(left);
        assertTrue(px(ground - top) > 30 && px(ground - top) < 80);
        assertEquals(ground, p.posY);
        assertTrue(p.hasTarget());
    }

    /** The angle tables agree: a heading built from sineLookup turns back into the same angle. */
    @Test
    public void angleTablesRoundTrip() {
        for (int a = 0; a < GameCanvas.fullAngle; a++)
            assertEquals(a, GameCanvas.atan2Lookup(GameCanvas.sineLookup(a), GameCanvas.sineLookup(GameCanvas.angleFull - a)));
        assertEquals(64, GameCanvas.atan2Lookup(0, 100));
    }
}
