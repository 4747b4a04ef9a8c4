package app.tilemap;

/**
 * The world point shown at the viewport's top-left.
 */
public class Camera {

   public static int x;
   public static int y;
}
