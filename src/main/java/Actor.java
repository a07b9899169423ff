/*
 * Holds the position, animation, combat and effect state of one on-screen entity. Sprite data is
 * resolved through a SpriteLoader given to attach after construction, so setAnimation, reset,
 * update and draw need that call first. update advances the animation on each call and, when the
 * last frame is reached, picks the next animation from animState and the type. For many types,
 * update also reads and writes static BoardState and Engine fields to run multi-stage moves,
 * combos and ultimates. computeBounds, getWidth and getHeight derive collision rectangles from
 * fixed per-type sizes or from per-frame hitboxes, writing into one shared bounds array.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
	/**
	 * Null until attach; every animation lookup, hitbox lookup and sprite draw goes through it.
	 */
	SpriteLoader sprites;
	/**
	 * Resource index from findResourceIndex(typeId); passed with frameSet to every SpriteLoader
	 * query.
	 */
	private int spriteRef;
	/**
	 * Action index for animId, recomputed by setAnimation and setType.
	 */
	private int frameSet;
	/**
	 * Scratch hitbox index reused by getWidth and getHeight.
	 */
	private int lookupIndex;
	/**
	 * Four ints: x, y, width, height. computeBounds overwrites and returns this same array, so a
	 * caller that keeps the result sees it change on the next call. In state 10, width and height
	 * are read as they stand and never written here.
	 */
	public int[] bounds;
	/**
	 * -1 marks "no variant"; reset, draw and computeBounds branch on it.
	 */
	public short variant = -1;
	public byte state = -1;
	public byte direction = 1;
	public byte drawLayer = 0;
	/**
	 * Animation mode that update switches on at the last frame; 0 also hides the sprite in draw
	 * unless state is 9 with no variant.
	 */
	public byte animState = 0;
	public int posX = -1;
	public int posY = -1;
	/**
	 * Subtracted from the drawn y only; computeBounds ignores it. reset restores it from
	 * spawnOffset.
	 */
	public int offsetZ = 0;
	public int offsetX = 0;
	public int headHeight = 0;
	/**
	 * Position seen on the previous update, used to set stationary.
	 */
	public int lastX = -1;
	public int lastY = -1;
	public int tickCount = 0;
	public byte hitPoints = 15;
	/**
	 * Values 0 to 3 are added to base animation numbers, for example 1 + orientation.
	 */
	public byte orientation = 2;
	/**
	 * Ticks since the current animation began; findFrameAt maps it to frameIndex.
	 */
	public short animTick = 0;
	public int frameCount = 0;
	public short frameIndex = 0;
	/**
	 * setAnimation ignores a request for this same number, so update restarts a looping animation
	 * by zeroing animTick and frameIndex directly.
	 */
	public int animId = -1;
	public short typeId = 0;
	public byte priority = 0;
	public byte flagsB = 0;
	public int targetId = -1;
	public int timer = 0;
	/**
	 * Copied into pauseFrames when the fallback branch of animState 7/17 ends.
	 */
	public byte pauseTime = 10;
	/**
	 * While positive in state 6 or 7, both update and draw return early.
	 */
	public byte pauseFrames = 0;
	public byte hitFlags = 0;
	public int spawnX = -1;
	public int spawnY = -1;
	public int spawnOffset = 0;
	public int animIndex = -1;
	public byte spawnOrientation = 2;
	public short defaultTarget = -1;
	public byte initialAnimState = 0;
	public boolean initialized = false;
	public boolean looping = false;
	public boolean skipNext = false;
	public boolean hidden = false;
	public boolean dirty = false;
	public boolean dead = false;
	public boolean stationary = false;
	public byte phase;
	public byte weaponElement = 5;
	public byte armorElement = 5;
	public int pendingAnim = -1;
	public boolean paused = false;
	public byte attackPhase = -1;
	public int subState = -1;
	public int lastTarget = -1;
	public byte ammo = 0;
	public byte moveSpeed = 0;
	public short speedScale = 0;
	public byte layer = 0;
	public byte flipped = 0;
	public byte chargeCount = 0;
	public byte questMark = -1;
	public ScriptParam objectParam = new ScriptParam();
	public short nextState = -1;
	public int hp = -1;
	public int maxHp = -1;
	public byte frameTick;
	public byte hitRate;
	public short waitCount;
	/**
	 * 19 slots each; a grade of -1 with a timer of 0 is the value the constructor and reset write.
	 */
	public byte[] effectGrades;
	public short[] effectTimers;
	public boolean ended;
	public byte level = 1;
	public short attack;
	public short defense;
	public byte dodgeRate;
	public byte evasion;
	public boolean stuck;
	public int actionTimer;
	public boolean airborne = false;
	public short xSpeed;
	public short ySpeed;
	public boolean frozen = false;
	public Tile sprite;
	public int soundId;
	public int bodyIndex;
	public byte jumpFrames;
	public int lastHealth;
	public byte sideState = -1;
	public int defaultSize = 16;
	public int score = 0;
	public int coins = 0;
	public int turnCount = 0;
	public boolean hurt = false;
	public boolean blocked = false;
	public int frameCounter = 0;
	public boolean attacking = false;
	public byte count;
	public byte savedAnim;
	public byte fallState = 0;
	public boolean grounded;
	public boolean active = false;
	public boolean dying = false;

	/**
	 * Allocates bounds and the effect arrays but resolves no sprite data; attach must follow
	 * before animating or drawing.
	 */
	public Actor(short typeId) {
        this.bounds = new int[4];
        this.effectGrades = new byte[19];
        this.effectTimers = new short[19];
        this.typeId = typeId;

        // Counts down from 18 so all 19 slots are cleared.
        for(int i = 18; i >= 0; --i) {
            this.effectGrades[i] = -1;
            this.effectTimers[i] = 0;
        }

        this.initialized = true;
        this.ended = true;
    }

    /**
     * Drops references only. Afterwards computeBounds, update, draw or reset would dereference
     * null, so the actor must not be used again.
     */
    public void release() {
        this.sprites = null;
        this.bounds = null;
        this.effectGrades = null;
        this.effectTimers = null;
        this.sprite = null;
    }

    /**
     * With typeId -1, no resource is resolved and reset is not run; otherwise the actor is placed
     * at its spawn point with its starting animation.
     */
    public void attach(SpriteLoader sl) {
        this.sprites = sl;
        if(this.typeId != -1) {
            this.spriteRef = this.sprites.findResourceIndex(this.typeId);
            this.reset();
        }
    }

    /**
     * Returns without change when the number is already current. Otherwise it zeroes the tick
     * counters, then resolves the action and its length for later frame lookups.
     */
    public void setAnimation(int animationNumber) {
    	if(this.animId == animationNumber) {
    		return;
    	}
    	
        this.frameTick = 0;
        this.animId = animationNumber;
        this.animTick = 0;
        this.frameIndex = 0;
        this.frameSet = this.sprites.findActionIndex(this.spriteRef, this.animId);
        this.frameCount = this.sprites.getSequenceLength(this.spriteRef, this.frameSet);
    }

    /**
     * Returns the rectangle for the given box id, or null when none applies. Box 51 uses fixed
     * sizes keyed on typeId, often varied by variant, orientation, animState, stage or ultimate
     * state. Other ids, and the 51 cases that fall through, read the current frame's hitbox from
     * the sprite data.
     */
    public int[] computeBounds(int boxId) {
        // Keeps the stored width and height and places the box with its bottom centre at the
        // position. Example: posX 100, posY 50, width 20, height 30 gives x 90, y 20.
        if(this.state == 10) {
            this.bounds[0] = this.posX - (this.bounds[2] >> 1);
            this.bounds[1] = this.posY - this.bounds[3];
            return this.bounds;
        } else if(boxId == 51) {
            if(this.typeId == 324) {
                return null;
            } else if(this.typeId == 323) {
                // Orientation 1 spans from 8 left of posX to 72 right of it, and orientation 3
                // mirrors that. Any other orientation leaves bounds as the previous call left
                // them.
                if (this.variant != -1) {
                    if(this.orientation == 1) {
	        			this.bounds[0] = this.posX - 8;
	        	        this.bounds[1] = this.posY - 32;
	        	        this.bounds[2] = 80;
	        	        this.bounds[3] = 48;
	        		} else if(this.orientation == 3) {
	        	        this.bounds[0] = this.posX - 72;
	        	        this.bounds[1] = this.posY - 32;
	        	        this.bounds[2] = 80;
	        	        this.bounds[3] = 48;
	        		}
	        	} else {
	        		this.bounds[0] = this.posX - 8;
		            this.bounds[1] = this.posY - 8;
		            this.bounds[2] = 16;
		            this.bounds[3] = 16;
	        	}
	        	
            	return this.bounds;
            } else if(this.typeId == 70){
            	this.bounds[0] = this.posX - 16;
	            this.bounds[1] = this.posY - 32;
	            this.bounds[2] = 32;
	            this.bounds[3] = 32;
            	return this.bounds;
            } else if(this.typeId == 21 || this.typeId == 22 || this.typeId == 35) {
            	// Orientations 0 and 2 give a tall 16x32 box and 1 and 3 a wide 32x16 box; other
            	// values leave bounds unchanged.
            	switch(this.orientation) {
            	case 0:
            	case 2:
		            this.bounds[0] = this.posX - 8;
		            this.bounds[1] = this.posY - 16;
		            this.bounds[2] = 16;
		            this.bounds[3] = 32;
	            	break;
	            case 1:
	            case 3:
	        		this.bounds[0] = this.posX - 16;
	        		this.bounds[1] = this.posY - 8;
	        		this.bounds[2] = 32;
	        		this.bounds[3] = 16;
	            	break;
				default:
					break;
            	}
            	return this.bounds;
            } else if(this.typeId == 92) {
            	// Outside animState 2, the array is returned holding whatever the previous call
            	// wrote.
            	if(this.animState == 2) {
            		this.bounds[0] = this.posX - 16;
    	            this.bounds[1] = this.posY - 16;
    	            this.bounds[2] = 32;
    	            this.bounds[3] = 16;
            	}
            	
            	return this.bounds;
            } else if(this.typeId == 97) {
            	this.bounds[0] = this.posX - 16;
	            this.bounds[1] = this.posY - 64;
	            this.bounds[2] = 32;
	            this.bounds[3] = 64;
            	return this.bounds;
            } else if(this.typeId == 51 || this.typeId == 200) {
            	this.bounds[0] = this.posX - 20;
	            this.bounds[1] = this.posY - 12;
	            this.bounds[2] = 40;
	            this.bounds[3] = 12;
            	
            	return this.bounds;
            } else if(this.typeId == 43) {
            	this.bounds[0] = this.posX - 15;
	            this.bounds[1] = this.posY - 18;
	            this.bounds[2] = 30;
	            this.bounds[3] = 18;
            	return this.bounds;
            } else if(this.typeId == 8 && this.variant == 501) {
            	// Stage 3 shrinks the box to the default 16x16 centred square.
            	if(Engine.stageId != 3) {
            		this.bounds[0] = this.posX - 20;
                    this.bounds[1] = this.posY - 14;
                    this.bounds[2] = 40;
                    this.bounds[3] = 48;
            	} else {
            		this.bounds[0] = this.posX - 8;
		            this.bounds[1] = this.posY - 8;
		            this.bounds[2] = 16;
		            this.bounds[3] = 16;
            	}
            	
            	return this.bounds;
            } else if(this.typeId == 6 && this.variant == 500) {
            	if(Engine.stageId != 3) {
            		this.bounds[0] = this.posX - 20;
                    this.bounds[1] = this.posY - 14;
                    this.bounds[2] = 40;
                    this.bounds[3] = 48;
            	} else {
            		this.bounds[0] = this.posX - 8;
		            this.bounds[1] = this.posY - 8;
		            this.bounds[2] = 16;
		            this.bounds[3] = 16;
            	}
            	
            	return this.bounds;
            } else if(this.typeId == 94) {
            	// Only animState 1 gets a fixed box. Other states leave the chain and use the
            	// frame hitbox lookup with box id 51; types 322 and 325 below work the same way.
            	if(this.animState == 1) {
                    this.bounds[0] = this.posX - 32;
                    this.bounds[1] = this.posY - 16;
                    this.bounds[2] = 64;
                    this.bounds[3] = 16;
                    return this.bounds;
            	}
            }else if(this.typeId == 322) {
            	if(this.animState == 1) {
                    this.bounds[0] = this.posX - 32;
                    this.bounds[1] = this.posY - 43;
                    this.bounds[2] = 64;
                    this.bounds[3] = 43;
                    return this.bounds;
            	}
            }else if(this.typeId == 325) {
            	if(this.animState == 1) {
                    this.bounds[0] = this.posX - 32;
                    this.bounds[1] = this.posY - 66;
                    this.bounds[2] = 64;
                    this.bounds[3] = 66;
                    return this.bounds;
            	}
            } else if(this.typeId == 110) {
            	this.bounds[0] = this.posX - 16;
	            this.bounds[1] = this.posY - 20;
	            this.bounds[2] = 32;
	            this.bounds[3] = 20;
            	return this.bounds;
            } else if(this.typeId == 111 || this.typeId == 112) {
            	this.bounds[0] = this.posX - 4;
	            this.bounds[1] = this.posY - 4;
	            this.bounds[2] = 8;
	            this.bounds[3] = 8;
            	return this.bounds;
            } else if(this.typeId == 113) {
            	this.bounds[0] = this.posX - 12;
	            this.bounds[1] = this.posY - 12;
	            this.bounds[2] = 24;
	            this.bounds[3] = 24;
            	return this.bounds;
            } else if(this.typeId == 117 || this.typeId == 121) {
            	// these take their bounds from the sprite frame data below
            } else if(this.typeId == 124) {
            	// While an ultimate is active, the box grows to a 120x120 square centred on the
            	// position; update clears that flag when the ultimate's loops run out.
            	if(BoardState.ultimateActive) {
            		this.bounds[0] = this.posX - 60;
                    this.bounds[1] = this.posY - 60;
                    this.bounds[2] = 120;
                    this.bounds[3] = 120;
            	} else {
            		this.bounds[0] = this.posX - 14;
                    this.bounds[1] = this.posY - 20;
                    this.bounds[2] = 28;
                    this.bounds[3] = 28;
            	}
            	return this.bounds;
            } else if(this.typeId == 125) {
            	if(BoardState.ultimateActive) {
            		this.bounds[0] = this.posX - 60;
                    this.bounds[1] = this.posY - 60;
                    this.bounds[2] = 120;
                    this.bounds[3] = 120;
            	} else {
            		this.bounds[0] = this.posX - 14;
            		this.bounds[1] = this.posY - 20;
                    this.bounds[2] = 28;
                    this.bounds[3] = 28;
            	}
            	return this.bounds;
            } else if(this.typeId == 126) {
            	if(BoardState.ultimateActive) {
            		this.bounds[0] = this.posX - 60;
                    this.bounds[1] = this.posY - 60;
                    this.bounds[2] = 120;
                    this.bounds[3] = 120;
            	} else {
            		this.bounds[0] = this.posX - 32;
            		this.bounds[1] = this.posY - 32;
                    this.bounds[2] = 64;
                    this.bounds[3] = 64;
            	}
            	return this.bounds;
            } else if(this.typeId == 127) {
            	if(BoardState.ultimateActive) {
            		this.bounds[0] = this.posX - 60;
                    this.bounds[1] = this.posY - 60;
                    this.bounds[2] = 120;
                    this.bounds[3] = 120;
            	} else {
            		this.bounds[0] = this.posX - 14;
            		this.bounds[1] = this.posY - 20;
                    this.bounds[2] = 28;
                    this.bounds[3] = 28;
            	}
            	return this.bounds;
            } else if(this.typeId == 214 || this.typeId == 215 || this.typeId == 218 || this.typeId == 216) {
                this.bounds[0] = this.posX - 16;
                this.bounds[1] = this.posY - 16;
                this.bounds[2] = 32;
                this.bounds[3] = 32;
 
                return this.bounds;
            } else if(this.typeId == 130 || this.typeId == 131 || this.typeId == 132) {
                this.bounds[0] = this.posX - 24;
                this.bounds[1] = this.posY - 32;
                this.bounds[2] = 48;
                this.bounds[3] = 32;

                return this.bounds;
            } else if(this.typeId == 152) {
            	this.bounds[0] = this.posX - 18;
                this.bounds[1] = this.posY - 16;
                this.bounds[2] = 36;
                this.bounds[3] = 32;

                return this.bounds;
            } else if(this.typeId == 133) {
                this.bounds[0] = this.posX - 55;
                this.bounds[1] = this.posY - 50;
                this.bounds[2] = 110;
                this.bounds[3] = 50;
                return this.bounds;
            } else if(this.typeId == 83) {
            	this.bounds[0] = this.posX - 16;
                this.bounds[1] = this.posY - 32;
                this.bounds[2] = 32;
                this.bounds[3] = 32;
                
                return this.bounds;
            } else if(this.typeId == 11 && (this.variant == 502 || (Engine.stageId == 8 && this.variant == 12))) {
                this.bounds[0] = this.posX - 20;
                this.bounds[1] = this.posY - 14;
                this.bounds[2] = 40;
                this.bounds[3] = 48;
                
                return this.bounds;
            } else if(this.typeId == 14 && (Engine.stageId == 29 && this.variant == 14)) {
                this.bounds[0] = this.posX - 16;
                this.bounds[1] = this.posY - 14;
                this.bounds[2] = 32;
                this.bounds[3] = 24;
                
                return this.bounds;
            } else {
            	if(this.typeId == 137) {
                    this.bounds[0] = this.posX - 8;
                    this.bounds[1] = this.posY - 30;
                    this.bounds[2] = 16;
                    this.bounds[3] = 30;
                    return this.bounds;
                }
            	
            	
                // Any other type falls back to a 16x16 square centred on the position.
                this.bounds[0] = this.posX - 8;
                this.bounds[1] = this.posY - 8;
                this.bounds[2] = 16;
                this.bounds[3] = 16;
                return this.bounds;
            }
        }

        // Looks up the box for the current frame; -1 means the frame has no such box.
        int index = this.sprites.findHitboxIndex(this.spriteRef, this.frameSet, this.frameIndex, boxId);
        
        if(index == -1) {
            return null;
        } else {
            // Hitbox x and y are offsets from the actor's position, while width and height are
            // taken as is.
            this.bounds[0] = this.posX + this.sprites.getHitboxX(this.spriteRef, this.frameSet, this.frameIndex, index);
            this.bounds[1] = this.posY + this.sprites.getHitboxY(this.spriteRef, this.frameSet, this.frameIndex, index);
            this.bounds[2] = this.sprites.getHitboxWidth(this.spriteRef, this.frameSet, this.frameIndex, index);
            this.bounds[3] = this.sprites.getHitboxHeight(this.spriteRef, this.frameSet, this.frameIndex, index);
            // When either size is zero, x moves left by half the width and y up by the height.
            // Example: offset y 0, width 0, height 20 gives y = posY - 20 with x unchanged.
            if(this.bounds[2] == 0 || this.bounds[3] == 0) {
                this.bounds[0] -= this.bounds[2] >> 1;
                this.bounds[1] -= this.bounds[3];
            }

            return this.bounds;
        }
    }

    /**
     * State 10 returns the stored width. The player type and state 2 return 16. Others read the
     * current frame's box-51 width, or 0 when the frame has none. The fixed per-type sizes in
     * computeBounds are not consulted.
     */
    public int getWidth() {
        if(this.state == 10) {
            return this.bounds[2];
        } else if(this.typeId != Engine.PLAYER_TYPE && this.state != 2) {
            this.lookupIndex = this.sprites.findHitboxIndex(this.spriteRef, this.frameSet, this.frameIndex, 51);
            return this.lookupIndex != -1 ? this.sprites.getHitboxWidth(this.spriteRef, this.frameSet, this.frameIndex, this.lookupIndex) : 0;
        } else {
            return 16;
        }
    }

    /**
     * Same rules as getWidth, except that state 3 also returns 16.
     */
    public int getHeight() {
        if(this.state == 10) {
            return this.bounds[3];
        } else if(this.typeId != Engine.PLAYER_TYPE && this.state != 3 && this.state != 2) {
            this.lookupIndex = this.sprites.findHitboxIndex(this.spriteRef, this.frameSet, this.frameIndex, 51);
            return this.lookupIndex != -1 ? this.sprites.getHitboxHeight(this.spriteRef, this.frameSet, this.frameIndex, this.lookupIndex) : 0;
        } else {
            return 16;
        }
    }

    /**
     * Draws at the position minus the camera, offsetX and offsetZ. Nothing is drawn in state 10 or
     * while a state 6/7 pause runs.
     */
    public void draw(Graphics g, int camX, int camY) {
        int x = 0;
        int y = 0;
        if(this.state == 10) {
            return;
        }

        if((this.state == 6 || this.state == 7) && this.pauseFrames > 0) {
            return;
        }

        // Draws the beam under a full-screen clip before the sprite; frameTick, capped at 4 in
        // update, is passed along with it.
        if(this.typeId == 217 && this.animState != 0) {
            g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
            Utils.drawBeam(g, this.posX - camX, 0, this.posY - camY, this.frameTick);
        }
        
        if(this.animState != 0 || (this.state == 9 && this.variant == -1))
        {
            // The player and type 1 obey their Engine hidden flags; every other type is drawn
            // whenever the visibility check above passes.
            if((this.typeId == Engine.PLAYER_TYPE && !Engine.playerHidden) || (this.typeId == 1 && !Engine.partnerHidden) || (this.typeId != Engine.PLAYER_TYPE && this.typeId != 1)){
                x = this.posX - camX - this.offsetX;
                y = this.posY - this.offsetZ - camY;
                this.sprites.draw(g, x, y, this.spriteRef, this.frameSet, this.frameIndex);
            }
        }
    }

    /**
     * Fills an ellipse of the given size centred on posX - offsetX and posY, with offsetZ not
     * applied. Example: width 20 puts the left edge 10 pixels left of that point. It uses the same
     * visibility rule as the sprite draw.
     */
    public void draw(Graphics g, int color, int camX, int camY, int width, int height) {
        if(this.animState != 0 || (this.state == 9 && this.variant == -1)) {
	        g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
	        g.setColor(color);
	        g.fillArc(this.posX - camX - this.offsetX - (width >> 1), this.posY - camY - (height >> 1), width, height, 0, 360);
        }
    }

    /**
     * Resolves the new type's animation 0 directly instead of through setAnimation, so animTick,
     * frameIndex and frameTick keep their old values. Without an attached loader, only the ids
     * change.
     */
    public void setType(short typeId) {
        this.typeId = typeId;
        this.animId = 0;
        if(this.sprites != null) {
            this.spriteRef = this.sprites.findResourceIndex(this.typeId);
            this.frameSet = this.sprites.findActionIndex(this.spriteRef, this.animId);
            this.frameCount = this.sprites.getSequenceLength(this.spriteRef, this.frameSet);
        }

        this.offsetZ = 0;
    }

    /**
     * Restores spawn position, orientation and target, recomputes derived stats and picks the
     * starting animation. attach calls it, so sprites are always present by then.
     */
    public void reset() {
        this.posX = this.spawnX;
        this.posY = this.spawnY;
        this.offsetZ = this.spawnOffset;
        this.offsetX = 0;
        this.lastX = this.posX;
        this.lastY = this.posY;
        // Runs before hp is copied from maxHp; the player keeps its current hp.
        GameRules.initDerived(this);
        if(this.typeId != Engine.PLAYER_TYPE) {
            this.hp = this.maxHp;
        }

        this.nextState = this.defaultTarget;
        this.orientation = this.spawnOrientation;
        this.pauseFrames = 0;
        this.waitCount = 0;
        // Type 323 skips both state adjustments and takes initialAnimState unchanged.
        if(this.typeId != 323) {
	        // This rewrites the stored initialAnimState, so the change persists across later
	        // resets. Types 180 to 184 keep theirs.
	        if((this.state == 9 || this.state == 5) && this.variant == -1) {
	        	if(this.typeId < 180 || this.typeId > 184) {
	        		this.initialAnimState = 1;
	        	}
	        }
	
	        // Types in state 9 with a variant, other than the four listed, move to state 5 for
	        // good.
	        if((this.state == 9) && this.typeId != 167 && this.typeId != 95 && this.typeId != 99 && this.typeId != 160 && this.variant != -1) {
	            this.state = 5;
	        }
	
	        this.animState = this.initialAnimState;
        } else {
        	this.animState = this.initialAnimState;
        }
        
        // Relies on orientation having just been set to spawnOrientation, because pickAnim mixes
        // both fields.
        if(this.state != 10 && this.typeId != 187 && this.typeId != 120) {
            this.animIndex = this.pickAnim(this.initialAnimState);
            this.setAnimation(this.animIndex);
        }

        // Hand-in takes precedence over offer. If neither applies, questMark keeps its earlier
        // value rather than returning to -1.
        if(this.state == 3) {
            if(GameRules.hasQuestToHandIn(Engine.stageId, this.variant)) {
                this.questMark = 0;
            } else if(GameRules.hasQuestToOffer(Engine.stageId, this.variant)) {
                this.questMark = 1;
            }
        }

        this.stuck = false;
        this.actionTimer = 0;
        for(int i = 18; i >= 0; --i) {
            this.effectGrades[i] = -1;
            this.effectTimers[i] = 0;
        }
    }

    /**
     * Maps a starting mode to an animation number. Mode 2 gives 1 + spawnOrientation, for example
     * 3 when spawnOrientation is 2, and mode 8 gives 21 + spawnOrientation. Unlisted modes use 1 +
     * (mode - 2) * 4 + orientation. Example: mode 3 with orientation 1 gives 1 + 4 + 1 = 6.
     */
    private int pickAnim(int startState) {
        if(startState == 0) {
            return 0;
        } else if(startState == 1) {
            return 1;
        } else if(startState == 2) {
        	if(this.typeId == 5) {
        		return 2;
        	} else {
        		return (1 + this.spawnOrientation);
        	}
        } else if(startState == 8) {
            return (21 + this.spawnOrientation);
        } else {
            if(startState == 28) {
                return 9;
            } else if(this.typeId == 133 || this.typeId == 51 || this.typeId == 200 || this.typeId == 98 || this.typeId == 5 || this.typeId == 117) {
            	return 1;
            } else if(this.typeId >= 130 && this.typeId <= 132) {
                // Phase 0 starts on animation 1, and any other phase on 2.
                if (this.phase == 0) {
                	return 1;
                } else {
                	return 2;
                }
            } else if(this.typeId == 43) {
                return 0;
            } else if(this.typeId == 31 || this.typeId == 32 || this.typeId == 33 || this.typeId == 510) {
            	return 1;
            } else {
                return (1 + ((startState - 2) << 2) + (this.orientation));
            }
        }
    }

    /**
     * Advances the animation by one tick. When the last frame is reached, the current animState
     * and type decide the next step. Most cases either switch animation, with setAnimation zeroing
     * the counters, or loop by zeroing animTick and frameIndex. Several cases also move BoardState
     * or Engine counters.
     */
    public void update() {
    	if(this.state == 10 || this.typeId == 120) {
    		return;
    	}
    	
    	if(this.typeId != 120) {
	        // stationary is true when the position did not change since the previous update.
	        if(this.posX == this.lastX && this.posY == this.lastY) {
	            this.stationary = true;
	        } else {
	            this.stationary = false;
	        }
	
	        this.lastX = this.posX;
	        this.lastY = this.posY;
        }

        if((this.state == 6 || this.state == 7) && this.pauseFrames > 0) {
            return;
        } else {
        	// Publishes the tick count before it is incremented.
        	if(this.typeId == 220 && this.subState == 3) {
        		BoardState.extraCount = this.animTick;
        	}
        	
            this.animTick++;
            
            // Capped at 4 for this type, the value draw passes to the beam.
            if(this.typeId == 217) {
            	if(this.frameTick < 4) {
        			this.frameTick++;
        		}
            } else {
            	this.frameTick++; // update the frame tick
            }
            
            this.frameIndex = this.sprites.findFrameAt(this.spriteRef, this.frameSet, this.animTick);
            
            // Frames are numbered from 0, so reaching frameCount - 1 means the sequence is
            // finished.
            if (this.frameIndex >= this.frameCount - 1) { // reached the last frame of the current animation
            	if (this.animState == 1) {
            		// The listed types return to idle animation 0 with animState 0. Type 28 moves
            		// to its orientation's animation in animState 2, and all other types loop.
            		if (this.typeId == 114 || this.typeId == 115 || this.typeId == 124
                            || this.typeId == 125 || this.typeId == 126 || this.typeId == 127 || this.typeId == 205
                            || this.typeId == 214 || this.typeId == 215 || this.typeId == 216 || this.typeId == 218
                            || this.typeId == 123 || this.typeId == 129 || this.typeId == 116 || this.typeId == 203
                            || this.typeId == 222 || this.typeId == 223 || this.typeId == 122 || this.typeId == 220
                            || this.typeId == 221) {
                        this.setAnimation(0);
                        this.animState = 0;
                        
                        // Consumes one move stage. Example: moveStagesLeft 0 drops to -1, which
                        // clears activeMoveCode.
                        if(this.typeId == 220 && this.subState < 4) {
                        	BoardState.moveStagesLeft--;
                        	
                            if (BoardState.moveStagesLeft == -1) {
                            	BoardState.activeMoveCode = -1;
                            }
                        }
                    } else if(this.typeId == 28) {
                        this.setAnimation((1 + this.orientation));
                        this.animState = 2;
                    } else {
                        this.animTick = 0;
                        this.frameIndex = 0;
                    }
                } else if (this.animState == 2) {
                    if (this.state == 7 || this.state == 6) {
                        this.setAnimation(0);
                        this.animState = 0;
                    } else if (this.typeId == 205) {
                    	// When waitCount is 0, animState becomes 0 but the animation id stays;
                    	// otherwise the animation loops.
                    	if(this.waitCount == 0) {
	                    	this.animState = 0;
	                    } else {
	                    	this.animTick = 0;
	                        this.frameIndex = 0;
	                    }
                    } else if(this.typeId == 219) {
                        this.setAnimation(0);
                        this.animState = 0;
                    } else if(this.typeId == 323) {
                    	// Saves count in savedAnim, then switches to animation 9 in animState 28;
                    	// the 28 branch below loops it for this type.
                    	this.savedAnim = this.count;
            			this.setAnimation(9);
            			this.animState = 28;
                    } else {
                        this.animTick = 0;
                        this.frameTick = 0;
                        this.frameIndex = 0;
                    }
                } else if (this.animState == 3) {
                    if(this.typeId == 94) {
                    	this.animState = 2;
                    	this.setAnimation(3);
                    } else if(this.typeId == 124 || this.typeId == 125 || this.typeId == 126 || this.typeId == 127) {
                        // Counts down the remaining repeats. Example: ultimateLoops 2 plays the
                        // animation twice more, then ends the ultimate, which shrinks the
                        // computeBounds box back.
                        if(BoardState.ultimateLoops == 0) {
                            this.setAnimation(0);
                            this.animState = 0;
                            BoardState.ultimateActive = false;
                        } else {
                            BoardState.ultimateLoops--;
                            this.animTick = 0;
                            this.frameIndex = 0;
                        }
                    } else {
                        this.animTick = 0;
                        this.frameIndex = 0;
                    }
                } else if (this.animState == 7 || this.animState == 17) {
                    if (this.typeId == Engine.PLAYER_TYPE) {
                        if (BoardState.activeMoveCode < -1 && !BoardState.drawn) {
                            // Codes -4, -7 and -9 continue the move instead of ending it.
                            if (BoardState.activeMoveCode == -4 || BoardState.activeMoveCode == -7 || BoardState.activeMoveCode == -9) {
                                if (BoardState.activeMoveCode == -4) {
                                    // Alternates between two swing animations while extra swings
                                    // remain, then returns to idle, consumes a stage and clears
                                    // the move code.
                                    if (BoardState.extraSwings > 0) {
                                        if (this.animId == 33 + this.orientation) {
                                            this.setAnimation(37 + this.orientation);
                                        } else {
                                            this.setAnimation(33 + this.orientation);
                                        }
                                        BoardState.extraSwings--;
                                    } else {
                                        this.animState = 2;
                                        this.setAnimation(1 + this.orientation);
                                        BoardState.moveStagesLeft--;
                                        BoardState.activeMoveCode = -1;
                                    }
                                } else if (BoardState.activeMoveCode == -7 || BoardState.activeMoveCode == -9) {
                                    // Only when exactly 2 stages remain does this switch to the
                                    // follow-up animation and drop to 1; otherwise nothing is
                                    // changed here.
                                    if (BoardState.moveStagesLeft == 2) {
                                        this.setAnimation(59 + this.orientation);
                                        BoardState.moveStagesLeft--;
                                    }
                                }
                            } else {
                                this.animState = 2;
                                this.setAnimation(1 + this.orientation);
                                BoardState.moveStagesLeft--;

                                // Every other code except -8 writes id 42 to the tile in the first
                                // equip slot.
                                if (BoardState.activeMoveCode != -8) {
                                    BoardState.tiles[BoardState.equipSlots[0]].id = 42;
                                }
                                BoardState.activeMoveCode = -1;
                            }
                        } else if (BoardState.ultimateActive) {
                            // While the ultimate runs, repeated calls keep the same id, so
                            // setAnimation does not restart it.
                            this.setAnimation(59 + this.orientation);
                        } else {
                            // A queued input continues the chain 13+o, then 82+o, then 78+o, with
                            // comboStep counting each step. Example: step 0 at 13+o becomes step 1
                            // on 82+o. If the current animation is neither of the two, only
                            // comboStep rises.
                            if (BoardState.equipSlots[0] != -1 && Engine.comboStep < 3) {
                                if (Engine.comboQueued) {
                                    Engine.comboStep++;
                                    if (this.animId == 13 + this.orientation) {
                                        Engine.comboAdvanced = true;
                                        this.setAnimation(82 + this.orientation);
                                        Engine.comboQueued = false;
                                    } else if (this.animId == 82 + this.orientation) {
                                        Engine.comboAdvanced = true;
                                        this.setAnimation(78 + this.orientation);
                                        Engine.comboQueued = false;
                                    }
                                } else {
                                    BoardState.drawn = false;
                                    Engine.comboQueued = false;
                                    this.looping = false;
                                    this.animState = 2;
                                    this.setAnimation(1 + this.orientation);
                                }
                            } else {
                                BoardState.drawn = false;
                                Engine.comboQueued = false;
                                this.looping = false;
                                Engine.comboStep = 0;
                                this.animState = 2;
                                this.setAnimation(1 + this.orientation);
                            }
                        }
                    } else if (this.typeId == 1) {
                        // Alternates between 13+o and 17+o while strikes remain. Example: 6
                        // strikes after a 13+o start gives seven plays in all, ending on 13+o, and
                        // the actor then goes idle.
                        if (Engine.partnerStrikes > 0) {
                            if (this.animId == 13 + this.orientation) {
                                this.setAnimation(17 + this.orientation);
                            } else {
                                this.setAnimation(13 + this.orientation);
                            }
                            Engine.partnerStrikes--;
                        } else {
                            // After 33+o the partner moves to 59+o in animState 5, where it loops.
                            if (this.animId == 33 + this.orientation) {
                                this.setAnimation(59 + this.orientation);
                                this.animState = 5;
                            } else {
                                this.animState = 2;
                                this.setAnimation(1 + this.orientation);
                            }
                        }
                    } else if(this.typeId == 137) {
                    	// Order is 13+o, then 17+o (clearing restCount), then 9+o, then idle. The
                    	// 17+o step repeats only while restCount was raised elsewhere.
                    	if(this.animId == 9 + this.orientation) {
                    		this.animState = 2;
                    		this.setAnimation(1 + this.orientation);
                    	} else if(this.animId == 13 + this.orientation) {
                            this.setAnimation(17 + this.orientation);
                            Engine.restCount = 0;
                        } else {
                            if(Engine.restCount > 0) {
                                this.animTick = 0;
                                this.frameIndex = 0;
                                Engine.restCount--;
                            } else {
                                this.setAnimation(9 + this.orientation);
                            }
                        }
                    } else {
                        this.looping = false;
                        // Starts the post-attack pause; it only blocks update and draw while state
                        // is 6 or 7.
                        this.pauseFrames = this.pauseTime;
                        this.animState = 2;
	                    if(this.typeId == 31 || this.typeId == 32 || this.typeId == 33) {
	                    	this.animState = 24;
                            this.setAnimation(9);
	                    } else {
	                    	if(this.typeId == 121) {
	                    		this.animState = 0;
	                    		this.setAnimation(0);
	                    	} else {
	                    		this.setAnimation(1 + this.orientation);
	                    	}
	                    }
                    }
                } else if (this.animState == 24) {
                	// After animation 9, types 31 to 33 enter animState 3 on 5+o, which loops
                	// there. After 10 they go idle on 1. Other types are left unchanged.
                	if(this.typeId == 31 || this.typeId == 32 || this.typeId == 33) {
                		if(this.animId == 9) {
                			this.animState = 3;
                            this.setAnimation(5 + this.orientation);
                        } else if(this.animId == 10) {
                            this.animState = 2;
                            this.setAnimation(1);
                        }
                	}
                } else if (this.animState == 8) {
                    // Clears the player's move bookkeeping while the animation keeps looping.
                    if (this.typeId == Engine.PLAYER_TYPE) {
                        BoardState.activeMoveCode = -1;
                        BoardState.moveStagesLeft = -1;
                    }
                    this.animTick = 0;
                    this.frameIndex = 0;
                } else if (this.animState == 6) {
                    this.animState = 2;
                    this.setAnimation(1 + this.orientation);
                } else if (this.animState == 13) {
                    this.animState = 2;
                    this.setAnimation(1 + this.orientation);
                } else if (this.animState == 5) {
                    // Type 137 lands: it clears airborne and Engine.leaping and sets phase 1.
                    // Other types loop.
                    if(this.typeId == 137) {
                    	this.animState = 2;
                        this.setAnimation(1 + this.orientation);
                        this.airborne = false;
                        Engine.leaping = false;
                        this.phase = 1;
                    } else {
                    	this.animTick = 0;
                        this.frameIndex = 0;
                    }
                } else if (this.animState == 28 || this.animState == 29 || this.animState == 32) {
                    // For the partner, 28 returns to idle and 29 starts a six-strike chain in
                    // animState 7. Nothing changes for 32.
                    if (this.typeId == 1) {
                        if (this.animState == 28) {
                            this.animState = 2;
                            this.setAnimation(1 + this.orientation);
                        } else if (this.animState == 29) {
                            Engine.partnerStrikes = 6;
                            this.animState = 7;
                            this.setAnimation(13 + this.orientation);
                        }
                    } else if(this.typeId == 323) {
                		this.animTick = 0;
                		this.frameIndex = 0;
                	} else {
                        this.animState = 2;
                        this.setAnimation(1);
                    }
                } else if (this.animState == 30) { 
                	this.animTick = 0;
                    this.frameIndex = 0;
                } else if(this.animState == 33) {
                	// Orientation 1 switches to 14 and 3 to 16. Others keep their animation, but
                	// all enter animState 30, which loops.
                	if(this.typeId == 323) {
                		if(this.orientation == 1) {
                    		this.setAnimation(14);
                    	} else if(this.orientation == 3) {
                    		this.setAnimation(16);
                    	}
                		this.animState = 30;
                	}
                } else if(this.animState == 31) {
                	this.animState = 2;
                    this.setAnimation(1 + this.orientation);
                } else {
                    this.animTick = 0;
                    this.frameIndex = 0;
                }
            }
            return;
        }
    }
}
