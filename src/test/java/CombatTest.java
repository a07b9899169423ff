import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
	private Engine game;
	private Actor player;

	@Before
	public void enterTheCombatStage() throws Exception {
		game = Emulator.newGame();
		MainCanvas.random = new java.util.Random(7);
		game.enterStage(25, 0);
		Emulator.frames(8);
		player = BoardState.player;
	}

	// Places the player under the enemy, facing it, and attacks until a hit lands.
	private int hitEnemy(Actor enemy) {
		int before = enemy.hp;
		for (int i = 0; i < 20 && enemy.hp == before; ++i) {
			Emulator.place(enemy.posX, enemy.posY + 20, 0);
			Emulator.press(Emulator.FIRE);
			Emulator.frames(10);
		}
		return before - enemy.hp;
	}

	@Test
	public void aHitLowersTheEnemysHpByTheRulesDamage() {
		Actor enemy = game.levelMap.units[Emulator.unit(game, 21, -1)];
		int base = Math.max(1, GameRules.scaleByDifference(
				GameRules.calcRawDamage(player.attack, player.level, enemy.defense, enemy.level),
				player.level, enemy.level));
		int damage = hitEnemy(enemy);
		assertTrue("damage " + damage + " for " + base, damage >= Math.max(1, base * 90 / 100) && damage <= Math.max(1, base * 109 / 100));
	}

	// Learns the skill, makes it routine 1's (tile 92) only move and puts the routine in a quick slot.
	private Tile routineOf(int id) {
		BoardState.grantSkill((short) id);
		BoardState.routineMoves[0][0] = (byte) GameRules.mirrorIndex(id);
		Tile skill = null;
		for (int i = BoardState.tiles.length - 1; i >= 0; --i) {
			if (BoardState.tiles[i].id == 92) {
				BoardState.equipSlots[2] = (short) i;
			} else if (BoardState.tiles[i].id == id) {
				skill = BoardState.tiles[i];
			}
		}
		return skill;
	}

	@Test
	public void aRoutinesSkillDealsItsEffectValueAndGainsProficiency() {
		Actor enemy = game.levelMap.units[Emulator.unit(game, 21, -1)];
		Tile skill = routineOf(71);
		int base = GameRules.calcEffectValue(skill, Math.max(1, GameRules.scaleByDifference(
				GameRules.calcRawDamage(player.attack, player.level, enemy.defense, enemy.level),
				player.level, enemy.level)), 0);
		int progress = BoardState.gemExp[0];
		int damage = hitEnemy(enemy);
		assertTrue("damage " + damage + " for " + base, damage >= base * 90 / 100 && damage <= base * 109 / 100);
		assertEquals(progress + GameRules.getCooldown(skill) / 5, BoardState.gemExp[0]);
	}

	@Test
	public void aCastSkillHoldsTillItsEffectsEndThenHandsThePlayerBack() {
		routineOf(76);
		Emulator.place(60, 440, 0);
		Emulator.press(Emulator.FIRE);
		assertEquals(-7, BoardState.activeMoveCode);
		for (int i = 0; i < 60 && player.animState == 7; ++i) {
			Emulator.frames(1);
		}
		assertEquals(2, player.animState);
		assertEquals(-1, BoardState.activeMoveCode);
	}

	@Test
	public void anUltimateInAQuickSlotSpendsItsManaAndHitsAllRoundTillItsEffectEnds() {
		Actor enemy = game.levelMap.units[Emulator.unit(game, 21, -1)];
		BoardState.grantSkill((short) 95);
		for (int i = BoardState.tiles.length - 1; i >= 0; --i) {
			if (BoardState.tiles[i].id == 95) {
				BoardState.equipSlots[3] = (short) i;
			}
		}
		int mana = BoardState.mana - GameRules.getManaCost((short) 124, GameRules.getLevelOf(95));
		int life = enemy.hp;
		Emulator.place(enemy.posX + 40, enemy.posY + 30, 0);
		Emulator.press('3');
		assertTrue(BoardState.ultimateActive);
		assertEquals(mana, BoardState.mana);
		for (int i = 0; i < 200 && player.animState == 7; ++i) {
			Emulator.frames(1);
		}
		assertFalse(BoardState.ultimateActive);
		assertEquals(2, player.animState);
		assertTrue(enemy.hp < life);
	}

	@Test
	public void aKillGivesExperienceAndLevelsUp() {
		Actor enemy = game.levelMap.units[Emulator.unit(game, 21, -1)];
		enemy.hp = 1;
		BoardState.expToNext[0] = 2;
		hitEnemy(enemy);
		assertTrue(enemy.dead);
		assertEquals(2, BoardState.levels[0]);
		assertTrue(BoardState.expToNext[0] > 0);

		// the partner's kill pays as well while the player holds no weapon
		Actor other = game.levelMap.units[Emulator.unit(game, 23, -1)];
		Actor partner = game.levelMap.units[Emulator.unit(game, 1, -1)];
		BoardState.equipSlots[0] = -1;
		assertEquals(0, GameRules.getWeaponEnchant(player));
		other.hp = 1;
		int progress = BoardState.expToNext[0];
		for (int i = 0; i < 300 && !other.dead; ++i) {
			partner.posX = partner.lastX = other.posX;
			partner.posY = partner.lastY = other.posY + 20;
			Emulator.frames(1);
		}
		assertTrue(other.dead);
		assertTrue(BoardState.expToNext[0] < progress);
	}

	@Test
	public void aLowLevelEnemysCurseDropIsAnyCurseOfTheFirstOrder() {
		boolean dropped[] = new boolean[36];
		int kinds = 0;
		for (int i = 0; i < 3000; ++i) {
			Tile drop = GameRules.pickDrop((short) 21, (byte) 1);
			if (drop != null && drop.id >= 28 && drop.id <= 35) {
				assertEquals(0, drop.grade);
				kinds += dropped[drop.id] ? 0 : 1;
				dropped[drop.id] = true;
			}
		}
		assertTrue("kinds " + kinds, kinds > 1);
	}

	@Test
	public void fireDuringASwingChainsTheComboAndTheHudCountsIt() {
		Emulator.place(60, 440, 0);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(6);
		assertEquals(1, Engine.comboStep);
		assertEquals(82, player.animId);
		assertEquals(2, game.comboCount);
	}

	@Test
	public void enemiesApproachHitBackAndKillThePlayerButOnceARevivePicksHimUp() {
		Tile revive = new Tile((short) 15, (byte) -10, (byte) -20, (byte) 0, 1);
		assertTrue(game.useItem(player, revive));
		Emulator.frames(GameRules.getCooldown(revive) * 16 / 10);
		assertFalse("one waits already", game.useItem(player, revive));
		Actor enemy = game.levelMap.units[Emulator.unit(game, 23, -1)];
		for (int fall = 0; fall < 2; ++fall) {
			Emulator.place(enemy.posX, enemy.posY + 60, 0);
			BoardState.hp[0] = player.hp = 1;
			Emulator.frames(60);
			assertTrue("came closer", Math.abs(enemy.posY - player.posY) < 60);
			assertEquals(fall == 0 ? 41 : 42, game.mode);
		}
	}
}
