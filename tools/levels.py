#!/usr/bin/env python3
"""Writes the shipped stages (map<stage>.sce), their tile sheets, the sprite of every type in
GameData.resourceTypeTable (s<type>.anj) and the sprites' blank images into src/main/resources.

Stages: 8 the opening field, 19 the town, 17 its market, 25 the combat stage, 26 the first stage past the free part.
Doors are trigger areas of type 101: value = stage, param = entrance (type-102 object id).
Units are blank blocks of one colour per kind; the attack frames carry a hit box of type 1.

Usage: python3 tools/levels.py   (from anywhere)
"""
import os
import struct
import sys

REPO = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
sys.path.insert(0, os.path.join(REPO, '..', 'shared', 'tools'))
from mkres import png, rsp, sce, anj  # noqa: E402

OUT = os.path.join(REPO, 'src', 'main', 'resources')

# attribute ids (LevelMap.applyAttribute) with their value types
VALUE, ID, PARAM, MASK, PENDING, LAYER, WIDTH, HEIGHT, LEVEL, NEXT = (
    (2, 2764), (1, 8576), (1, -25390), (2, 12785), (0, 16001), (0, -12709), (2, -22976), (2, 20751), (0, -2070), (1, -22949))


def attrs(**kw):
    names = {'value': VALUE, 'id': ID, 'param': PARAM, 'mask': MASK, 'pending': PENDING, 'layer': LAYER,
             'width': WIDTH, 'height': HEIGHT, 'level': LEVEL, 'next': NEXT}
    return [(names[k][0], names[k][1], v) for k, v in kw.items()]


def entry(ident, x, y):
    return (102, x, y, attrs(id=ident))


def door(stage, entrance, x, y, w=48, h=24):
    return (101, x, y, attrs(value=stage, param=entrance, width=w, height=h))


def unit(kind, x, y, **kw):
    return (kind, x, y, attrs(**kw))


def script(ident, op, nxt=-1, param=-1, mask=-2, value=-1):
    return (103, 0, 0, attrs(id=ident, layer=op, param=param, mask=mask, value=value, next=nxt))


COLS = ROWS = 30


def stage(number, floor, wall, blocks, objects):
    """blocks: wall rectangles (col, row, w, h) inside the border wall."""
    cells = bytearray(COLS * ROWS)
    for r in range(ROWS):
        for c in range(COLS):
            if r in (0, ROWS - 1) or c in (0, COLS - 1):
                cells[r * COLS + c] = 1
    for c0, r0, w, h in blocks:
        for r in range(r0, r0 + h):
            for c in range(c0, c0 + w):
                cells[r * COLS + c] = 1
    sheet = 'tiles%d' % number
    # tile 0 floor, tile 1 wall: a 256-px wide sheet holding two 16-px tiles
    raw_rows = []
    for _ in range(16):
        raw_rows.append(bytes(floor) * 16 + bytes(wall) * 16 + bytes((0, 0, 0, 0)) * 224)
    sheet_png = _png_rows(256, 16, raw_rows)
    open(os.path.join(OUT, sheet + '.rsp'), 'wb').write(rsp(sheet_png))
    tiles = [cells[i] for i in range(COLS * ROWS)]
    open(os.path.join(OUT, 'map%d.sce' % number), 'wb').write(
        sce(COLS * 16, ROWS * 16, 16, 16, [sheet], [(COLS, ROWS, tiles)], cells=bytes(cells), objects=objects))


def _png_rows(w, h, rows):
    import zlib

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\x00' + r for r in rows)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def category(t):
    """LevelMap.getCategory, for the colour of the blank sprite."""
    if t in (152, 94, 51, 200, 322, 325, 323, 324):
        return 5
    if t in (0, 1):
        return t
    if t == 137:
        return 2
    if t < 21 or t == 138:
        return 3
    if t < 41 or 130 <= t < 150:
        return 2
    if 109 <= t < 130 or t > 150:
        return 8
    return 9


# kind: (image, width, height, colour)
LOOKS = {0: ('unit0', 16, 28, (40, 90, 230, 255)), 1: ('unit1', 16, 28, (40, 200, 220, 255)),
         2: ('unit2', 20, 24, (210, 40, 40, 255)), 3: ('unit3', 16, 28, (60, 170, 60, 255)),
         5: ('unit5', 20, 16, (150, 100, 40, 255)), 8: ('unit8', 8, 8, (250, 230, 60, 255)),
         9: ('unit9', 16, 16, (130, 130, 130, 255))}
