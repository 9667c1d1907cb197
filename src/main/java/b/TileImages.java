/*
 * Cuts 14 piece images from one sprite sheet chosen by screen width, and draws one of them centred
 * on a board cell. Screens up to 220 px wide use 16x16 images taken every 17 px and an 18 px grid;
 * wider screens use 22x22 images every 22 px and a 26 px grid. The constructor fixes the grid
 * origin, either from Config2 or from constants. Each drawTileN method is the same routine for
 * image index N: x selects the grid row and y the column.
 */
package b;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileImages {

   /**
    * One slot per sheet position; if the sheet fails to load, the slots not yet filled stay null.
    */
   private Image[] pieceImages = new Image[14];
   /**
    * Pixel centre of cell (0,0) for the small and large grids.
    */
   private int smallOriginX;
   private int smallOriginY;
   private int largeOriginX;
   private int largeOriginY;

   /**
    * Loads the sheet that matches the screen width, then sets the origins. x origins come from
    * Config2 when the flag is set and are fixed otherwise; the y origins are 17 and 22 either way.
    */
   public TileImages(boolean useBoardOffsets) {
      // Narrow screens use the small piece sheet, wider ones the large sheet.
      if(Screen.screenWidth <= 220) {
         try {
            Image sheet = Image.createImage("/quanconho.png");

            for(int index = 0; index < 14; ++index) {
               // Image i starts at x = i * 17; e.g. index 13 starts at 221 and spans 16 px, so the
               // sheet must be at least 237 px wide.
               this.pieceImages[index] = Image.createImage(sheet, index * 17, 0, 16, 16, 0);
            }
         } catch (Exception e) {
            // A load failure is only printed; construction still finishes and sets the origins.
            e.printStackTrace();
         }
      } else {
         try {
            Image sheet = Image.createImage("/quancolon.png");

            for(int index = 0; index < 14; ++index) {
               // Image i starts at x = i * 22; e.g. index 13 starts at 286, so the sheet must be
               // at least 308 px wide.
               this.pieceImages[index] = Image.createImage(sheet, index * 22, 0, 22, 22, 0);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if(useBoardOffsets) {
         this.smallOriginX = Config2.smallBoardX;
         this.smallOriginY = 17;
         this.largeOriginX = Config2.largeBoardX;
         this.largeOriginY = 22;
      } else {
         this.smallOriginX = 23;
         this.smallOriginY = 17;
         this.largeOriginX = 32;
         this.largeOriginY = 22;
      }
   }

   /**
    * Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the computed point is the image centre.
    * Small example with fixed origin: x 2, y 4 gives (23 + 4 * 18, 17 + 2 * 18) = (95, 53).
    */
   public final void drawTile13(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[13], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         // Large example with fixed origin: x 1, y 8 gives (32 + 8 * 26, 22 + 26) = (240, 48).
         g.drawImage(this.pieceImages[13], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 0.
    */
   public final void drawTile0(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[0], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[0], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 11.
    */
   public final void drawTile11(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[11], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[11], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 3.
    */
   public final void drawTile3(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[3], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[3], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 9.
    */
   public final void drawTile9(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[9], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[9], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 6.
    */
   public final void drawTile6(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[6], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[6], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 8.
    */
   public final void drawTile8(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[8], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[8], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 4.
    */
   public final void drawTile4(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[4], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[4], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 7.
    */
   public final void drawTile7(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[7], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[7], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 2.
    */
   public final void drawTile2(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[2], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[2], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 12.
    */
   public final void drawTile12(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[12], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[12], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 5.
    */
   public final void drawTile5(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[5], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[5], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 10.
    */
   public final void drawTile10(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[10], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[10], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }

   /**
    * Same cell mapping as drawTile13, drawing image 1; x outside the grid still draws, off the
    * board.
    */
   public final void drawTile1(Graphics g, int x, int y) {
      if(Screen.screenWidth <= 220) {
         g.drawImage(this.pieceImages[1], this.smallOriginX + y * 18, this.smallOriginY + x * 18, 3);
      } else {
         g.drawImage(this.pieceImages[1], this.largeOriginX + y * 26, this.largeOriginY + x * 26, 3);
      }
   }
}
