import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int fontHeight = GameCanvas.FONT.getHeight();
    protected static final byte border_size = 5;
    protected static final byte SCRIPT_ID = 18;
    protected static final byte boxWidth = 50;
    static int animStep = 0;
    public static int blinkTick = 0;
    Game game;
    byte menuNumber = 0;

    byte equipIndex;
    byte equipCount;
    static boolean canLearn;
    byte columnCursor, columnCount;
    byte menuIndex;
    byte confirmCursor;
    byte menuCursor;
    byte selectedIndex;
    byte quantityIndex;
    byte[][] cellLayout;
    byte[][] cellFlags;
    byte buyQuantity;
    byte itemIndex;

    // Centered vertical menu; when disabled, the first entry is drawn in red
    void drawMenu(int x, int y, String[] items, boolean enabled, int cursor, int layer) {
        byte count = (byte)items.length;
        // The menu is centered on screen, 50 px wide with 22 px per entry plus 4 px padding; x and
        // y shift it from the center.
        short ox = (short)((screenWidth-50)/2);
        short oy = (short)((screenHeight - (4+count*22))/2);
        drawFrame(x+ox, y+oy,50,4+count*22,true,7955016,layer);
        for(int i = 0;i<items.length;i++) {
            GameImages.addTextCommand((byte)4,items[i],x+ox+25,y+oy+13+i*22,33,0,!enabled && i == 0 ? 16711680 : 16777215,layer);
        }
        drawFrameBox(x+ox+2,y+oy+2+cursor*22,46,22,layer);
    }

    void drawSkillMenu(int x, int y) {
        drawMenu(x,y,new String[]{"进阶","遗忘"},canLearn,confirmCursor,12);
    }
    void learnSkill() {
        byte[][] m = game.party[game.partyOrder[game.currentMember]].skills;
        // findFreeRow returning the array length means no free row is left, so a full skill table
        // only shows a message and the skill is not added.
        if(GearData.findFreeRow(m)!=m.length) {
            // The new row holds the next skill id after the selected one, so a skill with id n
            // upgrades into skill n+1 of skillNames.
            byte[] tmp = {1,(byte)(m[menuIndex][1]+1),0,0};
            GearData.addRow(tmp,game.party[game.partyOrder[game.currentMember]].skills);
            showMessage(new StringBuffer().append(game.party[game.partyOrder[game.currentMember]].name).append("学会了").append(GameData.skillNames[m[menuIndex][1]+1]).toString(),1);
            // After learning, the source skill's third byte is set to 2; it is written through the
            // same party entry that m points to.
            game.party[game.partyOrder[game.currentMember]].skills[menuIndex][2] = 2;
            changeState((byte)31);
        }
        else {
            showMessage("技能栏已满",1);
            changeState((byte)31);
        }
    }
    void drawStayInnConfirm(int x, int y) {
        short ox = (short)((screenWidth-140)/2);
        short oy = (short)((screenHeight - 60)/2);
        drawFrame(x+ox, y+oy,140,60,true,7955016,1);
        GameImages.addTextCommand((byte)4,"住宿一晚50两",x+ox+70,y+oy+14,33,0,16777215,2);
        GameImages.addTextCommand((byte)4,"您确定要住吗？",x+ox+70,y+oy+34,33,0,16777215,2);
        GameImages.addRegionCommand(70,x+ox+2,y+oy+60-2,0,0,12,12,36,(byte)0,9999);
        GameImages.addRegionCommand(70,x+ox+140-15,y+oy+60-2,12,0,12,12,36,(byte)0,9999);
    }
    void restAnimation() {
        if(animStep>=1 && animStep<=11) {
            for(int i = 0;i<4;i++) {
                GameImages.addFilledShapeCommand((byte)2, MapView.cameraX-200+screenWidth/2, MapView.cameraY-200+screenHeight/2, 400, 400, 90*i, (animStep-1)*9, true, 20,0,9997);
            }
        }
        if(animStep>=12) {
            GameImages.addRectCommand((byte)1, MapView.cameraX, MapView.cameraY, screenWidth, screenHeight,true,20,0,9998);
            GameImages.addTextCommand((byte)4,"休息了一夜",MapView.cameraX+screenWidth/2,MapView.cameraY+screenHeight/2,33,0,16777215,9999);
            // the whole party is restored halfway through the fade
            if(animStep == 15) {
                for(int i = 0;i<game.party.length;i++) {
                    game.party[i].hp = game.party[i].maxHp;
                    game.party[i].mp = game.party[i].maxMp;
                }
            }
        }
        // animStep drives the rest sequence over 25 frames: steps 1-11 draw four 90-degree wedges
        // growing 9 degrees per step, steps 12-24 cover the screen with the caption, then the
        // state switches to 7.
        if(++animStep>=25) {
            changeState((byte)7);
        }
    }
    void drawForgetConfirm(int x, int y) {
        short ox = (short)((screenWidth-108)/2);
        short oy = (short)((screenHeight - 48)/2);
        drawFrame(x+ox, y+oy,108,48,true,7955016,1);
        GameImages.addTextCommand((byte)4,"是否要遗忘",x+ox+54,y+oy+14,33,0,16777215,2);
        GameImages.addTextCommand((byte)4,GameData.skillNames[game.party[game.partyOrder[game.currentMember]].skills[menuIndex][1]],x+ox+54,y+oy+34,33,0,16777215,2);
    }
    void drawDiscardConfirm(int x, int y) {
        short ox = (short)((screenWidth-108)/2);
        short oy = (short)((screenHeight - 48)/2);
        drawFrame(x+ox, y+oy,108,48,true,7955016,1);
        GameImages.addTextCommand((byte)4,"是否要丢弃",x+ox+54,y+oy+14,33,0,16777215,2);
        GameImages.addTextCommand((byte)4,GameData.equipNames[GearData.slots[equipIndex][1]][Math.min(GearData.slots[equipIndex][2]/10,5)] + (GearData.slots[equipIndex][4]> 0 ? "-改":""),x+ox+54,y+oy+34,33,0,GameData.rarityColors[GearData.slots[equipIndex][3]],2);

    }
    void drawHelpPrompt(int x, int y, int layer) {
        short ox = (short)((screenWidth-176)/2);
        drawFrame(x+ox,y, 176,24,true,7955016,layer);
        GameImages.addTextCommand((byte)4,"需要帮助吗？",x+screenWidth/2,y+12,33,0,16777215,layer);
        drawMenu(x,y,new String[]{"买进","卖出","离开"},true,menuCursor,layer);
    }
    void drawBuyViewMenu(int x, int y, int layer) {
        // The first entry turns red when money is below the price, matching the check in buyItem.
        drawMenu(x, y, new String[]{"买进","查看"}, game.money>=GearData.computeValue(cellLayout[quantityIndex],7), selectedIndex,layer);

    }
    void buyItem() {
        // The full-inventory check comes before the money check, so a full bag reports that even
        // when the player cannot afford the item.
        if(GearData.findFreeRow(GearData.slots) == GearData.slots.length) {
            showMessage("装备栏已满",1);
            changeState((byte)35);
        }
        else if(game.money < GearData.computeValue(cellLayout[quantityIndex],7)) {
            showMessage("您的金钱不够！",1);
            changeState((byte) 35);
        }
        else {
            // The shop row is passed to addRow directly; money is taken only after the row is
            // added.
            GearData.addRow(cellLayout[quantityIndex],GearData.slots);
            showMessage(new StringBuffer().append("买入一个").append(GameData.equipNames[cellLayout[quantityIndex][1]][Math.min(5,cellLayout[quantityIndex][2]/10)]).append(cellLayout[quantityIndex][4]>0?"-改":"").toString(),1);
            game.money-=GearData.computeValue(cellLayout[quantityIndex],7);
            changeState((byte)35);
        }
    }
    void drawSellViewMenu(int x, int y, int layer) {
        drawMenu(x,y,new String[]{"卖出","查看"},true,selectedIndex,layer);
    }
    void sellEquipment() {
        // The sell price is a quarter of computeValue with integer division, e.g. a value of 103
        // pays 25.
        game.money+=(GearData.computeValue(GearData.slots[equipIndex],7))/4;
        showMessage(new StringBuffer().append("卖出一个").append(GameData.equipNames[GearData.slots[equipIndex][1]][Math.min(5,GearData.slots[equipIndex][2]/10)]).append(GearData.slots[equipIndex][4]>0?"-改":"").toString(),1);
        // Rows after equipIndex shift up on removal, so the cursor moves back one to stay on a
        // valid row, and stays at 0 when it was already first.
        GearData.removeRow(equipIndex,GearData.slots);
        changeState((byte)37);
        equipIndex = (byte)(equipIndex == 0 ? 0 : equipIndex - 1);
    }
    void drawEquipList(int x, int y, int layer) {
        showTitle();
        short ox = (short)((screenWidth-176)/2);
        short oy = (short)((screenHeight - 164)/2);
        drawFrame(x+ox, y+oy,176,164,true,7955016,layer);
        drawFrame(x+4+ox,y+4+oy,168,24,false,2495744,layer);
        drawFrame(x+4+ox,y+30+oy,168,130,true,2495744,layer);

        // equipCount is the number of filled rows, taken as the index of the first free row, so
        // filled rows must stay packed at the front.
        equipCount = GearData.findFreeRow(GearData.slots);
        if(equipCount!=0) {
            // Five rows per page: the loop starts at the page holding equipIndex, e.g. index 7
            // draws rows 5-9, capped at equipCount.
            for(int i = equipIndex/5*5;i<Math.min(equipIndex/5*5+5,equipCount);i++) {

                GameImages.addByteRegionCommand(51,x+15+ox,y+37+(i%5)*25+oy,spriteFrames[GearData.slots[i][1]],20,(byte)0,layer);
                GameImages.addTextCommand((byte)4,GameData.equipNames[GearData.slots[i][1]][Math.min(5,GearData.slots[i][2]/10)] + (GearData.slots[i][4]>0?"-改":""),x+89+ox,y+45+(i%5)*25+oy,33,0,GameData.rarityColors[GearData.slots[i][3]],layer);
            }
            drawFrameBox(x+8+ox,y+33+(equipIndex%5)*25+oy,140,24,layer);
            drawProgressBar(x+158+ox,y+40+oy,110, equipIndex,equipCount-1,layer);
            GameImages.addTextCommand((byte)4,new StringBuffer().append("卖出价格：").append(GearData.computeValue(GearData.slots[equipIndex],7) / 4).toString(),x+88+ox,y+16+oy,33,0,16777215,layer);
        }
        else {
            GameImages.addTextCommand((byte)4,"装备栏空",x+88+ox,y+16+oy,33,0,12301493,2);
        }
        GameImages.addTextCommand((byte)4,"金钱：",ox+x+15,y+10+fontHeight/2,36,0,16777215,layer);
        GameImages.addNumberCommand(game.money,x+ox+150,y+13,GameData.byteRegions,137,1,layer);
        drawPageArrows(0,1);
    }



    void drawSkillList(int x, int y, int layer) {
        // The shop list is rebuilt every draw: twelve fixed ids, all at the party level with
        // rarity 0 and no upgrade flag.
        cellLayout = new byte[12][5];
        byte[] tmpSkills = {0,1,2,5,6,7,8,9,10,11,12,13};
        for(int i = 0;i < tmpSkills.length;i++) {
            cellLayout[i][0] = 1;
            cellLayout[i][1] = tmpSkills[i];
            cellLayout[i][2] = (byte)game.getLevel();
            cellLayout[i][3] = 0;
            cellLayout[i][4] = 0;
        }
        showTitle();
        short ox = (short)((screenWidth-176)/2);
        short oy = (short)((screenHeight - 164)/2);
        drawFrame(x+ox, y+oy,176,164,true,7955016,layer);
        drawFrame(x+4+ox,y+4+oy,168,24,false,2495744,layer);
        drawFrame(x+4+ox,y+30+oy,168,130,true,2495744,layer);
        for(int i = quantityIndex/5*5;i<Math.min(quantityIndex/5*5+5,12);i++) {

            GameImages.addByteRegionCommand(51,x+15+ox,y+37+(i%5)*25+oy,spriteFrames[cellLayout[i][1]],20,(byte)0,layer);
            // The name column is chosen by level tens capped at 5, e.g. level 37 picks column 3
            // and levels 50 and up pick column 5.
            GameImages.addTextCommand((byte)4,GameData.equipNames[cellLayout[i][1]][Math.min(5,cellLayout[i][2]/10)],x+89+ox,y+45+(i%5)*25+oy,33,0,GameData.rarityColors[cellLayout[i][3]],layer);
        }
        drawFrameBox(x+8+ox,y+33+(quantityIndex%5)*25+oy,140,24,layer);
        drawProgressBar(x+158+ox,y+40+oy,110, quantityIndex,11,layer);
        GameImages.addTextCommand((byte)4,new StringBuffer().append("价格：").append(GearData.computeValue(cellLayout[quantityIndex],7)).toString(),x+88+ox,y+16+oy,33,0,16777215,layer);
        GameImages.addTextCommand((byte)4,"金钱：",ox+x+15,y+10+fontHeight/2,36,0,16777215,layer);
        GameImages.addNumberCommand(game.money,x+ox+150,y+13,GameData.byteRegions,137,1,layer);
        drawPageArrows(0,1);
    }
    void initShopGoods() {
        cellFlags = new byte[9][3];
        cellFlags[0][0] = 1;
        // The first two goods scale with level in steps of 20, capped at tier 2, e.g. level 45
        // gives ids 2 and 5; the rest use ids 9 to 15.
        cellFlags[0][1] = (byte)Math.min(game.getLevel()/20,2);
        cellFlags[0][2] = 1;
        cellFlags[1][0] = 1;
        cellFlags[1][1] = (byte)(Math.min(game.getLevel()/20,2)+3);
        cellFlags[1][2] = 1;
        for(int i = 2;i< cellFlags.length;i++) {
            cellFlags[i][0] = 1;
            cellFlags[i][1] = (byte)(i+7);
            cellFlags[i][2] = 1;
        }

    }
    void sellStack() {
        // Money is added before the zero check; with buyQuantity 0 this adds nothing. The unit
        // price is divided by 4 before multiplying, so 10 per item sells 3 for 6, not 7.
        game.money+=(GameData.itemPrices[2][GearData.table35[columnCursor][1]])/4*buyQuantity;
        if(buyQuantity!=0) {
            showMessage(new StringBuffer().append("卖出了").append(buyQuantity).append(GameData.itemNames[GearData.table35[columnCursor][1]]).toString(),1);
            GearData.table35[columnCursor][2]-=buyQuantity;
            // An emptied stack is removed and the cursor steps back so it still points at a valid
            // row.
            if(GearData.table35[columnCursor][2] == 0) {
                GearData.removeRow(columnCursor,GearData.table35);
                columnCursor = (byte)(columnCursor == 0 ? 0 : columnCursor - 1);
            }
        }
        changeState((byte)42);
    }
    void drawSellQuantity(int x, int y) {
        short ox = (short)((screenWidth-168)/2);
        short oy = (short)((screenHeight -68)/2);
        drawFrame(x+ox, y+oy,168,68,true,7955016,12);
        // itemIndex is the largest quantity offered, the stack size capped at 99.
        itemIndex = (byte)Math.min(GearData.table35[columnCursor][2],99);
        GameImages.addTextCommand((byte)4,"请选择卖出的数量",x+ox+88,y+oy+14,33,0,16777215,12);
        GameImages.addTextCommand((byte)4,"卖出价格",x+ox+58,y+oy+34,33,0,16777215,12);
        GameImages.addNumberCommand(GameData.itemPrices[2][GearData.table35[columnCursor][1]]/4*buyQuantity,x+ox+144,y+oy+37,GameData.byteRegions,137,1,12);
        GameImages.addTextCommand((byte)4,new StringBuffer().append("<").append(buyQuantity).append(">").toString(),x+ox+88,y+oy+54,33,0,16777215,12);
    }
    void drawSellList(int x, int y, int layer) {
        showTitle();
        short ox = (short)((screenWidth-176)/2);
        short oy = (short)((screenHeight - 165)/2);
        drawFrame(x+ox, y+oy,176,165,true,7955016,1);
        drawFrame(x+4+ox,y+4+oy,168,24,true,2495744,1);
        drawFrame(x+4+ox,y+30+oy,168,105,true,2495744,1);
        columnCount = GearData.findFreeRow(GearData.table35);
        if(columnCount!=0) {
            // The sell list pages by four rows, e.g. cursor 6 shows rows 4-7.
            for(int i = columnCursor/4*4;i<Math.min(columnCursor/4*4+4,columnCount);i++) {

                GameImages.addByteRegionCommand(65,x+15+ox,y+37+(i%4)*25+oy,tileFrames[clampIndex(GearData.table35[i][1])],20,(byte)0,2);
                GameImages.addTextCommand((byte)4,GameData.itemNames[GearData.table35[i][1]],x+84+ox,y+45+(i%4)*25+oy,33,0,16777215,2);
                GameImages.addNumberCommand(GearData.table35[i][2],x+144+ox,y+49+(i%4)*25+oy,GameData.byteRegions,137,1,2);
            }
            GameImages.addTextCommand((byte)4,new StringBuffer().append("卖出价格：").append(GameData.itemPrices[2][GearData.table35[columnCursor][1]]/4).toString(),x+88+ox,y+16+oy,33,0,16777215,2);
            drawFrameBox(x+8+ox,y+33+(columnCursor%4)*25+oy,144,24,2);
            drawProgressBar(x+158+ox,y+40+oy,85, columnCursor,columnCount-1,2);
            drawScrollingText(x + 8+ox,y+150+oy,8,3,GameData.itemDescriptions[GearData.table35[columnCursor][1]]);
        }
        else {
            GameImages.addTextCommand((byte)4,"道具栏空",x+88+ox,y+16+oy,33,0,12301493,2);
        }
        GameImages.addTextCommand((byte)4,"金钱：",ox+x+15,y+10+fontHeight/2,36,0,16777215,layer);
        GameImages.addNumberCommand(game.money,x+ox+150,y+13,GameData.byteRegions,137,1,layer);
        drawPageArrows(0,1);
    }

}
