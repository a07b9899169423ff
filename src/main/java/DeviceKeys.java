public final class DeviceKeys {
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   public static final int ALIGN_LEFT = 0;
   public static final int ALIGN_RIGHT = 1;
   public static final int STYLE_PLAIN = 0;
   public static final int STATE_IDLE = 0;

   public static int mapKeyCode(int keyCode) {
      switch(keyCode) {
      case 35:
         return 14;
      case 42:
         return 12;
      case 48:
         return 0;
      case 49:
         return 1;
      case 50:
         return 2;
      case 51:
         return 3;
      case 52:
         return 4;
      case 53:
         return 5;
      case 54:
         return 6;
      case 55:
         return 7;
      case 56:
         return 8;
      case 57:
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
