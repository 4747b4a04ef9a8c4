/*
 * Reads one map group from the stream of data-source bin (0,0): a header, a list of placed
 * entries, then an optional tile grid. While reading, it adds position markers for dynamic entries
 * to GameState.markers. drawLayer clips to the layer's rectangle and draws the visible tile cells.
 * It then draws entries from last to first: static ones come from a bin frame, and dynamic ones
 * are drawn through every GameState object whose group equals loadIndex and whose entry index
 * matches. clearState drops every array and both references, so new dataSource and viewport
 * objects are needed before this layer reads or draws again.
 */
package app.tilemap;

import app.engine.image.ImageBank;
import app.engine.image.SpriteTypes;

import app.engine.world.view.BinTable;
import app.engine.world.view.Viewport;
import app.engine.render.SpriteRenderer;
import app.engine.display.Screen;
import app.engine.data.DataBin;
import st.GameState;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TileLayer {

   protected int entryCount;
   protected int width;
   protected int height;
   protected int bgColor;
   /**
    * The entry arrays are parallel, indexed by entry number, with length entryCount after
    * loadGroup.
    */
   protected int[] entryX;
   protected int[] entryY;
   protected int[] entryType;
   protected int[][] frameTable;
   protected int[][] subFrames;
   public int[][] groups;
   public int[] tileX;
   public int[] tileY;
   public int[] tileWidth;
   public int[] tileHeight;
   public int[] tileIndex;
   public boolean[] tileVisible;
   /**
    * Low 10 bits give the frame index and bits 12 to 14 give the draw transform, so 0x5003 means
    * frame 3 with transform 5.
    */
   protected int[] entryFlags;
   /**
    * Holds one slot per grid cell in row-major order (row * cellCols + col), using -1 for an empty
    * cell and otherwise the low 12 bits of the stored tile word.
    */
   private int[] cellTileIds;
   /**
    * Holds the top 4 bits of each stored tile word, which are passed to Screen.drawTile.
    */
   private int[] cellPalettes;
   /**
    * Selects which type-2 data-source bin supplies the cell's tile frame.
    */
   private int[] cellFrames;
   private int cellRows;
   private int cellCols;
   private int cellCount;
   private int cellWidth;
   private int cellHeight;
   private DataBin currentImageSource;
   protected BinTable dataSource;
   protected Viewport viewport;
   private int[] entryKinds;
   private int[] entryIds;
   /**
    * Entries of kind 1 or 8 are false here; they are drawn through matching game objects instead
    * of directly.
    */
   private boolean[] entryStatic;
   /**
    * Set to the group last loaded and compared with each object's getGroup() when drawing.
    */
   private int loadIndex;

   public TileLayer(BinTable dataSource, Viewport viewport) {
      this.dataSource = dataSource;
      this.viewport = viewport;
   }

   protected final void clearState() {
      this.entryCount = 0;
      this.width = 0;
      this.height = 0;
      this.bgColor = 0;
      this.cellRows = 0;
      this.cellCols = 0;
      this.cellCount = 0;
      this.entryFlags = null;
      this.entryType = null;
      this.entryX = null;
      this.entryY = null;
      this.cellTileIds = null;
      this.cellPalettes = null;
      this.cellFrames = null;
      this.dataSource = null;
      this.viewport = null;
      this.frameTable = null;
      this.subFrames = null;
      this.groups = null;
      this.tileVisible = null;
      this.tileIndex = null;
      this.tileWidth = null;
      this.tileHeight = null;
      this.entryKinds = null;
      this.entryIds = null;
      this.entryStatic = null;
   }

   /**
    * x and y place the layer in world coordinates; the last four arguments are the clip restored
    * after drawing, given in the same coordinates before viewport conversion.
    */
   public final void drawLayer(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
      if (this.viewport.isVisible(x, y, this.width, this.height)) {
         Screen.graphics.setClip(this.viewport.toScreenX(x), this.viewport.toScreenY(y), this.width, this.height);

         if (this.cellCount != 0) {
            // For example, with viewport X 100, layer screen X 40, cell width 24 and viewport
            // width 240, startCol is (100-40)/24 = 2 and endCol is (100+240-40)/24+1 = 13.
            int startCol = (this.viewport.getX() - this.viewport.toScreenX(x)) / this.cellWidth;
            int startRow = (this.viewport.getY() - this.viewport.toScreenY(y)) / this.cellHeight;
            int endCol = (this.viewport.getX() + this.viewport.getWidth() - this.viewport.toScreenX(x)) / this.cellWidth + 1;
            int endRow = (this.viewport.getY() + this.viewport.getHeight() - this.viewport.toScreenY(y)) / this.cellHeight + 1;
            // Clamping to 0..cellCols keeps cell indices inside the arrays; a layer lying wholly
            // to one side gives an empty range.
            startCol = startCol < 0 ? 0 : (startCol > this.cellCols ? this.cellCols : startCol);
            endCol = endCol < 0 ? 0 : (endCol > this.cellCols ? this.cellCols : endCol);
            startRow = startRow < 0 ? 0 : (startRow > this.cellRows ? this.cellRows : startRow);
            endRow = endRow < 0 ? 0 : (endRow > this.cellRows ? this.cellRows : endRow);

            for (int row = startRow; row < endRow; ++row) {
               for (int col = startCol; col < endCol; ++col) {
                  int cell = row * this.cellCols + col;
                  if (this.cellTileIds[cell] != -1) {
                     this.currentImageSource = this.dataSource.getBin(2, this.cellFrames[cell]);
                     Screen.drawTile(this.currentImageSource.getFrame(this.cellTileIds[cell]), this.viewport.toScreenX(x + col * this.cellWidth), this.viewport.toScreenY(y + row * this.cellHeight), this.cellPalettes[cell]);
                  }
               }
            }
         }

         // Entries run from last to first, so entry 0 is painted last and ends up on top.
         for (int entry = this.entryCount - 1; entry >= 0; --entry) {
            int frameIndex = this.entryFlags[entry] & 0x3FF;
            // Types 6 and above come from SpriteTypes; lower types come from data-source bins of
            // type 2.
            if (this.entryType[entry] >= 6) {
               this.currentImageSource = SpriteTypes.getBin(this.entryType[entry]);
            } else {
               this.currentImageSource = this.dataSource.getBin(2, this.entryType[entry]);
            }

            // transforms 4..7 swap the frame's width and height
            boolean rotated = (this.entryFlags[entry] >> 12 & 7) == 5 || (this.entryFlags[entry] >> 12 & 7) == 6 || (this.entryFlags[entry] >> 12 & 7) == 7 || (this.entryFlags[entry] >> 12 & 7) == 4;
            // The visibility test swaps frame width and height for the transforms flagged above.
            if (this.entryStatic[entry]) {
               if (this.viewport.isVisible(x + this.entryX[entry], y + this.entryY[entry], rotated ? this.currentImageSource.getFrameHeight(frameIndex) : this.currentImageSource.getFrameWidth(frameIndex), rotated ? this.currentImageSource.getFrameWidth(frameIndex) : this.currentImageSource.getFrameHeight(frameIndex))) {
                  // The return value is unused; drawFrame reads the bin's frame field after this
                  // call.
                  this.currentImageSource.getFrame(frameIndex);
                  SpriteRenderer.drawFrame(this.currentImageSource.frame, this.viewport.toScreenX(x + this.entryX[entry]), this.viewport.toScreenY(y + this.entryY[entry]), this.entryFlags[entry] >> 12 & 7);
               }
            } else {
               // Every object in this group that points at this entry is drawn, so one entry may
               // produce several draws or none.
               for (int objectIndex = 0; objectIndex < GameState.objects.length; ++objectIndex) {
                  if (GameState.objects[objectIndex] != null && GameState.objects[objectIndex].getGroup() == this.loadIndex && GameState.objects[objectIndex].getEntryIndex() == entry) {
                     // cases that continue skip the common draw call below the switch
                     switch (GameState.objects[objectIndex].getType()) {
                        case 5:
                           this.currentImageSource.getFrame(frameIndex);
                           SpriteRenderer.drawFrame(this.currentImageSource.frame, this.viewport.toScreenX(x + GameState.objects[objectIndex].getX()), this.viewport.toScreenY(y + GameState.objects[objectIndex].getY()), this.entryFlags[entry] >> 12 & 7);
                           continue;
                        case 6:
                           continue;
                        case 16:
                           // Inactive objects of type 16 are skipped; active ones reach the common
                           // draw.
                           if (GameState.objects[objectIndex].isActive()) {
                              break;
                           }
                           continue;
                        case 17:
                           if (GameState.objects[objectIndex].isActive()) {
                              // The caller's clip is saved and restored around a 30 by 30 clip
                              // placed relative to the marker stored at the same index as the
                              // object.
                              int savedClipX = Screen.graphics.getClipX();
                              int savedClipY = Screen.graphics.getClipY();
                              int savedClipWidth = Screen.graphics.getClipWidth();
                              int savedClipHeight = Screen.graphics.getClipHeight();
                              // This requires GameState.markers to hold an int[] at objectIndex.
                              int[] marker = (int[]) GameState.markers.elementAt(objectIndex);
                              Screen.graphics.setClip(marker[0] + 15 - Camera.x, marker[1] - 30 - Camera.y, 30, 30);
                              GameState.objects[objectIndex].draw(Camera.x, Camera.y);
                              Screen.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                           }
                           continue;
                        case 20:
                           GameState.objects[objectIndex].drawWithTransform(Camera.x, Camera.y, this.entryFlags[entry] >> 12 & 7);
                           continue;
                        case 22:
                        case 24: {
                           int imageId = GameState.objects[objectIndex].getImageId();
                           // The image is anchored at its horizontal centre and bottom edge on the
                           // object's position, and then the break also runs the common draw.
                           Screen.graphics.drawImage(ImageBank.getImage(imageId, -1, 100), GameState.objects[objectIndex].getX() - Camera.x, GameState.objects[objectIndex].getY() - Camera.y, Graphics.HCENTER | Graphics.BOTTOM);
                           break;
                        }
                        default:
                           break;
                     }

                     GameState.objects[objectIndex].draw(Camera.x, Camera.y);
                  }
               }
            }
         }

         // Restores the caller's clip rectangle after the layer clip set above.
         Screen.graphics.setClip(this.viewport.toScreenX(clipX), this.viewport.toScreenY(clipY), clipWidth, clipHeight);
      }
   }

   /**
    * Draws at the raw offset with no viewport conversion or visibility test. Static entries always
    * take their bin from the data source, even for types 6 and above, and among dynamic entries
    * only objects of type 15 are drawn.
    */
   public void drawEntries(int x, int y) {
      for (int entry = this.entryCount - 1; entry >= 0; --entry) {
         if (this.entryStatic[entry]) {
            int frameIndex = this.entryFlags[entry] & 0x3FF;
            this.currentImageSource = this.dataSource.getBin(2, this.entryType[entry]);
            this.currentImageSource.getFrame(frameIndex);

            SpriteRenderer.drawFrame(this.currentImageSource.frame, x + this.entryX[entry], y + this.entryY[entry], this.entryFlags[entry] >> 12 & 7);
         } else {
            for (int objectIndex = 0; objectIndex < GameState.objects.length; ++objectIndex) {
               if (GameState.objects[objectIndex] != null && GameState.objects[objectIndex].getGroup() == this.loadIndex && GameState.objects[objectIndex].getEntryIndex() == entry) {
                  switch (GameState.objects[objectIndex].getType()) {
                     case 15:
                        // The absolute value of x is passed; y is passed unchanged.
                        GameState.objects[objectIndex].draw(Math.abs(x), y);
                  }
               }
            }
         }
      }
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   /**
    * Any exception while reading is printed and swallowed, leaving the fields as far as reading
    * got.
    */
   protected void loadGroup(int group) throws IOException {
      try {

         // Set before parsing, so the markers and later draws refer to this group.
         this.loadIndex = group;
         this.cellCount = 0;
         DataBin bin = this.dataSource.getBin(0, 0);
         DataInputStream stream = bin.openStream(group);
         this.entryCount = stream.readUnsignedShort();
         this.width = stream.readUnsignedShort();
         this.height = stream.readUnsignedShort();
         // The header is three unsigned shorts (entry count, width, height) and an int of which
         // only the low 24 bits are kept.
         this.bgColor = stream.readInt() & 0xFFFFFF;

         this.entryFlags = new int[this.entryCount];
         this.entryType = new int[this.entryCount];
         this.entryKinds = new int[this.entryCount];
         this.entryStatic = new boolean[this.entryCount];
         this.entryIds = new int[this.entryCount];
         this.entryX = new int[this.entryCount];
         this.entryY = new int[this.entryCount];

         // Each entry record is an unsigned 16-bit flags word, an unsigned byte type, and a signed
         // byte kind. A 32-bit id follows only when the kind is not -1, then come signed 16-bit x
         // and y.
         for (int entry = 0; entry < this.entryCount; ++entry) {
            this.entryFlags[entry] = stream.readUnsignedShort();
            this.entryType[entry] = stream.readUnsignedByte();

            this.entryKinds[entry] = stream.readByte();
            this.entryIds[entry] = -1;
            if (this.entryKinds[entry] != -1) {
               this.entryIds[entry] = stream.readInt();
            }

            this.entryX[entry] = stream.readShort();
            this.entryY[entry] = stream.readShort();
            this.entryStatic[entry] = true;
            // Kind 1 entries become dynamic and, depending on their id, push a six-int marker {x,
            // y, group, entry, id, transform}, with x and y offset per id.
            if (this.entryKinds[entry] == 1) {
               this.entryStatic[entry] = false;

               switch (this.entryIds[entry]) {
               case 1:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 30, this.entryY[entry] + 55, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 2:
                  // With transform 0 the x offset is 27; any other transform uses 57-27 = 30.
                  if ((this.entryFlags[entry] >> 12 & 7) == 0) {
                     GameState.markers.addElement(new int[] {this.entryX[entry] + 27, this.entryY[entry] + 29, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  } else {
                     GameState.markers.addElement(new int[] {this.entryX[entry] + 57 - 27, this.entryY[entry] + 29, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  }
                  break;

               case 4:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 7, this.entryY[entry] + 24, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 5:
               case 16:
                  GameState.markers.addElement(new int[] {this.entryX[entry], this.entryY[entry], group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 6:
               case 7:
               case 8:
               case 9:
               case 11:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 7, this.entryY[entry] + 24, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 15:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 3, this.entryY[entry] + 8, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 17:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 15, this.entryY[entry] + 30 + 24, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 18:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 12, this.entryY[entry] + 24, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 19:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 3, this.entryY[entry] + 25 + 3, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 20:
                  GameState.markers.addElement(new int[] {this.entryX[entry] + 12, this.entryY[entry] + 12, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               case 21: {
                  // Snaps to the 24-pixel grid, then marks the bottom centre of the cell: x 50, y
                  // 70 gives col 2, row 2, marker (60, 72).
                  int row = this.entryY[entry] / 24;
                  int col = this.entryX[entry] / 24;
                  GameState.markers.addElement(new int[] {col * 24 + 12, row * 24 + 24, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;
               }

               case 23:
               case 26:
               case 27:
                  // These ids are dynamic but add no marker.
                  break;

               case 25: {
                  int row = this.entryY[entry] / 24;
                  int col = this.entryX[entry] / 24;
                  GameState.markers.addElement(new int[] {col * 24 + 12, row * 24 + 24, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;
               }

               case 28:
                  GameState.markers.addElement(new int[] {this.entryX[entry], this.entryY[entry] + 88, group, entry, this.entryIds[entry], this.entryFlags[entry] >> 12 & 7});
                  break;

               default:
                  // The id ranges replace slot 4 with a category and slot 5 with part of the id:
                  // 2235 gives {.., 22, 35} and 245678 gives {.., 24, 5678}.
                  if (this.entryIds[entry] >= 2229 && this.entryIds[entry] <= 2244) {
                     int row = this.entryY[entry] / 24;
                     int col = this.entryX[entry] / 24;
                     GameState.markers.addElement(new int[] {col * 24 + 12, row * 24 + 24, group, entry, 22, this.entryIds[entry] % 100});
                  } else if (this.entryIds[entry] >= 240000 && this.entryIds[entry] < 250000) {
                     int row = this.entryY[entry] / 24;
                     int col = this.entryX[entry] / 24;
                     GameState.markers.addElement(new int[] {col * 24 + 12, row * 24 + 24, group, entry, 24, this.entryIds[entry] % 10000});
                  } else if (this.entryIds[entry] >= 310 && this.entryIds[entry] <= 319) {
                     // Here slot 3 holds id % 10 instead of the entry index, so id 314 stores 4.
                     GameState.markers.addElement(new int[] {this.entryX[entry] + 4, this.entryY[entry] + 8, group, this.entryIds[entry] % 10, 31, this.entryFlags[entry] >> 12 & 7});
                  } else if (this.entryIds[entry] >= 320 && this.entryIds[entry] <= 329) {
                     GameState.markers.addElement(new int[] {this.entryX[entry] + 4, this.entryY[entry] + 8, group, this.entryIds[entry] % 10, 32, this.entryFlags[entry] >> 12 & 7});
                  }
                  break;
               }
            }

            // Kind 8 entries are also drawn through objects but add no marker here.
            if (this.entryKinds[entry] == 8) {
               this.entryStatic[entry] = false;
            }
         }

         // When this count is zero there is no type or size byte; the grid becomes 0 by 0 with a
         // 24 by 24 cell size, so cellCount is 0 and drawLayer skips the grid.
         int storedCells = stream.readUnsignedShort();

         this.cellWidth = 0;
         this.cellHeight = 0;
         this.cellCols = 0;
         this.cellRows = 0;
         byte loadType = 0;
         if (storedCells > 0) {
            loadType = stream.readByte();
            this.cellWidth = stream.readUnsignedByte();
            this.cellHeight = stream.readUnsignedByte();
            // Rounds up so a partial cell still counts: width 100 with cell width 24 gives 4 + 1 =
            // 5 columns.
            this.cellCols = this.width / this.cellWidth;
            if (this.width % this.cellWidth != 0) {
               ++this.cellCols;
            }

            this.cellRows = this.height / this.cellHeight;
            if (this.height % this.cellHeight != 0) {
               ++this.cellRows;
            }
         } else {
            this.cellWidth = 24;
            this.cellHeight = 24;
         }

         this.cellCount = this.cellCols * this.cellRows;
         this.cellTileIds = new int[this.cellCount];
         this.cellFrames = new int[this.cellCount];
         this.cellPalettes = new int[this.cellCount];

         int cell;
         // Every cell starts empty; only cells named in the stream get a tile.
         for (cell = 0; cell < this.cellCount; ++cell) {
            this.cellTileIds[cell] = -1;
         }

         if (loadType == 0) {
            // sparse: each record carries its own cell index
            for (cell = 0; cell < storedCells; ++cell) {
               // The stored word splits into a palette in the top 4 bits and a tile id in the low
               // 12 bits, so 0x3015 gives palette 3 and tile 21.
               int cellIndex = stream.readUnsignedShort();
               this.cellTileIds[cellIndex] = stream.readUnsignedShort();
               this.cellPalettes[cellIndex] = this.cellTileIds[cellIndex] >> 12 & 15;
               this.cellTileIds[cellIndex] &= 0xFFF;
               this.cellFrames[cellIndex] = stream.readUnsignedByte();
            }
         } else {
            // dense: one record per cell, 0xFFFF marks an empty cell
            for (cell = 0; cell < this.cellCount; ++cell) {
               this.cellTileIds[cell] = stream.readUnsignedShort();

               // Empty cells carry no frame byte, so dense records vary in length.
               if (this.cellTileIds[cell] == 0xFFFF) {
                  this.cellTileIds[cell] = -1;
               } else {
                  this.cellPalettes[cell] = this.cellTileIds[cell] >> 12 & 15;
                  this.cellTileIds[cell] &= 0xFFF;
                  this.cellFrames[cell] = stream.readUnsignedByte();
               }
            }
         }

         // The stream is closed before finishRead is called on the bin it came from.
         stream.close();
         bin.finishRead();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
