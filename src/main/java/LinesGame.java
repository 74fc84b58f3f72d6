/*
 * Runs a nine-by-nine colour-matching ball game on a fixed 176 by 208 full-screen canvas, together
 * with its logo, main menu, settings, level and theme pickers, help, info, high-score table and
 * name entry. Every screen works on the static fields of the single instance: paint dispatches on
 * the screen code, draws that screen and then calls repaint, so frames follow one another and each
 * timer is checked against the system clock once per frame. Key presses are matched to seven
 * actions through a per-device table and routed to the handler of the current screen, which
 * changes state or calls setScreen. In a game, a selected ball travels along a path found by a
 * wave fill, removeLines clears the shapes the difficulty asks for, and update drops the queued
 * batch after a move that cleared nothing. Games, settings and high scores are kept as single
 * records in three record stores.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Only one instance is ever made, through the private constructor and the instance field, and
 * every field is static, so the drawing and key methods all share one game state.
 */
public final class LinesGame extends FullCanvas
 {

    /**
     * Screen rectangle as x, y, width and height; passed to the Draw helpers as bounds for framed
     * strings and as the clip for high-score rows and name-grid letters.
     */
    public static final int[] screenBounds =
     {
        0, 0, 176,  208
    };
    /**
     * System fonts are fetched once when the class loads; the role names below are aliases of
     * these, so a role follows whatever font it points to here.
     */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    public static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
    public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    public static Font mediumBoldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
    public static Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
    public static final Font menuFont = smallFont;
    public static final Font titleFont = mediumBoldFont;
    public static final Font buttonFont = smallFont;
    public static final Font listFont = smallFont;
    /**
     * Row pitch of the wrapped help text, one pixel taller than the small font.
     */
    public static final int lineHeight = smallFont.getHeight() + 1;

    // Three key codes per action: left, right, up, down, fire, left soft key, right soft key
    public static final int[] keyMapSimple =
     {
        -3, KEY_NUM4, 0,
        -4, KEY_NUM6, 0,
        -1, KEY_NUM2, 0,
        -2, KEY_NUM8, 0,
        -5, KEY_NUM5, 0,
        -6, 0, 0,
        -7, 0, 0
    };
    /**
     * Used when the platform property matches one of the first two names tested in the static
     * block; same seven-action layout as keyMapSimple, with a second extra key for up and for
     * down.
     */
    public static final int[] keyMapPhone =
     {
        -3, KEY_NUM3, 0,
        -4, KEY_NUM8, 0,
        -1, KEY_NUM0, KEY_NUM1,
        -2, KEY_NUM5, KEY_NUM6,
        -5, KEY_POUND, 0,
        -6, 0, 0,
        -7, 0, 0
    };
    /**
     * Used for the third platform name tested in the static block; it differs from keyMapPhone
     * only in the keys for up and down.
     */
    public static final int[] keyMapSiemens =
     {
        -3, KEY_NUM3, 0,
        -4, KEY_NUM8, 0,
        -1, KEY_NUM2, KEY_NUM4,
        -2, KEY_NUM7, KEY_NUM9,
        -5, KEY_POUND, 0,
        -6, 0, 0,
        -7, 0, 0
    };

    /**
     * The table isKeyBound reads; it is chosen once in the static block and not reassigned
     * anywhere in this class.
     */
    public static int[] keyMap;
    /**
     * 0, 1 or 2 for the table chosen; it offsets the help text index so each key layout gets its
     * own control description.
     */
    private static byte keyProfile;
    /**
     * Help text split into screen-width lines once at class load; drawHelp draws entries 0 through
     * helpLastIndex.
     */
    private static final String[] helpLines;

    static

    {
        // Reads the device platform name. Comparing with equals on the literals means a missing
        // (null) name simply matches nothing and falls through to keyMapSimple.
        final String platform = System.getProperty("microedition.platform");

        if ("Nokia3600".equals(platform) || "Nokia3650".equals(platform))

        {
            keyMap = keyMapPhone;
            keyProfile = 0;
        }
        else if ("Siemens_SX1".equals(platform))

        {
            keyMap = keyMapSiemens;
            keyProfile = 1;
        }
        else
        {
            keyMap = keyMapSimple;
            keyProfile = 2;
        }
        // Joins the control text of the chosen profile (text 39, 40 or 41) with the shared text 42
        // before wrapping it.
        helpLines = Draw.wrapText(SpriteData.texts[39 + keyProfile] + SpriteData.texts[42]);
    }
    /**
     * Main menu labels in menuIndex order; activate maps 0 to restoring a save, 1 to a new game
     * through the level picker, 2 to high scores, 3 to settings, 4 to help, 5 to info and 6 to
     * leaving the application.
     */
    private static final String[] menuItems = new String[] {SpriteData.texts[0], SpriteData.texts[1],
                    SpriteData.texts[2], SpriteData.texts[3], SpriteData.texts[4], SpriteData.texts[5], SpriteData.texts[6] };
    /**
     * Pause menu labels in menuCursor order: 0 resumes, 1 saves, 2 opens settings and 3 returns to
     * the main menu, as handled in selectItem.
     */
    private static final String[] gameMenuItems = new String[] {SpriteData.texts[26], SpriteData.texts[27],
                    SpriteData.texts[28], SpriteData.texts[29] };
    /**
     * First y below the title, which is drawn at y 3 in the medium bold font, with a further 3 px
     * gap.
     */
    public static final int headerY = 3 + LinesGame.mediumBoldFont.getHeight() + 3;
    /**
     * Top of a small-font line whose bottom sits one pixel above the screen edge at 208.
     */
    public static final int footerY = 208 - LinesGame.smallFont.getHeight() - 1;
    /**
     * Shape rule used by removeLines: 1 squares of four, 2 diamonds of four, 3 lines of five or
     * more, 4 corners with equal arms. Set from levelChoice by the level picker or read back from
     * a save.
     */
    private static byte difficulty = 2;
    /**
     * Zero-based theme. Ball sprites are numbered 1000 + 7 * themeIndex + colour - 1, so each
     * theme owns seven consecutive sprite ids; theme index 1 with colour 3 gives sprite 1009.
     */
    private static byte themeIndex = 0;
    /**
     * Board cursor as first and second board index; updateInput keeps both in 0..8.
     */
    private static byte cursorX;
    private static byte cursorY;
    /**
     * Board cell of the selected or moving ball; -1 when there is none, as set by resetGame and
     * after a move completes.
     */
    private static byte selectedX;
    private static byte selectedY;
    /**
     * Held direction per axis, -1, 0 or 1. A key press sets it, a release or showNotify clears it,
     * and updateInput turns it into one cursor step every 150 ms.
     */
    private static byte dirX;
    private static byte dirY;
    /**
     * 9 by 9 grid indexed [x][y]; 0 is empty and a positive value is a ball colour. Cell [x][y] is
     * drawn with its top-left at pixel (3 + 16x, 32 + 16y).
     */
    private static byte[][] board;
    /**
     * Scratch grid rebuilt by each computeDistance call; findPath then walks it back from the
     * target to the ball.
     */
    private static byte[][] distanceMap;
    /**
     * Time of the last cursor step, for the 150 ms repeat in updateInput.
     */
    private static long lastCursorMoveTime;
    /**
     * Number of non-empty board cells, kept up to date by each change rather than recounted; the
     * game ends when it reaches 81, and checkSum compares it with a fresh count.
     */
    private static short filledCount;
    /**
     * Queued batch as byte triples of first index, second index and colour; resetGame allocates
     * batchSize * 3 bytes for it.
     */
    private static byte[] pendingBalls;
    private static byte pendingCount;
    /**
     * Asks update to run its drop, clear and queue step once. resetGame and the end of the grow
     * animation set it; update and restoreGame clear it.
     */
    private static boolean needsRefresh;
    /**
     * 0 when idle, -2 while the queued dots grow after a move that cleared nothing, and -1 once
     * update may drop them onto the board.
     */
    private static byte animState;
    /**
     * Current screen code, listed at the top of paint. setScreen assigns it, except when settings
     * returns straight to a paused game.
     */
    public static int screen;
    /**
     * Shared time base: setScreen resets it, the logo waits 2800 ms from it, and both the clear
     * flash and the grow animation step on it every 50 ms.
     */
    private static long lastTickTime;
    /**
     * True from setScreen(0) until the logo image has been drawn once.
     */
    private static boolean showLogo;
    /**
     * Frame count of the main menu label slide: 0 when still, 1..10 while sliding. moveMenuLeft
     * and moveMenuRight ignore presses until it is back at 0.
     */
    private static int scrollStep;
    /**
     * +1 for a slide started by a left press, -1 for one started by a right press; it sets which
     * side the labels move toward.
     */
    private static int scrollDir;
    /**
     * Index of the label sliding out.
     */
    private static int scrollFrom;
    /**
     * Main menu item shown. -1 means not yet chosen, so setScreen(2) picks 0 when a game save
     * exists and 1 otherwise.
     */
    private static int menuIndex = -1;
    /**
     * Lowest reachable main menu index; 1 hides item 0, continue, when there is no game save
     * store.
     */
    private static int menuMin;
    /**
     * Move path as pairs of first and second index, the target cell first and the cell next to the
     * selected ball last.
     */
    private static byte[] pathBuf;
    /**
     * Bytes written to pathBuf by findPath.
     */
    private static short pathCount;
    /**
     * A ball has been picked and bounces while waiting for a target.
     */
    private static boolean selecting;
    /**
     * Time of the last bounce frame; a new frame comes every 80 ms.
     */
    private static long animTime;
    /**
     * Bounce frame, wrapped to 0..3 in drawCursor.
     */
    private static byte animFrame;
    /**
     * Set when findPath succeeds; blocks game keys until moveBall has finished the path.
     */
    private static boolean ballMoving;
    /**
     * Time of the last path step; moveBall runs once every 25 ms.
     */
    private static long ballStepTime;
    /**
     * During a move it counts down by two per step so that pathBuf[pathLength - 1] and
     * pathBuf[pathLength] name the cell to draw. On the name entry screen it holds the table row
     * the score earns, or -1 for none.
     */
    private static byte pathLength;
    /**
     * Cells cleared by the last removeLines as triples of first index, second index and colour,
     * drawn as shrinking dots after they are gone from the board.
     */
    private static byte[] flashBuf;
    /**
     * Bytes used in flashBuf; non-zero while the clear flash runs.
     */
    private static byte flashCount;
    /**
     * Diameter of the flash dots, set to 15 after a clear and shrunk by updateClearAnim.
     */
    private static byte flashSize;
    /**
     * Diameter of the queued-ball dots; queueNextBalls resets it to 5 and the grow animation
     * enlarges it.
     */
    private static byte growSize = 5;
    public static int prevSettingsRow = 0 ;
    /**
     * Highlighted settings row: 0 for the colour set, 1 for sound.
     */
    public static int settingsRow = 0 ;
    /**
     * Level picker column, 1..4; activate copies it into difficulty.
     */
    public static int levelChoice = 1;
    /**
     * Theme picker row, 1..4; themeIndex is one less.
     */
    public static int themeChoice = 1;
    /**
     * Balls per batch and number of preview slots. resetGame sizes colorIdx and pendingBalls from
     * it, and loadGame reads it back from a save.
     */
    public static int batchSize = 4;
    /**
     * Whole seconds played, shown in the status area.
     */
    public static int playTime = 0;
    /**
     * Running score; removeLines adds to it and setScreen(10) ranks it.
     */
    public static int score;
    /**
     * Reference time for the seconds counter; after game over, the start of the five-second wait
     * before name entry.
     */
    private static long lastMoveTime;
    /**
     * Pause menu open; drawGame then skips input, animations and the timer.
     */
    private static boolean paused;
    /**
     * Set by update when all 81 cells are filled.
     */
    private static boolean gameOver;
    /**
     * High-score table, ten names kept in step with scoreValues; the insertion in handleNameKey
     * keeps the rows ordered best first.
     */
    public static String[] scoreNames = new String[10];
    public static int[] scoreValues = new int[10];
    /**
     * Asks screens that draw only on change, help and name entry, to redraw completely on the next
     * frame.
     */
    public static boolean repaintNeeded = true;
    /**
     * Name-grid cursor as of the last draw, compared in handleNameKey to detect a move.
     */
    public static int prevNameX;
    public static int prevNameY;
    /**
     * Letter grid cursor: column 0..7, row 0..3, both wrapping.
     */
    public static int nameCursorX;
    public static int nameCursorY;
    public static long cursorBlinkTime;
    /**
     * Name typed so far, at most six characters.
     */
    public static String nameInput = "";
    /**
     * Frame counter that drives the caret blink on the name entry screen.
     */
    public static byte blinkCounter;
    /**
     * Colours for the next batch, batchSize entries, shown in the preview column of the HUD.
     */
    public static byte[] colorIdx;
    /**
     * Largest help scroll offset nextOption allows.
     */
    public static short maxScroll;
    /**
     * Cell the last moved ball left; update puts a queued ball there when the moved ball took that
     * ball's own cell.
     */
    private static byte lastSelX;
    private static byte lastSelY;
    /**
     * Asks drawHud for a full background redraw and drawBalls for the board; also forces the
     * status area redraw.
     */
    public static boolean dirtyFlag;
    /**
     * Asks drawHud to redraw only the status rectangle because the score changed.
     */
    public static boolean scoreDirty;
    public static boolean timeDirty;
    /**
     * Highlighted pause menu item, 0..3.
     */
    public static int menuCursor;
    /**
     * Index of the last help line drawn.
     */
    public static byte helpLastIndex;
    /**
     * Help scroll in pixels, 0..maxScroll in steps of 10.
     */
    private static short scrollOffset;
    /**
     * Asks the paused game to repaint the background and soft key labels once before the pause
     * menu is drawn over them.
     */
    private static boolean clearNeeded;
    /**
     * Save request counter: selectItem sets 1, each paused drawGame raises it, and paint performs
     * the save once it reaches 2.
     */
    private static byte pressCount;
    /**
     * Hides pause item 1 after a save, until the pause menu is opened again.
     */
    private static boolean skipSecondLabel;
    /**
     * Records that the pause came from hideNotify, so the next resume takes one second off
     * playTime.
     */
    private static boolean wasHidden;
    /**
     * Handle shared by the load and save methods for whichever record store they opened last.
     */
    public static RecordStore recordStore;
    /**
     * Colour setting 0..4, default 2 until loadSettings reads a saved value. randomizeColors
     * passes colorSet + 3 as the upper colour bound, and every score award is multiplied by
     * colorSet + 1.
     */
    private static byte colorSet = 2;
    /**
     * Starts true, so if update finds a shape among the first balls of a game, the next batch is
     * queued when that flash ends.
     */
    private static boolean queueAfterFlash = true;
    /**
     * Declared after every other static field: Java initialises statics in text order, so the
     * constructor, which runs while this field is set, sees the fields above already initialised.
     * Moved higher, it would find scoreNames still null.
     */
    public static final LinesGame instance = new LinesGame();

    /**
     * Empties the score table, then loads the saved settings so colorSet and sound take effect,
     * loads the images and opens the logo screen.
     */
    private LinesGame()
     {
        for (int i = 0; i < 10; i++)
         {
            scoreNames[i] = "";
            scoreValues[i] = 0;
        }


        loadSettings();
        loadSprites();
        setScreen(0);
    }

    /**
     * Runs one frame of the current screen and ends by calling repaint, which asks for the next
     * frame; every timer and animation therefore advances at most once per paint.
     */
    protected final void paint(final Graphics graphics)
     {
        // Screen codes: 0 logo, 6 image load, 2 main menu, 3 game, 4 settings, 5 level picker, 7
        // theme picker, 8 restore (becomes 3 in setScreen), 9 high scores, 10 name entry, 11 info,
        // 12 help.
        if (screen == 3)
         {

            // A save picked from the pause menu is carried out here on the frame after it was
            // chosen. Afterwards the menu cursor goes back to resume and item 1 is hidden.
            if (pressCount >= 2)
             {
                saveGame();

                menuCursor = 0;
                skipSecondLabel = true;
                pressCount = 0;
            }
            drawGame(graphics);

            // The cursor frame and the lifted or travelling ball are drawn over the board only
            // during play.
            if ( !paused && !gameOver)

                drawCursor(graphics);
        }
        else if (screen == 0)

         {

            // The logo image is loaded and drawn on the first frame only; later frames leave it on
            // screen until the 2800 ms wait that starts with setScreen(0) runs out.
            if (showLogo)
             {
                try
                 {
                    graphics.drawImage(Image.createImage("/logo.png"), 0, 0, 0);
                }
                catch (IOException e)
                 {
                    e.printStackTrace();
                }
                showLogo = false;
            }

            if ((System.currentTimeMillis() - lastTickTime) > 2800L)

            {
                setScreen(6);
            }
        }
        else if (screen == 6)

            {
            // Screen 6 loads the five images again, then opens the main menu in the same frame.
            loadSprites();

            setScreen(2);
        }
        else if (screen == 2)

                drawMainMenu(graphics);
        else if (screen == 4)

                drawSettings(graphics);
        else if (screen == 9)

                drawHighScores(graphics);
        else if (screen == 11)

                drawInfo(graphics);
        else if (screen == 12)

                drawHelp(graphics);
        else if (screen == 10)

                drawNameEntry(graphics);
        else if (screen == 5)

                drawLevelPicker(graphics);
        else if (screen == 7)

                drawThemePicker(graphics);

        repaint();
    }

    protected void keyPressed(final int keyCode)
     {
        // Only name entry and the game handle keys themselves. On other screens left/right call
        // moveMenuLeft/moveMenuRight (main menu, level picker) and up/down call
        // prevOption/nextOption (settings rows, theme picker, help scroll). Fire activates, the left soft key acts like
        // fire, and the right soft key goes back. In the game the left soft key opens the pause
        // menu.
        if (screen == 10)

            handleNameKey(keyCode);
        else if (screen == 3)
         {

            // While a ball travels along its path, every game key is ignored, including pause and
            // back.
            if ( !ballMoving)

                if (isKeyBound(keyCode, 0))
                 {
                    // Left and right only set dirX; updateInput moves the cursor, and since
                    // updateInput does not run while paused, the pause menu ignores them.
                    dirX = -1;
                }
                else if (isKeyBound(keyCode, 1))
                 {
                    dirX = 1;
                }
                else if (isKeyBound(keyCode, 2))
                 {
                    // With the pause menu open, up moves its cursor. dirY is still set, but it has
                    // no effect until play resumes.
                    if (paused)

                     {
                        menuCursor--;
                        // In an ended game item 0 is left out of the wrap-around, so the cursor
                        // stays within 1..3.
                        int min =  ! gameOver ? 0 : 1;

                        // With item 1 hidden after a save, moving up from 2 lands on 0.
                        if (menuCursor == 1 && skipSecondLabel)

                            menuCursor--;

                        // From 0 in a running game the cursor wraps to 3; in an ended game it
                        // wraps from 1 to 3.
                        if (menuCursor < min)

                        {
                            menuCursor = gameMenuItems.length - 1;
                        }
                    }
                    dirY = -1;
                }
                else if (isKeyBound(keyCode, 3))
                 {
                    if (paused)
                     {
                        int min =  ! gameOver ? 0 : 1;
                        // From 3 the cursor wraps to min; from 0 with item 1 hidden it jumps
                        // straight to 2.
                        menuCursor++;

                        if (menuCursor == 1 && skipSecondLabel)

                            menuCursor++;

                        if (menuCursor >= gameMenuItems.length)

                        {
                            menuCursor = min;
                        }
                    }

                    dirY = 1;
                }
                else if (isKeyBound(keyCode, 4))

                    selectItem();
                else if (isKeyBound(keyCode, 5))

                    handleLeftSoftKey();
                else if (isKeyBound(keyCode, 6))

                    handleBackKey();
        }
        else if (isKeyBound(keyCode, 0))

            moveMenuLeft();
        else if (isKeyBound(keyCode, 1))

            moveMenuRight();
        else if (isKeyBound(keyCode, 2))

            prevOption();
        else if (isKeyBound(keyCode, 3))

            nextOption();
        else if (isKeyBound(keyCode, 4))

            activate();
        else if (isKeyBound(keyCode, 5))

            handleLeftSoftKey();
        else if (isKeyBound(keyCode, 6))

            handleBackKey();
    }

    /**
     * Clears only the axis of the released direction, which ends the 150 ms repeat on that axis in
     * updateInput.
     */
    protected void keyReleased(final int keyCode)
     {
        if (isKeyBound(keyCode, 0))
         {
            dirX = 0;
        }
        else if (isKeyBound(keyCode, 1))
         {
            dirX = 0;
        }
        else if (isKeyBound(keyCode, 2))
         {
            dirY = 0;
        }
        else if (isKeyBound(keyCode, 3))
         {
            dirY = 0;
        }
    }

    /**
     * Repeats are ignored; holding a key works through dirX and dirY instead.
     */
    protected void keyRepeated(final int keyCode)
     {}

    /**
     * Checks the three codes stored for the action at offsets action * 3 to action * 3 + 2; for
     * example action 2 reads keyMap[6], keyMap[7] and keyMap[8].
     */
    public static final boolean isKeyBound(final int key, final int action)

    {
        final int i = action * 3;

        if (keyMap[i] == key )

            return true;

        if (keyMap[i + 1] == key || keyMap[i + 2] == key)

            return true;

        return false;
    }

    /**
     * One game frame: the animations and input advance first, then the HUD and board are drawn,
     * then the end message or the pause menu, and last the seconds timer.
     */
    private void drawGame(final Graphics graphics)
        {
                // Cleared while paused, so the board is not redrawn under the pause menu every
                // frame; resuming sets it again for one full redraw.
                if (paused)
                        dirtyFlag = false;
                if ( !gameOver && !paused)
                        updateClearAnim();
                if ( !gameOver && !paused)
                        updateInput();

                drawHud(graphics);
                if (dirtyFlag)
                        drawBalls(graphics);

                if (gameOver)
                {
                        Draw.resetClip(graphics);
                        graphics.setFont(LinesGame.mediumFont);
                        Draw.drawShadowString(SpriteData.texts[15], graphics, 88, 104, 5, -1);
                        // Five seconds after the board filled (update set lastMoveTime then), the
                        // save is dropped and name entry opens; setScreen(10) decides whether the
                        // score earns a table row.
                        if (System.currentTimeMillis() - lastMoveTime > 5000L)
                        {
                                deleteSave();
                                setScreen(10);
                        }
                }

                if (paused && !gameOver)
                {

                        if (clearNeeded)
                        {
                                Draw.resetClip(graphics);
                                graphics.setFont(smallFont);
                                Draw.drawImageOrSprite(graphics, 0, 0, 0, 0, Draw.screenRect);
                                Draw.drawFramedString(graphics, SpriteData.texts[12], 1, 208, Graphics.BOTTOM | Graphics.LEFT, screenBounds, buttonFont, 0xffffff, 0);
                                Draw.drawFramedString(graphics, SpriteData.texts[13], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);
                                clearNeeded = false;
                        }

                        drawGameMenu(graphics);
                        // Moves a save request from 1 to 2, so paint carries it out on the next
                        // frame.
                        if (pressCount > 0)
                                pressCount ++;
                }

                if ( !gameOver && !paused)
                        updateTimer();
        }

    /**
     * Turns held directions into cursor steps, at most one per axis every 150 ms, clamped to the
     * board edges without wrapping; holding right from column 7 gives 8 and then stays at 8. The
     * bounce and travel animations run on their own clocks.
     */
    private final void updateInput()
        {

                if ((System.currentTimeMillis() - lastCursorMoveTime) > 150)
                {
                        if (dirX != 0)
                        {
                                if (dirX == 1)
                                        cursorX += 1;
                                else
                                        cursorX -= 1;

                                // cursorX is a byte, so stepping left from 0 gives -1, which is
                                // clamped back to 0.
                                if (cursorX < 0)
                                        cursorX = 0;
                                if (cursorX >= 9)
                                        cursorX = 8;

                                lastCursorMoveTime = System.currentTimeMillis();
                        }
                        if (dirY != 0)
                        {
                                if (dirY == 1)
                                        cursorY += 1;
                                else
                                        cursorY -= 1;

                                if (cursorY < 0)
                                        cursorY = 0;
                                if (cursorY >= 9)
                                        cursorY = 8;

                                lastCursorMoveTime = System.currentTimeMillis();
                        }

                }

                if (selecting)
                        if ((System.currentTimeMillis() - animTime) >= 80)
                        {

                                animFrame++;
                                animTime = System.currentTimeMillis();
                        }

                // Every 25 ms moveBall advances the travelling ball by one cell.
                if (ballMoving)
                        if ((System.currentTimeMillis() - ballStepTime) > 25)
                        {
                        moveBall();
                                ballStepTime = System.currentTimeMillis();
                        }

        }

    /**
     * Draws the red cursor frame, then the selected ball lifted by its bounce frame or the
     * travelling ball at its current path cell. Each part has its own try, so an exception in one
     * still lets the others draw.
     */
    private final void drawCursor(final Graphics graphics)

        {
                try
                {
                Draw.setClip(graphics,Draw.screenRect);
                        graphics.setColor(0xff0000);
                        // The frame's top-left is at (2 + 16x, 31 + 16y), one pixel up and left of
                        // the ball sprite in that cell.
                        graphics.drawRect( 2 + (cursorX * 16), 29 + 2 + (cursorY * 16), 16, 16);
                }
                catch (final Exception e)
                {
                        e.printStackTrace();
                }

                try
                {
                        if (selecting)
                        {
                                // bounce the selected ball
                                if (animFrame > 3) animFrame = 0;
                                // Frames 0, 1, 2 and 3 lift the ball by 0, 1, 2 and 1 pixels, one
                                // bounce every 320 ms at 80 ms per frame.
                                final int frm = animFrame < 3 ? animFrame : animFrame - 2;

                                Draw.drawSprite(graphics, 1000 + 7*themeIndex + (board[selectedX][selectedY] - 1), 2 + (selectedX * 16) + 1, 29 + 2 + (selectedY * 16) + 1 - frm, 0, Draw.screenRect);
                        }
                }
                catch (final Exception e)
                {
                        e.printStackTrace();
                }

                try
                {
                        // During a move pathLength is odd, so pathLength - 1 and pathLength are
                        // the two indices of one pair in pathBuf. For a three-cell path it is 7
                        // after findPath and 5, 3 and 1 after the steps, which draw the pairs at
                        // 4, 2 and 0, the last being the target.
                        if (ballMoving)

                                Draw.drawSprite(graphics, 1000 + 7*themeIndex + (board[selectedX][selectedY] - 1), 2 + (pathBuf[pathLength - 1] * 16) + 1, 29 + 2 + (pathBuf[pathLength] * 16) + 1, 0, Draw.screenRect);
                }
                catch (final Exception e)
                {
                        e.printStackTrace();
                }
        }

    /**
     * Calls update every frame, then steps whichever of the clear flash and the grow animation is
     * running; both step on lastTickTime.
     */
    private final void updateClearAnim()
        {
                update();

                // Clear flash: flashSize goes 15, 13, ... 3 in 50 ms steps, 6 steps or about 300
                // ms, and ends below 5. A scoring player move sets queueAfterFlash false. So
                // queueAfterFlash is still true here only when the flash came from balls dropped
                // by update(). In that case the next batch is queued here, because update()
                // queues only when nothing is flashing.
                if (flashCount > 0)
                {
                        if ( (System.currentTimeMillis() - lastTickTime) >= 50 )

                        {
                                dirtyFlag = true;
                                flashSize -= 2;
                                if (flashSize < 5)
                                {
                                        flashSize = 0;
                                        flashCount = 0;
                                        if (queueAfterFlash)
                                        {
                                                queueAfterFlash = false;
                                                queueNextBalls();
                                        }
                                }
                                // The clock restarts on every step, the last included, so an
                                // animation that follows begins a full 50 ms later.
                                lastTickTime = System.currentTimeMillis();
                        }
                }

                // Grow animation: growSize goes 5, 7, ... 15, one step per 50 ms, about 250 ms
                // in all. Reaching 14 or more ends it, sets animState -1 and calls update(), which
                // drops the queued balls onto the board.
                if (animState == -2)
                        if ( (System.currentTimeMillis() - lastTickTime) >= 50 )
                        {
                                growSize += 2;
                                dirtyFlag = true;
                                if (growSize >= 14)
                                {
                                        growSize = 0;
                                        animState  = -1;
                                        flashCount = 0;
                                        dirtyFlag = true;
                                        needsRefresh = true;
                                        update();
                                }
                                lastTickTime = System.currentTimeMillis();
                        }
        }

    /**
     * Draws the queued dots first, then every ball on the board except the one drawCursor draws,
     * then the flash dots over the cells just cleared.
     */
    private final void drawBalls(final Graphics graphics)
        {

                if (pendingCount > 0 || animState > 0)
                {
                        Draw.resetClip(graphics);
                        for (byte i = 0; i < pendingCount; i += 3)

                        {
                                graphics.setColor(SpriteData.colors[pendingBalls[i+2]-1]);

                                // Queued balls are dots of diameter growSize centred in their
                                // cell. Radius 9 gives offset (16 - 9) / 2 = 3, plus 1. A queued
                                // cell already taken by the player's ball shows its dot at
                                // lastSelX/lastSelY, where update() will put it.
                                if (board[pendingBalls[i]][pendingBalls[i+1]] == 0)

                                        graphics.fillArc( 2 + (pendingBalls[i] * 16)  + (16 - growSize)/2 + 1,
                                                          29 + 2 + (pendingBalls[i+1] * 16) + (16 - growSize)/2 + 1, growSize, growSize, 0, 360);
                                else
                                        graphics.fillArc( 2 + (lastSelX * 16)  + (16 - growSize)/2 + 1,
                                                          29 + 2 + (lastSelY * 16) + (16 - growSize)/2 + 1, growSize, growSize, 0, 360);
                        }

                }

                // The selected or travelling ball is left out here because drawCursor draws it
                // lifted or along its path.
                for (byte x = 0; x < 9; x++)
                {
                        for (byte y = 0; y < 9; y++)
                        {
                                if (board[x][y] > 0)

                                        if ((selecting || ballMoving) && (selectedX == x && selectedY == y))

                                        {}
                                        else
                                                Draw.drawSprite(graphics, 1000 + 7*themeIndex + (board[x][y] - 1), 2 + (x*16) + 1, 29 + 2 + (y*16) + 1, 0, Draw.screenRect);
                        }
                }

                // Flash dots shrink from 15 px; the board cells under them are already empty.
                if (flashCount > 0)
                {
                        Draw.resetClip(graphics);
                        for (int i = 0; i < flashCount; i += 3)

                        {
                                graphics.setColor(SpriteData.colors[flashBuf[i+2]-1]);
                                graphics.fillArc(2 + (flashBuf[i] * 16) + (16 - flashSize)/2 + 1,
                                                 29 + 2 + (flashBuf[i+1] * 16)+(16 - flashSize)/2 + 1, flashSize, flashSize, 0, 360);
                        }
                }

        }

    /**
     * Called from drawGame only while play is running, so pauses and the end screen stop the
     * count.
     */
    private void updateTimer()
        {

                // playTime counts whole seconds from lastMoveTime. Resume and the end delay also
                // move that reference.
                if (System.currentTimeMillis() - lastMoveTime > 1000)
                {
                        playTime ++;
                        lastMoveTime = System.currentTimeMillis();
                        timeDirty = true;
                }
        }

    /**
     * A full redraw paints background image 0, the preview column and the left soft key label. The
     * status rectangle with score and seconds is redrawn whenever any of the three flags is set;
     * without a full redraw only that rectangle's background is patched first.
     */
    private void drawHud(final Graphics graphics)
        {

                if (dirtyFlag)

                {
                        Draw.drawImageOrSprite(graphics, 0, 0, 0, 0, Draw.screenRect);
                        graphics.setFont(smallFont);
                        graphics.setColor(0xffffff);

                        if (pendingCount > 0 || animState >= 0)
                        {
                                Draw.resetClip(graphics);
                                // Preview sprites sit at x 162, 20 px apart from y 50; with
                                // batchSize 4 the last is at y 110.
                                for (byte i = 0; i < batchSize; i ++)
                                        Draw.drawSprite(graphics, 1000 + 7*themeIndex + (colorIdx[i] - 1), 162, 50 + (i * 20), 5, Draw.screenRect);
                        }

                        graphics.setFont(smallFont);
                        Draw.drawFramedString(graphics, SpriteData.texts[11], 1, 208, Graphics.BOTTOM | Graphics.LEFT, screenBounds, buttonFont, 0xffffff, 0);

                }

                if (dirtyFlag || scoreDirty || timeDirty)

                {
                        Draw.setClip(graphics,Draw.statusRect);

                        if ( !dirtyFlag)
                                Draw.drawImageOrSprite(graphics, 0, 0, 0, 0, Draw.statusRect);

                        Draw.drawShadowString(Integer.toString(score), graphics, 42, 8, 1, -1);
                        Draw.drawShadowString(Integer.toString(playTime), graphics, 120, 8, 0, -1);

                        // Both flags are cleared here, so each change of score or time is drawn
                        // once.
                        timeDirty = false;
                        scoreDirty = false;
                }

        }

    /**
     * Clears all turn state and allocates arrays sized by batchSize. startNewGame and loadGame
     * fill board, colorIdx and pendingBalls, so they must run after it. flashBuf holds 36 removed
     * cells as triples, four lines of nine through one cell.
     */
    private static final void resetGame()

        {
                // True, so a clear found by the first update of a fresh game leads to a queued
                // batch when its flash ends.
                queueAfterFlash = true;
                wasHidden = false;
                dirtyFlag = true;
                ballMoving = false;
                selecting = false;
                paused = false;
                gameOver = false;
                cursorX = 0;
                cursorY = 0;
                filledCount = 0;
                // -1 marks no selection; the drawing code reads selectedX only while selecting or
                // moving.
                selectedX = -1;
                selectedY = -1;
                needsRefresh = true;
                filledCount = 0;
                flashCount = 0;
                animState = 0;
                playTime = 0;
                score = 0;

                colorIdx = new byte[batchSize];
                flashBuf = new byte[108];
                pendingBalls = new byte[batchSize*3];
                board = new byte[9][9];

                for (byte x = 0; x < 9; x ++)
                {
                        for (byte y = 0; y < 9; y ++)
                        {
                                board[x][y] = 0;
                        }
                }

                // The seconds counter starts from now.
                lastMoveTime = System.currentTimeMillis();
        }

    /**
     * Chooses cells for the next batch: batchSize balls, fewer when fewer cells are free, none on
     * a full board. pendingCount is reset first. This batch takes its colours from colorIdx as it
     * stands. randomizeColors at the end rolls the colours of the batch after it, for the preview.
     */
    private static final void queueNextBalls()

        {
                int i = batchSize;

                // Example: with 79 filled cells only 2 are free, so 2 balls are queued even with
                // batchSize 4.
                int free = 81 - filledCount;
                if (free < batchSize)
                        i = free;

                pendingCount = 0;
                while ( !isBoardFull() && i > 0)
                {
                        i--;
                        placeBall();
                }
                growSize = 5;

                randomizeColors();
        }

    /**
     * Picks a random cell that is neither taken nor already queued and appends it to pendingBalls
     * with the next colour. It first picks a random second index and advances it cyclically past
     * any index whose nine cells are all taken or queued, then picks a random first index and
     * advances that cyclically the same way. The caller must make sure a free cell exists, or the
     * first loop keeps cycling.
     */
    private static final void placeBall()

        {

                int x = Draw.randomInt(0, 8);
                // Example: if second index 4 is picked and every cell with second index 4 or 5 is
                // taken or queued, the search settles on 6; from 8 it wraps to 0.
                while (isColumnFull(x))

                {
                        x++;
                        if (x >= 9)
                                x = 0;
                }

                int y = Draw.randomInt(0, 8);
                boolean found = false;
                // isColumnFull has just shown that this second index still has a free, unqueued
                // cell, so this search ends within nine steps.
                while ( !found)

                        if (board[y][x] == 0)
                        {
                                boolean occup = false;

                                if (pendingCount > 0)
                                {

                                        for (byte i = 0; i < pendingCount; i += 3)

                                        {

                                                if (pendingBalls[i] == y && pendingBalls[i+1] == x)

                                                {
                                                        occup = true;
                                                }
                                        }
                                }

                                if ( !occup)
                                {
                                        found = true;
                                }
                                else
                                {
                                        y++;
                                        if (y >= 9)
                                                y = 0;
                                }
                        }
                        else
                        {
                                y++;
                                if (y >= 9)
                                        y = 0;
                        }

                // Ball n of the batch takes colorIdx[n]. pendingCount counts bytes, so
                // pendingCount / 3 is n, and pendingBalls must hold batchSize * 3 bytes (resetGame
                // sizes it so).
                final byte color = colorIdx[pendingCount/3];

                                pendingBalls[pendingCount++] = (byte)y;
                                pendingBalls[pendingCount++] = (byte)x;
                                pendingBalls[pendingCount++] = color;
        }

    /**
     * Returns false as soon as a cell with this second index is empty and not queued; true when
     * every one of its nine cells is taken or queued.
     */
    private static final boolean isColumnFull(final int column)

        {
                for (byte y = 0; y < 9; y++)

                        if (board[y][column] == 0)

                        {
                                boolean occup = false;

                                if (pendingCount > 0)
                                {

                                        for (byte i = 0; i < pendingCount; i += 3)

                                        {

                                                if (pendingBalls[i] == y && pendingBalls[i+1] == column)

                                                {
                                                        occup = true;
                                                }
                                        }
                                }
                                if ( !occup)
                                {
                                        return false;
                                }
                        }

                return true;
        }

    /**
     * Drops any save, so the main menu loses its continue item, resets state, rolls the first
     * colours and places the first batch straight onto the board without the grow animation.
     * pendingCount stays set, so on the first frame update sees animState 0, skips its drop and
     * queues the first visible batch.
     */
    private static final void startNewGame()
        {
                deleteSave();

                resetGame();
                randomizeColors();

                queueNextBalls();

                for (byte i = 0; i < pendingCount; i += 3)

                        if (board[pendingBalls[i]][pendingBalls[i+1]] == 0)
                        {
                                board[pendingBalls[i]][pendingBalls[i+1]] = pendingBalls[i+2];
                                filledCount++;
                        }

                SpriteData.dropSound.play();
                }

    /**
     * Judges by filledCount alone; queued cells do not count as full.
     */
    private static final boolean isBoardFull()
        {
                if (filledCount < 81)
                        return false;
                return true;
        }

    /**
     * Scans the board for the shapes of the current difficulty, records every cleared cell in
     * flashBuf, lowers filledCount and adds to the score. Returns true and plays the clear sound
     * when anything was recorded. At levels 1, 2 and 4 each shape is cleared as soon as it is
     * found, so later scans no longer see it; level 3 clears only after all its passes.
     */
    private static final boolean removeLines()
        {
                flashCount = 0;

                // 2x2 squares of one colour
                if (difficulty == 1)

                {
                        // x and y stop at 7 so that x + 1 and y + 1 stay on the board. With
                        // colorSet 2 each square scores 8 * 3 = 24.
                        for (byte x = 0; x < 8; x++)
                        {
                                for (byte y = 0; y < 8; y ++)
                                {
                                        final byte color = board[x][y];
                                        if (color > 0)
                                        {
                                                if ( (board[x + 1][y] == color) &&
                                                                (board[x][y + 1] == color) &&
                                                                (board[x + 1][y + 1] == color))

                                                        {

                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[x][y]);
                                                        board[x][y] = 0;
                                                        flashBuf[flashCount++] = (byte)(x + 1);
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[x + 1][y]);
                                                        board[x + 1][y] = 0;
                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = (byte)(y + 1);
                                                        flashBuf[flashCount++] = (board[x][y + 1]);
                                                        board[x][y + 1] = 0;
                                                        flashBuf[flashCount++] = (byte)(x + 1);
                                                        flashBuf[flashCount++] = (byte)(y + 1);
                                                        flashBuf[flashCount++] = (board[x + 1][y + 1]);
                                                        board[x + 1][y + 1] = 0;
                                                        filledCount -= 4;
                                                        score += 8 * (LinesGame.colorSet + 1);
                                                        onLinesRemoved(11);
                                                }
                                        }
                                }

                        }
                }

                // diamonds of four balls of one colour
                if (difficulty == 2)

                {
                        // The top cell is (x, y) and the others are (x - 1, y + 1), (x + 1, y + 1)
                        // and (x, y + 2), so x runs 1..7 and y 0..6 to keep all four on the board.
                        // It scores like a square.
                        for (byte x = 1; x < 8; x++)
                        {
                                for (byte y = 0; y < 7; y ++)
                                {
                                        byte color = board[x][y];
                                        if (color > 0)
                                        {

                                                if ( (board[x - 1][y + 1] == color) &&
                                                                (board[x + 1][y + 1] == color) && (board[x][y + 2] == color))
                                                {
                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[x][y]);
                                                        board[x][y] = 0;
                                                        flashBuf[flashCount++] = (byte)(x - 1);
                                                        flashBuf[flashCount++] = (byte)(y + 1);
                                                        flashBuf[flashCount++] = (board[x - 1][y + 1]);
                                                        board[x - 1][y + 1] = 0;
                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = (byte)(y + 2);
                                                        flashBuf[flashCount++] = (board[x][y + 2]);
                                                        board[x][y + 2] = 0;
                                                        flashBuf[flashCount++] = (byte)(x + 1);
                                                        flashBuf[flashCount++] = (byte)(y + 1);
                                                        flashBuf[flashCount++] = (board[x + 1][y + 1]);
                                                        board[x + 1][y + 1] = 0;
                                                        filledCount -= 4;
                                                        score += 8 * (LinesGame.colorSet + 1);
                                                        onLinesRemoved(21);
                                                }
                                        }
                                }

                        }
                }

                // straight and diagonal lines of five or more
                if (difficulty == 3)
                {
                        // A run of five must start at first index 4 or less. It is counted only
                        // forward from its first cell, and tx < 8 keeps tx + 1 on the board. Cells
                        // are cleared after all four passes, so a cell shared by two lines counts
                        // in both.
                        for (byte x = 0; x < 5; x ++)
                                for (byte y = 0; y < 9; y ++)
                                {
                                        int tx = x;
                                        int aln = 1;

                                        while (board[tx][y] > 0 && tx < 8)

                                                if (board[tx][y] == board[tx+1][y])
                                                {
                                                        tx++;
                                                        aln++;
                                                }
                                                else
                                                        break;

                                        // Example: cells 2 to 6 of row y share a colour and cell 1
                                        // differs. Starting at x 2 the count reaches 5 and the
                                        // cell before is different, so the run is taken; with
                                        // colorSet 2 it scores 3 * 5 * 3 = 45.
                                        if (aln >= 5 && (x == 0 || board[x - 1][y] != board[x][y]))
                                        {

                                                for (int i = x; i < x + aln; i++)
                                                {
                                                        flashBuf[flashCount++] = (byte)i;
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[i][y]);
                                                }
                                                // The cells stay on the board until the pass at the
                                                // end; their count comes off now and is repaired
                                                // there. Example: a row and a column of five
                                                // crossing at one cell record ten triples and take
                                                // 10 off here; the end pass finds the shared cell
                                                // already cleared at its second triple and adds 1
                                                // back, leaving 9.
                                                filledCount -= aln;
                                                score += 3 * aln * (LinesGame.colorSet + 1);
                                                onLinesRemoved(31);
                                                // break leaves only the inner loop, so at most one
                                                // run is taken per value of the outer loop. The rest
                                                // of a longer run does not start at its first cell
                                                // and is not counted again.
                                                break;
                                        }
                                }

                        // The same scan along the second index: the variable named y holds the
                        // fixed first index and x the start of the run.
                        for (byte y = 0; y < 9; y ++)
                                for (byte x = 0; x < 5; x ++)
                                {

                                        int ty = x;
                                        int aln = 1;

                                        while (board[y][ty] > 0 && ty < 8)

                                                if (board[y][ty] == board[y][ty+1])
                                                {
                                                        ty++;
                                                        aln++;
                                                }
                                                else
                                                        break;

                                        if (aln >= 5 && (x == 0 || board[y][x - 1] != board[y][x]))
                                        {

                                                for (int i = x; i < x + aln; i++)
                                                {
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (byte)i;
                                                        flashBuf[flashCount++] = (board[y][i]);
                                                }
                                                filledCount -= aln;
                                                score += 3 * aln * (LinesGame.colorSet + 1);
                                                onLinesRemoved(32);
                                                break;
                                        }
                                }

                        // Down-right diagonals start with both indices in 0..4; the start test
                        // looks one step back toward smaller indices.
                        for (byte x = 0; x < 5; x ++)
                                for (byte y = 0; y < 5; y ++)
                                {

                                        int tx = x;
                                        int ty = y;
                                        int aln = 1;

                                        while (board[tx][ty] > 0 && tx < 8 && ty < 8)

                                                if (board[tx][ty] == board[tx+1][ty+1])
                                                {
                                                        aln++;
                                                        tx++;
                                                        ty++;
                                                }
                                                else
                                                        break;

                                        if (aln >= 5 && (x == 0 || y == 0 || board[x - 1][y - 1] != board[x][y]))
                                        {

                                                for (int i = 0; i < aln; i++)
                                                {
                                                        flashBuf[flashCount++] = (byte)(x + i);
                                                        flashBuf[flashCount++] = (byte)(y + i);
                                                        flashBuf[flashCount++] = (board[x + i][y + i]);
                                                }
                                                filledCount -= aln;
                                                score += 3 * aln * (LinesGame.colorSet + 1);
                                                onLinesRemoved(33);
                                                break;
                                        }
                                }

                        // Down-left diagonals start with the first index in 8..4 and the second in
                        // 0..4, stepping to first index - 1 and second index + 1; the start test
                        // looks one step the other way.
                        for (byte x = 8; x >= 4; x --)
                                for (byte y = 0; y < 5; y ++)
                                {

                                        int tx = x;
                                        int ty = y;
                                        int aln = 1;

                                        while (board[tx][ty] > 0 && tx > 0 && ty < 8)

                                                if (board[tx][ty] == board[tx-1][ty+1])
                                                {
                                                        aln++;
                                                        tx--;
                                                        ty++;
                                                }
                                                else
                                                        break;

                                        if (aln >= 5 && (x == 8 || y == 0 || board[x + 1][y - 1] != board[x][y]))
                                        {

                                                for (int i = 0; i < aln; i++)
                                                {
                                                        flashBuf[flashCount++] = (byte)(x - i);
                                                        flashBuf[flashCount++] = (byte)(y + i);
                                                        flashBuf[flashCount++] = (board[x - i][y + i]);
                                                }
                                                filledCount -= aln;
                                                score += 3 * aln * (LinesGame.colorSet + 1);
                                                onLinesRemoved(34);
                                                break;
                                        }
                                }

                        // A cell recorded by two lines is cleared once and was taken off
                        // filledCount twice.
                        for (int i = 0; i < flashCount; i += 3)
                                if (board[flashBuf[i]][flashBuf[i + 1]] == 0)
                                        filledCount++;
                                else
                                        board[flashBuf[i]][flashBuf[i + 1]] = 0;
                }

                // corners with two equal arms, five balls or more
                if (difficulty == 4)
                {

                        // Corner at (x, y) with arms toward larger first and second indices. aln
                        // counts the cells on each arm, corner included, and grows only while both
                        // arms match, so the arms stay equal and balls is 2 * aln - 1. Example:
                        // four matching cells to the right and two below give aln 3 and balls 5,
                        // and only two of the four right-hand cells are cleared.
                        for (byte x = 0; x < 7; x ++)
                                for (byte y = 0; y < 7; y ++)
                                {
                                        int aln = 1;
                                        int balls = 1;

                                        byte color = board[x][y];
                                        if (color > 0)

                                                while (x + aln < 9 && y + aln < 9 &&
                                                                board[x + aln][y] == color && board[x][y + aln] == color)

                                                {
                                                        aln ++;
                                                        balls += 2;
                                                }

                                        // balls of 5 or more needs aln of at least 3, two cells on
                                        // each arm; that is why x and y stop below 7. With
                                        // colorSet 2 such a corner scores 3 * 5 * 3 = 45.
                                        if (balls >= 5)
                                        {

                                                flashBuf[flashCount++] = x;
                                                flashBuf[flashCount++] = y;
                                                flashBuf[flashCount++] = (board[x][y]);
                                                board[x][y] = 0;

                                                for (byte i = 1; i <= aln - 1; i++)

                                                {

                                                        flashBuf[flashCount++] = (byte)(x + i);
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[x + i][y]);
                                                        board[x + i][y] = 0;

                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = (byte)(y + i);
                                                        flashBuf[flashCount++] = (board[x][y + i]);
                                                        board[x][y + i] = 0;
                                                }
                                                filledCount -= balls;
                                                score += 3 * balls * (LinesGame.colorSet + 1);
                                                onLinesRemoved(41);
                                        }
                                }

                        // Arms toward a larger first index and a smaller second index; y starts at
                        // 2 to leave room for two cells on that arm.
                        for (byte x = 0; x < 7; x ++)
                                for (byte y = 2; y < 9; y ++)
                                {
                                        int aln = 1;
                                        int balls = 1;

                                        byte color = board[x][y];
                                        if (color > 0)

                                                while (x + aln < 9 && y - aln >= 0 &&
                                                                board[x + aln][y] == color && board[x][y - aln] == color)

                                                {
                                                        aln ++;
                                                        balls += 2;
                                                }

                                        if (balls >= 5)
                                        {

                                                flashBuf[flashCount++] = x;
                                                flashBuf[flashCount++] = y;
                                                flashBuf[flashCount++] = (board[x][y]);
                                                board[x][y] = 0;

                                                for (byte i = 1; i <= aln - 1; i++)

                                                {

                                                        flashBuf[flashCount++] = (byte)(x + i);
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[x + i][y]);
                                                        board[x + i][y] = 0;

                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = (byte)(y - i);
                                                        flashBuf[flashCount++] = (board[x][y - i]);
                                                        board[x][y - i] = 0;
                                                }
                                                filledCount -= balls;
                                                score += 3 * balls * (LinesGame.colorSet + 1);
                                                onLinesRemoved(42);
                                        }
                                }

                        // Arms toward a smaller first index and a larger second index.
                        for (byte x = 2; x < 9; x ++)
                                for (byte y = 0; y < 7; y ++)
                                {
                                        int aln = 1;
                                        int balls = 1;

                                        byte color = board[x][y];
                                        if (color > 0)

                                                while (x - aln >= 0 && y + aln < 9 &&
                                                                board[x - aln][y] == color && board[x][y + aln] == color)

                                                {
                                                        aln ++;
                                                        balls += 2;
                                                }

                                        if (balls >= 5)
                                        {

                                                flashBuf[flashCount++] = x;
                                                flashBuf[flashCount++] = y;
                                                flashBuf[flashCount++] = (board[x][y]);
                                                board[x][y] = 0;

                                                for (byte i = 1; i <= aln - 1; i++)

                                                {

                                                        flashBuf[flashCount++] = (byte)(x - i);
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[x - i][y]);
                                                        board[x - i][y] = 0;

                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = (byte)(y + i);
                                                        flashBuf[flashCount++] = (board[x][y + i]);
                                                        board[x][y + i] = 0;
                                                }
                                                filledCount -= balls;
                                                score += 3 * balls * (LinesGame.colorSet + 1);
                                                onLinesRemoved(43);
                                        }
                                }

                        // Arms toward smaller indices on both axes.
                        for (byte x = 2; x < 9; x ++)
                                for (byte y = 2; y < 9; y ++)
                                {
                                        int aln = 1;
                                        int balls = 1;

                                        byte color = board[x][y];
                                        if (color > 0)

                                                while (x - aln >= 0 && y - aln >= 0 &&
                                                                board[x - aln][y] == color && board[x][y - aln] == color)

                                                {
                                                        aln ++;
                                                        balls += 2;
                                                }

                                        if (balls >= 5)
                                        {

                                                flashBuf[flashCount++] = x;
                                                flashBuf[flashCount++] = y;
                                                flashBuf[flashCount++] = (board[x][y]);
                                                board[x][y] = 0;

                                                for (byte i = 1; i <= aln - 1; i++)

                                                {

                                                        flashBuf[flashCount++] = (byte)(x - i);
                                                        flashBuf[flashCount++] = y;
                                                        flashBuf[flashCount++] = (board[x - i][y]);
                                                        board[x - i][y] = 0;

                                                        flashBuf[flashCount++] = x;
                                                        flashBuf[flashCount++] = (byte)(y - i);
                                                        flashBuf[flashCount++] = (board[x][y - i]);
                                                        board[x][y - i] = 0;
                                                }
                                                filledCount -= balls;
                                                score += 3 * balls * (LinesGame.colorSet + 1);
                                                onLinesRemoved(44);
                                        }
                                }

                }

                // scoreDirty makes drawHud redraw the score on the next frame.
                if (flashCount > 0)

                {
                        scoreDirty = true;
                        SpriteData.reduceSound.play();
                        return true;
                }

                return false;
        }

    private static final void onLinesRemoved(final int type)
        {

                }

    /**
     * Switches screens: it saves the settings when leaving screen 4, runs the setup of the new
     * screen, then forces full redraws and restarts lastTickTime so timers on the new screen count
     * from now. Screen 8 restores the save and becomes 3, so the game opens without startNewGame.
     */
    private static final void setScreen(int scr)
        {
                System.gc();

                switch (screen)
                {
                        case 4:
                                saveSettings();
                                break;
                }

                switch (scr)

                {
                        case 2:

                                // A game save store exists, so item 0, continue, is reachable and
                                // is the default when menuIndex was unset.
                                if (Draw.checkRecordStore("LINESRS"))

                                {

                                        if (menuIndex < 0)
                                                menuIndex = 0;
                                        menuMin = 0;
                                }
                                else
                                {
                                        if (menuIndex < 0)
                                                menuIndex = 1;
                                        menuMin = 1;
                                }

                                paused = false;

                                break;

                        case 3:
                                startNewGame();
                                break;

                        case 8:
                                restoreGame();
                                scr = 3;
                                break;

                        case 0:
                        showLogo = true;
                                break;

                        case 9:
                                loadHighScores();
                                break;

                        case 10:
                                menuIndex = -1;
                                pathLength = -1;
                                // Finds the first table row the score beats and keeps it in
                                // pathLength. A score of 0, or one that beats no row, leaves -1,
                                // and drawNameEntry then returns straight to the menu. Example:
                                // rows 500, 300, 100 and score 250 give row 2.
                                if (score > 0)
                                 {
                                    LinesGame.loadHighScores();

                                    for (int i = 0; i < 10; i ++)

                                        if (score > scoreValues[i])
                                        {
                                            pathLength = (byte) i;

                                            break;
                                        }

                                }
                                break;

                        case 12:
                        // Help always opens scrolled to the top.
                        scrollOffset = 0;
                                break;
                }

                dirtyFlag = true;
                repaintNeeded = true;
                lastTickTime = System.currentTimeMillis();
                screen = scr;
        }

    /**
     * Loads image slots 0 to 4 through Draw.loadImage; the game background draws slot 0, the main
     * menu slot 1, and the level and theme pickers slots 3 and 4.
     */
    private static final void loadSprites()

        {
                for (byte i = 0; i <= 4; i++)

                        Draw.loadImage(i);
        }

    /**
     * Draws background image 1 and the current label, centred at x 88 in a strip clipped to x
     * 30..146 and y 187..206, sliding between labels while scrollStep is non-zero.
     */
    private static final void drawMainMenu(final Graphics graphics)
        {
                Draw.setClip(graphics,Draw.screenRect);

                graphics.setFont(LinesGame.smallBoldFont);

                Draw.drawImage(graphics, 1, 0, 0, 0, Draw.screenRect);

                graphics.setClip( 30, 187, 116, 19);

                graphics.setColor(0xf0f0f0);

                    // Each frame moves both labels 7 px. After a left press, at step 5 the old
                    // label is at 88 + 35 = 123 and the new one 70 px to its left at 53; at step
                    // 10 the new label reaches 88 and the following frame draws it still.
                    if (scrollStep > 0)
             {
                        // slide the previous item out and the current one in
                        graphics.drawString(menuItems[scrollFrom], 88 + (scrollDir * scrollStep * 70/10),
                                                    188, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(menuItems[menuIndex], 88 + (scrollDir * scrollStep * 70/10) - (scrollDir * 70),
                                                    188, Graphics.HCENTER | Graphics.TOP);
                        scrollStep++;
                        if (scrollStep > 10)
                            scrollStep = 0;
                    }
                    else
             {
                        graphics.drawString(menuItems[menuIndex], 88,
                                                    188, Graphics.HCENTER | Graphics.TOP);
                    }

        }

    /**
     * On the main menu, starts a slide to the previous item, wrapping from menuMin to the last
     * item; on the level picker, steps levelChoice down, wrapping from 1 to 4. Other screens
     * ignore it.
     */
    private static final void moveMenuLeft()

        {

                switch (screen)
                {
                        case 2:
                        {
                                if (scrollStep == 0)
                                {
                                        scrollStep++;
                                        scrollDir = 1;
                                        scrollFrom = menuIndex;
                                        // Without a save menuMin is 1, so left from item 1 wraps
                                        // to 6 and continue is skipped.
                                        if (menuIndex > menuMin)
                                                menuIndex--;
                                        else
                                                menuIndex = menuItems.length - 1;
                                        SpriteData.selectSound.play();
                                }
                        }
                        break;
                        case 5:
                                levelChoice--;
                                if (levelChoice < 1)
                                        levelChoice = 4;
                                break;
                }
        }

    /**
     * Mirror of moveMenuLeft: the main menu slides to the next item, wrapping from 6 to menuMin,
     * and the level picker wraps from 4 to 1.
     */
    private static final void moveMenuRight()

        {
                switch (screen)
                {
                        case 2:
                        {
                                if (scrollStep == 0)
                                {
                                        scrollStep++;
                                        scrollDir = -1;
                                        scrollFrom = menuIndex;
                                        if (menuIndex < menuItems.length - 1)
                                                menuIndex++;
                                        else
                                                menuIndex = menuMin;
                                        SpriteData.selectSound.play();
                                }
                        }
                        break;
                        case 5:
                                levelChoice++;
                                if (levelChoice > 4)
                                        levelChoice = 1;
                                break;
                }
        }

    /**
     * In the pause menu this runs the highlighted item. On the board it selects the ball under the
     * cursor, replacing any earlier selection. With a ball selected and the cursor on an empty
     * cell, it starts the move if a path exists. A failed search keeps the selection and plays the
     * wrong-move sound.
     */
    private static final void selectItem()
        {

                if (paused)

                {
                        switch (menuCursor)
                        {
                                case 0:
                                paused = false;
                                dirtyFlag = true;
                                // After a pause caused by hiding the canvas, resuming takes one
                                // second off playTime.
                                if (wasHidden)
                                {
                                        wasHidden = false;
                                        playTime--;
                                }
                                // Backdating the timer reference by 700 ms makes the next second
                                // tick come about 300 ms after resuming.
                                LinesGame.lastMoveTime = System.currentTimeMillis() - 700L;
                                        break;

                                case 1:
                                // The save itself waits for paint; see pressCount.
                                pressCount = 1;
                                        break;

                                case 2:
                                        setScreen(4);
                                        break;

                                case 3:
                                paused = false;

                                // A finished game, or one never saved, cannot be continued, so any
                                // save is dropped and the menu opens on new game. Otherwise it
                                // opens on continue, which loads the last explicit save; quitting
                                // does not save.
                                if (gameOver || !Draw.checkRecordStore("LINESRS"))

                                {
                                    LinesGame.deleteSave();
                                    LinesGame.menuIndex = 1;
                                }
                                else
                                {
                                    LinesGame.menuIndex = 0;
                                }

                                setScreen(2);
                                        break;
                        }
                }
                else
                if (board[cursorX][cursorY] > 0)
                {
                        selectedX = cursorX;
                        selectedY = cursorY;
                        selecting = true;
                        dirtyFlag = true;
                }
                else
                if (selecting)
                {
                        // Reached only with the cursor on an empty cell, so the target is free.
                        if ( (findPath()))

                        {
                                ballMoving = true;
                                selecting = false;
                        }
                        else
                                SpriteData.wrongMoveSound.play();
                }
        }

    /**
     * Recounts the occupied cells and, if filledCount disagrees, prints a message and sleeps the
     * calling thread for one second; it changes no game state.
     */
    private static final void checkSum()
        {

                int count = 0;
                for (int y = 0; y < 9; y ++)
                {
                        for (int x = 0; x < 9; x ++)
                        {
                                if (board[x][y] > 0)
                                        count++;
                        }
                }
                if (filledCount != count)

                {
                        try
                        {
                                System.out.println("CHECK SUM FAILED");
                                Thread.sleep(1000);
                        }
                        catch (final InterruptedException e)
                {
                                e.printStackTrace();
                        }
                }
        }

    // Wave fill from the selected ball; returns the distance value next to the target or 0 if unreachable
    private static final byte computeDistance()

        {

                // Occupied cells start at 0 and block the wave, free cells at 100; the ball is 3
                // and the target 99. Values the wave writes run from 4 to at most 83, so they
                // never reach 99 or 100.
                distanceMap = new byte[9][9];

                byte relativeDist = 3;

                for (byte x = 0; x < 9; x++)
                {
                        for (byte y = 0; y < 9; y++)
                        {
                                distanceMap[x][y] = board[x][y] == 0 ? (byte) 100 : (byte) 0;
                        }
                }

                distanceMap[selectedX][selectedY] = relativeDist;

                distanceMap[cursorX][cursorY] = 99;

                // Each pass spreads from cells holding relativeDist to neighbours holding anything
                // larger, writing relativeDist + 1. Cells written in this pass are not spread
                // until the next, so every value is a breadth-first step count plus 3. Example: a
                // target two steps from the ball is met in the second pass, and 4 is returned.
                for (byte it = 0; it < 81; it++)

                {

                        boolean changed = false;
                        for (byte x = 0; x < 9; x++)

                        {
                                for (byte y = 0; y < 9; y++)

                                        if (distanceMap[x][y] == relativeDist)

                                        {

                                                if (x < 8 && distanceMap[x + 1][y] > relativeDist)

                                                {

                                                        if (distanceMap[x + 1][y] == 99) return relativeDist;

                                                        distanceMap[x + 1][y] = (byte) (relativeDist + 1);
                                                        changed = true;
                                                }

                                                if (x > 0 && distanceMap[x - 1][y] > relativeDist)
                                                {

                                                        if (distanceMap[x - 1][y] == 99) return relativeDist;

                                                        distanceMap[x - 1][y] = (byte) (relativeDist + 1);
                                                        changed = true;
                                                }

                                                if (y < 8 && distanceMap[x][y + 1] > relativeDist)

                                                {
                                                        if (distanceMap[x][y + 1] == 99) return relativeDist;

                                                        distanceMap[x][y + 1] = (byte) (relativeDist + 1);

                                                        changed = true;
                                                }

                                                if (y > 0 && distanceMap[x][y - 1] > relativeDist)

                                                {

                                                        if (distanceMap[x][y - 1] == 99) return relativeDist;

                                                        distanceMap[x][y - 1] = (byte) (relativeDist + 1);
                                                        changed = true;
                                                }
                                        }

                        }

                        // No cell grew in this pass, so the wave is closed off from the target.
                        if ( !changed)
                                return 0;

                        relativeDist++;

                }

                return (byte)(relativeDist - 1);
        }

    /**
     * Builds pathBuf by walking back from the target: it takes a neighbour of the target holding
     * dist, then steps each time to a neighbour one lower, trying +first, -first, +second and
     * -second index in that order, until it reaches the cell holding 4 next to the ball. Returns
     * false when no path exists.
     */
    private static final boolean findPath()

        {

                pathCount = 0;

                byte dist = computeDistance();

                if (dist == 0) return false;

                // 3 means the target touches the ball; pathLength 2 lets the first moveBall call
                // finish the move at once without drawing any path cell.
                if (dist == 3)
                {

                        pathLength = 2;
                        return true;
                }

                short startX,
                      startY;

                if (cursorX < 8 && distanceMap[cursorX + 1][cursorY] == dist)
                {
                        startX = (short)(cursorX + 1);
                        startY = cursorY;
                }
                else if (cursorX > 0 && distanceMap[cursorX - 1][cursorY] == dist)
                {
                        startX = (short)(cursorX - 1);
                        startY = cursorY;
                }
                else if (cursorY < 8 && distanceMap[cursorX][cursorY + 1] == dist)
                {
                        startX = cursorX;
                        startY = (short)(cursorY + 1);
                }
                else if (cursorY > 0 && distanceMap[cursorX][cursorY - 1] == dist)
                {
                        startX = cursorX;
                        startY = (short)(cursorY - 1);
                }
                else

                        return false;

                // dist - 2 cells lie on the way from the ball to the target, target included, two
                // bytes each. Example: dist 5 means three steps and six bytes: the target, the
                // cell holding 5 and the cell holding 4.
                pathBuf = new byte[2 * (dist - 2)];

                pathBuf[pathCount++] = (cursorX);
                pathBuf[pathCount++] = (cursorY);
                pathBuf[pathCount++] = (byte) startX;
                pathBuf[pathCount++] = (byte) startY;

                dist--;

                while (dist > 3)
                {
                        if (startX < 8 && distanceMap[startX + 1][startY] == dist)

                        {
                                startX++;
                        }
                        else if (startX > 0 && distanceMap[startX - 1][startY] == dist)

                        {
                                startX--;
                        }
                        else if (startY < 8 && distanceMap[startX][startY + 1] == dist)

                        {
                                startY++;
                        }
                        else if (startY > 0 && distanceMap[startX][startY - 1] == dist)

                        {
                                startY--;
                        }
                        else
                        {
                                return false;
                        }

                        pathBuf[pathCount++] = (byte) startX;
                        pathBuf[pathCount++] = (byte) startY;

                        dist--;
                }
                // One more than the byte count, so moveBall's first decrement leaves pathLength -
                // 1 and pathLength on the last pair, the cell next to the ball.
                pathLength = (byte) (pathCount + 1);
                return true;
        }

    /**
     * Each call moves the drawn ball one path cell nearer the target; when the count runs out it
     * moves the colour on the board, clears the selection and looks for shapes to clear.
     */
    private static final void moveBall()
        {

                pathLength -= 2;

                if (pathLength <= 0)

                {

                        board[cursorX][cursorY] = board[selectedX][selectedY];
                        board[selectedX][selectedY] = 0;
                        // The vacated cell is remembered for update, which may put a queued ball
                        // there.
                        lastSelX = selectedX;
                        lastSelY = selectedY;
                        selectedX = -1;
                        selectedY = -1;

                        ballMoving = false;

                        // A move that clears something leaves queueAfterFlash false, so no batch is
                        // queued when its flash ends. The already queued balls stay queued for the
                        // next move. A move that clears nothing leads, through animState -2, to
                        // the queued balls being placed.
                        boolean scoreGained = removeLines();

                        if (scoreGained)

                        {
                                flashSize = 15;
                                queueAfterFlash = false;
                        }
                        else
                        {
                                queueAfterFlash = true;
                        }
                        checkSum();

                        // Nothing cleared, so the grow animation starts and leads to the queued
                        // batch dropping. After a clear animState stays 0 and the queue waits for
                        // the next move.
                        if (flashCount == 0)

                                animState = -2;
                }

        }

    /**
     * Called every frame by updateClearAnim. It marks the game over as soon as all 81 cells are
     * filled; otherwise it works only once per needsRefresh, and only while no flash or grow is
     * running.
     */
    public static final void update()
        {
                // lastMoveTime is reused here as the start of the five-second game-over wait in
                // drawGame.
                if ( !gameOver && filledCount == 9 * 9)

                {
                        lastMoveTime = System.currentTimeMillis();
                        gameOver = true;
                        SpriteData.gameOverSound.play();
                }

                if (needsRefresh && flashCount == 0 && animState <= 0)

                {

                        if (animState == -1)

                        {
                                // place the queued balls on the board
                                for (byte i = 0; i < pendingCount; i += 3)
                                {

                                        // The moved ball may have landed on a queued cell; that
                                        // queued ball then goes to the cell the moved ball left,
                                        // which is empty because the move cleared nothing.
                                        if (board[pendingBalls[i]][pendingBalls[i+1]] == 0)

                                        {
                                                board[pendingBalls[i]][pendingBalls[i+1]] = pendingBalls[i+2];
                                                filledCount++;
                                        }
                                        else
                                        {
                                                board[lastSelX][lastSelY] = pendingBalls[i+2];
                                                filledCount++;
                                        }
                                }

                                pendingCount = 0;

                                animState = 0;
                        }

                        if (removeLines())

                        {

                                flashSize = 15;

                                // Balls cleared right after dropping leave no queue; the next
                                // batch is queued when this flash ends, because queueAfterFlash is
                                // still true.
                                pendingCount = 0;
                        }
                        checkSum();

                        // With nothing flashing, the next batch is queued at once.
                        if (flashCount == 0 && animState == 0)

                                queueNextBalls();

                        needsRefresh = false;
                }
        }

    /**
     * Fire action for the menu screens: main menu items, the level and theme choices that lead
     * into a new game, and the two settings rows.
     */
    private static final void activate()

        {
                switch (screen)
                {
                        case 2: //main menu

                                switch (menuIndex)
                                {
                                        case 0:
                                                setScreen(8);
                                                break;
                                        case 1:
                                                setScreen(5);
                                                break;
                                        case 2:
                                                setScreen(9);
                                                break;
                                        case 3:
                                                setScreen(4);
                                                break;
                                        case 4:
                                                setScreen(12);
                                                break;
                                        case 5:
                                                setScreen(11);
                                                break;
                                        case 6:
                                                Midlet.destroyed = true;
                                                Midlet.instance.destroyApp(true);
                                                break;
                                }
                                break;

                        case 5:
                                // The level picker only records the difficulty and moves on; the
                                // game starts when a theme is chosen.
                                difficulty = (byte) levelChoice;
                                setScreen(7);
                                break;

                        case 7: //theme picker

                                themeIndex = (byte)(themeChoice - 1);
                                setScreen(3);
                                break;

                        case 4: //settings

                                switch (settingsRow)
                                {
                                        case 0:

                                                // colorSet cycles 0, 1, 2, 3, 4, 0. In a running
                                                // game it changes the colour range of later batches
                                                // and the score multiplier at once.
                                                LinesGame.colorSet ++;
                                                if (LinesGame.colorSet > 4)
                                                        LinesGame.colorSet = 0;
                                                break;

                                        case 1: //toggle sounds

                                                Sound2.soundEnabled = !Sound2.soundEnabled;
                                                break;
                                }
                                break;

                }
        }

    /**
     * Dropping the game save store also hides continue on the next main menu.
     */
    private static final void deleteSave()
        {

                Draw.deleteRecordStore("LINESRS");
        }

    /**
     * Writes the whole game state as one record, replacing any earlier save.
     */
    public static final void saveGame()
        {
                deleteSave();
                try

                {
                    // The store is deleted first, so the one record added is record 1, the id
                    // loadGame reads. Layout: 81 board bytes, first index outer; int score; byte
                    // difficulty; byte themeIndex; int playTime; int batchSize; batchSize colour
                    // bytes; short filledCount; byte pendingCount; pendingCount bytes. With
                    // batchSize 4 and a full queue that is 114 bytes. loadGame must read in the
                    // same order.
                    recordStore = RecordStore.openRecordStore("LINESRS", true);
                    try
                     {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
                        DataOutputStream dos = new DataOutputStream(baos);

                        for (byte x = 0; x < 9; x++)
                         {
                            for (byte y = 0; y < 9; y++)
                             {
                                dos.writeByte(board[x][y]);
                            }
                        }

                        dos.writeInt(score);
                        dos.writeByte(difficulty);
                        dos.writeByte(themeIndex);
                        dos.writeInt(playTime);
                        dos.writeInt(batchSize);

                        for (byte i = 0; i < batchSize; i ++)
                         {
                            dos.writeByte(colorIdx[i]);
                        }

                        dos.writeShort(filledCount);
                        dos.writeByte(pendingCount);

                        for (byte i = 0; i < pendingCount; i++)
                         {
                            dos.writeByte(pendingBalls[i]);
                        }

                        byte[] data = baos.toByteArray();

                        recordStore.addRecord(data, 0, data.length);
                    }
                    catch (final Exception e)
                     {
                        e.printStackTrace();
                    }

                    // The store is closed whether or not writing the record threw.
                    recordStore.closeRecordStore();
                }
                catch (final RecordStoreException e)
                 {
                    e.printStackTrace();
                }
        }

    /**
     * Fills the arrays in place, so resetGame must have allocated them. The saved batchSize and
     * pendingCount must fit colorIdx and pendingBalls as sized for the current batchSize. On an
     * I/O error the fields read so far keep their new values.
     */
    private static final void loadGame()

        {
                try

                {
                    recordStore = RecordStore.openRecordStore("LINESRS", false);

                    // Record 1 is the only record saveGame writes.
                    ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));

                    DataInputStream dis = new DataInputStream(bais);

                    try
                     {
                        for (byte x = 0; x < 9; x++)
                         {
                            for (byte y = 0; y < 9; y++)

                                    board[x][y] = dis.readByte();
                        }

                        score = dis.readInt();
                        difficulty = dis.readByte();
                        themeIndex = dis.readByte();
                        playTime = dis.readInt();
                        batchSize = dis.readInt();

                        for (byte i = 0; i < batchSize; i ++)

                                colorIdx[i] = dis.readByte();

                        filledCount = dis.readShort();
                        pendingCount = dis.readByte();

                        for (byte i = 0; i < pendingCount; i++)

                            pendingBalls[i] = dis.readByte();
                    }
                    catch (final IOException e)

                    {
                        e.printStackTrace();
                    }
                    recordStore.closeRecordStore();
                }
                catch (final RecordStoreException e)

                {
                    e.printStackTrace();
                }

        }

    /**
     * On menu screens the left soft key acts as fire; in the game it opens the pause menu, or runs
     * the highlighted item when the menu is already open.
     */
    private static final void handleLeftSoftKey()

        {
                switch (screen)
                {
                        case 4: //settings
                        case 2: //main menu
                        case 5: //level pick
                        case 7: //theme pick

                                activate();

                                break;

                        case 3:

                                if ( !paused)

                                {
                                    paused = true;
                                    // Opening the pause menu shows item 1 again. An ended game
                                    // starts on item 1.
                                    skipSecondLabel = false;
                                    // The next frame repaints the background and soft key labels
                                    // under the menu.
                                    clearNeeded = true;
                                    if ( !gameOver)

                                        menuCursor = 0;
                                    else
                                    {
                                        menuCursor = 1;
                                    }
                                }
                                else
                                {
                                    selectItem();
                                }
                                break;
                }
        }

    /**
     * Right soft key: closes the pause menu, returns from list and picker screens to the main
     * menu, and leaves settings either back to a paused game or to the main menu.
     */
    private static final void handleBackKey()

        {
                switch (screen)
                {

                        case 3:

                                if (paused)

                                {
                                        paused = false;

                                        dirtyFlag = true;

                                        // Backdated by 800 ms, so the next second tick comes about
                                        // 200 ms after resuming.
                                        lastMoveTime = System.currentTimeMillis() - 800L;
                                }
                                break;
                        case 12:
                        case 11:
                        case 9:
                        case 7:
                        case 5: //level pick
                                setScreen(2);
                                break;

                        case 4:

                                if (paused)
                                {
                                        saveSettings();
                                        // Assigned directly, not through setScreen, because
                                        // setScreen(3) would start a new game; the kept board
                                        // reappears with the pause menu still open.
                                        screen = 3;
                                        clearNeeded = true;
                                }
                                else

                                        setScreen(2);
                                break;

                }
        }

    /**
     * Fills the screen, draws the title and both soft key labels, then the colour set and sound
     * rows, each in a box that turns lighter and gets two outer frames when highlighted.
     */
    private static final void drawSettings(final Graphics graphics)
        {
                int y;

                Draw.resetClip(graphics);
                graphics.setColor(0x636ce3);
                graphics.fillRect(0, 0, 176, 208);
                Draw.drawFramedString(graphics, SpriteData.texts[3], 88, 3, Graphics.HCENTER, screenBounds, titleFont, 0xffffd0, 0);

                Draw.drawFramedString(graphics, SpriteData.texts[12], 1, 208, Graphics.BOTTOM | Graphics.LEFT, screenBounds, buttonFont, 0xffffff, 0);
                Draw.drawFramedString(graphics, SpriteData.texts[11], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);

                y = headerY;
                y += 40;
                // Color pick

                Draw.resetClip(graphics);
                graphics.setFont(menuFont);

                if (settingsRow == 0)
                        graphics.setColor(0x404080);
                else
                        graphics.setColor(0x202040);

                graphics.fillRect(12, y - 3, 6 + 146, menuFont.getHeight() + 6);

                // The label text is 34 + colorSet, so the five colour settings use texts 34 to 38.
                Draw.drawShadowString(SpriteData.texts[34+colorSet], graphics, 88, y, 1, 0xffffff);

                if (settingsRow == 0)
                {

                        graphics.setColor(0x404080);
                        graphics.drawRect(10, y - 5, 10 + 146, menuFont.getHeight() + 10);

                        graphics.setColor(0x6060d0);
                        graphics.drawRect(8, y - 7, 14 + 146, menuFont.getHeight() + 14);
                }

                y += menuFont.getHeight() + 20;

                if (settingsRow == 1)
                        graphics.setColor(0x404080);
                else
                        graphics.setColor(0x202040);

                graphics.fillRect(12, y - 3, 6 + 146, menuFont.getHeight() + 6);

                // The on or off word is appended to text 8.
                String soundLabel=       Sound2.soundEnabled ?   SpriteData.texts[9]:   SpriteData.texts[10];

                Draw.drawShadowString(SpriteData.texts[8] + soundLabel, graphics, 88, y, 1, 0xffffff);

                if (settingsRow == 1)
                {

                        graphics.setColor(0x404080);
                        graphics.drawRect(10, y - 5, 10 + 146, menuFont.getHeight() + 10);

                        graphics.setColor(0x6060d0);
                        graphics.drawRect(8, y - 7, 14 + 146, menuFont.getHeight() + 14);
                }

                y += menuFont.getHeight() + 10;
        }

    /**
     * Up on menu screens: moves the settings row with wrap, steps the theme choice down with wrap
     * from 1 to 4, or scrolls help 10 px up, stopping at 0.
     */
    private static final void prevOption()
        {
                switch (screen)
                {
                        case 4: //settings

                                prevSettingsRow = settingsRow;
                                if (settingsRow > 0)

                                        settingsRow--;
                                else
                                        settingsRow = 1;
                                break;

                        case 7: //theme picker

                                themeChoice--;
                                if (themeChoice < 1)
                                        themeChoice = 4;

                                break;
                        case 12:

                                scrollOffset -= 10;
                                if (scrollOffset < 0)
                                        scrollOffset = 0;
                                repaintNeeded = true;
                                break;
                }
        }

    /**
     * Down on menu screens: the settings row wraps from 1 to 0, the theme choice from 4 to 1, and
     * help scrolls 10 px down, stopping at maxScroll.
     */
    private static final void nextOption()
        {
                switch (screen)
                {
                        case 4: //settings

                                prevSettingsRow = settingsRow;
                                if (settingsRow < 1)
                                        settingsRow++;
                                else
                                        settingsRow = 0;
                                break;

                        case 7: //theme picker

                                themeChoice++;
                                if (themeChoice > 4)
                                        themeChoice = 1;
                                break;

                        case 12:

                                scrollOffset += 10;
                                if (scrollOffset >= maxScroll)
                                        scrollOffset = maxScroll;
                                repaintNeeded = true;
                                break;
                }
        }

    /**
     * Draws image 3 and frames the chosen level with two rounded rectangles; columns are 43 px
     * apart from x 4, so level 4 is framed at x 133.
     */
    private static final void drawLevelPicker(final Graphics graphics)
        {
                Draw.resetClip(graphics);
                Draw.drawImage(graphics, 3, 0, 0, 0, Draw.screenRect);

                Draw.drawFramedString(graphics, SpriteData.texts[14], 88, 6, Graphics.HCENTER, screenBounds, titleFont, 0xffffd0, 0);
                Draw.drawFramedString(graphics, SpriteData.texts[12], 1, 208, Graphics.BOTTOM | Graphics.LEFT, screenBounds, buttonFont, 0xffffff, 0);
                Draw.drawFramedString(graphics, SpriteData.texts[11], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);

                graphics.setColor(0xffffff);
                graphics.drawRoundRect(4 + ((levelChoice - 1) * 43), 46, 39, 123, 6, 6);
                graphics.drawRoundRect(5 + ((levelChoice - 1) * 43), 47, 37, 121, 6, 6);
        }

    /**
     * Draws image 4 and frames the chosen theme; rows are 25 px apart from y 54, so theme 3 is
     * framed at y 104.
     */
    private static final void drawThemePicker(final Graphics graphics)

        {
                Draw.resetClip(graphics);
                Draw.drawImage(graphics, 4, 0, 0, 0, Draw.screenRect);

                Draw.drawFramedString(graphics, SpriteData.texts[14], 88, 6, Graphics.HCENTER, screenBounds, titleFont, 0xffffd0, 0);
                Draw.drawFramedString(graphics, SpriteData.texts[12], 1, 208, Graphics.BOTTOM | Graphics.LEFT, screenBounds, buttonFont, 0xffffff, 0);
                Draw.drawFramedString(graphics, SpriteData.texts[11], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);

                graphics.setColor(0xffffff);
                graphics.drawRoundRect(18, 54 + ((themeChoice - 1) * 25), 140, 23, 6, 6);
                graphics.drawRoundRect(19, 55 + ((themeChoice - 1) * 25), 138, 21, 6, 6);
        }

    /**
     * resetGame must come first so loadGame has arrays to fill. Clearing needsRefresh stops the
     * first frame from queueing a new batch over the restored queue.
     */
    public static final void restoreGame()
    {
                resetGame();
                loadGame();
                needsRefresh = false;
    }

    /**
     * Replaces the settings store with one record: a boolean for sound and a byte for colorSet,
     * which loadSettings reads back in that order.
     */
    public static final void saveSettings()
        {
                try
                {
                        Draw.deleteRecordStore("LISETRS");
                        recordStore = RecordStore.openRecordStore("LISETRS", true);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
                        DataOutputStream dos = new DataOutputStream(baos);

                dos.writeBoolean(Sound2.soundEnabled);

                dos.writeByte(LinesGame.colorSet);

                byte[] data = baos.toByteArray();
                        recordStore.addRecord(data, 0, data.length);
                        recordStore.closeRecordStore();
                }
                catch (final Exception e)
                 {
                e.printStackTrace();
        }
        }

    /**
     * Without a settings store the open throws, the exception is printed, and the current values
     * stay.
     */
    public static final void loadSettings()

        {
                try
                {
                        recordStore = RecordStore.openRecordStore("LISETRS", false);

                        ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                        DataInputStream dis = new DataInputStream(bais);

                        Sound2.soundEnabled = dis.readBoolean();

                        colorSet = dis.readByte();

                recordStore.closeRecordStore();
                }
                catch (final RecordStoreException e)

        {
                        e.printStackTrace();
                }
                catch (final IOException e)

        {
                        e.printStackTrace();
                }
        }

    /**
     * Draws the ten table rows from headerY + 4, each small font height + 2 px tall with a rule
     * under it: rank, name, and score or a dash when it is 0.
     */
    public static final void drawHighScores(final Graphics graphics)
{
                final int rowHeight = LinesGame.smallFont.getHeight() + 2;
                int y;

                Draw.resetClip(graphics);
                graphics.setColor(0x636ce3);
                graphics.fillRect(0, 0, 176, 208);

                Draw.drawFramedString(graphics, SpriteData.texts[2], 88, 3, Graphics.HCENTER, screenBounds, titleFont, 0xffffd0, 0);

                Draw.drawFramedString(graphics, SpriteData.texts[11], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);

                y = headerY;
                y += 4;

                Draw.resetClip(graphics);
                graphics.setFont(smallFont);

                for (int i = 0; i < 10; i ++)

        {
                        Draw.setClip(graphics,screenBounds);

                        graphics.setColor(0xffffff);
                        graphics.drawLine(2, y + rowHeight - 3, 174, y + rowHeight - 3);
                        boolean isScore = scoreValues[i] > 0;

                        Draw.drawString(Integer.toString(i + 1), graphics, 3, y, 0, -1);

                        Draw.drawString(scoreNames[i], graphics, 83, y, 1, -1);

                        Draw.drawString(isScore ? "" + scoreValues[i] : "-", graphics, 173, y, 2, -1);

                        y += rowHeight;
                }
        }

    /**
     * Reads ten name and score pairs from record 1 of HSRS when that store exists; if reading
     * stops early, the entries read so far keep their new values.
     */
    public static final void loadHighScores()
        {
                if (Draw.checkRecordStore("HSRS"))
                        {
                        recordStore = null;

                        try
                {

                        recordStore = RecordStore.openRecordStore("HSRS", false);

                        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));

                        for (int i = 0; i < 10; i ++)

                        {
                            scoreNames[i] = dis.readUTF();
                            scoreValues[i] = dis.readInt();
                        }
                        }
                        catch (final Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // recordStore was set to null before the open, so a failed open does not
                        // lead to closing a store opened earlier.
                        if (recordStore != null)
                         {
                           recordStore.closeRecordStore();
                       }
                    }
                    catch (RecordStoreException e)
                    {
                        e.printStackTrace();
                    }
                }
        }

    /**
     * Serialises all ten entries first, then drops the old store and writes them as the single
     * record of a fresh one, the record loadHighScores reads.
     */
    public static final void saveHighScores()

        {
                try
                {

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);

                        for (int i = 0; i < 10; i ++)

        {
                            dos.writeUTF(scoreNames[i]);
                            dos.writeInt(scoreValues[i]);
                        }

                        Draw.deleteRecordStore("HSRS");

                        RecordStore rs = null;
                    try
            {
                        rs = RecordStore.openRecordStore("HSRS", true);
                        rs.addRecord(baos.toByteArray(), 0, baos.size());
            }
            catch (RecordStoreException e)
            {
                        e.printStackTrace();
            }

            try
                    {
                        if (rs != null)
                {
                rs.closeRecordStore();
}
                    }
                    catch (RecordStoreException e)
                    {
                        e.printStackTrace();
                    }
                }
        catch (final IOException e)
        {
                        e.printStackTrace();
                }
        }

    /**
     * Each frame redraws the name box and the blinking caret; when repaintNeeded is set it also
     * redraws the whole screen with title, soft key labels and the letter grid from text 17,
     * highlighting the cursor cell. With no table row earned it returns straight to the main menu.
     */
    private static final void drawNameEntry(final Graphics graphics)
{
                if (pathLength == -1)

        {
                        setScreen(2);
                        return;
                }

                Draw.resetClip(graphics);
                graphics.setColor(0);
                graphics.fillRect(20, headerY + 2, 136, 17);
                Draw.drawFramedString(graphics, nameInput, 88, headerY + 5, Graphics.HCENTER, screenBounds, smallFont, 0xd0d0ff, 0x202040);
                // The caret sits just right of the centred name: half its width right of the
                // centre at 88, plus 1.
                int stringCenter = (88 + graphics.getFont().stringWidth(nameInput)/2) + 1;
                int bottom = headerY + 2 + graphics.getFont().getHeight();

                // The counter cycles through 0..20, and the caret shows while it has passed 10,
                // for 10 of every 21 counts.
                if (blinkCounter ++ > 10)
                        graphics.drawLine(stringCenter, headerY + 4, stringCenter, bottom);
                if (blinkCounter > 20)
                        blinkCounter = 0;

                if (repaintNeeded)
        {
                        Draw.resetClip(graphics);
                        graphics.setColor(0x636ce3);
                        graphics.fillRect(0, 0, 176, 208);
                        Draw.drawFramedString(graphics, SpriteData.texts[16], 88, 3, Graphics.HCENTER, screenBounds, titleFont, 0xffffd0, 0);

                        Draw.drawFramedString(graphics, SpriteData.texts[12], 1, 208, Graphics.BOTTOM | Graphics.LEFT, screenBounds, buttonFont, 0xffffff, 0);
                        Draw.drawFramedString(graphics, SpriteData.texts[18], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);

                        Draw.resetClip(graphics);
                        graphics.setColor(0);
                        graphics.fillRect(20, headerY + 2, 136, 17);
                        Draw.drawFramedString(graphics, nameInput, 88, headerY + 5, Graphics.HCENTER, screenBounds, smallFont, 0xd0d0ff, 0x202040);

                        if (blinkCounter ++ > 10)
                                graphics.drawLine(stringCenter, headerY + 4, stringCenter, bottom);
                        if (blinkCounter > 20)
                                blinkCounter = 0;

                        Draw.resetClip(graphics);
                        int y = headerY + 50;
                        int ltrIndex = 0;

                        String str = SpriteData.texts[17];

                        // 8x4 letter grid
                        for (int y2 = 0; y2 < 4; y2 ++)

        {

                                for (int x2 = 0; x2 < 8; x2 ++)

        {

                                        String s = String.valueOf(str.charAt(ltrIndex++));

                                        Draw.setClip(graphics,screenBounds);

                                        // Columns lie at x 8 + 160 * (column + 1) / 9, from 25 for
                                        // column 0 to 150 for column 7.
                                        int x = 8 + ((160 * (x2 + 1)) / 9);

                                        if (x2 == nameCursorX && y2 == nameCursorY)

        {

                                                graphics.setColor(0x6060d0);
                                                graphics.drawRect(x - 7, y - 9, 14, 16);
                                                graphics.setColor(0x404080);
                                                graphics.fillRect(x - 6, y - 8, 12, 14);
                                                Draw.drawFramedString(graphics, s, x, y, Graphics.HCENTER | Graphics.VCENTER, screenBounds, smallFont, 0xffffff,0);
                        }
                        else

                                                Draw.drawFramedString(graphics, s, x, y, Graphics.HCENTER | Graphics.VCENTER, screenBounds, smallFont, 0xffffff,0);
        }

                                y += smallFont.getHeight() + 5;
        }

                        // The delete mark is drawn near the last cell of the bottom row, the cell
                        // handleNameKey treats as delete.
                        Draw.drawFramedString(graphics, "<", 147, y - (smallFont.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER, screenBounds, smallFont, 0xffffff,0);
                        repaintNeeded = false;

        }

                dirtyFlag = false;
                prevNameX = nameCursorX;
                prevNameY = nameCursorY;
        }

    /**
     * The right soft key stores the name and score at the row held in pathLength and saves the
     * table; direction keys move the grid cursor with wrap; fire or the left soft key appends the
     * letter under the cursor, up to six, or deletes from the last cell.
     */
    private static final void handleNameKey(final int keyCode)

        {

                if (isKeyBound(keyCode, 6))

        {
                        int index = pathLength;

                        // Rows from index to 8 move down one place and row 9 is dropped. Example:
                        // row 2 copies rows 8 down to 2 into 9 down to 3, then writes row 2.
                        for (int i = 8; i >= index; i --)

        {
                                scoreNames[i + 1] = scoreNames[i];
                                scoreValues[i + 1] = scoreValues[i];
        }
                        scoreNames[index] = nameInput;
                        scoreValues[index] = score;
                        saveHighScores();

                        setScreen(2);
        }

                if (isKeyBound(keyCode, 0))

        {
                        if (nameCursorX > 0)
                                nameCursorX--;
                        else
                                nameCursorX = 7;
        }
                else if (isKeyBound(keyCode, 1))

        {
                        if (nameCursorX < 7)
                                nameCursorX++;
                        else
                                nameCursorX = 0;
        }
                else if (isKeyBound(keyCode, 2))

        {
                        if (nameCursorY > 0)
                                nameCursorY--;
                        else
                                nameCursorY = 3;
        }
                else if (isKeyBound(keyCode, 3))

        {
                        if (nameCursorY < 3)
                                nameCursorY++;
                        else
                                nameCursorY = 0;
        }
                else if (isKeyBound(keyCode, 4) || isKeyBound(keyCode, 5))

        {
                        String str = SpriteData.texts[17];

                        // Letter index in text 17, row by row: column 3 of row 1 is 11.
                        int index = nameCursorX + (nameCursorY * 8);

                        // the last grid cell deletes a letter
                        if (index == 31)

        {
                                if (nameInput.length() > 0)

        {
                                        repaintNeeded = true;
                                        nameInput = nameInput.substring(0, nameInput.length() - 1);
        }
        }
                        else

        {
                                if (nameInput.length() < 6)

        {
                                        repaintNeeded = true;
                                        nameInput = nameInput + str.charAt(index);
        }
        }
        }

                // clear key
                if (keyCode == -8 && nameInput.length() > 0)

        {
                        repaintNeeded = true;
                        nameInput = nameInput.substring(0, nameInput.length() - 1);
        }

                // A grid move triggers a full redraw so the highlight moves.
                if (nameCursorX != prevNameX || nameCursorY != prevNameY)

        {
                        repaintNeeded = true;
                        cursorBlinkTime = System.currentTimeMillis();
        }
        }

    /**
     * Rolls batchSize colours with Draw.randomInt from 1 up to colorSet + 3; colorSet 2 passes 5
     * and colorSet 4 passes 7, the number of ball sprites in each theme.
     */
    private static final void randomizeColors()
{

                for (int i = 0; i < batchSize; i ++)

        {
                        colorIdx[i] = (byte) Draw.randomInt(1, colorSet + 3);
        }
        }

    /**
     * Six text lines, 20 to 25, centred at x 88 and 15 px apart, in two groups of three separated
     * by a 25 px step.
     */
    private static final void drawInfo(final Graphics graphics)

        {
                Draw.resetClip(graphics);
                graphics.setColor(0x636ce3);
                graphics.fillRect(0, 0, 176, 208);
                Draw.drawFramedString(graphics, SpriteData.texts[5], 88, 3, Graphics.HCENTER, screenBounds, titleFont, 0xffffd0, 0);

                Draw.drawFramedString(graphics, SpriteData.texts[11], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);

                graphics.setFont(mediumFont);

                int y = 50;

                Draw.drawShadowString(SpriteData.texts[20], graphics, 88, y, 1, -1);
                y += 15;
                Draw.drawShadowString(SpriteData.texts[21], graphics, 88, y, 1, -1);
                y += 15;
                Draw.drawShadowString(SpriteData.texts[22], graphics, 88, y, 1, -1);

                y += 25;

                Draw.drawShadowString(SpriteData.texts[23], graphics, 88, y, 1, -1);
                y += 15;
                Draw.drawShadowString(SpriteData.texts[24], graphics, 88, y, 1, -1);
                y += 15;
                Draw.drawShadowString(SpriteData.texts[25], graphics, 88, y, 1, -1);
        }

    /**
     * Redraws only when repaintNeeded is set. Lines start at y 28 minus the scroll offset, each
     * lineHeight below the last, and only lines whose y lies in 16..188 are drawn, inside the
     * clipped text panel.
     */
    private static final void drawHelp(final Graphics graphics)

        {
                if (repaintNeeded)
        {

                        int y = 28 - scrollOffset;

                        Draw.resetClip(graphics);
                        graphics.setColor(0x636ce3);
                        graphics.fillRect(0, 0, 176, 208);

                        Draw.drawFramedString(graphics, SpriteData.texts[4], 88, 3, Graphics.HCENTER, screenBounds, titleFont, 0xffffd0, 0);
                        Draw.drawFramedString(graphics, SpriteData.texts[11], 174, 208, Graphics.BOTTOM | Graphics.RIGHT, screenBounds, buttonFont, 0xffffff, 0);

                        // A marker is drawn at the top once scrolled down and at the bottom while
                        // maxScroll is not yet reached.
                        if (scrollOffset > 0)
                         {
                                graphics.setFont(LinesGame.smallBoldFont);
                                Draw.drawShadowString("\u0432\u0432\u0435\u0440\u0445", graphics, 88, 13, 1, 0xffff00);
                        }

                        if (scrollOffset < maxScroll)
                         {
                        graphics.setFont(LinesGame.smallBoldFont);
                                Draw.drawShadowString("\u0432\u043d\u0438\u0437", graphics, 88,  208 - 6, 9, 0xffff00);
                        }

                        graphics.setFont(listFont);
                        graphics.setClip(5, 26, 166, 162);
                        graphics.setColor(0x3b47e2);
                        graphics.fillRect(5, 26, 166, 162);
                        graphics.setColor(0x000000);
                        graphics.drawRect(5, 26, 166, 162);

                        for (int i = 0; i <= helpLastIndex; i ++)

        {
                                if (y >= 16 && y <= 26 + 162)

        {

                                    Draw.drawShadowString(helpLines[i], graphics,  88,  y, 1, -1);
        }

                                y += lineHeight;
        }

                        repaintNeeded = false;
        }
        }

    /**
     * On return to view the whole screen is redrawn, and held directions are cleared so a key
     * released while hidden does not keep the cursor moving.
     */
    protected void showNotify()

        {
                dirtyFlag = true;
                repaintNeeded = true;
                dirX = 0;
                dirY = 0;
                super.showNotify();
        }

    /**
     * A running game is paused when the canvas is hidden; wasHidden makes the next resume take one
     * second off playTime.
     */
    protected void hideNotify()

        {
                if (screen == 3 && !gameOver)

        {
                        paused = true;
                        wasHidden = true;
                        clearNeeded = true;
        }
                super.hideNotify();
        }

    /**
     * Draws the pause panel, the labels at y 60, 85, 110 and 135, and on both sides of the
     * highlighted label a ball sprite of the current theme, colour i + 2, as a marker.
     */
    private static final void drawGameMenu(final Graphics graphics)

        {
                int y;
                int sw;

                Draw.resetClip(graphics);

                graphics.setColor(0x404ce6);
                graphics.fillRect(10, 20, 156, 148);
                graphics.setColor(0x000000);
                graphics.drawRect(10, 20, 156, 148);

                graphics.setFont(LinesGame.mediumBoldFont);

                y = 60;

                for (int i = 0; i < gameMenuItems.length; i ++)

        {
                        Draw.resetClip(graphics);

                        // Nothing is listed in an ended game, and item 1 is left out after a save.
                        // Items are 25 px apart from y 60.
                        if ( !gameOver && (i != 1 ||  !skipSecondLabel))

        {
                                Draw.drawString(gameMenuItems[i], graphics, 88, y + 1, 5, -1);
        }

                        if (menuCursor == i && !gameOver)

        {

                                // The markers sit 3 px beyond each end of the label.
                                sw = graphics.getFont().stringWidth(gameMenuItems[i]) / 2;
                                graphics.setColor(0xff0000);
                                if ( i != 1 ||  !skipSecondLabel)

        Draw.drawSprite(graphics, 1000 + 7*themeIndex + (i + 1), 88 - sw - 3, y - 1, 6, Draw.screenRect);

                                if (i != 1 || !skipSecondLabel)
                    Draw.drawSprite(graphics, 1000 + 7*themeIndex + (i + 1), 88 + sw + 3, y - 1, 4, Draw.screenRect);
                            }

                        y += 25;
                }
        }



}
