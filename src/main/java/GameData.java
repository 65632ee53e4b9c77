/**
 * Holds static lookup tables for the game, plus one helper, computeValue, that scales a value by a
 * factor given in tenths. The sprite tables store four-number cells in which each cell's first
 * value is the previous cell's first plus its third, so the cells tile a strip of a sheet. The
 * text and number tables line up by index: itemNames, itemDescriptions and the 32 columns of
 * itemValues, and skillNames, skillDescriptions and the 28 rows of skillData. `final` fixes only
 * the array reference, so any caller can change the contents of every table for all other readers.
 */
public final class GameData {
    /**
     * Eleven cells. The first ten are 6 wide and 7 high, at x = 0, 6, 12 … 54. The eleventh, at
     * index 10, is a smaller 4 by 5 cell at x = 60. Every cell has y = 0, so all of them lie on
     * one row of the sheet.
     */
    public static byte[][] wideGlyphRegions = {
            {0, 0, 6, 7}, {6, 0, 6, 7}, {12, 0, 6, 7}, {18, 0, 6, 7}, {24, 0, 6, 7},
            {30, 0, 6, 7}, {36, 0, 6, 7}, {42, 0, 6, 7}, {48, 0, 6, 7}, {54, 0, 6, 7},
            {60, 0, 4, 5}
    };
    /**
     * Has the same shape as wideGlyphRegions, so indexes 0..10 work in both sets. Here there are
     * ten 4 by 8 cells at x = 0, 4 … 36, then one wider 5 by 8 cell at x = 40. A caller that swaps
     * sets must allow for different widths and heights.
     */
    public static byte[][] narrowGlyphRegions = {
            {0, 0, 4, 8}, {4, 0, 4, 8}, {8, 0, 4, 8}, {12, 0, 4, 8}, {16, 0, 4, 8},
            {20, 0, 4, 8}, {24, 0, 4, 8}, {28, 0, 4, 8}, {32, 0, 4, 8}, {36, 0, 4, 8},
            {40, 0, 5, 8}
    };
    /**
     * Seventeen 13 by 13 cells listed column by column. Within a column, y steps through 0, 13 …
     * 65 while x stays the same, and x grows by 13 for each new column. Index i therefore lies in
     * column i / 6 and row i % 6; for example, index 8 is {13, 26}. The third column has only five
     * cells, so the last valid index is 16.
     */
    public static byte[][] tileRegions = {
            {0, 0, 13, 13}, {0, 13, 13, 13}, {0, 26, 13, 13}, {0, 39, 13, 13}, {0, 52, 13, 13}, {0, 65, 13, 13},
            {13, 0, 13, 13}, {13, 13, 13, 13}, {13, 26, 13, 13}, {13, 39, 13, 13}, {13, 52, 13, 13}, {13, 65, 13, 13},
            {26, 0, 13, 13}, {26, 13, 13, 13}, {26, 26, 13, 13}, {26, 39, 13, 13}, {26, 52, 13, 13}
    };

    /**
     * Two rows of ten 8 by 7 cells. Cell frameRegions[r][c] starts at x = 8c and y = 7r; for
     * example, [1][3] is {24, 7}. Valid indexes are r in 0..1 and c in 0..9.
     */
    public static byte[][][] frameRegions = {
            {{0, 0, 8, 7}, {8, 0, 8, 7}, {16, 0, 8, 7}, {24, 0, 8, 7}, {32, 0, 8, 7},
                    {40, 0, 8, 7}, {48, 0, 8, 7}, {56, 0, 8, 7}, {64, 0, 8, 7}, {72, 0, 8, 7}},
            {{0, 7, 8, 7}, {8, 7, 8, 7}, {16, 7, 8, 7}, {24, 7, 8, 7}, {32, 7, 8, 7},
                    {40, 7, 8, 7}, {48, 7, 8, 7}, {56, 7, 8, 7}, {64, 7, 8, 7}, {72, 7, 8, 7}}
    };
    /**
     * Sixteen rows of three cells each. The three cells in a row share that row's height, but
     * their widths differ, so each x is the sum of the widths before it in the same row; for
     * example, row 13 starts its cells at x = 0, 45 and 104. Every row begins at {0, 0}, so each
     * row describes a separate strip. The values are bytes, so no coordinate or size here can go
     * above 127.
     */
    public static final byte[][][] enemyFrameRegions = {
            {{0, 0, 35, 21}, {35, 0, 31, 21}, {66, 0, 36, 21}},
            {{0, 0, 25, 31}, {25, 0, 29, 31}, {54, 0, 38, 31}},
            {{0, 0, 37, 37}, {37, 0, 40, 37}, {77, 0, 39, 37}},
            {{0, 0, 40, 34}, {40, 0, 43, 34}, {83, 0, 41, 34}},
            {{0, 0, 38, 34}, {38, 0, 44, 34}, {82, 0, 39, 34}},
            {{0, 0, 26, 33}, {26, 0, 32, 33}, {58, 0, 39, 33}},
            {{0, 0, 40, 30}, {40, 0, 43, 30}, {83, 0, 39, 30}},
            {{0, 0, 30, 30}, {30, 0, 42, 30}, {72, 0, 43, 30}},
            {{0, 0, 38, 33}, {38, 0, 44, 33}, {82, 0, 38, 33}},
            {{0, 0, 21, 33}, {21, 0, 36, 33}, {57, 0, 37, 33}},
            {{0, 0, 28, 32}, {28, 0, 45, 32}, {73, 0, 44, 32}},
            {{0, 0, 31, 33}, {31, 0, 40, 33}, {71, 0, 38, 33}},
            {{0, 0, 44, 34}, {44, 0, 42, 34}, {86, 0, 49, 34}},
            {{0, 0, 45, 33}, {45, 0, 59, 33}, {104, 0, 44, 33}},
            {{0, 0, 43, 37}, {43, 0, 54, 37}, {97, 0, 46, 37}},
            {{0, 0, 28, 34}, {28, 0, 43, 34}, {71, 0, 41, 34}}
    };
    /**
     * Two groups, with four codes and three codes. No code appears in both groups. The first group
     * matches the first four entries of walkerImageIds in the same order.
     */
    public static short[][] heroImageIds = {
            {113, 110, 115, 112},
            {114, 111, 116}
    };
    /**
     * Sixteen distinct values, all between 8 and 49. That is the same count as the rows of
     * enemyFrameRegions.
     */
    public static short[] enemyImageIds = {36, 30, 43, 8, 18, 46, 27, 24, 40, 14, 11, 21, 33, 49, 17, 39};
    /**
     * Eighteen codes, the same length as stillImageIds, so one index in 0..17 is valid for both
     * arrays. The code 112 appears four times, at positions 3, 4, 6 and 8.
     */
    public static short[] walkerImageIds = {113, 110, 115, 112, 112, 96, 112, 77, 112, 76, 83, 88, 90, 80, 78, 104, 82, 98};
    /**
     * Eighteen distinct values between 79 and 103. None of them also occurs in walkerImageIds.
     */
    public static short[] stillImageIds = {87, 79, 102, 89, 91, 92, 85, 99, 100, 101, 81, 97, 84, 93, 94, 103, 95, 86};
    /**
     * Scratch array used by computeValue for one slot per decimal remainder. The third branch
     * rewrites all ten slots before it reads any of them, so values left by an earlier call never
     * reach a result. Because the array is shared and static, calls that overlap would overwrite
     * each other's slots.
     */
    static byte[] digitBuffer = new byte[10];

