/*
 * Pairs a MIDP Image with its width and height; Painter reads these package-private fields
 * directly when drawing.
 */
package engine;

import javax.microedition.lcdui.Image;

/**
 * An image with its size, drawn through Painter and ScreenBuffer.
 */
public class SpriteImage {
   final Image image;
   final int width;
   final int height;

   public SpriteImage(Image image, int width, int height) {
      this.image = image;
      this.width = width;
      this.height = height;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }
}
