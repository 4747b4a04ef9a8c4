package app.engine.world.assets;

import app.engine.data.DataBin;

/**
 * A loaded bin with the setting that GameConfig.binSettings gives its slot.
 */
public class ImageSet {

   public DataBin bin;
   public int setting;

   public ImageSet(DataBin bin, int setting) {
      this.bin = bin;
      this.setting = setting;
   }
}
