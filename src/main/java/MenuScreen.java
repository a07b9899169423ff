import javax.microedition.lcdui.Graphics;

public class MenuScreen {

    private Game game; // engine reference

    private int fontHeight;

    private TextView cache;
    private int lockCount;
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

    public int mode;
    public int nextAction;
    public int cursor;
    private int cursor3;

    private int quantity;
    public byte state;
    public byte busyState;
    private byte savedState;
    private String[] labels;
    private int[] labelX;
    private Item pendingItem;
    private int itemIndex;
    private int cost;
    private byte category;
    private Item[] items;
    private Item[] cachedItems;
    private Item[] slots;
    private int[] visibleIndices;

    private int[] candidateIndices;

    private int savedPage;
    private int visibleCount;
    private boolean[] available;
    private Item cursorItem;

    public byte keyIndex;

    public int scroll;

    public boolean dirty;

    public int phase;

    public int offset;

    private void handleKey5(int key) {
        if (offset != 0) {
            return;
        }
        if (Game.tutorialMode && key != 5) {
            Game.showMessage(Texts.messages[25]);
            return;
        }
        switch (key) {
        case 2:
            if (state == 0) {
                if (scroll == 2) {
                    scroll = 0;
                    dirty = true;
                } else {
                    if (scroll == 3) {
                        scroll = 1;
                        dirty = true;
                        return;
                    }
                    return;
                }
            } else {
                if (state == 1) {
                    Ui.nudgeScroll(true);
                    return;
                }
                if (state >= 11) {
                    if (Ui.listCursor > 0) {
                        Ui.listCursor--;
                        return;
                    }
                    return;
                }
                else {
                    Ui.scoreList.moveSelection(key);
                    return;
                }
            }
            break;
        case 8:
            if (state == 0) {
                if (scroll == 0) {
                    scroll = 2;
                    dirty = false;
                } else {
                    if (scroll == 1) {
                        scroll = 3;
                        dirty = false;
                        return;
                    }
                    return;
                }
            } else {
                if (state == 1) {
                    Ui.nudgeScroll(false);
                    return;
                }
                if (state >= 11) {
                    if (Ui.listCursor < labels.length - 1) {
                        Ui.listCursor++;
                        return;
                    }
                    return;
                }
                else {
                    Ui.scoreList.moveSelection(key);
                    return;
                }
            }
            break;
        case 4:
            if (state == 0) {
                if (dirty) {
                    if (scroll == 1) {
                        scroll = 4;
                        return;
                    }
                    if (scroll == 4) {
                        scroll = 0;
                        return;
                    }
                    return;
                }
                if (scroll == 3) {
                    scroll = 4;
                    return;
                }
                if (scroll == 4) {
                    scroll = 2;
                }
            } else {
                if (state == 2) {
                    Ui.scoreList.selected = Math.max(0, Ui.scoreList.selected - Ui.scoreList.itemsPerPage);
                    Ui.scoreList.scrollOffset = Math.max(0, Ui.scoreList.scrollOffset - Ui.scoreList.itemsPerPage);
                    return;
                }
                return;
            }
            break;
        case 6:
            if (state == 0) {
                if (dirty) {
                    if (scroll == 0) {
                        scroll = 4;
                        return;
                    }
                    if (scroll == 4) {
                        scroll = 1;
                        return;
                    }
                    return;
                }
                if (scroll == 2) {
                    scroll = 4;
                    return;
                }
                if (scroll == 4) {
                    scroll = 3;
                }
            } else {
                if (state == 2) {
                    Ui.scoreList.selected = Math.min(Ui.scoreList.count - 1, Ui.scoreList.selected + Ui.scoreList.itemsPerPage);
                    Ui.scoreList.scrollOffset = Math.min(Math.max(0, Ui.scoreList.count - Ui.scoreList.itemsPerPage), Ui.scoreList.scrollOffset + Ui.scoreList.itemsPerPage);
                    return;
                }
                return;
            }
            break;
        case 11:
            if (state == 0) {
                savedPage = 0;
                phase = 2;
                // Clear every row that holds a value not found in waitSlots
                for (int i = 0; i < Player.meldSlots.length; i++) {
                    int j = 0;
                    while (j < Player.meldSlots[i].length) {
                        boolean found = false;
                        for (int k = 0; k < Player.waitSlots.length; k++) {
                            if (Player.meldSlots[i][j] == Player.waitSlots[k]
                                    || Player.meldSlots[i][j] == -22) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            j++;
                            continue;
                        }
                        for (int k = 0; k < Player.meldSlots[i].length; k++) {
                            Player.meldSlots[i][k] = -1;
                        }
                        break;
                    }
                }
                for (int i = 2; i < Player.equipSlots.length; i++) {
                    if (Player.equipSlots[i] > -1
                            && Player.tiles[Player.equipSlots[i]].id >= 92
                            && Player.tiles[Player.equipSlots[i]].id <= 94
                            && Player.meldSlots[Player.tiles[Player.equipSlots[i]].id - 92][0] == -1) {
                        Player.equipSlots[i] = -1;
                    }
                }
                return;
            }
            if (state == 1) {
                state = savedState;
                return;
            }
            if (state == 4) {
                state = 2;
                return;
            }
            if (state >= 11) {
                if (quantity == 0) {
                    state = 0;
                    return;
                } else {
                    state = 2;
                    return;
                }
            }
            if (state == 2) {
                state = 0;
                quantity = 0;
                Ui.textBox.setDefaultColor(16777215);
                Ui.textBox.setSize((width - (padding << 2)) - 30, (((height - (26 + Ui.rowHeight + padding)) - Ui.rowHeight) >> 1) - 20);
                Ui.resetScroll();
                Ui.textBox.setText(ItemText.describeSlots(Player.waitSlots));
                return;
            }
            return;
        case 3:
        case 7:
        case 9:
        default:
            return;
        case 5:
        case 10:
            if (state == 4 || state == 5) {
                state = 2;
                return;
            }
            if (state == 0) {
                if (Player.handStart[scroll] == -1) {
                    labels = new String[1];
                    labels[0] = Texts.itemActionNames[10];
                    state = 13;
                } else if (Game.tutorialMode) {
                    Game.tutorialMode = false;
                    Game.tutorialStep = 0;
                    game.nextScreen = 41;
                } else {
                    labels = new String[2];
                    labels[0] = Texts.itemActionNames[10];
                    labels[1] = Texts.itemActionNames[3];
                    state = 12;
                }
                Ui.listCursor = 0;
                return;
            }
            if (state == 2) {
                itemIndex = visibleIndices[Ui.scoreList.items[Ui.scoreList.selected].index];
                pendingItem = Player.tiles[itemIndex];
                labels = new String[2];
                labels[0] = Texts.itemActionNames[4];
                labels[1] = Texts.itemActionNames[9];
                state = 11;
                if (Game.tutorialMode) {
                    Ui.listCursor = 1;
                    return;
                }
                return;
            }
            if (state == 11) {
                savedState = state;
                switch (Ui.listCursor) {
                case 0:
                    if (pendingItem != null) {
                        Ui.textBox.setDefaultColor(0);
                        Ui.textBox.setSize(114 - (padding << 1), height - 52 - 20 - 20 - Ui.rowHeight - (padding << 1));
                        Ui.textBox.setText(ItemText.describeFull(pendingItem));
                        Ui.resetScroll();
                        state = 5;
                    }
                    state = 1;
                    return;
                case 1:
                    if (available[visibleIndices[Ui.scoreList.items[Ui.scoreList.selected].index]]) {
                        Ui.textBox.setDefaultColor(0);
                        Ui.textBox.setSize(114 - (padding << 1), height - 52 - 20 - 20 - Ui.rowHeight - (padding << 1));
                        Ui.resetScroll();
                        Ui.textBox.setText(Texts.menuLabels[46]);
                        state = 4;
                        return;
                    } else if ((scroll >= 4 || pendingItem.id >= 107) && (scroll != 4 || pendingItem.id < 107)) {
                        Ui.textBox.setDefaultColor(0);
                        Ui.textBox.setSize(114 - (padding << 1), height - 52 - 20 - 20 - Ui.rowHeight - (padding << 1));
                        Ui.resetScroll();
                        Ui.textBox.setText(Texts.menuLabels[47]);
                        state = 4;
                        return;
                    } else {
                        if (Player.handStart[scroll] != -1) {
                            Player.discardAt(Player.handStart[scroll]);
                        }
                        Player.handEnd[scroll] = pendingItem.id;
                        Player.tileLayout[scroll][0] = 1;
                        state = 0;
                        quantity = 0;
                        for (int i2 = 0; i2 < Player.tiles.length; i2++) {
                            if (Player.tiles[i2].kind == 10) {
                                for (int k2 = 0; k2 < Player.handEnd.length; k2++) {
                                    if (Player.tiles[i2].id == Player.handEnd[k2] && scroll == k2) {
                                        itemIndex = i2;
                                    }
                                }
                            }
                        }
                        Player.discardTileAt(itemIndex);
                        for (int i2 = 0; i2 < Player.tiles.length; i2++) {
                            if (Player.tiles[i2].kind == 10) {
                                for (int k2 = 0; k2 < Player.handEnd.length; k2++) {
                                    if (Player.tiles[i2].id == Player.handEnd[k2]) {
                                        Player.handStart[k2] = i2;
                                    }
                                }
                            }
                        }
                        Player.applyPoints();
                        for (int i2 = 0; i2 < Player.tiles.length; i2++) {
                            if (Player.tiles[i2].kind == 10) {
                                for (int k2 = 0; k2 < Player.handEnd.length; k2++) {
                                    if (Player.tiles[i2].id == Player.handEnd[k2]) {
                                        Player.handStart[k2] = i2;
                                    }
                                }
                            }
                        }
                        Ui.textBox.setDefaultColor(16777215);
                        Ui.textBox.setSize((width - (padding << 2)) - 30, (((height - (26 + Ui.rowHeight + padding)) - Ui.rowHeight) >> 1) - 20);
                        Ui.resetScroll();
                        Ui.textBox.setText(ItemText.describeSlots(Player.waitSlots));
                        return;
                    }
                default:
                    return;
                }
            } else {
                if (state == 12) {
                    savedState = state;
                    switch (Ui.listCursor) {
                    case 0:
                        state = 2;
                        quantity = 1;
                        loadItemList();
                        Ui.scoreList.selected = 0;
                        Ui.scoreList.scrollOffset = 0;
                        return;
                    case 1:
                        Player.discardAt(Player.handStart[scroll]);
                        for (int i3 = 0; i3 < Player.tiles.length; i3++) {
                            if (Player.tiles[i3].kind == 10) {
                                for (int k3 = 0; k3 < Player.handEnd.length; k3++) {
                                    if (Player.tiles[i3].id == Player.handEnd[k3]) {
                                        Player.handStart[k3] = i3;
                                    }
                                }
                            }
                        }
                        Player.handStart[scroll] = -1;
                        Player.handEnd[scroll] = -1;
                        Player.applyPoints();
                        for (int i3 = 0; i3 < Player.tiles.length; i3++) {
                            if (Player.tiles[i3].kind == 10) {
                                for (int k3 = 0; k3 < Player.handEnd.length; k3++) {
                                    if (Player.tiles[i3].id == Player.handEnd[k3]) {
                                        Player.handStart[k3] = i3;
                                    }
                                }
                            }
                        }
                        Player.tileLayout[scroll][0] = 0;
                        state = 0;
                        Ui.resetScroll();
                        Ui.textBox.setText(ItemText.describeSlots(Player.waitSlots));
                        return;
                    default:
                        return;
                    }
                }
                if (state == 13) {
                    savedState = state;
                    switch (Ui.listCursor) {
                    case 0:
                        state = 2;
                        quantity = 1;
                        loadItemList();
                        Ui.scoreList.selected = 0;
                        Ui.scoreList.scrollOffset = 0;
                        return;
                    default:
                        return;
                    }
                }
                return;
            }
        }
    }