# centre of the weapon box (hit box type 1) per facing: up, right, down, left; each box starts at the feet, so an
# enemy standing on the unit is in reach too
REACH = [(0, -16), (20, -8), (0, 12), (-20, -8)]
# the first of each group of four striking actions (one per facing), which carry the weapon box: the strike and the
# combo (13, 82, 78), the partner's chain (13, 17), the skills' moves (Engine.playMove: 33/37, 41, 45, 49, 53, 59)
STRIKES = (13, 17, 33, 37, 41, 45, 49, 53, 59, 78, 82)


def sprite(kind):
    name, w, h, _ = LOOKS[kind]
    body = (51, 0, -h // 2, w, h)
    frames = [(0, 0, [body], [(0, -w // 2, -h, 0)]), (0, 0, [body], [(0, -w // 2, -h - 2, 0)])]
    for dx, dy in REACH:
        frames.append((0, 0, [body, (1, dx, dy, 28, 24)], [(0, -w // 2, -h, 0)]))
    sequences = []
    for action in range(91):
        base = next((b for b in STRIKES if b <= action < b + 4), None)
        if base is not None:
            sequences.append((action, [(0, 2 + action - base), (6, 2 + action - base)]))
        elif 5 <= action <= 8:
            sequences.append((action, [(0, 0), (4, 1), (8, 0)]))
        else:
            sequences.append((action, [(0, 0), (8, 0)]))
    return anj([name + '.png'], [(0, 0, 0, w, h)], frames, sequences)


def main():
    for name, w, h, colour in LOOKS.values():
        open(os.path.join(OUT, name + '.rsp'), 'wb').write(rsp(png(w, h, colour)))
    types = [t for t in range(329) if t <= 152 or t in (186, 187) or 200 <= t <= 223 or t >= 322]
    for t in types:
        open(os.path.join(OUT, 's%d.anj' % t), 'wb').write(sprite(category(t)))

    grass, rock = (70, 141, 47, 255), (90, 70, 50, 255)
    # 8: the opening field; its script plays the opening dialogue once (story unit 2 marks it seen)
    stage(8, grass, rock, [(6, 12, 6, 2), (18, 16, 2, 6)], [
        entry(0, 240, 400), entry(1, 240, 96),
        door(19, 0, 240, 48),
        unit(80, 400, 300, id=200, pending=1),
        script(0, -6, nxt=1, mask=-1, value=2 << 3),
        script(1, -4, nxt=2, param=1),
        script(2, -11, param=2, mask=4),
    ])
    # 19: the town: quest givers and save point; its right door leads to the market
    stage(19, (110, 110, 100, 255), (60, 60, 70, 255), [(4, 4, 4, 3), (22, 4, 4, 3)], [
        entry(0, 240, 400), entry(1, 240, 96), entry(2, 420, 240),
        door(8, 1, 240, 472), door(25, 0, 240, 48), door(17, 0, 464, 264, w=32, h=48),
        unit(4, 120, 200, id=16), unit(5, 360, 200, id=20), unit(11, 240, 250, id=502),
    ])
    # 17: the market: shop keepers under the variants GameRules.shopIdOf/smithTypeOf give roles in this stage
    # (500: equipment shop and smith, 501: consumables shop)
    stage(17, (120, 105, 90, 255), (60, 60, 70, 255), [], [
        entry(0, 60, 240),
        door(19, 2, 16, 264, w=32, h=48),
        unit(6, 200, 200, id=500), unit(8, 300, 200, id=501),
    ])
    # 25: the combat stage, with the partner; its top door ends the free part
    stage(25, (60, 100, 60, 255), (40, 50, 40, 255), [(8, 10, 3, 3), (19, 16, 3, 3)], [
        entry(0, 240, 400), entry(1, 240, 96),
        door(19, 1, 240, 472), door(26, 1, 240, 48),
        unit(1, 200, 400),
        unit(21, 100, 120, level=1), unit(23, 380, 120, level=1), unit(25, 240, 200, level=2),
        unit(21, 90, 300, level=1), unit(27, 390, 300, level=1),
        unit(80, 420, 420, id=200, pending=1),
    ])
    # 26: past the free part
    stage(26, (80, 80, 110, 255), (40, 40, 60, 255), [(12, 12, 6, 2)], [
        entry(1, 240, 400),
        door(25, 1, 240, 472),
        unit(29, 120, 150, level=3), unit(31, 360, 150, level=3),
        unit(80, 60, 60, id=200, pending=1),
    ])


if __name__ == '__main__':
    main()
