/*
 * Tests the weapon shop, reached through the records menu after RecordsTest.openServices. pay
 * opens the pay box, moves to an option and confirms. refused checks that a confirm box appeared
 * without a purchase and that money did not change, then backs out. The test buys level 1 with
 * money, meets three refusals, buys level 4 by SMS, and checks that the result survives a restart.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import payment.sms.client.core.SmsSender;

/** The weapon shop (records menu → weapons, state 35). */
public class ShopTest extends GameHarness {
   /** Pay box option (0 money, 1 SMS), then confirm with OK. */
   void pay(int option) {
      this.tap(LEFT_SOFT);
      this.taps(DOWN, option);
      this.tap(LEFT_SOFT);
      // The first LEFT_SOFT takes the option and the second presses OK.
      this.tap(LEFT_SOFT);
   }

   void refused(String why, int money) {
      assertTrue(why, this.game.weaponConfirm && !this.game.weaponBought);
      assertEquals(money, this.game.money);
      // Two backs close the box and the selection, so weaponSelected must be false afterwards.
      this.taps(RIGHT_SOFT, 2);
      assertFalse(this.game.weaponSelected);
   }

   @Test
   public void buyWithMoneyWhenTheRankAllowsOrBySms() throws Exception {
      RecordsTest.openServices(this);
      // Stage rewards add experience this way (countUpRewards); 2000 is rank tier 3.
      this.game.experience[0] = 2000;
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals(35, this.game.state);
      assertTrue("the rank tip", this.game.rankTip);
      this.tap(LEFT_SOFT);
      // Bit 4 of tipFlags records that the tier 3 rank tip was seen.
      assertEquals("seen at tier 3", 4, this.game.tipFlags & 4);
      pay(0);
      assertTrue("level 1 bought", this.game.weaponBought);
      // Each bought level adds bit 1<<level to the default 1: level 1 adds 2, and level 4 later
      // adds 16.
      assertEquals(1 | 2, this.game.weaponLevels[0]);
      // The later refusals expect 200 left, so the level 1 price is 300: 500 - 300 = 200.
      assertEquals(500 - GameData.weaponPrices[0], this.game.money);
      assertEquals("and equipped", 1, this.game.player.weaponLevel);
      this.tap(LEFT_SOFT);
      pay(0);
      refused("already owned", 200);
      this.tap(DOWN);
      pay(0);
      refused("level 2 costs more than 200", 200);
      // From level 2, two DOWNs select level 4.
      this.taps(DOWN, 2);
      pay(0);
      refused("level 4 needs tier 4", 200);
      // After the refusal, the pay box opens again, and option 1 (SMS) leads to the offer instead
      // of a money check.
      this.tap(LEFT_SOFT);
      this.tap(DOWN);
      this.tap(LEFT_SOFT);
      assertEquals("the SMS offer", 12, this.game.state);
      assertEquals(4, this.game.purchaseType);
      SmsSender.answerPaidForTest(true);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      assertEquals(1 | 2 | 16, this.game.weaponLevels[0]);
      this.tap(RIGHT_SOFT);
      assertEquals(35, this.game.state);
      // Money stays 200 after the restart, because the SMS purchase took none.
      this.restart();
      assertEquals("saved", 1 | 2 | 16, this.game.weaponLevels[0]);
      assertEquals(200, this.game.money);
      assertEquals(4, this.game.tipFlags & 4);
   }
}
