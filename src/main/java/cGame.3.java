import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class cGame extends Canvas implements Runnable, PlayerListener {

    static Liga league;
    static cGame instance;
    static byte state;
    static byte menuState;
    static byte level2;
    static Random random = null;
    static boolean[] flags;
    static int lastKey;
    static final byte[] charWidths = new byte[]{
        8, 8, 7, 8, 7, 7, 8, 7, 2, 8,
        8, 7, 8, 8, 8, 8, 8, 8, 8, 6,
        8, 8, 8, 8, 8, 8, 5, 7, 7, 6,
        8, 7, 7, 7, 7, 7, 6, 5, 3, 7,
        7, 3, 3, 8, 6};
    static Image[] images;
    static int tickCount = 0;
    static boolean dirty = true;
    static Player player;
    static int currentSong = -1;
    static boolean redraw = true;
    static byte cursorX3 = 0;
    static byte cursorY2 = 0;
    static short screenWidth = -1;
    static short screenHeight = -1;
    static short offsetX;
    static short offsetY;
    static short scrollStep;
    static short elapsed;
    static short[] menuPositions;
    static short[] animTimer;
    static byte menuCursor = -1;
    static byte linkCount = 0;
    static short spawnId = -1;
    static short exitId = -1;
    static short keyId = -1;
    static short doorId = -1;
    static short itemId = -1;
    static short enemyId = -1;
    static byte idleCounter = 0;
    static short coinCount = 0;
    static short bestScore = -1;
    static short bestTime = -1;
    static String lastHint = "";

    // Draws one frame of the sprite sheet at imageIndex, clipped to the 176x208 play area.
    static final void drawFrame(Graphics g, int imageIndex, int x, int y, int frame) {
        int x1 = x + offsetX;
        int y1 = y + offsetY;

        int width = 176;
        int height = 208;

        if (images[imageIndex] == null) {
            return;
        }
        switch (imageIndex) {
            case 0:
            case 1:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                g.setClip(offsetX, offsetY, width, height);
                // Centres the image on (88, 104), the middle of the 176x208 area, so x and y act
                // only as an extra shift.
                g.drawImage(images[imageIndex], x1 + 88 - (images[imageIndex].getWidth() >> 1), y1 + 104 - (images[imageIndex].getHeight() >> 1), 0);
                break;

            case 2:
                if (images[2] != null) {
                    g.setClip(offsetX, offsetY, width, height);
                    g.drawImage(images[2], x1 + 88 - (images[2].getWidth() >> 1), y1, 0);
                } else {
                    cGame.drawBackground(g);
                }
                break;

            case 3: {
                int x2 = x1;
                int width2 = 32;
                int y2 = y1;
                int height2 = 32;
                if (x1 < offsetX) {
                    x2 = offsetX;
                    width2 = 32 - (offsetX - x1);
                }
                if (y1 < offsetY) {
                    y2 = offsetY;
                    height2 = 32 - (offsetY - y1);
                }
                if (x2 + width2 > offsetX + width) {
                    width2 = offsetX + width - x2;
                }
                if (y2 + height2 > offsetY + height) {
                    height2 = offsetY + height - y2;
                }
                g.setClip(x2, y2, width2, height2);
                // The sheet holds 32x32 cells, four rows per column: frame 6 gives column 1, row
                // 2, so the sheet is shifted by (-32, -64).
                int f = frame >> 2;
                int f2 = frame % 4;
                g.drawImage(images[imageIndex], x1 - (f * 32), y1 - (f2 * 32), 0);
                break;
            }

            case 9: {
                int imageX = x1 + (88 - (images[imageIndex].getWidth() >> 1));
                int dnX = imageX;
                int dnWidth = width;
                int dnY = y1;
                int dnHeight = 20;
                if (imageX < offsetX) {
                    dnX = offsetX;
                    dnWidth = width - (offsetX - imageX);
                }
                if (dnY < offsetY) {
                    dnY = offsetY;
                    dnHeight = 20 - (offsetY - y1);
                }
                if (dnX + dnWidth > offsetX + width) {
                    dnWidth = offsetX + width - dnX;
                }
                if (dnY + dnHeight > offsetY + height) {
                    dnHeight = offsetY + height - dnY;
                }
                g.setClip(dnX, dnY, dnWidth, dnHeight);
                // A vertical strip of 20-pixel rows, centred horizontally; frame n shows the row
                // starting at n*20.
                g.drawImage(images[imageIndex], imageX, y1 - (frame * 20), 0);
                break;
            }

            case 10: {
                int imageX = x1 + (88 - (images[imageIndex].getWidth() >> 1));
                int sbkX = imageX;
                int sbkWidth = width;
                int sbkY = y1;
                int sbkHeight = 17;
                if (imageX < offsetX) {
                    sbkX = offsetX;
                    sbkWidth = width - (offsetX - imageX);
                }
                if (sbkY < offsetY) {
                    sbkY = offsetY;
                    sbkHeight = 17 - (offsetY - y1);
                }
                if (sbkX + sbkWidth > offsetX + width) {
                    sbkWidth = offsetX + width - sbkX;
                }
                if (sbkY + sbkHeight > offsetY + height) {
                    sbkHeight = offsetY + height - sbkY;
                }
                g.setClip(sbkX, sbkY, sbkWidth, sbkHeight);
                // The same layout as case 9, with 17-pixel rows.
                g.drawImage(images[imageIndex], imageX, y1 - (frame * 17), 0);
                break;
            }

            case 11: {
                int lapsX = x1;
                int lapsWidth = 80;
                int lapsY = y1;
                int lapsHeight;
                // Frame -1 shows the whole 80x80 image; any other frame picks one 80x40 half-row.
                if (frame == -1) {
                    lapsHeight = 80;
                } else {
                    lapsHeight = 40;
                }
                if (lapsX < offsetX) {
                    lapsX = offsetX;
                    lapsWidth = 80 - (offsetX - x1);
                }
                if (lapsY < offsetY) {
                    lapsY = offsetY;
                    lapsHeight -= offsetY - y1;
                }
                if (lapsX + lapsWidth > offsetX + width) {
                    lapsWidth = offsetX + width - lapsX;
                }
                if (lapsY + lapsHeight > offsetY + height) {
                    lapsHeight = offsetY + height - lapsY;
                }
                g.setClip(lapsX, lapsY, lapsWidth, lapsHeight);
                if (frame == -1) {
                    g.drawImage(images[imageIndex], x1, y1, 0);
                } else {
                    g.drawImage(images[imageIndex], x1, y1 - (frame * 40), 0);
                }
                break;
            }

            case 17:
            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
                g.setClip(offsetX, offsetY, width, height);
                g.drawImage(images[imageIndex], x1, y1, 0);
                break;

            case 19: {
                int hlpX = x1;
                int hlpWidth = 56;
                int hlpY = y1;
                int hlpHeight = 35;
                if (hlpX < offsetX) {
                    hlpX = offsetX;
                    hlpWidth = 56 - (offsetX - x1);
                }
                if (hlpY < offsetY) {
                    hlpY = offsetY;
                    hlpHeight = 35 - (offsetY - y1);
                }
                if (hlpX + hlpWidth > offsetX + width) {
                    hlpWidth = offsetX + width - hlpX;
                }
                if (hlpY + hlpHeight > offsetY + height) {
                    hlpHeight = offsetY + height - hlpY;
                }
                g.setClip(hlpX, hlpY, hlpWidth, hlpHeight);
                // Five 56x35 cells per row: frame 7 gives column 2, row 1.
                int m = frame % 5;
                int p = frame / 5;
                g.drawImage(images[imageIndex], x1 - (m * 56), y1 - (p * 35), 0);
                break;
            }

            case 20: {
                int selX = x1;
                int selWidth = 16;
                int selY = y1;
                int selHeight = 10;
                if (selX < offsetX) {
                    selX = offsetX;
                    selWidth = 16 - (offsetX - x1);
                }
                if (selY < offsetY) {
                    selY = offsetY;
                    selHeight = 10 - (offsetY - y1);
                }
                if (selX + selWidth > offsetX + width) {
                    selWidth = offsetX + width - selX;
                }
                if (selY + selHeight > offsetY + height) {
                    selHeight = offsetY + height - selY;
                }
                g.setClip(selX, selY, selWidth, selHeight);
                // Five 16x10 cells per row, the same indexing as case 19.
                int m = frame % 5;
                int p = frame / 5;
                g.drawImage(images[imageIndex], x1 - (m * 16), y1 - (p * 10), 0);
                break;
            }

            case 25: {
                // advance the animation before choosing the frame
                if (cGame.menuPositions[4] < cGame.menuPositions[5]) {
                    cGame.menuPositions[2] += cGame.scrollStep;
                    if (cGame.menuPositions[2] >= cGame.menuPositions[3]) {
                        cGame.menuPositions[2] = 0;
                        cGame.menuPositions[0]++;
                        if (cGame.menuPositions[0] >= cGame.menuPositions[1]) {
                            cGame.menuPositions[0] = 0;
                            cGame.menuPositions[4]++;
                        }
                    }
                }
                short hudFrame = cGame.menuPositions[0];
                int hudX = x1;
                int hudWidth = 16;
                int hudY = y1;
                int hudHeight = 16;
                if (hudX < offsetX) {
                    hudX = offsetX;
                    hudWidth = 16 - (offsetX - x1);
                }
                if (hudY < offsetY) {
                    hudY = offsetY;
                    hudHeight = 16 - (offsetY - y1);
                }
                if (hudX + hudWidth > offsetX + width) {
                    hudWidth = offsetX + width - hudX;
                }
                if (hudY + hudHeight > offsetY + height) {
                    hudHeight = offsetY + height - hudY;
                }
                g.setClip(hudX, hudY, hudWidth, hudHeight);
                // Two cells per column: hudFrame 3 gives column 1, row 1.
                int n = hudFrame >> 1;
                int i = hudFrame % 2;
                g.drawImage(images[imageIndex], x1 - (n * 16), y1 - (i * 16), 0);
                break;
            }

            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                g.setClip(offsetX, offsetY, width, height);
                g.drawImage(images[imageIndex], x1, y1, 0);
                break;

            case 32: {
                int btX = x1;
                int btWidth = 10;
                int btY = y1;
                int btHeight = 10;
                if (btX < offsetX) {
                    btX = offsetX;
                    btWidth = 10 - (offsetX - x1);
                }
                if (btY < offsetY) {
                    btY = offsetY;
                    btHeight = 10 - (offsetY - y1);
                }
                if (btX + btWidth > offsetX + width) {
                    btWidth = offsetX + width - btX;
                }
                if (btY + btHeight > offsetY + height) {
                    btHeight = offsetY + height - btY;
                }
                g.setClip(btX, btY, btWidth, btHeight);
                // Rows 10 pixels high; frame n shows row n.
                g.drawImage(images[imageIndex], x1, y1 - (frame * 10), 0);
                break;
            }

            case 33: {
                int indX = x1;
                int indWidth = 14;
                int indY = y1;
                int indHeight = 14;
                if (indX < offsetX) {
                    indX = offsetX;
                    indWidth = 14 - (offsetX - x1);
                }
                if (indY < offsetY) {
                    indY = offsetY;
                    indHeight = 14 - (offsetY - y1);
                }
                if (indX + indWidth > offsetX + width) {
                    indWidth = offsetX + width - indX;
                }
                if (indY + indHeight > offsetY + height) {
                    indHeight = offsetY + height - indY;
                }
                g.setClip(indX, indY, indWidth, indHeight);
                // Columns 14 pixels wide, laid out side by side.
                g.drawImage(images[imageIndex], x1 - (frame * 14), y1, 0);
                break;
            }

            case 34: {
                int finX = x1;
                int finWidth = 44;
                int finY = y1;
                int finHeight = 52;
                if (finX < offsetX) {
                    finX = offsetX;
                    finWidth = 44 - (offsetX - x1);
                }
                if (finY < offsetY) {
                    finY = offsetY;
                    finHeight = 52 - (offsetY - y1);
                }
                if (finX + finWidth > offsetX + width) {
                    finWidth = offsetX + width - finX;
                }
                if (finY + finHeight > offsetY + height) {
                    finHeight = offsetY + height - finY;
                }

                g.setClip(finX, finY, finWidth, finHeight);
                // Five 44x52 cells per row: frame 6 gives column 1, row 1.
                int mm = frame % 5;
                int pp = frame / 5;
                g.drawImage(images[imageIndex], x1 - (mm * 44), y1 - (pp * 52), 0);
                break;
            }

            default:
                break;
        }
    }

    static final void drawSpriteAt(Graphics graphics, int index, int x, int y, Point2D size, Point2D scroll) {
        Point2D screenPos = cGame.toScreenXY(x, y);
        Point2D auxA = screenPos;
        // auxA and auxB refer to the same object as screenPos, so these two lines shift screenPos
        // itself into screen space.
        auxA.x += offsetX;
        Point2D auxB = screenPos;
        auxB.y += offsetY;
        int screenX = screenPos.x - (size.x >> 1);
        int width = size.x;
        int screenY = screenPos.y - (size.y >> 1);
        int height = size.y;
        if (cGame.images[index] == null) {
            return;
        }
        // Draws only when the sprite box, centred on the point, touches the play area; the edges
        // count as touching.
        if (screenX + width >= offsetX && screenX <= offsetX + 176
                && screenY + height >= offsetY && screenY <= offsetY + 208) {
            if (screenX < offsetX) {
                width = size.x - (offsetX - screenX);
                screenX = offsetX;
            }
            if (screenY < offsetY) {
                height = size.y - (offsetY - screenY);
                screenY = offsetY;
            }
            if (screenX + width > offsetX + 176) {
                width = offsetX + 176 - screenX;
            }
            if (screenY + height > offsetY + 208) {
                height = offsetY + 208 - screenY;
            }
            graphics.setClip(screenX, screenY, width, height);
            // The clip fixes the visible box, while scroll moves the image under it to pick a
            // region of the sheet.
            graphics.drawImage(cGame.images[index],
                    screenPos.x - (size.x >> 1) - scroll.x,
                    screenPos.y - (size.y >> 1) - scroll.y, 0);
        }
    }

    static final void drawClippedSprite(Graphics graphics, int index, int x, int y, int arg, int clipWidth, int narg) {
        int screenX = x + offsetX;
        int screenY = y + offsetY;
        int clipX;
        int clipY;
        int clipW;
        int clipH;
        switch (index) {
            case 6:
                clipX = screenX;
                clipW = clipWidth;
                clipY = screenY;
                // While linkCount is non-zero the text row is 3 pixels taller and image 8 is drawn
                // in place of image 6.
                clipH = 11 + (cGame.linkCount == 0 ? 0 : 3);
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipW = clipWidth - (offsetX - screenX);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipH = 11 + (cGame.linkCount == 0 ? 0 : 3) - (offsetY - screenY);
                }
                if (clipX + clipW > offsetX + 176) {
                    clipW = offsetX + 176 - clipX;
                }
                if (clipY + clipH > offsetY + 208) {
                    clipH = offsetY + 208 - clipY;
                }
                graphics.setClip(clipX, clipY, clipW, clipH);
                graphics.drawImage(cGame.images[cGame.linkCount == 0 ? index : 8],
                        screenX - narg, screenY, 0);
                break;
            case 7:
                clipX = screenX;
                clipW = clipWidth;
                clipY = screenY;
                clipH = 7;
                if (clipX < offsetX) {
                    clipX = offsetX;
                    clipW = clipWidth - (offsetX - screenX);
                }
                if (clipY < offsetY) {
                    clipY = offsetY;
                    clipH = 7 - (offsetY - screenY);
                }
                if (clipX + clipW > offsetX + 176) {
                    clipW = offsetX + 176 - clipX;
                }
                if (clipY + clipH > offsetY + 208) {
                    clipH = offsetY + 208 - clipY;
                }
                graphics.setClip(clipX, clipY, clipW, clipH);
                graphics.drawImage(cGame.images[index], screenX - narg, screenY, 0);
                break;
            default:
                break;
        }
        // Restores the full play-area clip for the callers that follow.
        graphics.setClip(offsetX, offsetY, 176, 208);
    }

    static final void drawBackground(Graphics graphics) {
        if (cGame.images == null || cGame.images[2] == null) {
            // The fill always runs first; image 2 is drawn over it only when it is loaded.
            graphics.setClip(0, 0, cGame.screenWidth, cGame.screenHeight);
            graphics.setColor(0x8AB9D0);
            graphics.fillRect(0, 0, cGame.screenWidth, cGame.screenHeight);
        } else {
            graphics.setClip(0, 0, cGame.screenWidth, cGame.screenHeight);
            graphics.setColor(0x8AB9D0);
            graphics.fillRect(0, 0, cGame.screenWidth, cGame.screenHeight);
            cGame.drawFrame(graphics, 2, 0, 0, 0);
        }
    }

    static final void drawBar(Graphics graphics, int index, int total) {
        graphics.setClip(offsetX, offsetY, 176, 208);
        graphics.setColor(0x1A5C7B);
        // Row height is 208/total in integer division, and total 0 throws ArithmeticException.
        // With total 4 and index 1 the panel top is 52+4 = 56 and its height is 208-57 = 151.
        graphics.fillRect(offsetX, index * (208 / total) + 4 + offsetY,
                175, 208 - (index * (208 / total) + 5));
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(offsetX, index * (208 / total) + 4 + offsetY,
                175, 208 - (index * (208 / total) + 5));
    }

    static final void drawSprite29(Graphics graphics) {
        try {
            // The -1 sentinels mean the position is not computed yet. It is pinned 1 pixel above
            // the bottom edge, at x 1. If image 29 is missing, the exception is swallowed, the
            // sentinels stay, and the next call tries again.
            if (spawnId == -1 && exitId == -1) {
                spawnId = (short) (208 - images[29].getHeight() - 1);
                exitId = 1;
            }
            drawFrame(graphics, 29, exitId, spawnId, -1);
        } catch (Exception e) {
        }
    }

    static final void drawSprite27(Graphics graphics) {
        try {
            if (keyId == -1 && doorId == -1) {
                keyId = (short) (208 - images[27].getHeight() - 1);
                doorId = 1;
            }
            drawFrame(graphics, 27, doorId, keyId, -1);
        } catch (Exception e) {
        }
    }

    static final void drawSprite28(Graphics graphics) {
        try {
            if (itemId == -1 && enemyId == -1) {
                itemId = (short) (208 - images[28].getHeight() - 1);
                enemyId = (short) (176 - images[28].getWidth() - 1);
            }
            drawFrame(graphics, 28, enemyId, itemId, -1);
        } catch (Exception e) {
        }
    }

    /**
     * The switch to state 12 happens only in state 11 with level2 equal to 8. Keys are cleared so
     * no press held before hiding carries over.
     */
    public final void hideNotify() {
        try {
            if (cGame.state == 11) {
                if (cGame.level2 == 8) {
                    cGame.redraw = true;
                    cGame.changeState((byte) 12);
                    cGame.clearKeys();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics graphics) {
        try {
            // Exceptions are swallowed so a failing frame does not escape the platform's paint
            // call.
            cGame.drawScreen(graphics, dirty);
        } catch (Exception e) {
        }
    }

    static final void loadMusic(int song)
            throws Exception {
        // The resource name is built from the song number: song 3 loads "/res/s3.mid".
        player = Manager.createPlayer(
                "m".getClass().getResourceAsStream(
                new StringBuffer().append("/res/s").append(song).append(".mid").toString()), "audio/midi");
        // Plays once. The listener lets playerUpdate clear idleCounter when playback stops or
        // ends.
        player.setLoopCount(1);
        player.prefetch();
        player.addPlayerListener(instance);
    }

    static final void stopMusic(int song)
            throws Exception {
        if (player != null) {
            player.stop();
            // The old player is closed and released before a new one is created, so only one
            // Player is held at a time.
            player.close();
            player = null;
            System.gc();
        }
    }

    static final void playMusic(int song, int playLoop) {
        try {
            // Starts only when nothing is marked as playing, or when song 0 is current, and only
            // if flags[0] is set. currentSong and idleCounter change only after start() succeeds,
            // and any failure is swallowed.
            if ((cGame.idleCounter == 0 || cGame.currentSong == 0) && cGame.flags[0]) {
                if (cGame.currentSong != song) {
                    cGame.stopMusic(-1);
                    cGame.loadMusic(song);
                } else {
                    player.stop();
                }
                player.start();
                cGame.currentSong = song;
                cGame.idleCounter = 1;
            }
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player p, String event, Object eventData) {
        // Compares by reference against the PlayerListener constants. Clearing idleCounter lets
        // the next playMusic call start a song.
        if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
            cGame.idleCounter = 0;
        }
    }

    static final void advanceAnim() {
        short[] arr = cGame.animTimer;
        // animTimer uses the same [0]..[3] layout as menuPositions but wraps forever. Resetting
        // [2] to 0 drops any overshoot: with scrollStep 50 and threshold 500, the frame flips
        // every 10 calls.
        arr[2] += cGame.scrollStep;
        if (cGame.animTimer[2] >= cGame.animTimer[3]) {
            cGame.animTimer[2] = 0;
            short[] arr2 = cGame.animTimer;
            arr2[0] += 1;
            if (cGame.animTimer[0] >= cGame.animTimer[1]) {
                cGame.animTimer[0] = 0;
            }
        }
    }

    static final void resetAnimations(boolean full) {
        cGame.menuPositions[0] = 0;
        cGame.menuPositions[1] = 4;
        cGame.menuPositions[2] = 0;
        cGame.menuPositions[3] = (short) 120;
        cGame.menuPositions[4] = 0;
        cGame.menuPositions[5] = 2;
        cGame.menuPositions[6] = 0;
        cGame.menuPositions[7] = 0;
        if (full) {
            cGame.animTimer[0] = 0;
            cGame.animTimer[1] = 2;
            cGame.animTimer[2] = 0;
            // animTimer[4..7] hold the two arrow positions that drawButton writes.
            cGame.animTimer[3] = (short) 500;
            cGame.animTimer[4] = 0;
            cGame.animTimer[5] = 0;
            cGame.animTimer[6] = 0;
            cGame.animTimer[7] = 0;
        }
    }

    static final void changeState(byte newState) {
        cGame.redraw = true;
        // Only one previous state is kept, so calling revertState twice does not go back two
        // levels.
        cGame.menuState = cGame.state;
        cGame.state = newState;
        cGame.cursorX3 = 0;
        cGame.cursorY2 = 0;
        cGame.elapsed = 0;
        cGame.resetAnimations(true);
        // States -1 and 0 load no text. A failed load is ignored and the previous names stay.
        if (cGame.state == -1 || cGame.state == 0) {
            return;
        }
        try {
            cGame.splitNames(cGame.readTmText(cGame.state));
        } catch (Exception exception) {
        }
    }

    static final void revertState() {
        cGame.redraw = true;
        cGame.state = cGame.menuState;
        cGame.cursorX3 = 0;
        cGame.cursorY2 = 0;
        cGame.elapsed = 0;
        cGame.resetAnimations(true);
        if (cGame.state == -1 || cGame.state == 0) {
            return;
        }
        try {
            cGame.splitNames(cGame.readTmText(cGame.state));
        } catch (Exception exception) {
        }
    }

    static final void resetProgress() {
        cGame.coinCount = 0;
        cGame.bestScore = -1;
        cGame.bestTime = -1;
    }

    static final void drawLoadingBar(Graphics g, int total, int index, boolean push, String label) {
        g.setClip(0, 0, cGame.screenWidth, cGame.screenHeight);
        // The -1 values set by resetProgress start a new bar. bestTime is the bar width, and
        // bestScore is the step per call in integer division: total 12 gives step 13, and total 0
        // throws. total 10 gives step 15, filling 150 of 156 after 10 calls.
        if ((cGame.bestTime == -1 && cGame.bestScore == -1) || cGame.bestTime < 0) {
            cGame.coinCount = (short) 0;
            cGame.bestTime = (short) 156;
            cGame.bestScore = (short) (cGame.bestTime / total);
        }
        if (push) {
            g.setColor(0x8AB9D0);
            g.fillRect(0, 0, cGame.screenWidth, cGame.screenHeight);
        }
        if (cGame.state == 0 && cGame.cursorX3 == 1) {
            cGame.menuCursor = 7;
            g.setColor(0xffffff);
            // In state 0 with cursorX3 1 the label uses the platform font, starting at x 68.
            // Otherwise it goes through drawText at x 88.
            g.drawString(label, 88 - 40 / 2 + offsetX, 168 + offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            cGame.drawText(g, label, 88, 168, 0, 1);
        }
        g.setColor(0x1A5C7B);
        g.drawRect(10 + offsetX, 188 + offsetY, 156,
                10);
        // Each call advances the bar by one step. The fill is 3 pixels narrower than the count so
        // it stays inside the outline.
        cGame.coinCount = (short) (cGame.coinCount + cGame.bestScore);
        g.fillRect(12 + offsetX, 191 + offsetY, cGame.coinCount - 3, 5);
    }

    static final int drawButton(Graphics g, String text, int alignment, int anchorPoint, int imageIndex, int index, int color, int width, int height, int x, int y, boolean rotate) {
        int n6 = -1;
        cGame.lastHint = text;
        g.setClip(offsetX, offsetY, 176, 208);
        // linkCount is 1 only for the duration of this call, to select the taller text row. It is
        // reset before returning.
        if (index == 0 && alignment == 0) {
            cGame.linkCount = 1;
        }
        if (cGame.images[imageIndex] != null) {
            drawFrame(g, imageIndex, x, y, index);
        } else {
            g.setColor(color);
            g.fillRect(offsetX + x, offsetY + y, width, height);
            g.setColor(0);
            g.drawRect(offsetX + x, offsetY + y, width, height);
        }
        // vertical offset that centres the text inside the button
        switch (alignment) {
            case 0:
                // Rounds the centring offset up: with height 21 and the 14-pixel row, 7/2 = 3
                // becomes 4. An alignment outside 0..2 leaves -1 as the return value.
                n6 = (height - (11 + (cGame.linkCount == 0 ? 0 : 3))) / 2;
                if ((height - (11 + (cGame.linkCount == 0 ? 0 : 3))) % 2 == 1) {
                    ++n6;
                }
                break;
            case 1:
            case 2:
                n6 = (height - 7) / 2;
                if ((height - 7) % 2 == 1) {
                    ++n6;
                }
                break;
            default:
                break;
        }
        if (rotate) {
            if (cGame.images[3] == null) {
                cGame.drawText(g, "<", x + 4, y + n6, alignment, -1);
                cGame.drawText(g, ">", x + width - 10, y + n6, alignment, -1);
            } else {
                // n7 is height/2 rounded up, and n7-16 centres a 32-pixel arrow: height 40 gives y
                // + 4. The arrows are not drawn here, only their positions are stored.
                short n7 = (short) (height / 2);
                if (height % 2 == 1) {
                    ++n7;
                }
                short n8 = (short) (n7 - 16);
                cGame.animTimer[4] = (short) x;
                cGame.animTimer[5] = (short) (y + n8);
                cGame.animTimer[6] = (short) (x + width - 32);
                cGame.animTimer[7] = (short) (y + n8);
            }
        }
        if (text.length() > 0) {
            switch (anchorPoint) {
                case 0:
                    cGame.drawText(g, text, x, y + n6, alignment, anchorPoint);
                    break;
                case 1:
                    cGame.drawText(g, text, (x + width) / 2, y + n6, alignment, anchorPoint);
                    break;
                case 2:
                    cGame.drawText(g, text, x + width, y + n6, alignment, anchorPoint);
                    break;
                default:
                    break;
            }
        }
        cGame.linkCount = 0;
        return n6;
    }

    public static final void drawScreen(Graphics graphics, boolean full) throws Exception {
        // State 11 has its own screen; every other state, including -1 and 0, goes through
        // drawMenuScreen.
        if (cGame.state == 11) {
            cGame.drawGameScreen(graphics, full);
            return;
        }
        cGame.drawMenuScreen(graphics, full);
    }

}
