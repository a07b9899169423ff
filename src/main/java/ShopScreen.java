/*
 * Runs the game's menu screens as one state machine: the sliding pause menu and its pages (status,
 * equipment, items, missions, system, guide, skills, routine slots, gem sockets), plus the buy,
 * sell, crafting and save-point menus. runState resets the panel geometry, calls the init chosen
 * by nextAction, and only then sets mode, so an init still sees the page being left. paint and
 * dispatchKey send each frame and each key to the painter and handler for mode. Within a page, the
 * byte state picks list, popup or action-menu behaviour. The list, text box, scroll offset and
 * list cursor are MainCanvas statics, so every init reconfigures them before use.
 */
import javax.microedition.lcdui.Graphics;

public class ShopScreen {
    private Engine game;
    private int tickCount;
    private TextWrapper textWrapper;
    /**
     * The key handlers of the main menu, status, equipment and item pages return at once while
     * this is non-zero. update counts a positive value down; when it reaches 1, update runs
     * runState, or hands mode 41 to the engine if nextAction is 41. A negative value is counted up
     * to 0. runState clears it on every page switch.
     */
    private int lockCount;
    /**
     * Panel width and height. Only the constructor assigns them, to 176 and 226, and layouts
     * everywhere derive from these two values together with inset.
     */
    private int width;
    private int height;
    private int originX;
    private int originY;
    /**
     * The margin unit used in every layout: half the space left over when the uiIconIds[1] image
     * is centred across the panel width. Most offsets are multiples of it; for example, lists
     * start at inset<<1 from the panel edge and lose inset<<2 from their width, two margins on
     * each side.
     */
    public int inset;
    /**
     * Rectangle of the current popup or floating menu. Painters overwrite it each frame before
     * drawing a popup, and runState resets it to the full panel. The mission detail handler also
     * stores the reward name width in panelWidth and that group's centred x in panelX, for
     * paintMissionDetail.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * One flag per recipe row from buildRecipeList, true when the inventory holds both ingredients
     * in at least the required counts. It is indexed by list row, so it only matches the list
     * built together with it.
     */
    private boolean[] craftable;
    /**
     * The active page; paint and dispatchKey switch on it. It is assigned only at the end of
     * runState, after the init for nextAction has run. So an init that tests mode sees the page
     * being left, such as mode 10 when returning from the slot picker. openMenu sets -1 to mark a
     * fresh open.
     */
    public int mode;
    /**
     * The page requested next, which runState switches on. Handlers set it and then either call
     * runState at once or leave it for updateSlide or update to act on later.
     */
    public int nextAction;
    /**
     * The highlighted equipment slot, 0 to 5. The equipment page moves it over all six slots. The
     * slot picker starts it at 2, and key 2 cannot take it lower there, so slots 0 and 1 cannot be
     * picked.
     */
    public int slotCursor;
    /**
     * The highlighted main-menu entry. It wraps at both ends of entryCount and is forced to a
     * fixed entry during the tutorial.
     */
    private int menuCursor;
    /**
     * Column widths computed by measureColumns for the status page. boxWidth is the label column,
     * valueWidth the value column of the top three rows, gapWidth the value part of a half-width
     * row, and rightWidth the effect panel. Other pages reuse boxWidth for the forge icon column
     * and for the caption cell of the buy/sell cost row.
     */
    public int boxWidth;
    public int valueWidth;
    public int gapWidth;
    public int rightWidth;
    /**
     * The amount chosen in the buy, sell and forge quantity popups. The gem page reuses it as a
     * view flag: 0 shows the socket board and 1 shows the gem list.
     */
    private int quantity;
    /**
     * Sub-state of the current page; its meaning differs from page to page. In most list pages 0
     * is the list with focus, 1 a description popup, 3 or 4 a message, and 10 to 13 an action menu
     * whose rows are in labels.
     */
    public byte state;
    /**
     * A popup layered over the equipment and forge pages, separate from state: 1 is the
     * description (equipment) or a message (forge), and 2 is the forge description. The equipment
     * page closes it by setting -1, which matches neither the > 0 key checks nor the == 1 paint
     * check.
     */
    public byte popupState;
    /**
     * The state to go back to when a description popup (state 1) is closed with key 11; action
     * menus set it to themselves, so closing returns to the menu.
     */
    private byte savedState;
    /**
     * Scratch row texts handed to menuList.addItem and refilled for each row. On the item, skill,
     * routine, gem and mission detail pages it also holds the action menu rows, which are painted
     * when state is 10 or more and walked with listCursor.
     */
    private String[] labels;
    private int[] labelWidths;
    /**
     * The tile chosen for the next action; itemIndex is its index in BoardState.tiles. The forge
     * instead uses itemIndex as the recipe id of the highlighted recipe, for indexing
     * GameData.recipes.
     */
    private Tile pendingItem;
    private int itemIndex;
    /**
     * The total shown in the buy and sell quantity popups, recomputed at every quantity change.
     * Buying uses unitPrice times quantity; selling uses half the item cost, rounded down, times
     * quantity.
     */
    private int cost;
    /**
     * The smith category passed to GameRules.recipeIdsOf. It also selects the forge title and
     * turns on the category-10 slot rules in refreshCandidates.
     */
    private byte category;
    /**
     * Set to 1 by the mission list just before it opens the detail page. initMissionDetail then
     * starts in state 1, where key 5 offers abandoning the quest. Otherwise it starts in state 0,
     * where key 5 tries to complete the quest.
     */
    public byte fromMissionList;
    /**
     * In the forge, the result tile of each recipe row. In the mission detail page, the reward
     * tiles the player can choose from.
     */
    private Tile[] items;
    /**
     * Candidate tiles collected by refreshCandidates, in the same order as candidateIndices and
     * the candidate rows.
     */
    private Tile[] cachedItems;
    /**
     * The two forge ingredient slots, filled from the candidate list. buildRecipeList replaces the
     * array, and opening a recipe sets both entries back to null.
     */
    private Tile[] slots;
    /**
     * The index list behind the current list; its meaning depends on the page. It holds effect
     * numbers on the status page, tile indices on the equipment, skill, routine and gem lists, and
     * recipe ids per row in the forge. List rows carry an itemId that indexes into it.
     */
    private int[] visibleIndices;
    /**
     * The tile index behind each forge candidate row. It is null when nothing matches, and key 5
     * then refuses to enter the candidate list.
     */
    private int[] candidateIndices;
    /**
     * True while the forge cursor is inside the candidate list rather than on an ingredient slot;
     * only then is a candidate row highlighted.
     */
    private boolean pickingFromBag;
    /**
     * The list position remembered before leaving a list for a sub-page, restored when the list is
     * rebuilt. The system menu uses savedSelected alone, where -1 means there is nothing to
     * restore.
     */
    private int savedSelected;
    private int savedOffset;
    private int lastKey;
    /**
     * The category-menu position saved when a category is opened, restored by initForgeMenu on
     * return from the forge.
     */
    private int savedForgeSelected;
    private int savedForgeOffset;
    /**
     * Per-row scratch flag that painters set before drawing each row and pass to the drawing
     * helpers.
     */
    private boolean highlighted;
    /**
     * Number of rows drawn this frame: the smaller of the list count and itemsPerPage.
     */
    private int visibleCount;
    /**
     * Per-entry mark flags. They show tiles already in an equipment slot (item, equipment and
     * skill lists), quests ready to hand in (mission list) and gems already socketed (gem list).
     * The index differs by page: tile index on the item, skill and gem pages, list position on the
     * equipment filter list, quest position on the mission list.
     */
    private boolean[] marks;
    /**
     * The equipment page's action menu. buildFilteredList also reads the highlighted label to
     * decide which tiles to offer for slots 2 to 5.
     */
    private String[] actionLabels;
    private byte actionCursor;
    private int unitPrice;
    /**
     * Upper bound of the quantity popup. For buying it comes from the free stack space and the
     * money; for the forge, from the ingredient counts and the free stack space.
     */
    private int maxQuantity;
    /**
     * The tile a pending craft produces. It is computed when the combination is confirmed with key
     * 10 and added to the inventory when the quantity is confirmed.
     */
    private Tile forgeResult;
    /**
     * Number of main-menu entries. It sizes the slide arrays and the column height.
     */
    private int entryCount = DialogueText.pauseMenuNames.length;
    /**
     * Set whenever this class changes equipment slot 0. The constructor is the only place in this
     * class that clears it.
     */
    public static boolean weaponChanged;
    /**
     * Number of valid entries at the front of skillCodes, collected and sorted by initSkillList.
     */
    public byte skillCount;
    public byte[] skillCodes;
    /**
     * True while the skill list is choosing a code for routine slot routineMove of routine row
     * routineIndex, rather than listing skills for equipping.
     */
    public boolean pickingRoutineMove;
    public byte routineMove;
    public byte routineIndex;
    /**
     * The list position of the removal row in picking mode, or -1 when there is no such row.
     */
    public byte removeRow;
    /**
     * The page the slot picker returns to: 2 for the item list, 16 for the skill list.
     */
    public int slotPickReturnMode;
    /**
     * The gem socket under the cursor: 0 to 3 are the four corner sockets and 4 is the centre.
     * cursorOnTopRow remembers which row the cursor came from, so the centre socket leads back to
     * the same row.
     */
    public int socketCursor;
    public boolean cursorOnTopRow;
    /**
     * Main-menu animation mode: 0 sliding in, 1 idle, 2 sliding out. scrollX holds each entry's x
     * shift and delays holds the frames it still waits before moving.
     */
    public int scrollMode;
    public int[] scrollX;
    public int[] delays;
    /**
     * Horizontal shift of a sliding page: 240 when fully off to the right and 0 when in place.
     * Handlers of sliding pages ignore keys until it is 0.
     */
    public int offset;
    /**
     * Position in updateSlide's step table; it is reset to 0 when a slide finishes.
     */
    public byte slideStep = 0;
    /**
     * Slide phase used by updateSlide: 0 entering, 1 resting, 2 leaving.
     */
    public int slidePhase;

    public ShopScreen(Engine game) {
        this.game = game;
        this.textWrapper = new TextWrapper();
        // Small font and default colour for the wrapper; initForge and initMissionDetail later set
        // the font, size and colour again for their own text.
        this.textWrapper.setFont(MainCanvas.smallFont);
        this.textWrapper.setDefaultColor(3098456);
        this.width = 176;
        this.height = 226;
        // Centres the panel in a 240×320 area: originX = (240-176)>>1 = 32 and originY =
        // (320-226)>>1 = 47, since the shift binds after the subtraction.
        this.originX = 240 - this.width >> 1;
        this.originY = 320 - this.height >> 1;
        // (176 minus the image width) >> 1; for example, a 160-pixel image gives an inset of 8.
        this.inset = this.width - ImageCache.images[MainCanvas.uiIconIds[1]].getWidth() >> 1;
        // Clears the static flag, so a new screen starts without a pending weapon change.
        weaponChanged = false;
        this.lastKey = -1;
    }

    public void release() {
        // Drops the list data and the wrapper. Fields such as marks, craftable and the shared
        // MainCanvas list are left unchanged.
        this.textWrapper = null;
        this.items = null;
        this.slots = null;
        this.visibleIndices = null;
        this.labels = null;
        this.labelWidths = null;
        this.cachedItems = null;
        this.lastKey = -1;
    }

    public void runState() {
        // Every switch starts from the full panel rectangle and a cleared lock; popups narrow the
        // panel fields again when they paint.
        this.lockCount = 0;
        this.panelWidth = this.width;
        this.panelHeight = this.height;
        this.panelX = this.originX;
        this.panelY = this.originY;
        // Maps a page number to its init: 0 main menu, 1 status, 2 items, 3 system, 4 forge, 5
        // buy, 6 mission list, 7 mission detail, 9 equipment, 10 slot picker, 11 forge categories,
        // 12 sell, 13 save point, 14 guide, 15 gem sockets, 16 skill list, 17 routine slots.
        // Numbers without a case run no init but still become the mode.
        switch (this.nextAction) {
            default:
                break;
            case 0:
                this.initMainMenu();
                break;
            case 1:
                this.initStatusPage();
                break;
            case 2:
                this.initItemList();
                break;
            case 3:
                this.initSystemMenu();
                break;
            case 4:
                this.initForge();
                break;
            case 5:
                this.initBuyList();
                break;
            case 6:
                this.initMissionList();
                break;
            case 7:
                this.initMissionDetail();
                break;
            case 9:
                this.initEquipment();
                break;
            case 10:
                this.initSlotPick();
                break;
            case 11:
                this.initForgeMenu();
                break;
            case 12:
                this.initSellList();
                break;
            case 13:
                this.initSavePointMenu();
                break;
            case 14:
                this.initGuide();
                break;
            case 15:
                this.initGemInlay();
                break;
            case 16:
                this.initSkillList();
                break;
            case 17:
                this.initRoutineSlots();
        }
        // Assigned after the init, so inits compare mode with the page being left: 10 restores the
        // item and skill list positions, 4 the forge category, 7 the mission list. An init that
        // calls runState itself, as initForgeMenu does, leaves nextAction at the final page, so
        // this line still ends on that page.
        this.mode = this.nextAction;
    }

    private void initMainMenu() {
        // openMenu sets mode to -1, so only a fresh open resets the cursor; returning from a page
        // keeps the entry that led to it.
        if (this.mode == -1) {
            this.menuCursor = 0;
        }
        // In the tutorial the cursor is forced onto entry 7 at step 1 and entry 6 at step 3.
        // handleMainMenuKey then accepts only key 5, so the forced entry is the only one the
        // player can choose.
        if (Engine.tutorialMode) {
            if (Engine.tutorialStep == 1) {
                this.menuCursor = 7;
            } else if (Engine.tutorialStep == 3) {
                this.menuCursor = 6;
            }
        }
    }

    // mode 0 staggers the entries sliding in, mode 2 staggers them sliding out
    public void initScroll(int slideMode) {
        this.scrollMode = slideMode;
        // New arrays on every call. Mode 1 matches neither branch below, which leaves every entry
        // at x 0 with no delay; this is the resting layout updateSlide installs when a page
        // closes.
        this.scrollX = new int[this.entryCount];
        this.delays = new int[this.entryCount];
        if (this.scrollMode == 0) {
            for (int i = 0; i < this.entryCount; ++i) {
                // Entries start 240 pixels left of their place, and entry i waits 2*i frames, so
                // row 0 moves first; with 8 entries the last one starts after 14 frames.
                this.scrollX[i] = -240;
                this.delays[i] = 2 * i;
            }
        } else if (this.scrollMode == 2) {
            for (int i = 0; i < this.entryCount; ++i) {
                this.scrollX[i] = 0;
                // Reversed delays for leaving: the last entry moves at once and entry 0 waits
                // 2*(n-1) frames. This is why paintMainMenu ends the slide-out when entry 0
                // reaches -240.
                this.delays[i] = 2 * (this.entryCount - 1 - i);
            }
        }
    }

    public void drawItems(Graphics g, int dx) {
        // Draws the main-menu column shifted by dx without animating it. updateSlide passes
        // offset-240, so the column moves left as a page slides in and comes back as it slides
        // out.
        this.panelX = 60;
        // Centres the column vertically. n rows of 26 with 4-pixel gaps take 30n-4 pixels, so
        // panelY = (320-26n-4(n-1))>>1; with 8 entries that is (320-236)>>1 = 42. Rows are 30
        // apart.
        this.panelY = 320 - this.entryCount * 26 - (this.entryCount - 1 << 2) >> 1;
        for (int i = this.entryCount - 1; i >= 0; --i) {
            // Clipped to one 120×26 row, so only the first 120 columns of the row image show.
            g.setClip(this.panelX + dx, this.panelY + 30 * i, 120, 26);
            g.drawImage(ImageCache.images[MainCanvas.uiIconIds[14]], this.panelX + dx, this.panelY + 30 * i, 0);
            // Anchor 17 is TOP|HCENTER. x 120 is the middle of the 120-wide row that starts at 60,
            // and the text moves with dx.
            g.drawString(DialogueText.pauseMenuNames[i], 120 + dx, this.panelY - 3 + 30 * i + (26 - MainCanvas.fontHeight >> 1) + MainCanvas.textOffsetY, 17);
        }
    }

    private void paintMainMenu(Graphics g) {
        g.setFont(MainCanvas.smallFont);
        g.setColor(15919576);
        this.panelX = 60;
        // The same centred column as drawItems, recomputed each frame because updateSlide and
        // runState also write panelX and panelY.
        this.panelY = 320 - this.entryCount * 26 - (this.entryCount - 1 << 2) >> 1;
        // Modes 0 and 2 animate. Each entry is drawn at its current scrollX, then either uses up
        // one frame of its delay or, once the delay is 0, moves 32 pixels toward its end position.
        if (this.scrollMode == 0 || this.scrollMode == 2) {
            for (int i = this.entryCount - 1; i >= 0; --i) {
                g.setClip(this.panelX + this.scrollX[i], this.panelY + 30 * i, 120, 26);
                g.drawImage(ImageCache.images[MainCanvas.uiIconIds[14]], this.panelX + this.scrollX[i], this.panelY + 30 * i, 0);
                g.drawString(DialogueText.pauseMenuNames[i], 120 + this.scrollX[i], this.panelY + 30 * i + (26 - MainCanvas.fontHeight >> 1) + MainCanvas.textOffsetY, 17);
                if (this.delays[i] != 0) {
                    --this.delays[i];
                    continue;
                }
                if (this.scrollMode == 0) {
                    // Sliding in from -240, eight 32-pixel moves reach 16, which is clamped to 0.
                    this.scrollX[i] += 32;
                    if (this.scrollX[i] < 0) continue;
                    this.scrollX[i] = 0;
                    continue;
                }
                if (this.scrollMode != 2) continue;
                // Sliding out from 0, eight moves reach -256, which is clamped to -240.
                this.scrollX[i] -= 32;
                if (this.scrollX[i] > -240) continue;
                this.scrollX[i] = -240;
            }
            // The last entry has the longest delay, so once it is at 0 all entries are. Mode 1
            // then enables key 5 and the bobbing highlight.
            if (this.scrollMode == 0) {
                if (this.scrollX[this.entryCount - 1] == 0) {
                    this.scrollMode = 1;
                }
            } else if (this.scrollX[0] == -240) {
                this.game.pendingMode = 41;
            }
        } else {
            // Idle drawing: rows are painted bottom-up, and only the highlighted row bobs.
            for (int i = this.entryCount - 1; i >= 0; --i) {
                int bobY;
                if (this.menuCursor == i) {
                    // beat steps through 0, 1, 2, 3, changing every 2 frames; |beat-2|-1 turns
                    // that into 1, 0, -1, 0, a one-pixel bob.
                    int beat = MainCanvas.frameCounter >> 1 & 3;
                    bobY = Math.abs(beat - 2) - 1;
                } else {
                    bobY = 0;
                }
                g.setClip(this.panelX, this.panelY + 30 * i + bobY, 120, 26);
                g.drawImage(ImageCache.images[MainCanvas.uiIconIds[14]], this.panelX, this.panelY + 30 * i + bobY, 0);
                if (this.menuCursor == i) {
                    // The highlight overlay draws the same image 107 pixels left of the row and
                    // clips it to a 94-wide window starting 13 pixels in. The window therefore
                    // shows image columns 120 to 213 over the centre of the row.
                    g.setClip(this.panelX + 13, this.panelY + 30 * i - 2 + bobY, 94, 26);
                    g.drawImage(ImageCache.images[MainCanvas.uiIconIds[14]], this.panelX + 13 - 120, this.panelY + 30 * i - 1 + bobY, 20);
                }
                // Text is centred at x 120 and follows the bob of its row.
                g.drawString(DialogueText.pauseMenuNames[i], 120, this.panelY + 30 * i + bobY + (26 - MainCanvas.fontHeight >> 1) + MainCanvas.textOffsetY, 17);
            }
        }
    }

