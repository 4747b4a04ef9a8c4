package app.engine.image;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import app.engine.display.Screen;

/**
 * Images by id, each the PNG resource "/" + id + ".png", cached per id, palette and alpha.
 */
public class ImageBank {

   private static Hashtable cache = new Hashtable();

   /**
    * A palette of -1 keeps the stored colours; alpha is the opacity in percent (100 is opaque).
    */
   public static Image getImage(int id, int palette, int alpha) {
      String key = new StringBuffer().append(id).append('/').append(palette).append('/').append(alpha).toString();
      Image image = (Image) cache.get(key);
      if (image == null) {
         try {
            image = Image.createImage(ImageBank.class.getResourceAsStream(new StringBuffer().append('/').append(id).append(".png").toString()));
         } catch (IOException e) {
            throw new RuntimeException(e.toString());
         }
         if (palette > 0 || alpha < 100) {
            int[] rgb = Screen.paletteRGB(image, palette);
            for (int i = 0; i < rgb.length; ++i) {
               rgb[i] = (rgb[i] >>> 24) * alpha / 100 << 24 | rgb[i] & 0xFFFFFF;
            }
            image = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
         }
         cache.put(key, image);
      }
      return image;
   }
}
