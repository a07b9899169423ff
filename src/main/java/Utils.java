/*
 * Static helpers shared across the game. They cover random picks, rectangle overlap, binary search
 * over sorted int and Tile arrays, growing and shrinking arrays, big-endian packing of ints and
 * shorts into byte buffers, and a set of drawing routines for panels, icons, digits, beams and
 * arrows on an MIDP Graphics. Drawing helpers fetch images from ImageCache.images through ids held
 * on MainCanvas, and many of them replace the clip, so callers should set their own clip again
 * afterwards. sortEntries reorders BoardState.tiles in place and keeps BoardState.equipSlots
 * pointing at the same tiles. The only mutable state is animFrame, which each drawAnimatedArrow
 * call advances.
 */
import javax.microedition.lcdui.Graphics;

public final class Utils {

	/**
	 * Takes the remainder of MainCanvas.random.nextInt() by bound and its absolute value, giving
	 * 0..bound-1 for a positive bound; for example nextInt -17 with bound 5 gives -2, then 2. A
	 * bound of 0 returns 0 instead of dividing by zero.
	 */
	public static int randomBelow(int bound) {
		if (bound == 0)
			return 0;
		else
			return Math.abs(MainCanvas.random.nextInt() % bound);
	}

	// Rectangles are {x, y, w, h}; returns 1 when they overlap.
	public static byte collides(int rect1[], int rect2[]) {
		// A missing rectangle counts as no overlap.
		if (rect1 == null || rect2 == null)
			return 0;
		// Works in doubled units to avoid halving: (x1-x2)*2 + w1 - w2 is twice the distance
		// between centres, and the boxes are apart on an axis when that is at least w1+w2.
		// Example: {0,0,10,10} against {10,0,10,10} gives |-20| >= 20, so edges that only touch do
		// not collide.
		return Math.abs((rect1[0] - rect2[0] << 1) + rect1[2] - rect2[2]) >= rect1[2] + rect2[2]
			|| Math.abs((rect1[1] - rect2[1] << 1) + rect1[3] - rect2[3]) >= rect1[3] + rect2[3] ? (byte)0
			: (byte)1;
	}

	/**
	 * Four copies shifted one pixel left, right, up and down form the outline; the fill copy is
	 * drawn last so it covers their middle. The graphics color is left at fillColor.
	 */
	public static void drawOutlinedString(Graphics g, String s, int x, int y,
			int anchor, int fillColor, int outlineColor) {
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(fillColor);
		g.drawString(s, x, y, anchor);
	}

	// Binary search; returns -1 when the key is missing.
	public static int indexOfSorted(int values[], int key) {
		// Expects values sorted ascending and non-empty, since the first probe reads the middle
		// element before any check. j..k is the range still open and i the probe. Example
		// {1,3,5,7,9} with key 7: probe 2 holds 5, so j becomes 3 and i becomes (3+4)>>1 = 3,
		// which matches.
		int i = values.length >> 1;
		int j = 0;
		for (int k = values.length - 1; values[i] != key;) {
			if (values[i] > key) {
				k = i - 1;
				i = j + i >> 1;
			} else {
				j = i + 1;
				i = j + k >> 1;
			}
			// Once j passes k the open range is empty, so the key is absent.
			if (j > k)
				return -1;
		}

		return i;
	}

	public static int indexOfSortedEntry(Tile entries[], Tile key) {
		int i = entries.length >> 1;
		int j = 0;
		int k = entries.length - 1;
		// Same search as indexOfSorted, ordered by Tile.compareTiles. A negative result moves to
		// the lower half, which matches the order sortEntries leaves: any earlier tile compares at
		// least equal to any later one.
		for (byte cmp = Tile.compareTiles(entries[i], key); cmp != 0; cmp = Tile.compareTiles(entries[i], key)) {
			if (cmp < 0) {
				k = i - 1;
				i = j + i >> 1;
			} else {
				j = i + 1;
				i = j + k >> 1;
			}
			if (j > k)
				return -1;
		}

		return i;
	}

	public static void drawDigitImages(Graphics g, int imageId, int value, int x,
			int py, int digitCount) {
		// The image is a strip of ten equal cells holding digits 0..9, so each cell is a tenth of
		// its width. Digits are right-aligned in digitCount slots starting at x, with no leading
		// zeros.
		int w = ImageCache.images[imageId].getWidth() / 10;
		int h = ImageCache.images[imageId].getHeight();
		// Zero would skip the loop below, so a single 0 is drawn in the rightmost slot, where the
		// unshifted strip shows cell 0.
		if (value == 0) {
			g.setClip(x + (digitCount - 1) * w, py, w, h);
			g.drawImage(ImageCache.images[imageId], x + (digitCount - 1) * w, py, 20);
		} else {
			for (; value > 0; value /= 10) {
				g.setClip(x + (digitCount - 1) * w, py, w, h);
				// Shifting the strip left by digit*w puts that digit's cell under the one-slot
				// clip. Example value 42, digitCount 3, w 8: the 2 goes in the slot at x+16, the 4
				// at x+8, and x stays empty. A value below zero draws nothing.
				g.drawImage(ImageCache.images[imageId], x + (digitCount - 1) * w - value % 10 * w,
						py, 20);
				digitCount--;
			}

		}
	}

