/*
 * Checks that game progress survives a restart through record store SH11. saved() turns every
 * saved field, plus slots 30 to 33, into one string, so a save-and-restore round trip is a single
 * string comparison. assertStoreHoldsSlots compares slots 1 to 50 in the real record store with
 * the loader's bytes. The first test checks a fresh store's defaults. The second buys specials, a
 * character and a stage pass, then compares the snapshot before and after restart.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import engine.ResourceLoader;
import payment.sms.client.core.SmsSender;

/** Save and restore through record store SH11. */
public class SaveTest extends GameHarness {
   /** Every saved value as the game holds it, records read from their slots. */
   String saved() {
      GameState g = this.game;
      // deepToString prints nested arrays such as the two-level stageClear by content, so two
      // snapshots match on values rather than on array identity.
      return Arrays.deepToString(new Object[]{g.storyProgress, g.ownedCharacters, g.colorFlags, g.trainingUnlock, g.bonusShown, g.abilityFlags, g.money, g.experience, g.weaponLevels,
            g.highScores, g.highScoreOwners, g.purchaseFlags, g.fullVersionCount, g.tipFlags, g.allCharsCount, g.allStagesCount, g.unlockFlags, g.stageClear,
            ResourceLoader.readInt(30), ResourceLoader.readInt(31), ResourceLoader.readInt(32), ResourceLoader.readInt(33)});
   }

   /** The record store itself (not only the loader's copy) holds every slot the game wrote. */
   void assertStoreHoldsSlots() throws Exception {
      // With false, MIDP throws if SH11 does not exist, so the game must already have created it.
      RecordStore store = RecordStore.openRecordStore("SH11", false);
      for(int slot = 1; slot <= 50; slot++) {
         // MIDP record ids start at 1. A record holding no data comes back as null and is compared
         // as an empty array.
         byte[] data = store.getRecord(slot);
         assertArrayEquals("slot " + slot, ResourceLoader.readBytes(slot), data == null ? new byte[0] : data);
      }
      store.closeRecordStore();
   }

   void buy() throws InterruptedException {
      // The paid flag is read when the message is sent, then reset so that later sends in the same
      // test answer unpaid.
      SmsSender.answerPaidForTest(true);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      SmsSender.answerPaidForTest(false);
      this.tap(RIGHT_SOFT);
   }

   @Test
   public void aNewStoreStartsWithTheDefaults() throws Exception {
      GameState g = this.game;
      assertEquals(500, g.money);
      assertEquals(1, g.ownedCharacters);
      assertArrayEquals(new byte[]{1, 1, 1, 1, 1}, g.colorFlags);
      assertArrayEquals(new byte[]{11, 11, 11, 11, 11}, g.abilityFlags);
      assertArrayEquals(new byte[]{1, 1, 1, 1, 1}, g.weaponLevels);
      assertArrayEquals(new int[]{70, 65, 60, 55, 50}, g.highScores);
      assertArrayEquals(new byte[]{0, 1, 4, 2, 3}, g.highScoreOwners);
      assertArrayEquals(new int[5], g.experience);
      // The OR is zero only when all five values are zero.
      assertEquals(0, g.purchaseFlags | g.unlockFlags | g.tipFlags | g.trainingUnlock | g.storyProgress);
      // The fifth row of stageClear has 72 entries, none of them cleared.
      assertArrayEquals(new byte[72], g.stageClear[4]);
      assertEquals(0, ResourceLoader.readInt(49));
      assertStoreHoldsSlots();
   }

   @Test
   public void progressComesBackAfterRestart() throws Exception {
      RecordsTest.openServices(this);
      // Specials for character 0 (records menu item 4).
      this.tap(UP);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      buy();
      this.tap(RIGHT_SOFT);
      // Character 1 with both costumes, from the character choice.
      this.taps(RIGHT_SOFT, 3);
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      buy();
      // Stage 16 lost, then passed by purchase: cleared with its rewards.
      this.tap(UP);
      for(int i = 0; i < 7; i++) {
         // character 0 and confirm, costume, weapon, the group-list help, group 2, stage 16
         this.tap(LEFT_SOFT);
      }
      // The default 500 minus the fee for stage 16 leaves 460.
      assertEquals("fee paid", 460, this.game.money);
      this.toFightPhase();
      this.game.player.hp = 0;
      // State 40 is the failure screen, asserted to come within the bound.
      assertTrue("failed", this.until(40, 300));
      this.tap(LEFT_SOFT);
      buy();
      this.taps(LEFT_SOFT, 3);
      // The specials purchase moves abilityFlags[0] from the default 11 to 123. The character
      // purchase moves ownedCharacters from 1 to 3 and colorFlags[1] from 1 to 3.
      assertEquals(123, this.game.abilityFlags[0]);
      assertEquals(3, this.game.ownedCharacters);
      assertEquals(3, this.game.colorFlags[1]);
      assertEquals(1, this.game.stageClear[0][16]);
      // The stage pass pays column 2 of stageInfo[16] as money and column 1 as character 0's
      // experience.
      assertEquals(460 + GameData.stageInfo[16][2], this.game.money);
      assertEquals(GameData.stageInfo[16][1], this.game.experience[0]);
      // The snapshot and the store check are taken before restart, so the equality below proves
      // that a reload restores every saved value.
      String before = saved();
      assertStoreHoldsSlots();
      this.restart();
      assertEquals(before, saved());
   }
}
