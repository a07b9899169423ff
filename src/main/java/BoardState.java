/**
 * Holds one game's mutable state in static fields: character stats in one-element arrays (index 0
 * is the player), an inventory of Tile entries, equipment and gem-socket slots that index into
 * that inventory, and the skill codes the gems grant. reset allocates and clears the per-game
 * arrays and release nulls them, so reset must run before startGame, which writes into those
 * arrays and builds the starting inventory. Inventory changes go through addTile and removeTile,
 * which shift equipSlots so each slot keeps pointing at the same tile. syncPlayer copies derived
 * stats onto the player actor, and the build methods refill the level-filtered drop pools.
 */
public class BoardState {
	public static Actor player;
	public static int[] hp;
	public static int[] maxHp;
	public static int questCount;
	public static int[] acceptedQuests;
	public static int[] expToNext;
	public static short[][] grid;
	public static byte[] kinds;
	public static byte[] groups;
	public static byte[] levels;
	public static Tile[] tiles;
	/**
	 * Kept equal to tiles.length, and 0 while tiles is null.
	 */
	public static short inventorySize;
	/**
	 * Six slots holding indices into tiles, -1 when empty; syncPlayer reads slot 0 for
	 * weaponElement and slot 1 for armorElement.
	 */
	public static short[] equipSlots;
	public static byte lastIndex;
	public static Tile[] talismanPool;
	public static Tile[] spellDrops;
	public static Tile[] potionDrops;
	public static Tile[] gearPool;
	/**
	 * Twenty skill codes, -1 when empty; grantSkill fills the first free slot, and applyGemBonuses
	 * clears any code below -9 before re-granting combo skills.
	 */
	public static byte[] gemSkillCodes;
	public static byte[][] routineMoves;
	public static int ultimateLoops;
	public static byte extraSwings;
	public static boolean drawn;
	public static boolean finished;
	public static int extraCount;
	public static boolean special;
	public static int spareValue;
	public static byte round;
	public static byte honba;
	/**
	 * Five socket entries holding indices into tiles, -1 when empty: sockets 0/2 and 1/3 form
	 * combo pairs and socket 4 holds a set tile.
	 */
	public static int[] socketIndices;
	public static int[] socketIds;
	public static int[] gemExp;
	public static int[] gemLevels;
	public static short attackBonus;
	public static short maxMana;
	public static short mana;
	public static short critBonus;
	public static short cooldownCut;
	public static int chowIndex;
	public static int ponIndex;
	public static boolean tenpai;
	public static int kanIndex;
	public static byte activeMoveCode;
	public static byte moveStagesLeft;
	public static byte discardCount;
	public static boolean kanFlag;
	public static boolean ronFlag;
	public static int drawCount;
	public static byte lastDrawn;
	public static short roundNo;
	public static byte[][] socketLinks = {
			{0, 0, 2}, {0, 5, 7}, {0, 3, 4}, {0, 8, 9}, {0, 1, 6}
	};
	public static byte constitution;
	public static byte agility;
	public static byte spirit;
	public static short selectedQuest;

	static {
		socketIndices = new int[5];
		socketIds = new int[5];
		gemExp = new int[12];
		gemLevels = new int[12];

		maxMana = 100;
	}

