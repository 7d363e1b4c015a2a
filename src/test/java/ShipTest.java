import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The ship's bounce off the shapes and the strike's effect, on the shipped first level. */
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

    /** A tap of fire on the ground strikes, and the strike's effect starts in front of the player. */
    @Test
    public void aStrikeMakesItsEffectInFrontOfThePlayer() {
        Player p = GameCanvas.player;
        GameHarness.frames(10);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(1);
        GameHarness.release(GameHarness.FIRE);
        for (int i = 0; i < 3 && Player.effectSprite == null; i++)
            GameHarness.frames(1);
        // set 14's effect at the top-left of rectangle 1 of the level strike's frame
        GameObject effect = Player.effectSprite;
        assertNotNull(effect);
        assertSame(GameCanvas.sprites[14], effect.animator.sheet);
        assertEquals(40, GameHarness.px(effect.posX - p.posX));
        assertEquals(-21, GameHarness.px(effect.posY - p.posY));
    }
}
