import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The ship's bounce off the shapes, on the shipped first level. */
public class ShipTest {

    @Before
    public void newGame() throws Exception {
        GameHarness.newGame();
    }

    /** A ship thrust down into the floor touches it, then the next thrust carries it up, off it. */
    @Test
    public void theShipBouncesOffTheFloor() {
        GameObject ship = GameCanvas.findObjectByKey(120);
        GameCanvas.player.setPosition(1960 << 8, 438 << 8);
        GameHarness.frames(3);
        assertSame(ship, GameCanvas.focusActor);
        // ten turns of 10 from straight up: down and to the right
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(10);
        GameHarness.release(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        // the thrust keeps pushing it down until the floor's contact turns its motion round
        for (int i = 0; i < 10 && ship.speedY >= 0; i++)
            GameHarness.frames(1);
        assertTrue(ship.speedY < 0);
        int y = ship.posY;
        GameHarness.frames(1);
        GameHarness.release(GameHarness.FIRE);
        assertTrue(ship.posY < y);
    }
}
