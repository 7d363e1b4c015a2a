/**
 * Plays the animations of a Sprite for one object: the current animation (index, -1 none), the
 * frame in it (currentFrame), the time (progress ms into the animation, frameTime ms into the
 * frame) and the screen position and flip flags it is drawn with.
 */
class Layer {
    Sprite sheet;
    /** Screen position in px. */
    int x;
    int y;
    /** Bit 0 flips the frame horizontally, bit 1 vertically. */
    int flags;
    int index = -1;
    int currentFrame;
    /** The animation whose length Sprite.durationOf gives. */
    int startedAnim;
    int progress;
    int frameTime;
    /** -1 repeats the animation, any other value plays it once and stays on its last frame. */
    int loops = -1;

    Layer(Sprite sprite, int x, int y) {
        sheet = sprite;
        this.x = x;
        this.y = y;
    }

    /** Placeholder frames hold no shared images, so there is nothing to free. */
    static void release() {
    }

    /**
     * Starts an animation; an index beyond the sheet means none (-1). Setting the animation that
     * is already playing keeps its time, unless it is a play-once one that has finished.
     */
    void setAnim(int anim, int loops) {
        if (sheet == null || anim < 0 || anim >= sheet.animStarts.length) {
            anim = -1;
        }
        boolean restart = anim != index || isComplete();
        this.loops = loops;
        if (restart) {
            index = anim;
            startedAnim = anim;
            setFrame(0);
        }
    }

    /** A play-once animation is complete once its last frame has shown for its whole duration. */
    boolean isComplete() {
        return loops >= 0 && (index < 0 || progress >= sheet.getDuration(index));
    }

    /** Draws the current frame at x, y. */
    void draw() {
        if (index >= 0) {
            sheet.drawFrame(GameCanvas.graphics, index, currentFrame, x, y, flags, 0, 0);
        }
    }

    /** Moves the time on by ms through the frames' durations. */
    void advanceBy(int ms) {
        if (index < 0) {
            return;
        }
        int total = sheet.getDuration(index);
        progress += ms;
        if (loops < 0) {
            if (total > 0) {
                progress %= total;
            } else {
                progress = 0;
            }
        } else if (progress > total) {
            progress = total;
        }
        findFrame();
    }

    /** Goes to the given frame of the current animation, with the time at that frame's start. */
    void setFrame(int frame) {
        progress = 0;
        for (int i = 0; i < frame; i++) {
            progress += 40 * sheet.frameDuration(index, i);
        }
        currentFrame = frame;
        frameTime = 0;
    }

    /** Sets currentFrame and frameTime from progress; past the end it stays on the last frame. */
    private void findFrame() {
        int t = progress;
        int n = sheet.getFrameCount(index);
        currentFrame = n > 0 ? n - 1 : 0;
        for (int i = 0; i < n; i++) {
            int d = 40 * sheet.frameDuration(index, i);
            if (t < d) {
                currentFrame = i;
                break;
            }
            t -= d;
        }
        frameTime = t;
    }
}
