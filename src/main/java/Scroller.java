/**
 * Keeps the 240x320 view clamped to the map and centred on the selected unit.
 */
public class Scroller {
  
  /**
   * Source of the unit array, grid size and shift amounts that every clamp and bound calculation
   * reads.
   */
  private LevelMap map;
  
  /**
   * Index into map.units. It stays -1 until reset or selectUnit sets it, so setMode, selectUnit
   * and update must not run before one of those has.
   */
  public int unitIndex;
  
  /**
   * Clamped top-left corner the view jumps to, copied straight into cameraX and cameraY.
   */
  public int snapX, snapY;
  
  /**
   * Starts at -1 so the first setMode call with any non-negative value gets past its equality
   * guard.
   */
  public int mode;
  /**
   * Bit flags set by update from the unit's last step: 2 when posX grew, 8 when it shrank, 4 when
   * posY grew, 1 when it shrank. Opposite bits are cleared together so both are never set.
   */
  public int moveDirs;
  
  // Frame updating variables
  public boolean moving;
  
  public int cameraX, cameraY;
  /**
   * Slots 0 and 1 hold the camera position last stored; slots 2 and 3 hold the fixed 240 by 320
   * view size.
   */
  public int[] prevView;
  
  /**
   * Bounds for the view's top-left corner, recomputed only in setMode; until then they are zero.
   */
  public int maxX, maxY;
  public int minX, minY;
  
  /**
   * Position moved by setX, setY and animate, independently of the selected unit.
   */
  public int curX, curY;
  /**
   * Picks which map edge animate travels along, from 0 to 3; any other value leaves curX and curY
   * unchanged.
   */
  public int phase;
  
  public Scroller(LevelMap levelMap) {
    
    this.map = levelMap;
    
    snapX = -1;
    snapY = -1;
    
    mode = -1;
    
    prevView = new int[4];
    prevView[2] = 240;
    prevView[3] = 320;
    
    unitIndex = -1;
  }

  public void reset() {
    // Clearing mode makes the setMode call below recompute the bounds even when the mode was
    // already 5.
    mode = -1;
    unitIndex = this.map.playerIndex;
    setMode(5);
  }
  
  public void selectUnit(int unitIndex) {
    
    // Select the unit
    this.unitIndex = unitIndex;

    // Updating
    this.snapX = Math.min(Math.max(this.map.units[this.unitIndex].posX - 240 / 2,
                this.minX), this.maxX);

    // Centres the unit and clamps to the bounds from the last setMode, e.g. posY 100 with minY 0
    // gives 100 - 160 = -60, clamped to 0.
    this.snapY = Math.min(Math.max(this.map.units[this.unitIndex].posY - 320 / 2,
                this.minY), this.maxY);
    
    // After a jump there is no pending direction, and prevView matches the camera so the next
    // update sees no movement unless the unit moved.
    this.moveDirs = 0;
    
    this.cameraX = this.snapX;
    this.cameraY = this.snapY;
    
    this.prevView[0] = this.cameraX;
    this.prevView[1] = this.cameraY;
  }
  
  public void setX(int x) {
    // Same centring and clamping as the camera, e.g. x 500 with maxX 160 gives 500 - 120 = 380,
    // clamped to 160.
    curX = Math.min(Math.max(x - 240 / 2, minX), maxX);
  }
  
  public void setY(int y) {
    curY = Math.min(Math.max(y - 320 / 2, minY), maxY);
  }
  
  public void setPhase(int phase) {
    this.phase = phase;
  }
  
  // Moves the view around the map border, turning at each corner
  public void animate(int delta) {
    // At each corner the whole delta goes onto the next edge rather than only the overshoot, e.g.
    // phase 0, curY 5, minY 0, delta 8: curY becomes -3, is clamped to 0, phase becomes 1 and curX
    // grows by 8.
    if (phase == 0) {
      curY -= delta;
      if (curY < minY) {
        curY = minY;
        
        phase = 1;
        curX += delta;
      }
    }
    else if (phase == 1) {
      curX += delta;
      if (curX > maxX) {
        curX = maxX;
        
        phase = 2;
        curY += delta;
      }
    }
    else if (phase == 2) {
      curY += delta;
      if (curY > maxY) {
        curY = maxY;
        
        phase = 3;
        curX -= delta;
      }
    }
    else if (phase == 3) {
      curX -= delta;
      if (curX < minX) {
        curX = minX;
        
        phase = 0;
        curY -= delta;
      }
    }
    
    // The camera follows the path directly, with no direction bits, and prevView is kept in step
    // with it.
    snapX = curX;
    snapY = curY;
    
    moveDirs = 0;
    
    this.cameraX = this.snapX;
    this.cameraY = this.snapY;
    
    this.prevView[0] = this.cameraX;
    this.prevView[1] = this.cameraY;
  }
  
