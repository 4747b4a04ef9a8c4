package app.tilemap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import app.engine.data.DataBin;
import app.engine.display.Screen;
import app.engine.world.view.BinTable;
import app.engine.world.view.Viewport;
import st.GameState;

/** Test data written where the game's resources are found, and MicroEmulator's J2SE device. */
class Fixtures {

   static final int GREY = 0xFF808080, WHITE = 0xFFFFFFFF, RED = 0xFFC02020, GREEN = 0xFF20A020;

   /** Sets MicroEmulator's J2SE device, which Image, Graphics and Canvas need, once. */
   static void device() throws Exception {
      if (DeviceFactory.getDevice() != null) {
         return;
      }
      EmulatorContext context = new EmulatorContext() {
         final DeviceDisplay display = new J2SEDeviceDisplay(this);
         final FontManager fonts = new J2SEFontManager();
         final InputMethod input = new J2SEInputMethod();
         public DisplayComponent getDisplayComponent() { return null; }
         public InputMethod getDeviceInputMethod() { return input; }
         public DeviceDisplay getDeviceDisplay() { return display; }
         public FontManager getDeviceFontManager() { return fonts; }
         public InputStream getResourceAsStream(String name) { return Fixtures.class.getResourceAsStream(name); }
         public boolean platformRequest(String url) { return false; }
      };
      DeviceFactory.setDevice(DeviceImpl.create(context, Fixtures.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
   }

   /** Writes a resource beside the test classes, where DataBin and ImageBank look for it. */
   static void resource(String name, byte[] data) throws Exception {
      File dir = new File(Fixtures.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
         out.write(data);
      }
   }

   /** Writes a bin in DataBin's format. */
   static void bin(String name, byte[]... records) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeShort(records.length);
      for (byte[] record : records) {
         out.writeInt(record.length);
         out.write(record);
      }
      resource(name, bytes.toByteArray());
   }

   /** A PNG filled with fill, with a 4x4 square of inner at (4, 4). */
   static byte[] png(int width, int height, int fill, int inner) throws Exception {
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            image.setRGB(x, y, x >= 4 && x < 8 && y >= 4 && y < 8 ? inner : fill);
         }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, "png", out);
      return out.toByteArray();
   }

   /** Group header: entry count, width, height, colour. */
   static DataOutputStream group(ByteArrayOutputStream bytes, int entries, int width, int height) throws Exception {
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeShort(entries);
      out.writeShort(width);
      out.writeShort(height);
      out.writeInt(0x7F123456);
      return out;
   }

   /** Entry record; kind -1 writes no id. */
   static void entry(DataOutputStream out, int frame, int transform, int type, int kind, int id, int x, int y) throws Exception {
      out.writeShort(transform << 12 | frame);
      out.writeByte(type);
      out.writeByte(kind);
      if (kind != -1) {
         out.writeInt(id);
      }
      out.writeShort(x);
      out.writeShort(y);
   }

   /**
    * A 48x48 view at world (0, 0) on a layer loaded, with its game objects, from a map bin of the
    * given records. Image bin 0 holds a 24x24 grey tile with white at (4, 4) and an 8x4 red frame.
    */
   static TileLayer layer(int group, byte[]... records) throws Exception {
      bin("test-map.bin", records);
      bin("test-tiles.bin", png(24, 24, GREY, WHITE), png(8, 4, RED, RED));
      DataBin[][] bins = {{new DataBin("test-map.bin")}, {}, {new DataBin("test-tiles.bin")}};
      Camera.x = 0;
      Camera.y = 0;
      GameState.markers.removeAllElements();
      TileLayer layer = new TileLayer(new BinTable(bins), new Viewport(0, 0, 48, 48));
      layer.loadGroup(group);
      GameState.buildObjects();
      return layer;
   }

   /** A white image of the given size that Screen.graphics now draws on. */
   static Image screen(int width, int height) throws Exception {
      device();
      Image image = Image.createImage(width, height);
      Screen.graphics = image.getGraphics();
      return image;
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0];
   }
}
