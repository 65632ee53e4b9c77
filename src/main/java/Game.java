import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The world: the party, the map and its people, the story events, the battle and the state that
 * the save keeps. GameCanvas creates it once and draws and keys it screen by screen.
 */
public final class Game {

	/** At most this many rewards come out of one chest or battle. */
	static final int sceneLimit = 3;

	static Random random = new Random();

	// 队伍：出场顺序、人数与当前选中的队员
	static byte[] partyOrder = {0, 1, 2};
	static byte slotCount = 3;
	static byte cursorIndex;

	// 装备的宝物 {有无, 编号}
	static byte[] equippedTreasure = new byte[2];

	// 当前地图的人物表 {x, y, 类型, 方向, 对话, 标志, 命令, 随机走动}
	static short[][] values;

	// 进入地图时主角的位置与朝向
	static int posX, posY, posDir;

	// 战斗结束后的结果列表
	static String[] menuItems;

	// 对话读完后回到标题画面
	static boolean pendingReturn;

	// 战斗中的敌人
	static Actor[] gameData;

	GameCanvas canvas;
	MapView screen;
	TriggerFlags triggers;
	GearData gear;

	Actor[] actors;
	Actor[] sprites = new Actor[0];

	byte stage;
	byte subStage;
	byte[] enemyTypes;
	int levelCap;
	int musicId;

	int money;
	short originX, originY;
	short stepCount;
	int stepCounter;

	// 存档用的队伍数据
	byte[] itemCounts = new byte[2];
	short[][] stats = new short[3][7];
	byte[][][] equipGrid = new byte[3][4][5];
	byte[][][] skillGrid = new byte[3][6][4];

	// 奖励的敌人经验与金钱倍数
	int chance = 1;
	int level = 3;

	boolean busy;
	byte pendingCommand = -1;
	boolean paused;
	boolean dirty;
	boolean triggered;
	int cooldown;
	boolean eventPending;
	boolean sceneReady;
	boolean menuHidden;
	boolean needsRedraw;
	boolean needsRefresh;
	boolean redrawNeeded;
	int tileFrame;
	int loadProgress;

	int hoverIndex;
	int selectedMode;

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
			actors[i].state = (byte) i;
		}
	}

	/** Returns a number from 0 to n, both included. */
	public int randomInt(int n) {
		return random.nextInt(n + 1);
	}

	public static void addEffect(int x, int y, int kind, int dir) {
	}

	public void stepEffects() {
	}

	public void stepActors() {
	}

	public void drawSpriteFrame(int x, int y, int w, int h, int color, int layer) {
		GameImages.addFilledShapeCommand((byte) 2, x, y, w, h, 0, 360, true, 36, color, layer);
	}

	public boolean hasPendingEvent(byte treasure) {
		return equippedTreasure[0] != 0 && equippedTreasure[1] == treasure;
	}

	public int findUnitAt(int x, int y) {
		return -1;
	}

	public int findGridSlotAt(int x, int y) {
		return -1;
	}

	public boolean findTargetA() {
		return false;
	}

	public boolean findTargetB() {
		return false;
	}

	public boolean inRect(int x, int y, int w, int h) {
		return false;
	}

	public void aimAt(Actor target, Actor chaser) {
	}

	public void showMessage(int page, String title, boolean back) {
	}

	public int getLevel() {
		return actors[partyOrder[0]].level;
	}

	public void restart() {
	}

	public boolean loadStep() {
		return true;
	}

	public void update() {
	}

	public void paintScene(Graphics g) {
	}

	public void handleKey(int keyCode) {
	}

	public void onKeyReleased() {
	}

	public void loadScene(int i) {
	}

	public void setCursorPos(int x, int y) {
	}

	public boolean isReady() {
		return false;
	}

	public void reset() {
	}

	public void startLevel() {
	}

	public void updateEncounter() {
	}

	public void paintBattle(Graphics g) {
	}

	public void handleSecondaryKey(int keyCode) {
	}

	public void prepareSave() {
	}

	public void setSavePoint(int x, int y, byte dir) {
	}
}
