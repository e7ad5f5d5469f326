/*
 * Drives a group of title, menu, text, list, name-entry and score screens through one Screen
 * subclass, with loading, input and drawing all chosen by screenId. show loads fonts, sprites and
 * the text for each screen, or tells the navigator to show another screen at once. update reads
 * keys each tick and then scrolls, edits the entry buffers or sends the navigator to a new screen,
 * and paint draws the state update leaves. hide drops the references held for one visit. The entry
 * buffers, the result code and the score arrays are static fields, so getName, getNumber and
 * sendResult still work after the screen is hidden.
 */
package unnamed;

import com.meantime.j2me.MIDletController;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends Screen {
    /**
     * Counts update ticks up to 5. On the fifth tick it resets and blinkOn flips, so the prompt on
     * screen 2 toggles every 5 updates.
     */
    private int frameCounter = 0;
    private int titleTimer; //how long we're waiting, expressed in number of update()
    private Image logoImage; //logo
    private boolean blinkOn; //oscillates to flash some text
    private Sprite backMenuSprite;
    private Sprite softKeySprite;
    private Image scrollImage;
    /**
     * setLines and loadItems derive their wrap widths from this. Text drawn at x=17 sits 6 px
     * inside the left edge at x=11, so a line gets 137 - 2*6 = 125 px.
     */
    private final int[] listBounds = {11, 77, 137, 108}; //{x,y,width,height} of the list area
    private int scrollY = 65; //position of the scroll thumb
    private String[] headerLines = null; //a screen header
    private String[] lines; //lines of wrapped paragraphs
    private String[][] itemLines; //a two-dimensional list of lines
    /**
     * Resource indices of the six items on screen 20. A page shows two items and maxScroll is 2,
     * so the offsets are 0, 2 and 4, and the last page shows items 4 and 5.
     */
    private static int[] itemIndices = {0, 1, 2, 3, 4, 5};
    private int visibleCount; //how many lines are visible at once
    private int scrollOffset; //the topmost visible line
    /**
     * On screens 18, 19 and 21 this is the largest line offset, lines.length minus visibleCount,
     * and scrollStep moves in step with scrollOffset. On screen 20 it is 2 steps of two items
     * each.
     */
    private int maxScroll; //how many pages there are
    private int scrollStep; //which page we're showing
    private Image arrowImage; //arrow left and right if we've got more pages
    /**
     * Static so that sendResult can read it. It is passed to the navigator as an argument or used
     * as a target. Confirming with an empty field sets it to -7, which makes the message screen
     * pick strings[58].
     */
    private static int resultCode;
    // data entry
    public static int maxNameLength = 7;
    /**
     * When numberBuffer already holds 6 digits, a new digit overwrites the last one instead of
     * being appended.
     */
    private static int digitLimit = 6; //maximum number of digits allowed
    /**
     * Focus order on the entry screens: letters, number, then three option buttons that only
     * screen 10 draws. The 0x40 and 2 keys step through this order and wrap at both ends.
     */
    private static byte modeLetters = 0;
    private static byte modeNumber = 1;
    private static byte modeOptionA = 2;
    private static byte modeOptionB = 3;
    private static byte modeOptionC = 4;
    /**
     * Holds the name plus a trailing slot character that the next letter press overwrites. A space
     * in that slot means nothing has been typed there yet. Key input never appends past
     * maxNameLength.
     */
    private static StringBuffer nameBuffer;
    private static StringBuffer numberBuffer;
    private int inputMode;
    // time of the last letter key press; also paces the name/number swap on the score screen
    private long lastKeyTime;
    /**
     * Digit of the previous multi-tap press. Pressing a different digit while lastKeyTime is still
     * set closes the current letter.
     */
    private int lastDigit;
    /**
     * Indexed by digit. Each entry lists the characters one key cycles through, in order, ending
     * with the digit itself.
     */
    private static String[] keypadLetters = {
            "0", "1",
            "ABC2", "DEF3",
            "GHI4", "JKL5",
            "MNO6", "PQRS7",
            "TUV8", "WXYZ9"
    };
    // score database
    private static String[][] scores = null; //names and zero-padded numbers
    /**
     * Parallel to the columns of scores, with one entry for each group of four record elements.
     */
    private static int[] scoreRanks = null;
    private static byte[] scoreLevels = null;

    /**
     * Sets loading so that update and paint skip frames until the fields are filled. It loads the
     * assets every screen id uses, then the content for this id. Cases 3 to 7 and 18 to 21 also
     * ask the navigator to show another screen right away, after preparing any list data they
     * need.
     */
    public final void show(int screen, int code) {
        super.loading = true;
        blinkOn = false;
        this.screenId = screen;
        scrollOffset = 0;
        resultCode = code;
        // load the fonts
        loadFont(0);
        loadFont(1);
        backMenuSprite = new Sprite("back_menu.bvg");
        softKeySprite = new Sprite("softkey.bvg");
        scrollImage = Resources.loadImage(22);
        arrowImage = Resources.loadImage(27);
        // initialize screen objects
        switch (this.screenId) {
            case 1:
                logoImage = Resources.loadIcon(0);
                break;
            case 2:
                backMenuSprite = new Sprite("back_menu.bvg");
                // back() plays the same clip whenever screenId is 2.
                MIDletController.getAudio().play(0);
                break;
            case 3:
                MIDletController.getInstance().navigator.showScreen(1);
                break;
            case 4:
                MIDletController.getInstance().navigator.showScreen(7);
                break;
            case 5:
                MIDletController.getInstance().navigator.showScreen(2);
                break;
            case 6:
                lines = Resources.loadLines();
                // Counts the lines that fit in 87 px of font 0. With a 12-px font that is 7 lines,
                // so 20 lines give maxScroll = 20 / 7 = 2.
                visibleCount = 87 / fontHeight(0);
                maxScroll = lines.length / visibleCount;
                MIDletController.getInstance().navigator.showScreen(8);
                break;
            case 7:
                MIDletController.getInstance().navigator.showScreen(0);
                break;
            case 8:
                setHeader(Resources.strings[56]);
                // A 150-px wrap fits inside the 152-px panel that drawLines fills, with the text
                // starting at x=16.
                lines = Screen.wrapText(1, Resources.strings[59], 150);
                visibleCount = 87 / fontHeight(1);
                break;
            case 9:
                setHeader(Resources.strings[15]);
                lines = Screen.wrapText(1, Resources.strings[59], 150);
                visibleCount = 87 / fontHeight(1);
                break;
            case 10:
                // name input
                setHeader(Resources.strings[56]);
                // A stored name puts focus on the number field. An empty one starts in letters
                // mode with a single space slot. For example, a stored "BOB" becomes "BOB ", so
                // the next letter press writes into the fourth slot. A 7-character name gets no
                // slot.
                nameBuffer = new StringBuffer(Resources.loadName());
                numberBuffer = new StringBuffer("");
                if ("".equals(nameBuffer.toString())) {
                    inputMode = modeLetters;
                    nameBuffer.append(' ');
                } else {
                    inputMode = modeNumber;
                    if (nameBuffer.length() < maxNameLength) {
                        nameBuffer.append(' ');
                    }
                }
                break;
            case 11:
                setHeader(Resources.strings[44]);
                // Screen 11 always starts blank, with one space slot for the first letter.
                nameBuffer = new StringBuffer(" ");
                numberBuffer = new StringBuffer("");
                inputMode = modeLetters;
                break;
            case 13:
                setHeader(Resources.strings[51]);
                lines = Screen.wrapText(1, Resources.strings[60], 150);
                visibleCount = 87 / fontHeight(1);
                break;
            case 14:
                setHeader(Resources.strings[48]);
                // Screen 14 is painted by drawMessage, which makes the same choice of text again
                // and wraps it at 146 px on every frame.
                lines = buildMessage();
                break;
            case 15:
                //score database output
                setHeader(Resources.strings[43]);
                // Copies the ScoreStore rows into the static arrays that drawScores reads.
                loadScores();
                break;
            case 16:
                setHeader(Resources.strings[57]);
                lines = Screen.wrapText(1, Resources.strings[61], 150);
                visibleCount = 87 / fontHeight(1);
                break;
            case 17:
                setHeader(Resources.strings[51]);
                lines = Screen.wrapText(1, Resources.strings[62], 150);
                visibleCount = 87 / fontHeight(1);
                break;
            case 18:
                // setLines must run before resetPaging, because resetPaging reads lines.length to
                // set maxScroll.
                setLines(Resources.loadHeaderA());
                resetPaging(8);
                MIDletController.getInstance().navigator.showScreen(11);
                break;
            case 19:
                setLines(Resources.loadHeaderB());
                resetPaging(8);
                MIDletController.getInstance().navigator.showScreen(12);
                break;
            case 20:
                loadItems();
                resetPaging(8);
                MIDletController.getInstance().navigator.showScreen(13);
                break;
            case 21:
                setLines(Resources.loadHeaderC());
                resetPaging(8);
                MIDletController.getInstance().navigator.showScreen(14);
                break;
            default:
                break;
        }
        // Cleared last, so update and paint start using the fields only after the chosen case has
        // filled them.
        super.loading = false;
    }

    private void drawBackMenu(Graphics g) {
        backMenuSprite.setFrame(2);
        backMenuSprite.draw(g);
    }

    /**
     * Draws every line of lines from y=40 inside the shared 152 by 139 panel, starting at the
     * first line with no scrolling.
     */
    private void drawLines(Graphics g) {
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 139);
        Screen.drawTextLines(1, lines, 16, 40, 0, lines.length, Graphics.TOP | Graphics.LEFT, g);
    }

    /**
     * Drops the references so the images and sprites can be reclaimed, then frees the fonts and
     * the Resources caches. The static buffers, score arrays and resultCode are left as they are,
     * so the entered name can still be read.
     */
    public final void hide(int screen) {
        //clear all screen objects
        scrollImage = null;
        arrowImage = null;
        softKeySprite = null;
        backMenuSprite = null;
        logoImage = null;
        headerLines = null;
        lines = null;
        itemLines = null;
        // free the fonts
        freeFont(1);
        freeFont(0);
        // free the images
        Resources.releaseImages();
        Resources.releaseStrings();
    }

    /**
     * Runs once per tick. The blink counter advances on every screen, then keys are read once and
     * handled according to screenId.
     */
    public final void update() {
        if (super.loading) return;
        frameCounter++;
        if (frameCounter % 5 == 0) {
            blinkOn = !blinkOn;
            frameCounter = 0;
        }
        // Returns a bit mask. In this class, 0x4000 and 0x1000 pair with the left and right
        // soft-key labels that paint draws, 0x40 and 2 mean next and previous, 4 means delete, and
        // bits 15 to 24 are the digits 0 to 9.
        int keys = MIDletController.getInstance().navigator.readKeys(false);
        if (screenId == 2) {
            if (keys != 0) {
                MIDletController.getInstance().navigator.send(0, 3, -1, true, false);
            }
        } else if (screenId == 1 /*title*/) {
            titleTimer++;
            // After 15 ticks the title hands over to screen 2. The counter resets, so the send
            // happens once per 15 ticks.
            if ((titleTimer % 15) == 0) {
                MIDletController.getInstance().navigator.send(0, 2, -1, true, false);
                //reset the counter
                titleTimer = 0;
            }
        } else if (screenId == 18 || screenId == 19 || screenId == 20 || screenId == 21) {
            handleDialogKeys(keys);
        } else if (screenId == 10 || screenId == 11) {
            handleKeys(keys);
        } else if (screenId == 14) {
            if ((keys & 0x1000) != 0) {
                MIDletController.getInstance().navigator.goBack();
            }
        } else if (screenId == 13) {
            if ((keys & 0x4000) != 0)
                MIDletController.getInstance().navigator.send(0, resultCode, -1, true, false);
        } else if (screenId == 17) {
            if ((keys & 0x4000) != 0)
                MIDletController.getInstance().navigator.send(0, 3, -1, true, false);
        } else if (screenId == 8 || screenId == 16 || screenId == 9) {
            // These three info screens return to entry screen 10 and pass resultCode along.
            if ((keys & 0x4000) != 0)
                MIDletController.getInstance().navigator.send(0, 10, resultCode, true, false);
        } else if (screenId == 15) {
            // score screen
            if ((keys & 0x1000) != 0) {
                MIDletController.getInstance().navigator.send(0, 3, -1, true, false);
            }
        }
    }

    /**
     * Clears to white, then draws according to screenId. The layout assumes a screen 176 px wide,
     * with 88 as the centre.
     */
    public final void paint(Graphics g) {
        if (super.loading) return;
        clear(g, 0xffffff);
        if (screenId == 2) {
            // choose background
            backMenuSprite.setFrame(0);
            backMenuSprite.draw(g);
            if (blinkOn) {
                String s = Resources.strings[5];
                // Places the blinking prompt 40 px above a line at 205 minus one text row, so a
                // 12-px font gives y = 153. The filled box is 2 px wider than the text on each
                // side, with its left edge at (176 - w) / 2 - 2.
                int y = 205 - fontHeight(1) - 40;
                int w = stringWidth(1, s);
                // draw
                g.setColor(0x86bb71);
                g.fillRect((176 - w) / 2 - 2, y, w + 4, fontHeight(1));
                drawText(1, s, 88, y, Graphics.TOP | Graphics.HCENTER, g);
            }
        } else if (screenId == 1 /* title*/) {
            g.drawImage(logoImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
        } else if (screenId == 4) {
            backMenuSprite.setFrame(1);
            backMenuSprite.draw(g);
        } else if (screenId == 18 || screenId == 19 || screenId == 20 || screenId == 21) {
            backMenuSprite.setFrame(1);
            backMenuSprite.draw(g);
            drawScrollList(g);
        } else if (screenId == 6) {
            backMenuSprite.setFrame(1);
            backMenuSprite.draw(g);
            // Lines stack from y=83 with one extra pixel between rows.
            int y = 83;
            for (int i = 0; i < lines.length; i++) {
                drawText(0, lines[i], 88, y, Graphics.TOP | Graphics.HCENTER, g);
                y += fontHeight(0) + 1;
            }
        } else if (screenId == 3 || screenId == 5 || screenId == 7) {
            // simple background
            backMenuSprite.setFrame(1);
            backMenuSprite.draw(g);
        } else if (screenId == 10 || screenId == 11) {
            // name and number entry
            drawBackMenu(g);
            drawHeader(g);
            drawNameEntry(g);
            drawLeftKey(g, Resources.strings[16]);
            drawRightKey(g, Resources.strings[17]);
        } else if (screenId == 12) {
            drawBackMenu(g);
            drawHeader(g);
            drawNoData(g);
        } else if (screenId == 14) {
            drawBackMenu(g);
            drawHeader(g);
            drawMessage(g);
            drawRightKey(g, Resources.strings[17]);
        } else if (screenId == 13 || screenId == 17 || screenId == 8 || screenId == 16 || screenId == 9) {
            drawBackMenu(g);
            drawHeader(g);
            drawLines(g); /* the real text */
            drawLeftKey(g, Resources.strings[16]);
        } else if (screenId == 15) {
            //score screen
            drawBackMenu(g);
            drawHeader(g);
            drawScores(g);
            drawRightKey(g, Resources.strings[17]);
        }
    }

    /**
     * Frame 0 of the soft-key sprite, with the label bottom-anchored at y=202 near the left edge.
     */
    private void drawLeftKey(Graphics g, String s) {
        softKeySprite.setFrame(0);
        softKeySprite.draw(g);
        drawText(1, s, 3, 202, Graphics.BOTTOM | Graphics.LEFT, g);
    }

    /**
     * Frame 1 of the soft-key sprite, with the label right-aligned at x=173.
     */
    private void drawRightKey(Graphics g, String s) {
        softKeySprite.setFrame(1);
        softKeySprite.draw(g);
        drawText(1, s, 173, 202, Graphics.BOTTOM | Graphics.RIGHT, g);
    }

    private void drawHeader(Graphics g) {
        if (headerLines != null) {
            drawTextLines(0, headerLines, 88, 6, 0, headerLines.length, Graphics.TOP | Graphics.HCENTER, g);
        }
    }

    /**
     * Fills the list panel and draws the 1-px scroll track at x=160 from y=62 to 188. It then
     * draws the thumb, the page arrows and the visible rows. The thumb appears on text lists only
     * when there are more lines than visibleCount, and always on screen 20, which shows two items
     * at a time.
     */
    private void drawScrollList(Graphics g) {
        // whether the scroll thumb is shown
        boolean thumbShown = false;
        int frameWidth;
        g.setColor(0x86bb71);
        g.fillRect(listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
        if (screenId == 19 || screenId == 18 || screenId == 21) {
            // compare list limits against visible bounds
            thumbShown = lines.length > visibleCount;
        } else if (screenId == 20) {
            thumbShown = true;
        }
        // scroll bar
        g.setColor(0xffffff);
        g.fillRect(160, 62, 1, 126);
        if (thumbShown) {
            // scrollImage is used as a strip of 8 equal frames, and frame 6 is the thumb. Screen
            // 20 also cuts 16 by 16 bullets from it at x = i * 16.
            frameWidth = scrollImage.getWidth() / 8;
            Resources.drawRegion(g, scrollImage, 6 * frameWidth, 0, frameWidth, scrollImage.getHeight(), 0, 151, scrollY, Graphics.TOP | Graphics.LEFT);
        }
        drawScrollBar(g);
        if (screenId == 19 || screenId == 18 || screenId == 21) {
            // Draws visibleCount lines starting at scrollOffset, so scrolling only moves the
            // starting index.
            drawTextLines(1, lines, 17, 83, scrollOffset, visibleCount, Graphics.TOP | Graphics.LEFT, g);
        } else if (screenId == 20) {
            int y = 83;
            // Draws two items per page, starting at scrollOffset. For example, offset 4 shows
            // items 4 and 5.
            for (int i = scrollOffset; i < 2 + scrollOffset; i++) {
                // draw bullet
                Resources.drawRegion(g, scrollImage, i * 16, 0, 16, 16, 0, 19, y, Graphics.TOP | Graphics.LEFT);
                // place text block
                drawTextLines(1, itemLines[i], 40, y, 0, itemLines[i].length, Graphics.TOP | Graphics.LEFT, g);
                // The next item starts below the taller of its text and its 16-px bullet
                // (itemHeight), plus one line spacing per text line and 7 px of padding.
                y += itemHeight(i) + itemLines[i].length * lineSpacing(1) + 7;
            }
        }
    }

    /**
     * Both screen groups use the same test: a down arrow while scrollStep is below maxScroll, and
     * an up arrow once scrollStep is above 0.
     */
    private void drawScrollBar(Graphics g) {
        int x;
        boolean canScrollDown = false, canScrollUp = false;
        // Centres two arrows side by side. With a 10-px arrow, x = (176 - 20) / 2 = 78, so the
        // pair spans 78 to 98.
        x = (176 - 2 * arrowImage.getWidth()) / 2;
        if (screenId == 19 || screenId == 18 || screenId == 21) {
            canScrollDown = scrollStep < maxScroll;
            canScrollUp = scrollStep > 0;
        } else if (screenId == 20) {
            canScrollDown = scrollStep < maxScroll;
            canScrollUp = scrollStep > 0;
        }
        if (canScrollDown) {
            Resources.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, x, 190, Graphics.TOP | Graphics.LEFT);
        }
        if (canScrollUp) {
            // Draws the same image with transform 1 instead of 0, placed just right of the first
            // arrow.
            Resources.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 1, x + arrowImage.getWidth(), 190, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Wraps with font 0 to the full 176-px width. drawHeader draws the result centred at y=6 and
     * draws nothing while headerLines is null.
     */
    public final void setHeader(String s) {
        headerLines = Screen.wrapText(0, s, 176);
    }

    /**
     * Focus follows inputMode. Only the field or button that matches the current mode gets the
     * bright fill and outline, and only a focused field gets the cursor. Button labels are
     * bottom-anchored at the same y where their rectangles end.
     */
    private void drawNameEntry(Graphics g) {
        // header box and label for name
        g.setColor(0xffffff);
        g.fillRect(54, 42, 67, 12);
        g.setColor(0xffffff);
        drawText(1, Resources.strings[45], 88, 43, Graphics.HCENTER | Graphics.TOP, g);
        // input field for name
        drawInputField(nameBuffer.toString(), 54, 54, 67, 12, 54, 53, 67, 13, 54, 54, 67, 12, inputMode == modeLetters, g);
        // header box and label for number
        g.setColor(0xffffff);
        g.fillRect(54, 84, 67, 12);
        g.setColor(0xffffff);
        drawText(1, Resources.strings[46], 88, 85, Graphics.HCENTER | Graphics.TOP, g);
        // input field for number
        drawInputField(numberBuffer.toString(), 54, 96, 67, 12, 54, 95, 67, 13, 54, 96, 67, 12, inputMode == modeNumber, g);
        if (screenId == 10) {
            // this screen has three additional options as below
            drawButton(26, 136, 123, 11, 26, 136, 123, 11, 26, 136, 123, 11, inputMode == modeOptionA, g);
            g.setColor(0xffffff);
            drawText(1, Resources.strings[53], 88, 136, Graphics.BOTTOM | Graphics.HCENTER, g);
            drawButton(26, 149, 123, 11, 26, 149, 123, 11, 26, 149, 123, 11, inputMode == modeOptionB, g);
            g.setColor(0xffffff);
            drawText(1, Resources.strings[52], 88, 149, Graphics.BOTTOM | Graphics.HCENTER, g);
            drawButton(26, 162, 123, 11, 26, 162, 123, 11, 26, 162, 123, 11, inputMode == modeOptionC, g);
            g.setColor(0xffffff);
            drawText(1, Resources.strings[54], 88, 162, Graphics.BOTTOM | Graphics.HCENTER, g);
        }
    }

    /**
     * Uses three rectangles: x1 to h1 is the plain fill when unfocused, x3 to h3 is the focused
     * fill and sets the text row, and x2 to h2 is the outline, one pixel taller.
     */
    private void drawInputField(String s, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int x3, int y3, int w3, int h3, boolean focus, Graphics g) {
        if (!focus) {
            g.setColor(0x86bb71);
            g.fillRect(x1, y1, w1, h1);
        } else {
            g.setColor(0x45d10d);
            g.fillRect(x3, y3, w3, h3);
            g.setColor(0x000000);
            g.drawRect(x2, y2, w2, h2);
            // draw line cursor
            g.setColor(0x000000);
            // x offset of the cursor, leaving out the trailing placeholder character
            int x = 0;
            if (s.length() > 0) {
                String t = s; // editor buffer eq. input field
                // Drops the trailing character before measuring. In letters mode that is the
                // letter being edited or a placeholder space, and a full number keeps the cursor
                // under its last digit. For example, "AB " is measured as "AB".
                if (inputMode == modeLetters || (inputMode == modeNumber && s.length() == digitLimit))
                    t = s.substring(0, s.length() - 1);
                x = stringWidth(1, t);
            }
            // The text is centred on x=88, so half the prefix width puts the cursor near the end
            // of the prefix. The cursor is a 1-px line one "N" wide, just under the text row.
            g.fillRect(88 + (x / 2), y3 + fontHeight(1), stringWidth(1, "N"), 1);
        }
        if (s != null) {
            g.setColor(0xffffff);
            drawText(1, s, 88, y3, Graphics.TOP | Graphics.HCENTER, g);
        }
    }

    /**
     * Rectangles extend upward from y, ending at the given y, so they line up with the
     * bottom-anchored labels.
     */
    private void drawButton(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int x3, int y3, int w3, int h3, boolean focus, Graphics g) {
        if (!focus) {
            g.setColor(0x86bb71);
            g.fillRect(x1, y1 - h1, w1, h1);
        } else {
            g.setColor(0x45d10d);
            g.fillRect(x3, y3 - h3, w3, h3);
            g.setColor(0x000000);
            g.drawRect(x2, y2 - h2, w2, h2);
        }
    }

    /**
     * Centres the no-data message horizontally by its measured width, at y=102.
     */
    private void drawNoData(Graphics g) {
        String s = Resources.strings[47];
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 139);
        drawText(1, s, (176 - stringWidth(1, s)) / 2, 102, Graphics.TOP | Graphics.LEFT, g);
    }

    /**
     * Picks the text by resultCode. For -6 it appends the first ScoreStore record element, which
     * loadScores reads as the first entry's rank. Codes -7 and -5 share one text, and any other
     * code shows the default.
     */
    private void drawMessage(Graphics g) {
        String[] m;
        if (resultCode == -6) {
            m = wrapText(1, Resources.strings[49] + " " + ScoreStore.getInstance().records.elementAt(0), 146);
        } else if (resultCode == -7 || resultCode == -5) {
            m = Screen.wrapText(1, Resources.strings[58], 146);
        } else
            m = Screen.wrapText(1, Resources.strings[50], 146);
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 139);
        drawTextLines(1, m, 16, 40, 0, m.length, Graphics.TOP | Graphics.LEFT, g);
    }

    /**
     * Tests key bits in priority order, so at most one action runs per tick. The multi-tap timeout
     * check after the chain runs on every tick, even when no key is pressed.
     */
    private void handleKeys(int keys) {
        if ((keys & 0x4000) != 0) {
            // On screen 10, when focus is on an option button, the confirm key opens that option's
            // screen (9, 16 or 11) and passes resultCode.
            if (inputMode == modeOptionA) {
                MIDletController.getInstance().navigator.send(0, 9, resultCode);
            } else if (inputMode == modeOptionB) {
                MIDletController.getInstance().navigator.send(0, 16, resultCode);
            } else if (inputMode == modeOptionC) {
                MIDletController.getInstance().navigator.send(0, 11, resultCode);
            } else {
                // only when both name and number are filled in
                if (nameBuffer.toString().trim().length() > 0 && numberBuffer.toString().trim().length() > 0) {
                    // The navigator call comes before the save below, and the save is told whether
                    // the entry came from screen 10.
                    MIDletController.getInstance().navigator.send(0, 12, resultCode);
                    // save the new name and number
                    ScoreStore.getInstance().save(screenId == 10);
                } else {
                    resultCode = -7;
                    MIDletController.getInstance().navigator.send(0, 14, resultCode);
                }
            }
        } else if ((keys & 0x1000) != 0) {
            if (screenId == 10) {
                MIDletController.getInstance().navigator.send(0, 3, -1);
            } else if (screenId == 11) {
                MIDletController.getInstance().navigator.send(0, 10, resultCode);
            } else {
                MIDletController.getInstance().navigator.goBack();
            }
        } else if ((keys & 0x1ff8000) != 0) {
            if (inputMode == modeLetters) {
                cycleLetter(keyDigit(keys));
            } else if (inputMode == modeNumber) {
                // append the digit, limited to digitLimit characters
                if (numberBuffer.length() < digitLimit) {
                    // String.valueOf of a digit from 0 to 9 is one character. For example, with
                    // digitLimit 6, "123456" plus key 7 becomes "123457".
                    numberBuffer.append(String.valueOf(keyDigit(keys)).charAt(0));
                } else {
                    // replace last with the key event
                    numberBuffer.
                            setCharAt(numberBuffer.length() - 1, String.valueOf(keyDigit(keys)).charAt(0));
                }
            }
        } else if ((keys & 4) != 0) {
            // In number mode the last digit is removed, and an empty buffer stays as it is.
            if (inputMode == modeNumber) {
                if (numberBuffer.length() > 0) {
                    numberBuffer.setLength(numberBuffer.length() - 1);
                }
            } else if (inputMode == modeLetters) {
                // A trailing placeholder space is removed first, then the new last character
                // becomes the slot space. For example, "AB " becomes "A ", "AB" also becomes "A ",
                // and "A" becomes " ".
                if (nameBuffer.length() > 1
                        && nameBuffer.charAt(nameBuffer.length() - 1) == ' ') {
                    nameBuffer.setLength(nameBuffer.length() - 1);
                }
                nameBuffer.setCharAt(nameBuffer.length() - 1, ' ');
            }
            lastKeyTime = 0; //abort current sequence
        } else if ((keys & 0x40) != 0) {
            // abort current sequence and skip to next mode
            lastKeyTime = 0;
            // Screen 11 wraps after number mode and screen 10 wraps after option C. Leaving
            // letters mode appends a space when the name has room and does not already end in one,
            // so returning to letters edits a fresh slot.
            inputMode++;
            //the screen without the lower options only has two modes
            if (screenId == 11 && inputMode > modeNumber) inputMode = modeLetters;
            // loop back to first mode
            else if (inputMode > modeOptionC) inputMode = modeLetters;
            // auto space
            if (inputMode > modeLetters && nameBuffer.length() < maxNameLength) {
                if (nameBuffer.length() > 0
                        && nameBuffer.charAt(nameBuffer.length() - 1) != ' ')
                    nameBuffer.append(' ');
            }
        } else if ((keys & 2) != 0) {
            // abort current sequence and skip to prev mode
            lastKeyTime = 0;
            // Stepping back from letters wraps to the last mode of the current screen, and the
            // same auto-space rule follows.
            inputMode--;
            //the screen without the lower options only has two modes
            if (inputMode < modeLetters) {
                if (screenId == 11) inputMode = modeNumber;
                else inputMode = modeOptionC;
            }
            if (inputMode > modeLetters && nameBuffer.length() < maxNameLength) {
                if (nameBuffer.length() > 0
                        && nameBuffer.charAt(nameBuffer.length() - 1) != ' ')
                    nameBuffer.append(' ');
            }
        }
        // Once more than 1000 ms pass after the last letter press, the letter is committed by
        // appending a new slot space. With a full name, lastKeyTime stays set and a different key
        // cannot append, so that key overwrites the last letter instead.
        if ((lastKeyTime != 0)
                && (System.currentTimeMillis() - lastKeyTime > 1000)) {
            if (inputMode == modeLetters && nameBuffer.length() < maxNameLength) {
                lastKeyTime = 0;
                nameBuffer.append(' ');
            }
        }
    }

    /**
     * A press on the same key within the timeout cycles the last character through that key's
     * list. A different key first appends a new slot if there is room. For example, starting from
     * " ", pressing key 2 five times gives A, B, C, 2, then wraps to A.
     */
    private void cycleLetter(int digit) {
        if ((lastDigit != digit)
                && (lastKeyTime != 0)
                && (nameBuffer.length() <= maxNameLength - 1)) {
            // auto space
            lastKeyTime = 0;
            nameBuffer.append(' ');
        }
        int c = 0;
        if (nameBuffer.length() > 0) {
            // indexOf returns -1 for a space or for a character from another key, so c becomes 0
            // and the key's first character replaces it.
            c = keypadLetters[digit].indexOf(nameBuffer.charAt(nameBuffer.length() - 1));
            c++;
        }
        if (c >= keypadLetters[digit].length())
            c = 0; // wrap around
        // replace the last character, or append if the buffer is empty
        if (nameBuffer.length() > 0) {
            nameBuffer.setCharAt(nameBuffer.length() - 1, keypadLetters[digit].charAt(c));
        } else {
            nameBuffer.append(keypadLetters[digit].charAt(c));
        }
        // remember time and key
        lastKeyTime = System.currentTimeMillis();
        lastDigit = digit;
    }

    /**
     * Scans bits 15 to 24 from the lowest. For example, keys = 1 << 17 returns 2, and the result
     * is -1 when no digit bit is set.
     */
    private static int keyDigit(int keys) {
        for (int j = 0; j <= 9; j++) {
            if ((keys & (1 << (j + 15))) != 0) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Returns "" when no entry screen has created the buffer yet. trim drops slot spaces, so "BOB
     * " gives "BOB".
     */
    public static final String getName() {
        return (nameBuffer == null ? "" : nameBuffer.toString().trim());
    }

    public static final String getNumber() {
        return (numberBuffer == null ? "" : numberBuffer.toString().trim());
    }

    private void loadScores() {
        // records holds 4 elements per entry, in this order: Integer rank, Byte level, String
        // name and String number. Any leftover elements beyond a multiple of 4 are ignored.
        Vector items = ScoreStore.getInstance().records;
        int n = items.size() / 4, i;
        scores = new String[2][n];
        scoreRanks = new int[n];
        scoreLevels = new byte[n];
        // The loop is bounded by scores[0].length because n is reset to 0 here and reused as the
        // element index, advancing by four per row.
        for (i = 0, n = 0; i < scores[0].length; i++) {
            scoreRanks[i] = ((Integer) items.elementAt(n++)).intValue();
            scoreLevels[i] = ((Byte) items.elementAt(n++)).byteValue();
            scores[0][i] = (String) items.elementAt(n++);
            // pad the number with leading zeros
            String s = (String) items.elementAt(n++);
            // Left-pads to maxNameLength characters, so "42" becomes "0000042". A number already 7
            // or more characters long is unchanged.
            for (int j = s.length(); j < maxNameLength; j++) s = "0" + s;
            scores[1][i] = s;
        }
    }

    /**
     * Each row swaps between name and padded number, paced by lastKeyTime: row i shows its number
     * once i + 1 seconds have passed. With 3 rows, all names show first, the rows switch one per
     * second, and after 4 seconds lastKeyTime resets, which brings every row back to its name.
     */
    private void drawScores(Graphics g) {
        // loop over the score entries
        int i = 0, y = 38;
        boolean dotsDrawn = false;
        // draw background
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 139);
        for (i = 0; i < scores[0].length; i++) {
            // A single "..." row is inserted before the first entry whose rank is above 5.
            if (scoreRanks[i] > 5 && !dotsDrawn) {
                drawText(1, "...", 88, y, Graphics.HCENTER | Graphics.VCENTER, g);
                // don't draw this again
                y += fontHeight(1);
                dotsDrawn = true;
            }
            // draw the rank
            drawText(1, String.valueOf(scoreRanks[i]), 40, y, Graphics.LEFT | Graphics.TOP, g);
            if (lastKeyTime + (i + 1) * 1000 < System.currentTimeMillis()) {
                // draw the padded number
                drawText(1, scores[1][i], 95, y, Graphics.LEFT | Graphics.TOP, g);
                // restart the swap for the entire series
                if (lastKeyTime + (scores[0].length + 1) * 1000 < System.currentTimeMillis())
                    lastKeyTime = System.currentTimeMillis();
            } else {
                drawText(1, scores[0][i], 95, y, Graphics.LEFT | Graphics.TOP, g);
            }
            // Rows are one font height plus 3 px apart, and the "..." row adds one more font
            // height.
            y += fontHeight(1) + 3;
        }
    }

    /**
     * Reads the stored resultCode. After a save it goes to screen 13 with the code, and screen
     * 13's confirm key later sends that code on. Otherwise the code itself becomes the target
     * screen.
     */
    public static final void sendResult(boolean saved) {
        if (saved)
            MIDletController.getInstance().navigator.send(0, 13, resultCode);
        else
            MIDletController.getInstance().navigator.send(0, resultCode, -1);
    }

    public final void back() {
        if (screenId == 2) MIDletController.getAudio().play(0);
    }

    /**
     * The next and previous bits that move focus on the entry screens scroll the lists here. If
     * both bits are set, next wins.
     */
    private void handleDialogKeys(int keys) {
        if ((keys & 0x40) != 0) scrollDown();
        else if ((keys & 2) != 0) scrollUp();
    }

    /**
     * Text screens advance one line while a full page still fits below, and screen 20 advances two
     * items per step up to maxScroll. The thumb moves only after a real step, which means
     * maxScroll is at least 1 whenever the division runs.
     */
    private void scrollDown() {
        boolean moved = false;
        if (screenId == 19 || screenId == 18 || screenId == 21) {
            if (scrollOffset + 1 <= lines.length - visibleCount) {
                scrollOffset++;
                scrollStep++;
                moved = true;
            }
        } else if (screenId == 20) {
            if (scrollStep < maxScroll) {
                scrollOffset += 2;
                scrollStep++;
                moved = true;
            }
        }
        // The thumb travels the 126-px track from y=62 as scrollY = 62 + step * (126 - h) /
        // maxScroll, where h is the thumb height. At the last step this gives 188 - h, and the
        // clamp pulls it up to 185 - h.
        if (moved) {
            // move the scroll thumb
            scrollY = 62 + (scrollStep * (126 - scrollImage.getHeight())) / maxScroll;
            // limit scroll amount to the bottom of the drawable area
            if (scrollY + scrollImage.getHeight() >= 185) {
                scrollY = 188 - scrollImage.getHeight() - 3;
            }
        }
    }

    private void scrollUp() {
        boolean moved = false;
        if (screenId == 19 || screenId == 18 || screenId == 21) {
            if (scrollOffset - 1 >= 0) {
                scrollOffset--;
                scrollStep--;
                moved = true;
            }
        } else if (screenId == 20) {
            if (scrollStep > 0) {
                scrollOffset -= 2;
                scrollStep--;
                moved = true;
            }
        }
        // At step 0 the formula gives 62, and the clamp raises it to 65, the value resetPaging
        // starts from.
        if (moved) {
            // move the scroll thumb
            scrollY = 62 + (scrollStep * (126 - scrollImage.getHeight())) / maxScroll;
            // limit scroll amount to the top of the drawable area
            if (scrollY <= 65) {
                scrollY = 65;
            }
        }
    }


    /**
     * Wraps each paragraph to 125 px, collects the arrays, then copies them in order into one flat
     * array. For example, paragraphs of 2 and 3 wrapped lines give a 5-line array, with no blank
     * line between them.
     */
    public final void setLines(String[] paragraphs) {
        // break down each paragraph into lines
        Vector v = new Vector();
        int count = 0;
        for (int j = 0; j < paragraphs.length; j++) {
            String[] wrapped = Screen.wrapText(1, paragraphs[j], listBounds[2] - 2 * (17 - listBounds[0]));
            count += wrapped.length;
            v.addElement(wrapped);
        }
        String[] result = new String[count];
        for (int i = 0, n = 0; i < v.size(); i++) {
            String[] wrapped = (String[]) v.elementAt(i);
            System.arraycopy(wrapped, 0, result, n, wrapped.length);
            n += wrapped.length;
        }
        lines = result;
    }

    private String[] buildMessage() {
        String[] s;
        if (resultCode == -6) {
            s = Screen.wrapText(1, Resources.strings[49] + ScoreStore.getInstance().records.elementAt(0), 150);
        } else if (resultCode == -7 || resultCode == -5) {
            s = Screen.wrapText(1, Resources.strings[58], 150);
        } else
            s = Screen.wrapText(1, Resources.strings[50], 150);
        return s;
    }

    /**
     * Puts paging and the thumb back at the top for a list with the given number of visible rows.
     * Text screens take maxScroll from lines.length, so 12 lines with 8 rows give 4 one-line
     * steps. With 8 or fewer lines, maxScroll is zero or negative and scrollDown never moves.
     */
    private void resetPaging(int rows) {
        // reset offsets and step
        scrollOffset = 0;
        scrollStep = 0;
        visibleCount = rows;
        scrollY = 65;
        // for item
        if (screenId == 20) {
            maxScroll = 2;
        } else if (screenId == 19 || screenId == 18 || screenId == 21) {
            maxScroll = lines.length - visibleCount;
        }
    }

    /**
     * Returns at least 16 px, so a one-line item still clears its 16-px bullet.
     */
    private int itemHeight(int i) {
        int height = itemLines[i].length * fontHeight(1);
        if (height < 16) {
            return 16;
        } else return height;
    }

    /**
     * Wraps each item to 105 px: the 125 px of inset list width minus the 16-px bullet and a 4-px
     * gap. The array is created only when it is null, and hide sets it back to null.
     */
    private void loadItems() {
        if (itemLines == null) {
            itemLines = new String[itemIndices.length][];
        }
        for (int i = 0; i < itemIndices.length; i++) {
            itemLines[i] = Screen.
                    wrapText(1, Resources.loadItem(itemIndices[i]), listBounds[2] - 16 - 4 - 2 * (17 - listBounds[0]));
        }
    }

}
