/**
 * Static tables shared by the drawing and game code: colors holds seven 24-bit RGB ints, offsets
 * has five entries and sets the size of Draw.images, and spriteRects holds 28 cells of {image
 * index, x, y, width, height}, all 15 by 15 on image 2 in seven columns and four rows, which Draw
 * looks up by sprite id minus 1000. Five sound effects load from AMR resources when the class
 * initialises, and texts is filled by the Midlet constructor.
 */
public class SpriteData {
    public static final int[] colors = {16777215, 16737535, 16771584, 2333439, 16711680, 5548342, 0};
    public static final byte[][] offsets = {new byte[]{0, -1}, new byte[]{1, -1}, new byte[]{2, -1}, new byte[]{3, -1}, new byte[]{4, -1}};
    public static final short[][] spriteRects = {new short[]{2, 0, 0, 15, 15}, new short[]{2, 15, 0, 15, 15}, new short[]{2, 30, 0, 15, 15}, new short[]{2, 45, 0, 15, 15}, new short[]{2, 60, 0, 15, 15}, new short[]{2, 75, 0, 15, 15}, new short[]{2, 90, 0, 15, 15}, new short[]{2, 0, 15, 15, 15}, new short[]{2, 15, 15, 15, 15}, new short[]{2, 30, 15, 15, 15}, new short[]{2, 45, 15, 15, 15}, new short[]{2, 60, 15, 15, 15}, new short[]{2, 75, 15, 15, 15}, new short[]{2, 90, 15, 15, 15}, new short[]{2, 0, 30, 15, 15}, new short[]{2, 15, 30, 15, 15}, new short[]{2, 30, 30, 15, 15}, new short[]{2, 45, 30, 15, 15}, new short[]{2, 60, 30, 15, 15}, new short[]{2, 75, 30, 15, 15}, new short[]{2, 90, 30, 15, 15}, new short[]{2, 0, 45, 15, 15}, new short[]{2, 15, 45, 15, 15}, new short[]{2, 30, 45, 15, 15}, new short[]{2, 45, 45, 15, 15}, new short[]{2, 60, 45, 15, 15}, new short[]{2, 75, 45, 15, 15}, new short[]{2, 90, 45, 15, 15}};
    public static final Sound2 selectSound = new Sound2("/select.amr");
    public static final Sound2 gameOverSound = new Sound2("/gameover.amr");
    public static final Sound2 dropSound = new Sound2("/drop.amr");
    public static final Sound2 reduceSound = new Sound2("/reduce.amr");
    public static final Sound2 wrongMoveSound = new Sound2("/wrongmove.amr");
    public static String[] texts;
}
