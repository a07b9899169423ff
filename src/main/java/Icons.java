/**
 * Item icons: the cell of each item in the 16x16 grid of the "item" sheet
 * (8 cells a row) and its background colour.
 */
public class Icons {
	/**
	 * Per item id 0..110: {cell in the item sheet, background}. The background is
	 * -1 for none, an index into iconColors, 100 for the colour of the item's
	 * element (iconColors[suit]) or 101 for its light shade (iconColors[4 + suit]).
	 */
	public static final byte[][] iconInfo = {
		{0, -1}, {1, -1}, {2, -1}, {3, 100}, {4, 101}, {5, -1}, {6, -1}, {7, -1},
		{8, -1}, {9, -1}, {10, -1}, {11, -1}, {12, -1}, {13, -1}, {14, -1}, {15, -1},
		{16, -1}, {17, -1}, {18, -1}, {19, -1}, {20, -1}, {20, -1}, {21, -1}, {21, -1},
		{22, -1}, {22, -1}, {23, -1}, {23, -1}, {24, -1}, {25, -1}, {26, -1}, {27, -1},
		{28, -1}, {29, -1}, {30, -1}, {31, -1}, {32, -1}, {33, -1}, {34, -1}, {35, -1},
		{36, -1}, {37, -1}, {38, 100}, {39, 100}, {40, 100}, {41, 101}, {42, 101}, {43, -1},
		{44, -1}, {45, -1}, {46, -1}, {47, -1}, {43, -1}, {44, -1}, {45, -1}, {46, -1},
		{47, -1}, {43, -1}, {44, -1}, {45, -1}, {46, -1}, {47, -1}, {43, -1}, {44, -1},
		{45, -1}, {46, -1}, {47, -1}, {43, -1}, {44, -1}, {45, -1}, {46, -1}, {48, -1},
		{49, -1}, {50, -1}, {51, -1}, {52, -1}, {53, -1}, {54, -1}, {55, -1}, {48, -1},
		{49, -1}, {50, -1}, {51, -1}, {52, -1}, {53, -1}, {54, -1}, {55, -1}, {48, -1},
		{49, -1}, {50, -1}, {51, -1}, {52, -1}, {53, -1}, {54, -1}, {55, -1}, {48, -1},
		{49, -1}, {50, -1}, {51, -1}, {56, 8}, {57, 8}, {58, 8}, {59, 8}, {60, 8},
		{62, 8}, {63, 8}, {56, 8}, {57, 8}, {58, 8}, {59, 8}, {60, 8}
	};

	/**
	 * Icon backgrounds: 0-3 the four elements, 4-7 their light shades, 8 gems,
	 * 9 the fifth element (suit 4), 10 no element.
	 */
	public static final int[] iconColors = {
		0xD83A2C, 0x3A8EE0, 0x3CB054, 0xC8A020,
		0xF09080, 0x90C4F0, 0x98DCA4, 0xE8D488,
		0x8C50C8, 0xB0B0B0, 0x605040
	};

	/** Cell in the item sheet of each status effect 0..13 (DialogueText.statusNames). */
	public static final byte[] statusIconCells = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 62};
}