    public void reset2() {
        mode = -1;
        cursor = 0;
        state = 0;
        cursor3 = 0;
        savedPage = -1;
        runState();
    }

    public void update() {
        if (fontHeight > 0) {
            fontHeight--;
        }

        if (lockCount > 0) {
            lockCount--;
            if (lockCount == 1) {
                if (nextAction == 41) {
                    game.nextScreen = 41;
                    Ui.stateTimer = -7;
                    return;
                }
                runState();
            }
        } else if (lockCount < 0) {
            lockCount++;
        }
    }

    public void paint2(Graphics g) {
        if (mode == 0 || width < 240 || height < 320) {
            game.drawBackground(g);
        }
        switch (mode) {
        case 0:
            drawMenuItems(g);
            break;
        case 1:
            drawPage(g);
            break;
        case 2:
            paintItemList(g);
            break;
        case 3:
            paintVolume(g);
            break;
        case 4:
            paint(g);
            break;
        case 5:
            paintShop(g);
            break;
        case 6:
            paintCombine(g);
            break;
        case 7:
            paintSelect(g);
            break;
        case 9:
            paintMain(g);
            break;
        case 10:
            paintPickList(g);
            break;
        case 11:
            paintSlots(g);
            break;
        case 12:
            paintSell(g);
            break;
        case 13:
            paintRecipeList(g);
            break;
        case 14:
            paintPanel(g);
            break;
        case 15:
            paintEditor(g);
            break;
        case 16:
            paintPageList(g);
            break;
        case 17:
            paintItems(g);
        default:
            break;
        }
        game.drawOverlay(g);
    }

