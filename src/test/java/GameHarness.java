import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in the headless emulator, as the README's headless command does but in
 * this JVM (system class loader, so the tests see the game's own classes), then stops its frame
 * thread so that each test steps the frames itself and presses keys through the canvas.
 */
final class GameHarness {

    static synchronized void start() throws Exception {
        if (GloftEWJI.game == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--logCallLocation", "false",
                    "--device", "device240/device.xml", "GloftEWJI"});
            for (int i = 0; i < 100 && GloftEWJI.game == null; i++)
                Thread.sleep(50);
        }
        GloftEWJI.game.onPause();
        Thread.sleep(150);
    }

    /** A new game from level 1: the key that ends the game-over screen starts it. */
    static void newGame() throws Exception {
        start();
        GameCanvas.screen = 15;
        int[] keys = {UP, DOWN, LEFT, RIGHT, FIRE};
        for (int i = 0; i < keys.length; i++)
            release(keys[i]);
        frames(1);
        press(FIRE);
        frames(1);
        release(FIRE);
        frames(1);
    }

    /** Loads level n from its start, as a new game reaches it. */
    static void loadLevel(int n) {
        GameCanvas.level = n;
        GameCanvas.stage = 0;
        GameCanvas.loadLevel();
    }

    /** Pixels of a fixed-point value. */
    static int px(int fixed) {
        return fixed >> 8;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++)
            GameCanvas.step(50);
    }

    static void press(int keyCode) {
        GloftEWJI.game.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        GloftEWJI.game.keyReleased(keyCode);
    }

    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5;
}
