import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Game canvas whose screen state, cursor and counters are all static fields, shared by every user
 * of the class.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
    static Liga league;
    static cGame instance;
    /**
     * Screen selected in paintScreen().
     */
    static byte state;
    static byte menuState;
    static byte level2;
    /**
     * Zero selects the first-load path of state 0, and any other value selects the short reload
     * path.
     */
    static byte phase = 0;
    static Point2D position;
    static Random random = null;
    static boolean[] flags;
    static int[] counters;
    static int counter;
    final static byte[] charWidths = new byte[]{8, 8, 7, 8, 7, 7, 8, 7, 2, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 5, 7, 7, 6, 8, 7, 7, 7, 7, 7, 6, 5, 3, 7, 7, 3, 3, 8, 6};
    static Image[] images;
    static int frame = 0;
    static boolean redraw = true;
    /**
     * Call counter for the current screen's steps; it stops rising at 10 except on the main menu.
     */
    static byte cursorX3 = 0;
    /**
     * Highlighted menu row, or the page index on paged text screens.
     */
    static byte cursorY2 = 0;
    static short screenWidth = -1;
    static short screenHeight = -1;
    /**
     * Row chosen on state 2, kept before moving on.
     */
    static byte savedChoice = -1;
    static boolean musicEnabled = true;
    static cWorld world = null;
    static boolean active;
    /**
     * -1 means no save slot, and state 3 then offers only its first row.
     */
    static byte saveSlot = -1;
    static boolean continueFlag;
    /**
     * Entry 7 holds the y of the highlighted menu row.
     */
    static short[] menuPositions;
    static short[] animTimer;
    /**
     * x returned by drawText for the highlighted label; the pointer is drawn 32 pixels left of it.
     */
    static short cursorX2 = -1;

    /**
     * Runs one call of the current screen: first input and loading steps, then drawing when paint
     * is true. The screen body is repainted only when redraw is set, while moving parts are drawn
     * on every painted call. States without a case in the first switch are neither updated nor
     * painted there.
     */
    public static final void paintScreen(Graphics graphics, boolean paint) throws Exception {
        int offset;
        int rowY;
        int key;
        // The counter counts calls since it was last 0 and stops at 10. So case labels 1 to 9 in
        // the screens below run once each on consecutive calls, and the default or else branches
        // handle every later call.
        if (cursorX3 < 10) {
            cursorX3 = (byte) (cursorX3 + 1);
        }
        switch (state) {
            case 0:
                switch (cursorX3) {
                    case 1:
                        resetProgress();
                        redraw = true;
                        break;
                    case 2:
                        redraw = true;
                        // Phase 0 is the first load, which shows splash images and ends with a
                        // prompt. Any other phase, such as -2 set by the pause menu, skips the
                        // splash images and sleeps, runs resetState at step 3 and goes to state 1
                        // at step 7.
                        if (phase == 0) {
                            resetImages();
                            loadImageIfMissing(4);
                            break;
                        }
                        break;
                    case 3:
                        if (phase == 0) {
                            loadImageIfMissing(5);
                            loadImageIfMissing(8);
                            loadTmTable();
                            saveRecord(readTmText(state));
                        } else {
                            resetState(true, true);
                        }
                        redraw = true;
                        break;
                    case 4:
                        if (phase == 0) {
                            loadPTable();
                        }
                        redraw = true;
                        break;
                    case 5:
                        if (phase == 0) {
                            try {
                                // Blocks this call for one second while the loading bar from step
                                // 4 stays on screen.
                                Thread.sleep(1000L);
                            } catch (Exception ignored) {
                            }
                            loadImageIfMissing(0);
                            loadImageIfMissing(27);
                            loadImageIfMissing(28);
                            loadImageIfMissing(29);
                        }
                        loadImageIfMissing(3);
                        if (phase == 0) {
                            loadImageIfMissing(9);
                            loadImageIfMissing(10);
                        }
                        loadImageIfMissing(25);
                        // Both arrays are allocated once and kept across later returns to state 0.
                        // The menus index menuPositions[7] and animTimer[0] to [7], so both need
                        // eight entries.
                        if (menuPositions == null) {
                            menuPositions = new short[8];
                        }
                        if (animTimer == null) {
                            animTimer = new short[8];
                        }
                        resetAnimations(true);
                        redraw = true;
                        break;
                    case 6:
                        if (phase == 0) {
                            try {
                                // Sleeping before the unload keeps the splash painted at step 5 on
                                // screen for two seconds, because nothing new is painted until
                                // this call's paint section.
                                Thread.sleep(2000L);
                            } catch (Exception ignored) {
                            }
                            unloadImage(0);
                            loadImageIfMissing(1);
                        }
                        if (flags != null) {
                            // flags may still be null here. Its first entry is kept in active so
                            // that step 7 can put it back.
                            active = flags[0];
                        } else {
                            active = false;
                        }
                        initRecords();
                        redraw = true;
                        break;
                    case 7:
                        redraw = false;
                        if (!redraw) {
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception ignored) {
                            }
                            unloadImage(1);
                            loadImageIfMissing(2);
                            loadImageIfMissing(21);
                            // The prompt that follows starts on row 1. Selecting row 0 sets
                            // flags[0] to true, and row 1 sets it to false.
                            cursorY2 = 1;
                            // With a nonzero phase no prompt is shown. Control goes straight to
                            // state 1, phase returns to 0, and flags[0] gets back the value
                            // captured at step 6, before initRecords() ran.
                            if (phase != 0) {
                                changeState((byte) 1);
                                phase = 0;
                                flags[0] = active;
                                active = false;
                                return;
                            }
                            redraw = true;
                            break;
                        }
                        break;
                    default:
                        key = pollKey();
                        // The values match the Canvas constants. Game actions are UP 1, LEFT 2,
                        // RIGHT 5, DOWN 6 and FIRE 8. Key codes 50, 52, 53, 54 and 56 are digits
                        // 2, 4, 5, 6 and 8. Throughout this method, -6 is handled as select and -7
                        // as back.
                        switch (key) {
                            case -6:
                            case 8:
                            case 53:
                                if (cursorY2 == 0) {
                                    flags[0] = true;
                                } else {
                                    flags[0] = false;
                                }
                                changeState((byte) 1);
                                phase = 0;
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                cursorY2 = 0;
                                redraw = true;
                                resetAnimations(false);
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                cursorY2 = 1;
                                redraw = true;
                                resetAnimations(false);
                                break;
                        }
                        break;
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        switch (cursorX3) {
                            case 1:
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 2:
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 3:
                                if (phase == 0 && phase != 0) {
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 4:
                                if (phase == 0 && phase != 0) {
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 5:
                                if (phase == 0) {
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    graphics.setColor(16777215);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    drawFrame(graphics, 0, 0, 0, 0);
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            case 6:
                                if (phase == 0) {
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    drawFrame(graphics, 1, 0, 0, 0);
                                    break;
                                }
                                drawLoadingBar(graphics, 8, 0, true, getText(4, 2, -1, -1));
                                break;
                            default:
                                if (phase == 0) {
                                    drawBackground(graphics);
                                    offset = 0;
                                    drawButton(graphics, getText(3, 0, 0, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                                    drawFrame(graphics, 21, 0, 30, -1);
                                    // Two 20-pixel rows are centred on the middle of image 21,
                                    // which is drawn at y 30. With an image height of 120, rowY is
                                    // 70 and the rows span 70 to 110, around y 90. Without the
                                    // image, the rows start at 84.
                                    rowY = 30 + ((images[21] == null ? 84 : images[21].getHeight() / 2) - 20);
                                    offset = drawButton(graphics, "", 0, 1, 9, cursorY2 == 0 ? 2 : 1, cursorY2 == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                    short textX1 = drawText(graphics, getText(3, 0, 1, -1), 88, rowY + offset, 0, 1);
                                    if (cursorY2 == 0) {
                                        // The highlighted row's y and the x returned for its label
                                        // are kept for the pointer. The pointer is drawn on every
                                        // painted call, even without redraw.
                                        menuPositions[7] = (short) rowY;
                                        cursorX2 = textX1;
                                    }
                                    rowY += 20;
                                    offset = drawButton(graphics, "", 0, 1, 9, cursorY2 == 1 ? 2 : 1, cursorY2 == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                    short textX2 = drawText(graphics, getText(3, 0, 2, -1), 88, rowY + offset, 0, 1);
                                    if (cursorY2 == 1) {
                                        menuPositions[7] = (short) rowY;
                                        cursorX2 = textX2;
                                    }
                                }
                                break;
                        }
                    }
                    // The pointer and the animated frames are drawn only from step 7 on. The
                    // arrays they read are allocated at step 5, and images 3 and 25 are loaded
                    // there.
                    if (cursorX3 > 6) {
                        drawFrame(graphics, 25, cursorX2 - 32, menuPositions[7] + 10 - 8, 5);
                        advanceAnim();
                        drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                        drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                    }
                }
                break;
            case 1:
                if (cursorX3 == 1) {
                    playMusic(0, 1);
                    loadImageIfMissing(2);
                    loadImageIfMissing(3);
                    loadImageIfMissing(9);
                    loadImageIfMissing(10);
                    level2 = 0;
                    cursorY2 = 0;
                    redraw = true;
                } else {
                    // Line 43 stops at 10, so from here on the counter advances only on this line
                    // and measures calls spent on the menu.
                    if (cursorX3 >= 10) {
                        cursorX3 = (byte) (cursorX3 + 1);
                    }
                    // Once the counter reaches 80, the menu redraws on every call and ignores menu
                    // keys. Any poll result other than -10000 only resets the counter to 10 and is
                    // not acted on.
                    if (cursorX3 >= 80) {
                        redraw = true;
                        if (cursorX3 == 160) {
                            playMusic(0, 1);
                        }
                        key = pollKey();
                        if (key != -10000) {
                            cursorX3 = 10;
                        }
                    } else {
                        key = pollKey();
                        switch (key) {
                            case -7:
                                changeState((byte) 10);
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2, 1);
                                // Rows 0 to 4 lead to states 2, 6, 5, 9 and 10.
                                switch (cursorY2) {
                                    case 0:
                                        changeState((byte) 2);
                                        return;
                                    case 1:
                                        changeState((byte) 6);
                                        return;
                                    case 2:
                                        changeState((byte) 5);
                                        return;
                                    case 3:
                                        changeState((byte) 9);
                                        return;
                                    case 4:
                                        changeState((byte) 10);
                                        return;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1, 1);
                                // The cursor wraps: up from row 0 goes to row 4, and down from row
                                // 4 goes back to row 0.
                                cursorY2 = (byte) (cursorY2 - 1);
                                if (cursorY2 < 0) {
                                    cursorY2 = 4;
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1, 1);
                                cursorY2 = (byte) (cursorY2 + 1);
                                if (cursorY2 >= 5) {
                                    cursorY2 = 0;
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                        }
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 1, 0, -1), 0, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        // Five 17-pixel rows, 85 pixels in all, roughly centred on the middle of
                        // image 21. With a height of 120, rowY is 48 and the rows end at 133,
                        // around y 90.
                        rowY = 30 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 42);
                        offset = drawButton(graphics, "", 0, -1, 10, cursorY2 == 0 ? 2 : 1, cursorY2 == 0 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX1 = drawText(graphics, getText(3, 1, 1, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 0) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX1;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursorY2 == 1 ? 2 : 1, cursorY2 == 1 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX2 = drawText(graphics, getText(3, 1, 2, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 1) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX2;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursorY2 == 2 ? 2 : 1, cursorY2 == 2 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX3 = drawText(graphics, getText(3, 1, 3, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 2) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX3;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursorY2 == 3 ? 2 : 1, cursorY2 == 3 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX4 = drawText(graphics, getText(3, 1, 4, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 3) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX4;
                        }
                        rowY += 17;
                        offset = drawButton(graphics, "", 0, -1, 10, cursorY2 == 4 ? 2 : 1, cursorY2 == 4 ? 7039744 : 1917540, 176, 17, 0, rowY, false);
                        short textX5 = drawText(graphics, getText(3, 1, 5, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 4) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX5;
                        }
                        // The help panel is a second copy of image 21, placed 5 pixels below the
                        // bottom of the first copy, which starts at y 30. The help text goes 20
                        // pixels lower. A height of 120 puts the panel at 155 and the text at 175.
                        rowY = 20 + images[21].getHeight() + 10 + 5;
                        drawFrame(graphics, 21, 0, rowY, -1);
                        rowY += 20;
                        // Help texts follow the five item labels, so row n shows text 6+n.
                        drawWrappedText(graphics, getText(3, 1, 6 + cursorY2, -1), 20, rowY, 176, 2, 1);
                    }
                    // The pointer and animated frames are drawn on every painted call, not only on
                    // redraw. The pointer goes 32 pixels left of the label and 2 pixels below the
                    // highlighted row's top.
                    drawFrame(graphics, 25, cursorX2 - 32, menuPositions[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                }
                break;
            case 2:
                if (cursorX3 == 1) {
                    cursorY2 = 0;
                    level2 = 0;
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            changeState((byte) 1);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            switch (cursorY2) {
                                case 0:
                                    // The chosen row is kept in savedChoice before leaving.
                                    savedChoice = cursorY2;
                                    changeState((byte) 3);
                                    return;
                                case 1:
                                    savedChoice = cursorY2;
                                    changeState((byte) 11);
                                    return;
                                case 2:
                                    savedChoice = cursorY2;
                                    changeState((byte) 11);
                                    return;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 - 1);
                            if (cursorY2 < 0) {
                                cursorY2 = 2;
                            }
                            resetAnimations(false);
                            redraw = true;
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 + 1);
                            if (cursorY2 >= 3) {
                                cursorY2 = 0;
                            }
                            resetAnimations(false);
                            redraw = true;
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 2, 0, -1), 0, 1, 10, 0, 0, 176, 17, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        // Three 20-pixel rows, 60 pixels in all, so the start is 30 pixels above
                        // the image's middle.
                        rowY = 30 + (images[21] == null ? 5 : images[21].getHeight() / 2 - 30);
                        offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 0 ? 2 : 1, cursorY2 == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX1 = drawText(graphics, getText(3, 2, 1, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 0) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX1;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 1 ? 2 : 1, cursorY2 == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX2 = drawText(graphics, getText(3, 2, 2, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 1) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX2;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 2 ? 2 : 1, cursorY2 == 2 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX3 = drawText(graphics, getText(3, 2, 3, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 2) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX3;
                        }
                        rowY = 20 + images[21].getHeight() + 10 + 5;
                        drawFrame(graphics, 21, 0, rowY, -1);
                        rowY += 20;
                        drawWrappedText(graphics, getText(3, 2, 4 + cursorY2, -1), 20, rowY, 176, 2, 1);
                    }
                    drawFrame(graphics, 25, cursorX2 - 32, menuPositions[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                }
                break;
            case 3:
                switch (cursorX3) {
                    case 1:
                        resetProgress();
                        level2 = 0;
                        redraw = true;
                        break;
                    case 2:
                        initRecords();
                        // Without a save slot only row 0 exists and the cursor is held there.
                        // Otherwise the cursor starts on row 1.
                        if (saveSlot == -1) {
                            cursorY2 = 0;
                        } else {
                            cursorY2 = 1;
                        }
                        redraw = true;
                        break;
                    default:
                        key = pollKey();
                        switch (key) {
                            case -7:
                                changeState((byte) 1);
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2, 1);
                                // Row 0 clears saveSlot and sets continueFlag. Row 1 keeps
                                // saveSlot, sets phase to -2 and clears continueFlag. Both go to
                                // state 11.
                                if (cursorY2 == 0) {
                                    saveSlot = -1;
                                    continueFlag = true;
                                    changeState((byte) 11);
                                    return;
                                }
                                phase = -2;
                                continueFlag = false;
                                changeState((byte) 11);
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1, 1);
                                if (saveSlot == -1) {
                                    cursorY2 = 0;
                                } else {
                                    cursorY2 = (byte) (cursorY2 - 1);
                                    if (cursorY2 < 0) {
                                        cursorY2 = 1;
                                    }
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1, 1);
                                if (saveSlot == -1) {
                                    cursorY2 = 0;
                                } else {
                                    cursorY2 = (byte) (cursorY2 + 1);
                                    if (cursorY2 > 1) {
                                        cursorY2 = 0;
                                    }
                                }
                                resetAnimations(false);
                                redraw = true;
                                break;
                        }
                        break;
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        switch (cursorX3) {
                            case 1:
                                drawLoadingBar(graphics, 2, 0, true, getText(4, 2, -1, -1));
                                break;
                            default:
                                drawBackground(graphics);
                                offset = 0;
                                drawButton(graphics, getText(3, 3, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 5, true);
                                drawFrame(graphics, 21, 0, 30, -1);
                                rowY = 30 + (images[21] == null ? 64 : images[21].getHeight() / 2 - 20);
                                offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 0 ? 2 : 1, cursorY2 == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                short textX1 = drawText(graphics, getText(3, 3, 1, -1), 88, rowY + offset, 0, 1);
                                if (cursorY2 == 0) {
                                    menuPositions[7] = (short) rowY;
                                    cursorX2 = textX1;
                                }
                                // The second row is drawn only when a save slot exists, matching
                                // the input rule above.
                                if (saveSlot != -1) {
                                    rowY += 20;
                                    offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 1 ? 2 : 1, cursorY2 == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                                    short textX2 = drawText(graphics, getText(3, 3, 2, -1), 88, rowY + offset, 0, 1);
                                    if (cursorY2 == 1) {
                                        menuPositions[7] = (short) rowY;
                                        cursorX2 = textX2;
                                    }
                                }
                                rowY = 20 + images[21].getHeight() + 10 + 5;
                                drawFrame(graphics, 21, 0, rowY, -1);
                                rowY += 20;
                                drawWrappedText(graphics, getText(3, 3, 3 + cursorY2, -1), 20, rowY, 176, 2, 1);
                                break;
                        }
                    }
                    if (cursorX3 > 1) {
                        drawFrame(graphics, 25, cursorX2 - 32, menuPositions[7] + 10 - 8, 5);
                        advanceAnim();
                        drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                        drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                    }
                }
                break;
            case 5:
                if (cursorX3 == 1) {
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            revertState();
                            return;
                        case -6:
                        case 5:
                        case 6:
                        case 8:
                        case 53:
                        case 54:
                        case 56:
                            cursorY2 = (byte) (cursorY2 + 1);
                            // Forward keys page through text entries 1 to getNameCount()-1, and
                            // the press that would move the index to getNameCount()-1 leaves
                            // instead. With getNameCount() of 5, pages 1 to 4 are shown, and from
                            // page 1 the fourth forward press exits through revertState(). Back
                            // keys stop at the first page and never leave.
                            if (cursorY2 >= getNameCount() - 1) {
                                playMusic(2, 1);
                                revertState();
                                return;
                            }
                            playMusic(1, 1);
                            redraw = true;
                            break;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 - 1);
                            if (cursorY2 < 0) {
                                cursorY2 = 0;
                            }
                            redraw = true;
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 5;
                        drawButton(graphics, getText(3, 5, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 0, true);
                        rowY = offset + 25;
                        if (images[21] != null) {
                            drawFrame(graphics, 21, 0, 30, -1);
                            rowY += 20;
                        } else {
                            drawBar(graphics, 2, 10);
                            rowY = 60;
                        }
                        String text;
                        if ((text = getText(3, 5, cursorY2 + 1, -1)).indexOf("&") == -1) {
                            drawWrappedText(graphics, text, 20, rowY, 176, 2, 1);
                        } else {
                            // segments of the form "<dy>%<x>$<text>&"; an x of -1 wraps the text
                            int lineY = rowY;
                            int end;
                            // Each segment's dy is added before it is drawn. A wrapped segment
                            // continues from the y that drawWrappedText returns, and any other
                            // segment is one line that advances y by 8. For "10%-1$Ab&4%30$Cd&",
                            // Ab is wrapped at y+10, then Cd is drawn at x 30 four pixels below
                            // where the wrap ended, and y ends 8 lower. Text after the last "&" is
                            // never drawn. A segment lacking "%" or "$" makes substring or
                            // parseInt throw.
                            while ((end = text.indexOf("&")) != -1) {
                                lineY += Integer.parseInt(text.substring(0, text.indexOf("%")));
                                int textX;
                                if ((textX = Integer.parseInt(text.substring(text.indexOf("%") + 1, text.indexOf("$")))) == -1) {
                                    lineY = drawWrappedText(graphics, text.substring(text.indexOf("$") + 1, end), 20, lineY, screenWidth, 2, 1);
                                } else {
                                    drawText(graphics, text.substring(text.indexOf("$") + 1, end), textX, lineY, 2, -1);
                                    lineY += 8;
                                }
                                text = text.substring(end + 1, text.length());
                            }
                        }
                    }
                    advanceAnim();
                    drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                }
                break;
            case 6:
                if (cursorX3 == 1) {
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            // Back goes to state 12 when a world exists, otherwise to the main
                            // menu.
                            if (world == null) {
                                changeState((byte) 1);
                                return;
                            }
                            changeState((byte) 12);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            redraw = true;
                            switch (cursorY2) {
                                case 0:
                                    // Row 0 toggles flags[0] in place and stays on this screen.
                                    // redraw was set above, so the new value shows.
                                    flags[0] = (!flags[0]);
                                    return;
                                case 1:
                                    changeState((byte) 8);
                                    return;
                                default:
                                    return;
                            }
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 - 1);
                            if (cursorY2 < 0) {
                                cursorY2 = 1;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 + 1);
                            if (cursorY2 > 1) {
                                cursorY2 = 0;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 6, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        rowY = 30 + (images[21] == null ? 64 : images[21].getHeight() / 2 - 20);
                        offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 0 ? 2 : 1, cursorY2 == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        drawText(graphics, getText(3, 6, 3, -1), 29, rowY + offset, 0, -1);
                        drawText(graphics, getText(3, 6, flags[0] ? 1 : 2, -1), 172, rowY + offset, 2, 2);
                        if (cursorY2 == 0) {
                            menuPositions[7] = (short) rowY;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 1 ? 2 : 1, cursorY2 == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        drawText(graphics, getText(3, 6, 5, -1), 29, rowY + offset, 0, -1);
                        if (musicEnabled) {
                            drawText(graphics, getText(2, 3, 1, -1), 172, rowY + offset, 2, 2);
                        } else {
                            drawText(graphics, getText(2, 3, 2, -1), 172, rowY + offset, 2, 2);
                        }
                        if (cursorY2 == 1) {
                            menuPositions[7] = (short) rowY;
                        }
                        rowY = 20 + images[21].getHeight() + 10 + 5;
                        drawFrame(graphics, 21, 0, rowY, -1);
                        rowY += 20;
                        drawWrappedText(graphics, getText(3, 6, 7 + cursorY2, -1), 20, rowY, 176, 2, 1);
                    }
                    // Labels on this screen are left-aligned at x 29 and cursorX2 is not updated
                    // here, so the pointer uses a fixed x of 4.
                    drawFrame(graphics, 25, 4, menuPositions[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                }
                break;
            case 8:
                if (cursorX3 == 1) {
                    redraw = true;
                    // The prompt opens on the row that matches the current music setting.
                    cursorY2 = (byte) (musicEnabled ? 0 : 1);
                } else if (cursorX3 == 2) {
                    // While the prompt waits for input the counter is put back to 1. The increment
                    // at the top of the next call makes it 2 again, so this branch repeats. It
                    // also lets the paint section below draw the prompt, which happens only when
                    // the counter is 1.
                    cursorX3 = 1;
                    key = pollKey();
                    switch (key) {
                        case -7:
                            changeState((byte) 6);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            switch (cursorY2) {
                                case 0:
                                    musicEnabled = true;
                                    break;
                                case 1:
                                    musicEnabled = false;
                                    break;
                            }

                            // Setting the counter to 2 makes the next call's increment give 3,
                            // which starts the save steps below. Returning here skips painting for
                            // this call.
                            cursorX3 = 2;
                            resetProgress();
                            return;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 - 1);
                            if (cursorY2 < 0) {
                                cursorY2 = 1;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 + 1);
                            if (cursorY2 > 1) {
                                cursorY2 = 0;
                            }
                            redraw = true;
                            resetAnimations(false);
                            break;
                    }

                } else {
                    redraw = true;
                    // Saving is spread over calls, two records per call, with the loading bar
                    // shown in between. Counter 3 writes records 1 and 2, 4 writes 3 and 4, and 5
                    // writes 5 and 6. The call at 6 returns to state 6.
                    switch (cursorX3) {
                        case 3:
                            saveRecord(1);
                            saveRecord(2);
                            break;
                        case 4:
                            saveRecord(3);
                            saveRecord(4);
                            break;
                        case 5:
                            saveRecord(5);
                            saveRecord(6);
                            break;
                        default:
                            changeState((byte) 6);
                            return;
                    }

                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        if (cursorX3 == 1) {
                            drawBackground(graphics);
                            offset = 0;
                            drawButton(graphics, getText(2, 3, 0, -1), 2, 1, 9, 0, 0, 176, 20, 0, 5, true);
                            drawFrame(graphics, 21, 0, 30, -1);
                            rowY = 30 + (images[21] == null ? 0 : images[21].getHeight() / 2 - 20);
                            offset = drawButton(graphics, "", 0, 1, 9, cursorY2 == 0 ? 2 : 1, cursorY2 == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                            short textX1 = drawText(graphics, getText(2, 3, 1, -1), 88, rowY + offset, 0, 1);
                            if (cursorY2 == 0) {
                                menuPositions[7] = (short) rowY;
                                cursorX2 = textX1;
                            }
                            rowY += 20;
                            offset = drawButton(graphics, "", 0, 1, 9, cursorY2 == 1 ? 2 : 1, cursorY2 == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                            short textX2 = drawText(graphics, getText(2, 3, 2, -1), 88, rowY + offset, 0, 1);
                            if (cursorY2 == 1) {
                                menuPositions[7] = (short) rowY;
                                cursorX2 = textX2;
                            }
                            if (images[21] == null) {
                                drawBar(graphics, 5, 10);
                                drawWrappedText(graphics, getText(2, 3, cursorY2 == 0 ? 3 : 4, -1), 20, 120, 176, 2, 1);
                            } else {
                                rowY = 20 + images[21].getHeight() + 10 + 5;
                                drawFrame(graphics, 21, 0, rowY, -1);
                                rowY += 20;
                                drawWrappedText(graphics, getText(2, 3, cursorY2 == 0 ? 3 : 4, -1), 20, rowY, 176, 2, 1);
                            }
                        } else {
                            drawLoadingBar(graphics, 4, 0, true, getText(4, 3, -1, -1));
                        }
                    }
                    if (cursorX3 == 1) {
                        drawFrame(graphics, 25, cursorX2 - 32, menuPositions[7] + 10 - 8, 5);
                        advanceAnim();
                        drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                        drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                    }
                }
                break;
            case 9:
                if (cursorX3 == 1) {
                    redraw = true;
                } else {
                    key = pollKey();
                    switch (key) {
                        case -7:
                            changeState((byte) 1);
                            return;
                        case -6:
                        case 5:
                        case 6:
                        case 8:
                        case 53:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 + 1);
                            // Same paging rule as state 5, but leaving always goes to state 1.
                            if (cursorY2 >= getNameCount() - 1) {
                                playMusic(2, 1);
                                changeState((byte) 1);
                                return;
                            }
                            playMusic(1, 1);
                            redraw = true;
                            break;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursorY2 = (byte) (cursorY2 - 1);
                            if (cursorY2 < 0) {
                                cursorY2 = 0;
                            }
                            redraw = true;
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 5;
                        drawButton(graphics, getText(3, 9, 0, -1), 0, 1, 9, 0, 0, 176, 20, 0, 0, true);
                        rowY = offset + 25;
                        if (images[21] != null) {
                            drawFrame(graphics, 21, 0, 30, -1);
                            rowY += 20;
                        } else {
                            drawBar(graphics, 2, 10);
                            rowY = 60;
                        }
                        drawWrappedText(graphics, getText(3, 9, cursorY2 + 1, -1), 20, rowY, 176, 2, 1);
                    }
                    advanceAnim();
                    drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                }
                break;
            case 10:
                if (cursorX3 == 1) {
                    redraw = true;
                    clearKeys();
                } else {
                    key = pollKey();
                    switch (key) {

                        case -6:
                        case 8:
                        case 53:
                            playMusic(2, 1);
                            if (cursorY2 == 0) {
                                changeState((byte) -1);
                                return;
                            }
                        // There is no break above, so choosing row 1 falls through to the back-key
                        // handling and reverts to the previous state. Only row 0 leaves with state
                        // -1.
                        case -7:
                            revertState();
                            return;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1, 1);
                            cursorY2 = 0;
                            redraw = true;
                            resetAnimations(false);
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1, 1);
                            cursorY2 = 1;
                            redraw = true;
                            resetAnimations(false);
                            break;
                    }
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        drawButton(graphics, getText(3, 10, 0, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 5, true);
                        drawFrame(graphics, 21, 0, 30, -1);
                        rowY = 30 + (images[21] == null ? 64 : images[21].getHeight() / 2 - 20);
                        offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 0 ? 2 : 1, cursorY2 == 0 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX1 = drawText(graphics, getText(3, 10, 1, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 0) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX1;
                        }
                        rowY += 20;
                        offset = drawButton(graphics, "", 0, -1, 9, cursorY2 == 1 ? 2 : 1, cursorY2 == 1 ? 7039744 : 1917540, 176, 20, 0, rowY, false);
                        short textX2 = drawText(graphics, getText(3, 10, 2, -1), 88, rowY + offset, 0, 1);
                        if (cursorY2 == 1) {
                            menuPositions[7] = (short) rowY;
                            cursorX2 = textX2;
                        }
                    }
                    drawFrame(graphics, 25, cursorX2 - 32, menuPositions[7] + 10 - 8, 5);
                    advanceAnim();
                    drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                }
                break;
            case 12:
                // This screen polls keys from its first call, has no back key, and keeps whatever
                // cursor row it had.
                switch (pollKey()) {
                    case -6:
                    case 8:
                    case 53:
                        playMusic(2, 1);
                        switch (cursorY2) {
                            case 0:
                                redraw = true;
                                changeState((byte) 11);
                                clearKeys();
                                return;
                            case 1:
                                changeState((byte) 6);
                                return;
                            case 2:
                                changeState((byte) 5);
                                return;
                            case 3:
                                changeState((byte) 0);
                                // A phase of -2 sends state 0 down its short reload path, which
                                // ends in state 1.
                                phase = -2;
                                return;
                            case 4:
                                changeState((byte) 10);
                                return;
                        }
                        break;
                    case 1:
                    case 2:
                    case 50:
                    case 52:
                        redraw = true;
                        cursorY2 = (byte) (cursorY2 - 1);
                        if (cursorY2 < 0) {
                            cursorY2 = 4;
                        }
                        playMusic(1, 1);
                        break;
                    case 5:
                    case 6:
                    case 54:
                    case 56:
                        redraw = true;
                        cursorY2 = (byte) (cursorY2 + 1);
                        if (cursorY2 >= 5) {
                            cursorY2 = 0;
                        }
                        playMusic(1, 1);
                        break;
                }
                if (paint) {
                    if (redraw) {
                        redraw = false;
                        drawBackground(graphics);
                        offset = 0;
                        // Only one button is drawn, at y 95, labelled with getText(1, cursorY2),
                        // so the label changes with the highlighted row.
                        drawButton(graphics, getText(1, cursorY2, -1, -1), 2, 1, 9, 0, 268595, 176, 20, 0, 95, true);
                    }
                    advanceAnim();
                    drawFrame(graphics, 3, animTimer[4], animTimer[5], animTimer[0] == 0 ? 3 : 1);
                    drawFrame(graphics, 3, animTimer[6], animTimer[7], animTimer[0] == 0 ? 2 : 0);
                }
                break;
        }
        // These overlays are drawn after the screen's own painting and even when paint is false.
        // State 0 starts them after step 7, state 12 draws only the first, and state 7 draws
        // neither.
        switch (state) {
            case 0:
                if (cursorX3 > 7) {
                    drawSprite27(graphics);
                }
                break;
            case 12:
                if (cursorX3 > 0) {
                    drawSprite27(graphics);
                }
                break;
            case 7:
                break;
            default:
                if (cursorX3 > 0) {
                    drawSprite27(graphics);
                    drawSprite28(graphics);
                }
                break;
        }
    }
}
