#!/usr/bin/env python3
"""Writes the game's map data.

Outputs (paths relative to the repository root):
  src/main/resources/map/m1.dat, m1_1.dat .. m1_11.dat, m2.dat, m2_1.dat .. m2_11.dat
  src/main/resources/imgMapPackage.dat   the flat-colour tile images
  src/main/resources/dialog.dat          the text pages

Standard library only. Run: python3 tools/maps.py
"""
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src', 'main', 'resources')

# ---------------------------------------------------------------------------------------------
# Tile kinds shared by all maps: char in the drawings, label name, label id (bit 15 = passable),
# colour of the 16x16 image.
# ---------------------------------------------------------------------------------------------
TILES = [
    ('g', 'grass', 0x8001, (0x58, 0xa0, 0x40)),
    ('f', 'floor', 0x8002, (0xb8, 0x98, 0x68)),
    ('p', 'path', 0x8003, (0xd0, 0xb8, 0x80)),
    ('s', 'sand', 0x8004, (0xe0, 0xd0, 0x98)),
    ('c', 'cave', 0x8005, (0x6c, 0x64, 0x5c)),
    ('W', 'wall', 0x0006, (0x70, 0x48, 0x30)),
    ('T', 'tree', 0x0007, (0x20, 0x58, 0x28)),
    ('R', 'rock', 0x0008, (0x38, 0x34, 0x30)),
    ('w', 'water', 0x0009, (0x30, 0x68, 0xc8)),
]
TILE = {t[0]: t for t in TILES}


# ---------------------------------------------------------------------------------------------
# Map building helpers. Coordinates in the drawings are tile columns and rows (16 pixels each);
# everything else is in pixels.
# ---------------------------------------------------------------------------------------------
class Map:
    def __init__(self, mid, file, w, h, floor, wall):
        self.id, self.file, self.w, self.h = mid, file, w, h
        self.floor = floor
        self.grid = [[floor] * w for _ in range(h)]
        self.fill(wall, 0, 0, w - 1, 0)
        self.fill(wall, 0, h - 1, w - 1, h - 1)
        self.fill(wall, 0, 0, 0, h - 1)
        self.fill(wall, w - 1, 0, w - 1, h - 1)

    def fill(self, ch, c0, r0, c1, r1):
        for r in range(min(r0, r1), max(r0, r1) + 1):
            for c in range(min(c0, c1), max(c0, c1) + 1):
                self.grid[r][c] = ch

    def draw(self, text):
        """One rectangle a line: 'ch col0 row0 col1 row1', both corners included; '#' comments."""
        for line in text.strip().splitlines():
            line = line.split('#')[0].strip()
            if line:
                ch, c0, r0, c1, r1 = line.split()[:5]
                self.fill(ch, int(c0), int(r0), int(c1), int(r1))

    def gap(self, side, start, at=None, width=3):
        """An exit through the outer wall, `width` tiles wide starting at column (N, S) or row
        (W, E) `start`. The gap and 3 tiles inward are floor."""
        f = self.floor
        if side == 'S':
            at = self.h - 1 if at is None else at
            self.fill(f, start, at - 3, start + width - 1, at)
        elif side == 'N':
            at = 0 if at is None else at
            self.fill(f, start, at, start + width - 1, at + 3)
        elif side == 'W':
            at = 0 if at is None else at
            self.fill(f, at, start, at + 3, start + width - 1)
        else:  # 'E'
            at = self.w - 1 if at is None else at
            self.fill(f, at - 3, start, at, start + width - 1)


MAPS = {}


def new_map(*args):
    m = Map(*args)
    MAPS[m.id] = m
    return m


# ---------------------------------------------------------------------------------------------
# The maps. Chars: g grass, f floor, p path, s sand, c cave floor (walkable);
#                  W wall, T tree, R rock, w water (blocked).
# ---------------------------------------------------------------------------------------------

# ---- 0 关东主营 (m1_1): the tent. Drawn under a black overlay with the tent picture at
# (48,77)-(192,243), so the room is cols 4-10, rows 6-13 and the way out is row 14.
m = new_map(0, 'm1_1', 15, 20, 'f', 'W')
m.fill('W', 0, 0, 14, 19)
m.fill('f', 4, 6, 10, 13)
m.gap('S', 6, at=14)