    public void dispatchKey(int key) {
        switch (mode) {
        case 0:
            handleKey2(key);
            break;
        case 1:
            moveCursor(key);
            break;
        case 2:
            onKey2(key);
            break;
        case 3:
            onKeyMenu(key);
            break;
        case 4:
            handleKey(key);
            break;
        case 5:
            onAction(key);
            break;
        case 6:
            handleSelect(key);
            break;
        case 7:
            onKey(key);
            break;
        case 9:
            handleKey6(key);
            break;
        case 10:
            onKeyPick(key);
            break;
        case 11:
            handleCommand(key);
            break;
        case 12:
            onKeyShop(key);
            break;
        case 13:
            handleOption(key);
            break;
        case 14:
            handleKey3(key);
            break;
        case 15:
            handleKey5(key);
            break;
        case 16:
            handleKey4(key);
            break;
        case 17:
            handleCommand2(key);
        default:
            break;
        }
    }

    public void onKeyRelease(int key) {
    }

    private void drawCursorIcon(Graphics g, int x, int y) {
        g.setColor(16777215);
        g.fillRect(x + 1, y + 1, 3, 5);
        g.setColor(0);
        g.drawRect(x, y, 4, 6);
        g.fillRect(x + 2, y + 2, 2, 1);
        g.fillRect(x + 2, y + 4, 2, 1);
    }

