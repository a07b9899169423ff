import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SaveLoadTest {

	// Opens MainCanvas's slot list from the game (0 save, 1 load) and confirms the first option on slot 2.
	private void slotList(int choice) {
		Emulator.canvas.saveLoadMode = (byte) choice;
		MainCanvas.nextState = -11;
		Emulator.until(-11);
		Emulator.frames(10);
		Emulator.press(Emulator.DOWN);
		option(3);
	}

	// Opens the options of the selected slot, moves up and confirms.
	private void option(int up) {
		Emulator.press(Emulator.FIRE);
		for (int i = 0; i < up; ++i) {
			Emulator.press(Emulator.UP);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
	}

	private static String state() {
		StringBuffer text = new StringBuffer();
		text.append(Engine.stageId).append(' ').append(BoardState.player.posX).append(',').append(BoardState.player.posY)
			.append(" lv").append(BoardState.levels[0]).append(" exp").append(BoardState.expToNext[0])
			.append(" hp").append(BoardState.hp[0]).append(" mp").append(BoardState.mana).append(" $").append(BoardState.money)
			.append(" tutorial").append(Engine.tutorialMode).append(Engine.tutorialStep).append(" items");
		for (int i = 0; i < BoardState.tiles.length; ++i) {
			Tile tile = BoardState.tiles[i];
			text.append(' ').append(tile.id).append('/').append(tile.element).append('/').append(tile.enchant).append('/')
				.append(tile.grade).append('x').append(tile.count);
		}
		text.append(" hand");
		for (int i = 0; i < 6; ++i) {
			text.append(' ').append(BoardState.equipSlots[i]);
		}
		for (int i = 0; i < 5; ++i) {
			text.append(' ').append(BoardState.socketIndices[i]);
		}
		for (int i = 0; i < 20; ++i) {
			text.append(' ').append(BoardState.gemSkillCodes[i]);
		}
		for (int i = 0; i < 12; ++i) {
			text.append(' ').append(BoardState.gemExp[i]).append('/').append(BoardState.gemLevels[i]);
		}
		text.append(" gems ").append(BoardState.attackBonus).append('/').append(BoardState.critBonus).append('/').append(BoardState.cooldownCut);
		for (int i = 0; i < 5; ++i) {
			text.append(' ').append(BoardState.socketLinks[i][0]);
		}
		text.append(" quests ").append(BoardState.questCount).append(' ');
		for (int i = 0; i < UnitTable.units.length; ++i) {
			text.append(UnitTable.units[i].state);
		}
		return text.toString();
	}

	@Test
	public void aSavedGameLoadsBackEqual() throws Exception {
		Engine game = Emulator.newGame();
		game.enterStage(19, 1);
		Emulator.frames(5);
		Emulator.place(200, 150, 1);
		BoardState.levels[0] = 5;
		BoardState.expToNext[0] = 77;
		BoardState.hp[0] = 40;
		BoardState.mana = 30;
		BoardState.money = 1234;
		BoardState.addTile(new Tile((short) 9, (byte) -10, (byte) -20, (byte) 2, 5));
		BoardState.equipSlots[2] = 1;
		// gems 103 and 104 inlaid in slots 0 and 2 as the inlay page leaves them: their skills, and the pair's bonus
		for (int slot = 0; slot <= 2; slot += 2) {
			BoardState.addTile(new Tile((short) (103 + slot / 2), (byte) 5, (byte) 15, (byte) 0, 1));
			BoardState.grantSkill((short) (75 + slot / 2));
		}
		for (int slot = 0; slot <= 2; slot += 2) {
			BoardState.socketIds[slot] = 103 + slot / 2;
			for (int i = BoardState.tiles.length - 1; i >= 0; --i) {
				if (BoardState.tiles[i].id == BoardState.socketIds[slot]) {
					BoardState.socketIndices[slot] = i;
				}
			}
			BoardState.socketLinks[slot][0] = 1;
		}
		BoardState.applyGemBonuses();
		assertEquals(20, BoardState.cooldownCut);
		BoardState.gemExp[1] = 17;
		BoardState.gemLevels[1] = 2;
		UnitTable.units[68].state = 2;
		BoardState.acceptedQuests[BoardState.questCount++] = 68;
		// the quest that saving the game hands in is saved handed in
		UnitTable.units[74].state = 2;
		UnitTable.flags[19] = 5;
		Engine.tutorialMode = false;
		slotList(0);
		String saved = state();
		byte flags[] = (byte[]) UnitTable.flags.clone();
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.until(-7);

		game = Emulator.newGame();
		slotList(1);
		Emulator.until(-7);
		Emulator.frames(10);
		assertEquals(saved, state());
		assertArrayEquals(flags, UnitTable.flags);
		assertEquals(5, Emulator.canvas.saveData[10]);
	}

	@Test
	public void withTheOnlySaveDeletedTheTitleHidesLoadAndAnEmptySlotLoadsNothing() throws Exception {
		Emulator.newGame();
		slotList(0);
		assertEquals(1, Emulator.canvas.saveData[10]);
		option(1);
		assertEquals(0, Emulator.canvas.saveData[10]);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.until(-7);
		Emulator.toMenu();
		assertEquals(1, Emulator.canvas.hiddenMenuItems);
		assertNull(MainCanvas.recordStore.read(7));
		Engine.loadSlot(7);
		assertNull("nothing loaded", BoardState.levels);
	}
}
