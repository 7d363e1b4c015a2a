import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Checkpoints, deaths, lives, the level exit, saved progress and the message box. */
public class FlowTest {

    @Before
    public void newGame() throws Exception {
        GameHarness.newGame();
    }

    /** Puts the player at px x, y on the ground and steps until it stands. */
    private static void placePlayer(int x, int y) {
        GameCanvas.player.setPosition(x << 8, y << 8);
        GameHarness.frames(3);
    }

    /** Walks right into the level's thorn with the energy at 1, and steps until the level restarts. */
    private static void dieOnTheThorn() {
        int lives = Player.lives;
        GameCanvas.player.energy = 1;
        placePlayer(690, 439);
        GameHarness.press(GameHarness.RIGHT);
        for (int i = 0; i < 100 && Player.lives == lives; i++)
            GameHarness.frames(1);
        GameHarness.release(GameHarness.RIGHT);
        GameHarness.frames(2);
    }

    @Test
    public void deathAfterTheCheckpointRestartsThereWithALifeLess() {
        placePlayer(610, 439);
        assertEquals(4, Player.lives);
        dieOnTheThorn();
        assertEquals(3, Player.lives);
        Player p = GameCanvas.player;
        assertEquals(610, GameHarness.px(p.posX));
        assertEquals(100, p.energy);
        // the checkpoint was used: its zone stays finished after the restart
        assertTrue((GameCanvas.findObjectByKey(30).flags & 0x4000000) != 0);
    }

    @Test
    public void deathWithoutACheckpointRestartsTheLevel() {
        dieOnTheThorn();
        assertEquals(3, Player.lives);
        assertEquals(40, GameHarness.px(GameCanvas.player.posX));
    }

    @Test
    public void losingTheLastLifeEndsTheGame() {
        Player.lives = 1;
        dieOnTheThorn();
        assertEquals(15, GameCanvas.screen);
        // a key starts a new game
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(1);
        GameHarness.release(GameHarness.FIRE);
        GameHarness.frames(1);
        assertEquals(0, GameCanvas.screen);
        assertEquals(1, GameCanvas.level);
        assertEquals(4, Player.lives);
    }

    @Test
    public void theExitZoneLoadsAndSavesTheNextLevelAndTheLastOneEndsTheGame() {
        placePlayer(2260, 439);
        GameHarness.frames(60);
        assertEquals(2, GameCanvas.level);
        assertEquals(0, GameCanvas.screen);
        assertNotNull(GameCanvas.player);
        // the progress is saved: a new start begins on level 2
        GloftEWJI.game.initGame();
        assertEquals(2, GameCanvas.level);
        // level 2's lever, which fires its exit warp; level 3's exit warp, sunk into from 100 px above
        placePlayer(6130, 399);
        GameHarness.frames(80);
        assertEquals(3, GameCanvas.level);
        placePlayer(GameHarness.px(GameCanvas.findObjectByKey(60).posX), GameHarness.px(GameCanvas.findObjectByKey(60).posY) - 100);
        GameHarness.frames(60);
        assertEquals(4, GameCanvas.level);
        // level 4's exit zone, on its ground at y 280
        placePlayer(GameHarness.px(GameCanvas.findObjectByKey(60).posX) + 10, 279);
        GameHarness.frames(60);
        assertEquals(4, GameCanvas.screen);
    }

    /** A new start resumes at the checkpoint, with the lives lost since it was written. */
    @Test
    public void aNewStartResumesAtTheCheckpointWithTheLivesOnShow() {
        placePlayer(610, 439);
        dieOnTheThorn();
        dieOnTheThorn();
        assertEquals(2, Player.lives);
        placePlayer(300, 439);
        GloftEWJI.game.initGame();
        GameHarness.frames(2);
        assertEquals(1, GameCanvas.level);
        assertEquals(610, GameHarness.px(GameCanvas.player.posX));
        assertEquals(2, Player.lives);
    }

    /** The sign's switch starts its message zone, which opens the box; a key closes it. */
    @Test
    public void theMessageBoxOpensAtTheSignAndAKeyClosesIt() {
        placePlayer(630, 439);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.frames(10);
        GameHarness.release(GameHarness.RIGHT);
        assertEquals(26, GameCanvas.screen);
        assertEquals(GameCanvas.getString(102), GameCanvas.getString(GameCanvas.messageId));
        int x = GameCanvas.player.posX;
        GameHarness.frames(10);
        // the game waits while the box is open
        assertEquals(x, GameCanvas.player.posX);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(1);
        GameHarness.release(GameHarness.FIRE);
        assertEquals(0, GameCanvas.screen);
    }

    /** pauseApp stops the frame loop; startApp runs it on from where it was. */
    @Test
    public void pauseStopsTheLoopAndStartResumesIt() throws Exception {
        GloftEWJI midlet = GloftEWJI.instance;
        Player p = GameCanvas.player;
        int before = GameCanvas.frameCounter;
        midlet.startApp();
        Thread.sleep(400);
        midlet.pauseApp();
        Thread.sleep(150);
        int paused = GameCanvas.frameCounter;
        assertTrue(paused > before);
        Thread.sleep(300);
        assertEquals(paused, GameCanvas.frameCounter);
        midlet.startApp();
        Thread.sleep(300);
        midlet.pauseApp();
        Thread.sleep(150);
        assertTrue(GameCanvas.frameCounter > paused);
        assertSame(p, GameCanvas.player);
    }
}
