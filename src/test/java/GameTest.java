import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the running game, on the shipped first level, through the headless emulator. */
public class GameTest {

    @Before
    public void newGame() throws Exception {
        GameHarness.newGame();
    }

    /** The player stands on the ground where the level puts it, and a held key walks it. */
    @Test
    public void heldKeyWalksThePlayer() {
        Player p = GameCanvas.player;
        GameHarness.frames(10);
        int x = p.posX;
        assertTrue(p.isOnGround());
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(20);
        GameHarness.release(GameHarness.RIGHT);
        GameHarness.frames(5);
        // 20 frames of 50 ms at about 100 px a second
        assertTrue(GameHarness.px(p.posX - x) > 60 && GameHarness.px(p.posX - x) < 160);
        assertTrue(p.isOnGround());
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
            left |= !p.isOnGround();
        }
        assertTrue(left);
        assertTrue(GameHarness.px(ground - top) > 30 && GameHarness.px(ground - top) < 80);
        assertEquals(ground, p.posY);
        assertTrue(p.isOnGround());
    }

    /** The angle tables agree: a heading built from cosLookup turns back into the same angle. */
    @Test
    public void angleTablesRoundTrip() {
        for (int a = 0; a < GameCanvas.fullAngle; a++)
            assertEquals(a, GameCanvas.atan2Lookup(GameCanvas.cosLookup(a), GameCanvas.cosLookup(GameCanvas.quarterAngle - a)));
        assertEquals(64, GameCanvas.atan2Lookup(0, 100));
    }

    /** GameObject's dispatch reaches the player's own code: its start message, a hit, its landing. */
    @Test
    public void playersOwnCodeTakesItsMessagesHitsAndCollisions() {
        Player p = GameCanvas.player;
        // Player.onMessage(3) gives the energy its saved value
        assertEquals(100, p.energy);
        p.setPosition(690 << 8, 439 << 8);
        GameHarness.press(GameHarness.RIGHT);
        for (int i = 0; i < 40 && p.energy == 100; i++)
            GameHarness.frames(1);
        GameHarness.release(GameHarness.RIGHT);
        // the thorn's contact reaches Player.onEvent: the hurt state and 5 energy at difficulty 1
        assertEquals(95, p.energy);
        assertEquals(5, p.state);
        assertTrue(p.isOnGround());
    }

    /** Up the hill the front foot stays on the sloped segment, where the crossing puts it. */
    @Test
    public void walkingUpTheSlopeFollowsItsSegment() {
        Player p = GameCanvas.player;
        p.setPosition(280 << 8, 439 << 8);
        GameHarness.press(GameHarness.RIGHT);
        while (GameHarness.px(p.posX) < 385) {
            GameHarness.frames(1);
            int foot = GameHarness.px(p.posX) + 8;
            if (foot > 305)
                assertEquals(440 - (foot - 300) * 40 / 100, GameHarness.px(p.posY), 3);
        }
        GameHarness.release(GameHarness.RIGHT);
    }

    /** The orbiting platform (kind 53) keeps its radius all the way round. */
    @Test
    public void orbitingPlatformStaysOnItsCircle() {
        GameObject orb = GameCanvas.findObjectByKey(110);
        for (int i = 0; i < 140; i++) {
            GameHarness.frames(1);
            int dx = GameHarness.px(orb.posX - orb.stateData[1]), dy = GameHarness.px(orb.posY - orb.stateData[2]);
            assertEquals(48, Math.sqrt(dx * dx + dy * dy), 2);
        }
    }

    /** Touching the ship boards it; its thrust moves it along its heading, turned or not. */
    @Test
    public void theShipIsBoardedAndFliesAlongItsHeading() {
        GameObject ship = GameCanvas.findObjectByKey(120);
        GameCanvas.player.setPosition(1960 << 8, 438 << 8);
        GameHarness.frames(3);
        assertSame(ship, GameCanvas.focusActor);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(4);
        GameHarness.release(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(3);
        assertEquals(GameCanvas.threeQuarterAngle + 40, GameCanvas.atan2Lookup(ship.speedX, ship.speedY), 1);
        int y = ship.posY;
        GameHarness.frames(10);
        GameHarness.release(GameHarness.FIRE);
        assertTrue(GameHarness.px(y - ship.posY) > 10);
        assertEquals(ship.posX, GameCanvas.player.posX);
    }

    /** The warp on the top ledge takes the player to room B, which becomes the current room. */
    @Test
    public void theWarpTakesThePlayerToTheOtherRoom() {
        Player p = GameCanvas.player;
        p.setPosition(1360 << 8, 150 << 8);
        GameHarness.frames(30);
        assertEquals(1480, GameHarness.px(p.posX));
        assertEquals(11, GameCanvas.currentRoom.key);
    }

    /** The bonus pickup on the hill is collected by walking through it, and the lift carries up. */
    @Test
    public void pickupAndLiftDoWhatTheirCodeSays() {
        Player p = GameCanvas.player;
        GameObject bonus = GameCanvas.findObjectByKey(24);
        int score = GameCanvas.scoreData[3];
        p.setPosition(440 << 8, 399 << 8);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(10);
        GameHarness.release(GameHarness.RIGHT);
        assertEquals(score + 50, GameCanvas.scoreData[3]);
        assertTrue((bonus.flags & 0x4000000) != 0);
        p.setPosition(878 << 8, 380 << 8);
        GameHarness.frames(60);
        assertTrue(GameHarness.px(p.posY) < 345);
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
            if (load != null && load.kind == 58 && (load.flags & 0x4000000) == 0 && GameHarness.px(load.posX - p.posX) < 42)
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
