/*
 * Checks the trial from the title menu: item 1 starts one round of character 0 against character
 * 0, both with weapon level 2, in mode 4. The pause key shows only a notice, and the round ends in
 * the full version offer (state 12, purchase type 0).
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The trial battle from the title without the full version. */
public class TrialTest extends GameHarness {
   @Test
   public void trialIsOneRoundOfCharacterZeroEndingInTheFullVersionOffer() {
      this.toTitle();
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      assertEquals(9, this.game.state);
      assertEquals(4, this.game.gameMode);
      assertEquals(0, this.game.player.characterId);
      assertEquals(0, this.game.enemy.characterId);
      assertEquals(2, this.game.player.weaponLevel);
      assertEquals(2, this.game.enemy.weaponLevel);
      assertNotEquals("the mirror match wears the other costume", this.game.player.costume, this.game.enemy.costume);
      assertTrue(this.until(5, 100));
      // RIGHT_SOFT leaves the fight in state 5, while LEFT_SOFT opens state 11 and RIGHT_SOFT
      // returns.
      this.tap(RIGHT_SOFT);
      assertEquals("no pause list in the trial", 5, this.game.state);
      this.tap(LEFT_SOFT);
      assertEquals(11, this.game.state);
      this.tap(RIGHT_SOFT);
      assertEquals(5, this.game.state);
      // Waits up to 3000 for the offer, and exactly one round must have been decided.
      assertTrue(this.until(12, 3000));
      assertEquals(0, this.game.purchaseType);
      assertEquals(1, this.game.playerWins + this.game.enemyWins);
   }
}
