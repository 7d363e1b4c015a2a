import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Blocked play (level mode bit 1) on the shipped level 3. */
public class BlockedTest {

    /** Px of the player below the camera. */
    private static int belowCamera() {
        return GameHarness.px(GameCanvas.player.posY) - GameCanvas.cameraY;
    }

    /** The camera follows the sinking player but not its steering: down and up move it on the screen, within 100-170 px. */
    @Test
    public void downAndUpSteerThePlayerWithinTheBand() throws Exception {
        GameHarness.newGame();
        GameHarness.loadLevel(3);
        GameHarness.frames(20);
        assertEquals(139, GameCanvas.player.state);
        int camera = GameCanvas.cameraY, start = belowCamera();
        GameHarness.press(GameHarness.DOWN);
        GameHarness.frames(20);
        GameHarness.release(GameHarness.DOWN);
        assertTrue(GameCanvas.cameraY > camera);
        assertTrue(belowCamera() > start && belowCamera() >= 165 && belowCamera() <= 175);
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(30);
        GameHarness.release(GameHarness.UP);
        assertTrue(belowCamera() >= 95 && belowCamera() <= 105);
    }
}
