import javax.microedition.lcdui.Canvas;

/**
 * Game canvas that draws the equipment, treasure, item and skill menus
 */
public final class GameCanvas extends Canvas {

	// 屏幕尺寸
	public static int SCREEN_WIDTH = 240;
	public static int SCREEN_HEIGHT = 320;

	protected static final byte mapScreen = 3;

	protected static final byte SCRIPT_ID = 18;

	protected static final byte menuScreen = 21;
	
	protected static final byte SAVE_CONFIRM_SCREEN = 48;

	/** Game instance */
	Game game;

	// 装备栏光标
	byte equipIndex;

	// 装备数量
	byte equipCount;

	// 当前选中项是否可用
	static boolean canUse;

	// 宝物栏光标
	byte itemCursor;

	// 宝物数量
	byte itemCount;

	// 道具栏光标
	byte columnCursor;

	// 道具数量
	byte columnCount;

	// 道具不可用的原因
	String text;

	// 技能栏光标
	byte menuIndex;

	byte cursor;
    
	byte countdown;

	byte buyQuantity;

	/**
	 * 给当前角色装备选中的装备
	 */
	void equipItem() {
		byte type = findItemType(game.actors[Game.partyOrder[Game.currentIndex]],
				Inventory.equipmentBag[equipIndex]);
		if (type != -1) {

			Inventory.equip(game.actors[Game.partyOrder[Game.currentIndex]].equipment,
					Inventory.equipmentBag, type, equipIndex);
			// Column 0 holds the quantity. When equipping empties the row, it is removed and the
			// cursor moves up one so it does not point past the end.
			if (Inventory.equipmentBag[equipIndex][0] == 0) {
				Inventory.removeRow(equipIndex,
						Inventory.equipmentBag);
				equipIndex = (byte) (equipIndex == 0 ? 0
						: equipIndex - 1);
			}
			game.actors[Game.partyOrder[Game.currentIndex]].updateStats();
			playEffect((byte) 26);

			byte[] equip = game.actors[Game.partyOrder[Game.currentIndex]].equipment[type];
			// Names are looked up by column 1 and by the level in column 2 divided by 10, capped
			// at 5. For example, level 37 gives name variant 3 and level 60 or more gives variant
			// 5. A positive column 4 adds the gem suffix.
			showMessage(game.actors[Game.partyOrder[Game.currentIndex]].name + "装备上了" + Constants.equipNames[equip[1]][Math.min((equip[2]/10),5)] + (equip[4] > 0? "-改" : ""),1);

		}
	}

