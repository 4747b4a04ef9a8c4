/*
 * Keeps at most one data bin and one image set per name in GameConfig.binNames, stored at that
 * name's index. initBins must run first to size the arrays. loadBins then fills slots by name,
 * findBinSet reads them, and releaseBins disposes the bins and empties every slot.
 */
package app.tilemap;

import app.engine.world.assets.ImageSet;
import app.engine.data.DataBin;
import st.GameConfig;

public class ResourceLoader
{
  private static ImageSet[] binSets;
  private static int binCount;
  private static DataBin[] bins;

  public static void initBins()
  {
    binCount = GameConfig.binNames.length;
    bins = new DataBin[binCount];
    binSets = new ImageSet[binCount];
  }

  public static void loadBins(String[] names)
  {
    // A requested name with no match in binNames is skipped. If either constructor throws, the
    // error is printed and that slot's image set is left unassigned.
    for (int i = 0; i < names.length; i++) {
      for (int j = 0; j < GameConfig.binNames.length; j++) {
        if (GameConfig.binNames[j].equals(names[i])) {
          try {
            bins[j] = new DataBin(GameConfig.binNames[j]);
            binSets[j] = new ImageSet(bins[j], GameConfig.binSettings[j]);
          } catch (Exception e) {
            System.out.println(new StringBuffer().append("create data bin error!!! name : ").append(GameConfig.binNames[j]).toString());
            e.printStackTrace();
          }
        }
      }
    }
  }

  public static ImageSet findBinSet(String name)
  {
    // Returns null for a name that is unknown or not loaded yet.
    for (int i = 0; i < binCount; i++) {
      if ((binSets[i] != null) && (GameConfig.binNames[i].equals(name))) {
        return binSets[i];
      }
    }
    return null;
  }

  public static void releaseBins()
  {
    for (int i = 0; i < binCount; i++) {
      if (bins[i] != null) {
        bins[i].clear();
        bins[i].dispose();
        bins[i] = null;
      }
      if (binSets[i] != null)
        binSets[i] = null;
    }
  }
}
