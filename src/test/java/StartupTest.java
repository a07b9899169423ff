import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {

	@Test
	public void startsThroughLogoPromptLoadingStoryAndTitleToTheMenu() throws Exception {
		Emulator.boot();
		int order[] = {-2, -3, -4, 3, 8, -5, -6};
		int at = 0;
		for (int i = 0; i < Emulator.states.size() && at < order.length; ++i) {
			if (((Integer) Emulator.states.elementAt(i)).intValue() == order[at]) {
				at++;
			}
		}
		assertEquals("states passed in order", order.length, at);
		assertEquals("volume read from the store", Emulator.SAVED_VOLUME, Emulator.volumeAtStart);
		assertTrue(MainCanvas.gameSession != null);
	}

	@Test
	public void settingsWriteTheVolumeToTheStore() throws Exception {
		Emulator.boot();
		Emulator.choose(3);
		Emulator.until(2);
		byte volume = MainCanvas.volumeLevel;
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		Emulator.until(-6);
		assertEquals(volume + 1, new RecordStore("MonkeyKing2").read(1)[0]);
	}

	@Test
	public void helpAndAboutOpenAndGoBack() throws Exception {
		Emulator.boot();
		Emulator.choose(2);
		Emulator.until(1);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.until(-6);
		Emulator.choose(4);
		Emulator.until(4);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.until(-6);
	}

	@Test
	public void exitAsksFirst() throws Exception {
		Emulator.boot();
		Emulator.toMenu();
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.until(-8);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.until(-6);
	}
}
