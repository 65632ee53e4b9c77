import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public static int fontHeight = smallFont.getHeight();

    protected static final byte SCRIPT_ID = 18;

    static int animStep = 0;

    public static int blinkTick = 0;

    public static boolean soundOn = true;

    Game game;

    static SoundPlayer dialogHelper = new SoundPlayer();

    byte menuCursor;

    byte menuPage;

    byte fadeLevel = 16;

    private static final String[] storyLines = new String[]{"助下，走出了光之村的结", "界，开始了漫长的历险征程。"};

    short pageNum = 0;

    private static final String[] aboutLines = new String[]{"示例无线代理发行", "客服电话及邮箱：", "4001234567", "support@", "publisher.example"};

    private int pageCount;

    /**
     * Closes a screen by growing a square in the centre of every fadeLevel cell. With fadeLevel 16
     * that is 240/16+1 = 16 columns by 320/16+1 = 21 rows, so the extra column and row cover the
     * edges. At step 8 each square is 16 pixels wide and fills its cell.
     */
    private void drawTransitionOut(Graphics g) {
        game.needsRedraw = false;
        // Steps 0 to 8 draw the growing squares. From step 9 on, a full black rectangle is drawn
        // and the next state is chosen in the same frame.
        if (animStep <= 8) {
            for (int y = 0; y < screenHeight / fadeLevel + 1; y++) {
                for (int x = 0; x < screenWidth / fadeLevel + 1; x++) {
                    GameImages.addRectCommand((byte) 1,
                            MapView.cameraX + x * fadeLevel + fadeLevel / 2 - animStep,
                            MapView.cameraY + y * fadeLevel + fadeLevel / 2 - animStep,
                            animStep * 2, animStep * 2,
                            true, 20, 0, 9999);
                }
            }
        } else {
            GameImages.addRectCommand((byte) 1, MapView.cameraX, MapView.cameraY,
                    screenWidth, screenHeight, true, 20, 0, 9999);
            // A pending event goes before the ready check, so a queued script runs before state 8
            // or 1.
            if (game.eventPending) {
                setState(SCRIPT_ID);
            } else if (game.isReady()) {
                setState((byte) 8);
            } else {
                setState((byte) 1);
            }
        }
        animStep++;
    }

    /**
     * Steps 0 to 8 place the cursor above the first selected actor. Steps 9 to 19 draw four
     * quarter sectors. Step 19 and later draw a full cover with a wait label.
     */
    private void drawLoading(Graphics g) {
        if (animStep <= 8) {
            game.setCursorPos(game.actors[game.selectedIndex[0]].x + 8,
                    game.actors[game.selectedIndex[0]].y - 30);
        }
        if (animStep >= 9 && animStep <= 19) {
            for (int i = 0; i < 4; i++) {
                // The sweep is (animStep-9)*9, which is 0 at step 9 and 90 at step 19. With four
                // starts 90 degrees apart, the sectors join into a full circle when that value is
                // the arc length.
                GameImages.addFilledShapeCommand((byte) 2,
                        MapView.cameraX - 200 + screenWidth / 2,
                        MapView.cameraY - 200 + screenHeight / 2,
                        400, 400, 90 * i, (animStep - 9) * 9,
                        true, 20, 0, 9999);
            }
        }
        if (animStep >= 19) {
            GameImages.addRectCommand((byte) 1, MapView.cameraX, MapView.cameraY,
                    screenWidth, screenHeight, true, 20, 0, 9999);
            GameImages.addTextCommandRepeated((byte) 4, "请稍候",
                    MapView.cameraX + screenWidth / 2,
                    MapView.cameraY + screenHeight - 30,
                    0x20 | 1, 0, 0xffffff, 9999);
            // The level is started only once, at step 20. The return skips the increment so the
            // step counter is not advanced past this point.
            if (animStep == 20) {
                // Game data is reset only when it has not been created yet.
                if (Game.gameData == null) {
                    game.reset();
                }
                game.startLevel();
                setState((byte) 22);
                return;
            }
        }
        animStep++;
    }

    /**
     * This is the reverse of the outward transition. Each cell holds a square inset by animStep on
     * both sides, so its size is 16-2*animStep and reaches 0 at step 8.
     */
    private void drawTileWipe(Graphics g) {
        if (animStep <= 8) {
            for (int y = 0; y < screenHeight / fadeLevel + 1; y++) {
                for (int x = 0; x < screenWidth / fadeLevel + 1; x++) {
                    GameImages.addRectCommand((byte) 1,
                            MapView.cameraX + x * fadeLevel + animStep,
                            MapView.cameraY + y * fadeLevel + animStep,
                            fadeLevel - animStep * 2,
                            fadeLevel - animStep * 2,
                            true, 20, 0, 9999);
                }
            }
        } else {
            setState((byte) 16);
            // The tile frame is reset together with the switch to state 16, so the next state
            // starts from frame 0.
            game.tileFrame = 0;
        }
        animStep++;
    }

    private void drawCredits(Graphics g) {
        fillBackground(g, 0);
        // scroll the lines upwards, showing only those inside the visible band
        for (int i = 0; i < storyLines.length; i++) {
            // A line's y position is 200 + i*17 - pageNum. It is drawn only while 30 < y <= 185.
            if (200 + i * 17 - pageNum > 30 &&
                    200 + i * 17 - pageNum <= 185) {
                GameImages.addTextCommandRepeated((byte) 4, storyLines[i],
                        screenWidth / 2,
                        200 + i * 17 - pageNum,
                        16 | 1, 0xffffff, 0xff0000, 50);
            }
        }
        fillBackground(g, 0);
        // The scroll wraps at lines*17+200, which is 234 for two lines. At that point the last
        // line is at y = -17, above the band.
        if (++pageNum >= storyLines.length * 17 + 200) {
            pageNum = 0;
        }
    }

    private void drawAboutPage(Graphics g) {
        fillBackground(g, 0);

        // Page count is rounded up at 13 lines per page. Five lines give (5-1)/13+1 = 1 page.
        pageCount = (aboutLines.length - 1) / 13 + 1;
        // wrap the page index around in both directions
        if (animStep >= pageCount || animStep < 0) {
            // Adding pageCount once before the modulo covers a single step past either end. For
            // example, with 3 pages, -1 becomes 2 and 3 becomes 0.
            animStep = (animStep + pageCount) % pageCount;
        }
        int start = animStep * 13;

        GameImages.addTextCommandRepeated((byte) 4, "关于",
                MapView.cameraX + screenWidth / 2,
                MapView.cameraY + 10, 33, 0, 0xffffff, 50);

        GameImages.addRectCommand((byte) 1, MapView.cameraX,
                MapView.cameraY + 25, screenWidth, 1, true, 20, 0xff0000, 10);

        for (int i = 0; i < 13 && start + i < aboutLines.length; i++) {
            GameImages.addTextCommand((byte) 4, aboutLines[start + i],
                    MapView.cameraX + screenWidth / 2,
                    MapView.cameraY + 30 + i * 19, 17, 0xffffff, 10);
        }

        // "<<" is shown only when an earlier page exists, and ">>" only when a later one exists.
        // Both blink white on every third tick.
        if (animStep != 0) {
            GameImages.addTextCommand((byte) 4, "<<", screenWidth / 2 - 1,
                    screenHeight - 2, 40, (blinkTick % 3 == 0) ? 0xffffff : 0xff0000, 9100);
        }
        if (animStep != pageCount - 1) {
            GameImages.addTextCommand((byte) 4, ">>", screenWidth / 2 + 1,
                    screenHeight - 2, 36, (blinkTick % 3 == 0) ? 0xffffff : 0xff0000, 9100);
        }
        drawPageArrows(-1, 1);
    }//关于

    /**
     * An index of -1 hides that arrow. Otherwise it picks a 12x12 source cell: 0 is the left cell
     * and 1 is the right cell of image 70.
     */
    public void drawPageArrows(int left, int right) {
        byte[][] xywh = {
                {0, 0, 12, 12},
                {12, 0, 12, 12}};
        if (left != -1) {
            GameImages.addByteRegionCommand(70,
                    MapView.cameraX + 3,
                    MapView.cameraY + screenHeight - 1,
                    xywh[left], 36, (byte) 0, 9999);
        }
        if (right != -1) {
            GameImages.addByteRegionCommand(70,
                    MapView.cameraX + screenWidth - 15,
                    MapView.cameraY + screenHeight - 1,
                    xywh[right], 36, (byte) 0, 9999);
        }
    }

    private void drawHelpPage(Graphics g) {
        pageCount = (backgroundLines.length - 1) / 13 + 1;
        if (animStep >= pageCount || animStep < 0) {
            animStep = (animStep + pageCount) % pageCount;
        }
        int start = animStep * 13;

        GameImages.addTextCommandRepeated((byte) 4, "帮助",
                MapView.cameraX + screenWidth / 2,
                MapView.cameraY + 10, 33, 0, 0xffffff, 50);
        GameImages.addRectCommand((byte) 1, MapView.cameraX,
                MapView.cameraY + 25, screenWidth, 1, true, 20, 0xff0000, 10);

        for (int i = 0; i < 13 && start + i < backgroundLines.length; i++) {
            GameImages.addTextCommand((byte) 4, backgroundLines[start + i],
                    MapView.cameraX + screenWidth / 2,
                    MapView.cameraY + 30 + i * 19, 17, 0xffffff, 10);
        }

        if (animStep != 0) {
            GameImages.addTextCommand((byte) 4, "<<",
                    MapView.cameraX + screenWidth / 2 - 1,
                    MapView.cameraY + screenHeight - 2, 40,
                    (blinkTick % 3 == 0) ? 0xffffff : 0xff0000, 9100);
        }
        if (animStep != pageCount - 1) {
            GameImages.addTextCommand((byte) 4, ">>",
                    MapView.cameraX + screenWidth / 2 + 1,
                    MapView.cameraY + screenHeight - 2, 36,
                    (blinkTick % 3 == 0) ? 0xffffff : 0xff0000, 9100);
        }
        drawPageArrows(-1, 1);
    }

    private void drawSoundSettings(Graphics g) {
        GameImages.addTextCommandRepeated((byte) 4, "声音设置",
                MapView.cameraX + screenWidth / 2,
                MapView.cameraY + 10, 33, 0, 0xffffff, 50);
        GameImages.addRectCommand((byte) 1, MapView.cameraX,
                MapView.cameraY + 25, screenWidth, 1, true, 20, 0xff0000, 10);
        String[] strings = {"声音"};
        String[] options = {"<  开  >", "<  关  >"};
        for (int i = 0; i < strings.length; i++) {
            GameImages.addTextCommand((byte) 4, strings[i],
                    MapView.cameraX + screenWidth / 2 - 25 - fontHeight,
                    90 + 30 * i + MapView.cameraY + fontHeight / 2,
                    36, 0xffffff, 50);
            GameImages.addTextCommand((byte) 4, options[soundOn ? 0 : 1],
                    MapView.cameraX + screenWidth / 2 + 25 - fontHeight / 2,
                    90 + 30 * i + MapView.cameraY + fontHeight / 2,
                    36, 0xffffff, 50);
        }
        drawPageArrows(-1, 1);

        // This runs on every redraw, so the sound state follows soundOn as soon as it changes.
        if (soundOn) {
            dialogHelper.play(0);
        } else {
            dialogHelper.stopAll();
        }
    }
}
