/*
 * Runs tutorial lessons. step waits up to 80 frames for a given tutorialStep and fails otherwise.
 * startLesson enters the fight and passes intro step 37. Lesson 0 checks that each move advances
 * only its own step, and that the clear is saved with its rewards. Lesson 3 checks that the locked
 * 8-key special opens an SMS offer, that an unpaid answer changes nothing, and that a paid one
 * lets the lesson go on.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import payment.sms.client.core.SmsSender;

public class TutorialTest extends MissionHarness {
   /** Waits for the lesson step; fails when it does not come. */
   void step(int step) {
      for(int i = 0; i < 80 && this.game.tutorialStep != step; i++) {
         this.frames(1);
      }
      assertEquals(step, this.game.tutorialStep);
   }

   /** The intro step 37: "press 5 to go on". */
   void startLesson() {
      this.tap(LEFT_SOFT);
      this.until(5, 200);
      this.step(37);
      this.frames(25);
      // FIRE dismisses the intro step, which is then followed by the lesson's first step.
      this.tap(FIRE);
   }

   @Test
   public void lesson0WaitsForEachMoveThenClearsTheStageSavesItAndShowsRewards() throws Exception {
      this.buyFullVersion();
      this.toGroupList();
      this.tap(LEFT_SOFT);
      assertEquals(41, this.game.state);
      assertEquals(0, this.game.currentStage);
      this.startLesson();
      this.step(0);
      this.hold(RIGHT, 10);
      // Walking right and FIRE taps must leave step 0 unchanged.
      this.taps(FIRE, 3);
      assertEquals("walk back is taught first: other moves do nothing", 0, this.game.tutorialStep);
      this.hold(LEFT, 10);
      this.step(1);
      this.hold(RIGHT, 10);
      this.step(2);
      this.tap(LEFT);
      this.tap(LEFT);
      this.step(3);
      this.tap(RIGHT);
      this.tap(RIGHT);
      this.step(4);
      this.frames(35);
      this.tap(FIRE);
      this.step(5);
      // Taps FIRE up to 60 times, stopping once the step moves past 5.
      for(int i = 0; i < 60 && this.game.tutorialStep == 5; i++) {
         this.tap(FIRE);
      }
      this.step(6);
      this.tap(UP);
      this.step(7);
      this.tap(FIRE);
      this.step(20);
      assertTrue(this.until(27, 200));
      assertEquals(1, this.game.stageClear[0][0]);
      // Stage 0 gives 100 money and 50 experience, held as pending values on state 27.
      assertEquals(100, this.game.pendingMoney);
      assertEquals(50, this.game.pendingExp);
      this.restart();
      assertEquals("saved in slot 20", 1, this.game.stageClear[0][0]);
   }

   @Test
   public void lesson3OffersTheSpecialsInTheFightAndGoesOnOnceTheyAreBought() throws Exception {
      this.buyFullVersion();
      this.cleared(3);
      this.toGroupList();
      // Two UPs on the group list select stage 3.
      this.taps(UP, 2);
      this.tap(LEFT_SOFT);
      assertEquals(3, this.game.currentStage);
      this.startLesson();
      this.step(17);
      this.tap('8');
      assertEquals("the locked 8-key special offers its purchase", 12, this.game.state);
      assertEquals(1, this.game.purchaseType);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      // The paid flag is still false, so the first send answers unpaid (smsState 2), and
      // abilityFlags[0] keeps the default 11.
      assertEquals("unpaid", 2, this.game.smsState);
      assertEquals(11, this.game.abilityFlags[0]);
      SmsSender.answerPaidForTest(true);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      // After the paid answer, abilityFlags[0] is 123 and bit 2 of purchaseFlags is set, and both
      // survive the restart.
      assertEquals(123, this.game.abilityFlags[0]);
      this.tap(RIGHT_SOFT);
      assertEquals(5, this.game.state);
      // With the special bought, the same key now advances the lesson to step 20.
      this.tap('8');
      this.step(20);
      assertTrue(this.until(27, 200));
      this.restart();
      assertEquals(1, this.game.stageClear[0][3]);
      assertEquals(123, this.game.abilityFlags[0]);
      assertEquals(2, this.game.purchaseFlags & 2);
   }
}
