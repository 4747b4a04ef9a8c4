/*
 * Tests ResourceLoader with two small bins written before each test and a third configured name
 * that has no file. Each test swaps in its own GameConfig names and settings and initialises the
 * slots again. Afterwards it puts back the shipped arrays, so that later tests load the real bins.
 */
package app.tilemap;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.engine.data.DataBin;
import st.GameConfig;

public class ResourceLoaderTest {

   private String[] shippedNames;
   private int[] shippedSettings;

   @Before
   public void writeBins() throws Exception {
      // Kept because GameConfig is static and shared, and MapCanvasTest needs the shipped names.
      this.shippedNames = GameConfig.binNames;
      this.shippedSettings = GameConfig.binSettings;
      GameConfig.binNames = new String[] {"r0.bin", "r1.bin", "r-missing.bin"};
      GameConfig.binSettings = new int[] {7, 8, 9};
      // The record {0, 42} reads back as the unsigned short 42.
      Fixtures.bin("r0.bin", new byte[] {0, 42});
      Fixtures.bin("r1.bin", new byte[] {1});
      ResourceLoader.initBins();
   }

   @After
   public void restoreConfig() {
      GameConfig.binNames = this.shippedNames;
      GameConfig.binSettings = this.shippedSettings;
   }

   @Test
   public void loadBinsLoadsConfiguredNamesAndReportsBinsThatCannotBeMade() throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         // r-missing.bin is configured but has no file, so it is reported on System.out and its
         // slot stays empty. other.bin is not a configured name, and only r0.bin loads.
         ResourceLoader.loadBins(new String[] {"r-missing.bin", "other.bin", "r0.bin"});
      } finally {
         System.setOut(out);
      }
      assertTrue(printed.toString().contains("create data bin error!!! name : r-missing.bin"));
      assertNull(ResourceLoader.findBinSet("r-missing.bin"));
      DataBin bin = ResourceLoader.findBinSet("r0.bin").bin;
      assertEquals(42, bin.openStream(0).readUnsignedShort());
      bin.finishRead();
      // The setting comes from binSettings at r0.bin's slot, which is 7 here.
      assertEquals(7, ResourceLoader.findBinSet("r0.bin").setting);
   }

   @Test
   public void findBinSetIsNullForUnknownNamesAndSlotsNotLoaded() {
      ResourceLoader.loadBins(new String[] {"r1.bin"});
      assertNotNull(ResourceLoader.findBinSet("r1.bin").bin);
      assertNull(ResourceLoader.findBinSet("r0.bin"));
      assertNull(ResourceLoader.findBinSet("other.bin"));
   }

   @Test
   public void releaseBinsEmptiesSlotsThatLoadBinsFillsAgain() {
      ResourceLoader.loadBins(new String[] {"r0.bin"});
      DataBin released = ResourceLoader.findBinSet("r0.bin").bin;
      // After release the slot reads as null. Loading again gives a new DataBin, not the released
      // one.
      ResourceLoader.releaseBins();
      assertNull(ResourceLoader.findBinSet("r0.bin"));
      ResourceLoader.loadBins(new String[] {"r0.bin"});
      assertNotSame(released, ResourceLoader.findBinSet("r0.bin").bin);
   }
}
