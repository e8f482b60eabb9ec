/*
 * Drives the game to the full-version offer and checks the SMS payment flow. An unpaid send fails
 * and leaves a retry open. A paid send is counted and saved across a restart, after which the
 * title's trial keys open the main menu.
 */
package src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import payment.sms.client.core.SmsSender;

public class BuyFullVersionTest extends GameHarness {
   @Test
   public void unpaidOfferFailsAndAllowsARetry() throws Exception {
      this.toTitle();
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      assertEquals(true, this.until(12, 3000));
      assertEquals(0, this.game.purchaseType);
      this.tap(LEFT_SOFT);
      this.tap(LEFT_SOFT);
      assertEquals("sending", 1, this.game.smsState);
      // smsState moves from 1 while sending to 2 once the send reports unpaid, and
      // fullVersionCount stays 0.
      this.awaitSms();
      assertEquals("failed", 2, this.game.smsState);
      assertEquals(0, this.game.fullVersionCount);
      // The sender is switched to answer paid before the retry, so only the second send raises
      // fullVersionCount to 1.
      SmsSender.answerPaidForTest(true);
      this.tap(LEFT_SOFT);
      this.awaitSms();
      assertEquals("the retry is sent and counted", 1, this.game.fullVersionCount);
   }

   @Test
   public void paidPurchaseIsSavedAndTheTitleOpensTheMainMenu() throws Exception {
      this.buyFullVersion();
      assertEquals(0, this.game.state);
      this.restart();
      assertEquals(1, this.game.purchaseFlags & 1);
      this.toTitle();
      this.tap(RIGHT);
      this.tap(LEFT_SOFT);
      assertEquals(0, this.game.state);
   }
}
