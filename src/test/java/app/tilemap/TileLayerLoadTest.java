/*
 * Checks how loadGroup reads a group record: its header, its entries, the markers that kind 1
 * entries append, and its cells in both the sparse and the dense layout. A short or out-of-range
 * record must stop the load, with the exception printed to System.err and what was read so far
 * kept. clearState must zero the size and the entry count.
 */
package app.tilemap;

import static app.tilemap.Fixtures.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import st.GameConfig;
import st.GameState;

public class TileLayerLoadTest {

   @Test
   public void loadGroupReadsHeaderEntriesMarkersAndSparseCells() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, 2, 40, 50);
      // Frame 1 with transform 3 is expected in entryFlags as 0x3001, the transform packed above
      // bit 12 as Fixtures.entry writes it.
      entry(out, 1, 3, 0, -1, 0, 5, -6);
      entry(out, 0, 2, 0, 1, 4, 30, 60);
      out.writeShort(1);
      out.write(new byte[] {0, 24, 24});
      // cell 3 is row 1, column 1 of the two columns that a width of 40 rounds up to
      out.write(new byte[] {0, 3, 0x10, 0, 0});
      // Group 1 selects the map bin's second record; the first record is empty.
      TileLayer layer = layer(1, new byte[0], bytes.toByteArray());

      assertEquals(40, layer.getWidth());
      assertEquals(50, layer.getHeight());
      // Only the low 24 bits of the written 0x7F123456 are expected in bgColor.
      assertEquals(0x123456, layer.bgColor);
      assertEquals(0x3001, layer.entryFlags[0]);
      assertEquals(-6, layer.entryY[0]);
      assertArrayEquals(new int[] {37, 84, 1, 1, 4, 2}, (int[]) GameState.markers.elementAt(0));
      Image image = screen(48, 48);
      layer.drawLayer(0, 0, 0, 0, 48, 48);
      // (26, 26) lies in row 1, column 1, the one cell written, drawn with palette 1. (2, 2) is in
      // cell 0, which is not written, so it stays white.
      assertEquals(GameConfig.palettes[1][0], pixel(image, 26, 26));
      assertEquals(WHITE, pixel(image, 2, 2));

      layer.clearState();
      assertEquals(0, layer.getWidth());
      assertEquals(0, layer.getHeight());
      assertEquals(0, layer.entryCount);
   }

   @Test
   public void denseCellsMarkEmptyOnesWithFFFF() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, 0, 48, 24);
      out.writeShort(1);
      out.write(new byte[] {1, 24, 24, (byte) 0xFF, (byte) 0xFF, 0, 0, 0});
      Image image = screen(48, 48);
      layer(0, bytes.toByteArray()).drawLayer(0, 0, 0, 0, 48, 48);
      // The first cell is written as empty, so white shows; the second holds the grey tile.
      assertEquals(WHITE, pixel(image, 2, 2));
      assertEquals(GREY, pixel(image, 26, 2));
   }

   @Test
   public void shortOrBadRecordEndsTheLoadAndKeepsWhatWasRead() throws Exception {
      ByteArrayOutputStream shortBytes = new ByteArrayOutputStream();
      // The header promises 3 entries but only one follows, so reading runs off the end of the
      // record.
      entry(group(shortBytes, 3, 48, 48), 0, 0, 0, 1, 5, 9, 11);
      ByteArrayOutputStream badBytes = new ByteArrayOutputStream();
      DataOutputStream out = group(badBytes, 0, 48, 48);
      out.writeShort(2);
      // a cell at index 0, then one past the four cells that exist
      out.write(new byte[] {0, 24, 24, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0});
      PrintStream err = System.err;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setErr(new PrintStream(printed, true));
      TileLayer shortLayer;
      TileLayer badLayer;
      try {
         shortLayer = layer(0, shortBytes.toByteArray());
         badLayer = layer(1, shortBytes.toByteArray(), badBytes.toByteArray());
      } finally {
         System.setErr(err);
      }
      assertTrue(printed.toString().contains("EOFException"));
      assertTrue(printed.toString().contains("ArrayIndexOutOfBoundsException"));
      // entryCount keeps the header's 3 though only one entry was read; that entry's x of 9 is
      // kept.
      assertEquals(3, shortLayer.entryCount);
      assertEquals(9, shortLayer.entryX[0]);
      Image image = screen(48, 48);
      badLayer.drawLayer(0, 0, 0, 0, 48, 48);
      // The cell read before the bad index is still drawn.
      assertEquals(GREY, pixel(image, 2, 2));
   }

   @Test
   public void kindOneEntriesAppendMarkersOffsetByIdAndRangedIdsRewriteSlots() throws Exception {
      // Each row is the id and transform written, then the marker's expected x, y and type. The
      // last three rows are ids that are expected to make no marker.
      int[][] expected = {
         {1, 0, 80, 125, 1}, {2, 0, 77, 99, 2}, {2, 1, 80, 99, 2}, {4, 0, 57, 94, 4}, {5, 0, 50, 70, 5},
         {11, 0, 57, 94, 11}, {15, 0, 53, 78, 15}, {16, 0, 50, 70, 16}, {17, 0, 65, 124, 17},
         {18, 0, 62, 94, 18}, {19, 0, 53, 98, 19}, {20, 0, 62, 82, 20}, {21, 0, 60, 72, 21},
         {25, 0, 60, 72, 25}, {28, 0, 50, 158, 28}, {2231, 0, 60, 72, 22}, {241234, 0, 60, 72, 24},
         {313, 1, 54, 78, 31}, {325, 0, 54, 78, 32}, {23, 0}, {3, 0}, {2245, 0}};
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = group(bytes, expected.length + 1, 48, 48);
      for (int i = 0; i < expected.length; i++) {
         entry(out, 0, expected[i][1], 0, 1, expected[i][0], 50, 70);
      }
      // A kind 8 entry, also expected to add no marker, so the count stays 19.
      entry(out, 0, 0, 0, 8, 4, 50, 70);
      out.writeShort(0);
      layer(2, new byte[0], new byte[0], bytes.toByteArray());

      assertEquals(19, GameState.markers.size());
      for (int i = 0; i < 19; i++) {
         int id = expected[i][0];
         // Ids from 301 to 329 give their last digit as the entry slot, so 313 gives 3 and 325
         // gives 5. The other ids give their entry's index.
         int entryOrDigit = id > 300 && id < 330 ? id % 10 : i;
         // 2231 and 241234 are expected to hold 31 and 1234 in the last slot in place of the
         // transform, with types 22 and 24.
         int transformOrImage = id == 2231 ? 31 : id == 241234 ? 1234 : expected[i][1];
         int[] marker = {expected[i][2], expected[i][3], 2, entryOrDigit, expected[i][4], transformOrImage};
         assertArrayEquals("id " + id, marker, (int[]) GameState.markers.elementAt(i));
      }
   }
}
