import javax.microedition.lcdui.Graphics;
class Sprite {
    byte[] charOffsets; short[] rowStarts; byte[] tileIds; byte[] tileFlags; int formatFlags; byte[] shortData; short[] wideData; byte[] deltaX; byte[] deltaY;
    int getDuration(int anim) { return 0; }
    int getStep(int step) { return 0; }
    void fillFrameRect(int[] out, int anim, int b, int c, int d) {}
    void setSpriteState(int s) {}
    void getFrameBounds(int[] out, int anim, int frame, int x, int y, int flags) {}
    void transform(int anim, int frame, int frameIdx, int[] out, int flags) {}
    int xOffsetAt(int entry) { return 0; }
    int yOffsetAt(int entry) { return 0; }
    int getFrameCount(int anim) { return 0; }
    int frameDuration(int anim, int frame) { return 0; }
    int frameIndex(int anim, int frame) { return 0; }
    int frameWidth(int id) { return 0; }
    int frameHeight(int id) { return 0; }
    void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int p, int q) {}
}
