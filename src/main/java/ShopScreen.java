import javax.microedition.lcdui.Graphics;

public class ShopScreen {
    private Engine game;
    private int tickCount;
    private TextWrapper textWrapper;
    private int lockCount;
    private int width;
    private int height;
    private int originX;
    private int originY;
    public int inset;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private boolean[] enabled;
    public int mode;
    public int nextAction;
    public int cursor;
    private int cursor3;
    public int boxWidth;
    public int cursor2;
    public int gapWidth;
    public int rightWidth;
    private int quantity;
    public byte state;
    public byte busyState;
    private byte savedState;
    private String[] labels;
    private int[] labelX;
    private Tile pendingItem;
    private int itemIndex;
    private int cost;
    private byte category;
    public byte level;
    private Tile[] items;
    private Tile[] cachedItems;
    private Tile[] slots;
    private int[] visibleIndices;
    private int[] candidateIndices;
    private boolean highlightActive;
    private int savedPage;
    private int savedOffset;
    private int lastKey;
    private int savedIndex;
    private int focusRow;
    private boolean highlighted;
    private int visibleCount;
    private boolean[] available;
    private String[] categoryNames;
    private byte category2;
    private int detailHeight;
    private int maxQuantity;
    private Tile cursorItem;
    private int itemCount = DialogueText.attributeCategoryNames.length;
    public static boolean paused;
    public byte selectedType;
    public byte[] typeFlags;
    public boolean confirmed;
    public byte menuIndex;
    public byte subIndex;
    public byte subState;
    public int scrollPos;
    public int scrollMax;
    public boolean needsRefresh;
    public int scrollMode;
    public int[] scrollX;
    public int[] delays;
    public int offset;
    public byte slideStep = 0;
    public int phase;

    public ShopScreen(Engine game) {
        this.game = game;
        this.textWrapper = new TextWrapper();
        this.textWrapper.setFont(MainCanvas.smallFont);
        this.textWrapper.setDefaultColor(3098456);
        this.width = 176;
        this.height = 226;
        this.originX = 240 - this.width >> 1;
        this.originY = 320 - this.height >> 1;
        this.inset = this.width - ImageCache.images[MainCanvas.questIconIds[1]].getWidth() >> 1;
        paused = false;
        this.lastKey = -1;
    }

    public void release() {
        this.textWrapper = null;
        this.items = null;
        this.slots = null;
        this.visibleIndices = null;
        this.labels = null;
        this.labelX = null;
        this.cachedItems = null;
        this.lastKey = -1;
    }

    public void runState() {
        this.lockCount = 0;
        this.panelWidth = this.width;
        this.panelHeight = this.height;
        this.panelX = this.originX;
        this.panelY = this.originY;
        switch (this.nextAction) {
            default:
                break;
            case 0:
                this.checkStartState();
                break;
            case 1:
                this.setupMenu();
                break;
            case 2:
                this.initialize();
                break;
            case 3:
                this.showExitMenu();
                break;
            case 4:
                this.init();
                break;
            case 5:
                this.reset3();
                break;
            case 6:
                this.loadRecipes();
                break;
            case 7:
                this.resetState2();
                break;
            case 9:
                this.enterLoadState();
                break;
            case 10:
                this.reset();
                break;
            case 11:
                this.buildMenu();
                break;
            case 12:
                this.populateList();
                break;
            case 13:
                this.initLayout();
                break;
            case 14:
                this.initList();
                break;
            case 15:
                this.resetState();
                break;
            case 16:
                this.buildKeyList();
                break;
            case 17:
                this.initItems();
        }
        this.mode = this.nextAction;
    }

    private void checkStartState() {
        if (this.mode == -1) {
            this.cursor3 = 0;
        }
        if (this.game.shopActive) {
            if (this.game.shopState == 1) {
                this.cursor3 = 7;
            } else if (this.game.shopState == 3) {
                this.cursor3 = 6;
            }
        }
    }

