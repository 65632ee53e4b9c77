import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /** 缓存用于显示消息的小字体，避免每帧重新构建 */
    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = smallFont.getHeight();


    public static final int keyRight = -4;

    /** 按键5的键码*/
    public static final byte keyDigitA = 53;

    public static final byte keyDigitB = 54;


    protected static final byte stateIntro = 2;
    protected static final byte stateMap = 3;

    protected static final byte boxMargin = 5;
    protected static final byte SCRIPT_ID = 18;
    protected static final byte screenBag = 38;
    protected static final byte boxWidth = 50;

    /**
     * 当前具体画面
     */
    static byte currentScreen = -3;


    /**
     * 动画变化帧数
     */
    static int animStep = 0;
    /**
     * 游戏整体的变化帧数
     */
    public static int blinkTick = 0;

    Game game;
    static SoundPlayer dialogHelper = new SoundPlayer();
    byte cursorFrame = 0;
    byte menuIndex;
    /** 菜单游标 */
    byte menuCursor;

    byte cursor;
    byte tempIndex;
    byte buyQuantity;
    /** 开场动画帧计数 */
    byte frameCount;
    /** 队员立绘动画帧计数 */
    byte mapHeight;
    /** 当前动画帧 */
    byte animFrame;
    /** 对话正文中首个显示的行 */
    static byte listCursor;
    /** 当前对话文本的索引 */
    static short pageIndex;
    /** 当前对话文本的行数 */
    static byte listSize;

    /** 对话盒标题 */
    static String dialogTitle;
    /** 对话已读完，等待关闭 */
    static boolean reloadRequested = false;
    /**
     *每行最多显示的字符数
     */
    static int charsPerLine = 10;
    /** 对话正文的文字颜色 */
    static int selectedOption;
    public static boolean musicOn;
    /**
     * 正文文本行
     */
    public static String[] dialogLines;

    public void resetTextColor() {
        // 16777215 is 0xFFFFFF, white.
        selectedOption = 16777215;
    }


    byte fadeLevel = 16;
    boolean busy;
    boolean exitFlag;
    protected static final byte screenExitConfirm = 71;

    /**
     * 绘制通关结束画面
     */
    private void showCredits() {
        MapView.centerAt(0, 0);
        showTitle();
        //添加文字
        String[] st = {
                "全剧终", "辛苦了", "感谢使用！"
        };
        int i = 0;
        for (; i < st.length; i++) {
            GameImages.addTextCommandRepeated((byte) 4, st[i], screenWidth / 2, screenHeight / 2 - 30 + i * 20, Graphics.BOTTOM | Graphics.HCENTER, 0,
                    16777215, 20);
        }
        // 处理动画效果
        if (++animStep >= 20) {
            setState((byte) 21);
        }
    }

    /**
     * 绘制开场动画画面
     */
    private void drawBattleHud(Graphics graphics) {
        fillBackground(graphics, 16777215);
        GameImages.addImageCommand(106, 0, 0, 20, (byte) 0, 0);
        if (frameCount >= 1) drawUnitIcons(20, 11 + 12);
        if (frameCount >= 38) {
            // Resetting animFrame at these frame counts replays the portrait animation from its
            // start.
            if ((frameCount == 38 || frameCount == 45 || frameCount == 60)) {
                animFrame = 0;
            }
            drawPortrait(20, 0);
            // The prompt is hidden on every third tick to make it blink, and only shows while
            // screen 0 is active.
            if (blinkTick % 3 != 0 && currentScreen == 0)
                GameImages.addTextCommandRepeated((byte) 4, "按任意键继续", screenWidth / 2, screenHeight - 25 - 5, Graphics.TOP | Graphics.HCENTER, 16711680,
                        16777215, 20);
        }
        // After 100 frames the intro loops back to 38, keeping the portraits and the blinking
        // prompt visible without replaying the unit icons.
        if (++frameCount >= 100) frameCount = 38;
    }

    /**
     * 按帧逐个绘制三行队员立绘
     */
    void drawUnitIcons(int x, int y) {
        short[][] g = {
            {0, 0, 53, 68},
            {53, 0, 52, 66},
            {105, 0, 43, 62},
            {148, 0, 38, 55},
            {0, 68, 53, 77},
            {53, 68, 44, 72},
            {98, 68, 39, 73},
            {139, 68, 33, 75},
            {0, 146, 59, 82},
            {59, 145, 51, 79},
            {110, 145, 46, 74},
            {156, 145, 41, 70}

        };
        short[][] offset = {{-20, -16, -6, 00}, {-23, -17, -10, 00}};
        byte[] find = {0, 1, 2, 3};
        // Each row of portraits appears 10 frames after the previous one (at 10, 20 and 30), then
        // steps through its four frames; Math.min holds each row on its last frame.
        if (mapHeight >= 10)
            GameImages.addShortRegionCommand(142, x + offset[0][Math.min(mapHeight - 10, 3)], y + offset[1][Math.min(mapHeight - 10, 3)], g[find[Math.min(mapHeight - 10, 3)]], 20, (byte) 0, 1000);
        short[][] offset2 = {{-13, -4, 1, 5}, {52, 58, 61, 62}};
        byte[] find2 = {4, 5, 6, 7};
        if (mapHeight >= 20)
            GameImages.addShortRegionCommand(142, x + offset2[0][Math.min(mapHeight - 20, 3)], y + offset2[1][Math.min(mapHeight - 20, 3)], g[find2[Math.min(mapHeight - 20, 3)]], 20, (byte) 0, 1000);
        short[][] offset3 = {{-14, -7, 0, 6}, {140, 139, 141, 140}};
        byte[] find3 = {8, 9, 10, 11};
        if (mapHeight >= 30)
            GameImages.addShortRegionCommand(142, x + offset3[0][Math.min(mapHeight - 30, 3)], y + offset3[1][Math.min(mapHeight - 30, 3)], g[find3[Math.min(mapHeight - 30, 3)]], 20, (byte) 0, 1000);
        // The counter cycles 36..39 once all rows are in, so every row stays on its final frame
        // and none replays.
        if (++mapHeight >= 40) mapHeight = 36;
    }

    /**
     * 绘制立绘动画
     */
    void drawPortrait(int x, int y) {
        short[][] g = {
            {0, 0, 40, 130},
            {40, 0, 42, 182},
            {82, 0, 41, 206},
            {123, 0, 43, 206},
            {166, 0, 36, 199},
            {0, 0, 0, 0},
        };
        byte[] find = {0, 1, 2, 3, 4, 5};
        byte[] offset = {-8, -2, 6, 2, 8, 0};
        // animFrame is clamped to 5, the all-zero region, so from frame 5 onward the portrait
        // region is empty.
        GameImages.addShortRegionCommand(107, x + offset[Math.min(animFrame, 5)], y, g[find[Math.min(animFrame, 5)]], 20, (byte) 0, 2000);
        // After the first pass, animFrame alternates between 8 and 9, both of which clamp to 5.
        if (++animFrame >= 10) animFrame = 8;
    }

    private void drawSplash(Graphics graphics, int sceneId) {
        switch (sceneId) {
            case -3:
                // Each splash lasts 45 frames, then advances through the same path as a key press
                // with key code 48.
                if (++animStep < 45) {
                    fillBackground(graphics, 16777215);
                    graphics.drawImage(GameImages.getImage(143), screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    keyPressed(48);
                }
                break;

            case -2:
                if (++animStep < 45) {
                    fillBackground(graphics, 16777215);
                    graphics.drawImage(GameImages.getImage(144), screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    keyPressed(48);
                }
                break;
            case 20:
                // Work is spread across frames: the stage is reset on frame 1, then images and the
                // saved game load on frame 2, so the "加载中" text is drawn before the slow load
                // starts.
                if (animStep == 1) {
                    game.stage = 0;
                    game.subStage = 0;
                }
                if (animStep == 2) {
                    GameImages.getImage(106);
                    GameImages.getImage(72);
                    GameImages.getImage(71);
                    loadGame();
                }
                if (++animStep < 15) {
                    fillBackground(graphics, 0);
                    //绘制文字
                    GameImages.addTextCommand((byte) 4, "加载中", screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 10);
                } else {
                    keyPressed(48);
                }
                break;
            default:
                break;
        }
    }

    /** 在屏幕下方显示一行提示文字 */
    private void drawCaption(Graphics graphics, String msg) {
        GameImages.addTextCommandRepeated((byte) 4, msg, MapView.cameraX + screenWidth / 2,
                MapView.cameraY + 200, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 5);
    }

    public void fillScreen(int color) {
        GameImages.addRectCommand((byte) 1, 0, 0, screenWidth, screenHeight, true, 20, color, 0);
    }

    /**
     * 主渲染入口，根据 currentScreen 调用对应画面的绘制
     */
    protected void paint(Graphics g) {
        g.setFont(smallFont);
        // blinkTick advances once per paint and drives every blinking element.
        blinkTick++;
        if (busy) drawMessage(g);
        switch (currentScreen) {
            case -51:
                drawStartScreen(MapView.cameraX, MapView.cameraY);
                break;
            case -3:
                OrderClient.drawFrame(g);
                animStep++;
                break;
            case -2:
                drawSplash(g, -2);
                break;
            case -1:
                drawSplash(g, -1);
                break;
            case 0:
                fillBackground(g, 0);
                drawBattleHud(g);
                break;
            case 1:
                fillBackground(g, 0);
                drawLoadingProgress(g);
                break;
            case 2:
                fillBackground(g, 0);
                drawHelpPage(g);
                break;
            case 3:
                game.paintScene(g);
                paintPauseMenu(g, MapView.cameraX, MapView.cameraY);
                break;
            case 4:
                fillBackground(g, 0);
                drawSoundSettings(g);
                break;
            case 5:
                fillBackground(g, 0);
                drawAboutPage(g);
                break;
            case 6:
                fillBackground(g, 0);
                drawMenuPage(g);
                break;
            case 7:
                game.update();
                if (game.sceneReady) {
                    game.paintScene(g);
                    if (!game.menuHidden)
                        GameImages.addTextCommand((byte) 4, "菜单", MapView.cameraX + 1, MapView.cameraY + screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT, 16777215, 100);
                }
                // A set exitFlag moves play to the pause screen 9, which clears it again.
                if (exitFlag) currentScreen = 9;
                break;
            case 8:
                fillBackground(g, 0);
                drawGameOver(MapView.cameraX, MapView.cameraY);
                break;
            case 9:
                GameImages.addRectCommand((byte) 1, MapView.cameraX, MapView.cameraY, screenWidth, screenHeight,
                        true, 20, 0, 1000);
                GameImages.addTextCommand((byte) 4, "暂   停", MapView.cameraX + screenWidth / 2, MapView.cameraY + screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER, 16777215, 1111);
                GameImages.addTextCommand((byte) 4, "返回", MapView.cameraX + screenWidth - 1, MapView.cameraY + screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 1111);
                exitFlag = false;
                break;
            case 10:
                game.paintScene(g);
                drawDialogText(g, MapView.cameraX, MapView.cameraY + screenHeight);
                break;
            case 11:
                updateSaving();
                break;
            case 12:
                showSoundPrompt(g);
                break;
            case 13:
                showDeleteConfirm(g);
                break;
            case 14:
                game.paintScene(g);
                game.stepActors();
                game.stepEffects();
                drawTileWipe(g);
                break;
            case 15:
                drawTransitionOut(g);
                break;
            case 16:
                prepareStage(g);
                game.paintScene(g);
                break;
            case 18:
                fillBackground(g, 0);
                showCredits();
                break;
            case 19:
                fillBackground(g, 0);
                paintExit(g);
                break;
            case 20:
                drawSplash(g, 20);
                break;
            case 21:
                fillBackground(g, 0);
                drawReturningToMenu(MapView.cameraX, MapView.cameraY);
                break;
            case 22:
                game.updateEncounter();
                game.paintBattle(g);
                break;
            case 23:
                game.update();
                game.paintScene(g);
                drawWorldMenu(g);
                break;
            case 24:
                game.paintBattle(g);
                drawDialogText(g, MapView.cameraX, MapView.cameraY + screenHeight);
                break;
            case 25:
                drawCharacterStatus(game.actors[Game.selectedIndex[Game.selectedSlot]], MapView.cameraX, MapView.cameraY);
                break;
            case 26: {
                int cameraX = MapView.cameraX;
                int cameraY = MapView.cameraY;
                drawActorPanel(cameraX, cameraY, game.actors[Game.selectedIndex[Game.selectedSlot]]);
                break;
            }
            case 27: {
                int cameraX = MapView.cameraX;
                int cameraY = MapView.cameraY;
                drawActorPanel(cameraX, cameraY, game.actors[Game.selectedIndex[Game.selectedSlot]]);
                drawItemMenu(MapView.cameraX, MapView.cameraY);
                break;
            }
            case 28:
                drawTextList(MapView.cameraX, MapView.cameraY);
                break;
            case 29:
                drawDiscardConfirm(MapView.cameraX, MapView.cameraY);
                break;
            case 30:
                drawActorMenu(MapView.cameraX, MapView.cameraY, game.actors[Game.selectedIndex[Game.selectedSlot]]);
                break;
            case 31: {
                showTitle();
                drawActorRow(game.actors[Game.selectedIndex[Game.selectedSlot]], MapView.cameraX, MapView.cameraY, 1);
                break;
            }
            case 32: {
                showTitle();
                drawActorRow(game.actors[Game.selectedIndex[Game.selectedSlot]], MapView.cameraX, MapView.cameraY, 1);
                drawSkillMenu(MapView.cameraX, MapView.cameraY);
                break;
            }
            case 33:
                drawForgetConfirm(MapView.cameraX, MapView.cameraY);
                break;
            case 34:
            case 39:
                game.paintScene(g);
                drawHelpPrompt(MapView.cameraX, MapView.cameraY, 5000);
                break;
            case 35:
                drawSkillList(MapView.cameraX, MapView.cameraY, 2);
                break;
            case 36:
                drawSkillList(MapView.cameraX, MapView.cameraY, 2);
                drawBuyViewMenu(MapView.cameraX, MapView.cameraY, 10);
                break;
            case 37:
                drawEquipList(MapView.cameraX, MapView.cameraY, 2);
                break;
            case 38:
                drawEquipList(MapView.cameraX, MapView.cameraY, 2);
                drawSellViewMenu(MapView.cameraX, MapView.cameraY, 10);
                break;
            case 40:
                drawShopPanel(MapView.cameraX, MapView.cameraY, 2);
                break;
            case 41:
                drawShopPanel(MapView.cameraX, MapView.cameraY, 2);
                drawQuantityDialog(MapView.cameraX, MapView.cameraY);
                break;
            case 42:
                drawSellList(MapView.cameraX, MapView.cameraY, 2);
                break;
            case 43:
                drawSellList(MapView.cameraX, MapView.cameraY, 2);
                drawSellQuantity(MapView.cameraX, MapView.cameraY);
                break;
            case 44:
                game.paintScene(g);
                updateMessages();
                break;
            case 45:
                drawSelectionList(MapView.cameraX, MapView.cameraY);
                break;
            case 46:
                drawStageSelect(MapView.cameraX, MapView.cameraY);
                break;
            case 48:
                drawStayInnConfirm(MapView.cameraX, MapView.cameraY);
                break;
            case 49:
                restAnimation();
                break;
            case 50:
                updateLoading();
                break;
            case 51:
                // Screens 51 to 53 reset the translation so drawing starts at the screen origin
                // and not the camera position.
                g.translate(0, 0);
                fillScreen(0);
                OrderClient.drawOpenScreen();
                break;
            case 52:
                g.translate(0, 0);
                fillScreen(0);
                drawResultScreen(0, 0);
                break;
            case 53:
                g.translate(0, 0);
                fillScreen(0);
                OrderClient.drawMoreGames(g);
                break;
            case 70:
                OrderClient.drawRetryScreen(g);
                break;
            case 71:
                OrderClient.drawExitConfirm(g);
                break;
            default:
                break;
        }
        // Queued image, text and rectangle commands are flushed only at the end, after every
        // screen has added its layers.
        flushSprites(g);
    }

    /**
     * 根据当前关卡设置剧情触发标志并切换画面
     */
    private void prepareStage(Graphics graphics) {
        switch (game.stage) {
            case 0:
                // Each stage sets its entry flag and advances follow-on flags whose earlier flag
                // equals 1.
                TriggerFlags.setFlag(0, 0);
                if (TriggerFlags.flags[12] == 1)
                    TriggerFlags.setFlag(13, 13);
                if (TriggerFlags.flags[22] == 1)
                    TriggerFlags.setFlag(23, 23);
                if (TriggerFlags.flags[34] == 1)
                    TriggerFlags.setFlag(35, 35);
                break;
            case 1:
                TriggerFlags.setFlag(1, 1);
                if (TriggerFlags.flags[11] == 1)
                    TriggerFlags.setFlag(12, 12);
                break;
            case 2:
                TriggerFlags.setFlag(7, 7);
                break;
            case 11:
                if (game.subStage == 16)
                    TriggerFlags.setFlag(32, 32);
                break;
            default:
                break;
        }
        // After the stage flags are set, play moves to the selection list when a next scene is
        // pending, and otherwise to the map screen.
        if (Game.nextScene != null) {
            setState((byte) 45);
        } else {
            setState((byte) 7);
        }
        game.stepCounter = 0;
        game.needsRefresh = true;
    }

    /**
     * 绘制游戏结束
     */
    private void drawGameOver(int cameraX, int cameraY) {
        showTitle();
        // These offsets centre the 80×24 frame on the screen; on the 240×320 default that is (80,
        // 148).
        short w = (short) ((screenWidth - 80) / 2);
        short h = (short) ((screenHeight - 24) / 2);
        drawFrame(cameraX + w, cameraY + h, 80, 24, true, 7955016, 1);
        GameImages.addTextCommandRepeated((byte) 4, "游戏失败", cameraX + screenWidth / 2, cameraY + h + 12, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 2);
        GameImages.addTextCommandRepeated((byte) 4, "按任意键回主菜单", cameraX + screenWidth / 2, cameraY + screenHeight - 25 - 5, Graphics.BOTTOM | Graphics.HCENTER, 0, blinkTick % 3 == 0 ? 16777215 : 12301493, 2);
    }

    //=== 绘制函数区 ===

    /**
     * 加载进度画面，加载完成后进入地图
     */
    private void drawLoadingProgress(Graphics graphics) {
        if (game.loadStep()) {
            setState((byte) 14);
            // On completion the camera is centred from the first actor's position with a small
            // offset before the map screen takes over.
            MapView.cameraX = game.camera.toCameraX(game.actors[0].posX + 8);
            MapView.cameraY = game.camera.toCameraY(game.actors[0].posY - 4);
        } else {
            MapView.centerAt(0, 0);
            GameImages.addRectCommand((byte) 1, MapView.cameraX + screenWidth / 2 - 40,
                    MapView.cameraY + screenHeight - 20, 80, 4, false, 36, 8858921, 4);
            GameImages.addRectCommand((byte) 1, MapView.cameraX + screenWidth / 2 - 40,
                    MapView.cameraY + screenHeight - 20, game.loadProgress * 2, 4, true, 36, 14438219, 3);
            // loadProgress * 2 is the bar width in pixels over an 80-pixel track, and * 5 / 2 is
            // the percentage, so a progress of 40 fills the bar and shows 100%.
            GameImages.addTextCommand((byte) 4, game.loadProgress * 5 / 2 + "%",
                    MapView.cameraX + screenWidth / 2,
                    MapView.cameraY + screenHeight - 44 + fontHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 3);
        }
    }


    /**
     * 从资源文件读取文本行
     */
    public static void loadTextResource(String filename) {
        // The resource holds a short line count, then for each line a short byte length followed
        // by that many UTF-8 bytes.
        InputStream stream = "".getClass().getResourceAsStream("/" + filename);
        DataInputStream dataInputStream = new DataInputStream(stream);

        // Cleared first, so a failed read leaves dialogLines null, or partly filled if the failure
        // comes mid-way, rather than holding the previous file's lines.
        dialogLines = null;

        try {
            int n = dataInputStream.readShort();
            dialogLines = new String[n];

            for (int i = 0; i < n; ++i) {
                int len = dataInputStream.readShort();
                byte[] sub = new byte[len];
                // A single read call may return fewer than len bytes; the result is not checked.
                dataInputStream.read(sub);
                dialogLines[i] = new String(sub, "UTF-8");
            }

            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制对话框背景
     *
     * @param cameraX
     * @param cameraY
     */
    void drawDialogBox(int cameraX, int cameraY) {
        GameImages.addImageCommand(3, cameraX, cameraY, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 5000);
        GameImages.addImageCommand(3, cameraX + screenWidth / 2, cameraY, Graphics.BOTTOM | Graphics.LEFT, (byte) 1, 5000);
    }

    /**
     * 绘制对话画面
     */
    private void drawDialogText(Graphics graphics, int cameraX, int cameraY) {
        resetTextColor();
        if (!reloadRequested) {
            // 绘制对话框
            drawDialogBox(cameraX, cameraY);

            // 绘制标题
            GameImages.addTextCommandRepeated((byte) 4, dialogTitle, cameraX + 7, cameraY - 52 + fontHeight / 2,
                 Graphics.BOTTOM | Graphics.LEFT, 0, 16307739, 5001);

            // Wraps the current page into fixed-width rows: with charsPerLine 10, a 23-character
            // page gives 23/10 = 2 full rows plus 1 for the remainder, so listSize is 3; an exact
            // multiple such as 20 gives 2 with no extra row.
            int length = dialogLines[pageIndex].length();
            listSize = (byte) (length / charsPerLine + ((length % charsPerLine == 0) ? 0 : 1));
            // At most two rows are drawn, starting at listCursor; Math.min keeps the loop inside
            // listSize when the page has fewer than two rows left.
            for (int i = listCursor; i < Math.min(listSize, listCursor + 2); i++) {
                // The last row's end is clipped to the text length, so a 23-character page draws
                // rows [0,10), [10,20) and [20,23).
                GameImages.addTextCommandRepeated((byte) 4, dialogLines[pageIndex].substring(i * charsPerLine, Math.min(length, i * charsPerLine + charsPerLine)),
                        cameraX + 7, cameraY - 32 + (i - listCursor) * 20 + fontHeight / 2, Graphics.BOTTOM | Graphics.LEFT, 0, selectedOption, 5001);
            }

            // 还有后续行时显示向下箭头
            if (listCursor != Math.max(0, listSize - 2))
                GameImages.addRegionCommand(73, cameraX + MapView.viewWidth - 12, cameraY - (blinkTick % 2 == 0 ? 1 : 0), 0, 0, 8, 6, Graphics.BOTTOM | Graphics.LEFT, (byte) 2, 5001);
            // 不在首行时显示向上箭头
            if (listCursor != 0)
                GameImages.addRegionCommand(73, cameraX + MapView.viewWidth - 12, cameraY - (blinkTick % 2 == 0 ? 41 : 42), 0, 0, 8, 6, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 5001);
        } else {
            // Once the page has been read, pendingReturn takes priority over the shop and inn
            // checks and is cleared after use, so it fires only once.
            if (Game.pendingReturn) {
                setState((byte) 2);
                Game.pendingReturn = false;
            } else {
                // The follow-up screen is picked by matching the exact page text, so changing any
                // of these lines in the text resource silently drops the dialog into the default
                // branch.
                if (dialogLines[pageIndex].equals("我这里的兵器和防具应有尽有，请客官慢慢挑选。")) {
                    setState((byte) 34);
                    menuCursor = 0;
                } else if (dialogLines[pageIndex].equals("人在战场飘，疗药不可少，多备些补给品在身上，以防万一。")) {
                    setState((byte) 39);
                    menuCursor = 0;
                } else if (dialogLines[pageIndex].equals("客官累了吧？休息一晚上再赶路吧？")) {
                    setState((byte) 48);
                } else {
                    // Dialog over the map (screen 10) returns to the map screen 7; dialog over a
                    // battle (screen 24) returns to the battle screen 22.
                    setState(currentScreen == 10 ? (byte) 7 : (byte) 22);
                }
                musicOn = false;
            }
            // Cleared here so the next dialog starts drawing its box again instead of closing
            // straight away.
            reloadRequested = false;
        }

        // 处理动画效果
        animStep = animStep > 10 ? 5 : animStep + 1;
    }

}
