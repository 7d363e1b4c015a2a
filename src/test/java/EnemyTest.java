import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The carrier of the first level (kind 59) and the rocks it brings (kind 58), by their own code. */
public class EnemyTest {

    @Before
    public void newGame() throws Exception {
        GameHarness.newGame();
    }

    private static int px(int fixed) {
        return fixed >> 8;
    }

    /** A tap of fire strikes the rock off the carrier before it reaches the player; it is finished. */
    @Test
    public void strikeKnocksTheCarriedRockAway() {
        Player p = GameCanvas.player;
        GameObject carrier = GameCanvas.findObjectByKey(200);
        // on the middle ledge, where the carrier's rock hangs at the height of the strike
        p.setPosition(950 << 8, 319 << 8);
        GameObject rock = null;
        for (int i = 0; i < 800 && rock == null; i++) {
            GameHarness.frames(1);
            GameObject load = carrier.parent;
            if (load != null && load.kind == 58 && (load.flags & 0x4000000) == 0 && px(load.posX - p.posX) < 42)
                rock = load;
        }
        assertNotNull(rock);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(1);
        GameHarness.release(GameHarness.FIRE);
        GameHarness.frames(2);
        // off the carrier, which turns back, and thrown up and away from the player
        assertNull(carrier.parent);
        assertNull(rock.parent);
        assertTrue(carrier.speedX > 0);
        assertTrue(rock.speedX > 0 && rock.speedY < 0);
        GameHarness.frames(40);
        // it fell out of the level and was finished without touching the player
        assertTrue((rock.flags & 0x4000000) != 0);
        assertEquals(100, p.energy);
    }
}
