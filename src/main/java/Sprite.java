import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A sprite sheet: frame rectangles and the animations that play them. The art is missing, so
 * each frame is drawn as a filled box of its rectangle in the set's colour.
 */
class Sprite {
    /** Per frame: the number of rectangles on its frame line; frameRect reads it. */
    byte[] rectCounts;
    /** Per animation: its first entry. */
    short[] animStarts;
    /** Per entry: the frame id, low 8 bits. */
    byte[] entryFrames;
    /** Per entry: bit 0 h-flip, bit 1 v-flip, bits 6-7 = bits 8-9 of the frame id. */
    byte[] entryFlags;
    /** Bit 1024: frame rectangles are in shortRects instead of byteRects. */
    int formatFlags;
    /**
     * Per rectangle: x, y (signed), w, h (&255). Rectangle 0 of every frame comes first, by frame
     * id, then the further rectangles of the frames in frame order.
     */
    byte[] byteRects;
    /** Per frame: x, y, w, h, 16-bit. */
    short[] shortRects;
    /** Per entry: offset in px added to the frame. */
    byte[] deltaX;
    byte[] deltaY;
    /** Per entry: duration in 40 ms ticks (&255). */
    byte[] entryTicks;
    /** Placeholder box colour 0xRRGGBB. */
    int color;
    /** Palette variant chosen by setSpriteState; the placeholder boxes do not use it. */
    int spriteState;
    /** Scratch box of animBounds and drawFrame. */
    private static int[] box = new int[4];

    /**
     * Builds a sheet from its lines of the sprites.txt format (color, frame and anim lines; a frame
     * line holds one or more rectangles).
     */
    static Sprite load(Vector lines) {
        Sprite s = new Sprite();
        // The first pass counts frames, animations and entries, the second fills the arrays.
        s.parse(lines, false);
        s.parse(lines, true);
        return s;
    }

    private void parse(Vector lines, boolean fill) {
        int frames = 0;
        int anims = 0;
        int entries = 0;
        int extra = 0;
        for (int n = 0; n < lines.size(); n++) {
            String[] tokens = (String[]) lines.elementAt(n);
            if (tokens[0].equals("color")) {
                color = GameCanvas.parse(tokens[1]);
            } else if (tokens[0].equals("frame")) {
                int rects = (tokens.length - 1) / 4;
                if (fill) {
                    for (int i = 0; i < 4 * rects; i++) {
                        int at = i < 4 ? frames * 4 + i : (rectCounts.length + extra) * 4 + i - 4;
                        byteRects[at] = (byte) GameCanvas.parse(tokens[1 + i]);
                    }
                    rectCounts[frames] = (byte) rects;
                }
                extra += rects - 1;
                frames++;
            } else if (tokens[0].equals("anim")) {
                if (fill) {
                    animStarts[anims] = (short) entries;
                    for (int i = 1; i + 4 < tokens.length; i += 5) {
                        int f = GameCanvas.parse(tokens[i]);
                        entryFrames[entries] = (byte) f;
                        entryTicks[entries] = (byte) GameCanvas.parse(tokens[i + 1]);
                        deltaX[entries] = (byte) GameCanvas.parse(tokens[i + 2]);
                        deltaY[entries] = (byte) GameCanvas.parse(tokens[i + 3]);
                        entryFlags[entries] = (byte) ((GameCanvas.parse(tokens[i + 4]) & 3) | ((f >> 8) & 3) << 6);
                        entries++;
                    }
                } else {
                    entries += (tokens.length - 1) / 5;
                }
                anims++;
            }
        }
        if (!fill) {
            byteRects = new byte[(frames + extra) * 4];
            rectCounts = new byte[frames];
            animStarts = new short[anims];
            entryFrames = new byte[entries];
            entryFlags = new byte[entries];
            entryTicks = new byte[entries];
            deltaX = new byte[entries];
            deltaY = new byte[entries];
        }
    }

    /** Entry of frame `frame` in animation `anim`, or -1 when there is none. */
    private int entry(int anim, int frame) {
        if (frame < 0 || frame >= getFrameCount(anim)) {
            return -1;
        }
        return animStarts[anim] + frame;
    }

    /** Component 0..3 (x, y, w, h) of rectangle id (below the frame count: frame id's first). */
    private int rect(int id, int i) {
        if ((formatFlags & 1024) == 0) {
            return i < 2 ? byteRects[id * 4 + i] : byteRects[id * 4 + i] & 255;
        }
        return i < 2 ? shortRects[id * 4 + i] : shortRects[id * 4 + i] & 65535;
    }

    /** Total duration of an animation in ms; 0 for an empty one or one beyond the sheet. */
    int getDuration(int anim) {
        int ms = 0;
        int n = getFrameCount(anim);
        for (int i = 0; i < n; i++) {
            ms += 40 * frameDuration(anim, i);
        }
        return ms;
    }