    /// Adds base/10 * value to offset, plus the share of value that falls on the
    /// last digit of base when value is spread over ten slots.
    public static short computeValue(int base, int offset, int value) {
        // base is narrowed to a byte, so only values from -128 to 127 keep their value; for
        // example, 300 becomes 44. All the arithmetic below uses this narrowed value, including
        // base / 10.
        byte baseByte = (byte) base;
        // value is split into tens and ones. tens is also narrowed to a byte, so value / 10 stays
        // exact only while value is below 1280.
        byte tens = (byte) (value / 10);
        byte ones = (byte) (value % 10);
        // The last decimal digit of base. It decides how many of the ten slots add their units on
        // top of the whole-tenths part.
        byte baseOnes = (byte) (baseByte % 10);
        // Starts at zero, so if baseOnes is 0 no slot is added. With at most nine slots added, the
        // running total stays small for the value range that keeps tens exact.
        byte sum = 0;

        // When value is a multiple of ten, every slot would hold exactly tens. The added share is
        // then baseOnes * tens, and the whole formula reduces to base * tens. This branch takes
        // that shortcut and leaves digitBuffer untouched.
        if (ones == 0) {
            // For example, base 25, offset 0 and value 20 give tens 2 and a result of 50. The full
            // formula gives the same: 2 * 20 + 5 * 2 = 50.
            return (short) (offset + baseByte * tens);
        } else if (baseOnes == 0) {
            // When base is a multiple of ten, no slot counts toward the share. The result is then
            // exactly offset + base / 10 * value; for example, base 30 and value 17 give offset +
            // 51.
            return (short) (offset + baseByte / 10 * value);
        } else {
            // Spreads value over ten slots so that the slots add up to value exactly. The first
            // `ones` slots each get one extra unit; for example, value 17 puts 2 in slots 0..6.
            for (int i = 0; i < ones; i++) {
                digitBuffer[i] = (byte) (tens + 1);
            }
            // The remaining slots hold just tens; for value 17, slots 7..9 hold 1. If value is
            // negative, ones is negative, and this loop's first index is below zero, so the write
            // throws ArrayIndexOutOfBoundsException.
            for (int i = ones; i < 10; i++) {
                digitBuffer[i] = tens;
            }
            // Adds the first baseOnes slots, which form the share of value that belongs to the
            // last digit of base. The extra units sit in the lowest slots, so this share rounds up
            // when value does not split evenly.
            for (int i = 0; i < baseOnes; i++) {
                sum = (byte) (sum + digitBuffer[i]);
            }
            // Worked example: base 23, offset 5 and value 17 give tens 1, ones 7 and baseOnes 3.
            // The first three slots each hold 2, so sum is 6, and the result is 5 + 2 * 17 + 6 =
            // 45. That is one more than offset plus the floor of 23 * 17 / 10, which is 44. The
            // total is narrowed to a short.
            return (short) (offset + baseByte / 10 * value + sum);
        }
    }
    /**
     * Four colors packed as 0xRRGGBB with no alpha byte. The count matches the four labels in
     * equipCategories[1], so one index reads both. flagColors reuses the first three of these
     * values.
     */
    public static final int[] rarityColors = {0xFFFFFF, 0x00C3FF, 0xF8D61B, 0x31D125};

