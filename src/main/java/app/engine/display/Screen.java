package app.engine.display;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.GameConfig;

/**
 * Holds the Graphics that everything draws on; the canvas sets it in paint.
 */
public class Screen {

   public static Graphics graphics;

   /** Draws the tile with its top-left at (x, y), palette 0 as stored. */
   public static void drawTile(Image tile, int x, int y, int palette) {
      // Drawn as an image, not with drawRGB, which MicroEmulator does not clip.
      if (palette != 0) {
         tile = Image.createRGBImage(paletteRGB(tile, palette), tile.getWidth(), tile.getHeight(), true);
      }
      graphics.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * The image's ARGB pixels, where each colour found in GameConfig.palettes[0] takes the colour
    * at the same index of GameConfig.palettes[palette]. A palette of 0 or below keeps the colours.
    */
   public static int[] paletteRGB(Image image, int palette) {
      int[] rgb = new int[image.getWidth() * image.getHeight()];
      image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      if (palette > 0) {
         int[] from = GameConfig.palettes[0];
         int[] to = GameConfig.palettes[palette];
         for (int i = 0; i < rgb.length; ++i) {
            for (int c = 0; c < from.length; ++c) {
               if (rgb[i] == from[c]) {
                  rgb[i] = to[c];
                  break;
               }
            }
         }
      }
      return rgb;
   }
}
