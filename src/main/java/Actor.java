/*
 * Represents one character on the map, either an enemy built from a stat byte array, a hero
 * restored from a saved short array, or a map object built from a level record. Position is kept
 * in timer (x) and frame (y), where frame is the bottom edge of a 16-by-8 footprint. Each tick,
 * start() or updateRightward()/updateLeftward() advances count through the frame table of the
 * current kind and sets frame2 and drawX/drawY. moveBy resolves collisions along the way. The draw
 * methods then queue image commands through GameImages from those values, and setAction restarts
 * count whenever the kind changes.
 */
import java.util.Vector;

/**
 * Fields such as kind, count, facing, visible, data and cells are not declared here, so they come
 * from Animator.
 */
public final class Actor extends Animator {

    /**
     * Static, so one value drives every actor: start() moves a walking actor this many pixels per
     * tick, and values above 4 add a dust effect every fourth tick.
     */
    public static byte runSpeed = 4;

    /**
     * Shared by all actors; enqueueCommand appends int[10] entries and drainQueue walks them.
     */
    static Vector commands = new Vector();
    /**
     * Holds the same 16 as tileSize, but as an int; moveBy uses it for map-object probes and for
     * snapping to the tile grid.
     */
    int cellSize = 16;

    /**
     * world is static, so the Game passed to the most recent constructor is the one every actor
     * uses.
     */
    public Actor(Game game) {
        world = game;
    }
    /**
     * Footprint width: moveBy treats the actor as the box from x = timer to timer+16 and from y =
     * frame-8 to frame.
     */
    public static final byte tileSize = 16;
    /**
     * Footprint height, so the top edge of the box is frame - 8.
     */
    public static final byte halfTile = 8;

    /**
     * Reads indices 0 to 4 and 7 of the level record and ignores 5 and 6. Marks the actor with
     * initKind 2.
     */
    public void initWithName(short[] gd_obj, String name) {
        initKind = 2;
        timer = gd_obj[0]; // x
        frame = gd_obj[1]; // y
        state = (byte) gd_obj[2];
        facing = (byte) gd_obj[3];
        extraLives = (byte) gd_obj[4];
        randomTurns = (byte) gd_obj[7];
        // refresh image
        if (state < 30) {
            imageId = GameData.walkerImageIds[state];
        } else {
            imageId = GameData.stillImageIds[state - 30];
        }
        GameImages.getImage(imageId);
        this.name = name;
        // The image is cut into a 3-by-3 grid, so one frame is a third of its width and height;
        // stop() selects column frame2 % 3 and row frame2 / 3.
        frameWidth = (byte) (GameImages.getImage(imageId).getWidth() / 3);
        frameHeight = (byte) (GameImages.getImage(imageId).getHeight() / 3);
        // Kind 0 is the standing branch of start(); setAction also zeroes count.
        setAction((byte) 0);
    }

    /**
     * newStats holds {type, level, helmet flag}, and the flag counts only when it equals 1. Level
     * and type must be set before chooseAttack, because setStats grows stats from level. The
     * helmet boosts must follow the reward bases, and the event bonuses follow the helmet boosts,
     * so the 15% is taken of the boosted value.
     */
    public void loadStats(byte[] newStats) {
        initKind = 1;
        state = newStats[0];
        level = newStats[1];
        helmeted = newStats[2] == 1;

        // refresh stats
        armorValue = (byte) (helmeted ? 30 : 0);
        // Sets weaponType, speed, maxHp and attackPower, and applies the steps, accuracy and crit
        // rate for the chosen weapon type.
        chooseAttack();
        // refresh rewards
        expReward = (short) (world.expFactor * (level * 3 + (level > 10 ? world.randomInt(5) : 0)));
        // Integer division truncates here: at level 12, 12 * 5 / 3 = 20, and with world.goldFactor 3
        // the gold is 60.
        goldReward = (short) (world.goldFactor * (level * 5 / 3 + (level > 10 ? world.randomInt(3) : 0)));

        // helmeted bonus
        if (helmeted) {
            // Each boost adds a truncated quarter, so attackPower 50 becomes 62. Speed gets a
            // tenth instead, so 25 becomes 27.
            attackPower = (short) (attackPower + attackPower / 4);
            maxHp = (short) (maxHp + maxHp / 4);
            speed = (byte) (speed + speed / 10);
            expReward = (short) (expReward + expReward / 4);
            goldReward = (short) (goldReward + goldReward / 4);
        }

        // Treasure 6 raises goldReward by 15%, truncated: 100 becomes 115.
        if (world.hasTreasure((byte) 6)) {
            goldReward += goldReward * 15 / 100;
        }

        // Treasure 5 raises expReward the same way.
        if (world.hasTreasure((byte) 5)) {
            expReward += expReward * 15 / 100;
        }

        // heal monster
        hp = maxHp;

        // refresh image
        if (state <= 12) {
            // Types 0 to 12 pick one of three image variants by level: +0 below 20, +1 from 20 to
            // 39, and +2 from 40 upward.
            imageId = (short) (GameData.enemyImageIds[state] + Math.min(2, level / 20));
        } else {
            imageId = GameData.enemyImageIds[state];
        }
        GameImages.getImage(imageId);

        // refresh name
        if (state <= 12) {
            // The name column advances every 10 levels and stops at column 5. A helmeted actor
            // gets a fixed suffix appended, and types above 12 get an empty name.
            name = (GameData.enemyNames[state][Math.min(5, level / 10)]) + (helmeted ? "头目" : "");
        } else {
            name = "";
        }

        // Depends on weaponType, which chooseAttack has already set.
        lockFlag = (byte) (weaponType == 0 ? 1 : 0);
        frame2 = 0;
        // Kind 6 is the looping idle sequence in the update methods.
        setAction((byte) 6);
        attacking = false;

        // Must follow setAction, which zeroes count; the random start staggers actors in their
        // idle loop. The value must stay below the 10 entries of kind 6's frame table.
        count = world.randomInt(7);
        hidden = false;
        holdKey = false;
        // A fresh array clears every hit marker, since drawHitEffects draws one for each nonzero
        // entry while hp is above 0.
        statusTurns = new byte[4];
        idleTicks = 0;
    }

    /**
     * Saved layout is {initKind, type, level, lockFlag, hp, energy, exp}. kind is set
     * directly rather than through setAction, so prevState keeps its old value.
     */
    public void loadState(short[] state) {
        kind = 0;
        initKind = (byte) state[0];
        // The parameter named state hides the field, so this.state is needed here.
        this.state = (byte) state[1];
        level = (byte) state[2];
        lockFlag = (byte) state[3];
        hp = state[4];
        energy = state[5];
        exp = state[6];

        count = 0; //动画计数器
        // Runs after level and type are loaded. It caps the restored hp and energy at the
        // recalculated maxima, so a saved hp above the new maxHp is cut down to it.
        recalcStats();

        // refresh image
        imageId = GameData.heroImageIds[0][this.state];
        GameImages.getImage(imageId);
        // Same 3-by-3 frame grid as in initWithName.
        frameWidth = (byte) (GameImages.getImage(imageId).getWidth() / 3);
        frameHeight = (byte) (GameImages.getImage(imageId).getHeight() / 3);

        // refresh name
        name = GameData.heroNames[this.state];

        hidden = false;
        holdKey = false;
    }

