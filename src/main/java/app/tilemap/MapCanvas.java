/*
 * Builds the game's only canvas and draws it. The constructor loads the configured bins and uses
 * slot 0 as the map bin, slot 1 as the image bin and slot 2 as the bin of sprite type 6. It then
 * loads map group 0 into a TileLayer over a full-canvas Viewport. paint fills with the layer's
 * background colour, then draws the layer.
 */
package app.tilemap;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.engine.data.DataBin;
import app.engine.display.Screen;
import app.engine.image.SpriteTypes;
import app.engine.world.view.BinTable;
import app.engine.world.view.Viewport;
import st.GameConfig;
import st.GameState;

/**
 * The game's one screen. Loads the shipped bins, map group 0 and its game objects, and draws them.
 */
public class MapCanvas extends Canvas {

   private TileLayer layer;

   public MapCanvas() throws IOException {
      ResourceLoader.initBins();
      ResourceLoader.loadBins(GameConfig.binNames);
      DataBin map = ResourceLoader.findBinSet(GameConfig.binNames[0]).bin;
      DataBin tiles = ResourceLoader.findBinSet(GameConfig.binNames[1]).bin;
      SpriteTypes.setBin(6, ResourceLoader.findBinSet(GameConfig.binNames[2]).bin);
      BinTable bins = new BinTable(new DataBin[][] {{map}, {}, {tiles}});
      this.layer = new TileLayer(bins, new Viewport(0, 0, this.getWidth(), this.getHeight()));
      this.layer.loadGroup(0);
      // Must follow loadGroup, since each object is made from a marker that loading appended to
      // GameState.markers.
      GameState.buildObjects();
   }

   protected void paint(Graphics g) {
      // Set before drawing, as the layer and the objects draw through Screen.graphics.
      Screen.graphics = g;
      g.setColor(this.layer.bgColor);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      this.layer.drawLayer(0, 0, 0, 0, this.getWidth(), this.getHeight());
   }
}
