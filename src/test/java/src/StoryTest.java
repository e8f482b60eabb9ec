/*
 * Plays a whole story run. round waits until the fight is live (state 5, phase 2), zeroes the
 * loser's health, checks after one frame that the right win counter rose, then steps while the
 * phase stays past 2. The test checks that the opponent order is a shuffle of five repeated twice,
 * loses the stage 2 match and retries it, then runs the credits back to the main menu.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Story mode: ten best-of-three fights, a retry after a loss, the ending and back to the menu. */
public class StoryTest extends GameHarness {
   /** Plays one round to its KO (health to 0 as the last hit leaves it) and steps until it is over. */
   void round(boolean won) {
      // The 300-frame bound ends a stuck wait, and the assertion below then fails.
      for(int i = 0; i < 300 && !(this.game.state == 5 && this.game.battlePhase == 2); i++) {
         this.frames(1);
      }
      (won ? this.game.enemy : this.game.player).hp = 0;
      // Read before the frame, so that the assertion compares one frame's change.
      int wins = won ? this.game.playerWins : this.game.enemyWins;
      this.frames(1);
      assertEquals("a KO wins the round", wins + 1, won ? this.game.playerWins : this.game.enemyWins);
      for(int i = 0; i < 300 && this.game.state == 5 && this.game.battlePhase > 2; i++) {
         this.frames(1);
      }
   }

   @Test
   public void tenMatchesRetryAfterALossThenTheEnding() throws Exception {
      this.buyFullVersion();
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertTrue("the story hint", this.game.showStoryIntro);
      for(int i = 0; i < 5; i++) {
         this.tap(LEFT_SOFT);
      }
      int seen = 0;
      for(int i = 0; i < 5; i++) {
         // Each character id sets one bit. All five ids 0 to 4 give 31.
         seen |= 1 << this.game.opponentOrder[i];
         assertEquals("the second five repeat the first", this.game.opponentOrder[i], this.game.opponentOrder[i + 5]);
      }
      assertEquals("a shuffle of the five characters", 31, seen);
      for(int stage = 0; stage < 10; stage++) {
         assertEquals(stage, this.game.storyStage);
         assertEquals(this.game.opponentOrder[stage], this.game.enemy.characterId);
         if(stage == 2) {
            // Two losses end the match in state 14. The retry plays win, loss, then the shared
            // round(true) below, a 2-1 match win.
            round(false);
            round(false);
            assertEquals("two lost rounds lose the match", 14, this.game.state);
            this.tap(LEFT_SOFT);
            assertEquals("retry the same opponent", 2, this.game.storyStage);
            round(true);
            assertEquals("wins start again", 0, this.game.enemyWins);
            round(false);
            assertEquals(5, this.game.state);
         } else {
            round(true);
         }
         round(true);
      }
      assertEquals("the ending credits", 13, this.game.state);
      // FIRE is held down by keyPressed until creditsDone, not tapped, and released only
      // afterwards.
      this.canvas.keyPressed(FIRE);
      for(int i = 0; i < 500 && !this.game.canvas.creditsDone; i++) {
         this.frames(1);
      }
      this.canvas.keyReleased(FIRE);
      this.frames(100);
      this.tap(FIRE);
      // After the credits, FIRE leads to state 26, which then reaches the main menu within 200.
      assertEquals(26, this.game.state);
      assertTrue(this.until(0, 200));
   }
}