    private void drawPanel(Graphics g) {
        panelWidth = 114;
        panelHeight = height - 52 - 20;
        panelX = originX + (width - panelWidth >> 1);
        panelY = originY + (height - panelHeight >> 1);
        Ui.updateScroll();
        DrawUtil.drawTabBackground(g, panelX, panelY, panelHeight);
        g.setColor(16777215);
        g.drawString(Texts.menuLabels[9], panelX + (panelWidth >> 1), panelY + Ui.textBaseline, 17);
        if (Ui.scrollOffset > 0) {
            DrawUtil.drawTriangleArrow(g, (panelX + (panelWidth >> 1)) - Ui.halfRowHeight - padding, panelY + panelHeight - Ui.halfRowHeight - (Ui.rowHeight - Ui.halfRowHeight >> 1), Ui.halfRowHeight, Ui.halfRowHeight, 1, 16776960, 0);
        } else {
            DrawUtil.drawTriangleArrow(g, (panelX + (panelWidth >> 1)) - Ui.halfRowHeight - padding, panelY + panelHeight - Ui.halfRowHeight - (Ui.rowHeight - Ui.halfRowHeight >> 1), Ui.halfRowHeight, Ui.halfRowHeight, 1, 1, 0);
        }
        if (Ui.scrollOffset + Ui.textBox.height < Ui.textBox.getTextHeight()) {
            DrawUtil.drawTriangleArrow(g, panelX + (panelWidth >> 1) + padding, panelY + panelHeight - Ui.halfRowHeight - (Ui.rowHeight - Ui.halfRowHeight >> 1), Ui.halfRowHeight, Ui.halfRowHeight, 4, 16776960, 0);
        } else {
            DrawUtil.drawTriangleArrow(g, panelX + (panelWidth >> 1) + padding, panelY + panelHeight - Ui.halfRowHeight - (Ui.rowHeight - Ui.halfRowHeight >> 1), Ui.halfRowHeight, Ui.halfRowHeight, 4, 1, 0);
        }
        g.setColor(11189147);
        g.fillRect(panelX, panelY + panelHeight - Ui.rowHeight, panelWidth, 1);
        g.setColor(0);
        g.setClip(panelX + padding, panelY + 20 + padding, panelWidth - (padding << 1), ((panelHeight - 20 - Ui.rowHeight) - (padding << 1)));
        Ui.textBox.draw(g, panelX + padding, (panelY + 20 + padding) - Ui.scrollOffset);
    }