	/**
	 * Allocates fresh per-game arrays, puts -1 in every slot table because 0 is a valid tiles
	 * index, and restores mana to maxMana. player and tiles stay null, so anything that reads
	 * player must wait for startGame or onStageEntered.
	 */
	public static void reset() {
		player = null;
		hp = new int[1];
		maxHp = new int[1];
		questCount = 0;
		acceptedQuests = new int[10];
		expToNext = new int[1];
		grid = new short[1][4];
		kinds = new byte[1];
		levels = new byte[1];
		groups = new byte[1];

		selectedQuest = 0;
		tiles = null;
		inventorySize = 0;
		equipSlots = new short[6];
		for (int slot = 5; slot >= 0; --slot) {
			equipSlots[slot] = -1;
		}

		lastIndex = -1;

		roundNo = 0;
		pendingIndex = 0;

		gemSkillCodes = new byte[20];
		for (int slot = 19; slot >= 0; --slot) {
			gemSkillCodes[slot] = -1;
		}

		routineMoves = new byte[3][5];
		for (int routine = 2; routine >= 0; --routine) {
			for (int slot = 4; slot >= 0; --slot) {
				routineMoves[routine][slot] = -1;
			}
		}

		ultimateActive = false;
		ultimateLoops = 0;
		activeMoveCode = -1;
		moveStagesLeft = -1;
		discardCount = 0;
		kanFlag = false;
		ronFlag = false;
		drawCount = 0;
		lastDrawn = -1;

		for (int index = socketIndices.length - 1; index >= 0; --index) {
			socketIndices[index] = -1;
			socketIds[index] = -1;
		}

		for (int index = 0; index < gemExp.length; ++index) {
			gemExp[index] = 0;
			gemLevels[index] = 1;
		}

		mana = maxMana;
		chowIndex = -1;
		ponIndex = -1;
		kanIndex = -1;
		extraSwings = -1;
		drawn = false;
		finished = false;
		extraCount = 0;
		special = false;
		round = 0;
		honba = 0;
	}

	/**
	 * Nulls the per-game arrays; reset must run before startGame again, since startGame writes
	 * into levels, expToNext and acceptedQuests without allocating them.
	 */
	public static void release() {
		player = null;
		hp = null;
		maxHp = null;
		acceptedQuests = null;
		expToNext = null;
		grid = null;
		levels = null;
		kinds = null;
		groups = null;
		equipSlots = null;
		tiles = null;
	}

	public static void startGame() {
		// Sets up character 0: zeroed grid row, level 1, and its first expToNext from
		// GameRules.cubedLevel.
		for (int index = 0; index >= 0; --index) {
			for (int cell = 3; cell >= 0; --cell) {
				grid[index][cell] = 0;
			}
			levels[index] = 1;
			expToNext[index] = GameRules.cubedLevel((byte) index);
			kinds[index] = 5;
			groups[index] = 5;
		}

		inventorySize = 0;
		money = 0;
		// A fresh, empty slot array is needed before the addTile calls below, because addTile
		// shifts any slot index at or after each insertion point.
		equipSlots = new short[6];
		for (int slot = 5; slot >= 0; --slot) {
			equipSlots[slot] = -1;
		}

		for (int slot = acceptedQuests.length - 1; slot >= 0; --slot) {
			acceptedQuests[slot] = -1;
		}

		gemSkillCodes = new byte[20];
		for (int slot = 19; slot >= 0; --slot) {
			gemSkillCodes[slot] = -1;
		}

		routineMoves = new byte[3][5];
		for (int routine = 2; routine >= 0; --routine) {
			for (int slot = 4; slot >= 0; --slot) {
				routineMoves[routine][slot] = -1;
			}
		}

		ultimateActive = false;
		ultimateLoops = 0;
		activeMoveCode = -1;
		moveStagesLeft = -1;
		discardCount = 0;
		kanFlag = false;
		ronFlag = false;
		drawCount = 0;

		for (int index = socketIndices.length - 1; index >= 0; --index) {
			socketIndices[index] = -1;
			socketIds[index] = -1;
		}

		for (int index = 0; index < gemExp.length; ++index) {
			gemExp[index] = 0;
			gemLevels[index] = 1;
		}

		mana = maxMana;
		chowIndex = -1;
		ponIndex = -1;
		kanIndex = -1;
		extraSwings = -1;
		drawn = false;
		finished = false;
		extraCount = 0;
		special = false;
		round = 0;
		honba = 0;

		// Starting set: the first two tiles are also placed in equipment slots 0 and 1.
		tiles = null;
		Tile tile = new Tile((short) 42, (byte) 5, (byte) 15, (byte) 0, 1);
		addTile(tile);
		// Looked up straight after insertion; later addTile calls then shift this stored index
		// whenever they insert at or before it.
		equipSlots[0] = (short) Utils.indexOfSortedEntry(tiles, tile);

		tile = new Tile((short) 45, (byte) 5, (byte) 15, (byte) 0, 1);
		addTile(tile);
		equipSlots[1] = (short) Utils.indexOfSortedEntry(tiles, tile);

		addTile(new Tile((short) 91, (byte) 5, (byte) 15, (byte) 0, 1));
		addTile(new Tile((short) 92, (byte) 5, (byte) 15, (byte) 0, 1));
		addTile(new Tile((short) 93, (byte) 5, (byte) 15, (byte) 0, 1));
		addTile(new Tile((short) 94, (byte) 5, (byte) 15, (byte) 0, 1));

		if (player != null) {
			// Setting both to -1 makes them equal, so syncPlayer takes its full-health branch and
			// hp starts at the newly computed maximum.
			maxHp[0] = -1;
			hp[0] = -1;
			syncPlayer();
			player.hp = hp[0];
			player.maxHp = maxHp[0];
			player.level = levels[0];
			player.reset();
		}

		roundNo = 0;
		// The pools depend on GameRules.meetsLevel, so they are rebuilt after the level returns to
		// 1.
		buildGearPool();
		buildPotionDrops();
		buildTalismanPool();
		buildSpellDrops();
	}

