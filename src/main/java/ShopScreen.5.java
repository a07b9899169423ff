import javax.microedition.lcdui.Graphics;

public class ShopScreen {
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
    public int boxWidth;
    private int quantity;
    public byte state;
    public byte busyState;
    private String[] labels;
    private int[] labelX;
    private Tile pendingItem;
    private int cost;
    private Tile[] items;
    private int[] candidateIndices;
    private boolean highlighted;
    private int visibleCount;
    private int detailHeight;
    private int maxQuantity;
    public static boolean shown;
    public int mode;

    private void paintSelect(Graphics graphics) {
        DrawUtils.drawTitledPanel(graphics, originX, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(DialogueText.attributeCategoryNames[2], originX + (width >> 1), originY + ((26 - MainCanvas.fontHeight) >> 1), 17);
        panelY = originY + 26 + 20;

        if (MainCanvas.textBox.getCount() > MainCanvas.textBox.gap) {
            if (MainCanvas.scrollOffset > 0) {
                DrawUtils.drawTriangleArrow(graphics, originX + (width >> 1) - MainCanvas.halfRowHeight, originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 0xFFFF00, 0);
            } else {
                DrawUtils.drawTriangleArrow(graphics, originX + (width >> 1) - MainCanvas.halfRowHeight, originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
            }

            if (MainCanvas.scrollOffset + MainCanvas.textBox.gap < MainCanvas.textBox.getCount()) {
                DrawUtils.drawTriangleArrow(graphics, originX + (width >> 1), originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 0xFFFF00, 0);
            } else {
                DrawUtils.drawTriangleArrow(graphics, originX + (width >> 1), originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
            }
        }

        MainCanvas.updateScroll();
        if (this.state != 2) {
            graphics.setClip(originX + padding, panelY + padding, width - (padding << 1), height - 26 - 20 - (padding << 2));
            MainCanvas.textBox.paintText(graphics, originX + padding, panelY + padding - MainCanvas.scrollOffset);
        } else {
            graphics.setClip(originX + padding, panelY + padding + (MainCanvas.rowHeight << 1), width - (padding << 1), height - 26 - 20 - (padding << 2) - (MainCanvas.rowHeight << 1));
            MainCanvas.textBox.paintText(graphics, originX + padding, panelY + (MainCanvas.rowHeight << 1) + padding - MainCanvas.scrollOffset);
        }

        if (this.state == 2) {
            // Reward choice row: icon, arrows and name, centred when the name fits
            if (panelWidth < labelX[0] - MainCanvas.halfRowHeight - padding) {
                DrawUtils.drawItemIcon(graphics, items[MainCanvas.selection], panelX + padding + MainCanvas.halfRowHeight, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - 16) >> 1));
                graphics.setClip(originX, originY, width, height);
                if (MainCanvas.selection > 0) {
                    DrawUtils.drawTriangleArrow(graphics, panelX, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
                }
                if (MainCanvas.selection < items.length - 1) {
                    DrawUtils.drawTriangleArrow(graphics, panelX + padding * 3 + panelWidth + MainCanvas.halfRowHeight + 16, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
                }
                graphics.setColor(0);
                MarqueeText.draw(graphics, MainCanvas.listBox.rows[0].texts[0], panelX + (padding << 1) + MainCanvas.halfRowHeight + 16, panelY + MainCanvas.rowHeight + MainCanvas.textOffsetY, labelX[0], MainCanvas.rowHeight, 20, true);
            } else {
                DrawUtils.drawItemIcon(graphics, items[MainCanvas.selection], originX + (padding << 1) + MainCanvas.halfRowHeight, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - 16) >> 1));
                graphics.setClip(originX, originY, width, height);
                if (MainCanvas.selection > 0) {
                    DrawUtils.drawTriangleArrow(graphics, originX + padding, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
                }
                if (MainCanvas.selection < items.length - 1) {
                    DrawUtils.drawTriangleArrow(graphics, originX + width - padding - MainCanvas.halfRowHeight, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
                }
                graphics.setColor(0);
                MarqueeText.draw(graphics, MainCanvas.listBox.rows[0].texts[0], originX + padding * 3 + MainCanvas.halfRowHeight + 16, panelY + MainCanvas.rowHeight + MainCanvas.textOffsetY, labelX[0], MainCanvas.rowHeight, 20, true);
            }
            graphics.setClip(originX, originY, width, height);
            graphics.drawString(DialogueText.messages[41], originX + (width >> 1), panelY + MainCanvas.textOffsetY, 17);
        } else if (this.state == 3) {
            panelHeight = MainCanvas.rowHeight << 2;
            panelWidth = 114;
            panelX = originX + ((width - panelWidth) >> 1);
            panelY = originY + ((height - panelHeight) >> 1);
            DrawUtils.drawPopup(graphics, panelX, panelY, panelHeight);
            for (int option = 0; option < labels.length; option++) {
                if (MainCanvas.selection == option) {
                    graphics.setColor(0x386482);
                    graphics.fillRect(panelX + 2, panelY + MainCanvas.rowHeight * (option + 1) + 1, panelWidth - 4, MainCanvas.rowHeight - 2);
                }
                graphics.setColor(0);
                graphics.drawString(labels[option], panelX + (panelWidth >> 1), panelY + MainCanvas.rowHeight * (option + 1) + MainCanvas.textOffsetY, 17);
            }
        }

        if (this.state == 0) {
            if (Missions.isComplete(Player.missionId)) {
                MainCanvas.paintSoftKey(graphics, (byte) 1);
            } else if (Missions.hasRewards(Player.missionId)) {
                MainCanvas.paintSoftKey(graphics, (byte) 9);
            } else {
                MainCanvas.paintSoftKey(graphics, (byte) 1);
            }
        } else if (this.state == 1) {
            MainCanvas.paintSoftKey(graphics, (byte) 1);
        } else {
            MainCanvas.paintSoftKey(graphics, (byte) 6);
        }
        if (this.state != 2) {
            MainCanvas.paintSoftKey(graphics, (byte) 2);
        } else {
            MainCanvas.paintSoftKey(graphics, (byte) 7);
        }
    }

    private void keySelect(int key) {
        switch (key) {
            case 2:
                if (state <= 2) {
                    MainCanvas.scrollText(true);
                    break;
                }
                if (state == 3) {
                    MainCanvas.selection--;
                    if (MainCanvas.selection < 0) {
                        MainCanvas.selection = labels.length - 1;
                    }
                }
                break;
            case 4:
                if (state == 2 && items != null && MainCanvas.selection > 0) {
                    MainCanvas.selection--;
                    MainCanvas.listBox.clearRows();
                    labels[0] = ItemData.getName(items[MainCanvas.selection]);
                    MainCanvas.listBox.addRow(0, labels, labelX);
                    MainCanvas.scrollOffset = 0;
                    MainCanvas.textBox.reset();
                    MainCanvas.textBox.setSize(168 - (padding << 1), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (padding << 2));
                    MainCanvas.textBox.setText(ItemData.getDescription(items[MainCanvas.selection]));
                    panelWidth = MainCanvas.smallFont.stringWidth(ItemData.getName(items[MainCanvas.selection]));
                    panelX = originX + ((width - (panelWidth + padding * 3 + 16 + (MainCanvas.halfRowHeight << 1))) >> 1);
                }
                break;
            case 5:
                if (state == 1) {
                    labels = new String[2];
                    labels[0] = DialogueText.messages[42];
                    labels[1] = DialogueText.options[2];
                    MainCanvas.selection = 1;
                    state = 3;
                    break;
                }
                if (state == 2) {
                    game.claimReward(Player.missionId, MainCanvas.selection);
                    game.screen = 41;
                    break;
                }
                if (state == 3) {
                    if (MainCanvas.selection == 0) {
                        game.abandonMission(Player.missionId);
                        nextAction = 6;
                        applyNextAction();
                        break;
                    }
                    state = 1;
                    break;
                }
                if (state == 0) {
                    if (Missions.isComplete(Player.missionId)) {
                        game.completeMission(Player.missionId);
                        game.screen = 41;
                        break;
                    }
                    if (Missions.hasRewards(Player.missionId)) {
                        // Reward type 2 lets the player pick one of several rewards
                        if (Missions.list[Player.missionId].rewardType == 2) {
                            MainCanvas.selection = 0;
                            items = Missions.list[Player.missionId].rewards;
                            MainCanvas.scrollOffset = 0;
                            MainCanvas.textBox.reset();
                            MainCanvas.textBox.setSize(168 - (padding << 1), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (padding << 2));
                            MainCanvas.textBox.setText(ItemData.getDescription(items[MainCanvas.selection]));
                            state = 2;
                            MainCanvas.listBox.clearRows();
                            labels = new String[1];
                            labels[0] = ItemData.getName(items[MainCanvas.selection]);
                            labelX = new int[1];
                            labelX[0] = width - (padding * 5 + (MainCanvas.halfRowHeight << 1) + 16);
                            MainCanvas.listBox.addRow(0, labels, labelX);
                            panelWidth = MainCanvas.smallFont.stringWidth(ItemData.getName(items[MainCanvas.selection]));
                            panelX = originX + ((width - (panelWidth + padding * 3 + 16 + (MainCanvas.halfRowHeight << 1))) >> 1);
                            break;
                        }
                        game.claimReward(Player.missionId, MainCanvas.selection);
                        game.screen = 41;
                    }
                }
                break;
            case 6:
                if (state == 2 && items != null && MainCanvas.selection < items.length - 1) {
                    MainCanvas.selection++;
                    MainCanvas.listBox.clearRows();
                    labels[0] = ItemData.getName(items[MainCanvas.selection]);
                    MainCanvas.listBox.addRow(0, labels, labelX);
                    MainCanvas.scrollOffset = 0;
                    MainCanvas.textBox.reset();
                    MainCanvas.textBox.setSize(168 - (padding << 1), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (padding << 2));
                    MainCanvas.textBox.setText(ItemData.getDescription(items[MainCanvas.selection]));
                    panelWidth = MainCanvas.smallFont.stringWidth(ItemData.getName(items[MainCanvas.selection]));
                    panelX = originX + ((width - (panelWidth + padding * 3 + 16 + (MainCanvas.halfRowHeight << 1))) >> 1);
                }
                break;
            case 8:
                if (state <= 2) {
                    MainCanvas.scrollText(false);
                    break;
                }
                if (state == 3) {
                    MainCanvas.selection++;
                    if (MainCanvas.selection > labels.length - 1) {
                        MainCanvas.selection = 0;
                    }
                }
                break;
            case 10:
                if (state != 0 && state != 1) {
                    break;
                }
                keySelect(5);
                break;
            case 11:
                if (state == 0) {
                    game.screen = 41;
                    break;
                }
                if (state == 1) {
                    nextAction = 6;
                    applyNextAction();
                    break;
                }
                if (state == 3) {
                    state = 1;
                }
                break;
            default:
                break;
        }
    }

    private void initShop() {
        MainCanvas.listBox.configure(width - (padding << 2), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (padding << 1), MainCanvas.smallFont, width - (padding << 2), MainCanvas.rowHeight, 0, 1);
        MainCanvas.listBox.selectedIndex = 0;
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        MainCanvas.textBox.setStyle(0);
        game.menu.cursor = 0;
        labelX = new int[1];
        labels = new String[1];
        labelX[0] = width - padding * 9 - 16 - MainCanvas.smallFont.stringWidth("88888");
        if (ItemData.shopItems[Engine.shopId] != null) {
            for (int index = ItemData.shopItems[Engine.shopId].length - 1; index >= 0; index--) {
                labels[0] = ItemData.getName(ItemData.shopItems[Engine.shopId][index]);
                MainCanvas.listBox.addRow(index, labels, labelX);
            }
        }
        boxWidth = MainCanvas.smallFont.stringWidth(DialogueText.labels[23]) + (padding << 1);
        state = 0;
        quantity = 1;
    }

    private void paintShop(Graphics graphics) {
        DrawUtils.drawTitledPanel(graphics, originX, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(DialogueText.messages[19], originX + (width >> 1), originY + ((26 - MainCanvas.fontHeight) >> 1), 17);
        paintHeaderRow(graphics, originY + 26 + 20 + padding, DialogueText.messages[2], DialogueText.messages[4]);
        graphics.setColor(0xFFFFFF);
        int infoY = originY + 26 + ((20 - MainCanvas.fontHeight) >> 1);
        graphics.drawString(new StringBuffer().append("\u91d1\u94b1    ").append(Player.money).toString(),
                originX + (padding << 1), infoY, 20);
        if (MainCanvas.listBox.rowCount > 0) {
            graphics.drawString(new StringBuffer().append(MainCanvas.listBox.selectedIndex + 1).append("/").append(MainCanvas.listBox.rowCount).toString(),
                    originX + width - (padding << 1), infoY, 24);
        }
        int listY = originY + 26 + 20 + MainCanvas.rowHeight + padding;
        graphics.setColor(0xD3D1B8);
        for (int row = MainCanvas.listBox.visibleRows - 1; row > 0; row--) {
            graphics.fillRect(originX + (padding << 1), listY + MainCanvas.rowHeight * row, width - (padding << 2), 1);
        }
        graphics.setColor(0x492F14);
        graphics.drawRect(originX + (padding << 1), listY, width - (padding << 2) - 1, MainCanvas.listBox.visibleRows * MainCanvas.rowHeight - 1);
        visibleCount = Math.min(MainCanvas.listBox.rowCount, MainCanvas.listBox.visibleRows);
        for (int row = visibleCount - 1; row >= 0; row--) {
            int index = row + MainCanvas.listBox.firstVisible;
            if (index == MainCanvas.listBox.selectedIndex && state == 0) {
                highlighted = true;
            } else {
                highlighted = false;
            }
            DrawUtils.drawListRow(graphics, originX + (padding << 1), listY + MainCanvas.rowHeight * row, width - (padding << 2), MainCanvas.rowHeight, 16 + (padding << 1), 1, highlighted);
            DrawUtils.drawItemIcon(graphics, ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[index].itemIndex], originX + padding * 3, listY + MainCanvas.rowHeight * row + ((MainCanvas.rowHeight - 16) >> 1));
            graphics.setColor(0);
            int rowY = listY + MainCanvas.rowHeight * row;
            graphics.setClip(0, 0, 240, 320);
            MarqueeText.draw(graphics, MainCanvas.listBox.rows[index].texts[0], originX + padding * 5 + 16, rowY + MainCanvas.textOffsetY, labelX[0], MainCanvas.rowHeight, 20, highlighted);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawString(new StringBuffer().append(ItemData.getPrice(ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[index].itemIndex])).append("").toString(),
                    originX + width - padding * 3, rowY + MainCanvas.textOffsetY, 24);
        }
        if (MainCanvas.listBox.firstVisible > 0) {
            DrawUtils.drawTriangleArrow(graphics, originX, listY + ((MainCanvas.listBox.areaHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
        }
        if (MainCanvas.listBox.firstVisible + MainCanvas.listBox.visibleRows < MainCanvas.listBox.rowCount) {
            DrawUtils.drawTriangleArrow(graphics, originX + width - MainCanvas.halfRowHeight, listY + ((MainCanvas.listBox.areaHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
        }
        if (state == 1) {
            // Quantity dialog with the total cost
            panelWidth = 114;
            panelHeight = MainCanvas.rowHeight * 3 + 20;
            panelX = originX + ((width - panelWidth) >> 1);
            panelY = originY + ((height - panelHeight) >> 1);
            DrawUtils.drawPopup(graphics, panelX, panelY, panelHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(DialogueText.messages[3], panelX + padding, panelY + MainCanvas.textOffsetY, 20);
            if (quantity > 1) {
                DrawUtils.drawTriangleArrow(graphics, panelX + (padding << 1), panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
            } else {
                DrawUtils.drawTriangleArrow(graphics, panelX + (padding << 1), panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 1, 0);
            }
            if (quantity < maxQuantity) {
                DrawUtils.drawTriangleArrow(graphics, panelX + panelWidth - (padding << 1) - MainCanvas.halfRowHeight, panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
            } else {
                DrawUtils.drawTriangleArrow(graphics, panelX + panelWidth - (padding << 1) - MainCanvas.halfRowHeight, panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 1, 0);
            }
            graphics.setColor(0xD3D1B8);
            graphics.fillRect(panelX, panelY + MainCanvas.rowHeight + 20, boxWidth - 1, MainCanvas.rowHeight);
            graphics.setColor(0xAABB9B);
            graphics.fillRect(panelX, panelY + MainCanvas.rowHeight + 20, 112, 1);
            graphics.fillRect(panelX, panelY + (MainCanvas.rowHeight << 1) + 20, 112, 1);
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append(quantity).append("").toString(), panelX + (panelWidth >> 1), panelY + 20 + MainCanvas.textOffsetY, 17);
            graphics.drawString(DialogueText.labels[23], panelX + padding, panelY + 20 + MainCanvas.rowHeight + MainCanvas.textOffsetY, 20);
            graphics.drawString(new StringBuffer().append(cost).append("").toString(), panelX + panelWidth - (padding << 1),
                    panelY + 20 + MainCanvas.rowHeight + MainCanvas.textOffsetY, 24);
        } else if (state == 2) {
            paintItemDetail(graphics);
        } else if (state == 3) {
            panelWidth = 114;
            panelHeight = MainCanvas.rowHeight * 3 + 20;
            panelX = originX + ((width - panelWidth) >> 1);
            panelY = originY + ((height - panelHeight) >> 1);
            DrawUtils.drawPopup(graphics, panelX, panelY, panelHeight);
            graphics.setColor(0);
            MainCanvas.textBox.paintTextBlock(graphics, panelX + padding, panelY + 20, 20, 0, true);
        }
        if (state == 0) {
            MainCanvas.paintSoftKey(graphics, (byte) 5);
        } else if (state == 1) {
            MainCanvas.paintSoftKey(graphics, (byte) 1);
        } else {
            MainCanvas.paintSoftKey(graphics, (byte) 6);
        }
        MainCanvas.paintSoftKey(graphics, (byte) 2);
    }

    private void keyShop(int key) {
        switch (key) {
            case 2:
                if (state == 0) {
                    MainCanvas.listBox.handleKey(key);
                    break;
                }
                if (state == 1) {
                    if (quantity < maxQuantity) {
                        quantity = Math.min(quantity + 10, maxQuantity);
                        cost = detailHeight * quantity;
                    }
                    break;
                }
                if (state == 2) {
                    MainCanvas.scrollText(true);
                }
                break;
            case 4:
                if (state == 0) {
                    MainCanvas.listBox.selectedIndex = Math.max(0, MainCanvas.listBox.selectedIndex - MainCanvas.listBox.visibleRows);
                    MainCanvas.listBox.firstVisible = Math.max(0, MainCanvas.listBox.firstVisible - MainCanvas.listBox.visibleRows);
                    break;
                }
                if (state == 1 && quantity > 1) {
                    quantity--;
                    cost = detailHeight * quantity;
                }
                break;
            case 5:
                if (state == 0) {
                    detailHeight = ItemData.getPrice(ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex]);
                    if (detailHeight <= Player.money) {
                        // At most 99 of an item may be carried
                        maxQuantity = 99;
                        if (Player.items != null) {
                            for (int slot = Player.items.length - 1; slot >= 0; slot--) {
                                if (Tile.compare(Player.items[slot], ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex]) == 0) {
                                    maxQuantity = 99 - Player.items[slot].count;
                                    break;
                                }
                            }
                        }
                        if (maxQuantity == 0) {
                            MainCanvas.textBox.reset();
                            MainCanvas.textBox.setSize(114 - (padding << 1), MainCanvas.rowHeight << 1);
                            MainCanvas.textBox.setText(DialogueText.messages[28]);
                            state = 3;
                            break;
                        }
                        state = 1;
                        quantity = 1;
                        cost = detailHeight;
                        maxQuantity = Math.min(maxQuantity, Player.money / detailHeight);
                        break;
                    }
                    MainCanvas.textBox.reset();
                    MainCanvas.textBox.setSize(114 - (padding << 1), MainCanvas.rowHeight << 1);
                    MainCanvas.textBox.setText("\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u94b1");
                    state = 3;
                    break;
                }
                if (state == 1) {
                    Player.money -= cost;
                    pendingItem = ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex];
                    Player.addItem(new Tile(ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex].kind,
                            ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex].subKind,
                            ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex].grade,
                            ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex].variant, quantity));
                    game.onItemsChanged();
                    state = 0;
                }
                break;
            case 6:
                if (state == 0) {
                    MainCanvas.listBox.selectedIndex = Math.min(MainCanvas.listBox.rowCount - 1, MainCanvas.listBox.selectedIndex + MainCanvas.listBox.visibleRows);
                    MainCanvas.listBox.firstVisible = Math.min(Math.max(0, MainCanvas.listBox.rowCount - MainCanvas.listBox.visibleRows), MainCanvas.listBox.firstVisible + MainCanvas.listBox.visibleRows);
                    break;
                }
                if (state == 1 && quantity < maxQuantity) {
                    quantity++;
                    cost = detailHeight * quantity;
                }
                break;
            case 8:
                if (state == 0) {
                    MainCanvas.listBox.handleKey(key);
                    break;
                }
                if (state == 1) {
                    if (quantity > 1) {
                        quantity = Math.max(1, quantity - 10);
                        cost = detailHeight * quantity;
                    }
                    break;
                }
                if (state == 2) {
                    MainCanvas.scrollText(false);
                }
                break;
            case 10:
                if (state == 0) {
                    MainCanvas.textBox.reset();
                    MainCanvas.textBox.setSize(114 - (padding << 1), height - 52 - 20 - 20 - (padding << 1) - MainCanvas.rowHeight);
                    MainCanvas.textBox.setText(ItemData.getDescription(ItemData.shopItems[Engine.shopId][MainCanvas.listBox.rows[MainCanvas.listBox.selectedIndex].itemIndex]));
                    MainCanvas.resetScroll();
                    state = 2;
                    break;
                }
                if (state == 1) {
                    keyShop(5);
                }
                break;
            case 11:
                if (state == 0) {
                    game.screen = game.returnScreen;
                    break;
                }
                state = 0;
                break;
            default:
                break;
        }
    }

    private void initSellList() {
        MainCanvas.listBox.configure(width - (padding << 2), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (padding << 1), MainCanvas.smallFont, width - (padding << 2), MainCanvas.rowHeight, 0, 1);
        MainCanvas.listBox.selectedIndex = 0;
        MainCanvas.textBox.reset();
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        MainCanvas.textBox.setStyle(0);
        MainCanvas.textBox.setSize(114 - (padding << 1), height - 52 - 20 - 20 - (padding << 1) - MainCanvas.rowHeight);
        game.menu.cursor = 0;
        labelX = new int[1];
        labels = new String[1];
        labelX[0] = width - padding * 9 - 16 - MainCanvas.smallFont.stringWidth("88888");
        if (Player.items != null) {
            // Only items that have a price are listed
            for (int slot = 0; slot < Player.items.length; slot++) {
                if (ItemData.getPrice(Player.items[slot]) > 0) {
                    labels[0] = ItemData.getName(Player.items[slot]);
                    MainCanvas.listBox.addRow(slot, labels, labelX);
                }
            }
            if (MainCanvas.listBox.rowCount == 0) {
                state = 3;
                MainCanvas.textBox.reset();
                MainCanvas.textBox.setSize(114 - (padding << 1), MainCanvas.rowHeight << 1);
                MainCanvas.textBox.setText(DialogueText.messages[6]);
                return;
            }
            boxWidth = MainCanvas.smallFont.stringWidth(DialogueText.labels[23]) + (padding << 1);
            state = 0;
            quantity = 1;
            return;
        }
        state = 3;
        MainCanvas.textBox.reset();
        MainCanvas.textBox.setSize(114 - (padding << 1), MainCanvas.rowHeight << 1);
        MainCanvas.textBox.setText(DialogueText.messages[6]);
    }
}
