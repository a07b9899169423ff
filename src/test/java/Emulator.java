import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Runs the MIDlet Main in MicroEmulator's headless launcher and plays MainCanvas one frame at a
 * time: its own thread is stopped, each frame is one MainCanvas.paint on a 240x320 image.
 */
public class Emulator {
	public static final int FIRE = 53, UP = 50, LEFT = 52, RIGHT = 54, DOWN = 56, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static final byte SAVED_VOLUME = 4;

	static MainCanvas canvas;
	static Vector states = new Vector();
	static byte volumeAtStart;
	private static Graphics screen;

	// Starts the game once, with a volume stored by an earlier run, and plays it to the main menu.
	static synchronized MainCanvas boot() throws Exception {
		if (canvas != null) {
			return canvas;
		}
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "240", "320", "Main"});
		MainCanvas started = null;
		while (started == null) {
			Thread.sleep(10);
			started = (MainCanvas) Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		started.running = false;
		java.lang.reflect.Field gameThread = Main.class.getDeclaredField("gameThread");
		gameThread.setAccessible(true);
		((Thread) gameThread.get(org.microemu.MIDletBridge.getCurrentMIDlet())).join();
		started.serviceRepaints(); // the emulator's own first paint, still pending, ends before the frames start
		canvas = started;
		screen = Image.createImage(240, 320).getGraphics();
		new RecordStore("MonkeyKing2").write(1, new byte[] {SAVED_VOLUME, 1});
		until(-3);
		press(FIRE);
		until(3);
		volumeAtStart = MainCanvas.volumeLevel;
		press(RIGHT_SOFT);
		until(-5);
		toMenu();
		return canvas;
	}

	static void frames(int count) {
		while (count-- > 0) {
			canvas.paint(screen);
			if (states.isEmpty() || ((Integer) states.lastElement()).intValue() != MainCanvas.currentState) {
				states.addElement(new Integer(MainCanvas.currentState));
			}
		}
	}

	static void until(int state) {
		for (int i = 0; i < 3000 && MainCanvas.currentState != state; ++i) {
			frames(1);
		}
		Assert.assertEquals("state", state, MainCanvas.currentState);
	}

	static void press(int key) {
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
		frames(1);
	}

	static void hold(int key, int count) {
		canvas.keyPressed(key);
		frames(count);
		canvas.keyReleased(key);
		frames(1);
	}

	// Back to the main menu, leaving a game through its own way to the title.
	static void toMenu() {
		if (MainCanvas.currentState == -7) {
			MainCanvas.gameSession.pendingMode = 44;
			until(-5);
		}
		for (int i = 0; i < 200 && MainCanvas.currentState != -6; ++i) {
			press(FIRE);
		}
		until(-6);
		while (canvas.menuMode < 2) {
			press(UP);
		}
	}

	// Picks a main-menu entry by its case: 0 load, 1 new game, 2 help, 3 settings, 4 about, 5 exit.
	static void choose(int entry) {
		toMenu();
		for (int i = 0; i < 6; ++i) {
			press(UP);
		}
		for (int i = entry - canvas.hiddenMenuItems; i > 0; --i) {
			press(DOWN);
		}
		press(FIRE);
	}

	// A new game from the main menu, past its opening dialogue.
	static Engine newGame() throws Exception {
		boot();
		choose(1);
		until(-7);
		frames(10);
		for (int i = 0; i < 40 && UnitTable.units[2].state != 4; ++i) {
			press(FIRE);
		}
		frames(10);
		return MainCanvas.gameSession;
	}

	// The index of the first unit of this type (and variant, unless -1) in the stage.
	static int unit(Engine game, int type, int variant) {
		for (int i = 0; i < game.levelMap.count; ++i) {
			if (game.levelMap.units[i].typeId == type && (variant == -1 || game.levelMap.units[i].variant == variant)) {
				return i;
			}
		}
		throw new AssertionError("no unit " + type);
	}

	// Puts the player at (x, y) facing the given way (0 up, 1 right, 2 down, 3 left).
	static void place(int x, int y, int facing) {
		BoardState.player.posX = BoardState.player.lastX = x;
		BoardState.player.posY = BoardState.player.lastY = y;
		BoardState.player.orientation = (byte) facing;
	}
}