# ---- 1 关东军营 (m1_2): the camp. North gate to the tent, south gate to 司隶.
m = new_map(1, 'm1_2', 30, 24, 'f', 'W')
m.draw("""
p 13  1 15  5   # road from the tent gate to the flag
p 13  8 15 22   # road from the flag to the south gate
p  3 17 26 18   # cross road
T  1 20  3 22   # trees in the corners
T 26 20 28 22
T 27  1 28  3
w 21  8 22  9   # water trough
""")
m.gap('N', 13)
m.gap('S', 13)

# ---- 2 河内城 (m1_3): the town. Gate in the south wall; the inn north-west, the weapon and the
# goods shop in the middle, the prefect's houses north of the square.
m = new_map(2, 'm1_3', 40, 48, 'g', 'W')
m.draw("""
p 19 20 21 46   # main street from the south gate
p  3 23 36 25   # east-west street past the square
p  5 16  7 22   # lane to the inn
p 14 32 28 33   # in front of the shops
p  6 41 34 42   # south street
T  1  1  3  3   # trees and a pond
T 36  1 38  3
T 10  6 13  8
T 28  8 31 10
w 30 36 33 39
T  1 30  2 33
T 12 36 14 38
T 36 44 38 46
T 24 44 26 46
""")
m.gap('S', 19)

# ---- 3 司隶 (m1): world map of the first part. Markers: 0 camp, 1 鬼雾洞, 2 河内城, 3 安林东,
# 4 洛阳城, 5 银松林南, 6 玉安岭.
m = new_map(3, 'm1', 34, 48, 'g', 'R')
m.draw("""
p  9 13 30 14   # road east from the camp
p  8 14  9 31   # road south to 鬼雾洞
p 22 11 23 13   # to 河内城
p 27  9 28 13   # to 洛阳城
p 29  2 30  6   # north to 银松林
p 13  2 14 12   # north to 玉安岭
p 24 14 25 42   # south to 安林东
T  2  2  5  6   # forests
T  9 19 12 23
T 26 19 30 24
T  2 38  5 44
T 12 38 15 43
R 17  2 21  5   # hills
R 15 30 18 33
w 17 17 19 28   # river with a bridge under the road
p 17 22 19 22
w 27 29 31 34   # lake
""")
m.fill('g', 12, 1, 13, 1)  # ground under the two markers that sit on the top edge
m.fill('g', 29, 1, 30, 1)

# ---- 4 安林东 (m1_4): forest. South to 司隶, west to 安林中.
m = new_map(4, 'm1_4', 24, 30, 'g', 'T')
m.draw("""
p 10 20 12 28   # path from the south edge
p  2 12 12 14   # path west
T  5  4  7  7
T 13  3 17  5
T 18 10 21 12
T  4 20  6 24
w 14 16 17 18
T  1 26  3 28
""")
m.gap('S', 10)
m.gap('W', 12)

# ---- 5 安林中 (m1_5): forest. East to 安林东, west to 安林西.
m = new_map(5, 'm1_5', 30, 36, 'g', 'T')
m.draw("""
p  3 21 26 22   # path across the wood
p 24 14 26 21
T  4  4  8  8
T 12  2 15  6
T 18 10 21 13
T  4 12  7 15
T 11 27 14 31
T 19 28 22 30
w  9 15 13 17
T 26  2 28  6
""")
m.gap('E', 14)
m.gap('W', 20)

# ---- 6 安林西 (m1_6): forest, dead end. A nook with four chests in the north-west corner
# (the flag 9 spot is its doorway). East to 安林中.
m = new_map(6, 'm1_6', 28, 30, 'g', 'T')
m.draw("""
T  1  1  6  1   # the nook: cols 1-5, rows 2-5, door cols 1-4 at row 6
T  6  1  6  6
T  5  6  6  6
T 13  5 16  8
T  8 12 11 14
T 18 18 21 21
w 10 22 14 24
T 22  3 24  6
T  4 25  6 27
""")
m.gap('E', 14)

# ---- 7 鬼雾洞一层 (m1_7): cave. South to 司隶, north to the second floor.
m = new_map(7, 'm1_7', 26, 30, 'c', 'R')
m.fill('R', 0, 0, 25, 29)
m.draw("""
c  8 22 16 28   # entrance hall
c 11 13 13 22   # corridor north
c 14  3 23 14   # east hall
c  1 16  8 25   # west hall
c  8 18 11 20   # west corridor
c  2  1  8  9   # north-west hall
c  8  4 14  6   # corridor to the east hall
""")
m.gap('S', 11)
m.gap('N', 4)

