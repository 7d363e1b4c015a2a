import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out and draws text with the small system font of the device.
 */
class TextFont {
    /** Made on first use, not in an initialiser: lcdui needs the emulator running. */
    private Font font;

    /** style: Font.STYLE_* bits, 0 plain. */
    void setStyle(int style) {
        font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
    }

    private Font font() {
        if (font == null) {
            setStyle(Font.STYLE_PLAIN);
        }
        return font;
    }

    /**
     * Breaks text into lines no wider than width px, at spaces where it can and at '\n'.
     * Returns [0] = line count, then the end position (exclusive) of each line; the next line
     * starts there, after the space or '\n' that ended it.
     */
    int[] layoutText(String text, int width) {
        Font f = font();
        int len = text.length();
        int[] ends = new int[len + 1];
        int lines = 0;
        int start = 0;
        while (start < len) {
            int end = start;
            int space = -1;
            while (end < len && text.charAt(end) != '\n') {
                if (text.charAt(end) == ' ') {
                    space = end;
                }
                if (f.substringWidth(text, start, end + 1 - start) > width) {
                    break;
                }
                end++;
            }
            if (end < len && text.charAt(end) != '\n') {
                // Too wide: break at the last space, or inside a word longer than the line.
                if (space > start) {
                    end = space;
                } else if (end == start) {
                    end++;
                }
            }
            ends[++lines] = end;
            start = end;
            if (start < len && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                start++;
            }
        }
        ends[0] = lines;
        int[] layout = new int[lines + 1];
        System.arraycopy(ends, 0, layout, 0, lines + 1);
        return layout;
    }

    int getLineHeight() {
        return font().getHeight();
    }

    /**
     * Draws lines firstLine .. firstLine + maxLines - 1 of a layoutText result, the first at y and
     * each next one getLineHeight() + 1 px lower, with a MIDP anchor (17 = HCENTER | TOP) at x, in
     * colour color (0xRRGGBB; -1 gives white).
     */
    void drawText(Graphics g, String text, int[] layout, int x, int y, int firstLine, int maxLines, int anchor, int color) {
        g.setFont(font());
        g.setColor(color);
        for (int i = firstLine; i < layout[0] && i < firstLine + maxLines; i++) {
            int start = 0;
            if (i > 0) {
                start = layout[i];
                if (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                    start++;
                }
            }
            g.drawSubstring(text, start, layout[i + 1] - start, x, y, anchor);
            y += getLineHeight() + 1;
        }
    }
}
