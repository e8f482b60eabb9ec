/*
 * Stand-in for the SMS billing SDK, which cannot be had: see SmsSender.
 */
package payment.sms.client.core;

/**
 * Receives the outcome of each message sent through SmsSender.
 */
public interface SmsListener {
   void onSmsResult(String status, String number, String text, boolean success);
}
