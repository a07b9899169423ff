import javax.microedition.lcdui.Graphics;

public class Engine {
	public static byte stageId;
	public static short PLAYER_ENTRY_ID;
	public static final short PLAYER_TYPE = 0;
	public static byte modeFlags;
	public static int stage;
	public static boolean looping;
	public static int stockCount;
	public static boolean confirmPending;
	public static boolean forceAction;
	public static int restCount;
	public static boolean saveRequested;
	public static boolean keyLatched;
	public static boolean tutorialMode;
	public static int tutorialStep;
	public static int shopId;
	public static int shopType;
	public static boolean ownerFlag;
	public static int phase;

	public int keyStates[] = new int[4];
	public int heldKey;
	public int mode;
	public int pendingMode;
	public int returnState;
	public ShopScreen activePanel;
	public MainCanvas canvas;
	public LevelMap levelMap;

	public Engine(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public void release() {}
	public void reloadResources() {}
	public void prepareScene() {}
	public void update() {}
	public void draw(Graphics g) {}
	public void onKeyPressed(int key) {}
	public void onKeyReleased(int key) {}
	public void drawBackground(Graphics g) {}
	public void drawOverlay(Graphics g) {}
	public static void showMessage(String text) {}
	public static void saveSlot(int record) {}
	public static void loadSlot(int record) {}
	public boolean canUseItem(Tile item) { return false; }
	public boolean useItem(Actor target, Tile item) { return false; }
	public void onItemUsed(Tile item) {}
	public void refreshInventory() {}
	public void recordItem(Tile item, byte category) {}
	public void completeMission(int quest) {}
	public void claimReward(int quest, int choice) {}
	public void abandonMission(int quest) {}
	public void execute(NodeSpec node, int target, int arg) {}
	public int resolveTarget(NodeSpec node, int a, int b) { return -1; }
	public boolean isBlocked(int value, int x) { return false; }
}
