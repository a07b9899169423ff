/*
 * Draws short-lived effects that are either tied to a map unit (floating numbers, arrows cut from
 * a shared image, a sliced image reveal, white burst drawings) or placed at a map position (a
 * looping sprite animation). One of the init methods arms an effect, update advances it once per
 * tick, and render draws it relative to the camera from the counters update leaves behind. In
 * state 1, step counts down from frames, and update returns the effect to state 0 once step has
 * reached zero; state 2 animations loop until state is changed elsewhere. Unit-bound effects read
 * position and head height from owner.units at unitIndex on every render, so they follow the unit
 * as it moves.
 */
import javax.microedition.lcdui.Graphics;

public class FloatingEffect {
    private LevelMap owner;        // level map reference
    public byte state;          // state (0=none,1=particle,2=animation)
    private byte frames;        // total frame count
    private int number;        // display number
    private int digits;         // number of digits
    public int type;          // effect type
    public int offsetX;         // X offset
    public int offsetY;         // Y offset
    /**
     * Set to frames by initText and initSprite and lowered by one on each update; render uses it
     * as the phase counter, and update turns frames - step into the shift that slows moving types.
     */
    private byte step;         // current step (counts down)
    public byte speedX;         // X velocity
    public byte speedY;         // Y velocity
    private short unitIndex;    // target unit index
    public static byte typeNumberRed  = 0;    // type: number with fading red colour
    public static byte typeArrowLeft    = 1;    // type: left arrow
    public static byte typeArrowRight   = 2;    // type: right arrow
    public static byte typeArrowUp      = 3;    // type: up arrow
    /**
     * Render has no branch for this type, so such an effect draws nothing while it counts down.
     */
    public static byte typeMark         = 4;    // type: mark (not drawn)
    public static byte typeLevelUp          = 5;    // type: sliced image reveal
    public static byte typeNumberGreen  = 6;    // type: green number
    public static byte typeNumberSmall  = 7;    // type: small number
    public static byte typeBurstSmall   = 8;    // type: small burst particle
    public static byte typeBurst        = 9;    // type: big burst
    private SpriteLoader sprites;    // animation player
    private int animResource;       // current animation index
    private int animSequence;       // action index
    private short animTick;      // current animation step
    private int animFrameCount;      // total animation length
    private short animFrame;     // current animation frame
    public int ticks;         // action passed to initAnimation


    /**
     * Starts idle (state 0) and shares the owner's sprite loader, so owner.spriteLoader must
     * already be set; ticks stays -1 until initAnimation stores an action.
     */
    public FloatingEffect(LevelMap owner) {
        this.owner = owner;
        this.state = 0;
        this.sprites = owner.spriteLoader;
        this.ticks = -1;
    }

    // init floating number or arrow effect
    public void initText(int unitId, int value, int type) {
        this.state = 1;
        this.unitIndex = (short) unitId;
        this.type = type;
        // Shift binds looser than subtraction, so for a drawn value r this is (2 - r) * 8: r = 0
        // gives 16 and r = 2 gives 0, spreading effects sideways.
        this.speedX = (byte)(2 - Utils.randomBelow(5) << 3);
        // Vertical speed is 16 plus (2 - r) * 4, so r = 0 gives 24; update subtracts it from
        // offsetY, so positive values rise.
        this.speedY = (byte)(16 + (2 - Utils.randomBelow(5) << 2));
        this.offsetY = 0;
        this.offsetX = 0;

        // The loop counts decimal digits for centring: 345 becomes 34, then 3, giving 3 digits.
        // Zero and any negative value give 1, and render skips negative numbers.
        if(type == typeNumberRed || type == typeNumberGreen || type == typeNumberSmall) {
            this.number = value;
            this.frames = 6;
            this.digits = 1;
            while(value / 10 > 0) {
                digits++;
                value /= 10;
            }
        } else {
            this.frames = 4;
        }

        this.step = this.frames;
    }

    /**
     * Arms a non-moving effect on a unit without resetting the offsets. The level-up type lasts 21
     * plus half the image height (a 16 px image gives 29), bursts last 3, and any other type keeps
     * whatever frames held before.
     */
    public void initSprite(int unitId, int effectType) {
        this.unitIndex = (short) unitId;
        this.state = 1;
        this.type = effectType;
        if(effectType == typeLevelUp) {
            this.frames = (byte) (21 + (ImageCache.images[MainCanvas.levelUpImageId].getHeight() >> 1));
        }
        else if (type == typeBurstSmall || type == typeBurst) {
            this.frames = 3;
        }
        this.step = this.frames;
    }

