/*
 * Wraps one MIDP Graphics and one ScreenBuffer and sends every image through draw, which calls
 * Graphics.drawRegion with a source rectangle, transform and anchor. setGraphics must run before
 * any drawing, and setBuffer before the world-coordinate methods, because both fields are used
 * without checks. ScreenBuffer also draws its own text and fills through this Graphics.
 */
package engine;

import javax.microedition.lcdui.Graphics;

/**
 * Draws SpriteImages with MIDP transforms. drawImage, drawBackgroundRegion and drawClipped take
 * screen coordinates; drawMapLayer, drawRegion and drawRegionMirrored take world coordinates and
 * go through the ScreenBuffer camera. drawClipped and the drawRegion pair anchor at the centre.
 */
public class Painter {
   static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
   static final int CENTER = Graphics.HCENTER | Graphics.VCENTER;
   Graphics g;
   ScreenBuffer buffer;

   public void setGraphics(Graphics g) {
      this.g = g;
   }

   public void setBuffer(ScreenBuffer buffer) {
      this.buffer = buffer;
   }

   /**
    * Null sprites are skipped here, so every public method tolerates an image that failed to load.
    */
   void draw(SpriteImage s, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
      if(s != null) {
         this.g.drawRegion(s.image, sx, sy, w, h, transform, x, y, anchor);
      }
   }

   /** The whole image at raw screen coordinates (no shake); null is skipped. */
   public void drawImage(SpriteImage s, int x, int y, int transform, int anchor) {
      if(s != null) {
         this.draw(s, 0, 0, s.width, s.height, transform, x, y, anchor);
      }
   }

   public void drawBackgroundRegion(SpriteImage s, int sx, int sy, int w, int h, int transform, int x, int y) {
      this.draw(s, sx, sy, w, h, transform, x, y, TOP_LEFT);
   }

   /** The whole image with its top left corner at a world position. */
   public void drawMapLayer(SpriteImage s, int worldX, int worldY, int transform) {
      if(s != null) {
         // Example: with scrollX 100 and no shake or quake, worldX 160 lands at screen x 60.
         this.draw(s, 0, 0, s.width, s.height, transform, this.buffer.toScreenX(worldX), this.buffer.toScreenY(worldY), TOP_LEFT);
      }
   }

   /** A source region centred on a screen position (already passed through toScreenX/Y). */
   public void drawClipped(SpriteImage s, int sx, int sy, int w, int h, int transform, int screenX, int screenY) {
      this.draw(s, sx, sy, w, h, transform, screenX, screenY, CENTER);
   }

   /** A source region centred on a world position. */
   public void drawRegion(SpriteImage s, int sx, int sy, int w, int h, int transform, int worldX, int worldY) {
      this.draw(s, sx, sy, w, h, transform, this.buffer.toScreenX(worldX), this.buffer.toScreenY(worldY), CENTER);
   }

   /** As drawRegion, flipped horizontally: transforms below 4 toggle bit 1, the others bit 0. */
   public void drawRegionMirrored(SpriteImage s, int sx, int sy, int w, int h, int transform, int worldX, int worldY) {
      // Example: 0 becomes 2, 3 becomes 1, 5 becomes 4 and 7 becomes 6; applying it twice gives
      // back the original transform.
      this.drawRegion(s, sx, sy, w, h, transform < 4 ? transform ^ 2 : transform ^ 1, worldX, worldY);
   }
}