    /**
     * Equipment names per equipment type, six tiers each.
     */
    public static final String[][] equipNames = {
            // equipType 0
            {"\u780d\u67f4\u5200", "\u5254\u9aa8\u5200", "\u65a9\u9a6c\u5200", "\u7834\u9635\u5200", "\u767e\u6218\u5200", "\u65a9\u5c06\u5200"},
            // equipType 1
            {"\u7af9\u5c16\u67aa", "\u9554\u94c1\u67aa", "\u70c2\u94f6\u67aa", "\u70b9\u94a2\u67aa", "\u72fc\u7259\u67aa", "\u97a0\u94a9\u67aa"},
            // equipType 2
            {"\u68d5\u6988\u6247", "\u767d\u7fbd\u6247", "\u8f9f\u90aa\u6247", "\u9752\u7384\u6247", "\u4e24\u4eea\u6247", "\u91d1\u83b2\u6247 "},
            // equipType 3
            {"\u7af9\u5c16\u67aa", "\u9554\u94c1\u67aa", "\u70c2\u94f6\u67aa", "\u70b9\u94a2\u67aa", "\u72fc\u7259\u67aa", "\u97a0\u94a9\u67aa"},
            // equipType 4
            {"\u7c97\u94c1\u5251", "\u9752\u950b\u5251", "\u5206\u6c34\u5251", "\u524a\u9aa8\u5251", "\u65ed\u65e5\u5251", "\u9f99\u6e0a\u5251"},
            // equipType 5
            {"\u7ec6\u5e03\u888d", "\u8f7b\u4e1d\u888d", "\u4e24\u4eea\u888d", "\u56db\u76f8\u888d", "\u516b\u5366\u888d", "\u4e07\u8c61\u888d"},
            // equipType 6
            {"\u8f6f\u76ae\u7532", "\u5f69\u96c9\u7532", "\u767e\u517d\u7532", "\u6d41\u5149\u7532", "\u72ee\u7075\u7532", "\u9e92\u9e9f\u7532"},
            // equipType 7
            {"\u786c\u76ae\u94e0", "\u9501\u94fe\u94e0", "\u79d8\u94f6\u94e0", "\u6012\u65cc\u94e0", "\u8840\u7ffc\u94e0", "\u4e94\u9041\u94e0"},
            // equipType 8
            {"\u7ec6\u5e03\u51a0", "\u8f7b\u4e1d\u51a0", "\u4e24\u4eea\u51a0", "\u56db\u76f8\u51a0", "\u516b\u5366\u51a0", "\u4e07\u8c61\u51a0"},
            // equipType 9
            {"\u8f6f\u76ae\u80c4", "\u5f69\u96c9\u80c4", "\u767e\u517d\u80c4", "\u6d41\u5149\u80c4", "\u72ee\u7075\u80c4", "\u9e92\u9e9f\u80c4"},
            // equipType 10
            {"\u786c\u76ae\u76d4", "\u9501\u94fe\u76d4", "\u79d8\u94f6\u76d4", "\u6012\u65cc\u76d4", "\u8840\u7ffc\u76d4", "\u4e94\u9041\u76d4"},
            // equipType 11
            {"\u7ec6\u5e03\u5c65", "\u8f7b\u4e1d\u5c65", "\u4e24\u4eea\u5c65", "\u56db\u76f8\u5c65", "\u516b\u5366\u5c65", "\u4e07\u8c61\u5c65"},
            // equipType 12
            {"\u8f6f\u76ae\u978b", "\u5f69\u96c9\u978b", "\u767e\u517d\u978b", "\u6d41\u5149\u978b", "\u72ee\u7075\u978b", "\u9e92\u9e9f\u978b"},
            // equipType 13
            {"\u786c\u76ae\u9774", "\u9501\u94fe\u9774", "\u79d8\u94f6\u9774", "\u6012\u65cc\u9774", "\u8840\u7ffc\u9774", "\u4e94\u9041\u9774"}
    };
    /// Initial stats per character, nine fields each.
    public static final short[][] characterStats = {
            {1, 65, 83, 70, 13, 18, 30, 22, 0},
            {0, 45, 119, 110, 4, 10, 40, 30, 1},
            {2, 35, 45, 50, 21, 35, 18, 13, 2},
            {0, 50, 125, 100, 12, 17, 35, 26, 3},
            {2, 40, 55, 50, 22, 24, 15, 11, 4},
    };

    /**
     * Nine rows of five values. Readers must keep the row in 0..8 and the column in 0..4. The rows
     * fall into groups of three: rows 0-2 have falling first values and rising second and third
     * values, and rows 3-5 and 6-8 follow the same pattern on smaller numbers.
     */
    public static final short[][] statProfiles = {
            {50, 80, 70, 20, 20},
            {40, 90, 80, 25, 22},
            {20, 100, 90, 30, 25},
            {75, 50, 40, 15, 15},
            {60, 55, 50, 18, 18},
            {40, 60, 60, 20, 20},
            {40, 30, 30, 15, 10},
            {30, 32, 40, 15, 11},
            {20, 35, 50, 18, 12},
    };

