import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The world: the party, the map and its people, the story events, the battle and the state that
 * the save keeps. GameCanvas creates it once and draws and keys it screen by screen.
 */
public final class Game {

	/** At most this many rewards come out of one chest or battle. */
	static final int dropLimit = 3;

	static Random random = new Random();

	// 队伍：出场顺序、人数与当前选中的队员
	static byte[] partyOrder = {0, 1, 2};
	static byte slotCount = 3;
	static byte cursorIndex;

	// 装备的宝物 {有无, 编号}
	static byte[] equippedTreasure = new byte[2];

	// 当前地图的人物表 {x, y, 类型, 方向, 对话, 标志, 命令, 随机走动}
	static short[][] values = new short[0][];

	// 载入地图后主角的位置与朝向
	static int posX, posY, posDir;

	// 战斗结束后的结果列表
	static String[] battleResults;

	// 对话读完后回到标题画面
	static boolean pendingReturn;

	// 战斗中的敌人
	static Actor[] enemies;

	// 特效 {x, y, 种类, 翻转, 帧}
	static int[][] effects = new int[16][];

	GameCanvas canvas;
	MapView screen;
	TriggerFlags triggers;
	GearData gear;

	Actor[] actors;
	Actor[] sprites = new Actor[0];

	byte stage;
	byte previousStage;
	byte[] enemyTypes;
	int levelCap;
	int battleBackground;

	int money;
	short originX, originY;
	short encounterSteps;
	int stepsWalked;

	// 存档用的队伍数据：装备的宝物、每人的 {种类, 武将, 等级, 标志, 体力, 技能值, 经验}、装备和技能
	byte[] itemCounts = new byte[2];
	short[][] stats = new short[3][7];
	byte[][][] equipGrid = new byte[3][4][5];
	byte[][][] skillGrid = new byte[3][6][4];

	// 敌人的经验与金钱倍数
	int expFactor = 1;
	int goldFactor = 3;

	boolean busy;
	byte pendingCommand = -1;
	boolean paused;
	boolean dirty;
	boolean triggered;
	int cooldown;
	boolean storyEnded;
	boolean sceneReady;
	boolean menuHidden;
	boolean needsRedraw;
	boolean needsRefresh;
	boolean redrawNeeded;
	int tileFrame;
	int loadProgress;

	int facedPerson;
	int facedChest;
	int cursorX = -1, cursorY;

	// 下一张要载入的地图
	byte nextStage;

	byte[][] pendingDrops;

