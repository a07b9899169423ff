import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StageTest {
	private Engine game;

	@Before
	public void start() throws Exception {
		game = Emulator.newGame();
	}

	private int count(int id) {
		for (int i = BoardState.tiles.length - 1; i >= 0; --i) {
			if (BoardState.tiles[i].id == id) {
				return BoardState.tiles[i].count;
			}
		}
		return 0;
	}

	// Faces the unit from below and presses fire, then pages through what it says.
	private void talkTo(int unit) {
		Actor npc = game.levelMap.units[unit];
		Emulator.place(npc.posX, npc.posY + 20, 0);
		Emulator.press(Emulator.FIRE);
		for (int i = 0; i < 30 && game.talkLines != null; ++i) {
			Emulator.press(Emulator.FIRE);
		}
	}

	@Test
	public void theOpeningScriptPlaysItsDialogueAndMarksItSeen() {
		assertEquals(4, UnitTable.units[2].state);
	}

	@Test
	public void aDoorLeadsToAnotherStageAndEntrance() {
		Emulator.place(240, 40, 0);
		Emulator.frames(3);
		assertEquals(19, Engine.stageId);
		assertEquals(240, BoardState.player.posX);
		assertEquals(400, BoardState.player.posY);
	}

	@Test
	public void aChestGivesItsRewardOnce() {
		talkTo(Emulator.unit(game, 80, 200));
		assertEquals(5, count(9));
		talkTo(Emulator.unit(game, 80, 200));
		assertEquals(5, count(9));
	}

	@Test
	public void aQuestIsAcceptedCompletedAndPaidOnce() {
		game.enterStage(19, 0);
		Emulator.frames(8);
		int giver = Emulator.unit(game, 5, 20);
		assertEquals(1, UnitTable.units[68].state);
		talkTo(giver);
		assertEquals(2, UnitTable.units[68].state);
		assertEquals("on the quest page", 68, BoardState.acceptedQuests[BoardState.questCount - 1]);
		BoardState.addTile(new Tile((short) 3, (byte) 1, (byte) 0, (byte) -10, 5));
		game.refreshInventory();
		assertEquals(0, game.levelMap.units[giver].questMark);
		talkTo(giver);
		assertEquals(50, game.mode);
		int money = BoardState.money;
		Emulator.press(Emulator.FIRE);
		Emulator.frames(20);
		assertEquals(4, UnitTable.units[68].state);
		assertEquals(money + 500, BoardState.money);
		assertEquals(0, count(3));
		assertEquals(0, BoardState.questCount);
		talkTo(giver);
		assertEquals(41, game.mode);
		assertEquals(money + 500, BoardState.money);
	}

	@Test
	public void aDialogueWhoseScriptJumpsToAMissingNodeEndsAndPlayGoesOn() {
		NodeSpec dialogue = new NodeSpec();
		dialogue.id = 120;
		dialogue.opcode = -4;
		dialogue.param = 0;
		dialogue.value = -1;
		dialogue.nextId = 121;
		ScriptBuffer.addScript(dialogue);
		ScriptBuffer.activateJump(120);
		Emulator.frames(5);
		assertTrue(game.talkLines != null);
		for (int i = 0; i < 30 && game.talkLines != null; ++i) {
			Emulator.press(Emulator.FIRE);
		}
		Emulator.frames(5);
		assertEquals(null, game.talkLines);
	}

	@Test
	public void aQuestWithNoParentIsOfferedOnceActive() {
		UnitTable.units[59].state = UnitTable.STATE_AVAILABLE;
		assertTrue(UnitTable.canOffer(59));
	}

	// A scene file of the stages' own format, written where the game finds its resources.
	@Test
	public void aSceneReadsAStringPropertyAndWhatFollowsItAndAMissingSceneIsOnlyReported() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// 16x16 pixels in 16x16 tiles with objects only, no images, two spare bytes; one object, type 100
		out.write(new byte[] {16, 0, 0, 0, 16, 0, 0, 0, 16, 16, 0x10, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 100, 0});
		out.write(new byte[8 + 36]);
		// two properties: the string "ab" (type 3, 32 bytes), then the short 7 (type 1)
		out.write(new byte[] {2, 0, 0, 0, 3, 0, 1, 0, 'a', 'b'});
		out.write(new byte[30]);
		out.write(new byte[] {1, 0, 2, 0, 7, 0});
		java.io.FileOutputStream file = new java.io.FileOutputStream(new java.io.File(StageTest.class.getResource("/").getPath(), "props.sce"));
		file.write(out.toByteArray());
		file.close();
		TileScene scene = new TileScene(240, 320);
		scene.loadScene("/props");
		assertEquals("ab", scene.propStrings[0][0]);
		assertEquals(7, scene.propShorts[0][1]);
		new TileScene(240, 320).loadScene("/map99");
	}

	@Test
	public void aWrappingLayerPaintsAtEveryWholeTileLeftOfAndAboveTheOrigin() {
		TileScene scene = new TileScene(240, 320);
		scene.loadScene("/map" + Engine.stageId);
		scene.setLayerFlags(0, true, true);
		javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
		for (int k = 1; k <= 64; ++k) {
			scene.paintLayer(g, 0, -k * scene.tileW, -k * scene.tileH);
		}
		scene.release();
	}

	@Test
	public void theMiniMapDrawnWithoutItsCacheShowsTheCellsAroundTheCamera() {
		game.levelMap.dropMiniMapCache();
		Image map = Image.createImage(48, 48);
		game.levelMap.drawMiniMap(map.getGraphics(), 0, 0, 240, 240);
		// the view starts at column and row 6; the right border wall's cell at row 12
		int pixel[] = new int[1];
		map.getRGB(pixel, 0, 1, (29 - 6) * 2, (12 - 6) * 2, 1, 1);
		assertEquals(0xa76522, pixel[0] & 0xffffff);
	}

	@Test
	public void theShopKeepersSmithAndSavePointOpenWhatGameRulesGivesThem() {
		// stage, unit type, variant, downs in the keeper's choice, the panel, the shop (GameRules.shopIdOf)
		int panels[][] = {{17, 6, 500, 0, 5, 0}, {17, 6, 500, 1, 12, 0}, {17, 6, 500, 2, 11, 0},
				{17, 8, 501, 0, 5, 1}, {19, 11, 502, 0, 13, 1}};
		for (int i = 0; i < panels.length; ++i) {
			game.enterStage(panels[i][0], 0);
			Emulator.frames(8);
			talkTo(Emulator.unit(game, panels[i][1], panels[i][2]));
			if (game.shopChoice >= 0) {
				for (int k = panels[i][3]; k > 0; --k) {
					Emulator.press(Emulator.DOWN);
				}
				Emulator.press(Emulator.FIRE);
			}
			assertEquals(50, game.mode);
			assertEquals(panels[i][4], game.activePanel.mode);
			assertEquals(panels[i][5], Engine.shopId);
			game.pendingMode = 41;
			Emulator.frames(2);
		}
		assertEquals(1, Engine.smithType);
	}
}
