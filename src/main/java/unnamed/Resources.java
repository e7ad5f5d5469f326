/*
 * Reads the program's UTF-8 text resources into arrays of lines, and caches images by resource
 * name until releaseImages empties the cache. The navigator reloads strings on every screen
 * switch. The other text files are read anew on each call, and loadItem reads the whole file to
 * return one line. loadName reads the name from the score store, so its first call reads the
 * record store.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The program's strings, texts and images, read from its resources. */
public final class Resources {
    /** strings.txt, a string a line; null between releaseStrings() and loadStrings(). */
    public static String[] strings;
    private static final Hashtable images = new Hashtable();

    public static void loadStrings() {
        strings = readLines("/strings.txt");
    }

    public static void releaseStrings() {
        strings = null;
    }

    /** Image n: 22 is a strip of 8 frames of 16x16 (bullets, scroll thumb), 27 the scroll arrow. */
    public static Image loadImage(int n) {
        return image("/image" + n + ".png");
    }

    /** Icon 0 is the title logo. */
    public static Image loadIcon(int n) {
        return image("/icon" + n + ".png");
    }

    private static Image image(String name) {
        // An image not in the cache is loaded once. A failed load throws and caches nothing, so
        // the next call tries again.
        Image img = (Image) images.get(name);
        if (img == null) {
            try {
                img = Image.createImage(name);
            } catch (IOException e) {
                throw new RuntimeException("cannot read " + name);
            }
            images.put(name, img);
        }
        return img;
    }

    public static void releaseImages() {
        images.clear();
    }

    public static void drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    /** The lines of the about screen. */
    public static String[] loadLines() {
        return readLines("/about.txt");
    }

    /** The paragraphs of help page 18, one a line. */
    public static String[] loadHeaderA() {
        return readLines("/help_a.txt");
    }

    /** The paragraphs of help page 19. */
    public static String[] loadHeaderB() {
        return readLines("/help_b.txt");
    }

    /** The paragraphs of help page 21. */
    public static String[] loadHeaderC() {
        return readLines("/help_c.txt");
    }

    /** Item i of the six on help page 20. */
    public static String loadItem(int i) {
        return readLines("/items.txt")[i];
    }

    /** The name remembered from the last entry saved on the entry form, "" when there is none. */
    public static String loadName() {
        return ScoreStore.getInstance().name;
    }

    private static String[] readLines(String name) {
        Vector v = new Vector();
        try {
            InputStream in = Resources.class.getResourceAsStream(name);
            // The reader decodes UTF-8, so read returns whole characters rather than bytes.
            InputStreamReader r = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = r.read()) != -1) {
                // Lines end at \n and every \r is dropped, so CRLF and LF files give the same
                // lines; a blank line inside the file stays as an empty string.
                if (c == '\n') {
                    v.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // A last line without a newline is kept, and a file ending in \n gives no empty last
            // line.
            if (line.length() > 0) v.addElement(line.toString());
            r.close();
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + name);
        }
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }
}
