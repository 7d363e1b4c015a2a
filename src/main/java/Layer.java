class Layer {
    Sprite tileMap; int x; int y; int flags; int index = -1; int frameOffset; int frameStep; int progress; int frameTime;
    Layer(Sprite sprite, int x, int y) { tileMap = sprite; this.x = x; this.y = y; }
    static void release() {}
    void setAnim(int anim, int loops) {}
    boolean isComplete() { return false; }
    void advance() {}
    void advanceBy(int ms) {}
    void setSequence(int s) {}
}
