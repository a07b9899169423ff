import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	private Engine game;

	@Before
	public void start() throws Exception {
		game = Emulator.newGame();
	}

	private static int indexOf(Tile tile) {
		for (int i = BoardState.tiles.length - 1; i >= 0; --i) {
			if (Tile.compareTiles(BoardState.tiles[i], tile) == 0) {
				return i;
			}
		}
		return -1;
	}

	private static int count(Tile tile) {
		int i = indexOf(tile);
		return i < 0 ? 0 : BoardState.tiles[i].count;
	}

	// The left soft key opens the menu; its entries slide in before they take keys.
	private void openMenu() {
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(50, game.mode);
		for (int i = 0; i < 60 && game.activePanel.scrollMode != 1; ++i) {
			Emulator.frames(1);
		}
		assertEquals(1, game.activePanel.scrollMode);
	}

	// From the top of the menu: 1 equipment, 3 items. Waits for the page to slide in.
	private void enter(int entry) {
		for (int i = 0; i < entry; ++i) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
		for (int i = 0; i < 30 && game.activePanel.offset != 0; ++i) {
			Emulator.frames(1);
		}
		assertEquals(0, game.activePanel.offset);
	}

	// The first menu of a new game takes only fire, which ends the tutorial and closes it.
	private void endTutorial() {
		assertTrue(Engine.tutorialMode);
		openMenu();
		Emulator.press(Emulator.DOWN);
		assertTrue(Engine.tutorialMode);
		assertEquals(50, game.mode);
		assertEquals(0, game.activePanel.mode);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(2);
		assertFalse(Engine.tutorialMode);
		assertEquals(0, Engine.tutorialStep);
		assertEquals(41, game.mode);
	}

	// A shop panel, opened by Engine.openPanel.
	private void openPanel(int action) {
		try {
			java.lang.reflect.Method open = Engine.class.getDeclaredMethod("openPanel", new Class[] {int.class});
			open.setAccessible(true);
			open.invoke(game, new Object[] {new Integer(action)});
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		Emulator.frames(2);
	}

	// Moves the list's cursor down to the entry for this id.
	private void select(int id) {
		for (int i = 0; i < 30 && MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId != id; ++i) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(id, MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId);
	}

	// In the item page: fire on the item, down to "use", fire.
	private void useFromItemPage(Tile item) {
		select(indexOf(item));
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
	}

	// Quests 60 on, as many as asked, accepted and on the quest page's list.
	private static void acceptQuests(int count) {
		for (int i = 0; i < count; ++i) {
			BoardState.acceptedQuests[i] = 60 + i;
			UnitTable.units[60 + i].state = 2;
		}
		BoardState.questCount = count;
	}

	// Takes every item but the skills out of the bag.
	private static void emptyBag() {
		for (int i = BoardState.tiles.length - 1; i >= 0; --i) {
			if (BoardState.tiles[i].kind != 9) {
				BoardState.removeTile(BoardState.tiles[i], BoardState.tiles[i].count);
			}
		}
	}

	// The open page's marks by board or bag index.
	private boolean[] marks() throws Exception {
		java.lang.reflect.Field field = ShopScreen.class.getDeclaredField("marks");
		field.setAccessible(true);
		return (boolean[]) field.get(game.activePanel);
	}

	@Test
	public void theTutorialMenuTakesOnlyFireThenTheMenuOpensForReal() {
		endTutorial();
		openMenu();
		enter(3);
		assertEquals(2, game.activePanel.mode);
	}

	@Test
	public void aLifePotionHealsItsGradesAmountButNotWhileItCoolsDownNorAtFullHealth() {
		endTutorial();
		Tile potion = new Tile((short) 8, (byte) -10, (byte) -20, (byte) 0, 2);
		BoardState.addTile(potion);
		int max = BoardState.maxHp[0];
		BoardState.hp[0] = 1;
		openMenu();
		enter(3);
		useFromItemPage(potion);
		assertEquals(Math.min(max, 101), BoardState.hp[0]);
		assertEquals(BoardState.hp[0], BoardState.player.hp);
		assertEquals(1, count(potion));

		BoardState.hp[0] = BoardState.player.hp = 1;
		useFromItemPage(potion);
		assertEquals(1, BoardState.hp[0]);
		Emulator.frames(GameRules.getCooldown(potion) * 16 / 10);
		BoardState.hp[0] = BoardState.player.hp = max;
		useFromItemPage(potion);
		assertEquals(2, game.activePanel.mode);
		assertEquals(max, BoardState.hp[0]);
		assertEquals(1, count(potion));

		int amounts[] = {100, 200, 500, 999};
		for (byte grade = 0; grade < 4; ++grade) {
			Tile dose = new Tile((short) 8, (byte) -10, (byte) -20, grade, 1);
			BoardState.maxHp[0] = 2000;
			BoardState.hp[0] = 1;
			assertTrue(game.useItem(BoardState.player, dose));
			assertEquals(1 + amounts[grade], BoardState.hp[0]);
			Emulator.frames(GameRules.getCooldown(dose) * 16 / 10);
		}
	}

	@Test
	public void usingUpTheLastRowOfAShortItemListKeepsTheListOnItsFirstPage() {
		endTutorial();
		// a bag of two single potions and no gear
		emptyBag();
		BoardState.addTile(new Tile((short) 8, (byte) -10, (byte) -20, (byte) 0, 1));
		BoardState.addTile(new Tile((short) 8, (byte) -10, (byte) -20, (byte) 3, 1));
		BoardState.hp[0] = BoardState.player.hp = 1;
		openMenu();
		enter(3);
		assertEquals(2, MainCanvas.menuList.count);
		useFromItemPage(BoardState.tiles[MainCanvas.menuList.items[1].itemId]);
		Emulator.frames(2);
		assertEquals(1, MainCanvas.menuList.count);
		assertEquals(0, MainCanvas.menuList.selected);
		assertEquals(0, MainCanvas.menuList.scrollOffset);
	}

	@Test
	public void usingUpAnItemOnAScrolledItemPageLeavesNoRowPastItsEnd() {
		endTutorial();
		emptyBag();
		for (byte grade = 0; grade < 4; ++grade) {
			BoardState.addTile(new Tile((short) 8, (byte) -10, (byte) -20, grade, 1));
		}
		for (short id = 11; id < 20; ++id) {
			BoardState.addTile(new Tile(id, (byte) -10, (byte) -20, (byte) 0, 1));
		}
		BoardState.hp[0] = BoardState.player.hp = 1;
		openMenu();
		enter(3);
		int count = MainCanvas.menuList.count;
		for (int i = 1; i < count; ++i) {
			Emulator.press(Emulator.DOWN);
		}
		// up to the page's second row, which leaves the page where it is
		while (MainCanvas.menuList.selected > count - MainCanvas.menuList.itemsPerPage + 1) {
			Emulator.press(Emulator.UP);
		}
		assertEquals(count - MainCanvas.menuList.itemsPerPage, MainCanvas.menuList.scrollOffset);
		useFromItemPage(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]);
		Emulator.frames(2);
		assertEquals(count - 1, MainCanvas.menuList.count);
		assertTrue(MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage <= MainCanvas.menuList.count);
	}

	@Test
	public void theQuestPageOpensTheQuestOfTheChosenRowAndMarksItAsItsOwn() throws Exception {
		// a board entry below 50, which the page does not list, before an accepted quest whose items are there
		BoardState.acceptedQuests[0] = 30;
		BoardState.acceptedQuests[1] = 68;
		BoardState.questCount = 2;
		UnitTable.units[68].state = 2;
		BoardState.addTile(new Tile((short) 3, (byte) 1, (byte) 0, (byte) -10, 5));
		openPanel(6);
		assertEquals(1, MainCanvas.menuList.count);
		assertTrue(marks()[MainCanvas.menuList.items[0].itemId]);
		Emulator.press(Emulator.FIRE);
		assertEquals(68, BoardState.selectedQuest);
	}

	@Test
	public void abandoningAQuestOnAScrolledQuestPageLeavesNoRowPastItsEnd() {
		acceptQuests(10);
		openPanel(6);
		for (int i = 0; i < 9; ++i) {
			Emulator.press(Emulator.DOWN);
		}
		for (int i = 0; i < 3; ++i) {
			Emulator.press(Emulator.UP);
		}
		assertEquals(3, MainCanvas.menuList.scrollOffset);
		// fire opens the quest; fire, up and fire abandon it
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(2);
		assertEquals(9, MainCanvas.menuList.count);
		assertEquals(MainCanvas.menuList.count - MainCanvas.menuList.itemsPerPage, MainCanvas.menuList.scrollOffset);
	}

	@Test
	public void theSettingsPageOpensOnItsFirstRowAfterTheQuestPageIsLeft() {
		acceptQuests(5);
		openPanel(6);
		for (int i = 0; i < 4; ++i) {
			Emulator.press(Emulator.DOWN);
		}
		// the fifth quest opened, back to the list, and the page left
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.frames(2);
		assertEquals(4, MainCanvas.menuList.selected);
		Emulator.press(Emulator.RIGHT_SOFT);
		openPanel(3);
		assertEquals(0, MainCanvas.menuList.selected);
	}

	@Test
	public void fireOnAnEmptyItemPageDoesNothing() {
		endTutorial();
		emptyBag();
		openMenu();
		enter(3);
		assertEquals(0, MainCanvas.menuList.count);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(2);
		assertEquals(2, game.activePanel.mode);
	}

	@Test
	public void choosingToSetAGemWithNoGemsShowsAnEmptyListThatFireLeavesAlone() {
		endTutorial();
		emptyBag();
		openMenu();
		enter(7);
		// fire on a socket, fire on "set"
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals(2, game.activePanel.state);
		assertEquals(0, MainCanvas.menuList.count);
		Emulator.press(Emulator.FIRE);
		Emulator.frames(2);
		assertEquals(2, game.activePanel.state);
	}

	@Test
	public void usingUpAnItemKeepsTheMarksOnTheItemsInHand() throws Exception {
		endTutorial();
		Tile potion = new Tile((short) 8, (byte) -10, (byte) -20, (byte) 0, 1);
		BoardState.addTile(potion);
		BoardState.hp[0] = BoardState.player.hp = 1;
		openMenu();
		enter(3);
		useFromItemPage(potion);
		Emulator.frames(2);
		assertEquals(0, count(potion));
		boolean marks[] = marks();
		for (int i = 0; i < BoardState.tiles.length; ++i) {
			assertEquals(i == BoardState.equipSlots[0] || i == BoardState.equipSlots[1], marks[i]);
		}
	}

	@Test(timeout = 10000)
	public void aNameWiderThanItsColumnIsCutEvenWhenNothingFits() {
		TextList list = new TextList();
		list.configure(0, 10, MainCanvas.smallFont, 10, MainCanvas.rowHeight, 0, 1);
		list.addText(DialogueText.itemNames[19], 1);
	}

	@Test
	public void aTalismanAndAGemBonusAreDescribedByTheirOwnLines() {
		assertEquals(TextWrapper.formatText(DialogueText.descriptions[76], new String[] {"1"}),
				GameRules.describeFull(new Tile((short) 20, (byte) -10, (byte) -20, (byte) 0, 1)));
		BoardState.attackBonus = 1;
		assertEquals(DialogueText.infoTexts[20] + "%n%", GameRules.describeUnlocks(new byte[] {-1, -1}));
		// a gem grows to level 5, as its skill does
		Tile gem = new Tile((short) 99, (byte) 5, (byte) 15, (byte) 0, 1);
		BoardState.gemLevels[0] = 4;
		BoardState.gemExp[0] = 80;
		assertEquals(400, GameRules.proficiencyToNextLevel(gem));
		GameRules.addProgress(99, 400);
		assertEquals(-1, GameRules.proficiencyToNextLevel(gem));
	}

	@Test
	public void aLineWithAColourChangeIsDrawnWholeAndInPlaceLeftCentredOrRight() {
		final java.util.Vector drawn = new java.util.Vector();
		Graphics g = new Graphics() {
			public void setFont(Font font) {
			}

			public void setColor(int color) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				drawn.addElement(text);
				drawn.addElement(new Integer(x));
			}
		};
		Font font = MainCanvas.smallFont;
		TextWrapper box = new TextWrapper();
		box.setFont(font);
		box.setSize(200, 100);
		box.setText("abc%c1%d");
		int anchors[] = {20, 17, 24};
		int lefts[] = {12, 120 - (font.stringWidth("abcd") >> 1), 208 - font.stringWidth("abcd")};
		for (int i = 0; i < anchors.length; ++i) {
			drawn.removeAllElements();
			box.draw(g, 10, 0, anchors[i], 0, true);
			assertEquals(4, drawn.size());
			assertEquals("abc", drawn.elementAt(0));
			assertEquals("d", drawn.elementAt(2));
			assertEquals(lefts[i], ((Integer) drawn.elementAt(1)).intValue());
			assertEquals(lefts[i] + font.stringWidth("abc"), ((Integer) drawn.elementAt(3)).intValue());
		}
	}

	@Test
	public void anItemInAQuickSlotIsUsedByTheSlotsKey() {
		endTutorial();
		Tile potion = new Tile((short) 8, (byte) -10, (byte) -20, (byte) 0, 2);
		BoardState.addTile(potion);
		BoardState.equipSlots[2] = (short) indexOf(potion);
		BoardState.hp[0] = BoardState.player.hp = 1;
		Emulator.press('1');
		assertEquals(Math.min(BoardState.maxHp[0], 101), BoardState.player.hp);
		assertEquals(1, count(potion));
	}

	@Test
	public void aTimedItemSpeedsTheWalkUntilItRunsOut() {
		endTutorial();
		Actor player = BoardState.player;
		int walked[] = new int[3];
		for (int i = 0; i < 3; ++i) {
			if (i == 1) {
				assertTrue(game.useItem(player, new Tile((short) 13, (byte) -10, (byte) -20, (byte) 0, 1)));
			} else if (i == 2) {
				Emulator.frames(GameRules.getEffectAmount((byte) 6, (byte) 0) * 16 / 10);
				assertEquals(0, player.effectTimers[6]);
			}
			Emulator.place(100, 300, 1);
			Emulator.hold(Emulator.RIGHT, 5);
			walked[i] = player.posX - 100;
		}
		assertTrue(walked[1] > walked[0]);
		assertEquals(walked[0], walked[2]);
	}

	@Test
	public void equippingAnEnchantedArmorRaisesTheAttack() {
		endTutorial();
		Tile armor = new Tile((short) 45, (byte) 5, (byte) 9, (byte) 0, 1);
		BoardState.addTile(armor);
		short strength = BoardState.strength;
		int attack = BoardState.player.attack;
		openMenu();
		enter(1);
		assertEquals(9, game.activePanel.mode);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// the list holds the armors (kind 1) in the inventory's order
		for (int i = indexOf(armor) - 1; i >= 0; --i) {
			if (BoardState.tiles[i].kind == 1) {
				Emulator.press(Emulator.DOWN);
			}
		}
		Emulator.press(Emulator.FIRE);
		assertEquals(indexOf(armor), BoardState.equipSlots[1]);
		assertEquals(strength + 3, BoardState.strength);
		assertEquals(attack + 6, BoardState.player.attack);
	}

	@Test
	public void theSmithEnchantsAWeaponWithAStone() {
		Tile weapon = new Tile((short) 42, (byte) 5, (byte) 15, (byte) 0, 1);
		Tile stone = new Tile((short) 4, (byte) 2, (byte) 0, (byte) -10, 1);
		BoardState.addTile(stone);
		Engine.smithType = 1;
		openPanel(11);
		Emulator.press(Emulator.FIRE);
		assertEquals(4, game.activePanel.mode);
		// recipe 124 (weapon + enchanting stone); fire twice per slot puts its one candidate in
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// the left soft key checks the pair and asks the quantity, fire crafts one
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.press(Emulator.FIRE);
		assertEquals(0, count(weapon));
		assertEquals(0, count(stone));
		assertEquals(1, count(new Tile((short) 42, (byte) 5, (byte) 9, (byte) 0, 1)));
	}

	@Test
	public void aPurchasePaysItsCostAndAddsTheItemsButNotWithoutTheMoney() {
		Engine.shopId = 0;
		Tile sword = GameRules.shopStock[0][1];
		int items = BoardState.tiles.length;
		BoardState.money = GameRules.getCost(sword) - 1;
		openPanel(5);
		select(1);
		Emulator.press(Emulator.FIRE);
		assertEquals(GameRules.getCost(sword) - 1, BoardState.money);
		assertEquals(items, BoardState.tiles.length);
		Emulator.press(Emulator.RIGHT_SOFT);

		BoardState.money = 2 * GameRules.getCost(sword) + 50;
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		assertEquals(50, BoardState.money);
		assertEquals(2, count(sword));
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.frames(2);
		assertEquals(41, game.mode);
	}

	@Test
	public void aShopOpenedAfterAMenuPageWasLeftDrawsItsHeaderOnTheScreen() {
		endTutorial();
		openMenu();
		enter(3);
		// the page slides out, the menu closes, and a shop opens where the page stood
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.frames(30);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.frames(30);
		assertEquals(41, game.mode);
		Engine.shopId = 0;
		openPanel(5);
		final int[] labelX = {-1};
		game.activePanel.paint(new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				if (text == DialogueText.menuLabels[2]) {
					labelX[0] = x;
				}
			}
		});
		assertTrue(labelX[0] >= 0 && labelX[0] < 240);
	}

	@Test
	public void aSalePaysHalfTheCostAndTakesTheItems() {
		Tile potion = new Tile((short) 8, (byte) -10, (byte) -20, (byte) 0, 3);
		BoardState.addTile(potion);
		BoardState.money = 0;
		openPanel(12);
		select(indexOf(potion));
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.FIRE);
		assertEquals(2 * (GameRules.getCost(potion) >> 1), BoardState.money);
		assertEquals(1, count(potion));
	}
}
