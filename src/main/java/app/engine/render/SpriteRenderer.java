package app.engine.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.display.Screen;

public class SpriteRenderer {

   /**
    * Draws the frame on Screen.graphics with its top-left at (x, y), turned by a Sprite
    * transform (0 to 7; 4 to 7 swap width and height).
    */
   public static void drawFrame(Image frame, int x, int y, int transform) {
      Screen.graphics.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