# ---- 8 鬼雾洞二层 (m1_8): cave. South to the first floor, north to the third.
m = new_map(8, 'm1_8', 34, 36, 'c', 'R')
m.fill('R', 0, 0, 33, 35)
m.draw("""
c  1 26  9 34   # south-west hall
c  9 28 14 30   # corridor east
c 13 24 27 33   # south hall
c 22 14 24 24   # corridor north
c 14  9 32 22   # middle hall
c 24  1 32  9   # north hall
""")
m.gap('S', 3)
m.gap('N', 28)

# ---- 9 鬼雾洞三层 (m1_9): cave, dead end. The shrine with four chests; its only way in from
# the south is the corridor whose end is the flag 14 spot. South to the second floor.
m = new_map(9, 'm1_9', 40, 46, 'c', 'R')
m.fill('R', 0, 0, 39, 45)
m.draw("""
c 12 20 27 28   # shrine hall
c 18 29 20 44   # corridor south, row 29 is the flag 14 spot
c  1 34  8 42   # south-west hall
c  8 36 18 38   # corridor to it
c 28 38 38 44   # south-east hall
c 20 40 28 42   # corridor to it
c 19  8 22 20   # corridor north
c  1  1 38  8   # north hall
R  9  3 12  5   # pillars
R 27  3 30  5
""")
m.gap('S', 18)

# ---- 10 玉安岭 (m1_10): mountain, open slope. Torches line the path in the south-west (the
# pursuer's trap); south to 司隶.
m = new_map(10, 'm1_10', 50, 44, 'g', 'T')
m.draw("""
p  7 33  9 42   # path from the south edge past the torches
R  5  2  9  5   # rocks and trees round the edges
R 20  2 24  4
T 10  8 13 11
T 44  2 47  6
R 40 24 43 28
T 26 36 30 40
w 33 37 38 40
T  2 26  4 30
T 14 38 17 41
R 44 14 47 17
""")
m.gap('S', 7)

# ---- 11 洛阳城 (m1_11): the burnt capital. South to 司隶, north to 倚其村.
m = new_map(11, 'm1_11', 42, 42, 'p', 'W')
m.draw("""
s  3  3 14 12   # burnt ground
s 26 26 38 38
W  8 16 10 18   # broken walls
W 30 14 34 15
W  4 30  6 34
W 20 34 22 35
R 16  6 18  7   # rubble
R 34 30 35 31
w  2 20  5 24   # well pond
""")
m.gap('S', 19)
m.gap('N', 19)

# ---- 12 银松林南 (m2_1): pine forest. South to 司隶, north to 银松林中.
m = new_map(12, 'm2_1', 36, 30, 'g', 'T')
m.draw("""
T 10  4 14  8
T 20 14 24 17
T  2 10  5 13
T 26 22 29 25
w 14 20 18 23
T 30  2 33  5
""")
m.gap('S', 4)
m.gap('N', 29)

# ---- 13 银松林中 (m2_2): pine forest. South to 银松林南, north to 银松林北.
m = new_map(13, 'm2_2', 40, 32, 'g', 'T')
m.draw("""
T 12  5 16  9
T 22 12 26 16
T  3 12  6 16
T 30  4 34  7
w 17 20 22 23
T  6 26  9 29
T 32 17 35 20
""")
m.gap('S', 29)
m.gap('N', 5)

# ---- 14 银松林北 (m2_3): pine forest. South to 银松林中, north to 冀州.
m = new_map(14, 'm2_3', 36, 34, 'g', 'T')
m.draw("""
T  5  5  8  8
T 20  8 23 11
T  8 18 12 22
T 25 18 29 21
w 14 26 19 29
T 30 10 33 13
""")
m.gap('S', 16)
m.gap('N', 24)

# ---- 15 冀州 (m2): world map of the second part. Markers: 0 倚其村, 1 荆棘谷南; south to
# 银松林北.
m = new_map(15, 'm2', 24, 30, 'g', 'R')
m.draw("""
p 16 14 18 28   # road from the south
p  5 14 18 15   # west to the village
p  5 16  6 21
p 11  4 12 14   # north to the valley
T  2  3  6  8   # forest
T 14  5 19  9
w  8 20 11 25   # lake
R 19 18 22 21   # hills
""")
m.gap('S', 16)

