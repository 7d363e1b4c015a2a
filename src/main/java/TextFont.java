import javax.microedition.lcdui.Graphics;
class TextFont {
    void setStyle(int style) {}
    int[] layoutText(String text, int width) { return new int[1]; }
    int getLineHeight() { return 0; }
    void drawText(Graphics g, String text, int[] layout, int x, int y, int firstLine, int maxLines, int anchor, int p) {}
}
