/*
 * Runs the MIDlet lifecycle around one shared GameCanvas. The first start builds the canvas and
 * calls initGame once, and every start then resumes it. Pause forwards to onPause. Destroy sets
 * errorCode to -1, drops the canvas, releases Layer and signals that the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftEWJI extends MIDlet {
    public static GloftEWJI instance = null;
    public static GameCanvas game = null;

    public GloftEWJI() {
        instance = this;
    }

    public final void startApp() {
        if(game == null) {
            game = new GameCanvas(this, Display.getDisplay(this));
            game.initGame();
        }
        game.onResume();
    }

    public final void pauseApp() {
        game.onPause();
    }

    public final void destroyApp(boolean unconditional) {
        try {
            if(game != null) {
                GameCanvas.errorCode = -1;
                game = null;
            }
            Layer.release();
            notifyDestroyed();
        }
        catch(Throwable throwable) {}
    }
}
