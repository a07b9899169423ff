import javax.microedition.lcdui.Graphics;

/**
 * Shop and crafting screen.
 */
public class ShopScreen {
	private int itemCount = DialogueText.attributeCategoryNames.length;
	/** Owning game controller. */
	private Engine game;
	private int fontHeight;
	/** Text box for item descriptions. */
	private TextWrapper cache;
	/** Panel width in pixels. */
	private int width;
	private int height;
	private int originX;
	private int originY;
	public int padding;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	/** Availability flags per list entry. */
	private boolean[] enabled;
	public int mode;
	/** Action started by {@link #runState()}. */
	public int nextAction;
	/** Item quantity being crafted. */
	private int quantity;
	/** Sub-screen: 0=list, 1=ingredient selection, 2=quantity, 3=no result. */
	public byte state;
	/** Overlay state: 0=none, 1=text box, 2=scrollable description. */
	public byte busyState;
	/** Scratch label text array for list rows. */
	private String[] labels;
	/** Column widths for list rows. */
	private int[] labelX;
	private Tile pendingItem;
	/** Recipe index of the selected list entry. */
	private int itemIndex;
	/** Item category picked from the menu. */
	private byte category;
	public byte level;
	/** Craftable items, parallel to {@link #visibleIndices}. */
	private Tile[] items;
	/** Inventory items offered for the current ingredient slot. */
	private Tile[] candidateItems;
	/** The two chosen ingredients. */
	private Tile[] slots;
	/** Recipe index per list entry. */
	private int[] visibleIndices;
	/** Inventory indices, parallel to {@link #candidateItems}. */
	private int[] candidateIndices;
	/** True while picking from the candidate list. */
	private boolean highlightActive;
	private int savedPage;
	private int savedOffset;
	private int savedIndex;
	private int focusRow;
	/** Whether the selected row is drawn highlighted. */
	private boolean highlighted;
	/** Visible row count in the item list. */
	private int visibleCount;
	/** True for list entries that can be equipped. */
	private boolean[] available;
	/** Maximum craftable quantity. */
	private int maxQuantity;
	/** Item produced by the current combination. */
	private Tile cursorItem;
	public static boolean sharedFlag;
	public int scroll;
	/** Set to 2 when leaving the list. */
	public int phase;
	/** Horizontal slide offset; input is ignored while it is non-zero. */
	public int offset;

