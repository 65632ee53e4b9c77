#!/usr/bin/env python3
"""Writes the game's map data and checks it.

Outputs (paths relative to the repository root):
  src/main/resources/map/m1.dat, m1_1.dat .. m1_11.dat, m2.dat, m2_1.dat .. m2_11.dat
  src/main/resources/imgMapPackage.dat   the flat-colour tile images
  src/main/resources/dialog.dat          the text pages
  target/maps/world_tables.java          people, names, exits and start point, as Game.java holds them
  target/maps/maps_preview.txt           every map drawn in ASCII with its positions

Then it checks every map: each chest, object, person, story rectangle, exit and entry point is
inside the map, on the right kind of tile and reachable from the entry points, and no entry point
touches an exit. Exit status 1 if a check fails.

Standard library only. Run: python3 tools/maps.py
"""
import os
import re
import struct
import sys
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src', 'main', 'java')
RES = os.path.join(ROOT, 'src', 'main', 'resources')
OUT_TMP = os.path.join(ROOT, 'target', 'maps')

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


def passable(ch):
    return TILE[ch][2] & 0x8000 != 0


# ---------------------------------------------------------------------------------------------
# Map building helpers. Coordinates in the drawings are tile columns and rows (16 pixels each);
# everything else is in pixels.
# ---------------------------------------------------------------------------------------------
SIDE_DIR = {'S': 0, 'N': 1, 'W': 3, 'E': 2}  # arrival facing: away from the gap


