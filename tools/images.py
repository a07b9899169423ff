#!/usr/bin/env python3
"""Writes the blank UI art placeholders (<name>.rsp) and the silent music tracks (0.mid, 1.mid)
into src/main/resources (the jar root).

Each image is one flat colour: fully transparent for overlay pieces (frames, corners, icon strips,
arrows), a flat muted colour for full-screen backgrounds (logo, title frames, title logo, story
pictures), so the screens can be told apart. Images whose parts the code picks by state (menu
buttons and labels, soft keys, HUD digits and icons) are a list of flat rectangles instead, one
colour per part, so each state and each part can be seen. The size of each image is the
size the code cuts from it (line numbers are those of the first commit's sources).
Level tiles and unit sprites are not made here.

Usage: python3 tools/images.py   (from anywhere)
"""
import os
import struct
import sys
import zlib

REPO = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
sys.path.insert(0, os.path.join(REPO, '..', 'shared', 'tools'))
from mkres import png, rsp  # noqa: E402

OUT = os.path.join(REPO, 'src', 'main', 'resources')

CLEAR = (0, 0, 0, 0)


def dark(r, g, b):
    return (r, g, b, 255)


def dim(c):
    return (c[0] * 3 // 5, c[1] * 3 // 5, c[2] * 3 // 5, 255)


def rects_png(w, h, parts):
    """RGBA PNG, transparent but for the flat rectangles parts = [(x, y, w, h, rgba)], painted in order."""
    rows = [bytearray(4 * w) for _ in range(h)]
    for x, y, rw, rh, c in parts:
        for row in rows[y:y + rh]:
            row[4 * x:4 * (x + rw)] = bytes(c) * rw

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(b'\x00' + bytes(r) for r in rows), 9)) + chunk(b'IEND', b''))


# main-menu label rows, one hue per entry: dimmed when normal, full when highlighted
LABELS = [dark(220, 60, 60), dark(230, 140, 40), dark(70, 180, 70), dark(50, 180, 200), dark(80, 100, 230), dark(200, 70, 200)]
# HUD digits 0-9, 3x5 pixels each (row by row), drawn at double size in the 7x10 cells of n2
DIGITS = ['111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
          '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111']


