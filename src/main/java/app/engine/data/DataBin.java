package app.engine.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One bin file in the jar: u16 record count, then each record as an int length and its bytes.
 * Records are read as streams (map groups) or decoded as PNG frames.
 */
public class DataBin {

   /** The frame that the last getFrame call gave. */
   public Image frame;
   private byte[][] records;
   private Image[] frames;
   private DataInputStream reading;

   public DataBin(String name) throws IOException {
      String path = "/".concat(name);
      InputStream in = this.getClass().getResourceAsStream(path);
      if (in == null) {
         throw new IOException(path);
      }
      DataInputStream data = new DataInputStream(in);
      try {
         this.records = new byte[data.readUnsignedShort()][];
         for (int i = 0; i < this.records.length; ++i) {
            this.records[i] = new byte[data.readInt()];
            data.readFully(this.records[i]);
         }
      } finally {
         data.close();
      }
      this.frames = new Image[this.records.length];
   }

   public DataInputStream openStream(int record) {
      this.reading = new DataInputStream(new ByteArrayInputStream(this.records[record]));
      return this.reading;
   }

   public void finishRead() {
      if (this.reading != null) {
         try {
            this.reading.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
         this.reading = null;
      }
   }

   public Image getFrame(int index) {
      this.frame = this.loadFrame(index);
      return this.frame;
   }

   public int getFrameWidth(int index) {
      return this.loadFrame(index).getWidth();
   }

   public int getFrameHeight(int index) {
      return this.loadFrame(index).getHeight();
   }

   private Image loadFrame(int index) {
      if (this.frames[index] == null) {
         this.frames[index] = Image.createImage(this.records[index], 0, this.records[index].length);
      }
      return this.frames[index];
   }

   /** Drops the cached frames; they are decoded again when asked for. */
   public void clear() {
      this.frames = new Image[this.records.length];
      this.frame = null;
   }

   public void dispose() {
      this.finishRead();
      this.records = null;
      this.frames = null;
   }
}
