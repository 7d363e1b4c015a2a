import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Before;
import org.junit.Test;

/** Level objects of the kinds that need an action table, a sprite set or a run-time animation. */
public class KindsTest {

    @Before
    public void newGame() throws Exception {
        GameHarness.newGame();
    }

    /** Each kind loads with its table and a box from its frame, and runs without an exception. */
    @Test
    public void everyMechanismKindLoadsAndRuns() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            GameHarness.loadLevel(91);
            GameHarness.frames(40);
        } finally {
            System.setErr(err);
        }
        assertEquals("", out.toString());
        for (int key = 10; key <= 19; key++) {
            GameObject o = GameCanvas.findObjectByKey(key);
            assertTrue("box of " + o.kind, o.bounds[2] > o.bounds[0] && o.bounds[3] > o.bounds[1]);
        }
        assertEquals(253, GameCanvas.findObjectByKey(15).state);
        assertEquals(255, GameCanvas.findObjectByKey(14).state);
        assertEquals(282, GameCanvas.findObjectByKey(17).state);
        assertEquals(290, GameCanvas.findObjectByKey(19).state);
    }

    private static int columns(int[] minX) {
        int n = 0;
        minX[0] = Integer.MAX_VALUE;
        for (int i = 0; i < GameCanvas.actorCount; i++)
            if (GameCanvas.actors[i].kind == 54) {
                n++;
                minX[0] = Math.min(minX[0], GameCanvas.actors[i].posX);
            }
        return n;
    }

    /** The column spawner fills its span with columns, which scroll left and keep coming. */
    @Test(timeout = 20000)
    public void columnSpawnerFillsItsSpanAndKeepsColumnsComing() {
        GameHarness.loadLevel(92);
        GameHarness.frames(1);
        GameObject spawner = GameCanvas.findObjectByKey(3);
        int[] x = new int[1];
        assertEquals(6, columns(x));
        int left = x[0];
        GameHarness.frames(20);
        assertTrue(columns(x) >= 6 && x[0] < left);
        int made = spawner.stateData[2];
        GameHarness.frames(100);
        assertTrue(spawner.stateData[2] > made + 3);
        // the columns that have left the view by 80 px are gone
        assertTrue(columns(x) >= 6 && columns(x) <= 15 && x[0] > -120 << 8);
    }
}
