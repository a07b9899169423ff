import javax.microedition.lcdui.Graphics;

/**
 * The in-game controller: loads the stages, moves the player and the units,
 * decides the fights, plays the dialogues and scripts and opens the menu.
 */
public class Engine {
	public static byte stageId;
	public static short entryId;
	public static final short PLAYER_TYPE = 0;
	public static byte stageType;
	public static int stageReady;
	public static boolean partnerHidden;
	public static int partnerStrikes;
	public static boolean comboQueued;
	public static boolean comboAdvanced;
	public static int restCount;
	public static boolean leaping;
	public static boolean keyLatched;
	public static boolean tutorialMode;
	public static int tutorialStep;
	public static int shopId;
	public static int smithType;
	public static boolean playerHidden;
	public static int comboStep;

	// the stage a new game starts in, and the last stage of the free part
	public static final byte FIRST_STAGE = 8;
	public static final byte LAST_FREE_STAGE = 25;

	private static String message;
	private static int messageTicks;
	// notices shown one after another
	private static String queue[] = new String[4];
	private static int queued;
	// the status slot (Actor.effectTimers, the getEffectAmount status) of consumables 11 to 19
	private static final byte EFFECT_SLOT[] = {5, 8, 6, 7, 9, 10, 12, 11, 13};

	public int keyStates[] = new int[4];
	public int heldKey;
	public int mode;
	public int pendingMode;
	public int returnMode;
	public ShopScreen activePanel;
	public MainCanvas canvas;
	public LevelMap levelMap;

	private TextWrapper talkBox;
	int talkLines[][];
	private int talkLine;
	private int talkPage;
	private boolean talkShown;
	private int talkUnit = -1;
	private int scriptSlot = -1;
	int shopChoice = -1;
	// what the shop keeper offers: panels 5 (buy), 12 (sell), 11 (smith)
	private int shopActions[] = new int[3];
	private int shopActionCount;
	private int nextStage = -1;
	private int nextEntry;
	private int hitBox[] = new int[4];
	private int effectTicks[] = new int[16];
	private int order[];
	private static int savedX = -1, savedY;
	// the mini map (MINI_SIZE square, inside its 64x64 frame at MINI_X, MINI_Y) and the combo count the HUD shows
	private static final int MINI_X = 172, MINI_Y = 36, MINI_SIZE = 48;
	int comboCount;
	private int comboTicks;
	// the equipped routine's next move (BoardState.routineMoves), the skill that plays, its animation; the cooldowns
	// (GameRules.getCooldown, tenths of a second) of the items and skills, in frames, by tile id
	private static final int FRAMES_PER_SECOND = 16;
	private int moveIndex;
	private boolean moving, moveQueued;
	private Tile activeSkill;
	private Actor ultimate;
	private int skillAnim, partnerAnim;
	private int cooldowns[] = new int[99];

	public Engine(MainCanvas canvas) {
		this.canvas = canvas;
		levelMap = new LevelMap();
		new ScriptBuffer(this);
		activePanel = new ShopScreen(this);
		talkBox = new TextWrapper();
		talkBox.setFont(MainCanvas.smallFont);
		talkBox.setDefaultColor(0);
		talkBox.setSize(224, 58);
	}

	public void release() {
		if (levelMap != null) {
			levelMap.dispose();
			levelMap = null;
		}
		if (activePanel != null) {
			activePanel.release();
			activePanel = null;
		}
		ScriptBuffer.reset();
		BoardState.release();
		talkBox = null;
	}

	// Called before a new game or a load: no stage is loaded and the quest table is fresh.
	public void reloadResources() {
		levelMap.reset();
		ScriptBuffer.reset();
		UnitTable.init();
		message = null;
		queued = messageTicks = 0;
		talkLines = null;
		mode = 0;
	}

	// Applies what is pending: a new game, a loaded game, a closed panel, a door, the way back to the title.
	public void prepareScene() {
		if (!MainCanvas.inGame) {
			BoardState.reset();
			tutorialMode = true;
			tutorialStep = 1;
			enterStage(FIRST_STAGE, 0);
			BoardState.startGame();
			applyGems();
			return;
		}
		if (nextStage >= 0) {
			enterStage(nextStage, nextEntry);
			BoardState.onStageEntered();
			return;
		}
		if (pendingMode == 0) {
			return;
		}
		if (pendingMode == 40) {
			enterStage(stageId, entryId);
			BoardState.onStageEntered();
			if (savedX >= 0) {
				BoardState.player.posX = BoardState.player.lastX = savedX;
				BoardState.player.posY = BoardState.player.lastY = savedY;
				savedX = -1;
				levelMap.camera.reset();
			}
		} else if (pendingMode == 44) {
			MainCanvas.nextState = -5;
		} else if (pendingMode == 41) {
			if (mode == 50) {
				if (ShopScreen.weaponChanged) {
					BoardState.loadWeaponImages();
					ShopScreen.weaponChanged = false;
				}
				refreshInventory();
			}
			mode = 41;
		}
		pendingMode = 0;
	}

	public void enterStage(int id, int entry) {
		nextStage = -1;
		stageReady = 0;
		talkLines = null;
		scriptSlot = -1;
		stageId = (byte) id;
		entryId = (short) entry;
		stageType = GameRules.stageTypeOf(stageId);
		ScriptBuffer.reset();
		levelMap.reset();
		levelMap.load("map" + id);
		levelMap.showMiniMap(MINI_SIZE);
		levelMap.rebuild();
		comboCount = moveIndex = 0;
		moving = moveQueued = false;
		BoardState.activeMoveCode = BoardState.moveStagesLeft = -1;
		BoardState.ultimateActive = false;
		order = new int[levelMap.count];
		BoardState.player = levelMap.units[levelMap.playerIndex];
		levelMap.camera.reset();
		for (int i = 15; i >= 0; --i) {
			effectTicks[i] = 0;
		}
		if (MainCanvas.musicPlayer.loadTrack(MainCanvas.musicLoops, stageType == 0 ? 0 : 1)) {
			MainCanvas.soundState = 2;
		}
		mode = 41;
		pendingMode = 0;
		stageReady = 1;
		ScriptBuffer.executeImmediate();
		MainCanvas.stateTimer = -7;
	}

