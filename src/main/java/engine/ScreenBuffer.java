/*
 * Holds the screen size, a camera clamped to the world's horizontal extent, and the shake and
 * quake offsets, and draws through its Painter's Graphics. setOffset stages a camera position, and
 * scroll clamps it and commits it into scrollX and scrollY. toScreenX and toScreenY, which Painter
 * also uses, read only the committed values, so an offset set after the last scroll takes effect
 * at the next one. setSize runs once per painted frame, and setPainter must come before any
 * drawing.
 */
package engine;

/**
 * The screen and the battle camera. World positions map to the screen as
 * worldX - scrollX + x and worldY - scrollY + offsetY, plus the quake, where (x, offsetY) is the
 * shake. Its own drawing uses screen coordinates shifted by the shake.
 */
public class ScreenBuffer {
   public Painter painter;
   public int width;
   public int height;
   public int viewWidth;
   public int worldX;
   public int worldWidth;
   /** Camera left edge in the world; scroll commits it to scrollX. */
   public int viewX;
   int viewY;
   public int scrollX;
   int scrollY;
   /** Shake offsets. */
   public int x;
   public int offsetY;
   /** Vertical quake amplitude; the screen alternates between +quakeLevel and -quakeLevel each frame. */
   public int quakeLevel;
   int quakeSign = 1;

   public void setPainter(Painter painter) {
      this.painter = painter;
   }

   /** Called at the start of every painted frame; also flips the quake direction. */
   public void setSize(int w, int h) {
      this.width = w;
      this.height = h;
      this.viewWidth = w;
      this.quakeSign = -this.quakeSign;
   }

   /** Only the horizontal bounds are used. */
   public void setWorld(int x, int y, int w, int h) {
      this.worldX = x;
      this.worldWidth = w;
   }

   /** Camera origin: world (x, y) is at the top left of the screen. */
   public void setOffset(int x, int y) {
      this.viewX = x;
      this.viewY = y;
   }

   public void setShake(int sx, int sy) {
      this.x = sx;
      this.offsetY = sy;
   }

   /** Moves the camera, keeps it inside the world and commits it for drawing. */
   public void scroll(int dx, int dy) {
      // Example: worldX 0, worldWidth 480, viewWidth 240, viewX 200 and dx 100 give min(300, 240)
      // = 240. A world narrower than the screen pulls the upper bound below worldX, and max then
      // pins the view at worldX.
      this.viewX = Math.max(this.worldX, Math.min(this.viewX + dx, this.worldX + this.worldWidth - this.viewWidth));
      this.scrollX = this.viewX;
      // The vertical scroll is not clamped, and dy is not kept in viewY, so it applies to this
      // commit only.
      this.scrollY = this.viewY + dy;
   }

   public int toScreenX(int wx) {
      return wx - this.scrollX + this.x;
   }

   public int toScreenY(int wy) {
      // Only y carries the quake: with quakeLevel 3, successive frames are shifted by -3 and +3 in
      // turn, because setSize flips quakeSign.
      return wy - this.scrollY + this.offsetY + this.quakeSign * this.quakeLevel;
   }

   /** Whether a region of w x h centred on a world position overlaps the screen. */
   public boolean isVisible(int wx, int wy, int w, int h, int transform) {
      // Transforms 4..7 turn the region a quarter turn, so its width and height swap.
      if(transform >= 4) {
         int t = w;
         w = h;
         h = t;
      }
      int sx = this.toScreenX(wx);
      int sy = this.toScreenY(wy);
      // Half sizes around the centre match the centre anchor that Painter.drawRegion uses.
      return sx + w / 2 >= 0 && sx - w / 2 < this.width && sy + h / 2 >= 0 && sy - h / 2 < this.height;
   }

   public void setClip(int x, int y, int w, int h) {
      this.painter.g.setClip(x + this.x, y + this.offsetY, w, h);
   }

   public void setColor(int rgb) {
      this.painter.g.setColor(rgb);
   }

   /** Unshifted, so a full-screen fill stays full-screen during a shake. */
   public void fillRect(int x, int y, int w, int h) {
      this.painter.g.fillRect(x, y, w, h);
   }

   public void drawImage(SpriteImage s, int x, int y, int transform, int anchor) {
      this.painter.drawImage(s, x + this.x, y + this.offsetY, transform, anchor);
   }

   public void drawString(String s, int x, int y, int anchor) {
      this.painter.g.drawString(s, x + this.x, y + this.offsetY, anchor);
   }

   /** The text in fontColor over a 1-pixel outline on all four sides. */
   public void drawOutlinedString(String s, int x, int y, int anchor, int fontColor, int outlineColor) {
      this.setColor(outlineColor);
      this.drawString(s, x - 1, y, anchor);
      this.drawString(s, x + 1, y, anchor);
      this.drawString(s, x, y - 1, anchor);
      this.drawString(s, x, y + 1, anchor);
      this.setColor(fontColor);
      this.drawString(s, x, y, anchor);
   }

   /** The text in fontColor over a shadow one pixel down and right. */
   public void drawShadowedString(String s, int x, int y, int anchor, int fontColor, int shadowColor) {
      this.setColor(shadowColor);
      this.drawString(s, x + 1, y + 1, anchor);
      this.setColor(fontColor);
      this.drawString(s, x, y, anchor);
   }
}
