/*
 * Reads every frame into memory in the constructor and draws the chosen frame as filled
 * rectangles. The rectangles are drawn in file order, so later ones paint over earlier ones. Each
 * frame is a flat int array of five ints a rectangle: colour, then x, y, width and height.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A vector sprite read from a .bvg resource: a byte with the number of frames, then for each
 * frame a byte with its number of filled rectangles, each an int RGB colour and the shorts x, y,
 * width and height. A frame is drawn at the screen's origin.
 */
public final class Sprite {
    private int[][] frames;
    private int frame;

    public Sprite(String file) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + file));
            frames = new int[in.readByte()][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new int[in.readByte() * 5];
                for (int j = 0; j < frames[i].length; j += 5) {
                    frames[i][j] = in.readInt();
                    for (int k = 1; k < 5; k++) frames[i][j + k] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file);
        }
    }

    public void setFrame(int n) {
        frame = n;
    }

    public void draw(Graphics g) {
        int[] shapes = frames[frame];
        for (int j = 0; j < shapes.length; j += 5) {
            // The colour is set before every rectangle, so the graphics context keeps the last
            // rectangle's colour afterwards.
            g.setColor(shapes[j]);
            g.fillRect(shapes[j + 1], shapes[j + 2], shapes[j + 3], shapes[j + 4]);
        }
    }
}
