import javax.microedition.lcdui.Graphics;

public class ShopScreen {
	private int itemCount = DialogueText.attributeCategoryNames.length;
	private Engine game;
	private int fontHeight, lockCount, width, height, originX, originY;
	public int padding;
	private int panelX, panelY, panelWidth, panelHeight;
	private boolean[] enabled;
	public int mode, cursor;
	public byte state, busyState;
	private byte savedState;
	private String[] labels;
	private int[] labelX;
	private int itemIndex, cost;
	private int[] visibleIndices;
	private int savedPage, savedOffset;
	private boolean highlighted;
	private int visibleCount;
	private boolean[] available;
	private String[] categoryNames;
	private byte category2;
	private int maxQuantity;
	public static boolean paused;
	public int scroll;
	public int[] equipped;
	public int phase;
	public int offset;

	private void paintMain(Graphics g) {
		updateSlide(g);
		DrawUtils.drawTitledPanel(g, originX + this.offset, originY, width, height);
		g.setFont(MainCanvas.smallFont);
		g.setColor(0xfbfbfb);
		g.drawString(DialogueText.attributeCategoryNames[1], originX + (width >> 1) + offset, originY + (26 - MainCanvas.fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		int t = originY + 26 + (20 - MainCanvas.fontHeight >> 1);
		g.drawString("金钱    " + BoardState.pendingCount, originX + (padding << 1) + this.offset, t, Graphics.TOP | Graphics.LEFT);
		if (state == 1) {
			/* page indicator */
			if (MainCanvas.scoreList.count > 0) {
				g.drawString(Integer.toString(MainCanvas.scoreList.selected + 1) + "/" + Integer.toString(MainCanvas.scoreList.count), originX + width - (padding << 1), t, Graphics.TOP | Graphics.RIGHT);
			}
			/* item list */
			int t2 = originY + 26 + 20 + padding;
			drawLabeledRow(g, t2, DialogueText.menuLabels[2], null);
			t2 += MainCanvas.rowHeight;
			g.setColor(0xd3d1b8);
			for (int i = MainCanvas.scoreList.itemsPerPage - 1; i > 0; --i) {
				g.fillRect(originX + (padding << 1), t2 + MainCanvas.rowHeight * i, width - (padding << 2), 1);
			}
			g.setColor(0x492f14);
			g.drawRect(originX + (padding << 1), t2, width - (padding << 2) - 1, MainCanvas.scoreList.itemsPerPage * MainCanvas.rowHeight - 1);
			visibleCount = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);
			for (int i = visibleCount - 1; i >= 0; --i) {
				int t3 = i + MainCanvas.scoreList.scrollOffset;
				if (t3 == MainCanvas.scoreList.selected) {
					highlighted = true;
				} else {
					highlighted = false;
				}
				DrawUtils.drawSplitBox(g, originX + (padding << 1), t2 + MainCanvas.rowHeight * i, width - (padding << 2), MainCanvas.rowHeight, 16 + (padding << 1), 1, highlighted);
				DrawUtils.drawUnitIcon(g, BoardState.tiles[visibleIndices[MainCanvas.scoreList.items[t3].itemId]], originX + padding * 3, t2 + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1));
				if (available[MainCanvas.scoreList.items[t3].itemId]) {
					drawEquippedMark(g, originX + padding * 3 + 16 - 5, t2 + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
				} else {
					g.setColor(0x0);
				}
				TextList.drawText(g, MainCanvas.scoreList.items[t3].itemIndices[0], originX + padding * 5 + 16, t2 + MainCanvas.rowHeight * i + MainCanvas.textBaseline, labelX[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, highlighted);
				g.setClip(0, 0, 240, 320);
			}
			/* pagination arrows */
			if (MainCanvas.scoreList.scrollOffset > 0) {
				DrawUtils.drawTriangleArrow(g, originX, t2 + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xffff00, 0x0);
			}
			if (MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
				DrawUtils.drawTriangleArrow(g, originX + width - MainCanvas.halfRowHeight, t2 + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xffff00, 0x0);
			}
		} else {
			/* equipment slots */
			t = originX + (width - 145 >> 1) + offset;
			int t2 = originY + 26 + 20 + padding;
			t2 += (height - 26 - 20 - 20 - padding * 3 - MainCanvas.rowHeight * 6 >> 1);
			for (int i = 5; i >= 0; --i) {
				if (i == this.cursor) {
					highlighted = true;
				} else {
					highlighted = false;
				}
				DrawUtils.drawSplitBox(g, t, t2 + MainCanvas.rowHeight * i, 145, MainCanvas.rowHeight, 16 + (padding << 1), 1, highlighted);
				if (BoardState.equipped[MainCanvas.scoreList.items[i].itemId] > -1) {
					DrawUtils.drawUnitIcon(g, BoardState.tiles[BoardState.equipped[MainCanvas.scoreList.items[i].itemId]], t + padding, t2 + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1));
					g.setColor(0x0);
				} else {
					g.setColor(0x0);
					g.setClip(t + padding, t2 + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
					g.fillRect(t + padding, t2 + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
				}
				if (BoardState.equipped[MainCanvas.scoreList.items[i].itemId] > -1) {
					TextList.drawText(g, MainCanvas.scoreList.items[i].itemIndices[0], t + padding * 3 + 16, t2 + MainCanvas.rowHeight * i + MainCanvas.textBaseline, labelX[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, highlighted);
				} else {
					TextList.drawText(g, MainCanvas.scoreList.items[i].itemIndices[0], t + padding * 3 + 16, t2 + MainCanvas.rowHeight * i + MainCanvas.textBaseline, labelX[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.HCENTER, highlighted);
				}
				g.setClip(0, 0, 240, 320);
			}
		}
		if (this.busyState == 1) {
			drawPanel(g);
		}
		/* action menu */
		if (state == 3) {
			this.panelWidth = 114;
			this.panelHeight = 20 + MainCanvas.rowHeight * categoryNames.length;
			this.panelX = originX + (width - this.panelWidth >> 1);
			this.panelY = originY + (height - this.panelHeight >> 1);
			DrawUtils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
			for (int i = 0; i < categoryNames.length; ++i) {
				if (i == category2) {
					g.setColor(0x7ec7fc);
					g.fillRect(this.panelX + 1, this.panelY + 20 + MainCanvas.rowHeight * i + 1, this.panelWidth - 2, MainCanvas.rowHeight - 2);
				}
				g.setColor(0x0);
				g.drawString(categoryNames[i], originX + (width >> 1), this.panelY + 20 + MainCanvas.textBaseline + MainCanvas.rowHeight * i, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (state == 4) {
			/* message popup */
			this.panelWidth = 114;
			this.panelHeight = 20 + (MainCanvas.rowHeight << 1);
			this.panelX = originX + (width - this.panelWidth >> 1);
			this.panelY = originY + (height - this.panelHeight >> 1);
			DrawUtils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
			MainCanvas.updateScroll();
			g.setClip(this.panelX + padding, this.panelY + 20 + padding, this.panelWidth - (padding << 1), MainCanvas.rowHeight << 1);
			MainCanvas.textBox.draw(g, this.panelX + padding, this.panelY + 20 + padding - MainCanvas.scrollOffset);
		}
		/* softkeys */
		if (state == 0 && BoardState.equipped[this.cursor] > -1 || state == 1) {
			MainCanvas.drawSoftKeys(g, (byte)5);
		} else {
			MainCanvas.drawSoftKeys(g, (byte)6);
		}
		MainCanvas.drawSoftKeys(g, (byte)2);
	}

	private void handleKey6(int keyCode) {
		if (offset != 0) { return; }
		if (lockCount != 0) { return; }
		switch (keyCode) {
			case 2: /* Up */
				if (busyState == 1) { MainCanvas.nudgeScroll(true); return; }
				if (state == 0) {
					if (cursor > 0) {
						--cursor;
					}
				} else if (state == 1) {
					MainCanvas.scoreList.moveSelection(2);
				} else if (state == 3) {
					if (category2 > 0) {
						--category2;
					}
				}
				break;

			case 4: /* Left */
				if (busyState > 0) { return; }
				if (state == 1) {
					MainCanvas.scoreList.selected = Math.max(0, MainCanvas.scoreList.selected - MainCanvas.scoreList.itemsPerPage);
					MainCanvas.scoreList.scrollOffset = Math.max(0, MainCanvas.scoreList.scrollOffset - MainCanvas.scoreList.itemsPerPage);
				}
				break;

			case 5: /* Fire */
				if (busyState > 0) { return; }
				if (state == 0) {
					if (BoardState.equipped[cursor] == -1) {
						if (this.cursor < 2) {
							buildFilteredList();
							if (visibleIndices != null) {
								state = 1;
							} else {
								MainCanvas.resetScroll();
								MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
								state = 4;
							}
						} else {
							categoryNames = new String[3];
							categoryNames[0] = DialogueText.itemActionNames[5];
							categoryNames[1] = DialogueText.itemActionNames[6];
							categoryNames[2] = DialogueText.itemActionNames[2];
							category2 = 0;
							state = 3;
						}
					} else if (cursor < 2) {
						categoryNames = new String[3];
						categoryNames[0] = DialogueText.itemActionNames[1];
						categoryNames[1] = DialogueText.itemActionNames[3];
						categoryNames[2] = DialogueText.itemActionNames[2];
						category2 = 0;
						state = 3;
					} else {
						categoryNames = new String[4];
						categoryNames[0] = DialogueText.itemActionNames[5];
						categoryNames[1] = DialogueText.itemActionNames[6];
						categoryNames[2] = DialogueText.itemActionNames[3];
						categoryNames[3] = DialogueText.itemActionNames[2];
						category2 = 0;
						state = 3;
					}
				} else if (state == 1) {
					if (cursor == 0) { paused = true; }
					BoardState.equipped[this.cursor] = (short) visibleIndices[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId];
					BoardState.syncPlayer();
					state = 0;
					buildSlotLabels();
				} else if (state == 3) {
					if (categoryNames[category2].equals(DialogueText.itemActionNames[1])) {
						buildFilteredList();
						if (visibleIndices != null) {
							state = 1;
						} else {
							MainCanvas.resetScroll();
							MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
							state = 4;
						}
					} else if (categoryNames[category2].equals(DialogueText.itemActionNames[5])) {
						buildFilteredList();
						if (visibleIndices != null) {
							state = 1;
						} else {
							MainCanvas.resetScroll();
							MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
							state = 4;
						}
					} else if (categoryNames[category2].equals(DialogueText.itemActionNames[6])) {
						buildFilteredList();
						if (visibleIndices != null) {
							state = 1;
						} else {
							MainCanvas.resetScroll();
							MainCanvas.textBox.setText(DialogueText.menuLabels[48]);
							state = 4;
						}
					} else if (categoryNames[category2].equals(DialogueText.itemActionNames[3])) {
						if (cursor == 0) { paused = true; }
						BoardState.equipped[this.cursor] = -1;
						BoardState.syncPlayer();
						state = 0;
						buildSlotLabels();
					} else {
						state = 0;
						buildSlotLabels();
					}
				}
				break;

			case 6: /* Right */
				if (busyState > 0) { return; }
				if (state == 1) {
					MainCanvas.scoreList.selected = Math.min(MainCanvas.scoreList.count - 1, MainCanvas.scoreList.selected + MainCanvas.scoreList.itemsPerPage);
					MainCanvas.scoreList.scrollOffset = Math.min(Math.max(0, MainCanvas.scoreList.count - MainCanvas.scoreList.itemsPerPage), MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage);
				}
				break;

			case 8: /* Down */
				if (busyState == 1) { MainCanvas.nudgeScroll(false); return; }
				if (state == 0) {
					if (cursor < (BoardState.equipped.length - 1)) {
						++cursor;
					}
				} else if (state == 1) {
					MainCanvas.scoreList.moveSelection(8);
				} else if (state == 3) {
					if (category2 < (categoryNames.length - 1)) {
						++category2;
					}
				}
				break;

			case 10: /* show description */
				if (busyState > 0) { return; }
				if (state == 0 && BoardState.equipped[this.cursor] > -1) {
					MainCanvas.resetScroll();
					MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[BoardState.equipped[cursor]]));
					busyState = 1;
				} else if (state == 1) {
					MainCanvas.resetScroll();
					MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[visibleIndices[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]]));
					busyState = 1;
				}
				break;

			case 11: /* back */
				if (busyState > 0) { busyState = -1; return; }
				if (state == 0) {
					this.phase = 2;
				} else {
					state = 0;
					buildSlotLabels();
				}
				break;

			default:
				break;
		}
	}

	private void initialize() {
		state = 0;
		savedState = state;
		cursor = 0;
		MainCanvas.scoreList.configure(width - (padding << 2), height - 26 - 20 - MainCanvas.rowHeight - (padding << 2), MainCanvas.smallFont, width - (padding << 2), MainCanvas.rowHeight, 0, 1);
		MainCanvas.scoreList.selected = 0;
		MainCanvas.textBox.clear();
		MainCanvas.textBox.setFont(MainCanvas.smallFont);
		MainCanvas.textBox.setAlign(0);
		MainCanvas.textBox.setSize(114 - (padding << 1), height - 52 - 20 - 20 - MainCanvas.rowHeight - (padding << 1));
		game.scroller.moving = 0;
		labels = new String[1];
		labelX = new int[1];
		available = null;
		if (BoardState.tiles != null) {
			labelX[0] = width - padding * 9 - 16 - MainCanvas.smallFont.stringWidth("88");
			available = new boolean[BoardState.tiles.length];
			for (int i = 0; i < BoardState.tiles.length; ++i) {
				/* mark tiles that sit in one of the six slots */
				for (int j = 0; j < 6; ++j) {
					if (BoardState.equipped[j] == i) {
						available[i] = true;
						break;
					}
				}
				if (BoardState.tiles[i].kind != 9) {
					this.labels[0] = GameRules.describeEffect(BoardState.tiles[i]);
					MainCanvas.scoreList.addItem(i, this.labels, labelX);
				}
			}
		}
		if (mode == 10) {
			MainCanvas.scoreList.selected = savedPage;
			MainCanvas.scoreList.scrollOffset = savedOffset;
		}
	}

	private void paintItemList(Graphics g) {
		updateSlide(g);
		DrawUtils.drawTitledPanel(g, originX + offset, originY, width, height);
		g.setFont(MainCanvas.smallFont);
		g.setColor(0xfbfbfb);
		g.drawString(DialogueText.attributeCategoryNames[3], originX + offset + (width >> 1), originY + (26 - MainCanvas.fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		drawLabeledRow(g, originY + 26 + 20 + padding, DialogueText.menuLabels[2], DialogueText.menuLabels[3]);

		/* gold */
		g.setColor(0xffffff);
		int t = originY + 26 + (20 - MainCanvas.fontHeight >> 1);
		g.drawString("金钱    " + BoardState.pendingCount, originX + offset + (padding << 1), t, Graphics.TOP | Graphics.LEFT);

		/* page indicator */
		if (MainCanvas.scoreList.count > 0) {
			g.drawString(Integer.toString(MainCanvas.scoreList.selected + 1) + "/" + Integer.toString(MainCanvas.scoreList.count), originX + offset + width - (padding << 1), t, Graphics.TOP | Graphics.RIGHT);
		}

		/* item list */
		int t2 = originY + 26 + 20 + MainCanvas.rowHeight + padding;
		g.setColor(0xd3d1b8);
		for (int i = MainCanvas.scoreList.itemsPerPage - 1; i > 0; --i) {
			g.fillRect(originX + offset + (padding << 1), t2 + MainCanvas.rowHeight * i, width - (padding << 2), 1);
		}
		g.setColor(0x492f14);
		g.drawRect(originX + offset + (padding << 1), t2, width - (padding << 2) - 1, MainCanvas.scoreList.itemsPerPage * MainCanvas.rowHeight - 1);
		this.visibleCount = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);
		for (int i = this.visibleCount - 1; i >= 0; --i) {
			int t3 = i + MainCanvas.scoreList.scrollOffset;
			if (t3 == MainCanvas.scoreList.selected && this.state == 0) {
				highlighted = true;
			} else {
				highlighted = false;
			}
			DrawUtils.drawSplitBox(g, originX + offset + (padding << 1), t2 + MainCanvas.rowHeight * i, width - (padding << 2), MainCanvas.rowHeight, 16 + (padding << 1), 1, highlighted);
			DrawUtils.drawUnitIcon(g, BoardState.tiles[MainCanvas.scoreList.items[t3].itemId], originX + offset + padding * 3, t2 + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1));
			g.setClip(0, 0, 240, 320);
			if (available[MainCanvas.scoreList.items[t3].itemId]) {
				drawEquippedMark(g, originX + offset + padding * 3 + 16 - 5, t2 + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
			} else {
				g.setColor(0x0);
			}
			TextList.drawText(g, MainCanvas.scoreList.items[t3].itemIndices[0], originX + offset + padding * 5 + 16, t2 + MainCanvas.rowHeight * i + MainCanvas.textBaseline, labelX[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, highlighted);
			g.setClip(0, 0, 240, 320);
			g.drawString(BoardState.tiles[MainCanvas.scoreList.items[t3].itemId].count + "", originX + offset + width - padding * 3, t2 + MainCanvas.rowHeight * i + MainCanvas.textBaseline, Graphics.TOP | Graphics.RIGHT);
		}

		/* pagination arrows */
		if (MainCanvas.scoreList.scrollOffset > 0) {
			DrawUtils.drawTriangleArrow(g, originX + offset, t2 + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xffff00, 0x0);
		}
		if (MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
			DrawUtils.drawTriangleArrow(g, originX + offset + width - MainCanvas.halfRowHeight, t2 + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xffff00, 0x0);
		}
		if (this.state == 1) {
			drawPanel(g);
		} else if (this.state == 4) {
			this.panelWidth = 114;
			this.panelHeight = height - 52 - 20;
			this.panelX = originX + (width - this.panelWidth >> 1);
			this.panelY = originY + (height - this.panelHeight >> 1);
			DrawUtils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
			MainCanvas.updateScroll();
			g.setClip(this.panelX + padding, this.panelY + 20 + padding, this.panelWidth, this.panelHeight - 20 - (padding << 1));
			MainCanvas.textBox.draw(g, this.panelX + padding, this.panelY + 20 + padding - MainCanvas.scrollOffset);
		} else if (this.state >= 10) {
			/* context menu; the second entry is greyed out while the player's third frame value is set */
			boolean activated = false;
			if (this.state == 10) {
				activated = BoardState.player.frameValues[2] > 0;
			}
			this.panelWidth = 114;
			this.panelHeight = 20 + MainCanvas.rowHeight * this.labels.length;
			this.panelX = this.originX + (this.width - this.panelWidth >> 1);
			this.panelY = this.originY + (this.height - this.panelHeight >> 1);
			DrawUtils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
			for (int i = 0; i < this.labels.length; ++i) {
				if (i == MainCanvas.listCursor) {
					g.setColor(0x7ec7fc);
					g.fillRect(this.panelX + 1, this.panelY + 20 + MainCanvas.rowHeight * i + 1, this.panelWidth - 3, MainCanvas.rowHeight - 2);
				}
				if (!(activated && i == 1)) {
					g.setColor(0x0);
				} else {
					g.setColor(0x7f7f7f);
				}
				g.drawString(this.labels[i], this.originX + (this.width >> 1), this.panelY + 20 + MainCanvas.textBaseline + MainCanvas.rowHeight * i, Graphics.TOP | Graphics.HCENTER);
			}
		}
		MainCanvas.drawSoftKeys(g, (byte)6);
		MainCanvas.drawSoftKeys(g, (byte)2);
	}

}