    private void handleMainMenuKey(int key) {
        // Keys are ignored while the lock count runs.
        if (this.lockCount != 0) {
            return;
        }
        // Tutorial mode accepts only key 5; any other key shows message 25 and does nothing else.
        if (Engine.tutorialMode && key != 5) {
            this.game.showMessage(DialogueText.messages[25]);
            return;
        }
        switch (key) {
            case 2: {
                // Up with wrap. Adding entryCount-1 instead of subtracting 1 keeps the value
                // non-negative before the %; for example, cursor 0 with 8 entries gives (0+7)%8 =
                // 7.
                this.menuCursor = (this.menuCursor + this.entryCount - 1) % this.entryCount;
                break;
            }
            case 8: {
                // Down with wrap: with 8 entries, 7 becomes (7+1)%8 = 0.
                this.menuCursor = (this.menuCursor + 1) % this.entryCount;
                break;
            }
            case 10: {
                // Key 10 starts the slide-out only when the menu is idle, so a slide-in still in
                // progress is not reversed.
                if (this.scrollMode != 1) break;
                this.initScroll(2);
                break;
            }
            case 5: {
                // Choosing an entry is refused until the slide-in has finished.
                if (this.scrollMode != 1) {
                    return;
                }
                // Each entry sets a target page for runState: 0 status (1), 1 equipment (9), 2
                // mission list (6), 3 items (2), 4 system (3), 5 guide (14), 6 skill list (16), 7
                // gem sockets (15).
                switch (this.menuCursor) {
                    case 0: {
                        this.nextAction = 1;
                        this.slidePhase = 0;
                        // slidePhase 0 with offset 240 makes updateSlide bring the page in from
                        // the right edge, while drawItems pushes this column out to the left.
                        this.offset = 240;
                        break;
                    }
                    case 1: {
                        this.nextAction = 9;
                        this.slidePhase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 2: {
                        this.nextAction = 6;
                        this.slidePhase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 3: {
                        this.nextAction = 2;
                        this.slidePhase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 4: {
                        this.nextAction = 3;
                        this.slidePhase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 5: {
                        this.nextAction = 14;
                        this.slidePhase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 6: {
                        // Confirming entry 6 or 7 during the tutorial ends tutorial mode and hands
                        // mode 41 to the engine instead of opening the page. runState below then
                        // reruns whatever nextAction already holds.
                        if (Engine.tutorialMode) {
                            Engine.tutorialMode = false;
                            Engine.tutorialStep = 0;
                            this.game.pendingMode = 41;
                            break;
                        }
                        this.nextAction = 16;
                        // Opened from here, the skill list lists skills for equipping rather than
                        // picking a code for a routine slot.
                        this.pickingRoutineMove = false;
                        this.slidePhase = 0;
                        this.offset = 240;
                        break;
                    }
                    case 7: {
                        if (Engine.tutorialMode) {
                            Engine.tutorialMode = false;
                            Engine.tutorialStep = 0;
                            this.game.pendingMode = 41;
                            break;
                        }
                        this.nextAction = 15;
                        this.slidePhase = 0;
                        this.offset = 240;
                        break;
                    }
                }
                // Runs for every choice, including the tutorial exits.
                this.runState();
            }
        }
    }

    private void initStatusPage() {
        this.measureColumns();
    }

    private void measureColumns() {
        // Resets the shared list cursor, which this page uses to walk the active-effect list.
        MainCanvas.listCursor = 0;
        this.state = 0;
        this.boxWidth = 0;
        // boxWidth is the widest of attribute names 0 to 10, plus 8 pixels of padding.
        for (int i = 10; i >= 0; --i) {
            this.boxWidth = Math.max(this.boxWidth, MainCanvas.smallFont.stringWidth(DialogueText.attributeNames[i]));
        }
        this.boxWidth += 8;
        this.visibleIndices = null;
        // Collects the effect numbers whose timer is positive, scanning from 13 down to 0, so the
        // list runs from the highest number to the lowest. It stays null when no effect is active.
        for (int i = 13; i >= 0; --i) {
            if (BoardState.player.effectTimers[i] <= 0) continue;
            this.visibleIndices = Utils.appendInt(this.visibleIndices, i);
        }
        // gapWidth is half the inner width (width less four insets) minus the label column, i.e.
        // the value part of a half-width row. With inset 4 and boxWidth 40 it is (160>>1)-40 = 40.
        this.gapWidth = (this.width - (this.inset << 2) >> 1) - this.boxWidth;
        // The top rows must fit a value like 888/888, so valueWidth takes the larger of gapWidth
        // and that string's width plus 8.
        this.valueWidth = Math.max(this.gapWidth, MainCanvas.smallFont.stringWidth("888/888") + 8);
        // rightWidth is what remains beside the top rows for the effect panel, after the label and
        // value columns and one more inset.
        this.rightWidth = this.width - (this.inset << 2) - this.boxWidth - this.valueWidth - this.inset;
    }

    // phase 0 slides the page in, phase 2 slides it out and returns to the main menu
    private void updateSlide(Graphics g) {
        // Accelerating step table. Entering, offset goes 240, 224, 208, 192, 168, 144, 112, 80,
        // 48, 16 and is then clamped to 0: ten frames in all. slideStep stops at the last entry,
        // 32.
        int[] steps = new int[]{16, 16, 16, 24, 24, 32};
        if (this.slidePhase == 0) {
            this.offset -= steps[this.slideStep];
            if (this.slideStep < steps.length - 1) {
                ++this.slideStep;
            }
            // On arrival, phase 1 matches neither branch, so the page stays in place and handlers
            // that test offset accept keys again.
            if (this.offset <= 0) {
                this.offset = 0;
                this.slidePhase = 1;
                this.slideStep = 0;
            }
            // The main-menu column is drawn at offset-240: in place when offset is 240, fully off
            // to the left when offset reaches 0.
            this.drawItems(g, this.offset - 240);
        } else if (this.slidePhase == 2) {
            // Leaving uses the same table in the opposite direction, so the page speeds up as it
            // goes right and the menu column returns.
            this.offset += steps[this.slideStep];
            if (this.slideStep < steps.length - 1) {
                ++this.slideStep;
            }
            // Once the page is off-screen, initScroll(1) puts every menu entry in place with no
            // delay. runState with nextAction 0 then returns to an idle main menu; the cursor is
            // kept because mode is not -1.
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

    private void paintStatusPage(Graphics g) {
        // The slide is advanced and drawn before the panel, so the page covers the menu column.
        this.updateSlide(g);
        Utils.drawTitledPanel(g, this.originX + this.offset, this.originY, this.width, this.height);
        g.setFont(MainCanvas.smallFont);
        g.setColor(16777215);
        g.drawString(DialogueText.pauseMenuNames[0], this.originX + (this.width >> 1) + this.offset, this.originY + (26 - MainCanvas.fontHeight >> 1), 17);
        // The first row sits below the 26-pixel title and the 20-pixel info band, plus one inset.
        int rowY = this.originY + 26 + 20 + this.inset;
        int leftX = this.originX + (this.inset << 1) + this.offset;
        int j = 0;
        // Rows 0 to 2 are single split boxes, with a label column of boxWidth and a value column
        // of valueWidth.
        while (j < 3) {
            Utils.drawSplitBox(g, leftX, rowY + MainCanvas.rowHeight * j, this.boxWidth + this.valueWidth, MainCanvas.rowHeight, this.boxWidth, 0, false);
            ++j;
        }
        g.setColor(16514043);
        // Separator lines under rows 0 and 1, inside the label column only.
        g.fillRect(leftX, rowY + MainCanvas.rowHeight - 1, this.boxWidth, 1);
        g.fillRect(leftX, rowY + (MainCanvas.rowHeight << 1) - 1, this.boxWidth, 1);
        // Rows 3 to 6 are pairs of half-width boxes, one inset lower than the top block. Each half
        // is boxWidth+gapWidth wide, which equals half the inner width by the definition of
        // gapWidth.
        while (j < 7) {
            Utils.drawSplitBox(g, leftX, rowY + MainCanvas.rowHeight * j + this.inset, this.width - (this.inset << 2) >> 1, MainCanvas.rowHeight, this.boxWidth, 1, false);
            Utils.drawSplitBox(g, leftX + this.boxWidth + this.gapWidth, rowY + MainCanvas.rowHeight * j + this.inset, this.boxWidth + this.gapWidth, MainCanvas.rowHeight, this.boxWidth, 1, false);
            ++j;
        }
        // textX starts as the centre of the label column.
        int textX = leftX + (this.boxWidth >> 1);
        g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
        g.setColor(1904640);
        g.drawString(DialogueText.attributeNames[0], textX, rowY + MainCanvas.textOffsetY, 17);
        // Top-row values are drawn at textX + (boxWidth+valueWidth)/2, which is leftX + boxWidth +
        // valueWidth/2, the centre of the value column.
        g.drawString(new StringBuffer().append(BoardState.levels[0]).append("").toString(), textX + (this.boxWidth + this.valueWidth >> 1), rowY + MainCanvas.textOffsetY, 17);
        g.drawString(DialogueText.attributeNames[1], textX, rowY + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        g.drawString(new StringBuffer().append(BoardState.expToNext[0]).append("").toString(), textX + (this.boxWidth + this.valueWidth >> 1), rowY + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        g.drawString(DialogueText.attributeNames[2], textX, rowY + (MainCanvas.rowHeight << 1) + MainCanvas.textOffsetY, 17);
        g.drawString(new StringBuffer().append(BoardState.hp[0]).append("/").append(BoardState.maxHp[0]).toString(), textX + (this.boxWidth + this.valueWidth >> 1), rowY + (MainCanvas.rowHeight << 1) + MainCanvas.textOffsetY, 17);
        // Moves rowY to row 3 plus the extra inset of the lower block: two rows, then one more row
        // and an inset.
        rowY = rowY + (MainCanvas.rowHeight << 1) + (MainCanvas.rowHeight + this.inset);
        g.setColor(16514043);
        int attribute = 7;
        // Attribute names 3 to 10 fill the two-column block: even offsets go left, odd ones right,
        // on row offset>>1. For example, offset 5 (name 8) lands in the right column of row 2.
        while (attribute >= 0) {
            if ((attribute & 1) == 0) {
                g.drawString(DialogueText.attributeNames[3 + attribute], textX, rowY + MainCanvas.rowHeight * (attribute >> 1) + MainCanvas.textOffsetY, 17);
            } else {
                g.drawString(DialogueText.attributeNames[3 + attribute], textX + this.boxWidth + this.gapWidth, rowY + MainCanvas.rowHeight * (attribute >> 1) + MainCanvas.textOffsetY, 17);
            }
            --attribute;
        }
        g.setColor(1904640);
        // textX becomes the centre of a left value column: leftX + boxWidth + gapWidth/2.
        // Right-column values add boxWidth+gapWidth.
        textX += this.boxWidth + this.gapWidth >> 1;
        g.drawString(new StringBuffer().append(BoardState.strength).append("").toString(), textX, rowY + MainCanvas.textOffsetY, 17);
        // Attack is shown as base attack plus the weapon bonus for index 0; defense and dodge
        // below are built the same way from the armour and weapon bonuses.
        int weaponBonus = GameRules.getWeaponAttackBonus((byte)0);
        int attack = GameRules.calcBaseAttack() + weaponBonus;
        g.drawString(new StringBuffer().append(attack).append("").toString(), textX + this.boxWidth + this.gapWidth, rowY + MainCanvas.textOffsetY, 17);
        g.drawString(new StringBuffer().append(BoardState.constitution).append("").toString(), textX, rowY + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        short armorBonus = GameRules.getArmorDefenseBonus((byte)0);
        int defense = GameRules.calcBaseDefense() + armorBonus;
        g.drawString(new StringBuffer().append(defense).append("").toString(), textX + this.boxWidth + this.gapWidth, rowY + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        g.drawString(new StringBuffer().append(BoardState.agility).append("").toString(), textX, rowY + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        byte dodgeBonus = GameRules.getWeaponDodgeBonus((byte)0);
        int dodgeRate = GameRules.calcBaseDodgeRate() + dodgeBonus;
        g.drawString(new StringBuffer().append(dodgeRate).append("").toString(), textX + this.boxWidth + this.gapWidth, rowY + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        g.drawString(new StringBuffer().append(BoardState.spirit).append("").toString(), textX, rowY + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        byte hitBonus = GameRules.getArmorHitBonus((byte)0);
        // Hit rate shows base and bonus separately with a sign. Base 80 with bonus 5 reads 80+5;
        // with -5 it reads 80-5, because the negative number supplies its own minus; with 0 it
        // reads just 80.
        if (hitBonus > 0) {
            g.drawString(new StringBuffer().append(GameRules.calcBaseHitRate()).append("+").append(hitBonus).toString(), textX + this.boxWidth + this.gapWidth, rowY + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        } else if (hitBonus < 0) {
            g.drawString(new StringBuffer().append(GameRules.calcBaseHitRate()).append("").append(hitBonus).toString(), textX + this.boxWidth + this.gapWidth, rowY + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        } else {
            g.drawString(new StringBuffer().append(GameRules.calcBaseHitRate()).append("").toString(), textX + this.boxWidth + this.gapWidth, rowY + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        }
        // The effect panel sits to the right of the top rows: three insets plus the label and
        // value columns in from the panel edge.
        int effectsY = this.originY + 26 + 20 + this.inset;
        int effectsX = this.originX + this.inset * 3 + this.boxWidth + this.valueWidth + this.offset;
        g.setColor(1904640);
        // With no active effect, two fixed labels are shown; otherwise the effect at listCursor,
        // with its icon and name.
        if (this.visibleIndices == null) {
            g.drawString(DialogueText.menuLabels[32], effectsX + (this.rightWidth >> 1), effectsY + (MainCanvas.rowHeight >> 1) + MainCanvas.textOffsetY, 17);
            g.drawString(DialogueText.menuLabels[33], effectsX + (this.rightWidth >> 1), effectsY + (MainCanvas.rowHeight >> 1) + MainCanvas.rowHeight + MainCanvas.textOffsetY, 17);
        } else {
            // The icon is centred using one eighth of the itemImageId image width, and the name
            // goes below it by one eighth of that image's height.
            Utils.drawStatusIcon(g, (byte)this.visibleIndices[MainCanvas.listCursor], effectsX + (this.rightWidth - (ImageCache.images[MainCanvas.itemImageId].getWidth() >> 3) >> 1), effectsY + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1) + MainCanvas.halfRowHeight + (MainCanvas.rowHeight >> 2));
            g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            g.drawString(DialogueText.statusNames[this.visibleIndices[MainCanvas.listCursor]], effectsX + (this.rightWidth >> 1), effectsY + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1) + MainCanvas.halfRowHeight + (MainCanvas.rowHeight >> 2) + (ImageCache.images[MainCanvas.itemImageId].getHeight() >> 3), 17);
            // Each arrow appears only if the cursor can move that way: one when effects follow the
            // current one, the other when effects precede it.
            if (MainCanvas.listCursor < this.visibleIndices.length - 1) {
                Utils.drawTriangleArrow(g, effectsX + (this.rightWidth >> 1) - (MainCanvas.halfRowHeight >> 1), effectsY + (MainCanvas.rowHeight * 5 >> 1) + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
            }
            if (MainCanvas.listCursor > 0) {
                Utils.drawTriangleArrow(g, effectsX + (this.rightWidth >> 1) - (MainCanvas.halfRowHeight >> 1), effectsY + ((MainCanvas.rowHeight >> 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 16776960, 0);
            }
        }
        MainCanvas.drawSoftKeys(g, (byte)6);
        MainCanvas.drawSoftKeys(g, (byte)2);
    }

    private void handleStatusKey(int key) {
        // No keys while the page slides.
        if (this.offset != 0) {
            return;
        }
        if (this.lockCount != 0) {
            return;
        }
        switch (key) {
            case 2: {
                // Keys 2 and 8 step listCursor through the active effects and stop at both ends.
                // Nothing moves when no effect is active.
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
            // Key 11 starts the slide back to the main menu; updateSlide finishes it and switches
            // the page.
            case 11: {
                this.slidePhase = 2;
            }
        }
    }

    private void initEquipment() {
        this.state = 0;
        MainCanvas.listCursor = 0;
        this.slotCursor = 0;
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        // Sizes the text box for drawDetailPopup: 114 wide less two insets, and the popup height
        // less the title, arrow row and margins.
        MainCanvas.textBox.setSize(114 - (this.inset << 1), this.height - 52 - 20 - 20 - (this.inset << 1) - MainCanvas.rowHeight);
        MainCanvas.textBox.setDefaultColor(0);
        MainCanvas.resetScroll();
        // Fills the shared list with the six slot rows that paintEquipment reads in state 0.
        this.buildSlotLabels();
    }

    private void buildSlotLabels() {
        // Six rows of 145 pixels. Row i carries item id i, the slot number that paintEquipment and
        // the key handler look up in equipSlots.
        MainCanvas.menuList.configure(145, MainCanvas.rowHeight * 6, MainCanvas.smallFont, 145, MainCanvas.rowHeight, 0, 1);
        this.labels = new String[1];
        this.labelWidths = new int[1];
        // Text width of a slot row: 145 less the 16-pixel icon and the insets around it (129 = 145
        // - 16).
        this.labelWidths[0] = 129 - (this.inset << 2);
        for (int i = 0; i < 6; ++i) {
            // An equipped slot shows the name of the tile whose index it holds; -1 means empty and
            // shows menuLabels[34].
            if (BoardState.equipSlots[i] != -1) {
                this.labels[0] = GameRules.itemName(BoardState.tiles[BoardState.equipSlots[i]]);
            } else {
                this.labels[0] = DialogueText.menuLabels[34];
            }
            MainCanvas.menuList.addItem(i, this.labels, this.labelWidths);
        }
    }

    private void buildFilteredList() {
        this.visibleIndices = null;
        // slotCursor picks the filter: slot 0 lists kind-0 tiles, slot 1 lists kind-1 tiles, and
        // slots 2 to 5 take their filter from the highlighted action label.
        switch (this.slotCursor) {
            case 0: {
                if (BoardState.tiles == null) break;
                for (int i = 0; i < BoardState.tiles.length; ++i) {
                    // Only tiles whose level requirement the player meets are offered, in every
                    // branch.
                    if (BoardState.tiles[i].kind != 0 || !GameRules.meetsLevel(BoardState.tiles[i])) continue;
                    this.visibleIndices = Utils.appendInt(this.visibleIndices, i);
                }
                break;
            }
            case 1: {
                if (BoardState.tiles == null) break;
                for (int i = 0; i < BoardState.tiles.length; ++i) {
                    if (BoardState.tiles[i].kind != 1 || !GameRules.meetsLevel(BoardState.tiles[i])) continue;
                    this.visibleIndices = Utils.appendInt(this.visibleIndices, i);
                }
                break;
            }
            default: {
                // The itemActionNames[5] action lists tiles of kind 7 or kind 3.
                if (this.actionLabels[this.actionCursor].equals(DialogueText.itemActionNames[5])) {
                    if (BoardState.tiles == null) break;
                    for (int i = 0; i < BoardState.tiles.length; ++i) {
                        if (BoardState.tiles[i].kind != 7 && BoardState.tiles[i].kind != 3 || !GameRules.meetsLevel(BoardState.tiles[i])) continue;
                        this.visibleIndices = Utils.appendInt(this.visibleIndices, i);
                    }
                    break;
                }
                // The itemActionNames[6] action lists kind-9 tiles. Any other label leaves the
                // list null, and the callers then report it with a message.
                if (!this.actionLabels[this.actionCursor].equals(DialogueText.itemActionNames[6]) || BoardState.tiles == null) break;
                for (int i = 0; i < BoardState.tiles.length; ++i) {
                    // Id 91 never qualifies. Ids 92, 93 and 94 qualify only when routine row 0, 1
                    // or 2 has a first entry other than -1. Kind-9 tiles with ids outside 91 to 94
                    // always qualify.
                    if (BoardState.tiles[i].kind != 9 || !(BoardState.tiles[i].id == 92 && BoardState.routineMoves[0][0] != -1 || BoardState.tiles[i].id == 93 && BoardState.routineMoves[1][0] != -1 || BoardState.tiles[i].id == 94 && BoardState.routineMoves[2][0] != -1 || BoardState.tiles[i].id < 91 || BoardState.tiles[i].id > 94)) continue;
                    this.visibleIndices = Utils.appendInt(this.visibleIndices, i);
                }
            }
        }
        if (this.visibleIndices != null) {
            // Rebuilds the shared list for the filtered tiles; a row's item id is its position in
            // visibleIndices.
            MainCanvas.menuList.configure(this.width - (this.inset << 2), this.height - 26 - 20 - MainCanvas.rowHeight - (this.inset << 2), MainCanvas.smallFont, this.width - (this.inset << 2), MainCanvas.rowHeight, 0, 1);
            this.labels = new String[1];
            // On this list, marks is indexed by list position, not by tile index.
            this.marks = new boolean[this.visibleIndices.length];
            this.labelWidths = new int[1];
            this.labelWidths[0] = this.width - (this.inset << 3) - 16;
            for (int i = 0; i < this.visibleIndices.length; ++i) {
                // A tile that already sits in any of the six slots is marked, so the list shows
                // which tiles are equipped elsewhere.
                for (int j = 0; j < 6; ++j) {
                    if (BoardState.equipSlots[j] != this.visibleIndices[i]) continue;
                    this.marks[i] = true;
                    break;
                }
                this.labels[0] = GameRules.itemName(BoardState.tiles[this.visibleIndices[i]]);
                MainCanvas.menuList.addItem(i, this.labels, this.labelWidths);
            }
        }
    }

	private void paintEquipment(Graphics g) {
		updateSlide(g);
		// Panel and title follow the slide offset.
		Utils.drawTitledPanel(g, originX + this.offset, originY, width, height);
		g.setFont(MainCanvas.smallFont);
		g.setColor(0xfbfbfb);
		g.drawString(DialogueText.pauseMenuNames[1], originX + (width >> 1) + offset, originY + (26 - MainCanvas.fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		// t first holds the text y of the info band under the title; the slot view later reuses it
		// as the x of the 145-wide slot column.
		int t = originY + 26 + (20 - MainCanvas.fontHeight >> 1);
		g.drawString("金钱    " + BoardState.money, originX + (inset << 1) + this.offset, t, Graphics.TOP | Graphics.LEFT);
		// State 1 shows the filtered tile list for the chosen slot. Every other state shows the
		// six slots, with popups painted over them.
		if (state == 1) {
			/* page indicator */
			if (MainCanvas.menuList.count > 0) {
				g.drawString(Integer.toString(MainCanvas.menuList.selected + 1) + "/" + Integer.toString(MainCanvas.menuList.count), originX + width - (inset << 1), t, Graphics.TOP | Graphics.RIGHT);
			}
			/* item list */
			int listY = originY + 26 + 20 + inset;
			drawLabeledRow(g, listY, DialogueText.menuLabels[2], null);
			listY += MainCanvas.rowHeight;
			g.setColor(0xd3d1b8);
			for (int i = MainCanvas.menuList.itemsPerPage - 1; i > 0; --i) {
				g.fillRect(originX + (inset << 1), listY + MainCanvas.rowHeight * i, width - (inset << 2), 1);
			}
			g.setColor(0x492f14);
			g.drawRect(originX + (inset << 1), listY, width - (inset << 2) - 1, MainCanvas.menuList.itemsPerPage * MainCanvas.rowHeight - 1);
			// At most one page of rows: the smaller of the row count and itemsPerPage.
			visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
			for (int i = visibleCount - 1; i >= 0; --i) {
				// Rows are painted bottom-up; index turns the visible row into a list position
				// using scrollOffset.
				int index = i + MainCanvas.menuList.scrollOffset;
				if (index == MainCanvas.menuList.selected) {
					highlighted = true;
				} else {
					highlighted = false;
				}
				Utils.drawSplitBox(g, originX + (inset << 1), listY + MainCanvas.rowHeight * i, width - (inset << 2), MainCanvas.rowHeight, 16 + (inset << 1), 1, highlighted);
				// Follows item id to visibleIndices to tile index, as built by buildFilteredList.
				Utils.drawItemIcon(g, BoardState.tiles[visibleIndices[MainCanvas.menuList.items[index].itemId]], originX + inset * 3, listY + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1));
				// Marked tiles, those already in some slot, get the small badge at the icon's
				// lower right corner.
				if (marks[MainCanvas.menuList.items[index].itemId]) {
					drawMark(g, originX + inset * 3 + 16 - 5, listY + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
				} else {
					g.setColor(0x0);
				}
				TextList.drawText(g, MainCanvas.menuList.items[index].textIds[0], originX + inset * 5 + 16, listY + MainCanvas.rowHeight * i + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, highlighted);
				g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			}
			/* pagination arrows */
			if (MainCanvas.menuList.scrollOffset > 0) {
				Utils.drawTriangleArrow(g, originX, listY + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xffff00, 0x0);
			}
			if (MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
				Utils.drawTriangleArrow(g, originX + width - MainCanvas.halfRowHeight, listY + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xffff00, 0x0);
			}
		} else {
			/* equipment slots */
			t = originX + (width - 145 >> 1) + offset;
			// Centres the six rows in the space left after the title, info band, a 20-pixel bottom
			// band, three insets and the rows themselves; half of that remainder is added to the
			// top.
			int listY = originY + 26 + 20 + inset;
			listY += (height - 26 - 20 - 20 - inset * 3 - MainCanvas.rowHeight * 6 >> 1);
			for (int i = 5; i >= 0; --i) {
				if (i == this.slotCursor) {
					highlighted = true;
				} else {
					highlighted = false;
				}
				Utils.drawSplitBox(g, t, listY + MainCanvas.rowHeight * i, 145, MainCanvas.rowHeight, 16 + (inset << 1), 1, highlighted);
				// The row's item id is the slot number. A value above -1 is a tile index and draws
				// that tile's icon; -1 draws a black 16×16 square.
				if (BoardState.equipSlots[MainCanvas.menuList.items[i].itemId] > -1) {
					Utils.drawItemIcon(g, BoardState.tiles[BoardState.equipSlots[MainCanvas.menuList.items[i].itemId]], t + inset, listY + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1));
					g.setColor(0x0);
				} else {
					g.setColor(0x0);
					g.setClip(t + inset, listY + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
					g.fillRect(t + inset, listY + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
				}
				// Equipped names are left-aligned after the icon; the empty placeholder uses
				// HCENTER.
				if (BoardState.equipSlots[MainCanvas.menuList.items[i].itemId] > -1) {
					TextList.drawText(g, MainCanvas.menuList.items[i].textIds[0], t + inset * 3 + 16, listY + MainCanvas.rowHeight * i + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, highlighted);
				} else {
					TextList.drawText(g, MainCanvas.menuList.items[i].textIds[0], t + inset * 3 + 16, listY + MainCanvas.rowHeight * i + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.HCENTER, highlighted);
				}
				g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			}
		}
		// The description popup is drawn over whichever view is showing.
		if (this.popupState == 1) {
			drawDetailPopup(g);
		}
		/* action menu */
		if (state == 3) {
			// The action menu is a 114-wide panel with one row per label under a 20-pixel header,
			// centred in the panel; the row at actionCursor gets a light blue bar.
			this.panelWidth = 114;
			this.panelHeight = 20 + MainCanvas.rowHeight * actionLabels.length;
			this.panelX = originX + (width - this.panelWidth >> 1);
			this.panelY = originY + (height - this.panelHeight >> 1);
			Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
			for (int i = 0; i < actionLabels.length; ++i) {
				if (i == actionCursor) {
					g.setColor(0x7ec7fc);
					g.fillRect(this.panelX + 1, this.panelY + 20 + MainCanvas.rowHeight * i + 1, this.panelWidth - 2, MainCanvas.rowHeight - 2);
				}
				g.setColor(0x0);
				g.drawString(actionLabels[i], originX + (width >> 1), this.panelY + 20 + MainCanvas.textOffsetY + MainCanvas.rowHeight * i, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (state == 4) {
			/* message popup */
			this.panelWidth = 114;
			// A message box two rows high, whose text scrolls through updateScroll.
			this.panelHeight = 20 + (MainCanvas.rowHeight << 1);
			this.panelX = originX + (width - this.panelWidth >> 1);
			this.panelY = originY + (height - this.panelHeight >> 1);
			Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
			MainCanvas.updateScroll();
			g.setClip(this.panelX + inset, this.panelY + 20 + inset, this.panelWidth - (inset << 1), MainCanvas.rowHeight << 1);
			MainCanvas.textBox.draw(g, this.panelX + inset, this.panelY + 20 + inset - MainCanvas.scrollOffset);
		}
		/* softkeys */
		if (state == 0 && BoardState.equipSlots[this.slotCursor] > -1 || state == 1) {
			MainCanvas.drawSoftKeys(g, (byte)5);
		} else {
			MainCanvas.drawSoftKeys(g, (byte)6);
		}
		MainCanvas.drawSoftKeys(g, (byte)2);
	}

	private void handleEquipmentKey(int keyCode) {
		// Keys are ignored during the slide and while the lock count runs.
		if (offset != 0) { return; }
		if (lockCount != 0) { return; }
		switch (keyCode) {
			case 2: /* Up */
				// While the description is open, keys 2 and 8 scroll its text instead of moving a
				// cursor.
				if (popupState == 1) { MainCanvas.nudgeScroll(true); return; }
				if (state == 0) {
					// slotCursor stops at 0 and at the last slot; it does not wrap.
					if (slotCursor > 0) {
						--slotCursor;
					}
				} else if (state == 1) {
					MainCanvas.menuList.moveSelection(2);
				} else if (state == 3) {
					if (actionCursor > 0) {
						--actionCursor;
					}
				}
				break;

			case 4: /* Left */
				// Keys 4 and 6 page the tile list by itemsPerPage; they do nothing while a popup
				// is open.
				if (popupState > 0) { return; }
				if (state == 1) {
					// Paging back clamps both values at 0: selected 8 and offset 6, with 6 rows
					// per page, become 2 and 0.
					MainCanvas.menuList.selected = Math.max(0, MainCanvas.menuList.selected - MainCanvas.menuList.itemsPerPage);
					MainCanvas.menuList.scrollOffset = Math.max(0, MainCanvas.menuList.scrollOffset - MainCanvas.menuList.itemsPerPage);
				}
				break;

			case 5: /* Fire */
				if (popupState > 0) { return; }
				if (state == 0) {
					// Fire on a slot takes a path by slot and contents. An empty slot 0 or 1 goes
					// straight to the tile list, an empty slot from 2 to 5 first asks which kind
					// to list, and a filled slot gets an action menu.
					if (BoardState.equipSlots[slotCursor] == -1) {
						if (this.slotCursor < 2) {
							buildFilteredList();
							// When nothing matches, state 4 shows message menuLabels[6] instead of
							// an empty list.
							if (visibleIndices != null) {
								state = 1;
							} else {
								MainCanvas.resetScroll();
								MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
								state = 4;
							}
						} else {
							// For an empty slot from 2 to 5: the two listing actions, plus
							// itemActionNames[2], which closes the menu.
							actionLabels = new String[3];
							actionLabels[0] = DialogueText.itemActionNames[5];
							actionLabels[1] = DialogueText.itemActionNames[6];
							actionLabels[2] = DialogueText.itemActionNames[2];
							actionCursor = 0;
							state = 3;
						}
					} else if (slotCursor < 2) {
						// For a filled slot 0 or 1: itemActionNames[1] lists replacements, [3]
						// empties the slot, [2] closes.
						actionLabels = new String[3];
						actionLabels[0] = DialogueText.itemActionNames[1];
						actionLabels[1] = DialogueText.itemActionNames[3];
						actionLabels[2] = DialogueText.itemActionNames[2];
						actionCursor = 0;
						state = 3;
					} else {
						// For a filled slot from 2 to 5: both listing actions, plus empty and
						// close.
						actionLabels = new String[4];
						actionLabels[0] = DialogueText.itemActionNames[5];
						actionLabels[1] = DialogueText.itemActionNames[6];
						actionLabels[2] = DialogueText.itemActionNames[3];
						actionLabels[3] = DialogueText.itemActionNames[2];
						actionCursor = 0;
						state = 3;
					}
				} else if (state == 1) {
					// Puts the chosen tile in the slot. weaponChanged records a change to slot 0,
					// syncPlayer pushes the new slots to the player, and the slot rows are rebuilt
					// with the new names.
					if (slotCursor == 0) { weaponChanged = true; }
					BoardState.equipSlots[this.slotCursor] = (short) visibleIndices[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId];
					BoardState.syncPlayer();
					state = 0;
					buildSlotLabels();
				} else if (state == 3) {
					// Actions are told apart by comparing label text, so the action lists can put
					// the same action at different positions.
					if (actionLabels[actionCursor].equals(DialogueText.itemActionNames[1])) {
						buildFilteredList();
						if (visibleIndices != null) {
							state = 1;
						} else {
							MainCanvas.resetScroll();
							MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
							state = 4;
						}
					} else if (actionLabels[actionCursor].equals(DialogueText.itemActionNames[5])) {
						buildFilteredList();
						if (visibleIndices != null) {
							state = 1;
						} else {
							MainCanvas.resetScroll();
							MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
							state = 4;
						}
					} else if (actionLabels[actionCursor].equals(DialogueText.itemActionNames[6])) {
						// Same path as the listing actions above, but with menuLabels[48] as the
						// message when nothing matches.
						buildFilteredList();
						if (visibleIndices != null) {
							state = 1;
						} else {
							MainCanvas.resetScroll();
							MainCanvas.textBox.setText(DialogueText.menuLabels[48]);
							state = 4;
						}
					} else if (actionLabels[actionCursor].equals(DialogueText.itemActionNames[3])) {
						// Emptying the slot writes -1, the empty marker that every painter here
						// tests.
						if (slotCursor == 0) { weaponChanged = true; }
						BoardState.equipSlots[this.slotCursor] = -1;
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
				if (popupState > 0) { return; }
				if (state == 1) {
					// Paging forward: selected stops at the last row and scrollOffset at
					// count-itemsPerPage. With 13 rows at 6 per page, selected 2/offset 0 becomes
					// 8/6, and a second press gives 12/7.
					MainCanvas.menuList.selected = Math.min(MainCanvas.menuList.count - 1, MainCanvas.menuList.selected + MainCanvas.menuList.itemsPerPage);
					MainCanvas.menuList.scrollOffset = Math.min(Math.max(0, MainCanvas.menuList.count - MainCanvas.menuList.itemsPerPage), MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage);
				}
				break;

			case 8: /* Down */
				if (popupState == 1) { MainCanvas.nudgeScroll(false); return; }
				if (state == 0) {
					if (slotCursor < (BoardState.equipSlots.length - 1)) {
						++slotCursor;
					}
				} else if (state == 1) {
					MainCanvas.menuList.moveSelection(8);
				} else if (state == 3) {
					// actionCursor stays within the current action list, without wrapping.
					if (actionCursor < (actionLabels.length - 1)) {
						++actionCursor;
					}
				}
				break;

			case 10: /* show description */
				if (popupState > 0) { return; }
				// Key 10 opens the description of the equipped tile (slot view) or of the
				// highlighted tile (list view); an empty slot opens nothing.
				if (state == 0 && BoardState.equipSlots[this.slotCursor] > -1) {
					MainCanvas.resetScroll();
					MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[BoardState.equipSlots[slotCursor]]));
					popupState = 1;
				} else if (state == 1) {
					MainCanvas.resetScroll();
					MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[visibleIndices[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]]));
					popupState = 1;
				}
				break;

			case 11: /* back */
				// Closing sets -1 rather than 0. Both the > 0 tests here and paint's == 1 test
				// treat -1 as closed, until key 10 sets it to 1 again.
				if (popupState > 0) { popupState = -1; return; }
				// Key 11 leaves the page from the slot view and otherwise returns to the slot
				// view; the state 3 and state 4 popups close this way too.
				if (state == 0) {
					this.slidePhase = 2;
				} else {
					state = 0;
					buildSlotLabels();
				}
				break;

			default:
				break;
		}
	}

	private void initItemList() {
		state = 0;
		// savedState starts at 0, so a description opened straight from the list returns to the
		// list.
		savedState = state;
		slotCursor = 0;
		// The list area lies under the title, info band and header row.
		MainCanvas.menuList.configure(width - (inset << 2), height - 26 - 20 - MainCanvas.rowHeight - (inset << 2), MainCanvas.smallFont, width - (inset << 2), MainCanvas.rowHeight, 0, 1);
		MainCanvas.menuList.selected = 0;
		MainCanvas.textBox.releaseBuffers();
		MainCanvas.textBox.setFont(MainCanvas.smallFont);
		MainCanvas.textBox.setDefaultColor(0);
		MainCanvas.textBox.setSize(114 - (inset << 1), height - 52 - 20 - 20 - MainCanvas.rowHeight - (inset << 1));
		game.canvas.pageIndex = 0;
		labels = new String[1];
		labelWidths = new int[1];
		marks = null;
		if (BoardState.tiles != null) {
			// Name width leaves room for the icon and a two-digit count column at the right edge.
			labelWidths[0] = width - inset * 9 - 16 - MainCanvas.smallFont.stringWidth("88");
			marks = new boolean[BoardState.tiles.length];
			// marks is indexed by tile index and covers every tile, including the kind-9 tiles
			// that are not listed.
			for (int i = 0; i < BoardState.tiles.length; ++i) {
				/* mark tiles that sit in one of the six slots */
				for (int j = 0; j < 6; ++j) {
					if (BoardState.equipSlots[j] == i) {
						marks[i] = true;
						break;
					}
				}
				// Kind-9 tiles are not listed here; each listed row's item id is its tile index.
				if (BoardState.tiles[i].kind != 9) {
					this.labels[0] = GameRules.itemName(BoardState.tiles[i]);
					MainCanvas.menuList.addItem(i, this.labels, labelWidths);
				}
			}
		}
		// Coming back from the slot picker, when mode is still 10 during the init, restores the
		// list position saved before the picker opened.
		if (mode == 10) {
			MainCanvas.menuList.selected = savedSelected;
			MainCanvas.menuList.scrollOffset = savedOffset;
		}
	}

	private void paintItemList(Graphics g) {
		updateSlide(g);
		Utils.drawTitledPanel(g, originX + offset, originY, width, height);
		g.setFont(MainCanvas.smallFont);
		g.setColor(0xfbfbfb);
		g.drawString(DialogueText.pauseMenuNames[3], originX + offset + (width >> 1), originY + (26 - MainCanvas.fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);
		// Header row with both labels: the name caption on the left, menuLabels[3] on the right
		// above the count column.
		drawLabeledRow(g, originY + 26 + 20 + inset, DialogueText.menuLabels[2], DialogueText.menuLabels[3]);

		/* gold */
		g.setColor(0xffffff);
		int infoY = originY + 26 + (20 - MainCanvas.fontHeight >> 1);
		g.drawString("金钱    " + BoardState.money, originX + offset + (inset << 1), infoY, Graphics.TOP | Graphics.LEFT);

		/* page indicator */
		if (MainCanvas.menuList.count > 0) {
			g.drawString(Integer.toString(MainCanvas.menuList.selected + 1) + "/" + Integer.toString(MainCanvas.menuList.count), originX + offset + width - (inset << 1), infoY, Graphics.TOP | Graphics.RIGHT);
		}

		/* item list */
		int listY = originY + 26 + 20 + MainCanvas.rowHeight + inset;
		g.setColor(0xd3d1b8);
		for (int i = MainCanvas.menuList.itemsPerPage - 1; i > 0; --i) {
			g.fillRect(originX + offset + (inset << 1), listY + MainCanvas.rowHeight * i, width - (inset << 2), 1);
		}
		g.setColor(0x492f14);
		g.drawRect(originX + offset + (inset << 1), listY, width - (inset << 2) - 1, MainCanvas.menuList.itemsPerPage * MainCanvas.rowHeight - 1);
		this.visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
		for (int i = this.visibleCount - 1; i >= 0; --i) {
			int index = i + MainCanvas.menuList.scrollOffset;
			// The row is highlighted only while the list itself has focus; action menus and popups
			// remove the highlight.
			if (index == MainCanvas.menuList.selected && this.state == 0) {
				highlighted = true;
			} else {
				highlighted = false;
			}
			Utils.drawSplitBox(g, originX + offset + (inset << 1), listY + MainCanvas.rowHeight * i, width - (inset << 2), MainCanvas.rowHeight, 16 + (inset << 1), 1, highlighted);
			Utils.drawItemIcon(g, BoardState.tiles[MainCanvas.menuList.items[index].itemId], originX + offset + inset * 3, listY + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1));
			g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			// Badge for tiles that are currently in an equipment slot.
			if (marks[MainCanvas.menuList.items[index].itemId]) {
				drawMark(g, originX + offset + inset * 3 + 16 - 5, listY + MainCanvas.rowHeight * i + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
			} else {
				g.setColor(0x0);
			}
			TextList.drawText(g, MainCanvas.menuList.items[index].textIds[0], originX + offset + inset * 5 + 16, listY + MainCanvas.rowHeight * i + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, highlighted);
			g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			// Stack count, right-aligned at the row end (anchor TOP|RIGHT).
			g.drawString(BoardState.tiles[MainCanvas.menuList.items[index].itemId].count + "", originX + offset + width - inset * 3, listY + MainCanvas.rowHeight * i + MainCanvas.textOffsetY, Graphics.TOP | Graphics.RIGHT);
		}

		/* pagination arrows */
		if (MainCanvas.menuList.scrollOffset > 0) {
			Utils.drawTriangleArrow(g, originX + offset, listY + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xffff00, 0x0);
		}
		if (MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
			Utils.drawTriangleArrow(g, originX + offset + width - MainCanvas.halfRowHeight, listY + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xffff00, 0x0);
		}
		// State 1 is the description popup, 4 a message, and 10 or more an action menu built from
		// labels.
		if (this.state == 1) {
			drawDetailPopup(g);
		} else if (this.state == 4) {
			this.panelWidth = 114;
			// The message box is as tall as the description popup: panel height less 72.
			this.panelHeight = height - 52 - 20;
			this.panelX = originX + (width - this.panelWidth >> 1);
			this.panelY = originY + (height - this.panelHeight >> 1);
			Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
			MainCanvas.updateScroll();
			g.setClip(this.panelX + inset, this.panelY + 20 + inset, this.panelWidth, this.panelHeight - 20 - (inset << 1));
			MainCanvas.textBox.draw(g, this.panelX + inset, this.panelY + 20 + inset - MainCanvas.scrollOffset);
		} else if (this.state >= 10) {
			/* context menu; the second entry is greyed out while the player's third frame value is set */
			boolean activated = false;
			if (this.state == 10) {
				// handleItemListKey skips the same row with the same test, so the two stay in
				// step.
				activated = BoardState.player.effectTimers[2] > 0;
			}
			this.panelWidth = 114;
			this.panelHeight = 20 + MainCanvas.rowHeight * this.labels.length;
			this.panelX = this.originX + (this.width - this.panelWidth >> 1);
			this.panelY = this.originY + (this.height - this.panelHeight >> 1);
			Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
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
				g.drawString(this.labels[i], this.originX + (this.width >> 1), this.panelY + 20 + MainCanvas.textOffsetY + MainCanvas.rowHeight * i, Graphics.TOP | Graphics.HCENTER);
			}
		}
		MainCanvas.drawSoftKeys(g, (byte)6);
		MainCanvas.drawSoftKeys(g, (byte)2);
	}


	/** Keys: 2/8 move the cursor, 4/6 page, 5 selects, 11 goes back. */
	private void handleItemListKey(int key)
	{
		// No keys during the slide or while the lock runs.
		if (lockCount != 0 || offset != 0)
			return;
		switch (key)
		{
			case 2:
				if (state == 0)
					MainCanvas.menuList.moveSelection(2);
				else if (state == 1)
					MainCanvas.nudgeScroll(true);
				else if (state == 10)
				{
					if (MainCanvas.listCursor > 0)
						MainCanvas.listCursor--;
					// In state 10, row 1 is skipped while effect timer 2 is positive. Moving up
					// onto it continues to row 0; moving down onto it continues to row 2, the last
					// of the three rows.
					if (MainCanvas.listCursor == 1 && BoardState.player.effectTimers[2] > 0)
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
					MainCanvas.menuList.moveSelection(8);
				else if (state == 1)
					MainCanvas.nudgeScroll(false);
				else if (state == 10)
				{
					if (MainCanvas.listCursor < labels.length - 1)
						MainCanvas.listCursor++;
					if (MainCanvas.listCursor == 1 && BoardState.player.effectTimers[2] > 0)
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
					// Paging back by one page, clamped at 0.
					MainCanvas.menuList.selected = Math.max(0, MainCanvas.menuList.selected - MainCanvas.menuList.itemsPerPage);
					MainCanvas.menuList.scrollOffset = Math.max(0, MainCanvas.menuList.scrollOffset - MainCanvas.menuList.itemsPerPage);
				}
				break;

			case 6:
				if (state == 0)
				{
					// Paging forward with the same clamps as the equipment page; for example, 13
					// rows at 6 per page turn selected 2/offset 0 into 8/6.
					MainCanvas.menuList.selected = Math.min(MainCanvas.menuList.count - 1, MainCanvas.menuList.selected + MainCanvas.menuList.itemsPerPage);
					MainCanvas.menuList.scrollOffset = Math.min(
							Math.max(0, MainCanvas.menuList.count - MainCanvas.menuList.itemsPerPage), MainCanvas.menuList.scrollOffset
									+ MainCanvas.menuList.itemsPerPage);
				}
				break;

			case 5:
				if (state == 0)
				{
					// Nothing to act on when the inventory is empty or no row is listed.
					if (BoardState.tiles == null || MainCanvas.menuList.count == 0)
						break;
					// The row's item id is the tile index, because initItemList added rows with
					// the tile index i.
					itemIndex = MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId;
					pendingItem = BoardState.tiles[itemIndex];
					switch (pendingItem.kind)
					{
						// Kinds 0, 1 and 7 get describe and equip (state 11). Kind 3 gets
						// describe, use and equip (state 10). Any other kind opens its description
						// straight away.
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
							// savedState is 0, so closing this description returns to the list.
							savedState = state;
							state = 1;
							break;
					}
					// Action menus open with their first row highlighted.
					MainCanvas.listCursor = 0;
				}
				else if (state == 10)
				{
					// Remembers the menu, so closing a description opened from it returns to it.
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
							// Using or equipping needs the level requirement; otherwise message
							// menuLabels[25] is shown in state 4.
							if (!GameRules.meetsLevel(pendingItem))
							{
								MainCanvas.resetScroll();
								MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
								state = 4;
							}
							else
							{
								// The position is saved before use, because a used-up item shrinks
								// the list.
								savedSelected = MainCanvas.menuList.selected;
								savedOffset = MainCanvas.menuList.scrollOffset;
								// If canUseItem refuses, message 14 is shown for tile id 40 and
								// message 6 for other tiles, and the menu stays open.
								if (!game.canUseItem(pendingItem))
								{
									if (pendingItem.id == 40)
										Engine.showMessage(DialogueText.messages[14]);
									else
										Engine.showMessage(DialogueText.messages[6]);
									return;
								}
								// If useItem succeeds, onItemUsed runs and one unit is removed
								// from the stack.
								if (game.useItem(BoardState.player, pendingItem))
								{
									game.onItemUsed(pendingItem);
									// A true result from removeTile rebuilds the rows and the
									// equipment marks from BoardState.tiles, so row item ids match
									// the current array.
									if (BoardState.removeTile(pendingItem, 1))
									{
										MainCanvas.menuList.reset();
										labels = new String[2];
										if (BoardState.tiles != null)
										{
											for (int index = 0; index < BoardState.tiles.length; index++)
											if (BoardState.tiles[index].kind != 9)
											{
												labels[0] = GameRules.itemName(BoardState.tiles[index]);
												MainCanvas.menuList.addItem(index, labels, labelWidths);
											}
										}
										// Marks are cleared, then set again from the six
										// equipSlots values.
										marks = new boolean[marks.length];
										for (int j = 0; j < 6; j++)
											if (BoardState.equipSlots[j] > -1)
												marks[BoardState.equipSlots[j]] = true;
									}
								}
								// The selection stays on the same row if it still exists, else
								// moves up one: selected 6 in a list that shrank to 6 rows becomes
								// 5.
								if (savedSelected < MainCanvas.menuList.count)
								{
									MainCanvas.menuList.selected = savedSelected;
								}
								else
								{
									MainCanvas.menuList.selected = savedSelected - 1;
								}
								// The offset is kept but clamped so the last page stays full:
								// offset 1 with 6 rows at 6 per page becomes 0.
								MainCanvas.menuList.scrollOffset = Math.min(savedOffset, Math.max(0, MainCanvas.menuList.count - MainCanvas.menuList.itemsPerPage));
								game.refreshInventory();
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
							// Kind 0 goes into slot 0 and kind 1 into slot 1, after clearing the
							// old occupant's mark. Other kinds open the slot picker for slots 2 to
							// 5.
							if (pendingItem.kind == 0)
							{
								weaponChanged = true;
								if (BoardState.equipSlots[0] > -1)
									marks[BoardState.equipSlots[0]] = false;
								marks[itemIndex] = true;
								BoardState.equipSlots[0] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else if (pendingItem.kind == 1)
							{
								if (BoardState.equipSlots[1] > -1)
									marks[BoardState.equipSlots[1]] = false;
								marks[itemIndex] = true;
								BoardState.equipSlots[1] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else
							{
								// The picker returns to the item list (page 2), whose init
								// restores the saved position because mode is 10 at that time.
								slotPickReturnMode = 2;
								nextAction = 10;
								savedSelected = MainCanvas.menuList.selected;
								savedOffset = MainCanvas.menuList.scrollOffset;
								runState();
							}
							break;
					}
				}
				else if (state == 11)
				{
					// Same as state 10 without the use action; row 1 equips.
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
								weaponChanged = true;
								if (BoardState.equipSlots[0] > -1)
									marks[BoardState.equipSlots[0]] = false;
								marks[itemIndex] = true;
								BoardState.equipSlots[0] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else if (pendingItem.kind == 1)
							{
								if (BoardState.equipSlots[1] > -1)
									marks[BoardState.equipSlots[1]] = false;
								marks[itemIndex] = true;
								BoardState.equipSlots[1] = (short)itemIndex;
								BoardState.syncPlayer();
								state = 0;
							}
							else
							{
								slotPickReturnMode = 2;
								savedSelected = MainCanvas.menuList.selected;
								savedOffset = MainCanvas.menuList.scrollOffset;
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
					// Leaving resets the saved position.
					savedSelected = 0;
					slidePhase = 2;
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

    private void initForge()
	{
		state = 0;
		// popupState is cleared here and set to 1 below when there is nothing to list.
		popupState = 0;
		MainCanvas.textBox.setFont(MainCanvas.smallFont);
		MainCanvas.textBox.setDefaultColor(0);
		textWrapper.setFont(MainCanvas.smallFont);
		// Wrapper width leaves room on both sides for the page arrows drawn in the status box.
		textWrapper.setSize(width - (inset << 2) - (MainCanvas.halfRowHeight << 1), MainCanvas.rowHeight << 1);
		textWrapper.setDefaultColor(0);
		game.canvas.pageIndex = 0;
		// List height leaves room for the header row and the two-row recipe status box at the
		// bottom.
		MainCanvas.menuList.configure(width - (inset << 2), height - 26 - 20 - MainCanvas.rowHeight * 4 - (inset << 1), MainCanvas.smallFont, width - (inset << 2), MainCanvas.rowHeight, 0,
				1);
		labels = new String[1];
		labelWidths = new int[1];
		labelWidths[0] = width - (inset << 3) - 16;
		// scratchInts holds the text ids of the two ingredient slot names, filled by
		// refreshCandidates for paintForge.
		MainCanvas.scratchInts = new int[3];
		// Here boxWidth is the icon column: a 16-pixel icon plus an inset on each side.
		boxWidth = 16 + (inset << 1);
		// Builds items, craftable, visibleIndices and the list rows; it needs labels and
		// labelWidths, which are set just above.
		buildRecipeList();
		// With no recipes the forge opens on a message; key 11 on it leaves the forge.
		if (items == null)
		{
			popupState = 1;
			MainCanvas.textBox.setSize(114 - (inset << 1), MainCanvas.rowHeight << 1);
			MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
		}
	}

    private void paintForge(Graphics screen)
	{
		// The forge panel does not slide, so no offset is added.
		Utils.drawTitledPanel(screen, originX, originY, width, height);
		screen.setFont(MainCanvas.smallFont);
		screen.setColor(16514043);
		screen.drawString(DialogueText.smithCategoryNames[category], originX + (width >> 1), originY + (26 - MainCanvas.fontHeight >> 1), 17);
		int rowsTop = originY + 26 + 20;
		// State 0 draws the recipe list and the recipe status box.
		if (state == 0 && items != null)
		{
			int countY = originY + 26 + (20 - MainCanvas.fontHeight >> 1);
			screen.setColor(16777215);
			// Anchor 24 is TOP|RIGHT, so the counter ends at the right margin.
			screen.drawString((MainCanvas.menuList.selected + 1) + "/" + MainCanvas.menuList.count, originX + width - (inset << 1), countY, 24);
			int listY = originY + 26 + 20 + inset;
			screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			drawLabeledRow(screen, listY, DialogueText.menuLabels[2], null);
			visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
			int rowBase = listY + MainCanvas.rowHeight;
			for (int row = visibleCount - 1; row >= 0; row--)
			{
				int index = row + MainCanvas.menuList.scrollOffset;
				if (index == MainCanvas.menuList.selected)
					highlighted = true;
				else
					highlighted = false;
				screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
				Utils.drawSplitBox(screen, originX + (inset << 1), rowBase + MainCanvas.rowHeight * row, width - (inset << 2), MainCanvas.rowHeight, boxWidth, 1, highlighted);
				// The row's item id indexes items, the result tiles in recipe order.
				Utils.drawItemIcon(screen, items[MainCanvas.menuList.items[index].itemId], originX + (inset) * 3, rowBase + MainCanvas.rowHeight * row
						+ (MainCanvas.rowHeight - 16 >> 1));
				// Recipes the inventory can cover are drawn in black, the others in grey 0x818181.
				if (craftable[index])
					screen.setColor(0);
				else
					screen.setColor(8487297);
				TextList.drawText(screen, MainCanvas.menuList.items[index].textIds[0], originX + (inset) * 5 + 16, rowBase + MainCanvas.rowHeight * row
						+ MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, 0, highlighted);
			}
			screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			// The status box is two rows high and ends one row above the panel bottom.
			int statusY = originY + height - MainCanvas.rowHeight * 3;
			screen.setColor(16514043);
			screen.fillRect(originX + (inset << 1), statusY, width - (inset << 2), MainCanvas.rowHeight << 1);
			screen.setColor(4796180);
			screen.drawRect(originX + (inset << 1), statusY, width - (inset << 2) - 1, (MainCanvas.rowHeight << 1) - 1);
			// Shows the recipe text from line pageIndex on; keys 4 and 6 change it.
			textWrapper.draw(screen, originX + (inset << 1) + MainCanvas.halfRowHeight, statusY, game.canvas.pageIndex);
			// Arrows appear only when the text has more than one line: the first while pageIndex >
			// 0, the second while lines remain after it.
			if (textWrapper.getLineCount() > 1)
			{
				if (game.canvas.pageIndex > 0)
					Utils.drawTriangleArrow(screen, originX + (inset << 1), statusY + ((MainCanvas.rowHeight << 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight,
							MainCanvas.halfRowHeight, 8, 16776960, 0);
				if (game.canvas.pageIndex < textWrapper.getLineCount() - 1)
					Utils.drawTriangleArrow(screen, originX + width - (inset << 1) - MainCanvas.halfRowHeight,
							statusY + ((MainCanvas.rowHeight << 1) - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
			}
		}
		else if (state == 1 || state == 2)
		{
			// States 1 and 2 draw the two ingredient slots at the top and the matching inventory
			// below them.
			int slotsY = rowsTop + inset;
			for (int slot = 1; slot >= 0; slot--)
			{
				// listCursor marks the slot being filled.
				if (slot == MainCanvas.listCursor)
					highlighted = true;
				else
					highlighted = false;
				screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
				Utils.drawSplitBox(screen, originX + (inset << 1), slotsY + MainCanvas.rowHeight * slot, width - (inset << 2), MainCanvas.rowHeight, boxWidth, 1, highlighted);
				// A filled slot shows its icon and the name whose text id refreshCandidates stored
				// in scratchInts; an empty slot shows a black square.
				if (slots[slot] != null)
				{
					Utils.drawItemIcon(screen, slots[slot], originX + (inset) * 3, slotsY + MainCanvas.rowHeight * slot + (MainCanvas.rowHeight - 16 >> 1));
					screen.setColor(0);
					TextList.drawText(screen, MainCanvas.scratchInts[slot], originX + boxWidth + (inset) * 3, slotsY + MainCanvas.rowHeight * slot
							+ MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, 20, highlighted);
				}
				else
				{
					screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
					screen.setColor(0);
					screen.fillRect(originX + (inset) * 3, slotsY + MainCanvas.rowHeight * slot + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
				}
			}
			int labelY = slotsY + ((MainCanvas.rowHeight << 1) + inset);
			screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			drawLabeledRow(screen, labelY, DialogueText.menuLabels[2], DialogueText.menuLabels[3]);
			screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			int rowBase = labelY + MainCanvas.rowHeight;
			visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
			// Name width of a candidate row, leaving room for the count column.
			int priceX = width - (inset) * 9 - 16 - MainCanvas.smallFont.stringWidth("88");
			for (int row = visibleCount - 1; row >= 0; row--)
			{
				int index = row + MainCanvas.menuList.scrollOffset;
				// A candidate row is highlighted only while the cursor is in the candidate list.
				if (pickingFromBag && index == MainCanvas.menuList.selected)
					highlighted = true;
				else
					highlighted = false;
				Utils.drawSplitBox(screen, originX + (inset << 1), rowBase + MainCanvas.rowHeight * row, width - (inset << 2), MainCanvas.rowHeight, boxWidth, 1, highlighted);
				Utils.drawItemIcon(screen, BoardState.tiles[MainCanvas.menuList.items[index].itemId], originX + (inset) * 3, rowBase + MainCanvas.rowHeight * row
						+ (MainCanvas.rowHeight - 16 >> 1));
				screen.setColor(0);
				TextList.drawText(screen, MainCanvas.menuList.items[index].textIds[0], originX + (inset) * 3 + boxWidth, rowBase + MainCanvas.rowHeight * row
						+ MainCanvas.textOffsetY, priceX, MainCanvas.rowHeight, 20, highlighted);
				screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
				screen.drawString(BoardState.tiles[MainCanvas.menuList.items[index].itemId].count + "", originX + width - (inset) * 3, rowBase + MainCanvas.rowHeight * row
						+ MainCanvas.textOffsetY, 24);
			}
			// Page arrows sit in the header row above the candidates; each is drawn in colour 1
			// when there is nothing more in its direction.
			int arrowY = rowBase - MainCanvas.rowHeight + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1);
			screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			if (MainCanvas.menuList.scrollOffset > 0)
				Utils.drawTriangleArrow(screen, originX + (width >> 1) - MainCanvas.halfRowHeight - (inset), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1,
						16776960, 0);
			else
				Utils.drawTriangleArrow(screen, originX + (width >> 1) - MainCanvas.halfRowHeight - (inset), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1,
						0);
			if (MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count)
				Utils.drawTriangleArrow(screen, originX + (width >> 1) + (inset), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
			else
				Utils.drawTriangleArrow(screen, originX + (width >> 1) + (inset), arrowY, MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
		}
		// Quantity popup: the arrows dim at 1 and at maxQuantity.
		if (state == 2)
		{
			panelWidth = 114;
			panelHeight = (MainCanvas.rowHeight << 1) + 20;
			panelX = originX + (width - panelWidth >> 1);
			panelY = originY + (height - panelHeight >> 1);
			screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			Utils.drawTabBackground(screen, panelX, panelY, panelHeight);
			screen.setColor(16777215);
			screen.drawString(DialogueText.menuLabels[3], panelX + (inset), panelY + MainCanvas.textOffsetY, 20);
			if (quantity > 1)
				Utils.drawTriangleArrow(screen, panelX + (inset << 1), panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight,
						MainCanvas.halfRowHeight, 8, 16776960, 0);
			else
				Utils.drawTriangleArrow(screen, panelX + (inset << 1), panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight,
						MainCanvas.halfRowHeight, 8, 1, 0);
			if (quantity < maxQuantity)
				Utils.drawTriangleArrow(screen, panelX + panelWidth - (inset << 1) - MainCanvas.halfRowHeight, panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1),
						MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
			else
				Utils.drawTriangleArrow(screen, panelX + panelWidth - (inset << 1) - MainCanvas.halfRowHeight, panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1),
						MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 1, 0);
			screen.setColor(0);
			screen.drawString(quantity + "", panelX + (panelWidth >> 1), panelY + 20 + MainCanvas.textOffsetY, 17);
		}
		// popupState 1 is a message box and 2 the result description; both are drawn over any
		// state.
		if (popupState == 1)
		{
			panelWidth = 114;
			panelHeight = MainCanvas.rowHeight * 3 + 20;
			panelX = originX + (width - panelWidth >> 1);
			panelY = originY + (height - panelHeight >> 1);
			screen.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
			Utils.drawTabBackground(screen, panelX, panelY, panelHeight);
			screen.setColor(0);
			MainCanvas.textBox.draw(screen, panelX + (inset), panelY + 20, 20, 0, true);
		}
		else if (popupState == 2)
			drawDetailPopup(screen);
		// In state 1, soft key set 1 appears only when both slots are filled, the same condition
		// key 10 checks.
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

	/**
	 * Handles a key press in the crafting screen.
	 * @param key key to handle
	 */
	private void handleForgeKey(int key) {
		// Unlike the sliding pages, there is no offset or lock check here.
		switch (key) {
		case 2:
			// While a popup is open, keys 2 and 8 only scroll the description (popupState 2); a
			// message box ignores them.
			if (popupState > 0) {
				if (popupState == 2) {
					MainCanvas.nudgeScroll(true);
				}
				return;
			}
			if (state == 0) {
				// Previous recipe
				MainCanvas.menuList.moveSelection(key);
				// The selection changed, so the recipe id, the status text and its page are
				// refreshed.
				itemIndex = visibleIndices[MainCanvas.menuList.selected];
				textWrapper.setText(describeRecipe(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1], items[MainCanvas.menuList.selected]));
				game.canvas.pageIndex = 0;
			} else if (state == 1) {
				if (pickingFromBag) {
					MainCanvas.menuList.moveSelection(key);
				} else if (MainCanvas.listCursor == 1) {
					MainCanvas.listCursor = 0;
					refreshCandidates();
				}
			} else if (state == 2) {
				// Increase quantity
				if (quantity < maxQuantity) {
					// Key 2 adds ten and key 8 takes ten away, while keys 6 and 4 step by one. For
					// example, with a maximum of 35, key 2 from 1 gives 11, 21, 31, then 35.
					quantity = Math.min(quantity + 10,maxQuantity);
				}
			}
			break;
		case 4:
			if (popupState > 0) {
				return;
			}
			if (state == 0) {
				// Scroll the description up
				if (game.canvas.pageIndex > 0) {
					game.canvas.pageIndex--;
				}
			} else if (state == 2) {
				// Decrease quantity
				if (quantity > 1) {
					quantity--;
				}
			}
			break;
		case 5:
			if (popupState > 0) {
				return;
			}
			if (state == 0) {
				// A recipe without enough ingredients shows menuLabels[25] instead of opening.
				if (!craftable[MainCanvas.menuList.selected]) {
					popupState = 1;
					MainCanvas.textBox.releaseBuffers();
					MainCanvas.textBox.setSize(114 - (inset << 1), (MainCanvas.rowHeight << 2));
					MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
					MainCanvas.resetScroll();
					return;
				}
				// The list position is saved, so it can be restored after the list is rebuilt on
				// crafting or cancelling.
				savedSelected = MainCanvas.menuList.selected;
				savedOffset = MainCanvas.menuList.scrollOffset;
				// Both slots start empty and the cursor starts on slot 0, showing candidates for
				// the first ingredient.
				slots[0] = null;
				slots[1] = null;
				pickingFromBag = false;
				MainCanvas.listCursor = 0;

				refreshCandidates();
				state = 1;
			} else if (state == 1) {
				if (pickingFromBag) {
					// Put the chosen inventory item into the current slot
					pickingFromBag = false;
					// Places the tile under the candidate cursor into the current slot. The tile
					// reference itself is stored, so the slot shows the inventory stack's live
					// count.
					slots[MainCanvas.listCursor] = BoardState.tiles[candidateIndices[MainCanvas.menuList.selected]];
					refreshCandidates();
				} else {
					// Entering the candidate list needs at least one candidate.
					if (candidateIndices != null) {
						pickingFromBag = true;
					}
				}
			} else if (state == 2) {
				// Confirm crafting quantity
				String msg = new StringBuffer().append(DialogueText.messages[0]).append(GameRules.itemName(forgeResult)).toString();
				// Crafting shows the message and the notice, sets the result count to the
				// quantity, and charges each ingredient its count times the quantity.
				Engine.showMessage(msg);
				game.setCraftNotice(forgeResult, category);
				forgeResult.count = (byte) quantity;
				// For example, a recipe of 2 A and 3 B made 4 times removes 8 A and 12 B. When
				// both slots hold the same stack, both removals hit it, which matches the
				// shared-stack limit computed on key 10.
				BoardState.removeTile(slots[0], (GameData.recipes[itemIndex][0].count * quantity));
				BoardState.removeTile(slots[1], (GameData.recipes[itemIndex][1].count * quantity));
				BoardState.addTile(forgeResult);
				// Cleared, so the next confirmation computes a new result.
				forgeResult = null;
				game.refreshInventory();

				// Return to the recipe list
				state = 0;
				game.canvas.pageIndex = 0;
				MainCanvas.listCursor = 0;
				MainCanvas.menuList.setPosition(width, height - 6 * MainCanvas.rowHeight);
				MainCanvas.menuList.reset();
				pendingItem = null;

				// Reload item list
				buildRecipeList();
				// The position is restored after the rebuild, and the recipe id and text are
				// recomputed for it.
				MainCanvas.menuList.selected = savedSelected;
				MainCanvas.menuList.scrollOffset = savedOffset;
				itemIndex = visibleIndices[MainCanvas.menuList.selected];
				textWrapper.setText(describeRecipe(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1], items[MainCanvas.menuList.selected]));
			}
			break;
		case 6:
			if (popupState > 0) {
				return;
			}
			if (state == 0) {
				// Scroll the description down
				if (game.canvas.pageIndex < textWrapper.getLineCount() - 1) {
					game.canvas.pageIndex++;
				}
			} else if (state == 2) {
				// Increase quantity
				if (quantity < maxQuantity) {
					quantity++;
				}
			}
			break;
		case 8:
			if (popupState > 0) {
				if (popupState == 2) {
					MainCanvas.nudgeScroll(false);
				}
				return;
			}
			if (state == 0) {
				// Next recipe
				MainCanvas.menuList.moveSelection(key);
				itemIndex = visibleIndices[MainCanvas.menuList.selected];
				textWrapper.setText(describeRecipe(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1], items[MainCanvas.menuList.selected]));
				game.canvas.pageIndex = 0;
			} else if (state == 1) {
				if (pickingFromBag) {
					MainCanvas.menuList.moveSelection(key);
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
			if (popupState > 0) {
				return;
			}
			// Key 10 on the list shows the description of the highlighted result tile (popupState
			// 2).
			if (state == 0) {
				// Item detailed information
				popupState = 2;
				MainCanvas.textBox.releaseBuffers();
				MainCanvas.textBox.setSize(114 - (inset << 1), height - 52 - 20 - 20 - MainCanvas.rowHeight - (inset << 1));
				MainCanvas.textBox.setText(GameRules.describeFull(items[MainCanvas.menuList.selected]));
				MainCanvas.resetScroll();
			} else if (state == 1) {
				// Check the combination
				if (slots[0] != null && slots[1] != null) {
					// Key 10 in state 1 with both slots filled opens the quantity popup, starting
					// at 1.
					quantity = 1;
					// If both recipe ingredients are the same kind of tile, they come from one
					// stack: 10 in stock for a 2+3 recipe allows 10/5 = 2. Otherwise each slot
					// limits on its own: 10/2 and 7/3 give min(5, 2) = 2.
					if (Tile.compareTiles(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1]) == 0) {
						maxQuantity = (slots[0].count / (GameData.recipes[itemIndex][0].count + GameData.recipes[itemIndex][1].count));
					} else {
						maxQuantity = Math.min(slots[0].count / GameData.recipes[itemIndex][0].count, slots[1].count / GameData.recipes[itemIndex][1].count);
					}

					// GameRules.forgeResult decides what the two slots make; null shows
					// menuLabels[34].
					forgeResult = GameRules.forgeResult(slots);
					if (forgeResult == null) {
						popupState = 1;
						MainCanvas.textBox.setSize(114 - (inset << 1), (MainCanvas.rowHeight << 2));
						MainCanvas.textBox.setText(DialogueText.menuLabels[34]);
						return;
					}
					// Limit the quantity to the free stack space
					int pos;
					// A result stack already at 99 blocks crafting with menuLabels[28]; an
					// existing stack of 95 caps the quantity at 4.
					if ((pos = Utils.indexOfSortedEntry(BoardState.tiles, forgeResult)) >= 0) {
						if (BoardState.tiles[pos].count >= 99) {
							popupState = 1;
							MainCanvas.textBox.releaseBuffers();
							MainCanvas.textBox.setSize(114 - (inset << 1), (MainCanvas.rowHeight << 2));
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
				// Key 10 in the quantity popup confirms, the same as key 5.
				handleForgeKey(5);
			}
			break;
		case 11:
			// Closing a message also leaves the forge if it had no recipes: to the engine's return
			// mode for category 0, or back to the category menu for other categories.
			if (popupState > 0) {
				// Close the message
				popupState = 0;
				if (items == null) {
					if (category == 0) {
						game.pendingMode = game.returnMode;
					} else {
						nextAction = 11;
						runState();
					}
				}
				return;
			}
			if (state == 0) {
				// Leaving: category 0 returns to the engine; other categories go back to the
				// category menu.
				if (category == 0) {
					game.pendingMode = game.returnMode;
				} else {
					nextAction = 11;
					runState();
				}
			} else if (state == 1 || state == 2) {
				// Return to the recipe list
				state = 0;
				// Cancelling goes back to the recipe list at the saved position, then rebuilds it.
				MainCanvas.listCursor = 0;
				MainCanvas.menuList.setPosition(width, height - 6 * MainCanvas.rowHeight);
				MainCanvas.menuList.reset();
				MainCanvas.menuList.selected = savedSelected;
				MainCanvas.menuList.scrollOffset = savedOffset;
				pendingItem = null;
				buildRecipeList();
			}
			break;
		}
	}

	/**
	 * Rebuilds the two ingredient slots and the matching inventory list.
	 * @see #handleForgeKey(int)
	 * */
	private void refreshCandidates() {
		int[] widths = new int[1];
		// Candidate name width leaves room for the count column.
		widths[0] = width - (inset * 9) - 16 - MainCanvas.smallFont.stringWidth("88");
		// The shared list is cleared and refilled for the current slot.
		MainCanvas.menuList.reset();
		int k;
		// Both slot names are stored as list texts, and their ids go to scratchInts for
		// paintForge; an empty slot gets a single space.
		for (k = 0; k < 2; k++) {
			if (slots[k] != null) {
				MainCanvas.scratchInts[k] = MainCanvas.menuList.addText(GameRules.itemName(slots[k]),labelWidths[0]);
			} else {
				MainCanvas.scratchInts[k] = MainCanvas.menuList.addText(" ",labelWidths[0]);
			}
		}

		// Candidate data is rebuilt each time; null means nothing was found.
		cachedItems = null;
		candidateIndices = null;
		// Show inventory choices
		if (BoardState.tiles != null) {
			int matchMode = 0;
			// The template is the recipe ingredient for the slot under the cursor.
			Tile wanted = GameData.recipes[itemIndex][MainCanvas.listCursor];
			// Special cases. Recipes 0 and 1 list nothing for slot 1, because matchMode 2 matches
			// no branch of the scan below. Recipe 3 changes the wanted element. Category 10 ties
			// enchant to grade between the two slots.
			if ((itemIndex != 0 && itemIndex != 1) || MainCanvas.listCursor != 1) {
				if (itemIndex == 3) {
					// Match the suit against the other slot
					int i = ((MainCanvas.listCursor + 1) & 1);
					// The other slot's index: cursor 0 gives 1 and cursor 1 gives 0.
					byte element = -10;
					if (slots[i] != null) {
						// The wanted element is 3 minus the other slot's element, so 1 gives 2.
						// With the other slot empty, the template's element is replaced by -10.
						element = (byte) (3 - slots[i].element);
					}
					wanted = new Tile(wanted.id, element, wanted.enchant, wanted.grade, wanted.count);
				} else if (category == 10) {
					// For slot 1 after slot 0 is filled, the wanted enchant becomes min(2, slot 0
					// grade / 3): grade 7 asks for enchant 2, grade 4 for enchant 1.
					if (MainCanvas.listCursor == 1 && slots[0] != null) {
						wanted = new Tile(wanted.id, wanted.element, (byte) Math.min(2, slots[0].grade / 3), wanted.grade, wanted.count);
					} else if (MainCanvas.listCursor == 0 && slots[1] != null) {
						// For slot 0 after slot 1 is filled, matchMode 1 keeps tiles whose min(2,
						// grade/3) equals slot 1's enchant.
						matchMode = 1;
					}
				}
			} else {
				matchMode = 2;
			}

			// Scanned from the last tile to the first, so candidates appear in reverse inventory
			// order. Row item ids, cachedItems and candidateIndices stay parallel.
			for (int i = BoardState.tiles.length - 1; i >= 0; i--) {
				if (Tile.compareTiles(BoardState.tiles[i], wanted) == 0) {
					if (matchMode == 0) {
						// A candidate needs at least the recipe count for one craft.
						if (BoardState.tiles[i].count >= wanted.count) {
							labels[0] = GameRules.itemName(BoardState.tiles[i]);
							MainCanvas.menuList.addItem(i, labels, widths);
							cachedItems = Utils.appendEntry(cachedItems, BoardState.tiles[i]);
							candidateIndices = Utils.appendInt(candidateIndices, i);
						}
					} else if (matchMode == 1) {
						if (Math.min(2, BoardState.tiles[i].grade / 3) == slots[1].enchant && BoardState.tiles[i].count >= wanted.count) {
							labels[0] = GameRules.itemName(BoardState.tiles[i]);
							MainCanvas.menuList.addItem(i, labels, widths);
							cachedItems = Utils.appendEntry(cachedItems, BoardState.tiles[i]);
							candidateIndices = Utils.appendInt(candidateIndices, i);
						}
					}
				}
			}
		}
	}

	/** Builds the smith's category menu for the current shop type. */
	private void initForgeMenu() {
		// Category numbers offered for the current smith type.
		int[] types = GameRules.smithCategories(Engine.smithType);
		String[] texts = new String[1];
		labelWidths = new int[1];
		labelWidths[0] = 114 - (inset << 1);
		MainCanvas.menuList.configure(114, types.length * MainCanvas.rowHeight, MainCanvas.smallFont, labelWidths[0], MainCanvas.rowHeight, 0, 1);
		int i;
		for (i = 0; i < types.length; i += 1) {
			texts[0] = DialogueText.smithCategoryNames[types[i]];
			MainCanvas.menuList.addItem(i, texts, labelWidths);
		}
		// An extra last row with itemActionNames[2]; for smith type 1 this row (row 2) leaves the
		// menu.
		texts[0] = DialogueText.itemActionNames[2];
		MainCanvas.menuList.addItem(i, texts, labelWidths);

		// Enter directly if there is only one type
		if (types.length == 1) {
			// A single category skips the menu: category 0, straight to the forge. nextAction
			// stays 4, so the outer runState also ends in mode 4.
			category = 0;
			nextAction = 4;
			runState();
			return;
		}

		// Back from the forge (mode 4), the chosen category row is selected again.
		if (mode == 4) {
			MainCanvas.menuList.selected = savedForgeSelected;
			MainCanvas.menuList.scrollOffset = savedForgeOffset;
		}
	}

	private void paintForgeMenu(Graphics g) {
		// Panel x is 16 when the list plus 20 is narrower than 208; otherwise the list is centred
		// in 220.
		if (((MainCanvas.menuList.listWidth + 20) < 208)) {
			panelX = 16;
		} else {
			panelX = (220 - MainCanvas.menuList.listWidth) >> 1;
		}
		panelY = 48;

		// One 20-pixel header plus one row per entry.
		panelHeight = (20 + MainCanvas.rowHeight * MainCanvas.menuList.count);
		panelWidth = 114; // Fixed size
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		g.setFont(MainCanvas.smallFont);

		Utils.drawTabBackground(g, panelX, panelY, panelHeight);
		int rowsY = panelY + 20; //skip header

		g.setColor(0x7ec7fc);
		// The highlight bar is drawn once, under the selected row, before the texts.
		g.fillRect(panelX + 2
				, rowsY + MainCanvas.rowHeight * MainCanvas.menuList.selected + 2
				, MainCanvas.menuList.listWidth - 4, MainCanvas.rowHeight - 4);
		g.setColor(0);
		boolean sel;
		for (int i = 0; i < MainCanvas.menuList.count; i++) {
			sel = (i == MainCanvas.menuList.selected);

			TextList.drawText(g
					, MainCanvas.menuList.items[i].textIds[0]
					, panelX + inset
					, rowsY + MainCanvas.rowHeight * i + MainCanvas.textOffsetY
					, labelWidths[0]
					, MainCanvas.rowHeight
					, Graphics.TOP | Graphics.HCENTER
					, sel);
		}
		MainCanvas.drawSoftKeys(g, (byte) 6);
		MainCanvas.drawSoftKeys(g, (byte) 2);
	}

	// Select a category from the menu
	private void handleForgeMenuKey(int key) {
		switch (key) {
		case 2:
			MainCanvas.menuList.moveSelection(key);
			break;
		case 8:
			MainCanvas.menuList.moveSelection(key);
			break;
		case 5:// OK
			// Remembers the row, so initForgeMenu can restore it on return.
			savedForgeSelected = MainCanvas.menuList.selected;
			savedForgeOffset = MainCanvas.menuList.scrollOffset;

			// Only smith type 1 maps rows to categories here: row 0 to 10, row 1 to 11, and row 2
			// leaves. For other types, category keeps its current value.
			switch(Engine.smithType) {
			case 1:
				switch (MainCanvas.menuList.selected) {
				case 0:
					category = 10;
					break;
				case 1:
					category = 11;
					break;
				case 2:
					game.pendingMode = game.returnMode;
					return; //leave
				}
				break;

			default:
				break;
			}

			// Opens the forge for the chosen category.
			nextAction = 4;
			runState ();
			break;
		case 11://Leave
				game.pendingMode = game.returnMode;
			break;
		}
	}
	/** Rebuilds the quest list from the accepted quests. */
	private void initMissionList() {
		MainCanvas.menuList.configure(width - (inset << 2), height - 26 - 20 - MainCanvas.rowHeight - (inset << 2), MainCanvas.smallFont, width - (inset << 2), MainCanvas.rowHeight, 0, 1);
		String col[] = new String[1];
		labelWidths = new int[1];
		// marks has one flag per accepted-quest position, and rows carry that position as their
		// item id.
		marks = new boolean[BoardState.questCount];

		for (int i = 0; i < BoardState.questCount; i++) {
			// Only quest ids of 50 or more are listed. Their names come from questNames[id-50], so
			// id 53 uses entry 3.
			if (BoardState.acceptedQuests[i] >= 50) {
				col[0] = DialogueText.questNames[BoardState.acceptedQuests[i] - 50];
				// Available only in unit state 2 or 3 and when the requirements are met
				if ((UnitTable.units[BoardState.acceptedQuests[i]].state == 2 || UnitTable.units[BoardState.acceptedQuests[i]].state == 3) && UnitTable.meetsRequirements(BoardState.acceptedQuests[i])) {
					// A quest that can be handed in is marked and gets a narrower label, leaving
					// room for a 16-pixel icon and an inset at the row end.
					marks[i] = true;
					labelWidths[0] = width - (inset * 9) - 32;
				} else {
					marks[i] = false;
					labelWidths[0] = width - (inset * 8) - 16;
				}
				MainCanvas.menuList.addItem(i, col, labelWidths);
			}
		}

		// Restore the previous list position
		if (mode == 7) {
			// Restored only when coming back from the detail page (mode 7).
			MainCanvas.menuList.selected = savedSelected;
			MainCanvas.menuList.scrollOffset = savedOffset;
			// Check if the location is still valid
			if (savedSelected + 1 > MainCanvas.menuList.count) {
				// The list may have lost a row, for example an abandoned quest. A selection past
				// the end moves up one, so saved 5 in a 5-row list becomes 4.
				MainCanvas.menuList.selected--;
			}
			// Likewise, the offset steps back one when the saved page would run past the end.
			if (savedOffset + MainCanvas.menuList.itemsPerPage > MainCanvas.menuList.count && savedOffset > 0) {
				MainCanvas.menuList.scrollOffset--;
			}
		}

		state = 0;
		// An empty list switches to state 1, a message box with menuLabels[15].
		if (MainCanvas.menuList.count == 0) {
			// Empty list message
			state = 1;
			MainCanvas.textBox.releaseBuffers();
			MainCanvas.textBox.setSize(width - (inset << 2), height - 26 - 20 - (inset << 2));
			MainCanvas.textBox.setText(DialogueText.menuLabels[15]);
		}
	}
	/**
	 * Paints the quest list, or its message box when the list is empty.
	 * @see #handleMissionListKey(int)
	 * */
	private void paintMissionList(Graphics g) {
		updateSlide(g);
		Utils.drawTitledPanel(g, originX + offset, originY, width, height);

		g.setFont(MainCanvas.smallFont);
		g.setColor(0xfbfbfb);
		g.drawString(DialogueText.pauseMenuNames[2], originX + (width >> 1) + offset, originY + ((26 - MainCanvas.fontHeight) >> 1), Graphics.TOP | Graphics.HCENTER);
		int headerY = originY + 26;
		if (MainCanvas.menuList.count > 0) {
			g.drawString((MainCanvas.menuList.selected + 1) + "/" + MainCanvas.menuList.count, originX + width - (inset << 1) + offset, headerY + ((20 - MainCanvas.fontHeight) >> 1), Graphics.TOP | Graphics.RIGHT);
		}
		int y = headerY + (20 + inset);
		if (state == 0) {
			drawLabeledRow(g, y, DialogueText.menuLabels[2], null);
			// Scroll arrows in the header row, dimmed to colour 1 when there is nothing more in
			// that direction.
			if (MainCanvas.menuList.scrollOffset > 0) {
				Utils.drawTriangleArrow(g, originX + width - (inset * 3) - MainCanvas.halfRowHeight + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 0xffff00, 0);
			} else {
				Utils.drawTriangleArrow(g, originX + width - (inset * 3) - MainCanvas.halfRowHeight + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
			}
			if (MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
				Utils.drawTriangleArrow(g, originX + width - (inset << 2) - (MainCanvas.halfRowHeight << 1) + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 0xffff00, 0);
			} else {
				Utils.drawTriangleArrow(g, originX + width - (inset << 2) - (MainCanvas.halfRowHeight << 1) + offset, y + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
			}
			y += MainCanvas.rowHeight;
			g.setColor(0xd3d1b8);
			for (int i = MainCanvas.menuList.itemsPerPage - 1; i > 0; i--) {
				g.fillRect(originX + offset + (inset << 1), y + (MainCanvas.rowHeight * i), width - (inset << 2), 1);
			}
			g.setColor(0x492f14);
			g.drawRect(originX + offset + (inset << 1), y, width - (inset << 2) - 1, (MainCanvas.menuList.itemsPerPage * MainCanvas.rowHeight) - 1);
			int row;
			visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
			for (row = visibleCount - 1; row >= 0; row--) {
				int index = row + MainCanvas.menuList.scrollOffset;
				// The highlight covers only the text area, right of the icon box.
				if (index == MainCanvas.menuList.selected) {
					highlighted = true;
					g.setColor(0x7ec7fc);
					g.fillRect(originX + offset + 16 + (inset << 2) + 1, y + (MainCanvas.rowHeight * row) + 1, width - (inset * 6) - 16 - 2, MainCanvas.rowHeight - 2);
				} else {
					highlighted = false;
				}
				int boxX = originX + offset + (inset * 3);
				// A square of nested rectangles stands in for an item icon.
				int boxY = y + (MainCanvas.rowHeight * row) + ((MainCanvas.rowHeight - 16) >> 1);
				g.setColor(0x825c38);
				g.drawRect(boxX, boxY, 16, 16);
				g.drawRect(boxX + 2, boxY + 2, 12, 12);
				g.drawRect(boxX + 4, boxY + 4, 8, 8);
				g.drawRect(boxX + 5, boxY + 5, 6, 6);
				g.setColor(0);
				// Quests that can be handed in get icon uiIconIds[5] at the right end and the
				// narrower text width.
				if (marks[MainCanvas.menuList.items[index].itemId]) {
					TextList.drawText(g, MainCanvas.menuList.items[index].textIds[0], originX + offset + 16 + (inset * 5), y + (MainCanvas.rowHeight * row) + MainCanvas.textOffsetY, width - (inset * 9) - 32, MainCanvas.rowHeight, Graphics.LEFT | Graphics.TOP, highlighted);
					g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
					g.drawImage(ImageCache.images[MainCanvas.uiIconIds[5]], originX + offset + width - (inset * 3) - 16, y + (MainCanvas.rowHeight * row) + ((MainCanvas.rowHeight - 16) >> 1), Graphics.LEFT | Graphics.TOP);
				} else {
					TextList.drawText(g, MainCanvas.menuList.items[index].textIds[0], originX + offset + 16 + (inset * 5), y + (MainCanvas.rowHeight * row) + MainCanvas.textOffsetY, width - (inset * 8) - 16, MainCanvas.rowHeight, Graphics.LEFT | Graphics.TOP, highlighted);
					g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
				}
			}
		} else if (state == 1) {
			MainCanvas.textBox.setDefaultColor(0);
			MainCanvas.textBox.draw(g, originX + (inset << 1) + offset, originY + 26 + 20 + inset, 6, 0, true);
		}

		if (state == 0) {
			MainCanvas.drawSoftKeys(g, (byte) 5);
		} else {
			MainCanvas.drawSoftKeys(g, (byte) 6);
		}

		MainCanvas.drawSoftKeys(g, (byte) 2);

	}

	private void handleMissionListKey(int key) {
		// No keys during the slide.
		if (offset != 0) {
			return;
		}
		switch (key) {
		case 2:
			if (state == 0) {
			MainCanvas.menuList.moveSelection(key);}
			break;
		case 8:
			if (state == 0) {
			MainCanvas.menuList.moveSelection(key);}
			break;
		// Leaving resets the saved row.
		case 11://Leave
			savedSelected = 0;
			slidePhase = 2;
			break;
		case 5:
		case 10:
			// Keys 5 and 10 open the detail page for the selected quest; the list position is
			// saved for initMissionList to restore when mode is 7.
			if (state == 0) {
				savedSelected = MainCanvas.menuList.selected;
				savedOffset = MainCanvas.menuList.scrollOffset; //Save where on the list
				fromMissionList = 1;

				// The row's item id is the quest position, which acceptedQuests maps to the quest
				// id.
				BoardState.selectedQuest = (short) BoardState.acceptedQuests[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId];
				nextAction = 7;
				runState();
			}
			break;
		}
	}
	/**
	 * Builds the three-entry option menu.
	 */
	private void initSavePointMenu() {
		String[] col = new String[1];
		labelWidths = new int[1];
		labelWidths[0] = 106;
		// List 114 wide and three rows tall.
		MainCanvas.menuList.configure(114, MainCanvas.rowHeight * 3, MainCanvas.smallFont, labelWidths[0], MainCanvas.rowHeight, 0, 1);
		for (int i = 0; i < DialogueText.saveRestoreReturnNames.length; i++) {
			col[0] = DialogueText.saveRestoreReturnNames[i];
			// Every row gets item id 0; the key handler uses the selected row position instead.
			MainCanvas.menuList.addItem(0, col, labelWidths);
		}
		// Fixed panel position.
		panelX = 30;
		panelY = 48;
	}

	/** Paints the option menu built by {@link #initSavePointMenu()}. */
	private void paintSavePointMenu(Graphics g) {
		// Nothing is drawn once the save/load screen has been requested (nextState -11).
		if (MainCanvas.nextState == -11) {
			return;
		}
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		// One extra row of height for the header.
		int boxHeight = MainCanvas.rowHeight * (MainCanvas.menuList.count + 1);

		Utils.drawTabBackground(g, panelX, panelY, boxHeight);

		g.setColor(0xfbfbfb);
		// Separator line one row above the bottom edge.
		g.fillRect(panelX, (panelY + boxHeight) - MainCanvas.rowHeight, 130 - 17, 1);

		g.setFont(MainCanvas.smallFont);
		g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
		g.setColor(0x7ec7fc);
		// Rows start one row below the panel top, so the highlight for row n sits at row n+1.
		g.fillRect(panelX + 2, panelY + MainCanvas.rowHeight * (MainCanvas.menuList.selected + 1) + 2, MainCanvas.menuList.listWidth - 4, MainCanvas.rowHeight - 4);
		g.setColor(0);
		for (int row = 0; row < MainCanvas.menuList.count; row++) {
			TextList.drawText(g, MainCanvas.menuList.items[row].textIds[0], panelX + 4, panelY + MainCanvas.rowHeight * (row + 1) + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, Graphics.TOP | Graphics.HCENTER, (row == MainCanvas.menuList.selected));
		}
		MainCanvas.drawSoftKeys(g, (byte) 2);
		MainCanvas.drawSoftKeys(g, (byte) 6);
	}

	private void handleSavePointKey(int key) {
		switch (key) {
		case 2:
			MainCanvas.menuList.moveSelection(key);
			break;
		case 8:
			MainCanvas.menuList.moveSelection(key);
			break;
		case 11://Leave
				game.pendingMode = game.returnMode;
			break;
		case 5:
			switch (MainCanvas.menuList.selected) {
			case 0:
				// Row 0 requests the save/load screen in mode 0 through MainCanvas.nextState.
				game.canvas.saveLoadMode = 0;
				MainCanvas.nextState = -11;
				break;
			case 1:
				// Row 1 refills hp to the player's maximum, in both BoardState.hp[0] and the
				// player, then returns.
				BoardState.hp[0] = BoardState.player.maxHp;
				BoardState.player.hp = BoardState.hp[0];
				game.pendingMode = game.returnMode;
				break;
			case 2: //Leave
					game.pendingMode = game.returnMode;
			}
			break;
		}
	}

	/** Sets up the description boxes and the list for the detail view. */
	private void initMissionDetail() {
		textWrapper.setFont(MainCanvas.smallFont);
		textWrapper.setDefaultColor(0);
		textWrapper.setSize(114, (MainCanvas.rowHeight << 2));

		// Initialize the information box
		MainCanvas.textBox.setFont(MainCanvas.smallFont);
		MainCanvas.textBox.setDefaultColor(0);
		// The text box is 168 wide less two insets and fills the area below the title and info
		// band.
		MainCanvas.textBox.setSize(168 - (inset << 1), height - 26 - 20 - (inset << 2));
		MainCanvas.textBox.setText(GameRules.describeQuest(BoardState.selectedQuest));
		MainCanvas.resetScroll();


		// Initialize the list
		MainCanvas.menuList.configure(width, height - (MainCanvas.rowHeight << 1), MainCanvas.smallFont, width - 10, MainCanvas.rowHeight, 0, 1);
		// Opened from the quest list (fromMissionList 1), the page starts in state 1, where key 5
		// offers abandoning. Otherwise it starts in state 0, where key 5 tries to complete the
		// quest.
		if (fromMissionList == 0) state = 0; 
		else state = 1;
	}

    private void paintMissionDetail(Graphics graphics) {
        Utils.drawTitledPanel(graphics, originX, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(DialogueText.pauseMenuNames[2], originX + (width >> 1), originY + ((26 - MainCanvas.fontHeight) >> 1), 17);
        // panelY is reused as the top of the text area.
        panelY = originY + 26 + 20;

        // Scroll arrows appear only when the text is taller than its box.
        if (MainCanvas.textBox.getTextHeight() > MainCanvas.textBox.height) {
            if (MainCanvas.scrollOffset > 0) {
                Utils.drawTriangleArrow(graphics, originX + (width >> 1) - MainCanvas.halfRowHeight, originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 0xFFFF00, 0);
            } else {
                Utils.drawTriangleArrow(graphics, originX + (width >> 1) - MainCanvas.halfRowHeight, originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
            }

            if (MainCanvas.scrollOffset + MainCanvas.textBox.height < MainCanvas.textBox.getTextHeight()) {
                Utils.drawTriangleArrow(graphics, originX + (width >> 1), originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 0xFFFF00, 0);
            } else {
                Utils.drawTriangleArrow(graphics, originX + (width >> 1), originY + 26 + ((20 - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
            }
        }

        MainCanvas.updateScroll();
        // In state 2 the text starts two rows lower, leaving room for the reward prompt and the
        // chooser row.
        if (this.state != 2) {
            graphics.setClip(originX + inset, panelY + inset, width - (inset << 1), height - 26 - 20 - (inset << 2));
            MainCanvas.textBox.draw(graphics, originX + inset, panelY + inset - MainCanvas.scrollOffset);
        } else {
            graphics.setClip(originX + inset, panelY + inset + (MainCanvas.rowHeight << 1), width - (inset << 1), height - 26 - 20 - (inset << 2) - (MainCanvas.rowHeight << 1));
            MainCanvas.textBox.draw(graphics, originX + inset, panelY + (MainCanvas.rowHeight << 1) + inset - MainCanvas.scrollOffset);
        }

        if (this.state == 2) {
            // Reward choice row: icon, arrows and name, centred when the name fits
            if (panelWidth < labelWidths[0] - MainCanvas.halfRowHeight - inset) {
                // panelWidth holds the pixel width of the reward name. If it fits the label width,
                // the arrow, icon, name and arrow group is centred at panelX; otherwise it is
                // drawn from the panel's left margin with the arrows at the edges.
                Utils.drawItemIcon(graphics, items[MainCanvas.listCursor], panelX + inset + MainCanvas.halfRowHeight, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - 16) >> 1));
                graphics.setClip(originX, originY, width, height);
                if (MainCanvas.listCursor > 0) {
                    Utils.drawTriangleArrow(graphics, panelX, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
                }
                if (MainCanvas.listCursor < items.length - 1) {
                    Utils.drawTriangleArrow(graphics, panelX + inset * 3 + panelWidth + MainCanvas.halfRowHeight + 16, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
                }
                graphics.setColor(0);
                // The list holds only the current reward's name, so its row 0 is used.
                TextList.drawText(graphics, MainCanvas.menuList.items[0].textIds[0], panelX + (inset << 1) + MainCanvas.halfRowHeight + 16, panelY + MainCanvas.rowHeight + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, 20, true);
            } else {
                Utils.drawItemIcon(graphics, items[MainCanvas.listCursor], originX + (inset << 1) + MainCanvas.halfRowHeight, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - 16) >> 1));
                graphics.setClip(originX, originY, width, height);
                if (MainCanvas.listCursor > 0) {
                    Utils.drawTriangleArrow(graphics, originX + inset, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
                }
                if (MainCanvas.listCursor < items.length - 1) {
                    Utils.drawTriangleArrow(graphics, originX + width - inset - MainCanvas.halfRowHeight, panelY + MainCanvas.rowHeight + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
                }
                graphics.setColor(0);
                TextList.drawText(graphics, MainCanvas.menuList.items[0].textIds[0], originX + inset * 3 + MainCanvas.halfRowHeight + 16, panelY + MainCanvas.rowHeight + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, 20, true);
            }
            graphics.setClip(originX, originY, width, height);
            // Prompt menuLabels[41] in the first row.
            graphics.drawString(DialogueText.menuLabels[41], originX + (width >> 1), panelY + MainCanvas.textOffsetY, 17);
        } else if (this.state == 3) {
            // State 3 draws a two-row confirm menu under a one-row header; the chosen row is
            // shaded 0x386482.
            panelHeight = MainCanvas.rowHeight << 2;
            panelWidth = 114;
            panelX = originX + ((width - panelWidth) >> 1);
            panelY = originY + ((height - panelHeight) >> 1);
            Utils.drawTabBackground(graphics, panelX, panelY, panelHeight);
            for (int option = 0; option < labels.length; option++) {
                if (MainCanvas.listCursor == option) {
                    graphics.setColor(0x386482);
                    graphics.fillRect(panelX + 2, panelY + MainCanvas.rowHeight * (option + 1) + 1, panelWidth - 4, MainCanvas.rowHeight - 2);
                }
                graphics.setColor(0);
                graphics.drawString(labels[option], panelX + (panelWidth >> 1), panelY + MainCanvas.rowHeight * (option + 1) + MainCanvas.textOffsetY, 17);
            }
        }

        // State 0 soft keys: set 9 only when the requirements are met and the reward type is not
        // 0, set 1 otherwise.
        if (this.state == 0) {
            if (UnitTable.meetsRequirements(BoardState.selectedQuest) && UnitTable.units[BoardState.selectedQuest].rewardType == 0) {
                MainCanvas.drawSoftKeys(graphics, (byte) 1);
            } else if (UnitTable.meetsRequirements(BoardState.selectedQuest)) {
                MainCanvas.drawSoftKeys(graphics, (byte) 9);
            } else {
                MainCanvas.drawSoftKeys(graphics, (byte) 1);
            }
        } else if (this.state == 1) {
            MainCanvas.drawSoftKeys(graphics, (byte) 1);
        } else {
            MainCanvas.drawSoftKeys(graphics, (byte) 6);
        }
        if (this.state != 2) {
            MainCanvas.drawSoftKeys(graphics, (byte) 2);
        } else {
            MainCanvas.drawSoftKeys(graphics, (byte) 7);
        }
    }

    private void handleMissionDetailKey(int key) {
        switch (key) {
            case 2:
                // States 0 to 2 scroll the text; state 3 moves the confirm cursor, wrapping at
                // both ends.
                if (state <= 2) {
                    MainCanvas.nudgeScroll(true);
                    break;
                }
                if (state == 3) {
                    MainCanvas.listCursor--;
                    if (MainCanvas.listCursor < 0) {
                        MainCanvas.listCursor = labels.length - 1;
                    }
                }
                break;
            case 4:
                // Keys 4 and 6 in state 2 step through the rewards without wrapping, refreshing
                // the name row, the description and the centred layout values.
                if (state == 2 && items != null && MainCanvas.listCursor > 0) {
                    MainCanvas.listCursor--;
                    MainCanvas.menuList.reset();
                    labels[0] = GameRules.itemName(items[MainCanvas.listCursor]);
                    MainCanvas.menuList.addItem(0, labels, labelWidths);
                    MainCanvas.scrollOffset = 0;
                    MainCanvas.textBox.releaseBuffers();
                    MainCanvas.textBox.setSize(168 - (inset << 1), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (inset << 2));
                    MainCanvas.textBox.setText(GameRules.describeFull(items[MainCanvas.listCursor]));
                    panelWidth = MainCanvas.smallFont.stringWidth(GameRules.itemName(items[MainCanvas.listCursor]));
                    panelX = originX + ((width - (panelWidth + inset * 3 + 16 + (MainCanvas.halfRowHeight << 1))) >> 1);
                }
                break;
            case 5:
                if (state == 1) {
                    labels = new String[2];
                    labels[0] = DialogueText.menuLabels[42];
                    labels[1] = DialogueText.itemActionNames[2];
                    MainCanvas.listCursor = 1;
                    state = 3;
                    break;
                }
                if (state == 2) {
                    game.claimReward(BoardState.selectedQuest, MainCanvas.listCursor);
                    game.pendingMode = 41;
                    break;
                }
                if (state == 3) {
                    if (MainCanvas.listCursor == 0) {
                        game.abandonMission(BoardState.selectedQuest);
                        nextAction = 6;
                        runState();
                        break;
                    }
                    state = 1;
                    break;
                }
                if (state == 0) {
                    if (UnitTable.meetsRequirements(BoardState.selectedQuest) && UnitTable.units[BoardState.selectedQuest].rewardType == 0) {
                        game.completeMission(BoardState.selectedQuest);
                        game.pendingMode = 41;
                        break;
                    }
                    if (UnitTable.meetsRequirements(BoardState.selectedQuest)) {
                        // Reward type 2 lets the player pick one of several rewards
                        if (UnitTable.units[BoardState.selectedQuest].rewardType == 2) {
                            MainCanvas.listCursor = 0;
                            items = UnitTable.units[BoardState.selectedQuest].rewardItems;
                            MainCanvas.scrollOffset = 0;
                            MainCanvas.textBox.releaseBuffers();
                            MainCanvas.textBox.setSize(168 - (inset << 1), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (inset << 2));
                            MainCanvas.textBox.setText(GameRules.describeFull(items[MainCanvas.listCursor]));
                            state = 2;
                            MainCanvas.menuList.reset();
                            labels = new String[1];
                            labels[0] = GameRules.itemName(items[MainCanvas.listCursor]);
                            labelWidths = new int[1];
                            labelWidths[0] = width - (inset * 5 + (MainCanvas.halfRowHeight << 1) + 16);
                            MainCanvas.menuList.addItem(0, labels, labelWidths);
                            panelWidth = MainCanvas.smallFont.stringWidth(GameRules.itemName(items[MainCanvas.listCursor]));
                            panelX = originX + ((width - (panelWidth + inset * 3 + 16 + (MainCanvas.halfRowHeight << 1))) >> 1);
                            break;
                        }
                        game.claimReward(BoardState.selectedQuest, MainCanvas.listCursor);
                        game.pendingMode = 41;
                    }
                }
                break;
            case 6:
                if (state == 2 && items != null && MainCanvas.listCursor < items.length - 1) {
                    MainCanvas.listCursor++;
                    MainCanvas.menuList.reset();
                    labels[0] = GameRules.itemName(items[MainCanvas.listCursor]);
                    MainCanvas.menuList.addItem(0, labels, labelWidths);
                    MainCanvas.scrollOffset = 0;
                    MainCanvas.textBox.releaseBuffers();
                    MainCanvas.textBox.setSize(168 - (inset << 1), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (inset << 2));
                    MainCanvas.textBox.setText(GameRules.describeFull(items[MainCanvas.listCursor]));
                    panelWidth = MainCanvas.smallFont.stringWidth(GameRules.itemName(items[MainCanvas.listCursor]));
                    panelX = originX + ((width - (panelWidth + inset * 3 + 16 + (MainCanvas.halfRowHeight << 1))) >> 1);
                }
                break;
            case 8:
                if (state <= 2) {
                    MainCanvas.nudgeScroll(false);
                    break;
                }
                if (state == 3) {
                    MainCanvas.listCursor++;
                    if (MainCanvas.listCursor > labels.length - 1) {
                        MainCanvas.listCursor = 0;
                    }
                }
                break;
            case 10:
                if (state != 0 && state != 1) {
                    break;
                }
                handleMissionDetailKey(5);
                break;
            case 11:
                if (state == 0) {
                    game.pendingMode = 41;
                    break;
                }
                if (state == 1) {
                    nextAction = 6;
                    runState();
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

    private void initBuyList() {
        MainCanvas.menuList.configure(width - (inset << 2), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (inset << 1), MainCanvas.smallFont, width - (inset << 2), MainCanvas.rowHeight, 0, 1);
        MainCanvas.menuList.selected = 0;
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        MainCanvas.textBox.setDefaultColor(0);
        game.canvas.pageIndex = 0;
        labelWidths = new int[1];
        labels = new String[1];
        labelWidths[0] = width - inset * 9 - 16 - MainCanvas.smallFont.stringWidth("88888");
        if (GameRules.shopStock[Engine.shopId] != null) {
            for (int index = GameRules.shopStock[Engine.shopId].length - 1; index >= 0; index--) {
                labels[0] = GameRules.itemName(GameRules.shopStock[Engine.shopId][index]);
                MainCanvas.menuList.addItem(index, labels, labelWidths);
            }
        }
        boxWidth = MainCanvas.smallFont.stringWidth(DialogueText.mainMessages[23]) + (inset << 1);
        state = 0;
        quantity = 1;
    }

    private void paintShop(Graphics graphics) {
        Utils.drawTitledPanel(graphics, originX, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(DialogueText.menuLabels[19], originX + (width >> 1), originY + ((26 - MainCanvas.fontHeight) >> 1), 17);
        drawLabeledRow(graphics, originY + 26 + 20 + inset, DialogueText.menuLabels[2], DialogueText.menuLabels[4]);
        graphics.setColor(0xFFFFFF);
        int infoY = originY + 26 + ((20 - MainCanvas.fontHeight) >> 1);
        graphics.drawString(new StringBuffer().append("\u91d1\u94b1    ").append(BoardState.money).toString(),
                originX + (inset << 1), infoY, 20);
        if (MainCanvas.menuList.count > 0) {
            graphics.drawString(new StringBuffer().append(MainCanvas.menuList.selected + 1).append("/").append(MainCanvas.menuList.count).toString(),
                    originX + width - (inset << 1), infoY, 24);
        }
        int listY = originY + 26 + 20 + MainCanvas.rowHeight + inset;
        graphics.setColor(0xD3D1B8);
        for (int row = MainCanvas.menuList.itemsPerPage - 1; row > 0; row--) {
            graphics.fillRect(originX + (inset << 1), listY + MainCanvas.rowHeight * row, width - (inset << 2), 1);
        }
        graphics.setColor(0x492F14);
        graphics.drawRect(originX + (inset << 1), listY, width - (inset << 2) - 1, MainCanvas.menuList.itemsPerPage * MainCanvas.rowHeight - 1);
        visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
        for (int row = visibleCount - 1; row >= 0; row--) {
            int index = row + MainCanvas.menuList.scrollOffset;
            if (index == MainCanvas.menuList.selected && state == 0) {
                highlighted = true;
            } else {
                highlighted = false;
            }
            Utils.drawSplitBox(graphics, originX + (inset << 1), listY + MainCanvas.rowHeight * row, width - (inset << 2), MainCanvas.rowHeight, 16 + (inset << 1), 1, highlighted);
            Utils.drawItemIcon(graphics, GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[index].itemId], originX + inset * 3, listY + MainCanvas.rowHeight * row + ((MainCanvas.rowHeight - 16) >> 1));
            graphics.setColor(0);
            int rowY = listY + MainCanvas.rowHeight * row;
            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            TextList.drawText(graphics, MainCanvas.menuList.items[index].textIds[0], originX + inset * 5 + 16, rowY + MainCanvas.textOffsetY, labelWidths[0], MainCanvas.rowHeight, 20, highlighted);
            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            graphics.drawString(new StringBuffer().append(GameRules.getCost(GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[index].itemId])).append("").toString(),
                    originX + width - inset * 3, rowY + MainCanvas.textOffsetY, 24);
        }
        if (MainCanvas.menuList.scrollOffset > 0) {
            Utils.drawTriangleArrow(graphics, originX, listY + ((MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
        }
        if (MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
            Utils.drawTriangleArrow(graphics, originX + width - MainCanvas.halfRowHeight, listY + ((MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
        }
        if (state == 1) {
            // Quantity dialog with the total cost
            panelWidth = 114;
            panelHeight = MainCanvas.rowHeight * 3 + 20;
            panelX = originX + ((width - panelWidth) >> 1);
            panelY = originY + ((height - panelHeight) >> 1);
            Utils.drawTabBackground(graphics, panelX, panelY, panelHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(DialogueText.menuLabels[3], panelX + inset, panelY + MainCanvas.textOffsetY, 20);
            if (quantity > 1) {
                Utils.drawTriangleArrow(graphics, panelX + (inset << 1), panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
            } else {
                Utils.drawTriangleArrow(graphics, panelX + (inset << 1), panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 1, 0);
            }
            if (quantity < maxQuantity) {
                Utils.drawTriangleArrow(graphics, panelX + panelWidth - (inset << 1) - MainCanvas.halfRowHeight, panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
            } else {
                Utils.drawTriangleArrow(graphics, panelX + panelWidth - (inset << 1) - MainCanvas.halfRowHeight, panelY + 20 + ((MainCanvas.rowHeight - MainCanvas.halfRowHeight) >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 1, 0);
            }
            graphics.setColor(0xD3D1B8);
            graphics.fillRect(panelX, panelY + MainCanvas.rowHeight + 20, boxWidth - 1, MainCanvas.rowHeight);
            graphics.setColor(0xAABB9B);
            graphics.fillRect(panelX, panelY + MainCanvas.rowHeight + 20, 112, 1);
            graphics.fillRect(panelX, panelY + (MainCanvas.rowHeight << 1) + 20, 112, 1);
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append(quantity).append("").toString(), panelX + (panelWidth >> 1), panelY + 20 + MainCanvas.textOffsetY, 17);
            graphics.drawString(DialogueText.mainMessages[23], panelX + inset, panelY + 20 + MainCanvas.rowHeight + MainCanvas.textOffsetY, 20);
            graphics.drawString(new StringBuffer().append(cost).append("").toString(), panelX + panelWidth - (inset << 1),
                    panelY + 20 + MainCanvas.rowHeight + MainCanvas.textOffsetY, 24);
        } else if (state == 2) {
            drawDetailPopup(graphics);
        } else if (state == 3) {
            panelWidth = 114;
            panelHeight = MainCanvas.rowHeight * 3 + 20;
            panelX = originX + ((width - panelWidth) >> 1);
            panelY = originY + ((height - panelHeight) >> 1);
            Utils.drawTabBackground(graphics, panelX, panelY, panelHeight);
            graphics.setColor(0);
            MainCanvas.textBox.draw(graphics, panelX + inset, panelY + 20, 20, 0, true);
        }
        if (state == 0) {
            MainCanvas.drawSoftKeys(graphics, (byte) 5);
        } else if (state == 1) {
            MainCanvas.drawSoftKeys(graphics, (byte) 1);
        } else {
            MainCanvas.drawSoftKeys(graphics, (byte) 6);
        }
        MainCanvas.drawSoftKeys(graphics, (byte) 2);
    }

    private void handleBuyKey(int key) {
        switch (key) {
            case 2:
                if (state == 0) {
                    MainCanvas.menuList.moveSelection(key);
                    break;
                }
                if (state == 1) {
                    if (quantity < maxQuantity) {
                        quantity = Math.min(quantity + 10, maxQuantity);
                        cost = unitPrice * quantity;
                    }
                    break;
                }
                if (state == 2) {
                    MainCanvas.nudgeScroll(true);
                }
                break;
            case 4:
                if (state == 0) {
                    MainCanvas.menuList.selected = Math.max(0, MainCanvas.menuList.selected - MainCanvas.menuList.itemsPerPage);
                    MainCanvas.menuList.scrollOffset = Math.max(0, MainCanvas.menuList.scrollOffset - MainCanvas.menuList.itemsPerPage);
                    break;
                }
                if (state == 1 && quantity > 1) {
                    quantity--;
                    cost = unitPrice * quantity;
                }
                break;
            case 5:
                if (state == 0) {
                    unitPrice = GameRules.getCost(GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]);
                    if (unitPrice <= BoardState.money) {
                        // At most 99 of an item may be carried
                        maxQuantity = 99;
                        if (BoardState.tiles != null) {
                            for (int slot = BoardState.tiles.length - 1; slot >= 0; slot--) {
                                if (Tile.compareTiles(BoardState.tiles[slot], GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]) == 0) {
                                    maxQuantity = 99 - BoardState.tiles[slot].count;
                                    break;
                                }
                            }
                        }
                        if (maxQuantity == 0) {
                            MainCanvas.textBox.releaseBuffers();
                            MainCanvas.textBox.setSize(114 - (inset << 1), MainCanvas.rowHeight << 1);
                            MainCanvas.textBox.setText(DialogueText.menuLabels[28]);
                            state = 3;
                            break;
                        }
                        state = 1;
                        quantity = 1;
                        cost = unitPrice;
                        maxQuantity = Math.min(maxQuantity, BoardState.money / unitPrice);
                        break;
                    }
                    MainCanvas.textBox.releaseBuffers();
                    MainCanvas.textBox.setSize(114 - (inset << 1), MainCanvas.rowHeight << 1);
                    MainCanvas.textBox.setText("\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u94b1");
                    state = 3;
                    break;
                }
                if (state == 1) {
                    BoardState.money -= cost;
                    pendingItem = GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId];
                    BoardState.addTile(new Tile(GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].id,
                            GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].element,
                            GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].enchant,
                            GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].grade, quantity));
                    game.refreshInventory();
                    state = 0;
                }
                break;
            case 6:
                if (state == 0) {
                    MainCanvas.menuList.selected = Math.min(MainCanvas.menuList.count - 1, MainCanvas.menuList.selected + MainCanvas.menuList.itemsPerPage);
                    MainCanvas.menuList.scrollOffset = Math.min(Math.max(0, MainCanvas.menuList.count - MainCanvas.menuList.itemsPerPage), MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage);
                    break;
                }
                if (state == 1 && quantity < maxQuantity) {
                    quantity++;
                    cost = unitPrice * quantity;
                }
                break;
            case 8:
                if (state == 0) {
                    MainCanvas.menuList.moveSelection(key);
                    break;
                }
                if (state == 1) {
                    if (quantity > 1) {
                        quantity = Math.max(1, quantity - 10);
                        cost = unitPrice * quantity;
                    }
                    break;
                }
                if (state == 2) {
                    MainCanvas.nudgeScroll(false);
                }
                break;
            case 10:
                if (state == 0) {
                    MainCanvas.textBox.releaseBuffers();
                    MainCanvas.textBox.setSize(114 - (inset << 1), height - 52 - 20 - 20 - (inset << 1) - MainCanvas.rowHeight);
                    MainCanvas.textBox.setText(GameRules.describeFull(GameRules.shopStock[Engine.shopId][MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]));
                    MainCanvas.resetScroll();
                    state = 2;
                    break;
                }
                if (state == 1) {
                    handleBuyKey(5);
                }
                break;
            case 11:
                if (state == 0) {
                    game.pendingMode = game.returnMode;
                    break;
                }
                state = 0;
                break;
            default:
                break;
        }
    }

    private void initSellList() {
        MainCanvas.menuList.configure(width - (inset << 2), height - 26 - 20 - (MainCanvas.rowHeight << 1) - (inset << 1), MainCanvas.smallFont, width - (inset << 2), MainCanvas.rowHeight, 0, 1);
        MainCanvas.menuList.selected = 0;
        MainCanvas.textBox.releaseBuffers();
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        MainCanvas.textBox.setDefaultColor(0);
        MainCanvas.textBox.setSize(114 - (inset << 1), height - 52 - 20 - 20 - (inset << 1) - MainCanvas.rowHeight);
        game.canvas.pageIndex = 0;
        labelWidths = new int[1];
        labels = new String[1];
        labelWidths[0] = width - inset * 9 - 16 - MainCanvas.smallFont.stringWidth("88888");
        if (BoardState.tiles != null) {
            // Only items that have a price are listed
            for (int slot = 0; slot < BoardState.tiles.length; slot++) {
                if (GameRules.getCost(BoardState.tiles[slot]) > 0) {
                    labels[0] = GameRules.itemName(BoardState.tiles[slot]);
                    MainCanvas.menuList.addItem(slot, labels, labelWidths);
                }
            }
            if (MainCanvas.menuList.count == 0) {
                state = 3;
                MainCanvas.textBox.releaseBuffers();
                MainCanvas.textBox.setSize(114 - (inset << 1), MainCanvas.rowHeight << 1);
                MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
                return;
            }
            boxWidth = MainCanvas.smallFont.stringWidth(DialogueText.mainMessages[23]) + (inset << 1);
            state = 0;
            quantity = 1;
            return;
        }
        state = 3;
        MainCanvas.textBox.releaseBuffers();
        MainCanvas.textBox.setSize(114 - (inset << 1), MainCanvas.rowHeight << 1);
        MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
    }

   // 绘制出售界面:物品列表、金钱、数量选择框与说明框
   private void paintSell(Graphics g) {
      Utils.drawTitledPanel(g, this.originX, this.originY, this.width, this.height);
      g.setFont(MainCanvas.smallFont);
      g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      g.setColor(16514043);
      g.drawString(DialogueText.menuLabels[20], this.originX + (this.width >> 1), this.originY + (26 - MainCanvas.fontHeight >> 1), 17);
      this.drawLabeledRow(g, this.originY + 26 + 20 + this.inset, DialogueText.menuLabels[2], DialogueText.menuLabels[4]);
      g.setColor(16777215);
      int infoY = this.originY + 26 + (20 - MainCanvas.fontHeight >> 1);
      g.drawString("\u91d1\u94b1    " + BoardState.money, this.originX + (this.inset << 1), infoY, 20);
      if(MainCanvas.menuList.count > 0) {
         g.drawString(MainCanvas.menuList.selected + 1 + "/" + MainCanvas.menuList.count, this.originX + this.width - (this.inset << 1), infoY, 24);
      }

      int listY = this.originY + 26 + 20 + MainCanvas.rowHeight + this.inset;
      g.setColor(13881784);
      int line = MainCanvas.menuList.itemsPerPage - 1;
      while(line > 0) {
         g.fillRect(this.originX + (this.inset << 1), listY + MainCanvas.rowHeight * line, this.width - (this.inset << 2), 1);
         --line;
      }

      g.setColor(4796180);
      g.drawRect(this.originX + (this.inset << 1), listY, this.width - (this.inset << 2) - 1, MainCanvas.menuList.itemsPerPage * MainCanvas.rowHeight - 1);
      this.visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
      int row = this.visibleCount - 1;
      while(row >= 0) {
         int index = row + MainCanvas.menuList.scrollOffset;
         if(index == MainCanvas.menuList.selected && this.state == 0) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         Utils.drawSplitBox(g, this.originX + (this.inset << 1), listY + MainCanvas.rowHeight * row, this.width - (this.inset << 2), MainCanvas.rowHeight, 16 + (this.inset << 1), 1, this.highlighted);
         Utils.drawItemIcon(g, BoardState.tiles[MainCanvas.menuList.items[index].itemId], this.originX + this.inset * 3, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1));
         // 在图标右下角绘制数量数字
         int digitX = this.originX + this.inset * 3 + 16 - 5;
         int digitY = listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7;
         g.setClip(digitX, digitY, 5, 7);
         g.setColor(16777215);
         g.fillRect(digitX, digitY, 5, 7);
         Utils.drawSegmentDigit(g, 0, digitX + 1, digitY + 1, 3, 5, 1, 1, BoardState.tiles[MainCanvas.menuList.items[index].itemId].count % 10);
         if(BoardState.tiles[MainCanvas.menuList.items[index].itemId].count >= 10) {
            digitX -= 5;
            g.setClip(digitX, digitY, 5, 7);
            g.setColor(16777215);
            g.fillRect(digitX, digitY, 5, 7);
            Utils.drawSegmentDigit(g, 0, digitX + 1, digitY + 1, 3, 5, 1, 1, BoardState.tiles[MainCanvas.menuList.items[index].itemId].count / 10);
         }

         g.setColor(0);
         int rowY = listY + MainCanvas.rowHeight * row;
         g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         TextList.drawText(g, MainCanvas.menuList.items[index].textIds[0], this.originX + this.inset * 5 + 16, rowY + MainCanvas.textOffsetY, this.labelWidths[0], MainCanvas.rowHeight, 20, this.highlighted);
         g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         g.drawString((GameRules.getCost(BoardState.tiles[MainCanvas.menuList.items[index].itemId]) >> 1) + "", this.originX + this.width - this.inset * 3, rowY + MainCanvas.textOffsetY, 24);
         --row;
      }

      if(MainCanvas.menuList.scrollOffset > 0) {
         Utils.drawTriangleArrow(g, this.originX, listY + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 16776960, 0);
      }

      if(MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
         Utils.drawTriangleArrow(g, this.originX + this.width - MainCanvas.halfRowHeight, listY + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
      }

      if(this.state == 1) {
         this.panelWidth = 114;
         this.panelHeight = MainCanvas.rowHeight * 3 + 20;
         this.panelX = this.originX + (this.width - this.panelWidth >> 1);
         this.panelY = this.originY + (this.height - this.panelHeight >> 1);
         Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
         g.setColor(16777215);
         g.drawString(DialogueText.menuLabels[3], this.panelX + this.inset, this.panelY + MainCanvas.textOffsetY, 20);
         if(this.quantity > 1) {
            Utils.drawTriangleArrow(g, this.panelX + (this.inset << 1), this.panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 16776960, 0);
         } else {
            Utils.drawTriangleArrow(g, this.panelX + (this.inset << 1), this.panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 1, 0);
         }

         if(this.quantity < BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].count) {
            Utils.drawTriangleArrow(g, this.panelX + this.panelWidth - (this.inset << 1) - MainCanvas.halfRowHeight, this.panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
         } else {
            Utils.drawTriangleArrow(g, this.panelX + this.panelWidth - (this.inset << 1) - MainCanvas.halfRowHeight, this.panelY + 20 + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 1, 0);
         }

         g.setColor(13881784);
         g.fillRect(this.panelX, this.panelY + MainCanvas.rowHeight + 20, this.boxWidth - 1, MainCanvas.rowHeight);
         g.setColor(11189147);
         g.fillRect(this.panelX, this.panelY + MainCanvas.rowHeight + 20, 112, 1);
         g.fillRect(this.panelX, this.panelY + (MainCanvas.rowHeight << 1) + 20, 112, 1);
         g.setColor(0);
         g.drawString(this.quantity + "", this.panelX + (this.panelWidth >> 1), this.panelY + 20 + MainCanvas.textOffsetY, 17);
         g.drawString(DialogueText.mainMessages[23], this.panelX + this.inset, this.panelY + 20 + MainCanvas.rowHeight + MainCanvas.textOffsetY, 20);
         g.drawString(this.cost + "", this.panelX + this.panelWidth - (this.inset << 1), this.panelY + 20 + MainCanvas.rowHeight + MainCanvas.textOffsetY, 24);
      } else if(this.state == 2) {
         this.drawDetailPopup(g);
      } else if(this.state == 3) {
         this.panelWidth = 114;
         this.panelHeight = MainCanvas.rowHeight * 3 + 20;
         this.panelX = this.originX + (this.width - this.panelWidth >> 1);
         this.panelY = this.originY + (this.height - this.panelHeight >> 1);
         Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
         g.setColor(0);
         MainCanvas.textBox.draw(g, this.panelX + this.inset, this.panelY + 20, 20, 0, true);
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
   private void handleSellKey(int key) {
      switch(key) {
      case 2:
         if(this.state == 0) {
            MainCanvas.menuList.moveSelection(key);
         } else if(this.state == 1) {
            if(this.quantity < BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].count) {
               this.quantity = Math.min(this.quantity + 10, BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].count);
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]) >> 1) * this.quantity;
            }
         } else if(this.state == 2) {
            MainCanvas.nudgeScroll(true);
         }

         return;
      case 4:
         if(this.state == 0) {
            MainCanvas.menuList.selected = Math.max(0, MainCanvas.menuList.selected - MainCanvas.menuList.itemsPerPage);
            MainCanvas.menuList.scrollOffset = Math.max(0, MainCanvas.menuList.scrollOffset - MainCanvas.menuList.itemsPerPage);
         } else if(this.state == 1) {
            if(this.quantity > 1) {
               --this.quantity;
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]) >> 1) * this.quantity;
            }
         }

         return;
      case 5:
         if(this.state == 0) {
            this.state = 1;
            this.quantity = 1;
            this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]) >> 1) * this.quantity;
         } else if(this.state == 1) {
            BoardState.money += this.cost;
            if(BoardState.removeTile(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId], this.quantity)) {
               // 物品被移除后,后面物品的编号前移一位
               int i = MainCanvas.menuList.count - 1;
               while(i >= 0) {
                  if(MainCanvas.menuList.items[i].itemId > MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId) {
                     --MainCanvas.menuList.items[i].itemId;
                  }

                  --i;
               }

               MainCanvas.menuList.removeItem(MainCanvas.menuList.selected);
               if(MainCanvas.menuList.count > 0) {
                  MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]));
                  this.state = 0;
               } else {
                  MainCanvas.textBox.releaseBuffers();
                  MainCanvas.textBox.setSize(114 - (this.inset << 1), MainCanvas.rowHeight << 1);
                  MainCanvas.textBox.setText(DialogueText.menuLabels[6]);
                  this.state = 3;
               }
            } else {
               this.state = 0;
            }

            this.game.refreshInventory();
         }

         return;
      case 6:
         if(this.state == 0) {
            MainCanvas.menuList.selected = Math.min(MainCanvas.menuList.count - 1, MainCanvas.menuList.selected + MainCanvas.menuList.itemsPerPage);
            MainCanvas.menuList.scrollOffset = Math.min(Math.max(0, MainCanvas.menuList.count - MainCanvas.menuList.itemsPerPage), MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage);
         } else if(this.state == 1) {
            if(this.quantity < BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId].count) {
               ++this.quantity;
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]) >> 1) * this.quantity;
            }
         }

         return;
      case 8:
         if(this.state == 0) {
            MainCanvas.menuList.moveSelection(key);
         } else if(this.state == 1) {
            if(this.quantity > 1) {
               this.quantity = Math.max(1, this.quantity - 10);
               this.cost = (GameRules.getCost(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]) >> 1) * this.quantity;
            }
         } else if(this.state == 2) {
            MainCanvas.nudgeScroll(false);
         }

         return;
      case 10:
         if(this.state == 0) {
            MainCanvas.textBox.releaseBuffers();
            MainCanvas.textBox.setSize(114 - (this.inset << 1), this.height - 52 - 20 - 20 - (this.inset << 1) - MainCanvas.rowHeight);
            MainCanvas.textBox.setText(GameRules.describeFull(BoardState.tiles[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]));
            MainCanvas.resetScroll();
            this.state = 2;
         } else if(this.state == 1) {
            this.handleSellKey(5);
         }

         return;
      case 11:
         if(this.state == 0) {
            this.game.pendingMode = this.game.returnMode;
         } else if(this.state == 1) {
            this.state = 0;
         } else if(this.state == 2) {
            this.state = 0;
         } else if(this.state == 3) {
            this.game.pendingMode = this.game.returnMode;
         }

         return;
      default:
         return;
      }
   }

   // 重置槽位光标并刷新
   private void initSlotPick() {
      MainCanvas.listCursor = 0;
      this.slotCursor = 2;
      this.buildSlotLabels();
   }

   // 绘制装备槽位选择列表
   private void paintPickList(Graphics g) {
      Utils.drawTitledPanel(g, this.originX, this.originY, this.width, this.height);
      g.setFont(MainCanvas.smallFont);
      g.setColor(16514043);
      g.drawString(DialogueText.pauseMenuNames[1], this.originX + (this.width >> 1), this.originY + (26 - MainCanvas.fontHeight >> 1), 17);
      g.setColor(16777215);
      int infoY = this.originY + 26 + (20 - MainCanvas.fontHeight >> 1);
      g.drawString("\u91d1\u94b1    " + BoardState.money, this.originX + (this.inset << 1), infoY, 20);
      int listX = this.originX + (this.width - 145 >> 1);
      int listY = this.originY + 26 + 20 + this.inset + (this.height - 26 - 20 - 20 - this.inset * 3 - MainCanvas.rowHeight * 6 >> 1);
      int row = 5;
      while(row >= 0) {
         if(row == this.slotCursor) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         Utils.drawSplitBox(g, listX, listY + MainCanvas.rowHeight * row, 145, MainCanvas.rowHeight, 16 + (this.inset << 1), 1, this.highlighted);
         if(BoardState.equipSlots[MainCanvas.menuList.items[row].itemId] > -1) {
            Utils.drawItemIcon(g, BoardState.tiles[BoardState.equipSlots[MainCanvas.menuList.items[row].itemId]], listX + this.inset, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1));
            g.setColor(0);
         } else {
            g.setColor(0);
            g.setClip(listX + this.inset, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
            g.fillRect(listX + this.inset, listY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1), 16, 16);
         }

         if(BoardState.equipSlots[MainCanvas.menuList.items[row].itemId] > -1) {
            TextList.drawText(g, MainCanvas.menuList.items[row].textIds[0], listX + this.inset * 3 + 16, listY + MainCanvas.rowHeight * row + MainCanvas.textOffsetY, this.labelWidths[0], MainCanvas.rowHeight, 20, this.highlighted);
         } else {
            TextList.drawText(g, MainCanvas.menuList.items[row].textIds[0], listX + this.inset * 3 + 16, listY + MainCanvas.rowHeight * row + MainCanvas.textOffsetY, this.labelWidths[0], MainCanvas.rowHeight, 17, this.highlighted);
         }

         g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         --row;
      }

      MainCanvas.drawSoftKeys(g, (byte)6);
      MainCanvas.drawSoftKeys(g, (byte)2);
   }

   // 处理槽位选择界面的按键:移动光标、放入物品或返回
   private void onKeyPick(int key) {
      if(Engine.tutorialMode && key != 5) {
         Engine.showMessage(DialogueText.messages[25]);
         return;
      }

      switch(key) {
      case 2:
         if(this.slotCursor > 2) {
            --this.slotCursor;
         }

         return;
      case 5: {
         // 先从原槽位中移除该物品,再放入当前槽位
         for(int i = BoardState.equipSlots.length - 1; i >= 0; --i) {
            if(BoardState.equipSlots[i] == this.itemIndex) {
               BoardState.equipSlots[i] = -1;
               break;
            }
         }

         BoardState.equipSlots[this.slotCursor] = (short)this.itemIndex;
         if(this.slotPickReturnMode == 2) {
            this.nextAction = 2;
         } else if(this.slotPickReturnMode == 16) {
            this.nextAction = 16;
         }

         this.runState();
         return;
      }
      case 8:
         if(this.slotCursor < BoardState.equipSlots.length - 1) {
            ++this.slotCursor;
         }

         return;
      case 11:
         if(this.slotPickReturnMode == 2) {
            this.nextAction = 2;
         } else if(this.slotPickReturnMode == 16) {
            this.nextAction = 16;
         }

         this.runState();
         return;
      default:
         return;
      }
   }

   // 构建系统菜单列表(音量、第二项、退出游戏)和退出确认文字
   public void initSystemMenu() {
      this.state = 0;
      MainCanvas.menuList.configure(this.width - (this.inset << 2), this.height - 26 - 20 - (this.inset << 2), MainCanvas.smallFont, this.width - (this.inset << 1), MainCanvas.rowHeight << 1, this.inset, 2);
      this.labels = new String[2];
      this.labelWidths = new int[2];
      this.labelWidths[0] = this.width - this.inset * 6 - MainCanvas.rowHeight;
      this.labelWidths[1] = this.labelWidths[0];
      this.labels[0] = DialogueText.menuLabels[0];
      this.labels[1] = "\u5f53\u524d\u97f3\u91cf: " + MainCanvas.volumeLevel;
      MainCanvas.menuList.addItem(0, this.labels, this.labelWidths);
      this.labels[0] = DialogueText.menuLabels[26];
      this.labels[1] = DialogueText.menuLabels[27];
      MainCanvas.menuList.addItem(0, this.labels, this.labelWidths);
      this.labels[0] = DialogueText.menuLabels[1];
      this.labels[1] = "\u9000\u51fa\u6e38\u620f";
      MainCanvas.menuList.addItem(0, this.labels, this.labelWidths);
      if(this.savedSelected != -1) {
         MainCanvas.menuList.selected = this.savedSelected;
         this.savedSelected = -1;
      }

      MainCanvas.textBox.releaseBuffers();
      MainCanvas.textBox.setSize(114 - (this.inset << 1), MainCanvas.rowHeight << 1);
      MainCanvas.resetScroll();
      MainCanvas.textBox.setDefaultColor(0);
      MainCanvas.textBox.setText("\u9000\u51fa\u6e38\u620f\uff1f");
   }

   // 绘制系统菜单,以及音量调节框和退出确认框
   private void paintSystemMenu(Graphics g) {
      this.updateSlide(g);
      g.setFont(MainCanvas.smallFont);
      Utils.drawTitledPanel(g, this.originX + this.offset, this.originY, this.width, this.height);
      g.setColor(16514043);
      g.drawString(DialogueText.pauseMenuNames[4], this.originX + this.offset + (this.width >> 1), this.originY + (26 - MainCanvas.fontHeight >> 1), 17);
      int rowTop = this.originY + 26;
      g.drawString(MainCanvas.menuList.selected + 1 + "/" + MainCanvas.menuList.count, this.originX + this.offset + this.width - (this.inset << 1), rowTop + (20 - MainCanvas.fontHeight >> 1), 24);
      int listY = rowTop + (20 + this.inset);
      this.visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);
      int row = this.visibleCount - 1;
      while(row >= 0) {
         int index = row + MainCanvas.menuList.scrollOffset;
         if(index == MainCanvas.menuList.selected) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         this.drawTab(g, this.originX + this.offset + (this.inset << 1), listY + row * ((MainCanvas.rowHeight << 1) + this.inset), this.highlighted);
         g.setColor(16777215);
         TextList.drawText(g, MainCanvas.menuList.items[index].textIds[0], this.originX + this.offset + this.inset * 3 + MainCanvas.rowHeight, listY + row * ((MainCanvas.rowHeight << 1) + this.inset) + MainCanvas.textOffsetY, this.labelWidths[0], MainCanvas.rowHeight, 20, this.highlighted);
         g.setColor(0);
         TextList.drawText(g, MainCanvas.menuList.items[index].textIds[1], this.originX + this.offset + this.inset * 3 + MainCanvas.rowHeight, listY + row * ((MainCanvas.rowHeight << 1) + this.inset) + MainCanvas.rowHeight + MainCanvas.textOffsetY, this.labelWidths[1], MainCanvas.rowHeight, 20, this.highlighted);
         --row;
      }

      if(this.state == 1) {
         this.panelWidth = 114;
         this.panelHeight = 20 + (MainCanvas.rowHeight << 1);
         this.panelX = 240 - this.panelWidth >> 1;
         this.panelY = 320 - this.panelHeight >> 1;
         g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
         g.setColor(16777215);
         g.drawString(DialogueText.mainMessages[DialogueText.mainMenuLabelIds[2]], this.panelX + this.inset, this.panelY + MainCanvas.textOffsetY, 20);
         g.setColor(3098456);
         // 11 格音量条,已达到的音量格填充
         int barWidth = (this.panelWidth - 32) / 11;
         int bar = 10;
         while(bar >= 0) {
            if(bar < MainCanvas.volumeLevel) {
               g.fillRect(this.panelX + 16 + barWidth * bar + 1, this.panelY + 20 + ((MainCanvas.rowHeight << 1) - 16 >> 1), barWidth - 2, 16);
            } else {
               g.drawRect(this.panelX + 16 + barWidth * bar + 1, this.panelY + 20 + ((MainCanvas.rowHeight << 1) - 16 >> 1), barWidth - 2, 16);
            }

            --bar;
         }
      } else if(this.state == 2) {
         this.panelWidth = 114;
         this.panelHeight = 20 + (MainCanvas.rowHeight << 1);
         this.panelX = 240 - this.panelWidth >> 1;
         this.panelY = 320 - this.panelHeight >> 1;
         g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         Utils.drawTabBackground(g, this.panelX, this.panelY, this.panelHeight);
         g.setColor(0);
         MainCanvas.textBox.draw(g, this.panelX, this.panelY + 20, 3, 0, true);
      }

      if(this.state == 2) {
         MainCanvas.drawSoftKeys(g, (byte)1);
      } else {
         MainCanvas.drawSoftKeys(g, (byte)6);
      }

      MainCanvas.drawSoftKeys(g, (byte)2);
   }

   // 响应系统菜单按键操作;面板滑动期间忽略按键
   private void handleSystemMenuKey(int key) {
      if(this.offset != 0) {
         return;
      }

      switch(key) {
      case 2:
         if(this.state == 0) {
            MainCanvas.menuList.moveSelection(key);
         }

         return;
      case 4:
         if(this.state == 1 && MainCanvas.volumeLevel > 0) {
            --MainCanvas.volumeLevel;
            MainCanvas.musicPlayer.setVolume(MainCanvas.volumeLevel);
         }

         return;
      case 5:
         if(this.state == 0) {
            this.savedSelected = MainCanvas.menuList.selected;
            switch(MainCanvas.menuList.selected) {
            case 0:
               this.state = 1;
               return;
            case 1:
               this.game.canvas.saveLoadMode = 1;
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
            MainCanvas.musicPlayer.setVolume(MainCanvas.volumeLevel);
            MainCanvas.settingBytes[0] = MainCanvas.volumeLevel;
            MainCanvas.recordStore.write(1, MainCanvas.settingBytes);
            this.initSystemMenu();
            return;
         }

         if(this.state == 2) {
            this.game.pendingMode = 44;
         }

         return;
      case 6:
         if(this.state == 1 && MainCanvas.volumeLevel < 11) {
            ++MainCanvas.volumeLevel;
            MainCanvas.musicPlayer.setVolume(MainCanvas.volumeLevel);
         }

         return;
      case 8:
         if(this.state == 0) {
            MainCanvas.menuList.moveSelection(key);
         }

         return;
      case 10:
         if(this.state == 2) {
            this.handleSystemMenuKey(5);
         }

         return;
      case 11:
         if(this.state == 0) {
            this.slidePhase = 2;
            return;
         }

         if(this.state == 1) {
            this.handleSystemMenuKey(5);
            return;
         }

         this.initSystemMenu();
         return;
      default:
         return;
      }
   }

   // 初始化指南标题列表和说明文字框
   private void initGuide() {
      MainCanvas.menuList.configure(this.width - (this.inset << 2), this.height - 26 - 20 - MainCanvas.rowHeight - (this.inset << 2), MainCanvas.smallFont, this.width - (this.inset << 2), MainCanvas.rowHeight, 0, 1);
      String[] strArr = new String[1];
      this.labelWidths = new int[1];
      this.labelWidths[0] = this.width - (this.inset << 2);
      for(int index = 0; index < DialogueText.guideTitles.length; index++) {
         strArr[0] = DialogueText.guideTitles[index];
         MainCanvas.menuList.addItem(index, strArr, this.labelWidths);
      }
      MainCanvas.textBox.releaseBuffers();
      MainCanvas.textBox.setFont(MainCanvas.smallFont);
      MainCanvas.resetScroll();
      MainCanvas.textBox.setSize(168 - (this.inset << 1), this.height - 26 - 20 - (this.inset << 2));
      this.game.canvas.pageIndex = 0;
      this.state = 0;
   }

   private void paintGuide(Graphics graphics) {
      this.updateSlide(graphics);
      Utils.drawTitledPanel(graphics, this.originX + this.offset, this.originY, this.width, this.height);
      graphics.setFont(MainCanvas.smallFont);
      if(this.state == 0) {
         graphics.setColor(16514043);
         graphics.drawString(DialogueText.pauseMenuNames[5], this.originX + this.offset + (this.width >> 1), this.originY + (26 - MainCanvas.fontHeight >> 1), 17);
         int rowY = this.originY + 26;
         if(MainCanvas.menuList.count > 0) {
            graphics.drawString(MainCanvas.menuList.selected + 1 + "/" + MainCanvas.menuList.count, this.originX + this.offset + this.width - (this.inset << 1), rowY + (20 - MainCanvas.fontHeight >> 1), 24);
         }

         rowY += 20 + this.inset;
         this.drawLabeledRow(graphics, rowY, DialogueText.menuLabels[2], null);
         if(MainCanvas.menuList.scrollOffset > 0) {
            Utils.drawTriangleArrow(graphics, this.originX + this.offset + this.width - this.inset * 3 - MainCanvas.halfRowHeight, rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 16776960, 0);
         } else {
            Utils.drawTriangleArrow(graphics, this.originX + this.offset + this.width - this.inset * 3 - MainCanvas.halfRowHeight, rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
         }

         if(MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
            Utils.drawTriangleArrow(graphics, this.originX + this.offset + this.width - (this.inset << 2) - (MainCanvas.halfRowHeight << 1), rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
         } else {
            Utils.drawTriangleArrow(graphics, this.originX + this.offset + this.width - (this.inset << 2) - (MainCanvas.halfRowHeight << 1), rowY + (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
         }

         rowY += MainCanvas.rowHeight;
         graphics.setColor(13881784);

         for(int row = MainCanvas.menuList.itemsPerPage - 1; row > 0; --row) {
            graphics.fillRect(this.originX + this.offset + (this.inset << 1), rowY + MainCanvas.rowHeight * row, this.width - (this.inset << 2), 1);
         }

         graphics.setColor(4796180);
         graphics.drawRect(this.originX + this.offset + (this.inset << 1), rowY, this.width - (this.inset << 2) - 1, MainCanvas.menuList.itemsPerPage * MainCanvas.rowHeight - 1);
         this.visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);

         for(int row = this.visibleCount - 1; row >= 0; --row) {
            int index = row + MainCanvas.menuList.scrollOffset;
            if(index == MainCanvas.menuList.selected) {
               this.highlighted = true;
               graphics.setColor(8308732);
               graphics.fillRect(this.originX + this.offset + 16 + (this.inset << 2) + 1, rowY + MainCanvas.rowHeight * row + 1, this.width - this.inset * 6 - 16 - 2, MainCanvas.rowHeight - 2);
            } else {
               this.highlighted = false;
            }

            int iconX = this.originX + this.offset + this.inset * 3;
            int iconY = rowY + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1);
            graphics.setColor(8543288);
            graphics.drawRect(iconX, iconY, 16, 16);
            graphics.drawRect(iconX + 2, iconY + 2, 12, 12);
            graphics.drawRect(iconX + 4, iconY + 4, 8, 8);
            graphics.drawRect(iconX + 5, iconY + 5, 6, 6);
            graphics.setColor(0);
            TextList.drawText(graphics, MainCanvas.menuList.items[index].textIds[0], this.originX + this.offset + 16 + this.inset * 5, rowY + MainCanvas.rowHeight * row + MainCanvas.textOffsetY, this.width - this.inset * 8 - 16, MainCanvas.rowHeight, 20, this.highlighted);
            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         }
      } else if(this.state == 1) {
         graphics.setColor(16514043);
         graphics.drawString(DialogueText.guideTitles[MainCanvas.menuList.selected], this.originX + (this.width >> 1), this.originY + (26 - MainCanvas.fontHeight >> 1), 17);
         this.panelY = this.originY + 26 + 20;
         if(MainCanvas.textBox.getTextHeight() > MainCanvas.textBox.height) {
            if(MainCanvas.scrollOffset > 0) {
               Utils.drawTriangleArrow(graphics, this.originX + (this.width >> 1) - MainCanvas.halfRowHeight, this.originY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 16776960, 0);
            } else {
               Utils.drawTriangleArrow(graphics, this.originX + (this.width >> 1) - MainCanvas.halfRowHeight, this.originY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
            }

            if(MainCanvas.scrollOffset + MainCanvas.textBox.height < MainCanvas.textBox.getTextHeight()) {
               Utils.drawTriangleArrow(graphics, this.originX + (this.width >> 1), this.originY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
            } else {
               Utils.drawTriangleArrow(graphics, this.originX + (this.width >> 1), this.originY + 26 + (20 - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
            }
         }

         MainCanvas.updateScroll();
         graphics.setClip(this.originX + this.inset, this.panelY + this.inset, this.width - (this.inset << 1), this.height - 26 - 20 - (this.inset << 2));
         MainCanvas.textBox.draw(graphics, this.originX + this.inset, this.panelY + this.inset - MainCanvas.scrollOffset);
      }

      if(this.state == 0) {
         MainCanvas.drawSoftKeys(graphics, (byte)5);
      } else {
         MainCanvas.drawSoftKeys(graphics, (byte)6);
      }

      MainCanvas.drawSoftKeys(graphics, (byte)2);
   }

   private void handleGuideKey(int key) {
      if(this.offset != 0) {
         ;
      } else {
         switch(key) {
         case 2:
            if(this.state == 0) {
               MainCanvas.menuList.moveSelection(key);
            } else {
               MainCanvas.nudgeScroll(true);
            }
            break;
         case 5:
         case 10:
            if(this.state == 0) {
               if(MainCanvas.menuList.selected == 0) {
                  MainCanvas.textBox.setText(GameRules.currentObjective() + DialogueText.helpTexts[MainCanvas.menuList.selected]);
               } else {
                  MainCanvas.textBox.setText(DialogueText.helpTexts[MainCanvas.menuList.selected]);
               }

               MainCanvas.resetScroll();
               this.state = 1;
            }
            break;
         case 8:
            if(this.state == 0) {
               MainCanvas.menuList.moveSelection(key);
            } else {
               MainCanvas.nudgeScroll(false);
            }
            break;
         case 11:
            if(this.state == 0) {
               this.slidePhase = 2;
            } else {
               this.state = 0;
            }
         }

      }
   }

   private void initRoutineSlots() {
      MainCanvas.menuList.configure(this.width - (this.inset << 2), this.height - 26 - 20 - MainCanvas.rowHeight - (this.inset << 2), MainCanvas.smallFont, this.width - (this.inset << 2), MainCanvas.rowHeight, 0, 1);
      MainCanvas.menuList.selected = 0;
      MainCanvas.textBox.releaseBuffers();
      MainCanvas.textBox.setFont(MainCanvas.smallFont);
      MainCanvas.textBox.setDefaultColor(0);
      MainCanvas.textBox.setSize(114 - (this.inset << 1), this.height - 52 - 20 - 20 - MainCanvas.rowHeight - (this.inset << 1));
      this.game.canvas.pageIndex = 0;
      this.labelWidths = new int[1];
      this.labels = new String[1];
      this.labelWidths[0] = this.width - (this.inset << 3) - 16;
      this.visibleIndices = null;
      if(BoardState.tiles != null) {
         for(int slot = 0; slot < BoardState.routineMoves[this.routineIndex].length; ++slot) {
            if(BoardState.routineMoves[this.routineIndex][slot] != -1) {
               for(int tile = 0; tile < BoardState.tiles.length; ++tile) {
                  if(BoardState.tiles[tile].kind == 9 && BoardState.routineMoves[this.routineIndex][slot] == (byte)GameRules.mirrorIndex(BoardState.tiles[tile].id)) {
                     this.visibleIndices = Utils.appendInt(this.visibleIndices, tile);
                     break;
                  }
               }
            }
         }
      }

      if(this.visibleIndices != null) {
         for(int row = 0; row < this.visibleIndices.length; ++row) {
            this.labels[0] = GameRules.itemName(BoardState.tiles[this.visibleIndices[row]]);
            MainCanvas.menuList.addItem(row, this.labels, this.labelWidths);
         }
      }

      for(int slot = 0; slot < BoardState.routineMoves[this.routineIndex].length; ++slot) {
         if(BoardState.routineMoves[this.routineIndex][slot] == -1) {
            this.labels[0] = DialogueText.menuLabels[34];
            MainCanvas.menuList.addItem(slot, this.labels, this.labelWidths);
         }
      }

      this.state = 0;
   }

   private void paintRoutineSlots(Graphics graphics) {
      int dimmed = 1;
      Utils.drawTitledPanel(graphics, this.originX, this.originY, this.width, this.height);
      graphics.setFont(MainCanvas.smallFont);
      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      graphics.setColor(16514043);
      graphics.drawString(DialogueText.skillSlotNames[17] + (this.routineIndex + 1), this.originX + (this.width >> 1), this.originY + (26 - MainCanvas.fontHeight >> 1), 17);
      graphics.setColor(16777215);
      int counterY = this.originY + 26 + (20 - MainCanvas.fontHeight >> 1);
      if(MainCanvas.menuList.count > 0) {
         graphics.drawString(MainCanvas.menuList.selected + 1 + "/" + MainCanvas.menuList.count, this.originX + this.width - (this.inset << 1), counterY, 24);
      }

      int listTop = this.originY + 26 + MainCanvas.rowHeight + this.inset;
      this.visibleCount = Math.min(MainCanvas.menuList.count, MainCanvas.menuList.itemsPerPage);

      for(int row = this.visibleCount - 1; row >= 0; --row) {
         int index = row + MainCanvas.menuList.scrollOffset;
         if(index == MainCanvas.menuList.selected) {
            this.highlighted = true;
         } else {
            this.highlighted = false;
         }

         if(row > 0) {
            if(BoardState.routineMoves[this.routineIndex][row - 1] != -1) {
               dimmed = 0;
            }
         } else if(row == 0 && dimmed != 0) {
            dimmed = 0;
         }

         Utils.drawSplitBox(graphics, this.originX + (this.inset << 1), listTop + MainCanvas.rowHeight * row, this.width - (this.inset << 2), MainCanvas.rowHeight, 16 + (this.inset << 1), dimmed != 0?0:1, this.highlighted);
         if(BoardState.routineMoves[this.routineIndex][index] != -1) {
            Utils.drawItemIcon(graphics, BoardState.tiles[this.visibleIndices[MainCanvas.menuList.items[index].itemId]], this.originX + this.inset * 3, listTop + MainCanvas.rowHeight * row + (MainCanvas.rowHeight - 16 >> 1));
         }

         graphics.setColor(0);
         int rowY = listTop + MainCanvas.rowHeight * row;
         graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
         TextList.drawText(graphics, MainCanvas.menuList.items[index].textIds[0], this.originX + this.inset * 5 + 16, rowY + MainCanvas.textOffsetY, this.labelWidths[0], MainCanvas.rowHeight, 20, this.highlighted);
      }

      graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
      if(MainCanvas.menuList.scrollOffset > 0) {
         Utils.drawTriangleArrow(graphics, this.originX, listTop + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 16776960, 0);
      }

      if(MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
         Utils.drawTriangleArrow(graphics, this.originX + this.width - MainCanvas.halfRowHeight, listTop + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 16776960, 0);
      }

      if(this.state == 1) {
         this.drawDetailPopup(graphics);
      } else if(this.state == 4) {
         this.panelWidth = 114;
         this.panelHeight = this.height - 52 - 20;
         this.panelX = this.originX + (this.width - this.panelWidth >> 1);
         this.panelY = this.originY + (this.height - this.panelHeight >> 1);
         Utils.drawTabBackground(graphics, this.panelX, this.panelY, this.panelHeight);
         MainCanvas.updateScroll();
         graphics.setClip(this.panelX + this.inset, this.panelY + 20 + this.inset, this.panelWidth, this.panelHeight - 20 - (this.inset << 1));
         MainCanvas.textBox.draw(graphics, this.panelX + this.inset, this.panelY + 20 + this.inset - MainCanvas.scrollOffset);
      } else if(this.state >= 11) {
         this.panelWidth = 114;
         this.panelHeight = 20 + MainCanvas.rowHeight * this.labels.length;
         this.panelX = this.originX + (this.width - this.panelWidth >> 1);
         this.panelY = this.originY + (this.height - this.panelHeight >> 1);
         Utils.drawTabBackground(graphics, this.panelX, this.panelY, this.panelHeight);

         for(int option = 0; option < this.labels.length; ++option) {
            if(option == MainCanvas.listCursor) {
               graphics.setColor(8308732);
               graphics.fillRect(this.panelX + 1, this.panelY + 20 + MainCanvas.rowHeight * option + 1, this.panelWidth - 3, MainCanvas.rowHeight - 2);
            }

            graphics.setColor(0);
            graphics.drawString(this.labels[option], this.originX + (this.width >> 1), this.panelY + 20 + MainCanvas.textOffsetY + MainCanvas.rowHeight * option, 17);
         }
      }

      MainCanvas.drawSoftKeys(graphics, (byte)1);
      MainCanvas.drawSoftKeys(graphics, (byte)2);
   }

   private void handleRoutineSlotKey(int key) {
      switch(key) {
      case 2:
         if(this.state == 0) {
            MainCanvas.menuList.moveSelection(2);
         } else if(this.state == 1) {
            MainCanvas.nudgeScroll(true);
         }

         if(this.state >= 11 && MainCanvas.listCursor > 0) {
            MainCanvas.listCursor--;
         }
         break;
      case 5:
      case 10:
         if(this.state == 4) {
            this.state = 0;
            break;
         }

         if(this.state == 0) {
            if(BoardState.routineMoves[this.routineIndex][MainCanvas.menuList.selected] != -1) {
               this.itemIndex = this.visibleIndices[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId];
               this.pendingItem = BoardState.tiles[this.itemIndex];
               this.labels = new String[2];
               this.labels[0] = DialogueText.itemActionNames[4];
               this.labels[1] = DialogueText.itemActionNames[8];
               this.state = 11;
            } else {
               this.labels = new String[1];
               this.labels[0] = DialogueText.itemActionNames[1];
               this.state = 12;
            }

            MainCanvas.listCursor = 0;
            break;
         }

         if(this.state == 11) {
            this.savedState = this.state;
            switch(MainCanvas.listCursor) {
            case 0:
               if(this.pendingItem != null) {
                  MainCanvas.textBox.setText(GameRules.describeFull(this.pendingItem));
                  MainCanvas.resetScroll();
               }

               this.state = 1;
               return;
            case 1:
               {
                  int allowed = 1;
                  // An empty slot cannot be changed while the slot before it holds a blocking entry
                  if(MainCanvas.menuList.selected > 0 && BoardState.routineMoves[this.routineIndex][MainCanvas.menuList.selected] == -1 && GameRules.contains(BoardState.routineMoves[this.routineIndex][MainCanvas.menuList.selected - 1], GameData.slotBlockers)) {
                     allowed = 0;
                  }

                  if(allowed != 0) {
                     this.routineMove = (byte)MainCanvas.menuList.selected;
                     this.pickingRoutineMove = true;
                     this.nextAction = 16;
                     this.runState();
                     return;
                  }

                  MainCanvas.resetScroll();
                  MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
                  this.state = 4;
                  return;
               }
            default:
               return;
            }
         }

         if(this.state == 12) {
            this.savedState = this.state;
            switch(MainCanvas.listCursor) {
            case 0:
               {
                  int allowed = 1;
                  if(MainCanvas.menuList.selected > 0 && BoardState.routineMoves[this.routineIndex][MainCanvas.menuList.selected] == -1 && GameRules.contains(BoardState.routineMoves[this.routineIndex][MainCanvas.menuList.selected - 1], GameData.slotBlockers)) {
                     allowed = 0;
                  }

                  if(allowed != 0) {
                     this.routineMove = (byte)MainCanvas.menuList.selected;
                     this.pickingRoutineMove = true;
                     this.nextAction = 16;
                     this.runState();
                     break;
                  }

                  MainCanvas.resetScroll();
                  MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
                  this.state = 4;
                  break;
               }
            default:
               break;
            }
         }
         break;
      case 8:
         if(this.state == 0) {
            if(BoardState.routineMoves[this.routineIndex][MainCanvas.menuList.selected] != -1) {
               MainCanvas.menuList.moveSelection(8);
            }
         } else if(this.state == 1) {
            MainCanvas.nudgeScroll(false);
         }

         if(this.state >= 11 && MainCanvas.listCursor < this.labels.length - 1) {
            MainCanvas.listCursor++;
         }
         break;
      case 11:
         if(this.state == 0) {
            this.pickingRoutineMove = false;
            this.nextAction = 16;
            this.runState();
         } else if(this.state == 1) {
            this.state = this.savedState;
         } else if(this.state == 4) {
            this.state = 0;
         } else if(this.state >= 11) {
            this.state = 0;
         }
         break;
      default:
         break;
      }

   }

   private void initSkillList() {
      MainCanvas.menuList.configure(this.width - (this.inset << 2), this.height - 26 - MainCanvas.rowHeight - (this.inset << 2), MainCanvas.smallFont, this.width - (this.inset << 2), MainCanvas.rowHeight, 0, 1);
      MainCanvas.menuList.selected = 0;
      MainCanvas.textBox.releaseBuffers();
      MainCanvas.textBox.setFont(MainCanvas.smallFont);
      MainCanvas.textBox.setDefaultColor(0);
      MainCanvas.textBox.setSize(114 - (this.inset << 1), this.height - 52 - 20 - 20 - MainCanvas.rowHeight - (this.inset << 1));
      this.game.canvas.pageIndex = 0;
      this.labelWidths = new int[1];
      this.labels = new String[1];
      this.labelWidths[0] = this.width - (this.inset << 3) - 16;
      this.removeRow = -1;
      this.skillCount = 0;
      this.skillCodes = new byte[20];

      for(int i = 0; i < BoardState.gemSkillCodes.length; ++i) {
         if(!this.pickingRoutineMove && BoardState.gemSkillCodes[i] < -1 || this.pickingRoutineMove && BoardState.gemSkillCodes[i] < -1 && !GameRules.contains(BoardState.gemSkillCodes[i], GameData.restrictedIds)) {
            this.skillCodes[this.skillCount] = BoardState.gemSkillCodes[i];
            ++this.skillCount;
         }
      }

      // Sort candidates in descending order
      for(int i = 0; i < this.skillCount; ++i) {
         for(int other = i + 1; other < this.skillCount; ++other) {
            if(this.skillCodes[i] < this.skillCodes[other]) {
               byte swap = this.skillCodes[i];
               this.skillCodes[i] = this.skillCodes[other];
               this.skillCodes[other] = swap;
            }
         }
      }

      this.visibleIndices = null;
      if(BoardState.tiles != null) {
         this.marks = new boolean[BoardState.tiles.length];

         for(int tile = 0; tile < BoardState.tiles.length; ++tile) {
            this.marks[tile] = false;
            if(BoardState.tiles[tile].kind == 9) {
               for(int candidate = this.skillCount - 1; candidate >= 0; --candidate) {
                  if(this.skillCodes[candidate] == (byte)GameRules.mirrorIndex(BoardState.tiles[tile].id)) {
                     for(int bound = 0; bound < 6; ++bound) {
                        if(BoardState.equipSlots[bound] == tile) {
                           this.marks[tile] = true;
                           break;
                        }
                     }

                     this.visibleIndices = Utils.appendInt(this.visibleIndices, tile);
                     break;
                  }
               }
            }
         }

         for(int tile = 0; tile < BoardState.tiles.length; ++tile) {
            if(!this.pickingRoutineMove && BoardState.tiles[tile].id >= 92 && BoardState.tiles[tile].id <= 94 || this.pickingRoutineMove && BoardState.tiles[tile].id == 91) {
               for(int bound = 0; bound < 6; ++bound) {
                  if(BoardState.equipSlots[bound] == tile) {
                     this.marks[tile] = true;
                     break;
                  }
               }

               this.visibleIndices = Utils.appendInt(this.visibleIndices, tile);
            }
         }
      }

      if(this.visibleIndices != null) {
         for(int row = 0; row < this.visibleIndices.length; ++row) {
            this.labels[0] = GameRules.itemName(BoardState.tiles[this.visibleIndices[row]]);
            MainCanvas.menuList.addItem(row, this.labels, this.labelWidths);
         }
      }

      if(this.pickingRoutineMove) {
         if(this.routineMove == 4) {
            this.labels[0] = DialogueText.skillSlotNames[18];
            MainCanvas.menuList.addItem(this.skillCount + 1, this.labels, this.labelWidths);
            this.removeRow = (byte)(this.skillCount + 1);
         } else if(BoardState.routineMoves[this.routineIndex][this.routineMove + 1] == -1 && BoardState.routineMoves[this.routineIndex][this.routineMove] != -1) {
            this.labels[0] = DialogueText.skillSlotNames[18];
            MainCanvas.menuList.addItem(this.skillCount + 1, this.labels, this.labelWidths);
            this.removeRow = (byte)(this.skillCount + 1);
         }
      }

      this.state = 0;
      if(this.mode == 10) {
         MainCanvas.menuList.selected = this.savedSelected;
         MainCanvas.menuList.scrollOffset = this.savedOffset;
      }

   }


    private void paintSkillList(Graphics graphics) {
        this.updateSlide(graphics);
        Utils.drawTitledPanel(graphics, this.originX + this.offset, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(this.pickingRoutineMove ? DialogueText.skillSlotNames[19]
                : DialogueText.pauseMenuNames[6], this.originX + this.offset + (width >> 1), this.originY
                + (26 - MainCanvas.fontHeight >> 1), 17);
        graphics.setColor(0xFFFFFF);
        int tabTop = this.originY + 26 + (20 - MainCanvas.fontHeight >> 1);

        if (MainCanvas.menuList.count > 0) {
            graphics.drawString((MainCanvas.menuList.selected + 1) + "/"
                    + MainCanvas.menuList.count, this.originX + this.offset + width
                    - (inset << 1), tabTop, 24);
        }

        int firstRowY = this.originY + 26 + MainCanvas.rowHeight + inset;
        this.visibleCount = Math.min(MainCanvas.menuList.count,
                MainCanvas.menuList.itemsPerPage);

        for (int row = this.visibleCount - 1; row >= 0; row--) {
            int itemIdx = row + MainCanvas.menuList.scrollOffset;

            if (itemIdx == MainCanvas.menuList.selected) {
                this.highlighted = true;
            } else {
                this.highlighted = false;
            }

            Utils.drawSplitBox(graphics, this.originX + this.offset + (inset << 1), firstRowY
                    + MainCanvas.rowHeight * row,
                    width - (inset << 2), MainCanvas.rowHeight, 16 + (inset << 1), 1,
                    this.highlighted);

            if (itemIdx != this.removeRow || this.removeRow == -1) {
                Utils.drawItemIcon(graphics, BoardState.tiles[this.visibleIndices[MainCanvas.menuList.items[itemIdx].itemId]],
                        this.originX + this.offset + (inset * 3), firstRowY
                                + MainCanvas.rowHeight * row
                                + (MainCanvas.rowHeight - 16 >> 1));
            }

            if (MainCanvas.menuList.items[itemIdx].itemId <= this.visibleIndices.length - 1) {
                if (this.marks[this.visibleIndices[MainCanvas.menuList.items[itemIdx].itemId]]) {
                    this.drawMark(graphics, this.originX + this.offset + (inset * 3) + 16
                            - 5, firstRowY
                            + MainCanvas.rowHeight * row
                            + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
                } else {
                    graphics.setColor(0x000000);
                }
            }

            int rowY = firstRowY + MainCanvas.rowHeight * row;

            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            TextList.drawText(graphics,
                    MainCanvas.menuList.items[itemIdx].textIds[0],
                    this.originX + this.offset + (inset * 5) + 16, rowY
                            + MainCanvas.textOffsetY, labelWidths[0],
                    MainCanvas.rowHeight, 20, this.highlighted);
        }

        graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);

        if (this.visibleCount == 0) {
            graphics.setColor(0x000000);
            graphics.drawString(DialogueText.menuLabels[34], 120, 160, 17);
        }

        if (MainCanvas.menuList.scrollOffset > 0) {
            Utils.drawTriangleArrow(graphics, this.originX + this.offset, firstRowY
                            + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1),
                    MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
        }

        if (MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
            Utils.drawTriangleArrow(graphics, this.originX + this.offset + width
                            - MainCanvas.halfRowHeight, firstRowY
                            + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1),
                    MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
        }

        if (state == 1) {
            this.drawDetailPopup(graphics);
        } else if (state == 4) {
            this.panelWidth = 114;
            this.panelHeight = height - 52 - 20;
            this.panelX = this.originX
                    + (width - this.panelWidth >> 1);
            this.panelY = this.originY
                    + (height - this.panelHeight >> 1);
            Utils.drawTabBackground(graphics, this.panelX,
                    this.panelY, this.panelHeight);
            MainCanvas.updateScroll();
            graphics.setClip(this.panelX + inset, this.panelY
                    + 20 + inset, this.panelWidth, this.panelHeight
                    - 20 - (inset << 1));
            MainCanvas.textBox.draw(graphics, this.panelX
                            + inset,
                    this.panelY + 20 + inset
                            - MainCanvas.scrollOffset);
        } else if (this.state >= 11) {
            this.panelWidth = 114;
            this.panelHeight = 20 + MainCanvas.rowHeight * this.labels.length;
            this.panelX = this.originX + (width - this.panelWidth >> 1);
            this.panelY = this.originY + (height - this.panelHeight >> 1);
            Utils.drawTabBackground(graphics, this.panelX, this.panelY,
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
                        this.panelY + 20 + MainCanvas.textOffsetY
                                + MainCanvas.rowHeight * row, 17);
            }
        }

        MainCanvas.drawSoftKeys(graphics, (byte) 1);
        MainCanvas.drawSoftKeys(graphics, (byte) 2);
    }

    private void handleSkillListKey(int keyAction) {
        if (this.offset != 0) {
            return;
        }

        if (Engine.tutorialMode && keyAction != 5) {
            Engine.showMessage(DialogueText.messages[25]);
            return;
        }

        switch (keyAction) {

            case 2: {
                if (state == 0) {
                    MainCanvas.menuList.moveSelection(2);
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
                    MainCanvas.menuList.selected = Math.max(0,
                            MainCanvas.menuList.selected - MainCanvas.menuList.itemsPerPage);
                    MainCanvas.menuList.scrollOffset = Math.max(0,
                            MainCanvas.menuList.scrollOffset - MainCanvas.menuList.itemsPerPage);
                }
                break;
            }

            case 6: {
                if (state == 0) {
                    MainCanvas.menuList.selected = Math.min(
                            MainCanvas.menuList.count - 1,
                            MainCanvas.menuList.selected
                                    + MainCanvas.menuList.itemsPerPage);
                    MainCanvas.menuList.scrollOffset = Math.min(
                            Math.max(0, MainCanvas.menuList.count
                                    - MainCanvas.menuList.itemsPerPage),
                            MainCanvas.menuList.scrollOffset
                                    + MainCanvas.menuList.itemsPerPage);
                }
                break;
            }

            case 8: {
                if (state == 0) {
                    MainCanvas.menuList.moveSelection(8);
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
                        if (MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId <= this.visibleIndices.length - 1) {
                            this.itemIndex = this.visibleIndices[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId];
                            this.pendingItem = BoardState.tiles[this.itemIndex];
                        }
                        MainCanvas.listCursor = 0;
                        if (!this.pickingRoutineMove) {
                            // the three rows starting at skillCount are group entries with an extra option
                            if (MainCanvas.menuList.selected >= this.skillCount
                                    && MainCanvas.menuList.selected < this.skillCount + 3) {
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
                                if (Engine.tutorialMode) {
                                    if (this.slotPickReturnMode == 16) {
                                        Engine.tutorialMode = false;
                                        Engine.tutorialStep = 0;
                                        this.game.pendingMode = 41;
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
                                this.savedSelected = MainCanvas.menuList.selected;
                                this.savedOffset = MainCanvas.menuList.scrollOffset;
                                slotPickReturnMode = 16;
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
                                if (MainCanvas.menuList.selected >= this.skillCount) {
                                    if (MainCanvas.menuList.selected == this.skillCount) {
                                        BoardState.routineMoves[this.routineIndex][this.routineMove] = -22;
                                    } else {
                                        BoardState.routineMoves[this.routineIndex][this.routineMove] = -1;
                                    }
                                } else {

                                    int filled = 0;
                                    for (int slot = 0;
                                         slot < BoardState.routineMoves[this.routineIndex].length;
                                         ++slot) {
                                        if (BoardState.routineMoves[this.routineIndex][slot] != -1) {
                                            ++filled;
                                        }
                                    }

                                    if ((this.skillCodes[MainCanvas.menuList.selected] == -2
                                            || this.skillCodes[MainCanvas.menuList.selected] == -3)
                                            && (this.routineMove < filled - 1)) {
                                        MainCanvas.resetScroll();
                                        MainCanvas.textBox.setText(DialogueText.menuLabels[25]);
                                        state = 4;
                                        return;
                                    }

                                    BoardState.routineMoves[this.routineIndex][this.routineMove] = this.skillCodes[MainCanvas.menuList.selected];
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
                                if (this.pendingItem.id == 92 && BoardState.routineMoves[0][0] != -1
                                        || this.pendingItem.id == 93 && BoardState.routineMoves[1][0] != -1
                                        || this.pendingItem.id == 94 && BoardState.routineMoves[2][0] != -1) {
                                    this.savedSelected = MainCanvas.menuList.selected;
                                    this.savedOffset = MainCanvas.menuList.scrollOffset;
                                    this.slotPickReturnMode = 16;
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
                                if (MainCanvas.menuList.selected >= this.skillCount) {
                                    this.routineIndex = (byte) (MainCanvas.menuList.selected - this.skillCount);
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
                    if (!this.pickingRoutineMove) {
                        this.savedSelected = 0;
                        this.slidePhase = 2;
                    } else {
                        this.savedSelected = 0;
                        this.pickingRoutineMove = false;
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

    private void initGemInlay() {
        MainCanvas.textBox.releaseBuffers();
        MainCanvas.textBox.setFont(MainCanvas.smallFont);
        MainCanvas.textBox.setDefaultColor(0xFFFFFF);
        MainCanvas.textBox.setSize(width - (inset << 2) - 30,
                (height - (26 + MainCanvas.rowHeight + inset) - MainCanvas.rowHeight >> 1)
                        - 20);
        MainCanvas.resetScroll();
        MainCanvas.textBox.setText(GameRules.describeUnlocks(BoardState.gemSkillCodes));
        this.game.canvas.pageIndex = 0;
        this.quantity = 0;
        this.state = 0;
        this.socketCursor = 0;
        this.cursorOnTopRow = true;

        // map each gem socket's item id to its index in the inventory
        for (int slot = 0; slot < BoardState.socketIds.length; slot++) {
            if (BoardState.socketIds[slot] != -1) {
                for (int item = 0; item < BoardState.tiles.length; item++) {
                    if (BoardState.tiles[item].id == BoardState.socketIds[slot]) {
                        BoardState.socketIndices[slot] = item;
                    }
                }
            }
        }
    }

    public void loadGemList() {
        MainCanvas.menuList.configure(width - (inset << 2), height - 26
                - 20 - MainCanvas.rowHeight - (inset << 2),
                MainCanvas.smallFont, width - (inset << 2), MainCanvas.rowHeight,
                0, 1);
        MainCanvas.menuList.selected = 0;
        this.labelWidths = new int[1];
        this.labels = new String[1];
        this.labelWidths[0] = width - (inset << 3) - 16;
        this.visibleIndices = null;

        if (BoardState.tiles != null) {
            this.marks = new boolean[BoardState.tiles.length];

            for (int idx = 0; idx < BoardState.tiles.length; idx++) {
                if (BoardState.tiles[idx].kind == 10) {
                    for (int tileIdx = 0; tileIdx < BoardState.socketIndices.length; tileIdx++) {
                        if (BoardState.socketIndices[tileIdx] == idx) {
                            this.marks[idx] = true;
                            break;
                        }
                    }
                    this.visibleIndices = Utils.appendInt(
                            this.visibleIndices, idx);
                }
            }
        }

        if (this.visibleIndices != null) {
            for (int idx = 0; idx < this.visibleIndices.length; idx++) {
                this.labels[0] = GameRules
                        .itemName(BoardState.tiles[this.visibleIndices[idx]]);
                MainCanvas.menuList.addItem(idx, this.labels, this.labelWidths);
            }
        }
    }

    private void paintGemInlay(Graphics graphics) {
        this.updateSlide(graphics);
        Utils.drawTitledPanel(graphics, this.originX + this.offset, originY, width, height);
        graphics.setFont(MainCanvas.smallFont);
        graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
        graphics.setColor(0xFBFBFB);
        graphics.drawString(DialogueText.menuLabels[44], originX
                + this.offset + (width >> 1), originY + (26 - MainCanvas.fontHeight >> 1), 17);

        if (this.quantity == 0) {
            int areaTop = originY + 26 + MainCanvas.rowHeight + inset;
            int areaHeight = height - (26 + MainCanvas.rowHeight + inset)
                    - MainCanvas.rowHeight;
            Utils.drawCornerFrame(graphics, this.originX + this.offset + (inset << 1),
                    areaTop,
                    width - (inset << 2),
                    areaHeight >> 1);

            int[][] points = {
                    {this.originX + this.offset + (inset << 1) + 20,
                            areaTop
                                    + ((areaHeight >> 2) - 20 >> 1) + 3},
                    {this.originX + this.offset + (inset << 1)
                            + width - (inset << 2) - 40,
                            areaTop
                                    + ((areaHeight >> 2) - 20 >> 1) + 3},
                    {this.originX + this.offset + (inset << 1) + 20,
                            areaTop + (areaHeight >> 2)
                                    + ((areaHeight >> 2) - 20 >> 1) - 3},
                    {this.originX + this.offset + (inset << 1)
                            + width - (inset << 2) - 40,
                            areaTop + (areaHeight >> 2)
                                    + ((areaHeight >> 2) - 20 >> 1) - 3},
                    {105 + this.offset,
                            areaTop + ((areaHeight >> 1) - 30 >> 1)}};

            for (int row = 0; row < points.length; row++) {
                boolean drawSeparator = true;
                if (row == points.length - 1) {
                    drawSeparator = false;
                }
                Utils.drawSlotBox(graphics,
                        points[row][0],
                        points[row][1], drawSeparator);
            }

            Utils.drawLinks(graphics, BoardState.socketLinks,
                    this.originX, width, this.inset, areaTop, areaHeight,
                    this.offset);
            Utils.drawNestedRect(graphics,
                    this.socketCursor == 4 ? points[this.socketCursor][0] : points[this.socketCursor][0] - 5,
                    this.socketCursor == 4 ? points[this.socketCursor][1] : points[this.socketCursor][1] - 5,
                    29, 29);

            for (int row = 0; row < BoardState.socketIndices.length; row++) {
                if (BoardState.socketIndices[row] != -1) {
                    if (row < 4) {
                        Utils.drawItemIcon(graphics,
                                BoardState.tiles[BoardState.socketIndices[row]],
                                points[row][0] + 2, points[row][1] + 2);
                    } else {
                        Utils.drawGemIcon(graphics,
                                BoardState.tiles[BoardState.socketIndices[row]],
                                points[row][0] + 4, points[row][1] + 4);
                    }
                }
            }

            int midY = areaTop + (areaHeight >> 1);
            Utils.drawCornerBox(graphics, this.originX + this.offset + (inset << 1),
                    midY, width - (inset << 2), areaHeight >> 1);

            if (MainCanvas.textBox.getTextHeight() > MainCanvas.textBox.height) {
                MainCanvas.advanceScroll();
                graphics.setClip(this.originX + this.offset + (inset << 1) + 15,
                        midY + 10, width - (inset << 2) - 30, (areaHeight >> 1) - 20);
                MainCanvas.textBox.draw(graphics, this.originX
                                + this.offset + (inset << 1) + 15,
                        midY + (areaHeight >> 1) - 20 + 10
                                - MainCanvas.scrollOffset);
            } else {
                graphics.setClip(this.originX + this.offset + (inset << 1) + 15,
                        midY + 10, width - (inset << 2) - 30, (areaHeight >> 1) - 20);
                MainCanvas.textBox.draw(graphics, this.originX
                        + this.offset + (inset << 1) + 15, midY + 10);
            }
        }

        if (this.quantity == 1) {
            int listTop = this.originY + 26 + MainCanvas.rowHeight + inset;

            this.visibleCount = Math.min(MainCanvas.menuList.count,
                    MainCanvas.menuList.itemsPerPage);

            for (int row = this.visibleCount - 1; row >= 0; row--) {
                int itemIdx = row + MainCanvas.menuList.scrollOffset;

                if (itemIdx == MainCanvas.menuList.selected) {
                    this.highlighted = true;
                } else {
                    this.highlighted = false;
                }

                Utils.drawSplitBox(graphics, this.originX + this.offset + (inset << 1),
                        listTop + MainCanvas.rowHeight * row, width
                                - (inset << 2), MainCanvas.rowHeight, 16
                                + (inset << 1), 1, this.highlighted);
                Utils.drawItemIcon(graphics, BoardState.tiles[this.visibleIndices[MainCanvas.menuList.items[itemIdx].itemId]],
                        this.originX + this.offset + (inset * 3), listTop
                                + MainCanvas.rowHeight * row
                                + (MainCanvas.rowHeight - 16 >> 1));

                if (this.marks[this.visibleIndices[MainCanvas.menuList.items[itemIdx].itemId]]) {
                    this.drawMark(graphics, this.originX + this.offset + (inset * 3) + 16
                            - 5, listTop
                            + MainCanvas.rowHeight * row
                            + (MainCanvas.rowHeight - 16 >> 1) + 16 - 7);
                } else {
                    graphics.setColor(0x000000);
                }

                int rowY = listTop + MainCanvas.rowHeight * row;

                graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
                TextList.drawText(graphics,
                        MainCanvas.menuList.items[itemIdx].textIds[0],
                        this.originX + this.offset + (inset * 5) + 16, rowY
                                + MainCanvas.textOffsetY, labelWidths[0],
                        MainCanvas.rowHeight, 20, this.highlighted);
            }

            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);

            if (this.visibleCount == 0) {
                graphics.setColor(0x000000);
                graphics.drawString(DialogueText.menuLabels[34], 120, 160, 17);
            }

            if (MainCanvas.menuList.scrollOffset > 0) {
                Utils.drawTriangleArrow(graphics, this.originX + this.offset, listTop
                                + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1),
                        MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 8, 0xFFFF00, 0);
            }

            if (MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage < MainCanvas.menuList.count) {
                Utils.drawTriangleArrow(graphics, this.originX + this.offset + width
                                - MainCanvas.halfRowHeight, listTop
                                + (MainCanvas.menuList.listHeight - MainCanvas.halfRowHeight >> 1),
                        MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 2, 0xFFFF00, 0);
            }

        }

        if (state == 1) {
            this.drawDetailPopup(graphics);
        } else if (state == 4) {
            this.panelWidth = 114;
            this.panelHeight = height - 52 - 20;
            this.panelX = this.originX
                    + (width - this.panelWidth >> 1);
            this.panelY = this.originY + (height - this.panelHeight >> 1);
            Utils.drawTabBackground(graphics, this.panelX,
                    this.panelY, this.panelHeight);
            MainCanvas.updateScroll();
            graphics.setClip(this.panelX + inset, this.panelY + 20
                    + inset, this.panelWidth, this.panelHeight - 20 - (inset << 1));
            MainCanvas.textBox.draw(graphics, this.panelX
                            + inset,
                    this.panelY + 20 + inset
                            - MainCanvas.scrollOffset);
        } else if (this.state >= 11) {
            graphics.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            this.panelWidth = 114;
            this.panelHeight = 20 + MainCanvas.rowHeight * this.labels.length;
            this.panelX = this.originX + (width - this.panelWidth >> 1);
            this.panelY = this.originY + (height - this.panelHeight >> 1);
            Utils.drawTabBackground(graphics, this.panelX, this.panelY,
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
                        this.panelY + 20 + MainCanvas.textOffsetY
                                + MainCanvas.rowHeight * row, 17);
            }
        }

        MainCanvas.drawSoftKeys(graphics, (byte) 1);
        MainCanvas.drawSoftKeys(graphics, (byte) 2);
    }

    private void handleGemInlayKey(int key) {
        if (offset != 0) {
            return;
        }
        if (Engine.tutorialMode && key != 5) {
            Engine.showMessage(DialogueText.messages[25]);
            return;
        }
        switch (key) {
        case 2:
            if (state == 0) {
                if (socketCursor == 2) {
                    socketCursor = 0;
                    cursorOnTopRow = true;
                } else {
                    if (socketCursor == 3) {
                        socketCursor = 1;
                        cursorOnTopRow = true;
                        return;
                    }
                    return;
                }
            } else {
                if (state == 1) {
                    MainCanvas.nudgeScroll(true);
                    return;
                }
                if (state >= 11) {
                    if (MainCanvas.listCursor > 0) {
                        MainCanvas.listCursor--;
                        return;
                    }
                    return;
                }
                else {
                    MainCanvas.menuList.moveSelection(key);
                    return;
                }
            }
            break;
        case 8:
            if (state == 0) {
                if (socketCursor == 0) {
                    socketCursor = 2;
                    cursorOnTopRow = false;
                } else {
                    if (socketCursor == 1) {
                        socketCursor = 3;
                        cursorOnTopRow = false;
                        return;
                    }
                    return;
                }
            } else {
                if (state == 1) {
                    MainCanvas.nudgeScroll(false);
                    return;
                }
                if (state >= 11) {
                    if (MainCanvas.listCursor < labels.length - 1) {
                        MainCanvas.listCursor++;
                        return;
                    }
                    return;
                }
                else {
                    MainCanvas.menuList.moveSelection(key);
                    return;
                }
            }
            break;
        case 4:
            if (state == 0) {
                if (cursorOnTopRow) {
                    if (socketCursor == 1) {
                        socketCursor = 4;
                        return;
                    }
                    if (socketCursor == 4) {
                        socketCursor = 0;
                        return;
                    }
                    return;
                }
                if (socketCursor == 3) {
                    socketCursor = 4;
                    return;
                }
                if (socketCursor == 4) {
                    socketCursor = 2;
                }
            } else {
                if (state == 2) {
                    MainCanvas.menuList.selected = Math.max(0, MainCanvas.menuList.selected - MainCanvas.menuList.itemsPerPage);
                    MainCanvas.menuList.scrollOffset = Math.max(0, MainCanvas.menuList.scrollOffset - MainCanvas.menuList.itemsPerPage);
                    return;
                }
                return;
            }
            break;
        case 6:
            if (state == 0) {
                if (cursorOnTopRow) {
                    if (socketCursor == 0) {
                        socketCursor = 4;
                        return;
                    }
                    if (socketCursor == 4) {
                        socketCursor = 1;
                        return;
                    }
                    return;
                }
                if (socketCursor == 2) {
                    socketCursor = 4;
                    return;
                }
                if (socketCursor == 4) {
                    socketCursor = 3;
                }
            } else {
                if (state == 2) {
                    MainCanvas.menuList.selected = Math.min(MainCanvas.menuList.count - 1, MainCanvas.menuList.selected + MainCanvas.menuList.itemsPerPage);
                    MainCanvas.menuList.scrollOffset = Math.min(Math.max(0, MainCanvas.menuList.count - MainCanvas.menuList.itemsPerPage), MainCanvas.menuList.scrollOffset + MainCanvas.menuList.itemsPerPage);
                    return;
                }
                return;
            }
            break;
        case 11:
            if (state == 0) {
                savedSelected = 0;
                slidePhase = 2;
                // Clear every row that holds a value not found in waitSlots
                for (int i = 0; i < BoardState.routineMoves.length; i++) {
                    int j = 0;
                    while (j < BoardState.routineMoves[i].length) {
                        boolean found = false;
                        for (int k = 0; k < BoardState.gemSkillCodes.length; k++) {
                            if (BoardState.routineMoves[i][j] == BoardState.gemSkillCodes[k]
                                    || BoardState.routineMoves[i][j] == -22) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            j++;
                            continue;
                        }
                        for (int k = 0; k < BoardState.routineMoves[i].length; k++) {
                            BoardState.routineMoves[i][k] = -1;
                        }
                        break;
                    }
                }
                for (int i = 2; i < BoardState.equipSlots.length; i++) {
                    if (BoardState.equipSlots[i] > -1
                            && BoardState.tiles[BoardState.equipSlots[i]].id >= 92
                            && BoardState.tiles[BoardState.equipSlots[i]].id <= 94
                            && BoardState.routineMoves[BoardState.tiles[BoardState.equipSlots[i]].id - 92][0] == -1) {
                        BoardState.equipSlots[i] = -1;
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
                MainCanvas.textBox.setDefaultColor(16777215);
                MainCanvas.textBox.setSize((width - (inset << 2)) - 30, (((height - (26 + MainCanvas.rowHeight + inset)) - MainCanvas.rowHeight) >> 1) - 20);
                MainCanvas.resetScroll();
                MainCanvas.textBox.setText(GameRules.describeUnlocks(BoardState.gemSkillCodes));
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
                if (BoardState.socketIndices[socketCursor] == -1) {
                    labels = new String[1];
                    labels[0] = DialogueText.itemActionNames[10];
                    state = 13;
                } else if (Engine.tutorialMode) {
                    Engine.tutorialMode = false;
                    Engine.tutorialStep = 0;
                    game.pendingMode = 41;
                } else {
                    labels = new String[2];
                    labels[0] = DialogueText.itemActionNames[10];
                    labels[1] = DialogueText.itemActionNames[3];
                    state = 12;
                }
                MainCanvas.listCursor = 0;
                return;
            }
            if (state == 2 && MainCanvas.menuList.count > 0) {
                itemIndex = visibleIndices[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId];
                pendingItem = BoardState.tiles[itemIndex];
                labels = new String[2];
                labels[0] = DialogueText.itemActionNames[4];
                labels[1] = DialogueText.itemActionNames[9];
                state = 11;
                if (Engine.tutorialMode) {
                    MainCanvas.listCursor = 1;
                    return;
                }
                return;
            }
            if (state == 11) {
                savedState = state;
                switch (MainCanvas.listCursor) {
                case 0:
                    if (pendingItem != null) {
                        MainCanvas.textBox.setDefaultColor(0);
                        MainCanvas.textBox.setSize(114 - (inset << 1), height - 52 - 20 - 20 - MainCanvas.rowHeight - (inset << 1));
                        MainCanvas.textBox.setText(GameRules.describeFull(pendingItem));
                        MainCanvas.resetScroll();
                        state = 5;
                    }
                    state = 1;
                    return;
                case 1:
                    if (marks[visibleIndices[MainCanvas.menuList.items[MainCanvas.menuList.selected].itemId]]) {
                        MainCanvas.textBox.setDefaultColor(0);
                        MainCanvas.textBox.setSize(114 - (inset << 1), height - 52 - 20 - 20 - MainCanvas.rowHeight - (inset << 1));
                        MainCanvas.resetScroll();
                        MainCanvas.textBox.setText(DialogueText.menuLabels[46]);
                        state = 4;
                        return;
                    } else if ((socketCursor >= 4 || pendingItem.id >= 107) && (socketCursor != 4 || pendingItem.id < 107)) {
                        MainCanvas.textBox.setDefaultColor(0);
                        MainCanvas.textBox.setSize(114 - (inset << 1), height - 52 - 20 - 20 - MainCanvas.rowHeight - (inset << 1));
                        MainCanvas.resetScroll();
                        MainCanvas.textBox.setText(DialogueText.menuLabels[47]);
                        state = 4;
                        return;
                    } else {
                        if (BoardState.socketIndices[socketCursor] != -1) {
                            BoardState.revokeGemSkill(BoardState.socketIndices[socketCursor]);
                        }
                        BoardState.socketIds[socketCursor] = pendingItem.id;
                        BoardState.socketLinks[socketCursor][0] = 1;
                        state = 0;
                        quantity = 0;
                        for (int tileIndex = 0; tileIndex < BoardState.tiles.length; tileIndex++) {
                            if (BoardState.tiles[tileIndex].kind == 10) {
                                for (int socket = 0; socket < BoardState.socketIds.length; socket++) {
                                    if (BoardState.tiles[tileIndex].id == BoardState.socketIds[socket] && socketCursor == socket) {
                                        itemIndex = tileIndex;
                                    }
                                }
                            }
                        }
                        BoardState.grantGemSkill(itemIndex);
                        for (int tileIndex = 0; tileIndex < BoardState.tiles.length; tileIndex++) {
                            if (BoardState.tiles[tileIndex].kind == 10) {
                                for (int socket = 0; socket < BoardState.socketIds.length; socket++) {
                                    if (BoardState.tiles[tileIndex].id == BoardState.socketIds[socket]) {
                                        BoardState.socketIndices[socket] = tileIndex;
                                    }
                                }
                            }
                        }
                        BoardState.applyGemBonuses();
                        for (int tileIndex = 0; tileIndex < BoardState.tiles.length; tileIndex++) {
                            if (BoardState.tiles[tileIndex].kind == 10) {
                                for (int socket = 0; socket < BoardState.socketIds.length; socket++) {
                                    if (BoardState.tiles[tileIndex].id == BoardState.socketIds[socket]) {
                                        BoardState.socketIndices[socket] = tileIndex;
                                    }
                                }
                            }
                        }
                        MainCanvas.textBox.setDefaultColor(16777215);
                        MainCanvas.textBox.setSize((width - (inset << 2)) - 30, (((height - (26 + MainCanvas.rowHeight + inset)) - MainCanvas.rowHeight) >> 1) - 20);
                        MainCanvas.resetScroll();
                        MainCanvas.textBox.setText(GameRules.describeUnlocks(BoardState.gemSkillCodes));
                        return;
                    }
                default:
                    return;
                }
            } else {
                if (state == 12) {
                    savedState = state;
                    switch (MainCanvas.listCursor) {
                    case 0:
                        state = 2;
                        quantity = 1;
                        loadGemList();
                        MainCanvas.menuList.selected = 0;
                        MainCanvas.menuList.scrollOffset = 0;
                        return;
                    case 1:
                        BoardState.revokeGemSkill(BoardState.socketIndices[socketCursor]);
                        for (int tileIndex = 0; tileIndex < BoardState.tiles.length; tileIndex++) {
                            if (BoardState.tiles[tileIndex].kind == 10) {
                                for (int socket = 0; socket < BoardState.socketIds.length; socket++) {
                                    if (BoardState.tiles[tileIndex].id == BoardState.socketIds[socket]) {
                                        BoardState.socketIndices[socket] = tileIndex;
                                    }
                                }
                            }
                        }
                        BoardState.socketIndices[socketCursor] = -1;
                        BoardState.socketIds[socketCursor] = -1;
                        BoardState.applyGemBonuses();
                        for (int tileIndex = 0; tileIndex < BoardState.tiles.length; tileIndex++) {
                            if (BoardState.tiles[tileIndex].kind == 10) {
                                for (int socket = 0; socket < BoardState.socketIds.length; socket++) {
                                    if (BoardState.tiles[tileIndex].id == BoardState.socketIds[socket]) {
                                        BoardState.socketIndices[socket] = tileIndex;
                                    }
                                }
                            }
                        }
                        BoardState.socketLinks[socketCursor][0] = 0;
                        state = 0;
                        MainCanvas.resetScroll();
                        MainCanvas.textBox.setText(GameRules.describeUnlocks(BoardState.gemSkillCodes));
                        return;
                    default:
                        return;
                    }
                }
                if (state == 13) {
                    savedState = state;
                    switch (MainCanvas.listCursor) {
                    case 0:
                        state = 2;
                        quantity = 1;
                        loadGemList();
                        MainCanvas.menuList.selected = 0;
                        MainCanvas.menuList.scrollOffset = 0;
                        return;
                    default:
                        return;
                    }
                }
                return;
            }
        }
    }

    public void openMenu() {
        mode = -1;
        slotCursor = 0;
        state = 0;
        menuCursor = 0;
        savedSelected = -1;
        runState();
    }

    public void update() {
        if (tickCount > 0) {
            tickCount--;
        }

        if (lockCount > 0) {
            lockCount--;
            if (lockCount == 1) {
                if (nextAction == 41) {
                    game.pendingMode = 41;
                    MainCanvas.stateTimer = -7;
                    return;
                }
                runState();
            }
        } else if (lockCount < 0) {
            lockCount++;
        }
    }

    public void paint(Graphics g) {
        if (mode == 0 || width < 240 || height < 320) {
            game.drawBackground(g);
        }
        switch (mode) {
        case 0:
            paintMainMenu(g);
            break;
        case 1:
            paintStatusPage(g);
            break;
        case 2:
            paintItemList(g);
            break;
        case 3:
            paintSystemMenu(g);
            break;
        case 4:
            paintForge(g);
            break;
        case 5:
            paintShop(g);
            break;
        case 6:
            paintMissionList(g);
            break;
        case 7:
            paintMissionDetail(g);
            break;
        case 9:
            paintEquipment(g);
            break;
        case 10:
            paintPickList(g);
            break;
        case 11:
            paintForgeMenu(g);
            break;
        case 12:
            paintSell(g);
            break;
        case 13:
            paintSavePointMenu(g);
            break;
        case 14:
            paintGuide(g);
            break;
        case 15:
            paintGemInlay(g);
            break;
        case 16:
            paintSkillList(g);
            break;
        case 17:
            paintRoutineSlots(g);
        default:
            break;
        }
        game.drawOverlay(g);
    }

    public void dispatchKey(int key) {
        switch (mode) {
        case 0:
            handleMainMenuKey(key);
            break;
        case 1:
            handleStatusKey(key);
            break;
        case 2:
            handleItemListKey(key);
            break;
        case 3:
            handleSystemMenuKey(key);
            break;
        case 4:
            handleForgeKey(key);
            break;
        case 5:
            handleBuyKey(key);
            break;
        case 6:
            handleMissionListKey(key);
            break;
        case 7:
            handleMissionDetailKey(key);
            break;
        case 9:
            handleEquipmentKey(key);
            break;
        case 10:
            onKeyPick(key);
            break;
        case 11:
            handleForgeMenuKey(key);
            break;
        case 12:
            handleSellKey(key);
            break;
        case 13:
            handleSavePointKey(key);
            break;
        case 14:
            handleGuideKey(key);
            break;
        case 15:
            handleGemInlayKey(key);
            break;
        case 16:
            handleSkillListKey(key);
            break;
        case 17:
            handleRoutineSlotKey(key);
        default:
            break;
        }
    }

    public void onKeyRelease(int key) {
    }

    private void drawMark(Graphics g, int x, int y) {
        g.setColor(16777215);
        g.fillRect(x + 1, y + 1, 3, 5);
        g.setColor(0);
        g.drawRect(x, y, 4, 6);
        g.fillRect(x + 2, y + 2, 2, 1);
        g.fillRect(x + 2, y + 4, 2, 1);
    }

    private void drawDetailPopup(Graphics g) {
        panelWidth = 114;
        panelHeight = height - 52 - 20;
        panelX = originX + (width - panelWidth >> 1);
        panelY = originY + (height - panelHeight >> 1);
        MainCanvas.updateScroll();
        Utils.drawTabBackground(g, panelX, panelY, panelHeight);
        g.setColor(16777215);
        g.drawString(DialogueText.menuLabels[9], panelX + (panelWidth >> 1), panelY + MainCanvas.textOffsetY, 17);
        if (MainCanvas.scrollOffset > 0) {
            Utils.drawTriangleArrow(g, (panelX + (panelWidth >> 1)) - MainCanvas.halfRowHeight - inset, panelY + panelHeight - MainCanvas.halfRowHeight - (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 16776960, 0);
        } else {
            Utils.drawTriangleArrow(g, (panelX + (panelWidth >> 1)) - MainCanvas.halfRowHeight - inset, panelY + panelHeight - MainCanvas.halfRowHeight - (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 1, 1, 0);
        }
        if (MainCanvas.scrollOffset + MainCanvas.textBox.height < MainCanvas.textBox.getTextHeight()) {
            Utils.drawTriangleArrow(g, panelX + (panelWidth >> 1) + inset, panelY + panelHeight - MainCanvas.halfRowHeight - (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 16776960, 0);
        } else {
            Utils.drawTriangleArrow(g, panelX + (panelWidth >> 1) + inset, panelY + panelHeight - MainCanvas.halfRowHeight - (MainCanvas.rowHeight - MainCanvas.halfRowHeight >> 1), MainCanvas.halfRowHeight, MainCanvas.halfRowHeight, 4, 1, 0);
        }
        g.setColor(11189147);
        g.fillRect(panelX, panelY + panelHeight - MainCanvas.rowHeight, panelWidth, 1);
        g.setColor(0);
        g.setClip(panelX + inset, panelY + 20 + inset, panelWidth - (inset << 1), ((panelHeight - 20 - MainCanvas.rowHeight) - (inset << 1)));
        MainCanvas.textBox.draw(g, panelX + inset, (panelY + 20 + inset) - MainCanvas.scrollOffset);
    }

    private void drawLabeledRow(Graphics g, int y, String label, String hint) {
        int x = (originX + offset + (inset << 1));
        int w = width - (inset << 2);
        int cbSize = 16;
        int cbX = x + inset;
        int cbY = y + (MainCanvas.rowHeight - cbSize >> 1);
        g.setColor(16777215);
        g.fillRect(x, y, w, MainCanvas.rowHeight);
        g.setColor(8543288);
        g.drawRect(cbX, cbY, cbSize, cbSize);
        g.drawRect(cbX + 2, cbY + 2, cbSize - 4, cbSize - 4);
        g.drawRect(cbX + 4, cbY + 4, cbSize - 8, cbSize - 8);
        g.drawRect(cbX + 5, cbY + 5, cbSize - 10, cbSize - 10);
        g.setColor(0);
        g.drawRect(x, y, w - 1, MainCanvas.rowHeight);
        if (label != null) {
            g.drawString(label, (x + inset + (inset << 1) + 16), (y + MainCanvas.textOffsetY), 20);
        }
        if (hint != null) {
            g.drawString(hint, (x + w - inset), (y + MainCanvas.textOffsetY), 24);
        }
    }

    private void drawTab(Graphics g, int x, int y, boolean selected) {
        int w = width - (inset << 2);
        g.setFont(MainCanvas.smallFont);
        if (selected) {
            g.setColor(3695746);
        } else {
            g.setColor(8543288);
        }
        g.fillRect(x, y, w, MainCanvas.rowHeight);
        g.setColor(16183003);
        g.fillRect(x, y + MainCanvas.rowHeight, w, MainCanvas.rowHeight);
        g.setColor(4796180);
        g.drawRect(x, y, w - 1, (MainCanvas.rowHeight << 1) - 1);
        g.setColor(16777215);
        g.fillRect(x + 1, y + 1, MainCanvas.rowHeight - 2, MainCanvas.rowHeight - 2);
        if (selected) {
            g.drawImage(ImageCache.images[MainCanvas.uiIconIds[11]], (x + (MainCanvas.rowHeight - 16 >> 1)), (y + (MainCanvas.rowHeight - 16 >> 1)), 20);
        } else {
            g.drawImage(ImageCache.images[MainCanvas.uiIconIds[10]], (x + (MainCanvas.rowHeight - 16 >> 1)), (y + (MainCanvas.rowHeight - 16 >> 1)), 20);
        }
    }

    private void buildRecipeList() {
        int i, tileA;
        int[] recipeIds = null;
        cachedItems = null;
        candidateIndices = null;
        items = null;
        visibleIndices = null;
        slots = new Tile[2];
        i = 0;
        if (BoardState.inventorySize != 0 && BoardState.tiles != null) {
            boolean isSynth = false;
            int[] ids = GameRules.recipeIdsOf(category);
            for (i = 0; i < ids.length; i++) {
                Tile entry;
                if (ids[i] >= 88 || ids[i] == 3) {
                    entry = new Tile(GameData.recipeInfo[ids[i]][0], (byte) 5, (byte) 15, (byte) GameData.recipeInfo[ids[i]][1], 1);
                } else {
                    entry = new Tile(GameData.recipeInfo[ids[i]][0], (byte) -10, (byte) -20, (byte) GameData.recipeInfo[ids[i]][1], 1);
                }
                if (!isSynth || GameRules.meetsLevelPlus(entry)) {
                    recipeIds = Utils.appendInt(recipeIds, ids[i]);
                    items = Utils.appendEntry(items, entry);
                }
            }
            craftable = null;
            if (items == null) {
                return;
            }
            craftable = new boolean[items.length];
            for (i = craftable.length - 1; i >= 0; i--) {
                craftable[i] = false;
            }
            if (BoardState.tiles != null) {
                for (i = items.length - 1; i >= 0; i--) {
                    Tile ingredientA = GameData.recipes[recipeIds[i]][0];
                    Tile ingredientB = GameData.recipes[recipeIds[i]][1];
                    if (!isSynth || GameRules.meetsLevel(items[i])) {
                        if (recipeIds[i] >= 124 && recipeIds[i] <= 126) {
                            for (tileA = BoardState.tiles.length - 1; tileA >= 0; tileA--) {
                                if (Tile.compareTiles(BoardState.tiles[tileA], ingredientA) == 0 && BoardState.tiles[tileA].count >= ingredientA.count) {
                                    ingredientB.enchant = (byte) Math.min(2, BoardState.tiles[tileA].grade / 3);
                                    for (int tileB = BoardState.tiles.length - 1; tileB >= 0; tileB--) {
                                        if (Tile.compareTiles(BoardState.tiles[tileB], ingredientB) == 0 && BoardState.tiles[tileB].count >= ingredientB.count) {
                                            craftable[i] = true;
                                            break;
                                        }
                                    }
                                    if (craftable[i]) {
                                        break;
                                    }
                                }
                            }
                        } else if (recipeIds[i] >= 127 && recipeIds[i] <= 129) {
                            for (tileA = BoardState.tiles.length - 1; tileA >= 0; tileA--) {
                                if (Tile.compareTiles(BoardState.tiles[tileA], ingredientA) == 0 && BoardState.tiles[tileA].count >= ingredientA.count) {
                                    for (int tileB = BoardState.tiles.length - 1; tileB >= 0; tileB--) {
                                        if (Tile.compareTiles(BoardState.tiles[tileB], ingredientB) == 0 && BoardState.tiles[tileB].count >= ingredientB.count) {
                                            craftable[i] = true;
                                            break;
                                        }
                                    }
                                    if (craftable[i]) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            int optionAIdx = Utils.indexOfSortedEntry(BoardState.tiles, ingredientA);
                            if (optionAIdx >= 0 && BoardState.tiles[optionAIdx].count >= ingredientA.count) {
                                int optionBIdx = Utils.indexOfSortedEntry(BoardState.tiles, ingredientB);
                                if (optionBIdx >= 0 && BoardState.tiles[optionBIdx].count >= ingredientB.count) {
                                    craftable[i] = true;
                                }
                            }
                        }
                    }
                }
            }
            MainCanvas.listCursor = 0;
            for (i = 0; i < items.length; i++) {
                visibleIndices = Utils.appendInt(visibleIndices, recipeIds[i]);
                labels[0] = GameRules.itemName(items[i]);
                MainCanvas.menuList.addItem(i, labels, labelWidths);
            }
            itemIndex = recipeIds[MainCanvas.menuList.selected];
            textWrapper.setText(describeRecipe(GameData.recipes[itemIndex][0], GameData.recipes[itemIndex][1], items[MainCanvas.menuList.selected]));
        }
    }

    public String describeRecipe(Tile ingredientA, Tile ingredientB, Tile result) {
        String describe = "";
        int idx = -1;
        for (int k = BoardState.tiles.length - 1; k >= 0; k--) {
            if (Tile.compareTiles(BoardState.tiles[k], ingredientA) == 0 &&
              BoardState.tiles[k].count >= ingredientA.count) {
                idx = 0;
                break;
            }
        }
        // Entries the player does not have enough of are wrapped in %c1%...%c%
        if (idx == 0) {
            describe = new StringBuffer().append(describe).append(GameRules.itemName(ingredientA)).append(" \u00D7 ").append(ingredientA.count).append("%n%").toString();
        } else {
            describe = new StringBuffer().append(describe).append("%c1%").append(GameRules.itemName(ingredientA)).append(" \u00D7 ").append(ingredientA.count).append("%c%").append("%n%").toString();
        }
        idx = -1;
        for (int k = BoardState.tiles.length - 1; k >= 0; k--) {
            if (Tile.compareTiles(BoardState.tiles[k], ingredientB) == 0 &&
              BoardState.tiles[k].count >= ingredientB.count) {
                idx = 0;
                break;
            }
        }
        if (idx == 0) {
            describe = new StringBuffer().append(describe).append(GameRules.itemName(ingredientB)).append(" \u00D7 ").append(ingredientB.count).append("%p%").toString();
        } else {
            describe = new StringBuffer().append(describe).append("%c1%").append(GameRules.itemName(ingredientB)).append(" \u00D7 ").append(ingredientB.count).append("%c%").append("%p%").toString();
        }
        return describe;
    }
}
