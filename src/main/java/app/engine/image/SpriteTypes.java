package app.engine.image;

import app.engine.data.DataBin;

/**
 * The DataBin of each sprite type (6 and up), registered by the start from the bins it loaded.
 */
public class SpriteTypes {

   private static DataBin[] bins = new DataBin[256];

   public static void setBin(int type, DataBin bin) {
      bins[type] = bin;
   }

   public static DataBin getBin(int type) {
      return bins[type];
   }
}
