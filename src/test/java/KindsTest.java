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

    private static void load(int level) {
        GameCanvas.level = level;
        GameCanvas.stage = 0;
        GameCanvas.loadLevel();
    }

    /** Each kind loads with its table and a box from its frame, and runs without an exception. */
    @Test
    public void everyMechanismKindLoadsAndRuns() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            load(91);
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
}