    /** The duration Layer.progress is compared with: that of animation `step` (Layer.startedAnim). */
    int durationOf(int step) {
        return getDuration(step);
    }

    /**
     * l, t, r, b of the box that holds every frame of an animation at (x, y) with flip flags;
     * x, y, x, y when it has no frames.
     */
    void animBounds(int[] out, int anim, int x, int y, int flags) {
        out[0] = out[2] = x;
        out[1] = out[3] = y;
        int n = getFrameCount(anim);
        for (int i = 0; i < n; i++) {
            getFrameBounds(box, anim, i, x, y, flags);
            if (i == 0 || box[0] < out[0]) {
                out[0] = box[0];
            }
            if (i == 0 || box[1] < out[1]) {
                out[1] = box[1];
            }
            if (i == 0 || box[2] > out[2]) {
                out[2] = box[2];
            }
            if (i == 0 || box[3] > out[3]) {
                out[3] = box[3];
            }
        }
    }

    void setSpriteState(int state) {
        spriteState = state;
    }

    /**
     * l, t, r, b in px of a frame drawn at (x, y): the frame rectangle plus the entry's offset,
     * mirrored about x (y) when the flags and the entry's own flip bits differ. All four are x or
     * y when there is no such frame.
     */
    void getFrameBounds(int[] out, int anim, int frame, int x, int y, int flags) {
        int e = entry(anim, frame);
        if (e < 0) {
            out[0] = out[2] = x;
            out[1] = out[3] = y;
            return;
        }
        int id = frameId(anim, frame);
        int w = rect(id, 2);
        int h = rect(id, 3);
        int left = rect(id, 0) + deltaX[e];
        int top = rect(id, 1) + deltaY[e];
        if (((flags ^ entryFlags[e]) & 1) != 0) {
            left = -(left + w);
        }
        if (((flags ^ entryFlags[e]) & 2) != 0) {
            top = -(top + h);
        }
        out[0] = x + left;
        out[1] = y + top;
        out[2] = out[0] + w;
        out[3] = out[1] + h;
    }

    /**
     * x, y, w, h of rectangle number frameIdx of a frame, without the entry's offset (the caller
     * adds it), mirrored like getFrameBounds. All zero when the frame has no such rectangle.
     */
    void frameRect(int anim, int frame, int frameIdx, int[] out, int flags) {
        int e = entry(anim, frame);
        int id = e < 0 ? 0 : frameId(anim, frame);
        if (e < 0 || frameIdx < 0 || frameIdx >= (rectCounts[id] & 255)) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        int r = frameIdx == 0 ? id : rectCounts.length + frameIdx - 1;
        for (int f = 0; frameIdx > 0 && f < id; f++) {
            r += (rectCounts[f] & 255) - 1;
        }
        out[0] = rect(r, 0);
        out[1] = rect(r, 1);
        out[2] = rect(r, 2);
        out[3] = rect(r, 3);
        if (((flags ^ entryFlags[e]) & 1) != 0) {
            out[0] = -(out[0] + out[2]);
        }
        if (((flags ^ entryFlags[e]) & 2) != 0) {
            out[1] = -(out[1] + out[3]);
        }
    }

    /** The offset of an entry (animStarts[anim] + frame) in px. */
    int xOffsetAt(int entry) {
        return deltaX[entry];
    }

    int yOffsetAt(int entry) {
        return deltaY[entry];
    }

    /** Entries of an animation; 0 for an index beyond the sheet. */
    int getFrameCount(int anim) {
        if (animStarts == null || anim < 0 || anim >= animStarts.length) {
            return 0;
        }
        int end = anim + 1 < animStarts.length ? animStarts[anim + 1] : entryFrames.length;
        return end - animStarts[anim];
    }

    /** Duration of a frame in 40 ms ticks. */
    int frameDuration(int anim, int frame) {
        return entryTicks[animStarts[anim] + frame] & 255;
    }

    /** The frame id an entry shows. */
    int frameId(int anim, int frame) {
        int e = animStarts[anim] + frame;
        return (entryFrames[e] & 255) | ((entryFlags[e] & 192) << 2);
    }

    int frameWidth(int id) {
        return rect(id, 2);
    }

    int frameHeight(int id) {
        return rect(id, 3);
    }

    /**
     * Draws a frame at (x, y) as a box of its rectangle (getFrameBounds) in the set's colour with
     * a 1 px darker outline. The last two arguments are not used.
     */
    void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int p, int q) {
        getFrameBounds(box, anim, frame, x, y, flags);
        int w = box[2] - box[0];
        int h = box[3] - box[1];
        if (w <= 0 || h <= 0) {
            return;
        }
        g.setColor(color);
        g.fillRect(box[0], box[1], w, h);
        g.setColor((color >> 1) & 0x7f7f7f);
        g.drawRect(box[0], box[1], w - 1, h - 1);
    }
}
