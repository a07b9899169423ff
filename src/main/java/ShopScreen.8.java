import javax.microedition.lcdui.Graphics;

public class ShopScreen {
    private int categoryCount = DialogueText.attributeCategoryNames.length;
    private Engine game;
    private int fontHeight;

    private int width;
    private int height;
    private int originX;
    private int originY;
    public int padding;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    private boolean[] enabled;
    public int nextAction;

    private int editorPage;
    public byte state;
    public byte mode;
    private byte savedState;
    private String[] labels;
    private int[] labelX;
    private Tile pendingItem;
    private int itemIndex;
    public byte level;
    private Tile[] slots;
    private int[] visibleIndices;

    private int savedPage;
    private int savedOffset;
    private boolean highlighted;
    private int visibleCount;

    private boolean[] available;
    private Tile cursorItem;
    public static boolean paused;
    public byte groupStart;
    public byte[] buffer;
    public boolean collapsed;
    public byte slotIndex;
    public byte groupIndex;
    public byte hiddenIconIndex;
    public int actionCode;
    public int selectedSlot;
    public boolean dirty;
    public int transition;
    public int offsetX;

    private void paintPageList(Graphics graphics) {
        this.updateSlide(graphics);
        DrawUtils.drawTitledPanel(graphics, this.originX + this.offsetX, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(this.collapsed ? DialogueText.skillSlotNames[19]
                : DialogueText.attributeCategoryNames[6], this.originX + this.offsetX + (width >> 1), this.originY
                + (26 - MainCanvas.fontHeight >> 1), 17);
        graphics.setColor(0xFFFFFF);
        int tabTop = this.originY + 26 + (20 - MainCanvas.fontHeight >> 1);

        if (MainCanvas.scoreList.count > 0) {
            graphics.drawString((MainCanvas.scoreList.selected + 1) + "/"
                    + MainCanvas.scoreList.count, this.originX + this.offsetX + width
                    - (padding << 1), tabTop, 24);
        }

        int firstRowY = this.originY + 26 + MainCanvas.rowHeight + padding;
        this.visibleCount = Math.min(MainCanvas.scoreList.count,
                MainCanvas.scoreList.itemsPerPage);

        for (int row = this.visibleCount - 1; row >= 0; row--) {
            int itemIdx = row + MainCanvas.scoreList.scrollOffset;

            if (itemIdx == MainCanvas.scoreList.selected) {
                this.highlighted = true;
            } else {
                this.highlighted = false;
            }

            DrawUtils.drawSplitBox(graphics, this.originX + this.offsetX + (padding << 1), firstRowY
                    + MainCanvas.rowHeight * row,
                    width - (padding << 2), MainCanvas.rowHeight, 16 + (padding << 1), 1,
                    this.highlighted);

            if (itemIdx != this.hiddenIconIndex || this.hiddenIconIndex == -1) {
                DrawUtils.drawUnitIcon(graphics, BoardState.tiles[this.visibleIndices[MainCanvas.scoreList.items[itemIdx].itemId]],
                        this.originX + this.offsetX + (padding * 3), firstRowY
                                + MainCanvas.rowHeight * row
                                + (MainCanvas.rowHeight - 16 >> 1));
            }

            if (MainCanvas.scoreList.items[itemIdx].itemId <= this.visibleIndices.length - 1) {
                if (this.available[this.visibleIndices[MainCanvas.scoreList.items[itemIdx].itemId]] == true) {
                    this.drawCursorIcon(graphics, this.originX + this.offsetX + (padding * 3) + 16
                            - 5, firstRowY
                            + MainCanvas.rowHeight * row
                            + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
                } else {
                    graphics.setColor(0x000000);
                }
            }

            int rowY = firstRowY + MainCanvas.rowHeight * row;

            graphics.setClip(0, 0, 240, 320);
            TextList.drawText(graphics,
                    MainCanvas.scoreList.items[itemIdx].itemIndices[0],
                    this.originX + this.offsetX + (padding * 5) + 16, rowY
                            + MainCanvas.textBaseline, labelX[0],
                    MainCanvas.rowHeight, 20, this.highlighted);
        }

        graphics.setClip(0, 0, 240, 320);

        if (this.visibleCount == 0) {
            graphics.setColor(0x000000);
            graphics.drawString(DialogueText.menuLabels[34], 120, 160, 17);
        }

        if (MainCanvas.scoreList.scrollOffset > 0) {
            DrawUtils.drawTriangleArrow(graphics, this.originX + this.offsetX, firstRowY
                            + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1),
                    MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
        }

        if (MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
            DrawUtils.drawTriangleArrow(graphics, this.originX + this.offsetX + width
                            - MainCanvas.halfRowHeight, firstRowY
                            + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1),
                    MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
        }

        if (state == 1) {
            this.drawPanel(graphics);
        } else if (state == 4) {
            this.panelWidth = 114;
            this.panelHeight = height - 52 - 20;
            this.panelX = this.originX
                    + (width - this.panelWidth >> 1);
            this.panelY = this.originY
                    + (height - this.panelHeight >> 1);
            DrawUtils.drawTabBackground(graphics, this.panelX,
                    this.panelY, this.panelHeight);
            MainCanvas.updateScroll();
            graphics.setClip(this.panelX + padding, this.panelY
                    + 20 + padding, this.panelWidth, this.panelHeight
                    - 20 - (padding << 1));
            MainCanvas.textBox.paint(graphics, this.panelX
                            + padding,
                    this.panelY + 20 + padding
                            - MainCanvas.scrollOffset);
        } else if (this.state >= 11) {
            this.panelWidth = 114;
            this.panelHeight = 20 + MainCanvas.rowHeight * this.labels.length;
            this.panelX = this.originX + (width - this.panelWidth >> 1);
            this.panelY = this.originY + (height - this.panelHeight >> 1);
            DrawUtils.drawTabBackground(graphics, this.panelX, this.panelY,
                    this.panelHeight);

            for (int row = 0; row < this.labels.length; row++) {
                if (row == MainCanvas.listCursor) {
                    graphics.setColor(0x7EC7FC);
                    graphics.fillRect(this.panelX + 1, this.panelY + 20
                            + MainCanvas.rowHeight * row + 1, this.panelWidth - 3,
                            MainCanvas.rowHeight - 2);
                }

                graphics.setColor(0x000000);
                graphics.drawString(this.labels[row], this.originX + (width >> 1),
                        this.panelY + 20 + MainCanvas.textBaseline
                                + MainCanvas.rowHeight * row, 17);
            }
        }

        MainCanvas.drawSoftKeys(graphics, (byte) 1);
        MainCanvas.drawSoftKeys(graphics, (byte) 2);
    }

    private void handleKey4(int keyAction) {
        if (this.offsetX != 0) {
            return;
        }

        if (Engine.guideActive && keyAction != 5) {
            Engine.showMessage(DialogueText.messages[25]);
            return;
        }

        switch (keyAction) {

            case 2: {
                if (state == 0) {
                    MainCanvas.scoreList.moveSelection(2);
                } else if (state == 1) {
                    MainCanvas.nudgeScroll(true);
                }
                if (state >= 11 && MainCanvas.listCursor > 0) {
                    MainCanvas.listCursor--;
                }
                break;
            }

            case 4: {
                if (state == 0) {
                    MainCanvas.scoreList.selected = Math.max(0,
                            MainCanvas.scoreList.selected - MainCanvas.scoreList.itemsPerPage);
                    MainCanvas.scoreList.scrollOffset = Math.max(0,
                            MainCanvas.scoreList.scrollOffset - MainCanvas.scoreList.itemsPerPage);
                }
                break;
            }

            case 6: {
                if (state == 0) {
                    MainCanvas.scoreList.selected = Math.min(
                            MainCanvas.scoreList.count - 1,
                            MainCanvas.scoreList.selected
                                    + MainCanvas.scoreList.itemsPerPage);
                    MainCanvas.scoreList.scrollOffset = Math.min(
                            Math.max(0, MainCanvas.scoreList.count
                                    - MainCanvas.scoreList.itemsPerPage),
                            MainCanvas.scoreList.scrollOffset
                                    + MainCanvas.scoreList.itemsPerPage);
                }
                break;
            }

            case 8: {
                if (state == 0) {
                    MainCanvas.scoreList.moveSelection(8);
                } else if (state == 1) {
                    MainCanvas.nudgeScroll(false);
                }
                if (state >= 11 && MainCanvas.listCursor < labels.length - 1) {
                    MainCanvas.listCursor++;
                }
                break;
            }

            case 10:
            case 5: {
                if (state == 4) {
                    state = 0;
                } else {
                    if (state == 0) {
                        if (MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId <= this.visibleIndices.length - 1) {
                            this.itemIndex = this.visibleIndices[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId];
                            this.pendingItem = BoardState.tiles[this.itemIndex];
                        }
                        MainCanvas.listCursor = 0;
                        if (!this.collapsed) {
                            // the three rows starting at groupStart are group entries with an extra option
                            if (MainCanvas.scoreList.selected >= this.groupStart
                                    && MainCanvas.scoreList.selected < this.groupStart + 3) {
                                this.labels = new String[3];
                                this.labels[0] = DialogueText.itemActionNames[4];
                                this.labels[1] = DialogueText.itemActionNames[1];
                                this.labels[2] = DialogueText.itemActionNames[7];
                                this.state = 13;
                            } else {
                                this.labels = new String[2];
                                this.labels[0] = DialogueText.itemActionNames[4];
                                this.labels[1] = DialogueText.itemActionNames[1];
                                this.state = 11;
                                if (Engine.guideActive) {
                                    if (this.actionCode == 16) {
                                        Engine.guideActive = false;
                                        Engine.guideStep = 0;
                                        this.game.nextScreen = 41;
                                    } else {
                                        MainCanvas.listCursor = 1;
                                    }
                                }
                            }
                        } else {
                            this.labels = new String[2];
                            this.labels[0] = DialogueText.itemActionNames[4];
                            this.labels[1] = DialogueText.itemActionNames[0];
                            this.state = 12;
                        }
                    } else if (this.state == 11) {
                        savedState = state;
                        switch (MainCanvas.listCursor) {
                            case 0: {
                                if (this.pendingItem != null) {
                                    MainCanvas.textBox.setText(GameRules.describeFull(this.pendingItem));
                                    MainCanvas.resetScroll();
                                }
                                state = 1;
                                break;
                            }
                            case 1: {
                                this.savedPage = MainCanvas.scoreList.selected;
                                this.savedOffset = MainCanvas.scoreList.scrollOffset;
                                actionCode = 16;
                                nextAction = 10;
                                this.runState();
                                break;
                            }
                        }

                    } else if (this.state == 12) {
                        savedState = state;

                        switch (MainCanvas.listCursor) {
                            case 0: {
                                if (this.pendingItem != null) {
                                    MainCanvas.textBox.setText(GameRules.describeFull(this.pendingItem));
                                    MainCanvas.resetScroll();
                                }
                                state = 1;
                                break;
                            }
                            case 1: {
                                if (MainCanvas.scoreList.selected >= this.groupStart) {
                                    if (MainCanvas.scoreList.selected == this.groupStart) {
                                        BoardState.meldSlots[this.groupIndex][this.slotIndex] = -22;
                                    } else {
                                        BoardState.meldSlots[this.groupIndex][this.slotIndex] = -1;
                                    }
                                } else {

                                    int filled = 0;
                                    for (int slot = 0;
                                         slot < BoardState.meldSlots[this.groupIndex].length;
                                         ++slot) {
                                        if (BoardState.meldSlots[this.groupIndex][slot] != -1) {
                                            ++filled;
                                        }
                                    }

                                    if ((this.buffer[MainCanvas.scoreList.selected] == -2
                                            || this.buffer[MainCanvas.scoreList.selected] == -3)
                                            && (this.slotIndex < filled - 1)) {
                                        MainCanvas.resetScroll();
                                        MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
                                        state = 4;
                                        return;
                                    }

                                    BoardState.meldSlots[this.groupIndex][this.slotIndex] = this.buffer[MainCanvas.scoreList.selected];
                                }
                                this.nextAction = 17;
                                this.runState();
                                break;
                            }
                        }

                    } else if (this.state == 13) {
                        this.savedState = state;

                        switch (MainCanvas.listCursor) {
                            case 0: {
                                if (this.pendingItem != null) {
                                    MainCanvas.textBox.setText(GameRules.describeFull(this.pendingItem));
                                    MainCanvas.resetScroll();
                                }
                                state = 1;
                                break;
                            }
                            case 1: {
                                if (this.pendingItem.id == 92 && BoardState.meldSlots[0][0] != -1
                                        || this.pendingItem.id == 93 && BoardState.meldSlots[1][0] != -1
                                        || this.pendingItem.id == 94 && BoardState.meldSlots[2][0] != -1) {
                                    this.savedPage = MainCanvas.scoreList.selected;
                                    this.savedOffset = MainCanvas.scoreList.scrollOffset;
                                    this.actionCode = 16;
                                    this.nextAction = 10;
                                    this.runState();
                                } else {
                                    MainCanvas.resetScroll();
                                    MainCanvas.textBox.setText(DialogueText.menuLabels[45]);
                                    this.state = 4;
                                }
                                break;
                            }
                            case 2: {
                                if (MainCanvas.scoreList.selected >= this.groupStart) {
                                    this.groupIndex = (byte) (MainCanvas.scoreList.selected - this.groupStart);
                                    this.nextAction = 17;
                                    this.runState();
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            }
            case 11: {
                if (state == 0) {
                    if (!this.collapsed) {
                        this.savedPage = 0;
                        this.transition = 2;
                    } else {
                        this.savedPage = 0;
                        this.collapsed = false;
                        this.nextAction = 17;
                        this.runState();
                    }
                } else if (state == 1) {
                    state = savedState;
                } else if (state == 4) {
                    state = 0;
                } else if (this.state >= 11) {
                    state = 0;
                }
            }

        }
    }

    private void resetState() {
        MainCanvas.textBox.clear();
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        MainCanvas.textBox.setColor(0xFFFFFF);
        MainCanvas.textBox.setSize(width - (padding << 2) - 30,
                (height - (26 + MainCanvas.rowHeight + padding) - MainCanvas.rowHeight >> 1)
                        - 20);
        MainCanvas.resetScroll();
        MainCanvas.textBox.setText(GameRules.describeSlots(BoardState.waitSlots));
        this.game.menu.cursor = 0;
        this.editorPage = 0;
        this.state = 0;
        this.selectedSlot = 0;
        this.dirty = true;

        // map each hand slot's tile id to its index in the tile table
        for (int slot = 0; slot < BoardState.handEnd.length; slot++) {
            if (BoardState.handEnd[slot] != -1) {
                for (int item = 0; item < BoardState.tiles.length; item++) {
                    if (BoardState.tiles[item].id == BoardState.handEnd[slot]) {
                        BoardState.handStart[slot] = item;
                    }
                }
            }
        }
    }

    public void loadItemList() {
        MainCanvas.scoreList.configure(width - (padding << 2), height - 26
                - 20 - MainCanvas.rowHeight - (padding << 2),
                MainCanvas.smallFont, width - (padding << 2), MainCanvas.rowHeight,
                0, 1);
        MainCanvas.scoreList.selected = 0;
        this.labelX = new int[1];
        this.labels = new String[1];
        this.labelX[0] = width - (padding << 3) - 16;
        this.visibleIndices = null;

        if (BoardState.tiles != null) {
            this.available = new boolean[BoardState.tiles.length];

            for (int idx = 0; idx < BoardState.tiles.length; idx++) {
                if (BoardState.tiles[idx].kind == 10) {
                    for (int tileIdx = 0; tileIdx < BoardState.handStart.length; tileIdx++) {
                        if (BoardState.handStart[tileIdx] == idx) {
                            this.available[idx] = true;
                            break;
                        }
                    }
                    this.visibleIndices = DrawUtils.appendInt(
                            this.visibleIndices, idx);
                }
            }
        }

        if (this.visibleIndices != null) {
            for (int idx = 0; idx < this.visibleIndices.length; idx++) {
                this.labels[0] = GameRules
                        .describeEffect(BoardState.tiles[this.visibleIndices[idx]]);
                MainCanvas.scoreList.addItem(idx, this.labels, this.labelX);
            }
        }
    }

    private void paintEditor(Graphics graphics) {
        this.updateSlide(graphics);
        DrawUtils.drawTitledPanel(graphics, this.originX + this.offsetX, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(DialogueText.menuLabels[44], originX
                + this.offsetX + (width >> 1), originY + (26 - MainCanvas.fontHeight >> 1), 17);

        if (this.editorPage == 0) {
            int areaTop = originY + 26 + MainCanvas.rowHeight + padding;
            int areaHeight = height - (26 + MainCanvas.rowHeight + padding)
                    - MainCanvas.rowHeight;
            DrawUtils.drawCornerFrame(graphics, this.originX + this.offsetX + (padding << 1),
                    areaTop,
                    width - (padding << 2),
                    areaHeight >> 1);

            int[][] points = {
                    {this.originX + this.offsetX + (padding << 1) + 20,
                            areaTop
                                    + ((areaHeight >> 2) - 20 >> 1) + 3},
                    {this.originX + this.offsetX + (padding << 1)
                            + width - (padding << 2) - 40,
                            areaTop
                                    + ((areaHeight >> 2) - 20 >> 1) + 3},
                    {this.originX + this.offsetX + (padding << 1) + 20,
                            areaTop + (areaHeight >> 2)
                                    + ((areaHeight >> 2) - 20 >> 1) - 3},
                    {this.originX + this.offsetX + (padding << 1)
                            + width - (padding << 2) - 40,
                            areaTop + (areaHeight >> 2)
                                    + ((areaHeight >> 2) - 20 >> 1) - 3},
                    {105 + this.offsetX,
                            areaTop + ((areaHeight >> 1) - 30 >> 1)}};

            for (int row = 0; row < points.length; row++) {
                boolean drawSeparator = true;
                if (row == points.length - 1) {
                    drawSeparator = false;
                }
                DrawUtils.drawStripes(graphics,
                        points[row][0],
                        points[row][1], drawSeparator);
            }

            DrawUtils.drawPath(graphics, BoardState.tileLayout,
                    this.originX, width, this.padding, areaTop, areaHeight,
                    this.offsetX);
            DrawUtils.drawNestedRect(graphics,
                    this.selectedSlot == 4 ? points[this.selectedSlot][0] : points[this.selectedSlot][0] - 5,
                    this.selectedSlot == 4 ? points[this.selectedSlot][1] : points[this.selectedSlot][1] - 5,
                    29, 29);

            for (int row = 0; row < BoardState.handStart.length; row++) {
                if (BoardState.handStart[row] != -1) {
                    if (row < 4) {
                        DrawUtils.drawUnitIcon(graphics,
                                BoardState.tiles[BoardState.handStart[row]],
                                points[row][0] + 2, points[row][1] + 2);
                    } else {
                        DrawUtils.drawUnitFrame(graphics,
                                BoardState.tiles[BoardState.handStart[row]],
                                points[row][0] + 4, points[row][1] + 4);
                    }
                }
            }

            int midY = areaTop + (areaHeight >> 1);
            DrawUtils.drawCornerBox(graphics, this.originX + this.offsetX + (padding << 1),
                    midY, width - (padding << 2), areaHeight >> 1);

            if (MainCanvas.textBox.getContentHeight() > MainCanvas.textBox.viewHeight) {
                MainCanvas.advanceScroll();
                graphics.setClip(this.originX + this.offsetX + (padding << 1) + 15,
                        midY + 10, width - (padding << 2) - 30, (areaHeight >> 1) - 20);
                MainCanvas.textBox.paint(graphics, this.originX
                                + this.offsetX + (padding << 1) + 15,
                        midY + (areaHeight >> 1) - 20 + 10
                                - MainCanvas.scrollOffset);
            } else {
                graphics.setClip(this.originX + this.offsetX + (padding << 1) + 15,
                        midY + 10, width - (padding << 2) - 30, (areaHeight >> 1) - 20);
                MainCanvas.textBox.paint(graphics, this.originX
                        + this.offsetX + (padding << 1) + 15, midY + 10);
            }
        }

        if (this.editorPage == 1) {
            int listTop = this.originY + 26 + MainCanvas.rowHeight + padding;

            this.visibleCount = Math.min(MainCanvas.scoreList.count,
                    MainCanvas.scoreList.itemsPerPage);

            for (int row = this.visibleCount - 1; row >= 0; row--) {
                int itemIdx = row + MainCanvas.scoreList.scrollOffset;

                if (itemIdx == MainCanvas.scoreList.selected) {
                    this.highlighted = true;
                } else {
                    this.highlighted = false;
                }

                DrawUtils.drawSplitBox(graphics, this.originX + this.offsetX + (padding << 1),
                        listTop + MainCanvas.rowHeight * row, width
                                - (padding << 2), MainCanvas.rowHeight, 16
                                + (padding << 1), 1, this.highlighted);
                DrawUtils.drawUnitIcon(graphics, BoardState.tiles[this.visibleIndices[MainCanvas.scoreList.items[itemIdx].itemId]],
                        this.originX + this.offsetX + (padding * 3), listTop
                                + MainCanvas.rowHeight * row
                                + (MainCanvas.rowHeight - 16 >> 1));

                if (this.available[this.visibleIndices[MainCanvas.scoreList.items[itemIdx].itemId]] == true) {
                    this.drawCursorIcon(graphics, this.originX + this.offsetX + (padding * 3) + 16
                            - 5, listTop
                            + MainCanvas.rowHeight * row
                            + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
                } else {
                    graphics.setColor(0x000000);
                }

                int rowY = listTop + MainCanvas.rowHeight * row;

                graphics.setClip(0, 0, 240, 320);
                TextList.drawText(graphics,
                        MainCanvas.scoreList.items[itemIdx].itemIndices[0],
                        this.originX + this.offsetX + (padding * 5) + 16, rowY
                                + MainCanvas.textBaseline, labelX[0],
                        MainCanvas.rowHeight, 20, this.highlighted);
            }

            graphics.setClip(0, 0, 240, 320);

            if (this.visibleCount == 0) {
                graphics.setColor(0x000000);
                graphics.drawString(DialogueText.menuLabels[34], 120, 160, 17);
            }

            if (MainCanvas.scoreList.scrollOffset > 0) {
                DrawUtils.drawTriangleArrow(graphics, this.originX + this.offsetX, listTop
                                + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1),
                        MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
            }

            if (MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
                DrawUtils.drawTriangleArrow(graphics, this.originX + this.offsetX + width
                                - MainCanvas.halfRowHeight, listTop
                                + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1),
                        MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
            }

        }

        if (state == 1) {
            this.drawPanel(graphics);
        } else if (state == 4) {
            this.panelWidth = 114;
            this.panelHeight = height - 52 - 20;
            this.panelX = this.originX
                    + (width - this.panelWidth >> 1);
            this.panelY = this.originY + (height - this.panelHeight >> 1);
            DrawUtils.drawTabBackground(graphics, this.panelX,
                    this.panelY, this.panelHeight);
            MainCanvas.updateScroll();
            graphics.setClip(this.panelX + padding, this.panelY + 20
                    + padding, this.panelWidth, this.panelHeight - 20 - (padding << 1));
            MainCanvas.textBox.paint(graphics, this.panelX
                            + padding,
                    this.panelY + 20 + padding
                            - MainCanvas.scrollOffset);
        } else if (this.state >= 11) {
            graphics.setClip(0, 0, 240, 320);
            this.panelWidth = 114;
            this.panelHeight = 20 + MainCanvas.rowHeight * this.labels.length;
            this.panelX = this.originX + (width - this.panelWidth >> 1);
            this.panelY = this.originY + (height - this.panelHeight >> 1);
            DrawUtils.drawTabBackground(graphics, this.panelX, this.panelY,
                    this.panelHeight);

            for (int row = 0; row < this.labels.length; row++) {
                if (row == MainCanvas.listCursor) {
                    graphics.setColor(0x7EC7FC);
                    graphics.fillRect(this.panelX + 1, this.panelY + 20
                            + MainCanvas.rowHeight * row + 1, this.panelWidth - 3,
                            MainCanvas.rowHeight - 2);
                }

                graphics.setColor(0x000000);
                graphics.drawString(this.labels[row], this.originX + (width >> 1),
                        this.panelY + 20 + MainCanvas.textBaseline
                                + MainCanvas.rowHeight * row, 17);
            }
        }

        MainCanvas.drawSoftKeys(graphics, (byte) 1);
        MainCanvas.drawSoftKeys(graphics, (byte) 2);
    }
}