    /**
     * Places the animation at a map position instead of on a unit, so unitIndex is -1 and
     * offsetX/offsetY hold world coordinates. Resource, sequence and its length are looked up once
     * here, so update only has to map ticks to frames.
     */
    public void initAnimation(short spriteType, int action, int posX, int posY) {
        this.state = 2;
        this.type = spriteType;
        this.unitIndex = -1;
        this.animResource = this.sprites.findResourceIndex(spriteType);
        this.animSequence = this.sprites.findActionIndex(this.animResource, action);
        this.animFrameCount = this.sprites.getSequenceLength(this.animResource, this.animSequence);
        this.animTick = 0;
        this.animFrame = 0;
        this.offsetX = posX;
        this.offsetY = posY;
        this.ticks = action;
    }

    public void update() {
        if(this.state == 1) {
            // The update that brings step to 0 leaves state at 1, so a render before the next
            // update still sees step 0; the effect retires one update later.
            if(this.step == 0) {
                this.state = 0;
            } else {
                if(this.type != typeLevelUp && type != typeBurstSmall && type != typeBurst) {
                    // The shift frames - step grows by one per update, halving the speed: speedY
                    // 24 over 6 frames lowers offsetY by 24, 12, 6, 3, 1, 0, which is 46 in total.
                    // Right shift rounds toward minus infinity, so speedX -16 decays to -1, not 0.
                    this.offsetX += this.speedX >> this.frames - this.step;
                    this.offsetY -= this.speedY >> this.frames - this.step;
                }
                this.step--;
            }
        } else if(this.state == 2) {
            this.animTick++;
            this.animFrame = this.sprites.findFrameAt(this.animResource,this.animSequence, this.animTick);
            // Once the looked-up frame passes the sequence length, tick and frame restart at 0, so
            // an animation never ends by itself.
            if(this.animFrame >= this.animFrameCount) {
                this.animTick = 0;
                this.animFrame = 0;
            }
        }
    }