# ---- 16 倚其村 (m2_4): the village. South to 冀州, west path to 洛阳城.
m = new_map(16, 'm2_4', 34, 30, 'g', 'W')
m.draw("""
p 15 18 17 28   # street from the south gate
p  1 12 30 14   # street across the village
p 10  5 11 11
p 27 15 28 26
T  1  1  3  3
T 30 26 32 28
T  2 20  5 23
w 20 20 23 23   # pond
T 22  6 24  8
""")
m.gap('S', 15)
m.gap('W', 12)

# ---- 17 荆棘谷南 (m2_5): thorny valley. South to 冀州, north to 荆棘谷北.
m = new_map(17, 'm2_5', 30, 30, 's', 'R')
m.draw("""
T  5  6  8  9   # thorn bushes
T 16  8 19 11
T 22 16 25 19
T  3 17  6 20
R 10 24 12 27
R 24  3 27  5
""")
m.gap('S', 13)
m.gap('N', 8)

# ---- 18 荆棘谷北 (m2_6): thorny valley. A hedge of thorns across row 11 leaves one pass, the
# flag 26 spot. South to 荆棘谷南, north into 赤脊洞.
m = new_map(18, 'm2_6', 24, 34, 's', 'R')
m.draw("""
T  1 11  8 11   # the hedge; the pass is cols 9-12
T 13 11 22 11
T  2 14  5 17
T 14 19 17 22
T  7 26  9 29
R 16  8 18  9
T 20 22 22 24
""")
m.gap('S', 10)
m.gap('N', 18)

# ---- 19 赤脊洞一层 (m2_7): cave. South to 荆棘谷北, north to the second floor.
m = new_map(19, 'm2_7', 20, 24, 'c', 'R')
m.fill('R', 0, 0, 19, 23)
m.draw("""
c  6 14 12 22   # entrance hall
c  8  9 10 14   # corridor
c  2  2 17  9   # upper hall
""")
m.gap('S', 8)
m.gap('N', 14)

# ---- 20 赤脊洞二层 (m2_8): cave.
m = new_map(20, 'm2_8', 20, 24, 'c', 'R')
m.fill('R', 0, 0, 19, 23)
m.draw("""
c  1 14  8 22   # south-west hall
c  8 16 13 18   # corridor
c 11 10 18 20   # east hall
c  1  1 15  7   # north hall
c 11  7 13 10
""")
m.gap('S', 3)
m.gap('N', 8)

# ---- 21 赤脊洞三层 (m2_9): cave.
m = new_map(21, 'm2_9', 30, 22, 'c', 'R')
m.fill('R', 0, 0, 29, 21)
m.draw("""
c  1 10 10 20   # west hall
c 10 14 13 16
c 11  7 19 18   # middle hall
c 19  9 22 11
c 22  3 28 16   # east hall
""")
m.gap('S', 13)
m.gap('N', 24)

# ---- 22 赤脊洞中天 (m2_10): cave. Four chests round a single blocked cell.
m = new_map(22, 'm2_10', 18, 24, 'c', 'R')
m.fill('R', 0, 0, 17, 23)
m.draw("""
c  2  5 15 18   # hall
c  7 18  9 22
c 12  1 14  5
""")
m.gap('S', 7)
m.gap('N', 12)

# ---- 23 赤脊洞洞底 (m2_11): cave bottom, dead end. The chief stands between the chests; the
# corridor up to him passes the flag 29 spot.
m = new_map(23, 'm2_11', 18, 24, 'c', 'R')
m.fill('R', 0, 0, 17, 23)
m.draw("""
c  3  4 14 13   # hall
c  7 14  9 22   # corridor, row 15 is the flag 29 spot
""")
m.gap('S', 7)

