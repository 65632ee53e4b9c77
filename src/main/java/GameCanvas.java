import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {

	public static byte menuSelect = 0;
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
	 * Line height comes from the small font, so text spacing follows it even when a larger font is
	 * used.
	 */
	public static int fontHeight = smallFont.getHeight();

	// //////////////////////////////////////////////////////////////////////////////////////////按钮//////////////////////////////////////////////
	public static final int keyUp = -1;
	public static final int keyDown = -2;
	public static final int keyLeft = -3;
	public static final int keyRight = -4;
	public static final int keyFire = -6;
	public static final int keySoftLeft = -7;
	public static final int keySoftRight = -5;
	public static final int keyBack = -11;
	// 数字
	public static final byte keyDigit0 = '0';
	public static final byte keyDigit1 = '1';
	public static final byte keyDigit2 = '2';
	public static final byte keyDigit3 = '3';
	public static final byte keyDigit4 = '4';
	public static final byte keyDigitA = '5';
	public static final byte keyDigitB = '6';
	public static final byte keyDigit7 = '7';
	public static final byte keyDigit8 = '8';
	public static final byte keyDigit9 = '9';

	public static final byte KEY_STAR = '*';

	public static final byte KEY_POUND = '#';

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
	protected static final byte SCRIPT_ID = 18;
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
	 * Starts at the none screen (-3) with no previous screen.
	 */
	static byte currentScreen = -3;
	static byte backScreen = -3;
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
	static SoundPlayer dialogHelper = new SoundPlayer();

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

	byte[][] cursorFrames = { { 0, 0, 15, 13 }, { 15, 0, 13, 13 },
			{ 28, 0, 12, 13 }, { 40, 1, 11, 11 } };

	byte[][] tileFrames = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 },
			{ 32, 0, 16, 16 }, { 48, 0, 16, 16 }, { 64, 0, 16, 16 },
			{ 0, 16, 16, 16 }, { 16, 16, 16, 16 }, { 32, 16, 16, 16 },
			{ 48, 16, 16, 16 }, { 64, 16, 16, 16 }, { 80, 0, 16, 16 },
			{ 80, 16, 16, 16 } };
	byte[][] spriteFrames = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 },
			{ 32, 0, 16, 16 }, { 48, 0, 16, 16 }, { 64, 0, 16, 16 },
			{ 0, 16, 16, 16 }, { 16, 16, 16, 16 }, { 32, 16, 16, 16 },
			{ 48, 16, 16, 16 }, { 64, 16, 16, 16 }, { 0, 32, 16, 16 },
			{ 16, 32, 16, 16 }, { 32, 32, 16, 16 }, { 48, 32, 16, 16 } };

	byte equipIndex;
	byte equipCount;
	static boolean canUse;
	byte itemCursor;
	byte itemCount;
	byte columnCursor;
	byte columnCount;
	String text;

	byte menuIndex;

	byte confirmCursor;

	byte menuCursor;

	/**
	 * 光标位置
	 */
	byte cursor;

	byte countdown;

	byte[][] cellLayout;
	byte[][] cellFlags;
	byte buyQuantity;
	byte itemIndex;
	byte bonus;

	int[] colorPalette = { 2484435, 1684387, 1349513, 1013098, 1349513,
			1684387 };

	byte actionCursor;

	byte messageTick;

	byte messageDuration;

	byte frameCount;

	byte mapHeight;

	byte animFrame;

	byte flag = 0;

	static byte listCursor;

	static short pageIndex;
	static byte listSize;
	static String dialogTitle;

	static boolean reloadRequested = false;

	static int charsPerLine = 10;
	static int selectedOption;
	public static boolean musicOn;

	public static String[] dialogLines;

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

	private int maxCursor;

	final int playerCount = 13;

	static boolean actionHeld;
	static int lastKey = 0;
	boolean dirty = false;
	boolean paused = false;
	boolean busy = false;

	byte messageTimer;
	String message = "";
	byte messageDuration2 = 12;
	byte messageMode;

	boolean exitFlag = false;
	byte dropRate;

	int pixelOffset = 0;

	RecordStore recordStore;

	private Object syncLock;
	boolean gameOver = false;
	boolean recordLoaded = false;
	static int lastSave = 0;

	public GameCanvas() {
		// Full-screen mode is set before anything is drawn, so the screen size seen by drawing
		// covers the whole display.
		setFullScreenMode(true);
		// The static instance is set before Game is built so that code run from the Game
		// constructor can reach this canvas.
		instance = this;
		game = new Game();
		OrderClient.loadImages();
	}

	/**
	 * 切换到指定界面，并记录之前的界面
	 */
	public static void setScreen(byte state) {
		// Resets the per-screen counters so the new screen starts its animation and tick count
		// from zero; backScreen keeps only one level of history.
		animStep = 0;
		backScreen = currentScreen;
		currentScreen = state;
		// Clears canUse on every screen change, so any action permission must be re-granted by the
		// new screen.
		canUse = false;
		screenTicks = 0;
	}

	public void showTitle() {
		GameImages.addRectCommand((byte) 1, MapView.cameraX,
				MapView.cameraY, screenWidth, screenHeight, true, 0x14, 0, 0);
	}

	private void showSoundPrompt(Graphics g) {
		fillBackground(g, 0);
		GameImages.addTextCommand((byte) 4, (new String[] { "要打开声音吗？" })[0],
				MapView.cameraX + (screenWidth / 2), MapView.cameraY
						+ (screenHeight / 2),
				1 | 32, 0xFFFFFF, 0x32);
		drawPageArrows(0, 1);
	}

	private void showDeleteConfirm(Graphics g) {
		fillBackground(g, 0);
		String[] prompt = { "新游戏会删除", "以前的存档", "要重新开始吗" };
		// Centers a 140 x 70 box: on a 240 x 320 screen it starts at (50, 125).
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

	private void paintTitle(Graphics g) {
		screenTicks++;
		// Plays the title sound once, on the fifth frame of this screen, and only when sound is
		// on.
		if (soundOn && screenTicks == 5) {
			dialogHelper.play(0);
		}
		MapView.setCamera(0, 0);
		GameImages.addImageCommand(106, 0, 0, 20, (byte) 0, 0);
		GameImages.addImageCommand(71, screenWidth / 2 - 57,
				screenHeight - 10, 36, (byte) 0, 0);
		GameImages.addImageCommand(71, screenWidth / 2, screenHeight - 10,
				36, (byte) 1, 0);

		GameImages.addRegionCommand(72, screenWidth / 2 - 24,
				screenHeight - 20, 0, animStep * 11, 47, 11, 36, (byte) 0, 0);
		// Side arrows shift one pixel on alternating blink ticks to make them wobble; the left
		// image is flipped compared with the right.
		GameImages.addImageCommand(1, screenWidth / 2
				- (blinkTick % 2 == 0 ? 44 : 45), screenHeight - 23 + 5, 36, (byte) 1,
				0);
		GameImages.addImageCommand(1, screenWidth / 2
				+ (blinkTick % 2 == 0 ? 27 : 28), screenHeight - 23 + 5, 36, (byte) 0,
				0);

	}

	private void paintExit(Graphics g) {
		String prompt[] = { "正在退出游戏" };
		for (int i = 0; i < prompt.length; i++) {
			GameImages.addTextCommandRepeated((byte) 4, prompt[i],
					(GameCanvas.screenWidth >>> 1), 60 + i * 20, 16 | 1,
					16777215, 16711680, 1);
		}
		animStep++;
		// Exits after more than 10 frames so the exit message is drawn a few times first.
		if (animStep > 10) {
			GameMIDlet.exitApp();
		}
	}

	private void updateLoading() {
		if (animStep == 0) {
			Game.sceneData = null;
			// Allocates one scene slot per value of variable 2 plus one, never more than
			// Game.sceneLimit; loading happens only on the first tick so the screen is shown
			// before the rest of the wait frames.
			Game.sceneData = new byte[Math.min(Game.sceneLimit, game.getVariable(2) + 1)][];
			for (int i = 0; i < Game.sceneData.length; i++) {
				game.loadScene(i);
			}
		}

		if (animStep == 3) {
			// Marks the current map in MapFlags on the fourth tick; game.areaIndex and
			// game.mapIndex must already be valid here.
			MapFlags.flags[game.areaIndex][game.mapIndex][2] = 1;
		}
		animStep++;
		// After 8 ticks the loader switches to screen 44 and clears the message timers so the game
		// screen starts without a leftover message.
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

		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2) - 31, y
				+ (screenHeight / 2) + 9, 30, 18, true, 0x24, 14736056, 10);
		GameImages.addRectCommand((byte) 1, x + (screenWidth / 2) + 1, y
				+ (screenHeight / 2) + 9, 30, 18, true, 0x24, 14736056, 10);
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
		// Cursor x is chosen by the current choice: 52 for no and 83 for yes, relative to x; these
		// must follow the button positions above.
		drawOption(x + (yesNoChoice == 0 ? 52 : 83), y + (screenHeight / 2) + 6, 0,
				false);// 光标
	}

	/**
	 * 返回主菜单Yes/No
	 * @param x
	 * @param y
	 */
	private void paintBackConfirm(int x, int y) {
		// Dims the whole screen below the prompt, which is drawn on a higher layer.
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

	private void paintPauseMenu(Graphics g, int x, int y) {
		String[] items = { "继续游戏", "保存游戏", "游戏帮助", "游戏设置", "回主菜单" };
		short boxWidth = 88;
		short boxHeight = 114;

		// Centers the pause box; with the default 240 x 320 screen that is (76, 103).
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
	public void drawOption(int x, int y, int index, boolean isActive) {
		// 闪烁的动画效果
		if (blinkTick % 2 == 0) {
			// Advances the cursor frame on even blink ticks only and wraps after 10, giving the
			// values 0..10.
			cursorFrame = (byte) (cursorFrame == 10 ? 0 : cursorFrame + 1);
		}

		switch (index) {
			case 0 :
				// Eight-step tables indexed by blinkTick % 8: the first picks the cursor image,
				// the others a horizontal nudge, so the cursor rests for five steps and then bobs.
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

				// Style 2 draws a second overlay image on top of the base cursor, offset 3 pixels
				// when flipped and 1 otherwise.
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
		GameImages.addRectCommand((byte) 1, x, y, 4, height, true, 0x14, 8935440,
				layer);
		// The slider's offset is current * (height - 10) / max, capped at height - 10 so the
		// 10-pixel knob never leaves the track. Math.max(1, max) keeps max of 0 from dividing by
		// zero. With height 100, current 5 and max 10 the knob sits 45 pixels down.
		GameImages.addRectCommand((byte) 1, x, y + Math.min(height - 10,
				(current * (height - 10)) / Math.max(1, max)), 4, 10, true,
				0x14, 0, layer);
		// Inner knob fill uses the same offset as the outline above, shifted 1 pixel down and 2
		// pixels shorter; both expressions must stay identical or the fill drifts off the knob.
		GameImages.addRectCommand((byte) 1, x, y + Math.min(height - 10,
				(current * (height - 10)) / Math.max(1, max)) + 1, 4, 8, true,
				0x14, 13869414, layer);
	}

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
		// This corner is drawn on layer 1 and not on the given layer, unlike the other three.
		GameImages.addRegionCommand(74, x + 40, y - 48, 0, 0, 6, 6, 36,
				(byte) 1, 1);

		GameImages.addRegionCommand(74, x + 15, y - 52, 6, 0, 17, 3, 36,
				(byte) 0, layer);
	}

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
		// Maps type 0..8 to itself, 9..15 to 9, 16..23 to 10 and everything else, including
		// negative values below 0 only when above 8, to 11. For example type 12 gives 9 and type
		// 30 gives 11; a negative type is returned unchanged because it is <= 8.
		return (byte) (type <= 8
			? type
			: (type >= 9 && type <= 15 ? 9 : (type >= 16 && type <= 23 ? 10 : 11)));
	}

	/**
	 * Returns which equipment slot holds the item whose id is items[1]: 0 weapon, 1 armor, 2
	 * helmet, 3 accessory, or -1 when the actor wears none of them. Slots are checked in that
	 * order, so an id matching two slots reports the first.
	 */
	byte findItemType(Actor actor, byte[] items) {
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

}