	/**
	 * Requires a non-null player; recomputes stats, copies hp, maxHp and level onto the actor, and
	 * rebuilds all four pools before Utils.sortEntries.
	 */
	public static void onStageEntered() {
		syncPlayer();
		player.hp = hp[0];
		player.maxHp = maxHp[0];
		player.level = levels[0];
		buildGearPool();
		buildPotionDrops();
		buildTalismanPool();
		buildSpellDrops();
		Utils.sortEntries();
	}

	/**
	 * Loads only the weapon image that matches the tile in slot 0: id 42 keeps "jian1", id 43
	 * keeps "qiang1", and id 44 or an empty slot clears both. Any other id leaves both images
	 * untouched. System.gc then reclaims the freed images.
	 */
	public static void loadWeaponImages() {
		if (equipSlots[0] == -1) {
			ImageCache.clearImage(ImageCache.findImage("jian1", -1));
			ImageCache.clearImage(ImageCache.findImage("qiang1", -1));
		} else if (tiles[equipSlots[0]].id == 42) {
			ImageCache.clearImage(ImageCache.findImage("qiang1", -1));
			MainCanvas.imageCache.ensureLoaded(ImageCache.findImage("jian1", -1));
		} else if (tiles[equipSlots[0]].id == 43) {
			ImageCache.clearImage(ImageCache.findImage("jian1", -1));
			MainCanvas.imageCache.ensureLoaded(ImageCache.findImage("qiang1", -1));
		} else if (tiles[equipSlots[0]].id == 44) {
			ImageCache.clearImage(ImageCache.findImage("jian1", -1));
			ImageCache.clearImage(ImageCache.findImage("qiang1", -1));
		}

		System.gc();
	}

	public static void syncPlayer() {
		// A full-health character stays full after the recalculation; otherwise only the maximum
		// changes. For example, 100/100 with a new maximum of 120 becomes 120/120, while 80/100
		// becomes 80/120.
		if (hp[0] == maxHp[0]) {
			maxHp[0] = GameRules.calcMaxLife((byte) 0);
			hp[0] = maxHp[0];
			player.hp = hp[0];
		} else {
			maxHp[0] = GameRules.calcMaxLife((byte) 0);
		}

		player.maxHp = maxHp[0];
		strength = GameRules.calcStrength((byte) 0);
		constitution = (byte) GameRules.calcConstitution((byte) 0);
		agility = (byte) GameRules.calcAgility((byte) 0);
		spirit = (byte) GameRules.calcSpirit((byte) 0);
		player.defense = GameRules.calcDefense((byte) 0);
		player.attack = GameRules.calcAttack((byte) 0);
		player.hitRate = GameRules.calcHitRate((byte) 0);
		player.dodgeRate = GameRules.calcDodgeRate((byte) 0);
		// Base move speed 7 plus the armor bonus; element 5 below is used when the matching slot
		// is empty.
		player.moveSpeed = (byte) (7 + GameRules.getArmorSpeedBonus());
		if (equipSlots[0] != -1) {
			player.weaponElement = tiles[equipSlots[0]].element;
		} else {
			player.weaponElement = 5;
		}

		if (equipSlots[1] != -1) {
			player.armorElement = tiles[equipSlots[1]].element;
		} else {
			player.armorElement = 5;
		}
	}

