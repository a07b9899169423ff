/**
 * Static data tables: UI and story image names, crafting recipes, gem
 * combinations and the sprite resource table.
 */
public class GameData {
	/** UI images loaded into MainCanvas.uiIconIds. */
	public static final String[] iconNames = {
		"icon0", "icon1", "icon2", "icon3", "icon4", "icon5", "icon6", "icon7",
		"icon8", "icon9", "icon10", "icon11", "icon12", "icon13", "icon14"
	};

	/** Pictures of the two opening story pages. */
	public static final String[][] sceneImageNames = {
		{"story0_0", "story0_1", "story0_2", "story0_3", "story0_4"},
		{"story1_0", "story1_1", "story1_2", "story1_3", "story1_4", "story1_5"}
	};

	/** Frames each opening story phase stays on screen: text, pictures, text, pictures, end. */
	public static final int[] storyDelays = {80, 120, 80, 120, 30};

	/**
	 * Recipe id bounds per smith category: category k holds the recipes
	 * recipeBounds[k] .. recipeBounds[k+1]-1. Only categories 10 (enchanting) and
	 * 11 (elements) are opened (GameRules.smithCategories).
	 */
	public static final int[] recipeBounds = {124, 124, 124, 124, 124, 124, 124, 124, 124, 124, 124, 127, 130};

	/**
	 * Crafting recipes by recipe id: the two ingredients, each count being the
	 * amount used per craft. The second ingredient is an enchanting stone (4)
	 * or an element stone (3). Ids below recipeBounds[10] belong to no opened category.
	 */
	public static final Tile[][] recipes = new Tile[130][];

	/** Result shown per recipe id: {item id, grade}; grade -10 stands for any grade. */
	public static final short[][] recipeInfo = new short[130][];

	static {
		short[] equipment = {42, 45, 46};
		for (int i = 0; i < 3; i++) {
			recipes[124 + i] = new Tile[] {new Tile(equipment[i], (byte) -10, (byte) -20, (byte) -10, 1), new Tile((short) 4, (byte) -10, (byte) 0, (byte) -10, 1)};
			recipeInfo[124 + i] = new short[] {equipment[i], -10};
			recipes[127 + i] = new Tile[] {new Tile(equipment[i], (byte) -10, (byte) -20, (byte) -10, 1), new Tile((short) 3, (byte) -10, (byte) -20, (byte) -10, 1)};
			recipeInfo[127 + i] = new short[] {equipment[i], -10};
		}
	}

	/**
	 * Gem pairs, row = first gem id - 99, column = second gem id - 98:
	 * -1 nothing, below -1 the code (69 - skill id) of a combined skill,
	 * 1, 2, 3 a bonus (attackBonus, critBonus, cooldownCut).
	 */
	public static final byte[][] comboTable = {
		{-1, -1, 1, -10, -1, -1, -11, -1, -1},
		{-1, 1, -1, -1, -1, -13, -1, -1, -14},
		{-1, -10, -1, -1, 2, -1, -1, -1, -15},
		{-1, -1, -1, 2, -1, -16, -1, -17, -1},
		{-1, -1, -13, -1, -16, -1, 3, -1, -1},
		{-1, -11, -1, -1, -1, 3, -1, -18, -1},
		{-1, -1, -1, -1, -17, -1, -18, -1, -1},
		{-1, -1, -14, -15, -1, -1, -1, -1, -1}
	};

	/** Member gems (codes 97 - gem id) of each set gem 107..110. */
	public static final byte[][] setMembers = {
		{-2, -3, -5, -7},
		{-3, -4, -5, -7},
		{-2, -6, -7, -8},
		{-4, -6, -8, -9}
	};

	/** Member skills (codes 69 - skill id) of each set skill 95..98, the same sets as setMembers. */
	public static final byte[][] setSkillMembers = {
		{-2, -3, -5, -7},
		{-3, -4, -5, -7},
		{-2, -6, -7, -8},
		{-4, -6, -8, -9}
	};

	/** The 13 map areas whose visited flags GameRules.computeFlags sets. */
	public static final byte[] areaIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

	/** The 12 links between two areas that GameRules.deriveFlags sets. */
	public static final byte[][] areaLinks = {
		{0, 1}, {1, 4}, {2, 3}, {3, 6}, {5, 4}, {5, 8},
		{6, 5}, {7, 12}, {8, 9}, {9, 10}, {8, 11}, {6, 7}
	};

	/** Skills (codes 69 - skill id) that end a skill chain: no slot may follow them. */
	public static final byte[] slotBlockers = {-7, -9, -14, -16, -18};

	/** Skills (codes 69 - skill id) that cannot be put into a skill chain: the passive set skills 95..98. */
	public static final byte[] restrictedIds = {-26, -27, -28, -29};

	/** Sprite types, parallel to resourceNameTable and resourceCodeTable. */
	public static final short[] resourceTypeTable = new short[186];

	/** Base name of each sprite type's .anj file. */
	public static final String[] resourceNameTable = new String[186];

	/** Palette id of each sprite type (-1: none). */
	public static final int[] resourceCodeTable = new int[186];

	static {
		int k = 0;
		for (int t = 0; t <= 328; t++) {
			if (t <= 152 || t == 186 || t == 187 || t >= 200 && t <= 223 || t >= 322) {
				resourceTypeTable[k] = (short) t;
				resourceNameTable[k] = "s" + t;
				resourceCodeTable[k] = -1;
				k++;
			}
		}
	}
}
