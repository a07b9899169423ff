/**
 * Holds a global, static table of unit records with prerequisite links, level limits, required
 * tiles and rewards, plus a byte flag array. init must run before anything else reads the table:
 * it replaces every slot with a default UnitType, zeroes the flags, sets tier -1 on the last ten
 * slots, marks entry 0 completed, then fills entries 52 to 74. canOffer and meetsRequirements read
 * an entry together with BoardState.levels[0] and BoardState.tiles to decide whether the entry may
 * be offered and whether its requirements are satisfied. canOffer can also close entry 100
 * permanently as a side effect.
 */
public class UnitTable {

  /*
   * Some constants that are useful for board design.
   */
  public static final int	QUEST_COUNT     = 65;        // item base index
  
  public static final int	LEVEL_COUNT   = 10;        // # of levels
  public static final int	QUEST_BASE    = 50;        // enemy base index
  
  public static final int	FLAG_COUNT    = 200;       // # of tiles
  
  // Unit states
  public static final byte STATE_CLOSED     = 0;
  public static final byte STATE_AVAILABLE   = 1;
  public static final byte STATE_ACCEPTED     = 2;
  public static final byte STATE_FULFILLED   = 3;
  public static final byte STATE_COMPLETED   = 4;
  
  // Directions
  public static final byte DIR_UP         = 0;
  public static final byte DIR_RIGHT       = 1;
  public static final byte DIR_DOWN       = 2;
  public static final byte DIR_LEFT      = 3;
  
  public static final byte SIDE_A         = 0;
  public static final byte SIDE_B         = 1;
  
  /**
   * 50 + 10 + 65 = 125 slots, indices 0 to 124, so indices 100 and 107 used in canOffer are in
   * range. Slots hold null until init fills them.
   */
  public static UnitType[] units = new UnitType[QUEST_BASE + LEVEL_COUNT + QUEST_COUNT];
  /**
   * Zeroed by init and not read or written anywhere else here.
   */
  public static byte[] flags = new byte[FLAG_COUNT];
  
  public static class UnitType {
    /**
     * Both are compared against other state: parent names an entry that must be STATE_COMPLETED
     * first, and minLevel is checked against BoardState.levels[0].
     */
    public short parent, minLevel;       // parent is -1 when there is none
    
    public byte tier;
    /**
     * Holds one of the STATE_ constants; canOffer and meetsRequirements branch on it.
     */
    public byte state;
    
    /**
     * Never assigned in this table, so it stays null for every entry.
     */
    public Tile[] extras;
    public Tile[] requirements;       // Tiles checked by meetsRequirements
    
    /**
     * The setup methods set this to 3 whenever they assign rewardItems.
     */
    public byte rewardType;
    
    public int rewardMoney;
    public int rewardExp;
    
    public Tile[] rewardItems;
    
    public byte requireAll;              // Nonzero: every requirement must be met; zero: any one suffices
    
    public UnitType() {
      // Defaults give an entry with no parent, level 1, state available and all requirements
      // needed, so a setup method only overrides what differs.
      parent = -1;
      minLevel = 1;
      
      state = STATE_AVAILABLE;
      tier = 1;
      
      rewardType = 0;
      
      rewardMoney = 0;
      rewardExp = 0;
      
      requireAll = 1;
    }
  }

	/*
	 * Builds the unit table and clears the flags.
	 */
  public static void init() {
    
    // Fresh objects replace any earlier ones, so calling init again discards all state and
    // configuration.
    for (int t = 0; t < units.length; ++t) {
      units[t] = new UnitType();
    }
    
    for (int t = 0; t < flags.length; ++t) {
      flags[t] = 0;
    }
    
    // Runs before the setup methods. The setup methods touch only entries 52 to 74, so they do not
    // undo the tier and state set here.
    initSlots();
    initStart();
    
    setupUnit52();    
    setupUnit53();
    setupUnit54();
    setupUnit55();
    
    setupUnit56();
    setupUnit57();
    setupUnit58();
    setupUnit59();
    
    setupUnit60();
    setupUnit61();
    setupUnit62();
    setupUnit63();
    
    setupUnit64();
    setupUnit65();
    setupUnit66();
    setupUnit67();
    
    setupUnit68();
    setupUnit69();
    
    setupUnit70();
    setupUnit71();
    setupUnit72();
    setupUnit73();
    
    setupUnit74();
  }
  