	/**
	 * expToNext holds the experience still needed, so zero or negative means a level is due and
	 * any surplus carries over. For example, -30 at level 3 becomes level 4 with -30 +
	 * cubedLevel(slot). The loop repeats while the value stays at or below 0, so one call can
	 * grant several levels, up to the cap of 40.
	 */
	public static void applyLevelUps(byte slot) {
		int maxLevel = 40;
		if (levels[slot] >= maxLevel) {
			return;
		}

		while (expToNext[slot] <= 0 && levels[slot] < maxLevel) {
			++levels[slot];
			expToNext[slot] += GameRules.cubedLevel(slot);
		}

		if (slot == 0) {
			syncPlayer();
			// Levelling the player also refills hp to the new maximum.
			hp[slot] = maxHp[slot];
			player.maxHp = maxHp[slot];
			player.level = levels[slot];
			player.hp = hp[slot];
		}

		buildGearPool();
		mana = maxMana;
	}

	/**
	 * Stores a copy of the argument, never the caller's object. If Utils.indexOfSortedEntry finds
	 * a matching entry, the counts merge; otherwise the array grows by one.
	 */
	public static void addTile(Tile tile) {
		if (tiles == null) {
			tiles = new Tile[1];
			tiles[0] = new Tile(tile.id, tile.element, tile.enchant, tile.grade, tile.count);
		} else {
			int found = Utils.indexOfSortedEntry(tiles, tile);
			if (found < 0) {
				Tile[] expanded = new Tile[tiles.length + 1];

				int index;
				for (index = 0; index < tiles.length; ++index) {
					// The new tile goes at the first index where compareTiles(existing, new) is
					// negative; the remaining entries are copied one place later.
					if (Tile.compareTiles(tiles[index], tile) < 0) {
						expanded[index] = new Tile(tile.id, tile.element, tile.enchant, tile.grade, tile.count);
						break;
					}

					expanded[index] = tiles[index];
				}

				int insertAt = index;
				if (index < tiles.length) {
					for (; index < tiles.length; ++index) {
						expanded[index + 1] = tiles[index];
					}
				} else {
					// Appended when no existing entry triggered the insertion.
					expanded[index] = new Tile(tile.id, tile.element, tile.enchant, tile.grade, tile.count);
				}

				tiles = expanded;
				index = equipSlots.length - 1;

				// Equipment slots at or after the insertion point move up by one.
				while (true) {
					if (index < 0) {
						break;
					}

					if (equipSlots[index] > -1 && equipSlots[index] >= insertAt) {
						// Example: inserting at index 2 turns a slot holding 3 into 4, while a
						// slot holding 1 is unchanged.
						++equipSlots[index];
					}

					--index;
				}
			} else {
				// Merged counts go through adjustCount, which caps them at 99; no indices move, so
				// equipSlots stays as it is.
				tiles[found].adjustCount(tile.count);
			}
		}

		inventorySize = (short) tiles.length;
	}

