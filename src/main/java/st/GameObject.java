package st;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.display.Screen;
import app.engine.image.ImageBank;

/**
 * A game object made from one marker {x, y, group, entry, id, transform}. Its x and y are the
 * bottom centre of its image.
 */
public class GameObject {

   /** Cleared by the game to switch the object off. */
   public boolean active = true;
   private int[] marker;

   public GameObject(int[] marker) {
      this.marker = marker;
   }

   public int getX() {
      return this.marker[0];
   }

   public int getY() {
      return this.marker[1];
   }

   public int getGroup() {
      return this.marker[2];
   }

   public int getEntryIndex() {
      return this.marker[3];
   }

   public int getType() {
      return this.marker[4];
   }

   /** Types 22 and 24 keep their image number in the transform slot. */
   private boolean isRanged() {
      return this.getType() == 22 || this.getType() == 24;
   }

   public int getImageId() {
      return this.isRanged() ? this.marker[5] : this.getType();
   }

   public boolean isActive() {
      return this.active;
   }

   public void draw(int camX, int camY) {
      this.drawWithTransform(camX, camY, this.isRanged() ? 0 : this.marker[5]);
   }

   public void drawWithTransform(int camX, int camY, int transform) {
      Image image = ImageBank.getImage(this.getImageId(), -1, 100);
      Screen.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, this.getX() - camX, this.getY() - camY, Graphics.HCENTER | Graphics.BOTTOM);
   }
}
