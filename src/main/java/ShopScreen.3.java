import javax.microedition.lcdui.Graphics;

/**
 * Item and equipment list screen.
 *
 * <p>Shows the items of one category under a titled panel. Selecting an entry
 * opens a small menu to inspect the item, use it or equip it.</p>
 *
 * @see Engine
 * @see GameRules
 */
public class ShopScreen
{
    // =========================================================================
    // Fields
    // =========================================================================

    /** Screen state: 0 = item list, 1 = detail view, 2 = quantity picker,
     *  4 = notice, 10 = menu for usable items, 11 = menu for equippable items. */
    public byte state;

    /** Overlay state: 0 = none, 1 = message box, 2 = panel. */
    public byte busyState;

    /** Input is ignored while this is non-zero. */
    private int offset;
    public int phase;
    private byte savedState;

    /** Owning engine. */
    private Engine game;

    /** Outer rectangle (title bar + body). */
    private int width, height;
    /** Top-left corner of the outer rectangle, in screen coordinates. */
    private int originX, originY, fontHeight;

    /** Pixel padding inside the title bar + body. */
    public int padding;

    /** Geometry of the popup boxes drawn over the list. */
    private int panelX, panelY, panelWidth, panelHeight;

    public int keyCode;
    private String[] labels;
    private int[] labelX;
    /** Reference to the currently inspected inventory item. */
    private Tile pendingItem;
    /** Wrapped text shown in the status box under the list. */
    private TextWrapper cache;
    public int nextAction;
    public int boxWidth;
    public int lockCount;
    public int toggleKey;
    private int quantity;
    private int maxQuantity;
	public int scroll;
	private int itemIndex;
    private byte category;
    private int savedPage;
    private int savedOffset;
    private boolean[] enabled;
    private Tile[] items;
    private Tile[] slots;
    private boolean highlightActive;
    private boolean highlighted;
    private int visibleCount;
    private boolean[] available;
    /** Set when an item of kind 0 is equipped. */
    public static boolean paused;