	public void update() {
		canvas.onSoundEvent((byte) 1);
		if (MainCanvas.stateTimer < 0) {
			MainCanvas.stateTimer++;
		}
		if (messageTicks > 0 && --messageTicks == 0 && queued > 0) {
			message = queue[0];
			System.arraycopy(queue, 1, queue, 0, --queued);
			messageTicks = 30;
		}
		if (comboTicks > 0 && --comboTicks == 0) {
			comboCount = 0;
		}
		for (int i = cooldowns.length - 1; i >= 0; --i) {
			if (cooldowns[i] > 0) {
				cooldowns[i]--;
			}
		}
		if (mode == 50) {
			activePanel.update();
			return;
		}
		if (mode != 41 || levelMap.units == null) {
			return;
		}
		if (talkLines == null && shopChoice < 0) {
			movePlayer();
			if (comboAdvanced) {
				comboAdvanced = false;
				comboCount = comboStep + 1;
				comboTicks = 30;
				strikeFrom(levelMap.playerIndex);
			}
			for (int i = levelMap.count - 1; i >= 0; --i) {
				if (i != levelMap.playerIndex && !levelMap.units[i].dead) {
					if (levelMap.units[i].state == 2) {
						moveEnemy(i);
					} else if (levelMap.units[i].typeId == 1) {
						movePartner(i);
					}
				}
			}
			checkTriggers();
			tickEffects(levelMap.units[levelMap.playerIndex]);
		}
		for (int i = levelMap.count + 49; i >= 0; --i) {
			if (i < levelMap.count || levelMap.units[i].animState != 0) {
				levelMap.units[i].update();
			}
		}
		followMove();
		for (int i = 15; i >= 0; --i) {
			if (levelMap.effects[i].state != 0) {
				levelMap.effects[i].update();
				if (levelMap.effects[i].state == 2 && --effectTicks[i] <= 0) {
					levelMap.effects[i].state = 0;
				}
			}
		}
		levelMap.camera.update();
		if (talkLines == null) {
			ScriptBuffer.processAffairs();
		}
		if (BoardState.hp[0] <= 0) {
			mode = 42;
		}
	}

	// ------------------------------------------------------------------------------- [movement]
	private void movePlayer() {
		Actor player = levelMap.units[levelMap.playerIndex];
		if (player.animState == 7) {
			return;
		}
		int dir = -1;
		for (int i = 3; i >= 0; --i) {
			if (keyStates[i] != 0) {
				dir = i;
			}
		}
		if (dir < 0) {
			if (player.animState == 3) {
				player.animState = 2;
				player.setAnimation(1 + player.orientation);
			}
			return;
		}
		player.orientation = (byte) dir;
		if (player.animState != 3 || player.animId != 5 + dir) {
			player.animState = 3;
			player.setAnimation(5 + dir);
		}
		step(levelMap.playerIndex, dir, Math.max(1, player.moveSpeed) + (player.effectTimers[6] > 0 ? 2 : 0));
	}

	private void step(int unit, int dir, int speed) {
		Actor actor = levelMap.units[unit];
		int distance = levelMap.clipDistance(unit, actor.computeBounds(51), dir, speed, 0);
		if (distance <= 0) {
			return;
		}
		if (dir == 0) {
			actor.posY -= distance;
		} else if (dir == 1) {
			actor.posX += distance;
		} else if (dir == 2) {
			actor.posY += distance;
		} else {
			actor.posX -= distance;
		}
	}

