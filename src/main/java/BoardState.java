public class BoardState {
	public static Actor player;
	public static int[] lastDiscard;
	public static int[] turnIndex;
	public static int count;
	public static int[] slotMap;
	public static int[] progress;
	public static short[][] grid;
	public static byte[] kinds;
	public static byte[] groups;
	public static byte[] levels;
	public static Tile[] tiles;
	public static short handSize;
	public static short[] handSlots;
	public static byte lastIndex;
	public static Tile[] chowTiles;
	public static Tile[] kanTiles;
	public static Tile[] ponTiles;
	public static Tile[] pairTiles;
	public static byte[] waitSlots;
	public static byte[][] meldSlots;
	public static int turnCount;
	public static byte dealer;
	public static boolean drawn;
	public static boolean finished;
	public static int extraCount;
	public static boolean special;
	public static int spareValue;
	public static byte round;
	public static byte honba;
	public static int[] handStart;
	public static int[] handEnd;
	public static int[] tileCount;
	public static int[] tileFlag;
	public static short pointsA;
	public static short startPoints;
	public static short pointsB;
	public static short pointsC;
	public static short pointsD;
	public static int chowIndex;
	public static int ponIndex;
	public static boolean tenpai;
	public static int kanIndex;
	public static byte seat;
	public static byte prevSeat;
	public static byte discardCount;
	public static boolean kanFlag;
	public static boolean ronFlag;
	public static int drawCount;
	public static byte lastDrawn;
	public static short roundNo;
	public static byte[][] tileLayout = {
			{0, 0, 2}, {0, 5, 7}, {0, 3, 4}, {0, 8, 9}, {0, 1, 6}
	};
	public static byte wind;
	public static byte dora;
	public static byte bonus;
	public static short score;

	static {
		handStart = new int[5];
		handEnd = new int[5];
		tileCount = new int[12];
		tileFlag = new int[12];

		startPoints = 100;
	}

	public static void reset() {
		player = null;
		lastDiscard = new int[1];
		turnIndex = new int[1];
		count = 0;
		slotMap = new int[10];
		progress = new int[1];
		grid = new short[1][4];
		kinds = new byte[1];
		levels = new byte[1];
		groups = new byte[1];

		score = 0;
		tiles = null;
		handSize = 0;
		handSlots = new short[6];
		for (int slot = 5; slot >= 0; --slot) {
			handSlots[slot] = -1;
		}

		lastIndex = -1;

		roundNo = 0;
		pendingIndex = 0;

		waitSlots = new byte[20];
		for (int slot = 19; slot >= 0; --slot) {
			waitSlots[slot] = -1;
		}

		meldSlots = new byte[3][5];
		for (int meld = 2; meld >= 0; --meld) {
			for (int slot = 4; slot >= 0; --slot) {
				meldSlots[meld][slot] = -1;
			}
		}

		riichi = false;
		turnCount = 0;
		seat = -1;
		prevSeat = -1;
		discardCount = 0;
		kanFlag = false;
		ronFlag = false;
		drawCount = 0;
		lastDrawn = -1;

		for (int index = handStart.length - 1; index >= 0; --index) {
			handStart[index] = -1;
			handEnd[index] = -1;
		}

		for (int index = 0; index < tileCount.length; ++index) {
			tileCount[index] = 0;
			tileFlag[index] = 1;
		}

		pointsB = startPoints;
		chowIndex = -1;
		ponIndex = -1;
		kanIndex = -1;
		dealer = -1;
		drawn = false;
		finished = false;
		extraCount = 0;
		special = false;
		round = 0;
		honba = 0;
	}

	public static void release() {
		player = null;
		lastDiscard = null;
		turnIndex = null;
		slotMap = null;
		progress = null;
		grid = null;
		levels = null;
		kinds = null;
		groups = null;
		handSlots = null;
		tiles = null;
	}

	public static void startGame() {
		for (int index = 0; index >= 0; --index) {
			for (int cell = 3; cell >= 0; --cell) {
				grid[index][cell] = 0;
			}
			levels[index] = 1;
			progress[index] = GameRules.cubedLevel((byte) index);
			kinds[index] = 5;
			groups[index] = 5;
		}

		handSize = 0;
		pendingCount = 0;
		handSlots = new short[6];
		for (int slot = 5; slot >= 0; --slot) {
			handSlots[slot] = -1;
		}

		for (int slot = slotMap.length - 1; slot >= 0; --slot) {
			slotMap[slot] = -1;
		}

		waitSlots = new byte[20];
		for (int slot = 19; slot >= 0; --slot) {
			waitSlots[slot] = -1;
		}

		meldSlots = new byte[3][5];
		for (int meld = 2; meld >= 0; --meld) {
			for (int slot = 4; slot >= 0; --slot) {
				meldSlots[meld][slot] = -1;
			}
		}

		riichi = false;
		turnCount = 0;
		seat = -1;
		prevSeat = -1;
		discardCount = 0;
		kanFlag = false;
		ronFlag = false;
		drawCount = 0;

		for (int index = handStart.length - 1; index >= 0; --index) {
			handStart[index] = -1;
			handEnd[index] = -1;
		}

		for (int index = 0; index < tileCount.length; ++index) {
			tileCount[index] = 0;
			tileFlag[index] = 1;
		}

		pointsB = startPoints;
		chowIndex = -1;
		ponIndex = -1;
		kanIndex = -1;
		dealer = -1;
		drawn = false;
		finished = false;
		extraCount = 0;
		special = false;
		round = 0;
		honba = 0;

		// Starting set: the first two tiles are also placed in hand slots 0 and 1.
		tiles = null;
		Tile tile = new Tile((short) 42, (byte) 5, (byte) 15, (byte) 0, 1);
		addTile(tile);
		handSlots[0] = (short) Utils.indexOfSortedEntry(tiles, tile);

		tile = new Tile((short) 45, (byte) 5, (byte) 15, (byte) 0, 1);
		addTile(tile);
		handSlots[1] = (short) Utils.indexOfSortedEntry(tiles, tile);

		addTile(new Tile((short) 91, (byte) 5, (byte) 15, (byte) 0, 1));
		addTile(new Tile((short) 92, (byte) 5, (byte) 15, (byte) 0, 1));
		addTile(new Tile((short) 93, (byte) 5, (byte) 15, (byte) 0, 1));
		addTile(new Tile((short) 94, (byte) 5, (byte) 15, (byte) 0, 1));

		if (player != null) {
			turnIndex[0] = -1;
			lastDiscard[0] = -1;
			syncPlayer();
			player.returnAnim = lastDiscard[0];
			player.retryCount = turnIndex[0];
			player.stepSize = levels[0];
			player.reset();
		}

		roundNo = 0;
		buildCallableTiles();
		buildPonTiles();
		buildChowTiles();
		buildKanTiles();
	}

	public static void nextRound() {
		syncPlayer();
		player.returnAnim = lastDiscard[0];
		player.retryCount = turnIndex[0];
		player.stepSize = levels[0];
		buildCallableTiles();
		buildPonTiles();
		buildChowTiles();
		buildKanTiles();
		Utils.sortEntries();
	}

	public static void settleTsumo() {
		if (handSlots[0] == -1) {
			ImageCache.clearImage(ImageCache.findImage("jian1", -1));
			ImageCache.clearImage(ImageCache.findImage("qiang1", -1));
		} else if (tiles[handSlots[0]].id == 42) {
			ImageCache.clearImage(ImageCache.findImage("qiang1", -1));
			MainCanvas.imageCache.ensureLoaded(ImageCache.findImage("jian1", -1));
		} else if (tiles[handSlots[0]].id == 43) {
			ImageCache.clearImage(ImageCache.findImage("jian1", -1));
			MainCanvas.imageCache.ensureLoaded(ImageCache.findImage("qiang1", -1));
		} else if (tiles[handSlots[0]].id == 44) {
			ImageCache.clearImage(ImageCache.findImage("jian1", -1));
			ImageCache.clearImage(ImageCache.findImage("qiang1", -1));
		}

		System.gc();
	}

	public static void syncPlayer() {
		if (lastDiscard[0] == turnIndex[0]) {
			turnIndex[0] = GameRules.calcNextLevelExp((byte) 0);
			lastDiscard[0] = turnIndex[0];
			player.returnAnim = lastDiscard[0];
		} else {
			turnIndex[0] = GameRules.calcNextLevelExp((byte) 0);
		}

		player.retryCount = turnIndex[0];
		attack = GameRules.calcAttack((byte) 0);
		wind = (byte) GameRules.calcDefense((byte) 0);
		dora = (byte) GameRules.calcSpeed((byte) 0);
		bonus = (byte) GameRules.calcMaxHp((byte) 0);
		player.attackDelay = GameRules.calcAgility((byte) 0);
		player.damage = GameRules.calcMaxMp((byte) 0);
		player.hitCount = GameRules.calcHitRate((byte) 0);
		player.trigger = GameRules.calcDodgeRate((byte) 0);
		player.moveFlags = (byte) (7 + GameRules.getRegenBonus());
		if (handSlots[0] != -1) {
			player.idleAnim = tiles[handSlots[0]].suit;
		} else {
			player.idleAnim = 5;
		}

		if (handSlots[1] != -1) {
			player.runAnim = tiles[handSlots[1]].suit;
		} else {
			player.runAnim = 5;
		}
	}

	public static void fillProgress(byte slot) {
		int maxLevel = 40;
		if (levels[slot] >= maxLevel) {
			return;
		}

		while (progress[slot] <= 0 && levels[slot] < maxLevel) {
			++levels[slot];
			progress[slot] += GameRules.cubedLevel(slot);
		}

		if (slot == 0) {
			syncPlayer();
			lastDiscard[slot] = turnIndex[slot];
			player.retryCount = turnIndex[slot];
			player.stepSize = levels[slot];
			player.returnAnim = lastDiscard[slot];
		}

		buildCallableTiles();
		pointsB = startPoints;
	}

	public static void addTile(Tile tile) {
		if (tiles == null) {
			tiles = new Tile[1];
			tiles[0] = new Tile(tile.id, tile.suit, tile.rank, tile.order, tile.count);
		} else {
			int found = Utils.indexOfSortedEntry(tiles, tile);
			if (found < 0) {
				Tile[] expanded = new Tile[tiles.length + 1];

				int index;
				for (index = 0; index < tiles.length; ++index) {
					if (Tile.compareTiles(tiles[index], tile) < 0) {
						expanded[index] = new Tile(tile.id, tile.suit, tile.rank, tile.order, tile.count);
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
					expanded[index] = new Tile(tile.id, tile.suit, tile.rank, tile.order, tile.count);
				}

				tiles = expanded;
				expanded = null;
				index = handSlots.length - 1;

				// Hand slots at or after the insertion point move up by one.
				while (true) {
					if (index < 0) {
						break;
					}

					if (handSlots[index] > -1 && handSlots[index] >= insertAt) {
						++handSlots[index];
					}

					--index;
				}
			} else {
				tiles[found].adjustCount(tile.count);
			}
		}

		handSize = (short) tiles.length;
	}

	public static boolean removeTile(Tile tile, int amount) {
		if (tiles != null) {
			int index;
			for (index = tiles.length - 1; index >= 0 && Tile.compareTiles(tile, tiles[index]) != 0; --index) {
			}

			if (index < 0) {
				return false;
			}

			if (amount >= tiles[index].count) {
				int slot = handSlots.length - 1;

				while (true) {
					if (slot < 0) {
						if (handSize <= 1) {
							handSize = 0;
							tiles = null;
						} else {
							--handSize;
							Tile[] shrunk = new Tile[handSize];

							for (slot = 0; slot < index; ++slot) {
								shrunk[slot] = tiles[slot];
							}

							for (; index < handSize; ++index) {
								shrunk[index] = tiles[index + 1];
							}

							tiles = shrunk;
							shrunk = null;
						}

						return true;
					}

					if (handSlots[slot] > index) {
						--handSlots[slot];
					} else if (handSlots[slot] == index) {
						handSlots[slot] = -1;
					}

					--slot;
				}
			}

			tiles[index].adjustCount(-amount);
		}

		return false;
	}

	public static void buildCallableTiles() {
		int found = 0;
		Tile[] candidates = new Tile[21];

		byte order;
		Tile tile;
		for (order = 1; order <= 7; ++order) {
			tile = new Tile((short) 42, (byte) 5, (byte) 15, order, 1);
			if (GameRules.meetsLevel(tile)) {
				candidates[found++] = tile;
			}
		}

		for (order = 1; order <= 7; ++order) {
			tile = new Tile((short) 45, (byte) 5, (byte) 15, order, 1);
			if (GameRules.meetsLevel(tile)) {
				candidates[found++] = tile;
			}
		}

		for (order = 1; order <= 7; ++order) {
			tile = new Tile((short) 46, (byte) 5, (byte) 15, order, 1);
			if (GameRules.meetsLevel(tile)) {
				candidates[found++] = tile;
			}
		}

		pairTiles = null;
		if (found > 0) {
			pairTiles = new Tile[found];
			System.arraycopy(candidates, 0, pairTiles, 0, found);
		}

	}

	public static void buildPonTiles() {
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

		ponTiles = null;
		if (found > 0) {
			ponTiles = new Tile[found];
			System.arraycopy(candidates, 0, ponTiles, 0, found);
		}

	}

	public static void buildChowTiles() {
		int found = 0;
		Tile[] candidates = new Tile[24];

		for (short id = 20; id <= 27; ++id) {
			for (byte order = 0; order <= 2; ++order) {
				Tile tile = new Tile(id, (byte) -10, (byte) -20, order, 1);
				if (GameRules.meetsLevel(tile)) {
					candidates[found++] = tile;
				}
			}
		}

		chowTiles = null;
		if (found > 0) {
			chowTiles = new Tile[found];
			System.arraycopy(candidates, 0, chowTiles, 0, found);
		}

	}

	public static void buildKanTiles() {
		int found = 0;
		Tile[] candidates = new Tile[24];

		for (short id = 28; id <= 35; ++id) {
			for (byte order = 0; order <= 1; ++order) {
				Tile tile = new Tile(id, (byte) -10, (byte) -20, order, 1);
				if (GameRules.meetsLevel(tile)) {
					candidates[found++] = tile;
				}
			}
		}

		kanTiles = null;
		if (found > 0) {
			kanTiles = new Tile[found];
			System.arraycopy(candidates, 0, kanTiles, 0, found);
		}

	}

	public static void addTileById(short id) {
		Tile tile = new Tile(id, (byte) 5, (byte) 15, (byte) 0, 1);
		addTile(tile);

		int slot;
		for (slot = 0; waitSlots[slot] != -1; ++slot) {
		}

		waitSlots[slot] = (byte) GameRules.mirrorIndex(tile.id);
	}

	public static void discardAt(int position) {
		int match = -1;

		int index;
		for (index = 0; index < tiles.length; ++index) {
			if (tiles[index].id == GameRules.toSkillIndex(tiles[position].id)) {
				match = index;
				break;
			}
		}

		if (match == -1) {
			return;
		}

		for (index = 0; index < waitSlots.length; ++index) {
			if (waitSlots[index] == (byte) GameRules.mirrorIndex(tiles[match].id)) {
				waitSlots[index] = -1;
				break;
			}
		}

		compactWaits();
		removeTile(tiles[match], 1);
	}

	public static void discardTileAt(int position) {
		addTileById((short) GameRules.toSkillIndex(tiles[position].id));
	}

	public static void applyPoints() {
		pointsA = 0;
		pointsC = 0;
		pointsD = 0;
		int[] removedIds = new int[waitSlots.length];
		int[] addedIds = new int[waitSlots.length];

		for (int index = 0; index < removedIds.length; ++index) {
			removedIds[index] = -1;
			addedIds[index] = -1;
		}

		for (int slot = 0; slot < waitSlots.length; ++slot) {
			if (waitSlots[slot] < -9) {
				removedIds[slot] = GameRules.mirrorIndex(waitSlots[slot]);
				waitSlots[slot] = -1;
			}
		}

		compactWaits();
		int addedCount = 0;

		// Pairs hand slots 0/2 and 1/3 and looks up their combination effect.
		for (int pair = 0; pair < 2; ++pair) {
			if (handStart[pair] != -1 && handStart[pair + 2] != -1) {
				int row = Math.abs(GameRules.mirrorIndex(GameRules.toSkillIndex(tiles[handStart[pair]].id)) + 2);
				int column = Math.abs(GameRules.mirrorIndex(GameRules.toSkillIndex(tiles[handStart[pair + 2]].id)) + 1);
				if (GameData.comboTable[row][column] != -1) {
					if (GameData.comboTable[row][column] < -1) {
						addedIds[addedCount] = GameRules.mirrorIndex(GameData.comboTable[row][column]);
						++addedCount;
					} else if (GameData.comboTable[row][column] > 0) {
						if (GameData.comboTable[row][column] == 1) {
							short baseMp = GameRules.calcBaseMp();
							pointsA += (short) (baseMp * 10 / 10 * 2 / 10);
						} else if (GameData.comboTable[row][column] == 2) {
							pointsC = 20;
						} else if (GameData.comboTable[row][column] == 3) {
							pointsD = 20;
						}
					}
				}
			}
		}

		// Slot 4 holds a set tile; the set is complete when every other slot matches one of its members.
		boolean complete = true;
		if (handStart[4] != -1) {
			int member = 0;

			while (true) {
				if (member >= handStart.length - 1) {
					break;
				}

				int setIndex = tiles[handStart[4]].id - 107;
				boolean missing = true;

				for (int entry = 0; entry < GameData.setMembers[setIndex].length && handStart[member] != -1; ++entry) {
					if (GameRules.mirrorIndex(GameRules.toSkillIndex(tiles[handStart[member]].id)) == GameData.setMembers[setIndex][entry]) {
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
			addTileById((short) (tiles[handStart[4]].id - 12));
		}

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
				addTileById((short) addedIds[index]);
			}
		}

	}

	// Closes the first gap by shifting the following waits down, then clears the last slot.
	public static void compactWaits() {
		for (int slot = 0; slot < waitSlots.length - 1; ++slot) {
			if (waitSlots[slot] == -1 && waitSlots[slot + 1] != -1) {
				int shift = slot;

				while (true) {
					if (shift >= waitSlots.length - 1) {
						waitSlots[waitSlots.length - 1] = -1;
						return;
					}

					waitSlots[shift] = waitSlots[shift + 1];
					if (waitSlots[shift] == -1) {
						waitSlots[waitSlots.length - 1] = -1;
						return;
					}

					++shift;
				}
			}
		}

		waitSlots[waitSlots.length - 1] = -1;
	}

	public static final byte ONE = 1;

	public static final byte ZERO = 0;

	public static int pendingCount;

	public static boolean riichi;

	public static short attack;

	public static byte pendingIndex;
}