    public void render(Graphics g,int camX,int camY) {
        if(this.state == 1) {
            if(this.type == typeNumberRed) {              // type 0: number with fading red colour
                if(this.number >= 0) {
                    // The red channel rises with the remaining steps and is capped at full: step 2
                    // gives 0x770000 + 0x660000 = 0xDD0000, step 3 and above give 0xFF0000, and
                    // step 0 gives 0x990000. X centres the number at 18 px per digit (3 digits
                    // start 27 px left); y puts its 22 px top above the unit's head, moved by
                    // offsetY.
                    Utils.drawNumber(g,Math.min(0xFF0000, 0x770000 + 0x220000 * (this.step + 1)),this.owner.units[this.unitIndex].posX  - camX + this.offsetX - (18 * this.digits >> 1),this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY - 22,18,22,5,8,this.number,20,true,0xFFFFFF);
                }
            } else if(this.type == typeNumberGreen) {       // type 6: green number
                if(this.number >= 0) {
                    Utils.drawNumber(g,65280,this.owner.units[this.unitIndex].posX  - camX + this.offsetX - (18 * this.digits >> 1),this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY - 22,18,22,5,8,this.number,20,true,0xFFFFFF);
                }
            } else if(this.type == typeNumberSmall) {       // type 7: small green number
                if(this.number >= 0) {
                    // Smaller 15 by 16 digits at the unit's own position, ignoring head height and
                    // offsetX, so only offsetY moves them.
                    Utils.drawNumber(g,65280,this.owner.units[this.unitIndex].posX  - camX - (15 * this.digits >> 1),this.owner.units[this.unitIndex].posY  - camY + this.offsetY,15,16,4,4,this.number,20,true,0xFFFFFF);
                }
            } else if(this.type == typeArrowLeft) {         // type 1: left arrow
                // Each arrow is a slice of one shared image shown through a 16 px high clip: left
                // shows image columns 0 to 61, right shows 62 to 94 because the image is drawn 62
                // px further left, and up shows 95 to 126. Anchor 20 is TOP|LEFT.
                g.setClip(this.owner.units[this.unitIndex].posX  - camX - 31,this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY,62,16);
                g.drawImage(ImageCache.images[MainCanvas.wordImageId], this.owner.units[this.unitIndex].posX  - camX - 31,this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY,20);
            } else if(this.type == typeArrowRight) {        // type 2: right arrow
                g.setClip(this.owner.units[this.unitIndex].posX  - camX - 16,this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY,33,16);
                g.drawImage(ImageCache.images[MainCanvas.wordImageId], this.owner.units[this.unitIndex].posX  - camX - 16 - 62,this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY,20);
            } else if(this.type == typeArrowUp) {           // type 3: up arrow
                g.setClip(this.owner.units[this.unitIndex].posX  - camX - 16,this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY,32,16);
                g.drawImage(ImageCache.images[MainCanvas.wordImageId], this.owner.units[this.unitIndex].posX  - camX - 16 - 95,this.owner.units[this.unitIndex].posY  - camY - this.owner.units[this.unitIndex].headHeight - 2 + this.offsetY,20);
            } else if(this.type == typeLevelUp) {               // type 5: image slid in and out in 2-pixel slices
                // This image sits at the unit's position without head height. Each 2 px row of the
                // image is clipped and drawn with its own sideways shift.
                int barY = this.owner.units[this.unitIndex].posY  - camY;
                // This is the image width divided by 8 and rounded up (60 px gives 8), the
                // distance a slice moves per step.
                int sliceShift = ImageCache.images[MainCanvas.levelUpImageId].getWidth() + 7 >> 3;
                int edgeFrames = (ImageCache.images[MainCanvas.levelUpImageId].getHeight() >> 2) + 3;
                int row;
                // With a 16 px high image, frames is 29 and edgeFrames is 7. Slices fly in while
                // step is above 21 (steps 22 to 29), the whole image shows for steps 7 to 21, and
                // slices fly out for steps 6 down to 0.
                if(this.step > this.frames - edgeFrames - 1) {
                    for(row = (ImageCache.images[MainCanvas.levelUpImageId].getHeight() >> 1) - 1; row >= 0; --row) {
                        // ((row & 1) << 1) - 1 is -1 for even rows and +1 for odd ones, so
                        // neighbouring slices arrive from opposite sides. Rows pair up by row >>
                        // 1, and lower pairs start further out: at step 29 row 7 is 8 - (7 - 3) =
                        // 4 slice widths right and row 0 is 1 width left, and by step 22 every
                        // max(0, ...) is 0.
                        int sliceX = this.owner.units[this.unitIndex].posX  - camX - (ImageCache.images[MainCanvas.levelUpImageId].getWidth() >> 1) + (((row & 1) << 1) - 1) * Math.max(0,this.step - (this.frames - edgeFrames - 1) - ((ImageCache.images[MainCanvas.levelUpImageId].getHeight() >> 1) - 1 - (row >> 1))) * sliceShift;
                        g.setClip(sliceX,barY + (row << 1),ImageCache.images[MainCanvas.levelUpImageId].getWidth(),2);
                        g.drawImage(ImageCache.images[MainCanvas.levelUpImageId], sliceX,barY,20);
                    }
                } else if(this.step < edgeFrames) {
                    for(row = (ImageCache.images[MainCanvas.levelUpImageId].getHeight() >> 1) - 1; row >= 0; --row) {
                        // The sign is flipped, so each slice leaves toward the side opposite to
                        // where it came in, lower pairs first: at step 0 row 7 is 7 - 0 - (7 - 3)
                        // = 3 widths left, while rows 0 and 1 have not moved.
                        int sliceX = this.owner.units[this.unitIndex].posX  - camX - (ImageCache.images[MainCanvas.levelUpImageId].getWidth() >> 1) - (((row & 1) << 1) - 1) * Math.max(0,edgeFrames - this.step - ((ImageCache.images[MainCanvas.levelUpImageId].getHeight() >> 1) - 1 - (row >> 1))) * sliceShift;
                        g.setClip(sliceX,barY + (row << 1),ImageCache.images[MainCanvas.levelUpImageId].getWidth(),2);
                        g.drawImage(ImageCache.images[MainCanvas.levelUpImageId], sliceX,barY,20);
                    }
                } else {
                    int barX = this.owner.units[this.unitIndex].posX  - camX - (ImageCache.images[MainCanvas.levelUpImageId].getWidth() >> 1);
                    // Between the two edge phases the clip covers the whole image, so it is drawn
                    // in one piece.
                    g.setClip(barX,barY,ImageCache.images[MainCanvas.levelUpImageId].getWidth(),ImageCache.images[MainCanvas.levelUpImageId].getHeight());
                    g.drawImage(ImageCache.images[MainCanvas.levelUpImageId], barX,barY,20);
                }
            } else if(this.type == typeBurstSmall) {            // type 8: small burst
                // reset clip to the whole screen
                g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
                g.setColor(0xFFFFFF);

                // The clip is reset because the arrow and level-up branches leave a narrow clip on
                // the shared Graphics. The burst centre is the unit position minus the unit's
                // offsetX, 16 px above posY.
                int x = this.owner.units[this.unitIndex].posX - camX - this.owner.units[this.unitIndex].offsetX;
                int y = this.owner.units[this.unitIndex].posY - camY - 16;

                // Steps 3, 2 and 1 each pick a fixed white drawing, and step 0 draws nothing;
                // update never moves bursts, since it skips them.
                if (step == 3) {
                    g.drawArc(x -15, y -15, 30, 30, 0, 360);

                    g.fillTriangle(x, y, x+30, y -45, x+40, y -30);
                    g.fillTriangle(x, y, x+49, y +15, x+40, y +30);
                    g.fillTriangle(x, y, x-48, y +15, x-40, y +30);

                    g.drawLine(x, y, x -20, y +60);
                    g.drawLine(x, y, x, y -56);
                    g.drawLine(x, y, x +54, y +8);
                } else if (step == 2) {
                    g.fillArc(x -10, y -10, 20, 20, 0, 360);

                    g.fillTriangle(x, y, x +86, y -45, x+102, y -15);
                    g.fillTriangle(x, y, x +46, y +90, x+17, y +105);
                    g.fillTriangle(x, y, x -94, y -28, x-103, y + 6);

                    g.drawLine(x, y, x -80, y +66);
                    g.drawLine(x, y, x +58, y -92);
                    g.drawLine(x, y, x +66, y +80);
                } else if (step == 1) {
                    g.fillTriangle(x, y, x -54, y -155, x -76, y -155);
                    g.fillTriangle(x, y, x +120, y +28, x +120, y +41);
                    g.fillTriangle(x, y, x -83, y +165, x -105, y +165);

                    g.drawLine(x, y, x +120, y -117);
                    g.drawLine(x, y, x -120, y -1);
                    g.drawLine(x, y, x+10, y +165);
                }

            } else if(this.type == typeBurst) {         // type 9: burst
                // reset clip to the whole screen
                g.setClip(0, 0, DeviceKeys.SCREEN_WIDTH, DeviceKeys.SCREEN_HEIGHT);
                g.setColor(0xFFFFFF);

                // Same centre and phase scheme as the small burst, with rings and rays that shrink
                // from step 3 to step 1.
                int x = this.owner.units[this.unitIndex].posX - camX - this.owner.units[this.unitIndex].offsetX;
                int y = this.owner.units[this.unitIndex].posY - camY - 16;

                if (step == 3) {
                    g.drawArc(x - 25, y - 25, 50, 50, 0, 360);

                    g.drawLine(x -1, y -36, x -1, y -60); // to up

                    g.drawLine(x+9, y -15, x+17, y -32); // to up-right
                    g.drawLine(x+22, y -13, x+38, y -22); // to up-right

                    g.drawLine(x+38, y -1, x+58, y -1); // to right

                    g.drawLine(x+16, y +27, x+26, y +45); // to bottom-right
                    g.drawLine(x+8, y +32, x+12, y +50); // to bottom-right

                    g.drawLine(x +1, y +37, x +1, y +60); // to bottom

                    g.drawLine(x -11, y +14, x -23, y +29); // to bottom-left
                    g.drawLine(x -26, y +16, x -45, y +28); // to bottom-left

                    g.drawLine(x -32, y -1, x -60, y -1); // to left

                    g.drawLine(x -17, y -28, x -28, y -48); // to top-left
                    g.drawLine(x -6, y -25, x -10, y -43); // to top-left

                } else if (step == 2) {
                    g.drawArc(x - 15, y - 15, 30, 30, 0, 360);

                    g.drawLine(x -50, y +1, x +50, y +1); // horizontal 
                    g.drawLine(x +1, y -50, x +1, y +50); // vertical

                    g.drawLine(x, y, x -8, y -32); // top
                    g.drawLine(x, y, x -22, y -38);
                    g.drawLine(x, y, x +12, y -21); // top-right
                    g.drawLine(x, y, x +31, y -18);
                    g.drawLine(x, y, x +21, y +37); // bottom-right
                    g.drawLine(x, y, x +9, y +37);
                    g.drawLine(x, y, x -15, y +20); // bottom-left
                    g.drawLine(x, y, x -32, y +20);
                } else if (step == 1) {
                    g.fillArc(x -6, y -6, 12, 12, 0, 360);

                    // draw rays
                    g.drawLine(x, y, x -8, y -24); // top
                    g.drawLine(x, y, x +9, y -22); // top-right
                    g.drawLine(x, y, x +16, y -12); // right
                    g.drawLine(x, y, x +21, y +1); // right
                    g.drawLine(x, y, x +12, y +19); // bottom-right
                    g.drawLine(x, y, x +3, y +19); // bottom
                    g.drawLine(x, y, x -10, y +20); // bottom-left
                    g.drawLine(x, y, x -17, y +13); // left
                    g.drawLine(x, y, x -22, y +1); // left
                    g.drawLine(x, y, x -14, y -19); // top-left
                }

            }
        } else if(this.state == 2) {                        // state 2: animation
            // An animation is drawn at its stored world position minus the camera, with the frame
            // that update last chose.
            this.sprites.draw(g, this.offsetX - camX, this.offsetY - camY, this.animResource, this.animSequence, this.animFrame);
        }

    }
}