    /**
     * Three names, so valid indexes are 0..2. The first field of every characterStats row holds
     * only 0, 1 or 2, which are all valid indexes here. The last field of those rows counts 0..4
     * and would go out of range.
     */
    public static final String[] heroNames = {"\u71ce\u539f\u706b", "\u4ef2\u8fbe", "\u8c82\u7985"};
    /**
     * Thirteen rows of six names each, the same six-per-row shape as equipNames. enemyNames[r][t]
     * needs r in 0..12 and t in 0..5. Since every row has exactly six entries, a tier number
     * checked against one row is valid for all rows.
     */
    public static final String[][] enemyNames = {
            {"\u732a\u5d3d", "\u91ce\u732a", "\u997f\u732a", "\u731b\u732a", "\u82b1\u6591\u732a", "\u51b2\u950b\u732a"},
            {"\u83dc\u82b1\u86c7", "\u9752\u76ae\u86c7", "\u4e94\u6b65\u86c7", "\u7af9\u53f6\u9752", "\u8001\u78f7\u86c7", "\u6ca5\u70bc\u86c7"},
            {"\u72fc\u5d3d", "\u91ce\u86ee\u72fc", "\u997f\u72fc", "\u7070\u72fc", "\u9752\u72fc", "\u8d64\u773c\u72fc"},
            {"\u91ce\u5175", "\u6563\u5175", "\u9003\u5175", "\u6d41\u5bc7", "\u7edf\u9886", "\u8fd1\u536b\u519b"},
            {"\u8d25\u7c7b", "\u8def\u9738", "\u6076\u75de", "\u6d41\u6c13", "\u72c2\u5f92", "\u90aa\u4f7f\u8005"},
            {"\u5c0f\u5077", "\u87ca\u8d3c", "\u91c7\u82b1\u8d3c", "\u98de\u8d3c", "\u608d\u8d3c", "\u55dc\u8840\u8d3c"},
            {"\u9ec4\u5dfe\u8d3c", "\u9ec4\u5dfe\u6253\u624b", "\u9ec4\u5dfe\u532a", "\u9ec4\u5dfe\u5bc7", "\u9ec4\u5dfe\u957f", "\u9ec4\u5dfe\u5934\u76ee"},
            {"\u8349\u5bc7", "\u66b4\u6c11", "\u5f3a\u76d7", "\u83bd\u5bc7", "\u6d41\u5bc7", "\u523a\u5ba2"},
            {"\u65e0\u8d56", "\u65e0\u8d56", "\u65e0\u8d56", "\u571f\u532a", "\u571f\u532a", "\u571f\u532a"},
            {"\u9053\u58eb", "\u6076\u9053", "\u90aa\u9053", "\u5996\u9053", "\u5996\u672f\u5e08", "\u6cd5\u5e08"},
            {"\u51c9\u5dde\u58eb\u5175", "\u51c9\u5dde\u67aa\u5175", "\u51c9\u5dde\u7cbe\u82f1", "\u51c9\u5dde\u5934\u76ee", "\u51c9\u5dde\u7edf\u9886", "\u51c9\u5dde\u8fd1\u536b"},
            {"\u53db\u519b\u58eb\u5175", "\u53db\u519b\u5200\u5175", "\u53db\u519b\u7cbe\u82f1", "\u53db\u519b\u5934\u76ee", "\u53db\u519b\u7edf\u9886", "\u53db\u519b\u8fd1\u536b"},
            {"\u62a4\u519b\u58eb\u5175", "\u62a4\u519b\u65a7\u5175", "\u62a4\u519b\u7cbe\u82f1", "\u62a4\u519b\u5934\u76ee", "\u62a4\u519b\u7edf\u9886", "\u62a4\u519b\u8fd1\u536b"}
    };
    /// Coordinate triples {x, y, 0} per map index; empty for maps without entries.
    public static short[][][] positions = {new short[0][], new short[0][], {{160, 752, 0}}, new short[0][],
        {{16, 48, 0}, {48, 288, 0}, {144, 176, 0}, {272, 336, 0}}, {{374, 80, 0}, {416, 512, 0}, {264, 144, 0}},
        {{392, 224, 0}, {24, 352, 0}, {240, 256, 0}, {168, 48, 0  }, {32, 64, 0}, {32, 80, 0}, {80, 64, 0}, {80, 80, 0}},
        {{272, 96, 0}, {32, 352, 0}, {336, 192, 0}},
        {{448, 112, 0}, {480, 336, 0}, {400, 464, 0}, {272, 208, 0}, {240, 464, 0}, {96, 512, 0}},
        {{336, 208, 0}, {32, 80, 0}, {48, 624, 0}, {592, 80, 0}, {544, 704, 0}, {256, 416, 0}, {272, 416, 0}, {336, 416, 0}, {352, 416, 0}},
        {{32, 592, 0}, {752, 656, 0}, {736, 528, 0}, {32, 352, 0}, {16, 64, 0}, {352, 352, 0}, {288, 176, 0}, {544, 112, 0}, {384, 480, 0}, {704, 544, 0}},
        new short[0][],
        {{144, 288, 0}, {480, 160, 0}, {176, 384, 0}, {528, 352, 0}},
        {{576, 432, 0}, {208, 432, 0}, {48, 384, 0}},
        {{32, 224, 0}, {144, 160, 0}, {272, 64, 0}, {240, 80, 0}, {480, 80, 0}, {512, 480, 0}},
        new short[0][], new short[0][],
        {{240, 384, 0}, {336, 96, 0}, {416, 48, 0}, {48, 48, 0}},
        {{304, 464, 0}, {64, 416, 0}, {304, 256, 0}, {112, 96, 0}, {144, 96, 0}, {192, 96, 0}, {224, 96, 0}},
        {{192, 144, 0}, {64, 80, 0}},
        {{272, 176, 0}, {48, 64, 0}, {208, 64, 0}},
        {{48, 240, 0}, {224, 192, 0}, {432, 208, 0}},
        {{128, 208, 0}, {112, 192, 0}, {128, 176, 0}, {144, 192, 0}},
        {{96, 144, 0}, {96, 176, 0}, {160, 144, 0}, {160, 176, 0}},
    };

    /**
     * Three rows of different lengths, so each row needs its own bounds. Row 0 has fourteen
     * labels, one for each equipNames row, so one equipType indexes both tables. Row 1 has four
     * labels, matching rarityColors. Row 2 has seven labels, so only indexes 0..6 are valid there.
     */
    public static final String[][] equipCategories = {
        {"\u5200", "\u67aa", "\u6247", "\u67aa", "\u5251",
            "\u888d \u777f\u667a\u578b\u9002\u7528", "\u7532 \u654f\u6377\u578b\u9002\u7528", "\u94e0 \u52c7\u731b\u578b\u9002\u7528",
            "\u51a0 \u777f\u667a\u578b\u9002\u7528", "\u80c4 \u654f\u6377\u578b\u9002\u7528", "\u76d4 \u52c7\u731b\u578b\u9002\u7528",
            "\u5c65 \u777f\u667a\u578b\u9002\u7528", "\u978b \u654f\u6377\u578b\u9002\u7528", "\u9774 \u52c7\u731b\u578b\u9002\u7528"},
        {"\u4e00\u822c", "\u7cbe\u826f", "\u4f18\u79c0", "\u7279\u6709"}, // 装备品质
        {"\u653b\u51fb\u529b+", "\u4f1a\u5fc3+", "\u7cbe\u51c6+", "\u901f\u5ea6+",
            "\u9632\u5fa1\u529b+", "\u6700\u5927\u6280\u80fd\u503c+", "\u6700\u5927\u751f\u547d\u503c+"} // 装备属性
    };
    // ===== Item names, indexed by item id =====
    static final String[] itemNames = {"\u91d1\u521b\u4e39", "\u56de\u6625\u4e39", "\u7eed\u547d\u4e39",
        "\u6e05\u795e\u9732", "\u805a\u795e\u9732",
        "\u4e5d\u82b1\u9732", "\u5929\u4ed9\u767e\u8349\u4e38", "\u51b0\u53c2\u96ea\u83b2\u4e38",
        "\u56de\u57ce\u7b26\u6587",

        "\u6280\u80fd\u5377-\u706b", "\u6280\u80fd\u5377-\u6c34", "\u6280\u80fd\u5377-\u571f",
        "\u6280\u80fd\u5377-\u96f7", "\u6280\u80fd\u5377-\u70c8", "\u6280\u80fd\u5377-\u52b2",
        "\u6280\u80fd\u7b26\u6587-\u6108",

        "\u788e\u739b\u7459-\u68b0", "\u739b\u7459-\u68b0", "\u788e\u739b\u7459-\u7532",
        "\u739b\u7459-\u7532", "\u788e\u739b\u7459-\u76d4", "\u739b\u7459-\u76d4",
        "\u788e\u739b\u7459-\u9774", "\u739b\u7459-\u9774",

        "\u788e\u7fe1\u7fe0-\u68b0", "\u7fe1\u7fe0-\u68b0", "\u788e\u7fe1\u7fe0-\u7532",
        "\u7fe1\u7fe0-\u7532", "\u788e\u7fe1\u7fe0-\u76d4", "\u7fe1\u7fe0-\u76d4",
        "\u788e\u7fe1\u7fe0-\u9774", "\u7fe1\u7fe0-\u9774"
    };


