/*
 * Each test writes a map group with Fixtures' helpers and loads it as a TileLayer. It draws the
 * layer on a fresh white screen and checks single pixels. Together the tests cover cells with and
 * without a palette, static entries and their draw order, culling by turned size, the camera
 * offset, the clip left after drawing, and GameObjects drawn from markers, including ones switched
 * off.
 */
package app.tilemap;

import static app.tilemap.Fixtures.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.engine.data.DataBin;
import app.engine.display.Screen;
import app.engine.image.SpriteTypes;
import st.GameConfig;
import st.GameState;

public class TileLayerDrawTest {

   static final int BLUE = 0xFF0000FF;

   @Test
   public void drawLayerDrawsCellsInPalettesEntriesAndObjectsThenRestoresTheClip() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, 2, 48, 48);
      entry(out, 1, 0, 0, -1, 0, 30, 30);
      entry(out, 0, 0, 0, 1, 4, 10, 10);
      out.writeShort(3);
      out.write(new byte[] {1, 24, 24, 0, 0, 0, 0x10, 0, 0, (byte) 0xFF, (byte) 0xFF, 0, 0, 0});
      TileLayer layer = layer(0, bytes.toByteArray());
      Image image = screen(48, 48);
      // Drawn into the rectangle (5, 6, 40, 30); the asserts below expect the clip to equal this
      // rectangle once drawing ends.
      layer.drawLayer(0, 0, 5, 6, 40, 30);

      assertEquals(GREY, pixel(image, 2, 2));
      // (26, 2) is in row 0, column 1, the cell drawn with palette 1. Grey becomes palettes[1][0],
      // and at (29, 5) the white square (x 28 to 31) becomes palettes[1][1].
      assertEquals(GameConfig.palettes[1][0], pixel(image, 26, 2));
      assertEquals(GameConfig.palettes[1][1], pixel(image, 29, 5));
      // (2, 26) falls in row 1, column 0, which is written as empty, so the screen's white shows.
      assertEquals(WHITE, pixel(image, 2, 26));
      // Inside the 8x4 red frame of the first entry, which spans x 30 to 37 and y 30 to 33.
      assertEquals(RED, pixel(image, 31, 31));
      // object 4 is 16x24, its bottom centre at the marker (17, 34)
      assertEquals(0xFFFF8000, pixel(image, 17, 30));
      assertEquals(5, Screen.graphics.getClipX());
      assertEquals(6, Screen.graphics.getClipY());
      assertEquals(40, Screen.graphics.getClipWidth());
      assertEquals(30, Screen.graphics.getClipHeight());
   }

   @Test
   public void visibleCellRangeFollowsTheCameraAndCoversPartlyVisibleCells() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, 0, 240, 24);
      out.writeShort(10);
      out.write(new byte[] {1, 24, 24});
      for (int col = 0; col < 10; col++) {
         // The ten cells alternate by col % 2, so the asserts expect even columns grey and odd
         // ones in palette 1.
         out.write(new byte[] {(byte) (col % 2 << 4), 0, 0});
      }
      TileLayer layer = layer(0, bytes.toByteArray());
      // Screen x now maps to world x + 60. Screen x 0 is world 60 in column 2, x 20 is world 80 in
      // column 3, and x 47 is world 107 in column 4. Column 2 starts at world 48, 12 pixels left
      // of the view, yet it is still drawn.
      Camera.x = 60;
      Image image = screen(48, 48);
      layer.drawLayer(0, 0, 0, 0, 48, 48);
      assertEquals(GREY, pixel(image, 0, 0));
      assertEquals(GameConfig.palettes[1][0], pixel(image, 20, 0));
      assertEquals(GREY, pixel(image, 47, 0));
   }

   @Test
   public void entriesDrawFromLastToFirstAndCullWithTheTurnedSize() throws Exception {
      // A 12x8 green frame, registered as sprite type 6 for the second entry.
      Fixtures.bin("test-sprites.bin", png(12, 8, GREEN, GREEN));
      SpriteTypes.setBin(6, new DataBin("test-sprites.bin"));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, 3, 48, 48);
      entry(out, 1, 0, 0, -1, 0, 0, 0);
      entry(out, 0, 0, 6, -1, 0, 0, 0);
      // 8x4 turned by transform 5 to 4x8: only its lower part is inside the view
      entry(out, 1, 5, 0, -1, 0, 20, -6);
      out.writeShort(0);
      Image image = screen(48, 48);
      layer(0, bytes.toByteArray()).drawLayer(0, 0, 0, 0, 48, 48);
      // The green sprite also covers (1, 1). Red wins there because the first entry is drawn last.
      assertEquals(RED, pixel(image, 1, 1));
      // (10, 6) is beyond the red bar's 8 by 4, so only green shows.
      assertEquals(GREEN, pixel(image, 10, 6));
      // Unturned, the 8x4 bar at y -6 would end at y -3 and be culled. Turned to 4x8, it reaches y
      // 1, so (21, 1) is red while (25, 1) is past its 4-pixel width.
      assertEquals(RED, pixel(image, 21, 1));
      assertEquals(WHITE, pixel(image, 25, 1));
   }

   @Test
   public void linkedObjectsDrawByTheirType() throws Exception {
      Fixtures.resource("17.png", png(64, 8, BLUE, BLUE));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, 6, 96, 96);
      entry(out, 1, 0, 0, 1, 5, 2, 2);
      entry(out, 1, 0, 0, 1, 6, 20, 0);
      entry(out, 1, 0, 0, 1, 16, 0, 30);
      entry(out, 1, 0, 0, 1, 17, 0, 10);
      entry(out, 1, 2, 0, 1, 20, 60, 0);
      entry(out, 1, 0, 0, 1, 2231, 0, 70);
      out.writeShort(0);
      TileLayer layer = layer(0, bytes.toByteArray());
      Image image = screen(96, 96);
      layer.drawLayer(0, 0, 0, 0, 96, 96);
      // type 5 draws the entry's frame at the object
      assertEquals(RED, pixel(image, 3, 3));
      assertEquals(0xFF8020C0, pixel(image, 2, 25));
      // type 17 draws only inside the 30x30 window right of its marker (15, 64)
      assertEquals(BLUE, pixel(image, 40, 60));
      assertEquals(WHITE, pixel(image, 20, 60));
      // type 20 is mirrored by transform 2, so its dark bar is on the right
      assertEquals(0xFF00C0C0, pixel(image, 63, 6));
      assertEquals(0xFF000000, pixel(image, 80, 6));
      // 2231 is type 22 with image 31
      assertEquals(0xFFFFC0C0, pixel(image, 12, 66));

      GameState.objects[2].active = false;
      GameState.objects[3].active = false;
      // A fresh screen, or the first draw's pixels would still be there when the switched-off
      // objects are checked.
      image = screen(96, 96);
      layer.drawLayer(0, 0, 0, 0, 96, 96);
      assertEquals(WHITE, pixel(image, 2, 25));
      assertEquals(WHITE, pixel(image, 40, 60));
   }

   @Test
   public void drawEntriesDrawsStaticEntriesAndTypeFifteenAtScreenCoordinates() throws Exception {
      Fixtures.resource("15.png", png(8, 8, BLUE, BLUE));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, 3, 48, 48);
      entry(out, 1, 0, 0, -1, 0, 5, 5);
      entry(out, 0, 0, 0, 1, 15, 20, 20);
      entry(out, 0, 0, 0, 1, 4, 30, 0);
      out.writeShort(0);
      TileLayer layer = layer(0, bytes.toByteArray());
      Camera.x = 100;
      Camera.y = 100;
      Image image = screen(48, 48);
      // The camera is moved far off, yet the asserts still find the entry and the object on
      // screen, placed from the (2, 3) passed in.
      layer.drawEntries(2, 3);
      assertEquals(RED, pixel(image, 8, 9));
      // the marker (23, 28) less (2, 3) is the bottom centre of the 8x8 image
      assertEquals(BLUE, pixel(image, 21, 22));
      // The type 4 object at (30, 0) is expected not to appear, as this call draws static entries
      // and type 15 objects only.
      assertEquals(WHITE, pixel(image, 37, 20));
   }
}
