/*
 * Turns a level file into play data. load() reads the scene through TileScene, then buildLevel
 * converts each placed object into an Actor, a path node or a script, collects the sprite resource
 * ids they need and hands them to SpriteLoader. The units are then sorted by spawn position, their
 * path references are turned into array indices, and the player and selected units are recorded in
 * stack. Before play, either rebuild() or the stepwise ensureLoaded() must finish loading images
 * and fill the spare unit slots and effects. The remaining methods answer cell and
 * movement-clipping queries and forward drawing and minimap calls to the scene.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelMap {
	private TileScene scene;
	public SpriteLoader spriteLoader;
	private int spriteTypeCount;
	/**
	 * Distinct sprite resource ids gathered during buildLevel; only the first spriteTypeCount
	 * entries are meaningful.
	 */
	private short[] spriteTypes;
	/**
	 * Scratch state for clipDistance, overwritten on every call.
	 */
	private int clipLeft;
	private int clipRight;
	private int clipTop;
	private int clipBottom;
	private int maxDistance;
	private int cellState;
	public int gridWidth;
	public int gridHeight;
	public int tileWidth;
	public int tileHeight;
	/**
	 * Coordinate-to-cell shifts: the default 4 maps 16 coordinate units to one cell, so x 35 falls
	 * in cell 2.
	 */
	public int shiftX;
	public int shiftY;
	public int layerTotal;
	public Scroller camera;
	/**
	 * Step number at which ensureLoaded finishes setup, one past the last image-loading step.
	 */
	public int endIndex;
	private NodeSpec scriptNode;
	public int count;
	/**
	 * Holds count level units followed by 50 spare slots that rebuild and ensureLoaded fill with
	 * blank actors.
	 */
	public Actor[] units;
	public int pathNodeCount;
	public ScriptParam[] pathNodes;
	/**
	 * Indexed by draw layer, each entry is one more than the highest direction value of any unit
	 * placed on that layer.
	 */
	public int[] levelFrames;
	public int playerIndex;
	public FloatingEffect[] effects;
	public int stackSize;
	/**
	 * Slot 0 holds the player's unit index and later slots hold other selected unit indices, with
	 * stackSize entries in use.
	 */
	public int[] stack;
	
	public LevelMap() {
		this.scene = null;
		this.spriteLoader = null;
		this.spriteTypeCount = 0;
		this.spriteTypes = null;
		this.clipLeft = 0;
		this.clipRight = 0;
		this.clipTop = 0;
		this.clipBottom = 0;
		this.maxDistance = 0;
		this.cellState = 0;
		this.gridWidth = 0;
		this.gridHeight = 0;
		this.tileWidth = 0;
		this.tileHeight = 0;
		this.shiftX = 4;
		this.shiftY = 4;
		this.layerTotal = 0;
		this.camera = null;
		this.endIndex = 0;
		this.scriptNode = null;
		this.count = 0;
		this.units = null;
		this.pathNodeCount = 0;
		this.pathNodes = null;
		this.levelFrames = null;
		this.playerIndex = 0;
		this.effects = null;
		this.stackSize = 0;
		this.stack = null;
		this.scene = new TileScene(240, 320);
		this.spriteLoader = new SpriteLoader();
		if (this.camera == null) {
			this.camera = new Scroller(this);
		}
	}
	
	public void reset() {
		// -1 marks that no player has been found until findPlayer runs again.
		this.playerIndex = -1;
		this.count = 0;
		if (this.units != null) {
			for (int i = this.units.length - 1; i >= 0; --i) {
				this.units[i] = null;
			}
		}
		this.units = null;
		this.pathNodeCount = 0;
		this.pathNodes = null;
		this.levelFrames = null;
		this.effects = null;
		this.stackSize = 0;
		// findPlayer writes into this array, so it is recreated here with room for five entries.
		this.stack = new int[5];
	}
	
	// Adds the id to the resource list unless it is already there.
	private void addSpriteType(final short id) {
		int i = 0;
		if (this.spriteTypeCount == 0) {
			this.spriteTypes[this.spriteTypeCount++] = id;
		} else {
			// The linear scan stops at the first equal id or at spriteTypeCount. For the list
			// {122, 205}, adding 205 stops at index 1 and adds nothing, while adding 220 reaches
			// index 2 and appends.
			while (id != this.spriteTypes[i]) {
				if (++i == this.spriteTypeCount) {
					break;
				}
			}
			if (i == this.spriteTypeCount) {
				this.spriteTypes[this.spriteTypeCount++] = id;
			}
		}
	}
	
	/**
	 * Releases scene and sprite resources; because load, drawing and the cell queries all go
	 * through scene, the instance cannot be used again afterwards.
	 */
	public void dispose() {
		this.units = null;
		if (this.scene != null) {
			this.scene.release();
			this.scene = null;
		}
		if (this.spriteLoader != null) {
			this.spriteLoader.releaseAll();
			this.spriteLoader = null;
		}
		this.stack = null;
	}
	
	/**
	 * Scene data must be loaded and its grid and tile sizes copied before buildLevel. spriteTypes
	 * is sized to the full resource table so addSpriteType can append every distinct id without
	 * growing the array.
	 */
	public void load(final String levelFile) {
		this.playerIndex = -1;
		this.scene.loadScene(levelFile);
		// The background colour is looked up from the name of the scene's first image.
		this.scene.setBgColor(GameRules.backgroundColorOf(this.scene.getImageName(0)));
		this.gridWidth = this.scene.gridW;
		this.gridHeight = this.scene.gridH;
		this.tileWidth = this.scene.tileW;
		this.tileHeight = this.scene.tileH;
		this.layerTotal = this.scene.layerTotal;
		this.spriteTypeCount = 0;
		this.spriteTypes = new short[GameData.resourceTypeTable.length];
		this.buildLevel();
		// In ensureLoaded, steps up to ImageCache.loadCount each load one image, so the step after
		// them does the final setup.
		this.endIndex = ImageCache.loadCount + 1;
	}
	
	/**
	 * Finishes setup in one call: loads every pending image, then reattaches sprites to each level
	 * unit except state-10 units, which are reset instead. It then fills the 50 spare unit slots
	 * and creates 16 floating effects. It must follow load, which sizes units to leave those
	 * slots.
	 */
	public void rebuild() {
		MainCanvas.imageCache.loadPending();
		for (int i = this.count - 1; i >= 0; --i) {
			if (this.units[i].state != 10) {
				this.units[i].attach(this.spriteLoader);
			} else {
				this.units[i].reset();
			}
		}
		// Blank actors of type -1 fill units[count] to units[count+49]; count is not raised, so
		// they lie outside the level unit range.
		for (int i = this.count; i < this.count + 50; ++i) {
			(this.units[i] = new Actor((short)(-1))).initialAnimState = 0;
			this.units[i].attach(this.spriteLoader);
			this.units[i].layer = 1;
			this.units[i].drawLayer = 0;
			this.units[i].direction = 1;
		}
		this.effects = new FloatingEffect[16];
		for (int i = 15; i >= 0; --i) {
			this.effects[i] = new FloatingEffect(this);
		}
	}
	
	/**
	 * Does the same work as rebuild, split into steps for progressive loading. With loadCount 3,
	 * steps 0 to 3 each load one pending image and step 4 (endIndex) reattaches units and creates
	 * the spare actors and effects. Negative steps and any other step do nothing.
	 */
	public void ensureLoaded(final int step) {
		if (step < 0) {
			return;
		}
		if (step <= ImageCache.loadCount) {
			MainCanvas.imageCache.loadPendingAt(step);
		} else if (step == this.endIndex) {
			for (int i = this.count - 1; i >= 0; --i) {
				if (this.units[i].state != 10) {
					this.units[i].attach(this.spriteLoader);
				} else {
					this.units[i].reset();
				}
			}
			for (int i = this.count; i < this.count + 50; ++i) {
				(this.units[i] = new Actor((short)(-1))).initialAnimState = 0;
				this.units[i].attach(this.spriteLoader);
				this.units[i].layer = 1;
				this.units[i].drawLayer = 0;
				this.units[i].direction = 1;
			}
			this.effects = new FloatingEffect[16];
			for (int i = 15; i >= 0; --i) {
				this.effects[i] = new FloatingEffect(this);
			}
		}
	}
	
	public void draw(final Graphics g, final int layer, final int camX, final int camY) {
		this.scene.paintLayer(g, layer, camX, camY);
	}
	
	public void drawMiniMap(final Graphics g, final int x, final int y, final int camX, final int camY) {
		this.scene.paintMiniMap(g, x, y, camX, camY);
	}
	
	public int miniMapX(final int mapX) {
		return this.scene.toMiniMapX(mapX);
	}
	
	public int miniMapY(final int mapY) {
		return this.scene.toMiniMapY(mapY);
	}
	
	public void setLayerCache(final int layer, final boolean cached) {
		this.scene.setLayerCache(layer, cached);
	}
	
	public void showMiniMap(final int size) {
		this.scene.setMiniMap(true, size);
	}
	
	public void dropMiniMapCache() {
		this.scene.setMiniMap(false, 0);
	}
	
	/**
	 * Reads the scene flag of the cell under a position; with both shifts at 4, position (35, 70)
	 * reads cell (2, 4).
	 */
	public int getCell(final int x, final int y) {
		return this.scene.getCellFlag(x >> this.shiftX, y >> this.shiftY);
	}
	
	// Shortens a move of the box in the given direction so it stops before blocking cells.
	public int clipDistance(final int unit, final int[] box, final int dir, final int dist, final int flags) {
		if (box == null) {
			return dist;
		}
		this.maxDistance = dist;
		switch (dir) {
			case 0: {
				this.clipLeft = box[0];
				this.clipRight = box[0] + box[2];
				this.clipTop = box[1] - dist;
				this.clipBottom = box[1];
				break;
			}
			case 1: {
				this.clipLeft = box[0] + box[2];
				this.clipRight = box[0] + box[2] + dist;
				this.clipTop = box[1];
				this.clipBottom = box[1] + box[3];
				break;
			}
			case 2: {
				this.clipLeft = box[0];
				this.clipRight = box[0] + box[2];
				this.clipTop = box[1] + box[3];
				this.clipBottom = box[1] + box[3] + dist;
				break;
			}
			case 3: {
				this.clipLeft = box[0] - dist;
				this.clipRight = box[0];
				this.clipTop = box[1];
				this.clipBottom = box[1] + box[3];
				break;
			}
			default:
				return dist;
		}
		// Right and bottom edges are exclusive, hence the -1: a strip ending exactly on a cell
		// boundary does not reach into the next cell.
		for (int cx = this.clipLeft >> this.shiftX; cx <= this.clipRight - 1 >> this.shiftX; ++cx) {
			for (int cy = this.clipTop >> this.shiftY; cy <= this.clipBottom - 1 >> this.shiftY; ++cy) {
				this.cellState = this.scene.getCellFlag(cx, cy);
				// A cell blocks when its flag is 1, when it is 2 and flags is 0, or when it is 8
				// and the moving unit has type 70. The unit is only looked up if the first two
				// tests fail.
				if (this.cellState == 1 || (flags == 0 && this.cellState == 2) || (this.units[unit].typeId == 70 && this.cellState == 8)) {
					// Each blocking cell limits the move to the distance that puts the box's
					// leading edge on the cell's near edge, and the smallest limit wins. Example
					// moving right: box x 10, width 6 and dist 20 give a strip from 16 to 36
					// covering cells 1 and 2. A blocking cell 2 starts at 32, so the result is 20
					// - (36 - 32) = 16. A blocking cell that already holds the leading edge yields
					// zero or less.
					switch (dir) {
						case 0: {
							this.maxDistance = Math.min(this.maxDistance, dist - ((cy + 1 << this.shiftY) - this.clipTop));
							continue;
						}
						case 1: {
							this.maxDistance = Math.min(this.maxDistance, dist - (this.clipRight - (cx << this.shiftX)));
							continue;
						}
						case 2: {
							this.maxDistance = Math.min(this.maxDistance, dist - (this.clipBottom - (cy << this.shiftY)));
							continue;
						}
						case 3: {
							this.maxDistance = Math.min(this.maxDistance, dist - ((cx + 1 << this.shiftX) - this.clipLeft));
							continue;
						}
					}
				}
			}
		}
		return this.maxDistance;
	}
	
	private void buildLevel() {
		this.count = 0;
		// The 50 spare slots are left for rebuild and ensureLoaded; pathNodes can need at most one
		// slot per object.
		this.units = new Actor[this.scene.objectCount + 50];
		this.pathNodeCount = 0;
		this.pathNodes = new ScriptParam[this.scene.objectCount];
		this.levelFrames = new int[this.layerTotal];
		// Objects are handled by type: 100 becomes a path node, 102 the player entry point, 103 a
		// script, category 10 an inert unit, and anything else a normal unit. applyAttribute
		// writes into the entry at pathNodeCount or count, so each counter is raised only after
		// its entry's attributes are applied.
		for (int i = 0; i < this.scene.objectCount; ++i) {
			if (this.scene.objectTypes[i] == 100) {
				this.pathNodes[this.pathNodeCount] = new ScriptParam();
				this.pathNodes[this.pathNodeCount].posX = this.scene.objectX[i];
				this.pathNodes[this.pathNodeCount].posY = this.scene.objectY[i];
				for (int j = 0; j < this.scene.objectAttrCount[i]; ++j) {
					this.applyAttribute(i, j);
				}
				++this.pathNodeCount;
			} else if (this.scene.objectTypes[i] == 102) {
				// Only the entry point whose first short property equals Engine.entryId places the
				// player; other entry points are skipped.
				if (this.scene.propShorts[i][0] == Engine.entryId) {
					// An existing player actor is carried over: it is forced to the player type
					// (re-initialising stats only if the type changed), and its animation, target
					// and speed state are reset. Otherwise a fresh player actor is made.
					if (BoardState.player != null) {
						this.units[this.count] = BoardState.player;
						if (this.units[this.count].typeId != Engine.PLAYER_TYPE) {
							this.units[this.count].typeId = Engine.PLAYER_TYPE;
							GameRules.initStats(this.units[this.count]);
						}
						this.units[this.count].initialAnimState = 2;
						this.units[this.count].spawnOrientation = this.units[this.count].orientation;
						this.units[this.count].subState = -1;
						this.units[this.count].lastTarget = -1;
						this.units[this.count].moveSpeed = 7;
						if (this.units[this.count].typeId == Engine.PLAYER_TYPE) {
							// Speed is the base of 7 plus the armor bonus, stored as a byte.
							this.units[this.count].moveSpeed = (byte)(this.units[this.count].moveSpeed + GameRules.getArmorSpeedBonus());
						}
					} else {
						this.units[this.count] = new Actor(Engine.PLAYER_TYPE);
						this.units[this.count].state = 0;
						GameRules.initStats(this.units[this.count]);
					}
					this.units[this.count].spawnX = this.scene.objectX[i];
					this.units[this.count].spawnY = this.scene.objectY[i];
					// Example: units on draw layer 1 with directions 0 and 3 leave levelFrames[1]
					// at 4.
					if (this.units[this.count].direction >= this.levelFrames[this.units[this.count].drawLayer]) {
						this.levelFrames[this.units[this.count].drawLayer] = this.units[this.count].direction + 1;
					}
					this.addSpriteType(Engine.PLAYER_TYPE);
					++this.count;
				}
			} else if (this.scene.objectTypes[i] == 103) {
				// scriptNode is set only during this branch so applyAttribute has a target for
				// type 103, and it is cleared once handed to ScriptBuffer.addScript.
				this.scriptNode = new NodeSpec();
				for (int j = 0; j < this.scene.objectAttrCount[i]; ++j) {
					this.applyAttribute(i, j);
				}
				ScriptBuffer.addScript(this.scriptNode);
				this.scriptNode = null;
			} else if (this.getCategory(this.scene.objectTypes[i]) == 10) {
				(this.units[this.count] = new Actor(this.scene.objectTypes[i])).state = 10;
				this.units[this.count].spawnX = this.scene.objectX[i];
				this.units[this.count].spawnY = this.scene.objectY[i];
				this.units[this.count].hitPoints = 0;
				for (int j = 0; j < this.scene.objectAttrCount[i]; ++j) {
					this.applyAttribute(i, j);
				}
				++this.count;
			} else {
				(this.units[this.count] = new Actor(this.scene.objectTypes[i])).state = this.getCategory(this.scene.objectTypes[i]);
				this.units[this.count].spawnX = this.scene.objectX[i];
				this.units[this.count].spawnY = this.scene.objectY[i];
				this.addSpriteType(this.scene.objectTypes[i]);
				// Types 31 to 33 also need resource 121 and type 132 needs 130, so those ids are
				// registered alongside.
				if (this.scene.objectTypes[i] == 31 || this.scene.objectTypes[i] == 32 || this.scene.objectTypes[i] == 33) {
					this.addSpriteType((short)121);
				} else if (this.scene.objectTypes[i] == 132) {
					this.addSpriteType((short)130);
				}
				GameRules.initStats(this.units[this.count]);
				for (int j = 0; j < this.scene.objectAttrCount[i]; ++j) {
					this.applyAttribute(i, j);
				}
				if (this.units[this.count].direction >= this.levelFrames[this.units[this.count].drawLayer]) {
					this.levelFrames[this.units[this.count].drawLayer] = this.units[this.count].direction + 1;
				}
				++this.count;
			}
		}
		// Order matters here. Resources load only after all ids, including the stage ones, are
		// collected, and findPlayer runs after sortUnits because it stores unit indices that
		// sorting would change.
		UnitTable.clear();
		this.scene.clearObjects();
		this.addStageSprites();
		this.spriteLoader.loadResources(this.spriteTypeCount, this.spriteTypes);
		this.sortUnits();
		this.resolveRefs();
		this.linkReferences();
		this.findPlayer();
	}
	
	/**
	 * Walks units from the end. The player unit's index goes to stack[0] and its state becomes 0,
	 * while each unit whose type has a smith type for this stage takes the next slot from 1.
	 * Example: a player at 3 and such units at 5 and 1 give stack {3, 5, 1} and stackSize 3.
	 */
	public void findPlayer() {
		int idx = 1;
		for (int i = this.count - 1; i >= 0; --i) {
			if (this.units[i].typeId == Engine.PLAYER_TYPE) {
				this.playerIndex = i;
				this.units[i].state = 0;
				this.stack[0] = this.playerIndex;
			} else if (GameRules.smithTypeOf(Engine.stageId, this.units[i].typeId) != -1) {
				this.stack[idx++] = i;
			}
		}
		this.stackSize = idx;
		this.units[this.playerIndex].variant = 0;
	}
	
	/**
	 * Registers sprite ids needed regardless of placed objects: some for every stage, the rest
	 * depending on Engine.stageId and Engine.stageType. Repeats are dropped by addSpriteType.
	 */
	private void addStageSprites() {
		this.addSpriteType((short)122);
		if ((Engine.stageId >= 40 && Engine.stageId <= 41) || Engine.stageId == 2 || Engine.stageId == 7 || Engine.stageId == 13 || Engine.stageId == 97 || Engine.stageId == 99 || Engine.stageId == 85 || (Engine.stageId >= 94 && Engine.stageId <= 96) || (Engine.stageId >= 104 && Engine.stageId <= 106) || (Engine.stageId >= 82 && Engine.stageId <= 84) || (Engine.stageId >= 100 && Engine.stageId <= 103)) {
			this.addSpriteType((short)186);
		}
		if ((Engine.stageId >= 45 && Engine.stageId <= 53) || Engine.stageId == 58 || (Engine.stageId >= 60 && Engine.stageId <= 62) || (Engine.stageId >= 92 && Engine.stageId <= 93)) {
			this.addSpriteType((short)209);
		}
		if ((Engine.stageType & 0x2) == 0x2 || (Engine.stageType & 0x3) == 0x3 || Engine.stageId == 120) {
			this.addSpriteType((short)221);
			this.addSpriteType((short)114);
			this.addSpriteType((short)117);
			this.addSpriteType((short)119);
			this.addSpriteType((short)123);
			this.addSpriteType((short)124);
			this.addSpriteType((short)125);
			this.addSpriteType((short)126);
			this.addSpriteType((short)127);
			this.addSpriteType((short)201);
			this.addSpriteType((short)202);
			this.addSpriteType((short)203);
			this.addSpriteType((short)204);
			this.addSpriteType((short)212);
			this.addSpriteType((short)213);
			this.addSpriteType((short)214);
			this.addSpriteType((short)215);
			this.addSpriteType((short)216);
			this.addSpriteType((short)218);
			this.addSpriteType((short)222);
			this.addSpriteType((short)223);
		}
		if (Engine.stageId == 52 || Engine.stageId == 56) {
			this.addSpriteType((short)187);
		}
		this.addSpriteType((short)205);
		if (Engine.stageId == 94) {
			this.addSpriteType((short)328);
		}
		this.addSpriteType((short)220);
		this.addSpriteType((short)115);
	}
	
	// Replaces group ids in references with the index of the matching group.
	private void linkReferences() {
		// Each node's nextId is matched against the ids of all nodes; a match is replaced by that
		// node's index, and an unmatched id stays as it was. Example: with node ids {7, 3}, a
		// nextId of 3 becomes 1.
		for (int i = 0; i < this.pathNodeCount; ++i) {
			int k = 0;
			while (this.pathNodes[i].nextId != this.pathNodes[k].id) {
				if (++k == this.pathNodeCount) {
					break;
				}
			}
			if (k != this.pathNodeCount) {
				this.pathNodes[i].nextId = (short)k;
			}
		}
		// Unit default targets get the same id-to-index rewrite, skipping negative values.
		for (int i = 0; i < this.count; ++i) {
			if (this.units[i].defaultTarget > -1) {
				int k = 0;
				while (this.units[i].defaultTarget != this.pathNodes[k].id) {
					if (++k == this.pathNodeCount) {
						break;
					}
				}
				if (k != this.pathNodeCount) {
					this.units[i].defaultTarget = (short)k;
				}
			}
		}
	}
	
	/**
	 * Exchange sort of the level units by spawnX when the grid is at least as wide as it is tall,
	 * otherwise by spawnY. Equal positions keep no guaranteed order, and the spare slots beyond
	 * count are untouched.
	 */
	private void sortUnits() {
		if (this.gridWidth >= this.gridHeight) {
			for (int i = 0; i < this.count - 1; ++i) {
				for (int j = i + 1; j < this.count; ++j) {
					if (this.units[i].spawnX > this.units[j].spawnX) {
						final Actor t = this.units[i];
						this.units[i] = this.units[j];
						this.units[j] = t;
					}
				}
			}
		} else {
			for (int i = 0; i < this.count - 1; ++i) {
				for (int j = i + 1; j < this.count; ++j) {
					if (this.units[i].spawnY > this.units[j].spawnY) {
						final Actor t = this.units[i];
						this.units[i] = this.units[j];
						this.units[j] = t;
					}
				}
			}
		}
	}
	
	/**
	 * Each unit of type 167 with a non-negative subState copies the spawn position and headHeight
	 * of the unit whose variant equals that subState. The loop runs downward, so with several
	 * matches the lowest index wins. With a negative subState, spawnY is lowered by 8 instead.
	 */
	private void resolveRefs() {
		for (int i = this.count - 1; i >= 0; --i) {
			if (this.units[i].typeId == 167) {
				if (this.units[i].subState > -1) {
					for (int j = this.count - 1; j >= 0; --j) {
						if (this.units[j].variant == this.units[i].subState) {
							this.units[i].spawnX = this.units[j].spawnX;
							this.units[i].spawnY = this.units[j].spawnY;
							this.units[i].spawnOffset = this.units[j].headHeight;
						}
					}
				} else {
					this.units[i].spawnY -= 8;
				}
			}
		}
	}
	
	/**
	 * Checks run in order and the first match wins. Examples: 51 gives 5 from the first list,
	 * though it would otherwise fall through to 9. 145 gives 2 from the 130-149 range before
	 * reaching the 100-149 block. 120 gives 8 and 105 gives 10. Type 1 gives 2 only on stages 92
	 * and 39, otherwise 3.
	 */
	public byte getCategory(final short type) {
		if (type == 152 || type == 94 || type == 51 || type == 200 || type == 322 || type == 325 || type == 323 || type == 324) {
			return 5;
		}
		if (type == 1 && (Engine.stageId == 92 || Engine.stageId == 39)) {
			return 2;
		}
		if (type == 137) {
			return 2;
		}
		if (type < 21 || type == 138) {
			return 3;
		}
		if (type < 41 || (type >= 130 && type < 150)) {
			return 2;
		}
		if (type < 51) {
			return 4;
		}
		if (type >= 52 && type < 70) {
			return 12;
		}
		if (type == 70) {
			return 11;
		}
		if (type >= 100 && type < 150) {
			if (type >= 109 && type < 130) {
				return 8;
			}
			return 10;
		} else {
			return 9;
		}
	}
	
	/**
	 * Copies one property of object obj onto whatever buildLevel is building: the path node at
	 * pathNodeCount for type 100, scriptNode for type 103, otherwise the unit at count. Some ids
	 * apply only to units, and an unknown id is printed and ignored.
	 */
	private void applyAttribute(final int obj, final int prop) {
		switch (this.scene.propIds[obj][prop]) {
			case 2764: {
				if (this.scene.objectTypes[obj] == 100) {
					this.pathNodes[this.pathNodeCount].value = this.scene.propInts[obj][prop];
					break;
				}
				if (this.scene.objectTypes[obj] == 103) {
					this.scriptNode.value = this.scene.propInts[obj][prop];
					break;
				}
				this.units[this.count].objectParam.value = this.scene.propInts[obj][prop];
				break;
			}
			case 8576: {
				if (this.scene.objectTypes[obj] == 100) {
					this.pathNodes[this.pathNodeCount].id = this.scene.propShorts[obj][prop];
					break;
				}
				if (this.scene.objectTypes[obj] == 103) {
					this.scriptNode.id = this.scene.propShorts[obj][prop];
					break;
				}
				this.units[this.count].variant = this.scene.propShorts[obj][prop];
				break;
			}
			case -25390: {
				if (this.scene.objectTypes[obj] == 100) {
					this.pathNodes[this.pathNodeCount].param = this.scene.propShorts[obj][prop];
					break;
				}
				if (this.scene.objectTypes[obj] == 103) {
					this.scriptNode.param = this.scene.propShorts[obj][prop];
					break;
				}
				this.units[this.count].objectParam.param = this.scene.propShorts[obj][prop];
				break;
			}
			case 12785: {
				if (this.scene.objectTypes[obj] == 100) {
					this.pathNodes[this.pathNodeCount].mask = this.scene.propInts[obj][prop];
					break;
				}
				if (this.scene.objectTypes[obj] == 103) {
					this.scriptNode.mask = this.scene.propInts[obj][prop];
					break;
				}
				// For type 323 the value is multiplied by four and truncated to a byte, so 5 gives
				// 20, and the result is also kept in savedAnim.
				if (this.units[this.count].typeId == 323) {
					this.units[this.count].count = (byte)(this.scene.propInts[obj][prop] << 2);
					this.units[this.count].savedAnim = this.units[this.count].count;
					break;
				}
				this.units[this.count].objectParam.mask = this.scene.propInts[obj][prop];
				break;
			}
			case 16001: {
				this.units[this.count].initialAnimState = this.scene.propBytes[obj][prop];
				break;
			}
			case -12709: {
				if (this.scene.objectTypes[obj] == 100) {
					this.pathNodes[this.pathNodeCount].opcode = this.scene.propBytes[obj][prop];
					break;
				}
				if (this.scene.objectTypes[obj] == 103) {
					this.scriptNode.opcode = this.scene.propBytes[obj][prop];
					break;
				}
				this.units[this.count].objectParam.opcode = this.scene.propBytes[obj][prop];
				break;
			}
			case -22976: {
				this.units[this.count].bounds[2] = this.scene.propInts[obj][prop];
				break;
			}
			case 20751: {
				this.units[this.count].bounds[3] = this.scene.propInts[obj][prop];
				break;
			}
			case -25377: {
				this.units[this.count].phase = this.scene.propBytes[obj][prop];
				break;
			}
			case -5788: {
				this.units[this.count].spawnOrientation = this.scene.propBytes[obj][prop];
				break;
			}
			case -2070: {
				this.units[this.count].level = this.scene.propBytes[obj][prop];
				break;
			}
			case -22949: {
				if (this.scene.objectTypes[obj] == 100) {
					this.pathNodes[this.pathNodeCount].nextId = this.scene.propShorts[obj][prop];
					break;
				}
				if (this.scene.objectTypes[obj] == 103) {
					this.scriptNode.nextId = this.scene.propShorts[obj][prop];
					break;
				}
				if (this.scene.objectTypes[obj] == 167) {
					this.units[this.count].subState = this.scene.propShorts[obj][prop];
					break;
				}
				// The link id is dropped for type 101 objects; for other units it becomes
				// defaultTarget, which linkReferences later rewrites to an index.
				if (this.scene.objectTypes[obj] != 101) {
					this.units[this.count].defaultTarget = this.scene.propShorts[obj][prop];
					break;
				}
				break;
			}
			default: {
				System.out.println(new StringBuffer().append("Attribute ID (").append(this.scene.propIds[obj][prop]).append(") not found.").toString());
				return;
			}
		}
	}
}
