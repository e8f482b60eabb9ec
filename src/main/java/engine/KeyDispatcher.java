/*
 * Maps key codes to bit masks and keeps two copies of the key state: a live one that keyPressed
 * and keyReleased change on the event thread under the class lock, and a per-frame snapshot. Once
 * per frame the game thread calls flushQueue when queued is set and update otherwise. pressed and
 * held then read only the snapshot, so every check within one frame sees the same keys.
 */
package engine;

/**
 * Key state, written by the event thread and latched once per frame by the game thread.
 * Bits: 0-9 digits 0-9, 10 star, 11 pound, 12-15 up/down/left/right, 16 left soft key,
 * 17 right soft key, 18 fire. pressed and held test whether any bit of the mask is set.
 */
public class KeyDispatcher {
   /** True when a press arrived since the last frame latch. */
   public static volatile boolean queued;
   /** Bits for the codes -1 (up) to -7 (right soft key). */
   static final int[] NEGATIVE_BITS = {12, 13, 14, 15, 18, 16, 17};
   static int down;
   /**
    * Survives releases until the next flushQueue, so a tap that starts and ends within one frame
    * still reports a press.
    */
   static int pressedSinceLatch;
   static int pressedBits;
   static int heldBits;

   static int bitFor(int keyCode) {
      if(keyCode >= 48 && keyCode <= 57) {
         return 1 << (keyCode - 48);
      } else if(keyCode == 42) {
         return 1 << 10;
      } else if(keyCode == 35) {
         return 1 << 11;
      } else if(keyCode <= -1 && keyCode >= -7) {
         // Example: code -5 gives NEGATIVE_BITS[4], bit 18 (fire); any other code gives 0 and
         // changes no state.
         return 1 << NEGATIVE_BITS[-keyCode - 1];
      }
      return 0;
   }

   public static synchronized void keyPressed(int keyCode) {
      int bit = bitFor(keyCode);
      down |= bit;
      pressedSinceLatch |= bit;
      queued = true;
   }

   /** A release without a matching press is harmless. */
   public static synchronized void keyReleased(int keyCode) {
      down &= ~bitFor(keyCode);
   }

   /** Frame latch when presses are queued: a press that already ended still counts once. */
   public static synchronized void flushQueue() {
      pressedBits = pressedSinceLatch;
      heldBits = down;
      pressedSinceLatch = 0;
      queued = false;
   }

   /** Frame latch with no new press. Leaves a press that races in for the next flushQueue. */
   public static synchronized void update() {
      pressedBits = 0;
      heldBits = down;
   }

   public static boolean pressed(int mask) {
      return (pressedBits & mask) != 0;
   }

   public static boolean held(int mask) {
      return (heldBits & mask) != 0;
   }
}
