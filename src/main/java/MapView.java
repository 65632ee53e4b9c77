/*
 * Loads a tile map from a resource file, keeps a camera over it, and paints the visible tiles
 * through a wrap-around off-screen buffer. Map objects and items are not drawn directly but queued
 * as commands through GameImages. loadMap must run before painting: it drops the old tiles, builds
 * a fresh buffer, loads the file and sets the map's objects and battle data on the shared Game.
 * paint then copies the tiles with renderView and queues items and objects with drawWorld. Camera
 * position, view size, tile size, Game and the object table are static, so every instance shares
 * them.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
    /**
     * Set only by the constructor; being static, a second MapView overwrites them for every
     * instance.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * One byte per tile, stored column by column; bits 6-7 hold the transform and bits 0-5 the
     * tile index. It is null after releaseTiles, and isPassable then returns true.
     */
    byte[] tiles;
    /**
     * Parallel to labels, one entry per label in the file; isPassable indexes it by tile index, so
     * it needs at least as many entries as the highest index used.
     */
    short[] labelIds;
    /**
     * Columns and rows, read as unsigned bytes, so each lies in 0..255.
     */
    int[] mapSize = new int[2];
    /**
     * Static, but written through this by createBuffer (always 16) and then by loadMapFile (from
     * the file).
     */
    static byte tileWidth;
    static byte tileHeight;
    /**
     * Top-left pixel of the view in map coordinates; moveCameraTo keeps it within 0..map size
     * minus view size.
     */
    static int cameraX;
    static int cameraY;
    static Game game;
    String[] labels;
    String mapName;
    byte mapIndex;

    /**
     * Each row is {x, y, kind, flag, frame, spare}. Kind selects the drawing in drawObjects and
     * the hit box in findObjectAt. The flag turns on the animated part of kinds 0 and 22. The
     * frame (0 or 1) picks the animation cell, and nothing in this class reads the sixth column.
     */
    public static short[][] mapObjects;

    /**
     * Values that can appear in column 2 of mapObjects; the switches below use the bare numbers.
     */
    public static final byte OBJ_KIND_0 = 0;
    public static final byte OBJ_KIND_1 = 1;
    public static final byte OBJ_KIND_2 = 2;
    public static final byte OBJ_KIND_3 = 3;
    public static final byte OBJ_KIND_4 = 4;
    public static final byte OBJ_KIND_5 = 5;
    public static final byte OBJ_KIND_6 = 6;
    public static final byte OBJ_KIND_7 = 7;
    public static final byte OBJ_KIND_8 = 8;
    public static final byte OBJ_KIND_9 = 9;
    public static final byte OBJ_KIND_10 = 10;
    public static final byte OBJ_KIND_11 = 11;
    public static final byte OBJ_KIND_12 = 12;
    public static final byte OBJ_KIND_13 = 13;
    public static final byte OBJ_KIND_22 = 22;
    public static final byte OBJ_KIND_14 = 14;
    public static final byte OBJ_KIND_15 = 15;
    public static final byte OBJ_KIND_16 = 16;
    public static final byte OBJ_KIND_17 = 17;
    public static final byte OBJ_KIND_18 = 18;
    public static final byte OBJ_KIND_19 = 19;
    public static final byte OBJ_KIND_20 = 20;
    public static final byte OBJ_KIND_21 = 21;

    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte MODE_4 = 4;
    public static final byte MODE_5 = 5;

    public static final byte TILE_0 = 0;
    public static final byte TILE_1 = 1;
    public static final byte TILE_2 = 2;
    public static final byte TILE_3 = 3;
    public static final byte TILE_4 = 4;
    public static final byte TILE_5 = 5;
    public static final byte TILE_6 = 6;
    public static final byte TILE_7 = 7;
    public static final byte TILE_8 = 8;
    public static final byte TILE_9 = 9;
    public static final byte TILE_10 = 10;
    public static final byte TILE_11 = 11;
    public static final byte TILE_12 = 12;
    public static final byte TILE_13 = 13;
    public static final byte TILE_14 = 14;
    public static final byte TILE_15 = 15;
    public static final byte TILE_16 = 16;
    public static final byte TILE_17 = 17;
    public static final byte TILE_18 = 18;
    public static final byte TILE_19 = 19;
    public static final byte TILE_20 = 20;
    public static final byte TILE_21 = 21;
    public static final byte TILE_22 = 22;
    public static final byte TILE_23 = 23;

    public static final byte SIDE_0 = 0;
    public static final byte SIDE_1 = 1;

    /**
     * Pixels the camera moves per axis in one moveCameraTo call when the target is farther than
     * this.
     */
    public static byte moveSpeed = 10;
    /**
     * Where the camera target sits inside the view; loadMap sets it to the view centre, with Y 20
     * pixels lower.
     */
    int offsetX;
    int offsetY;
    /**
     * Off-screen tile cache used as a ring: tile column tx lives at buffer x tx * tileWidth %
     * bufferWidth, and rows likewise.
     */
    Image buffer;
    int bufferWidth;
    int bufferHeight;
    /**
     * When true, the next renderView redraws the whole visible tile range into the buffer instead
     * of only the new edges.
     */
    boolean bufferDirty;
    /**
     * Tile range last drawn into the buffer, inclusive at both ends; renderView compares it with
     * the current range to find the columns and rows to redraw.
     */
    int lastTileX;
    int lastTileY;
    int lastMaxX;
    int lastMaxY;


    /**
     * Until the next loadMapFile, isPassable answers true for every point; System.gc only requests
     * a collection.
     */
    public void releaseTiles() {
        this.tiles = null;
        System.gc();
    }


    /**
     * Marks the game activated (OrderClient, after a paid order): the maps of the second part open.
     */
    public void activate() {
        GameCanvas.lastSave = 1;
    }


    /**
     * Sets static state only, so the view size and Game given here apply to all instances; the
     * camera starts at 0,0.
     */
    public MapView(Game game, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        setCamera(0, 0);
        MapView.game = game;
    }


    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Queues one or two draw commands per object, chosen by kind in column 2. The last argument is
     * y + 30 (y + 31 for kinds 11 to 13), so it rises with the object's map y. Kinds not listed,
     * such as 0 with the flag off, queue nothing.
     */
    public void drawObjects() {
        if (this.mapObjects == null) {
            return;
        }
        for (int i = 0; i < this.mapObjects.length; i++) {
            switch (this.mapObjects[i][2]) {
                case 0:
                    if (this.mapObjects[i][3] == 1) {
                        // Two 28x32 cells side by side; column 4 must be 0 or 1 on entry. It flips
                        // 0→1→0 on each call, so the cell alternates every frame.
                        byte[][] imageoffset = {{0, 0, 28, 32}, {28, 0, 28, 32}};

                        GameImages.addByteRegionCommand(52, this.mapObjects[i][0] - 14, this.mapObjects[i][1], imageoffset[this.mapObjects[i][4]], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                        this.mapObjects[i][4] = (short) (this.mapObjects[i][4] + 1);
                        if (this.mapObjects[i][4] >= 2) {
                            this.mapObjects[i][4] = 0;
                        }
                    }

                    break;
                case 1:
                    GameImages.addImageCommand(108, this.mapObjects[i][0] + 3, this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 2:
                    GameImages.addImageCommand(134, this.mapObjects[i][0] + 3, this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 3:
                    GameImages.addImageCommand(136, this.mapObjects[i][0] + 4, this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 4:
                    GameImages.addImageCommand(56, this.mapObjects[i][0], this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 5:
                    GameImages.addImageCommand(53, this.mapObjects[i][0] - 3, this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 6:
                    GameImages.addImageCommand(54, this.mapObjects[i][0] - 2, this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 7:
                    // Kinds 7 to 9 cut regions from image 135: kind 7 its top-left 64x16 strip,
                    // and kind 8 the 64x16 strip below that.
                    GameImages.addRegionCommand(135, this.mapObjects[i][0], this.mapObjects[i][1] - 32, 0, 0, 64, 16, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 8:
                    GameImages.addRegionCommand(135, this.mapObjects[i][0], this.mapObjects[i][1] - 32, 0, 16, 64, 16, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 9:
                    // Kind 9 takes the 32x16 cell at x 64 and is drawn 16 pixels higher than kinds
                    // 7 and 8.
                    GameImages.addRegionCommand(135, this.mapObjects[i][0], this.mapObjects[i][1] - 48, 64, 0, 32, 16, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 10:
                    // Two copies of the same image are drawn 87 pixels apart, and the left one
                    // is mirrored.
                    GameImages.addImageCommand(62, this.mapObjects[i][0] - 7, this.mapObjects[i][1], 36, GameImages.TRANS_MIRROR, this.mapObjects[i][1] + 30);
                    GameImages.addImageCommand(62, this.mapObjects[i][0] + 80, this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    break;
                case 11:
                    // Kinds 11 to 13 share the 19x17 base at x 39 of image 68. Over it each puts a
                    // 13x13 cell, 3 right and 2 up, taken from x 0, 26 or 13 respectively.
                    GameImages.addRegionCommand(68, this.mapObjects[i][0], this.mapObjects[i][1] - 16, 39, 0, 19, 17, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 31);
                    GameImages.addRegionCommand(68, this.mapObjects[i][0] + 3, this.mapObjects[i][1] - 16 - 2, 0, 0, 13, 13, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 31);
                    break;
                case 12:
                    GameImages.addRegionCommand(68, this.mapObjects[i][0], this.mapObjects[i][1] - 16, 39, 0, 19, 17, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 31);
                    GameImages.addRegionCommand(68, this.mapObjects[i][0] + 3, this.mapObjects[i][1] - 16 - 2, 26, 0, 13, 13, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 31);
                    break;
                case 13:
                    GameImages.addRegionCommand(68, this.mapObjects[i][0], this.mapObjects[i][1] - 16, 39, 0, 19, 17, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 31);
                    GameImages.addRegionCommand(68, this.mapObjects[i][0] + 3, this.mapObjects[i][1] - 16 - 2, 13, 0, 13, 13, 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 31);
                    break;

                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    // Kinds 14 to 21 index a 4x2 grid of 32x32 cells on image 67 by kind - 14. For
                    // example, kind 19 gives 5, the cell at {32, 32}, second row, second column.
                    byte[][] imageoffset = {{0, 0, 32, 32}, {32, 0, 32, 32}, {64, 0, 32, 32}, {96, 0, 32, 32},
                            {0, 32, 32, 32}, {32, 32, 32, 32}, {64, 32, 32, 32}, {96, 32, 32, 32}};
                    GameImages.addByteRegionCommand(67, this.mapObjects[i][0], this.mapObjects[i][1], imageoffset[this.mapObjects[i][2] - 14], 36, (byte) 0, this.mapObjects[i][1] + 30);
                    break;

                case 22:
                    GameImages.addImageCommand(58, this.mapObjects[i][0], this.mapObjects[i][1], 36, GameImages.TRANS_NONE, this.mapObjects[i][1] + 30);
                    // Kind 22 always draws its base image; with the flag set, it adds the same
                    // two-frame animation as kind 0, 16 pixels higher.
                    if (this.mapObjects[i][3] == 1) {
                        byte[][] imageoffset1 = {{0, 0, 28, 32}, {28, 0, 28, 32}};


                        GameImages.addByteRegionCommand(52, this.mapObjects[i][0] + 2, this.mapObjects[i][1] - 16, imageoffset1[this.mapObjects[i][4]], 36, (byte) 0, this.mapObjects[i][1] + 30);
                        this.mapObjects[i][4] = (short) (this.mapObjects[i][4] + 1);
                        if (this.mapObjects[i][4] >= 2) {
                            this.mapObjects[i][4] = 0;
                        }
                    }
                    break;
            }

        }
    }


    /**
     * Order matters: the tiles are released and the buffer rebuilt, which marks it dirty and sets
     * 16-pixel tiles, before loadMapFile reads the new sizes. Each case then sets the name, file,
     * battle data, label images and object table. An id with no case leaves tiles null and keeps
     * the previous name, labels and objects.
     */
    public void loadMap(int mapId) {
        // Cast to byte, so an id above 127 wraps negative and matches no case.
        this.mapIndex = (byte) mapId;
        releaseTiles();
        createBuffer();
        this.offsetX = viewWidth / 2;
        // Places the camera target at mid-view horizontally and 20 pixels below mid-view
        // vertically.
        this.offsetY = viewHeight / 2 + 20;


        // Cleared first so maps whose case sets no enemy types end up with none.
        game.enemyTypes = null;


        switch (this.mapIndex) {
            // Maps 0 to 2 set neither battleBackground nor levelCap, so those keep whatever the
            // previously loaded map set.
            case 0:
                this.mapName = "关东主营";
                loadMapFile("/map/m1_1.dat");


                game.enemyTypes = null;
                GameImages.loadImageGroup(this.labels, 1);
                this.mapObjects = null;
                break;


            case 1:
                this.mapName = "关东军营";
                loadMapFile("/map/m1_2.dat");
                game.enemyTypes = null;
                GameImages.loadImageGroup(this.labels, 1);

                // Coordinates are map pixels and are treated as the object's bottom edge by
                // findObjectAt.
                this.mapObjects = new short[][]{
                        {112, 48, 2, 0, 0, 0},
                        {320, 48, 2, 0, 0, 0},
                        {80, 288, 2, 0, 0, 0},
                        {304, 288, 2, 0, 0, 0},
                        {70, 236, 4, 0, 0, 0},
                        {398, 176, 4, 0, 0, 0},
                        {64, 192, 5, 0, 0, 0},
                        {384, 224, 5, 0, 0, 0},
                        {384, 64, 1, 0, 0, 0},
                        {64, 112, 1, 0, 0, 0},
                        {192, 128, 6, 0, 0, 0},
                        {64, 96, 3, 0, 0, 0},
                        {64, 128, 3, 0, 0, 0}
                };

                break;

            case 2:
                loadMapFile("/map/m1_3.dat");
                this.mapName = "河内城";
                GameImages.loadImageGroup(this.labels, 1);


                this.mapObjects = new short[][]{
                        {64, 256, 8, 0, 0, 0},
                        {64, 592, 8, 0, 0, 0},
                        {544, 592, 8, 0, 0, 0},
                        {368, 528, 8, 0, 0, 0},
                        {64, 480, 7, 0, 0, 0},
                        {544, 368, 7, 0, 0, 0},
                        {544, 480, 7, 0, 0, 0},
                        {240, 528, 7, 0, 0, 0},
                        {64, 400, 9, 0, 0, 0},
                        {544, 288, 9, 0, 0, 0},
                        {256, 304, 10, 0, 0, 0},
                        {272, 528, 11, 0, 0, 0},
                        {400, 528, 12, 0, 0, 0},
                        {96, 256, 13, 0, 0, 0}
                };
                break;


            // From here, most cases give the map a battle background, a list of enemy type ids and
            // a levelCap; the exceptions are case 16, which sets no levelCap, and its enemy types,
            // which it leaves cleared.
            case 3:
                this.mapName = "司隶";
                loadMapFile("/map/m1.dat");
                game.battleBackground = 138;
                game.enemyTypes = new byte[]{0, 1, 2};


                game.levelCap = 3;
                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = new short[][]{
                        {112, 208, 19, 0, 0, 0},

                        {96, 544, 21, 0, 0, 0},
                        {352, 176, 17, 0, 0, 0},
                        {464, 720, 16, 0, 0, 0},
                        {464, 144, 20, 0, 0, 0},
                        {464, 32, 16, 0, 0, 0},
                        {192, 32, 16, 0, 0, 0}
                };


                break;

            case 4:
                this.mapName = "安林东";
                loadMapFile("/map/m1_4.dat");
                game.battleBackground = 138;
                game.enemyTypes = new byte[]{5, 6, 9};
                game.levelCap = 5;
                GameImages.loadImageGroup(this.labels, 1);
                this.mapObjects = null;
                break;

            case 5:
                this.mapName = "安林中";
                loadMapFile("/map/m1_5.dat");
                game.battleBackground = 138;
                game.enemyTypes = new byte[]{8, 6, 7, 9};
                game.levelCap = 7;
                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = new short[][]{
                        {352, 288, 7, 0, 0, 0},
                        {128, 432, 7, 0, 0, 0}
                };


                break;

            case 6:
                this.mapName = "安林西";
                loadMapFile("/map/m1_6.dat");
                game.battleBackground = 138;
                game.enemyTypes = new byte[]{5, 8, 7};
                game.levelCap = 9;
                GameImages.loadImageGroup(this.labels, 1);
                this.mapObjects = null;
                break;

            case 7:
                this.mapName = "鬼雾洞一层";
                loadMapFile("/map/m1_7.dat");
                game.enemyTypes = new byte[]{5, 6, 9};
                game.levelCap = 12;
                game.battleBackground = 139;
                GameImages.loadImageGroup(this.labels, 1);
                this.mapObjects = null;
                break;

            case 8:
                this.mapName = "鬼雾洞二层";
                loadMapFile("/map/m1_8.dat");
                game.battleBackground = 139;
                game.enemyTypes = new byte[]{5, 6, 9};
                game.levelCap = 15;
                GameImages.loadImageGroup(this.labels, 1);
                this.mapObjects = null;
                break;

            case 9:
                this.mapName = "鬼雾洞三层";
                loadMapFile("/map/m1_9.dat");
                game.battleBackground = 139;
                game.enemyTypes = new byte[]{5, 6, 9};
                game.levelCap = 18;
                GameImages.loadImageGroup(this.labels, 1);
                this.mapObjects = null;
                break;


            case 10:
                this.mapName = "玉安岭";
                loadMapFile("/map/m1_10.dat");
                game.enemyTypes = new byte[]{3, 4, 9};
                game.levelCap = 20;
                game.battleBackground = 140;
                GameImages.loadImageGroup(this.labels, 1);
                // Every flag here starts at 0, so these kind-0 objects draw nothing until column 3
                // is set to 1; column 4 alternates so neighbours start on opposite frames.
                this.mapObjects = new short[][]{
                        {112, 576, 0, 0, 1, 0},
                        {160, 576, 0, 0, 0, 0},
                        {112, 560, 0, 0, 0, 0},
                        {160, 560, 0, 0, 1, 0},
                        {112, 544, 0, 0, 1, 0},
                        {160, 544, 0, 0, 0, 0},
                        {112, 528, 0, 0, 0, 0},
                        {160, 528, 0, 0, 1, 0}
                };
                break;


            case 11:
                this.mapName = "洛阳城";
                loadMapFile("/map/m1_11.dat");
                game.enemyTypes = new byte[]{3, 4, 12};
                game.levelCap = 56;
                game.battleBackground = 138;

                GameImages.loadImageGroup(this.labels, 1);
                // Kind 22 objects show their base image at once; their overlays start on
                // alternating frames via column 4.
                this.mapObjects = new short[][]{
                        {384, 368, 22, 0, 1, 0},
                        {384, 400, 22, 0, 0, 0},
                        {416, 400, 22, 0, 1, 0},
                        {448, 400, 22, 0, 0, 0},
                        {448, 368, 22, 0, 1, 0},
                        {448, 224, 7, 0, 0, 0},
                        {192, 384, 7, 0, 0, 0},
                        {272, 512, 7, 0, 0, 0},
                        {160, 576, 8, 0, 0, 0},
                        {560, 544, 8, 0, 0, 0},
                        {64, 448, 9, 0, 0, 0},
                        {464, 512, 9, 0, 0, 0},
                        {304, 608, 9, 0, 0, 0},
                        {592, 448, 9, 0, 0, 0}
                };

                break;

            case 12:
                this.mapName = "银松林南";
                loadMapFile("/map/m2_1.dat");

                game.enemyTypes = new byte[]{5, 6, 7, 8, 9};

                game.levelCap = 25;
                game.battleBackground = 140;
                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 13:
                this.mapName = "银松林中";
                loadMapFile("/map/m2_2.dat");
                game.enemyTypes = new byte[]{5, 6, 7, 8, 9};
                game.levelCap = 28;
                game.battleBackground = 140;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 14:
                this.mapName = "银松林北";
                loadMapFile("/map/m2_3.dat");
                game.enemyTypes = new byte[]{5, 6, 7, 8, 9};
                game.levelCap = 32;
                game.battleBackground = 140;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 15:
                this.mapName = "冀州";
                loadMapFile("/map/m2.dat");
                game.enemyTypes = new byte[]{0, 1, 2};
                game.levelCap = 35;

                game.battleBackground = 138;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = new short[][]{
                        {48, 384, 14, 0, 0, 0},

                        {176, 64, 16, 0, 0, 0}
                };

                break;

            case 16:
                this.mapName = "倚其村";
                loadMapFile("/map/m2_4.dat");
                game.enemyTypes = null;

                game.battleBackground = 138;

                GameImages.loadImageGroup(this.labels, 1);
                this.mapObjects = new short[][]{
                        {432, 64, 7, 0, 0, 0},
                        {144, 64, 8, 0, 0, 0},
                        {416, 256, 8, 0, 0, 0},
                        {432, 400, 8, 0, 0, 0},
                        {224, 400, 9, 0, 0, 0},
                        {304, 144, 9, 0, 0, 0},
                        {176, 64, 13, 0, 0, 0},
                        {448, 256, 11, 0, 0, 0},
                        {464, 400, 12, 0, 0, 0}
                };

                break;


            case 17:
                this.mapName = "荆棘谷南";
                loadMapFile("/map/m2_5.dat");
                game.enemyTypes = new byte[]{0, 1, 2};
                game.levelCap = 38;
                game.battleBackground = 138;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 18:
                this.mapName = "荆棘谷北";
                loadMapFile("/map/m2_6.dat");
                game.enemyTypes = new byte[]{0, 1, 2};
                game.levelCap = 42;
                game.battleBackground = 138;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 19:
                this.mapName = "赤脊洞一层";
                loadMapFile("/map/m2_7.dat");
                game.enemyTypes = new byte[]{3, 4, 10, 11, 12};
                game.levelCap = 45;
                game.battleBackground = 139;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 20:
                this.mapName = "赤脊洞二层";
                loadMapFile("/map/m2_8.dat");
                game.enemyTypes = new byte[]{3, 4, 10, 11, 12};

                game.levelCap = 48;
                game.battleBackground = 139;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 21:
                this.mapName = "赤脊洞三层";
                loadMapFile("/map/m2_9.dat");
                game.enemyTypes = new byte[]{3, 4, 10, 11, 12};
                game.levelCap = 52;
                game.battleBackground = 139;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 22:
                this.mapName = "赤脊洞中天";
                loadMapFile("/map/m2_10.dat");
                game.enemyTypes = new byte[]{3, 4, 10, 11, 12};
                game.levelCap = 52;
                game.battleBackground = 139;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;


            case 23:
                this.mapName = "赤脊洞洞底";
                loadMapFile("/map/m2_11.dat");
                game.enemyTypes = new byte[]{3, 4, 10, 11, 12};
                game.levelCap = 56;
                game.battleBackground = 139;

                GameImages.loadImageGroup(this.labels, 1);

                this.mapObjects = null;

                break;
        }
    }


    /**
     * Fills in black a rectangle the size of the screen whose corner is the camera position.
     */
    public void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(cameraX, cameraY, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }


    public void paint(Graphics g) {
        // On screen 15 neither tiles nor world commands are produced for the frame.
        if (GameCanvas.currentScreen == 15) {
            return;
        }


        // Tiles are drawn straight onto g here, while drawWorld only queues commands for
        // GameImages to draw later.
        renderView(g, cameraX, cameraY);

        drawWorld();

    }

    /**
     * Draws the current stage's item markers from GameData.positions, each row being {x, y,
     * state}; a stage with no entry draws nothing.
     */
    public void drawItems() {
        if (GameData.positions[game.stage] == null) {
            return;
        }

        for (int i = 0; i < GameData.positions[game.stage].length; i++) {

            // State 0 takes the 16x16 cell at x 0 of image 4, and any other state takes the cell
            // at x 16.
            GameImages.addRegionCommand(4, GameData.positions[game.stage][i][0], GameData.positions[game.stage][i][1],
                    (GameData.positions[game.stage][i][2] == 0) ? 0 : 16, 0, 16, 16, 36, (byte) 0, GameData.positions[game.stage][i][1] + 30);
        }
    }


    /**
     * Items are queued before objects; stage 0 adds its own overlay and camera motion on top.
     */
    public void drawWorld() {
        drawItems();

        drawObjects();

        // Runs on every paint while stage is 0, so the camera steps toward 120,160 by moveSpeed
        // each frame until it arrives.
        if (game.stage == 0) {


            GameImages.addRectCommand((byte) 1, 0, 0, 240, 320, true, 20, 0, 21);


            GameImages.addImageCommand(57, 48, 77, 20, GameImages.TRANS_NONE, 21);


            game.redrawNeeded = true;


            // Moves the camera so that point lands at the view offset, not at the top-left corner.
            moveCameraTo(120, 160);
        }
    }

    /**
     * Gives the camera x that puts mapX at offsetX, limited to 0..map width minus view width.
     * Example with offsetX 120, 30 columns of 16 pixels and a 240-pixel view: mapX 50 gives 0, 200
     * gives 80, and 500 gives 240. A map narrower than the view makes the upper bound, and so the
     * result, negative.
     */
    public int clampCameraX(int mapX) {
        return (short) Math.min(
                (short) Math.max((short) (mapX - this.offsetX), 0),
                this.mapSize[0] * tileWidth - viewWidth
        );
    }


    /**
     * Same as clampCameraX on the vertical axis, using offsetY, rows and tileHeight.
     */
    public int clampCameraY(int mapY) {
        return (short) Math.min(
                (short) Math.max((short) (mapY - this.offsetY), 0),
                this.mapSize[1] * tileHeight - viewHeight
        );
    }


    /**
     * Eases the camera so the target ends up at the view offset: it steps by moveSpeed while
     * farther away, then snaps. Example with moveSpeed 10, offsetX 120 and cameraX 0, target x
     * 200: the gap 80 falls by 10 per call. At cameraX 70 the gap is 10, not above 10, so the
     * camera snaps to 80.
     */
    public void moveCameraTo(int targetX, int targetY) {
        // Inside this branch the gap's magnitude exceeds moveSpeed, so the >= test only decides
        // its sign.
        if (Math.abs(targetX - cameraX - this.offsetX) > this.moveSpeed) {
            if (targetX - cameraX - this.offsetX >= this.moveSpeed) {

                cameraX += this.moveSpeed;
            } else {
                cameraX -= this.moveSpeed;
            }
        } else {
            // A snap can land outside the map; the clamps below bring it back.
            cameraX = (short) (targetX - this.offsetX);
        }
        // Clamp order puts the map's far edge last, so a map smaller than the view ends with a
        // negative camera.
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(
                cameraX,
                this.mapSize[0] * tileWidth - viewWidth
        );
        if (Math.abs(targetY - cameraY - this.offsetY) > this.moveSpeed) {
            if (targetY - cameraY - this.offsetY >= this.moveSpeed) {

                cameraY += this.moveSpeed;
            } else {
                cameraY -= this.moveSpeed;
            }
        } else {
            cameraY = (short) (targetY - this.offsetY);
        }
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(
                cameraY,
                this.mapSize[1] * tileHeight - viewHeight
        );
    }


    /**
     * Returns true when there are no tiles, false off the map, and otherwise whatever
     * GameImages.testBit reports for bit 15 of the label id indexed by the tile's index.
     */
    public boolean isPassable(int x, int y) {
        if (this.tiles == null) {
            return true;
        }
        // A stored tile byte of 0xFF also reads as -1, so such tiles are blocked just like points
        // off the map.
        if (tileValueAt(x, y) == -1) {
            return false;
        }
        if (GameImages.testBit(this.labelIds[getTileIndex(tileValueAt(x, y))], (byte) 15)) {
            return true;
        }
        return false;
    }


    /**
     * Tiles are stored column-major: index = column * mapSize[1] + row. Example with mapSize[1] 20
     * and 16-pixel tiles: (x 40, y 50) gives 2 * 20 + 3 = 43. Off the map is -1.
     */
    private byte tileValueAt(int x, int y) {
        int tileIndex = x / tileWidth * this.mapSize[1] + y / tileHeight;
        // The index test alone would let a y past the last row fall into the next column's first
        // rows, so y has its own bound. Negative x needs its own test because integer division
        // turns -5 / 16 into 0.
        if (tileIndex < 0 || tileIndex >= this.tiles.length || y >= this.mapSize[1] * tileHeight || y < 0 || x > this.mapSize[0] * tileWidth || x < 0) {

            return -1;
        }
        return this.tiles[tileIndex];
    }


    // Tile byte layout: bits 6-7 transform, bits 0-5 tile index.
    public static int getTileTransform(int tileData) {
        // The mask drops the sign extension of a byte argument: 0xC5 (-59) gives transform 3 and
        // index 5.
        return tileData >> 6 & 0x3;
    }


    /**
     * Shifting left one and right seven isolates bit 6, the low bit of the transform field; 0x40
     * gives 1.
     */
    public static int getTileFlipBit(int tileData) {
        return tileData << 1 >> 7 & 0x1;
    }


    /**
     * Same mask as getTileId; isPassable uses this one, drawTileRange the other. Off-map -1
     * becomes 63.
     */
    public static int getTileIndex(int tileData) {
        return tileData & 0x3F;
    }


    /**
     * Maps -128..-1 to 128..255 so a map dimension byte can reach 255.
     */
    static int toUnsigned(byte b) {
        int val = b;
        if (b < 0) {
            val += 256;
        }
        return val;
    }


    /**
     * Tiles one image across the view for a scrolling strip whose offset moves at speed percent of
     * the camera. Example with an image 100 wide, a 240-wide view, speed 50 and cameraX 500: count
     * 4, and startX 250 advances to 450. Copies land at 450, 550, 650 and 750, covering 500..740.
     */
    public static void drawRepeatedImage(int imageId, int y, int speed, int priority) {
        int imgW = GameImages.getImage(imageId).getWidth();
        int imgH = GameImages.getImage(imageId).getHeight();
        int count = viewWidth / imgW + 2;
        // Multiplying by 10 and dividing by 1000 is speed / 100; with speed above 100, startX can
        // lie right of cameraX and the loop below does not move it back.
        int startX = cameraX * speed * 10 / 1000;
        // Skips whole image widths that lie entirely left of the camera so the count copies still
        // reach the view's right edge.
        while (cameraX - startX >= imgW) {
            startX += imgW;
        }
        for (int i = 0; i < count; i++) {
            GameImages.addRegionCommand(imageId, startX + i * imgW, y, 0, 0, imgW, imgH, 20, (byte) 0, priority);
        }
    }


    /**
     * Draws each position times scale, only where the image overlaps the view horizontally.
     */
    public void drawScaledObjects(int imageId, short[][] positions, boolean reverse, int priority, int scale) {
        short objWidth = (short) GameImages.getImage(imageId).getWidth();
        short objHeight = (short) GameImages.getImage(imageId).getHeight();
        for (int i = 0; i < positions.length; i++) {
            int drawX = positions[i][0] * scale;
            int drawY = positions[i][1] * scale;

            // Stops at the first object past the view's right edge, so positions must be sorted by
            // ascending x.
            if (drawX > cameraX + viewWidth) {
                return;
            }

            if (drawX + objWidth >= cameraX) {
                GameImages.addRegionCommand(imageId, drawX, drawY, 0, 0, objWidth, objHeight, 20, (byte) 0, priority);
            }
        }
    }


    /**
     * Scratch size for findObjectAt; it keeps the last value set, even between objects.
     */
    byte spriteWidth;
    byte spriteHeight;


    /**
     * Returns the index of the first object whose box strictly contains the point, or -1. The box
     * runs right from the object's x and up from its y, so y is its bottom edge. Example: kind 4
     * at 70,236 is hit for x 71..85 and y 205..235. Only kinds 1, 3, 4, 5, 6 and 22 can be hit.
     */
    public int findObjectAt(int x, int y) {
        if (this.mapObjects == null) {
            return -1;
        }
        for (int i = 0; i < this.mapObjects.length; i++) {
            // Only the kinds handled below get a size; other kinds leave the previous values,
            // which the second switch never uses for them.
            switch (this.mapObjects[i][2]) {
                case 1:
                    this.spriteWidth = 32;
                    this.spriteHeight = 16;
                    break;

                case 3:
                    this.spriteWidth = 48;
                    this.spriteHeight = 16;
                    break;
                case 4:
                    this.spriteWidth = 16;
                    this.spriteHeight = 32;
                    break;
                case 5:
                    this.spriteWidth = 22;
                    this.spriteHeight = 34;
                    break;
                case 6:
                    this.spriteWidth = 96;
                    this.spriteHeight = 32;
                    break;
                case 22:
                    this.spriteWidth = 32;
                    this.spriteHeight = 32;
                    break;
            }
            switch (this.mapObjects[i][2]) {
                case 1:
                case 3:
                    if (x > this.mapObjects[i][0] && x < this.mapObjects[i][0] + this.spriteWidth && y < this.mapObjects[i][1] && y > this.mapObjects[i][1] - this.spriteHeight) {
                        return i;
                    }
                    break;
                case 4:
                case 5:
                    if (x > this.mapObjects[i][0] && x < this.mapObjects[i][0] + this.spriteWidth && y < this.mapObjects[i][1] && y > this.mapObjects[i][1] - this.spriteHeight) {
                        return i;
                    }
                    break;
                case 6:
                    if (x > this.mapObjects[i][0] && x < this.mapObjects[i][0] + this.spriteWidth && y < this.mapObjects[i][1] && y > this.mapObjects[i][1] - this.spriteHeight) {
                        return i;
                    }
                    break;
                case 22:
                    if (x > this.mapObjects[i][0] && x < this.mapObjects[i][0] + this.spriteWidth && y < this.mapObjects[i][1] && y > this.mapObjects[i][1] - this.spriteHeight) {
                        return i;
                    }
                    break;
            }

        }
        return -1;
    }


    /**
     * Draws runs of one image side by side: each row is {x, y} or {x, y, count}, and count copies
     * start at x. The length of the first row decides the form for all rows; two columns means one
     * copy each.
     */
    public void drawObjectRow(int imageId, short[][] positions, boolean reverse, int priority) {
        int count = 0;
        short objWidth = (short) GameImages.getImage(imageId).getWidth();
        short objHeight = (short) GameImages.getImage(imageId).getHeight();
        for (int i = 0; i < positions.length; i++) {
            // A three-column count is cast to byte, so values above 127 turn negative and draw
            // nothing.
            if (positions[0].length == 2) {
                count = 1;
            } else {
                count = (byte) positions[i][2];
            }
            // As in drawScaledObjects, rows must be sorted by x because the first one past the
            // view ends the loop.
            if (positions[i][0] > cameraX + viewWidth) {
                return;
            }
            if (positions[i][0] + objWidth * count >= cameraX) {
                for (int j = 0; j < count; j++) {
                    GameImages.addRegionCommand(imageId, positions[i][0] + j * objWidth, positions[i][1], 0, 0, objWidth, objHeight, 36, (byte) 0, priority);
                }
            }
        }
    }


    public static int getTileId(int tileData) {
        return tileData & 0x3F;
    }


    /**
     * Off the map this gives 63, since -1 masked with 0x3F is 63.
     */
    public int getTileIdAt(int x, int y) {
        return getTileId(tileValueAt(x, y));
    }


    /**
     * Reads the map format, in DataInputStream's big-endian order: column and row counts as
     * unsigned bytes, then tile width and height. Next come columns times rows tile bytes, a short
     * label count, and for each label a length byte, its bytes and a short id. On IOException the
     * arrays stay as far as they were filled.
     */
    public void loadMapFile(String resourcePath) {
        this.tiles = null;
        this.labelIds = null;
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resourcePath));
        try {
            this.mapSize[0] = toUnsigned(dis.readByte());
            this.mapSize[1] = toUnsigned(dis.readByte());
            // These overwrite the 16-pixel size createBuffer set, but the buffer dimensions
            // already computed from 16 stay unchanged.
            this.tileWidth = dis.readByte();
            this.tileHeight = dis.readByte();

            this.tiles = new byte[this.mapSize[0] * this.mapSize[1]];
            dis.readFully(this.tiles);

            // A negative count makes the array allocation throw, which the IOException handler
            // does not catch.
            short labelCount = dis.readShort();
            this.labels = new String[labelCount];
            this.labelIds = new short[labelCount];
            for (int i = 0; i < labelCount; i++) {
                // The length is read as a signed byte, so a label longer than 127 bytes gives a
                // negative size and fails.
                byte[] buf = new byte[dis.readByte()];
                dis.readFully(buf);
                // Decoded with the platform's default character encoding.
                this.labels[i] = new String(buf);
                this.labelIds[i] = dis.readShort();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            System.out.println("xxxxxxxxxxxxxxxxx");
        } finally {
            try {
                dis.close();
            } catch (IOException ioException) {
            }
        }
    }


    /**
     * Makes a buffer one visible tile range wide and high, and marks it dirty so the next
     * renderView fills it completely.
     */
    void createBuffer() {
        this.buffer = null;
        this.bufferDirty = true;
        this.tileWidth = 16;
        this.tileHeight = 16;
        // Rounds the view down to whole tiles and adds two: a 240x320 view gives 272x352, and 250
        // wide also gives 272. That holds the viewWidth / 16 + 2 columns renderView draws.
        this.bufferWidth = viewWidth - viewWidth % this.tileWidth + this.tileWidth * 2;
        this.bufferHeight = viewHeight - viewHeight % this.tileHeight + this.tileHeight * 2;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
    }


    /**
     * Clips to the destination rectangle and draws the whole buffer shifted so buffer point
     * srcX,srcY lands on dstX,dstY. Anchor 20 is TOP|LEFT, and afterwards the clip returns to the
     * full view.
     */
    void drawBufferRegion(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        g.setClip(dstX, dstY, w, h);
        g.drawImage(this.buffer, dstX - srcX, dstY - srcY, 20);
        g.setClip(0, 0, viewWidth, viewHeight);
    }


    // The buffer wraps around; only tiles that scrolled into view are redrawn.
    void renderView(Graphics g, int viewX, int viewY) {
        // Each call brings the buffer up to date for the requested view and then copies the
        // visible part to g, splitting the copy where the view crosses the buffer's wrap seam.
        Graphics bufG = this.buffer.getGraphics();


        // End indices are inclusive and one past the last fully visible tile, so a partly visible
        // tile at each edge is covered.
        int startTileX = viewX / this.tileWidth;
        int endTileX = startTileX + viewWidth / this.tileWidth + 1;
        int startTileY = viewY / this.tileHeight;
        int endTileY = startTileY + viewHeight / this.tileHeight + 1;


        // A dirty buffer is redrawn in full, and the last-drawn range then matches the current
        // one, so the edge updates below do nothing.
        if (this.bufferDirty) {
            this.bufferDirty = false;
            drawTileRange(bufG, startTileX, startTileY, endTileX, endTileY);
            this.lastTileX = startTileX;
            this.lastTileY = startTileY;
            this.lastMaxX = endTileX;
            this.lastMaxY = endTileY;
        }


        // New columns are drawn over the new row range; any rows newly exposed are filled by the
        // step after this across the new column range.
        if (this.lastTileX != startTileX) {
            int fromX;
            int toX;
            // Scrolling right draws from just past the old last column to the new end. Scrolling
            // left draws from the new start to just before the old first column. A jump wider than
            // the buffer redraws every column between, and the last ones written win.
            if (this.lastTileX < startTileX) {
                fromX = this.lastMaxX + 1;
                toX = endTileX;
            } else {
                fromX = startTileX;
                toX = this.lastTileX - 1;
            }
            drawTileRange(bufG, fromX, startTileY, toX, endTileY);
            this.lastTileX = startTileX;
            this.lastMaxX = endTileX;
        }


        // Same as the column step, for rows, drawn across the already updated column range.
        if (this.lastTileY != startTileY) {
            int fromY;
            int toY;
            if (this.lastTileY < startTileY) {
                fromY = this.lastMaxY + 1;
                toY = endTileY;
            } else {
                fromY = startTileY;
                toY = this.lastTileY - 1;
            }
            drawTileRange(bufG, startTileX, fromY, endTileX, toY);
            this.lastTileY = startTileY;
            this.lastMaxY = endTileY;
        }


        // Buffer positions of the view's left and top edges, and of its right and bottom edges.
        int bufSrcX = viewX % this.bufferWidth;
        int bufSrcY = viewY % this.bufferHeight;
        int bufDrawX = (viewX + viewWidth) % this.bufferWidth;
        int bufDrawY = (viewY + viewHeight) % this.bufferHeight;

        // If the right edge maps to the right of the left edge, the view does not cross the seam
        // on that axis and one piece suffices. Otherwise it is split. Example with buffer 272,
        // view 240 and viewX 100: src 100, right edge 68, so 172 pixels come from buffer x
        // 100..271 and 68 from x 0..67.
        if (bufDrawX > bufSrcX) {
            if (bufDrawY > bufSrcY) {
                drawBufferRegion(g, bufSrcX, bufSrcY, viewWidth, viewHeight, 0, 0);
            } else {
                drawBufferRegion(g, bufSrcX, bufSrcY, viewWidth, viewHeight - bufDrawY, 0, 0);
                drawBufferRegion(g, bufSrcX, 0, viewWidth, bufDrawY, 0, viewHeight - bufDrawY);
            }
        } else if (bufDrawY > bufSrcY) {
            drawBufferRegion(g, bufSrcX, bufSrcY, viewWidth - bufDrawX, viewHeight, 0, 0);
            drawBufferRegion(g, 0, bufSrcY, bufDrawX, viewHeight, viewWidth - bufDrawX, 0);
        } else {
            drawBufferRegion(g, bufSrcX, bufSrcY, viewWidth - bufDrawX, viewHeight - bufDrawY, 0, 0);
            drawBufferRegion(g, bufSrcX, 0, viewWidth - bufDrawX, bufDrawY, 0, viewHeight - bufDrawY);
            drawBufferRegion(g, 0, bufSrcY, bufDrawX, viewHeight - bufDrawY, viewWidth - bufDrawX, 0);
            drawBufferRegion(g, 0, 0, bufDrawX, bufDrawY, viewWidth - bufDrawX, viewHeight - bufDrawY);
        }
    }


    /**
     * Draws tiles from start to end inclusive into the ring buffer, placing each one at its
     * wrapped buffer position. The range may run off the map; tiles there are filled black.
     */
    void drawTileRange(Graphics g, int startTileX, int startTileY, int endTileX, int endTileY) {
        // The start is wrapped once with %, and later steps wrap by subtraction, which works
        // because each step adds one tile and the buffer is a whole number of tiles.
        int bufY = startTileY * this.tileHeight % this.bufferHeight;
        for (int ty = startTileY; ty <= endTileY; ty++) {
            int bufX = startTileX * this.tileWidth % this.bufferWidth;
            for (int tx = startTileX; tx <= endTileX; tx++) {
                byte tileData = tileValueAt(tx * this.tileWidth, ty * this.tileHeight);
                int tileIndex = getTileId(tileData);
                int tileFlip = getTileTransform(tileData);
                // A stored 0xFF byte reads as -1, the same as off-map, and is painted black too.
                if ((byte) tileData != -1) {

                    g.setClip(bufX, bufY, this.tileWidth, this.tileHeight);
                    // Tile images are looked up as 200 plus the tile index, with bits 6-7 passed
                    // as the transform.
                    GameImages.drawImagePart(g, 200 + tileIndex, bufX, bufY, 0, 0, this.tileWidth, this.tileHeight, 20, tileFlip);

                    // The clip is put back to a screen-sized rectangle at the camera position
                    // after each tile.
                    g.setClip(cameraX, cameraY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                } else {

                    // Black fill for tiles off the map, confined to the one tile cell by the clip.
                    g.setClip(bufX, bufY, this.tileWidth, this.tileHeight);
                    g.setColor(0);
                    g.fillRect(bufX, bufY, this.tileWidth, this.tileHeight);
                    g.setClip(cameraX, cameraY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                // Advances one tile across the buffer and wraps to its left edge at the end.
                bufX += this.tileWidth;
                if (bufX >= this.bufferWidth) {
                    bufX -= this.bufferWidth;
                }
            }
            bufY += this.tileHeight;
            if (bufY >= this.bufferHeight) {
                bufY -= this.bufferHeight;
            }
        }
    }
}
