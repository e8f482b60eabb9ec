/*
 * Checks the training mode rules. startTraining buys the full version and picks main item 2 with
 * the first character, costume and weapon. The test then checks that the clock stays at 99, that
 * zero health brings no KO but regenerates, that the pause key only shows a notice until
 * trainingUnlock is set, and that the options let the AI move the player.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Training: no clock, no KO, health regenerates; options once training is unlocked. */
public class TrainingTest extends GameHarness {
   /** Buys the full version, then main item 2 with character 0, costume 0, weapon 0: the fight. */
   static void startTraining(GameHarness h) throws InterruptedException {
      h.buyFullVersion();
      h.tap(DOWN);
      h.tap(DOWN);
      for(int i = 0; i < 5; i++) {
         h.tap(LEFT_SOFT);
      }
      // Waits for state 5, the fight itself.
      h.until(5, 100);
   }

   @Test
   public void noClockNoKnockOutRegenerationAndOptions() throws Exception {
      startTraining(this);
      assertEquals(1, this.game.gameMode);
      assertEquals("straight into the fight", 2, this.game.battlePhase);
      this.frames(100);
      assertEquals("no clock", 99, this.game.timeLeft);
      this.game.player.hp = 0;
      this.frames(10);
      assertEquals("no KO", 2, this.game.battlePhase);
      // From 0, ten frames give 40, that is 4 a frame.
      assertEquals("4 health a frame", 40, this.game.player.hp);
      this.tap(LEFT_SOFT);
      assertEquals("locked: only a notice", 5, this.game.state);
      assertTrue(this.game.pauseConfirm);
      // Closing the notice clears pauseConfirm before the flag is set by hand.
      this.tap(LEFT_SOFT);
      assertFalse(this.game.pauseConfirm);
      // The first clear of stage 66 sets this (recordStageClear).
      this.game.trainingUnlock = 1;
      this.tap(LEFT_SOFT);
      assertEquals("options", 18, this.game.state);
      // DOWN picks the second option row and RIGHT switches aiControlsPlayer on.
      this.tap(DOWN);
      this.tap(RIGHT);
      assertTrue("the AI plays the player", this.game.aiControlsPlayer);
      this.tap(RIGHT_SOFT);
      assertEquals(5, this.game.state);
      int x = this.game.player.x;
      boolean acted = false;
      // Passes as soon as the player's x or action changes, within 200 frames, with no key held.
      for(int i = 0; i < 200 && !acted; i++) {
         this.frames(1);
         acted = this.game.player.x != x || this.game.player.action != 0;
      }
      assertTrue("the player moves without keys", acted);
      this.tap(LEFT_SOFT);
      this.taps(UP, 1);
      this.tap(LEFT_SOFT);
      assertTrue("last row: back to the main menu", this.until(0, 50));
   }
}
