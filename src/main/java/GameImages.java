/*
 * Loads and caches the game's PNG images and keeps a queue of draw commands that are replayed onto
 * a MIDP Graphics later. Images come from three stores. The first is a per-name cache filled
 * lazily from /images/<name>.png. The second is two group arrays filled from the packed resource
 * imgMapPackage.dat. The third is an extra cache for ids of 1000 and up, and drawImagePart chooses
 * the store from the numeric id. The add*Command methods write world-space positions and image
 * regions into parallel arrays at the ring slot queueIndex, then record that slot in pendingQueue;
 * most of them first drop items that isInView rejects. drawQueuedCommand later subtracts the
 * camera offset and issues the matching Graphics call. Helpers also scale and flip pixels through
 * a small RGB cache, draw multi-digit numbers, compute fixed-point sine, cosine and square root,
 * read big-endian values, and patch a PNG palette and its CRC.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameImages {

    // IMAGE_GROUP_SIZE: ids at or above this address packed group images (id / size = group, id % size = slot)
    public static final int IMAGE_GROUP_SIZE = 200;

    // imageNames: list of image base filenames
    public static final String[] imageNames = {
        "addlifeeft",
        "arrow",
        "back",
        "battleui",
        "box",
        "buff",
        "cantalk",
        "debuff",
        "emy_bing1",
        "emy_bing2",
        "emy_bing3",
        "emy_fang1",
        "emy_fang2",
        "emy_fang3",
        "emy_fashi1",
        "emy_fashi2",
        "emy_fashi3",
        "emy_han",
        "emy_jiang1",
        "emy_jiang2",
        "emy_jiang3",
        "emy_liao1",
        "emy_liao2",
        "emy_liao3",
        "emy_qiangdao1",
        "emy_qiangdao2",
        "emy_qiangdao3",
        "emy_shanzei1",
        "emy_shanzei2",
        "emy_shanzei3",
        "emy_snake1",
        "emy_snake2",
        "emy_snake3",
        "emy_song1",
        "emy_song2",
        "emy_song3",
        "emy_tiger1",
        "emy_tiger2",
        "emy_tiger3",
        "emy_tong",
        "emy_tufei1",
        "emy_tufei2",
        "emy_tufei3",
        "emy_wolf1",
        "emy_wolf2",
        "emy_wolf3",
        "emy_xiaotou1",
        "emy_xiaotou2",
        "emy_xiaotou3",
        "emy_zhouang",
        "equicon",
        "equicon1",
        "fire",
        "firebone",
        "flag",
        "fog",
        "foodjar",
        "gamebg_tent",
        "grassbuttom",
        "hiteft",
        "hiteft2",
        "hitpower",
        "house1",
        "house2",
        "hpnum",
        "itemicon",
        "mainword",
        "maptile",
        "mark",
        "menuarrow",
        "menuback",
        "menubox",
        "menuword",
        "midmenuarrow",
        "midmenuheadbox",
        "miss",
        "npc_bing",
        "npc_chaijin",
        "npc_chicken",
        "npc_daoju",
        "npc_dog",
        "npc_gu",
        "npc_han",
        "npc_hei",
        "npc_hu",
        "npc_kid",
        "npc_laohu",
        "npc_lvguan",
        "npc_nan1",
        "npc_nan2",
        "npc_nv1",
        "npc_nv2",
        "npc_old",
        "npc_ruan",
        "npc_shijin",
        "npc_snake",
        "npc_song",
        "npc_sun",
        "npc_tong",
        "npc_wei1",
        "npc_wei2",
        "npc_wei3",
        "npc_wuqi",
        "npc_yang",
        "npc_zhouang",
        "num",
        "openimg",
        "openload",
        "rack",
        "ring",
        "role_likui",
        "role_likui2",
        "role_linchong",
        "role_wusong",
        "role_wusong2",
        "role_wuyong",
        "role_wuyong2",
        "rolehead",
        "rolevauleword",
        "skill",
        "skill_fire0",
        "skill_fire1",
        "skill_fire2",
        "skill_land0",
        "skill_land1",
        "skill_land2",
        "skill_light0",
        "skill_light1",
        "skill_light2",
        "skill_water0",
        "skill_water1",
        "skill_water2",
        "skill_water3",
        "tasksign",
        "tenttop",
        "top",
        "tower",
        "vaulenum",
        "warbg_grass",
        "warbg_hole",
        "warbg_montine",
        "waricon",
        "openWord",
        "monternet",
        "sp"
    };


    // Indices into imageNames
    public static final short IMG_ADDLIFEEFT = 0;
    /**
     * Each IMG_ constant equals the position of its name in imageNames, so getImage(IMG_X) loads
     * that file; inserting a name into the array shifts every later constant by one.
     */
    public static final short IMG_ARROW = 1;
    public static final short IMG_BACK = 2;
    public static final short IMG_BATTLEUI = 3;
    public static final short IMG_BOX = 4;
    public static final short IMG_BUFF = 5;
    public static final short IMG_CANTALK = 6;
    public static final short IMG_DEBUFF = 7;
    public static final short IMG_EMY_BING1 = 8;
    public static final short IMG_EMY_BING2 = 9;
    public static final short IMG_EMY_BING3 = 10;
    public static final short IMG_EMY_FANG1 = 11;
    public static final short IMG_EMY_FANG2 = 12;
    public static final short IMG_EMY_FANG3 = 13;
    public static final short IMG_EMY_FASHI1 = 14;
    public static final short IMG_EMY_FASHI2 = 15;
    public static final short IMG_EMY_FASHI3 = 16;
    public static final short IMG_EMY_HAN = 17;
    public static final short IMG_EMY_JIANG1 = 18;
    public static final short IMG_EMY_JIANG2 = 19;
    public static final short IMG_EMY_JIANG3 = 20;
    public static final short IMG_EMY_LIAO1 = 21;
    public static final short IMG_EMY_LIAO2 = 22;
    public static final short IMG_EMY_LIAO3 = 23;
    public static final short IMG_EMY_QIANGDAO1 = 24;
    public static final short IMG_EMY_QIANGDAO2 = 25;
    public static final short IMG_EMY_QIANGDAO3 = 26;
    public static final short IMG_EMY_SHANZEI1 = 27;
    public static final short IMG_EMY_SHANZEI2 = 28;
    public static final short IMG_EMY_SHANZEI3 = 29;
    public static final short IMG_EMY_SNAKE1 = 30;
    public static final short IMG_EMY_SNAKE2 = 31;
    public static final short IMG_EMY_SNAKE3 = 32;
    public static final short IMG_EMY_SONG1 = 33;
    public static final short IMG_EMY_SONG2 = 34;
    public static final short IMG_EMY_SONG3 = 35;
    public static final short IMG_EMY_TIGER1 = 36;
    public static final short IMG_EMY_TIGER2 = 37;
    public static final short IMG_EMY_TIGER3 = 38;
    public static final short IMG_EMY_TONG = 39;
    public static final short IMG_EMY_TUFEI1 = 40;
    public static final short IMG_EMY_TUFEI2 = 41;
    public static final short IMG_EMY_TUFEI3 = 42;
    public static final short IMG_EMY_WOLF1 = 43;
    public static final short IMG_EMY_WOLF2 = 44;
    public static final short IMG_EMY_WOLF3 = 45;
    public static final short IMG_EMY_XIAOTOU1 = 46;
    public static final short IMG_EMY_XIAOTOU2 = 47;
    public static final short IMG_EMY_XIAOTOU3 = 48;
    public static final short IMG_EMY_ZHOUANG = 49;
    public static final short IMG_EQUICON = 50;
    public static final short IMG_EQUICON1 = 51;
    public static final short IMG_FIRE = 52;
    public static final short IMG_FIREBONE = 53;
    public static final short IMG_FLAG = 54;
    public static final short IMG_FOG = 55;
    public static final short IMG_FOODJAR = 56;
    public static final short IMG_GAMEBG_TENT = 57;
    public static final short IMG_GRASSBUTTOM = 58;
    public static final short IMG_HITEFT = 59;
    public static final short IMG_HITEFT2 = 60;
    public static final short IMG_HITPOWER = 61;
    public static final short IMG_HOUSE1 = 62;
    public static final short IMG_HOUSE2 = 63;
    public static final short IMG_HPNUM = 64;
    public static final short IMG_ITEMICON = 65;
    public static final short IMG_MAINWORD = 66;
    public static final short IMG_MAPTILE = 67;
    public static final short IMG_MARK = 68;
    public static final short IMG_MENUARROW = 69;
    public static final short IMG_MENUBACK = 70;
    public static final short IMG_MENUBOX = 71;
    public static final short IMG_MENUWORD = 72;
    public static final short IMG_MIDMENUARROW = 73;
    public static final short IMG_MIDMENUHEADBOX = 74;
    public static final short IMG_MISS = 75;
    public static final short IMG_NPC_BING = 76;
    public static final short IMG_NPC_CHAIJIN = 77;
    public static final short IMG_NPC_CHICKEN = 78;
    public static final short IMG_NPC_DAOJU = 79;
    public static final short IMG_NPC_DOG = 80;
    public static final short IMG_NPC_GU = 81;
    public static final short IMG_NPC_HAN = 82;
    public static final short IMG_NPC_HEI = 83;
    public static final short IMG_NPC_HU = 84;
    public static final short IMG_NPC_KID = 85;
    public static final short IMG_NPC_LAOHU = 86;
    public static final short IMG_NPC_LVGUAN = 87;
    public static final short IMG_NPC_NAN1 = 88;
    public static final short IMG_NPC_NAN2 = 89;
    public static final short IMG_NPC_NV1 = 90;
    public static final short IMG_NPC_NV2 = 91;
    public static final short IMG_NPC_OLD = 92;
    public static final short IMG_NPC_RUAN = 93;
    public static final short IMG_NPC_SHIJIN = 94;
    public static final short IMG_NPC_SNAKE = 95;
    public static final short IMG_NPC_SONG = 96;
    public static final short IMG_NPC_SUN = 97;
    public static final short IMG_NPC_TONG = 98;
    public static final short IMG_NPC_WEI1 = 99;
    public static final short IMG_NPC_WEI2 = 100;
    public static final short IMG_NPC_WEI3 = 101;
    public static final short IMG_NPC_WUQI = 102;
    public static final short IMG_NPC_YANG = 103;
    public static final short IMG_NPC_ZHOUANG = 104;
    public static final short IMG_NUM = 105;
    public static final short IMG_OPENIMG = 106;
    public static final short IMG_OPENLOAD = 107;
    public static final short IMG_RACK = 108;
    public static final short IMG_RING = 109;
    public static final short IMG_ROLE_LIKUI = 110;
    public static final short IMG_ROLE_LIKUI2 = 111;
    public static final short IMG_ROLE_LINCHONG = 112;
    public static final short IMG_ROLE_WUSONG = 113;
    public static final short IMG_ROLE_WUSONG2 = 114;
    public static final short IMG_ROLE_WUYONG = 115;
    public static final short IMG_ROLE_WUYONG2 = 116;
    public static final short IMG_ROLEHEAD = 117;
    public static final short IMG_ROLEVAULEWORD = 118;
    public static final short IMG_SKILL = 119;
    public static final short IMG_SKILL_FIRE0 = 120;
    public static final short IMG_SKILL_FIRE1 = 121;
    public static final short IMG_SKILL_FIRE2 = 122;
    public static final short IMG_SKILL_LAND0 = 123;
    public static final short IMG_SKILL_LAND1 = 124;
    public static final short IMG_SKILL_LAND2 = 125;
    public static final short IMG_SKILL_LIGHT0 = 126;
    public static final short IMG_SKILL_LIGHT1 = 127;
    public static final short IMG_SKILL_LIGHT2 = 128;
    public static final short IMG_SKILL_WATER0 = 129;
    public static final short IMG_SKILL_WATER1 = 130;
    public static final short IMG_SKILL_WATER2 = 131;
    public static final short IMG_SKILL_WATER3 = 132;
    public static final short IMG_TASKSIGN = 133;
    public static final short IMG_TENTTOP = 134;
    public static final short IMG_TOP = 135;
    public static final short IMG_TOWER = 136;
    public static final short IMG_VAULENUM = 137;
    public static final short IMG_WARBG_GRASS = 138;
    public static final short IMG_WARBG_HOLE = 139;
    public static final short IMG_WARBG_MONTINE = 140;
    public static final short IMG_WARICON = 141;
    public static final short IMG_OPENWORD = 142;
    public static final short IMG_MONTERNET = 143;
    public static final short IMG_SP = 144;
	/**
	 * These two values equal the Graphics anchors TOP|LEFT (4+16=20) and BOTTOM|LEFT (4+32=36),
	 * which are the only anchors isInView accepts and the ones drawQueuedCommand compares against.
	 */
	public static final int TILE_WIDTH_HALF = 20;
	public static final int TILE_HEIGHT_HALF = 36;

	/**
	 * The value 33 equals the text anchor HCENTER|BOTTOM (1+32), which drawQueuedCommand checks
	 * for when it shifts text down by half a font height.
	 */
	public static final int SCREEN_MARGIN = 33;

	// imageCache: cached full images (indexed by imageNames index)
	private static Image[] imageCache = new Image[imageNames.length];
	// extraImageCache: images addressed by ids of 1000 and above
	private static Image[] extraImageCache = new Image[imageNames.length];
	// groupImages: cached group image arrays
	private static Image[][] groupImages = new Image[2][];
	// rgbData: cached RGB arrays for scaled/flipped drawing
	private static int[][] rgbData = new int[10][];
	// rgbCacheKeys: index keys for rgbData slots
	private static int[] rgbCacheKeys = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	// Transform codes used by the queued draw commands
	public static final byte TRANS_NONE = 0;
	/**
	 * drawImagePart maps these codes to drawRegion transforms: 1 goes to 2 (mirror), 2 goes to 1
	 * (mirror rotated 180, a vertical flip), and 3 stays 3 (rotate 180). drawScaledImage applies
	 * the same four meanings to pixels by hand.
	 */
	public static final byte TRANS_MIRROR = 1;
	public static final byte TRANS_FLIP_VERTICAL = 2;
	public static final byte TRANS_ROT180 = 3;

	// Queued draw command types
	public static final byte DRAW_ROUND_RECT = 0;
	/**
	 * These are the values stored in cmdType and switched on in drawQueuedCommand, where type 3
	 * has no case and so draws nothing.
	 */
	public static final byte DRAW_RECT = 1;
	public static final byte DRAW_ARC = 2;
	public static final byte DRAW_NONE = 3;
	public static final byte DRAW_TEXT = 4;
	public static final byte DRAW_IMAGE = 5;
	public static final byte DRAW_SCALED_IMAGE = 6;

	// scaledPixels: temporary buffer for drawing scaled/flipped images
	static int[] scaledPixels = null;

	// Queue-related constants
	public static final int QUEUE_SIZE = 400;
	// queueIndex: current head index for drawing queue
	static int queueIndex = 0;
	// pendingQueue / pendingCount for pending draw commands
	public static int[] pendingQueue = new int[QUEUE_SIZE];
	/**
	 * Counts the slots pushed into pendingQueue. pushQueueIndex does not wrap it, so more than
	 * QUEUE_SIZE pushes without lowering it runs past the end of pendingQueue.
	 */
	public static short pendingCount = 0;

	// Arrays describing queued draw commands (indexed by queueIndex)
	static short[] srcX = new short[QUEUE_SIZE];
	/**
	 * For a scaled image command (type 6), srcX holds the scale percentage instead of a source x;
	 * addIndexedCommand stores it there, and drawQueuedCommand passes it on to drawScaledImage.
	 */
	static short[] srcY = new short[QUEUE_SIZE];
	static short[] srcWidth = new short[QUEUE_SIZE];
	static short[] srcHeight = new short[QUEUE_SIZE];
	static short[] posX = new short[QUEUE_SIZE];
	static short[] posY = new short[QUEUE_SIZE];
	static short[] width = new short[QUEUE_SIZE];
	static short[] height = new short[QUEUE_SIZE];
	static short[] arcWidth = new short[QUEUE_SIZE];
	static short[] arcHeight = new short[QUEUE_SIZE];
	static short[] cmdExtra = new short[QUEUE_SIZE];
	static short[] cmdImageId = new short[QUEUE_SIZE];
	/**
	 * Holds the Graphics anchor for every command type. isInView and drawQueuedCommand decide
	 * whether y is the top or the bottom edge by comparing it with 20 or 36.
	 */
	static int[] cmdAnchor = new int[QUEUE_SIZE];
	static byte[] cmdTransform = new byte[QUEUE_SIZE];
	static boolean[] cmdFilled = new boolean[QUEUE_SIZE];
	static int[] cmdColor = new int[QUEUE_SIZE];
	static String[] cmdText = new String[QUEUE_SIZE];
	static byte[] cmdType = new byte[QUEUE_SIZE];

	public static final byte BIT_15 = 15;
	public static final byte BIT_14 = 14;
	public static final byte BIT_13 = 13;
	public static final byte BIT_12 = 12;
	public static final byte BIT_11 = 11;
	public static final byte BIT_10 = 10;
	public static final byte BIT_9 = 9;
	public static final byte BIT_8 = 8;
	public static final byte BIT_7 = 7;
	public static final byte BIT_6 = 6;
	public static final byte BIT_5 = 5;
	public static final byte BIT_4 = 4;
	public static final byte BIT_3 = 3;
	public static final byte BIT_2 = 2;
	public static final byte BIT_1 = 1;
	public static final byte BIT_0 = 0;

	// sinTable: sine of 0..90 degrees in 10 degree steps, scaled by 1000
	public static final int[] sinTable = {0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};

	// CRC table for PNG chunk CRC
	static int[] crcTable;

	static {
		// Builds the 256-entry lookup table for crc32. Each entry starts as byte n and is shifted
		// right through eight rounds, XORing in the constant whenever the bit that drops out is 1.
		crcTable = new int[256];

		for (int n = 0; n < 256; ++n) {
			int crc = n;
			int bit = 8;
			while ((--bit) >= 0) {
				if ((crc & 1) != 0) {
					crc = -306674912 ^ crc >>> 1;
					continue;
				}
				crc >>>= 1;
			}

			crcTable[n] = crc;
		}
	}

	// loadCachedRgb: load an image by index as RGB, caching it
	public static int[] loadCachedRgb(int key) {
		// Negative keys map to 127 - key, so -1 becomes 128; non-negative keys are used as
		// imageNames indices directly.
		int imageIndex = key >= 0 ? key : 127 - key;
		int freeSlot = 0;
		// Slots fill in order from 0, so the scan can stop at the first empty slot. An empty key
		// of -1 shifted right by 16 stays -1 and can never match an index of 0 or more.
		for (int slot = 0; slot < rgbCacheKeys.length; ++slot) {
			if (rgbCacheKeys[slot] >> 16 == imageIndex) {
				// The result is {slot, width, height}, with both sizes unpacked from the slot's
				// key.
				return new int[]{slot, rgbCacheKeys[slot] >> 8 & 255, rgbCacheKeys[slot] & 255};
			}

			// Setting slot to the array length ends the loop at the first free slot. If no slot is
			// -1, freeSlot stays 0 and slot 0 is overwritten by the new image.
			if (rgbCacheKeys[slot] == -1) {
				freeSlot = slot;
				slot = rgbCacheKeys.length;
			}
		}

		// loadImage bypasses imageCache, so this decodes the PNG again even when getImage already
		// holds the same image.
		Image image = loadImage(imageNames[imageIndex]);
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();
		rgbData[freeSlot] = new int[imgWidth * imgHeight];
		image.getRGB(rgbData[freeSlot], 0, imgWidth, 0, 0, imgWidth, imgHeight);
		// The key packs index, width and height as (index << 16) + (width << 8) + height. Sizes
		// read back with & 255 are therefore exact only for images up to 255 pixels on each side:
		// a 40x60 image at index 5 gives 327680 + 10240 + 60.
		rgbCacheKeys[freeSlot] = (imageIndex << 16) + (imgWidth << 8) + imgHeight;
		return new int[]{freeSlot, rgbCacheKeys[freeSlot] >> 8 & 255, rgbCacheKeys[freeSlot] & 255};
	}

	// getGroupImage: get image from group image storage
	public static Image getGroupImage(int index, int unused) {
		// The id is split into group and slot, so id 205 is group 1, slot 5. groupImages has two
		// groups, so valid group ids run from 200 to 399.
		int groupIndex = index / IMAGE_GROUP_SIZE;
		int imageIndex = index % IMAGE_GROUP_SIZE;
		return groupImages[groupIndex][imageIndex];
	}

	// createBlankImage: create empty image of given size
	public static Image createBlankImage(int width, int height) {
		return Image.createImage(width, height);
	}

	// loadImage: create Image from resource path
	public static Image loadImage(String name) {
		try {
			// The name is resolved to an absolute resource path such as /images/arrow.png. On
			// failure the name is printed and null is returned, so callers must handle a null
			// image.
			return Image.createImage("/images/" + name + ".png");
		} catch (Exception e) {
			System.out.println("imgName:" + name);
			e.printStackTrace();
			return null;
		}
	}

	// clearImage: free a cached image
	public static void clearImage(int index) {
		// Only the lazy cache is cleared; the next getImage call for this index reloads the file.
		imageCache[index] = null;
	}

	// clearUnusedImages: free images not in keep list
	public static void clearUnusedImages(int[] keep) {
		// Every cache index not listed in keep is dropped. Each index is checked against the whole
		// keep list, and duplicates in keep do no harm.
		for (int index = 0; index < imageCache.length; ++index) {
			boolean unused = true;
			for (int k = 0; k < keep.length; ++k) {
				if (keep[k] == index) {
					unused = false;
					break;
				}
			}
			if (unused) {
				clearImage(index);
			}
		}
	}

	// clearUnusedGroups: free groups not in keep list
	public static void clearUnusedGroups(int[] keep) {
		// Works the same way as clearUnusedImages, but over the two group slots, so a keep list of
		// {0} frees group 1 only.
		for (int index = 0; index < groupImages.length; ++index) {
			boolean unused = true;
			for (int k = 0; k < keep.length; ++k) {
				if (keep[k] == index) {
					unused = false;
					break;
				}
			}
			if (unused) {
				groupImages[index] = null;
			}
		}
	}

	// addTextCommand: add text draw command to queue
	public static void addTextCommand(byte type, String text, int x, int y, int anchor, int color, int extra) {
		// Text commands skip isInView, so they are always queued. Their text reference is released
		// after drawing in drawQueuedCommand.
		cmdText[queueIndex] = text;
		cmdType[queueIndex] = type;
		posX[queueIndex] = (short) x;
		posY[queueIndex] = (short) y;
		cmdAnchor[queueIndex] = anchor;
		cmdColor[queueIndex] = color;
		cmdExtra[queueIndex] = (short) extra;
		pushQueueIndex();
	}

	// addFilledShapeCommand: add filled shape draw command
	public static void addFilledShapeCommand(byte type, int x, int y, int width, int height, int arcWidth, int arcHeight, boolean filled, int anchor, int color, int extra) {
		// Used for round rectangles and arcs. For arcs, arcWidth and arcHeight reach fillArc or
		// drawArc as the start angle and the arc angle. Commands whose anchor is not 20 or 36 fail
		// isInView and are never queued.
		if (isInView(x, y, width, height, anchor)) {
			cmdType[queueIndex] = type;
			posX[queueIndex] = (short) x;
			posY[queueIndex] = (short) y;
			GameImages.width[queueIndex] = (short) width;
			GameImages.height[queueIndex] = (short) height;
			GameImages.arcWidth[queueIndex] = (short) arcWidth;
			GameImages.arcHeight[queueIndex] = (short) arcHeight;
			cmdFilled[queueIndex] = filled;
			cmdAnchor[queueIndex] = anchor;
			cmdColor[queueIndex] = color;
			cmdExtra[queueIndex] = (short) extra;
			pushQueueIndex();
		}
	}

	// addShapeCommand: add simple shape draw command
	public static void addShapeCommand(byte type, int x, int y, int width, int height, int anchor, int color, int extra) {
		if (isInView(x, y, width, height, anchor)) {
			cmdType[queueIndex] = type;
			posX[queueIndex] = (short) x;
			posY[queueIndex] = (short) y;
			GameImages.width[queueIndex] = (short) width;
			GameImages.height[queueIndex] = (short) height;
			cmdAnchor[queueIndex] = anchor;
			cmdColor[queueIndex] = color;
			cmdExtra[queueIndex] = (short) extra;
			pushQueueIndex();
		}
	}

	// addRectCommand: add rectangle draw command
	public static void addRectCommand(byte type, int x, int y, int width, int height, boolean filled, int anchor, int color, int extra) {
		if (isInView(x, y, width, height, anchor)) {
			cmdType[queueIndex] = type;
			posX[queueIndex] = (short) x;
			posY[queueIndex] = (short) y;
			GameImages.width[queueIndex] = (short) width;
			GameImages.height[queueIndex] = (short) height;
			cmdAnchor[queueIndex] = anchor;
			cmdColor[queueIndex] = color;
			cmdFilled[queueIndex] = filled;
			cmdExtra[queueIndex] = (short) extra;
			pushQueueIndex();
		}
	}

	// addIndexedCommand: add indexed image command
	public static void addIndexedCommand(byte type, byte imageIndex, int x, int y, int width, int height, byte transform, int extra) {
		// There is no visibility test here. For the scaled image type the width argument is stored
		// in srcX as the scale percentage and height in cmdAnchor as the anchor, which is how
		// drawQueuedCommand reads them. The byte imageIndex limits ids to -128 through 127.
		cmdImageId[queueIndex] = (short) imageIndex;
		posX[queueIndex] = (short) x;
		posY[queueIndex] = (short) y;
		srcX[queueIndex] = (short) width;
		cmdAnchor[queueIndex] = height;
		cmdTransform[queueIndex] = transform;
		cmdExtra[queueIndex] = (short) extra;
		cmdType[queueIndex] = type;
		pushQueueIndex();
	}

	// addImageCommand: add whole-image command
	public static void addImageCommand(int imageId, int x, int y, int width, byte height, int extra) {
		// Despite their names, the width argument is the anchor and height is the transform code.
		// getImage is called with the id, so it must be a lazy-cache index below
		// imageNames.length, and the whole image becomes the source region.
		if (isInView(x, y, getImage(imageId).getWidth(), getImage(imageId).getHeight(), width)) {
			cmdImageId[queueIndex] = (short) imageId;
			posX[queueIndex] = (short) x;
			posY[queueIndex] = (short) y;
			srcX[queueIndex] = 0;
			srcY[queueIndex] = 0;
			srcWidth[queueIndex] = (short) getImage(imageId).getWidth();
			srcHeight[queueIndex] = (short) getImage(imageId).getHeight();
			cmdAnchor[queueIndex] = width;
			cmdTransform[queueIndex] = height;
			cmdExtra[queueIndex] = (short) extra;
			cmdType[queueIndex] = 5;
			pushQueueIndex();
		}
	}

	// addRegionCommand: add image region command
	public static void addRegionCommand(int imageId, int x, int y, int width, int height, int posX, int arcWidth, int arcHeight, byte extra, int cmdExtra) {
		// The parameters shift meaning: width and height are the source x and y, posX and arcWidth
		// are the source width and height, arcHeight is the anchor, extra is the transform, and
		// cmdExtra is the stored extra value. The visibility test uses the source size as the
		// on-screen size.
		if (isInView(x, y, posX, arcWidth, arcHeight)) {
			cmdImageId[queueIndex] = (short) imageId;
			GameImages.posX[queueIndex] = (short) x;
			GameImages.posY[queueIndex] = (short) y;
			GameImages.srcX[queueIndex] = (short) width;
			GameImages.srcY[queueIndex] = (short) height;
			srcWidth[queueIndex] = (short) posX;
			srcHeight[queueIndex] = (short) arcWidth;
			GameImages.cmdAnchor[queueIndex] = arcHeight;
			cmdTransform[queueIndex] = extra;
			GameImages.cmdExtra[queueIndex] = (short) cmdExtra;
			cmdType[queueIndex] = 5;
			pushQueueIndex();
		}
	}

	// addTextCommandRepeated: add repeated text with outline
	public static void addTextCommandRepeated(byte type, String text, int x, int y, int anchor, int color, int cmdExtra, int extra) {
		// Queues three copies of the text: two offset copies at (x+1, y) and (x+1, y-1) in color,
		// and the text itself at (x, y) in the color passed as cmdExtra. The last parameter,
		// extra, is what lands in the cmdExtra array for all three.
		cmdText[queueIndex] = text;
		cmdType[queueIndex] = type;
		posX[queueIndex] = (short) (x + 1);
		posY[queueIndex] = (short) y;
		cmdAnchor[queueIndex] = anchor;
		cmdColor[queueIndex] = color;
		GameImages.cmdExtra[queueIndex] = (short) extra;
		pushQueueIndex();
		cmdText[queueIndex] = text;
		cmdType[queueIndex] = type;
		posX[queueIndex] = (short) (x + 1);
		posY[queueIndex] = (short) (y - 1);
		cmdAnchor[queueIndex] = anchor;
		cmdColor[queueIndex] = color;
		GameImages.cmdExtra[queueIndex] = (short) extra;
		pushQueueIndex();
		cmdText[queueIndex] = text;
		cmdType[queueIndex] = type;
		posX[queueIndex] = (short) x;
		posY[queueIndex] = (short) y;
		cmdAnchor[queueIndex] = anchor;
		cmdColor[queueIndex] = cmdExtra;
		GameImages.cmdExtra[queueIndex] = (short) extra;
		pushQueueIndex();
	}

	// addByteRegionCommand: add region using byte array params
	public static void addByteRegionCommand(int imageId, int width, int arcWidth, byte[] posY, int anchor, byte extra, int cmdExtra) {
		// The region array is {srcX, srcY, srcW, srcH}, and width and arcWidth are the world x and
		// y. Elements are signed bytes, so region values must lie in -128 through 127.
		if (isInView(width, arcWidth, posY[2], posY[3], anchor)) {
			cmdImageId[queueIndex] = (short) imageId;
			GameImages.posX[queueIndex] = (short) width;
			GameImages.posY[queueIndex] = (short) arcWidth;
			srcX[queueIndex] = (short) posY[0];
			srcY[queueIndex] = (short) posY[1];
			srcWidth[queueIndex] = (short) posY[2];
			srcHeight[queueIndex] = (short) posY[3];
			cmdAnchor[queueIndex] = anchor;
			cmdTransform[queueIndex] = extra;
			GameImages.cmdExtra[queueIndex] = (short) cmdExtra;
			cmdType[queueIndex] = 5;
			pushQueueIndex();
		}
	}

	// addShortRegionCommand: add region using short array params
	public static void addShortRegionCommand(int imageId, int width, int arcWidth, short[] posY, int anchor, byte extra, int cmdExtra) {
		// This is the same layout as addByteRegionCommand, with short elements copied without a
		// cast.
		if (isInView(width, arcWidth, posY[2], posY[3], anchor)) {
			cmdImageId[queueIndex] = (short) imageId;
			GameImages.posX[queueIndex] = (short) width;
			GameImages.posY[queueIndex] = (short) arcWidth;
			srcX[queueIndex] = posY[0];
			srcY[queueIndex] = posY[1];
			srcWidth[queueIndex] = posY[2];
			srcHeight[queueIndex] = posY[3];
			cmdAnchor[queueIndex] = anchor;
			cmdTransform[queueIndex] = extra;
			GameImages.cmdExtra[queueIndex] = (short) cmdExtra;
			cmdType[queueIndex] = 5;
			pushQueueIndex();
		}
	}

	// addIntRegionCommand: add region using int array params
	public static void addIntRegionCommand(int imageId, int width, int arcWidth, int[] posY, int anchor, byte extra, int cmdExtra) {
		// This is the same layout again, with int elements narrowed to short, so values outside
		// the short range wrap.
		if (isInView(width, arcWidth, posY[2], posY[3], anchor)) {
			cmdImageId[queueIndex] = (short) imageId;
			GameImages.posX[queueIndex] = (short) width;
			GameImages.posY[queueIndex] = (short) arcWidth;
			srcX[queueIndex] = (short) posY[0];
			srcY[queueIndex] = (short) posY[1];
			srcWidth[queueIndex] = (short) posY[2];
			srcHeight[queueIndex] = (short) posY[3];
			cmdAnchor[queueIndex] = anchor;
			cmdTransform[queueIndex] = extra;
			GameImages.cmdExtra[queueIndex] = (short) cmdExtra;
			cmdType[queueIndex] = 5;
			pushQueueIndex();
		}
	}

	// drawImagePart: draw region from image as Graphics
	public static void drawImagePart(Graphics g, int imageId, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, int transform) {
		// Ids below 200 come from the lazy cache, ids from 200 to 999 from a group slot, and ids
		// of 1000 and up from extraImageCache at id % 1000, so 1003 reads slot 3.
		Image image = imageId >= IMAGE_GROUP_SIZE ? (imageId < 1000 ? getGroupImage(imageId, 0) : extraImageCache[imageId % 1000]) : getImage(imageId);
		int drawMode = 0;
		// Transform codes other than 1, 2 or 3 leave drawMode at 0, which draws the region
		// untransformed.
		switch (transform) {
			case 1:
				drawMode = 2;
				break;
			case 2:
				drawMode = 1;
				break;
			case 3:
				drawMode = 3;
		}

		// An empty region or a negative source origin draws nothing, which keeps drawRegion from
		// throwing on a bad region.
		if (srcW <= 0 || srcH <= 0 || srcX < 0 || srcY < 0) {
			return;
		}

		// Regions that run past the image edge are trimmed. For example, srcX 30 with srcW 20 on a
		// 40-pixel-wide image becomes srcW 10.
		if (srcX + srcW > image.getWidth()) {
			srcW = image.getWidth() - srcX;
		}

		if (srcY + srcH > image.getHeight()) {
			srcH = image.getHeight() - srcY;
		}
		g.drawRegion(image, srcX, srcY, srcW, srcH, drawMode, x, y, anchor);
	}

	// isInView: check whether rectangle is within screen margins
	public static final boolean isInView(int x, int y, int width, int height, int range) {
		// The rectangle is tested in screen space after subtracting the camera. Any anchor other
		// than 20 or 36 returns false, so such image and shape commands are silently dropped.
		switch (range) {
			case 20:
				// With a top-left anchor, the item is visible when its right edge is past 0 and
				// its left edge is before screenWidth, and likewise for height.
				if (x - MapView.cameraX > -width && x - MapView.cameraX < GameCanvas.screenWidth && y - MapView.cameraY > -height && y - MapView.cameraY < GameCanvas.screenHeight) {
					return true;
				}

				return false;
			case 36:
				// With a bottom-left anchor, y is the bottom edge. The item counts as visible when
				// that bottom is below the screen top and the top (y - height) is above
				// screenHeight; a bottom edge at exactly 0 is rejected.
				if (x - MapView.cameraX > -width && x - MapView.cameraX < GameCanvas.screenWidth && y - MapView.cameraY > 0 && y - MapView.cameraY < GameCanvas.screenHeight + height) {
					return true;
				}

				return false;
			default:
				return false;
		}
	}

	// overlaps: simple AABB overlap test with offsets
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Both y values are treated as bottom edges and moved up by their heights before the test.
		// Edges that only touch count as overlapping, because every comparison uses <=.
		y1 -= h1;
		y2 -= h2;
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}

	// drawText: draw a string using graphics with setClip
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		// The clip is reset to the full screen first, so a clip left by earlier drawing cannot cut
		// the text.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	// pushQueueIndex: append queueIndex to pendingQueue and advance
	private static void pushQueueIndex() {
		// The slot is recorded before queueIndex advances. After slot 399 the index wraps to 0, so
		// queued data more than 400 commands old is overwritten.
		pendingQueue[pendingCount++] = queueIndex;

		++queueIndex;
		if (queueIndex == QUEUE_SIZE) {
			queueIndex = 0;
		}
	}

	// drawScaledImage: scale and flip image pixels manually before drawing
	private static void drawScaledImage(Graphics g, int imageId, int x, int y, int scale, int anchor, int transform) {
		// The id is narrowed to a byte before the RGB lookup, so ids 0 to 127 pass through
		// unchanged. loadCachedRgb supplies the cache slot and the width and height taken from its
		// packed key.
		int[] rgbInfo = loadCachedRgb((byte) imageId);
		int srcWidth = rgbInfo[1];
		int srcHeight = rgbInfo[2];
		int percentage = 100;
		// Sizes scale by a percentage. A 40x30 image at scale 150 becomes 60x45, and scale 0
		// leaves nothing to draw but divides by zero in the row mapping below.
		int destWidth = srcWidth * scale / percentage;
		int destHeight = srcHeight * scale / percentage;
		scaledPixels = null;
		scaledPixels = new int[destWidth * destHeight];

		for (int row = 0; row < destHeight; ++row) {
			int rowOffset = row * destWidth;
			// Each destination row maps back to source row row * 100 / scale, and each column to
			// col * srcWidth / destWidth; this is nearest-neighbour sampling that always rounds
			// down.
			int srcRow = row * percentage / scale * srcWidth;
			int flippedRow = (destHeight - row - 1) * destWidth;

			for (int col = 0; col < destWidth; ++col) {
				// Transform 1 writes each row right to left (mirror), 2 writes rows bottom up
				// (vertical flip), and 3 does both. Any other value leaves the buffer zeros, which
				// are fully transparent under processAlpha.
				switch (transform) {
					case 0:
						GameImages.scaledPixels[rowOffset + col] = rgbData[rgbInfo[0]][srcRow + col * srcWidth / destWidth];
						break;
					case 1:
						GameImages.scaledPixels[rowOffset + destWidth - 1 - col] = rgbData[rgbInfo[0]][srcRow + col * srcWidth / destWidth];
						break;
					case 2:
						GameImages.scaledPixels[flippedRow + col] = rgbData[rgbInfo[0]][srcRow + col * srcWidth / destWidth];
						break;
					case 3:
						GameImages.scaledPixels[flippedRow + destWidth - 1 - col] = rgbData[rgbInfo[0]][srcRow + col * srcWidth / destWidth];
				}
			}
		}

		// The image is centred on x. It is drawn only when its left edge and y - destHeight are
		// both above 0; otherwise it is skipped rather than clipped. Anchor 20 places the top at
		// y; any other anchor places the bottom at y.
		if (x - destWidth / 2 > 0 && y - destHeight > 0 && destWidth > 0 && destHeight > 0) {
			g.drawRGB(scaledPixels, 0, destWidth, x - destWidth / 2, anchor == 20 ? y : y - destHeight, destWidth, destHeight, true);
		}
	}

	// drawQueuedCommand: execute a queued draw command by index
	public static void drawQueuedCommand(Graphics g, int queuedIndex) {
		// Queued positions are world coordinates, and the camera offset turns them into screen
		// coordinates at draw time.
		int drawX = posX[queuedIndex] - MapView.cameraX;
		int drawY = posY[queuedIndex] - MapView.cameraY;
		switch (cmdType[queuedIndex]) {
			case 0:
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				int adjY1 = drawY;
				// Anchor 20 (LEFT|TOP) uses y as the top edge. Any other anchor treats y as the
				// bottom edge, which is why the height is subtracted.
				if (cmdAnchor[queuedIndex] != 4 + 16) {
					adjY1 = drawY - height[queuedIndex];
				}

				g.setColor(cmdColor[queuedIndex]);
				if (cmdFilled[queuedIndex]) {
					g.fillRoundRect(drawX, adjY1, width[queuedIndex], height[queuedIndex], arcWidth[queuedIndex], arcHeight[queuedIndex]);
				} else {
					g.drawRoundRect(drawX, adjY1, width[queuedIndex], height[queuedIndex], arcWidth[queuedIndex], arcHeight[queuedIndex]);
				}
				break;
			case 1:
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				int adjY2 = drawY;
				if (cmdAnchor[queuedIndex] != 4 + 16) {
					adjY2 = drawY - height[queuedIndex];
				}

				g.setColor(cmdColor[queuedIndex]);
				if (cmdFilled[queuedIndex]) {
					g.fillRect(drawX, adjY2, width[queuedIndex], height[queuedIndex]);
				} else {
					g.drawRect(drawX, adjY2, width[queuedIndex], height[queuedIndex]);
				}
				break;
			case 2:
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				int adjY3 = drawY;
				// Arcs follow the same top or bottom rule. The stored arcWidth and arcHeight are
				// passed as the start angle and the arc angle in degrees.
				if (cmdAnchor[queuedIndex] != 20) {
					adjY3 = drawY - height[queuedIndex];
				}

				g.setColor(cmdColor[queuedIndex]);
				if (cmdFilled[queuedIndex]) {
					g.fillArc(drawX, adjY3, width[queuedIndex], height[queuedIndex], arcWidth[queuedIndex], arcHeight[queuedIndex]);
				} else {
					g.drawArc(drawX, adjY3, width[queuedIndex], height[queuedIndex], arcWidth[queuedIndex], arcHeight[queuedIndex]);
				}
				break;
			case 4:
				// Text anchored with 33 is moved down by half the font height, so its baseline
				// sits half a line below the queued y.
				drawText(g, cmdText[queuedIndex], drawX, drawY + (cmdAnchor[queuedIndex] == 33 ? GameCanvas.fontHeight / 2 : 0), cmdAnchor[queuedIndex], cmdColor[queuedIndex]);
				// Clearing the slot releases the string once it has been drawn; the other slot
				// fields keep their old values until the slot is reused.
				cmdText[queuedIndex] = null;
				break;
			case 5:
				// Unlike the shape and text cases, no setClip call is made here, so any clip
				// already on g still applies to the image.
				drawImagePart(g, cmdImageId[queuedIndex], drawX, drawY, srcX[queuedIndex], srcY[queuedIndex], srcWidth[queuedIndex], srcHeight[queuedIndex], cmdAnchor[queuedIndex],
						cmdTransform[queuedIndex]);
				break;
			case 6:
				// For this type, srcX carries the scale percentage and cmdAnchor the anchor, as
				// stored by addIndexedCommand.
				drawScaledImage(g, cmdImageId[queuedIndex], drawX, drawY, srcX[queuedIndex], cmdAnchor[queuedIndex], cmdTransform[queuedIndex]);
				break;
			default:
				break;
		}
	}

	// toUnsignedByte: convert signed byte to unsigned int
	public static int toUnsignedByte(byte value) {
		// Adding 256 restores the unsigned value, so byte -1 gives 255 and byte 127 stays 127.
		int result = value;
		if (value < 0) {
			result += 256;
		}

		return result;
	}

	// testBit: check bit in short
	public static boolean testBit(short value, byte bit) {
		// The bit is shifted down to position 0 and masked. For example, value 4 with bit 2 gives
		// true, and with bit 1 gives false.
		return (value >> bit & 1) == 1;
	}

	// loadImageGroup: load the named images of a group from the packed image file
	public static void loadImageGroup(String[] names, int group) {
		// The packed file starts with a two-byte marker, a two-byte count, and count names, each
		// stored as a length byte and UTF-8 bytes. Next comes a table of count (start, end)
		// unsigned shorts, followed by the image data; offsets are relative to the data start.
		DataInputStream in = new DataInputStream(GameImages.class.getResourceAsStream("/imgMapPackage.dat"));
		String[] packedNames = null;
		short packedCount = 0;

		try {
			// A file that fails the marker check returns before groupImages is touched, so the old
			// group stays loaded.
			if ((char) readShort(in) != 'A') {
				System.out.println("map file format error");
				return;
			}

			// The count is used as a signed short, so the file must list at most 32767 images.
			packedCount = readShort(in);
			packedNames = new String[packedCount];

			for (int n = 0; n < packedNames.length; ++n) {
				// A single length byte limits each stored name to 255 UTF-8 bytes.
				byte[] nameBytes = new byte[in.read()];
				in.readFully(nameBytes);
				packedNames[n] = new String(nameBytes, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The group's array is replaced, so any images it held are dropped. group must be 0 or 1,
		// because groupImages holds two groups.
		groupImages[group] = null;
		groupImages[group] = new Image[names.length];
		int[] sortedIndices = new int[names.length];
		int[] nameIndices = new int[names.length];

		// nameIndices keeps, for each requested name, its position in the packed list. The
		// requested order sets the slot, so names[n] is later read with getGroupImage(group * 200
		// + n).
		for (int n = 0; n < names.length; ++n) {
			for (int p = 0; p < packedNames.length; ++p) {
				if (names[n].equals(packedNames[p])) {
					nameIndices[n] = p;
					sortedIndices[n] = p;
				}
			}
		}

		// sort the packed indices ascending so the stream is read forward only
		for (int a = 0; a < sortedIndices.length; ++a) {
			for (int b = a + 1; b < sortedIndices.length; ++b) {
				if (sortedIndices[a] > sortedIndices[b]) {
					sortedIndices[a] ^= sortedIndices[b];
					sortedIndices[b] ^= sortedIndices[a];
					sortedIndices[a] ^= sortedIndices[b];
				}
			}
		}

		try {
			// There are two offsets per packed image, a start and an end. Reading them as unsigned
			// shorts limits the data section to 65535 bytes.
			int[] offsets = new int[packedCount << 1];

			for (int k = 0; k < offsets.length; ++k) {
				offsets[k] = toUnsignedShort(readShort(in));
			}

			// position tracks how far into the data section the stream has read, which is why the
			// indices were sorted ascending first.
			int position = 0;

			for (int s = 0; s < sortedIndices.length; ++s) {
				int start = offsets[sortedIndices[s] * 2];
				int length = offsets[sortedIndices[s] * 2 + 1] - start;
				// Each read skips the gap since the previous image. With entries (0, 100) and
				// (250, 400), it skips 0 and reads 100 bytes, then skips 150 and reads 150.
				int gap = start - position;
				byte[] data = new byte[length];
				in.skipBytes(gap);
				in.readFully(data, 0, length);

				// The decoded image goes to the first requested slot whose packed index matches,
				// so each packed image fills one slot only.
				for (int k = 0; k < nameIndices.length; ++k) {
					if (nameIndices[k] == sortedIndices[s]) {
						groupImages[group][k] = Image.createImage(data, 0, data.length);
						break;
					}
				}
				position = start + length;
			}

			// The stream is closed only on the success path; an exception is printed, and any
			// slots not filled by then stay null.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// integerSqrt: Newton integer square root of value * 10000 (result scaled by 100)
	public static final long integerSqrt(long value) {
		// Zero and negative input give 0. Above about 9.2e14, value * 10000 overflows a long.
		if (value > 0L) {
			long scaled = value * 10000L;
			// Starting at scaled, never below its root, every step falls until the root.
			long estimate = scaled;

			long previous;
			do {
				previous = estimate;
				// This is Newton's step (scaled / estimate + estimate) / 2. The addition binds
				// tighter than the shift, so the whole sum is halved.
				estimate = scaled / estimate + estimate >> 1;
			} while (estimate < previous);

			// The step that first fails to fall leaves previous as the floor of the root. For
			// value 2, scaled is 20000, so the result is 141, which is sqrt(2) * 100 rounded down.
			return previous;
		} else {
			return 0L;
		}
	}

	// getSin: value from sinTable for an angle in degrees, scaled by 1000 (1000 at 90 degrees)
	public int getSin(int angle) {
		// For example, getSin(30) is 180 - 30 >= 0, so it returns sinTable[9 - 60 / 10], which is
		// sinTable[3] = 500. The table step is 10 degrees, so angles round down to a step.
		// Negative angles can index outside the table.
		return 180 - angle % 360 >= 0 ? sinTable[9 - Math.abs(90 - angle % 360) / 10] : sinTable[9 - Math.abs(270 - angle % 360) / 10] * -1;
	}

	// getCos: value from sinTable for an angle in degrees, scaled by 1000 (1000 at 0 degrees)
	public int getCos(int angle) {
		// The first branch covers angles whose remainder is from 0 to 90 or from 270 to 359, where
		// cosine is positive; the outer else handles 91 to 269, where it is negative.
		if (90 - angle % 360 >= 0 || angle % 360 - 270 >= 0) {
			if (90 - angle % 360 >= 0) {
				// For example, getCos(30) returns sinTable[9 - 3], which is sinTable[6] = 866.
				return sinTable[9 - angle % 360 / 10];
			} else {
				// For 270 to 359, the remainder mod 90 indexes the table upward. For example, 300
				// gives 30 / 10 = 3, so the result is 500.
				return sinTable[angle % 360 % 90 / 10];
			}
		} else {
			// From 90 to 180 the result is minus sinTable[(a - 90) / 10], so 120 gives -500.
			// Beyond 180 it is minus sinTable[9 - a % 90 / 10], so 210 gives -sinTable[6] = -866.
			return 180 - angle % 360 >= 0 ? sinTable[(angle % 360 - 90) / 10] * -1 : sinTable[9 - angle % 360 % 90 / 10] * -1;
		}
	}

	// drawByteRegion: helper to draw a byte-region using normal anchor
	public static void drawByteRegion(int imageId, int x, int y, byte[] region, int extra) {
		// This queues an image region anchored at its bottom-left (36), with no transform, using a
		// region array of {srcX, srcY, srcW, srcH}.
		addByteRegionCommand(imageId, x, y, region, 36, (byte) 0, extra);
	}

	// drawNumber: recursively draw digits/items stacked
	public static void drawNumber(int value, int x, int y, byte[][] digitRegions, int imageId, int spacing, int extra) {
		// The lowest digit is drawn at x and the rest step leftward, so the number is
		// right-aligned at x. value must be zero or more, since value % 10 indexes digitRegions,
		// and 0 still draws one digit.
		drawByteRegion(imageId, x, y, digitRegions[value % 10], extra);
		if (value / 10 > 0) {
			// The next digit moves left by the width of the digit just drawn plus spacing. For 42,
			// the 2 is drawn at x and the 4 at x - width(2) - spacing.
			drawNumber(value / 10, x - digitRegions[value % 10][2] - spacing, y, digitRegions, imageId, spacing, extra);
		}
	}

	// readInt: read 4-byte int from InputStream
	public static final int readInt(InputStream stream) throws Exception {
		// The bytes are combined big-endian, with the first byte read as the most significant.
		return stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
	}

	// readShort: read 2-byte short from stream
	public static final short readShort(InputStream stream) throws Exception {
		// The big-endian pair is cast to short, so bytes 0xFF, 0xFE give -2; toUnsignedShort turns
		// that back into 65534.
		return (short) (stream.read() << 8 | stream.read());
	}

	// toUnsignedShort: convert signed short to unsigned int
	public static int toUnsignedShort(short value) {
		// Adding 65536 restores the unsigned value, so -2 becomes 65534.
		int result = value;
		if (value < 0) {
			result += 65536;
		}

		return result;
	}

	// patchPngPalette: in mode 0 turn black palette entries white, then rewrite the PLTE chunk CRC
	private static void patchPngPalette(byte[] data, int mode) {
		try {
			// Offset 33 is the 8-byte PNG signature plus the 25-byte IHDR chunk. The code requires
			// the PLTE chunk to come right after IHDR, with its 4-byte length stored here.
			int pos = 33;
			int paletteLen = (data[pos] & 255) << 24 | (data[pos + 1] & 255) << 16 | (data[pos + 2] & 255) << 8 | data[pos + 3] & 255;
			// This skips the length and chunk type to reach the first palette entry at offset 41.
			pos += 8;

			// The palette is read as 3-byte RGB entries up to the chunk length.
			for (int idx = pos; idx < pos + paletteLen; idx += 3) {
				int rgb = (data[idx] & 255) << 16 | (data[idx + 1] & 255) << 8 | data[idx + 2] & 255;
				rgb &= 16777215;
				int newRgb = rgb;
				switch (mode) {
					case 0:
						// Mode 0 turns only pure black into white. Any other mode leaves the
						// colours as they are, but still rewrites the CRC.
						if (newRgb == 0) {
							newRgb = 16777215;
						}
						break;
				}

				if (newRgb != rgb) {
					data[idx] = (byte) (newRgb >> 16 & 255);
					// Shifting left 8 and then right 16 leaves the green byte in the low bits, and
					// shifting left 16 and then right 16 leaves the blue byte.
					data[idx + 1] = (byte) (newRgb << 8 >> 16 & 255);
					data[idx + 2] = (byte) (newRgb << 16 >> 16 & 255);
				}
			}

			// The chunk CRC follows the palette data at 41 + length. It covers the 4-byte type and
			// the data, so it starts at 37 and has length paletteLen + 4.
			int crcPos = 41 + paletteLen;
			// An exception anywhere in this method is swallowed, which can leave the array with a
			// patched palette but an old CRC.
			long crc = crc32(data, 37, crcPos - 37);
			data[crcPos] = (byte) (int) (crc >>> 24 & 255L);
			data[crcPos + 1] = (byte) (int) (crc >>> 16 & 255L);
			data[crcPos + 2] = (byte) (int) (crc >>> 8 & 255L);
			data[crcPos + 3] = (byte) (int) (crc & 255L);
		} catch (Exception e) {
		}
	}

	// crc32: compute a CRC-32 over a byte range
	static long crc32(byte[] data, int offset, int length) {
		// The register starts as all ones and is inverted at the end. The result is masked into a
		// long so it reads as an unsigned 32-bit value.
		int crc = -1;

		while ((--length) >= 0) {
			crc = crcTable[(crc ^ data[offset++]) & 255] ^ crc >>> 8;
		}

		// The low byte of the returned CRC is written last, matching the big-endian order of PNG
		// chunk CRCs.
		return (long) (~crc) & 4294967295L;
	}

	// getImage: lazy load and return cached Image by index
	public static Image getImage(int index) {
		// A failed load leaves the slot null and returns null, so the next call tries to load the
		// file again.
		Image image = imageCache[index];
		if (image == null) {
			imageCache[index] = loadImage(imageNames[index]);
			image = imageCache[index];
		}

		return image;
	}

	// loadPngImage: load a PNG resource, patch its palette and create the image
	private static Image loadPngImage(short index, byte patch) throws Exception {
		// The resource is read one byte at a time into memory, because the palette has to be
		// patched before Image.createImage decodes it.
		InputStream in = "".getClass().getResourceAsStream("/images/" + imageNames[index] + ".png");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int read;
		while ((read = in.read()) != -1) {
			buffer.write((byte) read);
		}

		byte[] data = buffer.toByteArray();
		// The PNG bytes are patched in place. patch is passed as the mode, so 0 whitens black
		// palette entries before the image is decoded.
		patchPngPalette(data, patch);
		return Image.createImage(data, 0, data.length);
	}
}