    private void drawLabeledRow(Graphics g, int y, String label, String hint) {
        int x = (originX + offset + (padding << 1));
        int w = width - (padding << 2);
        int cbSize = 16;
        int cbX = x + padding;
        int cbY = y + (Ui.rowHeight - cbSize >> 1);
        g.setColor(16777215);
        g.fillRect(x, y, w, Ui.rowHeight);
        g.setColor(8543288);
        g.drawRect(cbX, cbY, cbSize, cbSize);
        g.drawRect(cbX + 2, cbY + 2, cbSize - 4, cbSize - 4);
        g.drawRect(cbX + 4, cbY + 4, cbSize - 8, cbSize - 8);
        g.drawRect(cbX + 5, cbY + 5, cbSize - 10, cbSize - 10);
        g.setColor(0);
        g.drawRect(x, y, w - 1, Ui.rowHeight);
        if (label != null) {
            g.drawString(label, (x + padding + (padding << 1) + 16), (y + Ui.textBaseline), 20);
        }
        if (hint != null) {
            g.drawString(hint, (x + w - padding), (y + Ui.textBaseline), 24);
        }
    }

    private void drawTab(Graphics g, int x, int y, boolean selected) {
        int w = width - (padding << 2);
        g.setFont(Ui.smallFont);
        if (selected) {
            g.setColor(3695746);
        } else {
            g.setColor(8543288);
        }
        int gap = 6;
        g.fillRect(x, y, w, Ui.rowHeight);
        g.setColor(16183003);
        g.fillRect(x, y + Ui.rowHeight, w, Ui.rowHeight);
        g.setColor(4796180);
        g.drawRect(x, y, w - 1, (Ui.rowHeight << 1) - 1);
        g.setColor(16777215);
        g.fillRect(x + 1, y + 1, Ui.rowHeight - 2, Ui.rowHeight - 2);
        if (selected) {
            g.drawImage(Images.images[Ui.questIconIds[11]], (x + (Ui.rowHeight - 16 >> 1)), (y + (Ui.rowHeight - 16 >> 1)), 20);
        } else {
            g.drawImage(Images.images[Ui.questIconIds[10]], (x + (Ui.rowHeight - 16 >> 1)), (y + (Ui.rowHeight - 16 >> 1)), 20);
        }
    }

