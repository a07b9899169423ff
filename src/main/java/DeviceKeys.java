/*
 * Holds fixed screen, alignment, style and state constants, and converts MIDP Canvas key codes
 * into one small numbering shared by the number pad and the negative device codes.
 */
import javax.microedition.lcdui.Canvas;

public final class DeviceKeys {
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   public static final int ALIGN_LEFT = 0;
   public static final int ALIGN_RIGHT = 1;
   public static final int STYLE_PLAIN = 0;
   public static final int STATE_IDLE = 0;

   /**
    * Digit keys give their own digit, star gives 12 and pound 14; each negative code from -1 to -8
    * lands between 2 and 13, so -5 and KEY_NUM5 both give 5. Any other code comes back unchanged.
    */
   public static int mapKeyCode(int keyCode) {
      switch(keyCode) {
      case Canvas.KEY_POUND:
         return 14;
      case Canvas.KEY_STAR:
         return 12;
      case Canvas.KEY_NUM0:
         return 0;
      case Canvas.KEY_NUM1:
         return 1;
      case Canvas.KEY_NUM2:
         return 2;
      case Canvas.KEY_NUM3:
         return 3;
      case Canvas.KEY_NUM4:
         return 4;
      case Canvas.KEY_NUM5:
         return 5;
      case Canvas.KEY_NUM6:
         return 6;
      case Canvas.KEY_NUM7:
         return 7;
      case Canvas.KEY_NUM8:
         return 8;
      case Canvas.KEY_NUM9:
         return 9;
      case -8:
         return 13;
      case -7:
         return 11;
      case -6:
         return 10;
      case -5:
         return 5;
      case -4:
         return 6;
      case -3:
         return 4;
      case -2:
         return 8;
      case -1:
         return 2;
      default:
         return keyCode;
      }
   }
}