	// Turns toward the target and steps one axis at a time; returns the distance left.
	private int approach(int unit, Actor target, int reach, int speed) {
		Actor actor = levelMap.units[unit];
		int dx = target.posX - actor.posX;
		int dy = target.posY - actor.posY;
		int distance = Math.abs(dx) + Math.abs(dy);
		actor.orientation = (byte) (Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
		if (distance <= reach) {
			if (actor.animState == 3) {
				actor.animState = 2;
				actor.setAnimation(1 + actor.orientation);
			}
			return distance;
		}
		if (actor.animState != 3 || actor.animId != 5 + actor.orientation) {
			actor.animState = 3;
			actor.setAnimation(5 + actor.orientation);
		}
		step(unit, actor.orientation, speed);
		return distance;
	}

	private void moveEnemy(int unit) {
		Actor enemy = levelMap.units[unit];
		Actor player = levelMap.units[levelMap.playerIndex];
		if (enemy.actionTimer > 0) {
			enemy.actionTimer--;
		}
		// a held enemy (a skill's hold sets 64, its own attack 32) stands still
		if (enemy.animState == 7 || enemy.actionTimer > 32 || player.effectTimers[11] > 0 || Math.abs(player.posX - enemy.posX) + Math.abs(player.posY - enemy.posY) > 100) {
			return;
		}
		if (approach(unit, player, 24, 2) <= 24 && enemy.actionTimer == 0) {
			enemy.actionTimer = 32;
			enemy.animState = 7;
			enemy.setAnimation(13 + enemy.orientation);
			strike(unit, levelMap.playerIndex);
		}
	}

	// The partner keeps near the player and hits the enemy next to it.
	private void movePartner(int unit) {
		Actor partner = levelMap.units[unit];
		if (partner.animState == 7 || partner.animState == 29) {
			// the chained strikes (Engine.partnerStrikes, counted down by Actor): a hit at each new swing
			if (partner.animState == 7 && partner.animId != partnerAnim) {
				partnerAnim = partner.animId;
				int target = nearestEnemy(partner, 40);
				if (target >= 0) {
					strike(unit, target);
				}
			}
			return;
		}
		if (partner.animState == 0) {
			return;
		}
		int target = nearestEnemy(partner, 28);
		if (target < 0) {
			approach(unit, levelMap.units[levelMap.playerIndex], 40, Math.max(2, partner.moveSpeed));
		} else if (++partner.actionTimer > 16) {
			partner.actionTimer = 0;
			approach(unit, levelMap.units[target], 40, 0);
			partnerAnim = -1;
			partner.animState = 29;
			partner.setAnimation(9 + partner.orientation);
		}
	}

	private int nearestEnemy(Actor from, int reach) {
		int best = -1;
		for (int i = levelMap.count - 1; i >= 0; --i) {
			Actor unit = levelMap.units[i];
			int distance = Math.abs(unit.posX - from.posX) + Math.abs(unit.posY - from.posY);
			if (unit.state == 2 && !unit.dead && distance <= reach) {
				reach = distance;
				best = i;
			}
		}
		return best;
	}

	// ------------------------------------------------------------------------------- [combat]
	private void attack() {
		Actor player = levelMap.units[levelMap.playerIndex];
		int routine = equippedRoutine();
		if (player.animState == 7) {
			if (routine >= 0) {
				moveQueued = true;
			} else {
				comboQueued = true;
			}
			return;
		}
		comboCount = 1;
		if (routine >= 0) {
			playRoutine(routine);
			return;
		}
		player.animState = 7;
		comboStep = 0;
		player.setAnimation(13 + player.orientation);
		strikeFrom(levelMap.playerIndex);
	}

	// A quick slot (equipSlots 2 to 5, keys 1, 3, 7 and 9): a routine plays its next move and a skill itself, with a
	// weapon in hand; an item is used as from the items page.
	private void useQuickSlot(int slot) {
		Actor player = levelMap.units[levelMap.playerIndex];
		Tile tile = BoardState.equipSlots[slot] < 0 ? null : BoardState.tiles[BoardState.equipSlots[slot]];
		if (tile == null || player.animState == 7) {
			return;
		}
		if (tile.kind != 9) {
			if (!canUseItem(tile)) {
				showMessage(DialogueText.messages[tile.id == 40 ? 14 : 6]);
			} else if (useItem(player, tile)) {
				onItemUsed(tile);
				BoardState.removeTile(tile, 1);
				refreshInventory();
			}
		} else if (BoardState.equipSlots[0] != -1) {
			comboCount = 1;
			if (tile.id >= 92 && tile.id <= 94) {
				playRoutine(tile.id - 92);
			} else {
				playMove((byte) GameRules.mirrorIndex(tile.id));
			}
		}
	}

	// The routine (92 to 94) in a quick slot (equipSlots 2 to 5) that holds a move, with a weapon in hand; or -1.
	private static int equippedRoutine() {
		for (int i = 5; i >= 2 && BoardState.equipSlots[0] != -1; --i) {
			int id = BoardState.equipSlots[i] < 0 ? 0 : BoardState.tiles[BoardState.equipSlots[i]].id;
			if (id >= 92 && id <= 94 && BoardState.routineMoves[id - 92][0] != -1) {
				return id - 92;
			}
		}
		return -1;
	}

	// The learnt skill (kind 9) of a routine's move code (69 - id), or null for the plain strike (-22), a skill cooling
	// down or one without the mana for it.
	private Tile skillOf(byte code) {
		for (int i = BoardState.tiles.length - 1; i >= 0 && code != -22; --i) {
			Tile tile = BoardState.tiles[i];
			if (tile.kind == 9 && tile.id == GameRules.mirrorIndex(code) && cooldowns[tile.id] == 0 && BoardState.mana >= manaCost(tile.id)) {
				return tile;
			}
		}
		return null;
	}

	// The mana of an ultimate (95 to 98): GameRules.getManaCost of its effect unit (124 to 127) at its level; other moves cost none.
	private static int manaCost(int id) {
		return id >= 95 && id <= 98 ? GameRules.getManaCost((short) (id + 29), GameRules.getLevelOf(id)) : 0;
	}

	// The index of the routine's next move: moveIndex, or back to the first past the last.
	private int nextMove(int routine) {
		return moveIndex > 4 || BoardState.routineMoves[routine][moveIndex] == -1 ? 0 : moveIndex;
	}

	// Plays the routine's next move.
	private void playRoutine(int routine) {
		moveIndex = nextMove(routine);
		playMove(BoardState.routineMoves[routine][moveIndex++]);
	}

	// Plays a move: a skill through BoardState.activeMoveCode (-4 swings extraSwings more times, -7/-9 cast then hold animation 59
	// till their two effects end), with its cooldown (GameRules.getCooldown, tenths of a second) and proficiency; an
	// ultimate spends its mana and holds 59 (BoardState.ultimateActive) while its effect loops ultimateLoops more times.
	private void playMove(byte code) {
		Actor player = levelMap.units[levelMap.playerIndex];
		activeSkill = skillOf(code);
		moving = true;
		player.animState = 7;
		BoardState.drawn = false;
		BoardState.activeMoveCode = -1;
		int anim = 13;
		if (activeSkill != null) {
			cooldowns[activeSkill.id] = GameRules.getCooldown(activeSkill) * FRAMES_PER_SECOND / 10;
			int cost = manaCost(activeSkill.id);
			int level = GameRules.getLevelOf(activeSkill.id);
			GameRules.trainSkillGems(activeSkill);
			if (cost > 0) {
				BoardState.mana -= cost;
				BoardState.ultimateLoops = level;
				ultimate = spawnEffect(player, (short) (activeSkill.id + 29), 0);
				ultimate.animState = 3;
				BoardState.ultimateActive = true;
				anim = 59;
			} else {
				BoardState.activeMoveCode = code;
				BoardState.moveStagesLeft = (byte) (code == -7 || code == -9 ? 2 : 0);
				BoardState.extraSwings = (byte) GameRules.getLevelOf(activeSkill.id);
				anim = code == -4 ? 33 : 37 + 4 * GameRules.skillAnimGroup(code);
			}
		}
		player.setAnimation(anim + player.orientation);
		skillAnim = player.animId;
		if (code != -7 && code != -9 && !BoardState.ultimateActive) {
			strikeFrom(levelMap.playerIndex);
		}
	}

	// Each frame: a skill's next swing (-4) or its held animation 59 (-7/-9) hits; an ended move
	// hands on to the next one if fire was pressed during it.
	private void followMove() {
		if (!moving) {
			return;
		}
		Actor player = levelMap.units[levelMap.playerIndex];
		if (player.animState != 7) {
			moving = false;
			activeSkill = null;
			ultimate = null;
			int routine = equippedRoutine();
			if (moveQueued && routine >= 0) {
				playRoutine(routine);
				comboCount++;
				comboTicks = 30;
			} else {
				moveIndex = 0;
			}
			moveQueued = false;
		} else if (BoardState.activeMoveCode < -1 && player.animId != skillAnim) {
			skillAnim = player.animId;
			strikeFrom(levelMap.playerIndex);
			if (BoardState.activeMoveCode != -4) {
				spawnEffect(player, (short) 220, -16);
				spawnEffect(player, (short) 220, 16);
			}
		} else if (BoardState.ultimateActive && ultimate.animTick == 1) {
			// each loop of the ultimate's effect hits all round it
			strikeArea(levelMap.playerIndex, ultimate.computeBounds(51));
		}
	}

	// A skill effect from the spare units, in front of the player, or null; a type-220 effect's end counts BoardState.moveStagesLeft down.
	private Actor spawnEffect(Actor player, short type, int side) {
		for (int i = levelMap.count; i < levelMap.count + 50; ++i) {
			Actor effect = levelMap.units[i];
			if (effect.animState == 0) {
				effect.setType(type);
				effect.state = 8;
				effect.subState = 0;
				effect.drawLayer = player.drawLayer;
				effect.posX = effect.lastX = player.posX + (player.orientation == 1 ? 24 : player.orientation == 3 ? -24 : side);
				effect.posY = effect.lastY = player.posY + (player.orientation == 2 ? 24 : player.orientation == 0 ? -24 : side);
				effect.animState = 1;
				effect.setAnimation(1);
				return effect;
			}
		}
		return null;
	}

	// Hits every enemy whose body box meets the attacker's weapon box.
	private void strikeFrom(int unit) {
		int box[] = levelMap.units[unit].computeBounds(1);
		if (box != null) {
			strikeArea(unit, box);
		}
	}

	// The unit hits every enemy whose body box meets the box.
	private void strikeArea(int unit, int box[]) {
		System.arraycopy(box, 0, hitBox, 0, 4);
		for (int i = levelMap.count - 1; i >= 0; --i) {
			Actor target = levelMap.units[i];
			if (target.state == 2 && !target.dead && Utils.collides(hitBox, target.computeBounds(51)) == 1) {
				strike(unit, i);
			}
		}
	}

	private void strike(int from, int to) {
		Actor attacker = levelMap.units[from];
		Actor target = levelMap.units[to];
		// the timed effects: 命中 (7) never misses, 力量 (5) +25%, 狂暴 (10) double; 防御 (8) -25%, 金刚 (12) half taken
		if (!(attacker.effectTimers[7] > 0 || GameRules.rollHit(attacker, target)) || GameRules.rollDodge(target, attacker)) {
			addText(to, 0, FloatingEffect.typeNumberSmall);
			return;
		}
		int damage = GameRules.scaleByDifference(
				GameRules.calcRawDamage(attacker.attack, attacker.level, target.defense, target.level),
				attacker.level, target.level);
		if (from == levelMap.playerIndex && activeSkill != null) {
			// the skill's effect value; getHoldChance is its chance (percent) to hold the enemy (freeze, paralysis)
			damage = GameRules.calcEffectValue(activeSkill, damage, 0);
			if (Utils.randomBelow(100) < GameRules.getHoldChance(activeSkill)) {
				target.actionTimer = 64;
			}
		}
		damage = GameRules.randomizeValue(damage);
		damage = damage * (attacker.effectTimers[5] > 0 ? 5 : 4) / (target.effectTimers[8] > 0 ? 5 : 4)
				* (attacker.effectTimers[10] > 0 ? 2 : 1) / (target.effectTimers[12] > 0 ? 2 : 1);
		target.hp = Math.max(0, target.hp - damage);
		if (target.hp == 0 && target.effectTimers[9] > 0) {
			// 续命: back on its feet with getEffectAmount(9) life
			target.effectTimers[9] = 0;
			target.hp = Math.min(target.maxHp, GameRules.getEffectAmount((byte) 9, target.effectGrades[9]));
			target.effectGrades[9] = -1;
			showMessage(DialogueText.messages[36]);
		}
		if (to == levelMap.playerIndex) {
			BoardState.hp[0] = target.hp;
		}
		addText(to, damage, FloatingEffect.typeNumberRed);
		addAnimation((short) 122, target.posX, target.posY - 16);
		if (target.hp == 0 && to != levelMap.playerIndex) {
			kill(to);
		}
	}

	private void kill(int unit) {
		Actor enemy = levelMap.units[unit];
		enemy.dead = true;
		enemy.animState = 0;
		byte level = BoardState.levels[0];
		BoardState.expToNext[0] -= GameRules.squareLevel(enemy) * (100 + GameRules.getExpBonus(BoardState.player)) / 100;
		if (BoardState.expToNext[0] <= 0) {
			BoardState.applyLevelUps((byte) 0);
		}
		if (BoardState.levels[0] > level) {
			addSprite(levelMap.playerIndex, FloatingEffect.typeLevelUp);
			showMessage(DialogueText.messages[22] + DialogueText.messages[23] + BoardState.levels[0] + DialogueText.messages[24]);
		}
		Tile drop = GameRules.pickDrop(enemy.typeId, enemy.level);
		if (drop != null) {
			BoardState.addTile(drop);
			showMessage(DialogueText.messages[1] + GameRules.itemName(drop));
			refreshInventory();
		}
	}

	private int freeEffect() {
		for (int i = 15; i >= 0; --i) {
			if (levelMap.effects[i].state == 0) {
				return i;
			}
		}
		return 0;
	}

	private void addText(int unit, int value, byte type) {
		levelMap.effects[freeEffect()].initText(unit, value, type);
	}

	private void addSprite(int unit, byte type) {
		levelMap.effects[freeEffect()].initSprite(unit, type);
	}

	private void addAnimation(short type, int x, int y) {
		int i = freeEffect();
		levelMap.effects[i].initAnimation(type, 0, x, y);
		effectTicks[i] = 6;
	}

	// ------------------------------------------------------------------------ [talk and triggers]
	// The unit in front of the player that fire acts on: an NPC, a chest or a save point.
	private int facedUnit() {
		Actor player = levelMap.units[levelMap.playerIndex];
		int x = player.posX + (player.orientation == 1 ? 20 : player.orientation == 3 ? -20 : 0);
		int y = player.posY + (player.orientation == 2 ? 20 : player.orientation == 0 ? -20 : 0);
		for (int i = levelMap.count - 1; i >= 0; --i) {
			Actor unit = levelMap.units[i];
			if (i != levelMap.playerIndex && !unit.dead && (unit.state == 3 || unit.state == 5)
					&& Math.abs(unit.posX - x) <= 20 && Math.abs(unit.posY - y) <= 20) {
				return i;
			}
		}
		return -1;
	}

	private void act() {
		int unit = facedUnit();
		if (unit < 0 || levelMap.units[unit].typeId == 1) {
			attack();
			return;
		}
		Actor npc = levelMap.units[unit];
		int shop = GameRules.shopIdOf(stageId, npc.variant);
		int smith = GameRules.smithTypeOf(stageId, npc.variant);
		if (npc.state == 5) {
			openChest(npc);
		} else if (shop >= 0 || smith >= 0) {
			shopActionCount = 0;
			if (shop >= 0) {
				shopId = shop;
				shopActions[shopActionCount++] = 5;
				shopActions[shopActionCount++] = 12;
			}
			if (smith >= 0) {
				smithType = smith;
				shopActions[shopActionCount++] = 11;
			}
			if (shopActionCount == 1) {
				openPanel(shopActions[0]);
			} else {
				shopChoice = 0;
			}
		} else if (npc.variant == 502) {
			openPanel(13);
		} else {
			int row = GameRules.dialogueScriptOf(stageId, npc.variant);
			talkUnit = unit;
			if (row >= 0) {
				talk(row);
			} else {
				finishTalk();
			}
		}
	}

	private void openChest(Actor chest) {
		int bit = 1 << (chest.variant - 200);
		Tile reward = GameRules.getReward(stageId, chest.variant);
		chest.dead = true;
		chest.animState = 0;
		if ((UnitTable.flags[stageId] & bit) == 0 && reward != null) {
			UnitTable.flags[stageId] |= bit;
			BoardState.addTile(reward);
			showMessage(DialogueText.messages[1] + GameRules.itemName(reward));
			refreshInventory();
		}
	}

	private void talk(int row) {
		talkLines = GameRules.dialogueScripts[row];
		talkLine = 0;
		showLine();
	}

	private void showLine() {
		String speaker = GameRules.speakerName(stageId, talkLines[talkLine][0]);
		String line = DialogueText.dialogueLines[talkLines[talkLine][1]];
		talkBox.setText(speaker.length() > 0 ? speaker + ":%n%" + line : line);
		talkPage = 0;
		talkShown = false;
	}

	private void nextLine() {
		if (!talkShown) {
			talkShown = true;
		} else if (talkPage < talkBox.getLineCount() - 1) {
			talkPage++;
			talkShown = false;
		} else if (++talkLine < talkLines.length) {
			showLine();
		} else {
			talkLines = null;
			finishTalk();
		}
	}

	// After a dialogue: the script goes on, or the NPC's quests move on.
	private void finishTalk() {
		if (scriptSlot >= 0) {
			ScriptBuffer.nextScript(scriptSlot);
			scriptSlot = -1;
			return;
		}
		if (talkUnit < 0) {
			return;
		}
		Actor npc = levelMap.units[talkUnit];
		talkUnit = -1;
		int quests[] = GameRules.listQuests(stageId, npc.variant);
		for (int i = 1; i < quests[0]; ++i) {
			int quest = quests[i];
			if (quest >= UnitTable.QUEST_BASE + UnitTable.QUEST_COUNT) {
				continue;
			}
			if (UnitTable.units[quest].state == UnitTable.STATE_AVAILABLE && UnitTable.canOffer(quest) && addQuest(quest)) {
				UnitTable.units[quest].state = UnitTable.STATE_ACCEPTED;
				showMessage(DialogueText.messages[17] + DialogueText.questNames[quest - UnitTable.QUEST_BASE]);
				break;
			}
			if ((UnitTable.units[quest].state == UnitTable.STATE_ACCEPTED || UnitTable.units[quest].state == UnitTable.STATE_FULFILLED) && UnitTable.meetsRequirements(quest)) {
				BoardState.selectedQuest = (short) quest;
				activePanel.fromMissionList = 0;
				openPanel(7);
				return;
			}
		}
		refreshInventory();
	}

	// Doors (type 101) lead to another stage; other trigger areas start their script once.
	private void checkTriggers() {
		Actor player = levelMap.units[levelMap.playerIndex];
		hitBox[0] = player.posX;
		hitBox[1] = player.posY;
		hitBox[2] = hitBox[3] = 1;
		for (int i = levelMap.count - 1; i >= 0; --i) {
			Actor area = levelMap.units[i];
			if (area.state != 10 || area.dead || Utils.collides(area.computeBounds(51), hitBox) == 0) {
				continue;
			}
			if (area.typeId != 101) {
				area.dead = true;
				ScriptBuffer.activateJump(area.variant);
			} else if (area.objectParam.value > LAST_FREE_STAGE && canvas.saveByteC != 10) {
				player.posX = player.lastX;
				player.posY = player.lastY;
				for (int k = 3; k >= 0; --k) {
					keyStates[k] = 0;
				}
				MainCanvas.nextState = 60;
			} else {
				nextStage = area.objectParam.value;
				nextEntry = area.objectParam.param;
			}
			return;
		}
	}

	// ------------------------------------------------------------------------------- [scripts]
	// Opcodes (node.opcode): -4 dialogue row param, -11 quest param to state mask, -13 item param (count mask),
	// -19 flag param to mask; -8 stays active.
	public void execute(NodeSpec node, int target, int arg) {
		switch (node.opcode) {
			case -4:
				scriptSlot = ScriptBuffer.getCursor();
				ScriptBuffer.setDelay(30000);
				talkUnit = -1;
				talk(node.param);
				break;
			case -11:
				UnitTable.units[node.param].state = (byte) node.mask;
				if (node.param >= UnitTable.QUEST_BASE && node.param < UnitTable.QUEST_BASE + UnitTable.QUEST_COUNT) {
					if (node.mask == UnitTable.STATE_ACCEPTED || node.mask == UnitTable.STATE_FULFILLED) {
						addQuest(node.param);
					} else {
						dropQuest(node.param);
					}
				}
				refreshInventory();
				break;
			case -13:
				BoardState.addTile(new Tile(node.param, (byte) -10, (byte) -20, (byte) 0, Math.max(1, node.mask)));
				refreshInventory();
				break;
			case -19:
				UnitTable.flags[node.param] = (byte) node.mask;
				break;
		}
	}

	// The unit whose variant is the node's param, or -1.
	public int resolveTarget(NodeSpec node, int a, int b) {
		for (int i = levelMap.count - 1; i >= 0; --i) {
			if (levelMap.units[i].variant == node.param) {
				return i;
			}
		}
		return -1;
	}

	// An affair runs when it has no quest condition or its quest is done.
	public boolean conditionMet(int condition, int x) {
		return condition == -1 || UnitTable.units[condition >>> 3].state == UnitTable.STATE_COMPLETED;
	}

	// ----------------------------------------------------------------------------------- [input]
	public void onKeyPressed(int key) {
		if (mode == 50) {
			activePanel.dispatchKey(key);
			return;
		}
		if (mode == 42) {
			if (key == 5 || key == 10) {
				canvas.saveLoadMode = 1;
				MainCanvas.nextState = -11;
			} else if (key == 11) {
				pendingMode = 44;
			}
			return;
		}
		if (mode != 41) {
			return;
		}
		if (talkLines != null) {
			if (key == 5 || key == 10) {
				nextLine();
			}
			return;
		}
		if (shopChoice >= 0) {
			// the shop keeper: buy (panel 5), sell (panel 12) or the smith (panel 11)
			if (key == 5 || key == 10) {
				openPanel(shopActions[shopChoice]);
				shopChoice = -1;
			} else if (key == 11) {
				shopChoice = -1;
			} else if (direction(key) >= 0) {
				shopChoice = (shopChoice + (direction(key) < 2 ? shopActionCount - 1 : 1)) % shopActionCount;
			}
			return;
		}
		int dir = direction(key);
		if (dir >= 0) {
			keyStates[dir] = 1;
			heldKey = key;
		} else if (key == 5) {
			act();
		} else if (key == 1 || key == 3 || key == 7 || key == 9) {
			useQuickSlot(key < 5 ? 1 + (key + 1) / 2 : (key + 1) / 2);
		} else if (key == 10 || key == 11) {
			for (int i = 3; i >= 0; --i) {
				keyStates[i] = 0;
			}
			activePanel.nextAction = 0;
			activePanel.openMenu();
			activePanel.initScroll(0);
			returnMode = 41;
			mode = 50;
		}
	}

	public void onKeyReleased(int key) {
		if (mode == 50) {
			activePanel.onKeyRelease(key);
		}
		int dir = direction(key);
		if (dir >= 0) {
			keyStates[dir] = 0;
		}
		if (heldKey == key) {
			heldKey = 0;
		}
	}

	private static int direction(int key) {
		return key == 2 ? 0 : key == 6 ? 1 : key == 8 ? 2 : key == 4 ? 3 : -1;
	}

	private void openPanel(int action) {
		returnMode = 41;
		activePanel.nextAction = action;
		activePanel.offset = 0;
		activePanel.runState();
		mode = 50;
	}

	// ------------------------------------------------------------------------------------ [draw]
	public void draw(Graphics g) {
		if (levelMap.units == null) {
			g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			g.setColor(0);
			g.fillRect(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			return;
		}
		if (mode == 50) {
			activePanel.paint(g);
			return;
		}
		drawBackground(g);
		drawHud(g);
		if (talkLines != null) {
			g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			Utils.drawFramePanel(g, 4, 236, 232, 80);
			talkShown = talkBox.draw(g, 8, 248, talkPage, talkShown) || talkShown;
		}
		if (shopChoice >= 0) {
			Utils.drawFramePanel(g, 4, 236, 232, 80);
			g.setFont(MainCanvas.smallFont);
			for (int i = 0; i < shopActionCount; ++i) {
				g.setColor(i == shopChoice ? 0xC00000 : 0);
				g.drawString((i == shopChoice ? "> " : "  ") + (shopActions[i] == 11 ? DialogueText.smithCategoryNames[0]
						: DialogueText.menuLabels[shopActions[i] == 5 ? 19 : 20]), 40, 244 + 18 * i, 20);
			}
		}
		if (mode == 42) {
			g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			g.setFont(MainCanvas.bodyFont);
			Utils.drawOutlinedString(g, DialogueText.mainMessages[22], 120, 150, 17, 0xFFFFFF, 0);
			MainCanvas.drawSoftKeys(g, (byte) 1);
			MainCanvas.drawSoftKeys(g, (byte) 2);
		} else {
			MainCanvas.drawSoftKeys(g, (byte) 1);
		}
		drawOverlay(g);
		if (MainCanvas.stateTimer != 0) {
			Utils.drawFadeOverlay(g, 0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT, 0, MainCanvas.stateTimer);
		}
	}

	// The stage by layer, the units of each layer with their shadows, then the effects.
	public void drawBackground(Graphics g) {
		int camX = levelMap.camera.cameraX;
		int camY = levelMap.camera.cameraY;
		// nearer units (lower on the screen) are drawn over farther ones
		for (int i = 0; i < levelMap.count; ++i) {
			int k = i;
			for (; k > 0 && levelMap.units[order[k - 1]].posY > levelMap.units[i].posY; --k) {
				order[k] = order[k - 1];
			}
			order[k] = i;
		}
		for (int layer = 0; layer < levelMap.layerTotal; ++layer) {
			levelMap.draw(g, layer, camX, camY);
			for (int i = 0; i < levelMap.count; ++i) {
				Actor unit = levelMap.units[i];
				if (unit.drawLayer == layer && unit.state != 10) {
					unit.draw(g, 0x202020, camX, camY, 20, 8);
				}
			}
			for (int n = 0; n < levelMap.count; ++n) {
				Actor unit = levelMap.units[order[n]];
				if (unit.drawLayer == layer) {
					unit.draw(g, camX, camY);
					if (unit.state == 3 && unit.questMark >= 0 && !unit.dead) {
						g.setClip(unit.posX - camX - 8, unit.posY - camY - 48, 16, 16);
						g.drawImage(ImageCache.images[MainCanvas.questLabelImageId], unit.posX - camX - 8 - (unit.questMark << 4), unit.posY - camY - 48, 20);
					}
				}
			}
		}
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		for (int i = levelMap.count + 49; i >= levelMap.count; --i) {
			if (levelMap.units[i].animState != 0) {
				levelMap.units[i].draw(g, camX, camY);
			}
		}
		for (int i = 15; i >= 0; --i) {
			levelMap.effects[i].render(g, camX, camY);
		}
	}

	private void drawHud(Graphics g) {
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		g.drawImage(ImageCache.images[MainCanvas.ui0ImageId], 0, 0, 20);
		g.drawImage(ImageCache.images[MainCanvas.ui2ImageId], 120, 0, 20);
		g.setFont(MainCanvas.smallFont);
		Utils.drawOutlinedString(g, DialogueText.attributeNames[0] + BoardState.levels[0], 4, 4, 20, 0xFFFF00, 0);
		Utils.drawProgressBar(g, 44, 6, 90, 10, 0x400000, 0xFFFFFF, 0xE00000, BoardState.hp[0], BoardState.maxHp[0]);
		Utils.drawOutlinedString(g, BoardState.hp[0] + "/" + BoardState.maxHp[0], 138, 4, 20, 0xFFFFFF, 0);
		Utils.drawProgressBar(g, 44, 22, 90, 8, 0x000040, 0xFFFFFF, 0x2060E0, BoardState.mana, BoardState.maxMana);
		Utils.drawOutlinedString(g, BoardState.mana + "/" + BoardState.maxMana, 138, 20, 20, 0xFFFFFF, 0);
		Utils.drawOutlinedString(g, "$" + BoardState.money, 236, 4, 24, 0xFFFF00, 0);
		// the mini map around the camera, with an icon for the player (0), enemies (1), NPCs (2) and doors (3)
		g.drawImage(ImageCache.images[MainCanvas.miniMapImageId], MINI_X, MINI_Y, 20);
		int x = MINI_X + 8, y = MINI_Y + 8;
		levelMap.drawMiniMap(g, x, y, levelMap.camera.cameraX, levelMap.camera.cameraY);
		for (int i = levelMap.count - 1; i >= -1; --i) {
			Actor unit = levelMap.units[i < 0 ? levelMap.playerIndex : i];
			int icon = i < 0 ? 0 : i == levelMap.playerIndex || unit.dead ? -1 : unit.state == 2 ? 1 : unit.state == 3 ? 2
					: unit.typeId == 101 ? 3 : -1;
			if (icon >= 0) {
				int iconX = x + levelMap.miniMapX(unit.posX) - 1, iconY = y + levelMap.miniMapY(unit.posY) - 1;
				g.setClip(x, y, MINI_SIZE, MINI_SIZE);
				g.clipRect(iconX, iconY, 4, 4);
				g.drawImage(ImageCache.images[MainCanvas.miniMapIconImageId], iconX - (icon << 2), iconY, 20);
			}
		}
		// the routine's next move and, while it cools down, the seconds left
		int routine = equippedRoutine();
		if (routine >= 0) {
			int id = GameRules.mirrorIndex(BoardState.routineMoves[routine][nextMove(routine)]);
			int wait = id < cooldowns.length ? cooldowns[id] : 0;
			g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			Utils.drawOutlinedString(g, DialogueText.itemNames[id] + (wait > 0 ? " " + (wait + FRAMES_PER_SECOND - 1) / FRAMES_PER_SECOND : ""), 236, 294, 24, wait > 0 ? 0x909090 : 0xFFFFFF, 0);
		}
		// the combo count: n2 digits, then the lj label
		if (comboCount > 1) {
			int width = ImageCache.images[MainCanvas.n2ImageId].getWidth() / 10;
			Utils.drawDigitImages(g, MainCanvas.n2ImageId, comboCount, 236 - ImageCache.images[MainCanvas.ljImageId].getWidth() - 2 - 2 * width, MINI_Y + 72, 2);
			g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			g.drawImage(ImageCache.images[MainCanvas.ljImageId], 236, MINI_Y + 69, 24);
		}
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
	}

	// The short notice of showMessage, and the tutorial's pointer, over the menu or the play.
	public void drawOverlay(Graphics g) {
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		if (messageTicks > 0 && message != null) {
			g.setFont(MainCanvas.smallFont);
			int width = MainCanvas.smallFont.stringWidth(message) + 12;
			g.setColor(0x202040);
			g.fillRect(120 - (width >> 1), 124, width, MainCanvas.smallFont.getHeight() + 6);
			g.setColor(0xFFFFFF);
			g.drawRect(120 - (width >> 1), 124, width, MainCanvas.smallFont.getHeight() + 6);
			g.drawString(message, 120, 127, 17);
		}
		if (tutorialMode && mode == 41 && talkLines == null) {
			Utils.drawAnimatedArrow(g, 16, 290);
		}
	}

	public static void showMessage(String text) {
		if (messageTicks > 0 && message != null) {
			if (!text.equals(message) && queued < queue.length && (queued == 0 || !text.equals(queue[queued - 1]))) {
				queue[queued++] = text;
			}
			return;
		}
		message = text;
		messageTicks = 30;
	}

	// --------------------------------------------------------------------------------- [items]
	// Consumables (ids 8 to 19) as GameRules.describeFull tells them; key items 1 and 2 where GameRules.canUse allows.
	public boolean canUseItem(Tile item) {
		return item.id == 1 || item.id == 2 ? GameRules.canUse(stageId, item.id) : item.kind == 3;
	}

	// Applies the item; false, with the reason shown, when it would do nothing.
	public boolean useItem(Actor target, Tile item) {
		if (item.kind != 3) {
			return false;
		}
		if (cooldowns[item.id] > 0) {
			showMessage(DialogueText.messages[5]);
			return false;
		}
		if (item.id == 8) {
			if (BoardState.hp[0] >= BoardState.maxHp[0]) {
				showMessage(DialogueText.messages[7]);
				return false;
			}
			BoardState.hp[0] = target.hp = Math.min(BoardState.maxHp[0], BoardState.hp[0] + GameRules.getStats(item)[7]);
		} else if (item.id == 9) {
			if (BoardState.mana >= BoardState.maxMana) {
				showMessage(DialogueText.messages[8]);
				return false;
			}
			BoardState.mana = (short) Math.min(BoardState.maxMana, BoardState.mana + GameRules.getEffectAmount((byte) 4, item.grade));
		} else if (item.id == 10) {
			// cures stats[7] of the ailments in status slots 0 to 4
			int cured = 0;
			for (int i = 0; i < 5 && cured < GameRules.getStats(item)[7]; ++i) {
				if (target.effectTimers[i] > 0) {
					target.effectTimers[i] = 0;
					target.effectGrades[i] = -1;
					cured++;
				}
			}
			if (cured == 0) {
				showMessage(DialogueText.messages[9]);
				return false;
			}
		} else {
			// a timed effect for getEffectAmount tenths of a second; the revive (slot 9) waits for the fall
			int slot = EFFECT_SLOT[item.id - 11];
			if (slot == 9 && target.effectTimers[9] > 0) {
				showMessage(DialogueText.messages[5]);
				return false;
			}
			target.effectGrades[slot] = item.grade;
			target.effectTimers[slot] = (short) (slot == 9 ? 1 : GameRules.getEffectAmount((byte) slot, item.grade) * FRAMES_PER_SECOND / 10);
		}
		cooldowns[item.id] = GameRules.getCooldown(item) * FRAMES_PER_SECOND / 10;
		return true;
	}

	// The timed effects run out; 持续回复 (slot 13) restores life and mana each second.
	private void tickEffects(Actor player) {
		for (int i = 13; i >= 0; --i) {
			if (i != 9 && player.effectTimers[i] > 0 && --player.effectTimers[i] == 0) {
				player.effectGrades[i] = -1;
			}
		}
		if (player.effectTimers[13] % FRAMES_PER_SECOND == 1) {
			BoardState.hp[0] = player.hp = Math.min(BoardState.maxHp[0], BoardState.hp[0] + Math.max(1, BoardState.maxHp[0] / 20));
			BoardState.mana = (short) Math.min(BoardState.maxMana, BoardState.mana + 5);
		}
	}

	public void onItemUsed(Tile item) {
		showMessage(DialogueText.itemActionNames[0] + GameRules.itemName(item));
	}

	// After the inventory or the stats change: the player's stats and the NPCs' quest markers.
	public void refreshInventory() {
		if (BoardState.player == null || levelMap.units == null) {
			return;
		}
		BoardState.syncPlayer();
		for (int i = levelMap.count - 1; i >= 0; --i) {
			Actor unit = levelMap.units[i];
			if (unit.state == 3) {
				unit.questMark = GameRules.hasQuestToHandIn(stageId, unit.variant) ? (byte) 0
						: GameRules.hasQuestToOffer(stageId, unit.variant) ? (byte) 1 : (byte) -1;
			}
		}
	}

	// The smith's notice, just shown or queued by ShopScreen, names what kind of piece was made.
	public void setCraftNotice(Tile item, byte category) {
		String text = DialogueText.smithCategoryNames[category] + DialogueText.messages[0] + GameRules.itemName(item);
		if (queued > 0) {
			queue[queued - 1] = text;
		} else {
			message = text;
		}
	}

	// ---------------------------------------------------------------------------------- [quests]
	public void completeMission(int quest) {
		claimReward(quest, 0);
	}

	// Takes the required items, pays money, experience and the reward items (the chosen one for type 2), and closes the quest.
	public void claimReward(int quest, int choice) {
		UnitTable.UnitType unit = UnitTable.units[quest];
		if (unit.state == UnitTable.STATE_COMPLETED) {
			return;
		}
		if (unit.requirements != null) {
			for (int i = unit.requirements.length - 1; i >= 0; --i) {
				BoardState.removeTile(unit.requirements[i], unit.requirements[i].count);
			}
		}
		BoardState.money += unit.rewardMoney;
		BoardState.expToNext[0] -= unit.rewardExp;
		if (BoardState.expToNext[0] <= 0) {
			BoardState.applyLevelUps((byte) 0);
		}
		for (int i = unit.rewardItems == null ? -1 : unit.rewardItems.length - 1; i >= 0; --i) {
			if (unit.rewardType != 2 || i == choice) {
				BoardState.addTile(unit.rewardItems[i]);
			}
		}
		unit.state = UnitTable.STATE_COMPLETED;
		dropQuest(quest);
		showMessage(DialogueText.messages[18] + DialogueText.questNames[quest - UnitTable.QUEST_BASE]);
		refreshInventory();
	}

	public void abandonMission(int quest) {
		UnitTable.units[quest].state = UnitTable.STATE_AVAILABLE;
		dropQuest(quest);
		refreshInventory();
	}

	// Puts the quest on the list of accepted quests, if it is not there and the list has room.
	private static boolean addQuest(int quest) {
		for (int i = BoardState.questCount - 1; i >= 0; --i) {
			if (BoardState.acceptedQuests[i] == quest) {
				return true;
			}
		}
		if (BoardState.questCount >= BoardState.acceptedQuests.length) {
			return false;
		}
		BoardState.acceptedQuests[BoardState.questCount++] = quest;
		return true;
	}

	// Takes the quest off the list of accepted quests (BoardState.acceptedQuests, questCount long) that the quest page shows.
	private static void dropQuest(int quest) {
		for (int i = BoardState.questCount - 1; i >= 0; --i) {
			if (BoardState.acceptedQuests[i] == quest) {
				System.arraycopy(BoardState.acceptedQuests, i + 1, BoardState.acceptedQuests, i, --BoardState.questCount - i);
				BoardState.acceptedQuests[BoardState.questCount] = -1;
			}
		}
	}

	// ------------------------------------------------------------------------------ [save, load]
	// Record layout: stage, entry, position, tutorial, the player's numbers (mana too), the items, the hand and skill tables, the quests and flags.
	public static void saveSlot(int record) {
		int count = BoardState.tiles == null ? 0 : BoardState.tiles.length;
		byte data[] = new byte[45 + 7 * count + 12 + 40 + 20 + 15 + 96 + 40 + UnitTable.units.length + UnitTable.flags.length];
		int at = 0;
		Actor player = BoardState.player;
		data[at++] = stageId;
		Utils.writeShort(entryId, data, at);
		Utils.writeInt(player.posX, data, at += 2);
		Utils.writeInt(player.posY, data, at += 4);
		at += 4;
		data[at++] = (byte) (tutorialMode ? 1 : 0);
		data[at++] = (byte) tutorialStep;
		data[at++] = (byte) BoardState.questCount;
		data[at++] = BoardState.levels[0];
		Utils.writeInt(BoardState.expToNext[0], data, at);
		Utils.writeInt(BoardState.hp[0], data, at += 4);
		Utils.writeInt(BoardState.money, data, at += 4);
		at += 4;
		for (int i = 0; i < 4; ++i, at += 2) {
			Utils.writeShort(BoardState.grid[0][i], data, at);
		}
		data[at++] = BoardState.kinds[0];
		data[at++] = BoardState.groups[0];
		Utils.writeShort(BoardState.attackBonus, data, at);
		Utils.writeShort(BoardState.selectedQuest, data, at += 2);
		Utils.writeShort(BoardState.mana, data, at += 2);
		Utils.writeShort((short) count, data, at += 2);
		at += 2;
		for (int i = 0; i < count; ++i) {
			Tile tile = BoardState.tiles[i];
			Utils.writeShort(tile.id, data, at);
			data[at + 2] = tile.element;
			data[at + 3] = tile.enchant;
			data[at + 4] = tile.grade;
			data[at + 5] = tile.flags;
			data[at + 6] = tile.count;
			at += 7;
		}
		for (int i = 0; i < 6; ++i, at += 2) {
			Utils.writeShort(BoardState.equipSlots[i], data, at);
		}
		for (int i = 0; i < 5; ++i, at += 8) {
			Utils.writeInt(BoardState.socketIndices[i], data, at);
			Utils.writeInt(BoardState.socketIds[i], data, at + 4);
		}
		System.arraycopy(BoardState.gemSkillCodes, 0, data, at, 20);
		at += 20;
		for (int i = 0; i < 3; ++i, at += 5) {
			System.arraycopy(BoardState.routineMoves[i], 0, data, at, 5);
		}
		for (int i = 0; i < 12; ++i, at += 8) {
			Utils.writeInt(BoardState.gemExp[i], data, at);
			Utils.writeInt(BoardState.gemLevels[i], data, at + 4);
		}
		for (int i = 0; i < 10; ++i, at += 4) {
			Utils.writeInt(BoardState.acceptedQuests[i], data, at);
		}
		for (int i = 0; i < UnitTable.units.length; ++i) {
			data[at++] = UnitTable.units[i].state;
		}
		System.arraycopy(UnitTable.flags, 0, data, at, UnitTable.flags.length);
		MainCanvas.recordStore.write(record, data);
	}

	// Reads a record written by saveSlot; the next prepareScene (pendingMode 40) builds its stage.
	public static void loadSlot(int record) {
		byte data[] = MainCanvas.recordStore.read(record);
		if (data == null) {
			return;
		}
		int at = 0;
		stageId = data[at++];
		entryId = Utils.readShort(data, at);
		savedX = Utils.readInt(data, at += 2);
		savedY = Utils.readInt(data, at += 4);
		at += 4;
		tutorialMode = data[at++] == 1;
		tutorialStep = data[at++];
		BoardState.reset();
		BoardState.questCount = data[at++];
		BoardState.levels[0] = data[at++];
		BoardState.expToNext[0] = Utils.readInt(data, at);
		BoardState.hp[0] = Utils.readInt(data, at += 4);
		BoardState.money = Utils.readInt(data, at += 4);
		at += 4;
		for (int i = 0; i < 4; ++i, at += 2) {
			BoardState.grid[0][i] = Utils.readShort(data, at);
		}
		BoardState.kinds[0] = data[at++];
		BoardState.groups[0] = data[at++];
		BoardState.attackBonus = Utils.readShort(data, at);
		BoardState.selectedQuest = Utils.readShort(data, at += 2);
		BoardState.mana = Utils.readShort(data, at += 2);
		int count = Utils.readShort(data, at += 2);
		at += 2;
		BoardState.tiles = null;
		for (int i = 0; i < count; ++i, at += 7) {
			Tile tile = new Tile(Utils.readShort(data, at), data[at + 2], data[at + 3], data[at + 4], data[at + 6]);
			tile.flags = data[at + 5];
			BoardState.addTile(tile);
		}
		BoardState.inventorySize = (short) count;
		for (int i = 0; i < 6; ++i, at += 2) {
			BoardState.equipSlots[i] = Utils.readShort(data, at);
		}
		for (int i = 0; i < 5; ++i, at += 8) {
			BoardState.socketIndices[i] = Utils.readInt(data, at);
			BoardState.socketIds[i] = Utils.readInt(data, at + 4);
		}
		System.arraycopy(data, at, BoardState.gemSkillCodes, 0, 20);
		at += 20;
		for (int i = 0; i < 3; ++i, at += 5) {
			System.arraycopy(data, at, BoardState.routineMoves[i], 0, 5);
		}
		for (int i = 0; i < 12; ++i, at += 8) {
			BoardState.gemExp[i] = Utils.readInt(data, at);
			BoardState.gemLevels[i] = Utils.readInt(data, at + 4);
		}
		for (int i = 0; i < 10; ++i, at += 4) {
			BoardState.acceptedQuests[i] = Utils.readInt(data, at);
		}
		for (int i = 0; i < UnitTable.units.length; ++i) {
			UnitTable.units[i].state = data[at++];
		}
		System.arraycopy(data, at, UnitTable.flags, 0, UnitTable.flags.length);
		applyGems();
	}

	// The bonuses and skills of the inlaid gems (BoardState.applyGemBonuses) and their marks in the inlay page, as that
	// page leaves them; the quick slots stay as they are.
	private static void applyGems() {
		short slots[] = new short[6];
		System.arraycopy(BoardState.equipSlots, 0, slots, 0, 6);
		BoardState.applyGemBonuses();
		System.arraycopy(slots, 0, BoardState.equipSlots, 0, 6);
		for (int i = 0; i < 5; ++i) {
			BoardState.socketLinks[i][0] = (byte) (BoardState.socketIds[i] != -1 ? 1 : 0);
		}
	}
}