    private void loadOptions() {
        int i, i1;
        int[] optionIds = null;
        cachedItems = null;
        candidateIndices = null;
        items = null;
        visibleIndices = null;
        slots = new Item[2];
        i = 0;
        if (Player.handSize != 0 && Player.tiles != null) {
            boolean isSynth = false;
            int[] ids = ItemText.optionsFor(category);
            for (i = 0; i < ids.length; i++) {
                Item entry;
                if (ids[i] >= 88 || ids[i] == 3) {
                    entry = new Item(GameData.recipeInfo[ids[i]][0], (byte) 5, (byte) 15, (byte) GameData.recipeInfo[ids[i]][1], 1);
                } else {
                    entry = new Item(GameData.recipeInfo[ids[i]][0], (byte) -10, (byte) -20, (byte) GameData.recipeInfo[ids[i]][1], 1);
                }
                if (!isSynth || ItemText.isAvailable(entry)) {
                    optionIds = DrawUtil.appendInt(optionIds, ids[i]);
                    items = DrawUtil.appendItem(items, entry);
                }
            }
            enabled = null;
            if (items == null) {
                return;
            }
            enabled = new boolean[items.length];
            for (i = enabled.length - 1; i >= 0; i--) {
                enabled[i] = false;
            }
            if (Player.tiles != null) {
                for (i = items.length - 1; i >= 0; i--) {
                    Item optionA = GameData.ingredients[optionIds[i]][0];
                    Item optionB = GameData.ingredients[optionIds[i]][1];
                    if (!isSynth || ItemText.isKnown(items[i])) {
                        if (optionIds[i] >= 124 && optionIds[i] <= 126) {
                            for (i1 = Player.tiles.length - 1; i1 >= 0; i1--) {
                                if (Item.compare(Player.tiles[i1], optionA) == 0 && Player.tiles[i1].count >= optionA.count) {
                                    optionB.tier = (byte) Math.min(2, Player.tiles[i1].level / 3);
                                    for (int i2 = Player.tiles.length - 1; i2 >= 0; i2--) {
                                        if (Item.compare(Player.tiles[i2], optionB) == 0 && Player.tiles[i2].count >= optionB.count) {
                                            enabled[i] = true;
                                            break;
                                        }
                                    }
                                    if (enabled[i]) {
                                        break;
                                    }
                                }
                            }
                        } else if (optionIds[i] >= 127 && optionIds[i] <= 129) {
                            for (i1 = Player.tiles.length - 1; i1 >= 0; i1--) {
                                if (Item.compare(Player.tiles[i1], optionA) == 0 && Player.tiles[i1].count >= optionA.count) {
                                    for (int i2 = Player.tiles.length - 1; i2 >= 0; i2--) {
                                        if (Item.compare(Player.tiles[i2], optionB) == 0 && Player.tiles[i2].count >= optionB.count) {
                                            enabled[i] = true;
                                            break;
                                        }
                                    }
                                    if (enabled[i]) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            int optionAIdx = DrawUtil.indexOf(Player.tiles, optionA);
                            if (optionAIdx >= 0 && Player.tiles[optionAIdx].count >= optionA.count) {
                                int optionBIdx = DrawUtil.indexOf(Player.tiles, optionB);
                                if (optionBIdx >= 0 && Player.tiles[optionBIdx].count >= optionB.count) {
                                    enabled[i] = true;
                                }
                            }
                        }
                    }
                }
            }
            Ui.listCursor = 0;
            for (i = 0; i < items.length; i++) {
                visibleIndices = DrawUtil.appendInt(visibleIndices, optionIds[i]);
                labels[0] = ItemText.describe(items[i]);
                Ui.scoreList.setRow(i, labels, labelX);
            }
            itemIndex = optionIds[Ui.scoreList.selected];
            cache.setText(buildDescription(GameData.ingredients[itemIndex][0], GameData.ingredients[itemIndex][1], items[Ui.scoreList.selected]));
            optionIds = null;
        }
    }

    public String buildDescription(Item next, Item cur, Item eq) {
        String describe = "";
        int idx = -1;
        for (int k = Player.tiles.length - 1; k >= 0; k--) {
            if (Item.compare(Player.tiles[k], next) == 0 &&
              Player.tiles[k].count >= next.count) {
                idx = 0;
                break;
            }
        }
        // Entries the player does not have enough of are wrapped in %c1%...%c%
        if (idx == 0) {
            describe = new StringBuffer().append(describe).append(ItemText.describe(next)).append(" \u00D7 ").append(next.count).append("%n%").toString();
        } else {
            describe = new StringBuffer().append(describe).append("%c1%").append(ItemText.describe(next)).append(" \u00D7 ").append(next.count).append("%c%").append("%n%").toString();
        }
        idx = -1;
        for (int k = Player.tiles.length - 1; k >= 0; k--) {
            if (Item.compare(Player.tiles[k], cur) == 0 &&
              Player.tiles[k].count >= cur.count) {
                idx = 0;
                break;
            }
        }
        if (idx == 0) {
            describe = new StringBuffer().append(describe).append(ItemText.describe(cur)).append(" \u00D7 ").append(cur.count).append("%p%").toString();
        } else {
            describe = new StringBuffer().append(describe).append("%c1%").append(ItemText.describe(cur)).append(" \u00D7 ").append(cur.count).append("%c%").append("%p%").toString();
        }
        return describe;
    }
}
