/*
 * Drives the game from JUnit with no running frame thread. The first test boots the MIDlet once
 * under a headless MicroEmulator and keeps it in static fields. Each test then gets a fresh
 * GameCanvas and GameState over a deleted record store. Keys go to the canvas's keyPressed and
 * keyReleased, but the game acts on them only when frames() runs updateInput, tick and paint in
 * that order, so every key helper steps at least one frame. The navigation helpers (toTitle,
 * buyFullVersion, startStoryFight) build on until() to reach known state numbers that subclasses
 * start from.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import engine.KeyDispatcher;
import payment.sms.client.core.SmsSender;

/**
 * Starts GameMIDlet in MicroEmulator headless (once per JVM), then gives each test a new
 * GameCanvas on a new record store and steps its frames the way GameCanvas.run does: input, tick,
 * paint. The canvas's own frame thread is stopped so that frames are stepped only here.
 */
public abstract class GameHarness {
   /**
    * Key codes passed straight to keyPressed; digit keys are passed elsewhere as their char
    * values, as in tap('5').
    */
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
   /**
    * Shared by every test in the JVM; it is null only before the first startGame, which is what
    * triggers the one-time boot.
    */
   static GameMIDlet midlet;
   /**
    * Off-screen graphics the size of the emulated 240x320 screen, so paint runs its full drawing
    * path without a display.
    */
   static Graphics graphics = null;
   /**
    * Replaced on every restart; game is always taken from this canvas, so both refer to the same
    * state.
    */
   GameCanvas canvas;
   GameState game;

   @Before
   public void startGame() throws Exception {
      // Boots only once per JVM; later tests reuse the running MIDlet and only replace its canvas.
      if(midlet == null) {
         Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "--logCallLocation", "false", "src.GameMIDlet"});
         // Polls up to 100 times at 50 ms, about five seconds, for the MIDlet the emulator
         // started.
         for(int i = 0; i < 100 && midlet == null; i++) {
            Thread.sleep(50L);
            midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
         }
         midlet.destroyed = true;
         // Waits with no limit for the MIDlet's own canvas, then stops its frame thread so that
         // only frames() advances the game.
         while(midlet.canvas == null) {
            Thread.sleep(50L);
         }
         midlet.canvas.requestStop();
         graphics = Image.createImage(240, 320).getGraphics();
      }
      // Every test starts with unpaid answers; tests that buy switch to paid around their sends
      // and switch back afterwards.
      SmsSender.answerPaidForTest(false);
      try {
         // Deleting the save makes each test start from a new program's defaults; the exception
         // raised when no store exists yet is expected and ignored.
         RecordStore.deleteRecordStore("SH11");
      } catch (Exception e) {
         // No store yet.
      }
      restart();
   }

   /** A new canvas and game on the current record store, as a new start of the program makes. */
   void restart() throws InterruptedException {
      // The sleeps around construction and requestStop give the new canvas's thread time to stop,
      // so it does not tick the game at the same time as frames().
      Thread.sleep(250L);
      this.canvas = new GameCanvas(midlet);
      this.canvas.requestStop();
      Thread.sleep(250L);
      this.game = this.canvas.game;
      // Points the MIDlet at the new canvas, so code that reaches the canvas through the MIDlet
      // sees this one.
      midlet.canvas = this.canvas;
   }

   /** Steps n frames as GameCanvas.run does. */
   void frames(int n) {
      for(int i = 0; i < n; i++) {
         // Same order as the real loop: latch the keys, advance the game, then draw.
         this.game.updateInput();
         this.game.tick();
         this.canvas.paint(graphics);
      }
   }

   /** A key tapped within one frame, then that frame. */
   void tap(int keyCode) {
      // Pressed and released before the frame, yet the latch still reports the key as pressed in
      // that one frame, as keyLatchCountsATapOnceAndAHeldKeyEveryFrame checks.
      this.canvas.keyPressed(keyCode);
      this.canvas.keyReleased(keyCode);
      this.frames(1);
   }

   /**
    * Each tap is followed by one idle frame, so count taps take 2 × count frames.
    */
   void taps(int keyCode, int count) {
      for(int i = 0; i < count; i++) {
         this.tap(keyCode);
         this.frames(1);
      }
   }

   /** Holds a key for n frames. */
   void hold(int keyCode, int n) {
      // The key is down through n frames and released before one more, so a hold of 1 spans two
      // frames in all.
      this.canvas.keyPressed(keyCode);
      this.frames(n);
      this.canvas.keyReleased(keyCode);
      this.frames(1);
   }

   /** Steps frames until the game reaches the state, at most max frames; returns whether it did. */
   boolean until(int state, int max) {
      // Checks before stepping, so it returns true at once when the state already matches; with
      // max 0 it only reports the current state.
      for(int i = 0; i < max && this.game.state != state; i++) {
         this.frames(1);
      }
      return this.game.state == state;
   }

   /** Steps into the battle (state 5) and on to its fighting phase. */
   void toFightPhase() {
      // Both loops give up after 100 frames without failing, so callers assert the outcome
      // themselves.
      this.until(5, 100);
      for(int i = 0; i < 100 && this.game.battlePhase != 2; i++) {
         this.frames(1);
      }
   }

   /** From the main menu: a story fight with the first character, in its fighting phase. */
   void startStoryFight() {
      // Down selects main-menu item 1; the six left-soft taps select it, close the hint, give two
      // OKs for the character, then confirm the costume and the weapon.
      this.tap(DOWN);
      for(int i = 0; i < 6; i++) {
         this.tap(LEFT_SOFT);
      }
      this.toFightPhase();
   }

   /** Waits for the billing stand-in's answer, stepping frames meanwhile. */
   void awaitSms() throws InterruptedException {
      // smsState 1 means waiting; the answer comes asynchronously, so the loop sleeps as well as
      // steps frames, for at most 40 × 50 ms, about two seconds.
      for(int i = 0; i < 40 && this.game.smsState == 1; i++) {
         Thread.sleep(50L);
         this.frames(1);
      }
   }

   /** Boot with sound off and the intro skipped, up to the title menu (state 22). */
   void toTitle() {
      // Boot waits in state 21; right soft there leads to state 8, where '5' reaches the title.
      // The small limits after each tap mean a slower transition leaves the game short of the
      // title.
      this.until(21, 200);
      this.tap(RIGHT_SOFT);
      this.until(8, 5);
      this.tap('5');
      this.until(22, 5);
   }

   /**
    * Plays the trial from the title (idle, so the round ends), then buys the full version from the
    * offer with the billing stand-in answering paid; back from the last message ends on the main
    * menu (state 0).
    */
   void buyFullVersion() throws InterruptedException {
      this.toTitle();
      // RIGHT then left soft starts the trial; with no further input the round runs out and the
      // offer (12) appears within 3000 frames.
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      this.until(12, 3000);
      this.tap(LEFT_SOFT);
      // Set to paid only for the two send-and-await rounds, then back to unpaid so sends in later
      // tests fail unless a test switches again.
      SmsSender.answerPaidForTest(true);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      this.tap(LEFT_SOFT);
      this.awaitSms();
      SmsSender.answerPaidForTest(false);
      // Right soft leaves the last message for the main menu.
      this.tap(RIGHT_SOFT);
      this.until(0, 30);
   }
}