    /**
     * Places the actor standing at Game.posX/posY facing Game.posDir. It switches to the
     * heroImageIds[0] image and clears the heroImageIds[1] one, the reverse of loadFrameTables.
     */
    public void spawn() {
        setAction((byte) 0);

        timer = Game.posX;
        frame = Game.posY;
        facing = (byte) Game.posDir;

        imageId = GameData.heroImageIds[0][state];
        GameImages.clearImage(GameData.heroImageIds[1][state]);

        // Recomputes stats from the type table and gear.
        recalcStats();
    }

    /**
     * Switches to the heroImageIds[1] image, starts the kind 6 idle loop, and builds the sprite
     * tables that drawFrame reads. The tables have five slots, and only types 0 to 2 are filled
     * here.
     */
    public void loadFrameTables() {
        // refresh image
        imageId = GameData.heroImageIds[1][state];
        GameImages.clearImage(GameData.heroImageIds[0][state]);

        frame2 = 0;
        setAction((byte) 6);
        attacking = false;

        // Set after setAction, which zeroes count, so the idle loop starts at a random offset.
        count = world.randomInt(7);
        hidden = false;
        holdKey = false;
        statusTurns = new byte[4];
        idleTicks = 0;

        // Each type is built only while its slot is still null, so the arrays are created once per
        // actor per type.
        switch (state) {
            case 0:
                if (spriteRects[state] == null) {
                    // Each row holds four values and is passed whole as the source region to
                    // addByteRegionCommand; drawFrame picks rows by index.
                    spriteRects[state] = new byte[][]{
                        {0, 0, 17, 18}, {17, 0, 20, 16}, {37, 0, 18, 18}, {0, 18, 12, 12}, {13, 18, 17, 15}, {30, 18, 15, 12}, {46, 19, 12, 13}, {0, 31, 13, 12}, {14, 34, 14, 12}, {55, 0, 12, 10}, {58, 10, 11, 13},
                        {58, 23, 12, 10}, {30, 33, 19, 9}, {50, 34, 12, 4}, {50, 39, 12, 3}, {49, 45, 21, 17}, {1, 47, 14, 4}, {0, 52, 16, 4},
                        {0, 56, 14, 6}, {23, 43, 25, 8}, {23, 51, 12, 11}
                    };
                    // One row per frame2 value from 0 to 6, read in groups of five: {rect index, x
                    // offset, y offset, mirrored x offset, flip flag}. The first group of row 0
                    // draws rect 0 at centerX+10, centerY-14, or at centerX+0 when mirrored. Row
                    // lengths must be multiples of five.
                    frameDraws[state] = new byte[][]{
                        {0, 10, -14, 0, 0, 3, 12, -4, 3, 0, 13, 11, 0, 4, 0, 9, 0, -8, 15, 0},
                        {0, 10, -13, 0, 0, 3, 12, -3, 3, 0, 9, 0, -7, 15, 0, 14, 11, 0, 4, 0},
                        {1, 0, -15, 0, 0, 4, 1, -4, 2, 0, 10, 1, -17, 8, 0, 16, 0, 0, 6, 0},
                        {1, 16, -15, 0, 0, 5, 19, -4, 2, 0, 12, 0, -8, 17, 0, 17, 20, 0, 0, 0, 19, 1, -8, 10, 0},
                        {0, 10, -14, 0, 0, 7, 11, -4, 3, 0, 17, 9, 0, 2, 0, 11, 0, -4, 15, 0},
                        {2, 6, -14, 0, 0, 6, 12, -4, 0, 0, 18, 9, 0, 1, 0, 11, 0, -4, 12, 0, 20, 3, -9, 9, 0},
                        {15, 0, -1, 14, 0, 8, 21, 0, 0, 0},};
                }
                break;
            case 1:
                if (spriteRects[state] == null) {
                    // Type 1 has 18 regions, so the frame rows may reference indices 0 to 17.
                    spriteRects[state] = new byte[][]{
                        {0, 0, 15, 17}, {15, 0, 15, 17}, {30, 0, 18, 15}, {49, 0, 14, 11}, {0, 17, 20, 14}, {21, 17, 17, 12}, {38, 17, 22, 12}, {0, 31, 20, 14}, {0, 46, 18, 3},
                        {0, 49, 18, 2}, {20, 49, 17, 4}, {20, 29, 22, 20}, {44, 30, 10, 10}, {54, 30, 8, 6}, {43, 41, 4, 3}, {54, 36, 16, 6}, {54, 42, 10, 6}, {42, 44, 12, 11}
                    };

                    // Row lengths differ by the number of parts drawn, always five values per
                    // part.
                    frameDraws[state] = new byte[][]{
                        {0, 4, -15, 14, 0, 4, 3, -3, 10, 0, 14, 0, -4, 29, 0, 12, 23, -12, 0, 0, 8, 3, 0, 12, 0},
                        {0, 4, -14, 14, 0, 4, 3, -2, 10, 0, 12, 23, -11, 0, 0, 14, 0, -3, 29, 0, 9, 3, 0, 12, 0},
                        {0, 2, -15, 19, 0, 5, 1, -3, 18, 0, 8, 0, 0, 18, 0, 13, 18, -13, 10, 0, 12, 26, -14, 0, 0},
                        {0, 25, -17, 6, 0, 6, 22, -5, 2, 0, 10, 29, -1, 0, 0, 11, 0, 0, 24, 0},
                        {0, 4, -15, 14, 0, 4, 3, -3, 10, 0, 8, 3, 0, 12, 0, 12, 23, -12, 0, 0, 14, 0, -4, 29, 0},
                        {1, 6, -15, 15, 0, 7, 6, -3, 10, 0, 17, 0, -9, 24, 0, 8, 6, 0, 12, 0, 12, 26, -12, 0, 0, 14, 3, -4, 29, 0},
                        {2, 0, 0, 14, 0, 3, 18, -1, 0, 0}};
                }
                break;
            case 2:
                if (spriteRects[state] == null) {
                    // Type 2 has 15 regions, indexed 0 to 14 by its frame rows.
                    spriteRects[state] = new byte[][]{
                        {0, 0, 15, 15}, {16, 0, 10, 9},
                        {27, 0, 22, 13}, {0, 16, 19, 14},
                        {19, 14, 17, 14}, {37, 14, 16, 14},
                        {0, 31, 17, 14}, {18, 30, 14, 11},
                        {33, 28, 11, 3}, {33, 32, 11, 2},
                        {33, 35, 12, 3}, {33, 39, 12, 3},
                        {0, 46, 29, 9}, {30, 42, 16, 9},
                        {31, 51, 12, 7}
                    };
                    // Seven frames again, so frame2 values 0 to 6 are valid for type 2.
                    frameDraws[state] = new byte[][]{
                        {0, 3, -17, 1, 0, 3, 0, -3, 0, 0, 8, 4, 0, 4, 0},
                        {0, 3, -16, 1, 0, 3, 0, -2, 0, 0, 9, 4, 0, 4, 0},
                        {0, 1, -17, 1, 0, 4, 0, -3, 0, 0, 8, 2, 0, 4, 0},
                        {0, 12, -17, 2, 0, 1, 3, -9, 16, 0, 5, 13, -3, 0, 0, 10, 14, 0, 3, 0, 12, 0, -8, 0, 0},
                        {0, 1, -17, 1, 0, 6, 0, -3, 0, 0, 11, 0, 0, 5, 0},
                        {0, 9, -17, 1, 0, 6, 8, -3, 0, 0, 11, 8, 0, 5, 0, 14, 0, -14, 13, 0},
                        {2, 0, 0, 14, 0, 7, 22, 0, 0, 0},};
                }
                break;

        }
    }

