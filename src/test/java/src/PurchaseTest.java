/*
 * Buys characters, a star level, specials, a weapon level, all missions and a mission pass through
 * the SMS screens, each first unpaid and then paid. Before each send the purchase fields are
 * snapshotted into before, and checkUnchanged compares against that snapshot after the failed
 * send. Each test then restarts on the same store to check that the purchase was saved, and some
 * walk the menus again to see it in use. rankUpAt400 drives countUpRewards by hand to show that
 * the rank-up notice depends on a bought service.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import payment.sms.client.core.SmsSender;

public class PurchaseTest extends MissionHarness {
   /** Confirms in the buy dialog (12) or an SMS screen, first unpaid (a failure, nothing changes), then paid. */
   void sendUnpaidThenPaid() throws InterruptedException {
      SmsSender.answerPaidForTest(false);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      // smsState 2 is the failed answer and 3, below, the paid one.
      assertEquals("failed", 2, this.game.smsState);
      this.checkUnchanged();
      SmsSender.answerPaidForTest(true);
      this.sendPaid();
   }

   void sendPaid() throws InterruptedException {
      this.tap(LEFT_SOFT);
      this.awaitSms();
      assertEquals("paid", 3, this.game.smsState);
   }

   /**
    * Set by each test just before its unpaid send.
    */
   int[] before;

   /** The purchase fields a failed message must leave alone. */
   int[] purchaseFields() {
      GameState g = this.game;
      // stageClear[0][7] is included so that a failed pass-by-purchase is covered too.
      return new int[]{g.ownedCharacters, g.colorFlags[1], g.abilityFlags[0], g.weaponLevels[0], g.unlockFlags, g.purchaseFlags, g.allCharsCount, g.allStagesCount, g.stageClear[0][7]};
   }

   void checkUnchanged() {
      assertArrayEquals("an unpaid message changes nothing", this.before, this.purchaseFields());
   }

   /** Counts 20 experience up from 390 on the rewards screen; returns whether the rank-up notice shows. */
   boolean rankUpAt400() {
      // 390 + 20 crosses 400, where rankTiersAndProgress shows tier 1 starting, and oldRank 0 is
      // the tier below it. Thirty calls drive the count-up.
      this.game.experience[0] = 390;
      this.game.oldRank = 0;
      this.game.pendingExp = 20;
      this.game.rewardStep = 1;
      for(int i = 0; i < 30; i++) {
         this.game.countUpRewards(0);
      }
      return this.game.rankUpNotice;
   }

   @Test
   public void oneCharacterThenAllCharactersAreBoughtSavedAndChosen() throws Exception {
      this.buyFullVersion();
      // Main item 2, then LEFT to a locked character; left soft opens the buy dialog (12) with
      // purchase type 2.
      this.taps(DOWN, 2);
      this.tap(LEFT_SOFT);
      this.tap(LEFT);
      this.before = this.purchaseFields();
      this.tap(LEFT_SOFT);
      assertEquals(12, this.game.state);
      assertEquals(2, this.game.purchaseType);
      this.sendUnpaidThenPaid();
      assertEquals(3, this.game.ownedCharacters);
      assertEquals("both costumes", 3, this.game.colorFlags[1]);
      this.tap(RIGHT_SOFT);
      // LEFT again gives the buy prompt; its second option is all characters (type 3), which sends
      // from screen 17.
      this.tap(LEFT);
      assertTrue(this.game.buyCharacterPrompt);
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals(3, this.game.purchaseType);
      this.tap(LEFT_SOFT);
      assertEquals(17, this.game.state);
      this.before = this.purchaseFields();
      this.sendUnpaidThenPaid();
      // The first paid message of the two changes nothing yet; the second sets 31 and right soft
      // goes to state 6.
      assertEquals("one of two messages", 3, this.game.ownedCharacters);
      this.sendPaid();
      assertEquals(31, this.game.ownedCharacters);
      this.tap(RIGHT_SOFT);
      assertEquals(6, this.game.state);
      this.restart();
      assertEquals(31, this.game.ownedCharacters);
      assertArrayEquals(new byte[]{3, 3, 3, 3, 3}, this.game.colorFlags);
      assertEquals(2, this.game.allCharsCount);
      // The restart begins at boot, so the walk repeats from the title to check that character 1
      // in costume 1 is the one that fights.
      this.toTitle();
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      this.taps(DOWN, 2);
      this.tap(LEFT_SOFT);
      this.tap(LEFT);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      assertTrue(this.until(5, 200));
      assertEquals("the bought character fights", 1, this.game.player.characterId);
      assertEquals(1, this.game.player.costume);
   }

   @Test
   public void starLevelThenSpecialsAndAWeaponBySmsFromTheServicesMenu() throws Exception {
      this.buyFullVersion();
      // Called before any purchase and again after the restart at the end, where the same count-up
      // does show the notice.
      assertFalse("no rank-up notice before the services are bought", this.rankUpAt400());
      this.cleared(16);
      this.toGroupList();
      // UP lands on the locked star-level group 2; the first OK shows the locked notice, and the
      // second offers purchase type 5.
      this.tap(UP);
      assertEquals(2, this.game.stageGroup);
      this.tap(LEFT_SOFT);
      assertTrue("a locked star level offers its purchase", this.game.lockedGroupNotice);
      this.tap(LEFT_SOFT);
      assertEquals(5, this.game.purchaseType);
      this.before = this.purchaseFields();
      this.sendUnpaidThenPaid();
      assertEquals(2, this.game.unlockFlags);
      this.tap(RIGHT_SOFT);
      this.tap(LEFT_SOFT);
      assertEquals("the star level is open", 41, this.game.state);
      this.tap(RIGHT_SOFT);
      this.tap(LEFT_SOFT);
      this.tap(DOWN);
      // The services menu (34) offers the specials (type 1) and, further down, the weapon shop
      // (35), each one confirmed before sending.
      this.tap(LEFT_SOFT);
      assertEquals("services", 34, this.game.state);
      this.tap(UP);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      assertEquals(1, this.game.purchaseType);
      this.before = this.purchaseFields();
      this.sendUnpaidThenPaid();
      assertEquals(123, this.game.abilityFlags[0]);
      this.tap(RIGHT_SOFT);
      this.tap(LEFT_SOFT);
      // Once the specials are bought, opening them shows no second offer.
      assertTrue("bought: no second offer", this.game.weaponInfoShown);
      this.taps(RIGHT_SOFT, 2);
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals("weapon shop", 35, this.game.state);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals(4, this.game.purchaseType);
      this.before = this.purchaseFields();
      this.sendUnpaidThenPaid();
      assertEquals("weapon level 1 added", 3, this.game.weaponLevels[0]);
      this.restart();
      assertEquals(2, this.game.unlockFlags);
      assertEquals(123, this.game.abilityFlags[0]);
      // Only the value-2 bit of purchaseFlags is checked.
      assertEquals(2, this.game.purchaseFlags & 2);
      assertEquals(3, this.game.weaponLevels[0]);
      assertTrue(this.rankUpAt400());
   }

   @Test
   public void allMissionsTakeTwoMessages() throws Exception {
      this.buyFullVersion();
      this.cleared(16);
      this.toGroupList();
      this.tap(UP);
      this.tap(LEFT_SOFT);
      // DOWN on the locked notice picks all missions (type 6), which sends from screen 20; the
      // first paid message only raises allStagesCount to 1.
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals(6, this.game.purchaseType);
      this.tap(LEFT_SOFT);
      assertEquals(20, this.game.state);
      this.before = this.purchaseFields();
      this.sendUnpaidThenPaid();
      assertEquals(1, this.game.allStagesCount);
      assertEquals(0, this.game.unlockFlags);
      this.sendPaid();
      // The second paid message sets unlockFlags to 63 and right soft returns to the group list
      // (33).
      assertEquals(63, this.game.unlockFlags);
      this.tap(RIGHT_SOFT);
      assertEquals(33, this.game.state);
      this.restart();
      assertEquals(63, this.game.unlockFlags);
      assertEquals(2, this.game.allStagesCount);
   }

   @Test
   public void aFailedMissionIsPassedByPurchaseWithItsRewards() throws Exception {
      this.buyFullVersion();
      this.failStage7();
      // Left soft on the retry screen (40) offers the pass (type 7). Once it is paid, stage 7
      // counts as cleared and right soft opens the rewards (27) with 100 money pending, the same
      // 100 a won stage pays.
      this.tap(LEFT_SOFT);
      assertEquals(7, this.game.purchaseType);
      this.before = this.purchaseFields();
      this.sendUnpaidThenPaid();
      assertEquals(1, this.game.stageClear[0][7]);
      this.tap(RIGHT_SOFT);
      assertEquals(27, this.game.state);
      assertEquals(100, this.game.pendingMoney);
      this.restart();
      assertEquals(1, this.game.stageClear[0][7]);
   }
}
