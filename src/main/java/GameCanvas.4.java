import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int fontHeight = smallFont.getHeight();
    protected static final byte SCRIPT_ID = 18;
    protected static final byte screenBag = 38;
    protected static final byte screenDetail = 47;
    protected static final byte boxWidth = 50;
    static int animStep = 0;
    public static int blinkTick = 0;
    Game game;
    static boolean canLearn;
    byte columnCursor ;
    byte[][] cellFlags;
    byte buyQuantity ;
    byte itemIndex ;
    byte bonus ;
    int[] colorPalette = {2484435, 1684387, 1349513, 1013098, 1349513, 1684387};
    byte actionCursor;
    byte messageTick ;
    byte messageDuration;

    void drawShopPanel(int x, int y, int layer) {
        showTitle();
        initShopGoods();
        // The panel is centred at 176x165. On a 240x320 screen the offsets are 32 and 77.
        short left = (short) ((screenWidth - 176) / 2);
        short top = (short) ((screenHeight - 165) / 2);
        drawFrame(x + left, y + top, 176, 165, true, 7955016, 1);

        drawFrame(x + left + 4, y + top + 4, 168, 24, true, 2495744, 1);
        drawFrame(x + left + 4, y + top + 30, 168, 105, true, 2495744, 1);
        // Rows are shown in pages of 4, starting at the page that holds columnCursor, with at most
        // 9 rows in total. For example, with the cursor at 6 the loop draws rows 4 to 7, and with
        // the cursor at 8 it draws only row 8.
        for (int i = columnCursor / 4 * 4; i < Math.min(columnCursor / 4 * 4 + 4, 9); i++) {
            // The row's screen slot is i % 4, so each page reuses the same four 25-pixel rows.
            GameImages.addByteRegionCommand(65, x + left + 15, y + top + 37 + i % 4 * 25, tileFrames[clampIndex(cellFlags[i][1])], 20, (byte) 0, 2);
            GameImages.addTextCommandRepeated((byte) 4, GameData.itemNames[cellFlags[i][1]], x + left + 84, y + top + 45 + i % 4 * 25, 33, 0, 16777215, 2);
            GameImages.drawStackedImages(cellFlags [i][2], x + left + 144, y + top + 49 + i % 4 * 25, GameData.byteRegions, 21 + 116, 1, 2);
        }
        GameImages.addTextCommandRepeated((byte) 4, new StringBuffer().append("\u4ef7\u683c\uff1a").append(GameData.itemValues[2][cellFlags[columnCursor][1]]).toString(), x + left + 88, y + top + 16, 33, 0, 16777215, 2);
        drawFrameBox(x + left + 8, y + top + 33 + columnCursor % 4 * 25, 144, 24, 2);
        drawProgressBar(x + left + 158, y + top + 40, 85, columnCursor, 8, 2);
        drawScrollText(x + left + 8, y + top + 150, 8, 3, GameData.itemDescriptions[cellFlags[columnCursor][1]]);
        GameImages.addTextCommandRepeated((byte) 4, "\u91d1\u94b1\uff1a", x + left + 15, y + 10 + fontHeight / 2, 36, 0, 16777215, layer);
        GameImages.drawStackedImages(game.gold, x + left + 150, y + 13, GameData.byteRegions,21 + 116, 1, layer);
        drawPageArrows(0, 1);
    }

    void drawQuantityDialog(int offsetX, int offsetY) {
        short x = (short) ((screenWidth - 168) / 2);
        short y = (short) ((screenHeight - 68) / 2);
        drawFrame(offsetX + x, offsetY + y, 168, 68, true, 7955016, 12);
        // This is the largest count the player can afford, capped at 99 so it fits the byte field.
        // It is computed before buyQuantity is used. A zero item price would divide by zero here.
        itemIndex = (byte) Math.min(game.gold / GameData.itemValues[2][cellFlags[columnCursor][1]], 99);
        GameImages.addTextCommandRepeated((byte) 4, "\u8bf7\u9009\u62e9\u8d2d\u4e70\u7684\u6570\u91cf", offsetX + x + 88, offsetY + y + 14, 33, 0, 16777215, 12);
        GameImages.addTextCommandRepeated((byte) 4, "\u4ef7\u683c", offsetX + x + 28, offsetY + y + 34, 33, 0, 16777215, 12);
        GameImages.drawStackedImages(GameData.itemValues[2][cellFlags[columnCursor][1]] * buyQuantity, offsetX + x + 144, offsetY + y + 37, GameData.byteRegions,21 + 116, 1, 12);
        GameImages.addTextCommandRepeated((byte) 4, new StringBuffer().append("<").append(buyQuantity).append(">").toString(), offsetX + x + 88, offsetY + y + 54, 33, 0, 16777215, 12);
    }

    void buyItems() {
        // A quantity of zero skips the purchase but still leaves the shop dialog through state 40.
        if (buyQuantity > 0) {
            // Gold is deducted before the item is added, using the same price row (itemValues[2])
            // that the panel and the dialog display.
            game.gold -= GameData.itemValues[2][cellFlags[columnCursor][1]] * buyQuantity;
            // The new row is {1, item id, quantity}, and mergeOrAdd stacks it into table35.
            GearData.mergeOrAdd(new byte[]{1, cellFlags[columnCursor][1], buyQuantity}, GearData.table35);
            showMessage(new StringBuffer().append("\u4e70\u5165").append(buyQuantity).append("\u4e2a").append(GameData.itemNames[cellFlags[columnCursor][1]]).toString(), 1);
        }
        setState((byte) 40);
    }

    private void drawCharacterStatus(Actor actor, int x, int y) {
        showTitle();
        short left = (short) ((screenWidth - 176) / 2);
        short top = (short) (((screenHeight - 156) / 2) - 12);
        drawFrame(x + left, y + top, 176, 156, true, 7955016, 1);
        
        drawFrame(x + left + 5, y + top + 60, 166, 92, true, 2495744, 1);
        drawPlayerIcons(x + left + 5, y + top + 59, 2);
        drawStatBars(actor, x + left + 5, y + top + 59, 2,false);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 17, GameData.tileRegions[5], 36, (byte) 0, 2);
        GameImages.drawStackedImages(actor.level, x + left + 81, y + top + 15, GameData.byteRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 17, GameData.tileRegions[11], 36, (byte) 0, 2);
        // At level 60 the attack/defense pair is replaced by "--".
        if (actor.level != 60) {
            GameImages.drawStackedImages(actor.attack, x + left + 126, y + top + 15, GameData.byteRegions,21 + 116, 1, 2);
            GameImages.addByteRegionCommand(137, x + left + 131, y + top + 15, GameData.byteRegions[10], 36, (byte) 0, 1);
            GameImages.drawStackedImages(actor.defense, x + left + 151, y + top + 15, GameData.byteRegions,21 + 116, 1, 2);
        } else {
            GameImages.addTextCommandRepeated((byte) 4, "--", x + left + 131, y + top + 11, 33, 0, 16777215, 2);
        }
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 31, GameData.tileRegions[0], 36, (byte) 0, 2);
        GameImages.drawStackedImages(actor.strength, x + left + 81, y + top + 28, GameData.byteRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 31, GameData.tileRegions[1], 36, (byte) 0, 2);
        GameImages.drawStackedImages(actor.agility, x + left + 121, y + top + 28, GameData.byteRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 132, y + top + 31, GameData.tileRegions[2], 36, (byte) 0, 2);
        GameImages.drawStackedImages(actor.intellect, x + left + 161, y + top + 28, GameData.byteRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 45, GameData.tileRegions[3], 36, (byte) 0, 2);
        GameImages.drawStackedImages(actor.vitality, x + left + 81, y + top + 42, GameData.byteRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 45, GameData.tileRegions[3], 36, (byte) 0, 2);
        GameImages.drawStackedImages(actor.vitality, x + left + 81, y + top + 42, GameData.byteRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 45, GameData.tileRegions[4], 36, (byte) 0, 2);
        GameImages.drawStackedImages(actor.luck, x + left + 121, y + top + 42, GameData.byteRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 59, GameData.tileRegions[13], 36, (byte) 0, 2);
        GameImages.addByteRegionCommand(118, x + left + 72, y + top + 59, GameData.tileRegions[actor.element + 14], 36, (byte) 0, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 59, GameData.tileRegions[12], 36, (byte) 0, 2);
        GameImages.addByteRegionCommand(118, x + left + 112, y + top + 59, GameData.tileRegions[actor.status + 6], 36, (byte) 0, 2);
        drawFrame(x + left + 5, y + top + 60, 36, 92, true, 2495744, 1);
        drawFrame(x + left + 41, y + top + 60, 130, 92, true, 2495744, 1);
        for (int i = 0; i < 4; i++) {
            GameImages.addRegionCommand(66, x + left + 11, y + top + 79 + i * 22, i * 25, 0, 25, 13, 36, (byte) 0, 2);
        }
        for (int i = 0; i < 4; i++) {
            GameImages.addRegionCommand(50, x + left + 44, y + top + 83 + i * 22, i * 20, 0, 20, 20, 36, (byte) 0, 2);
        }
        for (int i = 0; i < 4; i++) {
            if (actor.equips[i][0] != 0) {
                // The equipment name variant is equips[i][2] / 10, capped at 5. A positive
                // equips[i][4] appends a suffix, and the text colour comes from rarity
                // equips[i][3].
                GameImages.addTextCommandRepeated((byte) 4, new StringBuffer().append(GameData.equipNames[actor.equips[i][1]][Math.min(actor.equips[i][2] / 10, 5)]).append(actor.equips[i][4] > 0 ? "-\u6539" : "").toString(), x + left + 116, y + top + 73 + i * 22, 33, 0, GameData.rarityColors[actor.equips[i][3]], 2);
            } else {
                GameImages.addTextCommandRepeated((byte) 4, "\u7a7a", x + left + 116, y + top + 73 + i * 22, 33, 0, 12301493, 2);
            }
        }
        // The selection box steps 22 pixels per equipment slot, matching the row spacing used
        // above.
        drawFrameBox(x + left + 7, y + top + 62 + bonus * 22, 32, 22, 2);
        GameImages.addTextCommandRepeated((byte) 4, "\u91d1\u94b1\uff1a", x + left + 4, y + top + 156 + 12 + fontHeight / 2, 36, 0, 12301493, 2);
        GameImages.drawStackedImages(game.gold, x + left + 150, y + top + 156 + 12 + 3, GameData.byteRegions,21 + 116, 1, 2);
        drawPageArrows(0, 1);
    }

    public void drawFrameBox(int x, int y, int width, int height, int layer) {
        // The outline and its four 2x2 corner dots all share one palette colour, cycled by
        // blinkTick % 5. Only entries 0 to 4 of the six-entry palette are ever used.
        GameImages.addRectCommand((byte) 1, x, y, width, height, false, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x, y, 2, 2, true, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x + width - 2, y, 2, 2, true, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x, y + height - 2, 2, 2, true, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x + width-2, y +height-2, 2, 2, true, 20,  colorPalette[blinkTick % 5], layer);
    }

    public void drawStatBars(Actor actor, int x, int y, int layer,boolean status) {
        GameImages.addRegionCommand(117, x + 4, y - 26, 0, actor.heroId * 22, 38, 22, 36, (byte) 0, layer);
        // In status mode only the portrait and name are drawn. The bars and numbers are skipped.
        if(status){
            GameImages.addTextCommandRepeated((byte)4,GameData.heroNames[actor.heroId], x + 23, y - 15, 33, 0, 16777215, 2);
            return;
        }

        short HP = actor.hp;
        short MHP = actor.maxHp;
        short MP = actor.mp;
        short MMP = actor.maxMp;
        // The bar width is MP scaled to 40 pixels, and the bar is right-aligned by shifting it
        // left by the empty part. For example, 30 of 60 MP gives a width of 20 and a start at x +
        // 23. A zero maxMp would divide by zero.
        GameImages.addRectCommand((byte) 1, x + 3+(40 - MP * 40 / MMP), y - 5, MP * 40 / MMP, 3, true, 36, 4615863, layer);
        GameImages.addRectCommand((byte) 1, x + 3 +(40 - MP * 40 / MMP), y - 7, MP * 40 / MMP, 1, true, 36, 10469887, layer + 1);
        GameImages.addRegionCommand(64, x + 21, y - 9, 60, 0, 4, 5, 36, (byte) 0, 5);

        // The HP bar uses the same 40-pixel right-aligned scaling as the MP bar, drawn 10 pixels
        // higher.
        GameImages.addRectCommand((byte) 1, x + 3 +(40 - HP * 40 / MHP), y -15, HP * 40 / MHP, 3, true, 36, 44040, layer);
        GameImages.addRectCommand((byte) 1, x + 3 +(40 - HP * 40 / MHP), y -17, HP * 40 / MHP, 1, true, 36, 65292, layer+1);
        GameImages.addRegionCommand(64, x + 21, y - 19, 60, 0, 4, 5, 36, (byte) 0, layer);
        GameImages.drawStackedImages(MP, x + 15, y - 8, GameData.voidRegions,64, 0, layer);
        GameImages.drawStackedImages(MMP, x + 37, y - 8,GameData.voidRegions,64, 0, layer);
        GameImages.drawStackedImages(HP, x + 15, y - 18, GameData.voidRegions,64, 0, layer);
        GameImages.drawStackedImages(MHP, x + 37, y - 18, GameData.voidRegions,64, 0, layer);
    }

    void drawItemMenu(int x, int y) {
        drawMenu(x, y, new String[]{"\u88c5\u5907", "\u67e5\u770b", "\u4e22\u5f03"}, canLearn, actionCursor, 12);
    }

    void drawTextList(int offsetX, int offsetY) {
        byte length = (byte) GearData.descriptionLines.length;
        short x = (short) ((screenWidth - (3 + 112 + 55)) / 2);
        // The frame height grows by 20 pixels per line, plus 8 for padding, and the frame is
        // centred vertically. For example, 3 lines give a height of 68.
        short y = (short) ((screenHeight - (length * 20 + 8)) / 2);

        drawFrame(offsetX + x, offsetY + y, 170, (length * 20 + 8), true, 7955016, 1);
        for (int i = 0; i < length; i++) {
            // The last line is drawn in a different colour from the others.
            GameImages.addTextCommandRepeated((byte) 4, GearData.descriptionLines[i], offsetX + x + 4, offsetY + y + 14 + fontHeight / 2 + i * 20, 36, 0, i == length - 1 ? 3264805 : 16777215, 2);
        }
    }

    void drawSelectionList(int offsetX, int offsetY) {
        // A null list moves to state 44 instead of drawing anything.
        if (game.menuItems == null) {
            setState((byte) 44);
            return;
        }
        byte length = (byte) game.menuItems.length;
        // This always evaluates to 0, so the frame spans the full screen width.
        short x = (short) ((screenWidth - screenWidth) / 2);
        short y = (short) ((screenHeight - (length * 20 + 8)) / 2);

        drawFrame(offsetX + x, offsetY + y, screenWidth, (length * 20 + 8), true, 7955016, 1);

        for (int i = 0; i < game.menuItems.length; i++) {
            // The first entry is highlighted and the rest are white.
            GameImages.addTextCommandRepeated((byte) 4, game.menuItems[i], offsetX + screenWidth / 2, offsetY + y + 14 + i * 20, 33, 0, i == 0 ? 50175 : 16777215, 2);
        }
        // Fallen party members are brought back with 1 HP.
        for (int i = 0; i < game.actorCount; i++) {
            // This runs on every draw call, so the HP fix-up repeats each frame while the list is
            // shown.
            if (game.actors[game.actorIndices[i]].hp <= 0) {
                game.actors[game.actorIndices[i]].hp = 1;
            }
        }
    }

    /**
     * Each case sets a follow-up flag only once, when its prerequisite flag is 1 and the follow-up
     * is still 0. Stages without a case do nothing.
     */
    void checkTutorialTriggers() {
        switch (game.stage) {
            case 6:
                if (TriggerFlags.flags[9] == 1 && TriggerFlags.flags[10] == 0) {
                    TriggerFlags.setFlag(10, 10);
                }
                break;
            case 9:
                if (TriggerFlags.flags[14] == 1 && TriggerFlags.flags[15] == 0) {
                    TriggerFlags.setFlag(15, 15);
                }
                break;
            case 10:
                if (TriggerFlags.flags[21] == 0) {
                    if (TriggerFlags.flags[20] == 1) {
                        TriggerFlags.setFlag(21, 21);
                    }
                }
                break;
            case 11:
                if (TriggerFlags.flags[34] == 0) {
                    if (TriggerFlags.flags[33] == 1) {
                        TriggerFlags.setFlag(34, 34);
                    }
                }
                break;
            case 18:
                if (TriggerFlags.flags[27] == 0) {
                    if (TriggerFlags.flags[26] == 1) {
                        TriggerFlags.setFlag(27, 27);
                    }
                }
                break;
            case 23:
                if (TriggerFlags.flags[30] == 0) {
                    if (TriggerFlags.flags[29] == 1) {
                        TriggerFlags.setFlag(30, 30);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Hands out the pending drops one by one at ticks 1, 15 and 30.
    public void updateMessages() {
        // A null drop list means there is nothing to award, so the state returns at once and the
        // counters are reset for the next batch.
        if (game.pendingDrops == null) {
            setState((byte) 7);
            messageTick = 0;
            messageDuration = 0;
            return;
        }
        // Each drop gets a 15-tick slot, and the last one needs only 5 ticks to show. With 1 drop
        // the duration is 5, with 2 it is 20, and with 3 it is 35. Only three drops are ever
        // handed out, at ticks 1, 15 and 30. Any drop past index 2 is never added.
        messageDuration = (byte) (game.pendingDrops.length * 15 - 10);

        if (messageTick == 1) {
            // A 5-byte row is equipment and goes into GearData.slots. Any other length is treated
            // as a stackable item and merged into table35.
            if (game.pendingDrops[0].length == 5) {
                GearData.addRow(game.pendingDrops[0], GearData.slots);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.equipNames[game.pendingDrops[0][1]][Math.min(5, game.pendingDrops[0][2] / 10)]).append(game.pendingDrops[0][4] > 0 ? "-\u6539" : "").toString(), 1);
            } else {
                GearData.mergeOrAdd(game.pendingDrops[0], GearData.table35);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.itemNames[game.pendingDrops[0][1]]).toString(), 1);
            }
        }

        if (messageTick == 15) {
            // The length check guards index 1, because a single drop still runs this far: its
            // duration of 5 ends the state before tick 15 is reached.
            if (game.pendingDrops.length > 1 && game.pendingDrops[1].length == 5) {
                GearData.addRow(game.pendingDrops[1], GearData.slots);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.equipNames[game.pendingDrops[1][1]][Math.min(5, game.pendingDrops[1][2] / 10)]).append(game.pendingDrops[1][4] > 0 ? "-\u6539" : "").toString(), 1);
            } else if (game.pendingDrops.length > 1) {
                GearData.mergeOrAdd(game.pendingDrops[1], GearData.table35);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.itemNames[game.pendingDrops[1][1]]).toString(), 1);
            }
        }

        if (messageTick == 30) {
            if (game.pendingDrops.length > 2 && game.pendingDrops[2].length == 5) {
                GearData.addRow(game.pendingDrops[2], GearData.slots);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.equipNames[game.pendingDrops[2][1]][Math.min(5, game.pendingDrops[2][2] / 10)]).append(game.pendingDrops[2][4] > 0 ? "-\u6539" : "").toString(), 1);
            } else if (game.pendingDrops.length > 2) {
                GearData.mergeOrAdd(game.pendingDrops[2], GearData.table35);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.itemNames[game.pendingDrops[2][1]]).toString(), 1);
            }
        }

        messageTick++;
        // The drops are cleared only after the last slot has been handed out. Each drop is
        // therefore added exactly once per batch, and tutorial triggers see the updated inventory.
        if (messageTick >= messageDuration) {
            setState((byte) 7);
            messageTick = 0;
            messageDuration = 0;
            game.pendingDrops = null;
            checkTutorialTriggers();
        }
    }

    /**
     * This fills the whole logical screen area using the current screenWidth and screenHeight.
     */
    public void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void updateSaving() {
        showTitle();
        GameImages.addTextCommandRepeated( (byte)4, "正在保存游戏",
        Camera.offsetX + screenWidth / 2, Camera.offsetY + screenHeight / 2, 33, 0, 16777215, 20);
        // The save runs once, on step 2, so the message is queued and drawn before the blocking
        // save starts. Any exception is swallowed, and the state still advances.
        if (animStep == 2) {
            try {
                saveGame();
            } catch (Exception e) {
            }
        }
        animStep++;
        // The save screen is held until animStep reaches 10, then moves to state 3. animStep is
        // static and is not reset here.
        if (animStep >= 10) {
            setState((byte) 3);
        }
    }
}
