import javax.microedition.lcdui.Graphics;

public class ShopScreen {

   private int categoryCount = DialogueText.attributeCategoryNames.length;
   private Actor actor;
   private int frameCounter;
   private int panelWidth;
   private int panelHeight;
   private int panelX;
   private int panelY;
   public int margin;
   private int popupX;
   private int popupY;
   private int popupWidth;
   private int popupHeight;
   private boolean[] slotFlags;
   public int previousState;
   public int nextState;
   public byte mode;
   public byte cursor;
   private byte previousMode;
   private String[] rowTexts;
   private int[] columnWidths;
   private Tile selectedTile;
   private int selectedTileIndex;
   private int tick;
   private Tile[] tileBuffer;
   private int[] listedTiles;
   private int savedSelection;
   private int savedScroll;
   private boolean highlighted;
   private int visibleRows;
   private boolean[] boundFlags;
   private Tile heldTile;
   public static boolean active;
   public byte candidateCount;
   public byte[] candidates;
   public boolean equipping;
   public byte targetSlot;
   public byte memberIndex;
   public byte removeRow;
   public int phase;
   public int pendingAction;
   public int slideOffset;

   private void paintPanel(Graphics graphics) {
      this.updateSlide(graphics);
      DrawUtils.drawTitledPanel(graphics, this.panelX + this.slideOffset, this.panelY, this.panelWidth, this.panelHeight);
      graphics.setFont(MainCanvas.smallFont);
      if(this.mode == 0) {
         graphics.setColor(16514043);
         graphics.drawString(DialogueText.attributeCategoryNames[5], this.panelX + this.slideOffset + (this.panelWidth >> 1), this.panelY + (26 - MainCanvas.fontHeight >> 1), 17);
         int rowY = this.panelY + 26;
         if(MainCanvas.scoreList.count > 0) {
            graphics.drawString(MainCanvas.scoreList.selected + 1 + "/" + MainCanvas.scoreList.count, this.panelX + this.slideOffset + this.panelWidth - (this.margin << 1), rowY + (20 - MainCanvas.fontHeight >> 1), 24);
         }

         rowY += 20 + this.margin;
         this.drawLabeledRow(graphics, rowY, DialogueText.menuLabels[2], (String)null);
         if(MainCanvas.scoreList.scrollOffset > 0) {
            DrawUtils.drawTriangleArrow(graphics, this.panelX + this.slideOffset + this.panelWidth - this.margin * 3 - MainCanvas.halfRowHeight, rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 16776960, 0);
         } else {
            DrawUtils.drawTriangleArrow(graphics, this.panelX + this.slideOffset + this.panelWidth - this.margin * 3 - MainCanvas.halfRowHeight, rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
         }

         if(MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
            DrawUtils.drawTriangleArrow(graphics, this.panelX + this.slideOffset + this.panelWidth - (this.margin << 2) - (MainCanvas.halfRowHeight << 1), rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
         } else {
            DrawUtils.drawTriangleArrow(graphics, this.panelX + this.slideOffset + this.panelWidth - (this.margin << 2) - (MainCanvas.halfRowHeight << 1), rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
         }

         rowY += MainCanvas.rowHeight;
         graphics.setColor(13881784);

         for(int row = MainCanvas.scoreList.itemsPerPage - 1; row > 0; --row) {
            graphics.fillRect(this.panelX + this.slideOffset + (this.margin << 1), rowY + MainCanvas.rowHeight * row, this.panelWidth - (this.margin << 2), 1);
         }

         graphics.setColor(4796180);
         graphics.drawRect(this.panelX + this.slideOffset + (this.margin << 1), rowY, this.panelWidth - (this.margin << 2) - 1, MainCanvas.scoreList.itemsPerPage * MainCanvas.rowHeight - 1);
         this.visibleRows = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);

         for(int row = this.visibleRows - 1; row >= 0; --row) {
            int index = row + MainCanvas.scoreList.scrollOffset;
            if(index == MainCanvas.scoreList.selected) {
               this.highlighted = true;
               graphics.setColor(8308732);
               graphics.fillRect(this.panelX + this.slideOffset + 16 + (this.margin << 2) + 1, rowY + MainCanvas.rowHeight * row + 1, this.panelWidth - this.margin * 6 - 16 - 2, MainCanvas.rowHeight - 2);
            } else {
               this.highlighted = false;
            }

            int iconX = this.panelX + this.slideOffset + this.margin * 3;
            int iconY = rowY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1);
            graphics.setColor(8543288);
            graphics.drawRect(iconX, iconY, 16, 16);
            graphics.drawRect(iconX + 2, iconY + 2, 12, 12);
            graphics.drawRect(iconX + 4, iconY + 4, 8, 8);
            graphics.drawRect(iconX + 5, iconY + 5, 6, 6);
            graphics.setColor(0);
            TextList.drawText(graphics, MainCanvas.scoreList.keys[index].columns[0], this.panelX + this.slideOffset + 16 + this.margin * 5, rowY + MainCanvas.rowHeight * row + MainCanvas.textBaseline, this.panelWidth - this.margin * 8 - 16, MainCanvas.rowHeight, 20, this.highlighted);
            graphics.setClip(0, 0, 240, 320);
         }
      } else if(this.mode == 1) {
         graphics.setColor(16514043);
         graphics.drawString(DialogueText.guideTitles[MainCanvas.scoreList.selected], this.panelX + (this.panelWidth >> 1), this.panelY + (26 - MainCanvas.fontHeight >> 1), 17);
         this.popupY = this.panelY + 26 + 20;
         if(MainCanvas.textBox.lineCount() > MainCanvas.textBox.gap) {
            if(MainCanvas.scrollOffset > 0) {
               DrawUtils.drawTriangleArrow(graphics, this.panelX + (this.panelWidth >> 1) - MainCanvas.halfRowHeight, this.panelY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 16776960, 0);
            } else {
               DrawUtils.drawTriangleArrow(graphics, this.panelX + (this.panelWidth >> 1) - MainCanvas.halfRowHeight, this.panelY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
            }

            if(MainCanvas.scrollOffset + MainCanvas.textBox.gap < MainCanvas.textBox.lineCount()) {
               DrawUtils.drawTriangleArrow(graphics, this.panelX + (this.panelWidth >> 1), this.panelY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
            } else {
               DrawUtils.drawTriangleArrow(graphics, this.panelX + (this.panelWidth >> 1), this.panelY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
            }
         }

         MainCanvas.updateScroll();
         graphics.setClip(this.panelX + this.margin, this.popupY + this.margin, this.panelWidth - (this.margin << 1), this.panelHeight - 26 - 20 - (this.margin << 2));
         MainCanvas.textBox.draw(graphics, this.panelX + this.margin, this.popupY + this.margin - MainCanvas.scrollOffset);
      }

      if(this.mode == 0) {
         MainCanvas.drawSoftKeys(graphics, (byte)5);
      } else {
         MainCanvas.drawSoftKeys(graphics, (byte)6);
      }

      MainCanvas.drawSoftKeys(graphics, (byte)2);
   }

   private void handleGuideKey(int key) {
      if(this.slideOffset != 0) {
         ;
      } else {
         switch(key) {
         case 2:
            if(this.mode == 0) {
               MainCanvas.scoreList.moveSelection(key);
            } else {
               MainCanvas.nudgeScroll(true);
            }
            break;
         case 5:
         case 10:
            if(this.mode == 0) {
               if(MainCanvas.scoreList.selected == 0) {
                  MainCanvas.textBox.setText(GameRules.currentStageName() + DialogueText.helpTexts[MainCanvas.scoreList.selected]);
               } else {
                  MainCanvas.textBox.setText(DialogueText.helpTexts[MainCanvas.scoreList.selected]);
               }

               MainCanvas.resetScroll();
               this.mode = 1;
            }
            break;
         case 8:
            if(this.mode == 0) {
               MainCanvas.scoreList.moveSelection(key);
            } else {
               MainCanvas.nudgeScroll(false);
            }
            break;
         case 11:
            if(this.mode == 0) {
               this.pendingAction = 2;
            } else {
               this.mode = 0;
            }
         }

      }
   }

   private void initItems() {
      MainCanvas.scoreList.configure(this.panelWidth - (this.margin << 2), this.panelHeight - 26 - 20 - MainCanvas.rowHeight - (this.margin << 2), MainCanvas.smallFont, this.panelWidth - (this.margin << 2), MainCanvas.rowHeight, 0, 1);
      MainCanvas.scoreList.selected = 0;
      MainCanvas.textBox.clearText();
      MainCanvas.textBox.setFont(MainCanvas.smallFont);
      MainCanvas.textBox.setTextColor(0);
      MainCanvas.textBox.setSize(114 - (this.margin << 1), this.panelHeight - 52 - 20 - 20 - MainCanvas.rowHeight - (this.margin << 1));
      this.actor.animation.frame = 0;
      this.columnWidths = new int[1];
      this.rowTexts = new String[1];
      this.columnWidths[0] = this.panelWidth - (this.margin << 3) - 16;
      this.listedTiles = null;
      if(BoardState.tiles != null) {
         for(int slot = 0; slot < BoardState.meldSlots[this.memberIndex].length; ++slot) {
            if(BoardState.meldSlots[this.memberIndex][slot] != -1) {
               for(int tile = 0; tile < BoardState.tiles.length; ++tile) {
                  if(BoardState.tiles[tile].kind == 9 && BoardState.meldSlots[this.memberIndex][slot] == (byte)GameRules.mirrorIndex(BoardState.tiles[tile].id)) {
                     this.listedTiles = DrawUtils.appendInt(this.listedTiles, tile);
                     break;
                  }
               }
            }
         }
      }

      if(this.listedTiles != null) {
         for(int row = 0; row < this.listedTiles.length; ++row) {
            this.rowTexts[0] = GameRules.describeEffect(BoardState.tiles[this.listedTiles[row]]);
            MainCanvas.scoreList.addKey(row, this.rowTexts, this.columnWidths);
         }
      }

      for(int slot = 0; slot < BoardState.meldSlots[this.memberIndex].length; ++slot) {
         if(BoardState.meldSlots[this.memberIndex][slot] == -1) {
            this.rowTexts[0] = DialogueText.menuLabels[34];
            MainCanvas.scoreList.addKey(slot, this.rowTexts, this.columnWidths);
         }
      }

      this.mode = 0;
   }

   private void paintItems(Graphics graphics) {
      int dimmed = 1;
      DrawUtils.drawTitledPanel(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      graphics.setFont(MainCanvas.smallFont);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16514043);
      graphics.drawString(DialogueText.skillSlotNames[17] + (this.memberIndex + 1), this.panelX + (this.panelWidth >> 1), this.panelY + (26 - MainCanvas.fontHeight >> 1), 17);
      graphics.setColor(16777215);
      int counterY = this.panelY + 26 + (20 - MainCanvas.fontHeight >> 1);
      if(MainCanvas.scoreList.count > 0) {
         graphics.drawString(MainCanvas.scoreList.selected + 1 + "/" + MainCanvas.scoreList.count, this.panelX + this.panelWidth - (this.margin << 1), counterY, 24);
      }

      int listTop = this.panelY + 26 + MainCanvas.rowHeight + this.margin;
      this.visibleRows = Math.min(MainCanvas.scoreList.count, MainCanvas.scoreList.itemsPerPage);

      for(int row = this.visibleRows - 1; row >= 0; --row) {
         int index = row + MainCanvas.scoreList.scrollOffset;
         if(index == MainCanvas.scoreList.selected) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         if(row > 0) {
            if(BoardState.meldSlots[this.memberIndex][row - 1] != -1) {
               dimmed = 0;
            }
         } else if(row == 0 && dimmed != 0) {
            dimmed = 0;
         }

         DrawUtils.drawSplitBox(graphics, this.panelX + (this.margin << 1), listTop + MainCanvas.rowHeight * row, this.panelWidth - (this.margin << 2), MainCanvas.rowHeight, 16 + (this.margin << 1), dimmed != 0?0:1, this.highlighted);
         if(BoardState.meldSlots[this.memberIndex][index] != -1) {
            DrawUtils.drawUnitIcon(graphics, BoardState.tiles[this.listedTiles[MainCanvas.scoreList.keys[index].Item]], this.panelX + this.margin * 3, listTop + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1));
         }

         graphics.setColor(0);
         int rowY = listTop + MainCanvas.rowHeight * row;
         graphics.setClip(0, 0, 240, 320);
         TextList.drawText(graphics, MainCanvas.scoreList.keys[index].columns[0], this.panelX + this.margin * 5 + 16, rowY + MainCanvas.textBaseline, this.columnWidths[0], MainCanvas.rowHeight, 20, this.highlighted);
      }

      graphics.setClip(0, 0, 240, 320);
      if(MainCanvas.scoreList.scrollOffset > 0) {
         DrawUtils.drawTriangleArrow(graphics, this.panelX, listTop + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 16776960, 0);
      }

      if(MainCanvas.scoreList.scrollOffset + MainCanvas.scoreList.itemsPerPage < MainCanvas.scoreList.count) {
         DrawUtils.drawTriangleArrow(graphics, this.panelX + this.panelWidth - MainCanvas.halfRowHeight, listTop + (MainCanvas.scoreList.width - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
      }

      if(this.mode == 1) {
         this.drawPanel(graphics);
      } else if(this.mode == 4) {
         this.popupWidth = 114;
         this.popupHeight = this.panelHeight - 52 - 20;
         this.popupX = this.panelX + (this.panelWidth - this.popupWidth >> 1);
         this.popupY = this.panelY + (this.panelHeight - this.popupHeight >> 1);
         DrawUtils.drawTabBackground(graphics, this.popupX, this.popupY, this.popupHeight);
         MainCanvas.updateScroll();
         graphics.setClip(this.popupX + this.margin, this.popupY + 20 + this.margin, this.popupWidth, this.popupHeight - 20 - (this.margin << 1));
         MainCanvas.textBox.draw(graphics, this.popupX + this.margin, this.popupY + 20 + this.margin - MainCanvas.scrollOffset);
      } else if(this.mode >= 11) {
         this.popupWidth = 114;
         this.popupHeight = 20 + MainCanvas.rowHeight * this.rowTexts.length;
         this.popupX = this.panelX + (this.panelWidth - this.popupWidth >> 1);
         this.popupY = this.panelY + (this.panelHeight - this.popupHeight >> 1);
         DrawUtils.drawTabBackground(graphics, this.popupX, this.popupY, this.popupHeight);

         for(int option = 0; option < this.rowTexts.length; ++option) {
            if(option == MainCanvas.listCursor) {
               graphics.setColor(8308732);
               graphics.fillRect(this.popupX + 1, this.popupY + 20 + MainCanvas.rowHeight * option + 1, this.popupWidth - 3, MainCanvas.rowHeight - 2);
            }

            graphics.setColor(0);
            graphics.drawString(this.rowTexts[option], this.panelX + (this.panelWidth >> 1), this.popupY + 20 + MainCanvas.textBaseline + MainCanvas.rowHeight * option, 17);
         }
      }

      MainCanvas.drawSoftKeys(graphics, (byte)1);
      MainCanvas.drawSoftKeys(graphics, (byte)2);
   }

   private void handleSlotKey(int key) {
      switch(key) {
      case 2:
         if(this.mode == 0) {
            MainCanvas.scoreList.moveSelection(2);
         } else if(this.mode == 1) {
            MainCanvas.nudgeScroll(true);
         }

         if(this.mode >= 11 && MainCanvas.listCursor > 0) {
            MainCanvas.listCursor--;
         }
         break;
      case 5:
      case 10:
         if(this.mode == 4) {
            this.mode = 0;
            break;
         }

         if(this.mode == 0) {
            if(BoardState.meldSlots[this.memberIndex][MainCanvas.scoreList.selected] != -1) {
               this.selectedTileIndex = this.listedTiles[MainCanvas.scoreList.keys[MainCanvas.scoreList.selected].Item];
               this.selectedTile = BoardState.tiles[this.selectedTileIndex];
               this.rowTexts = new String[2];
               this.rowTexts[0] = DialogueText.itemActionNames[4];
               this.rowTexts[1] = DialogueText.itemActionNames[8];
               this.mode = 11;
            } else {
               this.rowTexts = new String[1];
               this.rowTexts[0] = DialogueText.itemActionNames[1];
               this.mode = 12;
            }

            MainCanvas.listCursor = 0;
            break;
         }

         if(this.mode == 11) {
            this.previousMode = this.mode;
            switch(MainCanvas.listCursor) {
            case 0:
               if(this.selectedTile != null) {
                  MainCanvas.textBox.setText(GameRules.describeFull(this.selectedTile));
                  MainCanvas.resetScroll();
               }

               this.mode = 1;
               return;
            case 1:
               {
                  int allowed = 1;
                  // An empty slot cannot be changed while the slot before it holds a blocking entry
                  if(MainCanvas.scoreList.selected > 0 && BoardState.meldSlots[this.memberIndex][MainCanvas.scoreList.selected] == -1 && GameRules.contains(BoardState.meldSlots[this.memberIndex][MainCanvas.scoreList.selected - 1], GameData.slotBlockers)) {
                     allowed = 0;
                  }

                  if(allowed != 0) {
                     this.targetSlot = (byte)MainCanvas.scoreList.selected;
                     this.equipping = true;
                     this.nextState = 16;
                     this.runState();
                     return;
                  }

                  MainCanvas.resetScroll();
                  MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
                  this.mode = 4;
                  return;
               }
            default:
               return;
            }
         }

         if(this.mode == 12) {
            this.previousMode = this.mode;
            switch(MainCanvas.listCursor) {
            case 0:
               {
                  int allowed = 1;
                  if(MainCanvas.scoreList.selected > 0 && BoardState.meldSlots[this.memberIndex][MainCanvas.scoreList.selected] == -1 && GameRules.contains(BoardState.meldSlots[this.memberIndex][MainCanvas.scoreList.selected - 1], GameData.slotBlockers)) {
                     allowed = 0;
                  }

                  if(allowed != 0) {
                     this.targetSlot = (byte)MainCanvas.scoreList.selected;
                     this.equipping = true;
                     this.nextState = 16;
                     this.runState();
                     break;
                  }

                  MainCanvas.resetScroll();
                  MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
                  this.mode = 4;
                  break;
               }
            default:
               break;
            }
         }
         break;
      case 8:
         if(this.mode == 0) {
            if(BoardState.meldSlots[this.memberIndex][MainCanvas.scoreList.selected] != -1) {
               MainCanvas.scoreList.moveSelection(8);
            }
         } else if(this.mode == 1) {
            MainCanvas.nudgeScroll(false);
         }

         if(this.mode >= 11 && MainCanvas.listCursor < this.rowTexts.length - 1) {
            MainCanvas.listCursor++;
         }
         break;
      case 11:
         if(this.mode == 0) {
            this.equipping = false;
            this.nextState = 16;
            this.runState();
         } else if(this.mode == 1) {
            this.mode = this.previousMode;
         } else if(this.mode == 4) {
            this.mode = 0;
         } else if(this.mode >= 11) {
            this.mode = 0;
         }
         break;
      default:
         break;
      }

   }

   private void buildKeyList() {
      MainCanvas.scoreList.configure(this.panelWidth - (this.margin << 2), this.panelHeight - 26 - MainCanvas.rowHeight - (this.margin << 2), MainCanvas.smallFont, this.panelWidth - (this.margin << 2), MainCanvas.rowHeight, 0, 1);
      MainCanvas.scoreList.selected = 0;
      MainCanvas.textBox.clearText();
      MainCanvas.textBox.setFont(MainCanvas.smallFont);
      MainCanvas.textBox.setTextColor(0);
      MainCanvas.textBox.setSize(114 - (this.margin << 1), this.panelHeight - 52 - 20 - 20 - MainCanvas.rowHeight - (this.margin << 1));
      this.actor.animation.frame = 0;
      this.columnWidths = new int[1];
      this.rowTexts = new String[1];
      this.columnWidths[0] = this.panelWidth - (this.margin << 3) - 16;
      this.removeRow = -1;
      this.candidateCount = 0;
      this.candidates = new byte[20];

      for(int i = 0; i < BoardState.waitSlots.length; ++i) {
         if(!this.equipping && BoardState.waitSlots[i] < -1 || this.equipping && BoardState.waitSlots[i] < -1 && !GameRules.contains(BoardState.waitSlots[i], GameData.restrictedIds)) {
            this.candidates[this.candidateCount] = BoardState.waitSlots[i];
            ++this.candidateCount;
         }
      }

      // Sort candidates in descending order
      for(int i = 0; i < this.candidateCount; ++i) {
         for(int other = i + 1; other < this.candidateCount; ++other) {
            if(this.candidates[i] < this.candidates[other]) {
               byte swap = this.candidates[i];
               this.candidates[i] = this.candidates[other];
               this.candidates[other] = swap;
            }
         }
      }

      this.listedTiles = null;
      if(BoardState.tiles != null) {
         this.boundFlags = new boolean[BoardState.tiles.length];

         for(int tile = 0; tile < BoardState.tiles.length; ++tile) {
            this.boundFlags[tile] = false;
            if(BoardState.tiles[tile].kind == 9) {
               for(int candidate = this.candidateCount - 1; candidate >= 0; --candidate) {
                  if(this.candidates[candidate] == (byte)GameRules.mirrorIndex(BoardState.tiles[tile].id)) {
                     for(int bound = 0; bound < 6; ++bound) {
                        if(BoardState.boundTiles[bound] == tile) {
                           this.boundFlags[tile] = true;
                           break;
                        }
                     }

                     this.listedTiles = DrawUtils.appendInt(this.listedTiles, tile);
                     break;
                  }
               }
            }
         }

         for(int tile = 0; tile < BoardState.tiles.length; ++tile) {
            if(!this.equipping && BoardState.tiles[tile].id >= 92 && BoardState.tiles[tile].id <= 94 || this.equipping && BoardState.tiles[tile].id == 91) {
               for(int bound = 0; bound < 6; ++bound) {
                  if(BoardState.boundTiles[bound] == tile) {
                     this.boundFlags[tile] = true;
                     break;
                  }
               }

               this.listedTiles = DrawUtils.appendInt(this.listedTiles, tile);
            }
         }
      }

      if(this.listedTiles != null) {
         for(int row = 0; row < this.listedTiles.length; ++row) {
            this.rowTexts[0] = GameRules.describeEffect(BoardState.tiles[this.listedTiles[row]]);
            MainCanvas.scoreList.addKey(row, this.rowTexts, this.columnWidths);
         }
      }

      if(this.equipping) {
         if(this.targetSlot == 4) {
            this.rowTexts[0] = DialogueText.skillSlotNames[18];
            MainCanvas.scoreList.addKey(this.candidateCount + 1, this.rowTexts, this.columnWidths);
            this.removeRow = (byte)(this.candidateCount + 1);
         } else if(BoardState.meldSlots[this.memberIndex][this.targetSlot + 1] == -1 && BoardState.meldSlots[this.memberIndex][this.targetSlot] != -1) {
            this.rowTexts[0] = DialogueText.skillSlotNames[18];
            MainCanvas.scoreList.addKey(this.candidateCount + 1, this.rowTexts, this.columnWidths);
            this.removeRow = (byte)(this.candidateCount + 1);
         }
      }

      this.mode = 0;
      if(this.previousState == 10) {
         MainCanvas.scoreList.selected = this.savedSelection;
         MainCanvas.scoreList.scrollOffset = this.savedScroll;
      }

   }

}
