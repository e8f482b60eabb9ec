/*
 * Owns at most one MIDP Player. load replaces it, play is polled each frame and starts it only
 * when allowed, pause and resume gate that start through the paused flag, and stop closes it.
 * volume is read on every load and play; after a caller changes it, applyVolume sets the level or
 * closes the track at 0. Every media exception is swallowed, and a failed load leaves player null.
 */
package engine;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The background music: one looping MIDI player at volume 0..4 (0 is off). No method throws.
 */
public class ProgressTracker {
   public int volume;
   /** The loaded track, or null. */
   public Player player;
   boolean paused;

   /** Replaces the track; at volume 0 nothing is loaded. */
   public void load(String path) {
      this.stop();
      if(this.volume > 0) {
         try {
            this.player = Manager.createPlayer(ProgressTracker.class.getResourceAsStream(path), "audio/midi");
            this.player.realize();
            this.player.prefetch();
            // A loop count of -1 repeats forever, so play only has to start the track again after
            // a pause.
            this.player.setLoopCount(-1);
            this.applyVolume();
         } catch (Exception e) {
            this.stop();
         }
      }
   }

   /** Starts the track unless paused, silent or already playing; called every frame. */
   public void play() {
      try {
         if(!this.paused && this.player != null && this.volume > 0 && this.player.getState() != Player.STARTED) {
            this.player.start();
         }
      } catch (Exception e) {
      }
   }

   public void pause() {
      this.paused = true;
      try {
         if(this.player != null && this.player.getState() == Player.STARTED) {
            this.player.stop();
         }
      } catch (Exception e) {
      }
   }

   /** Lets play() start the track again. */
   public void resume() {
      this.paused = false;
   }

   /** Closes the track and clears player, so the next load starts afresh. */
   public void stop() {
      try {
         if(this.player != null) {
            this.player.close();
         }
      } catch (Exception e) {
      }
      this.player = null;
   }

   /** Volume 1..4 sets the level to 25..100; 0 closes the track. */
   public void applyVolume() {
      if(this.volume <= 0) {
         this.stop();
         return;
      }
      try {
         // With no player loaded, this line throws inside the try and nothing changes, so raising
         // volume from 0 needs a new load before any music is heard.
         VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
         if(control != null) {
            control.setLevel(this.volume * 25);
         }
      } catch (Exception e) {
      }
   }

   /** Called before the MIDlet ends; the volume is not kept. */
   public void save() {
      this.stop();
   }
}