	/**
	 * 比较装备参数
	 */
	byte compareValues(byte[] equip1, byte[] equip2, int index) {
		// Returns 0 when the first value is larger, 1 when it is smaller and 2 when they are
		// equal. The result indexes the three arrow sprites.
		if (Inventory.statValue(equip1, index)
				- Inventory.statValue(equip2, index) > 0) {
			return 0;
		} else if (Inventory.statValue(equip1, index)
				- Inventory.statValue(equip2, index) < 0) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * 装备菜单绘制
	 */
	void drawEquipMenu(int offsetX, int offsetY, Actor actor) {
		showTitle();
		short width = (short) ((SCREEN_WIDTH - 176) / 2);
		short height = (short) ((SCREEN_HEIGHT - 164) / 2);
		drawFrame(offsetX + width, offsetY + height, 176, 164, true, 7955016, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				2495744, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 130, true,
				2495744, 1);
		// 计算装备总数量
		equipCount = Inventory.countRows(Inventory.equipmentBag);
		if (equipCount != 0) {
			// 绘制菜单的可用行
			for (int i = equipIndex / 5 * 5; i < Math.min(equipIndex / 5 * 5 + 5, equipCount); i++) {

				RenderQueue.addByteRegionCommand(
						51, offsetX + width + 15, offsetY + height
								+ 37 + i % 5 * 25,
						spriteFrames[Inventory.equipmentBag[i][1]], 20, (byte) 0, 2);
				RenderQueue.addTextCommandRepeated(
						(byte) 4,
						Constants.equipNames[Inventory.equipmentBag[i][1]][Math
								.min(5, Inventory.equipmentBag[i][2] / 10)]
								+ (Inventory.equipmentBag[i][4] > 0 ? "-改" : ""),
						offsetX + width + 89, offsetY + height
								+ 45 + i % 5 * 25, 33, 0,
						Constants.rarityColors[Inventory.equipmentBag[i][3]], 2);

			}
			drawFrameBox(offsetX + width + 8, offsetY + height + 33
					+ equipIndex % 5 * 25, 140, 24, 2);
			drawProgressBar(offsetX + width + 158, offsetY +
					height + 40, 110,equipIndex, equipCount - 1, 2);
			// 绘制对比矩阵
			if (findItemType(actor,
					Inventory.equipmentBag[equipIndex]) != -1) {
				byte[][] arrows = {{0,0,10,11},{10,0,10,11},{20,0,10,11}};
				// 逐项属性的对比箭头
                for (int i =0; i < 5; i++) {
                	int type = 0;
                	// Display column i shows stat index 0,4,3,2,1 in that order, so the arrows
                	// follow the icon order from tileRegions rather than the stat order.
                	switch(i){
                	case 0:
                		type = 0;
                		break;
                	case 1:
                		type = 4;
                		break;
                	case 2:
                		type = 3;
                		break;
                	case 3:
                		type = 2;
                		break;
                	case 4:
                		type = 1;
                		break;
                	default:
                		break;
                	}
                	RenderQueue.addByteRegionCommand(
    						118, offsetX + width + 15 + i*30, offsetY + height + 22, Constants.tileRegions[i],
    								36, (byte) 0, 2);
                	RenderQueue.addByteRegionCommand(
    						5, offsetX + width + 31 + i*30, offsetY + height + 21, arrows[compareValues(Inventory.equipmentBag[equipIndex],
    								actor.equipment[findItemType(actor, Inventory.equipmentBag[equipIndex])], type)],
    								36, (byte) 0, 2);
				}
			} else {
				RenderQueue.addTextCommandRepeated((byte) 4, "不能装备",
						offsetX + width + 88, offsetY +
								height + 16, 33, 0, 16711680, 2);
			}
			// This is evaluated on every draw, so canUse always reflects the equipment row under
			// the cursor.
			canUse = findItemType(actor, Inventory.equipmentBag[equipIndex]) != -1
					? true
					: false;
		} else {

			RenderQueue.addTextCommandRepeated((byte) 4, "装备栏空",
					offsetX + width + 88, offsetY + height + 16, 33, 0, 12301493,
					2);
		}
		drawPageArrows(0, 1);

	}

	/**
	 * 交换和清空宝物栏
	 */
	void swapTreasure(int index) {
		// The equipped treasure and the selected bag row trade places. If nothing was equipped,
		// the bag row receives the zero marker and is then removed.
		byte[] temp = new byte[2];
		temp[0] = Game.equippedTreasure[0];
		temp[1] = Game.equippedTreasure[1];
		Game.equippedTreasure[0] = Inventory.pairs[index][0];
		Game.equippedTreasure[1] = Inventory.pairs[index][1];
		Inventory.pairs[index][0] = temp[0];
		Inventory.pairs[index][1] = temp[1];
		if (Inventory.pairs[index][0] == 0) {
			Inventory.removeRow(index, Inventory.pairs);
			itemCursor = (byte) (itemCursor == 0 ? 0
					: itemCursor - 1);
		}
	}

	/**
	 * 宝物菜单绘制
	 */
	void drawTreasureMenu(int offsetX, int offsetY) {
		showTitle();
		short width = (short) ((SCREEN_WIDTH - 176) / 2);
		short height = (short) ((SCREEN_HEIGHT - 190) / 2);
		drawFrame(offsetX + width, offsetY + height, 176, 190, true, 7955016, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				2495744, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 130, true,
				2495744, 1);
		// 计算宝物总数量
		itemCount = Inventory.countRows(Inventory.pairs);

		String equipTypeName = (Game.equippedTreasure[0] != 0
				? Constants.flagNames[Game.equippedTreasure[1]]
						: "没有装备宝物");
		RenderQueue.addTextCommandRepeated((byte) 4, equipTypeName,
				offsetX + width + 88, offsetY + height + 16, 33, 0,
				(Game.equippedTreasure[0] != 0
						? Constants.flagColors[Game.equippedTreasure[1]]
								: 12301493), 2);

		if (itemCount != 0) {
			for (int i = itemCursor / 5 * 5; i < Math.min(itemCursor / 5 * 5 + 5, itemCount); i++) {

				RenderQueue.addTextCommandRepeated(
						(byte) 4, Constants.flagNames[Inventory.pairs[i][1]],
						offsetX + width + 88, offsetY + height
								+ 45 + i % 5 * 25, 33, 0, Constants.flagColors[Inventory.
						pairs[i][1]], 2);

			}
			drawFrameBox(offsetX + width + 8, offsetY + height + 33
					+ itemCursor % 5 * 25, 144, 24, 2);
            drawProgressBar(offsetX + width + 158,offsetY + height + 40, 110,itemCursor, itemCount - 1, 2);
            
			// This reads the row under the cursor, which is valid only because itemCount is
			// non-zero on this branch.
			drawFrameBox(offsetX + width + 8, offsetY + height
					+ 175, 8, 3, Constants.battleBonuses[Inventory.pairs[itemCursor][1]]);
		} else {
			RenderQueue.addTextCommandRepeated((byte) 4, "空宝物栏",
					offsetX + width + 88, offsetY + height + 45, 33, 0,
					12301493, 2);
		}
		drawPageArrows(0, 1);
	}

	/**
	 * 道具菜单绘制
	 */
	void drawItemMenu(int offsetX, int offsetY, Actor actor) {
		showTitle();
		short width = (short) ((SCREEN_WIDTH - 176) / 2);
		short height = (short) ((SCREEN_HEIGHT - 190) / 2);
		drawFrame(offsetX + width, offsetY + height, 176, 190, true, 7955016, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				2495744, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 130, true,
				2495744, 1);
		columnCount = Inventory.countRows(Inventory.additionalData);
		if (columnCount != 0) {
			for (int i = columnCursor / 5 * 5; i < Math.min(columnCursor / 5 * 5 + 5, columnCount); i++) {
				RenderQueue.addByteRegionCommand(
						65, offsetX + width + 15, offsetY + height
								+ 37 + i % 5 * 25,
						tileFrames[checkUsableIndex(Inventory.additionalData[i][1])], 20, (byte) 0, 2);
				RenderQueue.addTextCommandRepeated((byte) 4,
						Constants.itemNames[Inventory.additionalData[i][1]],
						offsetX + width + 84, offsetY + height
						+ 45 + i % 5 * 25, 33, 0, 16777215, 2);
				RenderQueue.addIntRegionCommand(Inventory.additionalData[i][2],
						offsetX + width + 144,
						offsetY + height + 49 + i % 5 * 25, Constants.byteRegions,
						137, 1, 2);

			}
			// Usability is recomputed each frame for the highlighted item, which also refreshes
			// the reason shown in the title bar.
			checkUsable(actor, Inventory.additionalData[columnCursor]);
			RenderQueue.addTextCommandRepeated((byte) 4, text,
					offsetX + width + 88, offsetY + height + 16, 33, 0, 16711680,
					2);
			drawFrameBox(offsetX + width + 8, offsetY + height + 33
					+ columnCursor % 5 * 25, 144, 24, 2);
			drawProgressBar(offsetX + width + 158,
					offsetY + height + 40, 110, columnCursor, columnCount - 1, 2);
			drawFrameBox(offsetX + width + 8, offsetY + height
					+ 175, 8, 3, Constants.itemDescriptions[Inventory.additionalData[columnCursor][1]]);
		} else {
			RenderQueue.addTextCommandRepeated((byte) 4,
					"道具栏空", offsetX + width + 88,
					offsetY + height + 16, 33, 0, 12301493, 2);
		}
		drawPageArrows(0, 1);
	}

	/**
	 * 当前角色使用选中的道具
	 */
	void useItem() {
		Actor actor = game.actors[Game.partyOrder[Game.currentIndex]];
		// canUse is a shared static flag written by checkUsable, drawEquipMenu and drawSkillSlots.
		// This method relies on the item menu having been drawn most recently.
		if (canUse) {
			// 恢复类道具
			if (Inventory.additionalData[columnCursor][1] <= 7) {
				actor.hp = (short) Math.min(
						Constants.itemValues[0][Inventory.additionalData[columnCursor][1]]
								+ actor.hp, 
						actor.maxHp);
				actor.mp = (short) Math.min(
						Constants.itemValues[1][Inventory.additionalData[columnCursor][1]]
								+ actor.mp, 
						actor.maxMp);
				showMessage(actor.name
						+ "使用了"
						+ Constants.itemNames[Inventory.additionalData[columnCursor][1]],1);
			// 技能书
			} else if (Inventory.additionalData[columnCursor][1] >= 9
					&& Inventory.additionalData[columnCursor][1] <= 15) {
				// Skill books 9-15 each teach the skill at index (id - 9) * 4, for example id 11
				// teaches skill 8. The new row starts with level 0 and proficiency 0.
				Inventory.addRow((new byte[]{1, (byte) ((Inventory.additionalData[columnCursor][1] - 9) * 4), 0, 0}), actor.skills);
				showMessage(actor.name + "学会了" + Constants.skillNames[(Inventory.additionalData[columnCursor][1] - 9) * 4],1);
			// 可能失败的宝石镶嵌，失败时装备降级且不可再镶嵌
			} else if(Inventory.additionalData[columnCursor][1] >= 16
					&& Inventory.additionalData[columnCursor][1] <= 23){
				// Socket-once gems (ids 16-23) succeed when the roll is below 45, so about 45 of
				// every 100 attempts take the gem. Each pair of ids maps to one equipment slot:
				// 16-17 slot 0, 18-19 slot 1, 20-21 slot 2, 22-23 slot 3.
				if((byte) this.game.random(100) < 45){
					// The stored gem marker is id minus 15, so it runs 1..8 and is always
					// positive, which is what checkUsable reads as "already has a gem".
					actor.equipment[(Inventory.additionalData[columnCursor][1] - 16) / 2][4] = (byte)(Inventory.additionalData[columnCursor][1] - 15);
					showMessage("镶嵌成功！",1);
				}else{
					showMessage("镶嵌失败！",1);
					// On failure the value in column 3 drops by one but never goes below 0, and
					// column 4 becomes -1, which checkUsable treats as "cannot be socketed" from
					// then on.
					actor.equipment[(Inventory.additionalData[columnCursor][1] - 16) / 2][3] = (byte)Math.max(0, actor.equipment[(Inventory.additionalData[columnCursor][1] - 16) / 2][3] - 1);
					actor.equipment[(Inventory.additionalData[columnCursor][1] - 16) / 2][4] = -1;
				}
			// 必定成功的宝石镶嵌
			} else if(Inventory.additionalData[columnCursor][1] >= 24
					&& Inventory.additionalData[columnCursor][1] <= 31){
				// Guaranteed gems (ids 24-31) use the same slot pairing and also store markers
				// 1..8 (id minus 23), so both gem families share one marker range.
				actor.equipment[(Inventory.additionalData[columnCursor][1] - 24) / 2][4] = (byte)(Inventory.additionalData[columnCursor][1] - 23);
				showMessage("镶嵌成功！",1);
			}
			// The item is consumed only after its effect has run, and only when canUse was set by
			// checkUsable for this same cursor position.
			Inventory.additionalData[columnCursor][2]--;
			if (Inventory.additionalData[columnCursor][2] == 0) {
				Inventory.removeRow(columnCursor,
						Inventory.additionalData);
				// After the row is removed, the cursor steps back one place so it stays inside the
				// list when the last entry is used up. At 0 it stays at 0.
				columnCursor = (byte) (columnCursor == 0 ? 0
						: columnCursor - 1);
			}
			actor.updateStats();

		}
	}

	/**
	 * 判断道具能否对角色使用，不能时记录原因
	 */
	void checkUsable(Actor actor, byte[] item) {
		// The reason text and the flag are reset first, so an id with no matching case (such as 8
		// or anything above 31) leaves the item unusable with an empty reason.
		text = "";
		canUse = false;
		switch (item[1]) {
		case 0:
		case 1:
		case 2:
			if (actor.hp < actor.maxHp) {
				canUse = true;
			} else {
				text = "体力值已满";
			}
			break;
		case 3:
		case 4:
		case 5:
			if (actor.mp < actor.maxMp) {
				canUse = true;
			} else {

				text = "技能值已满";
			}
			break;
		case 6:
		case 7:
			// Mixed restoratives 6 and 7 are refused only when both hp and mp are already full.
			if (actor.mp >= actor.maxMp && actor.hp >= actor.maxHp) {
				text = "状态值已满";
			} else {

				canUse = true;
			}
			break;
		case 9:
		case 10:
		case 11:
		case 12: 
		case 15:
			if (actor.type == 2) {
				// The skill list counts as full when every row is occupied, so a book can only be
				// used while at least one empty row remains.
				if (Inventory.countRows(actor.skills) != actor.skills.length) {
					canUse = true;
				} else {
					text = "技能栏已满";
				}
			} else {
				text = "武将类型不合适";
			}
			break;
		case 13:
			if (actor.type == 0) {
				if (Inventory.countRows(actor.skills) != actor.skills.length) {
					canUse = true;
				} else {
					text = "技能栏已满";
				}
			} else {
				text = "武将类型不合适";
			}
			break;
		case 14:
			if (actor.type == 1) {
				if (Inventory.countRows(actor.skills) != actor.skills.length) {
					canUse = true;
				} else {
					text = "技能栏已满";
				}
			} else {
				text = "武将类型不合适";
			}
			break;
		case 16:
		case 17:
		case 24:
		case 25:
			if (actor.equipment[0][0] == 0) {
				text = "没有装备武器";
			} else if (actor.equipment[0][4] > 0) {
				text = "武器上已有宝石";
			} else if (actor.equipment[0][4] == -1) {
				text = "武器不可镶嵌";
			} else {
				canUse = true;
			}			
			break;
		case 18:
		case 19:
		case 26:
		case 27:
			if (actor.equipment[1][0] == 0) {
				text = "没有装备铠甲";
			} else if (actor.equipment[1][4] > 0) {
				text = "铠甲上已有宝石";
			} else if (actor.equipment[1][4] == -1) {
				text = "铠甲不可镶嵌";
			} else {
				canUse = true;
			}			
			break;
		case 20:
		case 21:
		case 28:
		case 29:
			if (actor.equipment[2][0] == 0) {
				text = "没有装备头盔";
			} else if (actor.equipment[2][4] > 0) {
				text = "头盔上已有宝石";
			} else if (actor.equipment[2][4] == -1) {
				text = "头盔不可镶嵌";
			} else {
				canUse = true;
			}			
			break;
		case 22:
		case 23:
		case 30:
		case 31:
			if (actor.equipment[3][0] == 0) {
				text = "没有装备靴子";
			} else if (actor.equipment[3][4] > 0) {
				text = "靴子上已有宝石";
			} else if (actor.equipment[3][4] == -1) {
				text = "靴子不可镶嵌";
			} else {
				canUse = true;
			}			
			break;
		}
	}

	/**
	 * 技能菜单绘制
	 */
	void drawSkillSlots(Actor actor, int offsetX, int offsetY, int screenType) {
		short width = (short) ((SCREEN_WIDTH - 176) / 2);
		short height = (short) ((SCREEN_HEIGHT - 164) / 2);
		drawFrame(offsetX + width, offsetY + height + 4, 176, 164, true,
				7955016, screenType);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				7955016, screenType);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 108, false,
				0, screenType);
        for(int i = 0;i < actor.skills.length;i++){
        	// Skill slots are laid out in two columns of 34-pixel rows: even indices on the left,
        	// odd indices on the right.
        	drawFrame(offsetX + width + (i % 2 == 0?14:94), offsetY + height + 36 + (i / 2) * 34, 68, 28, true,
    				2495744, screenType);
        	if(actor.skills[i][0] != 0){
        		RenderQueue.addTextCommandRepeated(
    					(byte) 4, Constants.skillNames[actor.skills[i][1]],
    					offsetX + width + (i % 2 == 0?48:128), offsetY + height
    							+ 50 + i/2 * 34, 33, 0, 16777215, screenType);
        	}else{
        		RenderQueue.addTextCommandRepeated(
    					(byte) 4, "空",
    					offsetX + width + (i % 2 == 0?48:128), offsetY + height
    							+ 50 + i/2 * 34, 33, 0, 12301493, screenType);
        	}
        }
        // menuIndex must be a valid index into actor.skills. Empty rows show no proficiency and no
        // description.
        if(actor.skills[menuIndex][0] != 0){
        	// 熟练度达到要求时可进阶，要求为-1表示已到顶
        	if(actor.skills[menuIndex][2] == 0 && actor.skills[menuIndex][3] >= Constants.skillData[actor.skills[menuIndex][1]][9]){
            	actor.skills[menuIndex][2] = 1;
            }
            // A threshold of -1 marks a skill with no next stage, so it is forced to state 2 even
            // if it had become ready.
            if(Constants.skillData[actor.skills[menuIndex][1]][9] == -1){
            	actor.skills[menuIndex][2] = 2;
            }
            String text = "";
            int color = 0;
            switch(actor.skills[menuIndex][2]){
            case 0:
            	// The percentage is proficiency times 100 divided by the threshold. For example,
            	// 30 out of a threshold of 120 shows "25%". Case 0 is reached only when the
            	// threshold is not -1.
            	text = (actor.skills[menuIndex][3] * 100) / Constants.skillData[actor.skills[menuIndex][1]][9] + "%";
            	color = 16777215;
            	canUse = false;
            	break;
            case 1:
            	text = "可以进阶";
            	color = 3264805;
            	canUse = true;
            	break;
            case 2:
            	text = "已满";
            	color = 16307739;
            	canUse = false;
            	break;
            }
            RenderQueue.addTextCommandRepeated((byte) 4,
					"熟练度："+text, offsetX + width + 88, offsetY + height + 16,
					33, 0, color, screenType);
            drawFrameBox(offsetX + width + 8, offsetY + height
					+ 151, 8, 3, Constants.skillDescriptions[actor.skills[menuIndex][1]]);
        }
		drawFrameBox(offsetX + width +
				(menuIndex % 2 == 0? 12: 92), offsetY + height + 34 +
				(menuIndex / 2) * 34, 72, 32, 2);

		drawPageArrows(0, 1);
	}

}