    // ===== Item descriptions, indexed by item id =====
    static final String[] itemDescriptions = {"\u56de\u590d\u4f53\u529b\u503c75\u70b9",  // 0
        "\u56de\u590d\u4f53\u529b\u503c150\u70b9",  // 1
        "\u56de\u590d\u4f53\u529b\u503c300\u70b9",  // 2
        "\u56de\u590d\u6280\u80fd\u503c40\u70b9",  // 3
        "\u56de\u590d\u6280\u80fd\u503c80\u70b9",  // 4
        "\u56de\u590d\u6280\u80fd\u503c160\u70b9",  // 5
        "\u56de\u590d\u4f53\u529b\u503c150\u70b9,\u6280\u80fd\u503c80\u70b9",  // 6
        "\u56de\u590d\u4f53\u529b\u503c300\u70b9,\u6280\u80fd\u503c160\u70b9",  // 7
        "\u4f7f\u7528\u540e\u56de\u5230\u6700\u65b0\u8bbe\u7f6e\u7684\u5730\u70b9",  // 8
        "\u777f\u667a\u578b\u5c06\u9886\u5b66\u4f1a\u706b\u7cfb\u521d\u59cb\u6280\u80fd-\u4e1a\u706b",  // 9
        "\u777f\u667a\u578b\u5c06\u9886\u5b66\u4f1a\u6c34\u7cfb\u521d\u59cb\u6280\u80fd-\u6f29\u6da1",  // 10
        "\u777f\u667a\u578b\u5c06\u9886\u5b66\u4f1a\u571f\u7cfb\u521d\u59cb\u6280\u80fd-\u6a91\u6728",  // 11
        "\u777f\u667a\u578b\u5c06\u9886\u5b66\u4f1a\u96f7\u7cfb\u521d\u59cb\u6280\u80fd-\u9707\u7535",  // 12
        "\u52c7\u731b\u578b\u5c06\u9886\u5b66\u4f1a\u70c8\u7cfb\u521d\u59cb\u6280\u80fd-\u65ad\u7b4b",  // 13
        "\u7075\u654f\u578b\u5c06\u9886\u5b66\u4f1a\u52b2\u7cfb\u521d\u59cb\u6280\u80fd-\u6d41\u8840",  // 14
        "\u777f\u667a\u578b\u5c06\u9886\u5b66\u4f1a\u6108\u7cfb\u521d\u59cb\u6280\u80fd-\u5305\u624e",  // 15
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u6b66\u5668\u4e0a\uff0c\u4f7f\u5f97\u6b66\u5668\u653b\u51fb\u63d0\u9ad810\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u6b66\u5668\u54c1\u7ea7\u4e0b\u964d\u3002",  // 16
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u6b66\u5668\u4e0a\uff0c\u4f7f\u5f97\u6b66\u5668\u653b\u51fb\u63d0\u9ad820\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u6b66\u5668\u54c1\u7ea7\u4e0b\u964d\u3002",  // 17
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u94e0\u7532\u4e0a\uff0c\u4f7f\u5f97\u94e0\u7532\u9632\u5fa1\u63d0\u9ad83\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u94e0\u7532\u54c1\u7ea7\u4e0b\u964d\u3002",  // 18
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u94e0\u7532\u4e0a\uff0c\u4f7f\u5f97\u94e0\u7532\u9632\u5fa1\u63d0\u9ad86\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u94e0\u7532\u54c1\u7ea7\u4e0b\u964d\u3002",  // 19
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u5934\u76d4\u4e0a\uff0c\u4f7f\u5f97\u5934\u76d4\u63d0\u9ad8\u4f53\u529b\u503c20\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u5934\u76d4\u54c1\u7ea7\u4e0b\u964d\u3002",  // 20
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u5934\u76d4\u4e0a\uff0c\u4f7f\u5f97\u5934\u76d4\u63d0\u9ad8\u4f53\u529b\u503c40\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u5934\u76d4\u54c1\u7ea7\u4e0b\u964d\u3002",  // 21
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u9774\u5b50\u4e0a\uff0c\u4f7f\u5f97\u9774\u5b50\u63d0\u9ad8\u6280\u80fd\u503c15\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u9774\u5b50\u54c1\u7ea7\u4e0b\u964d\u3002",  // 22
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u9774\u5b50\u4e0a\uff0c\u4f7f\u5f97\u9774\u5b50\u63d0\u9ad8\u6280\u80fd\u503c30\u70b9\uff0c\u6210\u529f\u7387\u4f4e\uff0c\u4e00\u65e6\u5931\u8d25\u9774\u5b50\u54c1\u7ea7\u4e0b\u964d\u3002",  // 23
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u6b66\u5668\u4e0a\uff0c\u4f7f\u5f97\u6b66\u5668\u653b\u51fb\u63d0\u9ad810\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 24
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u6b66\u5668\u4e0a\uff0c\u4f7f\u5f97\u6b66\u5668\u653b\u51fb\u63d0\u9ad820\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 25
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u94e0\u7532\u4e0a\uff0c\u4f7f\u5f97\u94e0\u7532\u9632\u5fa1\u63d0\u9ad83\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 26
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u94e0\u7532\u4e0a\uff0c\u4f7f\u5f97\u94e0\u7532\u9632\u5fa1\u63d0\u9ad86\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 27
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u5934\u76d4\u4e0a\uff0c\u4f7f\u5f97\u5934\u76d4\u63d0\u9ad8\u4f53\u529b\u503c20\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 28
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u5934\u76d4\u4e0a\uff0c\u4f7f\u5f97\u5934\u76d4\u63d0\u9ad8\u4f53\u529b\u503c40\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 29
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u9774\u5b50\u4e0a\uff0c\u4f7f\u5f97\u9774\u5b50\u63d0\u9ad8\u6280\u80fd\u503c15\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 30
        "\u9576\u5d4c\u5728\u5f53\u524d\u88c5\u5907\u7684\u9774\u5b50\u4e0a\uff0c\u4f7f\u5f97\u9774\u5b50\u63d0\u9ad8\u6280\u80fd\u503c30\u70b9\uff0c\u4e00\u5b9a\u6210\u529f\u3002",  // 31
    };

