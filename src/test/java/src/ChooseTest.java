/*
 * Walks the training selection screens after buying the full version and checks that only owned
 * choices go through. An unowned character opens a purchase prompt and cannot be confirmed, and a
 * locked costume or weapon level keeps the screen. The confirmed choices of character 0, costume 0
 * and weapon level 0 reach the player.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChooseTest extends GameHarness {
   @Test
   public void onlyOwnedCharacterCostumeAndWeaponCanBeChosenAndAnUnownedCharacterIsOffered() throws Exception {
      this.buyFullVersion();
      this.taps(DOWN, 2);
      this.tap(LEFT_SOFT);
      assertEquals("training's entry", 6, this.game.state);
      // One LEFT steps from character 0 to 1, which is unowned, so the prompt opens; RIGHT_SOFT
      // dismisses it without choosing.
      this.tap(LEFT);
      assertEquals(1, this.game.selectedCharacter);
      assertTrue("an unowned character offers its purchase", this.game.buyCharacterPrompt);
      this.tap(RIGHT_SOFT);
      assertFalse(this.game.buyCharacterPrompt);
      this.tap(LEFT_SOFT);
      assertFalse("locked", this.game.characterChosen);
      this.tap(RIGHT);
      assertEquals(0, this.game.selectedCharacter);
      assertFalse(this.game.buyCharacterPrompt);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      assertEquals(7, this.game.state);
      this.tap(RIGHT);
      assertEquals(1, this.game.costumeIndex);
      this.tap(LEFT_SOFT);
      assertFalse("costume 1 is locked", this.game.levelSelected);
      this.tap(LEFT);
      this.tap(LEFT_SOFT);
      assertTrue(this.game.levelSelected);
      // One LEFT reaches weapon level 4, which is refused; one RIGHT then reaches the level the
      // player ends with, 0.
      this.tap(LEFT);
      assertEquals(4, this.game.weaponLevel);
      this.tap(LEFT_SOFT);
      assertEquals("weapon level 4 is not owned", 7, this.game.state);
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      assertEquals(9, this.game.state);
      assertTrue(this.until(5, 200));
      assertEquals(0, this.game.player.characterId);
      assertEquals(0, this.game.player.costume);
      assertEquals(0, this.game.player.weaponLevel);
   }
}
