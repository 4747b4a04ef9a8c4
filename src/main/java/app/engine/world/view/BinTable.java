package app.engine.world.view;

import app.engine.data.DataBin;

/**
 * DataBins by kind and index. Kind 0, index 0 is the map bin of group records; kind 2 holds the
 * image bins.
 */
public class BinTable {

   private DataBin[][] bins;

   public BinTable(DataBin[][] bins) {
      this.bins = bins;
   }

   public DataBin getBin(int kind, int index) {
      return this.bins[kind][index];
   }
}