# ---------------------------------------------------------------------------------------------
# Text pages. Page N (0-35) is the line of story event N; TriggerFlags also gives people the
# pages 3, 4, 10, 13, 16, 27, 29 and 33, so those read as both. 36-38 are matched word for word
# by GameCanvas (shops, inn). 39 on: people's ordinary lines.
# ---------------------------------------------------------------------------------------------
PAGES = [
    # 0 new game, in the tent
    '董卓占据洛阳，各路诸侯在此会盟讨伐。你们刚入关东军，先去军营拜见主将吧。',
    # 1 entering the camp
    '这里就是关东军营。主将就在营中，快去拜见他。',
    # 2 the general
    '来得正好！军中不比别处，先去见过军师，听他讲讲兵法。',
    # 3 the adviser (also the general's line until then)
    '知己知彼，百战不殆。先学兵法，再找教头练兵器，学成之后才能上阵。',
    # 4 the drill master (also the general's line until flag 5)
    '上阵杀敌，兵器要装备在身上才管用。打开菜单把兵器装上，再来演练一番。',
    # 5 the drill master, weapon worn
    '不错，有模有样了！回去向主将复命吧。',
    # 6 the general: the first mission
    '听说河内城混进了奸细。你们去城里查探一番，千万别打草惊蛇。',
    # 7 entering the town
    '这里就是河内城。城里人来人往，留心有没有可疑的人。',
    # 8 the square: the spy runs
    '那人神色慌张，一见你们就逃出城去了，看方向是往安林西边去了。快追！',
    # 9 安林西: the spy cornered
    '被你们追到这里来了……看来只好拼了！',
    # 10 the spy beaten (also the adviser's line from flag 3)
    '兵贵神速。事情办完了，就赶快回去复命。',
    # 11 back in the town square
    '奸细已除，河内城总算太平了，多谢各位！快回军营报捷吧。',
    # 12 entering the camp
    '奸细招供说，残兵就藏在鬼雾洞里。盟主召见，快去主营！',
    # 13 entering the tent (also the drill master's line while no weapon is worn)
    '刀枪无眼。出战之前先把兵器装备好，准备妥当再出发！',
    # 14 鬼雾洞三层
    '洞里阴风阵阵……前面有人！是残兵！',
    # 15 the cave's guards beaten
    '打退了洞里的残兵。那边好像还有人，过去看看。',
    # 16 the scout (also the drill master's line after flag 5)
    '好身手！有这本事，可以独当一面了。听说玉安岭有残兵出没，要多加小心。',
    # 17 玉安岭: the torches
    '路边点着两排火把……要是能把敌人引到这里，就好对付了。',
    # 18 玉安岭: the pursuer
    '有人追来了！是残兵！快把他引到山下的火把那里去！',
    # 19 caught by the pursuer
    '被追上了！快想办法甩掉他！',
    # 20 the pursuer at the torches
    '追兵中计了！就在这里和他决一死战！',
    # 21 the pursuer beaten
    '追兵被打退了。先锋就在附近，去和他会合吧。',
    # 22 the vanguard
    '多亏你们引开了追兵。这里交给我，你们快回主营向盟主复命！',
    # 23 entering the tent: the second part
    '残兵的老巢在冀州一带。你们穿过银松林到冀州去，先到倚其村打听消息。',
    # 24 the village head
    '残兵常来村里抢粮，大家苦不堪言。村里的猎户常在山里走动，去问问他吧。',
    # 25 the hunter
    '我在荆棘谷北边见过一伙残兵，你们去看看吧。',
    # 26 荆棘谷北
    '又是你们！今天别想活着离开！',
    # 27 荆棘谷北 won (also the town guards' line after flag 8)
    '残兵的人果然来过这里，事情不简单，得赶紧让大家知道。',
    # 28 the hunter
    '原来如此！残兵的老巢一定在赤脊洞，他们的头目就在洞底。',
    # 29 赤脊洞洞底 (also the general's line during flags 16-21)
    '残兵手段狠毒，被他们盯上的人没有一个逃得掉，千万小心！',
    # 30 the chief beaten
    '残兵头目被打败了！回倚其村告诉村长吧。',
    # 31 the village head
    '太好了，村子终于太平了！听说残兵首领逃去了洛阳，从村西的小路就能到洛阳。',
    # 32 entering 洛阳城 from the village
    '洛阳城里到处是火。残兵首领就躲在城中。',
    # 33 洛阳城, the fire (also the town old man's line after flag 11)
    '董卓一把火烧了洛阳城，百姓都逃光了，只剩下残兵在这里作乱。',
    # 34 the leader beaten
    '残兵首领终于被打败了！快回主营向盟主报捷。',
    # 35 the ending, in the tent
    '你们铲除了残兵，立下大功。关东军上下齐心，天下太平指日可待！',
    # 36 weapon shop, 37 goods shop, 38 inn (exact)
    '我这里的兵器和防具应有尽有，请客官慢慢挑选。',
    '人在战场飘，疗药不可少，多备些补给品在身上，以防万一。',
    '客官累了吧？休息一晚上再赶路吧？',
    # 39 on: people
    '关东诸军同心协力，定能讨平董卓。',          # 39 盟主
    '军令如山，不得有误！',                      # 40 主将
    '前面就是主营，盟主就在里面。',              # 41 哨兵
    '吃饱了才有力气打仗，营里的饭管够！',        # 42 伙夫
    '听说董卓手下有员猛将，谁也打不过他。',      # 43 士兵
    '什么时候才能打进洛阳，早日回家啊。',        # 44 士兵
    '打仗要冲在最前面，这才叫先锋！',            # 45 先锋
    '行军打仗，粮草最要紧。',                    # 46 校尉
    '河内城虽小，百姓倒也安居乐业。',            # 47 太守
    '出了南门，就能去司隶各地。',                # 48 百姓
    '年纪大了，走不动了。年轻人，要多保重啊。',  # 49 老人
    '城里的旅店又干净又便宜。',                  # 50 妇人
    '我们是太守府的守卫，有事去找太守吧。',      # 51 守卫
    '看什么看？没事别来烦我！',                  # 52 可疑的人, 奸细
    '我长大了也要当大将军！',                    # 53 小孩
    '林子里野兽多，天黑了可别乱走。',            # 54 樵夫
    '哼，被残兵盯上的人，一个也跑不掉！',        # 55 残兵
    '这两排火把是我布下的，专等敌人上钩。',      # 56 先锋 on 玉安岭
    '洛阳被烧成这样，我们连家都没有了。',        # 57 难民
    '城里还藏着残兵，千万小心。',                # 58 老兵
    '只盼早日赶走残兵，让大家过上太平日子。',    # 59 村长
    '山里野兽多，残兵更可怕，出门要当心。',      # 60 猎户
    '出了村子往北走，就是荆棘谷。',              # 61 村民
    '大哥哥，你们是来打坏人的吗？',              # 62 小孩
    '汪汪！',                                    # 63 小狗
    '能走到这里，算你们有本事。',                # 64 残兵头目
    '用兵之道，贵在出其不意。',                  # 65 军师
    '刀要快，手要稳，心要静。',                  # 66 教头
]
assert PAGES[36] == '我这里的兵器和防具应有尽有，请客官慢慢挑选。'
assert PAGES[37] == '人在战场飘，疗药不可少，多备些补给品在身上，以防万一。'
assert PAGES[38] == '客官累了吧？休息一晚上再赶路吧？'


