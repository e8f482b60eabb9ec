/*
 * Entry point: startApp builds the single GameCanvas on the first call and shows it on every call,
 * and destroyApp ends the MIDlet at most once.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas (which builds GameState and starts the frame loop) and
 * shows it full screen.
 */
public class GameMIDlet extends MIDlet {
   GameCanvas canvas;
   boolean destroyed;

   public void startApp() {
      // Created only on the first start, so resuming after a pause shows the same canvas and keeps
      // its game.
      if(this.canvas == null) {
         this.canvas = new GameCanvas(this);
         this.canvas.setFullScreenMode(true);
      }
      Display.getDisplay(this).setCurrent(this.canvas);
   }

   public void pauseApp() {
   }

   /**
    * Called by the host, and by the canvas twice on a download link (openLink, then the end of
    * run), so only the first call ends the MIDlet.
    */
   public void destroyApp(boolean unconditional) {
      if(!this.destroyed) {
         this.destroyed = true;
         this.notifyDestroyed();
      }
   }
}