	public Game() {
		canvas = GameCanvas.instance;
		screen = new MapView(this, GameCanvas.screenWidth, GameCanvas.screenHeight);
		triggers = new TriggerFlags(this);
		gear = new GearData(this);
		OrderClient.game = this;
		actors = new Actor[3];
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor(this);
		}
		GameCanvas.loadTextResource("dialog.dat");
	}

	/** Returns a number from 0 to n, both included. */
	public int randomInt(int n) {
		return random.nextInt(n + 1);
	}

	Actor leader() {
		return actors[partyOrder[0]];
	}

	// ===================================================== 开始新游戏 =====================================================

	/**
	 * A fresh party at level 1 with full hit and skill points, each hero knowing the first skill of
	 * his type; starting money, empty bags, closed chests, no story flags, stage 0.
	 */
	public void restart() {
		// 新游戏会删除以前的存档
		canvas.deleteSave();
		canvas.hasSave = false;
		for (int i = 0; i < actors.length; i++) {
			actors[i].equipment = new byte[4][5];
			actors[i].skills = new byte[6][4];
			actors[i].loadState(new short[]{0, (short) i, 1, 0, 999, 999, 0});
			actors[i].skills[0] = new byte[]{1, firstSkills[actors[i].weaponType], 0, 0};
		}
		partyOrder = new byte[]{0, 1, 2};
		slotCount = 3;
		cursorIndex = 0;
		money = 500;
		clear(GearData.slots);
		clear(GearData.itemBag);
		clear(GearData.treasureBag);
		equippedTreasure = new byte[2];
		for (int i = 0; i < TriggerFlags.flags.length; i++) {
			TriggerFlags.flags[i] = 0;
		}
		for (int i = 0; i < GameData.positions.length; i++) {
			for (int j = 0; j < GameData.positions[i].length; j++) {
				GameData.positions[i][j][2] = 0;
			}
		}
		busy = false;
		pendingCommand = -1;
		storyEnded = false;
		battleResults = null;
		pendingDrops = null;
		stage = 0;
		previousStage = 0;
		nextStage = (byte) startPoint[0];
		posX = startPoint[1];
		posY = startPoint[2];
		posDir = startPoint[3];
		stepsWalked = 0;
		encounterSteps = (short) (60 + randomInt(90));
	}

	// The first skill of each hero type: brave (0) 断筋, agile (1) 流血, wise (2) 业火.
	static final byte[] firstSkills = {16, 20, 0};

	static void clear(byte[][] table) {
		for (int i = 0; i < table.length; i++) {
			for (int j = 0; j < table[i].length; j++) {
				table[i][j] = 0;
			}
		}
	}

	// ===================================================== 载入地图 =====================================================

	/**
	 * One step of screen 1's loading, 0 to 40: the party taken from the save when continuing, the
	 * map, its people, then the party placed at (posX, posY). True when the map is ready.
	 */
	public boolean loadStep() {
		switch (loadProgress) {
			case 0:
				sceneReady = false;
				if (dirty && canvas.recordLoaded) {
					restoreParty();
				}
				dirty = false;
				break;
			case 10:
				previousStage = stage;
				stage = nextStage;
				screen.loadMap(stage);
				break;
			case 20:
				values = new short[peopleTables[stage].length][];
				sprites = new Actor[values.length];
				for (int i = 0; i < values.length; i++) {
					values[i] = new short[8];
					System.arraycopy(peopleTables[stage][i], 0, values[i], 0, 8);
					sprites[i] = new Actor(this);
					sprites[i].initWithName(values[i], peopleNames[stage][i]);
				}
				break;
			case 30:
				for (int i = 0; i < slotCount; i++) {
					actors[partyOrder[i]].spawn();
				}
				cursorX = -1;
				break;
		}
		if (loadProgress >= 40) {
			loadProgress = 0;
			sceneReady = true;
			MapView.setCamera(screen.clampCameraX(leader().timer + 8), screen.clampCameraY(leader().frame - 4));
			if (GameCanvas.soundOn) {
				SoundPlayer.play(0);
			}
			return true;
		}
		loadProgress += 5;
		return false;
	}

	/** The party as loadGame read it: worn pieces and skills first, since loadState recalculates. */
	void restoreParty() {
		canvas.recordLoaded = false;
		for (int i = 0; i < actors.length; i++) {
			for (int j = 0; j < 4; j++) {
				System.arraycopy(equipGrid[i][j], 0, actors[i].equipment[j], 0, 5);
			}
			for (int j = 0; j < 6; j++) {
				System.arraycopy(skillGrid[i][j], 0, actors[i].skills[j], 0, 4);
			}
			actors[i].loadState(stats[i]);
		}
		equippedTreasure[0] = itemCounts[0];
		equippedTreasure[1] = itemCounts[1];
		storyEnded = false;
		nextStage = stage;
		posX = originX;
		posY = originY;
		posDir = 1;
	}

	// ===================================================== 地图 =====================================================

	/** One frame of map play: the figures, the story flags and events, the exits and encounters. */
	public void update() {
		stepActors();
		stepEffects();
		triggers.updateStage();
		if (GameCanvas.currentScreen != 7) {
			return;
		}
		if (busy && pendingCommand >= 0) {
			runEvent();
			return;
		}
		if (storyEnded) {
			GameCanvas.setScreen((byte) 15);
			return;
		}
		Actor hero = leader();
		short[][] ways = exits[stage];
		for (int i = 0; i < ways.length; i++) {
			if (GameImages.overlaps(ways[i][0], ways[i][1], ways[i][2], ways[i][3], hero.timer, hero.frame, 16, 8)) {
				hero.setAction((byte) 0);
				nextStage = (byte) ways[i][4];
				posX = ways[i][5];
				posY = ways[i][6];
				posDir = ways[i][7];
				// 第二部分的地图要开通游戏后才能进入
				GameCanvas.setScreen(nextStage >= 12 && GameCanvas.lastSave != 1 ? (byte) 51 : (byte) 15);
				return;
			}
		}
		if (hero.kind == 1 && enemyTypes != null && !hasTreasure((byte) 7) && ++stepsWalked >= encounterSteps) {
			encounter();
		}
	}

	/** A battle on this map through the transition (17); the party comes back where it stands. */
	void encounter() {
		Actor hero = leader();
		stepsWalked = 0;
		encounterSteps = (short) (60 + randomInt(90));
		hero.setAction((byte) 0);
		nextStage = stage;
		posX = hero.timer;
		posY = hero.frame;
		posDir = hero.facing;
		GameCanvas.setScreen((byte) 17);
	}

	/**
	 * A story event: its page of the text, over the battle against the story's foe when the event
	 * ends in a fight; event 35 ends the story.
	 */
	void runEvent() {
		byte command = pendingCommand;
		pendingCommand = -1;
		busy = false;
		if (command == 35) {
			storyEnded = true;
		}
		if (foeOf(command) > 0) {
			storyPage = command;
			encounter();
			return;
		}
		showMessage(command, screen.mapName, false);
	}

	/** The foe of a story event that ends in a fight (enemy type 13, 14 or 15), else 0. */
	static byte foeOf(int event) {
		switch (event) {
			case 9:
			case 14:
				return 13;
			case 20:
			case 26:
				return 14;
			case 29:
			case 33:
				return 15;
		}
		return 0;
	}

	/** Moves the people and the leader one tick, and the camera after the leader. */
	public void stepActors() {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].start();
		}
		Actor hero = leader();
		hero.start();
		screen.moveCameraTo(hero.timer + 8, hero.frame - 4);
	}

	public void paintScene(Graphics g) {
		screen.paint(g);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].stop();
		}
		leader().stop();
		if (cursorX >= 0) {
			GameImages.addImageCommand(133, cursorX - 6, cursorY, 36, (byte) 0, cursorY + 40);
		}
		drawEffects();
	}

	public void handleKey(int keyCode) {
		leader().handleKey(keyCode);
	}

	public void onKeyReleased() {
		leader().stopAttack();
	}

	/** Marks the spot above the leader where a battle is found. */
	public void setCursorPos(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	/** Index of the person whose footprint holds (x, y), or -1. */
	public int findUnitAt(int x, int y) {
		for (int i = 0; i < sprites.length; i++) {
			if (x >= sprites[i].timer && x < sprites[i].timer + 16 && y > sprites[i].frame - 8 && y <= sprites[i].frame) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the chest of this map whose box holds (x, y), or -1. */
	public int findGridSlotAt(int x, int y) {
		short[][] chests = GameData.positions[stage];
		for (int i = 0; i < chests.length; i++) {
			if (x >= chests[i][0] && x < chests[i][0] + 16 && y > chests[i][1] - 16 && y <= chests[i][1]) {
				return i;
			}
		}
		return -1;
	}

	/** The point just in front of the leader, by his facing (0 up, 1 down, 2 left, 3 right). */
	int[] facedPoint() {
		Actor hero = leader();
		switch (hero.facing) {
			case 0:
				return new int[]{hero.timer + 8, hero.frame - 12};
			case 1:
				return new int[]{hero.timer + 8, hero.frame + 4};
			case 2:
				return new int[]{hero.timer - 4, hero.frame - 4};
			default:
				return new int[]{hero.timer + 20, hero.frame - 4};
		}
	}

	/** A person in front of the leader: facedPerson. */
	public boolean findFacedPerson() {
		int[] p = facedPoint();
		facedPerson = findUnitAt(p[0], p[1]);
		return facedPerson != -1;
	}

	/** A chest in front of the leader: facedChest. */
	public boolean findFacedChest() {
		int[] p = facedPoint();
		facedChest = findGridSlotAt(p[0], p[1]);
		return facedChest != -1;
	}

	/** Whether the leader's footprint touches the rectangle whose bottom edge is y. */
	public boolean inRect(int x, int y, int w, int h) {
		Actor hero = leader();
		return GameImages.overlaps(x, y, w, h, hero.timer, hero.frame, 16, 8);
	}

	/** Walks the chaser one step toward the target, the longer way first. */
	public void aimAt(Actor target, Actor chaser) {
		int dx = target.timer - chaser.timer;
		int dy = target.frame - chaser.frame;
		if (Math.abs(dx) > Math.abs(dy)) {
			chaser.facing = (byte) (dx > 0 ? 3 : 2);
			chaser.moveBy(dx > 0 ? Math.min(2, dx) : Math.max(-2, dx), 0);
		} else {
			chaser.facing = (byte) (dy > 0 ? 1 : 0);
			chaser.moveBy(0, dy > 0 ? Math.min(2, dy) : Math.max(-2, dy));
		}
	}

	/** Shows a page of the text in the dialog box, over the map or over the battle. */
	public void showMessage(int page, String title, boolean back) {
		GameCanvas.dialogTitle = title;
		GameCanvas.pageIndex = (short) page;
		GameCanvas.listCursor = 0;
		GameCanvas.dialogDone = false;
		pendingReturn = back;
		GameCanvas.setScreen(GameCanvas.currentScreen == 22 ? (byte) 24 : (byte) 10);
	}

	/** The party's level: the leader's. */
	public int getLevel() {
		return leader().level;
	}

	/**
	 * One reward of a chest or a battle, scaled to the map's level: a piece of equipment {1, type,
	 * level, quality, gem} or a stack of goods {1, item, count}.
	 */
	public void rollDrop(int i) {
		int top = Math.max(1, levelCap);
		if (randomInt(2) == 0) {
			byte[] shopTypes = {0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13};
			pendingDrops[i] = new byte[]{1, shopTypes[randomInt(shopTypes.length - 1)], (byte) (1 + randomInt(top - 1)), (byte) (randomInt(9) / 4), 0};
		} else {
			int item = randomInt(3) == 0 ? 9 + randomInt(22) : Math.min(7, randomInt(5) + top / 20);
			pendingDrops[i] = new byte[]{1, (byte) item, (byte) (1 + randomInt(2))};
		}
	}

	public boolean hasTreasure(byte treasure) {
		return equippedTreasure[0] != 0 && equippedTreasure[1] == treasure;
	}

	// ===================================================== 特效 =====================================================

	/** Kind 0 a hit, 1 a skill, 6 the dust of a run; dir 1 mirrors it. */
	public static void addEffect(int x, int y, int kind, int dir) {
		int slot = 0;
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] == null) {
				slot = i;
				break;
			}
		}
		effects[slot] = new int[]{x, y, kind, dir, 0};
	}

	public void stepEffects() {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null && ++effects[i][4] > 6) {
				effects[i] = null;
			}
		}
	}

	void drawEffects() {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null) {
				int image = effects[i][2] == 0 ? 59 : (effects[i][2] == 1 ? 60 : 55);
				int w = GameImages.getImage(image).getWidth();
				int h = GameImages.getImage(image).getHeight();
				GameImages.addImageCommand(image, effects[i][0] - w / 2, effects[i][1] + h / 2, 36, (byte) effects[i][3], effects[i][1] + 40);
			}
		}
	}

	public void drawSpriteFrame(int x, int y, int w, int h, int color, int layer) {
		GameImages.addFilledShapeCommand((byte) 2, x, y, w, h, 0, 360, true, 36, color, layer);
	}

	// ===================================================== 存档 =====================================================

	/** Copies the party into what saveGame writes. */
	public void prepareSave() {
		itemCounts[0] = equippedTreasure[0];
		itemCounts[1] = equippedTreasure[1];
		for (int i = 0; i < actors.length; i++) {
			Actor a = actors[i];
			stats[i] = new short[]{a.initKind, a.state, a.level, a.lockFlag, a.hp, a.energy, a.exp};
			for (int j = 0; j < 4; j++) {
				System.arraycopy(a.equipment[j], 0, equipGrid[i][j], 0, 5);
			}
			for (int j = 0; j < 6; j++) {
				System.arraycopy(a.skills[j], 0, skillGrid[i][j], 0, 4);
			}
		}
	}

	/** The leader's place on this map, where a continued game starts. */
	public void setSavePoint(int x, int y, byte dir) {
		originX = (short) x;
		originY = (short) y;
	}

	// ===================================================== 战斗 =====================================================

	// 战斗阶段：选指令、选技能、选目标、行动
	static final byte PICK_COMMAND = 0, PICK_SKILL = 1, PICK_TARGET = 2, ACTING = 3;

	byte phase;
	// 正在选指令的队员（队伍中的位置）与各菜单的光标
	int turn;
	byte commandCursor;
	byte skillCursor;
	byte targetCursor;
	int enemyCount;
	// 每个队员本回合的打算 {技能栏的行（-1 为普通攻击）, 目标（-1 为全体）}
	int[][] plans = new int[3][2];
	// 本回合的出手次序：0..2 为队伍中的位置，3 起为敌人
	int[] order = new int[0];
	int orderIndex;
	int actionTicks;
	// 正在行动的人与他的打算
	int actor;
	int actingRow;
	int actingTarget;
	// 伤害数字 {x, y, 数值（-1 为未命中）, 帧}
	int[][] numbers = new int[8][];
	// 剧情战斗开始时盖在战斗上的剧情页，-1 为没有
	int storyPage = -1;

	/** Whether every member of the party has fallen: the transition then ends in game over. */
	public boolean isPartyDefeated() {
		for (int i = 0; i < slotCount; i++) {
			if (actors[partyOrder[i]].hp > 0) {
				return false;
			}
		}
		return true;
	}

	/** Creates the enemies' figures once. */
	public void reset() {
		enemies = new Actor[4];
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = new Actor(this);
		}
	}

	/**
	 * Builds a battle on this map: one to four enemies of its types at levels up to its levelCap,
	 * first the story's foe at levelCap in a story fight, the party in its battle pictures on the
	 * left, the battle music.
	 */
	public void startBattle() {
		MapView.setCamera(0, 0);
		cursorX = -1;
		byte foe = foeOf(storyPage);
		enemyCount = Math.min(4, 1 + randomInt(levelCap >= 10 ? 3 : 2) + (foe > 0 ? 1 : 0));
		for (int i = 0; i < enemyCount; i++) {
			int lv = Math.max(1, levelCap / 2 + randomInt(levelCap - levelCap / 2));
			byte type = enemyTypes[randomInt(enemyTypes.length - 1)];
			if (i == 0 && foe > 0) {
				type = foe;
				lv = levelCap;
			}
			enemies[i].loadStats(new byte[]{type, (byte) lv, (byte) (randomInt(9) == 0 ? 1 : 0)});
			enemies[i].timer = 165 + (i % 2) * 40;
			enemies[i].frame = 130 + i * 35;
		}
		for (int j = 0; j < slotCount; j++) {
			Actor hero = actors[partyOrder[j]];
			hero.loadFrameTables();
			hero.timer = 60 - (j % 2) * 20;
			hero.frame = 140 + j * 45;
		}
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = null;
		}
		turn = -1;
		nextTurn();
		if (GameCanvas.soundOn) {
			SoundPlayer.play(1);
		}
	}

	Actor fighter(int who) {
		return who < 3 ? actors[partyOrder[who]] : enemies[who - 3];
	}

	/** Whether 0..2 (party slots) and 3.. (enemies) name someone in this battle. */
	boolean inBattle(int who) {
		return who >= 3 || who < slotCount;
	}

	/** The next living member who has not chosen yet; when none is left the round is fought. */
	void nextTurn() {
		do {
			turn++;
		} while (turn < slotCount && actors[partyOrder[turn]].hp <= 0);
		phase = PICK_COMMAND;
		commandCursor = 0;
		if (turn >= slotCount) {
			beginRound();
		}
	}

	/** Everyone alive acts once, the fastest first. */
	void beginRound() {
		int n = 0;
		int[] all = new int[3 + enemyCount];
		for (int who = 0; who < 3 + enemyCount; who++) {
			if (inBattle(who) && fighter(who).hp > 0) {
				all[n++] = who;
			}
		}
		order = new int[n];
		for (int i = 0; i < n; i++) {
			int j = i;
			while (j > 0 && speedOf(order[j - 1]) < speedOf(all[i])) {
				order[j] = order[j - 1];
				j--;
			}
			order[j] = all[i];
		}
		orderIndex = 0;
		actionTicks = 0;
		phase = ACTING;
	}

	// 宝物 0..3 提高己方的攻击力 10%、防御力 5、速度 5、命中 3；状态 1 速度、2 攻击、3 防御下降
	int speedOf(int who) {
		Actor a = fighter(who);
		int speed = a.speed + (who < 3 && hasTreasure((byte) 2) ? 5 : 0);
		return a.statusTurns[0] > 0 ? speed * 3 / 4 : speed;
	}

	int attackOf(int who) {
		Actor a = fighter(who);
		int attack = a.attackPower + (who < 3 && hasTreasure((byte) 0) ? a.attackPower / 10 : 0);
		return a.statusTurns[1] > 0 ? attack * 3 / 4 : attack;
	}

	int armorOf(int who) {
		Actor a = fighter(who);
		int armor = a.armorValue + (who < 3 && hasTreasure((byte) 1) ? 5 : 0);
		return a.statusTurns[2] > 0 ? armor / 2 : armor;
	}

	public void updateBattle() {
		if (storyPage >= 0) {
			showMessage(storyPage, screen.mapName, false);
			storyPage = -1;
		}
		stepEffects();
		for (int j = 0; j < slotCount; j++) {
			actors[partyOrder[j]].updateRightward();
		}
		for (int i = 0; i < enemyCount; i++) {
			enemies[i].updateLeftward();
		}
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] != null && ++numbers[i][3] > 20) {
				numbers[i] = null;
			}
		}
		if (phase != ACTING || GameCanvas.currentScreen != 22) {
			return;
		}
		if (actionTicks > 0) {
			if (--actionTicks == 12) {
				applyAction();
			}
			if (actionTicks == 0) {
				for (int who = 0; who < 3 + enemyCount; who++) {
					if (inBattle(who) && fighter(who).hp > 0 && (who == actor || fighter(who).kind == 4)) {
						fighter(who).setAction((byte) 6);
					}
				}
				if (finished()) {
					return;
				}
			}
			return;
		}
		while (orderIndex < order.length) {
			int who = order[orderIndex++];
			if (fighter(who).hp > 0) {
				startAction(who);
				return;
			}
		}
		endRound();
	}

	/** Picks what the fighter does and starts his attack (kind 5) or skill (kind 8) animation. */
	void startAction(int who) {
		actor = who;
		Actor a = fighter(who);
		if (who < 3) {
			actingRow = plans[who][0];
			actingTarget = plans[who][1];
			if (actingRow >= 0 && a.energy < GameData.skillData[a.skills[actingRow][1]][7]) {
				actingRow = -1;
			}
		} else {
			actingRow = -1;
			int[] heroes = targets(true, false);
			actingTarget = heroes[randomInt(heroes.length - 1)];
		}
		a.setAction((byte) (actingRow >= 0 ? 8 : 5));
		actionTicks = 24;
	}

	/**
	 * The valid targets of one side: the party's slots (the fallen ones for a revive) or the
	 * enemies (only the front ones, while any of them stands, when near is asked).
	 */
	int[] targets(boolean party, boolean fallen) {
		int[] list = new int[4];
		int n = 0;
		if (party) {
			for (int j = 0; j < slotCount; j++) {
				if ((actors[partyOrder[j]].hp <= 0) == fallen) {
					list[n++] = j;
				}
			}
		} else {
			for (int i = 0; i < enemyCount; i++) {
				if (enemies[i].hp > 0) {
					list[n++] = 3 + i;
				}
			}
		}
		int[] result = new int[n];
		System.arraycopy(list, 0, result, 0, n);
		return result;
	}

	int[] nearEnemies() {
		int[] all = targets(false, false);
		int[] near = new int[all.length];
		int n = 0;
		for (int i = 0; i < all.length; i++) {
			if ((all[i] - 3) % 2 == 0) {
				near[n++] = all[i];
			}
		}
		if (n == 0) {
			return all;
		}
		int[] result = new int[n];
		System.arraycopy(near, 0, result, 0, n);
		return result;
	}

	/** The hits of the current action land: damage, heals, statuses, the skill's costs. */
	void applyAction() {
		Actor a = fighter(actor);
		if (actingRow < 0) {
			int target = actingTarget;
			if (fighter(target).hp <= 0) {
				int[] alive = target < 3 ? targets(true, false) : nearEnemies();
				if (alive.length == 0) {
					return;
				}
				target = alive[0];
			}
			hit(actor, target, 100, 0, 0, 0, 0);
			return;
		}
		byte[] row = a.skills[actingRow];
		short[] skill = GameData.skillData[row[1]];
		a.energy -= skill[7];
		int spent = a.hp * skill[8] / 100;
		a.hp -= spent;
		row[3] = (byte) Math.min(127, row[3] + 1);
		addEffect(a.timer, a.frame - 14, 1, 0);
		boolean party = skill[1] == 1;
		int[] list;
		if (skill[0] == 2) {
			list = targets(party, false);
		} else {
			list = new int[]{actingTarget};
		}
		for (int i = 0; i < list.length; i++) {
			Actor t = fighter(list[i]);
			if (row[1] == 27) {
				// 回天：倒下的同伴以施术者一半的体力复活
				if (t.hp <= 0) {
					t.hp = (short) Math.max(1, a.hp / 2);
					a.hp -= a.hp / 2;
					a.energy = 0;
					t.setAction((byte) 6);
				}
			} else if (party) {
				if (t.hp > 0) {
					t.hp = (short) Math.min(t.maxHp, t.hp + skill[2]);
					if (row[1] == 25) {
						t.statusTurns = new byte[4];
					}
					addEffect(t.timer, t.frame - 14, 1, 0);
				}
			} else if (t.hp > 0) {
				int damage = hit(actor, list[i], skill[2] > 0 ? skill[2] : 100, skill[3], skill[4], skill[5], skill[6]) + spent;
				if (damage > spent && row[1] == 19) {
					t.hp = (short) Math.max(0, t.hp - spent);
				}
				if (row[1] == 22) {
					a.hp = (short) Math.min(a.maxHp, a.hp + damage / 2);
				}
			}
		}
	}

	/**
	 * One blow: it lands with the attacker's accuracy against the target's speed, does the
	 * attacker's attack less half the target's defense, may be critical, may leave a status. Returns
	 * the damage, 0 for a miss.
	 */
	int hit(int from, int to, int power, int hitBonus, int critBonus, int status, int statusChance) {
		Actor a = fighter(from);
		Actor t = fighter(to);
		int accuracy = a.accuracy + (from < 3 && hasTreasure((byte) 3) ? 3 : 0);
		if (randomInt(99) >= 60 + accuracy / 4 - speedOf(to) / 10 + hitBonus) {
			popNumber(t, -1);
			return 0;
		}
		int damage = Math.max(1, attackOf(from) - armorOf(to) / 2) * power / 100 * (90 + randomInt(20)) / 100;
		if (randomInt(99) < a.critRate + critBonus) {
			damage = damage * 3 / 2;
		}
		damage = Math.max(1, damage);
		t.hp = (short) Math.max(0, t.hp - damage);
		if (t.hp > 0) {
			t.setAction((byte) 9);
			if (status > 0 && randomInt(99) < statusChance) {
				t.statusTurns[status - 1] = 3;
			}
		}
		popNumber(t, damage);
		return damage;
	}

	void popNumber(Actor t, int value) {
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] == null) {
				numbers[i] = new int[]{t.timer, t.frame - 30, value, 0};
				return;
			}
		}
	}

	/** After the round: bleeding hurts, statuses wear off, then the party chooses again. */
	void endRound() {
		for (int who = 0; who < 3 + enemyCount; who++) {
			if (!inBattle(who)) {
				continue;
			}
			Actor a = fighter(who);
			if (a.hp > 0 && a.statusTurns[3] > 0) {
				a.hp = (short) Math.max(0, a.hp - Math.max(1, a.maxHp / 20));
			}
			for (int s = 0; s < 4; s++) {
				if (a.statusTurns[s] > 0) {
					a.statusTurns[s]--;
				}
			}
		}
		if (!finished()) {
			turn = -1;
			nextTurn();
		}
	}

	/** Ends the battle when one side has fallen: rewards and the way back, or game over. */
	boolean finished() {
		if (targets(false, false).length == 0) {
			victory();
			return true;
		}
		if (isPartyDefeated()) {
			GameCanvas.setScreen((byte) 15);
			return true;
		}
		return false;
	}

	/**
	 * Experience and money from the enemies for every member still standing, level-ups, treasure
	 * 4's heal, maybe drops; back to the map through screen 15, then the result list.
	 */
	void victory() {
		int exp = 0;
		int gold = 0;
		for (int i = 0; i < enemyCount; i++) {
			exp += enemies[i].expReward;
			gold += enemies[i].goldReward;
		}
		money += gold;
		String[] lines = new String[3 + slotCount];
		int n = 0;
		lines[n++] = "战斗胜利";
		lines[n++] = "获得经验" + exp;
		lines[n++] = "获得金钱" + gold;
		for (int j = 0; j < slotCount; j++) {
			Actor hero = actors[partyOrder[j]];
			if (hero.hp <= 0) {
				continue;
			}
			if (hasTreasure((byte) 4)) {
				hero.hp = (short) Math.min(hero.maxHp, hero.hp + hero.maxHp / 10);
			}
			hero.exp += exp;
			int before = hero.level;
			while (hero.level < 60 && hero.exp >= hero.expToNext) {
				hero.exp -= hero.expToNext;
				hero.level++;
				hero.recalcStats();
			}
			if (hero.level > before) {
				lines[n++] = hero.name + "升到" + hero.level + "级";
			}
		}
		battleResults = new String[n];
		System.arraycopy(lines, 0, battleResults, 0, n);
		pendingDrops = null;
		// 剧情战斗（敌人 0 是剧情的对手）总有战利品，战利品发完后才记下打败了他
		if (enemies[0].state > 12 || randomInt(1) == 0) {
			pendingDrops = new byte[1 + randomInt(dropLimit - 1)][];
			for (int i = 0; i < pendingDrops.length; i++) {
				rollDrop(i);
			}
		}
		GameCanvas.setScreen((byte) 15);
	}

	public void handleBattleKey(int keyCode) {
		if (phase == ACTING) {
			return;
		}
		Actor hero = actors[partyOrder[turn]];
		boolean up = keyCode == -1 || keyCode == 50;
		boolean down = keyCode == -2 || keyCode == 56;
		boolean fire = keyCode == -5 || keyCode == -6 || keyCode == 53;
		boolean back = keyCode == -7 || keyCode == -11;
		switch (phase) {
			case PICK_COMMAND:
				if (up || down) {
					commandCursor = (byte) (1 - commandCursor);
				} else if (fire && commandCursor == 0) {
					plans[turn][0] = -1;
					pickTarget(nearEnemies());
				} else if (fire) {
					if (learnedRows(hero).length == 0) {
						canvas.showMessage("没有技能", 1);
					} else {
						phase = PICK_SKILL;
						skillCursor = 0;
						canvas.pixelOffset = 0;
					}
				}
				break;
			case PICK_SKILL: {
				int[] rows = learnedRows(hero);
				if (up || down) {
					skillCursor = (byte) ((skillCursor + (up ? rows.length - 1 : 1)) % rows.length);
					canvas.pixelOffset = 0;
				} else if (back) {
					phase = PICK_COMMAND;
				} else if (fire) {
					short[] skill = GameData.skillData[hero.skills[rows[skillCursor]][1]];
					if (hero.energy < skill[7]) {
						canvas.showMessage("技能值不足", 1);
						break;
					}
					plans[turn][0] = rows[skillCursor];
					if (skill[0] == 2) {
						plans[turn][1] = -1;
						nextTurn();
					} else if (skill[1] == 1) {
						pickTarget(targets(true, hero.skills[rows[skillCursor]][1] == 27));
					} else {
						pickTarget(skill[0] == 0 ? nearEnemies() : targets(false, false));
					}
				}
				break;
			}
			case PICK_TARGET: {
				int[] list = targetList;
				if (up || down) {
					targetCursor = (byte) ((targetCursor + (up ? list.length - 1 : 1)) % list.length);
				} else if (back) {
					phase = PICK_COMMAND;
				} else if (fire) {
					plans[turn][1] = list[targetCursor];
					nextTurn();
				}
				break;
			}
		}
	}

	int[] targetList = new int[0];

	void pickTarget(int[] list) {
		if (list.length == 0) {
			canvas.showMessage("没有目标", 1);
			return;
		}
		targetList = list;
		targetCursor = 0;
		phase = PICK_TARGET;
	}

	/** The skill rows the hero has learned. */
	int[] learnedRows(Actor hero) {
		int n = 0;
		for (int i = 0; i < hero.skills.length; i++) {
			if (hero.skills[i][0] != 0) {
				n++;
			}
		}
		int[] rows = new int[n];
		n = 0;
		for (int i = 0; i < hero.skills.length; i++) {
			if (hero.skills[i][0] != 0) {
				rows[n++] = i;
			}
		}
		return rows;
	}

	/** The battle background of the map, the fighters, the numbers, the party's bars and the menus. */
	public void paintBattle(Graphics g) {
		MapView.setCamera(0, 0);
		GameImages.addImageCommand(battleBackground, 0, 0, 20, (byte) 0, 0);
		for (int i = 0; i < enemyCount; i++) {
			enemies[i].drawStanding();
		}
		for (int j = 0; j < slotCount; j++) {
			actors[partyOrder[j]].drawWithShadow();
			canvas.drawStatBars(actors[partyOrder[j]], 4 + j * 80, GameCanvas.screenHeight - 2, 5000, false);
		}
		drawEffects();
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] == null) {
				continue;
			}
			if (numbers[i][2] < 0) {
				GameImages.addImageCommand(75, numbers[i][0] - 12, numbers[i][1] - numbers[i][3], 36, (byte) 0, 6000);
			} else {
				GameImages.drawNumber(numbers[i][2], numbers[i][0], numbers[i][1] - numbers[i][3], GameData.wideGlyphRegions, 137, 1, 6000);
			}
		}
		if (phase == ACTING || turn >= slotCount) {
			return;
		}
		Actor hero = actors[partyOrder[turn]];
		canvas.drawCursor(hero.timer - 24, hero.frame - 20, 0, false);
		switch (phase) {
			case PICK_COMMAND:
				canvas.drawMenu(0, -100, new String[]{"攻击", "技能"}, true, commandCursor, 5000);
				break;
			case PICK_SKILL: {
				int[] rows = learnedRows(hero);
				String[] names = new String[rows.length];
				for (int i = 0; i < rows.length; i++) {
					names[i] = GameData.skillNames[hero.skills[rows[i]][1]];
				}
				canvas.drawMenu(0, -60, names, true, skillCursor, 5000);
				canvas.scrollText(12, 8, 12, 3, GameData.skillDescriptions[hero.skills[rows[skillCursor]][1]]);
				break;
			}
			case PICK_TARGET: {
				Actor t = fighter(targetList[targetCursor]);
				canvas.drawCursor(t.timer + (targetList[targetCursor] < 3 ? -24 : 24), t.frame - 20, 0, targetList[targetCursor] >= 3);
				break;
			}
		}
	}

	// ===================================================== 地图数据 =====================================================

	// 各地图的人物 {x, y, 类型, 方向, 对话, 标志, 命令, 随机走动}，下标是地图编号
	static final short[][][] peopleTables = {
		{ // 0 关东主营
			{112, 120, 5, 1, 39, 0, 0, 0},
		},
		{ // 1 关东军营
			{232, 160, 7, 1, 40, 2, 2, 0},
			{168, 160, 35, 1, 65, 0, 0, 0},
			{344, 88, 16, 1, 66, 0, 0, 0},
			{184, 40, 9, 1, 41, 0, 0, 0},
			{104, 200, 11, 2, 42, 0, 0, 0},
			{160, 240, 9, 1, 43, 0, 0, 0},
			{320, 240, 9, 1, 44, 0, 0, 0},
			{296, 176, 37, 1, 45, 0, 0, 0},
			{336, 176, 38, 1, 46, 0, 0, 0},
		},
		{ // 2 河内城
			{296, 328, 5, 1, 47, 0, 0, 0},
			{160, 440, 11, 1, 48, 0, 0, 1},
			{200, 632, 35, 3, 49, 0, 0, 0},
			{272, 528, 32, 1, 36, 0, 0, 0},
			{400, 528, 31, 1, 37, 0, 0, 0},
			{96, 256, 30, 1, 38, 0, 0, 0},
			{480, 440, 12, 1, 50, 0, 0, 1},
			{264, 328, 37, 1, 51, 0, 0, 0},
			{328, 328, 38, 1, 51, 0, 0, 0},
			{400, 376, 10, 2, 52, 0, 0, 0},
			{456, 600, 36, 1, 53, 0, 0, 0},
		},
		{}, // 3 司隶
		{}, // 4 安林东
		{}, // 5 安林中
		{ // 6 安林西
			{240, 352, 11, 1, 54, 0, 0, 0},
			{96, 136, 10, 2, 52, 0, 0, 0},
		},
		{}, // 7 鬼雾洞一层
		{}, // 8 鬼雾洞二层
		{ // 9 鬼雾洞三层
			{304, 360, 9, 1, 16, 16, 16, 0},
		},
		{ // 10 玉安岭
			{616, 216, 10, 1, 55, 0, 0, 0},
			{208, 568, 37, 2, 56, 22, 22, 0},
		},
		{ // 11 洛阳城
			{160, 232, 34, 1, 57, 0, 0, 0},
			{520, 600, 9, 2, 58, 0, 0, 0},
		},
		{}, // 12 银松林南
		{}, // 13 银松林中
		{}, // 14 银松林北
		{}, // 15 冀州
		{ // 16 倚其村
			{272, 232, 35, 1, 59, 24, 24, 0},
			{128, 328, 16, 3, 60, 0, 0, 0},
			{448, 256, 32, 1, 36, 0, 0, 0},
			{464, 400, 31, 1, 37, 0, 0, 0},
			{176, 64, 30, 1, 38, 0, 0, 0},
			{352, 312, 12, 1, 61, 0, 0, 1},
			{360, 160, 36, 1, 62, 0, 0, 0},
			{200, 280, 13, 1, 63, 0, 0, 1},
		},
		{}, // 17 荆棘谷南
		{ // 18 荆棘谷北
			{168, 160, 10, 1, 55, 0, 0, 0},
		},
		{}, // 19 赤脊洞一层
		{}, // 20 赤脊洞二层
		{}, // 21 赤脊洞三层
		{}, // 22 赤脊洞中天
		{ // 23 赤脊洞洞底
			{128, 192, 16, 1, 64, 0, 0, 0},
		},
	};

	// 各地图人物的名字，与 peopleTables 的行一一对应
	static final String[][] peopleNames = {
		{"盟主"}, // 0
		{"主将", "军师", "教头", "哨兵", "伙夫", "士兵", "士兵", "先锋", "校尉"}, // 1
		{"太守", "百姓", "老人", "兵器店老板", "道具店老板", "旅店老板", "妇人", "守卫", "守卫", "可疑的人", "小孩"}, // 2
		{}, // 3
		{}, // 4
		{}, // 5
		{"樵夫", "奸细"}, // 6
		{}, // 7
		{}, // 8
		{"斥候"}, // 9
		{"残兵", "先锋"}, // 10
		{"难民", "老兵"}, // 11
		{}, // 12
		{}, // 13
		{}, // 14
		{}, // 15
		{"村长", "猎户", "兵器店老板", "道具店老板", "旅店老板", "村民", "小孩", "小狗"}, // 16
		{}, // 17
		{"残兵"}, // 18
		{}, // 19
		{}, // 20
		{}, // 21
		{}, // 22
		{"残兵头目"}, // 23
	};

	// 各地图的出口 {x, 下边y, 宽, 高, 目标地图, 目标x, 目标y, 目标方向}
	static final short[][][] exits = {
		{ // 0 关东主营
			{96, 240, 48, 16, 1, 224, 40, 1}, // 关东军营
		},
		{ // 1 关东军营
			{208, 16, 48, 16, 0, 112, 208, 0}, // 关东主营
			{208, 384, 48, 16, 3, 120, 232, 1}, // 司隶
		},
		{ // 2 河内城
			{304, 768, 48, 16, 3, 360, 200, 1}, // 司隶
		},
		{ // 3 司隶
			{112, 208, 32, 32, 1, 224, 352, 0}, // 关东军营
			{352, 176, 32, 32, 2, 320, 736, 0}, // 河内城
			{464, 720, 32, 32, 4, 176, 448, 0}, // 安林东
			{96, 544, 32, 32, 7, 192, 448, 0}, // 鬼雾洞一层
			{192, 32, 32, 32, 10, 128, 672, 0}, // 玉安岭
			{464, 144, 32, 32, 11, 320, 640, 0}, // 洛阳城
			{464, 32, 32, 32, 12, 80, 448, 0}, // 银松林南
		},
		{ // 4 安林东
			{160, 480, 48, 16, 3, 472, 744, 1}, // 司隶
			{0, 240, 16, 48, 5, 432, 252, 2}, // 安林中
		},
		{ // 5 安林中
			{464, 272, 16, 48, 4, 32, 220, 3}, // 安林东
			{0, 368, 16, 48, 6, 400, 252, 2}, // 安林西
		},
		{ // 6 安林西
			{432, 272, 16, 48, 5, 32, 348, 3}, // 安林中
		},
		{ // 7 鬼雾洞一层
			{176, 480, 48, 16, 3, 104, 568, 1}, // 司隶
			{64, 16, 48, 16, 8, 64, 544, 0}, // 鬼雾洞二层
		},
		{ // 8 鬼雾洞二层
			{48, 576, 48, 16, 7, 80, 40, 1}, // 鬼雾洞一层
			{448, 16, 48, 16, 9, 304, 704, 0}, // 鬼雾洞三层
		},
		{ // 9 鬼雾洞三层
			{288, 736, 48, 16, 8, 464, 40, 1}, // 鬼雾洞二层
		},
		{ // 10 玉安岭
			{112, 704, 48, 16, 3, 200, 56, 1}, // 司隶
		},
		{ // 11 洛阳城
			{304, 672, 48, 16, 3, 472, 168, 1}, // 司隶
			{304, 16, 48, 16, 16, 32, 220, 3}, // 倚其村
		},
		{ // 12 银松林南
			{64, 480, 48, 16, 3, 472, 56, 1}, // 司隶
			{464, 16, 48, 16, 13, 480, 480, 0}, // 银松林中
		},
		{ // 13 银松林中
			{464, 512, 48, 16, 12, 480, 40, 1}, // 银松林南
			{80, 16, 48, 16, 14, 272, 512, 0}, // 银松林北
		},
		{ // 14 银松林北
			{256, 544, 48, 16, 13, 96, 40, 1}, // 银松林中
			{384, 16, 48, 16, 15, 272, 448, 0}, // 冀州
		},
		{ // 15 冀州
			{256, 480, 48, 16, 14, 400, 40, 1}, // 银松林北
			{48, 384, 32, 32, 16, 256, 448, 0}, // 倚其村
			{176, 64, 32, 32, 17, 224, 448, 0}, // 荆棘谷南
		},
		{ // 16 倚其村
			{240, 480, 48, 16, 15, 56, 408, 1}, // 冀州
			{0, 240, 16, 48, 11, 320, 40, 1}, // 洛阳城
		},
		{ // 17 荆棘谷南
			{208, 480, 48, 16, 15, 184, 88, 1}, // 冀州
			{128, 16, 48, 16, 18, 176, 512, 0}, // 荆棘谷北
		},
		{ // 18 荆棘谷北
			{160, 544, 48, 16, 17, 144, 40, 1}, // 荆棘谷南
			{288, 16, 48, 16, 19, 144, 352, 0}, // 赤脊洞一层
		},
		{ // 19 赤脊洞一层
			{128, 384, 48, 16, 18, 304, 40, 1}, // 荆棘谷北
			{224, 16, 48, 16, 20, 64, 352, 0}, // 赤脊洞二层
		},
		{ // 20 赤脊洞二层
			{48, 384, 48, 16, 19, 240, 40, 1}, // 赤脊洞一层
			{128, 16, 48, 16, 21, 224, 320, 0}, // 赤脊洞三层
		},
		{ // 21 赤脊洞三层
			{208, 352, 48, 16, 20, 144, 40, 1}, // 赤脊洞二层
			{384, 16, 48, 16, 22, 128, 352, 0}, // 赤脊洞中天
		},
		{ // 22 赤脊洞中天
			{112, 384, 48, 16, 21, 400, 40, 1}, // 赤脊洞三层
			{192, 16, 48, 16, 23, 128, 352, 0}, // 赤脊洞洞底
		},
		{ // 23 赤脊洞洞底
			{112, 384, 48, 16, 22, 208, 40, 1}, // 赤脊洞中天
		},
	};

	// 新游戏的起点 {地图, x, y, 方向}
	static final short[] startPoint = {0, 112, 168, 1};
}