  /**
   * Empty body, so the table and flags keep whatever state they had.
   */
  public static void clear() {}
  
  /*
   * Checks if a particular UnitType is able to spawn:
   * it must be active, its parent (if any) locked and
   * the current level high enough.
   */
  public static boolean canOffer(int index) {
  	
  	// Checking the state of this UnitType
    if (units[index].state != STATE_AVAILABLE) {
      // Only STATE_AVAILABLE entries pass; accepted, fulfilled, completed and closed entries are
      // all refused here.
      return false;
    }
    
   	/*
   	 * Checking if a parent can spawn this UnitType
   	 */
    if (units[index].parent != -1 &&
        units[ units[index].parent ].state != STATE_COMPLETED) {
    	
      // A parent that is merely accepted or fulfilled still blocks its child; only STATE_COMPLETED
      // releases it.
      return false;
    }
    
   	/*
   	 * Checking for the right level
   	 */
    if (BoardState.levels[0] < units[index].minLevel) {
      // Uses only the first slot of BoardState.levels, e.g. levels[0] 1 against minLevel 2 refuses
      // the entry.
      return false;
    }
    
   	/*
   	 * Unit 107 cannot spawn while unit 34 is still active.
   	 */
    if (index == 107 && units[34].state == STATE_AVAILABLE) {
    	
      // Entry 107 waits only while entry 34 is exactly STATE_AVAILABLE; any other state of 34 lets
      // it through.
      return false;
    }
    
   	/*
   	 * Once unit 17 is locked, unit 100 is set idle
   	 * and never spawns again.
   	 */
    if (index == 100 && units[17].state == STATE_COMPLETED) {
     
      // Changes the entry's state on the spot, so later calls fail at the first check even if
      // entry 17 changes again.
      units[index].state = STATE_CLOSED;
      return false;
    }
    
    return true;
  }
  
  public static boolean meetsRequirements(int index) {
    
    if (units[index].state == STATE_COMPLETED) {
      
      // Unlike canOffer, any state other than completed may go on, including closed and available.
      return false;
    }
    
    /*
     * Checking if a parent can spawn this UnitType
     */
    if (units[index].parent != (short) -1 &&
        units[ units[index].parent ].state != STATE_COMPLETED) {
      
      return false;
    }
    
    /*
     * Checking for the right level
     */
    if (BoardState.levels[0] < units[index].minLevel) {
      return false;
    }
    
    // With no required tiles, the result depends only on whether the entry is already
    // STATE_FULFILLED.
    if (units[index].requirements == null) {
      if (units[index].state == STATE_FULFILLED) {

        return true;
      }
      
      return false;
    }
    
    // With no tile list the check fails even for an entry that is already fulfilled.
    if (BoardState.tiles == null) {
      return false;
    }
    
    if (units[index].requireAll != (byte) 0) {
      
      // Each requirement must be found among the tiles, searching from the end. The first match
      // with compareTiles equal to 0 decides: too low a count fails at once. E.g. a needed count
      // of 10 against a matching tile of 7 returns false.
      for (int i = units[index].requirements.length - 1; i >= 0; --i) {
        
        boolean found = false;

        for (int j = BoardState.tiles.length - 1; j >= 0; --j) {
          if (Tile.compareTiles(BoardState.tiles[j],
              units[index].requirements[i]) != 0) {
            continue;
          }
          
          found = true;
          if (BoardState.tiles[j].count < units[index].requirements[i].count) {
            return false;
          }
          
          break;
        }
        
        if (!found) {
          return false;
        }
      }
      
      // Reached only when every requirement found a matching tile with enough count; an empty
      // requirements array also returns true here.
      return true;
    }
    
    // In any-one mode, the first match with enough count returns true. A match that falls short
    // does not stop the search, so a later matching tile can still pass.
    for (int i = units[index].requirements.length - 1; i >= 0; --i) {

      for (int j = BoardState.tiles.length - 1; j >= 0; --j) {
        if (Tile.compareTiles(BoardState.tiles[j],
            units[index].requirements[i]) == 0) {
          
          if (BoardState.tiles[j].count >= units[index].requirements[i].count) {
            
            return true;
          }
        }
      }
    }
    
    // If no tile suffices, an entry already marked fulfilled still counts as meeting its
    // requirements.
    if (units[index].state == STATE_FULFILLED) {

      return true;
    }
    
    return false;
  }
  