# ---------------------------------------------------------------------------------------------
# Writers
# ---------------------------------------------------------------------------------------------
def png(rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * 16 for _ in range(16))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def write_image_package(path):
    """'A', count, names (length byte + UTF-8), start/end offsets from the end of the table, PNGs."""
    names = [t[1].encode('utf-8') for t in TILES]
    datas = [png(t[3]) for t in TILES]
    out = struct.pack('>HH', 0x41, len(names))
    for n in names:
        out += struct.pack('>B', len(n)) + n
    pos = 0
    table = b''
    for d in datas:
        table += struct.pack('>HH', pos, pos + len(d))
        pos += len(d)
    assert pos <= 0xFFFF
    with open(path, 'wb') as f:
        f.write(out + table + b''.join(datas))


def write_map(m, path):
    """w, h (unsigned bytes), tile w, h, tiles column-major, label count, labels (len, text, id)."""
    used = []
    for c in range(m.w):
        for r in range(m.h):
            if m.grid[r][c] not in used:
                used.append(m.grid[r][c])
    used.sort(key=lambda ch: [t[0] for t in TILES].index(ch))
    index = {ch: i for i, ch in enumerate(used)}
    out = struct.pack('>BBbb', m.w, m.h, 16, 16)
    out += bytes(index[m.grid[r][c]] for c in range(m.w) for r in range(m.h))
    out += struct.pack('>h', len(used))
    for ch in used:
        name = TILE[ch][1].encode('ascii')
        out += struct.pack('>B', len(name)) + name + struct.pack('>H', TILE[ch][2])
    with open(path, 'wb') as f:
        f.write(out)


def write_dialog(path):
    out = struct.pack('>h', len(PAGES))
    for p in PAGES:
        b = p.encode('utf-8')
        out += struct.pack('>h', len(b)) + b
    with open(path, 'wb') as f:
        f.write(out)


def main():
    os.makedirs(os.path.join(RES, 'map'), exist_ok=True)
    for m in MAPS.values():
        write_map(m, os.path.join(RES, 'map', m.file + '.dat'))
    write_image_package(os.path.join(RES, 'imgMapPackage.dat'))
    write_dialog(os.path.join(RES, 'dialog.dat'))
    print('%d maps, %d tile kinds, %d pages written' % (len(MAPS), len(TILES), len(PAGES)))


if __name__ == '__main__':
    main()
