/*
 * Declares the calls that the navigator and the canvas make on a screen object. It also holds
 * static text helpers shared by every screen: two font slots, filled by loadFont and emptied by
 * freeFont, and text drawing, line layout and word wrapping built on those slots. Every helper
 * reads fonts[f], so font f must be loaded before any helper uses it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen object that the navigator shows, updates and paints, with the font and text helpers.
 * Font 0 is the larger header font, font 1 the small text font, both MIDP system fonts. Text is
 * always drawn in black, whatever colour the graphics context holds.
 */
public abstract class Screen {
    public boolean loading;
    public int screenId;
    private static final Font[] fonts = new Font[2];

    public abstract void show(int screen, int code);

    public abstract void hide(int screen);

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void back();

    public static void loadFont(int f) {
        fonts[f] = Font.getFont(Font.FACE_SYSTEM, f == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                f == 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
    }

    public static void freeFont(int f) {
        fonts[f] = null;
    }

    public static int fontHeight(int f) {
        return fonts[f].getHeight();
    }

    public static int lineSpacing(int f) {
        return 1;
    }

    public static int stringWidth(int f, String s) {
        return fonts[f].stringWidth(s);
    }

    /** Draws s in font f; a VCENTER anchor centres the text's height on y. */
    public static void drawText(int f, String s, int x, int y, int anchor, Graphics g) {
        if ((anchor & Graphics.VCENTER) != 0) {
            // Graphics.drawString does not accept VCENTER, so it becomes TOP with y raised by half
            // the font height: a 14-pixel font at y = 100 is drawn with its top at 93.
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= fontHeight(f) / 2;
        }
        g.setColor(0x000000);
        g.setFont(fonts[f]);
        g.drawString(s, x, y, anchor);
    }

    /** Draws lines first to first + count - 1 of lines, those that exist, one under the other. */
    public static void drawTextLines(int f, String[] lines, int x, int y, int first, int count, int anchor, Graphics g) {
        for (int i = first; i < first + count && i < lines.length; i++) {
            drawText(f, lines[i], x, y, anchor, g);
            // Each line moves down by the font height plus lineSpacing's one pixel.
            y += fontHeight(f) + lineSpacing(f);
        }
    }

    /** Breaks s into lines of whole words, each no wider than width in font f. */
    public static String[] wrapText(int f, String s, int width) {
        Vector v = new Vector();
        String line = "";
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf(' ', start);
            if (end < 0) end = s.length();
            String word = s.substring(start, end);
            start = end + 1;
            // Empty words from leading or doubled spaces are skipped, so they add no extra spaces.
            if (word.length() == 0) continue;
            // A word starts a new line only when the current line is not empty, so a single word
            // wider than width still gets a line of its own, unbroken.
            if (line.length() > 0 && stringWidth(f, line + " " + word) > width) {
                v.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
        }
        if (line.length() > 0) v.addElement(line);
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    /** Fills the area that g may draw on with colour. */
    public static void clear(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }
}