  private static void initStart() {
    units[0].state = STATE_COMPLETED;
  }
  
  private static void initSlots() {
    // Walks i from 9 down to 0, giving indices 115 to 124, the last ten slots of the table.
    for (int i = LEVEL_COUNT - 1; i >= 0; --i) {
      
      // Item Initialization
      units[QUEST_BASE + i + QUEST_COUNT].tier = -1;
    }
  }
  
  private static void setupUnit52() {
    
    final int index = 52;
    
    // Type 3 goes with a one-element rewardItems array and no money or experience reward.
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 42, (byte) 2,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit53() {
    
    final int index = 53;
    
    units[index].parent = 52;
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 8, (byte) -10,
                                     (byte) -20, (byte) 0, 5);
  }
  
  private static void setupUnit54() {
    
    final int index = 54;
    
    // Entry 7 is not configured here and starts available, so this entry stays blocked until
    // something else sets entry 7 to completed.
    units[index].parent = 7;
    
    units[index].requirements = new Tile[1];
    
    units[index].requirements[0] = new Tile((short) 66, (byte) -10,
                                            (byte) -20, (byte) -10, 10);
    
    units[index].rewardMoney = 800;
    units[index].rewardExp = 2000;
  }
  
  private static void setupUnit55() {
  }
  
  private static void setupUnit56() {
    
    final int index = 56;
    
    // There is no parent, so only the level and this tile requirement stand between the entry and
    // being met.
    units[index].requirements = new Tile[1];

    units[index].requirements[0] = new Tile((short) 70, (byte) -10,
                                            (byte) -20, (byte) -10, 1);
    
    units[index].rewardMoney = 500;
    units[index].rewardExp = 600;
  }
  
  private static void setupUnit57() {
    
    final int index = 57;

    // Shares parent 7 with entry 54, so completing entry 7 releases both.
    units[index].parent = 7;
    
    units[index].rewardMoney = 1000;
    units[index].rewardExp = 1200;
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 99, (byte) 5,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit58() {
    
    final int index = 58;
    
    // Needs entry 25 completed, which nothing in this table does.
    units[index].parent = 25;
    
    units[index].requirements = new Tile[1];
    units[index].requirements[0] = new Tile((short) 67, (byte) -10,
                                            (byte) -20, (byte) -10, 15);
    
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 19, (byte) -10,
                                     (byte) -20, (byte) 1, 5);
    
    units[index].rewardExp = 4000;
  }
  
  private static void setupUnit59() {
    
    final int index = 59;
    
    // Assigns the same value the constructor already gives.
    units[index].parent = -1;
    
    units[index].rewardMoney = 500;
    units[index].rewardExp = 6000;
  }
  
  private static void setupUnit60() {
    
    final int index = 60;
    
    // Entries 60 and 61 both wait on entry 13.
    units[index].parent = 13;
    
    units[index].rewardExp = 6000;
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 102, (byte) 5,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit61() {
    
    final int index = 61;
    
    units[index].parent = 13;
    
    units[index].rewardMoney = 1000;
    units[index].rewardExp = 2000;
  }
  
  private static void setupUnit62() {
    
    final int index = 62;
    
    // Entries 62 and 63 both wait on entry 21, and their own children 65 and 64 wait on them in
    // turn.
    units[index].parent = 21;
    
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 8, (byte) -10, (byte) -20, (byte) 2, 5);
    units[index].rewardExp = 5000;
  }
  
