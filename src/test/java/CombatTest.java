import static org.junit.Assert.assertEquals;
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
		int before = enemy.returnAnim;
		for (int i = 0; i < 20 && enemy.returnAnim == before; ++i) {
			Emulator.place(enemy.posX, enemy.posY + 20, 0);
			Emulator.press(Emulator.FIRE);
			Emulator.frames(10);
		}
		return before - enemy.returnAnim;
	}

	@Test
	public void aHitLowersTheEnemysHpByTheRulesDamage() {
		Actor enemy = game.levelMap.units[Emulator.unit(game, 21, -1)];
		int base = Math.max(1, GameRules.scaleByDifference(
				GameRules.calcScaledValue(player.damage, player.stepSize, enemy.attackDelay, enemy.stepSize),
				player.stepSize, enemy.stepSize));
		int damage = hitEnemy(enemy);
		assertTrue("damage " + damage + " for " + base, damage >= Math.max(1, base * 90 / 100) && damage <= Math.max(1, base * 109 / 100));
	}

	@Test
	public void aKillGivesExperienceAndLevelsUp() {
		Actor enemy = game.levelMap.units[Emulator.unit(game, 21, -1)];
		enemy.returnAnim = 1;
		BoardState.progress[0] = 2;
		hitEnemy(enemy);
		assertTrue(enemy.dead);
		assertEquals(2, BoardState.levels[0]);
		assertTrue(BoardState.progress[0] > 0);
	}

	@Test
	public void fireDuringASwingChainsTheComboAndTheHudCountsIt() {
		Emulator.place(60, 440, 0);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(6);
		assertEquals(1, Engine.phase);
		assertEquals(82, player.animId);
		assertEquals(2, game.comboCount);
	}

	@Test
	public void enemiesApproachHitBackAndKillThePlayer() {
		Actor enemy = game.levelMap.units[Emulator.unit(game, 23, -1)];
		Emulator.place(enemy.posX, enemy.posY + 60, 0);
		BoardState.lastDiscard[0] = player.returnAnim = 1;
		Emulator.frames(60);
		assertTrue("came closer", Math.abs(enemy.posY - player.posY) < 60);
		assertEquals(42, game.mode);
	}
}