    // mode 0 staggers the entries sliding in, mode 2 staggers them sliding out
    public void initScroll(int n) {
        this.scrollMode = n;
        this.scrollX = new int[this.itemCount];
        this.delays = new int[this.itemCount];
        if (this.scrollMode == 0) {
            for (int i = 0; i < this.itemCount; ++i) {
                this.scrollX[i] = -240;
                this.delays[i] = 2 * i;
            }
        } else if (this.scrollMode == 2) {
            for (int i = 0; i < this.itemCount; ++i) {
                this.scrollX[i] = 0;
                this.delays[i] = 2 * (this.itemCount - 1 - i);
            }
        }
    }

    public void drawItems(Graphics g, int n) {
        this.panelX = 60;
        this.panelY = 320 - this.itemCount * 26 - (this.itemCount - 1 << 2) >> 1;
        for (int i = this.itemCount - 1; i >= 0; --i) {
            g.setClip(this.panelX + n, this.panelY + 30 * i, 120, 26);
            g.drawImage(ImageCache.images[MainCanvas.questIconIds[14]], this.panelX + n, this.panelY + 30 * i, 0);
            g.drawString(DialogueText.attributeCategoryNames[i], 120 + n, this.panelY - 3 + 30 * i + (26 - MainCanvas.fontHeight >> 1) + MainCanvas.textBaseline, 17);
        }
    }

    private void drawMenuItems(Graphics g) {
        g.setFont(MainCanvas.smallFont);
        g.setColor(15919576);
        this.panelX = 60;
        this.panelY = 320 - this.itemCount * 26 - (this.itemCount - 1 << 2) >> 1;
        if (this.scrollMode == 0 || this.scrollMode == 2) {
            for (int i = this.itemCount - 1; i >= 0; --i) {
                g.setClip(this.panelX + this.scrollX[i], this.panelY + 30 * i, 120, 26);
                g.drawImage(ImageCache.images[MainCanvas.questIconIds[14]], this.panelX + this.scrollX[i], this.panelY + 30 * i, 0);
                g.drawString(DialogueText.attributeCategoryNames[i], 120 + this.scrollX[i], this.panelY + 30 * i + (26 - MainCanvas.fontHeight >> 1) + MainCanvas.textBaseline, 17);
                if (this.delays[i] != 0) {
                    --this.delays[i];
                    continue;
                }
                if (this.scrollMode == 0) {
                    this.scrollX[i] += 32;
                    if (this.scrollX[i] < 0) continue;
                    this.scrollX[i] = 0;
                    continue;
                }
                if (this.scrollMode != 2) continue;
                this.scrollX[i] -= 32;
                if (this.scrollX[i] > -240) continue;
                this.scrollX[i] = -240;
            }
            if (this.scrollMode == 0) {
                if (this.scrollX[this.itemCount - 1] == 0) {
                    this.scrollMode = 1;
                }
            } else if (this.scrollX[0] == -240) {
                this.game.nextScreen = 41;
            }
        } else {
            for (int i = this.itemCount - 1; i >= 0; --i) {
                int i2;
                if (this.cursor3 == i) {
                    int n = MainCanvas.frameCounter >> 1 & 3;
                    i2 = Math.abs(n - 2) - 1;
                } else {
                    i2 = 0;
                }
                g.setClip(this.panelX, this.panelY + 30 * i + i2, 120, 26);
                g.drawImage(ImageCache.images[MainCanvas.questIconIds[14]], this.panelX, this.panelY + 30 * i + i2, 0);
                if (this.cursor3 == i) {
                    g.setClip(this.panelX + 13, this.panelY + 30 * i - 2 + i2, 94, 26);
                    g.drawImage(ImageCache.images[MainCanvas.questIconIds[14]], this.panelX + 13 - 120, this.panelY + 30 * i - 1 + i2, 20);
                }
                g.drawString(DialogueText.attributeCategoryNames[i], 120, this.panelY + 30 * i + i2 + (26 - MainCanvas.fontHeight >> 1) + MainCanvas.textBaseline, 17);
            }
        }
    }