	/** Keys: 2/8 move the cursor, 4/6 page, 5 selects, 11 goes back. */
	private void handleKey(int key)
	{
		if (scroll != 0 || offset != 0)
			return;
		switch (key)
		{
			case 2:
				if (state == 0)
					MainCanvas.scoreList.moveSelection(2);
				else if (state == 1)
					MainCanvas.nudgeScroll(true);
				else if (state == 10)
				{
					if (MainCanvas.listCursor > 0)
						MainCanvas.listCursor--;
					if (MainCanvas.listCursor == 1 && BoardState.player.statusTurns[2] > 0)
						MainCanvas.listCursor--;
				}
				else if (state > 10)
				{
					if (MainCanvas.listCursor > 0)
						MainCanvas.listCursor--;
				}
				break;

			case 8:
				if (state == 0)
					MainCanvas.scoreList.moveSelection(8);
				else if (state == 1)
					MainCanvas.nudgeScroll(false);
				else if (state == 10)
				{
					if (MainCanvas.listCursor < labels.length - 1)
						MainCanvas.listCursor++;
					if (MainCanvas.listCursor == 1 && BoardState.player.statusTurns[2] > 0)
						MainCanvas.listCursor++;
				}
				else if (state > 10)
				{
					if (MainCanvas.listCursor < labels.length - 1)
						MainCanvas.listCursor++;
				}
				break;

			case 4:
				if (state == 0)
				{
					MainCanvas.scoreList.selected = Math.max(0, MainCanvas.scoreList.selected - MainCanvas.scoreList.itemsPerPage);
					MainCanvas.scoreList.scrollOffset = Math.max(0, MainCanvas.scoreList.scrollOffset - MainCanvas.scoreList.itemsPerPage);
				}
				break;

			case 6:
				if (state == 0)
				{
					MainCanvas.scoreList.selected = Math.min(MainCanvas.scoreList.count - 1, MainCanvas.scoreList.selected + MainCanvas.scoreList.itemsPerPage);
					MainCanvas.scoreList.scrollOffset = Math.min(
							Math.max(0, MainCanvas.scoreList.count - MainCanvas.scoreList.itemsPerPage), MainCanvas.scoreList.scrollOffset
									+ MainCanvas.scoreList.itemsPerPage);
				}
				break;

			case 5:
				if (state == 0)
				{
					if (BoardState.tiles == null)
						break;
					itemIndex = MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId;
					pendingItem = BoardState.tiles[itemIndex];
					switch (pendingItem.kind)
					{
						case 0:
						case 1:
						case 7:
							labels = new String[2];
							labels[0] = DialogueText.itemActionNames[4];
							labels[1] = DialogueText.itemActionNames[1];
							state = 11;
							break;

						case 3:
							labels = new String[3];
							labels[0] = DialogueText.itemActionNames[4];
							labels[1] = DialogueText.itemActionNames[0];
							labels[2] = DialogueText.itemActionNames[1];
							state = 10;
							break;

						default:
							MainCanvas.textBox.setText(GameRules.describeFull(pendingItem));
							MainCanvas.resetScroll();
							savedState = state;
							state = 1;
							break;
					}
					MainCanvas.listCursor = 0;
				}
				else if (state == 10)
				{
					savedState = state;
					switch (MainCanvas.listCursor)
					{
						case 0:
							if (pendingItem != null)
							{
								MainCanvas.textBox.setText(GameRules.describeFull(pendingItem));
								MainCanvas.resetScroll();
							}
							state = 1;
							break;

						case 1:
							if (!GameRules.meetsLevel(pendingItem))
							{
								MainCanvas.resetScroll();
								MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
								state = 4;
							}
							else
							{
								savedPage = MainCanvas.scoreList.selected;
								savedOffset = MainCanvas.scoreList.scrollOffset;
								if (!game.canUseItem(pendingItem))
								{
									if (pendingItem.id == 40)
										Engine.showMessage(DialogueText.messages[14]);
									else
										Engine.showMessage(DialogueText.messages[6]);
									return;
								}
								if (game.useItem(game.party.leader, pendingItem))
								{
									game.onItemUsed(pendingItem);
									if (BoardState.removeTile(pendingItem, 1))
									{
										MainCanvas.scoreList.reset();
										labels = new String[2];
										if (BoardState.tiles != null)
										{
											for (int index = 0; index < BoardState.tiles.length; index++)
											{
												labels[0] = GameRules.describeEffect(BoardState.tiles[index]);
												MainCanvas.scoreList.addItem(index, labels, labelX);
											}
										}
									}
								}
								if (savedPage < MainCanvas.scoreList.count)
								{
									MainCanvas.scoreList.selected = savedPage;
									MainCanvas.scoreList.scrollOffset = savedOffset;
								}
								else
								{
									MainCanvas.scoreList.selected = savedPage - 1;
									MainCanvas.scoreList.scrollOffset = savedOffset - 1;
								}
								game.refreshStatus();
								state = 0;
							}
							break;

						case 2:
							if (!GameRules.meetsLevel(pendingItem))
							{
								MainCanvas.resetScroll();
								MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
								state = 4;
								return;
							}
							if (pendingItem.kind == 0)
							{
								paused = true;
								if (BoardState.pointsD[0] > -1)
									available[BoardState.pointsD[0]] = false;
								available[itemIndex] = true;
								BoardState.pointsD[0] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else if (pendingItem.kind == 1)
							{
								if (BoardState.pointsD[1] > -1)
									available[BoardState.pointsD[1]] = false;
								available[itemIndex] = true;
								BoardState.pointsD[1] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else
							{
								keyCode = 2;
								nextAction = 10;
								savedPage = MainCanvas.scoreList.selected;
								savedOffset = MainCanvas.scoreList.scrollOffset;
								runState();
							}
							break;
					}
				}
				else if (state == 11)
				{
					savedState = state;
					switch (MainCanvas.listCursor)
					{
						case 0:
							if (pendingItem != null)
							{
								MainCanvas.textBox.setText(GameRules.describeFull(pendingItem));
								MainCanvas.resetScroll();
							}
							state = 1;
							break;

						case 1:
							if (!GameRules.meetsLevel(pendingItem))
							{
								MainCanvas.resetScroll();
								MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
								state = 4;
							}
							else if (pendingItem.kind == 0)
							{
								paused = true;
								if (BoardState.pointsD[0] > -1)
									available[BoardState.pointsD[0]] = false;
								available[itemIndex] = true;
								BoardState.pointsD[0] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else if (pendingItem.kind == 1)
							{
								if (BoardState.pointsD[1] > -1)
									available[BoardState.pointsD[1]] = false;
								available[itemIndex] = true;
								BoardState.pointsD[1] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else
							{
								keyCode = 2;
								savedPage = MainCanvas.scoreList.selected;
								savedOffset = MainCanvas.scoreList.scrollOffset;
								nextAction = 10;
								runState();
							}
							break;
					}
				}
				break;

			case 11:
				if (state == 0)
				{
					savedPage = 0;
					phase = 2;
				}
				else if (state == 1)
					state = savedState;
				else if (state == 4)
					state = 0;
				else if (state >= 10)
					state = 0;
				break;

			default:
				break;
		}
	}

    private void init()
	{
		state = 0;
		busyState = 0;
		MainCanvas.textBox.setFont(MainCanvas.smallFont);
		MainCanvas.textBox.setDefaultColor(0);
		cache.setFont(MainCanvas.smallFont);
		cache.setSize(width - (padding << 2) - (MainCanvas.halfRowHeight << 1), MainCanvas.rowHeight << 1);
		cache.setDefaultColor(0);
		game.textScroll.line = 0;
		MainCanvas.scoreList.configure(width - (padding << 2), height - 26 - 20 - MainCanvas.rowHeight * 4 - (padding << 1), MainCanvas.smallFont, width - (padding << 2), MainCanvas.rowHeight, 0,
				1);
		labels = new String[1];
		labelX = new int[1];
		labelX[0] = width - (padding << 3) - 16;
		MainCanvas.scratchInts = new int[3];
		boxWidth = 16 + (padding << 1);
		loadOptions();
		if (items == null)
		{
			busyState = 1;
			MainCanvas.textBox.setSize(114 - (padding << 1), MainCanvas.rowHeight << 1);
			MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
		}
	}

    private void paint(Graphics screen)
	{
		DrawUtils.drawTitledPanel(screen, originX, originY, width, height);
		screen.setFont(MainCanvas.smallFont);
		screen.setColor(16514043);
		screen.drawString(DialogueText.equipmentTypeNames[category], originX + (width >> 1), originY + (26 - MainCanvas.fontHeight >> 1), 17);
		int rowsTop = originY + 26 + 20;
		if (state == 0 && items != null)
		{
			int countY = originY + 26 + (20 - MainCanvas.fontHeight >> 1);
			screen.setColor(16777215);
			screen.drawString((MainCanvas.scoreList.selected + 1) + "/" + MainCanvas.scoreList.count, originX + width - (padding << 1), countY, 24);
			int listY = originY + 26 + 20 + padding;
			screen.setClip(0, 0, 240, 320);
			drawLabeledRow(screen, listY, DialogueText.menuLabels[2], null);
			visibleCount = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);
			int rowBase = listY + MainCanvas.rowHeight;
			for (int row = visibleCount - 1; row >= 0; row--)
			{
				int index = row + MainCanvas.scoreList.scrollOffset;
				if (index == MainCanvas.scoreList.selected)
					highlighted = true;
				else
					highlighted = false;
				screen.setClip(0, 0, 240, 320);
				DrawUtils.drawSplitBox(screen, originX + (padding << 1), rowBase + MainCanvas.rowHeight * row, width - (padding << 2), MainCanvas.rowHeight, boxWidth, 1, highlighted);
				DrawUtils.drawUnitIcon(screen, items[MainCanvas.scoreList.items[index].itemId], originX + (padding) * 3, rowBase + MainCanvas.rowHeight * row
						+ (MainCanvas.rowHeight - 16 >> 1));
				if (enabled[index])
					screen.setColor(0);
				else
					screen.setColor(8487297);
				TextList.drawText(screen, MainCanvas.scoreList.items[index].itemIndices[0], originX + (padding) * 5 + 16, rowBase + MainCanvas.rowHeight * row
						+ MainCanvas.textBaseline, labelX[0], MainCanvas.rowHeight, 0, highlighted);
			}
			screen.setClip(0, 0, 240, 320);
			int statusY = originY + height - MainCanvas.rowHeight * 3;
			screen.setColor(16514043);
			screen.fillRect(originX + (padding << 1), statusY, width - (padding << 2), MainCanvas.rowHeight << 1);
			screen.setColor(4796180);
			screen.drawRect(originX + (padding << 1), statusY, width - (padding << 2) - 1, (MainCanvas.rowHeight << 1) - 1);
			cache.draw(screen, originX + (padding << 1) + MainCanvas.halfRowHeight, statusY, game.textScroll.line);
			if (cache.getLineCount() > 1)
			{
				if (game.textScroll.line > 0)
					DrawUtils.drawTriangleArrow(screen, originX + (padding << 1), statusY + ((MainCanvas.rowHeight << 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight,
							MainCanvas.halfRowHeight, 8, 16776960, 0);
				if (game.textScroll.line < cache.getLineCount() - 1)
					DrawUtils.drawTriangleArrow(screen, originX + width - (padding << 1) - MainCanvas.halfRowHeight,
							statusY + ((MainCanvas.rowHeight << 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
			}
		}
		else if (state == 1 || state == 2)
		{
			int slotsY = rowsTop + padding;
			for (int slot = 1; slot >= 0; slot--)
			{
				if (slot == MainCanvas.listCursor)
					highlighted = true;
				else
					highlighted = false;
				screen.setClip(0, 0, 240, 320);
				DrawUtils.drawSplitBox(screen, originX + (padding << 1), slotsY + MainCanvas.rowHeight * slot, width - (padding << 2), MainCanvas.rowHeight, boxWidth, 1, highlighted);
				if (slots[slot] != null)
				{
					DrawUtils.drawUnitIcon(screen, slots[slot], originX + (padding) * 3, slotsY + MainCanvas.rowHeight * slot + (MainCanvas.rowHeight - 16 >> 1));
					screen.setColor(0);
					TextList.drawText(screen, MainCanvas.scratchInts[slot], originX + boxWidth + (padding) * 3, slotsY + MainCanvas.rowHeight * slot
							+ MainCanvas.textBaseline, labelX[0], MainCanvas.rowHeight, 20, highlighted);
				}
				else
				{
					screen.setClip(0, 0, 240, 320);
					screen.setColor(0);
					screen.fillRect(originX + (padding) * 3, slotsY + MainCanvas.rowHeight * slot + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
				}
			}
			int labelY = slotsY + ((MainCanvas.rowHeight << 1) + padding);
			screen.setClip(0, 0, 240, 320);
			drawLabeledRow(screen, labelY, DialogueText.menuLabels[2], DialogueText.menuLabels[3]);
			screen.setClip(0, 0, 240, 320);
			int rowBase = labelY + MainCanvas.rowHeight;
			visibleCount = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);
			int priceX = width - (padding) * 9 - 16 - MainCanvas.smallFont.stringWidth("88");
			for (int row = visibleCount - 1; row >= 0; row--)
			{
				int index = row + MainCanvas.scoreList.scrollOffset;
				if (highlightActive && index == MainCanvas.scoreList.selected)
					highlighted = true;
				else
					highlighted = false;
				DrawUtils.drawSplitBox(screen, originX + (padding << 1), rowBase + MainCanvas.rowHeight * row, width - (padding << 2), MainCanvas.rowHeight, boxWidth, 1, highlighted);
				DrawUtils.drawUnitIcon(screen, BoardState.tiles[MainCanvas.scoreList.items[index].itemId], originX + (padding) * 3, rowBase + MainCanvas.rowHeight * row
						+ (MainCanvas.rowHeight - 16 >> 1));
				screen.setColor(0);
				TextList.drawText(screen, MainCanvas.scoreList.items[index].itemIndices[0], originX + (padding) * 3 + boxWidth, rowBase + MainCanvas.rowHeight * row
						+ MainCanvas.textBaseline, priceX, MainCanvas.rowHeight, 20, highlighted);
				screen.setClip(0, 0, 240, 320);
				screen.drawString(BoardState.tiles[MainCanvas.scoreList.items[index].itemId].count + "", originX + width - (padding) * 3, rowBase + MainCanvas.rowHeight * row
						+ MainCanvas.textBaseline, 24);
			}
			int arrowY = rowBase - MainCanvas.rowHeight + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1);
			screen.setClip(0, 0, 240, 320);
			if (MainCanvas.scoreList.scrollOffset > 0)
				DrawUtils.drawTriangleArrow(screen, originX + (width >> 1) - MainCanvas.halfRowHeight - (padding), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1,
						16776960, 0);
			else
				DrawUtils.drawTriangleArrow(screen, originX + (width >> 1) - MainCanvas.halfRowHeight - (padding), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1,
						0);
			if (MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count)
				DrawUtils.drawTriangleArrow(screen, originX + (width >> 1) + (padding), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
			else
				DrawUtils.drawTriangleArrow(screen, originX + (width >> 1) + (padding), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
		}
		if (state == 2)
		{
			panelWidth = 114;
			panelHeight = (MainCanvas.rowHeight << 1) + 20;
			panelX = originX + (width - panelWidth >> 1);
			panelY = originY + (height - panelHeight >> 1);
			screen.setClip(0, 0, 240, 320);
			DrawUtils.drawTabBackground(screen, panelX, panelY, panelHeight);
			screen.setColor(16777215);
			screen.drawString(DialogueText.menuLabels[3], panelX + (padding), panelY + MainCanvas.textBaseline, 20);
			if (quantity > 1)
				DrawUtils.drawTriangleArrow(screen, panelX + (padding << 1), panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight,
						MainCanvas.halfRowHeight, 8, 16776960, 0);
			else
				DrawUtils.drawTriangleArrow(screen, panelX + (padding << 1), panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight,
						MainCanvas.halfRowHeight, 8, 1, 0);
			if (quantity < maxQuantity)
				DrawUtils.drawTriangleArrow(screen, panelX + panelWidth - (padding << 1) - MainCanvas.halfRowHeight, panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1),
						MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
			else
				DrawUtils.drawTriangleArrow(screen, panelX + panelWidth - (padding << 1) - MainCanvas.halfRowHeight, panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1),
						MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 1, 0);
			screen.setColor(0);
			screen.drawString(quantity + "", panelX + (panelWidth >> 1), panelY + 20 + MainCanvas.textBaseline, 17);
		}
		if (busyState == 1)
		{
			panelWidth = 114;
			panelHeight = MainCanvas.rowHeight * 3 + 20;
			panelX = originX + (width - panelWidth >> 1);
			panelY = originY + (height - panelHeight >> 1);
			screen.setClip(0, 0, 240, 320);
			DrawUtils.drawTabBackground(screen, panelX, panelY, panelHeight);
			screen.setColor(0);
			MainCanvas.textBox.draw(screen, panelX + (padding), panelY + 20, 20, 0, true);
		}
		else if (busyState == 2)
			drawPanel(screen);
		if (state == 0)
			MainCanvas.drawSoftKeys(screen, (byte) 5);
		else if (state == 1)
		{
			if (slots[0] != null && slots[1] != null)
				MainCanvas.drawSoftKeys(screen, (byte) 1);
			else
				MainCanvas.drawSoftKeys(screen, (byte) 6);
		}
		else if (state == 2)
			MainCanvas.drawSoftKeys(screen, (byte) 1);
		else
			MainCanvas.drawSoftKeys(screen, (byte) 6);
		MainCanvas.drawSoftKeys(screen, (byte) 2);
	}
}