    /// Per-item values, indexed by item id.
    static final short[][] itemValues = {
            // row 0: HP restored
            {75,150,300,0,0,0,150,300, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0},
            // row 1: SP restored
            {0,0,0,40,80,160,80,160, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0},
            {40,100,250,40,120,300,300,500, 100,1000,1000,1000,1000,1000,1000,2000, 400,800,400,800,400,800,400,800, 800,1600,800,1600,800,1600,800,1600},
    };

    /**
     * Twenty-eight names in the same order as skillDescriptions and the rows of skillData, so one
     * skill id in 0..27 reads all three. In skillData, column 0 holds only 0, 1 or 2, and column 1
     * is 1 only in the last four rows. Those four rows are also the only ones with -100 in column
     * 4. Column 9 holds either 2 or -1.
     */
    public static final String[] skillNames = {
        "\u4e1a\u706b", "\u707c\u70e7", "\u708e\u4e4b\u821e", "\u6731\u96c0\u7130",
        "\u6f29\u6da1", "\u51b0\u7eda", "\u51a5\u6cb3\u65a9", "\u7384\u6b66\u51b0",
        "\u64c2\u6728", "\u8f70\u77f3", "\u5ca9\u67aa\u7a81", "\u767d\u864e\u843d",
        "\u96f7\u5f15", "\u5e7b\u96f7", "\u5d29\u96f7\u9e23", "\u9752\u9f99\u95ea",
        "\u65ad\u7b4b", "\u5a01\u6151", "\u7834\u7532",
        "\u8840\u796d", "\u6d41\u8840", "\u4e71\u821e", "\u8679\u5438", "\u51b7\u8840",
        "\u56de\u6625", "\u96e8\u6da6", "\u7948\u798f", "\u56de\u5929",
    };
    // ===== Skill descriptions, indexed by skill id =====
    public static final String[] skillDescriptions = {
        "\u5bf9\u654c\u65b9\u4efb\u610f\u5355\u4f4d\u9020\u6210\u8f83\u5c0f\u4f24\u5bb3\uff0c\u6d88\u80176\u70b9\u6280\u80fd\u503c\u3002",  // 0 业火
        "\u5bf9\u654c\u65b9\u4efb\u610f\u5355\u4f4d\u9020\u6210\u4e2d\u7b49\u4f24\u5bb3\uff0c\u6d88\u801715\u70b9\u6280\u80fd\u503c\u3002",  // 1 灼烧
        "\u5bf9\u654c\u65b9\u6240\u6709\u5355\u4f4d\u9020\u6210\u4e2d\u7b49\u4f24\u5bb3\uff0c\u6d88\u801728\u70b9\u6280\u80fd\u503c\u3002",  // 2 炎之舞
        "\u53ec\u5524\u4e00\u573a\u70c8\u7130\u98ce\u66b4\u5e2d\u5377\u654c\u65b9\u6240\u6709\u5355\u4f4d\uff0c\u6d88\u801740\u70b9\u6280\u80fd\u503c\u548c10%\u6700\u5927\u4f53\u529b\u503c\u3002",  // 3 朱雀焰
        "\u5bf9\u654c\u65b9\u6240\u6709\u5355\u4f4d\u9020\u6210\u5fae\u5f31\u4f24\u5bb3\uff0c\u6d88\u80179\u70b9\u6280\u80fd\u503c\u3002",  // 4 漩涡
        "\u5bf9\u654c\u65b9\u6240\u6709\u5355\u4f4d\u9020\u6210\u8f83\u5c0f\u4f24\u5bb3\uff0c\u6d88\u801718\u70b9\u6280\u80fd\u503c\u3002",  // 5 冰绚
        "\u5bf9\u654c\u65b9\u6240\u6709\u5355\u4f4d\u9020\u6210\u4e2d\u7b49\u4f24\u5bb3\uff0c\u6d88\u801728\u70b9\u6280\u80fd\u503c\u3002",  // 6 冥河斩
        "\u53ec\u5524\u4e00\u573a\u5f3a\u5927\u66b4\u98ce\u96ea\u653b\u51fb\u654c\u65b9\u6240\u6709\u5355\u4f4d\uff0c\u6d88\u801740\u70b9\u6280\u80fd\u503c\u548c10%\u6700\u5927\u4f53\u529b\u503c\u3002",  // 7 玄武冰
        "\u5bf9\u654c\u65b9\u4efb\u610f\u5355\u4f4d\u9020\u6210\u8f83\u5c0f\u4f24\u5bb3\uff0c\u6d88\u80175\u70b9\u6280\u80fd\u503c\u3002",  // 8 擂木
        "\u5bf9\u654c\u65b9\u4efb\u610f\u5355\u4f4d\u9020\u6210\u4e2d\u7b49\u4f24\u5bb3\uff0c\u6d88\u801712\u70b9\u6280\u80fd\u503c\u3002",  // 9 轰石
        "\u5bf9\u654c\u65b9\u6240\u6709\u5355\u4f4d\u9020\u6210\u4e2d\u7b49\u4f24\u5bb3\uff0c\u6d88\u801725\u70b9\u6280\u80fd\u503c\u3002",  // 10 岩枪突
        "\u53ec\u5524\u4e00\u573a\u5de8\u77f3\u6d41\u653b\u51fb\u654c\u65b9\u6240\u6709\u5355\u4f4d\uff0c\u6d88\u801740\u70b9\u6280\u80fd\u503c\u548c10%\u6700\u5927\u4f53\u529b\u503c\u3002",  // 11 白虎落
        "\u5bf9\u654c\u65b9\u4efb\u610f\u5355\u4f4d\u9020\u6210\u8f83\u5c0f\u4f24\u5bb3\uff0c\u6d88\u80177\u70b9\u6280\u80fd\u503c\u3002",  // 12 雷引
        "\u5bf9\u654c\u65b9\u6240\u6709\u5355\u4f4d\u9020\u6210\u8f83\u5c0f\u4f24\u5bb3\uff0c\u6d88\u801720\u70b9\u6280\u80fd\u503c\u3002",  // 13 幻雷
        "\u5bf9\u654c\u65b9\u4efb\u610f\u5355\u4f4d\u9020\u6210\u5f88\u5927\u4f24\u5bb3\uff0c\u6d88\u801728\u70b9\u6280\u80fd\u503c\u3002",  // 14 崩雷鸣
        "\u53ec\u5524\u5f3a\u529b\u7535\u6d41\u51b2\u51fb\u654c\u65b9\u4efb\u610f\u5355\u4f4d\uff0c\u6d88\u801740\u70b9\u6280\u80fd\u503c\u548c10%\u6700\u5927\u4f53\u529b\u503c\u3002",  // 15 青龙闪
        "\u653b\u51fb\u654c\u65b9\u4e34\u8fd1\u76ee\u6807\u7684\u540c\u65f6\u6709\u51e0\u7387\u4f1a\u9020\u6210\u76ee\u6807\u901f\u5ea6\u4e0b\u964d\uff0c\u6d88\u80173\u70b9\u6280\u80fd\u503c\u3002",  // 16 断筋
        "\u653b\u51fb\u654c\u65b9\u4e34\u8fd1\u76ee\u6807\u7684\u540c\u65f6\u6709\u51e0\u7387\u4f1a\u9020\u6210\u76ee\u6807\u653b\u51fb\u529b\u4e0b\u964d\uff0c\u6d88\u80178\u70b9\u6280\u80fd\u503c\u3002",  // 17 威慑
        "\u653b\u51fb\u654c\u65b9\u4e34\u8fd1\u76ee\u6807\u7684\u540c\u65f6\u6709\u51e0\u7387\u4f1a\u9020\u6210\u76ee\u6807\u9632\u5fa1\u529b\u4e0b\u964d\uff0c\u6d88\u801715\u70b9\u6280\u80fd\u503c\u3002",  // 18 破甲
        "\u594b\u52c7\u4e00\u51fb\uff0c\u6d88\u8017\u4e00\u90e8\u5206\u4f53\u529b\u8f6c\u5316\u4e3a\u653b\u51fb\u529b\uff0c\u5bf9\u4e34\u8fd1\u654c\u4eba\u9020\u6210\u5de8\u5927\u4f24\u5bb3\uff0c\u6d88\u801720\u70b9\u6280\u80fd\u503c\u548c30%\u5f53\u524d\u4f53\u529b\u503c\u3002",  // 19 血祭
        "\u653b\u51fb\u654c\u65b9\u4efb\u610f\u76ee\u6807\u7684\u540c\u65f6\u6709\u51e0\u7387\u4f1a\u9020\u6210\u76ee\u6807\u6301\u7eed\u6d41\u8840\uff0c\u6d88\u80175\u70b9\u6280\u80fd\u503c\u3002",  // 20 流血
        "\u964d\u4f4e\u81ea\u8eab\u653b\u51fb\u5bf9\u654c\u65b9\u6240\u6709\u5355\u4f4d\u9020\u6210\u4f24\u5bb3\uff0c\u6d88\u801712\u70b9\u6280\u80fd\u503c\u3002",  // 21 乱舞
        "\u5c06\u5bf9\u654c\u65b9\u4efb\u610f\u76ee\u6807\u9020\u6210\u7684\u4e00\u534a\u4f24\u5bb3\u8f6c\u6362\u4e3a\u5bf9\u81ea\u8eab\u7684\u6cbb\u6108\uff0c\u6d88\u801720\u70b9\u6280\u80fd\u503c\u3002",  // 22 虹吸
        "\u5bf9\u654c\u65b9\u4efb\u610f\u76ee\u6807\u53d1\u52a8\u4e00\u6b21\u51b7\u9759\u7684\u653b\u51fb\uff0c\u4e00\u5b9a\u547d\u4e2d\u5e76\u4e14\u662f\u4f1a\u5fc3\u4e00\u51fb\uff0c\u6d88\u801730\u70b9\u6280\u80fd\u503c\u548c10%\u6700\u5927\u4f53\u529b\u503c\u3002",  // 23 冷血
        "\u6cbb\u6108\u5df1\u65b9\u4efb\u610f\u76ee\u680750\u70b9\u4f53\u529b\u503c\uff0c\u6d88\u801720\u70b9\u6280\u80fd\u503c\u3002",  // 24 回春
        "\u6cbb\u6108\u5df1\u65b9\u4efb\u610f\u76ee\u6807100\u70b9\u4f53\u529b\u503c\uff0c\u5e76\u6e05\u9664\u76ee\u6807\u8eab\u4e0a\u6240\u6709\u7684\u8d1f\u9762\u72b6\u6001\uff0c\u6d88\u801735\u70b9\u6280\u80fd\u503c\u3002",  // 25 雨润
        "\u6cbb\u6108\u5df1\u65b9\u6240\u6709\u76ee\u6807150\u70b9\u4f53\u529b\u503c\uff0c\u6d88\u801760\u70b9\u6280\u80fd\u503c\u3002",  // 26 祈福
        "\u590d\u6d3b\u4e00\u4e2a\u5728\u6218\u6597\u4e2d\u5012\u4e0b\u7684\u540c\u4f34\uff0c\u6d88\u8017\u6240\u6709\u6280\u80fd\u503c\u548c\u5f53\u524d\u4e00\u534a\u4f53\u529b\u503c\u3002",  // 27 回天
    };

