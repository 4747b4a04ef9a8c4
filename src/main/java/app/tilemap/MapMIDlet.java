/*
 * Shows the map canvas each time the MIDlet starts. A bin that cannot be read becomes a
 * MIDletStateChangeException, and the loaded bins are released on destroy.
 */
package app.tilemap;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts the game: shows the map canvas.
 */
public class MapMIDlet extends MIDlet {

   private MapCanvas canvas;

   protected void startApp() throws MIDletStateChangeException {
      // Made once and kept across pause and resume, so the bins load only on the first start.
      if (this.canvas == null) {
         try {
            this.canvas = new MapCanvas();
         } catch (IOException e) {
            throw new MIDletStateChangeException(e.toString());
         }
      }
      Display.getDisplay(this).setCurrent(this.canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      ResourceLoader.releaseBins();
   }
}
