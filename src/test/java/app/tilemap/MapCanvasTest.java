package app.tilemap;

import static app.tilemap.Fixtures.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import st.GameConfig;
import st.GameState;

public class MapCanvasTest {

   @Test
   public void startLoadsTheShippedBinsAndDrawsMapGroupZero() throws Exception {
      device();
      GameState.markers.removeAllElements();
      Camera.x = 0;
      Camera.y = 0;
      MapCanvas canvas = new MapCanvas();
      assertEquals(GameState.markers.size(), GameState.objects.length);
      Image image = screen(canvas.getWidth(), canvas.getHeight());
      canvas.paint(image.getGraphics());

      assertEquals(GREY, pixel(image, 2, 2));
      assertEquals(GameConfig.palettes[1][0], pixel(image, 2, 74));
      // the empty cell at row 2, column 5 shows the group's background
      assertEquals(0xFF204020, pixel(image, 122, 50));
      // static entries: a red bar from the image bin, a green sprite of type 6
      assertEquals(0xFFC02020, pixel(image, 110, 15));
      assertEquals(0xFF20A020, pixel(image, 30, 110));
      // the object of type 4 stands on its marker (47, 84)
      assertEquals(0xFFFF8000, pixel(image, 47, 75));
      ResourceLoader.releaseBins();
   }
}
