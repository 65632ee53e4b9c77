#!/usr/bin/env python3
"""Write plain placeholder art and music for the game.

Run from the repository root:

    python3 tools/placeholders.py

It (re)writes
  src/main/resources/images/<name>.png   one per GameImages.imageNames entry
  src/main/resources/logo/<name>.png     the start-up images read by OrderClient.loadImages
  src/main/resources/{open,battle,sound1}.mid   the tunes SoundPlayer loads

Every image is a single opaque flat colour, large enough to cover every region
the code cuts from it, so figures and frames show up as coloured blocks.
Only the Python standard library is used.
"""

import os
import struct
import sys
import zlib

# ---------------------------------------------------------------------------
# Colours, chosen by kind so that a screen full of blocks is still readable.
# Pure black is avoided on purpose: GameImages.patchPngPalette can turn black
# palette entries white.
# ---------------------------------------------------------------------------
HERO_WALK = (0x30, 0x60, 0xD0)    # heroes on the map: blue
HERO_BATTLE = (0x50, 0x90, 0xF0)  # heroes in battle: light blue
ENEMY = [(0xD0, 0x40, 0x40), (0xB0, 0x20, 0x20), (0x80, 0x10, 0x20)]  # enemy variants 1..3: reds
ENEMY_BOSS = (0xC0, 0x20, 0x70)   # single-image enemies: red-purple
NPC_WALK = (0x30, 0xA0, 0x40)     # walking people: green
NPC_STILL = (0x70, 0xC8, 0x60)    # standing people / animals drawn whole: light green
MAP_OBJ = (0x8A, 0x6A, 0x3A)      # map furniture: brown
MAP_TILE = (0x5A, 0x7A, 0x3A)     # map tiles and grass: olive
FIRE = (0xF0, 0x80, 0x20)         # fire: orange
UI_GREY = (0x90, 0x90, 0x90)      # frames, corners, arrows: grey
UI_BROWN = (0x8B, 0x5A, 0x2B)     # menu boxes and dialog: brown
UI_LABEL = (0xD8, 0xB0, 0x70)     # word labels: tan
UI_ICON = (0xC0, 0xA0, 0x40)      # item / equipment icons: gold
DIGITS = (0xFF, 0xFF, 0xFF)       # number strips: white
EFFECT = (0xF0, 0xE0, 0x40)       # hit / status effects: yellow
BG_DARK = (0x18, 0x20, 0x30)      # full-screen backgrounds: dark
SKILL_FIRE = (0xFF, 0x60, 0x20)
SKILL_LAND = (0xA0, 0x70, 0x30)
SKILL_LIGHT = (0xFF, 0xF0, 0x80)
SKILL_WATER = (0x40, 0xC0, 0xFF)
LOGO = (0xE0, 0xE0, 0xE0)         # start-up images: light grey
LOGO_BG = (0x30, 0x30, 0x50)

# ---------------------------------------------------------------------------
# The one table: resource path (without .png) -> (width, height, colour).
# ---------------------------------------------------------------------------
IMAGES = {}


def add(names, width, height, colour, folder="images"):
    for name in names.split():
        key = folder + "/" + name
        assert key not in IMAGES, key
        IMAGES[key] = (width, height, colour)


# --- Walkers: Actor.initWithName/loadState cut a 3x3 grid (frame = w/3 x h/3)
# and Actor.stop draws frame2%3, frame2/3.  Ids from GameData.heroImageIds[0]
# (heroes 113, 110, 115, 112) and GameData.walkerImageIds (types 0..17).
# 72x96 gives 24x32 frames.
add("role_wusong role_likui role_wuyong role_linchong", 72, 96, HERO_WALK)
add("npc_song npc_chaijin npc_bing npc_hei npc_nan1 npc_nv1 npc_dog "
    "npc_chicken npc_zhouang npc_han npc_tong", 72, 96, NPC_WALK)

# --- Map people of types 30..47 (GameData.stillImageIds): Actor.stop draws the
# whole image centred on the 16-wide footprint.
add("npc_lvguan npc_daoju npc_wuqi npc_nan2 npc_nv2 npc_old npc_kid npc_wei1 "
    "npc_wei2 npc_wei3 npc_gu npc_sun npc_hu npc_ruan npc_shijin npc_yang "
    "npc_snake npc_laohu", 24, 32, NPC_STILL)

