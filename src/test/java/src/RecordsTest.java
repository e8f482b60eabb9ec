/*
 * Drives the game through key taps to check the per-character records page and the high-score
 * ranking. openServices is the shared route to the records menu, and SaveTest and ShopTest reuse
 * it. The main test copies character 0's record row, plays one story round with a forced best
 * combo and KO, then checks that the row gained one round, one win and the elapsed seconds, and
 * that 75 entered the ranking. It then restarts and reads the values back from the table and from
 * saved slots 30 and 33. The second test calls insertRankEntry directly on the default table.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import engine.ResourceLoader;
import payment.sms.client.core.SmsSender;

/** Records and high scores (main item 3, which needs unlockFlags bit 1). */
public class RecordsTest extends GameHarness {
   /**
    * Full version, then a star-level purchase (type 5, paid) on stage group 2 and its services
    * entry: ends on the records menu (34) opened from the group list.
    */
   static void openServices(GameHarness h) throws InterruptedException {
      h.buyFullVersion();
      // Clearing stage 15 opens group 2 (recordStageClear sets this).
      h.game.stageClear[0][15] = 1;
      // The count must match the screens listed below: one tap more or fewer ends on another
      // screen, and the state 34 assertion in the callers fails.
      for(int i = 0; i < 8; i++) {
         // main item 0, character and confirm, costume, weapon, the group-list help, the lock box, option 1
         h.tap(LEFT_SOFT);
      }
      // SmsSender reads the paid flag when send is called, so it must be set before the tap that
      // sends. Resetting it after awaitSms leaves the reply paid while later sends answer unpaid.
      SmsSender.answerPaidForTest(true);
      h.tap(LEFT_SOFT);
      h.awaitSms();
      SmsSender.answerPaidForTest(false);
      // RIGHT_SOFT leaves the purchase result, then DOWN and LEFT_SOFT pick the services entry.
      h.tap(RIGHT_SOFT);
      h.tap(DOWN);
      h.tap(LEFT_SOFT);
   }

   @Test
   public void recordsAndRankingShowWhatRoundsLeft() throws Exception {
      openServices(this);
      assertEquals(34, this.game.state);
      // Two DOWNs from the first entry reach the records page, state 19.
      this.taps(DOWN, 2);
      this.tap(LEFT_SOFT);
      assertEquals(19, this.game.state);
      // A copy is needed because the expected row is built from the values before the round, and
      // the game updates records[0] itself.
      int[] before = this.game.records[0].clone();
      // Back: 34, the group list and its help again, character choice, main menu.
      this.taps(RIGHT_SOFT, 5);
      this.until(0, 50);
      // One story round won with a best combo of 75, then quit.
      this.startStoryFight();
      this.frames(40);
      // Setting maxCombo and zeroing the enemy's health force a won round with a known combo,
      // without real fighting.
      this.game.maxCombo = 75;
      this.game.enemy.hp = 0;
      this.frames(1);
      // Read right after the KO frame: this is the count the records row is expected to add to its
      // seconds column.
      int seconds = this.game.elapsedSeconds;
      // Waits at most 200 frames for battle phase 1 before quitting through the pause list.
      for(int i = 0; i < 200 && this.game.battlePhase != 1; i++) {
         this.frames(1);
      }
      this.tap(RIGHT_SOFT);
      this.tap(UP);
      this.tap(LEFT_SOFT);
      this.until(0, 50);
      this.taps(DOWN, 3);
      this.tap(LEFT_SOFT);
      assertEquals("main item 3", 34, this.game.state);
      this.taps(DOWN, 2);
      this.tap(LEFT_SOFT);
      // Worked case: before {r, w, s, c} must become {r+1, w+1, s+seconds, 75}. The combo column
      // is replaced by 75, not added to.
      assertArrayEquals("rounds, wins, seconds, best combo", new int[]{before[0] + 1, before[1] + 1, before[2] + seconds, 75}, this.game.records[0]);
      // RIGHT moves the records page to character 1. Its fought columns 1 to 3 must all still be
      // zero.
      this.tap(RIGHT);
      assertEquals("the next character", 1, this.game.infoCharacter);
      assertEquals("the other character fought nothing", 0, this.game.records[1][1] + this.game.records[1][2] + this.game.records[1][3]);
      this.tap(RIGHT_SOFT);
      this.taps(DOWN, 3);
      this.tap(LEFT_SOFT);
      assertEquals("ranking", 15, this.game.state);
      // The default table is {70,65,60,55,50} with owners {0,1,4,2,3}. The 75 of character 0 goes
      // to the top, and the 50 of owner 3 drops off the end.
      assertArrayEquals(new int[]{75, 70, 65, 60, 55}, this.game.highScores);
      assertArrayEquals(new byte[]{0, 0, 1, 4, 2}, this.game.highScoreOwners);
      this.restart();
      assertArrayEquals("saved", new int[]{75, 70, 65, 60, 55}, this.game.highScores);
      // Slot 30 holds character 0's round count and slot 33 its best combo, both read after the
      // restart.
      assertEquals(before[0] + 1, ResourceLoader.readInt(30));
      assertEquals(75, ResourceLoader.readInt(33));
   }

   @Test
   public void rankEntriesKeepTheTableSorted() {
      // 40 is below the lowest entry, 50, so the table stays as it is.
      this.game.insertRankEntry(40, (byte)3);
      assertArrayEquals("below the table: no entry", new int[]{70, 65, 60, 55, 50}, this.game.highScores);
      this.game.insertRankEntry(60, (byte)3);
      assertArrayEquals("a tie goes above the older entry", new int[]{70, 65, 60, 60, 55}, this.game.highScores);
      // The new owner 3 sits at index 2, ahead of owner 4's older 60. The 50 of owner 3 drops out.
      assertArrayEquals(new byte[]{0, 1, 3, 4, 2}, this.game.highScoreOwners);
      this.game.insertRankEntry(99, (byte)2);
      // 99 goes to index 0, the other entries move down one place, and the 55 falls off.
      assertArrayEquals(new int[]{99, 70, 65, 60, 60}, this.game.highScores);
      assertEquals(2, this.game.highScoreOwners[0]);
   }
}
