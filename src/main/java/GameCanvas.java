/*
 * Runs the game's whole screen flow on a MIDP Canvas. The byte currentScreen picks what paint
 * draws each frame and how keyPressed reacts, and setScreen switches it while resetting the
 * per-screen counter animStep. Most drawing is queued through GameImages rather than painted at
 * once; paint ends by sorting that queue on GameImages.cmdExtra and drawing it, so direct Graphics
 * fills sit underneath. The status, equipment, item, skill, treasure, shop, inn and dialog screens
 * share cursor fields on this canvas and edit the static tables in GearData and the Game object.
 * Timed screens count frames in animStep and move on by themselves, and saveGame and loadGame keep
 * game state in a record store in one fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The constructor stores itself in the static instance field, and most screen state here is
 * static, so a second canvas would share the current screen, cursors and message with the first.
 */
public final class GameCanvas extends Canvas {

	public static byte menuSelect = 0;
	/**
	 * Layouts are computed from these two fields as (screenWidth - boxWidth) / 2 and (screenHeight
	 * - boxHeight) / 2. With the defaults, a 176-wide panel starts 32 pixels in and a 164-tall one
	 * starts 78 pixels down.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	// /////////////////////////////////////////////////////////////////////////////////////字体//////////////////////////////////////////////////////
	// 小号 S
	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// 中号 M
	protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	// 大号 L
	protected static final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);

	/**
	 * This is the height of the small font, which paint sets on every frame. Text is often moved
	 * down by half of it from its row position.
	 */
	public static int fontHeight = smallFont.getHeight();

	// //////////////////////////////////////////////////////////////////////////////////////////按钮//////////////////////////////////////////////
	public static final int keyUp = -1;
	public static final int keyDown = -2;
	public static final int keyLeft = -3;
	public static final int keyRight = -4;
	public static final int keySoftLeft = -6;
	public static final int keySoftRight = -7;
	/**
	 * keyPressed compares the raw literals -1 to -7 and -11 rather than these names, so changing a
	 * value here has no effect on key handling unless those switch cases change with it.
	 */
	public static final int keyFire = -5;
	public static final int keyBack = -11;
	// 数字
	public static final byte keyDigit0 = '0';
	/**
	 * Digit keys report their character codes, so keyDigit0 is 48. The literals 50, 52, 53, 54 and
	 * 56 that keyPressed tests are the codes of 2, 4, 5, 6 and 8.
	 */
	public static final byte keyDigit1 = '1';
	public static final byte keyDigit2 = '2';
	public static final byte keyDigit3 = '3';
	public static final byte keyDigit4 = '4';
	public static final byte keyDigit5 = '5';
	public static final byte keyDigit6 = '6';
	public static final byte keyDigit7 = '7';
	public static final byte keyDigit8 = '8';
	public static final byte keyDigit9 = '9';

	public static final byte KEY_STAR = '*';

	public static final byte KEY_POUND = '#';

	/**
	 * paint and keyPressed dispatch on literal numbers, and a literal's meaning comes from those
	 * switches rather than from these names. For example, the literal 7 is the state that runs
	 * game.update and paints the map.
	 */
	protected static final byte screenNone = -3;
	protected static final byte screenLogo = -2;
	protected static final byte screenSplash = -1;
	protected static final byte screenSoundPrompt = 0;
	protected static final byte screenTitle = 1;
	protected static final byte stateIntro = 2;
	protected static final byte stateMap = 3;
	protected static final byte screenHelp = 4;
	protected static final byte boxMargin = 5;
	protected static final byte screenAbout = 6;
	protected static final byte screenNewGameConfirm = 7;
	protected static final byte screenLoading = 8;
	protected static final byte screenSettings = 9;
	protected static final byte screenExit = 10;
	protected static final byte screenPause = 11;
	protected static final byte screenBackConfirm = 12;
	protected static final byte screenStatus = 13;
	protected static final byte screenEquip = 14;
	protected static final byte screenItems = 15;
	protected static final byte screenSkills = 16;
	protected static final byte screenCredits = 18;
	protected static final byte screenShop = 19;
	protected static final byte screenBuy = 20;
	protected static final byte screenMenu = 21;
	protected static final byte screenSell = 22;
	protected static final byte screenDialog = 23;
	protected static final byte screenBattle = 24;
	protected static final byte screenBattleMenu = 25;
	protected static final byte screenBattleItem = 26;
	protected static final byte screenBattleSkill = 27;
	protected static final byte screenBattleTarget = 28;
	protected static final byte screenBattleAnim = 29;
	protected static final byte screenVictory = 30;
	protected static final byte screenDefeat = 31;
	protected static final byte screenMessage = 32;
	protected static final byte screenItemMessage = 33;
	protected static final byte screenLevelUp = 34;
	protected static final byte screenTeam = 35;
	protected static final byte screenFormation = 36;
	protected static final byte screenWorldMap = 37;
	protected static final byte screenBag = 38;
	protected static final byte screenUse = 39;
	protected static final byte screenDrop = 40;
	protected static final byte screenChest = 41;
	protected static final byte screenInn = 42;
	protected static final byte screenSmith = 43;
	protected static final byte screenGame = 44;
	protected static final byte screenGameMenu = 45;
	protected static final byte screenLoad = 46;
	protected static final byte screenSaveConfirm = 47;
	protected static final byte screenSave = 48;
	protected static final byte screenSaved = 49;
	protected static final byte boxWidth = 50;
	protected static final byte screenReturn = -51;

	protected static final byte key3 = 51;
	protected static final byte key4 = 52;
	protected static final byte keyC = 53;

	protected static final byte keyF = 70;
	protected static final byte keyG = 71;

	/**
	 * -3 is the start-up state. paint hands it to OrderClient.drawStartup and keyPressed to
	 * OrderClient.handleStartupKey, and showNotify and hideNotify leave it alone instead of
	 * turning it into the pause state.
	 */
	static byte currentScreen = -3;
	/**
	 * setScreen copies the outgoing state here. The back keys on the help, about, sound,
	 * description and retry screens return to it, so only one level of history is kept.
	 */
	static byte backScreen = -3;
	/**
	 * Every setScreen resets this to 0. Timed screens count frames in it, while the pause menu,
	 * the title menu and the help and about pages use it as the selected entry or page, so
	 * switching screens always resets those choices.
	 */
	static int animStep = 0;
	static int frameCounter = 0; // / 帧计数器

	// 进入当前界面后经过的帧数
	static int screenTicks = 0;

	// 闪烁计时器
	public static int blinkTick = 0;

	public static boolean soundOn = true;

	Game game;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 游戏中控制及状态变量
	static GameCanvas instance;
	static SoundPlayer soundPlayer = new SoundPlayer();

	/**
	 * 光标位置
	 */
	int cursorX = 0;
	/**
	 * 光标位置
	 */
	int cursorY = 0;
	/**
	 * 当前界面中yes表示显示的是yes，否则为no
	 */
	byte yesNoChoice = 1;

	// 光标动画相关
	byte cursorFrame = 0;

	/**
	 * Holds source rectangles in image 69 for drawCursor, four bytes each, laid out like the xywh
	 * table in drawPageArrows.
	 */
	byte[][] cursorFrames = { { 0, 0, 15, 13 }, { 15, 0, 13, 13 },
			{ 28, 0, 12, 13 }, { 40, 1, 11, 11 } };

