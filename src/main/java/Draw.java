/*
 * Static helpers for drawing on a 176 by 208 screen: anchor offsets from align bits, clipped
 * drawing of cached whole images or of sprite cells cut from sheets, shadowed and outlined text,
 * and help-text wrapping that also sets LinesGame scroll state. Every draw helper first replaces
 * the Graphics clip with the given rectangle, and resetClip restores the full screen. Record store
 * helpers act on the shared LinesGame.recordStore.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Draw {
    /**
     * Rectangles passed to setClip are read as left, top, right, bottom, so screenRect clips to
     * the whole 176 by 208 screen.
     */
    public static final int[] screenRect = {0, 0, 176, 208};
    public static final int[] statusRect = {0, 0, 176, 25};
    public static final int[] menuRect = {0, 188, 176, 20};
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Images are cached here by resource index on first use; the length follows
     * SpriteData.offsets, so indices run 0 to 4.
     */
    protected static final Image[] images = new Image[SpriteData.offsets.length];

    public static int randomInt(int from, int to) {
        // Masking with Integer.MAX_VALUE clears the sign bit so the remainder is never negative;
        // both bounds are inclusive, so randomInt(1, 6) gives 0 to 5 plus 1.
        return (random.nextInt() & Integer.MAX_VALUE) % ((to - from) + 1) + from;
    }

    /**
     * Bits 0-1 choose the offset: 1 centres, giving -7 for width 15 since the shift rounds down; 2
     * shifts by the whole width; 0 or 3 give 0.
     */
    public static final int alignOffsetX(int width, int align) {
        int align2 = align & 3;
        if (align2 == 1) {
            return -(width >>> 1);
        }
        if (align2 == 2) {
            return -width;
        }
        return 0;
    }

    public static final int alignOffsetY(int height, int align) {
        // The vertical code sits in bits 2-3, so shifting by two reuses the horizontal rule.
        return alignOffsetX(height, align >>> 2);
    }

    public static final void setClip(Graphics g, int[] clip) {
        // Width and height come from right minus left and bottom minus top, and the call replaces
        // any earlier clip.
        g.setClip(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]);
    }

    protected static final Image loadImage(int index) {
        // A failed load prints the trace and leaves the slot null, so callers get null and the
        // next call retries.
        if (images[index] == null) {
            try {
                System.out.println("/" + index + ".png");
                images[index] = Image.createImage("/" + index + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return images[index];
    }

    protected static final void drawImage(Graphics g, int index, int x, int y, int align, int[] clip) {
        if (index == -1) {
            return;
        }
        Image image = loadImage(index);
        int dx = x + alignOffsetX(image.getWidth(), align);
        int dy = y + alignOffsetY(image.getHeight(), align);
        setClip(g, clip);
        // Intersecting with the image bounds lets the clip width test below skip images wholly
        // outside the clip.
        g.clipRect(dx, dy, image.getWidth(), image.getHeight());
        if (g.getClipWidth() > 0) {
            g.drawImage(image, dx, dy, 0);
        }
    }

    protected static final void drawSprite(Graphics g, int index, int x, int y, int align, int[] clip) {
        if (index == -1) {
            return;
        }
        // Sprite ids start at 1000; each rect is {image index, source x, source y, width, height}.
        short[] r = SpriteData.spriteRects[index - 1000];
        int w = r[3];
        int h = r[4];
        drawSpriteAt(g, index, x + alignOffsetX(w, align), y + alignOffsetY(h, align), clip);
    }

    protected static void drawSpriteAt(Graphics g, int index, int x, int y, int[] clip) {
        if (index == -1) {
            return;
        }
        short[] r = SpriteData.spriteRects[index - 1000];
        Image image = loadImage(r[0]);
        setClip(g, clip);
        g.clipRect(x, y, r[3], r[4]);
        if (g.getClipWidth() > 0) {
            // The whole sheet is drawn shifted by the source corner while the clip shows one cell:
            // sprite 1008 uses {2, 15, 15, 15, 15}, so image 2 is drawn at x - 15, y - 15 and the
            // 15 by 15 window at x, y shows the second cell of the second row.
            g.drawImage(image, x - r[1], y - r[2], 0);
        }
    }

    public static final void drawImageOrSprite(Graphics g, int index, int x, int y, int align, int[] clip) {
        // Anything outside 0 to 999, including -1, goes to drawSprite, which returns early on -1.
        if (index >= 0 && index < 1000) {
            drawImage(g, index, x, y, align, clip);
        } else {
            drawSprite(g, index, x, y, align, clip);
        }
    }

    public static void drawShadowString(String string, Graphics g, int x, int y, int align, int color) {
        Font font = g.getFont();
        int w = font.stringWidth(string);
        int h = font.getHeight();
        // Horizontal alignment uses bits 0-1 and vertical bits 2-3. The anchor is TOP | LEFT
        // because the offset is already applied.
        int x2 = x + alignOffset(align, w);
        int y2 = y + alignOffset(align >> 2, h);
        g.setColor(0);
        g.drawString(string, x2 + 1, y2 + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawString(string, x2, y2, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawString(String string, Graphics g, int x, int y, int align, int color) {
        Font font = g.getFont();
        int w = font.stringWidth(string);
        int h = font.getHeight();
        int x2 = x + alignOffset(align, w);
        int y2 = y + alignOffset(align >> 2, h);
        g.setColor(color);
        g.drawString(string, x2, y2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Unlike alignOffsetX, bit 0 is tested first, so a code of 3 centres instead of giving 0.
     */
    public static int alignOffset(int align, int size) {
        if ((align & 1) != 0) {
            return (-size) / 2;
        }
        if ((align & 2) != 0) {
            return -size;
        }
        return 0;
    }

    public static final void resetClip(Graphics g) {
        setClip(g, screenRect);
    }

    /**
     * Returns true only if the store opens, being created if absent, and holds record 1. The
     * previous LinesGame.recordStore is closed first and any error there is ignored.
     */
    public static final boolean checkRecordStore(String name) {
        try {
            LinesGame.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        try {
            LinesGame.recordStore = RecordStore.openRecordStore(name, true);
            // getRecord throws when record 1 is absent, and that, like a failed open, leads to the
            // false return.
            LinesGame.recordStore.getRecord(1);
            LinesGame.recordStore.closeRecordStore();
            try {
                LinesGame.recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
            return true;
        } catch (Exception e3) {
            return false;
        }
    }

    public static void deleteRecordStore(String name) {
        try {
            // Closing first matters because RecordStore.deleteRecordStore fails on a store that is
            // still open; both failures are only printed.
            LinesGame.recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Align uses the Graphics anchor bits HCENTER, RIGHT, VCENTER and BOTTOM. The outline copy
     * sits 2 px down and right, under the text.
     */
    public static final void drawFramedString(Graphics g, String string, int x, int y, int align, int[] clip, Font font, int color, int outlineColor) {
        setClip(g, clip);
        int x2 = x + alignX(font.stringWidth(string), align);
        int y2 = y + alignY(font.getHeight(), align);
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(string, x2 + 2, y2 + 2, 0);
        g.setColor(color);
        g.drawString(string, x2, y2, 0);
    }

    public static final int alignX(int width, int align) {
        // HCENTER is tested before RIGHT, so width 40 with HCENTER gives -20.
        if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
            return -(width >>> 1);
        }
        if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
            return -width;
        }
        return 0;
    }

    public static final int alignY(int height, int align) {
        if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
            return -(height >>> 1);
        }
        if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
            return -height;
        }
        return 0;
    }

    public static final String[] wrapText(String text) {
        Font font = LinesGame.listFont;
        // The end of the text breaks the last line as backslash n does.
        if (!text.endsWith("\\n")) {
            text = text + "\\n";
        }
        // Slots after the last line stay null; callers get the count from LinesGame.helpLastIndex.
        String[] texts = new String[120];
        int startIndex = 0;
        int endIndex = 0;
        int n = 0;
        // startIndex marks where the current line starts and endIndex the last space seen, where
        // an overlong line is cut.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\\' && text.charAt(i + 1) == 'n') {
                // When the rest of the line at a marker is wider than 166 px, it is split in two
                // at the last space.
                if (font.stringWidth(text.substring(startIndex, i)) > 166) {
                    texts[n++] = text.substring(startIndex, endIndex);
                    texts[n++] = text.substring(endIndex + 1, i);
                } else {
                    texts[n++] = text.substring(startIndex, i);
                }
                startIndex = i + 2;
                endIndex = i + 2;
            }
            if (text.charAt(i) == ' ') {
                // Once the text up to this space passes 166 px, the line up to the previous space
                // is emitted and the next starts just after it.
                if (font.stringWidth(text.substring(startIndex, i)) > 166) {
                    texts[n++] = text.substring(startIndex, endIndex);
                    startIndex = endIndex + 1;
                }
                endIndex = i;
            }
        }
        // This also sets LinesGame.maxScroll to the text height beyond a 162 px view, so 10 lines of
        // 18 px give 18, and sets LinesGame.helpLastIndex to the last line index.
        LinesGame.maxScroll = (short) ((LinesGame.lineHeight * n) - 162);
        LinesGame.helpLastIndex = (byte) (n - 1);
        System.out.println(LinesGame.maxScroll + " " + LinesGame.helpLastIndex + " " + n + " " + LinesGame.lineHeight);
        return texts;
    }
}
