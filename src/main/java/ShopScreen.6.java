import javax.microedition.lcdui.Graphics;

public class ShopScreen {
   private int categoryCount = DialogueText.attributeCategoryNames.length;
   private Engine game;
   private int baseOffset;
   private int panelWidth;
   private int panelHeight;
   private int card;
   private int earlyFrame;
   // 界面元素之间的边距
   public int cardWidth;
   private int frameX;
   private int frameY;
   private int frameWidth;
   private int frameHeight;
   private boolean[] enabled;
   public int nextAction;
   public int handIcon;
   public int boxWidth;
   private int quantity;
   public byte state;
   public byte mode;
   private String[] labels;
   private int[] labelX;
   private int itemIndex;
   private int cost;
   private int[] cellValues;
   // 返回菜单时恢复的选中项,-1 表示不恢复
   private int savedSelection;
   private boolean highlighted;
   private int visibleCount;
   private boolean[] rowFlags;
   private int counter;
   public static boolean paused;
   public int callerAction;
   public int activeIndex;
   public int currentState;
   // 菜单面板的水平滑动偏移
   public int offset;

   // 绘制出售界面:物品列表、金钱、数量选择框与说明框
   private void paintSell(Graphics g) {
      DrawUtils.drawTitledPanel(g, this.card, this.earlyFrame, this.panelWidth, this.panelHeight);
      g.setFont(MainCanvas.smallFont);
      g.setClip(0, 0, 240, 320);
      g.setColor(16514043);
      g.drawString(DialogueText.menuLabels[20], this.card + (this.panelWidth >> 1), this.earlyFrame + (26 - MainCanvas.fontHeight >> 1), 17);
      this.drawLabeledRow(g, this.earlyFrame + 26 + 20 + this.cardWidth, DialogueText.menuLabels[2], DialogueText.menuLabels[4]);
      g.setColor(16777215);
      int infoY = this.earlyFrame + 26 + (20 - MainCanvas.fontHeight >> 1);
      g.drawString("\u91d1\u94b1    " + BoardState.pendingCount, this.card + (this.cardWidth << 1), infoY, 20);
      if(MainCanvas.scoreList.count > 0) {
         g.drawString(MainCanvas.scoreList.selected + 1 + "/" + MainCanvas.scoreList.count, this.card + this.panelWidth - (this.cardWidth << 1), infoY, 24);
      }

      int listY = this.earlyFrame + 26 + 20 + MainCanvas.rowHeight + this.cardWidth;
      g.setColor(13881784);
      int line = MainCanvas.scoreList.itemsPerPage - 1;
      while(line > 0) {
         g.fillRect(this.card + (this.cardWidth << 1), listY + MainCanvas.rowHeight * line, this.panelWidth - (this.cardWidth << 2), 1);
         --line;
      }

      g.setColor(4796180);
      g.drawRect(this.card + (this.cardWidth << 1), listY, this.panelWidth - (this.cardWidth << 2) - 1, MainCanvas.scoreList.itemsPerPage * MainCanvas.rowHeight - 1);
      this.visibleCount = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);
      int row = this.visibleCount - 1;
      while(row >= 0) {
         int index = row + MainCanvas.scoreList.scrollOffset;
         if(index == MainCanvas.scoreList.selected && this.state == 0) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         DrawUtils.drawSplitBox(g, this.card + (this.cardWidth << 1), listY + MainCanvas.rowHeight * row, this.panelWidth - (this.cardWidth << 2), MainCanvas.rowHeight, 16 + (this.cardWidth << 1), 1, this.highlighted);
         DrawUtils.drawUnitIcon(g, BoardState.tiles[MainCanvas.scoreList.items[index].itemId], this.card + this.cardWidth * 3, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1));
         // 在图标右下角绘制数量数字
         int digitX = this.card + this.cardWidth * 3 + 16 - 5;
         int digitY = listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7;
         g.setClip(digitX, digitY, 5, 7);
         g.setColor(16777215);
         g.fillRect(digitX, digitY, 5, 7);
         DrawUtils.drawRoundedFrame(g, 0, digitX + 1, digitY + 1, 3, 5, 1, 1, BoardState.tiles[MainCanvas.scoreList.items[index].itemId].level % 10);
         if(BoardState.tiles[MainCanvas.scoreList.items[index].itemId].level >= 10) {
            digitX -= 5;
            g.setClip(digitX, digitY, 5, 7);
            g.setColor(16777215);
            g.fillRect(digitX, digitY, 5, 7);
            DrawUtils.drawRoundedFrame(g, 0, digitX + 1, digitY + 1, 3, 5, 1, 1, BoardState.tiles[MainCanvas.scoreList.items[index].itemId].level / 10);
         }

