/*
 * Requests a font, then clips drawing to a 240 by 320 area.
 */
import javax.microedition.lcdui.Font;

final class ScreenInit implements Updatable {

    static void setupScreen() {
        Font.getFont(0, 1, 8);

        GameCanvas.setClipRect(0, 0, 240, 320);
    }
}