	/**
	 * Holds twelve rectangles in image 65, one per result of clampIndex (0 to 11), used as item
	 * icons in the bag and shop lists.
	 */
	byte[][] tileFrames = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 },
			{ 32, 0, 16, 16 }, { 48, 0, 16, 16 }, { 64, 0, 16, 16 },
			{ 0, 16, 16, 16 }, { 16, 16, 16, 16 }, { 32, 16, 16, 16 },
			{ 48, 16, 16, 16 }, { 64, 16, 16, 16 }, { 80, 0, 16, 16 },
			{ 80, 16, 16, 16 } };
	/**
	 * Holds fourteen rectangles in image 51, indexed directly by an equipment id, so equipment
	 * rows shown in lists must hold ids 0 to 13. The shop stock in drawEquipBuyList stays within
	 * that range.
	 */
	byte[][] spriteFrames = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 },
			{ 32, 0, 16, 16 }, { 48, 0, 16, 16 }, { 64, 0, 16, 16 },
			{ 0, 16, 16, 16 }, { 16, 16, 16, 16 }, { 32, 16, 16, 16 },
			{ 48, 16, 16, 16 }, { 64, 16, 16, 16 }, { 0, 32, 16, 16 },
			{ 16, 32, 16, 16 }, { 32, 32, 16, 16 }, { 48, 32, 16, 16 } };

	/**
	 * Marks the highlighted row in GearData.slots, shared by the equipment menu, its action menu
	 * and the sell list. equipCount is recomputed from findFreeRow every time those lists are
	 * drawn.
	 */
	byte equipIndex;
	byte equipCount;
	/**
	 * Written by whichever screen was painted last (drawEquipMenu, checkUsable, drawSkillSlots)
	 * and read by the key handler and the small action menus. setScreen clears it, so a new screen
	 * starts disallowed until its first paint.
	 */
	static boolean canUse;
	/**
	 * Cursor and row count for the treasure list; drawTreasureMenu refreshes itemCount.
	 */
	byte itemCursor;
	byte itemCount;
	/**
	 * Cursor and row count for the item bag. The cursor is reused as the row cursor of the item
	 * shop's buy list.
	 */
	byte columnCursor;
	byte columnCount;
	/**
	 * Holds the reason shown in the item menu header, set by checkUsable. It stays empty when the
	 * item can be used.
	 */
	String text;

	/**
	 * Selected skill slot in a two-column grid. Even values are the left column, and menuIndex / 2
	 * is the row.
	 */
	byte menuIndex;

	/**
	 * Choice in the advance-or-forget menu of the skill screen, 0 or 1.
	 */
	byte confirmCursor;

	/**
	 * Choice in the buy, sell or leave prompt shared by both shops, clamped to 0..2.
	 */
	byte menuCursor;

	/**
	 * 光标位置
	 */
	byte cursor;

	byte countdown;

	/**
	 * Equipment shop stock, rebuilt as 12 rows of 5 bytes on every paint of the buy list. buyEquip
	 * and the view action read the row at quantityIndex, so they rely on the list having been
	 * painted first.
	 */
	byte[][] cellLayout;
	/**
	 * Item shop stock, rebuilt as 9 rows of {1, item id, 1} by initShopGoods whenever
	 * drawShopPanel runs.
	 */
	byte[][] cellFlags;
	/**
	 * Quantity picked in the buy dialog and also in the sell dialog. Entering either dialog resets
	 * it to 0.
	 */
	byte buyQuantity;
	/**
	 * Upper bound for buyQuantity, recomputed on each paint by whichever quantity dialog is on
	 * screen.
	 */
	byte maxQuantity;
	/**
	 * Row chosen among the four tabs on the status screen, 0 to 3.
	 */
	byte statusCursor;

	/**
	 * drawFrameBox picks its colour with blinkTick % 5, so the highlight outline changes colour on
	 * every frame.
	 */
	int[] colorPalette = { 2484435, 1684387, 1349513, 1013098, 1349513,
			1684387 };

	/**
	 * Entry of the equip, view, discard menu, wrapping over 0..2.
	 */
	byte actionCursor;

	/**
	 * awardDrops counts frames in messageTick and stores the total length of the drop sequence in
	 * messageDuration.
	 */
	byte messageTick;

	byte messageDuration;

	/**
	 * Intro timeline counter for drawIntro. The unit icons start at 1 and the portrait at 38, and
	 * after 99 it loops back to 38. The intro accepts a key only from 38 on.
	 */
	byte frameCount;

	/**
	 * Frame counter used by drawUnitIcons. Rows appear at 10, 20 and 30, and after 39 it loops
	 * between 36 and 39.
	 */
	byte mapHeight;

	/**
	 * Frame counter for drawPortrait. After 9 it loops between 8 and 9 until drawIntro resets it.
	 */
	byte animFrame;

	byte flag = 0;

	/**
	 * First wrapped dialog line on screen; drawDialogText shows this line and the next one.
	 */
	static byte listCursor;

	/**
	 * Index of the text in dialogLines that drawDialogText shows.
	 */
	static short pageIndex;
	/**
	 * Number of wrapped lines in the current dialog text, computed by drawDialogText. The scroll
	 * keys use listSize - 2 as the lowest starting line.
	 */
	static byte listSize;
	static String dialogTitle;

	/**
	 * The confirm key on a dialog screen sets this, and the next paint consumes it: it decides the
	 * following screen and clears the flag.
	 */
	static boolean dialogDone = false;

	/**
	 * Characters per wrapped dialog line. A 23-character text becomes 3 lines of 10, 10 and 3
	 * characters.
	 */
	static int charsPerLine = 10;
	static int textColor;
	public static boolean musicOn;

	/**
	 * Text lines loaded by loadTextResource; dialogs index them with pageIndex.
	 */
	public static String[] dialogLines;

	/**
	 * Cell size for the wipe grids. At 240x320 the grid has 240/16+1 = 16 columns and 320/16+1 =
	 * 21 rows; the extra one on each axis covers partial cells at the edges.
	 */
	byte fadeLevel = 16;

	private static final String[] storyLines = {
			"助下，走出了光之村的结", "界，开始了漫长的历险征程。" };
	short pageNum = 0;

	private static final String[] aboutLines = { "示例公司代理发行", "客服电话及邮箱：",
			"000-0000000", "service@mail.", "example" };
	private static final String[] backgroundLines = { "=故事背景=", "在汉朝末年，",
			"朝廷积弱，天", "下四方群雄并", "起。其中有一支",
			"自称“残兵”的", "暗杀部队。被他", "们盯上的猎物没",
			"有一个是可以逃", "脱的。此时北凉",
			"军头领董卓拥兵", "自重以忠臣自居，", "带部队进驻洛阳，",
			"此举遭受到全国", "各诸侯的极力反", "对，并且很快的",
			"成立了以三代为", "官的袁绍为主将", "的关东军，而目",
			"标正是洛阳……", "=操作介绍=", "导航键上下左右:", "控制角色移动;",
			"导航键确认键：", "选择选项；", "左软键：", "确定选择或",
			"调中途菜单；", "右软键/后退键：", "取消选择，", "暂停返回；",
			"游戏中0号键:", "人物属性菜单." };


	final int playerCount = 13;

	/**
	 * True from keyPressed until keyReleased.
	 */
	static boolean actionHeld;
	static int lastKey = 0;
	/**
	 * keyReleased clears both of these on every release.
	 */
	boolean dirty = false;
	boolean paused = false;
	/**
	 * True while a message from showMessage is on screen. paint draws the message, and keyPressed
	 * ignores every key until drawMessage clears the flag.
	 */
	boolean busy = false;

	/**
	 * Frames the current message has been shown so far.
	 */
	byte messageTimer;
	String message = "";
	/**
	 * Frames a message stays up. drawMessage sets it back to 12 after each message ends.
	 */
	byte messageDuration2 = 12;
	/**
	 * 0 puts the message band near the top of the view, 1 near the middle.
	 */
	byte messageMode;

	/**
	 * When this is set during the map state, paint switches to the pause state 9, and state 9
	 * clears it.
	 */
	boolean exitFlag = false;
	/**
	 * State that was current when the app was hidden or shown. The right soft key on the pause
	 * screen restores it.
	 */
	byte screenBeforePause;

	/**
	 * Character offset of the scrolling description text, shared by all lists. Moving a list
	 * cursor sets it to 0 so the new description starts from its beginning. The right key moves it
	 * back by three characters, stopping at 0.
	 */
	int pixelOffset = 0;

	RecordStore recordStore;

	private Object syncLock;
	/**
	 * Written first in each save record and restored by loadGame. The title menu's load entry
	 * requires it to be set.
	 */
	boolean hasSave = false;
	boolean recordLoaded = false;
	/**
	 * Integer stored last in the save record. saveGame writes 0 instead when OrderClient.paid is
	 * 0. State 52 ignores the right soft key while it is 0, and drawResultScreen reports success
	 * when it is 1.
	 */
	static int lastSave = 0;

	/**
	 * Takes the whole display, then publishes this canvas through instance before building Game
	 * and loading images.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		instance = this;
		game = new Game();
		OrderClient.loadImages();
	}

	/**
	 * 切换到指定界面，并记录之前的界面
	 */
	public static void setScreen(byte state) {
		// Each switch restarts animStep and screenTicks and clears canUse, so timed screens start
		// from frame 0 and no permission from the previous menu carries over. Calling it with the
		// current state makes backScreen point at that same state.
		animStep = 0;
		backScreen = currentScreen;
		currentScreen = state;
		canUse = false;
		screenTicks = 0;
	}

	/**
	 * Queues a filled rectangle covering the view at the camera position, with layer 0, as a
	 * backdrop under menu panels queued with higher layer values.
	 */
	public void showTitle() {
		GameImages.addRectCommand((byte) 1, MapView.cameraX,
				MapView.cameraY, screenWidth, screenHeight, true, 0x14, 0, 0);
	}

	/**
	 * Paints black directly, then queues the centred question and both soft-key icons. keyPressed
	 * state 12 reads the left soft key as yes and the right as no.
	 */
	private void showSoundPrompt(Graphics g) {
		fillBackground(g, 0);
		GameImages.addTextCommand((byte) 4, (new String[] { "要打开声音吗？" })[0],
				MapView.cameraX + (screenWidth / 2), MapView.cameraY
						+ (screenHeight / 2),
				1 | 32, 0xFFFFFF, 0x32);
		drawPageArrows(0, 1);
	}

	/**
	 * The 140x70 box is centred, at (50, 125) on a 240x320 screen. The three lines sit 20 pixels
	 * apart, starting 30 above the centre. In keyPressed state 13 the left soft key restarts the
	 * game.
	 */
	private void showDeleteConfirm(Graphics g) {
		fillBackground(g, 0);
		String[] prompt = { "新游戏会删除", "以前的存档", "要重新开始吗" };
		drawFrame((short) ((screenWidth - 140) / 2),
				(short) ((screenHeight - 70) / 2), 140, 70, true, 7955016, 1);
		for (int i = 0; i < prompt.length; i++) {
			GameImages.addTextCommand((byte) 4, prompt[i],
					MapView.cameraX + (screenWidth / 2), MapView.cameraY
							+ (screenHeight / 2) - 30 + i * 20 + (fontHeight / 2),
					1 | 32, 0xffffff, 0x32);
		}
		drawPageArrows(0, 1);
	}

	/**
	 * Each paint bumps screenTicks, and the music starts only on tick 5, once per visit. animStep
	 * is the title menu entry (0 to 6, set by keyPressed state 2) and selects an 11-pixel row of
	 * image 72 as the label, so entry 3 uses source y 33. The two arrow sprites beside the label
	 * shift by one pixel on alternate frames.
	 */
	private void paintTitle(Graphics g) {
		screenTicks++;
		if (soundOn && screenTicks == 5) {
			soundPlayer.play(0);
		}
		MapView.setCamera(0, 0);
		GameImages.addImageCommand(106, 0, 0, 20, (byte) 0, 0);
		GameImages.addImageCommand(71, screenWidth / 2 - 57,
				screenHeight - 10, 36, (byte) 0, 0);
		GameImages.addImageCommand(71, screenWidth / 2, screenHeight - 10,
				36, (byte) 1, 0);

		GameImages.addRegionCommand(72, screenWidth / 2 - 24,
				screenHeight - 20, 0, animStep * 11, 47, 11, 36, (byte) 0, 0);
		GameImages.addImageCommand(1, screenWidth / 2
				- (blinkTick % 2 == 0 ? 44 : 45), screenHeight - 23 + 5, 36, (byte) 1,
				0);
		GameImages.addImageCommand(1, screenWidth / 2
				+ (blinkTick % 2 == 0 ? 27 : 28), screenHeight - 23 + 5, 36, (byte) 0,
				0);

	}

	/**
	 * Shows the exit notice for eleven frames; once animStep passes 10 it asks the MIDlet to exit.
	 */
	private void paintExit(Graphics g) {
		String prompt[] = { "正在退出游戏" };
		for (int i = 0; i < prompt.length; i++) {
			GameImages.addTextCommandRepeated((byte) 4, prompt[i],
					(GameCanvas.screenWidth >>> 1), 60 + i * 20, 16 | 1,
					16777215, 16711680, 1);
		}
		animStep++;
		if (animStep > 10) {
			GameMIDlet.exitApp();
		}
	}

	private void openChest() {
		if (animStep == 0) {
			game.pendingDrops = null;
			// Rolls one to three drops, never more than
			// Game.dropLimit; loading happens only on the first tick so the screen is shown
			// before the rest of the wait frames.
			game.pendingDrops = new byte[Math.min(Game.dropLimit, game.randomInt(2) + 1)][];
			// game.rollDrop fills each slot before state 44 hands the drops out through
			// awardDrops.
			for (int i = 0; i < game.pendingDrops.length; i++) {
				game.rollDrop(i);
			}
		}

		if (animStep == 3) {
			// Marks the chest opened on the fourth tick; game.stage and game.facedChest must
			// already be valid here.
			GameData.positions[game.stage][game.facedChest][2] = 1;
		}
		animStep++;
		// After eight frames the screen moves to state 44. messageTick and messageDuration are
		// zeroed so awardDrops starts its own timeline at 0.
		if (animStep >= 8) {
			setScreen((byte) 44);
			messageTick = 0;
			messageDuration = 0;

		}
	}

	private void paintNothing() {
	}

	/**
	 * 绘制YES / NO
	 * @param x
	 * @param y
	 */
	public void paintYesNo(int x, int y) {
		// 背影
		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2) - 32, y
				+ (screenHeight / 2) + 10, 32, 20, true, 0x24, 0, 10);
		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2), y
				+ (screenHeight / 2) + 10, 32, 20, true, 0x24, 0, 10);

		// Each half is built from a 32x20 shadow, a 30x18 frame and a 28x16 face, each placed one
		// pixel further up and in.
		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2) - 31, y
				+ (screenHeight / 2) + 9, 30, 18, true, 0x24, 14736056, 10);
		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2) + 1, y
				+ (screenHeight / 2) + 9, 30, 18, true, 0x24, 14736056, 10);
		// yesNoChoice 1 lights the left button and its label; 0 lights the right one. The label
		// colours swap the same way.
		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2) - 30, y
				+ (screenHeight / 2) + 8, 28, 16, true, 0x24, yesNoChoice == 1
						? 11249292
						: 9600355, 10);
		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2) + 2, y
				+ (screenHeight / 2) + 8, 28, 16, true, 0x24, yesNoChoice == 0
						? 11249292
						: 9600355, 10);
		GameImages.addTextCommandRepeated((byte) 4, "是", x
				+ (screenWidth / 2) - 18, y + (screenHeight / 2), 1 | 32,
				5775377, yesNoChoice == 1 ? 16709341 : 13220003, 10);
		GameImages.addTextCommandRepeated((byte) 4, "否", x
				+ (screenWidth / 2) + 18, y + (screenHeight / 2), 1 | 32,
				5775377, yesNoChoice == 0 ? 16709341 : 13220003, 10);
		// The cursor x is x plus 52 or 83, fixed offsets independent of screenWidth, with 52 used
		// when yesNoChoice is 0.
		drawCursor(x + (yesNoChoice == 0 ? 52 : 83), y + (screenHeight / 2) + 6, 0,
				false);// 光标
	}

	/**
	 * 返回主菜单Yes/No
	 * @param x
	 * @param y
	 */
	private void paintBackConfirm(int x, int y) {
		// The rectangle runs from the origin to x + screenWidth by y + screenHeight, so it covers
		// the view at the camera. The two answers sit in the bottom corners, anchored BOTTOM|LEFT
		// (36) and BOTTOM|RIGHT (40), next to the soft keys that keyPressed state -51 reads.
		GameImages.addRectCommand((byte) 1, 0, 0, x + screenWidth, y + screenHeight,
				true, 0x14, 0, 40);
		GameImages.addTextCommand((byte) 4, "是否返回主菜单", x
				+ (screenWidth >> 1), y + (screenHeight >> 1), 33, 16777215,
				41);

		GameImages.addTextCommand((byte) 4, "是", 5 + 0 + x, screenHeight
				- 5 + 0 + y, 36, 16777215, 50);
		GameImages.addTextCommand((byte) 4, "否", screenWidth - 5 + 0
				+ x, screenHeight - 5 + 0 + y, 40, 16777215, 50);
	}

	/**
	 * Five entries 22 pixels apart fill the 88x114 box (4 + 5 * 22 = 114), which is centred at
	 * (76, 103) on a 240x320 screen. animStep, wrapped over 0..4 by keyPressed state 3, moves the
	 * highlight.
	 */
	private void paintPauseMenu(Graphics g, int x, int y) {
		String[] items = { "继续游戏", "保存游戏", "游戏帮助", "游戏设置", "回主菜单" };
		short boxWidth = 88;
		short boxHeight = 114;

		short boxX = (short) ((screenWidth - boxWidth) / 2);
		short boxY = (short) ((screenHeight - boxHeight) / 2);

		drawFrame(x + boxX, y + boxY, boxWidth, boxHeight, true, 7955016, 5000);

		for (int i = 0; i < items.length; i++) {
			GameImages.addTextCommandRepeated((byte) 4, items[i], x + boxX + 44, y + boxY + 13 + i * 22, 1 | 32, 0,
					16777215, 5000);
		}

		// 当前选中项的高亮框
		drawFrameBox(x + boxX + 2, y + boxY + 2 + animStep * 22, boxWidth - 4, 22, 5000);
	}

	/**
	 * 绘制光标
	 * @param x
	 * @param y
	 * @param index 光标样式
	 * @param isActive 是否翻转
	 */
	public void drawCursor(int x, int y, int index, boolean isActive) {
		// 闪烁的动画效果
		if (blinkTick % 2 == 0) {
			// cursorFrame advances on every second paint and wraps after 10. Style 1 shows the
			// cursor only on even cursorFrame values, which makes it blink.
			cursorFrame = (byte) (cursorFrame == 10 ? 0 : cursorFrame + 1);
		}

		// Style 0 takes both the frame and a small x shift from an eight-step table indexed by
		// blinkTick % 8. Steps 5 to 7 switch to frames 1, 2, 1 and shift right by 1, 2, 1 pixels,
		// or by 1 pixel each when isActive flips the image. Style 2 lays frame 3 over frame 0.
		switch (index) {
			case 0 :
				byte[] cursorIndex = { 0, 0, 0, 0, 0, 1, 2, 1 };
				byte[] cursorIndex2 = { 0, 0, 0, 0, 0, 1, 2, 1 };
				byte[] cursorIndex3 = { 0, 0, 0, 0, 0, 1, 1, 1 };
				GameImages.addByteRegionCommand(69,
						x + (isActive ? cursorIndex3[blinkTick % 8] : cursorIndex2[blinkTick % 8]), y + 0,
						cursorFrames[cursorIndex[blinkTick % 8]], 36, isActive ? (byte) 1 : (byte) 0, 5000);
				break;
			case 1 : {
				// 光标 闪动
				if (cursorFrame % 2 == 0) {
					GameImages.addByteRegionCommand(69, x + 0, y + 0, cursorFrames[0], 36,
							isActive ? (byte) 1 : (byte) 0, 5000);
				}
			}
				break;
			case 2 : {
				GameImages.addByteRegionCommand(69, x + 0, y + 0, cursorFrames[0], 36,
						isActive ? (byte) 1 : (byte) 0, 5000);

				GameImages.addByteRegionCommand(69, x + (isActive ? 3 : 1), y + 0 - 1, cursorFrames[3], 36, (byte) 0,
						5000);
			}
				break;
			default :
				break;
		}
	}

	/**
	 * 界面里进度条绘制
	 * @param x
	 * @param y
	 * @param height
	 * @param current
	 * @param max
	 * @param layer
	 */
	void drawProgressBar(int x, int y, int height, int current, int max, int layer) {
		// Draws a 4-pixel track and a 10-pixel thumb at offset current * (height - 10) / max,
		// capped at height - 10. With height 110, current 2 and max 4, the thumb sits 50 pixels
		// down. Math.max(1, max) stops a one-row list (max 0) from dividing by zero and leaves the
		// thumb at the top.
		GameImages.addRectCommand((byte) 1, x, y, 4, height, true, 0x14, 8935440,
				layer);
		GameImages.addRectCommand((byte) 1, x, y + Math.min(height - 10,
				(current * (height - 10)) / Math.max(1, max)), 4, 10, true,
				0x14, 0, layer);
		GameImages.addRectCommand((byte) 1, x, y + Math.min(height - 10,
				(current * (height - 10)) / Math.max(1, max)) + 1, 4, 8, true,
				0x14, 13869414, layer);
	}

	/**
	 * y is the bottom edge of the 43x50 panel, and three nested outlines sit inside the fill. The
	 * same 6x6 corner piece is placed at each corner with transform values 0 to 3, and a 17x3
	 * strip sits near the middle above the top edge.
	 */
	private void drawPlayerIcons(int x, int y, int layer) {
		GameImages.addRectCommand((byte) 1, x + 1, y - 2, 43, 50, true, 0x24,
				0, layer);
		GameImages.addRectCommand((byte) 1, x + 1, y - 3, 43, 49, false, 0x24,
				5709583, layer);
		GameImages.addRectCommand((byte) 1, x + 1 + 1, y - 3 - 1, 43 - 2,
				49 - 2, false, 0x24, 14736056, layer);
		GameImages.addRectCommand((byte) 1, x + 1 + 1 + 1, y - 3 - 1 - 1,
				43 - 2 - 2, 49 - 2 - 2, false, 0x24, 5709583, layer);
		// 四角
		GameImages.addRegionCommand(74, x, y, 0, 0, 6, 6, 36, (byte) 2,
				layer);
		GameImages.addRegionCommand(74, x + 40, y, 0, 0, 6, 6, 36, (byte) 3,
				layer);
		GameImages.addRegionCommand(74, x, y - 48, 0, 0, 6, 6, 36, (byte) 0,
				layer);
		GameImages.addRegionCommand(74, x + 40, y - 48, 0, 0, 6, 6, 36,
				(byte) 1, layer);

		GameImages.addRegionCommand(74, x + 15, y - 52, 6, 0, 17, 3, 36,
				(byte) 0, layer);
	}

	/**
	 * With solid set, the box is filled with the border argument. Two outlines follow: the outer
	 * one in a fixed light colour and the inner one, one pixel in, in black.
	 */
	void drawFrame(int x, int y, int w, int h, boolean solid, int border, int layer) {
		if (solid) {
			GameImages.addRectCommand((byte) 1, x, y, w, h, true, 0x14, border,
					layer);
		}
		GameImages.addRectCommand((byte) 1, x, y, w, h, false, 0x14, 14736056,
				layer);
		GameImages.addRectCommand((byte) 1, x + 1, y + 1, w - 2, h - 2, false,
				0x14, 0, layer);
	}

	// /////////////////////////////////////////////////////////////////////////////////辅助方法////////////////////////////////////////////////////////////

	/**
	 * 将类型值归并到0~11的索引
	 * @param type
	 * @return
	 */
	byte clampIndex(byte type) {
		// Ids 0 to 8 map to themselves, 9 to 15 to 9, 16 to 23 to 10 and anything larger to 11, so
		// id 17 gives 10. Callers must pass non-negative ids, since a negative one comes back
		// unchanged and would index tileFrames out of range.
		return (byte) (type <= 8
			? type
			: (type >= 9 && type <= 15 ? 9 : (type >= 16 && type <= 23 ? 10 : 11)));
	}

	byte findItemType(Actor actor, byte[] items) {
		// Matches only the item id in items[1] against the actor's weaponId, armorId, helmetId and
		// accessoryId, in that order. It returns the first slot that matches (0 to 3), or -1 when
		// none does; drawEquipMenu treats -1 as not equippable.
		if (actor.weaponId == items[1]) {
			return 0;
		} else if (actor.armorId == items[1]) {
			return 1;
		} else if (actor.helmetId == items[1]) {
			return 2;
		} else {
			return (byte) (actor.accessoryId == items[1] ? 3 : -1);
		}
	}

	/*
	 * Game canvas that draws the equipment, treasure, item and skill menus
	 */

	protected static final byte mapScreen = 3;


	protected static final byte menuScreen = 21;
	
	protected static final byte SAVE_CONFIRM_SCREEN = 48;

	/**
	 * 给当前角色装备选中的装备
	 */
	void equipItem() {
		// The slot comes from findItemType; -1 means the item does not fit this actor, and nothing
		// happens.
		byte type = findItemType(game.actors[Game.partyOrder[Game.cursorIndex]],
				GearData.slots[equipIndex]);
		if (type != -1) {

			// After the exchange with the actor's equipment row, a bag row whose first byte is 0
			// is empty, as when the slot held nothing. That row is removed and the cursor steps
			// back one row.
			GearData.swapRows(game.actors[Game.partyOrder[Game.cursorIndex]].equipment,
					GearData.slots, type, equipIndex);
			if (GearData.slots[equipIndex][0] == 0) {
				GearData.removeRow(equipIndex,
						GearData.slots);
				equipIndex = (byte) (equipIndex == 0 ? 0
						: equipIndex - 1);
			}
			// Stats are recalculated before the message, and the screen returns to the equipment
			// list (26). The message reads the newly equipped row: its name variant is equip[2] /
			// 10 capped at 5, with a suffix when equip[4] is positive.
			game.actors[Game.partyOrder[Game.cursorIndex]].recalcStats();
			setScreen((byte) 26);

			byte[] equip = game.actors[Game.partyOrder[Game.cursorIndex]].equipment[type];
			showMessage(game.actors[Game.partyOrder[Game.cursorIndex]].name + "装备上了" + GameData.equipNames[equip[1]][Math.min((equip[2]/10),5)] + (equip[4] > 0? "-改" : ""),1);

		}
	}

	/**
	 * 比较装备参数
	 */
	byte compareValues(byte[] equip1, byte[] equip2, int index) {
		// Only the sign of computeValue(equip1) - computeValue(equip2) matters: 0 when the first
		// is larger, 1 when smaller, 2 when equal. That result is the row of the arrow table in
		// drawEquipMenu.
		if (GearData.computeValue(equip1, index)
				- GearData.computeValue(equip2, index) > 0) {
			return 0;
		} else if (GearData.computeValue(equip1, index)
				- GearData.computeValue(equip2, index) < 0) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * 装备菜单绘制
	 */
	void drawEquipMenu(int offsetX, int offsetY, Actor actor) {
		// findFreeRow(slots) is used as the number of filled rows, so this relies on filled rows
		// sitting at the front. Rows show five per page from equipIndex / 5 * 5: with equipIndex
		// 7, rows 5 to 9 are listed and the highlight is on the third line (7 % 5 = 2), 50 pixels
		// below the first.
		showTitle();
		short width = (short) ((screenWidth - 176) / 2);
		short height = (short) ((screenHeight - 164) / 2);
		drawFrame(offsetX + width, offsetY + height, 176, 164, true, 7955016, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				2495744, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 130, true,
				2495744, 1);
		// 计算装备总数量
		equipCount = GearData.findFreeRow(GearData.slots);
		if (equipCount != 0) {
			// 绘制菜单的可用行
			for (int i = equipIndex / 5 * 5; i < Math.min(equipIndex / 5 * 5 + 5, equipCount); i++) {

				GameImages.addByteRegionCommand(
						51, offsetX + width + 15, offsetY + height
								+ 37 + i % 5 * 25,
						spriteFrames[GearData.slots[i][1]], 20, (byte) 0, 2);
				GameImages.addTextCommandRepeated(
						(byte) 4,
						GameData.equipNames[GearData.slots[i][1]][Math
								.min(5, GearData.slots[i][2] / 10)]
								+ (GearData.slots[i][4] > 0 ? "-改" : ""),
						offsetX + width + 89, offsetY + height
								+ 45 + i % 5 * 25, 33, 0,
						GameData.rarityColors[GearData.slots[i][3]], 2);

			}
			drawFrameBox(offsetX + width + 8, offsetY + height + 33
					+ equipIndex % 5 * 25, 140, 24, 2);
			drawProgressBar(offsetX + width + 158, offsetY +
					height + 40, 110,equipIndex, equipCount - 1, 2);
			// 绘制对比矩阵
			if (findItemType(actor,
					GearData.slots[equipIndex]) != -1) {
				// The comparison row appears only when the highlighted item fits one of the
				// actor's slots. It compares computeValue types 0, 4, 3, 2, 1 against the actor's
				// current item in that same slot. Each pair is a label icon from tileRegions[i]
				// and one of three arrow frames chosen by compareValues, spaced 30 pixels apart.
				byte[][] arrows = {{0,0,10,11},{10,0,10,11},{20,0,10,11}};
				// 逐项属性的对比箭头
                for (int i =0; i < 5; i++) {
                	int type = 0;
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
                	GameImages.addByteRegionCommand(
    						118, offsetX + width + 15 + i*30, offsetY + height + 22, GameData.tileRegions[i],
    								36, (byte) 0, 2);
                	GameImages.addByteRegionCommand(
    						5, offsetX + width + 31 + i*30, offsetY + height + 21, arrows[compareValues(GearData.slots[equipIndex],
    								actor.equipment[findItemType(actor, GearData.slots[equipIndex])], type)],
    								36, (byte) 0, 2);
				}
			} else {
				GameImages.addTextCommandRepeated((byte) 4, "不能装备",
						offsetX + width + 88, offsetY +
								height + 16, 33, 0, 16711680, 2);
			}
			// Recomputed from the highlighted row on every paint. State 27 draws this list just
			// before the action menu, so the menu's equip entry reads the value for the current
			// row.
			canUse = findItemType(actor, GearData.slots[equipIndex]) != -1
					? true
					: false;
		} else {

			GameImages.addTextCommandRepeated((byte) 4, "装备栏空",
					offsetX + width + 88, offsetY + height + 16, 33, 0, 12301493,
					2);
		}
		drawPageArrows(0, 1);

	}

	/**
	 * 交换和清空宝物栏
	 */
	void swapTreasure(int index) {
		// Exchanges the two-byte equipped treasure with the bag row at index. If nothing was
		// equipped, its first byte was 0, so the bag row becomes empty and is removed, and
		// itemCursor steps back one row to stay inside the shorter list.
		byte[] temp = new byte[2];
		temp[0] = Game.equippedTreasure[0];
		temp[1] = Game.equippedTreasure[1];
		Game.equippedTreasure[0] = GearData.treasureBag[index][0];
		Game.equippedTreasure[1] = GearData.treasureBag[index][1];
		GearData.treasureBag[index][0] = temp[0];
		GearData.treasureBag[index][1] = temp[1];
		if (GearData.treasureBag[index][0] == 0) {
			GearData.removeRow(index, GearData.treasureBag);
			itemCursor = (byte) (itemCursor == 0 ? 0
					: itemCursor - 1);
		}
	}

	/**
	 * 宝物菜单绘制
	 */
	void drawTreasureMenu(int offsetX, int offsetY) {
		// The 190-tall panel leaves room below the list for the scrolling bonus text of the
		// highlighted treasure at offset 175. The header names the equipped treasure, or shows a
		// grey placeholder when its first byte is 0.
		showTitle();
		short width = (short) ((screenWidth - 176) / 2);
		short height = (short) ((screenHeight - 190) / 2);
		drawFrame(offsetX + width, offsetY + height, 176, 190, true, 7955016, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				2495744, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 130, true,
				2495744, 1);
		// 计算宝物总数量
		itemCount = GearData.findFreeRow(GearData.treasureBag);

		String equipTypeName = (Game.equippedTreasure[0] != 0
				? GameData.flagNames[Game.equippedTreasure[1]]
						: "没有装备宝物");
		GameImages.addTextCommandRepeated((byte) 4, equipTypeName,
				offsetX + width + 88, offsetY + height + 16, 33, 0,
				(Game.equippedTreasure[0] != 0
						? GameData.flagColors[Game.equippedTreasure[1]]
								: 12301493), 2);

		if (itemCount != 0) {
			for (int i = itemCursor / 5 * 5; i < Math.min(itemCursor / 5 * 5 + 5, itemCount); i++) {

				GameImages.addTextCommandRepeated(
						(byte) 4, GameData.flagNames[GearData.treasureBag[i][1]],
						offsetX + width + 88, offsetY + height
								+ 45 + i % 5 * 25, 33, 0, GameData.flagColors[GearData.
						treasureBag[i][1]], 2);

			}
			drawFrameBox(offsetX + width + 8, offsetY + height + 33
					+ itemCursor % 5 * 25, 144, 24, 2);
            drawProgressBar(offsetX + width + 158,offsetY + height + 40, 110,itemCursor, itemCount - 1, 2);
            
			scrollText(offsetX + width + 8, offsetY + height
					+ 175, 8, 3, GameData.battleBonuses[GearData.treasureBag[itemCursor][1]]);
		} else {
			GameImages.addTextCommandRepeated((byte) 4, "空宝物栏",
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
		short width = (short) ((screenWidth - 176) / 2);
		short height = (short) ((screenHeight - 190) / 2);
		drawFrame(offsetX + width, offsetY + height, 176, 190, true, 7955016, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				2495744, 1);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 130, true,
				2495744, 1);
		columnCount = GearData.findFreeRow(GearData.itemBag);
		if (columnCount != 0) {
			for (int i = columnCursor / 5 * 5; i < Math.min(columnCursor / 5 * 5 + 5, columnCount); i++) {
				GameImages.addByteRegionCommand(
						65, offsetX + width + 15, offsetY + height
								+ 37 + i % 5 * 25,
						tileFrames[clampIndex(GearData.itemBag[i][1])], 20, (byte) 0, 2);
				GameImages.addTextCommandRepeated((byte) 4,
						GameData.itemNames[GearData.itemBag[i][1]],
						offsetX + width + 84, offsetY + height
						+ 45 + i % 5 * 25, 33, 0, 16777215, 2);
				GameImages.drawNumber(GearData.itemBag[i][2],
						offsetX + width + 144,
						offsetY + height + 49 + i % 5 * 25, GameData.wideGlyphRegions,
						137, 1, 2);

			}
			// checkUsable runs on the highlighted row before the header is drawn. The header
			// therefore shows this frame's reason, and canUse is ready for the confirm key. Each
			// row shows an icon chosen through clampIndex, the item name and the stack count.
			checkUsable(actor, GearData.itemBag[columnCursor]);
			GameImages.addTextCommandRepeated((byte) 4, text,
					offsetX + width + 88, offsetY + height + 16, 33, 0, 16711680,
					2);
			drawFrameBox(offsetX + width + 8, offsetY + height + 33
					+ columnCursor % 5 * 25, 144, 24, 2);
			drawProgressBar(offsetX + width + 158,
					offsetY + height + 40, 110, columnCursor, columnCount - 1, 2);
			scrollText(offsetX + width + 8, offsetY + height
					+ 175, 8, 3, GameData.itemDescriptions[GearData.itemBag[columnCursor][1]]);
		} else {
			GameImages.addTextCommandRepeated((byte) 4,
					"道具栏空", offsetX + width + 88,
					offsetY + height + 16, 33, 0, 12301493, 2);
		}
		drawPageArrows(0, 1);
	}

	/**
	 * 当前角色使用选中的道具
	 */
	void useItem() {
		// Acts only when canUse was set by the last paint of the item list. Ids 0 to 7 add
		// itemValues[0] to HP and itemValues[1] to energy, each capped at its maximum; 9 to 15
		// teach skill id (id - 9) * 4; 16 to 23 try a socket that can fail; 24 to 31 always
		// socket. For gems the slot is (id - base) / 2 and the stored value is id - 15 or id - 23,
		// so ids 18 and 26 both put value 3 on equipment slot 1.
		Actor actor = game.actors[Game.partyOrder[Game.cursorIndex]];
		if (canUse) {
			// 恢复类道具
			if (GearData.itemBag[columnCursor][1] <= 7) {
				actor.hp = (short) Math.min(
						GameData.itemValues[0][GearData.itemBag[columnCursor][1]]
								+ actor.hp, 
						actor.maxHp);
				actor.energy = (short) Math.min(
						GameData.itemValues[1][GearData.itemBag[columnCursor][1]]
								+ actor.energy, 
						actor.maxEnergy);
				showMessage(actor.name
						+ "使用了"
						+ GameData.itemNames[GearData.itemBag[columnCursor][1]],1);
			// 技能书
			} else if (GearData.itemBag[columnCursor][1] >= 9
					&& GearData.itemBag[columnCursor][1] <= 15) {
				GearData.addRow((new byte[]{1, (byte) ((GearData.itemBag[columnCursor][1] - 9) * 4), 0, 0}), actor.skills);
				showMessage(actor.name + "学会了" + GameData.skillNames[(GearData.itemBag[columnCursor][1] - 9) * 4],1);
			// 可能失败的宝石镶嵌，失败时装备降级且不可再镶嵌
			} else if(GearData.itemBag[columnCursor][1] >= 16
					&& GearData.itemBag[columnCursor][1] <= 23){
				// Success needs a roll below 45. A failure lowers byte 3 of that equipment slot by
				// one, not below 0, and sets byte 4 to -1, which checkUsable then reports as not
				// socketable.
				if((byte) this.game.randomInt(99) < 45){
					actor.equipment[(GearData.itemBag[columnCursor][1] - 16) / 2][4] = (byte)(GearData.itemBag[columnCursor][1] - 15);
					showMessage("镶嵌成功！",1);
				}else{
					showMessage("镶嵌失败！",1);
					actor.equipment[(GearData.itemBag[columnCursor][1] - 16) / 2][3] = (byte)Math.max(0, actor.equipment[(GearData.itemBag[columnCursor][1] - 16) / 2][3] - 1);
					actor.equipment[(GearData.itemBag[columnCursor][1] - 16) / 2][4] = -1;
				}
			// 必定成功的宝石镶嵌
			} else if(GearData.itemBag[columnCursor][1] >= 24
					&& GearData.itemBag[columnCursor][1] <= 31){
				actor.equipment[(GearData.itemBag[columnCursor][1] - 24) / 2][4] = (byte)(GearData.itemBag[columnCursor][1] - 23);
				showMessage("镶嵌成功！",1);
			}
			// One unit is used whichever branch ran. An emptied stack is removed and the cursor
			// steps back, then the actor's stats are recalculated.
			GearData.itemBag[columnCursor][2]--;
			if (GearData.itemBag[columnCursor][2] == 0) {
				GearData.removeRow(columnCursor,
						GearData.itemBag);
				columnCursor = (byte) (columnCursor == 0 ? 0
						: columnCursor - 1);
			}
			actor.recalcStats();

		}
	}

	/**
	 * 判断道具能否对角色使用，不能时记录原因
	 */
	void checkUsable(Actor actor, byte[] item) {
		// Starts as not usable with an empty reason, then decides by item id. HP items 0 to 2 need
		// HP below max, energy items 3 to 5 need energy below max, and 6 and 7 need either one
		// below max. Skill books need weaponType 2 (ids 9 to 12 and 15), 0 (id 13) or 1 (id 14),
		// plus a free skill row. Gems map in pairs to equipment slots 0 to 3. Ids with no case,
		// such as 8, stay unusable with no reason shown.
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
			if (actor.energy < actor.maxEnergy) {
				canUse = true;
			} else {

				text = "技能值已满";
			}
			break;
		case 6:
		case 7:
			if (actor.energy >= actor.maxEnergy && actor.hp >= actor.maxHp) {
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
			if (actor.weaponType == 2) {
				// findFreeRow returns the array length when every skill row is taken.
				if (GearData.findFreeRow(actor.skills) != actor.skills.length) {
					canUse = true;
				} else {
					text = "技能栏已满";
				}
			} else {
				text = "武将类型不合适";
			}
			break;
		case 13:
			if (actor.weaponType == 0) {
				if (GearData.findFreeRow(actor.skills) != actor.skills.length) {
					canUse = true;
				} else {
					text = "技能栏已满";
				}
			} else {
				text = "武将类型不合适";
			}
			break;
		case 14:
			if (actor.weaponType == 1) {
				if (GearData.findFreeRow(actor.skills) != actor.skills.length) {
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
			// The gem checks run in this order: empty slot (byte 0 is 0), gem already set (byte 4
			// positive), then failed socket (byte 4 is -1).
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
		// Draws one 68x28 cell per skill row in two columns, left at +14 and right at +94, with
		// rows 34 pixels apart, so slot 3 is the right cell of the second row.
		short width = (short) ((screenWidth - 176) / 2);
		short height = (short) ((screenHeight - 164) / 2);
		drawFrame(offsetX + width, offsetY + height + 4, 176, 164, true,
				7955016, screenType);
		drawFrame(offsetX + width + 4, offsetY + height + 4, 168, 24, true,
				7955016, screenType);
		drawFrame(offsetX + width + 4, offsetY + height + 30, 168, 108, false,
				0, screenType);
        for(int i = 0;i < actor.skills.length;i++){
        	drawFrame(offsetX + width + (i % 2 == 0?14:94), offsetY + height + 36 + (i / 2) * 34, 68, 28, true,
    				2495744, screenType);
        	if(actor.skills[i][0] != 0){
        		GameImages.addTextCommandRepeated(
    					(byte) 4, GameData.skillNames[actor.skills[i][1]],
    					offsetX + width + (i % 2 == 0?48:128), offsetY + height
    							+ 50 + i/2 * 34, 33, 0, 16777215, screenType);
        	}else{
        		GameImages.addTextCommandRepeated(
    					(byte) 4, "空",
    					offsetX + width + (i % 2 == 0?48:128), offsetY + height
    							+ 50 + i/2 * 34, 33, 0, 12301493, screenType);
        	}
        }
        // These updates to the selected skill's state byte happen during drawing, not on a key
        // press. Merely opening or moving onto a slot can promote it to state 1 or 2.
        if(actor.skills[menuIndex][0] != 0){
        	// 熟练度达到要求时可进阶，要求为-1表示已到顶
        	if(actor.skills[menuIndex][2] == 0 && actor.skills[menuIndex][3] >= GameData.skillData[actor.skills[menuIndex][1]][9]){
            	actor.skills[menuIndex][2] = 1;
            }
            if(GameData.skillData[actor.skills[menuIndex][1]][9] == -1){
            	actor.skills[menuIndex][2] = 2;
            }
            String text = "";
            int color = 0;
            // State 0 shows progress as byte 3 * 100 / threshold, so 30 of 60 shows 50%. Only
            // state 1 sets canUse, which enables the advance entry of drawSkillMenu and the
            // confirm in keyPressed state 32.
            switch(actor.skills[menuIndex][2]){
            case 0:
            	text = (actor.skills[menuIndex][3] * 100) / GameData.skillData[actor.skills[menuIndex][1]][9] + "%";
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
            GameImages.addTextCommandRepeated((byte) 4,
					"熟练度："+text, offsetX + width + 88, offsetY + height + 16,
					33, 0, color, screenType);
            scrollText(offsetX + width + 8, offsetY + height
					+ 151, 8, 3, GameData.skillDescriptions[actor.skills[menuIndex][1]]);
        }
		drawFrameBox(offsetX + width +
				(menuIndex % 2 == 0? 12: 92), offsetY + height + 34 +
				(menuIndex / 2) * 34, 72, 32, 2);

		drawPageArrows(0, 1);
	}

    protected static final byte border_size = 5;
    byte menuNumber = 0;

    /**
     * Entry of the buy/view or sell/view menu, 0 or 1.
     */
    byte selectedIndex;
    /**
     * Highlighted row of the equipment shop stock in cellLayout, 0 to 11.
     */
    byte quantityIndex;

    // Centered vertical menu; when disabled, the first entry is drawn in red
    void drawMenu(int x, int y, String[] items, boolean enabled, int cursor, int layer) {
        // The box is 50 wide and 4 + count * 22 tall, centred on the screen and offset by x and y.
        // Two items give 48 pixels and a top of 136 on a 320-high screen. The highlight follows
        // cursor in 22-pixel steps.
        byte count = (byte)items.length;
        short ox = (short)((screenWidth-50)/2);
        short oy = (short)((screenHeight - (4+count*22))/2);
        drawFrame(x+ox, y+oy,50,4+count*22,true,7955016,layer);
        for(int i = 0;i<items.length;i++) {
            GameImages.addTextCommandRepeated((byte)4,items[i],x+ox+25,y+oy+13+i*22,33,0,!enabled && i == 0 ? 16711680 : 16777215,layer);
        }
        drawFrameBox(x+ox+2,y+oy+2+cursor*22,46,22,layer);
    }

    void drawSkillMenu(int x, int y) {
        drawMenu(x,y,new String[]{"进阶","遗忘"},canUse,confirmCursor,12);
    }
    /**
     * Requires a free skill row. The new row is {1, id + 1, 0, 0}, the skill id after the selected
     * one, and the selected skill is set to state 2 so it cannot be advanced again. Both outcomes
     * return to the skill grid (31).
     */
    void learnSkill() {
        byte[][] m = game.actors[Game.partyOrder[Game.cursorIndex]].skills;
        if(GearData.findFreeRow(m)!=m.length) {
            byte[] tmp = {1,(byte)(m[menuIndex][1]+1),0,0};
            GearData.addRow(tmp,game.actors[Game.partyOrder[Game.cursorIndex]].skills);
            showMessage(new StringBuffer().append(game.actors[Game.partyOrder[Game.cursorIndex]].name).append("学会了").append(GameData.skillNames[m[menuIndex][1]+1]).toString(),1);
            game.actors[Game.partyOrder[Game.cursorIndex]].skills[menuIndex][2] = 2;
            setScreen((byte)31);
        }
        else {
            showMessage("技能栏已满",1);
            setScreen((byte)31);
        }
    }
    /**
     * The price in this text matches the 50 that keyPressed state 48 checks and deducts.
     */
    void drawStayInnConfirm(int x, int y) {
        short ox = (short)((screenWidth-140)/2);
        short oy = (short)((screenHeight - 60)/2);
        drawFrame(x+ox, y+oy,140,60,true,7955016,1);
        GameImages.addTextCommandRepeated((byte)4,"住宿一晚50两",x+ox+70,y+oy+14,33,0,16777215,2);
        GameImages.addTextCommandRepeated((byte)4,"您确定要住吗？",x+ox+70,y+oy+34,33,0,16777215,2);
        GameImages.addRegionCommand(70,x+ox+2,y+oy+60-2,0,0,12,12,36,(byte)0,9999);
        GameImages.addRegionCommand(70,x+ox+140-15,y+oy+60-2,12,0,12,12,36,(byte)0,9999);
    }
    /**
     * Frames 1 to 11 queue four filled shapes at 90-degree steps, with an angle argument that
     * grows by 9 per frame and reaches 90 on frame 11. From frame 12 the view is black with a
     * caption. The party is healed once, on frame 15, and frame 25 returns to the map state 7.
     */
    void restAnimation() {
        if(animStep>=1 && animStep<=11) {
            for(int i = 0;i<4;i++) {
                GameImages.addFilledShapeCommand((byte)2, MapView.cameraX-200+screenWidth/2, MapView.cameraY-200+screenHeight/2, 400, 400, 90*i, (animStep-1)*9, true, 20,0,9997);
            }
        }
        if(animStep>=12) {
            GameImages.addRectCommand((byte)1, MapView.cameraX, MapView.cameraY, screenWidth, screenHeight,true,20,0,9998);
            GameImages.addTextCommandRepeated((byte)4,"休息了一夜",MapView.cameraX+screenWidth/2,MapView.cameraY+screenHeight/2,33,0,16777215,9999);
            // the whole party is restored halfway through the fade
            if(animStep == 15) {
                for(int i = 0;i<game.actors.length;i++) {
                    game.actors[i].hp = game.actors[i].maxHp;
                    game.actors[i].energy = game.actors[i].maxEnergy;
                }
            }
        }
        if(++animStep>=25) {
            setScreen((byte)7);
        }
    }
    void drawForgetConfirm(int x, int y) {
        short ox = (short)((screenWidth-108)/2);
        short oy = (short)((screenHeight - 48)/2);
        drawFrame(x+ox, y+oy,108,48,true,7955016,1);
        GameImages.addTextCommandRepeated((byte)4,"是否要遗忘",x+ox+54,y+oy+14,33,0,16777215,2);
        GameImages.addTextCommandRepeated((byte)4,GameData.skillNames[game.actors[Game.partyOrder[Game.cursorIndex]].skills[menuIndex][1]],x+ox+54,y+oy+34,33,0,16777215,2);
    }
    void drawDiscardConfirm(int x, int y) {
        short ox = (short)((screenWidth-108)/2);
        short oy = (short)((screenHeight - 48)/2);
        drawFrame(x+ox, y+oy,108,48,true,7955016,1);
        GameImages.addTextCommandRepeated((byte)4,"是否要丢弃",x+ox+54,y+oy+14,33,0,16777215,2);
        // The name and its colour follow the same rules as the list: name variant byte 2 / 10
        // capped at 5, a suffix when byte 4 is positive, and colour from the rarity in byte 3.
        GameImages.addTextCommandRepeated((byte)4,GameData.equipNames[GearData.slots[equipIndex][1]][Math.min(GearData.slots[equipIndex][2]/10,5)] + (GearData.slots[equipIndex][4]> 0 ? "-改":""),x+ox+54,y+oy+34,33,0,GameData.rarityColors[GearData.slots[equipIndex][3]],2);

    }
    /**
     * Shared by shop states 34 and 39: a heading over a three-entry buy, sell, leave menu driven
     * by menuCursor.
     */
    void drawHelpPrompt(int x, int y, int layer) {
        short ox = (short)((screenWidth-176)/2);
        drawFrame(x+ox,y, 176,24,true,7955016,layer);
        GameImages.addTextCommandRepeated((byte)4,"需要帮助吗？",x+screenWidth/2,y+12,33,0,16777215,layer);
        drawMenu(x,y,new String[]{"买进","卖出","离开"},true,menuCursor,layer);
    }
    void drawBuyViewMenu(int x, int y, int layer) {
        // The first entry turns red when money is below the price, matching the check in buyEquip.
        drawMenu(x, y, new String[]{"买进","查看"}, game.money>=GearData.computeValue(cellLayout[quantityIndex],7), selectedIndex,layer);

    }
    /**
     * A full equipment bag is checked before the money, so a full bag is reported even when money
     * is also short. On success the stock row at quantityIndex is added and its computeValue(row,
     * 7) price is paid. Every branch returns to the buy list (35).
     */
    void buyEquip() {
        if(GearData.findFreeRow(GearData.slots) == GearData.slots.length) {
            showMessage("装备栏已满",1);
            setScreen((byte)35);
        }
        else if(game.money < GearData.computeValue(cellLayout[quantityIndex],7)) {
            showMessage("您的金钱不够！",1);
            setScreen((byte) 35);
        }
        else {
            GearData.addRow(cellLayout[quantityIndex],GearData.slots);
            showMessage(new StringBuffer().append("买入一个").append(GameData.equipNames[cellLayout[quantityIndex][1]][Math.min(5,cellLayout[quantityIndex][2]/10)]).append(cellLayout[quantityIndex][4]>0?"-改":"").toString(),1);
            game.money-=GearData.computeValue(cellLayout[quantityIndex],7);
            setScreen((byte)35);
        }
    }
    void drawSellViewMenu(int x, int y, int layer) {
        drawMenu(x,y,new String[]{"卖出","查看"},true,selectedIndex,layer);
    }
    void sellEquipment() {
        // The sale pays a quarter of computeValue(row, 7), rounded down, so a price of 250 returns
        // 62. The message is built before removeRow because it reads the row being sold.
        game.money+=(GearData.computeValue(GearData.slots[equipIndex],7))/4;
        showMessage(new StringBuffer().append("卖出一个").append(GameData.equipNames[GearData.slots[equipIndex][1]][Math.min(5,GearData.slots[equipIndex][2]/10)]).append(GearData.slots[equipIndex][4]>0?"-改":"").toString(),1);
        GearData.removeRow(equipIndex,GearData.slots);
        setScreen((byte)37);
        equipIndex = (byte)(equipIndex == 0 ? 0 : equipIndex - 1);
    }
    /**
     * Works like the equipment menu, but the header shows the sale price. The money line uses y
     * without the panel offset, so it sits in the top band of the view.
     */
    void drawEquipList(int x, int y, int layer) {
        showTitle();
        short ox = (short)((screenWidth-176)/2);
        short oy = (short)((screenHeight - 164)/2);
        drawFrame(x+ox, y+oy,176,164,true,7955016,layer);
        drawFrame(x+4+ox,y+4+oy,168,24,false,2495744,layer);
        drawFrame(x+4+ox,y+30+oy,168,130,true,2495744,layer);

        equipCount = GearData.findFreeRow(GearData.slots);
        if(equipCount!=0) {
            for(int i = equipIndex/5*5;i<Math.min(equipIndex/5*5+5,equipCount);i++) {

                GameImages.addByteRegionCommand(51,x+15+ox,y+37+(i%5)*25+oy,spriteFrames[GearData.slots[i][1]],20,(byte)0,layer);
                GameImages.addTextCommandRepeated((byte)4,GameData.equipNames[GearData.slots[i][1]][Math.min(5,GearData.slots[i][2]/10)] + (GearData.slots[i][4]>0?"-改":""),x+89+ox,y+45+(i%5)*25+oy,33,0,GameData.rarityColors[GearData.slots[i][3]],layer);
            }
            drawFrameBox(x+8+ox,y+33+(equipIndex%5)*25+oy,140,24,layer);
            drawProgressBar(x+158+ox,y+40+oy,110, equipIndex,equipCount-1,layer);
            GameImages.addTextCommandRepeated((byte)4,new StringBuffer().append("卖出价格：").append(GearData.computeValue(GearData.slots[equipIndex],7) / 4).toString(),x+88+ox,y+16+oy,33,0,16777215,layer);
        }
        else {
            GameImages.addTextCommandRepeated((byte)4,"装备栏空",x+88+ox,y+16+oy,33,0,12301493,2);
        }
        GameImages.addTextCommandRepeated((byte)4,"金钱：",ox+x+15,y+10+fontHeight/2,36,0,16777215,layer);
        GameImages.drawNumber(game.money,x+ox+150,y+13,GameData.wideGlyphRegions,137,1,layer);
        drawPageArrows(0,1);
    }

    void drawEquipBuyList(int x, int y, int layer) {
        // The stock is rebuilt on every paint: twelve fixed equipment ids, each at the current
        // game level with rarity 0 and no gem, so names and prices follow the level. At level 34
        // the name variant is 34 / 10 = 3.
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
        // The list has twelve fixed rows, five per page. keyPressed state 35 clamps quantityIndex
        // to 0..11, which is why the progress bar max is 11.
        for(int i = quantityIndex/5*5;i<Math.min(quantityIndex/5*5+5,12);i++) {

            GameImages.addByteRegionCommand(51,x+15+ox,y+37+(i%5)*25+oy,spriteFrames[cellLayout[i][1]],20,(byte)0,layer);
            GameImages.addTextCommandRepeated((byte)4,GameData.equipNames[cellLayout[i][1]][Math.min(5,cellLayout[i][2]/10)],x+89+ox,y+45+(i%5)*25+oy,33,0,GameData.rarityColors[cellLayout[i][3]],layer);
        }
        drawFrameBox(x+8+ox,y+33+(quantityIndex%5)*25+oy,140,24,layer);
        drawProgressBar(x+158+ox,y+40+oy,110, quantityIndex,11,layer);
        GameImages.addTextCommandRepeated((byte)4,new StringBuffer().append("价格：").append(GearData.computeValue(cellLayout[quantityIndex],7)).toString(),x+88+ox,y+16+oy,33,0,16777215,layer);
        GameImages.addTextCommandRepeated((byte)4,"金钱：",ox+x+15,y+10+fontHeight/2,36,0,16777215,layer);
        GameImages.drawNumber(game.money,x+ox+150,y+13,GameData.wideGlyphRegions,137,1,layer);
        drawPageArrows(0,1);
    }
    void initShopGoods() {
        // Builds nine rows of {1, item id, 1}. Row 0 picks an HP item by level, min(level / 20,
        // 2), and row 1 the energy item three ids later; rows 2 to 8 are ids 9 to 15. At level 45
        // rows 0 and 1 are ids 2 and 5.
        cellFlags = new byte[9][3];
        cellFlags[0][0] = 1;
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
        // Each unit pays itemValues[2] / 4, rounded down before multiplying, so a value of 30
        // gives 7 per unit and 21 for three. A quantity of 0 changes nothing and just returns to
        // the sell list (42).
        game.money+=(GameData.itemValues[2][GearData.itemBag[columnCursor][1]])/4*buyQuantity;
        if(buyQuantity!=0) {
            showMessage(new StringBuffer().append("卖出了").append(buyQuantity).append(GameData.itemNames[GearData.itemBag[columnCursor][1]]).toString(),1);
            GearData.itemBag[columnCursor][2]-=buyQuantity;
            if(GearData.itemBag[columnCursor][2] == 0) {
                GearData.removeRow(columnCursor,GearData.itemBag);
                columnCursor = (byte)(columnCursor == 0 ? 0 : columnCursor - 1);
            }
        }
        setScreen((byte)42);
    }
    void drawSellQuantity(int x, int y) {
        // The price shown uses the same per-unit rounding as sellStack, so it matches what the
        // sale pays.
        short ox = (short)((screenWidth-168)/2);
        short oy = (short)((screenHeight -68)/2);
        drawFrame(x+ox, y+oy,168,68,true,7955016,12);
        // maxQuantity is the largest quantity offered, the stack size capped at 99.
        maxQuantity = (byte)Math.min(GearData.itemBag[columnCursor][2],99);
        GameImages.addTextCommandRepeated((byte)4,"请选择卖出的数量",x+ox+88,y+oy+14,33,0,16777215,12);
        GameImages.addTextCommandRepeated((byte)4,"卖出价格",x+ox+58,y+oy+34,33,0,16777215,12);
        GameImages.drawNumber(GameData.itemValues[2][GearData.itemBag[columnCursor][1]]/4*buyQuantity,x+ox+144,y+oy+37,GameData.wideGlyphRegions,137,1,12);
        GameImages.addTextCommandRepeated((byte)4,new StringBuffer().append("<").append(buyQuantity).append(">").toString(),x+ox+88,y+oy+54,33,0,16777215,12);
    }
    /**
     * Four rows per page here, not five, because the inner list box is only 105 tall. The page
     * starts at columnCursor / 4 * 4, and the scrolling item description sits at offset 150.
     */
    void drawSellList(int x, int y, int layer) {
        showTitle();
        short ox = (short)((screenWidth-176)/2);
        short oy = (short)((screenHeight - 165)/2);
        drawFrame(x+ox, y+oy,176,165,true,7955016,1);
        drawFrame(x+4+ox,y+4+oy,168,24,true,2495744,1);
        drawFrame(x+4+ox,y+30+oy,168,105,true,2495744,1);
        columnCount = GearData.findFreeRow(GearData.itemBag);
        if(columnCount!=0) {
            for(int i = columnCursor/4*4;i<Math.min(columnCursor/4*4+4,columnCount);i++) {

                GameImages.addByteRegionCommand(65,x+15+ox,y+37+(i%4)*25+oy,tileFrames[clampIndex(GearData.itemBag[i][1])],20,(byte)0,2);
                GameImages.addTextCommandRepeated((byte)4,GameData.itemNames[GearData.itemBag[i][1]],x+84+ox,y+45+(i%4)*25+oy,33,0,16777215,2);
                GameImages.drawNumber(GearData.itemBag[i][2],x+144+ox,y+49+(i%4)*25+oy,GameData.wideGlyphRegions,137,1,2);
            }
            GameImages.addTextCommandRepeated((byte)4,new StringBuffer().append("卖出价格：").append(GameData.itemValues[2][GearData.itemBag[columnCursor][1]]/4).toString(),x+88+ox,y+16+oy,33,0,16777215,2);
            drawFrameBox(x+8+ox,y+33+(columnCursor%4)*25+oy,144,24,2);
            drawProgressBar(x+158+ox,y+40+oy,85, columnCursor,columnCount-1,2);
            scrollText(x + 8+ox,y+150+oy,8,3,GameData.itemDescriptions[GearData.itemBag[columnCursor][1]]);
        }
        else {
            GameImages.addTextCommandRepeated((byte)4,"道具栏空",x+88+ox,y+16+oy,33,0,12301493,2);
        }
        GameImages.addTextCommandRepeated((byte)4,"金钱：",ox+x+15,y+10+fontHeight/2,36,0,16777215,layer);
        GameImages.drawNumber(game.money,x+ox+150,y+13,GameData.wideGlyphRegions,137,1,layer);
        drawPageArrows(0,1);
    }


    protected static final byte screenDetail = 47;

    /**
     * initShopGoods refills cellFlags on every paint, so the stock follows the current level. Nine
     * rows are shown four per page, so the progress bar uses a fixed max of 8 and keyPressed state
     * 40 clamps the cursor to 0..8.
     */
    void drawShopPanel(int x, int y, int layer) {
        showTitle();
        initShopGoods();
        short left = (short) ((screenWidth - 176) / 2);
        short top = (short) ((screenHeight - 165) / 2);
        drawFrame(x + left, y + top, 176, 165, true, 7955016, 1);

        drawFrame(x + left + 4, y + top + 4, 168, 24, true, 2495744, 1);
        drawFrame(x + left + 4, y + top + 30, 168, 105, true, 2495744, 1);
        for (int i = columnCursor / 4 * 4; i < Math.min(columnCursor / 4 * 4 + 4, 9); i++) {
            GameImages.addByteRegionCommand(65, x + left + 15, y + top + 37 + i % 4 * 25, tileFrames[clampIndex(cellFlags[i][1])], 20, (byte) 0, 2);
            GameImages.addTextCommandRepeated((byte) 4, GameData.itemNames[cellFlags[i][1]], x + left + 84, y + top + 45 + i % 4 * 25, 33, 0, 16777215, 2);
            GameImages.drawNumber(cellFlags [i][2], x + left + 144, y + top + 49 + i % 4 * 25, GameData.wideGlyphRegions, 21 + 116, 1, 2);
        }
        GameImages.addTextCommandRepeated((byte) 4, new StringBuffer().append("\u4ef7\u683c\uff1a").append(GameData.itemValues[2][cellFlags[columnCursor][1]]).toString(), x + left + 88, y + top + 16, 33, 0, 16777215, 2);
        drawFrameBox(x + left + 8, y + top + 33 + columnCursor % 4 * 25, 144, 24, 2);
        drawProgressBar(x + left + 158, y + top + 40, 85, columnCursor, 8, 2);
        scrollText(x + left + 8, y + top + 150, 8, 3, GameData.itemDescriptions[cellFlags[columnCursor][1]]);
        GameImages.addTextCommandRepeated((byte) 4, "\u91d1\u94b1\uff1a", x + left + 15, y + 10 + fontHeight / 2, 36, 0, 16777215, layer);
        GameImages.drawNumber(game.money, x + left + 150, y + 13, GameData.wideGlyphRegions,21 + 116, 1, layer);
        drawPageArrows(0, 1);
    }

    void drawQuantityDialog(int offsetX, int offsetY) {
        short x = (short) ((screenWidth - 168) / 2);
        short y = (short) ((screenHeight - 68) / 2);
        drawFrame(offsetX + x, offsetY + y, 168, 68, true, 7955016, 12);
        // The most that can be bought is money / unit price, capped at 99. With 250 money and a
        // price of 30 the limit is 8.
        maxQuantity = (byte) Math.min(game.money / GameData.itemValues[2][cellFlags[columnCursor][1]], 99);
        GameImages.addTextCommandRepeated((byte) 4, "\u8bf7\u9009\u62e9\u8d2d\u4e70\u7684\u6570\u91cf", offsetX + x + 88, offsetY + y + 14, 33, 0, 16777215, 12);
        GameImages.addTextCommandRepeated((byte) 4, "\u4ef7\u683c", offsetX + x + 28, offsetY + y + 34, 33, 0, 16777215, 12);
        GameImages.drawNumber(GameData.itemValues[2][cellFlags[columnCursor][1]] * buyQuantity, offsetX + x + 144, offsetY + y + 37, GameData.wideGlyphRegions,21 + 116, 1, 12);
        GameImages.addTextCommandRepeated((byte) 4, new StringBuffer().append("<").append(buyQuantity).append(">").toString(), offsetX + x + 88, offsetY + y + 54, 33, 0, 16777215, 12);
    }

    void buyItems() {
        // Buying zero skips payment and the message. The total is unit price times quantity, and
        // state 40 shows the buy list again.
        if (buyQuantity > 0) {
            game.money -= GameData.itemValues[2][cellFlags[columnCursor][1]] * buyQuantity;
            // The new row is {1, item id, quantity}, and mergeOrAdd stacks it into itemBag.
            GearData.mergeOrAdd(new byte[]{1, cellFlags[columnCursor][1], buyQuantity}, GearData.itemBag);
            showMessage(new StringBuffer().append("\u4e70\u5165").append(buyQuantity).append("\u4e2a").append(GameData.itemNames[cellFlags[columnCursor][1]]).toString(), 1);
        }
        setScreen((byte) 40);
    }

    /**
     * The panel is raised 12 pixels to leave room for the money line below it. The top block shows
     * level, experience, the attack, armor, speed, accuracy and crit values beside tileRegions
     * icons, and icons picked by weaponType + 14 and bonusLevel + 6. The lower block lists the
     * four equipment slots beside four tabs; statusCursor highlights the tab that keyPressed state
     * 25 opens.
     */
    private void drawCharacterStatus(Actor actor, int x, int y) {
        showTitle();
        short left = (short) ((screenWidth - 176) / 2);
        short top = (short) (((screenHeight - 156) / 2) - 12);
        drawFrame(x + left, y + top, 176, 156, true, 7955016, 1);
        
        drawFrame(x + left + 5, y + top + 60, 166, 92, true, 2495744, 1);
        drawPlayerIcons(x + left + 5, y + top + 59, 2);
        drawStatBars(actor, x + left + 5, y + top + 59, 2,false);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 17, GameData.tileRegions[5], 36, (byte) 0, 2);
        GameImages.drawNumber(actor.level, x + left + 81, y + top + 15, GameData.wideGlyphRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 17, GameData.tileRegions[11], 36, (byte) 0, 2);
        // At level 60 the exp pair is replaced by "--".
        if (actor.level != 60) {
            GameImages.drawNumber(actor.exp, x + left + 126, y + top + 15, GameData.wideGlyphRegions,21 + 116, 1, 2);
            GameImages.addByteRegionCommand(137, x + left + 131, y + top + 15, GameData.wideGlyphRegions[10], 36, (byte) 0, 1);
            GameImages.drawNumber(actor.expToNext, x + left + 151, y + top + 15, GameData.wideGlyphRegions,21 + 116, 1, 2);
        } else {
            GameImages.addTextCommandRepeated((byte) 4, "--", x + left + 131, y + top + 11, 33, 0, 16777215, 2);
        }
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 31, GameData.tileRegions[0], 36, (byte) 0, 2);
        GameImages.drawNumber(actor.attackPower, x + left + 81, y + top + 28, GameData.wideGlyphRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 31, GameData.tileRegions[1], 36, (byte) 0, 2);
        GameImages.drawNumber(actor.armorValue, x + left + 121, y + top + 28, GameData.wideGlyphRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 132, y + top + 31, GameData.tileRegions[2], 36, (byte) 0, 2);
        GameImages.drawNumber(actor.speed, x + left + 161, y + top + 28, GameData.wideGlyphRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 45, GameData.tileRegions[3], 36, (byte) 0, 2);
        GameImages.drawNumber(actor.accuracy, x + left + 81, y + top + 42, GameData.wideGlyphRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 45, GameData.tileRegions[3], 36, (byte) 0, 2);
        GameImages.drawNumber(actor.accuracy, x + left + 81, y + top + 42, GameData.wideGlyphRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 45, GameData.tileRegions[4], 36, (byte) 0, 2);
        GameImages.drawNumber(actor.critRate, x + left + 121, y + top + 42, GameData.wideGlyphRegions,21 + 116, 1, 2);
        GameImages.addByteRegionCommand(118, x + left + 52, y + top + 59, GameData.tileRegions[13], 36, (byte) 0, 2);
        GameImages.addByteRegionCommand(118, x + left + 72, y + top + 59, GameData.tileRegions[actor.weaponType + 14], 36, (byte) 0, 2);
        GameImages.addByteRegionCommand(118, x + left + 92, y + top + 59, GameData.tileRegions[12], 36, (byte) 0, 2);
        GameImages.addByteRegionCommand(118, x + left + 112, y + top + 59, GameData.tileRegions[actor.bonusLevel + 6], 36, (byte) 0, 2);
        drawFrame(x + left + 5, y + top + 60, 36, 92, true, 2495744, 1);
        drawFrame(x + left + 41, y + top + 60, 130, 92, true, 2495744, 1);
        for (int i = 0; i < 4; i++) {
            GameImages.addRegionCommand(66, x + left + 11, y + top + 79 + i * 22, i * 25, 0, 25, 13, 36, (byte) 0, 2);
        }
        for (int i = 0; i < 4; i++) {
            GameImages.addRegionCommand(50, x + left + 44, y + top + 83 + i * 22, i * 20, 0, 20, 20, 36, (byte) 0, 2);
        }
        for (int i = 0; i < 4; i++) {
            if (actor.equipment[i][0] != 0) {
                // The equipment name variant is equipment[i][2] / 10, capped at 5. A positive
                // equipment[i][4] appends a suffix, and the text colour comes from rarity
                // equipment[i][3].
                GameImages.addTextCommandRepeated((byte) 4, new StringBuffer().append(GameData.equipNames[actor.equipment[i][1]][Math.min(actor.equipment[i][2] / 10, 5)]).append(actor.equipment[i][4] > 0 ? "-\u6539" : "").toString(), x + left + 116, y + top + 73 + i * 22, 33, 0, GameData.rarityColors[actor.equipment[i][3]], 2);
            } else {
                GameImages.addTextCommandRepeated((byte) 4, "\u7a7a", x + left + 116, y + top + 73 + i * 22, 33, 0, 12301493, 2);
            }
        }
        drawFrameBox(x + left + 7, y + top + 62 + statusCursor * 22, 32, 22, 2);
        GameImages.addTextCommandRepeated((byte) 4, "\u91d1\u94b1\uff1a", x + left + 4, y + top + 156 + 12 + fontHeight / 2, 36, 0, 12301493, 2);
        GameImages.drawNumber(game.money, x + left + 150, y + top + 156 + 12 + 3, GameData.wideGlyphRegions,21 + 116, 1, 2);
        drawPageArrows(0, 1);
    }

    /**
     * Draws an outline plus a 2x2 square on each corner, all in colorPalette[blinkTick % 5], so
     * the colour shifts every frame.
     */
    public void drawFrameBox(int x, int y, int width, int height, int layer) {
        GameImages.addRectCommand((byte) 1, x, y, width, height, false, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x, y, 2, 2, true, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x + width - 2, y, 2, 2, true, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x, y + height - 2, 2, 2, true, 20, colorPalette[blinkTick % 5], layer);
        GameImages.addRectCommand((byte) 1, x + width-2, y +height-2, 2, 2, true, 20,  colorPalette[blinkTick % 5], layer);
    }

    public void drawStatBars(Actor actor, int x, int y, int layer,boolean status) {
        // The portrait comes from image 117 at row actor.state * 22. With status set, only the
        // name is added and the bars are skipped.
        GameImages.addRegionCommand(117, x + 4, y - 26, 0, actor.state * 22, 38, 22, 36, (byte) 0, layer);
        if(status){
            GameImages.addTextCommandRepeated((byte)4,GameData.heroNames[actor.state], x + 23, y - 15, 33, 0, 16777215, 2);
            return;
        }

        short HP = actor.hp;
        short MHP = actor.maxHp;
        short MP = actor.energy;
        short MMP = actor.maxEnergy;
        // Each bar is 40 pixels at full value and shrinks from the left: its width is value * 40 /
        // max and its x moves right by 40 - width. So 30 HP of 120 gives a 10-pixel bar starting
        // at x + 33. Both maximums must be above 0.
        GameImages.addRectCommand((byte) 1, x + 3+(40 - MP * 40 / MMP), y - 5, MP * 40 / MMP, 3, true, 36, 4615863, layer);
        GameImages.addRectCommand((byte) 1, x + 3 +(40 - MP * 40 / MMP), y - 7, MP * 40 / MMP, 1, true, 36, 10469887, layer + 1);
        GameImages.addRegionCommand(64, x + 21, y - 9, 60, 0, 4, 5, 36, (byte) 0, 5);

        GameImages.addRectCommand((byte) 1, x + 3 +(40 - HP * 40 / MHP), y -15, HP * 40 / MHP, 3, true, 36, 44040, layer);
        GameImages.addRectCommand((byte) 1, x + 3 +(40 - HP * 40 / MHP), y -17, HP * 40 / MHP, 1, true, 36, 65292, layer+1);
        GameImages.addRegionCommand(64, x + 21, y - 19, 60, 0, 4, 5, 36, (byte) 0, layer);
        GameImages.drawNumber(MP, x + 15, y - 8, GameData.narrowGlyphRegions,64, 0, layer);
        GameImages.drawNumber(MMP, x + 37, y - 8,GameData.narrowGlyphRegions,64, 0, layer);
        GameImages.drawNumber(HP, x + 15, y - 18, GameData.narrowGlyphRegions,64, 0, layer);
        GameImages.drawNumber(MHP, x + 37, y - 18, GameData.narrowGlyphRegions,64, 0, layer);
    }

    void drawItemMenu(int x, int y) {
        // The equip entry turns red when canUse is false, as set by drawEquipMenu earlier in the
        // same paint.
        drawMenu(x, y, new String[]{"\u88c5\u5907", "\u67e5\u770b", "\u4e22\u5f03"}, canUse, actionCursor, 12);
    }

    void drawTextList(int offsetX, int offsetY) {
        // Shows the lines GearData.buildDescription built before state 28 was entered. The box
        // grows 20 pixels per line, and the last line uses a different colour.
        byte length = (byte) GearData.descriptionLines.length;
        short x = (short) ((screenWidth - (3 + 112 + 55)) / 2);
        short y = (short) ((screenHeight - (length * 20 + 8)) / 2);

        drawFrame(offsetX + x, offsetY + y, 170, (length * 20 + 8), true, 7955016, 1);
        for (int i = 0; i < length; i++) {
            GameImages.addTextCommandRepeated((byte) 4, GearData.descriptionLines[i], offsetX + x + 4, offsetY + y + 14 + fontHeight / 2 + i * 20, 36, 0, i == length - 1 ? 3264805 : 16777215, 2);
        }
    }

    void drawBattleReport(int offsetX, int offsetY) {
        // With no results, the screen goes straight to handing out drops (44).
        if (game.battleResults == null) {
            setScreen((byte) 44);
            return;
        }
        byte length = (byte) game.battleResults.length;
        short x = (short) ((screenWidth - screenWidth) / 2);
        short y = (short) ((screenHeight - (length * 20 + 8)) / 2);

        drawFrame(offsetX + x, offsetY + y, screenWidth, (length * 20 + 8), true, 7955016, 1);

        // Each result line is centred 20 pixels below the previous one, and the first line uses
        // its own colour.
        for (int i = 0; i < game.battleResults.length; i++) {
            GameImages.addTextCommandRepeated((byte) 4, game.battleResults[i], offsetX + screenWidth / 2, offsetY + y + 14 + i * 20, 33, 0, i == 0 ? 50175 : 16777215, 2);
        }
        // Fallen party members are brought back with 1 HP.
        for (int i = 0; i < Game.slotCount; i++) {
            if (game.actors[Game.partyOrder[i]].hp <= 0) {
                game.actors[Game.partyOrder[i]].hp = 1;
            }
        }
    }

    /**
     * Each listed stage has one pair of flags. When the earlier flag is 1 and the later is still
     * 0, the later is set, so each step happens only once. awardDrops calls this after the drops
     * are handed out.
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
    public void awardDrops() {
        if (game.pendingDrops == null) {
            setScreen((byte) 7);
            messageTick = 0;
            messageDuration = 0;
            return;
        }
        // The length is count * 15 - 10, so one drop ends after 5 frames, two after 20 and three
        // after 35. Tick 15 is reached only when there are at least two drops and tick 30 only
        // when there are three, and the length checks guard the same cases.
        messageDuration = (byte) (game.pendingDrops.length * 15 - 10);

        if (messageTick == 1) {
            // A 5-byte row is equipment and goes into GearData.slots. Any other length is treated
            // as a stackable item and merged into itemBag.
            if (game.pendingDrops[0].length == 5) {
                GearData.addRow(game.pendingDrops[0], GearData.slots);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.equipNames[game.pendingDrops[0][1]][Math.min(5, game.pendingDrops[0][2] / 10)]).append(game.pendingDrops[0][4] > 0 ? "-\u6539" : "").toString(), 1);
            } else {
                GearData.mergeOrAdd(game.pendingDrops[0], GearData.itemBag);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.itemNames[game.pendingDrops[0][1]]).toString(), 1);
            }
        }

        if (messageTick == 15) {
            if (game.pendingDrops.length > 1 && game.pendingDrops[1].length == 5) {
                GearData.addRow(game.pendingDrops[1], GearData.slots);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.equipNames[game.pendingDrops[1][1]][Math.min(5, game.pendingDrops[1][2] / 10)]).append(game.pendingDrops[1][4] > 0 ? "-\u6539" : "").toString(), 1);
            } else if (game.pendingDrops.length > 1) {
                GearData.mergeOrAdd(game.pendingDrops[1], GearData.itemBag);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.itemNames[game.pendingDrops[1][1]]).toString(), 1);
            }
        }

        if (messageTick == 30) {
            if (game.pendingDrops.length > 2 && game.pendingDrops[2].length == 5) {
                GearData.addRow(game.pendingDrops[2], GearData.slots);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.equipNames[game.pendingDrops[2][1]][Math.min(5, game.pendingDrops[2][2] / 10)]).append(game.pendingDrops[2][4] > 0 ? "-\u6539" : "").toString(), 1);
            } else if (game.pendingDrops.length > 2) {
                GearData.mergeOrAdd(game.pendingDrops[2], GearData.itemBag);
                showMessage(new StringBuffer().append("\u83b7\u5f97").append(GameData.itemNames[game.pendingDrops[2][1]]).toString(), 1);
            }
        }

        messageTick++;
        // When the sequence ends, the map state resumes, the timers and the drop list are cleared,
        // and the stage's follow-up flags are checked.
        if (messageTick >= messageDuration) {
            setScreen((byte) 7);
            messageTick = 0;
            messageDuration = 0;
            game.pendingDrops = null;
            checkTutorialTriggers();
        }
    }

    /**
     * Draws straight to Graphics instead of queueing, so the fill sits under everything flushed at
     * the end of paint.
     */
    public void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void updateSaving() {
        showTitle();
        GameImages.addTextCommandRepeated( (byte)4, "正在保存游戏",
        MapView.cameraX + screenWidth / 2, MapView.cameraY + screenHeight / 2, 33, 0, 16777215, 20);
        // The save runs once, on step 2, so the message is queued and drawn before the blocking
        // save starts. A failed save is told, and the state still advances.
        if (animStep == 2) {
            try {
                saveGame();
            } catch (Exception e) {
                showMessage("保存失败！", 1);
            }
        }
        // After ten frames the pause menu (3) returns. setScreen resets its animStep, so its
        // cursor is back on the first entry.
        animStep++;
        if (animStep >= 10) {
            setScreen((byte) 3);
        }
    }



    public void resetTextColor() {
        textColor = 16777215;
    }


    protected static final byte screenExitConfirm = 71;

    /**
     * 绘制通关结束画面
     */
    private void showCredits() {
        // The camera moves to the origin so the centred lines use screen coordinates. After 20
        // frames the returning-to-menu state 21 takes over.
        MapView.setCamera(0, 0);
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
            setScreen((byte) 21);
        }
    }

    /**
     * 绘制开场动画画面
     */
    private void drawIntro(Graphics graphics) {
        // Frame 1 starts the unit icons and frame 38 the portrait. At frames 38, 45 and 60
        // animFrame is reset so the portrait replays. After 99, frameCount loops to 38, so after
        // the first pass the portrait stays active. The prompt shows only while the intro is the
        // current state.
        fillBackground(graphics, 16777215);
        GameImages.addImageCommand(106, 0, 0, 20, (byte) 0, 0);
        if (frameCount >= 1) drawUnitIcons(20, 11 + 12);
        if (frameCount >= 38) {
            if ((frameCount == 38 || frameCount == 45 || frameCount == 60)) {
                animFrame = 0;
            }
            drawPortrait(20, 0);
            if (blinkTick % 3 != 0 && currentScreen == 0)
                GameImages.addTextCommandRepeated((byte) 4, "按任意键继续", screenWidth / 2, screenHeight - 25 - 5, Graphics.TOP | Graphics.HCENTER, 16711680,
                        16777215, 20);
        }
        if (++frameCount >= 100) frameCount = 38;
    }

    /**
     * 按帧逐个绘制三行队员立绘
     */
    void drawUnitIcons(int x, int y) {
        // Three rows of icons start at counter values 10, 20 and 30. Each row shows frame
        // min(counter - start, 3) with a matching offset, so at counter 22 the second row uses
        // g[6] drawn at (x + 1, y + 61). The counter then loops between 36 and 39, leaving every
        // row on its last frame.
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
        if (++mapHeight >= 40) mapHeight = 36;
    }

    /**
     * 绘制立绘动画
     */
    void drawPortrait(int x, int y) {
        // Frames 0 to 4 play in turn with small x offsets. min(animFrame, 5) then stays on entry
        // 5, a zero-size region, until drawIntro resets animFrame.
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
        GameImages.addShortRegionCommand(107, x + offset[Math.min(animFrame, 5)], y, g[find[Math.min(animFrame, 5)]], 20, (byte) 0, 2000);
        if (++animFrame >= 10) animFrame = 8;
    }

    /**
     * Cases -3 and -2 show an image on white for 44 frames. Case 20 resets the stage on frame 1,
     * preloads images and loads the save on frame 2, and shows a loading text until frame 15. All
     * three then send key code 48 to keyPressed to move on; while a message blocks keys, that call
     * is ignored and repeats on the next frame.
     */
    private void drawSplash(Graphics graphics, int sceneId) {
        switch (sceneId) {
            case -3:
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
                if (animStep == 1) {
                    game.stage = 0;
                    game.previousStage = 0;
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

    /** 在世界地图上显示当前地名 */
    private void drawWorldMenu(Graphics graphics) {
        // Shows the current map's name as a caption near the bottom of the view.
        drawCaption(graphics, game.screen.mapName);
    }

    /**
     * Covers from (0, 0), not the camera position, which is why states 51 to 53 set the camera to
     * the origin first.
     */
    public void fillScreen(int color) {
        GameImages.addRectCommand((byte) 1, 0, 0, screenWidth, screenHeight, true, 20, color, 0);
    }

    /**
     * 主渲染入口，根据 currentScreen 调用对应画面的绘制
     */
    protected void paint(Graphics g) {
        // Each frame sets the font, advances blinkTick and queues the message band when one is
        // active, then lets the current state queue its drawing. flushSprites at the end sorts and
        // draws the whole queue. Direct Graphics calls inside the states, such as fillBackground,
        // are drawn before the queue and so end up underneath it.
        g.setFont(smallFont);
        blinkTick++;
        if (busy) drawMessage(g);
        switch (currentScreen) {
            case -51:
                paintBackConfirm(MapView.cameraX, MapView.cameraY);
                break;
            case -3:
                OrderClient.drawStartup(g);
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
                drawIntro(g);
                break;
            case 1:
                fillBackground(g, 0);
                drawLoadingProgress(g);
                break;
            case 2:
                fillBackground(g, 0);
                paintTitle(g);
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
                drawHelpPage(g);
                break;
            case 6:
                fillBackground(g, 0);
                drawAboutPage(g);
                break;
            case 7:
                // The map state advances the world before drawing, and nothing is drawn until
                // sceneReady is set. exitFlag switches to the pause state by assignment rather
                // than setScreen, so backScreen and animStep are kept.
                game.update();
                if (game.sceneReady) {
                    game.paintScene(g);
                    if (!game.menuHidden)
                        GameImages.addTextCommand((byte) 4, "菜单", MapView.cameraX + 1, MapView.cameraY + screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT, 16777215, 100);
                }
                if (exitFlag) currentScreen = 9;
                break;
            case 8:
                fillBackground(g, 0);
                drawGameOver(MapView.cameraX, MapView.cameraY);
                break;
            // The pause screen clears exitFlag on every frame, so the map state does not divert
            // straight back here after resuming.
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
            // Actors and effects keep running under the shrinking squares of the wipe.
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
            case 17:
                game.paintScene(g);
                drawBattleTransition(g);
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
                game.updateBattle();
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
                drawCharacterStatus(game.actors[Game.partyOrder[Game.cursorIndex]], MapView.cameraX, MapView.cameraY);
                break;
            case 26: {
                int cameraX = MapView.cameraX;
                int cameraY = MapView.cameraY;
                drawEquipMenu(cameraX, cameraY, game.actors[Game.partyOrder[Game.cursorIndex]]);
                break;
            }
            // The action menu is drawn over the equipment list. Drawing the list first also
            // refreshes canUse for the menu's first entry.
            case 27: {
                int cameraX = MapView.cameraX;
                int cameraY = MapView.cameraY;
                drawEquipMenu(cameraX, cameraY, game.actors[Game.partyOrder[Game.cursorIndex]]);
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
                drawItemMenu(MapView.cameraX, MapView.cameraY, game.actors[Game.partyOrder[Game.cursorIndex]]);
                break;
            case 31: {
                showTitle();
                drawSkillSlots(game.actors[Game.partyOrder[Game.cursorIndex]], MapView.cameraX, MapView.cameraY, 1);
                break;
            }
            case 32: {
                showTitle();
                drawSkillSlots(game.actors[Game.partyOrder[Game.cursorIndex]], MapView.cameraX, MapView.cameraY, 1);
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
                drawEquipBuyList(MapView.cameraX, MapView.cameraY, 2);
                break;
            case 36:
                drawEquipBuyList(MapView.cameraX, MapView.cameraY, 2);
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
                awardDrops();
                break;
            case 45:
                drawBattleReport(MapView.cameraX, MapView.cameraY);
                break;
            case 46:
                drawTreasureMenu(MapView.cameraX, MapView.cameraY);
                break;
            case 48:
                drawStayInnConfirm(MapView.cameraX, MapView.cameraY);
                break;
            case 49:
                restAnimation();
                break;
            case 50:
                openChest();
                break;
            case 51:
                // Screens 51 to 53 put the camera at the origin so drawing starts at the screen
                // origin and not at the map's camera position.
                MapView.setCamera(0, 0);
                fillScreen(0);
                OrderClient.openView();
                break;
            case 52:
                MapView.setCamera(0, 0);
                fillScreen(0);
                drawResultScreen(0, 0);
                break;
            case 53:
                MapView.setCamera(0, 0);
                fillScreen(0);
                OrderClient.showMoreGamesView(g);
                break;
            case 70:
                OrderClient.retryView(g);
                break;
            case 71:
                OrderClient.exitConfirm(g);
                break;
            default:
                break;
        }
        // Draws every state's queued commands in sorted order and empties the queue.
        flushSprites(g);
    }

    /**
     * 根据当前关卡设置剧情触发标志并切换画面
     */
    private void prepareStage(Graphics graphics) {
        // Runs once when a new stage begins. Stage 0 sets flag 0 plus the follow-ups of flags 12,
        // 22 and 34; stage 1 sets flag 1 and follows flag 11; stage 2 sets flag 7; stage 11 sets
        // flag 32 only when arriving from stage 16.
        switch (game.stage) {
            case 0:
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
                if (game.previousStage == 16)
                    TriggerFlags.setFlag(32, 32);
                break;
            default:
                break;
        }
        // After the stage flags are set, play moves to the battle results when a fight left
        // some, and otherwise to the map screen.
        if (Game.battleResults != null) {
            setScreen((byte) 45);
        } else {
            setScreen((byte) 7);
        }
        // The step count for the new stage starts at 0, and a refresh is requested.
        game.stepsWalked = 0;
        game.needsRefresh = true;
    }

    /**
     * 绘制游戏结束
     */
    private void drawGameOver(int cameraX, int cameraY) {
        // Any key in this state goes to the returning-to-menu state 21.
        showTitle();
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
        // loadStep reports completion; then the wipe state 14 starts with the camera clamped
        // around actors[0].timer + 8 and actors[0].frame - 4. Until then the bar fills
        // loadProgress * 2 of its 80 pixels and the label shows loadProgress * 5 / 2 percent.
        // Progress 16 draws 32 pixels and 40%, and 40 completes both.
        if (game.loadStep()) {
            setScreen((byte) 14);
            MapView.cameraX = game.screen.clampCameraX(game.actors[0].timer + 8);
            MapView.cameraY = game.screen.clampCameraY(game.actors[0].frame - 4);
        } else {
            MapView.setCamera(0, 0);
            GameImages.addRectCommand((byte) 1, MapView.cameraX + screenWidth / 2 - 40,
                    MapView.cameraY + screenHeight - 20, 80, 4, false, 36, 8858921, 4);
            GameImages.addRectCommand((byte) 1, MapView.cameraX + screenWidth / 2 - 40,
                    MapView.cameraY + screenHeight - 20, game.loadProgress * 2, 4, true, 36, 14438219, 3);
            GameImages.addTextCommand((byte) 4, game.loadProgress * 5 / 2 + "%",
                    MapView.cameraX + screenWidth / 2,
                    MapView.cameraY + screenHeight - 44 + fontHeight / 2, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 3);
        }
    }


    /**
     * 从资源文件读取文本行
     */
    public static void loadTextResource(String filename) {
        // Resource format: a signed short line count, then for each line a short byte length and
        // that many UTF-8 bytes. When the resource is not found, getResourceAsStream returns null
        // and the first read throws. The exception is printed, and dialogLines stays null or holds
        // nulls after the last line read.
        InputStream stream = GameCanvas.class.getResourceAsStream("/" + filename);
        DataInputStream dataInputStream = new DataInputStream(stream);

        dialogLines = null;

        try {
            int n = dataInputStream.readShort();
            dialogLines = new String[n];

            for (int i = 0; i < n; ++i) {
                int len = dataInputStream.readShort();
                byte[] sub = new byte[len];
                dataInputStream.readFully(sub);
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
        // The dialog frame is two copies of image 3 anchored at the bottom, the second at the
        // horizontal centre with transform 1.
        GameImages.addImageCommand(3, cameraX, cameraY, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 5000);
        GameImages.addImageCommand(3, cameraX + screenWidth / 2, cameraY, Graphics.BOTTOM | Graphics.LEFT, (byte) 1, 5000);
    }

    /**
     * 绘制对话画面
     */
    private void drawDialogText(Graphics graphics, int cameraX, int cameraY) {
        // While the dialog is open, the text at pageIndex is cut into charsPerLine chunks and the
        // two starting at listCursor are drawn. A 23-character text gives listSize 3, so
        // listCursor runs 0 to 1. The arrows show when more lines lie below or above. Once
        // dialogDone is set, the next state is chosen and dialogDone is cleared.
        resetTextColor();
        if (!dialogDone) {
            // 绘制对话框
            drawDialogBox(cameraX, cameraY);

            // 绘制标题
            GameImages.addTextCommandRepeated((byte) 4, dialogTitle, cameraX + 7, cameraY - 52 + fontHeight / 2,
                 Graphics.BOTTOM | Graphics.LEFT, 0, 16307739, 5001);

            int length = dialogLines[pageIndex].length();
            listSize = (byte) (length / charsPerLine + ((length % charsPerLine == 0) ? 0 : 1));
            for (int i = listCursor; i < Math.min(listSize, listCursor + 2); i++) {
                GameImages.addTextCommandRepeated((byte) 4, dialogLines[pageIndex].substring(i * charsPerLine, Math.min(length, i * charsPerLine + charsPerLine)),
                        cameraX + 7, cameraY - 32 + (i - listCursor) * 20 + fontHeight / 2, Graphics.BOTTOM | Graphics.LEFT, 0, textColor, 5001);
            }

            // 还有后续行时显示向下箭头
            if (listCursor != Math.max(0, listSize - 2))
                GameImages.addRegionCommand(73, cameraX + MapView.viewWidth - 12, cameraY - (blinkTick % 2 == 0 ? 1 : 0), 0, 0, 8, 6, Graphics.BOTTOM | Graphics.LEFT, (byte) 2, 5001);
            // 不在首行时显示向上箭头
            if (listCursor != 0)
                GameImages.addRegionCommand(73, cameraX + MapView.viewWidth - 12, cameraY - (blinkTick % 2 == 0 ? 41 : 42), 0, 0, 8, 6, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 5001);
        } else {
            // A pending return goes to the title state 2. Otherwise certain texts open the
            // equipment shop (34), the item shop (39) or the inn (48); the match is on the exact
            // text, so these strings must equal the loaded lines. Any other dialog returns to the
            // map (7) from state 10, or to battle (22) from state 24.
            if (Game.pendingReturn) {
                setScreen((byte) 2);
                Game.pendingReturn = false;
            } else {
                if (dialogLines[pageIndex].equals("我这里的兵器和防具应有尽有，请客官慢慢挑选。")) {
                    setScreen((byte) 34);
                    menuCursor = 0;
                } else if (dialogLines[pageIndex].equals("人在战场飘，疗药不可少，多备些补给品在身上，以防万一。")) {
                    setScreen((byte) 39);
                    menuCursor = 0;
                } else if (dialogLines[pageIndex].equals("客官累了吧？休息一晚上再赶路吧？")) {
                    setScreen((byte) 48);
                } else {
                    setScreen(currentScreen == 10 ? (byte) 7 : (byte) 22);
                }
                musicOn = false;
            }
            dialogDone = false;
        }

        // 处理动画效果
        animStep = animStep > 10 ? 5 : animStep + 1;
    }

    byte menuPage;

    /**
     * The help and about pages set this on every paint, and keyPressed uses it as the page limit.
     */
    private int pageCount;

    /**
     * Frames 0 to 8 grow a black square, animStep * 2 wide, in the centre of every 16-pixel cell,
     * so by frame 8 each cell is covered. Then the view is filled black and the next state is
     * picked.
     */
    private void drawTransitionOut(Graphics g) {
        game.needsRedraw = false;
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
            // The story's end goes before the defeat check, so the credits come before state 8
            // or 1.
            if (game.storyEnded) {
                setScreen(screenCredits);
            } else if (game.isPartyDefeated()) {
                setScreen((byte) 8);
            } else {
                setScreen((byte) 1);
            }
        }
        animStep++;
    }

    /**
     * Frames up to 8 keep the cursor on the leading party member. Frames 9 to 19 close in with
     * four shapes whose angle argument grows by 9 per frame, and from 19 the view is black with a
     * wait text. On frame 20 the game resets when there are no enemies, starts the battle and
     * switches to state 22, returning before animStep++.
     */
    private void drawBattleTransition(Graphics g) {
        if (animStep <= 8) {
            game.setCursorPos(game.actors[Game.partyOrder[0]].timer + 8,
                    game.actors[Game.partyOrder[0]].frame - 30);
        }
        if (animStep >= 9 && animStep <= 19) {
            for (int i = 0; i < 4; i++) {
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
            if (animStep == 20) {
                if (Game.enemies == null) {
                    game.reset();
                }
                game.startBattle();
                setScreen((byte) 22);
                return;
            }
        }
        animStep++;
    }

    /**
     * The black squares start as full 16-pixel cells and shrink by 2 pixels per frame while moving
     * 1 pixel in, so by frame 8 they vanish and the scene shows. Then prepareStage runs in state
     * 16, and tileFrame restarts at 0.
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
            setScreen((byte) 16);
            game.tileFrame = 0;
        }
        animStep++;
    }

    /**
     * Each line sits at y = 200 + i * 17 - pageNum and is shown only while that y lies in (30,
     * 185], so lines rise one pixel per frame and vanish near the top. pageNum wraps once the last
     * line has passed. The second fillBackground draws directly, so it stays under the queued
     * text.
     */
    private void drawCredits(Graphics g) {
        fillBackground(g, 0);
        // scroll the lines upwards, showing only those inside the visible band
        for (int i = 0; i < storyLines.length; i++) {
            if (200 + i * 17 - pageNum > 30 &&
                    200 + i * 17 - pageNum <= 185) {
                GameImages.addTextCommandRepeated((byte) 4, storyLines[i],
                        screenWidth / 2,
                        200 + i * 17 - pageNum,
                        16 | 1, 0xffffff, 0xff0000, 50);
            }
        }
        fillBackground(g, 0);
        if (++pageNum >= storyLines.length * 17 + 200) {
            pageNum = 0;
        }
    }

    private void drawAboutPage(Graphics g) {
        fillBackground(g, 0);

        // Thirteen lines per page: pageCount is (lines - 1) / 13 + 1, so 5 lines make one page and
        // 33 make three. An out-of-range animStep is brought back into 0..pageCount - 1, so start
        // always points inside the array.
        pageCount = (aboutLines.length - 1) / 13 + 1;
        // wrap the page index around in both directions
        if (animStep >= pageCount || animStep < 0) {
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

        // << shows on every page but the first and >> on every page but the last, matching the
        // limits keyPressed states 5 and 6 apply.
        if (animStep != 0) {
            GameImages.addTextCommand((byte) 4, "<<", MapView.cameraX + screenWidth / 2 - 1,
                    MapView.cameraY + screenHeight - 2, 40, (blinkTick % 3 == 0) ? 0xffffff : 0xff0000, 9100);
        }
        if (animStep != pageCount - 1) {
            GameImages.addTextCommand((byte) 4, ">>", MapView.cameraX + screenWidth / 2 + 1,
                    MapView.cameraY + screenHeight - 2, 36, (blinkTick % 3 == 0) ? 0xffffff : 0xff0000, 9100);
        }
        drawPageArrows(-1, 1);
    }//关于

    /**
     * -1 hides a side. Otherwise the value picks one of two 12x12 icons in image 70, drawn at the
     * bottom-left or bottom-right of the view.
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
        // Uses the same paging as drawAboutPage, over the story and controls text.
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

    /**
     * Runs on every paint, so the music follows soundOn from the frame after a key toggles it.
     */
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

        if (soundOn) {
            soundPlayer.play(0);
        } else {
            soundPlayer.stopAll();
        }
    }

  protected static final byte TAB_TREASURE = 21;


  protected static final byte TAB_ITEM = 48;

  /**
   * Does nothing while a message is shown. Each case handles the keys of one state and returns,
   * and unlisted keys are ignored. Directions accept both the raw navigation codes and the digit
   * codes for 2, 4, 6 and 8, and in most states confirm accepts 5, the fire key and the left soft
   * key.
   */
  public void keyPressed(int keyCode) {
    if (this.busy)
      return; 
    actionHeld = true;
    switch (currentScreen) {
      // Any key on splash state -2 moves to the sound prompt (12).
      case -2:
        setScreen((byte)12);
        return;
      // On the help and about pages, left and right step the page without wrapping, and the right
      // soft key returns to backScreen.
      case 5:
      case 6:
        switch (keyCode) {
          case -3:
          case 52:
            if ((animStep > 0))
              animStep = animStep - 1;
            break;
          case -4:
          case 54:
            // pageCount, set by the page being drawn, bounds the page index from above.
            if ((animStep < this.pageCount - 1))
              animStep = animStep + 1;
            break;
          case -7:
            setScreen(backScreen);
            break;
        } 
        return;
      // Pause menu: up and down wrap over five entries. Confirm resumes the map, saves, opens
      // help, opens sound settings or asks about returning to the title.
      case 3:
        switch (keyCode) {
          case -1:
          case 50:
            animStep = (animStep == 0) ? 4 : (animStep - 1);
            break;
          case -2:
          case 56:
            animStep = (animStep == 4) ? 0 : (animStep + 1);
            break;
          case 53:
          case -6:
          case -5:
            switch (animStep) {
              case 0:
                setScreen((byte)7);
                break;
              case 1:
                setScreen((byte)11);
                break;
              case 2:
                setScreen((byte)5);
                break;
              case 3:
                setScreen((byte)4);
                break;
              case 4:
                setScreen((byte)-51);
                break;
            } 
            break;
        } 
        return;
      case -3:
        OrderClient.handleStartupKey(keyCode);
        return;
      // Confirm returns to the title through state 21; the right soft key cancels.
      case -51:
        switch (keyCode) {
          case -6:
          case -5:
          case 53:
            setScreen((byte)21);
            break;
          case -7:
            setScreen(backScreen);
            break;
        } 
        return;
      // The intro accepts keys only from frame 38 on; the break then leaves the switch just like a
      // return.
      case 0:
        if (this.frameCount >= 38) {
          setScreen((byte)2);
          break;
        } 
        return;
      // Title menu of seven entries that wrap with left and right. Entry 0 loads the save only
      // when hasSave is set; otherwise it shows a message.
      case 2:
        switch (keyCode) {
          case -3:
          case 52:
            animStep = (animStep == 0) ? 6 : (animStep - 1);
            break;
          case -4:
          case 54:
            animStep = (animStep == 6) ? 0 : (animStep + 1);
            break;
          case 53:
          case -6:
          case -5:
            switch (animStep) {
              case 0:
                // hasSave is the flag that a save exists. recordLoaded and game.dirty are
                // set after loadGame so that the next screen redraws from the loaded state.
                if (this.hasSave) {
                  loadGame();
                  this.recordLoaded = true;
                  this.game.dirty = true;
                  setScreen((byte)1);
                  return;
                } 
                showMessage("没有可读取的存档！", 1);
                return;
              case 1:
                setScreen((byte)13);
                return;
              case 2:
                GameMIDlet.instance.openBrowser();
                return;
              case 3:
                setScreen((byte)4);
                return;
              case 4:
                setScreen((byte)5);
                return;
              case 5:
                setScreen((byte)6);
                return;
              case 6:
                setScreen((byte)70);
                return;
            } 
            return;
        } 
        return;
      // The map state passes every key to the game first. Key 0 opens the status screen and the
      // left soft key opens the pause menu, both only when the game is not paused.
      case 7:
        this.game.handleKey(keyCode);
        switch (keyCode) {
          case 48:
            if (!this.game.paused) {
              setScreen((byte)25);
              // Reset the status screen to its first row each time it opens.
              this.statusCursor = 0;
            } 
            return;
          case -6:
            if (!this.game.paused)
              setScreen((byte)3); 
            return;
        } 
        return;
      case 8:
        setScreen((byte)21);
        return;
      case 22:
        this.game.handleBattleKey(keyCode);
        return;
      // Resumes by assigning currentScreen directly, so the interrupted state's animStep and
      // backScreen are kept.
      case 9:
        switch (keyCode) {
          case -7:
            // Returns to the screen saved in screenBeforePause. Music is chosen from that screen id: track
            // 1 for screen 22, track 0 otherwise.
            currentScreen = this.screenBeforePause;
            if (soundOn)
              SoundPlayer.play((currentScreen == 22) ? 1 : 0); 
            return;
        } 
        return;
      // Left and right move between party members through Game.cursorIndex, wrapping over
      // slotCount, so the menus opened from here act on that member.
      case 25:
        switch (keyCode) {
          case -2:
          case 56:
            // statusCursor is the status screen's row, 0 to 3, and wraps in both directions.
            this.statusCursor = (byte)((this.statusCursor == 3) ? 0 : (this.statusCursor + 1));
            return;
          case -1:
          case 50:
            this.statusCursor = (byte)((this.statusCursor == 0) ? 3 : (this.statusCursor - 1));
            return;
          case -4:
          case 54:
            Game.cursorIndex = (byte)((Game.cursorIndex == Game.slotCount - 1) ? 0 : (Game.cursorIndex + 1));
            return;
          case -3:
          case 52:
            Game.cursorIndex = (byte)((Game.cursorIndex == 0) ? (Game.slotCount - 1) : (Game.cursorIndex - 1));
            return;
          case -6:
          case -5:
          case 53:
            // Each tab resets its own cursor, and the item and skill tabs also reset the scroll
            // offset.
            switch (this.statusCursor) {
              case 0:
                setScreen((byte)26);
                this.equipIndex = 0;
                return;
              case 1:
                setScreen((byte)30);
                this.columnCursor = 0;
                this.pixelOffset = 0;
                return;
              case 2:
                setScreen((byte)31);
                this.menuIndex = 0;
                this.pixelOffset = 0;
                return;
              case 3:
                setScreen((byte)46);
                this.itemCursor = 0;
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)7);
            return;
        } 
        return;
      // Equipment list: confirm opens the action menu only when the list has rows, and down stops
      // at the last row.
      case 26:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            if (this.equipCount != 0) {
              setScreen((byte)27);
              this.actionCursor = 0;
            } 
            return;
          case -2:
          case 56:
            this.equipIndex = (byte)((this.equipIndex == this.equipCount - 1) ? (this.equipCount - 1) : (this.equipIndex + 1));
            return;
          case -1:
          case 50:
            this.equipIndex = (byte)((this.equipIndex == 0) ? 0 : (this.equipIndex - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      // Action menu: equip, view the description built by buildDescription, or go to the discard
      // confirmation.
      case 27:
        switch (keyCode) {
          case -2:
          case 56:
            this.actionCursor = (byte)((this.actionCursor == 2) ? 0 : (this.actionCursor + 1));
            return;
          case -1:
          case 50:
            this.actionCursor = (byte)((this.actionCursor == 0) ? 2 : (this.actionCursor - 1));
            return;
          case 53:
          case -6:
          case -5:
            switch (this.actionCursor) {
              case 0:
                equipItem();
                break;
              case 1:
                GearData.buildDescription(GearData.slots[this.equipIndex]);
                setScreen((byte)28);
                break;
              case 2:
                setScreen((byte)29);
                break;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)26);
            return;
        } 
        return;
      case 28:
        setScreen(backScreen);
        return;
      // Discarding removes the row and steps the cursor back one row.
      case 29:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            GearData.removeRow(this.equipIndex, GearData.slots);
            setScreen((byte)26);
            this.equipIndex = (byte)((this.equipIndex == 0) ? 0 : (this.equipIndex - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)26);
            return;
        } 
        return;
      // Item list: confirm uses the item, and the right key scrolls the description back three
      // characters.
      case 30:
        switch (keyCode) {
          case -2:
          case 56:
            this.columnCursor = (byte)((this.columnCursor == this.columnCount - 1) ? (this.columnCount - 1) : (this.columnCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.columnCursor = (byte)((this.columnCursor == 0) ? 0 : (this.columnCursor - 1));
            this.pixelOffset = 0;
            return;
          case -4:
          case 54:
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
          case 53:
          case -6:
          case -5:
            useItem();
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      // Skill grid of three rows by two columns. Up and down move by two within rows 0 to 2; left
      // and right move by one within 0 to 5, crossing row ends. Confirm opens the submenu only for
      // a filled slot.
      case 31:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            if (this.game.actors[Game.partyOrder[Game.cursorIndex]].skills[this.menuIndex][0] != 0) {
              setScreen((byte)32);
              this.confirmCursor = 0;
            } 
            return;
          case -2:
          case 56:
            this.menuIndex = (byte)((this.menuIndex / 2 == 2) ? this.menuIndex : (this.menuIndex + 2));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.menuIndex = (byte)((this.menuIndex / 2 == 0) ? this.menuIndex : (this.menuIndex - 2));
            this.pixelOffset = 0;
            return;
          case -3:
          case 52:
            this.menuIndex = (byte)((this.menuIndex == 0) ? 0 : (this.menuIndex - 1));
            this.pixelOffset = 0;
            return;
          case -4:
          case 54:
            this.menuIndex = (byte)((this.menuIndex == 5) ? 5 : (this.menuIndex + 1));
            this.pixelOffset = 0;
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      // Forgetting removes the skill row and steps menuIndex back one slot.
      case 33:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            GearData.removeRow(this.menuIndex, this.game.actors[Game.partyOrder[Game.cursorIndex]].skills);
            setScreen((byte)31);
            this.menuIndex = (byte)((this.menuIndex == 0) ? 0 : (this.menuIndex - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)31);
            return;
        } 
        return;
      // Up or down flips between the two entries.
      case 32:
        switch (keyCode) {
          case 56:
          case 50:
          case -1:
          case -2:
            this.confirmCursor = (byte)((this.confirmCursor == 0) ? 1 : 0);
            return;
          case 53:
          case -6:
          case -5:
            switch (this.confirmCursor) {
              case 0:
                // Learning runs only when canUse is set. Otherwise confirm does nothing and the
                // screen stays put.
                if (canUse)
                  learnSkill(); 
                return;
              case 1:
                setScreen((byte)33);
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)31);
            return;
        } 
        return;
      // The left soft key turns sound on and starts the music; the right soft key turns it off.
      // Both go to the loading splash state 20.
      case 12:
        switch (keyCode) {
          case -6:
            soundOn = true;
            SoundPlayer.play(0);
            setScreen((byte)20);
            return;
          case -7:
            soundOn = false;
            setScreen((byte)20);
            return;
        } 
        return;
      // The left soft key restarts the game and goes to loading; the right soft key goes back to
      // the title.
      case 13:
        switch (keyCode) {
          case -6:
            this.game.restart();
            setScreen((byte)1);
            this.game.dirty = true;
            return;
          case -7:
            setScreen((byte)2);
            return;
        } 
        return;
      // Moves on to the title once 5 frames have passed, which also admits the key code that
      // drawSplash sends itself.
      case 20:
        if (animStep >= 5)
          setScreen((byte)2); 
        return;
      // Equipment shop prompt: buy opens the stock list, sell opens the owned list, and leave
      // returns to the map.
      case 34:
        switch (keyCode) {
          case -2:
          case 56:
            this.menuCursor = (byte)((this.menuCursor == 2) ? 2 : (this.menuCursor + 1));
            return;
          case -1:
          case 50:
            this.menuCursor = (byte)((this.menuCursor == 0) ? 0 : (this.menuCursor - 1));
            return;
          case 53:
          case -6:
          case -5:
            switch (this.menuCursor) {
              case 0:
                setScreen((byte)35);
                this.quantityIndex = 0;
                return;
              case 1:
                setScreen((byte)37);
                this.equipIndex = 0;
                return;
              case 2:
                setScreen((byte)7);
                return;
            } 
            return;
        } 
        return;
      // Stock list clamped to rows 0 to 11; confirm opens the buy-or-view menu.
      case 35:
        switch (keyCode) {
          case -2:
          case 56:
            this.quantityIndex = (byte)((this.quantityIndex == 11) ? 11 : (this.quantityIndex + 1));
            return;
          case -1:
          case 50:
            this.quantityIndex = (byte)((this.quantityIndex == 0) ? 0 : (this.quantityIndex - 1));
            return;
          case 53:
          case -6:
          case -5:
            setScreen((byte)36);
            this.selectedIndex = 0;
            return;
          case -7:
          case -11:
            setScreen((byte)34);
            return;
        } 
        return;
      // Buys or views the highlighted stock row.
      case 36:
        switch (keyCode) {
          case 56:
          case 50:
          case -1:
          case -2:
            this.selectedIndex = (byte)((this.selectedIndex == 0) ? 1 : 0);
            return;
          case 53:
          case -6:
          case -5:
            switch (this.selectedIndex) {
              case 0:
                buyEquip();
                return;
              case 1:
                // quantityIndex picks the shop row from cellLayout, so cellLayout must hold at least
                // 12 rows.
                GearData.buildDescription(this.cellLayout[this.quantityIndex]);
                setScreen((byte)28);
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)35);
            return;
        } 
        return;
      // Owned list for selling: confirm needs at least one row, and back resets the prompt cursor.
      case 37:
        switch (keyCode) {
          case -2:
          case 56:
            this.equipIndex = (byte)((this.equipIndex == this.equipCount - 1) ? (this.equipCount - 1) : (this.equipIndex + 1));
            return;
          case -1:
          case 50:
            this.equipIndex = (byte)((this.equipIndex == 0) ? 0 : (this.equipIndex - 1));
            return;
          case 53:
          case -6:
          case -5:
            if (this.equipCount != 0) {
              setScreen((byte)38);
              this.selectedIndex = 0;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)34);
            this.menuCursor = 0;
            return;
        } 
        return;
      // Sells or views the highlighted owned row.
      case 38:
        switch (keyCode) {
          case 56:
          case 50:
          case -1:
          case -2:
            this.selectedIndex = (byte)((this.selectedIndex == 0) ? 1 : 0);
            return;
          case 53:
          case -6:
          case -5:
            switch (this.selectedIndex) {
              case 0:
                sellEquipment();
                return;
              case 1:
                GearData.buildDescription(GearData.slots[this.equipIndex]);
                setScreen((byte)28);
                return;
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)37);
            return;
        } 
        return;
      // Item shop prompt: buy opens the stock, sell opens the bag, leave returns to the map. Both
      // lists start at row 0.
      case 39:
        switch (keyCode) {
          case -2:
          case 56:
            this.menuCursor = (byte)((this.menuCursor == 2) ? 2 : (this.menuCursor + 1));
            return;
          case -1:
          case 50:
            this.menuCursor = (byte)((this.menuCursor == 0) ? 0 : (this.menuCursor - 1));
            return;
          case 53:
          case -6:
          case -5:
            switch (this.menuCursor) {
              case 0:
                setScreen((byte)40);
                this.columnCursor = 0;
                return;
              case 1:
                setScreen((byte)42);
                this.columnCursor = 0;
                return;
              case 2:
                setScreen((byte)7);
                return;
            } 
            return;
        } 
        return;
      case 40:
        switch (keyCode) {
          case -2:
          case 56:
            // The buy list is clamped to indices 0 to 8; screen 39 resets columnCursor on entry.
            this.columnCursor = (byte)((this.columnCursor == 8) ? 8 : (this.columnCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.columnCursor = (byte)((this.columnCursor == 0) ? 0 : (this.columnCursor - 1));
            this.pixelOffset = 0;
            return;
          case 53:
          case -6:
          case -5:
            setScreen((byte)41);
            this.buyQuantity = 0;
            return;
          case -7:
          case -11:
            setScreen((byte)39);
            this.menuCursor = 0;
            return;
          case -4:
          case 54:
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
        } 
        return;
      // Buying quantity dialog: left and right change the amount, and confirm pays through
      // buyItems.
      case 41:
        switch (keyCode) {
          case -4:
          case 54:
            // The quantity runs from 0 up to maxQuantity inclusive, with no wrap, so maxQuantity is
            // the maximum that can be chosen.
            this.buyQuantity = (byte)((this.buyQuantity == this.maxQuantity) ? this.maxQuantity : (this.buyQuantity + 1));
            return;
          case -3:
          case 52:
            this.buyQuantity = (byte)((this.buyQuantity == 0) ? 0 : (this.buyQuantity - 1));
            return;
          case 53:
          case -6:
          case -5:
            buyItems();
            return;
          case -7:
          case -11:
            setScreen((byte)40);
            this.pixelOffset = 0;
            return;
        } 
        return;
      // Bag list for selling: confirm needs at least one row and starts the quantity at 0.
      case 42:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            if (this.columnCount != 0) {
              setScreen((byte)43);
              this.buyQuantity = 0;
            } 
            return;
          case -2:
          case 56:
            this.columnCursor = (byte)((this.columnCursor == this.columnCount - 1) ? (this.columnCount - 1) : (this.columnCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.columnCursor = (byte)((this.columnCursor == 0) ? 0 : (this.columnCursor - 1));
            this.pixelOffset = 0;
            return;
          case -4:
          case 54:
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
          case -7:
          case -11:
            setScreen((byte)39);
            this.menuCursor = 0;
            return;
        } 
        return;
      // Selling quantity dialog, limited by the maxQuantity computed when it was drawn.
      case 43:
        switch (keyCode) {
          case 53:
          case -6:
          case -5:
            sellStack();
            return;
          case -4:
          case 54:
            this.buyQuantity = (byte)((this.buyQuantity == this.maxQuantity) ? this.maxQuantity : (this.buyQuantity + 1));
            return;
          case -3:
          case 52:
            this.buyQuantity = (byte)((this.buyQuantity == 0) ? 0 : (this.buyQuantity - 1));
            return;
          case -7:
          case -11:
            setScreen((byte)42);
            this.pixelOffset = 0;
            return;
        } 
        return;
      // Any direction key or the left soft key toggles sound; back returns to the screen that
      // opened the settings.
      case 4:
        switch (keyCode) {
          case 52:
          case 54:
          case 56:
          case 50:
          case -1:
          case -2:
          case -3:
          case -4:
          case -6:
            soundOn = !soundOn;
            return;
          case -7:
          case -11:
            setScreen(backScreen);
            return;
        } 
        return;
      // Dialog: up and down scroll the two-line window within 0 to listSize - 2. Confirm sets
      // dialogDone, and the next paint acts on it.
      case 10:
      case 24:
        switch (keyCode) {
          case 56:
          case -2:
            listCursor = (byte)((listCursor == Math.max(listSize - 2, 0)) ? Math.max(listSize - 2, 0) : (listCursor + 1));
            return;
          case 50:
          case -1:
            listCursor = (byte)((listCursor == 0) ? 0 : (listCursor - 1));
            return;
          case 53:
          case -5:
            dialogDone = true;
            animStep = 0;
            listCursor = 0;
            return;
        } 
        return;
      // The inn charges 50 and starts the rest animation (49). Without enough money, the map
      // returns with a message.
      case 48:
        switch (keyCode) {
          case -6:
          case -5:
          case 53:
            if (game.money >= 50) {
              setScreen((byte)49);
              game.money -= 50;
            } else {
              setScreen((byte)7);
              showMessage("您的钱不够", 1);
            } 
            return;
          case -7:
          case -11:
            setScreen((byte)7);
            return;
        } 
        return;
      // Any key closes the battle report, clears the results and starts handing out drops in state
      // 44.
      case 45:
        this.messageTick = 0;
        this.messageDuration = 0;
        setScreen((byte)44);
        Game.battleResults = null;
        return;
      // Treasure list: confirm swaps the highlighted treasure with the equipped one.
      case 46:
        switch (keyCode) {
          case -2:
          case 56:
            this.itemCursor = (byte)((this.itemCursor == this.itemCount - 1) ? (this.itemCount - 1) : (this.itemCursor + 1));
            this.pixelOffset = 0;
            return;
          case -1:
          case 50:
            this.itemCursor = (byte)((this.itemCursor == 0) ? 0 : (this.itemCursor - 1));
            this.pixelOffset = 0;
            return;
          case 53:
          case -5:
          case -6:
            if (this.itemCount != 0)
              swapTreasure(this.itemCursor); 
            return;
          case -4:
          case 54:
            this.pixelOffset = ((this.pixelOffset - 3 < 0) ? 0 : (this.pixelOffset - 3));
            return;
          case -7:
          case -11:
            setScreen((byte)25);
            return;
        } 
        return;
      // State 70 returns on confirm or asks for exit confirmation. State 71 opens the browser and
      // exits on confirm, or exits at once on the right soft key.
      case 70:
        switch (keyCode) {
          case -5:
          case -6:
          case 53:
            setScreen(backScreen);
            return;
          case -7:
            setScreen((byte)71);
            return;
        } 
        return;
      case 71:
        switch (keyCode) {
          case -5:
          case -6:
          case 53:
            GameMIDlet.instance.openBrowser();
            GameMIDlet.exitApp();
            return;
          case -7:
            GameMIDlet.exitApp();
            return;
        } 
        return;
      // Confirm goes to the result screen 52, and the right soft key exits.
      case 51:
      case 53:
        switch (keyCode) {
          case -5:
          case -6:
          case 53:
            setScreen((byte)52);
            return;
          case -7:
            GameMIDlet.exitApp();
            return;
        } 
        return;
      case 52:
        switch (keyCode) {
          case -7:
            if (lastSave == 0)
              return; 
            // Activated: the party goes on into the map that the offer held back.
            setScreen((byte)15);
            return;
        } 
        return;
    } 
  }

	/**
	 * Clears the key-held flags on any release. Only the map state passes the release on to the
	 * game.
	 */
	public void keyReleased(int key)
	{
		actionHeld = false;
		
		dirty = false;
		
		paused = false;
		
		switch (currentScreen)
		{
	    	case 7:
				game.onKeyReleased();
	    		break;
		}
	}
	
	// 返回标题
	private void drawReturningToMenu(int x, int y)
	{
		// On frame 1 the image caches are cleared with empty keep lists. After frame 10 the title
		// state 2 takes over.
		showTitle();
		
		short offsetX = (short)((screenWidth - 140) / 2);
		
		short offsetY = (short)((screenHeight - 24) / 2);
		
		drawFrame(x + offsetX, y + offsetY, 140, 24, true, 0x796248, 1);
		
		GameImages.addTextCommandRepeated((byte)4, "正在返回主界面", x + offsetX + 70, y + offsetY + 12, 33, 0, 0xffffff, 2);
		
		if (animStep == 1)
		{
			GameImages.clearUnusedGroups(new int[0]);
			GameImages.clearUnusedImages(new int[0]);
		}
		
		if (++ animStep > 10)
		{
			setScreen((byte)2);
		}
	}
	
	/**
	 * Draws a band the full width of the screen: a fill, a black outline and an inner light
	 * outline.
	 */
	public void drawPanel(int x, int y,int height)
	{
		GameImages.addRectCommand((byte)1, x, y, screenWidth, height, true, 36, 0x2B53, 5000);
		
		GameImages.addRectCommand((byte)1, x, y, screenWidth, height, false, 36, 0, 5000);
		
		GameImages.addRectCommand((byte)1, x + 1, y - 1, screenWidth - 2, height - 2, false, 36, 0xCF9EC, 5000);
	}
	
	// 屏幕信息
	// mode 0:上方 1:下方
	void showMessage(String message, int mode)
	{
		// Starts a message. The timer restarts, and busy blocks keys until drawMessage clears it.
		// Mode 0 places the message near the top, mode 1 near the middle.
		messageTimer = 0;
		
		busy = true;
		
		this.message = message;
		
		messageMode = (byte)(mode);
	}
	
	// 连续提示
	public void drawMessage(Graphics g)
	{
		// paint calls this on every frame while busy is set. After messageDuration2 frames, 12 by
		// default, busy clears and the duration resets to 12.
		drawPanel( MapView.cameraX, MapView.cameraY + (messageMode == 0 ? 24 : (screenHeight / 2 + 12)), 24);

		String s = message;
		
		GameImages.addTextCommandRepeated((byte)4, s, MapView.cameraX + screenWidth / 2, MapView.cameraY + (messageMode == 0 ? 12 : (screenHeight / 2)), 33, 0, 0xffffff, 5000);
		
		messageTimer ++;
		
		if (messageTimer >= messageDuration2)
		{
			busy = false;
			
			messageTimer = 0;
			
			messageDuration2 = 12;
		}
	}
	
	
	private void flushSprites(Graphics g)// 刷出Sprite池
	{
		// Sorting first makes commands with lower cmdExtra values draw first, under the rest.
		// Resetting pendingCount empties the queue for the next frame.
		sortSprites();
		
		for (int i=0; i<GameImages.pendingCount; i++)
		{
			// 画Sprite
			GameImages.drawQueuedCommand(g, GameImages.pendingQueue[i]);
		}

		GameImages.pendingCount = 0;
	}
	
	// 按Sprite的y坐标从小到大sort一次序，插入法
	private void sortSprites()
	{
		int k;

		for (int i=1; i<GameImages.pendingCount; i++)
		{
			// Insertion sort on cmdExtra. An element that is not below its predecessor is skipped;
			// otherwise it moves left past strictly larger keys only. Equal keys keep their queue
			// order, so the later command is drawn on top.
			if (GameImages.cmdExtra[GameImages.pendingQueue[i]] >= GameImages.cmdExtra[GameImages.pendingQueue[i-1]]) continue;

			int t = GameImages.pendingQueue[i];

			for (k=i-1; 
			k>=0 && GameImages.cmdExtra[t] < GameImages.cmdExtra[GameImages.pendingQueue[k]]; 
			--k)
			{
				GameImages.pendingQueue[k+1] = GameImages.pendingQueue[k];
			}
			
			GameImages.pendingQueue[k+1] = t;
		}
	}

	
	// 显示时调用
	public void showNotify()
	{
		// Both showNotify and hideNotify stop the sound and switch to the pause state 9,
		// remembering the current state. Music starts again only when the player resumes from
		// state 9.
		SoundPlayer.stopAll();
		
		// Screen 9 is not recorded as the previous screen, so repeated show or hide events keep
		// the original value in screenBeforePause; -3 is the value currentScreen starts with.
		if (currentScreen != 9 && currentScreen != -3)
		{
			// 记录显示前屏幕
			screenBeforePause = currentScreen;
			
			currentScreen = 9;
		}
		repaint();
	}

	// 隐藏时调用
	public void hideNotify()
	{
		SoundPlayer.stopAll();

		if (currentScreen != 9 && currentScreen != -3)
		{			
			// 记录显示前屏幕
			screenBeforePause = currentScreen;
			
			currentScreen = 9;
		}
		repaint();
	}
	
	void scrollText(int x, int y, int len, int dur, String s)
	{
		// Stores the new offset so the next frame continues the scroll.
		pixelOffset = drawScrollingText(x, y, len, dur, s, pixelOffset);
	}
	
	static int drawScrollingText(int x, int y, int len, int dur, String s, int pixelOffset)
	{
		// pixelOffset counts characters, not pixels. The window shows the len characters before
		// it, 18 pixels apart, so with len 8 and offset 3, characters 0 to 2 fill the last three
		// slots and the text enters from the right. The offset grows by one every dur frames and
		// wraps to 0 at textLen + len, after the last character has left.
		int retVal = 0;
		
		int textLen = s.length();
		
		if (pixelOffset >= textLen + len)// 恰好滚动到头
		{
			pixelOffset = 0;// 重新开始
		}
		
		char[] s_ = new char[textLen];
		
		char[] s__ = s.toCharArray();
				
		// 写入屏幕
		for (int i = pixelOffset - len; i < pixelOffset; i ++)// 要显示的字数
		{
			if (i >= 0 && i < textLen)
			{
				GameImages.addTextCommand((byte)4, new String(new char[] { s__[i] }), x + (i - pixelOffset + len) * 18, y + fontHeight / 2, 36, 0xffffff, 9550);
			}
		}
		
		// 隔dur次就增加一个字符数目
		if (blinkTick % dur == 0)
		{
			pixelOffset ++;
	
			if (pixelOffset >= textLen + len)// 恰好滚动到头
			{	
				pixelOffset = 0;// 重新开始
			}
		}
		
		retVal = pixelOffset;

		return retVal;
	}
	
    /**
     * Deleting a store that does not exist throws. The exception is printed and ignored, so saving
     * can go on.
     */
    public void deleteSave()
    {
        try 
        {
            RecordStore.deleteRecordStore("shuihu");
        }
        catch (Exception exception) 
        {
            exception.printStackTrace();
        }
    }
    
    private void openSaveStore()
    {
        // Opens the store, creating it when absent. On failure, recordStore keeps its previous
        // value.
        try 
        {
        	recordStore = RecordStore.openRecordStore("shuihu", true);
        }
        catch (Exception exception) 
        {
            exception.printStackTrace();
        }
    }
    
    public void saveGame() throws Exception
    {
		// This flag is set before writing, so every save records hasSave as true.
		hasSave = true;
		
		// prepareSave and the save point come first so the fields written below hold the current
		// position.
		game.prepareSave();
		
		game.setSavePoint(game.actors[Game.partyOrder[0]].timer, game.actors[Game.partyOrder[0]].frame, game.actors[Game.partyOrder[0]].facing);

		// The store is deleted and recreated so the new record is the first in a fresh store. MIDP
		// numbers that record 1, the id loadGame reads.
		deleteSave();
		
		openSaveStore();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
        DataOutputStream dos = new DataOutputStream(bos);
        
        // The field order is the record format: flag, stage twice, origin, encounter steps, money,
        // item counts, party order, stats, trigger flags, the three bags, opened-chest bytes, the
        // 3x4x5 equipment grid, the 3x6x4 skill grid and a final int. loadGame reads the same
        // order, so any change must be made in both.
        dos.writeBoolean(hasSave);
        
        dos.writeByte(game.stage);
        
        dos.writeByte(game.stage);
        
        dos.writeShort(game.originX);
        
        dos.writeShort(game.originY);
        
        dos.writeShort(game.encounterSteps);
        
        dos.writeInt(game.money);

        for (int i = 0; i < game.itemCounts.length; i ++) 
        {
            dos.writeByte(game.itemCounts[i]);
        }
        
        for (int i = 0; i < Game.partyOrder.length; i ++) 
        {
            dos.writeByte(Game.partyOrder[i]);
        }
        
        for (int i = 0; i < game.stats.length; i ++) 
        {
        	for (int j = 0; j < game.stats[i].length; j ++)
        	{
        		dos.writeShort(game.stats[i][j]);
        	}
        }

        for(int i = 0; i < TriggerFlags.flags.length; i++)
        {
            dos.writeByte(TriggerFlags.flags[i]);
        }
        
        for(int i = 0; i < GearData.itemBag.length; i++)
        {
        	for (int j = 0; j < GearData.itemBag[i].length; j ++)
        	{
        		dos.writeByte(GearData.itemBag[i][j]);
        	}
        }
        
        for(int i = 0; i < GearData.slots.length; i++)
        {
        	for (int j = 0; j < GearData.slots[i].length; j ++)
	        {
	            dos.writeByte(GearData.slots[i][j]);
	        }
        }
        
        for(int i = 0; i < GearData.treasureBag.length; i++)
        {
        	for (int j = 0; j < GearData.treasureBag[i].length; j ++)
	        {
	            dos.writeByte(GearData.treasureBag[i][j]);
	        }
        }
        
        for(int i = 0; i < GameData.positions.length; i++)
        {
        	for (int j = 0; j < GameData.positions[i].length; j ++)
	        {
	            dos.writeByte(GameData.positions[i][j][2]);
	        }
        }
        
        for(int i = 0; i < 3; i++)
        {
	        for(int j = 0; j < 4; j++)
	        {
	        	for(int k = 0; k < 5; k++)
		        {
		            dos.writeByte(game.equipGrid[i][j][k]);
		        }
		    }
        }
        
        for(int i = 0; i < 3; i++)
        {
	        for(int j = 0; j < 6; j++)
	        {
	        	for(int k = 0; k < 4; k++)
		        {
		            dos.writeByte(game.skillGrid[i][j][k]);
		        }
		    }
        }
        
    	// The final int is 0 whenever OrderClient.paid is 0, and lastSave otherwise.
    	if (OrderClient.paid == 0)
    	{
    		dos.writeInt(0);
    	}
    	else
    	{
    		dos.writeInt(lastSave);
    	}

        byte[] b = bos.toByteArray();
        bos.close();
        dos.close();

        // closeRecordStore runs even when addRecord fails. The exception still reaches the caller,
        // where updateSaving reports it.
        try {
            recordStore.addRecord(b, 0, b.length);
        } finally {
            recordStore.closeRecordStore();
        }
    }
    
	public boolean loadGame()
	{
		// Mirrors saveGame field by field. Any exception closes the store, prints the error and
		// returns false; fields read before the failure are already overwritten. The two grids are
		// reallocated at their fixed sizes before they are read.
		openSaveStore();
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
			
	        DataInputStream dis = new DataInputStream(bis);
	        
	        bis.close();
	        dis.close();
	        
	        hasSave = dis.readBoolean();
	        
	        game.stage = dis.readByte();
	        
	        game.stage = dis.readByte();
	        
	        game.originX = dis.readShort();
	        
	        game.originY = dis.readShort();
	        
	        game.encounterSteps = dis.readShort();
	        
	        game.money = dis.readInt();
	        
	        for(int i = 0; i < game.itemCounts.length; i++)
	        {
	            game.itemCounts[i] = dis.readByte();
	        }
	        
	        for(int i = 0; i < Game.partyOrder.length; i++)
	        {
	            Game.partyOrder[i] = dis.readByte();
	        }
					        
	        for (int i = 0; i < game.stats.length; i ++) 
	        {
	        	for (int j = 0; j < game.stats[i].length; j ++)
	        	{
	        		game.stats[i][j] = dis.readShort();
	        	}
	        }
	
	        for(int i = 0; i < TriggerFlags.flags.length; i++)
	        {
	            TriggerFlags.flags[i] = dis.readByte();
	        }
	
	        for(int i = 0; i < GearData.itemBag.length; i++)
	        {
	        	for (int j = 0; j < GearData.itemBag[i].length; j ++)
	        	{
	        		GearData.itemBag[i][j] = dis.readByte();
	        	}
	        }
	        
	        for(int i = 0; i < GearData.slots.length; i++)
	        {
	        	for (int j = 0; j < GearData.slots[i].length; j ++)
		        {
		            GearData.slots[i][j] = dis.readByte();
		        }
	        }
	        
	        for(int i = 0; i < GearData.treasureBag.length; i++)
	        {
	        	for (int j = 0; j < GearData.treasureBag[i].length; j ++)
		        {
		            GearData.treasureBag[i][j] = dis.readByte();
		        }
	        }
	        
	        for(int i = 0; i < GameData.positions.length; i++)
	        {
	        	for (int j = 0; j < GameData.positions[i].length; j ++)
		        {
		            GameData.positions[i][j][2] = dis.readByte();
		        }
	        }
			
	        game.equipGrid = new byte[3][4][5];
	        for(int i = 0; i < 3; i++)
	        {
		        for(int j = 0; j < 4; j++)
		        {
		        	for(int k = 0; k < 5; k++)
			        {
			            game.equipGrid[i][j][k] = dis.readByte();
			        }
			    }
	        }
	        
	        game.skillGrid = new byte[3][6][4];
	        for(int i = 0; i < 3; i++)
	        {
		        for(int j = 0; j < 6; j++)
		        {
		        	for(int k = 0; k < 4; k++)
			        {
			            game.skillGrid[i][j][k] = dis.readByte();
			        }
			    }
	        }
	    	lastSave = dis.readInt();
	
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			try 
			{
				recordStore.closeRecordStore();
			} 
			catch (RecordStoreException e2) 
			{
			}
			e.printStackTrace();
			System.out.println("READ ERROR!");
			return false;
		}        
        return true;
	}

	/**
	 * 显示在线结果
	 */
	public void drawResultScreen(int x, int y)
	{
		// animStep drives the request. Frame 3 creates an OrderClient and sends the request, frame
		// 5 waits until OrderClient.done, and every other frame advances by one. The wait text
		// shows below frame 10; after that the outcome is drawn, and after frame 20 the return
		// soft-key label appears too.
		if (animStep == 3)
		{
			OrderClient oc = new OrderClient(game);
			oc.request();
			
			animStep ++;
		}
		else if (animStep == 5)
		{
			if (OrderClient.done)
			{
				animStep ++;
			}
		}
		else if(animStep==6)
		{
			animStep++;
		}
		else if(animStep==7)
		{
			animStep++;
		}
		else 
		{
			animStep ++;
		}
		
		GameImages.addRectCommand((byte)1, x, y, screenWidth, screenHeight, true, 20, 0, 1);

		String text = "";
		
		if (animStep < 10)
		{
			text = "请稍后";
			GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + screenHeight / 2 - 10 + 2, 17, 0xffffff, 1200);
		}
		else
		{
			// 软件按键说明
			if (animStep > 20)
			{
				OrderClient.drawSoftKeys("", "返回");
			}
			
			// lastSave 1 means success, worded according to whether OrderClient.paid is 0.
			// Otherwise the text at errorIndex is shown, or a fixed error text plus the raw
			// response when errorIndex is -1.
			if (lastSave == 1)
			{
				if (OrderClient.paid == 0)
				{
					text = "激活成功,";
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 35, 17, 0xffffff, 1200);
					text = "本次激活不收费";
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 60, 17, 0xffffff, 1200);
				}
				else
				{
					text = "游戏开通成功,"; 
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 40, 17, 0xffffff, 1200);
					text = "本次消费" + OrderClient.modeOffsets[OrderClient.modes] + "元";
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 60, 17, 0xffffff, 1200);
				}
			}
			else
			{
				text = OrderClient.errorIndex == -1? "联网错误" : OrderClient.errorCodes[OrderClient.errorIndex][1];
				GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + screenHeight / 2 - 10 + 2, 17, 0xffffff, 1200);
				
				if (OrderClient.errorIndex == -1)
				{
					text = OrderClient.response;
					GameImages.addTextCommand((byte)4, text, x + 5, y + screenHeight / 2 - 10 + 2 + 30, 20, 0xffffff, 1200);
				}
			}
		}
		return;
	}
}