	/**
	 * Scans from the end for the entry that compareTiles rates equal. If amount covers that
	 * entry's whole count, the entry is removed and the method returns true. Otherwise the count
	 * is reduced and the method returns false, which is also the result when no entry matches. For
	 * example, with count 3, amount 1 leaves 2 and returns false, and amount 3 removes the entry.
	 */
	public static boolean removeTile(Tile tile, int amount) {
		if (tiles != null) {
			int index;
			for (index = tiles.length - 1; index >= 0 && Tile.compareTiles(tile, tiles[index]) != 0; --index) {
			}

			if (index < 0) {
				return false;
			}

			if (amount >= tiles[index].count) {
				int slot = equipSlots.length - 1;

				while (true) {
					if (slot < 0) {
						// Removing the last entry returns tiles to null, the same state addTile
						// starts from.
						if (inventorySize <= 1) {
							inventorySize = 0;
							tiles = null;
						} else {
							--inventorySize;
							Tile[] shrunk = new Tile[inventorySize];

							for (slot = 0; slot < index; ++slot) {
								shrunk[slot] = tiles[slot];
							}

							for (; index < inventorySize; ++index) {
								shrunk[index] = tiles[index + 1];
							}

							tiles = shrunk;
						}

						return true;
					}

					// Slots past the removed index move down by one, and a slot pointing at the
					// removed tile is emptied.
					if (equipSlots[slot] > index) {
						--equipSlots[slot];
					} else if (equipSlots[slot] == index) {
						equipSlots[slot] = -1;
					}

					--slot;
				}
			}

			tiles[index].adjustCount(-amount);
		}

		return false;
	}

	/**
	 * Tries ids 42, 45 and 46 at grades 1 to 7, up to 21 candidates, and keeps those
	 * GameRules.meetsLevel accepts. The pool is null rather than empty when none pass.
	 */
	public static void buildGearPool() {
		int found = 0;
		Tile[] candidates = new Tile[21];

		byte grade;
		Tile tile;
		for (grade = 1; grade <= 7; ++grade) {
			tile = new Tile((short) 42, (byte) 5, (byte) 15, grade, 1);
			if (GameRules.meetsLevel(tile)) {
				candidates[found++] = tile;
			}
		}

		for (grade = 1; grade <= 7; ++grade) {
			tile = new Tile((short) 45, (byte) 5, (byte) 15, grade, 1);
			if (GameRules.meetsLevel(tile)) {
				candidates[found++] = tile;
			}
		}

		for (grade = 1; grade <= 7; ++grade) {
			tile = new Tile((short) 46, (byte) 5, (byte) 15, grade, 1);
			if (GameRules.meetsLevel(tile)) {
				candidates[found++] = tile;
			}
		}

		gearPool = null;
		if (found > 0) {
			gearPool = new Tile[found];
			System.arraycopy(candidates, 0, gearPool, 0, found);
		}

	}

	/**
	 * For ids 8 to 15 this tries grade 0 for every id, grade 1 for every id but 11, and grade 2
	 * only for 8. That is at most 8 + 7 + 1 = 16 candidates, the size of the buffer.
	 */
	public static void buildPotionDrops() {
		int found = 0;
		Tile[] candidates = new Tile[16];

		for (short id = 8; id <= 15; ++id) {
			Tile tile = new Tile(id, (byte) -10, (byte) -20, (byte) 0, 1);
			if (GameRules.meetsLevel(tile)) {
				candidates[found++] = tile;
			}

			if (id != 11) {
				tile = new Tile(id, (byte) -10, (byte) -20, (byte) 1, 1);
				if (GameRules.meetsLevel(tile)) {
					candidates[found++] = tile;
				}
			}

			if (id == 8) {
				tile = new Tile(id, (byte) -10, (byte) -20, (byte) 2, 1);
				if (GameRules.meetsLevel(tile)) {
					candidates[found++] = tile;
				}
			}
		}

		potionDrops = null;
		if (found > 0) {
			potionDrops = new Tile[found];
			System.arraycopy(candidates, 0, potionDrops, 0, found);
		}

	}

	/**
	 * Ids 20 to 27 times grades 0 to 2 gives exactly 24 candidates.
	 */
	public static void buildTalismanPool() {
		int found = 0;
		Tile[] candidates = new Tile[24];

		for (short id = 20; id <= 27; ++id) {
			for (byte grade = 0; grade <= 2; ++grade) {
				Tile tile = new Tile(id, (byte) -10, (byte) -20, grade, 1);
				if (GameRules.meetsLevel(tile)) {
					candidates[found++] = tile;
				}
			}
		}

		talismanPool = null;
		if (found > 0) {
			talismanPool = new Tile[found];
			System.arraycopy(candidates, 0, talismanPool, 0, found);
		}

	}