    /// Skill parameters indexed by skill id, ten fields each.
    public static final short[][] skillData = {
            {1, 0, 40, 15, 10, 0, 0, 6, 0, 2},
            {1, 0, 80, 15, 10, 0, 0, 15, 0, 2},
            {2, 0, 80, 0, 0, 0, 0, 28, 0, 2},
            {2, 0, 120, 0, 0, 0, 0, 40, 10, -1},
            {2, 0, 20, 0, 0, 0, 0, 9, 0, 2},
            {2, 0, 40, 0, 0, 0, 0, 18, 0, 2},
            {2, 0, 80, 0, 0, 0, 0, 28, 0, 2},
            {2, 0, 120, 0, 0, 0, 0, 40, 10, -1},
            {1, 0, 40, 15, 10, 0, 0, 5, 0, 2},
            {1, 0, 80, 15, 10, 0, 0, 12, 0, 2},
            {2, 0, 80, 0, 0, 0, 0, 25, 0, 2},
            {2, 0, 120, 0, 0, 0, 0, 40, 10, -1},
            {1, 0, 40, 15, 10, 0, 0, 7, 0, 2},
            {2, 0, 40, 0, 0, 0, 0, 20, 0, 2},
            {1, 0, 160, 15, 10, 0, 0, 28, 0, 2},
            {1, 0, 240, 15, 10, 0, 0, 40, 10, -1},
            {0, 0, 0, 0, 0, 1, 75, 3, 0, 2},
            {0, 0, 0, 0, 0, 2, 75, 8, 0, 2},
            {0, 0, 0, 0, 0, 3, 75, 15, 0, 2},
            {0, 0, 0, 100, 10, 0, 0, 20, 30, -1},
            {1, 0, 0, 0, 0, 4, 75, 5, 0, 2},
            {2, 0, 0, 0, 0, 0, 0, 12, 0, 2},
            {1, 0, 0, 0, 0, 0, 0, 20, 0, 2},
            {1, 0, 0, 100, 100, 0, 0, 30, 10, -1},
            {1, 1, 60, 100, -100, 0, 0, 20, 0, 2},
            {1, 1, 120, 100, -100, 0, 0, 35, 0, 2},
            {2, 1, 180, 100, -100, 0, 0, 60, 0, 2},
            {1, 1, 0, 100, -100, 0, 0, 1, 0, -1},
    };
    // ===== Gem socket labels =====
    static final String[] gemOptions = {"\u53ef\u4ee5\u9576\u5d4c\u5b9d\u77f3", "\u8ffd\u52a0\u653b\u51fb\u529b10\u70b9",
        "\u8ffd\u52a0\u653b\u51fb\u529b20\u70b9", "\u8ffd\u52a0\u9632\u5fa1\u529b3\u70b9", "\u8ffd\u52a0\u9632\u5fa1\u529b6\u70b9",
        "\u8ffd\u52a0\u4f53\u529b\u503c20\u70b9", "\u8ffd\u52a0\u4f53\u529b\u503c40\u70b9", "\u8ffd\u52a0\u6280\u80fd\u503c15\u70b9",
        "\u8ffd\u52a0\u6280\u80fd\u503c30\u70b9"
    };

