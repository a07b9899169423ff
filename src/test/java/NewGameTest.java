import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void newGameWalksAndStopsAtWalls() throws Exception {
		Engine game = Emulator.newGame();
		assertEquals(-7, MainCanvas.currentState);
		assertEquals(Engine.FIRST_STAGE, Engine.stageId);
		Actor player = BoardState.player;
		assertEquals(240, player.posX);
		assertEquals(400, player.posY);
		int cameraY = game.levelMap.camera.cameraY;
		Emulator.hold(Emulator.UP, 25);
		assertTrue("moved up", player.posY < 400);
		assertTrue("camera follows", game.levelMap.camera.cameraY < cameraY);
		Emulator.hold(Emulator.LEFT, 60);
		assertEquals("stopped at the right side of the wall block (x 96-192)", 200, player.posX);
	}
}