	/**
	 * Ids 28 to 35 times grades 0 and 1 gives at most 16 of the 24 buffer slots.
	 */
	public static void buildSpellDrops() {
		int found = 0;
		Tile[] candidates = new Tile[24];

		for (short id = 28; id <= 35; ++id) {
			for (byte grade = 0; grade <= 1; ++grade) {
				Tile tile = new Tile(id, (byte) -10, (byte) -20, grade, 1);
				if (GameRules.meetsLevel(tile)) {
					candidates[found++] = tile;
				}
			}
		}

		spellDrops = null;
		if (found > 0) {
			spellDrops = new Tile[found];
			System.arraycopy(candidates, 0, spellDrops, 0, found);
		}

	}

	/**
	 * Adds a skill tile and records mirrorIndex(id) in the first -1 slot of gemSkillCodes. It
	 * requires a free slot among the twenty, otherwise the scan runs past the array.
	 */
	public static void grantSkill(short skillId) {
		Tile tile = new Tile(skillId, (byte) 5, (byte) 15, (byte) 0, 1);
		addTile(tile);

		int slot;
		for (slot = 0; gemSkillCodes[slot] != -1; ++slot) {
		}

		gemSkillCodes[slot] = (byte) GameRules.mirrorIndex(tile.id);
	}

	/**
	 * gemIndex is a tiles index of a gem. The method finds the skill tile with id toSkillIndex(gem
	 * id), clears its code and compacts the codes. It reads tiles[match] before removeTile,
	 * because removal can shift the array. It returns silently when no such skill tile is held.
	 */
	public static void revokeGemSkill(int gemIndex) {
		int match = -1;

		int index;
		for (index = 0; index < tiles.length; ++index) {
			if (tiles[index].id == GameRules.toSkillIndex(tiles[gemIndex].id)) {
				match = index;
				break;
			}
		}

		if (match == -1) {
			return;
		}

		for (index = 0; index < gemSkillCodes.length; ++index) {
			if (gemSkillCodes[index] == (byte) GameRules.mirrorIndex(tiles[match].id)) {
				gemSkillCodes[index] = -1;
				break;
			}
		}

		compactGemSkills();
		removeTile(tiles[match], 1);
	}

	public static void grantGemSkill(int gemIndex) {
		grantSkill((short) GameRules.toSkillIndex(tiles[gemIndex].id));
	}