	/**
	 * Handles a key press in the crafting screen.
	 * @param key key to handle
	 */
	private void handleKey(int key) {
		switch (key) {
		case 2:
			if (busyState > 0) {
				if (busyState == 2) {
					MainCanvas.nudgeScroll(true);
				}
				return;
			}
			if (state == 0) {
				// Previous recipe
				MainCanvas.scoreList.moveSelection(key);
				itemIndex = visibleIndices[MainCanvas.scoreList.selected];
				cache.setText(buildDescription(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1], items[MainCanvas.scoreList.selected]));
				game.screenState.scrollLine = 0;
			} else if (state == 1) {
				if (highlightActive) {
					MainCanvas.scoreList.moveSelection(key);
				} else if (MainCanvas.listCursor == 1) {
					MainCanvas.listCursor = 0;
					refreshCandidates();
				}
			} else if (state == 2) {
				// Increase quantity
				if (quantity < maxQuantity) {
					quantity = Math.min(quantity + 10,maxQuantity);
				}
			}
			break;
		case 4:
			if (busyState > 0) {
				return;
			}
			if (state == 0) {
				// Scroll the description up
				if (game.screenState.scrollLine > 0) {
					game.screenState.scrollLine--;
				}
			} else if (state == 2) {
				// Decrease quantity
				if (quantity > 1) {
					quantity--;
				}
			}
			break;
		case 5:
			if (busyState > 0) {
				return;
			}
			if (state == 0) {
				if (!enabled[MainCanvas.scoreList.selected]) {
					busyState = 1;
					MainCanvas.textBox.releaseBuffers();
					MainCanvas.textBox.setSize(114 - (padding << 1), (MainCanvas.rowHeight << 2));
					MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
					MainCanvas.resetScroll();
					return;
				}
				savedPage = MainCanvas.scoreList.selected;
				savedOffset = MainCanvas.scoreList.scrollOffset;
				slots[0] = null;
				slots[1] = null;
				highlightActive = false;
				MainCanvas.listCursor = 0;

				refreshCandidates();
				state = 1;
			} else if (state == 1) {
				if (highlightActive) {
					// Put the chosen inventory item into the current slot
					highlightActive = false;
					slots[MainCanvas.listCursor] = BoardState.tiles[candidateIndices[MainCanvas.scoreList.selected]];
					refreshCandidates();
				} else {
					if (candidateIndices != null) {
						highlightActive = true;
					}
				}
			} else if (state == 2) {
				// Confirm crafting quantity
				String msg = new StringBuffer().append(DialogueText.messages[0]).append(GameRules.describeEffect(cursorItem)).toString();
				Engine.showMessage(msg);
				game.recordItem(cursorItem, category);
				cursorItem.count = (byte) quantity;
				BoardState.removeTile(slots[0], (GameData.recipes[itemIndex][0].count * quantity));
				BoardState.removeTile(slots[1], (GameData.recipes[itemIndex][1].count * quantity));
				BoardState.addTile(cursorItem);
				cursorItem = null;
				game.refreshInventory();

				// Return to the recipe list
				state = 0;
				game.screenState.scrollLine = 0;
				MainCanvas.listCursor = 0;
				MainCanvas.scoreList.setPosition(width, height - 6 * MainCanvas.rowHeight);
				MainCanvas.scoreList.reset();
				pendingItem = null;

				// Reload item list
				loadOptions();
				MainCanvas.scoreList.selected = savedPage;
				MainCanvas.scoreList.scrollOffset = savedOffset;
				itemIndex = visibleIndices[MainCanvas.scoreList.selected];
				cache.setText(buildDescription(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1], items[MainCanvas.scoreList.selected]));
			}
			break;
		case 6:
			if (busyState > 0) {
				return;
			}
			if (state == 0) {
				// Scroll the description down
				if (game.screenState.scrollLine < cache.getLineCount() - 1) {
					game.screenState.scrollLine++;
				}
			} else if (state == 2) {
				// Increase quantity
				if (quantity < maxQuantity) {
					quantity++;
				}
			}
			break;
		case 8:
			if (busyState > 0) {
				if (busyState == 2) {
					MainCanvas.nudgeScroll(false);
				}
				return;
			}
			if (state == 0) {
				// Next recipe
				MainCanvas.scoreList.moveSelection(key);
				itemIndex = visibleIndices[MainCanvas.scoreList.selected];
				cache.setText(buildDescription(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1], items[MainCanvas.scoreList.selected]));
				game.screenState.scrollLine = 0;
			} else if (state == 1) {
				if (highlightActive) {
					MainCanvas.scoreList.moveSelection(key);
				} else if (MainCanvas.listCursor == 0) {
					MainCanvas.listCursor = 1;
					refreshCandidates();
				}
			} else if (state == 2) {
				// Decrease quantity
				if (quantity > 1) {
					quantity = Math.max(1, quantity - 10);
				}
			}
			break;
		case 10:
			if (busyState > 0) {
				return;
			}
			if (state == 0) {
				// Item detailed information
				busyState = 2;
				MainCanvas.textBox.releaseBuffers();
				MainCanvas.textBox.setSize(114 - (padding << 1), height - 52 - 20 - 20 - MainCanvas.rowHeight - (padding << 1));
				MainCanvas.textBox.setText(GameRules.describeFull(items[MainCanvas.scoreList.selected]));
				MainCanvas.resetScroll();
			} else if (state == 1) {
				// Check the combination
				if (slots[0] != null && slots[1] != null) {
					quantity = 1;
					if (Tile.compareTiles(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1]) == 0) {
						maxQuantity = (slots[0].count / (GameData.recipes[itemIndex][0].count + GameData.recipes[itemIndex][1].count));
					} else {
						maxQuantity = Math.min(slots[0].count / GameData.recipes[itemIndex][0].count, slots[1].count / GameData.recipes[itemIndex][1].count);
					}

					cursorItem = null;
					cursorItem = GameRules.mergeEffects(slots);
					if (cursorItem == null) {
						state = 3;
						MainCanvas.textBox.setText(DialogueText.menuLabels[34]);
						return;
					}
					// Limit the quantity to the free stack space
					int pos;
					if ((pos = DrawUtils.indexOfSortedEntry(BoardState.tiles, cursorItem)) >= 0) {
						if (BoardState.tiles[pos].count >= 99) {
							busyState = 1;
							MainCanvas.textBox.releaseBuffers();
							MainCanvas.textBox.setSize(114 - (padding << 1), (MainCanvas.rowHeight << 2));
							MainCanvas.textBox.setText(DialogueText.menuLabels[28]);
							MainCanvas.resetScroll();
						} else {
							state = 2;
							maxQuantity = Math.min(maxQuantity, (99 - BoardState.tiles[pos].count));
						}
					} else {
						state = 2;
					}
				}
			} else if (state == 2) {
				handleKey(5);
			}
			break;
		case 11:
			if (busyState > 0) {
				// Close the message
				busyState = 0;
				if (items == null) {
					if (category == 0) {
						game.currentState = game.returnState;
					} else {
						nextAction = 11;
						runState();
					}
				}
				return;
			}
			if (state == 0) {
				if (category == 0) {
					game.currentState = game.returnState;
				} else {
					nextAction = 11;
					runState();
				}
			} else if (state == 1 || state == 2) {
				// Return to the recipe list
				state = 0;
				MainCanvas.listCursor = 0;
				MainCanvas.scoreList.setPosition(width, height - 6 * MainCanvas.rowHeight);
				MainCanvas.scoreList.reset();
				MainCanvas.scoreList.selected = savedPage;
				MainCanvas.scoreList.scrollOffset = savedOffset;
				pendingItem = null;
				loadOptions();
			}
			break;
		}
	}

	/**
	 * Rebuilds the two ingredient slots and the matching inventory list.
	 * @see #handleKey(int)
	 * */
	private void refreshCandidates() {
		int[] colx = new int[1];
		colx[0] = width - (padding * 9) - 16 - MainCanvas.smallFont.stringWidth("88");
		MainCanvas.scoreList.reset();
		int k;
		for (k = 0; k < 2; k++) {
			if (slots[k] != null) {
				MainCanvas.scratchInts[k] = MainCanvas.scoreList.addText(GameRules.describeEffect(slots[k]),labelX[0]);
			} else {
				MainCanvas.scratchInts[k] = MainCanvas.scoreList.addText(" ",labelX[0]);
			}
		}

		candidateItems = null;
		candidateIndices = null;
		// Show inventory choices
		if (BoardState.tiles != null) {
			int type = 0;
			Tile key = GameData.recipes[itemIndex][MainCanvas.listCursor];
			if ((itemIndex != 0 && itemIndex != 1) || MainCanvas.listCursor != 1) {
				if (itemIndex == 3) {
					// Match the suit against the other slot
					int i = ((MainCanvas.listCursor + 1) & 1);
					byte suit = -10;
					if (slots[i] != null) {
						suit = (byte) (3 - slots[i].suit);
					}
					key = new Tile(key.id, suit, key.rank, key.order, key.count);
				} else if (category == 10) {
					if (MainCanvas.listCursor == 1 && slots[0] != null) {
						key = new Tile(key.id, key.suit, (byte) Math.min(2, slots[0].order / 3), key.order, key.count);
					} else if (MainCanvas.listCursor == 0 && slots[1] != null) {
						type = 1;
					}
				}
			} else {
				type = 2;
			}

			for (int i = BoardState.tiles.length - 1; i >= 0; i--) {
				if (Tile.compareTiles(BoardState.tiles[i], key) == 0) {
					if (type == 0) {
						if (BoardState.tiles[i].count >= key.count) {
							labels[0] = GameRules.describeEffect(BoardState.tiles[i]);
							MainCanvas.scoreList.addItem(i, labels, colx);
							candidateItems = DrawUtils.appendEntry(candidateItems, BoardState.tiles[i]);
							candidateIndices = DrawUtils.appendInt(candidateIndices, i);
						}
					} else if (type == 1) {
						if (Math.min(2, BoardState.tiles[i].order / 3) == slots[1].rank && BoardState.tiles[i].count >= key.count) {
							labels[0] = GameRules.describeEffect(BoardState.tiles[i]);
							MainCanvas.scoreList.addItem(i, labels, colx);
							candidateItems = DrawUtils.appendEntry(candidateItems, BoardState.tiles[i]);
							candidateIndices = DrawUtils.appendInt(candidateIndices, i);
						}
					}
				}
			}
		}
	}

	/** Builds the category menu for the current shop type. */
	private void buildMenu() {
		int[] loc = GameRules.buildSlotList(Engine.shopType);
		String[] col = new String[1];
		labelX = new int[1];
		labelX[0] = 114 - (padding << 1);
		MainCanvas.scoreList.configure(114, loc.length * MainCanvas.rowHeight, MainCanvas.smallFont, labelX[0], MainCanvas.rowHeight, 0, 1);
		int i;
		for (i = 0; i < loc.length; i += 1) {
			col[0] = DialogueText.equipmentTypeNames[loc[i]];
			MainCanvas.scoreList.addItem(i, col, labelX);
		}
		col[0] = DialogueText.itemActionNames[2];
		MainCanvas.scoreList.addItem(i, col, labelX);

		// Enter directly if there is only one type
		if (loc.length == 1) {
			category = 0;
			nextAction = 4;
			runState();
			return;
		}

		if (mode == 4) {
			MainCanvas.scoreList.selected = savedIndex;
			MainCanvas.scoreList.scrollOffset = focusRow;
		}
		Object loc2 = null;
		Object colx = null;
	}

	private void paintSlots(Graphics g) {
		if (((MainCanvas.scoreList.left + 20) < 208)) {
			panelX = 16;
		} else {
			panelX = (220 - MainCanvas.scoreList.left) >> 1;
		}
		panelY = 48;

		panelHeight = (20 + MainCanvas.rowHeight * MainCanvas.scoreList.count);
		panelWidth = 114; // Fixed size
		g.setClip(0, 0, 240, 320);
		g.setFont(MainCanvas.smallFont);

		DrawUtils.drawTabBackground(g, panelX, panelY, panelHeight);
		int baseX = panelY;
		baseX += 20; //skip header

		g.setColor(0x7ec7fc);
		g.fillRect(panelX + 2
				, baseX + MainCanvas.rowHeight * MainCanvas.scoreList.selected + 2
				, MainCanvas.scoreList.left - 4, MainCanvas.rowHeight - 4);
		g.setColor(0);
		boolean sel;
		for (int i = 0; i < MainCanvas.scoreList.count; i++) {
			sel = (i == MainCanvas.scoreList.selected);

			TextList.drawText(g
					, MainCanvas.scoreList.items[i].itemIndices[0]
					, panelX + padding
					, baseX + MainCanvas.rowHeight * i + MainCanvas.textBaseline
					, labelX[0]
					, MainCanvas.rowHeight
					, Graphics.TOP | Graphics.HCENTER
					, sel);
		}
		MainCanvas.drawSoftKeys(g, (byte) 6);
		MainCanvas.drawSoftKeys(g, (byte) 2);
	}

	// Select a category from the menu
	private void handleCommand(int key) {
		switch (key) {
		case 2:
			MainCanvas.scoreList.moveSelection(key);
			break;
		case 8:
			MainCanvas.scoreList.moveSelection(key);
			break;
		case 5:// OK
			savedIndex = MainCanvas.scoreList.selected;
			focusRow = MainCanvas.scoreList.scrollOffset;

			switch(Engine.shopType) {
			case 1:
				switch (MainCanvas.scoreList.selected) {
				case 0:
					category = 10;
					break;
				case 1:
					category = 11;
					break;
				case 2:
					game.currentState = game.returnState;
					return; //leave
				}
				break;

			default:
				break;
			}

			nextAction = 4;
			runState ();
			break;
		case 11://Leave
				game.currentState = game.returnState;
			break;
		}
	}
	/** Rebuilds the equipment list from the board's slots. */
	private void loadRecipes() {
		MainCanvas.scoreList.configure(width - (padding << 2), height - 26 - 20 - MainCanvas.rowHeight - (padding << 2), MainCanvas.smallFont, width - (padding << 2), MainCanvas.rowHeight, 0, 1);
		String col[] = new String[1];
		labelX = new int[1];
		available = new boolean[BoardState.count];

		int a = 0;
		for (int i = 0; i < BoardState.count; i++) {
			if (BoardState.slotMap[i] >= 50) {
				col[0] = DialogueText.itemNames[BoardState.slotMap[i] - 50];
				// Available only in unit state 2 or 3 and when the requirements are met
				if ((UnitTable.units[BoardState.slotMap[i]].state == 2 || UnitTable.units[BoardState.slotMap[i]].state == 3) && UnitTable.meetsRequirements(BoardState.slotMap[i])) {
					available[i] = true;
					labelX[0] = width - (padding * 9) - 32;
				} else {
					available[i] = false;
					labelX[0] = width - (padding * 8) - 16;
				}
				MainCanvas.scoreList.addItem(a, col, labelX);
				a++;
			}
		}

		// Restore the previous list position
		if (mode == 7) {
			MainCanvas.scoreList.selected = savedPage;
			MainCanvas.scoreList.scrollOffset = savedOffset;
			// Check if the location is still valid
			if (savedPage + 1 > MainCanvas.scoreList.count) {
				MainCanvas.scoreList.selected--;
			}
			if (savedOffset + savedPage > MainCanvas.scoreList.count) {
				MainCanvas.scoreList.scrollOffset--;
			}
		}

		state = 0;
		if (MainCanvas.scoreList.count == 0) {
			// Empty list message
			state = 1;
			MainCanvas.textBox.releaseBuffers();
			MainCanvas.textBox.setSize(width - (padding << 2), height - 26 - 20 - (padding << 2));
			MainCanvas.textBox.setText(DialogueText.menuLabels[15]);
		}
	}
	/**
	 * Paints the equipment list, or its message box when the list is empty.
	 * @see #handleSelect(int)
	 * */
	private void paintCombine(Graphics g) {
		updateSlide(g);
		DrawUtils.drawTitledPanel(g, originX + offset, originY, width, height);

		g.setFont(MainCanvas.smallFont);
		g.setColor(0xfbfbfb);
		g.drawString(DialogueText.attributeCategoryNames[2], originX + (width >> 1) + offset, originY + ((26 - MainCanvas.fontHeight) >> 1), Graphics.TOP | Graphics.HCENTER);
		int x = originY + 26;
		if (MainCanvas.scoreList.count > 0) {
			g.drawString((MainCanvas.scoreList.selected + 1) + "/" + MainCanvas.scoreList.count, originX + width - (padding << 1) + offset, x + ((20 - MainCanvas.fontHeight) >> 1), Graphics.TOP | Graphics.RIGHT);
		}
		int y = x + (20 + padding);
		if (state == 0) {
			drawLabeledRow(g, y, DialogueText.menuLabels[2], null);
			if (MainCanvas.scoreList.scrollOffset > 0) {
				DrawUtils.drawTriangleArrow(g, originX + width - (padding * 3) - MainCanvas.halfRowHeight + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 0xffff00, 0);
			} else {
				DrawUtils.drawTriangleArrow(g, originX + width - (padding * 3) - MainCanvas.halfRowHeight + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
			}
			if (MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
				DrawUtils.drawTriangleArrow(g, originX + width - (padding << 2) - (MainCanvas.halfRowHeight << 1) + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 0xffff00, 0);
			} else {
				DrawUtils.drawTriangleArrow(g, originX + width - (padding << 2) - (MainCanvas.halfRowHeight << 1) + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
			}
			y += MainCanvas.rowHeight;
			g.setColor(0xd3d1b8);
			for (int i = MainCanvas.scoreList.itemsPerPage - 1; i > 0; i--) {
				g.fillRect(originX + offset + (padding << 1), y + (MainCanvas.rowHeight * i), width - (padding << 2), 1);
			}
			g.setColor(0x492f14);
			g.drawRect(originX + offset + (padding << 1), y, width - (padding << 2) - 1, (MainCanvas.scoreList.itemsPerPage * MainCanvas.rowHeight) - 1);
			int i2;
			visibleCount = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);
			for (i2 = visibleCount - 1; i2 >= 0; i2--) {
				int n = i2 + MainCanvas.scoreList.scrollOffset;
				if (n == MainCanvas.scoreList.selected) {
					highlighted = true;
					g.setColor(0x7ec7fc);
					g.fillRect(originX + offset + 16 + (padding << 2) + 1, y + (MainCanvas.rowHeight * i2) + 1, width - (padding * 6) - 16 - 2, MainCanvas.rowHeight - 2);
				} else {
					highlighted = false;
				}
				int boxX = originX + offset + (padding * 3);
				int boxY = y + (MainCanvas.rowHeight * i2) + ((MainCanvas.rowHeight - 16) >> 1);
				g.setColor(0x825c38);
				g.drawRect(boxX, boxY, 16, 16);
				g.drawRect(boxX + 2, boxY + 2, 12, 12);
				g.drawRect(boxX + 4, boxY + 4, 8, 8);
				g.drawRect(boxX + 5, boxY + 5, 6, 6);
				g.setColor(0);
				if (available[MainCanvas.scoreList.items[n].itemId]) {
					TextList.drawText(g, MainCanvas.scoreList.items[n].itemIndices[0], originX + offset + 16 + (padding * 5), y + (MainCanvas.rowHeight * i2) + MainCanvas.textBaseline, width - (padding * 9) - 32, MainCanvas.rowHeight, Graphics.LEFT | Graphics.TOP, highlighted);
					g.setClip(0, 0, 240, 320);
					g.drawImage(ImageCache.images[MainCanvas.questIconIds[5]], originX + offset + width - (padding * 3) - 16, y + (MainCanvas.rowHeight * i2) + ((MainCanvas.rowHeight - 16) >> 1), Graphics.LEFT | Graphics.TOP);
				} else {
					TextList.drawText(g, MainCanvas.scoreList.items[n].itemIndices[0], originX + offset + 16 + (padding * 5), y + (MainCanvas.rowHeight * i2) + MainCanvas.textBaseline, width - (padding * 8) - 16, MainCanvas.rowHeight, Graphics.LEFT | Graphics.TOP, highlighted);
					g.setClip(0, 0, 240, 320);
				}
			}
		} else if (state == 1) {
			MainCanvas.textBox.setDefaultColor(0);
			MainCanvas.textBox.draw(g, originX + (padding << 1) + offset, originY + 26 + 20 + padding, 6, 0, true);
		}

		if (state == 0) {
			MainCanvas.drawSoftKeys(g, (byte) 5);
		} else {
			MainCanvas.drawSoftKeys(g, (byte) 6);
		}

		MainCanvas.drawSoftKeys(g, (byte) 2);

	}

	private void handleSelect(int key) {
		if (offset != 0) {
			return;
		}
		switch (key) {
		case 2:
			if (state == 0) {
			MainCanvas.scoreList.moveSelection(key);}
			break;
		case 8:
			if (state == 0) {
			MainCanvas.scoreList.moveSelection(key);}
			break;
		case 11://Leave
			phase = 2;
			break;
		case 5:
		case 10:
			if (state == 0) {
				savedPage = MainCanvas.scoreList.selected;
				savedOffset = MainCanvas.scoreList.scrollOffset; //Save where on the list
				level = 1;

				BoardState.score = (short) BoardState.slotMap[MainCanvas.scoreList.selected];
				nextAction = 7;
				runState();
			}
			break;
		}
	}
	/**
	 * Builds the three-entry option menu.
	 */
	private void initLayout() {
		String[] col = new String[1];
		labelX = new int[1];
		labelX[0] = 106;
		MainCanvas.scoreList.configure(114, MainCanvas.rowHeight * 3, MainCanvas.smallFont, labelX[0], MainCanvas.rowHeight, 0, 1);
		for (int i = 0; i < DialogueText.saveRestoreReturnNames.length; i++) {
			col[0] = DialogueText.saveRestoreReturnNames[i];
			MainCanvas.scoreList.addItem(0, col, labelX);
		}
		panelX = 30;
		panelY = 48;
	}

	/** Paints the option menu built by {@link #initLayout()}. */
	private void paintRecipeList(Graphics g) {
		if (MainCanvas.nextState == -11) {
			return;
		}
		g.setClip(0, 0, 240, 320);
		int y = MainCanvas.rowHeight * (MainCanvas.scoreList.count + 1);

		DrawUtils.drawTabBackground(g, panelX, panelY, y);

		g.setColor(0xfbfbfb);
		g.fillRect(panelX, (panelY + y) - MainCanvas.rowHeight, 130 - 17, 1);

		g.setFont(MainCanvas.smallFont);
		g.setClip(0, 0, 240, 320);
		g.setColor(0x7ec7fc);
		g.fillRect(panelX + 2, panelY + MainCanvas.rowHeight * (MainCanvas.scoreList.selected + 1) + 2, MainCanvas.scoreList.left - 4, MainCanvas.rowHeight - 4);
		int baseX = panelX;
		g.setColor(0);
		int i = 0, rt;
		for (rt = 0; rt < MainCanvas.scoreList.count; rt++, i++) {
			TextList.drawText(g, MainCanvas.scoreList.items[rt].itemIndices[0], baseX + 4, panelY + MainCanvas.rowHeight * (rt + 1) + MainCanvas.textBaseline, labelX[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.HCENTER, (rt == MainCanvas.scoreList.selected));
		}
		MainCanvas.drawSoftKeys(g, (byte) 2);
		MainCanvas.drawSoftKeys(g, (byte) 6);
	}

	private void handleOption(int key) {
		switch (key) {
		case 2:
			MainCanvas.scoreList.moveSelection(key);
			break;
		case 8:
			MainCanvas.scoreList.moveSelection(key);
			break;
		case 11://Leave
				game.currentState = game.returnState;
			break;
		case 5:
			switch (MainCanvas.scoreList.selected) {
			case 0:
				game.screenState.subMode = 0;
				MainCanvas.nextState = -11;
				break;
			case 1:
				BoardState.lastDiscard[0] = BoardState.player.location;
				BoardState.player.savedLocation = BoardState.lastDiscard[0];
				game.currentState = game.returnState;
				break;
			case 2: //Leave
					game.currentState = game.returnState;
			}
			break;
		}
	}

	/** Sets up the description boxes and the list for the detail view. */
	private void resetState2() {
		cache.setFont(MainCanvas.smallFont);
		cache.setDefaultColor(0);
		cache.setSize(114, (MainCanvas.rowHeight << 2));

		// Initialize the information box
		MainCanvas.textBox.setFont(MainCanvas.smallFont);
		MainCanvas.textBox.setDefaultColor(0);
		MainCanvas.textBox.setSize(168 - (padding << 1), height - 26 - 20 - (padding << 2));
		MainCanvas.textBox.setText(GameRules.describeTarget(BoardState.score));
		MainCanvas.resetScroll();


		// Initialize the list
		MainCanvas.scoreList.configure(width, height - (MainCanvas.rowHeight << 1), MainCanvas.smallFont, width - 10, MainCanvas.rowHeight, 0, 1);
		if (level == 0) state = 0; 
		else state = 1;
	}
}