class Map:
    def __init__(self, mid, file, name, w, h, floor, wall):
        self.id, self.file, self.name, self.w, self.h = mid, file, name, w, h
        self.floor = floor
        self.grid = [[floor] * w for _ in range(h)]
        self.fill(wall, 0, 0, w - 1, 0)
        self.fill(wall, 0, h - 1, w - 1, h - 1)
        self.fill(wall, 0, 0, 0, h - 1)
        self.fill(wall, w - 1, 0, w - 1, h - 1)
        self.gaps = {}     # name -> (exit rect (x, y_bottom, w, h), arrival (x, y, dir))
        self.exits = []    # filled from LINKS
        self.entries = []  # arrival points used by other maps' exits (and the start point)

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

    def gap(self, side, start, name, at=None, width=3):
        """An exit through the outer wall, `width` tiles wide starting at column (N, S) or row
        (W, E) `start`. The gap and 3 tiles inward are floor. The exit rectangle covers the gap's
        outermost tile row; the arrival point lies 16 pixels inside it, facing away from it."""
        f = self.floor
        if side == 'S':
            at = self.h - 1 if at is None else at
            self.fill(f, start, at - 3, start + width - 1, at)
            rect = (start * 16, (at + 1) * 16, width * 16, 16)
            arrive = (start * 16 + (width * 16 - 16) // 2, (at - 1) * 16, 0)
        elif side == 'N':
            at = 0 if at is None else at
            self.fill(f, start, at, start + width - 1, at + 3)
            rect = (start * 16, (at + 1) * 16, width * 16, 16)
            arrive = (start * 16 + (width * 16 - 16) // 2, (at + 2) * 16 + 8, 1)
        elif side == 'W':
            at = 0 if at is None else at
            self.fill(f, at, start, at + 3, start + width - 1)
            rect = (at * 16, (start + width) * 16, 16, width * 16)
            arrive = ((at + 2) * 16, (start + width // 2) * 16 + 12, 3)
        else:  # 'E'
            at = self.w - 1 if at is None else at
            self.fill(f, at - 3, start, at, start + width - 1)
            rect = (at * 16, (start + width) * 16, 16, width * 16)
            arrive = ((at - 2) * 16, (start + width // 2) * 16 + 12, 2)
        self.gaps[name] = (rect, arrive)

    def marker(self, index, name):
        """A place marker on a world map (MapView object index): the exit is its 32x32 box."""
        x, y = OBJECTS[self.id][index][0], OBJECTS[self.id][index][1]
        self.gaps[name] = ((x, y, 32, 32), None)  # arrival chosen by find_arrival


MAPS = {}


def new_map(*args):
    m = Map(*args)
    MAPS[m.id] = m
    return m


# ---------------------------------------------------------------------------------------------
# Positions the code names: chests (GameData.positions) and map objects (MapView.loadMap) are
# read from the Java source so they can't drift; story rectangles (TriggerFlags) are copied here
# and checked against the source.
# ---------------------------------------------------------------------------------------------
def read_chests():
    src = open(os.path.join(SRC, 'GameData.java'), encoding='utf-8').read()
    body = re.search(r'positions\s*=\s*\{(.*?)\};', src, re.S).group(1)
    entries, depth, cur = [], 0, ''
    for ch in body:
        if ch == '{':
            depth += 1
        elif ch == '}':
            depth -= 1
        if ch == ',' and depth == 0:
            entries.append(cur)
            cur = ''
        else:
            cur += ch
    if cur.strip():
        entries.append(cur)
    rows = [[tuple(int(v) for v in t) for t in
             re.findall(r'\{\s*(-?\d+)\s*,\s*(-?\d+)\s*,\s*(-?\d+)\s*\}', e)] for e in entries]
    assert len(rows) == 24, len(rows)
    return rows


def read_objects():
    src = open(os.path.join(SRC, 'MapView.java'), encoding='utf-8').read()
    body = src[src.index('public void loadMap'):src.index('public void clearScreen')]
    objs = {}
    for c in re.finditer(r'case (\d+):(.*?)break;', body, re.S):
        rows = re.findall(r'\{(-?\d+), (-?\d+), (\d+), (\d+), (\d+), (\d+)\}', c.group(2))
        objs[int(c.group(1))] = [tuple(int(v) for v in r) for r in rows]
    assert len(objs) == 24
    return objs


CHESTS = read_chests()
OBJECTS = read_objects()

# TriggerFlags rectangles {x, y_bottom, w, h} per stage (map id).
STORY_RECTS = {
    2: [(304, 384, 64, 16, 'flags 8 and 11')],
    6: [(32, 112, 48, 16, 'flag 9')],
    9: [(288, 480, 32, 16, 'flag 14')],
    10: [(128, 608, 16, 16, 'flag 17'), (592, 272, 64, 16, 'flag 18'),
         (112, 592, 48, 16, 'flag 20 (the pursuer)')],
    11: [(416, 368, 32, 16, 'flag 33')],
    18: [(144, 192, 64, 16, 'flag 26')],
    23: [(128, 256, 16, 16, 'flag 29')],
}

# Story spots that can't be walked round: what lies behind them, seen from the entry points
# arriving from a given map (map -> (coming from, rect index in STORY_RECTS, chest indexes,
# people rows, exit targets)).
GATED = {
    6: (5, 0, [4, 5, 6, 7], [], []),
    9: (8, 0, [0, 1, 3, 5, 6, 7, 8], [0], []),
    18: (17, 0, [3, 4, 5, 6], [0], [19]),
    23: (22, 0, [0, 1, 2, 3], [0], []),
}

# Blocking boxes of object kinds (MapView.findObjectAt): kind -> (w, h), box (x, y-h)..(x+w, y).
OBJ_BOX = {1: (32, 16), 3: (48, 16), 4: (16, 32), 5: (22, 34), 6: (96, 32), 22: (32, 32)}

# ---------------------------------------------------------------------------------------------
# The maps. Chars: g grass, f floor, p path, s sand, c cave floor (walkable);
#                  W wall, T tree, R rock, w water (blocked).
# ---------------------------------------------------------------------------------------------

# ---- 0 关东主营 (m1_1): the tent. Drawn under a black overlay with the tent picture at
# (48,77)-(192,243), so the room is cols 4-10, rows 6-13 and the way out is row 14.
m = new_map(0, 'm1_1', '关东主营', 15, 20, 'f', 'W')
m.fill('W', 0, 0, 14, 19)
m.fill('f', 4, 6, 10, 13)
m.gap('S', 6, 'camp', at=14)

# ---- 1 关东军营 (m1_2): the camp. North gate to the tent, south gate to 司隶.
m = new_map(1, 'm1_2', '关东军营', 30, 24, 'f', 'W')
m.draw("""
p 13  1 15  5   # road from the tent gate to the flag
p 13  8 15 22   # road from the flag to the south gate
p  3 17 26 18   # cross road
T  1 20  3 22   # trees in the corners
T 26 20 28 22
T 27  1 28  3
w 21  8 22  9   # water trough
""")
m.gap('N', 13, 'tent')
m.gap('S', 13, 'sili')

# ---- 2 河内城 (m1_3): the town. Gate in the south wall; the inn north-west, the weapon and the
# goods shop in the middle, the prefect's houses north of the square.
m = new_map(2, 'm1_3', '河内城', 40, 48, 'g', 'W')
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
m.gap('S', 19, 'sili')

# ---- 3 司隶 (m1): world map of the first part. Markers: 0 camp, 1 鬼雾洞, 2 河内城, 3 安林东,
# 4 洛阳城, 5 银松林南, 6 玉安岭.
m = new_map(3, 'm1', '司隶', 34, 48, 'g', 'R')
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
m.marker(0, 'camp')
m.marker(1, 'cave')
m.marker(2, 'town')
m.marker(3, 'anlin')
m.marker(4, 'luoyang')
m.marker(5, 'yinsong')
m.marker(6, 'yuan')
m.fill('g', 12, 1, 13, 1)  # ground under the two markers that sit on the top edge
m.fill('g', 29, 1, 30, 1)

# ---- 4 安林东 (m1_4): forest. South to 司隶, west to 安林中.
m = new_map(4, 'm1_4', '安林东', 24, 30, 'g', 'T')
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
m.gap('S', 10, 'sili')
m.gap('W', 12, 'an2')

# ---- 5 安林中 (m1_5): forest. East to 安林东, west to 安林西.
m = new_map(5, 'm1_5', '安林中', 30, 36, 'g', 'T')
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
m.gap('E', 14, 'an1')
m.gap('W', 20, 'an3')

# ---- 6 安林西 (m1_6): forest, dead end. A nook with four chests in the north-west corner
# (the flag 9 spot is its doorway). East to 安林中.
m = new_map(6, 'm1_6', '安林西', 28, 30, 'g', 'T')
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
m.gap('E', 14, 'an2')

# ---- 7 鬼雾洞一层 (m1_7): cave. South to 司隶, north to the second floor.
m = new_map(7, 'm1_7', '鬼雾洞一层', 26, 30, 'c', 'R')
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
m.gap('S', 11, 'sili')
m.gap('N', 4, 'cave2')

# ---- 8 鬼雾洞二层 (m1_8): cave. South to the first floor, north to the third.
m = new_map(8, 'm1_8', '鬼雾洞二层', 34, 36, 'c', 'R')
m.fill('R', 0, 0, 33, 35)
m.draw("""
c  1 26  9 34   # south-west hall
c  9 28 14 30   # corridor east
c 13 24 27 33   # south hall
c 22 14 24 24   # corridor north
c 14  9 32 22   # middle hall
c 24  1 32  9   # north hall
""")
m.gap('S', 3, 'cave1')
m.gap('N', 28, 'cave3')

# ---- 9 鬼雾洞三层 (m1_9): cave, dead end. The shrine with four chests; its only way in from
# the south is the corridor whose end is the flag 14 spot. South to the second floor.
m = new_map(9, 'm1_9', '鬼雾洞三层', 40, 46, 'c', 'R')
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
m.gap('S', 18, 'cave2')

# ---- 10 玉安岭 (m1_10): mountain, open slope. Torches line the path in the south-west (the
# pursuer's trap); south to 司隶.
m = new_map(10, 'm1_10', '玉安岭', 50, 44, 'g', 'T')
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
m.gap('S', 7, 'sili')

# ---- 11 洛阳城 (m1_11): the burnt capital. South to 司隶, north to 倚其村.
m = new_map(11, 'm1_11', '洛阳城', 42, 42, 'p', 'W')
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
m.gap('S', 19, 'sili')
m.gap('N', 19, 'village')

# ---- 12 银松林南 (m2_1): pine forest. South to 司隶, north to 银松林中.
m = new_map(12, 'm2_1', '银松林南', 36, 30, 'g', 'T')
m.draw("""
T 10  4 14  8
T 20 14 24 17
T  2 10  5 13
T 26 22 29 25
w 14 20 18 23
T 30  2 33  5
""")
m.gap('S', 4, 'sili')
m.gap('N', 29, 'ys2')

# ---- 13 银松林中 (m2_2): pine forest. South to 银松林南, north to 银松林北.
m = new_map(13, 'm2_2', '银松林中', 40, 32, 'g', 'T')
m.draw("""
T 12  5 16  9
T 22 12 26 16
T  3 12  6 16
T 30  4 34  7
w 17 20 22 23
T  6 26  9 29
T 32 17 35 20
""")
m.gap('S', 29, 'ys1')
m.gap('N', 5, 'ys3')

# ---- 14 银松林北 (m2_3): pine forest. South to 银松林中, north to 冀州.
m = new_map(14, 'm2_3', '银松林北', 36, 34, 'g', 'T')
m.draw("""
T  5  5  8  8
T 20  8 23 11
T  8 18 12 22
T 25 18 29 21
w 14 26 19 29
T 30 10 33 13
""")
m.gap('S', 16, 'ys2')
m.gap('N', 24, 'jizhou')

# ---- 15 冀州 (m2): world map of the second part. Markers: 0 倚其村, 1 荆棘谷南; south to
# 银松林北.
m = new_map(15, 'm2', '冀州', 24, 30, 'g', 'R')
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
m.marker(0, 'village')
m.marker(1, 'valley')
m.gap('S', 16, 'ys3')

# ---- 16 倚其村 (m2_4): the village. South to 冀州, west path to 洛阳城.
m = new_map(16, 'm2_4', '倚其村', 34, 30, 'g', 'W')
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
m.gap('S', 15, 'jizhou')
m.gap('W', 12, 'luoyang')

# ---- 17 荆棘谷南 (m2_5): thorny valley. South to 冀州, north to 荆棘谷北.
m = new_map(17, 'm2_5', '荆棘谷南', 30, 30, 's', 'R')
m.draw("""
T  5  6  8  9   # thorn bushes
T 16  8 19 11
T 22 16 25 19
T  3 17  6 20
R 10 24 12 27
R 24  3 27  5
""")
m.gap('S', 13, 'jizhou')
m.gap('N', 8, 'jj2')

# ---- 18 荆棘谷北 (m2_6): thorny valley. A hedge of thorns across row 11 leaves one pass, the
# flag 26 spot. South to 荆棘谷南, north into 赤脊洞.
m = new_map(18, 'm2_6', '荆棘谷北', 24, 34, 's', 'R')
m.draw("""
T  1 11  8 11   # the hedge; the pass is cols 9-12
T 13 11 22 11
T  2 14  5 17
T 14 19 17 22
T  7 26  9 29
R 16  8 18  9
T 20 22 22 24
""")
m.gap('S', 10, 'jj1')
m.gap('N', 18, 'cj1')

# ---- 19 赤脊洞一层 (m2_7): cave. South to 荆棘谷北, north to the second floor.
m = new_map(19, 'm2_7', '赤脊洞一层', 20, 24, 'c', 'R')
m.fill('R', 0, 0, 19, 23)
m.draw("""
c  6 14 12 22   # entrance hall
c  8  9 10 14   # corridor
c  2  2 17  9   # upper hall
""")
m.gap('S', 8, 'jj2')
m.gap('N', 14, 'cj2')

# ---- 20 赤脊洞二层 (m2_8): cave.
m = new_map(20, 'm2_8', '赤脊洞二层', 20, 24, 'c', 'R')
m.fill('R', 0, 0, 19, 23)
m.draw("""
c  1 14  8 22   # south-west hall
c  8 16 13 18   # corridor
c 11 10 18 20   # east hall
c  1  1 15  7   # north hall
c 11  7 13 10
""")
m.gap('S', 3, 'cj1')
m.gap('N', 8, 'cj3')

# ---- 21 赤脊洞三层 (m2_9): cave.
m = new_map(21, 'm2_9', '赤脊洞三层', 30, 22, 'c', 'R')
m.fill('R', 0, 0, 29, 21)
m.draw("""
c  1 10 10 20   # west hall
c 10 14 13 16
c 11  7 19 18   # middle hall
c 19  9 22 11
c 22  3 28 16   # east hall
""")
m.gap('S', 13, 'cj2')
m.gap('N', 24, 'cj4')

# ---- 22 赤脊洞中天 (m2_10): cave. Four chests round a single blocked cell.
m = new_map(22, 'm2_10', '赤脊洞中天', 18, 24, 'c', 'R')
m.fill('R', 0, 0, 17, 23)
m.draw("""
c  2  5 15 18   # hall
c  7 18  9 22
c 12  1 14  5
""")
m.gap('S', 7, 'cj3')
m.gap('N', 12, 'cj5')

# ---- 23 赤脊洞洞底 (m2_11): cave bottom, dead end. The chief stands between the chests; the
# corridor up to him passes the flag 29 spot.
m = new_map(23, 'm2_11', '赤脊洞洞底', 18, 24, 'c', 'R')
m.fill('R', 0, 0, 17, 23)
m.draw("""
c  3  4 14 13   # hall
c  7 14  9 22   # corridor, row 15 is the flag 29 spot
""")
m.gap('S', 7, 'cj4')

# ---------------------------------------------------------------------------------------------
# Exits: pairs of (map, gap or marker). Each side's exit leads to the other side's arrival point.
# ---------------------------------------------------------------------------------------------
LINKS = [
    (0, 'camp', 1, 'tent'),
    (1, 'sili', 3, 'camp'),
    (2, 'sili', 3, 'town'),
    (4, 'sili', 3, 'anlin'),
    (4, 'an2', 5, 'an1'),
    (5, 'an3', 6, 'an2'),
    (7, 'sili', 3, 'cave'),
    (7, 'cave2', 8, 'cave1'),
    (8, 'cave3', 9, 'cave2'),
    (10, 'sili', 3, 'yuan'),
    (11, 'sili', 3, 'luoyang'),
    (12, 'sili', 3, 'yinsong'),
    (12, 'ys2', 13, 'ys1'),
    (13, 'ys3', 14, 'ys2'),
    (14, 'jizhou', 15, 'ys3'),
    (15, 'village', 16, 'jizhou'),
    (15, 'valley', 17, 'jizhou'),
    (16, 'luoyang', 11, 'village'),
    (17, 'jj2', 18, 'jj1'),
    (18, 'cj1', 19, 'jj2'),
    (19, 'cj2', 20, 'cj1'),
    (20, 'cj3', 21, 'cj2'),
    (21, 'cj4', 22, 'cj3'),
    (22, 'cj5', 23, 'cj4'),
]

# New game: in the tent, facing down.
START = (0, 112, 168, 1)

# ---------------------------------------------------------------------------------------------
# People per map: (name, x, y, type, dir, message page, flag, command, randomTurns).
# type < 30: GameData.codeSequence (5 npc_song, 7 npc_chaijin, 9 npc_bing, 10 npc_hei, 11 npc_nan1,
# 12 npc_nv1, 13 npc_dog, 16 npc_han); type >= 30: GameData.paramIndices, fixed (30 npc_lvguan,
# 31 npc_daoju, 32 npc_wuqi, 34 npc_nv2, 35 npc_old, 36 npc_kid, 37 npc_wei1, 38 npc_wei2).
# dir 0 up, 1 down, 2 left, 3 right. Rows the story code touches keep their index.
# ---------------------------------------------------------------------------------------------
PEOPLE = {
    0: [
        ('盟主', 112, 120, 5, 1, 39, 0, 0, 0),
    ],
    1: [  # rows 0-2 rewritten by TriggerFlags for flags 2-6; rows 7, 8 hidden during flags 16-21
        ('主将', 232, 160, 7, 1, 40, 2, 2, 0),
        ('军师', 168, 160, 35, 1, 65, 0, 0, 0),
        ('教头', 344, 88, 16, 1, 66, 0, 0, 0),
        ('哨兵', 184, 40, 9, 1, 41, 0, 0, 0),
        ('伙夫', 104, 200, 11, 2, 42, 0, 0, 0),
        ('士兵', 160, 240, 9, 1, 43, 0, 0, 0),
        ('士兵', 320, 240, 9, 1, 44, 0, 0, 0),
        ('先锋', 296, 176, 37, 1, 45, 0, 0, 0),
        ('校尉', 336, 176, 38, 1, 46, 0, 0, 0),
    ],
    2: [  # row 0 flag column cleared and row 2 message set at flag 11; after flag 8 rows 7, 8
          # stand at (304,704) and (352,704) by the gate and row 9 is hidden
        ('太守', 296, 328, 5, 1, 47, 0, 0, 0),
        ('百姓', 160, 440, 11, 1, 48, 0, 0, 1),
        ('老人', 200, 632, 35, 3, 49, 0, 0, 0),
        ('兵器店老板', 272, 528, 32, 1, 36, 0, 0, 0),
        ('道具店老板', 400, 528, 31, 1, 37, 0, 0, 0),
        ('旅店老板', 96, 256, 30, 1, 38, 0, 0, 0),
        ('妇人', 480, 440, 12, 1, 50, 0, 0, 1),
        ('守卫', 264, 328, 37, 1, 51, 0, 0, 0),
        ('守卫', 328, 328, 38, 1, 51, 0, 0, 0),
        ('可疑的人', 400, 376, 10, 2, 52, 0, 0, 0),
        ('小孩', 456, 600, 36, 1, 53, 0, 0, 0),
    ],
    6: [  # row 1 hidden after flag 10
        ('樵夫', 240, 352, 11, 1, 54, 0, 0, 0),
        ('奸细', 96, 136, 10, 2, 52, 0, 0, 0),
    ],
    9: [
        ('斥候', 304, 360, 9, 1, 16, 16, 16, 0),
    ],
    10: [  # row 0 is the pursuer (moved by the code after flag 18, hidden after flag 21)
        ('残兵', 616, 216, 10, 1, 55, 0, 0, 0),
        ('先锋', 208, 568, 37, 2, 56, 22, 22, 0),
    ],
    11: [
        ('难民', 160, 232, 34, 1, 57, 0, 0, 0),
        ('老兵', 520, 600, 9, 2, 58, 0, 0, 0),
    ],
    16: [  # rows 0, 1 rewritten by TriggerFlags for flags 24-31
        ('村长', 272, 232, 35, 1, 59, 24, 24, 0),
        ('猎户', 128, 328, 16, 3, 60, 0, 0, 0),
        ('兵器店老板', 448, 256, 32, 1, 36, 0, 0, 0),
        ('道具店老板', 464, 400, 31, 1, 37, 0, 0, 0),
        ('旅店老板', 176, 64, 30, 1, 38, 0, 0, 0),
        ('村民', 352, 312, 12, 1, 61, 0, 0, 1),
        ('小孩', 360, 160, 36, 1, 62, 0, 0, 0),
        ('小狗', 200, 280, 13, 1, 63, 0, 0, 1),
    ],
    18: [  # hidden after flag 27
        ('残兵', 168, 160, 10, 1, 55, 0, 0, 0),
    ],
    23: [  # hidden after flag 30
        ('残兵头目', 128, 192, 16, 1, 64, 0, 0, 0),
    ],
}

# Positions TriggerFlags moves people to: (map, row, x, y) and rows it hides: (map, row).
MOVED = {2: ({7: (304, 704), 8: (352, 704)}, {9})}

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
# Linking exits and arrival points
# ---------------------------------------------------------------------------------------------
def touches(a, b):
    """Boxes (x0, y0, x1, y1); touching edges count."""
    return a[0] <= b[2] and b[0] <= a[2] and a[1] <= b[3] and b[1] <= a[3]


def overlaps(a, b):
    """Boxes (x0, y0, x1, y1); strict overlap."""
    return a[0] < b[2] and b[0] < a[2] and a[1] < b[3] and b[1] < a[3]


def rect_box(r):
    x, y, w, h = r[:4]
    return (x, y - h, x + w, y)


def foot(x, y):
    return (x, y - 8, x + 16, y)


def blockers(mid, state=None):
    """Blocking boxes of a map: chests, blocking objects, people who stand still."""
    out = []
    for (x, y, _) in CHESTS[mid]:
        out.append(((x, y - 16, x + 16, y), 'chest %d,%d' % (x, y)))
    for o in OBJECTS[mid]:
        if o[2] in OBJ_BOX:
            w, h = OBJ_BOX[o[2]]
            out.append(((o[0], o[1] - h, o[0] + w, o[1]), 'object kind %d at %d,%d' % (o[2], o[0], o[1])))
    for i, p in enumerate(people_at(mid, state)):
        if p is not None and p[8] == 0:
            out.append((foot(p[1], p[2]), 'person %d %s' % (i, p[0])))
    return out


def people_at(mid, state=None):
    """The people of a map, with TriggerFlags' moves applied when state == 'moved'."""
    rows = list(PEOPLE.get(mid, []))
    if state == 'moved' and mid in MOVED:
        moves, hidden = MOVED[mid]
        for i, (x, y) in moves.items():
            rows[i] = rows[i][:1] + (x, y) + rows[i][3:]
        for i in hidden:
            rows[i] = None
    return rows


def tile_at(m, px, py):
    c, r = px // 16, py // 16
    if 0 <= c < m.w and 0 <= r < m.h:
        return m.grid[r][c]
    return None


def box_tiles(m, box):
    """Tiles under a pixel box (x0, y0, x1, y1)."""
    out = []
    for r in range(box[1] // 16, (box[3] - 1) // 16 + 1):
        for c in range(box[0] // 16, (box[2] - 1) // 16 + 1):
            out.append(m.grid[r][c] if 0 <= c < m.w and 0 <= r < m.h else None)
    return out


def free(m, x, y, blocks):
    if x < 0 or y < 8 or x > m.w * 16 - 16 or y > m.h * 16:
        return False
    f = foot(x, y)
    for t in box_tiles(m, f):
        if t is None or not passable(t):
            return False
    for b, _ in blocks:
        if overlaps(f, b):
            return False
    return True


def find_arrival(m, rect):
    """Arrival beside a marker: below it, else above, left, right; free and touching no exit."""
    x, y = rect[0], rect[1]
    blocks = blockers(m.id)
    for (ax, ay, d) in ((x + 8, y + 24, 1), (x + 8, y - 40, 0), (x - 32, y - 4, 2), (x + 48, y - 4, 3)):
        if free(m, ax, ay, blocks) and not any(
                touches(foot(ax, ay), rect_box(g[0])) for g in m.gaps.values()):
            return (ax, ay, d)
    raise SystemExit('no arrival point beside marker %s on map %d' % (rect, m.id))


def link_all():
    for a, ga, b, gb in LINKS:
        for (src, gs, dst, gd) in ((a, ga, b, gb), (b, gb, a, ga)):
            ms, md = MAPS[src], MAPS[dst]
            rect = ms.gaps[gs][0]
            arrive = md.gaps[gd][1] or find_arrival(md, md.gaps[gd][0])
            ms.exits.append(rect + (dst,) + arrive)
            md.entries.append((arrive, 'from map %d' % src))
    MAPS[START[0]].entries.append((START[1:], 'new game start'))
    used = {(mid, g) for l in LINKS for mid, g in ((l[0], l[1]), (l[2], l[3]))}
    for m in MAPS.values():
        for g in m.gaps:
            assert (m.id, g) in used, 'gap %s on map %d has no link' % (g, m.id)


# ---------------------------------------------------------------------------------------------
# Self-check
# ---------------------------------------------------------------------------------------------
def flood(m, starts, blocks):
    seen = set()
    stack = [(x, y) for (x, y) in starts]
    for s in stack:
        seen.add(s)
    while stack:
        x, y = stack.pop()
        for nx, ny in ((x + 4, y), (x - 4, y), (x, y + 4), (x, y - 4)):
            if (nx, ny) not in seen and free(m, nx, ny, blocks):
                seen.add((nx, ny))
                stack.append((nx, ny))
    return seen


def can_face(reach, box):
    """Some reachable footprint lies right beside the box (within 4 pixels) and faces it."""
    for (x, y) in reach:
        f = foot(x, y)
        xo = min(f[2], box[2]) - max(f[0], box[0])
        yo = min(f[3], box[3]) - max(f[1], box[1])
        if xo >= 8 and (0 <= f[1] - box[3] <= 4 or 0 <= box[1] - f[3] <= 4):
            return True
        if yo >= 4 and (0 <= f[0] - box[2] <= 4 or 0 <= box[0] - f[2] <= 4):
            return True
    return False


def can_touch(reach, box):
    return any(touches(foot(x, y), box) for (x, y) in reach)


def object_floor_box(o):
    """Tiles an object stands on: its blocking box, or for the others the tile under its anchor."""
    x, y, kind = o[0], o[1], o[2]
    if kind in OBJ_BOX:
        w, h = OBJ_BOX[kind]
        return (x, y - h, x + w, y)
    return (x, y - 1, x + 1, y)


def check():
    errors = []
    report = []

    def err(mid, msg):
        errors.append('map %2d: %s' % (mid, msg))

    for mid in range(24):
        m = MAPS[mid]
        if m.w < 15 or m.h < 20:
            err(mid, 'smaller than 15x20')
        # the outer ring is blocked except the gaps
        gap_boxes = [rect_box(g[0]) for g in m.gaps.values()]
        for r in range(m.h):
            for c in range(m.w):
                if (r in (0, m.h - 1) or c in (0, m.w - 1)) and passable(m.grid[r][c]):
                    tb = (c * 16, r * 16, c * 16 + 16, r * 16 + 16)
                    if not any(overlaps(tb, g) for g in gap_boxes):
                        err(mid, 'open edge tile at col %d row %d' % (c, r))

        states = [None] + (['moved'] if mid in MOVED else [])
        for state in states:
            tag = ' (after TriggerFlags moves)' if state else ''
            blocks = blockers(mid, state)
            starts = []
            for (e, why) in m.entries:
                x, y = e[0], e[1]
                if not free(m, x, y, blocks):
                    err(mid, 'entry %s (%s) not on free floor%s' % (e, why, tag))
                for ex in m.exits:
                    if touches(foot(x, y), rect_box(ex)):
                        err(mid, 'entry %s (%s) touches exit %s' % (e, why, ex[:4]))
                for rr in STORY_RECTS.get(mid, []):
                    if touches(foot(x, y), rect_box(rr)):
                        err(mid, 'entry %s (%s) touches story rect %s' % (e, why, rr[4]))
                starts.append((x, y))
            reach = flood(m, starts, blocks)
            for (x, y) in starts:
                if len(flood(m, [(x, y)], blocks)) != len(reach):
                    err(mid, 'entry %d,%d is cut off from the other entries%s' % (x, y, tag))
            for (x, y, _) in CHESTS[mid]:
                box = (x, y - 16, x + 16, y)
                if any(t is None or not passable(t) for t in box_tiles(m, box)):
                    err(mid, 'chest %d,%d not on floor' % (x, y))
                if not can_face(reach, box):
                    err(mid, 'chest %d,%d cannot be reached and faced%s' % (x, y, tag))
            for o in OBJECTS[mid]:
                if any(t is None or not passable(t) for t in box_tiles(m, object_floor_box(o))):
                    err(mid, 'object %s not on floor' % (o[:3],))
            for i, p in enumerate(people_at(mid, state)):
                if p is None:
                    continue
                f = foot(p[1], p[2])
                others = [b for b in blockers(mid, state) if b[1] != 'person %d %s' % (i, p[0])]
                if any(t is None or not passable(t) for t in box_tiles(m, f)):
                    err(mid, 'person %d %s not on floor%s' % (i, p[0], tag))
                if any(overlaps(f, b) for b, _ in others):
                    err(mid, 'person %d %s overlaps something%s' % (i, p[0], tag))
                if any(touches(f, rect_box(ex)) for ex in m.exits):
                    err(mid, 'person %d %s touches an exit' % (i, p[0]))
                if p[8]:  # wanderers stay clear of exits
                    near = (f[0] - 48, f[1] - 48, f[2] + 48, f[3] + 48)
                    if any(touches(near, rect_box(ex)) for ex in m.exits):
                        err(mid, 'wanderer %d %s within 48 pixels of an exit' % (i, p[0]))
                    if not free(m, p[1], p[2], others):
                        err(mid, 'wanderer %d %s not on free floor' % (i, p[0]))
                if not can_face(reach, f):
                    err(mid, 'person %d %s cannot be reached and faced%s' % (i, p[0], tag))
            for rr in STORY_RECTS.get(mid, []):
                if not can_touch(reach, rect_box(rr)):
                    err(mid, 'story rect %s (%s) unreachable%s' % (rr[:4], rr[4], tag))
            for ex in m.exits:
                if not can_touch(reach, rect_box(ex)):
                    err(mid, 'exit %s unreachable%s' % (ex[:4], tag))
            if state is None:
                report.append('map %2d %-6s %-4s %2dx%2d  reachable spots %5d, entries %d, exits %d, '
                              'chests %d, objects %d, people %d' % (
                                  mid, m.file, '', m.w, m.h, len(reach), len(m.entries), len(m.exits),
                                  len(CHESTS[mid]), len(OBJECTS[mid]), len(PEOPLE.get(mid, []))))

    # gated story spots: with the spot walled off, what lies behind it is out of reach
    for mid, (came, ri, chests, rows, targets) in GATED.items():
        m = MAPS[mid]
        spot = rect_box(STORY_RECTS[mid][ri])
        blocks = blockers(mid) + [((spot[0] - 16, spot[1] - 8, spot[2] + 16, spot[3] + 8), 'spot')]
        reach = flood(m, [e[0][:2] for e in m.entries if e[1] == 'from map %d' % came], blocks)
        behind_c = [i for i, (x, y, _) in enumerate(CHESTS[mid]) if not can_face(reach, (x, y - 16, x + 16, y))]
        behind_p = [i for i, p in enumerate(PEOPLE.get(mid, [])) if not can_face(reach, foot(p[1], p[2]))]
        behind_e = [ex[4] for ex in m.exits if not can_touch(reach, rect_box(ex))]
        if (behind_c, behind_p, behind_e) != (chests, rows, targets):
            err(mid, 'behind the %s spot: chests %s, people %s, exits %s; expected %s' % (
                STORY_RECTS[mid][ri][4], behind_c, behind_p, behind_e, (chests, rows, targets)))
        report.append('map %2d: coming from map %d, behind the %s spot lie chests %s, people rows %s, '
                      'exits to %s' % (mid, came, STORY_RECTS[mid][ri][4], behind_c, behind_p, behind_e))

    # exits come in pairs: A -> B lands next to B's exit back to A
    for m in MAPS.values():
        for ex in m.exits:
            back = [e for e in MAPS[ex[4]].exits if e[4] == m.id]
            if not back:
                err(m.id, 'exit to %d has no way back' % ex[4])
    # pages
    for mid, rows in PEOPLE.items():
        for p in rows:
            if not 0 <= p[5] < len(PAGES):
                err(mid, 'person %s: page %d missing' % (p[0], p[5]))
    # rows and sprites the story code touches exist
    for mid, need in ((1, 9), (2, 10), (6, 2), (10, 1), (16, 2), (18, 1), (23, 1)):
        if len(PEOPLE.get(mid, [])) < need:
            err(mid, 'needs at least %d people rows' % need)
    # the story rectangles are the ones in TriggerFlags
    tf = open(os.path.join(SRC, 'TriggerFlags.java'), encoding='utf-8').read().replace(' ', '')
    for mid, rects in STORY_RECTS.items():
        for r in rects:
            if '%d,%d,%d,%d' % r[:4] not in tf:
                err(mid, 'story rect %s not found in TriggerFlags.java' % (r[:4],))
    return errors, report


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


def write_tables(path):
    L = []
    L.append('\t// 各地图的人物 {x, y, 类型, 方向, 对话, 标志, 命令, 随机走动}，下标是地图编号')
    L.append('\tstatic final short[][][] peopleTables = {')
    for mid in range(24):
        rows = PEOPLE.get(mid, [])
        if not rows:
            L.append('\t\t{}, // %d %s' % (mid, MAPS[mid].name))
            continue
        L.append('\t\t{ // %d %s' % (mid, MAPS[mid].name))
        for p in rows:
            L.append('\t\t\t{%s},' % ', '.join(str(v) for v in p[1:]))
        L.append('\t\t},')
    L.append('\t};')
    L.append('')
    L.append('\t// 各地图人物的名字，与 peopleTables 的行一一对应')
    L.append('\tstatic final String[][] peopleNames = {')
    for mid in range(24):
        rows = PEOPLE.get(mid, [])
        L.append('\t\t{%s}, // %d' % (', '.join('"%s"' % p[0] for p in rows), mid))
    L.append('\t};')
    L.append('')
    L.append('\t// 各地图的出口 {x, 下边y, 宽, 高, 目标地图, 目标x, 目标y, 目标方向}')
    L.append('\tstatic final short[][][] exits = {')
    for mid in range(24):
        m = MAPS[mid]
        L.append('\t\t{ // %d %s' % (mid, m.name))
        for ex in m.exits:
            L.append('\t\t\t{%s}, // %s' % (', '.join(str(v) for v in ex), MAPS[ex[4]].name))
        L.append('\t\t},')
    L.append('\t};')
    L.append('')
    L.append('\t// 新游戏的起点 {地图, x, y, 方向}')
    L.append('\tstatic final short[] startPoint = {%s};' % ', '.join(str(v) for v in START))
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(L) + '\n')


def write_preview(path):
    """Each map in ASCII: tiles, then C chest, O object, o blocking box, P person, * wanderer,
    E exit, A arrival, ! story rect (one char per tile, last drawn wins)."""
    out = []
    for mid in range(24):
        m = MAPS[mid]
        g = [row[:] for row in m.grid]

        def mark(box, ch):
            for r in range(max(0, box[1] // 16), min(m.h - 1, (box[3] - 1) // 16) + 1):
                for c in range(max(0, box[0] // 16), min(m.w - 1, (box[2] - 1) // 16) + 1):
                    g[r][c] = ch
        for ex in m.exits:
            mark(rect_box(ex), 'E')
        for rr in STORY_RECTS.get(mid, []):
            mark(rect_box(rr), '!')
        for o in OBJECTS[mid]:
            if o[2] in OBJ_BOX:
                mark(object_floor_box(o), 'o')
            else:
                mark(object_floor_box(o), 'O')
        for (x, y, _) in CHESTS[mid]:
            mark((x, y - 16, x + 16, y), 'C')
        for p in PEOPLE.get(mid, []):
            mark(foot(p[1], p[2]), '*' if p[8] else 'P')
        for (e, _) in m.entries:
            mark(foot(e[0], e[1]), 'A')
        out.append('map %d %s (%s.dat) %dx%d' % (mid, m.name, m.file, m.w, m.h))
        out.append('    ' + ''.join(str(c // 10) if c % 10 == 0 else ' ' for c in range(m.w)))
        out.append('    ' + ''.join(str(c % 10) for c in range(m.w)))
        for r in range(m.h):
            out.append('%3d %s' % (r, ''.join(g[r])))
        out.append('')
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(out))


def main():
    link_all()
    os.makedirs(os.path.join(RES, 'map'), exist_ok=True)
    os.makedirs(OUT_TMP, exist_ok=True)
    for m in MAPS.values():
        write_map(m, os.path.join(RES, 'map', m.file + '.dat'))
    write_image_package(os.path.join(RES, 'imgMapPackage.dat'))
    write_dialog(os.path.join(RES, 'dialog.dat'))
    write_tables(os.path.join(OUT_TMP, 'world_tables.java'))
    write_preview(os.path.join(OUT_TMP, 'maps_preview.txt'))
    errors, report = check()
    print('\n'.join(report))
    print('%d maps, %d tile kinds, %d pages written; preview in %s' % (
        len(MAPS), len(TILES), len(PAGES), os.path.join(OUT_TMP, 'maps_preview.txt')))
    if errors:
        print('SELF-CHECK FAILED: %d problems' % len(errors))
        print('\n'.join(errors))
        sys.exit(1)
    print('self-check: all positions inside, on the right tiles, reachable; no entry touches an exit')


if __name__ == '__main__':
    main()
