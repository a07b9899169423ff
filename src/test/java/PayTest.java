import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PayTest {
	private MainCanvas canvas;

	@Before
	public void walkIntoTheLastFreeDoor() throws Exception {
		Engine game = Emulator.newGame();
		canvas = Emulator.canvas;
		canvas.saveByteC = 0;
		SmsBilling.lastNumber = null;
		MainCanvas.saveByteB = 0;
		game.enterStage(Engine.LAST_FREE_STAGE, 0);
		Emulator.frames(8);
		Emulator.place(240, 70, 0);
		Emulator.hold(Emulator.UP, 8);
		Emulator.until(60);
		while (canvas.pageIndex < canvas.infoBox.getLineCount() - 1) {
			Emulator.press(Emulator.LEFT_SOFT);
		}
	}

	// Left soft key on the last page: activate.
	private void activate() {
		Emulator.press(Emulator.LEFT_SOFT);
	}

	@After
	public void unpaid() {
		SmsBilling.answerSent(false);
	}

	@Test
	public void anUnpaidTryEndsOnTheRetryTextAndKeepsTheDoorClosed() throws Exception {
		activate();
		for (int i = 0; i < 200 && SmsBilling.lastNumber == null; ++i) {
			Thread.sleep(5);
			Emulator.frames(1);
		}
		Emulator.frames(320);
		assertEquals(canvas.hintText, SmsBilling.lastNumber);
		assertEquals(canvas.codeText, SmsBilling.lastText);
		assertTrue("ended on the retry text", !canvas.sendingFlag && canvas.payState == 0);
		assertEquals(0, canvas.saveByteC);
		assertEquals(Engine.LAST_FREE_STAGE, Engine.stageId);
	}

	@Test
	public void aSentTryActivatesAndOpensTheDoor() throws Exception {
		SmsBilling.answerSent(true);
		activate();
		for (int i = 0; i < 200 && canvas.payState != 1; ++i) {
			Thread.sleep(5);
			Emulator.frames(1);
		}
		assertEquals(1, canvas.payState);
		assertEquals(canvas.hintText, SmsBilling.lastNumber);
		assertEquals(10, new RecordStore("sms").read(1)[1]);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.until(-7);
		Emulator.hold(Emulator.UP, 8);
		Emulator.frames(2);
		assertEquals(26, Engine.stageId);
	}
}
