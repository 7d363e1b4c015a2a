import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LayerTest {

    /** A play-once animation of 80 + 120 ms ends state 0 through tick(), which then goes to NEXT. */
    @Test
    public void playOnceAnimationEndsTheStateThroughTick() {
        Sprite sprite = new Sprite();
        sprite.byteRects = new byte[] { -8, -16, 16, 16 };
        sprite.rectCounts = new byte[] { 1 };
        sprite.animStarts = new short[] { 0 };
        sprite.entryFrames = new byte[2];
        sprite.entryFlags = new byte[2];
        sprite.entryTicks = new byte[] { 2, 3 };
        sprite.deltaX = new byte[2];
        sprite.deltaY = new byte[2];
        assertEquals(200, sprite.getDuration(0));

        int[][][] tables = GameCanvas.actionTables;
        // action 0: animation 0, duration 0 (the animation's end), throttle 0, next action 5
        GameCanvas.actionTables = new int[][][] { { { 0, 0, 0, 0, 5 } } };
        GameCanvas.elapsedMs = 50;
        GameObject o = new GameObject();
        o.setup(61, new short[] { 61, 1, 0, 0, 0, 0 });
        o.animator = new Layer(sprite, 0, 0);
        o.animSetIndex = 0;
        try {
            o.applyAction(0);
            assertEquals(0, o.animator.index);

            int[] frames = new int[4];
            for (int i = 0; i < 4; i++) {
                assertEquals(0, o.state);
                o.updateAnimation();
                frames[i] = o.animator.currentFrame;
                o.tick();
            }
            // 50 ms in frame 0 (0..79), 100 and 150 ms in frame 1; at 200 ms it stays on the last
            // frame and is complete
            assertEquals(0, frames[0]);
            assertEquals(1, frames[1]);
            assertEquals(1, frames[2]);
            assertEquals(1, frames[3]);
            assertTrue(o.animator.isComplete());
            assertEquals(5, o.state);
        } finally {
            GameCanvas.actionTables = tables;
        }
    }
}