# --- Heroes in battle, GameData.heroImageIds[1] = {114, 111, 116} for hero
# type 0..2: Actor.drawFrame cuts Actor.loadFrameTables spriteRects[type].
# type 0: max x+w = 49+21 = 70, max y+h = 45+17 = 62
add("role_wusong2", 70, 62, HERO_BATTLE)
# type 1: max x+w = 54+16 = 70, max y+h = 44+11 = 55
add("role_likui2", 70, 55, HERO_BATTLE)
# type 2: max x+w = 37+16 = 53, max y+h = 51+7 = 58
add("role_wuyong2", 53, 58, HERO_BATTLE)

# --- Enemies: Actor.loadStats picks GameData.enemyImageIds[type] (+0..2 by level
# for types 0..12); Actor.drawStanding cuts GameData.enemyFrameRegions[type][0..2],
# a strip of three cells of one row height.  Size = (last x + w, row height).
ENEMY_STRIPS = [
    # (type, base name, strip width, strip height)
    (0, "emy_tiger", 102, 21),
    (1, "emy_snake", 92, 31),
    (2, "emy_wolf", 116, 37),
    (3, "emy_bing", 124, 34),
    (4, "emy_jiang", 121, 34),
    (5, "emy_xiaotou", 97, 33),
    (6, "emy_shanzei", 122, 30),
    (7, "emy_qiangdao", 115, 30),
    (8, "emy_tufei", 120, 33),
    (9, "emy_fashi", 94, 33),
    (10, "emy_fang", 117, 32),
    (11, "emy_liao", 109, 33),
    (12, "emy_song", 135, 34),
]
for _type, _base, _w, _h in ENEMY_STRIPS:
    for _v in range(3):
        add("%s%d" % (_base, _v + 1), _w, _h, ENEMY[_v])
# types 13..15 have one image each
add("emy_zhouang", 148, 33, ENEMY_BOSS)   # enemyFrameRegions[13]
add("emy_han", 143, 37, ENEMY_BOSS)       # enemyFrameRegions[14]
add("emy_tong", 112, 34, ENEMY_BOSS)      # enemyFrameRegions[15]

# --- Map objects, MapView.drawObjects.
add("fire", 56, 32, FIRE)          # 52: cells {0,0,28,32} and {28,0,28,32}
add("maptile", 128, 64, MAP_TILE)  # 67: kinds 14..21, 4x2 cells of 32x32
add("mark", 58, 17, UI_GREY)       # 68: {39,0,19,17} and 13x13 cells at x 0, 13, 26
add("top", 96, 32, MAP_OBJ)        # 135: {0,0,64,16} {0,16,64,16} {64,0,32,16}
add("box", 32, 16, MAP_OBJ)        # 4: MapView.drawItems, 16x16 cells at x 0 and 16
# drawn whole; sizes follow the hit boxes in MapView.findObjectAt
add("rack", 32, 16, MAP_OBJ)        # 108: kind 1, hit box 32x16
add("tower", 48, 16, MAP_OBJ)       # 136: kind 3, hit box 48x16
add("foodjar", 16, 32, MAP_OBJ)     # 56: kind 4, hit box 16x32
add("firebone", 22, 34, MAP_OBJ)    # 53: kind 5, hit box 22x34
add("flag", 96, 32, MAP_OBJ)        # 54: kind 6, hit box 96x32
add("grassbuttom", 32, 32, MAP_TILE)  # 58: kind 22, hit box 32x32 (fire drawn on top)
add("tenttop", 32, 32, MAP_OBJ)     # 134: kind 2, no hit box, drawn whole
# 62: kind 10 draws it mirrored at x-7 and plain at x+80, so two 87-wide halves meet
add("house1", 87, 64, MAP_OBJ)
add("gamebg_tent", 144, 166, MAP_OBJ)  # 57: MapView.drawWorld at 48,77 (centred)