	public static void drawTitledPanel(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		// Draws the header image at the left, then its left w/2 by 26 pixels again with transform
		// 2 (Sprite.TRANS_MIRROR) at the centre. The right half is therefore a mirror of the left,
		// giving a symmetric 26-pixel title strip above the frame body.
		g.drawImage(ImageCache.images[MainCanvas.uiIconIds[0]], x, y, 20);
		g.drawRegion(ImageCache.images[MainCanvas.uiIconIds[0]], 0, 0, w >> 1, 26, 2, x + (w >> 1), y, 20);
		g.setClip(x, y, w, h);
		// The body starts below the 26-pixel strip and takes the rest of the height.
		drawFramePanel(g, x, y + 26, w, h - 26);
	}

	public static void drawFramePanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(5259833);
		g.fillRect(x, y, w, h);
		g.setColor(15919576);
		g.fillRect(x + 1, y, w - 2, h - 1);
		g.setColor(11189147);
		// The vertical guides start 20 pixels down and stop 13 pixels above the bottom, where the
		// corner images (9 pixels plus the 4-pixel margin) take over.
		g.fillRect(x + 4, y + 20, 1, h - 20 - 9 - 4);
		g.fillRect((x + w) - 4 - 1, y + 20, 1, h - 20 - 9 - 4);
		g.fillRect(x + 4 + 9, (y + h) - 4 - 1, w - 26, 1);
		g.drawImage(ImageCache.images[MainCanvas.uiIconIds[12]], x + 4, (y + h) - 9 - 4, 20);
		// Anchor 24 is TOP|RIGHT, so this corner image ends at the right guide column instead of
		// starting there.
		g.drawImage(ImageCache.images[MainCanvas.uiIconIds[13]], (x + w) - 4, (y + h) - 9 - 4, 24);
		// Offsets the header image by (w-168)/2, which centres a 168-pixel span across the panel.
		g.drawImage(ImageCache.images[MainCanvas.uiIconIds[1]], x + (w - 168 >> 1), y, 20);
	}
	public static void drawSplitBox(Graphics g, int x, int y, int w, int h,
			int split, int variant, boolean filled) {
		// The clip reaches one pixel past the box on every side so the outline at the end, which
		// is w wide and h+1 tall, is not cut off.
		g.setClip(x - 1, y - 1, w + 2, h + 2);
		int left = 13881784;
		int border = 11189147;
		// Variant 1 or 2 swaps both the left-strip and outline colors; any other variant keeps the
		// defaults.
		if (variant == 1) {
			left = 8543288;
			border = 4796180;
		} else if (variant == 2) {
			left = 4796697;
			border = 4796697;
		}
		g.setColor(left);
		g.fillRect(x, y, split, h);
		g.setColor(16514043);
		g.fillRect(x + split, y, w - split, h);
		// The optional inner fill sits 2 pixels inside the right part only.
		if (filled) {
			g.setColor(8308732);
			g.fillRect(x + split + 2, y + 2, w - split - 4, h - 4);
		}
		g.setColor(border);
		g.drawRect(x, y, w - 1, h);
	}

	/**
	 * Fixed 114-pixel width. Anchor 0 is treated as TOP|LEFT by drawImage. The left border sits
	 * one pixel outside x, while the other three borders lie inside. The clip is not changed.
	 */
	public static void drawTabBackground(Graphics g, int x, int y, int h) {
		g.setColor(16514043);
		g.fillRect(x, y, 114, h);
		g.drawImage(ImageCache.images[MainCanvas.uiIconIds[2]], x, y, 0);
		g.setColor(1324873);
		g.fillRect(x, y, 114, 1);
		g.fillRect(x, y + h - 1, 114, 1);
		g.fillRect(x - 1, y, 1, h);
		g.fillRect((x + 114) - 1, y, 1, h);
	}

	// A color of 1 skips the fill or the outline.
	public static void drawTriangleArrow(Graphics g, int x, int y, int w, int h,
			int dir, int fillColor, int lineColor) {
		// By the shapes drawn, dir 1 points up, 2 right, 4 down and 8 left; any other value draws
		// nothing. In each case two drawLine calls trace the slanted sides and a one-pixel
		// fillRect draws the flat base.
		switch (dir) {
		case 2:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g.fillTriangle(x, y, x, y + h, x + w, y + (h >> 1));
			}
			if (lineColor != 1) {
				g.setColor(lineColor);
				g.drawLine(x, y, x + w, y + (h >> 1));
				g.drawLine(x, y + h, x + w, y + (h >> 1));
				g.fillRect(x, y, 1, h);
			}
			break;

		case 4:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g.fillTriangle(x + (w >> 1), y + h, x, y, x + w, y);
			}
			if (lineColor != 1) {
				g.setColor(lineColor);
				g.drawLine(x + (w >> 1), y + h, x, y);
				g.drawLine(x + (w >> 1), y + h, x + w, y);
				g.fillRect(x, y, w, 1);
			}
			break;

		case 1:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g.fillTriangle(x + (w >> 1), y, x, y + h, x + w, y + h);
			}
			if (lineColor != 1) {
				g.setColor(lineColor);
				g.drawLine(x + (w >> 1), y, x, y + h);
				g.drawLine(x + (w >> 1), y, x + w, y + h);
				g.fillRect(x, y + h, w, 1);
			}
			break;

		case 8:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g.fillTriangle(x + w, y, x + w, y + h, x, y + (h >> 1));
			}
			if (lineColor != 1) {
				g.setColor(lineColor);
				g.drawLine(x + w, y, x, y + (h >> 1));
				g.drawLine(x + w, y + h, x, y + (h >> 1));
				// For the left-pointing case the base column is x+w, one pixel past the right end
				// of the fill.
				g.fillRect(x + w, y, 1, h);
			}
			break;
		}
	}

	public static void drawFadeOverlay(Graphics g, int x, int y, int w, int h,
			int color, int stage) {
		g.setClip(x, y, w, h);
		// The ARGB buffer covers the whole area, with one alpha for every pixel.
		int pixels[] = new int[w * h];
		// Stages 1..7 fade out: alpha is 36*(8-stage), so stage 1 gives 252 and stage 7 gives 36.
		// Stage 0 is an opaque fill, and stages of 8 or more draw nothing. The color must carry no
		// alpha bits, because it is ORed under the shifted alpha.
		if (stage > 0 && stage < 8) {
			for (int i = pixels.length - 1; i >= 0; i--)
				pixels[i] = 36 * (8 - stage) << 24 | color;

			g.drawRGB(pixels, 0, w, x, y, w, h, true);
		} else if (stage == 0) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		} else if (stage < 0) {
			// Negative stages fade in: alpha is 36*(-stage), so -1 gives 36 and -7 gives 252.
			for (int j = pixels.length - 1; j >= 0; j--)
				pixels[j] = 36 * -stage << 24 | color;

			g.drawRGB(pixels, 0, w, x, y, w, h, true);
		}
	}

	/**
	 * Returns a new array one longer with element last. null is taken as empty. The argument is
	 * not changed, so callers must keep the returned array.
	 */
	public static int[] appendInt(int array[], int element) {
		if (array == null)
			return (new int[] {
				element
			});
		int grown[] = new int[array.length + 1];
		System.arraycopy(array, 0, grown, 0, array.length);
		grown[grown.length - 1] = element;
		return grown;
	}

	/**
	 * Same as appendInt for Tile arrays.
	 */
	public static Tile[] appendEntry(Tile array[], Tile element) {
		if (array == null)
			return (new Tile[] {
				element
			});
		Tile grown[] = new Tile[array.length + 1];
		System.arraycopy(array, 0, grown, 0, array.length);
		grown[grown.length - 1] = element;
		return grown;
	}

	/**
	 * Same as appendInt for byte arrays.
	 */
	public static byte[] appendByte(byte array[], byte element) {
		if (array == null)
			return (new byte[] {
				element
			});
		byte grown[] = new byte[array.length + 1];
		System.arraycopy(array, 0, grown, 0, array.length);
		grown[grown.length - 1] = element;
		return grown;
	}

	/**
	 * Fills 0..count-1, then shuffles from the back. On pass j it picks a slot among the first
	 * count-j and swaps it into position count-j-1, which is then fixed. Example count 3: pass 0
	 * picks among 3 slots, pass 1 among 2, and slot 0 keeps what is left. A count below 2 returns
	 * null, not a short array.
	 */
	protected static int[] shuffledIndices(int count) {
		if (count >= 2) {
			int indices[] = new int[count];
			int i = 0;
			do {
				indices[i] = i;
			} while (++i < count);
			int j = 0;
			do {
				i = randomBelow(count - j);
				int k = indices[count - j - 1];
				indices[count - j - 1] = indices[i];
				indices[i] = k;
			} while (++j < count - 1);
			return indices;
		} else {
			return null;
		}
	}

	/**
	 * Returns a new array without the given position, for example {4,5,6} without index 1 gives
	 * {4,6}. null stays null, and an out-of-range index returns the same array object.
	 */
	protected static int[] removeIndex(int array[], int index) {
		if (array == null)
			return null;
		if (index < 0 || index >= array.length)
			return array;
		int result[] = new int[array.length - 1];
		// Removing the only element gives null instead of an empty array, matching the append
		// helpers, which treat null as empty.
		if (result.length == 0)
			return null;
		int i = 0;
		for (int j = 0; j < array.length; j++)
			if (j != index)
				result[i++] = array[j];

		return result;
	}

	public static void drawProgressBar(Graphics g, int px, int py, int w, int h,
			int bgColor, int frameColor, int fillColor, int value,
			int maxValue) {
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		// A non-positive maximum draws nothing; it also guards the division below. The clip is
		// widened to the full screen first, even in that case.
		if (maxValue <= 0)
			return;
		g.setColor(bgColor);
		g.fillRoundRect(px, py, w, h, 2, 2);
		g.setColor(frameColor);
		g.drawRoundRect(px, py, w - 1, h - 1, 2, 2);
		g.setColor(fillColor);
		// The fill spans (w-4)*value/maxValue pixels inside a 2-pixel margin; for example w 104,
		// value 30, max 120 gives 25.
		g.fillRoundRect(px + 2, py + 2, (w - 4) * value / maxValue, h - 4, 2, 2);
	}

	// Centered percentage text, filled with a blue gradient up to the current progress.
	public static void drawLoadingProgress(Graphics g, int current, int total) {
		// total must be non-zero. The text is centred on a fixed 240 by 320 area rather than on
		// DeviceKeys.SCREEN_WIDTH and SCREEN_HEIGHT.
		String s = new StringBuffer().append(DialogueText.mainMessages[8]).append("  ")
			.append(current * 100 / total).append("%").toString();
		int textWidth = MainCanvas.bodyFont.stringWidth(s);
		int textHeight = MainCanvas.bodyFont.getHeight();
		int x = 240 - textWidth >> 1;
		int y = 320 - textHeight >> 1;
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		g.setFont(MainCanvas.bodyFont);
		g.setColor(16777215);
		g.drawString(s, x, y, 20);
		// The whole string is first drawn white. It is then drawn again in four horizontal slices,
		// each clipped to fillWidth and a quarter of the text height. Green rises from 81 in the
		// top slice to 252 in the bottom one. Example: 30 of 120 reads 25% and colors the left
		// quarter. Rows left over when the height is not a multiple of 4 stay white.
		int fillWidth = textWidth * current / total;
		for (int sliceHeight = textHeight >> 2, row = 3; row >= 0; row--) {
			g.setColor(0, 81 + 171 * row / 3, 255);
			g.setClip(x, y + sliceHeight * row, fillWidth, sliceHeight);
			g.drawString(s, x, y, 20);
		}

	}

	public static void drawItemIcon(Graphics g, Tile tile, int px, int py) {
		// An id past the end of Icons.iconInfo draws nothing.
		if (tile.id > Icons.iconInfo.length - 1)
			return;
		int size = 16;
		// iconInfo[id][0] is a cell number on a sheet 8 cells of 16 pixels wide: column = cell &
		// 7, row = cell >> 3. Example cell 13: column 5, row 1, so srcX 80 and srcY 16.
		int srcX = (Icons.iconInfo[tile.id][0] & 7) << 4;
		int srcY = Icons.iconInfo[tile.id][0] >> 3 << 4;
		if (tile.id >= Icons.iconInfo.length) {
			System.out.println((new StringBuffer("Icon color over flow:"))
					.append(tile.id).toString());
			return;
		}
		g.setClip(px, py, size, size);
		// A background code of -1 means no backing square. A code inside iconColors is used
		// directly. Larger codes depend on tile.element: element -10 or 5 uses color 10, element 4
		// uses color 9, code 100 indexes by element, and code 101 by 4+element. Any other code
		// returns before the icon is drawn.
		if (Icons.iconInfo[tile.id][1] != -1) {
			int color;
			if (Icons.iconInfo[tile.id][1] >= Icons.iconColors.length) {
				if (tile.element == -10 || tile.element == 5)
					color = Icons.iconColors[10];
				else if (tile.element == 4)
					color = Icons.iconColors[9];
				else if (Icons.iconInfo[tile.id][1] == 100)
					color = Icons.iconColors[tile.element];
				else if (Icons.iconInfo[tile.id][1] == 101)
					color = Icons.iconColors[4 + tile.element];
				else
					return;
			} else {
				color = Icons.iconColors[Icons.iconInfo[tile.id][1]];
			}
			g.setColor(color);
			g.fillRect(px + 1, py + 1, size - 2, size - 2);
		}
		// Drawing the whole sheet shifted by the cell offset, under the 16 by 16 clip, shows just
		// that cell at px,py.
		g.drawImage(ImageCache.images[MainCanvas.itemImageId], px - srcX, py - srcY, 20);
	}
	public static void drawGemIcon(Graphics g, Tile tile, int px, int py) {
		if (tile.id > Icons.iconInfo.length - 1)
			return;
		// Gem cells are square, a quarter of the sheet width on a side, laid out in a single row
		// with id 107 in the first cell. Example: sheet width 64 and id 109 give size 16 and srcX
		// 32.
		int size = ImageCache.images[MainCanvas.baoshiImageId].getWidth() >> 2;
		int srcX = (tile.id - 107) * size;
		g.setClip(px, py, size, size);
		g.drawImage(ImageCache.images[MainCanvas.baoshiImageId], px - srcX, py, 20);
	}

	public static void drawStatusIcon(Graphics g, byte index, int px, int py) {
		// Uses the same 8-column, 16-pixel grid on the item sheet as drawItemIcon, with the cell
		// taken from Icons.statusIconCells.
		int srcX = (Icons.statusIconCells[index] & 7) << 4;
		int srcY = Icons.statusIconCells[index] >> 3 << 4;
		g.setClip(px, py, 16, 16);
		g.drawImage(ImageCache.images[MainCanvas.itemImageId], px - srcX, py - srcY, 20);
	}

	public static void drawBeam(Graphics g, int x, int y, int h, int frame) {
		int w = 0;
		// Width grows and shrinks over frames 0..10: 4, 12, 16, then 32 for frames 3..7, then back
		// through 16, 12 and 4. Any other frame, including negative ones, uses 32.
		switch (frame) {
		case 0:
		case 10:
			w = 4;
			break;

		case 1:
		case 9:
			w = 12;
			break;

		case 2:
		case 8:
			w = 16;
			break;

		default:
			w = 32;
			break;
		}
		g.setColor(16777215);
		g.fillRect(x - (w >> 1), y, w, h);
		g.setColor(16304152);
		g.fillRect(x - (w >> 1), y, 1, h);
		g.fillRect((x + (w >> 1)) - 1, y, 1, h);
		// Frame 0 shows only the outer edge columns. Later frames add two more inner columns on
		// each side in lighter shades. The clip is not changed.
		if (frame > 0) {
			g.setColor(16312376);
			g.fillRect((x - (w >> 1)) + 1, y, 1, h);
			g.fillRect((x + (w >> 1)) - 2, y, 1, h);
			g.setColor(16316536);
			g.fillRect((x - (w >> 1)) + 2, y, 1, h);
			g.fillRect((x + (w >> 1)) - 3, y, 1, h);
		}
	}

	// Big-endian.
	public static void writeInt(int value, byte buffer[], int offset) {
		// Writes bits 31..24 first, so 0x01020304 becomes bytes 1,2,3,4. A negative remainder is
		// harmless because the byte cast keeps only the low 8 bits. The buffer needs 4 bytes from
		// offset.
		for (int k = 3; k >= 0; k--)
			buffer[offset++] = (byte)((value >>> (k << 3)) % 256);

	}

	public static void writeShort(short value, byte buffer[], int offset) {
		// value is widened to int before the shift; the byte cast still keeps exactly bits 8..15
		// and then 0..7.
		buffer[offset++] = (byte)((value >>> 8) % 256);
		buffer[offset++] = (byte)(value % 256);
	}

	public static int readInt(byte buffer[], int offset) {
		// The first byte stays signed, so its sign becomes the sign of the int. The other three
		// are mapped to 0..255 so sign extension cannot overwrite the higher bytes. Example FF FF
		// FF FE reads as -2.
		int result = buffer[offset++] << 24;
		for (int k = 2; k >= 0; k--)
			result |= (buffer[offset++] + 256) % 256 << (k << 3);

		return result;
	}

	public static short readShort(byte buffer[], int offset) {
		short value = 0;
		// The compound |= narrows each step back to short. Example bytes 0x01 and 0xFF: 256 | 255
		// = 511.
		value |= buffer[offset++] << 8;
		value |= (buffer[offset++] + 256) % 256;
		return value;
	}

	// Sorts the items and remaps the stored indices to the new positions.
	public static void sortEntries() {
		// Exchange sort, quadratic in the tile count. It leaves every earlier tile comparing at
		// least equal to every later one under Tile.compareTiles, which is the order
		// indexOfSortedEntry searches.
		for (int i = 0; i < BoardState.tiles.length - 1; i++) {
			for (int j = i + 1; j < BoardState.tiles.length; j++)
				if (Tile.compareTiles(BoardState.tiles[i], BoardState.tiles[j]) < 0) {
					Tile tmp = BoardState.tiles[i];
					BoardState.tiles[i] = BoardState.tiles[j];
					BoardState.tiles[j] = tmp;
					// equipSlots hold tile indices, so each swap switches any slot pointing at i
					// or j to follow its tile. The else-if matters: a slot just changed from i to
					// j must not be switched back in the same pass.
					for (int k = BoardState.equipSlots.length - 1; k >= 0; k--)
						if (BoardState.equipSlots[k] == i)
							BoardState.equipSlots[k] = (short)j;
						else if (BoardState.equipSlots[k] == j)
							BoardState.equipSlots[k] = (short)i;

				}

		}

	}
	// Draws the digit from rounded segments, leaving out the segments that digit lacks.
	public static void drawSegmentDigit(Graphics g, int strokeColor, int px,
			int py, int w, int h, int barThickness, int strokeWidth, int digit) {
		g.setColor(strokeColor);
		// Three horizontal bars sit at py, py+barStep and py+2*barStep, with barStep =
		// (h-barThickness)/2 so the bottom bar ends at py+h. Four vertical strokes each span half
		// a bar plus barStep. Example h 20 and thickness 4: barStep 8, bars at 0, 8 and 16. A
		// digit outside 0..9 draws all seven segments.
		int barStep = h - barThickness >> 1;
		if (digit != 1 && digit != 2 && digit != 3 && digit != 7)
			g.fillRoundRect(px, py, strokeWidth, (barThickness >> 1) + barStep, strokeWidth >> 1, (barThickness >> 1)
					+ barStep >> 1);
		if (digit != 1 && digit != 3 && digit != 4 && digit != 5
				&& digit != 7 && digit != 9)
			g.fillRoundRect(px, py + (barThickness >> 1) + barStep, strokeWidth,
					(barThickness >> 1) + barStep, strokeWidth >> 1, (barThickness >> 1) + barStep >> 1);
		if (digit != 5 && digit != 6)
			g.fillRoundRect(px + (w - strokeWidth), py, strokeWidth, (barThickness >> 1) + barStep, strokeWidth >> 1,
					(barThickness >> 1) + barStep >> 1);
		// The lower-right stroke gets a height of at least barStep+1 even when the bar is thinner
		// than 2 pixels.
		if (digit != 2)
			g.fillRoundRect(px + (w - strokeWidth), py + (barThickness >> 1) + barStep, strokeWidth,
					((barThickness >> 1) <= 0 ? 1 : barThickness >> 1) + barStep, strokeWidth >> 1,
					((barThickness >> 1) <= 0 ? 1 : barThickness >> 1) + barStep >> 1);
		if (digit != 1 && digit != 4)
			g.fillRoundRect(px, py, w, barThickness, w >> 1, barThickness >> 1);
		if (digit != 0 && digit != 1 && digit != 7)
			g.fillRoundRect(px, py + barStep, w, barThickness, w >> 1, barThickness >> 1);
		if (digit != 1 && digit != 4 && digit != 7)
			g.fillRoundRect(px, py + (barStep << 1), w, barThickness, w >> 1, barThickness >> 1);
	}

	public static void drawNumber(Graphics g, int color, int x, int py,
			int charW, int charH, int barThickness, int strokeWidth, int number,
			int anchor, boolean outlined, int outlineColor) {
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		// The decimal string is used only to count digit slots; the digits themselves come from
		// number % 10.
		String s = (new StringBuffer().append(number)).toString();
		// Anchor 24 (TOP|RIGHT) makes x the right edge and 17 (TOP|HCENTER) the centre; any other
		// anchor leaves x as the left edge.
		if (anchor == 24)
			x -= s.length() * charW;
		else if (anchor == 17)
			x -= (s.length() * charW) >> 1;
		// Digits are drawn from least significant, filling slots from the right. Example 307 with
		// charW 10, anchor 24 and x 100: x becomes 70, and 7, 0, 3 land at 90, 80, 70.
		for (int i = 1; i < s.length() + 1; i++) {
			if (outlined) {
				// The outline is the full-size digit in outlineColor. The fill is drawn one pixel
				// in, with every size reduced by 2, leaving a one-pixel rim.
				drawSegmentDigit(g, outlineColor, x + charW * (s.length() - i),
						py, charW, charH, barThickness, strokeWidth, number % 10);
				drawSegmentDigit(g, color,
						(x + 1) + charW * (s.length() - i), py + 1, charW - 2,
						charH - 2, barThickness - 2, strokeWidth - 2, number % 10);
			} else {
				drawSegmentDigit(g, color, x + charW * (s.length() - i), py,
						charW, charH, barThickness, strokeWidth, number % 10);
			}
			number /= 10;
		}

	}
	public static void drawCornerFrame(Graphics g, int px, int py, int w, int h) {
		// Six nested fills, each drawn over the previous one, at insets 0, 2, 3, 4, 6 and 7. The
		// visible rims are 2, 1, 1, 2 and 1 pixels wide, and the last color covers the middle.
		int insets[] = {0, 2, 3, 4, 6, 7};
		int colors[] = {10647873, 13017953, 11043136, 15720341, 10647873,
				15720341};
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillRect(px + insets[i], py + insets[i], w - (insets[i] << 1), h - (insets[i] << 1));
		}

		g.setColor(10647873);
		g.drawRect(px + insets[5] + 1, py + insets[5] + 1, w
				- (insets[5] << 1) - 3, h - (insets[5] << 1) - 3);
		int left = px + insets[5] + 2;
		int top = py + insets[5] + 2;
		int innerW = w - (insets[5] << 1) - 4;
		int innerH = h - (insets[5] << 1) - 4;
		// Each corner clip is a quarter of the jiao1ImageId image. The image is shifted so that
		// its matching quadrant lands in that corner: top-left shows the top-left quarter,
		// bottom-right the bottom-right, and so on.
		g.setClip(left, top, ImageCache.images[MainCanvas.jiao1ImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiao1ImageId]
				.getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiao1ImageId], left, top, 20);
		g.setClip((left + innerW) - (ImageCache.images[MainCanvas.jiao1ImageId].getWidth() >> 1), top,
				ImageCache.images[MainCanvas.jiao1ImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiao1ImageId].getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiao1ImageId], (left + innerW) - ImageCache.images[MainCanvas.jiao1ImageId].getWidth(), top, 20);
		g.setClip(left, (top + innerH) - (ImageCache.images[MainCanvas.jiao1ImageId].getHeight() >> 1),
				ImageCache.images[MainCanvas.jiao1ImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiao1ImageId].getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiao1ImageId], left, (top + innerH) - ImageCache.images[MainCanvas.jiao1ImageId].getHeight(),
				20);
		g.setClip((left + innerW) - (ImageCache.images[MainCanvas.jiao1ImageId].getWidth() >> 1),
				(top + innerH) - (ImageCache.images[MainCanvas.jiao1ImageId].getHeight() >> 1),
				ImageCache.images[MainCanvas.jiao1ImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiao1ImageId].getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiao1ImageId], (left + innerW) - ImageCache.images[MainCanvas.jiao1ImageId].getWidth(),
				(top + innerH) - ImageCache.images[MainCanvas.jiao1ImageId].getHeight(), 20);
		// The jiao2ImageId image is split vertically: its left half sits on the left edge and its
		// right half on the right edge, both centred on the inner height.
		int edgeX = left - 1;
		int edgeY = top + (innerH >> 1) - (ImageCache.images[MainCanvas.jiao2ImageId].getHeight() >> 1);
		g.setClip(edgeX, edgeY, ImageCache.images[MainCanvas.jiao2ImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiao2ImageId]
				.getHeight());
		g.drawImage(ImageCache.images[MainCanvas.jiao2ImageId], edgeX, edgeY, 20);
		int rightX = (left + 1 + innerW) - (ImageCache.images[MainCanvas.jiao2ImageId].getWidth() >> 1);
		g.setClip(rightX, edgeY, ImageCache.images[MainCanvas.jiao2ImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiao2ImageId]
				.getHeight());
		g.drawImage(ImageCache.images[MainCanvas.jiao2ImageId], rightX - (ImageCache.images[MainCanvas.jiao2ImageId].getWidth() >> 1), edgeY, 20);
	}

	/**
	 * A 1-pixel border and an inset outline, then the four quarters of the jiaoImageId image
	 * placed in the four inner corners, in the same way as drawCornerFrame.
	 */
	public static void drawCornerBox(Graphics g, int px, int py, int w, int h) {
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		g.setColor(8014120);
		g.fillRect(px, py, w, h);
		g.setColor(6307881);
		g.fillRect(px + 1, py + 1, w - 2, h - 2);
		g.setColor(12817237);
		g.drawRect(px + 1, py + 1, w - 3, h - 3);
		int x = px + 1;
		int y = py + 1;
		int innerW = w - 2;
		int innerH = h - 2;
		g.setClip(x, y, ImageCache.images[MainCanvas.jiaoImageId].getWidth() >> 1,
				ImageCache.images[MainCanvas.jiaoImageId].getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiaoImageId], x, y, 20);
		g.setClip((x + innerW) - (ImageCache.images[MainCanvas.jiaoImageId].getWidth() >> 1),
				y, ImageCache.images[MainCanvas.jiaoImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiaoImageId]
						.getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiaoImageId], (x + innerW)
				- ImageCache.images[MainCanvas.jiaoImageId].getWidth(), y, 20);
		g.setClip(x, (y + innerH)
				- (ImageCache.images[MainCanvas.jiaoImageId].getHeight() >> 1),
				ImageCache.images[MainCanvas.jiaoImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiaoImageId]
						.getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiaoImageId], x, (y + innerH)
				- ImageCache.images[MainCanvas.jiaoImageId].getHeight(), 20);
		g.setClip((x + innerW) - (ImageCache.images[MainCanvas.jiaoImageId].getWidth() >> 1),
				(y + innerH) - (ImageCache.images[MainCanvas.jiaoImageId].getHeight() >> 1),
				ImageCache.images[MainCanvas.jiaoImageId].getWidth() >> 1, ImageCache.images[MainCanvas.jiaoImageId]
						.getHeight() >> 1);
		g.drawImage(ImageCache.images[MainCanvas.jiaoImageId], (x + innerW)
				- ImageCache.images[MainCanvas.jiaoImageId].getWidth(),
				(y + innerH) - ImageCache.images[MainCanvas.jiaoImageId].getHeight(), 20);
	}

	public static void drawSlotBox(Graphics g, int x, int y, boolean small) {
		int w = 0;
		int h = 0;
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		// Both sizes use the same seven colors; only the box size (20 or 30 pixels) and the ring
		// insets differ.
		if (small) {
			w = 20;
			h = 20;
			int insets[] = {0, 1, 2, 4, 6, 7, 8};
			int colors[] = {11045192, 15720341, 2890752, 5654311, 2890752,
					5654311, 2890752};
			for (int k = 0; k < insets.length; k++) {
				g.setColor(colors[k]);
				g.fillRect(x + insets[k], y + insets[k], w - (insets[k] << 1), h - (insets[k] << 1));
			}
		} else {
			w = 30;
			h = 30;
			int insets[] = {0, 2, 3, 6, 8, 10, 12};
			int colors[] = {11045192, 15720341, 2890752, 5654311, 2890752,
					5654311, 2890752};
			for (int l = 0; l < insets.length; l++) {
				g.setColor(colors[l]);
				g.fillRect(x + insets[l], y + insets[l], w - (insets[l] << 1),
						h - (insets[l] << 1));
			}
		}
	}

	// Rows with a leading 0 fill from the top, rows with a leading 1 from the bottom;
	// the first byte of a row picks the color, the rest pick which line to draw.
	public static void drawLinks(Graphics g, byte links[][], int x, int w, int pad, int y, int h, int dx) {
		// gap is half the distance from a point 2*pad+40 pixels right of x to column 105. Codes
		// 0..4 draw lines near column 105 and codes 5..9 draw the matching lines near column 135.
		// dx shifts everything sideways.
		int gap = 105 - (x + (pad << 1) + 40) >> 1;
		// There are five slots of three bytes. Codes default to -1, which matches no case, so
		// unused slots and short rows draw no lines.
		byte rows[][] = new byte[5][3];
		byte tail = 4;
		for (int r = 0; r < rows.length; r++)
			rows[r][1] = rows[r][2] = -1;
		byte head = 0;
		// Rows led by 0 fill slots from the top down; rows led by 1 fill them from the bottom up;
		// rows with any other first byte are dropped.
		for (int r = 0; r < links.length; r++)
			if (links[r][0] == 0) {
				System.arraycopy(links[r], 0, rows[head], 0, links[r].length);
				head++;
			} else if (links[r][0] == 1) {
				System.arraycopy(links[r], 0, rows[tail], 0, links[r].length);
				tail--;
			}

		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++)
				if (c == 0) {
					if (rows[r][c] == 0)
						g.setColor(11045192);
					else
						g.setColor(16725760);
				} else {
					switch (rows[r][c]) {
					case 0:
						g.drawLine(x + (pad << 1) + 40 + dx, y + ((h >> 2) - 20 >> 1) + 13,
								105 - gap + dx, y + ((h >> 2) - 20 >> 1) + 13);
						break;

					case 1:
						g.drawLine(x + (pad << 1) + 42 + gap + dx, y + ((h >> 1) - 30 >> 1) + 15,
								105 + dx, y + ((h >> 1) - 30 >> 1) + 15);
						break;

					case 2:
						// Codes 2, 4, 7 and 9 are vertical joins; the rest are horizontal runs.
						g.drawLine(105 - gap + dx, y + ((h >> 2) - 20 >> 1) + 13,
								105 - gap + dx, y + ((h >> 2) - 20 >> 1) + 28);
						break;

					case 3:
						g.drawLine(x + (pad << 1) + 40 + dx, y + (h >> 2) + ((h >> 2) - 20 >> 1) + 7,
								105 - gap + dx, y + (h >> 2) + ((h >> 2) - 20 >> 1) + 7);
						break;

					case 4:
						g.drawLine(105 - gap + dx, y + ((h >> 2) - 20 >> 1) + 28,
								105 - gap + dx, y + ((h >> 2) - 20 >> 1) + 46);
						break;

					case 5:
						g.drawLine(x + (pad << 1) + w - (pad << 2) - 40 + dx,
								y + ((h >> 2) - 20 >> 1) + 13,
								x + (pad << 1) + w - (pad << 2) - 40 - gap + dx,
								y + ((h >> 2) - 20 >> 1) + 13);
						break;

					case 6:
						g.drawLine(x + (pad << 1) + w - (pad << 2) - 42 - gap + dx,
								y + ((h >> 1) - 30 >> 1) + 15, 135 + dx,
								y + ((h >> 1) - 30 >> 1) + 15);
						break;

					case 7:
						g.drawLine(135 + gap + dx, y + ((h >> 2) - 20 >> 1) + 13,
								135 + gap + dx, y + ((h >> 2) - 20 >> 1) + 28);
						break;

					case 8:
						g.drawLine(x + (pad << 1) + w - (pad << 2) - 40 + dx,
								y + (h >> 2) + ((h >> 2) - 20 >> 1) + 7,
								x + (pad << 1) + w - (pad << 2) - 40 - gap + dx,
								y + (h >> 2) + ((h >> 2) - 20 >> 1) + 7);
						break;

					case 9:
						g.drawLine(135 + gap + dx, y + ((h >> 2) - 20 >> 1) + 28,
								135 + gap + dx, y + ((h >> 2) - 20 >> 1) + 46);
						break;
					}
				}

		}

	}

	public static void drawNestedRect(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		// drawRect covers w-2i+1 pixels, so each outline moves one pixel in and the five rings
		// touch with no gaps.
		int colors[] = {34303, 7388159, 15989247, 7388159, 34303};
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.drawRect(x + i, y + i, w - (i << 1), h - (i << 1));
		}

	}

	// Bobbing arrow; animFrame cycles 0..5 each call.
	public static void drawAnimatedArrow(Graphics g, int px, int py) {
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		// Each call advances the shared counter, so two arrows drawn in one frame step it twice.
		if (Utils.animFrame < 5)
			animFrame++;
		else
			animFrame = 0;
		// Frames 0..5 give offsets 0, -1, -2, 0, 1, 2, so the arrow rises two pixels and then
		// drops below its rest position.
		int bob = animFrame < 3 ? -animFrame : animFrame - 3;
		g.setColor(16742916);
		// Four triangles form a kite from py-30 down to a point at (px, py+bob), widest 5 pixels
		// below its top. The lower-right quarter uses one color and the other three quarters
		// another.
		g.fillTriangle(px + 8, py - 25 + bob, px, py - 20 + bob, px, py + bob);
		g.setColor(16776960);
		g.fillTriangle(px - 8, py - 25 + bob, px, py - 30 + bob, px, py - 20 + bob);
		g.fillTriangle(px + 8, py - 25 + bob, px, py - 30 + bob, px, py - 20 + bob);
		g.fillTriangle(px - 8, py - 25 + bob, px, py - 20 + bob, px, py + bob);
	}

	/**
	 * Animation step for drawAnimatedArrow, kept in 0..5 and shared by every arrow drawn.
	 */
	public static byte animFrame;
}