         g.setColor(0);
         int rowY = listY + MainCanvas.rowHeight * row;
         g.setClip(0, 0, 240, 320);
         TextList.drawText(g, MainCanvas.scoreList.items[index].itemIndices[0], this.card + this.cardWidth * 5 + 16, rowY + MainCanvas.textBaseline, this.labelX[0], MainCanvas.rowHeight, 20, this.highlighted);
         g.setClip(0, 0, 240, 320);
         g.drawString((GameRules.getCost(BoardState.tiles[MainCanvas.scoreList.items[index].itemId]) >> 1) + "", this.card + this.panelWidth - this.cardWidth * 3, rowY + MainCanvas.textBaseline, 24);
         --row;
      }

      if(MainCanvas.scoreList.scrollOffset > 0) {
         DrawUtils.drawTriangleArrow(g, this.card, listY + (MainCanvas.scoreList.height - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 16776960, 0);
      }

      if(MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
         DrawUtils.drawTriangleArrow(g, this.card + this.panelWidth - MainCanvas.halfRowHeight, listY + (MainCanvas.scoreList.height - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
      }

      if(this.state == 1) {
         this.frameWidth = 114;
         this.frameHeight = MainCanvas.rowHeight * 3 + 20;
         this.frameX = this.card + (this.panelWidth - this.frameWidth >> 1);
         this.frameY = this.earlyFrame + (this.panelHeight - this.frameHeight >> 1);
         DrawUtils.drawTabBackground(g, this.frameX, this.frameY, this.frameHeight);
         g.setColor(16777215);
         g.drawString(DialogueText.menuLabels[3], this.frameX + this.cardWidth, this.frameY + MainCanvas.textBaseline, 20);
         if(this.quantity > 1) {
            DrawUtils.drawTriangleArrow(g, this.frameX + (this.cardWidth << 1), this.frameY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 16776960, 0);
         } else {
            DrawUtils.drawTriangleArrow(g, this.frameX + (this.cardWidth << 1), this.frameY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 1, 0);
         }

         if(this.quantity < BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId].level) {
            DrawUtils.drawTriangleArrow(g, this.frameX + this.frameWidth - (this.cardWidth << 1) - MainCanvas.halfRowHeight, this.frameY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
         } else {
            DrawUtils.drawTriangleArrow(g, this.frameX + this.frameWidth - (this.cardWidth << 1) - MainCanvas.halfRowHeight, this.frameY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 1, 0);
         }

         g.setColor(13881784);
         g.fillRect(this.frameX, this.frameY + MainCanvas.rowHeight + 20, this.boxWidth - 1, MainCanvas.rowHeight);
         g.setColor(11189147);
         g.fillRect(this.frameX, this.frameY + MainCanvas.rowHeight + 20, 112, 1);
         g.fillRect(this.frameX, this.frameY + (MainCanvas.rowHeight << 1) + 20, 112, 1);
         g.setColor(0);
         g.drawString(this.quantity + "", this.frameX + (this.frameWidth >> 1), this.frameY + 20 + MainCanvas.textBaseline, 17);
         g.drawString(DialogueText.mainMessages[23], this.frameX + this.cardWidth, this.frameY + 20 + MainCanvas.rowHeight + MainCanvas.textBaseline, 20);
         g.drawString(this.cost + "", this.frameX + this.frameWidth - (this.cardWidth << 1), this.frameY + 20 + MainCanvas.rowHeight + MainCanvas.textBaseline, 24);
      } else if(this.state == 2) {
         this.drawPanel(g);
      } else if(this.state == 3) {
         this.frameWidth = 114;
         this.frameHeight = MainCanvas.rowHeight * 3 + 20;
         this.frameX = this.card + (this.panelWidth - this.frameWidth >> 1);
         this.frameY = this.earlyFrame + (this.panelHeight - this.frameHeight >> 1);
         DrawUtils.drawTabBackground(g, this.frameX, this.frameY, this.frameHeight);
         g.setColor(0);
         MainCanvas.textBox.drawText(g, this.frameX + this.cardWidth, this.frameY + 20, 20, 0, true);
      }

      if(this.state == 0) {
         MainCanvas.drawSoftKeys(g, (byte)5);
      } else if(this.state == 1) {
         MainCanvas.drawSoftKeys(g, (byte)1);
      } else {
         MainCanvas.drawSoftKeys(g, (byte)6);
      }

      MainCanvas.drawSoftKeys(g, (byte)2);
   }

   // 响应出售界面的方向键、确认键和取消键操作
   private void onKeyShop(int key) {
      switch(key) {
      case 2:
         if(this.state == 0) {
            MainCanvas.scoreList.moveSelection(key);
         } else if(this.state == 1) {
            if(this.quantity < BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId].level) {
               this.quantity = Math.min(this.quantity + 10, BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId].level);
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]) >> 1) * this.quantity;
            }
         } else if(this.state == 2) {
            MainCanvas.nudgeScroll(true);
         }

         return;
      case 4:
         if(this.state == 0) {
            MainCanvas.scoreList.selected = Math.max(0, MainCanvas.scoreList.selected - MainCanvas.scoreList.itemsPerPage);
            MainCanvas.scoreList.scrollOffset = Math.max(0, MainCanvas.scoreList.scrollOffset - MainCanvas.scoreList.itemsPerPage);
         } else if(this.state == 1) {
            if(this.quantity > 1) {
               --this.quantity;
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]) >> 1) * this.quantity;
            }
         }

         return;
      case 5:
         if(this.state == 0) {
            this.state = 1;
            this.quantity = 1;
            this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]) >> 1) * this.quantity;
         } else if(this.state == 1) {
            BoardState.pendingCount += this.cost;
            if(BoardState.removeTile(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId], this.quantity)) {
               // 物品被移除后,后面物品的编号前移一位
               int i = MainCanvas.scoreList.count - 1;
               while(i >= 0) {
                  if(MainCanvas.scoreList.items[i].itemId > MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId) {
                     --MainCanvas.scoreList.items[i].itemId;
                  }

                  --i;
               }

               MainCanvas.scoreList.removeItem(MainCanvas.scoreList.selected);
               if(MainCanvas.scoreList.count > 0) {
                  MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]));
                  this.state = 0;
               } else {
                  MainCanvas.textBox.clear();
                  MainCanvas.textBox.setPosition(114 - (this.cardWidth << 1), MainCanvas.rowHeight << 1);
                  MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
                  this.state = 3;
               }
            } else {
               this.state = 0;
            }

            this.game.redraw();
         }

         return;
      case 6:
         if(this.state == 0) {
            MainCanvas.scoreList.selected = Math.min(MainCanvas.scoreList.count - 1, MainCanvas.scoreList.selected + MainCanvas.scoreList.itemsPerPage);
            MainCanvas.scoreList.scrollOffset = Math.min(Math.max(0, MainCanvas.scoreList.count - MainCanvas.scoreList.itemsPerPage), MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage);
         } else if(this.state == 1) {
            if(this.quantity < BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId].level) {
               ++this.quantity;
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]) >> 1) * this.quantity;
            }
         }

         return;
      case 8:
         if(this.state == 0) {
            MainCanvas.scoreList.moveSelection(key);
         } else if(this.state == 1) {
            if(this.quantity > 1) {
               this.quantity = Math.max(1, this.quantity - 10);
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]) >> 1) * this.quantity;
            }
         } else if(this.state == 2) {
            MainCanvas.nudgeScroll(false);
         }

         return;
      case 10:
         if(this.state == 0) {
            MainCanvas.textBox.clear();
            MainCanvas.textBox.setPosition(114 - (this.cardWidth << 1), this.panelHeight - 52 - 20 - 20 - (this.cardWidth << 1) - MainCanvas.rowHeight);
            MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[MainCanvas.scoreList.items[MainCanvas.scoreList.selected].itemId]));
            MainCanvas.resetScroll();
            this.state = 2;
         } else if(this.state == 1) {
            this.onKeyShop(5);
         }

         return;
      case 11:
         if(this.state == 0) {
            this.game.nextScreen = this.game.defaultScreen;
         } else if(this.state == 1) {
            this.state = 0;
         } else if(this.state == 2) {
            this.state = 0;
         } else if(this.state == 3) {
            this.game.nextScreen = this.game.defaultScreen;
         }

         return;
      default:
         return;
      }
   }

   // 重置槽位光标并刷新
   private void resetSlotCursor() {
      MainCanvas.menuCursor = 0;
      this.handIcon = 2;
      this.refresh();
   }

   // 绘制装备槽位选择列表
   private void paintPickList(Graphics g) {
      DrawUtils.drawTitledPanel(g, this.card, this.earlyFrame, this.panelWidth, this.panelHeight);
      g.setFont(MainCanvas.smallFont);
      g.setColor(16514043);
      g.drawString(DialogueText.attributeCategoryNames[1], this.card + (this.panelWidth >> 1), this.earlyFrame + (26 - MainCanvas.fontHeight >> 1), 17);
      g.setColor(16777215);
      int infoY = this.earlyFrame + 26 + (20 - MainCanvas.fontHeight >> 1);
      g.drawString("\u91d1\u94b1    " + BoardState.pendingCount, this.card + (this.cardWidth << 1), infoY, 20);
      int listX = this.card + (this.panelWidth - 145 >> 1);
      int listY = this.earlyFrame + 26 + 20 + this.cardWidth + (this.panelHeight - 26 - 20 - 20 - this.cardWidth * 3 - MainCanvas.rowHeight * 6 >> 1);
      int row = 5;
      while(row >= 0) {
         if(row == this.handIcon) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         DrawUtils.drawSplitBox(g, listX, listY + MainCanvas.rowHeight * row, 145, MainCanvas.rowHeight, 16 + (this.cardWidth << 1), 1, this.highlighted);
         if(BoardState.slots[MainCanvas.scoreList.items[row].itemId] > -1) {
            DrawUtils.drawUnitIcon(g, BoardState.tiles[BoardState.slots[MainCanvas.scoreList.items[row].itemId]], listX + this.cardWidth, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1));
            g.setColor(0);
         } else {
            g.setColor(0);
            g.setClip(listX + this.cardWidth, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
            g.fillRect(listX + this.cardWidth, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
         }

         if(BoardState.slots[MainCanvas.scoreList.items[row].itemId] > -1) {
            TextList.drawText(g, MainCanvas.scoreList.items[row].itemIndices[0], listX + this.cardWidth * 3 + 16, listY + MainCanvas.rowHeight * row + MainCanvas.textBaseline, this.labelX[0], MainCanvas.rowHeight, 20, this.highlighted);
         } else {
            TextList.drawText(g, MainCanvas.scoreList.items[row].itemIndices[0], listX + this.cardWidth * 3 + 16, listY + MainCanvas.rowHeight * row + MainCanvas.textBaseline, this.labelX[0], MainCanvas.rowHeight, 17, this.highlighted);
         }

         g.setClip(0, 0, 240, 320);
         --row;
      }

      MainCanvas.drawSoftKeys(g, (byte)6);
      MainCanvas.drawSoftKeys(g, (byte)2);
   }

   // 处理槽位选择界面的按键:移动光标、放入物品或返回
   private void onKeyPick(int key) {
      if(Engine.locked && key != 5) {
         Engine.showMessage(DialogueText.messages[25]);
         return;
      }

      switch(key) {
      case 2:
         if(this.handIcon > 2) {
            --this.handIcon;
         }

         return;
      case 5: {
         // 先从原槽位中移除该物品,再放入当前槽位
         for(int i = BoardState.slots.length - 1; i >= 0; --i) {
            if(BoardState.slots[i] == this.itemIndex) {
               BoardState.slots[i] = -1;
               break;
            }
         }

         BoardState.slots[this.handIcon] = (short)this.itemIndex;
         if(this.callerAction == 2) {
            this.nextAction = 2;
         } else if(this.callerAction == 16) {
            this.nextAction = 16;
         }

         this.closeScreen();
         return;
      }
      case 8:
         if(this.handIcon < BoardState.slots.length - 1) {
            ++this.handIcon;
         }

         return;
      case 11:
         if(this.callerAction == 2) {
            this.nextAction = 2;
         } else if(this.callerAction == 16) {
            this.nextAction = 16;
         }

         this.closeScreen();
         return;
      default:
         return;
      }
   }

   // 构建系统菜单列表(音量、第二项、退出游戏)和退出确认文字
   public void showExitMenu() {
      this.state = 0;
      MainCanvas.scoreList.configure(this.panelWidth - (this.cardWidth << 2), this.panelHeight - 26 - 20 - (this.cardWidth << 2), MainCanvas.smallFont, this.panelWidth - (this.cardWidth << 1), MainCanvas.rowHeight << 1, this.cardWidth, 2);
      this.labels = new String[2];
      this.labelX = new int[2];
      this.labelX[0] = this.panelWidth - this.cardWidth * 6 - MainCanvas.rowHeight;
      this.labelX[1] = this.labelX[0];
      this.labels[0] = DialogueText.menuLabels[0];
      this.labels[1] = "\u5f53\u524d\u97f3\u91cf: " + MainCanvas.volumeLevel;
      MainCanvas.scoreList.addItem(0, this.labels, this.labelX);
      this.labels[0] = DialogueText.menuLabels[26];
      this.labels[1] = DialogueText.menuLabels[27];
      MainCanvas.scoreList.addItem(0, this.labels, this.labelX);
      this.labels[0] = DialogueText.menuLabels[1];
      this.labels[1] = "\u9000\u51fa\u6e38\u620f";
      MainCanvas.scoreList.addItem(0, this.labels, this.labelX);
      if(this.savedSelection != -1) {
         MainCanvas.scoreList.selected = this.savedSelection;
         this.savedSelection = -1;
      }

      MainCanvas.textBox.clear();
      MainCanvas.textBox.setPosition(114 - (this.cardWidth << 1), MainCanvas.rowHeight << 1);
      MainCanvas.textBox.setScroll(0);
      MainCanvas.textBox.setText("\u9000\u51fa\u6e38\u620f\uff1f");
   }

   // 绘制系统菜单,以及音量调节框和退出确认框
   private void paintVolume(Graphics g) {
      this.updateSlide(g);
      g.setFont(MainCanvas.smallFont);
      DrawUtils.drawTitledPanel(g, this.card + this.offset, this.earlyFrame, this.panelWidth, this.panelHeight);
      g.setColor(16514043);
      g.drawString(DialogueText.attributeCategoryNames[4], this.card + this.offset + (this.panelWidth >> 1), this.earlyFrame + (26 - MainCanvas.fontHeight >> 1), 17);
      int rowTop = this.earlyFrame + 26;
      g.drawString(MainCanvas.scoreList.selected + 1 + "/" + MainCanvas.scoreList.count, this.card + this.offset + this.panelWidth - (this.cardWidth << 1), rowTop + (20 - MainCanvas.fontHeight >> 1), 24);
      int listY = rowTop + (20 + this.cardWidth);
      this.visibleCount = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);
      int row = this.visibleCount - 1;
      while(row >= 0) {
         int index = row + MainCanvas.scoreList.scrollOffset;
         if(index == MainCanvas.scoreList.selected) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         g.setClip(0, 0, 240, 320);
         this.drawTab(g, this.card + this.offset + (this.cardWidth << 1), listY + row * ((MainCanvas.rowHeight << 1) + this.cardWidth), this.highlighted);
         g.setColor(16777215);
         TextList.drawText(g, MainCanvas.scoreList.items[index].itemIndices[0], this.card + this.offset + this.cardWidth * 3 + MainCanvas.rowHeight, listY + row * ((MainCanvas.rowHeight << 1) + this.cardWidth) + MainCanvas.textBaseline, this.labelX[0], MainCanvas.rowHeight, 20, this.highlighted);
         g.setColor(0);
         TextList.drawText(g, MainCanvas.scoreList.items[index].itemIndices[1], this.card + this.offset + this.cardWidth * 3 + MainCanvas.rowHeight, listY + row * ((MainCanvas.rowHeight << 1) + this.cardWidth) + MainCanvas.rowHeight + MainCanvas.textBaseline, this.labelX[1], MainCanvas.rowHeight, 20, this.highlighted);
         --row;
      }

      if(this.state == 1) {
         this.frameWidth = 114;
         this.frameHeight = 20 + (MainCanvas.rowHeight << 1);
         this.frameX = 240 - this.frameWidth >> 1;
         this.frameY = 320 - this.frameHeight >> 1;
         g.setClip(0, 0, 240, 320);
         DrawUtils.drawTabBackground(g, this.frameX, this.frameY, this.frameHeight);
         g.setColor(16777215);
         g.drawString(DialogueText.mainMessages[DialogueText.indexRangeOfAttributes[2]], this.frameX + this.cardWidth, this.frameY + MainCanvas.textBaseline, 20);
         g.setColor(3098456);
         // 11 格音量条,已达到的音量格填充
         int barWidth = (this.frameWidth - 32) / 11;
         int bar = 10;
         while(bar >= 0) {
            if(bar < MainCanvas.volumeLevel) {
               g.fillRect(this.frameX + 16 + barWidth * bar + 1, this.frameY + 20 + ((MainCanvas.rowHeight << 1) - 16 >> 1), barWidth - 2, 16);
            } else {
               g.drawRect(this.frameX + 16 + barWidth * bar + 1, this.frameY + 20 + ((MainCanvas.rowHeight << 1) - 16 >> 1), barWidth - 2, 16);
            }

            --bar;
         }
      } else if(this.state == 2) {
         this.frameWidth = 114;
         this.frameHeight = 20 + (MainCanvas.rowHeight << 1);
         this.frameX = 240 - this.frameWidth >> 1;
         this.frameY = 320 - this.frameHeight >> 1;
         g.setClip(0, 0, 240, 320);
         DrawUtils.drawTabBackground(g, this.frameX, this.frameY, this.frameHeight);
         g.setColor(0);
         MainCanvas.textBox.drawText(g, this.frameX, this.frameY + 20, 3, 0, true);
      }

      if(this.state == 2) {
         MainCanvas.drawSoftKeys(g, (byte)1);
      } else {
         MainCanvas.drawSoftKeys(g, (byte)6);
      }

      MainCanvas.drawSoftKeys(g, (byte)2);
   }

   // 响应系统菜单按键操作;面板滑动期间忽略按键
   private void onKeyMenu(int key) {
      if(this.offset != 0) {
         return;
      }

      switch(key) {
      case 2:
         if(this.state == 0) {
            MainCanvas.scoreList.moveSelection(key);
         }

         return;
      case 4:
         if(this.state == 1 && MainCanvas.volumeLevel > 0) {
            --MainCanvas.volumeLevel;
            MainCanvas.soundStore.setVolume(MainCanvas.volumeLevel);
         }

         return;
      case 5:
         if(this.state == 0) {
            this.savedSelection = MainCanvas.scoreList.selected;
            switch(MainCanvas.scoreList.selected) {
            case 0:
               this.state = 1;
               return;
            case 1:
               this.game.menu.menuChoice = 1;
               MainCanvas.nextState = -11;
               return;
            case 2:
               this.state = 2;
               return;
            default:
               return;
            }
         }

         if(this.state == 1) {
            if(MainCanvas.volumeLevel == 0) {
               MainCanvas.soundOn = false;
            } else {
               MainCanvas.soundOn = true;
            }

            MainCanvas.soundState = 2;
            MainCanvas.soundStore.setVolume(MainCanvas.volumeLevel);
            MainCanvas.settings[0] = MainCanvas.volumeLevel;
            MainCanvas.recordStore.save(1, MainCanvas.settings);
            this.showExitMenu();
            return;
         }

         if(this.state == 2) {
            this.game.nextScreen = 44;
         }

         return;
      case 6:
         if(this.state == 1 && MainCanvas.volumeLevel < 11) {
            ++MainCanvas.volumeLevel;
            MainCanvas.soundStore.setVolume(MainCanvas.volumeLevel);
         }

         return;
      case 8:
         if(this.state == 0) {
            MainCanvas.scoreList.moveSelection(key);
         }

         return;
      case 10:
         if(this.state == 2) {
            this.onKeyMenu(5);
         }

         return;
      case 11:
         if(this.state == 0) {
            this.currentState = 2;
            return;
         }

         if(this.state == 1) {
            this.onKeyMenu(5);
            return;
         }

         this.showExitMenu();
         return;
      default:
         return;
      }
   }

   // 初始化指南标题列表和说明文字框
   private void initList() {
      MainCanvas.scoreList.configure(this.panelWidth - (this.cardWidth << 2), this.panelHeight - 26 - 20 - MainCanvas.rowHeight - (this.cardWidth << 2), MainCanvas.smallFont, this.panelWidth - (this.cardWidth << 2), MainCanvas.rowHeight, 0, 1);
      String[] strArr = new String[1];
      this.labelX = new int[1];
      this.labelX[0] = this.panelWidth - (this.cardWidth << 2);
      for(int index = 0; index < DialogueText.guideTitles.length; index++) {
         strArr[0] = DialogueText.guideTitles[index];
         MainCanvas.scoreList.addItem(index, strArr, this.labelX);
      }
      MainCanvas.textBox.clear();
      MainCanvas.textBox.setFont(MainCanvas.smallFont);
      MainCanvas.textBox.setScroll(0);
      MainCanvas.textBox.setPosition(168 - (this.cardWidth << 1), this.panelHeight - 26 - 20 - (this.cardWidth << 2));
      this.game.menu.index = 0;
      this.state = 0;
   }
}
