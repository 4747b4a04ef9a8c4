package st;

/**
 * The bins that ship with the game. ResourceLoader keeps one slot per name, in this order.
 */
public class GameConfig {

   /** Slot 0 is the map bin, slot 1 the image bin, slot 2 the sprite bin. */
   public static String[] binNames = {"map.bin", "tiles.bin", "sprites.bin"};

   /** One setting per name, handed to its ImageSet. */
   public static int[] binSettings = {0, 1, 2};

   /** Row 0 holds the colours as stored; row n the colours that replace them, index for index. */
   public static int[][] palettes = {
      {0xFF808080, 0xFFFFFFFF},
      {0xFF2060C0, 0xFFFFFF00}
   };
}
