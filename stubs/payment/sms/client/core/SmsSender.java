/*
 * Stand-in for the SMS billing SDK, which cannot be had. It sends no message: every purchase is
 * answered unpaid. Only a test's own call to answerPaidForTest makes it answer paid.
 */
package payment.sms.client.core;

public class SmsSender {
   private static boolean paid;
   private final SmsListener listener;

   public SmsSender(SmsListener listener) throws ClassNotFoundException {
      this.listener = listener;
   }

   /**
    * Opens the message connection; the stand-in has none to open.
    */
   public void open(String url) throws ClassNotFoundException {
   }

   /**
    * Answers from another thread once send has returned, as a real network reply would.
    */
   public void send(final String number, final String text, Object extra) {
      final boolean success = paid;
      new Thread() {
         public void run() {
            try {
               Thread.sleep(300L);
            } catch (InterruptedException e) {
               ;
            }
            listener.onSmsResult(success ? "sent" : "failed", number, text, success);
         }
      }.start();
   }

   /**
    * For tests only: makes the following sends answer paid (true) or unpaid (false).
    */
   public static void answerPaidForTest(boolean value) {
      paid = value;
   }
}
