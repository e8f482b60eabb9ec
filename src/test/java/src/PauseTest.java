/*
 * Fights a story round and a mission round to check the pause list, the pause dialog and the
 * restart question, by state number and by what the clock, music and state do meanwhile.
 * hideNotify and showNotify are called directly to act as the app being hidden and shown again.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pausing a fight: the pause list (right soft), the pause or restart dialog (left soft), hiding. */
public class PauseTest extends GameHarness {
   @Test
   public void pauseListResumesSetsVolumeShowsHelpAndQuits() throws Exception {
      this.buyFullVersion();
      // Item 1 (story), close the hint, character (two OKs), costume, weapon.
      this.tap(DOWN);
      this.taps(LEFT_SOFT, 6);
      assertTrue(this.until(5, 100));
      // 60 frames into the fight; the clock must then stay still over 30 paused frames.
      this.frames(60);
      this.tap(RIGHT_SOFT);
      assertEquals(10, this.game.state);
      int time = this.game.timeLeft;
      this.frames(30);
      assertEquals("the clock stands", time, this.game.timeLeft);
      // Pause item 1 opens the volume screen (4) and item 2 opens help (39); both return to the
      // pause list (10).
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals(4, this.game.state);
      this.tap(RIGHT);
      assertNotNull("raised from 0, the fight's track starts", this.game.music.player);
      this.tap(LEFT_SOFT);
      assertEquals(10, this.game.state);
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals(39, this.game.state);
      this.tap(RIGHT_SOFT);
      assertEquals(10, this.game.state);
      // UP twice back to item 0 resumes the fight; left soft then opens the pause dialog (11), and
      // right soft closes it.
      this.taps(UP, 2);
      this.tap(LEFT_SOFT);
      assertEquals(5, this.game.state);
      this.tap(LEFT_SOFT);
      assertEquals(11, this.game.state);
      this.tap(RIGHT_SOFT);
      assertEquals(5, this.game.state);
      // hideNotify alone sends the running fight to 11 on the next frame.
      this.canvas.hideNotify();
      this.frames(1);
      assertEquals("hiding the app pauses", 11, this.game.state);
      this.canvas.showNotify();
      // The two right softs close the dialog and open the pause list; UP from item 0 wraps to its
      // last item, quit.
      this.tap(RIGHT_SOFT);
      this.tap(RIGHT_SOFT);
      this.tap(UP);
      this.tap(LEFT_SOFT);
      assertTrue("quit goes to the main menu", this.until(0, 50));
   }

   @Test
   public void leftSoftInAMissionAsksBeforeRestarting() throws Exception {
      this.buyFullVersion();
      // Stages 0-2 cleared, as a lesson's clear sets them, open the urgent stage 66.
      for(int s = 0; s < 3; s++) {
         this.game.stageClear[0][s] = 1;
      }
      // Item 0 (missions), character (two OKs), costume, weapon, hint, urgent stage 66, its task.
      this.taps(LEFT_SOFT, 8);
      assertTrue(this.until(5, 100));
      assertEquals(7, this.game.stageGroup);
      // In a mission, left soft first shows 11; a second left soft raises the restart question
      // rather than restarting.
      this.tap(LEFT_SOFT);
      assertEquals(11, this.game.state);
      this.tap(LEFT_SOFT);
      assertTrue(this.game.confirmRetry);
      this.tap(RIGHT_SOFT);
      assertFalse("back closes the question", this.game.confirmRetry);
      this.tap(RIGHT_SOFT);
      assertEquals(5, this.game.state);
      // Three left softs (pause dialog, question, confirm) restart the round at state 9.
      this.taps(LEFT_SOFT, 3);
      assertEquals("restarted", 9, this.game.state);
   }
}
