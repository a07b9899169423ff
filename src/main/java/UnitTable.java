public class UnitTable {

  /*
   * Some constants that are useful for board design.
   */
  public static final int	ITEM_BASE     = 65;        // item base index
  
  public static final int	LEVEL_COUNT   = 10;        // # of levels
  public static final int	ENEMY_BASE    = 50;        // enemy base index
  
  public static final int	TILE_COUNT    = 200;       // # of tiles
  
  // Unit states
  public static final byte STATE_IDLE     = 0;
  public static final byte STATE_ACTIVE   = 1;
  public static final byte STATE_DONE     = 2;
  public static final byte STATE_FAILED   = 3;
  public static final byte STATE_LOCKED   = 4;
  
  // Directions
  public static final byte DIR_UP         = (byte) 0;
  public static final byte DIR_DOWN       = (byte) 1;
  public static final byte DIR_LEFT       = (byte) 2;
  public static final byte DIR_RIGHT      = (byte) 3;
  
  public static final byte SIDE_A         = (byte) 0;
  public static final byte SIDE_B         = (byte) 1;
  
  public static UnitType[] units = new UnitType[ENEMY_BASE + LEVEL_COUNT + ITEM_BASE];
  public static byte[] flags = new byte[TILE_COUNT];
  
  public static class UnitType {
    public short parent, level;       // parent is -1 when there is none
    
    public byte tier;
    public byte state;
    
    public Tile[] extras;
    public Tile[] requirements;       // Tiles checked by meetsRequirements
    
    public byte type;
    
    public int buildTime;
    public int cooldown;
    
    public Tile[] costs;
    
    public byte enabled;              // Nonzero: every requirement must be met; zero: any one suffices
    
    public UnitType() {
      parent = (short) -1;
      level = (byte) 1;
      
      state = STATE_ACTIVE;
      tier = (byte) 1;
      
      type = (byte) 0;
      
      buildTime = 0;
      cooldown = 0;
      
      enabled = (byte) 1;
    }
  }

	/*
	 * Builds the unit table and clears the flags.
	 */
  public static void init() {
    
    for (int t = 0; t < units.length; ++t) {
      units[t] = new UnitType();
    }
    
    for (int t = 0; t < flags.length; ++t) {
      flags[t] = (byte) 0;
    }
    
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
  
  public static void clear() {}
  
  /*
   * Checks if a particular UnitType is able to spawn:
   * it must be active, its parent (if any) locked and
   * the current level high enough.
   */
  public static boolean canSpawn(int index) {
  	
  	// Checking the state of this UnitType
    if (units[index].state != STATE_ACTIVE) {
      return false;
    }
    
   	/*
   	 * Checking if a parent can spawn this UnitType
   	 */
    if (units[index].parent != (short) -1 &&
        units[ units[index].parent ].state != STATE_LOCKED) {
    	
      return false;
    }
    
   	/*
   	 * Checking for the right level
   	 */
    if (BoardState.levels[0] < units[index].level) {
      return false;
    }
    
   	/*
   	 * Unit 107 cannot spawn while unit 34 is still active.
   	 */
    if (index == 107 && units[34].state == STATE_ACTIVE) {
    	
      return false;
    }
    
   	/*
   	 * Once unit 17 is locked, unit 100 is set idle
   	 * and never spawns again.
   	 */
    if (index == 100 && units[17].state == STATE_LOCKED) {
     
      units[index].state = STATE_IDLE;
      return false;
    }
    
    return true;
  }
  
  public static boolean meetsRequirements(int index) {
    
    if (units[index].state == STATE_LOCKED) {
      
      return false;
    }
    
    /*
     * Checking if a parent can spawn this UnitType
     */
    if (units[index].parent != (short) -1 &&
        units[ units[index].parent ].state != STATE_LOCKED) {
      
      return false;
    }
    
    /*
     * Checking for the right level
     */
    if (BoardState.levels[0] < units[index].level) {
      return false;
    }
    
    if (units[index].requirements == null) {
      if (units[index].state == STATE_FAILED) {

        return true;
      }
      
      return false;
    }
    
    if (BoardState.tiles == null) {
      return false;
    }
    
    if (units[index].enabled != (byte) 0) {
      
      for (int i = units[index].requirements.length - 1; i >= 0; --i) {
        
        boolean capeable = false;

        for (int j = BoardState.tiles.length - 1; j >= 0; --j) {
          if (Tile.compareTiles(BoardState.tiles[j],
              units[index].requirements[i]) != 0) {
            continue;
          }
          
          capeable = true;
          if (BoardState.tiles[j].count < units[index].requirements[i].count) {
            return false;
          }
          
          break;
        }
        
        if (!capeable) {
          return false;
        }
      }
      
      return true;
    }
    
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
    
    if (units[index].state == STATE_FAILED) {

      return true;
    }
    
    return false;
  }
  
  private static void initStart() {
    units[0].state = STATE_LOCKED;
  }
  
  private static void initSlots() {
    for (int i = LEVEL_COUNT - 1; i >= 0; --i) {
      
      // Item Initialization
      units[ENEMY_BASE + i + ITEM_BASE].tier = (byte) (-1);
    }
  }
  
  private static void setupUnit52() {
    
    final int index = 52;
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 42, (byte) 2,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit53() {
    
    final int index = 53;
    
    units[index].parent = 52;
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 8, (byte) -10,
                                     (byte) -20, (byte) 0, 5);
  }
  
  private static void setupUnit54() {
    
    final int index = 54;
    
    units[index].parent = 7;
    
    units[index].requirements = new Tile[1];
    
    units[index].requirements[0] = new Tile((short) 66, (byte) -10,
                                            (byte) -20, (byte) -10, 10);
    
    units[index].buildTime = 800;
    units[index].cooldown = 2000;
  }
  
  private static void setupUnit55() {
    
    final int index = 55;
  }
  
  private static void setupUnit56() {
    
    final int index = 56;
    
    units[index].requirements = new Tile[1];

    units[index].requirements[0] = new Tile((short) 70, (byte) -10,
                                            (byte) -20, (byte) -10, 1);
    
    units[index].buildTime = 500;
    units[index].cooldown = 600;
  }
  
  private static void setupUnit57() {
    
    final int index = 57;

    units[index].parent = 7;
    
    units[index].buildTime = 1000;
    units[index].cooldown = 1200;
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 99, (byte) 5,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit58() {
    
    final int index = 58;
    
    units[index].parent = 25;
    
    units[index].requirements = new Tile[1];
    units[index].requirements[0] = new Tile((short) 67, (byte) -10,
                                            (byte) -20, (byte) -10, 15);
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 19, (byte) -10,
                                     (byte) -20, (byte) 1, 5);
    
    units[index].cooldown = 4000;
  }
  
  private static void setupUnit59() {
    
    final int index = 59;
    
    units[index].parent = -1;
    
    units[index].buildTime = 500;
    units[index].cooldown = 6000;
  }
  
  private static void setupUnit60() {
    
    final int index = 60;
    
    units[index].parent = 13;
    
    units[index].cooldown = 6000;
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 102, (byte) 5,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit61() {
    
    final int index = 61;
    
    units[index].parent = 13;
    
    units[index].buildTime = 1000;
    units[index].cooldown = 2000;
  }
  
  private static void setupUnit62() {
    
    final int index = 62;
    
    units[index].parent = 21;
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 8, (byte) -10, (byte) -20, (byte) 2, 5);
    units[index].cooldown = 5000;
  }
  
  private static void setupUnit63() {
    
    final int index = 63;
    
    units[index].parent = 21;
    
    units[index].buildTime = 1000;
    units[index].cooldown = 4000;
  }
  
  private static void setupUnit64() {
    
    final int index = 64;
    
    units[index].parent = 63;
    
    units[index].buildTime = 2000;
    units[index].cooldown = 2000;
  }
  
  private static void setupUnit65() {
    
    final int index = 65;
    
    units[index].parent = 62;
    
    units[index].requirements = new Tile[1];
    
    units[index].requirements[0] = new Tile((short) 8, (byte) -10,
                                            (byte) -20, (byte) 3, 10);
    
    units[index].buildTime = 2000;
    units[index].cooldown = 4000;
  }
  
  private static void setupUnit66() {
    
    final int index = 66;
    
    units[index].parent = 64;
    
    units[index].buildTime = 1500;
    units[index].cooldown = 8000;
  }
  
  private static void setupUnit67() {
    
    final int index = 67;
    
    units[index].parent = 53;

    units[index].buildTime = 500;
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 103, (byte) 5,
                                     (byte) 15, (byte) 0, 1);
  }
  
  private static void setupUnit68() {
    
    final int index = 68;
    
    units[index].requirements = new Tile[1];
    
    units[index].requirements[0] = new Tile((short) 3, (byte) 1,
                                            (byte) 0, (byte) -10, 5);
    
    units[index].buildTime = 500;
    units[index].cooldown = 500;
  }
  
  private static void setupUnit69() {
    
    final int index = 69;
    
    units[index].requirements = new Tile[1];
    
    units[index].requirements[0] = new Tile((short) 3, (byte) 2,
                                            (byte) 0, (byte) -10, 5);
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 14, (byte) -10,
                                     (byte) -20, (byte) 0, 3);
    
    units[index].cooldown = 500;
  }
  
  private static void setupUnit70() {
    
    final int index = 70;
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 12, (byte) -10,
                                     (byte) -20, (byte) 0, 3);
    
    units[index].cooldown = 50;
  }
  
  private static void setupUnit71() {
    
    final int index = 71;
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 8, (byte) -10,
                                     (byte) -20, (byte) 0, 1);
    
    units[index].cooldown = 150;
  }
  
  private static void setupUnit72() {
    
    final int index = 72;
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 13, (byte) -10,
                                     (byte) -20, (byte) 0, 2);

    units[index].cooldown = 100;
  }
  
  private static void setupUnit73() {
    
    final int index = 73;
    
    units[index].parent = 72;
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 10, (byte) -10,
                                     (byte) -20, (byte) 0, 2);
    
    units[index].cooldown = 75;
  }
  
  private static void setupUnit74() {
    
    final int index = 74;
    
    units[index].type = 3;
    
    units[index].costs = new Tile[1];
    
    units[index].costs[0] = new Tile((short) 18, (byte) -10,
                                     (byte) -20, (byte) 0, 1);
    
    units[index].cooldown = 50;
  }
}