	/**
	 * Recomputes the bonuses from zero each call. Codes below -9 are cleared first, and the tiles
	 * with id mirrorIndex(code) are removed at the end. Combo and set skills are then granted
	 * again, so calling it repeatedly does not pile up codes.
	 */
	public static void applyGemBonuses() {
		attackBonus = 0;
		critBonus = 0;
		cooldownCut = 0;
		int[] removedIds = new int[gemSkillCodes.length];
		int[] addedIds = new int[gemSkillCodes.length];

		for (int index = 0; index < removedIds.length; ++index) {
			removedIds[index] = -1;
			addedIds[index] = -1;
		}

		for (int slot = 0; slot < gemSkillCodes.length; ++slot) {
			if (gemSkillCodes[slot] < -9) {
				removedIds[slot] = GameRules.mirrorIndex(gemSkillCodes[slot]);
				gemSkillCodes[slot] = -1;
			}
		}

		compactGemSkills();
		int addedCount = 0;

		// Pairs gem sockets 0/2 and 1/3 and looks up their combination effect.
		for (int pair = 0; pair < 2; ++pair) {
			if (socketIndices[pair] != -1 && socketIndices[pair + 2] != -1) {
				// Row and column come from the mirrored skill indices of the two gems, offset by 2
				// and 1. A table value of -1 means no effect and values below -1 name a skill to
				// grant. A value of 1 adds 20% of base attack, for example 150 * 10 / 10 * 2 / 10
				// = 30, which accumulates across both pairs; 2 and 3 set crit or cooldown to 20.
				int row = Math.abs(GameRules.mirrorIndex(GameRules.toSkillIndex(tiles[socketIndices[pair]].id)) + 2);
				int column = Math.abs(GameRules.mirrorIndex(GameRules.toSkillIndex(tiles[socketIndices[pair + 2]].id)) + 1);
				if (GameData.comboTable[row][column] != -1) {
					if (GameData.comboTable[row][column] < -1) {
						addedIds[addedCount] = GameRules.mirrorIndex(GameData.comboTable[row][column]);
						++addedCount;
					} else if (GameData.comboTable[row][column] > 0) {
						if (GameData.comboTable[row][column] == 1) {
							attackBonus += GameRules.calcBaseAttack() * 10 / 10 * 2 / 10;
						} else if (GameData.comboTable[row][column] == 2) {
							critBonus = 20;
						} else if (GameData.comboTable[row][column] == 3) {
							cooldownCut = 20;
						}
					}
				}
			}
		}

		// Slot 4 holds a set tile; the set is complete when every other slot matches one of its members.
		boolean complete = true;
		if (socketIndices[4] != -1) {
			// Checks sockets 0 to 3 against setMembers[set tile id - 107]. An empty socket ends
			// the inner loop at once and leaves missing true, so the set is complete only when all
			// four are filled with members.
			int member = 0;

			while (true) {
				if (member >= socketIndices.length - 1) {
					break;
				}

				int setIndex = tiles[socketIndices[4]].id - 107;
				boolean missing = true;

				for (int entry = 0; entry < GameData.setMembers[setIndex].length && socketIndices[member] != -1; ++entry) {
					if (GameRules.mirrorIndex(GameRules.toSkillIndex(tiles[socketIndices[member]].id)) == GameData.setMembers[setIndex][entry]) {
						missing = false;
						break;
					}
				}

				if (missing) {
					complete = false;
				}

				if (!complete) {
					break;
				}

				++member;
			}
		} else {
			complete = false;
		}

		if (complete) {
			// A complete set grants the skill with id set tile id - 12.
			grantSkill((short) (tiles[socketIndices[4]].id - 12));
		}

		// For each index the old tile is removed before the new skill is granted, so removeTile
		// shifts indices before addTile inserts.
		for (int index = 0; index < removedIds.length; ++index) {
			if (removedIds[index] != -1) {
				int tileIndex = 0;

				while (true) {
					if (tileIndex >= tiles.length) {
						break;
					}

					if (tiles[tileIndex].id == removedIds[index]) {
						removeTile(tiles[tileIndex], 1);
						break;
					}

					++tileIndex;
				}
			}

			if (addedIds[index] != -1) {
				grantSkill((short) addedIds[index]);
			}
		}

	}

	// Closes the first gap by shifting the following skill codes down, then clears the last slot.
	public static void compactGemSkills() {
		// Example: [5, -1, 7, 8, -1, ...] becomes [5, 7, 8, -1, ...]; a later gap separated by
		// another -1 stays until a further call.
		for (int slot = 0; slot < gemSkillCodes.length - 1; ++slot) {
			if (gemSkillCodes[slot] == -1 && gemSkillCodes[slot + 1] != -1) {
				int shift = slot;

				while (true) {
					if (shift >= gemSkillCodes.length - 1) {
						gemSkillCodes[gemSkillCodes.length - 1] = -1;
						return;
					}

					gemSkillCodes[shift] = gemSkillCodes[shift + 1];
					if (gemSkillCodes[shift] == -1) {
						gemSkillCodes[gemSkillCodes.length - 1] = -1;
						return;
					}

					++shift;
				}
			}
		}

		gemSkillCodes[gemSkillCodes.length - 1] = -1;
	}

	public static final byte ONE = 1;

	public static final byte ZERO = 0;

	/**
	 * Zeroed by startGame but not by reset.
	 */
	public static int money;

	public static boolean ultimateActive;

	public static short strength;

	public static byte pendingIndex;
}
