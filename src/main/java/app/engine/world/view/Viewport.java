package app.engine.world.view;

import app.tilemap.Camera;

/**
 * A window on the screen that shows the world from Camera.x and Camera.y.
 */
public class Viewport {

   private int x;
   private int y;
   private int width;
   private int height;

   public Viewport(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public int toScreenX(int worldX) {
      return worldX - Camera.x + this.x;
   }

   public int toScreenY(int worldY) {
      return worldY - Camera.y + this.y;
   }

   /** True when the world rectangle overlaps the part of the world the window shows. */
   public boolean isVisible(int x, int y, int width, int height) {
      return x < Camera.x + this.width && x + width > Camera.x && y < Camera.y + this.height && y + height > Camera.y;
   }
}