  private static void setupUnit63() {
    
    final int index = 63;
    
    units[index].parent = 21;
    
    units[index].rewardMoney = 1000;
    units[index].rewardExp = 4000;
  }
  
  private static void setupUnit64() {
    
    final int index = 64;
    
    // Part of a chain: 66 waits on 64, 64 waits on 63, and 63 waits on 21.
    units[index].parent = 63;
    
    units[index].rewardMoney = 2000;
    units[index].rewardExp = 2000;
  }
  
  private static void setupUnit65() {
    
    final int index = 65;
    
    // Entry 65 can be offered only after entry 62 completes, and it also carries its own tile
    // requirement.
    units[index].parent = 62;
    
    units[index].requirements = new Tile[1];
    
    units[index].requirements[0] = new Tile((short) 8, (byte) -10,
                                            (byte) -20, (byte) 3, 10);
    
    units[index].rewardMoney = 2000;
    units[index].rewardExp = 4000;
  }
  
  private static void setupUnit66() {
    
    final int index = 66;
    
    units[index].parent = 64;
    
    units[index].rewardMoney = 1500;
    units[index].rewardExp = 8000;
  }
  
  private static void setupUnit67() {
    
    final int index = 67;
    
    // Chain of three: 67 waits on 53, which waits on 52, which has no parent.
    units[index].parent = 53;

    units[index].rewardMoney = 500;
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 103, (byte) 5,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit68() {
    
    final int index = 68;
    
    // Entries 68 and 69 each have one tile requirement and no parent.
    units[index].requirements = new Tile[1];
    
    units[index].requirements[0] = new Tile((short) 3, (byte) 1,
                                            (byte) 0, (byte) -10, 5);
    
    units[index].rewardMoney = 500;
    units[index].rewardExp = 500;
  }
  
  private static void setupUnit69() {
    
    final int index = 69;
    
    units[index].requirements = new Tile[1];
    
    // Differs from entry 68's requirement only in the second constructor argument.
    units[index].requirements[0] = new Tile((short) 3, (byte) 2,
                                            (byte) 0, (byte) -10, 5);
    
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 14, (byte) -10,
                                     (byte) -20, (byte) 0, 3);
    
    units[index].rewardExp = 500;
  }
  
  private static void setupUnit70() {
    
    final int index = 70;
    
    // Entries 70, 71, 72 and 74 have no parent and no requirements, so meetsRequirements returns
    // true for them only once they are fulfilled.
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 12, (byte) -10,
                                     (byte) -20, (byte) 0, 3);
    
    units[index].rewardExp = 50;
  }
  
  private static void setupUnit71() {
    
    final int index = 71;
    
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 8, (byte) -10,
                                     (byte) -20, (byte) 0, 1);
    
    units[index].rewardExp = 150;
  }
  
  private static void setupUnit72() {
    
    final int index = 72;
    
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 13, (byte) -10,
                                     (byte) -20, (byte) 0, 2);

    units[index].rewardExp = 100;
  }
  
  private static void setupUnit73() {
    
    final int index = 73;
    
    // Waits on entry 72, which has no parent itself.
    units[index].parent = 72;
    
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 10, (byte) -10,
                                     (byte) -20, (byte) 0, 2);
    
    units[index].rewardExp = 75;
  }
  
  private static void setupUnit74() {
    
    final int index = 74;
    
    // Last entry configured by init; entries above 74 keep their defaults apart from the tier set
    // on the last ten slots.
    units[index].rewardType = 3;
    
    units[index].rewardItems = new Tile[1];
    
    units[index].rewardItems[0] = new Tile((short) 18, (byte) -10,
                                     (byte) -20, (byte) 0, 1);
    
    units[index].rewardExp = 50;
  }
}