    /**
     * experience needed for the next level
     *
     * @param level is the current level
     * @return experience of given level
     */
    public short statForLevel(int level) {

        // Integer arithmetic truncates. Level 1 gives 2 * 6 / 3 = 4, level 2 gives 2 * 17 / 3 =
        // 11, and level 10 gives 2 * 393 / 3 = 262. From level 111 upward (32784) the result no
        // longer fits the short and wraps.
        return (short) (2 * (3 * (level + 1) + 2 * 2 * (level - 1) * level) / 3);
    }

    /**
     * Moves horizontally first, then vertically. For each axis it probes two points on the leading
     * edge. A blocked map tile snaps the actor to the tile boundary. Otherwise units, grid slots
     * and map objects are checked in that order, and the first hit sets the actor flush against
     * it. Every stop calls setAction(0), which makes the actor stand.
     */
    public void moveBy(int dx, int dy) {
        MapView map = world.screen;
        // 左右检测碰撞
        if (dx > 0) {
            // The leading edge is timer + 16 + dx, probed at y = frame - 1 and frame - 7, one
            // pixel inside the top and bottom of the box.
            if (map.isPassable(timer + tileSize + dx, frame - 1) && map.isPassable(timer + tileSize + dx, frame - halfTile + 1)) {
                // findUnitAt returns -1 when nothing is there. The index is cast to byte, so it
                // must stay below 128.
                if (world.findUnitAt(timer + tileSize + dx, frame - 1) != -1) {
                    byte n = (byte) world.findUnitAt(timer + tileSize + dx, frame - 1);
                    // Puts this actor's right edge on the other unit's left edge.
                    timer = world.sprites[n].timer - tileSize;
                    setAction((byte) 0);
                } else if (world.findUnitAt(timer + tileSize + dx, frame - halfTile + 1) != -1) {
                    byte n = (byte) world.findUnitAt(timer + tileSize + dx, frame - halfTile + 1);
                    timer = world.sprites[n].timer - tileSize;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + tileSize + dx, frame - 1) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + tileSize + dx, frame - 1);
                    // Grid slot x comes from the positions table of the current layout.
                    timer = GameData.positions[world.stage][n][0] - tileSize;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + tileSize + dx, frame - halfTile + 1) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + tileSize + dx, frame - halfTile + 1);
                    timer = GameData.positions[world.stage][n][0] - tileSize;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + cellSize + dx, frame - cellSize / 2 + 1) != -1) {
                    int i = map.findObjectAt(timer + cellSize + dx, frame - cellSize / 2 + 1);
                    timer = MapView.mapObjects[i][0] - cellSize;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + cellSize + dx, frame - 1) != -1) {
                    int i = map.findObjectAt(timer + cellSize + dx, frame - 1);
                    timer = MapView.mapObjects[i][0] - cellSize;
                    setAction((byte) 0);
                } else {
                    // Nothing in the way, so the full step is taken.
                    timer += dx;
                }
            } else {
                // Snaps the right edge to the blocked tile's left boundary. Example: timer 30, dx
                // 4 gives (50 / 16) * 16 - 16 = 32, with the right edge at 48.
                timer = ((timer + tileSize + dx) / cellSize) * cellSize - cellSize;
                setAction((byte) 0);
            }
        }
        if (dx < 0) {
            // Moving left, the leading edge is timer + dx.
            if (map.isPassable(timer + dx, frame - 1) && map.isPassable(timer + dx, frame - halfTile + 1)) {
                if (world.findUnitAt(timer + dx, frame - 1) != -1) {
                    byte n = (byte) world.findUnitAt(timer + dx, frame - 1);
                    // Puts the left edge on the other unit's right edge.
                    timer = world.sprites[n].timer + tileSize;
                    setAction((byte) 0);
                } else if (world.findUnitAt(timer + dx, frame - halfTile + 1) != -1) {
                    byte n = (byte) world.findUnitAt(timer + dx, frame - halfTile + 1);
                    timer = world.sprites[n].timer + tileSize;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + dx, frame - 1) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + dx, frame - 1);
                    timer = GameData.positions[world.stage][n][0] + tileSize;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + dx, frame - halfTile + 1) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + dx, frame - halfTile + 1);
                    timer = GameData.positions[world.stage][n][0] + tileSize;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + dx, frame - cellSize / 2 + 1) != -1) {
                    int i = map.findObjectAt(timer + dx, frame - cellSize / 2 + 1);
                    // Moving left, the width of the object comes from map.spriteWidth rather than
                    // cellSize.
                    timer = MapView.mapObjects[i][0] + map.spriteWidth;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + dx, frame - 1) != -1) {
                    int i = map.findObjectAt(timer + dx, frame - 1);
                    timer = MapView.mapObjects[i][0] + map.spriteWidth;
                    setAction((byte) 0);
                } else {
                    timer += dx;
                }
            } else {
                // Puts the left edge on the right boundary of the blocked tile. Example: timer 20,
                // dx -6 gives (14 / 16) * 16 + 16 = 16. Java division truncates toward zero, so
                // timer + dx anywhere from -15 to 15 yields 16.
                timer = ((timer + dx) / cellSize) * cellSize + cellSize;
                setAction((byte) 0);
            }
        }

        // 上下检测碰撞
        if (dy > 0) {
            // The bottom edge frame + dy is probed at x = timer + 1 and timer + 15, so a neighbour
            // touching only at the side does not block.
            if (map.isPassable(timer + 1, frame + dy) && map.isPassable(timer + tileSize - 1, frame + dy)) {
                if (world.findUnitAt(timer + 1, frame + dy) != -1) {
                    byte n = (byte) world.findUnitAt(timer + 1, frame + dy);
                    // A unit's box top is its frame - 8, so this sets the bottom edge on it.
                    frame = world.sprites[n].frame - halfTile;
                    setAction((byte) 0);
                } else if (world.findUnitAt(timer + tileSize - 1, frame + dy) != -1) {
                    byte n = (byte) world.findUnitAt(timer + tileSize - 1, frame + dy);
                    frame = world.sprites[n].frame - halfTile;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + 1, frame + dy) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + 1, frame + dy);
                    // A grid slot below subtracts a full 16 from the slot y, unlike the 8 used for
                    // units.
                    frame = GameData.positions[world.stage][n][1] - tileSize;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + tileSize - 1, frame + dy) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + tileSize - 1, frame + dy);
                    frame = GameData.positions[world.stage][n][1] - tileSize;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + 1, frame + dy) != -1) {
                    int i = map.findObjectAt(timer + 1, frame + dy);
                    // Stops with the bottom edge at the object's y minus map.spriteHeight.
                    frame = MapView.mapObjects[i][1] - map.spriteHeight;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + cellSize - 1, frame + dy) != -1) {
                    int i = map.findObjectAt(timer + cellSize - 1, frame + dy);
                    frame = MapView.mapObjects[i][1] - map.spriteHeight;
                    setAction((byte) 0);
                } else {
                    frame += dy;
                }
            } else {
                // Rounds the probe point down to its tile row. Example: frame 46, dy 4 gives (50 /
                // 16) * 16 = 48.
                frame = ((frame + dy) / cellSize) * cellSize;
                setAction((byte) 0);
            }
        }
        if (dy < 0) {
            // Moving up, the top edge frame - 8 + dy is probed one pixel in from each side.
            if (map.isPassable(timer + 1, frame - halfTile + dy) && map.isPassable(timer + tileSize - 1, frame - halfTile + dy)) {
                if (world.findUnitAt(timer + 1, frame - halfTile + dy) != -1) {
                    byte n = (byte) world.findUnitAt(timer + 1, frame - halfTile + dy);
                    // Puts this top edge on the other unit's bottom by setting frame to its frame
                    // + 8.
                    frame = world.sprites[n].frame + halfTile;
                    setAction((byte) 0);
                } else if (world.findUnitAt(timer + tileSize - 1, frame - halfTile + dy) != -1) {
                    byte n = (byte) world.findUnitAt(timer + tileSize - 1, frame - halfTile + dy);
                    frame = world.sprites[n].frame + halfTile;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + 1, frame - halfTile + dy) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + 1, frame - halfTile + dy);
                    frame = GameData.positions[world.stage][n][1] + halfTile;
                    setAction((byte) 0);
                } else if (world.findGridSlotAt(timer + tileSize - 1, frame - halfTile + dy) != -1) {
                    byte n = (byte) world.findGridSlotAt(timer + tileSize - 1, frame - halfTile + dy);
                    frame = GameData.positions[world.stage][n][1] + halfTile;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + 1, frame - cellSize / 2 + dy) != -1) {
                    int i = map.findObjectAt(timer + 1, frame - cellSize / 2 + dy);
                    // Puts the top edge at the object's y.
                    frame = MapView.mapObjects[i][1] + cellSize / 2;
                    setAction((byte) 0);
                } else if (map.findObjectAt(timer + cellSize - 1, frame - cellSize / 2 + dy) != -1) {
                    int i = map.findObjectAt(timer + cellSize - 1, frame - cellSize / 2 + dy);
                    frame = MapView.mapObjects[i][1] + cellSize / 2;
                    setAction((byte) 0);
                } else {
                    frame += dy;
                }
            } else {
                // Puts the top edge on the blocked row's bottom boundary. Example: frame 40, dy -4
                // gives (28 / 16) * 16 + 16 + 8 = 40, so the top stays at 32.
                frame = ((frame - halfTile + dy) / cellSize) * cellSize + cellSize + halfTile;
                setAction((byte) 0);
            }
        }

        // Only on canvas screen 7 is the actor clamped to the map, with x from 0 to mapWidth * 16
        // - 16 and frame from 8 to mapHeight * 16.
        if (GameCanvas.currentScreen == 7) {
            timer = (short) Math.max(0, timer);
            timer = (short) Math.min(timer, map.mapSize[0] * tileSize - tileSize);
            frame = (short) Math.max(halfTile, frame);
            frame = (short) Math.min(frame, map.mapSize[1] * tileSize);
        }
    }

    /**
     * set the steps, accuracy and crit rate for a weapon type
     *
     * @param choice is the weapon type
     */
    private void applyTuning(int choice) {
        // Weapon types outside 0 to 2 leave all five values unchanged. recalcStats adds gear on
        // top of accuracy and critRate, so this must run first, as applyStatBlock does.
        switch (choice) {
            case 0:
                walkSteps = 10;
                runSteps = 7;
                jumpSteps = 13;
                accuracy = 75;
                critRate = 5;
                break;
            case 1:
                walkSteps = 9;
                runSteps = 6;
                jumpSteps = 12;
                accuracy = 80;
                critRate = 10;
                break;
            case 2:
                walkSteps = 8;
                runSteps = 5;
                jumpSteps = 11;
                accuracy = 70;
                critRate = 0;
                break;
        }
    }

    /**
     * choose the weapon type and base stats for the enemy
     *
     */
    public void chooseAttack() {
        // Maps the enemy type to a weapon type, fixed for most types and random for 3 to 6 and 10
        // to 12. Types not listed keep the previous weaponType.
        switch (state) {
            case 0:
            case 7:
            case 13:
                weaponType = 0;
                break;
            case 1:
            case 9:
            case 15:
                weaponType = 2;
                break;
            case 2:
            case 8:
            case 14:
                weaponType = 1;
                break;
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
                weaponType = (byte) world.randomInt(2);
                break;
            case 5:
                weaponType = (byte) (1 + world.randomInt(1));
                break;
            case 6:
                weaponType = (byte) (world.randomInt(1));
                break;
        }

        // statProfiles rows come in groups of three per weapon type. Example: weapon type 2 with a
        // random 1 uses row 7.
        setStats(GameData.statProfiles[weaponType * 3 + world.randomInt(2)]);

        applyTuning(weaponType);
    }

    /**
     * Row layout is {speed, hpBase, hpGrowth, attackBase, attackGrowth}. Both maxima grow from
     * the current level, and energy is not touched.
     */
    void setStats(short[] grow) {
        speed = (byte) grow[0];
        hpBase = grow[1];
        hpGrowth = (byte) grow[2];
        attackBase = grow[3];
        attackGrowth = (byte) grow[4];

        // compute max hp
        maxHp = GameData.computeValue(level, hpBase, hpGrowth);
        attackPower = GameData.computeValue(level, attackBase, attackGrowth);
    }

    /**
     * recalculate stats
     *
     */
    public void recalcStats() {
        // Reassigns every base value first, so repeated calls do not pile up bonuses. Gear row 0
        // then adds speed, attack, accuracy and crit rate, and rows 1 to 3 add armor, hp and energy.
        applyStatBlock(GameData.characterStats[state]);

        // add equip bonus
        speed += GearData.computeValue(equipment[0], 3);
        // A positive column 4 in row 0 adds ten attack per point: 3 adds 30.
        attackPower += (GearData.computeValue(equipment[0], 0) + (equipment[0][4] <= 0 ? 0 : equipment[0][4] * 10));
        accuracy += GearData.computeValue(equipment[0], 2);
        critRate += GearData.computeValue(equipment[0], 1);

        // add armor bonus
        armorValue += (byte) (GearData.computeValue(equipment[1], 4) + GearData.computeValue(equipment[2], 4) + GearData.computeValue(equipment[3], 4)
                + (equipment[1][4] <= 0 ? 0 : (equipment[1][4] - 2) * 3));

        // add hp and energy bonus
        maxHp += GearData.computeValue(equipment[1], 6) + GearData.computeValue(equipment[2], 6) + GearData.computeValue(equipment[3], 6)
                + (equipment[2][4] <= 0 ? 0 : (equipment[2][4] - 4) * 20);
        // Row 3 column 4 adds (value - 6) * 15 energy when positive.
        maxEnergy += GearData.computeValue(equipment[1], 5) + GearData.computeValue(equipment[2], 5) + GearData.computeValue(equipment[3], 5)
                + (equipment[3][4] <= 0 ? 0 : (equipment[3][4] - 6) * 15);

        // maxHp is capped at 999 and maxEnergy is not. Current values are then cut to the new
        // maxima.
        maxHp = (short) Math.min(999, maxHp);
        hp = (short) Math.min(maxHp, hp);
        energy = (short) Math.min(maxEnergy, energy);
        // The level threshold is refreshed from the current level after every recalculation.
        expToNext = statForLevel(level);
    }

    /**
     * Row layout is {weaponType, speed, hpBase, hpGrowth, energyBase, energyGrowth, attackBase,
     * attackGrowth, bonusLevel}.
     */
    void applyStatBlock(short[] stats) {
        weaponType = (byte) stats[0];
        // What a hero may wear follows his type (GameData.equipCategories[0]): weapon type 0..2,
        // then the armour, helmet and boots made for that type.
        weaponId = weaponType;
        armorId = (byte) (7 - weaponType);
        helmetId = (byte) (10 - weaponType);
        accessoryId = (byte) (13 - weaponType);
        speed = (byte) stats[1];
        hpBase = stats[2];
        hpGrowth = (byte) stats[3];
        energyBase = stats[4];
        energyGrowth = (byte) stats[5];
        attackBase = stats[6];
        attackGrowth = (byte) stats[7];
        bonusLevel = (byte) stats[8];

        // Cleared so that recalcStats' += starts from zero.
        armorValue = 0;

        // compute max stats
        maxHp = GameData.computeValue(level, hpBase, hpGrowth);
        maxEnergy = GameData.computeValue(level, energyBase, energyGrowth);
        attackPower = GameData.computeValue(level, attackBase, attackGrowth);

        // Resets the steps, accuracy and crit rate before recalcStats adds gear to it.
        applyTuning(weaponType);
    }

    /**
     * Queues the shadow and then the body for a walker or map object. Depth frame + 30 orders
     * actors by their bottom edge.
     */
    public void stop() {
        if (state < 30) {
            //draw shadow
            int x = 0;
            // Frames 0, 3 and 6 form the first column of the 3-by-3 grid. They get the full
            // 16-by-8 shadow, and the others a 14-by-6 shadow shifted one pixel right and up.
            if (frame2 == 0 || frame2 == 3 || frame2 == 6) {
                x = 1;
            }
            // Uses the same 16-by-8 shadow as in the walker branch.
            world.drawSpriteFrame((x != 0 ? timer : timer + 1), (x != 0 ? frame : frame - 1), (x != 0 ? 16 : 14), (x != 0 ? 8 : 6), 0, 30);
            //draw role
            GameImages.addRegionCommand(imageId, drawX, drawY,
                    frame2 % 3 * frameWidth, frame2 / 3 * frameHeight, frameWidth, frameHeight, 36, (byte) (visible ? 0 : 1), frame + 30);
        } else {
            world.drawSpriteFrame(timer, frame, 16, 8, 0, 30);
            // Centers the whole image over the 16-wide footprint: an image 24 wide is drawn at
            // timer - 4.
            GameImages.addImageCommand(imageId, timer + (16 - GameImages.getImage(imageId).getWidth()) / 2, frame - 2, 36, (byte) (visible ? 0 : 1), frame + 30);
        }
    }

    /**
     * Needs the tables from loadFrameTables for the current type. The actor is mirrored when
     * visible is false.
     */
    public void drawWithShadow() {
        drawHitEffects();
        drawFrame(imageId, drawX, drawY, frame2, !visible, frame);
        // An 18-wide shadow centered on timer.
        world.drawSpriteFrame(timer - 9, frame + 3, 18, 6, 0, 5);
    }

    /**
     * Every nonzero flag queues the same marker at the same spot, so several flags overlap.
     */
    void drawHitEffects() {
        final byte[] EFFECT_CYCLE = {0, 1, 2, 1};
        for (int i = 0; i < statusTurns.length; i++) {
            // hit status
            if (statusTurns[i] != 0 && hp > 0) {
                int x = timer - 12;
                int y = frame + 3;
                int uid = 109;
                int anchor = 36;
                // The source row cycles through 0, 7, 14, 7 as blinkTick advances. Depth frame - 1
                // is one step from the actor's own depth.
                GameImages.addRegionCommand(uid, x, y, 0, EFFECT_CYCLE[world.canvas.blinkTick % 4] * 7, 24, 7, anchor, (byte) 0, frame - 1);
            }
        }
    }

    /**
     * Here the flip value is 0 when visible is false, the reverse of stop().
     */
    public void drawStanding() {
        drawHitEffects();
        GameImages.addByteRegionCommand(imageId, drawX, drawY, GameData.enemyFrameRegions[state][frame2], 36, (byte) (!visible ? 0 : 1), frame);
        // The shadow width depends on the type and is centered on timer.
        world.drawSpriteFrame(timer-hitWidths[state]/2, frame+3, hitWidths[state], 6, 0, 5);
    }

    /**
     * t selects a 12-pixel column, starting at 1. Nothing is drawn for t = 0, a dead actor or a
     * hidden one.
     */
    void drawDust(int t) {
        if (t == 0 || hp <= 0 || hidden) {
            return;
        }

        // The random index selects from the six jitter values.
        byte shakeX = (byte) jitterOffsets[world.randomInt(5)];
        byte shakeY = (byte) jitterOffsets[world.randomInt(5)];
        // Drawn 20 pixels ahead of the facing side, minus 6 to center the 12-wide strip.
        GameImages.addRegionCommand(7, timer + (visible ? 20 : -20) - 6 + shakeX, frame - 5 + shakeY, (t - 1) * 12, 0, 12, 20, 36, (byte) 0, frame + 1);
    }

    /**
     * Per-tick frame logic for a right-facing actor, using altFrameOffsets, which has rows only
     * for types 0 to 2.
     */
    public void updateRightward() {
        visible = true;

        // reset to death
        if (hp <= 0 && kind != 2) {
            // Once hp reaches zero, any other kind is replaced by kind 2 and energy and hp are
            // zeroed.
            setAction((byte) 2);
            energy = 0;
            hp = 0;
        }

        switch (kind) {
            case 2: // dead
                frame2 = 6;
                drawX = timer - altFrameOffsets[state][frame2];
                drawY = frame + 2;

                // count stops at 3 while dead.
                count++;
                if (count >= 3) {
                    count = 3;
                }
                break;
            case 3:
                frame2 = 2;
                drawX = timer - altFrameOffsets[state][frame2];
                drawY = frame;
                break;
            case 4:
                frame2 = 4;
                drawX = timer - altFrameOffsets[state][frame2];
                drawY = frame;
                break;
            case 5:
                // Seven ticks on frame 5. count indexes both data and cells[0], so they share a
                // length.
                data = new byte[]{5, 5, 5, 5, 5, 5, 5};
                frame2 = data[count];
                cells = new byte[][]{{0, 0, 5, 5, 4, 2, 0}};
                // Facing right, the nudge is added: at count 3 the sprite sits 5 pixels forward.
                drawX = timer - altFrameOffsets[state][frame2]
                        + (visible ? cells[0][count] : -cells[0][count]);
                drawY = frame;

                // show effect
                if (count == 1) {
                    Game.addEffect(timer, frame - 14, 0, visible ? 1 : 0);
                }

                count++;
                if (count >= data.length) {
                    // setAction zeroes count, so the next sequence starts at 0. A held key leads
                    // to kind 10 and otherwise to the idle loop.
                    setAction((byte) (holdKey ? 10 : 6));
                }
                break;
            case 6:
            // Facing has just been set to true, so kind 10 always ends with visible false here.
            case 10: // 10 flips the facing
                visible = (kind == 10 ? !visible : visible);
                // Frame 0 for five ticks, then frame 1 for five, restarting at 10.
                data = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1};
                frame2 = data[count];
                drawX = timer - altFrameOffsets[state][frame2];
                drawY = frame;

                count++;
                if (count >= data.length) {
                    count = 0;
                }
                break;
            case 7:
                frame2 = 3;
                drawX = timer - altFrameOffsets[state][frame2];
                drawY = frame;
                break;
            case 8:
                // A 14-tick sequence, with effect 1 spawned on tick 2.
                data = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                frame2 = data[count];
                cells = new byte[][]{{0, 0, 5, 0, 0, 10, 5, 5, 15, 10, 15, 10, 5, 0}};
                drawX = timer - altFrameOffsets[state][frame2]
                        + (visible ? cells[0][count] : -cells[0][count]);
                drawY = frame;

                // display effect
                if (count == 2) {
                    Game.addEffect(timer, frame - 14, 1, 0);
                }

                count++;
                if (count >= data.length) {
                    setAction((byte) (holdKey ? 10 : 6));
                }
                break;
            case 9:
                // Six ticks with a one-pixel shake, then kind 4 holds frame 4.
                data = new byte[]{4, 4, 4, 4, 4, 4};
                frame2 = data[count];
                cells = new byte[][]{{0, 1, 0, 1, 0, 0}};
                drawX = timer - altFrameOffsets[state][frame2]
                        + (visible ? cells[0][count] : -cells[0][count]);
                drawY = frame;

                // display effect
                if (count == 1) {
                    Game.addEffect(timer, frame - 14, 0, visible ? 1 : 0);
                }

                count++;
                if (count >= data.length) {
                    setAction((byte) 4);
                }
                break;
        }
    }

    /**
     * Mirrors updateRightward for a left-facing actor. Its frameOffsets rows have three entries,
     * so frame2 stays between 0 and 2.
     */
    public void updateLeftward() {
        visible = false;

        // reset to death
        if (hp <= 0 && kind != 2) {
            setAction((byte) 2);
            energy = 0;
            hp = 0;
        }

        switch (kind) {
            case 2: // dead
                frame2 = 2;
                drawX = timer - frameOffsets[state][frame2];
                drawY = frame + 2;

                count++;
                if (count >= 3) {
                    count = 3;
                }
                break;
            case 3:
                frame2 = 0;
                // Unlike the other left-facing frames, kind 3 is shifted 3 more pixels left.
                drawX = timer - frameOffsets[state][frame2] - 3;
                drawY = frame;
                break;
            case 4:
                frame2 = 0;
                drawX = timer - frameOffsets[state][frame2];
                drawY = frame;
                break;
            case 5:
                data = new byte[]{0, 0, 0, 0, 0, 0, 0};
                frame2 = data[count];
                cells = new byte[][]{{0, 0, 5, 5, 4, 2, 0}};
                // visible is false here, so the nudge is subtracted and the sprite leans left.
                drawX = timer - frameOffsets[state][frame2]
                        + (visible ? cells[0][count] : -cells[0][count]);
                drawY = frame;

                // display effect
                if (count == 1) {
                    Game.addEffect(timer, frame - 14, 0, visible ? 1 : 0);
                }

                count++;
                if (count >= data.length) {
                    setAction((byte) (holdKey ? 10 : 6));
                }
                break;
            case 6:
            case 10: // 10 flips the facing
                // Facing has just been set to false, so kind 10 ends with visible true.
                visible = (kind == 10 ? !visible : visible);
                data = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                frame2 = data[count];
                drawX = timer - frameOffsets[state][frame2];
                drawY = frame;

                count++;
                if (count >= data.length) {
                    count = 0;
                }
                break;
            case 7:
                frame2 = 1;
                drawX = timer - frameOffsets[state][frame2];
                drawY = frame;
                break;
            case 8:
                data = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                frame2 = data[count];
                cells = new byte[][]{{0, 0, 5, 0, 0, 10, 5, 5, 15, 10, 15, 10, 5, 0}};
                // Example: at count 8, drawX = timer - frameOffsets[state][0] - 15.
                drawX = timer - frameOffsets[state][frame2]
                        + (visible ? cells[0][count] : -cells[0][count]);
                drawY = frame;

                if (count == 2) {
                    Game.addEffect(timer, frame - 14, 1, 0);
                }

                count++;
                if (count >= data.length) {
                    setAction((byte) (holdKey ? 10 : 6));
                }
                break;
            case 9:
                data = new byte[]{0, 0, 0, 0, 0, 0};
                frame2 = data[count];
                cells = new byte[][]{{0, 1, 0, 1, 0, 0}};
                drawX = timer - frameOffsets[state][frame2]
                        + (visible ? cells[0][count] : -cells[0][count]);
                drawY = frame;

                // show effects
                if (count == 1) {
                    Game.addEffect(timer, frame - 14, 0, visible ? 1 : 0);
                }

                count++;
                if (count >= data.length) {
                    setAction((byte) 4);
                }
                break;
        }
    }

    /**
     * Per-tick update for map walkers. blinkTimer is static, so it drops once for every actor
     * updated in a tick.
     */
    public void start() {
        MapView map = world.screen;
        byte mh = frameWidth;
        drawDx = 0;
        drawDy = 0;

        if (blinkTimer > 0) {
            blinkTimer--;
        }

        // Map objects only update their facing; direction 3 is mirrored.
        if (state >= 30) {
            visible = (facing != 3);
            return;
        }

        switch (kind) {
            case 0: // stand
                // Directions 0, 1 and 2 use frames 3, 0 and 6. Direction 3 reuses frame 6,
                // mirrored.
                switch (facing) {
                    case 0:
                        visible = true;
                        frame2 = 3;
                        break;
                    case 1:
                        visible = true;
                        frame2 = 0;
                        break;
                    case 2:
                        visible = true;
                        frame2 = 6;
                        break;
                    case 3:
                        visible = false;
                        frame2 = 6;
                        break;
                }
                // Centers the frame on the 16-wide footprint and lifts it 2 pixels. Example:
                // frameWidth 24 gives -4.
                cells = new byte[][]{{(byte) (-(mh - 16) / 2), -2}};
                drawDx += timer;
                drawDy += frame;
                drawX = timer + cells[0][0];
                drawY = frame + cells[0][1];

                count++;
                // After 15 ticks, an actor with randomTurns picks a random direction and action
                // from the tables; otherwise the stand loop restarts.
                if (count >= 15) {
                    if (randomTurns != 0) {
                        facing = randomDirs[world.randomInt(7)];
                        setAction(randomStates[world.randomInt(3)]);
                    } else {
                        count = 0;
                    }
                }
                break;
            case 1: // move
                // Directions 0 to 3 move up, down, left and right, with the dust placed at the
                // trailing side.
                switch (facing) {
                    case 0:
                        visible = true;
                        data = new byte[]{4, 4, 3, 3, 5, 5, 3, 3};
                        // show effect
                        if (runSpeed > 4) {
                            if (count % 4 == 0) {
                                Game.addEffect(timer + halfTile, frame, 6, 0);
                            }
                        }
                        // If moveBy is blocked it calls setAction(0), zeroing count. This tick
                        // then shows data[0], and the next tick runs the stand branch.
                        moveBy(0, -runSpeed);
                        break;
                    case 1:
                        visible = true;
                        data = new byte[]{1, 1, 0, 0, 2, 2, 0, 0};
                        // show effect
                        if (runSpeed > 4) {
                            if (count % 4 == 0) {
                                Game.addEffect(timer + halfTile, frame - halfTile, 6, 0);
                            }
                        }
                        moveBy(0, runSpeed);
                        break;
                    case 2:
                        visible = true;
                        data = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                        // show effect
                        if (runSpeed > 4) {
                            if (count % 4 == 0) {
                                Game.addEffect(timer + tileSize, frame - 3, 6, 0);
                            }
                        }
                        moveBy(-runSpeed, 0);
                        break;
                    case 3:
                        visible = false;
                        data = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                        // show effect
                        if (runSpeed > 4) {
                            if (count % 4 == 0) {
                                Game.addEffect(timer, frame - 3, 6, 0);
                            }
                        }
                        moveBy(runSpeed, 0);
                        break;
                }

                frame2 = data[count];

                cells = new byte[][]{{(byte) (-(mh - 16) / 2), -2}};
                // drawDx and drawDy were zeroed at the top, so they end up equal to the position
                // after the move.
                drawDx += timer;
                drawDy += frame;
                drawX = timer + cells[0][0];
                drawY = frame + cells[0][1];

                count++;
                // The 8-tick walk cycle ends the same way as the stand timer.
                if (count >= data.length) {
                    if (randomTurns != 0) {
                        facing = randomDirs[world.randomInt(7)];
                        setAction(randomStates[world.randomInt(3)]);
                    } else {
                        count = 0;
                    }
                }
                break;
        }
    }

    /**
     * Ignores keys while world.busy. 50, 52, 53, 54 and 56 are the codes of the keypad digits 2,
     * 4, 5, 6 and 8.
     */
    public void handleKey(int key) {
        if (world.busy) {
            return;
        }

        // Direction keys steer the player in the first slot rather than this actor.
        byte slot = Game.partyOrder[0];

        switch (key) {
            case -5:
            case 53:
                if (world.findFacedPerson()) {
                    // A nonzero column 5 sets a trigger flag to the value in column 6. Otherwise
                    // the message in column 4 is shown with the target's name.
                    if (Game.values[world.facedPerson][5] != 0) {
                        TriggerFlags.setFlag(Game.values[world.facedPerson][5], Game.values[world.facedPerson][6]);
                    } else {
                        world.showMessage(Game.values[world.facedPerson][4], world.sprites[world.facedPerson].name, false);
                    }
                } else if (world.findFacedChest()) {
                    if (GameData.positions[world.stage][world.facedChest][2] == 0) {
                        GameCanvas.setScreen((byte) 50);
                    }
                }
                break;
            case -2:
            case 56:
                // Only a standing player reacts, so presses during a walk are dropped. Direction 1
                // is down in start().
                if (world.actors[slot].kind == 0) {
                    world.actors[slot].facing = 1;
                    setPendingAction((byte) 1);
                    world.actors[slot].setAction((byte) 1);
                }
                break;
            case -4:
            case 54:
                if (world.actors[slot].kind == 0) {
                    world.actors[slot].facing = 3;
                    setPendingAction((byte) 3);
                    world.actors[slot].setAction((byte) 1);
                }
                break;
            case -3:
            case 52:
                if (world.actors[slot].kind == 0) {
                    world.actors[slot].facing = 2;
                    setPendingAction((byte) 2);
                    world.actors[slot].setAction((byte) 1);
                }
                break;
            case -1:
            case 50:
                if (world.actors[slot].kind == 0) {
                    world.actors[slot].facing = 0;
                    setPendingAction((byte) 0);
                    world.actors[slot].setAction((byte) 1);
                }
                break;
        }
    }

    /**
     * Only a walking actor is returned to standing.
     */
    public void stopAttack() {
        if (kind == 1) {
            setAction((byte) 0);
        }
    }

    /**
     * prevState is static, so it records the previous kind of whichever actor changed last.
     */
    public void setAction(byte action) {
        count = 0;
        prevState = kind;
        kind = action;
    }

    /**
     * store the new pending action, keeping the previous one
     *
     * @param action is the action key
     */
    public void setPendingAction(byte action) {
        // Both fields start at 1.
        prevAction = this.action;
        this.action = action;
    }

    /**
     * walk the queued draw commands
     *
     */
    public static void drainQueue() {
        // Reads entries from the newest to the first; none are removed here.
        for (int i = commands.size() - 1; i >= 0; i--) {
            int[] r = (int[]) commands.elementAt(i);
        }
    }

    /**
     * Draws a multi-part frame from frameDraws five values at a time. Mirroring takes the
     * alternate x offset and inverts the low bit of each part's flip value.
     */
    private void drawFrame(short imageId, int centerX, int centerY, int frameIndex,
            boolean flip, int depth) {
        byte[] draws = frameDraws[state][frameIndex];
        for (int i = 0; i < draws.length; i += 5) {
            GameImages.addByteRegionCommand(imageId,
                    centerX + draws[i + (flip ? 3 : 1)],
                    centerY + draws[i + 2],
                    spriteRects[state][draws[i]],
                    36, (byte) (flip ? (draws[i + 4] ^ 1) : draws[i + 4]), depth);
        }
    }

    /**
     * flush the queued draw commands
     *
     */
    public static void flushQueue() {
        // Delegates to drainQueue.
        drainQueue();
    }

    /**
     * queue a draw command of ten values
     *
     */
    public void enqueueCommand(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9) {
        // Appends to the static queue that all actors share.
        int[] command = new int[10];
        command[0] = arg0;
        command[1] = arg1;
        command[2] = arg2;
        command[3] = arg3;
        command[4] = arg4;
        command[5] = arg5;
        command[6] = arg6;
        command[7] = arg7;
        command[8] = arg8;
        command[9] = arg9;
        commands.addElement(command);
    }
    /**
     * Static, so it is set by the last constructor call.
     */
    public static Game world;
    public static byte prevState;
    /**
     * Reset at the top of start() and then set to the position.
     */
    int drawDx;
    int drawDy;
    short imageId;
    byte frameWidth;
    byte frameHeight;
    /**
     * Current frame index into the image grid or the frame tables.
     */
    byte frame2;
    byte[] statusTurns = new byte[4];
    /**
     * 1 for enemies from loadStats, 2 for objects from initWithName; loadState takes it from the
     * saved array.
     */
    byte initKind;
    static final byte timeoutTicks = 60;
    public static final byte stateNone = 0;
    public static final byte stateOne = 1;
    public static final byte stateTwo = 2;
    public static final byte stateAlt2 = 2;
    public static final byte stateAlt1 = 1;
    public static final byte stateAlt0 = 0;
    short accuracy;
    short critRate;
    String name;
    byte extraLives;
    /**
     * Nonzero lets start() pick random directions and actions.
     */
    byte randomTurns;
    short idleTicks;
    public static final byte stanceIdle = 0;
    public static final byte stanceWalk = 1;
    public static final byte stanceJump = 2;
    public static final byte stanceFall = 3;
    public static final byte stanceHurt = 4;
    public static final byte poseFrame0 = 0;
    public static final byte poseFrame1 = 1;
    public static final byte poseFrame2 = 2;
    public static final byte poseFrame3 = 3;
    public static final byte poseFrame4 = 4;
    public static final byte poseFrame5 = 5;
    public static final byte poseFrame6 = 6;
    public static final byte poseFrame7 = 7;
    public static final byte poseFrame8 = 8;
    public static final byte poseFrame9 = 9;
    public static final byte poseFrame10 = 10;
    public static final byte poseFrame11 = 11;
    public static final byte poseFrame12 = 12;
    public static final byte poseFrame13 = 13;
    public static final byte poseFrame14 = 14;
    public static final byte poseFrame15 = 15;
    public static final byte objectKind0 = 0;
    public static final byte objectKind1 = 1;
    public static final byte objectKind2 = 2;
    public static final byte objectKind3 = 3;
    public static final byte objectKind4 = 4;
    public static final byte objectKind5 = 5;
    public static final byte objectKind6 = 6;
    public static final byte objectKind7 = 7;
    public static final byte objectKind8 = 8;
    public static final byte objectKind9 = 9;
    public static final byte objectKind10 = 10;
    public static final byte objectKind11 = 11;
    public static final byte objectKind12 = 12;
    public static final byte objectKind13 = 13;
    public static final byte objectKind14 = 14;
    public static final byte objectKind15 = 15;
    public static final byte objectKind16 = 16;
    public static final byte objectKind17 = 17;
    public static final byte objectKind18 = 18;
    public static final byte objectKind30 = 30;
    public static final byte objectKind31 = 31;
    public static final byte objectKind32 = 32;
    public static final byte objectKind33 = 33;
    public static final byte objectKind34 = 34;
    public static final byte objectKind35 = 35;
    public static final byte objectKind36 = 36;
    public static final byte objectKind37 = 37;
    public static final byte objectKind38 = 38;
    public static final byte objectKind39 = 39;
    public static final byte objectKind40 = 40;
    public static final byte objectKind41 = 41;
    public static final byte objectKind42 = 42;
    public static final byte objectKind43 = 43;
    public static final byte objectKind44 = 44;
    public static final byte objectKind45 = 45;
    public static final byte objectKind46 = 46;
    public static final byte objectKind47 = 47;
    byte bonusLevel;
    byte speed;
    short hpBase;
    byte hpGrowth;
    short energyBase;
    byte energyGrowth;
    short attackBase;
    byte attackGrowth;
    /**
     * Set to 1 by loadStats for weapon type 0.
     */
    byte lockFlag;
    /**
     * Set by applyTuning per weapon type.
     */
    byte walkSteps;
    byte runSteps;
    byte jumpSteps;
    /**
     * 0 to 2; it indexes the statProfiles groups and applyTuning.
     */
    byte weaponType;
    /**
     * Equipment types (GearData rows, column 1) this hero may wear: weapon, armour, helmet and boots.
     */
    byte weaponId, armorId, helmetId, accessoryId;
    short level;
    short hp;  // current hp
    short maxHp;  // max hp
    short energy;  // current energy
    short maxEnergy;  // max energy
    short exp;
    short expToNext;  // next exp level
    short attackPower;  // attack power
    byte armorValue;
    /**
     * Four gear rows of five values; column 4 carries the extra bonuses in recalcStats.
     */
    byte[][] equipment = new byte[4][5];
    boolean attacking = false;
    boolean hidden = false;
    boolean holdKey = false;
    /**
     * Shadow widths for drawStanding, one per type, 16 entries.
     */
    byte[] hitWidths = {22, 22, 32, 22, 22, 18, 22, 20, 22, 18, 20, 22, 22, 24, 22, 22};
    /**
     * Left-facing draw offsets, one row per type with three frames each.
     */
    byte[][] frameOffsets = {
        {15, 10, 15}, {11, 10, 13}, {20, 18, 18},
        {28, 9, 15}, {27, 12, 15}, {12, 9, 14},
        {15, 10, 14}, {11, 11, 13}, {27, 13, 13},
        {10, 11, 14}, {11, 12, 15}, {20, 10, 15},
        {29, 12, 17}, {29, 15, 17}, {28, 14, 15},
        {12, 12, 15}
    };
    byte[] jitterOffsets = {-1, -1, 1, 1, 0, 0};
    /**
     * Right-facing draw offsets for types 0 to 2, seven frames each.
     */
    byte[][] altFrameOffsets = {{17, 17, 6, 30, 15, 15, 23}, {12, 12, 8, 38, 11, 12, 21}, {9, 9, 6, 21, 5, 12, 25}};
    /**
     * Eight directions and four actions that start() picks from randomly.
     */
    byte[] randomDirs = {0, 0, 1, 1, 2, 2, 3, 3};
    byte[] randomStates = {0, 0, 1, 1};
    boolean blocked = false;
    byte[][] skills = new byte[6][4];
    byte prevAction = 1;
    byte action = 1;
    /**
     * Five slots filled lazily by loadFrameTables; frameDraws below indexes into these.
     */
    byte[][][] spriteRects = new byte[5][][];
    byte[][][] frameDraws = new byte[5][][];
    int drawX;
    int drawY;
    /**
     * Static and shared, counted down by every actor's start().
     */
    static byte blinkTimer;
    boolean helmeted;
    /**
     * Experience and gold rewards computed in loadStats.
     */
    short expReward;
    short goldReward;
}