    private void handleKey2(int key) {
        if (this.lockCount != 0) {
            return;
        }
        if (this.game.shopActive && key != 5) {
            this.game.showMessage(DialogueText.messages[25]);
            return;
        }
        switch (key) {
            case 2: {
                this.cursor3 = (this.cursor3 + this.itemCount - 1) % this.itemCount;
                break;
            }
            case 8: {
                this.cursor3 = (this.cursor3 + 1) % this.itemCount;
                break;
            }
            case 10: {
                if (this.scrollMode != 1) break;
                this.initScroll(2);
                break;
            }
            case 5: {
                if (this.scrollMode != 1) {
                    return;
                }
                switch (this.cursor3) {
                    case 0: {
                        this.nextAction = 1;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 1: {
                        this.nextAction = 9;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 2: {
                        this.nextAction = 6;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 3: {
                        this.nextAction = 2;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 4: {
                        this.nextAction = 3;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 5: {
                        this.nextAction = 14;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 6: {
                        if (this.game.shopActive) {
                            this.game.shopActive = false;
                            this.game.shopState = 0;
                            this.game.nextScreen = 41;
                            break;
                        }
                        this.nextAction = 16;
                        this.confirmed = false;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 7: {
                        if (this.game.shopActive) {
                            this.game.shopActive = false;
                            this.game.shopState = 0;
                            this.game.nextScreen = 41;
                            break;
                        }
                        this.nextAction = 15;
                        this.phase = 0;
                        this.offset = 240;
                        break;
                    }
                }
                this.runState();
            }
        }
    }

    private void setupMenu() {
        this.measureColumns();
    }

    private void measureColumns() {
        MainCanvas.listCursor = 0;
        this.state = 0;
        this.boxWidth = 0;
        for (int i = 10; i >= 0; --i) {
            this.boxWidth = Math.max(this.boxWidth, MainCanvas.smallFont.stringWidth(DialogueText.attributeNames[i]));
        }
        this.boxWidth += 8;
        this.visibleIndices = null;
        for (int i = 13; i >= 0; --i) {
            if (BoardState.player.counts[i] <= 0) continue;
            this.visibleIndices = DrawUtils.appendInt(this.visibleIndices, i);
        }
        this.gapWidth = (this.width - (this.inset << 2) >> 1) - this.boxWidth;
        this.cursor2 = Math.max(this.gapWidth, MainCanvas.smallFont.stringWidth("888/888") + 8);
        this.rightWidth = this.width - (this.inset << 2) - this.boxWidth - this.cursor2 - this.inset;
    }

    // phase 0 slides the page in, phase 2 slides it out and returns to the main menu
    private void updateSlide(Graphics g) {
        int[] steps = new int[]{16, 16, 16, 24, 24, 32};
        if (this.phase == 0) {
            this.offset -= steps[this.slideStep];
            if (this.slideStep < steps.length - 1) {
                ++this.slideStep;
            }
            if (this.offset <= 0) {
                this.offset = 0;
                this.phase = 1;
                this.slideStep = 0;
            }
            this.drawItems(g, this.offset - 240);
        } else if (this.phase == 2) {
            this.offset += steps[this.slideStep];
            if (this.slideStep < steps.length - 1) {
                ++this.slideStep;
            }
            if (this.offset >= 240) {
                this.offset = 240;
                this.slideStep = 0;
                this.initScroll(1);
                this.nextAction = 0;
                this.runState();
            }
            this.drawItems(g, this.offset - 240);
        }
    }

    private void drawPage(Graphics g) {
        this.updateSlide(g);
        DrawUtils.drawTitledPanel(g, this.originX + this.offset, this.originY, this.width, this.height);
        g.setFont(MainCanvas.smallFont);
        g.setColor(16777215);
        g.drawString(DialogueText.attributeCategoryNames[0], this.originX + (this.width >> 1) + this.offset, this.originY + (26 - MainCanvas.fontHeight >> 1) + 0, 17);
        int n = this.originX + this.width - this.inset - 10 - MainCanvas.halfRowHeight - 4 - (MainCanvas.smallFont.stringWidth(new StringBuffer().append("\u9875\u7801").append(this.state + 1).toString()) + 4 + MainCanvas.halfRowHeight);
        int n2 = this.originY + 26 + 20 + this.inset;
        int i = this.originX + (this.inset << 1) + this.offset;
        int j = 0;
        while (j < 3) {
            DrawUtils.drawSplitBox(g, i, n2 + MainCanvas.rowHeight * j, this.boxWidth + this.cursor2, MainCanvas.rowHeight, this.boxWidth, 0, false);
            ++j;
        }
        g.setColor(16514043);
        g.fillRect(i, n2 + MainCanvas.rowHeight - 1, this.boxWidth, 1);
        g.fillRect(i, n2 + (MainCanvas.rowHeight << 1) - 1, this.boxWidth, 1);
        while (j < 7) {
            DrawUtils.drawSplitBox(g, i, n2 + MainCanvas.rowHeight * j + this.inset, this.width - (this.inset << 2) >> 1, MainCanvas.rowHeight, this.boxWidth, 1, false);
            DrawUtils.drawSplitBox(g, i + this.boxWidth + this.gapWidth, n2 + MainCanvas.rowHeight * j + this.inset, this.boxWidth + this.gapWidth, MainCanvas.rowHeight, this.boxWidth, 1, false);
            ++j;
        }
        int i2 = i + (this.boxWidth >> 1);
        g.setClip(0, 0, 240, 320);
        g.setColor(1904640);
        g.drawString(DialogueText.attributeNames[0], i2, n2 + MainCanvas.textBaseline, 17);
        g.drawString(new StringBuffer().append(BoardState.levels[0]).append("").toString(), i2 + (this.boxWidth + this.cursor2 >> 1), n2 + MainCanvas.textBaseline, 17);
        g.drawString(DialogueText.attributeNames[1], i2, n2 + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        g.drawString(new StringBuffer().append(BoardState.progress[0]).append("").toString(), i2 + (this.boxWidth + this.cursor2 >> 1), n2 + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        g.drawString(DialogueText.attributeNames[2], i2, n2 + (MainCanvas.rowHeight << 1) + MainCanvas.textBaseline, 17);
        g.drawString(new StringBuffer().append(BoardState.lastDiscard[0]).append("/").append(BoardState.turnIndex[0]).toString(), i2 + (this.boxWidth + this.cursor2 >> 1), n2 + (MainCanvas.rowHeight << 1) + MainCanvas.textBaseline, 17);
        n2 = n2 + (MainCanvas.rowHeight << 1) + (MainCanvas.rowHeight + this.inset);
        g.setColor(16514043);
        int n3 = 7;
        while (n3 >= 0) {
            if ((n3 & 1) == 0) {
                g.drawString(DialogueText.attributeNames[3 + n3], i2, n2 + MainCanvas.rowHeight * (n3 >> 1) + MainCanvas.textBaseline, 17);
            } else {
                g.drawString(DialogueText.attributeNames[3 + n3], i2 + this.boxWidth + this.gapWidth, n2 + MainCanvas.rowHeight * (n3 >> 1) + MainCanvas.textBaseline, 17);
            }
            --n3;
        }
        g.setColor(1904640);
        i2 += this.boxWidth + this.gapWidth >> 1;
        g.drawString(new StringBuffer().append(BoardState.roundNo).append("").toString(), i2, n2 + MainCanvas.textBaseline, 17);
        int armorBonus = GameRules.getArmorBonus((byte)0);
        int mp = GameRules.calcBaseMp() + armorBonus;
        g.drawString(new StringBuffer().append(mp).append("").toString(), i2 + this.boxWidth + this.gapWidth, n2 + MainCanvas.textBaseline, 17);
        g.drawString(new StringBuffer().append(BoardState.wind).append("").toString(), i2, n2 + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        short weaponBonus = GameRules.getWeaponBonus((byte)0);
        int attack = GameRules.calcBaseAttack() + weaponBonus;
        g.drawString(new StringBuffer().append(attack).append("").toString(), i2 + this.boxWidth + this.gapWidth, n2 + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        g.drawString(new StringBuffer().append(BoardState.dora).append("").toString(), i2, n2 + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        byte buffBonus = GameRules.getBuffBonus((byte)0);
        int dodgeRate = GameRules.calcBaseDodgeRate() + buffBonus;
        g.drawString(new StringBuffer().append(dodgeRate).append("").toString(), i2 + this.boxWidth + this.gapWidth, n2 + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        g.drawString(new StringBuffer().append(BoardState.bonus).append("").toString(), i2, n2 + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        byte debuffBonus = GameRules.getDebuffBonus((byte)0);
        if (debuffBonus > 0) {
            g.drawString(new StringBuffer().append(GameRules.calcBaseHitRate()).append("+").append(debuffBonus).toString(), i2 + this.boxWidth + this.gapWidth, n2 + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        } else if (debuffBonus < 0) {
            g.drawString(new StringBuffer().append(GameRules.calcBaseHitRate()).append("").append(debuffBonus).toString(), i2 + this.boxWidth + this.gapWidth, n2 + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        } else {
            g.drawString(new StringBuffer().append(GameRules.calcBaseHitRate()).append("").toString(), i2 + this.boxWidth + this.gapWidth, n2 + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        }
        int n5 = this.originX + this.inset * 3 + this.boxWidth + this.cursor2;
        int n6 = this.originY + 26 + 20 + this.inset;
        int n7 = n5 + this.offset;
        g.setColor(1904640);
        if (this.visibleIndices == null) {
            g.drawString(DialogueText.menuLabels[32], n7 + (this.rightWidth >> 1), n6 + (MainCanvas.rowHeight >> 1) + MainCanvas.textBaseline, 17);
            g.drawString(DialogueText.menuLabels[33], n7 + (this.rightWidth >> 1), n6 + (MainCanvas.rowHeight >> 1) + MainCanvas.rowHeight + MainCanvas.textBaseline, 17);
        } else {
            DrawUtils.drawByteIcon(g, (byte)this.visibleIndices[MainCanvas.listCursor], n7 + (this.rightWidth - (ImageCache.images[MainCanvas.itemImageId].getWidth() >> 3) >> 1), n6 + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1) + MainCanvas.halfRowHeight + (MainCanvas.rowHeight >> 2));
            g.setClip(0, 0, 240, 320);
            g.drawString(DialogueText.statusNames[this.visibleIndices[MainCanvas.listCursor]], n7 + (this.rightWidth >> 1), n6 + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1) + MainCanvas.halfRowHeight + (MainCanvas.rowHeight >> 2) + (ImageCache.images[MainCanvas.itemImageId].getHeight() >> 3), 17);
            if (MainCanvas.listCursor < this.visibleIndices.length - 1) {
                DrawUtils.drawTriangleArrow(g, n7 + (this.rightWidth >> 1) - (MainCanvas.halfRowHeight >> 1), n6 + (MainCanvas.rowHeight * 5 >> 1) + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
            }
            if (MainCanvas.listCursor > 0) {
                DrawUtils.drawTriangleArrow(g, n7 + (this.rightWidth >> 1) - (MainCanvas.halfRowHeight >> 1), n6 + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 16776960, 0);
            }
        }
        MainCanvas.drawSoftKeys(g, (byte)6);
        MainCanvas.drawSoftKeys(g, (byte)2);
    }

    private void moveCursor(int key) {
        if (this.offset != 0) {
            return;
        }
        if (this.lockCount != 0) {
            return;
        }
        switch (key) {
            case 2: {
                if (this.state != 0) break;
                if (this.visibleIndices == null || MainCanvas.listCursor <= 0) break;
                --MainCanvas.listCursor;
                break;
            }
            case 8: {
                if (this.state != 0) break;
                if (this.visibleIndices == null || MainCanvas.listCursor >= this.visibleIndices.length - 1) break;
                ++MainCanvas.listCursor;
                break;
            }
            case 11: {
                this.phase = 2;
            }
        }
    }

    private void enterLoadState() {
        this.state = 0;
        MainCanvas.listCursor = 0;
        this.cursor = 0;
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        MainCanvas.textBox.setSize(114 - (this.inset << 1), this.height - 52 - 20 - 20 - (this.inset << 1) - MainCanvas.rowHeight);
        MainCanvas.textBox.setDefaultColor(0);
        MainCanvas.resetScroll();
        this.buildSlotLabels();
    }

    private void buildSlotLabels() {
        MainCanvas.scoreList.configure(145, MainCanvas.rowHeight * 6, MainCanvas.smallFont, 145, MainCanvas.rowHeight, 0, 1);
        this.labels = new String[1];
        this.labelX = new int[1];
        this.labelX[0] = 129 - (this.inset << 2);
        for (int i = 0; i < 6; ++i) {
            if (BoardState.recipes[i] != -1) {
                this.labels[0] = GameRules.describeEffect(BoardState.tiles[BoardState.recipes[i]]);
            } else {
                this.labels[0] = DialogueText.menuLabels[34];
            }
            MainCanvas.scoreList.setRow(i, this.labels, this.labelX);
        }
    }

    private void buildFilteredList() {
        this.visibleIndices = null;
        switch (this.cursor) {
            case 0: {
                if (BoardState.tiles == null) break;
                for (int i = 0; i < BoardState.tiles.length; ++i) {
                    if (BoardState.tiles[i].kind != 0 || !GameRules.meetsLevel(BoardState.tiles[i])) continue;
                    this.visibleIndices = DrawUtils.appendInt(this.visibleIndices, i);
                }
                break;
            }
            case 1: {
                if (BoardState.tiles == null) break;
                for (int i = 0; i < BoardState.tiles.length; ++i) {
                    if (BoardState.tiles[i].kind != 1 || !GameRules.meetsLevel(BoardState.tiles[i])) continue;
                    this.visibleIndices = DrawUtils.appendInt(this.visibleIndices, i);
                }
                break;
            }
            default: {
                if (this.categoryNames[this.category2].equals(DialogueText.itemActionNames[5])) {
                    if (BoardState.tiles == null) break;
                    for (int i = 0; i < BoardState.tiles.length; ++i) {
                        if (BoardState.tiles[i].kind != 7 && BoardState.tiles[i].kind != 3 || !GameRules.meetsLevel(BoardState.tiles[i])) continue;
                        this.visibleIndices = DrawUtils.appendInt(this.visibleIndices, i);
                    }
                    break;
                }
                if (!this.categoryNames[this.category2].equals(DialogueText.itemActionNames[6]) || BoardState.tiles == null) break;
                for (int i = 0; i < BoardState.tiles.length; ++i) {
                    if (BoardState.tiles[i].kind != 9 || !(BoardState.tiles[i].id == 92 && BoardState.meldSlots[0][0] != -1 || BoardState.tiles[i].id == 93 && BoardState.meldSlots[1][0] != -1 || BoardState.tiles[i].id == 94 && BoardState.meldSlots[2][0] != -1 || BoardState.tiles[i].id < 91 || BoardState.tiles[i].id > 94)) continue;
                    this.visibleIndices = DrawUtils.appendInt(this.visibleIndices, i);
                }
            }
        }
        if (this.visibleIndices != null) {
            MainCanvas.scoreList.configure(this.width - (this.inset << 2), this.height - 26 - 20 - MainCanvas.rowHeight - (this.inset << 2), MainCanvas.smallFont, this.width - (this.inset << 2), MainCanvas.rowHeight, 0, 1);
            this.labels = new String[1];
            this.available = new boolean[this.visibleIndices.length];
            this.labelX = new int[1];
            this.labelX[0] = this.width - (this.inset << 3) - 16;
            for (int i = 0; i < this.visibleIndices.length; ++i) {
                for (int j = 0; j < 6; ++j) {
                    if (BoardState.recipes[j] != this.visibleIndices[i]) continue;
                    this.available[i] = true;
                    break;
                }
                this.labels[0] = GameRules.describeEffect(BoardState.tiles[this.visibleIndices[i]]);
                MainCanvas.scoreList.setRow(i, this.labels, this.labelX);
            }
        }
    }
}
