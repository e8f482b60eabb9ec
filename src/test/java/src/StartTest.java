/*
 * Checks the boot order: states 2, 3 and 21 in turn, then the intro (state 8) after the sound
 * prompt, then the title menu (state 22), whose three items wrap.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {
   @Test
   public void bootShowsLogoLoadingSoundPromptIntroAndTitleMenu() {
      assertTrue(this.until(2, 5));
      assertTrue(this.until(3, 40));
      assertTrue(this.until(21, 60));
      // Answering the sound prompt with LEFT_SOFT sets volume 2 and starts the intro at once.
      this.tap(LEFT_SOFT);
      assertEquals(2, this.game.music.volume);
      assertEquals(8, this.game.state);
      assertTrue("the intro ends by itself", this.until(22, 200));
      this.tap(RIGHT);
      assertEquals(1, this.game.menuIndex);
      // From item 1, two RIGHTs pass item 2 and wrap to 0.
      this.taps(RIGHT, 2);
      assertEquals("three items wrap", 0, this.game.menuIndex);
   }
}
