/**
 * Keeps the 240x320 view clamped to the map and centred on the selected unit.
 */
public class Scroller {
  
  private LevelMap game;
  
  public int unitIndex;
  
  public int snapX, snapY;
  
  public int mode;
  public int edgeFlags;
  
  // Frame updating variables
  public boolean moving;
  
  public int lastSnapX, lastSnapY;
  public int[] lastSnap;
  
  public int maxX, maxY;
  public int minX, minY;
  
  public int curX, curY;
  public int phase;
  
  public Scroller(LevelMap game) {
    
    this.game = game;
    
    snapX = -1;
    snapY = -1;
    
    mode = -1;
    
    lastSnap = new int[4];
    lastSnap[2] = 240;
    lastSnap[3] = 320;
    
    unitIndex = -1;
  }

  public void reset() {
    mode = -1;
    unitIndex = this.game.playerIndex;
    setMode(5);
  }
  
  public void selectUnit(int unitIndex) {
    
    // Select the unit
    this.unitIndex = unitIndex;

    // Updating
    this.snapX = Math.min(Math.max(this.game.units[this.unitIndex].posX - 240 / 2,
                this.minX), this.maxX);

    this.snapY = Math.min(Math.max(this.game.units[this.unitIndex].posY - 320 / 2,
                this.minY), this.maxY);
    
    this.edgeFlags = 0;
    
    this.lastSnapX = this.snapX;
    this.lastSnapY = this.snapY;
    
    this.lastSnap[0] = this.lastSnapX;
    this.lastSnap[1] = this.lastSnapY;
  }
  
  public void setX(int x) {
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
    
    snapX = curX;
    snapY = curY;
    
    edgeFlags = 0;
    
    this.lastSnapX = this.snapX;
    this.lastSnapY = this.snapY;
    
    this.lastSnap[0] = this.lastSnapX;
    this.lastSnap[1] = this.lastSnapY;
  }
  
  public void update() {
    
    this.moving = true;
    
    this.lastSnapX = Math.min(Math.max(this.game.units[this.unitIndex].posX - 240 / 2,
        this.minX), this.maxX);

    this.lastSnapY = Math.min(Math.max(this.game.units[this.unitIndex].posY - 320 / 2,
        this.minY), this.maxY);
    
    if (this.lastSnapX != this.minX && this.lastSnapX != this.maxX) {
      if (this.game.units[this.unitIndex].posX > this.game.units[this.unitIndex].lastX) {
        this.edgeFlags &= ~8;
        this.edgeFlags |= 2;
      }
      else if (this.game.units[this.unitIndex].posX < this.game.units[this.unitIndex].lastX) {
        this.edgeFlags &= ~2;
        this.edgeFlags |= 8;
      }
      else {
        this.edgeFlags &= ~2;
        this.edgeFlags &= ~8;
      }
    }
    
    if (this.lastSnapY != this.minY && this.lastSnapY != this.maxY) {
      if (this.game.units[this.unitIndex].posY > this.game.units[this.unitIndex].lastY) {
        this.edgeFlags &= ~1;
        this.edgeFlags |= 4;
      }
      else if (this.game.units[this.unitIndex].posY < this.game.units[this.unitIndex].lastY) {
        this.edgeFlags &= ~4;
        this.edgeFlags |= 1;
      }
      else {
        this.edgeFlags &= ~1;
        this.edgeFlags &= ~4;
      }
    }
    
    if (this.lastSnap[0] == this.lastSnapX && this.lastSnap[1] == this.lastSnapY) {
      this.moving = false;
      return;
    }
    
    this.lastSnap[0] = this.lastSnapX;
    this.lastSnap[1] = this.lastSnapY;
  }
  
  public void setMode(int mode) {
    
    if (mode == this.mode) {
      return;
    }
    
    this.mode = mode;
    
    if ((game.gridWidth << game.shiftX) >= 240) {
      
      this.minX = 0;
      this.maxX = (game.gridWidth << game.shiftX) - 240;
    }
    else {
      
      this.minX = ((game.gridWidth << game.shiftX) - 240) >> 1;
      this.maxX = this.minX;
    }
    
    if ((game.gridHeight << game.shiftY) >= 320) {
      
      this.minY = 0;
      this.maxY = (game.gridHeight << game.shiftY) - 320;
    }
    else {
      
      this.minY =  ((game.gridHeight << game.shiftY) - 320) >> 1;
      this.maxY = this.minY;
    }
    
    this.snapX = Math.min(Math.max(this.game.units[this.unitIndex].posX - 240 / 2,
                this.minX), this.maxX);

    this.snapY = Math.min(Math.max(this.game.units[this.unitIndex].posY - 320 / 2,
                this.minY), this.maxY);
    
    this.edgeFlags = 0;
    
    this.lastSnapX = this.snapX;
    this.lastSnapY = this.snapY;
    
    this.lastSnap[0] = this.lastSnapX;
    this.lastSnap[1] = this.lastSnapY;
  }
}