  public void update() {
    
    // Stays true unless the clamped camera position matches the one stored last time.
    this.moving = true;
    
    this.cameraX = Math.min(Math.max(this.map.units[this.unitIndex].posX - 240 / 2,
        this.minX), this.maxX);

    this.cameraY = Math.min(Math.max(this.map.units[this.unitIndex].posY - 320 / 2,
        this.minY), this.maxY);
    
    // Direction bits for an axis change only while the camera is between its bounds; when it is
    // pinned at a bound, the bits keep their previous values.
    if (this.cameraX != this.minX && this.cameraX != this.maxX) {
      if (this.map.units[this.unitIndex].posX > this.map.units[this.unitIndex].lastX) {
        this.moveDirs &= ~8;
        this.moveDirs |= 2;
      }
      else if (this.map.units[this.unitIndex].posX < this.map.units[this.unitIndex].lastX) {
        this.moveDirs &= ~2;
        this.moveDirs |= 8;
      }
      else {
        this.moveDirs &= ~2;
        this.moveDirs &= ~8;
      }
    }
    
    if (this.cameraY != this.minY && this.cameraY != this.maxY) {
      if (this.map.units[this.unitIndex].posY > this.map.units[this.unitIndex].lastY) {
        this.moveDirs &= ~1;
        this.moveDirs |= 4;
      }
      else if (this.map.units[this.unitIndex].posY < this.map.units[this.unitIndex].lastY) {
        this.moveDirs &= ~4;
        this.moveDirs |= 1;
      }
      else {
        this.moveDirs &= ~1;
        this.moveDirs &= ~4;
      }
    }
    
    // The stored position is left as it is when nothing changed, so moving reports false.
    if (this.prevView[0] == this.cameraX && this.prevView[1] == this.cameraY) {
      this.moving = false;
      return;
    }
    
    this.prevView[0] = this.cameraX;
    this.prevView[1] = this.cameraY;
  }
  
  public void setMode(int mode) {
    
    // The mode value is stored but plays no part in the bounds; only the map size does.
    if (mode == this.mode) {
      return;
    }
    
    this.mode = mode;
    
    if ((map.gridWidth << map.shiftX) >= 240) {
      
      this.minX = 0;
      this.maxX = (map.gridWidth << map.shiftX) - 240;
    }
    else {
      
      // A map narrower than the view gets one negative offset that centres it, e.g. a width of 200
      // gives (200 - 240) >> 1 = -20 for both minX and maxX. A width of 400 instead gives minX 0
      // and maxX 160.
      this.minX = ((map.gridWidth << map.shiftX) - 240) >> 1;
      this.maxX = this.minX;
    }
    
    if ((map.gridHeight << map.shiftY) >= 320) {
      
      this.minY = 0;
      this.maxY = (map.gridHeight << map.shiftY) - 320;
    }
    else {
      
      this.minY =  ((map.gridHeight << map.shiftY) - 320) >> 1;
      this.maxY = this.minY;
    }
    
    // Needs unitIndex set to a valid unit, because the camera snaps to that unit under the new
    // bounds.
    this.snapX = Math.min(Math.max(this.map.units[this.unitIndex].posX - 240 / 2,
                this.minX), this.maxX);

    this.snapY = Math.min(Math.max(this.map.units[this.unitIndex].posY - 320 / 2,
                this.minY), this.maxY);
    
    this.moveDirs = 0;
    
    this.cameraX = this.snapX;
    this.cameraY = this.snapY;
    
    this.prevView[0] = this.cameraX;
    this.prevView[1] = this.cameraY;
  }
}