# --- Battle / actor effects.
add("ring", 24, 21, EFFECT)        # 109: Actor.drawHitEffects rows of 24x7 at y 0, 7, 14
add("debuff", 96, 20, EFFECT)      # 7: Actor.drawDust 12x20 columns, t up to 8
add("buff", 96, 20, EFFECT)        # 5: same layout as debuff; GameCanvas compare arrows 3 x {10,11}
add("hiteft", 32, 32, EFFECT)
add("hiteft2", 48, 48, EFFECT)
add("addlifeeft", 32, 32, EFFECT)
add("miss", 24, 12, EFFECT)
add("fog", 16, 16, (0xB0, 0xB0, 0xC0))
add("skill_fire0 skill_fire1 skill_fire2", 64, 64, SKILL_FIRE)
add("skill_land0 skill_land1 skill_land2", 64, 64, SKILL_LAND)
add("skill_light0 skill_light1 skill_light2", 64, 64, SKILL_LIGHT)
add("skill_water0 skill_water1 skill_water2 skill_water3", 64, 64, SKILL_WATER)
add("waricon", 24, 24, UI_ICON)
add("cantalk", 12, 12, EFFECT)
add("tasksign", 12, 12, EFFECT)

# --- Numbers.
add("vaulenum", 64, 7, DIGITS)     # 137: GameData.wideGlyphRegions, last {60,0,4,5}
add("hpnum", 64, 8, DIGITS)        # 64: narrowGlyphRegions (to 45x8) and {60,0,4,5} in drawStatBars
add("num", 60, 8, DIGITS)

# --- Menus and UI.
add("battleui", 120, 64, UI_BROWN)   # 3: GameCanvas.drawDialogBox, at x and x+120, BOTTOM|LEFT
add("menuword", 47, 77, UI_LABEL)    # 72: paintTitle rows of 47x11 for animStep 0..6
add("menuarrow", 51, 13, UI_GREY)    # 69: GameCanvas.cursorFrames, last {40,1,11,11}
add("itemicon", 96, 32, UI_ICON)     # 65: GameCanvas.tileFrames 16x16 cells to {80,16}
add("equicon1", 80, 48, UI_ICON)     # 51: GameCanvas.spriteFrames 16x16 cells to {64,16},{48,32}
add("equicon", 80, 20, UI_ICON)      # 50: drawCharacterStatus 4 cells of 20x20
add("mainword", 100, 13, UI_LABEL)   # 66: drawCharacterStatus 4 cells of 25x13
add("rolevauleword", 39, 78, UI_LABEL)  # 118: GameData.tileRegions, to {26,52,13,13} / {0,65,13,13}
add("rolehead", 38, 66, HERO_WALK)   # 117: drawStatBars rows of 38x22, one per hero 0..2
add("midmenuheadbox", 23, 6, UI_GREY)  # 74: drawPlayerIcons {0,0,6,6} and {6,0,17,3}
add("midmenuarrow", 8, 6, UI_GREY)   # 73: drawDialogText {0,0,8,6}
add("menuback", 24, 12, UI_GREY)     # 70: drawPageArrows / drawStayInnConfirm two 12x12 cells
# drawn whole by paintTitle: two copies at w/2-57 and w/2 (mirrored) meet in the middle
add("menubox", 57, 28, UI_BROWN)     # 71
# drawn whole by paintTitle: at w/2-44 (mirrored) and w/2+27 around the 47-wide word
add("arrow", 17, 13, UI_GREY)        # 1

# --- Title and intro.
add("openimg", 240, 320, BG_DARK)    # 106: paintTitle / drawIntro at 0,0
add("openWord", 197, 228, (0x60, 0x50, 0x90))  # 142: drawUnitIcons regions, max {156,0,41,..} / {0,146,59,82}
add("openload", 202, 206, (0x90, 0x50, 0x60))  # 107: drawPortrait regions, max {166,0,36,199} / {82,0,41,206}
add("monternet", 120, 60, LOGO)      # 143: drawSplash, centred
add("sp", 120, 60, LOGO)             # 144: drawSplash, centred

# --- Battle backgrounds.
add("warbg_grass", 240, 320, (0x20, 0x38, 0x20))
add("warbg_hole", 240, 320, (0x30, 0x28, 0x20))
add("warbg_montine", 240, 320, (0x28, 0x28, 0x38))