    /**
     * Eight names paired by index with flagColors and battleBonuses, which also have eight entries
     * each. None of the three arrays is final, so replacing one with an array of a different
     * length breaks the index pairing.
     */
    static String[] flagNames = {"\u7ffb\u5929\u5370", "\u674f\u9ec4\u65d7", "\u754c\u4e91\u65d7", "\u5b9d\u8272\u65d7", "\u67f4\u80e1\u8349", "\u4e91\u5149\u5e15", "\u4e7e\u5764\u888b", "\u7d2b\u91d1\u94b5\u76c2"};
    /**
     * Colors written as 0x00RRGGBB, each equal to a value in rarityColors. Entries 0-3 equal
     * rarityColors[0], entries 4-6 equal rarityColors[1], and entry 7 equals rarityColors[2]. This
     * means a flag's color is one of the rarity colors.
     */
    static int[] flagColors = {0x00ffffff, 0x00ffffff, 0x00ffffff,
        0x00ffffff, 0x0000c3ff, 0x0000c3ff, 0x0000c3ff, 0x00f8d61b};
    /**
     * Eight bonus texts, one for each flagNames entry at the same index. A maintainer who adds a
     * flag must extend this array, flagNames and flagColors together to keep valid indexes in 0..7
     * for all three.
     */
    static String[] battleBonuses = {"\u6218\u6597\u4e2d\u63d0\u9ad8\u5df1\u65b910%\u653b\u51fb\u529b", "\u6218\u6597\u4e2d\u63d0\u9ad8\u5df1\u65b95\u70b9\u9632\u5fa1\u529b",
        "\u6218\u6597\u4e2d\u63d0\u9ad8\u5df1\u65b95\u70b9\u901f\u5ea6", "\u6218\u6597\u4e2d\u63d0\u9ad8\u5df1\u65b93\u70b9\u547d\u4e2d\u7387",
        "\u6218\u6597\u7ed3\u675f\u540e\u6062\u590d10%\u6700\u5927\u4f53\u529b\u503c", "\u6218\u6597\u7ed3\u675f\u540e\u83b7\u5f97\u7684\u7ecf\u9a8c\u63d0\u9ad815%",
        "\u6218\u6597\u7ed3\u675f\u540e\u83b7\u5f97\u7684\u91d1\u94b1\u63d0\u9ad815%", "\u4e0d\u4f1a\u5728\u91ce\u5916\u9047\u5230\u654c\u4eba"
    };
}