# name: (width, height, rgba or [(x, y, w, h, rgba) rectangles], where the size comes from)
IMAGES = [
    # soft keys, loaded in the MainCanvas constructor (:211-215), drawn by drawSoftKeys (:2262-2330)
    ('cmd', 60, 22, [(0, 0, 60, 22, dark(120, 126, 140))],
     'drawSoftKeys :2272-2323 drawRegion(0,0,w,h); icons at top+h-19 / top+3 (16 px): h >= 19; flat bar'),
    ('cmdIcon', 64, 16, [(16 * i + 1, 1, 14, 14, c) for i, c in enumerate(
        [dark(70, 210, 90), dark(230, 70, 60), dark(80, 140, 240), dark(240, 210, 60)])],
     'drawSoftKeys 16x16 icons: x 0 mode 1 :2275 (left, green), 16 mode 2 :2283 (right, red), 32 mode 5 :2306 (blue), 48 mode 3 :2290 (yellow)'),
    # logo (-2): only Logo1; the loop stops at the first missing LogoN (:646-650)
    ('Logo1', 240, 320, dark(58, 58, 62), 'drawLogo :663 centred on 240x320'),
    # title (-5), main menu (-6)
    ('TITLE01', 240, 96, dark(52, 64, 88), 'drawTitleAnimation :866-880; prepareMenu :981 (h <= 310); menu rows start at y 97/124 (:1085)'),
    ('TITLE02', 160, 48, CLEAR, 'drawTitleAnimation :869/879 centred on TITLE01 (any size)'),
    ('TITLE03', 48, 16, CLEAR, 'drawTitleAnimation :880 right-bottom anchor (any size)'),
    ('line', 240, 4, CLEAR, 'drawTitleAnimation :846/870 (any size)'),
    ('menu', 86, 192, [(0, 16 * r, 86, 16, dim(LABELS[r % 6]) if r < 6 else LABELS[r % 6]) for r in range(12)],
     'drawMenu :1100-1118 clip 86x16, rows 16*(index+hasSave) normal (0-5, dim), +h/32 highlighted (6-11, full): 86 x 32*6'),
    ('menu_bg', 164, 85, [(0, 0, 164, 58, dark(66, 72, 86)), (0, 58, 164, 27, dark(240, 228, 180))],
     'drawMenu :1092-1116 clips 164x11 @47, 164x20 @27 (opening), 164x27 @0 (normal, slate) and @58 (selected, pale gold)'),
    # loaded at -4 (loadImageIds :691-708)
    ('item', 128, 128, CLEAR, 'Utils.drawItemIcon/drawStatusIcon :330-373 (code&7)*16,(code>>3)*16; ShopScreen :474/476 w/8,h/8; drawSoftKeys :2296 (80,112)'),
    ('baoshi', 64, 16, CLEAR, 'Utils.drawGemIcon :362-366 size = w/4, x = (id-107)*size'),
    ('levelup', 64, 16, CLEAR, 'FloatingEffect :72/140-158 (any size, 2-px rows)'),
    ('jiao1', 16, 16, CLEAR, 'Utils.drawCornerFrame :527-541 quarters (any size)'),
    ('jiao', 16, 16, CLEAR, 'Utils.drawCornerFrame/drawCornerBox :543-585 halves/quarters (any size) [guess]'),
    ('jiao2', 16, 16, CLEAR, 'Utils.drawCornerFrame/drawCornerBox :543-585 halves/quarters (any size) [guess]'),
    ('lj', 32, 16, [(0, 0, 32, 16, dark(240, 120, 40))], 'Engine.drawHud: the combo label beside the combo count'),
    ('word1', 127, 16, CLEAR, 'likely FloatingEffect arrowImageId :130-137: 16 high, x 0+62, 62+33, 95+32 [guess]'),
    ('n2', 70, 10, [(0, 0, 70, 10, dark(24, 24, 32))] + [(7 * d + 2 * (i % 3), 2 * (i // 3), 2, 2, dark(250, 240, 200))
                                                        for d in range(10) for i in range(15) if DIGITS[d][i] == '1'],
     'Engine.drawHud combo count via Utils.drawDigitImages :72 w/10 per digit: cell k (7x10) = digit k'),
    ('miniMap', 64, 64, [(0, 0, 64, 64, dark(200, 200, 210)), (1, 1, 62, 62, dark(40, 44, 56))],
     'Engine.drawHud: the mini map frame'),
    ('miniMapIcon', 16, 4, [(4 * i, 0, 4, 4, c) for i, c in enumerate(
        [dark(60, 220, 80), dark(230, 50, 50), dark(250, 220, 60), dark(80, 160, 255)])],
     'Engine.drawHud mini map marks, 4x4 cells: player, enemy, NPC, door/other'),
    ('ui0', 120, 40, CLEAR, 'Engine.drawHud: the frame behind the level and HP bar'),
    ('ui2', 120, 32, [(0, 0, 120, 32, dark(84, 88, 100))], 'Engine.drawHud: the right half of the top bar, behind the HP numbers and the money'),
    ('questlabel', 32, 16, dark(230, 200, 40), 'Engine.drawBackground: two 16x16 quest markers over an NPC, by Actor.questMark'),
    # GameData.iconNames[0..14] (loadImageIds :705-708)
    ('icon0', 88, 26, CLEAR, 'Utils.drawTitledPanel :90-91 drawRegion(0,0,w/2,26) with w = 176 (MainCanvas :123/1524, ShopScreen :79)'),
    ('icon1', 168, 8, CLEAR, 'Utils.drawFramePanel :107 x+(w-168)/2; ShopScreen :83 inset = (176-w)/2; height [guess]'),
    ('icon2', 114, 20, CLEAR, 'Utils.drawTabBackground :134-141 114 wide, list starts at top+20 (MainCanvas :1284/2056)'),
    ('icon3', 16, 16, CLEAR, 'not drawn by present code [guess]'),
    ('icon4', 16, 16, CLEAR, 'not drawn by present code [guess]'),
    ('icon5', 16, 16, CLEAR, 'drawSoftKeys :2327 clip 16x16; ShopScreen.4 :593 16 px'),
    ('icon6', 16, 16, CLEAR, 'not drawn by present code [guess]'),
    ('icon7', 16, 16, CLEAR, 'not drawn by present code [guess]'),
    ('icon8', 16, 16, CLEAR, 'drawListItem :2250 centred in rowHeight (>= 20): <= 20x20'),
    ('icon9', 16, 16, CLEAR, 'not drawn by present code [guess]'),
    ('icon10', 16, 16, CLEAR, 'drawListItem :2248, MenuScreen :658 (rowHeight-16)/2: 16x16'),
    ('icon11', 16, 16, CLEAR, 'drawListItem :2246, MenuScreen :656 (rowHeight-16)/2: 16x16'),
    ('icon12', 9, 9, CLEAR, 'Utils.drawFramePanel :105 at (x+4, y+h-9-4)'),
    ('icon13', 9, 9, CLEAR, 'Utils.drawFramePanel :106 right-top anchor at (x+w-4, y+h-9-4)'),
    ('icon14', 214, 26, [(0, 0, 120, 26, dark(70, 80, 104)), (120, 0, 94, 26, dark(170, 110, 30))],
     'ShopScreen :196-249 clip 120x26 at x 0 (entry, slate); selected: clip 94x26 at x 120-13+13 (x 120..213, amber), rows -1..25'),
    # GameData.sceneImageNames page 0: drawStoryScroll :1823-1849
    ('story0_0', 60, 8, CLEAR, 'drawStoryScroll :1833-1842 top strip tiled across 240 (w > 0)'),
    ('story0_1', 60, 8, CLEAR, 'drawStoryScroll :1843-1844 bottom strip tiled across 240'),
    ('story0_2', 240, 160, dark(62, 56, 50), 'drawStoryScroll :1840 main picture, x = (240-w)/2 - 50 + tick/2'),
    ('story0_3', 240, 160, dark(44, 40, 36), 'drawStoryScroll :1827-1838 background; its height is the picture band'),
    ('story0_4', 120, 40, CLEAR, 'drawStoryScroll :1839 overlay centred at y+45'),
    # page 1: drawStoryWheel :1852-1895 (h = 192 fixed)
    ('story1_0', 60, 8, CLEAR, 'drawStoryWheel :1862-1866 strip width only sets a count (w > 0)'),
    ('story1_1', 60, 8, CLEAR, 'not drawn on page 1 (any size)'),
    ('story1_2', 240, 192, dark(36, 48, 58), 'drawStoryWheel :1856/1867 main picture, band h = 192'),
    ('story1_3', 112, 16, CLEAR, 'drawStoryWheel :1869-1873/1891-1892 7-frame horizontal strip, frame = w/7'),
    ('story1_4', 240, 16, CLEAR, 'drawStoryWheel :1887 left-bottom anchor at i1+192'),
    ('story1_5', 24, 72, CLEAR, 'drawStoryWheel :1879-1880 3-frame vertical strip at (126, i1+93), frame = h/3'),
    # weapon images looked up by name in BoardState.loadWeaponImages :262-276 (findImage(name, -1) then ensureLoaded)
]

# title splash frames (8): 240x320, drawn at (0,0) by drawSplashImage :2147-2151; _9 is also the title/menu background (:903/946)
for _i in range(9):
    IMAGES.append(('TITLE240320_%d' % (_i + 1), 240, 320, dark(24 + 3 * _i, 30 + 3 * _i, 46 + 5 * _i),
                   'drawSplashImage :2150 / drawTitle :946 full screen'))


def midi():
    """Format 0, one track, 96 ticks per quarter: tempo 120 bpm, end of track after one silent bar."""
    track = (b'\x00\xff\x51\x03' + (500000).to_bytes(3, 'big')   # delta 0, set tempo 500000 us/quarter
             + b'\x83\x00\xff\x2f\x00')                          # delta 384 (one 4/4 bar), end of track
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def main():
    os.makedirs(OUT, exist_ok=True)
    names = set()
    for name, w, h, fill, _src in IMAGES:
        assert name not in names, name
        names.add(name)
        with open(os.path.join(OUT, name + '.rsp'), 'wb') as f:
            f.write(rsp(rects_png(w, h, fill) if isinstance(fill, list) else png(w, h, fill)))
    for track in (0, 1):
        with open(os.path.join(OUT, '%d.mid' % track), 'wb') as f:
            f.write(midi())
    print('wrote %d images and 2 tracks to %s' % (len(IMAGES), OUT))


if __name__ == '__main__':
    main()
