package st;

import java.util.Vector;

public class GameState {

   /** int[] {x, y, group, entry, id, transform}, appended by TileLayer.loadGroup. */
   public static Vector markers = new Vector();

   /** objects[i] is made from markers.elementAt(i). */
   public static GameObject[] objects = new GameObject[0];

   /** Makes one object per marker, lined up by index. */
   public static void buildObjects() {
      objects = new GameObject[markers.size()];
      for (int i = 0; i < objects.length; ++i) {
         objects[i] = new GameObject((int[]) markers.elementAt(i));
      }
   }
}