# --- Not cut by the code yet.
add("back", 16, 16, UI_GREY)
add("hitpower", 16, 16, EFFECT)
add("house2", 16, 16, MAP_OBJ)
add("skill", 16, 16, UI_ICON)

# --- Start-up images, OrderClient.loadImages.
add("gameLogo", 160, 80, LOGO, "logo")    # drawStartup: centred on the screen
add("soundAsk", 240, 24, LOGO, "logo")    # drawStartup: BOTTOM|LEFT at 0,320
add("bg", 176, 200, LOGO_BG, "logo")      # drawCase: at 32,0 behind logos at x 67/120/172
add("logo0 logo1 logo2 logo3 logo4 logo5", 40, 40, LOGO, "logo")  # drawCase: centred at y 100
add("logo51 logo52", 40, 56, LOGO, "logo")  # drawCase: TOP|HCENTER at y 72/73
add("last", 240, 320, BG_DARK, "logo")    # showMoreGamesView: whole screen at 0,0


# ---------------------------------------------------------------------------
# PNG: 8-bit palette image with a single palette entry.  The PLTE chunk comes
# straight after IHDR (offset 33), which is what GameImages.patchPngPalette
# expects.  No tRNS chunk, so every pixel is opaque.
# ---------------------------------------------------------------------------
def png_chunk(kind, data):
    body = kind + data
    return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)


def flat_png(width, height, colour):
    assert 0 < width <= 4096 and 0 < height <= 4096
    assert colour != (0, 0, 0)
    ihdr = struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0)
    plte = bytes(colour)
    row = b"\x00" + b"\x00" * width          # filter type 0, palette index 0
    idat = zlib.compress(row * height, 9)
    return (b"\x89PNG\r\n\x1a\n" + png_chunk(b"IHDR", ihdr) + png_chunk(b"PLTE", plte)
            + png_chunk(b"IDAT", idat) + png_chunk(b"IEND", b""))


# ---------------------------------------------------------------------------
# MIDI: format 0, one track, 96 ticks per quarter note.
# ---------------------------------------------------------------------------
def vlq(value):
    out = [value & 0x7F]
    value >>= 7
    while value:
        out.append(0x80 | (value & 0x7F))
        value >>= 7
    return bytes(reversed(out))


def midi(tempo_bpm, program, notes):
    """notes: list of (midi note or None for a rest, length in ticks)."""
    track = bytearray()
    us_per_quarter = 60000000 // tempo_bpm
    track += b"\x00\xFF\x51\x03" + us_per_quarter.to_bytes(3, "big")
    track += b"\x00\xC0" + bytes([program])
    pending = 0
    for note, length in notes:
        if note is None:
            pending += length
            continue
        track += vlq(pending) + bytes([0x90, note, 0x60])
        track += vlq(length) + bytes([0x80, note, 0x40])
        pending = 0
    track += vlq(pending) + b"\xFF\x2F\x00"
    header = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
    return header + b"MTrk" + struct.pack(">I", len(track)) + bytes(track)


Q, E, H = 96, 48, 192  # quarter, eighth, half
TUNES = {
    # title: a slow rising and falling arpeggio on a piano
    "open.mid": midi(90, 0, [(60, Q), (64, Q), (67, Q), (72, H), (67, Q), (64, Q), (60, H), (None, Q)]),
    # battle: a quick minor figure on strings
    "battle.mid": midi(150, 48, [(57, E), (60, E), (64, E), (60, E), (57, E), (64, E), (69, Q),
                                 (67, E), (64, E), (62, E), (64, E), (57, H)]),
    # short jingle on a music box
    "sound1.mid": midi(120, 10, [(72, E), (76, E), (79, E), (84, Q), (None, E), (79, E), (84, H)]),
}


def main():
    root = os.getcwd()
    res = os.path.join(root, "src", "main", "resources")
    if not os.path.isdir(os.path.join(root, "src", "main", "java")):
        sys.exit("run this from the repository root")
    count = 0
    for key, (width, height, colour) in IMAGES.items():
        path = os.path.join(res, key + ".png")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(flat_png(width, height, colour))
        count += 1
    for name, data in TUNES.items():
        with open(os.path.join(res, name), "wb") as f:
            f.write(data)
        count += 1
    print("wrote %d files under %s" % (count, res))


if __name__ == "__main__":
    main()
